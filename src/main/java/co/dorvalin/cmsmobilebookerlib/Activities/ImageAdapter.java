/*
 * Supplies the main grid with one view per label, pairing each label with the icon at the same
 * index of ICONS.
 */
package co.dorvalin.cmsmobilebookerlib.Activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.dorvalin.cmsmobilebookerlib.R;

/**
 * The main screen's grid: one labelled icon for each of MainActivity.MAIN_BUTTONS, in its order.
 */
public class ImageAdapter extends BaseAdapter {

	/**
	 * Matched to labels by position, so labels may hold at most four entries; a longer array would
	 * index past ICONS.
	 */
	private static final int[] ICONS = {R.drawable.ic_start_booking, R.drawable.ic_bookings,
			R.drawable.ic_profile, R.drawable.ic_settings};

	private final Context context;
	private final String[] labels;

	public ImageAdapter(Context context, String[] labels) {
		this.context = context;
		this.labels = labels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View gridView = convertView;
		// A recycled convertView is reused with only its text and image reset; a new view is
		// inflated only when none is given.
		if (gridView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gridView = inflater.inflate(R.layout.grid_layout, null);
		}
		((TextView) gridView.findViewById(R.id.grid_item_label)).setText(labels[position]);
		((ImageView) gridView.findViewById(R.id.grid_item_image)).setImageResource(ICONS[position]);
		return gridView;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}
}
