/*
 * Collects the passenger's name, mobile and email, refreshes the fare totals from the
 * discount-coupon service, then reserves the seats and hands off to a payment activity, with a
 * pass-card path that is checked and OTP-verified before payment. Button handlers and the contact
 * picker fill the input fields, and validateAndSubmit and the card and coupon buttons start
 * ServiceCallTask requests whose replies return on the main thread to onResult. There the matching
 * parse method writes the reply into activity fields, and each branch reads those fields to build
 * the next request, so submitFlagQ, confirmStatusN and the fare sums decide which step follows.
 * onCreate must run its journey-type block, which seeds the fare texts, ids, totals and seat
 * summaries, before any request is built.
 */
package com.galnofen.shrinathbus.activity;

import res.DrawableIds;
import res.StringIds;

import res.LayoutIds;
import res.ViewIds;
import res.AnimIds;
import res.StyleIds;
import network.NetworkChecker;
import webservice.RequestBuilder;
import webservice.ServiceClient;
import storage.AgentBookingStore;
import storage.OnwardBooking;
import session.SessionManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import crash.CrashHandler;
import util.AmountRounder;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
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

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Screen for choosing a payment option and filling in contact details. Each parse method reads an
 * XML service response into this activity's fields, which the UI and later requests then use.
 *
 * This screen collects contact details, coupon data and pass details, then drives the booking
 * chain through ServiceCallTask. Most fields are written by one response branch and read by the
 * next request, so their values depend on the order of the calls.
 */
public class PaymentSelectionActivityV2 extends AppCompatActivity
{	
	
	private int seatCount;
	/**
	 * One entry per GetDiscountCoupons node, filled by parseCouponList from STaxRoundUpAmount. The
	 * coupon-list branch copies the type 1 leg's entry to onwardTax and the type 2 leg's entry to
	 * returnTax, and both go out in the block, order and pass confirm requests.
	 */
	private double[] staxRoundUpAmounts;
	private String cardPayableAmount;
	/**
	 * Set by parseCouponList from the Couponid tag. The coupon-list branch copies it into
	 * appliedCouponId, which is the coupon id sent in the block, order and pass confirm requests.
	 * A reply without the tag leaves the previous id in place.
	 */
	private int couponId;
	/**
	 * Parallel to journeyTypes, so index i holds node i's BaseFareList text. The coupon-list loop
	 * copies it into onwardBaseFares or returnBaseFares by leg type. The array is rebuilt on every
	 * coupon-list reply, so a node without the tag leaves null at its index.
	 */
	private String[] baseFareLists;
	private String cardOriginalAmount;
	private int passengerCount;
	private String[] serviceTaxLists;
	private String rechargeDiscount;
	private Button applyCouponButton;
	private String[] roundUpLists;
	private Button payButton;
	private String[] seatStrings;
	/**
	 * Balance text from the CCM_Balance tag of the pass check reply. confirmButton clears the
	 * other card fields before a new check but not this one, so a reply without the tag keeps the
	 * earlier balance. payButton parses it with Double.parseDouble to split grandTotal into a paid
	 * part and a refund part.
	 */
	private String ccmBalance;
	private EditText nameField;
	private int[] discountStatuses;
	private EditText mobileField;
	public double onwardBaseFare;
	private EditText emailField;
	public double onwardServiceTax;
	private Button walletButton;
	private CheckBox termsCheckBox;
	public double onwardRoundUp;
	private Button cardPayButton;
	private TextView journeyLabel;
	public String onwardBaseFareList;
	private Button otpButton;
	private TextView seatsLabel;
	public String onwardServiceTaxList;
	private LinearLayout cardLayout;
	private TextView fareLabel;
	public String onwardRoundUpList;
	private EditText cardNumberField;
	private TextView serviceTaxLabel;
	public double returnBaseFare;
	private EditText otpField;
	private TextView payableLabel;
	public double returnServiceTax;
	private LinearLayout otpLayout;
	private TextView discountLabel;
	public double returnRoundUp;
	private ProgressDialog progressDialog;
	public double onwardDiscount;
	private Date bookingDate;
	public double returnDiscount;
	private SimpleDateFormat bookingDateFormat;
	public String returnBaseFareList;
	private String journeyDateText;
	public String returnServiceTaxList;
	private NetworkChecker networkChecker;
	private EditText couponField;
	public String returnRoundUpList;
	private Button redeemButton;
	/**
	 * Rounded sum of both legs' discounts, set by the coupon-list branch and 0 until that reply
	 * arrives. updateSummaryViews shows the discount layout only when it is above 0. The block,
	 * order and pass requests carry it as the extra charge argument and, through amountPaid2, as
	 * the amount paid.
	 */
	public double extraCharge;
	private String custPassword;
	private TextView couponStatusLabel;
	private String seatNumbers;
	private int custId;
	private Button confirmButton;
	private String seatGenders;
	private String custName;
	private Dialog couponDialog;
	private String passengerNames;
	private String custEmail;
	private int paymentMode;
	private String passengerAges;
	private String custMobile;
	private int onwardSeatCount;
	private String custMessage;
	private int returnSeatCount;
	private int custStatus;
	private String paymentMethod;
	private String returnDate;
	private String pickedPhoneNumber;
	private TextView walletBalanceLabel;
	String couponListMessage;
	private int routeId;
	private TextView cardBalanceLabel;
	String successMessage;
	private int blockStatus;
	private ImageView walletIcon;
	private SessionManager session;
	private String blockMessage;
	private ScrollView scrollView;
	private OnwardBooking onwardBooking;
	private int returnRouteId;
	private View rootView;
	private AgentBookingStore returnBooking;
	private int companyId;
	private String[] onwardSeats;
	private double walletBalance;
	private TextView boardingLabel;
	private String[] returnSeats;
	private TextView busTypeLabel;
	/**
	 * Order id from the Insert_Order reply. The order branch needs it to be non-null, non-empty
	 * and not "0" before it hashes it into the ORDER_ID extra. parseOrderResponse does not clear
	 * it first, so a reply that lacks OrderID keeps the previous id.
	 */
	private String ecommerceOrderId;
	private String transactionId;
	private TextView onwardSeatsLabel;
	private TextView insuranceLabel;
	private String paymentUrl;
	private TextView returnSeatsLabel;
	/**
	 * OTP text taken from the pass check reply. payButton compares the typed OTP against it with
	 * equalsIgnoreCase. confirmButton sets it to "" before each check, so an empty reply value
	 * cannot match a non-empty entry.
	 */
	private String lastOtpValue;
	private TextView addonLabel;
	private String email;
	private String boardingPointId;
	private TextView noteLabel;
	private String returnBoardingPointId;
	private TextView giftLabel;
	private String mobile;
	private Button payNowButton;
	private TextView baseFareLabel;
	private String[] seatFares;
	private String fromCity;
	private String passMessage;
	private TextView priceLabel;
	private String toCity;
	private int confirmResultR;
	private double totalFare;
	private String busNumber;
	private String gatewayUrl;
	private TextView discountInfoLabel;
	private double onwardTotalBaseFare;
	private String pickupTime;
	private String merchantOrderId;
	private TextView grandTotalLabel;
	/**
	 * The amount charged for the whole booking. onCreate seeds it from the stored total fares
	 * (onward plus return on a round trip). The coupon-list branch replaces it with fareAmount +
	 * netTotal, and a value of 0 or below there stops the flow. payButton compares it against
	 * ccmBalance on the round-trip pass path.
	 */
	private double grandTotal;
	/**
	 * Leg type per GetDiscountCoupons node, read from JourneyType. The coupon-list loop treats 1
	 * as the onward leg and 2 as the return leg. Its length sets how many entries that loop reads
	 * from every parallel array, and parseCouponList allocates all of them with the same length.
	 */
	private int[] journeyTypes;
	private String orderIdResponse;
	private LinearLayout discountLayout;
	private double serviceTax;
	private double[] totalBaseFares;
	/**
	 * IsPrepaidCard from the pass check reply. confirmButton resets it to 0 before each check, and
	 * the pass confirm requests send it twice, once in each leg's card block.
	 */
	private int isPrepaidCard;
	private LinearLayout walletLayout;
	private double baseAmount;
	private double[] totalStaxWithoutRoundUps;
	private ImageView cardIcon;
	private double roundUpAmount;
	private double[] totalStaxes;
	private String baseFareResponse;
	private ImageView otpIcon;
	double couponDiscount;
	private double[] totalPayableAmounts;
	private String cardRoundUp;
	double netPayable;
	private double[] totalDiscounts;
	/**
	 * Builds every request body this screen sends: coupon lookups, seat blocks, order inserts,
	 * pass checks, OTP resends and pass confirms. Its argument order must match each builder
	 * exactly.
	 */
	private RequestBuilder bookingApi = new RequestBuilder();
	/**
	 * Used two ways: parseDocument turns reply text into a DOM for the parse methods on the main
	 * thread, and callService runs the request inside ServiceCallTask.doInBackground on a worker
	 * thread.
	 */
	private ServiceClient serviceClient = new ServiceClient();
	/**
	 * Starts empty. validateAndSubmit and the card buttons fill it from mobile when it is empty.
	 * Before each block, the coupon-list branch sets it to the session's stored mobile, or to the
	 * typed mobile when none is stored.
	 */
	private String alternatePhone = "";
	private String remarks = "";
	private String redirectUrl = "";
	private String agentMessage = "";
	/**
	 * Coupon code from the latest reply. parseCouponCode reads it from the lowercase couponcode
	 * tag and parseCouponList reads it from CouponCode. The default-coupon branch and the
	 * coupon-list loop copy it into couponCode2.
	 */
	String couponCode = "";
	private String walletMessage = "";
	private String walletStatus = "";
	private int retryCount = 0;
	private int selectedPaymentIndex = 0;
	private double walletAmount = 0.0;
	private double cardAmount = 0.0;
	/**
	 * Card number echoed by the pass check reply. payButton requires the card field, trimmed and
	 * compared without case, to equal it. Editing the card after a successful check therefore
	 * blocks payment until the card is checked again.
	 */
	private String cardNo = "";
	private String cardId = "";
	/**
	 * IsValid from the pass check reply, reset to 0 by confirmButton and checkOtpButton. payButton
	 * proceeds only when it is 1. After a successful seat block, a value of 1 sends
	 * B2C_ConfirmPassBookingV2 in place of Insert_Order.
	 */
	private int confirmStatusN = 0;
	private int paymentStep = 1;
	private String selectedCardType = "";
    /**
     * 1 only after applyCouponButton passes all its checks. The coupon-list branch blocks seats
     * only while it is 1. An empty reply, a total of 0 or below, a failed order and
     * applyCouponButton2 all set it back to 0.
     */
    private int submitFlagQ = 0;
    /**
     * errorFlag == 1 makes the coupon-list branch show couponListMessage. The dialog's OK button
     * clears it.
     */
    private int errorFlag = 0;
	private String logTag = "PaymentSelection Activity";

    /**
     * tripType is 2 for a round trip and 1 otherwise, and journeyId comes from the session.
     * returnAgentId is the return booking's company id, or 0 on a one-way trip. All of these go
     * into the coupon request.
     */
    private int appliedCouponId, bookingStatus, departmentCategory, tripType, returnAgentId,
            childCount, journeyId, gatewayType, onwardCount;
    /**
     * Seat counts sent in every coupon request. returnSeatTotal stays 0 on a one-way trip because
     * only the round-trip branch of onCreate sets it.
     */
    private int onwardSeatTotal = 0;
    private int returnSeatTotal = 0;
    /**
     * applyCardButton sets it to 0 and checkOtpButton sets it back to 1.
     */
    private int otpStage = 1;
    private int[] seatIds;

    /**
     * The four fare texts hold the stored base fares and service charges as strings, and the
     * coupon requests parse them with Double.valueOf. busType and bankCode begin as bus type names
     * and are later replaced with seat lists by the default-coupon branch.
     */
    private String travelDate, returnBaseFareText,
            returnServiceChargeText, onwardServiceChargeText, onwardBaseFareText, deviceId, agentCode, gatewayName, paymentReference,
            journeyType, customerName,
            onwardSeatString, returnSeatString, busType, bankCode,
            cardServiceTax, cardTotalNetAmount;
    /**
     * The coupon code actually applied, sent in the block, order and pass confirm requests. It is
     * copied from couponCode after the default lookup and on every pass of the coupon-list loop.
     * applyCouponButton sends it again when no code is typed.
     */
    private String couponCode2 = "";
    /**
     * Onward per-seat summary built in onCreate: for each seat, code, fare, tax and fare+tax
     * separated by commas, with seats joined by '*'.
     */
    private String extraF = "";
    /**
     * Return-leg summary in the same format. Only a round trip builds it; on a one-way trip it
     * stays "".
     */
    private String extraG = "";
    private String ccmMessage = "";
    private String cardNumber = "";
    private String routeLabel = "";
    String couponMessage;
    String couponCodeValue;
    /**
     * The session flags split on commas. Index 5 equal to "0" sends payment taps to
     * DisabledActivity, and index 9 equal to "1" shows the card section. The flag text needs at
     * least ten entries, or the index 9 check in onCreate throws ArrayIndexOutOfBoundsException.
     */
    private String[] seatNames, onwardDateParts, returnDateParts, activityFlags;

    /**
     * Per-leg tax and base values from the coupon-list reply. cgstAmount and the onward values
     * come from the type 1 node, and the return values from the type 2 node. They are sent
     * unchanged in the block, order and pass confirm requests.
     */
    public double cgstAmount, onwardTax, returnTotalBaseFare, returnStaxWithoutRoundUp, onwardStaxWithoutRoundUp,
            additionalAmount, returnTax;
    public String onwardBaseFares, onwardServiceTaxes, onwardRoundUps, returnBaseFares, returnServiceTaxes, returnRoundUps;
    /**
     * fareAmount and netTotal are the onward and return payable amounts. onCreate seeds them from
     * the stored totals, and the coupon-list branch resets them and refills them from
     * totalPayableAmounts. Their sum becomes grandTotal, and the order branch also puts them in
     * the payment extras.
     */
    private double fareAmount, netTotal, amountPaid2;
    /**
     * Onward and return discounts from the type 1 and type 2 nodes. Their rounded sum is
     * extraCharge.
     */
    private double onwardTotalDiscount = 0.0;
    private double returnTotalDiscount = 0.0;
    /**
     * Copied once in onCreate from the seeded onward and return totals. The coupon-list branch
     * does not change them, so every coupon request sends these first values.
     */
    double finalAmount, paidAmount;
    private double[] seatBaseFares, seatTaxes;

    private Button backButton, applyCardButton, applyCouponButton2,
            haveCouponButton, checkOtpButton;
    private EditText couponInputField, otpInputField;
    private TextView totalAmountLabel, termsLabel, amountLabel, couponLabel,
            couponMessageLabel, titleLabel, discountLabel2, onwardTotalView, couponLabel2;
    private TextView timeSlotLabel, dateLabel;
    private LinearLayout otpSectionLayout, couponLayout;
    private ImageView backButton2, pickContactIcon, pickContactIconAlt;
    private ScrollView scrollContainer;
    private View divider;
    private Dialog confirmDialog;
    private String passHolderName;
    private String passHolderMobile;
    private String passHolderEmail;
    public double returnCgstAmount;
    private ImageView backImage;
    private int onwardOption;
    private int returnOption;
    private double optionAmount;
    private TextView infoLabel;
    private TextView summaryLabel;
    private String passRemarks;
    private TextView remarkLabel;
    private TextView footerLabel;
    private int passId;
    private String passName;
    private String passNumber;
    private String passValidFrom;
    private String passValidTo;
    /**
     * StatusMsg from the pass check reply. When it is non-empty it replaces the stock invalid-pass
     * error on the card field.
     */
    private String passCheckMessage = "";
    private String resendOtpMessage = "";

	/**
	 * Rejects a whole inserted chunk if any of its characters is not an ASCII letter, digit or
	 * space. For example, pasting "ab#" inserts nothing, because returning "" replaces the source
	 * text.
	 */
	private InputFilter alphanumericFilter = new InputFilter() {
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	            for (int i = start; i < end; i++) {
	                // A new Pattern is compiled for each character. The trailing * also lets an
	                // empty string match, but each call here tests exactly one character.
	                if (!(Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 ]*").matcher(String.valueOf(source.charAt(i))).matches()))
	                {
	                    return "";
	                }
	            }
	            // Returning null tells the EditText to keep the input as typed.
	            return null;
	        }
	    };
	    
	    /**
	     * Same rule as alphanumericFilter, limited to the digits 0 to 9. Pasting "12a" inserts
	     * nothing.
	     */
	    private InputFilter digitsFilter = new InputFilter() {
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	            for (int i = start; i < end; i++) {
	                if (!(Pattern.compile("[1234567890]").matcher(String.valueOf(source.charAt(i))).matches()))
	                {
	                    return "";
	                }
	            }
	            return null;
	        }
	    };

	    /**
	     * The one runtime permission requested before opening the contact picker.
	     */
	    private String[] CONTACTS_PERMISSIONS = {
	            Manifest.permission.READ_CONTACTS
	    };
	    
	    /**
	     * Shows msgPer in a dialog that can't be cancelled by back or outside taps. Its only
	     * button closes it and does nothing else.
	     */
	    private void showPermissionDialog(String msgPer) {
	        new AlertDialog.Builder(this)
	        .setTitle("Permission Request")

	        .setMessage(msgPer)
	        .setCancelable(false)
	        .setPositiveButton(android.R.string.yes,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(
	                            DialogInterface dialog,
	                            int which) {
	                    }
	                })

	        .setIcon(DrawableIds.alertIcon).show();
	    }
	    
	    /**
	     * Returns false at the first permission not granted. It returns true below Android M, or
	     * when context or permissions is null, since no runtime check is made then.
	     */
	    public static boolean hasPermissions(Context context, String... permissions) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
	            for (String permission : permissions) {
	                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
	                    return false;
	                }
	            }
	        }
	        return true;
	    }
	    
	    /**
	     * Opens the system contact picker, asking for READ_CONTACTS first on Android M and above.
	     * Without the permission it only makes the request, and onRequestPermissionsResult calls
	     * this method again once it is granted.
	     */
	    private void pickContact() {
	        Intent pickContactIntent = null;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            if (!hasPermissions(this, CONTACTS_PERMISSIONS)) {
	                // 510 is the request code onRequestPermissionsResult checks for.
	                ActivityCompat.requestPermissions(this, CONTACTS_PERMISSIONS, 510);
	            } else {
	                pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	                // Request code 1 is the code onActivityResult handles.
	                startActivityForResult(pickContactIntent, 1);
	            }
	        } else {
	            pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	            startActivityForResult(pickContactIntent, 1);
	        }
	    }
	    
	    /**
	     * Fills blockMessage, blockStatus and blockId from the named element. A failed parse of
	     * Status or BlockID leaves the previous number in place.
	     */
	    public void parseStatusResponse(String xml, String inTag) 
	    {
	 		// parseDocument turns the reply text into a DOM. Elements with the given tag are then
	 		// searched anywhere in the tree.
	 		Document doc = serviceClient.parseDocument(xml);
	
	 		NodeList nodes = doc.getElementsByTagName(inTag);
	 		
	 		if(nodes.getLength() > 0)
	 		{
	 		// Each matching element overwrites the three fields, so with several elements the
	 		// values of the last one remain.
	 		for (int i = 0; i <= nodes.getLength(); i++) 
	 		{
	 			Element e = (Element) nodes.item(i);
	 			
	 			if(e != null) 
	 			{
	 			
	 				// A missing tag gives an empty list, item(0) is then null, and getTextContent
	 				// on it throws. Each read has its own try, so only that field is skipped.
	 				try{ this.blockMessage = e.getElementsByTagName("Message").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.blockStatus = Integer.parseInt(e.getElementsByTagName("Status").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.blockId = Integer.parseInt(e.getElementsByTagName("BlockID").item(0).getTextContent());} catch(Exception e1){}
	 				
	 			}
	 		}
	 		}
	    }
	 
	 	/**
	 	 * Allocates all twelve per-node arrays at the node count before reading anything, so each
	 	 * call discards the previous reply's arrays. Index i of every array belongs to node i. A
	 	 * reply with no matching node leaves zero-length arrays, and the coupon-list loop then
	 	 * changes no per-leg field.
	 	 */
	 	public void parseCouponList(String xml, String inTag) 
	    {
	 		Document doc = serviceClient.parseDocument(xml);
	
	 		NodeList nodes = doc.getElementsByTagName(inTag);
	 		
	 		this.journeyTypes = new int[nodes.getLength()];
	 		this.totalBaseFares = new double[nodes.getLength()];
	 		this.totalStaxWithoutRoundUps = new double[nodes.getLength()];
	 		this.totalStaxes = new double[nodes.getLength()];
	 		this.totalPayableAmounts = new double[nodes.getLength()];
	 		this.totalDiscounts = new double[nodes.getLength()];
	 		this.staxRoundUpAmounts = new double[nodes.getLength()];
	 		this.baseFareLists = new String[nodes.getLength()];
	 		this.serviceTaxLists = new String[nodes.getLength()];
	 		this.roundUpLists = new String[nodes.getLength()];
	 		this.seatStrings = new String[nodes.getLength()];
	 		this.discountStatuses = new int[nodes.getLength()];
	 		
	 		if(nodes.getLength() > 0)
	 		{
	 		for (int i = 0; i <= nodes.getLength(); i++) 
	 		{
	 			Element e = (Element) nodes.item(i);
	 			
	 			if(e != null) 
	 			{
	 			
	 				// A missing or non-numeric JourneyType leaves 0 at this index, which the
	 				// coupon-list loop treats as neither leg.
	 				try{ this.journeyTypes[i] = Integer.parseInt(e.getElementsByTagName("JourneyType").item(0).getTextContent());} catch(Exception e1){}
	 				// couponId, couponCode and couponListMessage are single fields, so after the
	 				// loop they hold the value from the last node that had the tag.
	 				try{ this.couponId = Integer.parseInt(e.getElementsByTagName("Couponid").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.couponCode = e.getElementsByTagName("CouponCode").item(0).getTextContent();} catch(Exception e1){}
	 				// Amounts are parsed with Double.valueOf, so "450.50" becomes 450.5. A missing
	 				// or bad value leaves 0.0 at this index, and that 0.0 then goes into the sums.
	 				try{ this.totalBaseFares[i] = Double.valueOf(e.getElementsByTagName("TotalBaseFare").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.totalStaxWithoutRoundUps[i] = Double.valueOf(e.getElementsByTagName("TotalStaxWithOutRoundUp").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.totalStaxes[i] = Double.valueOf(e.getElementsByTagName("TotalStax").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.totalPayableAmounts[i] = Double.valueOf(e.getElementsByTagName("Totalpayableamount").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.totalDiscounts[i] = Double.valueOf(e.getElementsByTagName("TotalDiscount").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.staxRoundUpAmounts[i] = Double.valueOf(e.getElementsByTagName("STaxRoundUpAmount").item(0).getTextContent());} catch(Exception e1){}
	 				// The three list strings are kept as received and forwarded unchanged as the
	 				// onward or return list fields.
	 				try{ this.baseFareLists[i] = e.getElementsByTagName("BaseFareList").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.serviceTaxLists[i] = e.getElementsByTagName("ServiceTaxList").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.roundUpLists[i] = e.getElementsByTagName("RoundUpList").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.couponListMessage = e.getElementsByTagName("CouponMsg").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.seatStrings[i] = e.getElementsByTagName("SeatStringPara").item(0).getTextContent();} catch(Exception e1){}
	 				// DiscountStatus is stored per node, but the coupon-list branch does not read
	 				// it.
	 				try{ this.discountStatuses[i] = Integer.parseInt(e.getElementsByTagName("DiscountStatus").item(0).getTextContent());} catch(Exception e1){}
	 				
	
	 			}
	 		}
	 	}
		
	 
	    }
	 	
	 	/**
	 	 * Reads the Insert_Order reply. Only fields whose tags are present change. redirectUrl and
	 	 * agentMessage start as "" and otherwise keep values from an earlier reply.
	 	 */
	 	public void parseOrderResponse(String xml, String inTag) 
	    {
	 		Document doc = serviceClient.parseDocument(xml);
	
	 		NodeList nodes = doc.getElementsByTagName(inTag);
	 		
	 		if(nodes.getLength() > 0)
	 		{
	 		for (int i = 0; i <= nodes.getLength(); i++) 
	 		{
	 			Element e = (Element) nodes.item(i);
	 			
	 			if(e != null) 
	 			{
	 			
	 				try{ this.ecommerceOrderId = e.getElementsByTagName("OrderID").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.redirectUrl = e.getElementsByTagName("RedirectURL").item(0).getTextContent();} catch(Exception e1){}
	 				// The tag name is matched exactly, case and spelling included. agentMessage is
	 				// the text of the alert shown when the order has no usable id or redirect.
	 				try{ this.agentMessage = e.getElementsByTagName("Massage").item(0).getTextContent();} catch(Exception e1){}
	 				// CustPassword is read here, from the order reply. The customer-login branch
	 				// later stores this value in the session.
	 				try{ this.custPassword = e.getElementsByTagName("CustPassword").item(0).getTextContent();} catch(Exception e1){}
	 				
	
	 			}
	 		}
	 		}
	    }
	 	
	 	
	 	/**
	 	 * Fills the customer fields from Registration elements. The login branch accepts them only
	 	 * when custStatus is 1 and custId is above 0.
	 	 */
	 	public void parseCustomerResponse(String xml, String inTag) 
	    {
	 		Document doc = serviceClient.parseDocument(xml);
	
	 		NodeList nodes = doc.getElementsByTagName(inTag);
	 		
	 		if(nodes.getLength() > 0)
	 		{
	 		for (int i = 0; i <= nodes.getLength(); i++) 
	 		{
	 			Element e = (Element) nodes.item(i);
	 			
	 			if(e != null) 
	 			{
	 			
	 				try{ this.custId = Integer.parseInt(e.getElementsByTagName("CustId").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.custName = e.getElementsByTagName("CustName").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.custEmail = e.getElementsByTagName("CustEmail").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.custMobile = e.getElementsByTagName("CustMobile").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.custMessage = e.getElementsByTagName("Msg").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.custStatus = Integer.parseInt(e.getElementsByTagName("Status").item(0).getTextContent());} catch(Exception e1){}
	 				
	
	 			}
	 		}
	 		}
	    }
	 
	 	/**
	 	 * No length or null check is made. A null element makes e.getElementsByTagName throw
	 	 * inside the try, the throw is caught, and resendOtpMessage keeps its previous value.
	 	 */
	 	public void parseStatusMessage(String xml, String inTag) 
	    {
	 		Document doc = serviceClient.parseDocument(xml);
	
	 		NodeList nodes = doc.getElementsByTagName(inTag);
	 		
	 		for (int i = 0; i <= nodes.getLength(); i++) 
	 		{
	 			Element e = (Element) nodes.item(i);
	 			
	 			try{ this.resendOtpMessage = e.getElementsByTagName("StatusMessage").item(0).getTextContent();} catch(Exception e1){}
	 			
	 		}
	 	
	    }
	 	
	 	/**
	 	 * Hex-encodes the MD5 digest of s's bytes, two lowercase hex digits per byte, giving 32
	 	 * characters on success. It returns null only when the MD5 algorithm is unavailable. Both
	 	 * order paths feed it "<orderId>|76" to build the ORDER_ID extra.
	 	 */
	 	public String md5(String s) 
	 	{
	        try 
	        {
	            // Create MD5 Hash
	            MessageDigest digest = MessageDigest.getInstance("MD5");
	            // getBytes uses the platform default charset, so the same text could hash
	            // differently under another charset when it has non-ASCII characters.
	            digest.update(s.getBytes());
	            byte messageDigest[] = digest.digest();
	            
	            // Create Hex String
	            StringBuffer hexString = new StringBuffer();
	            for (int i=0; i < messageDigest.length; i++)
	            {
	            	// 0xFF & widens the signed byte to 0..255, so byte -1 gives "ff" and not
	            	// "ffffffff". Byte 10 gives "a", which the while loop pads to "0a".
	            	String h = Integer.toHexString(0xFF & messageDigest[i]);
	                while (h.length() < 2)
	                    h = "0" + h;
	                hexString.append(h);
	            }
	            return hexString.toString();
	            
	        } catch (NoSuchAlgorithmException e) 
	        {
	            e.printStackTrace();
	        }
	        return null;
	    }
	 	
	 	/**
	 	 * Reads the pass check reply into the card fields. There is no null check on e: a null
	 	 * element throws in each try, and all fourteen reads are skipped.
	 	 */
	 	public void parseCardResponse(String xml, String inTag) 
	    {
	 		Document doc = serviceClient.parseDocument(xml);
	
	 		NodeList nodes = doc.getElementsByTagName(inTag);
	 		
	 		for (int i = 0; i <= nodes.getLength(); i++) 
	 		{
	 			Element e = (Element) nodes.item(i);
	 			
	 			
	 				try{ this.cardNo = e.getElementsByTagName("CardNo").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.cardId = e.getElementsByTagName("CardID").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.lastOtpValue = e.getElementsByTagName("OTP").item(0).getTextContent();} catch(Exception e1){}
	 				// IsValid becomes confirmStatusN. Any value but 1 keeps payButton from paying,
	 				// and 0 makes the check branch mark the card field with an error.
	 				try{ this.confirmStatusN = Integer.parseInt(e.getElementsByTagName("IsValid").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.isPrepaidCard = Integer.parseInt(e.getElementsByTagName("IsPrepaidCard").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.baseFareResponse = e.getElementsByTagName("BaseFare").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.cardServiceTax = e.getElementsByTagName("ServiceTax").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.cardRoundUp = e.getElementsByTagName("RoundUP").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.cardPayableAmount = e.getElementsByTagName("CardPayableAmount").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.cardOriginalAmount = e.getElementsByTagName("CardOriginalAmount").item(0).getTextContent();} catch(Exception e1){}
	 				
	 				try{ this.rechargeDiscount = e.getElementsByTagName("DiscountRechrgeWise").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.cardTotalNetAmount = e.getElementsByTagName("TotalNetAmount").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.passCheckMessage = e.getElementsByTagName("StatusMsg").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.ccmBalance = e.getElementsByTagName("CCM_Balance").item(0).getTextContent();} catch(Exception e1){}
	 				
	 			
	 		}
	 		
	    }
	 	
	 	
	 	/**
	 	 * Both payButton paths clear these five fields before their requests, so a failed parse
	 	 * leaves blanks and 0, and the pass-confirm branch then reports failure.
	 	 */
	 	public void parsePaymentResponse(String xml, String inTag) 
	    {
	 		Document doc = serviceClient.parseDocument(xml);
	
	 		NodeList nodes = doc.getElementsByTagName(inTag);
	 		
	 		for (int i = 0; i <= nodes.getLength(); i++) 
	 		{
	 			Element e = (Element) nodes.item(i);
	 			
	 			
	 				try{ this.orderIdResponse = e.getElementsByTagName("OrderID").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.merchantOrderId = e.getElementsByTagName("M_OrderID").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.gatewayUrl = e.getElementsByTagName("PGURL").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.confirmResultR = Integer.parseInt(e.getElementsByTagName("Status").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.passMessage = e.getElementsByTagName("StrMsg").item(0).getTextContent();} catch(Exception e1){}
	 				
	 			
	 		}
	 		
	 	}
	 		
	    
	    
	
	 	/**
	 	 * Starts the coupon chain. It copies the email and mobile fields into email and mobile,
	 	 * fills alternatePhone from mobile when empty, and checks the email against a pattern
	 	 * whose last label must be two or more letters. On success it disables applyCouponButton,
	 	 * shows a progress dialog and requests GetDefaultDiscountCouponCode with agentId and both
	 	 * boarding point ids. onCreate, the mobile watcher, checkOtpButton and applyCouponButton
	 	 * call it. The mobile number is not checked here.
	 	 */
	 	public void validateAndSubmit()
	    {
	    	// A blank email field is replaced by a fixed default so the pattern check passes. A
	    	// non-blank field is taken untrimmed, so trailing spaces make it fail the pattern.
	    	this.email = TextUtils.isEmpty(this.emailField.getText().toString().trim()) ? "abc@gmail.com" : emailField.getText().toString();
	    	this.mobile = this.mobileField.getText().toString();
	
	    	if(this.alternatePhone == null || this.alternatePhone.length() <=0)
	    		this.alternatePhone = this.mobile;
	    	
	    	if(this.email == null || this.email.length() <=0 || !email.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))
	    	{
	    		Toast.makeText(this, StringIds.invalidEmailMessage, Toast.LENGTH_LONG).show();
	    	}
	    	
	    	else
	    	{
	    		// The button stays disabled until the coupon-list branch re-enables it for a
	    		// positive grandTotal. The block step there requires it to be enabled.
	    		this.applyCouponButton.setEnabled(false);
		        
		        try
		        {
		        	// The dialog is stored in progressDialog so the coupon-list branch or the
		        	// empty-reply path can dismiss it. A failure to show is ignored.
		        	progressDialog = new ProgressDialog(this);
			        progressDialog.setIndeterminate(true);
			        progressDialog.setMessage("Loading,Please Wait...");
			        progressDialog.setCancelable(false);
			        progressDialog.show();
		       
		        }catch(Exception e){}
		        
		        // Runs on the thread-pool executor, so it can overlap other ServiceCallTasks.
		        // onResult picks the next step by the method name "GetDefaultDiscountCouponCode".
		        new ServiceCallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"GetDefaultDiscountCouponCode",bookingApi.buildCouponRequest(this.agentId,this.boardingPointId,this.returnBoardingPointId,this.email,this.mobile)});
	    	}
	 	}
	 
	 	/**
	 	 * Reads the default coupon code from the lowercase couponcode tag. DOM tag names are
	 	 * case-sensitive, so this is a different tag from parseCouponList's CouponCode. couponCode
	 	 * is not cleared first, so a reply without the tag keeps the earlier code, and the
	 	 * default-coupon branch then copies it into couponCode2.
	 	 */
	 	public void parseCouponCode(String xml, String inTag) 
	    {
	 		Document doc = serviceClient.parseDocument(xml);
	
	 		NodeList nodes = doc.getElementsByTagName(inTag);
	 		
	 		if(nodes.getLength() > 0)
	 		{
		 		for (int i = 0; i <= nodes.getLength(); i++) 
		 		{
		 			Element e = (Element) nodes.item(i);
		 			
		 			if(e != null) 
		 			{
			 			try{ this.couponCode = e.getElementsByTagName("couponcode").item(0).getTextContent();} catch(Exception e1){}
			 			
		 			}
		 		}
	 		}
	    }
	 
	 		 	
	 	
		 	
	
	    	   	
		/**
		 * onCreate sets it to the onward booking's company id. It is sent as the agent id in the
		 * default-coupon, coupon-list and Insert_Order requests.
		 */
		private int agentId;
	    /**
	     * BlockID from the block reply. The block branch needs it above 0 together with
	     * blockStatus 1.
	     */
	    private int blockId;

		/**
		 * Fills the summary labels from the session and onwardBooking and shows the fare figures
		 * held at call time. onCreate calls it last, before any reply has arrived, so extraCharge
		 * is still 0 and the discount layout is hidden. serviceTax is the rounded onward charge on
		 * a one-way trip and 0 on a round trip. It also overwrites the totalAmountLabel text that
		 * onCreate set, using baseAmount in place of grandTotal.
		 */
		private void updateSummaryViews()
	    {
	    	this.boardingLabel.setText("Boarding Time -  " + this.session.getJourneyDate() + " At " + this.onwardBooking.getPickupTime());
	    	this.busTypeLabel.setText("Bus Type -  " + this.onwardBooking.getBusTypeName());
	    	this.operatorLabel.setText(this.onwardBooking.getCompanyName());
	        this.insuranceLabel.setText(this.onwardBooking.getInsuranceInfo());
	        this.addonLabel.setText("Journey Date -  " + this.session.getJourneyDate());
	        this.noteLabel.setText("Route -  " + this.onwardBooking.getFromCityName() + " To " + this.onwardBooking.getToCityName());
	        this.giftLabel.setText(this.routeLabel);
	       
	        if(this.extraCharge > 0)
	        {
	        	this.discountLayout.setVisibility(View.VISIBLE);
	        	this.discountInfoLabel.setText(getResources().getString(StringIds.currencySymbol) + String.valueOf(this.extraCharge));
	        	// The sum is formatted with String.valueOf(double), so baseAmount 900 and
	        	// extraCharge 50 show as the currency symbol followed by 950.0.
	        	this.totalAmountLabel.setText(getResources().getString(StringIds.currencySymbol) + String.valueOf(this.baseAmount + this.extraCharge));
	        }
	        else
	        {
	        	this.discountLayout.setVisibility(View.GONE);
	        	this.totalAmountLabel.setText(getResources().getString(StringIds.currencySymbol) + String.valueOf(this.baseAmount));
	        }
	        this.baseFareLabel.setText(getResources().getString(StringIds.currencySymbol) + String.valueOf(this.baseAmount));
	        this.priceLabel.setText(getResources().getString(StringIds.currencySymbol) + String.valueOf(this.serviceTax));
	        this.grandTotalLabel.setText(getResources().getString(StringIds.currencySymbol) + String.valueOf(this.grandTotal));
	    }
	    
	    /**
	     * Bound in onCreate. updateSummaryViews needs it set before it runs.
	     */
	    private TextView operatorLabel;
	    
	    /**
	     * Handles the contact returned by pickContact under request code 1. The display name goes
	     * to nameField with the cursor at its end. If the contact has a phone number, its first
	     * number goes to mobileField, which fires the watcher added in onCreate: a 10-character
	     * number with a name present then starts validateAndSubmit.
	     */
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	
	    	if(requestCode == 1 && resultCode == RESULT_OK)
	    	{
	    		// managedQuery hands the cursor to the activity to manage, which is why this
	    		// cursor is not closed here while the phones cursor below is.
	    		Cursor cursor = managedQuery(data.getData(), null, null, null, null);
	    		
	    		if(cursor != null && cursor.moveToFirst())
	    		{
	    			String contactId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
	    			String hasPhone = cursor.getString(cursor.getColumnIndex("has_phone_number"));
	    			String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
	    			
	    			this.nameField.setText(displayName);
	    			
	    			if(!TextUtils.isEmpty(displayName))
	    				this.nameField.setSelection(displayName.length());
	    			
	    			// has_phone_number is read as text, and only "1" counts as having a number.
	    			if(hasPhone.equalsIgnoreCase("1"))
	    			{
	    				// Finds the phone rows for this contact id. Only the first row's data1
	    				// value, the number, is used.
	    				Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{contactId}, null);
	    				phones.moveToFirst();
	    				
	    				// Strip the country code and spaces from the picked number
	    				this.pickedPhoneNumber = phones.getString(phones.getColumnIndex("data1"));
	    				phones.close();
	    				// replace removes every "+91" in the text, not only a leading one. For
	    				// example "+91 12345 67890" becomes " 12345 67890", and the space removal
	    				// then gives "1234567890".
	    				if(this.pickedPhoneNumber.startsWith("+91"))
	    					this.pickedPhoneNumber = this.pickedPhoneNumber.replace("+91", "");
	    				
	    				if(this.pickedPhoneNumber.contains(" "))
	    					this.pickedPhoneNumber = this.pickedPhoneNumber.replaceAll(" ", "");
	    				
	    				if(this.pickedPhoneNumber.contains("  "))
	    					this.pickedPhoneNumber = this.pickedPhoneNumber.replaceAll("  ", "");
	    				
	    				this.mobileField.setText(this.pickedPhoneNumber.trim());
	    			}
	    		}
	    	}
	    }
	    
	    /**
	     * The system back key finishes the screen directly. It skips the cancel-booking dialog
	     * that backButton shows and does not reset the booking step.
	     */
	    @Override
	    public void onBackPressed()
	    {
	    	finish();
	    }
	   	

    /**
     * Answers the request made in pickContact with code 510, and ignores other codes. Exactly one
     * granted result calls pickContact again, which now finds the permission and opens the picker.
     * Anything else shows the permission dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 510) {
            return;
        }
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickContact();
        } else {
            showPermissionDialog("permissions not granted");
        }
    }

    /**
     * Binds the views, wires every button, seeds the fares and contact fields from the session and
     * both booking stores, and may start the coupon chain at once. The journey-type block sets the
     * fare texts, ids and totals before validateAndSubmit can be called. The mobile watcher is
     * attached only after the fields are filled, so the first setText calls do not fire it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_payment_selection);

        // setDefaultUncaughtExceptionHandler is process-wide, so this CrashHandler handles
        // uncaught exceptions on every thread, not only this screen's.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(PaymentSelectionActivityV2.this, logTag));

        pickContactIcon = findViewById(ViewIds.img_pick_contact);
        pickContactIconAlt = findViewById(ViewIds.img_pick_contact_alt);

        pickContactIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact();
            }
        });
        pickContactIconAlt.setOnClickListener(new View.OnClickListener() {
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

        titleLabel = findViewById(ViewIds.txt_title);
        discountLabel2 = (TextView) findViewById(ViewIds.txt_discount_secondary);

        discountLabel2.setVisibility(View.GONE);
        titleLabel.setText("Passenger Information");

        session = new SessionManager(this);

        // Flag text split on commas. onCreate reads index 9 and the payment handlers read index 5.
        activityFlags = session.getActivityFlags().split(",");
        onwardBooking = new OnwardBooking(this);
        returnBooking = new AgentBookingStore(this);

        try {
            bookingDate = new Date();
            bookingDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        } catch (Exception ex) {

        }

        // These defaults go out unchanged in the block and order requests: journeyType "General"
        // (the coupon-list loop sets the same text again), travelDate "None" and
        // departmentCategory 1.
        appliedCouponId = 0;
        amountPaid2 = 0.0;
        journeyType = "General";
        travelDate = "None";
        departmentCategory = 1;

        childCount = session.getChildCount();
        agentCode = session.getAgentCode();

        networkChecker = new NetworkChecker(this);

        nameField = (EditText) findViewById(ViewIds.edt_name);
        mobileField = (EditText) findViewById(ViewIds.edt_mobile);
        emailField = (EditText) findViewById(ViewIds.edt_email);

        totalAmountLabel = findViewById(ViewIds.txt_total_amount);
        termsLabel = findViewById(ViewIds.txt_terms);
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
        haveCouponButton = findViewById(ViewIds.btn_have_coupon);

        applyCardButton = (Button) findViewById(ViewIds.btn_apply_card);
        cardLayout = (LinearLayout) findViewById(ViewIds.layout_card);
        otpSectionLayout = (LinearLayout) findViewById(ViewIds.layout_otp);
        cardNumberField = (EditText) findViewById(ViewIds.edt_card_number);
        confirmButton = (Button) findViewById(ViewIds.btn_confirm_card);
        otpInputField = findViewById(ViewIds.edt_otp);
        checkOtpButton = (Button) findViewById(ViewIds.btn_check_otp);
        payButton = (Button) findViewById(ViewIds.btn_pay);

        // Joins the first comma field of each '|'-separated seat code entry with " | ". For
        // example "A1,x|B2,y" gives "A1 | B2", which updateSummaryViews shows in giftLabel.
        String[] routeSegments = onwardBooking.getSeatCodes().split("\\|");
        for (int i = 0; i < routeSegments.length; i++) {
            String[] dep = routeSegments[i].split(",");
            routeLabel = i == 0 ? dep[0] : (routeLabel + " | " + dep[0]);
        }

        journeyId = session.getJourneyId();
        // Any journey type other than 2 maps to 1, so tripType is always 1 or 2.
        tripType = session.getJourneyType() == 2 ? 2 : (session.getJourneyType() == 1 ? 1 : 1);

        // The device's ANDROID_ID is stored in deviceId and sent with the coupon, block-seat and
        // confirm-pass requests.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // activityFlags[9] equal to "1" shows the card (pass) section; any other value hides it.
        if (activityFlags[9].equals("1")) {
            cardLayout.setVisibility(View.VISIBLE);
        } else {
            cardLayout.setVisibility(View.GONE);
        }

        // Checks the contact fields, opens the pass section, then asks for the coupon list
        // directly, without the default-coupon lookup. It does not set submitFlagQ. Its email
        // pattern is looser than validateAndSubmit's: a final label of one character passes here
        // but fails there.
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

                if (alternatePhone == null || alternatePhone.length() <= 0) {
                    alternatePhone = mobile;
                }

                if (email == null || email.length() <= 0 || !email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
                    emailField.setError(getString(StringIds.invalid_email));
                    return;
                }

                // Hide coupon code field, show OTP layout
                otpInputField.setVisibility(View.GONE);
                otpSectionLayout.setVisibility(View.VISIBLE);
                applyCouponButton.setEnabled(false);

                // Marks the pass section as open. checkOtpButton sets it back to 1.
                otpStage = 0;

                // Request the discount coupons for the entered contact
                String method = "GetDiscountCouponsB2CAPP";

                // The four fare texts come from onCreate. On a one-way trip the return texts are
                // "0.0" and "0", so Double.valueOf gives 0.0 and does not throw.
                double onwardFare = Double.valueOf(onwardBaseFareText);
                double onwardCharge = Double.valueOf(onwardServiceChargeText);
                double returnFare = Double.valueOf(returnBaseFareText);
                double returnCharge = Double.valueOf(returnServiceChargeText);
                // 76 is passed as the company code. The same literal appears in every request this
                // screen builds and in the "|76" hash input.
                int companyCode = 76;
                String emptyVal = "";

                // couponCodeValue is still null here if no coupon was ever entered, and it is
                // passed as it is.
                ServiceCallTask getDiscount = new ServiceCallTask();
                getDiscount.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{
                                method,
                                bookingApi.buildDiscountCouponsRequest(
                                        journeyId, couponCodeValue, onwardFare, onwardCharge, returnFare, returnCharge,
                                        companyCode, email, mobile, alternatePhone,
                                        busType, bankCode, emptyVal, emptyVal,
                                        finalAmount, paidAmount, onwardSeatTotal, returnSeatTotal,
                                        tripType, deviceId, boardingPointId, returnBoardingPointId,
                                        agentId, returnAgentId
                                )
                        }
                );
            }
        });


        // Returns the pass section to its start: the confirm button is enabled again with the
        // submit text, the card and OTP fields are cleared, confirmStatusN goes back to 0, the
        // coupon button is shown and the pay button hidden. It then restarts the coupon chain
        // through validateAndSubmit. With confirmStatusN at 0, a later block reply leads to
        // Insert_Order and not to the pass confirm.
        checkOtpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View param0) {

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

                confirmButton.setEnabled(true);
                confirmButton.setText(getString(StringIds.submit));
                cardNumberField.setText("");
                otpInputField.setText("");
                confirmStatusN = 0;

                applyCouponButton.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                otpInputField.setVisibility(View.GONE);
                otpSectionLayout.setVisibility(View.GONE);

                cardNumberField.setText("");
                otpInputField.setText("");

                // Disabled here and again inside validateAndSubmit. The coupon-list reply
                // re-enables it when grandTotal is above 0.
                applyCouponButton.setEnabled(false);
                otpStage = 1;

                validateAndSubmit();
            }
        });

        // The button's text selects the action. When it reads the resend-OTP text, which payButton
        // sets after a wrong OTP, it requests GetCardCustomerResendOTP; otherwise it checks the
        // pass holder's details and requests B2C_CheckValidConfirmPass. Both use execute, which
        // runs tasks one at a time on AsyncTask's serial executor, while the coupon calls use the
        // thread pool.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View param0) {

                // Cleared first. The resend path never sets them again, so they stay empty until a
                // check request.
                cardNumber = "";
                customerName = "";

                if (confirmButton.getText().toString().equalsIgnoreCase(getString(StringIds.resend_otp))) {
                    // OTP resend case
                    mobile = mobileField.getText().toString().length() > 0 ? mobileField.getText().toString() : session.getUserMobile();
                    email = emailField.getText().toString().length() > 0 ? emailField.getText().toString() : session.getUserEmail();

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
                    // ^[0-9]{10}$ needs exactly ten digits, so a number with spaces or a +91
                    // prefix fails.
                    if (!mobileField.getText().toString().matches("^[0-9]{10}$")) {
                        Toast.makeText(getApplicationContext(), StringIds.invalid_mobile, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (cardNumberField.getText().toString().trim().length() <= 0) {
                        cardNumberField.setError(getString(StringIds.enter_card_number));
                        return;
                    }

                    confirmButton.setEnabled(false);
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
                    mobile = mobileField.getText().toString().length() > 0 ? mobileField.getText().toString() : session.getUserMobile();
                    email = emailField.getText().toString().length() > 0 ? emailField.getText().toString() : session.getUserEmail();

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

                    // Taken only after every check passes, and sent as the card number and holder
                    // name.
                    cardNumber = cardNumberField.getText().toString();
                    customerName = nameField.getText().toString();

                    // Shows the OTP input and pay button before the reply arrives. payButton still
                    // refuses to go on until confirmStatusN is 1.
                    otpInputField.setVisibility(View.VISIBLE);
                    applyCouponButton.setVisibility(View.GONE);
                    payButton.setVisibility(View.VISIBLE);
                    // Clears everything parseCardResponse fills except ccmBalance, so tags missing
                    // from the new reply leave blanks and not the previous pass's data. payButton
                    // compares cardNo and lastOtpValue with the fields, so blanks here cannot
                    // match a non-empty entry.
                    cardId = "";
                    cardNo = "";
                    lastOtpValue = "";
                    confirmStatusN = 0;
                    isPrepaidCard = 0;
                    baseFareResponse = "";
                    cardServiceTax = "";
                    cardRoundUp = "";
                    cardPayableAmount = "";
                    cardOriginalAmount = "";
                    rechargeDiscount = "";
                    cardTotalNetAmount = "";
                    passCheckMessage = "";

                    try {
                        progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage("Sending info...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } catch (Exception e) {
                    }

                    ServiceCallTask otpCheck = new ServiceCallTask();
                    // Sends the boarding point, card number, name, contact details, seat count and
                    // codes, and baseAmount and grandTotal as they stand at tap time. Those are
                    // the coupon-adjusted values if a coupon-list reply has arrived.
                    otpCheck.execute(new String[]{"B2C_CheckValidConfirmPass",
                            bookingApi.buildCheckConfirmPassRequest(boardingPointId, cardNumber, customerName, mobileField.getText().toString(),
                                    emailField.getText().toString(), onwardBooking.getTotalSeats(), onwardBooking.getSeatCodes(),
                                    baseAmount, grandTotal)});
                }
            }
        });

        // Final step of the pass flow. Checks run in this order, each returning early: payment
        // service flag, terms box, required fields, mobile and email format, card number equal to
        // the checked cardNo, OTP present and equal to lastOtpValue, then confirmStatusN equal to
        // 1. A round trip (tripType 2) then goes straight to B2C_ConfirmPassBookingV2. A one-way
        // trip blocks seats first, and the BlockSeatV2 branch sends the pass confirm because
        // confirmStatusN is 1.
        payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View param0) {

                // activityFlags[5] equal to "0" opens DisabledActivity with a fixed message and
                // stops here.
                if (activityFlags[5].equals("0")) {
                    Intent intent = new Intent(PaymentSelectionActivityV2.this, DisabledActivity.class);
                    intent.putExtra("DisableMessage", "Payment gateway service is temporary unavailable.");
                    startActivity(intent);
                    return;
                }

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

                if (otpInputField.getText().toString().trim().length() <= 0) {
                    otpInputField.setError(getString(StringIds.enter_otp));
                    return;
                }

                // A wrong OTP changes the confirm button's text to the resend string, which
                // confirmButton tests on its next tap to send a resend request.
                if (!otpInputField.getText().toString().trim().equalsIgnoreCase(lastOtpValue)) {
                    otpInputField.setError(getString(StringIds.invalid_otp));
                    confirmButton.setText(getString(StringIds.resend_otp));
                    confirmButton.setEnabled(true);
                    return;
                }

                // Returns with no message when the pass check has not passed.
                if (confirmStatusN != 1) {
                    return;
                }

                // Round trips confirm through the pass booking, one-way trips block the seats first
                if (tripType == 2) {
                    // Clears the fields parsePaymentResponse fills, so the pass-confirm branch
                    // judges only the new reply.
                    cardNumber = cardNumberField.getText().toString();
                    customerName = nameField.getText().toString();
                    orderIdResponse = "";
                    merchantOrderId = "";
                    gatewayUrl = "";
                    confirmResultR = 0;
                    passMessage = "";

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
                        // amountPaid3 is the smaller of grandTotal and the card balance. refundB2C
                        // is the balance left over, or "0" when the balance falls short. For
                        // example, balance "1000" with grandTotal 950.0 gives "950.0" and "50.0",
                        // and balance "900" gives "900" and "0". ccmBalance must hold a number,
                        // since parseDouble runs here without a catch.
                        String refundB2C = "0";
                        if (grandTotal > Double.parseDouble(ccmBalance)) {
                            amountPaid3 = ccmBalance;
                        } else {
                            amountPaid3 = String.valueOf(grandTotal);
                            refundB2C = String.valueOf(Double.parseDouble(ccmBalance) - grandTotal);
                        }

                        String method2B2C = "B2C_ConfirmPassBookingV2";

                        ServiceCallTask payTask = new ServiceCallTask();
                        // Round-trip pass confirm sent without a seat block. The first argument
                        // and the 76 company code are fixed literals. Dates are reordered
                        // [2]-[1]-[0], so a journey date a-b-c is sent as c-b-a. Only the pickup
                        // names get '&' written as &amp;, and the card fields appear twice, once
                        // with each leg.
                        payTask.execute(new String[]{
                                method2B2C, bookingApi.buildConfirmPassBookingRequest("192.168.2.1", appliedCouponId, couponCode2, amountPaid2,
                                journeyType, grandTotal, extraCharge, "1", 0, 0, 76,
                                onwardBooking.getFromCityId(), onwardBooking.getFromCityName(), onwardBooking.getToCityId(),
                                onwardBooking.getToCityName(), onwardBooking.getRouteId(), onwardBooking.getTripId(),
                                onwardBooking.getCompanyId(), onwardBooking.getCompanyName(), onwardBooking.getRouteName(),
                                onwardBooking.getRouteTime(), onwardBooking.getArrangementName(),
                                onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0],
                                onwardBooking.getDepartureTime(), onwardBooking.getPickupAddress(),
                                onwardBooking.getFromCityName() + " To " + onwardBooking.getToCityName(),
                                onwardBooking.getPickupId(), onwardBooking.getPickupName().replaceAll("&", "&amp;"),
                                onwardBooking.getSeatList(), onwardBooking.getSeatCodes(), onwardBooking.getSeatCodes(),
                                onwardBooking.getSeatGenders(), onwardBooking.getSeatFares(), onwardBooking.getCategoryId(),
                                onwardBooking.getBusTypeName(), grandTotal, onwardBooking.getTotalSeats(),
                                onwardBooking.getSeaterCount(), onwardBooking.getSleeperCount(), onwardBooking.getSemiSleeperCount(),
                                onwardBooking.getBaseFare(), onwardBooking.getServiceCharge(), onwardBooking.getTotalFare(),
                                bookingDateFormat.format(bookingDate), onwardBooking.getTotalFare(), onwardTotalDiscount,
                                "", nameField.getText().toString(), emailField.getText().toString(),
                                nameField.getText().toString(), 0, alternatePhone, mobileField.getText().toString(),
                                onwardTotalBaseFare, cgstAmount, onwardBooking.getPickupTime(), alternatePhone,
                                onwardBooking.getArrivalTime(), "",
                                deviceId, cgstAmount, extraF, onwardBaseFares, onwardServiceTaxes, onwardRoundUps,
                                onwardStaxWithoutRoundUp, onwardTax, onwardSeatString, session.getChildCount(), session.getAgentCode(),
                                cardNo, cardId, isPrepaidCard, baseFareResponse, cardServiceTax, cardRoundUp,
                                String.valueOf(grandTotal), "" + amountPaid3, onwardBooking.getTotalFare(), passMessage,
                                lastOtpValue, cardPayableAmount, cardOriginalAmount, rechargeDiscount,
                                nameField.getText().toString(), emailField.getText().toString(), returnSeatString, returnTax,
                                returnStaxWithoutRoundUp, returnRoundUps, returnServiceTaxes, returnBaseFares, extraG, additionalAmount, deviceId, "",
                                returnBooking.getSeatList(), alternatePhone, additionalAmount, cardRoundUp, cardServiceTax,
                                baseFareResponse, isPrepaidCard, passMessage, lastOtpValue, cardOriginalAmount, cardPayableAmount,
                                rechargeDiscount, String.valueOf(grandTotal), "" + refundB2C, returnBooking.getTotalFare(), cardId, cardNo,
                                returnTotalBaseFare, returnTotalDiscount, returnBooking.getTotalFare(), returnBooking.getTotalFare(),
                                returnBooking.getServiceCharge(), returnBooking.getBaseFare(), returnBooking.getSemiSleeperCount(),
                                returnBooking.getSleeperCount(), returnBooking.getSeaterCount(), returnBooking.getTotalSeats(),
                                returnBooking.getTotalFare(), returnBooking.getBusTypeName(), returnBooking.getCategoryId(),
                                returnBooking.getSeatFares(), returnBooking.getSeatGenders(), returnBooking.getSeatCodes(),
                                returnBooking.getSeatCodes(), returnBooking.getPickupName().replaceAll("&", "&amp;"),
                                returnBooking.getPickupId(), returnBooking.getFromCityName() + " To " + returnBooking.getToCityName(),
                                returnBooking.getPickupAddress(), returnBooking.getDepartureTime(),
                                returnDateParts[2] + "-" + returnDateParts[1] + "-" + returnDateParts[0],
                                returnBooking.getArrangementName(), returnBooking.getRouteTime(), returnBooking.getRouteName(),
                                returnBooking.getCompanyName(), returnBooking.getCompanyId(), returnBooking.getTripId(),
                                returnBooking.getRouteId(), returnBooking.getToCityName(), returnBooking.getToCityId(),
                                returnBooking.getFromCityName(), returnBooking.getFromCityId(),
                                76, 0, session.getAgentCode(), session.getChildCount(), 0, "1",
                                extraCharge, grandTotal, journeyType, amountPaid2, couponCode2, appliedCouponId,
                                mobileField.getText().toString(), mobileField.getText().toString())
                        });
                    }

                } else {
                    cardNumber = cardNumberField.getText().toString();
                    customerName = nameField.getText().toString();
                    orderIdResponse = "";
                    merchantOrderId = "";
                    gatewayUrl = "";
                    confirmResultR = 0;
                    passMessage = "";

                    if (activityFlags[5].equals("0")) {
                        Intent intent = new Intent(PaymentSelectionActivityV2.this, DisabledActivity.class);
                        intent.putExtra("DisableMessage", "Payment gateway service is temporary unavailable.");
                        startActivity(intent);
                        return;
                    }

                    // Only this one-way path checks the network before sending; the round-trip
                    // pass path above sends without this check.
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

                    if (onwardBooking.getSeatNames() != null) {
                        ServiceCallTask blockTask = new ServiceCallTask();
                        // The reply goes to the BlockSeatV2 branch, which continues with the pass
                        // confirm because confirmStatusN is already 1. Company, pickup, bus type
                        // and drop names get '&' written as &amp; here, and getSeatNames must be
                        // non-null for the request to be sent.
                        blockTask.execute(new String[]{
                                "BlockSeatV2", bookingApi.buildBlockSeatRequest(journeyId, appliedCouponId, couponCode2,
                                amountPaid2, journeyType, travelDate, grandTotal, extraCharge, departmentCategory,
                                customerName, email, alternatePhone, mobile, childCount, agentCode, 76,
                                session.getFromCityId(), session.getFromCityName(), session.getToCityId(),
                                session.getToCityName(), onwardBooking.getRouteId(), onwardBooking.getTripId(),
                                onwardBooking.getCompanyId(), onwardBooking.getCompanyName().replaceAll("&", "&amp;"),
                                onwardBooking.getRouteName(), onwardBooking.getRouteTime(), onwardBooking.getArrangementName(),
                                onwardDateParts[2] + "-" + onwardDateParts[1] + "-" + onwardDateParts[0],
                                onwardBooking.getDepartureTime(), onwardBooking.getPickupAddress().replaceAll("&", "&amp;"),
                                session.getFromCityName() + " To " + session.getToCityName(),
                                onwardBooking.getPickupId(), onwardBooking.getPickupName().replaceAll("&", "&amp;"),
                                onwardBooking.getSeatCodes(), onwardBooking.getSeatNames(), onwardBooking.getSeatGenders(),
                                onwardBooking.getSeatFares(), onwardBooking.getCategoryId(),
                                onwardBooking.getBusTypeName().replaceAll("&", "&amp;"), grandTotal,
                                onwardBooking.getTotalSeats(), onwardBooking.getSeaterCount(),
                                onwardBooking.getSleeperCount(), onwardBooking.getSemiSleeperCount(),
                                Double.parseDouble(onwardBooking.getBaseFare()),
                                Double.parseDouble(onwardBooking.getServiceCharge()),
                                Double.parseDouble(onwardBooking.getTotalFare()), onwardBooking.getDropId(),
                                onwardBooking.getDropName().replaceAll("&", "&amp;"), onwardBooking.getDropTime(),
                                bookingDateFormat.format(bookingDate), Double.parseDouble(onwardBooking.getTotalFare()), extraCharge,
                                "Example Bus & Coach Company".replace("&", "&amp;"), onwardTotalBaseFare, cgstAmount, deviceId,
                                4, extraF, extraG, onwardBaseFareText, busType, onwardBaseFares, onwardServiceTaxes, onwardRoundUps,
                                onwardStaxWithoutRoundUp, onwardTax, onwardSeatString, onwardOption, optionAmount)
                        });
                    }
                }
            }
        });

        // Main booking type handling
        if (session.getJourneyType() == 2) {
            // Round trip case
            onwardCount = 2;

            // The fare values are kept as strings for the coupon requests, which parse them with
            // Double.valueOf at send time.
            onwardBaseFareText = String.valueOf(onwardBooking.getBaseFare());
            onwardServiceChargeText = String.valueOf(onwardBooking.getServiceCharge());

            returnBaseFareText = String.valueOf(returnBooking.getBaseFare());
            returnServiceChargeText = String.valueOf(returnBooking.getServiceCharge());

            // returnAgentId holds the return booking's agent id. A one-way trip sets it to 0.
            agentId = onwardBooking.getCompanyId();
            returnAgentId = returnBooking.getCompanyId();
            boardingPointId = String.valueOf(onwardBooking.getPickupId());
            returnBoardingPointId = String.valueOf(returnBooking.getPickupId());

            // grandTotal starts as the sum of both stored total fares, for example 500 + 450 =
            // 950.0, until a coupon-list reply replaces it.
            grandTotal = Double.parseDouble(onwardBooking.getTotalFare()) + Double.parseDouble(returnBooking.getTotalFare());
            onwardSeatTotal = onwardBooking.getTotalSeats();
            returnSeatTotal = returnBooking.getTotalSeats();

            // fareAmount and netTotal seed the onward and return payable amounts. finalAmount and
            // paidAmount copy them once here.
            fareAmount = Double.parseDouble(onwardBooking.getTotalFare());
            netTotal = Double.parseDouble(returnBooking.getTotalFare());
            finalAmount = fareAmount;
            paidAmount = netTotal;

            // Both dates are split on '-' into three parts, and the requests later use them as
            // [2]-[1]-[0]. A date without two dashes makes those reads throw.
            onwardDateParts = session.getJourneyDate().split("-");
            returnDateParts = session.getReturnDate().split("-");

            totalAmountLabel.setText(getResources().getString(StringIds.total_amount_prefix) + grandTotal);

            // baseAmount sums the two base fares. updateSummaryViews shows it as the base fare and
            // writes it into totalAmountLabel at the end of onCreate.
            baseAmount = Double.parseDouble(onwardBooking.getBaseFare()) + Double.parseDouble(returnBooking.getBaseFare());
            onwardSeatString = onwardBooking.getSeatList();
            // busType and bankCode hold bus type names here. The default-coupon branch overwrites
            // both with seat lists before its coupon request.
            busType = onwardBooking.getBusTypeName();
            returnSeatString = returnBooking.getSeatList();
            bankCode = returnBooking.getBusTypeName();

            // return journey seat summary
            String[] seats = returnBooking.getSeatCodes().split("\\|");
            // substring(1) drops the first character of the fare and tax lists, which are expected
            // to start with a separator. Entry x of each must line up with seat code x, and fewer
            // fares or taxes than seat codes throws ArrayIndexOutOfBoundsException in onCreate.
            String[] fares = returnBooking.getSeatFares().substring(1).split(",");
            String[] taxes = returnBooking.getSeatTaxes().substring(1).split(",");
            for (int x = 0; x < seats.length; x++) {
                double gstTotal = Double.valueOf(fares[x]) + Double.valueOf(taxes[x]);
                // For example, codes "A1|A2", fares ",500,450" and taxes ",25,22.5" give
                // "A1,500,25,525.0*A2,450,22.5,472.5". Fare and tax keep their original text,
                // while the sum is printed as a double.
                if (x == 0)
                    extraG = seats[x] + "," + fares[x] + "," + taxes[x] + "," + gstTotal;
                else
                    extraG = extraG + "*" + seats[x] + "," + fares[x] + "," + taxes[x] + "," + gstTotal;
            }

            // onward journey seat summary
            String[] seats2 = onwardBooking.getSeatCodes().split("\\|");
            // Same build for the onward leg, stored in extraF after extraG is done.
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

            // One-way only: serviceTax starts as the rounded onward service charge, which
            // updateSummaryViews shows in priceLabel. On a round trip it stays 0 until the
            // coupon-list reply.
            serviceTax = Double.parseDouble(onwardBooking.getServiceCharge());
            serviceTax = AmountRounder.round(serviceTax);

            onwardCount = 1;
            agentId = onwardBooking.getCompanyId();
            // The return values are set to 0 or empty so the coupon request still gets numbers it
            // can parse and blank texts.
            returnAgentId = 0;
            boardingPointId = String.valueOf(onwardBooking.getPickupId());
            returnBoardingPointId = "";
            onwardSeatString = onwardBooking.getSeatList();
            returnBaseFareText = "0.0";
            returnServiceChargeText = "0";
            returnSeatString = "";
            bankCode = "";
            busType = onwardBooking.getBusTypeName();

            // finalAmount and fareAmount both take the onward total. netTotal and paidAmount are
            // 0, so the return leg adds nothing.
            finalAmount = fareAmount = Double.parseDouble(onwardBooking.getTotalFare());
            netTotal = 0.0;
            paidAmount = 0.0;

            onwardDateParts = session.getJourneyDate().split("-");

            grandTotal = Double.parseDouble(onwardBooking.getTotalFare());
            onwardSeatTotal = onwardBooking.getTotalSeats();

            onwardBaseFareText = String.valueOf(onwardBooking.getBaseFare());
            onwardServiceChargeText = String.valueOf(onwardBooking.getServiceCharge());

            // This prefixed text lasts only until updateSummaryViews runs at the end of onCreate
            // and replaces it with the currency symbol and baseAmount.
            totalAmountLabel.setText(getResources().getString(StringIds.total_amount_prefix) + grandTotal);
            baseAmount = Double.parseDouble(onwardBooking.getBaseFare());

            // single-journey extraF build
            String[] seats = onwardBooking.getSeatCodes().split("\\|");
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
        mobileField.setText(session.getUserMobile());
        nameField.setText(session.getUserName());
        emailField.setText(session.getUserEmail());

        if (session.getUserName().length() > 0) {
            nameField.setText(session.getUserName());
        }
        // The saved contact replaces all three fields when any one is empty, including fields the
        // session values already filled.
        if ((mobileField.getText().toString().isEmpty() ||
                emailField.getText().toString().isEmpty() ||
                nameField.getText().toString().isEmpty())
                && session.hasSavedContact()) {
            mobileField.setText(session.getSavedMobile());
            nameField.setText(session.getSavedName());
            emailField.setText(session.getSavedEmail());
        }
        // toString never returns null, so the first test only checks for a non-empty mobile. A
        // 10-character mobile starts the coupon chain at once when a name is present; otherwise it
        // only asks for a name.
        if (mobileField.getText().toString() != null && mobileField.getText().toString().length() > 0) {
            if (mobileField.getText().toString().length() == 10) {
                if (nameField.getText().toString().length() <= 0) {
                    Toast.makeText(this, StringIds.enter_name_first, Toast.LENGTH_LONG).show();
                } else {
                    validateAndSubmit();
                }
            }
        }

        nameField.setSelection(nameField.getText().length());

        termsLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TermsConditionActivity.class);
                startActivity(intent);
            }
        });

        // Watch mobile text changes
        mobileField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Fires on every edit that leaves exactly 10 characters after trimming, including
                // text set by the contact picker. It hides the keyboard and, with a network
                // connection and a name, starts validateAndSubmit. Clearing the field in onResult
                // leaves 0 characters and does not fire it.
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
        haveCouponButton.setOnClickListener(new View.OnClickListener() {
            // Only shows the coupon input and its apply button and hides itself. No request is
            // sent.
            public void onClick(View param0) {
                couponInputField.setVisibility(View.VISIBLE);
                applyCouponButton2.setVisibility(View.VISIBLE);
                haveCouponButton.setVisibility(View.GONE);
                couponMessageLabel.setText(StringIds.coupon_code_prompt);
                couponInputField.requestFocus();
            }
        });

        // Apply the entered coupon code
        applyCouponButton2.setOnClickListener(new View.OnClickListener() {
            // Sets errorFlag to 1 so the coupon-list reply shows CouponMsg in a dialog, and
            // submitFlagQ to 0 so that reply only updates the totals and blocks no seats. The
            // trimmed code goes into couponCodeValue, which later default-coupon replies also send
            // in preference to couponCode2.
            public void onClick(View param0) {
                customerName = nameField.getText().toString().length() <= 0 ? session.getUserName() : nameField.getText().toString();
                mobile = mobileField.getText().toString().length() <= 0 ? session.getUserMobile() : mobileField.getText().toString();
                email = emailField.getText().toString().length() <= 0 ? session.getUserEmail() : emailField.getText().toString();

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

                // Disabled until the coupon-list reply re-enables it for a positive total.
                applyCouponButton.setEnabled(false);
                errorFlag = 1;
                submitFlagQ = 0;
                try {
                    progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage(getString(StringIds.applying_coupon));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception e) {
                }
                couponCodeValue = couponInputField.getText().toString().trim();

                ServiceCallTask couponTask = new ServiceCallTask();
                couponTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{
                                "GetDiscountCouponsB2CAPP",
                                bookingApi.buildDiscountCouponsRequest(
                                        journeyId, couponCodeValue, Double.valueOf(onwardBaseFareText),
                                        Double.valueOf(onwardServiceChargeText), Double.valueOf(returnBaseFareText),
                                        Double.valueOf(returnServiceChargeText), 76, email, mobile, alternatePhone,
                                        busType, bankCode, "", "",
                                        finalAmount, paidAmount, onwardSeatTotal, returnSeatTotal,
                                        tripType, deviceId, boardingPointId, returnBoardingPointId,
                                        agentId, returnAgentId
                                )
                        }
                );
            }
        });

        // The main submit path. After the network, service-flag, field, format and terms checks,
        // it sets submitFlagQ to 1, so the coupon-list reply that follows validateAndSubmit goes
        // on to block seats. A typed coupon code is used first; otherwise the code already in
        // couponCode2 is sent again.
        applyCouponButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View param0) {

                if (!networkChecker.isConnected()) {
                    Toast.makeText(PaymentSelectionActivityV2.this, StringIds.no_internet, Toast.LENGTH_LONG).show();
                    return;
                }

                if (activityFlags[5].equals("0")) {
                    Intent intent = new Intent(getApplicationContext(), DisabledActivity.class);
                    intent.putExtra("DisableMessage", "Payment gateway service is temporary unavailable.");
                    startActivity(intent);
                } else if (nameField.getText().toString().length() <= 0 || mobileField.getText().toString().length() <= 0 ||
                        emailField.getText().toString().length() <= 0) {
                    Toast.makeText(PaymentSelectionActivityV2.this, getString(StringIds.all_details_required), Toast.LENGTH_SHORT).show();
                } else {
                    // Uses the same stricter email pattern as validateAndSubmit, so an email
                    // accepted here also passes there.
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
                // The dialog can't be cancelled by back or outside taps; only its two buttons
                // close it.
                confirmDialog = new Dialog(PaymentSelectionActivityV2.this);
                confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confirmDialog.setContentView(LayoutIds.dialog_confirm);
                confirmDialog.setCancelable(false);
                TextView titleText = confirmDialog.findViewById(ViewIds.tv_title);
                titleText.setText(getResources().getString(StringIds.cancel_booking_question));
                Button confirmYes = confirmDialog.findViewById(ViewIds.btn_ok);
                Button confirmNo = confirmDialog.findViewById(ViewIds.btn_cancel);

                confirmYes.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View param0) {
                        confirmDialog.cancel();

                        // Exit current activity
                        session.setBookingStep(0);
                        DroppingBoardingSelectionActivity.selectedDropIndex = 0;
                        DroppingBoardingSelectionActivity.selectedBoardingIndex = 0;
                        Intent intent = new Intent(getApplicationContext(), SelectJourneyActivity_V2.class);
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

        // Runs after the journey-type block, so the labels show the seeded amounts and not any
        // coupon-adjusted ones.
        updateSummaryViews();
    }

    /**
     * Runs one service call off the main thread. ps[0] is the method name and ps[1] is the request
     * body. Exactly two values are expected; fewer throws ArrayIndexOutOfBoundsException. The
     * method name is kept so the caller can tell which call the result belongs to.
     *
     * Callers put the service method name in params[0] and the request from bookingApi in
     * params[1]. onResult then branches on methodName. The order of the chain is:
     * GetDefaultDiscountCouponCode, then GetDiscountCouponsB2CAPP, then BlockSeatV2, then
     * Insert_Order or B2C_ConfirmPassBookingV2, and finally the payment screen.
     */
    public class ServiceCallTask extends AsyncTask<String, Void, String> {
        /**
         * Written in doInBackground on the worker thread and read in onResult on the main thread.
         * AsyncTask makes the background step's writes visible to onPostExecute.
         */
        String methodName;

        @Override
        protected String doInBackground(String... ps) {
            methodName = ps[0];
            // The text callService returns is handed to onPostExecute. An empty or null result is
            // treated as a network failure in onResult.
            return serviceClient.callService(ps[0], ps[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so onResult can update views directly.
            onResult((String) result);
        }

        /**
         * Dispatches on methodName. Each branch parses the reply into activity fields with the
         * matching parse method, then updates the UI or builds and starts the next ServiceCallTask
         * from those fields. A method name with no branch falls through with no effect.
         */
        protected void onResult(String response) {
            Dialog dialog;
            // An empty or null reply clears submitFlagQ and errorFlag, so a retry starts without
            // an automatic block or the coupon dialog. It then opens InternetErrorActivity with
            // this screen as the caller.
            if (TextUtils.isEmpty(response)) {
                PaymentSelectionActivityV2.this.submitFlagQ = 0;
                PaymentSelectionActivityV2.this.errorFlag = 0;
                try {
                    if (PaymentSelectionActivityV2.this.progressDialog != null &&
                            PaymentSelectionActivityV2.this.progressDialog.isShowing()) {
                        PaymentSelectionActivityV2.this.progressDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                // For the two coupon calls, the mobile field is also cleared and marked with an
                // error. The empty text does not reach 10 characters, so the watcher does not
                // restart the chain.
                if (methodName.equals("GetDefaultDiscountCouponCode") || methodName.equals("GetDiscountCouponsB2CAPP")) {
                    PaymentSelectionActivityV2.this.mobileField.setText("");
                    PaymentSelectionActivityV2.this.mobileField.setError("Something Went Wrong,Please Re-Enter Mobile No");
                    PaymentSelectionActivityV2.this.mobileField.requestFocus();
                }
                Intent intent = new Intent(PaymentSelectionActivityV2.this, InternetErrorActivity.class);
                intent.putExtra("caller", "PaymentSelectionActivity");
                PaymentSelectionActivityV2.this.startActivity(intent);
                return;
            }
            if (methodName.equals("GetDefaultDiscountCouponCode")) {
                PaymentSelectionActivityV2.this.parseCouponCode(response, "GetDiscountCoupons");
                try {
                    // couponCode2 takes the default code only when it is non-empty; otherwise both
                    // are cleared. A null couponCode makes equals throw, and the catch clears both
                    // in the same way.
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
                // Overwrites busType and bankCode with seat lists (onward, and return on a round
                // trip), replacing the bus type names onCreate stored. Every later request sees
                // the seat lists.
                PaymentSelectionActivityV2.this.busType = "";
                PaymentSelectionActivityV2.this.bankCode = "";
                if (PaymentSelectionActivityV2.this.session.getJourneyType() == 2) {
                    PaymentSelectionActivityV2.this.busType = PaymentSelectionActivityV2.this.onwardBooking.getSeatList();
                    PaymentSelectionActivityV2.this.bankCode = PaymentSelectionActivityV2.this.returnBooking.getSeatList();
                } else {
                    PaymentSelectionActivityV2.this.busType = PaymentSelectionActivityV2.this.onwardBooking.getSeatList();
                    PaymentSelectionActivityV2.this.bankCode = "";
                }
                ServiceCallTask task = new ServiceCallTask();
                Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                String[] params = new String[2];
                params[0] = "GetDiscountCouponsB2CAPP";
                RequestBuilder requestBuilder = PaymentSelectionActivityV2.this.bookingApi;
                int journey = PaymentSelectionActivityV2.this.journeyId;
                // A typed code in couponCodeValue is sent in preference to the default. For
                // example, a typed code is sent even when the reply offered another default, and
                // an empty or null couponCodeValue sends couponCode2.
                String couponCodeArg = TextUtils.isEmpty(PaymentSelectionActivityV2.this.couponCodeValue) ? PaymentSelectionActivityV2.this.couponCode2 : PaymentSelectionActivityV2.this.couponCodeValue;
                double onwardFare = Double.valueOf(PaymentSelectionActivityV2.this.onwardBaseFareText);
                double onwardCharge = Double.valueOf(PaymentSelectionActivityV2.this.onwardServiceChargeText);
                double returnFare = Double.valueOf(PaymentSelectionActivityV2.this.returnBaseFareText);
                double returnCharge = Double.valueOf(PaymentSelectionActivityV2.this.returnServiceChargeText);
                String emailArg = PaymentSelectionActivityV2.this.email;
                String mobileArg = PaymentSelectionActivityV2.this.mobile;
                String alternatePhoneArg = PaymentSelectionActivityV2.this.alternatePhone;
                String busTypeArg = PaymentSelectionActivityV2.this.busType;
                String bankCodeArg = PaymentSelectionActivityV2.this.bankCode;
                params[1] = requestBuilder.buildDiscountCouponsRequest(journey, couponCodeArg, onwardFare, onwardCharge, returnFare, returnCharge, 76,
                        emailArg, mobileArg, alternatePhoneArg, busTypeArg, bankCodeArg, "", "",
                        PaymentSelectionActivityV2.this.finalAmount, PaymentSelectionActivityV2.this.paidAmount,
                        PaymentSelectionActivityV2.this.onwardSeatTotal, PaymentSelectionActivityV2.this.returnSeatTotal,
                        PaymentSelectionActivityV2.this.tripType, PaymentSelectionActivityV2.this.deviceId,
                        PaymentSelectionActivityV2.this.boardingPointId, PaymentSelectionActivityV2.this.returnBoardingPointId,
                        PaymentSelectionActivityV2.this.agentId, PaymentSelectionActivityV2.this.returnAgentId);
                // The progress dialog from validateAndSubmit stays up until the coupon-list branch
                // dismisses it.
                task.executeOnExecutor(executor, params);
            } else if (methodName.equals("GetDiscountCouponsB2CAPP")) {
                try {
                    if (PaymentSelectionActivityV2.this.progressDialog != null &&
                            PaymentSelectionActivityV2.this.progressDialog.isShowing()) {
                        PaymentSelectionActivityV2.this.progressDialog.dismiss();
                    }
                } catch (Exception ignored3) {
                }
                // Rebuilds the per-node arrays before the sums below are reset and computed again.
                PaymentSelectionActivityV2.this.parseCouponList(response, "GetDiscountCoupons");
                // Only the summed pairs are zeroed: fareAmount/netTotal,
                // onwardTotalDiscount/returnTotalDiscount and cgstAmount/returnCgstAmount, along with grandTotal and
                // baseAmount. A leg missing from journeyTypes then adds 0 to each sum.
                PaymentSelectionActivityV2.this.grandTotal = 0.0;
                PaymentSelectionActivityV2.this.onwardTotalDiscount = 0.0;
                PaymentSelectionActivityV2.this.returnTotalDiscount = 0.0;
                PaymentSelectionActivityV2.this.fareAmount = 0.0;
                PaymentSelectionActivityV2.this.netTotal = 0.0;
                PaymentSelectionActivityV2.this.cgstAmount = 0.0;
                PaymentSelectionActivityV2.this.returnCgstAmount = 0.0;
                PaymentSelectionActivityV2.this.baseAmount = 0.0;
                // Each index describes one leg. Type 1 fills the onward fields, type 2 fills the
                // return fields, and any other type is skipped. If a type appears twice, the later
                // index wins. All ten arrays read here must be at least as long as journeyTypes,
                // or an ArrayIndexOutOfBoundsException is thrown on the UI thread. The same array
                // feeds a different field per leg: totalStaxes goes to cgstAmount for type 1 and
                // to returnCgstAmount for type 2. The sums below rely on this pairing.
                for (int index = 0; index < PaymentSelectionActivityV2.this.journeyTypes.length; index++) {
                    // couponCode2, appliedCouponId and journeyType get the same values on every
                    // pass. An empty journeyTypes leaves them holding whatever earlier calls set.
                    PaymentSelectionActivityV2.this.couponCode2 = PaymentSelectionActivityV2.this.couponCode;
                    PaymentSelectionActivityV2.this.appliedCouponId = PaymentSelectionActivityV2.this.couponId;
                    PaymentSelectionActivityV2.this.journeyType = "General";
                    if (PaymentSelectionActivityV2.this.journeyTypes[index] == 1) {
                        PaymentSelectionActivityV2.this.onwardTotalBaseFare = PaymentSelectionActivityV2.this.totalBaseFares[index];
                        PaymentSelectionActivityV2.this.cgstAmount = PaymentSelectionActivityV2.this.totalStaxes[index];
                        PaymentSelectionActivityV2.this.onwardStaxWithoutRoundUp = PaymentSelectionActivityV2.this.totalStaxWithoutRoundUps[index];
                        PaymentSelectionActivityV2.this.fareAmount = PaymentSelectionActivityV2.this.totalPayableAmounts[index];
                        PaymentSelectionActivityV2.this.onwardTotalDiscount = PaymentSelectionActivityV2.this.totalDiscounts[index];
                        PaymentSelectionActivityV2.this.onwardTax = PaymentSelectionActivityV2.this.staxRoundUpAmounts[index];
                        PaymentSelectionActivityV2.this.onwardBaseFares = PaymentSelectionActivityV2.this.baseFareLists[index];
                        PaymentSelectionActivityV2.this.onwardServiceTaxes = PaymentSelectionActivityV2.this.serviceTaxLists[index];
                        PaymentSelectionActivityV2.this.onwardRoundUps = PaymentSelectionActivityV2.this.roundUpLists[index];
                        PaymentSelectionActivityV2.this.onwardSeatString = PaymentSelectionActivityV2.this.seatStrings[index];
                    } else if (PaymentSelectionActivityV2.this.journeyTypes[index] == 2) {
                        PaymentSelectionActivityV2.this.returnTotalBaseFare = PaymentSelectionActivityV2.this.totalBaseFares[index];
                        PaymentSelectionActivityV2.this.returnStaxWithoutRoundUp = PaymentSelectionActivityV2.this.totalStaxWithoutRoundUps[index];
                        PaymentSelectionActivityV2.this.returnCgstAmount = PaymentSelectionActivityV2.this.totalStaxes[index];
                        PaymentSelectionActivityV2.this.netTotal = PaymentSelectionActivityV2.this.totalPayableAmounts[index];
                        PaymentSelectionActivityV2.this.returnTotalDiscount = PaymentSelectionActivityV2.this.totalDiscounts[index];
                        PaymentSelectionActivityV2.this.returnTax = PaymentSelectionActivityV2.this.staxRoundUpAmounts[index];
                        PaymentSelectionActivityV2.this.returnBaseFares = PaymentSelectionActivityV2.this.baseFareLists[index];
                        PaymentSelectionActivityV2.this.returnServiceTaxes = PaymentSelectionActivityV2.this.serviceTaxLists[index];
                        PaymentSelectionActivityV2.this.returnRoundUps = PaymentSelectionActivityV2.this.roundUpLists[index];
                        PaymentSelectionActivityV2.this.returnSeatString = PaymentSelectionActivityV2.this.seatStrings[index];
                    }
                }
                // This sums the totalPayableAmounts entry of the type 1 leg and the type 2 leg. For
                // example, 500 and 450 give 950. On a one-way trip with no type 2 entry, netTotal
                // stays at its reset value of 0, so the total is 500.
                PaymentSelectionActivityV2.this.grandTotal = PaymentSelectionActivityV2.this.fareAmount + PaymentSelectionActivityV2.this.netTotal;
                // extraCharge sums totalDiscounts for both legs and is then rounded with
                // AmountRounder.round. For example, 12.5 + 7.25 gives 19.75 before rounding.
                PaymentSelectionActivityV2.this.extraCharge = PaymentSelectionActivityV2.this.onwardTotalDiscount + PaymentSelectionActivityV2.this.returnTotalDiscount;
                PaymentSelectionActivityV2.this.extraCharge = AmountRounder.round(PaymentSelectionActivityV2.this.extraCharge);
                // serviceTax sums totalStaxes for both legs: cgstAmount from type 1 and returnCgstAmount
                // from type 2. It is rounded the same way.
                PaymentSelectionActivityV2.this.serviceTax = PaymentSelectionActivityV2.this.cgstAmount + PaymentSelectionActivityV2.this.returnCgstAmount;
                PaymentSelectionActivityV2.this.serviceTax = AmountRounder.round(PaymentSelectionActivityV2.this.serviceTax);
                // baseAmount sums totalBaseFares for both legs. It is not rounded, unlike extraCharge
                // and serviceTax. onwardTotalBaseFare and returnTotalBaseFare are not reset above, so a leg
                // missing from this response keeps its earlier value.
                PaymentSelectionActivityV2.this.baseAmount = PaymentSelectionActivityV2.this.onwardTotalBaseFare + PaymentSelectionActivityV2.this.returnTotalBaseFare;
                PaymentSelectionActivityV2.this.amountPaid2 = PaymentSelectionActivityV2.this.extraCharge;
                // && binds tighter than ||, so the total line shows when baseAmount and
                // extraCharge are both above 0, or when serviceTax alone is above 0. For example,
                // baseAmount 900 and extraCharge 50 show 950.0.
                if (PaymentSelectionActivityV2.this.baseAmount > 0.0 && PaymentSelectionActivityV2.this.extraCharge > 0.0 ||
                        PaymentSelectionActivityV2.this.serviceTax > 0.0) {
                    // 0 and 8 are the values of View.VISIBLE and View.GONE.
                    PaymentSelectionActivityV2.this.divider.setVisibility(0);
                    PaymentSelectionActivityV2.this.discountLabel.setVisibility(0);
                    PaymentSelectionActivityV2.this.amountLabel.setVisibility(0);
                    PaymentSelectionActivityV2.this.discountLabel.setText("Total Amount : ");
                    PaymentSelectionActivityV2.this.amountLabel.setText(PaymentSelectionActivityV2.this.getResources().getString(StringIds.currency_symbol) +
                            String.valueOf(PaymentSelectionActivityV2.this.baseAmount + PaymentSelectionActivityV2.this.extraCharge));
                } else {
                    PaymentSelectionActivityV2.this.discountLabel.setVisibility(8);
                    PaymentSelectionActivityV2.this.amountLabel.setVisibility(8);
                }
                // totalAmountLabel always shows grandTotal, even when it is 0 or below. The check that
                // follows decides whether the flow may go on.
                PaymentSelectionActivityV2.this.totalAmountLabel.setText(PaymentSelectionActivityV2.this.getResources().getString(StringIds.currency_symbol) +
                        String.valueOf(PaymentSelectionActivityV2.this.grandTotal));
                // The coupon label and grandTotalLabel show only when there is a discount above 0.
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
                // A total of 0 or below clears the mobile field with an error and cancels the
                // automatic submit. applyCouponButton stays disabled, which also fails the block
                // test below.
                if (PaymentSelectionActivityV2.this.grandTotal <= 0.0) {
                    PaymentSelectionActivityV2.this.mobileField.setError(PaymentSelectionActivityV2.this.getString(StringIds.invalid_amount));
                    PaymentSelectionActivityV2.this.mobileField.setText("");
                    PaymentSelectionActivityV2.this.mobileField.requestFocus();
                    PaymentSelectionActivityV2.this.submitFlagQ = 0;
                } else {
                    // Re-enabling here comes before the isEnabled test below, so a positive total
                    // lets the block step run when submitFlagQ is 1.
                    PaymentSelectionActivityV2.this.applyCouponButton.setEnabled(true);
                }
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
                // This dialog shows couponListMessage but does not stop the branch. The seat block
                // below still runs if its own conditions hold.
                if (PaymentSelectionActivityV2.this.errorFlag == 1) {
                    try {
                        PaymentSelectionActivityV2.this.confirmDialog = new Dialog(PaymentSelectionActivityV2.this);
                        PaymentSelectionActivityV2.this.confirmDialog.requestWindowFeature(1);
                        PaymentSelectionActivityV2.this.confirmDialog.setContentView(LayoutIds.dialog_alert);
                        PaymentSelectionActivityV2.this.confirmDialog.setCancelable(false);
                        ((TextView) PaymentSelectionActivityV2.this.confirmDialog.findViewById(ViewIds.dialog_message))
                                .setText(PaymentSelectionActivityV2.this.couponListMessage);
                        Button btnOk = (Button) PaymentSelectionActivityV2.this.confirmDialog.findViewById(ViewIds.dialog_ok_button);
                        btnOk.setText("OK");
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                PaymentSelectionActivityV2.this.confirmDialog.cancel();
                                PaymentSelectionActivityV2.this.errorFlag = 0;
                            }
                        });
                        ((Button) PaymentSelectionActivityV2.this.confirmDialog.findViewById(ViewIds.dialog_cancel_button)).setVisibility(8);
                        PaymentSelectionActivityV2.this.confirmDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
                        PaymentSelectionActivityV2.this.confirmDialog.show();
                    } catch (Exception ignored4) {
                        ignored4.printStackTrace();
                    }
                }
                // Seats are blocked only when all three hold: a positive total, the re-enabled
                // button, and submitFlagQ at 1 from applyCouponButton. applyCouponButton2 sets
                // submitFlagQ to 0, so its replies stop here.
                if (PaymentSelectionActivityV2.this.grandTotal > 0.0 && PaymentSelectionActivityV2.this.applyCouponButton.isEnabled() && PaymentSelectionActivityV2.this.submitFlagQ == 1) {
                    PaymentSelectionActivityV2.this.customerName = PaymentSelectionActivityV2.this.nameField.getText().toString();
                    PaymentSelectionActivityV2.this.mobile = PaymentSelectionActivityV2.this.mobileField.getText().toString();
                    // alternatePhone becomes the session's mobile when one is stored, else the
                    // typed mobile.
                    PaymentSelectionActivityV2.this.alternatePhone = PaymentSelectionActivityV2.this.session.getUserMobile().equals("") ? PaymentSelectionActivityV2.this.mobileField.getText().toString() : PaymentSelectionActivityV2.this.session.getUserMobile();
                    PaymentSelectionActivityV2.this.email = PaymentSelectionActivityV2.this.emailField.getText().toString();
                    // The round-trip path goes straight to blocking. Only the one-way path checks
                    // activityFlags[5] and network state first.
                    if (PaymentSelectionActivityV2.this.session.getJourneyType() == 2) {
                        // Zeroed so that only a fresh block reply can meet the blockStatus 1 and
                        // blockId above 0 test.
                        PaymentSelectionActivityV2.this.blockId = 0;
                        PaymentSelectionActivityV2.this.blockMessage = "";
                        PaymentSelectionActivityV2.this.blockStatus = 0;
                        try {
                            PaymentSelectionActivityV2.this.progressDialog = new ProgressDialog(PaymentSelectionActivityV2.this);
                            PaymentSelectionActivityV2.this.progressDialog.setIndeterminate(true);
                            PaymentSelectionActivityV2.this.progressDialog.setMessage(PaymentSelectionActivityV2.this.getString(StringIds.please_wait));
                            PaymentSelectionActivityV2.this.progressDialog.setCancelable(false);
                            PaymentSelectionActivityV2.this.progressDialog.show();
                        } catch (Exception ignored5) {
                        }
                        // Both legs need seat names; if either is null, no request is sent.
                        if (PaymentSelectionActivityV2.this.onwardBooking.getSeatNames() != null && PaymentSelectionActivityV2.this.returnBooking.getSeatNames() != null) {
                            ServiceCallTask task = new ServiceCallTask();
                            String[] params = new String[2];
                            params[0] = "BlockSeatV2";
                            RequestBuilder block = PaymentSelectionActivityV2.this.bookingApi;
                            int journey = PaymentSelectionActivityV2.this.journeyId;
                            int onwardSeat = PaymentSelectionActivityV2.this.appliedCouponId;
                            String couponCodeArg = PaymentSelectionActivityV2.this.couponCode2;
                            double amountPaidArg = PaymentSelectionActivityV2.this.amountPaid2;
                            String journeyTypeArg = PaymentSelectionActivityV2.this.journeyType;
                            String travelDateArg = PaymentSelectionActivityV2.this.travelDate;
                            double grandTotalArg = PaymentSelectionActivityV2.this.grandTotal;
                            double extraChargeArg = PaymentSelectionActivityV2.this.extraCharge;
                            int couponSelectionArg = PaymentSelectionActivityV2.this.departmentCategory;
                            String customerNameArg = PaymentSelectionActivityV2.this.customerName;
                            String emailArg = PaymentSelectionActivityV2.this.email;
                            String alternatePhoneArg = PaymentSelectionActivityV2.this.alternatePhone;
                            String mobileArg = PaymentSelectionActivityV2.this.mobile;
                            int childCountArg = PaymentSelectionActivityV2.this.childCount;
                            String agentCodeArg = PaymentSelectionActivityV2.this.agentCode;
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
                            String onwardDate = PaymentSelectionActivityV2.this.onwardDateParts[2] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[1] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[0];
                            String onwardReportingTime = PaymentSelectionActivityV2.this.onwardBooking.getDepartureTime();
                            String onwardPickupAddress = PaymentSelectionActivityV2.this.onwardBooking.getPickupAddress().replaceAll("&", "&amp;");
                            String onwardRoute = PaymentSelectionActivityV2.this.session.getFromCityName() + " To " + PaymentSelectionActivityV2.this.session.getToCityName();
                            int onwardPickupId = PaymentSelectionActivityV2.this.onwardBooking.getPickupId();
                            String onwardPickupName = PaymentSelectionActivityV2.this.onwardBooking.getPickupName().replaceAll("&", "&amp;");
                            String onwardSeatCodes = PaymentSelectionActivityV2.this.onwardBooking.getSeatCodes();
                            String onwardSeatNames = PaymentSelectionActivityV2.this.onwardBooking.getSeatNames();
                            String onwardSeatGenders = PaymentSelectionActivityV2.this.onwardBooking.getSeatGenders();
                            String onwardSeatFares = PaymentSelectionActivityV2.this.onwardBooking.getSeatFares();
                            int onwardCategory = PaymentSelectionActivityV2.this.onwardBooking.getCategoryId();
                            String onwardCategoryName = PaymentSelectionActivityV2.this.onwardBooking.getBusTypeName().replaceAll("&", "&amp;");
                            // On a round trip the onward leg's payable amount fareAmount fills the
                            // slot where the one-way request passes grandTotal.
                            double fareAmountArg = PaymentSelectionActivityV2.this.fareAmount;
                            int onwardTotalSeats = PaymentSelectionActivityV2.this.onwardBooking.getTotalSeats();
                            int onwardSeaterCount = PaymentSelectionActivityV2.this.onwardBooking.getSeaterCount();
                            int onwardSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSleeperCount();
                            int onwardSemiSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSemiSleeperCount();
                            double onwardBaseFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getBaseFare());
                            double onwardServiceTax = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getServiceCharge());
                            double onwardNetFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getTotalFare());
                            int onwardDropId = PaymentSelectionActivityV2.this.onwardBooking.getDropId();
                            String onwardDropName = PaymentSelectionActivityV2.this.onwardBooking.getDropName().replaceAll("&", "&amp;");
                            String onwardDropTime = PaymentSelectionActivityV2.this.onwardBooking.getDropTime();
                            String bookingDateText = PaymentSelectionActivityV2.this.bookingDateFormat.format(PaymentSelectionActivityV2.this.bookingDate);
                            double onwardTotalFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getTotalFare());
                            double onwardDiscountArg = PaymentSelectionActivityV2.this.onwardTotalDiscount;
                            // A fixed agency name with '&' written as &amp;. replace and
                            // replaceAll both treat "&" as a plain character here.
                            String agencyNameOnward = "Sample Coach & Tour Services".replace("&", "&amp;");
                            double onwardTotalBaseFareArg = PaymentSelectionActivityV2.this.onwardTotalBaseFare;
                            double cgstArg = PaymentSelectionActivityV2.this.cgstAmount;
                            // The return leg runs the opposite way, so its from city is the
                            // session's to city and its to city is the session's from city.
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
                            String returnReportingTime = PaymentSelectionActivityV2.this.returnBooking.getDepartureTime();
                            String returnPickupAddress = PaymentSelectionActivityV2.this.returnBooking.getPickupAddress().replaceAll("&", "&amp;");
                            String returnRoute = PaymentSelectionActivityV2.this.session.getToCityName() + " To " + PaymentSelectionActivityV2.this.session.getFromCityName();
                            int returnPickupId = PaymentSelectionActivityV2.this.returnBooking.getPickupId();
                            String returnPickupName = PaymentSelectionActivityV2.this.returnBooking.getPickupName().replaceAll("&", "&amp;");
                            String returnSeatCodes = PaymentSelectionActivityV2.this.returnBooking.getSeatCodes();
                            String returnSeatNames = PaymentSelectionActivityV2.this.returnBooking.getSeatNames();
                            String returnSeatGenders = PaymentSelectionActivityV2.this.returnBooking.getSeatGenders();
                            String returnSeatFares = PaymentSelectionActivityV2.this.returnBooking.getSeatFares();
                            int returnCategory = PaymentSelectionActivityV2.this.returnBooking.getCategoryId();
                            String returnCategoryName = PaymentSelectionActivityV2.this.returnBooking.getBusTypeName().replaceAll("&", "&amp;");
                            double netTotalArg = PaymentSelectionActivityV2.this.netTotal;
                            int returnTotalSeats = PaymentSelectionActivityV2.this.returnBooking.getTotalSeats();
                            int returnSeaterCount = PaymentSelectionActivityV2.this.returnBooking.getSeaterCount();
                            int returnSleeperCount = PaymentSelectionActivityV2.this.returnBooking.getSleeperCount();
                            int returnSemiSleeperCount = PaymentSelectionActivityV2.this.returnBooking.getSemiSleeperCount();
                            double returnBaseFare = Double.parseDouble(PaymentSelectionActivityV2.this.returnBooking.getBaseFare());
                            double returnServiceTax = Double.parseDouble(PaymentSelectionActivityV2.this.returnBooking.getServiceCharge());
                            double returnNetFare = Double.parseDouble(PaymentSelectionActivityV2.this.returnBooking.getTotalFare());
                            int returnDropId = PaymentSelectionActivityV2.this.returnBooking.getDropId();
                            String returnDropName = PaymentSelectionActivityV2.this.returnBooking.getDropName().replaceAll("&", "&amp;");
                            String returnDropTime = PaymentSelectionActivityV2.this.returnBooking.getDropTime();
                            String returnBookingDate = PaymentSelectionActivityV2.this.bookingDateFormat.format(PaymentSelectionActivityV2.this.bookingDate);
                            double returnTotalFare = Double.parseDouble(PaymentSelectionActivityV2.this.returnBooking.getTotalFare());
                            // The return discount is returnTotalDiscount (totalDiscounts of the type 2
                            // leg). The onward discount is onwardTotalDiscount (totalDiscounts of the
                            // type 1 leg).
                            double returnDiscount = PaymentSelectionActivityV2.this.returnTotalDiscount;
                            String agencyNameReturn = "Sample Coach & Tour Services".replace("&", "&amp;");
                            // These come from the type 2 leg: returnTotalBaseFare is its totalBaseFares and
                            // returnCgstAmount is its totalStaxes.
                            double returnTotalBaseFareArg = PaymentSelectionActivityV2.this.returnTotalBaseFare;
                            double returnCgstArg = PaymentSelectionActivityV2.this.returnCgstAmount;
                            String deviceIdArg = PaymentSelectionActivityV2.this.deviceId;
                            String extraFArg = PaymentSelectionActivityV2.this.extraF;
                            String extraGArg = PaymentSelectionActivityV2.this.extraG;
                            String onwardBaseFareTextArg = PaymentSelectionActivityV2.this.onwardBaseFareText;
                            String busTypeArg = PaymentSelectionActivityV2.this.busType;
                            String onwardBaseFaresArg = PaymentSelectionActivityV2.this.onwardBaseFares;
                            String onwardServiceTaxesArg = PaymentSelectionActivityV2.this.onwardServiceTaxes;
                            String onwardRoundUpsArg = PaymentSelectionActivityV2.this.onwardRoundUps;
                            double onwardStaxWithoutRoundUpArg = PaymentSelectionActivityV2.this.onwardStaxWithoutRoundUp;
                            double onwardTaxArg = PaymentSelectionActivityV2.this.onwardTax;
                            String onwardSeatStringArg = PaymentSelectionActivityV2.this.onwardSeatString;
                            String returnBaseFareTextArg = PaymentSelectionActivityV2.this.returnBaseFareText;
                            String bankCodeArg = PaymentSelectionActivityV2.this.bankCode;
                            // The argument order must match buildReturnBlockSeatRequest: shared
                            // booking values, the onward leg, the return leg, then the per-leg
                            // fare strings and the option values.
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
                                    onwardTotalBaseFareArg,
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
                                    returnTotalBaseFareArg,
                                    returnCgstArg,
                                    deviceIdArg,
                                    4,
                                    extraFArg,
                                    extraGArg,
                                    onwardBaseFareTextArg,
                                    busTypeArg,
                                    onwardBaseFaresArg,
                                    onwardServiceTaxesArg,
                                    onwardRoundUpsArg,
                                    onwardStaxWithoutRoundUpArg,
                                    onwardTaxArg,
                                    onwardSeatStringArg,
                                    returnBaseFareTextArg,
                                    bankCodeArg,
                                    PaymentSelectionActivityV2.this.returnBaseFares,
                                    PaymentSelectionActivityV2.this.returnServiceTaxes,
                                    PaymentSelectionActivityV2.this.returnRoundUps,
                                    PaymentSelectionActivityV2.this.returnStaxWithoutRoundUp,
                                    PaymentSelectionActivityV2.this.returnTax,
                                    PaymentSelectionActivityV2.this.returnSeatString,
                                    PaymentSelectionActivityV2.this.onwardOption,
                                    PaymentSelectionActivityV2.this.returnOption,
                                    PaymentSelectionActivityV2.this.optionAmount
                            );
                            // execute runs on the serial executor, and the reply returns to the
                            // BlockSeatV2 branch.
                            task.execute(params);
                        }
                    } else if (PaymentSelectionActivityV2.this.activityFlags[5].equals("0")) {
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
                        if (PaymentSelectionActivityV2.this.onwardBooking.getSeatNames() != null) {
                            ServiceCallTask task = new ServiceCallTask();
                            String[] params = new String[2];
                            params[0] = "BlockSeatV2";
                            RequestBuilder block = PaymentSelectionActivityV2.this.bookingApi;
                            int journey = PaymentSelectionActivityV2.this.journeyId;
                            int onwardSeat = PaymentSelectionActivityV2.this.appliedCouponId;
                            String couponCodeArg = PaymentSelectionActivityV2.this.couponCode2;
                            double amountPaidArg = PaymentSelectionActivityV2.this.amountPaid2;
                            String journeyTypeArg = PaymentSelectionActivityV2.this.journeyType;
                            String travelDateArg = PaymentSelectionActivityV2.this.travelDate;
                            double grandTotalArg = PaymentSelectionActivityV2.this.grandTotal;
                            double extraChargeArg = PaymentSelectionActivityV2.this.extraCharge;
                            int couponSelectionArg = PaymentSelectionActivityV2.this.departmentCategory;
                            String customerNameArg = PaymentSelectionActivityV2.this.customerName;
                            String emailArg = PaymentSelectionActivityV2.this.email;
                            String alternatePhoneArg = PaymentSelectionActivityV2.this.alternatePhone;
                            String mobileArg = PaymentSelectionActivityV2.this.mobile;
                            int childCountArg = PaymentSelectionActivityV2.this.childCount;
                            String agentCodeArg = PaymentSelectionActivityV2.this.agentCode;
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
                            String onwardReportingTime = PaymentSelectionActivityV2.this.onwardBooking.getDepartureTime();
                            String onwardPickupAddress = PaymentSelectionActivityV2.this.onwardBooking.getPickupAddress().replaceAll("&", "&amp;");
                            String onwardRoute = PaymentSelectionActivityV2.this.session.getFromCityName() + " To " + PaymentSelectionActivityV2.this.session.getToCityName();
                            int onwardPickupId = PaymentSelectionActivityV2.this.onwardBooking.getPickupId();
                            String onwardPickupName = PaymentSelectionActivityV2.this.onwardBooking.getPickupName().replaceAll("&", "&amp;");
                            String onwardSeatCodes = PaymentSelectionActivityV2.this.onwardBooking.getSeatCodes();
                            String onwardSeatNames = PaymentSelectionActivityV2.this.onwardBooking.getSeatNames();
                            String onwardSeatGenders = PaymentSelectionActivityV2.this.onwardBooking.getSeatGenders();
                            String onwardSeatFares = PaymentSelectionActivityV2.this.onwardBooking.getSeatFares();
                            int onwardCategory = PaymentSelectionActivityV2.this.onwardBooking.getCategoryId();
                            String onwardCategoryName = PaymentSelectionActivityV2.this.onwardBooking.getBusTypeName().replaceAll("&", "&amp;");
                            // When the reply has no type 2 leg, netTotal is 0 and grandTotal
                            // equals fareAmount, so this matches the onward amount the round-trip
                            // request sends.
                            double totalArg = PaymentSelectionActivityV2.this.grandTotal;
                            int onwardTotalSeats = PaymentSelectionActivityV2.this.onwardBooking.getTotalSeats();
                            int onwardSeaterCount = PaymentSelectionActivityV2.this.onwardBooking.getSeaterCount();
                            int onwardSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSleeperCount();
                            int onwardSemiSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSemiSleeperCount();
                            double onwardBaseFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getBaseFare());
                            double onwardServiceTax = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getServiceCharge());
                            double onwardNetFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getTotalFare());
                            int onwardDropId = PaymentSelectionActivityV2.this.onwardBooking.getDropId();
                            String onwardDropName = PaymentSelectionActivityV2.this.onwardBooking.getDropName().replaceAll("&", "&amp;");
                            String onwardDropTime = PaymentSelectionActivityV2.this.onwardBooking.getDropTime();
                            String bookingDateText = PaymentSelectionActivityV2.this.bookingDateFormat.format(PaymentSelectionActivityV2.this.bookingDate);
                            double onwardTotalFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getTotalFare());
                            // On a one-way trip, the whole extraCharge goes in the slot where the
                            // round-trip builder takes the onward share, onwardTotalDiscount.
                            double extraChargeTotal = PaymentSelectionActivityV2.this.extraCharge;
                            String agencyNameOnward = "Sample Coach & Tour Services".replace("&", "&amp;");
                            double onwardTotalBaseFareArg = PaymentSelectionActivityV2.this.onwardTotalBaseFare;
                            double cgstArg = PaymentSelectionActivityV2.this.cgstAmount;
                            String deviceIdArg = PaymentSelectionActivityV2.this.deviceId;
                            String extraFArg = PaymentSelectionActivityV2.this.extraF;
                            String extraGArg = PaymentSelectionActivityV2.this.extraG;
                            String onwardBaseFareTextArg = PaymentSelectionActivityV2.this.onwardBaseFareText;
                            String busTypeArg = PaymentSelectionActivityV2.this.busType;
                            // One-way block: only onward values are sent, ending with the onward
                            // option values. extraG goes as built in onCreate, which is "" on a
                            // one-way trip.
                            params[1] = block.buildBlockSeatRequest(journey, onwardSeat, couponCodeArg, amountPaidArg, journeyTypeArg, travelDateArg, grandTotalArg, extraChargeArg, couponSelectionArg, customerNameArg, emailArg, alternatePhoneArg, mobileArg, childCountArg, agentCodeArg, 76, fromCityId, fromCityName, toCityId, toCityName, onwardRouteId, onwardTripId, onwardCompanyId, onwardCompanyName, onwardRouteName, onwardRouteTime, onwardArrangement, onwardDate, onwardReportingTime, onwardPickupAddress, onwardRoute, onwardPickupId, onwardPickupName, onwardSeatCodes, onwardSeatNames, onwardSeatGenders, onwardSeatFares, onwardCategory, onwardCategoryName, totalArg, onwardTotalSeats, onwardSeaterCount, onwardSleeperCount, onwardSemiSleeperCount, onwardBaseFare, onwardServiceTax, onwardNetFare, onwardDropId, onwardDropName, onwardDropTime, bookingDateText, onwardTotalFare, extraChargeTotal, agencyNameOnward, onwardTotalBaseFareArg, cgstArg, deviceIdArg, 4, extraFArg, extraGArg, onwardBaseFareTextArg, busTypeArg, PaymentSelectionActivityV2.this.onwardBaseFares, PaymentSelectionActivityV2.this.onwardServiceTaxes, PaymentSelectionActivityV2.this.onwardRoundUps, PaymentSelectionActivityV2.this.onwardStaxWithoutRoundUp, PaymentSelectionActivityV2.this.onwardTax, PaymentSelectionActivityV2.this.onwardSeatString, PaymentSelectionActivityV2.this.onwardOption, PaymentSelectionActivityV2.this.optionAmount);
                            task.execute(params);
                        }
                    }
                }
            } else if (methodName.equals("BlockSeatV2")) {
                // Success needs blockStatus == 1 and a positive blockId. Any other pair shows
                // blockMessage and ends the chain.
                PaymentSelectionActivityV2.this.parseStatusResponse(response, "ITSBlockSeatDetails");
                if (PaymentSelectionActivityV2.this.blockStatus == 1 && PaymentSelectionActivityV2.this.blockId > 0) {
                    // Contact values are read again from the fields, so the next request uses the
                    // current text.
                    PaymentSelectionActivityV2.this.customerName = PaymentSelectionActivityV2.this.nameField.getText().toString();
                    PaymentSelectionActivityV2.this.mobile = PaymentSelectionActivityV2.this.mobileField.getText().toString();
                    PaymentSelectionActivityV2.this.alternatePhone = PaymentSelectionActivityV2.this.session.getUserMobile().equals("") ? PaymentSelectionActivityV2.this.mobileField.getText().toString() : PaymentSelectionActivityV2.this.session.getUserMobile();
                    PaymentSelectionActivityV2.this.email = PaymentSelectionActivityV2.this.emailField.getText().toString();
                    // confirmStatusN equal to 1 means a pass passed the check, so the booking is
                    // confirmed against the pass. Otherwise a normal order is inserted, round-trip
                    // or one-way by the session journey type.
                    if (PaymentSelectionActivityV2.this.confirmStatusN == 1) {
                        ServiceCallTask task = new ServiceCallTask();
                        String[] params = new String[2];
                        params[0] = "B2C_ConfirmPassBookingV2";
                        RequestBuilder confirm = PaymentSelectionActivityV2.this.bookingApi;
                        int onwardSeat = PaymentSelectionActivityV2.this.appliedCouponId;
                        String couponCodeArg = PaymentSelectionActivityV2.this.couponCode2;
                        double amountPaidArg = PaymentSelectionActivityV2.this.amountPaid2;
                        String journeyTypeArg = PaymentSelectionActivityV2.this.journeyType;
                        double grandTotalArg = PaymentSelectionActivityV2.this.grandTotal;
                        double extraChargeArg = PaymentSelectionActivityV2.this.extraCharge;
                        int fromCityId = PaymentSelectionActivityV2.this.onwardBooking.getFromCityId();
                        String fromCityName = PaymentSelectionActivityV2.this.onwardBooking.getFromCityName();
                        int toCityId = PaymentSelectionActivityV2.this.onwardBooking.getToCityId();
                        String toCityName = PaymentSelectionActivityV2.this.onwardBooking.getToCityName();
                        int onwardRouteId = PaymentSelectionActivityV2.this.onwardBooking.getRouteId();
                        int onwardTripId = PaymentSelectionActivityV2.this.onwardBooking.getTripId();
                        int onwardCompanyId = PaymentSelectionActivityV2.this.onwardBooking.getCompanyId();
                        // Unlike the block requests, the company name, pickup address and bus type
                        // are sent without &amp; conversion; only the pickup name is converted.
                        String onwardCompanyName = PaymentSelectionActivityV2.this.onwardBooking.getCompanyName();
                        String onwardRouteName = PaymentSelectionActivityV2.this.onwardBooking.getRouteName();
                        String onwardRouteTime = PaymentSelectionActivityV2.this.onwardBooking.getRouteTime();
                        String onwardArrangement = PaymentSelectionActivityV2.this.onwardBooking.getArrangementName();
                        String onwardDate = PaymentSelectionActivityV2.this.onwardDateParts[2] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[1] + "-" + PaymentSelectionActivityV2.this.onwardDateParts[0];
                        String onwardReportingTime = PaymentSelectionActivityV2.this.onwardBooking.getDepartureTime();
                        String onwardPickupAddress = PaymentSelectionActivityV2.this.onwardBooking.getPickupAddress();
                        String onwardRoute = PaymentSelectionActivityV2.this.session.getFromCityName() + " To " + PaymentSelectionActivityV2.this.session.getToCityName();
                        int onwardPickupId = PaymentSelectionActivityV2.this.onwardBooking.getPickupId();
                        String onwardPickupName = PaymentSelectionActivityV2.this.onwardBooking.getPickupName().replaceAll("&", "&amp;");
                        String onwardSeatList = PaymentSelectionActivityV2.this.onwardBooking.getSeatList();
                        String onwardSeatCodes = PaymentSelectionActivityV2.this.onwardBooking.getSeatCodes();
                        String onwardSeatCodes2 = PaymentSelectionActivityV2.this.onwardBooking.getSeatCodes();
                        String onwardSeatGenders = PaymentSelectionActivityV2.this.onwardBooking.getSeatGenders();
                        String onwardSeatFares = PaymentSelectionActivityV2.this.onwardBooking.getSeatFares();
                        int onwardCategory = PaymentSelectionActivityV2.this.onwardBooking.getCategoryId();
                        String onwardCategoryName = PaymentSelectionActivityV2.this.onwardBooking.getBusTypeName();
                        double totalArg = PaymentSelectionActivityV2.this.grandTotal;
                        int onwardTotalSeats = PaymentSelectionActivityV2.this.onwardBooking.getTotalSeats();
                        int onwardSeaterCount = PaymentSelectionActivityV2.this.onwardBooking.getSeaterCount();
                        int onwardSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSleeperCount();
                        int onwardSemiSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSemiSleeperCount();
                        // Fares are passed as the stored strings, not parsed to doubles as in the
                        // block requests.
                        String onwardBaseFare = PaymentSelectionActivityV2.this.onwardBooking.getBaseFare();
                        String onwardServiceTax = PaymentSelectionActivityV2.this.onwardBooking.getServiceCharge();
                        String onwardNetFare = PaymentSelectionActivityV2.this.onwardBooking.getTotalFare();
                        String bookingDateText = PaymentSelectionActivityV2.this.bookingDateFormat.format(PaymentSelectionActivityV2.this.bookingDate);
                        String onwardTotalFare = PaymentSelectionActivityV2.this.onwardBooking.getTotalFare();
                        double onwardDiscountArg = PaymentSelectionActivityV2.this.onwardTotalDiscount;
                        String nameText = PaymentSelectionActivityV2.this.nameField.getText().toString();
                        String emailText = PaymentSelectionActivityV2.this.emailField.getText().toString();
                        String customerNameText = PaymentSelectionActivityV2.this.nameField.getText().toString();
                        String alternatePhoneArg = PaymentSelectionActivityV2.this.alternatePhone;
                        String mobileText = PaymentSelectionActivityV2.this.mobileField.getText().toString();
                        double onwardTotalBaseFareArg = PaymentSelectionActivityV2.this.onwardTotalBaseFare;
                        double cgstArg = PaymentSelectionActivityV2.this.cgstAmount;
                        String onwardBoardingTime = PaymentSelectionActivityV2.this.onwardBooking.getPickupTime();
                        String onwardAlt = PaymentSelectionActivityV2.this.alternatePhone;
                        String onwardArrivalTime = PaymentSelectionActivityV2.this.onwardBooking.getArrivalTime();
                        String deviceIdArg = PaymentSelectionActivityV2.this.deviceId;
                        double cgstArg2 = PaymentSelectionActivityV2.this.cgstAmount;
                        String extraFArg = PaymentSelectionActivityV2.this.extraF;
                        // A one-way journey: the return-leg values go as empty and 0. grandTotal
                        // is sent both as a double and as its String.valueOf text, for example
                        // 950.0 and "950.0".
                        params[1] = confirm.buildConfirmPassBookingRequest("192.168.2.1", onwardSeat, couponCodeArg, amountPaidArg, journeyTypeArg, grandTotalArg, extraChargeArg, "1", 0, 0, 76, fromCityId, fromCityName, toCityId, toCityName, onwardRouteId, onwardTripId, onwardCompanyId, onwardCompanyName, onwardRouteName, onwardRouteTime, onwardArrangement, onwardDate, onwardReportingTime, onwardPickupAddress, onwardRoute, onwardPickupId, onwardPickupName, onwardSeatList, onwardSeatCodes, onwardSeatCodes2, onwardSeatGenders, onwardSeatFares, onwardCategory, onwardCategoryName, totalArg, onwardTotalSeats, onwardSeaterCount, onwardSleeperCount, onwardSemiSleeperCount, onwardBaseFare, onwardServiceTax, onwardNetFare, bookingDateText, onwardTotalFare, onwardDiscountArg, "", nameText, emailText, customerNameText, 0, alternatePhoneArg, mobileText, onwardTotalBaseFareArg, cgstArg, onwardBoardingTime, onwardAlt, onwardArrivalTime, "", deviceIdArg, cgstArg2, extraFArg, PaymentSelectionActivityV2.this.onwardBaseFares, PaymentSelectionActivityV2.this.onwardServiceTaxes, PaymentSelectionActivityV2.this.onwardRoundUps, PaymentSelectionActivityV2.this.onwardStaxWithoutRoundUp, PaymentSelectionActivityV2.this.onwardTax, PaymentSelectionActivityV2.this.onwardSeatString, session.getChildCount(), session.getAgentCode(), cardNo, cardId, isPrepaidCard, baseFareResponse, cardServiceTax, cardRoundUp, String.valueOf(grandTotal), ccmBalance, onwardTotalFare, passMessage, lastOtpValue, cardPayableAmount, cardOriginalAmount, rechargeDiscount, nameText, emailText, returnSeatString, returnTax, returnStaxWithoutRoundUp, returnRoundUps, returnServiceTaxes, returnBaseFares, extraG, additionalAmount, deviceIdArg, "", "", alternatePhoneArg, additionalAmount, cardRoundUp, cardServiceTax, baseFareResponse, isPrepaidCard, passMessage, lastOtpValue, cardOriginalAmount, cardPayableAmount, rechargeDiscount, String.valueOf(grandTotal), "0", "0", cardId, cardNo, returnTotalBaseFare, returnTotalDiscount, "0", "0", "0", "0", 0, 0, 0, 0, "0", "", 0, "", "", "", "", "", 0, "", "", "", "", "", "", "", "", 0, 0, 0, "", 0, "", 0, 76, 0, session.getAgentCode(), session.getChildCount(), 0, "1", extraChargeArg, grandTotalArg, journeyTypeArg, amountPaidArg, couponCodeArg, onwardSeat, mobileText, mobileText
                        )
                        ;
                        // The reply goes to the B2C_ConfirmPassBookingV2 branch, which opens the
                        // payment activity and finishes this screen on success.
                        task.execute(params);
                    } else if (PaymentSelectionActivityV2.this.session.getJourneyType() == 2) {
                        ServiceCallTask task = new ServiceCallTask();
                        String[] params = new String[2];
                        // Round-trip order insert. The Insert_Order branch handles its reply.
                        params[0] = "Insert_Order";
                        RequestBuilder orderApi = PaymentSelectionActivityV2.this.bookingApi;
                        int journey = PaymentSelectionActivityV2.this.journeyId;
                        int onwardSeat = PaymentSelectionActivityV2.this.appliedCouponId;
                        String couponCodeArg = PaymentSelectionActivityV2.this.couponCode2;
                        double amountPaidArg = PaymentSelectionActivityV2.this.amountPaid2;
                        String journeyTypeArg = PaymentSelectionActivityV2.this.journeyType;
                        String travelDateArg = PaymentSelectionActivityV2.this.travelDate;
                        double grandTotalArg = PaymentSelectionActivityV2.this.grandTotal;
                        double extraChargeArg = PaymentSelectionActivityV2.this.extraCharge;
                        int couponSelectionArg = PaymentSelectionActivityV2.this.departmentCategory;
                        String customerNameArg = PaymentSelectionActivityV2.this.customerName;
                        String emailArg = PaymentSelectionActivityV2.this.email;
                        String alternatePhoneArg = PaymentSelectionActivityV2.this.alternatePhone;
                        String mobileArg = PaymentSelectionActivityV2.this.mobile;
                        int childCountArg = PaymentSelectionActivityV2.this.childCount;
                        String agentCodeArg = PaymentSelectionActivityV2.this.agentCode;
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
                        String onwardReportingTime = PaymentSelectionActivityV2.this.onwardBooking.getDepartureTime();
                        String onwardPickupAddress = PaymentSelectionActivityV2.this.onwardBooking.getPickupAddress().replaceAll("&", "&amp;");
                        String onwardRoute = PaymentSelectionActivityV2.this.session.getFromCityName() + " To " + PaymentSelectionActivityV2.this.session.getToCityName();
                        int onwardPickupId = PaymentSelectionActivityV2.this.onwardBooking.getPickupId();
                        String onwardPickupName = PaymentSelectionActivityV2.this.onwardBooking.getPickupName().replaceAll("&", "&amp;");
                        String onwardSeatCodes = PaymentSelectionActivityV2.this.onwardBooking.getSeatCodes();
                        String onwardSeatNames = PaymentSelectionActivityV2.this.onwardBooking.getSeatNames();
                        String onwardSeatGenders = PaymentSelectionActivityV2.this.onwardBooking.getSeatGenders();
                        String onwardSeatFares = PaymentSelectionActivityV2.this.onwardBooking.getSeatFares();
                        int onwardCategory = PaymentSelectionActivityV2.this.onwardBooking.getCategoryId();
                        String onwardCategoryName = PaymentSelectionActivityV2.this.onwardBooking.getBusTypeName().replaceAll("&", "&amp;");
                        double fareAmountArg = PaymentSelectionActivityV2.this.fareAmount;
                        int onwardTotalSeats = PaymentSelectionActivityV2.this.onwardBooking.getTotalSeats();
                        int onwardSeaterCount = PaymentSelectionActivityV2.this.onwardBooking.getSeaterCount();
                        int onwardSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSleeperCount();
                        int onwardSemiSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSemiSleeperCount();
                        double onwardBaseFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getBaseFare());
                        double onwardServiceTax = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getServiceCharge());
                        double onwardNetFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getTotalFare());
                        int onwardDropId = PaymentSelectionActivityV2.this.onwardBooking.getDropId();
                        String onwardDropName = PaymentSelectionActivityV2.this.onwardBooking.getDropName().replaceAll("&", "&amp;");
                        String onwardDropTime = PaymentSelectionActivityV2.this.onwardBooking.getDropTime();
                        String bookingDateText = PaymentSelectionActivityV2.this.bookingDateFormat.format(PaymentSelectionActivityV2.this.bookingDate);
                        double onwardTotalFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getTotalFare());
                        double onwardDiscountArg = PaymentSelectionActivityV2.this.onwardTotalDiscount;
                        String agencyNameOnward = "Sample Coach & Tour Services".replace("&", "&amp;");
                        double onwardTotalBaseFareArg = PaymentSelectionActivityV2.this.onwardTotalBaseFare;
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
                        String returnReportingTime = PaymentSelectionActivityV2.this.returnBooking.getDepartureTime();
                        String returnPickupAddress = PaymentSelectionActivityV2.this.returnBooking.getPickupAddress().replaceAll("&", "&amp;");
                        String returnRoute = PaymentSelectionActivityV2.this.session.getToCityName() + " To " + PaymentSelectionActivityV2.this.session.getFromCityName();
                        int returnPickupId = PaymentSelectionActivityV2.this.returnBooking.getPickupId();
                        String returnPickupName = PaymentSelectionActivityV2.this.returnBooking.getPickupName().replaceAll("&", "&amp;");
                        String returnSeatCodes = PaymentSelectionActivityV2.this.returnBooking.getSeatCodes();
                        String returnSeatNames = PaymentSelectionActivityV2.this.returnBooking.getSeatNames();
                        String returnSeatGenders = PaymentSelectionActivityV2.this.returnBooking.getSeatGenders();
                        String returnSeatFares = PaymentSelectionActivityV2.this.returnBooking.getSeatFares();
                        int returnCategory = PaymentSelectionActivityV2.this.returnBooking.getCategoryId();
                        String returnCategoryName = PaymentSelectionActivityV2.this.returnBooking.getBusTypeName().replaceAll("&", "&amp;");
                        // The return leg's payable amount, netTotal, fills the return slot that
                        // the onward leg fills with fareAmount.
                        double returnTotalArg = PaymentSelectionActivityV2.this.netTotal;
                        int returnTotalSeats = PaymentSelectionActivityV2.this.returnBooking.getTotalSeats();
                        int returnSeaterCount = PaymentSelectionActivityV2.this.returnBooking.getSeaterCount();
                        int returnSleeperCount = PaymentSelectionActivityV2.this.returnBooking.getSleeperCount();
                        int returnSemiSleeperCount = PaymentSelectionActivityV2.this.returnBooking.getSemiSleeperCount();
                        double returnBaseFare = Double.parseDouble(PaymentSelectionActivityV2.this.returnBooking.getBaseFare());
                        double returnServiceTax = Double.parseDouble(PaymentSelectionActivityV2.this.returnBooking.getServiceCharge());
                        double returnNetFare = Double.parseDouble(PaymentSelectionActivityV2.this.returnBooking.getTotalFare());
                        int returnDropId = PaymentSelectionActivityV2.this.returnBooking.getDropId();
                        String returnDropName = PaymentSelectionActivityV2.this.returnBooking.getDropName().replaceAll("&", "&amp;");
                        String returnDropTime = PaymentSelectionActivityV2.this.returnBooking.getDropTime();
                        String returnBookingDate = PaymentSelectionActivityV2.this.bookingDateFormat.format(PaymentSelectionActivityV2.this.bookingDate);
                        double returnTotalFare = Double.parseDouble(PaymentSelectionActivityV2.this.returnBooking.getTotalFare());
                        double returnDiscount = PaymentSelectionActivityV2.this.returnTotalDiscount;
                        String agencyNameReturn = "Sample Coach & Tour Services".replace("&", "&amp;");
                        double returnTotalBaseFareArg = PaymentSelectionActivityV2.this.returnTotalBaseFare;
                        double returnCgstArg = PaymentSelectionActivityV2.this.returnCgstAmount;
                        String deviceIdArg = PaymentSelectionActivityV2.this.deviceId;
                        String extraFArg = PaymentSelectionActivityV2.this.extraF;
                        String extraGArg = PaymentSelectionActivityV2.this.extraG;
                        String onwardBaseFareTextArg = PaymentSelectionActivityV2.this.onwardBaseFareText;
                        String busTypeArg = PaymentSelectionActivityV2.this.busType;
                        String onwardBaseFaresArg = PaymentSelectionActivityV2.this.onwardBaseFares;
                        String onwardServiceTaxesArg = PaymentSelectionActivityV2.this.onwardServiceTaxes;
                        String onwardRoundUpsArg = PaymentSelectionActivityV2.this.onwardRoundUps;
                        double onwardStaxWithoutRoundUpArg = PaymentSelectionActivityV2.this.onwardStaxWithoutRoundUp;
                        double onwardTaxArg = PaymentSelectionActivityV2.this.onwardTax;
                        String onwardSeatStringArg = PaymentSelectionActivityV2.this.onwardSeatString;
                        String returnBaseFareTextArg = PaymentSelectionActivityV2.this.returnBaseFareText;
                        String bankCodeArg = PaymentSelectionActivityV2.this.bankCode;
                        // The argument order must match buildReturnInsertOrderRequest. It mirrors
                        // the round-trip block request, with agentId and returnAgentId in place of the
                        // option fields.
                        params[1] = orderApi.buildReturnInsertOrderRequest(journey, onwardSeat, couponCodeArg, amountPaidArg, journeyTypeArg, travelDateArg, grandTotalArg, extraChargeArg, couponSelectionArg, customerNameArg, emailArg, alternatePhoneArg, mobileArg, childCountArg, agentCodeArg, 76, fromCityId, fromCityName, toCityId, toCityName, onwardRouteId, onwardTripId, onwardCompanyId, onwardCompanyName, onwardRouteName, onwardRouteTime, onwardArrangement, onwardDate, onwardReportingTime, onwardPickupAddress, onwardRoute, onwardPickupId, onwardPickupName, onwardSeatCodes, onwardSeatNames, onwardSeatGenders, onwardSeatFares, onwardCategory, onwardCategoryName, fareAmountArg, onwardTotalSeats, onwardSeaterCount, onwardSleeperCount, onwardSemiSleeperCount, onwardBaseFare, onwardServiceTax, onwardNetFare, onwardDropId, onwardDropName, onwardDropTime, bookingDateText, onwardTotalFare, onwardDiscountArg, agencyNameOnward, onwardTotalBaseFareArg, cgstArg, 76, returnFromCityId, returnFromCityName, returnToCityId, returnToCityName, returnRouteId, returnTripId, returnCompanyId, returnCompanyName, returnRouteName, returnRouteTime, returnArrangement, returnDate, returnReportingTime, returnPickupAddress, returnRoute, returnPickupId, returnPickupName, returnSeatCodes, returnSeatNames, returnSeatGenders, returnSeatFares, returnCategory, returnCategoryName, returnTotalArg, returnTotalSeats, returnSeaterCount, returnSleeperCount, returnSemiSleeperCount, returnBaseFare, returnServiceTax, returnNetFare, returnDropId, returnDropName, returnDropTime, returnBookingDate, returnTotalFare, returnDiscount, agencyNameReturn, returnTotalBaseFareArg, returnCgstArg, deviceIdArg, 4, extraFArg, extraGArg, onwardBaseFareTextArg, busTypeArg, onwardBaseFaresArg, onwardServiceTaxesArg, onwardRoundUpsArg, onwardStaxWithoutRoundUpArg, onwardTaxArg, onwardSeatStringArg, returnBaseFareTextArg, bankCodeArg, PaymentSelectionActivityV2.this.returnBaseFares, PaymentSelectionActivityV2.this.returnServiceTaxes, PaymentSelectionActivityV2.this.returnRoundUps, PaymentSelectionActivityV2.this.returnStaxWithoutRoundUp, PaymentSelectionActivityV2.this.returnTax, PaymentSelectionActivityV2.this.returnSeatString, PaymentSelectionActivityV2.this.agentId, PaymentSelectionActivityV2.this.returnAgentId)
                        ;
                        task.execute(params);
                    } else {
                        // One-way order insert, handled by the same Insert_Order branch.
                        ServiceCallTask task = new ServiceCallTask();
                        String[] params = new String[2];
                        params[0] = "Insert_Order";
                        RequestBuilder orderApi = PaymentSelectionActivityV2.this.bookingApi;
                        int journey = PaymentSelectionActivityV2.this.journeyId;
                        int onwardSeat = PaymentSelectionActivityV2.this.appliedCouponId;
                        String couponCodeArg = PaymentSelectionActivityV2.this.couponCode2;
                        double amountPaidArg = PaymentSelectionActivityV2.this.amountPaid2;
                        String journeyTypeArg = PaymentSelectionActivityV2.this.journeyType;
                        String travelDateArg = PaymentSelectionActivityV2.this.travelDate;
                        double grandTotalArg = PaymentSelectionActivityV2.this.grandTotal;
                        double extraChargeArg = PaymentSelectionActivityV2.this.extraCharge;
                        int couponSelectionArg = PaymentSelectionActivityV2.this.departmentCategory;
                        String customerNameArg = PaymentSelectionActivityV2.this.customerName;
                        String emailArg = PaymentSelectionActivityV2.this.email;
                        String alternatePhoneArg = PaymentSelectionActivityV2.this.alternatePhone;
                        String mobileArg = PaymentSelectionActivityV2.this.mobile;
                        int childCountArg = PaymentSelectionActivityV2.this.childCount;
                        String agentCodeArg = PaymentSelectionActivityV2.this.agentCode;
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
                        String onwardReportingTime = PaymentSelectionActivityV2.this.onwardBooking.getDepartureTime();
                        String onwardPickupAddress = PaymentSelectionActivityV2.this.onwardBooking.getPickupAddress().replaceAll("&", "&amp;");
                        String onwardRoute = PaymentSelectionActivityV2.this.session.getFromCityName() + " To " + PaymentSelectionActivityV2.this.session.getToCityName();
                        int onwardPickupId = PaymentSelectionActivityV2.this.onwardBooking.getPickupId();
                        String onwardPickupName = PaymentSelectionActivityV2.this.onwardBooking.getPickupName().replaceAll("&", "&amp;");
                        String onwardSeatCodes = PaymentSelectionActivityV2.this.onwardBooking.getSeatCodes();
                        String onwardSeatNames = PaymentSelectionActivityV2.this.onwardBooking.getSeatNames();
                        String onwardSeatGenders = PaymentSelectionActivityV2.this.onwardBooking.getSeatGenders();
                        String onwardSeatFares = PaymentSelectionActivityV2.this.onwardBooking.getSeatFares();
                        int onwardCategory = PaymentSelectionActivityV2.this.onwardBooking.getCategoryId();
                        String onwardCategoryName = PaymentSelectionActivityV2.this.onwardBooking.getBusTypeName().replaceAll("&", "&amp;");
                        double totalArg = PaymentSelectionActivityV2.this.grandTotal;
                        int onwardTotalSeats = PaymentSelectionActivityV2.this.onwardBooking.getTotalSeats();
                        int onwardSeaterCount = PaymentSelectionActivityV2.this.onwardBooking.getSeaterCount();
                        int onwardSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSleeperCount();
                        int onwardSemiSleeperCount = PaymentSelectionActivityV2.this.onwardBooking.getSemiSleeperCount();
                        double onwardBaseFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getBaseFare());
                        double onwardServiceTax = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getServiceCharge());
                        double onwardNetFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getTotalFare());
                        int onwardDropId = PaymentSelectionActivityV2.this.onwardBooking.getDropId();
                        String onwardDropName = PaymentSelectionActivityV2.this.onwardBooking.getDropName().replaceAll("&", "&amp;");
                        String onwardDropTime = PaymentSelectionActivityV2.this.onwardBooking.getDropTime();
                        String bookingDateText = PaymentSelectionActivityV2.this.bookingDateFormat.format(PaymentSelectionActivityV2.this.bookingDate);
                        double onwardTotalFare = Double.parseDouble(PaymentSelectionActivityV2.this.onwardBooking.getTotalFare());
                        // As in the one-way block, the whole extraCharge fills the onward discount
                        // slot.
                        double extraChargeTotal = PaymentSelectionActivityV2.this.extraCharge;
                        String agencyNameOnward = "Sample Coach & Tour Services".replace("&", "&amp;");
                        double onwardTotalBaseFareArg = PaymentSelectionActivityV2.this.onwardTotalBaseFare;
                        double cgstArg = PaymentSelectionActivityV2.this.cgstAmount;
                        String deviceIdArg = PaymentSelectionActivityV2.this.deviceId;
                        String extraFArg = PaymentSelectionActivityV2.this.extraF;
                        String extraGArg = PaymentSelectionActivityV2.this.extraG;
                        String onwardBaseFareTextArg = PaymentSelectionActivityV2.this.onwardBaseFareText;
                        String busTypeArg = PaymentSelectionActivityV2.this.busType;
                        String onwardBaseFaresArg = PaymentSelectionActivityV2.this.onwardBaseFares;
                        String onwardServiceTaxesArg = PaymentSelectionActivityV2.this.onwardServiceTaxes;
                        String onwardRoundUpsArg = PaymentSelectionActivityV2.this.onwardRoundUps;
                        double onwardStaxWithoutRoundUpArg = PaymentSelectionActivityV2.this.onwardStaxWithoutRoundUp;
                        double onwardTaxArg = PaymentSelectionActivityV2.this.onwardTax;
                        String onwardSeatStringArg = PaymentSelectionActivityV2.this.onwardSeatString;
                        // Ends with agentId only; the round-trip variant adds returnAgentId.
                        params[1] = orderApi.buildInsertOrderRequest(journey, onwardSeat, couponCodeArg, amountPaidArg, journeyTypeArg, travelDateArg, grandTotalArg, extraChargeArg, couponSelectionArg, customerNameArg, emailArg, alternatePhoneArg, mobileArg, childCountArg, agentCodeArg, 76, fromCityId, fromCityName, toCityId, toCityName, onwardRouteId, onwardTripId, onwardCompanyId, onwardCompanyName, onwardRouteName, onwardRouteTime, onwardArrangement, onwardDate, onwardReportingTime, onwardPickupAddress, onwardRoute, onwardPickupId, onwardPickupName, onwardSeatCodes, onwardSeatNames, onwardSeatGenders, onwardSeatFares, onwardCategory, onwardCategoryName, totalArg, onwardTotalSeats, onwardSeaterCount, onwardSleeperCount, onwardSemiSleeperCount, onwardBaseFare, onwardServiceTax, onwardNetFare, onwardDropId, onwardDropName, onwardDropTime, bookingDateText, onwardTotalFare, extraChargeTotal, agencyNameOnward, onwardTotalBaseFareArg, cgstArg, deviceIdArg, 4, extraFArg, extraGArg, onwardBaseFareTextArg, busTypeArg, onwardBaseFaresArg, onwardServiceTaxesArg, onwardRoundUpsArg, onwardStaxWithoutRoundUpArg, onwardTaxArg, onwardSeatStringArg, PaymentSelectionActivityV2.this.agentId)
                        ;
                        task.execute(params);
                    }
                } else {
                    // A failed block closes the progress dialog and shows blockMessage. No retry
                    // is started from here.
                    try {
                        if (PaymentSelectionActivityV2.this.progressDialog != null &&
                                PaymentSelectionActivityV2.this.progressDialog.isShowing()) {
                            PaymentSelectionActivityV2.this.progressDialog.dismiss();
                        }
                    } catch (Exception ignored7) {
                    }
                    // The alert can't be cancelled; OK only closes it, and the screen state stays
                    // as it was.
                    PaymentSelectionActivityV2.this.confirmDialog = new Dialog(PaymentSelectionActivityV2.this);
                    PaymentSelectionActivityV2.this.confirmDialog.requestWindowFeature(1);
                    PaymentSelectionActivityV2.this.confirmDialog.setContentView(LayoutIds.dialog_alert);
                    PaymentSelectionActivityV2.this.confirmDialog.setCancelable(false);
                    ((TextView) PaymentSelectionActivityV2.this.confirmDialog.findViewById(ViewIds.dialog_message))
                            .setText(PaymentSelectionActivityV2.this.blockMessage);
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
                PaymentSelectionActivityV2.this.parseOrderResponse(response, "Order");
                // The progress dialog shown before the block stays up through the block reply and
                // is dismissed only here.
                try {
                    if (PaymentSelectionActivityV2.this.progressDialog != null &&
                            PaymentSelectionActivityV2.this.progressDialog.isShowing()) {
                        PaymentSelectionActivityV2.this.progressDialog.dismiss();
                    }
                } catch (Exception ignored8) {
                }
                // A usable order needs an id that is non-null, non-empty and not "0", and a usable
                // redirect also needs a non-empty redirectUrl. If either fails, agentMessage is
                // shown in an alert and submitFlagQ is cleared.
                if (PaymentSelectionActivityV2.this.ecommerceOrderId != null &&
                        !PaymentSelectionActivityV2.this.ecommerceOrderId.equals("0") &&
                        PaymentSelectionActivityV2.this.ecommerceOrderId.length() > 0) {
                    if (PaymentSelectionActivityV2.this.redirectUrl != null &&
                            PaymentSelectionActivityV2.this.redirectUrl.length() > 0) {
                        try {
                            DroppingBoardingSelectionActivity.selectedDropIndex = 0;
                            DroppingBoardingSelectionActivity.selectedBoardingIndex = 0;
                            // ORDER_ID is the md5 hex of "<orderId>|76". For example, order id
                            // 1234 hashes the text "1234|76".
                            String checksumInput = PaymentSelectionActivityV2.this.ecommerceOrderId + "|76";
                            String checksum = PaymentSelectionActivityV2.this.md5(checksumInput);
                            // The static drop and boarding indices are reset, and the typed
                            // contact is stored through session.saveContactDetails before the
                            // payment activity starts. The hash is logged at error level under
                            // logTag.
                            PaymentSelectionActivityV2.this.session.saveContactDetails(false, PaymentSelectionActivityV2.this.nameField.getText().toString(), PaymentSelectionActivityV2.this.mobileField.getText().toString(), PaymentSelectionActivityV2.this.emailField.getText().toString());
                            Log.e(PaymentSelectionActivityV2.this.logTag, "OrderId: " + checksum);
                            Intent payIntent = new Intent(PaymentSelectionActivityV2.this.getApplicationContext(), PayCCAvenueActivity.class);
                            payIntent.putExtra("RedirectURL", PaymentSelectionActivityV2.this.redirectUrl);
                            payIntent.putExtra("ORDER_ID", checksum);
                            payIntent.putExtra("EcommerceOrderId", PaymentSelectionActivityV2.this.ecommerceOrderId);
                            // IsReturnTrip carries the session journey type, and the per-leg
                            // extras below split on the same value 2.
                            payIntent.putExtra("IsReturnTrip", PaymentSelectionActivityV2.this.session.getJourneyType());
                            if (PaymentSelectionActivityV2.this.session.getJourneyType() == 2) {
                                payIntent.putExtra("OnwardTotalPayableAmount", String.valueOf(PaymentSelectionActivityV2.this.fareAmount));
                                payIntent.putExtra("OnwardTotalSeat", PaymentSelectionActivityV2.this.onwardBooking.getTotalSeats());
                                payIntent.putExtra("OnwardProduct", PaymentSelectionActivityV2.this.onwardBooking.getFromCityName() + " To " + PaymentSelectionActivityV2.this.onwardBooking.getToCityName());
                                payIntent.putExtra("OnwardCategory", String.valueOf(PaymentSelectionActivityV2.this.onwardBooking.getCategoryId()));
                                payIntent.putExtra("OnwardProductSKU", PaymentSelectionActivityV2.this.onwardBooking.getRouteId() + " - " + PaymentSelectionActivityV2.this.onwardBooking.getTripId());
                                // The return amount is netTotal, the type 2 leg's totalPayableAmounts.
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
                            // This screen is not finished here, unlike the pass confirm path.
                            PaymentSelectionActivityV2.this.startActivity(payIntent);
                            PaymentSelectionActivityV2.this.overridePendingTransition(AnimIds.slide_in, AnimIds.slide_out);
                        } catch (Exception ignored9) {
                        }
                    } else {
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
                } else {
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
                        // dismiss sits in a try, so a null dialog throws and is ignored.
                        PaymentSelectionActivityV2.this.progressDialog.dismiss();
                    } catch (Exception ignored10) {
                    }
                    PaymentSelectionActivityV2.this.parseCardResponse(response, "CheckValidConfirmPass");
                    // A confirmStatusN of 0 keeps the pass unverified. The card field shows
                    // passCheckMessage when it has text, otherwise the stock invalid-pass message.
                    if (PaymentSelectionActivityV2.this.confirmStatusN == 0) {
                        try {
                            PaymentSelectionActivityV2.this.cardNumberField.requestFocus();
                            if (PaymentSelectionActivityV2.this.passCheckMessage == null ||
                                    PaymentSelectionActivityV2.this.passCheckMessage.length() <= 0) {
                                PaymentSelectionActivityV2.this.cardNumberField.setError(PaymentSelectionActivityV2.this.getString(StringIds.invalid_pass_details));
                            } else {
                                PaymentSelectionActivityV2.this.cardNumberField.setError(PaymentSelectionActivityV2.this.passCheckMessage);
                            }
                        } catch (Exception ignored11) {
                        }
                        return;
                    }
                    // A valid pass moves focus to the OTP field and locks the confirm button with
                    // the verified text. payButton then accepts payment once the typed OTP equals
                    // lastOtpValue.
                    PaymentSelectionActivityV2.this.otpInputField.requestFocus();
                    PaymentSelectionActivityV2.this.confirmButton.setText(PaymentSelectionActivityV2.this.getString(StringIds.verified));
                    PaymentSelectionActivityV2.this.confirmButton.setEnabled(false);
                } else if (methodName.equals("B2C_ConfirmPassBookingV2")) {
                    try {
                        PaymentSelectionActivityV2.this.progressDialog.dismiss();
                    } catch (Exception ignored12) {
                    }
                    PaymentSelectionActivityV2.this.parsePaymentResponse(response, "ConfirmPassBooking");
                    // Pass booking succeeds only with confirmResultR == 1 and a non-empty
                    // orderIdResponse. The payment redirect URL then comes from the reply's PGURL.
                    if (PaymentSelectionActivityV2.this.confirmResultR == 1 &&
                            PaymentSelectionActivityV2.this.orderIdResponse != null &&
                            PaymentSelectionActivityV2.this.orderIdResponse.length() > 0) {
                        // Hashes orderIdResponse the same way as the order path, "<id>|76", sends
                        // gatewayUrl as the redirect, and then finishes this screen.
                        String checksumInput = PaymentSelectionActivityV2.this.orderIdResponse + "|76";
                        String checksum = PaymentSelectionActivityV2.this.md5(checksumInput);
                        Log.e(PaymentSelectionActivityV2.this.logTag, "OrderId: " + checksum);
                        try {
                            DroppingBoardingSelectionActivity.selectedDropIndex = 0;
                            DroppingBoardingSelectionActivity.selectedBoardingIndex = 0;
                            Intent payIntent = new Intent(PaymentSelectionActivityV2.this, PayCCAvenueActivity.class);
                            payIntent.putExtra("ORDER_ID", checksum);
                            payIntent.putExtra("RedirectURL", PaymentSelectionActivityV2.this.gatewayUrl);
                            PaymentSelectionActivityV2.this.startActivity(payIntent);
                            PaymentSelectionActivityV2.this.finish();
                        } catch (Exception ignored13) {
                        }
                        return;
                    }
                    // On failure, passMessage is shown as the toast text when present; otherwise
                    // a fixed retry message is shown.
                    if (PaymentSelectionActivityV2.this.passMessage != null &&
                            PaymentSelectionActivityV2.this.passMessage.length() > 0) {
                        Toast.makeText(PaymentSelectionActivityV2.this, PaymentSelectionActivityV2.this.passMessage, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(PaymentSelectionActivityV2.this, "Try Again !", Toast.LENGTH_LONG).show();
                    }
                } else if (methodName.equals("Verfiy_CustomerLogin")) {
                    // On success, the session stores the customer's name, mobile, email and id,
                    // and the password taken from the last order reply by parseOrderResponse.
                    PaymentSelectionActivityV2.this.parseCustomerResponse(response, "Registration");
                    if (PaymentSelectionActivityV2.this.custStatus == 1 && PaymentSelectionActivityV2.this.custId > 0) {
                        PaymentSelectionActivityV2.this.session.setLoginDetails(true, PaymentSelectionActivityV2.this.custName, PaymentSelectionActivityV2.this.custMobile, PaymentSelectionActivityV2.this.custEmail);
                        PaymentSelectionActivityV2.this.session.setCustomerId(PaymentSelectionActivityV2.this.custId);
                        PaymentSelectionActivityV2.this.session.setCustomerPassword(PaymentSelectionActivityV2.this.custPassword);
                        PaymentSelectionActivityV2.this.session.setLoggedIn(Boolean.valueOf(true));
                    } else {
                        // custMessage comes from Msg. A reply without it shows the previous
                        // message.
                        Toast.makeText(PaymentSelectionActivityV2.this, PaymentSelectionActivityV2.this.custMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                try {
                    PaymentSelectionActivityV2.this.progressDialog.dismiss();
                } catch (Exception ignored14) {
                }
                // "" + resendOtpMessage shows the text "null" if the parse leaves the field null.
                PaymentSelectionActivityV2.this.parseStatusMessage(response, "ResendOTP");
                Toast.makeText(PaymentSelectionActivityV2.this, "" + PaymentSelectionActivityV2.this.resendOtpMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
