/*
 * Dialog click listener that, for any button pressed, clears MainActivity's static
 * countdown-started and dialog-display flags.
 */
package renvatia.countdown;

import android.content.DialogInterface;

class TimeFlagResetListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	TimeFlagResetListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity._sIsTimeForward = false;
		MainActivity._sIsDialogDisplay = false;
	}
}
