/*
 * Holds one graph vertex: its position, its state flags and four image indices chosen by its id.
 * isIn and isNear test positions against a square around the vertex.
 */
package com.lorrera.cutthesheep;

public class Node 
{
	public float x = 0;
	public float y = 0;
	public int id = 0;
	public int connectionsCount = 0;
	public boolean free = true;
	public boolean mistake = false;
	public boolean fixed = false;
	public boolean selected = false;
	public boolean cutted = false;
	
	/**
	 * These stay -1 until setId is called.
	 */
	int pid_ok = -1;
	int pid_mistake = -1;
	int pid_selected = -1;
	int pid_cutted = -1;
	
	public boolean underCutting = false;
	
	public Node(float ax, float ay)
	{
		x = ax;
		y = ay;
	}
	
	/**
	 * Ids 0 to 5 each get their own set of indices; any other id, including a negative one, falls
	 * to the default set.
	 */
	void setId(int aId)
	{
		id = aId;
		switch(id)
		{
		case 0:
			pid_ok = 2;
			pid_mistake = 0;
			pid_selected = 1;
			pid_cutted = 2;
			break;
		case 1:
			pid_ok = 2;
			pid_mistake = 3;
			pid_selected = 1;
			pid_cutted = 2;
			break;
		case 2:
			pid_ok = 12;
			pid_mistake = 12;
			pid_selected = 12;
			pid_cutted = 12;
			break;
		case 3:
			pid_ok = 6;
			pid_mistake = 4;
			pid_selected = 5;
			pid_cutted = 4;
			break;
		case 4:
			pid_ok = 9;
			pid_mistake = 7;
			pid_selected = 8;
			pid_cutted = 11;
			break;
		case 5:
			pid_ok = 9;
			pid_mistake = 10;
			pid_selected = 8;
			pid_cutted = 11;
			break;
		default:
			pid_ok = 15;
			pid_mistake = 13;
			pid_selected = 14;
			pid_cutted = 16;
			break;
		}
	}
	
	public boolean isNear(Node n, float areaSize)
	{
		return isIn(n.x, n.y, areaSize);
	}
	
	/**
	 * Half-open square of side 2*areaSize centred on the node. For a node at (100,100) with area
	 * 20, x must lie in [80,120), so 120 itself misses.
	 */
	public boolean isIn(float aX, float aY, float areaSize)
	{
		return aX >= x - areaSize && aX < x + areaSize && aY >= y - areaSize && aY < y + areaSize;
	}
}
