/*
 * Shows a rating dialog at most once per process, guarded by the static flag. It shows only when
 * launchCounter is a multiple of 3 and the user has not already rated. The Rate button stores
 * g9_wasRated before opening the store page.
 */
package com.lorrera.cutthesheep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public class Prompt
{
	public static boolean promptShown = false;
	
	public static void showPromptIfNeeded(final Activity activity, int launchCounter, boolean alreadyPromotedByUser)
	{
		if (promptShown)
			return;
		
		// 0, 3 and 6 pass this check; 4 returns here.
		if (launchCounter % 3 != 0)
			return;
		
		if (alreadyPromotedByUser)
			return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.g0_prompt_title)).setMessage(activity.getString(R.string.g0_prompt))
		.setCancelable(false)
		.setPositiveButton(activity.getString(R.string.g0_rate), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) 
			{
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
			    SharedPreferences.Editor editor = settings.edit();
			    editor.putBoolean("g9_wasRated", true);
			    editor.commit();
			    
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorrera.cutthesheep"));
				// If no app can handle the intent, the exception is swallowed, so nothing opens,
				// but the preference has already been saved.
				try {
		    		activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {}
			}
		})
		.setNegativeButton(activity.getString(R.string.g0_remind), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		// Set before show, so a second call during this process returns at the first check.
		promptShown = true;
		alert.show();
	}
}
