/*
 * Decides when to ask the user to rate the app in the Play store, and shows that prompt. Each
 * checkReview call raises a counter kept in default shared preferences. The dialog appears when
 * the counter reaches the first-appearance count and then every frequency calls after that, unless
 * the user has agreed or chosen never. askForReview fetches optional settings in a background task
 * and runs checkReview only once a response arrives and parses. Button handlers record the choice,
 * set mLastResult and notify the optional callback, and a weakly held activity that is gone makes
 * most steps skip their work.
 */
package com.evnoza.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evnoza.R;
import com.evnoza.utilities.StreamUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class ReviewsManager 
{
	/**
	 * Outcome of the latest prompt attempt, read through getLastResult. It stays NONE until
	 * checkReview or showReviewDlg runs.
	 */
	public enum RESULT
	{
		NONE,
		NOT_DISPLAYED,
		DISPLAYING,
		USER_AGREED,
		USER_DECLINED,
		USER_CLICKED_NEVER
	};

	/**
	 * Keys for the launch counter, the agreed flag and the never flag, which the getters and
	 * setters below read and write.
	 */
	protected static final String COUNTER_PREF_KEY 				= "reviews_nag_counter";
	protected static final String REVIEW_SENT_PREF_KEY 			= "review_sent";
	protected static final String USER_CLICKED_NEVER_PREF_KEY 	= "never_clicked";

	/**
	 * The package name is appended as the context value when the settings are fetched.
	 */
	protected static final String CONFIG_URL = "http://api.ratings.example/ratings.php?func=getconfig&context=";
	
	protected WeakReference<Activity> mActivity;
	protected Callback mCallback;
	protected SharedPreferences pref;
	protected RESULT mLastResult = RESULT.NONE;
	/**
	 * Zero selects a stock AlertDialog. Any other value is a layout that must contain message,
	 * yesButton, noButton and neverButton views.
	 */
	protected int dialogResID = 0;
	
	/**
	 * With the defaults of 6 and 18, the prompt shows on calls 6, 24, 42 and so on. A frequency of
	 * 0 leaves only the first appearance.
	 */
	protected int mFrequency = 18;
	protected int mFirstAppearance = 6;
	protected String mMessageText = "Will you please give a quick rating and review of this app in the Play store?";
	protected String mYesText = "Yes";
	protected String mNotNowText = "Not Now";
	protected String mNeverText = "No. Never";
	
	/**
	 * Once set by cancel, every later showReviewDlg call does nothing, including the one the
	 * settings task triggers.
	 */
	protected boolean canceled = false;
	
	public interface Callback
	{
		void onDialogClosed(RESULT result);
	}
	
	public ReviewsManager(Activity activity, int dialogResID)
	{
		mActivity = new WeakReference<Activity>(activity);
		this.dialogResID = dialogResID;
	}
	
	public ReviewsManager(final Activity activity, final Callback callback, int dialogResID)
	{
		mActivity = new WeakReference<Activity>(activity);
		mCallback = callback;
		this.dialogResID = dialogResID;
	}
	
	public ReviewsManager(Activity activity)
	{
		this(activity, 0);
	}

	public boolean askForReview()
	{
		Activity activity = mActivity.get();
		if (activity != null)
		{
			String url = CONFIG_URL + activity.getPackageName();
			new GetConfigTask().execute(url, null, null);
		}
		// Always returns true. Whether a prompt shows is decided later, on the UI thread, in
		// onPostExecute.
		return true;
	}

	public boolean checkReview()
	{
		boolean dialogShown = false;
		Activity activity = mActivity.get();
		if (activity != null)
		{
			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			int counterValue = pref.getInt(COUNTER_PREF_KEY, 0);
			boolean reviewSentFlagValue = pref.getBoolean(REVIEW_SENT_PREF_KEY, false);
			boolean neverClickedFlagValue = pref.getBoolean(USER_CLICKED_NEVER_PREF_KEY, false);
	
			// The counter is raised and committed before the check, so every call counts even when
			// no dialog shows.
			counterValue++;
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(COUNTER_PREF_KEY, counterValue);
			editor.commit();
	
			// With first 6 and frequency 18: count 6 sets firstTime, and count 24 gives rest 18,
			// where 18 % 18 == 0 sets repeat. Counts 7 to 23 set neither, and counts up to 6 give
			// a rest of zero or less, which repeat excludes.
			int rest = counterValue - mFirstAppearance;
			boolean firstTime = counterValue == mFirstAppearance;
			boolean repeat = mFrequency != 0 && rest > 0 && rest % mFrequency == 0;
			
			// Either stored flag suppresses the dialog on every call until the setters clear it.
			if (!neverClickedFlagValue && !reviewSentFlagValue && (firstTime || repeat)) 
			{
				showReviewDlg();
				dialogShown = true;
			} 
			else 
			{
				mLastResult = RESULT.NOT_DISPLAYED;
			}
		}
		return dialogShown;
	}

	public void showReviewDlg() 
	{
		Activity activity = mActivity.get();
		// When cancelled or when the activity is gone, nothing is shown and mLastResult is left
		// unchanged.
		if (activity != null && !canceled)
		{
			// the button handlers write to pref, so make sure it is set when called directly
			if (pref == null)
				pref = PreferenceManager.getDefaultSharedPreferences(activity);
			if(dialogResID == 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(mMessageText).setPositiveButton(mYesText, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						onYes();
					}
				})
				.setNeutralButton(mNotNowText, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						onNo();
					}
				})
				.setNegativeButton(mNeverText, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						onNever();
					}
				});
				// If the window token is no longer valid, the exception is swallowed and
				// mLastResult still becomes DISPLAYING.
				try
				{
					AlertDialog alert = builder.create();
					alert.show();
				}
				catch (WindowManager.BadTokenException e)
				{
				}
			}
			else
			{
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				// On this custom layout path, each button dismisses the dialog itself before
				// running its handler, because plain Buttons do not close a Dialog.
				final Dialog dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				View view = inflater.inflate(dialogResID, null);
				dialog.setContentView(view);

				TextView tv = (TextView) dialog.findViewById(R.id.message);
				tv.setText(mMessageText);

				Button button = (Button) dialog.findViewById(R.id.yesButton);
				button.setText(mYesText);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();
						onYes();
					}
				});

				button = (Button) dialog.findViewById(R.id.noButton);
				button.setText(mNotNowText);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();
						onNo();
					}
				});

				button = (Button) dialog.findViewById(R.id.neverButton);
				button.setText(mNeverText);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();
						onNever();
					}
				});
				dialog.show();
			}
			mLastResult = RESULT.DISPLAYING;
		}
	}

	public void onYes() 
	{
		Activity activity = mActivity.get();
		if (activity != null)
		{
			// The flag is saved and the callback notified before the store is opened, so a failed
			// launch does not change the recorded choice.
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(REVIEW_SENT_PREF_KEY, true);
			editor.commit();
			mLastResult = RESULT.USER_AGREED;
			if (mCallback != null) 
			{
				mCallback.onDialogClosed(mLastResult);
			}
			// The market: scheme asks a store app for this package's details page.
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
			try
			{
				activity.startActivity(marketIntent);
			}
			catch (ActivityNotFoundException e)
			{
				// No store app to show the page; the flag above is kept all the same.
			}
		}
	}

	public void onNo() 
	{
		// Nothing is stored, so the next scheduled count can show the prompt again.
		mLastResult = RESULT.USER_DECLINED;
		if (mCallback != null) 
		{
			mCallback.onDialogClosed(mLastResult);
		}
	}

	public void onNever() 
	{
		mLastResult = RESULT.USER_CLICKED_NEVER;
		// pref was assigned by checkReview or showReviewDlg before any button could be pressed.
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(USER_CLICKED_NEVER_PREF_KEY, true);
		editor.commit();
		if (mCallback != null) 
		{
			mCallback.onDialogClosed(mLastResult);
		}
	}

	/**
	 * This getter and the ones below re-read pref from the activity each time. Once the activity
	 * is gone, they return 0 or false and the setters write nothing.
	 */
	public int getCounterValue() 
	{
		int counterValue = 0;
		Activity activity = mActivity.get();
		if (activity != null)
		{
			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			counterValue = pref.getInt(COUNTER_PREF_KEY, 0);
		}
		return counterValue;
	}

	public boolean getReviewSentFlagValue() 
	{
		boolean reviewSentFlagValue = false;
		Activity activity = mActivity.get();
		if (activity != null)
		{
			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			reviewSentFlagValue = pref.getBoolean(REVIEW_SENT_PREF_KEY, false);
		}
		return reviewSentFlagValue;
	}

	public boolean getNeverClickedFlagValue() 
	{
		boolean neverClickedFlagValue = false;
		Activity activity = mActivity.get();
		if (activity != null)
		{
			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			neverClickedFlagValue = pref.getBoolean(USER_CLICKED_NEVER_PREF_KEY, false);
		}
		return neverClickedFlagValue;
	}
	
	/**
	 * A counter of 0 restarts the schedule, so the prompt next shows again at the first-appearance
	 * count.
	 */
	public void resetCounter() 
	{
		Activity activity = mActivity.get();
		if (activity != null)
		{
			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(COUNTER_PREF_KEY, 0);
			editor.commit();
		}
	}

	public void setReviewSentFlag(boolean value) 
	{
		Activity activity = mActivity.get();
		if (activity != null)
		{
			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(REVIEW_SENT_PREF_KEY, value);
			editor.commit();
		}
	}

	public void setNeverClickedFlag(boolean value) 
	{
		Activity activity = mActivity.get();
		if (activity != null)
		{
			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(USER_CLICKED_NEVER_PREF_KEY, value);
			editor.commit();
		}
	}
	
	public RESULT getLastResult()
	{
		return mLastResult;
	}
	
	public void cancel()
	{
		canceled = true;
	}
	
	/**
	 * Fetches the settings text off the UI thread, then applies it and runs checkReview on the UI
	 * thread.
	 */
	private class GetConfigTask extends AsyncTask<String, Void, String> 
	{
	    protected String doInBackground(String... urls) 
	    {
	    	String result = null;
	    	HttpURLConnection conn = null;
	    	try 
	    	{
	            URL url = new URL(urls[0]);

	            conn = (HttpURLConnection) url.openConnection();
				// Waits 15 s to connect and 10 s for each read.
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(10000);
				conn.setRequestMethod("GET");
				conn.connect();

				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					InputStream is = conn.getInputStream();
					result = StreamUtils.asString(is);
				}
	        } 
	        catch (Throwable e) 
	    	{
	        } 
	        // Null on any failure or on a status other than 200, in which case onPostExecute does
	        // nothing and checkReview is not run.
	        return result;
	    }

	    protected void onProgressUpdate(Void... progress) 
		{
	    }

	    protected void onPostExecute(String result) 
	    {
	    	if (result != null)
	    	{
	    		try 
				{
					JSONArray array = new JSONArray(result);
					// Only an array of exactly six items replaces the settings, in this order:
					// frequency, first appearance, message, yes text, not-now text and never text.
					// Any other length keeps the current values but still runs checkReview.
					if (array.length() == 6)
					{
						mFrequency  = array.getInt(0);
						mFirstAppearance = array.getInt(1);
						mMessageText = array.getString(2);
						mYesText = array.getString(3);
						mNotNowText = array.getString(4);
						mNeverText = array.getString(5);
					}
				} 
	    		catch (JSONException e) 
				{
					// Text that does not parse as a JSON array skips checkReview altogether.
					return;
				}
	        	checkReview();
	    	}
	    }
	}
	
	/**
	 * Shortcut that uses the stock dialog and no callback.
	 */
	public static void askForReview(Activity activity) 
	{
		new ReviewsManager(activity).askForReview();
	}
}
