/*
 * Draws a full-screen menu: an optional stretched background bitmap, a translucent black overlay,
 * an optional logo with a caption, and a column of item titles. A touch that lifts on a title's
 * row records that row's index in lastPressedElement. onDraw computes every scaled size the first
 * time it runs, measured against a 320x480 reference. onTouchEvent depends on startPosition and
 * scaledFontSize from that first draw, so a touch before any draw tests against zero values.
 */
package com.lorrera.cutthesheep;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MenuView extends View
{
	/**
	 * Static, so the bitmap assigned here is shared by every MenuView; each instance draws it only
	 * when its own drawBackBitmap is true.
	 */
	static Bitmap backBitmap = null;
	Bitmap logo = null;
	boolean drawLogo = false;
	boolean drawBackBitmap = false;
	
	float logoX = 10;
	float logoY = 30;
	float scaledLogoX = 0;
	float scaledLogoY = 0;
	float logoWidth = 300;
	float logoHeight = 160;
	float scaledLogoWidth = 0;
	float scaledLogoHeight = 0;
	
	float scaleX = 0;
	float scaleY = 0;
	
	float startPosition = 0;
	
	float menuX = 70;
	
	float scaledMenuX = 0;
	float fontSize = 34;
	float scaledFontSize = 0;
	
	public int backAlpha = 200;
	
	ArrayList<MenuItem> items = null;
	
	class MenuItem
	{
		MenuItem(String atitle)
		{
			title = atitle;
		}
		MenuItem(String atitle, int aheight, boolean abold)
		{
			title = atitle;
			height = aheight;
			bold = abold;
		}
		
		String title = "";
		int height = 50;
		boolean bold = false;
	}
	
	int lastPressedElement = -1;
	
	public MenuView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		items = new ArrayList<MenuItem>();
	}

	/**
	 * Does its work only while scaleX is still zero, so the in-place multiply of item heights runs
	 * once per view. In portrait, a 640x960 view gives scale 2 on both axes, a menu x of 140 and a
	 * font size of 68.
	 */
	private void adjustScalesIfNeeded()
	{
		if (scaleX != 0)
			return;
		scaleX = getWidth()/320.0f;
		scaleY = getHeight()/480.0f;
		
		// In landscape, an 800x480 view gives scaleX 2.5 and scaleY 1. scaleX is then forced to 1
		// so text and logo keep their proportions, and the menu column moves to 170.
		if (getWidth() > getHeight())
		{
			scaleX = scaleY;
			menuX = 170;
		}
		
		scaledLogoWidth = logoWidth*scaleX;
		scaledLogoHeight = logoHeight*scaleY;
		scaledLogoX = logoX*scaleX;
		scaledLogoY = logoY * scaleY;
		
		scaledMenuX = menuX * scaleX;
		scaledFontSize = fontSize * scaleX;
		
		float itemsHeight = 0;
		for (MenuItem mi : items)
		{
			mi.height *= scaleY;
			itemsHeight += mi.height;
		}
		// Example at scale 1: three default items in a height of 480 total 150, so the start is
		// 165. With the logo shown, 165 is less than 30+160+34, so the start moves to 258, one
		// font height below that bound.
		startPosition = (getHeight()/2.0f) - (itemsHeight/2.0f); 
		if (drawLogo && logo != null)
			if (startPosition < scaledLogoY + scaledLogoHeight + scaledFontSize)
				startPosition = scaledLogoY + scaledLogoHeight + scaledFontSize + scaledFontSize;
	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{
		adjustScalesIfNeeded();
		
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setAlpha(backAlpha);
		
		if (drawBackBitmap && backBitmap != null)
		{			
			canvas.drawBitmap(backBitmap, 
					new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight()), 
					new Rect(0, 0, getWidth(), getHeight()), new Paint());  
		}
		
		// Drawn after the background so that backAlpha (200 of 255 by default) dims it.
		canvas.drawRect(0, 0, getWidth(), getHeight(), p);
		
		
		if (drawLogo && logo != null)
		{
			canvas.drawBitmap(logo, 
					new Rect(0, 0, logo.getWidth(), logo.getHeight()), 
					new Rect((int)scaledLogoX, 
							(int)scaledLogoY, 
							(int)(scaledLogoX + scaledLogoWidth), 
							(int)(scaledLogoY + scaledLogoHeight)), 
							new Paint());
			
			Paint textPaint = new Paint();
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(scaledFontSize);			
			Typeface tface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/42449.ttf");
			textPaint.setTypeface(tface);
			canvas.drawText( "Match 2", scaledLogoX, scaledLogoY, textPaint);
		}
		
		Paint textPaint = new Paint();
		textPaint.setColor(Color.YELLOW);
		textPaint.setTextSize(scaledFontSize);
		Typeface tface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/42112.ttf");
		textPaint.setTypeface(tface);
		float curPos = startPosition;		
		for (MenuItem mi : items)
		{
			canvas.drawText(mi.title, scaledMenuX, curPos, textPaint);
			curPos += mi.height;
		}
		
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{		
		// Cleared on every event, so it holds a row only right after an ACTION_UP that hits one;
		// the next DOWN or MOVE sets it back to -1.
		lastPressedElement = -1;
		switch(event.getAction())
		{
		case MotionEvent.ACTION_UP:
			float curPos = startPosition;
			for (MenuItem mi : items)
			{
				// Each row is hit from one font height plus 4 px above its text baseline down to 4
				// px below it. With a start of 165 and a font size of 34, the first row takes y in
				// (127, 169]. The first row that matches wins.
				if (event.getY() > curPos - scaledFontSize - 4 &&
						event.getY() <= curPos + 4)
				{
					lastPressedElement = items.indexOf(mi);
					break;
				}
				curPos += mi.height;
			}
			invalidate();
			break;
		}
	
		return true;
	};
}
