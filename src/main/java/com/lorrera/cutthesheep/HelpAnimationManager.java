/*
 * Replays the level's solution as fake touches. For each solution connection it turns the line
 * between the two nodes into integer points, then each tick feeds the engine one press, move or
 * lift. prepareAnimation must run before tick; tick returns true once the last phase ends and
 * isAnimating is cleared.
 */
package com.lorrera.cutthesheep;

import android.graphics.Point;

import java.util.ArrayList;

public class HelpAnimationManager 
{
	public Engine engine = null;
	
	ArrayList<Point> points = null;
	int animationCounter = 0;
	public Point currentPoint = null;
	public boolean isAnimating = false;
	int animationPhaseIndex = 0;
	
	/**
	 * Integer line stepping with an error term: it steps one unit along the major axis each time,
	 * and along the minor one when the error reaches 0. From (0,0) to (4,2) it yields (0,0),
	 * (1,1), (2,1), (3,2); the end point is never added, and a zero-length line adds no points.
	 */
	public void ganarateLinePoints(float x1, float y1, float x2, float y2) 
	{
		// set
		animationCounter = 0;
		points = new ArrayList<Point>();
		
		// init
		float i;
		float x = x1;
		float y = y1;
		float dx = Math.abs(x1 - x2);
		float dy = Math.abs(y1 - y2);
		float e;
		float sx = Math.signum(x2 - x1);
		float sy = Math.signum(y2 - y1);
		float valMul = 1.0f;
		float check = 0.0f;
		Point p;

		// steep line: swap dx and dy and step along y
		if (dy > dx)
		{
			// Swaps dx and dy without a temporary variable; check = 1 then makes the loop step
			// along y.
			float d2 = dx + dy;
			dy = d2 - dy;
			dx = d2 - dy;
			check = 1.0f;
		}
		e = 2 * dy - dx;

		// put
		for (i = 1.0f; i <= dx; i+= valMul)
		{
			p = new Point((int)x, (int)y);
			points.add(p);
			if (e >= 0)
			{
				if (check == 1)
				{
					x = x + sx;
				}
				else
				{
					y = y + sy;
				}
				e = e - 2 * dx;
			}
			if (check == 1)
			{
				y = y + sy;
			}
			else
			{
				x = x + sx;
			}
			e = e + 2 * dy;
		}
		
		// set current point
		if (points.size() > 0)
			currentPoint = points.get(0);
	}
	
	public void next()
	{
		if (animationCounter < points.size())
		{
			currentPoint = points.get(animationCounter);
			animationCounter++;
		}
	}
	
	public boolean isFirstOfLine()
	{
		return (animationCounter == 0);
	}
	
	public boolean isLastOfLine()
	{
		return (animationCounter == (points.size()-1));
	}

	/**
	 * With points p0 to p3: press at p0, move at p0, move at p1, then lift at p2 once the counter
	 * reaches size - 1.
	 */
	public boolean tick()
	{
		boolean result = false;
		
		if (!isLastOfLine())
		{
			if (isFirstOfLine())
				engine.onTouchDown(currentPoint.x, currentPoint.y);
			else
				engine.onTouchMove(currentPoint.x, currentPoint.y);
			
			next();
		}
		else
		{
			// finish draw single phase
			engine.onTouchUp(currentPoint.x, currentPoint.y);
			
			animationPhaseIndex++;
			// Moves on to the next solution connection, starting over at its first point.
			if (animationPhaseIndex < engine.level.solution.size())
			{
				preparePhase();
			}
			else
			{
				// prepare end
				isAnimating = false;
				result = true;
			}
		}
				
		return result;
	}

	void preparePhase() 
	{
		Connection c = this.engine.level.solution.get(animationPhaseIndex);
    	// Solution connections hold 1-based node indices.
    	Node n1 = this.engine.level.nodes.get(c.firstNodeIndex - 1);
    	Node n2 = this.engine.level.nodes.get(c.lastNodeIndex - 1);
    	ganarateLinePoints(n1.x, n1.y, n2.x, n2.y);
	}
	
	void prepareAnimation()
	{
		animationPhaseIndex = 0;
		this.isAnimating = true;
		preparePhase();
	}
}
