/*
 * Runs a two-team scoreboard screen with a countdown clock: scores 0–99 per team, two center
 * digits 0–9, a left/right mark toggle, and a minutes:seconds clock drawn through image-clipping
 * digit views. Board values live in fields, many of them static, and saveAll writes each to its
 * own SharedPreferences file on pause and stop; loadAll reads them back in onCreate. The clock
 * dialog sets _sTimeLeft from number pickers and starts TimerService with it, while the static
 * countdown and showRedTime methods repaint the digits for any caller. A settings dialog toggles
 * button sounds and opens sharing dialogs that post a score summary through _twitter or _facebook,
 * whose results come back through the callback methods. The activity finishes itself on pause or
 * stop unless _nendFlag, the stop-count dialog or the dialog-display flag keeps it.
 */
package renvatia.countdown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import atp.android.lib.ad.ALNendViewLayout;
import atp.android.lib.analytics.ALEasyTracker;
import atp.android.lib.baseactivity.ALAbsoluteActivity;
import atp.android.lib.imageview.ALImageClippingView;
import atp.android.lib.sns.ALFacebook;
import atp.android.lib.sns.ALTwitter;
import atp.android.lib.source.ALGlobal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;

import jp.co.cayto.appc.sdk.android.AppC;
import jp.co.cayto.appc.sdk.android.AppCSimpleView;

public class MainActivity extends ALAbsoluteActivity implements ALFacebook.ALFacebookCallback,
		ALTwitter.ALTwitterCallback, ALNendViewLayout.ALNendViewLayoutCallback, AppC.OnAppCMatchAppListener{

	/**
	 * Result of the most recent noDoubleClick call; the time dialog's start button reads this
	 * value without calling noDoubleClick again.
	 */
	public static boolean _sIsClickable;
	/**
	 * Set when the user leaves for an ad, the browser or the store page; while true, onPause and
	 * onStop do not finish the activity, and onStart clears it again.
	 */
	boolean _nendFlag;
	/**
	 * When true, the main buttons and dialog buttons play their click sound effects; it is
	 * persisted under VIBEON by saveAll and under spVib by saveVibFlag.
	 */
	public static boolean _sIsVibOn;
	/**
	 * Copy of _sIsVibOn taken when the settings dialog opens; onCancel puts it back.
	 */
	public static boolean _sSaveVibSetting;
	/**
	 * Millisecond timestamps from System.currentTimeMillis used by noDoubleClick; the old time
	 * moves only when a click is accepted.
	 */
	static long _sOldClickTime;
	static long _sNewClickTime;

	ALFacebook _facebook;
	ALTwitter _twitter;
	SharedPreferences _sp;
	SharedPreferences _spflag;

	/**
	 * True once a countdown has been started from the time dialog; together with a nonzero
	 * _sTimeLeft it makes the clock dialog open in its stop-count form.
	 */
	static boolean _sIsTimeForward;
	static boolean _sIsSecondDialogDisplay;
	static boolean _sOldTimeForword;
	static boolean _sIsDialogDisplay;
	/**
	 * True while the stop-count (resume) dialog is the current one; saveAll persists it under
	 * COUNT_DIALOG so onCreate can reopen the dialog, and while it is set onPause and onStop do
	 * not finish the activity.
	 */
	static boolean _sCountStopDialog;
	/**
	 * Seconds left on the clock, kept between 0 and 3600 by clickNumPicker; it is static so the
	 * static countdown method can update it, and it is not written to preferences.
	 */
	static int _sTimeLeft;
	static boolean _sIsRunning;

	/**
	 * Team scores, kept between 0 and 99 by the score helpers so that each fits the two digit
	 * views.
	 */
	static int aScoreCount;
	static int bScoreCount;
	/**
	 * 0 means neither mark is red, 1 means hidariMaru is red, and 2 means migiMaru is red.
	 */
	int maruFlag;
	/**
	 * Center digit values, each kept between 0 and 9.
	 */
	int leftCount;
	int rightCount;
	Vibrator vib;
	Animation sAnimation;

	/**
	 * Minimum gap in milliseconds between two clicks that noDoubleClick accepts.
	 */
	final static long _sEnableTime = 250;

	/**
	 * Kinds stored as the post button's tag in clickSNSButton and compared when that button is
	 * pressed.
	 */
	private final int SNS_KIND_FACEBOOK = 0;
	private final int SNS_KIND_TWITTER = 1;

	Button teamBTenDownButton;
	Button teamAOneDownButton;
	Button teamBOneDownButton;
	Button teamAOneUpButton;
	Button teamATenUpButton;
	Button teamBOneUpButton;
	Button teamBTenUpButton;
	Button teamATenDownButton;
	Button centerLeftUpButon;
	Button centerLeftDownButon;
	Button centerRightUpButon;
	Button centerRightDownButon;
	Button atpButton;
	TextView tstv;
	EditText editA;
	EditText editB;
	private TextView _teamATextView;
	private TextView _teamBTextView;
	ImageView migiMaru;
	ImageView hidariMaru;
	AppCSimpleView _adview;
	private Button _settingButton;
	private Button _teamAButton;
	private Button _teamBButton;
	private Button _timeResetButton;
	Button timeTatchButton;

	/**
	 * The one dialog tracked across the sharing dialogs and the time dialog; each builder
	 * dismisses the previous dialog before replacing it, so this field holds at most one open
	 * dialog.
	 */
	private AlertDialog _alert;

	/**
	 * The score and clock digit views are static so that static methods such as showRedTime can
	 * reach them without an instance.
	 */
	static ALImageClippingView viewAOne;
	static ALImageClippingView viewATen;
	static ALImageClippingView viewBOne;
	static ALImageClippingView viewBTen;
	ALImageClippingView viewCenterLeft;
	ALImageClippingView viewCenterRight;



	static ALImageClippingView viewTimeMinOne;
	static ALImageClippingView viewTimeMinTen;
	static ALImageClippingView viewTimeSecOne;
	static ALImageClippingView viewTimeSecTen;

	static NumberPicker _sSecTen;
	static NumberPicker _sSecOne;
	static NumberPicker _sMinTen;
	static NumberPicker _sMinOne;

	AlertDialog resetDialog = null;
	DialogInterface.OnKeyListener _dialogKeyListener = null;
	long pickerWait = 200L;
	View targetView = null;

    /**
     * Builds and shows a non-cancelable dialog. A messageID of -1 leaves out the message, and a
     * null negativeListener or keyListener leaves out that button or key handler. Because
     * setCancelable(false) blocks the back key and outside touches, the key listener is what lets
     * the back key close the dialog.
     */
    public void showCustomAlertDialog(int titleID, int positiveID, int messageID,
   			DialogInterface.OnClickListener positiveListener, int negativeID,
   			DialogInterface.OnClickListener negativeListener, DialogInterface.OnKeyListener keyListener) {
		Builder builder = new Builder(this);
		builder.setCancelable(false);
		builder.setTitle(titleID);
		builder.setPositiveButton(positiveID, positiveListener);

		if (messageID != -1) {
			builder.setMessage(messageID);
		}
		if (negativeListener != null) {
			builder.setNegativeButton(negativeID, negativeListener);
		}
		if (keyListener != null) {
			builder.setOnKeyListener(keyListener);
		}
		AlertDialog dialog = builder.create();
		dialog.show();
		// The buttons are fetched only after show, since AlertDialog creates them when it is first
		// shown; their sound follows _sIsVibOn.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(_sIsVibOn);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(_sIsVibOn);
	}

	/**
	 * Same dialog without a message: it passes -1 as messageID.
	 */
	public void showCustomAlertDialog(int titleID, int positiveID,
			DialogInterface.OnClickListener positiveListener, int negativeID,
			DialogInterface.OnClickListener negativeListener,
			DialogInterface.OnKeyListener keyListener) {
		showCustomAlertDialog(titleID, positiveID, -1, positiveListener, negativeID, negativeListener, keyListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		_spflag = null;
		// Clears any dialog-display flag left by an earlier posting flow, so a stale true cannot
		// stop the next onPause from finishing the activity.
		saveFlag(false, "DIALOGDISPLAY", "KEY_DIALOGDISPLAY");

		ALGlobal.log("------ onCreate ------ ");

		// Given to every dialog here. Because those dialogs are non-cancelable, this listener
		// dismisses them on release of the back key; it returns false, so the key event still goes
		// on to default handling.
		_dialogKeyListener = new DialogInterface.OnKeyListener() {
			// ダイアログ表示中に戻るキーで閉じる
			@SuppressLint("NewApi")
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                }
				ALGlobal.log("dialog return key:" + dialog + " keyCode:"
						+ keyCode + " event:" + event.getAction());
				return false;
			}
		};
		// Get Facebook KeyHash
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.facebook.samples.hellofacebook",
					PackageManager.GET_SIGNATURES);

			// Logs the Base64 SHA-1 digest of each signing certificate of the named package. If
			// the package is absent or the algorithm is unavailable, nothing is logged and startup
			// continues.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}

		// --------------------------------------------------------------
		_facebook = new ALFacebook(this);
		_twitter = new ALTwitter(getApplicationContext(), this);

		setContentView(R.layout.activity_main);
		// メイン背景
		setBackGroundImage(R.drawable.totalbgx);

		// 　各ボタン初期化　AとB
		_settingButton = (Button) findViewById(R.id.buttonSettings);
		_teamATextView = (TextView) findViewById(R.id.team_a);
		_teamBTextView = (TextView) findViewById(R.id.team_b);
		_teamAButton = (Button) findViewById(R.id.teamAButton);
		_teamBButton = (Button) findViewById(R.id.teamBButton);
		timeTatchButton = (Button) findViewById(R.id.timeTatchButton);
		atpButton = (Button) findViewById(R.id.atpButton);
		centerLeftUpButon = (Button)findViewById(R.id.centerLeftUpButton);
		centerLeftDownButon = (Button)findViewById(R.id.centerLeftDownButton);
		centerRightUpButon = (Button)findViewById(R.id.centerRightUpButton);
		centerRightDownButon = (Button)findViewById(R.id.centerRightDownButton);
		_timeResetButton = (Button) findViewById(R.id.timeResetButton);
		// A default only: loadAll below replaces it with the stored VIBEON value, which is true
		// when nothing is stored.
		_sIsVibOn = true;
		
		_teamATextView.setText("TeamA");
		_teamBTextView.setText("TeamB");
		hidariMaru = (ImageView) findViewById(R.id.hidariMaru);
		migiMaru = (ImageView) findViewById(R.id.migiMaru);
		_adview = (AppCSimpleView)findViewById(R.id.koukoku);

		// 　得点盤初期化
		        viewAOne = (ALImageClippingView) findViewById(R.id.clippingViewAOne); 
		        viewAOne.setViewSetting(5, 2);
		        viewAOne.setBitmap(R.drawable.white0_9);
		        teamAOneUpButton = (Button)findViewById(R.id.teamAOneUpButton);
		        teamAOneDownButton = (Button)findViewById(R.id.teamAOneDownButton);
		        viewATen = (ALImageClippingView) findViewById(R.id.clippingViewATen);
		        viewATen.setViewSetting(5, 2);
		        viewATen.setBitmap(R.drawable.white0_9);
		        teamATenUpButton = (Button)findViewById(R.id.teamATenUpButton);
		        teamATenDownButton = (Button)findViewById(R.id.teamATenDownButton);
		        //　点盤初期化　B
		        viewBOne = (ALImageClippingView) findViewById(R.id.clippingViewBOne);
		        viewBOne.setViewSetting(5, 2);
		        viewBOne.setBitmap(R.drawable.white0_9);
		        teamBOneUpButton = (Button)findViewById(R.id.teamBOneUpButton);
		        teamBOneDownButton = (Button)findViewById(R.id.teamBOneDownButton);
		        viewBTen = (ALImageClippingView) findViewById(R.id.clippingViewBTen);
		        viewBTen.setViewSetting(5, 2);
		        viewBTen.setBitmap(R.drawable.white0_9);
		        teamBTenUpButton = (Button)findViewById(R.id.teamBTenUpButton);
		        teamBTenDownButton = (Button)findViewById(R.id.teamBTenDownButton);
		        viewCenterLeft = (ALImageClippingView) findViewById(R.id.centerNumberLeft);
		        viewCenterLeft.setViewSetting(5, 2);
		        viewCenterLeft.setBitmap(R.drawable.black0_9);
		        viewCenterRight = (ALImageClippingView) findViewById(R.id.centerNumberRight);
		        viewCenterRight.setViewSetting(5, 2);
		        viewCenterRight.setBitmap(R.drawable.black0_9);
		        //　時間盤初期化
		        viewTimeMinTen = (ALImageClippingView) findViewById(R.id.timeMinTen);
		        viewTimeMinTen.setViewSetting(5, 2);
		        viewTimeMinTen.setBitmap(R.drawable.red0_9);
		        viewTimeMinOne = (ALImageClippingView) findViewById(R.id.timeMinOne);
		        viewTimeMinOne.setViewSetting(5, 2);
		        viewTimeMinOne.setBitmap(R.drawable.red0_9);
		        viewTimeSecTen = (ALImageClippingView) findViewById(R.id.timeSecTen);
		        viewTimeSecTen.setViewSetting(5, 2);
		        viewTimeSecTen.setBitmap(R.drawable.red0_9);
		        viewTimeSecOne = (ALImageClippingView) findViewById(R.id.timeSecOne);
		        viewTimeSecOne.setViewSetting(5, 2);
		        viewTimeSecOne.setBitmap(R.drawable.red0_9);		        
		        //　全ての値を読み込み
		        loadAll();
		        // ボタン音の設定
		        setViewsSoundEffect(_sIsVibOn);
		        // _sTimeLeft survives only as a static value, not in preferences. These checks
		        // keep it consistent with the loaded _sIsTimeForward: a clock that is not counting
		        // reads 0, and a clock at 0 is not counting. For example, forward false with 120
		        // left shows 00:00.
		        if (!_sIsTimeForward) {
		        	_sTimeLeft = 0;
		        }
		        if (_sTimeLeft == 0) {
		        	_sIsTimeForward = false;
		        }
		        // 時間表示　
				showRedTime(_sTimeLeft);
				
				// 各ボタンイベント検知
				_settingButton.setOnClickListener(_settingButtonListener);
				// The team-name, settings, reset and atp buttons are wired here; the score and
				// center-digit buttons are wired later, in endLoadBackgroundImage.
				_timeResetButton.setOnClickListener(_timeResetButtonListener);
				_teamAButton.setOnClickListener(_teamAButtonListener);
				_teamBButton.setOnClickListener(_teamBButtonListener);
				atpButton.setOnClickListener(atpButtonListener);
				// A click on the ad view only raises _nendFlag, so leaving for the ad does not
				// finish the activity.
				_adview.setOnClickListener(adViewListener);
				
				// A zero old time lets the first click pass noDoubleClick. The time dialog's button
				// reads _sIsClickable, so it is set as after a passed click.
				_sNewClickTime = 0;
				_sOldClickTime = 0;
				_sIsClickable = true;
				// A touch on the clock goes through noDoubleClick, then stops TimerService and
				// shows the time dialog.
				timeTatchButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(noDoubleClick())
						clickTimeDisplay();
					}
				});
				
				// Each mark toggles itself between red and off, and always turns the other mark
				// off.
				hidariMaru.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showMaruFlag_LeftTacth();
					}
				});
				
				migiMaru.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showMaruFlag_RighttTacth();
					}
				});
				ALGlobal.log("_sCountStopDialog1 ==== " + _sCountStopDialog);
				// A stop-count dialog that was open when the activity went away is shown again, so
				// the paused countdown can be resumed.
				if (_sCountStopDialog) {
					setTimeSettingDialog();
				}
				ALGlobal.log("_sCountStopDialog2 ====" + _sCountStopDialog);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ALGlobal.log("------ onNewIntent ------ _sCountStopDialog=" + 
				_sCountStopDialog + "  now=" + _sIsTimeForward);

		// Passes every new intent, with the application context, to _twitter.saveTokenAndRepost.
		_twitter.saveTokenAndRepost(getApplicationContext(), intent);
	}

	private View.OnClickListener adViewListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			_nendFlag = true;
			ALGlobal.log("adViewListener nendFlag ====" + _nendFlag);
		}
	};
	
	private View.OnClickListener atpButtonListener = new OnClickListener() {
		@SuppressLint("InflateParams")
		public void onClick(View v) {
			// Asks whether to open the news page. It inflates the time dialog layout only to hide
			// it. Move raises _nendFlag and opens the page through startBrouser; Cancel only
			// closes the dialog.
			if(noDoubleClick()){
			startAnimation(v);
			Builder builder = new Builder(MainActivity.this); 
			View dammyView = LayoutInflater
					.from(MainActivity.this)
					.inflate(R.layout.timesettingdialog, null);
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.goATPpage)); 
			builder.setView(dammyView);
			dammyView.setVisibility(View.GONE);
			builder.setPositiveButton(getString(R.string.move),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						_nendFlag = true;
						ALGlobal.log("nendFlag ==== " + _nendFlag);
						startBrouser("http://maker.example/news/");
					}
			});
			builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
			});
			builder.setOnKeyListener(_dialogKeyListener); 
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(_sIsVibOn);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(_sIsVibOn);
			}
		}
	};

	// 時間リセットボタン
	private View.OnClickListener _timeResetButtonListener = new OnClickListener() {

		public void onClick(View v) {
			// Asks before resetting: only the positive button calls reset, and the negative one
			// just closes the dialog.
			if(noDoubleClick()){
			startAnimation(v);
			DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface pdialog, int which) {
					reset();
				}
			};

			DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface pdialog, int which) {
				}
			};

			// resetダイアログ
			showCustomAlertDialog(R.string.confirmation, R.string.reset,
					R.string.do_you_want_to_reset, 
					positive, R.string.cancel, negative, _dialogKeyListener);
			}
		}
	};

	// チーム名指定ボタンA
	private View.OnClickListener _teamAButtonListener = new OnClickListener() {

		public void onClick(View v) {
			// Edits team A's name in a dialog. A default label starts the field empty, and an
			// empty entry restores the default; OK also stores the sound setting through
			// saveVibFlag.
			if(noDoubleClick()){
			View view = LayoutInflater.from(MainActivity.this).inflate(
					R.layout.nameset, null);
			final TextView tva = (TextView) findViewById(R.id.team_a);
			final EditText etva = (EditText) view
					.findViewById(R.id.editTeamAandB);

			Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setCancelable(false);
			// For example, the label TeamA gives an empty field, and the label Red prefills Red.
			if (_teamATextView.getText().equals("TeamA")) {
				etva.setText("");
			} else {
				etva.setText(tva.getText());
			}
			etva.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN
					| EditorInfo.IME_ACTION_DONE);
			builder.setTitle(getString(R.string.please_enter_the_name_of_the_ATeam))
					.setView(view).setOnKeyListener(_dialogKeyListener)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							saveVibFlag();
							String strA;
							strA = etva.getText().toString();
							if (strA != null && !strA.equals("")) {
								_teamATextView.setText(strA);
							} else {
								_teamATextView.setText("TeamA");
							}
							dialog.cancel();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(_sIsVibOn);
			// android.R.id.button1 is the positive button; it exists only after show, so its text
			// is enlarged at this point.
			Button okbtn = (Button)dialog.findViewById(android.R.id.button1);
			okbtn.setTextSize(30f);
			}
		}
	};

	// チーム名指定ボタンB
	private View.OnClickListener _teamBButtonListener = new OnClickListener() {

		public void onClick(View v) {
			// Same flow as for team A, using team B's label and the default TeamB.
			if(noDoubleClick()){
			View view = LayoutInflater.from(MainActivity.this).inflate(
					R.layout.nameset, null);
			final TextView tvb = (TextView) findViewById(R.id.team_b);
			final TextView etvb = (TextView) view
					.findViewById(R.id.editTeamAandB);

			Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setCancelable(false);
			if (_teamBTextView.getText().equals("TeamB")) {
				etvb.setText("");
			} else {
				etvb.setText(tvb.getText());
			}
			etvb.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN
					| EditorInfo.IME_ACTION_DONE);
			builder.setTitle(getString(R.string.please_enter_the_name_of_the_BTeam))
					.setView(view).setOnKeyListener(_dialogKeyListener)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							saveVibFlag();
							String strB;
							strB = etvb.getText().toString();

							if (strB != null && !strB.equals("")) {
								_teamBTextView.setText(strB);
							} else {
								_teamBTextView.setText("TeamB");
							}
							dialog.cancel();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(_sIsVibOn);
			Button okbtn = (Button)dialog.findViewById(android.R.id.button1);
			okbtn.setTextSize(30f);
			}
		}
	};

	// 設定
	private View.OnClickListener _settingButtonListener = new OnClickListener() {
		@SuppressLint("InflateParams")
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Opens the settings dialog with the sound toggle and the Twitter, Facebook and review
			// buttons. _sIsVibOn is copied first so onCancel can restore it; the toggle changes
			// _sIsVibOn at once, and OK stores it with saveVibFlag.
			if(noDoubleClick()){
			startAnimation(v);
			final View view = LayoutInflater.from(MainActivity.this)
					.inflate(R.layout.settingdialog, null);
			final Button twitterButton = (Button) view
					.findViewById(R.id.twitterButton);
			final Button facebookButton = (Button) view
					.findViewById(R.id.facebookButton);
			final Button reviewButton = (Button) view
					.findViewById(R.id.reviewButton);
			final TextView soundOnOff = (TextView) view
	        		.findViewById(R.id.vibesetText);
	        soundOnOff.setTextSize(getPxToSp(25f));
			final Button vibSet = (Button) view.findViewById(R.id.vibSetBtn);
			_sSaveVibSetting = _sIsVibOn;
			// The toggle's own click sound is the inverse of the setting: it is enabled while
			// sound is off and disabled while sound is on. A View plays its click sound before its
			// listener runs, so the press that switches sound on is heard and the press that
			// switches it off is silent.
			if (_sIsVibOn) {
	            vibSet.setBackgroundResource(R.drawable.on);
	            vibSet.setSoundEffectsEnabled(false);
	        } else {
	            vibSet.setBackgroundResource(R.drawable.off);
	            vibSet.setSoundEffectsEnabled(true);
	        }
			Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setCancelable(false);
			builder.setView(view).setOnKeyListener(_dialogKeyListener)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The OK press is rate-limited too: a press within 250 ms of
									// the last accepted click does nothing and leaves the dialog
									// open.
									if(noDoubleClick()){
									saveVibFlag();
									dialog.cancel();
									}
								}
							});
			final AlertDialog dialog = builder.create();
			dialog.show();
			// Kept so that the toggle can switch this button's sound along with the dialog's other
			// buttons.
			final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(_sIsVibOn);
			Button okbtn = (Button)dialog.findViewById(android.R.id.button1);
			okbtn.setTextSize(30f);
			// Each press flips _sIsVibOn and applies it at once to the main screen's views and to
			// the four buttons of this dialog.
			vibSet.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!_sIsVibOn) {
						_sIsVibOn = true;
						vibSet.setBackgroundResource(R.drawable.on);
						vibSet.setSoundEffectsEnabled(false);
						setViewsSoundEffect(true);
						setViewsSoundEffect(true, twitterButton, facebookButton, reviewButton, positiveButton);
					} else {
						_sIsVibOn = false;
						vibSet.setBackgroundResource(R.drawable.off);
						vibSet.setSoundEffectsEnabled(true);
						setViewsSoundEffect(false);
						setViewsSoundEffect(false, twitterButton, facebookButton, reviewButton, positiveButton);
					}
				}
			});

			twitterButton.setSoundEffectsEnabled(_sIsVibOn);
			// Opens the Twitter post dialog through clickSNSButton, then dismisses this settings
			// dialog.
			twitterButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(noDoubleClick()){ 
					startAnimation(v);
					clickSNSButton(SNS_KIND_TWITTER, R.string.tweetTitle,
							R.string.post);
					dialog.dismiss();
					}
				}
			});

			facebookButton.setSoundEffectsEnabled(_sIsVibOn);
			facebookButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(noDoubleClick()){  
					startAnimation(v);
					clickSNSButton(SNS_KIND_FACEBOOK, R.string.post_to_facebook,
							R.string.post);
					dialog.dismiss();
					}
				}
			});
			// レビュー
			reviewButton.setSoundEffectsEnabled(_sIsVibOn);
			// Asks for confirmation, then opens the store search for this app's package through
			// startBrouser, which also raises _nendFlag.
			reviewButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(noDoubleClick()){  
				    startAnimation(v);
					final Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setCancelable(false);
					builder.setTitle(getString(R.string.confirmation)); 
					builder.setMessage(getString(R.string.go_review));
					builder.setOnKeyListener(_dialogKeyListener); 
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startBrouser("market://search?q=pname:renvatia.countdown");
							_nendFlag = true;
							builder.setOnKeyListener(_dialogKeyListener); 
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							builder.setOnKeyListener(_dialogKeyListener); 
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(_sIsVibOn);
					alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(_sIsVibOn);
					}
				}
			});
			}
		}
	};

	// SNS共通ボタンアクション
	public void clickSNSButton(final int id, int titleID, int positiveButtonID) {
		// Shows the post dialog for the given kind. The text field is prefilled with both team
		// names, the scores and a result phrase, and the post button's tag holds the kind. Both
		// buttons get their own click listeners after show, which replaces the default
		// auto-dismiss, so each path dismisses _alert itself.
		String strA =  _teamATextView.getText().toString();
		String strB = _teamBTextView.getText().toString();

		Builder builder = new AlertDialog.Builder(MainActivity.this);
		View view = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.facebookdialog, null);

		builder.setCancelable(false);
		builder.setTitle(getString(titleID));
		builder.setPositiveButton(getString(positiveButtonID), null);
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.setView(view);
		builder.setOnKeyListener(_dialogKeyListener);
		builder.setOnCancelListener(MainActivity.this);

		if (_alert != null) {
			_alert.dismiss();
			_alert = null;
		}
		_alert = builder.create();
		_alert.show();
		String winner;
		// Winner phrase: the higher score names that team, and equal scores use the draw string.
		// For example, 12 to 8 names team A, and 5 to 5 gives draw.
		if (aScoreCount > bScoreCount) {
			winner = getString(R.string.de) + strA + getString(R.string.win);
		} else if (bScoreCount > aScoreCount) {
			winner = getString(R.string.de) + strB + getString(R.string.win);
		} else {
			winner = getString(R.string.draw);
		}
		final EditText inputText = (EditText) view
				.findViewById(R.id.inputText);
		// The text is team A, the "and" string, team B, the "game" string, then "a - b" and the
		// winner phrase; for example, 12 and 8 give "12 - 8" in the middle.
		inputText.setText(strA + getString(R.string.and) + strB + getString(R.string.game)
				+ aScoreCount + " - " + bScoreCount + winner);
		inputText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN
				| EditorInfo.IME_ACTION_DONE);

		Button positiveButton = _alert.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setSoundEffectsEnabled(_sIsVibOn);
		positiveButton.setTag(id);
		positiveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The tag is read back as an int with -1 as the fallback, so a tag matching
				// neither kind only closes the dialog.
				int tag = ALGlobal.getIntWithString(v.getTag().toString(), -1);
				if (tag == SNS_KIND_FACEBOOK) {
					Bitmap writeImage = null;
					try {			
						String postText = inputText.getText().toString()
								+ getString(R.string.from);
						// The dialog-display flag is stored as true before posting, so the next
						// onPause reads it and keeps the activity, and onStop clears it instead of
						// finishing.
						saveFlag(true, "DIALOGDISPLAY", "KEY_DIALOGDISPLAY");
						// No image is attached: writeImage stays null.
						_facebook.posts(postText, writeImage);
						showProgressDialog(R.string.posted_this_in, true);
					} catch (Exception e) {
						e.printStackTrace();
						showToast(getString(R.string.post_filed));
						ALGlobal.log("error===== " + e);
						_alert.dismiss();
					}
				} else if (tag == SNS_KIND_TWITTER) {
					String postText = inputText.getText().toString()
							+ getString(R.string.from);
					saveFlag(true, "DIALOGDISPLAY", "KEY_DIALOGDISPLAY");
					_twitter.posts(MainActivity.this, postText);
					showProgressDialog(R.string.posted_this_in, true);
				}
				_alert.dismiss();
			}
		});

		Button negativeBtn = _alert.getButton(DialogInterface.BUTTON_NEGATIVE);
		negativeBtn.setSoundEffectsEnabled(_sIsVibOn);
		negativeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				_alert.dismiss();
			}
		});
	}

	// Facebook投稿ダイアログ
	public void clickFacebook() {
		// Facebook-only variant of clickSNSButton, with the same prefilled text and winner rule,
		// but it does not set the dialog-display flag before posting.
		String strA =  _teamATextView.getText().toString();
		String strB = _teamBTextView.getText().toString();

		Builder builder = new AlertDialog.Builder(MainActivity.this);
		View view = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.facebookdialog, null);

		builder.setCancelable(false);
		builder.setTitle(getString(R.string.post_to_facebook));
		builder.setPositiveButton(getString(R.string.post), null);
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.setView(view);
		builder.setOnKeyListener(_dialogKeyListener);
		builder.setOnCancelListener(MainActivity.this);

		if (_alert != null) {
			_alert.dismiss();
			_alert = null;
		}
		_alert = builder.create();
		_alert.show();
		String winner;
		if (aScoreCount > bScoreCount) {
			winner = getString(R.string.de) + strA + getString(R.string.win);
		} else if (bScoreCount > aScoreCount) {
			winner = getString(R.string.de) + strB + getString(R.string.win);
		} else {
			winner = getString(R.string.draw);
		}
		final EditText inputText = (EditText) view.findViewById(R.id.inputText);
		inputText.setText(strA + getString(R.string.and) + strB + getString(R.string.game) + aScoreCount +
				" - " + bScoreCount + winner);
		
		Button positiveButton = _alert.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setSoundEffectsEnabled(_sIsVibOn);
		positiveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bitmap writeImage = null;
				try {			
					String postText = inputText.getText().toString() + getString(R.string.from);
					_facebook.posts(postText, writeImage);
					showProgressDialog(R.string.posted_this_in, true);
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getString(R.string.post_filed));
					ALGlobal.log("error===== " + e);
					_alert.dismiss();
				}
				_alert.dismiss();
			}
		});

		Button negativeBtn = _alert.getButton(DialogInterface.BUTTON_NEGATIVE);
		negativeBtn.setSoundEffectsEnabled(_sIsVibOn);
		negativeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				_alert.dismiss();
			}
		});
	}

	// 時間表示クリック
	public void clickTimeDisplay() {
		// Stops TimerService before showing the dialog, so the clock halts while the dialog is
		// open; _sTimeLeft keeps the remaining seconds for Resume.
		Intent i = new Intent(MainActivity.this, TimerService.class);
		stopService(i);
		setTimeSettingDialog();
	}

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	public void setTimeSettingDialog() {
		// Shows one of two clock dialogs through _alert. While a countdown is running with time
		// left, it is the stop-count dialog, with the pickers hidden and a Resume button.
		// Otherwise _sTimeLeft is reset to 0 and the pickers choose a new time, with Play and
		// Cancel buttons. Play or Resume paints the time and starts TimerService with it.
		Builder builder = new AlertDialog.Builder(MainActivity.this);
		final View view = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.timesettingdialog, null);
		builder.setCancelable(false);
		final NumberPicker _sMinOnePicker = (NumberPicker) view
				.findViewById(R.id.minOnePicker);
		final NumberPicker _sSecOnePicker = (NumberPicker) view
				.findViewById(R.id.secOnePicker);
		LinearLayout layoutPicker = (LinearLayout) view.findViewById(R.id.layoutPicker);

		// Minutes run from 0 to 60 and seconds from 0 to 59 without wrapping, and typing is
		// blocked, so values change only by scrolling.
		setMinMaxNoKeybord(_sMinOnePicker, 60, 0);
		setMinMaxNoKeybord(_sSecOnePicker, 59, 0);

		_sMinOnePicker.setWrapSelectorWheel(false);
		_sSecOnePicker.setWrapSelectorWheel(false);
		_sMinOnePicker.setSoundEffectsEnabled(_sIsVibOn);
		_sSecOnePicker.setSoundEffectsEnabled(_sIsVibOn);

		final String title;
		final String positiveButtonTitle;
		// カウント中ならカウントストップダイアログ（ピッカー非表示）
		if (_sIsTimeForward && _sTimeLeft != 0) {
			title = getString(R.string.stop_count);
			positiveButtonTitle = getString(R.string.resume);
			layoutPicker.setVisibility(View.GONE);
			// Marks the stop-count dialog as shown; saveAll persists this so onCreate can bring
			// the dialog back, and it stops onPause from finishing the activity.
			_sCountStopDialog = true;
			ALGlobal.log("_sCountStopDialog1 ==== " + _sCountStopDialog);
		} else {
			// タイムが未だ無い時は時間設定ダイアログ表示
			title = getString(R.string.set_the_time);
			positiveButtonTitle = getString(R.string.play);
			// A new setting starts from zero, which also leaves Play disabled until the pickers
			// give a positive time.
			_sTimeLeft = 0;
			builder.setOnKeyListener(_dialogKeyListener);
			builder.setNegativeButton(getString(R.string.cancel), null);
			_sCountStopDialog = false;
		}
		builder.setTitle(title);
		builder.setPositiveButton(positiveButtonTitle, null);
		builder.setView(view);
		
		if (_alert != null) {
			_alert.dismiss();
			_alert = null;
		}
		_alert = builder.create();
		_alert.show();

		final Button positiveButton = _alert
				.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setSoundEffectsEnabled(_sIsVibOn);

		// アラートを表示した時に赤時間が0なら再開を押せないようにしてる
		if (_sTimeLeft <= 0) {
			if (positiveButton != null) {
				positiveButton.setEnabled(false);
			}
		}
		if (positiveButton != null) {
			positiveButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// _sIsClickable is not refreshed here; it holds whatever the last
					// noDoubleClick call, or onCreate, left. The remaining time is painted first,
					// then passed to TimerService as the "counter" extra.
					if (_sIsClickable && _sTimeLeft > 0) {
						_sCountStopDialog = false;
						Intent intent = new Intent(MainActivity.this,
								TimerService.class);

						countdown(_sTimeLeft);
						intent.putExtra("counter", _sTimeLeft);
						startService(intent);
						// Setting this after the start means the next clock touch opens the
						// stop-count form while time remains.
						_sIsTimeForward = true;
						_alert.dismiss();

					}
				}
			});
		}
		
		builder.setOnKeyListener(_dialogKeyListener);

		Button negativeBtn = _alert
				.getButton(DialogInterface.BUTTON_NEGATIVE);
		negativeBtn.setSoundEffectsEnabled(_sIsVibOn);
		// Cancel clears the stop-count flag, so onPause and onStop may finish the activity again.
		negativeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				_sCountStopDialog = false;
				_alert.dismiss();
			}
		});

		// Each picker change first applies its carry rule, then recomputes _sTimeLeft and the
		// button state, so the total comes from the corrected values; NumberPicker.setValue inside
		// the carry rules does not fire this listener again.
		_sMinOnePicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						TextView timeText = (TextView) view
								.findViewById(R.id.timesetText);
						SimpleDateFormat form = new SimpleDateFormat("mm:ss");
						pickerCarryMinOne(oldVal, newVal, _sSecOnePicker,
								_sMinOnePicker);
						clickNumPicker(_sSecOnePicker, _sMinOnePicker,
								timeText, form, positiveButton);
					}
				});

		_sSecOnePicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						TextView timeText = (TextView) view
								.findViewById(R.id.timesetText);
						SimpleDateFormat form = new SimpleDateFormat("mm:ss");
						pickerCarrySecOne(oldVal, newVal, _sSecOnePicker,
								_sMinOnePicker);
						clickNumPicker(_sSecOnePicker, _sMinOnePicker,
								timeText, form, positiveButton);
					}
				});
		
	}

	/**
	 * Sets _sTimeLeft to minutes × 60 + seconds, capped at 3600, and enables the button only for a
	 * positive total. For example, 12 and 34 give 754; 0 and 0 give 0 and disable the button; 60
	 * and 0 give 3600.
	 */
	@SuppressLint("SimpleDateFormat")
	private void clickNumPicker(NumberPicker _sSecOnePicker,
			NumberPicker _sMinOnePicker, TextView text, SimpleDateFormat form,
			Button button) {
		int oneMin = _sMinOnePicker.getValue() * 60;
		int oneSec = _sSecOnePicker.getValue();
		_sTimeLeft = oneMin + oneSec;
		if (_sTimeLeft >= 3600) {
			_sTimeLeft = 3600;
		} else {
			form = new SimpleDateFormat("mm:ss");
		}
		if (_sTimeLeft <= 0) {
			button.setEnabled(false);
			_sTimeLeft = 0;
		} else {
			button.setEnabled(true);
		}
	}

	/**
	 * Splits seconds into the four clock digits: minute tens time/600, minute ones (time%600)/60,
	 * second tens (time%60)/10, second ones time%10. For example, 754 shows 1, 2, 3, 4 (12:34),
	 * and 3600 shows 6, 0, 0, 0 (60:00).
	 */
	public static void showRedTime(int time) {
		viewTimeMinTen.setDrawNumber(time / 600);
		viewTimeMinOne.setDrawNumber(time % 600 / 60);
		viewTimeSecTen.setDrawNumber((time % 60) / 10);
		viewTimeSecOne.setDrawNumber(time % 10);
	}

	/**
	 * Static so it can be called without an activity instance; it stores the seconds left and
	 * repaints the clock.
	 */
	public static void countdown(int counter) {
		_sTimeLeft = counter;
		showRedTime(_sTimeLeft);
	}

	/**
	 * Writes _sIsVibOn under SP_KEY in the spVib file; loadAll reads the VIBEON file instead,
	 * which saveAll writes.
	 */
	private void saveVibFlag() {
		SharedPreferences sp = getSharedPreferences("spVib", Activity.MODE_PRIVATE);
		Editor edtr = sp.edit();
		edtr.putBoolean("SP_KEY", _sIsVibOn);
		edtr.commit();
	}

	/**
	 * Runs after the background image has loaded. It places every view with setAbsoluteLayout, and
	 * only then wires the score and center-digit buttons, so those buttons do nothing before this
	 * call. The placements follow one scheme: the four clock digits share the same last two
	 * values, and their first values lie 100 or more apart.
	 */
	@Override
	public void endLoadBackgroundImage() {
		TextView timeTatchButton = (TextView) findViewById(R.id.timeTatchButton);
		setAbsoluteLayout(timeTatchButton, 410, 15, 460, 170);

		TextView team_a = (TextView) findViewById(R.id.team_a);
		team_a.setTextSize(getPxToSp(20f));
		setAbsoluteLayout(team_a, 95, 100, 300, 100);

		Button teamAButton = (Button) findViewById(R.id.teamAButton);
		setAbsoluteLayout(teamAButton, 95, 100, 300, 100);

		// 赤時間
		setAbsoluteLayout(viewTimeMinTen, 425, 25, 100, 156);
		setAbsoluteLayout(viewTimeMinOne, 525, 25, 100, 156);
		//時間の点
		final ImageView timebg = (ImageView) findViewById(R.id.timebg);
		setAbsoluteLayout(timebg, 620, 50, 29, 100);
		setAbsoluteLayout(viewTimeSecTen, 645, 25, 100, 156);
		setAbsoluteLayout(viewTimeSecOne, 745, 25, 100, 156);

		TextView team_b = (TextView) findViewById(R.id.team_b);
		team_b.setTextSize(getPxToSp(20f));
		setAbsoluteLayout(team_b, 885, 100, 300, 100);

		Button teamBButton = (Button) findViewById(R.id.teamBButton);
		setAbsoluteLayout(teamBButton, 885, 100, 300, 100);
		// Aの点盤
		setAbsoluteLayout(viewATen, 126, 210, 180, 395);
		
		final Button teamATenUpButon = (Button)findViewById(R.id.teamATenUpButton);
		setAbsoluteLayout(teamATenUpButon, 115, 210, 200, 190);
		
		final Button teamATenDownButon = (Button)findViewById(R.id.teamATenDownButton);
		setAbsoluteLayout(teamATenDownButon, 115, 405, 200, 190);
		
		setAbsoluteLayout(viewAOne, 330, 210, 180, 395);
		
		final Button teamAOneUpButon = (Button)findViewById(R.id.teamAOneUpButton);
		setAbsoluteLayout(teamAOneUpButon, 320, 210, 200, 190);
		
		final Button teamAOneDownButon = (Button)findViewById(R.id.teamAOneDownButton);
		setAbsoluteLayout(teamAOneDownButon, 320, 405, 200, 190);

		// 左丸
		final ImageView hidariMaru = (ImageView) findViewById(R.id.hidariMaru);
		setAbsoluteLayout(hidariMaru, 518, 187, 130, 130);

		// 右丸
		final ImageView migiMaru = (ImageView) findViewById(R.id.migiMaru);
		setAbsoluteLayout(migiMaru, 638, 187, 130, 130);

		// 真ん中の数字
		setAbsoluteLayout(viewCenterLeft, 550, 345, 64, 128);
		setAbsoluteLayout(viewCenterRight, 671, 345, 64, 128);
		final Button centerLeftUpButon = (Button)findViewById(R.id.centerLeftUpButton);
		setAbsoluteLayout(centerLeftUpButon, 530, 320, 100, 90);
		final Button centerLeftDownButon = (Button)findViewById(R.id.centerLeftDownButton);
		setAbsoluteLayout(centerLeftDownButon, 530, 410, 100, 90);
		final Button centerRightUpButon = (Button)findViewById(R.id.centerRightUpButton);
		setAbsoluteLayout(centerRightUpButon, 655, 320, 100, 90);
		final Button centerRightDownButon = (Button)findViewById(R.id.centerRightDownButton);
		setAbsoluteLayout(centerRightDownButon, 655, 410, 100, 90);

		
		// Bの点盤
		setAbsoluteLayout(viewBTen, 771, 210, 180, 395);
		
		final Button teamBTenUpButon = (Button)findViewById(R.id.teamBTenUpButton);
		setAbsoluteLayout(teamBTenUpButon, 760, 210, 200, 190);
		
		final Button teamBTenDownButon = (Button)findViewById(R.id.teamBTenDownButton);
		setAbsoluteLayout(teamBTenDownButon, 760, 405, 200, 190);
		
		setAbsoluteLayout(viewBOne, 975, 210, 180, 395);
		
		final Button teamBOneUpButon = (Button)findViewById(R.id.teamBOneUpButton);
		setAbsoluteLayout(teamBOneUpButon, 970, 210, 200, 190);
		
		final Button teamBOneDownButon = (Button)findViewById(R.id.teamBOneDownButton);
		setAbsoluteLayout(teamBOneDownButon, 970, 405, 200, 190);

		// 設定ボタン
		final Button settingButton = (Button) findViewById(R.id.buttonSettings);
		setAbsoluteLayout(settingButton, 105, 615, 95, 95);

		// ATPボタン
		final Button atpButton = (Button) findViewById(R.id.atpButton);
		setAbsoluteLayout(atpButton, 210, 615, 95, 95);

		// 広告
		final LinearLayout adLinear = (LinearLayout) findViewById(R.id.adLinear);
		setAbsoluteLayout(adLinear, 315, 608, 735, 112);
		adLinear.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// 時間リセットボタン
		final Button timeResetButton = (Button) findViewById(R.id.timeResetButton);
		setAbsoluteLayout(timeResetButton, 1055, 615, 119, 95);

		
		// 得点・真ん中の数字のボタン
		teamAOneUpButon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each score button maps to one helper and repaints that team's two digits; none
				// of them goes through noDoubleClick, so every press counts.
				aScoreCount = scoreOnePlus(aScoreCount);
				showAScore();
			}
		});
		teamATenUpButon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				aScoreCount = scoreTenPlus(aScoreCount);
				showAScore();
			}
		});
		teamAOneDownButon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				aScoreCount = scoreOneMius(aScoreCount);
				showAScore();
			}
		});
		teamATenDownButon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				aScoreCount = scoreTenMinus(aScoreCount);
				showAScore();
			}
		});
		teamBOneUpButon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				bScoreCount = scoreOnePlus(bScoreCount);
				showBScore();
			}
		});
		teamBTenUpButon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				bScoreCount = scoreTenPlus(bScoreCount);
				showBScore();
			}
		});
		teamBOneDownButon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				bScoreCount = scoreOneMius(bScoreCount);
				showBScore();
			}
		});
		teamBTenDownButon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				bScoreCount = scoreTenMinus(bScoreCount);
				showBScore();
			}
		});
		centerLeftUpButon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The helper has already repainted the view; its returned value is stored back in
				// the field.
				leftCount = showCenterPlus(leftCount, viewCenterLeft);
			}
		});
		centerLeftDownButon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				leftCount = showCenterMinus(leftCount, viewCenterLeft);
			}
		});
		centerRightUpButon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				rightCount = showCenterPlus(rightCount, viewCenterRight);
			}
		});
		centerRightDownButon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				rightCount = showCenterMinus(rightCount, viewCenterRight);
			}
		});
	}

	/**
	 * Restores the sound setting copied when the settings dialog opened, then cancels the dialog;
	 * the sharing dialogs register the activity as their cancel listener.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		_sIsVibOn = _sSaveVibSetting;
		dialog.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// _facebook receives the result before the base class does.
		_facebook.onActivityResult(this, requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
		ALGlobal.log("------ onActivityResult ------ _nendFlag ==== " + _nendFlag);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		super.onStart();

		ALEasyTracker.getEasyTracker().activityStart(this);
		ALGlobal.log("------ onStart ------ _nendFlag ==== " + _nendFlag);
		_facebook.onStart(this);
		// Cleared on each start, so returning from an ad or the browser does not exempt the
		// activity from finishing on its next pause.
		_nendFlag = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		ALGlobal.log("------ onResume ------ _nendFlag ==== " + _nendFlag);
		_twitter.checkTwitterAccess();
		_sIsSecondDialogDisplay = false;
		_sIsSecondDialogDisplay = true;
		// Each resume clears the dialog-display flag.
		_sIsDialogDisplay = false;
	}

	@Override
	protected void onRestart() {
		ALGlobal.log("------ onRestart ------ _nendFlag ==== " + _nendFlag);
		super.onRestart();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		// _sIsRunning is refreshed from RANNING, defaulting to true, before saveAll writes it
		// back.
		_spflag = getSharedPreferences("RANNING", Activity.MODE_PRIVATE);
		_sIsRunning = _spflag.getBoolean("KEY_RANNING", true);
		saveAll();
		noSoundAndVib();
		ALGlobal.log("------ onPause1 ------ _nendFlag ==== " + _nendFlag);

		// Reads the dialog-display flag set before a post, then stores false at once, so the flag
		// spares only this one pause. For example, after pressing post, true is read and the
		// activity is kept, and the next pause finds false.
		_sp = getSharedPreferences("DIALOGDISPLAY", Activity.MODE_PRIVATE);
		_sIsDialogDisplay = _sp.getBoolean("KEY_DIALOGDISPLAY", false);
		saveFlag(false, "DIALOGDISPLAY", "KEY_DIALOGDISPLAY");
		// Finishes unless the user left for outside content, the stop-count dialog is open, or a
		// post is under way.
		if (!_nendFlag && !_sCountStopDialog && !_sIsDialogDisplay) {
			ALGlobal.log("------ onPause2 ------ _nendFlag ==== " + _nendFlag);
			finish();
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStop() {
		super.onStop();

		ALEasyTracker.getEasyTracker().activityStop(this);
		ALGlobal.log("------ onStop ------ _nendFlag ==== " + _nendFlag);
		_facebook.onStop();

		noSoundAndVib();
		saveAll();
		ALGlobal.log("_sCountStopDialog Stop save ==== " + _sCountStopDialog);
		noSoundAndVib();
		// Same rule as in onPause; when only the dialog-display flag is set, it is cleared
		// instead, so a later stop can finish the activity.
		if (!_nendFlag && !_sCountStopDialog) {
			if (!_sIsDialogDisplay) {
				finish();
			} else {
				_sIsDialogDisplay = false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stores RANNING as false, then reloads _sCountStopDialog from the value saveAll wrote in
		// onStop.
		_sIsRunning = false;
		saveFlag(_sIsRunning, "RANNING", "KEY_RANNING");
		ALGlobal.log("------ onDestroy ------ _nendFlag ==== " + _nendFlag);
		ALGlobal.log("_sCountStopDialog Destroy save ==== " + _sCountStopDialog);
		noSoundAndVib();
		_sp = getSharedPreferences("COUNT_DIALOG", Activity.MODE_PRIVATE);
		_sCountStopDialog = _sp.getBoolean("KEY_COUNT_DIALOG", false);
		ALGlobal.log("------ onDestroy2 ------ _nendFlag ==== " + _nendFlag);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ALGlobal.log("------ " + hasFocus  + " ------ _sCountStopDialog=" + _sCountStopDialog);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		_facebook.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		
		getMenuInflater().inflate(R.menu.activity_main, menu);
		
		return true;
	}
	
	/**
	 * Stops the alarm sound stream and the vibration held in AlarmDialog's static fields, skipping
	 * each one that is null.
	 */
	public void noSoundAndVib() {
		if (AlarmDialog.soundPool != null) {
			AlarmDialog.soundPool.stop(AlarmDialog.streamId);
		}
		if (AlarmDialog.vib != null) {
			AlarmDialog.vib.cancel();
		}
	}
	
	// テームネーム保存
	@SuppressWarnings("deprecation")
	private void saveTeamName(String NAME, String KEY, String teamName) {
		// The name is written under a key equal to the file name, which is the key loadAll reads;
		// for example, TEAM_A inside the TEAM_A file.
		_sp = getSharedPreferences(NAME, Activity.MODE_PRIVATE);
		Editor edtr = _sp.edit();
		edtr.putString(NAME, teamName);
		edtr.commit();
	}

	@SuppressWarnings("deprecation")
	public void saveCount(int count, String NAME, String KEY) {
		// Writes one int to its own preferences file; commit writes synchronously.
		_sp = getSharedPreferences(NAME, Activity.MODE_PRIVATE);
		Editor edtr = _sp.edit();
		edtr.putInt(KEY, count);
		edtr.commit();
	}

	@SuppressWarnings("deprecation")
	public void saveFlag(Boolean bool, String NAME, String KEY) {
		// Same as saveCount but for a boolean; it also leaves _spflag pointing at the file just
		// written.
		_spflag = getSharedPreferences(NAME, Activity.MODE_PRIVATE);
		Editor edtr = _spflag.edit();
		edtr.putBoolean(KEY, bool);
		edtr.commit();
	}

	/**
	 * Writes every persisted value, each to its own preferences file, for loadAll to restore the
	 * board later. _sOldTimeForword is first set to the current _sIsTimeForward, so both are
	 * stored equal; _sTimeLeft is not among the saved values.
	 */
	private void saveAll() {
		_sOldTimeForword = _sIsTimeForward;
		saveTeamName("TEAM_A", "KEY_A", _teamATextView.getText().toString());
		saveTeamName("TEAM_B", "KEY_B", _teamBTextView.getText().toString());
		saveCount(aScoreCount, "A_SCORE", "KEY_A_SCORE");
		saveCount(bScoreCount, "B_SCORE", "KEY_B_SCORE");
		saveCount(maruFlag, "MARUFLUG", "KEY_MARUFLUG");
		saveCount(leftCount, "LEFTCOUNT", "KEY_LEFTCOUNT");
		saveCount(rightCount, "RIGHTCOUNT", "KEY_RIGHTCOUNT");
		saveFlag(_sIsTimeForward, "Timeforward", "KEY_Timeforward");
		saveFlag(_sIsVibOn, "VIBEON", "KEY_VIBEON");
		saveFlag(_sOldTimeForword, "OLDTIMEFORWORD", "KEY_OLDTIMEFORWORD");
		saveFlag(_sIsSecondDialogDisplay, "SECONDDIALOG", "KEY_SECONDDIALOG");
		saveFlag(_sIsRunning, "RANNING", "KEY_RANNING");
		saveFlag(_sCountStopDialog, "COUNT_DIALOG", "KEY_COUNT_DIALOG");

	}

	/**
	 * Reads back what saveAll wrote and repaints names, scores, marks and center digits, so the
	 * views must already be found. Missing entries fall back to 0 or false, except VIBEON,
	 * SECONDDIALOG and RANNING, which default to true, and the names, which default to TeamA and
	 * TeamB.
	 */
	@SuppressWarnings("deprecation")
	private void loadAll() {
		_sp = getSharedPreferences("A_SCORE", Activity.MODE_PRIVATE);
		aScoreCount = _sp.getInt("KEY_A_SCORE", 0);
		_sp = getSharedPreferences("B_SCORE", Activity.MODE_PRIVATE);
		bScoreCount = _sp.getInt("KEY_B_SCORE", 0);
		_sp = getSharedPreferences("MARUFLUG", Activity.MODE_PRIVATE);
		maruFlag = _sp.getInt("KEY_MARUFLUG", 0);
		_sp = getSharedPreferences("LEFTCOUNT", Activity.MODE_PRIVATE);
		leftCount = _sp.getInt("KEY_LEFTCOUNT", 0);
		_sp = getSharedPreferences("RIGHTCOUNT", Activity.MODE_PRIVATE);
		rightCount = _sp.getInt("KEY_RIGHTCOUNT", 0);
		_sp = getSharedPreferences("Timeforward", Activity.MODE_PRIVATE);
		_sIsTimeForward = _sp.getBoolean("KEY_Timeforward", false);
		_sp = getSharedPreferences("VIBEON", Activity.MODE_PRIVATE);
		_sIsVibOn = _sp.getBoolean("KEY_VIBEON", true);
		_sp = getSharedPreferences("TEAM_A", Activity.MODE_PRIVATE);
		String teamAname = _sp.getString("TEAM_A", "TeamA");
		_sp = getSharedPreferences("TEAM_B", Activity.MODE_PRIVATE);
		String teamBname = _sp.getString("TEAM_B", "TeamB");
		_sp = getSharedPreferences("DIALOGDISPLAY", Activity.MODE_PRIVATE);
		_sIsDialogDisplay = _sp.getBoolean("KEY_DIALOGDISPLAY", false);
		_spflag = getSharedPreferences("OLDTIMEFORWORD", Activity.MODE_PRIVATE);
		_sOldTimeForword = _spflag.getBoolean("KEY_OLDTIMEFORWORD", false);
		_spflag = getSharedPreferences("SECONDDIALOG", Activity.MODE_PRIVATE);
		_sIsSecondDialogDisplay = _spflag.getBoolean("KEY_SECONDDIALOG", true);
		_spflag = getSharedPreferences("RANNING", Activity.MODE_PRIVATE);
		_sIsRunning = _spflag.getBoolean("KEY_RANNING", true);
		_spflag = getSharedPreferences("COUNT_DIALOG", Activity.MODE_PRIVATE);
		_sCountStopDialog = _spflag.getBoolean("KEY_COUNT_DIALOG", false);
		_teamATextView.setText(teamAname);
		_teamBTextView.setText(teamBname);
		showAScore();
		showBScore();
		showMaruFlag();
		viewCenterLeft.setDrawNumber(leftCount);
		viewCenterRight.setDrawNumber(rightCount);
	}

	@Override
	protected void onTouchMenuKey() {
	}

	@Override
	protected void initActivity() {
		// Hides the title and status bars and passes false to setDisplayPortrait.
		setTitleBarVisible(false);
		setStatusBarVisible(false);
		setDisplayPortrait(false);
	}

	@Override
	protected void onWindowFocus(int w, int h) {
	}

	// スコアーA
	public void showAScore() {
		// Two digits from one score: for example, 47 gives ones 7 and tens 4; the 0–99 range keeps
		// the tens digit to a single figure.
		viewAOne.setDrawNumber(aScoreCount % 10);
		viewATen.setDrawNumber(aScoreCount / 10);
	}

	public void showBScore() {
		viewBOne.setDrawNumber(bScoreCount % 10);
		viewBTen.setDrawNumber(bScoreCount / 10);
	}

	public void showMaruFlag() {
		// Any value other than 0, 1 or 2 leaves both images unchanged.
		switch (maruFlag) {
		case 0:
			hidariMaru.setImageResource(R.drawable.kuromaru);
			migiMaru.setImageResource(R.drawable.kuromaru);
			break;
		case 1:
			hidariMaru.setImageResource(R.drawable.akamaru);
			migiMaru.setImageResource(R.drawable.kuromaru);
			break;
		case 2:
			hidariMaru.setImageResource(R.drawable.kuromaru);
			migiMaru.setImageResource(R.drawable.akamaru);
			break;
		default:
			break;
		}
	}

	public void showMaruFlag_LeftTacth() {
		// Pressing the left mark while it is red turns both marks off (0); otherwise the left mark
		// goes red and the right one off (1).
		if(maruFlag == 1){
			hidariMaru.setImageResource(R.drawable.kuromaru);
			migiMaru.setImageResource(R.drawable.kuromaru);
			maruFlag = 0;
		}else{
			hidariMaru.setImageResource(R.drawable.akamaru);
			migiMaru.setImageResource(R.drawable.kuromaru);
			maruFlag = 1;
		}

	}
	public void showMaruFlag_RighttTacth() {
		// Mirror of the left touch: pressing the red right mark clears both (0); otherwise the
		// right mark goes red and the left one off (2).
		if(maruFlag == 2){
			hidariMaru.setImageResource(R.drawable.kuromaru);
			migiMaru.setImageResource(R.drawable.kuromaru);
			maruFlag = 0;
		}else{
			hidariMaru.setImageResource(R.drawable.kuromaru);
			migiMaru.setImageResource(R.drawable.akamaru);
			maruFlag = 2;
		}

	}
	// 真ん中の数字Plus
	public int showCenterPlus(int count, ALImageClippingView view) {
		// Counts up and wraps from 9 to 0: 8 gives 9, and 9 gives 0. The view is repainted and the
		// new value is returned for the caller to store.
		if (count != 9) {
			count += 1;
		} else {
			count = 0;
		}
		view.setDrawNumber(count);
		return count;
	}

	//　真ん中の数字Minus
	public int showCenterMinus(int count, ALImageClippingView view) {
		// Counts down but stops at 0 without wrapping; at 0 nothing is repainted and 0 is
		// returned.
		if (count != 0) {
			count -= 1;
			view.setDrawNumber(count);
			view.setDrawNumber(count);
		}
			return count;
	}
	
   // 得点の十の位Plus
	public int scoreTenPlus(int score) {
		// Adds ten but caps at 99: 85 gives 95, and 92 gives 99.
		if(score < 90) {
			score += 10;
		} else {
			score = 99;
		}
		return score;
	}
	
	// 得点の一の位Plus
	public int scoreOnePlus(int score) {
		// Adds one up to 99; 99 stays 99.
		if(score < 99) {
			score += 1;
		}
		return score;
	}
	
	// 得点の一の位minus
	public int scoreOneMius(int score) {
		// Subtracts one down to 0; 0 stays 0.
		if(score > 0) {
			score -= 1;
		}
		return score;
	}
	
	// 得点の十の位minus
	public int scoreTenMinus(int score) {
		// Subtracts ten, or drops to 0 below ten: 47 gives 37, and 7 gives 0.
		if(score >= 10) {
			score -= 10;
		} else {
			score = 0;
		}
		return score;
	}
	
	private void reset() {
		// Stops the countdown timer if one was started. It then zeroes the clock, scores, center
		// digits and marks, and clears the running and pause flags.
		if (TimerService.timer != null) {
			TimerService.timer.cancel();
		}
			// マルファグ初期化
			migiMaru.setImageResource(R.drawable.kuromaru);
			hidariMaru.setImageResource(R.drawable.kuromaru);
			maruFlag = 0;
			// Zeroing the time and the forward flag makes the next clock touch open the setting
			// dialog instead of the stop-count one.
			_sTimeLeft = 0;
			_sIsTimeForward = false;
			aScoreCount = 0;
			bScoreCount = 0;
			showAScore();
			showBScore();
			leftCount = 0;
			rightCount = 0;
			viewCenterLeft.setDrawNumber(0);
			viewCenterRight.setDrawNumber(0);
			showRedTime(0);
			_sIsDialogDisplay = false;
			// Clearing the stop-count flag lets onPause and onStop finish the activity again.
			_sCountStopDialog = false;
			ALGlobal.log(" _sCountStopDialog resetButton === " + _sCountStopDialog);
		}
	
	 //　ボタン共通アニメーション処理 1はボタンが押された時の位置（now）　　-5はボタンが上がった先の位置　　duration = 0.3f
	private void startAnimation(View v){
		// fillAfter is not set, so the view returns to its place when the 300 ms movement ends.
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation translate1 = new TranslateAnimation(0,0,1,-5);
		set.addAnimation(translate1);
		set.setDuration(300);
	   
		v.startAnimation(set);
	}

	/**
	 * Posting callbacks close the progress dialog shown when the post began, then report the
	 * outcome in a simple dialog.
	 */
	@Override
	public void successPost() {
		stopProgressDialog();
		showAlertSimpleDialog(R.string.successPost, R.string.ok, false);
	}

	@Override
	public void errorPost() {
		stopProgressDialog();
		showAlertSimpleDialog(R.string.post_filed, R.string.ok, false);
	}

	@Override
	public void errorLogin() {
		stopProgressDialog();
		showAlertSimpleDialog(R.string.errorLogin, R.string.ok, false);
	}

	@Override
	public void errorDuplicatePost() {
		stopProgressDialog();
		showAlertSimpleDialog(R.string.errorDuplicatePost, R.string.ok, false);
	}
	
	public void startBrouser(String URL) {
		// _nendFlag is raised before the view intent starts, so the activity survives leaving for
		// it; any failure to start the intent is ignored.
		_nendFlag = true;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	// ________________________________分?_NumberPickerの仕様簡易化___________________________________________________________

	private void pickerMax(NumberPicker _sSecOnePicker,
			NumberPicker _sMinOnePicker) {
		// 分と秒のピッカーが分60時は60分0秒になる
		_sMinOnePicker.setValue(60);
		_sSecOnePicker.setValue(0);
	}

	private void pickerCarrySecOne(int oldV, int newV,
			NumberPicker _sSecOnePicker, NumberPicker _sMinOnePicker) {
		// 分が60の時に秒を上げると60分0秒に戻す
		int minutes = _sMinOnePicker.getValue();
		// Only an upward change at 60 minutes is undone: 60:00 moved to 60:01 goes back to 60:00,
		// so the total stays at 3600.
		if (oldV < newV && minutes == 60) {
			pickerMax(_sSecOnePicker, _sMinOnePicker);
		}
	}

	private void pickerCarryMinOne(int oldV, int newV,
			NumberPicker _sSecOnePicker, NumberPicker _sMinOnePicker) {
		// 分が59から60になった時に秒を0にする
		if (oldV == 59 && newV == 60) {
			// For example, 59:30 moved to 60 minutes gives 60:00; other minute changes keep the
			// seconds.
			_sSecOnePicker.setValue(0);
		}
	}

	// ＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿

	// ＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿ ナンバーピッカーのキーボード削除＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿
	private void setMinMaxNoKeybord(NumberPicker numPicker, int max, int min) {
		numPicker.setMaxValue(max);
		numPicker.setMinValue(min);
		enableNumberPickerManualEditing(numPicker, false);
	}

	public static void enableNumberPickerManualEditing(NumberPicker numPicker,
			boolean enable) {
		// Finds the first EditText child, the picker's input field, and sets whether it can take
		// focus; with false, values change only by scrolling. If no child is an EditText, nothing
		// changes.
		int childCount = numPicker.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View childView = numPicker.getChildAt(i);
			if (childView instanceof EditText) {
				EditText et = (EditText) childView;
				et.setFocusable(enable);
				break;
			}
		}
	}

	// ＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿＿
	
	// 連打対策 
	public static boolean noDoubleClick() {
		// Accepts a click only if at least 250 ms have passed since the last accepted one, and a
		// refused click does not move the old time. For example, with an old time of 1000, a click
		// at 1100 is refused, and one at 1250 is accepted and becomes the new old time. Starting
		// from an old time of 0, the first click passes.
		_sIsClickable = false;
		_sNewClickTime = System.currentTimeMillis();
		if (_sOldClickTime + _sEnableTime <= _sNewClickTime) {
			_sIsClickable = true;
			_sOldClickTime = _sNewClickTime;
		}
		return _sIsClickable;
	}

	// Tweet
	@Override
	public void successTweet() {
		// Tweet callbacks mirror the post callbacks: the progress dialog closes, then a dialog
		// reports success or failure.
		stopProgressDialog();
		showAlertSimpleDialog(R.string.successTweet, R.string.ok, false);
	}

	@Override
	public void errorTweet() {
		stopProgressDialog();
		showAlertSimpleDialog(R.string.tweetfiled, R.string.ok, false);
	}

	@Override
	public void errorDuplicateTweet() {
		stopProgressDialog();
		showAlertSimpleDialog(R.string.errorDuplicatePost, R.string.ok, false);
	}

	@Override
	public void errorRequestAuth() {
	}

	@Override
	public void errorGetToken() {
		ALGlobal.log("errorGetToken =====");
		stopProgressDialog();
		showAlertSimpleDialog(R.string.tweetfiled, R.string.ok, false);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Only key-down events are examined; every event then goes on to the default dispatch.
		if (e.getAction() == KeyEvent.ACTION_DOWN) {
			Log.d("KeyCode", "KeyCode:" + e.getKeyCode());
			// The power key stops any alarm sound and vibration.
			if (e.getKeyCode() == KeyEvent.KEYCODE_POWER && e.getAction() == KeyEvent.ACTION_DOWN) {
				AlarmDialog.soundPool.stop(AlarmDialog.streamId);
				AlarmDialog.vib.cancel();
			}
		}
		 
		 return super.dispatchKeyEvent(e);

	}
	
	/**
	 * Applies one sound setting to every button and tappable view on the main screen, including
	 * the ad view.
	 */
	public void setViewsSoundEffect(boolean isPlay) {
		_teamAButton.setSoundEffectsEnabled(isPlay);
		_teamBButton.setSoundEffectsEnabled(isPlay);
		teamAOneUpButton.setSoundEffectsEnabled(isPlay);
		teamATenUpButton.setSoundEffectsEnabled(isPlay);
		teamAOneDownButton.setSoundEffectsEnabled(isPlay);
		teamATenDownButton.setSoundEffectsEnabled(isPlay);
		teamBOneUpButton.setSoundEffectsEnabled(isPlay);
		teamBTenUpButton.setSoundEffectsEnabled(isPlay);
		teamBOneDownButton.setSoundEffectsEnabled(isPlay);
		teamBTenDownButton.setSoundEffectsEnabled(isPlay);
		centerLeftUpButon.setSoundEffectsEnabled(isPlay);
		centerLeftDownButon.setSoundEffectsEnabled(isPlay);
		centerRightUpButon.setSoundEffectsEnabled(isPlay);
		centerRightDownButon.setSoundEffectsEnabled(isPlay);
		atpButton.setSoundEffectsEnabled(isPlay);
		_settingButton.setSoundEffectsEnabled(isPlay);
		_timeResetButton.setSoundEffectsEnabled(isPlay);
		timeTatchButton.setSoundEffectsEnabled(isPlay);
		migiMaru.setSoundEffectsEnabled(isPlay);
		hidariMaru.setSoundEffectsEnabled(isPlay);
		_adview.setSoundEffectsEnabled(isPlay);
	}
	
	/**
	 * Same for the four buttons of the open settings dialog, which are not fields.
	 */
	public void setViewsSoundEffect(boolean isPlay, Button button1,Button button2,Button button3,Button button4) {
		button1.setSoundEffectsEnabled(isPlay);
		button2.setSoundEffectsEnabled(isPlay);
		button3.setSoundEffectsEnabled(isPlay);
		button4.setSoundEffectsEnabled(isPlay);
	}

	/**
	 * Ad click callback; it raises _nendFlag, so leaving for the ad keeps the activity.
	 */
	@Override
	public void clickNendView() {
		_nendFlag = true;
		ALGlobal.log("clickNendView nendFlag ==== " + _nendFlag);
	}


	@Override
	public void onMatchAppCreateLayout(String arg0, String arg1, String arg2,
			Bitmap arg3, Bitmap arg4) {
	}
}
