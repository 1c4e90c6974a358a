/*
 * Shows a summary of the booking held in the shared CurrentBooking instance and submits it to the
 * server. onCreate fetches that instance and calls init, which fills each label from it and then
 * wires the buttons through addListeners. Book Now calls bookNowBooking directly for non-card
 * payments, or first opens a pin-code dialog that stores the entered code on the booking.
 * bookNowBooking checks connectivity, then posts the booking's save parameters, and
 * setBookingResutl reads the tagged reply to open the confirmed screen or show an error. Edits
 * made in the customer dialog are written back to the same booking instance.
 */
package co.dorvalin.cmsmobilebookerlib.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvalin.cmsmobilebookerlib.Data.CurrentBooking;
import co.dorvalin.cmsmobilebookerlib.R;
import co.dorvalin.cmsmobilebookerlib.Web.CMSRestClient;
import co.dorvalin.cmsmobilebookerlib.util.UIHelper;

import com.google.analytics.tracking.android.EasyTracker;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Calendar;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class ConfirmBookingActivity extends Activity {

	private TextView tvDistanceConfirm, tvTotalFareConfirm,
			tvContactNoConfirm, tvContactNameConfirm, tvVehicleConfirm,
			tvDateTimeConfirm, tvDestinationAddressConfirm,
			tvPickupAddressConfirm, tvTotalFareMessagConfirm,
			tvConfirmMessage;
	
	private Dialog pinCodeDialog;
	private Button btnConfirmationBack, btnConfirmationBookNow,
			dialogButtonContinue, buttonEditCustomerDetails, btnSaveCustomerDetailsDialog;
	private EditText txtPinCode, txtNameCustomerDetailsDialog, txtContactNumberCustomerDetailsDialog;
	private Intent myIntent;
	private CurrentBooking currentBooking;
	private UIHelper uiHelper;
	
	String TAG = "com.dorvalin.cmsmobilebookerlib.Activities.ConfirmBookingActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmation);
		// The booking instance is fetched, not created here, and must be set before init reads
		// every label value from it.
		currentBooking = CurrentBooking.getInstance();
		uiHelper = new UIHelper(this);
		init();
	}

	private void init() {
		Log.d(TAG, "init() Started");
		tvConfirmMessage = (TextView) findViewById(R.id.tvConfirmMessage);
		tvPickupAddressConfirm = (TextView) findViewById(R.id.tvPickupAddressConfirm); 
	    tvPickupAddressConfirm.setText(currentBooking.getFullPickupAddress());	
	    tvDestinationAddressConfirm = (TextView) findViewById(R.id.tvDestinationAddressConfirm); 
	    tvDestinationAddressConfirm.setText(currentBooking.getFullDestinationAddress());
	    tvTotalFareMessagConfirm = (TextView) findViewById(R.id.tvTotalFareMessageConfirm);
	    tvDateTimeConfirm = (TextView) findViewById(R.id.tvDateAndTimeConfirm);

	    // ASAP bookings show a fixed string instead of the stored job time.
	    if(currentBooking.isASAP()) 
	    	tvDateTimeConfirm.setText(getString(R.string.asap));
	    else
	    	tvDateTimeConfirm.setText(currentBooking.getJobTime());
	    
	    tvVehicleConfirm = (TextView) findViewById(R.id.tvVehicleConfirm);
	    tvVehicleConfirm.setText(currentBooking.getVehicleType());
	    tvContactNameConfirm = (TextView) findViewById(R.id.tvContactNameConfirm); 
		tvContactNameConfirm.setText(currentBooking.getCustomerName());
		tvContactNoConfirm = (TextView) findViewById(R.id.tvContactNoConfirm); 
		tvContactNoConfirm.setText(currentBooking.getPhoneNumber());
		
		// check what payment method has been selected, cash or card
		tvTotalFareConfirm = (TextView) findViewById(R.id.tvTotalFareConfirm); 
		// paymentMode starts as the raw payment type; any type containing "Credit Card" is
		// shortened to "Card" for the fare label and also reveals the extra fare message.
		String paymentMode = currentBooking.getJobPaymentType();
		if (currentBooking.getJobPaymentType().contains("Credit Card")) {
			paymentMode = "Card";
			tvTotalFareMessagConfirm.setVisibility(TextView.VISIBLE);
		}
		else
			tvTotalFareMessagConfirm.setVisibility(TextView.GONE);
		
		// all logic for showing message
		if(showMessage())
			tvConfirmMessage.setVisibility(TextView.VISIBLE);
		else
			tvConfirmMessage.setVisibility(TextView.GONE);
		
		// Builds the fare line as a pound sign, the total, then the payment mode in brackets; a
		// total of 12.50 with type "Cash" gives "£12.50 (Cash)", and with a credit card type gives
		// "£12.50 (Card)".
		tvTotalFareConfirm.setText("\u00A3"+currentBooking.getJobPriceTotal()+" (" + paymentMode + ")");
		tvDistanceConfirm = (TextView) findViewById(R.id.tvDistanceConfirm); 
		tvDistanceConfirm.setText(currentBooking.getJobDistance()+" Miles");
		
		btnConfirmationBack = (Button) findViewById(R.id.buttonConfirmationBack);
		btnConfirmationBookNow = (Button) findViewById(R.id.buttonConfirmationBookNow);
		buttonEditCustomerDetails = (Button) findViewById(R.id.buttonEditCustomerDetails);
		
		Log.d(TAG, "init() End");
		// Listeners are attached only after every button has been looked up above, because
		// addListeners dereferences each button field.
		addListeners();
	}

	public void addListeners(){
		Log.d(TAG, "addListeners() Started");
		buttonEditCustomerDetails.setOnClickListener(new Button.OnClickListener() {  
			public void onClick(View v) {
				showEditCustomerDetailsDialog();
			}  
		});  
		
		btnConfirmationBack.setOnClickListener(new Button.OnClickListener() {  
			public void onClick(View v) {
				onBackPressed();
			}  
		});  

		// Uses the same "Credit Card" substring test as init; card bookings go through the pin
		// dialog, which itself calls bookNowBooking once a code is accepted.
		btnConfirmationBookNow.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (currentBooking.getJobPaymentType().contains("Credit Card")) {
					showPinCodeDialog();
				}
				else
					bookNowBooking();
			}
		});
		Log.d(TAG, "addListeners() Completed");
	}
	
	// Returns true, and so shows the confirmation message, when the selected time is at or before
	// 15 minutes from now.
	private boolean showMessage() {
		
		// Compared below against a number laid out as yyyyMMddHHmm, so this value must use the
		// same layout for the comparison to mean "earlier or equal in time".
		long selectedDateTime = currentBooking.getSelectedDateAndTime();

		Calendar c = Calendar.getInstance();
		// Adding 15 minutes rolls hour, day, month and year as needed, so 23:50 becomes 00:05 of
		// the next day before the fields are read. If now plus 15 minutes is 10:05, a selection
		// ending in ...1000 shows the message and one ending in ...1010 does not.
		c.add(Calendar.MINUTE, 15);
		int cYear = c.get(Calendar.YEAR);
		int cMonth = c.get(Calendar.MONTH);
		int cDay = c.get(Calendar.DAY_OF_MONTH);
		
		int cHour = c.get(Calendar.HOUR_OF_DAY);
		int cMinute = c.get(Calendar.MINUTE);
		
		// Calendar.MONTH is zero-based, hence +1. pad keeps each field at two digits, so the
		// joined yyyyMMddHHmm digits compare as a plain long.
		long currentDateTime = Long.valueOf(cYear + pad(cMonth+1)+ pad(cDay) +pad(cHour) + pad(cMinute));
		
		if(selectedDateTime <= currentDateTime)
			return true;
		else
			return false;
	}
	
	// Left-pads a single-digit value with one zero: 7 gives "07", 12 gives "12". Every caller
	// passes a Calendar field, so the value is never negative.
	private static String pad(int c) {
	    if (c >= 10)
	        return String.valueOf(c);
	    else
	        return "0" + String.valueOf(c);
	}
	
	@Override
	public void onBackPressed(){
		// Starts BookingActivity afresh and finishes this screen instead of calling the default
		// back handling, after marking flight details as set on the shared booking.
		myIntent = new Intent(this, BookingActivity.class);
		startActivity(myIntent);
		currentBooking.setIsFlightDetailsSet(true);
		finish();
	}
	
	// Opens a dialog prefilled with the booking's name and number; Save writes both back and
	// refreshes the labels only when both pass their length checks, otherwise the dialog stays
	// open.
	private void showEditCustomerDetailsDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.customer_details_dialog);
		dialog.setTitle("Customer Details");
		
		txtNameCustomerDetailsDialog = (EditText) dialog.findViewById(R.id.txtNameCustomerDetailsDialog);
		txtNameCustomerDetailsDialog.setText(currentBooking.getCustomerName());
		
		txtContactNumberCustomerDetailsDialog = (EditText) dialog.findViewById(R.id.txtContactNumberCustomerDetailsDialog);
		txtContactNumberCustomerDetailsDialog.setText(currentBooking.getPhoneNumber());
		
		btnSaveCustomerDetailsDialog = (Button) dialog.findViewById(R.id.btnSaveCustomerDetailsDialog);
		btnSaveCustomerDetailsDialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strName = "";
				String strContactNum = "";
				if(null !=txtNameCustomerDetailsDialog.getText())
					strName = txtNameCustomerDetailsDialog.getText().toString();
				if(null !=txtContactNumberCustomerDetailsDialog.getText())
					strContactNum = txtContactNumberCustomerDetailsDialog.getText().toString();
				
				// Both checks run independently, so both errors can show at once; the accept test
				// below is their exact complement, name at least 3 characters and number at least
				// 7. "Al" with "0123456" flags only the name.
				if(strName.length() <=2)
					txtNameCustomerDetailsDialog.setError(Html.fromHtml("<font color='red'>Valid Name is required.</font>"));
				if(strContactNum.length() <=6)
					txtContactNumberCustomerDetailsDialog.setError(Html.fromHtml("<font color='red'>Valid Contact Number is required.</font>"));
				
				if(strContactNum.length() >=7 && strName.length() >=3){
					currentBooking.setCustomerName(strName);
					currentBooking.setPhoneNumber(strContactNum);
					tvContactNameConfirm.setText(currentBooking.getCustomerName());
					tvContactNoConfirm.setText(currentBooking.getPhoneNumber());
					dialog.dismiss();
				}
			}
		});
		
		// Cancelling leaves the booking unchanged, since nothing is written until Save passes.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		dialog.show();
	}

	private void bookNowBooking() {

		// This loading dialog is closed by whichever callback ends the flow: the connectivity
		// failure, or the save request's failure or finish handler.
		uiHelper.showLoadingDialog("Booking...");

		// The booking is sent only after the connectivity check succeeds; on failure, if the
		// loading dialog is still open, it is closed and a toast reports no internet.
		CMSRestClient.hasActiveInternetConnection(new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				if (uiHelper != null && uiHelper.isDialogActive()) {
					uiHelper.close();
					UIHelper.showToastOnUIThread(ConfirmBookingActivity.this,
							ConfirmBookingActivity.this
									.getString(R.string.internet_not_available),
							Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				// Timeout of 30000 ms, that is 30 seconds, is set before the save request.
				CMSRestClient.setTimeOut(30000);
				CMSRestClient.getSaveJobAll(currentBooking
						.getSaveJobAllParams(),
						new AsyncHttpResponseHandler() {

							// When the response returned by REST has Http
							// response code '200'
							@Override
							public void onSuccess(String response) {
								Log.d(TAG, response);
								// Parsing and navigation happen in setBookingResutl; onFinish then
								// closes the loading dialog if it is still open.
								setBookingResutl(response);
							}

							// When the response returned by REST has Http
							// response code other than '200' such as '404',
							// '500' or '403' etc
							@Override
							public void onFailure(Throwable e, String response) {
								if (uiHelper != null && uiHelper.isDialogActive()){
									uiHelper.close();
								}
								uiHelper.showErrorDialog(getString(R.string.server_unreachable));
							}

							@Override
							public void onFinish() {
								if (uiHelper != null && uiHelper.isDialogActive()){
									uiHelper.close();
								}
						 }
					});

			}
		});

	}

	// Reads the reply as tagged text with indexOf rather than an XML parser: it takes the text
	// between <Result> and </Result>, and if that contains "True" takes the <JobID> text,
	// otherwise the <ErrorMessage> text. A null reply or one without a <Result> tag does nothing.
	public void setBookingResutl(String response) {
		if (response != null) {
			int startIndex = response.indexOf("<Result>");
			int endIndex = response.indexOf("</Result>");

			if (startIndex != -1) {
				// 8 is the length of "<Result>", moving startIndex to the value's first character;
				// "<Result>True</Result>" at index 0 gives substring(8, 12), which is "True".
				startIndex += 8;
				Log.d(TAG, "startIndex: " + startIndex + " endIndex: "
						+ endIndex);
				String result = response.substring(startIndex, endIndex);
				Log.d(TAG, "Result: " + result);
				if (result.contains("True")) {
					startIndex = response.indexOf("<JobID>");
					endIndex = response.indexOf("</JobID>");					
					if (startIndex != -1) {
						// 7 is the length of "<JobID>".
						startIndex += 7;
						Log.d(TAG, "startIndex: " + startIndex + " endIndex: "
								+ endIndex);
						result = response.substring(startIndex, endIndex);

						myIntent = new Intent(this,
								BookingConfirmedActivity.class);
						// A JobID of 4521 is passed on as "JOB Ref: 4521", with an empty message
						// extra.
						myIntent.putExtra("jobNumber", "JOB Ref: " + result);
						myIntent.putExtra("message", "");
						startActivity(myIntent);
						// The shared booking is cleared only on this success path; error replies
						// leave it as it is.
						CurrentBooking.clear();
						finish();
						Log.d(TAG, "ID: " + result);
					}
				} else {
					startIndex = response.indexOf("<ErrorMessage>");
					endIndex = response.indexOf("</ErrorMessage>");					
					if (startIndex != -1) {
						// 14 is the length of "<ErrorMessage>".
						startIndex += 14;
						Log.d(TAG, "startIndex: " + startIndex + " endIndex: "
								+ endIndex);
						result = response.substring(startIndex, endIndex);
						// Messages mentioning "exceed" or "card" map to fixed account or card
						// error dialogs; both checks run, so a message with both words shows both.
						// Any other message is shown as received under a generic title.
						if(result.contains("exceed") || result.contains("card")){
							if(result.contains("exceed"))
								uiHelper.showErrorDialogOnGuiThread(getString(R.string.account_error), getString(R.string.account_error_message));
							if(result.contains("card"))
								uiHelper.showErrorDialogOnGuiThread(getString(R.string.card_error), getString(R.string.card_error_message));
						}else{
							uiHelper.showErrorDialogOnGuiThread(getString(R.string.error), result);
						}
						Log.d(TAG, "Error Message: " + result);
					}
				}
			}
		}
	}
	
	// Collects the card security code before booking: at least 3 characters are needed, then it is
	// stored with setTxtCV2, bookNowBooking starts and the dialog is dismissed.
	private void showPinCodeDialog() {
		pinCodeDialog = new Dialog(this);
		pinCodeDialog.setContentView(R.layout.pin_code_dialog);
		pinCodeDialog.setTitle("Credit Card");
		txtPinCode = (EditText) pinCodeDialog.findViewById(R.id.txtPinCodeDialog);
		dialogButtonContinue = (Button) pinCodeDialog.findViewById(R.id.btnContinuePinCodeDialog);
		
		dialogButtonContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (txtPinCode.getText().length() >= 3) {
					currentBooking.setTxtCV2(txtPinCode.getText().toString());
					bookNowBooking();
					pinCodeDialog.dismiss();
				} else {
					txtPinCode.setError(Html.fromHtml("<font color='red'>Invalid Pin Code.</font>"));
				}
			}
		});
		pinCodeDialog.show();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Reports screen start and stop to Google Analytics through EasyTracker; onStart and
		// onStop calls are paired.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
		
}
