/*
 * Checks the pager's two kinds over three caller pages, and the page-count dots. pager builds an
 * ALViewPager whose adapter makes a TextView naming each page A, B or C. shown finds the child at
 * the scroll offset. go scrolls smoothly and steps the scroll by hand, frame by frame.
 */
package atp.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atp.android.lib.pager.ALViewPageCountView;
import atp.android.lib.pager.ALViewPager;
import atp.android.lib.pager.ALViewPagerAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagerTest {

	/** The caller's pages: A, B and C. */
	static ALViewPager pager(ALViewPager.ALViewPagerKind kind) {
		Activity a = Robolectric.setupActivity(Activity.class);
		ALViewPager pager = new ALViewPager(a);
		pager.setKind(kind);
		pager.setHandler(new Handler(Looper.getMainLooper()));
		pager.setAdapter(new ALViewPagerAdapter() {
			@Override public int getPageCount() { return 3; }
			@Override public View createPageView(ViewGroup container, int page) {
				TextView v = new TextView(container.getContext());
				v.setText("ABC".substring(page, page + 1));
				return v;
			}
		});
		a.setContentView(pager);
		shadowOf(Looper.getMainLooper()).idle();
		return pager;
	}

	/** The page on screen. */
	static String shown(ALViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (v.getLeft() == pager.getScrollX()) {
				return ((TextView) v).getText().toString();
			}
		}
		return null;
	}

	/** Scrolls to item as a caller does, then lets the pager settle (2 s of 20 ms frames). */
	static void go(ALViewPager pager, int item) {
		pager.setCurrentItem(item, true);
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// the frame's scroll step, as drawing does on a device (Robolectric draws no frames)
			pager.computeScroll();
		}
	}

	@Test
	public void normalPagesThroughTheCallersPagesAndLoopJumpsFromTheEdges() {
		ALViewPager normal = pager(ALViewPager.ALViewPagerKind.NORMAL);
		assertEquals("A", shown(normal));
		go(normal, 2);
		assertEquals("C", shown(normal));
		normal.setCurrentItem(3);
		normal.setCurrentItem(-1, false);
		// Neither out-of-range call moves the pager off item 2.
		assertEquals(2, normal.getCurrentItem());

		ALViewPager loop = pager(ALViewPager.ALViewPagerKind.LOOP);
		// LOOP has 3 + 2 = 5 positions, and position p shows page (p + 2) % 3: 0 C, 1 A, 2 B, 3 C,
		// 4 A.
		loop.setCurrentItem(1, false);
		assertEquals("A", shown(loop));
		go(loop, 0);
		// After settling on position 0, which shows C, the pager jumps to 3, which shows the same
		// page.
		assertEquals(3, loop.getCurrentItem());
		assertEquals("C", shown(loop));
		go(loop, 4);
		// In the same way, position 4, showing A, jumps to 1.
		assertEquals(1, loop.getCurrentItem());
		assertEquals("A", shown(loop));
	}

	@Test
	public void countViewDrawsADotAPageTheActiveOneLarger() throws InterruptedException {
		ALViewPageCountView dots = new ALViewPageCountView(Robolectric.setupActivity(Activity.class));
		dots.setMaxCounter(3);
		dots.setActiveCount(1);
		dots.layout(0, 0, 200, 80);
		Bitmap b = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
		dots.draw(new Canvas(b));
		// size 80/8 = 10: dots 20 px apart plus a 10 px gap, centred at x 70, 100, 130
		assertEquals(Color.DKGRAY, b.getPixel(70, 40));
		// y 48 is inside the active dot at x 100 but outside the inactive one at x 70, so the
		// active dot is the larger one.
		assertEquals(0, b.getPixel(70, 48));
		assertEquals(Color.WHITE, b.getPixel(100, 48));
		assertEquals(Color.DKGRAY, b.getPixel(130, 40));
		// Nothing is drawn past the third dot or before the first.
		assertEquals(0, b.getPixel(160, 40));
		assertEquals(0, b.getPixel(40, 40));

		// 30 dots' gaps alone are wider than 200 px: the layout still ends
		ALViewPageCountView many = new ALViewPageCountView(Robolectric.setupActivity(Activity.class));
		many.setMaxCounter(30);
		Thread layout = new Thread(() -> many.layout(0, 0, 200, 80));
		// Daemon, so a layout that never ends cannot keep the test JVM alive; join gives it 5 s.
		layout.setDaemon(true);
		layout.start();
		layout.join(5000);
		assertFalse(layout.isAlive());
	}
}
