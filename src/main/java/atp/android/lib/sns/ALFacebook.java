package atp.android.lib.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import atp.android.lib.R;
import atp.android.lib.source.ALGlobal;

import java.io.ByteArrayInputStream;

import facebook4j.Facebook;
import facebook4j.FacebookException;
import facebook4j.FacebookFactory;
import facebook4j.Media;
import facebook4j.PhotoUpdate;
import facebook4j.auth.AccessToken;

@SuppressWarnings("deprecation")
public class ALFacebook {

	public static final int REQUEST_CODE = 319;
	/** Graph error code for a duplicate status; routed to errorDuplicatePost. */
	private final int DUPLICATE_ERROR_CODE = 506;
	/** Graph error code for a bad or expired token; the saved token is dropped. */
	private final int TOKEN_ERROR_CODE = 190;

	private final String TOKEN = "facebook_token", PREF_NAME = "facebook_access_token";

	private Activity _activity;
	private String _bufMessage;
	private Bitmap _bufImage;

	private ALFacebookCallback _callback;

	/**
	 * Facebookの処理が終わったコールバック
	 */
	public interface ALFacebookCallback {
		/** 成功 */
		public void successPost();

		/** その他の投稿エラー */
		public void errorPost();

		/** ログインできなかった、またはトークンが無効になった */
		public void errorLogin();

		/** 重複のエラーが返ってきた */
		public void errorDuplicatePost();
	}

	/**
	 * @param activity
	 *            : ALFacebookCallback を実装したアクティビティ
	 */
	public ALFacebook(Activity activity) {
		_activity = activity;
		_callback = (ALFacebookCallback) activity;
		clearBuf();
	}

	/**
	 * Keeps the post and sends it; without a saved token the Facebook app's sign-in starts first and
	 * onActivityResult sends it.
	 */
	public void posts(String message, Bitmap image) {
		_bufMessage = message;
		_bufImage = image;

		if (loadAccessToken() == null) {
			Intent intent = new Intent();
			intent.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
			intent.putExtra("client_id", ALGlobal.getResourceString(_activity, R.string.facebook_app_id));
			intent.putExtra("scope", "publish_actions");
			_activity.startActivityForResult(intent, REQUEST_CODE);
		} else {
			repost();
		}
	}

	/**
	 * Takes the sign-in's answer: a token is saved and the kept post sent, anything else is
	 * errorLogin. Other request codes are not this class's.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		String token = (resultCode == Activity.RESULT_OK && data != null) ? data.getStringExtra("access_token") : null;
		if (token == null) {
			clearBuf();
			if (_callback != null) {
				_callback.errorLogin();
			}
			return;
		}
		SharedPreferences.Editor editor = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE).edit();
		editor.putString(TOKEN, token);
		editor.commit();
		repost();
	}

	public void onStart(Activity activity) {
		_activity = activity;
	}

	/**
	 * The token is kept in preferences as soon as it comes, so nothing is left to save on stop.
	 */
	public void onStop() {
	}

	/**
	 * Nothing to add: see onStop.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	private void clearBuf() {
		_bufMessage = null;
		_bufImage = null;
	}

	private String loadAccessToken() {
		return _activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE).getString(TOKEN, null);
	}

	/**
	 * Facebookに実際に投稿する。結果はメインスレッドでコールバックに届く
	 */
	private void repost() {
		final Facebook facebook = new FacebookFactory().getInstance();
		facebook.setOAuthAppId(ALGlobal.getResourceString(_activity, R.string.facebook_app_id),
				ALGlobal.getResourceString(_activity, R.string.facebook_app_secret));
		facebook.setOAuthAccessToken(new AccessToken(loadAccessToken()));
		final String message = _bufMessage;
		final Bitmap image = _bufImage;
		clearBuf();

		AsyncTask<Void, Void, FacebookException> task = new AsyncTask<Void, Void, FacebookException>() {

			@Override
			protected FacebookException doInBackground(Void... params) {
				try {
					if (image == null) {
						facebook.postStatusMessage(message);
					} else {
						byte[] bytes = ALGlobal.getBitmapToBytes(image, Bitmap.CompressFormat.JPEG);
						facebook.postPhoto(new PhotoUpdate(new Media("image.jpg", new ByteArrayInputStream(bytes)))
								.message(message));
					}
					return null;
				} catch (FacebookException e) {
					e.printStackTrace();
					return e;
				}
			}

			@Override
			protected void onPostExecute(FacebookException error) {
				if (_callback == null) {
					return;
				}
				if (error == null) {
					_callback.successPost();
				} else if (error.getErrorCode() == DUPLICATE_ERROR_CODE) {
					_callback.errorDuplicatePost();
				} else if (error.getErrorCode() == TOKEN_ERROR_CODE) {
					_activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE).edit().remove(TOKEN).commit();
					_callback.errorLogin();
				} else {
					_callback.errorPost();
				}
			}
		};
		task.execute();
	}
}
