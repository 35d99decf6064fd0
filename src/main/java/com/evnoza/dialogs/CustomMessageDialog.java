/*
 * Provides a themed Dialog with a title, a message, up to three text buttons and two title
 * dividers. All of them are found by fixed ids, either in the default layout or in a layout the
 * caller supplies. Every method after the constructors checks its views for null first, so a
 * custom layout may leave any of these ids out. The button setters make a button visible and give
 * it its text and listener. A button that is never set keeps the visibility it has in the layout.
 * Clicking a button runs only the caller's listener and does not dismiss the dialog; the caller
 * has to call dismiss, as SubscribeActivity's Okay button does.
 */
package com.evnoza.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evnoza.R;

public class CustomMessageDialog extends Dialog {

	TextView titleView;
	TextView messageView;
	TextView positiveBtn;
	TextView neutralBtn;
	TextView negativeBtn;
	View titleDivOne, titleDivTwo;

	/**
	 * Sets the title and message text without null checks, so dialog_custom_message must contain
	 * the title and message ids.
	 */
	public CustomMessageDialog(Context context, String title, String message) {
		super(context, R.style.AppDialog);
		setContentView(R.layout.dialog_custom_message);
		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.message);
		positiveBtn = (TextView) findViewById(R.id.positiveBtn);
		neutralBtn = (TextView) findViewById(R.id.neutralBtn);
		negativeBtn = (TextView) findViewById(R.id.negativeBtn);
		titleDivOne = findViewById(R.id.titleDivDark);
		titleDivTwo = findViewById(R.id.titleDivLight);

		titleView.setText(title);
		messageView.setText(message);
	}

	/**
	 * Any id missing from customLayoutId leaves its field null, and later calls then do nothing
	 * for that view.
	 */
	public CustomMessageDialog(Context context, String title, String message,
			int customLayoutId) {
		super(context, R.style.AppDialog);
		setContentView(customLayoutId);
		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.message);
		positiveBtn = (TextView) findViewById(R.id.positiveBtn);
		neutralBtn = (TextView) findViewById(R.id.neutralBtn);
		negativeBtn = (TextView) findViewById(R.id.negativeBtn);
		titleDivOne = findViewById(R.id.titleDivDark);
		titleDivTwo = findViewById(R.id.titleDivLight);
		if (titleView != null)
			titleView.setText(title);
		if (messageView != null)
			messageView.setText(message);
	}

	/**
	 * Takes a String, so a call with a String argument uses this overload. It writes into the
	 * layout's title view rather than the dialog window's own title.
	 */
	public void setTitle(String title) {
		if (titleView != null)
			titleView.setText(title);
	}

	public void setMessage(String message) {
		if (messageView != null)
			messageView.setText(message);
	}

	/**
	 * The listener replaces any earlier one on this button. A button hidden in the layout appears
	 * only once this is called.
	 */
	public void setPositiveButton(String buttonText,
			View.OnClickListener listener) {
		if (positiveBtn != null) {
			positiveBtn.setVisibility(View.VISIBLE);
			positiveBtn.setText(buttonText);
			positiveBtn.setOnClickListener(listener);
		}
	}

	public void setNeutralButton(String buttonText,
			View.OnClickListener listener) {
		if (neutralBtn != null) {
			neutralBtn.setVisibility(View.VISIBLE);
			neutralBtn.setText(buttonText);
			neutralBtn.setOnClickListener(listener);
		}
	}

	public void setNegativeButton(String buttonText,
			View.OnClickListener listener) {
		if (negativeBtn != null) {
			negativeBtn.setVisibility(View.VISIBLE);
			negativeBtn.setText(buttonText);
			negativeBtn.setOnClickListener(listener);
		}
	}
	
	/**
	 * Acts only when the title view and both dividers exist. If a layout lacks either divider, the
	 * title stays visible.
	 */
	public void hideTitle(){
		if(titleView != null &&titleDivOne != null && titleDivTwo!= null ){
			titleView.setVisibility(View.GONE);
			titleDivOne.setVisibility(View.GONE);
			titleDivTwo.setVisibility(View.GONE);
		}
	}
	public void showTitle(){
		if(titleView != null &&titleDivOne != null && titleDivTwo!= null ){
			titleView.setVisibility(View.VISIBLE);
			titleDivOne.setVisibility(View.VISIBLE);
			titleDivTwo.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Hides only the two dividers and leaves the title text showing.
	 */
	public void hideTitleDiv(){
		if(titleDivOne != null &&titleDivTwo!= null ){
			titleDivOne.setVisibility(View.GONE);
			titleDivTwo.setVisibility(View.GONE);
		}
	}
	public void showTitleDiv(){
		if(titleDivOne != null &&titleDivTwo!= null ){
			titleDivOne.setVisibility(View.VISIBLE);
			titleDivTwo.setVisibility(View.VISIBLE);
		}
	}
	public void hideMessage(){
		if(messageView!= null){
			messageView.setVisibility(View.GONE);
		}
	}
	public void showMessage(){
		if(messageView!= null){
			messageView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * These show and hide pairs switch between VISIBLE and GONE. GONE also releases the button's
	 * space in the layout.
	 */
	public void showPositiveButton(){
		if(positiveBtn!= null){
			positiveBtn.setVisibility(View.VISIBLE);
		}
	}
	public void hidePositiveButton(){
		if(positiveBtn!= null){
			positiveBtn.setVisibility(View.GONE);
		}
	}
	public void showNeutralButton(){
		if(neutralBtn!= null){
			neutralBtn.setVisibility(View.VISIBLE);
		}
	}
	public void hideNeutralButton(){
		if(neutralBtn!= null){
			neutralBtn.setVisibility(View.GONE);
		}
	}
	public void showNegativeButton(){
		if(negativeBtn!= null){
			negativeBtn.setVisibility(View.VISIBLE);
		}
	}
	public void hideNegativeButton(){
		if(negativeBtn!= null){
			negativeBtn.setVisibility(View.GONE);
		}
	}

}
