/*
 * Fetches the running app's release notes from a remote endpoint and shows them in a dialog.
 * showReleaseNotes creates the dialog first. It then runs getReleaseNotes on an AsyncTask
 * background thread, passing the package name, and on the UI thread either shows the returned text
 * or shows nothing. getReleaseNotes turns network, HTTP status and JSON failures into one fixed
 * error sentence. Both methods rely on that exact sentence as the failure signal.
 */
package com.evnoza.kidsjokes.releasenotes;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseNotes {
 
  private Context mContext;
 
  public ReleaseNotes(Context context) {
	this.mContext = context;
  }
 
  /**
   * The dialog is only created here and is shown in onPostExecute after its message has been
   * replaced. The placeholder text is therefore never on screen: the user sees either the notes or
   * no dialog.
   */
  public static void showReleaseNotes(final Context context) {
	final AlertDialog dialog = new AlertDialog.Builder(context)
        .setTitle("What's New?")
        .setMessage("Retrieving Release Notes...")
        .setPositiveButton(android.R.string.ok, null)
        .create();
	
	// The fetch runs in doInBackground because getReleaseNotes blocks on the network and must stay
	// off the UI thread. onPostExecute runs back on the UI thread, where the dialog can be
	// touched.
	new AsyncTask<Void, Void, String>() {
		protected String doInBackground(Void... params) {
			return ReleaseNotes.getReleaseNotes(context.getPackageName());
		}
		
		protected void onPostExecute(String result) {
			dialog.setMessage(result);
			// This literal must match the initial value of strNotes in getReleaseNotes character
			// for character. If the two drift apart, the error sentence would be shown to the user
			// as if it were release notes.
			if (!result.equals("Error - Could not retrieve release notes at this time")) {
				dialog.show();
			}
		}
	}.execute();
	
  }
  
  /**
   * Blocking call. It returns the "notes" string from the JSON reply, or the error sentence when
   * the request fails, the status is not 200, or the body is not JSON or has no notes field.
   */
  public static String getReleaseNotes(String packageName) {
		String strNotes = "Error - Could not retrieve release notes at this time";
		String TAG = "PP ERROR";

		
	  	DefaultHttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet("http://api.jokesapp.example/global.php?func=getReleaseNotes&pckname="+packageName);

        String data= "";
        
        try {
        	
        	HttpResponse resp = client.execute(get);
        	StatusLine status = resp.getStatusLine();
        	
        	
            // Any status other than 200 is thrown as an IOException, so it takes the same path as
            // a network error and returns the error sentence.
            if (status.getStatusCode() != HttpStatus.SC_OK)
                throw new IOException("Invalid response from server: " + status.toString());

            HttpEntity entity = resp.getEntity();
            InputStream inputStream = entity.getContent();

            ByteArrayOutputStream content = new ByteArrayOutputStream();

            // Read response into a buffered stream
            int readBytes = 0;
            byte[] sBuffer = new byte[512];

            while ((readBytes = inputStream.read(sBuffer)) != -1) {
              content.write(sBuffer, 0, readBytes);
            }

            // The bytes are decoded with the platform default charset.
            data = new String(content.toByteArray());
        } catch (IllegalArgumentException e) {
      	  e.printStackTrace();
      	  Log.e(TAG+"2", e.getMessage());
          return strNotes;
        } catch (IOException e) {
      	  Log.e(TAG+"3", String.valueOf(e.getMessage())); // Log refuses a null message
          return strNotes;
        } 
        
        
        try {
      	  
            // Convert string to JSON Object
            JSONObject jObj = new JSONObject(data);
            // getString throws JSONException when "notes" is missing. That exception is caught
            // below and leaves the error sentence as the result.
            strNotes = jObj.getString("notes");
          } catch (JSONException e) {
        	  Log.i(TAG +"1", e.getMessage());
        	  return strNotes;
          } catch (IllegalArgumentException e) {
        	  e.printStackTrace();
        	  Log.e(TAG + "2", e.getMessage());
        	  return strNotes;
          } 
        
     return strNotes;
		         
  }
 
}
