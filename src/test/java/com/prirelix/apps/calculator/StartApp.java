/*
 * Runs alone on the Robolectric runner, not through AppTest, so no preferences are seeded. setup()
 * takes the activity through create, start, resume and visible, and the looper is idled so posted
 * work has run before the texts are read and the window is drawn.
 */
package com.prirelix.apps.calculator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: opens MainActivity as the launcher does, prints the display and saves a
 * screenshot to target/start-app.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// getLaunchIntentForPackage gives null when the package has no launcher activity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.prirelix.apps.calculator");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		shadowOf(activity.getMainLooper()).idle();
		System.out.println("operator: [" + ((TextView) activity.findViewById(R.id.textview)).getText() + "] memory: ["
				+ ((TextView) activity.findViewById(R.id.inputAndOffview)).getText() + "] display: ["
				+ activity.resultView.getText() + "]");
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must exist, or FileOutputStream throws; try-with-resources closes the
		// stream even if compress fails.
		try (FileOutputStream out = new FileOutputStream("target/start-app.png")) {
			// The quality value is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start-app.png");
	}
}
