/*
 * Lays a full-screen ALSurfaceView over the activity's content and serves as its frame callback,
 * leaving update() and draw() to subclasses. The view stays invisible until
 * endLoadBackgroundImage() sizes it to the background and shows it, and its drawing thread runs
 * from onResume() to onPause().
 */
package atp.android.lib.surfaceview;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import atp.android.lib.baseactivity.ALAbsoluteActivity;
import atp.android.lib.source.ALViewGraphics;

public abstract class ALSurfaceViewActivity extends ALAbsoluteActivity implements ALSurfaceView.ALSurfaceViewCallback {

	/** surfaceview */
	private ALSurfaceView _drawView;
	/** fps */
    private int _fps;

	/**
	 * fps をセットする
	 * @param fps frame で最適化(サーフェイスビュー限定)
	 */
	public void setFPS(int fps) {
		// Zero or negative values are ignored, so the earlier rate or the default stays in force.
		if (fps > 0) {
			_fps = fps;
		}
	}
	
    /**
     * activity が作成された際に呼び出される
     * @param savedInstanceState 保存された state
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// _fps is reset to -1 right after this, so setFPS() only takes effect when called after
		// super.onCreate() returns.
		super.onCreate(savedInstanceState);
		// fps 未指定
		_fps = -1;
		_drawView = new ALSurfaceView(getApplicationContext());
		_drawView.setVisibility(View.INVISIBLE);
		// activity の view を指定
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        this.addContentView(_drawView, param);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With _fps still -1 the view falls back to its own 25 fps default.
		if( _fps > 0 ){
			_drawView.startTimer(this, _fps);
		}else{
			_drawView.startTimer(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		_drawView.stopTimer();
	}

    /**
     * Canvas をセットする
     * @param canvas キャンバス
     */
	@Override
	public void setCanvas(Canvas canvas) {
		
	}

	@Override
	public void endLoadBackgroundImage() {
		int w = getBackGroundWidth();
		int h = getBackGroundHeight();
        setAbsoluteLayout(_drawView, 0, 0, w, h);
        _drawView.setVisibility(View.VISIBLE);
        ALViewGraphics.setScale(getBackGroundScale());
	}
}
