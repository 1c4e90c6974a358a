/*
 * Stores bookings in the BOOKED_JOBS table, with JobID as an integer column and one text column
 * for each other Booking field. Bookings are written singly through ContentValues, or in batches
 * through one compiled insert inside a transaction. They are read back by job id or all at once,
 * marked cancelled by id, and deleted by id or in full. Callers supply the SQLiteDatabase to each
 * method. addBookedJob and getBookedJob close it before returning, while the other methods leave
 * it open.
 */
package co.dorvalin.cmsmobilebookerlib.DBHelper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import co.dorvalin.cmsmobilebookerlib.Data.Booking;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class TableBookedJobs 
{

	private static String TAG = "com.dorvalin.cmsmobilebookerlib.DBHelper.TableBookedJobs";
	
	// Table Name
	public static String BOOKED_JOBS_TABLE			= "BOOKED_JOBS";
	   
	// Common column names 
	public static String colBookedJobID 		= "JobID";
	public static String colBookedJobPickupAddress  	= "PickupAddress";
	public static String colBookedJobDestinationAddress  	= "DestinationAddress";
	public static String colBookedJobJobDate  	= "JobDate";
	public static String colBookedJobJobTime  	= "JobTime";
	public static String colBookedJobJobStatus  = "JobStatus";
	
	public static String colBookedJobJobType  = "JobType";
	public static String colBookedJobVehicleType  = "VehicleType";
	public static String colBookedJobPassengers  = "Passengers";
	public static String colBookedJobSuitCases  = "SuitCases";
	public static String colBookedJobJobPaymentType  = "JobPaymentType";
	public static String colBookedJobTotalPrice  = "TotalPrice";
	public static String colBookedJobDistance  = "Distance";
	
	// Flight fields
	public static String colBookedJobFlightNo  = "FlightNo";
	public static String colBookedJobAirLine  = "AirLine";
	public static String colBookedJobArrFrom  = "ArrFrom";
	

	// Table Create Statement
	private static final String BOOKED_JOBS_TABLE_CREATE = "CREATE TABLE if not exists "
			+ BOOKED_JOBS_TABLE + " ( " 
			+ colBookedJobID + " INTEGER, " 
			+ colBookedJobPickupAddress + " text," 
			+ colBookedJobDestinationAddress + " text, "
			+ colBookedJobJobDate + " text, "
			+ colBookedJobJobTime + " text, "
			+ colBookedJobJobStatus + " text, "
			+ colBookedJobJobType + " text, "
			+ colBookedJobVehicleType + " text, "
			+ colBookedJobPassengers + " text, "
			+ colBookedJobSuitCases + " text, "
			+ colBookedJobJobPaymentType + " text, "
			+ colBookedJobTotalPrice + " text, "
			+ colBookedJobDistance + " text, "
			+ colBookedJobFlightNo + " text, "
			+ colBookedJobAirLine + " text, "
			+ colBookedJobArrFrom + " text)";
		
		/**
		 * Replaced by a fresh list on each getBookedJobs call, so a list returned earlier is not
		 * altered by later calls.
		 */
		private ArrayList<Booking> bookedJobsList;
		Context context;
		
	/**
	 * Only logs; DatabaseHelper.onUpgrade does not call it.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.d(TAG, "onUpgrade() Called");
		Log.d(TAG, "onUpgrade() Complete!");
	}

	public static void onCreate(SQLiteDatabase db)
	{
		Log.d(TAG, "onCreate() Started");
		// The "if not exists" clause makes a repeat call harmless. The table has no primary key or
		// unique constraint, so inserts accept duplicate JobIDs.
		db.execSQL(BOOKED_JOBS_TABLE_CREATE);
		Log.d(TAG, "BOOKED_JOBS Table Created Successfully!");
	}
	
	/**
	 * Unlike the batch insert, ContentValues accepts null fields and stores them as NULL. insert
	 * reports a failed row as -1 rather than throwing.
	 */
	public void addBookedJob(Booking bookedJob , SQLiteDatabase dbase) 
	{
		Log.d(TAG, "addBookedJob() Started");
		ContentValues contentValues = new ContentValues();
		contentValues.put(colBookedJobID, bookedJob.getJobId());
		contentValues.put(colBookedJobPickupAddress, bookedJob.getPickupAddress());
		contentValues.put(colBookedJobDestinationAddress, bookedJob.getDestinationAddress());
		contentValues.put(colBookedJobJobDate, bookedJob.getJobDate());
		contentValues.put(colBookedJobJobTime, bookedJob.getJobTime());
		contentValues.put(colBookedJobJobStatus, bookedJob.getJobStatus());
		
		contentValues.put(colBookedJobJobType, bookedJob.getJobType());
		contentValues.put(colBookedJobVehicleType, bookedJob.getVehicleType());
		contentValues.put(colBookedJobPassengers, bookedJob.getPassengers());
		contentValues.put(colBookedJobSuitCases, bookedJob.getSuitCases());
		contentValues.put(colBookedJobJobPaymentType, bookedJob.getJobPaymentType());
		contentValues.put(colBookedJobTotalPrice, bookedJob.getJobPriceTotal());
		contentValues.put(colBookedJobDistance, bookedJob.getJobDistance());
		contentValues.put(colBookedJobFlightNo, bookedJob.getFlightNo());
		contentValues.put(colBookedJobAirLine, bookedJob.getAirLine());
		contentValues.put(colBookedJobArrFrom, bookedJob.getArrFrom());

		dbase.insert(BOOKED_JOBS_TABLE, null, contentValues);
		// Closes the caller's handle, so the caller must not use it after this call.
		dbase.close();
		Log.d(TAG, "addBookedJob() Complete!");
	}
	
	public void deleteBookedJob(String ID,SQLiteDatabase dbase)
	{
		// Delete all rows matching a particular 'ID'
		try 
		{
		    // The id is passed as a bound argument. Any error is printed and swallowed, so the
		    // caller is not told whether a row was removed.
		    dbase.execSQL("delete from "+ BOOKED_JOBS_TABLE + " where "+colBookedJobID+" = ?", new Object[] { ID });
		} 
		catch (Exception e)
		{
		    e.printStackTrace();
		}
	}
	
	public void updateBookedJob(String id, SQLiteDatabase dbase) {

		Log.d(TAG, "updateBookedJob() Started!");
		ContentValues contentValues = new ContentValues();
		// Only the status column changes; every other field of the row is kept.
		contentValues.put(TableBookedJobs.colBookedJobJobStatus, "Cancelled");
		
		// Integer.valueOf throws NumberFormatException for a non-numeric id before any update.
		// Otherwise it yields a numeric filter, so "42" gives JobID=42 and every row with that id
		// is marked Cancelled.
		dbase.update(TableBookedJobs.BOOKED_JOBS_TABLE, contentValues, colBookedJobID + "=" + Integer.valueOf(id), null);
		String whereQuery = "ID=" + id;

		Log.d(TAG, "updateBookedJob() Completed! " + whereQuery);
	}
	
	public void addBookedJobs(ArrayList<Booking> bookedBookings, SQLiteDatabase dbase) 
	{
		Log.d(TAG, "addBookedJobs() Started");
		
		try{
		
			// The column order here fixes the placeholder positions used by the bind calls below:
			// position 1 is JobID, through to position 16, ArrFrom.
			String sql = "INSERT INTO " 
					+ BOOKED_JOBS_TABLE + " (" 
					+ colBookedJobID + ", "
					+ colBookedJobPickupAddress + ", " 
					+ colBookedJobDestinationAddress + ", "
					+ colBookedJobJobDate + ", "
					+ colBookedJobJobTime + ", "
					+ colBookedJobJobStatus + ", "
					+ colBookedJobJobType + ", "
					+ colBookedJobVehicleType + ", "
					+ colBookedJobPassengers + ", "
					+ colBookedJobSuitCases + ", "
					+ colBookedJobJobPaymentType + ", "
					+ colBookedJobTotalPrice + ", "
					+ colBookedJobDistance + ", "
					+ colBookedJobFlightNo + ", "
					+ colBookedJobAirLine + ", "
					+ colBookedJobArrFrom
					+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		
					// One transaction for the whole batch means all rows commit together, and only
					// once setTransactionSuccessful is reached.
					dbase.beginTransaction();
				
				// The statement is compiled once and rebound for each booking.
				SQLiteStatement stmt = dbase.compileStatement(sql);
				try {
				for(int i=0; i<bookedBookings.size(); i++)
				{
					// Long.valueOf throws on a non-numeric job id and bindString throws
					// IllegalArgumentException on a null field; that stops the batch, and the
					// transaction, not marked successful, rolls back every booking of it.
					stmt.bindLong (1, Long.valueOf(bookedBookings.get(i).getJobId()));
					stmt.bindString(2, bookedBookings.get(i).getPickupAddress());
					stmt.bindString(3, bookedBookings.get(i).getDestinationAddress());
					stmt.bindString(4, bookedBookings.get(i).getJobDate());
					stmt.bindString(5, bookedBookings.get(i).getJobTime());
					stmt.bindString(6, bookedBookings.get(i).getJobStatus());
					
					stmt.bindString(7, bookedBookings.get(i).getJobType());
					stmt.bindString(8, bookedBookings.get(i).getVehicleType());
					stmt.bindString(9, bookedBookings.get(i).getPassengers());
					stmt.bindString(10, bookedBookings.get(i).getSuitCases());
					stmt.bindString(11, bookedBookings.get(i).getJobPaymentType());
					stmt.bindString(12, bookedBookings.get(i).getJobPriceTotal());
					stmt.bindString(13, bookedBookings.get(i).getJobDistance());
					stmt.bindString(14, bookedBookings.get(i).getFlightNo());
					stmt.bindString(15, bookedBookings.get(i).getAirLine());
					stmt.bindString(16, bookedBookings.get(i).getArrFrom());
				
			        stmt.execute();
			        // Clearing the bindings keeps one booking's values from carrying over to the
			        // next.
			        stmt.clearBindings();
			    }
				dbase.setTransactionSuccessful();
				} finally {
					stmt.close();
					// The finally block releases the statement and ends the transaction whether or
					// not the loop finished. endTransaction commits only if
					// setTransactionSuccessful ran.
					dbase.endTransaction();
				}
				
			} catch (Exception e) {
				// Failures, including a rolled-back batch, are printed and swallowed; the method
				// returns normally either way.
				e.printStackTrace();
			}
		  
		Log.d(TAG, "addBookedJobs() Complete!");
	}
	
	public void emptyBookedJobsTable(SQLiteDatabase dbase) 
	{
		// Delete all rows
				try 
				{
				    // Removes every row but keeps the table itself.
				    dbase.execSQL("delete from "+ BOOKED_JOBS_TABLE);
				} 
				catch (Exception e)
				{
				    e.printStackTrace();
				}
	}
	
	public Booking getBookedJob(int jobID, SQLiteDatabase dbase)
	{
		Log.d(TAG, "getBookedJob() Started!");
		
		Booking bookedJob = new Booking();
		// jobID is an int, so concatenating it yields a plain number such as JobID=42.
		String selectQuery = "select * from " + BOOKED_JOBS_TABLE + " Where " + colBookedJobID + "=" + jobID ;
 
        Cursor cursor = dbase.rawQuery(selectQuery, null);
 
        Log.d(TAG, "No. of records: " + cursor.getCount());

        // When several rows share the id, each pass overwrites the same Booking, so the last row
        // read wins. With no matching row, the Booking is returned just as it was constructed.
        if (cursor.getCount() != 0 && cursor.moveToFirst()) 
        {
        	do 
        	{
        		// JobID is stored as an integer but read with getString, so 42 comes back as the
        		// text "42".
        		bookedJob.setJobId(cursor.getString(cursor.getColumnIndex(colBookedJobID)));
        		bookedJob.setPickupAddress(cursor.getString(cursor.getColumnIndex(colBookedJobPickupAddress)));
        		bookedJob.setDestinationAddress(cursor.getString(cursor.getColumnIndex(colBookedJobDestinationAddress)));
        		bookedJob.setJobDate(cursor.getString(cursor.getColumnIndex(colBookedJobJobDate)));
        		bookedJob.setJobTime(cursor.getString(cursor.getColumnIndex(colBookedJobJobTime)));
        		bookedJob.setJobStatus(cursor.getString(cursor.getColumnIndex(colBookedJobJobStatus)));
        		
        		bookedJob.setJobType(cursor.getString(cursor.getColumnIndex(colBookedJobJobType)));
        		bookedJob.setVehicleType(cursor.getString(cursor.getColumnIndex(colBookedJobVehicleType)));
        		bookedJob.setPassengers(cursor.getString(cursor.getColumnIndex(colBookedJobPassengers)));
        		bookedJob.setSuitCases(cursor.getString(cursor.getColumnIndex(colBookedJobSuitCases)));
        		bookedJob.setJobPaymentType(cursor.getString(cursor.getColumnIndex(colBookedJobJobPaymentType)));
        		bookedJob.setJobPriceTotal(cursor.getString(cursor.getColumnIndex(colBookedJobTotalPrice)));
        		bookedJob.setJobDistance(cursor.getString(cursor.getColumnIndex(colBookedJobDistance)));
        		bookedJob.setFlightNo(cursor.getString(cursor.getColumnIndex(colBookedJobFlightNo)));
        		bookedJob.setAirLine(cursor.getString(cursor.getColumnIndex(colBookedJobAirLine)));
        		bookedJob.setArrFrom(cursor.getString(cursor.getColumnIndex(colBookedJobArrFrom)));
        		
        		
        	} while (cursor.moveToNext());
		}
        cursor.close();        
        // Closes the caller's database handle as well as the cursor.
        dbase.close();
        
        Log.d(TAG, "getBookedJob() Completed!");
		return bookedJob;
	}
	
	public ArrayList<Booking> getBookedJobs(SQLiteDatabase dbase) 
	{
		Log.d(TAG, "getBookedJobs() Started at Table Places");
		
		bookedJobsList = new ArrayList<Booking>();
		 
        String selectQuery = "select * from " + BOOKED_JOBS_TABLE ;
 
        Cursor cursor = dbase.rawQuery(selectQuery, null);
 
        Log.d(TAG, "No. of records: " + cursor.getCount());

        // An empty table gives an empty list, not null.
        if (cursor.getCount() != 0 && cursor.moveToFirst()) 
        {
        	do 
        	{   
        		// A new Booking for each row, so every list entry is a separate object.
        		Booking bookedJob = new Booking();
        		bookedJob.setJobId(cursor.getString(cursor.getColumnIndex(colBookedJobID)));
        		bookedJob.setPickupAddress(cursor.getString(cursor.getColumnIndex(colBookedJobPickupAddress)));
        		bookedJob.setDestinationAddress(cursor.getString(cursor.getColumnIndex(colBookedJobDestinationAddress)));
        		bookedJob.setJobDate(cursor.getString(cursor.getColumnIndex(colBookedJobJobDate)));
        		bookedJob.setJobTime(cursor.getString(cursor.getColumnIndex(colBookedJobJobTime)));
        		bookedJob.setJobStatus(cursor.getString(cursor.getColumnIndex(colBookedJobJobStatus)));
        		
        		bookedJob.setJobType(cursor.getString(cursor.getColumnIndex(colBookedJobJobType)));
        		bookedJob.setVehicleType(cursor.getString(cursor.getColumnIndex(colBookedJobVehicleType)));
        		bookedJob.setPassengers(cursor.getString(cursor.getColumnIndex(colBookedJobPassengers)));
        		bookedJob.setSuitCases(cursor.getString(cursor.getColumnIndex(colBookedJobSuitCases)));
        		bookedJob.setJobPaymentType(cursor.getString(cursor.getColumnIndex(colBookedJobJobPaymentType)));
        		bookedJob.setJobPriceTotal(cursor.getString(cursor.getColumnIndex(colBookedJobTotalPrice)));
        		bookedJob.setJobDistance(cursor.getString(cursor.getColumnIndex(colBookedJobDistance)));
        		bookedJob.setFlightNo(cursor.getString(cursor.getColumnIndex(colBookedJobFlightNo)));
        		bookedJob.setAirLine(cursor.getString(cursor.getColumnIndex(colBookedJobAirLine)));
        		bookedJob.setArrFrom(cursor.getString(cursor.getColumnIndex(colBookedJobArrFrom)));
        		
        		bookedJobsList.add(bookedJob);
        	} while (cursor.moveToNext());
		}
        // Only the cursor is closed; the database stays open for the caller.
        cursor.close();
        
		Log.d(TAG, "getBookedJobs() Completed!");
		return bookedJobsList;
	}

}
