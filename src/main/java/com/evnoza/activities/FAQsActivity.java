/*
 * Fetches the FAQ list from ApiIntentService and shows it as HTML in a WebView. onCreate sets up
 * the WebView, the back button and the theme, then calls getInfo, which starts the service with a
 * ResultReceiver. The receiver turns the JSON response into HTML in the shared content field and
 * calls updateView, which loads that field on the UI thread. content begins as an error message
 * and is replaced only when the response produced at least one HTML element, so a failed or empty
 * fetch shows that message.
 */
package com.evnoza.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnoza.R;
import com.evnoza.services.ApiIntentService;
import com.evnoza.utilities.AppTheme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQsActivity extends Activity {
	WebView mContent;
	View mDoneBtn;
	/**
	 * Shown as the page when the fetch fails, throws a JSONException or yields no sections.
	 */
	String content = "Error - Could not retrieve FAQs at this time.";
	Context mContext;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_faqs);
	mContent = (WebView)findViewById(R.id.faqsContent);
	mContent.setWebViewClient(new FAQsWebViewClient());
	mContent.getSettings();
	mDoneBtn = findViewById(R.id.faqs_back);
	mDoneBtn.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	View rootView = mContent.getRootView();
	AppTheme.apply(rootView);
	getInfo();
}

public void getInfo(){
	Intent intent = new Intent(this, ApiIntentService.class);
	intent.setAction("ACTION_GET_FAQS");
	intent.putExtra("packageName", this.getPackageName());
	// With no Handler, onReceiveResult runs on whatever thread calls send, which is why updateView
	// posts its work to the UI thread.
	intent.putExtra("callback", new ResultReceiver(null) {
	    @Override
	    protected void onReceiveResult(int resultCode, Bundle resultData) {
			try {
				if (resultCode == ApiIntentService.SUCCESS) {
					String faqsHeader = "<html><body><h1>Frequently Asked Questions (FAQ)</h1>";
					StringBuilder faqsBuilder = new StringBuilder();
					if(resultData != null){
						
						// The FAQs arrive as a JSON string under "response"; a malformed string
						// throws JSONException and leaves content unchanged.
						JSONObject json = new JSONObject(resultData.getString("response"));
						JSONObject jObj;
						JSONArray sections; 
						JSONArray qas; 
						int sectionsLen, qasLen;
						
						// FAQs
						if(json.has("faqs")){
							jObj = json.getJSONObject("faqs");
							if(jObj.has("sections")){
								sections = jObj.getJSONArray("sections");
								sectionsLen = sections.length();
								// Each section becomes an h2 title followed by its question and
								// answer paragraphs, e.g.
								// {"title":"A","qa":[{"question":"Q","answer":"R"}]} appends
								// <h2>A</h2><p><strong>Q</strong></p><p>R</p>; missing keys are
								// skipped rather than failing.
								for (int i=0;i<sectionsLen; i++) {
									JSONObject section = sections.getJSONObject(i);
									
									if(section.has("title")){
										faqsBuilder.append("<h2>");
										faqsBuilder.append(section.getString("title"));
										faqsBuilder.append("</h2>");
									}
									
									if(section.has("qa")){
										qas = section.getJSONArray("qa");
										qasLen = qas.length();
										for (int j=0;j<qasLen; j++) {
											JSONObject question = qas.getJSONObject(j);
											
											if(question.has("question")){
												faqsBuilder.append("<p><strong>");
												faqsBuilder.append(question.getString("question"));
												faqsBuilder.append("</strong></p>");
											}
											
											if(question.has("answer")){
												faqsBuilder.append("<p>");
												faqsBuilder.append(question.getString("answer"));
												faqsBuilder.append("</p>");
											}
										} // END for
									}
								}
							}
						}
					}
					
					// An empty builder means no faqs, sections or fields were found, so the error
					// text stays.
					if(faqsBuilder.length() > 0){
						content = new StringBuilder(faqsHeader).append(faqsBuilder.toString()).append("</html></body>").toString();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Whatever the result, the page shows the FAQs or the error text.
			updateView();
	    }
	});

	startService(intent);
}

public void updateView(){
	// update views that need updating here
	Runnable mRunnable;
	mRunnable = new Runnable() {
		@Override
		public void run() {
			// With a base URL the HTML is taken as it is, so a '#' or '%' in it is not read as URL syntax.
			mContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		}
	};
	runOnUiThread(mRunnable);
}


@Override
public void onResume(){
   super.onResume();
}


private class FAQsWebViewClient extends WebViewClient {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning false lets the WebView open tapped links itself instead of handing them to
      // another app.
      return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
  	  super.onPageFinished(view, url);
    }
}
}
