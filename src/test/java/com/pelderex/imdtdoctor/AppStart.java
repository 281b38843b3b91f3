/*
 * Walks the launch chain under Robolectric. Starting from the launcher intent, it builds each
 * activity and advances the main looper four seconds of virtual time so delayed starts fire. It
 * then follows the activity started next, until one starts none. The last screen's visible view
 * tree is printed and rendered in NATIVE graphics mode, so the PNG holds real pixels.
 */
package com.pelderex.imdtdoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (mvn test -Pstart): the host's part that Android plays on a device. It creates the
 * manifest's launcher activity, lets the splash run out, prints the screen it reached and what that
 * screen shows, and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		while (intent != null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(cls, intent).setup().get();
			System.out.println("Screen: " + cls.getSimpleName());
			// idleFor moves the fake clock, so a splash that posts its next start up to 4 s later
			// runs without real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			// getNextStartedActivity consumes the intent, and only the first activity a screen
			// starts is followed.
			intent = shadowOf(app).getNextStartedActivity();
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Reached " + screen.getClass().getSimpleName() + ", which shows:");
		print(root);
		// The bitmap takes the decor view's size from the layout that setup() ran.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start.png");
	}

	private static void print(View view) {
		// An invisible or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
