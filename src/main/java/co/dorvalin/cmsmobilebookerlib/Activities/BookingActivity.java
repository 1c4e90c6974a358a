/*
 * Drives one booking on a single screen backed by the CurrentBooking singleton. onCreate fills
 * gaps from the profile and the saved time, onResume refetches the singleton and redraws it, and
 * each field's dialog writes its choice back and redraws. Address and card choices open other
 * activities that write into the same singleton, so their results appear through onResume. Get
 * Quote validates the booking, checks the connection, posts the booking's fields and, on a priced
 * answer, hands over to ConfirmBookingActivity and closes. The local database is opened and closed
 * around each single read or write.
 */
package co.dorvalin.cmsmobilebookerlib.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import co.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper;
import co.dorvalin.cmsmobilebookerlib.Data.CurrentBooking;
import co.dorvalin.cmsmobilebookerlib.Data.Profile;
import co.dorvalin.cmsmobilebookerlib.Data.Vehicle;
import co.dorvalin.cmsmobilebookerlib.R;
import co.dorvalin.cmsmobilebookerlib.Web.CMSRestClient;
import co.dorvalin.cmsmobilebookerlib.util.DateUtil;
import co.dorvalin.cmsmobilebookerlib.util.UIHelper;

import com.google.analytics.tracking.android.EasyTracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Shows and edits the CurrentBooking: pickup and destination, date and time, passengers, vehicle
 * and payment. Get Quote asks the server for the fare and opens ConfirmBookingActivity.
 */
@SuppressLint("SimpleDateFormat")
public class BookingActivity extends Activity {

	String TAG = "com.dorvalin.cmsmobilebookerlib.Activities.BookingActivity";

	/**
	 * The sources of an address, in the order of the screens that write it into the booking.
	 */
	static final String[] ADDRESS_SOURCES = new String[]{"Address", "Airports", "Hotels", "Stations", "Favorites"};
	/**
	 * Indexed in parallel with ADDRESS_SOURCES: the position picked in the sources dialog starts
	 * the class at the same index, so the two arrays must keep the same length and order.
	 */
	static final Class<?>[] ADDRESS_SCREENS = new Class<?>[]{AddressManagerActivity.class, AirportsActivity.class,
			HotelsActivity.class, StationsActivity.class, FavoritesActivity.class};

	private TextView textViewPickup, textViewDestination, textViewPickupDate, textViewPickupTime,
			textViewPassengers, textViewNoOfVechiles, textViewPaymentMode;
	private Button buttonSaveBooking, buttonGetQuote;
	/**
	 * Refetched in onResume, because the place screens and the card screen change the booking
	 * while this screen waits.
	 */
	private CurrentBooking currentBooking;
	/**
	 * Holds whichever list dialog was opened last; showListDialog replaces it on each call, and
	 * the item handler dismisses the current one.
	 */
	private Dialog listDialog;
	private UIHelper uiHelper;
	/**
	 * Each method that reads or writes gives this a fresh helper and closes it in that same
	 * method.
	 */
	DatabaseHelper db;
	Intent myIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_and_confirmation);
		uiHelper = new UIHelper(this);
		currentBooking = CurrentBooking.getInstance();

		textViewPickup = (TextView) findViewById(R.id.textViewPickup);
		textViewDestination = (TextView) findViewById(R.id.textViewDestination);
		textViewPickupDate = (TextView) findViewById(R.id.textViewPickupDate);
		textViewPickupTime = (TextView) findViewById(R.id.textViewPickupTime);
		textViewPassengers = (TextView) findViewById(R.id.textViewPassengers);
		textViewNoOfVechiles = (TextView) findViewById(R.id.textViewNoOfVechiles);
		textViewPaymentMode = (TextView) findViewById(R.id.textViewPaymentMode);
		buttonSaveBooking = (Button) findViewById(R.id.buttonSaveBooking);
		buttonGetQuote = (Button) findViewById(R.id.buttonGetQuote);

		// Runs before the date branch and before onResume's showBooking, so a fresh booking shows
		// the profile's contact and card details on its first draw.
		setProfileDetails();
		// A new booking is for as soon as possible; a reopened one keeps its chosen moment.
		if (currentBooking.getJobTime().length() == 0) {
			setDateAndTime(Calendar.getInstance(), true);
		} else if (currentBooking.getSelectedDateAndTime() == 0) {
			Date date = DateUtil.getDate(currentBooking.getJobTime(), "dd/MM/yyyy HH:mm");
			// When the text does not parse, the saved time stays as text only and the ASAP flag is
			// left as it was.
			if (date != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				setDateAndTime(c, false);
			}
			// A saved booking keeps only the vehicle's name: take its id from the VEHICLES table.
			for (Vehicle vehicle : getVehicles()) {
				// Matched by name: if several vehicles share a name the last match's id wins, and
				// with no match the id is left unchanged.
				if (vehicle.getVehicleName().equals(currentBooking.getVehicleType()))
					currentBooking.setVehicleTypeID(String.valueOf(vehicle.getVehicleID()));
			}
		}
		addListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The place screens and CreditCardActivity write into the booking while this one waits.
		currentBooking = CurrentBooking.getInstance();
		// showBooking runs before askFlightDetails, so the screen is already current behind the
		// flight dialog.
		showBooking();
		// Runs on every resume, so returning from a place screen with an airport pickup raises the
		// dialog, and keeps raising it until its OK sets the flag.
		askFlightDetails();
	}

	private void showBooking() {
		textViewPickup.setText(currentBooking.getFullPickupAddress());
		textViewDestination.setText(currentBooking.getFullDestinationAddress());
		if (currentBooking.isASAP()) {
			textViewPickupDate.setText(getString(R.string.asap));
			textViewPickupTime.setText(getString(R.string.asap));
		} else {
			textViewPickupDate.setText(currentBooking.getJobDate());
			// jobTime ends with "HH:mm", so its last five characters are the time: "dd/MM/yyyy
			// 14:05" shows "14:05".
			textViewPickupTime.setText(currentBooking.getJobTime().substring(currentBooking.getJobTime().length() - 5));
		}
		textViewPassengers.setText(currentBooking.getPassengers());
		textViewNoOfVechiles.setText(currentBooking.getVehicleType());
		textViewPaymentMode.setText(currentBooking.getJobPaymentType());
	}

	/**
	 * Fills the customer and card details from the profile while the booking has none.
	 */
	private void setProfileDetails() {
		// A booking that already has a customer name keeps its own details; the profile only fills
		// an empty booking.
		if (currentBooking.getCustomerName().length() != 0) return;
		db = new DatabaseHelper(getApplicationContext());
		Profile profile = db.getTableProfile().getProfile(db.getReadableDatabase());
		db.close();
		// A null name means no profile row is stored, which is the same test ProfileActivity uses.
		if (profile.getName() == null) return;
		currentBooking.setCustomerName(profile.getName());
		currentBooking.setPhoneNumber(profile.getPhone());
		String expiry = profile.getCardExpiryDate();
		// Card details are copied only into a booking that has no card number, and only when the
		// expiry has the 7-character "MM/yyyy" shape that ProfileActivity writes.
		if (currentBooking.getTxtCardNo().length() == 0 && profile.getCardNumber() != null && expiry != null && expiry.length() == 7) {
			currentBooking.setTxtNameOnCard(profile.getCardHolderName());
			currentBooking.setTxtCardNo(profile.getCardNumber());
			currentBooking.setTxtCV2(profile.getCardPinCode());
			// In "MM/yyyy" characters 0 and 1 are the month, and everything from index 3, after
			// the slash, is the year.
			currentBooking.setDdlExpiryMonth(expiry.substring(0, 2));
			currentBooking.setDdlExpiryYear(expiry.substring(3));
		}
	}

	private void addListeners() {
		textViewPickup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAddressSourcesDialog("Pickup");
			}
		});
		textViewDestination.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAddressSourcesDialog("Destination");
			}
		});
		// One listener serves both the date and the time fields, because a single dialog sets
		// both.
		View.OnClickListener dateTimeListener = new View.OnClickListener() {
			public void onClick(View v) {
				showDateTimeDialog();
			}
		};
		textViewPickupDate.setOnClickListener(dateTimeListener);
		textViewPickupTime.setOnClickListener(dateTimeListener);
		textViewPassengers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPassengersDialog();
			}
		});
		textViewNoOfVechiles.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showVehiclesDialog();
			}
		});
		textViewPaymentMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPaymentDialog();
			}
		});
		buttonGetQuote.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isBookingValid shows its own message, so an invalid booking sends no request.
				if (isBookingValid())
					getQuotation();
			}
		});
		buttonSaveBooking.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveBooking();
			}
		});
	}

	/**
	 * Shows items in the shared list dialog; a click hands the position on and closes it.
	 */
	private void showListDialog(String title, ArrayAdapter<String> adapter, final AdapterView.OnItemClickListener listener) {
		listDialog = new Dialog(this);
		listDialog.setTitle(title);
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.no_of_passengers_layout, null, false);
		listDialog.setContentView(v);
		listDialog.setCancelable(true);
		ListView list = (ListView) listDialog.findViewById(R.id.listview);
		list.setAdapter(adapter);
		listDialog.show();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the caller's listener runs, so a listener that
				// starts another activity leaves no dialog behind. An IllegalArgumentException
				// from dismiss is ignored, so the choice is still applied.
				try {
					listDialog.dismiss();
				} catch (IllegalArgumentException e) {
				}
				listener.onItemClick(parent, view, position, id);
			}
		});
	}

	private ArrayAdapter<String> listAdapter(String[] items) {
		return new ArrayAdapter<String>(this, R.layout.pickup_favorites_list_item, R.id.pickupOrFavorites, items);
	}

	/**
	 * step is the literal "Pickup" or "Destination", as the place screens compare it.
	 */
	private void showAddressSourcesDialog(final String step) {
		showListDialog(step, new ArrayAdapter<String>(this, R.layout.pickup_destination_list_item, ADDRESS_SOURCES),
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The step is stored before the place screen starts, because that screen
						// reads it both for its header and to choose between pickup and
						// destination fields.
						currentBooking.setBookingStep(step);
						// A new pickup may be another airport, whose flight is asked again.
						if ("Pickup".equals(step))
							currentBooking.setIsFlightDetailsSet(false);
						// The position indexes ADDRESS_SCREENS: Airports at position 1 opens
						// AirportsActivity.
						myIntent = new Intent(BookingActivity.this, ADDRESS_SCREENS[position]);
						startActivity(myIntent);
					}
				});
	}

	private void askFlightDetails() {
		// No check is made while the details are already set or while there is no pickup address
		// yet.
		if (currentBooking.isFlightDetailsSet() || currentBooking.getPickupAddress().length() == 0) return;
		db = new DatabaseHelper(getApplicationContext());
		// Only a pickup that the places table marks as an airport asks for a flight.
		boolean isAirport = db.getTablePlaces().isAirportAddress(db.getReadableDatabase(), currentBooking.getPickupAddress());
		db.close();
		if (!isAirport) return;

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.flight_details_dialog);
		dialog.setTitle("Flight Details");
		final EditText txtFlightNumber = (EditText) dialog.findViewById(R.id.txtFlightNumber);
		final EditText txtAirline = (EditText) dialog.findViewById(R.id.txtAirline);
		final EditText txtArrivingFrom = (EditText) dialog.findViewById(R.id.txtArrivingFrom);
		// The fields start from the booking's values, so reopening the dialog edits the earlier
		// entry.
		txtFlightNumber.setText(currentBooking.getFlightNo());
		txtAirline.setText(currentBooking.getAirLine());
		txtArrivingFrom.setText(currentBooking.getArrFrom());
		dialog.findViewById(R.id.btnOKFlightDetails).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentBooking.setFlightNo(txtFlightNumber.getText().toString());
				currentBooking.setAirLine(txtAirline.getText().toString());
				currentBooking.setArrFrom(txtArrivingFrom.getText().toString());
				// Only OK sets the flag; closing the dialog any other way leaves it unset, so the
				// next onResume asks again.
				currentBooking.setIsFlightDetailsSet(true);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * jobDate is "dd/MM/yyyy", jobTime "dd/MM/yyyy HH:mm" and the selected moment yyyyMMddHHmm.
	 */
	private void setDateAndTime(Calendar c, boolean asap) {
		// All three strings are formatted from this one Date, so they always agree: 14:05 on a day
		// gives jobTime "dd/MM/yyyy 14:05" and a selected moment ending in 1405. A non-zero
		// selected moment is what onCreate's second branch tests.
		Date date = c.getTime();
		currentBooking.setASAP(asap);
		currentBooking.setJobDate(new SimpleDateFormat("dd/MM/yyyy").format(date));
		currentBooking.setJobTime(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date));
		// yyyyMMddHHmm has 12 digits, which is beyond int range, hence a long.
		currentBooking.setSelectedDateAndTime(Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm").format(date)));
	}

	private void showDateTimeDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.date_time_dialog);
		dialog.setTitle("Pickup Date and Time");
		final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePickerPickup);
		final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePickerPickup);
		// The 24-hour view matches the HH used in the stored formats.
		timePicker.setIs24HourView(true);

		dialog.findViewById(R.id.btnOkDateTimeDialog).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// Seconds are set to 59 so the present minute still counts as not yet gone:
				// picking the current minute gives a moment later than now until that minute ends.
				c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 59);
				// A past moment leaves the dialog open with a toast and saves nothing.
				if (c.before(Calendar.getInstance())) {
					Toast.makeText(BookingActivity.this, R.string.selected_date_has_gone, Toast.LENGTH_LONG).show();
					return;
				}
				setDateAndTime(c, false);
				showBooking();
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btnASAPDateTime).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ASAP stores the present moment as well, so the formatted fields are never empty.
				setDateAndTime(Calendar.getInstance(), true);
				showBooking();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The vehicle chosen for the booking, or null when it is not in the VEHICLES table.
	 */
	private Vehicle getVehicle(ArrayList<Vehicle> vehicles, String vehicleTypeID) {
		for (Vehicle vehicle : vehicles) {
			// Compared as strings because the booking keeps the id as text, set through
			// String.valueOf in the vehicle dialog and in onCreate.
			if (String.valueOf(vehicle.getVehicleID()).equals(vehicleTypeID))
				return vehicle;
		}
		return null;
	}

	private ArrayList<Vehicle> getVehicles() {
		// Read fresh on each call, so the passenger dialog, the vehicle dialog and onCreate's
		// lookup each open and close their own helper.
		db = new DatabaseHelper(getApplicationContext());
		ArrayList<Vehicle> vehicles = db.getTableVehicles().getVehicles(db.getReadableDatabase());
		db.close();
		return vehicles;
	}

	private void showPassengersDialog() {
		final String[] passengers = getResources().getStringArray(R.array.no_of_passengers);
		showListDialog("Passengers", listAdapter(passengers), new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The check uses the vehicle chosen so far; with no vehicle chosen, or one not in
				// the table, any count is accepted.
				Vehicle vehicle = getVehicle(getVehicles(), currentBooking.getVehicleTypeID());
				// Items of no_of_passengers are parsed as integers: choosing 5 with a 4-passenger
				// vehicle shows the limit toast and keeps the old count.
				if (vehicle != null && Integer.parseInt(passengers[position]) > vehicle.getVehiclePassengers()) {
					Toast.makeText(BookingActivity.this, R.string.passengers_limit_exceeded, Toast.LENGTH_LONG).show();
					return;
				}
				currentBooking.setPassengers(passengers[position]);
				showBooking();
			}
		});
	}

	private void showVehiclesDialog() {
		final ArrayList<Vehicle> vehicles = getVehicles();
		// names is parallel to vehicles, so the clicked position picks the Vehicle directly.
		String[] names = new String[vehicles.size()];
		for (int i = 0; i < vehicles.size(); i++)
			names[i] = vehicles.get(i).getVehicleName();
		showListDialog("Vehicle", listAdapter(names), new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Vehicle vehicle = vehicles.get(position);
				// The same limit seen from the other side: a vehicle too small for the passengers
				// already chosen is refused, and with no passengers chosen yet any vehicle is
				// accepted.
				if (currentBooking.getPassengers().length() != 0
						&& Integer.parseInt(currentBooking.getPassengers()) > vehicle.getVehiclePassengers()) {
					Toast.makeText(BookingActivity.this, R.string.passengers_limit_exceeded, Toast.LENGTH_LONG).show();
					return;
				}
				// Both the name and the id are stored: the name is shown and is used to find the
				// id again for saved bookings, and the id is sent with the quote request.
				currentBooking.setVehicleType(vehicle.getVehicleName());
				currentBooking.setVehicleTypeID(String.valueOf(vehicle.getVehicleID()));
				showBooking();
			}
		});
	}

	private void showPaymentDialog() {
		// The stored payment type is the displayed string itself; position 1, the credit card
		// entry, also opens CreditCardActivity.
		final String[] payments = {getString(R.string.cash), getString(R.string.credit_card), getString(R.string.account)};
		showListDialog("Payment", listAdapter(payments), new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentBooking.setJobPaymentType(payments[position]);
				showBooking();
				// The card screen starts after the type is stored, and its edits show up through
				// onResume.
				if (position == 1) {
					myIntent = new Intent(BookingActivity.this, CreditCardActivity.class);
					startActivity(myIntent);
				}
			}
		});
	}

	private boolean isBookingValid() {
		// 0 means no error. The checks run in order and only the first failure is reported, so a
		// booking missing both addresses shows only the pickup message.
		int message = 0;
		if (currentBooking.getFullPickupAddress().length() == 0)
			message = R.string.pickup_address_is_required;
		else if (currentBooking.getFullDestinationAddress().length() == 0)
			message = R.string.destination_address_is_required;
		else if (currentBooking.getFullPickupAddress().equals(currentBooking.getFullDestinationAddress()))
			message = R.string.pickup_and_destination_are_same;
		else if (currentBooking.getPassengers().length() == 0)
			message = R.string.number_of_passengers_is_required;
		else if (currentBooking.getVehicleType().length() == 0)
			message = R.string.vehicle_is_required;
		else if (currentBooking.getJobPaymentType().length() == 0)
			message = R.string.payment_mode_is_required;

		if (message != 0) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Only these six booking fields are posted, and the route is described by the two postcodes
	 * rather than the full addresses.
	 */
	protected RequestParams getQutationParams() {
		RequestParams qutationParams = new RequestParams();
		qutationParams.put("pickupPostCode", currentBooking.getPickupPostCode());
		qutationParams.put("destinationPostCode", currentBooking.getDestinationPostCode());
		qutationParams.put("vehicleTypeID", currentBooking.getVehicleTypeID());
		qutationParams.put("passengers", currentBooking.getPassengers());
		qutationParams.put("jobTime", currentBooking.getJobTime());
		qutationParams.put("jobPaymentType", currentBooking.getJobPaymentType());
		return qutationParams;
	}

	private void getQuotation() {
		// The loading dialog is closed on every path below: connection failure, quote success and
		// quote failure.
		uiHelper.showLoadingDialog("Getting Quote...");
		// The connectivity check runs first, so a missing connection is reported separately from
		// an unreachable server.
		CMSRestClient.hasActiveInternetConnection(new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				uiHelper.close();
				Toast.makeText(BookingActivity.this, R.string.internet_not_available, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// The time-out is set on CMSRestClient just before the quote call.
				CMSRestClient.setTimeOut(30000);
				CMSRestClient.getQutation(getQutationParams(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Log.d(TAG, response);
						uiHelper.close();
						setQuotation(response);
					}

					@Override
					public void onFailure(Throwable e, String response) {
						uiHelper.close();
						uiHelper.showErrorDialog(getString(R.string.server_unreachable));
					}
				});
			}
		});
	}

	/**
	 * The answer holds Price and Distance; one without a Price has no quote for the route.
	 */
	private void setQuotation(String response) {
		String price = "";
		String distance = "";
		try {
			// The response goes through CMSRestClient.fixJson before it is parsed; a parse failure
			// is logged and leaves price empty, which reports that no quote exists.
			JSONObject quotation = new JSONObject(CMSRestClient.fixJson(response));
			// optString gives "" for a missing key, so an answer without Price also lands in the
			// no-quote branch.
			price = quotation.optString("Price");
			distance = quotation.optString("Distance");
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		if (price.length() == 0) {
			Toast.makeText(this, R.string.quotation_unavailable_for_this_route, Toast.LENGTH_LONG).show();
			return;
		}
		currentBooking.setJobPriceTotal(price);
		currentBooking.setJobDistance(distance);
		Toast.makeText(this, R.string.quotation_received_successfully, Toast.LENGTH_SHORT).show();
		myIntent = new Intent(this, ConfirmBookingActivity.class);
		startActivity(myIntent);
		// This screen finishes after starting ConfirmBookingActivity, so going back from there
		// does not return here.
		finish();
	}

	private void saveBooking() {
		db = new DatabaseHelper(getApplicationContext());
		db.getTableSavedBookings().saveBooking(db.getWritableDatabase());
		db.close();
		Toast.makeText(this, R.string.booking_saved_successfully, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.this_will_cancel_your_booking_would_you_like_to_continue);
		builder.setTitle(getString(R.string.confirmation));
		builder.setCancelable(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Yes discards the whole singleton booking before leaving; No keeps both the
				// screen and the booking.
				CurrentBooking.clear();
				finish();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// activityStart here and activityStop in onStop are paired for each visible period of the
		// screen.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
