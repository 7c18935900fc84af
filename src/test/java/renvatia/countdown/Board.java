package renvatia.countdown;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as Android does: from the launcher intent, then window focus. */
class Board {

	static ActivityController<MainActivity> start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("renvatia.countdown");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** A later tap on a guarded button comes 260 ms (real time, as noDoubleClick reads it) after the last. */
	static void tapLater(View view) throws InterruptedException {
		Thread.sleep(260);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The digit a clipping view shows: the cell of the sheet whose colour is at the view's centre. */
	static int digit(View view, int sheet) {
		Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		int color = shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
		Bitmap cells = BitmapFactory.decodeResource(view.getResources(), sheet);
		int w = cells.getWidth() / 5, h = cells.getHeight() / 2;
		for (int n = 0; n < 10; n++) {
			if (cells.getPixel(n % 5 * w + w / 2, n / 5 * h + h / 2) == color) {
				return n;
			}
		}
		return -1;
	}
}
