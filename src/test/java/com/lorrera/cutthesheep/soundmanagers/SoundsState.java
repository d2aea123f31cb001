/*
 * Lets tests outside the sound managers' package reach them. reset clears the static music player
 * so it does not carry into the next test, and pool returns the Robolectric shadow of a manager's
 * sound pool, which records each playback.
 */
package com.lorrera.cutthesheep.soundmanagers;

import android.media.MediaPlayer;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Test helper: reaches the sound managers' package-private state.
 */
public class SoundsState
{
	public static void reset()
	{
		SoundsManager.mediaPlayer = null;
	}
	
	public static MediaPlayer music()
	{
		return SoundsManager.mediaPlayer;
	}
	
	public static ShadowSoundPool pool(SoundsManager manager)
	{
		return Shadow.extract(manager.soundPool);
	}
}
