/*
 * Main menu screen. It shows saved progress for the cut and untie modes, toggles and stores the
 * sound setting, and shows a splash on first launch. A mode button writes the matching asset
 * prefix, preference keys and level count into GameData, then starts GlowiumActivity. The static
 * splashShown and soundsManager outlive one activity instance, so the splash and sound setup
 * happen once per process.
 */
package com.lorrera.cutthesheep;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.lorrera.cutthesheep.soundmanagers.SoundsManager;

import java.util.TimerTask;

public class MainMenuActivity extends Activity {

	/**
	 * Shown as the denominator of the progress counters and copied into GameData.totalLevels.
	 */
	public static int cutMode_totalLevels = 200;
	public int cutMode_openedLevels = 1;
	public int cutMode_currentLevel = 1;
	public static int untieMode_totalLevels = 200;
	public int untieMode_openedLevels = 1;
	public int untieMode_currentLevel = 1;
	
	static boolean splashShown = false;
	
	static SoundsManager soundsManager = null;
	
	TextView cutInfo = null;
	TextView untieInfo = null;
	
	View splash_back = null;
	View splash_logo = null;
	
	Button cutButton = null;
	Button untieButton = null;
	
	Button soundButton = null;
	
	Handler splashHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.g9_mainmenu);
		// Created only by the first instance. Later instances reuse the same manager and its
		// soundOn state.
		if (soundsManager == null)
			soundsManager = new SoundsManager(this);
		
		Typeface tface = Typeface.createFromAsset(getAssets(),
                "fonts/oranienbaum.ttf");
		cutInfo = (TextView)findViewById(R.id.cut_counter_title);
		cutInfo.setTypeface(tface);
		untieInfo = (TextView)findViewById(R.id.untie_counter_title);
		untieInfo.setTypeface(tface);
		
		splash_back = findViewById(R.id.splash_back);
		splash_logo = findViewById(R.id.splash_logo);
		
		cutButton  = (Button)findViewById(R.id.cut_button);
		cutButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				cutButtonPressed();				
			}
		});
		
		untieButton = (Button)findViewById(R.id.untie_button);
		untieButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				untieButtonPressed();				
			}
		});
		
		loadInfo();
		
		soundButton = (Button)findViewById(R.id.soundButton);
		soundButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				soundPressed();				
			}
		});
		// loadInfo must run first, because it copies the stored soundOn flag that this reads.
		adjustSoundButton();
		
		hideSplashIfNeeded();
	}
	
	public void adjustSoundButton() {
		soundButton.setBackgroundDrawable(soundsManager.soundOn ? 
				getResources().getDrawable(R.drawable.g0_sound_on) :
				getResources().getDrawable(R.drawable.g0_sound_off));
	}
	
	/**
	 * Flips the flag, updates the icon, starts or stops music, then stores the new value under
	 * g9_soundOn.
	 */
	public void soundPressed() {
		soundsManager.soundOn = !soundsManager.soundOn;
		adjustSoundButton();
		if (soundsManager.soundOn) {
			soundsManager.playMusic();
		}
		else {
			soundsManager.stopMusic();
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("g9_soundOn", soundsManager.soundOn);
		editor.commit();
	}
	
	/**
	 * Missing keys default to level 1 and sound on. The counter text is built as "[opened/total]
	 * mode name", for example "[1/200] " followed by the cut string.
	 */
	private void loadInfo() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		cutMode_openedLevels = settings.getInt("g9_cutMode_openedLevels", 1);
		cutMode_currentLevel = settings.getInt("g9_cutMode_currentLevel", 1);
		untieMode_openedLevels = settings.getInt("g9_untieMode_openedLevels", 1);
		untieMode_currentLevel = settings.getInt("g9_untieMode_currentLevel", 1);
		if (soundsManager!=null)
			soundsManager.soundOn = settings.getBoolean("g9_soundOn", true);
		cutInfo.setText(String.format("[%d/%d] %s"
				,cutMode_openedLevels,cutMode_totalLevels,getString(R.string.g9_cut)));
		untieInfo.setText(String.format("[%d/%d] %s"
				,untieMode_openedLevels,untieMode_totalLevels,getString(R.string.g9_untie)));
	}
	
	private void disablePlayButtons() {
		cutButton.setVisibility(View.INVISIBLE);
		untieButton.setVisibility(View.INVISIBLE);
	}
	private void enablePlayButtons() {
		cutButton.setVisibility(View.VISIBLE);
		untieButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The prefix "cut/g0_level" makes Level.loadLevel open assets such as cut/g0_level5.txt. The
	 * untie mode uses g0_level5.txt.
	 */
	void cutButtonPressed() {
		GameData.filenameTemplate = "cut/g0_level";
        GameData.openedLevelsTemplate = "g9_cutMode_openedLevels";
        GameData.currentLevelsTemplate = "g9_cutMode_currentLevel";
        GameData.totalLevels = cutMode_totalLevels;
        GameData.modeId = 0;
		runGame();
	}
	void untieButtonPressed() {
		GameData.filenameTemplate = "g0_level";
        GameData.openedLevelsTemplate = "g9_untieMode_openedLevels";
        GameData.currentLevelsTemplate = "g9_untieMode_currentLevel";
        GameData.totalLevels = untieMode_totalLevels;
        GameData.modeId = 1;
		runGame();
	}
	
	private void runGame() {
		Intent intent = new Intent();
		intent.setClass(this, GlowiumActivity.class);	
		startActivity(intent);
	}
	
	// Keeps the splash visible and play buttons hidden for 3 seconds on first launch
	private synchronized void runSplashTerminatorIfNeeded() {
		if (!splashShown) {
			disablePlayButtons();
			// The TimerTask serves only as a Runnable posted to splashHandler. The handler is
			// created with the activity, so run executes on the main thread and may touch views.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					splashShown = true;
					enablePlayButtons();
					hideSplashIfNeeded();
					soundsManager.playMusic();
				}
			};			
			// onPause drops this callback. If the screen is paused within 3 seconds, splashShown
			// stays false, and the next onResume posts a new 3-second wait.
			splashHandler.postDelayed(task, 3000);
		}
	}
	
	private void hideSplashIfNeeded() {
		if (splashShown) {
			splash_back.setVisibility(View.INVISIBLE);
			splash_logo.setVisibility(View.INVISIBLE);
		}
	}
	
	void tutorial_pressed() {
		
	}
	
	void play_pressed() {
		
	}
	
	void otherGames_pressed() {
		
	}
	
	void credits_pressed() {
		
	}
	
	void moreGamesPressed() {
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse("market://search?q=pub:\"Example Studio\""));
		// Without an app that handles market: links, the tap does nothing.
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {}
	}
	
	void glowPuzzlePressed() {
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse("market://details?id=com.example.puzzle"));
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {}
	}
	void officeStoryPressed() {
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse("market://details?id=com.ads.ads"));
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called for back, so the activity is not closed here. QuitDialog
        // decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
    		QuitDialog dialog = new QuitDialog(this);
    		dialog.show();
        	soundsManager.stopMusic();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Progress is reloaded on each resume, so levels opened during play appear in the
		// counters.
		loadInfo();
		soundsManager.playMusic();
		hideSplashIfNeeded();
		runSplashTerminatorIfNeeded();
		adjustSoundButton();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (soundsManager!=null)
			soundsManager.soundOn = settings.getBoolean("g9_soundOn", true);
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Analytics start and stop calls are paired in onStart and onStop.
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		soundsManager.stopMusic();
		
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	protected void onPause() {
		soundsManager.stopMusic();
		// Cancels the pending splash task so it cannot touch views while the activity is paused.
		splashHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}
}
