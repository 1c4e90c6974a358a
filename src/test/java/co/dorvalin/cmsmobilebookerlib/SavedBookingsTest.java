/*
 * Tests saved bookings. save writes each booking through the shared CurrentBooking instance into
 * the SavedBookings table, and the screen reached from the Bookings dialog lists them. The test
 * deletes one booking after confirmation, then opens the other in BookingActivity, where the quote
 * must use the saved MPV. CurrentBooking is cleared before it is filled and again after saving, so
 * one booking's fields never leak into the next or into the screens under test.
 */
package co.dorvalin.cmsmobilebookerlib;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import co.dorvalin.cmsmobilebookerlib.Activities.BookingActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.ConfirmBookingActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.MainActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.SavedBookingsActivity;
import co.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper;
import co.dorvalin.cmsmobilebookerlib.Data.CurrentBooking;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SavedBookingsTest extends AppTestCase {

	/**
	 * Saves a booking for an MPV with six passengers as the booking screen's Save Booking does.
	 */
	static void save(String pickup, String street, String postCode, String jobTime) {
		CurrentBooking.clear();
		CurrentBooking booking = CurrentBooking.getInstance();
		booking.setPickupAddress(pickup);
		booking.setPickupStreet(street);
		booking.setPickupPostCode(postCode);
		booking.setDestinationAddress("The Savoy");
		booking.setDestinationStreet("Strand");
		booking.setDestinationPostCode("WC2R 0EZ");
		// jobTime is dd/MM/yyyy HH:mm; its first ten characters are the date, and the whole text
		// is kept as the time.
		booking.setJobDate(jobTime.substring(0, 10));
		booking.setJobTime(jobTime);
		booking.setVehicleType("MPV");
		booking.setPassengers("6");
		DatabaseHelper db = db();
		db.getTableSavedBookings().saveBooking(db.getWritableDatabase());
		db.close();
		CurrentBooking.clear();
	}

	/**
	 * Counts the rows in the table itself, independent of what the list shows.
	 */
	static int savedRows() {
		DatabaseHelper db = db();
		int rows = db.getTableSavedBookings().getSavedBookings(db.getReadableDatabase()).size();
		db.close();
		return rows;
	}

	@Test
	public void listsTheSavedBookingsDeletesOneAndOpensTheOther() throws Exception {
		save("Kings Cross Station", "Euston Road", "N1C 4AP", "24/12/2030 09:30");
		save("Paddington Station", "Praed Street", "W2 1HQ", "25/12/2030 18:45");
		MainActivity main = startAndSync().get();
		clickButton(main, 1);
		clickRow(dialogList(), 1);
		SavedBookingsActivity saved = next(main, SavedBookingsActivity.class).get();
		ListView list = (ListView) saved.findViewById(R.id.savedBookingsListview);
		assertEquals(Arrays.asList("Kings Cross Station Euston Road N1C 4AP", "Paddington Station Praed Street W2 1HQ"),
				rows(list, R.id.tvPickupAddressBookings));
		// The list shows only the time part, 09:30 and 18:45.
		assertEquals(Arrays.asList("09:30", "18:45"), rows(list, R.id.tvTimeBookings));

		clickRow(list, 0);
		assertEquals(Arrays.asList("Delete Booking", "Open Booking"), rows(dialogList(), R.id.pickupOrFavorites));
		// Delete Booking is index 0. The positive button of the confirm alert deletes, and idle(0)
		// runs the queued UI work before the list is looked up again.
		clickRow(dialogList(), 0);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		list = (ListView) saved.findViewById(R.id.savedBookingsListview);
		assertEquals(Arrays.asList("Paddington Station Praed Street W2 1HQ"), rows(list, R.id.tvPickupAddressBookings));
		assertEquals(1, savedRows());

		clickRow(list, 0);
		// Index 1 is Open Booking, which must carry the saved pickup, destination, date and time
		// into BookingActivity.
		clickRow(dialogList(), 1);
		BookingActivity booking = next(saved, BookingActivity.class).get();
		assertEquals("Paddington Station Praed Street W2 1HQ", text(booking, R.id.textViewPickup));
		assertEquals("The Savoy Strand WC2R 0EZ", text(booking, R.id.textViewDestination));
		assertEquals("25/12/2030", text(booking, R.id.textViewPickupDate));
		assertEquals("18:45", text(booking, R.id.textViewPickupTime));

		// Quoted for the saved vehicle: the MPV's fare, not the Saloon's.
		click(booking, R.id.buttonGetQuote);
		ConfirmBookingActivity confirm = next(booking, ConfirmBookingActivity.class).get();
		assertEquals("MPV", text(confirm, R.id.tvVehicleConfirm));
		// The fare text is a pound amount followed by the payment kind; 12.20 is the server's base
		// fare of 5.00 plus the route's miles times the MPV's rate.
		assertEquals("\u00A312.20 (Cash)", text(confirm, R.id.tvTotalFareConfirm));
	}
}
