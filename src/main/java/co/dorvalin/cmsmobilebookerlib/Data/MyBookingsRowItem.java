/*
 * Immutable holder for one bookings-list row: the constructor stores the four strings as passed,
 * nulls included, and the getters only read them back.
 */
package co.dorvalin.cmsmobilebookerlib.Data;

/**
 * One row of a bookings list: pickup, destination, date and time
 */
public class MyBookingsRowItem {

	private String pickupAddress;
	private String destinationAddress;
	private String pickupDate;
	private String pickupTime;

	public MyBookingsRowItem(String pickupAddress, String destinationAddress, String pickupDate, String pickupTime) {
		this.pickupAddress = pickupAddress;
		this.destinationAddress = destinationAddress;
		this.pickupDate = pickupDate;
		this.pickupTime = pickupTime;
	}

	public String getPickupAddress() {
		return pickupAddress;
	}
	public String getDestinationAddress() {
		return destinationAddress;
	}
	public String getPickupDate() {
		return pickupDate;
	}
	public String getPickupTime() {
		return pickupTime;
	}
}
