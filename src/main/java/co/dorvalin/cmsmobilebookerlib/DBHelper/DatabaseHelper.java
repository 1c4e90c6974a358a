/*
 * Opens the app's SQLite database file at a fixed schema version and owns one helper object per
 * table, handing them out through getters. When the file is first created, onCreate runs the
 * static create step of seven table classes in turn. An upgrade is passed to TableProfile only.
 */
package co.dorvalin.cmsmobilebookerlib.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper 
{
	
	 static public final String cmsPreferences = "com.dorvalin.cms_mobile_booker";
    public static String DATABASE_NAME = "CMSMobileBooker.db";
	 Context context;
	 private static String TAG = "com.dorvalin.cmsmobilebookerlib.DBHelper.DatabaseHelper";
	 
	 // Database Tables
	 TableProfile tblProfile;
	 TablePlaces tblPlaces;
	 TableSettings tblSettings;
	 TableVehicles tblVehicles;
	 TableBookedJobs tblBookedJobs;
	 TableSavedBookings tblSavedBookings;
	
	// Database Version
    private static final int DATABASE_VERSION = 33;

    public DatabaseHelper(Context context) 
	{   
    	// SQLiteOpenHelper runs onCreate or onUpgrade when a readable or writable database is
    	// first requested, not in this constructor.
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    	Log.d(TAG, "DatabaseHelper() Started");
    	this.context = context;
    	
    	tblSettings = new TableSettings();
    	tblProfile = new TableProfile(this);
    	tblPlaces = new TablePlaces();
    	tblVehicles = new TableVehicles();
    	tblBookedJobs = new TableBookedJobs();
    	tblSavedBookings = new TableSavedBookings();
    	// Only the settings and places helpers receive the context here; TableProfile is given
    	// this helper instead.
    	tblSettings.context = context;
    	tblPlaces.context = context;
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		TableProfile.onCreate(db);
		TablePlaces.onCreate(db);
		TableSettings.onCreate(db);
		TableVehicles.onCreate(db);
		TableBookedJobs.onCreate(db);
		TableSavedBookings.onCreate(db);
		TableFavorites.onCreate(db);
	}

	public TableProfile getTableProfile()
	{
		return tblProfile;
	}
	
	public TablePlaces getTablePlaces()
	{
		return tblPlaces;
	}
	
	public TableSettings getTableSettings()
	{
		return tblSettings;
	}
	
	public TableVehicles getTableVehicles()
	{
		return tblVehicles;
	}
	
	public TableBookedJobs getTableBookedJobs()
	{
		return tblBookedJobs;
	}
	
	public TableSavedBookings getTableSavedBookings()
	{
		return tblSavedBookings;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		TableProfile.onUpgrade(db, oldVersion, newVersion);
	}
    
    public void updateTableSingleValueInFirstRecord(String TABLE_NAME, String ColumnName, String newValue, SQLiteDatabase db)
    {
        ContentValues cv = new ContentValues();
        cv.put(ColumnName, newValue);
        // Only the row whose ID is 1 changes, so the table needs an ID column. If no such row
        // exists, update affects zero rows and nothing is written.
        db.update(TABLE_NAME, cv, "ID = 1", null);
    }
}
