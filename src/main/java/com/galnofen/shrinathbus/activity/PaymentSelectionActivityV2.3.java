package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import network.NetworkChecker;
import webservice.RequestBuilder;
import webservice.ServiceClient;
import util.AmountRounder;
import storage.OnwardBooking;
import data.ReturnBooking;
import session.SessionManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executor;

/**
 * This screen collects contact details, coupon data and pass details, then drives the booking
 * chain through ServiceCallTask. Most fields are written by one response branch and read by the
 * next request, so their values depend on the order of the calls.
 */
public class PaymentSelectionActivityV2 extends AppCompatActivity {
    private int onwardSeatIndex;
    private double[] onwardAmounts;
    private String passHolderName;
    private int baseSeatIndex;
    private String[] baseFareLists;
    private String passHolderMobile;
    private int couponSelectionIndex;
    private String[] bookedSeatsList;
    private String passHolderEmail;
    private Button applyCouponButton;
    private String[] fareLabelsD;
    private Button backButton;
    private String[] fareLabelsE;
    private String passBalance;
    private EditText nameField;
    private EditText mobileField;
    /**
     * These public amounts are per-leg values copied from the coupon-list arrays in the
     * GetDiscountCouponsB2CAPP branch. They are then passed into the block and order requests.
     */
    public double discountAmount;
    private EditText emailField;
    public double cgstAmount;
    private CheckBox termsCheckBox;
    public double onwardTax;
    private Button confirmButton;
    private TextView cardLabel;
    public String boardingPointName;
    private TextView operatorLabel;
    public String dropPointName;
    private TextView amountLabel;
    public String operatorName;
    private EditText cardNumberField;
    private TextView couponLabel;
    public double netAmount;
    private EditText couponCodeField;
    private TextView discountLabel;
    public double convenienceFee;
    private TextView grandTotalLabel;
    public double netAmount2;
    private ProgressDialog progressDialog;
    public double userId;
    private Date bookingDate;
    public double convenienceFee2;
    private SimpleDateFormat bookingDateFormat;
    public String gstNumber;
    private String travelDate;
    public String returnLabelS;
    private NetworkChecker networkChecker;
    public String destinationCity;
    public double extraCharge;
    private String custPassword;
    private String couponCodeV;
    private int custId;
    private String couponAmountW;
    private String custName;
    private Dialog confirmDialog;
    private String couponTypeX;
    private String custEmail;
    private int errorCount;
    private String couponValueY;
    private String custMobile;
    private int agentId;
    private String custMessage;
    private int agentType;
    private int custStatus;
    private String agentNameB;
    private String agentCodeB;
    private int childCount;
    String alertMessageD;
    private int journeyId;
    private TextView dateLabel;
    private int busTypeE;
    private ImageView backImage;
    private SessionManager session;
    private String dialogMessageF;
    private OnwardBooking onwardBooking;
    private int onwardOption;
    private View divider;
    private ReturnBooking returnBooking;
    private int returnOption;
    private String[] onwardDateParts;
    private double optionAmount;
    private TextView infoLabel;
    private String[] returnDateParts;
    private int blockId;
    private String ecommerceOrderId;
    private TextView summaryLabel;
    private String journeyType;
    private TextView onwardTotalView;
    private String customerName;
    private TextView couponLabel2;
    private String passRemarks;
    private String email;
    private String boardingPointN;
    private String droppingPointO;
    private TextView remarkLabel;
    private String mobile;
    private String[] appSettings;
    private String onwardPolicyQ;
    private String lastBookingId;
    private String cardType;
    private int confirmResultR;
    private double fareAmount;
    private String busType;
    private String baseFareResponse;
    private TextView footerLabel;
    private double netTotal;
    private String bankCode;
    private double grandTotal;
    private int[] journeyTypes;
    private String orderIdResponse;
    private double serviceTax;
    private double[] onwardFareV;
    private int passId;
    private LinearLayout couponLayout;
    private double baseAmount;
    private double[] returnFareW;
    private String passName;
    private double amountPaid2;
    private double[] returnSeatX;
    private String passNumber;
    double finalAmount;
    private double[] onwardSeatY;
    private String passValidFrom;
    double paidAmount;
    private double[] returnSeatZ;
    private String passValidTo;
    /**
     * bookingApi builds the body of every request sent from this screen.
     */
    private RequestBuilder bookingApi = new RequestBuilder();
    private ServiceClient paymentApi = new ServiceClient();
    /**
     * These start as "" so that string comparisons and concatenation before the first response
     * never see null. The default-coupon branch calls couponCode.equals("") directly.
     */
    private String alternatePhone = "";
    private String couponCode2 = "";
    private String redirectUrl = "";
    private String agentMessage = "";
    String couponCode = "";
    private String extraF = "";
    private String extraG = "";
    private int adultCount = 0;
    private int childCountI = 0;
    private double onwardDiscountJ = 0.0;
    private double cardSelection = 0.0;
    private String cardNo = "";
    private String cardId = "";
    private int confirmStatusN = 0;
    private String otpErrorO = "";
    private String resendOtpD = "";
    /**
     * submitFlagQ == 1 lets the coupon-list response go straight on to blocking seats. Every
     * failure path shown here sets it back to 0.
     */
    private int submitFlagQ = 0;
    /**
     * errorFlagR == 1 makes the coupon-list branch show alertMessageD. The dialog's OK button
     * clears it.
     */
    private int errorFlagR = 0;
    /**
     * Tag for the Log.e call that records the md5 result before the payment screen opens.
     */
    private String logTag = "PaymentSelection Activity";

    /**
     * Callers put the service method name in params[0] and the request from bookingApi in
     * params[1]. onResult then branches on methodName. The order of the chain is:
     * GetDefaultDiscountCouponCode, then GetDiscountCouponsB2CAPP, then BlockSeatV2, then
     * Insert_Order or B2C_ConfirmPassBookingV2, and finally the payment screen.
     */
    public class ServiceCallTask extends AsyncTask {
        String methodName;

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds only because every caller hands execute a String[] directly. Packing
            // the two strings into an Object[] instead would throw ClassCastException here.
            return callService((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the UI thread. That is why onResult may touch views and start
            // activities directly.
            onResult((String) result);
        }

        /**
         * Every branch reads and writes the outer activity's fields. A later request is built from
         * whatever the earlier parse left in them, so parse calls must stay ahead of the reads
         * that follow.
         */
        protected void onResult(String response) {
            Dialog dialog;
            // TextUtils.isEmpty treats both null and "" as a failed call. Both flags are cleared
            // so a fresh submit can start, and the user is sent to InternetErrorActivity.
            if (TextUtils.isEmpty(response)) {
                PaymentSelectionActivityV2.this.submitFlagQ = 0;
                PaymentSelectionActivityV2.this.errorFlagR = 0;
                try {
                    // The dialog is dismissed only if it is showing. Any exception from dismiss is
                    // swallowed so the error path still reaches the redirect.
                    if (PaymentSelectionActivityV2.this.progressDialog != null &&
                            PaymentSelectionActivityV2.this.progressDialog.isShowing()) {
                        PaymentSelectionActivityV2.this.progressDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                // For the two coupon calls, the mobile number is cleared and focused with an
                // error. The user must enter it again before the coupon data can be fetched.
                if (methodName.equals("GetDefaultDiscountCouponCode") || methodName.equals("GetDiscountCouponsB2CAPP")) {
                    PaymentSelectionActivityV2.this.mobileField.setText("");
                    PaymentSelectionActivityV2.this.mobileField.setError("Something Went Wrong,Please Re-Enter Mobile No");
                    PaymentSelectionActivityV2.this.mobileField.requestFocus();
                }
                // The "caller" extra tells InternetErrorActivity which screen sent it. The return
                // stops any branch below from running on a failed response.
                Intent intent = new Intent(PaymentSelectionActivityV2.this, InternetErrorActivity.class);
                intent.putExtra("caller", "PaymentSelectionActivity");
                PaymentSelectionActivityV2.this.startActivity(intent);
                return;
            }
            if (methodName.equals("GetDefaultDiscountCouponCode")) {
                // couponCode is read straight after this parse. Whatever the parse leaves there
                // decides the coupon code sent with the coupon-list request.
                PaymentSelectionActivityV2.this.parseCouponCode(response, "GetDiscountCoupons");
                try {
                    // equals runs before the null check, so a null couponCode throws here and
                    // lands in the catch. A null, empty or failing value always ends with both
                    // couponCode and couponCode2 set to "".
                    if (!PaymentSelectionActivityV2.this.couponCode.equals("")) {
                        if (PaymentSelectionActivityV2.this.couponCode != null && PaymentSelectionActivityV2.this.couponCode.length() > 0) {
                            PaymentSelectionActivityV2.this.couponCode2 = PaymentSelectionActivityV2.this.couponCode;
                        } else {
                            PaymentSelectionActivityV2.this.couponCode2 = "";
                            PaymentSelectionActivityV2.this.couponCode = "";
                        }
                    } else {
                        PaymentSelectionActivityV2.this.couponCode2 = "";
                        PaymentSelectionActivityV2.this.couponCode = "";
                    }
                } catch (Exception ignored2) {
                    PaymentSelectionActivityV2.this.couponCode2 = "";
                    PaymentSelectionActivityV2.this.couponCode = "";
                }
                // busType and bankCode carry seat lists here: the onward list, and the return list
                // only for trip type 2. They are sent in the coupon-list request and again in the
                // block and order requests.
                PaymentSelectionActivityV2.this.busType = "";
                PaymentSelectionActivityV2.this.bankCode = "";
                // Trip type 2 is the only case that reads returnBooking. Other types send an empty
                // return seat list.
                if (PaymentSelectionActivityV2.this.session.getTripType() == 2) {
                    PaymentSelectionActivityV2.this.busType = PaymentSelectionActivityV2.this.onwardBooking.getSeatList();
                    PaymentSelectionActivityV2.this.bankCode = PaymentSelectionActivityV2.this.returnBooking.getSeatList();
                } else {
                    PaymentSelectionActivityV2.this.busType = PaymentSelectionActivityV2.this.onwardBooking.getSeatList();
                    PaymentSelectionActivityV2.this.bankCode = "";
                }
                // This call runs on THREAD_POOL_EXECUTOR. The later calls use execute(), which on
                // AsyncTask runs tasks one at a time on the serial executor.
                ServiceCallTask task = new ServiceCallTask();
                Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                String[] params = new String[2];
                params[0] = "GetDiscountCouponsB2CAPP";
                RequestBuilder requestBuilder = PaymentSelectionActivityV2.this.bookingApi;
                int journey = PaymentSelectionActivityV2.this.journeyId;
                String couponCodeArg = PaymentSelectionActivityV2.this.couponCode2;
                // These four strings must hold numeric text before the default-coupon response
                // arrives. A null throws NullPointerException and a non-numeric value throws
                // NumberFormatException. Neither is caught, and both fire on the UI thread.
                double parsedY = Double.valueOf(PaymentSelectionActivityV2.this.couponValueY);
                double parsedX = Double.valueOf(PaymentSelectionActivityV2.this.couponTypeX);
                double parsedV = Double.valueOf(PaymentSelectionActivityV2.this.couponCodeV);
                double parsedW = Double.valueOf(PaymentSelectionActivityV2.this.couponAmountW);
                String emailArg = PaymentSelectionActivityV2.this.email;
                String mobileArg = PaymentSelectionActivityV2.this.mobile;
                String alternatePhoneArg = PaymentSelectionActivityV2.this.alternatePhone;
                String busTypeArg = PaymentSelectionActivityV2.this.busType;
                String bankCodeArg = PaymentSelectionActivityV2.this.bankCode;
                // 76 sits in the same position as in the block, order and pass-booking requests,
                // and it also appears in the checksum input.
                params[1] = requestBuilder.buildDiscountCouponsRequest(journey, couponCodeArg, parsedY, parsedX, parsedV, parsedW, 76,
                        emailArg, mobileArg, alternatePhoneArg, busTypeArg, bankCodeArg, "", "",
                        PaymentSelectionActivityV2.this.finalAmount, PaymentSelectionActivityV2.this.paidAmount,
                        PaymentSelectionActivityV2.this.adultCount, PaymentSelectionActivityV2.this.childCountI,
                        PaymentSelectionActivityV2.this.errorCount, PaymentSelectionActivityV2.this.agentNameB,
                        PaymentSelectionActivityV2.this.boardingPointN, PaymentSelectionActivityV2.this.droppingPointO,
                        PaymentSelectionActivityV2.this.agentId, PaymentSelectionActivityV2.this.agentType);
                task.executeOnExecutor(executor, params);
            } else if (methodName.equals("GetDiscountCouponsB2CAPP")) {
                // The coupon list is the last network step before the totals are shown, so the
                // progress dialog closes here rather than after blocking.
                try {
                    if (PaymentSelectionActivityV2.this.progressDialog != null &&
                            PaymentSelectionActivityV2.this.progressDialog.isShowing()) {
                        PaymentSelectionActivityV2.this.progressDialog.dismiss();
                    }
                } catch (Exception ignored3) {
                }
                PaymentSelectionActivityV2.this.parseCouponList(response, "GetDiscountCoupons");
                // Only the summed pairs are zeroed: fareAmount/netTotal,
                // onwardDiscountJ/cardSelection and cgstAmount/userId, along with grandTotal and
                // baseAmount. A leg missing from journeyTypes then adds 0 to each sum.
                PaymentSelectionActivityV2.this.grandTotal = 0.0;
                PaymentSelectionActivityV2.this.onwardDiscountJ = 0.0;
                PaymentSelectionActivityV2.this.cardSelection = 0.0;
                PaymentSelectionActivityV2.this.fareAmount = 0.0;
                PaymentSelectionActivityV2.this.netTotal = 0.0;
                PaymentSelectionActivityV2.this.cgstAmount = 0.0;
                PaymentSelectionActivityV2.this.userId = 0.0;
                PaymentSelectionActivityV2.this.baseAmount = 0.0;
                // Each index describes one leg. Type 1 fills the onward fields, type 2 fills the
                // return fields, and any other type is skipped. If a type appears twice, the later
                // index wins. All ten arrays read here must be at least as long as journeyTypes,
                // or an ArrayIndexOutOfBoundsException is thrown on the UI thread. The same array
                // feeds a different field per leg: returnSeatX goes to cgstAmount for type 1 and
                // to userId for type 2. The sums below rely on this pairing.
                for (int index = 0; index < PaymentSelectionActivityV2.this.journeyTypes.length; index++) {
                    // couponCode2, onwardSeatIndex and journeyType get the same values on every
                    // pass. An empty journeyTypes leaves them holding whatever earlier calls set.
                    PaymentSelectionActivityV2.this.couponCode2 = PaymentSelectionActivityV2.this.couponCode;
                    PaymentSelectionActivityV2.this.onwardSeatIndex = PaymentSelectionActivityV2.this.baseSeatIndex;
                    PaymentSelectionActivityV2.this.journeyType = "General";
                    if (PaymentSelectionActivityV2.this.journeyTypes[index] == 1) {
                        PaymentSelectionActivityV2.this.discountAmount = PaymentSelectionActivityV2.this.onwardFareV[index];
                        PaymentSelectionActivityV2.this.cgstAmount = PaymentSelectionActivityV2.this.returnSeatX[index];
                        PaymentSelectionActivityV2.this.netAmount2 = PaymentSelectionActivityV2.this.returnFareW[index];
                        PaymentSelectionActivityV2.this.fareAmount = PaymentSelectionActivityV2.this.onwardSeatY[index];
                        PaymentSelectionActivityV2.this.onwardDiscountJ = PaymentSelectionActivityV2.this.returnSeatZ[index];
                        PaymentSelectionActivityV2.this.onwardTax = PaymentSelectionActivityV2.this.onwardAmounts[index];
                        PaymentSelectionActivityV2.this.boardingPointName = PaymentSelectionActivityV2.this.baseFareLists[index];
                        PaymentSelectionActivityV2.this.dropPointName = PaymentSelectionActivityV2.this.bookedSeatsList[index];
                        PaymentSelectionActivityV2.this.operatorName = PaymentSelectionActivityV2.this.fareLabelsD[index];
                        PaymentSelectionActivityV2.this.onwardPolicyQ = PaymentSelectionActivityV2.this.fareLabelsE[index];
                    } else if (PaymentSelectionActivityV2.this.journeyTypes[index] == 2) {
                        PaymentSelectionActivityV2.this.netAmount = PaymentSelectionActivityV2.this.onwardFareV[index];
                        PaymentSelectionActivityV2.this.convenienceFee = PaymentSelectionActivityV2.this.returnFareW[index];
                        PaymentSelectionActivityV2.this.userId = PaymentSelectionActivityV2.this.returnSeatX[index];
                        PaymentSelectionActivityV2.this.netTotal = PaymentSelectionActivityV2.this.onwardSeatY[index];
                        PaymentSelectionActivityV2.this.cardSelection = PaymentSelectionActivityV2.this.returnSeatZ[index];
                        PaymentSelectionActivityV2.this.convenienceFee2 = PaymentSelectionActivityV2.this.onwardAmounts[index];
                        PaymentSelectionActivityV2.this.gstNumber = PaymentSelectionActivityV2.this.baseFareLists[index];
                        PaymentSelectionActivityV2.this.returnLabelS = PaymentSelectionActivityV2.this.bookedSeatsList[index];
                        PaymentSelectionActivityV2.this.destinationCity = PaymentSelectionActivityV2.this.fareLabelsD[index];
                        PaymentSelectionActivityV2.this.cardType = PaymentSelectionActivityV2.this.fareLabelsE[index];
                    }
                }
                // This sums the onwardSeatY entry of the type 1 leg and the type 2 leg. For
                // example, 500 and 450 give 950. On a one-way trip with no type 2 entry, netTotal
                // stays at its reset value of 0, so the total is 500.
                PaymentSelectionActivityV2.this.grandTotal = PaymentSelectionActivityV2.this.fareAmount + PaymentSelectionActivityV2.this.netTotal;
                // extraCharge sums returnSeatZ for both legs and is then rounded with
                // AmountRounder.round. For example, 12.5 + 7.25 gives 19.75 before rounding.
                PaymentSelectionActivityV2.this.extraCharge = PaymentSelectionActivityV2.this.onwardDiscountJ + PaymentSelectionActivityV2.this.cardSelection;
                PaymentSelectionActivityV2.this.extraCharge = AmountRounder.round(PaymentSelectionActivityV2.this.extraCharge);
                // serviceTax sums returnSeatX for both legs: cgstAmount from type 1 and userId
                // from type 2. It is rounded the same way.
                PaymentSelectionActivityV2.this.serviceTax = PaymentSelectionActivityV2.this.cgstAmount + PaymentSelectionActivityV2.this.userId;
                PaymentSelectionActivityV2.this.serviceTax = AmountRounder.round(PaymentSelectionActivityV2.this.serviceTax);
                // baseAmount sums onwardFareV for both legs. It is not rounded, unlike extraCharge
                // and serviceTax. discountAmount and netAmount are not reset above, so a leg
                // missing from this response keeps its earlier value.
                PaymentSelectionActivityV2.this.baseAmount = PaymentSelectionActivityV2.this.discountAmount + PaymentSelectionActivityV2.this.netAmount;
                // amountPaid2 copies the rounded extraCharge. It is sent as the amount-paid
                // argument of every block, order and pass-booking request.
                PaymentSelectionActivityV2.this.amountPaid2 = PaymentSelectionActivityV2.this.extraCharge;
                // Because && binds tighter than ||, this reads (baseAmount > 0 && extraCharge > 0)
                // || serviceTax > 0. The summary row can therefore appear on service tax alone. It
                // then shows baseAmount + extraCharge, which may be the base alone.
                if (PaymentSelectionActivityV2.this.baseAmount > 0.0 && PaymentSelectionActivityV2.this.extraCharge > 0.0 ||
                        PaymentSelectionActivityV2.this.serviceTax > 0.0) {
                    // Visibility 0 is View.VISIBLE and 8 is View.GONE. The divider is shown by
                    // three separate checks and never hidden on these paths, so once shown it
                    // stays visible.
                    PaymentSelectionActivityV2.this.divider.setVisibility(0);
                    PaymentSelectionActivityV2.this.discountLabel.setVisibility(0);
                    PaymentSelectionActivityV2.this.amountLabel.setVisibility(0);
                    PaymentSelectionActivityV2.this.discountLabel.setText("Total Amount : ");
                    // String.valueOf(double) prints at least one decimal, so 900 + 20 displays as
                    // "920.0" after the currency symbol.
                    PaymentSelectionActivityV2.this.amountLabel.setText(PaymentSelectionActivityV2.this.getResources().getString(StringIds.currency_symbol) +
                            String.valueOf(PaymentSelectionActivityV2.this.baseAmount + PaymentSelectionActivityV2.this.extraCharge));
                } else {
                    PaymentSelectionActivityV2.this.discountLabel.setVisibility(8);
                    PaymentSelectionActivityV2.this.amountLabel.setVisibility(8);
                }
                // cardLabel always shows grandTotal, even when it is 0 or below. The check that
                // follows decides whether the flow may go on.
                PaymentSelectionActivityV2.this.cardLabel.setText(PaymentSelectionActivityV2.this.getResources().getString(StringIds.currency_symbol) +
                        String.valueOf(PaymentSelectionActivityV2.this.grandTotal));
                if (PaymentSelectionActivityV2.this.extraCharge > 0.0) {
                    PaymentSelectionActivityV2.this.divider.setVisibility(0);
                    PaymentSelectionActivityV2.this.grandTotalLabel.setVisibility(0);
                    PaymentSelectionActivityV2.this.couponLabel.setVisibility(0);
                    PaymentSelectionActivityV2.this.couponLabel.setText(PaymentSelectionActivityV2.this.getResources().getString(StringIds.currency_symbol) +
                            String.valueOf(PaymentSelectionActivityV2.this.extraCharge));
                } else {
                    PaymentSelectionActivityV2.this.grandTotalLabel.setVisibility(8);
                    PaymentSelectionActivityV2.this.couponLabel.setVisibility(8);
                }
                // A total of 0 or less clears and flags the mobile field and sets submitFlagQ to
                // 0, so the block step below cannot start. The apply button keeps whatever enabled
                // state it had.
                if (PaymentSelectionActivityV2.this.grandTotal <= 0.0) {
                    PaymentSelectionActivityV2.this.mobileField.setError(PaymentSelectionActivityV2.this.getString(StringIds.invalid_amount));
                    PaymentSelectionActivityV2.this.mobileField.setText("");
                    PaymentSelectionActivityV2.this.mobileField.requestFocus();
                    PaymentSelectionActivityV2.this.submitFlagQ = 0;
                } else {
                    PaymentSelectionActivityV2.this.applyCouponButton.setEnabled(true);
                }
                // onwardTotalView and couponLabel2 are shown or hidden together, based only on
                // serviceTax.
                if (PaymentSelectionActivityV2.this.serviceTax > 0.0) {
                    PaymentSelectionActivityV2.this.onwardTotalView.setVisibility(View.VISIBLE);
                    PaymentSelectionActivityV2.this.couponLabel2.setVisibility(0);
                    PaymentSelectionActivityV2.this.couponLabel2.setText(PaymentSelectionActivityV2.this.getResources().getString(StringIds.currency_symbol) +
                            String.valueOf(PaymentSelectionActivityV2.this.serviceTax));
                    PaymentSelectionActivityV2.this.divider.setVisibility(0);
                } else {
                    PaymentSelectionActivityV2.this.onwardTotalView.setVisibility(8);
                    PaymentSelectionActivityV2.this.couponLabel2.setVisibility(8);
                }
                // This dialog shows alertMessageD but does not stop the branch. The seat block
                // below still runs if its own conditions hold.
                if (PaymentSelectionActivityV2.this.errorFlagR == 1) {
                    try {
                        PaymentSelectionActivityV2.this.confirmDialog = new Dialog(PaymentSelectionActivityV2.this);
                        // requestWindowFeature(1) (Window.FEATURE_NO_TITLE) must come before
                        // setContentView. Android throws if a window feature is requested after
                        // content is added.
                        PaymentSelectionActivityV2.this.confirmDialog.requestWindowFeature(1);
                        PaymentSelectionActivityV2.this.confirmDialog.setContentView(LayoutIds.dialog_alert);
                        PaymentSelectionActivityV2.this.confirmDialog.setCancelable(false);
                        ((TextView) PaymentSelectionActivityV2.this.confirmDialog.findViewById(ViewIds.dialog_message))
                                .setText(PaymentSelectionActivityV2.this.alertMessageD);
                        Button btnOk = (Button) PaymentSelectionActivityV2.this.confirmDialog.findViewById(ViewIds.dialog_ok_button);
                        btnOk.setText("OK");
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                PaymentSelectionActivityV2.this.confirmDialog.cancel();
                                PaymentSelectionActivityV2.this.errorFlagR = 0;
                            }
                        });
                        ((Button) PaymentSelectionActivityV2.this.confirmDialog.findViewById(ViewIds.dialog_cancel_button)).setVisibility(8);
                        // The animation is set on the window attributes before show(), so it
                        // applies to this dialog's entry.
                        PaymentSelectionActivityV2.this.confirmDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
                        PaymentSelectionActivityV2.this.confirmDialog.show();
                    } catch (Exception ignored4) {
                        ignored4.printStackTrace();
                    }
                }
                // Blocking starts automatically only when the total is positive, the apply button
                // is enabled and a submit is pending (submitFlagQ == 1).
                if (PaymentSelectionActivityV2.this.grandTotal > 0.0 && PaymentSelectionActivityV2.this.applyCouponButton.isEnabled() && PaymentSelectionActivityV2.this.submitFlagQ == 1) {
                    PaymentSelectionActivityV2.this.customerName = PaymentSelectionActivityV2.this.nameField.getText().toString();
                    PaymentSelectionActivityV2.this.mobile = PaymentSelectionActivityV2.this.mobileField.getText().toString();
                    // If the session holds a phone number, that number becomes the alternate
                    // phone. Otherwise the typed mobile number is used in both places.
                    PaymentSelectionActivityV2.this.alternatePhone = PaymentSelectionActivityV2.this.session.getCustomerPhone().equals("") ? PaymentSelectionActivityV2.this.mobileField.getText().toString() : PaymentSelectionActivityV2.this.session.getCustomerPhone();
                    PaymentSelectionActivityV2.this.email = PaymentSelectionActivityV2.this.emailField.getText().toString();
                    // The round-trip path goes straight to blocking. Only the one-way path checks
                    // appSettings[5] and network state first.
                    if (PaymentSelectionActivityV2.this.session.getTripType() == 2) {
                        // Only this path clears these before blocking. If the BlockSeatV2 parse
                        // leaves them untouched, that branch sees blockId 0 and shows the failure
                        // dialog.
                        PaymentSelectionActivityV2.this.blockId = 0;
                        PaymentSelectionActivityV2.this.dialogMessageF = "";
                        PaymentSelectionActivityV2.this.busTypeE = 0;
                        try {
                            // A new non-cancellable dialog replaces the reference each time.
                            // Insert_Order, pass booking and the block-failure branch dismiss it.
                            PaymentSelectionActivityV2.this.progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                            PaymentSelectionActivityV2.this.progressDialog.setIndeterminate(true);
                            PaymentSelectionActivityV2.this.progressDialog.setMessage(PaymentSelectionActivityV2.this.getString(StringIds.please_wait));
                            PaymentSelectionActivityV2.this.progressDialog.setCancelable(false);
                            PaymentSelectionActivityV2.this.progressDialog.show();
                        } catch (Exception ignored5) {
                        }
                        // Both legs need seat names. If either is null, no request is sent, and
                        // nothing in this branch dismisses the dialog just shown.
                        if (PaymentSelectionActivityV2.this.onwardBooking.getSeatNames() != null && PaymentSelectionActivityV2.this.returnBooking.getSeatNames() != null) {
                            ServiceCallTask task = new ServiceCallTask();
                            String[] params = new String[2];
                            params[0] = "BlockSeatV2";
                            RequestBuilder block = PaymentSelectionActivityV2.this.bookingApi;
                            int journey = PaymentSelectionActivityV2.this.journeyId;
                            int onwardSeat = PaymentSelectionActivityV2.this.onwardSeatIndex;
                            String couponCodeArg = PaymentSelectionActivityV2.this.couponCode2;
                            double amountPaidArg = PaymentSelectionActivityV2.this.amountPaid2;
                            String journeyTypeArg = PaymentSelectionActivityV2.this.journeyType;
                            String travelDateArg = PaymentSelectionActivityV2.this.travelDate;
                            double grandTotalArg = PaymentSelectionActivityV2.this.grandTotal;
                            double extraChargeArg = PaymentSelectionActivityV2.this.extraCharge;
                            int couponSelectionArg = PaymentSelectionActivityV2.this.couponSelectionIndex;
                            String customerNameArg = PaymentSelectionActivityV2.this.customerName;
                            String emailArg = PaymentSelectionActivityV2.this.email;
                            String alternatePhoneArg = PaymentSelectionActivityV2.this.alternatePhone;
                            String mobileArg = PaymentSelectionActivityV2.this.mobile;
                            int childCountArg = PaymentSelectionActivityV2.this.childCount;
                            String agentCodeArg = PaymentSelectionActivityV2.this.agentCodeB;
                            int fromCityId = PaymentSelectionActivityV2.this.session.getFromCityId();
                            String fromCityName = PaymentSelectionActivityV2.this.session.getFromCityName();
                            int toCityId = PaymentSelectionActivityV2.this.session.getToCityId();
                            String toCityName = PaymentSelectionActivityV2.this.session.getToCityName();
                            int onwardRouteId = PaymentSelectionActivityV2.this.onwardBooking.getRouteId();
                            int onwardTripId = PaymentSelectionActivityV2.this.onwardBooking.getTripId();
                            int onwardCompanyId = PaymentSelectionActivityV2.this.onwardBooking.getCompanyId();
                            // Text fields get '&' rewritten as "&amp;" for the request text. Only
                            // '&' changes, and a value that already holds "&amp;" becomes
                            // "&amp;amp;". replaceAll treats "&" as a plain character.
                            String onwardCompanyName = PaymentSelectionActivityV2.this.onwardBooking.getCompanyName().replaceAll("&", "&amp;");
                            String onwardRouteName = PaymentSelectionActivityV2.this.onwardBooking.getRouteName();
                            String onwardRouteTime = PaymentSelectionActivityV2.this.onwardBooking.getRouteTime();
                            String onwardArrangement = PaymentSelectionActivityV2.this.onwardBooking.getArrangementName();
                            // The three parts are joined in reverse order: parts p0, p1, p2 become
                            // "p2-p1-p0". onwardDateParts must hold at least three entries.
                            String onwardDate = PaymentSelectionActivityV2.this.onwardDateParts[2] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[1] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[0];
                            String onwardReportingTime = PaymentSelectionActivityV2.this.onwardBooking.getReportingTime();
                            String onwardPickupAddress = PaymentSelectionActivityV2.this.onwardBooking.getPickupAddress().replaceAll("&", "&amp;");
                            // The route label is "<from> To <to>" using the session city names.
                            // The return leg below uses the same names in reverse.
                            String onwardRoute = PaymentSelectionActivityV2.this.session.getFromCityName() + " To " + PaymentSelectionActivityV2.this.session.getToCityName();
                            int onwardPickupId = PaymentSelectionActivityV2.this.onwardBooking.getPickupId();
                            String onwardPickupName = PaymentSelectionActivityV2.this.onwardBooking.getPickupName().replaceAll("&", "&amp;");
                            String onwardSeatCodes = PaymentSelectionActivityV2.this.onwardBooking.getSeatCodes();
                            String onwardSeatNames = PaymentSelectionActivityV2.this.onwardBooking.getSeatNames();
                            String onwardSeatGenders = PaymentSelectionActivityV2.this.onwardBooking.getSeatGenders();
                            String onwardSeatFares = PaymentSelectionActivityV2.this.onwardBooking.getSeatFares();
                            int onwardCategory = PaymentSelectionActivityV2.this.onwardBooking.getCategoryId();
                            String onwardCategoryName = PaymentSelectionActivityV2.this.onwardBooking.getCategoryName().replaceAll("&", "&amp;");
                            double fareAmountArg = PaymentSelectionActivityV2.this.fareAmount;
                            int onwardTotalSeats = PaymentSelectionActivityV2.this.onwardBooking.getTotalSeats();
                            int onwardSeaterCount = PaymentSelectionActivityV2.this.onwardBooking.getSeaterCount();
                            int onwardSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSleeperCount();
                            int onwardSemiSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSemiSleeperCount();
                            // Each fare string must parse as a double. null or non-numeric text
                            // throws before any request is sent, and nothing here catches it.
                            double onwardBaseFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getBaseFare());
                            double onwardServiceTax = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getServiceTax());
                            double onwardNetFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getNetFare());
                            int onwardDropId = PaymentSelectionActivityV2.this.onwardBooking.getDropId();
                            String onwardDropName = PaymentSelectionActivityV2.this.onwardBooking.getDropName().replaceAll("&", "&amp;");
                            String onwardDropTime = PaymentSelectionActivityV2.this.onwardBooking.getDropTime();
                            // Both legs use the same bookingDate and format, so their booking-date
                            // texts are identical.
                            String bookingDateText = PaymentSelectionActivityV2.this.bookingDateFormat.format(PaymentSelectionActivityV2.this.bookingDate);
                            double onwardTotalFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getTotalFare());
                            double onwardDiscountArg = PaymentSelectionActivityV2.this.onwardDiscountJ;
                            // The literal agency name goes through the same '&' escaping as the
                            // booking fields.
                            String agencyNameOnward = "Sample Coach & Tour Services".replace("&", "&amp;");
                            double discountArg = PaymentSelectionActivityV2.this.discountAmount;
                            double cgstArg = PaymentSelectionActivityV2.this.cgstAmount;
                            // The return leg swaps the session's from and to cities.
                            int returnFromCityId = PaymentSelectionActivityV2.this.session.getToCityId();
                            String returnFromCityName = PaymentSelectionActivityV2.this.session.getToCityName();
                            int returnToCityId = PaymentSelectionActivityV2.this.session.getFromCityId();
                            String returnToCityName = PaymentSelectionActivityV2.this.session.getFromCityName();
                            int returnRouteId = PaymentSelectionActivityV2.this.returnBooking.getRouteId();
                            int returnTripId = PaymentSelectionActivityV2.this.returnBooking.getTripId();
                            int returnCompanyId = PaymentSelectionActivityV2.this.returnBooking.getCompanyId();
                            String returnCompanyName = PaymentSelectionActivityV2.this.returnBooking.getCompanyName().replaceAll("&", "&amp;");
                            String returnRouteName = PaymentSelectionActivityV2.this.returnBooking.getRouteName();
                            String returnRouteTime = PaymentSelectionActivityV2.this.returnBooking.getRouteTime();
                            String returnArrangement = PaymentSelectionActivityV2.this.returnBooking.getArrangementName();
                            String returnDate = PaymentSelectionActivityV2.this.returnDateParts[2] + "-" + PaymentSelectionActivityV2.this.returnDateParts[1] + "-" + PaymentSelectionActivityV2.this.returnDateParts[0];
                            String returnReportingTime = PaymentSelectionActivityV2.this.returnBooking.getReportingTime();
                            String returnPickupAddress = PaymentSelectionActivityV2.this.returnBooking.getPickupAddress().replaceAll("&", "&amp;");
                            String returnRoute = PaymentSelectionActivityV2.this.session.getToCityName() + " To " + PaymentSelectionActivityV2.this.session.getFromCityName();
                            int returnPickupId = PaymentSelectionActivityV2.this.returnBooking.getPickupId();
                            String returnPickupName = PaymentSelectionActivityV2.this.returnBooking.getPickupName().replaceAll("&", "&amp;");
                            String returnSeatCodes = PaymentSelectionActivityV2.this.returnBooking.getSeatCodes();
                            String returnSeatNames = PaymentSelectionActivityV2.this.returnBooking.getSeatNames();
                            String returnSeatGenders = PaymentSelectionActivityV2.this.returnBooking.getSeatGenders();
                            String returnSeatFares = PaymentSelectionActivityV2.this.returnBooking.getSeatFares();
                            int returnCategory = PaymentSelectionActivityV2.this.returnBooking.getCategoryId();
                            String returnCategoryName = PaymentSelectionActivityV2.this.returnBooking.getCategoryName().replaceAll("&", "&amp;");
                            double netTotalArg = PaymentSelectionActivityV2.this.netTotal;
                            int returnTotalSeats = PaymentSelectionActivityV2.this.returnBooking.getTotalSeats();
                            int returnSeaterCount = PaymentSelectionActivityV2.this.returnBooking.getSeaterCount();
                            int returnSleeperCount = PaymentSelectionActivityV2.this.returnBooking.getSleeperCount();
                            int returnSemiSleeperCount = PaymentSelectionActivityV2.this.returnBooking.getSemiSleeperCount();
                            double returnBaseFare = Double.parseDouble(PaymentSelectionActivityV2.this.returnBooking.getBaseFare());
                            double returnServiceTax = Double.parseDouble(PaymentSelectionActivityV2.this.returnBooking.getServiceTax());
                            double returnNetFare = Double.parseDouble(PaymentSelectionActivityV2.this.returnBooking.getNetFare());
                            int returnDropId = PaymentSelectionActivityV2.this.returnBooking.getDropId();
                            String returnDropName = PaymentSelectionActivityV2.this.returnBooking.getDropName().replaceAll("&", "&amp;");
                            String returnDropTime = PaymentSelectionActivityV2.this.returnBooking.getDropTime();
                            String returnBookingDate = PaymentSelectionActivityV2.this.bookingDateFormat.format(PaymentSelectionActivityV2.this.bookingDate);
                            double returnTotalFare = Double.parseDouble(PaymentSelectionActivityV2.this.returnBooking.getTotalFare());
                            // The return discount is cardSelection (returnSeatZ of the type 2
                            // leg). The onward discount is onwardDiscountJ (returnSeatZ of the
                            // type 1 leg).
                            double returnDiscount = PaymentSelectionActivityV2.this.cardSelection;
                            String agencyNameReturn = "Sample Coach & Tour Services".replace("&", "&amp;");
                            // These come from the type 2 leg: netAmount is its onwardFareV and
                            // userId is its returnSeatX.
                            double onwardFareArg = PaymentSelectionActivityV2.this.netAmount;
                            double returnFareArg = PaymentSelectionActivityV2.this.userId;
                            String agentNameArg = PaymentSelectionActivityV2.this.agentNameB;
                            String extraFArg = PaymentSelectionActivityV2.this.extraF;
                            String extraGArg = PaymentSelectionActivityV2.this.extraG;
                            String couponValueArg = PaymentSelectionActivityV2.this.couponValueY;
                            String busTypeArg = PaymentSelectionActivityV2.this.busType;
                            String boardingArg = PaymentSelectionActivityV2.this.boardingPointName;
                            String dropArg = PaymentSelectionActivityV2.this.dropPointName;
                            String operatorArg = PaymentSelectionActivityV2.this.operatorName;
                            double onwardNet2Arg = PaymentSelectionActivityV2.this.netAmount2;
                            double onwardConvArg = PaymentSelectionActivityV2.this.onwardTax;
                            String onwardPolicyArg = PaymentSelectionActivityV2.this.onwardPolicyQ;
                            String returnCouponArg = PaymentSelectionActivityV2.this.couponCodeV;
                            String bankCodeArg = PaymentSelectionActivityV2.this.bankCode;
                            // The argument order must match buildReturnBlockSeatRequest exactly.
                            // Many neighbouring parameters share a type (int, double or String),
                            // so a swap still compiles and sends the wrong field. 76 appears once
                            // per leg and 4 once, in the same positions as in the insert-order
                            // request.
                            params[1] = block.buildReturnBlockSeatRequest(
                                    journey,
                                    onwardSeat,
                                    couponCodeArg,
                                    amountPaidArg,
                                    journeyTypeArg,
                                    travelDateArg,
                                    grandTotalArg,
                                    extraChargeArg,
                                    couponSelectionArg,
                                    customerNameArg,
                                    emailArg,
                                    alternatePhoneArg,
                                    mobileArg,
                                    childCountArg,
                                    agentCodeArg,
                                    76,
                                    fromCityId,
                                    fromCityName,
                                    toCityId,
                                    toCityName,
                                    onwardRouteId,
                                    onwardTripId,
                                    onwardCompanyId,
                                    onwardCompanyName,
                                    onwardRouteName,
                                    onwardRouteTime,
                                    onwardArrangement,
                                    onwardDate,
                                    onwardReportingTime,
                                    onwardPickupAddress,
                                    onwardRoute,
                                    onwardPickupId,
                                    onwardPickupName,
                                    onwardSeatCodes,
                                    onwardSeatNames,
                                    onwardSeatGenders,
                                    onwardSeatFares,
                                    onwardCategory,
                                    onwardCategoryName,
                                    fareAmountArg,
                                    onwardTotalSeats,
                                    onwardSeaterCount,
                                    onwardSleeperCount,
                                    onwardSemiSleeperCount,
                                    onwardBaseFare,
                                    onwardServiceTax,
                                    onwardNetFare,
                                    onwardDropId,
                                    onwardDropName,
                                    onwardDropTime,
                                    bookingDateText,
                                    onwardTotalFare,
                                    onwardDiscountArg,
                                    agencyNameOnward,
                                    discountArg,
                                    cgstArg,
                                    76,
                                    returnFromCityId,
                                    returnFromCityName,
                                    returnToCityId,
                                    returnToCityName,
                                    returnRouteId,
                                    returnTripId,
                                    returnCompanyId,
                                    returnCompanyName,
                                    returnRouteName,
                                    returnRouteTime,
                                    returnArrangement,
                                    returnDate,
                                    returnReportingTime,
                                    returnPickupAddress,
                                    returnRoute,
                                    returnPickupId,
                                    returnPickupName,
                                    returnSeatCodes,
                                    returnSeatNames,
                                    returnSeatGenders,
                                    returnSeatFares,
                                    returnCategory,
                                    returnCategoryName,
                                    netTotalArg,
                                    returnTotalSeats,
                                    returnSeaterCount,
                                    returnSleeperCount,
                                    returnSemiSleeperCount,
                                    returnBaseFare,
                                    returnServiceTax,
                                    returnNetFare,
                                    returnDropId,
                                    returnDropName,
                                    returnDropTime,
                                    returnBookingDate,
                                    returnTotalFare,
                                    returnDiscount,
                                    agencyNameReturn,
                                    onwardFareArg,
                                    returnFareArg,
                                    agentNameArg,
                                    4,
                                    extraFArg,
                                    extraGArg,
                                    couponValueArg,
                                    busTypeArg,
                                    boardingArg,
                                    dropArg,
                                    operatorArg,
                                    onwardNet2Arg,
                                    onwardConvArg,
                                    onwardPolicyArg,
                                    returnCouponArg,
                                    bankCodeArg,
                                    PaymentSelectionActivityV2.this.gstNumber,
                                    PaymentSelectionActivityV2.this.returnLabelS,
                                    PaymentSelectionActivityV2.this.destinationCity,
                                    PaymentSelectionActivityV2.this.convenienceFee,
                                    PaymentSelectionActivityV2.this.convenienceFee2,
                                    PaymentSelectionActivityV2.this.cardType,
                                    PaymentSelectionActivityV2.this.onwardOption,
                                    PaymentSelectionActivityV2.this.returnOption,
                                    PaymentSelectionActivityV2.this.optionAmount
                            );
                            // execute() queues this behind any other serial AsyncTask. The
                            // coupon-list call above used the thread pool instead.
                            task.execute(params);
                        }
                    } else if (PaymentSelectionActivityV2.this.appSettings[5].equals("0")) {
                        Intent intent = new Intent(PaymentSelectionActivityV2.this, DisabledActivity.class);
                        intent.putExtra("DisableMessage", "Payment gateway service is temporary unavailable.");
                        PaymentSelectionActivityV2.this.startActivity(intent);
                    } else if (!PaymentSelectionActivityV2.this.networkChecker.isConnected()) {
                        Toast.makeText(PaymentSelectionActivityV2.this, "Check your network connection !", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            PaymentSelectionActivityV2.this.progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                            PaymentSelectionActivityV2.this.progressDialog.setIndeterminate(true);
                            PaymentSelectionActivityV2.this.progressDialog.setMessage(PaymentSelectionActivityV2.this.getString(StringIds.please_wait));
                            PaymentSelectionActivityV2.this.progressDialog.setCancelable(false);
                            PaymentSelectionActivityV2.this.progressDialog.show();
                        } catch (Exception ignored6) {
                        }
                        // The one-way block needs only onward seat names. If they are null, no
                        // request is sent and the progress dialog just shown stays up.
                        if (PaymentSelectionActivityV2.this.onwardBooking.getSeatNames() != null) {
                            ServiceCallTask task = new ServiceCallTask();
                            String[] params = new String[2];
                            params[0] = "BlockSeatV2";
                            RequestBuilder block = PaymentSelectionActivityV2.this.bookingApi;
                            int journey = PaymentSelectionActivityV2.this.journeyId;
                            int onwardSeat = PaymentSelectionActivityV2.this.onwardSeatIndex;
                            String couponCodeArg = PaymentSelectionActivityV2.this.couponCode2;
                            double amountPaidArg = PaymentSelectionActivityV2.this.amountPaid2;
                            String journeyTypeArg = PaymentSelectionActivityV2.this.journeyType;
                            String travelDateArg = PaymentSelectionActivityV2.this.travelDate;
                            double grandTotalArg = PaymentSelectionActivityV2.this.grandTotal;
                            double extraChargeArg = PaymentSelectionActivityV2.this.extraCharge;
                            int couponSelectionArg = PaymentSelectionActivityV2.this.couponSelectionIndex;
                            String customerNameArg = PaymentSelectionActivityV2.this.customerName;
                            String emailArg = PaymentSelectionActivityV2.this.email;
                            String alternatePhoneArg = PaymentSelectionActivityV2.this.alternatePhone;
                            String mobileArg = PaymentSelectionActivityV2.this.mobile;
                            int childCountArg = PaymentSelectionActivityV2.this.childCount;
                            String agentCodeArg = PaymentSelectionActivityV2.this.agentCodeB;
                            int fromCityId = PaymentSelectionActivityV2.this.session.getFromCityId();
                            String fromCityName = PaymentSelectionActivityV2.this.session.getFromCityName();
                            int toCityId = PaymentSelectionActivityV2.this.session.getToCityId();
                            String toCityName = PaymentSelectionActivityV2.this.session.getToCityName();
                            int onwardRouteId = PaymentSelectionActivityV2.this.onwardBooking.getRouteId();
                            int onwardTripId = PaymentSelectionActivityV2.this.onwardBooking.getTripId();
                            int onwardCompanyId = PaymentSelectionActivityV2.this.onwardBooking.getCompanyId();
                            String onwardCompanyName = PaymentSelectionActivityV2.this.onwardBooking.getCompanyName().replaceAll("&", "&amp;");
                            String onwardRouteName = PaymentSelectionActivityV2.this.onwardBooking.getRouteName();
                            String onwardRouteTime = PaymentSelectionActivityV2.this.onwardBooking.getRouteTime();
                            String onwardArrangement = PaymentSelectionActivityV2.this.onwardBooking.getArrangementName();
                            String onwardDate = PaymentSelectionActivityV2.this.onwardDateParts[2] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[1] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[0];
                            String onwardReportingTime = PaymentSelectionActivityV2.this.onwardBooking.getReportingTime();
                            String onwardPickupAddress = PaymentSelectionActivityV2.this.onwardBooking.getPickupAddress().replaceAll("&", "&amp;");
                            String onwardRoute = PaymentSelectionActivityV2.this.session.getFromCityName() + " To " + PaymentSelectionActivityV2.this.session.getToCityName();
                            int onwardPickupId = PaymentSelectionActivityV2.this.onwardBooking.getPickupId();
                            String onwardPickupName = PaymentSelectionActivityV2.this.onwardBooking.getPickupName().replaceAll("&", "&amp;");
                            String onwardSeatCodes = PaymentSelectionActivityV2.this.onwardBooking.getSeatCodes();
                            String onwardSeatNames = PaymentSelectionActivityV2.this.onwardBooking.getSeatNames();
                            String onwardSeatGenders = PaymentSelectionActivityV2.this.onwardBooking.getSeatGenders();
                            String onwardSeatFares = PaymentSelectionActivityV2.this.onwardBooking.getSeatFares();
                            int onwardCategory = PaymentSelectionActivityV2.this.onwardBooking.getCategoryId();
                            String onwardCategoryName = PaymentSelectionActivityV2.this.onwardBooking.getCategoryName().replaceAll("&", "&amp;");
                            // The one-way request sends grandTotal where the round-trip request
                            // sends fareAmount. With no type 2 leg, netTotal is 0, so grandTotal
                            // equals fareAmount. For example, 500 + 0 = 500.
                            double totalArg = PaymentSelectionActivityV2.this.grandTotal;
                            int onwardTotalSeats = PaymentSelectionActivityV2.this.onwardBooking.getTotalSeats();
                            int onwardSeaterCount = PaymentSelectionActivityV2.this.onwardBooking.getSeaterCount();
                            int onwardSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSleeperCount();
                            int onwardSemiSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSemiSleeperCount();
                            double onwardBaseFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getBaseFare());
                            double onwardServiceTax = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getServiceTax());
                            double onwardNetFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getNetFare());
                            int onwardDropId = PaymentSelectionActivityV2.this.onwardBooking.getDropId();
                            String onwardDropName = PaymentSelectionActivityV2.this.onwardBooking.getDropName().replaceAll("&", "&amp;");
                            String onwardDropTime = PaymentSelectionActivityV2.this.onwardBooking.getDropTime();
                            String bookingDateText = PaymentSelectionActivityV2.this.bookingDateFormat.format(PaymentSelectionActivityV2.this.bookingDate);
                            double onwardTotalFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getTotalFare());
                            // On a one-way trip, the whole extraCharge goes in the slot where the
                            // round-trip builder takes the onward share, onwardDiscountJ.
                            double extraChargeTotal = PaymentSelectionActivityV2.this.extraCharge;
                            String agencyNameOnward = "Sample Coach & Tour Services".replace("&", "&amp;");
                            double discountArg = PaymentSelectionActivityV2.this.discountAmount;
                            double cgstArg = PaymentSelectionActivityV2.this.cgstAmount;
                            String agentNameArg = PaymentSelectionActivityV2.this.agentNameB;
                            String extraFArg = PaymentSelectionActivityV2.this.extraF;
                            String extraGArg = PaymentSelectionActivityV2.this.extraG;
                            String couponValueArg = PaymentSelectionActivityV2.this.couponValueY;
                            String busTypeArg = PaymentSelectionActivityV2.this.busType;
                            // The argument order must match buildBlockSeatRequest. Adjacent
                            // parameters of equal type compile even when swapped.
                            params[1] = block.buildBlockSeatRequest(journey, onwardSeat, couponCodeArg, amountPaidArg, journeyTypeArg, travelDateArg, grandTotalArg, extraChargeArg, couponSelectionArg, customerNameArg, emailArg, alternatePhoneArg, mobileArg, childCountArg, agentCodeArg, 76, fromCityId, fromCityName, toCityId, toCityName, onwardRouteId, onwardTripId, onwardCompanyId, onwardCompanyName, onwardRouteName, onwardRouteTime, onwardArrangement, onwardDate, onwardReportingTime, onwardPickupAddress, onwardRoute, onwardPickupId, onwardPickupName, onwardSeatCodes, onwardSeatNames, onwardSeatGenders, onwardSeatFares, onwardCategory, onwardCategoryName, totalArg, onwardTotalSeats, onwardSeaterCount, onwardSleeperCount, onwardSemiSleeperCount, onwardBaseFare, onwardServiceTax, onwardNetFare, onwardDropId, onwardDropName, onwardDropTime, bookingDateText, onwardTotalFare, extraChargeTotal, agencyNameOnward, discountArg, cgstArg, agentNameArg, 4, extraFArg, extraGArg, couponValueArg, busTypeArg, PaymentSelectionActivityV2.this.boardingPointName, PaymentSelectionActivityV2.this.dropPointName, PaymentSelectionActivityV2.this.operatorName, PaymentSelectionActivityV2.this.netAmount2, PaymentSelectionActivityV2.this.onwardTax, PaymentSelectionActivityV2.this.onwardPolicyQ, PaymentSelectionActivityV2.this.onwardOption, PaymentSelectionActivityV2.this.optionAmount);
                            task.execute(params);
                        }
                    }
                }
            } else if (methodName.equals("BlockSeatV2")) {
                // Success needs busTypeE == 1 and a positive blockId. Any other pair shows
                // dialogMessageF and ends the chain.
                PaymentSelectionActivityV2.this.parseStatusResponse(response, "ITSBlockSeatDetails");
                if (PaymentSelectionActivityV2.this.busTypeE == 1 && PaymentSelectionActivityV2.this.blockId > 0) {
                    // Contact values are read again from the fields, so the next request uses the
                    // text as it stands when the block response arrives.
                    PaymentSelectionActivityV2.this.customerName = PaymentSelectionActivityV2.this.nameField.getText().toString();
                    PaymentSelectionActivityV2.this.mobile = PaymentSelectionActivityV2.this.mobileField.getText().toString();
                    PaymentSelectionActivityV2.this.alternatePhone = PaymentSelectionActivityV2.this.session.getCustomerPhone().equals("") ? PaymentSelectionActivityV2.this.mobileField.getText().toString() : PaymentSelectionActivityV2.this.session.getCustomerPhone();
                    PaymentSelectionActivityV2.this.email = PaymentSelectionActivityV2.this.emailField.getText().toString();
                    // confirmStatusN is the flag set after B2C_CheckValidConfirmPass. When it is
                    // 1, the block is followed by pass booking instead of an order.
                    if (PaymentSelectionActivityV2.this.confirmStatusN == 1) {
                        ServiceCallTask task = new ServiceCallTask();
                        String[] params = new String[2];
                        params[0] = "B2C_ConfirmPassBookingV2";
                        RequestBuilder confirm = PaymentSelectionActivityV2.this.bookingApi;
                        int onwardSeat = PaymentSelectionActivityV2.this.onwardSeatIndex;
                        String couponCodeArg = PaymentSelectionActivityV2.this.couponCode2;
                        double amountPaidArg = PaymentSelectionActivityV2.this.amountPaid2;
                        String journeyTypeArg = PaymentSelectionActivityV2.this.journeyType;
                        double grandTotalArg = PaymentSelectionActivityV2.this.grandTotal;
                        double extraChargeArg = PaymentSelectionActivityV2.this.extraCharge;
                        // Pass booking takes its city ids and names from onwardBooking, while the
                        // other requests take them from the session.
                        int fromCityId = PaymentSelectionActivityV2.this.onwardBooking.getFromCityId();
                        String fromCityName = PaymentSelectionActivityV2.this.onwardBooking.getFromCityName();
                        int toCityId = PaymentSelectionActivityV2.this.onwardBooking.getToCityId();
                        String toCityName = PaymentSelectionActivityV2.this.onwardBooking.getToCityName();
                        int onwardRouteId = PaymentSelectionActivityV2.this.onwardBooking.getRouteId();
                        int onwardTripId = PaymentSelectionActivityV2.this.onwardBooking.getTripId();
                        int onwardCompanyId = PaymentSelectionActivityV2.this.onwardBooking.getCompanyId();
                        // On this path only the pickup name has '&' escaped. Company name, pickup
                        // address and category name are sent as stored.
                        String onwardCompanyName = PaymentSelectionActivityV2.this.onwardBooking.getCompanyName();
                        String onwardRouteName = PaymentSelectionActivityV2.this.onwardBooking.getRouteName();
                        String onwardRouteTime = PaymentSelectionActivityV2.this.onwardBooking.getRouteTime();
                        String onwardArrangement = PaymentSelectionActivityV2.this.onwardBooking.getArrangementName();
                        String onwardDate = PaymentSelectionActivityV2.this.onwardDateParts[2] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[1] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[0];
                        String onwardReportingTime = PaymentSelectionActivityV2.this.onwardBooking.getReportingTime();
                        String onwardPickupAddress = PaymentSelectionActivityV2.this.onwardBooking.getPickupAddress();
                        String onwardRoute = PaymentSelectionActivityV2.this.session.getFromCityName() + " To " + PaymentSelectionActivityV2.this.session.getToCityName();
                        int onwardPickupId = PaymentSelectionActivityV2.this.onwardBooking.getPickupId();
                        String onwardPickupName = PaymentSelectionActivityV2.this.onwardBooking.getPickupName().replaceAll("&", "&amp;");
                        String onwardSeatList = PaymentSelectionActivityV2.this.onwardBooking.getSeatList();
                        String onwardSeatCodes = PaymentSelectionActivityV2.this.onwardBooking.getSeatCodes();
                        // getSeatCodes() fills two consecutive arguments here, after the seat
                        // list.
                        String onwardSeatCodes2 = PaymentSelectionActivityV2.this.onwardBooking.getSeatCodes();
                        String onwardSeatGenders = PaymentSelectionActivityV2.this.onwardBooking.getSeatGenders();
                        String onwardSeatFares = PaymentSelectionActivityV2.this.onwardBooking.getSeatFares();
                        int onwardCategory = PaymentSelectionActivityV2.this.onwardBooking.getCategoryId();
                        String onwardCategoryName = PaymentSelectionActivityV2.this.onwardBooking.getCategoryName();
                        double totalArg = PaymentSelectionActivityV2.this.grandTotal;
                        int onwardTotalSeats = PaymentSelectionActivityV2.this.onwardBooking.getTotalSeats();
                        int onwardSeaterCount = PaymentSelectionActivityV2.this.onwardBooking.getSeaterCount();
                        int onwardSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSleeperCount();
                        int onwardSemiSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSemiSleeperCount();
                        // This request sends the fare fields as the raw strings from
                        // onwardBooking. The block and order requests parse them to double. A
                        // non-numeric fare therefore cannot throw on this path.
                        String onwardBaseFare = PaymentSelectionActivityV2.this.onwardBooking.getBaseFare();
                        String onwardServiceTax = PaymentSelectionActivityV2.this.onwardBooking.getServiceTax();
                        String onwardNetFare = PaymentSelectionActivityV2.this.onwardBooking.getNetFare();
                        String bookingDateText = PaymentSelectionActivityV2.this.bookingDateFormat.format(PaymentSelectionActivityV2.this.bookingDate);
                        String onwardTotalFare = PaymentSelectionActivityV2.this.onwardBooking.getTotalFare();
                        double onwardDiscountArg = PaymentSelectionActivityV2.this.onwardDiscountJ;
                        String nameText = PaymentSelectionActivityV2.this.nameField.getText().toString();
                        String emailText = PaymentSelectionActivityV2.this.emailField.getText().toString();
                        String customerNameText = PaymentSelectionActivityV2.this.nameField.getText().toString();
                        String alternatePhoneArg = PaymentSelectionActivityV2.this.alternatePhone;
                        String mobileText = PaymentSelectionActivityV2.this.mobileField.getText().toString();
                        double discountArg = PaymentSelectionActivityV2.this.discountAmount;
                        double cgstArg = PaymentSelectionActivityV2.this.cgstAmount;
                        String onwardBoardingTime = PaymentSelectionActivityV2.this.onwardBooking.getBoardingTime();
                        String onwardAlt = PaymentSelectionActivityV2.this.alternatePhone;
                        String onwardArrivalTime = PaymentSelectionActivityV2.this.onwardBooking.getArrivalTime();
                        String agentNameArg = PaymentSelectionActivityV2.this.agentNameB;
                        double cgstArg2 = PaymentSelectionActivityV2.this.cgstAmount;
                        String extraFArg = PaymentSelectionActivityV2.this.extraF;
                        // passBalance + "" turns a null balance into the text "null". grandTotal
                        // is sent both as a double and as its String.valueOf text, for example
                        // 950.0 and "950.0".
                        params[1] = confirm.buildConfirmPassBookingRequest("192.168.2.1", onwardSeat, couponCodeArg, amountPaidArg, journeyTypeArg, grandTotalArg, extraChargeArg, "1", 0, 0, 76, fromCityId, fromCityName, toCityId, toCityName, onwardRouteId, onwardTripId, onwardCompanyId, onwardCompanyName, onwardRouteName, onwardRouteTime, onwardArrangement, onwardDate, onwardReportingTime, onwardPickupAddress, onwardRoute, onwardPickupId, onwardPickupName, onwardSeatList, onwardSeatCodes, onwardSeatCodes2, onwardSeatGenders, onwardSeatFares, onwardCategory, onwardCategoryName, totalArg, onwardTotalSeats, onwardSeaterCount, onwardSleeperCount, onwardSemiSleeperCount, onwardBaseFare, onwardServiceTax, onwardNetFare, bookingDateText, onwardTotalFare, onwardDiscountArg, "", nameText, emailText, customerNameText, 0, alternatePhoneArg, mobileText, discountArg, cgstArg, onwardBoardingTime, onwardAlt, onwardArrivalTime, "", agentNameArg, cgstArg2, extraFArg, PaymentSelectionActivityV2.this.boardingPointName, PaymentSelectionActivityV2.this.dropPointName, PaymentSelectionActivityV2.this.operatorName, PaymentSelectionActivityV2.this.netAmount2, PaymentSelectionActivityV2.this.onwardTax, PaymentSelectionActivityV2.this.onwardPolicyQ, PaymentSelectionActivityV2.this.session.getPassCardNo(), PaymentSelectionActivityV2.this.session.getPassCardId(), PaymentSelectionActivityV2.this.cardNo, PaymentSelectionActivityV2.this.cardId, PaymentSelectionActivityV2.this.passId, PaymentSelectionActivityV2.this.passNumber, PaymentSelectionActivityV2.this.passName, PaymentSelectionActivityV2.this.passValidFrom, PaymentSelectionActivityV2.this.passValidTo, PaymentSelectionActivityV2.this.passBalance + "", String.valueOf(PaymentSelectionActivityV2.this.grandTotal), PaymentSelectionActivityV2.this.lastBookingId, PaymentSelectionActivityV2.this.passRemarks, PaymentSelectionActivityV2.this.passHolderName, PaymentSelectionActivityV2.this.passHolderMobile, PaymentSelectionActivityV2.this.passHolderEmail
                        )
                        ;
                        task.execute(params);
                    } else if (PaymentSelectionActivityV2.this.session.getTripType() == 2) {
                        ServiceCallTask task = new ServiceCallTask();
                        String[] params = new String[2];
                        params[0] = "Insert_Order";
                        RequestBuilder orderApi = PaymentSelectionActivityV2.this.bookingApi;
                        int journey = PaymentSelectionActivityV2.this.journeyId;
                        int onwardSeat = PaymentSelectionActivityV2.this.onwardSeatIndex;
                        String couponCodeArg = PaymentSelectionActivityV2.this.couponCode2;
                        double amountPaidArg = PaymentSelectionActivityV2.this.amountPaid2;
                        String journeyTypeArg = PaymentSelectionActivityV2.this.journeyType;
                        String travelDateArg = PaymentSelectionActivityV2.this.travelDate;
                        double grandTotalArg = PaymentSelectionActivityV2.this.grandTotal;
                        double extraChargeArg = PaymentSelectionActivityV2.this.extraCharge;
                        int couponSelectionArg = PaymentSelectionActivityV2.this.couponSelectionIndex;
                        String customerNameArg = PaymentSelectionActivityV2.this.customerName;
                        String emailArg = PaymentSelectionActivityV2.this.email;
                        String alternatePhoneArg = PaymentSelectionActivityV2.this.alternatePhone;
                        String mobileArg = PaymentSelectionActivityV2.this.mobile;
                        int childCountArg = PaymentSelectionActivityV2.this.childCount;
                        String agentCodeArg = PaymentSelectionActivityV2.this.agentCodeB;
                        int fromCityId = PaymentSelectionActivityV2.this.session.getFromCityId();
                        String fromCityName = PaymentSelectionActivityV2.this.session.getFromCityName();
                        int toCityId = PaymentSelectionActivityV2.this.session.getToCityId();
                        String toCityName = PaymentSelectionActivityV2.this.session.getToCityName();
                        int onwardRouteId = PaymentSelectionActivityV2.this.onwardBooking.getRouteId();
                        int onwardTripId = PaymentSelectionActivityV2.this.onwardBooking.getTripId();
                        int onwardCompanyId = PaymentSelectionActivityV2.this.onwardBooking.getCompanyId();
                        String onwardCompanyName = PaymentSelectionActivityV2.this.onwardBooking.getCompanyName().replaceAll("&", "&amp;");
                        String onwardRouteName = PaymentSelectionActivityV2.this.onwardBooking.getRouteName();
                        String onwardRouteTime = PaymentSelectionActivityV2.this.onwardBooking.getRouteTime();
                        String onwardArrangement = PaymentSelectionActivityV2.this.onwardBooking.getArrangementName();
                        String onwardDate = PaymentSelectionActivityV2.this.onwardDateParts[2] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[1] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[0];
                        String onwardReportingTime = PaymentSelectionActivityV2.this.onwardBooking.getReportingTime();
                        String onwardPickupAddress = PaymentSelectionActivityV2.this.onwardBooking.getPickupAddress().replaceAll("&", "&amp;");
                        String onwardRoute = PaymentSelectionActivityV2.this.session.getFromCityName() + " To " + PaymentSelectionActivityV2.this.session.getToCityName();
                        int onwardPickupId = PaymentSelectionActivityV2.this.onwardBooking.getPickupId();
                        String onwardPickupName = PaymentSelectionActivityV2.this.onwardBooking.getPickupName().replaceAll("&", "&amp;");
                        String onwardSeatCodes = PaymentSelectionActivityV2.this.onwardBooking.getSeatCodes();
                        String onwardSeatNames = PaymentSelectionActivityV2.this.onwardBooking.getSeatNames();
                        String onwardSeatGenders = PaymentSelectionActivityV2.this.onwardBooking.getSeatGenders();
                        String onwardSeatFares = PaymentSelectionActivityV2.this.onwardBooking.getSeatFares();
                        int onwardCategory = PaymentSelectionActivityV2.this.onwardBooking.getCategoryId();
                        String onwardCategoryName = PaymentSelectionActivityV2.this.onwardBooking.getCategoryName().replaceAll("&", "&amp;");
                        double fareAmountArg = PaymentSelectionActivityV2.this.fareAmount;
                        int onwardTotalSeats = PaymentSelectionActivityV2.this.onwardBooking.getTotalSeats();
                        int onwardSeaterCount = PaymentSelectionActivityV2.this.onwardBooking.getSeaterCount();
                        int onwardSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSleeperCount();
                        int onwardSemiSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSemiSleeperCount();
                        double onwardBaseFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getBaseFare());
                        double onwardServiceTax = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getServiceTax());
                        double onwardNetFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getNetFare());
                        int onwardDropId = PaymentSelectionActivityV2.this.onwardBooking.getDropId();
                        String onwardDropName = PaymentSelectionActivityV2.this.onwardBooking.getDropName().replaceAll("&", "&amp;");
                        String onwardDropTime = PaymentSelectionActivityV2.this.onwardBooking.getDropTime();
                        String bookingDateText = PaymentSelectionActivityV2.this.bookingDateFormat.format(PaymentSelectionActivityV2.this.bookingDate);
                        double onwardTotalFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getTotalFare());
                        double onwardDiscountArg = PaymentSelectionActivityV2.this.onwardDiscountJ;
                        String agencyNameOnward = "Sample Coach & Tour Services".replace("&", "&amp;");
                        double discountArg = PaymentSelectionActivityV2.this.discountAmount;
                        double cgstArg = PaymentSelectionActivityV2.this.cgstAmount;
                        int returnFromCityId = PaymentSelectionActivityV2.this.session.getToCityId();
                        String returnFromCityName = PaymentSelectionActivityV2.this.session.getToCityName();
                        int returnToCityId = PaymentSelectionActivityV2.this.session.getFromCityId();
                        String returnToCityName = PaymentSelectionActivityV2.this.session.getFromCityName();
                        int returnRouteId = PaymentSelectionActivityV2.this.returnBooking.getRouteId();
                        int returnTripId = PaymentSelectionActivityV2.this.returnBooking.getTripId();
                        int returnCompanyId = PaymentSelectionActivityV2.this.returnBooking.getCompanyId();
                        String returnCompanyName = PaymentSelectionActivityV2.this.returnBooking.getCompanyName().replaceAll("&", "&amp;");
                        String returnRouteName = PaymentSelectionActivityV2.this.returnBooking.getRouteName();
                        String returnRouteTime = PaymentSelectionActivityV2.this.returnBooking.getRouteTime();
                        String returnArrangement = PaymentSelectionActivityV2.this.returnBooking.getArrangementName();
                        String returnDate = PaymentSelectionActivityV2.this.returnDateParts[2] + "-" + PaymentSelectionActivityV2.this.returnDateParts[1] + "-" + PaymentSelectionActivityV2.this.returnDateParts[0];
                        String returnReportingTime = PaymentSelectionActivityV2.this.returnBooking.getReportingTime();
                        String returnPickupAddress = PaymentSelectionActivityV2.this.returnBooking.getPickupAddress().replaceAll("&", "&amp;");
                        String returnRoute = PaymentSelectionActivityV2.this.session.getToCityName() + " To " + PaymentSelectionActivityV2.this.session.getFromCityName();
                        int returnPickupId = PaymentSelectionActivityV2.this.returnBooking.getPickupId();
                        String returnPickupName = PaymentSelectionActivityV2.this.returnBooking.getPickupName().replaceAll("&", "&amp;");
                        String returnSeatCodes = PaymentSelectionActivityV2.this.returnBooking.getSeatCodes();
                        String returnSeatNames = PaymentSelectionActivityV2.this.returnBooking.getSeatNames();
                        String returnSeatGenders = PaymentSelectionActivityV2.this.returnBooking.getSeatGenders();
                        String returnSeatFares = PaymentSelectionActivityV2.this.returnBooking.getSeatFares();
                        int returnCategory = PaymentSelectionActivityV2.this.returnBooking.getCategoryId();
                        String returnCategoryName = PaymentSelectionActivityV2.this.returnBooking.getCategoryName().replaceAll("&", "&amp;");
                        double returnTotalArg = PaymentSelectionActivityV2.this.netTotal;
                        int returnTotalSeats = PaymentSelectionActivityV2.this.returnBooking.getTotalSeats();
                        int returnSeaterCount = PaymentSelectionActivityV2.this.returnBooking.getSeaterCount();
                        int returnSleeperCount = PaymentSelectionActivityV2.this.returnBooking.getSleeperCount();
                        int returnSemiSleeperCount = PaymentSelectionActivityV2.this.returnBooking.getSemiSleeperCount();
                        double returnBaseFare = Double.parseDouble(PaymentSelectionActivityV2.this.returnBooking.getBaseFare());
                        double returnServiceTax = Double.parseDouble(PaymentSelectionActivityV2.this.returnBooking.getServiceTax());
                        double returnNetFare = Double.parseDouble(PaymentSelectionActivityV2.this.returnBooking.getNetFare());
                        int returnDropId = PaymentSelectionActivityV2.this.returnBooking.getDropId();
                        String returnDropName = PaymentSelectionActivityV2.this.returnBooking.getDropName().replaceAll("&", "&amp;");
                        String returnDropTime = PaymentSelectionActivityV2.this.returnBooking.getDropTime();
                        String returnBookingDate = PaymentSelectionActivityV2.this.bookingDateFormat.format(PaymentSelectionActivityV2.this.bookingDate);
                        double returnTotalFare = Double.parseDouble(PaymentSelectionActivityV2.this.returnBooking.getTotalFare());
                        double returnDiscount = PaymentSelectionActivityV2.this.cardSelection;
                        String agencyNameReturn = "Sample Coach & Tour Services".replace("&", "&amp;");
                        double onwardFareArg = PaymentSelectionActivityV2.this.netAmount;
                        double returnFareArg = PaymentSelectionActivityV2.this.userId;
                        String agentNameArg = PaymentSelectionActivityV2.this.agentNameB;
                        String extraFArg = PaymentSelectionActivityV2.this.extraF;
                        String extraGArg = PaymentSelectionActivityV2.this.extraG;
                        String couponValueArg = PaymentSelectionActivityV2.this.couponValueY;
                        String busTypeArg = PaymentSelectionActivityV2.this.busType;
                        String boardingArg = PaymentSelectionActivityV2.this.boardingPointName;
                        String dropArg = PaymentSelectionActivityV2.this.dropPointName;
                        String operatorArg = PaymentSelectionActivityV2.this.operatorName;
                        double onwardNet2Arg = PaymentSelectionActivityV2.this.netAmount2;
                        double onwardConvArg = PaymentSelectionActivityV2.this.onwardTax;
                        String onwardPolicyArg = PaymentSelectionActivityV2.this.onwardPolicyQ;
                        String returnCouponArg = PaymentSelectionActivityV2.this.couponCodeV;
                        String bankCodeArg = PaymentSelectionActivityV2.this.bankCode;
                        // The argument order must match buildReturnInsertOrderRequest. It mirrors
                        // the round-trip block request, with agentId and agentType in place of the
                        // option fields.
                        params[1] = orderApi.buildReturnInsertOrderRequest(journey, onwardSeat, couponCodeArg, amountPaidArg, journeyTypeArg, travelDateArg, grandTotalArg, extraChargeArg, couponSelectionArg, customerNameArg, emailArg, alternatePhoneArg, mobileArg, childCountArg, agentCodeArg, 76, fromCityId, fromCityName, toCityId, toCityName, onwardRouteId, onwardTripId, onwardCompanyId, onwardCompanyName, onwardRouteName, onwardRouteTime, onwardArrangement, onwardDate, onwardReportingTime, onwardPickupAddress, onwardRoute, onwardPickupId, onwardPickupName, onwardSeatCodes, onwardSeatNames, onwardSeatGenders, onwardSeatFares, onwardCategory, onwardCategoryName, fareAmountArg, onwardTotalSeats, onwardSeaterCount, onwardSleeperCount, onwardSemiSleeperCount, onwardBaseFare, onwardServiceTax, onwardNetFare, onwardDropId, onwardDropName, onwardDropTime, bookingDateText, onwardTotalFare, onwardDiscountArg, agencyNameOnward, discountArg, cgstArg, 76, returnFromCityId, returnFromCityName, returnToCityId, returnToCityName, returnRouteId, returnTripId, returnCompanyId, returnCompanyName, returnRouteName, returnRouteTime, returnArrangement, returnDate, returnReportingTime, returnPickupAddress, returnRoute, returnPickupId, returnPickupName, returnSeatCodes, returnSeatNames, returnSeatGenders, returnSeatFares, returnCategory, returnCategoryName, returnTotalArg, returnTotalSeats, returnSeaterCount, returnSleeperCount, returnSemiSleeperCount, returnBaseFare, returnServiceTax, returnNetFare, returnDropId, returnDropName, returnDropTime, returnBookingDate, returnTotalFare, returnDiscount, agencyNameReturn, onwardFareArg, returnFareArg, agentNameArg, 4, extraFArg, extraGArg, couponValueArg, busTypeArg, boardingArg, dropArg, operatorArg, onwardNet2Arg, onwardConvArg, onwardPolicyArg, returnCouponArg, bankCodeArg, PaymentSelectionActivityV2.this.gstNumber, PaymentSelectionActivityV2.this.returnLabelS, PaymentSelectionActivityV2.this.destinationCity, PaymentSelectionActivityV2.this.convenienceFee, PaymentSelectionActivityV2.this.convenienceFee2, PaymentSelectionActivityV2.this.cardType, PaymentSelectionActivityV2.this.agentId, PaymentSelectionActivityV2.this.agentType)
                        ;
                        task.execute(params);
                    } else {
                        // The one-way order ends with agentId only and sends grandTotal as the
                        // onward total.
                        ServiceCallTask task = new ServiceCallTask();
                        String[] params = new String[2];
                        params[0] = "Insert_Order";
                        RequestBuilder orderApi = PaymentSelectionActivityV2.this.bookingApi;
                        int journey = PaymentSelectionActivityV2.this.journeyId;
                        int onwardSeat = PaymentSelectionActivityV2.this.onwardSeatIndex;
                        String couponCodeArg = PaymentSelectionActivityV2.this.couponCode2;
                        double amountPaidArg = PaymentSelectionActivityV2.this.amountPaid2;
                        String journeyTypeArg = PaymentSelectionActivityV2.this.journeyType;
                        String travelDateArg = PaymentSelectionActivityV2.this.travelDate;
                        double grandTotalArg = PaymentSelectionActivityV2.this.grandTotal;
                        double extraChargeArg = PaymentSelectionActivityV2.this.extraCharge;
                        int couponSelectionArg = PaymentSelectionActivityV2.this.couponSelectionIndex;
                        String customerNameArg = PaymentSelectionActivityV2.this.customerName;
                        String emailArg = PaymentSelectionActivityV2.this.email;
                        String alternatePhoneArg = PaymentSelectionActivityV2.this.alternatePhone;
                        String mobileArg = PaymentSelectionActivityV2.this.mobile;
                        int childCountArg = PaymentSelectionActivityV2.this.childCount;
                        String agentCodeArg = PaymentSelectionActivityV2.this.agentCodeB;
                        int fromCityId = PaymentSelectionActivityV2.this.session.getFromCityId();
                        String fromCityName = PaymentSelectionActivityV2.this.session.getFromCityName();
                        int toCityId = PaymentSelectionActivityV2.this.session.getToCityId();
                        String toCityName = PaymentSelectionActivityV2.this.session.getToCityName();
                        int onwardRouteId = PaymentSelectionActivityV2.this.onwardBooking.getRouteId();
                        int onwardTripId = PaymentSelectionActivityV2.this.onwardBooking.getTripId();
                        int onwardCompanyId = PaymentSelectionActivityV2.this.onwardBooking.getCompanyId();
                        String onwardCompanyName = PaymentSelectionActivityV2.this.onwardBooking.getCompanyName().replaceAll("&", "&amp;");
                        String onwardRouteName = PaymentSelectionActivityV2.this.onwardBooking.getRouteName();
                        String onwardRouteTime = PaymentSelectionActivityV2.this.onwardBooking.getRouteTime();
                        String onwardArrangement = PaymentSelectionActivityV2.this.onwardBooking.getArrangementName();
                        String onwardDate = PaymentSelectionActivityV2.this.onwardDateParts[2] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[1] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[0];
                        String onwardReportingTime = PaymentSelectionActivityV2.this.onwardBooking.getReportingTime();
                        String onwardPickupAddress = PaymentSelectionActivityV2.this.onwardBooking.getPickupAddress().replaceAll("&", "&amp;");
                        String onwardRoute = PaymentSelectionActivityV2.this.session.getFromCityName() + " To " + PaymentSelectionActivityV2.this.session.getToCityName();
                        int onwardPickupId = PaymentSelectionActivityV2.this.onwardBooking.getPickupId();
                        String onwardPickupName = PaymentSelectionActivityV2.this.onwardBooking.getPickupName().replaceAll("&", "&amp;");
                        String onwardSeatCodes = PaymentSelectionActivityV2.this.onwardBooking.getSeatCodes();
                        String onwardSeatNames = PaymentSelectionActivityV2.this.onwardBooking.getSeatNames();
                        String onwardSeatGenders = PaymentSelectionActivityV2.this.onwardBooking.getSeatGenders();
                        String onwardSeatFares = PaymentSelectionActivityV2.this.onwardBooking.getSeatFares();
                        int onwardCategory = PaymentSelectionActivityV2.this.onwardBooking.getCategoryId();
                        String onwardCategoryName = PaymentSelectionActivityV2.this.onwardBooking.getCategoryName().replaceAll("&", "&amp;");
                        double totalArg = PaymentSelectionActivityV2.this.grandTotal;
                        int onwardTotalSeats = PaymentSelectionActivityV2.this.onwardBooking.getTotalSeats();
                        int onwardSeaterCount = PaymentSelectionActivityV2.this.onwardBooking.getSeaterCount();
                        int onwardSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSleeperCount();
                        int onwardSemiSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSemiSleeperCount();
                        double onwardBaseFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getBaseFare());
                        double onwardServiceTax = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getServiceTax());
                        double onwardNetFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getNetFare());
                        int onwardDropId = PaymentSelectionActivityV2.this.onwardBooking.getDropId();
                        String onwardDropName = PaymentSelectionActivityV2.this.onwardBooking.getDropName().replaceAll("&", "&amp;");
                        String onwardDropTime = PaymentSelectionActivityV2.this.onwardBooking.getDropTime();
                        String bookingDateText = PaymentSelectionActivityV2.this.bookingDateFormat.format(PaymentSelectionActivityV2.this.bookingDate);
                        double onwardTotalFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getTotalFare());
                        double extraChargeTotal = PaymentSelectionActivityV2.this.extraCharge;
                        String agencyNameOnward = "Sample Coach & Tour Services".replace("&", "&amp;");
                        double discountArg = PaymentSelectionActivityV2.this.discountAmount;
                        double cgstArg = PaymentSelectionActivityV2.this.cgstAmount;
                        String agentNameArg = PaymentSelectionActivityV2.this.agentNameB;
                        String extraFArg = PaymentSelectionActivityV2.this.extraF;
                        String extraGArg = PaymentSelectionActivityV2.this.extraG;
                        String couponValueArg = PaymentSelectionActivityV2.this.couponValueY;
                        String busTypeArg = PaymentSelectionActivityV2.this.busType;
                        String boardingArg = PaymentSelectionActivityV2.this.boardingPointName;
                        String dropArg = PaymentSelectionActivityV2.this.dropPointName;
                        String operatorArg = PaymentSelectionActivityV2.this.operatorName;
                        double onwardNet2Arg = PaymentSelectionActivityV2.this.netAmount2;
                        double onwardConvArg = PaymentSelectionActivityV2.this.onwardTax;
                        String onwardPolicyArg = PaymentSelectionActivityV2.this.onwardPolicyQ;
                        // The argument order must match buildInsertOrderRequest.
                        params[1] = orderApi.buildInsertOrderRequest(journey, onwardSeat, couponCodeArg, amountPaidArg, journeyTypeArg, travelDateArg, grandTotalArg, extraChargeArg, couponSelectionArg, customerNameArg, emailArg, alternatePhoneArg, mobileArg, childCountArg, agentCodeArg, 76, fromCityId, fromCityName, toCityId, toCityName, onwardRouteId, onwardTripId, onwardCompanyId, onwardCompanyName, onwardRouteName, onwardRouteTime, onwardArrangement, onwardDate, onwardReportingTime, onwardPickupAddress, onwardRoute, onwardPickupId, onwardPickupName, onwardSeatCodes, onwardSeatNames, onwardSeatGenders, onwardSeatFares, onwardCategory, onwardCategoryName, totalArg, onwardTotalSeats, onwardSeaterCount, onwardSleeperCount, onwardSemiSleeperCount, onwardBaseFare, onwardServiceTax, onwardNetFare, onwardDropId, onwardDropName, onwardDropTime, bookingDateText, onwardTotalFare, extraChargeTotal, agencyNameOnward, discountArg, cgstArg, agentNameArg, 4, extraFArg, extraGArg, couponValueArg, busTypeArg, boardingArg, dropArg, operatorArg, onwardNet2Arg, onwardConvArg, onwardPolicyArg, PaymentSelectionActivityV2.this.agentId)
                        ;
                        task.execute(params);
                    }
                } else {
                    // A failed block closes the progress dialog and shows dialogMessageF. No retry
                    // is started from here.
                    try {
                        if (PaymentSelectionActivityV2.this.progressDialog != null &&
                                PaymentSelectionActivityV2.this.progressDialog.isShowing()) {
                            PaymentSelectionActivityV2.this.progressDialog.dismiss();
                        }
                    } catch (Exception ignored7) {
                    }
                    PaymentSelectionActivityV2.this.confirmDialog = new Dialog(PaymentSelectionActivityV2.this);
                    PaymentSelectionActivityV2.this.confirmDialog.requestWindowFeature(1);
                    PaymentSelectionActivityV2.this.confirmDialog.setContentView(LayoutIds.dialog_alert);
                    PaymentSelectionActivityV2.this.confirmDialog.setCancelable(false);
                    ((TextView) PaymentSelectionActivityV2.this.confirmDialog.findViewById(ViewIds.dialog_message))
                            .setText(PaymentSelectionActivityV2.this.dialogMessageF);
                    ((Button) PaymentSelectionActivityV2.this.confirmDialog.findViewById(ViewIds.dialog_cancel_button)).setVisibility(8);
                    Button btnOk = (Button) PaymentSelectionActivityV2.this.confirmDialog.findViewById(ViewIds.dialog_ok_button);
                    btnOk.setText("OK");
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PaymentSelectionActivityV2.this.confirmDialog.cancel();
                        }
                    });
                    PaymentSelectionActivityV2.this.confirmDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
                    dialog = PaymentSelectionActivityV2.this.confirmDialog;
                    dialog.show();
                }
            } else if (methodName.equals("Insert_Order")) {
                // An order counts as created only when ecommerceOrderId is non-null, not "0" and
                // non-empty. The payment screen also needs a non-empty redirectUrl.
                PaymentSelectionActivityV2.this.parseOrderResponse(response, "Order");
                try {
                    if (PaymentSelectionActivityV2.this.progressDialog != null &&
                            PaymentSelectionActivityV2.this.progressDialog.isShowing()) {
                        PaymentSelectionActivityV2.this.progressDialog.dismiss();
                    }
                } catch (Exception ignored8) {
                }
                if (PaymentSelectionActivityV2.this.ecommerceOrderId != null &&
                        !PaymentSelectionActivityV2.this.ecommerceOrderId.equals("0") &&
                        PaymentSelectionActivityV2.this.ecommerceOrderId.length() > 0) {
                    if (PaymentSelectionActivityV2.this.redirectUrl != null &&
                            PaymentSelectionActivityV2.this.redirectUrl.length() > 0) {
                        try {
                            // These static indices on DroppingBoardingSelectionActivity are reset
                            // before leaving, so a later visit to that screen starts from index 0.
                            DroppingBoardingSelectionActivity.selectedDropIndex = 0;
                            DroppingBoardingSelectionActivity.selectedBoardingIndex = 0;
                            // The order id gets "|76" appended before it is passed to md5. For
                            // example, "1234" becomes "1234|76". The md5 result goes into
                            // ORDER_ID, and the raw id goes separately into EcommerceOrderId.
                            String checksumInput = PaymentSelectionActivityV2.this.ecommerceOrderId + "|76";
                            String checksum = PaymentSelectionActivityV2.this.md5(checksumInput);
                            // Contact details are saved with the first flag false before the
                            // payment screen opens. They are kept even if payment is not
                            // completed.
                            PaymentSelectionActivityV2.this.session.saveContactDetails(false, PaymentSelectionActivityV2.this.nameField.getText().toString(), PaymentSelectionActivityV2.this.mobileField.getText().toString(), PaymentSelectionActivityV2.this.emailField.getText().toString());
                            // The log line labelled "OrderId" records the md5 result, not the raw
                            // order id.
                            Log.e(PaymentSelectionActivityV2.this.logTag, "OrderId: " + checksum);
                            // The application context only resolves the component. The activity
                            // itself starts the intent, so no new-task flag is needed.
                            Intent payIntent = new Intent(PaymentSelectionActivityV2.this.getApplicationContext(), PayCCAvenueActivity.class);
                            payIntent.putExtra("RedirectURL", PaymentSelectionActivityV2.this.redirectUrl);
                            payIntent.putExtra("ORDER_ID", checksum);
                            payIntent.putExtra("EcommerceOrderId", PaymentSelectionActivityV2.this.ecommerceOrderId);
                            // IsReturnTrip carries the raw trip type int, not a boolean. Amounts
                            // go as String.valueOf text and seat counts as ints.
                            payIntent.putExtra("IsReturnTrip", PaymentSelectionActivityV2.this.session.getTripType());
                            if (PaymentSelectionActivityV2.this.session.getTripType() == 2) {
                                payIntent.putExtra("OnwardTotalPayableAmount", String.valueOf(PaymentSelectionActivityV2.this.fareAmount));
                                payIntent.putExtra("OnwardTotalSeat", PaymentSelectionActivityV2.this.onwardBooking.getTotalSeats());
                                payIntent.putExtra("OnwardProduct", PaymentSelectionActivityV2.this.onwardBooking.getFromCityName() + " To " + PaymentSelectionActivityV2.this.onwardBooking.getToCityName());
                                payIntent.putExtra("OnwardCategory", String.valueOf(PaymentSelectionActivityV2.this.onwardBooking.getCategoryId()));
                                // The SKU text is "<routeId> - <tripId>". For example, 12 and 345
                                // give "12 - 345".
                                payIntent.putExtra("OnwardProductSKU", PaymentSelectionActivityV2.this.onwardBooking.getRouteId() + " - " + PaymentSelectionActivityV2.this.onwardBooking.getTripId());
                                // The return amount is netTotal, the type 2 leg's onwardSeatY.
                                // Together with fareAmount it makes up grandTotal.
                                payIntent.putExtra("ReturnTotalPayableAmount", String.valueOf(PaymentSelectionActivityV2.this.netTotal));
                                payIntent.putExtra("ReturnTotalSeat", PaymentSelectionActivityV2.this.returnBooking.getTotalSeats());
                                payIntent.putExtra("ReturnProduct", PaymentSelectionActivityV2.this.returnBooking.getFromCityName() + " To " + PaymentSelectionActivityV2.this.returnBooking.getToCityName());
                                payIntent.putExtra("ReturnCategory", String.valueOf(PaymentSelectionActivityV2.this.returnBooking.getCategoryId()));
                                payIntent.putExtra("ReturnProductSKU", PaymentSelectionActivityV2.this.returnBooking.getRouteId() + " - " + PaymentSelectionActivityV2.this.returnBooking.getTripId());
                            } else {
                                payIntent.putExtra("OnwardTotalPayableAmount", String.valueOf(PaymentSelectionActivityV2.this.fareAmount));
                                payIntent.putExtra("OnwardTotalSeat", PaymentSelectionActivityV2.this.onwardBooking.getTotalSeats());
                                payIntent.putExtra("OnwardProduct", PaymentSelectionActivityV2.this.onwardBooking.getFromCityName() + " To " + PaymentSelectionActivityV2.this.onwardBooking.getToCityName());
                                payIntent.putExtra("OnwardCategory", String.valueOf(PaymentSelectionActivityV2.this.onwardBooking.getCategoryId()));
                                payIntent.putExtra("OnwardProductSKU", PaymentSelectionActivityV2.this.onwardBooking.getRouteId() + " - " + PaymentSelectionActivityV2.this.onwardBooking.getTripId());
                            }
                            // Unlike the pass-booking path, this screen is not finished, so it
                            // stays on the back stack. overridePendingTransition must follow
                            // startActivity to apply to that transition.
                            PaymentSelectionActivityV2.this.startActivity(payIntent);
                            PaymentSelectionActivityV2.this.overridePendingTransition(AnimIds.slide_in, AnimIds.slide_out);
                        } catch (Exception ignored9) {
                        }
                    } else {
                        // With an order id but no redirect URL, the submit is cleared and
                        // agentMessage is shown instead of opening payment.
                        PaymentSelectionActivityV2.this.submitFlagQ = 0;
                        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivityV2.this);
                        builder.setMessage(PaymentSelectionActivityV2.this.agentMessage)
                                .setTitle(PaymentSelectionActivityV2.this.getString(StringIds.alert_title))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        dialog = builder.create();
                        // The window exists once create() returns, so the animation can be set
                        // before show().
                        dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
                        dialog.show();
                    }
                } else {
                    // No usable order id clears the submit and shows agentMessage.
                    PaymentSelectionActivityV2.this.submitFlagQ = 0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSelectionActivityV2.this);
                    builder.setMessage(PaymentSelectionActivityV2.this.agentMessage)
                            .setTitle(PaymentSelectionActivityV2.this.getString(StringIds.alert_title))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    dialog = builder.create();
                    dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
                    dialog.show();
                }
            } else if (!methodName.equals("GetCardCustomerResendOTP")) {
                if (methodName.equals("B2C_CheckValidConfirmPass")) {
                    try {
                        // There is no null check here; the try absorbs a null progressDialog as
                        // well as a failing dismiss.
                        PaymentSelectionActivityV2.this.progressDialog.dismiss();
                    } catch (Exception ignored10) {
                    }
                    PaymentSelectionActivityV2.this.parseCardResponse(response, "CheckValidConfirmPass");
                    // A confirmStatusN of 0 keeps the pass unverified. The card field shows
                    // otpErrorO when it has text, otherwise the stock invalid-pass message.
                    if (PaymentSelectionActivityV2.this.confirmStatusN == 0) {
                        try {
                            PaymentSelectionActivityV2.this.cardNumberField.requestFocus();
                            if (PaymentSelectionActivityV2.this.otpErrorO == null ||
                                    PaymentSelectionActivityV2.this.otpErrorO.length() <= 0) {
                                PaymentSelectionActivityV2.this.cardNumberField.setError(PaymentSelectionActivityV2.this.getString(StringIds.invalid_pass_details));
                            } else {
                                PaymentSelectionActivityV2.this.cardNumberField.setError(PaymentSelectionActivityV2.this.otpErrorO);
                            }
                        } catch (Exception ignored11) {
                        }
                        return;
                    }
                    // After verification, the button shows the verified text and is disabled, so
                    // the same pass cannot be checked twice. Focus moves to the coupon field.
                    PaymentSelectionActivityV2.this.couponCodeField.requestFocus();
                    PaymentSelectionActivityV2.this.confirmButton.setText(PaymentSelectionActivityV2.this.getString(StringIds.verified));
                    PaymentSelectionActivityV2.this.confirmButton.setEnabled(false);
                } else if (methodName.equals("B2C_ConfirmPassBookingV2")) {
                    try {
                        PaymentSelectionActivityV2.this.progressDialog.dismiss();
                    } catch (Exception ignored12) {
                    }
                    PaymentSelectionActivityV2.this.parsePaymentResponse(response, "ConfirmPassBooking");
                    // Pass booking succeeds only with confirmResultR == 1 and a non-empty
                    // orderIdResponse. The payment redirect URL then comes from baseFareResponse.
                    if (PaymentSelectionActivityV2.this.confirmResultR == 1 &&
                            PaymentSelectionActivityV2.this.orderIdResponse != null &&
                            PaymentSelectionActivityV2.this.orderIdResponse.length() > 0) {
                        String checksumInput = PaymentSelectionActivityV2.this.orderIdResponse + "|76";
                        String checksum = PaymentSelectionActivityV2.this.md5(checksumInput);
                        Log.e(PaymentSelectionActivityV2.this.logTag, "OrderId: " + checksum);
                        try {
                            DroppingBoardingSelectionActivity.selectedDropIndex = 0;
                            DroppingBoardingSelectionActivity.selectedBoardingIndex = 0;
                            Intent payIntent = new Intent(PaymentSelectionActivityV2.this, PayCCAvenueActivity.class);
                            payIntent.putExtra("ORDER_ID", checksum);
                            payIntent.putExtra("RedirectURL", PaymentSelectionActivityV2.this.baseFareResponse);
                            PaymentSelectionActivityV2.this.startActivity(payIntent);
                            // finish() removes this screen, so going back from payment does not
                            // return here.
                            PaymentSelectionActivityV2.this.finish();
                        } catch (Exception ignored13) {
                        }
                        return;
                    }
                    // On failure, lastBookingId is shown as the toast text when present; otherwise
                    // a fixed retry message is shown.
                    if (PaymentSelectionActivityV2.this.lastBookingId != null &&
                            PaymentSelectionActivityV2.this.lastBookingId.length() > 0) {
                        Toast.makeText(PaymentSelectionActivityV2.this, PaymentSelectionActivityV2.this.lastBookingId, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(PaymentSelectionActivityV2.this, "Try Again !", Toast.LENGTH_LONG).show();
                    }
                } else if (methodName.equals("Verfiy_CustomerLogin")) {
                    // "Verfiy_CustomerLogin" is matched exactly as spelled. The session stores
                    // login details only when custStatus is 1 and custId is positive.
                    PaymentSelectionActivityV2.this.parseCustomerResponse(response, "Registration");
                    if (PaymentSelectionActivityV2.this.custStatus == 1 && PaymentSelectionActivityV2.this.custId > 0) {
                        PaymentSelectionActivityV2.this.session.setLoginDetails(true, PaymentSelectionActivityV2.this.custName, PaymentSelectionActivityV2.this.custMobile, PaymentSelectionActivityV2.this.custEmail);
                        PaymentSelectionActivityV2.this.session.setCustomerId(PaymentSelectionActivityV2.this.custId);
                        PaymentSelectionActivityV2.this.session.setCustomerPassword(PaymentSelectionActivityV2.this.custPassword);
                        PaymentSelectionActivityV2.this.session.setLoggedIn(Boolean.valueOf(true));
                    } else {
                        Toast.makeText(PaymentSelectionActivityV2.this, PaymentSelectionActivityV2.this.custMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                try {
                    PaymentSelectionActivityV2.this.progressDialog.dismiss();
                } catch (Exception ignored14) {
                }
                // "" + resendOtpD shows the text "null" if the parse leaves the field null.
                PaymentSelectionActivityV2.this.parseStatusMessage(response, "ResendOTP");
                Toast.makeText(PaymentSelectionActivityV2.this, "" + PaymentSelectionActivityV2.this.resendOtpD, Toast.LENGTH_LONG).show();
            }
        }
    }
}
