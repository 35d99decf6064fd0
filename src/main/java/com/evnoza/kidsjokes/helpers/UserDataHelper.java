/*
 * Records a user's favorite choice for a joke in the local jokes_udata table, then forwards it to
 * JokesApiIntentService. The JokeInfo overload also logs the change to Flurry when Flurry is
 * enabled.
 */
package com.evnoza.kidsjokes.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.flurry.android.FlurryAgent;
import com.evnoza.kidsjokes.App;
import com.evnoza.kidsjokes.providers.JokesContract;
import com.evnoza.kidsjokes.services.JokesApiIntentService;
import com.evnoza.kidsjokes.values.JokeInfo;

import java.util.HashMap;
import java.util.Map;

public class UserDataHelper {

	/**
	 * A favorite value of 1 is stored as on and any other value as off. Only the exact values 1
	 * and 0 are logged, so any other value is stored as off with no event.
	 */
	public static void setFavorite(Context context, JokeInfo jokeInfo) {
		setFavorite(context, jokeInfo.id, jokeInfo.favorite == 1);
		if (App.Config.isFlurryEnabled()) {
			final Map<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put("Joke Id", String.valueOf(jokeInfo.id));
			flurryParams.put("Joke Name", String.valueOf(jokeInfo.title));
			if (jokeInfo.favorite == 1) {
				FlurryAgent.logEvent("Favorite", flurryParams);
			}
			else if (jokeInfo.favorite == 0) {
				FlurryAgent.logEvent("Un-Favorite", flurryParams);
			}
		}
	}

	public static void setFavorite(Context context, long jokeId, boolean fav) {
		SQLiteDatabase db = App.getDatabase();
		ContentValues values = new ContentValues();
		values.put(JokesContract.JOKE_UDATA_COLUMN_NAME_FAV, fav);
		String selection = JokesContract.JOKE_UDATA_COLUMN_NAME_ID + " = '" + jokeId + "'";
		int count = db.update(JokesContract.JOKE_UDATA_TABLE_NAME, values, selection, null);
		// If no row was updated, the joke had no user data yet, and the inserted row starts with
		// rating 0.0.
		if (count != 1) {
			values.put(JokesContract.JOKE_UDATA_COLUMN_NAME_ID, jokeId);
			values.put(JokesContract.JOKE_UDATA_COLUMN_NAME_RATING, 0.0);
			db.insert(JokesContract.JOKE_UDATA_TABLE_NAME, null, values);
		}
		
		// The service request goes out after the local write, whatever that write's outcome.
		final Intent intent = new Intent(context, JokesApiIntentService.class);
		intent.setAction("com.evnoza.beverages.intent.action.FAV");
		intent.putExtra("id", String.valueOf(jokeId));
		intent.putExtra("act", fav ? "on" : "off");
		context.startService(intent);
	}

}
