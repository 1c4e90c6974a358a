/*
 * Settings screen that shows how many airports, hotels, stations and vehicles are stored locally
 * and when each was last synced, and lets the user resync one type or all four from the CMS web
 * service. Each sync button goes through loadDataFromServer, which starts getVehicles and/or
 * getPlaces. Their handlers parse the JSON reply and pass the list to addVehiclesData or
 * addPlacesData. Those methods replace the stored rows, write the sync date and count to the
 * settings record, and refresh the labels through getSettingToDisplay. Favorites captured in
 * onCreate are written back on pause, and the shared syncAll and enableInternetMessage flags
 * decide which errors the callbacks show.
 */
package co.dorvalin.cmsmobilebookerlib.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import co.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper;
import co.dorvalin.cmsmobilebookerlib.DBHelper.TableSettings;
import co.dorvalin.cmsmobilebookerlib.Data.Place;
import co.dorvalin.cmsmobilebookerlib.Data.Settings;
import co.dorvalin.cmsmobilebookerlib.Data.Vehicle;
import co.dorvalin.cmsmobilebookerlib.R;
import co.dorvalin.cmsmobilebookerlib.Web.CMSRestClient;
import co.dorvalin.cmsmobilebookerlib.Web.InternetAccess;
import co.dorvalin.cmsmobilebookerlib.util.UIHelper;

import com.google.analytics.tracking.android.EasyTracker;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses lint's locale warning for the two SimpleDateFormat uses below, so the sync dates are
 * formatted in the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class SettingsActivity extends Activity{

	ImageButton btnSyncAirports, btnSyncHotels, btnSyncSatations, btnSyncVehicles;
	TextView textViewAirports, textViewHotels, textViewStations, textViewVehicles;
	TextView textViewAirportsLastUpdateOn, textViewHotelsLastUpdateOn, textViewStationsLastUpdateOn, textViewVehiclesLastUpdateOn;
	Button btnSyncAll;

	
	/**
	 * Every method that touches the database reassigns this to a fresh helper and closes it before
	 * returning, so no connection stays open between calls.
	 */
	DatabaseHelper db; 

	String TAG =  "com.dorvalin.cmsmobilebookerlib.Activities.SettingsActivity";

	InternetAccess internetAcess = new InternetAccess();
	
	/**
	 * Favorites snapshot read in onCreate and written back by setFavorites on pause. The local
	 * list of the same name in getPlaces is a separate list of parsed server places.
	 */
	private ArrayList<Place> placesList;

	private ProgressDialog dialog;
	/**
	 * True while the last request was started with "All". It hides the place requests'
	 * server-unreachable dialog and the empty-vehicles sync prompt in getSettingToDisplay.
	 */
	private boolean syncAll = false;
	/**
	 * Read by the place requests' connection-failure handler when that callback runs.
	 * loadDataFromServer clears it for "All", so a lost connection during a full sync is reported
	 * only by the vehicles request.
	 */
	private boolean enableInternetMessage = true;
	UIHelper uiHelper;
	

	TextView textViewVersionName;
	
	/**
	 * Private preferences file in which addVehiclesData and onBackPressed set the
	 * settingsavailable flag to true.
	 */
	SharedPreferences prefs;

	/**
	 * The progress dialog is created before init because getSettingToDisplay, run from init, can
	 * offer a full sync at once, and that sync's requests show the dialog. Favorites are read
	 * before init, so the snapshot is taken before any sync started from this screen.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		dialog = new ProgressDialog(this);

		textViewVersionName = (TextView) findViewById(R.id.textViewVersionName);		
		
		
		// A missing package entry only leaves the version label unset; the stack trace is printed
		// and setup continues.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = pInfo.versionName;
			textViewVersionName.setText("Version: " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		getFavorites();
		

		init();

	}

	/**
	 * Asks the places table for the "Favorites" list on a read-only connection and keeps it in
	 * placesList for setFavorites. The helper is closed straight after the read.
	 */
	private void getFavorites() {
		Log.d(TAG, "getFavorites() Started");
		db =  new DatabaseHelper(getApplicationContext());
		SQLiteDatabase dbase = db.getReadableDatabase();
		placesList = db.getTablePlaces().getPlaces(dbase , "Favorites");
		db.close();
		Log.d(TAG, "getFavorites() End!");
	}
	
	/**
	 * Writes the favorites captured in onCreate back through updatePlace. The list is cleared
	 * afterwards, so only the first pause after creation writes anything. A null or empty list
	 * writes nothing. Each place sync keeps the favorites itself (addPlacesData).
	 */
	private void setFavorites() {
		Log.d(TAG, "setFavorites() Started");
		if (placesList!= null && placesList.size() != 0){
		db = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase dbase = db.getWritableDatabase();
		Place place ;
		for (int i = 0; i < placesList.size(); i++) {
			place = placesList.get(i);
			if(place != null){
				db.getTablePlaces().updatePlace(place , dbase);
			}
		}
		db.close();
		placesList.clear();
		}
		Log.d(TAG, "setFavorites() End!");
	}

	/**
	 * Replaces the stored places of one type with a freshly parsed list. The type string picks
	 * which place type is emptied and which settings columns get the sync date and count. For
	 * example, "Hotels" with 120 entries empties the "Hotel" rows, stores the date and "120" as
	 * the hotel total, then inserts all 120 places. The labels are refreshed at the end.
	 */
	public void addPlacesData(ArrayList<Place> placesList , String PlacesType) {
		Log.d(TAG, "addPlacesData() Started");
		
		// Full weekday name, two-digit day, full month name and four-digit year. The text is
		// stored as it is and shown directly in the last-update label.
		String dateFormat = "EEEE, dd MMMM, yyyy";
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		String currentDate = format.format(new Date());


		db = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase dbase = db.getWritableDatabase();
		// The favorites stored now are set again on the new rows below.
		ArrayList<Place> favorites = db.getTablePlaces().getPlaces(dbase, "Favorites");
		
		if (PlacesType == "Airports"){
			//Airports
			db.getTablePlaces().emptyPlacesTable("Airport", dbase);
			db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE, TableSettings.colSettingsAirportsSyncDate, currentDate , dbase);
			db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE, TableSettings.colSettingsTotalAirports, String.valueOf(placesList.size()) ,dbase);
		}
		
		if (PlacesType == "Hotels"){
			//Hotels
			db.getTablePlaces().emptyPlacesTable("Hotel", dbase);
			db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE, TableSettings.colSettingsHotelsSyncDate, currentDate , dbase);
			db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE, TableSettings.colSettingsTotalHotels, String.valueOf(placesList.size()) ,dbase);
		}
		
		if (PlacesType == "Stations"){
			//Stations
			db.getTablePlaces().emptyPlacesTable("Station", dbase);
			db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE, TableSettings.colSettingsStationsSyncDate, currentDate , dbase);
			db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE, TableSettings.colSettingsTotalStations, String.valueOf(placesList.size()) ,dbase);
		}
		
		// Runs after the matching type was emptied, so a resync replaces that type's rows rather
		// than adding to them.
		db.getTablePlaces().addPlaces(placesList, dbase);
		for (Place favorite : favorites) db.getTablePlaces().updatePlace(favorite, dbase);
		db.close();
		Log.d(TAG, "addPlacesData() Completed!");
		// Refreshing here also reruns the empty-vehicles check. After a single place sync with
		// zero stored vehicles, the full-sync prompt appears again.
		getSettingToDisplay();
	}

	/**
	 * Same replace-and-record steps as addPlacesData, but for vehicles and with no favorites to
	 * keep. It then marks settings as available in preferences, so on this path the flag is set
	 * only after a vehicle reply that parsed without error.
	 */
	public void addVehiclesData(ArrayList<Vehicle> vehiclesList){
		Log.d(TAG, "addVehiclesData() Started");
		String dateFormat = "EEEE, dd MMMM, yyyy";
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		String currentDate = format.format(new Date());

		db = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase dbase = db.getWritableDatabase();
		db.getTableVehicles().emptyVehiclesTable(dbase);

		db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE, TableSettings.colSettingsVehiclesSyncDate, currentDate , dbase);
		db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE, TableSettings.colSettingsTotalVehicles, String.valueOf(vehiclesList.size()) ,dbase);
		db.getTableVehicles().addVehicles(vehiclesList, dbase);
		db.close();
		Log.d(TAG, "addVehiclesData() Completed!");
		getSettingToDisplay();
		
		prefs = this.getSharedPreferences(
				  "com.dorvalin.cms_mobile_booker", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(getString(R.string.settingsavailable), true);
		editor.commit();
		
	}

	/**
	 * Favorites go back to the database before the framework's own pause handling runs.
	 */
	protected void onPause() {
		setFavorites(); 
		super.onPause();
	}

	
	
	/**
	 * Leaving by back marks settings as available whether or not any sync succeeded, then the
	 * default back handling runs.
	 */
	public void onBackPressed() {
		prefs = this.getSharedPreferences(
				  "com.dorvalin.cms_mobile_booker", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(getString(R.string.settingsavailable), true);
		editor.commit();
		
		super.onBackPressed();
	}

	/**
	 * Binds the labels and the five sync buttons, then fills the labels from the settings record.
	 * Each button passes its type string to loadDataFromServer; the sync-all button is looked up
	 * under the btnBookingConfirmedOK id.
	 */
	public void init(){

		textViewAirports = (TextView) findViewById(R.id.textViewAirports);
		textViewHotels = (TextView) findViewById(R.id.textViewHotels);
		textViewStations = (TextView) findViewById(R.id.textViewStations);
		textViewVehicles = (TextView) findViewById(R.id.textViewVehicles);
		textViewAirportsLastUpdateOn = (TextView) findViewById(R.id.textViewAirportsLastUpdateOn);
		textViewHotelsLastUpdateOn = (TextView) findViewById(R.id.textViewHotelsLastUpdateOn);
		textViewStationsLastUpdateOn = (TextView) findViewById(R.id.textViewStationsLastUpdateOn);
		textViewVehiclesLastUpdateOn = (TextView) findViewById(R.id.textViewVehiclesLastUpdateOn);       
		
		// Must exist before getSettingToDisplay runs at the end of init, because the full-sync
		// prompt is shown through it.
		uiHelper = new UIHelper(this);
		
		btnSyncAll  = (Button) findViewById(R.id.btnBookingConfirmedOK);
		btnSyncAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDataFromServer("All");
			}

		});

		btnSyncAirports = (ImageButton) findViewById(R.id.btnSyncAirports);
		btnSyncAirports.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDataFromServer("Airports");
			}

		});

		btnSyncHotels = (ImageButton) findViewById(R.id.btnSyncHotels);
		btnSyncHotels.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDataFromServer("Hotels");
			}

		});

		btnSyncSatations   = (ImageButton) findViewById(R.id.btnSyncSatations);
		btnSyncSatations.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDataFromServer("Stations");
			}

		});

		btnSyncVehicles = (ImageButton) findViewById(R.id.btnSyncVehicles);
		btnSyncVehicles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDataFromServer("Vehicles");
			}

		});


		getSettingToDisplay();	
	}

	/**
	 * Reads the single settings record and shows each type's total in its label, with the stored
	 * sync-date text under it. For example, an airport total of 35 gives "Airports (35)".
	 */
	private void getSettingToDisplay(){
		Log.d(TAG, "getSettingToDisplay() Started");
		db = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase dbase = db.getWritableDatabase();
		Settings mySettings = db.getTableSettings().getSettings(dbase);


		db.close();

		String txtAirports = "Airports (" + mySettings.getTotalAirports() + ")";
		String txtHotels = "Hotels (" + mySettings.getTotalHotels() + ")";
		String txtStations = "Stations (" + mySettings.getTotalStations() + ")";
		String txtVehicles = "Vehicles (" + mySettings.getTotalVehicles() + ")";

		textViewAirports.setText(txtAirports);
		textViewHotels.setText(txtHotels);
		textViewStations.setText(txtStations);
		textViewVehicles.setText(txtVehicles);
		
		 

		textViewAirportsLastUpdateOn.setText(mySettings.getAirportsSyncDate());
		textViewHotelsLastUpdateOn.setText(mySettings.getHotelsSyncDate());
		textViewStationsLastUpdateOn.setText(mySettings.getStationsSyncDate());
		textViewVehiclesLastUpdateOn.setText(mySettings.getVehiclesSyncDate());
		Log.d(TAG, "getSettingToDisplay() Completed!");
		
		// A vehicle total of 0 is treated as never synced. Unless a full sync is already running,
		// the user is offered one, and its button starts loadDataFromServer("All").
		if ((mySettings.getTotalVehicles() == 0)) {
			if (syncAll == false){
				uiHelper.showOKDialogOnGuiThread(getString(R.string.synchronize_all_application_settings), "Synchronize", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						loadDataFromServer("All");
					}
				});
				
			}
		}

	}
	
	/**
	 * Shows the shared progress dialog, checks connectivity, and only then requests the vehicle
	 * list at the given relative URL. The connection-failure branch closes the dialog and
	 * re-enables the buttons itself, because the onFinish below belongs to the inner request,
	 * which is never made in that case.
	 */
	public void getVehicles(final String url) throws JSONException {
		dialog.setMessage(getString(R.string.synchronizing));
		dialog.show();
		final String URL = url;
		CMSRestClient.hasActiveInternetConnection(new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// isShowing avoids a second dismiss. An IllegalArgumentException from dismissing a
				// dialog whose window is already detached is ignored.
				if (dialog.isShowing()){
					try {
						dialog.dismiss();  
					} catch (final IllegalArgumentException e) {
						// Do nothing.
					}
				}
				uiHelper.showErrorDialog(getString(R.string.internet_not_available));
				btnSyncAirports.setEnabled(true);
				btnSyncHotels.setEnabled(true);
				btnSyncSatations.setEnabled(true);
				btnSyncVehicles.setEnabled(true);
				btnSyncAll.setEnabled(true);
			}

			public void onSuccess(int arg0, String arg1) {
				CMSRestClient.get(URL, null, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						ArrayList<Vehicle> vehiclesList = new ArrayList<Vehicle>();
						String myResponse;
						try {
							// After fixJson, the reply must be an object holding a "Vehicle"
							// array, and each item must carry ID, Name, Passengers, ServiceType
							// and Suitecases.
							myResponse = CMSRestClient.fixJson(response);
							JSONArray jsonArray = new JSONObject(myResponse)
							.getJSONArray("Vehicle");
							for (int i = 0; i < jsonArray.length(); i++) {
								Vehicle vehicle = new Vehicle();
								JSONObject vehicleObject = jsonArray
										.getJSONObject(i);

								vehicle.setVehicleID(vehicleObject
										.getInt("ID"));

								vehicle.setVehicleName(vehicleObject
										.getString("Name"));

								vehicle.setVehiclePassengers(vehicleObject
										.getInt("Passengers"));

								vehicle.setVehicleServiceType(vehicleObject
										.getString("ServiceType"));

								vehicle.setVehicleSuitecases(vehicleObject
										.getInt("Suitecases"));

								vehiclesList.add(vehicle);
							}

						} catch (Exception ex) { 
							// Any exception, including one missing key or wrong type in a single
							// item, drops the whole list. The buttons are re-enabled here as well
							// as in onFinish.
							Log.e(TAG, ex.toString());  
							uiHelper.showErrorDialog("Vehicles are not available");
							btnSyncAirports.setEnabled(true);
							btnSyncHotels.setEnabled(true);
							btnSyncSatations.setEnabled(true);
							btnSyncVehicles.setEnabled(true);
							btnSyncAll.setEnabled(true);
							return;
						} 
						// Reached only when the whole list parsed, so a bad response keeps the
						// stored vehicles.
						addVehiclesData(vehiclesList);
					}

					
					// Shown when the vehicle request itself fails, even during a full sync;
					// onFinish still cleans up afterwards.
					public void onFailure(Throwable e, String response) {
						uiHelper.showErrorDialog(getString(R.string.server_unreachable));
					}

					// Runs after either outcome of the vehicle request and restores the dialog and
					// all five buttons.
					@Override
					public void onFinish() {
						if (dialog.isShowing()){
							try {
								dialog.dismiss();  
							} catch (final IllegalArgumentException e) {
								// Do nothing.
							}
						}
						btnSyncAirports.setEnabled(true);
						btnSyncHotels.setEnabled(true);
						btnSyncSatations.setEnabled(true);
						btnSyncVehicles.setEnabled(true);
						btnSyncAll.setEnabled(true);
					}
				});

			}
		});

	}

	/**
	 * Same connectivity-then-fetch flow as getVehicles, for one place type. Whether the URL
	 * contains "Airports", "Hotels" or "Stations" decides the place type, the error wording and
	 * which addPlacesData call runs.
	 */
	public void getPlaces(final String url) throws JSONException {
		dialog.setMessage(getString(R.string.synchronizing));
		dialog.show();
		final String URL = url;

		CMSRestClient.hasActiveInternetConnection(new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				if (dialog.isShowing()){
					try {
						dialog.dismiss();  
					} catch (final IllegalArgumentException e) {
						// Do nothing.
					}
				}
				// Hidden during a full sync, where the vehicles request in the same run shows this
				// error.
				if (enableInternetMessage){
					uiHelper.showErrorDialog(getString(R.string.internet_not_available));
				}
				btnSyncAirports.setEnabled(true);
				btnSyncHotels.setEnabled(true);
				btnSyncSatations.setEnabled(true);
				btnSyncVehicles.setEnabled(true);
				btnSyncAll.setEnabled(true);
			}

			public void onSuccess(int arg0, String arg1) {
				CMSRestClient.get(URL, null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						ArrayList<Place> placesList = new ArrayList<Place>();
						String myResponse;
						try {
							myResponse = CMSRestClient.fixJson(response);
							// Expects an object holding a "Locations" array. Each item needs ID,
							// Name, Street, PostCode, Latitude, Longitude and FullAddress, or the
							// whole reply is rejected.
							JSONArray jsonArray = new JSONObject(myResponse).getJSONArray("Locations");
							for (int i = 0; i < jsonArray.length(); i++) {
								Place place = new Place();
								JSONObject placeObject = jsonArray.getJSONObject(i);

								// Example: a URL ending in GetAllHotels matches only "Hotels", so
								// every parsed item becomes a "Hotel".
								if (URL.contains("Airports"))
									place.setPlaceType("Airport");
								if (URL.contains("Hotels"))
									place.setPlaceType("Hotel");
								if (URL.contains("Stations"))
									place.setPlaceType("Station");

								place.setId(placeObject.getInt("ID"));
								// Single quotes are removed from name and street, so "St John's"
								// is stored as "St Johns"; post code and full address keep theirs.
								place.setName(placeObject.getString("Name").replaceAll("'", ""));
								place.setStreet(placeObject.getString("Street").replaceAll("'", ""));
								
								place.setPostCode(placeObject.getString("PostCode"));
								place.setLatitude(placeObject.getDouble("Latitude"));
								place.setLongitude(placeObject.getDouble("Longitude"));
								place.setFullAddress(placeObject.getString("FullAddress"));
								// Every synced place starts as not a favorite; addPlacesData sets
								// the stored favorites again.
								place.setFavorite(0);

								placesList.add(place);
							}
						} catch (Exception ex) {  
							String message = "";
							Log.e(TAG, ex.toString());
							if (URL.contains("Airports"))
								message = "Airports";
							if (URL.contains("Hotels"))
								message = "Hotels";
							if (URL.contains("Stations"))
								message = "Stations";

							uiHelper.showErrorDialog(message + " are not available");
							btnSyncAirports.setEnabled(true);
							btnSyncHotels.setEnabled(true);
							btnSyncSatations.setEnabled(true);
							btnSyncVehicles.setEnabled(true);
							btnSyncAll.setEnabled(true);
							// The stored places of that type stay as they are.
							return;
						}

						// Reached only when every item parsed. The URL's type again selects the
						// string that addPlacesData matches.
						if (URL.contains("Airports"))
							addPlacesData(placesList, "Airports");
						if (URL.contains("Hotels"))
							addPlacesData(placesList, "Hotels");
						if (URL.contains("Stations"))
							addPlacesData(placesList, "Stations");

					}
					
					public void onFailure(Throwable e, String response) {
						// During a full sync, a server failure for a place request is not
						// reported; only the vehicle request's failure is shown.
						if (syncAll == false){
						uiHelper.showErrorDialog(getString(R.string.server_unreachable));
						}
					}

					@Override
					public void onFinish() {
						if (dialog.isShowing()){
							try {
								dialog.dismiss();  
							} catch (final IllegalArgumentException e) {
								// Do nothing.
							}
						}
						btnSyncAirports.setEnabled(true);
						btnSyncHotels.setEnabled(true);
						btnSyncSatations.setEnabled(true);
						btnSyncVehicles.setEnabled(true);
						btnSyncAll.setEnabled(true);
					}
				});

			}
		});
	}


	/**
	 * Starts one or more sync requests for the given type string, matched with contains, so "All"
	 * starts all four: vehicles, then airports, hotels and stations. The requests run at the same
	 * time and share one progress dialog and one set of buttons, which each request's handlers
	 * re-enable.
	 */
	public void loadDataFromServer(String dataType) {
		// Buttons are disabled before any request starts so a second sync cannot be launched from
		// them; each request's failure and finish handlers enable them again.
		btnSyncAirports.setEnabled(false);
		btnSyncHotels.setEnabled(false);
		btnSyncSatations.setEnabled(false);
		btnSyncVehicles.setEnabled(false);
		btnSyncAll.setEnabled(false);
		
		if (dataType.contains("All")){
			syncAll = true;
		} else {
			syncAll = false;
		}
		
		

		if (dataType.contains("Vehicles") || (dataType.contains("All"))) {
			try {
				getVehicles("CmsWS/cms/json/GetAllVehicles");
			} catch (JSONException e) {
				e.printStackTrace(); 
			}
		}
		
		// Set after the vehicles request starts, but read only when a place request's connectivity
		// check fails, so it governs all three place requests.
		if (syncAll){
			enableInternetMessage = false;
		} else {
			enableInternetMessage = true;
		}

		if (dataType.contains("Airports") || (dataType.contains("All"))) {
			try {
				getPlaces("CmsWS/cms/json/GetAllAirports");
			} catch (JSONException e) {
				e.printStackTrace(); 
			}
		}

		if (dataType.contains("Hotels") || (dataType.contains("All"))) {
			try {
				getPlaces("CmsWS/cms/json/GetAllHotels");
			} catch (JSONException e) {
				e.printStackTrace(); 
			}
		}

		if (dataType.contains("Stations") || (dataType.contains("All"))) {
			try {
				getPlaces("CmsWS/cms/json/GetAllStations");
			} catch (JSONException e) {
				e.printStackTrace(); 
			}
		}
		
		
	}
	 
	@Override
	protected void onStart() { 
	  super.onStart();
	  // Reports the screen's start to Google Analytics through EasyTracker; onStop below reports
	  // the matching stop.
	  EasyTracker.getInstance().activityStart(this);
	  
	}
	 
	@Override
	protected void onStop() { 
	  super.onStop();
	  EasyTracker.getInstance().activityStop(this);
	}
	
	
	
}
