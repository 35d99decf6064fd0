/*
 * Opens the Jokes.db SQLite file through SQLiteOpenHelper. When the file is first created, it
 * builds the jokes_udata table, which holds each joke's favorite flag and the user's own rating,
 * using the names from JokesContract.
 */
package com.evnoza.kidsjokes.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JokesDbHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "Jokes.db";
	public static final int DATABASE_VERSION = 1;

	/**
	 * Declaring joke_id as INTEGER PRIMARY KEY gives each joke at most one user-data row, which is
	 * what the update-then-insert writers rely on.
	 */
	private static final String SQL_CREATE_TABLE_JOKES_UDATA =
	    "CREATE TABLE " + JokesContract.JOKE_UDATA_TABLE_NAME + " (" +
	    JokesContract.JOKE_UDATA_COLUMN_NAME_ID + " INTEGER PRIMARY KEY," +
	    JokesContract.JOKE_UDATA_COLUMN_NAME_FAV + " INTEGER," +
	    JokesContract.JOKE_UDATA_COLUMN_NAME_RATING + " DECIMAL" +
	    ")";
	
	public JokesDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_JOKES_UDATA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
