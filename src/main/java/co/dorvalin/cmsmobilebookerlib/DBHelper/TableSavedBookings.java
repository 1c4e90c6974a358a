/*
 * Keeps bookings the user has saved in the SQLite table SAVED_BOOKINGS and turns its rows back
 * into Booking objects. saveBooking copies the fields of the shared CurrentBooking into a new row.
 * The delete methods remove one row or all of them, and the two get methods rebuild one Booking by
 * ID or a list of every saved booking. The methods differ in who owns the SQLiteDatabase they are
 * given: saveBooking and getSavedBooking close it, so the caller must open a fresh one before the
 * next call, while the others leave it open.
 */
package co.dorvalin.cmsmobilebookerlib.DBHelper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.dorvalin.cmsmobilebookerlib.Data.Booking;
import co.dorvalin.cmsmobilebookerlib.Data.CurrentBooking;

import java.util.ArrayList;

/**
 * Instances hold no database of their own; every operation works on the database handle passed
 * into it.
 */
@SuppressLint("SimpleDateFormat")
public class TableSavedBookings {

    private static String TAG = "com.dorvalin.cmsmobilebookerlib.DBHelper.TableSavedBookings";

    public static String SAVED_BOOKINGS_TABLE = "SAVED_BOOKINGS";

    /**
     * Defined as an autoincrement primary key, so SQLite assigns the ID on insert. Because of
     * AUTOINCREMENT, an ID is not handed out again even after its row is deleted or the table is
     * emptied.
     */
    public static String colSavedBookingID = "ID";
    public static String colSavedBookingPickupAddress = "PickupAddress";
    public static String colSavedBookingPickupStreet = "PickupStreet";
    public static String colSavedBookingPickupPostCode = "PickupPostCode";
    public static String colSavedBookingDestinationAddress = "DestinationAddress";
    public static String colSavedBookingDestinationStreet = "DestinationStreet";
    public static String colSavedBookingDestinationPostCode = "DestinationPostCode";
    public static String colSavedBookingJobDate = "JobDate";
    public static String colSavedBookingJobTime = "JobTime";
    public static String colSavedBookingVehicleType = "VehicleType";
    public static String colSavedBookingPassengers = "Passengers";
    public static String colSavedBookingSuitCases = "SuitCases";
    public static String colSavedBookingJobPaymentType = "JobPaymentType";
    public static String colSavedBookingFlightNo = "FlightNo";
    public static String colSavedBookingAirLine = "AirLine";
    public static String colSavedBookingArrFrom = "ArrFrom";



    /**
     * All booking details, the passenger and suitcase counts included, are stored in text columns.
     */
    private static final String SAVED_BOOKINGS_TABLE_CREATE = "CREATE TABLE if not exists " + SAVED_BOOKINGS_TABLE + " ( "
            + colSavedBookingID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + colSavedBookingPickupAddress + " text,"
            + colSavedBookingPickupStreet + " text, "
            + colSavedBookingPickupPostCode + " text, "
            + colSavedBookingDestinationAddress + " text, "
            + colSavedBookingDestinationStreet + " text, "
            + colSavedBookingDestinationPostCode + " text, "
            + colSavedBookingJobDate + " text, "
            + colSavedBookingJobTime + " text, "
            + colSavedBookingVehicleType + " text, "
            + colSavedBookingPassengers + " text, "
            + colSavedBookingSuitCases + " text, "
            + colSavedBookingJobPaymentType + " text, "
            + colSavedBookingFlightNo + " text, "
            + colSavedBookingAirLine + " text, "
            + colSavedBookingArrFrom + " text)";

    /**
     * Replaced by a new list on every getSavedBookings call and returned directly, so the caller
     * receives this field itself.
     */
    private ArrayList<Booking> savedBookingsList;

    Context context;

    /**
     * Obtained once when this object is built; saveBooking reads the booking details through this
     * reference at the time it is called.
     */
    CurrentBooking currentBooking = CurrentBooking.getInstance();


    /**
     * Only logs; existing saved bookings survive an upgrade unchanged.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldV, int newV) {

        Log.d(TAG, "onUpgrade() Called");
        Log.d(TAG, "onUpgrade() Complete!");
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate() Started");
        db.execSQL(SAVED_BOOKINGS_TABLE_CREATE);
        Log.d(TAG, "SAVED_BOOKINGS Table Created Successfully!");
    }

    /**
     * No ID is put into the values, so SQLite fills ID with the next autoincrement value, e.g. 4
     * after rows 1 to 3. The insert result, which is -1 on failure, is not checked.
     */
    public void saveBooking(SQLiteDatabase dbase){

        Log.d(TAG, "saveBooking() Started");

        ContentValues values = new ContentValues();
        values.put(colSavedBookingPickupAddress, currentBooking.getPickupAddress());
        values.put(colSavedBookingPickupStreet, currentBooking.getPickupStreet());
        values.put(colSavedBookingPickupPostCode, currentBooking.getPickupPostCode());
        values.put(colSavedBookingDestinationAddress, currentBooking.getDestinationAddress());
        values.put(colSavedBookingDestinationStreet, currentBooking.getDestinationStreet());
        values.put(colSavedBookingDestinationPostCode, currentBooking.getDestinationPostCode());
        values.put(colSavedBookingJobDate, currentBooking.getJobDate());
        values.put(colSavedBookingJobTime, currentBooking.getJobTime());
        values.put(colSavedBookingVehicleType, currentBooking.getVehicleType());
        values.put(colSavedBookingPassengers, currentBooking.getPassengers());
        values.put(colSavedBookingSuitCases, currentBooking.getSuitCases());
        values.put(colSavedBookingJobPaymentType, currentBooking.getJobPaymentType());
        values.put(colSavedBookingFlightNo, currentBooking.getFlightNo());
        values.put(colSavedBookingAirLine, currentBooking.getAirLine());
        values.put(colSavedBookingArrFrom, currentBooking.getArrFrom());

        dbase.insert(SAVED_BOOKINGS_TABLE, null, values);

        // The database passed in is closed here, so the caller cannot use that handle again after
        // saving.
        dbase.close(); // Closing database connection

        Log.d(TAG, "saveBooking() Complete!");

    }

    /**
     * The ID is bound as a parameter rather than joined into the SQL. An ID with no matching row
     * deletes nothing. Any SQL error is printed and swallowed, so the caller gets no signal that
     * the delete failed.
     */
    public void deleteSaveBooking(String ID, SQLiteDatabase dbase){


        try{

            dbase.execSQL("delete from " + SAVED_BOOKINGS_TABLE + " where " + colSavedBookingID + " = ?", new Object[]{ID});

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Removes every row but keeps the table. Errors are printed and swallowed, as in
     * deleteSaveBooking.
     */
    public void emptySavedBookingsTable(SQLiteDatabase dbase){

        try{

            dbase.execSQL("delete from " + SAVED_BOOKINGS_TABLE);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The int ID is joined into the query, e.g. 12 gives "... Where ID=12". Since ID is the
     * primary key, the cursor holds at most one row. With no match, the returned Booking keeps its
     * default values.
     */
    public Booking getSavedBooking(int ID, SQLiteDatabase dbase){

        Log.d(TAG, "getSavedBooking() Started!");

        Booking booking = new Booking();

        String query = "select * from "+SAVED_BOOKINGS_TABLE+" Where ID="+ID;
        Cursor cursor = dbase.rawQuery(query, null);
        Log.d(TAG, "No. of records: " + cursor.getCount());

        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {

                do {

                    // getString on the integer ID returns its text form, e.g. 12 becomes "12", and
                    // that text is what setJobId receives.
                    booking.setJobId(cursor.getString(cursor.getColumnIndex(colSavedBookingID)));
                    booking.setPickupAddress(cursor.getString(cursor.getColumnIndex(colSavedBookingPickupAddress)));
                    booking.setPickupStreet(cursor.getString(cursor.getColumnIndex(colSavedBookingPickupStreet)));
                    booking.setPickupPostCode(cursor.getString(cursor.getColumnIndex(colSavedBookingPickupPostCode)));
                    booking.setDestinationAddress(cursor.getString(cursor.getColumnIndex(colSavedBookingDestinationAddress)));
                    booking.setDestinationStreet(cursor.getString(cursor.getColumnIndex(colSavedBookingDestinationStreet)));
                    booking.setDestinationPostCode(cursor.getString(cursor.getColumnIndex(colSavedBookingDestinationPostCode)));
                    booking.setJobDate(cursor.getString(cursor.getColumnIndex(colSavedBookingJobDate)));
                    booking.setJobTime(cursor.getString(cursor.getColumnIndex(colSavedBookingJobTime)));
                    booking.setVehicleType(cursor.getString(cursor.getColumnIndex(colSavedBookingVehicleType)));
                    booking.setPassengers(cursor.getString(cursor.getColumnIndex(colSavedBookingPassengers)));
                    booking.setSuitCases(cursor.getString(cursor.getColumnIndex(colSavedBookingSuitCases)));
                    booking.setJobPaymentType(cursor.getString(cursor.getColumnIndex(colSavedBookingJobPaymentType)));
                    booking.setFlightNo(cursor.getString(cursor.getColumnIndex(colSavedBookingFlightNo)));
                    booking.setAirLine(cursor.getString(cursor.getColumnIndex(colSavedBookingAirLine)));
                    booking.setArrFrom(cursor.getString(cursor.getColumnIndex(colSavedBookingArrFrom)));

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        // Unlike getSavedBookings, this closes the passed database as well as the cursor.
        dbase.close();
        Log.d(TAG, "getSavedBooking() Completed!");

        return booking;
    }

    public ArrayList<Booking> getSavedBookings(SQLiteDatabase dbase){

        Log.d(TAG, "getSavedBookings() Started at Table " + SAVED_BOOKINGS_TABLE);

        // A new list is made on each call, so earlier results are never appended to. An empty
        // table yields an empty list, not null.
        savedBookingsList = new ArrayList<Booking>();

        String query = "select * from "+SAVED_BOOKINGS_TABLE;
        Cursor cursor = dbase.rawQuery(query, null);
        Log.d(TAG, SAVED_BOOKINGS_TABLE + " No. of records: " + cursor.getCount());

        // looping through all rows and adding to list
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {

                do {

                    // A fresh Booking is made for each row so that every list entry holds its own
                    // row's values.
                    Booking booking = new Booking();

                    booking.setJobId(cursor.getString(cursor.getColumnIndex(colSavedBookingID)));
                    booking.setPickupAddress(cursor.getString(cursor.getColumnIndex(colSavedBookingPickupAddress)));
                    booking.setPickupStreet(cursor.getString(cursor.getColumnIndex(colSavedBookingPickupStreet)));
                    booking.setPickupPostCode(cursor.getString(cursor.getColumnIndex(colSavedBookingPickupPostCode)));
                    booking.setDestinationAddress(cursor.getString(cursor.getColumnIndex(colSavedBookingDestinationAddress)));
                    booking.setDestinationStreet(cursor.getString(cursor.getColumnIndex(colSavedBookingDestinationStreet)));
                    booking.setDestinationPostCode(cursor.getString(cursor.getColumnIndex(colSavedBookingDestinationPostCode)));
                    booking.setJobDate(cursor.getString(cursor.getColumnIndex(colSavedBookingJobDate)));
                    booking.setJobTime(cursor.getString(cursor.getColumnIndex(colSavedBookingJobTime)));
                    booking.setVehicleType(cursor.getString(cursor.getColumnIndex(colSavedBookingVehicleType)));
                    booking.setPassengers(cursor.getString(cursor.getColumnIndex(colSavedBookingPassengers)));
                    booking.setSuitCases(cursor.getString(cursor.getColumnIndex(colSavedBookingSuitCases)));
                    booking.setJobPaymentType(cursor.getString(cursor.getColumnIndex(colSavedBookingJobPaymentType)));
                    booking.setFlightNo(cursor.getString(cursor.getColumnIndex(colSavedBookingFlightNo)));
                    booking.setAirLine(cursor.getString(cursor.getColumnIndex(colSavedBookingAirLine)));
                    booking.setArrFrom(cursor.getString(cursor.getColumnIndex(colSavedBookingArrFrom)));

                    // Adding booking to list
                    savedBookingsList.add(booking);
                } while (cursor.moveToNext());
            }
        }
        // Only the cursor is closed; the database stays open for the caller.
        cursor.close();

        Log.d(TAG, "getSavedBookings() Completed!");

        return this.savedBookingsList;
    }

}
