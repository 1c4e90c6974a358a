/*
 * Array adapter that turns each MyBookingsRowItem into a row showing pickup and destination
 * addresses, date and time. It reuses recycled rows through a view holder stored in the row view's
 * tag.
 */
package co.dorvalin.cmsmobilebookerlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.dorvalin.cmsmobilebookerlib.Data.MyBookingsRowItem;

import java.util.List;

public class MyBookingsListViewAdapter extends ArrayAdapter<MyBookingsRowItem> {

	Context context;

	public MyBookingsListViewAdapter(Context context, int resourceId,
			List<MyBookingsRowItem> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	/*private view holder class*/
	private class ViewHolder {
		TextView tvPickupAddress;
		TextView tvDestinationAddress;
		TextView tvDate;
		TextView tvTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MyBookingsRowItem rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated and its four text views are looked up once, then cached in the
		// tag; a recycled row reuses the cached holder, so the tag must always hold a ViewHolder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_bookings_list_item, null);
			holder = new ViewHolder();
			holder.tvPickupAddress = (TextView) convertView.findViewById(R.id.tvPickupAddressBookings);
			holder.tvDestinationAddress = (TextView) convertView.findViewById(R.id.tvDestinationAddressBookings);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDateBookings);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTimeBookings);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Every field is set on every call, because a recycled row still shows the previous item's
		// text.
		holder.tvPickupAddress.setText(rowItem.getPickupAddress());
		holder.tvDestinationAddress.setText(rowItem.getDestinationAddress());
		holder.tvDate.setText(rowItem.getPickupDate());
		holder.tvTime.setText(rowItem.getPickupTime());

		return convertView;
	}
}
