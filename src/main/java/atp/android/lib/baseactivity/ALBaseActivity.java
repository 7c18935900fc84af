/*
 * Base Android activity that gathers shared screen behaviour: window and orientation setup, alert,
 * progress and toast display, a debug overlay, and back and menu key routing to subclass hooks.
 * The constructor runs init for defaults and then the subclass's initActivity, and onCreate reads
 * the resulting flags once. Every dialog and toast method checks isCurrentThread and, off the main
 * thread, posts the work to _handler. _alert and _progress hold the single current dialog of each
 * kind and are cleared by the stop methods and by onDestroy. Focus callbacks separate the very
 * first focus from the first focus after each resume.
 */
package atp.android.lib.baseactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import atp.android.lib.analytics.ALEasyTracker;
import atp.android.lib.source.ALGlobal;

/**
 * Subclasses fill in the four abstract hooks; the settings they make in initActivity only take
 * effect because onCreate reads them afterwards.
 */
public abstract class ALBaseActivity extends Activity implements DialogInterface.OnCancelListener
{
	/**
	 * NON_SETTING leaves orientation to the manifest and system, because onCreate requests neither
	 * portrait nor landscape.
	 */
	private enum	DisplayDir
	{
		NON_SETTING, PORTRAIT, LANDSCAPE
	}

	/**
	 * Set true in onResume and cleared by the first focus gain or by onPause, so onWindowFocus
	 * runs once per resume.
	 */
	private boolean			_isActive;
	private DisplayDir		_displayDir;
	private TextView		_debugText;
	private boolean			_isTitleBar;
	private boolean			_isStatusBar;

	protected AlertDialog	_alert;
	protected Handler		_handler;
	protected ProgressDialog	_progress;

	/**
	 * Protected so a subclass can reset it; onKeyDown sets it on the first back press and never
	 * clears it.
	 */
	protected boolean		_isClickBackKey;
	/**
	 * Cleared on the first focus gain, so onFirstWindowFocus runs at most once per instance.
	 */
	private boolean			_isFirstLoad;

	/**
	 * Request code passed by both startNextActivity overloads; results reach onActivityResult,
	 * which here only logs.
	 */
	protected final int		REQUEST_NEXT_ACTIVITY	= 1;

	public ALBaseActivity()
	{
		// Defaults must be set before initActivity so that the subclass's setter calls overwrite
		// them rather than the reverse.
		init();
		initActivity();
	}

	public void finishActivity()
	{
		finish();
	}

	/**
	 * Default back action; reached only through onKeyDown's first back press.
	 */
	protected void onTouchBackKey()
	{
		finish();
	}

	abstract protected void onTouchMenuKey();

	/**
	 * Called from the constructor, before onCreate, so this is where setTitleBarVisible,
	 * setStatusBarVisible and setDisplayPortrait belong.
	 */
	abstract protected void initActivity();

	/**
	 * Receives ALGlobal's display width and height on the first focus gain, before onWindowFocus
	 * in that same call.
	 */
	abstract protected void onFirstWindowFocus( int width, int height );

	abstract protected void onWindowFocus( int width, int height );

	public void startNextActivity( Class c )
	{
		Intent intent = new Intent();
		startNextActivity( c, intent );
	}

	/**
	 * The given intent is reused and its target class overwritten, so any extras the caller put in
	 * it travel to the started activity.
	 */
	public void startNextActivity( Class c, Intent intent )
	{
		intent.setClass( this, c );
		startActivityForResult( intent, REQUEST_NEXT_ACTIVITY );
	}

	/**
	 * Variant whose buttons do not close the dialog; the caller must dismiss it, for example with
	 * stopAlertDialog.
	 */
	public boolean showAlertDialogNotClose( String message, String okTitle, View.OnClickListener ok_listener,
			String cancelTitle, View.OnClickListener cancel_listener )
	{
		return showAlertDialogNotClose( message, okTitle, ok_listener, cancelTitle, cancel_listener, true );
	}

	public boolean showAlertDialogNotClose( String message, String okTitle, View.OnClickListener ok_listener,
			String cancelTitle, View.OnClickListener cancel_listener, final boolean isSoundPlay )
	{
		boolean result = false;
		final AlertDialog.Builder alert = new AlertDialog.Builder( this );

		alert.setMessage( message );
		// Not cancelable, so the back key cannot dismiss it; only code or a button listener can.
		alert.setCancelable( false );
		// The buttons get no dialog listener here; their click listeners are replaced after show,
		// which keeps the platform from dismissing the dialog on click.
		if( ok_listener != null )
			alert.setPositiveButton( okTitle, null );

		if( cancel_listener != null )
			alert.setNegativeButton( cancelTitle, null );
		// On the main thread the result is false if the activity is finishing; off it the dialog
		// is posted and true is returned before it is known whether it will show.
		if( isCurrentThread() )
		{
			if( !isFinishing() )
			{
				_alert = alert.create();
				_alert.show();

				// getButton only returns a button once the dialog has been shown, hence the
				// listeners are attached after show.
				if( ok_listener != null )
				{
					Button btn = _alert.getButton( DialogInterface.BUTTON_POSITIVE );
					if( btn != null )
					{
						btn.setOnClickListener( ok_listener );
						btn.setSoundEffectsEnabled( isSoundPlay );
					}
				}
				if( cancel_listener != null )
				{
					Button btn = _alert.getButton( DialogInterface.BUTTON_NEGATIVE );
					if( btn != null )
					{
						btn.setOnClickListener( cancel_listener );
						btn.setSoundEffectsEnabled( isSoundPlay );
					}
				}
				result = true;
			}
		}
		else
		{
			_handler.post( new Runnable()
			{
				public void run()
				{
					// Here the dialog is created and stored in _alert before the finishing check,
					// so _alert can refer to a dialog that was never shown.
					_alert = alert.create();
					if( !isFinishing() )
					{
						_alert.show();
						if( ok_listener != null )
						{
							Button btn = _alert.getButton( DialogInterface.BUTTON_POSITIVE );
							if( btn != null )
							{
								btn.setOnClickListener( ok_listener );
								btn.setSoundEffectsEnabled( isSoundPlay );
							}
						}
						if( cancel_listener != null )
						{
							Button btn = _alert.getButton( DialogInterface.BUTTON_NEGATIVE );
							if( btn != null )
							{
								btn.setOnClickListener( cancel_listener );
								btn.setSoundEffectsEnabled( isSoundPlay );
							}
						}
					}
				}
			} );
			result = true;
		}

		return result;
	}

	/**
	 * Resource-id form; all three ids are resolved through ALGlobal, including the cancel title
	 * even when cancel_listener is null.
	 */
	public boolean showAlertDialogNotClose( int str_id, int okTitle_id, View.OnClickListener ok_listener,
			int cancelTitle_id, View.OnClickListener cancel_listener )
	{
		String message = ALGlobal.getResourceString( this, str_id );
		String okTitle = ALGlobal.getResourceString( this, okTitle_id );
		String cancelTitle = ALGlobal.getResourceString( this, cancelTitle_id );

		return showAlertDialogNotClose( message, okTitle, ok_listener, cancelTitle, cancel_listener );
	}

	public boolean showAlertDialog( String message, String okTitle, DialogInterface.OnClickListener ok_listener,
			String cancelTitle, DialogInterface.OnClickListener cancel_listener )
	{
		return showAlertDialog( message, okTitle, ok_listener, cancelTitle, cancel_listener, true );
	}

	/**
	 * A button is added only when its listener is non-null, so passing null for both yields a
	 * dialog with no buttons that nothing but code can close.
	 */
	public boolean showAlertDialog( String message, String okTitle, DialogInterface.OnClickListener ok_listener,
			String cancelTitle, DialogInterface.OnClickListener cancel_listener, final boolean isSoundPlay )
	{
		// Stays true except when on the main thread with the activity finishing; a posted dialog
		// always reports true.
		boolean result = true;
		final AlertDialog.Builder alert = new AlertDialog.Builder( this );

		alert.setMessage( message );
		alert.setCancelable( false );
		if( ok_listener != null )
			alert.setPositiveButton( okTitle, ok_listener );
		if( cancel_listener != null )
			alert.setNegativeButton( cancelTitle, cancel_listener );

		if( isCurrentThread() )
		{
			if( !isFinishing() )
			{
				_alert = alert.create();
				_alert.show();

				// Only the sound flag is changed; clicks go through the builder's listeners, which
				// close the dialog as usual.
				Button btn = _alert.getButton( DialogInterface.BUTTON_POSITIVE );
				if( btn != null )
					btn.setSoundEffectsEnabled( isSoundPlay );

				btn = _alert.getButton( DialogInterface.BUTTON_NEGATIVE );
				if( btn != null )
					btn.setSoundEffectsEnabled( isSoundPlay );
			}
			else
			{
				result = false;
			}
		}
		else
		{
			_handler.post( new Runnable()
			{
				public void run()
				{
					_alert = alert.create();
					if( !isFinishing() )
					{
						_alert.show();
						Button btn = _alert.getButton( DialogInterface.BUTTON_POSITIVE );
						if( btn != null )
							btn.setSoundEffectsEnabled( isSoundPlay );
						btn = _alert.getButton( DialogInterface.BUTTON_NEGATIVE );
						if( btn != null )
							btn.setSoundEffectsEnabled( isSoundPlay );
					}
				}
			} );
		}

		return result;
	}

	public boolean showAlertDialog( int str_id, int okTitle_id, DialogInterface.OnClickListener ok_listener,
			int cancelTitle_id, DialogInterface.OnClickListener cancel_listener )
	{
		String message = ALGlobal.getResourceString( this, str_id );
		String okTitle = ALGlobal.getResourceString( this, okTitle_id );
		String cancelTitle = ALGlobal.getResourceString( this, cancelTitle_id );

		return showAlertDialog( message, okTitle, ok_listener, cancelTitle, cancel_listener );
	}

	/**
	 * One-button form: the null cancel listener means no negative button is added, whatever the
	 * cancel title.
	 */
	public boolean showAlertDialog( int str_id, int okTitle_id, DialogInterface.OnClickListener ok_listener )
	{
		String message = ALGlobal.getResourceString( this, str_id );
		String okTitle = ALGlobal.getResourceString( this, okTitle_id );
		String cancelTitle = "";

		return showAlertDialog( message, okTitle, ok_listener, cancelTitle, null );
	}

	/**
	 * Shared OK action for the simple dialogs; going through stopAlertDialog also clears _alert.
	 */
	protected final DialogInterface.OnClickListener	ALERT_DIALOG_STOP_LISTENER	= new DialogInterface.OnClickListener()
																				{
																					@Override
																					public void onClick(
																							DialogInterface dialog,
																							int which )
																					{
																						stopAlertDialog();
																					}
																				};

	/**
	 * Single OK button that just closes the dialog, with the click sound switched by isSoundPlay.
	 */
	public boolean showAlertSimpleDialog( int str_id, int okTitle_id, boolean isSoundPlay )
	{
		return showAlertDialog( ALGlobal.getResourceString( this, str_id ),
				ALGlobal.getResourceString( this, okTitle_id ), ALERT_DIALOG_STOP_LISTENER, null, null, isSoundPlay );
	}

	public boolean showAlertSimpleDialog( int str_id, int okTitle_id )
	{
		return showAlertDialog( ALGlobal.getResourceString( this, str_id ),
				ALGlobal.getResourceString( this, okTitle_id ), ALERT_DIALOG_STOP_LISTENER, null, null );
	}

	public boolean showAlertSimpleDialog( String message, String okTitle )
	{
		return showAlertDialog( message, okTitle, ALERT_DIALOG_STOP_LISTENER, null, null );
	}

	/**
	 * Dismisses only the dialog referenced by _alert; a dialog replaced by a later show call is no
	 * longer reachable from here.
	 */
	public void stopAlertDialog()
	{
		if( isCurrentThread() )
		{
			if( _alert != null )
			{
				_alert.dismiss();
				_alert = null;
			}
		}
		else
		{
			_handler.post( new Runnable()
			{
				public void run()
				{
					if( _alert != null )
					{
						_alert.dismiss();
						_alert = null;
					}
				}
			} );
		}
	}

	/**
	 * Cancelable dialogs report cancellation to this activity's onCancel.
	 */
	public boolean showProgressDialog( String message, boolean isCancel )
	{
		boolean result = true;
		// A dialog makes a Handler on the thread that builds it, so off the main thread the call
		// is posted to the main thread; isProgressDialog reports true once it has run there.
		if( !isCurrentThread() )
		{
			_handler.post( new Runnable()
			{
				public void run()
				{
					showProgressDialog( message, isCancel );
				}
			} );
			return result;
		}
		// One shown at a time: an earlier one still up is dismissed first.
		stopProgressDialog();
		// Spinner style with indeterminate off; the spinner animates regardless, and no progress
		// value is ever set.
		_progress = new ProgressDialog( this );
		_progress.setMessage( message );
		_progress.setIndeterminate( false );
		_progress.setCancelable( isCancel );
		_progress.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		if( isCancel )
		{
			_progress.setOnCancelListener( this );
		}

		if( _progress != null && !isFinishing() )
			_progress.show();
		else
			result = false;

		return result;
	}

	public boolean showProgressDialog( String message )
	{
		return showProgressDialog( message, true );
	}

	public boolean showProgressDialog( int str_id )
	{
		String message = ALGlobal.getResourceString( this, str_id );
		return showProgressDialog( message, true );
	}

	public boolean showProgressDialog( int str_id, boolean isCancel )
	{
		String message = ALGlobal.getResourceString( this, str_id );
		return showProgressDialog( message, isCancel );
	}

	/**
	 * cancel() fires the registered cancel listener but leaves _progress set, so isProgressDialog
	 * still returns true until stopProgressDialog runs.
	 */
	public void cancelProgressDialog()
	{
		if( isProgressDialog() )
			_progress.cancel();
	}

	/**
	 * Off the main thread the dismissal is posted, so _progress is still non-null when this method
	 * returns.
	 */
	public void stopProgressDialog()
	{
		if( isCurrentThread() )
		{
			if( _progress != null )
			{
				_progress.dismiss();
				_progress = null;
			}
		}
		else
		{
			_handler.post( new Runnable()
			{
				public void run()
				{
					if( _progress != null )
					{
						_progress.dismiss();
						_progress = null;
					}
				}
			} );
		}
	}

	/**
	 * Reports whether a dialog reference is held, not whether it is visible; a finishing activity
	 * can leave an unshown one here.
	 */
	public boolean isProgressDialog()
	{
		return ( _progress != null );
	}

	/**
	 * Empty hook, registered only on progress dialogs shown with isCancel true; subclasses
	 * override it to react to the user cancelling.
	 */
	@Override
	public void onCancel( DialogInterface dialog )
	{
	}

	/**
	 * Always uses the long duration; from a worker thread the toast is posted to the main thread.
	 */
	public void showToast( String str )
	{
		if( isCurrentThread() )
		{
			Toast.makeText( this, str, Toast.LENGTH_LONG ).show();
		}
		else
		{
			_handler.post( new Runnable()
			{
				public void run()
				{
					Toast.makeText( ALBaseActivity.this, str, Toast.LENGTH_LONG ).show();
				}
			} );
		}
	}

	/**
	 * Runs from the constructor before any Android lifecycle call, so only plain fields are
	 * touched here.
	 */
	protected void init()
	{
		_isTitleBar = true;
		_isStatusBar = true;
		_isFirstLoad = true;
		_isClickBackKey = false;
		_displayDir = DisplayDir.NON_SETTING;

		_alert = null;
		_progress = null;
	}

	/**
	 * Read once in onCreate; a call after onCreate has no effect.
	 */
	protected void setTitleBarVisible( boolean isVisible )
	{
		_isTitleBar = isVisible;
	}

	protected void setStatusBarVisible( boolean isVisible )
	{
		_isStatusBar = isVisible;
	}

	/**
	 * Either value fixes the orientation in onCreate; there is no way back to NON_SETTING short of
	 * init.
	 */
	protected void setDisplayPortrait( boolean isPortrait )
	{
		if( isPortrait )
			_displayDir = DisplayDir.PORTRAIT;
		else
			_displayDir = DisplayDir.LANDSCAPE;
	}

	/**
	 * Despite the name, returns true only when the caller is on the main looper's thread, which is
	 * the thread that may touch views.
	 */
	protected boolean isCurrentThread()
	{
		return Thread.currentThread().equals( this.getMainLooper().getThread() );
	}

	/**
	 * Re-raises the debug overlay so views added after it do not cover it.
	 */
	private void setTopToDebugText()
	{
		if( _debugText != null )
			_debugText.bringToFront();
	}

	/**
	 * _handler is created at the end, so a dialog or toast method called from another thread
	 * before onCreate finds _handler null.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		ALGlobal.log( "activityEvent:onCreate" );

		// The title feature must be requested before any content view is set, which is why it is
		// done here, before subclasses set their layouts.
		if( !_isTitleBar )
			requestWindowFeature( Window.FEATURE_NO_TITLE );

		if( !_isStatusBar )
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );

		if( _displayDir == DisplayDir.PORTRAIT )
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		else if( _displayDir == DisplayDir.LANDSCAPE )
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );

		ALGlobal.checkDebugMode( getApplicationContext() );

		ALEasyTracker.setContext( getApplicationContext() );

		// The no-argument Handler binds to the calling thread's looper; onCreate runs on the main
		// thread, so posts land there.
		_handler = new Handler();
		_isActive = false;
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		ALGlobal.log( "activityEvent:onStart" );
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		ALGlobal.log( "activityEvent:onRestart" );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ALGlobal.log( "activityEvent:onResume" );

		// Arms onWindowFocus for the next focus gain.
		_isActive = true;

		// The overlay is built once per instance, the first time the activity resumes with debug
		// mode on.
		if( ALGlobal.isDebugMode() && _debugText == null )
		{
			_debugText = new TextView( getApplicationContext() );
			_debugText.setBackgroundColor( Color.argb( 160, 0, 0, 0 ) );
			// Text size is a thirtieth of the display width in pixels, turned into sp; on a
			// 1080-pixel-wide display that is 36 pixels.
			_debugText.setTextSize( ALGlobal.pxToSp( getApplicationContext(),
					ALGlobal.getDisplayWidth( getApplicationContext() ) / 30 ) );
			_debugText.setGravity( Gravity.CENTER );
			_debugText.setTextColor( Color.WHITE );
			_debugText.setVisibility( View.VISIBLE );
			_debugText.setText( " Debug Mode " );
			// A long press hides the overlay; onPause makes it visible again.
			_debugText.setOnLongClickListener( new View.OnLongClickListener()
			{
				public boolean onLongClick( View v )
				{
					_debugText.setVisibility( View.INVISIBLE );
					return false;
				}
			} );
			// Calls the superclass directly to skip this class's addContentView override, which
			// would re-raise an overlay that is already on top.
			super.addContentView( _debugText, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT ) );
		}
	}

	/**
	 * Example: after launch, onResume arms _isActive, and the first focus runs onFirstWindowFocus
	 * then onWindowFocus; when a dialog closes later, focus returns with _isActive false, so
	 * neither runs.
	 */
	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged( hasFocus );

		ALGlobal.log( "activityEvent:onWindowFocusChanged:" + hasFocus );

		if( hasFocus )
		{
			if( _isFirstLoad )
			{
				_isFirstLoad = false;
				onFirstWindowFocus( ALGlobal.getDisplayWidth( this ), ALGlobal.getDisplayHeight( this ) );
			}

			if( _isActive )
			{
				onWindowFocus( ALGlobal.getDisplayWidth( this ), ALGlobal.getDisplayHeight( this ) );
				_isActive = false;
			}
		}

		// Runs on focus loss too, keeping the overlay above views added while the window was
		// unfocused.
		setTopToDebugText();
	}

	/**
	 * Only logs; subclasses that start activities through startNextActivity override this to read
	 * REQUEST_NEXT_ACTIVITY results.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		ALGlobal.log( "activityEvent:onActivityResult" );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Disarms onWindowFocus so a focus gain while paused does not call it.
		_isActive = false;

		// Debugのときだけ
		if( ALGlobal.isDebugMode() && _debugText != null )
			_debugText.setVisibility( View.VISIBLE );

		// Logs after the overlay is restored, so a long-press-hidden overlay shows again on the
		// next resume.
		ALGlobal.log( "activityEvent:onPause" );
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		ALGlobal.log( "activityEvent:onStop" );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		ALGlobal.log( "activityEvent:onDestroy" );

		// ALGlobal is released before dialogs are removed, on every destroy, including one from a
		// configuration change.
		ALGlobal.release();

		// ダイアログとか外したり処理したりする
		if( isProgressDialog() )
			stopProgressDialog();
		// Called without a null check because stopAlertDialog checks _alert itself.
		stopAlertDialog();
	}

	/**
	 * Every content-setting override calls the superclass first and then re-raises the debug
	 * overlay over the new views.
	 */
	@Override
	public void addContentView( View view, ViewGroup.LayoutParams params )
	{
		super.addContentView( view, params );
		setTopToDebugText();
	}

	@Override
	public void setContentView( int layoutResID )
	{
		super.setContentView( layoutResID );
		setTopToDebugText();
	}

	@Override
	public void setContentView( View view, android.view.ViewGroup.LayoutParams params )
	{
		super.setContentView( view, params );
		setTopToDebugText();
	}

	@Override
	public void setContentView( View view )
	{
		super.setContentView( view );
		setTopToDebugText();
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
	}

	/**
	 * Back runs onTouchBackKey only the first time; later presses return false and are not
	 * consumed until a subclass clears _isClickBackKey.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			if( !_isClickBackKey )
			{
				ALGlobal.log( "activityEvent:back key" );

				_isClickBackKey = true;
				onTouchBackKey();
				return true;
			}
		}
		else if( keyCode == KeyEvent.KEYCODE_MENU )
		{
			// Menu presses are always consumed and passed to onTouchMenuKey, with no repeat guard.
			ALGlobal.log( "activityEvent:menu key" );
			onTouchMenuKey();
			return true;
		}

		return false;
	}
}
