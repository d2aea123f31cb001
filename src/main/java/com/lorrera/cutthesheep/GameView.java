/*
 * Draws the current level and routes touches, either to the game engine or to a level constructor.
 * Connections are drawn as lines and nodes as sheep bitmaps. On the first draw it fits the level
 * to the view: game-data scales, node coordinates, paint sizes and a landscape or portrait layout.
 * It then loads the bitmaps and stores half the sprite width in the engine. During play, touches
 * go to the engine only while the game is not won, help is hidden and no animation runs; in
 * construction mode, phases 1 to 3 place nodes, link them, or record moves as the solution.
 */
package com.lorrera.cutthesheep;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class GameView extends View
{
	/**
	 * Static, so every GameView shares these bitmaps; each call to loadRecources decodes them
	 * again and replaces them.
	 */
	protected static Bitmap sheep1_1 = null;
	protected static Bitmap sheep1_2 = null;
	protected static Bitmap sheep1_3 = null;
	protected static Bitmap sheep1_4 = null;
	protected static Bitmap sheep2_1 = null;
	protected static Bitmap sheep2_2 = null;
	protected static Bitmap sheep2_3 = null;
	protected static Bitmap sheep3_1 = null;
	protected static Bitmap sheep3_2 = null;
	protected static Bitmap sheep3_3 = null;
	protected static Bitmap sheep3_4 = null;
	protected static Bitmap sheep3_5 = null;
	protected static Bitmap sheep3_6 = null;
	protected static Bitmap sheep4_1 = null;
	protected static Bitmap sheep4_2 = null;
	protected static Bitmap sheep4_3 = null;
	protected static Bitmap sheep4_5 = null;
	/**
	 * Overlay drawn centred on any node whose underCutting flag is set.
	 */
	protected static Bitmap cut = null;

	public Engine engine = null;
	PaintManager paints = null;
	GlowiumActivity activity = null;
	/**
	 * Node pid_* values are indices into this list, so the order it is filled in decides which
	 * sprite each index shows.
	 */
	ArrayList<Bitmap> bitmaps = null;
	
	/**
	 * Zero means the bitmaps are not loaded yet; onDraw treats it as the signal to load them.
	 */
	int halfBitmapSize = 0;
    /**
     * Rotation is in degrees about the view centre, and scale is applied after it; both affect
     * drawing only, since onTouchEvent passes raw event coordinates to the engine.
     */
    public float canvasRotation = 0;
    public float canvasScaleX = 1;
    public float canvasScaleY = 1;
    
    /**
     * When set, connections flagged as mistakes get an extra line in the target paint, drawn
     * beneath the normal line; highlightNormal does the same for the others.
     */
    boolean highlightMistake = false;
    boolean highlightNormal = false;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paints = new PaintManager();
		// The context must be a GlowiumActivity, or this cast throws ClassCastException.
		activity  = (GlowiumActivity) context;
	}
	
	protected void loadRecources(Context context)
	{
		bitmaps = new ArrayList<Bitmap>();
		
		cut = BitmapFactory.decodeResource(context.getResources(), R.drawable.g9_cut);
		sheep1_1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep1_1);
		sheep1_2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep1_2);
		sheep1_3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep1_3);
		sheep1_4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep1_4);
		sheep2_1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep2_1);
		sheep2_2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep2_2);
		sheep2_3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep2_3);
		sheep3_1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep3_1);
		sheep3_2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep3_2);
		sheep3_3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep3_3);
		sheep3_4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep3_4);
		sheep3_5 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep3_5);
		sheep3_6 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep3_6);
		sheep4_1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep4_1);
		sheep4_2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep4_2);
		sheep4_3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep4_3);
		sheep4_5 = BitmapFactory.decodeResource(context.getResources(), R.drawable.sheep4_5);
		

		// Index order: sheep1_1 is 0, sheep2_1 is 4, sheep3_1 is 7, sheep4_1 is 13 and sheep4_5 is
		// 16.
		bitmaps.add(sheep1_1);
		bitmaps.add(sheep1_2);
		bitmaps.add(sheep1_3);
		bitmaps.add(sheep1_4);
		bitmaps.add(sheep2_1);
		bitmaps.add(sheep2_2);
		bitmaps.add(sheep2_3);
		bitmaps.add(sheep3_1);
		bitmaps.add(sheep3_2);
		bitmaps.add(sheep3_3);
		bitmaps.add(sheep3_4);
		bitmaps.add(sheep3_5);
		bitmaps.add(sheep3_6);
		bitmaps.add(sheep4_1);
		bitmaps.add(sheep4_2);
		bitmaps.add(sheep4_3);
		bitmaps.add(sheep4_5);
	}
	
	/**
	 * Hook that reload runs right after loading resources; it does nothing here.
	 */
	void configurate()
	{
	}

	@Override
	public void onDraw(Canvas canvas) 
	{
		// Runs before any drawing so node coordinates already match the view size when the level
		// is first drawn.
		scalePuzzlesIfNeeded();
		
		// The engine field must already be set here, because the engine's halfSize is written from
		// it. With a 64-pixel-wide sprite, halfBitmapSize and engine.halfSize become 32.
		if (this.halfBitmapSize == 0)
		{
			reload();
			halfBitmapSize = sheep1_1.getWidth() / 2;
			engine.halfSize = halfBitmapSize;
		}
		
        // save and restore keep the rotation and scale from carrying over into later drawing on
        // the same canvas.
        canvas.save();
        canvas.rotate(this.canvasRotation, getWidth() / 2, getHeight() / 2);
        canvas.scale(this.canvasScaleX, this.canvasScaleY);
        
        // Lines are drawn first so the node bitmaps cover their ends.
        drawLines(canvas);
        drawNodes(canvas);

        canvas.restore();
	}
	
	
	public void reload()
	{
		loadRecources(activity);
		configurate();
	}
	
	/**
	 * A game-data scaleX of 0 means the level has not been fitted yet, so this block runs once per
	 * GameData. Paint scale is the shorter side over 320: a 1280x720 view gives 720 / 320 = 2.25.
	 */
	private void scalePuzzlesIfNeeded()
	{
		GameData gd = activity.engine.gameData;
		float scale = 0;
		
		if (gd.scaleX == 0)
		{
			gd.adjustScales(getWidth(), getHeight());
			activity.engine.adjustNodesCoords();
			
			if (getWidth() > getHeight())
			{
				scale = getHeight() / 320.0f;
			} 
			else
			{
				scale = getWidth() / 320.0f;
			}
			
			paints.adjustPaintsSize(scale);
			
			if (getWidth() > getHeight())
			{
				activity.engine.level.assignLand();
			}
			else
			{
				activity.engine.level.assignPort();
			}
		}
		
	}

	/**
	 * Sprite choice goes cutted, then selected, then mistake, then ok. Half the sprite width is
	 * subtracted on both axes to centre the bitmap on the node.
	 */
	private void drawNodes(Canvas canvas) 
	{
        synchronized (this.engine.level.nodes) 
        {
	        for (Node n : this.engine.level.nodes)
	        {
	        	canvas.drawBitmap(
	        			n.cutted ? bitmaps.get(n.pid_cutted) : n.selected ? bitmaps.get(n.pid_selected) : n.mistake ? bitmaps.get(n.pid_mistake) : bitmaps.get(n.pid_ok),
	        			n.x - halfBitmapSize, n.y - halfBitmapSize, null);
	        	
	        	if (n.underCutting)
	        	{
	        		// The cut overlay is centred using its own width and height, not
	        		// halfBitmapSize.
	        		canvas.drawBitmap(cut, n.x - (cut.getWidth() / 2), n.y - (cut.getHeight() / 2), null);
	        	}
	        }
        }

	}

	/**
	 * Connections store 1-based node indices, hence the -1. The connections list is locked while
	 * it is read; the nodes list is read without its lock.
	 */
	private void drawLines(Canvas canvas) 
	{
		Node n1 = null;
		Node n2 = null;
		synchronized (this.engine.level.connections) 
		{
	        for (Connection c : this.engine.level.connections)
	        {
	        	n1 = this.engine.level.nodes.get(c.firstNodeIndex - 1);
	        	n2 = this.engine.level.nodes.get(c.lastNodeIndex - 1);
	        	
	        	if (c.mistake && this.highlightMistake)
	        	{
	        		canvas.drawLine(n1.x, n1.y, n2.x, n2.y, this.paints.targetLinesPaint);
	        	} else if (!c.mistake && this.highlightNormal)
	        	{
	        		canvas.drawLine(n1.x, n1.y, n2.x, n2.y, this.paints.targetLinesPaint);
	        	}
	        	
	        	// Paint goes selected, then mistake, then normal, drawn over any highlight line
	        	// above.
	        	canvas.drawLine(n1.x, n1.y, n2.x, n2.y, (c.selected ? this.paints.selectedLinesPaint: (c.mistake ? this.paints.mistakeLinesPaint : this.paints.linesPaint)));
	        }
		}
	}

	/**
	 * Returns true in every branch, so Android keeps sending the rest of each gesture after
	 * ACTION_DOWN.
	 */
	@Override 
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = true;
		boolean invalidate = false;
    	
    	// if constructor
    	if (this.activity.inConstruction())
    	{
    		result = onConstructorTouchEvent(event);
    		
    	} else if (!this.activity.engine.isWon && !this.activity.helpShown && !this.activity.animationStarted)
    	{
    		// touch event
	    	switch (event.getAction())
	    	{
	    	case MotionEvent.ACTION_DOWN:
	    		// On a press, the view is redrawn only if the engine reports a change and a node
	    		// ended up selected.
	    		if (this.engine.onTouchDown(event.getX(), event.getY()) && this.engine.selectedNode != null)
	    		{
	    			invalidate();
	    		}
	    		if (this.engine.fixedSheepDetected)
	    		{
	    			// A press on a fixed sheep plays sound id 2, whether or not anything else
	    			// changed.
	    			this.activity.sounds.playBeaById(2);
	    		}
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		invalidate = this.engine.onTouchMove(event.getX(), event.getY());
	    		if (invalidate) invalidate();
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		invalidate = this.engine.onTouchUp(event.getX(), event.getY());
	    		// Each lift runs the win check: if the engine reports no errors, the activity's
	    		// onWin is called.
	    		if (!this.engine.hasErrors)
	    		{
	    			this.activity.onWin();
	    		}
	    		if (invalidate) invalidate();
	    		break;
	    	// A cancelled gesture is treated like a lift, including the win check.
	    	case MotionEvent.ACTION_CANCEL:
	    		invalidate = this.engine.onTouchCancel(event.getX(), event.getY());
	    		if (!this.engine.hasErrors)
	    		{
	    			this.activity.onWin();
	    		}
	    		if (invalidate) invalidate();
	    	}
    	}
    	return result;
	}

	/**
	 * Phase 1 adds a node per tap, phase 2 links two tapped nodes, and phase 3 lets the builder
	 * play moves that are recorded; other phase values are ignored.
	 */
	public boolean onConstructorTouchEvent(MotionEvent event)
	{	
		switch (this.activity.constructorPhase)
		{
		case 1:
	    	if (event.getAction() == MotionEvent.ACTION_DOWN)
	    	{
	    		addNode(event.getX(), event.getY());
	    		invalidate();
	    	}
			break;
		case 2:
	    	if (event.getAction() == MotionEvent.ACTION_DOWN)
	    	{
	    		tryAddConnection(event.getX(), event.getY());
	    		invalidate();
	    	}
			break;
		case 3:
			mixPhaseHandler(event);
			break;
		}

		return true;
	}

	void mixPhaseHandler(MotionEvent event)
	{
		boolean result = false;
		switch (event.getAction())
    	{
    	case MotionEvent.ACTION_DOWN:
    		if (this.engine.onTouchDown(event.getX(), event.getY()))
    		{
    			invalidate();
    		}
    		break;
    	case MotionEvent.ACTION_MOVE:
    		result = this.engine.onTouchMove(event.getX(), event.getY());
    		if (result) invalidate();
    		break;
    	case MotionEvent.ACTION_UP:
    	{
    		result = this.engine.onTouchUp(event.getX(), event.getY());
    		
    		// lastChange is compared by reference, so each new engine change adds exactly one
    		// Connection to the solution, even if later lifts report the same object.
    		if (lastAddedConnection != this.engine.lastChange)
    		{
    			lastAddedConnection = this.engine.lastChange;
    			if (lastAddedConnection != null)
    				engine.level.solution.add(new Connection(lastAddedConnection));
    		}
    		
    		if (result) invalidate();
    		break;
    	}
    	case MotionEvent.ACTION_CANCEL:
    		result = this.engine.onTouchCancel(event.getX(), event.getY());
    		if (result) invalidate();
    		break;
    	}
	}
	
	/**
	 * Holds the first tapped node of a pending connection between taps in phase 2.
	 */
	Node firstNode = null;
	/**
	 * On the first tap it selects a node, if one is hit. The second tap must hit a different node
	 * and must not duplicate an existing connection; otherwise firstNode stays pending and the
	 * next tap tries again.
	 */
	void tryAddConnection(float x, float y)
	{
		if (firstNode == null)
		{
			firstNode = this.activity.engine.findNode(x, y);
			if (firstNode != null)
			{
	    		firstNode.selected = true;
	    		firstNode.free = false;
			}
		}
		else
		{
			Node lastNode = this.activity.engine.findNode(x, y);
    		
    		if (lastNode != null && firstNode != lastNode)
    		{
    			// indexOf + 1 gives the 1-based indices that Connection uses everywhere else, such
    			// as in drawLines.
    			int first = this.activity.engine.level.nodes.indexOf(firstNode) + 1;
    			int last =  this.activity.engine.level.nodes.indexOf(lastNode) + 1;
    			
    			Connection c = new Connection(first, last);
    			if (!this.activity.engine.hasTheSame(c))
    			{
    				firstNode.selected = false;
    	    		firstNode.free = false;
    	    		lastNode.free = false;
    	    		
    	    		// The target list gets c, and the live connections list gets a separate
    	    		// Connection built from it.
    	    		this.activity.engine.level.targetConnections.add(c);
    	    		this.activity.engine.level.connections.add(new Connection(c));
    	    		
    	    		firstNode = null;
    			}
    		}
		}
	}
	
	/**
	 * The last engine change already added to the solution in phase 3.
	 */
	public Connection lastAddedConnection = null;
	
	void addNode(float x, float y)
	{
		// The node is placed at the raw touch point, with no spacing check.
		this.activity.engine.level.nodes.add(new Node(x, y));
	}
}
