/*
 * Tests ProfileActivity by typing a profile, picking the card expiry with the month-and-year
 * DateSlider dialog, saving it to PROFILE and editing it again. It also checks the validation that
 * blocks a save, and the slider's limits and its cancel. The helpers read the stored profile and
 * count PROFILE rows through a DatabaseHelper they close each time. step presses a slider step
 * button by its index inside dateSliderContainer.
 */
package co.dorvalin.cmsmobilebookerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.LinearLayout;

import co.dorvalin.cmsmobilebookerlib.Activities.MainActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.ProfileActivity;
import co.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper;
import co.dorvalin.cmsmobilebookerlib.Data.Profile;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileScreenTest extends AppTestCase {

	static void type(ProfileActivity profile, int id, String text) {
		((EditText) profile.findViewById(id)).setText(text);
	}

	static Profile storedProfile() {
		DatabaseHelper db = db();
		Profile profile = db.getTableProfile().getProfile(db.getReadableDatabase());
		db.close();
		return profile;
	}

	/**
	 * The row count is what proves that a second save updates the one row rather than adding
	 * another.
	 */
	static int profileRows() {
		DatabaseHelper db = db();
		Cursor cursor = db.getReadableDatabase().rawQuery("select count(*) from PROFILE", null);
		// count(*) always yields exactly one row, so moving to the first row is enough.
		cursor.moveToFirst();
		int rows = cursor.getInt(0);
		cursor.close();
		db.close();
		return rows;
	}

	/**
	 * The slider's step buttons, in order: month back, month on, year back, year on.
	 */
	static void step(DateSlider slider, int button) {
		((LinearLayout) slider.findViewById(R.id.dateSliderContainer)).getChildAt(button).performClick();
	}

	@Test
	public void savesTheProfileFromTheMainScreenAndUpdatesTheSameRowLater() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		clickButton(main.get(), 2);
		ProfileActivity profile = next(main.get(), ProfileActivity.class).get();
		type(profile, R.id.editTextName, "Jane Smith");
		type(profile, R.id.editTextPhone, "07700900555");
		type(profile, R.id.editTextEmail, "jane@example.com");
		type(profile, R.id.editTextCCName, "J SMITH");
		type(profile, R.id.editTextCCNumber, "4111111111111111");
		type(profile, R.id.editTextCCPinCode, "123");
		click(profile, R.id.tvCCExpiry);
		DateSlider slider = (DateSlider) ShadowDialog.getLatestDialog();
		// Index 3 is year on, so the expected text is the current month a year ahead: two-digit
		// month, a slash, then the four-digit year.
		step(slider, 3);
		slider.findViewById(R.id.dateSliderOkButton).performClick();
		// The expected value is built from the clock, which assumes the slider opens on the
		// current month.
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.YEAR, 1);
		String expiryText = String.format("%tm/%tY", expiry, expiry);
		assertEquals(expiryText, text(profile, R.id.tvCCExpiry));
		click(profile, R.id.btnSaveProfile);

		assertTrue(profile.isFinishing());
		assertEquals(profile.getString(R.string.saved_profile_successfully), ShadowToast.getTextOfLatestToast());
		// The fields are read back from the database, not from the screen, so this checks what the
		// save wrote.
		Profile stored = storedProfile();
		assertEquals("Jane Smith", stored.getName());
		assertEquals("07700900555", stored.getPhone());
		assertEquals("jane@example.com", stored.getEmailAddress());
		assertEquals("4111111111111111", stored.getCardNumber());
		assertEquals(expiryText, stored.getCardExpiryDate());
		// The main screen was started before any profile existed, so the name is checked after it
		// has paused and resumed.
		main.pause().resume();
		assertEquals("Jane Smith", text(main.get(), R.id.tvNameMain));

		clickButton(main.get(), 2);
		ProfileActivity again = next(main.get(), ProfileActivity.class).get();
		assertEquals("07700900555", text(again, R.id.editTextPhone));
		assertEquals(expiryText, text(again, R.id.tvCCExpiry));
		// Only the phone changes on the second visit; the table must keep one row, holding the new
		// number.
		type(again, R.id.editTextPhone, "07700900666");
		click(again, R.id.btnSaveProfile);
		assertEquals(1, profileRows());
		assertEquals("07700900666", storedProfile().getPhone());
	}

	@Test
	public void refusesAOneLetterNameAndAFiveDigitPhoneAndWritesNothing() {
		// A one-letter name and a five-digit phone both fail: each field gets an error, the
		// activity stays open and PROFILE stays empty.
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		type(profile, R.id.editTextName, "J");
		type(profile, R.id.editTextPhone, "12345");
		click(profile, R.id.btnSaveProfile);
		assertNotNull(((EditText) profile.findViewById(R.id.editTextName)).getError());
		assertNotNull(((EditText) profile.findViewById(R.id.editTextPhone)).getError());
		assertFalse(profile.isFinishing());
		assertEquals(0, profileRows());
	}

	@Test
	public void theSliderTitleFollowsTheSelectionWithinItsLimitsAndCancelSetsNothing() {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// The one-element array lets the anonymous listener record the date it receives; it stays
		// null if the listener is never called.
		final Calendar[] set = new Calendar[1];
		Calendar selected = Calendar.getInstance();
		// The selection is March, with limits one month either side in the same year. So one step
		// back reaches February, a second step back stays there, and year on (index 3) is clamped
		// to April instead of the next year.
		selected.set(2027, Calendar.MARCH, 15);
		Calendar min = (Calendar) selected.clone();
		min.set(Calendar.MONTH, Calendar.FEBRUARY);
		Calendar max = (Calendar) selected.clone();
		max.set(Calendar.MONTH, Calendar.APRIL);
		MonthYearDateSlider slider = new MonthYearDateSlider(profile, new DateSlider.OnDateSetListener() {
			public void onDateSet(DateSlider view, Calendar selectedDate) {
				set[0] = selectedDate;
			}
		}, selected, min, max);
		slider.show();
		assertEquals("Expiry Date: March 2027", text(slider));
		step(slider, 0);
		assertEquals("Expiry Date: February 2027", text(slider));
		step(slider, 0);
		assertEquals("Expiry Date: February 2027", text(slider));
		step(slider, 3);
		assertEquals("Expiry Date: April 2027", text(slider));
		// Cancel closes the dialog without calling the listener.
		slider.findViewById(R.id.dateSliderCancelButton).performClick();
		assertFalse(slider.isShowing());
		assertNull(set[0]);
	}

	static String text(DateSlider slider) {
		return ((android.widget.TextView) slider.findViewById(R.id.dateSliderTitleText)).getText().toString();
	}
}
