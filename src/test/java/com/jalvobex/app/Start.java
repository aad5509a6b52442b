package com.jalvobex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host, Robolectric: starts the stand-in server, launches SplashActivity as a
 * fresh install and plays the system's part (the looper, each activity the app starts) up to the first
 * screen that waits for the user; prints its texts and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

	/**
	 * Runs the start as a program: prints each failure's trace and exits with 1 if the test
	 * failed.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Advances the main looper's clock by one second, so work the splash posts with a delay of
		// up to a second runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Activity screen = follow(LetStartActivity.class);
		View decor = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : texts(decor))
			System.out.println("  " + text);
		// The decor must already be laid out, since createBitmap throws on a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The target folder must exist, or FileOutputStream throws.
		try (FileOutputStream png = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
