/*
 * Shows one random joke fetched from a background service, plus an action-bar drop-down for
 * navigation, a banner ad hidden for subscribers and an occasional review prompt. onCreate sets up
 * the views, ads, review prompt and navigation, then calls getData. getData starts
 * JokesApiIntentService with a ResultReceiver that parses the response into the m-prefixed joke
 * fields and always ends in updateView. updateView either offers a retry dialog when no joke text
 * arrived, or fills the views, loads the user's own rating from the local jokes_udata table and
 * wires the rating bar to JokeRatingDialog. Subscription results can later hide or show the ad.
 */
package com.evnoza.kidsjokes.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.evnoza.helpers.AdHelper;
import com.evnoza.kidsjokes.App;
import com.evnoza.kidsjokes.R;
import com.evnoza.kidsjokes.dialogs.JokeRatingDialog;
import com.evnoza.kidsjokes.services.JokesApiIntentService;
import com.evnoza.kidsjokes.widgets.ActionBarArrayAdapter;
import com.evnoza.managers.ReviewsManager;
import com.evnoza.managers.SubscriptionManager;
import com.evnoza.utilities.MathUtils;
import com.evnoza.utilities.PrivacyUtils;
import com.evnoza.utilities.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements SubscriptionManager.CheckCallback {
    /**
     * Shared database handle from App, read in updateView to find the user's own rating for the
     * current joke.
     */
    SQLiteDatabase db = App.getDatabase();

    boolean mUserdata = false;
    View mRandomJoke;
    View mEmptyJoke;
    AdView mAdView;
    LinearLayout mBtnAll;
    /**
     * The joke fields below are written by getData's receiver and read by updateView; until a joke
     * is parsed they keep their defaults (0 or null).
     */
    int mJokeId;
    int mVotes;
    float mRating;
    /**
     * The rating this user gave the current joke, from local data or the last rating-dialog
     * result, and passed back into the dialog as its starting value.
     */
    float mJokeUserRating;
    String mTitle;
    String mMaterial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mRandomJoke = findViewById(R.id.joke_content);
        mRandomJoke.setVisibility(View.GONE);

        mEmptyJoke = findViewById(R.id.empty_joke);

        mAdView = (AdView) findViewById(R.id.adView);

        // Sets the initial ad state from the subscription check; onCheckSubscriptionResult may
        // change it later.
        if (App.Subscriptions.checkSubscription(this)) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
            AdHelper.getBannerAd(this, mAdView);
        }

        mBtnAll = (LinearLayout) findViewById(R.id.btnAll);

        Log.v("Time to ask", "ask: " + App.timeToAsk);
        Log.v("Count", "count: " + App.Settings.getStartCount());

        // The prompt needs more than one recorded start and App.timeToAsk set. Asking clears the
        // flag and not asking sets it, so with a start count of 3 the prompts alternate across
        // creations: ask, skip, ask.
        if ((App.Settings.getStartCount() > 1) && (App.timeToAsk)) {
            App.timeToAsk = false;
            // Posting to the content view defers the review prompt until the view has been
            // attached and laid out.
            findViewById(android.R.id.content).post(new Runnable() {
                @Override
                public void run() {
                    ReviewsManager manager = new ReviewsManager(MainActivity.this);
                    manager.askForReview();
                }
            });
        } else {
            App.timeToAsk = true;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        if (getResources().getBoolean(R.bool.use_flurry_analytics)) {
            FlurryAgent.onPageView();
        }

        ActionBar bar = getSupportActionBar();

        ActionBarArrayAdapter mCategoryAdapter = new ActionBarArrayAdapter(this, getResources().getStringArray(R.array.action_bar_categories_array));
        mCategoryAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        // List mode turns the action bar title into the category drop-down backed by the adapter
        // above.
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
            // Skips the selection callback fired when the list is first attached
            int i = 0;
            @Override
            public boolean onNavigationItemSelected(int position, long itemId) {
                if (i == 0) {
                    i = 1;
                } else {
                    // Position 0, and any other value not listed, falls to the default case and
                    // reports the selection as unhandled.
                    switch(position) {
                        case 1: {
                            final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            // CLEAR_TOP drops activities above an existing MainActivity, so
                            // choosing this entry returns to the main screen and loads a new
                            // random joke.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            break;
                        }
                        case 2: {
                            final Intent intent = new Intent(getApplicationContext(), JokesActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // JokesActivity reads "lt" and "category" to decide which list it
                            // shows; here they select the favorites list.
                            intent.putExtra("lt", "favs");
                            intent.putExtra("category", "favorites");
                            startActivity(intent);
                            break;
                        }
                        case 3: {
                            PrivacyUtils.showPrivacyPolicy(MainActivity.this);
                            break;
                        }
                        default: {
                            return false;
                        }
                    }
                }

                return true;
            }
        };

        bar.setListNavigationCallbacks(mCategoryAdapter, mOnNavigationListener);

        // Runs last so every view the result path touches has already been looked up.
        getData();
    }


    public void getData() {

        Intent intent = new Intent(MainActivity.this, JokesApiIntentService.class);
        // The action string and the callback extra key must match what JokesApiIntentService
        // reads, or no result comes back.
        intent.setAction("com.evnoza.beverages.intent.action.GET_RANDOM");
        // With a null Handler, onReceiveResult runs on whichever thread sends the result, which is
        // why updateView posts all its UI work through runOnUiThread.
        intent.putExtra("com.evnoza.beverages.intent.extra.CALLBACK", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Every branch ends in updateView; whether a joke is shown is decided there from
                // mTitle and mMaterial, not from the result code.
                if (JokesApiIntentService.SUCCESS == resultCode) {
                    try {
                        JSONObject json = new JSONObject(resultData.getString("response"));
                        // If the response has no "joke" object, the fields keep their previous
                        // values, so on a first load mTitle stays null and the connection dialog
                        // appears.
                        if (json.has("joke")) {
                            JSONObject joke = json.getJSONObject("joke");
                            // The numeric fields arrive as strings and are parsed here; a
                            // non-numeric value throws NumberFormatException, caught below with
                            // JSONException.
                            mJokeId = Integer.parseInt(joke.getString("id"));
                            mTitle =  joke.getString("title");
                            mMaterial = joke.getString("material");
                            mVotes = Integer.parseInt(joke.getString("votes"));
                            mRating = Float.parseFloat(joke.getString("rating"));
                        }
                        updateView();
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        updateView();
                    }
                } else {
                    updateView();
                }
            }
        });
        startService(intent);
    }

    public void updateView() {

        // A missing title or material is treated as a lost connection, whether the request failed
        // or the response could not be parsed.
        if (StringUtils.isNullOrEmpty(mTitle) || StringUtils.isNullOrEmpty(mMaterial)) {
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Internet Connection Lost");
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Retry finishes this activity and relaunches it with the same intent,
                            // which reruns onCreate and a fresh fetch.
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);

                            dialog.dismiss();
                        }
                    });
                    // Exit only closes the dialog; the activity stays open with the empty-joke
                    // placeholder showing.
                    builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                        }
                    });
                    builder.setMessage("You must be connected to the internet to access all the features of this app.");
                    // The dialog is shown only when hasWindow() is true and silently skipped
                    // otherwise.
                    if (hasWindow()) {
                        builder.show();
                    }
                }
            };
            runOnUiThread(mRunnable);
        } else {
            final Context activityContext = this;

            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {

                    // The "all" button opens JokesActivity in category mode for category id "10".
                    mBtnAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activityContext, JokesActivity.class);
                            intent.putExtra("cid", "10");
                            intent.putExtra("category", "KIDS JOKES");
                            intent.putExtra("lt", "category");
                            activityContext.startActivity(intent);
                        }
                    });
                    // Title Label
                    final TextView jokeTitle = (TextView) findViewById(R.id.joke_title);

                    // Material Label
                    final TextView jokeMaterial = (TextView) findViewById(R.id.joke_material);

                    // Votes label
                    final TextView jokeVotes = (TextView) findViewById(R.id.joke_votes);

                    // Rating Bar
                    final RatingBar jokeRating = (RatingBar) findViewById(R.id.joke_rating);

                    // A joke id of 0 means no joke was parsed, so the local lookup is skipped.
                    if (mJokeId > 0) {
                        // The id is an int, so only digits are joined into the query; LIMIT 1
                        // takes the first matching row if the table holds several for one joke.
                        final String sql =
                                "SELECT rating FROM jokes_udata WHERE joke_id = '" + mJokeId + "'" +
                                        " ORDER BY joke_id  ASC LIMIT 1";

                        Cursor cursorUserData = db.rawQuery(sql, null);
                        if (cursorUserData != null) {
                            if (cursorUserData.getCount() > 0) {
                                if (cursorUserData.moveToFirst()) {
                                    final int columnIndexRating = cursorUserData.getColumnIndexOrThrow("rating");

                                    // The rating is read with getInt, so a stored rating is taken
                                    // as a whole number before being widened to float.
                                    mJokeUserRating = cursorUserData.getInt(columnIndexRating);
                                    mUserdata = true;
                                }
                            }
                            cursorUserData.close();
                        }
                    }

                    jokeTitle.setText(mTitle);
                    jokeMaterial.setText(Html.fromHtml(mMaterial));
                    // Vote counts of zero or below are all displayed as "0 RATINGS".
                    if (mVotes > 0)
                        jokeVotes.setText(mVotes + " RATINGS");
                    else
                        jokeVotes.setText("0 RATINGS");
                    // A rating of zero or below is shown as an empty bar.
                    if (mRating > 0)
                        jokeRating.setRating(mRating);
                    else
                        jokeRating.setRating(0f);

                    // Returning true consumes every touch, so dragging never changes the bar
                    // directly; only the release (ACTION_UP) opens the rating dialog.
                    jokeRating.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (MotionEvent.ACTION_UP == event.getAction()) {
                                JokeRatingDialog.Builder.from(MainActivity.this)
                                        .setJokeId(mJokeId)
                                        .setInitialJokeRating(mJokeUserRating)
                                        .setOnJokeRatingChangedListener(new JokeRatingDialog.OnJokeRatingChangedListener() {
                                            @Override
                                            public void onJokeRatingChanged(float oldRating, final float newRating, final float newRatingData, final int newVotes) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        jokeVotes.setText(newVotes + " RATINGS");
                                                        jokeRating.setRating(newRatingData);
                                                        // Keeps the dialog's next starting value in step
                                                        // with the rating just given.
                                                        mJokeUserRating = newRating;

                                                        if (App.Config.isFlurryEnabled()) {
                                                            Map<String, String> params = new HashMap<String, String>();
                                                            params.put("Rating", String.valueOf(newRating));
                                                            params.put("Joke Id", String.valueOf(mJokeId));
                                                            params.put("Joke Title", mTitle);

                                                            // An old rating within 1e-7 of zero counts as a
                                                            // first rating: 0.0 logs "New Rating", while 3.0
                                                            // logs "Update Rating".
                                                            if (MathUtils.epsilonEquals(0.0F, oldRating, 1e-07F)) {
                                                                FlurryAgent.logEvent("New Rating", params);
                                                            } else {
                                                                FlurryAgent.logEvent("Update Rating", params);
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }).show();

                            }

                            return true;
                        }
                    });

                    // Swaps the placeholder for the filled joke view only after all its fields and
                    // listeners are set.
                    mEmptyJoke.setVisibility(View.GONE);
                    mRandomJoke.setVisibility(View.VISIBLE);
                }
            };

            runOnUiThread(mRunnable);
        }
    }

    /**
     * Makes the bitmap repeat in both directions when it is drawn larger than itself.
     */
    private void fixTileMode(BitmapDrawable bitmap) {
        bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onCheckSubscriptionResult(boolean subscribed) {
        if (subscribed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdView.getVisibility() == View.VISIBLE) {
                        mAdView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdView.getVisibility() == View.GONE) {
                        mAdView.setVisibility(View.VISIBLE);
                        AdHelper.getBannerAd(MainActivity.this, mAdView);
                    }
                }
            });
        }
    }
}
