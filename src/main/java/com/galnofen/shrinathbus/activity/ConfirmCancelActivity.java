/*
 * Shows a bus ticket's cancellation details from the launching intent's extras, lets the user
 * choose which leg or legs to cancel, and sends a signed cancellation request to a web service.
 * onCreate reads the extras into fields, binds views and installs click handlers. The cancel
 * button opens a confirmation dialog, whose OK handler builds comma-joined id lists and MD5 hashes
 * and starts a CancelServiceTask. That task's handleResult parses the XML reply into cancelStatus,
 * statusMessage and refundStatus, then changes the screen. cancelStatus and fromActivity, both
 * shared fields, later decide where back navigation leads, and a second task type fetches the
 * cancellation policy HTML.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import session.SessionManager;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import config.Constants;

import crash.CrashHandler;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every field is filled in onCreate or by a CancelServiceTask callback, all on the UI thread,
 * because doInBackground only calls the service and returns the raw response.
 */
public class ConfirmCancelActivity extends BaseActivity
{
	
	private TextView seatNamesView;
	private Button cancelButton;
	private TextView refundAmountView;
	
	private TextView refundPercentView;
	private TextView cancelDateView;
	private String subRoute;
	private String journeyDate;
	private String seatNames;
	private double orderAmount;
	/**
	 * Read from the "NojourneyType" extra. Value 1 loads only the onward-leg extras, 2 also loads
	 * the "r_" return-leg extras, and any other value, including the default 0 when the extra is
	 * absent, loads neither set.
	 */
	private int journeyType;
	private double refundAmount;
	private double refundCharges;
	private String orderId;
	private double returnOrderAmount;
	private double returnRefundAmount;
	private String returnJourneyDate;
	private String returnSeatNames;
	private String returnSubRoute;
	private int returnPnrNo;

	private String returnOrderId;
	private SessionManager sessionHelper;
	private String customerName;
	private String customerMobile;
	private String summaryText;

	private String extraSuffix;
	private int sessionUserId;
	private RequestBuilder cancelApi = new RequestBuilder();
	private ServiceClient xmlClient = new ServiceClient();
	private TextView pnrView;
	private TextView journeyDateView;
	private TextView customerNameView;
	private TextView customerLabelView;
	private TextView subRouteView;
	
	private TextView refundChargesLabelView;
	private ProgressDialog progressDialog;
	private BaseActivity header = new BaseActivity();
	private CheckBox firstCheck;
	private CheckBox secondCheck;
	private TextView returnPnrView;
	private TextView returnRefundAmountView;
	private TextView returnCustomerView;
	private TextView returnSubRouteView;
	private TextView cancelChargeView;
	private TextView returnJourneyDateView;
	private TextView returnSeatNamesView;
	private TextView returnOrderAmountView;
	private TextView returnRefundPercentView;
	private TextView returnOrderIdView;
	private TextView returnMobileView;
	private TextView returnChargesView;
	private TextView returnDetailView;
	private TextView returnRefundChargesView;
	private TextView refundNoteView;
	private String refundPer;
	private int pnrNo;
	private String orderDetailId;
	private TextView refundAmountLabelView;
	private TextView orderAmountView;
	private CheckBox termsCheck;

	private TextView termsLabelView;
	
	
	/**
	 * Filled by parseCancelStatus from the StatusMsg element. handleResult swaps in a resource
	 * string when it is null or empty on a failed cancellation.
	 */
	private String statusMessage="";
	private TextView statusMessageView;
	/**
	 * "#.##" drops trailing zeros and keeps at most two decimals, so 750.5 shows as "750.5" and
	 * 120.0 as "120".
	 */
	private DecimalFormat amountFormat = new DecimalFormat("#.##");
	private Button showPolicyButton;
	private Button hidePolicyButton;
	private LinearLayout policyContainer;
	private WebView policyWebView;
	private TextView fareLabelView;
	/**
	 * Set by parseCancelStatus. Only the value 1 is treated as success, and once it is 1 both back
	 * paths go to SelectJourneyActivity_V2 whatever screen launched this one.
	 */
	private int cancelStatus=0;
	/**
	 * Starts empty and is overwritten from the "FromActivity" extra only when journeyType is 1 or
	 * 2.
	 */
	private String fromActivity ="";
	private TextView termsLink;
	private Dialog cancelDialog;
	private TextView orderIdView;
	private String refundStatus;
	private TextView refundStatusView;
	private TextView summaryView;
	private String returnRefundPer;
	private String returnOrderDetailId;
	private String cancelPnrList;
	private String cancelOrderIds;
	private String cancelDetailIds;
	private String cancelAmounts;
	/**
	 * Holds the onward-leg MD5 hash, and cancelHashTwo holds the return-leg hash.
	 */
	private String cancelHashOne;
	private String cancelHashTwo;
	/**
	 * The hash string sent with the request: one hash, or both hashes joined by a comma when both
	 * legs are cancelled.
	 */
	private String cancelPayload;
	private View detailContainer;
	private Bundle extras;
	/**
	 * Replaced by the PolictyHTML text of the policy response and loaded into policyWebView.
	 */
	private String policyHtml="";
	/**
	 * Set once the policy HTML has been loaded, so later taps on the show button reattach the
	 * existing WebView without another request.
	 */
	private boolean policyLoaded=false;
	/**
	 * Shared by the cancel button and the dialog's OK button, so an OK tap within one second of
	 * the cancel tap is also ignored.
	 */
	private long lastClickTime = 0;

	// Lowercase hex MD5 digest of the message, or null when MD5 is unavailable.
	public  String md5Hex(String message) {
		// The message is turned into bytes with the platform default charset, so the same text
		// hashes the same only where that charset agrees.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());
			byte[] digest = md.digest();
			StringBuffer hexString = new StringBuffer();
			
			for (int pos = 0; pos < digest.length; pos++) {
				// Masking with 0xFF turns a negative signed byte into 0–255. The padding loop
				// makes every byte two hex digits, for example 0x0A becomes "0a", so a 16-byte
				// digest always yields 32 characters.
				String hex = Integer.toHexString(digest[pos] & 0xFF);
				while (hex.length() < 2) {
					hex= "0" + hex;
				}
				
				hexString.append(hex);

			}
			
			return(hexString.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Parses the policy response and keeps the PolictyHTML text of the last element with the given
	 * tag name that has one. Elements without it are skipped silently and leave policyHtml as it
	 * was.
	 */
	public void parsePolicyHtml(String xml, String tagName) {


		// Parsing is delegated to ServiceClient.parseXml, and its returned Document is searched by
		// tag name anywhere in the tree.
		Document doc = this.xmlClient.parseXml(xml);
		NodeList nodeList = doc.getElementsByTagName(tagName);

        if(nodeList.getLength()>0)
        {
		// A null item is skipped by the check below, so only real elements are read.
		for (int i = 0; i <=nodeList.getLength(); i++) {
			Element e = (Element) nodeList.item(i);
			if (e != null) {
				try {
					this.policyHtml= e.getElementsByTagName("PolictyHTML").item(0)
							.getTextContent();
				} catch (Exception e1) {
				}
				
			}
		}
        }
	}
	/**
	 * Reads the cancellation reply into statusMessage, cancelStatus and refundStatus. Each is read
	 * on its own, so a missing or non-numeric child leaves that one field at its previous value
	 * while the others still update.
	 */
	public void parseCancelStatus(String xml, String tagName) {


		Document doc = this.xmlClient.parseXml(xml);
		NodeList nodeList = doc.getElementsByTagName(tagName);

        if(nodeList.getLength()>0)
        {
		for (int i = 0; i <=nodeList.getLength(); i++) {
			Element e = (Element) nodeList.item(i);
			if (e != null) {
				try {
					// The text of the first StatusMsg inside each matching element; if there are
					// several matching elements, the last one read wins.
					this.statusMessage= e.getElementsByTagName("StatusMsg").item(0)
							.getTextContent();
				} catch (Exception e1) {
				}
				try {
					// Status must parse as an integer. Otherwise the exception is swallowed and
					// cancelStatus keeps its earlier value, which starts at 0.
					this.cancelStatus= Integer.parseInt(e.getElementsByTagName("Status").item(0)
							.getTextContent());
				} catch (Exception e2) {
					
				}
				
				
				try {
					// Only shown to the user when the cancellation succeeded (cancelStatus 1).
					this.refundStatus= e.getElementsByTagName("RefundStatus").item(0)
							.getTextContent();
				} catch (Exception e3) {
					
				}
			}
		}
        }
	}
	
	/**
	 * Chooses the back destination in a fixed priority order: a completed cancellation first, then
	 * the recorded origin screen, then the journey selection screen as the fallback.
	 */
	@Override
	public void onBackPressed() {
		// After a successful cancellation the task is cleared, so the user cannot return to this
		// screen or the booking screens behind it.
		if(cancelStatus==1){
			Intent i = new Intent(getApplicationContext(), SelectJourneyActivity_V2.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
			try 
			{
				overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
			} catch (Exception e) {

			}
		}
		else if (fromActivity.equals("CancellationActivityAuto")) {
		// Reached from the automatic cancellation flow. The booking list is restarted in a fresh
		// task so stale booking data is not shown.
		Intent	restartIntent= new Intent(getApplicationContext(), MyBookingActivity.class);
			restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(restartIntent);
			finish();
			try 
			{
				overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
			} catch (Exception e) {

			}
			
		} else if (fromActivity.equals("CancellationActivity")) {
			// Returns to the manual cancellation screen without clearing the task.
			startActivity(new Intent(getApplicationContext(),
					CancellationActivity.class));
			finish();
			try 
			{
				overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
			} catch (Exception e) {

			}
		}else {
			// Covers both an unknown origin and an empty fromActivity when no journey data was
			// loaded.
			Intent i = new Intent(getApplicationContext(), SelectJourneyActivity_V2.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
			try 
			{
				overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
			} catch (Exception e) {

			}
		}
		
	}
	
	/**
	 * Runs one web service call off the UI thread and sends the raw string reply to handleResult,
	 * choosing the handling by methodName.
	 */
	public class CancelServiceTask extends AsyncTask
	{
		
		/**
		 * Set by the constructor and overwritten with params[0] in the background, so callers must
		 * pass the same name in both places to get the matching branch.
		 */
		String methodName;

		
		@Override
		protected Object doInBackground(Object[] params) 

		{
			// params must be a String array whose first element is the service method name and
			// whose second is the request body.
			return requestInBackground((String[]) params);
		}
		
		 protected String requestInBackground(String... params)
		 {
		   // The reply is returned as the task result and handled on the UI thread in
		   // onPostExecute.
		   methodName=params[0];
		   return xmlClient.callService(params[0], params[1]);
		 }
		 @Override
		 protected void onPostExecute(Object result) {
		 	// The Object result is always the String returned by requestInBackground.
		 	handleResult((String) result);
		 }

		 protected void handleResult(String response)
		 {
			 // An empty reply is treated as a network failure. It only opens the internet error
			 // screen and leaves this screen and its fields unchanged.
			 if(response.equals("")){
				 try {
						if (progressDialog != null) {
		                    if (progressDialog.isShowing()) {
		                    	progressDialog.dismiss();
		                    }
				 } 
				}catch (Exception ex) {
				}
				 
				 // The "caller" extra tells the error screen which activity sent the user there.
				 final Intent intent = new Intent(ConfirmCancelActivity.this, InternetErrorActivity.class);
					intent.putExtra("caller", "ConfirmCancelActivity");
					startActivity(intent);
					
			 }
		 else if(methodName.equals("TicketConfirmCancellation_B2C")){
		   try {
				if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                    	progressDialog.dismiss();
                    }
		 } 
		}catch (Exception ex) {
		}
		   // Parsing must come before the checks below, because they read the fields it fills.
		   parseCancelStatus(response, "ConfirmCancellationB2C");
			   // On success the message is followed by the refund status on a new line, for
			   // example "Cancelled  \n\n Refund Status : Initiated".
			   if(cancelStatus==1){
				  statusMessageView.setVisibility(View.VISIBLE);
				  statusMessageView.setText(statusMessage+"  \n\n Refund Status : "+refundStatus);
			   }
			   else{
				   // Falls back to a fixed failure text when the server sent no message.
				   if (statusMessage==null || statusMessage.length()<=0) {
					   statusMessage=getResources().getString(StringIds.cancelFailedMessage);
				   }
				   statusMessageView.setVisibility(View.VISIBLE);
				   statusMessageView.setText(statusMessage);
			   }
			   
				   	// The whole form, checkboxes and cancel button are hidden on both success and
				   	// failure, leaving only the status message, so no second request can be made
				   	// from this screen.
				   	termsCheck.setVisibility(View.GONE);
				   	termsLink.setVisibility(View.GONE);
				   	pnrView.setVisibility(View.GONE);
					customerLabelView.setVisibility(View.GONE);
					customerNameView.setVisibility(View.GONE);
					subRouteView.setVisibility(View.GONE);
					journeyDateView.setVisibility(View.GONE);
					seatNamesView.setVisibility(View.GONE);
					orderAmountView.setVisibility(View.GONE);
					refundPercentView.setVisibility(View.GONE);
					fareLabelView.setVisibility(View.GONE);
					refundStatusView.setVisibility(View.GONE);
					refundChargesLabelView.setVisibility(View.GONE);
					orderIdView.setVisibility(View.GONE);
					refundAmountLabelView.setVisibility(View.GONE);
					cancelDateView.setVisibility(View.GONE);
					secondCheck.setVisibility(View.GONE);
					termsLabelView.setVisibility(View.GONE);
					returnPnrView.setVisibility(View.GONE);
					returnDetailView.setVisibility(View.GONE);
					returnCustomerView.setVisibility(View.GONE);
					cancelChargeView.setVisibility(View.GONE);
					returnSubRouteView.setVisibility(View.GONE);
					returnJourneyDateView.setVisibility(View.GONE);
					returnSeatNamesView.setVisibility(View.GONE);
					returnOrderAmountView.setVisibility(View.GONE);
					returnRefundPercentView.setVisibility(View.GONE);
					returnDetailView.setVisibility(View.GONE);
					returnRefundAmountView.setVisibility(View.GONE);
					returnChargesView.setVisibility(View.GONE);
					returnMobileView.setVisibility(View.GONE);
					returnOrderIdView.setVisibility(View.GONE);
					returnRefundChargesView.setVisibility(View.GONE);
					firstCheck.setVisibility(View.GONE);
					summaryView.setVisibility(View.GONE);
					showPolicyButton.setVisibility(View.GONE);
					hidePolicyButton.setVisibility(View.GONE);
					policyContainer.setVisibility(View.GONE);
					refundNoteView.setVisibility(View.GONE);
					refundAmountView.setVisibility(View.GONE);
					detailContainer.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
		   
		   
		 }
		 else if(methodName.equals("GetCancellationPolicyAndTermsAndConditions_B2C")){

			   try {
					if (progressDialog != null) {
	                    if (progressDialog.isShowing()) {
	                    	progressDialog.dismiss();
	                    }
			 } 
			}catch (Exception ex) {
			}


				// The tag name passed here must match the reply's wrapper element or policyHtml
				// stays empty.
				parsePolicyHtml(response, "CancellationPolicyAndTermsAndConditions");
				// A null base URL loads the HTML with no base URL, and text/html with utf-8 gives
				// the content type and encoding.
				policyWebView.loadDataWithBaseURL(null, policyHtml, "text/html" , "utf-8", null);
				// Set even if the parse found nothing, so an empty policy is not requested again.
				policyLoaded= true;
				
		   
		 }
		 
		 }
		/**
		 * The name here only matters until doInBackground overwrites it with params[0].
		 */
		public CancelServiceTask(String methodName)
		{
		    this.methodName=methodName;
			
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The layout is inflated into BaseActivity's contentLayout, so every findViewById below
		// depends on that inflation having happened first.
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(
			LayoutIds.activityConfirmCancel, contentLayout,
				true);
		// Replaces the process-wide default handler, so uncaught exceptions on any thread are sent
		// to CrashHandler tagged with this screen's name.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
				"Confirm Cancellation Activity"));


		
	
		// May be null when the activity is started without extras. In that case journeyType stays
		// 0 and no booking fields are loaded.
		extras = getIntent().getExtras();
		 header.headerButton = findViewById(ViewIds.headerButton);
			header.headerButton.setImageResource(DrawableIds.backIcon);
			header.headerTitle = findViewById(ViewIds.headerTitle);
			header.headerTitle.setText(StringIds.confirmCancelTitle);
		firstCheck = findViewById(ViewIds.firstCheckBox);
		secondCheck = findViewById(ViewIds.secondCheckBox);
		 header.headerButton = findViewById(ViewIds.headerButton);
			header.headerButton.setImageResource(DrawableIds.backIcon);
			// The header back button repeats onBackPressed, except that the automatic-flow branch
			// below starts MyBookingActivity without the clear-task flags.
			header.headerButton.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  if(cancelStatus==1){
						  Intent i = new Intent(getApplicationContext(), SelectJourneyActivity_V2.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(i);
							finish();
							try 
							{
								overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
							} catch (Exception e) {

							}
					  }
					  else if (fromActivity.equals("CancellationActivityAuto")) {
					Intent  restartIntent= new Intent(getApplicationContext(), MyBookingActivity.class);
						startActivity(restartIntent);
						finish();
						try 
						{
							overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
						} catch (Exception e) {

						}
					  }else if (fromActivity.equals("CancellationActivity")) {
						 Intent intent = new Intent(getApplicationContext(),
								CancellationActivity.class);
						startActivity(intent);
						finish();
						try 
						{
							overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
						} catch (Exception e) {

						}
					} else {
						Intent i = new Intent(getApplicationContext(), SelectJourneyActivity_V2.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						finish();
						try 
						{
							overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
						} catch (Exception e) {

						}
					}
						 
					  
					  }

				 });
		// The user id taken here is sent with both the policy request and the cancellation
		// request.
		sessionHelper = new SessionManager(this);

		sessionUserId = sessionHelper.getUserId();

		pnrView = findViewById(ViewIds.pnrText);
		customerLabelView = findViewById(ViewIds.customerLabel);
		customerNameView = findViewById(ViewIds.customerNameText);
		subRouteView = findViewById(ViewIds.subRouteText);
		journeyDateView = findViewById(ViewIds.journeyDateText);
		seatNamesView = findViewById(ViewIds.seatNamesText);
		orderAmountView = findViewById(ViewIds.orderAmountText);
		refundPercentView = findViewById(ViewIds.refundPercentText);
		fareLabelView = findViewById(ViewIds.fareLabel);
		refundStatusView = findViewById(ViewIds.refundStatusText);
		refundChargesLabelView = findViewById(ViewIds.refundChargesLabel);
		orderIdView = findViewById(ViewIds.orderIdText);
		refundAmountLabelView = findViewById(ViewIds.refundAmountLabel);
		cancelDateView = findViewById(ViewIds.cancelDateText);
		termsCheck = findViewById(ViewIds.termsCheckBox);
		termsLabelView= findViewById(ViewIds.termsLabel);
		termsLink= findViewById(ViewIds.termsLinkText);
		
		showPolicyButton = findViewById(ViewIds.showPolicyButton);
		hidePolicyButton = findViewById(ViewIds.hidePolicyButton);
		policyContainer= findViewById(ViewIds.policyContainer);
		cancelButton= findViewById(ViewIds.cancelButton);
		
		// The WebView is created in code, not found in the layout, and is only attached to
		// policyContainer when the show button is tapped.
		policyWebView= new WebView(this);
		
		detailContainer=findViewById(ViewIds.detailContainer);
		refundAmountView=findViewById(ViewIds.refundAmountText);
		refundNoteView=findViewById(ViewIds.refundNoteText);
		
		returnPnrView=findViewById(ViewIds.returnPnrText);
		cancelChargeView=findViewById(ViewIds.cancelChargeText);
		returnCustomerView=findViewById(ViewIds.returnCustomerText);
		returnSubRouteView=findViewById(ViewIds.returnSubRouteText);
		returnJourneyDateView=findViewById(ViewIds.returnJourneyDateText);
		returnSeatNamesView=findViewById(ViewIds.returnSeatNamesText);
		returnOrderAmountView=findViewById(ViewIds.returnOrderAmountText);
		returnRefundPercentView=findViewById(ViewIds.returnRefundPercentText);
		returnDetailView=findViewById(ViewIds.returnDetailText);
		returnRefundAmountView=findViewById(ViewIds.returnRefundAmountText);
		returnChargesView=findViewById(ViewIds.returnChargesText);
		returnMobileView=findViewById(ViewIds.returnMobileText);
		returnOrderIdView=findViewById(ViewIds.returnOrderIdText);
		returnRefundChargesView=findViewById(ViewIds.returnRefundChargesText);
		summaryView=findViewById(ViewIds.summaryView);
		policyWebView= new WebView(this);
		// Opens the terms screen on top of this one without finishing it, so back returns here.
		termsLink.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(getApplicationContext(), TermsConditionActivity.class);
				startActivity(intent);
				try 
				{
					overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
				}
				catch (Exception e) 
				{
				}
				
			}
		});
		statusMessageView=findViewById(ViewIds.statusMessageText);
	if (extras != null) {
				
			try {
					journeyType = extras.getInt("NojourneyType");
				}catch (Exception e) {
				}
			
			
			
		}
	// A missing double extra reads as 0.0 and a missing int as 0, so absent amounts show as 0.0
	// and absent PNRs as 0 instead of failing.
	if (journeyType==1) {
		try {
			fromActivity = extras.getString("FromActivity");
		}catch (Exception e) {
		}
		try {
			orderAmount = extras.getDouble("OrderAmount");
		} catch (Exception e) {
		}
		try {
			refundAmount = extras.getDouble("RefundAmount");
		} catch (Exception e) {
		}
		
		try {
			refundCharges = extras.getDouble("RefundCharges");
		} catch (Exception e) {
		}
		try {
			seatNames = extras.getString("SeatNames");
		} catch (Exception e) {
		}
		try {
			journeyDate = extras.getString("journeyDate");
		} catch (Exception e) {
		}
		try {
			subRoute = extras.getString("subRoute");
		} catch (Exception e) {
		}
		try {
			pnrNo = extras.getInt("PNRNo");
		} catch (Exception e) {
		}
		try {
			refundPer = extras.getString("RefundPer");
		} catch (Exception e) {
		}
		try {
			orderDetailId = extras.getString("OrderDetailID");
		} catch (Exception e) {
		}
		try {
			orderId = extras.getString("OrderID");
		} catch (Exception e) {
		}
		try {
			customerName = extras.getString("CustName");
		} catch (Exception e) {
		}
		try {
			customerMobile = extras.getString("CustMobile");
		} catch (Exception e) {
		}
		try {
			// Builds a star-separated summary string, for example "500.0*450.5*A1,A2*49.5*"
			// followed by extraSuffix.
			summaryText= orderAmount+"*"+refundAmount+"*"+
              seatNames+"*"+refundCharges+"*"+extraSuffix;
		} catch (Exception e) {
		}
		
		
		
	}
	
	// A round trip reads the same onward keys as a single journey, then the return-leg values
	// under "r_" keys. Customer name and mobile are shared by both legs.
	if (journeyType==2) {
		
		try {
			
			fromActivity = extras.getString("FromActivity");
		} catch (Exception e) {
		}
		try {
			orderAmount = extras.getDouble("OrderAmount");
		} catch (Exception e) {
		}
		try {
			refundAmount = extras.getDouble("RefundAmount");
		} catch (Exception e) {
		}
		
		try {
			refundCharges = extras.getDouble("RefundCharges");
		} catch (Exception e) {
		}
		try {
			seatNames = extras.getString("SeatNames");
		} catch (Exception e) {
		}
		try {
			journeyDate = extras.getString("journeyDate");
		} catch (Exception e) {
		}
		try {
			subRoute = extras.getString("subRoute");
		} catch (Exception e) {
		}
		try {
			pnrNo = extras.getInt("PNRNo");
		} catch (Exception e) {
		}
		try {
			refundPer = extras.getString("RefundPer");
		} catch (Exception e) {
		}
		try {
			orderDetailId = extras.getString("OrderDetailID");
		} catch (Exception e) {
		}
		try {
			orderId = extras.getString("OrderID");
		} catch (Exception e) {
		}
		try {
			customerName = extras.getString("CustName");
		} catch (Exception e) {
		}
		try {
			customerMobile = extras.getString("CustMobile");
		} catch (Exception e) {
		}
		
		try {
			summaryText= orderAmount+"*"+refundAmount+"*"+
		             seatNames+"*"+refundCharges+"*"+extraSuffix;
		} catch (Exception e) {
		}
		
		// The return leg's own order id is read into returnOrderId, but the cancellation request
		// and hashes below use the onward orderId for both legs.
		try {
			returnOrderAmount = extras.getDouble("r_OrderAmount");
		} catch (Exception e) {
		}
		try {
			returnRefundAmount = extras.getDouble("r_RefundAmount");
		} catch (Exception e) {
		}
		
		try {
			refundCharges = extras.getDouble("RefundCharges");
		} catch (Exception e) {
		}
		try {
			returnSeatNames = extras.getString("r_SeatNames");
		} catch (Exception e) {
		}
		try {
			returnJourneyDate = extras.getString("r_journeyDate");
		} catch (Exception e) {
		}
		try {
			returnSubRoute = extras.getString("r_subRoute");
		} catch (Exception e) {
		}
		try {
			returnPnrNo = extras.getInt("r_PNRNo");
		} catch (Exception e) {
		}
		try {
			returnRefundPer = extras.getString("r_RefundPer");
		} catch (Exception e) {
		}
		try {
			returnOrderDetailId = extras.getString("r_OrderDetailID");
		} catch (Exception e) {
		}
		try {
			returnOrderId = extras.getString("r_OrderID");
		} catch (Exception e) {
		}
		try {
			summaryText= orderAmount+"*"+refundAmount+"*"+
		             seatNames+"*"+refundCharges+"*"+extraSuffix;
		} catch (Exception e) {
		}
		
		
		
	}
	// secondCheck selects the onward leg (refundAmount) and firstCheck the return leg
	// (returnRefundAmount). This listener is attached for every journey type.
	findViewById(ViewIds.secondCheckBox).setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// The four cases are exclusive. For example, refundAmount 450.5 and returnRefundAmount
			// 300 show "750.5" with both checked, "300" with only firstCheck, "450.5" with only
			// secondCheck, and "--" with neither.
			if(firstCheck.isChecked()&&secondCheck.isChecked())
			{
				refundAmountView.setText(amountFormat.format(returnRefundAmount+refundAmount)+"");
			}
			if(firstCheck.isChecked()&&!secondCheck.isChecked())
			{
				refundAmountView.setText(amountFormat.format(returnRefundAmount)+"");
			}
			if(secondCheck.isChecked()&&!firstCheck.isChecked())
			{
				refundAmountView.setText(amountFormat.format(refundAmount)+"");
			}
			if(!secondCheck.isChecked()&&!firstCheck.isChecked())
			{
				refundAmountView.setText("--");
			}
		}
	});

		// Return-leg views and the return checkbox are only made visible, and the firstCheck
		// listener only attached, for a round trip.
		if(journeyType==2)
		{
			returnPnrView.setVisibility(View.VISIBLE);
			returnCustomerView.setVisibility(View.VISIBLE);
			cancelChargeView.setVisibility(View.VISIBLE);
			returnSubRouteView.setVisibility(View.VISIBLE);
			returnJourneyDateView.setVisibility(View.VISIBLE);
			returnSeatNamesView.setVisibility(View.VISIBLE);
			returnOrderAmountView.setVisibility(View.VISIBLE);
			returnRefundPercentView.setVisibility(View.VISIBLE);
			returnDetailView.setVisibility(View.VISIBLE);
			returnRefundAmountView.setVisibility(View.VISIBLE);
			returnChargesView.setVisibility(View.VISIBLE);
			returnMobileView.setVisibility(View.VISIBLE);
			returnOrderIdView.setVisibility(View.VISIBLE);
			returnRefundChargesView.setVisibility(View.VISIBLE);
			firstCheck.setVisibility(View.VISIBLE);
			summaryView.setVisibility(View.VISIBLE);
			// Uses the same four-way refund total as the secondCheck listener, so both boxes keep
			// the shown amount in step.
			findViewById(ViewIds.firstCheckBox).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(firstCheck.isChecked()&&secondCheck.isChecked())
					{
						refundAmountView.setText(amountFormat.format(returnRefundAmount+refundAmount)+"");
					}
					if(firstCheck.isChecked()&&!secondCheck.isChecked())
					{
						refundAmountView.setText(amountFormat.format(returnRefundAmount)+"");
					}
					if(secondCheck.isChecked()&&!firstCheck.isChecked())
					{
						refundAmountView.setText(amountFormat.format(refundAmount)+"");
					}
					if(!secondCheck.isChecked()&&!firstCheck.isChecked())
					{
						refundAmountView.setText("--");
					}
				}
			});
		}
		
		
		statusMessageView=findViewById(ViewIds.statusMessageText);
		
	
		// Each tap attaches the WebView to the container, which the hide button empties. It only
		// fetches the policy the first time.
		showPolicyButton.setOnClickListener(new View.OnClickListener()
		{
              @Override
              public void onClick(View v){
            	  policyContainer.setVisibility(View.VISIBLE);
           	   showPolicyButton.setVisibility(View.GONE);
           	   hidePolicyButton.setVisibility(View.VISIBLE);
            	  policyWebView.setVerticalScrollBarEnabled(true);
            	  policyContainer.addView(policyWebView);
            	  // The progress dialog shown here is dismissed in handleResult's policy branch.
            	  if (!policyLoaded) {
	      				try {

	      					progressDialog = new ProgressDialog(
	      							ConfirmCancelActivity.this);
	      					progressDialog.setIndeterminate(true);
	      					progressDialog
	      							.setMessage(getString(StringIds.loadingMessage));
	      					progressDialog.setCancelable(false);
	      					progressDialog.show();

	      				} catch (Exception e) {
	      				}
	      				
	      				
	      				// The executor lets this call run at the same time as other AsyncTasks.
	      				// The method name appears twice because CancelServiceTask reads it from
	      				// params[0].
	      				new CancelServiceTask(
   						 "GetCancellationPolicyAndTermsAndConditions_B2C")
   				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
   						new String[]{"GetCancellationPolicyAndTermsAndConditions_B2C",
   						cancelApi.buildPolicyRequest(sessionUserId)});
            	  }
              }
		});
		// Detaching the WebView lets the next show tap add it again without it already having a
		// parent.
		hidePolicyButton.setOnClickListener(new View.OnClickListener()
		{
              @Override
              public void onClick(View v){
            	 
            	  policyContainer.removeAllViews();
            	  policyContainer.setVisibility(View.GONE);
            	  showPolicyButton.setVisibility(View.VISIBLE);
                  hidePolicyButton.setVisibility(View.GONE);
              }
		});
		// Onward-leg details are filled for every journey type, so with journeyType 0 they show
		// default values such as "0" and "null - null".
		pnrView.setText(pnrNo+"");
		customerNameView.setText(customerName+" - "+customerMobile);
		subRouteView.setText(subRoute);
		journeyDateView.setText(journeyDate);
		seatNamesView.setText(seatNames);
		orderAmountView.setText(orderAmount+"");
		if(refundPer!=null && refundPer.length()>0)
		{
			// Appends the refund percentage, for example refundAmount 450.5 and refundPer "25"
			// show "450.5 ( 25% )". Without a percentage only the amount is shown.
			refundPercentView.setText(""+amountFormat.format(refundAmount)+" ( "+amountFormat.format(Double.parseDouble(refundPer))+"% )");
		}
		else
		{
			refundPercentView.setText(""+amountFormat.format(refundAmount)+"");
		}
		
		// The return leg uses the same customer name and mobile as the onward leg.
		if(journeyType==2)
		{
			returnPnrView.setText(returnPnrNo+"");
			returnCustomerView.setText(customerName+" - "+customerMobile);
			returnSubRouteView.setText(returnSubRoute);
			returnJourneyDateView.setText(returnJourneyDate);
			returnSeatNamesView.setText(returnSeatNames);
			returnOrderAmountView.setText(returnOrderAmount+"");
			if(returnRefundPer!=null && returnRefundPer.length()>0)
			{
				returnRefundPercentView.setText(""+amountFormat.format(returnRefundAmount)+" ( "+amountFormat.format(Double.parseDouble(returnRefundPer))+"% )");
			}
			else
			{
				returnRefundPercentView.setText(""+amountFormat.format(returnRefundAmount)+"");
			}
		}
		// Sets the starting refund total from the checkboxes' initial states. Neither being
		// checked matches no branch and leaves the layout's text.
		if(firstCheck.isChecked()&&secondCheck.isChecked())
		{
			refundAmountView.setText(amountFormat.format(returnRefundAmount+refundAmount)+"");
		}
		if(firstCheck.isChecked()&&!secondCheck.isChecked())
		{
			refundAmountView.setText(amountFormat.format(returnRefundAmount)+"");
		}
		if(secondCheck.isChecked()&&!firstCheck.isChecked())
		{
			refundAmountView.setText(amountFormat.format(refundAmount)+"");
		}
		// Checks that the terms are accepted and that at least one leg is selected before asking
		// for confirmation. Only the dialog's OK button sends the request.
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
     		@Override
     		public void onClick(View v) 
     		{
    		    // Ignore taps within a second of the previous one
    		    try
    		    {
    		    	// Taps less than one second after the previous recorded tap are dropped.
    		    	// elapsedRealtime is used because it keeps counting through sleep and does not
    		    	// change when the wall clock is set.
    		    	if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
    					return;
    				}
    				lastClickTime = SystemClock.elapsedRealtime();
    		    }
    		    catch(Exception ex){}
    		    // The terms check comes first, so an unaccepted terms box is reported even when no
    		    // leg is selected.
    		    if(!termsCheck.isChecked()){
    		    Toast toast =  Toast.makeText(ConfirmCancelActivity.this, getString(StringIds.acceptTermsMessage), Toast.LENGTH_SHORT);
    		    toast.show();
            }
    		    else if(!secondCheck.isChecked()&&!firstCheck.isChecked()){
    		    Toast toast =  Toast.makeText(ConfirmCancelActivity.this, StringIds.selectTicketMessage, Toast.LENGTH_SHORT);
    		    toast.show();
            }
    		    else{
    		    // A new dialog is built on every confirmed tap, and cancelDialog always refers to
    		    // the latest one.
    		    cancelDialog = new Dialog(ConfirmCancelActivity.this);
    			cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			cancelDialog.setContentView(LayoutIds.confirmDialog);
    			cancelDialog.setCancelable(false);
    			TextView titleView = cancelDialog
    					.findViewById(ViewIds.headerTitle);
    			titleView.setText(getResources().getString(
    					StringIds.confirmCancelQuestion));
    			
    			Button dialogOkButton = cancelDialog
    					.findViewById(ViewIds.dialogOkButton);
    			Button dialogCloseButton = cancelDialog
    					.findViewById(ViewIds.dialogCloseButton);
    			// Dismisses the dialog, shows a blocking progress dialog, builds the request
    			// fields for the chosen legs and starts the cancellation task.
    			dialogOkButton.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    		    		  try
    		  		    {
    		  		    	// Shares lastClickTime with the cancel button, so confirming within
    		  		    	// one second of opening the dialog is ignored and needs another tap.
    		  		    	if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
    		  					return;
    		  				}
    		  				lastClickTime = SystemClock.elapsedRealtime();
    		  		    }
    		  		    catch(Exception ex){}
    					
    					// Dismissed before the request starts, and it cannot be reopened until
    					// handleResult's cancellation branch has run.
    					cancelDialog.cancel();
    		            

    					try {

    						progressDialog = new ProgressDialog(
    								ConfirmCancelActivity.this);
    						progressDialog.setIndeterminate(true);
    						progressDialog
    								.setMessage(getString(StringIds.cancellingMessage));
    						progressDialog.setCancelable(false);
    						progressDialog.show();
    						
    						// For a single journey the checkboxes are not consulted, and the
    						// onward leg is always cancelled.
    						if(journeyType==1)
    						{
    							cancelPnrList=""+pnrNo;
    							cancelOrderIds=orderId;
    							cancelDetailIds=orderDetailId;
    							cancelAmounts=""+refundAmount;
    							// The hash input is pipe-joined, for example pnrNo 1234, orderId
    							// "O1", orderDetailId "D1" and refundAmount 450.5 hash
    							// "1234|O1|D1|450.5|" followed by Constants.MD5_KEY. A whole
    							// amount keeps its ".0" from double concatenation.
    							cancelHashOne=md5Hex(pnrNo+"|"+orderId+"|"+orderDetailId+"|"+refundAmount+"|"+Constants.MD5_KEY);
    							cancelPayload=cancelHashOne;
    							
    						}
    							if(journeyType==2)
    				    		{
    				    			// With both legs, each field becomes comma-joined in
    				    			// onward-then-return order, such as "1234,5678", and the
    				    			// server has to pair the lists by position.
    				    			if(firstCheck.isChecked()&&secondCheck.isChecked())
    				    			{
    				    				cancelPnrList=""+pnrNo+","+returnPnrNo;
    				    				// One order id is sent for both legs, so only the onward
    				    				// orderId appears in the request.
    				    				cancelOrderIds=orderId;
    				    				cancelDetailIds=""+orderDetailId+","+returnOrderDetailId;
    				    				// The two refunds are summed, so 450.5 and 300.0 are sent
    				    				// as "750.5" and not as a list.
    				    				cancelAmounts=""+(refundAmount+returnRefundAmount);
    		    							cancelHashOne=md5Hex(pnrNo+"|"+orderId+"|"+orderDetailId+"|"+refundAmount+"|"+Constants.MD5_KEY);
    		    							cancelHashTwo=md5Hex(returnPnrNo+"|"+orderId+"|"+returnOrderDetailId+"|"+returnRefundAmount+"|"+Constants.MD5_KEY);
    		    							cancelPayload=""+cancelHashOne+","+cancelHashTwo;
    				    			}
    				    			// firstCheck alone cancels only the return leg, and its hash
    				    			// still uses the onward orderId.
    				    			if(firstCheck.isChecked()&&!secondCheck.isChecked())
    				    		      {
    				    				cancelPnrList=""+returnPnrNo;
    				    				cancelOrderIds=orderId;
    				    				cancelDetailIds=returnOrderDetailId;
    				    				cancelAmounts=""+returnRefundAmount;
    		    							cancelHashTwo=md5Hex(returnPnrNo+"|"+orderId+"|"+returnOrderDetailId+"|"+returnRefundAmount+"|"+Constants.MD5_KEY);
    		    							cancelPayload=cancelHashTwo;
    				    			}
    				    			// secondCheck alone cancels only the onward leg, the same as a
    				    			// single journey.
    				    			if(secondCheck.isChecked()&&!firstCheck.isChecked())
    				    			{
    				    				cancelPnrList=""+pnrNo;
    				    				cancelOrderIds=orderId;
    				    				cancelDetailIds=orderDetailId;
    				    				cancelAmounts=""+refundAmount;
    		    							cancelHashOne=md5Hex(pnrNo+"|"+orderId+"|"+orderDetailId+"|"+refundAmount+"|"+Constants.MD5_KEY);
    		    							cancelPayload=cancelHashOne;
    				    			}
    				    		}
    						
    				} catch (Exception e) 
    				{
    				}
    						// An exception while building the fields is swallowed and the task
    						// still starts with whatever values the fields held. Their progress
    						// dialog is dismissed in handleResult.
    						new CancelServiceTask(
					 "TicketConfirmCancellation_B2C")
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[]{"TicketConfirmCancellation_B2C",
					cancelApi.buildCancelRequest(sessionUserId, 
							cancelPnrList, 
							cancelOrderIds, 
							cancelDetailIds, 
							cancelAmounts, 
							cancelPayload)});
    				}
    			});
    			// Closing only dismisses the dialog. No request fields are changed and no call is
    			// made.
    			dialogCloseButton.setOnClickListener(new View.OnClickListener()
    			{
    				public void onClick(View v) 
     				{
    					cancelDialog.cancel();
     				}
    			});
    			// The animation style has to be set on the window attributes before show() for it
    			// to take effect.
    			cancelDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
    			cancelDialog.show();
    	    }
    	}
		       
		}); 
	}
	
}
