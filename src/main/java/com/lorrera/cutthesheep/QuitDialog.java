/*
 * Reuses the ThemeChooser dialog with five fixed rows. onClick reads the row position from the tag
 * on the clicked view. The order in which createItems adds rows must match the position branches
 * in onClick.
 */
package com.lorrera.cutthesheep;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

public class QuitDialog extends ThemeChooser
{
	public QuitDialog(Activity a) 
	{
		super(a);
		// The superclass constructor has already set its own title, so this call replaces it.
		dialog.setTitle(a.getString(R.string.g0_quit));
	}
	
	@Override
	public void createItems()
	{
		// Called from the superclass constructor after activity is assigned, so activity can be
		// used here.
		items = new ArrayList<ThemeChooser.ItemData>();
		items.add(new ItemData(activity.getString(R.string.g0_yes), "", R.drawable.sheep1_1));
		items.add(new ItemData(activity.getString(R.string.g0_no), "", R.drawable.sheep1_2));
		items.add(new ItemData(activity.getString(R.string.g0_othergames), activity.getString(R.string.g0_othergames_prompt), R.drawable.g0_fromdev));
		items.add(new ItemData("GlowPuzzle", "", R.drawable.icon_glowpuzzle));
		items.add(new ItemData("Office Story", "", R.drawable.icon_officestory));
	}
	
	@Override
	public void onClick(View v) 
	{
		int position = (Integer) v.getTag();
		if (position == 0)
		{
			dialog.dismiss();
			activity.finish();
		}
		else if (position == 1)
		{
			dialog.cancel();
		}
		else if (position == 2)
		{
    		activity.moreGamesPressed();
			dialog.cancel();
		}
		else if (position == 3)
		{
    		activity.glowPuzzlePressed();
			dialog.cancel();
		}
		else if (position == 4)
		{
    		activity.officeStoryPressed();
			dialog.cancel();
		}
	}
}
