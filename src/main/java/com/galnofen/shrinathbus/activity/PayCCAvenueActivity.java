/*
 * Runs a payment page inside a WebView and sends the user back to journey selection when it ends.
 * onCreate builds the page URL from the redirect URL and order ID in the intent, derives a header
 * pair from the date and a token from random characters plus the device ID, then loads the page
 * with them. The WebViewClient keeps currentUrl on the last real page, hands upi: links to other
 * apps and, when a finished URL carries an error or cancel marker, blanks the page and shows a
 * failure dialog. The back key and header arrow both read currentUrl before leaving.
 */
package com.galnofen.shrinathbus.activity;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import session.SessionManager;

import crash.CrashHandler;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class PayCCAvenueActivity extends BaseActivity{
    /**
     * currentUrl starts empty and is changed only by the page callbacks, never to about:blank.
     * secureToken and the header pair keep their empty initial values if the token block in
     * onCreate throws before assigning them.
     */
    private String currentUrl = "", secureToken = "", headerName = "", headerValue = "";
    private WebView webView;
    /**
     * Both are read from the intent extras. Without extras, orderId stays null and redirectUrl
     * empty, so the URL built in onCreate is just "&HS=null".
     */
    private String orderId, redirectUrl = "";
    private Bundle extras;
    private String url;
    /**
     * Shared by every dialog this screen opens. Each new dialog replaces the reference, and the
     * button listeners cancel whatever it points to when they run.
     */
    private Dialog dialog;
    private SessionManager session;
    /**
     * A separate BaseActivity instance that only holds this screen's back button and title view
     * references.
     */
    private BaseActivity header = new BaseActivity();

    /**
     * super.onBackPressed is never called, so the key alone never closes the screen: it either
     * leaves at once or asks first.
     */
    @Override
    public void onBackPressed() {
        // Once the last real page URL contains Ticket or ticket, the screen is left without
        // asking. Before any page has started, currentUrl is empty, so the confirmation dialog is
        // shown.
        if (currentUrl.contains("Ticket") || currentUrl.contains("ticket")) {
            Intent intent = new Intent(PayCCAvenueActivity.this, SelectJourneyActivity_V2.class);
            // NEW_TASK together with CLEAR_TASK discards the existing task, this screen included,
            // so back from journey selection cannot return to the payment page.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            try {
                dialog = new Dialog(PayCCAvenueActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(LayoutIds.dialog_confirm);
                // Not cancelable, so touching outside or pressing back does nothing and one of the
                // two buttons must be chosen.
                dialog.setCancelable(false);
                TextView t = (TextView) dialog.findViewById(ViewIds.tv_title);
                t.setText(getResources().getString(StringIds.msg_cancel_payment));

                // btn_ok confirms leaving the payment; btn_cancel only closes the dialog and keeps
                // the page loaded.
                Button bPayment = (Button) dialog.findViewById(ViewIds.btn_ok);
                Button bCancel = (Button) dialog.findViewById(ViewIds.btn_cancel);

                bPayment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        Intent intent = new Intent(PayCCAvenueActivity.this, SelectJourneyActivity_V2.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                bCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                dialog.show();
            } catch (Exception e) {
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.activity_pay_ccavenue, contentLayout, true);
        contentLayout.setBackgroundResource(DrawableIds.bg_screen);
        // The default handler is process-wide, so this replaces any handler installed earlier, for
        // every thread, tagged with this screen's name.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "PayCCAvenueActivity"));
        extras = getIntent().getExtras();
        session = new SessionManager(PayCCAvenueActivity.this);

        header.titleText = (TextView) findViewById(ViewIds.tv_title);
        header.titleText.setText(StringIds.title_payment);

        if (extras != null) {
            orderId = extras.getString("ORDER_ID");
            redirectUrl = extras.getString("RedirectURL");
        }

        // Indeterminate progress dialog shown before the first load. The WebViewClient shows it
        // again on each page start and dismisses it when a page finishes or fails.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "loading, please wait...", true);

        header.backButton = (ImageButton) findViewById(ViewIds.btn_back);
        header.backButton.setImageResource(DrawableIds.ic_back);
        // Same flow as onBackPressed, so the header arrow and the system back key behave alike.
        header.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentUrl.contains("Ticket") || currentUrl.contains("ticket")) {
                    Intent intent = new Intent(PayCCAvenueActivity.this, SelectJourneyActivity_V2.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    try {
                        dialog = new Dialog(PayCCAvenueActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(LayoutIds.dialog_confirm);
                        dialog.setCancelable(false);
                        TextView t = (TextView) dialog.findViewById(ViewIds.tv_title);
                        t.setText(getResources().getString(StringIds.msg_cancel_payment));

                        Button bPayment = (Button) dialog.findViewById(ViewIds.btn_ok);
                        Button bCancel = (Button) dialog.findViewById(ViewIds.btn_cancel);

                        bPayment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                Intent intent = new Intent(PayCCAvenueActivity.this, SelectJourneyActivity_V2.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                        bCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });

                        dialog.show();
                    } catch (Exception e) {
                    }
                }
            }
        });

        webView = (WebView) findViewById(ViewIds.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The order ID is appended as the HS parameter after a literal &, so redirectUrl is
        // expected to carry a query string already.
        url = redirectUrl + "&HS=" + orderId;
        Log.e("WebView : ", " - - " + url);

        WebSettings settings = webView.getSettings();
        // MIXED_CONTENT_NEVER_ALLOW blocks http subresources from loading on an https page.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        try {
            Date currentDate = new Date();
            // All three formatters use the device clock and default locale, so the derived header
            // changes at local midnight.
            DateFormat dayMonthYearFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
            DateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
            Calendar mCal = Calendar.getInstance();
            // Going back one calendar day handles month boundaries: on the first of a month,
            // previousDay is the last day of the previous month.
            mCal.add(Calendar.DATE, -1);
            Date dateMinusDay = mCal.getTime();
            DateFormat previousDayFormat = new SimpleDateFormat("dd", Locale.getDefault());

            String date = dayMonthYearFormat.format(currentDate);
            String currentDay = dayFormat.format(currentDate);
            String previousDay = previousDayFormat.format(dateMinusDay);

            // The header name is the ddMMyyyy date read as a number times yesterday's day of
            // month; the value is the same number times today's. parseInt drops a leading zero, so
            // a date string starting with 0 gives a seven-digit number. For example, with today's
            // day 10 and yesterday's 09, the name is the date number times 9 and the value the
            // date number times 10.
            long nameNumber = Integer.parseInt(date) * Integer.parseInt(previousDay);
            long valueNumber = Integer.parseInt(date) * Integer.parseInt(currentDay);
            headerName = Long.toString(nameNumber);
            headerValue = Long.toString(valueNumber);

            // A 62-character alphabet; SecureRandom picks each of the 8 characters uniformly to
            // form the random part of the token.
            String AB = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            StringBuilder sb = new StringBuilder(8);
            Random random = new SecureRandom();
            for (int i = 0; i < 8; i++) {
                char c = AB.charAt(random.nextInt(AB.length()));
                sb.append(c);
            }
            String output = sb.toString();
            // ANDROID_ID from Settings.Secure ties the token to this device.
            String androidId = Settings.Secure.getString(
                    PayCCAvenueActivity.this.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );

            // The prefix is joined to the random part, then each ASCII digit is swapped for one
            // letter, for example 3 becomes F. After these ten calls this part holds no digits.
            output = "YOUR_TOKEN_PREFIX" + output;
            output = output.replaceAll("9", "j");
            output = output.replaceAll("0", "Y");
            output = output.replaceAll("5", "p");
            output = output.replaceAll("8", "B");
            output = output.replaceAll("7", "m");
            output = output.replaceAll("4", "c");
            output = output.replaceAll("1", "g");
            output = output.replaceAll("3", "F");
            output = output.replaceAll("6", "U");
            output = output.replaceAll("2", "t");

            // Only the device ID's 9s are expanded before it is appended. The later replacements
            // run over the whole string, but they change only the device ID's digits, since the
            // first part has none left. Each digit becomes three characters; for example an ID of
            // a90 becomes ajEr0 and then ajErYsd.
            output += androidId.replaceAll("9", "jEr");
            output = output.replaceAll("0", "Ysd");
            output = output.replaceAll("5", "pre");
            output = output.replaceAll("8", "Bde");
            output = output.replaceAll("7", "msd");
            output = output.replaceAll("4", "cvr");
            output = output.replaceAll("1", "gaw");
            output = output.replaceAll("3", "FsA");
            output = output.replaceAll("6", "UEr");
            output = output.replaceAll("2", "tQS");

            secureToken = output;

        } catch (Exception e) {

        }

        // Built even if the block above threw, from whatever values the fields then hold. The same
        // map is reused by the retry load in onReceivedError.
        final Map requestHeaders = new HashMap();
        requestHeaders.put(headerName, headerValue);
        requestHeaders.put("Private1", secureToken);

        webView.loadUrl(url, requestHeaders);
        webView.setWebViewClient(new WebViewClient() {
            // A failure while a upi: URL is current only logs and returns, leaving the page and
            // progress dialog untouched. Any other failure blanks the page, hides the progress
            // dialog and offers a retry.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                try {
                    if (view.getUrl() != null && view.getUrl().startsWith("upi:")) {
                        Log.e("TAG", "onReceivedError: UPI Error");
                        return;
                    } else {
                        view.stopLoading();
                        // Loading about:blank replaces the error page; the page callbacks skip
                        // that URL, so currentUrl still names the page that failed.
                        view.loadUrl("about:blank");
                    }
                } catch (Exception e) {

                }

                Log.e("TAG", "onReceivedError: " + description);

                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {

                }

                try {
                    dialog = new Dialog(PayCCAvenueActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(LayoutIds.dialog_confirm);
                    dialog.setCancelable(false);
                    TextView t = (TextView) dialog.findViewById(ViewIds.tv_title);
                    t.setText(getResources().getString(StringIds.msg_load_error));

                    Button bPayment = (Button) dialog.findViewById(ViewIds.btn_ok);
                    bPayment.setText(getResources().getString(StringIds.retry));
                    Button bCancel = (Button) dialog.findViewById(ViewIds.btn_cancel);

                    bPayment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            // Retries the last real page with the same headers as the first load.
                            webView.loadUrl(currentUrl, requestHeaders);
                        }
                    });
                    bCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            Intent intent = new Intent(PayCCAvenueActivity.this, SelectJourneyActivity_V2.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });

                    dialog.show();
                } catch (Exception e) {

                }

            }

            // Deferring to the default implementation cancels the load on any certificate error.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // upi: links are not loaded in the WebView but passed to whichever app handles
                // them. With none installed, startActivity throws ActivityNotFoundException and a
                // toast is shown instead.
                if (request.getUrl() != null && request.getUrl().toString().startsWith("upi:")) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(request.getUrl());
                        startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(PayCCAvenueActivity.this, "No UPI App Found.", Toast.LENGTH_SHORT).show();
                    }
                    return true; // Handled
                } else {
                    // Proceed with other URLs normally
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            // Records every started URL except about:blank and shows the progress dialog again, to
            // be dismissed by onPageFinished or onReceivedError.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                try {
                    if (!url.contains("about:blank")) {
                        currentUrl = url;
                    }
                    Log.e("TAG", "onPageStarted: " + url);
                } catch (Exception e) {

                }

                try {
                    progressDialog.show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                Log.e("TAG", "onPageFinished: " + url);

                try {
                    if (!url.contains("about:blank")) {
                        currentUrl = url;
                    }
                } catch (Exception e) {
                }

                // The error markers are checked first; a URL matching both lists gets the same
                // failure dialog either way. String.contains is case-sensitive, so each name is
                // listed in both capitalisations.
                if (url.contains("Error.aspx") || url.contains("error.aspx") || url.contains("LatestNews.aspx")) {
                    // Blanking fires onPageFinished again with about:blank, which matches none of
                    // these substrings, so the dialog is not raised a second time.
                    webView.loadUrl("about:blank");
                    try {
                        dialog = new Dialog(PayCCAvenueActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(LayoutIds.dialog_confirm);
                        dialog.setCancelable(false);
                        TextView t = (TextView) dialog.findViewById(ViewIds.tv_title);
                        t.setText(getResources().getString(StringIds.msg_payment_failed));

                        Button bOk = (Button) dialog.findViewById(ViewIds.btn_ok);
                        bOk.setText(getResources().getString(StringIds.ok));
                        Button bCancel = (Button) dialog.findViewById(ViewIds.btn_cancel);
                        // Only OK remains, the single way out of this non-cancelable dialog, and
                        // it returns to journey selection.
                        bCancel.setVisibility(View.GONE);

                        bOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();

                                Intent intent = new Intent(PayCCAvenueActivity.this, SelectJourneyActivity_V2.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });

                        dialog.show();
                    } catch (Exception e) {

                    }
                } else if (url.contains("Index.aspx") || url.contains("transtatus.aspx") || url.contains("index.aspx") || url.contains("Cancel_txn.jsp") || url.contains("cancel_txn.jsp") || url.contains("Cancel") || url.contains("cancel")) {
                    // Any URL containing cancel or Cancel anywhere, query string included, lands
                    // here along with the listed status pages. For example, a URL ending in
                    // transtatus.aspx is blanked and reported with the same failure message.
                    webView.loadUrl("about:blank");
                    try {
                        dialog = new Dialog(PayCCAvenueActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(LayoutIds.dialog_confirm);
                        dialog.setCancelable(false);
                        TextView t = (TextView) dialog.findViewById(ViewIds.tv_title);
                        t.setText(getResources().getString(StringIds.msg_payment_failed));

                        Button bOk = (Button) dialog.findViewById(ViewIds.btn_ok);
                        bOk.setText(getResources().getString(StringIds.ok));
                        Button bCancel = (Button) dialog.findViewById(ViewIds.btn_cancel);
                        bCancel.setVisibility(View.GONE);

                        bOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();

                                Intent intent = new Intent(PayCCAvenueActivity.this, SelectJourneyActivity_V2.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });

                        dialog.show();
                    } catch (Exception e) {

                    }

                }

            }
        });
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
