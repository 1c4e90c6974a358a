/*
 * A plain data holder for one vehicle type: its numeric id, service type, display name, and
 * passenger and suitcase capacity.
 */
package co.dorvalin.cmsmobilebookerlib.Data;

/**
 * This class represent each Vehicle of the Taxi
 */
public class Vehicle {
	
	private int vehicleID;
	private String vehicleServiceType;
	private String vehicleName;
	/**
	 * Capacities are whole numbers that default to 0. The setters do no range checks, so negative
	 * values are stored as given.
	 */
	private int vehiclePassengers;
	private int vehicleSuitecases;
	
	public int getVehicleID() {
		return vehicleID;
	}
	public void setVehicleID(int vehicleID) {
		this.vehicleID = vehicleID;
	}
	public String getVehicleServiceType() {
		return vehicleServiceType;
	}
	public void setVehicleServiceType(String vehicleServiceType) {
		this.vehicleServiceType = vehicleServiceType;
	}
	public String getVehicleName() {
		return vehicleName;
	}
	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}
	public int getVehiclePassengers() {
		return vehiclePassengers;
	}
	public void setVehiclePassengers(int vehiclePassengers) {
		this.vehiclePassengers = vehiclePassengers;
	}
	public int getVehicleSuitecases() {
		return vehicleSuitecases;
	}
	public void setVehicleSuitecases(int vehicleSuitecases) {
		this.vehicleSuitecases = vehicleSuitecases;
	}
	
	
	
}
