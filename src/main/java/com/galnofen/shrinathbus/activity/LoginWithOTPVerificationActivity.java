/*
 * Signs a user in by mobile number and one-time code through an XML web service. onCreate starts a
 * version check. The send button asks the login service whether the number is known (Status 1);
 * otherwise the response handler chains a registration-code request before the code dialog opens.
 * Every call runs through RequestTask, and handleResponse dispatches on the request name. The
 * parsers fill shared fields (userStatus, customer details, otpStatus, versionInfo) that later
 * branches read. A verified code either saves the customer to SessionManager or opens
 * RegistrationActivity; an empty response opens InternetErrorActivity.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.ColorIds;
import res.DrawableIds;
import res.StringIds;
import res.ViewIds;

import databinding.ActivityLoginOtpBinding;
import databinding.DialogOtpBinding;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import util.AmountRounder;

import session.SessionManager;

import crash.CrashHandler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoginWithOTPVerificationActivity extends BaseActivity
{
    private ActivityLoginOtpBinding loginBinding;

	private SessionManager session;
    private ProgressDialog progressDialog;
    /**
     * Used both off the main thread for service calls and on it for parsing responses.
     */
    private final ServiceClient xmlClient=new ServiceClient();
    private final RequestBuilder requestBuilder=new RequestBuilder();
    /**
     * userStatus 1 marks a number the login service recognised; it is written by parseLoginDetails
     * and read again by resend and verify to choose the existing-user or registration path.
     */
    private int userStatus=0,loginType;
    private String customerEmail,customerName,customerMobile,customerPassword,customerDob,customerGender,verificationCode;
    private Integer customerId;
    /**
     * Remaining resend cooldown: onTick overwrites it each second and onFinish resets it to 30000,
     * so a timer cancelled early leaves the next countdown starting from where it stopped.
     */
    private long resendIntervalMillis=30000;
    private int otpStatus=0;
    private String otpMessage="";
    /**
     * True only for a resend, telling the response handlers not to rebuild the code dialog that is
     * already open.
     */
    private boolean resendRequested=false;
    private String versionInfo,status,statusMessage;
    /**
     * Pieces of the comma-separated Activity value, saved to the session after a successful
     * version check.
     */
    private String[] activityFlags;

    /**
     * A separately constructed BaseActivity used only as a holder for this screen's header view
     * references.
     */
    private BaseActivity header=new BaseActivity();
    private Dialog otpDialog;
    private DialogOtpBinding otpBinding;
    private CountDownTimer resendTimer;

    private final String fileName="LoginWithOTPVerificationActivity.Java";
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Inflates the login layout and attaches it to contentLayout.
		loginBinding = ActivityLoginOtpBinding.inflate((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE), contentLayout, true);

		//Handling all uncaught exception for this activity
	    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,fileName));
	      
	    header.headerButton=findViewById(ViewIds.btn_header_left);
		header.headerButton.setImageResource(DrawableIds.ic_home);
		session=new SessionManager(LoginWithOTPVerificationActivity.this);
		// Read once here; it is sent along with the version request.
		loginType=session.getLoginType();

		header.headerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Home clears the task and restarts the journey screen, then finishes this one.
				Intent intent=new Intent(LoginWithOTPVerificationActivity.this,SelectJourneyActivity_V2.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();

				try {
					overridePendingTransition(AnimIds.anim_enter,AnimIds.anim_exit);
				} catch (Exception e) {}
			}
		});
		
		header.headerTitle=findViewById(ViewIds.tv_header_title);
		header.headerTitle.setText("Sign In");

        loginBinding.btnSendOtp.setOnClickListener(this::onSendOtpClicked);

        // Runs immediately on creation; its progress dialog is the only cancelable one here.
        checkVersion();

	}



	//This method is used to parse login authentication details
    private void parseLoginDetails(String xmlRecords, String tagName) {
        // Reset first so a response without a Status tag reads as an unknown number and takes the
        // registration path.
        userStatus = 0;
        Document doc = xmlClient.parseXml(xmlRecords);

        NodeList nodes = doc.getElementsByTagName(tagName);

        if (nodes.getLength()>0) {
            for (int i = 0; i <= nodes.getLength(); i++)
            {
                Element e = (Element) nodes.item(i);

                if (e != null) {

                    try {
                        // Each field has its own try: a missing tag makes item(0) null and throws,
                        // leaving only that field as it was, possibly from an earlier response.
                        // Example: LoginDetails with Status 1 and CustName set updates those and
                        // keeps the rest.
                        customerId = Integer.parseInt(e.getElementsByTagName("CustID").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        userStatus=Integer.parseInt((e.getElementsByTagName("Status").item(0).getTextContent()));
                    } catch (Exception ex) {
                    }
                    try {
                        customerEmail=e.getElementsByTagName("CustEmail").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        customerName=e.getElementsByTagName("CustName").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        customerMobile=e.getElementsByTagName("CustMobile").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        customerPassword=e.getElementsByTagName("CustPassword").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        verificationCode=e.getElementsByTagName("VerificationCode").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        customerDob=e.getElementsByTagName("CustDOB").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                    try {
                        customerGender=e.getElementsByTagName("CustGender").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                }
            }

        }
    }

    //This method is used to check version of web service
    private void checkVersion() {
        try {
            progressDialog = new ProgressDialog(LoginWithOTPVerificationActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(StringIds.progress_message));
            progressDialog.setCancelable(true);

            if (!isFinishing()) {
                progressDialog.show();
            }
        }
        catch (Exception e) {
        }
        // Element 0 is the service method name and element 1 the request body, read back as
        // params[0] and params[1] in fetchResponse.
        new RequestTask("CheckVersionInfo").execute(new String[]{"CheckVersionInfo", requestBuilder.buildVersionRequest(loginType, 76, AmountRounder.versionName,AmountRounder.versionCode)});
    }

    //Sends the OTP request for the entered mobile number
    private void onSendOtpClicked(View view) {

        // Emptiness is tested on the raw text but length on the trimmed text, so "  98765" passes
        // the first check and fails the second with only 5 characters.
        if(loginBinding.etMobileNumber.getText().toString().isEmpty()==true) {
            Toast.makeText(LoginWithOTPVerificationActivity.this,"Please Enter Mobile Number!", Toast.LENGTH_SHORT).show();
            return;

        } else if(loginBinding.etMobileNumber.getText().toString().trim().length()<10) {
            Toast.makeText(LoginWithOTPVerificationActivity.this,
                    getString(StringIds.invalid_mobile_number), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            progressDialog = new ProgressDialog(LoginWithOTPVerificationActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(StringIds.progress_message));
            progressDialog.setCancelable(false);
        }
        catch (Exception e) {
        }

        if (!isFinishing()) {
            progressDialog.show();
        }
        resendRequested = false; // this is normal submission
        // Every send starts with the existing-user lookup; the registration request is chained
        // only from its response.
        new RequestTask("Get_OTPBaseLogin_MobileBase").execute(new String[]{
                "Get_OTPBaseLogin_MobileBase",
                requestBuilder.buildOtpLoginMobile(76, loginBinding.etMobileNumber.getText().toString().trim())
        });
    }

    //Event for close the dialog
    private void onCloseOtpDialog(View view) {
        // Cancelling leaves resendIntervalMillis at the last tick, so the next resend counts down
        // from that remainder instead of 30 seconds.
        if (resendTimer != null) resendTimer.cancel();
        otpDialog.dismiss();
    }

    //Resend otp event
    private void onResendOtpClicked(View view) {
        try {
            progressDialog = new ProgressDialog(LoginWithOTPVerificationActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(StringIds.progress_message));
            progressDialog.setCancelable(false);
        }
        catch (Exception e) {
        }

        if (!isFinishing()) {
            progressDialog.show();
        }
        resendRequested = true;
        // userStatus from the last login parse decides which code service is called again.
        if(userStatus==1){
            //RESEND EXISTING USER OTP
            new RequestTask("Get_OTPBaseLogin_MobileBase").execute(new String[]{
                    "Get_OTPBaseLogin_MobileBase",
                    requestBuilder.buildOtpLoginMobile(76, loginBinding.etMobileNumber.getText().toString().trim())
            });
        } else {
            //RESEND REGISTRATION OTP
            new RequestTask("Get_NewUser_GetOTP").execute(new String[]{"Get_NewUser_GetOTP", requestBuilder.buildNewUserGetOtp(76, loginBinding.etMobileNumber.getText().toString().trim(), AmountRounder.otpRequestKey)});
        }
        // Stays disabled until the timer's onFinish turns it back on.
        otpBinding.tvResendOtp.setEnabled(false);
        startResendTimer();
    }

    //This event verify otp on service call
    private void onVerifyOtpClicked(View view) {
        if(otpBinding.etOtp.getText().toString().isEmpty()==true) {
            Toast.makeText(LoginWithOTPVerificationActivity.this, getResources().getString(StringIds.enter_otp), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            progressDialog = new ProgressDialog(LoginWithOTPVerificationActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(StringIds.progress_message));
            progressDialog.setCancelable(false);
        }
        catch (Exception e) {
        }

        if (!isFinishing()) {
            progressDialog.show();
        }

        // The result branch depends on otpStatus from this response and on userStatus kept from
        // the earlier login lookup.
        new RequestTask("Check_Verified_OTP_NewMobileBase").execute(new String[]{"Check_Verified_OTP_NewMobileBase", requestBuilder.buildCheckVerifiedOtp(76, loginBinding.etMobileNumber.getText().toString().trim(),otpBinding.etOtp.getText().toString().trim())});

    }

    // Show OTP dialog
    private void showOtpDialog() {
        // A new dialog and binding are built each time, so otpBinding and the timer callbacks
        // always address the dialog currently shown.
        if (otpDialog != null) {
            otpDialog.dismiss();
        }

        otpDialog = new Dialog(this);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpBinding = DialogOtpBinding.inflate(LayoutInflater.from(this));
        otpDialog.setContentView(otpBinding.getRoot());
        // Not cancelable: only the close button or a verified code dismisses it.
        otpDialog.setCancelable(false);

        // Set mobile number in the dialog UI
        otpBinding.tvOtpSentTo.setText("Enter the OTP sent to " + loginBinding.etMobileNumber.getText().toString().trim());

        // Close dialog
        otpBinding.btnClose.setOnClickListener(this::onCloseOtpDialog);

        // Resend OTP
        otpBinding.tvResendOtp.setOnClickListener(this::onResendOtpClicked);

        // Verify OTP
        otpBinding.btnVerifyOtp.setOnClickListener(this::onVerifyOtpClicked);

        // The dialog is shown only when it has a window to style.
        if (otpDialog.getWindow() != null) {
            otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            otpDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            otpDialog.show();
        }
    }

    // Start the resend countdown timer from the remaining interval
    private void startResendTimer() {
        otpBinding.tvResendOtp.setTextColor(getResources().getColor(ColorIds.resend_disabled));
        // Ticks every second from the stored remainder. Example: from 30000 the first tick near
        // 29000 shows "Resend OTP In : 29s"; after a cancel at 12000 the next run starts at 12
        // seconds.
        resendTimer = new CountDownTimer(resendIntervalMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                System.out.println("Resend otp time :- "+millisUntilFinished);
                resendIntervalMillis=millisUntilFinished;
                updateResendText();
            }
            public void onFinish() {

                otpBinding.tvResendOtp.setText("Resend OTP");
                otpBinding.tvResendOtp.setEnabled(true);
                resendIntervalMillis=30000;
                otpBinding.tvResendOtp.setTextColor(getResources().getColor(ColorIds.resend_enabled));
            }
        }.start();
    }

    // Update resend button text with remaining time
    private void updateResendText() {
        // Integer division truncates, so 12999 ms shows as 12s.
        int seconds = (int) (resendIntervalMillis / 1000);
        otpBinding.tvResendOtp.setText("Resend OTP In : " + seconds +"s");
    }

    //This method is used to parse the OTP verification result
    private void parseOtpResult(String xmlRecords, String tagName) {

        // Neither otpStatus nor otpMessage is reset here, so a response missing Status keeps the
        // previous value, initially 0, the rejection branch.
        Document doc = xmlClient.parseXml(xmlRecords);

        NodeList nodes = doc.getElementsByTagName(tagName);

        if (nodes.getLength()>0) {
            for (int i = 0; i <= nodes.getLength(); i++)
            {
                Element e = (Element) nodes.item(i);

                if (e != null) {
                    try {
                        otpStatus = Integer.parseInt(e.getElementsByTagName("Status").item(0).getTextContent());
                    } catch (Exception ex) {
                    }
                    try {
                        otpMessage=e.getElementsByTagName("Msg").item(0).getTextContent();
                    } catch (Exception ex) {
                    }
                }
            }

        }
    }

    //This method is used to parse service status
    public void parseStatus(String xmlRecords, String tagName)
    {
        // This parser alone tolerates a null document or node list before reading Status and
        // StatusMessage.
        Document doc = xmlClient.parseXml(xmlRecords);

        if (doc!=null) {
            NodeList nodes = doc.getElementsByTagName(tagName);
            if (nodes != null) {
                if (nodes.getLength()>0) {
                    for (int i=0;i<=nodes.getLength();i++)
                    {
                        Element e=(Element)nodes.item(i);

                        if(e!=null) {

                            try {
                                status=e.getElementsByTagName("Status").item(0).getTextContent();
                            }
                            catch(Exception e1)
                            {
                            }
                            try {
                                statusMessage=e.getElementsByTagName("StatusMessage").item(0).getTextContent();
                            }
                            catch(Exception e1)
                            {
                            }
                        }
                    }
                }
            }
        }
    }

    //This method is used to parse service version
    public void parseActivityVersion(String xmlRecords, String tagName)
    {
        // Cleared first so the caller can tell whether this tag yielded a value; activityFlags is
        // replaced only for values longer than one character, e.g. "A,B" becomes two flags.
        versionInfo = null;
        Document doc = xmlClient.parseXml(xmlRecords);

        NodeList nodes = doc.getElementsByTagName(tagName);

        if(nodes.getLength()>0) {
            for (int i=0;i<=nodes.getLength();i++)
            {
                Element e=(Element)nodes.item(i);

                if(e!=null) {
                    try {
                        versionInfo=e.getElementsByTagName("Activity").item(0).getTextContent();
                        if(versionInfo!=null && versionInfo.length()>1) {
                            activityFlags = versionInfo.split(",");
                        }
                    }
                    catch(Exception e1)
                    {
                    }
                }
            }
        }

    }

    /**
     * Each instance carries one service call; requestName selects the branch in handleResponse.
     */
    public class RequestTask  extends AsyncTask<Object, Object, Object>
    {
        String requestName;

        @Override
        protected Object doInBackground(Object[] params) {

            // The cast holds because every caller passes a String[] as the varargs array.
            return fetchResponse((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, so the handler can touch views and dialogs.
            handleResponse((String) result);
        }

        public RequestTask(String requestName) {
            super();
            this.requestName = requestName;
        }

        protected String fetchResponse(String... params)
        {
            return xmlClient.callService(params[0], params[1]);
        }

        protected void handleResponse (String result) {
            Intent intent;
            // An empty result counts as a failed call and goes to the connection error screen.
            if(!result.isEmpty()) {
                if (requestName.equals("Get_OTPBaseLogin_MobileBase")) {
                    try {
                        if(progressDialog!=null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                    }
                    catch(Exception e) {
                    }

                    parseLoginDetails(result,"LoginDetails");
                    // Any status but 1, including the reset value 0, chains the registration-code
                    // request, whose response opens the dialog.
                    if (userStatus != 1) {
                        try {
                            progressDialog = new ProgressDialog(LoginWithOTPVerificationActivity.this);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage(getString(StringIds.progress_message));
                            progressDialog.setCancelable(false);
                        }
                        catch (Exception e) {
                        }
                        if (!isFinishing()) {
                            progressDialog.show();
                        }
                        resendRequested = false;
                        //SEND REGISTRATION OTP
                        new RequestTask("Get_NewUser_GetOTP").execute(new String[]{"Get_NewUser_GetOTP", requestBuilder.buildNewUserGetOtp(76, loginBinding.etMobileNumber.getText().toString().trim(), AmountRounder.otpRequestKey)});

                    } else {
                        //EXISTING USER - SHOW OTP DIALOG
                        if(resendRequested){
                            return;
                        }

                        showOtpDialog();
                    }
                } else if (requestName.equals("Check_Verified_OTP_NewMobileBase")) {
                    try {
                        if(progressDialog!=null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                    }
                    catch(Exception e) {
                    }
                    parseOtpResult(result,"CheckVerifiedOTP");

                    // 0 means the code was rejected; the service's Msg is shown and the dialog
                    // stays open for another attempt.
                    if (otpStatus == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginWithOTPVerificationActivity.this);
                        builder.setMessage(otpMessage)
                                .setTitle(getString(StringIds.alert_title))
                                .setCancelable(false)
                                .setPositiveButton("OK", (dialog, id) -> dialog.cancel());
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {

                        // userStatus still holds the value from the login lookup that preceded
                        // this verification.
                        if (userStatus == 1) {
                            if (otpDialog != null && otpDialog.isShowing()) {
                                otpDialog.dismiss();
                            }
                            if (resendTimer != null) resendTimer.cancel();

                            try {
                                progressDialog = new ProgressDialog(LoginWithOTPVerificationActivity.this);
                                progressDialog.setIndeterminate(true);
                                progressDialog.setMessage(getString(StringIds.progress_message));
                                progressDialog.setCancelable(false);
                            } catch (Exception e) {
                            }

                            if (!isFinishing()) {
                                progressDialog.show();
                            }

                            //Registered user. Send to journey page
                            session.setLoginDetails(true, customerName, customerMobile, customerEmail);
                            session.setCustomerId(customerId);
                            // Concatenation stores the text "null" when no CustPassword was ever
                            // parsed.
                            session.setCustomerPassword("" + customerPassword);
                            session.setLoggedIn(true);

                            try {
                                if(progressDialog!=null && progressDialog.isShowing())
                                {
                                    progressDialog.dismiss();
                                }
                            }
                            catch(Exception e) {
                            }

                            // Clearing the task removes this screen and anything before it,
                            // leaving the journey screen as the root.
                            intent = new Intent(getApplicationContext(), SelectJourneyActivity_V2.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();

                            try {
                                overridePendingTransition(AnimIds.anim_enter, AnimIds.anim_exit);
                            } catch (Exception e) {
                            }
                        } else {

                            if (otpDialog != null && otpDialog.isShowing()) {
                                otpDialog.dismiss();
                            }
                            //New registration. Redirect to Registration page
                            intent = new Intent(LoginWithOTPVerificationActivity.this, RegistrationActivity.class);
                            // Passed untrimmed, unlike the value sent to the services.
                            intent.putExtra("mobile_number", loginBinding.etMobileNumber.getText().toString());
                            startActivity(intent);


                        }
                    }
                } else if (requestName.equals("Get_NewUser_GetOTP")) {
                    try {
                        if(progressDialog!=null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                    }
                    catch(Exception e) {
                    }

                    //NEW USER - SHOW OTP DIALOG
                    if(resendRequested){
                        // A resend reuses the open dialog instead of rebuilding it.
                        return;
                    }

                    showOtpDialog();

                } else if (requestName.equals("CheckVersionInfo")) {
                    try {
                        if(progressDialog!=null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                    }
                    catch(Exception e) {
                    }
                    // The first parse only confirms an ApplicationVersion entry exists; without
                    // one nothing is stored.
                    parseActivityVersion(result,"ApplicationVersion");
                    parseStatus(result,"StatusMessage");

                    //Store version info
                    if(versionInfo==null || versionInfo.length()<=1) {
                        //request not processed
                        return;
                    }
                    // versionInfo is cleared and read again from VersionCheck; that entry's
                    // Activity value supplies the saved flags.
                    parseActivityVersion(result, "VersionCheck");

                    if(versionInfo==null || versionInfo.length()<=1) {
                        //No version info returned
                        return;
                    }

                    // Holds the split from the VersionCheck parse, or an earlier array if that
                    // value was too short to split.
                    session.setActivityFlags(activityFlags);
                }
            } else {
                try {
                    // Wrapped in try because progressDialog may be null here.
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                intent = new Intent(LoginWithOTPVerificationActivity.this, InternetErrorActivity.class);
                startActivity(intent);
            }
        }
    }
}
