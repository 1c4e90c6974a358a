/*
 * Date slider built on the month-and-year layout, with a title that shows the selected month and
 * year.
 */
package co.dorvalin.cmsmobilebookerlib;

import android.content.Context;

import java.util.Calendar;

/**
 *Date slider implementation that only has the month and year components.
 *
 */

public class MonthYearDateSlider extends DateSlider
{

	public MonthYearDateSlider(Context context, OnDateSetListener callBack, Calendar selectedItem) {
		// No minimum or maximum: null bounds are passed to the full constructor.
		this(context,callBack,selectedItem, null, null);
	}

	public MonthYearDateSlider(Context context, OnDateSetListener callBack,
			Calendar selectedItem, Calendar minDate, Calendar maxDate) 	{
		
		super(context, R.layout.monthyeardateslider, callBack, selectedItem, minDate, maxDate);
	}
	
	@Override 
	protected void setTitle(){		
        if (mTitleText != null) {
    		Calendar c = getTime();
            // %tB and %tY format the same Calendar as the full month name and the four-digit year.
            mTitleText.setText(getContext().getString(R.string.dateSliderTitle) + String.format(": %tB %tY", c, c));
        }
	}
}
