/*
 * Checks the base activity's dialogs, toasts, keys and debug label, using a bare subclass that
 * counts menu keys and dialog cancels. Each dialog call runs once on the main thread and once on
 * another thread through on. The main looper's pending work runs after each call, so the checks
 * see what either path posted. click presses a dialog button and lets the looper run in the same
 * way.
 */
package atp.android.lib;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atp.android.lib.baseactivity.ALBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseActivityTest {

	/** A calling app's activity. */
	public static class Caller extends ALBaseActivity {
		int menus, cancels;
		@Override protected void onTouchMenuKey() { menus++; }
		@Override protected void initActivity() { }
		@Override protected void onFirstWindowFocus(int w, int h) { }
		@Override protected void onWindowFocus(int w, int h) { }
		@Override public void onCancel(DialogInterface dialog) { cancels++; }
	}

	/** Runs r on the main thread or on another one, then lets the main looper run what it posted. */
	static void on(boolean other, Runnable r) throws Exception {
		if (other) {
			// FutureTask.get waits for the thread and rethrows, wrapped, anything r threw, so a
			// failure off the main thread still fails the test.
			FutureTask<Void> task = new FutureTask<>(r, null);
			new Thread(task).start();
			task.get();
		} else {
			r.run();
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Dialog d, int which) {
		((AlertDialog) d).getButton(which).performClick();
		idle();
	}

	@Test
	public void dialogsAndToastsFromTheMainThreadAndFromAnother() throws Exception {
		Caller a = Robolectric.setupActivity(Caller.class);
		for (boolean other : new boolean[] {false, true}) {
			// heard is made fresh each round, but a.cancels is not, because the same activity
			// serves both rounds.
			List<String> heard = new ArrayList<>();
			on(other, () -> a.showAlertDialog("m", "OK", (d, w) -> heard.add("ok"), "No", (d, w) -> heard.add("no")));
			Dialog d = ShadowDialog.getLatestDialog();
			click(d, BUTTON_NEGATIVE);
			// The negative button of showAlertDialog runs its listener and closes the dialog.
			assertFalse(d.isShowing());

			on(other, () -> a.showAlertDialogNotClose("m", "OK", v -> heard.add("ok2"), "No", v -> heard.add("no2")));
			d = ShadowDialog.getLatestDialog();
			click(d, BUTTON_POSITIVE);
			click(d, BUTTON_NEGATIVE);
			// The buttons of showAlertDialogNotClose run their listeners but leave the dialog
			// open, and stopAlertDialog closes it.
			assertTrue(d.isShowing());
			on(other, a::stopAlertDialog);
			assertFalse(d.isShowing());
			assertEquals(List.of("no", "ok2", "no2"), heard);

			on(other, () -> a.showAlertSimpleDialog("simple", "OK"));
			d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			click(d, BUTTON_POSITIVE);
			assertFalse(d.isShowing());

			on(other, () -> a.showProgressDialog("wait"));
			d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			on(other, a::cancelProgressDialog);
			assertFalse(d.isShowing());
			// Counts across rounds, 1 after the first and 2 after the second, so each
			// cancelProgressDialog reaches onCancel once and the first round's stopProgressDialog
			// does not.
			assertEquals(other ? 2 : 1, a.cancels);
			on(other, () -> a.showProgressDialog("wait", false));
			d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			on(other, a::stopProgressDialog);
			assertFalse(d.isShowing());

			on(other, () -> a.showToast("toast " + other));
			assertEquals("toast " + other, ShadowToast.getTextOfLatestToast());
		}
	}

	static View label(Caller a) {
		ViewGroup content = a.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View v = content.getChildAt(i);
			// The label is found by its trimmed text among the direct children of the content
			// view.
			if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals("Debug Mode")) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void keysAndTheDebugLabelOfADebuggableBuild() {
		Caller a = Robolectric.setupActivity(Caller.class);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertEquals(1, a.menus);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(a.isFinishing());
		// Once the activity is finishing, a second back key is not taken.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertNull(label(a));

		// The flag is set on the shared application info before the second activity is built, and
		// the label shows only in that one.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		assertEquals(View.VISIBLE, label(Robolectric.setupActivity(Caller.class)).getVisibility());
	}
}
