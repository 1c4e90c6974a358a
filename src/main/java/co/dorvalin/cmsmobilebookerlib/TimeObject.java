/*
 * Immutable holder pairing a display label with start and end times as long values.
 */
package co.dorvalin.cmsmobilebookerlib;

public class TimeObject
{
	public final CharSequence text;
	public final long startTime;
	public final long endTime;
	
	public TimeObject(CharSequence text, long startTime, long endTime)
	{
		this.text = text;
		this.startTime = startTime;
		this.endTime = endTime;
	}

}
