/*
 * Loads one app-wide typeface from an asset path and applies it recursively to view trees.
 */
package com.evnoza.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AppTheme {

    public static Typeface typeface;

    private AppTheme() {}

    public static void init(Context context, AppThemeConfiguration config) {

        // Only the first call loads anything, so later calls ignore their configuration and the
        // first path given wins.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), config.typefacePath);
        }

    }

    /**
     * Walks the whole hierarchy depth-first. It sets the typeface on every TextView, including
     * subclasses such as buttons, and recurses into each ViewGroup's children.
     */
    public static void apply(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTypeface(typeface);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                apply(child);
            }
        }
    }

    public static class AppThemeConfiguration {
        public String typefacePath;
    }

}
