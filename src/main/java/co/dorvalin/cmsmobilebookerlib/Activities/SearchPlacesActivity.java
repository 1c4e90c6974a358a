/*
 * The search button sends the trimmed text to CMSRestClient's geocoding call. The answer's results
 * array is kept and its formatted addresses are listed. A tap on a row takes the result at that
 * position, splits its address components into the booking's pickup or destination fields, and
 * closes the screen. The step shown in the header and used to choose the fields is the one
 * BookingActivity stored before opening the place screens.
 */
package co.dorvalin.cmsmobilebookerlib.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvalin.cmsmobilebookerlib.Data.CurrentBooking;
import co.dorvalin.cmsmobilebookerlib.R;
import co.dorvalin.cmsmobilebookerlib.Web.CMSRestClient;

import com.google.analytics.tracking.android.EasyTracker;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Search tab of AddressManagerActivity: finds addresses through the geocoding service and
 * writes the chosen one into the current booking step.
 */
public class SearchPlacesActivity extends Activity {

	String TAG = "com.dorvalin.cmsmobilebookerlib.Activities.SearchPlacesActivity";

	private EditText txtSearchPlaces;
	private ListView searchPlacesListView;
	private CurrentBooking currentBooking;
	/**
	 * The geocoding results of the last search, in the order they are listed.
	 */
	private JSONArray results = new JSONArray();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		currentBooking = CurrentBooking.getInstance();

		((TextView) findViewById(R.id.tvSearchHeader)).setText(currentBooking.getBookingStep());
		txtSearchPlaces = (EditText) findViewById(R.id.txtSearchPlaces);
		searchPlacesListView = (ListView) findViewById(R.id.searchPlaceslistview);

		((Button) findViewById(R.id.btnSearchPlaces)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimmed, so text made only of spaces counts as empty.
				searchPlaces(txtSearchPlaces.getText().toString().trim());
			}
		});
		searchPlacesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes results directly, because the list was built from
				// results in the same order.
				setPickupAndDestinationAddress(results.optJSONObject(position));
				finish();
			}
		});
	}

	private void searchPlaces(String text) {
		// Empty text is reported as not found without sending a request.
		if (text.length() == 0) {
			Toast.makeText(this, R.string.place_not_found, Toast.LENGTH_LONG).show();
			return;
		}
		try {
			// The text is URL-encoded as UTF-8 into an address= query; the catch covers the
			// encoding and any exception thrown while starting the request.
			CMSRestClient.getGoogleGeoCodeAddresses("address=" + URLEncoder.encode(text, "UTF-8"), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					showPlaces(response);
				}

				@Override
				public void onFailure(Throwable e, String response) {
					Toast.makeText(SearchPlacesActivity.this, R.string.server_unreachable, Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}

	private void showPlaces(String response) {
		ArrayList<String> addresses = new ArrayList<String>();
		try {
			// Every result must have formatted_address; a missing key or bad JSON is caught below.
			results = new JSONObject(response).getJSONArray("results");
			for (int i = 0; i < results.length(); i++)
				addresses.add(results.getJSONObject(i).getString("formatted_address"));
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			// On failure results is emptied, so no earlier search's results stay behind the new
			// list.
			results = new JSONArray();
		}
		if (addresses.isEmpty())
			Toast.makeText(this, R.string.place_not_found, Toast.LENGTH_LONG).show();
		// The adapter is replaced even when empty, which clears the earlier list.
		searchPlacesListView.setAdapter(new ArrayAdapter<String>(this, R.layout.single_list_item_layout, R.id.singleItem, addresses));
	}

	/**
	 * Splits the result as MapActivity.saveAddress does: the house number is the address, street
	 * and town the street, and the postal code the postcode.
	 */
	private void setPickupAndDestinationAddress(JSONObject result) {
		String houseNumber = component(result, "street_number");
		String street = component(result, "route");
		String town = component(result, "postal_town");
		// The comma is added only when both parts exist: route R and town T give "R, T", while
		// either part alone is kept without a separator.
		if (street.length() != 0 && town.length() != 0)
			street += ", ";
		street += town;
		String postCode = component(result, "postal_code");

		// Any step containing "Pickup" writes the pickup fields; every other step writes the
		// destination fields.
		if (currentBooking.getBookingStep().contains("Pickup")) {
			currentBooking.setPickupAddress(houseNumber);
			currentBooking.setPickupStreet(street);
			currentBooking.setPickupPostCode(postCode);
		} else {
			currentBooking.setDestinationAddress(houseNumber);
			currentBooking.setDestinationStreet(street);
			currentBooking.setDestinationPostCode(postCode);
		}
	}

	/**
	 * The long name of the result's address component of the given type, or "".
	 */
	private String component(JSONObject result, String type) {
		JSONArray components = result.optJSONArray("address_components");
		// A missing address_components or types array is treated as empty, which gives "".
		for (int i = 0; components != null && i < components.length(); i++) {
			JSONObject component = components.optJSONObject(i);
			JSONArray types = component.optJSONArray("types");
			for (int j = 0; types != null && j < types.length(); j++) {
				// The first component that lists the type wins; optString gives "" when it has no
				// long_name.
				if (type.equals(types.optString(j)))
					return component.optString("long_name");
			}
		}
		return "";
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
