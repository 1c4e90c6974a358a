/*
 * Drives the booking screens end to end under Robolectric, starting each case from a synced main
 * screen with a saved profile. Screens are reached by clicking through real views and dialogs, and
 * the shared CurrentBooking singleton carries the booking between them. A returning screen is
 * refreshed by pausing and resuming the booking screen's controller. The tests cover a cash
 * booking through to the job reference and the server's list of bookings, a card booking rejected
 * by the server, refused quotes and inputs, saving and abandoning a booking, the contact dialog,
 * and the stations and favorites screens.
 */
package co.dorvalin.cmsmobilebookerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import co.dorvalin.cmsmobilebookerlib.Activities.AirportsActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.BookingActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.BookingConfirmedActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.ConfirmBookingActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.CreditCardActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.FavoritesActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.HotelsActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.MainActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.MyBookingsActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.StationsActivity;
import co.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper;
import co.dorvalin.cmsmobilebookerlib.Data.Booking;
import co.dorvalin.cmsmobilebookerlib.Data.CurrentBooking;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookingTest extends AppTestCase {

	/**
	 * Kept from startBooking so a test can return to the main screen after the booking flow, as
	 * the cash test does to open its bookings.
	 */
	private ActivityController<MainActivity> main;

	/**
	 * From the main screen, with the lists synced and a profile saved, Start Booking.
	 */
	ActivityController<BookingActivity> startBooking() throws Exception {
		saveProfile("Jane Smith", "07700900555");
		main = startAndSync();
		clickButton(main.get(), 0);
		// Button 0 of the main screen must start the booking screen, which next returns as a
		// controller so tests can pause and resume it.
		return next(main.get(), BookingActivity.class);
	}

	/**
	 * Taps the row of a place screen's list that shows the name, then one of its actions.
	 */
	static void choosePlace(Activity screen, int listId, String name, int action) {
		ListView list = (ListView) screen.findViewById(listId);
		// If no row shows the name, indexOf gives -1 and that index is clicked as it stands, with
		// no check here.
		clickRow(list, rows(list, R.id.name).indexOf(name));
		clickRow(dialogList(), action);
	}

	/**
	 * Looks the item up by its visible text, so tests do not depend on the order of the passenger
	 * or vehicle choices.
	 */
	static void chooseFromDialog(String item) {
		ListView list = dialogList();
		int position = rows(list, R.id.pickupOrFavorites).indexOf(item);
		// The item is the failure message, so a missing choice is named in the report rather than
		// clicking row -1.
		assertTrue(item, position >= 0);
		clickRow(list, position);
	}

	static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Opens an address source of the booking screen for the pickup or the destination.
	 */
	static <T extends Activity> T source(BookingActivity booking, int field, int position, Class<T> screen) throws Exception {
		click(booking, field);
		clickRow(dialogList(), position);
		return next(booking, screen).get();
	}

	/**
	 * Picks a moment in the booking screen's date and time dialog, and OK.
	 */
	static void pickDateAndTime(BookingActivity booking, Calendar moment) {
		click(booking, R.id.textViewPickupDate);
		Dialog dateTime = ShadowDialog.getLatestDialog();
		((DatePicker) dateTime.findViewById(R.id.datePickerPickup)).updateDate(moment.get(Calendar.YEAR), moment.get(Calendar.MONTH), moment.get(Calendar.DAY_OF_MONTH));
		((TimePicker) dateTime.findViewById(R.id.timePickerPickup)).setCurrentHour(moment.get(Calendar.HOUR_OF_DAY));
		((TimePicker) dateTime.findViewById(R.id.timePickerPickup)).setCurrentMinute(moment.get(Calendar.MINUTE));
		// Only the OK button applies the pick, and it sets the screen's date and time fields or
		// refuses a past moment.
		dateTime.findViewById(R.id.btnOkDateTimeDialog).performClick();
	}

	@Test
	public void cashBookingFromStartBookingToTheJobReference() throws Exception {
		ActivityController<BookingActivity> controller = startBooking();
		BookingActivity booking = controller.get();

		// Row 1 of the pickup source dialog is expected to open the airports screen.
		AirportsActivity airports = source(booking, R.id.textViewPickup, 1, AirportsActivity.class);
		choosePlace(airports, R.id.airportListView, "Heathrow Airport", 0);
		assertTrue(airports.isFinishing());
		// Pausing and resuming stands in for the return from the place screen; only after this
		// does the flight details dialog appear for an airport pickup.
		controller.pause().resume();
		Dialog flight = ShadowDialog.getLatestDialog();
		type(flight, R.id.txtFlightNumber, "BA117");
		type(flight, R.id.txtAirline, "British Airways");
		type(flight, R.id.txtArrivingFrom, "New York");
		flight.findViewById(R.id.btnOKFlightDetails).performClick();

		// Row 2 of the destination source dialog opens the hotels screen.
		HotelsActivity hotels = source(booking, R.id.textViewDestination, 2, HotelsActivity.class);
		choosePlace(hotels, R.id.hotelsListView, "The Savoy", 0);
		controller.pause().resume();
		// Each field shows the place's name, street and postcode joined with single spaces.
		assertEquals("Heathrow Airport Hounslow TW6 1EW", text(booking, R.id.textViewPickup));
		assertEquals("The Savoy Strand WC2R 0EZ", text(booking, R.id.textViewDestination));

		// A moment one day ahead at 10:30 keeps the pick in the future whenever the test runs, so
		// it is not refused as gone.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 10);
		tomorrow.set(Calendar.MINUTE, 30);
		pickDateAndTime(booking, tomorrow);
		// Formats the same day in the screen's day/month/year layout, so the assertion holds on
		// any run date.
		String day = new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime());
		assertEquals(day, text(booking, R.id.textViewPickupDate));
		assertEquals("10:30", text(booking, R.id.textViewPickupTime));

		click(booking, R.id.textViewPassengers);
		chooseFromDialog("2");
		click(booking, R.id.textViewNoOfVechiles);
		chooseFromDialog("Saloon");
		// Cash is the payment mode when none has been picked.
		assertEquals("Cash", text(booking, R.id.textViewPaymentMode));

		click(booking, R.id.buttonGetQuote);
		ConfirmBookingActivity confirm = next(booking, ConfirmBookingActivity.class).get();
		// Getting a quote finishes the booking screen as it starts the confirm screen.
		assertTrue(booking.isFinishing());
		// The fare and distance are the server's answer for this route, shown with a pound sign
		// and the payment mode in brackets.
		assertEquals("\u00A334.20 (Cash)", text(confirm, R.id.tvTotalFareConfirm));
		assertEquals("14.6 Miles", text(confirm, R.id.tvDistanceConfirm));
		assertEquals(day + " 10:30", text(confirm, R.id.tvDateAndTimeConfirm));
		assertEquals("Jane Smith", text(confirm, R.id.tvContactNameConfirm));
		assertEquals("Saloon", text(confirm, R.id.tvVehicleConfirm));

		click(confirm, R.id.buttonConfirmationBookNow);
		BookingConfirmedActivity confirmed = next(confirm, BookingConfirmedActivity.class).get();
		assertEquals("JOB Ref: 1001", text(confirmed, R.id.tvBookingConfirmedJobNumber));
		// A confirmed booking clears CurrentBooking, so its pickup address reads back as empty.
		assertEquals("", CurrentBooking.getInstance().getPickupAddress());

		// The job is on the server under the profile's phone, its only job there.
		clickButton(main.get(), 1);
		// Row 0 of the dialog opened by main button 1 starts the bookings screen.
		clickRow(dialogList(), 0);
		MyBookingsActivity myBookings = next(main.get(), MyBookingsActivity.class).get();
		ListView list = (ListView) myBookings.findViewById(R.id.BookingsListview);
		// The list fills from a server call, so the test waits for the one row before reading it.
		waitForRows(list, 1);
		assertEquals(Arrays.asList("Heathrow Airport Hounslow TW6 1EW"), rows(list, R.id.tvPickupAddressBookings));
		assertEquals(Arrays.asList("10:30"), rows(list, R.id.tvTimeBookings));
	}

	/**
	 * Fills the route as the place screens do, then passengers and vehicle on the booking screen.
	 */
	static void fillRoute(BookingActivity booking) {
		CurrentBooking current = CurrentBooking.getInstance();
		current.setPickupAddress("Kings Cross Station");
		current.setPickupStreet("Euston Road");
		current.setPickupPostCode("N1C 4AP");
		current.setDestinationAddress("Paddington Station");
		current.setDestinationStreet("Praed Street");
		current.setDestinationPostCode("W2 1HQ");
		click(booking, R.id.textViewPassengers);
		chooseFromDialog("1");
	}

	@Test
	public void cardBookingChecksTheCardDetailsAndShowsTheServersCardError() throws Exception {
		ActivityController<BookingActivity> controller = startBooking();
		BookingActivity booking = controller.get();
		fillRoute(booking);
		click(booking, R.id.textViewPaymentMode);
		chooseFromDialog("Credit Card");
		CreditCardActivity card = next(booking, CreditCardActivity.class).get();
		type(card, R.id.txtCCName, "J SMITH");
		type(card, R.id.txtCCNumber, "4111111111111112");
		type(card, R.id.txtCCPinCode, "123");
		type(card, R.id.txtCCExpiry, "9/2019");
		click(card, R.id.btnDoneCreditCard);
		// The first expiry is refused, so the field carries an error and the card screen stays
		// open.
		assertNotNull(((EditText) card.findViewById(R.id.txtCCExpiry)).getError());
		assertFalse(card.isFinishing());
		type(card, R.id.txtCCExpiry, "09/2030");
		click(card, R.id.btnDoneCreditCard);
		assertTrue(card.isFinishing());
		// Only after the form is accepted do the card number and expiry year reach CurrentBooking.
		assertEquals("4111111111111112", CurrentBooking.getInstance().getTxtCardNo());
		assertEquals("2030", CurrentBooking.getInstance().getDdlExpiryYear());
		controller.pause().resume();
		assertEquals("Credit Card", text(booking, R.id.textViewPaymentMode));

		click(booking, R.id.buttonGetQuote);
		ConfirmBookingActivity confirm = next(booking, ConfirmBookingActivity.class).get();
		assertEquals("\u00A310.00 (Card)", text(confirm, R.id.tvTotalFareConfirm));
		// For a card fare the confirm screen shows an extra fare message beside the total.
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.tvTotalFareMessageConfirm).getVisibility());
		click(confirm, R.id.buttonConfirmationBookNow);
		Dialog pin = ShadowDialog.getLatestDialog();
		// A two-digit code is refused in the dialog, which stays open.
		type(pin, R.id.txtPinCodeDialog, "12");
		pin.findViewById(R.id.btnContinuePinCodeDialog).performClick();
		assertNotNull(((EditText) pin.findViewById(R.id.txtPinCodeDialog)).getError());
		assertTrue(pin.isShowing());
		type(pin, R.id.txtPinCodeDialog, "321");
		pin.findViewById(R.id.btnContinuePinCodeDialog).performClick();
		// A ProgressDialog is itself an AlertDialog, so the latest alert is the progress one while
		// the request runs; the wait ends only when a different alert, the server's answer, is the
		// latest.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != null && !(latest instanceof android.app.ProgressDialog);
			}
		});
		assertEquals(confirm.getString(R.string.card_error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The accepted code is stored as the CV2 even though the server refused the card.
		assertEquals("321", CurrentBooking.getInstance().getTxtCV2());
		assertNull(shadowOf(confirm).getNextStartedActivity());
	}

	@Test
	public void getQuoteWithoutADestinationSaysSoAndSendsNothing() throws Exception {
		BookingActivity booking = startBooking().get();
		CurrentBooking.getInstance().setPickupAddress("Kings Cross Station");
		click(booking, R.id.buttonGetQuote);
		assertEquals(booking.getString(R.string.destination_address_is_required), ShadowToast.getTextOfLatestToast());
		// Lets queued work run before checking, so a start posted after the click would still be
		// seen.
		idle(300);
		assertNull(shadowOf(booking).getNextStartedActivity());
		assertFalse(booking.isFinishing());
	}

	@Test
	public void aRouteTheServerCannotPriceGetsNoQuote() throws Exception {
		// A postcode the server cannot price makes the quote fail after the request, shown by a
		// toast, with the booking screen left open.
		BookingActivity booking = startBooking().get();
		fillRoute(booking);
		CurrentBooking.getInstance().setDestinationPostCode("ZZ9 9ZZ");
		click(booking, R.id.buttonGetQuote);
		final String unavailable = booking.getString(R.string.quotation_unavailable_for_this_route);
		// The toast follows the server's answer, so the test waits for it rather than asserting at
		// once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return unavailable.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(shadowOf(booking).getNextStartedActivity());
		assertFalse(booking.isFinishing());
	}

	@Test
	public void refusesMorePassengersThanTheVehicleTakesAndAMomentThatHasGone() throws Exception {
		BookingActivity booking = startBooking().get();
		click(booking, R.id.textViewNoOfVechiles);
		chooseFromDialog("Executive");
		click(booking, R.id.textViewPassengers);
		chooseFromDialog("4");
		assertEquals(booking.getString(R.string.passengers_limit_exceeded), ShadowToast.getTextOfLatestToast());
		// The refused choice leaves the passengers as an empty string, not the last pick.
		assertEquals("", CurrentBooking.getInstance().getPassengers());

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		pickDateAndTime(booking, yesterday);
		assertEquals(booking.getString(R.string.selected_date_has_gone), ShadowToast.getTextOfLatestToast());
		// A past date does not keep the picked moment; the booking falls back to ASAP and the time
		// field says so.
		assertTrue(CurrentBooking.getInstance().isASAP());
		assertEquals("ASAP", text(booking, R.id.textViewPickupTime));
	}

	@Test
	public void saveBookingStoresItAndBackClearsTheBookingAfterAsking() throws Exception {
		BookingActivity booking = startBooking().get();
		fillRoute(booking);
		click(booking, R.id.buttonSaveBooking);
		assertEquals(booking.getString(R.string.booking_saved_successfully), ShadowToast.getTextOfLatestToast());
		DatabaseHelper db = db();
		ArrayList<Booking> saved = db.getTableSavedBookings().getSavedBookings(db.getReadableDatabase());
		db.close();
		assertEquals(1, saved.size());
		assertEquals("Kings Cross Station", saved.get(0).getPickupAddress());
		assertEquals("W2 1HQ", saved.get(0).getDestinationPostCode());
		// A job time of 16 characters fits a day/month/year date, a space and an hours:minutes
		// time, such as 24/12/2030 09:30.
		assertEquals(16, saved.get(0).getJobTime().length());

		booking.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(booking.getString(R.string.this_will_cancel_your_booking_would_you_like_to_continue), shadowOf(ask).getMessage().toString());
		// Only the positive answer cancels; the idle lets the finish and the clearing of
		// CurrentBooking run before they are checked.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(booking.isFinishing());
		assertEquals("", CurrentBooking.getInstance().getPickupAddress());
	}

	@Test
	public void theContactDetailsDialogRefusesATwoLetterName() {
		CurrentBooking.getInstance().setCustomerName("Jane Smith");
		CurrentBooking.getInstance().setPhoneNumber("07700900555");
		ConfirmBookingActivity confirm = Robolectric.buildActivity(ConfirmBookingActivity.class).setup().get();
		click(confirm, R.id.buttonEditCustomerDetails);
		Dialog details = ShadowDialog.getLatestDialog();
		type(details, R.id.txtNameCustomerDetailsDialog, "Jo");
		details.findViewById(R.id.btnSaveCustomerDetailsDialog).performClick();
		// A two-letter name gets an error, the dialog stays open and the confirm screen keeps the
		// old name.
		assertNotNull(((EditText) details.findViewById(R.id.txtNameCustomerDetailsDialog)).getError());
		assertTrue(details.isShowing());
		assertEquals("Jane Smith", text(confirm, R.id.tvContactNameConfirm));
		type(details, R.id.txtNameCustomerDetailsDialog, "Joe Bloggs");
		details.findViewById(R.id.btnSaveCustomerDetailsDialog).performClick();
		assertEquals("Joe Bloggs", text(confirm, R.id.tvContactNameConfirm));
		// A valid name closes the dialog and updates the confirm screen straight away, with no
		// resume needed.
		assertFalse(details.isShowing());
	}

	@Test
	public void stationsAndFavoritesScreensFilterFlagAndSetTheDestination() throws Exception {
		ActivityController<BookingActivity> controller = startBooking();
		BookingActivity booking = controller.get();

		// Row 3 of the destination source dialog opens the stations screen, and row 4 opens
		// favorites.
		StationsActivity stations = source(booking, R.id.textViewDestination, 3, StationsActivity.class);
		assertEquals("Destination", text(stations, R.id.tvStationsHeader));
		type(stations, R.id.txtSearchInStations, "Padd");
		ListView list = (ListView) stations.findViewById(R.id.stationsListView);
		// The filter is applied after typing, so the test waits for the list to narrow to one row.
		waitForRows(list, 1);
		assertEquals(Arrays.asList("Paddington Station"), rows(list, R.id.name));
		choosePlace(stations, R.id.stationsListView, "Paddington Station", 1);
		// Action 1 flags the station as a favorite without finishing the screen.
		assertEquals(1, places("Favorites"));
		assertFalse(stations.isFinishing());

		addHeathrowTerminal(1);
		FavoritesActivity favorites = source(booking, R.id.textViewDestination, 4, FavoritesActivity.class);
		choosePlace(favorites, R.id.favoritesListView, "Heathrow Airport", 1);
		// The favorites list is read back by name after the second flagging, in stored order.
		assertEquals(Arrays.asList("Paddington Station", "Heathrow Airport Terminal 2"), favoriteNames());
		choosePlace(favorites, R.id.favoritesListView, "Paddington Station", 0);
		assertTrue(favorites.isFinishing());
		controller.pause().resume();
		assertEquals("Paddington Station Praed Street W2 1HQ", text(booking, R.id.textViewDestination));
		// Only the destination was set from the favorites screen, so the pickup is still empty.
		assertEquals("", CurrentBooking.getInstance().getPickupAddress());
	}
}
