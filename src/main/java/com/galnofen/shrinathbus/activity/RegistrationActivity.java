/*
 * Collects a new customer's name, mobile number, email and gender, checks them on the phone, and
 * sends them to the NewUserRegistration_MobileBase web service on a background task. If the
 * session is already logged in, onCreate forwards straight to SelectJourneyActivity_V2; otherwise
 * it wires up the form views. The submit handler validates the input, shows a blocking progress
 * dialog and starts RegistrationTask. The task's onPostExecute dismisses the dialog and parses the
 * XML reply into this activity's fields through the two parse methods. It then either stores the
 * customer in SessionManager or shows the server's message, and skip, back and the header button
 * all lead to SelectJourneyActivity_V2.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import session.SessionManager;

import crash.CrashHandler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegistrationActivity extends BaseActivity {
    private EditText fullName;
    private EditText mobileNumber;
    private EditText email;
    private RadioGroup genderRadioGroup;
    private RadioButton genderRadioButton;
    private Button submitButton;
    private Button skipButton;
    private ProgressDialog progressDialog;
    private ServiceClient service = new ServiceClient();
    /**
     * Created in a field initializer with this activity as context; onCreate reads its login
     * state, and the skip button and a successful reply write to it.
     */
    private SessionManager session = new SessionManager(this);
    private RequestBuilder requestBuilder = new RequestBuilder();
    private String alertMessage;
    /**
     * A separate BaseActivity object used here only to hold the headerButton and headerTitle views
     * that onCreate finds.
     */
    private BaseActivity header;
    /**
     * customerName through gender are filled by parseCustomerDetails from the server reply and
     * copied into the session on success; mobile here is the server's CustMobile value, not the
     * number typed in.
     */
    private String customerName;
    private String customerEmail;
    private String mobile;
    private String dateOfBirth;
    private String gender;
    private Integer customerId;
    /**
     * Set to 0 at the start of parseRegistrationStatus and then to the reply's Status;
     * onPostExecute counts only 1 as success.
     */
    private Integer statusCode;
    /**
     * Msg text from the reply, shown in the failure alert.
     */
    private String message;
    private CheckBox cb_showPass;
    /**
     * pass is the field that the show-password checkbox toggles.
     */
    private EditText pass,etReferralCode;
    /**
     * The header holder exists from construction, so onCreate can assign its view fields.
     */
    public RegistrationActivity() {
        header=new BaseActivity();
    }
    /**
     * Reads the Status and Msg children of each element named tagName. The loop runs up to
     * getLength() inclusive; item() returns null for that last index, and the null check skips it.
     * When several elements match, the last one wins.
     */
    private void parseRegistrationStatus(String xml, String tagName) {
        statusCode =0;
        Document doc = service.parseXml(xml);
        NodeList nl = doc.getElementsByTagName(tagName);
        if(nl.getLength()>0) {
            for (int s = 0; s<= nl.getLength(); s++) {
                Element fstElement = (Element) nl.item(s);
                if (fstElement != null) {
                    try {
                        // A missing Status child or a non-numeric value both fall into the empty
                        // catch, which keeps the 0 set above and makes the reply count as a
                        // failure.
                        statusCode = Integer.parseInt(fstElement.getElementsByTagName("Status").item(0).getTextContent());
                    } catch (Exception e) {

                    }
                    try {
                        message = fstElement.getElementsByTagName("Msg").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
    /**
     * Copies CustID, CustName, CustEmail, CustMobile, DOB and CustGender from each element named
     * tagName into the fields. Each tag has its own try, so a missing or malformed tag leaves only
     * that field at its earlier value (null before any reply), while the other tags are still
     * read. Unlike parseRegistrationStatus, nothing is reset first.
     */
    private void parseCustomerDetails(String xml, String tagName) {
        Document doc = service.parseXml(xml);
        NodeList nl = doc.getElementsByTagName(tagName);
        for (int s = 0; s<= nl.getLength(); s++) {
            Element fstElement = (Element) nl.item(s);
            if (fstElement != null) {
                try {
                    // A non-numeric CustID throws NumberFormatException here and leaves customerId
                    // unchanged.
                    customerId =Integer.parseInt(fstElement.getElementsByTagName("CustID").item(0).getTextContent());
                } catch (Exception e) {

                }
                try {
                    customerName = fstElement.getElementsByTagName("CustName").item(0).getTextContent();
                } catch (Exception e) {
                }
                try {
                    customerEmail = fstElement.getElementsByTagName("CustEmail").item(0).getTextContent();
                } catch (Exception e) {
                }
                try {
                    mobile = fstElement.getElementsByTagName("CustMobile").item(0).getTextContent();
                } catch (Exception e) {
                }
                try {
                    dateOfBirth = fstElement.getElementsByTagName("DOB").item(0).getTextContent();
                } catch (Exception e) {
                }
                try {
                    gender = fstElement.getElementsByTagName("CustGender").item(0).getTextContent();
                } catch (Exception e) {
                }
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Back does not return to any earlier screen: it opens SelectJourneyActivity_V2 and finishes
     * this one, the same as the header button does.
     */
    @Override
    public void onBackPressed() {
        Intent iLaunchActivity = new Intent(RegistrationActivity.this, SelectJourneyActivity_V2.class);
        startActivity(iLaunchActivity);
        finish();
        try {
            // Called after finish() so the custom enter and exit animations replace the default
            // transition; any failure is ignored.
            overridePendingTransition(AnimIds.enterAnimation, AnimIds.exitAnimation);
        }catch (Exception e){}
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the registration layout into contentLayout, a container inherited from
        // BaseActivity, instead of calling setContentView.
        inflater.inflate(LayoutIds.activityRegistration,contentLayout,true);
        // The default handler is process-wide, so from now on an uncaught exception on any thread
        // goes to CrashHandler, tagged with this screen's name.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,"RegistrationActivity"));
        // The header views are looked up in this activity's own view tree but stored on the header
        // holder object.
        header.headerButton = findViewById(ViewIds.headerButton);
        header.headerButton.setImageResource(DrawableIds.backIcon);
        header.headerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent iLaunchActivity = new Intent(RegistrationActivity.this, SelectJourneyActivity_V2.class);
                startActivity(iLaunchActivity);
                finish();
                try{
                    overridePendingTransition(AnimIds.enterAnimation, AnimIds.exitAnimation);
                }catch (Exception e){}
            }
        });
        header.headerTitle = findViewById(ViewIds.headerTitle);
        header.headerTitle.setText(getString(StringIds.registrationTitle));
        // An already logged-in user skips registration; in that case none of the form views or
        // listeners below are set up.
        if(session.isLoggedIn())
        {
            Intent iLaunchActivity = new Intent(getApplicationContext(), SelectJourneyActivity_V2.class);
            startActivity(iLaunchActivity);
            finish();
        }
        else {
            cb_showPass=findViewById(ViewIds.showPasswordCheckBox);
            pass=findViewById(ViewIds.passwordInput);
            etReferralCode=findViewById(ViewIds.referralCodeInput);
            // Toggling swaps the transformation method: PasswordTransformationMethod masks the
            // characters and HideReturnsTransformationMethod shows them. setSelection then puts
            // the cursor back at the end of the text.
            cb_showPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    try {
                        if (!checked) {
            // hide password
            pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pass.setSelection(pass.getText().toString().length());
        }
        else {
            // show password
            pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pass.setSelection(pass.getText().toString().length());
        }
    }
    catch(Exception ex){}
}
                });

            fullName = findViewById(ViewIds.nameInput);
            mobileNumber = findViewById(ViewIds.mobileInput);
            email = findViewById(ViewIds.emailInput);
            submitButton = findViewById(ViewIds.submitButton);
            skipButton = findViewById(ViewIds.skipButton);
            genderRadioGroup = findViewById(ViewIds.genderGroup);
            // The previous screen can pass a number in the mobile_number extra to prefill the
            // field; this local shadows the mobile field.
            Intent iLaunchActivity = getIntent();
            String mobile="";
            if (iLaunchActivity != null) {
                mobile=iLaunchActivity.getStringExtra("mobile_number");
            }
            mobileNumber.setText(mobile);
            skipButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Skipping records the skip, stores a logged-out state with empty name, mobile
                    // and email, and marks the user as not registered before leaving.
                    session.setRegistrationSkipped(true);
                    session.setLoginDetails(false,"","","");
                    session.setRegistered(false);
                    Intent iLaunchActivity = new Intent(getApplicationContext(), SelectJourneyActivity_V2.class);
                    // NEW_TASK combined with CLEAR_TASK empties the back stack, so back from the
                    // journey screen cannot reach this form again.
                    iLaunchActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(iLaunchActivity);
                    finish();
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The checked button is read on every tap, so a gender change after an earlier
                    // failed submit is picked up.
                    int selectedId = genderRadioGroup.getCheckedRadioButtonId();
                    genderRadioButton = findViewById(selectedId);
                    // The checks run in order and stop at the first failure, each with its own
                    // toast: name, mobile and email must all be non-blank after trimming, then the
                    // mobile number is checked, then the email. Gender is optional.
                    if (!(fullName.getText().toString().trim().length() > 0 && mobileNumber.getText().toString().trim().length() > 0 && email.getText().toString().trim().length() > 0)) {
                        Toast.makeText(getApplicationContext(), StringIds.fillAllFieldsMessage, Toast.LENGTH_LONG).show();
                    } else if (!mobileNumber.getText().toString().trim().matches("^[0-9]{10}$")) {
                        Toast.makeText(getApplicationContext(), StringIds.invalidMobileMessage, Toast.LENGTH_LONG).show();
                    } else if (!email.getText().toString().trim().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
                        Toast.makeText(getApplicationContext(), StringIds.invalidEmailMessage, Toast.LENGTH_LONG).show();
                    } else {
                        // The visible label of the checked button (none: empty) is sent as the
                        // gender. This local shadows the gender field.
                        String gender = genderRadioButton == null ? "" : genderRadioButton.getText().toString();
                        try {
                            // The dialog cannot be cancelled, so the user waits until
                            // onPostExecute dismisses it.
                            progressDialog = new ProgressDialog(RegistrationActivity.this);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage(getString(StringIds.registeringMessage));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        } catch (Exception e) {

                        }
                        try {
                            // Runs on the shared thread pool rather than the default serial
                            // executor. The request text is built here on the UI thread from the
                            // trimmed fields and the label-based gender; params[0] names the
                            // service and params[1] is the body, as RegistrationTask expects.
                            new RegistrationTask("NewUserRegistration_MobileBase").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"NewUserRegistration_MobileBase", requestBuilder.buildRegistrationRequest(76, fullName.getText().toString().trim(), email.getText().toString().trim(), gender, mobileNumber.getText().toString().trim(), 0)});
                        } catch (Exception e) {

                        }
                    }
                }
            });
        }
    }

    /**
     * Runs one web service call in the background; requestName, fixed at construction, decides how
     * onPostExecute handles the reply.
     */
    public class RegistrationTask extends AsyncTask {
        String requestName;
        public RegistrationTask(String requestName) {
            this.requestName = requestName;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // params must be a String array holding the service name and then the request body;
            // any other shape throws on the worker thread.
            String apiName = ((String[]) params)[0];
            String request = ((String[]) params)[1];
            // Runs off the UI thread; the returned object is handed to onPostExecute on the UI
            // thread.
            return service.callService(apiName, request);
        }
        @Override
        protected void onPostExecute(Object o) {
            String strResponse = (String) o;
            // A null or empty reply is treated as a lost connection: the dialog is dismissed and
            // InternetErrorActivity opens with caller set to RegistrationActivity, while this
            // activity stays beneath it.
            if (TextUtils.isEmpty(strResponse)) {
                try{
                   progressDialog.dismiss();
                } catch (Exception e) {

                }
                Intent iLaunchActivity = new Intent(RegistrationActivity.this, InternetErrorActivity.class);
                iLaunchActivity.putExtra("caller", "RegistrationActivity");
                startActivity(iLaunchActivity);
            } else if (requestName.equals("NewUserRegistration_MobileBase")) {
                try{
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                // The status is parsed before the customer details; both read the same reply,
                // using different element names.
                parseRegistrationStatus(strResponse, "RegistrationMsg");
                parseCustomerDetails(strResponse, "CustomerRegistrationDetail");
                // statusCode is an Integer and is unboxed here; parseRegistrationStatus has just
                // set it, so it cannot be null.
                if(statusCode==1) {
                    // On success the session gets the server's name, mobile and email, the parsed
                    // customer id, an empty password and the registered flag, and then the back
                    // stack is cleared as it is for skip.
                    session.setLoginDetails(true,customerName,mobile,customerEmail);
                    session.setCustomerId(customerId);
                    session.setCustomerPassword("");
                    session.setRegistered(true);
                    Intent iLaunchActivity = new Intent(getApplicationContext(), SelectJourneyActivity_V2.class);
                    iLaunchActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(iLaunchActivity);
                    finish();
                    try{
                        overridePendingTransition(AnimIds.enterAnimation, AnimIds.exitAnimation);
                    }catch (Exception e){}
                }
                else {
                    // Any status other than 1 keeps the user on the form and shows the server's
                    // Msg text in an alert that cannot be cancelled; OK only closes the alert.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegistrationActivity.this);
                    alertDialogBuilder.setMessage(message).setTitle("Alert!!..").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                }
            }
        }
    }
}
