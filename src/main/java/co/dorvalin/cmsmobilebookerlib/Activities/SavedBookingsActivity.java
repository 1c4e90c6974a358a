/*
 * Lists bookings saved in the database and lets the user delete one or reopen it in
 * BookingActivity. onCreate calls getSavedBookings, which reads all saved bookings into a static
 * list and builds the list view through showSavedBookings. A row tap records its index and opens
 * an options dialog. Deleting goes through a confirmation dialog whose Yes listener removes the
 * booking by job id and reloads the whole list. Opening copies the booking into the CurrentBooking
 * singleton and starts BookingActivity, while savedBookingListItemIndex and removeBookingJobID
 * carry the selection between the dialogs.
 */
package co.dorvalin.cmsmobilebookerlib.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import co.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper;
import co.dorvalin.cmsmobilebookerlib.Data.Booking;
import co.dorvalin.cmsmobilebookerlib.Data.CurrentBooking;
import co.dorvalin.cmsmobilebookerlib.Data.MyBookingsRowItem;
import co.dorvalin.cmsmobilebookerlib.MyBookingsListViewAdapter;
import co.dorvalin.cmsmobilebookerlib.R;
import co.dorvalin.cmsmobilebookerlib.util.UIHelper;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class SavedBookingsActivity extends Activity {

	String TAG = "com.dorvalin.cmsmobilebookerlib.Activities.SavedBookingsActivity";
	String phoneNumber = "";

	UIHelper uiHelper;
	/**
	 * Index of the last tapped row; it is used directly on savedBookingsList because rows are
	 * built in list order.
	 */
	int savedBookingListItemIndex;
	DatabaseHelper db;
	private Dialog listDialog;
	CurrentBooking currentBooking;

	protected AlertDialog.Builder builder;
	Intent myIntent;
	
	MyBookingsListViewAdapter savedBookingsAdapter;
	ListView savedBookingsListView;
	
	/**
	 * Holds the job id between the options dialog and the confirmation's Yes handler.
	 */
	private String removeBookingJobID = "";
	private static ArrayList<Booking> savedBookingsList;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saved_bookings);
		uiHelper = new UIHelper(this);
		getSavedBookings();
	}
	
	private void getSavedBookings()
	{
	   Log.d(TAG, "getSavedBookings() Started");
   	   db = new DatabaseHelper(getApplicationContext());
	   SQLiteDatabase dbase = db.getReadableDatabase();
	   savedBookingsList = db.getTableSavedBookings().getSavedBookings(dbase);
	   db.close();
	   Log.d(TAG, "getSavedBookings() End!");
	   
	   // An empty list still goes on to showSavedBookings, which attaches an empty adapter, so the
	   // last remaining row disappears after it is deleted.
	   if(savedBookingsList.isEmpty() || savedBookingsList.size() == 0) {
			UIHelper.showToastOnUIThread(this, getString(R.string.saved_bookings_not_available), Toast.LENGTH_LONG);
	   }
	   
	   showSavedBookings();
	}
	
	private void showSavedBookings()
	{
	   Log.d(TAG, "showSavedBookings()() Started");
   	   List<MyBookingsRowItem> rowItems;
	   rowItems = new ArrayList<MyBookingsRowItem>();
	   
	   for(int i=0; i < savedBookingsList.size();i++){
	       // The time column shows only the last five characters of the job time; for example,
	       // "Mon 09:30" becomes "09:30". A job time shorter than five characters makes substring
	       // throw.
	       MyBookingsRowItem item = new MyBookingsRowItem(
	    		                   savedBookingsList.get(i).getFullPickupAddress(), 
	    		                   savedBookingsList.get(i).getFullDestinationAddress(), 
	    		                   savedBookingsList.get(i).getJobDate(),
	    		                   savedBookingsList.get(i).getJobTime().substring(savedBookingsList.get(i).getJobTime().length() - 5));
	       rowItems.add(item);
	    }   
	  
	   savedBookingsListView = (ListView) findViewById(R.id.savedBookingsListview);
	   // Old row views are cleared before the new adapter is attached.
	   savedBookingsListView.removeAllViewsInLayout();
	   savedBookingsAdapter = new MyBookingsListViewAdapter(this,R.layout.my_bookings_list_item, rowItems);
	   savedBookingsListView.setAdapter(savedBookingsAdapter);
	   
	   savedBookingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				savedBookingListItemIndex = position ;
				showSelectActionDialog();
			}
	   }); 
	   
		Log.d(TAG, "showSavedBookings()() Completed");
	}
	
	/**
	 * Deletes by job id and then reloads everything, so rows and indexes match the database again.
	 */
	private void removeSavedBooking(String jobID)
	{
		   Log.d(TAG, "removeSavedBooking() Started");
		   db = new DatabaseHelper(getApplicationContext());
		   SQLiteDatabase dbase = db.getWritableDatabase();
		   db.getTableSavedBookings().deleteSaveBooking(jobID, dbase);
		   db.close();
		   Log.d(TAG, "removeSavedBooking() End!");
		   getSavedBookings();
	}
	
	/**
	 * Copies the booking into the singleton, marks it as a saved job with flight details set, and
	 * starts BookingActivity; this activity is not finished, so it stays on the back stack.
	 */
	private void setCurrentBooking(Booking booking) {
		
		Log.d(TAG, "setCurrentBooking() Start!");
		
		currentBooking = CurrentBooking.getInstance();
		currentBooking.setIsSavedJob(true);
		
		currentBooking.setPickupAddress(booking.getPickupAddress());
		currentBooking.setPickupStreet(booking.getPickupStreet());
		currentBooking.setPickupPostCode(booking.getPickupPostCode());
		
		currentBooking.setDestinationAddress(booking.getDestinationAddress());
		currentBooking.setDestinationStreet(booking.getDestinationStreet());
		currentBooking.setDestinationPostCode(booking.getDestinationPostCode());
		
		currentBooking.setJobDate(booking.getJobDate());
		currentBooking.setJobTime(booking.getJobTime());
		currentBooking.setVehicleType(booking.getVehicleType());
		currentBooking.setPassengers(booking.getPassengers());
		currentBooking.setSuitCases(booking.getSuitCases());
		currentBooking.setJobPaymentType(booking.getJobPaymentType());
		currentBooking.setFlightNo(booking.getFlightNo());
		currentBooking.setAirLine(booking.getAirLine());
		currentBooking.setArrFrom(booking.getArrFrom());
		currentBooking.setIsFlightDetailsSet(true);
		
		myIntent = new Intent(this, BookingActivity.class);
		startActivity(myIntent);
		Log.d(TAG, "setCurrentBooking() End!");
	}
	
	private void showSelectActionDialog()
	{
	    String [] options ;
		// The order matters: position 0 deletes and position 1 opens, as the click listener below
		// expects.
		options = new String[] {getString(R.string.delete_booking), getString(R.string.open_booking)};
		
	    listDialog = new Dialog(SavedBookingsActivity.this);
	    listDialog.setTitle("Select Option?");
	    LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
	    View v = inflater.inflate(R.layout.no_of_passengers_layout, null, false);
	    listDialog.setContentView(v);
	    listDialog.setCancelable(true);
	    ListView list = (ListView) listDialog.findViewById(R.id.listview);
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>
        				(SavedBookingsActivity.this,R.layout.pickup_favorites_list_item,R.id.pickupOrFavorites, options);
	    list.setAdapter(adapter);
	    listDialog.show();
	    
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if (position == 0) {
					// The job id is taken now because the confirmation dialog's handler only sees
					// removeBookingJobID.
					removeBookingJobID = savedBookingsList.get(savedBookingListItemIndex).getJobId();
					showRemoveSavedBookingDialog();
				}
				if (position == 1) {
					setCurrentBooking(savedBookingsList.get(savedBookingListItemIndex));
				}
				try{
					listDialog.dismiss();
				}catch (IllegalArgumentException e) {}
				listDialog.cancel();
			}
		});
	}
	
	private void showRemoveSavedBookingDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(SavedBookingsActivity.this);
		builder.setMessage(R.string.are_you_sure_you_want_to_delete_this_booking);
		builder.setTitle(getString(R.string.confirmation));
		builder.setIcon(android.R.drawable.ic_menu_help);
		builder.setCancelable(true);
		// Yes deletes and reloads the list; No only closes the dialog.
		builder.setPositiveButton("Yes", new YesClickListener());
		builder.setNegativeButton("No", new NoClickListener());
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private final class YesClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try{
				dialog.dismiss();
			}catch (IllegalArgumentException e) {}
			// The dialog is dismissed before the delete, which rebuilds the list.
			removeSavedBooking(removeBookingJobID);
		}

	}

	private final class NoClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {		
			try{
				dialog.dismiss();
			}catch (IllegalArgumentException e) {}
		}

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
