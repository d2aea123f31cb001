/*
 * Builds four stroke paints for lines, plus one paint for nodes that only sets an alpha. The
 * mistake colour reads GameData.modeId once, in the constructor, so a later mode change does not
 * alter an existing instance. adjustPaintsSize rescales the stroke widths after construction.
 */
package com.lorrera.cutthesheep;

import android.graphics.Color;
import android.graphics.Paint;

public class PaintManager 
{
	public Paint targetLinesPaint = null;
	public Paint mistakeLinesPaint = null;
	public Paint selectedLinesPaint = null;
	public Paint linesPaint = null;
	public Paint targetNodesPaint = null;
	
	int freeLineColor = 0;
	int selectedLineColor = 0;
	int completedLineColor = 0;
	int mistakeLineColor = 0;
	
	public PaintManager()
	{
		freeLineColor = Color.RED;
		selectedLineColor = Color.argb(255, 153, 222, 235);
		completedLineColor = Color.argb(255, 71, 118, 47);
		mistakeLineColor = GameData.modeId == 0 ? Color.WHITE : Color.YELLOW;
		
		targetNodesPaint = new Paint();
		targetNodesPaint.setAlpha(235);
		
		targetLinesPaint = new Paint();
		targetLinesPaint.setAntiAlias(true);
		// setColor also replaces the alpha, so setAlpha must follow it; swapping the two calls
		// would leave the paint fully opaque.
		targetLinesPaint.setColor(freeLineColor);
		targetLinesPaint.setStrokeCap(Paint.Cap.ROUND);
		targetLinesPaint.setStrokeJoin(Paint.Join.ROUND);
		targetLinesPaint.setStrokeWidth(10.0f);
		targetLinesPaint.setAlpha(100);
		
		linesPaint = new Paint();
		linesPaint.setAntiAlias(true);
		linesPaint.setColor(completedLineColor);
		linesPaint.setStrokeCap(Paint.Cap.ROUND);	
		linesPaint.setStrokeJoin(Paint.Join.ROUND);
		linesPaint.setStrokeWidth(3.0f);
		linesPaint.setAlpha(230);
		
		mistakeLinesPaint = new Paint();
		mistakeLinesPaint.setAntiAlias(true);
		mistakeLinesPaint.setColor(mistakeLineColor);
		mistakeLinesPaint.setStrokeCap(Paint.Cap.ROUND);	
		mistakeLinesPaint.setStrokeJoin(Paint.Join.ROUND);
		mistakeLinesPaint.setStrokeWidth(4.0f);
		mistakeLinesPaint.setAlpha(160);
		
		selectedLinesPaint = new Paint();
		selectedLinesPaint.setAntiAlias(true);
		selectedLinesPaint.setColor(selectedLineColor);
		selectedLinesPaint.setStrokeCap(Paint.Cap.ROUND);
		selectedLinesPaint.setStrokeJoin(Paint.Join.ROUND);
		selectedLinesPaint.setStrokeWidth(6.0f);
		selectedLinesPaint.setAlpha(170);
	}
	
	/**
	 * Multiplies the current widths rather than the base ones, so repeated calls compound: scaling
	 * by 1.5 twice turns 10 into 22.5. targetNodesPaint is left untouched.
	 */
	public void adjustPaintsSize(float scale)
	{
		targetLinesPaint.setStrokeWidth(targetLinesPaint.getStrokeWidth() * scale);
		linesPaint.setStrokeWidth(linesPaint.getStrokeWidth() * scale);
		mistakeLinesPaint.setStrokeWidth(mistakeLinesPaint.getStrokeWidth() * scale);
		selectedLinesPaint.setStrokeWidth(selectedLinesPaint.getStrokeWidth() * scale);
	}
}
