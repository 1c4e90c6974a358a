/*
 * Shows RowItem objects as list rows of an icon and a title. A row view is inflated from
 * R.layout.list_item, and its two child views looked up, only when the list has no view to reuse;
 * those two views are kept in a ViewHolder stored as the view's tag, so later binds skip
 * findViewById.
 */
package co.dorvalin.cmsmobilebookerlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.dorvalin.cmsmobilebookerlib.Data.RowItem;

import java.util.List;

public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

	Context context;

	public CustomListViewAdapter(Context context, int resourceId,
			List<RowItem> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	/*private view holder class*/
	private class ViewHolder {
		ImageView imageView;
		TextView txtTitle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		RowItem rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A reused convertView already carries its ViewHolder in its tag, so only a null one needs
		// inflating and a lookup of its children.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Both values are set on every bind, because a reused row still shows the previous item's
		// icon and title.
		holder.imageView.setImageResource(rowItem.getImageId());
		holder.txtTitle.setText(rowItem.getTitle());

		return convertView;
	}
}
