/*
 * Same as the English variant, except playBeaById forwards without its own soundOn check.
 */
package com.lorrera.cutthesheep.soundmanagers;

public class RussianSoundsManager extends EnglishSoundsManager
{

	public RussianSoundsManager(SoundsManager base) 
	{
		super(base);
	}
	
	public void complete()
	{  		
		if(base.soundOn) base.play(7);
	}
    
	public void playBeaById(int id)
	{
		base.playBeaById(id);
	}
	
}
