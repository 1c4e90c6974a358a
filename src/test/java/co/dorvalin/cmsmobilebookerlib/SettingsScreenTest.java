/*
 * Tests SettingsActivity's list counts, last-update dates and sync buttons against the local CMS
 * server. It covers the full sync offered when no vehicles are stored, syncing one list while the
 * others stay as they are, and keeping favourites and stored lists when a sync answers with no
 * lists. Counts are read from labels such as Hotels (3), and each wait polls those labels or a
 * button's enabled state.
 */
package co.dorvalin.cmsmobilebookerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import co.dorvalin.cmsmobilebookerlib.Activities.MainActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.SettingsActivity;
import co.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper;
import co.dorvalin.cmsmobilebookerlib.Data.Place;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsScreenTest extends AppTestCase {

	@Test
	public void withNoVehiclesOffersTheFullSyncWhichFillsEveryCountAndDate() throws Exception {
		// As after leaving Settings with Back once: the main screen then syncs only on Wi-Fi.
		RuntimeEnvironment.getApplication().getSharedPreferences(DatabaseHelper.cmsPreferences, Context.MODE_PRIVATE).edit()
				.putBoolean("settingsavailable", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		clickButton(main, 3);
		final SettingsActivity settings = next(main, SettingsActivity.class).get();
		// Vehicles (0) shows that nothing has been synced yet, and the full-sync offer checked
		// next appears in that state.
		assertEquals("Vehicles (0)", text(settings, R.id.textViewVehicles));
		assertEquals("Version: 1.0", text(settings, R.id.textViewVersionName));

		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.synchronize_all_application_settings),
				shadowOf(offer).getMessage().toString());
		// Accepting syncs every list; the wait ends only when all four counts match the server's
		// lists.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(settings, R.id.textViewAirports).equals("Airports (4)") && text(settings, R.id.textViewHotels).equals("Hotels (3)")
						&& text(settings, R.id.textViewStations).equals("Stations (4)") && text(settings, R.id.textViewVehicles).equals("Vehicles (4)");
			}
		});
		// The last-update labels use the full weekday, the day, the month name and the year,
		// formatted in the default locale.
		String today = new SimpleDateFormat("EEEE, dd MMMM, yyyy").format(new Date());
		assertEquals(today, text(settings, R.id.textViewStationsLastUpdateOn));
		assertEquals(today, text(settings, R.id.textViewVehiclesLastUpdateOn));
	}

	@Test
	public void syncingOneListUpdatesOnlyThatListAndSyncAllTheRest() throws Exception {
		// Settings is opened with nothing synced. Pressing Sync Hotels disables
		// btnBookingConfirmedOK, which this test later presses to sync the rest, until the hotels
		// sync is done.
		final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.btnSyncHotels).performClick();
		assertFalse(settings.findViewById(R.id.btnBookingConfirmedOK).isEnabled());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(settings, R.id.textViewHotels).equals("Hotels (3)") && settings.findViewById(R.id.btnSyncHotels).isEnabled();
			}
		});
		// Airports stay at zero with their default date text, so the single sync touched only
		// hotels.
		assertEquals("Airports (0)", text(settings, R.id.textViewAirports));
		assertEquals("Wednesday 22 July 2013", text(settings, R.id.textViewAirportsLastUpdateOn));
		assertEquals(3, places("Hotel"));
		assertEquals(0, places("Airport"));

		// The same button then syncs the remaining lists.
		click(settings, R.id.btnBookingConfirmedOK);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(settings, R.id.textViewAirports).equals("Airports (4)") && text(settings, R.id.textViewVehicles).equals("Vehicles (4)")
						&& text(settings, R.id.textViewStations).equals("Stations (4)");
			}
		});
	}

	@Test
	public void syncingKeepsTheFavoritesAndAnAnswerWithNoListsKeepsTheStoredOnes() throws Exception {
		startAndSync().pause().stop().destroy();
		// After a full start, The Savoy is flagged as a favourite directly in the table, before
		// Settings is opened.
		Place savoy = hotel("The Savoy");
		savoy.setFavorite(1);
		DatabaseHelper db = db();
		db.getTablePlaces().updatePlace(savoy, db.getWritableDatabase());
		db.close();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		final SettingsActivity settings = controller.get();
		// The pause and resume take the activity through its resume path once more before the
		// sync.
		controller.pause().resume();
		settings.findViewById(R.id.btnSyncHotels).performClick();
		assertFalse(settings.findViewById(R.id.btnBookingConfirmedOK).isEnabled());
		// The wait is on the button rather than on the hotel count, because the count is already 3
		// before this sync.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return settings.findViewById(R.id.btnBookingConfirmedOK).isEnabled();
			}
		});
		assertEquals(1, hotel("The Savoy").isFavorite());

		// From here each list's answer is a 200 with no lists. Each one raises its own alert,
		// while the stored rows, the one favourite and the four vehicles stay.
		answerInsteadOfTheServer("200 OK");
		click(settings, R.id.btnBookingConfirmedOK);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return alerts().containsAll(Arrays.asList("Airports are not available", "Hotels are not available",
						"Stations are not available", "Vehicles are not available"));
			}
		});
		idle(200);
		assertEquals(3, places("Hotel"));
		assertEquals(4, places("Station"));
		assertEquals(1, places("Favorites"));
		db = db();
		assertEquals(4, db.getTableVehicles().getVehicles(db.getReadableDatabase()).size());
		db.close();
	}
}
