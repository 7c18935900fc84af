/*
 * Checks that the ad layout picks its banner by its size at first layout, keeps that one banner
 * when resized, and passes taps to its callback. place puts the layout, sized in px, into a fresh
 * BaseActivityTest caller and runs the main looper.
 */
package atp.android.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import atp.android.lib.ad.ALNendViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land-xhdpi")
public class NendViewLayoutTest {

	int clicks;

	/** A w x h px ad layout in a caller's activity, debuggable (built-in keys) or not (the strings'). */
	ALNendViewLayout place(int w, int h, boolean debuggable) {
		if (debuggable) {
			// The flag is only ever set here, never cleared, so once a debuggable place has run,
			// later calls stay debuggable.
			RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		}
		Activity a = Robolectric.setupActivity(BaseActivityTest.Caller.class);
		ALNendViewLayout ad = new ALNendViewLayout(a);
		ad.setALNendViewLayoutCallback(() -> clicks++);
		a.setContentView(ad, new FrameLayout.LayoutParams(w, h));
		shadowOf(Looper.getMainLooper()).idle();
		return ad;
	}

	@Test
	public void sizePicksTheBannerWhichLoadsOnceAndTapsReachTheCallback() {
		ALNendViewLayout ad = place(600, 500, false);
		assertEquals(1, ad.getChildCount());
		TextView banner = (TextView) ad.getChildAt(0);
		assertEquals("AD 300250", banner.getText().toString());
		ad.setLayoutParams(new FrameLayout.LayoutParams(1456, 180));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1456, ad.getWidth());
		// There is still one child after growing to 1456 px wide, so the banner is not loaded
		// again.
		assertEquals(1, ad.getChildCount());
		banner.performClick();
		assertEquals(1, clicks);

		// The debuggable build gives a different text at the 1456x180 size.
		assertEquals("AD 71002", ((TextView) place(1456, 180, true).getChildAt(0)).getText().toString());
	}
}
