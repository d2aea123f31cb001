/*
 * Runs one level of the puzzle. It owns the Level and the GameData, loads the current level,
 * scales its coordinates to the screen and recomputes mistake flags after every change. The
 * constructor loads settings before calling restart, because restart reads the saved level number
 * and the scales. Touches follow a fixed order: onTouchDown picks a movable node, onTouchMove
 * drags it inside the level bounds, and onTouchUp or onTouchCancel releases it and checks again.
 * The shared static GameData.modeId picks which check runs.
 */
package com.lorrera.cutthesheep;

import android.content.Context;

import java.util.Iterator;

public class Engine {

    public Level level = null;
    
    public GameData gameData = null;  
    
    /**
     * Set by checkAndImprove. The constructor runs restart, so this value is replaced before any
     * caller can read it.
     */
    public boolean hasErrors = true;
    
    /**
     * Passed along with the touch point to Node.isIn for hit testing.
     */
    public float halfSize = 0;    
    
    public boolean isWon=false;
    
   
    Context context=null;
    Node selectedNode=null;
    Node lastTappedNode=null;
    boolean fixedSheepDetected=false;
    
    public Connection lastChange=null;
    
    public Engine(Context aContext)
    {
    	context=aContext;
    	level = new Level();
    	gameData = new GameData(aContext);
    	gameData.loadSettings();
    	
    	restart();
    }
    
    public void restart() 
    {
    	isWon = false;
    	level.loadLevel(context, gameData.currentLevel);
        // A scale of 0 means adjustScales was never called, and scales of 1 change nothing, so
        // both skip rescaling.
        if (gameData.scaleX!=0 && (gameData.scaleX!=1 || gameData.scaleY!=1)) adjustNodesCoords();
        checkAndImprove();
    }
    
    public boolean allTargetsFilled()
    {
        boolean result = true;

        for (Connection c : level.connections) {        	
        	if(c.mistake)result = false;
    	}
        return result;        
    }
    
    /**
     * Mode 0 starts with everything flagged and clears the flags of crossing edges. Any other mode
     * starts with no flags and flags the crossing edges. So hasErrors means something different in
     * each mode.
     */
    public void checkAndImprove() 
	{
    	if (GameData.modeId == 0){
	    	fillMistakes();
	    	hasErrors = tryTangle();
    	} else{
	    	clearMistakes();
	    	hasErrors = tryWin();
    	}
    }

    /**
     * Compares every connection with every other connection, so each pair is tested twice. When
     * MathTasks.isLinesCross reports a crossing, both edges and their four end nodes lose their
     * flag. The result is true if any connection still crosses nothing, which relies on
     * fillMistakes having run first.
     */
    boolean tryTangle() {
    	// connections refer to nodes by 1-based indices
    	for (Connection c : level.connections) {  
            Node n1=level.nodes.get(c.firstNodeIndex-1);
            Node n2=level.nodes.get(c.lastNodeIndex-1);
    		for (Connection c2 : level.connections) {  
    			if (c==c2) continue;
                Node n12=level.nodes.get(c2.firstNodeIndex-1);
                Node n22=level.nodes.get(c2.lastNodeIndex-1);            
                if (MathTasks.isLinesCross(n1.x, n1.y, n2.x, n2.y, n12.x, n12.y, n22.x, n22.y))
                {           			
                	n1.mistake=false; 
                	n2.mistake=false;
                	n12.mistake=false; 
                	n22.mistake=false;
                	c.mistake=false;
                	c2.mistake=false;
                }
            }
    	}
    	
    	boolean hasMistake=false;
    	Iterator<Connection> cons=level.connections.iterator();
    	while (cons.hasNext())
        {
    		Connection c= cons.next();
        	if (c.mistake) 
        	{
        		hasMistake=true;
        		break;
        	}
        }
    	
		return hasMistake;
	}
    
    /**
     * Flags both edges and all four end nodes of each crossing pair, and returns whether any pair
     * crossed. It only sets flags, so checkAndImprove clears them first.
     */
    boolean tryWin() 
	{    	
    	boolean mistake=false;
    	for (Connection c : level.connections) {  
            Node n1=level.nodes.get(c.firstNodeIndex-1);
            Node n2=level.nodes.get(c.lastNodeIndex-1);
    		for (Connection c2 : level.connections) {  
    			if (c==c2) continue;
                Node n12=level.nodes.get(c2.firstNodeIndex-1);
                Node n22=level.nodes.get(c2.lastNodeIndex-1);            
                if (MathTasks.isLinesCross(n1.x, n1.y, n2.x, n2.y, n12.x, n12.y, n22.x, n22.y))
                {
                	mistake=true;
                	n1.mistake=true; 
                	n2.mistake=true;
                	n12.mistake=true; 
                	n22.mistake=true;
                	c.mistake=true;
                	c2.mistake=true;
                }
            }
    	}
		return mistake;
	}


	/**
	 * Swaps x and y of every node, so (10,40) becomes (40,10). The level bounds are not swapped.
	 */
	public void swapCoords() 
	{
		Iterator<Node> itNodes=level.nodes.iterator();	
		while (itNodes.hasNext()) 
		{
			Node n=itNodes.next();
        	float tmp=n.x;
        	n.x=n.y;
        	n.y=tmp;
		}
	}

	boolean haveMistakes() 
    {
        for (Node n : level.nodes) {
            if (n.mistake) return true;
        }
        return false;
    }
	
    
    /**
     * Rescales without the guard that restart uses. If the scales are still 0, every coordinate
     * becomes 0.
     */
    void generate(int nodesCount, int connectionsCount, boolean forCutOnly)
    {
    	level.generate(nodesCount, connectionsCount, forCutOnly);
    	adjustNodesCoords();
        checkAndImprove();  
    }

    /**
     * Multiplies the node positions and both sets of stored bounds by the screen scales, so x 100
     * with scaleX 2 becomes 200. The xmin, xmax, ymin and ymax bounds that onTouchMove uses are
     * not scaled here.
     */
    public void adjustNodesCoords() 
    {
		Iterator<Node> itNodes=level.nodes.iterator();		
		while (itNodes.hasNext()) 
		{
			Node n=itNodes.next();
        	n.x*=gameData.scaleX;
        	n.y*=gameData.scaleY;
		}

		level.xmaxp*=gameData.scaleX;
		level.xminp*=gameData.scaleX;
		level.ymaxp*=gameData.scaleY; 
		level.yminp*=gameData.scaleY;	
		level.xmaxl*=gameData.scaleX;
		level.xminl*=gameData.scaleX;
		level.ymaxl*=gameData.scaleY; 
		level.yminl*=gameData.scaleY;
	}

    /**
     * Divides by the same scales that adjustNodesCoords multiplied by. The values come back
     * exactly only if the scales have not changed in between, and a zero scale gives infinite or
     * NaN bounds.
     */
    public void revertBounds() 
    {
    	level.xmaxp/=gameData.scaleX;
    	level.xminp/=gameData.scaleX;
    	level.ymaxp/=gameData.scaleY;
    	level.yminp/=gameData.scaleY;
    	level.xmaxl/=gameData.scaleX;
    	level.xminl/=gameData.scaleX;
    	level.ymaxl/=gameData.scaleY;
    	level.yminl/=gameData.scaleY;
	}

    /**
     * Undoes the node part of adjustNodesCoords, so 200 with scaleX 2 goes back to 100.
     */
    public void revertNodesCoords() 
    {
		Iterator<Node> itNodes=level.nodes.iterator();		
		while (itNodes.hasNext()) 
		{
			Node n=itNodes.next();
        	n.x/=gameData.scaleX;
        	n.y/=gameData.scaleY;
		}
	}

    /**
     * Also clears every selected highlight, so the check after a release removes the dragged
     * node's highlight.
     */
    public void fillMistakes() 
    {
		Iterator<Node> itNodes=level.nodes.iterator();		
		while (itNodes.hasNext()) 
		{
			Node n=itNodes.next();
			n.mistake=true;
			n.selected=false;
		}			
		Iterator<Connection> itConnections=level.connections.iterator();		
		while (itConnections.hasNext()) 
		{
			Connection c=itConnections.next();
			c.mistake=true;
			c.selected=false;
		}
	}

    public void clearMistakes() 
    {
		Iterator<Node> itNodes=level.nodes.iterator();		
		while (itNodes.hasNext()) 
		{
			Node n=itNodes.next();
			n.mistake=false;
			n.selected=false;
		}			
		Iterator<Connection> itConnections=level.connections.iterator();		
		while (itConnections.hasNext()) 
		{
			Connection c=itConnections.next();
			c.mistake=false;
			c.selected=false;
		}
	}



	/**
	 * True when no target connection matches c in either direction. With an empty target list,
	 * every connection counts as an error.
	 */
	protected boolean hasErrorInConnection(Connection c) 
	{
		Iterator<Connection> itTargetConnections=level.targetConnections.iterator();
		while (itTargetConnections.hasNext()) 
		{
			Connection tc=itTargetConnections.next();
			if (c.isTheSame(tc))
			{
				return false;
			}
				
		}
		return true;
	}
	
	/**
	 * Pass one flags each connection that is not a target, together with its two nodes. Pass two
	 * unflags the nodes of every unflagged connection, so a node shared by a good edge and a bad
	 * edge ends up unflagged. Connection flags are only ever set here, never cleared.
	 */
	public boolean hasErrors()
    {
    	boolean result=false;         
		Iterator<Connection> itConnections=level.connections.iterator();		
		while (itConnections.hasNext()) 
		{
			Connection c=itConnections.next();
        	if (hasErrorInConnection(c)) 
        	{  
        		result=true;
				Node n1=level.nodes.get(c.firstNodeIndex-1);
				Node n2=level.nodes.get(c.lastNodeIndex-1);
        		c.mistake=true;
        		n2.mistake=true;
        		n1.mistake=true;
        	}

		}
		
		itConnections=level.connections.iterator();		
        while (itConnections.hasNext()) 
		{
			Connection c=itConnections.next();
        	if(c.mistake==false )
        	{
				Node n1=level.nodes.get(c.firstNodeIndex-1);
				Node n2=level.nodes.get(c.lastNodeIndex-1);
        		n1.mistake=false;
        		n2.mistake=false;
        	}
        }
		return result;
    }


	/**
	 * Returns the first node in list order that contains the point, so where nodes overlap the
	 * earlier one wins. Returns null if no node contains it.
	 */
	public Node findNode(float x, float y) 
	{
		Iterator<Node> itNodes=level.nodes.iterator();		
		while (itNodes.hasNext())
		{
			Node n=itNodes.next();
			if(n.isIn(x, y, halfSize)) return n;
		}
		return null;
	}


	public boolean hasTheSame(Connection connection) 
	{
		Iterator<Connection> itConnections=level.targetConnections.iterator();
		while (itConnections.hasNext()) 
		{
			Connection c=itConnections.next();
			if (c.isTheSame(connection)) return true;			
		}
		return false;
	}
    

	/**
	 * Fixed nodes are skipped but recorded, and the search goes on, so a movable node under the
	 * same point can still be taken. The first movable hit becomes the selected node, and each
	 * connection touching it is highlighted. Indices are 1-based, hence the indexOf plus one.
	 */
	public boolean onTouchDown(float x, float y)
	{
		fixedSheepDetected=false;
		
		Iterator<Node> itNodes=level.nodes.iterator();		
		while (itNodes.hasNext()) 
		{
			Node n=itNodes.next();
			if(n.isIn(x, y, halfSize))
			{
				if(n.fixed)
				{
					if(n.fixed) fixedSheepDetected=true;
					continue;
				}
				selectedNode=n;	
		        selectedNode.selected=true;
                lastTappedNode = n;
				Iterator<Connection> itConnections=level.connections.iterator();		
				while (itConnections.hasNext()) 
				{
					Connection c=itConnections.next();					
					if(c.firstNodeIndex == level.nodes.indexOf(lastTappedNode)+1) c.selected=true;
					else if(c.lastNodeIndex == level.nodes.indexOf(lastTappedNode)+1) c.selected=true;
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The bounds test is strict, so a point exactly on an edge, such as x equal to xmax, leaves
	 * the node where it was.
	 */
	public boolean onTouchMove(float _x, float _y) 
	{
		if (selectedNode != null
				&&(_x>level.xmin 
						&& _x<level.xmax 
						&&_y>level.ymin 
						&&_y<level.ymax))
		{
			selectedNode.x=_x;
			selectedNode.y=_y;
		}
		return true;
	}
	
	public boolean onTouchUp(float _x, float _y) 
	{
		onRelease(_x, _y);
		return true;
	}
	
	public boolean onTouchCancel(float _x, float _y) 
	{
		onRelease(_x, _y);
		return true;
	}
	
	/**
	 * Holds the node's monitor while connections are rewritten. Endpoints that point to the
	 * selected node are set to lastTappedNode's 1-based index and lose their highlight. The node
	 * is then marked not free, the selection is dropped, and checkAndImprove resets the flags.
	 */
	private void onRelease(float _x, float _y) 
	{
		if (selectedNode!=null)	synchronized (selectedNode)
		{			
			int indexToRelease=level.nodes.indexOf(lastTappedNode);
			Iterator<Connection> itConnections=level.connections.iterator();		
			while (itConnections.hasNext()) 
			{
				Connection c=itConnections.next();
				if(c.firstNodeIndex == level.nodes.indexOf(selectedNode)+1) 
				{
					c.firstNodeIndex = indexToRelease+1;
					c.selected=false;
				}
				else if(c.lastNodeIndex == level.nodes.indexOf(selectedNode)+1)
				{
					c.lastNodeIndex = indexToRelease+1;
					c.selected=false;
				}
			}
			
			if (selectedNode != null) 
			{
				selectedNode.free = false;
			}
			selectedNode=null;
			checkAndImprove();
		}
	}

}
