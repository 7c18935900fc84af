package atp.android.lib.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics tracker: it sends nothing and only logs the screens that start and
 * stop.
 */
public class ALEasyTracker {

	private static final String TAG = "ALEasyTracker";
	private static final ALEasyTracker _sTracker = new ALEasyTracker();
	private static Context _sContext;

	public static void setContext(Context context) {
		_sContext = context;
	}

	public static ALEasyTracker getEasyTracker() {
		return _sTracker;
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "start " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "stop " + activity.getClass().getName());
	}
}
