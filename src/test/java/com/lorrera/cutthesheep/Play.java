/*
 * Starts the menu as the launcher would, waits out the three-second splash and saves the menu's
 * decor view as a PNG. It then starts the cut game from the intent the menu's Cut button produced
 * and saves that screen as well. It asserts nothing, so it fails only when a screen cannot start
 * or draw, or a file cannot be written.
 */
package com.lorrera.cutthesheep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the game the way the launcher does and writes a picture of each screen under target/.
 * Run with: mvn test -Dtest=Play
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play
{
	@Test
	public void play() throws Exception
	{
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		snap(menu, "menu");
		
		menu.findViewById(R.id.cut_button).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		GlowiumActivity game = Robolectric.buildActivity(GlowiumActivity.class, started).setup().get();
		// idle() runs the tasks the new game screen posted before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		snap(game, "game");
	}
	
	private static void snap(Activity activity, String name) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws on a width or height of zero, so the decor view must already
		// have a size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory. FileOutputStream does not create folders,
		// so target/ must already exist.
		File file = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + file.getAbsolutePath());
	}
}
