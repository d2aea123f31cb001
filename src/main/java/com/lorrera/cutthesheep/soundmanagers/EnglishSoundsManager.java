/*
 * Forwards each SoundsPlayer call to a shared SoundsManager by clip position, first checking the
 * base's soundOn flag.
 */
package com.lorrera.cutthesheep.soundmanagers;

public class EnglishSoundsManager implements SoundsPlayer
{
	SoundsManager base = null;
	protected int lastValue = 0;
	int lastClickId = 8;	
	
	public EnglishSoundsManager(SoundsManager base)
	{ 
		super();
		this.base = base;
	}
	
	public void complete()
	{  		
		if(base.soundOn) base.play(7);		
	}
    
	void playCLick()
	{
		base.play(0);
	}
	
	void playDifferentBeas()
	{
		// Cycles positions 8 to 14: after 14 plays the counter reaches 15, which resets to 8 on
		// the next call.
		if(lastClickId == 15) lastClickId = 8;
		
		base.play(lastClickId);
		lastClickId ++;
	}	
    
	public void click()
	{
		if(base.soundOn) playCLick();
	}
	
	@Override
	public void playCut() 
	{
		// Position 22 is the cut clip.
		if(base.soundOn) base.play(22);	}		

	@Override
	public void playBeaById(int id)
	{
		if(base.soundOn) base.playBeaById(id);
	}
}
