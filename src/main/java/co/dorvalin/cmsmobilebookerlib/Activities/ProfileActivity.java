/*
 * Loads the profile once in onCreate and remembers whether a row exists. On Save it checks the
 * name and phone, writes the row by update or insert, sets a preference flag and closes. The card
 * expiry is picked with a month-year slider rather than typed, which keeps its text in the form
 * that BookingActivity copies into a booking. Each database use opens a helper and closes it
 * within the same method.
 */
package co.dorvalin.cmsmobilebookerlib.Activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper;
import co.dorvalin.cmsmobilebookerlib.Data.Profile;
import co.dorvalin.cmsmobilebookerlib.DateSlider;
import co.dorvalin.cmsmobilebookerlib.MonthYearDateSlider;
import co.dorvalin.cmsmobilebookerlib.R;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

/**
 * Shows and saves the one PROFILE row: contact details, account number and card details.
 */
public class ProfileActivity extends Activity {

	String TAG = "com.dorvalin.cmsmobilebookerlib.Activities.ProfileActivity";
	/**
	 * Name of the shared preferences file that the saved-name flag is written to.
	 */
	private static final String cmsPreferences = "com.dorvalin.cms_mobile_booker";

	private EditText editTextName, editTextPhone, editTextEmail, editTextAddress, editTextAccountNum,
			editTextCCName, editTextCCNumber, editTextCCPinCode;
	private TextView tvCCExpiry;
	private Button btnSaveProfile;
	/**
	 * Reassigned and closed by each method that uses it.
	 */
	DatabaseHelper db;
	/**
	 * A stored profile has a name; without one, Save adds the row instead of updating it.
	 */
	private boolean isProfileStored = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		editTextAddress = (EditText) findViewById(R.id.editTextAddress);
		editTextAccountNum = (EditText) findViewById(R.id.editTextAccountNum);
		editTextCCName = (EditText) findViewById(R.id.editTextCCName);
		editTextCCNumber = (EditText) findViewById(R.id.editTextCCNumber);
		editTextCCPinCode = (EditText) findViewById(R.id.editTextCCPinCode);
		tvCCExpiry = (TextView) findViewById(R.id.tvCCExpiry);
		btnSaveProfile = (Button) findViewById(R.id.btnSaveProfile);

		showProfile();

		tvCCExpiry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showExpiryDateSlider();
			}
		});
		btnSaveProfile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveProfile();
			}
		});
	}

	private void showProfile() {
		db = new DatabaseHelper(getApplicationContext());
		Profile profile = db.getTableProfile().getProfile(db.getReadableDatabase());
		db.close();
		// Fixed for the life of this screen; it needs no refresh after a save, because saving also
		// finishes the screen.
		isProfileStored = profile.getName() != null;
		// Without a stored profile the fields keep their layout defaults.
		if (!isProfileStored) return;
		editTextName.setText(profile.getName());
		editTextPhone.setText(profile.getPhone());
		editTextEmail.setText(profile.getEmailAddress());
		editTextAddress.setText(profile.getAddress());
		editTextAccountNum.setText(profile.getAccountNumber());
		editTextCCName.setText(profile.getCardHolderName());
		editTextCCNumber.setText(profile.getCardNumber());
		editTextCCPinCode.setText(profile.getCardPinCode());
		tvCCExpiry.setText(profile.getCardExpiryDate());
	}

	/**
	 * The expiry is picked from this month up to twenty years on, and shown as "MM/yyyy".
	 */
	private void showExpiryDateSlider() {
		Calendar min = Calendar.getInstance();
		Calendar max = Calendar.getInstance();
		max.add(Calendar.YEAR, 20);
		new MonthYearDateSlider(this, new DateSlider.OnDateSetListener() {
			public void onDateSet(DateSlider view, Calendar selectedDate) {
				// %tm gives a two-digit month and %tY a four-digit year, so the text is always 7
				// characters, the length BookingActivity requires before it copies card details.
				tvCCExpiry.setText(String.format("%tm/%tY", selectedDate, selectedDate));
			}
		}, Calendar.getInstance(), min, max).show();
	}

	/**
	 * A name needs at least 3 characters and a phone at least 7, as the booking's contact details
	 * do; both fields are checked so both errors can show at once.
	 */
	private void saveProfile() {
		String name = editTextName.getText().toString();
		String phone = editTextPhone.getText().toString();
		if (name.length() <= 2)
			editTextName.setError(Html.fromHtml("<font color='red'>Valid Name is required.</font>"));
		if (phone.length() <= 6)
			editTextPhone.setError(Html.fromHtml("<font color='red'>Valid Contact Number is required.</font>"));
		// Both errors are set before this single return, so nothing is saved unless both checks
		// pass.
		if (name.length() <= 2 || phone.length() <= 6) return;

		Profile profile = new Profile();
		profile.setName(name);
		profile.setPhone(phone);
		profile.setEmailAddress(editTextEmail.getText().toString());
		profile.setAddress(editTextAddress.getText().toString());
		profile.setAccountNumber(editTextAccountNum.getText().toString());
		profile.setCardHolderName(editTextCCName.getText().toString());
		profile.setCardNumber(editTextCCNumber.getText().toString());
		profile.setCardPinCode(editTextCCPinCode.getText().toString());
		// The expiry is taken from whatever text the label shows at the time of saving.
		profile.setCardExpiryDate(tvCCExpiry.getText().toString());

		db = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase dbase = db.getWritableDatabase();
		// isProfileStored, set in showProfile, chooses between update and insert, so saving over a
		// stored profile updates it rather than adding another.
		if (isProfileStored)
			db.getTableProfile().updateProfile(profile, dbase);
		else
			db.getTableProfile().addProfile(profile, dbase);
		db.close();

		SharedPreferences.Editor editor = getSharedPreferences(cmsPreferences, MODE_PRIVATE).edit();
		// The flag records that a name now exists; commit writes it synchronously before the
		// screen closes.
		editor.putBoolean(getString(R.string.isnameavailable), true);
		editor.commit();

		Toast.makeText(this, R.string.saved_profile_successfully, Toast.LENGTH_LONG).show();
		finish();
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
