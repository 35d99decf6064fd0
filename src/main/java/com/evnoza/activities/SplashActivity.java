/*
 * Shows the splash layout for SPLASH_DISPLAY_LENGTH milliseconds, 2000 by default, then starts
 * this app's activity for the "com.evnoza.intent.action.MAIN" action and finishes. onResume posts
 * a delayed CONTINUE message and onPause removes it, so leaving the screen stops the launch and
 * coming back restarts the full delay.
 */
package com.evnoza.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.WebView;

import com.evnoza.R;

public class SplashActivity extends Activity{


	public static final int CONTINUE = 1;
	  protected int SPLASH_DISPLAY_LENGTH = 2000;
	  private ContinuationHandler mHandler;
	  
	  @Override
	  protected void onCreate(Bundle bundle) {
		// The no-title feature has to be requested before the content view is set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(bundle);
	    new WebView(this);
	    setContentView(R.layout.activity_splash);
	    
	    mHandler = new ContinuationHandler(this);
	  }

	  @Override
	  protected void onResume() {
	    super.onResume();
	    startSplash();
	  }
	  
	  @Override
	  protected void onPause() {
	    super.onPause();
	    cancelSplash();
	  }
	  
	  private void startSplash() {
	    mHandler.sendEmptyMessageDelayed(CONTINUE, SPLASH_DISPLAY_LENGTH);
	  }
	  
	  private void cancelSplash() {
	    mHandler.removeMessages(CONTINUE);
	  }

	  
	  /**
	   * Handles only CONTINUE; setPackage keeps the intent from resolving to another app's
	   * activity.
	   */
	  static public class ContinuationHandler extends Handler {
		  
		    SplashActivity activity;

		    ContinuationHandler(SplashActivity activity) {
		        this.activity = activity;
		    }
		  
		    public void handleMessage(Message msg) {
		      switch(msg.what) {
		      case CONTINUE:
		        Intent mainIntent = new Intent("com.evnoza.intent.action.MAIN").setPackage(this.activity.getPackageName());
		        this.activity.startActivity(mainIntent);
		        this.activity.finish();
		        break;
		      }
		    }
		  }
}
