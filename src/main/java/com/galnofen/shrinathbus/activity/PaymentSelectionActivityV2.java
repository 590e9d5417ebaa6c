package com.galnofen.shrinathbus.activity;

import res.DrawableIds;
import res.StringIds;

import network.NetworkChecker;
import webservice.RequestBuilder;
import webservice.ServiceClient;
import storage.AgentBookingStore;
import storage.OnwardBooking;
import session.SessionManager;
import activitysupport.PermissionRequester;
import contextsupport.PermissionStatusChecker;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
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
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Screen for choosing a payment option and filling in contact details. Each parse method reads an
 * XML service response into this activity's fields, which the UI and later requests then use.
 */
public class PaymentSelectionActivityV2 extends AppCompatActivity
{	
	
	private int seatCount;
	private double[] onwardAmounts;
	private String cardPayableAmount;
	private int baseSeatIndex;
	private String[] baseFareLists;
	private String bookingNoteB;
	private int passengerCount;
	private String[] bookedSeatsList;
	private String bookingNoteC;
	private Button applyCouponButton;
	private String[] fareLabelsD;
	private Button payButton;
	private String[] fareLabelsE;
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
	private Date currentDate;
	public double returnDiscount;
	private SimpleDateFormat dateFormat;
	public String returnBaseFareList;
	private String journeyDateText;
	public String returnServiceTaxList;
	private NetworkChecker networkChecker;
	private EditText couponField;
	public String returnRoundUpList;
	private Button redeemButton;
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
	private int journeyType;
	private TextView walletBalanceLabel;
	String alertMessageD;
	private int routeId;
	private TextView cardBalanceLabel;
	String successMessage;
	private int busTypeE;
	private ImageView walletIcon;
	private SessionManager sessionManager;
	private String dialogMessageF;
	private ScrollView scrollView;
	private OnwardBooking onwardBooking;
	private int returnRouteId;
	private View rootView;
	private AgentBookingStore agentBookingStore;
	private int companyId;
	private String[] onwardSeats;
	private double walletBalance;
	private TextView boardingLabel;
	private String[] returnSeats;
	private TextView busTypeLabel;
	private String ecommerceOrderId;
	private String transactionId;
	private TextView onwardSeatsLabel;
	private TextView insuranceLabel;
	private String paymentUrl;
	private TextView returnSeatsLabel;
	private String lastOtpValue;
	private TextView addonLabel;
	private String email;
	private String boardingPointN;
	private TextView noteLabel;
	private String droppingPointO;
	private TextView giftLabel;
	private String mobile;
	private Button payNowButton;
	private TextView baseFareLabel;
	private String[] seatFares;
	private String fromCity;
	private String lastBookingId;
	private TextView priceLabel;
	private String toCity;
	private int confirmResultR;
	private TextView totalAmountLabel;
	private double totalFare;
	private String busNumber;
	private String partialRefundText;
	private TextView discountInfoLabel;
	private double discountAmount;
	private String pickupTime;
	private String lastPnr;
	private TextView grandTotalLabel;
	private double grandTotal;
	private int[] journeyTypes;
	private String orderIdResponse;
	private LinearLayout discountLayout;
	private double serviceTax;
	private double[] onwardFareV;
	private int gatewayCodeV;
	private LinearLayout walletLayout;
	private double baseAmount;
	private double[] returnFareW;
	private String serviceTaxResponse;
	private ImageView cardIcon;
	private double roundUpAmount;
	private double[] returnSeatX;
	private String baseFareResponse;
	private ImageView otpIcon;
	double couponDiscount;
	private double[] onwardSeatY;
	private String lastInvoice;
	double netPayable;
	private double[] returnSeatZ;
	private String lastStatus;
	private RequestBuilder bookingApi = new RequestBuilder();
	private ServiceClient serviceClient = new ServiceClient();
	private String alternatePhone = "";
	private String remarks = "";
	private String redirectUrl = "";
	private String agentMessage = "";
	String couponCode = "";
	private String walletMessage = "";
	private String walletStatus = "";
	private int retryCount = 0;
	private int selectedPaymentIndex = 0;
	private double walletAmount = 0.0;
	private double cardAmount = 0.0;
	private String cardNo = "";
	private String cardId = "";
	private int confirmStatusN = 0;
	private String statusMsg = "";
	private String statusMessageE = "";
	private int paymentStep = 1;
	private String selectedCardType = "";
	private int submitFlagQ = 0;
	private int errorFlagR = 0;
	private String logTag = "PaymentSelection Activity";
	private String routeSummary = "";

	/**
	 * Returning "" drops the whole inserted chunk when any character in it is not a letter, digit
	 * or space. Returning null accepts the input unchanged, so a single bad character rejects the
	 * entire paste.
	 */
	private InputFilter alphanumericFilter = new InputFilter() {
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	            for (int i = start; i < end; i++) {
	                if (!(Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 ]*").matcher(String.valueOf(source.charAt(i))).matches()))
	                {
	                    return "";
	                }
	            }
	            return null;
	        }
	    };
	    
	    /**
	     * Returning "" rejects the entire inserted chunk if any character is not a digit.
	     * Returning null keeps the input as typed.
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

	    private String[] CONTACTS_PERMISSIONS = {
	            Manifest.permission.READ_CONTACTS
	    };
	    
	    /**
	     * The positive button has no action of its own; tapping it only dismisses the dialog. The
	     * dialog cannot be cancelled with back or an outside tap.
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
	     * Below Android M, or when the context or permissions are null, this reports true. On
	     * those versions permissions are granted at install time.
	     */
	    public static boolean hasPermissions(Context context, String... permissions) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
	            for (String permission : permissions) {
	                if (PermissionStatusChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
	                    return false;
	                }
	            }
	        }
	        return true;
	    }
	    
	    private void pickContact() {
	        Intent pickContactIntent = null;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            if (!hasPermissions(this, CONTACTS_PERMISSIONS)) {
	                // Request code 510 identifies this permission request. In this branch the
	                // picker is not started, so no contact is picked from this call.
	                PermissionRequester.requestPermissions(this, CONTACTS_PERMISSIONS, 510);
	            } else {
	                pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	                // Request code 1 is the value onActivityResult checks to handle the picked
	                // contact.
	                startActivityForResult(pickContactIntent, 1);
	            }
	        } else {
	            pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	            startActivityForResult(pickContactIntent, 1);
	        }
	    }
	    
	    /**
	     * Fills dialogMessageF, busTypeE and blockId from the named element. A failed parse of
	     * Status or BlockID leaves the previous number in place.
	     */
	    public void parseStatusResponse(String xml, String inTag) 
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
	 			
	 				try{ this.dialogMessageF = e.getElementsByTagName("Message").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.busTypeE = Integer.parseInt(e.getElementsByTagName("Status").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.blockId = Integer.parseInt(e.getElementsByTagName("BlockID").item(0).getTextContent());} catch(Exception e1){}
	 				
	 			}
	 		}
	 		}
	    }
	 
	 	public void parseCouponList(String xml, String inTag) 
	    {
	 		Document doc = serviceClient.parseDocument(xml);
	
	 		NodeList nodes = doc.getElementsByTagName(inTag);
	 		
	 		// Every array is sized to the node count before the loop, so index i always refers to
	 		// the i-th node. An empty response replaces earlier arrays with zero-length ones.
	 		this.journeyTypes = new int[nodes.getLength()];
	 		this.onwardFareV = new double[nodes.getLength()];
	 		this.returnFareW = new double[nodes.getLength()];
	 		this.returnSeatX = new double[nodes.getLength()];
	 		this.onwardSeatY = new double[nodes.getLength()];
	 		this.returnSeatZ = new double[nodes.getLength()];
	 		this.onwardAmounts = new double[nodes.getLength()];
	 		this.baseFareLists = new String[nodes.getLength()];
	 		this.bookedSeatsList = new String[nodes.getLength()];
	 		this.fareLabelsD = new String[nodes.getLength()];
	 		this.fareLabelsE = new String[nodes.getLength()];
	 		this.discountStatuses = new int[nodes.getLength()];
	 		
	 		if(nodes.getLength() > 0)
	 		{
	 		for (int i = 0; i <= nodes.getLength(); i++) 
	 		{
	 			Element e = (Element) nodes.item(i);
	 			
	 			if(e != null) 
	 			{
	 			
	 				// Each tag is read inside its own try. A missing or non-numeric tag leaves
	 				// that slot at its default (0 or null) and does not stop the other fields from
	 				// being read.
	 				try{ this.journeyTypes[i] = Integer.parseInt(e.getElementsByTagName("JourneyType").item(0).getTextContent());} catch(Exception e1){}
	 				// baseSeatIndex, couponCode and alertMessageD are single fields, so after the
	 				// loop they hold the value from the last node that had the tag.
	 				try{ this.baseSeatIndex = Integer.parseInt(e.getElementsByTagName("Couponid").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.couponCode = e.getElementsByTagName("CouponCode").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.onwardFareV[i] = Double.valueOf(e.getElementsByTagName("TotalBaseFare").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.returnFareW[i] = Double.valueOf(e.getElementsByTagName("TotalStaxWithOutRoundUp").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.returnSeatX[i] = Double.valueOf(e.getElementsByTagName("TotalStax").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.onwardSeatY[i] = Double.valueOf(e.getElementsByTagName("Totalpayableamount").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.returnSeatZ[i] = Double.valueOf(e.getElementsByTagName("TotalDiscount").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.onwardAmounts[i] = Double.valueOf(e.getElementsByTagName("STaxRoundUpAmount").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.baseFareLists[i] = e.getElementsByTagName("BaseFareList").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.bookedSeatsList[i] = e.getElementsByTagName("ServiceTaxList").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.fareLabelsD[i] = e.getElementsByTagName("RoundUpList").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.alertMessageD = e.getElementsByTagName("CouponMsg").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.fareLabelsE[i] = e.getElementsByTagName("SeatStringPara").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.discountStatuses[i] = Integer.parseInt(e.getElementsByTagName("DiscountStatus").item(0).getTextContent());} catch(Exception e1){}
	 				
	
	 			}
	 		}
	 	}
		
	 
	    }
	 	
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
	 				// Tag names are matched exactly, including case and spelling, so "Massage"
	 				// only matches an element with that name.
	 				try{ this.agentMessage = e.getElementsByTagName("Massage").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.custPassword = e.getElementsByTagName("CustPassword").item(0).getTextContent();} catch(Exception e1){}
	 				
	
	 			}
	 		}
	 		}
	    }
	 	
	 	
	 	/**
	 	 * Status and CustId must be integers; if they are not, the earlier values are kept.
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
	 
	 	public void parseStatusMessage(String xml, String inTag) 
	    {
	 		Document doc = serviceClient.parseDocument(xml);
	
	 		NodeList nodes = doc.getElementsByTagName(inTag);
	 		
	 		for (int i = 0; i <= nodes.getLength(); i++) 
	 		{
	 			Element e = (Element) nodes.item(i);
	 			
	 			try{ this.statusMessageE = e.getElementsByTagName("StatusMessage").item(0).getTextContent();} catch(Exception e1){}
	 			
	 		}
	 	
	    }
	 	
	 	public String md5(String s) 
	 	{
	        try 
	        {
	            // Create MD5 Hash
	            MessageDigest digest = MessageDigest.getInstance("MD5");
	            // getBytes() uses the platform default charset, so non-ASCII input hashes
	            // according to that charset.
	            digest.update(s.getBytes());
	            byte messageDigest[] = digest.digest();
	            
	            // Create Hex String
	            StringBuffer hexString = new StringBuffer();
	            for (int i=0; i < messageDigest.length; i++)
	            {
	            	// Masking with 0xFF stops negative bytes from sign-extending. Byte -1 gives
	            	// "ff", not "ffffffff".
	            	String h = Integer.toHexString(0xFF & messageDigest[i]);
	                // Single-digit hex is left-padded so every byte takes two characters. Byte
	                // 0x0A becomes "0a", and the result is always 32 hex characters.
	                while (h.length() < 2)
	                    h = "0" + h;
	                hexString.append(h);
	            }
	            return hexString.toString();
	            
	        } catch (NoSuchAlgorithmException e) 
	        {
	            e.printStackTrace();
	        }
	        // Returns null only when MD5 is unavailable, so callers get either a 32-character
	        // string or null.
	        return null;
	    }
	 	
	 	/**
	 	 * Fields are not cleared before parsing. A tag missing from this response keeps whatever
	 	 * value an earlier call stored.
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
	 				// Only IsValid and IsPrepaidCard are parsed as integers. The amounts stay as
	 				// the raw strings from the response.
	 				try{ this.confirmStatusN = Integer.parseInt(e.getElementsByTagName("IsValid").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.gatewayCodeV = Integer.parseInt(e.getElementsByTagName("IsPrepaidCard").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.baseFareResponse = e.getElementsByTagName("BaseFare").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.serviceTaxResponse = e.getElementsByTagName("ServiceTax").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.lastInvoice = e.getElementsByTagName("RoundUP").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.cardPayableAmount = e.getElementsByTagName("CardPayableAmount").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.bookingNoteB = e.getElementsByTagName("CardOriginalAmount").item(0).getTextContent();} catch(Exception e1){}
	 				
	 				try{ this.bookingNoteC = e.getElementsByTagName("DiscountRechrgeWise").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.lastStatus = e.getElementsByTagName("TotalNetAmount").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.statusMsg = e.getElementsByTagName("StatusMsg").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.ccmBalance = e.getElementsByTagName("CCM_Balance").item(0).getTextContent();} catch(Exception e1){}
	 				
	 			
	 		}
	 		
	    }
	 	
	 	
	 	/**
	 	 * The values from the last matching node win. Status is parsed as an integer, and the
	 	 * other values are kept as text.
	 	 */
	 	public void parsePaymentResponse(String xml, String inTag) 
	    {
	 		Document doc = serviceClient.parseDocument(xml);
	
	 		NodeList nodes = doc.getElementsByTagName(inTag);
	 		
	 		for (int i = 0; i <= nodes.getLength(); i++) 
	 		{
	 			Element e = (Element) nodes.item(i);
	 			
	 			
	 				try{ this.orderIdResponse = e.getElementsByTagName("OrderID").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.lastPnr = e.getElementsByTagName("M_OrderID").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.partialRefundText = e.getElementsByTagName("PGURL").item(0).getTextContent();} catch(Exception e1){}
	 				try{ this.confirmResultR = Integer.parseInt(e.getElementsByTagName("Status").item(0).getTextContent());} catch(Exception e1){}
	 				try{ this.lastBookingId = e.getElementsByTagName("StrMsg").item(0).getTextContent();} catch(Exception e1){}
	 				
	 			
	 		}
	 		
	 	}
	 		
	    
	    
	
	 	public void validateAndSubmit()
	    {
	    	// A blank email field falls back to a fixed address, so the format check below still
	    	// passes and the request goes ahead. A non-blank value is used untrimmed.
	    	this.email = TextUtils.isEmpty(this.emailField.getText().toString().trim()) ? "abc@gmail.com" : emailField.getText().toString();
	    	this.mobile = this.mobileField.getText().toString();
	
	    	// The alternate phone is filled from the mobile only while it is empty. Once set,
	    	// later edits to the mobile field do not change it.
	    	if(this.alternatePhone == null || this.alternatePhone.length() <=0)
	    		this.alternatePhone = this.mobile;
	    	
	    	if(this.email == null || this.email.length() <=0 || !email.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))
	    	{
	    		Toast.makeText(this, StringIds.invalidEmailMessage, Toast.LENGTH_LONG).show();
	    	}
	    	
	    	else
	    	{
	    		// Disabled before the request starts so the coupon action cannot be triggered
	    		// again while this request is running.
	    		this.applyCouponButton.setEnabled(false);
		        
		        // A failure while showing the progress dialog is ignored, so the coupon request
		        // below still starts.
		        try
		        {
		        	progressDialog = new ProgressDialog(this);
			        progressDialog.setIndeterminate(true);
			        progressDialog.setMessage("Loading,Please Wait...");
			        progressDialog.setCancelable(false);
			        progressDialog.show();
		       
		        }catch(Exception e){}
		        
		        // THREAD_POOL_EXECUTOR runs this task in parallel instead of queuing it behind
		        // other AsyncTasks on the default serial executor. The first string names the
		        // service method.
		        new CouponCodeFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"GetDefaultDiscountCouponCode",bookingApi.buildCouponRequest(this.agentId,this.boardingPointN,this.droppingPointO,this.email,this.mobile)});
	    	}
	 	}
	 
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
			 			// The lowercase "couponcode" tag is distinct from the "CouponCode" tag
			 			// read in parseCouponList, and both write to couponCode.
			 			try{ this.couponCode = e.getElementsByTagName("couponcode").item(0).getTextContent();} catch(Exception e1){}
			 			
		 			}
		 		}
	 		}
	    }
	 
	 		 	
	 	
		 	
	
	    	   	
		private int agentId;
	    private int blockId;

		private void updateSummaryViews()
	    {
	    	this.boardingLabel.setText("Boarding Time -  " + this.sessionManager.getJourneyDate() + " At " + this.onwardBooking.getBoardingTime());
	    	this.busTypeLabel.setText("Bus Type -  " + this.onwardBooking.getBusType());
	    	this.operatorLabel.setText(this.onwardBooking.getOperatorName());
	        this.insuranceLabel.setText(this.onwardBooking.getInsuranceInfo());
	        this.addonLabel.setText("Journey Date -  " + this.sessionManager.getJourneyDate());
	        this.noteLabel.setText("Route -  " + this.onwardBooking.getFromCity() + " To " + this.onwardBooking.getToCity());
	        this.giftLabel.setText(this.routeSummary);
	       
	        // A positive extraCharge shows the extra row and adds it to the total. For example,
	        // baseAmount 500.0 with extraCharge 20.0 shows 520.0 after the currency symbol.
	        // Otherwise the row is hidden and the total is baseAmount alone.
	        if(this.extraCharge > 0)
	        {
	        	this.discountLayout.setVisibility(View.VISIBLE);
	        	// String.valueOf on a double always shows at least one decimal place, for example
	        	// "20.0".
	        	this.discountInfoLabel.setText(getResources().getString(StringIds.currencySymbol) + String.valueOf(this.extraCharge));
	        	this.totalAmountLabel.setText(getResources().getString(StringIds.currencySymbol) + String.valueOf(this.baseAmount + this.extraCharge));
	        }
	        else
	        {
	        	this.discountLayout.setVisibility(View.GONE);
	        	this.totalAmountLabel.setText(getResources().getString(StringIds.currencySymbol) + String.valueOf(this.baseAmount));
	        }
	        this.baseFareLabel.setText(getResources().getString(StringIds.currencySymbol) + String.valueOf(this.baseAmount));
	        this.priceLabel.setText(getResources().getString(StringIds.currencySymbol) + String.valueOf(this.serviceTax));
	        // grandTotal is displayed exactly as stored. It is not recalculated from the values
	        // shown above.
	        this.grandTotalLabel.setText(getResources().getString(StringIds.currencySymbol) + String.valueOf(this.grandTotal));
	    }
	    
	    private TextView operatorLabel;
	    
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	
	    	// Handles only the contact picker result (code 1) when the user actually chose a
	    	// contact.
	    	if(requestCode == 1 && resultCode == RESULT_OK)
	    	{
	    		Cursor cursor = managedQuery(data.getData(), null, null, null, null);
	    		
	    		if(cursor != null && cursor.moveToFirst())
	    		{
	    			String contactId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
	    			String hasPhone = cursor.getString(cursor.getColumnIndex("has_phone_number"));
	    			String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
	    			
	    			this.nameField.setText(displayName);
	    			
	    			// Moves the cursor to the end of the filled name, so typing continues after
	    			// it.
	    			if(!TextUtils.isEmpty(displayName))
	    				this.nameField.setSelection(displayName.length());
	    			
	    			if(hasPhone.equalsIgnoreCase("1"))
	    			{
	    				// Only the first phone row for the contact is used. The "contact_id = ?"
	    				// argument binds the id from the picked contact row.
	    				Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{contactId}, null);
	    				phones.moveToFirst();
	    				
	    				// Strip the country code and spaces from the picked number
	    				this.pickedPhoneNumber = phones.getString(phones.getColumnIndex("data1"));
	    				// Only numbers starting with "+91" are changed here. With the space
	    				// removal below, "+91 98765 43210" becomes "9876543210" before it is put
	    				// in the mobile field.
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
	    
	    @Override
	    public void onBackPressed()
	    {
	    	// Closes only this activity and returns to the previous screen in the back stack.
	    	finish();
	    }
	   	
}
