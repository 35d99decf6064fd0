package com.evnoza.kidsjokes.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.actionbarsherlock.view.ActionProvider;
import com.evnoza.kidsjokes.R;

/**
 * The share item's action view: a share button whose click the screen sets.
 */
public class ShareActionProvider extends ActionProvider {

	/**
	 * Kept because the action view is built later, in onCreateActionView, and needs a context to
	 * inflate into.
	 */
	private final Context mContext;

	public ShareActionProvider(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public View onCreateActionView() {
		ImageButton button = new ImageButton(mContext);
		button.setImageResource(R.drawable.share);
		// The content description is the button's only text; screen readers and the start test
		// find the share button by it.
		button.setContentDescription(mContext.getString(R.string.share));
		return button;
	}
}
