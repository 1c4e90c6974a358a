/*
 * Read-only summary of the booking held in the CurrentBooking singleton. onCreate binds ten text
 * views, and setBookingDetails copies the booking's fields into them, adding a header prefix and
 * units. Leaving the screen by back or by destruction calls CurrentBooking.clear().
 */
package co.dorvalin.cmsmobilebookerlib.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import co.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper;
import co.dorvalin.cmsmobilebookerlib.Data.CurrentBooking;
import co.dorvalin.cmsmobilebookerlib.R;
import co.dorvalin.cmsmobilebookerlib.util.UIHelper;

import com.google.analytics.tracking.android.EasyTracker;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class BookingDetailsActivity extends Activity {
	String TAG = "com.dorvalin.cmsmobilebookerlib.Activities.BookingDetailsActivity";
	CurrentBooking currentBooking;
	DatabaseHelper db;
	public TextView tvPickupAddress, tvDestinationAddress;
	public TextView tvPickupDate, tvPickupTime, tvPassengers, tvVehicle;
	public TextView tvPayment, tvFare, tvDistance, tvBookingDetailsHeader;
	Intent myIntent;
	UIHelper uiHelper;
	SharedPreferences prefs;
	String cmsPreferences = "com.dorvalin.cms_mobile_booker";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_details);
		uiHelper = new UIHelper(this);

		tvBookingDetailsHeader = (TextView)findViewById(R.id.tvBookingDetailsHeader);
		tvPickupAddress = (TextView)findViewById(R.id.tvPickupBookingDetails);
		tvDestinationAddress = (TextView)findViewById(R.id.tvDestinationBookingDetails);
		tvPickupDate = (TextView)findViewById(R.id.tvPickupDateBookingDetails);
		tvPickupTime = (TextView)findViewById(R.id.tvPickupTimeBookingDetails);
		tvPassengers = (TextView)findViewById(R.id.tvPassengersBookingDetails);
		tvVehicle = (TextView)findViewById(R.id.tvNoOfVechilesBookingDetails);
		tvPayment = (TextView)findViewById(R.id.tvPaymentModeBookingDetails);
		tvFare = (TextView)findViewById(R.id.tvFareBookingDetails);
		tvDistance = (TextView)findViewById(R.id.tvDistanceBookingDetails);

		setBookingDetails();
	}

	// Must run after the views are found in onCreate; it fetches the singleton afresh each time.
	private void setBookingDetails() {
		currentBooking = CurrentBooking.getInstance();
		// The header reads "Booking: " plus the job id, e.g. id 1042 gives "Booking: 1042".
		tvBookingDetailsHeader.setText("Booking: "+currentBooking.getJobId());
		tvPickupAddress.setText(currentBooking.getPickupAddress());
		tvDestinationAddress.setText(currentBooking.getDestinationAddress());
		tvPickupDate.setText(currentBooking.getJobDate());
		tvPickupTime.setText(currentBooking.getJobTime());
		tvPassengers.setText(currentBooking.getPassengers());
		tvVehicle.setText(currentBooking.getVehicleType());
		tvPayment.setText(currentBooking.getJobPaymentType());
		// The fare gets a leading pound sign (U+00A3) and the distance a " Miles" suffix, e.g. a
		// total of 12.50 and a distance of 3.2 show "£12.50" and "3.2 Miles".
		tvFare.setText("\u00A3" + currentBooking.getJobPriceTotal());
		tvDistance.setText(currentBooking.getJobDistance()+" Miles");
	}

	@Override
	protected void onDestroy() {
		// Clearing here as well as in onBackPressed covers exits that do not go through the back
		// button, such as the system destroying the activity.
		CurrentBooking.clear();
		finish();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Clears before super.onBackPressed, so the booking is reset before the default back
		// handling runs.
		CurrentBooking.clear();
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
