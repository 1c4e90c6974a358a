/*
 * Base for the Robolectric tests: before each test it starts the server from cmsstub, clears the
 * shared booking and moves the app's static HTTP client onto a one-thread pool the test can wait
 * on; after each test it stops the server, any substitute responder and the pool. The static
 * helpers drive screens the way a user would (click, choose a list row, wait for the next
 * activity), idling the main looper so posted callbacks run, and read or seed the app's SQLite
 * data through DatabaseHelper. Every wait polls through waitFor, which fails the test after 15
 * seconds.
 */
package co.dorvalin.cmsmobilebookerlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import co.dorvalin.cmsmobilebookerlib.Activities.MainActivity;
import co.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper;
import co.dorvalin.cmsmobilebookerlib.Data.CurrentBooking;
import co.dorvalin.cmsmobilebookerlib.Data.Place;
import co.dorvalin.cmsmobilebookerlib.Data.Profile;
import co.dorvalin.cmsmobilebookerlib.Data.Settings;
import co.dorvalin.cmsmobilebookerlib.Web.CMSRestClient;

import com.loopj.android.http.AsyncHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cmsstub.CmsServer;

/**
 * Runs each test against a fresh CMS stand-in, with a fresh booking.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Set to null once answerInsteadOfTheServer has stopped it, which stopServer checks before
	 * stopping it again.
	 */
	protected CmsServer server;

	/**
	 * The pool that runs the app's requests. loopj 1.4.4 reaches a response handler only weakly
	 * between its worker and the main looper, which a test idles now and then, so a GC in between
	 * would drop the callback: the pool keeps each request, and so its handler, until the test
	 * ends. loopj also shares one HttpContext between its requests, and two at once may fail with
	 * "No wrapped connection": the pool runs one at a time.
	 */
	private static final List<Runnable> requests = new ArrayList<Runnable>();
	/**
	 * One worker thread with an unbounded queue: requests run in the order they are queued, and a
	 * task queued by holdRequests blocks every later one.
	 */
	private ThreadPoolExecutor pool;
	private ServerSocket responder;
	private Thread responding;

	@Before
	public void startServer() throws Exception {
		server = CmsServer.start();
		CurrentBooking.clear();
		// client is a private static field of CMSRestClient, read by reflection with a null
		// instance; renaming that field breaks every test built on this class.
		Field client = CMSRestClient.class.getDeclaredField("client");
		client.setAccessible(true);
		pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
			@Override
			public Future<?> submit(Runnable task) {
				// The list is static and cleared in stopServer, so every access to it takes the
				// lock.
				synchronized (requests) {
					requests.add(task);
				}
				return super.submit(task);
			}
		};
		((AsyncHttpClient) client.get(null)).setThreadPool(pool);
	}

	@After
	public void stopServer() throws Exception {
		// server is null when answerInsteadOfTheServer has already stopped it.
		if (server != null)
			server.stop();
		if (responder != null) {
			// Closing the socket makes the blocked accept() throw, which ends the responder loop
			// so that join() returns.
			responder.close();
			responding.join();
		}
		if (pool != null)
			pool.shutdown();
		synchronized (requests) {
			// Dropping the kept requests lets their handlers be collected once the test is over.
			requests.clear();
		}
	}

	/**
	 * Waits for the app's requests so far to end, leaving their answers to the main looper.
	 */
	protected void awaitRequests() throws Exception {
		// A no-op queued behind every earlier request: with one worker it runs only after they
		// end, so get() returns then. Their callbacks are only posted to the main looper, which
		// the caller still has to idle.
		pool.submit(new Runnable() {
			public void run() {
			}
		}).get();
	}

	/**
	 * Holds the app's requests back until the returned latch is counted down.
	 */
	protected CountDownLatch holdRequests() {
		final CountDownLatch release = new CountDownLatch(1);
		// Until countDown() the single worker is stuck in this task, and every request queued
		// meanwhile waits behind it; a test must count the latch down, or those requests never run
		// and awaitRequests blocks for good.
		pool.execute(new Runnable() {
			public void run() {
				try {
					// An interrupt of the worker also ends the hold.
					release.await();
				} catch (InterruptedException e) {
				}
			}
		});
		return release;
	}

	/**
	 * Stops the CMS stand-in and answers in its place: the connectivity check with 200, every
	 * other request with the given status and an empty body.
	 */
	protected void answerInsteadOfTheServer(final String status) throws Exception {
		// The server is stopped first so the loopback port 80 can be bound below; the bind fails
		// while anything still holds that port.
		server.stop();
		server = null;
		responder = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
		responding = new Thread() {
			public void run() {
				try {
					while (true) {
						// Each connection gets exactly one answer and is then closed, so every
						// request costs one accept().
						Socket client = responder.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
						// Only the request line is kept; the header lines are read and dropped up
						// to the blank line that ends them, and any body is left unread.
						String request = in.readLine();
						while (in.readLine().length() != 0) {
						}
						// A request line starting with "GET /?" is the connectivity check: "GET
						// /?x HTTP/1.1" gets "200 OK", while any other request, such as a POST,
						// gets the status passed in, e.g. "500 Internal Server Error".
						String answer = request.startsWith("GET /?") ? "200 OK" : status;
						// Content-Length 0 and Connection: close tell the client the answer is
						// complete and the socket will not be reused.
						client.getOutputStream().write(("HTTP/1.1 " + answer + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
						client.close();
					}
				} catch (IOException closed) {
				}
			}
		};
		responding.start();
	}

	/**
	 * The messages of the alert dialogs shown so far.
	 */
	protected static List<String> alerts() {
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is itself an AlertDialog, so it is left out to keep only alerts with
			// messages; a null message is listed as "null" through String.valueOf.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog))
				messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
		}
		return messages;
	}

	protected static DatabaseHelper db() {
		// A new helper on each call, so the test reads what the app has written to the same
		// database.
		return new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	protected static int places(String type) {
		DatabaseHelper db = db();
		int n = db.getTablePlaces().getPlaces(db.getReadableDatabase(), type).size();
		db.close();
		return n;
	}

	protected static List<String> favoriteNames() {
		DatabaseHelper db = db();
		List<String> names = new ArrayList<String>();
		for (Place place : db.getTablePlaces().getPlaces(db.getReadableDatabase(), "Favorites"))
			names.add(place.getName());
		db.close();
		return names;
	}

	/**
	 * Stores Heathrow's Terminal 2, whose name, street and postcode hold Heathrow Airport's, with
	 * both as favorites or neither.
	 */
	protected static void addHeathrowTerminal(int favorite) {
		Place terminal = DataLayerTest.place(5, "Airport", "Heathrow Airport Terminal 2", "Hounslow", "TW6 1EW");
		terminal.setFavorite(favorite);
		DatabaseHelper db = db();
		SQLiteDatabase dbase = db.getWritableDatabase();
		db.getTablePlaces().addPlaces(new ArrayList<Place>(Arrays.asList(terminal)), dbase);
		// The airport is found by an exact name match; if it is not stored yet, as before
		// startAndSync, only the terminal is written.
		for (Place airport : db.getTablePlaces().getPlaces(dbase, "Airport")) {
			if (airport.getName().equals("Heathrow Airport")) {
				airport.setFavorite(favorite);
				db.getTablePlaces().updatePlace(airport, dbase);
			}
		}
		db.close();
	}

	protected static Place hotel(String name) {
		DatabaseHelper db = db();
		// Returns null when no stored hotel has exactly that name.
		for (Place place : db.getTablePlaces().getPlaces(db.getReadableDatabase(), "Hotel")) {
			if (place.getName().equals(name))
				return place;
		}
		return null;
	}

	/**
	 * Starts the main screen and waits for its first sync to store every list.
	 */
	protected static ActivityController<MainActivity> startAndSync() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				DatabaseHelper db = db();
				Settings settings = db.getTableSettings().getSettings(db.getReadableDatabase());
				db.close();
				// Waits until every total recorded in the settings matches the lists the server
				// hands out and the stations are actually stored, so a test never reads places
				// while the sync is still writing them.
				return settings.getTotalAirports() == 4 && settings.getTotalHotels() == 3 && settings.getTotalStations() == 4
						&& settings.getTotalVehicles() == 4 && places("Station") == 4;
			}
		});
		return main;
	}

	protected static void saveProfile(String name, String phone) {
		Profile profile = new Profile();
		profile.setName(name);
		profile.setPhone(phone);
		DatabaseHelper db = db();
		db.getTableProfile().addProfile(profile, db.getWritableDatabase());
		db.close();
		// The isnameavailable preference is set as well, so code that checks that flag instead of
		// the table also finds the profile.
		RuntimeEnvironment.getApplication().getSharedPreferences(DatabaseHelper.cmsPreferences, Context.MODE_PRIVATE).edit()
				.putBoolean("isnameavailable", true).commit();
	}

	protected static void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi entry changes: true gives a connected state and false a disconnected one,
		// both marked available.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	protected static void idle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Unlike waitFor, this runs for the full time even when nothing is pending, and idles at
		// least once even for 0 milliseconds.
		do {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Idles the main looper until the condition holds, for 15 seconds at most.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			// The deadline is checked before each idle, so a condition that already holds returns
			// after only the final idle.
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// A last idle runs whatever callbacks were posted while the condition came true.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Waits for the activity to start another one, and starts that one.
	 */
	protected static <T extends Activity> ActivityController<T> next(final Activity from, Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so one start is never
				// returned twice.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		// The started class name is the assert message, so a failure names the screen that was
		// actually opened.
		assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, started[0]).setup();
	}

	/**
	 * Taps one of the main screen's four buttons.
	 */
	protected static void clickButton(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		// The row view is built fresh from the adapter because performItemClick needs one; the
		// position is passed as the id as well.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		ShadowLooper.idleMainLooper();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		// Idling after the click runs whatever the click handler posted to the main looper.
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The list of the latest dialog built on no_of_passengers_layout.
	 */
	protected static ListView dialogList() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return (ListView) dialog.findViewById(R.id.listview);
	}

	protected static void clickRow(ListView list, int position) {
		// populateItems lays out the rows first, so a row exists at the position being clicked.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Waits for the list to show that many rows, as after a search or a filter.
	 */
	protected static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the screen sets one; the count must match exactly, so
				// a list showing more rows than expected keeps waiting.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	protected static List<String> rows(ListView list, int textId) {
		shadowOf(list).populateItems();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// textId 0 reads the row view itself as the TextView; any other id reads that child of
			// the row.
			rows.add(((TextView) (textId == 0 ? row : row.findViewById(textId))).getText().toString());
		}
		return rows;
	}
}
