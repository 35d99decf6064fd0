/*
 * Feeds the action bar's navigation dropdown. The closed spinner shows "Home" or "Favorites",
 * chosen from the position, the shared App.page value and the simple class name of the hosting
 * context. The open list hides its first row.
 */
package com.evnoza.kidsjokes.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evnoza.kidsjokes.App;
import com.evnoza.kidsjokes.R;

public class ActionBarArrayAdapter extends ArrayAdapter<String> 
{
	private Context mContext;

	public ActionBarArrayAdapter(Context context, String[] objects) 
	{
		super(context, 0, objects);
		mContext = context;
	}
	
	/**
	 * Row 0 is replaced by a zero-size GONE TextView, so it takes no space in the open list. The
	 * other rows come from the base adapter with null passed, so no recycled view is reused.
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent) 
	{
		View view;
		if (position == 0) 
		{
			TextView tv = new TextView(getContext());
			tv.setVisibility(View.GONE);
			tv.setHeight(0);
			tv.setWidth(0);
			view = tv;
		}
		else
		{
			view = super.getDropDownView(position, null, parent);
		}
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// For example, a context of class JokesActivity gives "JokesActivity", which the contains
		// checks below match.
		String page = mContext.getClass().getSimpleName();
		
		if (convertView == null) 
		{
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.simple_dropdown_item_actionbar, null);
		}

		// Positions 1 and 2 set their labels directly. Any other position shows "Favorites" only
		// when App.page equals "Favorites" and the host class name contains JokesActivity or
		// JokeActivity, and shows "Home" otherwise.
		if(position == 1)
		{
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setText("Home");
		}
		else if(position == 2)
		{
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setText("Favorites");
		}
		else if((App.page.equals("Favorites")) && (page.contains("JokesActivity") || page.contains("JokeActivity")) )
		{
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setText("Favorites");
		}
		else
		{
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setText("Home");
		}
		return convertView;
	}
}
