/*
 * Immutable pair of a drawable resource id and a title, bound by CustomListViewAdapter into each
 * icon row.
 */
package co.dorvalin.cmsmobilebookerlib.Data;

/**
 * One row of an icon list: an image and a title
 */
public class RowItem {

	private int imageId;
	private String title;

	public RowItem(int imageId, String title) {
		this.imageId = imageId;
		this.title = title;
	}

	public int getImageId() {
		return imageId;
	}
	public String getTitle() {
		return title;
	}
}
