/*
 * Keeps favorite places in their own SQLite table and moves them in and out as Place objects, one
 * field per column. The static onCreate and onUpgrade act on a SQLiteDatabase passed in. Each
 * instance method opens the database through the DatabaseHelper given to the constructor, runs one
 * insert, update or full-table read, and closes the database again.
 */
package co.dorvalin.cmsmobilebookerlib.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import co.dorvalin.cmsmobilebookerlib.Data.Place;

public class TableFavorites
{
    private static String TAG = "com.dorvalin.cmsmobilebookerlib.DBHelper.TableFavorites";
    public static String FAVORITES_TABLE = "FAVORITES";
    /**
     * Eight columns, with the same names and types as PLACES but without IsFavorite. There is no
     * key or unique constraint, so the same ID can be stored in more than one row.
     */
    private static final String FAVORITES_TABLE_CREATE = "CREATE TABLE if not exists " + FAVORITES_TABLE + " ( " + TablePlaces.colPlacesID + " integer, " + TablePlaces.colPlacesPlaceType + " text,"+ TablePlaces.colPlacesName + " text, " + TablePlaces.colPlacesStreet + " text, " + TablePlaces.colPlacesPostCode + " text, " + TablePlaces.colPlacesLatitude + " REAL, " + TablePlaces.colPlacesLongitude + " REAL, "+ TablePlaces.colPlacesFullAddress + " text)";
    Context context;
    SQLiteOpenHelper dbHelper;
    DatabaseHelper db;

    /**
     * Copies the helper's context so getFavorites can show a toast, so db must already carry a
     * context.
     */
    public TableFavorites(DatabaseHelper db) {
        this.db = db;
        this.context = db.context;
    }

    /**
     * Only logs, so a version bump leaves the FAVORITES table unchanged.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade() Called");
        Log.d(TAG, "onUpgrade() Complete!");
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate() Started");
        // IF NOT EXISTS makes a second call harmless when the table already exists.
        db.execSQL(FAVORITES_TABLE_CREATE);
        Log.d(TAG, "Favorites Table Created Successfully!");
    }

    public void addFavorites(Place place) {
        Log.d(TAG, "addFavorites() Started");
        // Each call opens its own handle and closes it before returning, so callers pass no
        // database in.
        SQLiteDatabase dbase = db.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // The ID is copied as it is, so adding the same place twice gives two rows with one ID.
        contentValues.put(TablePlaces.colPlacesID, place.getId());
        contentValues.put(TablePlaces.colPlacesPlaceType, place.getPlaceType());
        contentValues.put(TablePlaces.colPlacesName, place.getName());
        contentValues.put(TablePlaces.colPlacesStreet, place.getStreet());
        contentValues.put(TablePlaces.colPlacesPostCode, place.getPostCode());
        contentValues.put(TablePlaces.colPlacesLatitude, place.getLatitude());
        contentValues.put(TablePlaces.colPlacesLongitude, place.getLongitude());
        contentValues.put(TablePlaces.colPlacesFullAddress, place.getFullAddress());

        dbase.insert(FAVORITES_TABLE, null, contentValues);
        dbase.close();

        Log.d(TAG, "addFavorites() Complete!");
    }

    public void updateFavorites(Place place) {
        Log.d(TAG, "updateFavorites() Started!");
        SQLiteDatabase dbase = db.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // The ID is left out of the new values because it is the match key in the update below.
        contentValues.put(TablePlaces.colPlacesPlaceType, place.getPlaceType());
        contentValues.put(TablePlaces.colPlacesName, place.getName());
        contentValues.put(TablePlaces.colPlacesStreet, place.getStreet());
        contentValues.put(TablePlaces.colPlacesPostCode, place.getPostCode());
        contentValues.put(TablePlaces.colPlacesLatitude, place.getLatitude());
        contentValues.put(TablePlaces.colPlacesLongitude, place.getLongitude());
        contentValues.put(TablePlaces.colPlacesFullAddress, place.getFullAddress());

        // Matches by ID alone, with the number joined into the clause, so every row with that ID
        // gets the new values.
        dbase.update(FAVORITES_TABLE, contentValues, TablePlaces.colPlacesID + "=" + place.getId(), null);
        dbase.close();

        Log.d(TAG, "updateFavorites() Completed!");
    }

    public Place getFavorites() {
        Log.d(TAG, "getFavorites() Started!");
        Place place = new Place();
        // A writable handle is opened even though this method only reads, and it is closed before
        // returning.
        SQLiteDatabase dbase = db.getWritableDatabase();

        Cursor cursor = dbase.rawQuery("select * from " + FAVORITES_TABLE, null);

        Log.d(TAG, "No. of records: " + cursor.getCount());

        if (cursor.getCount() != 0) {

            // Each row overwrites the same Place, so with three favorites the result holds only
            // the third row's values.
            if (cursor.moveToFirst()) {
                do {
                    place.setId(cursor.getInt(cursor.getColumnIndex(TablePlaces.colPlacesID)));
                    place.setPlaceType(cursor.getString(cursor
                            .getColumnIndex(TablePlaces.colPlacesPlaceType)));
                    place.setName(cursor.getString(cursor
                            .getColumnIndex(TablePlaces.colPlacesName)));
                    place.setStreet(cursor.getString(cursor
                            .getColumnIndex(TablePlaces.colPlacesStreet)));
                    place.setPostCode(cursor.getString(cursor
                            .getColumnIndex(TablePlaces.colPlacesPostCode)));
                    place.setLatitude(cursor.getDouble(cursor
                            .getColumnIndex(TablePlaces.colPlacesLatitude)));
                    place.setLongitude(cursor.getDouble(cursor
                            .getColumnIndex(TablePlaces.colPlacesLongitude)));
                    place.setFullAddress(cursor.getString(cursor.getColumnIndex(TablePlaces.colPlacesFullAddress)));

                } while (cursor.moveToNext());
            }
        } else {
            // With no rows the caller still gets a new, unfilled Place. The toast needs a context
            // and thread that can show one.
            Toast.makeText(context, "No favorite place found!", Toast.LENGTH_SHORT).show();
        }

        cursor.close();
        dbase.close();
        Log.d(TAG, "getFavorites() Completed!");
        return place;
    }
}
