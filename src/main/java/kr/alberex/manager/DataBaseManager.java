/*
 * Keeps one SQLite table of user contact details in alberex.db. The helper creates the table on
 * first open and drops and recreates it on a version change. It inserts rows with bound parameters
 * and reads them back into a single map. Reads and writes go through getReadableDatabase and
 * getWritableDatabase, which open the file and run onCreate or onUpgrade as needed.
 */
package kr.alberex.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

import kr.alberex.utils.DebugUtils;

public class DataBaseManager extends SQLiteOpenHelper {
	
	private final String TAG = this.getClass().getName();

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "alberex.db";
	private static final String USER_INFO_TABLE_NAME = "user_info";
	/**
	 * The column order here fixes the positions used by insertInfo's VALUES list and by
	 * selectInfo's getString indexes 0 to 6, so change all of them together.
	 */
	private static final String CREATE_USER_INFO_TABLE =
			"CREATE TABLE user_info("
		    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		    + "name TEXT, "
		    + "addr1 TEXT, "
		    + "addr2 TEXT, "
		    + "email TEXT, "
		    + "mobile TEXT, "
		    +"phone TEXT);";


	public DataBaseManager(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_USER_INFO_TABLE);
		DebugUtils.setLog(TAG, "create table");		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards every stored row, because the table is dropped before onCreate
		// rebuilds it.
		db.execSQL("DROP TABLE IF EXISTS " + USER_INFO_TABLE_NAME);
		DebugUtils.setLog(TAG, "drop table");		
		onCreate(db);
	}

	/*
	 * user_info table
	 */
	public void insertInfo(String name, String addr1, String addr2, 
			String email, String mobile, String phone) {
		// NULL in the first slot lets AUTOINCREMENT assign _id, and the six ? are bound in the
		// order the arguments are given.
		String sql = "INSERT INTO user_info "
				+ "VALUES (NULL, ?,?,?,?,?,?)";
		getWritableDatabase().execSQL(sql, 
				new Object[] { name, addr1, addr2, email, mobile, phone });	
	}

	public HashMap<String, String> selectInfo() {
		HashMap<String, String> result = new HashMap<String, String>();
		String sql = "SELECT * FROM user_info;";
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql, null);
			if ( cursor.getCount() > 0 ) {
				// Each row overwrites the same seven keys, so with several rows only the last
				// row's values are returned; with no rows the map comes back empty.
				while (cursor.moveToNext()) {
					DebugUtils.setLog(TAG, cursor.getString(0));
					result.put("_id", cursor.getString(0));
					result.put("name", cursor.getString(1));
					result.put("addr1", cursor.getString(2));
					result.put("addr2", cursor.getString(3));
					result.put("email", cursor.getString(4));
					result.put("mobile", cursor.getString(5));
					result.put("phone", cursor.getString(6));
				}
			} else {
				DebugUtils.setLog(TAG, "cursor.getCount() is 0");
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			if ( cursor != null )
				cursor.close();
		}
		return result;
	}
}
