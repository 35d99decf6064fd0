package com.evnoza.kidsjokes;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;
import android.util.Log;

import com.aarki.AarkiContact;
import com.google.android.gcm.GCMRegistrar;
import com.evnoza.helpers.GCMHelpers;
import com.evnoza.kidsjokes.providers.JokesDbHelper;
import com.evnoza.kidsjokes.services.JokesApiIntentService;
import com.evnoza.kidsjokes.values.JokeInfo;
import com.evnoza.managers.SubscriptionManager;
import com.evnoza.services.ApiIntentService;
import com.evnoza.utilities.ConnectivityUtils;
import com.evnoza.utilities.DeviceUtils;
import com.evnoza.utilities.StreamUtils;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up static state at process start. Other classes reach Config, Settings, Subscriptions and
 * the database through these fields.
 */
public class App extends Application {
	public static AppConfig Config;
	public static AppSettings Settings;
	public static List<JokeInfo> Jokes;
	public static SubscriptionManager Subscriptions;
	private static SQLiteDatabase db;
	public static Boolean timeToAsk = true;
	public static String url = "http://app.example/home";
	public static Boolean privacyPolicySelected = false;
	public static final int FREE_JOKES = 10;
	public static String page = "Home";
	public static String myDeviceId = "TEST";
	public static int iAdCount = 1;
	Resources res;

	@Override
	public void onCreate() {
		super.onCreate();

		//Initialize configuration and settings.
		Config = new AppConfig(this);
		Settings = new AppSettings(this);

		Subscriptions = SubscriptionManager.getInstance();
		Subscriptions.setContext(this);

		//Determine the app URL
		url = Settings.getAppUrl();

		//Setup database
		final JokesDbHelper mDbHelper = new JokesDbHelper(this);
		// The field is static, so getDatabase() returns null until this line has run.
		this.db = mDbHelper.getWritableDatabase();

		//Increment start count
		int thisCount = Settings.getStartCount() + 1;
		Settings.setStartCount(thisCount);

		//Check to see if app is running in Emulator
		boolean inEmulator = "generic".equals(Build.BRAND.toLowerCase());

		// Print out the full package's key hash
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.evnoza.kidsjokes", 
					PackageManager.GET_SIGNATURES);

			// Logs a Base64 SHA digest of each signing certificate. A missing package or digest
			// algorithm is ignored silently.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("*** KeyHash ***:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}

		} catch (PackageManager.NameNotFoundException ex) {
		} catch (NoSuchAlgorithmException ex) {
		}

		//Obtain a unique device ID to use with data transmissions
		if(!inEmulator) {
			App.myDeviceId = DeviceUtils.getDeviceId(this);
		}

		//Copy the database into the app's private files, out of other apps' reach
		try {
			// The copy is made on every start, and FileOutputStream overwrites any earlier
			// jokes.db in the files directory.
			InputStream myInput = new FileInputStream(db.getPath());
		
			// Path of the copy
			File outFile = new File(getFilesDir(), "jokes.db");
		
			// Open the copy as the output stream
			OutputStream myOutput = new FileOutputStream(outFile);
		
			// transfer bytes from the inputfile to the outputfile
			StreamUtils.copyStream(myInput, myOutput);
		}
		catch(FileNotFoundException e) {
			e.printStackTrace();
		}

		//If there is network connectivity then update the app url
		if(ConnectivityUtils.isConnected(this)) {
			
			// Request the app URL
			startService(new Intent(this, JokesApiIntentService.class)
				.putExtra("com.evnoza.beverages.intent.extra.CALLBACK", new ResultReceiver(null){
					// No Handler is given, so this callback runs on the thread that sends the
					// result.
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						//Process results
						switch(resultCode) {
						case JokesApiIntentService.SUCCESS:
							try {
								String appURL;

								// An unparseable response or one without "appurl" leaves the URL
								// unchanged.
								JSONObject response = new JSONObject(resultData.getString("response"));

								if(response.has("appurl")) {
									appURL = response.getString("appurl");

									if(appURL != url) {
										// Storing the URL in settings as well means the next
										// launch starts from it through getAppUrl().
										url = appURL;
										Settings.setAppUrl(appURL);
									}
								}
							}
							catch (JSONException e) {
								//Just stop
							}
							break;
							
						default:
							break;
						}
					}
			})
			.setAction("com.evnoza.beverages.intent.action.APPURL"));
			
			// Initialize app theme
			AppTheme.AppThemeConfiguration c = new AppTheme.AppThemeConfiguration();
			// Without a connection none of this block runs, and AppTheme.typeface and typefaceBold
			// stay null.
			c.typefacePath = "font/robotolight.otf";
			c.typefaceBoldPath = "font/robotoregular.otf";
			AppTheme.init(this, c);
			
			//Get package resources
			res = getResources();
			
			//Register with Google Cloud Messaging if enabled for this app
			if(res.getBoolean(R.bool.use_google_cloud_messaging)) {
				// Follows GCMHelpers.register; when the ID is empty it hands over to that method,
				// which runs the checks again.
				try {
					//Make sure the device has the proper dependencies
					GCMRegistrar.checkDevice(this);

					//Make sure the manifest was properly set - comment out this line
					//while developing the app, then uncomment it when it's ready.
					GCMRegistrar.checkManifest(this);

					//Get the existing registration ID
					final String regId = GCMRegistrar.getRegistrationId(this);

					//Check if it's empty.
					if(regId.equals("")) {
						//Automatically registers application on startup.
						GCMHelpers.register(this.getApplicationContext());
					}

					//Check if needs to be updated
					else if(!GCMRegistrar.isRegisteredOnServer(this)) {				
						//Update server
						Intent i = new Intent(this, ApiIntentService.class);
						i.setAction("com.evnoza.intent.action.ADD_NOTIFICATION_REGISTRATION");
						i.putExtra("packageName", this.getPackageName());
						i.putExtra("regId", regId);

						//Prepare callback
						final ResultReceiver r = new ResultReceiver(null) {
							@Override
							protected void onReceiveResult(int resultCode, Bundle resultData) {						
								switch(resultCode) {
								case ApiIntentService.SUCCESS:
									GCMRegistrar.setRegisteredOnServer(App.this.getApplicationContext(), true);
									break;

								case ApiIntentService.FAILURE:
									GCMRegistrar.setRegisteredOnServer(App.this.getApplicationContext(), false);
									break;

								default:
									break;
								}
							}

						};
						i.putExtra("callback", r);

						//Start service
						startService(i);
					}
				}
				catch(UnsupportedOperationException ex) {
					ex.printStackTrace();
				}
				catch(IllegalStateException ex) {
					ex.printStackTrace();
				}
			}
			
			//Initialize Tapjoy if enabled for this app
			if(res.getBoolean(R.bool.use_tapjoy)) {
				// The Tapjoy and Aarki credentials come from string resources and are used only
				// when their bool flags are set.
				TapjoyConnect.requestTapjoyConnect(
					this
					, this.getString(R.string.tapjoy_id)
					, this.getString(R.string.tapjoy_key));
			}
			
			//Initialize Aarki if enabled for this app
			if(res.getBoolean(R.bool.use_aarki)) {
				AarkiContact.registerApp(this, this.getString(R.string.aarki_key), this.getString(R.string.aarki_tag));
			}
		}
	}

	/**
	 * Returns the database opened in onCreate, or null before that.
	 */
	public static final SQLiteDatabase getDatabase() {
		return db;
	}
	
}
