/*
 * Shows the signed-in user's bookings from a web service and lets them open the details of
 * confirmed ones. onCreate checks the session: with no user it shows a login-or-register dialog
 * that cannot be dismissed; otherwise it shows a progress dialog and runs BookingTask with a
 * GetMyBooking request built from the session's id, email and mobile. BookingTask calls the
 * service on a worker thread, then on the UI thread feeds the XML to parseBookings, which fills
 * parallel per-booking arrays that both the list adapter and the row click handler index by
 * position. Back navigation depends on the launch extra stored in fromPayment.
 */
package com.galnofen.shrinathbus.activity;

import res.AnimIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import adapters.BookingListAdapter;

import crash.CrashHandler;

import session.SessionManager;

import webservice.RequestBuilder;
import webservice.ServiceClient;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galnofen.shrinathbus.activitybase.BaseActivity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MyBookingActivity extends BaseActivity {

	/**
	 * Builds request bodies; webService sends them and parses the XML replies.
	 */
	private RequestBuilder requestBuilder = new RequestBuilder();
	private ServiceClient webService = new ServiceClient();
	private Dialog loginDialog;
	private SessionManager session;
	/**
	 * Empty string means no logged-in user; set once in onCreate from the session.
	 */
	private String loginId = "";
	private ListView bookingList;
	/**
	 * Parallel arrays: index i in every one of them belongs to the i-th booking element, and
	 * parseBookings replaces them all together.
	 */
	private String[] custNames;
	private int[] orderIds, pnrNos, orderStatuses, pnrAmounts;
	private String[] custEmails, journeyDates, pickupTimes, pickupNames,
			subRoutes, seatLists, cityTimes;
	private BookingListAdapter bookingAdapter;
	/**
	 * Copies of the tapped row's values, overwritten on every tap.
	 */
	private int selectedPnr, selectedOrderId, selectedStatus, selectedAmount;
	private BaseActivity header = new BaseActivity();
	private String custName, custEmail, journeyDate, pickupTime, pickupName,
			subRoute, seatList, cityTime;
	private String bookingDetails;
	private ProgressDialog progressDialog;
	private Bundle intentExtras;
	/**
	 * Only the exact value "1" makes back, Register and the empty-list OK button restart journey
	 * selection instead of simply finishing.
	 */
	private String fromPayment;

	/**
	 * Reads each tagName element as one booking. Every field sits in its own try, so a missing tag
	 * (item(0) is null) or non-numeric text only loses that field: int arrays keep 0 and String
	 * arrays keep null. For example, a booking whose PNRAmount is "12.5" still gets its name and
	 * seats, with amount 0.
	 */
	public void parseBookings(String xmlData, String tagName) {

		Document doc = webService.parseXml(xmlData);
		NodeList nodes = doc.getElementsByTagName(tagName);

		// All twelve arrays get the node count as their length, so any list position is a valid
		// index into each one.
		pnrNos = new int[nodes.getLength()];
		custNames = new String[nodes.getLength()];
		subRoutes = new String[nodes.getLength()];
		orderStatuses = new int[nodes.getLength()];
		seatLists = new String[nodes.getLength()];
		journeyDates = new String[nodes.getLength()];
		orderIds = new int[nodes.getLength()];
		custEmails = new String[nodes.getLength()];
		pnrAmounts = new int[nodes.getLength()];
		cityTimes = new String[nodes.getLength()];
		pickupTimes = new String[nodes.getLength()];
		pickupNames = new String[nodes.getLength()];

		// Only the first child with each tag name is read; any further duplicates are ignored.
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);

			try {
				orderIds[i] = Integer.parseInt(element
						.getElementsByTagName("OrderID").item(0)
						.getTextContent());
			} catch (Exception e) {

			}
			try {
				pnrNos[i] = Integer.parseInt(element
						.getElementsByTagName("PNRNo").item(0).getTextContent());
			} catch (Exception e) {

			}
			try {
				orderStatuses[i] = Integer.parseInt(element
						.getElementsByTagName("OrderStatus").item(0)
						.getTextContent());
			} catch (Exception e) {

			}
			try {
				custNames[i] = element.getElementsByTagName("CustName").item(0)
						.getTextContent();
			} catch (Exception e) {

			}
			try {
				custEmails[i] = element.getElementsByTagName("CustEmail")
						.item(0).getTextContent();
			} catch (Exception e) {

			}
			try {
				pnrAmounts[i] = Integer.parseInt(element
						.getElementsByTagName("PNRAmount").item(0)
						.getTextContent());
			} catch (Exception e) {

			}
			try {
				subRoutes[i] = element.getElementsByTagName("SubRoute").item(0)
						.getTextContent();
			} catch (Exception e) {

			}
			try {
				seatLists[i] = element.getElementsByTagName("SeatList").item(0)
						.getTextContent();
			} catch (Exception e) {

			}
			try {
				journeyDates[i] = element.getElementsByTagName("JourneyDate")
						.item(0).getTextContent();
			} catch (Exception e) {

			}
			try {
				cityTimes[i] = element.getElementsByTagName("CityTime").item(0)
						.getTextContent();
			} catch (Exception e) {

			}
			try {
				pickupTimes[i] = element.getElementsByTagName("PickupTime")
						.item(0).getTextContent();
			} catch (Exception e) {

			}
			try {
				pickupNames[i] = element.getElementsByTagName("PickupName")
						.item(0).getTextContent();
			} catch (Exception e) {

			}

		}

	}

	@Override
	public void onBackPressed() {
		// The null check comes first so equals is never called on null; null or any value other
		// than "1" takes the plain finish branch.
		if (fromPayment != null && !fromPayment.equals("")
				&& fromPayment.equals("1")) {
			Intent mainIntent = new Intent(MyBookingActivity.this,
					SelectJourneyActivity_V2.class);
			mainIntent.putExtra("FromPAyCCAvenue", "1");
			// NEW_TASK with CLEAR_TASK starts journey selection as the root of a fresh task and
			// drops this and any earlier screens; the "1" extra is passed on.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mainIntent);
			finish();
			try {
				// Called after finish so the back animations apply to this exit; a failure here is
				// ignored.
				overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
			} catch (Exception e) {
			}
		} else {
			finish();
			try {
				overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Attaches this screen's layout under contentLayout, which comes from BaseActivity, instead
		// of calling setContentView.
		inflater.inflate(LayoutIds.activity_my_booking,
				contentLayout, true);

		// Replaces the process-wide default handler, so uncaught exceptions on any thread go to
		// CrashHandler with this screen's tag.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,
				"MyBookingActivity"));

		session = new SessionManager(MyBookingActivity.this);

		bookingList = findViewById(ViewIds.lv_my_booking);

		header.backButton = findViewById(ViewIds.ib_back);
		header.backButton.setImageResource(DrawableIds.arrow_left);
		// Extras are absent when the screen is opened without any; fromPayment then stays null.
		intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			fromPayment = intentExtras.getString("FromPAyCCAvenue");
		}
		header.backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (fromPayment != null && !fromPayment.equals("")
						&& fromPayment.equals("1")) {
					Intent mainIntent = new Intent(MyBookingActivity.this,
							SelectJourneyActivity_V2.class);
					mainIntent.putExtra("FromPAyCCAvenue", "1");
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(mainIntent);
					finish();
					try {
						overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
					} catch (Exception e) {
					}
				} else {
					finish();
					try {
						overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
					} catch (Exception e) {
					}
				}
			}
		});
		header.titleText = findViewById(ViewIds.tv_title);
		header.titleText.setText(getString(StringIds.my_bookings_text));

		// A logged-in session with user id 42 gives "42"; otherwise "".
		loginId = session.isLoggedIn() ? String.valueOf(session.getUserId()) : "";
		if (loginId.equals("")) {
			loginDialog = new Dialog(MyBookingActivity.this);
			loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loginDialog.setContentView(LayoutIds.login_popup_inmybooking);
			// Not cancelable, so the user must choose Login or Register; the back key does not
			// close it.
			loginDialog.setCancelable(false);
			((TextView) loginDialog.findViewById(ViewIds.tv_title)).setText(getResources().getString(StringIds.login_or_register_text));
			Button btnLogin = loginDialog.findViewById(ViewIds.ibLogin);
			btnLogin.setText(getResources().getString(StringIds.login_text));
			Button btnRegister = loginDialog
					.findViewById(ViewIds.ibRegister);
			btnLogin.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					loginDialog.cancel();
					// Clears the stored login state before opening OTP login as a fresh task,
					// which also removes this screen.
					session.setLoggedIn(false);
					session.setLoginDetails(false, "", "", "");
					session.setRegistered(false);
					Intent mainIntent = new Intent(MyBookingActivity.this, LoginWithOTPVerificationActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(mainIntent);
				}
			});

			// Register closes the dialog and leaves the same way back does; it does not open
			// another screen itself.
			btnRegister.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					loginDialog.cancel();
					if (fromPayment != null && !fromPayment.equals("")
							&& fromPayment.equals("1")) {
						Intent mainIntent = new Intent(MyBookingActivity.this,
								SelectJourneyActivity_V2.class);
						mainIntent.putExtra("FromPAyCCAvenue", "1");
						mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(mainIntent);
						finish();
						try {
							overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
						} catch (Exception e) {
						}
					} else {
						finish();
						try {
							overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
						} catch (Exception e) {
						}
					}
				}
			});

			loginDialog.show();
		} else {
			try {
				// The dialog stays until onPostExecute dismisses it; if creating it fails, the
				// request still starts.
				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(getString(StringIds.loading_text));
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
			}
			// Parameter order matters: index 0 is the request name that BookingTask keeps, index 1
			// is the request body.
			new BookingTask().execute(
					"GetMyBooking",
					requestBuilder.getMyBookingRequest(session.getUserId(),
							session.getUserEmail(), session.getUserMobile()));
		}
		// Registered in both branches, but rows exist only after an adapter is set from parsed
		// data, so position always fits the arrays.
		bookingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				selectedPnr = pnrNos[position];
				selectedOrderId = orderIds[position];
				custName = custNames[position];
				subRoute = subRoutes[position];
				selectedStatus = orderStatuses[position];
				seatList = seatLists[position];
				journeyDate = journeyDates[position];
				custEmail = custEmails[position];
				selectedAmount = pnrAmounts[position];
				cityTime = cityTimes[position];
				pickupTime = pickupTimes[position];
				pickupName = pickupNames[position];

				// Maps the numeric status code to a label, e.g. 3 gives "Confirm"; codes outside 0
				// to 10 leave an empty label.
				String status = "";
				if (selectedStatus == 0)
					status = "Pending";
				else if (selectedStatus == 1)
					status = "NotConfirmed";
				else if (selectedStatus == 2)
					status = "AdminConfirm";
				else if (selectedStatus == 3)
					status = "Confirm";
				else if (selectedStatus == 4)
					status = "Cancelled";
				else if (selectedStatus == 5)
					status = "AdminCancel";
				else if (selectedStatus == 6)
					status = "SelfCancel";
				else if (selectedStatus == 7)
					status = "Abandoned";
				else if (selectedStatus == 8)
					status = "PaymentFailed";
				else if (selectedStatus == 9)
					status = "NotCancellabel";
				else if (selectedStatus == 10)
					status = "CancelRequested";

				// Joins localized labels with the row's values, one per line; a String field that
				// was missing prints as "null" and a missing int field as 0.
				bookingDetails = "\n" + getString(StringIds.order_id_text)
						+ selectedOrderId + "\n"
						+ getString(StringIds.pnr_no_text) + selectedPnr + "\n"
						+ getString(StringIds.customer_name_text) + custName
						+ "\n" + getString(StringIds.email_text) + custEmail
						+ "\n" + getString(StringIds.sub_route_text) + subRoute
						+ "\n" + getString(StringIds.journey_date_text)
						+ journeyDate + "\n" + getString(StringIds.seat_list_text)
						+ seatList + "\n"+ getString(StringIds.city_time_text)
						+ cityTime + "\n"
						+ getString(StringIds.pickup_time_text) + pickupTime + " @ "
						+ pickupName + "\n" + getString(StringIds.pnr_amount2_text)
						+ selectedAmount + "\n" + getString(StringIds.status)
						+ status;
				// Details are only shown for confirmed bookings
				if (selectedStatus == 3) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MyBookingActivity.this);
					builder.setTitle(StringIds.app_name);
					builder.setMessage(bookingDetails)
							.setCancelable(true)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
	}

	/**
	 * doInBackground runs off the UI thread; onPostExecute runs on it and may touch views and
	 * dialogs.
	 */
	public class BookingTask extends AsyncTask<String, Void, String> {
		String requestName;

		@Override
		protected String doInBackground(String... param) {
			// Kept so onPostExecute can tell which request this result answers.
			requestName = param[0];
			return webService.callService(param[0],
					param[1]);
		}

		@Override
		protected void onPostExecute(String result) {

			// A null or empty reply is treated as a network failure: the error screen opens with
			// this caller's name, and this screen stays underneath.
			if (TextUtils.isEmpty(result)) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
				Intent errorIntent = new Intent(MyBookingActivity.this,
						InternetErrorActivity.class);
				errorIntent.putExtra("caller", "MyBookingActivity");
				startActivity(errorIntent);
			} else {
				// Only GetMyBooking replies are handled; any other request name does nothing, and
				// the progress dialog stays open.
				if (requestName.equals("GetMyBooking")) {
					// Each "Verification" element in the reply becomes one booking row.
					parseBookings(result, "Verification");
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}

					// The adapter receives the arrays that parseBookings just created, so it must
					// be built after parsing.
					bookingAdapter = new BookingListAdapter(
							getApplicationContext(), custNames, orderIds,
							pnrNos, journeyDates, pickupTimes, subRoutes,
							seatLists, orderStatuses, pickupNames);
					int bookingCount = bookingAdapter.getCount();
					try {
						// Zero rows shows a blocking notice instead of an empty list.
						if (bookingCount != 0) {
							bookingList.setAdapter(bookingAdapter);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MyBookingActivity.this);
							builder.setMessage(
									getString(StringIds.booking_notfound_text))
									.setCancelable(false)
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
													// OK leaves the screen by the same rule as the back
													// button.
													if (fromPayment != null
															&& !fromPayment
																	.equals("")
															&& fromPayment
																	.equals("1")) {
														Intent mainIntent = new Intent(
																MyBookingActivity.this,
																SelectJourneyActivity_V2.class);
														mainIntent
																.putExtra(
																		"FromPAyCCAvenue",
																		"1");
														mainIntent
																.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
														startActivity(mainIntent);
														finish();
														try {
															overridePendingTransition(
																	AnimIds.back_enter,
																	AnimIds.back_exit);
														} catch (Exception e) {
														}
													} else {
														finish();
														try {
															overridePendingTransition(
																	AnimIds.back_enter,
																	AnimIds.back_exit);
														} catch (Exception e) {
														}
													}
												}
											});
							Dialog alert = builder.create();
							// The animation style is set on the window before show so it applies
							// to this dialog's entrance and exit.
							alert.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
							alert.show();
						}
					} catch (Exception e) {
					}
				}
			}
		}

	}

	/**
	 * Adds nothing beyond the base lifecycle handling.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
