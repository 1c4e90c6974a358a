/*
 * Stores and reads Airport, Hotel and Station places in one SQLite table, where each row carries a
 * favorite flag. Bulk data arrives as a server JSON reply: the static addPlacesData parses it into
 * Place objects. The list overload then clears the matching type in one transaction, writes the
 * sync date and count to the settings table, and inserts the list through addPlaces. Readers
 * select by type, by the favorite flag, or the whole table, and rebuild Place objects column by
 * column. Each instance method works on a handle the caller passes in, and addPlace and getPlace
 * close that handle before returning.
 */
package co.dorvalin.cmsmobilebookerlib.DBHelper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.Toast;

import co.dorvalin.cmsmobilebookerlib.Data.Place;
import co.dorvalin.cmsmobilebookerlib.ICallback;
import co.dorvalin.cmsmobilebookerlib.R;
import co.dorvalin.cmsmobilebookerlib.Web.CMSRestClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SimpleDateFormat is built without an explicit locale in addPlacesData, so the date text follows
 * the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class TablePlaces
{
    private static String TAG = "com.dorvalin.cmsmobilebookerlib.DBHelper.TablePlaces";
    public static String PLACES_TABLE = "PLACES";

    /**
     * TableFavorites builds its own table from these column names too, so renaming one changes
     * both tables.
     */
    public static String colPlacesID = "ID";
    public static String colPlacesPlaceType = "PlaceType";
    public static String colPlacesName = "Name";
    public static String colPlacesStreet = "Street";
    public static String colPlacesPostCode = "PostCode";
    public static String colPlacesLatitude = "Latitude";
    public static String colPlacesLongitude = "Longitude";
    public static String colPlacesFullAddress = "FullAddress";
    /**
     * Holds the integer from Place.isFavorite(), and the favorites query selects rows where it
     * equals 1.
     */
    public static String colPlacesIsFavorite = "IsFavorite";

    private static final String PLACES_TABLE_CREATE = "CREATE TABLE if not exists " + PLACES_TABLE +
            " ( " + colPlacesID + " integer, " + colPlacesPlaceType + " text," + colPlacesName + " text, "
            + colPlacesStreet + " text, " + colPlacesPostCode + " text, " + colPlacesLatitude +
            " REAL, " + colPlacesLongitude + " REAL, " + colPlacesFullAddress + " text, "
            + colPlacesIsFavorite + " integer)";
    /**
     * Replaced by a fresh list on every getPlaces call, so a list returned earlier is not changed
     * by a later call.
     */
    private ArrayList<Place> placesList;
    /**
     * Used by getPlace to show a toast when the table is empty.
     */
    Context context;

    /**
     * Only logs, so a version bump leaves PLACES unchanged.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade() Called");
        Log.d(TAG, "onUpgrade() Complete!");
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate() Started");
        db.execSQL(PLACES_TABLE_CREATE);
        Log.d(TAG, "Places Table Created Successfully!");
    }

    /**
     * Closes the handle it is given after the insert, so the caller must not use that handle
     * again.
     */
    public void addPlace(Place place, SQLiteDatabase dbase) {
        Log.d(TAG, "addPlace() Started");

        ContentValues contentValues = new ContentValues();

        // Unlike TableFavorites, this table also stores the favorite flag taken from the Place.
        contentValues.put(colPlacesID, place.getId());
        contentValues.put(colPlacesPlaceType, place.getPlaceType());
        contentValues.put(colPlacesName, place.getName());
        contentValues.put(colPlacesStreet, place.getStreet());
        contentValues.put(colPlacesPostCode, place.getPostCode());
        contentValues.put(colPlacesLatitude, place.getLatitude());
        contentValues.put(colPlacesLongitude, place.getLongitude());
        contentValues.put(colPlacesFullAddress, place.getFullAddress());
        contentValues.put(colPlacesIsFavorite, place.isFavorite());

        dbase.insert(PLACES_TABLE, null, contentValues);
        dbase.close();

        Log.d(TAG, "addPlace() Complete!");
    }

    /**
     * Runs every insert in one transaction with one compiled statement, so N rows commit once
     * instead of N times. Returns false, with nothing inserted, when any insert fails.
     */
    public boolean addPlaces(ArrayList<Place> places, SQLiteDatabase dbase) {
        Log.d(TAG, "addPlaces() Started");

        // When the caller already holds a transaction, as addPlacesData does, this one nests
        // inside it. Ending it without setTransactionSuccessful also makes the outer transaction
        // roll back.
        dbase.beginTransaction();
        SQLiteStatement stmt = null;
        try {
            String sql = "INSERT INTO " + PLACES_TABLE + " (" + colPlacesID + ", " + colPlacesPlaceType + ", " + colPlacesName + ", " + colPlacesStreet + ", " + colPlacesPostCode + ", " + colPlacesLatitude + ", " + colPlacesLongitude + ", " + colPlacesFullAddress + ", " + colPlacesIsFavorite +  ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

            // One compiled statement is reused for every row, and clearBindings resets its nine
            // parameters between rows.
            stmt = dbase.compileStatement(sql);

            // With an empty list nothing is inserted, yet the transaction is still marked
            // successful and true is returned.
            for (int i = 0; i < places.size(); i++) {
                stmt.bindLong(1, places.get(i).getId());
                // bindString rejects null, so every string field of every place must be non-null.
                // The resulting exception ends the batch, which is rolled back below.
                stmt.bindString(2, places.get(i).getPlaceType());
                stmt.bindString(3, places.get(i).getName());
                stmt.bindString(4, places.get(i).getStreet());
                stmt.bindString(5, places.get(i).getPostCode());
                stmt.bindDouble(6, places.get(i).getLatitude());
                stmt.bindDouble(7, places.get(i).getLongitude());
                stmt.bindString(8, places.get(i).getFullAddress());
                stmt.bindLong(9, places.get(i).isFavorite());

                // A constraint or storage error here throws, which skips setTransactionSuccessful
                // and goes to the catch.
                stmt.execute();
                stmt.clearBindings();
            }
            dbase.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both paths: it releases the statement and ends the transaction, which
            // commits only if setTransactionSuccessful was reached.
            if (stmt != null) stmt.close();
            dbase.endTransaction();
            Log.d(TAG, "addPlaces() Complete!");
        }
    }

    /**
     * Finds the row by ID plus exact name, street and post code. A place whose name or address
     * changed in the Place object matches no row, and then nothing is updated. Exceptions are
     * printed and not rethrown.
     */
    public void updatePlace(Place place, SQLiteDatabase dbase) {
        Log.d(TAG, "updatePlace() Started!");

        try {
            String name = place.getName();
            String street = place.getStreet();

            ContentValues contentValues = new ContentValues();
            contentValues.put(colPlacesPlaceType, place.getPlaceType());
            contentValues.put(colPlacesName, name);
            contentValues.put(colPlacesStreet, street);
            contentValues.put(colPlacesPostCode, place.getPostCode());
            contentValues.put(colPlacesLatitude, place.getLatitude());
            contentValues.put(colPlacesLongitude, place.getLongitude());
            contentValues.put(colPlacesFullAddress, place.getFullAddress());
            contentValues.put(colPlacesIsFavorite, place.isFavorite());


            // Built only for the log line, while the update itself binds name, street and post
            // code as parameters.
            String whereQuery = "ID=" + place.getId() + " AND " + colPlacesName + "=" + name + " AND " + colPlacesStreet + "=" + street + " AND " + colPlacesPostCode + "=" + place.getPostCode();

            Log.d(TAG, "updatePlace() Completed! " + whereQuery);

            // String.valueOf turns a null post code into the text null, so only a row holding that
            // literal text would match.
            dbase.update(PLACES_TABLE, contentValues, "ID=" + place.getId() +  " AND " + colPlacesName + "=? AND " + colPlacesStreet + "=? AND " + colPlacesPostCode + "=?",
                    new String[]{name, street, String.valueOf(place.getPostCode())});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row of one stored type, for example all Airport rows, with the type bound as a
     * parameter. Errors are printed and swallowed, so callers cannot tell whether rows were
     * removed.
     */
    public void emptyPlacesTable(String placeType, SQLiteDatabase dbase){

        try {
            dbase.execSQL("delete from " + PLACES_TABLE + " where " + colPlacesPlaceType + " = ?", new Object[]{placeType});

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True when at least one row has exactly this name (the address argument), street and post
     * code. SQLite compares text case-sensitively by default, so Main St and main st differ.
     */
    public boolean isPlaceAvailableInTable(SQLiteDatabase dbase, String address, String street, String postCode) {
        boolean available = false;
        Log.d(TAG, "isPlaceAvailableInTable() Started!");

        String qry = "select * from " + PLACES_TABLE + " where " + colPlacesName + "=? And " + colPlacesStreet + "=? And " + colPlacesPostCode + "=?";

        // String.valueOf makes a null argument the text null instead of a null bind.
        Cursor cursor = dbase.rawQuery(qry, new String[]{String.valueOf(address), String.valueOf(street), String.valueOf(postCode)});

        Log.d(TAG, "No. of records: " + cursor.getCount());

        if (cursor.getCount() != 0) {
            available = true;
        }

        cursor.close();
        Log.d(TAG, "isPlaceAvailableInTable() Completed!");

        return available;
    }

    /**
     * True when a row has exactly this name and the type Airport, as set by addPlacesData for
     * airport replies.
     */
    public boolean isAirportAddress(SQLiteDatabase dbase, String addressName) {
        boolean available = false;
        Log.d(TAG, "isPlaceAvailableInTable() Started!");

        // SQLite reads the double-quoted Airport as a text value here because no column has that
        // name.
        String qry = "select * from " + PLACES_TABLE + " where " + colPlacesName + "=? And " + colPlacesPlaceType + "=\"Airport\"";

        Cursor cursor = dbase.rawQuery(qry, new String[]{String.valueOf(addressName)});

        Log.d(TAG, "No. of records: " + cursor.getCount());

        if (cursor.getCount() != 0) {
            available = true;
        }

        cursor.close();
        Log.d(TAG, "isPlaceAvailableInTable() Completed!");

        return available;
    }

    /**
     * Each row overwrites the same Place, so the result is the last row read. An empty table gives
     * a blank Place and a toast. Closes the handle it was given.
     */
    public Place getPlace(SQLiteDatabase dbase) {
        Log.d(TAG, "getPlace() Started!");
        Place place = new Place();

        Cursor cursor = dbase.rawQuery("select * from " + PLACES_TABLE, null);

        Log.d(TAG, "No. of records: " + cursor.getCount());

        if (cursor.getCount() != 0) {

            if (cursor.moveToFirst()) {
                do {
                    place.setId(cursor.getInt(cursor.getColumnIndex(colPlacesID)));
                    place.setPlaceType(cursor.getString(cursor
                            .getColumnIndex(colPlacesPlaceType)));
                    place.setName(cursor.getString(cursor
                            .getColumnIndex(colPlacesName)));
                    place.setStreet(cursor.getString(cursor
                            .getColumnIndex(colPlacesStreet)));
                    place.setPostCode(cursor.getString(cursor
                            .getColumnIndex(colPlacesPostCode)));
                    place.setLatitude(cursor.getDouble(cursor
                            .getColumnIndex(colPlacesLatitude)));
                    place.setLongitude(cursor.getDouble(cursor
                            .getColumnIndex(colPlacesLongitude)));
                    place.setFullAddress(cursor.getString(cursor.getColumnIndex(colPlacesFullAddress)));
                    place.setFavorite(cursor.getInt(cursor.getColumnIndex(colPlacesIsFavorite)));

                } while (cursor.moveToNext());
            }
        } else {
            Toast.makeText(context, "Please provide your Profile information", Toast.LENGTH_SHORT).show();
        }

        cursor.close();
        dbase.close();
        Log.d(TAG, "getPlace() Completed!");
        return place;
    }

    public ArrayList<Place> getPlaces(SQLiteDatabase dbase, String placeType) {
        Log.d(TAG, "getPlaces(" +placeType+ ") Started at Table Places");
        placesList = new ArrayList<>();

        String qry ;
        String[] args;
        // Any placeType containing Favorite, such as MyFavorites, selects flagged rows of every
        // type. Any other value must equal the stored type exactly, so Hotels matches nothing. A
        // null placeType throws at contains.
        if(placeType.contains("Favorite")) {
            qry = "select * from " + PLACES_TABLE + " where " + colPlacesIsFavorite + "=1";
            args = null;
        } else {
            qry = "select * from " + PLACES_TABLE + " where " + colPlacesPlaceType + "=?";
            args = new String[]{placeType};
        }

        Cursor cursor = dbase.rawQuery(qry, args);

        Log.d(TAG, "No. of records: " + cursor.getCount());

        // An empty result returns an empty list, never null.
        if (cursor.getCount() != 0) {

            if (cursor.moveToFirst()) {
                do {
                    Place place = new Place();
                    place.setId(cursor.getInt(cursor.getColumnIndex(colPlacesID)));
                    place.setPlaceType(cursor.getString(cursor
                            .getColumnIndex(colPlacesPlaceType)));
                    place.setName(cursor.getString(cursor
                            .getColumnIndex(colPlacesName)));
                    place.setStreet(cursor.getString(cursor
                            .getColumnIndex(colPlacesStreet)));
                    place.setPostCode(cursor.getString(cursor
                            .getColumnIndex(colPlacesPostCode)));
                    place.setLatitude(cursor.getDouble(cursor
                            .getColumnIndex(colPlacesLatitude)));
                    place.setLongitude(cursor.getDouble(cursor
                            .getColumnIndex(colPlacesLongitude)));
                    place.setFullAddress(cursor.getString(cursor.getColumnIndex(colPlacesFullAddress)));
                    place.setFavorite(cursor.getInt(cursor.getColumnIndex(colPlacesIsFavorite)));

                    placesList.add(place);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        Log.d(TAG, "getPlace() Completed!");

        return placesList;
    }

    /**
     * Uses the same row mapping as above over the whole table with no filter, and leaves the
     * handle open.
     */
    public ArrayList<Place> getPlaces(SQLiteDatabase dbase) {
        Log.d(TAG, "getPlaces() Started at Table Places");
        placesList = new ArrayList<>();

        Cursor cursor = dbase.rawQuery("select * from " + PLACES_TABLE, null);

        Log.d(TAG, "No. of records: " + cursor.getCount());

        if (cursor.getCount() != 0) {

            if (cursor.moveToFirst()) {
                do {
                    Place place = new Place();
                    place.setId(cursor.getInt(cursor.getColumnIndex(colPlacesID)));
                    place.setPlaceType(cursor.getString(cursor
                            .getColumnIndex(colPlacesPlaceType)));
                    place.setName(cursor.getString(cursor
                            .getColumnIndex(colPlacesName)));
                    place.setStreet(cursor.getString(cursor
                            .getColumnIndex(colPlacesStreet)));
                    place.setPostCode(cursor.getString(cursor
                            .getColumnIndex(colPlacesPostCode)));
                    place.setLatitude(cursor.getDouble(cursor
                            .getColumnIndex(colPlacesLatitude)));
                    place.setLongitude(cursor.getDouble(cursor
                            .getColumnIndex(colPlacesLongitude)));
                    place.setFullAddress(cursor.getString(cursor.getColumnIndex(colPlacesFullAddress)));
                    place.setFavorite(cursor.getInt(cursor.getColumnIndex(colPlacesIsFavorite)));

                    placesList.add(place);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();
        Log.d(TAG, "getPlace() Completed!");

        return placesList;
    }

    /**
     * Expects an object with a "Locations" array whose items hold ID, Name, Street, PostCode,
     * Latitude, Longitude and FullAddress. A missing or mistyped field throws, parsing stops there,
     * nothing is stored and the callback gets the error as its status.
     */
    public static void addPlacesData(String placeType, String json, Context context, final ICallback<Object, Object> callback) {

        // Places collect here and reach the database only after the whole array has parsed.
        ArrayList<Place> placesList = new ArrayList<>();

         try {
             String myResponse = CMSRestClient.fixJson(json);

             JSONObject json_Data = new JSONObject(myResponse);

             JSONArray jsonArray = json_Data.getJSONArray("Locations");

             for (int i = 0; i < jsonArray.length(); i++) {
                 Place place = new Place();
                 JSONObject placeObject = jsonArray.getJSONObject(i);

                 // The three checks run in order, so when placeType holds several names the last
                 // one wins: AirportStation gives Station. Every place in one reply gets that same
                 // type.
                 if (placeType.contains("Airport")) {
                     place.setPlaceType("Airport");
                 }

                 if (placeType.contains("Hotel")) {
                     place.setPlaceType("Hotel");
                 }

                 if (placeType.contains("Station")) {
                     place.setPlaceType("Station");
                 }

                 place.setId(placeObject.getInt("ID"));
                 // Apostrophes are stripped from name and street, so later lookups by name or
                 // street must use the stripped text.
                 place.setName(placeObject.getString("Name").replaceAll("'",""));
                 place.setStreet(placeObject.getString("Street").replaceAll("'", ""));
                 place.setPostCode(placeObject.getString("PostCode"));
                 place.setLatitude(placeObject.getDouble("Latitude"));
                 place.setLongitude(placeObject.getDouble("Longitude"));
                 place.setFullAddress(placeObject.getString("FullAddress"));
                 // New rows start as not favorite, and the old rows of this type are deleted
                 // first, so a reload clears their favorite flags.
                 place.setFavorite(0);

                 placesList.add(place);
             }

             // The list overload stores the data and reports to the callback.
             addPlacesData(placeType, placesList, context, callback);

         } catch (Exception ex){
             // Exceptions thrown by the list overload, such as while opening the database, also
             // land here.
             Log.e(TAG, ex.toString());
             if (callback != null) {
                 callback.Callback(null, ex);
             }
         }
    }

    /**
     * For each type named in placeType, deletes that type's rows and records the sync date and row
     * count in the first settings record, then inserts the whole list; if an insert fails, none of
     * it is kept. With placeType "Hotel" and 120 places, TotalHotels becomes "120".
     */
    public static void addPlacesData(String placeType, ArrayList<Place> placesList, Context context, final ICallback<Object, Object> callback) {
        Log.d(TAG, "addPlacesData() Started");
        // The pattern gives the weekday name, a two-digit day, the month name and a four-digit
        // year.
        String dateFormat = "EEEE, dd MMMM, yyyy";
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String currentDate = format.format(new Date());

        // Opens its own helper and handle and closes them before the callback, so it does not
        // depend on other open handles.
        DatabaseHelper db = new DatabaseHelper(context);
        SQLiteDatabase dbase = db.getWritableDatabase();
        // The deletes and settings below commit only together with the new rows.
        dbase.beginTransaction();

        // The three checks are independent. With placeType AirportHotel, both airport and hotel
        // rows are cleared, and both totals are set to the full list size.
        if(placeType.contains("Airport")) {

            db.getTablePlaces().emptyPlacesTable("Airport", dbase);
            db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE, TableSettings.colSettingsAirportsSyncDate, currentDate, dbase);
            db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE, TableSettings.colSettingsTotalAirports, String.valueOf(placesList.size()), dbase);
        }

        if(placeType.contains("Hotel")) {

            db.getTablePlaces().emptyPlacesTable("Hotel", dbase);
            db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE, TableSettings.colSettingsHotelsSyncDate, currentDate, dbase);
            db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE, TableSettings.colSettingsTotalHotels, String.valueOf(placesList.size()), dbase);
        }

        if(placeType.contains("Station")) {

            db.getTablePlaces().emptyPlacesTable("Station", dbase);
            db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE, TableSettings.colSettingsStationsSyncDate, currentDate, dbase);
            db.updateTableSingleValueInFirstRecord(TableSettings.SETTINGS_TABLE, TableSettings.colSettingsTotalStations, String.valueOf(placesList.size()), dbase);
        }

        // addPlaces ends its nested transaction first, and only then can this outer one commit or
        // roll back.
        boolean stored = db.getTablePlaces().addPlaces(placesList, dbase);
        if (stored) dbase.setTransactionSuccessful();
        dbase.endTransaction();

        // After this close, neither db nor dbase is used again.
        db.close();
        Log.d(TAG, "addPlacesData() Completed!");

        if (!stored) {
            if (callback != null) {
                callback.Callback(null, "Places are not stored");
            }
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(
                "com.dorvalin.cms_mobile_booker", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // Set only once the rows are stored.
        editor.putBoolean(context.getString(R.string.settingsavailable), true);
        // commit writes to storage before it returns, so the flag is saved by the time the
        // callback runs.
        editor.commit();

        // On success the callback gets null for both arguments, on failure the cause as its
        // status; it runs on the calling thread.
        if (callback != null) {
            callback.Callback(null, null);
        }
    }
}
