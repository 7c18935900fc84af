/*
 * Posts a tweet with optional image and location through twitter4j, logging in with OAuth in a
 * browser when no access token is stored. posts() buffers the arguments, builds the client if it
 * is missing, and either sends at once through repost() or starts firstLogIn(), which fetches a
 * request token and opens the authorization URL. When the caller receives the callback intent, it
 * calls saveTokenAndRepost(), which exchanges the verifier for an access token, stores the token
 * in SharedPreferences and sends the buffered post. Results reach ALTwitterCallback on the UI
 * thread. Most failures drop the client so the next posts() rebuilds it, and checkTwitterAccess()
 * reports a login left unfinished.
 */
package atp.android.lib.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import atp.android.lib.R;
import atp.android.lib.source.ALGlobal;

import java.io.ByteArrayInputStream;

import twitter4j.GeoLocation;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

@SuppressWarnings("deprecation")
public class ALTwitter {

	public static final int REQUEST_CODE = 318;
	/**
	 * Compared in repost with the error code of a failed update; a match is reported as
	 * errorDuplicateTweet instead of errorTweet.
	 */
	private final int DUPLICATE_ERROR_CODE = 187;

	/**
	 * Built lazily by posts(); set to null on failures so the next posts() recreates it.
	 */
	private Twitter _twitter;
	/**
	 * Preference file and keys for the access token pair, shared by loadAccessToken, logOut and
	 * the save in saveTokenAndRepost.
	 */
	private final String TOKEN = "twitter_token", TOKEN_SECRET = "twitter_token_secret",
			PREF_NAME = "twitter_access_token";
	/**
	 * Sent when requesting a token, and used as the prefix that a returning intent's URI must
	 * match.
	 */
	private String _callbackURL;

	/**
	 * Buffered post data kept across the browser login so repost can send it afterwards; reset by
	 * clearBuf.
	 */
	private Activity _bufActivity;
	private String _bufMessage;
	/**
	 * Request token from firstLogIn; saveTokenAndRepost needs it to exchange the verifier.
	 */
	private RequestToken _bufToken;
	private Bitmap _bufImage;
	/**
	 * -1.0 in both coordinates means no location.
	 */
	private double _bufLat;
	private double _bufLng;

	private ALTwitterCallback _callback;
	/**
	 * Set in a background task after publishProgress has reported a failure, so onPostExecute,
	 * which runs after doInBackground returns, does not report it a second time; reset there.
	 */
	private boolean _isError;

	/**
	 * Twitterの処理が終わったコールバック
	 * 
	 */
	public interface ALTwitterCallback {
		/** ログイン処理で、トークンを取得できなかった */
		public void errorGetToken();

		/** 認証処理で失敗した */
		public void errorRequestAuth();

		/** 成功 */
		public void successTweet();

		/** Twitterのエラーで、重複のエラーが返ってきた */
		public void errorDuplicateTweet();

		/** その他のつぶやきエラー */
		public void errorTweet();
	}

	/**
	 * ALTwitterの初期化
	 * 
	 * @param context
	 *            ：リソースを取得する為のContext
	 */
	public ALTwitter(Context context, ALTwitterCallback callback) {
		_callbackURL = ALGlobal.getResourceString(context, R.string.twitter_callback);

		_callback = callback;
		_isError = false;
		_isLoginAccess = false;
		clearBuf();
	}

	/**
	 * Twitterにポストのリクエストをする
	 * 内部でログインチェックをして自動で呼び出す
	 * 
	 * @param activity
	 *            : アクティビティのインスンタンス
	 * @param postStr
	 *            : つぶやき
	 * @return boolean : true(ログイン処理はスキップ), false(ログイン処理起動)
	 */
	public boolean posts(Activity activity, String postStr) {
		// -1.0 for both coordinates means the status gets no location.
		return posts(activity, postStr, null, -1.0, -1.0);
	}

	/**
	 * Twitterにポストのリクエストをする
	 * 内部でログインチェックをして自動で呼び出す
	 * 
	 * @param activity
	 *            : アクティビティのインスンタンス
	 * @param postStr
	 *            : つぶやき
	 * @return boolean : true(ログイン処理はスキップ), false(ログイン処理起動)
	 */
	public boolean posts(Activity activity, String postStr, Bitmap image) {
		return posts(activity, postStr, image, -1.0, -1.0);
	}

	/**
	 * Twitterにポストのリクエストをする
	 * 内部でログインチェックをして自動で呼び出す
	 * 
	 * @param activity
	 *            : アクティビティのインスンタンス
	 * @param postStr
	 *            : つぶやき
	 * @return boolean : true(ログイン処理はスキップ), false(ログイン処理起動)
	 */
	public boolean posts(Activity activity, String postStr, Bitmap image, double lat, double lng) {
		// Buffered before the login check so the data survives a browser login.
		_bufMessage = postStr;
		_bufImage = image;
		_bufLat = lat;
		_bufLng = lng;
		_bufActivity = activity;

		/**
		 * _twitterがnullの場合はインスンタンスを生成する
		 */
		if (_twitter == null) {
			createTwitterObject(activity.getApplicationContext());
		}

		boolean isSuccess = false;
		// Returns false when a login is started, otherwise repost's result: true if an upload task
		// started, false if the message was null.
		if (!isLogin(activity)) {
			isSuccess = false;
			firstLogIn();
		} else {
			isSuccess = repost();
		}

		return isSuccess;
	}

	/**
	 * onResume()で呼び出して、ログイン処理中に戻ってきた場合はエラーとして扱う
	 * 
	 * 
	 */
	public void checkTwitterAccess() {
		// Still true when saveTokenAndRepost has not run since firstLogIn, so the unfinished login
		// is reported as errorGetToken and the client is dropped.
		if (_isLoginAccess) {
			if (_callback != null) {
				_callback.errorGetToken();
			}
			_twitter = null;
			_isLoginAccess = false;
		}
	}

	/**
	 * コールバックURLからアクセストークンを取得して保存し、ポストする
	 * 
	 * 
	 */
	public void saveTokenAndRepost(Context context, Intent data) {
		// Cleared first so a later checkTwitterAccess does not report this login as abandoned.
		_isLoginAccess = false;
		if (data == null) {
			if (_callback != null) {
				_callback.errorGetToken();
			}
			_twitter = null;
			return;
		}
		final Uri uri = data.getData();
		// Intents without a URI that starts with the callback URL are ignored, with no callback.
		if (uri != null && uri.toString().startsWith(_callbackURL)) {
			String oauthVerifier = uri.getQueryParameter("oauth_verifier");
			AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>() {

				@Override
				protected AccessToken doInBackground(String... params) {
					AccessToken accessToken = null;

					try {
						// Needs the same client and request token from firstLogIn; if _twitter is
						// null, the NullPointerException is caught below and reported as
						// errorGetToken.
						accessToken = _twitter.getOAuthAccessToken(_bufToken,
								params[0]);
					} catch (Exception e) {
						e.printStackTrace();
						if (_callback != null) {
							// The callback runs on the UI thread, from onProgressUpdate.
							publishProgress();
							_isError = true;
						}
						_twitter = null;
					}
					return accessToken;
				}

				@Override
				protected void onProgressUpdate(Void... values) {
					_callback.errorGetToken();
				}

				@Override
				protected void onPostExecute(AccessToken accessToken) {
					if (accessToken != null) {
						// Stored under the keys loadAccessToken reads, so repost and later isLogin
						// calls find the token.
						SharedPreferences pref = _bufActivity
								.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();

						String token = accessToken.getToken();
						String tokenSecret = accessToken.getTokenSecret();
						editor.putString(TOKEN, token);
						editor.putString(TOKEN_SECRET, tokenSecret);
						editor.commit();
						/** リポストする */
						repost();
					} else {
						// Skipped when onProgressUpdate has already reported the failure.
						if (_callback != null && !_isError) {
							_callback.errorGetToken();
						}
						_isError = false;
						_twitter = null;
					}
				}
			};
			task.execute(oauthVerifier);
		}
	}

	/**
	 * 
	 * @return ログイン状態
	 */
	public boolean isLogin(Context context) {
		AccessToken accessToken = loadAccessToken(context);

		// Logged in means both token strings are present in the preferences.
		return accessToken == null ? false : true;
	}

	/**
	 * ログアウト実行
	 */
	public void logOut(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String getTocken = pref.getString(TOKEN, null);
		if (getTocken != null) {
			SharedPreferences.Editor editor = pref.edit();
			// tokenを削除
			editor.putString(TOKEN, null);
			editor.putString(TOKEN_SECRET, null);
			editor.commit();
		}
	}

	/** 状態管理 */
	private boolean _isLoginAccess;

	/**
	 * つぶやき実行中に使うBUFを初期化する
	 */
	private void clearBuf() {
		_bufActivity = null;
		_bufMessage = null;
		_bufToken = null;
		_bufImage = null;
		_bufLat = -1.0;
		_bufLng = -1.0;
	}

	/**
	 * Twitterインスンタンスを生成
	 * 
	 * @param context
	 *            : アプリケーションコンテキスト（アクティビティのインスンタンスではない）
	 */
	private void createTwitterObject(Context context) {

		/** キーの取得 */
		String key, secret;
		// The debug or the release key pair is chosen by ALGlobal's debug flag.
		if (ALGlobal.isDebugMode()) {
			key = ALGlobal.getResourceString(context, R.string.twitter_debug_key);
			secret = ALGlobal.getResourceString(context, R.string.twitter_debug_secret);
		}
		else {
			key = ALGlobal.getResourceString(context, R.string.twitter_key);
			secret = ALGlobal.getResourceString(context, R.string.twitter_secret);
		}

		// Missing or empty keys leave _twitter null, and firstLogIn then returns without any
		// callback.
		if (key != null && !key.equals("") && secret != null && !secret.equals("")) {
			_twitter = new TwitterFactory().getInstance();
			_twitter.setOAuthConsumer(key, secret);

			// A stored token is attached at once, so an already logged-in user can post without a
			// browser step.
			if (isLogin(context)) {
				_twitter.setOAuthAccessToken(loadAccessToken(context));
			}
		}
	}

	/**
	 * 最初にログインする
	 * 
	 */
	private void firstLogIn() {
		// Without a client, nothing starts and no callback fires; posts() still returns false.
		if (_twitter == null) {
			return;
		}

		_isLoginAccess = true;

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String url = null;
				try {
					_bufToken = _twitter.getOAuthRequestToken(_callbackURL);
					url = _bufToken.getAuthorizationURL();
				} catch (TwitterException e) {
					e.printStackTrace();

					if (_callback != null) {
						publishProgress();
						_isError = true;
					}
					_twitter = null;
					_isLoginAccess = false;
				}
				return url;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				_callback.errorRequestAuth();
			}

			@Override
			protected void onPostExecute(String url) {
				if (url != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// Opens the authorization page; the result is expected back through
					// saveTokenAndRepost.
					_bufActivity.startActivity(intent);
				} else {
					if (_callback != null && !_isError) {
						_callback.errorRequestAuth();
					}
					_isError = false;
					_twitter = null;
					_isLoginAccess = false;
				}
			}
		};
		task.execute();
	}

	/**
	 * SharedPreferencesから、Tokenを取得する
	 */
	private AccessToken loadAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String token = pref.getString(TOKEN, null);
		String tokenSecret = pref.getString(TOKEN_SECRET, null);
		if (token != null && tokenSecret != null) {
			return new AccessToken(token, tokenSecret);
		} else {
			return null;
		}
	}

	/**
	 * Twitterに実際に投稿する
	 */
	private boolean repost() {
		// Nothing is buffered to send, so the buffers are cleared and false is returned.
		if (_bufMessage == null) {
			clearBuf();
			return false;
		}

		// The token is reread from preferences on each post, so a token just saved by
		// saveTokenAndRepost is used.
		_twitter.setOAuthAccessToken(loadAccessToken(_bufActivity));
		final StatusUpdate status = new StatusUpdate(_bufMessage);

		// A location is added only when both values differ from -1.0; e.g. (35.0, -1.0) sends
		// none.
		if (_bufLat != -1.0 && _bufLng != -1.0) {
			GeoLocation location = new GeoLocation(_bufLat, _bufLng);
			status.setLocation(location);
		}

		if (_bufImage != null) {
			// The image is compressed to JPEG bytes by ALGlobal and attached as media.
			byte[] bytes = ALGlobal.getBitmapToBytes(_bufImage,
					Bitmap.CompressFormat.JPEG);
			status.media("test.png", new ByteArrayInputStream(bytes));
		}

		AsyncTask<StatusUpdate, Void, Boolean> task = new AsyncTask<StatusUpdate, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(StatusUpdate... params) {
				try {
					_twitter.updateStatus(params[0]);
					return true;
				} catch (TwitterException e) {
					e.printStackTrace();
					// Only the duplicate error is reported here, through onProgressUpdate on the UI
					// thread. Other errors reach errorTweet in onPostExecute.
					if (_callback != null) {
						if (e.getErrorCode() == DUPLICATE_ERROR_CODE) {
							publishProgress();
							_isError = true;
						}
					}
					_twitter = null;
				}
				return false;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				_callback.errorDuplicateTweet();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					if (_callback != null) {
						_callback.successTweet();
					}
				} else {
					if (_callback != null && !_isError) {
						_callback.errorTweet();
					}
					_isError = false;
					_twitter = null;
				}
				// Buffers are cleared after every outcome, so a retry needs a new posts() call.
				clearBuf();
			}
		};
		task.execute(status);

		// True means the upload started, not that it succeeded; the outcome arrives through the
		// callback.
		return true;
	}

}
