package com.evnoza.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.android.gcm.GCMRegistrar;
import com.evnoza.services.ApiIntentService;

/**
 * Keeps the GCM registration and the app server's record of it in step.
 */
public final class GCMHelpers {
	public static final String GCM_ID = "YOUR_GCM_SENDER_ID";
	
	private GCMHelpers() {}
	
	/**
	 * With no stored registration ID this registers with GCM. Otherwise, if the server has not yet
	 * been told, the ID is sent to it through ApiIntentService.
	 */
	public static void register(final Context context) {
		try {
			//Make sure the device has the proper dependencies
			GCMRegistrar.checkDevice(context);
			
			//Make sure the manifest was properly set - comment out this line
			//while developing the app, then uncomment it when it's ready.
			GCMRegistrar.checkManifest(context);
			
			//Get the existing registration ID
			final String regId = GCMRegistrar.getRegistrationId(context);
			
			//Check if it's empty.
			if(regId.equals("")) {
				//Automatically registers application on startup.
				GCMRegistrar.register(context, GCM_ID);
			}
			
			//Check if needs to be updated
			else if(!GCMRegistrar.isRegisteredOnServer(context)) {				
				//Update server
				Intent i = new Intent(context, ApiIntentService.class);
				i.setAction("com.evnoza.intent.action.ADD_NOTIFICATION_REGISTRATION");
				i.putExtra("packageName", context.getPackageName());
				i.putExtra("regId", regId);
				
				//Prepare callback
				final ResultReceiver r = new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {						
						// Only SUCCESS or FAILURE change the flag; other codes leave it false, so
						// the next register call sends the ID again.
						switch(resultCode) {
						case ApiIntentService.SUCCESS:
							GCMRegistrar.setRegisteredOnServer(context, true);
							break;
							
						case ApiIntentService.FAILURE:
							GCMRegistrar.setRegisteredOnServer(context, false);
							break;
							
						default:
							break;
						}
					}
					
				};
				i.putExtra("callback", r);
				
				//Start service
				context.startService(i);
			}
		}
		catch(UnsupportedOperationException ex) {
			// The device or manifest check failed; the error is only logged and registration is
			// skipped.
			ex.printStackTrace();
		}
		catch(IllegalStateException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * A stored ID is unregistered from GCM. The server is asked to remove the registration only
	 * when no ID is stored but the server flag is still set.
	 */
	public static void unregister(final Context context) {
		try {
			//Make sure the device has the proper dependencies
			GCMRegistrar.checkDevice(context);

			//Make sure the manifest was properly set - comment out this line
			//while developing the app, then uncomment it when it's ready.
			GCMRegistrar.checkManifest(context);

			//Get the existing registration ID
			final String regId = GCMRegistrar.getRegistrationId(context);

			//Check if it's empty.
			if(!regId.equals("")) {
				//Unregister
				GCMRegistrar.unregister(context);
			}

			//Check if needs to be updated
			else if(GCMRegistrar.isRegisteredOnServer(context)) {				
				//Update server
				Intent i = new Intent(context, ApiIntentService.class);
				i.setAction("com.evnoza.intent.action.REMOVE_NOTIFICATION_REGISTRATION");
				i.putExtra("packageName", context.getPackageName());
				i.putExtra("regId", regId);

				//Prepare callback
				final ResultReceiver r = new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {						
						// The reverse of register: success clears the server flag, failure keeps
						// it set.
						switch(resultCode) {
						case ApiIntentService.SUCCESS:
							GCMRegistrar.setRegisteredOnServer(context, false);
							break;

						case ApiIntentService.FAILURE:
							GCMRegistrar.setRegisteredOnServer(context, true);
							break;

						default:
							break;
						}
					}

				};
				i.putExtra("callback", r);

				//Start service
				context.startService(i);
			}
		}
		catch(UnsupportedOperationException ex) {
			ex.printStackTrace();
		}
		catch(IllegalStateException ex) {
			ex.printStackTrace();
		}
	}
}
