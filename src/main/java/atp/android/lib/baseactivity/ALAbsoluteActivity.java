/*
 * Gives subclasses a fixed virtual canvas of base width and height that is scaled and letterboxed
 * to fit the screen, with a background drawn to match. onCreate sets absolute_layout and finds the
 * base FrameLayout and two background views; every later setContentView adds to that base layout
 * instead of replacing the content. resizeBackGround fits the canvas once the background view has
 * a size and the window has first gained focus, whichever comes last. It sets _scale and the
 * margins, positions the background, clears padding below the base layout and calls
 * endLoadBackgroundImage. setAbsoluteLayout then maps base coordinates to pixels with those
 * values.
 */
package atp.android.lib.baseactivity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import atp.android.lib.R;
import atp.android.lib.imageview.ALImageView;
import atp.android.lib.imageview.ALRepeatImageView;
import atp.android.lib.source.ALGlobal;

/**
 * Subclasses implement endLoadBackgroundImage, which is called once the scale and margins are
 * ready for positioning views.
 */
public abstract class ALAbsoluteActivity extends ALBaseActivity implements ALImageView.ALImageViewCallback{

	//===== Override関数
	//============abstractメソッド
	// 読み込み完了
	public abstract void endLoadBackgroundImage();
	
	//============BaseActivityのオーバーライド
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// As the first setContentView call, this takes the _isFirstViewSet branch and sets the
		// real content; the findViewById calls below depend on it.
		setContentView(R.layout.absolute_layout);
		
		_baseLayout = (FrameLayout)findViewById(R.id.baseLayout);
		//==========初期化処理
		_baseLayout.setBackgroundColor(Color.BLACK);
		
		_bgImageView = (ALImageView)findViewById(R.id.backgroundImage);
		_bgRepeatImageView = (ALRepeatImageView)findViewById(R.id.backgroundRepeatImage);
		
		// View初期化
		if(_bgImageView != null){
			_bgImageView.setCallback(this);
		}
	}
	
	@Override
	protected void onFirstWindowFocus(int w, int h) {
		// フォーカスをつかんだ
		_isWindowFocus = true;
		
		// Paired with the same check in onViewSizeChange, so the fit runs on whichever of the two
		// events comes second.
		if(_isLoadViewSize ){
			resizeBackGround();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 開放処理
		_bgImageView.release();
	}

	@Override
	public void setContentView(int layoutResID) {

		// Only the first call replaces the content. Later layouts are inflated without a root and
		// appended to _baseLayout, on top of the background.
		if(_isFirstViewSet){
			super.setContentView(layoutResID);
			_isFirstViewSet = false;
		}else{
			if(_baseLayout!=null){
				View view = getLayoutInflater().inflate(layoutResID, null);
				if(view != null){
					_baseLayout.addView(view);
				}
			}
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if(_isFirstViewSet){
			super.setContentView(view, params);
			_isFirstViewSet = false;
		}else{
			if(_baseLayout!=null){
				_baseLayout.addView(view, params);
			}
		}
	}

	@Override
	public void setContentView(View view) {
		if(_isFirstViewSet){
			super.setContentView(view);
			_isFirstViewSet = false;
		}else{
			if(_baseLayout!=null){
				_baseLayout.addView(view);
			}
		}
	}
	
	//============ALImageViewCallbackの実装
	@Override
	public void onViewSizeChange(int w, int h, int oldw, int oldh) {
		// View作成
		_isLoadViewSize = true;
		if(_isWindowFocus){
			resizeBackGround();
		}
	}

	//============その他
	public int getWindowWidth(){
		return (int)( ALGlobal.getDisplayWidth(this.getApplicationContext()) / _scale );
	}
	public int getWindowHeight(){
		return (int)( ALGlobal.getDisplayHeight(this.getApplicationContext()) / _scale );
	}
	public int getBackGroundWidth(){
		return  _baseWidth;
	}
	public int getBackGroundHeight(){
		return _baseHeight;
	}
	public int getBackGroundMarginX(){
		return _marginX;
	}
	public int getBackGroundMarginY(){
		return _marginY;
	}
	public float getBackGroundScale(){
		return _scale;
	}
	public void setFullScreen(boolean isFullScreen){
		_isFullScreen = isFullScreen;
	}
	/**
	 * Clears _isSettingOn so the next resizeBackGround fits again; until then setAbsoluteLayout
	 * returns false.
	 */
	public void setBackGroundImage(Bitmap bitmap){
		if(_bgImageView != null){
			_isSettingOn = false;
			_useRepeatView = false;
			_bgImageView.setImageBitmap(bitmap);
		}
	}
	public void setBackGroundImage(int bitmapId){
		if(_bgImageView != null){
			_isSettingOn = false;
			_useRepeatView = false;
			_bgImageView.setImageResource(bitmapId);
		}
	}
	public void setBackGroundNoImage(int baseW, int baseH){
		setBackGroundNoImage(baseW, baseH, Color.WHITE);
	}
	/**
	 * The bitmap only carries the shape from ALGlobal.getRatio. The base size stored here is what
	 * resizeBackGround scales against, through prevScale.
	 */
	public void setBackGroundNoImage(int baseW, int baseH, int color){
		if(_bgImageView != null){
			_isSettingOn = false;
			_useRepeatView = false;
			Point point = ALGlobal.getRatio(baseW, baseH);
			Bitmap noBmp = ALGlobal.createClearBitmap(point.x, point.y, color);
			_baseWidth = baseW;
			_baseHeight = baseH;
			_bgImageView.setImageBitmap(noBmp);
		}
	}
	/**
	 * Sets _isLoadViewSize itself and fits at once if focus is already held, since the size is
	 * read from the repeat view rather than reported through onViewSizeChange.
	 */
	public void setBackGroundRepeatImage(Bitmap bitmap, int baseW, int baseH){
		if(_bgRepeatImageView != null){
			_bgRepeatImageView.setBitmap(bitmap);
			_baseWidth = baseW;
			_baseHeight = baseH;
			_isSettingOn = false;
			_useRepeatView = true;
			// View作成
			_isLoadViewSize = true;
			if(_isWindowFocus){
				resizeBackGround();
			}
		}
	}
	public void setBackGroundRepeatImage(int bitmap, int baseW, int baseH){
		if(_bgRepeatImageView != null){
			_bgRepeatImageView.setBitmap(ALGlobal.getBitmapWithResourceID(getApplicationContext(), bitmap));
			_baseWidth = baseW;
			_baseHeight = baseH;
			_isSettingOn = false;
			_useRepeatView = true;
			// View作成
			_isLoadViewSize = true;
			if(_isWindowFocus){
				resizeBackGround();
			}
		}
	}
	
	// レイアウト位置設定
	public boolean setAbsoluteLayout(View view, int x, int y){
		return setAbsoluteLayout(view, x, y , -1, -1);
	}
	/**
	 * x, y, w and h are in base units, and -1 keeps the current width or height. Example: _scale
	 * 1.5, _marginX 0, _marginY 60, x 100 and y 200 give a left margin of 150 and a top margin of
	 * 360. The view's params must be MarginLayoutParams, and nothing changes before the first fit.
	 */
	public boolean setAbsoluteLayout(View view, int x, int y, int w, int h){
		boolean isSet = false;
		if(view!=null){
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
			if(lp != null){
				if(_isSettingOn){
					if(w!=-1){
						lp.width = Math.round((float)w * _scale);
					}
					if(h!=-1){
						lp.height = Math.round((float)h * _scale);
					}
					lp.setMargins(Math.round((float)x * _scale) + _marginX, Math.round((float)y * _scale) + _marginY, 0, 0);
					view.setLayoutParams(lp);
					isSet = true;
				}
			}
		}
		return isSet;
	}

	public boolean setAbsoluteLayoutWithNotMargin(View view, int x, int y){
		return setAbsoluteLayoutWithNotMargin(view, x, y , -1, -1);
	}
	/**
	 * Same scaling without adding _marginX and _marginY, so the position is relative to the
	 * parent's top-left corner.
	 */
	public boolean setAbsoluteLayoutWithNotMargin(View view, int x, int y, int w, int h){
		boolean isSet = false;
		if(view!=null){
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
			if(lp != null){
				if(_isSettingOn){
					if(w!=-1){
						lp.width = Math.round((float)w * _scale);
					}
					if(h!=-1){
						lp.height = Math.round((float)h * _scale);
					}
					lp.setMargins(Math.round((float)x * _scale), Math.round((float)y * _scale), 0, 0);
					view.setLayoutParams(lp);
					isSet = true;
				}
			}
		}
		return isSet;
	}

	public float getPxToDp(float px){
		return ALGlobal.pxToDpi(this, px) * _scale;
	}

	public float getPxToSp(float px){
		return ALGlobal.pxToSp(this, px) * _scale * 0.7f;
	}
	
	//============その他など
	// 背景のサイズに合わせて拡大率と余白を計算し、背景画像を配置する
	private void resizeBackGround(){
		// The lock and the _isSettingOn check limit the fit to once per background setting, even
		// when both focus and size events trigger it.
		synchronized (this) {
			
			if(_bgImageView == null || _isSettingOn) return;
			// The cast expects a BitmapDrawable; in image mode a missing drawable defers the fit.
			BitmapDrawable drawable = (BitmapDrawable)_bgImageView.getDrawable();
			if(drawable == null && !_useRepeatView) return;
			float prevScale = 1.0f;
			_isSettingOn = true;
			float w;
			float h;
			if(_useRepeatView){
				w = _bgRepeatImageView.getWidth();
				h = _bgRepeatImageView.getHeight();
			}else{
				w = _bgImageView.getWidth();
				h = _bgImageView.getHeight();
				Bitmap bmp = drawable.getBitmap();
				_bgImageView.setScaleType(ImageView.ScaleType.MATRIX);
				// With no base size set, the bitmap's own size becomes the base and prevScale
				// stays 1.
				if(_baseWidth == 0){
					_baseWidth = bmp.getWidth();
				}else{
					// Scales the bitmap to the base width, e.g. base 640 over bitmap 64 gives 10
					// and base 720 over bitmap 480 gives 1.5.
					prevScale = (float)_baseWidth / (float)bmp.getWidth();
				}
				if(_baseHeight == 0){
					_baseHeight = bmp.getHeight();
				}
			}
			// Fits width first. Example: view 1080x1920 and base 640x960 give scale 1.6875,
			// content height 1620 and top margin 150. For a 1920x1080 view the margin comes out
			// negative, so height is fitted instead: scale 1.125, content width 720, left margin
			// 600.
			_scale = w / (float)_baseWidth;
			_marginX = 0;
			_marginY = Math.round((h - (float)_baseHeight*_scale)/2.0f);
			if(_marginY < 0){
				_scale = h / (float)_baseHeight;
				_marginX = Math.round((w - (float)_baseWidth*_scale)/2.0f);
				_marginY = 0;
			}
			// Full-screen drawing makes the opposite choice, covering the view and letting the
			// image overflow. Example: view 1080x1920 and base 640x960 first leave a top margin of
			// 150, so it switches to scale 2.0 with left margin -100.
			if(_isFullScreen){
				// 全画面表示用の拡大率と余白（レイアウト用の値は変更しない）
				float fullScale = w / (float)_baseWidth;
				int fullMarginX = 0;
				int fullMarginY = Math.round((h - (float)_baseHeight*fullScale)/2.0f);
				if(fullMarginY > 0){
					fullScale = h / (float)_baseHeight;
					fullMarginY = 0;
					fullMarginX = Math.round((w - (float)_baseWidth*fullScale)/2.0f);
				}
				if(_useRepeatView){
					_bgRepeatImageView.setDisplaySize(fullMarginX, fullMarginY, _baseWidth, _baseHeight, fullScale);
					_bgRepeatImageView.invalidate();
					_bgRepeatImageView.setVisibility(View.VISIBLE);
					_bgImageView.setVisibility(View.INVISIBLE);
				}else{
					Matrix matrix = new Matrix();
					// Combines the fit scale with prevScale so the bitmap is first brought to the
					// base width.
					matrix.postScale(fullScale*prevScale, fullScale*prevScale);
					matrix.postTranslate(fullMarginX, fullMarginY);
					_bgImageView.setImageMatrix(matrix);
					_bgImageView.setVisibility(View.VISIBLE);
					_bgRepeatImageView.setVisibility(View.INVISIBLE);
				}
			}else{
				if(_useRepeatView){
					_bgRepeatImageView.setDisplaySize(_marginX, _marginY, _baseWidth, _baseHeight, _scale);
					_bgRepeatImageView.invalidate();
					_bgRepeatImageView.setVisibility(View.VISIBLE);
					_bgImageView.setVisibility(View.INVISIBLE);
				}else{
					Matrix matrix = new Matrix();
					matrix.postScale(_scale*prevScale, _scale*prevScale);
					matrix.postTranslate(_marginX, _marginY);
					_bgImageView.setImageMatrix(matrix);
					_bgImageView.setVisibility(View.VISIBLE);
					_bgRepeatImageView.setVisibility(View.INVISIBLE);
				}
			}
			// Padding on nested groups would shift views placed with the computed margins.
			setNoPaddingWithViewGroup(_baseLayout);
			// Runs while still holding the lock, after every layout value is set.
			endLoadBackgroundImage();
		}
	}

	/**
	 * Recurses through nested groups; the passed group's own padding and the padding of leaf views
	 * stay untouched.
	 */
	private void setNoPaddingWithViewGroup(ViewGroup viewGroup){
		if(viewGroup!=null){
			for(int i=0; i<viewGroup.getChildCount(); i++){
				View view = viewGroup.getChildAt(i);
				if(view instanceof ViewGroup){
					ALGlobal.log(ALGlobal.getClassName(view) + ":" + "true");
					view.setPadding(0, 0, 0, 0);
					setNoPaddingWithViewGroup((ViewGroup)view);
				}else{
					ALGlobal.log(ALGlobal.getClassName(view) + ":" + "false");
				}
			}
		}
	}
	
	//===== メンバ変数
	//============protected
	protected FrameLayout _baseLayout;
	
	//============private
	private ALImageView _bgImageView;
	private ALRepeatImageView _bgRepeatImageView;
	/**
	 * Canvas size in base units; 0 means the bitmap's size is taken at the next fit.
	 */
	private int _baseWidth = 0;
	private int _baseHeight = 0;
	private int _marginX;
	private int _marginY;
	private float _scale;
	
	private boolean _isFirstViewSet = true;
	/**
	 * True once the current background has been fitted; gates setAbsoluteLayout and blocks repeat
	 * fits.
	 */
	private boolean _isSettingOn = false;
	private boolean _isLoadViewSize = false;
	private boolean _isWindowFocus = false;
	private boolean _useRepeatView = false;
	private boolean _isFullScreen = false;
	
}
