/*
 * Hosts one Nend banner in a transparent FrameLayout, picking the ad slot from the layout's own
 * size and passing ad clicks to an optional callback. Every constructor runs init, which fills two
 * maps keyed by the same size labels: one with API keys and one with spot IDs, taken from fixed
 * values in debug mode or else from string resources. Each onSizeChanged calls setAdView, which
 * turns the pixel size into a label through getKey and looks the label up in both maps before
 * building or reloading the ad view. The layout registers itself as the ad listener, so Nend's
 * callbacks arrive in the methods at the end.
 */
package atp.android.lib.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import atp.android.lib.R;
import atp.android.lib.source.ALGlobal;

import java.util.HashMap;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

public class ALNendViewLayout extends FrameLayout implements NendAdListener{

	/**
	 * Stays null until setAdView finds both an API key and a spot ID for the chosen label.
	 */
	private NendAdView _adView;
	
	/**
	 * Size labels used as keys in both _apiKeys and _spotID; getKey returns one of them.
	 */
	protected final String API_KEY_320_50 = "Key320_50";
	protected final String API_KEY_320_100 = "Key320_100";
	protected final String API_KEY_300_100 = "Key300_100";
	protected final String API_KEY_300_250 = "Key300_250";
	protected final String API_KEY_728_90 = "Key728_90";
	
	/**
	 * Overwritten by every setAdView call, even when the existing ad view keeps its first spot.
	 */
	private String _key;
	private HashMap<String, String> _apiKeys;
	private HashMap<String, Integer> _spotID;
	
	private ALNendViewLayoutCallback _callback;
	
	public interface ALNendViewLayoutCallback{
		public void clickNendView();
	}
	
	public ALNendViewLayout(Context context) {
		super(context);
		init();
	}

	public ALNendViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ALNendViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Takes a size in pixels. If the chosen label lacks either map entry and no ad view exists
	 * yet, the call does nothing.
	 */
	public void setAdView(int w, int h){
		ALGlobal.log("setAdView w:" + w + ", h:" + h);
		_key = getKey(w, h);
		ALGlobal.log(_key);
		if(_key != null){
			String apiKey = _apiKeys.get(_key);
			Integer spotID = _spotID.get(_key);
			// Only the first call that finds an API key and a spot ID builds the ad view. Later size
			// changes just reload it, keeping the spot and key it was built with even if the new
			// size maps to another key.
			if(apiKey != null && spotID != null && _adView == null){
				_adView = new NendAdView(this.getContext(), spotID, apiKey);
				// Wrap-content size, centered horizontally and pinned to the bottom of this
				// layout.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				_adView.setLayoutParams(params);
				_adView.setListener(this);
	    		addView(_adView);
	    		_adView.loadAd();
	    	}else if(_adView != null){
	    		_adView.loadAd();
	    	}
		}
	}
	
	public void setALNendViewLayoutCallback(ALNendViewLayoutCallback callback){
		_callback = callback;
	}
	
	/**
	 * Runs from all three constructors, so both maps exist before onSizeChanged can reach
	 * setAdView.
	 */
	private void init(){
		this.setBackgroundColor(Color.TRANSPARENT);
		_apiKeys = new HashMap<String, String>();
		_spotID = new HashMap<String, Integer>();
		_key = null;
		_callback = null;
		
		if(ALGlobal.isDebugMode()){
			setDebugKey();
		}else{
			setProductKey();
		}
	}
	
	private void setDebugKey(){
		_apiKeys.put(API_KEY_320_50, "YOUR_NEND_API_KEY_320_50");
		_apiKeys.put(API_KEY_320_100, "YOUR_NEND_API_KEY_320_100");
		_apiKeys.put(API_KEY_300_250, "YOUR_NEND_API_KEY_300_250");
		_apiKeys.put(API_KEY_300_100, "YOUR_NEND_API_KEY_300_100");
		_apiKeys.put(API_KEY_728_90, "YOUR_NEND_API_KEY_728_90");
		
		_spotID.put(API_KEY_320_50, 3174);
		_spotID.put(API_KEY_320_100, 71000);
		_spotID.put(API_KEY_300_250, 71001);
		_spotID.put(API_KEY_300_100, 70357);
		_spotID.put(API_KEY_728_90, 71002);
	}
	
	/**
	 * A missing API key makes getKey skip that size. A missing spot ID leaves the size selectable,
	 * but setAdView then builds nothing for it.
	 */
	private void setProductKey(){
		setApiKeyResouceString(API_KEY_320_50, R.string.nend_key_320_50);
		setApiKeyResouceString(API_KEY_320_100, R.string.nend_key_320_100);
		setApiKeyResouceString(API_KEY_300_100, R.string.nend_key_300_100);
		setApiKeyResouceString(API_KEY_300_250, R.string.nend_key_300_250);
		setApiKeyResouceString(API_KEY_728_90, R.string.nend_key_728_90);
		
		setSpotIDResouceString(API_KEY_320_50, R.string.nend_spot_320_50);
		setSpotIDResouceString(API_KEY_320_100, R.string.nend_spot_320_100);
		setSpotIDResouceString(API_KEY_300_100, R.string.nend_spot_300_100);
		setSpotIDResouceString(API_KEY_300_250, R.string.nend_spot_300_250);
		setSpotIDResouceString(API_KEY_728_90, R.string.nend_spot_728_90);
	}
	
	private void setApiKeyResouceString(String key, int stringID){
		String buf = ALGlobal.getResourceString(this.getContext(), stringID);
		if(buf != null){
			_apiKeys.put(key, buf);
		}
	}
	
	/**
	 * A value that is not a decimal integer prints the stack trace and stores nothing for that
	 * label.
	 */
	private void setSpotIDResouceString(String key, int stringID){
		String buf = ALGlobal.getResourceString(this.getContext(), stringID);
		if(buf != null){
			try{
				int num = Integer.parseInt(buf);
				_spotID.put(key, num);
			}catch(NumberFormatException ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Converts pixels to dp with the display density, then returns the largest slot that fits and
	 * has an API key; spot IDs are not checked here. Example: density 2.0, w 1080 and h 200 give
	 * 540 x 100 dp, which misses 728x90 and picks Key320_100 if it has a key. When nothing fits it
	 * still returns Key320_50, so the result is never null.
	 */
	private String getKey(int w, int h){
		float fScale = this.getContext().getResources().getDisplayMetrics().density;
		int dw = Math.round((float)w / fScale);
		int dh = Math.round((float)h / fScale);
		if(dw >= 728 && dh >= 90 && _apiKeys.get(API_KEY_728_90) != null) return API_KEY_728_90;
		if(dw >= 320){
			if(dh >= 100 && _apiKeys.get(API_KEY_320_100) != null) return API_KEY_320_100;
			if(dh >= 50 && _apiKeys.get(API_KEY_320_50) != null) return API_KEY_320_50;
		}
		if(dw >= 300){
			if(dh >= 250 && _apiKeys.get(API_KEY_300_250) != null) return API_KEY_300_250;
			if(dh >= 100 && _apiKeys.get(API_KEY_300_100) != null) return API_KEY_300_100;
		}
		return API_KEY_320_50;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Also runs on the first layout, when the size changes from zero, so the ad view is
		// created without any explicit call.
		setAdView(w, h);
		ALGlobal.log("changed size w:" + w + ", h:" + h);
	}
	
	// Nend用メソッド
	@Override
	public void onClick(NendAdView adView) {
		// Without a callback a click is only logged.
		if(_callback != null){
			_callback.clickNendView();
		}
		ALGlobal.log("onClick ==== " + _callback);
	}
	
	// Nend用メソッド
	@Override
	public void onDismissScreen(NendAdView adView) {
		ALGlobal.log("onDismissScreen");
	}
	
	// Nend用メソッド
	@Override
	public void onFailedToReceiveAd(NendAdView adView) {
		// Only logs the reason; no retry or reload is started here.
		NendAdView.NendError error = adView.getNendError();
	    switch (error) {
	    case AD_SIZE_TOO_LARGE:  // デバイスのサイズより大きい時
	    	ALGlobal.log("ディスプレイサイズより大きい");
	      break;
	    case INVALID_RESPONSE_TYPE: // 不明な広告エラーの時
	    	ALGlobal.log("不明な広告エラー");
	      break;
	    case FAILED_AD_REQUEST:     // 広告取得失敗の時
	    	ALGlobal.log("広告取得失敗");
	      break;
	    case FAILED_AD_DOWNLOAD:    // 広告画像の取得失敗
	    	ALGlobal.log("広告画像の取得失敗");
	      break;
	    case AD_SIZE_DIFFERENCES:   // リクエストサイズと取得サイズが異なる
	    	ALGlobal.log("リクエストサイズと取得サイズが異なる");
	      break;
	    default:
	      break;
	    }
	}
	
	// Nend用メソッド
	@Override
	public void onReceiveAd(NendAdView adView) {
		ALGlobal.log("onReceiveAd");
	}
	
	@Override
	public void setSoundEffectsEnabled(boolean soundEffectsEnabled) {
		super.setSoundEffectsEnabled(soundEffectsEnabled);
		// Forwarded only while the ad view exists; a value set earlier is not applied when
		// setAdView later creates it.
		if(_adView != null) _adView.setSoundEffectsEnabled(soundEffectsEnabled);
	}
}
