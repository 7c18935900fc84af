/*
 * Runs the countdown clock end to end under Robolectric. The test opens the time dialog, turns its
 * NumberPickers with real touch events and presses Play, then builds the TimerService the app
 * asked for and lets real time pass until the service's ticks reach the main looper. Starting,
 * stopping and destroying services and activities is done by the test from the shadow
 * application's queues. The helpers therefore follow the order in which the app makes those
 * requests: play() before nextSecond(), and stopped() before alarm(). Digits are read back by
 * pixel colour against the red digit sheet. Static state on MainActivity and TimerService outlives
 * each test, so the After hook cancels any live timer.
 */
package renvatia.countdown;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSoundPool;

/** Jobs 6, 7 and 16: set the time, count down, pause and resume, the alarm and its keys. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CountdownTest {

	Application app = RuntimeEnvironment.getApplication();
	ActivityController<MainActivity> board;
	/**
	 * The last service start intent taken from the queue; stopped() compares its component.
	 */
	Intent started;
	/**
	 * Built by the test from started, so its lifecycle is driven here and not by the system.
	 */
	ServiceController<TimerService> service;

	@After
	public void stopTimer() {
		// TimerService.timer is static; a timer left running would keep changing _sTimeLeft during
		// the next test.
		if (TimerService.timer != null) {
			TimerService.timer.cancel();
		}
	}

	/** noDoubleClick reads the real time; where a test taps twice, a second of counting lies between. */
	AlertDialog tapClock() {
		board.get().timeTatchButton.performClick();
		// Idling first lets the click's posted work build the dialog before the latest one is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A tap below (up) or above the middle of a picker turns it one step; the host draws the frames. */
	static void turn(AlertDialog d, int id, boolean up) {
		NumberPicker p = d.findViewById(id);
		long t = SystemClock.uptimeMillis();
		// For a picker 600 px tall, up taps at y = 500 and down taps at y = 100, always in the
		// horizontal centre.
		float x = p.getWidth() / 2f, y = p.getHeight() * (up ? 5 : 1) / 6f;
		// A down and an up 10 ms apart at the same point make a tap, not a drag or fling.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		View decor = d.getWindow().getDecorView();
		Canvas c = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// 25 steps of 50 ms give 1.25 s of looper time. The decor is drawn after each step because
		// NumberPicker moves its scroll during drawing, so the turn settles on its new value.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			decor.draw(c);
		}
	}

	/** Presses Play or Resume; the host starts the TimerService asked for. */
	void play(AlertDialog d) {
		d.getButton(BUTTON_POSITIVE).performClick();
		// getNextStartedService removes the intent from the queue, so each Play consumes exactly
		// one request.
		started = shadowOf(app).getNextStartedService();
		// Flags 0 and start id 1; a later startCommand uses id 2.
		service = Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
	}

	/** Real time passes until the Timer's next tick has run on the main looper (one task at a time). */
	static void nextSecond() throws InterruptedException {
		// The tick is detected by a change of the static _sTimeLeft.
		int left = MainActivity._sTimeLeft;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// There is a 3 s deadline. Running one task at a time stops the loop right after the task
		// that changed the value, instead of idling past later work.
		for (long end = System.currentTimeMillis() + 3000; MainActivity._sTimeLeft == left;) {
			assertTrue(System.currentTimeMillis() < end);
			if (main.isIdle()) {
				Thread.sleep(20);
			} else {
				// Tasks are run only when queued; otherwise the loop sleeps 20 ms so the Timer
				// thread can post.
				main.runOneTask();
			}
		}
	}

	static String clock() {
		int[] d = new int[4];
		View[] v = { MainActivity.viewTimeMinTen, MainActivity.viewTimeMinOne, MainActivity.viewTimeSecTen,
				MainActivity.viewTimeSecOne };
		for (int i = 0; i < 4; i++) {
			// A view whose colour matches no cell gives -1, which shows up in the string.
			d[i] = Board.digit(v[i], R.drawable.red0_9);
		}
		// Gives "MM:SS", for example 0,0,0,2 gives "00:02".
		return "" + d[0] + d[1] + ":" + d[2] + d[3];
	}

	/** The service was stopped; the host destroys it. */
	void stopped() {
		// The stop request is consumed and checked against the started component; destroy() then
		// plays the host ending the service.
		assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
		service.destroy();
	}

	/** At 0 the service stops itself and the host starts the AlarmDialog it asked for. */
	ActivityController<AlarmDialog> alarm() {
		// At zero the service stops itself before the alarm activity is asked for, so the stop is
		// taken first.
		stopped();
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmDialog.class.getName(), ring.getComponent().getClassName());
		return Robolectric.buildActivity(AlarmDialog.class, ring).setup().windowFocusChanged(true);
	}

	ActivityController<AlarmDialog> ringAfterOneSecond() throws InterruptedException {
		board = Board.start();
		AlertDialog d = tapClock();
		// One step up on the seconds picker sets 0:01, so one tick reaches zero.
		turn(d, R.id.secOnePicker, true);
		play(d);
		nextSecond();
		return alarm();
	}

	static ShadowSoundPool soundLoaded() {
		ShadowSoundPool pool = shadowOf(AlarmDialog.soundPool);
		// The alarm starts its sound and vibration only when the load is reported, so tests call
		// this before expecting either.
		pool.notifyResourceLoaded(R.raw.sound_end, true);
		return pool;
	}

	boolean vibrating() {
		return shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
	}

	@Test
	public void playCountsDownAndRingsTheAlarmUntilOk() throws Exception {
		board = Board.start();
		AlertDialog d = tapClock();
		turn(d, R.id.secOnePicker, true);
		turn(d, R.id.secOnePicker, true);
		play(d);
		// Two up-turns on the seconds picker give a counter extra of 2.
		assertEquals(2, started.getIntExtra("counter", 0));
		assertEquals("00:02", clock());
		// A wake lock is held while counting and released once zero is reached.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		nextSecond();
		assertEquals("00:01", clock());
		nextSecond();
		assertEquals("00:00", clock());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		ActivityController<AlarmDialog> alarm = alarm();
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.message_timeup), shadowOf(a).getTitle());
		assertFalse(vibrating());
		// A loop count of -1 makes SoundPool repeat the alarm until it is stopped.
		assertEquals(-1, soundLoaded().getResourcePlaybacks(R.raw.sound_end).get(0).loop);
		assertTrue(vibrating());
		// OK stops the vibration and finishes the alarm activity.
		a.getButton(BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(vibrating());
		assertTrue(alarm.get().isFinishing());
	}

	@Test
	public void playIsOffAtZeroAndSixtyMinutesIsTheMost() {
		board = Board.start();
		AlertDialog d = tapClock();
		Button play = d.getButton(BUTTON_POSITIVE);
		// Play stays disabled at 00:00 and is enabled as soon as any second is set.
		assertFalse(play.isEnabled());
		turn(d, R.id.secOnePicker, true);
		assertTrue(play.isEnabled());
		turn(d, R.id.secOnePicker, false);
		assertFalse(play.isEnabled());
		NumberPicker min = d.findViewById(R.id.minOnePicker), sec = d.findViewById(R.id.secOnePicker);
		assertEquals(59, sec.getMaxValue());
		// At 59:30, one up-turn of the minutes makes 60 and forces the seconds to 0.
		min.setValue(59);
		sec.setValue(30);
		turn(d, R.id.minOnePicker, true);
		assertEquals(60, min.getValue());
		assertEquals(0, sec.getValue());
		// At 60 minutes the seconds picker cannot leave 0, which caps the time at 60 × 60 = 3600
		// seconds.
		turn(d, R.id.secOnePicker, true);
		assertEquals(0, sec.getValue());
		play.performClick();
		assertEquals(3600, shadowOf(app).getNextStartedService().getIntExtra("counter", 0));
		assertEquals("60:00", clock());
	}

	@Test
	public void tapOnTheRunningClockPausesAndResumeGoesOnEvenAfterLeaving() throws Exception {
		board = Board.start();
		AlertDialog d = tapClock();
		for (int i = 0; i < 3; i++) {
			turn(d, R.id.secOnePicker, true);
		}
		play(d);
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		// Starting the service again while it counts releases the first wake lock.
		service.startCommand(0, 2); // started again while it counts
		assertFalse(first.isHeld());
		nextSecond();
		// A tap on the running clock stops the service and opens the pause dialog, with the
		// pickers hidden.
		AlertDialog pause = tapClock();
		stopped();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(app.getString(R.string.stop_count), shadowOf(pause).getTitle());
		assertEquals(View.GONE, pause.findViewById(R.id.layoutPicker).getVisibility());
		// More than a second of real time passes, yet the clock stays at 00:02 (3 minus one tick),
		// so counting is frozen while paused.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:02", clock());
		board.pause().stop();
		// Stopping the paused board does not finish it, unlike a plain leave.
		assertFalse(board.get().isFinishing());
		board.destroy();
		// reopened before any guarded tap, as in a new process
		MainActivity._sIsClickable = false;
		board = Board.start();
		// The rebuilt board opens a new pause dialog by itself.
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(pause, again);
		assertEquals(app.getString(R.string.stop_count), shadowOf(again).getTitle());
		play(again);
		// Resume restarts the service with the 2 seconds that were left.
		assertEquals(2, started.getIntExtra("counter", 0));
		nextSecond();
		assertEquals("00:01", clock());
	}

	@Test
	public void powerKeySilencesTheAlarmAndBackClosesIt() throws Exception {
		ActivityController<AlarmDialog> alarm = ringAfterOneSecond();
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		soundLoaded();
		assertTrue(vibrating());
		// The power key, sent to the alarm activity, silences the vibration while the dialog stays
		// up.
		alarm.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER));
		assertFalse(vibrating());
		View window = a.getWindow().getDecorView();
		// Back needs both its down and its up events on the dialog's decor to close the dialog and
		// finish the activity.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(alarm.get().isFinishing());
		assertFalse(a.isShowing());
	}

	@Test
	public void alarmIsSilentWhenSoundIsOff() throws Exception {
		// commit() writes at once, so the setting is in place before the board starts. With it
		// false, the alarm plays no sound and does not vibrate.
		app.getSharedPreferences("VIBEON", 0).edit().putBoolean("KEY_VIBEON", false).commit();
		ringAfterOneSecond();
		assertFalse(soundLoaded().wasResourcePlayed(R.raw.sound_end));
		assertFalse(vibrating());
	}
}
