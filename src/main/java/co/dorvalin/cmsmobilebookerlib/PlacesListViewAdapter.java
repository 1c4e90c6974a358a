/*
 * Binds PlaceRowItem objects into places_list_item rows with a view holder: a row view is inflated
 * and its three TextViews looked up only when the list offers none to reuse, and the holder stored
 * in its tag serves every later bind of that view.
 */
package co.dorvalin.cmsmobilebookerlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.dorvalin.cmsmobilebookerlib.Data.PlaceRowItem;

import java.util.List;

/**
 * Rows of name, street and postcode. getFilter() is ArrayAdapter's, which keeps the rows having a
 * word of PlaceRowItem.toString() that starts with the typed text.
 */
public class PlacesListViewAdapter extends ArrayAdapter<PlaceRowItem> {

	Context context;

	public PlacesListViewAdapter(Context context, int resourceId,
			List<PlaceRowItem> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	/*private view holder class*/
	private class ViewHolder {
		TextView tvName;
		TextView tvStreet;
		TextView tvPostCode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// getItem reads the adapter's current list, which after filtering holds only the matching
		// rows, so position counts visible rows, not the list passed to the constructor.
		PlaceRowItem rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.places_list_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.name);
			holder.tvStreet = (TextView) convertView.findViewById(R.id.street);
			holder.tvPostCode = (TextView) convertView.findViewById(R.id.postcode);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// All three texts are set on every bind, because a reused row still shows the previous
		// place's values.
		holder.tvName.setText(rowItem.getName());
		holder.tvStreet.setText(rowItem.getStreet());
		holder.tvPostCode.setText(rowItem.getPostCode());

		return convertView;
	}
}
