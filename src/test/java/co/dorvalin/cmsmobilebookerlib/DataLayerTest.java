/*
 * Tests the database tables, the JSON import helpers that fill them from the server's answers, the
 * server answer unwrapping and the date parsing helper, all against a Robolectric application
 * context. The import helpers report through one shared callback, which counts its calls and keeps
 * the last status so each step can check that it was called once and whether it failed. Tables are
 * opened through a fresh DatabaseHelper and closed again, so each read sees what earlier writes
 * committed.
 */
package co.dorvalin.cmsmobilebookerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper;
import co.dorvalin.cmsmobilebookerlib.DBHelper.TableFavorites;
import co.dorvalin.cmsmobilebookerlib.DBHelper.TablePlaces;
import co.dorvalin.cmsmobilebookerlib.DBHelper.TableSettings;
import co.dorvalin.cmsmobilebookerlib.DBHelper.TableVehicles;
import co.dorvalin.cmsmobilebookerlib.Data.Booking;
import co.dorvalin.cmsmobilebookerlib.Data.Place;
import co.dorvalin.cmsmobilebookerlib.Data.Settings;
import co.dorvalin.cmsmobilebookerlib.Data.Vehicle;
import co.dorvalin.cmsmobilebookerlib.Web.CMSRestClient;
import co.dorvalin.cmsmobilebookerlib.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DataLayerTest extends AppTestCase {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * A one-element array counts callback calls; each import helper call is expected to add
	 * exactly one.
	 */
	private final int[] callbacks = new int[1];
	/**
	 * The status of the latest callback: null after a successful import, set after a failed one.
	 */
	private Object status;
	private final ICallback<Object, Object> callback = new ICallback<Object, Object>() {
		public void Callback(Object value, Object status) {
			callbacks[0]++;
			DataLayerTest.this.status = status;
		}
	};

	/**
	 * An answer of the CMS server: a JSON string wrapping {name:{"@xmlns":...,members}}.
	 */
	static String wrapped(String name, String members) {
		// An empty members string adds no comma, so the object holds only the namespace member.
		String object = "{\"" + name + "\":{\"@xmlns\":\"http://tempuri.org/\"" + (members.length() == 0 ? "" : "," + members) + "}}";
		return "\"" + object.replace("\"", "\\\"") + "\"";
	}

	static String location(int id, String name, String street, String postCode) {
		// Latitude and longitude are fixed, and FullAddress is the name and street joined by a
		// comma and a space.
		return "{\"ID\":" + id + ",\"Name\":\"" + name + "\",\"Street\":\"" + street + "\",\"PostCode\":\"" + postCode
				+ "\",\"Latitude\":51.5,\"Longitude\":-0.1,\"FullAddress\":\"" + name + ", " + street + "\"}";
	}

	static Settings settings() {
		// Opens its own helper and closes it after the read, so callers need no open database.
		DatabaseHelper db = db();
		Settings settings = db.getTableSettings().getSettings(db.getReadableDatabase());
		db.close();
		return settings;
	}

	static Place place(int id, String type, String name, String street, String postCode) {
		Place place = new Place();
		place.setId(id);
		place.setPlaceType(type);
		place.setName(name);
		place.setStreet(street);
		place.setPostCode(postCode);
		return place;
	}

	@Test
	public void placesJsonHelperStoresAListOnceAndAnEmptyListClearsTheType() {
		TablePlaces.addPlacesData("Hotels", wrapped("Hotels", "\"Locations\":[" + location(11, "Claridge's", "Brook Street", "W1K 4HR")
				+ "," + location(12, "The Ritz London", "Piccadilly", "W1J 9BR") + "]"), context, callback);
		assertEquals(1, callbacks[0]);
		assertNull(status);
		// The import is called with the plural list name, while the rows are counted under the
		// singular place type.
		assertEquals(2, places("Hotel"));
		assertEquals(2, settings().getTotalHotels());
		// A successful import stamps the hotels sync date with today's date in the long weekday
		// and month format.
		assertEquals(new SimpleDateFormat("EEEE, dd MMMM, yyyy").format(new Date()), settings().getHotelsSyncDate());
		DatabaseHelper db = db();
		// The name is looked up with its apostrophe dropped, and the stored row is still found.
		assertTrue(db.getTablePlaces().isPlaceAvailableInTable(db.getReadableDatabase(), "Claridges", "Brook Street", "W1K 4HR"));
		db.close();
		// A successful import also sets the settings-available flag in the shared preferences.
		assertTrue(context.getSharedPreferences(DatabaseHelper.cmsPreferences, Context.MODE_PRIVATE).getBoolean("settingsavailable", false));

		// A place that can't be stored leaves the stored ones and their count, and says so.
		TablePlaces.addPlacesData("Hotels", new ArrayList<Place>(Arrays.asList(place(13, "Hotel", null, "Strand", "WC2R 0EZ"))), context, callback);
		assertEquals(2, callbacks[0]);
		assertTrue(status != null);
		assertEquals(2, places("Hotel"));
		assertEquals(2, settings().getTotalHotels());

		// An empty list succeeds and clears every hotel, and the settings count drops to zero.
		TablePlaces.addPlacesData("Hotels", wrapped("Hotels", "\"Locations\":[]"), context, callback);
		assertEquals(3, callbacks[0]);
		assertNull(status);
		assertEquals(0, places("Hotel"));
		assertEquals(0, settings().getTotalHotels());

		// For stations, an empty array under the Stations member is reported as an Exception in
		// the status.
		TablePlaces.addPlacesData("Stations", wrapped("Stations", "\"Stations\":[]"), context, callback);
		assertEquals(4, callbacks[0]);
		assertTrue(status instanceof Exception);
	}

	@Test
	public void vehiclesJsonHelperReplacesTheVehiclesAndCallsBackOnce() {
		String saloon = "{\"ID\":1,\"Name\":\"Saloon\",\"Passengers\":4,\"ServiceType\":\"Standard\",\"Suitecases\":2}";
		String mpv = "{\"ID\":3,\"Name\":\"MPV\",\"Passengers\":6,\"ServiceType\":\"Standard\",\"Suitecases\":5}";
		TableVehicles.addVehiclesData(wrapped("Vehicles", "\"Vehicle\":[" + saloon + "," + mpv + "]"), context, callback);
		TableVehicles.addVehiclesData(wrapped("Vehicles", "\"Vehicle\":[" + mpv + "]"), context, callback);
		assertEquals(2, callbacks[0]);
		DatabaseHelper db = db();
		ArrayList<Vehicle> vehicles = db.getTableVehicles().getVehicles(db.getReadableDatabase());
		db.close();
		assertEquals(1, vehicles.size());
		assertEquals("MPV", vehicles.get(0).getVehicleName());
		assertEquals(6, vehicles.get(0).getVehiclePassengers());
		assertEquals(1, settings().getTotalVehicles());
	}

	@Test
	public void placesAreReadByTypeAndFavoriteFlagAndUpdatedOnlyWhereNameStreetAndPostcodeMatch() {
		DatabaseHelper db = db();
		SQLiteDatabase dbase = db.getWritableDatabase();
		db.getTablePlaces().addPlaces(new ArrayList<Place>(Arrays.asList(place(1, "Airport", "Heathrow Airport", "Hounslow", "TW6 1EW"),
				place(21, "Station", "Victoria Station", "Victoria Street", "SW1V 1JU"),
				place(21, "Station", "Victoria Station", "Buckingham Palace Road", "SW1W 9SJ"))), dbase);
		Place flagged = place(21, "Station", "Victoria Station", "Victoria Street", "SW1V 1JU");
		flagged.setFavorite(1);
		db.getTablePlaces().updatePlace(flagged, dbase);

		assertEquals(2, db.getTablePlaces().getPlaces(dbase, "Station").size());
		// Favorites is read as a flag, not a type, so only the flagged station comes back.
		ArrayList<Place> favorites = db.getTablePlaces().getPlaces(dbase, "Favorites");
		assertEquals(1, favorites.size());
		assertEquals("Victoria Street", favorites.get(0).getStreet());
		assertEquals(3, db.getTablePlaces().getPlaces(dbase).size());
		assertTrue(db.getTablePlaces().isAirportAddress(dbase, "Heathrow Airport"));
		assertFalse(db.getTablePlaces().isAirportAddress(dbase, "Victoria Station"));
		// Emptying one type removes both stations and leaves the airport.
		db.getTablePlaces().emptyPlacesTable("Station", dbase);
		assertEquals(1, db.getTablePlaces().getPlaces(dbase).size());
		db.close();
	}

	@Test
	public void favoritesTableAddsUpdatesAndReadsBack() {
		TableFavorites favorites = new TableFavorites(db());
		favorites.addFavorites(place(11, "Hotel", "The Savoy", "Strand", "WC2R 0EZ"));
		assertEquals("The Savoy", favorites.getFavorites().getName());
		// An update with the same ID replaces the stored name, and the ID reads back unchanged.
		favorites.updateFavorites(place(11, "Hotel", "The Savoy London", "Strand", "WC2R 0EZ"));
		Place read = favorites.getFavorites();
		assertEquals("The Savoy London", read.getName());
		assertEquals(11, read.getId());
	}

	@Test
	public void readingAnEmptyTableShowsAToastInsteadOfFailing() {
		assertEquals("", new TableFavorites(db()).getFavorites().getName());
		assertEquals("No favorite place found!", ShadowToast.getTextOfLatestToast());

		DatabaseHelper db = db();
		assertEquals("", db.getTablePlaces().getPlace(db.getWritableDatabase()).getName());
		assertEquals("Please provide your Profile information", ShadowToast.getTextOfLatestToast());

		db = db();
		SQLiteDatabase dbase = db.getWritableDatabase();
		// The settings table is emptied first so that its read finds no row.
		dbase.execSQL("delete from " + TableSettings.SETTINGS_TABLE);
		assertEquals(0, db.getTableSettings().getSettings(dbase).getTotalAirports());
		assertEquals("No settings found", ShadowToast.getTextOfLatestToast());
		db.close();
	}

	@Test
	public void bookedAndSavedBookingsAreAddedReadUpdatedAndEmptied() {
		Booking job = new Booking();
		job.setJobId("501");
		job.setPickupAddress("Heathrow Airport");
		job.setJobStatus("Pending");
		Booking other = new Booking();
		other.setJobId("502");
		other.setJobStatus("Dispatched");
		Booking unnumbered = new Booking();
		unnumbered.setJobId("A1");
		DatabaseHelper db = db();
		SQLiteDatabase dbase = db.getWritableDatabase();
		// A job that can't be stored leaves none of its batch, and the next batch is stored.
		db.getTableBookedJobs().addBookedJobs(new ArrayList<Booking>(Arrays.asList(job, unnumbered)), dbase);
		db.getTableBookedJobs().addBookedJobs(new ArrayList<Booking>(Arrays.asList(other)), dbase);
		db.close();
		// Reopening the helper checks what was committed: only the second batch's job.
		db = db();
		dbase = db.getWritableDatabase();
		assertEquals(1, db.getTableBookedJobs().getBookedJobs(dbase).size());
		db.getTableBookedJobs().addBookedJobs(new ArrayList<Booking>(Arrays.asList(job)), dbase);
		// Updating a booked job marks it Cancelled, as the later read shows.
		db.getTableBookedJobs().updateBookedJob("501", dbase);
		assertEquals(2, db.getTableBookedJobs().getBookedJobs(dbase).size());
		db.getTableBookedJobs().deleteBookedJob("502", dbase);
		// The job is read back by its numeric ID, though it was stored from the string "501".
		Booking read = db.getTableBookedJobs().getBookedJob(501, dbase);
		assertEquals("Heathrow Airport", read.getPickupAddress());
		assertEquals("Cancelled", read.getJobStatus());

		// The writable database is fetched again before the next reads.
		dbase = db.getWritableDatabase();
		assertEquals(1, db.getTableBookedJobs().getBookedJobs(dbase).size());
		db.getTableBookedJobs().emptyBookedJobsTable(dbase);
		assertEquals(0, db.getTableBookedJobs().getBookedJobs(dbase).size());
		db.close();
	}

	@Test
	public void fixJsonUnwrapsTheServersAnswer() {
		// Unwrapping parses the string literal, then drops the outer name and the namespace
		// member, leaving only the inner members as an object; this holds for a list of locations
		// and for a single job object alike.
		assertEquals("{\"Locations\":[{\"ID\":1}]}", CMSRestClient.fixJson(wrapped("Airports", "\"Locations\":[{\"ID\":1}]")));
		assertEquals("{\"Jobs\":{\"jobid\":\"7\"}}", CMSRestClient.fixJson(wrapped("JobDetails", "\"Jobs\":{\"jobid\":\"7\"}")));
	}

	@Test
	public void dateUtilTriesItsPatternsInOrder() throws Exception {
		// Patterns are tried in the order given, so the longer pattern with the time comes first.
		DateUtil.setDateTimeFormatters(new String[]{"dd/MM/yyyy HH:mm", "dd/MM/yyyy"});
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		assertEquals("2030-12-24 09:30", format.format(DateUtil.getDate("24/12/2030 09:30")));
		// A date without a time fails the first pattern and is parsed by the second, at midnight.
		assertEquals("2030-12-24 00:00", format.format(DateUtil.getDate("24/12/2030")));
		// A string no pattern matches gives null, not an exception.
		assertNull(DateUtil.getDate("Christmas"));
		assertEquals("2030-12-24 00:00", format.format(DateUtil.getDate("2030-12-24", "yyyy-MM-dd")));
		// The cast picks the single-pattern overload; with a null pattern the configured list is
		// used, giving midnight here.
		assertEquals("2030-12-24 00:00", format.format(DateUtil.getDate("24/12/2030", (String) null)));
		assertEquals("09:30", DateUtil.toStringFormattedDateTime(DateUtil.getDate("24/12/2030 09:30"), "HH:mm"));
	}
}
