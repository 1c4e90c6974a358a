/*
 * A holder for app-level counts and sync times. It stores one count each for airports, hotels,
 * favourites, stations and vehicles, and one last-sync text for each list except favourites. The
 * id has no setter.
 */
package co.dorvalin.cmsmobilebookerlib.Data;

/**
 * The Settings class represent some app and user settings
 */
public class Settings {
	
	/**
	 * The id is fixed at 1 and has no setter, so every instance reports the same id.
	 */
	private int id = 1;
	/**
	 * The counts start at 0 and the sync date fields start as null until a setter assigns them.
	 */
	private int TotalAirports;
	private int TotalHotels;
	private int TotalFavorites;
	private int TotalStations;
	private int TotalVehicles;
	/**
	 * Sync dates are kept as free text, and nothing here parses or checks their format.
	 */
	private String AirportsSyncDate;
	private String HotelsSyncDate;
	private String StationsSyncDate;
	private String VehiclesSyncDate;

	public int getId() {
		return id;
	}
	
	public int getTotalAirports() {
		return TotalAirports;
	}
	public void setTotalAirports(int totalAirports) {
		TotalAirports = totalAirports;
	}
	public int getTotalHotels() {
		return TotalHotels;
	}
	public void setTotalHotels(int totalHotels) {
		TotalHotels = totalHotels;
	}
	public int getTotalStations() {
		return TotalStations;
	}
	public void setTotalStations(int totalStations) {
		TotalStations = totalStations;
	}
	public int getTotalVehicles() {
		return TotalVehicles;
	}
	public void setTotalVehicles(int totalVehicles) {
		TotalVehicles = totalVehicles;
	}
	public String getAirportsSyncDate() {
		return AirportsSyncDate;
	}
	public void setAirportsSyncDate(String airportsSyncDate) {
		AirportsSyncDate = airportsSyncDate;
	}
	public String getHotelsSyncDate() {
		return HotelsSyncDate;
	}
	public void setHotelsSyncDate(String hotelsSyncDate) {
		HotelsSyncDate = hotelsSyncDate;
	}
	public String getStationsSyncDate() {
		return StationsSyncDate;
	}
	public void setStationsSyncDate(String stationsSyncDate) {
		StationsSyncDate = stationsSyncDate;
	}
	public String getVehiclesSyncDate() {
		return VehiclesSyncDate;
	}
	public void setVehiclesSyncDate(String vehiclesSyncDate) {
		VehiclesSyncDate = vehiclesSyncDate;
	}

	public int getTotalFavorites() {
		return TotalFavorites;
	}

	public void setTotalFavorites(int totalFavorites) {
		TotalFavorites = totalFavorites;
	}
	
}
