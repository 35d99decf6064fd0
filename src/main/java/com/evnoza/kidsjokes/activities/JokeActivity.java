/*
 * Shows one joke and lets the user page through its list, mark it favorite, rate it and share it.
 * onCreate reads the intent extras into mParams and lt, sets up the action bar dropdown, then
 * calls getJoke. getJoke reads the user's stored rating and favorite flag from the local
 * jokes_udata table and starts JokesApiIntentService with a ResultReceiver. The callback fills
 * mJoke from the JSON response and always calls updateView, which either wires the views or shows
 * a retry dialog. The fields lt, cid, ids, isFav and mJoke carry state between these steps.
 */
package com.evnoza.kidsjokes.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.ShareCompat;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.flurry.android.FlurryAgent;
import com.evnoza.activities.SubscribeActivity;
import com.evnoza.helpers.AdHelper;
import com.evnoza.kidsjokes.App;
import com.evnoza.kidsjokes.FacebookShareHandler;
import com.evnoza.kidsjokes.R;
import com.evnoza.kidsjokes.dialogs.JokeRatingDialog;
import com.evnoza.kidsjokes.helpers.UserDataHelper;
import com.evnoza.kidsjokes.services.JokesApiIntentService;
import com.evnoza.kidsjokes.values.JokeInfo;
import com.evnoza.kidsjokes.widgets.ActionBarArrayAdapter;
import com.evnoza.utilities.MathUtils;
import com.evnoza.utilities.PrivacyUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JokeActivity extends BaseActivity {

	/**
	 * Database taken from App when the activity object is built; getJoke reads the user's saved
	 * rating and favorite flag from it.
	 */
	SQLiteDatabase db = App.getDatabase();
	/**
	 * Holds the joke on screen; getJoke sets userrating, the service callback sets the rest, and
	 * the click handlers in updateView change favorite, rating, votes and userrating in place.
	 */
	JokeInfo mJoke = new JokeInfo();
	/**
	 * List type from the "lt" extra: "category" and "favs" select which extra travels with the
	 * service request and with prev/next navigation.
	 */
	String lt;
	String id;
	/**
	 * Comma-free string of favorite ids from the "ids" extra, set only when lt is "favs";
	 * prev/next pass it on so the next screen stays inside favorites.
	 */
	String ids;
	/**
	 * Category id from the "cid" extra, kept as a string; the callback parses it into
	 * mJoke.category_id only when lt is "category".
	 */
	String cid = "0";
	/**
	 * Favorite flag read from jokes_udata in getJoke; it stays 0 when the table has no row for the
	 * joke, and the callback copies it into mJoke.favorite.
	 */
	int isFav = 0;
	View mEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The interstitial is requested only when there is no subscription; AdHelper gets the
		// current App.iAdCount and its return value is stored back as the new count.
		if(App.Subscriptions.checkSubscription(null) == false){
			//show ad
			App.iAdCount = AdHelper.getInterstitialAd(this,App.iAdCount);
		}
		setContentView(R.layout.activity_joke);
		mEmpty = findViewById(R.id.empty);

		// Extras are required here: lt must be present, or the equals call below throws, and
		// getJoke reads mParams again later.
		mParams = this.getIntent().getExtras();
		
		lt = mParams.getString("lt");
		if (lt.equals("favs")) {
			App.page = "Favorites";
		} else {
			App.page = "";
		}

		// setup the action bar home button.
		getSupportActionBar().setHomeButtonEnabled(!App.Config.isUpEnabled());
		// Home-button and up-arrow settings are set to opposite values of
		// App.Config.isUpEnabled(), so exactly one of them is on.
		getSupportActionBar().setDisplayHomeAsUpEnabled(App.Config.isUpEnabled());

		if(getResources().getBoolean(R.bool.use_flurry_analytics)){
			FlurryAgent.onPageView();
		}
		
		//set action bar category dropdown
		final ActionBar bar = getSupportActionBar();
		ActionBarArrayAdapter mCategoryAdapter = new ActionBarArrayAdapter(
				this, getResources().getStringArray(R.array.action_bar_categories_array)
				);

		// Specify a layout for the individual items
		mCategoryAdapter
				.setDropDownViewResource(R.layout.simple_spinner_item);

		// Define the callback that runs when the user selects an item from the dropdown
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// The counter i swallows the first callback, which the action bar fires when the list
		// callbacks are assigned. Only later selections navigate; position 0 is the label and
		// returns false.
		ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
			// Implement the action to take when a user selects a category
			// from the action bar drop down
				int i = 0;
			@Override
			public boolean onNavigationItemSelected( int itemPosition, long itemId ) {
				Intent intent;
				if(i == 0){
					i = 1;
					//prevent initial item load
					return true;
				} else {
					switch (itemPosition) {
					case 0:
						//do nothing, this item is the category label
						return false;
					
					case 1:
						//All Categorys link
						intent = new Intent(getApplicationContext(), MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						return true;
					
					case 2:
						//Favorites Category link
						intent = new Intent(getApplicationContext(), JokesActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("lt", "favs");
						intent.putExtra("category", "favorites");
						startActivity(intent);
						return true;
					
					case 3:
						//Privacy Policy link
						PrivacyUtils.showPrivacyPolicy(JokeActivity.this);
						return false;
					
					default:
						return false;
					}
				}
			}
		};

		// Assign adapter and callback to the actionbar dropdown
		bar.setListNavigationCallbacks( mCategoryAdapter, mOnNavigationListener );
		

        // Loading starts at the end of onCreate because the callback needs mParams, lt and the
        // inflated layout.
        getJoke();

	}

	Bundle mParams;
	
	/**
	 * Two-stage load: synchronous local lookup of the user's data, then an asynchronous service
	 * request whose result drives updateView.
	 */
	public void getJoke() {
	    // This local id shadows the field of the same name, which this method leaves unset.
	    String id = mParams.getString("id");

	    if (id != null) {
	    	String t = "SELECT rating, favorite FROM jokes_udata WHERE joke_id = ? ORDER BY joke_id  ASC LIMIT 1";
	    	Cursor c = db.rawQuery(t, new String[] { id });
	    	
	    	if (c != null) {
		    	// When no row exists, isFav and mJoke.userrating keep their current values; the
		    	// cursor is closed in either case.
		    	if ((c.getCount() > 0) && (c.moveToFirst())) {
			    	final int fav_column_index = c.getColumnIndexOrThrow("favorite");
		    		final int rating_column_index = c.getColumnIndexOrThrow("rating");
			    	mJoke.userrating = c.getInt(rating_column_index);
		    		isFav = c.getInt(fav_column_index);
			    }
		    	
		    	c.close();
	    	}
	    }

		// The action string is what JokesApiIntentService is handed to pick the request; the id
		// extra is sent as a long, so the "id" extra must be numeric text.
		Intent intent = new Intent(this, JokesApiIntentService.class);
		intent.setAction("com.evnoza.beverages.intent.action.GET_JOKE");
		intent.putExtra("id", Long.parseLong(id));

		// Only one of cid or ids is added, chosen by lt; for any other lt the request carries just
		// the id.
		if(lt.equals("category")){
			cid = mParams.getString("cid");
			intent.putExtra("cid", cid);
		} else if(lt.equals("favs")){
			ids = mParams.getString("ids");
			intent.putExtra("ids", ids);
		}

		// The Handler is built on the thread running getJoke, which delivers results there. Each
		// branch of onReceiveResult ends in updateView, so a failed call, a bad payload and a
		// missing "joke" key all reach updateView's id check.
		intent.putExtra("com.evnoza.beverages.intent.extra.CALLBACK", new ResultReceiver(new Handler()) {
        	@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (JokesApiIntentService.SUCCESS == resultCode) {
					try {
						// All numeric fields arrive as JSON strings and are parsed by hand. A
						// non-numeric value throws NumberFormatException partway through, leaving
						// mJoke partly updated before the catch calls updateView.
						JSONObject o = new JSONObject(resultData.getString("response"));
						if(o.has("joke")){
							JSONObject j = o.getJSONObject("joke");

							mJoke.prev = Integer.parseInt(j.getString("prev_id"));
							mJoke.next = Integer.parseInt(j.getString("next_id"));
							mJoke.id = Long.parseLong(j.getString("id"));
							mJoke.title = j.getString("title");
							mJoke.material = j.getString("material");
							// Category id is stored only for category lists so that prev/next can
							// forward it.
							if(JokeActivity.this.lt.equals("category")){
								mJoke.category_id = Integer.parseInt(JokeActivity.this.cid);
							}
							mJoke.rating = Float.parseFloat(j.getString("rating"));
							// The favorite state comes from the local table, not the server
							// response, so it reflects this device's choice.
							mJoke.favorite = JokeActivity.this.isFav;
							mJoke.votes = Integer.parseInt(j.getString("votes"));
						}
						JokeActivity.this.updateView();
					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
						JokeActivity.this.updateView();
					}
				} else {
					JokeActivity.this.updateView();
				}
			}
		});

		startService(intent);
	}

	public void updateView() {

		// A positive id means the callback filled the joke; otherwise the no-connection dialog is
		// shown instead.
		if(mJoke.id > 0){
			final Context activityContext = this;
			Runnable mRunnable;
			// The ResultReceiver hands its result to this screen's handler, so onReceiveResult already
			// runs on the main thread; the view work still goes through this runnable.
			mRunnable = new Runnable() {
	
				public void run() {
							
					TextView txtTitle = (TextView)findViewById(R.id.joke_title);
					TextView txtMat = (TextView)findViewById(R.id.joke_material);
					final TextView allRating = (TextView)findViewById(R.id.joke_txt_rating);
					
					txtTitle.setText(mJoke.title.toUpperCase());
					txtMat.setText(Html.fromHtml(mJoke.material));
					// The average is rounded for display, e.g. rating 3.6 with 12 votes shows "4/5
					// STARS (12 RATINGS)".
					allRating.setText(String.valueOf(Math.round(mJoke.rating)) + "/5 STARS (" + mJoke.votes + " RATINGS)");

					ImageView btnPrev = (ImageView)findViewById(R.id.page_previous);
					ImageView btnNext = (ImageView)findViewById(R.id.page_next);
					final ImageView btnFav = (ImageView)findViewById(R.id.fav_joke);
					ImageView btnShare = (ImageView)findViewById(R.id.share_joke);
					final RatingBar uRate = (RatingBar)findViewById(R.id.users_rating);
					uRate.setRating(mJoke.userrating);

					// A prev_id of 0 or less hides the previous button and both of its bar views
					// instead of wiring a click.
					if(mJoke.prev > 0){

						btnPrev.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								
					    		Intent intent = new Intent(activityContext,JokeActivity.class);
					    		intent.putExtra("id", String.valueOf(mJoke.prev));
					    		
					    		
					    		// The new screen gets the same list context: category lists send
					    		// cid and lt, and otherwise a non-empty ids string sends the
					    		// favorites context.
					    		if(JokeActivity.this.lt.equals("category")){
					    			intent.putExtra("cid", String.valueOf(mJoke.category_id));
					    			intent.putExtra("lt", "category");
					    		} else if (ids.length() > 0) {
					    			intent.putExtra("ids", ids);
					    			intent.putExtra("lt", "favs");
					    		}
					    		activityContext.startActivity(intent);
							}
						});

					} else {
						View prevbarwhite = findViewById(R.id.prev_white);
						View prevbargrey = findViewById(R.id.prev_grey);
						prevbargrey.setVisibility(View.INVISIBLE);
						prevbarwhite.setVisibility(View.INVISIBLE);
						btnPrev.setVisibility(View.INVISIBLE);
					}

					// Next works like previous, except that a locked following joke sends the user
					// to subscribe.
					if(mJoke.next > 0){
						
						//check if the next joke is locked; one past the jokes loaded so far is not
						int nextIndex = App.Jokes.indexOf(mJoke) + 1;
						// Example: with mJoke at index 4 of 6 loaded jokes, nextIndex is 5 and
						// that entry's locked flag decides; with mJoke last, nextIndex equals the
						// size and the normal next handler is used.
						if(nextIndex < App.Jokes.size() && App.Jokes.get(nextIndex).locked){
							//setup a activity redirect instead.
							btnNext.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									
									//open subscription window
						    		Intent intent = new Intent(JokeActivity.this,SubscribeActivity.class);
						    		intent.putExtra("sku", "kidsjokes.monthly.99");
						    		JokeActivity.this.startActivity(intent);
								}
							});
						} else {
							btnNext.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									
						    		Intent intent = new Intent(activityContext,JokeActivity.class);
						    		intent.putExtra("id", String.valueOf(mJoke.next));
						    		
						    		
						    		if(JokeActivity.this.lt.equals("category")){
						    			intent.putExtra("cid", String.valueOf(mJoke.category_id));
						    			intent.putExtra("lt", "category");
						    		} else if (ids.length() > 0) {
						    			intent.putExtra("ids", ids);
						    			intent.putExtra("lt", "favs");
						    		}
						    		activityContext.startActivity(intent);
								}
							});
						}

					} else {
						View nextbarwhite = findViewById(R.id.next_white);
						View nextbargrey = findViewById(R.id.next_grey);
						nextbargrey.setVisibility(View.INVISIBLE);
						nextbarwhite.setVisibility(View.INVISIBLE);
						btnNext.setVisibility(View.INVISIBLE);
					}

					
					// The favorite flag, 0 or 1, is used directly as the drawable level, so the
					// icon follows the stored state.
					btnFav.getDrawable().setLevel(mJoke.favorite);
						
					btnFav.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Toggles the flag, updates the icon, then persists the whole joke
							// through UserDataHelper.
							if(mJoke.favorite == 1){
								mJoke.favorite = 0;
								btnFav.getDrawable().setLevel(mJoke.favorite);
							} else {
								mJoke.favorite = 1;
								btnFav.getDrawable().setLevel(mJoke.favorite);
							}
		
							//persist the favorite flag
							UserDataHelper.setFavorite(activityContext, mJoke);
						}
					});
		
					btnShare.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
		
							jokeShare();
						}
					});
					
					// Returning true consumes every touch, so the RatingBar never changes itself;
					// the dialog opened on ACTION_UP is the only path that changes the user's
					// rating.
					uRate.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								
								// The dialog starts from the user's current rating, and its
								// listener reports the new personal rating plus the new average
								// and vote count.
								JokeRatingDialog.Builder.from(activityContext)
										.setJokeId(mJoke.id)
	        							.setInitialJokeRating(mJoke.userrating)
	        							.setOnJokeRatingChangedListener(new JokeRatingDialog.OnJokeRatingChangedListener() {
	        								@Override
	        								public void onJokeRatingChanged(float oldRating, float newRating, float newRatingData, int newVotes) {
	        									//handle rating changed
	        									JokeActivity.this.runOnUiThread(new Runnable() {
	    											@Override
	    											public void run() {
									        			//update the shown rating and votes
														mJoke.rating = newRatingData;
														mJoke.votes = newVotes;
									        			allRating.setText(String.valueOf(Math.round(newRatingData)) + "/5 STARS (" + newVotes + " RATINGS)");
									        			mJoke.userrating = newRating;
									        			uRate.setRating(newRating);

									        			if(App.Config.isFlurryEnabled()){
										        			Map<String, String> params = new HashMap<String, String>();
										        			params.put("Rating", String.valueOf(newRating));
										        			params.put("Joke Id", String.valueOf(mJoke.id));
														    params.put("Joke Title", mJoke.title);
														    if (MathUtils.epsilonEquals(0.f, oldRating, 1e-07f)) {
														    	FlurryAgent.logEvent("New Rating", params);
														    } else {
														    	FlurryAgent.logEvent("Update Rating", params);
														    }
									        			}
	    											}
	    										});
	        								}
	        							})
	        							.show();
							}
							return true;
						}
					});
					
					findViewById(R.id.empty).setVisibility(View.GONE);
				}
	
			};
			runOnUiThread(mRunnable);
		} else {
			//handle network issue such as no internet available
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Shown when no joke was loaded; Retry finishes this activity and restarts it with the
			// same intent and extras, which repeats the whole load.
			builder.setTitle("Internet Connection Lost");
			builder.setIcon(R.drawable.ic_launcher);
			builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
		            Intent intent = getIntent();
		            finish();
		            startActivity(intent);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
	
			builder.setMessage("You must be connected to the internet to access all the features of this app.");
			// The dialog is shown only when hasWindow() returns true.
			if (hasWindow()) {
				builder.show();
			}
		}
	}
	
	/**
	 * Builds the share text, then asks whether to share through the system chooser or the Facebook
	 * handler, and logs the choice when Flurry is enabled.
	 */
	public void jokeShare() {
		
		// A one-element final array lets the dialog listeners read the text assigned below; it
		// starts as the app-sharing text and is replaced with the joke text.
		final String[] msg = {App.Config.shareAppText() + " " + App.url};

		
		if(mJoke != null){
			StringBuilder text = new StringBuilder();

			text.append(App.Config.shareJokeText());
			text.append('\n');
			text.append('\n');
			text.append(mJoke.title);
			text.append('\n');
			text.append('\n');
			// The joke body is stored as HTML, so it is converted to plain text before sharing.
			text.append(Html.fromHtml(mJoke.material));
			text.append('\n');
			text.append('\n');
			text.append("app: ");
			text.append(App.url);

			msg[0] = text.toString();
		}
		
		String message = "Because Facebook requires logging in and giving permission to post to your wall, we need to know...";
		message += "\n\nWhat type of app do you want to use for sharing?";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("How to Share");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setPositiveButton("Email/SMS/other",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						// The page name logged is the simple class name with "Activity" removed.
						String pageName = JokeActivity.this.getClass().getSimpleName().replace("Activity", "");
						
						if(App.Config.isFlurryEnabled()){
							Map<String, String> params = new HashMap<String, String>();
							params.put("From Page", pageName);
							params.put("Method", "Non-Facebook");
						    FlurryAgent.logEvent("Joke Shared", params);
						}
						// ShareCompat builds a plain-text send intent with a subject and the text,
						// which is then wrapped in a chooser titled "Share".
						startActivity(Intent.createChooser(
								ShareCompat.IntentBuilder.from(JokeActivity.this)
								.setType("text/plain")
								.setSubject("LMAO Jokes")
								.setText(msg[0])
								.createChooserIntent(), "Share"));

						dialog.dismiss();
					}
				});
		builder.setNegativeButton("Facebook",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						// The Facebook branch logs getName(), the fully qualified class name, with
						// "Activity" removed.
						String pageName = JokeActivity.this.getClass().getName().replace("Activity", "");
						
						if(App.Config.isFlurryEnabled()){
							Map<String, String> params = new HashMap<String, String>();
							params.put("From Page", pageName);
							params.put("Method", "Facebook");
						    FlurryAgent.logEvent("Joke Shared", params);
						}

						// The Facebook path passes the same text to FacebookShareHandler as the
						// "message" extra.
						Intent intent = new Intent(JokeActivity.this,FacebookShareHandler.class);
						intent.putExtra("message", msg[0]);
						startActivity(intent);
						
						dialog.dismiss();
					}
				});

		builder.setMessage(message);

		builder.show();

	}

	/**
	 * Adds nothing beyond the BaseActivity behaviour; the joke is loaded only in onCreate, not
	 * again on resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
}
