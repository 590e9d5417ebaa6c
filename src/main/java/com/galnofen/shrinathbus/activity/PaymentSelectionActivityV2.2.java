package com.galnofen.shrinathbus.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import webservice.RequestBuilder;
import webservice.ServiceClient;
import crash.CrashHandler;
import storage.AgentBookingStore;
import storage.OnwardBooking;
import session.SessionManager;
import network.NetworkChecker;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import util.AmountRounder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaymentSelectionActivityV2 extends AppCompatActivity {

    /**
     * Runs one service call off the main thread. ps[0] is the method name and ps[1] is the request
     * body. Exactly two values are expected; fewer throws ArrayIndexOutOfBoundsException. The
     * method name is kept so the caller can tell which call the result belongs to.
     */
    public class ServiceCallTask extends AsyncTask<String, Void, String> {
        String methodNameB;

        @Override
        protected String doInBackground(String... ps) {
            methodNameB = ps[0];
            return paymentApi.callService(ps[0], ps[1]);
        }
    }

    private RequestBuilder bookingApi = new RequestBuilder();
    private ServiceClient paymentApi = new ServiceClient();
    private SessionManager bookingInfo;
    private OnwardBooking onwardBooking;
    private AgentBookingStore bookingDatam;
    private NetworkChecker networkChecker;

    private int onwardSeatIndex, bookingStatus, departmentCategory, errorCount, agentId, agentType,
            retryCount, childCount, journeyId, gatewayType, insuranceOption, paymentMode, onwardCount,
            confirmResultR, gatewayCodeV;
    private int adultCount = 0;
    private int childCountI = 0;
    private int confirmStatusN = 0;
    private int otpStage = 1;
    private int submitFlagQ = 0;
    private int couponRequestFlag = 0;
    private int[] seatIds;

    private String cardPayableAmount, bookingNoteB, bookingNoteC, ccmBalance, travelDate, couponCodeV,
            couponAmountW, couponTypeX, couponValueY, agentNameB, agentCodeB, gatewayName, paymentReference,
            journeyType, customerName, lastOtpValue, email, boardingPointN, droppingPointO, mobile,
            onwardPolicyQ, lastBookingId, cardType, busType, partialRefundText, bankCode, lastPnr,
            orderIdResponse, errorMessageW, baseFareResponse, lastInvoice, cardRemarks;
    private String alternatePhone = "";
    private String couponCode2 = "";
    private String extraF = "";
    private String extraG = "";
    private String cardNo = "";
    private String cardId = "";
    private String cardResponse = "";
    private String ccmMessage = "";
    private String otpCode = "";
    private String _LogTagX = "PaymentSelection Activity";
    private String routeLabel = "";
    String couponMessage;
    String couponCodeValue;
    private String[] seatNames, seatGenders, departureDateParts, returnDateParts, couponCodes;

    public double discountAmount, cgstAmount, onwardTax, netAmount, convenienceFee, netAmount2,
            additionalAmount, convenienceFee2, extraCharge;
    public String boardingPointName, dropPointName, operatorName, gstNumber, returnLabelS, destinationCity;
    private double fareAmount, netTotal, grandTotal, serviceTax, baseAmount, amountPaid, insuranceAmount;
    private double onwardDiscountJ = 0.0;
    private double cardSelection = 0.0;
    double finalAmount, paidAmount;
    private double[] seatFares, seatBaseFares, seatTaxes;

    private Button applyCouponButton, backButton, applyCardButton, payButton, applyCouponButton2,
            confirmButton2, confirmButton, checkOtpButton;
    private EditText nameField, mobileField, emailField, couponInputField, cardNumberField, couponCodeField;
    private CheckBox termsCheckBox;
    private TextView cardLabel, orderLabel, amountLabel, couponLabel, discountLabel, grandTotalLabel,
            couponMessageLabel, taxLabel, discountLabel2, onwardTotalView, couponLabel2;
    private TextView boardingLabel, busTypeLabel, operatorLabel, insuranceLabel, addonLabel, noteLabel,
            giftLabel, baseFareLabel, priceLabel, timeSlotLabel, dateLabel, discountInfoLabel;
    private LinearLayout otpSectionLayout, cardLayout, discountLayout, couponLayout;
    private ImageView backButton2, infoIcon, helpIcon;
    private ScrollView scrollContainer;
    private View divider;
    private ProgressDialog progressDialog;
    private Dialog confirmDialog;
    private Date date;
    private SimpleDateFormat dateFormat;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 510 are handled, and exactly one granted permission is
        // required to open the contact picker.
        if (requestCode != 510) {
            return;
        }
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickContact();
        } else {
            showPermissionDialog("permissions not granted");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_payment_selection);

        // This replaces the process-wide default uncaught-exception handler each time the activity
        // is created, and the handler keeps a reference to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(PaymentSelectionActivityV2.this, _LogTagX));

        infoIcon = (ImageView) findViewById(ViewIds.img_pick_contact);
        helpIcon = (ImageView) findViewById(ViewIds.img_pick_contact_alt);

        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact();
            }
        });
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact();
            }
        });

        boardingLabel = (TextView) findViewById(ViewIds.txt_boarding);
        busTypeLabel = (TextView) findViewById(ViewIds.txt_bus_type);
        operatorLabel = (TextView) findViewById(ViewIds.txt_operator);
        insuranceLabel = (TextView) findViewById(ViewIds.txt_insurance);
        addonLabel = (TextView) findViewById(ViewIds.txt_addon);
        noteLabel = (TextView) findViewById(ViewIds.txt_note);
        giftLabel = (TextView) findViewById(ViewIds.txt_gift);
        baseFareLabel = (TextView) findViewById(ViewIds.txt_base_fare);
        priceLabel = (TextView) findViewById(ViewIds.txt_price);
        timeSlotLabel = (TextView) findViewById(ViewIds.txt_time_slot);
        dateLabel = (TextView) findViewById(ViewIds.txt_date);
        discountInfoLabel = (TextView) findViewById(ViewIds.txt_discount_info);

        couponLayout = (LinearLayout) findViewById(ViewIds.layout_coupon);
        discountLayout = (LinearLayout) findViewById(ViewIds.layout_discount);

        divider = (View) findViewById(ViewIds.view_divider);
        scrollContainer = (ScrollView) findViewById(ViewIds.scroll_container);

        backButton2 = (ImageView) findViewById(ViewIds.img_back);
        backButton2.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        taxLabel = (TextView) findViewById(ViewIds.txt_title);
        discountLabel2 = (TextView) findViewById(ViewIds.txt_discount_secondary);

        discountLabel2.setVisibility(View.GONE);
        taxLabel.setText("Passenger Information");

        bookingInfo = new SessionManager(this);

        // The app settings are read by position after splitting on commas. Index 5 equal to "0"
        // sends the user to DisabledActivity, and index 9 equal to "1" shows the card section. A
        // settings string with fewer than ten fields throws when index 9 is read.
        couponCodes = bookingInfo.getAppSettings().split(",");
        onwardBooking = new OnwardBooking(this);
        bookingDatam = new AgentBookingStore(this);

        // The booking date is taken once when the screen is created and formatted as yyyy-MM-dd in
        // both the block-seat and confirm-pass requests. If either line throws, the fields stay
        // null.
        try {
            date = new Date();
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        } catch (Exception ex) {

        }

        onwardSeatIndex = 0;
        amountPaid = 0.0;
        journeyType = "General";
        travelDate = "None";
        departmentCategory = 1;

        childCount = bookingInfo.getChildCount();
        agentCodeB = bookingInfo.getAgentCode();

        networkChecker = new NetworkChecker(this);

        nameField = (EditText) findViewById(ViewIds.edt_name);
        mobileField = (EditText) findViewById(ViewIds.edt_mobile);
        emailField = (EditText) findViewById(ViewIds.edt_email);

        cardLabel = (TextView) findViewById(ViewIds.txt_total_amount);
        orderLabel = (TextView) findViewById(ViewIds.txt_terms);
        applyCouponButton = (Button) findViewById(ViewIds.btn_apply_coupon);
        backButton = (Button) findViewById(ViewIds.btn_back);

        termsCheckBox = (CheckBox) findViewById(ViewIds.chk_terms);

        discountLabel = (TextView) findViewById(ViewIds.txt_discount);
        amountLabel = (TextView) findViewById(ViewIds.txt_amount);
        grandTotalLabel = (TextView) findViewById(ViewIds.txt_grand_total);
        onwardTotalView = (TextView) findViewById(ViewIds.txt_onward_total);
        couponLabel2 = (TextView) findViewById(ViewIds.txt_coupon_secondary);
        couponLabel = (TextView) findViewById(ViewIds.txt_coupon);
        couponInputField = (EditText) findViewById(ViewIds.edt_coupon_code);
        applyCouponButton2 = (Button) findViewById(ViewIds.btn_apply_coupon_code);
        couponMessageLabel = (TextView) findViewById(ViewIds.txt_coupon_message);
        confirmButton2 = (Button) findViewById(ViewIds.btn_have_coupon);

        applyCardButton = (Button) findViewById(ViewIds.btn_apply_card);
        cardLayout = (LinearLayout) findViewById(ViewIds.layout_card);
        otpSectionLayout = (LinearLayout) findViewById(ViewIds.layout_otp);
        cardNumberField = (EditText) findViewById(ViewIds.edt_card_number);
        confirmButton = (Button) findViewById(ViewIds.btn_confirm_card);
        couponCodeField = (EditText) findViewById(ViewIds.edt_otp);
        checkOtpButton = (Button) findViewById(ViewIds.btn_check_otp);
        payButton = (Button) findViewById(ViewIds.btn_pay);

        // The label is the first comma field of each "|"-separated segment, joined with " | ".
        // Example: "A1,500|A2,450" gives "A1 | A2". A single segment gives its first field
        // unchanged.
        String[] routeSegments = onwardBooking.getSeatDetails().split("\\|");
        for (int i = 0; i < routeSegments.length; i++) {
            String[] dep = routeSegments[i].split(",");
            routeLabel = i == 0 ? dep[0] : (routeLabel + " | " + dep[0]);
        }

        journeyId = bookingInfo.getJourneyId();
        // Trip type 2 stores 2, and every other value stores 1. The pay button relies on this: 2
        // takes the confirm-pass path, and anything else blocks seats.
        errorCount = bookingInfo.getTripType() == 2 ? 2 : (bookingInfo.getTripType() == 1 ? 1 : 1);

        // The device's ANDROID_ID is stored in agentNameB and sent with the coupon, block-seat and
        // confirm-pass requests.
        agentNameB = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        if (couponCodes[9].equals("1")) {
            cardLayout.setVisibility(View.VISIBLE);
        } else {
            cardLayout.setVisibility(View.GONE);
        }

        applyCardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Get user input
                email = emailField.getText().toString().trim();
                mobile = mobileField.getText().toString().trim();

                // Ensure check OTP button is visible
                checkOtpButton.setVisibility(View.VISIBLE);

                // Validate mobile and email
                if (mobile == null || mobile.length() != 10) {
                    mobileField.setError(getString(StringIds.invalid_mobile));
                    return;
                }

                // alternatePhone takes the mobile only while it is empty. After the first fill,
                // later mobile changes do not update it.
                if (alternatePhone == null || alternatePhone.length() <= 0) {
                    alternatePhone = mobile;
                }

                if (email == null || email.length() <= 0 || !email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
                    emailField.setError(getString(StringIds.invalid_email));
                    return;
                }

                // Hide coupon code field, show OTP layout
                couponCodeField.setVisibility(View.GONE);
                otpSectionLayout.setVisibility(View.VISIBLE);
                applyCouponButton.setEnabled(false);

                otpStage = 0;

                // Request the discount coupons for the entered contact
                String method = "GetDiscountCouponsB2CAPP";

                // The four amounts are strings that the trip-type branch at the end of onCreate
                // fills in. Double.valueOf throws if any of them is null or not numeric. For a
                // one-way trip the return amounts are "0.0" and "0".
                double valueY = Double.valueOf(couponValueY);
                double valueX = Double.valueOf(couponTypeX);
                double valueV = Double.valueOf(couponCodeV);
                double valueW = Double.valueOf(couponAmountW);
                int journeyP123 = 76;
                String emptyVal = "";

                ServiceCallTask getDiscount = new ServiceCallTask();
                // executeOnExecutor with THREAD_POOL_EXECUTOR lets this request run alongside
                // others. Plain execute(), used elsewhere here, runs tasks one after another on
                // AsyncTask's single serial thread.
                getDiscount.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{
                                method,
                                bookingApi.buildDiscountCouponsRequest(
                                        journeyId, couponCodeValue, valueY, valueX, valueV, valueW,
                                        journeyP123, email, mobile, alternatePhone,
                                        busType, bankCode, emptyVal, emptyVal,
                                        finalAmount, paidAmount, adultCount, childCountI,
                                        errorCount, agentNameB, boardingPointN, droppingPointO,
                                        agentId, agentType
                                )
                        }
                );
            }
        });


        checkOtpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View param0) {

                // The check button hides itself so it cannot be tapped again. Tapping the
                // apply-card button shows it again.
                checkOtpButton.setVisibility(View.GONE);

                email = emailField.getText().toString().trim();
                mobile = mobileField.getText().toString().trim();

                if (mobile == null || mobile.length() != 10) {
                    Toast.makeText(getApplicationContext(), StringIds.invalid_mobile, Toast.LENGTH_LONG).show();
                    return;
                }

                if (alternatePhone == null || alternatePhone.length() <= 0) {
                    alternatePhone = mobile;
                }

                if (email == null || email.length() <= 0 || !email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
                    Toast.makeText(getApplicationContext(), StringIds.invalid_email, Toast.LENGTH_LONG).show();
                    return;
                }

                // Puts the card section back to its starting state before validating: confirm
                // enabled with submit text, card and OTP fields empty, OTP section hidden, pay
                // button hidden.
                confirmButton.setEnabled(true);
                confirmButton.setText(getString(StringIds.submit));
                cardNumberField.setText("");
                couponCodeField.setText("");
                confirmStatusN = 0;

                applyCouponButton.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                couponCodeField.setVisibility(View.GONE);
                otpSectionLayout.setVisibility(View.GONE);

                cardNumberField.setText("");
                couponCodeField.setText("");

                applyCouponButton.setEnabled(false);
                // otpStage goes back to 1 here. The apply-card button sets it to 0 while the OTP
                // section is open.
                otpStage = 1;

                validateAndSubmit();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View param0) {

                otpCode = "";
                customerName = "";

                // The button's own text chooses the branch. If it matches the resend_otp string,
                // ignoring case, the OTP is resent; any other text runs the normal confirm. The
                // check-OTP handler sets the text back to the submit string.
                if (confirmButton.getText().toString().equalsIgnoreCase(getString(StringIds.resend_otp))) {
                    // OTP resend case
                    mobile = mobileField.getText().toString().length() > 0 ? mobileField.getText().toString() : bookingInfo.getMobile();
                    email = emailField.getText().toString().length() > 0 ? emailField.getText().toString() : bookingInfo.getEmail();

                    if (nameField.getText().toString().trim().length() <= 0) {
                        Toast.makeText(getApplicationContext(), StringIds.enter_name, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (nameField.getText().toString().trim().length() <= 0) {
                        Toast.makeText(getApplicationContext(), StringIds.enter_full_name, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (emailField.getText().toString().length() <= 0) {
                        Toast.makeText(getApplicationContext(), StringIds.enter_email, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (mobileField.getText().toString().length() <= 0) {
                        Toast.makeText(getApplicationContext(), StringIds.enter_mobile, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!emailField.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
                        Toast.makeText(getApplicationContext(), StringIds.invalid_email, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The mobile must be exactly ten ASCII digits. A leading "+" or any spaces
                    // fail.
                    if (!mobileField.getText().toString().matches("^[0-9]{10}$")) {
                        Toast.makeText(getApplicationContext(), StringIds.invalid_mobile, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (cardNumberField.getText().toString().trim().length() <= 0) {
                        cardNumberField.setError(getString(StringIds.enter_card_number));
                        return;
                    }

                    // The button is disabled before the request so repeated taps cannot send
                    // several resend requests.
                    confirmButton.setEnabled(false);
                    // The dialog cannot be cancelled by the user. Any exception while showing it
                    // is ignored, and the request is still sent.
                    try {
                        progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage("Sending info...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } catch (Exception e) {
                    }

                    ServiceCallTask otpResend = new ServiceCallTask();
                    otpResend.execute(new String[]{"GetCardCustomerResendOTP",
                            bookingApi.buildResendOtpRequest(cardNumberField.getText().toString().trim(), emailField.getText().toString(), mobileField.getText().toString())});
                } else {
                    // normal confirm flow
                    mobile = mobileField.getText().toString().length() > 0 ? mobileField.getText().toString() : bookingInfo.getMobile();
                    email = emailField.getText().toString().length() > 0 ? emailField.getText().toString() : bookingInfo.getEmail();

                    if (nameField.getText().toString().trim().length() <= 0) {
                        Toast.makeText(getApplicationContext(), StringIds.enter_name, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (nameField.getText().toString().trim().length() <= 0) {
                        Toast.makeText(getApplicationContext(), StringIds.enter_full_name, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (emailField.getText().toString().length() <= 0) {
                        Toast.makeText(getApplicationContext(), StringIds.enter_email, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (mobileField.getText().toString().length() <= 0) {
                        Toast.makeText(getApplicationContext(), StringIds.enter_mobile, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!emailField.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
                        Toast.makeText(getApplicationContext(), StringIds.invalid_email, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!mobileField.getText().toString().matches("^[0-9]{10}$")) {
                        Toast.makeText(getApplicationContext(), StringIds.invalid_mobile, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (cardNumberField.getText().toString().trim().length() <= 0) {
                        cardNumberField.setError(getString(StringIds.enter_card_number));
                        return;
                    }

                    otpCode = cardNumberField.getText().toString();
                    customerName = nameField.getText().toString() + nameField.getText().toString();

                    // A confirm shows the OTP field and pay button and hides the apply button. It
                    // also clears every card-response field before the check request, so pay
                    // cannot match values from an earlier card.
                    couponCodeField.setVisibility(View.VISIBLE);
                    applyCouponButton.setVisibility(View.GONE);
                    payButton.setVisibility(View.VISIBLE);
                    cardId = "";
                    cardNo = "";
                    lastOtpValue = "";
                    confirmStatusN = 0;
                    gatewayCodeV = 0;
                    baseFareResponse = "";
                    errorMessageW = "";
                    lastInvoice = "";
                    cardPayableAmount = "";
                    bookingNoteB = "";
                    bookingNoteC = "";
                    cardRemarks = "";
                    cardResponse = "";

                    try {
                        progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage("Sending info...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } catch (Exception e) {
                    }

                    ServiceCallTask otpCheck = new ServiceCallTask();
                    otpCheck.execute(new String[]{"B2C_CheckValidConfirmPass",
                            bookingApi.buildCheckConfirmPassRequest(boardingPointN, otpCode, customerName, mobileField.getText().toString(),
                                    emailField.getText().toString(), onwardBooking.getPassengerCount(), onwardBooking.getSeatDetails(),
                                    baseAmount, grandTotal)});
                }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View param0) {

                // If settings index 5 is "0", paying opens DisabledActivity before any field is
                // checked.
                if (couponCodes[5].equals("0")) {
                    Intent intent = new Intent(PaymentSelectionActivityV2.this, DisabledActivity.class);
                    startActivity(intent);
                    return;
                }

                // With terms unchecked, the view scrolls to the bottom so the checkbox is visible.
                if (!termsCheckBox.isChecked()) {
                    Toast.makeText(PaymentSelectionActivityV2.this, StringIds.accept_terms, Toast.LENGTH_SHORT).show();
                    scrollContainer.fullScroll(ScrollView.FOCUS_DOWN);
                    return;
                }

                // Validate name, mobile, email
                if (nameField.getText().toString().trim().length() <= 0 || nameField.getText().toString().trim().length() <= 0 || mobileField.getText().toString().length() <= 0 || emailField.getText().toString().length() <= 0) {
                    Toast.makeText(getApplicationContext(), StringIds.passenger_details_required, Toast.LENGTH_LONG).show();
                    return;
                }

                if (!mobileField.getText().toString().matches("^[0-9]{10}$")) {
                    Toast.makeText(getApplicationContext(), StringIds.invalid_mobile, Toast.LENGTH_LONG).show();
                    return;
                }

                if (!emailField.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
                    Toast.makeText(getApplicationContext(), StringIds.invalid_email, Toast.LENGTH_LONG).show();
                    return;
                }

                if (nameField.getText().toString().equals("") || nameField.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), StringIds.passenger_details_required, Toast.LENGTH_LONG).show();
                    return;
                }

                // Validate card number and OTP
                if (cardNumberField.getText().toString().trim().length() <= 0 || !cardNumberField.getText().toString().trim().equalsIgnoreCase(cardNo)) {
                    cardNumberField.setError(getString(StringIds.enter_card_number));
                    return;
                }

                if (couponCodeField.getText().toString().trim().length() <= 0) {
                    couponCodeField.setError(getString(StringIds.enter_otp));
                    return;
                }

                if (!couponCodeField.getText().toString().trim().equalsIgnoreCase(lastOtpValue)) {
                    couponCodeField.setError(getString(StringIds.invalid_otp));
                    return;
                }

                // Unless confirmStatusN is 1 the tap returns with no message. The confirm flow
                // resets it to 0 before each check request.
                if (confirmStatusN != 1) {
                    return;
                }

                // Round trips confirm through the pass booking, one-way trips block the seats first
                if (errorCount == 2) {
                    otpCode = cardNumberField.getText().toString();
                    customerName = nameField.getText().toString() + nameField.getText().toString();
                    orderIdResponse = "";
                    lastPnr = "";
                    partialRefundText = "";
                    confirmResultR = 0;
                    lastBookingId = "";

                    try {
                        progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage("Sending info...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } catch (Exception e) {
                    }

                    {
                        // Build payment payload
                        String amountPaid3;
                        String refundB2C = "0";
                        // The payment is split against ccmBalance. If the total is larger, only
                        // the balance is sent and the refund stays "0". Otherwise the full total
                        // is sent and the surplus is the refund. Example: balance 500, total 350
                        // gives "350.0" paid and "150.0" refund. Balance 300, total 350 gives
                        // "300" paid and "0" refund. Double.parseDouble throws if ccmBalance is
                        // null or not numeric.
                        if (grandTotal > Double.parseDouble(ccmBalance)) {
                            amountPaid3 = ccmBalance;
                        } else {
                            amountPaid3 = String.valueOf(grandTotal);
                            refundB2C = String.valueOf(Double.parseDouble(ccmBalance) - grandTotal);
                        }

                        String method2B2C = "B2C_ConfirmPassBookingV2";

                        // The date argument reverses the three dash-separated parts of the onward
                        // date, so a yyyy-MM-dd string goes out as dd-MM-yyyy. An onward date with
                        // fewer than three parts throws ArrayIndexOutOfBoundsException here. The
                        // same reversal is used in the block-seat request.
                        ServiceCallTask payTask = new ServiceCallTask();
                        payTask.execute(new String[]{
                                method2B2C, bookingApi.buildConfirmPassBookingRequest("192.168.2.1", onwardSeatIndex, couponCode2, amountPaid,
                                journeyType, grandTotal, extraCharge, "1", 0, 0, 76,
                                onwardBooking.getFromCityId(), onwardBooking.getFromCityName(), onwardBooking.getToCityId(),
                                onwardBooking.getToCityName(), onwardBooking.getRouteId(), onwardBooking.getRouteTimeId(),
                                onwardBooking.getCompanyId(), onwardBooking.getCompanyName(), onwardBooking.getRouteName(),
                                onwardBooking.getBoardingCode(), onwardBooking.getArrivalTime(),
                                departureDateParts[2] + "-" + departureDateParts[1] + "-" + departureDateParts[0],
                                onwardBooking.getDepartureTime(), onwardBooking.getBusTypeName(),
                                onwardBooking.getFromCityName() + " To " + onwardBooking.getToCityName(),
                                onwardBooking.getBoardingPointId(), onwardBooking.getBoardingPointName().replaceAll("&", "&amp;"),
                                onwardBooking.getCancellationPolicy(), onwardBooking.getSeatDetails(), onwardBooking.getSeatDetails(),
                                onwardBooking.getDroppingTime(), onwardBooking.getBoardingTime(), onwardBooking.getDroppingPointId(),
                                onwardBooking.getDroppingPointName(), onwardBooking.getTotalFare(), onwardBooking.getPassengerCount(),
                                onwardBooking.getBusCategoryId(), onwardBooking.getSeatLayoutId(), onwardBooking.getServiceTypeId(),
                                onwardBooking.getServiceTax(), onwardBooking.getTollCharge(), onwardBooking.getOtherCharge(),
                                dateFormat.format(date), onwardBooking.getTotalFare(), onwardDiscountJ,
                                "", nameField.getText().toString(), emailField.getText().toString(),
                                nameField.getText().toString(), 0, alternatePhone, mobileField.getText().toString(),
                                discountAmount, cgstAmount, onwardBooking.getRouteCode(), alternatePhone,
                                onwardBooking.getCancellationPolicy(), "",
                                agentNameB, cgstAmount, extraF, boardingPointName, dropPointName, operatorName,
                                netAmount2, onwardTax, onwardPolicyQ, bookingInfo.getChildCount(), bookingInfo.getAgentCode(),
                                cardNo, cardId, gatewayCodeV, baseFareResponse, errorMessageW, lastInvoice,
                                String.valueOf(grandTotal), "" + amountPaid3, onwardBooking.getTotalFare(), lastBookingId,
                                lastOtpValue, cardPayableAmount, bookingNoteB, bookingNoteC,
                                nameField.getText().toString(), emailField.getText().toString(), cardType, convenienceFee2,
                                convenienceFee, destinationCity, returnLabelS, gstNumber, extraG, additionalAmount, agentNameB, "",
                                bookingDatam.getCancellationPolicy(), alternatePhone, additionalAmount, lastInvoice, errorMessageW,
                                baseFareResponse, gatewayCodeV, lastBookingId, lastOtpValue, bookingNoteB, cardPayableAmount,
                                bookingNoteC, String.valueOf(grandTotal), "" + refundB2C, bookingDatam.getTotalFare(), cardId, cardNo,
                                netAmount, cardSelection, bookingDatam.getTotalFare(), bookingDatam.getOtherCharge(),
                                bookingDatam.getTollCharge(), bookingDatam.getServiceTax(), bookingDatam.getServiceTypeId(),
                                bookingDatam.getSeatLayoutId(), bookingDatam.getBusCategoryId(), bookingDatam.getPassengerCount(),
                                bookingDatam.getTotalFare(), bookingDatam.getDroppingPointName(), bookingDatam.getDroppingPointId(),
                                bookingDatam.getBoardingTime(), bookingDatam.getDroppingTime(), bookingDatam.getSeatDetails(),
                                bookingDatam.getSeatDetails(), bookingDatam.getBoardingPointName().replaceAll("&", "&amp;"),
                                bookingDatam.getBoardingPointId(), bookingDatam.getFromCityName() + " To " + bookingDatam.getToCityName(),
                                bookingDatam.getBusTypeName(), bookingDatam.getDepartureTime(),
                                departureDateParts[2] + "-" + departureDateParts[1] + "-" + departureDateParts[0],
                                bookingDatam.getArrivalTime(), bookingDatam.getBoardingCode(), bookingDatam.getRouteName(),
                                bookingDatam.getCompanyName(), bookingDatam.getCompanyId(), bookingDatam.getRouteTimeId(),
                                bookingDatam.getRouteId(), bookingDatam.getToCityName(), bookingDatam.getToCityId(),
                                bookingDatam.getFromCityName(), bookingDatam.getFromCityId(),
                                76, 0, bookingInfo.getAgentCode(), bookingInfo.getChildCount(), 0, "1",
                                extraCharge, grandTotal, journeyType, amountPaid, couponCode2, onwardSeatIndex,
                                mobileField.getText().toString(), mobileField.getText().toString())
                        });
                    }

                } else {
                    // The one-way path resets the result fields before blocking seats, so no value
                    // from an earlier attempt goes into this request.
                    otpCode = cardNumberField.getText().toString();
                    customerName = nameField.getText().toString() + nameField.getText().toString();
                    orderIdResponse = "";
                    lastPnr = "";
                    partialRefundText = "";
                    confirmResultR = 0;
                    lastBookingId = "";

                    // If settings index 5 is "0", the block-seat path opens DisabledActivity with
                    // a message extra and sends no request.
                    if (couponCodes[5].equals("0")) {
                        Intent intent = new Intent(PaymentSelectionActivityV2.this, DisabledActivity.class);
                        intent.putExtra("DisableMessage", "Payment gateway service is temporary unavailable.");
                        startActivity(intent);
                        return;
                    }

                    if (!networkChecker.isConnected()) {
                        Toast.makeText(PaymentSelectionActivityV2.this, "Check your network connection !", Toast.LENGTH_LONG).show();
                        return;
                    }

                    try {
                        progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage(getString(StringIds.please_wait));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } catch (Exception e) {
                    }

                    // The block request is sent only when seat numbers exist. The
                    // Double.parseDouble calls inside it throw if the stored tax, toll,
                    // other-charge or fare strings are not numeric.
                    if (onwardBooking.getSeatNumbers() != null) {
                        ServiceCallTask blockTask = new ServiceCallTask();
                        blockTask.execute(new String[]{
                                "BlockSeatV2", bookingApi.buildBlockSeatRequest(journeyId, onwardSeatIndex, couponCode2,
                                amountPaid, journeyType, travelDate, grandTotal, extraCharge, departmentCategory,
                                customerName, email, alternatePhone, mobile, childCount, agentCodeB, 76,
                                bookingInfo.getFromCityId(), bookingInfo.getFromCityName(), bookingInfo.getToCityId(),
                                bookingInfo.getToCityName(), onwardBooking.getRouteId(), onwardBooking.getRouteTimeId(),
                                onwardBooking.getCompanyId(), onwardBooking.getCompanyName().replaceAll("&", "&amp;"),
                                onwardBooking.getRouteName(), onwardBooking.getBoardingCode(), onwardBooking.getArrivalTime(),
                                departureDateParts[2] + "-" + departureDateParts[1] + "-" + departureDateParts[0],
                                onwardBooking.getDepartureTime(), onwardBooking.getBusTypeName().replaceAll("&", "&amp;"),
                                bookingInfo.getFromCityName() + " To " + bookingInfo.getToCityName(),
                                onwardBooking.getBoardingPointId(), onwardBooking.getBoardingPointName().replaceAll("&", "&amp;"),
                                onwardBooking.getSeatDetails(), onwardBooking.getSeatNumbers(), onwardBooking.getDroppingTime(),
                                onwardBooking.getBoardingTime(), onwardBooking.getDroppingPointId(),
                                onwardBooking.getDroppingPointName().replaceAll("&", "&amp;"), grandTotal,
                                onwardBooking.getPassengerCount(), onwardBooking.getBusCategoryId(),
                                onwardBooking.getSeatLayoutId(), onwardBooking.getServiceTypeId(),
                                Double.parseDouble(onwardBooking.getServiceTax()),
                                Double.parseDouble(onwardBooking.getTollCharge()),
                                Double.parseDouble(onwardBooking.getOtherCharge()), onwardBooking.getPickupId(),
                                onwardBooking.getPickupName().replaceAll("&", "&amp;"), onwardBooking.getPickupTime(),
                                dateFormat.format(date), Double.parseDouble(onwardBooking.getTotalFare()), extraCharge,
                                "Example Bus & Coach Company".replace("&", "&amp;"), discountAmount, cgstAmount, agentNameB,
                                4, extraF, extraG, couponValueY, busType, boardingPointName, dropPointName, operatorName,
                                netAmount2, onwardTax, onwardPolicyQ, insuranceOption, insuranceAmount)
                        });
                    }
                }
            }
        });

        // Main booking type handling
        if (bookingInfo.getTripType() == 2) {
            // Round trip case
            onwardCount = 2;

            // Round trip amounts are kept as strings: Y and X hold the onward seat fare and tax
            // totals, and V and W hold the return totals. The coupon requests parse them back with
            // Double.valueOf.
            couponValueY = String.valueOf(onwardBooking.getSeatFareTotal());
            couponTypeX = String.valueOf(onwardBooking.getSeatTaxTotal());

            couponCodeV = String.valueOf(bookingDatam.getSeatFareTotal());
            couponAmountW = String.valueOf(bookingDatam.getSeatTaxTotal());

            // agentType holds the return booking's agent id. A one-way trip sets it to 0.
            agentId = onwardBooking.getAgentId();
            agentType = bookingDatam.getAgentId();
            boardingPointN = onwardBooking.getBoardingCode();
            droppingPointO = bookingDatam.getBoardingCode();

            // The total is the sum of both legs' fares. Example: 900 + 850 gives 1750.0. The label
            // below prints it with Double's default formatting, so it shows "1750.0".
            grandTotal = Double.parseDouble(onwardBooking.getTotalFare()) + Double.parseDouble(bookingDatam.getTotalFare());
            adultCount = onwardBooking.getPassengerCount();
            childCountI = bookingDatam.getPassengerCount();

            fareAmount = Double.parseDouble(onwardBooking.getTotalFare());
            netTotal = Double.parseDouble(bookingDatam.getTotalFare());
            // finalAmount and paidAmount carry the onward and return fares into the coupon
            // requests. For a one-way trip the return side is 0.0.
            finalAmount = fareAmount;
            paidAmount = netTotal;

            // Only round trips split the return date. For one-way trips returnDateParts stays
            // null.
            departureDateParts = bookingInfo.getOnwardDate().split("-");
            returnDateParts = bookingInfo.getReturnDate().split("-");

            cardLabel.setText(getResources().getString(StringIds.total_amount_prefix) + grandTotal);

            // The base amount is the sum of both legs and is sent in the confirm-pass check
            // request.
            baseAmount = Double.parseDouble(onwardBooking.getBaseAmount()) + Double.parseDouble(bookingDatam.getBaseAmount());
            onwardPolicyQ = onwardBooking.getCancellationPolicy();
            busType = onwardBooking.getBusType();
            cardType = bookingDatam.getCancellationPolicy();
            bankCode = bookingDatam.getBusType();

            // return journey seat summary
            String[] seats = bookingDatam.getSeatDetails().split("\\|");
            // substring(1) drops the first character of each stored list, so the list must start
            // with a separator. Example: ",500,450" becomes ["500","450"]. An empty string throws
            // StringIndexOutOfBoundsException. The fares and taxes lists need at least as many
            // entries as there are seat segments, or the loop goes out of bounds.
            String[] fares = bookingDatam.getSeatFares().substring(1).split(",");
            String[] taxes = bookingDatam.getSeatTaxes().substring(1).split(",");
            // Builds one "seat,fare,tax,fare+tax" record per seat and joins them with "*".
            // Example: seats "A1|A2", fares ",500,450", taxes ",25,22.5" give
            // "A1,500,25,525.0*A2,450,22.5,472.5". The sum comes from Double.valueOf, so it always
            // prints with a decimal point.
            for (int x = 0; x < seats.length; x++) {
                double gstTotal = Double.valueOf(fares[x]) + Double.valueOf(taxes[x]);
                if (x == 0)
                    extraG = seats[x] + "," + fares[x] + "," + taxes[x] + "," + gstTotal;
                else
                    extraG = extraG + "*" + seats[x] + "," + fares[x] + "," + taxes[x] + "," + gstTotal;
            }

            // onward journey seat summary
            String[] seats2 = onwardBooking.getSeatDetails().split("\\|");
            // This is the same record format for the onward leg, stored in extraF. Round trips
            // send extraF for the onward seats and extraG for the return seats.
            String[] fares2 = onwardBooking.getSeatFares().substring(1).split(",");
            String[] taxes2 = onwardBooking.getSeatTaxes().substring(1).split(",");
            for (int x = 0; x < seats2.length; x++) {
                double gstTotal2 = Double.valueOf(fares2[x]) + Double.valueOf(taxes2[x]);
                if (x == 0)
                    extraF = seats2[x] + "," + fares2[x] + "," + taxes2[x] + "," + gstTotal2;
                else
                    extraF = extraF + "*" + seats2[x] + "," + fares2[x] + "," + taxes2[x] + "," + gstTotal2;
            }
        } else {

            // The one-way service charge is parsed and then passed through AmountRounder before it
            // is used. A non-numeric value throws.
            serviceTax = Double.parseDouble(onwardBooking.getServiceCharge());
            serviceTax = AmountRounder.round(serviceTax);

            onwardCount = 1;
            agentId = onwardBooking.getAgentId();
            agentType = 0;
            boardingPointN = onwardBooking.getBoardingCode();
            droppingPointO = "";
            onwardPolicyQ = onwardBooking.getCancellationPolicy();
            couponCodeV = "0.0";
            couponAmountW = "0";
            cardType = "";
            bankCode = "";
            busType = onwardBooking.getBusType();

            // Only the onward fare counts for a one-way trip. netTotal and paidAmount are set to
            // zero so the return-side amounts sent to the coupon service are zero.
            finalAmount = fareAmount = Double.parseDouble(onwardBooking.getTotalFare());
            netTotal = 0.0;
            paidAmount = 0.0;

            departureDateParts = bookingInfo.getOnwardDate().split("-");

            grandTotal = Double.parseDouble(onwardBooking.getTotalFare());
            adultCount = onwardBooking.getPassengerCount();

            couponValueY = String.valueOf(onwardBooking.getSeatFareTotal());
            couponTypeX = String.valueOf(onwardBooking.getSeatTaxTotal());

            cardLabel.setText(getResources().getString(StringIds.total_amount_prefix) + grandTotal);
            baseAmount = Double.parseDouble(onwardBooking.getBaseAmount());

            // single-journey extraF build
            String[] seats = onwardBooking.getSeatDetails().split("\\|");
            // One-way bookings build only extraF. extraG keeps its initial "" and is sent like
            // that in the block-seat request.
            String[] fares = onwardBooking.getSeatFares().substring(1).split(",");
            String[] taxes = onwardBooking.getSeatTaxes().substring(1).split(",");

            for (int x = 0; x < seats.length; x++) {
                double gstTotal = Double.valueOf(fares[x]) + Double.valueOf(taxes[x]);
                if (x == 0)
                    extraF = seats[x] + "," + fares[x] + "," + taxes[x] + "," + gstTotal;
                else
                    extraF = extraF + "*" + seats[x] + "," + fares[x] + "," + taxes[x] + "," + gstTotal;
            }
        }

        // Load saved user info
        mobileField.setText(bookingInfo.getMobile());
        nameField.setText(bookingInfo.getName());
        emailField.setText(bookingInfo.getEmail());

        if (bookingInfo.getName().length() > 0) {
            nameField.setText(bookingInfo.getName());
        }
        if ((mobileField.getText().toString() == null ||
                emailField.getText().toString() == null ||
                nameField.getText().toString() == null)
                && bookingInfo.hasSavedContact()) {
            mobileField.setText(bookingInfo.getSavedMobile());
            nameField.setText(bookingInfo.getSavedName());
            emailField.setText(bookingInfo.getSavedEmail());
        }
        // A saved mobile of exactly ten characters starts validation as soon as the screen opens,
        // provided a name is also filled in.
        if (mobileField.getText().toString() != null && mobileField.getText().toString().length() > 0) {
            if (mobileField.getText().toString().length() == 10) {
                if (nameField.getText().toString().length() <= 0) {
                    Toast.makeText(this, StringIds.enter_name_first, Toast.LENGTH_LONG).show();
                    return;
                }
                validateAndSubmit();
            }
        }

        nameField.setSelection(nameField.getText().length());

        orderLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TermsConditionActivity.class);
                startActivity(intent);
            }
        });

        // Watch mobile text changes
        mobileField.addTextChangedListener(new TextWatcher() {
            // Runs after every edit. Whenever the trimmed text is exactly ten characters it hides
            // the keyboard, checks the network and name, then validates. Editing back to ten
            // characters validates again.
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() == 10) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mobileField.getWindowToken(), 0);
                    if (!networkChecker.isConnected()) {
                        Toast.makeText(PaymentSelectionActivityV2.this, StringIds.no_internet, Toast.LENGTH_LONG).show();
                    } else {
                        if (nameField.getText().toString().length() <= 0) {
                            Toast.makeText(PaymentSelectionActivityV2.this, StringIds.enter_name_first, Toast.LENGTH_LONG).show();
                        } else {
                            validateAndSubmit();
                        }
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Show the coupon code input
        confirmButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View param0) {
                couponInputField.setVisibility(View.VISIBLE);
                applyCouponButton2.setVisibility(View.VISIBLE);
                confirmButton2.setVisibility(View.GONE);
                couponMessageLabel.setText(StringIds.coupon_code_prompt);
                couponInputField.requestFocus();
            }
        });

        // Apply the entered coupon code
        applyCouponButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View param0) {
                // Empty fields fall back to the session's stored name, mobile and email for the
                // request. The checks below still require the fields themselves to be filled.
                customerName = nameField.getText().toString().length() <= 0 ? bookingInfo.getName() : nameField.getText().toString();
                mobile = mobileField.getText().toString().length() <= 0 ? bookingInfo.getMobile() : mobileField.getText().toString();
                email = emailField.getText().toString().length() <= 0 ? bookingInfo.getEmail() : emailField.getText().toString();

                if (couponInputField.getText().toString().trim().length() <= 0) {
                    Toast.makeText(PaymentSelectionActivityV2.this, getString(StringIds.enter_coupon_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mobileField.getText().toString().length() <= 0 && emailField.getText().toString().length() <= 0) {
                    Toast.makeText(getApplicationContext(), StringIds.all_details_required, Toast.LENGTH_LONG).show();
                    return;
                }
                if (emailField.getText().toString().length() <= 0) {
                    Toast.makeText(getApplicationContext(), StringIds.email_required, Toast.LENGTH_LONG).show();
                    return;
                }
                if (mobileField.getText().toString().length() <= 0) {
                    Toast.makeText(getApplicationContext(), StringIds.mobile_required, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!mobileField.getText().toString().matches("^[0-9]{10}$")) {
                    Toast.makeText(getApplicationContext(), StringIds.mobile_format_error, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!emailField.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
                    Toast.makeText(getApplicationContext(), StringIds.email_format_error, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!networkChecker.isConnected()) {
                    Toast.makeText(PaymentSelectionActivityV2.this, StringIds.no_internet, Toast.LENGTH_LONG).show();
                    return;
                }

                // The apply button stays disabled while the coupon request runs.
                applyCouponButton.setEnabled(false);
                couponRequestFlag = 1;
                submitFlagQ = 0;
                try {
                    progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage(getString(StringIds.applying_coupon));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception e) {
                }
                // couponCodeValue must be set before the request is built, because the request
                // reads it.
                couponCodeValue = couponInputField.getText().toString().trim();

                ServiceCallTask couponTask = new ServiceCallTask();
                couponTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{
                                "GetDiscountCouponsB2CAPP",
                                bookingApi.buildDiscountCouponsRequest(
                                        journeyId, couponCodeValue, Double.valueOf(couponValueY),
                                        Double.valueOf(couponTypeX), Double.valueOf(couponCodeV),
                                        Double.valueOf(couponAmountW), 76, email, mobile, alternatePhone,
                                        busType, bankCode, "", "",
                                        finalAmount, paidAmount, adultCount, childCountI,
                                        errorCount, agentNameB, boardingPointN, droppingPointO,
                                        agentId, agentType
                                )
                        }
                );
            }
        });

        applyCouponButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View param0) {

                if (!networkChecker.isConnected()) {
                    Toast.makeText(PaymentSelectionActivityV2.this, StringIds.no_internet, Toast.LENGTH_LONG).show();
                    return;
                }

                if (couponCodes[5].equals("0")) {
                    Intent intent = new Intent(getApplicationContext(), DisabledActivity.class);
                    startActivity(intent);
                } else if (nameField.getText().toString().length() <= 0 || mobileField.getText().toString().length() <= 0 ||
                        emailField.getText().toString().length() <= 0) {
                    Toast.makeText(PaymentSelectionActivityV2.this, getString(StringIds.all_details_required), Toast.LENGTH_SHORT).show();
                } else {
                    if (!emailField.getText().toString().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                        emailField.setError(getString(StringIds.email_format_error));
                        return;
                    } else if (!mobileField.getText().toString().matches("^[0-9]{10}$")) {
                        mobileField.setError(getString(StringIds.mobile_format_error));
                        return;
                    } else if (termsCheckBox.isChecked()) {
                        submitFlagQ = 1;
                        applyCouponButton.setEnabled(false);

                        // Use the typed coupon code, else the current one
                        if (couponInputField.getText().toString().trim().length() > 0)
                            couponCodeValue = couponInputField.getText().toString().trim();
                        else
                            couponCodeValue = couponCode2;

                        validateAndSubmit();
                    } else {
                        Toast.makeText(PaymentSelectionActivityV2.this, getString(StringIds.terms_not_accepted), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Ask before leaving the booking
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View param0) {
                confirmDialog = new Dialog(PaymentSelectionActivityV2.this);
                confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confirmDialog.setContentView(LayoutIds.dialog_confirm);
                confirmDialog.setCancelable(false);
                TextView titleText = (TextView) confirmDialog.findViewById(ViewIds.txt_dialog_message);
                titleText.setText(getResources().getString(StringIds.cancel_booking_question));
                Button confirmYes = (Button) confirmDialog.findViewById(ViewIds.btn_dialog_yes);
                Button confirmNo = (Button) confirmDialog.findViewById(ViewIds.btn_dialog_no);

                confirmYes.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View param0) {
                        confirmDialog.cancel();

                        // Exit current activity
                        bookingInfo.setBookingStep(0);
                        DroppingBoardingSelectionActivity.selectedDropIndex = 0;
                        DroppingBoardingSelectionActivity.selectedBoardingIndex = 0;
                        Intent intent = new Intent(getApplicationContext(), SelectJourneyActivity_V2.class);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return
                        // to this payment screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                confirmNo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View param0) {
                        confirmDialog.cancel();
                    }
                });
                confirmDialog.show();
            }
        });

        // The summary views are refreshed last, after the trip-type branch has set every amount
        // they show.
        updateSummaryViews();
    }
}
