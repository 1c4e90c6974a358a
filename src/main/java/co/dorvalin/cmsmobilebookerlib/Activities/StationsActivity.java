/*
 * Lets the user pick a station for the booking step held in the shared CurrentBooking. onCreate
 * loads every place of type "Station" from the database into placesList. showStations turns those
 * places into rows of name, street and postcode, and the search box filters the rows through the
 * adapter. Tapping a row opens a two-option dialog. The first option copies the row into the
 * booking's pickup or destination fields and closes the screen; the second flags the matching
 * place as a favourite and writes it back.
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

public class StationsActivity extends Activity {
    private CurrentBooking currentBooking;
    String TAG = "com.dorvalin.cmsmobilebookerlib.Activities.StationsActivity";
    UIHelper uiHelper;

    int placesListViewItem;

    DatabaseHelper db;

    protected AlertDialog.Builder builder;
    /**
     * Static, so every instance of this activity shares it. Each getStations call replaces it, and
     * updatePlace searches it for the tapped row.
     */
    private static ArrayList<Place> placesList;

    private ListView stationsListView;
    /**
     * Stays null when no stations were found; the text watcher checks for that before filtering.
     */
    private PlacesListViewAdapter stationsAdapter;
    private EditText txtSearchInStations;
    private Dialog listDialog;
    private TextView tvStationsHeader ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stations);
        // The booking step titles the screen and later decides which address fields a selection
        // fills.
        currentBooking = CurrentBooking.getInstance();

        tvStationsHeader = (TextView) findViewById(R.id.tvStationsHeader);
        tvStationsHeader.setText(currentBooking.getBookingStep());

        txtSearchInStations = (EditText)findViewById(R.id.txtSearchInStations);

        // getStations also builds the list and its adapter, so the rows exist before any typing
        // reaches the watcher.
        getStations();
        addListner();
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }


    private void addListner(){

        txtSearchInStations.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                txtSearchInStations.clearFocus();
            }
        });

        txtSearchInStations.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                if(stationsAdapter != null){
                    // Filtering runs on the adapter's row items, not on placesList, so visible
                    // positions can stop matching placesList indexes.
                    stationsAdapter.getFilter().filter(cs);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }


    // when user moves station to favorite
    private void updatePlace(String name, String street, String postcode){

        // The place whose three fields equal the tapped text is flagged in memory and written to
        // the database.
        Log.d(TAG, "updatePlace() Started");

        Place placeObject = null;
        // Every place equal on all three fields is flagged in memory, but only the last match is
        // written. With two identical entries, both get favourite 1 and only the second reaches
        // the database.
        for (int i =0; i<placesList.size(); i++){


            if((placesList.get(i).getName().equals(name) && placesList.get(i).getStreet().equals(street)) && placesList.get(i).getPostCode().equals(postcode)){

                placesList.get(i).setFavorite(1);
                placeObject = placesList.get(i);
            }
        }

        // When nothing matched, the database is not opened or touched.
        if(placeObject != null){
            // Reassigns the activity's db field; it is closed again straight after the single
            // update.
            db = new DatabaseHelper(getApplicationContext());

            // Update Place
            SQLiteDatabase dbase = db.getWritableDatabase();
            db.getTablePlaces().updatePlace(placeObject, dbase);
            db.close();
        }

        Log.d(TAG, "updatePlace() End!");
    }

    private void getStations()
    {

        Log.d(TAG, "getStations() Started");

        // create database object
        db = new DatabaseHelper(getApplicationContext());
        // The list is fully read before db.close(), and showStations works only from placesList
        // afterwards.
        SQLiteDatabase dbase = db.getReadableDatabase();
        // get all places
        placesList = db.getTablePlaces().getPlaces(dbase, "Station");

        db.close();

        Log.d(TAG, "getPlaces() End!");

        showStations();

    }

    // set places list view
    private void showStations()
    {
        Log.d(TAG, "showStations() Started");

        // An empty list shows only a toast. No adapter or click listener is set, so the search box
        // has nothing to filter.
        if(placesList.size() != 0){
            // add places to row items
            List<PlaceRowItem> rowItems =
                    new ArrayList<PlaceRowItem>();

            for (int i =0; i<placesList.size(); i++){

                PlaceRowItem item = new PlaceRowItem(placesList.get(i).getName(), placesList.get(i).getStreet(), placesList.get(i).getPostCode());
                rowItems.add(item);
            }


            stationsListView = (ListView) findViewById(R.id.stationsListView);
            // Clears any rows already laid out before the new adapter is attached.
            stationsListView.removeAllViewsInLayout();
            stationsAdapter = new PlacesListViewAdapter(this, R.layout.places_list_item, rowItems);
            stationsListView.setAdapter(stationsAdapter);

            stationsListView .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {


                    // The tapped row is read from its own text views rather than by position,
                    // because filtering changes which place sits at each position. updatePlace
                    // later finds the place again by these three values.
                    String name = ((TextView)v.findViewById(R.id.name)).getText().toString();
                    String street = ((TextView)v.findViewById(R.id.street)).getText().toString();
                    String postcode = ((TextView)v.findViewById(R.id.postcode)).getText().toString();

                    showSelectActionDialog(name,street,postcode);

                }
            });

        }

        else{

            Toast toast = Toast.makeText(this, R.string.stations_not_avalibale, Toast.LENGTH_LONG );
            toast.show();
        }


    }

    // set station as pickup or destination location
    public void setPickupAndDestinationAddress(String name, String street, String postCode){

        // A step other than exactly "Pickup" or "Destination" leaves the booking unchanged. The
        // two checks are independent, but the step can equal only one of them.
        if("Pickup".equals(currentBooking.getBookingStep())){

            currentBooking.setPickupAddress(name);
            currentBooking.setPickupStreet(street);
            currentBooking.setPickupPostCode(postCode);
        }

        if("Destination".equals(currentBooking.getBookingStep())){

            currentBooking.setDestinationAddress(name);
            currentBooking.setDestinationStreet(street);
            currentBooking.setDestinationPostCode(postCode);
        }
    }

    // dialog which shows different station options
    private void showSelectActionDialog(String name, String street, String postcode) {

        // Option order matters: the click handler treats position 0 as the booking step and
        // position 1 as favourites.
        String addto = "Add to " +currentBooking.getBookingStep();
        String addToFavorite = "Add to Favorites";
        String[] options ={addto,addToFavorite};
        listDialog = new Dialog(this);
        listDialog.setTitle("Please select");

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.no_of_passengers_layout, null, false);

        listDialog.setContentView(v);
        listDialog.setCancelable(true);
        ListView modeList = (ListView)listDialog.findViewById(R.id.listview);

        ArrayAdapter<String> myadapter = new ArrayAdapter<String>(
                this,R.layout.pickup_favorites_list_item, R.id.pickupOrFavorites, options);
        modeList.setAdapter(myadapter);
        listDialog.show();

        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                if(position == 0){

                    setPickupAndDestinationAddress(name, street, postcode);
                    // finish ends this screen once the address is stored in the shared booking.
                    finish();
                }

                if(position == 1){

                    // Choosing favourites keeps the user on this screen; only the dialog closes.
                    updatePlace(name, street, postcode);

                }

                // An IllegalArgumentException from dismiss is swallowed so that cancel still runs.
                try{
                    listDialog.dismiss();
                }catch(IllegalArgumentException ex){

                }

                listDialog.cancel();

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this activity to the analytics tracker; onStop makes the matching activityStop
        // call.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
