/*
 * Shows a rating bar for one joke. When the user picks a value, the dialog asks
 * JokesApiIntentService to submit it and closes at once. The service answers through a
 * ResultReceiver. On success, the callback reads the server's updated rating and vote count from
 * the JSON response and stores the user's own rating in jokes_udata. For any result code it then
 * notifies the listener. The Builder applies the joke id, starting rating and listener through the
 * setters, so the id is in place before the user can touch the bar.
 */
package com.evnoza.kidsjokes.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.RatingBar;

import com.evnoza.kidsjokes.App;
import com.evnoza.kidsjokes.R;
import com.evnoza.kidsjokes.providers.JokesContract;
import com.evnoza.kidsjokes.services.JokesApiIntentService;
import com.evnoza.kidsjokes.values.JokeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JokeRatingDialog extends Dialog {

	long				jokeId;
	float				jokeRating;
	RatingBar			ratingBar;

	OnJokeRatingChangedListener	listener;

	public JokeRatingDialog(Context context) {
		this(context, 0);
	}

	/**
	 * The bar is set to initialRating before the change listener is attached, so this first value
	 * never sends a rating.
	 */
	public JokeRatingDialog(final Context context, final float initialRating) {
		super(context, R.style.AppDialog);
		setContentView(R.layout.dialog_ratejoke);

		jokeRating = initialRating;
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBar.setRating(initialRating);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(final RatingBar ratingBar, final float newJokeRating, boolean fromUser) {
				// Only user taps or drags submit. Calls to setRating from setJokeRating also reach
				// this callback, but fromUser is false for them.
				if (fromUser) {
					final JokeInfo newInfo = new JokeInfo();
					final Intent intent = new Intent(context, JokesApiIntentService.class);
					intent.setAction("com.evnoza.beverages.intent.action.RATE");
					intent.putExtra("id", String.valueOf(jokeId));
					intent.putExtra("r", String.valueOf(newJokeRating));
					// jokeRating is not updated after a submit, so it still holds the value the
					// dialog opened with.
					intent.putExtra("or", String.valueOf(jokeRating));
					// With a null Handler, onReceiveResult runs on whichever thread the service
					// sends the result from.
					intent.putExtra("com.evnoza.beverages.intent.extra.CALLBACK", new ResultReceiver(null) {
						@Override
						protected void onReceiveResult(int resultCode, Bundle resultData) {
							switch (resultCode) {
								case JokesApiIntentService.SUCCESS: {
									try {
										JSONObject json = new JSONObject(resultData.getString("response"));
										// If updated_ratings is absent or parsing throws, newInfo
										// keeps its initial votes and rating, and the local write
										// below still runs.
										if (json.has("updated_ratings")) {
											JSONObject rating = json.getJSONObject("updated_ratings");
											newInfo.votes = Integer.parseInt(rating.getString("votes"));
											newInfo.rating = Float.parseFloat(rating.getString("rating"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

									SQLiteDatabase db = App.getDatabase();
									ContentValues values = new ContentValues();
									values.put(JokesContract.JOKE_UDATA_COLUMN_NAME_RATING, newJokeRating);
									String selection = JokesContract.JOKE_UDATA_COLUMN_NAME_ID + " = '" + jokeId + "'";
									// joke_id is the primary key, so this update touches at most
									// one row. Zero rows means the joke has no user data yet, so a
									// row is inserted with favorite 0.
									int count = db.update(JokesContract.JOKE_UDATA_TABLE_NAME, values, selection, null);
									if (count != 1) {
										values.put(JokesContract.JOKE_UDATA_COLUMN_NAME_ID, jokeId);
										values.put(JokesContract.JOKE_UDATA_COLUMN_NAME_FAV, 0);
										db.insert(JokesContract.JOKE_UDATA_TABLE_NAME, null, values);
									}
								}
									break;
								default:
									break;
							}
							// The listener runs for every result code, including failures.
							if (listener != null) {
								listener.onJokeRatingChanged(jokeRating, newJokeRating, newInfo.rating, newInfo.votes);
							}
						}
					});
					context.startService(intent);

					// The dialog is dismissed right away, so the result arrives through the
					// receiver after the dialog has closed.
					dismiss();
				}
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setJokeId(long jokeId) {
		this.jokeId = jokeId;
	}

	public void setJokeRating(float rating) {
		this.jokeRating = rating;
		ratingBar.setRating(rating);
	}

	public void setOnJokeRatingChangedListener(OnJokeRatingChangedListener listener) {
		this.listener = listener;
	}

	public static interface OnJokeRatingChangedListener {
		public void onJokeRatingChanged(float oldRating, float newRating, float updatedRating, int updatedVotes);
	}

	public static class Builder {

		Context						context;
		long						jokeId;
		OnJokeRatingChangedListener	listener;
		float						initialJokeRating;

		public static Builder from(Context context) {
			return new Builder(context);
		}

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setJokeId(long id) {
			this.jokeId = id;
			return this;
		}

		public Builder setInitialJokeRating(float initialJokeRating) {
			this.initialJokeRating = initialJokeRating;
			return this;
		}

		public Builder setOnJokeRatingChangedListener(OnJokeRatingChangedListener listener) {
			this.listener = listener;
			return this;
		}

		public JokeRatingDialog create() {
			// Builds with the zero-rating constructor, then setJokeRating moves the bar to the
			// real starting value.
			final JokeRatingDialog dialog = new JokeRatingDialog(context);
			dialog.setJokeId(jokeId);
			dialog.setJokeRating(initialJokeRating);
			dialog.setOnJokeRatingChangedListener(listener);
			return dialog;
		}

		public void show() {
			JokeRatingDialog dialog = create();
			dialog.show();
		}
	}

}
