/*
 * Lets the user enter card name, number, security code and expiry, and saves them to the shared
 * CurrentBooking when Done passes validation, then closes the screen. The fields are prefilled
 * from the booking when its stored card number has at least 15 characters. Expiry is typed as one
 * "mm/yyyy" string and split into month and year on save.
 */
package co.dorvalin.cmsmobilebookerlib.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.dorvalin.cmsmobilebookerlib.Data.CurrentBooking;
import co.dorvalin.cmsmobilebookerlib.R;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditCardActivity extends Activity {

	/**
	 * Declared as TextView but bound to EditText views; setError and requestFocus come from
	 * TextView, so the wider type is enough here.
	 */
	private TextView txtCCName, txtCCNumber, txtCCPinCode, txtCCExpiry;
	private Button btnDone;
	private CurrentBooking currentBooking; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card);
		currentBooking = CurrentBooking.getInstance();
		
		txtCCName = (EditText) findViewById(R.id.txtCCName);
		txtCCNumber = (EditText) findViewById(R.id.txtCCNumber);
		txtCCPinCode = (EditText) findViewById(R.id.txtCCPinCode);
		txtCCExpiry = (EditText) findViewById(R.id.txtCCExpiry);
		
		if(currentBooking.getTxtCardNo().length() >= 15){
			txtCCName.setText(currentBooking.getTxtNameOnCard());
			txtCCNumber.setText(currentBooking.getTxtCardNo());
			txtCCPinCode.setText(currentBooking.getTxtCV2());
			// Rebuilds the single expiry field from the stored month and year, the reverse of the
			// split done on save.
			txtCCExpiry.setText(currentBooking.getDdlExpiryMonth()+"/"+currentBooking.getDdlExpiryYear());
		}
		
		btnDone = (Button) findViewById(R.id.btnDoneCreditCard);
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(validateCreditCardDetails()){
					currentBooking.setTxtNameOnCard(txtCCName.getText().toString());
					currentBooking.setTxtCardNo(txtCCNumber.getText().toString());
					currentBooking.setTxtCV2(txtCCPinCode.getText().toString());

					// Validation has already matched two month digits, a slash and four year
					// digits, so substring(0,2) is the month and substring(3) the year: "09/2019"
					// gives "09" and "2019".
					String expiryMonth = txtCCExpiry.getText().toString().substring(0,2);
					String expiryYear = txtCCExpiry.getText().toString().substring(3);
					currentBooking.setDdlExpiryMonth(expiryMonth);
					currentBooking.setDdlExpiryYear(expiryYear);
					finish();
				}
			}
		});
	}

	/**
	 * Every check runs, each failure sets its own error and requests focus, so focus ends on the
	 * last failing field in the order name, number, code, expiry. Returns true only when no check
	 * failed.
	 */
	public boolean validateCreditCardDetails(){
		boolean isvalid =true;
		
		if(txtCCName.getText().toString().length() == 0 || null == txtCCName.getText()){
			txtCCName.setError(Html.fromHtml("<font color='red'>Name is required.</font>"));
			isvalid = false;
			txtCCName.requestFocus();
		}
		
		if(txtCCNumber.getText().toString().length() == 0 || null == txtCCNumber.getText()){
			txtCCNumber.setError(Html.fromHtml("<font color='red'>Credit Card number is required.</font>"));
			isvalid = false;
			txtCCNumber.requestFocus();
		}
		
		if(txtCCPinCode.getText().toString().length() == 0 || null == txtCCPinCode.getText()){
			txtCCPinCode.setError(Html.fromHtml("<font color='red'>Pin Code is required.</font>"));
			isvalid = false;
			txtCCPinCode.requestFocus();
		}
		
		if(txtCCExpiry.getText().toString().length() == 0 || null == txtCCExpiry.getText()){
			txtCCExpiry.setError(Html.fromHtml("<font color='red'>Expiry date is required i.e. mm/yyyy.</font>"));
			isvalid = false;
			txtCCExpiry.requestFocus();
		}else{
			if(!isValidExpiryDate(txtCCExpiry.getText().toString())){
				txtCCExpiry.setError(Html.fromHtml("<font color='red'>Expiry date format i.e. 09/2019.</font>"));
				isvalid = false;
				txtCCExpiry.requestFocus();
			}
		}
		return isvalid;
	}
	
	private boolean isValidExpiryDate(String date){
		// Accepts months 01 to 12 with a leading zero, a slash, and a four-digit year beginning
		// with 20; "09/2019" passes while "9/2019" and "09/19" fail.
		Pattern pattern = Pattern.compile("^(?:1[0-2]|0[1-9])/((20)\\d\\d)$");
		Matcher matcher = pattern.matcher(date);
		return matcher.matches();
	}
		
	@Override
	protected void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
			
}
