/*
 * Loads the game's short effects into a SoundPool and plays them by list position, and drives one
 * looping background track through a MediaPlayer. The constructor loads 23 clips in a fixed order.
 * Callers address them by position: 0 is the click, 1 to 7 and 8 to 14 are the two win sets, and
 * 22 is the cut. Volume is fixed at construction from the music stream's level. Every play method
 * returns at once when soundOn is false.
 */
package com.lorrera.cutthesheep.soundmanagers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.lorrera.cutthesheep.R;
import com.lorrera.cutthesheep.ThemeManager;

import java.util.ArrayList;

public class SoundsManager
{ 		
	public ThemeManager themeManager = null;
	
    public boolean soundOn = true;
    ArrayList<Integer> sounds  = null;
    
    SoundPool soundPool = null;
    /**
     * Static, so one player is shared by every SoundsManager instance; playMusic only creates it
     * while it is null.
     */
    static MediaPlayer mediaPlayer = null;
    float volume;
    Context context = null;

    int streamID = 0;  
  
    public SoundsManager(Context context)
    {
		this.context = context;
    	// Up to 23 streams can play at once, the same as the number of clips loaded below.
    	soundPool = new SoundPool(23, AudioManager.STREAM_MUSIC, 100); // 100 - sound quality - NOT USED 
        sounds = new ArrayList<Integer>();
        
        // load returns a pool sound id, which the list stores, so the order of these calls defines
        // every position used elsewhere. SoundPool loads asynchronously, so a play issued before a
        // clip finishes loading may not sound.
        sounds.add(soundPool.load(context, R.raw.click, 1));
        sounds.add(soundPool.load(context, R.raw.win1, 1));
        sounds.add(soundPool.load(context, R.raw.win2, 1));
        sounds.add(soundPool.load(context, R.raw.win3, 1));
        sounds.add(soundPool.load(context, R.raw.win4, 1));
        
        sounds.add(soundPool.load(context, R.raw.win5, 1));
        sounds.add(soundPool.load(context, R.raw.win6, 1));
        sounds.add(soundPool.load(context, R.raw.win7, 1));
        
        sounds.add(soundPool.load(context, R.raw.win1r, 1));
        sounds.add(soundPool.load(context, R.raw.win2r, 1));
        sounds.add(soundPool.load(context, R.raw.win3r, 1));
        sounds.add(soundPool.load(context, R.raw.win4r, 1));
        
        sounds.add(soundPool.load(context, R.raw.win5r, 1));
        sounds.add(soundPool.load(context, R.raw.win6r, 1));
        sounds.add(soundPool.load(context, R.raw.win7r, 1));
        
        sounds.add(soundPool.load(context, R.raw.g0_a1_sound1, 1));
        sounds.add(soundPool.load(context, R.raw.g0_a1_sound2, 1));
        sounds.add(soundPool.load(context, R.raw.g0_a1_sound3, 1));
        sounds.add(soundPool.load(context, R.raw.g0_a1_sound4, 1));
        sounds.add(soundPool.load(context, R.raw.g0_a1_sound5, 1));
        sounds.add(soundPool.load(context, R.raw.g0_a1_sound6, 1));
        sounds.add(soundPool.load(context, R.raw.g0_a1_sound7, 1));
        
        sounds.add(soundPool.load(context, R.raw.cut, 1));
        
        AudioManager mgr = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
        float streamVolumeCurrent = mgr.getStreamVolume( AudioManager.STREAM_MUSIC );
        float streamVolumeMax = mgr.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        // E.g. a current level of 9 out of a maximum 15 gives 0.6, used for both channels. Later
        // changes to the system volume are not picked up.
        volume = streamVolumeCurrent / streamVolumeMax;
    }

	public void playBeaById(int id)
	{
		if (!soundOn) return;
		// Maps ids 0 to 5 onto positions 8, 14, 11, 9, 13 and 10. Any other id, including a
		// negative one, maps to 12, so each of positions 8 to 14 is reachable exactly once.
		switch(id)
		{
		// Arguments are left and right volume, priority 1, loop 0 for a single play, and normal
		// rate 1.
		case 0: soundPool.play(sounds.get(8), volume, volume, 1, 0, 1f); break;		
		case 1: soundPool.play(sounds.get(14), volume, volume, 1, 0, 1f); break;
		case 2: soundPool.play(sounds.get(11), volume, volume, 1, 0, 1f); break;
		case 3: soundPool.play(sounds.get(9), volume, volume, 1, 0, 1f); break;

		case 4: soundPool.play(sounds.get(13), volume, volume, 1, 0, 1f); break;
		case 5: soundPool.play(sounds.get(10), volume, volume, 1, 0, 1f); break;
			
		default:
			soundPool.play(sounds.get(12), volume, volume, 1, 0, 1f);			
			
		}
	}	
    
	public void play(int index)
	{
		if (!soundOn) return;
		
    	// An index outside 0 to 22 throws IndexOutOfBoundsException from the list.
    	soundPool.play(sounds.get(index), volume, volume, 1, 0, 1f);
	}
    
    public void playMusic()
    {  
    	if (!soundOn) return;

    	// Created lazily on the first call. If creation returns null, start is skipped and the
    	// next call tries again.
    	if(mediaPlayer == null && context != null)
    	{
    	    mediaPlayer = MediaPlayer.create(context, R.raw.ctsmusic1);
    	    if(mediaPlayer !=null )
    	    {
    	    	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	    	mediaPlayer.setLooping(true);			    	        
    	    }    	    	
    	}    	
    	if(mediaPlayer != null) mediaPlayer.start();
	    
    }
    
    public void stopMusic()
    {  
    	// Pauses rather than stops, so the next playMusic resumes the same player from where it
    	// was.
    	if(mediaPlayer != null)
        mediaPlayer.pause();
    }
	
}
