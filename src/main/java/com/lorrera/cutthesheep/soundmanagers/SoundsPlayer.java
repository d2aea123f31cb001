/*
 * Sound calls that the language-specific managers implement by forwarding to SoundsManager.
 */
package com.lorrera.cutthesheep.soundmanagers;

public interface SoundsPlayer
{
	public void playCut();		

	public void click();

	public void playBeaById(int id);
	
	public void complete();
}
