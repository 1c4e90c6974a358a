/*
 * Lists the places stored under the "Favorites" category that are still flagged as favorite, lets
 * the user narrow them with a search field, and acts on a tapped row through a two-choice dialog.
 * onCreate loads the rows from the database into the shared placesList and builds the adapter,
 * then wires the search field, which passes its text to that adapter's filter. A tapped row's
 * name, street and postcode travel to the dialog. The first choice copies them into the
 * CurrentBooking singleton for the current step and closes the screen; the second clears the
 * favorite flag, redraws the list and saves the place.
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
import android.view.WindowManager;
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

public class FavoritesActivity extends Activity {
	
	ListView favoritesListView;
	DatabaseHelper db;
	/**
	 * Static, so every instance of this class shares it; each getFavorites call replaces it, and
	 * updatePlace and showFavorites both read its current contents.
	 */
	private static ArrayList<Place> placesList;
	protected AlertDialog.Builder builder;
	/**
	 * Set to the tapped row's position just before the action dialog opens.
	 */
	int placesListViewItem;
	UIHelper uiHelper;
	private TextView tvFavoritesHeader;
	CurrentBooking currentBooking;
	/**
	 * Stays null when the loaded list is empty, because showFavorites then shows a toast without
	 * creating an adapter; the text watcher checks for that.
	 */
	PlacesListViewAdapter favoritesAdapter;
	EditText txtSearchInFavorites;
	private Dialog listDialog;
	/**
	 * Log tag for the Log.d start and end markers written by each method.
	 */
	String TAG = "com.dorvalin.cmsmobilebookerlib.Activities.FavoritesActivity";
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		currentBooking = CurrentBooking.getInstance();
		tvFavoritesHeader = (TextView)findViewById(R.id.tvFavoritestHeader);
		tvFavoritesHeader.setText(currentBooking.getBookingStep());
		txtSearchInFavorites = (EditText)findViewById(R.id.txtSearchInFavorites);
		// Loading comes before addListner, so by the time text can be typed the adapter exists,
		// unless there were no places to show.
		getFavorites();
		addListner();
		
		// The search field has no window yet, so the window is told to start with the keyboard
		// hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
             
	}

	private void addListner()
	{

		txtSearchInFavorites.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the field drops its focus at once.
				txtSearchInFavorites.clearFocus();
				
			}
		});
		txtSearchInFavorites.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				if(favoritesAdapter != null)
				{
					// Each keystroke filters the adapter built by the most recent showFavorites
					// call.
					favoritesAdapter.getFilter().filter(cs);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}


	/**
	 * A place matches when its name, street and postcode equal the given texts, as the tapped row
	 * shows them. The match is unmarked in memory and written to the database.
	 */
	private void updatePlace(String name, String street, String postcode)
	{
		Log.d(TAG,"updatePlace() Started");
		Place place = null;
		
		// Unmark the matching place as favorite and refresh the list
		for(int i= 0; i<placesList.size(); i++)
		{
			// Matching compares the texts shown in the row. If two stored places share all three
			// values, each one is unmarked in memory, but place ends up holding the last one, and
			// only that one is written back.
			if (placesList.get(i).getName().equals(name) && placesList.get(i).getStreet().equals(street) && placesList.get(i).getPostCode().equals(postcode))
			{
				placesList.get(i).setFavorite(0);
				// Redrawing here drops the unmarked row, since showFavorites lists only places
				// whose flag is 1; for example, three favorites with one unmarked redraw as two
				// rows.
				showFavorites();
				place = placesList.get(i);	
				
			}			
		}

		if(place != null)
		{
				// A fresh helper is opened for the write and closed right after, the same pattern
				// getFavorites uses for its read.
				db = new DatabaseHelper(getApplicationContext());
				SQLiteDatabase dbase = db.getWritableDatabase();
				db.getTablePlaces().updatePlace(place, dbase);					
				db.close();

		}		
		Log.d(TAG,"updatePlace() End!");
	}

	private void getFavorites()
	{
		Log.d(TAG,"getFavorites() Started");
		db = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase dbase = db.getReadableDatabase();
		// showFavorites reads this field and expects it non-null.
		placesList = db.getTablePlaces().getPlaces(dbase,"Favorites");
		db.close();
		Log.d(TAG,"getFavorites() End!");
		showFavorites();
		
	}

	private void showFavorites() 
	{
		Log.d(TAG,"showFavorites() Started");
		
		// An empty result from the database shows the toast and leaves the adapter unset. Once
		// places are loaded, unmarking every one still takes this branch, so the screen shows an
		// empty list instead of the toast.
		if (placesList.size() != 0 && !placesList.isEmpty()) 
		{
			List<PlaceRowItem> rowItems = new ArrayList<PlaceRowItem>();
			for (int i = 0; i < placesList.size(); i++) 
			{
				if(placesList.get(i).isFavorite() == 1)
				{
					PlaceRowItem item = new PlaceRowItem(placesList.get(i).getName(), placesList.get(i).getStreet(),placesList.get(i).getPostCode());
					rowItems.add(item);
				}
			}

			favoritesListView = (ListView) findViewById(R.id.favoritesListView);
			// Clears the old rows before the new adapter is attached, since this method runs again
			// after each removal.
			favoritesListView.removeAllViewsInLayout();
			favoritesAdapter = new PlacesListViewAdapter(this,R.layout.places_list_item, rowItems);
			favoritesListView.setAdapter(favoritesAdapter);
			favoritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
				@Override
				 public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				{		 
					 // The row's displayed texts, not its position, identify the place, so the
					 // match still works when the search filter has hidden rows and positions no
					 // longer line up with placesList.
					 String name = ((TextView) view.findViewById(R.id.name)).getText().toString();
					 String street = ((TextView) view.findViewById(R.id.street)).getText().toString();
					 String postcode = ((TextView) view.findViewById(R.id.postcode)).getText().toString();	
					 	 
						placesListViewItem = position;						
						showSelectActionDialog(name,street,postcode);
					}
				});	
			}
		else
		{
			Toast.makeText(FavoritesActivity.this, R.string.favorites_not_avalibale, Toast.LENGTH_LONG).show();
		}

	}

	public void setPickupAndDestinationAddress(String name, String street, String postcode)
	{		
		// The booking step must equal "Pickup" or "Destination" exactly; any other step leaves the
		// booking unchanged, although finish() still closes the screen.
		if("Pickup".equals(currentBooking.getBookingStep()))
		{
			currentBooking.setPickupAddress(name);
			currentBooking.setPickupStreet(street);
			currentBooking.setPickupPostCode(postcode);			
		}
		if("Destination".equals(currentBooking.getBookingStep()))
		{
			currentBooking.setDestinationAddress(name);
			currentBooking.setDestinationStreet(street);
			currentBooking.setDestinationPostCode(postcode);		
		}
	}

	private void showSelectActionDialog(final String name, final String street,final String postcode)
	{
		// The first option's label reuses the step text, for example "Add to Pickup"; the click
		// handler below relies on this order of the two options.
		String addto = "Add to " + currentBooking.getBookingStep();
		String[] options = {addto,"Remove from Favorites"};
	
	
		listDialog = new Dialog(this);
		// Set custom title
		listDialog.setTitle("Please select");
		
		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout must hold a ListView with id listview, which the dialog looks up
		// after setContentView.
		View v = li.inflate(R.layout.no_of_passengers_layout, null, false);

		// set custom layout to the dialog
		listDialog.setContentView(v);
		listDialog.setCancelable(true);
	
		// getting the ListView from layout
		ListView list1 = (ListView) listDialog.findViewById(R.id.listview);
		
		/*************** Setting the array adapter in the list *************/
		list1.setAdapter(new ArrayAdapter<String>(FavoritesActivity.this,R.layout.pickup_favorites_list_item,R.id.pickupOrFavorites, options));
	
		// display the dialog...
		listDialog.show();
	
		// item click in the list
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener () {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				if(position == 0)
				{
					setPickupAndDestinationAddress(name,street,postcode);
					// finish() runs before the dialog is dismissed below, so the dismissal may
					// happen while the activity is closing; an IllegalArgumentException from it is
					// ignored.
					finish();
			
				}
				if(position == 1)
				{
					updatePlace(name,street,postcode);
				}
				
				try 
				{
					listDialog.dismiss();
				} catch (IllegalArgumentException e)
				{							
				}									

				listDialog.cancel();

				}
			});
	
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// EasyTracker gets matching start and stop calls in onStart and onStop, so the analytics
		// library can track when this screen is visible.
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		
		EasyTracker.getInstance().activityStop(this);
	}
}
