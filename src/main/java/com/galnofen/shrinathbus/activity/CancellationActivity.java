/*
 * Lets a user look up a booked ticket for cancellation: it collects name, email, from and to city
 * and a journey date, sends a cancellation-details request and passes the parsed refund data on to
 * ConfirmCancelActivity. City names come from a local store; when it is empty, onCreate fetches
 * them through ServiceTask, parseCityList fills cityList, and the list is saved to the store and
 * reloaded into the dropdowns. ServiceTask runs each web call off the UI thread, and its
 * onPostExecute picks a branch by request name. parseRefundDetails fills parallel arrays with one
 * slot per journey record, and onPostExecute reads slot 0 as the outward trip and slot 1 as the
 * return. The date picker writes a dd-MM-yyyy date into the date button, which submit parses back
 * and re-formats as yyyy-MM-dd for the request.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import storage.BannerDatabase;
import session.SessionManager;

import model.City;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import crash.CrashHandler;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CancellationActivity extends BaseActivity {
	
	/**
	 * Created either in onCreate (city loading) or on submit, and dismissed in onPostExecute; the
	 * null and isShowing checks cover the case where no dialog was ever shown.
	 */
	private ProgressDialog progressDialog;

	private Button dateButton;
	private CheckBox termsCheckBox;
	private Button submitButton;
	/**
	 * Both ids stay 0 until the user picks a city from a dropdown; submit refuses to send while
	 * either id is 0 or less.
	 */
	private int	fromCityId;
	private int	toCityId;
	private AutoCompleteTextView	fromCityView;
	private AutoCompleteTextView	toCityView;
	private EditText	nameField;
	private EditText	emailField;
	private String fromCityName;
	private String toCityName;
	private Calendar	calendar;
	private SimpleDateFormat displayDateFormat;
	/**
	 * Filled by parseCityList, which only appends, so each parse adds to whatever is already in
	 * the list.
	 */
	private List cityList;
	private ArrayAdapter	sourceAdapter;
	private String[] cityNames;
	private SimpleDateFormat apiDateFormat;
	private String apiJourneyDate;
	private int userId;
	private String custName;
	private String custMobile;
	private String statusMessage;
	/**
	 * Parallel arrays: index i in every array belongs to the same TicketCancelDetails record, and
	 * all of them are reallocated on each parseRefundDetails call.
	 */
	private int[] fromCityIds;
	private int[] toCityIds;
	private String[] subRoutes;
	private int[] pnrNumbers;
	private String[] orderDetailIds;
	private String[] orderIds;
	private double[] orderAmounts;
	private double[] refundAmounts;
	private String[] seatNames;
	private String[] refundPercents;
	private String[] journeyDates;
	private String journeyDate;
	private String returnJourneyDate;
	private SimpleDateFormat dayFormat;
	/**
	 * Number of journey records in the last response; only 1 (one way) and 2 (outward plus return)
	 * lead to the confirm screen.
	 */
	private int journeyCount;
	private RequestBuilder requestBuilder = new RequestBuilder();
	private ServiceClient webService = new ServiceClient();
	private BaseActivity header = new BaseActivity();
	private SessionManager	sessionManager;
	private BannerDatabase cityStore;
	
	private TextView	termsLink;
	/**
	 * Elapsed-realtime stamp of the last accepted submit tap, used to ignore repeat taps.
	 */
	private long mLastClickTime = 0;

	
	/**
	 * Runs one web request named by its first parameter and handles the reply on the UI thread;
	 * requestName is set in the constructor and set again from params[0], and both callers pass
	 * the same name to each.
	 */
	public class ServiceTask extends AsyncTask<String, Void, String> {
		String requestName;
		public ServiceTask (String requestName){
			this.requestName=requestName;
		}
		
		@Override
		protected String doInBackground(String... params) {
			this.requestName = params[0];
			// Takes the method name and the request body; an empty string as the result is treated
			// in onPostExecute as a connection failure.
			return webService.callService(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String response) {
			// Empty response: close any progress dialog and open InternetErrorActivity, telling it
			// which screen called.
			if(response.equals("")) {
				try {
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}
				Intent intent = new Intent(CancellationActivity.this, InternetErrorActivity.class);
				intent.putExtra("caller", "CancellationActivity");
				startActivity(intent);
			} else {
				// Sources reply: parse into cityList, save to the store, then reload the names
				// from the store so the dropdown shows what was stored rather than only what was
				// parsed.
				if(requestName.equals("GetSources_B2C")){
					try
					{
						if (progressDialog != null && progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
					} catch (Exception e) {
					}
								
					parseCityList(response, "ITSSources");
					cityStore.insertCities(cityList);			
					cityNames = cityStore.getCityNames();
					// One adapter is shared by both city fields.
					sourceAdapter = new ArrayAdapter(CancellationActivity.this, LayoutIds.dropdownItem, cityNames);
					
					fromCityView.setAdapter(sourceAdapter);
					toCityView.setAdapter(sourceAdapter);
					
					// Moves the caret to the end of any text the user typed while the cities were
					// loading.
					fromCityView.setSelection(fromCityView.getText().length());
					toCityView.setSelection(toCityView.getText().length());				
				}
				
				if(requestName.equals("TicketCancellationDetails_B2C")){
					try
					{
						if (progressDialog != null && progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
					} catch (Exception e) {
					}

					parseRefundDetails(response, "TicketCancelDetails");
					
					// A non-empty StatusMsg in the response means the lookup gave no ticket; it is
					// shown as a toast and the screen stays. Submit sets statusMessage to ""
					// before each request so an older message cannot block a new result.
					if (statusMessage != null && statusMessage.length() > 0) {
						Toast.makeText(getApplicationContext(), " " + statusMessage, Toast.LENGTH_LONG).show();
					} else {
						
						// The count comes from the number of TicketCancelDetails records, since
						// every array is sized to that number; with 0 or more than 2 records
						// nothing further happens.
						journeyCount=pnrNumbers.length;
						dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());			
						DateFormat responseDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						
						// Parsing and re-formatting with the same pattern gives a zero-padded
						// yyyy-MM-dd; DateFormat.parse reads only the leading date, so a trailing
						// time part is dropped. If parsing fails the stack trace is printed and
						// the date fields keep their earlier values.
						try	{
							
							DateFormat journeyDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
							Date returnDate;
							if (journeyCount == 1)
							{
								Date oneWayDate = responseDateFormat.parse(journeyDates[0]);
								journeyDate = journeyDateFormat.format(oneWayDate);	
							}
							if (journeyCount == 2)
							{
								Date oneWayDate = responseDateFormat.parse( journeyDates[0]);
								returnDate = responseDateFormat.parse(journeyDates[1]); 

								journeyDate = journeyDateFormat.format(oneWayDate);
								returnJourneyDate = journeyDateFormat.format(returnDate);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}


						// One-way ticket: record 0 is sent; RefundCharges is derived here as order
						// amount minus refund amount, e.g. 500.0 - 450.0 gives 50.0.
						if (journeyCount==1){
							Intent intent = new Intent(CancellationActivity.this, ConfirmCancelActivity.class);
							intent.putExtra("OrderDetailID", orderDetailIds[0]);
							intent.putExtra("OrderID", orderIds[0]);
							intent.putExtra("OrderAmount", orderAmounts[0]);
							intent.putExtra("RefundAmount", refundAmounts[0]);
							intent.putExtra("RefundCharges", orderAmounts[0] - refundAmounts[0]);
							intent.putExtra("SeatNames", seatNames[0]);
							intent.putExtra("journeyDate", journeyDate);
							intent.putExtra("subRoute", subRoutes[0]);
							intent.putExtra("PNRNo", pnrNumbers[0]);
							intent.putExtra("RefundPer", refundPercents[0]);
							intent.putExtra("CustName", custName);
							intent.putExtra("CustMobile", custMobile);
							intent.putExtra("sel_SourceCityID", fromCityIds[0]);
							intent.putExtra("sel_DestinationCityID", toCityIds[0]);
							intent.putExtra("FromActivity","CancellationActivity");
							intent.putExtra("NojourneyType", journeyCount);
							startActivity(intent);
							try {
								overridePendingTransition(AnimIds.enterAnimation, AnimIds.exitAnimation);
							} catch (Exception e) {
							}
						}
						
						
						// Round trip: record 0 goes under the plain keys and record 1 under keys
						// with the r_ prefix; no r_RefundCharges extra is sent, and customer name
						// and mobile are sent once.
						if (journeyCount==2){
							Intent intent = new Intent(CancellationActivity.this, ConfirmCancelActivity.class);
							intent.putExtra("OrderDetailID", orderDetailIds[0]);
							intent.putExtra("OrderID", orderIds[0]);
							intent.putExtra("OrderAmount", orderAmounts[0]);
							intent.putExtra("RefundAmount", refundAmounts[0]);
							intent.putExtra("RefundCharges", orderAmounts[0] - refundAmounts[0]);
							intent.putExtra("SeatNames", seatNames[0]);
							intent.putExtra("journeyDate", journeyDate);
							intent.putExtra("subRoute", subRoutes[0]);
							intent.putExtra("PNRNo", pnrNumbers[0]);
							intent.putExtra("RefundPer", refundPercents[0]);
							intent.putExtra("CustName", custName);
							intent.putExtra("CustMobile", custMobile);
							intent.putExtra("sel_SourceCityID", fromCityIds[0]);
							intent.putExtra("sel_DestinationCityID", toCityIds[0]);
							intent.putExtra("FromActivity","CancellationActivity");
							intent.putExtra("NojourneyType", journeyCount);
							
							intent.putExtra("r_OrderDetailID", orderDetailIds[1]);
							intent.putExtra("r_OrderID", orderIds[1]);
							intent.putExtra("r_OrderAmount", orderAmounts[1]);
							intent.putExtra("r_RefundAmount", refundAmounts[1]);
							intent.putExtra("r_SeatNames", seatNames[1]);
							intent.putExtra("r_journeyDate", returnJourneyDate);
							intent.putExtra("r_subRoute", subRoutes[1]);
							intent.putExtra("r_PNRNo", pnrNumbers[1]);
							intent.putExtra("r_RefundPer", refundPercents[1]);
							intent.putExtra("r_sel_SourceCityID", fromCityIds[1]);
							intent.putExtra("r_sel_DestinationCityID", toCityIds[1]);
							
							startActivity(intent);
							
							try {
								overridePendingTransition(AnimIds.enterAnimation, AnimIds.exitAnimation);
							} catch (Exception e) {
							}

						}
							
					}
				}
			}
		}
	}

	/**
	 * Reads each rootTag element of the XML into a City. Each field is read in its own try, so a
	 * missing tag or a non-numeric id leaves the default (id 0, name null); a city is added only
	 * when its id is above 0 and its name is non-empty.
	 */
	public void parseCityList (String results, String rootTag)	{
		Document doc = webService.parseXml(results);
		NodeList nodeList = doc.getElementsByTagName(rootTag);

		if (nodeList.getLength() > 0)
		{
			for ( int i = 0 ; i <= nodeList.getLength(); i++ )
			{
				Element e = (Element)nodeList.item(i);
				if ( e != null )
				{
					City city = new City();

					try	{
						city.cityId = Integer.parseInt(e.getElementsByTagName("CM_CityID").item(0).getTextContent());
					} catch (Exception e1) {
					}

					try	{
						city.cityName = (e.getElementsByTagName("CM_CityName").item(0).getTextContent());
					} catch (Exception e1) {
					}

					try	{
						if (city.cityId > 0 && city.cityName != null && city.cityName.length() > 0) {cityList.add(city); }
					} catch (Exception e1) {
					}
				}
			}
		}
	}

	// Parse XML method
	public void parseRefundDetails (String results, String rootTag)	{
		// Reads each rootTag element into the arrays at the same index; a field in its own try
		// that is missing or not a number leaves 0 or null in that slot. custName, custMobile and
		// statusMessage are single fields, so each later record that carries the tag overwrites
		// the value from the one before.
		Document doc = webService.parseXml(results);
		NodeList nodeList = doc.getElementsByTagName(rootTag);
		
		// Sized to the record count, so a response with no records gives empty arrays and a
		// journeyCount of 0.
		fromCityIds = new int[nodeList.getLength()];
		toCityIds = new int[nodeList.getLength()];
		subRoutes = new String[nodeList.getLength()];
		pnrNumbers = new int[nodeList.getLength()];
		orderDetailIds = new String[nodeList.getLength()];
		orderIds = new String[nodeList.getLength()];
		orderAmounts = new double[nodeList.getLength()];
		refundAmounts = new double[nodeList.getLength()];
		seatNames = new String[nodeList.getLength()];
		refundPercents = new String[nodeList.getLength()];
		journeyDates = new String[nodeList.getLength()];
		
		if (nodeList.getLength() > 0)
		{
			for ( int i = 0 ; i <= nodeList.getLength(); i++ )
			{
				Element e = (Element)nodeList.item(i);
				if ( e != null )
				{
					try	{
						fromCityIds[i] = Integer.parseInt(e.getElementsByTagName("FromCityId").item(0).getTextContent());
					} catch (Exception e1) {
					}
					
					try	{
						toCityIds[i] = Integer.parseInt(e.getElementsByTagName("ToCityId").item(0).getTextContent());
					} catch (Exception e1) {
					}

					try	{
						subRoutes[i] = (e.getElementsByTagName("SubRoute").item(0).getTextContent());
					} catch (Exception e1) {
					}
					
					try	{
						pnrNumbers[i] = Integer.parseInt(e.getElementsByTagName("PNRNo").item(0).getTextContent());
					} catch (Exception e1) {
					}

					try	{
						orderDetailIds[i] = (e.getElementsByTagName("OrderDetailID").item(0).getTextContent());
					} catch (Exception e1) {
					}

					try	{
						orderIds[i] = (e.getElementsByTagName("OrderID").item(0).getTextContent());
					} catch (Exception e1) {
					}

					try	{
						orderAmounts[i] = Double.parseDouble((e.getElementsByTagName("OrderAmount").item(0).getTextContent()));
					} catch (Exception e1) {
					}

					try	{
						refundAmounts[i] = Double.parseDouble((e.getElementsByTagName("RefundAmount").item(0).getTextContent()));
					} catch (Exception e1) {
					}

					try	{
						seatNames[i] = (e.getElementsByTagName("SeatNames").item(0).getTextContent());
					} catch (Exception e1) {
					}
					
					try	{
						refundPercents[i] = (e.getElementsByTagName("RefundPer").item(0).getTextContent());
					} catch (Exception e1) {
					}

					try	{
						journeyDates[i] = (e.getElementsByTagName("JourneyDate").item(0).getTextContent());
					} catch (Exception e1) {
					}

					try	{
						custName = e.getElementsByTagName("CustName").item(0).getTextContent();
					} catch (Exception e1) {
					}
					
					try	{
						custMobile = e.getElementsByTagName("CustMobile").item(0).getTextContent();
					} catch (Exception e1) {
					}

					try	{
						statusMessage = e.getElementsByTagName("StatusMsg").item(0).getTextContent();
					} catch (Exception e1) {
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Back closes this screen directly.
	 */
	@Override
	public void onBackPressed() {
		  finish();
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screen's layout is inflated into the inherited contentLayout container, inside the
		// shell that BaseActivity provides.
		super.onCreate(savedInstanceState);		
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
        inflater.inflate(LayoutIds.activityCancellation, contentLayout, true);
	  
	  	//Set Default UncaughtException Handler
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "Cancellation Activity"));

		// The header back arrow does the same as the back key: it closes this screen.
		header.backButton = findViewById(ViewIds.backButton);
		header.backButton.setImageResource(DrawableIds.backArrow);
		header.backButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { CancellationActivity.this.finish(); }});
	
		header.titleView = findViewById(ViewIds.headerTitle);
		header.titleView.setText(getString(StringIds.cancellationTitle));
		
		// The session supplies the user id sent with the cancellation request; cityStore caches
		// city names and resolves a name to its id.
		sessionManager = new SessionManager(this);
		cityStore = new BannerDatabase(getApplicationContext());
		cityList = new ArrayList();
		userId = sessionManager.getUserId();

		dateButton = findViewById(ViewIds.journeyDateButton);
		nameField = findViewById(ViewIds.nameInput);
		emailField = findViewById(ViewIds.emailInput);
		fromCityView = findViewById(ViewIds.fromCityInput);
		toCityView = findViewById(ViewIds.toCityInput);
		submitButton = findViewById(ViewIds.submitButton);
		termsCheckBox=findViewById(ViewIds.termsCheckBox);
		termsLink=findViewById(ViewIds.termsLink);
		  termsLink.setOnClickListener(new View.OnClickListener() {
			  
			  public void onClick(View v) {
				  Intent intent = new Intent (CancellationActivity.this, TermsConditionActivity.class);
				  startActivity(intent);
				  try {
					  overridePendingTransition(AnimIds.enterAnimation, AnimIds.exitAnimation);
				  } catch (Exception ex) {
				  }
				
			  
			  }
			});

		//----------------Show Current Date in Date Picker---------------------
		try
		{			
			// The date button starts with today in dd-MM-yyyy, the same pattern submit parses
			// back; apiJourneyDate holds that display form until submit turns it into yyyy-MM-dd.
			calendar = Calendar.getInstance();
			
			displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
			apiJourneyDate = displayDateFormat.format(calendar.getTime());

			dateButton.setText(apiJourneyDate);
		}catch (Exception e) {
		}
		
		// Cached names: only fromCityView gets the adapter here, and toCityView gets it once a
		// from city is chosen. No names: show a dialog the user cannot cancel and fetch the
		// sources.
		cityNames = cityStore.getCityNames();

		
		if (cityNames.length > 0) {
			sourceAdapter = new ArrayAdapter(getApplicationContext(), LayoutIds.dropdownItem, cityNames);
			
			fromCityView.setAdapter(sourceAdapter);
		}
		else {
			
			try {
				progressDialog = new ProgressDialog (this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getString(StringIds.loadingCitiesMessage));
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
			}

			// The request name is passed both to the constructor and as params[0], which
			// doInBackground uses as the service method.
			new ServiceTask("GetSources_B2C").execute("GetSources_B2C", requestBuilder.buildSourcesRequest());
		}

		fromCityView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			public void onItemClick(AdapterView parent, View view, int position,long id)
			{
                 // Matches the chosen text against cityNames and resolves the id through the
                 // store; there is no break, so if a name appears twice the last match wins.
                 for (int i = 0; i < cityNames.length; i++)
                 {
                	 if (cityNames[i].equals(fromCityView.getText().toString()))
                	 { 
                		 fromCityName = cityNames[i];
                		 fromCityId = cityStore.getCityId(fromCityName);
                	 }
                 }

                 // Hands the shared adapter to the destination field and moves focus there for the
                 // next choice.
                 toCityView.setAdapter(sourceAdapter);

                 toCityView.requestFocus();
			}
			});
		
		toCityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView parent, View view, int position, long id) {
                 // Stops at the first matching name, then hides the keyboard using fromCityView's
                 // token, which belongs to the same window.
                 for (int i = 0; i < cityNames.length; i++) { 
                	 if (cityNames[i].equals(toCityView.getText().toString())) { 
                		 toCityName = cityNames[i];
                		 toCityId = cityStore.getCityId(toCityName);
                		 break;
                	 }
                 }
                 
                 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                 imm.hideSoftInputFromWindow(fromCityView.getWindowToken(), 0);

			}
			});

		dateButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The fragment writes the chosen date straight into the date button.
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getFragmentManager(), "Date Picker");
			}
			});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				String msg = "";
				
                try{
                // Taps within 1000 ms of the last accepted tap are ignored, e.g. a tap at 5000 ms
                // and another at 5600 ms: 600 < 1000, so the second one returns.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                  return;
                  }
               mLastClickTime = SystemClock.elapsedRealtime();
                  }catch(Exception e){}	
				
				// Checks run in order (terms box, name and email filled, email pattern, both city
				// ids), and the first failing check shows its toast and stops.
				if(!termsCheckBox.isChecked()) {
					Toast.makeText(CancellationActivity.this, getString(StringIds.termsNotAcceptedMessage), Toast.LENGTH_SHORT).show();
				}
				else {

					if (nameField.getText().toString().length() > 0 && emailField.getText().toString().length() > 0) {
						if (emailField.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9]+\\.+[a-z.A-Z0-9]+")) {
							if (fromCityId > 0 && toCityId > 0)	{
								statusMessage ="";
								apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
								try {
									// Turns the displayed dd-MM-yyyy into yyyy-MM-dd for the
									// request; if parsing fails, apiJourneyDate keeps its previous
									// value.
									Date jourDate = displayDateFormat.parse(dateButton.getText().toString());
									apiJourneyDate = apiDateFormat.format(jourDate);
								} catch (Exception e1) {
								}
								try
								{
									// A new dialog on each submit replaces the field, which
									// onPostExecute then dismisses.
									progressDialog = new ProgressDialog (CancellationActivity.this);
									progressDialog.setIndeterminate(true);
									progressDialog.setMessage(getString(StringIds.cancellationProgressMessage));
									progressDialog.setCancelable(false);
									progressDialog.show();
								} catch (Exception e) {
								}

								// The request carries the session user id, the typed name and
								// email, the converted date and both resolved city ids.
								new ServiceTask("TicketCancellationDetails_B2C").execute
								("TicketCancellationDetails_B2C", requestBuilder.ticketCancellationDetailsRequest(userId, nameField.getText().toString(),apiJourneyDate, emailField.getText().toString(), fromCityId, toCityId));
							} else {
								msg = getString(StringIds.invalidCitiesMessage);
								Toast.makeText(CancellationActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
						}
						else {
							msg = getString(StringIds.invalidEmailMessage);
							Toast.makeText(CancellationActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
					else {
						msg = getString(StringIds.emptyFieldsMessage);
						Toast.makeText(CancellationActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
			});
		
	}
	
	/**
	 * Being static, the fragment holds no reference to the activity's fields and finds the date
	 * button through getActivity().
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
	{
		
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// The dialog opens on today, and the minimum date of now keeps past days from being
			// chosen.
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog	datePicker = null;
			try
			{
				// If building the dialog throws, null is returned in its place.
				datePicker = new DatePickerDialog(getActivity(), StyleIds.datePickerTheme, this, year, month, day);
				datePicker.getDatePicker().setMinDate(System.currentTimeMillis());
			}catch (Exception e) {
			}

			
			return datePicker; 
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Button dateButton = getActivity().findViewById(ViewIds.journeyDateButton);
			// The picker's month is zero-based, hence the +1: day 7 with month index 4 becomes
			// "7-5-" plus the year, and parsing then formatting with dd-MM-yyyy pads it to
			// "07-05-".
			StringBuilder dateToParse = new StringBuilder().append(day).append("-").append(month + 1).append("-").append(year);

			DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
			Date journeyDate = null;
			try {
				journeyDate = formatter.parse(dateToParse.toString());
			} catch (Exception e) {
			}
			
			dateButton.setText(formatter.format(journeyDate));		    
		}
	}
	
}
