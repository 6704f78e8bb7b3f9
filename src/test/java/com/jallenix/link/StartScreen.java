/*
 * Builds the launcher activity the package manager names, lets its entrance animations run their
 * time, clears them, and draws the window's root view into a bitmap that is written as a PNG under
 * target. Native graphics mode makes the drawing produce real pixels.
 */
package com.jallenix.link;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): Robolectric starts the manifest's launcher activity and saves a
 * picture of its screen to target/start-screen.png. Run as `mvn -B test -Dtest=StartScreen`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen extends LinkTestBase {
	@Test
	public void launcherScreenIsSaved() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
		View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
		// Sized from the root view, which setup has already laid out.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Robolectric draws no frames, so views stay at the start of their scale-in: once it has run
		// its time, the picture shows them as they end
		idle(1);
		clearAnimations(screen);
		screen.draw(new Canvas(picture));
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Start screen saved to " + file.getAbsolutePath());
	}

	/**
	 * Clears the animation of the view and of every descendant, so the drawing shows each view
	 * without its animation's transform.
	 */
	private static void clearAnimations(View view) {
		view.clearAnimation();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				clearAnimations(((ViewGroup) view).getChildAt(i));
	}
}
