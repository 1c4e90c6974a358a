/*
 * Confirmation screen shown after a booking. It records a "new job booked" flag in shared
 * preferences, shows the job number passed in the intent extras, and closes when OK is pressed.
 */
package co.dorvalin.cmsmobilebookerlib.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.dorvalin.cmsmobilebookerlib.R;

import com.google.analytics.tracking.android.EasyTracker;

public class BookingConfirmedActivity extends Activity {

	private Button btnBookingConfirmedOK;
	private TextView tvMessage, tvJobNumber;
	private String jobNumber, message;
	private SharedPreferences prefs;
	/**
	 * Preferences file name; the flag is stored under the key from R.string.newjobbooked, so any
	 * reader must use this name and that key.
	 */
	private static final String cmsPreferences = "com.dorvalin.cms_mobile_booker";
	SharedPreferences.Editor editor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_confirmed);
		
		prefs = getSharedPreferences(cmsPreferences, MODE_PRIVATE);
		editor = prefs.edit();
		editor.putBoolean(getString(R.string.newjobbooked), true);
		// commit writes synchronously and returns only after the flag has been stored.
		editor.commit();
		
		Intent intent = getIntent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle extras = intent.getExtras();
		// Without extras both fields stay null, and the job number view keeps its layout text.
		if (extras != null) {
			message = extras.getString("message");
			jobNumber = extras.getString("jobNumber");
		}

		tvJobNumber = (TextView)findViewById(R.id.tvBookingConfirmedJobNumber);
		tvMessage = (TextView)findViewById(R.id.tvBookingConfirmedMessage);

		if(jobNumber!=null)
			tvJobNumber.setText(jobNumber);

		btnBookingConfirmedOK=(Button)findViewById(R.id.btnBookingConfirmedOK);
		btnBookingConfirmedOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
