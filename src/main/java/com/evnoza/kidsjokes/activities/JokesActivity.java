/*
 * Shows a paged list of jokes for one category or for the user's favorites, fetched through
 * JokesApiIntentService. onCreate resets the shared App.Jokes list, adds a hidden loading footer,
 * sets up the action bar drop-down and asks for the first page. getList reads favorite ids from
 * the local database when needed and starts the service with an offset, and its ResultReceiver
 * appends the parsed jokes to App.Jokes before calling updateView. updateView binds or refreshes
 * the adapter and installs a scroll listener that advances mOffset and calls getList again when
 * the last row comes into view. When App.Jokes is empty, updateView shows an empty status instead,
 * and after a failure it also shows a retry dialog.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.flurry.android.FlurryAgent;
import com.evnoza.kidsjokes.App;
import com.evnoza.kidsjokes.R;
import com.evnoza.kidsjokes.adapters.JokesListAdapter;
import com.evnoza.kidsjokes.services.JokesApiIntentService;
import com.evnoza.kidsjokes.values.JokeInfo;
import com.evnoza.kidsjokes.widgets.ActionBarArrayAdapter;
import com.evnoza.utilities.PrivacyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List state lives in fields shared between the scroll listener and the service callback, and both
 * run on the main thread.
 */
public class JokesActivity extends BaseActivity {

    /**
     * Comes from the "lt" extra; "favs" changes the request and skips parsing each joke's "cid".
     */
    String mListType;
    ListView mJokesList;
    TextView mJokesCategory;
    /**
     * Index one past the last visible row, recorded on every scroll and reused by updateView to
     * restore the scroll position after a refresh.
     */
    int mJokesLast;
    /**
     * Sent to the service as "o"; it starts at 0 and grows by 16 each time the end of the list is
     * reached.
     */
    int mOffset;
    /**
     * The "count" of the latest response; it keeps its previous value when the key is missing, and
     * a zero count skips parsing.
     */
    int mCount;
    /**
     * Total reported by the server; paging stops once mOffset reaches it.
     */
    int mTotal;
    int mOtherTotal;
    /**
     * Loading row shown while a further page is being fetched and hidden again by updateView.
     */
    View mFooter;
    // Posted from onScroll, which the list calls inside its layout pass: a footer removed there
    // would still be laid out and drawn against an adapter that no longer has its row.
    final Runnable mRemoveFooter = new Runnable() {
        @Override
        public void run() {
            mJokesList.removeFooterView(mFooter);
        }
    };
    String mCategory;
    /**
     * Intent extras, read again by getList for "cid" on every page request.
     */
    Bundle mParams;

    /**
     * Obtained when the activity object is constructed, before onCreate runs; only the favorites
     * query uses it.
     */
    SQLiteDatabase db = App.getDatabase();

    /**
     * Set when the service reports failure or the response can't be parsed; the Retry button
     * starts a new instance, which begins with it false.
     */
    boolean error = false;
    /**
     * Parsed from the "cid" extra in getList and stays 0 when there is none.
     */
    int mCid = 0;
    /**
     * The mJokesLast value at the last page request, so repeated scroll events at the same list
     * end don't request the page again.
     */
    int mLastItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each instance starts with a new shared list, because the adapter and the service
        // callback both work on App.Jokes and would otherwise show jokes from an earlier screen.
        App.Jokes = new ArrayList<>();
        mParams = getIntent().getExtras();
        mListType = mParams.getString("lt");
        if (mListType.equals("favs")) {
            App.page = "Favorites";
        } else {
            App.page = "";
        }
        mOffset = 0;

        setContentView(R.layout.activity_jokes);

        mJokesList = (ListView) findViewById(R.id.listJokeItems);
        mJokesList.setEmptyView(findViewById(R.id.empty));
        mJokesCategory = (TextView) findViewById(R.id.category_name);
        mJokesCategory.setText("JOKES");

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooter = inflater.inflate(R.layout.footer_loader, null);
        mFooter.setVisibility(View.GONE);
        // Added while the list has no adapter yet, so the ListView wraps the adapter it is later
        // given in a HeaderViewListAdapter, which updateView unwraps.
        mJokesList.addFooterView(mFooter);

        // Exactly one of the home button and the up indicator is enabled, depending on
        // App.Config.isUpEnabled().
        getSupportActionBar().setHomeButtonEnabled(!App.Config.isUpEnabled());
        getSupportActionBar().setDisplayHomeAsUpEnabled(App.Config.isUpEnabled());

        if (getResources().getBoolean(R.bool.use_flurry_analytics)) {
            FlurryAgent.onPageView();
        }

        // Initialize the navigation bar to allow the user to switch between list types.
        ActionBar bar = getSupportActionBar();

        // Set up the category and list pull down menu (using custom adapter).
        ActionBarArrayAdapter mCategoryAdapter = new ActionBarArrayAdapter(this,
                getResources().getStringArray(R.array.action_bar_categories_array));
        mCategoryAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

        // Enable the Dropdown Spinner Navigation
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // Set up the dropdown list navigation in the action bar
        // Specify a SpinnerAdapter to populate the dropdown list
        // Set the action bar callback to listen for navigation events
        ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
            // The first selection event is only counted, not acted on, so the selection the bar
            // reports when the callbacks are installed doesn't navigate away.
            int mSelectionCount = 0;

            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                boolean result = true;
                Intent intent;
                if (mSelectionCount == 0) {
                    mSelectionCount = 1;
                } else {
                    // Position 1 returns to MainActivity and clears the activities above it, 2
                    // opens favorites, 3 shows the privacy policy without consuming the event, and
                    // 0 or anything else returns false.
                    switch (itemPosition) {
                        case 1:
                            intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            break;
                        case 2:

                            intent = new Intent(getApplicationContext(), JokesActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("lt", "favs");
                            intent.putExtra("category", "favorites");
                            startActivity(intent);
                            break;
                        case 3:
                            PrivacyUtils.showPrivacyPolicy(JokesActivity.this);
                            result = false;
                            break;
                        default:
                            result = false;
                            break;
                    }
                }

                return result;
            }
        };
        bar.setListNavigationCallbacks(mCategoryAdapter, mOnNavigationListener);

        getList();
    }

    /**
     * Requests one page at mOffset; new Handler() binds to the calling thread's looper, so this
     * must be called on the main thread, as onCreate and onScroll are.
     */
    public void getList() {
        // Filled by the callback and added to App.Jokes only after every entry parses, so a
        // failure partway through leaves App.Jokes unchanged.
        final ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
        String offset = String.valueOf(mOffset);
        String cid = mParams.getString("cid");
        String favs = "";

        // Get joke favorites
        if (mListType != null && mListType.equals("favs")) {
            // Favorites are kept locally and sent to the service as an id list.
            String sql = "SELECT joke_id FROM jokes_udata " +
                    "WHERE favorite = 1 ORDER BY joke_id  ASC ";

            Cursor cursorUserData = db.rawQuery(sql,
                    null);

            if(cursorUserData != null){
                if(cursorUserData.getCount()>0){
                    int userDataid;
                    cursorUserData.moveToFirst();

                    int columnIndexId = cursorUserData.getColumnIndexOrThrow("joke_id");

                    StringBuilder favsStringBuilder = new StringBuilder();

                    do {
                        userDataid = cursorUserData.getInt(columnIndexId);
                        // Each id is followed by a dash, so ids 3, 7 and 12 give "3-7-12-".
                        favsStringBuilder.append(userDataid + "-");
                    } while(cursorUserData.moveToNext());

                    favs = favsStringBuilder.toString();
                }

                // Closed whether or not any rows were found.
                cursorUserData.close();
            }
        }

        if (cid != null) {
            mCid = Integer.parseInt(cid);
        }

        Intent intent = new Intent(this, JokesApiIntentService.class);
        intent.setAction("com.evnoza.beverages.intent.action.GET_JOKES");
        intent.putExtra("o", offset);

        // A non-empty "cid" takes priority, and "ids" is sent only in favorites mode with at least
        // one favorite; with neither, only the offset goes out.
        if (cid != null && cid.length() != 0) {
            intent.putExtra("cid", cid);
        } else if (mListType != null && mListType.equals("favs") && favs.length() > 0) {
            intent.putExtra("ids", favs);
        }

        // The receiver hands its result to this screen's handler, so onReceiveResult runs on the
        // main thread, where App.Jokes backs the list's adapter.
        intent.putExtra("com.evnoza.beverages.intent.extra.CALLBACK", new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode,
                    Bundle data) {
                if(JokesApiIntentService.SUCCESS == resultCode) {
                    try {
                        // The service hands back the raw JSON text under "response".
                        JSONObject res = new JSONObject(data.getString("response"));

                        if (res.has("count")) {
                            mCount = res.getInt("count");
                        }
                        if (res.has("total")) {
                            mTotal = res.getInt("total");
                        }

                        // A count of 0 leaves App.Jokes untouched, so updateView shows the empty
                        // state only if no earlier page loaded.
                        if (mCount != 0 && res.has("jokes")) {
                            JSONArray pl = res.getJSONArray("jokes");
                            JSONObject json;
                            int length = pl.length();
                            for (int i=0; i < length; i++) {
                                json = pl.getJSONObject(i);
                                JokeInfo joke = new JokeInfo();
                                // Numeric fields arrive as strings; a non-numeric value throws
                                // NumberFormatException, which is caught below.
                                joke.id = Long.parseLong(json.getString("id"));
                                joke.title = json.getString("title");
                                joke.rating = Float.parseFloat(json.getString("rating"));
                                if (!mListType.equals("favs")) {
                                    joke.category_id = Integer.parseInt(json.getString("cid"));
                                }
                                jokes.add(joke);
                            }

                            // Concatenate all results
                            App.Jokes.addAll(jokes);

                            // Lock jokes after the first 10
                            for (int y=0; y < App.Jokes.size(); y++) {
                                if (y < App.FREE_JOKES) {
                                    App.Jokes.get(y).locked = false;
                                } else {
                                    App.Jokes.get(y).locked = true;
                                }
                            }
                            jokes.clear();
                        }

                        updateView();
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        error = true;
                        updateView();
                    }
                } else {
                    error = true;
                    updateView();
                }
            }
        });

        startService(intent);
    }

    /**
     * Chooses between list and empty state only by the size of App.Jokes, so a failed later page
     * keeps the existing rows and shows no dialog.
     */
    public void updateView() {
        if (App.Jokes.size() > 0) {
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    final Context activityContext = JokesActivity.this;
                    mFooter.setVisibility(View.GONE);
                    // The first page creates the adapter over App.Jokes itself; later pages only
                    // notify, since the adapter already holds the same list.
                    if (mJokesList.getAdapter() == null) {
                        mJokesList.setAdapter(new JokesListAdapter(activityContext,
                                R.layout.joke_list_item,
                                R.id.jokeTitle,
                                App.Jokes));
                    } else {
                        ((ArrayAdapter)((HeaderViewListAdapter)mJokesList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                    }
                    // Keeps the rows in view in place after a refresh; on the first load
                    // mJokesLast is 0.
                    mJokesList.setSelection(mJokesLast);
                    // A new listener replaces the old one on every update; it reads the shared
                    // fields, so the newest values always apply.
                    mJokesList.setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem,
                                             int visibleItemCount, int totalItemCount) {
                            mJokesLast = firstVisibleItem + visibleItemCount;
                            // The +1 counts the footer row in totalItemCount: with offset 0 and
                            // count 16 this gives 17, and once the last visible row reaches 17 the
                            // offset becomes 16 and page two is requested if mTotal exceeds 16.
                            int thisOffset = (mOffset + mCount) + 1;

                            // Determine if we should pull more data
                            if ((mJokesLast == totalItemCount) && mLastItem != mJokesLast
                                    && (totalItemCount == thisOffset)) {
                                // The step is fixed at 16 and doesn't depend on mCount.
                                mOffset += 16;

                                if (mTotal > mOffset) {
                                    mLastItem = mJokesLast;
                                    getList();
                                    // Shown after the request starts; updateView hides it when the
                                    // page arrives.
                                    mFooter.setVisibility(View.VISIBLE);
                                } else {
                                    if (mJokesList.getFooterViewsCount() > 0 &&
                                            (totalItemCount == thisOffset)) {
                                        ViewGroup.LayoutParams mFooterParams = mFooter.getLayoutParams();
                                        // Collapsed to zero size so it takes no space until the
                                        // posted removal runs.
                                        mFooterParams.height = 0;
                                        mFooterParams.width = 0;
                                        mFooter.setLayoutParams(mFooterParams);
                                        mJokesList.post(mRemoveFooter);
                                    }
                                }
                            } else if (mTotal <= mOffset) {
                                // Reached on scrolls after paging has ended; the footer is shrunk
                                // to 1×1 and its removal posted in the same way.
                                if (mJokesList.getFooterViewsCount() > 0 &&
                                        (totalItemCount == thisOffset)) {
                                    ViewGroup.LayoutParams mFooterParams = mFooter.getLayoutParams();
                                    mFooterParams.height = 1;
                                    mFooterParams.width = 1;
                                    mFooter.setLayoutParams(mFooterParams);
                                    mJokesList.post(mRemoveFooter);
                                }
                            }
                        }

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) { }
                    });
                }
            };

            // runOnUiThread runs the block at once when called on the main thread, where the
            // callback arrives.
            runOnUiThread(mRunnable);
        } else {
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    mFooter.setVisibility(View.GONE);
                    TextView mStatus = (TextView) findViewById(R.id.status);
                    ProgressBar mProgress = (ProgressBar) findViewById(R.id.progress);
                    mProgress.setVisibility(View.GONE);
                    mStatus.setText("No results to display at this time.");

                    // Only a failure adds the dialog; a successful empty response just shows the
                    // status text.
                    if (error) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(JokesActivity.this);
                        builder.setTitle("Internet Connection Lost");
						builder.setIcon(R.drawable.ic_launcher);
						builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
                                // Relaunches with the same intent, so the new instance keeps the
                                // list type and category and starts again from offset 0 with fresh
                                // state.
                                final Intent intent = JokesActivity.this.getIntent();
                                JokesActivity.this.finish();
                                startActivity(intent);
                                dialog.dismiss();
							}
						});
						builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Exit only dismisses the dialog; the activity stays open with the
								// status text.
								dialog.dismiss();
							}
						});

						builder.setMessage("You must be connected to the internet to access all the features of this app.");

						// The dialog is built either way but shown only when hasWindow() returns
						// true.
						if (hasWindow()) {
							builder.show();
						}
                    }
                }
            };

            runOnUiThread(mRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
