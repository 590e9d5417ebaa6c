/*
 * Runs the last step of sign-up. It shows the phone number taken from the starting Intent, makes
 * the user type back a captcha before the registration is sent, and then takes a verification code
 * to confirm it. Both network calls go through VerificationTask, whose taskName picks the branch
 * in onVerificationResult. RegistrationApp parses the Registration reply and may mark the session
 * registered. GetVerifyVerificationCode parses the Verification reply and, on success, opens the
 * login screen in a fresh task. The parse methods write the status and message fields that these
 * branches read right afterwards.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import session.SessionManager;

import crash.CrashHandler;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint("InflateParams")
public class VerificationActivity extends BaseActivity {

    private Button sendOtpButton, submitCaptchaButton, editDetailsButton, resendButton;
    private EditText otpInput, captchaInput;
    private TextView phoneText, headerText, instructionText, successHint, captchaText, helpText;
    /**
     * Registration details read from the Intent in onCreate; regPassword alone starts as an empty
     * string, and the others stay null when the Intent has no extras.
     */
    private String phoneSuffix, phonePrefix, regName, regPhone, regEmail, verifyMessage, registrationMessage, regPassword = "";
    /**
     * Written by the parse methods; the result branches treat zero as failure and any other value
     * as success.
     */
    private int verifyStatus, registrationStatus;
    private ProgressDialog progressDialog;
    private Dialog exitDialog;
    private RequestBuilder requestBuilder = new RequestBuilder();
    private ServiceClient serviceClient = new ServiceClient();
    /**
     * A separate BaseActivity instance that only serves as a holder for the header button and
     * title views found in this screen.
     */
    private BaseActivity toolbar = new BaseActivity();
    private SessionManager sessionManager = new SessionManager(this);
    private Bundle extras;

    /**
     * Reads StrMsg and Status from every element named tag into verifyMessage and verifyStatus, so
     * when there are several elements the last one wins. A Status that is missing or not an
     * integer is skipped, which leaves the zero the send button stored before the request.
     */
    public void parseVerifyMessage(String xml, String tag) {
        Document doc = serviceClient.parseXml(xml);

        NodeList nodeList = doc.getElementsByTagName(tag);
        if (nodeList.getLength() > 0) {

            // item returns null for the index equal to the length, and the null check skips it.
            for (int i = 0; i <= nodeList.getLength(); i++) {

                Element element = (Element) nodeList.item(i);
                if (element != null) {

                    try {
                        verifyMessage = element.getElementsByTagName("StrMsg").item(0).getTextContent();
                    } catch (Exception e) {
                    }

                    try {
                        verifyStatus = Integer.parseInt(element.getElementsByTagName("Status").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Reads StrMsg and Status, as the login replies' Registration rows carry them. A missing
     * Status counts as a refusal.
     */
    public void parseRegistrationMessage(String xml, String tag) {
        // The reset happens here rather than in the caller, so a status left from an earlier reply
        // cannot carry over into this one.
        registrationStatus = 0;
        Document doc = serviceClient.parseXml(xml);

        NodeList nodeList = doc.getElementsByTagName(tag);
        if (nodeList.getLength() > 0) {

            for (int i = 0; i <= nodeList.getLength(); i++) {

                Element element = (Element) nodeList.item(i);
                if (element != null) {

                    try {
                        registrationMessage = element.getElementsByTagName("StrMsg").item(0).getTextContent();
                    } catch (Exception e) {
                    }

                    try {
                        registrationStatus = Integer.parseInt(element.getElementsByTagName("Status").item(0).getTextContent());
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Opens a dialog without a title that asks before leaving; it is not cancelable, so one of
        // its two buttons has to be used.
        try {
            exitDialog = new Dialog(VerificationActivity.this);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(LayoutIds.exit_dialog);
            exitDialog.setCancelable(false);

            Button btnYes = exitDialog.findViewById(ViewIds.exit_yes_button);
            Button btnNo = exitDialog.findViewById(ViewIds.exit_no_button);

            btnYes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    exitDialog.cancel();
                    finish();
                    // System.exit ends the whole app process after finish, not just this screen.
                    System.exit(0);
                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    exitDialog.cancel();
                }
            });
            exitDialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The screen layout is inflated into the inherited contentFrame, which is why the header
        // and title views below are found through this activity.
        inflater.inflate(LayoutIds.activity_verification, contentFrame, true);
        // Replaces the default uncaught-exception handler for every thread in the process, not
        // only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "VerificationActivity"));

        toolbar.headerButton = findViewById(ViewIds.header_button);
        toolbar.headerButton.setImageResource(DrawableIds.header_icon);
        // onCreate replaces this listener later with the exit-dialog one, since a view keeps only
        // a single click listener.
        toolbar.headerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        headerText = findViewById(ViewIds.header_text);
        phoneText = findViewById(ViewIds.phone_text);
        instructionText = findViewById(ViewIds.instruction_text);
        otpInput = findViewById(ViewIds.otp_input);
        captchaText = findViewById(ViewIds.captcha_text);
        captchaInput = findViewById(ViewIds.captcha_input);
        submitCaptchaButton = findViewById(ViewIds.submit_captcha_button);
        resendButton = findViewById(ViewIds.resend_button);
        helpText = findViewById(ViewIds.help_text);
        editDetailsButton = findViewById(ViewIds.edit_details_button);
        successHint = findViewById(ViewIds.success_hint);
        sendOtpButton = findViewById(ViewIds.send_otp_button);

        extras = getIntent().getExtras();
        if (extras != null) {
            regName = extras.getString("REG_NAME");
            regPhone = extras.getString("REG_PHONE");
            regEmail = extras.getString("REG_EMAIL");
            regPassword = extras.getString("REG_PASSWORD");
            // The split needs at least five characters; for example, 1234567890 is shown as +91
            // 12345 67890, and a shorter number makes substring throw.
            if (regPhone != null && regPhone.length() > 0) {
                phonePrefix = regPhone.substring(0, 5);
                phoneSuffix = regPhone.substring(5);
                phoneText.setText("+91 " + phonePrefix + " " + phoneSuffix);
            }
        }

        toolbar.titleText = findViewById(ViewIds.title_text);
        toolbar.titleText.setText(getString(StringIds.verification_title));

        instructionText.setText(getString(StringIds.verification_instruction) + "\n" + getString(StringIds.verification_note));

        resendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switches to the captcha step: the captcha text, input and submit button appear,
                // and the resend, edit and success views are hidden.
                captchaText.setVisibility(View.VISIBLE);
                captchaInput.setVisibility(View.VISIBLE);
                submitCaptchaButton.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.GONE);
                editDetailsButton.setVisibility(View.GONE);
                successHint.setVisibility(View.GONE);
                // Five random characters the user has to type back
                char[] chars = "abcdefghjkmnpqrstuvwxyz123456789".toCharArray();
                StringBuilder sb = new StringBuilder();
                Random random = new Random();
                for (int i = 0; i < 5; i++) {
                    char c = chars[random.nextInt(chars.length)];
                    sb.append(c);
                }
                String output = sb.toString();
                captchaText.setText(output);
            }
        });

        // Tapping the captcha draws a new one, taken from a different alphabet than the one the
        // resend button uses, and keeps the captcha step on screen.
        captchaText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                captchaText.setVisibility(View.VISIBLE);
                captchaInput.setVisibility(View.VISIBLE);
                submitCaptchaButton.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.GONE);
                editDetailsButton.setVisibility(View.GONE);
                successHint.setVisibility(View.GONE);
                char[] chars = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
                StringBuilder sb = new StringBuilder();
                Random random = new Random();
                for (int i = 0; i < 5; i++) {
                    char c = chars[random.nextInt(chars.length)];
                    sb.append(c);
                }
                String output = sb.toString();
                captchaText.setText(output);
            }
        });

        editDetailsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores the current details (not yet logged in), then opens the
                // registration form and closes this screen.
                sessionManager.setLoginDetails(false, regName, regPhone, regEmail);
                Intent i=new Intent(VerificationActivity.this, RegistrationActivity.class);
                startActivity(i);
                finish();
            }
        });


        submitCaptchaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String captcha = captchaText.getText().toString();
                String entered = captchaInput.getText().toString();
                // The typed text is compared exactly and case-sensitively with the captcha on
                // screen.
                if (captcha.equals(entered)) {
                    try {
                        progressDialog = new ProgressDialog(VerificationActivity.this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage(getString(StringIds.registration_progress));
                        // Unlike the verification dialog, this one can be cancelled by the user;
                        // onVerificationResult still calls dismiss, which sits inside a try block.
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                    } catch (Exception e) {
                    }

                    // The registration request is built from the Intent details, with zero as the
                    // first argument and fixed literal values for the date and the last argument.
                    new VerificationTask("RegistrationApp").execute(new String[]{"RegistrationApp",
                            requestBuilder.buildRegistrationRequest(0, regName, regEmail, regPhone, "01-01-2011", regPassword, "192.168.2.1")});

                    // The views return to the post-submit state as soon as the task starts, before
                    // any reply arrives; the reply only dismisses the dialog and updates the
                    // session.
                    editDetailsButton.setVisibility(View.VISIBLE);
                    successHint.setVisibility(View.VISIBLE);
                    resendButton.setVisibility(View.VISIBLE);
                    captchaText.setVisibility(View.GONE);
                    captchaInput.setVisibility(View.GONE);
                    submitCaptchaButton.setVisibility(View.GONE);
                } else if (!captcha.equals(entered) || captcha.equals(null)) {
                    Toast.makeText(getApplicationContext(), StringIds.captcha_mismatch, Toast.LENGTH_LONG).show();
                }
                // The input is cleared after every attempt, whether it matched or not.
                captchaInput.setText("");
            }
        });

        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Input made only of whitespace counts as empty, but the code that is sent is not
                // trimmed.
                if (otpInput.getText().toString().trim().length() > 0) {
                    try {
                        progressDialog = new ProgressDialog(VerificationActivity.this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage(getString(StringIds.verification_progress));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } catch (Exception e) {
                    }
                    // Cleared before each request, so a reply without StrMsg or Status leads to
                    // the failure toast instead of reusing the previous result.
                    verifyMessage = "";
                    verifyStatus = 0;
                    new VerificationTask("GetVerifyVerificationCode").execute(new String[]{"GetVerifyVerificationCode",
                            requestBuilder.buildVerificationRequest(sessionManager.getRegistrationId(), otpInput.getText().toString(), regPhone, regEmail)});
                } else {
                    Toast.makeText(VerificationActivity.this, getString(StringIds.empty_code), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Replaces the finish listener set earlier, so the header button shows the same exit
        // confirmation that Back does.
        toolbar.headerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    exitDialog = new Dialog(VerificationActivity.this);
                    exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    exitDialog.setContentView(LayoutIds.exit_dialog);
                    exitDialog.setCancelable(false);

                    Button btnYes = exitDialog.findViewById(ViewIds.exit_yes_button);
                    Button btnNo = exitDialog.findViewById(ViewIds.exit_no_button);

                    btnYes.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            exitDialog.cancel();
                            finish();
                            System.exit(0);
                        }
                    });
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            exitDialog.cancel();
                        }
                    });
                    exitDialog.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Used for both requests; each call site passes the same operation name to the constructor and
     * as params[0], and that name chooses the branch when the reply comes back.
     */
    public class VerificationTask extends AsyncTask {
        String taskName;

        public VerificationTask(String caller) {
            this.taskName = caller;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestVerification((String[]) params);
        }

        protected String requestVerification(String... params) {
            return serviceClient.callService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Object xml) {
            onVerificationResult((String) xml);
        }

        protected void onVerificationResult(String xml) {

            // An empty reply is treated as a network failure, whichever request produced it.
            if (xml.equals("")) {

                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }

                Intent i = new Intent(VerificationActivity.this, InternetErrorActivity.class);
                i.putExtra("caller", "VerificationActivity");
                startActivity(i);
            } else {

                if (taskName.equals("GetVerifyVerificationCode")) {

                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }


                    parseVerifyMessage(xml, "Verification");
                    // Any nonzero status counts as verified: the service message appears in an
                    // alert that cannot be cancelled, and its OK button opens the login screen.
                    if (verifyStatus != 0) {
                        try {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(VerificationActivity.this);
                            alertBuilder.setMessage(verifyMessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    Intent intent = new Intent(VerificationActivity.this, ActivityLogin.class);
                                    // NEW_TASK together with CLEAR_TASK removes this screen and
                                    // the rest of the back stack, so Back from the login screen
                                    // cannot return here.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                    try {
                                        overridePendingTransition(AnimIds.enter_transition, AnimIds.exit_transition);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            AlertDialog alert = alertBuilder.create();
                            alert.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
                            alert.show();
                        } catch (Exception e) {
                        }
                    } else {
                        // On failure the service message is shown as a toast, and the user can
                        // enter the code again.
                        Toast.makeText(VerificationActivity.this, verifyMessage, Toast.LENGTH_SHORT).show();
                    }
                }

                if (taskName.equals("RegistrationApp")) {

                    parseRegistrationMessage(xml, "Registration");
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    // Only a registration the service took (a nonzero Status) marks the session
                    // registered; a refused one, such as a mobile already registered, does not.
                    if (registrationStatus != 0) {
                        sessionManager.setRegistered(true);
                    }
                }
            }
        }
    }

    /**
     * The lifecycle overrides below add nothing beyond calling the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
