/*
 * Checks ALViewGraphics' scaled drawing and the surface activity's sizing and drawing loop. drawn
 * gives the pixels of a fresh canvas after a drawing step. loops counts live threads whose stack
 * is inside ALSurfaceView.run, which is how the tests tell how many drawing loops are running.
 */
package atp.android.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import atp.android.lib.source.ALGlobal;
import atp.android.lib.source.ALViewGraphics;
import atp.android.lib.surfaceview.ALSurfaceView;
import atp.android.lib.surfaceview.ALSurfaceViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurfaceViewTest {

	/** A calling app's drawing activity over a 720x1280 background. */
	public static class Caller extends ALSurfaceViewActivity {
		@Override protected void onCreate(Bundle saved) {
			super.onCreate(saved);
			setFPS(50);
			setBackGroundImage(ALGlobal.createClearBitmap(720, 1280, Color.BLACK));
		}
		@Override public void update() { }
		@Override public void draw(Canvas canvas, int w, int h) { }
		@Override protected void initActivity() { setTitleBarVisible(false); }
		@Override protected void onTouchMenuKey() { }
		@Override protected void onWindowFocus(int w, int h) { }
	}

	/** The pixels of a w x h canvas after draw ran on it. */
	static Bitmap drawn(int w, int h, java.util.function.Consumer<Canvas> draw) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		draw.accept(new Canvas(b));
		return b;
	}

	@Test
	public void drawingCallsDrawAtTheSetScale() {
		ALViewGraphics.setScale(2f);
		Bitmap blue = ALGlobal.createClearBitmap(10, 10, Color.BLUE);
		Bitmap b = drawn(200, 200, c -> {
			ALViewGraphics.fillRect(c, 10, 10, 20, 20, Color.RED);
			ALViewGraphics.drawBitmap(c, blue, 80, 20, 10, 10, 0, 0, 10, 10, Gravity.CENTER);
			ALViewGraphics.fillCircle(c, 30, 80, 10, Color.GREEN);
			ALViewGraphics.drawLine(c, 0, 99, 99, 99, 1, Color.WHITE);
		});
		// The scale is static and shared by all drawing, so it is set back to 1 before any assert
		// can fail.
		ALViewGraphics.setScale(1f);
		// fillRect(10, 10, 20, 20) at scale 2 covers 20 to 60 px, so 58 is red and 62 is clear.
		assertEquals(Color.RED, b.getPixel(21, 21));
		assertEquals(Color.RED, b.getPixel(58, 58));
		assertEquals(0, b.getPixel(62, 62));
		// With Gravity.CENTER, (80, 20) is the bitmap's centre: 75 to 85 and 15 to 25 base units,
		// or 150 to 170 and 30 to 50 px, so 151 is blue and 149 clear.
		assertEquals(Color.BLUE, b.getPixel(151, 31));
		assertEquals(Color.BLUE, b.getPixel(169, 49));
		assertEquals(0, b.getPixel(149, 29));
		// The circle's centre is (60, 160) px with radius 20, and the line at y 99 lies at 198 px.
		assertEquals(Color.GREEN, b.getPixel(60, 178));
		assertEquals(Color.WHITE, b.getPixel(150, 198));
	}

	/** The threads running the drawing loop. */
	static int loops() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals(ALSurfaceView.class.getName()) && e.getMethodName().equals("run")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	@Test
	@Config(qualifiers = "w600dp-h960dp-port-xhdpi")
	public void activitySizesItsSurfaceToTheBackgroundAndLoopsWhileResumed() throws Exception {
		ActivityController<Caller> c = Robolectric.buildActivity(Caller.class).setup();
		ViewGroup content = c.get().findViewById(android.R.id.content);
		// The surface view is the last child the activity adds to the content view.
		ALSurfaceView view = (ALSurfaceView) content.getChildAt(content.getChildCount() - 1);
		// The surface stays hidden until the window has focus.
		assertEquals(View.INVISIBLE, view.getVisibility());
		c.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view.getVisibility());
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// On the 1200x1920 px screen the 720x1280 base scales by 1.5 to 1080x1920, centred with
		// (1200 - 1080) / 2 = 60 px.
		assertEquals(1080, lp.width);
		assertEquals(1920, lp.height);
		assertEquals(60, lp.leftMargin);
		// The activity left the scale at 1.5, so a 10 px square ends at 15 px and (14, 14) is red.
		assertEquals(Color.RED, drawn(20, 20, k -> ALViewGraphics.fillRect(k, 0, 0, 10, 10, Color.RED)).getPixel(14, 14));
		ALViewGraphics.setScale(1f);

		// the loop runs from resume to pause; Robolectric's surface holder never gives it a canvas
		// (lockCanvas returns null), so update and draw are not reached here
		Thread.sleep(100);
		assertEquals(1, loops());
		// stopped and started again at once, then started once more for another rate: one loop
		view.stopTimer();
		view.startTimer(c.get(), 25);
		view.startTimer(c.get(), 50);
		Thread.sleep(100);
		assertEquals(1, loops());
		c.pause();
		Thread.sleep(100);
		assertEquals(0, loops());
	}
}
