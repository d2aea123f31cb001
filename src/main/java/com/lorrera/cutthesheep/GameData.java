/*
 * Keeps player progress and options, reading and writing them in the default SharedPreferences
 * under fixed keys. It also works out screen scale factors against a 320 by 480 layout. The static
 * fields are shared by all instances, and Engine reads modeId to choose its check.
 */
package com.lorrera.cutthesheep;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GameData 
{
	public static int totalLevels = 300;
	public static int modeId = 0;
	public static String filenameTemplate = "g0_level";
	public static String openedLevelsTemplate = "g9_cutMode_openedLevels";
	public static String currentLevelsTemplate = "g9_cutMode_currentLevel";
	
	public int openedLevels=1;
	public int currentLevel=1;
	public int launchCounter=0;
	public boolean soundOn=true;
	public boolean vibrationOn=true;
	public boolean wasRated=false;

	/**
	 * Zero until adjustScales runs, and Engine.restart treats zero as not yet scaled.
	 */
	public float scaleX=0;
	public float scaleY=0;
	
	public int themeIndex=0;

	private SharedPreferences settings=null;

	public GameData(Context context)
	{
		settings = PreferenceManager.getDefaultSharedPreferences(context);
	}

	
	/**
	 * A 640 by 960 screen, for example, gives scales of 2 and 2.
	 */
	public void adjustScales(int width, int height) 
	{
		scaleX=width/320.0f;
		scaleY=height/480.0f;
	}

	
	/**
	 * Increments the launch count only in memory, and it is stored when saveSettings runs. The
	 * theme defaults to 2 here, not to the field's 0.
	 */
	public void loadSettings()
	{
		launchCounter = settings.getInt("g9_launchCounter", 0);
		launchCounter++;
		soundOn = settings.getBoolean("g9_soundOn", true);
		vibrationOn = settings.getBoolean("g9_vibrationOn", true);
		wasRated = settings.getBoolean("g9_wasRated", false);
		
		openedLevels = settings.getInt(openedLevelsTemplate, 1);
		currentLevel = settings.getInt(currentLevelsTemplate, 1);

		themeIndex = settings.getInt("g9_themeIndex", 2);
	}
	
	public void saveSettings()
	{
	      
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("g9_launchCounter", launchCounter);
        editor.putBoolean("g9_soundOn", soundOn);
        editor.putBoolean("g9_vibrationOn", vibrationOn);
        
        editor.putInt(openedLevelsTemplate, openedLevels);
        editor.putInt(currentLevelsTemplate, currentLevel);

        editor.putInt("g9_themeIndex", themeIndex);
        
        // commit writes synchronously, and its success result is ignored.
        editor.commit();
	}


	
}
