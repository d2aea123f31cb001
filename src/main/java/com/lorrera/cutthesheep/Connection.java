/*
 * Represents an edge between two nodes given by index, with mistake and selected flags that the
 * engine sets while checking moves and handling touches.
 */
package com.lorrera.cutthesheep;

public class Connection
{
	public Connection(int n1, int n2)
	{
		firstNodeIndex = n1;		
		lastNodeIndex = n2;	
	}
	/**
	 * Copies only the two indices, so mistake and selected start out false again.
	 */
	public Connection(Connection c) 
	{
		firstNodeIndex=c.firstNodeIndex;
		lastNodeIndex=c.lastNodeIndex;
	}
	public int firstNodeIndex=0;
	public int lastNodeIndex=0;
	public boolean mistake=false;
	public boolean selected=false;
	/**
	 * Treats the edge as undirected, so (2,5) matches both (2,5) and (5,2).
	 */
	public boolean isTheSame(Connection c)
	{
		boolean rez =
			   (c.firstNodeIndex==firstNodeIndex && c.lastNodeIndex==lastNodeIndex)
			|| (c.firstNodeIndex==lastNodeIndex && c.lastNodeIndex==firstNodeIndex);
		
		return  rez;
	}
}
