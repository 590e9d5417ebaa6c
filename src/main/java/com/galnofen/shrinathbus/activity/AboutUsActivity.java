/*
 * Shows an "About Us" page: onCreate inflates the layout into contentLayout, wires the header back
 * button and title, adds a transparent WebView and shows a non-cancelable progress dialog before
 * starting AboutUsLoadTask with a request built from the session's user id. The task calls the web
 * service off the UI thread; onPostExecute dismisses the dialog and either opens
 * InternetErrorActivity on an empty reply or runs parseAboutUsXml, which stores its result in the
 * shared aboutUsText field that is then loaded into the WebView as HTML.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import session.SessionManager;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import crash.CrashHandler;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AboutUsActivity extends BaseActivity {
	private ProgressDialog progressDialog;
	/**
	 * Separate BaseActivity instance used only to hold the backButton and headerTitle view
	 * references found in this activity's layout.
	 */
	private BaseActivity header = new BaseActivity();
	private WebView webView;
	private int userId;
	private SessionManager sessionManager;
	private RequestBuilder requestBuilder = new RequestBuilder();
	private ServiceClient apiService = new ServiceClient();
	/**
	 * Starts empty, so if parsing finds nothing the WebView is never loaded.
	 */
	private String aboutUsText = "";

	/**
	 * Scans every element named tagName and keeps the text of its first AboutUs child; each hit
	 * overwrites aboutUsText, so the last matching element wins. A null parsed document leaves
	 * aboutUsText unchanged.
	 */
	public void parseAboutUsXml(String xml, String tagName) {
		Document document = apiService.parseXml(xml);
		if (document == null) {
			return;
		}
		NodeList elementList = document.getElementsByTagName(tagName);
		if (elementList != null && elementList.getLength() > 0) {
			for (int i = 0; i <= elementList.getLength(); i++) {
				Element element = (Element) elementList.item(i);
				if (element != null) {
					try {
						// An element with no AboutUs child makes item(0) null, the exception is
						// swallowed, and the earlier value stays.
						aboutUsText = element.getElementsByTagName("AboutUs").item(0).getTextContent();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.about_us_activity, contentLayout, true);
		// Replaces the process-wide default handler, so uncaught exceptions on any thread go to
		// CrashHandler from here on.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "AboutUsActivity"));
		header.backButton = findViewById(ViewIds.a_u_back);
		header.backButton.setImageResource(DrawableIds.back_btn);
		header.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				try {
					overridePendingTransition(AnimIds.go_back_in, AnimIds.go_back_out);
				} catch (Exception e) {
				}
			}
		});

		header.headerTitle = findViewById(ViewIds.a_u_header);
		header.headerTitle.setText(getString(StringIds.txt_about));
		sessionManager = new SessionManager(this);
		userId = sessionManager.getUserId();
		webView = new WebView(this);
		webView.setVerticalScrollBarEnabled(true);
		((LinearLayout) findViewById(ViewIds.about_us_linearlayout)).addView(webView);
		webView.setBackgroundColor(Color.TRANSPARENT);
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(StringIds.txt_loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
		}
		// The thread-pool executor lets this request run in parallel with other AsyncTasks instead
		// of queuing behind them.
		new AboutUsLoadTask("GetAboutus_B2C").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { "GetAboutus_B2C", requestBuilder.buildAboutUsRequest(userId) });
	}

	// Fetches the "About Us" HTML from the web service and shows it in the WebView.
	public class AboutUsLoadTask extends AsyncTask<String, Void, String> {
		String requestName;

		public AboutUsLoadTask(String requestName) {
			this.requestName = requestName;
		}

		@Override
		protected String doInBackground(String... params) {
			// Overwrites the constructor's name with params[0]; here both are the same string.
			requestName = params[0];
			return apiService.callService(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(final String result) {
			// Covers both a null and an empty reply from callService.
			if (TextUtils.isEmpty(result)) {
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}
				}
				Intent intent = new Intent(AboutUsActivity.this, InternetErrorActivity.class);
				intent.putExtra("caller", "AboutUsActivity");
				startActivity(intent);
			} else {
				// Only the About Us request is handled; any other name leaves the dialog showing.
				if (requestName.equals("GetAboutus_B2C")) {
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
						}
					}
					parseAboutUsXml(result, "Get_x0020_Aboutus");
					if (!TextUtils.isEmpty(aboutUsText)) {
						webView.setVerticalScrollBarEnabled(true);
						// A null base URL means relative links in the HTML have no base to resolve
						// against.
						webView.loadDataWithBaseURL(null, aboutUsText, "text/html", "utf-8", null);
					}
				}
			}
		}
	}
}
