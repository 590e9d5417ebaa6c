/*
 * Sends a password-reset request for an email address and shows the server's answer in a popup. A
 * tap on Submit checks the network and the address pattern, then shows a blocking progress dialog
 * and starts ForgotPasswordTask. That task calls the "ForgetPassword" service in the background.
 * Back on the main thread, it dismisses the dialog and lets parseResponse fill the shared fields
 * status and sMessage, then picks a popup from status. An empty response opens
 * InternetErrorActivity instead.
 */
package com.galnofen.shrinathbus.activity;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;
import res.AnimIds;

import network.NetworkChecker;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import session.SessionManager;

import crash.CrashHandler;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ForgotPassword_Activity extends BaseActivity {

    private EditText edtEmailId;
    private Button btnSubmit;
    private String activityName = "ForgotPassword_Activity";
    private SessionManager settings = new SessionManager(this);
    /**
     * Set to 0 before each request and overwritten only when the response holds a numeric Status,
     * so a reply without one shows the failure popup.
     */
    private int status;
    private NetworkChecker networkChecker;
    private ProgressDialog pDialog;
    private int userId;
    private Dialog dialog;
    /**
     * Not reset between requests, so a response without a Msg element shows the text left from an
     * earlier one.
     */
    private String sMessage;
    private ServiceClient client = new ServiceClient();

    private BaseActivity header =new BaseActivity();

    /**
     * Goes through every element named findTag and reads the text of its first Msg and Status
     * descendants into sMessage and status. A later element overwrites an earlier one. Each read
     * sits in its own try, so a missing or non-numeric value leaves only that field unchanged. For
     * example, <ForgetPassword><Msg>Sent</Msg><Status>1</Status></ForgetPassword> gives sMessage
     * "Sent" and status 1.
     */
    public void parseResponse(String response, String findTag) {
        NodeList nodes = client.parseXml(response).getElementsByTagName(findTag);
        if (nodes.getLength() > 0) {
            for (int i = 0; i <= nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                if (element != null) {

                    try{

                        NodeList msgNodes = element.getElementsByTagName("Msg");
                        Element msgElement = (Element) msgNodes.item(0);
                        sMessage = msgElement.getTextContent();
                    }catch(Exception e){}

                    try{

                        NodeList statusNodes = element.getElementsByTagName("Status");
                        Element statusElement = (Element) statusNodes.item(0);
                        status = Integer.parseInt(statusElement.getTextContent());
                    }catch(Exception e){}
                }
            }
        }
    }

    private RequestBuilder builder = new RequestBuilder();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {

        // Finishes without setting a result, then runs the slide-out animation and ignores any
        // failure from it.
        finish();
        try{

            overridePendingTransition(AnimIds.slide_out_right, AnimIds.slide_out_left);
        }catch(Exception e){}

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.a__forgot_password, contentLayout, true);

        edtEmailId = findViewById(ViewIds.edtEmailAddress);
        btnSubmit = findViewById(ViewIds.btnSubmit);

        header.imgBack = findViewById(ViewIds.img_Back);
        header.imgBack.setImageResource(DrawableIds.back);
        header.imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ForgotPassword_Activity.this.finish();
                try{
                    overridePendingTransition(AnimIds.slide_out_right, AnimIds.slide_out_left);}catch(Exception e){}

            }
        });

        header.txtTitle = findViewById(ViewIds.txtFilter);

        header.txtTitle.setText(getString(StringIds.erFortg));
        // The user id read from the session is sent with the reset request.
        userId = settings.getUserId();
        networkChecker = new NetworkChecker(this);

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, activityName));

        btnSubmit.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (!networkChecker.isConnected()) {
                    Toast.makeText(ForgotPassword_Activity.this, StringIds.Msg_Connection, Toast.LENGTH_SHORT).show();
                } else {

                    if (edtEmailId.getText().toString().length() > 0
                            && edtEmailId.getText().toString() != null
                            && edtEmailId.getText().toString()
                            .matches(
                                    "[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {

                        // Clears the result of any earlier request before this one starts.
                        status = 0;

                        try{

                            // The dialog cannot be cancelled, so the user cannot tap Submit again
                            // while the request runs. It is dismissed only in onResult.
                            pDialog = new ProgressDialog(ForgotPassword_Activity.this);
                            pDialog.setIndeterminate(true);
                            pDialog.setMessage(getString(StringIds.erSending));
                            pDialog.setCancelable(false);
                            pDialog.show();}catch(Exception e){}

                        // Element 0 names the service and element 1 is the request body. The
                        // String[] given here is the array that doInBackground receives and casts
                        // back to String[].
                        new ForgotPasswordTask("ForgetPassword")
                                .execute(new String[]{"ForgetPassword",
                                        builder.buildForgetPasswordRequest(userId, edtEmailId
                                                .getText().toString())});
                    } else {

                        Toast.makeText(ForgotPassword_Activity.this,
                                getString(StringIds.er_ValidEmail),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public class ForgotPasswordTask extends AsyncTask {

        /**
         * Only the action "ForgetPassword" is handled in onResult. A non-empty response for any
         * other action is dropped.
         */
        String action = "";

        public ForgotPasswordTask(String action) {
            this.action = action;
        }

        protected String fetchResponse(String... params) {
            return client.callService(params[0], params[1]);
        }

        protected void onResult(String result) {

            // isEmpty treats both null and "" as a failed call.
            if (TextUtils.isEmpty(result)) {

                try{
                    pDialog.dismiss();}catch(Exception e){}
                Intent internetErrorIntent = new Intent(ForgotPassword_Activity.this,InternetErrorActivity.class);
                startActivity(internetErrorIntent);
            } else if (action.equals("ForgetPassword")) {

                try{

                    if (pDialog != null) {
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                    }}catch(Exception e){}

                // Parsing happens on the main thread, after the progress dialog is gone.
                parseResponse(result, "ForgetPassword");
                // A status of 1 shows the server message, and its OK button closes this screen as
                // well as the popup.
                if (status == 1) {
                    dialog = new Dialog(ForgotPassword_Activity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(LayoutIds.a__msg_popup);
                    dialog.setCancelable(false);
                    Button btnCancel = dialog.findViewById(ViewIds.btnCancel);
                    // The cancel button is hidden, so OK is the only way out of the popup, since
                    // it is also not cancellable.
                    btnCancel.setVisibility(View.GONE);

                    TextView txt = dialog.findViewById(ViewIds.txtFilter);
                    txt.setText(sMessage);
                    Button btn = dialog.findViewById(ViewIds.btnOk);
                    btn.setText(getResources().getString(StringIds.erOk));
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();

                            ForgotPassword_Activity.this.finish();
                            try{
                                overridePendingTransition(AnimIds.slide_out_right, AnimIds.slide_out_left);}catch(Exception e){}

                        }
                    });
                    // The window animation is set before show() so that it applies when the dialog
                    // appears.
                    dialog.getWindow().getAttributes().windowAnimations = StyleIds.PauseDialogAnimation;
                    dialog.show();

                } else {
                    // Any other status shows the same popup, but OK only closes it, so the user
                    // stays on the form to try again.
                    dialog = new Dialog(ForgotPassword_Activity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(LayoutIds.a__msg_popup);
                    dialog.setCancelable(false);
                    Button btnCancel = dialog.findViewById(ViewIds.btnCancel);
                    btnCancel.setVisibility(View.GONE);
                    TextView txt = dialog.findViewById(ViewIds.txtFilter);
                    txt.setText(sMessage);
                    Button btnClick = dialog.findViewById(ViewIds.btnOk);
                    btnClick.setText("OK");
                    btnClick.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    dialog.getWindow().getAttributes().windowAnimations = StyleIds.PauseDialogAnimation;
                    dialog.show();
                }

            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchResponse((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }
    }
}
