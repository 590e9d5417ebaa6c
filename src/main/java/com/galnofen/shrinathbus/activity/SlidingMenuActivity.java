/*
 * Builds the app's side menu screen, which shows the signed-in user's name and mobile, opens the
 * other screens from its menu rows, and offers exit, logout, cargo tracking and an update check.
 * onCreate wires every click listener, and each listener either starts another activity or builds
 * a dialog or popup on demand. The update check runs in stages: checkForUpdate shows a progress
 * dialog and starts VersionCheckTask, whose onPostExecute calls parseVersionInfo to fill the
 * version fields, stores them in the session, and then picks one of three dialogs. Exit, logout
 * and update all share the single dialog field, so whichever dialog was built last is the one it
 * holds.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import network.NetworkChecker;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import session.SessionManager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galnofen.shrinathbus.util.PrefixEditText;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Activity behind the sliding menu. All views and session reads are set up in onCreate, so no
 * listener or helper here may run before it.
 */
public class SlidingMenuActivity extends AppCompatActivity {

    /**
     * menuAnchorView is only the anchor under which the cargo-tracking popup drops down.
     */
    private TextView nameTextView, phoneTextView, menuAnchorView;
    private String userName, userMobile, userEmail;
    private ProgressDialog progressDialog;
    private SessionManager sessionManager;
    private NetworkChecker networkHelper;
    private LinearLayout trackCargoLayout, journeyLayout, trackBusLayout, bookingLayout, galleryLayout, privacyPolicyLayout, cancellationLayout, feedbackLayout, aboutUsLayout, contactUsLayout, termsLayout;
    private ImageView updateImageView, closeImageView, exitImageView, logoutImageView;
    private Button searchButton;
    private PrefixEditText cargoNumberField;

    /**
     * Does both the network call and the XML parsing for the version check, on the background and
     * main threads respectively.
     */
    private ServiceClient xmlService;
    /**
     * Filled by parseVersionInfo only when the Activity tag holds more than one character, and
     * then passed whole to the session.
     */
    private String[] activityList;
    private String activityString;
    private RequestBuilder urlBuilder;
    private Dialog dialog;
    /**
     * latestVersionCode, surchargeFlag, domesticEnabledFlag and downloadType are written by
     * parseVersionInfo and read in onPostExecute. They are never reset, so a tag missing from a
     * later response leaves the previous value in place.
     */
    private int latestVersionCode;
    private int surchargeFlag;
    private int domesticEnabledFlag;
    private int downloadType;
    private int clientId;
    /**
     * Set from the installed package in onCreate and compared against latestVersionCode to decide
     * whether an update exists; it stays 0 if the package lookup throws.
     */
    private int currentVersionCode;
    /**
     * Stays null if the lookup in onCreate fails, yet checkForUpdate reads its versionName and
     * versionCode.
     */
    private PackageInfo packageInfo = null;
    private String appName = "";
    private String versionName = "";

    private String trackingUrl = "https://bus-tickets.example/tracklr?val=";

    /**
     * The session helper, URL builder and service client are created at construction, before
     * onCreate, so every listener can use them without a null check.
     */
    public SlidingMenuActivity() {
        sessionManager = new SessionManager(this);
        urlBuilder = new RequestBuilder();
        xmlService = new ServiceClient();
    }

    /**
     * Shows a drop-down popup below menuAnchorView where the user types a cargo number, then opens
     * the tracking web view with that number. A new popup and new listeners are built on every
     * call, and the field and button references are replaced each time.
     */
    private void showTrackPopup() {

        final PopupWindow popup = new PopupWindow(this);

        View popupLayout = getLayoutInflater().inflate(
                LayoutIds.trackPopupLayout, null);

        cargoNumberField = (PrefixEditText) popupLayout
                .findViewById(ViewIds.trackNumberField);

        // Seeds the field with the "SS" prefix the first time it is touched and always moves the
        // cursor to the end, so typing appends after the prefix.
        cargoNumberField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (TextUtils.isEmpty(cargoNumberField.getText().toString())) {
                    cargoNumberField.setText("SS");
                } else {
                    // Writing the same text back only refreshes the field, so that the cursor move
                    // below acts on the current content.
                    cargoNumberField.setText(cargoNumberField.getText()
                            .toString());
                }

                // set the cursor to last position
                cargoNumberField.setSelection(cargoNumberField.getText()
                        .toString().length());

                // Returning false lets the normal touch handling still run, so the field still
                // gains focus and the keyboard still opens.
                return false;
            }
        });

        // Only afterTextChanged does any work. The other two callbacks are empty because
        // TextWatcher requires them.
        cargoNumberField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = cargoNumberField.getText().toString();
                // Restores the two-character prefix whenever the text drops below two characters,
                // e.g. deleting back from "SS1" to "S" turns it into "SS". The setText here fires
                // this watcher again, but the new text has length 2, so the recursion stops after
                // one pass. Only the length is checked, so any two characters pass untouched.
                if (text.length() < 2) {
                    cargoNumberField.setText("SS");
                    // set the cursor to last position
                    cargoNumberField.setSelection(cargoNumberField.getText()
                            .toString().length());
                }
            }
        });

        searchButton = (Button) popupLayout.findViewById(ViewIds.trackButton);

        // Reads the screen width in pixels to size the popup relative to the display.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        popup.setContentView(popupLayout);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Three quarters of the width, using integer division: for 1080 px this gives 540 + 270 =
        // 810. For 1081 px it also gives 810.
        popup.setWidth(width / 2 + width / 4);
        popup.setOutsideTouchable(true);
        // Focusable so the text field inside can take keyboard input. Outside-touchable together
        // with the background set below lets a tap outside close the popup.
        popup.setFocusable(true);

        // A background drawable must be set for outside touches to dismiss a PopupWindow on older
        // platform versions. Transparent keeps the layout's own look.
        popup.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        // Shown before the search listener is attached. This still works because nothing can be
        // clicked until the popup has been drawn.
        popup.showAsDropDown(menuAnchorView);

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The null check guards against networkHelper being unset. It is assigned in
                // onCreate, which runs before any menu row can be tapped.
                if (networkHelper != null && networkHelper.isConnected()) {

                    // Hide Keyboard
                    try {
                        // Hiding the keyboard is best effort: any exception is swallowed so that
                        // the search itself still goes ahead.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                cargoNumberField.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    // Tests the untrimmed text for emptiness, but sends the trimmed value as the
                    // LRNO extra. For example, "SS123 " is passed on as "SS123".
                    if (!TextUtils.isEmpty(cargoNumberField.getText()
                            .toString())) {
                        popup.dismiss();
                        Intent intent = new Intent(SlidingMenuActivity.this,
                                TrackCargoWebViewActivity.class);
                        intent.putExtra("LRNO", cargoNumberField.getText()
                                .toString().trim());
                        startActivity(intent);
                    } else {
                        Toast.makeText(SlidingMenuActivity.this,
                                "Enter valid cargo number", Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(SlidingMenuActivity.this,
                            "No internet connection !!!", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Suppresses deprecation warnings for calls such as PackageInfo.versionCode, which newer
     * platform levels deprecate.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.slidingMenuLayout);

        // Get the Version Name and Version Code from Manifest File
        try {
            // Flag 0 requests only the basic package fields, which is enough for the version code
            // and name.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    0);
            currentVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Initialize Network Helper variable
        networkHelper = new NetworkChecker(this);

        // Each findViewById result is cast and used without a null check, so every one of these
        // ids must exist in the menu layout.
        updateImageView = (ImageView) findViewById(ViewIds.updateIcon);
        exitImageView = (ImageView) findViewById(ViewIds.exitIcon);
        menuAnchorView = (TextView) findViewById(ViewIds.menuAnchor);
        logoutImageView = (ImageView) findViewById(ViewIds.logoutIcon);
        closeImageView = (ImageView) findViewById(ViewIds.closeIcon);

        // The close icon only finishes this screen and returns to whichever activity is below it
        // on the stack.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        journeyLayout = (LinearLayout) findViewById(ViewIds.journeyLayoutId);
        bookingLayout = (LinearLayout) findViewById(ViewIds.bookingLayoutId);
        galleryLayout = (LinearLayout) findViewById(ViewIds.galleryLayoutId);
        cancellationLayout = (LinearLayout) findViewById(ViewIds.cancellationLayoutId);
        feedbackLayout = (LinearLayout) findViewById(ViewIds.feedbackLayoutId);
        aboutUsLayout = (LinearLayout) findViewById(ViewIds.aboutUsLayoutId);
        termsLayout = (LinearLayout) findViewById(ViewIds.termsLayoutId);
        trackCargoLayout = (LinearLayout) findViewById(ViewIds.trackCargoLayoutId);
        trackBusLayout = (LinearLayout) findViewById(ViewIds.trackBusLayoutId);
        privacyPolicyLayout = (LinearLayout) findViewById(ViewIds.privacyLayoutId);
        contactUsLayout = (LinearLayout) findViewById(ViewIds.contactLayoutId);

        // Each menu row starts its target activity on top of this one without finishing it, so
        // pressing back returns to the menu.
        contactUsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlidingMenuActivity.this, ContactUsActivity.class);
                startActivity(intent);
            }
        });

        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlidingMenuActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

        trackBusLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SlidingMenuActivity.this,
                        Activity_TrackBus.class);
                startActivity(intent);
            }
        });

        // Cargo tracking stays on this screen and shows the popup instead of starting an activity.
        trackCargoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTrackPopup();
            }
        });

        termsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlidingMenuActivity.this,
                        TermsConditionActivity.class);
                startActivity(intent);
            }
        });

        aboutUsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlidingMenuActivity.this,
                        AboutUsActivity.class);
                startActivity(intent);
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlidingMenuActivity.this,
                        FeedbackActivity.class);
                startActivity(intent);
            }
        });

        cancellationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlidingMenuActivity.this,
                        CancellationActivity.class);
                startActivity(intent);
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlidingMenuActivity.this,
                        GalleryActivity.class);
                startActivity(intent);
            }
        });

        journeyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlidingMenuActivity.this,
                        SelectJourneyActivity_V2.class);
                startActivity(intent);
            }
        });

        bookingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlidingMenuActivity.this,
                        MyBookingActivity.class);
                startActivity(intent);
            }
        });

        nameTextView = (TextView) findViewById(ViewIds.nameText);
        phoneTextView = (TextView) findViewById(ViewIds.phoneText);

        // The session values are read once here, and the logout handler reuses them later.
        userName = sessionManager.getUserName();
        userMobile = sessionManager.getUserMobile();
        userEmail = sessionManager.getUserEmail();

        nameTextView.setText(userName);
        // The mobile row is hidden when the stored mobile is the empty string. Otherwise it shows
        // the raw number, which the logged-in branch below replaces.
        if (!userMobile.equals("")) {
            phoneTextView.setVisibility(View.VISIBLE);
            phoneTextView.setText(userMobile);
        } else
            phoneTextView.setVisibility(View.GONE);

        // A guest sees "Hi Guest" while any stored mobile stays visible as set above. A logged-in
        // user gets the country prefix, e.g. "9876543210" becomes "+91 9876543210".
        if (!sessionManager.isLoggedIn()) {
            nameTextView.setText("Hi Guest");
        } else {
            nameTextView.setText(userName);
            phoneTextView.setText("+91 " + userMobile);
        }

        // Asks for confirmation before exiting. The dialog cannot be cancelled, so pressing back
        // does not close it and only its two buttons do.
        exitImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog = new Dialog(SlidingMenuActivity.this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(LayoutIds.dialogLayout);
                dialog.setCancelable(false);

                Button dialogButton = (Button) dialog
                        .findViewById(ViewIds.yesButton);
                Button noButton = dialog.findViewById(ViewIds.noButton);

                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The dialog is cancelled before finish so that its window is not still
                        // attached when the activity goes away.
                        dialog.cancel();
                        finish();
                        // Ends the whole process, not just this activity.
                        System.exit(0);
                    }
                });

                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                dialog.show();
            }
        });

        // Checks connectivity before starting the update request, so checkForUpdate never runs
        // while offline from this button.
        updateImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A toast with the no-internet message shows instead.
                if (networkHelper.isConnected()) {
                    checkForUpdate();
                } else {
                    Toast.makeText(
                            SlidingMenuActivity.this,
                            getResources().getString(StringIds.noInternetMessage),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Two paths. A logged-in user first confirms in a dialog, while a guest is sent straight
        // to the login screen.
        logoutImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This path keeps the stored name, mobile and email, and only changes the login
                // flags.
                if (sessionManager.isLoggedIn()) {

                    dialog = new Dialog(SlidingMenuActivity.this);

                    dialog.setTitle(getResources().getString(
                            StringIds.logoutTitle));
                    dialog.setContentView(LayoutIds.dialogLayout);
                    dialog.setCancelable(false);

                    TextView messageTextView = (TextView) dialog
                            .findViewById(ViewIds.messageText);
                    messageTextView.setText(getResources().getString(
                            StringIds.logoutMessage));

                    Button dialogButton = (Button) dialog
                            .findViewById(ViewIds.yesButton);
                    Button noButton = dialog
                            .findViewById(ViewIds.noButton);

                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.cancel();

                            // Passes false with the cached user details, which clears the
                            // logged-in state in the stored details while keeping the profile
                            // values.
                            sessionManager.setLoginDetails(false, userName,
                                    userMobile, userEmail);
                            sessionManager.setLoginType(0);
                            sessionManager.setLoggedIn(false);

                            Intent intent = new Intent(SlidingMenuActivity.this,
                                    LoginWithOTPVerificationActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes every activity in the
                            // current task, so back from the login screen cannot return to any
                            // signed-in screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                            // The custom transition is optional, so any failure is ignored and
                            // logout still completes.
                            try {
                                overridePendingTransition(
                                        AnimIds.enterAnim,
                                        AnimIds.exitAnim);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    // The animation style is set on the window before show so the dialog's entry
                    // uses it.
                    dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogWindowAnimations;
                    dialog.show();
                } else {
                    // The guest path also clears the session flag and blanks the name, mobile and
                    // email before going to login.
                    sessionManager.setLoginType(0);
                    sessionManager.setSessionFlag(false);
                    sessionManager.setLoginDetails(false, "", "", "");
                    sessionManager.setLoggedIn(false);

                    Intent intent = new Intent(getApplicationContext(),
                            LoginWithOTPVerificationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    try {
                        overridePendingTransition(AnimIds.enterAnim,
                                AnimIds.exitAnim);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * Looks up every element with the given tag and copies the known child values into the
     * activity's fields. Each child tag is read in its own try block, so a missing tag or a
     * non-numeric value leaves only that field unchanged. When several elements match, the last
     * one that has a given child wins.
     */
    public void parseVersionInfo(String xml, String tagName) {
        // parseXml is expected to return a DOM document. The NodeList is live from that document.
        NodeList nodes = xmlService.parseXml(xml).getElementsByTagName(tagName);
        Element e = null;

        if (nodes.getLength() > 0) {

            // The loop runs up to and including getLength. item returns null for an index past the
            // end, and that entry is skipped by the null check below.
            for (int i = 0; i <= nodes.getLength(); i++) {

                e = (Element) nodes.item(i);

                if (e != null) {
                    try {
                        // item(0) returns null if the tag is absent, and the resulting exception
                        // is swallowed, leaving appName as it was.
                        appName = e.getElementsByTagName("AM_AppName").item(0).getTextContent();
                    } catch (Exception ignored) {
                    }
                    try {
                        versionName = e.getElementsByTagName("AM_VersionName").item(0).getTextContent();
                    } catch (Exception ignored) {
                    }
                    try {
                        // A value that Integer.parseInt rejects, such as blank text or "1.2",
                        // throws NumberFormatException. That exception is swallowed, so
                        // latestVersionCode keeps its previous value, 0 on the first check.
                        latestVersionCode = Integer.parseInt(e.getElementsByTagName("AM_VersionCode").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        downloadType = Integer.parseInt(e.getElementsByTagName("AM_AppDownloadType").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        surchargeFlag = Integer.parseInt(e.getElementsByTagName("IsSurcharge").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    try {
                        domesticEnabledFlag = Integer.parseInt(e.getElementsByTagName("IsDomEnabled").item(0).getTextContent());
                    } catch (Exception ignored) {
                    }
                    // The Activity value is a comma-separated list. For example, "1,0,1" splits
                    // into three entries, and empty entries in the middle are kept.
                    try {
                        activityString = e.getElementsByTagName("Activity").item(0).getTextContent();
                        // A value of length 0 or 1 leaves activityList untouched, and
                        // onPostExecute applies the same length test before saving it.
                        if (activityString != null && activityString.length() > 1) {
                            activityList = activityString.split(",");
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Starts the version check. It shows a non-cancellable progress dialog, builds the request URL
     * and runs VersionCheckTask. The progress dialog is dismissed in onPostExecute on both the
     * success and empty-response paths.
     */
    public void checkForUpdate() {

        try {

            // Creating or showing the dialog may throw if the window is gone. This is swallowed so
            // the request is still sent.
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(StringIds.progressMessage));
            progressDialog.setCancelable(false);
            progressDialog.show();

        } catch (Exception e) {
        }

        // Build the request URL to check for new update of the app
        VersionCheckTask task = new VersionCheckTask("CheckVersionInfo");
        // The client id is read fresh from the session on each check.
        clientId = sessionManager.getClientId();
        // The first argument is the task name that doInBackground hands to the service. The second
        // is the URL built from the client id, the fixed value 76 and the installed version name
        // and code.
        task.execute("CheckVersionInfo", urlBuilder.buildVersionRequest(
                clientId, 76, packageInfo.versionName,
                packageInfo.versionCode));
    }

    /**
     * Inner AsyncTask that calls the service off the main thread and handles the XML reply on the
     * main thread. Being inner, it reads and writes the activity's fields directly.
     */
    public class VersionCheckTask extends AsyncTask<String, Integer, String> {

        /**
         * Picks the branch in onPostExecute. Only "CheckVersionInfo" is handled, and any other
         * name does nothing.
         */
        String taskName;

        public VersionCheckTask(String taskName) {
            super();
            this.taskName = taskName;
        }

        /**
         * Runs on a background thread. params[0] is the service name and params[1] the request
         * URL, so execute must be given both.
         */
        @Override
        protected String doInBackground(String... params) {

            // Overwrites the constructor value with the first parameter. checkForUpdate passes the
            // same string in both places.
            taskName = params[0];

            return xmlService.callService(params[0],
                    params[1]);
        }

        /**
         * Runs on the main thread, so it can dismiss the progress dialog and build dialogs safely.
         */
        @Override
        protected void onPostExecute(String xml) {

            // A null or empty reply is treated as no connection. The progress dialog is closed and
            // a toast explains it, and the session is left untouched.
            if (TextUtils.isEmpty(xml)) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                if (taskName.equals("CheckVersionInfo")) {
                    Toast.makeText(
                            SlidingMenuActivity.this,
                            getResources().getString(StringIds.noInternetMessage),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // On a non-empty reply the steps run in order: dismiss the progress dialog, parse
                // into the fields, save them to the session, then compare versions. The comparison
                // must come after parsing, because it reads latestVersionCode and downloadType.
                if (taskName.equals("CheckVersionInfo")) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                    // Parse the XML Data
                    parseVersionInfo(xml, "VersionCheck");

                    // Saved even if parsing found nothing, in which case the previous or default
                    // values are written.
                    sessionManager.setVersionInfo(latestVersionCode,
                            downloadType, surchargeFlag, domesticEnabledFlag);

                    // Saving the User Activities details into Session

                    if (activityString != null && activityString.length() > 1) {

                        // The session keeps an Activity value only when it has all eleven
                        // comma-separated entries.
                        sessionManager.setActivityFlags(activityList);
                    }

                    // Any exception while building the dialogs is swallowed, so a layout missing
                    // an id ends the check silently.
                    try {
                        // A newer version exists only when the server code is strictly greater.
                        // For example, installed 12 and server 12 goes to the no-update dialog
                        // below, while installed 10 and server 12 enters this branch.
                        if (currentVersionCode < latestVersionCode) {

                            // downloadType 1 is an optional update with "Update now" and "Later"
                            // buttons.
                            if (currentVersionCode < latestVersionCode
                                    && downloadType == 1) {
                                dialog = new Dialog(SlidingMenuActivity.this);
                                dialog.setTitle(getResources().getString(
                                        StringIds.updateTitle));
                                dialog.setContentView(LayoutIds.dialogLayout);
                                // Not cancellable, so only the two buttons close it.
                                dialog.setCancelable(false);

                                TextView messageTextView = (TextView) dialog
                                        .findViewById(ViewIds.messageText);
                                messageTextView.setText(getResources().getString(
                                        StringIds.updateMessage));

                                Button dialogButton = (Button) dialog
                                        .findViewById(ViewIds.yesButton);
                                dialogButton.setText(getResources().getString(
                                        StringIds.updateNowLabel));

                                Button noButton = dialog
                                        .findViewById(ViewIds.noButton);
                                noButton.setText(getResources().getString(
                                        StringIds.laterLabel));

                                // Opens the store listing through the store's URI scheme and
                                // finishes this screen.
                                dialogButton
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                dialog.cancel();
                                                // If no installed app handles the store scheme,
                                                // startActivity throws ActivityNotFoundException.
                                                // The catch then opens the store's web page in
                                                // whatever browser is installed.
                                                try {
                                                    startActivity(new Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id=com.galnofen.shrinathbus")));
                                                    finish();
                                                } catch (android.content.ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse("http://play.google.com/store/apps/details?id=com.galnofen.shrinathbus")));
                                                    finish();
                                                }
                                            }
                                        });

                                // "Later" only closes the dialog, and the user stays on the menu.
                                noButton
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.cancel();
                                            }
                                        });

                                dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogWindowAnimations;
                                dialog.show();

                            } else if (currentVersionCode < latestVersionCode
                                    && downloadType == 2) {

                                // downloadType 2 is a forced update: the dialog cannot be
                                // cancelled and has no "Later" button, so "Update now" is the only
                                // way out of it.
                                dialog = new Dialog(SlidingMenuActivity.this);
                                dialog.setTitle(getResources().getString(
                                        StringIds.updateTitle));
                                dialog.setContentView(LayoutIds.dialogLayout);
                                dialog.setCancelable(false);

                                TextView messageTextView = (TextView) dialog
                                        .findViewById(ViewIds.messageText);
                                messageTextView.setText(getResources().getString(
                                        StringIds.updateMessage));

                                Button dialogButton = (Button) dialog
                                        .findViewById(ViewIds.yesButton);
                                dialogButton.setText(getResources().getString(
                                        StringIds.updateNowLabel));

                                Button noButton = dialog
                                        .findViewById(ViewIds.noButton);
                                // Hiding the no button is what makes this update mandatory.
                                noButton.setVisibility(View.GONE);

                                // Same store-then-web fallback as the optional update. This screen
                                // also finishes after the store is opened.
                                dialogButton
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                dialog.cancel();
                                                try {
                                                    startActivity(new Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id=com.galnofen.shrinathbus")));
                                                    finish();
                                                } catch (android.content.ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse("http://play.google.com/store/apps/details?id=com.galnofen.shrinathbus")));
                                                    finish();
                                                }
                                            }
                                        });

                                dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogWindowAnimations;
                                dialog.show();
                            } else {

                                // Unknown download type: treated as no update available
                                dialog = new Dialog(SlidingMenuActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(LayoutIds.dialogLayout);
                                dialog.setCancelable(false);

                                TextView messageTextView = (TextView) dialog
                                        .findViewById(ViewIds.messageText);
                                messageTextView.setText(getResources().getString(
                                        StringIds.noUpdateMessage));

                                // The shared dialog layout is reused, with the yes button
                                // relabelled OK and the no button hidden.
                                Button dialogButton = (Button) dialog
                                        .findViewById(ViewIds.yesButton);
                                dialogButton.setText(getResources().getString(
                                        StringIds.okLabel));

                                Button noButton = dialog
                                        .findViewById(ViewIds.noButton);
                                noButton.setVisibility(View.GONE);

                                dialogButton
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.cancel();
                                            }
                                        });

                                dialog.show();
                            }

                        } else {

                            // Shown when the installed code is equal to or greater than the server
                            // code. It is a single-button dialog that only closes itself.
                            dialog = new Dialog(SlidingMenuActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(LayoutIds.dialogLayout);
                            dialog.setCancelable(false);

                            TextView messageTextView = (TextView) dialog
                                    .findViewById(ViewIds.messageText);
                            messageTextView.setText(getResources().getString(
                                    StringIds.noUpdateMessage));

                            Button dialogButton = (Button) dialog
                                    .findViewById(ViewIds.yesButton);
                            dialogButton.setText(getResources().getString(
                                    StringIds.okLabel));

                            Button noButton = dialog
                                    .findViewById(ViewIds.noButton);
                            noButton.setVisibility(View.GONE);

                            dialogButton
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                        }
                                    });

                            dialog.show();
                        }

                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
