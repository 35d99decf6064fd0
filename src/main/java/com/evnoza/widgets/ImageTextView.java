/*
 * Draws a TextView's text and compound drawables as one block centred in the view, instead of
 * pinning the drawables to the view's edges. onDraw paints the background, reads each drawable at
 * its intrinsic size, and lays the text out in the width the side drawables leave. It then places
 * each drawable on an edge of the centred block and draws the text last, in the middle. The
 * compound drawable padding counts only on a side that has a drawable.
 */
package com.evnoza.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class ImageTextView extends TextView
{
	
	public ImageTextView(Context context) 
	{
		super(context);
	}

	public ImageTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public ImageTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	/**
	 * The superclass drawing is not called, so the background, drawables and text appear only as
	 * this method draws them.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas)
	{
		Drawable background = getBackground();
		if(background != null)
		{
			background.setBounds(0, 0, getWidth(), getHeight());
			background.draw(canvas);
		}
		
		CharSequence text = getText();
		
		// The array is ordered left, top, right, bottom, matching indices 0 to 3 below. A missing
		// drawable leaves its sizes and padding at zero.
		Drawable[] drawables = getCompoundDrawables();
		
		int paddingTop = getPaddingTop();
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();
		int compoundDrawablePadding = getCompoundDrawablePadding();
		
		int topDrawableWidth = 0;
		int topDrawableHeight = 0;
		
		int leftDrawableWidth = 0;
		int leftDrawableHeight = 0;
		
		int rightDrawableWidth = 0;
		int rightDrawableHeight = 0;
		
		int bottomDrawableWidth = 0;
		int bottomDrawableHeight = 0;
		
		int topDrawablePadding = 0;
		int leftDrawablePadding = 0;
		int rightDrawablePadding = 0;
		int bottomDrawablePadding = 0;
		
		int textWidth = 0;
		int textHeight = 0;
		
		if(drawables[1] != null)
		{
			topDrawableWidth = drawables[1].getIntrinsicWidth();
			topDrawableHeight = drawables[1].getIntrinsicHeight();
			topDrawablePadding = compoundDrawablePadding;
		}
		
		if(drawables[0] != null)
		{
			leftDrawableWidth = drawables[0].getIntrinsicWidth();
			leftDrawableHeight = drawables[0].getIntrinsicHeight();
			leftDrawablePadding = compoundDrawablePadding;
		}
		
		if(drawables[2] != null)
		{
			rightDrawableWidth = drawables[2].getIntrinsicWidth();
			rightDrawableHeight = drawables[2].getIntrinsicHeight();
			rightDrawablePadding = compoundDrawablePadding;
		}
		
		if(drawables[3] != null)
		{
			bottomDrawableWidth = drawables[3].getIntrinsicWidth();
			bottomDrawableHeight = drawables[3].getIntrinsicHeight();
			bottomDrawablePadding = compoundDrawablePadding;
		}
		
		boolean hasText = false;
		
		// This is a copy of the view's paint, so setting the colour before drawing the text leaves
		// the view's own paint unchanged.
		TextPaint paint = new TextPaint(getPaint());
		
		Layout textLayout = null;
		
		if(text != null && text.length() > 0)
		{
			hasText = true;
			
			// The available width is the view width less the horizontal padding and both side
			// drawables with their spacing.
			textWidth = getWidth() - paddingLeft - leftDrawableWidth - leftDrawablePadding - paddingRight - rightDrawableWidth - rightDrawablePadding;
			int textMaxHeight = getHeight() - paddingTop - topDrawableHeight - topDrawablePadding - paddingBottom - bottomDrawableHeight - bottomDrawablePadding;
			
			float measuredWidth = paint.measureText(text, 0, text.length());
			
			// The layout takes the smaller of the available and measured widths, so short text
			// gets a layout its own width, rounded up so it still fits on one line, and long text
			// wraps. For example, with 140 px available and 89.6 px measured, the layout is 90 px wide.
			textLayout = new StaticLayout(text, paint, (int) Math.ceil(Math.min(textWidth, measuredWidth)), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
			
			// From here on, textWidth is the laid-out width rather than the available width, so
			// the block shrinks to fit short text.
			textWidth = textLayout.getWidth();
			textHeight = textLayout.getHeight();
		}
		
		// This is the middle row: the side drawables, their spacing and the text. The maxima that
		// follow let a wider top or bottom drawable, or a taller side drawable, set the block's
		// size instead.
		int actualWidth = leftDrawableWidth
						  + leftDrawablePadding
						  + textWidth
						  + rightDrawablePadding
						  + rightDrawableWidth;
		int actualHeight = topDrawableHeight
							+ topDrawablePadding
							+ textHeight
							+ bottomDrawablePadding
							+ bottomDrawableHeight;
		
		actualWidth = Math.max(actualWidth, topDrawableWidth);
		actualWidth = Math.max(actualWidth, bottomDrawableWidth);
		
		actualHeight = Math.max(actualHeight, leftDrawableHeight);
		actualHeight = Math.max(actualHeight, rightDrawableHeight);
		
		if(drawables[0] != null)
		{
			// The drawable is centred vertically on the whole view and starts at the block's left
			// edge. For example, with a view 200 px wide and a block 120 px wide, it starts at x =
			// 40.
			int top = (getHeight() - leftDrawableHeight) / 2;
			int left = (getWidth() - actualWidth) / 2;
			int right = left + leftDrawableWidth;
			int bottom = top + leftDrawableHeight;
			
			drawables[0].setBounds(left, top, right, bottom);
			drawables[0].draw(canvas);
		}
		
		if(drawables[1] != null)
		{
			// The top drawable sits at the top edge of the vertically centred block and is centred
			// horizontally on the view.
			int top = (getHeight() - actualHeight) / 2;
			int left = (getWidth() - topDrawableWidth) / 2;
			int right = left + topDrawableWidth;
			int bottom = top + topDrawableHeight;
			
			drawables[1].setBounds(left, top, right, bottom);
			drawables[1].draw(canvas);
		}
		
		if(drawables[2] != null)
		{
			int top = (getHeight() - rightDrawableHeight) / 2;
			// The drawable's right edge lands on the block's right side. With 200 and 120 that
			// edge is x = 160, so a 24 px drawable starts at 136.
			int left = (getWidth() + actualWidth) / 2 - rightDrawableWidth;
			int right = left + rightDrawableWidth;
			int bottom = top + rightDrawableHeight;
			
			drawables[2].setBounds(left, top, right, bottom);
			drawables[2].draw(canvas);
		}
		
		if(drawables[3] != null)
		{
			// The bottom edge of the drawable lands on the bottom edge of the centred block.
			int top = (getHeight() + actualHeight) / 2 - bottomDrawableHeight;
			int left = (getWidth() - bottomDrawableWidth) / 2;
			int right = left + bottomDrawableWidth;
			int bottom = top + bottomDrawableHeight;
			
			drawables[3].setBounds(left, top, right, bottom);
			drawables[3].draw(canvas);
		}
		
		if(hasText)
		{
			// Saving and restoring the canvas keeps the translation below from affecting any later
			// drawing on this canvas.
			canvas.save();
			
			// The text is drawn in the default colour of the view's text colour list.
			paint.setColor(getTextColors().getDefaultColor());
			
			// The text sits between its side drawables in the centred row, and below the top
			// drawable in the centred column.
			canvas.translate((getWidth() - leftDrawableWidth - leftDrawablePadding - textWidth - rightDrawablePadding - rightDrawableWidth) / 2 + leftDrawableWidth + leftDrawablePadding,
					(getHeight() - topDrawableHeight - topDrawablePadding - textHeight - bottomDrawablePadding - bottomDrawableHeight) / 2 + topDrawableHeight + topDrawablePadding);
			
			textLayout.draw(canvas);
		
			canvas.restore();
		}
	}
}
