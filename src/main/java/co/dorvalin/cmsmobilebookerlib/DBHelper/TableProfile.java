/*
 * Stores and reads one user profile, with contact and card details, in the SQLite table PROFILE.
 * The static onCreate and onUpgrade take a raw SQLiteDatabase at schema time. The instance methods
 * work on whatever open database the caller passes in and never close it. The DatabaseHelper given
 * to the constructor is kept so that getProfile can reach its context for the empty-profile
 * prompt.
 */
package co.dorvalin.cmsmobilebookerlib.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import co.dorvalin.cmsmobilebookerlib.Data.Profile;

public class TableProfile {

	private static String TAG = "com.dorvalin.cmsmobilebookerlib.DBHelper.TableProfile";

	public static String PROFILE_TABLE = "PROFILE";

	/**
	 * ID is a plain integer column with no key or uniqueness constraint, so the table can hold
	 * several rows with the same ID.
	 */
	public static String colProfileID = "ID";
	public static String colProfileName = "Name";
	public static String colProfilePhone = "Phone";
	public static String colProfileEmailAddress = "EmailAddress";
	public static String colProfileAddress = "Address";
	public static String colProfileAccountNumber = "AccountNumber";
	public static String colProfileCardHolderName = "CardHolderName";
	public static String colProfileCardNumber = "CardNumber";
	public static String colProfileCardExpiryDate = "CardExpiryDate";
	public static String colProfileCardPinCode = "CardPinCode";

	/**
	 * Column order here only shapes the schema; every read looks columns up through
	 * getColumnIndex, so reordering them does not disturb getProfile.
	 */
	private static final String PROFILE_TABLE_CREATE = "CREATE TABLE if not exists "
			+ PROFILE_TABLE
			+ " ( "
			+ colProfileID + " integer, "
			+ colProfileName + " text,"
			+ colProfilePhone + " text, "
			+ colProfileEmailAddress + " text, "
			+ colProfileAddress + " text, "
			+ colProfileAccountNumber + " text, "
			+ colProfileCardHolderName + " text, "
			+ colProfileCardNumber + " text, "
			+ colProfileCardExpiryDate + " text, "
			+ colProfileCardPinCode + " text)";


	Context context;

	DatabaseHelper db;

	/**
	 * The helper is kept so that getProfile can show its prompt through db.context.
	 */
	public TableProfile(DatabaseHelper dbHelper){

		db = dbHelper;
	}

	/**
	 * Only logs; an upgrade leaves the PROFILE table and its rows as they were.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldV, int newV) {

		Log.d(TAG, "onUpgrade() Called");
		Log.d(TAG, "onUpgrade() Complete!");
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate() Started");
		db.execSQL(PROFILE_TABLE_CREATE);
		Log.d(TAG, "Profile Table Created Successfully!");
	}

	/**
	 * Writes every profile field, ID included, as one new row. insert returns -1 on failure and
	 * that result is ignored here, so a failed insert is silent. Calling this twice with the same
	 * profile leaves two rows.
	 */
	public void addProfile(Profile profile, SQLiteDatabase dbase){

		Log.d(TAG, "addProfile() Started");

		ContentValues values = new ContentValues();
		values.put(colProfileID, profile.getId());
		values.put(colProfileName, profile.getName());
		values.put(colProfilePhone, profile.getPhone());
		values.put(colProfileEmailAddress, profile.getEmailAddress());
		values.put(colProfileAddress, profile.getAddress());
		values.put(colProfileAccountNumber, profile.getAccountNumber());
		values.put(colProfileCardHolderName, profile.getCardHolderName());
		values.put(colProfileCardNumber, profile.getCardNumber());
		values.put(colProfileCardPinCode, profile.getCardPinCode());
		values.put(colProfileCardExpiryDate, profile.getCardExpiryDate());

		dbase.insert(PROFILE_TABLE, null, values);

		Log.d(TAG, "addProfile() Complete!");

	}

	/**
	 * Matches rows by the profile's ID joined into the where clause, e.g. ID 7 gives "ID=7". Every
	 * row with that ID gets the new values, and the ID itself is not changed. When no row matches,
	 * nothing is written.
	 */
	public void updateProfile(Profile profile, SQLiteDatabase dbase){

		Log.d(TAG, "updateProfile() Started!");
		ContentValues values = new ContentValues();
		values.put(colProfileName, profile.getName());
		values.put(colProfilePhone, profile.getPhone());
		values.put(colProfileEmailAddress, profile.getEmailAddress());
		values.put(colProfileAddress, profile.getAddress());
		values.put(colProfileAccountNumber, profile.getAccountNumber());
		values.put(colProfileCardHolderName, profile.getCardHolderName());
		values.put(colProfileCardNumber, profile.getCardNumber());
		values.put(colProfileCardExpiryDate, profile.getCardExpiryDate());
		values.put(colProfileCardPinCode, profile.getCardPinCode());

		// updating row
		dbase.update(PROFILE_TABLE, values, "ID=" + profile.getId(), null);

		Log.d(TAG, "updateProfile() Completed!");
	}

	public Profile getProfile(SQLiteDatabase dbase){

		Log.d(TAG, "getProfile() Started!");

		Profile profile = new Profile();

		String query = "select * from "+PROFILE_TABLE;
		Cursor cursor = dbase.rawQuery(query, null);
		Log.d(TAG, "No. of records: " + cursor.getCount());
		// An empty table shows a prompt through the helper's context, so this call must run where
		// a Toast can be shown. The returned Profile then keeps only its default values.
		if(cursor.getCount()==0) Toast.makeText(db.context, "Please provide your Profile information", Toast.LENGTH_SHORT).show();

		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {

				// Each row overwrites the same Profile, so with several rows the last one the
				// cursor visits wins. The ID column is not copied back into the Profile.
				do {
					profile.setName(cursor.getString(cursor.getColumnIndex(colProfileName)));
					profile.setPhone(cursor.getString(cursor.getColumnIndex(colProfilePhone)));
					profile.setEmailAddress(cursor.getString(cursor.getColumnIndex(colProfileEmailAddress)));
					profile.setAddress(cursor.getString(cursor.getColumnIndex(colProfileAddress)));
					profile.setAccountNumber(cursor.getString(cursor.getColumnIndex(colProfileAccountNumber)));
					profile.setCardHolderName(cursor.getString(cursor.getColumnIndex(colProfileCardHolderName)));
					profile.setCardNumber(cursor.getString(cursor.getColumnIndex(colProfileCardNumber)));
					profile.setCardExpiryDate(cursor.getString(cursor.getColumnIndex(colProfileCardExpiryDate)));
					profile.setCardPinCode(cursor.getString(cursor.getColumnIndex(colProfileCardPinCode)));

				} while (cursor.moveToNext());
			}
		}
		cursor.close();

		Log.d(TAG, "getProfile() Completed!");

		return profile;
	}


}
