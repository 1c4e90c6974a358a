/*
 * Lists every place stored under the "Hotel" category, lets the user narrow them with a search
 * field, and acts on a tapped row through a two-choice dialog. The rows are read from the database
 * into the shared placesList and shown through a PlacesListViewAdapter, whose filter receives each
 * change to the search text. The first dialog choice copies the row's name, street and postcode
 * into the CurrentBooking singleton for the current step and closes the screen. The second sets
 * the matching place's favorite flag and writes it back to the database.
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

public class HotelsActivity extends Activity {

	ListView hotelsListView;
	DatabaseHelper db;
	/**
	 * Static and shared by every instance of this class; getHotels replaces it and updatePlace
	 * searches it.
	 */
	private static ArrayList<Place> placesList;
	protected AlertDialog.Builder builder;
	int placesListViewItem;
	UIHelper uiHelper;
	private TextView tvHotelsHeader;
	CurrentBooking currentBooking;
	/**
	 * Null when no hotels were loaded, since showHotels then creates no adapter; the search
	 * watcher skips filtering in that case.
	 */
	PlacesListViewAdapter hotelsAdapter;
	EditText txtSearchInHotels;
	private Dialog listDialog;
	String TAG = "com.dorvalin.cmsmobilebookerlib.Activities.HotelsActivity";
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotels);
		
		currentBooking = CurrentBooking.getInstance();
		tvHotelsHeader = (TextView)findViewById(R.id.tvHotelsHeader);
		tvHotelsHeader.setText(currentBooking.getBookingStep());
		txtSearchInHotels = (EditText)findViewById(R.id.txtSearchInHotels);
		// Hotels are loaded before the listeners are attached, so the adapter is normally in place
		// before the first keystroke.
		getHotels();
		addListner();

	}

	private void addListner()
	{

		txtSearchInHotels.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtSearchInHotels.clearFocus();
				
			}
		});
		txtSearchInHotels.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				if(hotelsAdapter != null)
				{
					// Each change of the search text is passed to the adapter's filter.
					hotelsAdapter.getFilter().filter(cs);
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
	 * The place whose name, street and postcode equal the given texts is marked in memory and
	 * written to the database.
	 */
	private void updatePlace(String name, String street, String postcode)
	{
		Log.d(TAG,"updatePlace() Started");
		Place place = null;
		
		// Mark the matching place as favorite
		for(int i= 0; i<placesList.size(); i++)
		{
			// Rows are identified by their shown texts. If several stored places share all three
			// values, every one is flagged in memory, and the last match is the one saved.
			if (placesList.get(i).getName().equals(name) && placesList.get(i).getStreet().equals(street) && placesList.get(i).getPostCode().equals(postcode))
			{
				placesList.get(i).setFavorite(1);
				// The list is not redrawn, because showHotels lists every place whatever its flag,
				// so the rows do not change.
				place = placesList.get(i);	
			}			
		}

		if(place != null)
		{
				// A new helper is opened for this write and closed straight after.
				db = new DatabaseHelper(getApplicationContext());
				SQLiteDatabase dbase = db.getWritableDatabase();
				db.getTablePlaces().updatePlace(place, dbase);					
				db.close();
		}
		Log.d(TAG,"updatePlace() End!");
	}

	private void getHotels()
	{
		Log.d(TAG,"getHotels() Started");
		db = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase dbase = db.getReadableDatabase();
		placesList = db.getTablePlaces().getPlaces(dbase,"Hotel");
		db.close();
		Log.d(TAG,"getHotels() End!");
		showHotels();
		
	}

	private void showHotels() 
	{
		Log.d(TAG,"showHotels() Started");
		// With no hotels stored, only the toast appears and no click handler is attached.
		if (placesList.size() != 0) 
		{
			List<PlaceRowItem> rowItems = new ArrayList<PlaceRowItem>();
			for (int i = 0; i < placesList.size(); i++) 
			{
				
					// Unlike the favorites screen, no flag is checked here, so each loaded place
					// gives one row.
					PlaceRowItem item = new PlaceRowItem(placesList.get(i).getName(), placesList.get(i).getStreet(),placesList.get(i).getPostCode());
					rowItems.add(item);
			}

			hotelsListView = (ListView) findViewById(R.id.hotelsListView);
			// Removes any rows left in the layout before the adapter is attached.
			hotelsListView.removeAllViewsInLayout();
			hotelsAdapter = new PlacesListViewAdapter(this,R.layout.places_list_item, rowItems);
			hotelsListView.setAdapter(hotelsAdapter);
			hotelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
				@Override
				 public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				{		 
					 // The texts read from the tapped row, rather than its position, carry the
					 // place's identity, since filtering changes which row sits at which position.
					 String name = ((TextView) view.findViewById(R.id.name)).getText().toString();
					 String street = ((TextView) view.findViewById(R.id.street)).getText().toString();
					 String postcode = ((TextView) view.findViewById(R.id.postcode)).getText().toString();	

						showSelectActionDialog(name,street,postcode);

					}
				});	
			}
		else
		{
			Toast.makeText(HotelsActivity.this, R.string.hotels_not_avalibale, Toast.LENGTH_LONG).show();
		}

	}

	public void setPickupAndDestinationAddress(String name, String street, String postcode)
	{		
		// contains is used, so a step text such as "Pickup address" still matches; a step holding
		// both words would fill both the pickup and the destination fields.
		if(currentBooking.getBookingStep().contains("Pickup"))
		{
			currentBooking.setPickupAddress(name);
			currentBooking.setPickupStreet(street);
			currentBooking.setPickupPostCode(postcode);			
		}
		if(currentBooking.getBookingStep().contains("Destination"))
		{
			currentBooking.setDestinationAddress(name);
			currentBooking.setDestinationStreet(street);
			currentBooking.setDestinationPostCode(postcode);		
		}
	}

	private void showSelectActionDialog(final String name, final String street,final String postcode)
	{
		String addto = "Add to " + currentBooking.getBookingStep();
		// The order of the options fixes the positions tested below: 0 adds the place to the
		// booking step and 1 marks it as favorite.
		String[] options = {addto,"Add to Favorites"};
	
	
		listDialog = new Dialog(this);
		// Set custom title
		listDialog.setTitle("Please select");
		
		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.no_of_passengers_layout, null, false);

		// set custom layout to the dialog
		listDialog.setContentView(v);
		listDialog.setCancelable(true);
	
		// getting the ListView from layout
		ListView list1 = (ListView) listDialog.findViewById(R.id.listview);
		
		/*************** Setting the array adapter in the list *************/
		list1.setAdapter(new ArrayAdapter<String>(HotelsActivity.this,	R.layout.pickup_favorites_list_item,R.id.pickupOrFavorites, options));
	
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
					// The booking is filled before finish() closes the screen; the dialog is
					// dismissed afterwards, and an IllegalArgumentException from that dismissal is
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
		
		// The start call is paired with the stop call in onStop, so the analytics tracker covers
		// the time the screen is visible.
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		
		EasyTracker.getInstance().activityStop(this);
	}
}
