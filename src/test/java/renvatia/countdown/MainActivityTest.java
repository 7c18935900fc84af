/*
 * Checks the scoreboard screen: layout size, team scores, centre digits, possession marks, the
 * team-name dialog, reset, the settings sound switch, outbound links, the ad, and state kept
 * across a restart. Each value is read back from what is drawn. Board.digit matches a digit view's
 * centre pixel against a digit sheet, and mark() asks the shadow which drawable resource an
 * ImageView was created from. Preset values go into SharedPreferences before start(). tap() idles
 * the main looper after each click, so dialogs and posted work are in place before the next
 * assertion. Buttons that ignore quick repeat taps are pressed with Board.tapLater, which leaves
 * real time between taps.
 */
package renvatia.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * Set by start(); tap(int) looks views up in its current activity, so start() must come first.
	 */
	private ActivityController<MainActivity> controller;

	/**
	 * Each value has its own preference file, keyed "KEY_" plus the file name. For example,
	 * save("A_SCORE", 47) writes KEY_A_SCORE = 47 into file A_SCORE. commit() writes
	 * synchronously, before the activity is built.
	 */
	private static void save(String name, int value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit()
				.putInt("KEY_" + name, value).commit();
	}

	private MainActivity start() {
		controller = Board.start();
		return controller.get();
	}

	private void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int id) {
		tap(controller.get().findViewById(id));
	}

	private static AlertDialog dialog() {
		// The cast fails if the latest dialog is not an AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void press(int which) {
		tap(dialog().getButton(which));
	}

	private static int score(View tens, View ones) {
		// The tens cell times 10 plus the ones cell; a digit that matches no cell gives -1 and a
		// wrong score.
		return Board.digit(tens, R.drawable.white0_9) * 10 + Board.digit(ones, R.drawable.white0_9);
	}

	private static int mark(ImageView view) {
		// The resource the drawable was made from tells a lit mark (akamaru) from an unlit one
		// (kuromaru).
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startLaysOutTheBoardWithTheSavedScore() {
		save("A_SCORE", 47);
		start();
		// the 1280x720 window shows the 1280x720 base at scale 1
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) MainActivity.viewATen.getLayoutParams();
		// These margins and sizes are the base layout's own values, because the window matches the
		// base.
		assertEquals(126, lp.leftMargin);
		assertEquals(210, lp.topMargin);
		assertEquals(180, MainActivity.viewATen.getWidth());
		assertEquals(395, MainActivity.viewATen.getHeight());
		assertEquals(47, score(MainActivity.viewATen, MainActivity.viewAOne));
	}

	@Test
	public void scoreButtonsChangeEachTeamsScore() {
		start();
		// A: ten-up gives 10, two one-ups give 12, one-down gives 11.
		tap(R.id.teamATenUpButton);
		tap(R.id.teamAOneUpButton);
		tap(R.id.teamAOneUpButton);
		tap(R.id.teamAOneDownButton);
		assertEquals(11, score(MainActivity.viewATen, MainActivity.viewAOne));
		// B: two ten-ups give 20, ten-down gives 10, one-up gives 11.
		tap(R.id.teamBTenUpButton);
		tap(R.id.teamBTenUpButton);
		tap(R.id.teamBTenDownButton);
		tap(R.id.teamBOneUpButton);
		assertEquals(11, score(MainActivity.viewBTen, MainActivity.viewBOne));
		// The static counts agree with the drawn digits.
		assertEquals(11, MainActivity.aScoreCount);
		assertEquals(11, MainActivity.bScoreCount);
	}

	@Test
	public void scoresStayWithin0To99() {
		save("A_SCORE", 85);
		save("B_SCORE", 7);
		start();
		// From 85 a ten-up gives 95. A further ten-up and one-up end at 99, not past it.
		tap(R.id.teamATenUpButton);
		assertEquals(95, score(MainActivity.viewATen, MainActivity.viewAOne));
		tap(R.id.teamATenUpButton);
		tap(R.id.teamAOneUpButton);
		assertEquals(99, score(MainActivity.viewATen, MainActivity.viewAOne));
		// B's 7 goes to 0 on a ten-down rather than below. A one-down at 0 leaves it at 0.
		tap(R.id.teamBTenDownButton);
		assertEquals(0, score(MainActivity.viewBTen, MainActivity.viewBOne));
		tap(R.id.teamBOneDownButton);
		assertEquals(0, score(MainActivity.viewBTen, MainActivity.viewBOne));
	}

	@Test
	public void centreDigitsWrapUpAndStopDownAtZero() {
		save("LEFTCOUNT", 9);
		MainActivity activity = start();
		// Going up from 9 wraps to 0, but going down from 0 stays at 0.
		tap(R.id.centerLeftUpButton);
		assertEquals(0, Board.digit(activity.viewCenterLeft, R.drawable.black0_9));
		tap(R.id.centerLeftDownButton);
		assertEquals(0, Board.digit(activity.viewCenterLeft, R.drawable.black0_9));
		// The right digit goes 0, 1, 2, then back to 1.
		tap(R.id.centerRightUpButton);
		tap(R.id.centerRightUpButton);
		tap(R.id.centerRightDownButton);
		assertEquals(1, Board.digit(activity.viewCenterRight, R.drawable.black0_9));
	}

	@Test
	public void possessionMarksLightOneSideAndClear() {
		MainActivity activity = start();
		// Lighting one mark darkens the other. A second tap on the lit mark clears it, leaving
		// both dark.
		tap(activity.hidariMaru);
		assertEquals(R.drawable.akamaru, mark(activity.hidariMaru));
		assertEquals(R.drawable.kuromaru, mark(activity.migiMaru));
		tap(activity.migiMaru);
		assertEquals(R.drawable.kuromaru, mark(activity.hidariMaru));
		assertEquals(R.drawable.akamaru, mark(activity.migiMaru));
		tap(activity.migiMaru);
		assertEquals(R.drawable.kuromaru, mark(activity.migiMaru));
	}

	@Test
	public void nameDialogSetsTheNameAndAnEmptyOnePutsTheDefaultBack() throws Exception {
		MainActivity activity = start();
		tap(R.id.teamAButton);
		((TextView) dialog().findViewById(R.id.editTeamAandB)).setText("Lions");
		// The positive button shows the typed name on the board.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Lions", ((TextView) activity.findViewById(R.id.team_a)).getText().toString());
		Board.tapLater(activity.findViewById(R.id.teamAButton));
		TextView field = dialog().findViewById(R.id.editTeamAandB);
		// The reopened dialog is prefilled with the current name.
		assertEquals("Lions", field.getText().toString());
		field.setText("");
		press(DialogInterface.BUTTON_POSITIVE);
		// An empty name puts back the default "TeamA".
		assertEquals("TeamA", ((TextView) activity.findViewById(R.id.team_a)).getText().toString());
		Board.tapLater(activity.findViewById(R.id.teamBButton));
		press(DialogInterface.BUTTON_POSITIVE);
		// B's field was left as prefilled, so B keeps its default.
		assertEquals("TeamB", ((TextView) activity.findViewById(R.id.team_b)).getText().toString());
	}

	@Test
	public void resetAfterConfirmationZeroesTheBoard() {
		save("A_SCORE", 12);
		save("B_SCORE", 34);
		save("LEFTCOUNT", 5);
		// A lit mark is saved, so reset has a mark to clear.
		save("MARUFLUG", 1);
		MainActivity activity = start();
		MainActivity.countdown(754);
		tap(R.id.timeResetButton);
		// The board changes only after the confirmation dialog's positive button.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, score(MainActivity.viewATen, MainActivity.viewAOne));
		assertEquals(0, score(MainActivity.viewBTen, MainActivity.viewBOne));
		assertEquals(0, Board.digit(activity.viewCenterLeft, R.drawable.black0_9));
		assertEquals(0, Board.digit(MainActivity.viewTimeMinOne, R.drawable.red0_9));
		assertEquals(0, Board.digit(MainActivity.viewTimeSecOne, R.drawable.red0_9));
		assertEquals(R.drawable.kuromaru, mark(activity.hidariMaru));
		// the mark that was lit lights again at the next tap
		tap(activity.hidariMaru);
		assertEquals(R.drawable.akamaru, mark(activity.hidariMaru));
	}

	@Test
	public void soundSwitchAppliesAtOnceAndOutlivesARestart() throws Exception {
		MainActivity activity = start();
		tap(R.id.buttonSettings);
		View soundSwitch = dialog().findViewById(R.id.vibSetBtn);
		// One tap on the switch turns sound off. It shows the off drawable and disables sound
		// effects on every listed view at once.
		tap(soundSwitch);
		assertEquals(R.drawable.off, shadowOf(soundSwitch.getBackground()).getCreatedFromResId());
		for (int id : new int[] { R.id.teamAOneUpButton, R.id.centerRightDownButton, R.id.timeTatchButton,
				R.id.atpButton, R.id.hidariMaru, R.id.koukoku }) {
			assertFalse(activity.findViewById(id).isSoundEffectsEnabled());
		}
		// The dialog's positive button ignores quick repeat taps, so it is pressed with tapLater.
		Board.tapLater(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(dialog().isShowing());
		// A full destroy and a new start show the setting was stored, not just held in memory.
		controller.pause().stop().destroy();
		activity = start();
		assertFalse(activity.findViewById(R.id.teamBTenDownButton).isSoundEffectsEnabled());
		tap(R.id.buttonSettings);
		// A second tap turns sound effects back on.
		tap(dialog().findViewById(R.id.vibSetBtn));
		assertTrue(activity.findViewById(R.id.teamBTenDownButton).isSoundEffectsEnabled());
	}

	private void assertOpensAndStays(String uri) {
		// The started activity is taken from the queue and checked for its action and data.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(uri, started.getDataString());
		// After a link is opened, pausing and stopping do not finish the activity, unlike a plain
		// leave.
		controller.pause().stop();
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void reviewOpensTheStorePageAndKeepsTheApp() throws Exception {
		start();
		tap(R.id.buttonSettings);
		// The store-page button ignores quick repeat taps, and then its confirmation opens the
		// link.
		Board.tapLater(dialog().findViewById(R.id.reviewButton));
		press(DialogInterface.BUTTON_POSITIVE);
		assertOpensAndStays("market://search?q=pname:renvatia.countdown");
	}

	@Test
	public void atpOpensTheNewsPageAndKeepsTheApp() {
		start();
		tap(R.id.atpButton);
		press(DialogInterface.BUTTON_POSITIVE);
		assertOpensAndStays("http://maker.example/news/");
	}

	@Test
	public void adViewShowsInItsAreaAndATapKeepsTheApp() {
		MainActivity activity = start();
		View ad = activity.findViewById(R.id.koukoku);
		// The ad sits directly inside adLinear and has a visible, nonzero size.
		assertSame(activity.findViewById(R.id.adLinear), ad.getParent());
		assertTrue(ad.isShown() && ad.getWidth() > 0 && ad.getHeight() > 0);
		tap(ad);
		controller.pause().stop();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void leavingSavesTheBoardAndFinishes() {
		MainActivity activity = start();
		tap(R.id.teamBButton);
		((TextView) dialog().findViewById(R.id.editTeamAandB)).setText("Bears");
		press(DialogInterface.BUTTON_POSITIVE);
		tap(R.id.teamAOneUpButton);
		tap(R.id.teamBTenUpButton);
		tap(R.id.centerRightUpButton);
		tap(activity.migiMaru);
		// A plain pause finishes the activity. The values set above are back after start().
		controller.pause();
		assertTrue(activity.isFinishing());
		controller.stop().destroy();

		activity = start();
		assertEquals("Bears", ((TextView) activity.findViewById(R.id.team_b)).getText().toString());
		// A one-up gives 1, B ten-up gives 10, and the centre right digit is 1 with the right mark
		// lit.
		assertEquals(1, score(MainActivity.viewATen, MainActivity.viewAOne));
		assertEquals(10, score(MainActivity.viewBTen, MainActivity.viewBOne));
		assertEquals(1, Board.digit(activity.viewCenterRight, R.drawable.black0_9));
		assertEquals(R.drawable.akamaru, mark(activity.migiMaru));
	}
}
