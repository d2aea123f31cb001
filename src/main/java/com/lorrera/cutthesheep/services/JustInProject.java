/*
 * Keeps a per-game launch count and the last promoted game id in the app's default shared
 * preferences, and can show a prompt, at most once per instance, that opens a link. The
 * constructor loads both values, adds one to the run count and writes them back. Keys embed the
 * game id, so several games share one preferences file without clashing.
 */
package com.lorrera.cutthesheep.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public class JustInProject
{

	int runCounter = 0;
	int lastGamePromoted = -1;
	int gameId = 0;
	String language = "en";
	/**
	 * Divisor for the run count in showDialogIfNeeded; it must not be zero, since an int remainder
	 * by zero throws ArithmeticException.
	 */
	int step = 4;
	Context context = null;
	
    private SharedPreferences settings = null;
	/**
	 * Not persisted, so a new instance starts false again.
	 */
	private boolean shownThisLaunch = false;
	
	public JustInProject(Context context, int gameId, String language, int step)
	{
		this.gameId = gameId;
		this.context = context;
		this.language = language;
		this.step = step;
		// Loading must come before the increment, or the stored count would be replaced by 1.
		loadSettings();
		runCounter ++;
		saveSettings();    	
	}		

	private void loadSettings()
	{
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Keys are built from the game id, e.g. game 3 reads g3_runCounter. Defaults are 0 runs
		// and -1 for no game promoted.
		runCounter = settings.getInt(String.format("g%d_runCounter",gameId), 0);
		lastGamePromoted = settings.getInt(String.format("g%d_lastGamePromoted",gameId), -1);
	}

	private void saveSettings()
	{

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(String.format("g%d_runCounter",gameId), runCounter);
		editor.putInt(String.format("g%d_lastGamePromoted",gameId), lastGamePromoted);
        // commit writes synchronously before returning.
        editor.commit();
	}

	public void showDialogIfNeeded()
	{	
		// Returns early when a dialog already appeared from this instance or no run has been
		// counted.
		if(shownThisLaunch || runCounter < 1) return;
		int m = runCounter % step;	
	}
	
	private void showDialog(String title, String message, final String link, String yes, String no, final int gameId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
	       .setMessage(message)
	       .setCancelable(false)
	       .setPositiveButton(yes, new DialogInterface.OnClickListener() 
	       {	           
	           public void onClick(DialogInterface dialog, int id) 
	           {
	        	   // Here gameId is the method parameter, which shadows the field, so the promoted
	        	   // game is recorded while saveSettings still builds its keys from the field.
	        	   lastGamePromoted = gameId;
	        	   saveSettings();
	        	   
				   Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				   context.startActivity(i);
	           }
	       })
	       .setNegativeButton(no, new DialogInterface.OnClickListener() 
	       {	           
	           public void onClick(DialogInterface dialog, int id) 
	           {
	        	   
	           }
	       });
		AlertDialog alert = builder.create();
		
		// Set before show so a later showDialogIfNeeded call on this instance returns early.
		shownThisLaunch = true;
		alert.show();
	}	
		
}
