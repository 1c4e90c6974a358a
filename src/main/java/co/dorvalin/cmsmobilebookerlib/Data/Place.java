/*
 * Mutable record of one stored place, with a setter for every field and no checks on any value.
 * The test helpers read places back by type strings such as Airport, Hotel and Station, and keep
 * favorites as a separate listing.
 */
package co.dorvalin.cmsmobilebookerlib.Data;

/**
 * This class represents an Airport, Hotel or Station place, or a favorite one
 */
public class Place {

	/**
	 * The strings start as "" because TablePlaces.addPlaces binds them with bindString, which
	 * refuses null. favorite is 1 for a favorite place and 0 otherwise.
	 */
	private int id;
	private String placeType = "";
	private String name = "";
	private String street = "";
	private String postCode = "";
	/**
	 * Latitude and longitude default to 0.0 when never set; nothing here marks them as unknown.
	 */
	private double latitude;
	private double longitude;
	private String fullAddress = "";
	private int favorite;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPlaceType() {
		return placeType;
	}
	public void setPlaceType(String placeType) {
		this.placeType = placeType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getPostCode() {
		return postCode;
	}
	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getFullAddress() {
		return fullAddress;
	}
	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}
	/**
	 * Returns the raw int, so callers compare it with 1 rather than test it as a boolean.
	 */
	public int isFavorite() {
		return favorite;
	}
	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

}
