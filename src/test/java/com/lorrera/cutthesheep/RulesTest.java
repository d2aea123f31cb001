/*
 * Checks the game rules without the screens: segment crossing, the cut and untie error rules on a
 * small hand-built engine, the target-line check, the choice of win sound, touch handling around
 * stopped sheep, level file parsing, all 400 shipped levels, and when the rate and update prompts
 * appear. GameData.modeId and filenameTemplate are static, so tests that build an engine or read a
 * level set them first.
 */
package com.lorrera.cutthesheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.lorrera.cutthesheep.services.UpdatePrompt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class RulesTest extends GameTestBase
{
	Context context = RuntimeEnvironment.getApplication();
	
	@Test
	public void linesCrossOnlyWhenTheyMeetInsideBothSegments()
	{
		// The two diagonals of the square meet at (5, 5), inside both segments.
		assertTrue(MathTasks.isLinesCross(0, 0, 10, 10, 0, 10, 10, 0));
		// a shared end point
		assertFalse(MathTasks.isLinesCross(0, 0, 10, 10, 10, 10, 20, 0));
		// parallel, and on one line
		assertFalse(MathTasks.isLinesCross(0, 0, 10, 0, 0, 5, 10, 5));
		assertFalse(MathTasks.isLinesCross(0, 0, 10, 0, 5, 0, 15, 0));
		// apart, though their boxes overlap
		assertFalse(MathTasks.isLinesCross(0, 0, 10, 10, 6, 0, 10, 3));
	}
	
	/**
	 * Lines 1-2 and 3-4 cross; line 5-6 lies apart.
	 */
	private Engine engineWithCrossAndApartLines(int mode)
	{
		// Mode 0 applies the cut rule and mode 1 the untie rule when checkAndImprove runs.
		GameData.modeId = mode;
		Engine engine = new Engine(context);
		// Sheep 1-2 and 3-4 form the diagonals of a 100 by 100 square and cross at (50, 50). Sheep
		// 5-6 lie on y 0 from x 200 to 300.
		engine.level.nodes = new ArrayList<Node>(Arrays.asList(node(0, 0, 1), node(100, 100, 1), node(0, 100, 1),
				node(100, 0, 1), node(200, 0, 1), node(300, 0, 1)));
		// Connections name sheep by 1-based number, not by list index.
		engine.level.connections = new ArrayList<Connection>(Arrays.asList(new Connection(1, 2), new Connection(3, 4), new Connection(5, 6)));
		engine.checkAndImprove();
		return engine;
	}
	
	private static Node node(float x, float y, int id)
	{
		Node n = new Node(x, y);
		n.setId(id);
		// id 2 marks a stopped sheep. Every sheep made by engineWithCrossAndApartLines uses id 1,
		// so none of them is stopped.
		n.fixed = (id == 2);
		return n;
	}
	
	@Test
	public void cutRuleWantsEveryLineToCrossAnother()
	{
		Engine engine = engineWithCrossAndApartLines(0);
		assertTrue(engine.hasErrors);
		assertFalse(engine.level.connections.get(0).mistake);
		assertFalse(engine.level.nodes.get(3).mistake);
		assertTrue(engine.level.connections.get(2).mistake);
		assertTrue(engine.level.nodes.get(4).mistake);
		
		// Without the apart line, every remaining line crosses another and no error is left.
		engine.level.connections.remove(2);
		engine.checkAndImprove();
		assertFalse(engine.hasErrors);
	}
	
	@Test
	public void untieRuleForbidsAnyCrossing()
	{
		Engine engine = engineWithCrossAndApartLines(1);
		assertTrue(engine.hasErrors);
		assertTrue(engine.level.connections.get(1).mistake);
		assertTrue(engine.level.nodes.get(0).mistake);
		assertFalse(engine.level.connections.get(2).mistake);
		assertFalse(engine.level.nodes.get(5).mistake);
		
		engine.level.nodes.get(3).x = -100;
		engine.checkAndImprove();
		assertFalse(engine.hasErrors);
		assertFalse(engine.level.connections.get(1).mistake);
	}
	
	@Test
	public void targetCheckFindsAWrongLineBeforeARightOne()
	{
		Engine engine = engineWithCrossAndApartLines(1);
		// The only target is written 6-5 against the level's 5-6. Its line still counts as right,
		// so the order of the two ends does not matter.
		engine.level.targetConnections = new ArrayList<Connection>(Arrays.asList(new Connection(6, 5)));
		engine.clearMistakes();
		assertTrue(engine.hasErrors());
		assertTrue(engine.level.connections.get(0).mistake);
		assertFalse(engine.level.connections.get(2).mistake);
	}
	
	@Test
	public void winSoundsNeverRepeatOrReachTheSeventh()
	{
		SoundManager sounds = new SoundManager(context);
		sounds.themeManager = new ThemeManager();
		for (int i = 0; i < 20; i++)
		{
			int last = sounds.lastValue;
			sounds.complete();
			// Over 20 calls, every value stays between 1 and 6 and differs from the one before.
			assertTrue(sounds.lastValue >= 1 && sounds.lastValue <= 6 && sounds.lastValue != last);
		}
	}
	
	@Test
	public void touchSkipsStoppedSheepAndMovesOnlyInsideTheBounds()
	{
		Engine engine = engineWithCrossAndApartLines(1);
		engine.halfSize = 20;
		// This inserts a stopped sheep at (200, 0), on top of sheep 5.
		engine.level.nodes.add(0, node(200, 0, 2));
		// Because of the insert at index 0, every 1-based sheep number in the connections moves up
		// by one.
		for (Connection c : engine.level.connections)
		{
			c.firstNodeIndex++;
			c.lastNodeIndex++;
		}
		
		// The stopped sheep lies over sheep 5: the touch passes it and takes sheep 5.
		assertTrue(engine.onTouchDown(205, 5));
		assertTrue(engine.fixedSheepDetected);
		assertSame(engine.level.nodes.get(5), engine.selectedNode);
		assertTrue(engine.level.connections.get(2).selected);
		
		engine.onTouchMove(150, 300);
		engine.onTouchMove(320, 300);
		// The moves to x 320 and to y -1 are dropped, so the sheep stays at (150, 300).
		engine.onTouchMove(150, -1);
		assertEquals(150, engine.level.nodes.get(5).x, 0);
		assertEquals(300, engine.level.nodes.get(5).y, 0);
		engine.onTouchUp(150, 300);
		assertNull(engine.selectedNode);
		assertFalse(engine.level.connections.get(2).selected);
		
		// With the movable sheep gone, only the stopped one is under the touch. onTouchDown
		// returns false but still notes the stopped sheep.
		engine.level.nodes.remove(5);
		assertFalse(engine.onTouchDown(205, 5));
		assertTrue(engine.fixedSheepDetected);
	}
	
	@Test
	public void levelFileIsReadSectionBySection()
	{
		GameData.filenameTemplate = "cut/g0_level";
		Level level = new Level();
		level.loadLevel(context, 1);
		assertEquals(0, level.back_id);
		// The eight bounds are read in the order xminp, xmaxp, yminp, ymaxp, xminl, xmaxl, yminl,
		// ymaxl.
		assertEquals(Arrays.asList(20f, 300f, 60f, 400f, 20f, 460f, 60f, 280f), Arrays.asList(level.xminp, level.xmaxp,
				level.yminp, level.ymaxp, level.xminl, level.xmaxl, level.yminl, level.ymaxl));
		assertEquals(7, level.nodes.size());
		assertTrue(level.nodes.get(0).fixed);
		assertEquals(245, level.nodes.get(2).x, 0);
		assertEquals(10, level.connections.size());
		// Connection ends keep the 1-based sheep numbers written in the file.
		assertEquals(5, level.connections.get(0).lastNodeIndex);
		assertTrue(level.targetConnections.isEmpty());
		
		// Rows ending in CR still split right, and each section stops at the first other row.
		level.nodes = new ArrayList<Node>();
		// Rows are "id x y", and id 2 makes the second sheep stopped. The reader stops at
		// "connections" and returns 1, the index of the last row it read.
		assertEquals(1, level.loadNodes(new String[] {"4 10 20\r", "2 30 40", "connections"}, 0));
		assertEquals(2, level.nodes.size());
		assertTrue(level.nodes.get(1).fixed);
		// The trailing CR does not spoil the number 2, and the single row read gives 0.
		assertEquals(0, level.loadConnections(new String[] {"1 2\r", "target"}, 0, level.solution));
		assertEquals(2, level.solution.get(0).lastNodeIndex);
		
		// A missing file leaves both lists empty instead of throwing.
		GameData.filenameTemplate = "missing/g0_level";
		level.loadLevel(context, 1);
		assertTrue(level.nodes.isEmpty());
		assertTrue(level.connections.isEmpty());
	}
	
	@Test
	public void everyShippedLevelOpensUnsolved()
	{
		// Mode 0 reads the cut files and mode 1 the untie files, 200 levels each.
		String[] templates = {"cut/g0_level", "g0_level"};
		for (int mode = 0; mode < 2; mode++)
		{
			GameData.modeId = mode;
			GameData.filenameTemplate = templates[mode];
			Engine engine = new Engine(context);
			for (int n = 1; n <= 200; n++)
			{
				engine.gameData.currentLevel = n;
				engine.restart();
				Level level = engine.level;
				String name = templates[mode] + n;
				assertTrue(name, level.nodes.size() >= 6 && level.nodes.size() <= 9);
				assertFalse(name, level.connections.isEmpty());
				for (Node node : level.nodes)
					assertTrue(name, node.x > level.xminp && node.x < level.xmaxp && node.y > level.yminp && node.y < level.ymaxp);
				// No level may start already solved.
				assertTrue(name, engine.hasErrors);
				for (Connection c : level.connections)
					// no line crosses yet at the start of a cut level
					if (mode == 0) assertTrue(name, c.mistake);
			}
		}
	}
	
	@Test
	public void promptsShowOnlyOnTheirLaunches()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// no store app on this device
		shadowOf(activity.getApplication()).checkActivities(true);
		Prompt.showPromptIfNeeded(activity, 4, false);
		// Launch 4 gives nothing, and launch 3 with the last argument true gives nothing either.
		Prompt.showPromptIfNeeded(activity, 3, true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Prompt.showPromptIfNeeded(activity, 3, false);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(rate);
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// The rated flag is saved even though no store activity could open.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("g9_wasRated", false));
		Prompt.showPromptIfNeeded(activity, 6, false);
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
		
		// 4 % 5 leaves 4, so this new instance shows nothing and the rate dialog stays the latest.
		new UpdatePrompt(activity, 4, "en", 5).showPromptIfNeeded();
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
		// 10 % 5 == 0, so this instance shows the update dialog.
		UpdatePrompt update = new UpdatePrompt(activity, 10, "en", 5);
		update.showPromptIfNeeded();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(rate == shown);
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// A second call on the same instance returns early, so the update dialog stays the latest.
		update.showPromptIfNeeded();
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}
}
