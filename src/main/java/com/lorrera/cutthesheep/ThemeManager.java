/*
 * Maps the current theme number to drawable resource IDs for four node states: selected, mistake,
 * normal and white. The constructor fills four parallel lists that each hold one entry per theme
 * in the same order. A single shared index therefore picks a matching set from every list. The
 * meme-theme methods only move that index within 4 to 7.
 */
package com.lorrera.cutthesheep;

import java.util.ArrayList;

public class ThemeManager
{
	/**
	 * Theme position shared by all four lists. Valid values are 0 to 7, since each list has eight
	 * entries and the getters pass this straight to ArrayList.get, which throws
	 * IndexOutOfBoundsException for anything else.
	 */
	public int index = 0;	
	
	ArrayList<Integer> selectedNodes = null;
	ArrayList<Integer> mistakeNodes = null;
	ArrayList<Integer> nodes = null;
	ArrayList<Integer> whiteNodes = null;
	
	public ThemeManager()
	{		
		selectedNodes = new ArrayList<Integer>();
		mistakeNodes = new ArrayList<Integer>();
		nodes = new ArrayList<Integer>();
		whiteNodes = new ArrayList<Integer>();
		
		// Keep the same order in all four lists, because position n in each list belongs to theme
		// n.
		selectedNodes.add(R.drawable.org_g0_yellow);
		selectedNodes.add(R.drawable.sv_g0_yellow);
		selectedNodes.add(R.drawable.g0_yellow);
		selectedNodes.add(R.drawable.g0_m8_yellow);
		selectedNodes.add(R.drawable.g0_a1_yellow);
		selectedNodes.add(R.drawable.g0_a1_yellow1);
		selectedNodes.add(R.drawable.g0_a1_yellow2);
		selectedNodes.add(R.drawable.g0_a1_yellow3);
		
		mistakeNodes.add(R.drawable.org_g0_red);
		mistakeNodes.add(R.drawable.sv_g0_red);
		mistakeNodes.add(R.drawable.g0_red);
		mistakeNodes.add(R.drawable.g0_m8_red);
		mistakeNodes.add(R.drawable.g0_a1_red);
		mistakeNodes.add(R.drawable.g0_a1_red1);
		mistakeNodes.add(R.drawable.g0_a1_red2);
		mistakeNodes.add(R.drawable.g0_a1_red3);
		
		nodes.add(R.drawable.org_g0_green);
		nodes.add(R.drawable.sv_g0_green);
		nodes.add(R.drawable.g0_green);
		nodes.add(R.drawable.g0_m8_green);
		nodes.add(R.drawable.g0_a1_green);
		nodes.add(R.drawable.g0_a1_green1);
		nodes.add(R.drawable.g0_a1_green2);
		nodes.add(R.drawable.g0_a1_green3);
		
		whiteNodes.add(R.drawable.org_g0_white);
		whiteNodes.add(R.drawable.sv_g0_white);
		whiteNodes.add(R.drawable.g0_white);
		whiteNodes.add(R.drawable.g0_m8_white);
		whiteNodes.add(R.drawable.g0_a1_white);
		whiteNodes.add(R.drawable.g0_a1_white1);
		whiteNodes.add(R.drawable.g0_a1_white2);
		whiteNodes.add(R.drawable.g0_a1_white3);
	}
	
	public boolean isMemeTheme()
	{
		// Themes 4 to 7 count as meme themes.
		return (index > 3 && index < 8);
	}
	
	public void nextMemeTheme()
	{
		// Only advances when already on a meme theme, so themes 0 to 3 are left unchanged. From 7
		// it wraps to 4, giving the cycle 4, 5, 6, 7, 4.
		if(isMemeTheme())
		{
			index ++;
			if (index > 7) index = 4;
		}
	}

	public int getSelectedNodeId()
	{
		return selectedNodes.get(index);
	}	

	public int getNodeId()
	{
		return nodes.get(index);
	}	

	public int getWhiteNodeId()
	{
		return whiteNodes.get(index);
	}	

	public int getMistakeNodeId()
	{
		return mistakeNodes.get(index);
	}	
	
}
