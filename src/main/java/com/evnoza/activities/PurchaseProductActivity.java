/*
 * Runs one Google Play in-app purchase or subscription for another component and reports the
 * outcome through a ResultReceiver. The starting Intent supplies the action, the SKU, the
 * developer payload and the callback; onCreate picks a listener for the action and binds the
 * billing service. Once connected, the device must be online and billing must support both
 * subscriptions and in-app items before the listener calls buy or subscribe, which launch the Play
 * purchase screen. onActivityResult sends SUCCESS with the purchase JSON or FAILURE with a type
 * and message, then finishes; setup errors instead show a dialog that finishes the activity.
 * onDestroy releases the binding through dispose.
 */
package com.evnoza.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.view.View;
import android.view.WindowManager;

import com.android.vending.billing.IInAppBillingService;
import com.evnoza.R;
import com.evnoza.dialogs.CustomMessageDialog;
import com.evnoza.utilities.ConnectivityUtils;
import com.evnoza.utilities.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseProductActivity extends Activity{
	// in-app purchases and subscriptions
	IInAppBillingService mService;
	/**
	 *  @note
	 *  	<p>
	 *  	<em>developer payload is a string of information you provide in order to associate extra,
	 *  	developer-provided information with an In-app Billing transaction. The return value of this String
	 *  	will be returned by Google when an app queries for receipts.</em>
	 *  	</p>
	 */
	Bundle params;
	String action;
	String sku;
	/**
	 * Passed as the developer payload argument of getBuyIntent, so Play returns it inside the
	 * purchase data.
	 */
	String key;
	/**
	 *  @note
	 *  	<p>
	 *  	<em>Receiver passed in the starting Intent's extras, used to return the purchase result
	 *  	back to the invoking component.</em>
	 *  	</p>
	 */
	ResultReceiver callback;
	Context mAppContext;
    /**
     * Values expected in the "action" extra; any other value leaves listener null, so the service
     * connects but nothing follows.
     */
    public static final String ACTION_BUY = "com.evnoza.intent.action.BUY";
    public static final String ACTION_SUBS = "com.evnoza.intent.action.BUY_SUB";
	/**
	 * Result codes sent to callback: SUCCESS bundles carry "response", FAILURE bundles carry
	 * "type" and "message".
	 */
	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;
	public static final String EXTRA_CALLBACK = "com.evnoza.intent.extra.CALLBACK";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		params = getIntent().getExtras();
		
		action = params.getString("action");
		sku = params.getString("sku");
		key = params.getString("key");
		callback = params.getParcelable(EXTRA_CALLBACK);
		mAppContext =  this.getApplicationContext();
		
		if(action.equals(ACTION_BUY)){
			listener = new OnConnectedListener(){
				@Override
				public void onConnected() {
					buy(sku, key);
				}

				@Override
				public void onError(String msg) {
					message(msg);	
				}
			};
		}
		
		if(action.equals(ACTION_SUBS)){
			listener = new OnConnectedListener(){
				@Override
				public void onConnected() {
					subscribe(sku, key);
				}

				@Override
				public void onError(String msg) {
					message(msg);	
				}				
			};
		}

		// Binding completes asynchronously; the purchase starts only from
		// mServiceConn.onServiceConnected, so listener has to be set before this call.
		bindService(new 
				Intent(
						"com.android.vending.billing.InAppBillingService.BIND"),
						mServiceConn, Context.BIND_AUTO_CREATE);
	}
	
	public void buy(String sku,String key){
		if (mService != null) {
			Bundle buyIntentBundle;
			try {
				// The API version comes from the billing_version string resource; a RESPONSE_CODE
				// of 0 means Play accepted the request, and any other code ends the method without
				// launching the purchase screen or notifying callback.
				buyIntentBundle = mService.getBuyIntent(Integer.parseInt(this.getResources().getString(R.string.billing_version)), this.getPackageName(), sku, "inapp", key);
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
					// Request code 1001 marks the result as an in-app purchase in
					// onActivityResult.
					startIntentSenderForResult(
							pendingIntent.getIntentSender(), 
							1001, 
							new Intent(), 
							0, 
							0, 
							0);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
	}
	public void subscribe(String sku,String key){
		if (mService != null) {
			Bundle buyIntentBundle;
			try {
				// Same steps as buy but with item type "subs" and request code 2000, which
				// onActivityResult handles in its own branch.
				buyIntentBundle = mService.getBuyIntent(Integer.parseInt(this.getResources().getString(R.string.billing_version)), this.getPackageName(), sku, "subs", key);
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
					startIntentSenderForResult(
							pendingIntent.getIntentSender(), 
							2000, 
							new Intent(), 
							0, 
							0, 
							0);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles an activity result that's part of the normal purchase flow.
	 *
	 * @param requestCode The request code (1001 for purchases, 2000 for subscriptions).
	 * @param resultCode  Result code from the response.
	 * @param data        Intent associated with the activity result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	                                Intent data) 
	{
	        if (requestCode == 1001) 
	        {
	            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	            if (resultCode == Activity.RESULT_OK) 
	            {
	                try {
	                    // Parsing confirms the purchase data is valid JSON before it is forwarded
	                    // as the "response" string.
	                    JSONObject jo = new JSONObject(purchaseData);
	                    if(callback != null){
	                    	Bundle bundle = new Bundle();
	                    	bundle.putString("response", jo.toString());
	                    	callback.send(SUCCESS, bundle);
	                    }
	                    finish();
	                }
	                catch (JSONException e) 
	                {
	            		Bundle bundle = new Bundle();
            			bundle.putString("type", "JSONException");
            			bundle.putString("message", e.getMessage());
	                    if(callback != null){
	                    	callback.send(FAILURE, bundle);
	                    }
	                    e.printStackTrace();
	                    finish();
	                }
	            }
	            else{
        			// A canceled or failed purchase lands here; for example a result code of 0
        			// (RESULT_CANCELED) sends FAILURE with message "Result Code 0".
        			Bundle bundle = new Bundle();
        			bundle.putString("type", "Results Error");
        			bundle.putString("message", "Result Code " + resultCode);

                    if(callback != null){
                    	callback.send(FAILURE, bundle);
                    }
        			finish();
	            }
	        }
	        else if(requestCode == 2000){
		            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		            if (resultCode == Activity.RESULT_OK) 
		            {
		                try {
		                    JSONObject jo = new JSONObject(purchaseData);
		                    if(callback != null){
		                    	Bundle bundle = new Bundle();
		                    	bundle.putString("response", jo.toString());
		                    	callback.send(SUCCESS, bundle);
		                    }
		                    finish();
		                }
		                catch (JSONException e) 
		                {
	                		Bundle bundle = new Bundle();
	            			bundle.putString("type", "JSONException");
	            			bundle.putString("message", e.getMessage());
		                    if(callback != null){
		                    	callback.send(FAILURE, bundle);
		                    }
		                    e.printStackTrace();
		                    finish();
		                }
		            }
		            else{
	            		Bundle bundle = new Bundle();
	            		bundle.putString("type", "Results Error");
	            		bundle.putString("message", "Result Code " + resultCode);

	                    if(callback != null){
	                    	callback.send(FAILURE, bundle);
	                    }
	        			finish();
	            }
	        }
	        else{
        		// Any request code other than 1001 or 2000 is reported as "Bad Request" and ends
        		// the activity.
        		Bundle bundle = new Bundle();
        		bundle.putString("type", "Bad Request");
        		bundle.putString("message", "Request Code " + requestCode);

                if(callback != null){
                	callback.send(FAILURE, bundle);
                }
    			finish();
	        }
	}

	/**
	 * Concatenates the device id with the package name into one string.
	 */
	public String keyGen() {
		return DeviceUtils.getDeviceId(this) + 
				mAppContext.getPackageName();
	}
	OnConnectedListener listener;
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, 
				IBinder service) {
			
			// Without a connection mService stays null and the listener reports the offline error.
			if(ConnectivityUtils.isConnected(PurchaseProductActivity.this)){
				
				mService = IInAppBillingService.Stub.asInterface(service);

				/// check if subscriptions are available
				try {
					// Both item types must report 0 before onConnected runs, whatever the action;
					// subscriptions are checked first, so a device lacking both reports the
					// subscription error.
					int response = mService.isBillingSupported(Integer.parseInt(PurchaseProductActivity.this.getResources().getString(R.string.billing_version)), mAppContext.getPackageName(), "subs");
					
					switch (response) {
					case 0:
						// Subscriptions AVAILABLE
						break;
					default:
						// Subscriptions NOT AVAILABLE
						if(listener != null){
							listener.onError("Subscriptions NOT AVAILABLE.");
						}
						return;
					}
					
					response = mService.isBillingSupported(Integer.parseInt(PurchaseProductActivity.this.getResources().getString(R.string.billing_version)), mAppContext.getPackageName(), "inapp");
					switch (response) {
					case 0:
						// IN-APP purchases AVAILABLE
						break;
					default:
						// In-App NOT AVAILABLE
						if(listener != null){
							listener.onError("In app purchases NOT AVAILABLE.");
						}
						return;
					}
				} catch (RemoteException e) {
					if(listener != null){
						listener.onError("RemoteException while setting up in-app billing.");
					}
					e.printStackTrace();
					return;
				}
				
				if(listener != null){
					listener.onConnected();
				}
			}else{
				if(listener != null){
					listener.onError("Error - you must be connected to the internet to subscribe.");
				}
			}
		}
	};
	
	/**
	 * Unbinds only while mService is set; a RuntimeException from unbindService is ignored, and
	 * nulling mService makes a repeat call do nothing.
	 */
	public void dispose() {
		if (mService != null) {
			try {
				unbindService(mServiceConn);
			}catch (RuntimeException e) {
			}
			mService = null;
			mServiceConn = null;
		}
	}

	/**
	 * Posts to the UI thread so it can be called from any thread; tapping Okay dismisses the
	 * dialog and finishes the activity, and if the window can no longer show dialogs the
	 * BadTokenException is swallowed and nothing appears.
	 */
	public void message(final String msg) {
		Runnable mRunnable;
		mRunnable = new Runnable() {
			@Override
			public void run() {
                
	            final CustomMessageDialog errorDialog;
	    		errorDialog = new CustomMessageDialog(PurchaseProductActivity.this, "Error", "Problem setting up in-app billing: " + msg);
	            errorDialog.setNeutralButton("Okay", new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    errorDialog.dismiss();
                        if(PurchaseProductActivity.this != null) PurchaseProductActivity.this.finish();
	                }
	            });
                try{errorDialog.show();}catch(WindowManager.BadTokenException b){}
			}
		};
		runOnUiThread(mRunnable);
	}
	
	// interface to store in-app purchase callback methods
	public interface OnConnectedListener{
		/**
		 * Called once billing is bound and both item types are supported; onError receives the
		 * text that message shows to the user.
		 */
		public void onConnected();
		public void onError(String msg);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Releasing the billing binding here keeps it from outliving the activity.
		dispose();
	}
}
