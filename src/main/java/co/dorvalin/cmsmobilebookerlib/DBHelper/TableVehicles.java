/*
 * Stores the vehicle catalogue in a SQLite table and refreshes it from JSON.
 * addVehiclesData(String) parses a "Vehicle" array into Vehicle objects and passes them to the
 * list overload. That overload opens its own DatabaseHelper, empties the table and writes the
 * vehicle sync date and count into the settings table. It then bulk-inserts the list in one
 * transaction, closes the helper, sets a shared-preferences flag and calls back. The other
 * instance methods use a SQLiteDatabase supplied by the caller. The callback's second argument
 * carries the exception on failure and null on success.
 */
package co.dorvalin.cmsmobilebookerlib.DBHelper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import co.dorvalin.cmsmobilebookerlib.Data.Vehicle;
import co.dorvalin.cmsmobilebookerlib.ICallback;
import co.dorvalin.cmsmobilebookerlib.R;
import co.dorvalin.cmsmobilebookerlib.Web.CMSRestClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableVehicles {
	
	private static String TAG = "com.dorvalin.cmsmobilebookerlib.DBHelper.TableVehicles";
	
	public static String VEHICLES_TABLE = "VEHICLES";
	
	public static String colVehicleID = "ID";
	public static String colVehicleServiceType = "ServiceType";
	public static String colVehicleName = "Name";
	public static String colVehiclePassengers = "Passengers";
	/**
	 * The spelling matches the "Suitecases" key read from the JSON.
	 */
	public static String colVehicleSuitecases = "Suitecases";

	/**
	 * ID has no key or unique constraint, so repeated inserts of one vehicle give duplicate rows,
	 * and updateVehicle changes every row that shares the ID.
	 */
	private static final String VEHICLES_TABLE_CREATE = "CREATE TABLE if not exists "
			+ VEHICLES_TABLE
			+ " ( "
			+ colVehicleID
			+ " integer, "
			+ colVehicleServiceType
			+ " text,"
			+ colVehicleName
			+ " text, "
			+ colVehiclePassengers
			+ " integer, "
			+ colVehicleSuitecases+" integer)";

	
	Context context;
	SQLiteOpenHelper dbHelper;
	DatabaseHelper db;
	
	
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade() Called");
		
		Log.d(TAG, "onUpgrade() Complete!");
	}
	
	
	/**
	 * The CREATE is conditional, so calling this again leaves existing rows as they are.
	 */
	public static void onCreate(SQLiteDatabase db) {
		Log.d(TAG,"onCreate() Started");
		
		db.execSQL(VEHICLES_TABLE_CREATE);
		Log.d(TAG,"Vehicles Table Created Successfully!");
	}
	
	/**
	 * A single insert with no surrounding transaction; for many rows addVehicles is the batched
	 * path.
	 */
	public void addVehicle(Vehicle vehicle,SQLiteDatabase dbase) {
		Log.d(TAG,"addVehicle() Started");
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(colVehicleID, vehicle.getVehicleID());
		contentValues.put(colVehicleServiceType, vehicle.getVehicleServiceType());
		contentValues.put(colVehicleName, vehicle.getVehicleName());
		contentValues.put(colVehiclePassengers, vehicle.getVehiclePassengers());
		contentValues.put(colVehicleSuitecases, vehicle.getVehicleSuitecases());
		
		dbase.insert(VEHICLES_TABLE, null, contentValues);
		
		Log.d(TAG,"addVehicle() Complete!");
	}

	
	/**
	 * One statement is compiled and reused for every row, which avoids parsing the SQL once per
	 * vehicle. An empty list commits an empty transaction.
	 */
	public void addVehicles(ArrayList<Vehicle> vehicles,SQLiteDatabase dbase) {
		Log.d(TAG,"addVehicles() Started");
		
		String sql = "INSERT INTO " + VEHICLES_TABLE + " (" + colVehicleID
				+ ", " + colVehicleServiceType + ", " + colVehicleName + ", "
				+ colVehiclePassengers + ", " + colVehicleSuitecases + ") "
				+ "VALUES (?, ?, ?, ?, ?)";
		
		dbase.beginTransaction();
		SQLiteStatement stmt = dbase.compileStatement(sql);
		try {
		for (int i = 0; i < vehicles.size(); i++) {
			stmt.bindLong(1, vehicles.get(i).getVehicleID());
			// bindString throws IllegalArgumentException on a null string. Any row with a null
			// service type or name aborts the loop, the transaction rolls back, and the exception
			// leaves this method.
			stmt.bindString(2, vehicles.get(i).getVehicleServiceType());
			stmt.bindString(3, vehicles.get(i).getVehicleName());
			stmt.bindLong(4, vehicles.get(i).getVehiclePassengers());
			stmt.bindLong(5, vehicles.get(i).getVehicleSuitecases());

			stmt.execute();
			// Clears this row's values so none can carry over into the next execute.
			stmt.clearBindings();
		}
		// Marked successful only after every row executed, so endTransaction commits them
		// together; a failed row rolls them all back.
		dbase.setTransactionSuccessful();
		} finally {
			stmt.close();
			dbase.endTransaction();
		}

		Log.d(TAG,"addVehicles() Complete!");
	}
	
	
	
	/**
	 * The ID is both written and used in the WHERE clause, so rows are found by the object's
	 * current ID. A missing ID updates zero rows and inserts nothing.
	 */
	public void updateVehicle(Vehicle vehicle, SQLiteDatabase dbase) {
		Log.d(TAG,"updateVehicle() Started!");

		ContentValues contentValues = new ContentValues();
		
		contentValues.put(colVehicleID, vehicle.getVehicleID());
		contentValues.put(colVehicleServiceType, vehicle.getVehicleServiceType());
		contentValues.put(colVehicleName, vehicle.getVehicleName());
		contentValues.put(colVehiclePassengers, vehicle.getVehiclePassengers());
		contentValues.put(colVehicleSuitecases, vehicle.getVehicleSuitecases());
		
		dbase.update(VEHICLES_TABLE, contentValues,
				"ID=" + vehicle.getVehicleID(), null);

		Log.d(TAG,"updatePlace() Completed!");
	}
	
	/**
	 * A delete with no WHERE clause removes every row. Errors are printed and swallowed, so
	 * callers carry on as if the table were empty.
	 */
	public void emptyVehiclesTable(SQLiteDatabase dbase) {
		try{
			dbase.execSQL("delete from "+ VEHICLES_TABLE);	
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Builds one Vehicle per row, in the order the query returns them. With no rows it returns an
	 * empty list, never null.
	 */
	public ArrayList<Vehicle> getVehicles(SQLiteDatabase dbase) {
		Log.d(TAG,"getVehicles() Started!");
		
		ArrayList<Vehicle> vehiclesList = new ArrayList<Vehicle>();
		String selectQuery = "select * from " + VEHICLES_TABLE;

		Cursor cursor = dbase.rawQuery(selectQuery, null);
		Log.d(TAG, "No. of records: " + cursor.getCount());

		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				do {
					Vehicle vehicle = new Vehicle();
					
					vehicle.setVehicleID(cursor.getInt(cursor
							.getColumnIndex(colVehicleID)));
					vehicle.setVehicleServiceType(cursor.getString(cursor
							.getColumnIndex(colVehicleServiceType)));
					vehicle.setVehicleName(cursor.getString(cursor
							.getColumnIndex(colVehicleName)));
					vehicle.setVehiclePassengers(cursor.getInt(cursor
							.getColumnIndex(colVehiclePassengers)));
					vehicle.setVehicleSuitecases(cursor.getInt(cursor
							.getColumnIndex(colVehicleSuitecases)));

					vehiclesList.add(vehicle);
				} while (cursor.moveToNext());
			}
		}

		cursor.close();

		Log.d(TAG,"getVehicles() Completed!");
		return vehiclesList;
	}
	
	/**
	 * Parses the "Vehicle" array and passes the list to the list overload. Any parse error,
	 * including a missing array or field, is logged. The database is then untouched and the
	 * callback gets the error as its status.
	 */
	public static void addVehiclesData(String json, Context context,ICallback<Object, Object> callback) {

		ArrayList<Vehicle> vehiclesList = new ArrayList<Vehicle>();

		try {
			String myResponse = CMSRestClient.fixJson(json);
			

			JSONObject jsonRootObject = new JSONObject(myResponse);

			// getJSONArray throws if "Vehicle" is missing or is not an array. That sends control
			// to the catch before anything is stored.
			JSONArray jsonArray = jsonRootObject.getJSONArray("Vehicle");
			for (int i = 0; i < jsonArray.length(); i++) {
				
				Vehicle vehicle = new Vehicle();
				
				JSONObject vehicleObject = jsonArray.getJSONObject(i);
				
				// org.json getInt also accepts numeric strings, so "4" and 4 both give 4. A
				// missing key or a non-numeric value throws and ends the whole parse.
				vehicle.setVehicleID(vehicleObject.getInt("ID"));
				vehicle.setVehicleName(vehicleObject.getString("Name"));
				vehicle.setVehiclePassengers(vehicleObject.getInt("Passengers"));
				vehicle.setVehicleServiceType(vehicleObject.getString("ServiceType"));
				vehicle.setVehicleSuitecases(vehicleObject.getInt("Suitecases"));
				vehiclesList.add(vehicle);
			}
			// This call sits inside the try, so database or preference errors raised by the list
			// overload also reach the catch and the callback.
			addVehiclesData(vehiclesList, context,callback);
			return;

		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			if(callback!=null) {
				callback.Callback(null, ex);
			}
		}
	}
	
	/**
	 * SimpleDateFormat uses the device's default locale here, so weekday and month names follow
	 * the device language.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void addVehiclesData(ArrayList<Vehicle> vehiclesList, Context context,ICallback<Object,Object> callback) {
		
		Log.d(TAG,"addVehiclesData() Started");
		
		
		// Gives the full weekday name, a two-digit day, the full month name and a four-digit year,
		// separated by commas.
		String dateFormat = "EEEE, dd MMMM, yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		
		// get current date
		Date currentDate = new Date();
		String s = sdf.format(currentDate);

		// A fresh helper is opened for each refresh and closed after the inserts.
		DatabaseHelper db= new DatabaseHelper(context);
		SQLiteDatabase dbase = db.getWritableDatabase(); 
		
		
		// The delete and both settings writes run outside the insert transaction. If addVehicles
		// then fails, they stay applied while the inserts roll back.
		db.getTableVehicles().emptyVehiclesTable(dbase);
		
		db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE, TableSettings.colSettingsVehiclesSyncDate, s, dbase);
		// The count is the list size as text, so 12 parsed vehicles store "12". An empty list
		// stores "0" and leaves the vehicles table empty.
		db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE, TableSettings.colSettingsTotalVehicles, String.valueOf(vehiclesList.size()), dbase);
		
		
		db.getTableVehicles().addVehicles(vehiclesList,dbase);
		db.close();
		
		Log.d(TAG,"addVehiclesData() Completed!");
		// The flag is set only after the database work completes without throwing, so it shows
		// that vehicle data has been stored at least once.
		SharedPreferences  prefs = context.getSharedPreferences(
			      "com.dorvalin.cms_mobile_booker", Context.MODE_PRIVATE); 
			    SharedPreferences.Editor e = prefs.edit();
			    e.putBoolean(context.getString(R.string.settingsavailable), true);
			    // commit writes synchronously and returns a boolean that is ignored here.
			    e.commit();

		// Success is signalled with both arguments null, which callers tell apart from a failure
		// whose second argument is the exception.
		if(callback!=null) {
			callback.Callback(null, null);
		}
	}

}
