/*
 * Robolectric tests of the screens that fill in a pickup or a destination: the tab screen reached
 * from the booking screen, the text search, the stored places lists with favorites, and the map
 * with reverse geocoding. Three shadows stand in for framework parts these screens rely on: a
 * geocoder whose answer each test sets through a static field, a TabHost that draws labelled tab
 * views, and a TabActivity that hands back the layout's TabHost. Each test first sets
 * CurrentBooking's booking step, since the screens write the chosen place into the end it names,
 * then checks what that end holds.
 */
package co.dorvalin.cmsmobilebookerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import co.dorvalin.cmsmobilebookerlib.Activities.AddressManagerActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.BookingActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.MapActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.PlacesActivity;
import co.dorvalin.cmsmobilebookerlib.Activities.SearchPlacesActivity;
import co.dorvalin.cmsmobilebookerlib.Data.CurrentBooking;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;
import org.robolectric.shadows.ShadowToast;

/**
 * Listing the shadows here applies them to every test in this class, on top of the runner
 * AppTestCase sets.
 */
@Config(shadows = {AddressManagerTest.DeviceGeocoder.class, AddressManagerTest.LabelledTabHost.class,
		AddressManagerTest.LayoutTabActivity.class})
public class AddressManagerTest extends AppTestCase {

	/**
	 * The device's reverse geocoder, answering with the address a test gives it.
	 */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static, so every Geocoder sees the same answer; a test sets it before the lookup it
		 * wants to steer. Nothing in this class resets it between tests, so each test that reaches
		 * a lookup must set it itself.
		 */
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			// A null list makes every lookup fail with the IOException the real geocoder raises
			// when its service cannot be reached.
			if (addresses == null)
				throw new IOException("Service not Available");
			return addresses;
		}
	}

	/**
	 * Robolectric's TabHost keeps the tabs' specs without drawing tab views into the TabWidget,
	 * which AddressManagerActivity styles; this one also adds each tab's labelled view. Its
	 * TabActivity makes a TabHost of its own; this one gives the layout's, as Android does.
	 */
	@Implements(TabHost.class)
	public static class LabelledTabHost extends ShadowTabHost {
		@Override
		@Implementation
		protected void addTab(TabHost.TabSpec spec) {
			// The super call keeps the spec bookkeeping that setCurrentTab uses; TabWidget counts
			// its children as tabs, so without the view added below getTabCount() would stay 0 and
			// getChildTabViewAt() would find nothing.
			super.addTab(spec);
			TabWidget widget = getTabWidget();
			TextView title = new TextView(widget.getContext());
			// android.R.id.title is the id by which the test reads a tab's label.
			title.setId(android.R.id.title);
			title.setText(((ShadowTabSpec) Shadow.extract(spec)).getIndicatorLabel());
			FrameLayout tab = new FrameLayout(widget.getContext());
			tab.addView(title);
			widget.addView(tab);
		}
	}

	@Implements(TabActivity.class)
	public static class LayoutTabActivity extends ShadowActivityGroup {
		@RealObject
		TabActivity activity;

		@Implementation
		protected TabHost getTabHost() {
			// findViewById finds nothing until setContentView has given the activity a layout
			// holding android.R.id.tabhost, so this only works after that point.
			return (TabHost) activity.findViewById(android.R.id.tabhost);
		}
	}

	@Test
	public void theAddressSourceOfTheBookingScreenOpensTheThreeTabs() throws Exception {
		saveProfile("Jane Smith", "07700900555");
		BookingActivity booking = Robolectric.buildActivity(BookingActivity.class).setup().get();
		// Tapping the pickup field opens a dialog list of address sources; row 0 leads to the tab
		// screen this test checks.
		click(booking, R.id.textViewPickup);
		clickRow(dialogList(), 0);
		AddressManagerActivity manager = next(booking, AddressManagerActivity.class).get();
		TabWidget tabs = ((TabHost) manager.findViewById(android.R.id.tabhost)).getTabWidget();
		assertEquals(3, tabs.getTabCount());
		// Index 2 is the third tab, whose label comes from the TextView that LabelledTabHost
		// added.
		assertEquals("Map", ((TextView) tabs.getChildTabViewAt(2).findViewById(android.R.id.title)).getText().toString());
		// The pickup tap itself sets the booking step that the tab screens read later.
		assertEquals("Pickup", CurrentBooking.getInstance().getBookingStep());
		((TabHost) manager.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Switching to the second tab must leave the soft keyboard hidden.
		assertFalse(shadowOf((InputMethodManager) manager.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
	}

	@Test
	public void searchFindsAnAddressAndSetsThePickupButAnEmptyOrUnknownSearchSetsNothing() throws Exception {
		CurrentBooking.getInstance().setBookingStep("Pickup");
		final SearchPlacesActivity search = Robolectric.buildActivity(SearchPlacesActivity.class).setup().get();
		// An empty search box gives the same not-found toast as an unknown address.
		click(search, R.id.btnSearchPlaces);
		assertEquals(search.getString(R.string.place_not_found), ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.txtSearchPlaces)).setText("Nowhere Lane");
		click(search, R.id.btnSearchPlaces);
		// The unknown address gets its answer asynchronously, so the test idles until a second
		// toast is counted instead of reading the latest toast at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == 2;
			}
		});
		assertEquals(search.getString(R.string.place_not_found), ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.txtSearchPlaces)).setText("Downing Street");
		click(search, R.id.btnSearchPlaces);
		ListView list = (ListView) search.findViewById(R.id.searchPlaceslistview);
		// The results list fills asynchronously; waitForRows returns once it shows exactly one
		// row.
		waitForRows(list, 1);
		// textId 0 makes rows() read each row view itself as the TextView.
		assertEquals(Arrays.asList("10 Downing Street, London SW1A 2AA, UK"), rows(list, 0));
		// Listing results leaves the booking untouched; only a row click writes the pickup.
		assertEquals("", CurrentBooking.getInstance().getPickupAddress());
		clickRow(list, 0);
		// The clicked result is split into house number, street and postcode on the pickup end,
		// and the search screen then finishes.
		assertEquals("10", CurrentBooking.getInstance().getPickupAddress());
		assertEquals("Downing Street, London", CurrentBooking.getInstance().getPickupStreet());
		assertEquals("SW1A 2AA", CurrentBooking.getInstance().getPickupPostCode());
		assertTrue(search.isFinishing());
	}

	@Test
	public void placesListsFiltersAndFlagsFavoritesAndSetsThePickup() throws Exception {
		// startAndSync stores the places lists first, which addHeathrowTerminal needs: it flags an
		// airport row that must already exist.
		startAndSync();
		addHeathrowTerminal(0);
		CurrentBooking.getInstance().setBookingStep("Pickup");
		PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class).setup().get();
		click(places, R.id.btnhotels);
		// The button of the category being shown is disabled.
		assertFalse(places.findViewById(R.id.btnhotels).isEnabled());
		ListView list = (ListView) places.findViewById(R.id.placeslistview);
		// R.id.name makes rows() read each row's name view.
		assertEquals(Arrays.asList("The Savoy", "The Ritz London", "The Dorchester"), rows(list, R.id.name));
		((EditText) places.findViewById(R.id.txtSearchInPlaces)).setText("Dorch");
		// Typing runs the adapter's filter, which works off the main thread, so the test waits for
		// the row count to drop to 1.
		waitForRows(list, 1);
		assertEquals(Arrays.asList("The Dorchester"), rows(list, R.id.name));
		// The last argument picks the dialog row: 1 adds the place to favorites here, while 0 sets
		// the pickup further down.
		BookingTest.choosePlace(places, R.id.placeslistview, "The Dorchester", 1);
		// places("Favorites") counts the stored favorites, so the add is checked in the database,
		// not only on screen.
		assertEquals(1, places("Favorites"));

		click(places, R.id.btnfavorites);
		assertEquals(Arrays.asList("The Dorchester"), rows(list, R.id.name));
		clickRow(list, 0);
		// For a place that is already a favorite, the second choice removes it instead of adding
		// it.
		assertEquals(Arrays.asList("Add to Pickup", "Remove from Favorites"), rows(dialogList(), R.id.pickupOrFavorites));
		clickRow(dialogList(), 1);
		assertEquals(0, places("Favorites"));
		click(places, R.id.btnairports);
		// The terminal's name contains the airport's, yet only the airport becomes a favorite, so
		// choosing by name must pick the exact row.
		BookingTest.choosePlace(places, R.id.placeslistview, "Heathrow Airport", 1);
		assertEquals(Arrays.asList("Heathrow Airport"), favoriteNames());

		click(places, R.id.btnhotels);
		BookingTest.choosePlace(places, R.id.placeslistview, "The Savoy", 0);
		// A stored place fills the pickup with its name as the address line, along with its
		// postcode, and the places screen finishes.
		assertEquals("The Savoy", CurrentBooking.getInstance().getPickupAddress());
		assertEquals("WC2R 0EZ", CurrentBooking.getInstance().getPickupPostCode());
		assertTrue(places.isFinishing());
	}

	// Taken from the application on each call; tests set up its shadow before a map screen starts
	// and feed it fixes while the screen runs.
	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void theMapPlacesTheFixAndSavesItsAddressWithAHouseNumberAsTheDestination() throws Exception {
		// Android's geocoder gives the whole address in line 0.
		Address address = new Address(Locale.UK);
		address.setAddressLine(0, "33 Lever Street, Manchester M1 1FN, UK");
		address.setFeatureName("33");
		address.setSubThoroughfare("33");
		address.setPostalCode("M1 1FN");
		DeviceGeocoder.addresses = Arrays.asList(address);
		// GPS is enabled both in the secure settings and on the LocationManager shadow, so
		// whichever of the two the map screen checks finds it on.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		CurrentBooking.getInstance().setBookingStep("Destination");

		final MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		assertEquals("Destination", text(map, R.id.tvMapHeader));
		// Done stays disabled until a lookup has produced an address.
		assertFalse(map.findViewById(R.id.btnDoneMap).isEnabled());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(53.4839);
		fix.setLongitude(-2.2327);
		fix.setTime(System.currentTimeMillis());
		// Handing the fix to the location listeners starts the map screen's reverse lookup.
		shadowOf(locationManager()).simulateLocation(fix);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.findViewById(R.id.btnDoneMap).isEnabled();
			}
		});
		assertEquals(" Lever Street, Manchester M1 1FN, UK", text(map, R.id.message_text));

		// Dragging the marker looks up its new place: a failed lookup disables Done, and parts of an
		// earlier lookup don't change a later one.
		Marker marker = new Marker(new MarkerOptions().position(new LatLng(53.4837, -2.2335)));
		// A null list makes the shadow geocoder throw, the failed-lookup case that must disable
		// Done.
		DeviceGeocoder.addresses = null;
		map.onMarkerDragEnd(marker);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !map.findViewById(R.id.btnDoneMap).isEnabled();
			}
		});
		Address oldham = new Address(Locale.UK);
		oldham.setAddressLine(0, "33 Oldham Street, Manchester, UK");
		DeviceGeocoder.addresses = Arrays.asList(oldham);
		// This address has no feature name or sub-thoroughfare, so nothing is cut from its line.
		map.onMarkerDragEnd(marker);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.findViewById(R.id.btnDoneMap).isEnabled();
			}
		});
		// Only a leading space is added, showing that the house number cut from the earlier
		// address is not applied to this one.
		assertEquals(" 33 Oldham Street, Manchester, UK", text(map, R.id.message_text));
		DeviceGeocoder.addresses = Arrays.asList(address);
		map.onMarkerDragEnd(marker);
		// The wait is on the text, not on Done, because Done is still enabled from the previous
		// lookup.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(map, R.id.message_text).equals(" Lever Street, Manchester M1 1FN, UK");
			}
		});

		click(map, R.id.btnDoneMap);
		Dialog houseNumber = ShadowDialog.getLatestDialog();
		((EditText) houseNumber.findViewById(R.id.txtHouseNo)).setText("10");
		// The typed house number replaces the geocoded one as the destination's address line.
		houseNumber.findViewById(R.id.btnSaveHouseNo).performClick();
		assertEquals("10", CurrentBooking.getInstance().getDestinationAddress());
		assertEquals("Lever Street, Manchester , UK", CurrentBooking.getInstance().getDestinationStreet());
		assertEquals("M1 1FN", CurrentBooking.getInstance().getDestinationPostCode());
		assertTrue(map.isFinishing());
	}

	@Test
	public void theMapAsksToEnableTheGpsWhenItIsOff() {
		// With the GPS provider off, the map screen asks at start-up, before any fix arrives.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		CurrentBooking.getInstance().setBookingStep("Pickup");
		Robolectric.buildActivity(MapActivity.class).setup();
		assertEquals("Your GPS seems to be disabled, do you want to enable it?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
