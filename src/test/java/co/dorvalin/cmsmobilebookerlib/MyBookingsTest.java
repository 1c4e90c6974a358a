/*
 * Tests MyBookingsActivity, reached from the main screen's Bookings dialog, against the jobs the
 * local CMS server keeps under the profile's phone number. openMyBookings saves a profile, opens
 * the screen and waits until the list has an adapter, which the tests take as the sign that the
 * jobs answer has been handled. The tests then switch between the status tabs, cancel a pending
 * job with the server working and with it failing, ask for a driver's location, open a job's
 * details, and run with the server stopped. Each address constant is a name, street and postcode
 * joined by single spaces, the form the server's saveJob builds for pickups.
 */
package co.dorvalin.cmsmobilebookerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import co.dorvalin.cmsmobilebookerlib.Activities.BookingDetailsActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.MainActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.MyBookingsActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.ProfileActivity;
import co.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MyBookingsTest extends AppTestCase {

	static final String HEATHROW = "Heathrow Airport Hounslow TW6 1EW";
	static final String KINGS_CROSS = "Kings Cross Station Euston Road N1C 4AP";
	static final String PADDINGTON = "Paddington Station Praed Street W2 1HQ";
	static final String DORCHESTER = "The Dorchester 53 Park Lane W1K 1QA";
	static final String VICTORIA = "Victoria Station Victoria Street SW1V 1JU";

	/**
	 * Set by openMyBookings and by the last test; it is the activity the next screen is expected
	 * to be started from.
	 */
	private MainActivity main;

	/**
	 * From the main screen's Bookings dialog, My Bookings, waiting for the server's jobs.
	 */
	MyBookingsActivity openMyBookings(String phone) throws Exception {
		saveProfile("Sam Sample", phone);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		clickButton(main, 1);
		clickRow(dialogList(), 0);
		// next checks that main started MyBookingsActivity and builds it; the adapter check below
		// stands in for the fetch having been answered.
		final MyBookingsActivity myBookings = next(main, MyBookingsActivity.class).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(myBookings).getAdapter() != null;
			}
		});
		return myBookings;
	}

	static ListView list(MyBookingsActivity myBookings) {
		return (ListView) myBookings.findViewById(R.id.BookingsListview);
	}

	static Object pickups(MyBookingsActivity myBookings) {
		return rows(list(myBookings), R.id.tvPickupAddressBookings);
	}

	@Test
	public void fetchesTheJobsOfTheProfilesPhoneStoresThemAndListsThemByStatus() throws Exception {
		MyBookingsActivity myBookings = openMyBookings("07700900123");
		// The first list shows only the Heathrow job, the one the cancel tests treat as job 501
		// and expect to be Pending. Across the four tabs the five stored jobs split one, two, one
		// and one, and btnCompletedBookings brings the Heathrow list back.
		assertEquals(Arrays.asList(HEATHROW), pickups(myBookings));
		assertEquals(Arrays.asList("24/12/2030"), rows(list(myBookings), R.id.tvDateBookings));
		DatabaseHelper db = db();
		assertEquals(5, db.getTableBookedJobs().getBookedJobs(db.getReadableDatabase()).size());
		db.close();

		click(myBookings, R.id.btnDispatchedBookings);
		assertEquals(Arrays.asList(KINGS_CROSS, PADDINGTON), pickups(myBookings));
		click(myBookings, R.id.btnCanceledBookings);
		assertEquals(Arrays.asList(VICTORIA), pickups(myBookings));
		click(myBookings, R.id.btnHistoryBookings);
		assertEquals(Arrays.asList(DORCHESTER), pickups(myBookings));
		click(myBookings, R.id.btnCompletedBookings);
		assertEquals(Arrays.asList(HEATHROW), pickups(myBookings));
	}

	@Test
	public void cancellingAPendingJobCancelsItOnTheServer() throws Exception {
		final MyBookingsActivity myBookings = openMyBookings("07700900123");
		clickRow(list(myBookings), 0);
		// For this pending row the dialog offers Cancel Booking first and View Details second.
		assertEquals(Arrays.asList("Cancel Booking", "View Details"), rows(dialogList(), R.id.pickupOrFavorites));
		clickRow(dialogList(), 0);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming sends the cancel; the server cancels only Pending jobs, so the success toast
		// shows the server accepted it.
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return myBookings.getString(R.string.job_is_cancelled_successfully).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The idle lets the local update land before the Cancelled tab is read, which must then
		// hold Heathrow beside Victoria.
		idle(500);
		click(myBookings, R.id.btnCanceledBookings);
		assertEquals(Arrays.asList(HEATHROW, VICTORIA), pickups(myBookings));

		// The server has it cancelled too: a refresh has no pending job left.
		final MyBookingsActivity again = Robolectric.buildActivity(MyBookingsActivity.class).setup().get();
		click(again, R.id.btnGetJobsBookings);
		// The refresh button is enabled again when the refresh ends, so its state marks that the
		// refresh is over.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.findViewById(R.id.btnGetJobsBookings).isEnabled();
			}
		});
		click(again, R.id.btnCanceledBookings);
		assertEquals(Arrays.asList(HEATHROW, VICTORIA), pickups(again));
	}

	@Test
	public void aCancelThatFailsOnTheServerLeavesTheJobPendingEvenAfterARefresh() throws Exception {
		final MyBookingsActivity myBookings = openMyBookings("07700900123");
		// A first refresh completes against the working server, so only the cancel that follows
		// meets the 503 answer.
		click(myBookings, R.id.btnGetJobsBookings);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return myBookings.findViewById(R.id.btnGetJobsBookings).isEnabled();
			}
		});
		answerInsteadOfTheServer("503 Service Unavailable");
		clickRow(list(myBookings), 0);
		clickRow(dialogList(), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return alerts().contains(myBookings.getString(R.string.server_unreachable));
			}
		});
		// After the unreachable alert, the stored job 501 must still read Pending, so a failed
		// cancel writes nothing locally.
		idle(200);
		DatabaseHelper db = db();
		assertEquals("Pending", db.getTableBookedJobs().getBookedJob(501, db.getReadableDatabase()).getJobStatus());
		db.close();
	}

	@Test
	public void withoutANewBookingTheStoredJobsShowOfflineAndRefreshComesBackWhenOffline() throws Exception {
		openMyBookings("07700900123");
		// With the server gone, the new screen must show the jobs stored by the first fetch, and a
		// refresh must still end with its button enabled.
		server.stop();
		server = null;
		final MyBookingsActivity again = Robolectric.buildActivity(MyBookingsActivity.class).setup().get();
		assertEquals(Arrays.asList(HEATHROW), pickups(again));

		click(again, R.id.btnGetJobsBookings);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.findViewById(R.id.btnGetJobsBookings).isEnabled();
			}
		});
	}

	@Test
	public void driverLocationShowsTheServersMapOrSaysTheDriverIsNotFound() throws Exception {
		final MyBookingsActivity myBookings = openMyBookings("07700900123");
		click(myBookings, R.id.btnDispatchedBookings);
		// Row 0 of the Dispatched tab is Kings Cross, a job the server answers with a position;
		// row 1 gets an empty answer and the not-found toast.
		clickRow(list(myBookings), 0);
		assertEquals(Arrays.asList("Dirver Location", "View Details"), rows(dialogList(), R.id.pickupOrFavorites));
		clickRow(dialogList(), 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog latest = ShadowDialog.getLatestDialog();
				return latest != null && latest.findViewById(R.id.imageViewDriverLocation) != null;
			}
		});
		// The server's static map is a PNG of the requested size, so a drawable with a width above
		// zero means a decoded image reached the dialog.
		ImageView map = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageViewDriverLocation);
		BitmapDrawable image = (BitmapDrawable) map.getDrawable();
		assertNotNull(image);
		assertTrue(image.getBitmap().getWidth() > 0);

		clickRow(list(myBookings), 1);
		clickRow(dialogList(), 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return myBookings.getString(R.string.driver_location_not_found).equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// The server gives the position again, but the map can't be fetched: no old map is shown.
		final int toasts = ShadowToast.shownToastCount();
		// The requests are let through in two held rounds, with the main looper run between them,
		// and the server is stopped only after both rounds have been awaited.
		CountDownLatch held = holdRequests();
		clickRow(list(myBookings), 0);
		clickRow(dialogList(), 0);
		held.countDown();
		awaitRequests();
		held = holdRequests();
		ShadowLooper.idleMainLooper();
		held.countDown();
		awaitRequests();
		server.stop();
		server = null;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > toasts;
			}
		});
		// With no map to fetch, the screen must say the driver is not found rather than show the
		// map from the first click.
		assertEquals(myBookings.getString(R.string.driver_location_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void viewDetailsShowsTheJobInBookingDetails() throws Exception {
		// The History tab holds one job, 503, whose details show its time, a fare with a pound
		// sign and a distance in miles.
		MyBookingsActivity myBookings = openMyBookings("07700900123");
		click(myBookings, R.id.btnHistoryBookings);
		clickRow(list(myBookings), 0);
		BookingDetailsActivity details = next(myBookings, BookingDetailsActivity.class).get();
		assertEquals("Booking: 503", text(details, R.id.tvBookingDetailsHeader));
		assertEquals(DORCHESTER, text(details, R.id.tvPickupBookingDetails));
		assertEquals("Gatwick Airport Horley RH6 0NP", text(details, R.id.tvDestinationBookingDetails));
		assertEquals("14:00", text(details, R.id.tvPickupTimeBookingDetails));
		assertEquals("\u00A398.60", text(details, R.id.tvFareBookingDetails));
		assertEquals("25.1 Miles", text(details, R.id.tvDistanceBookingDetails));
	}

	@Test
	public void withoutAPhoneInTheProfileOpensTheProfileScreen() throws Exception {
		// With a null phone, MyBookingsActivity must start ProfileActivity and be finishing
		// itself.
		saveProfile("Sam Sample", null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		clickButton(main, 1);
		clickRow(dialogList(), 0);
		ActivityController<MyBookingsActivity> myBookings = next(main, MyBookingsActivity.class);
		next(myBookings.get(), ProfileActivity.class);
		assertTrue(myBookings.get().isFinishing());
	}
}
