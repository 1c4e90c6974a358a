/*
 * Holds the one booking in a static field: screens read and write it through getInstance(), and
 * clear() swaps in a new object whose fields are back at their defaults. Beyond the trip fields
 * inherited from Booking, it keeps the step being filled, the timing choice, and the customer and
 * card entries typed on the booking screens. getSaveJobAllParams() gathers the inherited trip
 * fields and these entries into one RequestParams for sending.
 */
package co.dorvalin.cmsmobilebookerlib.Data;

import com.loopj.android.http.RequestParams;

/**
 * The one booking being made, shared by the booking screens. clear() starts a fresh one, so a
 * screen that keeps the old instance no longer sees the current booking.
 */
public class CurrentBooking extends Booking {

	/**
	 * Created when the class loads, so getInstance() returns an object even before the first
	 * clear().
	 */
	private static CurrentBooking instance = new CurrentBooking();

	/**
	 * "Pickup" or "Destination": the place screens write the chosen place into that end of the
	 * booking.
	 */
	private String bookingStep = "";
	/**
	 * A new booking is ASAP, and selectedDateAndTime stays at the long default of 0 until
	 * setSelectedDateAndTime is called.
	 */
	private boolean isASAP = true;
	/**
	 * The chosen moment as the number yyyyMMddHHmm, e.g. 201312251430.
	 */
	private long selectedDateAndTime;
	/**
	 * These strings start as "" rather than null, so a fresh booking still gives a non-null value
	 * to each key put in getSaveJobAllParams.
	 */
	private String customerName = "";
	private String phoneNumber = "";
	private String txtNameOnCard = "";
	private String txtCardNo = "";
	private String txtCV2 = "";
	private String ddlExpiryMonth = "";
	private String ddlExpiryYear = "";
	/**
	 * This flag is not among the keys getSaveJobAllParams puts; the flight data sent are the
	 * inherited FlightNo, AirLine and ArrFrom values.
	 */
	private boolean isFlightDetailsSet = false;

	public static CurrentBooking getInstance() {
		return instance;
	}

	/**
	 * AppTestCase calls this before every test, so one test's choices do not reach the next.
	 */
	public static void clear() {
		instance = new CurrentBooking();
	}

	public String getBookingStep() {
		return bookingStep;
	}
	public void setBookingStep(String bookingStep) {
		this.bookingStep = bookingStep;
	}
	public boolean isASAP() {
		return isASAP;
	}
	public void setASAP(boolean isASAP) {
		this.isASAP = isASAP;
	}
	public long getSelectedDateAndTime() {
		return selectedDateAndTime;
	}
	public void setSelectedDateAndTime(long selectedDateAndTime) {
		this.selectedDateAndTime = selectedDateAndTime;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getTxtNameOnCard() {
		return txtNameOnCard;
	}
	public void setTxtNameOnCard(String txtNameOnCard) {
		this.txtNameOnCard = txtNameOnCard;
	}
	public String getTxtCardNo() {
		return txtCardNo;
	}
	public void setTxtCardNo(String txtCardNo) {
		this.txtCardNo = txtCardNo;
	}
	public String getTxtCV2() {
		return txtCV2;
	}
	public void setTxtCV2(String txtCV2) {
		this.txtCV2 = txtCV2;
	}
	public String getDdlExpiryMonth() {
		return ddlExpiryMonth;
	}
	public void setDdlExpiryMonth(String ddlExpiryMonth) {
		this.ddlExpiryMonth = ddlExpiryMonth;
	}
	public String getDdlExpiryYear() {
		return ddlExpiryYear;
	}
	public void setDdlExpiryYear(String ddlExpiryYear) {
		this.ddlExpiryYear = ddlExpiryYear;
	}
	public boolean isFlightDetailsSet() {
		return isFlightDetailsSet;
	}
	public void setIsFlightDetailsSet(boolean isFlightDetailsSet) {
		this.isFlightDetailsSet = isFlightDetailsSet;
	}

	/**
	 * The booking as the parameters of SaveJobAll, one per field, named as the fields are.
	 */
	public RequestParams getSaveJobAllParams() {
		// Keys are put exactly as spelled here, their mixed case included (FlightNo beside
		// customerName), so a renamed key is a different parameter.
		RequestParams params = new RequestParams();
		params.put("pickupAddress", getPickupAddress());
		params.put("pickupStreet", getPickupStreet());
		params.put("pickupPostCode", getPickupPostCode());
		params.put("destinationAddress", getDestinationAddress());
		params.put("destinationStreet", getDestinationStreet());
		params.put("destinationPostCode", getDestinationPostCode());
		params.put("jobDate", getJobDate());
		params.put("jobTime", getJobTime());
		params.put("vehicleType", getVehicleType());
		params.put("vehicleTypeID", getVehicleTypeID());
		params.put("passengers", getPassengers());
		params.put("suitCases", getSuitCases());
		params.put("jobPaymentType", getJobPaymentType());
		params.put("jobPaymentStatus", getJobPaymentStatus());
		params.put("jobPriceTotal", getJobPriceTotal());
		params.put("jobDistance", getJobDistance());
		params.put("FlightNo", getFlightNo());
		params.put("AirLine", getAirLine());
		params.put("ArrFrom", getArrFrom());
		params.put("IsWebsiteJob", getIsWebsiteJob());
		params.put("JobType", getJobType());
		// From here on the values are this class's own fields, read directly rather than through
		// their getters.
		params.put("customerName", customerName);
		params.put("phoneNumber", phoneNumber);
		params.put("txtNameOnCard", txtNameOnCard);
		params.put("txtCardNo", txtCardNo);
		params.put("txtCV2", txtCV2);
		params.put("ddlExpiryMonth", ddlExpiryMonth);
		params.put("ddlExpiryYear", ddlExpiryYear);
		return params;
	}
}
