/*
 * Binds each JokeInfo to a list row that shows its title, its rating and an arrow or padlock icon,
 * and makes a click on the row open either the joke or a subscription screen. Rows at or past
 * App.FREE_JOKES open SubscribeActivity unless the subscription check passes. Other rows open
 * JokeActivity with the joke id. For a category joke (category_id above zero) the intent also
 * carries the category. Otherwise getView reads every favorite id from jokes_udata each time a row
 * is bound and passes them on as a dash-joined list.
 */
package com.evnoza.kidsjokes.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evnoza.activities.SubscribeActivity;
import com.evnoza.kidsjokes.App;
import com.evnoza.kidsjokes.R;
import com.evnoza.kidsjokes.activities.JokeActivity;
import com.evnoza.kidsjokes.values.JokeInfo;

import java.util.List;

public class JokesListAdapter extends ArrayAdapter<JokeInfo> {

	/**
	 * The app-wide database, fetched once per adapter and queried for favorites in getView.
	 */
	SQLiteDatabase	db				= App.getDatabase();
	final Context	activityContext;
	List<JokeInfo>	jokes;

	public JokesListAdapter(Context context, int resource, int textViewResourceId, List<JokeInfo> jokeitems) {
		super(context, resource, textViewResourceId, jokeitems);
		activityContext = context;
		jokes = jokeitems;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// super.getView inflates a new row or reuses convertView, using the layout resource given
		// to the constructor.
		View view = super.getView(position, convertView, parent);
		final JokeInfo info = getItem(position);

		TextView jokeTitle = (TextView) view.findViewById(R.id.jokeTitle);
		RatingBar jokeRating = (RatingBar) view.findViewById(R.id.joke_rating);

		boolean is_cat = false;
		String favids = "";
		if (info.category_id > 0) {
			is_cat = true;
		} else {
			String sql = "SELECT joke_id FROM jokes_udata WHERE favorite = 1 ORDER BY joke_id  ASC ";
			Cursor cursorUserData = db.rawQuery(sql, null);
			if (cursorUserData != null && cursorUserData.getCount() > 0) {
				cursorUserData.moveToFirst();
				int columnIndexId = cursorUserData.getColumnIndexOrThrow("joke_id");
				StringBuilder favsStringBuilder = new StringBuilder();
				do {
					int userDataid = cursorUserData.getInt(columnIndexId);
					// Each id is followed by a dash, so favorites 3 and 7 produce "3-7-", with a
					// trailing dash.
					favsStringBuilder.append(userDataid + "-");
				} while (cursorUserData.moveToNext());
				favids = favsStringBuilder.toString();
			}
			cursorUserData.close();
		}
		// These are copied into finals so that the anonymous click listener can capture them.
		final String ids = favids;
		final boolean category = is_cat;
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Items past the first ten require a subscription
				if (position >= App.FREE_JOKES && !App.Subscriptions.checkSubscription(null)) {
					final Intent intent = new Intent(activityContext, SubscribeActivity.class);
					intent.putExtra("sku", "kidsjokes.monthly.99");
					activityContext.startActivity(intent);
				} else {
					Intent i = new Intent(activityContext, JokeActivity.class);
					i.putExtra("id", String.valueOf(info.id));
					if (category) {
						i.putExtra("cid", String.valueOf(info.category_id));
						i.putExtra("lt", "category");
					} else if (ids.length() > 0) {
						i.putExtra("ids", ids);
						i.putExtra("lt", "favs");
					}

					activityContext.startActivity(i);
				}
			}
		});

		jokeTitle.setText(info.title);
		jokeRating.setRating(info.rating);

		ImageView button = (ImageView) view.findViewById(R.id.btnArrow);
		// The icon threshold matches the click check, so the padlock marks exactly the rows
		// that ask for a subscription.
		if (position < App.FREE_JOKES) {
			button.setImageResource(R.drawable.ic_arrow_grey);
		} else {
			button.setImageResource(R.drawable.lock);
		}

		return view;
	}
}
