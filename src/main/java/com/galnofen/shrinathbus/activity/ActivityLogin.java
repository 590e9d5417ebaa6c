/*
 * Runs the sign-in screen. On creation it stores the installed app version, sends a version check
 * and wires up the email/password form, the register and forgot-password links, and the Google and
 * Facebook sign-in buttons. Every web call goes through the inner LoginTask, which calls
 * ServiceClient.callService off the main thread; onPostExecute then uses the task name to pick a
 * parse method. The parse methods write into activity fields, and onPostExecute reads those fields
 * to fill SessionManager and open SelectJourneyActivity_V2, or to show the server message. Google
 * results arrive in onActivityResult under signInRequestCode, and every other result goes to the
 * Facebook CallbackManager.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import session.SessionManager;
import network.NetworkChecker;
import webservice.RequestBuilder;
import webservice.ServiceClient;
import crash.CrashHandler;

import com.google.android.gms.common.api.GoogleApiClient;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.galnofen.shrinathbus.activitybase.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityLogin extends BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
	private NetworkChecker networkChecker;
	private EditText emailField;
	private EditText passwordField;
	private Button loginButton;
	private SignInButton googleSignInButton;
	private CheckBox showPasswordCheckBox;

	// Web service client used for requests and XML parsing
	private ServiceClient webService = new ServiceClient();

	// session manager class
	private SessionManager sessionManager = new SessionManager(this);

	//  Object for session manager class
	private SessionManager settingsManager;

	// Builds the web service request bodies
	private RequestBuilder requestFactory = new RequestBuilder();

	/**
	 * A separate BaseActivity object that holds only the back button and title view references
	 * found in this activity's layout.
	 */
	private BaseActivity toolbarHolder = new BaseActivity();

	//  Variable declaration for Register Customer details
	private int customerId;
	/**
	 * Filled by parseCustomerLoginXml and read once a login reply arrives. Values persist between
	 * attempts, so a reply with a missing tag keeps the previous value.
	 */
	private String customerName,customerMobile,customerEmail;
	private String pendingText = "";
	// App Version Fields
	private String activityText = "", appName, appVersionName;
	/**
	 * Filled by parseVersionXml and passed to setVersionInfo. Each one stays at its previous
	 * value, starting at 0, when its tag is missing or not numeric.
	 */
	private int appVersionCode, appDownloadType, isSurcharge, isDomEnabled;
	private String loginMessage, forgetPasswordMessage;
	/**
	 * A login counts as successful only when loginStatus is 1 and customerId is above 0.
	 */
	private int loginStatus, forgetPasswordStatus;

	//    Declare Progress Dialog
	private ProgressDialog progressDialog;
	private PackageInfo packageInfo = null;
	/**
	 * Set only when the Activity text is longer than one character; otherwise it keeps its
	 * previous value.
	 */
	private String[] activityFlags;
	private int clientId;

	/**
	 * onActivityResult uses this code to tell the Google result apart from results meant for
	 * Facebook.
	 */
	private int signInRequestCode = 100;
	private GoogleApiClient googleApiClient;
	private GoogleSignInOptions signInOptions;
	private Boolean socialLoginSucceeded= false;
	private int socialLoginType=0;

	/**
	 * Cleared before each Google attempt and then filled from the signed-in account.
	 */
	private String socialId = "",socialName,socialEmail,socialPhotoUrl = "";
	/**
	 * Filled by parseSocialLoginXml; customerPassword is the value the server returns, not
	 * anything the user typed.
	 */
	private String socialCustomerName,socialCustomerEmail,socialCustomerMobile,customerPassword;
	private int socialCustomerId;
	private String registrationMessage;
	private int registrationStatus;

	private LoginButton facebookLoginButton;
	private AccessToken facebookAccessToken;
// Callback registration
	private CallbackManager callbackManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the login layout into contentLayout, which the base activity provides.
		inflater.inflate(LayoutIds.LOGIN_ACTIVITY, contentLayout, true);

		// Replaces the default uncaught-exception handler for every thread in the process and tags
		// it with this screen's name.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "ActivityLogin"));

		toolbarHolder.backButton = findViewById(ViewIds.BACK_BUTTON);
		toolbarHolder.backButton.setImageResource(DrawableIds.back);

		settingsManager = new SessionManager(this);

		facebookLoginButton = findViewById(ViewIds.FB_LOGIN_BUTTON);

		toolbarHolder.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent i = new Intent(ActivityLogin.this, SelectJourneyActivity_V2.class);
				// Clearing the task makes the journey screen the only one left, so back does not
				// return here.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
				try {
					overridePendingTransition(AnimIds.SLIDE_RIGHT_IN, AnimIds.SLIDE_RIGHT_OUT);
				} catch (Exception e) {

				}
			}
		});
		toolbarHolder.titleView = findViewById(ViewIds.TOOLBAR_TITLE_VIEW);
		toolbarHolder.titleView.setText("Sign In");
		showPasswordCheckBox = findViewById(ViewIds.SHOW_PASSWORD_CHECK_BOX);
		//  Check Network availability through network checker class
		networkChecker = new NetworkChecker(this);
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		loginButton = findViewById(ViewIds.LOGIN_BUTTON);  // get login button
		clientId = sessionManager.getClientId();
		sessionManager = new SessionManager(this);
		emailField = findViewById(ViewIds.LOGIN_EMAILID);  // get Email Id
		passwordField = findViewById(ViewIds.LOGIN_PASSWORD);   // get Password
		// The version is stored before checkVersion runs, and checkVersion then sends the
		// installed name and code to the server.
		sessionManager.setAppVersion(packageInfo.versionCode, packageInfo.versionName);
		checkVersion();

		//   Login Button Click Listener
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!emailField.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+"))
				{
					Toast.makeText(ActivityLogin.this,getString(StringIds.VALID_EMAIL), Toast.LENGTH_SHORT).show();
				}
				else if(passwordField.getText().toString().length()>0)
				{
					if (networkChecker.isConnected()) {
						// If the first comma-separated activity flag is "0", the user goes to
						// DisabledActivity and the service is never called. For example, flags
						// "0,1,1" disable login.
						if (settingsManager.getActivityFlags().split(",")[0].equals("0")) {
							Intent disableActivity = new Intent(ActivityLogin.this, DisabledActivity.class);
							disableActivity.putExtra("Activity", "ActivityLogin");
							startActivity(disableActivity);
							finish();
						} else {

							try {
								progressDialog = new ProgressDialog(ActivityLogin.this);
								progressDialog.setIndeterminate(true);
								progressDialog.setMessage(getString(StringIds.PLEASE_WAIT_TEXT));
								progressDialog.setCancelable(false);

							} catch (Exception e) {

							}if(!isFinishing()) {
								progressDialog.show();
							}
							// The constructor name picks the onPostExecute branch, and the first
							// execute parameter is the service method name, so both must carry the
							// same spelling. The thread-pool executor lets this run alongside the
							// version check, which uses the serial execute.
							LoginTask loginTask = new LoginTask("Verfiy_CustomerLogin");
							loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									"Verfiy_CustomerLogin", requestFactory.verifyCustomerLogin(clientId, emailField.getText().toString(), passwordField.getText().toString()));

						}
					} else {
						Toast.makeText(getApplicationContext(), getString(StringIds.NO_INTERNET_MESSAGE), Toast.LENGTH_SHORT).show();
					}
				}else{

					Toast.makeText(ActivityLogin.this, StringIds.PASSWORD_VALID, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Show/Hide Password text Listener
		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				// Unchecked masks the password; checked shows it as plain text.
				passwordField.setTransformationMethod(!checked ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
				// Puts the cursor back at the end of the text after the transformation changes.
				passwordField.setSelection(passwordField.getText().toString().length());
			}
		});
		//   Register Click  Listener
		findViewById(ViewIds.REGISTER_TEXT).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityLogin.this, RegistrationActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

				startActivity(i);
				finish();
				try {
					overridePendingTransition(AnimIds.SLIDE_RIGHT_IN, AnimIds.SLIDE_RIGHT_OUT);
				} catch (Exception e) {

				}
			}
		});
		//  Forget Password Click Listener
		findViewById(ViewIds.FORGETPASSWORD_TEXT).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished here, so pressing back on the forgot-password screen
				// returns to it.
				Intent i = new Intent(ActivityLogin.this, ForgotPassword_Activity.class);
				startActivity(i);
				try {
					overridePendingTransition(AnimIds.SLIDE_RIGHT_IN, AnimIds.SLIDE_RIGHT_OUT);
				} catch (Exception e) {

				}
			}
		});

		// Requesting email lets getEmail return the address sent in the social-login check.
		signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

		googleSignInButton = findViewById(ViewIds.GOOGLE_SIGN_BUTTON);
		googleSignInButton.setSize(SignInButton.SIZE_WIDE);
		googleSignInButton.setScopes(signInOptions.getScopeArray());
		// The client is used only to build the sign-in intent in onClick.
		googleApiClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions).build();

		// The activity's own onClick reacts only to this button.
		googleSignInButton.setOnClickListener(this);

		facebookLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		 callbackManager = CallbackManager.Factory.create();
		// The email permission is what allows the later Graph request to return the user's email.
		facebookLoginButton.setPermissions("email");
		// These callbacks fire only after onActivityResult has forwarded a non-Google result to
		// callbackManager.
		facebookLoginButton.registerCallback(callbackManager,
				new FacebookCallback<com.facebook.login.LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						//Get Access Token
						facebookAccessToken = loginResult.getAccessToken();
						requestFacebookUserData(facebookAccessToken);

					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException error) {
					}
				});

	}

	@Override
	public void onBackPressed() {
		// Unlike the toolbar back button, this intent sets no clear-task flags.
		Intent i = new Intent(ActivityLogin.this, SelectJourneyActivity_V2.class);

		startActivity(i);
		finish();
		try {
			overridePendingTransition(AnimIds.SLIDE_RIGHT_IN, AnimIds.SLIDE_RIGHT_OUT);
		} catch (Exception e) {

		}
	}

	// Parse version info of the mobile app from the XML
	public void parseVersionXml(String versionString, String versionTagName) {

		// Each field is read in its own try block, so a missing or malformed tag leaves only that
		// field unchanged. For example, an AM_VersionCode of "abc" keeps the previous
		// appVersionCode. When several elements match, the last one wins. The loop index reaches
		// getLength(); NodeList.item returns null there, and the null check skips it.
		NodeList nodes = webService.parseXml(versionString).getElementsByTagName(versionTagName);


		if (nodes.getLength() > 0) {
			for (int j = 0; j <= nodes.getLength(); j++) {

				Element thisNode = (Element) nodes.item(j);

				if (thisNode != null) {
					try {
						appName = thisNode.getElementsByTagName("AM_AppName").item(0).getTextContent();
					} catch (Exception e) {

					}
					try {
						appVersionName = thisNode.getElementsByTagName("AM_VersionName").item(0).getTextContent();
					} catch (Exception e) {

					}
					try {
						appVersionCode = Integer.parseInt(thisNode.getElementsByTagName("AM_VersionCode").item(0).getTextContent());
					} catch (Exception e) {

					}
					try {
						appDownloadType = Integer.parseInt(thisNode.getElementsByTagName("AM_AppDownloadType").item(0).getTextContent());
					} catch (Exception e) {

					}
					try {
						isSurcharge = Integer.parseInt(thisNode.getElementsByTagName("IsSurcharge").item(0).getTextContent());
					} catch (Exception e) {

					}
					try {
						isDomEnabled = Integer.parseInt(thisNode.getElementsByTagName("IsDomEnabled").item(0).getTextContent());
					} catch (Exception e) {

					}

					try {
						activityText = thisNode.getElementsByTagName("Activity").item(0).getTextContent();

						// Requiring more than one character means a lone "1" is not split. "1,0,1"
						// becomes three flags, of which index 0 is checked at login.
						if (activityText != null && activityText.length() > 1) {
							activityFlags = activityText.split(",");
						}

					} catch (Exception e) {

					}
				}
			}

		}
	}

	/**
	 * Connection failures are ignored; sign-in errors show up through the result handled in
	 * handleGoogleSignInResult.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	// Parse customer login XML result
	public void parseCustomerLoginXml(String xml, String tagName) {

		// The caller passes "Registration" as the tag name. The same per-field try pattern as the
		// version parser applies here.
		NodeList nodes = webService.parseXml(xml).getElementsByTagName(tagName);

		if (nodes.getLength() > 0) {
			for (int j = 0; j <= nodes.getLength(); j++) {

				Element thisNode = (Element) nodes.item(j);
				if (thisNode != null) {
					try {

						customerId = Integer.parseInt(thisNode.getElementsByTagName("CustId").item(0).getTextContent());
					} catch (Exception e) {

					}
					try {
						customerName = thisNode.getElementsByTagName("CustName").item(0).getTextContent();
					} catch (Exception e) {

					}
					try {
						customerEmail = thisNode.getElementsByTagName("CustEmail").item(0).getTextContent();
					} catch (Exception e) {

					}
					try {
						customerMobile = thisNode.getElementsByTagName("CustMobile").item(0).getTextContent();
					} catch (Exception e) {

					}
					try {
						loginMessage = thisNode.getElementsByTagName("Msg").item(0).getTextContent();
					} catch (Exception e) {

					}
					try {
						// A non-numeric Status keeps the previous loginStatus, which can then be
						// compared at the success check.
						loginStatus = Integer.parseInt(thisNode.getElementsByTagName("Status").item(0).getTextContent());
					} catch (Exception e) {

					}
				}
			}

		}
	}

	//  Parse Forget Password XML result
	public void parseForgetPasswordXml(String xml, String tagName) {

		// Only Msg and Status are read. The message is shown whatever the status is.
		NodeList nodes = webService.parseXml(xml).getElementsByTagName(tagName);


		if (nodes.getLength() > 0) {
			for (int j = 0; j <= nodes.getLength(); j++) {

				Element thisNode = (Element) nodes.item(j);

				if (thisNode != null) {
					try {
						forgetPasswordMessage = thisNode.getElementsByTagName("Msg").item(0).getTextContent();
					} catch (Exception e) {

					}
					try {
						forgetPasswordStatus = Integer.parseInt(thisNode.getElementsByTagName("Status").item(0).getTextContent());
					} catch (Exception e) {

					}
				}
			}

		}
	}

	// Parse social login XML result
	public void parseSocialLoginXml(String xml, String tagName) {

		// Reads the same "Registration" element as the login reply, with an extra Password tag.
		NodeList nodes = webService.parseXml(xml).getElementsByTagName(tagName);

		if (nodes.getLength() > 0) {
			for (int j = 0; j <= nodes.getLength(); j++) {

				Element thisNode = (Element) nodes.item(j);

				if (thisNode != null) {
					try {
						registrationStatus = Integer.parseInt(thisNode.getElementsByTagName("Status").item(0).getTextContent());
					} catch (Exception e) {

					}
					try {
						registrationMessage = thisNode.getElementsByTagName("Msg").item(0).getTextContent();
					} catch (Exception e) {

					}
					try {
						socialCustomerId = Integer.parseInt(thisNode.getElementsByTagName("CustId").item(0).getTextContent());
					} catch (Exception e) {

					}
					try {
						socialCustomerName = thisNode.getElementsByTagName("CustName").item(0).getTextContent();
					} catch (Exception e) {

					}
					try {
						socialCustomerEmail = thisNode.getElementsByTagName("CustEmail").item(0).getTextContent();
					} catch (Exception e) {

					}
					try {
						socialCustomerMobile = thisNode.getElementsByTagName("CustMobile").item(0).getTextContent();
					} catch (Exception e) {

					}
					try {
						// This server-provided password is what gets stored in the session after a
						// successful social login.
						customerPassword = thisNode.getElementsByTagName("Password").item(0).getTextContent();
					} catch (Exception e) {

					}
				}
			}

		}

	}

	// Check Mobile app version using version XML method
	public void checkVersion() {
		try {
			// Unlike the login dialog, this one can be cancelled, so the user can dismiss it while
			// the version check is still running.
			progressDialog = new ProgressDialog(ActivityLogin.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(StringIds.LOADING_TEXT));
			progressDialog.setCancelable(true);
			if(!isFinishing()) {
				progressDialog.show();
			}
		} catch (Exception e) {

		}
		LoginTask loginTask = new LoginTask("CheckVersionInfo");
		// execute uses AsyncTask's serial executor. The second argument is passed to the request
		// builder as it stands.
		loginTask.execute("CheckVersionInfo", requestFactory.buildVersionRequest(clientId,76,packageInfo.versionName, packageInfo.versionCode));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every other request code goes to the Facebook callback manager.
		if (requestCode == signInRequestCode) {
			GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleGoogleSignInResult(googleSignInResult);
		} else {
			callbackManager.onActivityResult(requestCode, resultCode, data);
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

	//  LoginTask classs for calling web services
	public class LoginTask extends AsyncTask<String, String, String> {

		String taskName;

		public LoginTask(String taskName) {
			this.taskName = taskName;
		}

		// Calls the web service with the method name and request body
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the service method name and params[1] is the request body built by
			// RequestBuilder; the returned string is handed to onPostExecute.
			return webService.callService(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty result is treated as a connection failure. Nothing is parsed, and
			// InternetErrorActivity opens with this screen named in the "caller" extra.
			if (result.equals("")) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {

				}
				Intent internetErrorIntent = new Intent(ActivityLogin.this, InternetErrorActivity.class);
				internetErrorIntent.putExtra("caller", "ActivityLogin");
				startActivity(internetErrorIntent);

			} else {
				// The task name given to the constructor decides which parser runs and which
				// fields are read afterwards.
				if (taskName.equals("Verfiy_CustomerLogin")) {
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {

					}
					parseCustomerLoginXml(result, "Registration");
					// Both checks must pass. For example, a reply with Status 1 but no CustId
					// keeps the earlier customerId, which is 0 on a first attempt, so the server
					// message is shown instead.
					if (loginStatus==1 && customerId>0) {

						sessionManager.setLoginDetails(true, customerName, customerMobile,customerEmail);
						sessionManager.setCustomerId(customerId);
						// The stored password comes from the input field, not from the server
						// reply.
						sessionManager.setCustomerPassword(passwordField.getText().toString());
						sessionManager.setLoggedIn(true);
						toolbarHolder.backButton.setVisibility(View.VISIBLE);
						Intent i = new Intent(getApplicationContext(), SelectJourneyActivity_V2.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						finish();
						try {
							overridePendingTransition(AnimIds.SLIDE_RIGHT_IN, AnimIds.SLIDE_RIGHT_OUT);
						} catch (Exception e) {

						}
					}else {
						Toast.makeText(ActivityLogin.this, loginMessage, Toast.LENGTH_SHORT).show();
					}

				}
				else if (taskName.equals("ForgetPassword")) {
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {

					}
					parseForgetPasswordXml(result, "ForgetPassword");
					Toast.makeText(ActivityLogin.this, forgetPasswordMessage, Toast.LENGTH_SHORT).show();

				}

				else if (taskName.equals("CheckSocialLogin")) {

					// Here dismiss is not wrapped in a try, unlike the other branches.
					if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
					parseSocialLoginXml(result, "Registration");
					// Only the status is checked here; socialCustomerId is stored without a
					// greater-than-zero check.
					if (registrationStatus == 1) {
						sessionManager.setLoginDetails(true, socialCustomerName, socialCustomerMobile,socialCustomerEmail);
						sessionManager.setCustomerId(socialCustomerId);
						sessionManager.setCustomerPassword(customerPassword);
						sessionManager.setLoggedIn(true);
						toolbarHolder.backButton.setVisibility(View.VISIBLE);
						Intent i = new Intent(getApplicationContext(), SelectJourneyActivity_V2.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						finish();
						try {
							overridePendingTransition(AnimIds.SLIDE_RIGHT_IN, AnimIds.SLIDE_RIGHT_OUT);
						} catch (Exception e) {

						}

					}else {
						Toast.makeText(ActivityLogin.this, registrationMessage, Toast.LENGTH_SHORT).show();
					}
				} else if (taskName.equals("CheckVersionInfo")) {

					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {

					}
					parseVersionXml(result, "VersionCheck");

					// The version info is stored even when tags were missing, using whatever
					// values the fields hold.
					sessionManager.setVersionInfo(appVersionCode, appDownloadType, isSurcharge, isDomEnabled);

					// The flags are stored only when the Activity text had more than one
					// character; the login click then reads them through settingsManager.
					if (activityText != null && activityText.length() > 1) {
						sessionManager.setActivityFlags(activityFlags);
					}
				}
			}
		}

	}

	private void handleGoogleSignInResult(GoogleSignInResult googleSignInResult) {

		if (googleSignInResult.isSuccess()) {

			GoogleSignInAccount googleSignInAccount = googleSignInResult.getSignInAccount();
			socialName = googleSignInAccount.getDisplayName();
			socialEmail = googleSignInAccount.getEmail();
			socialId = googleSignInAccount.getId();
			// String.valueOf turns a null photo Uri into the text "null" instead of failing.
			socialPhotoUrl = String.valueOf(googleSignInAccount.getPhotoUrl());
			socialLoginSucceeded=true;
			socialLoginType=2;
			try {
				progressDialog = new ProgressDialog(ActivityLogin.this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage("Please Wait...");
				progressDialog.setCancelable(true);
			} catch (Exception e) {

			}
			if(!isFinishing()) {
				progressDialog.show();
			}
			LoginTask loginTask = new LoginTask("CheckSocialLogin");
			// The Google path passes "1" in the position where the Facebook path passes "2". The
			// name, email and account id come from the signed-in account, and the photo URL is not
			// sent.
			loginTask.execute("CheckSocialLogin", requestFactory.checkSocialLogin(socialName,socialEmail,"","","","123","1",socialId));

		} else {
			Toast.makeText(this, "Login Failed", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Compares by reference with the button field, so only that exact view starts Google
		// sign-in.
		if(v==googleSignInButton)
		{
			// The social fields are cleared first, so a failed attempt leaves no details from a
			// previous account.
			socialName="";
			socialEmail="";
			socialId="";
			socialPhotoUrl = "";
			startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), signInRequestCode);
		}

	}

	private void requestFacebookUserData(final AccessToken accessToken){
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				try {
					// getString throws JSONException when a field is absent, for example a profile
					// without an email. The catch then shows a toast, and no login request is
					// sent.
					object.getString("name");
					object.getString("email");
					object.getString("id");
					LoginTask loginTask = new LoginTask("CheckSocialLogin");
					// Sends the same social-login check as the Google path, using the Graph
					// profile's name, email and id.
					loginTask.execute("CheckSocialLogin", requestFactory.checkSocialLogin(object.getString("name"), object.getString("email"), "", "", "", "123", "2", object.getString("id")));
				} catch (JSONException | NullPointerException e) {
					Toast.makeText(ActivityLogin.this, "Not Able To Fetch User Data", Toast.LENGTH_SHORT).show();

				}
			}
		});
		Bundle parameter = new Bundle();
		// Only email and name are asked for; the id read in the callback comes back in the same
		// response.
		parameter.putString("fields", "email,name");
		request.setParameters(parameter);
		request.executeAsync();
	}



}
