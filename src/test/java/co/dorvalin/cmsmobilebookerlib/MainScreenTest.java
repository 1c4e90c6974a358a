/*
 * Drives MainActivity under Robolectric against the local CMS server and checks the main screen's
 * four grid buttons and the Airport, Hotel and vehicle lists a start stores. It then checks later
 * starts with Wi-Fi on or off, and with the server failing or answering with no lists. Most tests
 * first run a start that syncs, tear that activity down and build a fresh one, so the second start
 * finds the rows the first one wrote in the database that db() opens. The last two tests cover the
 * name label, the Bookings dialog rows and the move to ProfileActivity when the test saved no
 * profile.
 */
package co.dorvalin.cmsmobilebookerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import android.widget.TextView;

import co.dorvalin.cmsmobilebookerlib.Activities.MainActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.ProfileActivity;
import co.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper;
import co.dorvalin.cmsmobilebookerlib.Data.Place;
import co.dorvalin.cmsmobilebookerlib.Data.Profile;
import co.dorvalin.cmsmobilebookerlib.Data.Settings;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTestCase {

	@Test
	public void firstStartShowsTheFourButtonsAndStoresTheListsKeepingFavoritesOnWifiReload() throws Exception {
		ActivityController<MainActivity> main = startAndSync();
		GridView grid = (GridView) main.get().findViewById(R.id.gridView1);
		// Each label is read from a view the adapter builds itself, so the check does not depend
		// on how many cells the grid has laid out.
		String[] labels = new String[grid.getAdapter().getCount()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_item_label)).getText().toString();
		assertEquals(Arrays.asList("Start Booking", "Bookings", "Profile", "Settings"), Arrays.asList(labels));
		assertEquals(4, places("Airport"));
		assertEquals(3, places("Hotel"));

		// The Savoy is flagged as a favourite and The Dorchester is deleted straight from PLACES,
		// so the reload can be seen both to restore a removed row and to keep a flag that the
		// server's lists do not carry.
		Place savoy = hotel("The Savoy");
		savoy.setFavorite(1);
		DatabaseHelper db = db();
		SQLiteDatabase dbase = db.getWritableDatabase();
		db.getTablePlaces().updatePlace(savoy, dbase);
		dbase.execSQL("delete from PLACES where Name = ?", new Object[]{"The Dorchester"});
		db.close();
		// The first activity is fully torn down, so only the second one reacts to the start on
		// Wi-Fi.
		main.pause().stop().destroy();

		// On Wi-Fi the next start reloads the lists; the user leaves before they arrive.
		wifi(true);
		// The latch is counted down only after the new activity has paused, so the lists' answers
		// arrive once the screen has already left the foreground.
		CountDownLatch held = holdRequests();
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		held.countDown();
		// The Dorchester coming back shows that the reload was written; the favourite checks below
		// mean nothing before that, because the stored rows are still the edited ones.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hotel("The Dorchester") != null;
			}
		});
		// After the reload exactly one place counts as a favourite, and it is The Savoy.
		assertEquals(1, hotel("The Savoy").isFavorite());
		assertEquals(1, places("Favorites"));
	}

	@Test
	public void secondStartWithoutWifiKeepsTheStoredListsWithoutSyncing() throws Exception {
		// Stopping the server and clearing the field makes any sync attempt fail, so an error
		// alert would reveal an attempt that should not happen with Wi-Fi off.
		startAndSync().pause().stop().destroy();
		server.stop();
		server = null;
		wifi(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The idle gives a background sync time to raise an alert; the check accepts no dialog at
		// all or a progress dialog, but never an error.
		idle(1500);
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no sync, so no error", latest == null || latest instanceof ProgressDialog);
		assertEquals(3, places("Hotel"));
	}

	@Test
	public void syncWithTheCmsServerDownSaysItIsUnreachableAndKeepsTheLists() throws Exception {
		startAndSync().pause().stop().destroy();
		// Every request from here gets a 503 answer, and the app must turn it into the
		// server_unreachable message.
		answerInsteadOfTheServer("503 Service Unavailable");
		wifi(true);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_unreachable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(3, places("Hotel"));
		assertEquals(4, places("Airport"));
	}

	@Test
	public void syncAnsweredWithNoListsSaysTheyAreNotAvailableAndKeepsTheStoredOnes() throws Exception {
		startAndSync().pause().stop().destroy();
		answerInsteadOfTheServer("200 OK");
		wifi(true);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Each of the four lists raises its own not-available alert, so the wait is for exactly
		// four.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return alerts().size() == 4;
			}
		});
		assertTrue(alerts().containsAll(Arrays.asList("Airports are not available", "Hotels are not available",
				"Stations are not available", "Vehicles are not available")));
		// This lets any work that follows the alerts finish before the counts are read; the stored
		// places and the four vehicles must be unchanged.
		idle(200);
		assertEquals(3, places("Hotel"));
		assertEquals(4, places("Airport"));
		DatabaseHelper db = db();
		assertEquals(4, db.getTableVehicles().getVehicles(db.getReadableDatabase()).size());
		db.close();
	}

	@Test
	public void showsTheSavedNameAndOpensTheBookingsDialog() throws Exception {
		saveProfile("Jane Smith", "07700900123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Jane Smith", text(main, R.id.tvNameMain));

		// Index 1 is Bookings in the label order checked in the first test; index 0 is Start
		// Booking.
		clickButton(main, 1);
		assertEquals(Arrays.asList("My Bookings", "Saved Bookings"), rows(dialogList(), R.id.title));
	}

	@Test
	public void startBookingWithoutAProfileOpensTheProfileScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		clickButton(main, 0);
		next(main, ProfileActivity.class);
	}
}
