package com.evnoza.helpers;

import android.content.Context;
import android.os.Build;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evnoza.R;

public class AdHelper {
	/**
	 * Request an interstitial ad to display
	 * @param count
	 * @return the incremented count
	 */
	public static int getInterstitialAd(final Context context, int count) {
		// Each entry is an exact count value that triggers an interstitial; any count not listed
		// shows nothing this time.
		final int[] inputArray = context.getResources().getIntArray(R.array.interstitial_ad_counts);
		
		//Determine if showing an intersitial this time around
		boolean showAd = false;
		for(int n:inputArray){
	        if(count == n){
	            showAd = true;
	            break;
	        }
	    }
		
		// Ads are requested only above Froyo; on older devices nothing loads, but the count is
		// still incremented below.
		if(showAd && Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
		    // Create the interstitial.
		    final InterstitialAd interstitial = new InterstitialAd(context);
		    interstitial.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_id));

		    // Create ad request.
		    AdRequest adRequest = new AdRequest.Builder().build();

		    // Begin loading your interstitial.
		    interstitial.loadAd(adRequest);
		    
		 // Set the AdListener.
		    interstitial.setAdListener(new AdListener() {
		        // show() waits for onAdLoaded so the interstitial appears only once it has fully
		        // loaded.
		        public void onAdLoaded() {
		            interstitial.show();
		            
		            //Log Flurry event
	    		    FlurryAgent.logEvent("Ad - Interstitial Displayed");
		        } 
		    });
		}
		
		// The count always advances, ad or not, so the caller must keep the returned value for the
		// next call.
		return count + 1;
		
	}
	
	/**
	 * The banner is loaded only above Froyo; below that the AdView is left untouched.
	 */
	public static void getBannerAd(final Context context, final AdView adView) {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
		    // Create ad request.
		    AdRequest adRequest = new AdRequest.Builder().build();
	
		    // Begin loading your banner.
		    adView.loadAd(adRequest);
		    
		 	// Set the AdListener.
		    adView.setAdListener(new AdListener() {
		        public void onAdLoaded() {
		        	//Log Flurry event
		    		FlurryAgent.logEvent("Ad - Banner Displayed");
		        } 
		    });
		}
		
	}
	
}
