/*
 * Drives the game screen the way a player reaches it from the menu. It solves the first cut and
 * untie levels by dragging sheep, then checks winning, unlocking, the arrows, the prompts,
 * restart, the sound switch, the locale-based social buttons and saved progress. Preferences are
 * written before startGame, and the test then relies on the new game screen showing those values.
 * Animations run on timer threads, so waitFor polls them in real time, and sounds() reads the
 * shadow sound pool that records each playback.
 */
package com.lorrera.cutthesheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.lorrera.cutthesheep.soundmanagers.RussianSoundsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class GlowiumActivityTest extends GameTestBase
{
	/** Sheep number and target point that solve cut level 1: every line crosses another. */
	static final int[][] CUT_1 = {{2, 118, 301}, {4, 103, 125}, {5, 260, 84}, {6, 267, 135}, {7, 73, 184}};
	/** Sheep number and target point that solve untie level 1: no line crosses. */
	static final int[][] UNTIE_1 = {{1, 73, 329}, {2, 194, 84}, {3, 116, 212}, {5, 166, 148}, {6, 230, 297}, {7, 160, 330}, {8, 85, 279}, {9, 108, 130}};
	
	/**
	 * This is the largest canvasScaleX seen while solve waits for a win. A value above 1.05 shows
	 * that the pulse scaled the view. JUnit makes a new instance for each test, so it starts again
	 * at 0.
	 */
	float maxScale = 0;
	
	private void solve(int[][] moves) throws InterruptedException
	{
		// Each move is a sheep number and a point on the 320x480 grid, and drag scales that point
		// to the screen.
		for (int[] m : moves)
			drag(m[0], m[1], m[2]);
		// The win must already be set by the last release, before any animation runs.
		assertTrue(game.engine.isWon);
		// waitFor gives up without failing after about 20 s (1000 rounds of 20 ms). The assert
		// after it is what catches a win sound that never plays.
		waitFor(() -> {
			maxScale = Math.max(maxScale, game.gameView.canvasScaleX);
			// The cut animation hands on to the pulse: the win sound comes between them.
			return !game.animationStarted && sounds().wasResourcePlayed(R.raw.win7);
		});
		assertTrue(sounds().wasResourcePlayed(R.raw.win7));
	}
	
	@Test
	public void levelShowsItsNumberBackgroundLinesAndSheep()
	{
		startGame(R.id.cut_button);
		assertEquals("Puzzle 1", game.puzzleNumber.getText().toString());
		assertEquals(R.drawable.g9_back1, drawableOf(game.background));
		
		// gameView is drawn onto a new transparent bitmap, so each pixel shows only what the view
		// itself painted.
		Bitmap screen = draw(game.gameView);
		for (Node n : game.engine.level.nodes)
		{
			// No line crosses at the start of a cut level, so every sheep shows its mistake image.
			int image = game.gameView.bitmaps.get(n.pid_mistake).getPixel(20, 20);
			// The pixel at each sheep's position must equal pixel (20, 20) of that sheep's mistake
			// bitmap, which shows the mistake image was drawn there.
			assertEquals(image, screen.getPixel((int) n.x, (int) n.y));
		}
		Node a = game.engine.level.nodes.get(2);
		Node b = game.engine.level.nodes.get(4);
		// A non-zero alpha halfway between the third and fifth sheep shows that something was
		// painted between them.
		assertNotEquals(0, Color.alpha(screen.getPixel((int) (a.x + b.x) / 2, (int) (a.y + b.y) / 2)));
	}
	
	@Test
	public void introHelpShowsFourTextsThenThePuzzleNumber() throws InterruptedException
	{
		// GameTestBase sets this flag so the help is skipped; clearing it here lets the intro run.
		GlowiumActivity.launchedH1 = false;
		startGame(R.id.cut_button);
		assertTrue(game.helpShown);
		List<String> texts = new ArrayList<String>();
		// Each distinct non-empty label text is recorded once, in the order it appears. The
		// highlight checks run at the moment the second and third texts first show.
		waitFor(() -> {
			String text = game.infoLabel.getText().toString();
			if (!text.isEmpty() && !texts.contains(text))
			{
				texts.add(text);
				// The mistake lines, those crossing nothing yet, light up with the second text.
				if (texts.size() == 2) assertTrue(game.gameView.highlightMistake);
				if (texts.size() == 3) assertTrue(game.gameView.highlightNormal);
			}
			return !game.helpShown;
		});
		assertEquals(Arrays.asList(game.getString(R.string.g9_this_sheeps), game.getString(R.string.g9_this_untangled),
				game.getString(R.string.g9_this_tangled), game.getString(R.string.g9_tangle_it)), texts);
		assertEquals(View.INVISIBLE, game.infoLabel.getVisibility());
		assertEquals("Puzzle 1", game.puzzleNumber.getText().toString());
		
		// The help button replays the intro, but the first text it shows is the second intro text,
		// not the one about the sheep.
		game.helpButton.performClick();
		waitFor(() -> game.infoLabel.getVisibility() == View.VISIBLE);
		assertEquals(game.getString(R.string.g9_this_untangled), game.infoLabel.getText().toString());
	}
	
	@Test
	public void dragMovesSheepInsideTheBoundsAndStoppedSheepStay()
	{
		startGame(R.id.cut_button);
		// Index 1 is sheep 2, which can be moved. Index 0 is the stopped sheep.
		Node sheep = game.engine.level.nodes.get(1);
		touch(MotionEvent.ACTION_DOWN, sheep.x, sheep.y);
		touch(MotionEvent.ACTION_MOVE, 150, 200);
		assertEquals(150, sheep.x, 0);
		// x 5 lies outside the sheep bounds, so the whole move is dropped and neither x nor y
		// changes.
		touch(MotionEvent.ACTION_MOVE, 5, 250);
		assertEquals(150, sheep.x, 0);
		assertEquals(200, sheep.y, 0);
		touch(MotionEvent.ACTION_UP, 5, 250);
		assertFalse(sheep.selected);
		
		Node stopped = game.engine.level.nodes.get(0);
		// Dragging a stopped sheep leaves it where it was and plays the win4r sound instead.
		float x = stopped.x;
		touch(MotionEvent.ACTION_DOWN, stopped.x, stopped.y);
		touch(MotionEvent.ACTION_MOVE, 100, 300);
		touch(MotionEvent.ACTION_UP, 100, 300);
		assertEquals(x, stopped.x, 0);
		assertTrue(sounds().wasResourcePlayed(R.raw.win4r));
		
		// After the release the cut rule runs: lines that now cross lose their mistake flag.
		drag(2, 118, 301);
		assertTrue(game.engine.hasErrors);
		assertFalse(game.engine.level.connections.get(2).mistake);
	}
	
	@Test
	public void cutWinCutsTheSheepOneByOneAndOpensTheNextLevel() throws InterruptedException
	{
		startGame(R.id.cut_button);
		solve(CUT_1);
		// The stopped sheep is cut too, but without the cut sound.
		for (Node n : game.engine.level.nodes)
			assertTrue(n.cutted);
		// Only the five sheep that are not stopped are cut with a sound.
		assertEquals(5, sounds().getResourcePlaybacks(R.raw.cut).size());
		assertTrue(maxScale > 1.05f);
		// The default of 1 in the read means the key was raised from nothing to 2 by the win.
		assertEquals(2, prefs.getInt("g9_cutMode_openedLevels", 1));
		// Level 2 is now open, so the right arrow shows.
		assertEquals(View.VISIBLE, game.rightButton.getVisibility());
	}
	
	@Test
	public void untieWinPlaysTheWinSoundAndOpensTheNextLevel() throws InterruptedException
	{
		startGame(R.id.untie_button);
		solve(UNTIE_1);
		assertTrue(maxScale > 1.05f);
		// Untie mode cuts no sheep when it is won.
		assertFalse(game.engine.level.nodes.get(0).cutted);
		assertEquals(2, prefs.getInt("g9_untieMode_openedLevels", 1));
	}
	
	@Test
	public void winUnlocksOnlyOnTheFurthestLevelAndNeverPastTheTotal() throws InterruptedException
	{
		// Three levels are open and the player is on level 2. A win there is not on the furthest
		// level, so openedLevels stays 3.
		prefs.edit().putInt("g9_untieMode_openedLevels", 3).putInt("g9_untieMode_currentLevel", 2).commit();
		startGame(R.id.untie_button);
		game.onWin();
		assertEquals(3, game.engine.gameData.openedLevels);
		// Each onWin starts an animation; this lets it end before the next call.
		waitFor(() -> !game.animationStarted);
		
		// Level 3 is the furthest opened level, so winning it raises openedLevels to 4.
		game.engine.gameData.currentLevel = 3;
		game.onWin();
		assertEquals(4, game.engine.gameData.openedLevels);
		waitFor(() -> !game.animationStarted);
		
		// 200 is the total number of levels, so a win on level 200 leaves openedLevels at 200.
		game.engine.gameData.currentLevel = game.engine.gameData.openedLevels = 200;
		game.onWin();
		assertEquals(200, game.engine.gameData.openedLevels);
	}
	
	@Test
	public void arrowsMoveBetweenTheFirstAndTheFurthestOpenedLevel()
	{
		prefs.edit().putInt("g9_cutMode_openedLevels", 3).commit();
		startGame(R.id.cut_button);
		assertEquals(View.INVISIBLE, game.leftButton.getVisibility());
		assertEquals(View.VISIBLE, game.rightButton.getVisibility());
		
		// Each level change replaces the Timer, which assertNotSame confirms by identity.
		Timer before = game.timer;
		game.rightButton.performClick();
		assertNotSame(before, game.timer);
		assertEquals("Puzzle 2", game.puzzleNumber.getText().toString());
		assertEquals(R.drawable.g9_back2, drawableOf(game.background));
		assertEquals(View.VISIBLE, game.leftButton.getVisibility());
		
		game.rightButton.performClick();
		assertEquals("Puzzle 3", game.puzzleNumber.getText().toString());
		// On level 3, the furthest one opened, the right arrow hides.
		assertEquals(View.INVISIBLE, game.rightButton.getVisibility());
		
		before = game.timer;
		game.leftButton.performClick();
		// Two steps left from level 3 return to level 1, where the left arrow hides.
		game.leftButton.performClick();
		assertNotSame(before, game.timer);
		assertEquals("Puzzle 1", game.puzzleNumber.getText().toString());
		assertEquals(R.drawable.g9_back1, drawableOf(game.background));
		assertEquals(View.INVISIBLE, game.leftButton.getVisibility());
	}
	
	/**
	 * On the given launch with level 2 opened, the right arrow shows the prompt titled titleId,
	 * whose positive button opens the game's store page.
	 */
	private AlertDialog acceptPromptOnLaunch(int launch, int titleId)
	{
		// The game adds one to the saved counter when it starts. For launch 5 this stores 4, the
		// game's counter becomes 5, and 5 % 5 == 0 brings the update prompt.
		prefs.edit().putInt("g9_cutMode_openedLevels", 2).putInt("g9_launchCounter", launch - 1).commit();
		startGame(R.id.cut_button);
		// The prompts appear when the right arrow is pressed, which needs level 2 to be open.
		game.rightButton.performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(titleId), shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle(0) runs what the click posted to the main looper before the started intent is read.
		idle(0);
		assertEquals("market://details?id=com.lorrera.cutthesheep", shadowOf(game).getNextStartedActivity().getDataString());
		return prompt;
	}
	
	@Test
	public void ratePromptStopsAfterRate()
	{
		AlertDialog rate = acceptPromptOnLaunch(3, R.string.g0_prompt_title);
		// Pausing and stopping the game saves the counter and the level.
		gameController.pause().stop();
		
		// A new process on launch 6: the player has rated, so no prompt.
		Prompt.promptShown = false;
		// A saved counter of 5 makes this launch 6, which is not a multiple of 5, so the update
		// prompt is ruled out too. Current level 1 lets the right arrow move to level 2 again.
		prefs.edit().putInt("g9_launchCounter", 5).putInt("g9_cutMode_currentLevel", 1).commit();
		startGame(R.id.cut_button);
		game.rightButton.performClick();
		// If no new dialog was made, the latest one is still the rate prompt from launch 3.
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
	}
	
	@Test
	public void updatePromptShowsOnEveryFifthLaunch()
	{
		acceptPromptOnLaunch(5, R.string.g0_update_title);
	}
	
	@Test
	public void restartPutsTheLevelBack()
	{
		startGame(R.id.cut_button);
		Node sheep = game.engine.level.nodes.get(1);
		float x = sheep.x, y = sheep.y;
		drag(2, 118, 301);
		// Restart reloads the level into new Node objects, so the sheep is looked up again.
		game.refreshButton.performClick();
		sheep = game.engine.level.nodes.get(1);
		assertEquals(x, sheep.x, 0.01f);
		assertEquals(y, sheep.y, 0.01f);
		// After the reload the line is back to its start state, marked as a mistake.
		assertTrue(game.engine.level.connections.get(2).mistake);
	}
	
	@Test
	public void soundButtonSwitchesTheEffects()
	{
		startGame(R.id.cut_button);
		game.soundButton.performClick();
		assertFalse(game.engine.gameData.soundOn);
		assertFalse(prefs.getBoolean("g9_soundOn", true));
		assertEquals(R.drawable.g0_sound_off, drawableOf(game.soundButton));
		// With sound off, the refresh button plays no click; the count taken here must not change.
		int clicks = sounds().getResourcePlaybacks(R.raw.click).size();
		game.refreshButton.performClick();
		assertEquals(clicks, sounds().getResourcePlaybacks(R.raw.click).size());
		
		game.soundButton.performClick();
		assertTrue(prefs.getBoolean("g9_soundOn", false));
		assertEquals(R.drawable.g0_sound_on, drawableOf(game.soundButton));
		game.refreshButton.performClick();
		// With sound back on, the same press adds exactly one click.
		assertEquals(clicks + 1, sounds().getResourcePlaybacks(R.raw.click).size());
	}
	
	@Test
	public void socialButtonFollowsTheLocale()
	{
		startGame(R.id.cut_button);
		// Under the default test locale the second social button is hidden and the other one opens
		// its page.
		assertEquals(View.INVISIBLE, game.vkButton.getVisibility());
		game.facebookButton.performClick();
		assertEquals("http://facebook-page.example/studio", shadowOf(game).getNextStartedActivity().getDataString());
		assertFalse(game.sounds instanceof RussianSoundsManager);
		
		Locale locale = Locale.getDefault();
		// Locale.setDefault is global to the JVM. That is why the finally block puts the old
		// locale back before later tests run.
		Locale.setDefault(new Locale("ru", "RU"));
		try
		{
			startGame(R.id.cut_button);
			assertEquals(View.INVISIBLE, game.facebookButton.getVisibility());
			assertEquals(View.VISIBLE, game.vkButton.getVisibility());
			assertTrue(game.sounds instanceof RussianSoundsManager);
			game.vkButton.performClick();
			assertEquals("http://vk-page.example/studio", shadowOf(game).getNextStartedActivity().getDataString());
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}
	
	@Test
	public void progressIsSavedOnStopAndBackOnTheNextStart()
	{
		prefs.edit().putInt("g9_cutMode_openedLevels", 3).commit();
		startGame(R.id.cut_button);
		game.rightButton.performClick();
		// Stopping saves the current level (2) and the counter for this first launch (1).
		gameController.pause().stop();
		assertEquals(2, prefs.getInt("g9_cutMode_currentLevel", 1));
		assertEquals(1, prefs.getInt("g9_launchCounter", 0));
		
		startGame(R.id.cut_button);
		assertEquals("Puzzle 2", game.puzzleNumber.getText().toString());
		assertEquals(3, game.engine.gameData.openedLevels);
		// The second start reads the saved 1 and raises it to 2.
		assertEquals(2, game.engine.gameData.launchCounter);
	}
}
