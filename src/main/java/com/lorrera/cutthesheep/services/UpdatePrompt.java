/*
 * Shows a dialog that asks the player to update, with two buttons, once the launch count given to
 * the constructor is a multiple of step, and never twice from one instance. The positive button
 * sends an ACTION_VIEW intent for the game's store page. The negative button only closes the
 * dialog and stores nothing, so a new instance on the next matching launch asks again. Because the
 * dialog is built with setCancelable(false), the back key does not close it and only a button
 * does.
 */
package com.lorrera.cutthesheep.services;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lorrera.cutthesheep.R;

/**
 * Asks the player to update the game on every step-th launch, at most once per instance.
 */
public class UpdatePrompt
{
	int launchCounter = 0;
	int step = 5;
	Context context = null;
	
	private boolean shownThisLaunch = false;
	
	public UpdatePrompt(Context context, int launchCounter, String language, int step)
	{
		this.context = context;
		this.launchCounter = launchCounter;
		this.step = step;
	}
	
	public void showPromptIfNeeded()
	{
		// With step 5, a counter of 10 gives 10 % 5 == 0 and the dialog shows, while 4 gives 4 and
		// nothing happens. A counter of 0 also shows the dialog. A step of 0 throws
		// ArithmeticException here.
		if(shownThisLaunch || launchCounter % step != 0) return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.g0_update_title))
	       .setMessage(context.getString(R.string.g0_update))
	       .setCancelable(false)
	       .setPositiveButton(context.getString(R.string.g0_btn_update), new DialogInterface.OnClickListener() 
	       {	           
	           public void onClick(DialogInterface dialog, int id) 
	           {
				   Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorrera.cutthesheep"));
				   try {
					   // When no activity can open the link, the exception is caught and the click
					   // ends with the dialog closed.
					   context.startActivity(i);
				   } catch (ActivityNotFoundException e) {}
	           }
	       })
	       .setNegativeButton(context.getString(R.string.g0_remind), new DialogInterface.OnClickListener() 
	       {	           
	           public void onClick(DialogInterface dialog, int id) 
	           {
	        	   dialog.cancel();
	           }
	       });
		AlertDialog alert = builder.create();
		
		// The flag is set before show(), so any later call on this instance returns early whatever
		// the dialog does.
		shownThisLaunch = true;
		alert.show();
	}
}
