/*
 * Checks the main menu: the three-second splash, the level counters read from preferences and
 * refreshed on resume, the music switch and the saved choice the game screen follows, which level
 * set each mode button loads, and the quit dialog opened by the back key. The main looper only
 * moves when idle is called, so the timed splash ends exactly when the test says so.
 */
package com.lorrera.cutthesheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.lorrera.cutthesheep.soundmanagers.SoundsState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainMenuActivityTest extends GameTestBase
{
	@Test
	public void splashHidesThePlayButtonsForThreeSeconds()
	{
		MainMenuActivity menu = startMenu();
		assertEquals(View.VISIBLE, menu.splash_back.getVisibility());
		assertEquals(View.VISIBLE, menu.splash_logo.getVisibility());
		assertEquals(View.INVISIBLE, menu.cutButton.getVisibility());
		assertEquals(View.INVISIBLE, menu.untieButton.getVisibility());
		// 2900 ms and then 100 ms more cross the 3000 ms mark. This shows the buttons appear at
		// three seconds and not before.
		idle(2900);
		assertEquals(View.INVISIBLE, menu.cutButton.getVisibility());
		idle(100);
		assertEquals(View.VISIBLE, menu.cutButton.getVisibility());
		assertEquals(View.VISIBLE, menu.untieButton.getVisibility());
		assertEquals(View.INVISIBLE, menu.splash_back.getVisibility());
		assertEquals(View.INVISIBLE, menu.splash_logo.getVisibility());
		// The music starts when the splash ends.
		assertTrue(SoundsState.music().isPlaying());
	}
	
	@Test
	public void countersShowSavedProgressAndRefreshOnReturn()
	{
		prefs.edit().putInt("g9_cutMode_openedLevels", 7).putInt("g9_untieMode_openedLevels", 3).commit();
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		MainMenuActivity menu = controller.get();
		// Each counter reads "[opened/200] mode" from that mode's opened-levels key.
		assertEquals("[7/200] Cut", menu.cutInfo.getText().toString());
		assertEquals("[3/200] Untie", menu.untieInfo.getText().toString());
		
		prefs.edit().putInt("g9_cutMode_openedLevels", 8).commit();
		// pause() then resume() rereads the preferences, so the changed cut count shows without a
		// new activity.
		controller.pause().resume();
		assertEquals("[8/200] Cut", menu.cutInfo.getText().toString());
	}
	
	@Test
	public void soundButtonSwitchesMusicAndTheSavedChoice()
	{
		MainMenuActivity menu = startMenu();
		idle(3000);
		menu.soundButton.performClick();
		assertFalse(SoundsState.music().isPlaying());
		assertFalse(prefs.getBoolean("g9_soundOn", true));
		assertEquals(R.drawable.g0_sound_off, drawableOf(menu.soundButton));
		
		// The game screen follows the saved choice.
		menu.cutButton.performClick();
		// A game built from the menu's intent reads the saved choice, not the menu's state.
		GlowiumActivity game = Robolectric.buildActivity(GlowiumActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertFalse(game.engine.gameData.soundOn);
		assertEquals(R.drawable.g0_sound_off, drawableOf(game.soundButton));
		
		menu.soundButton.performClick();
		assertTrue(SoundsState.music().isPlaying());
		assertTrue(prefs.getBoolean("g9_soundOn", false));
		assertEquals(R.drawable.g0_sound_on, drawableOf(menu.soundButton));
	}
	
	@Test
	public void cutAndUntieOpenTheGameWithTheirOwnLevels()
	{
		GlowiumActivity cut = startGame(R.id.cut_button);
		assertEquals(0, GameData.modeId);
		// The mode button sets the static modeId. Cut level 1 has 7 sheep and untie level 1 has 9,
		// which shows each mode loads its own files.
		assertEquals(7, cut.engine.level.nodes.size());
		
		GlowiumActivity untie = startGame(R.id.untie_button);
		assertEquals(1, GameData.modeId);
		assertEquals(9, untie.engine.level.nodes.size());
	}
	
	@Test
	public void backOpensTheQuitDialog()
	{
		MainMenuActivity menu = startMenu();
		idle(3000);
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = (ListView) dialog.findViewById(R.id.list);
		
		// Row 1 closes the dialog and leaves the menu running.
		pressRow(list, 1);
		assertFalse(dialog.isShowing());
		assertFalse(menu.isFinishing());
		
		String[] links = {"market://search?q=pub:\"Example Studio\"", "market://details?id=com.example.puzzle", "market://details?id=com.ads.ads"};
		// Rows 2 to 4 each start an ACTION_VIEW intent, in the order of the links array.
		for (int row = 2; row <= 4; row++)
		{
			pressRow(list, row);
			Intent intent = shadowOf(menu).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(links[row - 2], intent.getData().toString());
		}
		
		// Row 0 finishes the menu.
		pressRow(list, 0);
		assertTrue(menu.isFinishing());
	}
	
	private static void pressRow(ListView list, int position)
	{
		// Clicks the title view of a row built directly from the adapter; the row is never
		// attached to the list.
		list.getAdapter().getView(position, null, list).findViewById(R.id.lviTitle).performClick();
	}
}
