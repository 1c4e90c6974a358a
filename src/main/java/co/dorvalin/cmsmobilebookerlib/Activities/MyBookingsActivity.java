/*
 * Shows the user's bookings grouped by status, loaded from a local SQLite table or, when that
 * table is empty or a preference flag marks a new booking, fetched from the server by the
 * profile's phone number. Server replies are parsed into Booking objects, written back to the
 * table, and the Pending group is shown first; four buttons switch the group by filtering one
 * in-memory list on job status. Tapping a row opens details through the CurrentBooking singleton,
 * or for Pending and Dispatched rows first offers to cancel the job or to show a static map image
 * of the driver's location. Each network call goes through CMSRestClient after a connectivity
 * check and shares one UIHelper loading dialog, which the callback that ends the flow closes. The
 * isCancelled flag links a refresh or a confirmed cancellation to the quiet reload that follows
 * it.
 */
package co.dorvalin.cmsmobilebookerlib.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import co.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper;
import co.dorvalin.cmsmobilebookerlib.Data.Booking;
import co.dorvalin.cmsmobilebookerlib.Data.CurrentBooking;
import co.dorvalin.cmsmobilebookerlib.Data.MyBookingsRowItem;
import co.dorvalin.cmsmobilebookerlib.Data.Profile;
import co.dorvalin.cmsmobilebookerlib.MyBookingsListViewAdapter;
import co.dorvalin.cmsmobilebookerlib.R;
import co.dorvalin.cmsmobilebookerlib.Web.CMSRestClient;
import co.dorvalin.cmsmobilebookerlib.util.UIHelper;

import com.google.analytics.tracking.android.EasyTracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its state in fields shared by UI callbacks, network callbacks and one worker thread;
 * myBookingsList is the single in-memory list that every group view filters.
 */
public class MyBookingsActivity extends Activity {

	String TAG = "com.dorvalin.cmsmobilebookerlib.Activities.MyBookingsActivity";
	ImageButton btnGetSavedJobs;
	Button btnCompletedBookings, btnDispatchedBookings, btnCanceledBookings, btnHistoryBookings;
	ListView myBookingsListView;
	int myBookingsListViewItem;
	Intent myIntent;
	CurrentBooking currentBooking;
	MyBookingsListViewAdapter myBookingsAdapter;
	/**
	 * Loaded from the table in getBookedJobs and refilled in place by addJobsData; onCreate fills
	 * it before any group button can be tapped.
	 */
	private ArrayList<Booking> myBookingsList;
	/**
	 * Fallback map size in pixels; getScreenSize replaces both values in onCreate, before any map
	 * URL is built.
	 */
	int mapWidth = 300;
	int mapHeight = 400;
	UIHelper uiHelper;
	/**
	 * Set by getJobsThroughPhoneNumber only after the length check passes, and sent as the phno
	 * parameter.
	 */
	String phoneNumber = "";
	/**
	 * Written by the map download thread and read by the UI runnable that thread posts afterwards.
	 */
	Bitmap bmp = null;


	/**
	 * Name of the private preferences file that holds the new-job flag.
	 */
	private static final String cmsPreferences = "com.dorvalin.cms_mobile_booker";
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/**
	 * Copied from the preference flag in getBookedJobs; nothing in this class sets it back to
	 * false.
	 */
	private boolean newJobBooked = false;
	DatabaseHelper db;
	
	/**
	 * Job id picked in the action dialog, held until the user answers the confirmation dialog.
	 */
	private String cancelJobID="";
	/**
	 * Set true by the refresh button and by a confirmed cancellation, it suppresses the "not
	 * available" and "jobs received" toasts. Each list button and each cancel request reset it to
	 * false.
	 */
	boolean isCancelled = false;
	private Dialog listDialog;
	protected AlertDialog.Builder builder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bookings);

		prefs = getSharedPreferences(cmsPreferences, MODE_PRIVATE);
		uiHelper = new UIHelper(this);
		// Buttons must be bound before getBookedJobs runs, because it may enable or disable them
		// at once.
		addListner();
		getBookedJobs();
		// The map size is read only when a driver map is requested, so computing it after the jobs
		// load is enough.
		getScreenSize();
	}

	private void getBookedJobs() {
		Log.d(TAG,"getBookedJobs() Started");
		// The helper is opened and closed for each access; the returned list lives in memory and
		// stays usable after close.
		db = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase dbase = db.getReadableDatabase();
		myBookingsList = db.getTableBookedJobs().getBookedJobs(dbase);
		db.close();
		Log.d(TAG,"getBookedJobs() End!");
		// A set flag means a booking was made since the last successful fetch, so the local table
		// may be stale.
		if(prefs.getBoolean(getString(R.string.newjobbooked), false))
			newJobBooked = true;

		// The two emptiness tests are equivalent. An empty table or a set flag sends the flow to
		// the server; otherwise Pending is shown from the table.
		if ((myBookingsList.isEmpty()) || (myBookingsList.size() == 0) || (newJobBooked == true)) {
			getJobsThroughPhoneNumber();
		} else {
			setBookingsButtonEnable("Pending");
			showBookedJobs("Pending");
		}
	}

	public void getJobsThroughPhoneNumber() {
		Log.d(TAG,"getJobsThroughPhoneNumber() Started");
		db = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase dbase = db.getReadableDatabase();
		Profile profile = db.getTableProfile().getProfile(dbase);
		db.close();
		
		// Numbers shorter than seven characters count as missing; for example, a six-digit value
		// opens Profile instead of querying the server.
		if((profile.getPhone() != null) && (profile.getPhone().length() >= 7)) {
			phoneNumber = profile.getPhone();
			getBookedJobsFromServer();
		} else {
			// No usable phone number: move to Profile.
			myIntent = new Intent(this, ProfileActivity.class);
			startActivity(myIntent);
			// finish closes this activity, so going back from Profile does not return to a
			// bookings screen with no data.
			finish();
		}
		Log.d(TAG,"getJobsThroughPhoneNumber() Completed!");
	}

	private void setBookingsButtonEnable(String bookingsType) {

		// An adapter exists only after a non-empty group was shown, which also set the list view.
		// Clearing here removes the old rows even when the new group turns out empty.
		if (myBookingsAdapter != null) 		{
			myBookingsAdapter.clear();
			myBookingsListView.invalidate();
		}

		// Each type string matches exactly one branch, because none contains another. The button
		// for the shown group is disabled and the other three are enabled. The pairing follows
		// addListner: btnCompletedBookings stands for Pending and btnHistoryBookings for
		// Completed.
		if (bookingsType.contains("Pending"))
		{
			btnCompletedBookings.setEnabled(false);
			btnDispatchedBookings.setEnabled(true);
			btnCanceledBookings.setEnabled(true);
			btnHistoryBookings.setEnabled(true);
		}
		if (bookingsType.contains("Dispatched"))
		{
			btnCompletedBookings.setEnabled(true);
			btnDispatchedBookings.setEnabled(false);
			btnCanceledBookings.setEnabled(true);
			btnHistoryBookings.setEnabled(true);
		}
		if (bookingsType.contains("Cancelled"))
		{
			btnCompletedBookings.setEnabled(true);
			btnDispatchedBookings.setEnabled(true);
			btnCanceledBookings.setEnabled(false);
			btnHistoryBookings.setEnabled(true);
		}
		if (bookingsType.contains("Completed"))
		{
			btnCompletedBookings.setEnabled(true);
			btnDispatchedBookings.setEnabled(true);
			btnCanceledBookings.setEnabled(true);
			btnHistoryBookings.setEnabled(false);
		}
	}

	private void addListner() {
		btnGetSavedJobs = (ImageButton) findViewById(R.id.btnGetJobsBookings);
		btnCompletedBookings = (Button) findViewById(R.id.btnCompletedBookings);
		btnDispatchedBookings = (Button) findViewById(R.id.btnDispatchedBookings);
		btnCanceledBookings = (Button) findViewById(R.id.btnCanceledBookings);
		btnHistoryBookings = (Button) findViewById(R.id.btnHistoryBookings);

		btnGetSavedJobs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the fetch so the reload shows no toast. Disabling the button stops a
				// second tap while a fetch runs; the fetch's callbacks enable it again.
				isCancelled = true;
				btnGetSavedJobs.setEnabled(false);
				getJobsThroughPhoneNumber();
			}
		});

		btnCompletedBookings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag lets showBookedJobs warn when this group is empty.
				isCancelled = false;
				setBookingsButtonEnable("Pending");
				showBookedJobs("Pending");
			}
		});

		btnDispatchedBookings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCancelled = false;
				setBookingsButtonEnable("Dispatched");
				showBookedJobs("Dispatched");
			}
		});

		btnCanceledBookings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCancelled = false;
				setBookingsButtonEnable("Cancelled");
				showBookedJobs("Cancelled");
			}
		});

		btnHistoryBookings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCancelled = false;
				setBookingsButtonEnable("Completed");
				showBookedJobs("Completed");
			}
		});
	}

	/**
	 * Filters myBookingsList by a substring match on job status, so the status text must contain
	 * the group name, and binds the matches to a fresh adapter. The row listener captures the
	 * filtered list, so row positions map directly to those bookings.
	 */
	private void showBookedJobs(final String jobType) {
		Log.d(TAG,"showBookedJobs("+jobType+") Started");
		int i;
		final ArrayList<Booking> subBookedJobsList = new ArrayList<Booking>();
		for(i = 0; i < myBookingsList.size(); i++) {
			if(myBookingsList.get(i).getJobStatus().contains(jobType))
				subBookedJobsList.add(myBookingsList.get(i));
		}

		if (subBookedJobsList.size() != 0) 	{
			List<MyBookingsRowItem> rowItems = new ArrayList<MyBookingsRowItem>();

			for (i = 0; i < subBookedJobsList.size(); i++) {
				MyBookingsRowItem item = new MyBookingsRowItem(subBookedJobsList.get(i).getPickupAddress(), 
						                                       subBookedJobsList.get(i).getDestinationAddress(), 
						                                       subBookedJobsList.get(i).getJobDate(), 
						                                       subBookedJobsList.get(i).getJobTime());
				rowItems.add(item);
			}

			myBookingsListView = (ListView) findViewById(R.id.BookingsListview);
			myBookingsListView.removeAllViewsInLayout();
			myBookingsAdapter = new MyBookingsListViewAdapter(this, R.layout.my_bookings_list_item, rowItems);
			myBookingsListView.setAdapter(myBookingsAdapter);
			myBookingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Booking selectedBooking = subBookedJobsList.get(position);

					// Cancelled and Completed jobs have no action, so a tap goes straight to the
					// details screen.
					if (jobType.contains("Cancelled") || jobType.contains("Completed")) {
						myBookingsListViewItem = position;
						setCurrentBooking(selectedBooking);
					} else {
						showSelectActionDialog(jobType, selectedBooking);
					}
				}
			});
		} else {
			// Maps the internal status to the label the user sees: Pending becomes Booked,
			// Dispatched becomes Active and Completed becomes History. Cancelled stays as it is,
			// giving "Cancelled Bookings are not available!".
			String type = jobType;
			if(jobType.contains("Pending"))
				type = "Booked";

			if(jobType.contains("Dispatched"))
				type = "Active";

			if(jobType.contains("Completed"))
				type = "History";

			// Suppressed after a refresh or a cancel, so a reload that lands on an empty group
			// stays quiet.
			if(isCancelled == false)
				Toast.makeText(this, type+" Bookings are not available!", Toast.LENGTH_SHORT).show();
		}
	}

	private void showSelectActionDialog(final String jobType, final Booking booking) {
		// Only Pending and Dispatched reach this dialog, so options[0] is always filled with an
		// action. Position 0 is that action, position 1 opens the details.
		String[] options = new String[2];
		options[0] = "";
		if (jobType.contains("Pending"))
			options[0] = "Cancel Booking";
		if (jobType.contains("Dispatched"))
			options[0] = "Dirver Location";
		options[1] = "View Details";

		listDialog = new Dialog(MyBookingsActivity.this);
		listDialog.setTitle("Select Option?");
		LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// Reuses the passenger-count layout only for its ListView with id listview; the two option
		// strings are drawn with the pickup list row layout.
		View v = li.inflate(R.layout.no_of_passengers_layout, null, false);
		listDialog.setContentView(v);
		listDialog.setCancelable(true);

		ListView list1 = (ListView) listDialog.findViewById(R.id.listview);
		list1.setAdapter(new ArrayAdapter<String>(MyBookingsActivity.this, R.layout.pickup_favorites_list_item, R.id.pickupOrFavorites, options));
		listDialog.show();

		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For Pending, row 0 stores the job id for the confirmation dialog rather than
				// cancelling at once. For Dispatched, row 0 starts the driver-location lookup.
				if(position == 0) {
					if (jobType.contains("Pending")) {
						cancelJobID = booking.getJobId();
						showCancelBookingDialog();
					}
					if (jobType.contains("Dispatched")) {
						getDriverLocation(booking.getJobId());
					}
				}
				if(position == 1) {
					setCurrentBooking(booking);
				}

				// dismiss can throw IllegalArgumentException when the dialog's window is already
				// detached. That exception is ignored, and cancel is still called.
				try {
					listDialog.dismiss();
				} catch (IllegalArgumentException e) {
				} 
				listDialog.cancel();
			}
		});
	}

	/**
	 * The job id is read from cancelJobID when Yes is pressed, not passed in, so the option
	 * listener must set that field before calling this.
	 */
	private  void showCancelBookingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.are_you_sure_you_want_to_cancel_this_booking);
		builder.setTitle(getString(R.string.confirmation));
		builder.setIcon(android.R.drawable.ic_menu_help);
		builder.setCancelable(true);
		builder.setPositiveButton("Yes", new YesClickListener());
		builder.setNegativeButton("No", new NoClickListener());
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private final class YesClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {

			try {

				dialog.dismiss();

			} 
			catch ( IllegalArgumentException e) {

				// Do nothing.
			}
			// The cancel request is sent only after Yes. No just closes the dialog, so nothing is
			// sent.
			JobCancelByID(cancelJobID);
		}
	}

	private final class NoClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			try {

				dialog.dismiss();

			} 
			catch ( IllegalArgumentException e) {

				// Do nothing.
			}
		}
	}

	/**
	 * Runs in two steps: a connectivity check, then the jobs request with a 30-second timeout. The
	 * loading dialog opened here is closed by whichever callback ends the flow.
	 */
	private void getBookedJobsFromServer() {
		Log.d(TAG,"getBookedJobsFromServer() Started");
		uiHelper.showLoadingDialog("Loading Jobs...");
		CMSRestClient.hasActiveInternetConnection(new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// Not Connected: the job request never runs, so its onFinish can't re-enable refresh.
				btnGetSavedJobs.setEnabled(true);
				// The toast shows only if the dialog was still open, so a dialog already closed
				// elsewhere also skips the message.
				if(uiHelper != null && uiHelper.isDialogActive()) {
					Log.d(TAG,"getBookedJobsFromServer().hasActiveInternetConnection.onFailure Started");
					uiHelper.close();
					UIHelper.showToastOnUIThread(MyBookingsActivity.this,getString(R.string.internet_not_available),
							Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				// Connected
				Log.d(TAG,"getBookedJobsFromServer().hasActiveInternetConnection.onSuccess Started");
				// 30000 ms, set on the shared client before each request; the cancel and
				// driver-location calls set it the same way.
				CMSRestClient.setTimeOut(30000);
				CMSRestClient.getJobDetails(getJobDetailsParams(),new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json) {
						Log.d(TAG,"getBookedJobsFromServer().getJobDetails.onSuccess Started");
						// Parsing, saving and showing the Pending group all happen inside
						// addJobsData.
						addJobsData(json);
						Log.d(TAG, json);
					}

					@Override
					public void onFailure(Throwable e, String json) {
						Log.d(TAG,"getBookedJobsFromServer().getJobDetails.onFailure Started");
						if(uiHelper != null && uiHelper.isDialogActive()) 
							uiHelper.close();
						uiHelper.showErrorDialog(getString(R.string.server_unreachable));
					}

					@Override
					public void onFinish() {
						Log.d(TAG,"getBookedJobsFromServer().getJobDetails.onFinish Started");
						// onFinish runs after success or failure, so the refresh button comes back
						// in both cases.
						btnGetSavedJobs.setEnabled(true);
						if(uiHelper != null && uiHelper.isDialogActive())
							uiHelper.close();
					}
				});
			}
		});
	}

	protected RequestParams getJobDetailsParams() {
		Log.d(TAG,"getJobDetailsParams() Started");
		RequestParams params = new RequestParams();
		// phno carries the number checked in getJobsThroughPhoneNumber; jobtype is always the
		// literal Android.
		params.put("phno", phoneNumber);
		params.put("jobtype", "Android");
		Log.d(TAG,"getJobDetailsParams() End");
		return params;
	}

	/**
	 * Sends the cancel for one job. It relies on onFinish, which runs after onSuccess, to read
	 * isCancelled and reload the list only when the server text confirmed the cancellation.
	 */
	private void JobCancelByID (final String jobID) {
		Log.d(TAG,"JobCancelByID("+jobID+") Started");
		// Only this request's confirmed cancel may mark the job cancelled below.
		isCancelled = false;
		uiHelper.showLoadingDialog(getString(R.string.canceling_job));
		CMSRestClient.hasActiveInternetConnection(new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// Not Connected
				Log.d(TAG,"JobCancelByID().hasActiveInternetConnection.onFailure Started");
				if(uiHelper != null && uiHelper.isDialogActive()) {
					uiHelper.close();
					UIHelper.showToastOnUIThread(MyBookingsActivity.this,getString(R.string.internet_not_available),
							Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				// Connected
				Log.d(TAG,"JobCancelByID().hasActiveInternetConnection.onSuccess Started");
				CMSRestClient.setTimeOut(30000);
				CMSRestClient.JobCancelByID(getJobCancelparams(jobID), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json) {
						Log.d(TAG,"JobCancelByID().JobCancelByID.onSuccess Started");
						Log.d(TAG, json);
						// Success is judged by the text "cancelled successfully" appearing in the
						// body. Any other reply leaves isCancelled false, so the list is not
						// reloaded.
						if(json.contains("cancelled successfully")) {
							UIHelper.showToastOnUIThread(MyBookingsActivity.this,getString(R.string.job_is_cancelled_successfully),
									Toast.LENGTH_LONG);
							isCancelled = true;
						} else {
							UIHelper.showToastOnUIThread(MyBookingsActivity.this,getString(R.string.job_is_not_cancelled_successfully),
									Toast.LENGTH_LONG);
						}
					}

					@Override
					public void onFailure(Throwable e, String json) {
						Log.d(TAG,"JobCancelByID().JobCancelByID.onFailure Started");
						if(uiHelper != null && uiHelper.isDialogActive()) 
							uiHelper.close();
						uiHelper.showErrorDialog(getString(R.string.server_unreachable));
					}

					@Override
					public void onFinish() {
						Log.d(TAG,"JobCancelByID().JobCancelByID.onFinish Started");
						if(uiHelper != null && uiHelper.isDialogActive()) 
							uiHelper.close();
						// Only the success branch of this request sets the flag, so a failure or
						// any other reply skips the reload.
						if(isCancelled) 
							refreshBookedJobsList(jobID);
					}
				});
			}
		});
		Log.d(TAG,"JobCancelByID() End");
	}

	/**
	 * Marks the job in the table through updateBookedJob, then reruns getBookedJobs while
	 * isCancelled is still true, so the reload shows no toast. If newJobBooked is true, that rerun
	 * goes to the server instead of reading the table.
	 */
	private void refreshBookedJobsList(String jobID) {
		Log.d(TAG,"refreshBookedJobsList() Started");
		db = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase dbase = db.getWritableDatabase();
		db.getTableBookedJobs().updateBookedJob(jobID, dbase);
		db.close();
		Log.d(TAG,"refreshBookedJobsList() Completed!");
		getBookedJobs();
	}

	protected RequestParams getJobCancelparams(String jobID) {
		Log.d(TAG,"getJobCancelparams("+jobID+") started");
		RequestParams params = new RequestParams();
		// Only the job id is sent; the phone number is not part of the cancel request.
		params.put("jobid", jobID);
		Log.d(TAG,"getJobCancelparams() End");
		return params;
	}

	/**
	 * Rebuilds myBookingsList from the server reply, replaces the table with it and shows Pending.
	 * The Jobs key may hold an array or, for one job, a single object. The array read is tried
	 * first, and its JSONException leads to the single-object read.
	 */
	public void addJobsData(String json) {
		Log.d(TAG,"addJobsData() started");

		try {
			final String myResponse = CMSRestClient.fixJson(json);
			// Cleared before the key check, so a reply without jobid leaves the in-memory list
			// empty while the table keeps its rows.
			myBookingsList.clear();
			// A plain substring test: any reply text containing jobid is parsed, and any other
			// reply gets the not-found toast.
			if (myResponse.contains("jobid")) {

				JSONObject mainObject = new JSONObject(myResponse);

				// Try an array of jobs.
				try {
					JSONArray jobsArray;
					jobsArray = mainObject.getJSONArray("Jobs");

					if (jobsArray != null) {
						for (int i = 0; i < jobsArray.length(); i++) {
							Booking bookedJob = new Booking();

							JSONObject jobObject = jobsArray.getJSONObject(i);

							// Every key is read with getString, so a missing key throws
							// JSONException and sends control to the single-object catch below.
							bookedJob.setJobId(jobObject.getString("jobid"));
							bookedJob.setPickupAddress(jobObject.getString("pickupaddress"));
							bookedJob.setDestinationAddress(jobObject.getString("dropaddress"));
							bookedJob.setJobDate(jobObject.getString("jdate"));
							bookedJob.setJobTime(jobObject.getString("jtime"));
							bookedJob.setJobStatus(jobObject.getString("JobStatus"));
							bookedJob.setJobType(jobObject.getString("jtype"));
							bookedJob.setVehicleType(jobObject.getString("service"));
							bookedJob.setPassengers(jobObject.getString("passengers"));
							bookedJob.setSuitCases(jobObject.getString("suitcases"));
							bookedJob.setJobPaymentType(jobObject.getString("payment"));
							bookedJob.setJobPriceTotal(jobObject.getString("originaltotalprice"));
							bookedJob.setJobDistance(jobObject.getString("distance"));
							bookedJob.setFlightNo(jobObject.getString("txtFlightNo"));
							bookedJob.setAirLine(jobObject.getString("txtAirLine"));
							bookedJob.setArrFrom(jobObject.getString("txtArrFrom"));

							myBookingsList.add(bookedJob);
						} 
						
						// Saving also shows Pending once; the runnable posted below shows it again
						// and adds the toast.
						addBookedJobsInDB(myBookingsList);
						
						runOnUiThread(new Runnable() {
							public void run() {
								// isCancelled true means this load followed a refresh or a
								// confirmed cancel, so the received toast is skipped.
								if(isCancelled == false) {
									UIHelper.showToastOnUIThread(MyBookingsActivity.this,getString(R.string.jobs_received_successfully)
											, Toast.LENGTH_SHORT);
								}
								// Default Push this button.
								setBookingsButtonEnable("Pending");
								showBookedJobs("Pending");
								Log.d(TAG,"addJobsData() Completed");
							}
						});						
					} 

				} catch (JSONException e1) {
					// Single Object only.
					try {
						// A missing key in the array loop also ends up here. getJSONObject then
						// throws on the array and the method returns, leaving any rows already
						// added in memory but not saved.
						Booking bookedJob = new Booking();

						JSONObject jobObject = mainObject.getJSONObject("Jobs");
						bookedJob.setJobId(jobObject.getString("jobid"));
						bookedJob.setPickupAddress(jobObject.getString("pickupaddress"));
						bookedJob.setDestinationAddress(jobObject.getString("dropaddress"));
						bookedJob.setJobDate(jobObject.getString("jdate"));
						bookedJob.setJobTime(jobObject.getString("jtime"));
						bookedJob.setJobStatus(jobObject.getString("JobStatus"));
						bookedJob.setJobType(jobObject.getString("jtype"));
						bookedJob.setVehicleType(jobObject.getString("service"));
						bookedJob.setPassengers(jobObject.getString("passengers"));
						bookedJob.setSuitCases(jobObject.getString("suitcases"));
						bookedJob.setJobPaymentType(jobObject.getString("payment"));
						bookedJob.setJobPriceTotal(jobObject.getString("originaltotalprice"));
						bookedJob.setJobDistance(jobObject.getString("distance"));
						bookedJob.setFlightNo(jobObject.getString("txtFlightNo"));
						bookedJob.setAirLine(jobObject.getString("txtAirLine"));
						bookedJob.setArrFrom(jobObject.getString("txtArrFrom"));
						myBookingsList.add(bookedJob);

						addBookedJobsInDB(myBookingsList);

						runOnUiThread(new Runnable() {
							public void run() {
								if(isCancelled == false) {
									UIHelper.showToastOnUIThread(MyBookingsActivity.this,getString(R.string.jobs_received_successfully)
											, Toast.LENGTH_SHORT);
								}
								// Default Push this button.
								setBookingsButtonEnable("Pending");
								showBookedJobs("Pending");
								Log.d(TAG,"addJobsData() Completed");
							}
						});						
						
					} catch (JSONException exc) {
						Log.e(TAG, exc.toString());
						// The flag stays set, so the next opening asks the server again.
						return;
					}
				}
				// Set Flag to false, so no further data get from server.
				editor = prefs.edit();
				editor.putBoolean(getString(R.string.newjobbooked), false);
				editor.commit();
			} else {
				UIHelper.showToastOnUIThread(MyBookingsActivity.this, "Jobs not found!", Toast.LENGTH_LONG);
			}
		} catch (Exception ex) {
			// Any other failure, such as in fixJson or the JSONObject constructor, is only logged,
			// and the flag stays set.
			Log.e(TAG, ex.toString());
		}
	}
	
	/**
	 * Replaces the whole table: it is emptied, then filled from the list given.
	 */
	private void addBookedJobsInDB(ArrayList<Booking> bookedBookings) {
		Log.d(TAG,"addBookedJobsInDB() Started");
		db = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase dbase = db.getWritableDatabase();
		db.getTableBookedJobs().emptyBookedJobsTable(dbase);
		db.getTableBookedJobs().addBookedJobs(bookedBookings,dbase);
		db.close();
		Log.d(TAG,"addBookedJobsInDB() End!");
		
		// if no jobs found, then check phone number registered jobs.
		if ((myBookingsList != null) && (myBookingsList.size() != 0)) {
			setBookingsButtonEnable("Pending");
			showBookedJobs("Pending");
		} else {
			getJobsThroughPhoneNumber();
		}		
	}

	/**
	 * Copies the booking into the CurrentBooking singleton before opening BookingDetailsActivity.
	 * Job status and job type are the only fields set in addJobsData that are not copied.
	 */
	private void setCurrentBooking(Booking booking) {
		Log.d(TAG,"setCurrentBooking() Start!");
		currentBooking = CurrentBooking.getInstance();
		currentBooking.setJobId(booking.getJobId());
		currentBooking.setPickupAddress(booking.getPickupAddress());
		currentBooking.setDestinationAddress(booking.getDestinationAddress());
		currentBooking.setJobDate(booking.getJobDate());
		currentBooking.setJobTime(booking.getJobTime());
		currentBooking.setVehicleType(booking.getVehicleType());
		currentBooking.setPassengers(booking.getPassengers());
		currentBooking.setSuitCases(booking.getSuitCases());
		currentBooking.setJobPaymentType(booking.getJobPaymentType());
		currentBooking.setJobPriceTotal(booking.getJobPriceTotal());
		currentBooking.setJobDistance(booking.getJobDistance());
		currentBooking.setFlightNo(booking.getFlightNo());
		currentBooking.setAirLine(booking.getAirLine());
		currentBooking.setArrFrom(booking.getArrFrom());

		myIntent = new Intent(MyBookingsActivity.this, BookingDetailsActivity.class);
		startActivity(myIntent);
		Log.d(TAG,"setCurrentBooking() End!");
	}

	/**
	 * Follows the same two-step pattern as the jobs fetch. After success the loading dialog stays
	 * open until parseDriverLocation or the map thread closes it; onFinish only re-enables the
	 * refresh button.
	 */
	private void getDriverLocation(final String jobID) {
		uiHelper.showLoadingDialog(getString(R.string.searching_location));
		CMSRestClient.hasActiveInternetConnection(new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// Not Connected
				if(uiHelper != null && uiHelper.isDialogActive()) {
					uiHelper.close();
					UIHelper.showToastOnUIThread(MyBookingsActivity.this,getString(R.string.internet_not_available),
							Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				CMSRestClient.setTimeOut(30000);
				// Connected
				CMSRestClient.getDriverLocation(getDriverLocationParams(jobID), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String json) {
						Log.d(TAG, json);
						parseDriverLocation(json);
					}

					@Override
					public void onFailure(Throwable e, String json) {
						if(uiHelper != null && uiHelper.isDialogActive()) 
							uiHelper.close();
						uiHelper.showErrorDialog(getString(R.string.server_unreachable));
					}

					@Override
					public void onFinish() {
						btnGetSavedJobs.setEnabled(true);
					}
				});
			}
		});
	}

	protected RequestParams getDriverLocationParams(String jobid) {
		RequestParams params = new RequestParams();
		params.put("jobid", jobid);
		return params;
	}

	public void parseDriverLocation(String json) {
		Log.d(TAG,"parseDriverLocation() started");
		try {
			// The raw reply is tested for jobid before fixJson runs; a reply without it counts as
			// location not found.
			if (json.contains("jobid")) 
			{
				String myResponse = CMSRestClient.fixJson(json);
				JSONObject mainObject = new JSONObject(myResponse);
				
				// The coordinates stay strings and are pasted into the map URL as they are.
				String Latitude = mainObject.getString("Latitude");
				String Longitude = mainObject.getString("Longitude");

				getDriverLocationMap(Latitude,Longitude);
			} else 
			{
				UIHelper.showToastOnUIThread(this, getString(R.string.driver_location_not_found), Toast.LENGTH_LONG);
				if(uiHelper != null && uiHelper.isDialogActive()) 
					uiHelper.close();
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			if(uiHelper != null && uiHelper.isDialogActive()) 
				uiHelper.close();
		}
	}

	private void getDriverLocationMap(final String lat,final String lng) {
		// Google Static Maps request centred on the driver with one red marker labelled C; %7C is
		// the encoded pipe separator. scale=2 asks for an image at twice the pixel density of the
		// given size.
		final String URL = "http://maps.google.com/maps/api/staticmap?center="+lat+","+lng+"&zoom=15" +
				"&size="+mapWidth+"x"+mapHeight+
				"&maptype=roadmap" +
				"&markers=color:red%7Ccolor:red%7Clabel:C%7C"+lat+","+lng+
				"&sensor=false" +
				"&scale=2";
		
		// The download runs on its own thread, because Android does not allow network access on
		// the main thread. The result comes back through runOnUiThread.
		Thread trd = new Thread(new Runnable() {
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet request = new HttpGet(URL);
				// A failed download must not show the map of an earlier request.
				MyBookingsActivity.this.bmp = null;
				try {
					InputStream in = httpclient.execute(request)
						.getEntity().getContent();
					// decodeStream returns null for data it cannot decode, which also leads to the
					// not-found toast.
					MyBookingsActivity.this.bmp = BitmapFactory
						.decodeStream(in);
					in.close();
				} catch (IllegalStateException e2) {
					e2.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				// Runs on every path, because the catch blocks only print and do not return.
				httpclient.getConnectionManager().shutdown();
				runOnUiThread(new Runnable() {
					public void run() {
						// A null bmp covers both a failed request and undecodable data.
						if(MyBookingsActivity.this.bmp != null) {
							final Dialog dialog = new Dialog(MyBookingsActivity.this);
							dialog.setTitle("Driver Location:");
							dialog.setContentView(R.layout.driver_location_dialog);
							ImageView imgView = (ImageView) dialog.findViewById(R.id.imageViewDriverLocation);
							imgView.setImageBitmap(bmp);
							dialog.show();
						} else {
							UIHelper.showToast(MyBookingsActivity.this, getString(R.string.driver_location_not_found), Toast.LENGTH_SHORT);
						}
						// Closes the loading dialog opened in getDriverLocation, whether or not a
						// map was shown.
						if(uiHelper != null && uiHelper.isDialogActive()) 
							uiHelper.close();
					}
				});
			}
		});
		trd.start();
	}

	/**
	 * Takes half the screen minus a margin. For a 720x1280 screen, width is 720/2-40 = 320 and
	 * height is 1280/2-100 = 540 pixels.
	 */
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = getDisplaySize(display);
		mapWidth = size.x;
		mapWidth = mapWidth / 2;
		mapWidth -=40; 
		mapHeight = size.y;
		mapHeight = mapHeight / 2;
		mapHeight -=100; 
	}

	/**
	 * Display.getSize is missing on older API levels, where the call throws NoSuchMethodError and
	 * the deprecated getWidth and getHeight are used instead. SuppressLint silences the lint
	 * warning about the newer call.
	 */
	@SuppressLint("NewApi")
	private static Point getDisplaySize( final Display display ) {
		final Point point = new Point();
		try {
			display.getSize( point );
		} catch ( NoSuchMethodError ex ) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports this screen's start to Google Analytics through EasyTracker; onStop makes the
		// matching activityStop call.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
