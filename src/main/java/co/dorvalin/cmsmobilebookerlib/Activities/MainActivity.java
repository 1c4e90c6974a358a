/*
 * Runs the app's main screen: a four-button grid that opens the booking, bookings, profile or
 * settings screens, plus a startup sync that downloads airports, hotels, stations and vehicles
 * into the local database. onCreate snapshots the favorite places, then syncAll() decides whether
 * to call loadDataFromServer(). That method starts four asynchronous requests; each checks
 * internet access through CMSRestClient, fetches JSON, parses it into model objects and hands the
 * list to addPlacesData or addVehiclesData, which replace the stored rows and record a sync date
 * and count in the settings table. The requests share one progress dialog and the
 * isInternetAvailable and isServerUnreachable flags, which keep their error dialogs from
 * repeating.
 */
package co.dorvalin.cmsmobilebookerlib.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.dorvalin.cmsmobilebookerlib.CustomListViewAdapter;
import co.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper;
import co.dorvalin.cmsmobilebookerlib.DBHelper.TableSettings;
import co.dorvalin.cmsmobilebookerlib.Data.Place;
import co.dorvalin.cmsmobilebookerlib.Data.Profile;
import co.dorvalin.cmsmobilebookerlib.Data.RowItem;
import co.dorvalin.cmsmobilebookerlib.Data.Vehicle;
import co.dorvalin.cmsmobilebookerlib.R;
import co.dorvalin.cmsmobilebookerlib.Web.CMSRestClient;
import co.dorvalin.cmsmobilebookerlib.util.UIHelper;

import com.google.analytics.tracking.android.EasyTracker;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat") public class MainActivity extends Activity{

	/**
	 * The grid click handler relies on this order: position 0 is Start Booking, 1 Bookings, 2
	 * Profile, 3 Settings.
	 */
	static final String[] MAIN_BUTTONS = new String[]{"Start Booking","Bookings","Profile","Settings"};

	DatabaseHelper db;
	
	/**
	 * One progress dialog is shared by all four sync requests. Each request shows it and each
	 * request's failure or finish path hides it, so it closes when the first request ends.
	 */
	private ProgressDialog dialog;
	private TextView tvNameMain;
	GridView gridView;
	
	private Profile profile;
	
	SharedPreferences.Editor editor;
	/**
	 * Holds the favorites read in onCreate. setFavorites() clears it after writing, so only the
	 * first onPause after creation writes anything back.
	 */
	private ArrayList<Place> placesList;
	
	String TAG = "com.dorvalin.cmsmobilebookerlib.Activities.MainActivity";

	UIHelper uiHelper;
	 
	/**
	 * Set to false when a connectivity check fails, so only the first failing request shows the
	 * no-internet dialog. Only the vehicles request's onFinish sets it back to true.
	 */
	private  boolean isInternetAvailable = true;
	 
	Intent myIntent;
	 
	private Dialog listDialog;
	 
	private SharedPreferences prefs;
    /**
     * Name of the private shared preferences file that holds the settingsavailable and
     * isnameavailable flags.
     */
    String cmsPreferences = "com.dorvalin.cms_mobile_booker";
    /**
     * Set once a download fails so the server-unreachable dialog appears only once. Nothing in
     * this class resets it, so it stays set for the life of the activity instance.
     */
    private boolean isServerUnreachable = false;
    
    /**
     * Read in each places request's onFinish to open booking after a sync; startBooking() clears
     * it.
     */
    private boolean isStartBooking = false;
    
    /**
     * Opens BookingActivity and clears isStartBooking, so a later request finish does not open it
     * a second time.
     */
    private void startBooking() {
		myIntent = new Intent(this, BookingActivity.class);
	    startActivity(myIntent);
	    isStartBooking = false;
	}
    
    /**
     * Returns true only when the Wi-Fi network is connected or connecting; any other state, such
     * as mobile data only, gives false. syncAll() uses this to skip downloads once settings exist.
     */
    private boolean wifiConnected()
	 {
		 Log.d(TAG,"wifiConnected() Started");  
		 
		 boolean returnValue = true; 
		 
		 ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		 if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) 
		 {
			  Log.d(TAG,"wifiConnected()return=true");  
			 returnValue = true;    
		 } else{
			 Log.d(TAG,"wifiConnected()return=false");  
			 returnValue = false;
		 }
		 return returnValue;
	 }
	 
    @Override
	protected void onPause(){
		 Log.d(TAG,"onPause() Started");  
		setFavorites();
		super.onPause();
		 Log.d(TAG,"onPause() Completed");  
	 } 
	 @Override
		protected void onResume(){
			 
			// Fills the name label from the stored profile only when the isnameavailable flag is
			// set. tvNameMain is already found at this point because onCreate runs first.
			prefs = getSharedPreferences(cmsPreferences, MODE_PRIVATE);
			boolean isNameAvailable = prefs.getBoolean(getString(R.string.isnameavailable), false);
			if(isNameAvailable){
				setProfileData();
			}
			super.onResume();	
		 }
	 
	 @Override
	 protected void onStart() {
	 	// Paired with activityStop in onStop, so analytics covers the span in which this screen is
	 	// started.
	 	super.onStart();
	 	  EasyTracker.getInstance().activityStart(this);
	 }
	 
	 @SuppressLint("NewApi") @Override
     public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_main);
		 
		 dialog = new ProgressDialog(this);
		 
		 uiHelper = new UIHelper(this);
		 
		 Display display = getWindowManager().getDefaultDisplay();
		 int buttonHeight = display.getHeight();

		 // The button area takes 45% of the screen height and is pinned to the bottom. On a
		 // 1280-pixel-high display, buttonHeight becomes (int)(1280*0.45) = 576.
		 buttonHeight = (int) (buttonHeight*0.45);

		 RelativeLayout targetItem  = (RelativeLayout) findViewById(R.id.relativeLayoutMainScreenButtons);
		 RelativeLayout.LayoutParams adaptLayout = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,buttonHeight);

		 adaptLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		targetItem.setLayoutParams(adaptLayout);
		
		prefs = getSharedPreferences(cmsPreferences, MODE_PRIVATE);
		editor = prefs.edit(); 
		editor.commit();
		
		// Favorites are read before syncAll(), which empties and refills the places table; each
		// place sync sets the favorites stored before it again, and this snapshot is also written
		// back in onPause().
		getFavorites();
		syncAll();
	 
		tvNameMain = (TextView) findViewById(R.id.tvNameMain);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(new ImageAdapter(this,MAIN_BUTTONS));
		 
		 gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 	
 	            @Override
 	            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
 	                                	             	                                    
 	            	// Booking starts only when isProfileAvailable() finds a stored name; otherwise
 	            	// that method has already opened the profile screen.
 	            	if(position == 0) {
 	            		if(isProfileAvailable()) {
 	            			startBooking();
 	            		}
 	            	}
 	            	
 	            	if (position == 1){
 	                	showBookingsDialog();
 	                }
 	            	 
 	            	if (position == 2){
 	                	myIntent = new Intent(MainActivity.this, ProfileActivity.class);
 	                   startActivity(myIntent);
 	                }
 	            	 
 	            	if (position == 3){
  	                	myIntent = new Intent(MainActivity.this, SettingsActivity.class);
  	                   startActivity(myIntent);
  	                }
 	                }
 	        });
		 
	 }
	 
	 /**
	  * Downloads everything when the settingsavailable flag is false or when Wi-Fi is up.
	  * addVehiclesData sets that flag, so the flag is false until a vehicle download has been
	  * saved. With the flag set and no Wi-Fi, nothing is downloaded and the stored tables are used
	  * as they are.
	  */
	 private void syncAll() {
			prefs = getSharedPreferences(cmsPreferences, MODE_PRIVATE);
	    	boolean isApplicationSettingsAvailable = prefs.getBoolean(getString(R.string.settingsavailable), false);
	    	
			if ((isApplicationSettingsAvailable == false) || (wifiConnected())) {
				loadDataFromServer();
				
			}
	 }
	 
  //Vehicles
	 public void getVehicles(String url) throws JSONException{
    	 
    	 // Shows the shared dialog, checks connectivity, then fetches the vehicle list from url.
    	 // Both steps are asynchronous, so the method returns before any data arrives.
    	 dialog.setMessage(getString(R.string.synchronizing));
		 dialog.show();
    	 
      final String URL = url; 
     
      CMSRestClient.hasActiveInternetConnection(new AsyncHttpResponseHandler() {
    	    @Override
    	    public void onFailure(Throwable error, String content) {  
    	    	
 				if (dialog.isShowing()) {	
 				    try {dialog.dismiss();} catch (IllegalArgumentException e) {}
 				}
 	
   	            if(isInternetAvailable){
    	    		uiHelper.showErrorDialog(getString(R.string.internet_not_available));
    	    		isInternetAvailable = false;
    	    	}    	
    	    }
    	    @Override
    	    public void onSuccess(int statusCode, String responseBody) {
    	    			    	    	
 	        CMSRestClient.get(URL, null, new AsyncHttpResponseHandler(){
    		    @Override
    		    public void onSuccess(String response) {
    		    		
				ArrayList<Vehicle> vehiclesList = new ArrayList<Vehicle>();  
    		    	
				try {    		    
    		    		   // The body passes through CMSRestClient.fixJson before parsing. The
    		    		   // result must be an object whose "Vehicle" key holds an array of
    		    		   // objects with ID, Name, Passengers, ServiceType and Suitecases.
    		    		   String myResponse = CMSRestClient.fixJson(response);				

				       JSONObject obj = new JSONObject(myResponse);
				       JSONArray jsonArray = obj.getJSONArray("Vehicle");
						
				     for(int i =0; i < jsonArray.length(); i++){ 
				        Vehicle vehicle = new Vehicle();
				        	
				        JSONObject vehicleObject = jsonArray.getJSONObject(i);
				        vehicle.setVehicleID(vehicleObject.getInt("ID"));
				        vehicle.setVehicleName(vehicleObject.getString("Name"));
				        vehicle.setVehiclePassengers(vehicleObject.getInt("Passengers"));
				        vehicle.setVehicleServiceType(vehicleObject.getString("ServiceType"));
				        vehicle.setVehicleSuitecases(vehicleObject.getInt("Suitecases"));
				        				             
				        vehiclesList.add(vehicle);
				     }
    		         }
    		    	catch(Exception ex)
    		    		{  
    		    		// Any exception, such as a missing key or a wrong value type, ends parsing
    		    		// at once and shows an error instead of saving part of the list.
    		    		Log.e(TAG,ex.toString());
    		    		uiHelper.showErrorDialog("Vehicles are not available");
    		    		return;
    		    		}   
   			    	
    		    	// Reached only when the whole list parsed, so a bad response keeps the stored
    		    	// vehicles and their count.
    		    	addVehiclesData(vehiclesList); 	
    		    	}
    		     	
    		    @Override
    		    public void onFailure(Throwable e, String response) {
 
    		    	if(!isServerUnreachable) {
    		    		uiHelper.showErrorDialog(getString(R.string.server_unreachable));
    		    		isServerUnreachable = true;
    		    	}
    		    	
    		    }
    		    
    		    @Override
    		    public void onFinish() {    		    	    		    	  				
    		    	if (dialog.isShowing()) {	
    		    		    try {dialog.dismiss();} catch (IllegalArgumentException e) {}
    		    		}    		    	    		    		    		    	
    		    	// Restored here so a later sync can show the no-internet dialog again. This
    		    	// line runs only after the connectivity check has succeeded.
    		    	isInternetAvailable = true;
    		    	    		    }
    		});
    	    }});	    		   		    	
    	
     }
	 
	 /**
	  * Reads the current favorite places into the placesList field. Like every database method
	  * here, it opens its own DatabaseHelper and closes it when done.
	  */
	 private void getFavorites(){
		   
		    Log.d(TAG,"getFavorites() Started");  
			db = new DatabaseHelper(getApplicationContext());
			
			SQLiteDatabase dbase = db.getReadableDatabase();
			placesList = db.getTablePlaces().getPlaces(dbase,"Favorites");
			
			db.close();
			Log.d(TAG,"getFavorites() End!"); 
			
			return;
	   }
	 
	 /**
	  * Writes each snapshot place back through updatePlace, skipping null entries, then clears the
	  * list. A null or empty list returns before the database is opened.
	  */
	 private void setFavorites(){
		    if(placesList == null) return;		   
		    if(placesList.size() == 0) return;
		   	
			db = new DatabaseHelper(getApplicationContext());
		    SQLiteDatabase dbase = db.getWritableDatabase();

		    Log.d(TAG,"setFavorites() Started");  
		  	
		   for(int i=0; i < placesList.size(); i++){
			   Place place = placesList.get(i);				   
			   if(place != null) db.getTablePlaces().updatePlace(place,dbase);
		    }
		   
		   db.close();
		   placesList.clear();
		   
		   Log.d(TAG,"setFavorites() End!"); 
		}
	 
  //Places 
	 public void getPlaces(String url) throws JSONException{
    	 
    	 // Follows the same flow as getVehicles, for one place type chosen by the url. A url
    	 // containing "Airports" gives each place the type "Airport", "Hotels" gives "Hotel" and
    	 // "Stations" gives "Station".
    	 dialog.setMessage(getString(R.string.synchronizing));
		 dialog.show();
		 
		 final String URL = url;
			 
		 CMSRestClient.hasActiveInternetConnection(new AsyncHttpResponseHandler() {
	    	    @Override
	    	    public void onFailure(Throwable error, String content) {  
	    	    	
	 				if (dialog.isShowing()) {	
					    try {dialog.dismiss();} catch (IllegalArgumentException e) {}
					}
	 	
	   	            if(isInternetAvailable){
	    	    		uiHelper.showErrorDialog(getString(R.string.internet_not_available));
	    	    		isInternetAvailable = false;
	    	    	}    	
	    	    }
	    	    @Override
	    	    public void onSuccess(int statusCode, String responseBody) {
	 	    	    		    	    	
	    	// Sets the client timeout to 5*60*1000 = 300000 before the places download, in
	    	// whatever unit CMSRestClient uses.
	    	CMSRestClient.setTimeOut(5*60*1000);	
	    	    	
	       CMSRestClient.get(URL, null, new AsyncHttpResponseHandler(){
	      		 
	      	        @Override
	      	        public void onSuccess(String response) {
	      	        	
	    		        // This local list hides the placesList field, so the favorites snapshot is
	    		        // left untouched.
	    		        ArrayList<Place> placesList = new ArrayList<Place>();
			   
	    		    	try {
			  	              	      	                	
	    		    		   String myResponse = CMSRestClient.fixJson(response);	 
	    		    		   
						       JSONObject obj = new JSONObject(myResponse);
						
						       // Places of every type arrive under the "Locations" key.
						       JSONArray jsonArray = obj.getJSONArray("Locations");
						
						     for(int i =0; i < jsonArray.length(); i++){ 
						        Place place = new Place();
						        	
						        JSONObject placeObject = jsonArray.getJSONObject(i);
						        
						        // For "CmsWS/cms/json/GetAllHotels" only the Hotels test matches,
						        // so the type is "Hotel". A url that matches none of the three
						        // leaves the type unset.
						        if(URL.contains("Airports")) place.setPlaceType("Airport");
						        if(URL.contains("Hotels")) place.setPlaceType("Hotel");
						        if(URL.contains("Stations")) place.setPlaceType("Station");
						        
						        place.setId(placeObject.getInt("ID"));
						        // Single quotes are stripped from the name and street, so "St
						        // John's" is stored as "St Johns". The post code and full address
						        // are kept as sent.
						        place.setName(placeObject.getString("Name").replaceAll("'",""));
						        place.setStreet(placeObject.getString("Street").replaceAll("'",""));
						        place.setPostCode(placeObject.getString("PostCode"));
						        place.setLatitude(placeObject.getDouble("Latitude"));
						        place.setLongitude(placeObject.getDouble("Longitude"));
						        place.setFullAddress(placeObject.getString("FullAddress"));
						        // Every freshly downloaded place starts as a non-favorite;
						        // addPlacesData sets the stored favorites again.
						        place.setFavorite(0);
						        
						        placesList.add(place);
						     }
						     
	    		        }
	    		    	catch(Exception ex)
	    		    		{ 
	    		    		String message = "";
	    		    		Log.e(TAG,ex.toString());
	    		    		
	    		    		 // The error text names the type taken from the url, for example
	    		    		 // "Hotels are not available". A url that matches none of the three
	    		    		 // gives " are not available".
	    		    		 if(URL.contains("Airports")) message = "Airports";   
	    		    		 if(URL.contains("Hotels")) message = "Hotels";
	    		    		 if(URL.contains("Stations")) message = "Stations";
	    		    		 
	    		    		uiHelper.showErrorDialog(message + " are not available");
	    		    		// The stored places of that type stay as they are.
	    		    		return;
	    		    		}
	    	    	
	    		     // The list is passed on with the plural type name that addPlacesData tests
	    		     // for.
	    		     if(URL.contains("Airports")) 	addPlacesData(placesList,"Airports");   
    		    	 if(URL.contains("Hotels")) addPlacesData(placesList,"Hotels");
    		    	 if(URL.contains("Stations")) addPlacesData(placesList,"Stations");
    		    	 
    		    	 
	      	        }
	      	        
	      	        @Override
	      	        public void onFailure(Throwable e, String response) {
	      	        	
	      	        	if(!isServerUnreachable) {
	        		    		uiHelper.showErrorDialog(getString(R.string.server_unreachable));
	        		    		isServerUnreachable = true;
	        		    	}
	      	        	
	      	        }
	      	        
	      	        @Override
	      	        public void onFinish() {
	      	        
	      	        	if (dialog.isShowing()) {	
	    		    		    try {dialog.dismiss();} catch (IllegalArgumentException e) {}
	    		    		}
	      	        	
	      	        	// After a places request ends, booking opens if isStartBooking is set;
	      	        	// startBooking() also clears the flag.
	      	        	if(isStartBooking) {
	      	        		startBooking();
		      	        	isStartBooking = false;
	      	        	}
	      	        }
	      	    });
	    	    }});	    		   		    	
	    	
	     }
	 
	 
	 /**
	  * Replaces the stored places of one type with placesList, all through one open database. It
	  * reads the favorites, passes the singular type to emptyPlacesTable, and writes today's date
	  * and the new count to the settings table. The date has the form weekday name, two-digit day,
	  * month name, four-digit year. It then inserts the list and reapplies the favorites.
	  */
	 public void addPlacesData(ArrayList<Place> placesList, String PlacesType){
		   
		    Log.d(TAG,"addPlacesData() Started");  
			    
			String dateFormat = "EEEE, dd MMMM, yyyy";
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			String currentDate = format.format(new Date());
			
			db = new DatabaseHelper(getApplicationContext());
		    SQLiteDatabase dbase = db.getWritableDatabase();
		    // The favorites stored now are set again on the new rows below.
		    ArrayList<Place> favorites = db.getTablePlaces().getPlaces(dbase, "Favorites");
		    
		    // "Airports" passes "Airport" to emptyPlacesTable and updates the airport date and
		    // total. An empty list still empties that type, and the total becomes "0".
		    if(PlacesType == "Airports") {
		    	db.getTablePlaces().emptyPlacesTable("Airport", dbase);
		    	db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE,TableSettings.colSettingsAirportsSyncDate,currentDate,dbase);
		    	db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE,TableSettings.colSettingsTotalAirports,String.valueOf(placesList.size()),dbase);
		    }
		    
		    if(PlacesType == "Hotels") {
		    	db.getTablePlaces().emptyPlacesTable("Hotel", dbase);
		    	db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE,TableSettings.colSettingsHotelsSyncDate,currentDate,dbase);
		    	db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE,TableSettings.colSettingsTotalHotels,String.valueOf(placesList.size()),dbase);
		    }
		    
		    if(PlacesType == "Stations") {
		    	db.getTablePlaces().emptyPlacesTable("Station", dbase);
		    	db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE,TableSettings.colSettingsStationsSyncDate,currentDate,dbase);
		    	db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE,TableSettings.colSettingsTotalStations,String.valueOf(placesList.size()),dbase);
		    }
		   
		   // New rows are added only after the old rows of that type are removed, so each download
		   // replaces the stored places instead of adding to them.
		   db.getTablePlaces().addPlaces(placesList,dbase);
		   // Favorites of every place type are reapplied here, not only those of the type just
		   // synced.
		   for (Place favorite : favorites) db.getTablePlaces().updatePlace(favorite, dbase);
		   
		   db.close();			   		   
		   Log.d(TAG,"addPlacesData() Completed!");  
	 }
	 
	 /**
	  * Replaces all stored vehicles with vehiclesList and writes the sync date and count to the
	  * settings table. It then sets the settingsavailable flag, so later launches sync only on
	  * Wi-Fi.
	  */
	 public void addVehiclesData(ArrayList<Vehicle> vehiclesList){
		   
		    Log.d(TAG,"addVehiclesData() Started");  
			    
			String dateFormat = "EEEE, dd MMMM, yyyy";
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			String currentDate = format.format(new Date());
			
			db = new DatabaseHelper(getApplicationContext());
		    SQLiteDatabase dbase = db.getWritableDatabase();

		   	db.getTableVehicles().emptyVehiclesTable(dbase);
		    db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE,TableSettings.colSettingsVehiclesSyncDate,currentDate,dbase);
		    db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE,TableSettings.colSettingsTotalVehicles,String.valueOf(vehiclesList.size()),dbase);
		   
		   db.getTableVehicles().addVehicles(vehiclesList,dbase);
		   db.close();	
		   
		   Log.d(TAG,"addVehiclesData() Completed!");
		 
		 // Sets the flag in the shared preferences file that syncAll() reads it from.
		 prefs = getSharedPreferences(cmsPreferences, MODE_PRIVATE);

		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putBoolean(getString(R.string.settingsavailable), true);
		 editor.commit();  
	 }
	 
	 /**
	  * Starts the four downloads one after another without waiting. Their responses can arrive in
	  * any order, and each one writes only its own table and settings values. The catch covers the
	  * JSONException declared by getPlaces and getVehicles.
	  */
	 public void loadDataFromServer(){
		 
		 try {
			 
		 Log.d(TAG,"getPlaces(\"CmsWS/cms/json/GetAllAirports\") Started!");
		 getPlaces("CmsWS/cms/json/GetAllAirports");
		 
		 Log.d(TAG,"getPlaces(\"CmsWS/cms/json/GetAllHotels\") Started!");
		 getPlaces("CmsWS/cms/json/GetAllHotels");
		 
		 Log.d(TAG,"getPlaces(\"CmsWS/cms/json/GetAllStations\") Started!");
		 getPlaces("CmsWS/cms/json/GetAllStations");
		 
		 Log.d(TAG,"getVehicles(\"CmsWS/cms/json/GetAllVehicles\") Started!");
		 getVehicles("CmsWS/cms/json/GetAllVehicles");
		

		 } catch (JSONException e) {
			e.printStackTrace();
		 }
		 
	 }

	/**
	 * Returns true when the stored profile has a name. When the name is null, it first opens
	 * ProfileActivity and then returns false, so callers must not open that screen again.
	 */
	public boolean isProfileAvailable() {
		Log.d(TAG, "isProfileAvailable() Started");
		
		db = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase dbase = db.getReadableDatabase();
		Profile  profile = db.getTableProfile().getProfile(dbase);		
		
		db.close();
		
		Log.d(TAG, "isProfileAvailable() Completed!");
		
		if (profile.getName() == null) {
			myIntent = new Intent(this, ProfileActivity.class);
			startActivity(myIntent);

			return false;
		} else {
			return true;
		}
	}

	 /**
	  * Builds a two-row dialog. Labels and icons are added in matching order, so index i of each
	  * list forms row i. The clicked row index goes straight to openBookingsActivity.
	  */
	 private void showBookingsDialog(){
				 
				
		 ArrayList<Integer> bookingsTypeImages = new ArrayList<Integer>();
		 ArrayList<String> bookingsTypes = new ArrayList<String>();
      
         bookingsTypes.add("My Bookings");
		 bookingsTypeImages.add(R.drawable.ic_active_bookings);
      
         bookingsTypes.add("Saved Bookings");
		 bookingsTypeImages.add(R.drawable.ic_saved_bookings);
              
		 listDialog =  new Dialog(this);
		 listDialog.setTitle("Bookings");

		  LayoutInflater li = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  // Reuses the no_of_passengers_layout layout, which must contain a ListView with the id
		  // listview.
		  View v = li.inflate(R.layout.no_of_passengers_layout, null, false);

		  listDialog.setContentView(v);
		  listDialog.setCancelable(true);

		  List<RowItem> rowItems = new ArrayList<RowItem>();

		  for (int i = 0; i < bookingsTypes.size(); i++)
		  {
			      RowItem item = new RowItem(bookingsTypeImages.get(i), bookingsTypes.get(i));
			      rowItems.add(item);
		  }

		  ListView list1;
		  list1 = (ListView) listDialog.findViewById(R.id.listview);
		  
		  CustomListViewAdapter adapter = new CustomListViewAdapter(this, R.layout.list_item, rowItems);
		  list1.setAdapter(adapter);

		  listDialog.show();
		  
		  
		  list1.setOnItemClickListener(new AdapterView.OnItemClickListener()
					  {
			          public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			          {			              		       
			        	  openBookingsActivity(position);
			        	          
	        			  // An IllegalArgumentException from dismiss is ignored, and cancel is
	        			  // then called on the same dialog.
	        			  try {listDialog.dismiss();} catch (IllegalArgumentException e) {}
			        	  listDialog.cancel();
	        			 
	        		  }
		  });     
	}
	 /**
	  * Row 0 opens MyBookingsActivity and row 1 opens SavedBookingsActivity; any other index opens
	  * nothing. The activity is started from a Runnable posted to the UI thread.
	  */
	 protected void openBookingsActivity(final int bookingType) {
 	
		 Log.d(TAG,"openBookingsActivity() started"); 
    	    
 		runOnUiThread(new Runnable() 
 		{
 		  public void run() 
 		  {
 				   if(bookingType == 0) {				   
 					   myIntent = new Intent(MainActivity.this, MyBookingsActivity.class);
 				       startActivity(myIntent);
 				   }	  
 				   if(bookingType == 1) {
 					   myIntent = new Intent(MainActivity.this, SavedBookingsActivity.class);
 					   startActivity(myIntent);
 				   }
 				   	
 		   }			
 		});		    	 
     }
	  /**
	   * Reloads the profile into the profile field and shows its name. tvNameMain must already
	   * have been found in onCreate.
	   */
	  public void setProfileData() {
		  Log.d(TAG,"setProfileData() Started");  
		  
		  db = new DatabaseHelper(getApplicationContext());
		  SQLiteDatabase dbase = db.getReadableDatabase();
		  profile = db.getTableProfile().getProfile(dbase);  
		  db.close();
		  tvNameMain.setText(profile.getName());
	  }

	 	 @Override
	 	 protected void onStop() {
	 		 // Ends the analytics span begun in onStart.
	 		 super.onStop();
	 	 	  EasyTracker.getInstance().activityStop(this);
	 	 }
}
