/*
 * Counts a number of seconds down while holding a dim-screen wake lock and reports each remaining
 * value to MainActivity. A Timer fires once a second and posts each tick to a Handler, so
 * countDown() runs on the thread that called startTimer(). At zero it writes status flags to
 * preferences, stops itself and launches AlarmDialog as a new task.
 */
package renvatia.countdown;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import atp.android.lib.source.ALGlobal;

import java.util.Timer;
import java.util.TimerTask;

public class TimerService extends Service{
	
	Context mContext;

	SharedPreferences sp;
	SharedPreferences spflag;
    public PowerManager.WakeLock wl;
    
    int counter;
    long delay;
    /**
     * Static, so a later start can cancel the Timer left by an earlier one.
     */
    static Timer timer;
	static TimerTask timerTask;

    
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    @Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		// Stopped before zero: the wake lock is let go here.
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
        mContext = this;
		// counter is the number of seconds; a missing extra gives 0 and nothing starts.
		counter = intent.getIntExtra("counter", 0);
		if (counter != 0) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// A lock from an earlier start is let go before the new one.
			if (wl != null && wl.isHeld()) {
				wl.release();
			}
            // ON_AFTER_RELEASE keeps the screen lit a little longer after the lock is released.
            wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "My Tag");
            wl.acquire();
			// 1 秒ごとのタイマー開始
			startTimer();
		}
	}
	
	public void startTimer() {
		  if (timer != null) {
		      timer.cancel();
		  }
		  timer = new Timer();
		  // Created on the calling thread, so the ticks run there rather than on the Timer's own
		  // thread.
		  final Handler handler = new Handler();
		  // The first tick comes after one second, then one every second: a start with 3 shows 2,
		  // then 1, and raises the alarm at the third second.
		  timer.schedule(
		    new TimerTask() {
		      @Override
		      public void run() {
		    	  handler.post(new Runnable() {
		          public void run() {
		        	  countDown();
		          }
		       });
		      }
		    }, 1000, 1000);
	}


	public void countDown() {
		counter--;
		// Reaching exactly zero ends the countdown; any other value is passed to
		// MainActivity.countdown() for display.
		if(counter == 0) {
							timer.cancel();
							
	        if (wl.isHeld()) {
	          wl.release();
	        }
			
			MainActivity._sTimeLeft = 0;
			MainActivity._sIsTimeForward = false;
			
			// タイマー１ダイアログ表示フラグ
			boolean isSecond = false;
	 		spflag = getSharedPreferences("RANNING", MODE_PRIVATE);
			spflag.getBoolean("KEY_RANNING", true);
			if(isSecond) {
				isSecond = true;
			}
			// isSecond is still false here, so both KEY_SECONDDIALOG and KEY_RUNNING are stored as
			// false.
			spflag = getSharedPreferences("SECONDDIALOG", MODE_PRIVATE);
			SharedPreferences.Editor edtr = spflag.edit();
			edtr.putBoolean("KEY_SECONDDIALOG", isSecond);
			edtr.commit();
			
			// 時間停止フラグ
			spflag = getSharedPreferences("RUNNING", MODE_PRIVATE);
			edtr = spflag.edit();
			edtr.putBoolean("KEY_RUNNING", isSecond);
			edtr.commit();
			
			showAlarm();
			ALGlobal.log("----- TimerService inDialog -----_isDialogDisplay inTimerService ==== " + MainActivity._sIsDialogDisplay);
		} else {
		  MainActivity.countdown(counter);		
		}
		ALGlobal.log("----- TimerService outDialog -----_isDialogDisplay inCount ==== " + MainActivity._sIsDialogDisplay);
	}

    
	void showAlarm() {
		ALGlobal.log("----- timerService ----- _isSecondDialogDisplay ==== " + MainActivity._sIsSecondDialogDisplay);
		MainActivity._sIsSecondDialogDisplay = true;
		spflag = getSharedPreferences("DIALOGDISPLAY", MODE_PRIVATE);
		SharedPreferences.Editor edtr = spflag.edit();
		edtr.putBoolean("KEY_DIALOGDISPLAY", true);// 端末設定値ー＞第一引数をKEYとして、第二引数をValueとして設定。
		edtr.commit();
		
		// 秒の表示を"0"に戻します
		MainActivity.viewTimeSecOne.setDrawNumber(0);
		
		final Intent intent = new Intent(mContext, TimerService.class);
		// Stopping the service runs onDestroy(), which cancels the timer again and releases the
		// wake lock if it is still held.
		mContext.stopService(intent);

        final Intent intent2 = new Intent(mContext,AlarmDialog.class);
        // Needed because the activity is started from a service context, which has no task of its
        // own.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent2);
	}

}
