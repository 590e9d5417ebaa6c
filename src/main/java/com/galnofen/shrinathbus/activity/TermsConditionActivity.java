/*
 * onCreate adds a WebView built in code to the layout, shows a blocking progress dialog and starts
 * TermsTask. The task's onPostExecute, on the main thread, removes the dialog and either loads the
 * reply's HTML or opens the connection-error screen. The WebView and dialog fields are shared by
 * both steps, so onCreate must have set them before the task ends.
 */
package com.galnofen.shrinathbus.activity;

import res.StringIds;

import session.SessionManager;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.activitybase.BaseActivity;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The terms and conditions, with the cancellation policy, as GetCancellationPolicyAndTermsAndConditions_B2C
 * gives them, in a WebView.
 */
public class TermsConditionActivity extends BaseActivity {

    private ProgressDialog progressDialog;
    private WebView webView;
    private RequestBuilder requestBuilder = new RequestBuilder();
    private ServiceClient serviceClient = new ServiceClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.activity_terms_condition, R.string.terms_title);

        // Built here and added to terms_web_layout rather than declared in the layout.
        webView = new WebView(this);
        // Transparent so the layout's own background shows through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        ((LinearLayout) findViewById(R.id.terms_web_layout)).addView(webView);

        // Creating or showing the dialog may fail silently; the request is sent either way.
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(StringIds.loadingMessage));
            // Not cancelable, so the user waits until the reply removes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
        }
        new TermsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "GetCancellationPolicyAndTermsAndConditions_B2C",
                requestBuilder.buildPolicyRequest(new SessionManager(this).getUserId()));
    }

    public class TermsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return serviceClient.callService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Caught because progressDialog is null when its creation failed in onCreate.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            // On a null or empty reply the error screen opens on top; this screen is not finished
            // and stays beneath with an empty page.
            if (TextUtils.isEmpty(result)) {
                Intent intent = new Intent(TermsConditionActivity.this, InternetErrorActivity.class);
                intent.putExtra("caller", "TermsConditionActivity");
                startActivity(intent);
                return;
            }
            Document doc = serviceClient.parseXml(result);
            // Only the first PolictyHTML element is used; an unparseable reply, or one without
            // that element, leaves the page blank.
            NodeList html = doc == null ? null : doc.getElementsByTagName("PolictyHTML");
            if (html != null && html.getLength() > 0) {
                // getTextContent returns the element's text, so HTML escaped inside the XML
                // arrives here as markup.
                webView.loadDataWithBaseURL(null, html.item(0).getTextContent(), "text/html", "utf-8", null);
            }
        }
    }
}
