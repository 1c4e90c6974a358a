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

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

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
		String[] labels = new String[grid.getAdapter().getCount()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_item_label)).getText().toString();
		assertEquals(Arrays.asList("Start Booking", "Bookings", "Profile", "Settings"), Arrays.asList(labels));
		assertEquals(4, places("Airport"));
		assertEquals(3, places("Hotel"));

		Place savoy = hotel("The Savoy");
		savoy.setFavorite(1);
		DatabaseHelper db = db();
		SQLiteDatabase dbase = db.getWritableDatabase();
		db.getTablePlaces().updatePlace(savoy, dbase);
		db.close();
		main.pause().stop().destroy();

		wifi(true);
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hotel("The Savoy") != null && hotel("The Savoy").isFavorite() == 0;
			}
		});
		again.pause();
		assertEquals(1, hotel("The Savoy").isFavorite());
		assertEquals(1, places("Favorites"));
	}

	@Test
	public void secondStartWithoutWifiKeepsTheStoredListsWithoutSyncing() throws Exception {
		startAndSync().pause().stop().destroy();
		server.stop();
		server = null;
		wifi(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		idle(1500);
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no sync, so no error", latest == null || latest instanceof ProgressDialog);
		assertEquals(3, places("Hotel"));
	}

	@Test
	public void syncWithTheCmsServerDownSaysItIsUnreachableAndKeepsTheLists() throws Exception {
		startAndSync().pause().stop().destroy();
		server.stop();
		server = null;
		final ServerSocket internetOnly = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
		Thread responder = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket client = internetOnly.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
						String request = in.readLine();
						while (in.readLine().length() != 0) {
						}
						String status = request.startsWith("GET /?") ? "200 OK" : "503 Service Unavailable";
						client.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
						client.close();
					}
				} catch (IOException closed) {
				}
			}
		};
		responder.start();
		try {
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
		} finally {
			internetOnly.close();
			responder.join();
		}
	}

	@Test
	public void showsTheSavedNameAndOpensTheBookingsDialog() throws Exception {
		saveProfile("Jane Smith", "07700900123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Jane Smith", text(main, R.id.tvNameMain));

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
