/*
 * Names the user-data table and its columns, shared by JokesDbHelper's CREATE statement and by the
 * favorite and rating writers so they all agree.
 */
package com.evnoza.kidsjokes.providers;

import android.provider.BaseColumns;

public final class JokesContract implements BaseColumns {
	
	private JokesContract() { }

    public static final String JOKE_UDATA_TABLE_NAME = "jokes_udata";
    public static final String JOKE_UDATA_COLUMN_NAME_ID = "joke_id";
    public static final String JOKE_UDATA_COLUMN_NAME_FAV = "favorite";
    public static final String JOKE_UDATA_COLUMN_NAME_RATING = "rating";
    
}
