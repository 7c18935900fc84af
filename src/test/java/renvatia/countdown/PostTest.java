/*
 * Posts the score to Twitter and Facebook through ALTwitter and ALFacebook, against a local
 * SnsServer whose addresses the libraries read from system properties. The test plays the browser
 * and the Facebook app. post() opens settings, picks the service, and confirms the prefilled text.
 * browse() or signIn() then completes the sign-in the app asked for, and result() waits for the
 * progress dialog to be replaced and dismisses the outcome. While the user is "away", away()
 * checks that a pending post keeps the activity from finishing; restart() and resume() then bring
 * it back. Requests are made to fail by stopping and restarting the server, and its recorded
 * statuses and posts show what arrived.
 */
package renvatia.countdown;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import atp.android.lib.sns.ALFacebook;
import atp.android.lib.sns.ALTwitter;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import sns.SnsServer;

/** Posting the score through the real twitter4j and facebook4j to the stand-in server; the test plays the browser and the Facebook app. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
	/**
	 * The server receives the prefilled text with this suffix added.
	 */
	static final String FROM = " (from the countdown scoreboard)";
	/** One server for the class: the libraries read its address once per sandbox. */
	static SnsServer server;
	ActivityController<MainActivity> c;
	MainActivity a;

	@BeforeClass
	public static void startServer() throws Exception {
		server = SnsServer.start(0);
		// Each server property becomes a system property before any test runs; stopServer clears
		// them so later classes do not see them.
		server.properties().forEach(System::setProperty);
	}

	@AfterClass
	public static void stopServer() {
		server.properties().keySet().forEach(System::clearProperty);
		server.stop();
	}

	@Before
	public void start() {
		// Every test starts a fresh board with scores 0 - 0, unless it taps a score button first.
		c = Board.start();
		a = c.get();
	}

	@Test
	public void twitterPostLogsInThroughTheBrowserThenPosts() throws Exception {
		// A one-up on team A makes the prefilled text report 1 - 0.
		a.teamAOneUpButton.performClick();
		String text = post(R.id.twitterButton);
		assertEquals("TeamA and TeamB played a game that ended 1 - 0, won by TeamA.", text);
		// The progress dialog stays up while the sign-in in the browser is pending.
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.isShowing());
		browse(true);
		assertEquals("Posted to Twitter.", result());
		assertFalse(progress.isShowing());
		assertEquals(text + FROM, last(server.statuses));
	}

	@Test
	public void twitterErrors() throws Exception {
		post(R.id.twitterButton);
		// The browser never returns to the app, so the tweet fails.
		browse(false);
		assertEquals("The tweet failed.", result());

		post(R.id.twitterButton);
		browse(true);
		assertEquals("Posted to Twitter.", result());
		// a failure after the abandoned sign-in above still gets its dialog
		unreachable(R.id.twitterButton, "The tweet failed.");
		// The same text again gives the duplicate message, now that the server has it.
		post(R.id.twitterButton);
		assertEquals("The same text was already posted.", result());
		// the next post goes out with the saved token, no browser
		a.teamBOneUpButton.performClick();
		// After B's one-up the score reads 0 - 1. The post goes out with no browser activity
		// started.
		String next = post(R.id.twitterButton);
		assertEquals("TeamA and TeamB played a game that ended 0 - 1, won by TeamB.", next);
		assertEquals("Posted to Twitter.", result());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(next + FROM, last(server.statuses));
	}

	@Test
	public void twitterCallbacksComeOnTheMainThread() throws Exception {
		List<String> heard = Collections.synchronizedList(new ArrayList<>());
		// A dynamic proxy implements the callback interface. It records each method name and
		// whether it ran on the main looper, and returns null, which the void callbacks ignore.
		ALTwitter twitter = new ALTwitter(a, (ALTwitter.ALTwitterCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ALTwitter.ALTwitterCallback.class}, (proxy, method, args) -> {
					heard.add(method.getName() + " " + (Looper.myLooper() == getMainLooper()));
					return null;
				}));
		// With the server down, asking for a request token fails.
		server.stop();
		try {
			twitter.posts(a, "no request token");
			await(() -> heard.size() == 1);
		} finally {
			// Restarting in finally keeps later tests working even if the wait times out.
			server.restart();
		}
		// the user denies the sign-in
		twitter.posts(a, "no access token");
		// The browser intent is waited for and consumed, so it is not mistaken for a later one.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		shadowOf(a).getNextStartedActivity();
		// A callback with denied=1 and no verifier makes getting the token fail.
		twitter.saveTokenAndRepost(a, new Intent(Intent.ACTION_VIEW, Uri.parse(a.getString(R.string.twitter_callback) + "?denied=1")));
		await(() -> heard.size() == 2);
		// A full sign-in and post saves a token; reposting the last status then gives the
		// duplicate error.
		post(R.id.twitterButton);
		browse(true);
		result();
		twitter.posts(a, last(server.statuses));
		await(() -> heard.size() == 3);
		// All three errors are reported on the main looper.
		assertEquals(List.of("errorRequestAuth true", "errorGetToken true", "errorDuplicateTweet true"), heard);
	}

	@Test
	public void facebookPostSignsInThroughTheFacebookAppThenPosts() throws Exception {
		// Without any taps the text reports a 0 - 0 draw.
		String text = post(R.id.facebookButton);
		assertEquals("TeamA and TeamB played a game that ended 0 - 0, a draw.", text);
		signIn(true);
		assertEquals("Posted to Facebook.", result());
		assertEquals(text + FROM, last(server.posts));
	}

	@Test
	public void facebookErrors() throws Exception {
		post(R.id.facebookButton);
		// A cancelled result from the Facebook app ends in the sign-in failure dialog.
		signIn(false);
		assertEquals("Facebook sign-in failed.", result());

		post(R.id.facebookButton);
		signIn(true);
		assertEquals("Posted to Facebook.", result());
		unreachable(R.id.facebookButton, "The post failed.");
		post(R.id.facebookButton);
		assertEquals("The same text was already posted.", result());
		a.teamAOneUpButton.performClick();
		String text = post(R.id.facebookButton);
		assertEquals("Posted to Facebook.", result());
		// With a token saved, no sign-in activity is asked for.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(text + FROM, last(server.posts));
	}

	/** Settings, then the Twitter or Facebook button, then Post; gives the text the post dialog was prefilled with. */
	String post(int button) throws InterruptedException {
		// Both buttons ignore quick repeat taps, so each is pressed with tapLater.
		Board.tapLater(a.findViewById(R.id.buttonSettings));
		Board.tapLater(ShadowAlertDialog.getLatestAlertDialog().findViewById(button));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String text = ((EditText) dialog.findViewById(R.id.inputText)).getText().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click's posted work, which starts the sign-in or the post.
		shadowOf(getMainLooper()).idle();
		return text;
	}

	/** Android leaves MainActivity for another app; a post in progress keeps it from finishing. */
	void away() {
		// A post in progress keeps the activity from finishing when it is paused and stopped.
		c.pause().stop();
		assertFalse(a.isFinishing());
	}

	/** The browser: opens the URL the app started, and follows the server's redirect back to the app if callback. */
	void browse(boolean callback) throws Exception {
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The app opened the server's authorization URL with an oauth_token query.
		assertTrue(view.getDataString().startsWith(server.properties().get("twitter4j.oauth.authorizationURL") + "?oauth_token="));
		away();
		HttpURLConnection page = (HttpURLConnection) new URL(view.getDataString()).openConnection();
		// The redirect is not followed, so its 302 and Location header can be read. Location is
		// the callback into the app.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// restart(), then the optional newIntent(), then resume() follows the order Android uses
		// when the browser hands back to the activity.
		c.restart();
		if (callback) {
			c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
		}
		c.resume();
	}

	/** The Facebook app: answers the sign-in with a fresh token, or the user cancels it. */
	void signIn(boolean ok) {
		// The sign-in request is checked for the proxy-auth class, the app id, the publish scope
		// and the library's request code.
		IntentForResult auth = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.facebook.katana.ProxyAuth", auth.intent.getComponent().getClassName());
		assertEquals(a.getString(R.string.facebook_app_id), auth.intent.getStringExtra("client_id"));
		assertEquals("publish_actions", auth.intent.getStringExtra("scope"));
		assertEquals(ALFacebook.REQUEST_CODE, auth.requestCode);
		away();
		c.restart();
		// OK comes with a random access token, so each sign-in gives a new one. A cancel comes
		// with no data.
		shadowOf(a).receiveResult(auth.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				ok ? new Intent().putExtra("access_token", UUID.randomUUID().toString()) : null);
		c.resume();
	}

	/** With the server down, the same text gets the failure dialog, not the duplicate one. */
	void unreachable(int button, String failed) throws Exception {
		// Stopping the server makes the request fail outright; finally restarts it even if the
		// assertion fails.
		server.stop();
		try {
			post(button);
			assertEquals(failed, result());
		} finally {
			server.restart();
		}
	}

	/** Waits for the AsyncTasks' answer and gives the message of the dialog that replaced the progress dialog. */
	static String result() throws Exception {
		// The wait ends when the latest dialog is no longer a ProgressDialog, that is, when the
		// outcome dialog has replaced it.
		await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		String message = shadowOf(shown).getMessage().toString();
		// Pressing OK dismisses the outcome, so the next post starts with no dialog left over.
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return message;
	}

	static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 500 passes of 20 ms, about ten seconds, each idling the main looper. The final
		// assertion turns a timeout into a failure.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static String last(List<String> texts) {
		// Gives the most recent entry; an empty list throws IndexOutOfBoundsException.
		return texts.get(texts.size() - 1);
	}
}
