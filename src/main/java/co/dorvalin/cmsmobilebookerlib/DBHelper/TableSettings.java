/*
 * Keeps catalogue counts and sync-date text for airports, hotels, stations, vehicles and favorites
 * in a SQLite table meant to hold one row. onCreate creates the table if it is absent and at once
 * seeds a row with ID 1 and zero counts, so later updates and reads have a row to act on.
 * addSettings inserts a whole row from a Settings object. updateSettings rewrites every non-ID
 * column of the rows whose ID matches the object's, and getSettings reads the rows back into one
 * Settings. Each method works on a SQLiteDatabase supplied by the caller, who opens and closes it.
 */
package co.dorvalin.cmsmobilebookerlib.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import co.dorvalin.cmsmobilebookerlib.Data.Settings;

public class TableSettings {
	
	/**
	 * Log tag passed to every Log call in this class.
	 */
	private static String TAG = "com.dorvalin.cmsmobilebookerlib.DBHelper.TableSettings";
	
	/**
	 * Public so other table classes can target the settings row, as TableVehicles does when it
	 * records a vehicle sync.
	 */
	public static String SETTINGS_TABLE = "SETTINGS";
	
	/**
	 * Column names are public so code outside this class can address single columns by name.
	 */
	public static String colSettingsID = "ID";
	public static String colSettingsTotalAirports = "TotalAirports";
	public static String colSettingsTotalHotels = "TotalHotels";
	public static String colSettingsTotalStations = "TotalStations";
	public static String colSettingsTotalVehicles = "TotalVehicles";
	public static String colSettingsAirportsSyncDate = "AirportsSyncDate";
	public static String colSettingsHotelsSyncDate = "HotelsSyncDate";
	public static String colSettingsStationsSyncDate = "StationsSyncDate";
	public static String colSettingsVehiclesSyncDate = "VehiclesSyncDate";
	public static String colSettingsTotalFavorites = "TotalFavorites";
	
	
	/**
	 * Every column except ID is declared text, so counts put as integers are stored as text and
	 * turned back into numbers by getInt in getSettings. ID carries no key or unique constraint,
	 * so another insert with the same ID adds a row and does not replace one.
	 */
	private static final String SETTINGS_TABLE_CREATE = 
			"CREATE TABLE if not exists "
			+SETTINGS_TABLE+" ("
			+colSettingsID
			+" integer, "
			+colSettingsTotalAirports
			+" text,"
			+colSettingsTotalHotels
			+" text, "
			+colSettingsTotalStations
			+" text, "
			
			+colSettingsTotalVehicles
			+" text, "
			+colSettingsAirportsSyncDate
			+" text, "
			+colSettingsHotelsSyncDate
			+" text, "
			+colSettingsStationsSyncDate
			+" text, "+colSettingsVehiclesSyncDate
			+" text, "
			+colSettingsTotalFavorites
			+" text)";
	
	Context context;
	SQLiteOpenHelper dbHelper;
	static DatabaseHelper db;
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade() Called");
		
		Log.d(TAG, "onUpgrade() Complete!");
	}
	
	
	/**
	 * The CREATE is conditional but the seed insert is not, so this must run once per database; a
	 * second call adds another row with ID 1.
	 */
	public static void onCreate(SQLiteDatabase db) {
		Log.d(TAG,"inint() Started");
		
		db.execSQL(SETTINGS_TABLE_CREATE);
		
		addFirstRecord(db);
		
		Log.d(TAG,"Profile Table Created Successfully!");
	}
	
	/**
	 * ID 1 is the row that updateSettings reaches when given a Settings whose id is 1. The row ID
	 * returned by insert is not checked.
	 */
	private static void addFirstRecord(SQLiteDatabase dbase) {
		ContentValues contentValues = new ContentValues();
		
		contentValues.put(colSettingsID, 1);
		contentValues.put(colSettingsTotalAirports, 0);
		contentValues.put(colSettingsTotalHotels, 0);
		contentValues.put(colSettingsTotalStations,0);
		
		contentValues.put(colSettingsTotalVehicles, 0);
		contentValues.put(colSettingsAirportsSyncDate, "Wednesday 22 July 2013");
		contentValues.put(colSettingsHotelsSyncDate, "Wednesday 22 July 2013");
		contentValues.put(colSettingsStationsSyncDate, "Wednesday 22 July 2013");
		contentValues.put(colSettingsVehiclesSyncDate, "Wednesday 22 July 2013");
		contentValues.put(colSettingsTotalFavorites, 0);
		
		dbase.insert(SETTINGS_TABLE, null, contentValues);
		
	}
	
	
	/**
	 * Always adds a new row, even when the seed row exists. getSettings keeps only the last row it
	 * reads, so after this insert it may return these values or the seed's, depending on row
	 * order.
	 */
	public static void addSettings(Settings settings, SQLiteDatabase dbase) {
		Log.d(TAG,"addProfile() Started");
		
		ContentValues contentValues = new ContentValues();
		
		contentValues.put(colSettingsID, settings.getId());
		contentValues.put(colSettingsTotalAirports, settings.getTotalAirports());
		contentValues.put(colSettingsTotalHotels, settings.getTotalHotels());
		contentValues.put(colSettingsTotalStations, settings.getTotalStations());
		
		contentValues.put(colSettingsTotalVehicles, settings.getTotalVehicles());
		contentValues.put(colSettingsAirportsSyncDate, settings.getAirportsSyncDate());
		contentValues.put(colSettingsHotelsSyncDate, settings.getHotelsSyncDate());
		contentValues.put(colSettingsStationsSyncDate, settings.getStationsSyncDate());
		contentValues.put(colSettingsVehiclesSyncDate, settings.getVehiclesSyncDate());
		contentValues.put(colSettingsTotalFavorites, settings.getTotalFavorites());
		
		
		dbase.insert(SETTINGS_TABLE, null, contentValues);
		
		Log.d(TAG,"addProfile() Complete!");
	}

	
	
	/**
	 * ID is left out of the values so the matched rows keep their key. The WHERE text is built
	 * from the id: an id of 1 gives "ID=1", which matches the seed row. A non-matching id updates
	 * zero rows and inserts nothing.
	 */
	public void updateSettings(Settings settings, SQLiteDatabase dbase) {
		Log.d(TAG,"updateSettings() Started!");

		ContentValues contentValues = new ContentValues();
		
		contentValues.put(colSettingsTotalAirports, settings.getTotalAirports());
		contentValues.put(colSettingsTotalHotels, settings.getTotalHotels());
		contentValues.put(colSettingsTotalStations, settings.getTotalStations());
		contentValues.put(colSettingsTotalVehicles, settings.getTotalVehicles());
		contentValues.put(colSettingsAirportsSyncDate, settings.getAirportsSyncDate());
		
		contentValues.put(colSettingsHotelsSyncDate, settings.getHotelsSyncDate());
		contentValues.put(colSettingsStationsSyncDate, settings.getStationsSyncDate());
		contentValues.put(colSettingsVehiclesSyncDate, settings.getVehiclesSyncDate());
		contentValues.put(colSettingsTotalFavorites, settings.getTotalFavorites());
		

		// The null whereArgs argument is fine here because the id is written straight into the
		// clause and not bound as a parameter.
		dbase.update(SETTINGS_TABLE, contentValues,
				"ID=" + settings.getId(), null);

		Log.d(TAG,"updateSettings() Completed!");
	}
	
	
	/**
	 * Returns a new Settings even when the table is empty, with fields left at their constructor
	 * values. The ID column is not copied back into the object.
	 */
	public Settings getSettings(SQLiteDatabase dbase) {
		Log.d(TAG,"getSettings() Started!");
		
		Settings settings = new Settings();
		String selectQuery = "select * from " + SETTINGS_TABLE;
		
		Cursor cursor = dbase.rawQuery(selectQuery, null);
		Log.d(TAG, "No. of records: " + cursor.getCount());

		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				// Each pass overwrites the same Settings object, so with several rows the last row
				// read wins.
				do {
					settings.setTotalAirports(cursor.getInt(cursor
							.getColumnIndex(colSettingsTotalAirports)));
					settings.setTotalHotels(cursor.getInt(cursor
							.getColumnIndex(colSettingsTotalHotels)));
					settings.setTotalStations(cursor.getInt(cursor
							.getColumnIndex(colSettingsTotalStations)));
					settings.setTotalVehicles(cursor.getInt(cursor
							.getColumnIndex(colSettingsTotalVehicles)));
					
					settings.setAirportsSyncDate(cursor.getString(cursor
							.getColumnIndex(colSettingsAirportsSyncDate)));
					settings.setHotelsSyncDate(cursor.getString(cursor
							.getColumnIndex(colSettingsHotelsSyncDate)));
					settings.setStationsSyncDate(cursor.getString(cursor
							.getColumnIndex(colSettingsStationsSyncDate)));
					settings.setVehiclesSyncDate(cursor.getString(cursor
							.getColumnIndex(colSettingsVehiclesSyncDate)));
					settings.setTotalFavorites(cursor.getInt(cursor
							.getColumnIndex(colSettingsTotalFavorites)));

				} while (cursor.moveToNext());
			}
		} else {
			Toast.makeText(context, "No settings found", Toast.LENGTH_SHORT).show();
		}

		// Reached on both branches, so the cursor is closed whether or not any row was found.
		cursor.close();

		Log.d(TAG,"getSettings() Completed!");
		return settings;
	}
	
	

}
