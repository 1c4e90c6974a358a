/*
 * Lets the user pick a stored place as the pickup or destination of the CurrentBooking singleton,
 * or add it to or remove it from favorites. onCreate loads every place from the database into a
 * static list once. The four category buttons filter that list into row items for the list view,
 * and the search box filters whichever adapter is current. Tapping a row opens an action dialog:
 * the first choice copies the row's name, street and postcode into the booking and finishes the
 * activity, and the second flips the favorite flag through updatePlace. The removeFavorite flag,
 * set on each row tap, carries the add-or-remove choice from the row listener to the dialog and to
 * updatePlace.
 */
package co.dorvalin.cmsmobilebookerlib.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.Button;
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

public class PlacesActivity extends Activity {
	String TAG = "com.dorvalin.cmsmobilebookerlib.Activities.PlacesActivity";

	Button btnHotels, btnStations, btnAirports, btnFavorites;
	EditText txtSearchInPlaces;
	
	UIHelper uiHelper;
	DatabaseHelper db;
	CurrentBooking currentBooking;
	/**
	 * Static and shared by every instance; getPlaces fills it, and showPlaces and updatePlace read
	 * it, so it must be loaded before any category button is used.
	 */
	private static ArrayList<Place> placesList;
	
	ListView placesListView;
	int placesListViewItem;
	PlacesListViewAdapter placesAdapter;
	protected AlertDialog.Builder builder;
	
	private Dialog listDialog;
	/**
	 * True only when the last tapped row came from the Favorites view; it picks the dialog's
	 * second label and whether updatePlace writes 0 or 1.
	 */
	private boolean removeFavorite = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.places_layout);
		currentBooking =  CurrentBooking.getInstance();
		txtSearchInPlaces = (EditText) findViewById(R.id.txtSearchInPlaces);
		// The list is loaded before the listeners are attached, so every button handler finds
		// placesList filled.
		getPlaces();
		addListner();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Toggles the soft keyboard; HIDE_IMPLICIT_ONLY means it is hidden only if it was shown
	    // implicitly.
	    imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
	 * Disables the chosen category's button and enables the other three, so the active filter
	 * can't be picked again. Matching uses contains on the four literals passed by the handlers; a
	 * string containing none of them changes nothing. The buttons are looked up in addListner, so
	 * this must not run before it.
	 */
	private void setPlacesButtonEnable(String type)
	{
		if (type.contains("Hotel")) {
			btnHotels.setEnabled(false);
			btnStations.setEnabled(true);
			btnAirports.setEnabled(true);
			btnFavorites.setEnabled(true);
		}
		if (type.contains("Station")) {
			btnHotels.setEnabled(true);
			btnStations.setEnabled(false);
			btnAirports.setEnabled(true);
			btnFavorites.setEnabled(true);
		}
		if (type.contains("Airport")) {
			btnHotels.setEnabled(true);
			btnStations.setEnabled(true);
			btnAirports.setEnabled(false);
			btnFavorites.setEnabled(true);
		}
		if (type.contains("Favorites")) {
			btnHotels.setEnabled(true);
			btnStations.setEnabled(true);
			btnAirports.setEnabled(true);
			btnFavorites.setEnabled(false);
		}
	}
	private void addListner(){
		
		btnHotels = (Button) findViewById(R.id.btnhotels);
		btnStations = (Button) findViewById(R.id.btnstations);
		btnAirports = (Button) findViewById(R.id.btnairports);
		btnFavorites = (Button) findViewById(R.id.btnfavorites);
		
		txtSearchInPlaces.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the search box drops its focus.
				txtSearchInPlaces.clearFocus();
			}
		});
		txtSearchInPlaces.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter is null until a category has been shown, so typing before that
				// filters nothing.
				if (placesAdapter != null) {
					placesAdapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		btnHotels.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				// Each handler updates the button states first and then rebuilds the list for its
				// category.
				setPlacesButtonEnable("Hotel");
				showPlaces("Hotel");
			}
		});
		btnStations.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				setPlacesButtonEnable("Station");
				showPlaces("Station");
			}
		});
		btnAirports.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				setPlacesButtonEnable("Airport");
				showPlaces("Airport");
			}
		});
		btnFavorites.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				setPlacesButtonEnable("Favorites");
				showPlaces("Favorites");
			}
		});
	}
	
	/**
	 * Finds the place whose name, street and postcode equal the tapped row's and sets or clears its
	 * favorite flag according to removeFavorite, in memory and in the database. With no match,
	 * nothing is written.
	 */
	private void updatePlace(String name, String street, String postcode)
	{
		   Log.d(TAG, "updatePlace() Started");
		   Place place = null;
		   for(int i=0; i < placesList.size();i++)
	       {
	        // Places are matched on all three text fields; if several match, each gets the new
	        // flag, but only the last one is kept in place and written.
	        if (placesList.get(i).getName().equals(name) && placesList.get(i).getStreet().equals(street) && placesList.get(i).getPostCode().equals(postcode)) 
	        {
	        	if (removeFavorite) {
	        		placesList.get(i).setFavorite(0);
	        		// Rebuilding the Favorites view right after clearing the flag drops the row
	        		// from the list on screen.
	        		showPlaces("Favorites");
				}
	        	else
	        	{
	        		placesList.get(i).setFavorite(1);	        	
	        	}
	        	place = placesList.get(i);
			}
	       }
		   if (place != null) {
			   // A new helper is opened for this single write and closed right after it.
			   db = new DatabaseHelper(getApplicationContext());
			   SQLiteDatabase dbase = db.getWritableDatabase();
			   db.getTablePlaces().updatePlace(place, dbase);
			   db.close();
		  }
		  Log.d(TAG, "updatePlace() End!");
	}
	
	private void getPlaces()
	{
	   Log.d(TAG, "getPlaces() Started");
   	   // Every place is read once here; later favorite changes are made to this in-memory list and
   	   // written one place at a time.
   	   db = new DatabaseHelper(getApplicationContext());
	   SQLiteDatabase dbase = db.getReadableDatabase();
	   placesList = db.getTablePlaces().getPlaces(dbase);
	   db.close();
	   Log.d(TAG, "getPlaces() End!");
	}
	
	private void showPlaces(final String placeType)
	{
		Log.d(TAG, "showPlaces("+placeType+") Started");
		ArrayList<Place> subPlaces = new ArrayList<Place>();
	    // A place is kept if its type contains placeType or, for Favorites, if its flag is 1. For
	    // example, a place of type "Hotel" with flag 1 appears under both Hotel and Favorites.
	    for(int i=0; i < placesList.size();i++)
       {
        if (placesList.get(i).getPlaceType().contains(placeType)) 
        {
        	subPlaces.add(placesList.get(i));
        }else if (placesList.get(i).isFavorite() == 1 && placeType.contains("Favorites")) {
        	subPlaces.add(placesList.get(i));
		}
       }     
	    // With no matches, the list view keeps whatever it showed before and only a toast is
	    // shown.
	    if (subPlaces.size() != 0) {
		    List<PlaceRowItem> rowItems;
		    rowItems = new ArrayList<PlaceRowItem>();
		    for(int i=0; i < subPlaces.size();i++){
		    	PlaceRowItem item = new PlaceRowItem(subPlaces.get(i).getName(), subPlaces.get(i).getStreet(), subPlaces.get(i).getPostCode());
		        rowItems.add(item);
		    }       
		    placesListView = (ListView) findViewById(R.id.placeslistview);
		    // Old row views are cleared before the new adapter is attached.
		    placesListView.removeAllViewsInLayout();
		    placesAdapter = new PlacesListViewAdapter(this,R.layout.places_list_item, rowItems);
		    placesListView.setAdapter(placesAdapter);
		    placesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The values are read back from the tapped row's own text views, and
					// updatePlace later matches them against placesList.
					String name = ((TextView) view.findViewById(R.id.name)).getText().toString();
					String street = ((TextView)view.findViewById(R.id.street)).getText().toString();
					String postcode = ((TextView)view.findViewById(R.id.postcode)).getText().toString();
					
					// placeType is the category this listener was built for, so a tap in the
					// Favorites view always means removing.
					if (placeType.contains("Favorites")) {
						removeFavorite = true;
						placesListViewItem = position;
					}
					else
					{
						removeFavorite = false;						
					}
					showSelectActionDialog(name, street, postcode);   
				}
		    }); 
	    }
	    else
	        Toast.makeText(PlacesActivity.this, placeType+getString(R.string.places_not_avalibale), Toast.LENGTH_LONG).show();
	}

	/**
	 * Copies the place into the pickup or destination fields, depending on the booking step; any
	 * other step leaves the booking unchanged.
	 */
	public void setPickupAndDestinationAddress(String name, String street, String postcode)
	{	
		 if ("Pickup".equals(currentBooking.getBookingStep())) {
			 currentBooking.setPickupAddress(name);
			 currentBooking.setPickupStreet(street);
		     currentBooking.setPickupPostCode(postcode);
		 }
		 if ("Destination".equals(currentBooking.getBookingStep())) {
			 currentBooking.setDestinationAddress(name);
			 currentBooking.setDestinationStreet(street);
		     currentBooking.setDestinationPostCode(postcode);
		 }   
	}
	
	private void showSelectActionDialog(final String name, final String street, final String postcode)
	{
	    String [] options ;
	    // Option 0 reads "Add to" plus the current booking step, for example "Add to Pickup";
	    // option 1 depends on removeFavorite.
	    String addto = "Add to "+currentBooking.getBookingStep();
		if(removeFavorite) {
		    options = new String[] {addto, "Remove from Favorites"};
		} else {
			options = new String[] {addto, "Add to Favorites"};
		}
	    listDialog = new Dialog(PlacesActivity.this);
	    listDialog.setTitle("Please select");
	    LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	    View v = inflater.inflate(R.layout.no_of_passengers_layout, null, false);
	    listDialog.setContentView(v);
	    listDialog.setCancelable(true);
	    ListView list = (ListView) listDialog.findViewById(R.id.listview);
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>
        				(PlacesActivity.this,R.layout.pickup_favorites_list_item,R.id.pickupOrFavorites, options);
	    list.setAdapter(adapter);
	    listDialog.show();
	    
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								
				// Position 0 fills the booking and closes the activity; position 1 changes the
				// favorite flag and leaves the place list open.
				if (position == 0) {
					setPickupAndDestinationAddress(name, street, postcode);					
					finish();
				}
				if (position == 1) {
					updatePlace(name, street, postcode);
				}
				
				// An IllegalArgumentException from dismiss is ignored so that cancel still runs.
				try{
					listDialog.dismiss();
				}catch (IllegalArgumentException e) {}
				listDialog.cancel();
			}
		});
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Analytics tracking starts here and stops in onStop.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
