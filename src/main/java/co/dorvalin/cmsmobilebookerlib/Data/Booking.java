/*
 * A plain data holder for one taxi booking. Every field is text except the saved-job flag, and
 * each starts with a non-null default so a new booking is usable before any setter runs. Apart
 * from the getters and setters, two methods build a single-line pickup or destination address from
 * that trip end's address, street and postcode parts.
 */
package co.dorvalin.cmsmobilebookerlib.Data;

/**
 * This class represents the Booking entity
 */
public class Booking {

	/**
	 * The job id starts as "0" and not as an empty string, while most other text fields start
	 * empty.
	 */
	private String jobId = "0";
	private String pickupAddress = "";
	private String pickupStreet = "";
	private String pickupPostCode = "";
	private String destinationAddress = "";
	private String destinationStreet = "";
	private String destinationPostCode = "";
	private String jobDate = "";
	private String jobTime = "";
	/**
	 * Vehicle type, vehicle type id, payment type and payment status start with fixed values, so a
	 * booking built with no further setters already carries these choices.
	 */
	private String vehicleType = "Saloon";
	private String passengers = "";
	private String suitCases = "";
	private String jobStatus = "";
	private String jobPaymentType = "Cash";
	/**
	 * These three fields start with a capital letter, unlike their neighbours, so their setters
	 * assign without "this.".
	 */
	private String FlightNo = "";
	private String AirLine = "";
	private String ArrFrom = "";
	private String vehicleTypeID = "1";
	private String returnJob = "";
	private String jobDistance = "";
	private String jobduration = "";
	private String jobPaymentStatus = "Pending";
	private String jobComments = "";
	private String jobPriceTotal = "";
	private String jobPriceNet = "";
	private String options = "";
    /**
     * The website flag is kept as the text "False" rather than a boolean, while the saved-job flag
     * just below is a real boolean.
     */
    private String IsWebsiteJob = "False";
    private String JobType = "Android";
    private boolean IsSavedJob= false;
	
	
	public String getJobId() {
		return jobId;
	}
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	public String getPickupAddress() {
		return pickupAddress;
	}
	public void setPickupAddress(String pickupAddress) {
		this.pickupAddress = pickupAddress;
	}
	public String getPickupStreet() {
		return pickupStreet;
	}
	public void setPickupStreet(String pickupStreet) {
		this.pickupStreet = pickupStreet;
	}
	public String getPickupPostCode() {
		return pickupPostCode;
	}
	public void setPickupPostCode(String pickupPostCode) {
		this.pickupPostCode = pickupPostCode;
	}
	public String getDestinationAddress() {
		return destinationAddress;
	}
	public void setDestinationAddress(String destinationAddress) {
		this.destinationAddress = destinationAddress;
	}
	public String getDestinationStreet() {
		return destinationStreet;
	}
	public void setDestinationStreet(String destinationStreet) {
		this.destinationStreet = destinationStreet;
	}
	public String getDestinationPostCode() {
		return destinationPostCode;
	}
	public void setDestinationPostCode(String destinationPostCode) {
		this.destinationPostCode = destinationPostCode;
	}
	public String getJobDate() {
		return jobDate;
	}
	public void setJobDate(String jobDate) {
		this.jobDate = jobDate;
	}
	public String getJobTime() {
		return jobTime;
	}
	public void setJobTime(String jobTime) {
		this.jobTime = jobTime;
	}
	public String getVehicleType() {
		return vehicleType;
	}
	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}
	public String getPassengers() {
		return passengers;
	}
	public void setPassengers(String passengers) {
		this.passengers = passengers;
	}
	public String getSuitCases() {
		return suitCases;
	}
	public void setSuitCases(String suitCases) {
		this.suitCases = suitCases;
	}
	public String getJobPaymentType() {
		return jobPaymentType;
	}
	public void setJobPaymentType(String jobPaymentType) {
		this.jobPaymentType = jobPaymentType;
	}
	public String getFlightNo() {
		return FlightNo;
	}
	public void setFlightNo(String flightNo) {
		FlightNo = flightNo;
	}
	public String getAirLine() {
		return AirLine;
	}
	public void setAirLine(String airLine) {
		AirLine = airLine;
	}
	public String getArrFrom() {
		return ArrFrom;
	}
	public void setArrFrom(String arrFrom) {
		ArrFrom = arrFrom;
	}
	public String getVehicleTypeID() {
		return vehicleTypeID;
	}
	public void setVehicleTypeID(String vehicleTypeID) {
		this.vehicleTypeID = vehicleTypeID;
	}
	public String getReturnJob() {
		return returnJob;
	}
	public void setReturnJob(String returnJob) {
		this.returnJob = returnJob;
	}
	public String getJobDistance() {
		return jobDistance;
	}
	public void setJobDistance(String jobDistance) {
		this.jobDistance = jobDistance;
	}
	public String getJobduration() {
		return jobduration;
	}
	public void setJobduration(String jobduration) {
		this.jobduration = jobduration;
	}
	public String getJobPaymentStatus() {
		return jobPaymentStatus;
	}
	public void setJobPaymentStatus(String jobPaymentStatus) {
		this.jobPaymentStatus = jobPaymentStatus;
	}
	public String getJobComments() {
		return jobComments;
	}
	public void setJobComments(String jobComments) {
		this.jobComments = jobComments;
	}
	public String getJobPriceTotal() {
		return jobPriceTotal;
	}
	public void setJobPriceTotal(String jobPriceTotal) {
		this.jobPriceTotal = jobPriceTotal;
	}
	public String getJobPriceNet() {
		return jobPriceNet;
	}
	public void setJobPriceNet(String jobPriceNet) {
		this.jobPriceNet = jobPriceNet;
	}
	public String getOptions() {
		return options;
	}
	public void setOptions(String options) {
		this.options = options;
	}
	public String getIsWebsiteJob() {
		return IsWebsiteJob;
	}
	public void setIsWebsiteJob(String isWebsiteJob) {
		IsWebsiteJob = isWebsiteJob;
	}
	public String getJobType() {
		return JobType;
	}
	public void setJobType(String jobType) {
		JobType = jobType;
	}
	/**
	 * The getter name joins the boolean "is" prefix to the field name, which already begins with
	 * "Is".
	 */
	public boolean isIsSavedJob() {
		return IsSavedJob;
	}
	public void setIsSavedJob(boolean isSavedJob) {
		IsSavedJob = isSavedJob;
	}
	public String getJobStatus() {
		return jobStatus;
	}
	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}
	
	/**
	 * Returns an empty string unless the pickup address, street and postcode together are longer
	 * than two characters. Otherwise it strips the postcode from the address and the street and
	 * then appends it once at the end. For example, address "10 High St AB1 2CD", street "" and
	 * postcode "AB1 2CD" give "10 High St" followed by three spaces and "AB1 2CD". The parts are
	 * joined with single spaces and never trimmed, so an empty part leaves extra spaces.
	 */
	public String getFullPickupAddress(){
		String address="";
		
		if(((pickupAddress + pickupStreet + pickupPostCode).length() > 2)){
			// Removing the postcode first keeps it from showing twice when the address or street
			// text already contains it.
			address = pickupAddress.replace(pickupPostCode, "") + " " + pickupStreet.replace(pickupPostCode, "") + " " + pickupPostCode;
		}
		
		return address;
	}
	
	/**
	 * Works the same way as the pickup version, using the destination fields. The guard adds the
	 * parts in a different order, but only the total length matters.
	 */
	public String getFullDestinationAddress(){
		String address="";
		
		if(((destinationAddress + destinationPostCode + destinationStreet).length() > 2)){
			address = destinationAddress.replace(destinationPostCode, "") + " " + destinationStreet.replace(destinationPostCode, "") + " " + destinationPostCode;
		}
		
		return address;
	}
	

}
