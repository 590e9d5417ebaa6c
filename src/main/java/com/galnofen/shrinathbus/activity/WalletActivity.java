/*
 * Shows the wallet balance of the logged-in user. onCreate inflates the screen into the base
 * layout. When the session holds a login with a positive user id, it shows a blocking progress
 * dialog and starts BalanceTask for GetCardCustomerBalanceDetail with that id and the stored
 * password. The reply is parsed into three string fields. A Status of 1 puts the balance into the
 * view; any other result shows the service message, and pressing OK closes the screen.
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

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WalletActivity extends BaseActivity {

    private SessionManager sessionManager;
    private BaseActivity toolbar = new BaseActivity();
    private RequestBuilder requestBuilder = new RequestBuilder();
    private ServiceClient serviceClient = new ServiceClient();
    private TextView balanceView;
    private ProgressDialog progressDialog;
    /**
     * Filled by parseBalanceDetails; each one stays null when its child element is missing, and
     * when several elements match, the last one wins.
     */
    private String balance, balanceStatus, balanceStatusMessage;

    public void parseBalanceDetails(String xml, String tag) {
        Document doc = serviceClient.parseXml(xml);

        NodeList nodeList = doc.getElementsByTagName(tag);
        if (nodeList.getLength() > 0) {

            // item returns null for the index equal to the length, and the null check skips it.
            for (int i = 0; i <= nodeList.getLength(); i++) {

                Element element = (Element) nodeList.item(i);
                if (element != null) {

                    try {
                        balance = element.getElementsByTagName("Balance").item(0).getTextContent();
                    } catch (Exception e) {
                    }

                    try {
                        balanceStatus = element.getElementsByTagName("Status").item(0).getTextContent();
                    } catch (Exception e) {
                    }

                    try {
                        balanceStatusMessage = element.getElementsByTagName("StatusMsg").item(0).getTextContent();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen with the same transition that the header button uses.
        finish();
        try {
            overridePendingTransition(AnimIds.enter_transition, AnimIds.exit_transition);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.activity_wallet, contentFrame, true);
        // Replaces the default uncaught-exception handler for every thread in the process, not
        // only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "WalletActivity"));

        sessionManager = new SessionManager(this);

        toolbar.headerButton = findViewById(ViewIds.header_button);
        toolbar.headerButton.setImageResource(DrawableIds.header_icon);
        toolbar.headerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                try {
                    overridePendingTransition(AnimIds.enter_transition, AnimIds.exit_transition);
                } catch (Exception e) {
                }
            }
        });

        toolbar.titleText = findViewById(ViewIds.title_text);
        toolbar.titleText.setText(getString(StringIds.wallet_title));
        sessionManager = new SessionManager(this);

        balanceView = findViewById(ViewIds.balance_text);

        // Without a login and a user id, no request or dialog starts, and the balance
        // view keeps its layout text.
        if (sessionManager.isLoggedIn()) {
            if (sessionManager.getUserId() > 0) {

                try {
                    progressDialog = new ProgressDialog(WalletActivity.this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage(getString(StringIds.balance_progress));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception e) {
                }

                // The user id and password are read from the session when the request is made and
                // passed to buildBalanceRequest.
                new BalanceTask("GetCardCustomerBalanceDetail").execute(new String[]{"GetCardCustomerBalanceDetail",
                        requestBuilder.buildBalanceRequest(sessionManager.getUserId(), sessionManager.getUserPassword())});
            }
        }

    }

    public class BalanceTask extends AsyncTask {
        String taskName;

        public BalanceTask(String taskName) {
            this.taskName = taskName;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestBalance((String[]) params);
        }

        protected String requestBalance(String... strings) {
            return serviceClient.callService(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(Object xml) {
            onBalanceResult((String) xml);
        }

        protected void onBalanceResult(String xml) {
            // An empty reply opens InternetErrorActivity without a caller extra, and this screen
            // stays open underneath it.
            if (xml.equals("")) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }

                Intent i = new Intent(WalletActivity.this, InternetErrorActivity.class);
                startActivity(i);

            } else {

                if (taskName.equals("GetCardCustomerBalanceDetail")) {

                    parseBalanceDetails(xml, "CardCustomerBalanceDetail");

                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }


                    // Comparing from the literal means that a null balanceStatus, left by a reply
                    // without Status, simply takes the else branch and shows the alert.
                    if ("1".equals(balanceStatus)) {
                        balanceView.setText(balance);
                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(WalletActivity.this);
                        // The alert cannot be cancelled; OK is the only way out, and it closes the
                        // wallet screen.
                        builder.setMessage(balanceStatusMessage).setTitle("Wallet").setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;

                        // Skips the alert when the activity is already finishing, for example
                        // after Back during the request, so the dialog is not attached to a
                        // closing window.
                        if (!isFinishing()) {
                            alert.show();
                        }
                    }
                }
            }
        }
    }
}
