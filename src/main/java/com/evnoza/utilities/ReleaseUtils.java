/*
 * Shows a "What's New?" dialog with release notes fetched over HTTP after the app is updated. show
 * compares the version code stored in the "releases" preferences with the installed one, then
 * saves the installed one. On an upgrade it resets the review counter and calls showReleaseNotes.
 * That method downloads the notes in a background task through getReleaseNotes and shows the
 * dialog only when real notes arrive.
 */
package com.evnoza.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.WindowManager;

import com.evnoza.managers.ReviewsManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseUtils {

	private Activity mActivity;

	public ReleaseUtils(Activity context) {
		mActivity = context;
	}

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //// STATIC METHODS ////
    ////////////////////////
    public static void show(Activity activity) {
        show(activity, null);
    }

    public static void show(final Activity activity, Runnable then) {
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            SharedPreferences prefs = activity.getSharedPreferences("releases", Context.MODE_PRIVATE);
            // 0 means no version has been recorded yet, as on the first run after installing.
            int versionCode = prefs.getInt("versionCode", 0);

            //save the new version code record
            prefs.edit()
                 .putInt("versionCode", pi.versionCode)
                 .commit();

            // Example: with 12 stored and 14 installed, the notes show; with 14 stored, they do
            // not. With nothing stored, the notes show only if the package was updated after its
            // first install, so a fresh install stays silent.
            if( (versionCode > 0 && versionCode < pi.versionCode) ||
                (versionCode == 0 && isLastUpdatedAfterLastInstall(pi)) ) {

                //a newer version code has been found in the manifest,
                //or it's the first time the app has been run, and it's been installed
                //and updated since. Show the Release Notes
                new ReviewsManager(activity).resetCounter();
                showReleaseNotes(activity, then);
            }

        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    public static void showReleaseNotes(Activity activity) {
        showReleaseNotes(activity, null);
    }

    public static void showReleaseNotes(final Activity activity, final Runnable then) {
        // prepare the alert box
        DialogInterface.OnClickListener listener = null;
        // Without a follow-up runnable, the OK button only dismisses the dialog.
        if(then != null) {
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    then.run();
                }
            };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("What's New?")
                .setMessage("Retrieving Release Notes...")
                .setPositiveButton(android.R.string.ok, listener);
        AlertDialog dialog = builder.create();
        new AsyncTask<Void, Void, String>() { //get the release notes in a background thread
            @Override
            protected String doInBackground(Void... args) {
                return getReleaseNotes(activity.getPackageName());
            }

            @Override
            protected void onPostExecute(String result) {
                dialog.setMessage(result);
                // The error sentinel or empty notes leave the dialog unshown. A BadTokenException,
                // thrown when the activity's window is gone, is swallowed.
                if( !result.equals("Error - Could not retrieve release notes at this time") &&
                    !StringUtils.isNullOrEmpty(result) ) {
                    try
                    {
                        dialog.show();
                    }
                    catch (WindowManager.BadTokenException e)
                    {
                    }

                }
            }
        }.execute();
    }

    public static String getReleaseNotes(String packageName) {
        // This string is returned unchanged on any network or JSON failure. showReleaseNotes
        // compares against this exact text, so the two must stay identical.
        String notes = "Error - Could not retrieve release notes at this time";
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(
                    "http://api.vendor.example/global.php?func=getReleaseNotes&pckname=" + packageName)
                    .openConnection();
            // Connecting and reading each time out after 5 seconds. The reply must be a JSON
            // object with a string "notes" field.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.connect();
            String result = StreamUtils.asString(urlConnection.getInputStream());
            notes = new JSONObject(result).getString("notes");
        } catch (IOException e) {
        } catch (JSONException e) {
        }

        return notes;
    }
    //////////////////////////
    //// STATIC METHODS ////


    //////////////////////////////////////////////////////////////////////////////
    //// API VERSION SPECIFIC METHODS ////
    //////////////////////////////////////
    @SuppressLint("NewApi")
    private static boolean isLastUpdatedAfterLastInstall(PackageInfo pi) {
        // The install and update timestamps exist only from API 9, so earlier devices always
        // report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                && pi.lastUpdateTime > pi.firstInstallTime;
    }
    ////////////////////////////////////////
    //// END API VERSION SPECIFIC METHODS ////

}
