/*
 * Preloads the click sound, two sets of seven win sounds, seven alternate sounds and the music
 * into a SoundPool. soundMap maps each resource id to its pool sound id. complete picks one of
 * seven slots and then maps the slot to a resource by theme. themeManager must be assigned before
 * complete is called, because complete dereferences it without checking for null.
 */
package com.lorrera.cutthesheep;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Random;

public class SoundManager 
{

	public boolean isRussia = false;
	public ThemeManager themeManager = null;
	
	int lastValue = 0;
	
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundMap;
	private float volume;

	
	/**
	 * isMemeTheme is only reached when isRussia is true, so this returns false whenever isRussia
	 * is false, whatever the theme.
	 */
	boolean useRussia()
	{
		return isRussia && (themeManager.index == 2 || themeManager.isMemeTheme());
	}
	
	public SoundManager(Context context)
	{
		// Plays at most 9 streams at once, on the music stream.
		soundPool = new SoundPool(9, AudioManager.STREAM_MUSIC, 100);
		soundMap = new HashMap<Integer, Integer>();

		// load returns immediately and decoding finishes in the background; a sound played before
		// its load is done produces no sound.
		soundMap.put(R.raw.click, 		soundPool.load(context, R.raw.click, 1));
		soundMap.put(R.raw.win1,	 	soundPool.load(context, R.raw.win1, 1));
		soundMap.put(R.raw.win2,	 	soundPool.load(context, R.raw.win2, 1));
		soundMap.put(R.raw.win3,	 	soundPool.load(context, R.raw.win3, 1));
		soundMap.put(R.raw.win4,	 	soundPool.load(context, R.raw.win4, 1));
		soundMap.put(R.raw.win5,	 	soundPool.load(context, R.raw.win5, 1));
		soundMap.put(R.raw.win6, 		soundPool.load(context, R.raw.win6, 1));
		soundMap.put(R.raw.win7, 		soundPool.load(context, R.raw.win7, 1));
		soundMap.put(R.raw.win1r,	 	soundPool.load(context, R.raw.win1r, 1));
		soundMap.put(R.raw.win2r,	 	soundPool.load(context, R.raw.win2r, 1));
		soundMap.put(R.raw.win3r,	 	soundPool.load(context, R.raw.win3r, 1));
		soundMap.put(R.raw.win4r,	 	soundPool.load(context, R.raw.win4r, 1));
		soundMap.put(R.raw.win5r,	 	soundPool.load(context, R.raw.win5r, 1));
		soundMap.put(R.raw.win6r, 		soundPool.load(context, R.raw.win6r, 1));
		soundMap.put(R.raw.win7r, 		soundPool.load(context, R.raw.win7r, 1));
		
		
		soundMap.put(R.raw.g0_a1_sound1, 		soundPool.load(context, R.raw.g0_a1_sound1, 1));
		soundMap.put(R.raw.g0_a1_sound2, 		soundPool.load(context, R.raw.g0_a1_sound2, 1));
		soundMap.put(R.raw.g0_a1_sound3, 		soundPool.load(context, R.raw.g0_a1_sound3, 1));
		soundMap.put(R.raw.g0_a1_sound4, 		soundPool.load(context, R.raw.g0_a1_sound4, 1));
		soundMap.put(R.raw.g0_a1_sound5, 		soundPool.load(context, R.raw.g0_a1_sound5, 1));
		soundMap.put(R.raw.g0_a1_sound6, 		soundPool.load(context, R.raw.g0_a1_sound6, 1));
		soundMap.put(R.raw.g0_a1_sound7, 		soundPool.load(context, R.raw.g0_a1_sound7, 1));
		
		soundMap.put(R.raw.ctsmusic, 		soundPool.load(context, R.raw.ctsmusic, 1));
		
		AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Fixed once here: with current volume 5 and maximum 15 every sound plays at 0.333, and
		// later changes to the system volume are not picked up.
		volume = streamVolumeCurrent / streamVolumeMax;
	}

	public void playMusic() 
	{
		soundPool.play(soundMap.get(R.raw.ctsmusic), volume, volume, 1, 0, 1f);
	}
	
	public void click()
	{
		soundPool.play(soundMap.get(R.raw.click), volume, volume, 1, 0, 1f);
	}


	public void complete() 
	{
		Random r = new Random();
		int randomSound = lastValue;
		// When useRussia is false, slots 1 to 6 are drawn at random and redrawn until one differs
		// from the last slot. If the last slot was 3, draws repeat until they give something other
		// than 3. Slot 7 never comes from this branch.
		if (!useRussia())
			while(lastValue == randomSound)
				randomSound = r.nextInt(6) + 1;
		else
		{
			// When useRussia is true, slots play in order and wrap around: 7 becomes 1. The
			// starting lastValue of 0 makes the first slot 1.
			randomSound = lastValue + 1;
			if( randomSound > 7 ) randomSound = 1;		
		}
		lastValue = randomSound;
		switch (randomSound) 
		{
			// The meme theme is checked first, so it takes precedence even though it can also make
			// useRussia true.
			case 1: randomSound = themeManager.isMemeTheme() ? R.raw.g0_a1_sound1 : useRussia() ? R.raw.win1r : R.raw.win1;break;
			case 2: randomSound = themeManager.isMemeTheme() ? R.raw.g0_a1_sound2 : useRussia() ? R.raw.win2r : R.raw.win2;break;
			case 3: randomSound = themeManager.isMemeTheme() ? R.raw.g0_a1_sound3 : useRussia() ? R.raw.win3r : R.raw.win3;break;
			case 4: randomSound = themeManager.isMemeTheme() ? R.raw.g0_a1_sound4 : useRussia() ? R.raw.win4r : R.raw.win4;break;
			case 5: randomSound = themeManager.isMemeTheme() ? R.raw.g0_a1_sound5 : useRussia() ? R.raw.win5r : R.raw.win5;break;
			case 6: randomSound = themeManager.isMemeTheme() ? R.raw.g0_a1_sound6 : useRussia() ? R.raw.win6r : R.raw.win6;break;
			default: randomSound = themeManager.isMemeTheme() ? R.raw.g0_a1_sound7 : useRussia() ? R.raw.win7r : R.raw.win7;
		}
		soundPool.play(soundMap.get(randomSound), volume, volume, 1, 0, 1f);
	}
	

}
