/*
 * Lists places of type "Airport" read from the local database and lets the user narrow the list by
 * typing in the search box. A tap offers two actions: copy the place into the pickup or
 * destination of the shared CurrentBooking and close, or mark it favorite in memory and in the
 * database. The loaded places sit in a static list that showPlaces turns into rows and updatePlace
 * searches, so getAirports must run before either.
 */
package co.dorvalin.cmsmobilebookerlib.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper;
import co.dorvalin.cmsmobilebookerlib.Data.CurrentBooking;
import co.dorvalin.cmsmobilebookerlib.Data.Place;
import co.dorvalin.cmsmobilebookerlib.Data.PlaceRowItem;
import co.dorvalin.cmsmobilebookerlib.PlacesListViewAdapter;
import co.dorvalin.cmsmobilebookerlib.R;
import co.dorvalin.cmsmobilebookerlib.util.UIHelper;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class AirportsActivity extends Activity {
	int placesListViewItem;
	ListView airportsListView;
	PlacesListViewAdapter airportsAdapter;
	String TAG="com.dorvalin.cmsmobilebookerlib.Activities.AirportsActivity";
	CurrentBooking currentBooking;
	/**
	 * Static, so every instance of this activity shares it; each getAirports call replaces it, and
	 * updatePlace changes its entries in place.
	 */
	private static ArrayList<Place> placesList; 
	DatabaseHelper db;
	private Dialog listDialog;
	private TextView tvAirportsHeader;
	EditText txtSearchInAirports;
	protected AlertDialog.Builder builder;
	UIHelper uiHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airports);

		currentBooking = CurrentBooking.getInstance();

		tvAirportsHeader = (TextView)findViewById(R.id.tvAirportHeader);
		// The booking step text is both the header and, later, the selector for which address
		// fields a chosen airport fills.
		tvAirportsHeader.setText(currentBooking.getBookingStep());
		txtSearchInAirports = (EditText)findViewById(R.id.txtSearchInAirports);

		// getAirports also builds the adapter through showPlaces; when no airports exist, no
		// adapter is made, which is why the text watcher checks for null.
		getAirports();
		addListner();


		InputMethodManager imm = (InputMethodManager)getSystemService(
				INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
 
	}

	private void addListner() {
		txtSearchInAirports.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtSearchInAirports.clearFocus();
			}
		});
		
		
		txtSearchInAirports.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke passes the whole current text to the adapter's filter, which
				// updates the shown rows asynchronously.
				if(airportsAdapter!=null)
					airportsAdapter.getFilter().filter(s);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void updatePlace(String name, String street, String postcode) {
		Log.d(TAG, "updatePlace() Started");
		Place place = null;
		// The place whose three fields equal the tapped values is flagged favorite in memory and
		// written to the database.
		for(int i=0; i< placesList.size(); i++){
			if(placesList.get(i).getName().equals(name) && placesList.get(i).getStreet().equals(street) && placesList.get(i).getPostCode().equals(postcode)){
				placesList.get(i).setFavorite(1);
				// With duplicate matches every one is flagged, but place ends up as the last match
				// and only that one is passed to the database.
				place = placesList.get(i);
			}
		}
		// A fresh DatabaseHelper is opened only when a match was found and is closed after the
		// write; no match leaves the database untouched.
		if(place!=null){
			db = new DatabaseHelper(getApplicationContext());
			SQLiteDatabase dbase = db.getWritableDatabase();
			db.getTablePlaces().updatePlace(place, dbase);
			db.close(); // Closing database connection
		}
		Log.d(TAG, "updatePlace() End!");	
	}

	private void getAirports() {
		Log.d(TAG, "getAirports() Started");
		db = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase dbase = db.getReadableDatabase();
		// The helper is closed right after the read, so placesList holds Place objects rather than
		// a live cursor.
		placesList = db.getTablePlaces().getPlaces(dbase, "Airport");
		db.close(); // Closing database connection
		Log.d(TAG, "getAirports() End!");
		showPlaces();
	}

	private void showPlaces() {
		Log.d(TAG, "showPlaces() Started");
		// An empty result only shows a toast, so on a first load airportsAdapter stays null.
		if(placesList.size()!=0){
			List<PlaceRowItem> rowItems = new ArrayList<PlaceRowItem>();
			for (int i = 0; i < placesList.size(); i++) {
				// Rows carry only name, street and postcode, the same three values later used to
				// find the Place again.
				PlaceRowItem item = new PlaceRowItem(placesList.get(i).getName(), placesList.get(i).getStreet(), placesList.get(i).getPostCode());
				rowItems.add(item);
			}
			airportsListView = (ListView) findViewById(R.id.airportListView);
			airportsListView.removeAllViewsInLayout();
			airportsAdapter = new PlacesListViewAdapter(this, R.layout.places_list_item, rowItems);
			airportsListView.setAdapter(airportsAdapter);
			airportsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Values are read from the tapped row's views rather than by position, since
					// positions in a filtered list need not match placesList indices.
					String name = ((TextView)view.findViewById(R.id.name)).getText().toString();
					String street = ((TextView)view.findViewById(R.id.street)).getText().toString();
					String postcode = ((TextView)view.findViewById(R.id.postcode)).getText().toString();
					showSelectActionDialog(name, street, postcode);
				}
			});
		}
		else
			Toast.makeText(this, R.string.airports_not_avalibale, Toast.LENGTH_LONG).show();
	}

	public void setPickupAndDestinationAddress(String name, String street, String postcode){
		// The two checks are independent: a step of "Pickup" fills the pickup fields,
		// "Destination" the destination fields, and a step containing neither changes nothing.
		if(currentBooking.getBookingStep().contains("Pickup")){
			currentBooking.setPickupAddress(name);
			currentBooking.setPickupStreet(street);
			currentBooking.setPickupPostCode(postcode);
		}
		if(currentBooking.getBookingStep().contains("Destination")){
			currentBooking.setDestinationAddress(name);
			currentBooking.setDestinationStreet(street);
			currentBooking.setDestinationPostCode(postcode);
		}
	}
	private void showSelectActionDialog(final String name, final String street, final String postcode) {
		// Option 0 is labelled with the booking step, e.g. a step of "Pickup" gives "Add to
		// Pickup"; option 1 is the favorite action.
		String addto = "Add to " + currentBooking.getBookingStep();
		String[] options = {addto, "Add to Favorites"};
		listDialog = new Dialog(this);
		listDialog.setTitle("Please select");
		LayoutInflater li = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.no_of_passengers_layout, null, false);
		listDialog.setContentView(v);
		listDialog.setCancelable(true);
		ListView list1 = (ListView)listDialog.findViewById(R.id.listview);
		list1.setAdapter(new ArrayAdapter(this, R.layout.pickup_favorites_list_item, R.id.pickupOrFavorites, options));
		listDialog.show();
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 copies the place into the booking and finishes the activity; position
				// 1 only saves the favorite and keeps the list open.
				if(position==0){
					setPickupAndDestinationAddress(name, street, postcode);
					finish();
				}
				if(position==1)
					updatePlace(name, street, postcode);
				// Any IllegalArgumentException from dismiss is swallowed, so the handler still
				// reaches cancel.
				try{
					listDialog.dismiss();
				}
				catch (IllegalArgumentException e) {

				}
				listDialog.cancel();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts analytics tracking for this screen; onStop pairs it with activityStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
}
