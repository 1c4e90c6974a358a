/*
 * Keeps its own copy of the initial Calendar and changes only that copy: a step button adds to it,
 * clamp() pulls it back within the bounds, and setTitle() redraws. OK hands yet another copy to
 * the listener, so neither the caller's Calendar nor the listener's shares state with the dialog.
 * The bounds are kept by reference, so changing those Calendars later moves the limits.
 */
package co.dorvalin.cmsmobilebookerlib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * A dialog for picking a date, built from the layout id it is given: a title, a container of
 * controls and OK and Cancel buttons. The container holds a button pair for the month and one for
 * the year; the selection never leaves minDate to maxDate. Subclasses write the selection into
 * the title in setTitle(), which runs whenever the selection changes.
 */
public abstract class DateSlider extends Dialog {

	public interface OnDateSetListener {
		public void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected TextView mTitleText;
	private final int layoutId;
	private final OnDateSetListener onDateSetListener;
	private final Calendar mTime;
	/**
	 * Either bound may be null, which leaves that side without a limit.
	 */
	private final Calendar minTime, maxTime;

	public DateSlider(Context context, int layoutId, OnDateSetListener listener,
			Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context);
		this.layoutId = layoutId;
		this.onDateSetListener = listener;
		this.mTime = (Calendar) initialTime.clone();
		this.minTime = minTime;
		this.maxTime = maxTime;
		// Clamped at once, so a start outside the bounds is never shown: with minTime on 1 March
		// and initialTime on 1 January, mTime starts on 1 March. This runs before onCreate, while
		// mTitleText is still null, which is why setTitle() is not called here.
		clamp();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		// mTitleText must be set before the setTitle() call at the end of onCreate, since
		// subclasses write into it.
		mTitleText = (TextView) findViewById(R.id.dateSliderTitleText);

		LinearLayout container = (LinearLayout) findViewById(R.id.dateSliderContainer);
		// The order of addView is the order on screen: month back, month forward, year back, year
		// forward.
		container.addView(stepButton("<", Calendar.MONTH, -1));
		container.addView(stepButton(">", Calendar.MONTH, 1));
		container.addView(stepButton("<<", Calendar.YEAR, -1));
		container.addView(stepButton(">>", Calendar.YEAR, 1));

		findViewById(R.id.dateSliderOkButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener may be null; OK then only closes the dialog.
				if (onDateSetListener != null)
					onDateSetListener.onDateSet(DateSlider.this, getTime());
				dismiss();
			}
		});
		findViewById(R.id.dateSliderCancelButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setTitle();
	}

	private Button stepButton(String label, final int field, final int amount) {
		Button button = new Button(getContext());
		button.setText(label);
		// The four buttons share the row equally, so each keeps its label on a narrow screen.
		button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Calendar.add keeps the day inside the new month, so 31 January plus one month
				// gives the last day of February; clamp() then brings the result back within the
				// bounds.
				mTime.add(field, amount);
				clamp();
				setTitle();
			}
		});
		return button;
	}

	private void clamp() {
		// A bound's whole instant is copied, time of day included, while mTime keeps its own time
		// zone.
		if (minTime != null && mTime.before(minTime))
			mTime.setTimeInMillis(minTime.getTimeInMillis());
		if (maxTime != null && mTime.after(maxTime))
			mTime.setTimeInMillis(maxTime.getTimeInMillis());
	}

	/**
	 * The selected date, as a copy.
	 */
	public Calendar getTime() {
		return (Calendar) mTime.clone();
	}

	protected abstract void setTitle();
}
