/*
 * The head-office address arrives asynchronously. onCreate starts HeadOfficeTask with the
 * session's branch id, and that task's onPostExecute writes headOfficeEmail on the main thread;
 * the send button then reads it. Until that reply is in, or when no row matches, the address stays
 * empty and sending only shows a toast. Sending hands the subject and text to another app and
 * sends nothing itself.
 */
package com.galnofen.shrinathbus.activity;

import session.SessionManager;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import static webservice.ServiceClient.textOf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galnofen.shrinathbus.R;
import com.galnofen.shrinathbus.activitybase.BaseActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Feedback: the customer's message, sent through the device's e-mail app to the head office's
 * address, which GetContactDetails gives (the active office with IsHO 1).
 */
public class FeedbackActivity extends BaseActivity {

    private EditText subjectField;
    private EditText messageField;
    /**
     * Empty means not known yet: the loop in onPostExecute relies on this to stop at the first
     * match, and the send button relies on it to refuse.
     */
    private String headOfficeEmail = "";
    private RequestBuilder requestBuilder = new RequestBuilder();
    private ServiceClient serviceClient = new ServiceClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpScreen(R.layout.activity_feedback, R.string.feedback_title);
        subjectField = findViewById(R.id.feedback_subject);
        messageField = findViewById(R.id.feedback_message);

        // The thread pool executor keeps this request from waiting behind other AsyncTasks on the
        // serial default executor. The two strings arrive as params[0], the method name, and
        // params[1], the request body.
        new HeadOfficeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "GetContactDetails",
                requestBuilder.buildContactDetailsRequest(new SessionManager(this).getBranchId(), " "));

        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String message = messageField.getText().toString().trim();
                // Tested after trim, so a message of spaces only is refused with a toast.
                if (message.length() == 0) {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_empty), Toast.LENGTH_SHORT).show();
                } else if (headOfficeEmail.length() == 0) {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_no_address), Toast.LENGTH_SHORT).show();
                } else {
                    // ACTION_SENDTO with a mailto URI is answered only by apps that handle mailto,
                    // that is, e-mail apps.
                    Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + headOfficeEmail));
                    // A blank subject falls back to the screen's title, so the mail always carries
                    // a subject.
                    mail.putExtra(Intent.EXTRA_SUBJECT, subjectField.getText().toString().trim().length() > 0
                            ? subjectField.getText().toString().trim() : getString(R.string.feedback_title));
                    mail.putExtra(Intent.EXTRA_TEXT, message);
                    // With no app for mailto, startActivity throws ActivityNotFoundException; it
                    // is turned into a toast instead of a crash.
                    try {
                        startActivity(mail);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(FeedbackActivity.this, getString(R.string.no_email_app), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public class HeadOfficeTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; whatever callService returns, possibly null or empty, goes
            // to onPostExecute unchanged.
            return serviceClient.callService(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A reply that does not parse leaves headOfficeEmail empty, so the send button keeps
            // refusing.
            Document doc = serviceClient.parseXml(result);
            if (doc == null) {
                return;
            }
            NodeList offices = doc.getElementsByTagName("GetContactDetails");
            // The second condition stops the loop at the first office with IsHO and IsActive both
            // "1". For example, rows [HO inactive, branch, HO active] give the third row's
            // EmailID; if that EmailID is empty the search carries on.
            for (int i = 0; i < offices.getLength() && headOfficeEmail.length() == 0; i++) {
                Element office = (Element) offices.item(i);
                // Exact string comparison, so any value other than "1" counts as no.
                if ("1".equals(textOf(office, "IsHO")) && "1".equals(textOf(office, "IsActive"))) {
                    headOfficeEmail = textOf(office, "EmailID");
                }
            }
        }
    }
}
