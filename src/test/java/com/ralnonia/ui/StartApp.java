/*
 * Runs the app's start for viewing. SplashActivity is set up, three seconds of looper time let it
 * pick its next screen, and that screen is built from the started intent. Its visible text is
 * printed by a recursive walk of the view tree, and the tree is laid out at 480 by 800 pixels and
 * drawn to a PNG file under target.
 */
package com.ralnonia.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as its host would run it (README: mvn test -Dtest=StartApp): SplashActivity against the
 * web-service stand-in; prints the screen that opens with its visible text and saves target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The class named in the intent is loaded by name, so whichever screen the splash chose is
		// built with that same intent.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		waitFor(() -> true);
		View root = screen.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		visibleText(root, text);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + text);
		// Measuring with EXACTLY specs fixes the root at 480 by 800 before layout, matching the
		// bitmap so the drawing fills it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			// PNG is lossless, so the quality argument of 100 does not change the output.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void visibleText(View view, StringBuilder text) {
		// A view that is not VISIBLE is skipped together with all its children, so text inside a
		// hidden container is not printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty text views add nothing; each non-empty text gets its own indented line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				visibleText(((ViewGroup) view).getChildAt(i), text);
	}
}
