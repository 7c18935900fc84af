package atp.android.lib.surfaceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A simple surfaceview through which you can draw
 *
 */
public class ALSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * Callback を実装する
	 */
	public interface ALSurfaceViewCallback {

		/**
		 * Canvas をセットする
		 * @param canvas キャンバス
		 */
		public void setCanvas(Canvas canvas);

		/**
		 * アップデートする
		 */
		public void update();

		/**
		 * 描画する
		 * @param canvas キャンバス
		 * @param width 幅
		 * @param height 高さ
		 */
		public void draw(Canvas canvas, int width, int height);
	}

	/**
	 * Frame rate used when startTimer() is called without one; init() sets the same value.
	 */
	private final int DEFAULT_FPS = 25;		// default fps

	private int _fps;					// 1 秒あたりの更新回数
	private int _width;					// 幅
	private int _height;				// 高さ

	private SurfaceHolder _holder;		// ホルダー
	private volatile Thread _thread;		// java thread

	private volatile boolean _isCreate;	// holder one has been created ?

	private ALSurfaceViewCallback _callback;		// コールバック

	/**
	 * コンストラクタ
	 */
	public ALSurfaceView(Context context) {
		super(context);
		init();
	}

	public ALSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ALSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Timer をセットし起動する
	 * @param callback コールバック
	 */
	public void startTimer(ALSurfaceViewCallback callback) {
		startTimer(callback, DEFAULT_FPS);
	}

	/**
	 * Timer をセットし起動する
	 * @param callback コールバック
	 * @param fps 1 秒あたりの更新回数
	 */
	public void startTimer(ALSurfaceViewCallback callback, int fps) {
		_fps = fps;
		_callback = callback;

		// A running thread goes on, with the new fps and callback from its next frame.
		if (_thread == null) {
			_thread = new Thread(this);
			_thread.start();
		}
	}

	/**
	 * Timer を停止する
	 */
	public void stopTimer() {
		// スレッドを消し確認
		_thread = null;
	}

	/**
	 * Initialize
	 */
	private void init() {
		// set the default
		_fps = DEFAULT_FPS;

		_holder = getHolder();		// get surfaceholder
		_holder.addCallback(this);
		_callback = null;
		_isCreate = false;

		// set Transparent
		setBackgroundColor(Color.TRANSPARENT);	// 背景色
		setFocusable(true);				// フォーカスが当ってる必要があるかどうか(タッチイベントが必要かどうか)
		setZOrderOnTop(true);			// 一番上にもってくる
		// Together with setZOrderOnTop, a transparent format lets areas cleared each frame show
		// what lies behind the surface.
		_holder.setFormat(PixelFormat.TRANSPARENT);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stored for the draw thread, which passes this size to draw() on every frame.
        _width = width;
        _height = height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		_isCreate = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		_thread = null;
		_isCreate = false;
	}

	/**
	 * スレッドが動き出す
	 */
	public void run() {		// running with the thread
		Canvas canvas;
		long startTimer;
		long endTimer;

		// The loop ends after the current pass once stopTimer() or surfaceDestroyed() sets _thread
		// to null, or a later startTimer() has replaced this thread.
		while( _thread == Thread.currentThread() ){
			try {
				//　開始時間を取得
				startTimer = System.currentTimeMillis();

				// Until surfaceCreated() there is nothing to lock, so drawing is skipped, but each
				// pass still waits one frame period.
				if (_isCreate) {
					// Canvasの取得
					canvas = _holder.lockCanvas();
					// lockCanvas() can return null while the surface is not ready; that frame is
					// skipped.
					if (canvas != null) {
						try {
							canvas.save();
							// 背景色をクリア
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							// canvas をセット
							if (_callback != null) {
								// Order per frame: setCanvas, then update, then draw with the size
								// from the last surfaceChanged().
								_callback.setCanvas(canvas);
	                            _callback.update();
	                            _callback.draw(canvas, this._width, this._height);
							}
						} finally {
							// Post - Canvasの回収, even when a callback threw
							_holder.unlockCanvasAndPost(canvas);
						}
					}
				}
				// 終了時間を取得
				endTimer = System.currentTimeMillis() - startTimer;

				// 処理済時間からフレームのタイミングを見極める
				long wait = 1000 / _fps - endTimer;
				// Example: at 25 fps the budget is 1000 / 25 = 40 ms, so a 15 ms frame sleeps 25
				// ms and a frame of 40 ms or more does not sleep.
				if (wait > 0) {
					// waiting with thread
					Thread.sleep(wait);
				}
			} catch (Exception e) {
				// Any exception, including an interrupted sleep, is printed and the loop carries
				// on.
				e.printStackTrace();
			}
		}
	}
}
