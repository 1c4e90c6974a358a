/*
 * Lets the user pick a pickup or destination address on a map and stores it in the shared
 * CurrentBooking. onResume connects a Play services location client, and onConnected then requests
 * updates. The first fix after the map is ready places a draggable marker. Placing or dragging the
 * marker starts ReverseGeocodeLookupTask, which fills the postcode, street and address fields,
 * updates the marker and the message view, and enables Done. showMyLocation opens a house-number
 * dialog whose buttons call saveAddress, which writes those fields into the booking and finishes
 * the activity. The progress dialog field is shared by the lifecycle methods and the task, and
 * onStart creates it.
 */
package co.dorvalin.cmsmobilebookerlib.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvalin.cmsmobilebookerlib.Data.CurrentBooking;
import co.dorvalin.cmsmobilebookerlib.R;
import co.dorvalin.cmsmobilebookerlib.util.UIHelper;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One onLocationChanged method satisfies both the platform and the Play services listener
 * interfaces. Updates come only from the location client request made in onConnected; the platform
 * provider callbacks near the end are empty.
 */
public class MapActivity extends FragmentActivity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMarkerDragListener, com.google.android.gms.location.LocationListener{

private String mHouseNumber = "";
	
	/**
	 * Set by the geocode task to the address with the feature name, sub-thoroughfare and postcode
	 * removed, and saved as the booking's street.
	 */
	public String mStreet = "";

	/**
	 * Postcode from the last lookup, or empty when it had none; saved with the street.
	 */
	private String mPostCode = "";

	/**
	 * Removed from the street text; reset at the start of each lookup.
	 */
	private String mFeatureName = "";

	private String mSubThoroughfare = "";

	/**
	 * Created on the first placement, then moved instead of recreated; showToast needs it to
	 * exist.
	 */
	private Marker mLocationMarker;

	/**
	 * Lookup result with the feature name and house number removed but the postcode kept; shown in
	 * the marker, the message view and the house-number dialog.
	 */
	public String mAddressFound = "";

	private GoogleMap mMap;

	private LocationClient mLocationClient;

	private Button btnDoneMap;

	/**
	 * Latest fix from onLocationChanged; null until the first update arrives.
	 */
	private Location myLocation;

	/**
	 * High-accuracy updates every 5000 ms, but accepted as often as every 16 ms when they are
	 * available.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create().setInterval(5000).setFastestInterval(16).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	/**
	 * onStart creates it when none exists. onPause, onConnectionFailed and the geocode task call it
	 * without a null check, so onStart must have run first.
	 */
	private ProgressDialog dialog;
    
	private final String cmsPreferences = "com.dorvalin.cms_mobile_booker";

	private SharedPreferences prefs;

	// House No Popup
	private Dialog houseNoDialog;

	/**
	 * The booking singleton; its step text picks the header and whether saveAddress writes the
	 * pickup or the destination fields.
	 */
	private CurrentBooking currentBooking;

	private EditText txtHouseNo;

	private TextView tvAddressMap;

	private TextView tvMapHeader;
    
	private Button dialogButtonSave;

	private Button dialogButtonCancel;

	private UIHelper uiHelper;

	private TextView mMessageView;
	
	private final String TAG = "com.dorvalin.cmsmobilebookerlib.Activities.MapActivity";

	public CheckBox dontShowAgain;

	/**
	 * Stays true until a fix has placed the marker, so only the first update places it
	 * automatically.
	 */
	private boolean isFirstTime = true;
	
	/**
	 * Set once the map is obtained; onLocationChanged waits for it before placing the marker.
	 */
	private boolean isMapSet = false;
	
	LayoutInflater adbInflater;
	
	AlertDialog.Builder showAlertDialog;

	LocationManager manager;

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);

		// ShowToast
		uiHelper =new UIHelper(this);

		// Shared Preferences
		prefs = getSharedPreferences(cmsPreferences, MODE_PRIVATE);

		currentBooking = CurrentBooking.getInstance();

		// Setting Header Text
		tvMapHeader= (TextView) findViewById(R.id.tvMapHeader);
		tvMapHeader.setText(currentBooking.getBookingStep());

		mMessageView = (TextView) findViewById(R.id.message_text);
		btnDoneMap = (Button) findViewById(R.id.btnDoneMap);
		// Disabled until a lookup returns more than two characters.
		btnDoneMap.setEnabled(false);


		//Alert Dialog
		showAlertDialog = new AlertDialog.Builder(this);
		// Kept so that showMapStartDialog, run on every onStart, can reuse the builder and the
		// inflater.
		adbInflater = LayoutInflater.from(this);

	}

	protected void onResume() {
		Log.d(TAG, "onResume() Started");

		super.onResume();
		String GpsProvider = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);	

		// The prompt is shown when GPS is off or the allowed-provider list is empty, but setup
		// below still runs.
		if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || GpsProvider.equals("")  ) {
			Log.d(TAG, "GPS Not found");
			buildAlertMessageNoGps();	
		}
		// Setup the location client if needed
		setUpLocationClientIfNeeded();
		//  Setup the map if needed
		setUpMapIfNeeded();
		// Connect to the location services client
		mLocationClient.connect();
		Log.d(TAG, "onResume() End");
	}

	@Override
	public void onPause(){
		super.onPause();
		// Disconnect the location client
		if (mLocationClient != null) {
			// Disconnecting also stops the updates requested in onConnected.
			mLocationClient.disconnect();
		}
		if (dialog.isShowing()) {
			dialog.cancel();
		}
	}

	private void setUpMapIfNeeded() {
		Log.d(TAG, "setUpMapIfNeeded() started");
		try{
			if (mMap == null) {
				// getMap can return null while the map is not ready; isMapSet then stays false and
				// the next onResume tries again.
				mMap = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map)).getMap();
				if (mMap != null) {
					mMap.setOnMyLocationButtonClickListener(this);
					mMap.setOnMarkerDragListener(this);
					CameraUpdate center =
							CameraUpdateFactory.newLatLng(new LatLng(51.501690392607,-0.1263427734375));
					CameraUpdate zoom=CameraUpdateFactory.zoomTo(15);
					mMap.moveCamera(center);
					mMap.animateCamera(zoom);
					mMap.setMyLocationEnabled(true);
					isMapSet = true;
				}
			}
		}catch(Exception e){
			// Any failure while setting up the map only hides the progress dialog.
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		}
		Log.d(TAG, "setUpMapIfNeeded() End");
	}

	private void setUpLocationClientIfNeeded() {
		Log.d(TAG, "setUpLocationClientIfNeeded() Started");
		if (mLocationClient == null) {
			// Created once with the application context; this activity serves as both the
			// connection and the failure callback.
			mLocationClient = new LocationClient(
					getApplicationContext(), this,  
					this); 
		}
		Log.d(TAG, "setUpLocationClientIfNeeded() End");
	}
	
	public void showMyLocation(View view) {
		// Opens the house-number dialog only while the client is connected; otherwise the call
		// does nothing.
		if (mLocationClient != null && mLocationClient.isConnected()) {
			showHouseNoDialog();
		}
	}
	

	@Override
	public void onLocationChanged(Location location) {
		myLocation = location;
		// Later fixes only update myLocation, and the marker moves again when the button is
		// pressed.
		if (isFirstTime && isMapSet) {
			onMyLocationButtonClick();
		}
	}

	/*
	 * Callback called when connected to the location services.
	 * Requests location updates.
	 */
	@Override
	public void onConnected(Bundle dataBundle) {
		mLocationClient.requestLocationUpdates(REQUEST, this);
	}

	/*
	 * Callback called when disconnected from GCore.
	 */
	@Override
	public void onDisconnected() {
	}

	/*
	 * Called when the connection to the location services fails.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A connection failure shows the same enable-GPS prompt as a disabled provider.
		buildAlertMessageNoGps();
		if (dialog.isShowing()) {
			dialog.cancel();		
		}			
	
	}

	private void buildAlertMessageNoGps() {
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // The prompt cannot be dismissed: Yes opens location settings, and onResume checks again
	    // on return, while No closes this screen.
	    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
	           .setCancelable(false)
	           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                   startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	               }
	           })
	           .setNegativeButton("No", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                    dialog.cancel();
	                    finish();
	               }
	           });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
	/*
	 * Called when the Locate Current Location Button is clicked.
	 */

	@Override
	public boolean onMyLocationButtonClick() {
		Log.d(TAG, "onMyLocationButtonClick() started");
		if (myLocation != null) {	 
			// Cleared here, so onLocationChanged stops placing the marker after this call.
			isFirstTime = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if ( mLocationMarker == null) {
						Log.d(TAG, "mLocationMarker==null start");
						mLocationMarker = mMap.addMarker(new MarkerOptions().
								position(new LatLng(myLocation.getLatitude(),
										myLocation.getLongitude())).
										title("Location").
										snippet(mAddressFound).
										draggable(true).
										icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE)));	
						// Moves the camera to newly added marker
						CameraUpdate center =
								CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(),
										myLocation.getLongitude()));
						CameraUpdate zoom=CameraUpdateFactory.zoomTo(15);
						mMap.moveCamera(center);
						mMap.animateCamera(zoom);
						Log.d(TAG, "mLocationMarker==null end");
					}else {
						
						// An existing marker moves to the client's last known location rather than
						// to myLocation.
						mLocationMarker.setPosition(new LatLng(
								mLocationClient.getLastLocation().getLatitude(),
								mLocationClient.getLastLocation().getLongitude()));
					}
					Log.d(TAG, "getAddress() start");
					getAddress(mLocationMarker.getPosition().latitude, mLocationMarker.getPosition().longitude);
				}
			});
		}else {
			// With no fix yet, the user is told and the progress dialog is hidden.
			Toast.makeText(this, R.string.gps_location_not_available, Toast.LENGTH_SHORT).show();
			dialog.cancel();

		}
		// Returning false lets the map also run its default my-location behaviour of moving the
		// camera.
		return false;
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		getAddress(marker.getPosition().latitude, marker.getPosition().longitude);
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}
	
	/**
	 * Takes a list holding latitude then longitude and reverse-geocodes it off the UI thread. It
	 * writes the activity's address fields as it runs, and its result is the display address.
	 */
	public class ReverseGeocodeLookupTask extends AsyncTask< ArrayList<Double>, Void, String> { 

	protected Context applicationContext;

	protected Context activityContext;

	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute start");
		// Shows a new progress dialog only when none is visible, replacing the earlier one.
		if(!dialog.isShowing()){	   
			dialog = ProgressDialog.show(activityContext, "Please wait",
					"Requesting location", true);
		}
	}

	@Override
	protected String doInBackground(ArrayList<Double>...params) {
		Log.d(TAG, "doInBackground start");
		// Stays empty when there are no results or the geocoder throws, which leaves Done
		// disabled.
		String foundAddress = "";
		
		ArrayList<Double> passed = params[0];
		double lat = passed.get(0);
		double lon = passed.get(1); 
		// Parts of an earlier lookup do not carry over to this one.
		mPostCode = mSubThoroughfare = mFeatureName = "";
		try {
			Geocoder gcd = new Geocoder(applicationContext, Locale.getDefault());
			// Asks for at most one result, and only the first entry is read.
			List<Address> addresses = gcd.getFromLocation(lat, lon, 1);
			if(addresses.size() > 0) {

				String addressLine = "";

				// Joins every address line of the result with ", ". For example, the lines "10
				// High St" and "Town AB1 2CD" become "10 High St, Town AB1 2CD".
				for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
					if (!addressLine.equals("")){
						addressLine += ", ";
					}

					Log.d(TAG, addresses.get(0).toString());

					// A part that is null in this result stays empty.
					if (addresses.get(0).getPostalCode() != null){
						mPostCode = addresses.get(0).getPostalCode();
					}

					if (addresses.get(0).getSubThoroughfare() != null){
						mSubThoroughfare = addresses.get(0).getSubThoroughfare();
					}

					if (addresses.get(0).getFeatureName() != null ){
						mFeatureName = addresses.get(0).getFeatureName();
					}

					addressLine += addresses.get(0).getAddressLine(i);
				}

				if (addressLine != ""){
					foundAddress += addressLine;
				}

			}
		}catch (Exception e){
			dialog.cancel();
		
		}
		mStreet = foundAddress;
		//Removing the Feature Name and Sub Thoroughfare from street if found
		if (mFeatureName.length() > 0) {
			// replace removes every occurrence, not only the leading one.
			mStreet = foundAddress.replace(mFeatureName + " ", "");
		}
		
		if (mSubThoroughfare.length() > 0) {
			mStreet = mStreet.replace(mSubThoroughfare + " ", "");
		}
		
		mAddressFound = mStreet;
		mStreet = mStreet.replace(mPostCode, "");
		return mAddressFound;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread after the lookup, whether or not it succeeded.
		dialog.cancel();
		showToast(result);
		// Short or empty results, including those from a failed lookup, disable Done.
		btnDoneMap.setEnabled(false);
		// For example, an empty result from a failed lookup leaves Done disabled.
		if (result.length() > 2) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					btnDoneMap.setEnabled(true);
				}
			});
		}
	}

	}

	/**
	 * Shows the text in the marker's info window and in the message view, not in a toast.
	 */
	public void showToast(String txt){
		mLocationMarker.setSnippet(txt);
		mLocationMarker.showInfoWindow();
		mMessageView.setText(" " + txt);

	}

	private void getAddress(double lat,double lon){ 	
		ArrayList<Double> passing = new ArrayList<Double>();
		passing.add(lat);
		passing.add(lon);
		Context context = getApplicationContext();
		// A new task is needed for each lookup, because an AsyncTask instance can execute only
		// once.
		ReverseGeocodeLookupTask task = new ReverseGeocodeLookupTask();
		task.applicationContext = context;
		task.activityContext = this;
		task.execute(passing);
	}

	private void showHouseNoDialog(){
		// Rebuilt on each call and filled with mAddressFound. Save stores the typed house number,
		// and Cancel stores the street and postcode without it. Either button ends the activity
		// through saveAddress, while the back key only closes the dialog.
		houseNoDialog = new Dialog(this);
		houseNoDialog.setContentView(R.layout.house_number_dialog);
		houseNoDialog.setTitle("House No?"); 
		txtHouseNo = (EditText)houseNoDialog.findViewById(R.id.txtHouseNo);
		tvAddressMap = (TextView)houseNoDialog.findViewById(R.id.tvAddressMap);
		tvAddressMap.setText(mAddressFound);
		dialogButtonSave = (Button) houseNoDialog.findViewById(R.id.btnSaveHouseNo);
		dialogButtonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAddress(true);
				houseNoDialog.dismiss();
			}
		});
		dialogButtonCancel = (Button) houseNoDialog.findViewById(R.id.btnCancelHouseNo);
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAddress(false);
				houseNoDialog.dismiss();
			}
		});
		houseNoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {			
			}
		});
		houseNoDialog.show();

	}

	private void saveAddress(boolean save) {
		String strHouseNo = "";
		if (txtHouseNo.getText() != null) {
			strHouseNo = txtHouseNo.getText().toString();
		}
		// A step text containing "Pickup" selects the pickup fields; any other text selects the
		// destination fields.
		if (currentBooking.getBookingStep().contains("Pickup") ) {
			if (save) { currentBooking.setPickupAddress(strHouseNo); }
			// The postcode and street come from the most recent lookup, whichever way the dialog
			// was closed.
			currentBooking.setPickupPostCode(mPostCode);
			currentBooking.setPickupStreet(mStreet);
		}else {
			if (save) { currentBooking.setDestinationAddress(strHouseNo); }
			currentBooking.setDestinationPostCode(mPostCode);
			currentBooking.setDestinationStreet(mStreet);
		}

		// Disconnect the location client
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
		finish();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	@Override
	protected void onStart() {
		Log.d(TAG, "onStart() start");
		super.onStart();
		 
		//Show progress dialog
		if(dialog != null) {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		} else {
			dialog = ProgressDialog.show(this, "Please wait",
					"Requesting location", false);
		}
		// Runs on every start, but the prompt itself is skipped once the preference flag is set.
		showMapStartDialog(this);
		// Paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this); 
		Log.d(TAG, "onStart() End");
		
	}
	
	@Override
	  protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this); 
	}
	
	private void showMapStartDialog(Context context){
		ViewGroup gv = (ViewGroup) findViewById(R.id.layout_root);
     
		// With a non-null root, inflate attaches the checkbox layout to that root and returns the
		// root, so the skip box is looked up there.
		View checkboxLayout = adbInflater.inflate(R.layout.checkbox, gv);	
        dontShowAgain = (CheckBox) checkboxLayout.findViewById(R.id.skip);
        
        showAlertDialog.setView(checkboxLayout);
          
        showAlertDialog.setIcon(R.drawable.ic_map_point);
          
        showAlertDialog.setTitle("Attention");
          
        showAlertDialog.setMessage("Press location button to find your current location.\n Long press Marker to Drag around the Map for required location.");
         
        showAlertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener(){

             public void onClick(DialogInterface dialog, int which) {
            	 
            	 SharedPreferences.Editor editor = prefs.edit();
            	 
            	 // Both buttons store the flag only when the box is ticked, and nothing here
            	 // clears it again.
            	 if (dontShowAgain.isChecked()) {
            		 editor.putBoolean("dontShowAgain", dontShowAgain.isChecked());
            		
            	 }
            	 editor.commit();	
               
            }});

        showAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){

        	public void onClick(DialogInterface dialog, int which) {
        		SharedPreferences.Editor editor = prefs.edit();
        		
        		if (dontShowAgain.isChecked()) {
           		 editor.putBoolean("dontShowAgain", dontShowAgain.isChecked());
           		
        		}
        		editor.commit();	
        				
                       
           }});
        if (!prefs.getBoolean("dontShowAgain", false)) {
        
        showAlertDialog.show();
        }
        
	}
	
	
}
