/*
 * Checks, on a 1200x1920 px screen (600x960 dp at xhdpi), that each of four background setups
 * scales a 720x1280 base the same way, centres it and places a view in base units. start builds
 * the activity through its whole start-up and window focus. The test then checks the layout
 * numbers and the drawn pixels.
 */
package atp.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import atp.android.lib.baseactivity.ALAbsoluteActivity;
import atp.android.lib.source.ALGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h960dp-port-xhdpi")
public class AbsoluteActivityTest {

	/** A calling app placing a box at x=100 in a 720x1280 base over a red background. */
	public static class Caller extends ALAbsoluteActivity {
		/**
		 * Static because Robolectric creates the activity itself; start sets them before building
		 * so that onCreate can read them.
		 */
		static int kind;
		static boolean full;
		View box;
		boolean early;
		int ends;

		@Override protected void onCreate(Bundle saved) {
			super.onCreate(saved);
			box = new View(this);
			setContentView(box, new FrameLayout.LayoutParams(10, 10));
			// Called before any background is set, where the test expects false;
			// endLoadBackgroundImage places the box again.
			early = setAbsoluteLayout(box, 100, 0, 200, 50);
			setFullScreen(full);
			if (kind == 0) {
				setBackGroundImage(ALGlobal.createClearBitmap(720, 1280, Color.RED));
			} else if (kind == 1) {
				setBackGroundNoImage(720, 1280, Color.RED);
			} else if (kind == 2) {
				setBackGroundRepeatImage(ALGlobal.createClearBitmap(7, 9, Color.RED), 720, 1280);
			} else {
				// the base size stays, and the image is scaled to it
				setBackGroundNoImage(720, 1280);
				setBackGroundImage(ALGlobal.createClearBitmap(480, 854, Color.RED));
			}
		}
		@Override public void endLoadBackgroundImage() {
			ends++;
			setAbsoluteLayout(box, 100, 0, 200, 50);
		}
		@Override protected void initActivity() { setTitleBarVisible(false); }
		@Override protected void onTouchMenuKey() { }
		@Override protected void onWindowFocus(int w, int h) { }
	}

	static Caller start(int kind, boolean full) {
		Caller.kind = kind;
		Caller.full = full;
		ActivityController<Caller> c = Robolectric.buildActivity(Caller.class).setup();
		// Window focus and the main looper's pending work come before the checks, so
		// endLoadBackgroundImage has run by then.
		c.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	@Test
	public void eachBackgroundFitsOrCoversTheViewAndPlacesViewsInBaseUnits() {
		for (int kind = 0; kind < 4; kind++) {
			for (boolean full : new boolean[] {false, true}) {
				Caller a = start(kind, full);
				String at = kind + " " + full;
				assertFalse(at, a.early);
				assertEquals(at, 1, a.ends);
				// 1.5 is 1920 / 1280, smaller than 1200 / 720, so the base fits the height; the
				// scaled width 1080 leaves (1200 - 1080) / 2 = 60 px on each side.
				assertEquals(at, 1.5f, a.getBackGroundScale(), 0.001f);
				assertEquals(at, 60, a.getBackGroundMarginX());
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) a.box.getLayoutParams();
				// Base x 100 becomes 60 + 100 * 1.5 = 210 px, and width 200 becomes 300 px.
				assertEquals(at, 210, lp.leftMargin);
				assertEquals(at, 300, lp.width);
				View root = a.getWindow().getDecorView();
				assertEquals(at, 1200, root.getWidth());
				assertEquals(at, 1920, root.getHeight());
				Bitmap shot = Bitmap.createBitmap(1200, 1920, Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(shot));
				assertEquals(at, Color.RED, shot.getPixel(600, 1900));
				// x 30 lies in the left 60 px margin, which full screen is expected to cover with
				// the background; otherwise it stays black.
				assertEquals(at, full ? Color.RED : Color.BLACK, shot.getPixel(30, 960));
			}
		}
	}
}
