/*
 * Immutable three-string row for a place; PlacesListViewAdapter shows the getters' values, while
 * its filter works on the joined toString() text.
 */
package co.dorvalin.cmsmobilebookerlib.Data;

/**
 * One row of a places list: name, street and postcode
 */
public class PlaceRowItem {

	private String name;
	private String street;
	private String postCode;

	public PlaceRowItem(String name, String street, String postCode) {
		this.name = name;
		this.street = street;
		this.postCode = postCode;
	}

	public String getName() {
		return name;
	}
	public String getStreet() {
		return street;
	}
	public String getPostCode() {
		return postCode;
	}

	/**
	 * ArrayAdapter's filter matches the typed text against the start of each word of this text.
	 */
	@Override
	public String toString() {
		// A null part appears as the word "null": name "A", a null street and postcode "B" give "A
		// null B", so typing "nu" would match that row.
		return name + " " + street + " " + postCode;
	}
}
