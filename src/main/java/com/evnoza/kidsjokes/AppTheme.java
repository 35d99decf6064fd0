package com.evnoza.kidsjokes;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Static holder for the app typefaces; it cannot be instantiated.
 */
public class AppTheme {
	/**
	 * The Typeface to apply to all non-bold text blocks
	 */
	public static Typeface typeface;
	
	/**
	 * The Typeface to apply to all bold text blocks
	 */
	public static Typeface typefaceBold;
	
	private AppTheme() { }

	/**
	 * Applies the specified theme configuration.
	 * 
	 * @param context
	 * @param configuration
	 */
	public static void init(Context context, AppThemeConfiguration configuration) {
		// Each typeface loads only once. Later init calls with other paths keep the first fonts.
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), configuration.typefacePath);
		}

		if (typefaceBold == null) {
			typefaceBold = Typeface.createFromAsset(context.getAssets(), configuration.typefaceBoldPath);
		}
	}

	/**
	 * Recursively assign the current "typeface" to views.
	 * 
	 * @param view
	 */
	public static void apply(View view) {
		// A TextView whose current typeface is bold gets typefaceBold; any other, including one
		// with no typeface, gets typeface.
		if (view instanceof TextView) {
			TextView textview = ((TextView) view);
			Typeface oldTypeface = textview.getTypeface();
			if (oldTypeface != null && oldTypeface.isBold()) {
				textview.setTypeface(AppTheme.typefaceBold);
			} else {
				textview.setTypeface(AppTheme.typeface);
			}
		}

		// This is a separate check so every child of a group is themed recursively, down the whole
		// subtree.
		if (view instanceof ViewGroup) {
			ViewGroup v = ((ViewGroup) view);
			for (int i = 0, j = v.getChildCount(); i < j; i++) {
				apply(v.getChildAt(i));
			}
		}
	}
	
	public static class AppThemeConfiguration {
        /**
         * The file path of the typeface to use for normal text
         * e.g. "fonts/normal.ttf"
         */
        public String typefacePath;

        /**
         * The file path of the typeface to use for bold text
         * e.g. "fonts/bold.ttf"
         */
        public String typefaceBoldPath;
	}

}
