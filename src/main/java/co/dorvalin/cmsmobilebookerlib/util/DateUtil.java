package co.dorvalin.cmsmobilebookerlib.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

  private static final String TAG = "com.dorvalin.cmsmobilebookerlib.util.DateUtil";
  /**
   * Set through setDateTimeFormatters; getDate(String) reads it without a null check, so it must
   * be set before the first call.
   */
  private static String[] DateAndTimePatterns;

  /**
   * 
   * @param patterns
   *            is a string array consisting of DateTime formatters to be used
   *            by getDate(String)
   */
  public static void setDateTimeFormatters(String[] patterns) {
    // The array is kept by reference, so later changes the caller makes to it affect parsing here.
    DateAndTimePatterns = patterns;
  }

  /**
   * 
   * @param strDate
   *            A Date string to be parsed
   * @param formatter
   *            the formatter used to parse strDate
   * @return a Date if successful in parsing the string else null
   */
  public static Date getDate(String strDate, SimpleDateFormat formatter) {
    Date date = null;

    try {
      // A ParseException is logged and null is returned, so callers must check for null.
      date = formatter.parse(strDate);
    } catch (ParseException ex) {
      Log.e(TAG, ex.getMessage());
    }
    return date;
  }

  /**
   * 
   * @param strDate
   *            A Date string to be parsed
   * @param strFormatter
   *            the format of strDate in a string , if null try to parse the
   *            date by using list of date formatters defined in
   *            DateUtil.setDateTimeFormatters(String [])
   * @return a Date if successful in parsing the string else null
   */
  public static Date getDate(String strDate, String strFormatter) {
    Date date;

    if (strFormatter == null) {
      date = getDate(strDate);
    } else {
      SimpleDateFormat formatter = new SimpleDateFormat(strFormatter);
      date = getDate(strDate, formatter);
    }
    return date;
  }

  /**
   * 
   * @param strDate
   *            A Date string to be parsed
   * @return if successful in parsing the string else null return a Date else
   *         return null
   */
  public static Date getDate(String strDate) {
    Date date = null;

    int i, len;
    String formatter = "";

    // Patterns are tried in array order and the first one that parses wins; an empty array gives
    // null.
    len = DateUtil.DateAndTimePatterns.length;
    for (i = 0; i < len; i++) {

      formatter = DateUtil.DateAndTimePatterns[i];

      try {

        // A malformed pattern throws IllegalArgumentException here and is skipped like a failed
        // parse.
        SimpleDateFormat getFormatter = new SimpleDateFormat(formatter);
        // parse(String) may succeed on just a leading part of the text, so list longer, more
        // specific patterns before shorter ones.
        date = getFormatter.parse(strDate);

        Log.d(TAG, "Date convertion successfull With Format [" + formatter + "]");
        break;

      } catch (ParseException ex) {
        // try the next pattern
        ;
      } catch (IllegalArgumentException iae) {
        // invalid pattern, try the next one
        ;
      }

    }

    return date;
  }

  /**
   * 
   * @param pDt
   * @param formatter
   * @return the pDt formatted with the date time format defined in the formatter
   * @throws ParseException
   *             if the date time format defined in the formatter cannot format
   *             the pDt
   */
  public static String toStringFormattedDateTime(Date pDt, String formatter) throws ParseException {
    SimpleDateFormat sdf;
    String formattedDateTime = null;

    try {
      // Any failure, such as a bad pattern or a null date, is logged and then reported as a
      // ParseException carrying the pattern at offset 0.
      sdf = new SimpleDateFormat(formatter);

      formattedDateTime = sdf.format(pDt);

    } catch (Exception ex) {
      Log.e(TAG, ex.getMessage());
    }

    if (formattedDateTime == null) {
      throw new ParseException(formatter, 0);
    }
    return formattedDateTime;

  }

  public static int getDifferenceInSecs(Date compareFrom, Date compareTo) throws NullPointerException {
    if (compareTo == null || compareFrom == null) throw new NullPointerException("Compare to OR compare from cannot "
        + "be nulll");

    // Positive when compareFrom is later than compareTo; the division truncates toward zero, so
    // 1999 ms gives 1.
    return (int) ((compareFrom.getTime() - compareTo.getTime()) / 1000);
  }

  public static long getDifferenceInMilliSecs(Date compareFrom, Date compareTo) throws NullPointerException {
    if (compareTo == null || compareFrom == null) throw new NullPointerException("Compare to OR compare from cannot "
        + "be nulll");

    return compareFrom.getTime() - compareTo.getTime();
  }

  public static int getDifferenceInHours(Date startDate, Date endDate) {
    // The order here is end minus start, truncated toward zero: 90 minutes gives 1, and a start
    // after the end gives a negative count.
    return (int) ((endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60));
  }

  public static int getDifferenceInDays(Date startDate, Date endDate) {
    // Counts whole 24-hour periods, not calendar days: 36 hours gives 1, 23 hours gives 0.
    return (int) ((endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24));
  }

  private static String gmtFix(String date)
  {
    int gmtPlus;
    String gmt;

    gmt = date;

    // if gmt format is incorrect, remove appropriate colon character
    gmtPlus = gmt.indexOf('+');
    // Removes the colon from a "+hh:mm" offset. Example: in "10:00+05:30" the '+' is at 5 and the
    // colon is 3 past it, giving "10:00+0530". Only a '+' after the first character is handled.
    if ((gmtPlus > 0) && (gmt.substring(gmtPlus).indexOf(':') == 3))
    {
      gmt = gmt.substring(0, gmtPlus + 3) + gmt.substring(gmtPlus + 4);
    }

    return gmt;
  }
  
  // Split long time value in seconds, into hours, mins, secs
  public static int[] splitSecondsToComponentTimes(long longVal) {
    // Example: 3725 gives 1 hour, 2 minutes, 5 seconds. Negative input gives negative components.
    int hours = (int) longVal / 3600;
    int remainder = (int) longVal - hours * 3600;
    int mins = remainder / 60;
    int secs = remainder - mins * 60;
    return new int[] { hours, mins, secs };

  }

}
