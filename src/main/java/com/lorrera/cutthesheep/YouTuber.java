/*
 * Opens the link stored for a given level by sending a view intent through the caller's activity,
 * so whatever app handles that link takes over.
 */
package com.lorrera.cutthesheep;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class YouTuber
{
	ArrayList<String> list = null;	
	
	public YouTuber()
	{			
		list = new ArrayList<String>();
		list.add("http://videos.example/channel");
		list.add("http://videos.example/channel");
		list.add("http://videos.example/channel");
		list.add("http://videos.example/channel");
		list.add("http://videos.example/channel");
		list.add("http://videos.example/channel");
		list.add("http://videos.example/channel");
		list.add("http://videos.example/channel");
		list.add("http://videos.example/channel");
		list.add("http://videos.example/channel");
	}

	void invoke(Activity activity, int level)
	{
		// Levels outside 0 to list size minus one (0 to 9 here) are ignored without throwing.
		if(level < list.size() && level > -1)
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(list.get(level)));
			activity.startActivity(i);
		}
	}
	
}
