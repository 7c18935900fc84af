/*
 * Shows a non-cancelable time-up dialog and loops an alarm sound with a repeating vibration until
 * OK, Back or the power key is pressed or the screen stops. The SoundPool, Vibrator and stream id
 * are static, so a later instance can stop what an earlier one left playing. The IS_SOUND_PLAY
 * preference records across instances whether a stream is playing. Sound and vibration start only
 * once the pool reports the clip loaded.
 */
package renvatia.countdown;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;

import atp.android.lib.baseactivity.ALBaseActivity;
import atp.android.lib.source.ALGlobal;

public class AlarmDialog extends ALBaseActivity {
	
	static Vibrator vib;
	SharedPreferences sp;
	Intent intent = null;
	Boolean IsVibOn;
	static SoundPool soundPool;
	int soundId;
	Boolean isLoadComplete = false;

	static int streamId = -1;

	Boolean _isSoundPlay = false;

	@Override
	protected void initActivity() {
		setTitleBarVisible(false);
		setStatusBarVisible(false);
	}

	@Override
	protected void onFirstWindowFocus(int w, int h) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable (false);

		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		builder.setCancelable (false);
		// The dialog cannot be cancelled, so this listener is what lets Back close the screen.
		builder.setOnKeyListener(_dialogKeyListener);
		builder.setTitle (getString(R.string.message_timeup));
		builder.setMessage(getString(R.string.alarmDialog));
		builder.setPositiveButton(getString(R.string.ok), 
			new DialogInterface.OnClickListener() {
				// Stops vibration and the stream and clears the shared flag before finishing, then
				// releases the pool.
				public void onClick(DialogInterface dialog, int which) {
					vib.cancel();
					soundPool.stop(streamId);
					saveFlag(false, "IS_SOUND_PLAY", "KEY_IS_SOUND_PLAY");
					
					AlarmDialog.this.finish();
					
					soundPool.release();
				}
		});

		_alert = builder.create();
		_alert.show();
		Button positiveButton = _alert.getButton(AlertDialog.BUTTON_POSITIVE);
		// IsVibOn comes from the VIBEON preference read in onCreate(), defaulting to true.
		positiveButton.setSoundEffectsEnabled(IsVibOn);
		Button button = (Button) _alert.findViewById(android.R.id.button1);
		button.setTextSize(30);
		// A pool left from an earlier alarm screen is released, which stops its stream. As the
		// field is then cleared, the check below always passes and each first focus builds a new
		// SoundPool.
		if(soundPool != null) {
			soundPool.release();
		}
		soundPool = null;

		ALGlobal.log("onResume isSoundPlay ==== " + _isSoundPlay);
		if(soundPool == null) {
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			soundId = soundPool.load(this, R.raw.sound_end, 1);
			isLoadComplete = false;
			// Nothing plays until the clip has loaded; the listener then marks it loaded and
			// starts sound and vibration.
			soundPool.setOnLoadCompleteListener(
				new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool sp, int soundId,
						int status) {
						isLoadComplete = true;
						startSoundAndVib();
					}
					}
			);
		}
		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALGlobal.log("AleamDialog onCreate isSoundPlay ==== " + _isSoundPlay);
		sp = getSharedPreferences("VIBEON", MODE_PRIVATE);
		IsVibOn = sp.getBoolean("KEY_VIBEON", true);
		_dialogKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up of Back finishes the activity and dismisses the dialog;
                // returning false lets the dialog handle the key as usual.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction()== KeyEvent.ACTION_UP)) {
                    AlarmDialog.this.finish();
                    dialog.dismiss();
                }
                ALGlobal.log("dialog return key:" + dialog + " keyCode:" + keyCode + " event:"+event.getAction());
                return false;
            }
        };
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	

	/**
	 * Plays at the ring stream's volume as a fraction of its maximum, e.g. 5 of 7 gives about 0.71
	 * on both channels. Nothing happens unless the clip has loaded and MainActivity._sIsVibOn is
	 * true.
	 */
	private void startSoundAndVib() {
		AudioManager audio = (AudioManager)getSystemService(AUDIO_SERVICE);
		int currentVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
		int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
		float volumeRate = (float) currentVolume  / (float) maxVolume;
		
		ALGlobal.log("volumeRate1 = " + volumeRate +",currentVolume= "+ currentVolume + ",maxVolume" + maxVolume) ;
		if(isLoadComplete && MainActivity._sIsVibOn) {
			ALGlobal.log("startSoundAndVib0 isSoundPlay ==== " + loadIsSoundPlay());
			// A stream marked as playing by an earlier screen is stopped through the static stream
			// id and the flag is cleared, so the block below then runs.
			if(loadIsSoundPlay()){
				soundPool.stop(streamId);
				saveFlag(false, "IS_SOUND_PLAY", "KEY_IS_SOUND_PLAY");
				ALGlobal.log("startSoundAndVib1 isSoundPlay ==== " + loadIsSoundPlay());
			}
			//上からの流れで、soundPoolがstopされれば通る.
			if(!loadIsSoundPlay()){
				ALGlobal.log("startSoundAndVib2 isSoundPlay ==== " + loadIsSoundPlay());
				// No initial delay, vibrate 1000 ms, pause 500 ms, and repeat from index 1, so it
				// alternates 1000 ms on and 500 ms off until cancel().
				vib.vibrate(new long[]{0,1000,500,1000,500}, 1);
				// A loop count of -1 repeats the clip until stop() is called.
				streamId = soundPool.play(soundId, volumeRate, volumeRate, 0, -1, 1.0f);
				ALGlobal.log("volumeRate2 = " + volumeRate +",currentVolume= "+ currentVolume + ",maxVolume" + maxVolume) ;
				saveFlag(true, "IS_SOUND_PLAY", "KEY_IS_SOUND_PLAY");
				ALGlobal.log("startSoundAndVib3 isSoundPlay ==== " + loadIsSoundPlay());
			}

	}

}

	@Override
	protected void onStop() {
		super.onStop();
		ALGlobal.log("AleamDialog onStop isSoundPlay ==== " + _isSoundPlay);
		// Sound and vibration end whenever the screen stops, not only on OK.
		noSoundAndVib();
		_isSoundPlay = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ALGlobal.log("AleamDialog onDestroy isSoundPlay ==== " + _isSoundPlay);
		noSoundAndVib();
		_isSoundPlay = false;
		// Writes false so the next alarm screen does not find a stream marked as playing.
		saveFlag(_isSoundPlay, "IS_SOUND_PLAY", "KEY_IS_SOUND_PLAY");
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	public void noSoundAndVib() {
		if(soundPool != null) {
			soundPool.stop(streamId);
		}
		if(vib != null) {
			vib.cancel();
		}
		_isSoundPlay = false;
	}
	
	
	public Boolean loadIsSoundPlay() {
		// Reads the shared IS_SOUND_PLAY file each time, so values written by other instances are
		// seen; an unset key reads as false.
		sp = getSharedPreferences("IS_SOUND_PLAY", MODE_PRIVATE);
		_isSoundPlay = sp.getBoolean("KEY_IS_SOUND_PLAY", false);
		return _isSoundPlay;
	}

	public void saveFlag(Boolean bool, String NAME, String KEY) {
		sp = getSharedPreferences(NAME, MODE_PRIVATE);
		SharedPreferences.Editor edtr = sp.edit();
		edtr.putBoolean(KEY, bool);
		edtr.commit();
	}
	
	@Override
	protected void onTouchMenuKey() {
		
	}
	
	private AlertDialog _alert;
	@Override
	protected void onWindowFocus(int w, int h) {
		
	}
	
	
	DialogInterface.OnKeyListener _dialogKeyListener = null;
	DialogInterface.OnKeyListener _aleamKeyListener = null;

	// 電源キー押下で音と振動を止める

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// A power key-down stops sound and vibration; every event still goes on to the default
		// dispatch.
		if (e.getAction() == KeyEvent.ACTION_DOWN) {
			Log.d("KeyCode", "KeyCode:" + e.getKeyCode());
			if (e.getKeyCode() == KeyEvent.KEYCODE_POWER
					&& e.getAction() == KeyEvent.ACTION_DOWN) {
				noSoundAndVib();
			}
		}
		return super.dispatchKeyEvent(e);
	}

}
