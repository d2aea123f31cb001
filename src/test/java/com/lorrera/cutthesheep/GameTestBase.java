package com.lorrera.cutthesheep;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.lorrera.cutthesheep.soundmanagers.SoundsState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the screens the way the app joins them and resets the statics that live on between
 * tests in one sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTestBase
{
	SharedPreferences prefs = null;
	ActivityController<GlowiumActivity> gameController = null;
	GlowiumActivity game = null;
	
	@Before
	public void resetStatics()
	{
		// Without this reset, only the first test in the sandbox would see the splash. startGame
		// waits 3 s for the splash to pass before it can press a button.
		MainMenuActivity.splashShown = false;
		MainMenuActivity.soundsManager = null;
		// The intro help is tested on its own; elsewhere it would block touches for 12 s.
		GlowiumActivity.launchedH1 = true;
		GlowiumActivity.launchedH2 = true;
		// The rate prompt shows at most once per process, and this flag lives on between tests.
		Prompt.promptShown = false;
		SoundsState.reset();
		// Gives every media source a length of 1000 ms and no preparation delay. Robolectric's
		// MediaPlayer needs this to play music at all.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
	
	@After
	public void stopTimers()
	{
		// The game's Timer threads would otherwise keep firing into the next test.
		if (game != null && game.timer != null)
			game.timer.cancel();
	}
	
	MainMenuActivity startMenu()
	{
		return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}
	
	/**
	 * Opens the menu, lets the splash pass, presses Cut or Untie and starts the game screen that
	 * this asked for, drawn once.
	 */
	GlowiumActivity startGame(int modeButton)
	{
		MainMenuActivity menu = startMenu();
		// 3000 ms is the splash length. The Cut and Untie buttons stay hidden until then.
		idle(3000);
		menu.findViewById(modeButton).performClick();
		// The click only records the intent. The game screen must be built from that intent so it
		// gets the chosen mode.
		gameController = Robolectric.buildActivity(GlowiumActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		game = gameController.get();
		draw(game.gameView);
		return game;
	}
	
	static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
	
	static Bitmap draw(View view)
	{
		// A view not yet laid out has width 0, and createBitmap throws on that.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
	
	void touch(int action, float x, float y)
	{
		game.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
	
	/**
	 * Drags sheep number index (1-based, as in the level file) to a point of the 320x480 grid.
	 */
	void drag(int index, float x, float y)
	{
		Node n = game.engine.level.nodes.get(index - 1);
		// Only the target is scaled, because node positions are already in screen pixels. For
		// example, with scaleX 1.5, x 118 becomes 177.
		x *= game.engine.gameData.scaleX;
		y *= game.engine.gameData.scaleY;
		touch(MotionEvent.ACTION_DOWN, n.x, n.y);
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}
	
	/**
	 * The animations run on Timer threads: waits for them in real time, letting their posts to
	 * the UI thread run.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Gives up after 1000 × 20 ms = 20 s without failing, so callers assert the outcome
		// themselves.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	
	static int drawableOf(View view)
	{
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
	
	ShadowSoundPool sounds()
	{
		return SoundsState.pool(MainMenuActivity.soundsManager);
	}
}
