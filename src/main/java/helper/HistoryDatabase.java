/*
 * Keeps the calculation history in one SQLite table of id, formula and result, created through
 * SQLiteOpenHelper. open must run before insert, query or either delete, because they all use the
 * database that open stores.
 */
package helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved calculations: one row per "=", with its formula and its formatted result.
 */
public class HistoryDatabase extends SQLiteOpenHelper {

	private static final String TABLE = "history";
	private SQLiteDatabase db;

	public HistoryDatabase(Context context) {
		// Version 1. onUpgrade does nothing, so raising the version keeps the old table as it is.
		super(context, "history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, formula TEXT, result TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		db = getWritableDatabase();
	}

	/**
	 * Note the parameter order: result first, then formula.
	 */
	public void insert(String result, String formula) {
		ContentValues values = new ContentValues();
		values.put("formula", formula);
		values.put("result", result);
		db.insert(TABLE, null, values);
	}

	/**
	 * Columns id, formula, result; oldest row first.
	 */
	public Cursor query(String[] selectionArgs) {
		return db.rawQuery("SELECT id, formula, result FROM " + TABLE + " ORDER BY id", selectionArgs);
	}

	public void deleteById(String id) {
		db.delete(TABLE, "id = ?", new String[] { id });
	}

	/**
	 * Removes every row but keeps the table; with AUTOINCREMENT, new ids continue past the highest
	 * one ever used.
	 */
	public void deleteAll() {
		db.delete(TABLE, null, null);
	}
}
