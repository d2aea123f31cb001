/*
 * Main menu view with no logo or back bitmap. It fills its item list from localized strings, and
 * its constructor requires a MainMenuActivity as the context.
 */
package com.lorrera.cutthesheep;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class MainMenu extends MenuView {
	MainMenuActivity activity = null;
	
	public MainMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawLogo = false;
		drawBackBitmap = false;
		activity = (MainMenuActivity)context;
		items = new ArrayList<MenuItem>();
		items.add(new MenuItem(activity.getString(R.string.g0_new_game),50,false));
		items.add(new MenuItem(activity.getString(R.string.g0_tutorial)));
		items.add(new MenuItem(activity.getString(R.string.g0_other_games)));
		items.add(new MenuItem(activity.getString(R.string.g0_credits)));
		backAlpha = 0;
	}
}
