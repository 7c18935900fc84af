package atp.android.lib.xml;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.util.Xml;

import atp.android.lib.http.ALHttpCommunicat;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * スレッドを利用して XML を解析するクラス<br>
 * 
 */
public class ALXMLParsar extends AsyncTask<Void, Void, String> implements
		DialogInterface.OnCancelListener {

	/** ------------------------------------------------------------------------------------------------------- */
	/** メンバ変数                                                                                              */
	/** ------------------------------------------------------------------------------------------------------- */
	private ALXMLParsarCallback _callback; // コールバック
	private XmlPullParser _parser; // xml
	private boolean _isTask; // タスクが走っているかどうか
	private boolean _isCancel; // キャンセルが行われたか
	private Throwable _error; // エラー
	private int _tag;
	private int _kind;
	private ArrayList<String> _tagList;
	private String _url; // doInBackground() で取得する URL

	{
		_callback = null;
		_parser = null;
		_isTask = false;
		_isCancel = false;
		_error = null;

		_tag = -1;
		_kind = -1;
	}

	/**
	 * クラス初期設定
	 *
	 * @param callback
	 *            コールバック
	 * @param parser
	 *            パーサー
	 */
	public void initClass(ALXMLParsarCallback callback, XmlPullParser parser) {
		_callback = callback;
		_parser = parser;
		_isTask = false;
		_isCancel = false;
		_error = null;
		_url = null;
		// The open-tag stack is cleared and reused instead of being reallocated.
		if (_tagList == null) {
			_tagList = new ArrayList<String>();
		} else {
			_tagList.clear();
		}
	}

	/**
	 * クラス初期設定
	 *
	 * @param callback
	 *            コールバック
	 * @param text
	 *            解析する文字列
	 */
	public void initClass(ALXMLParsarCallback callback, String text) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(text));
		initClass(callback, parser);
	}

	/**
	 * xml のダウンロードをHTTPで行う
	 *
	 * @param callback
	 *            コールバック関数
	 * @param url
	 *            取得先の URL
	 */
	public void initClassWithUrl(ALXMLParsarCallback callback,
                                 String url) throws XmlPullParserException {
		// The download happens in doInBackground(), not in the caller's thread.
		initClass(callback, (XmlPullParser) null);
		_url = url;
	}

	/**
	 * リソースの xml にアクセスする
	 *
	 * @param callback
	 *            コールバック
	 * @param context
	 *            コンテキスト
	 * @param fileid
	 *            xml リソース ID
	 */
	public void initClassWithAssets(ALXMLParsarCallback callback,
			Context context, int fileid) {
		Resources res = context.getResources();
		// Compiled XML resources supply their own parser, so no text input is set.
		XmlResourceParser parser = res.getXml(fileid);

		initClass(callback, parser);
	}

	/**
	 * tag をセットする
	 * 
	 * @param tag
	 *            タグ
	 */
	public void setTag(int tag) {
		_tag = tag;
	}

	/**
	 * tag をゲットする
	 * 
	 * @return タグ
	 */
	public int getTag() {
		return _tag;
	}

	/**
	 * kind をセットする
	 * 
	 * @param kind
	 *            種類
	 */
	public void setKind(int kind) {
		_kind = kind;
	}

	/**
	 * kind をゲットする
	 * 
	 * @return 種類
	 */
	public int getKind() {
		return _kind;
	}
	
	/**
	 * タスクが走っているかどうか
	 * 
	 * @return 走っているかどうか
	 */
	public boolean getIsTask() {
		return _isTask;
	}

	/**
	 * スレッド開始
	 */
	@Override
	protected void onPreExecute() {
		if (_callback != null) {
			_callback.startXMLLoad(this);
		}
		// Set after startXMLLoad(), so getIsTask() still returns false inside that callback.
		_isTask = true;
	}

	/**
	 * スレッド動き出し
	 */
	@Override
	protected String doInBackground(Void... params) {
		if (_url != null) {
			try {
				String result = ALHttpCommunicat.getHTTPData(_url);
				// xml を読み込む
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(result));
				_parser = parser;
			} catch (XmlPullParserException e) {
				_error = e;
			}
		}
		// With no parser the task does nothing and onPostExecute() reports success.
		if (_parser != null) {
			try {
				int eventType = _parser.getEventType();
				// The tag and value callbacks run on the background thread, not the UI thread.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					// 開始タグ
					case XmlPullParser.START_TAG:
						// 属性の数を取得する
						int size = _parser.getAttributeCount();
						// attr is null, not an empty map, for tags that have no attributes.
						HashMap<String, String> list = null;
						if (size > 0) {
							list = new HashMap<String, String>();
							for (int i = 0; i < size; i++) {
								list.put(_parser.getAttributeName(i),
										_parser.getAttributeValue(i));
							}
						}
						if (_callback != null) {
							_callback.startXMLTag(this, _parser.getName(), list);
						}
						// _tagList works as a stack of open tags so that text can be reported with
						// its innermost tag.
						_tagList.add(_parser.getName());
						break;
					// 終了タグ
					case XmlPullParser.END_TAG:
						if (_callback != null) {
							_callback.endXMLTag(this, _parser.getName());
						}
						// Removes the innermost entry equal to the name.
						_tagList.remove(_tagList.lastIndexOf(_parser.getName()));
						break;
					// 文字列
					case XmlPullParser.TEXT:
						// Whitespace between tags can also arrive as TEXT and is reported under
						// the innermost open tag.
						String text = stringParse(_parser.getText());
						if (_callback != null) {
							_callback.getXMLValue(this,
									_tagList.get(_tagList.size() - 1), text);
						}
						break;
					}
					eventType = _parser.next();
				}
			} catch (XmlPullParserException e) {
				// Parse errors stop the loop and are reported from onPostExecute(), not thrown.
				_error = e;
			} catch (IOException e) {
				_error = e;
			} finally {
				// A resource's parser is closed once it has been read.
				if (_parser instanceof XmlResourceParser) {
					((XmlResourceParser) _parser).close();
				}
			}
		}

		return null;
	}

	/**
	 * スレッドが終わったらどうするのか
	 * 
	 * @param result
	 *            スレッド処理結果
	 */
	@Override
	final protected void onPostExecute(String result) {
		// A cancelled run reports nothing here; onCancelled() handles it.
		if (_isCancel == false && _error == null) {
			if (_callback != null) {
				_callback.endXMLLoad(this);
			}
		} else if (_isCancel == false && _error != null) {
			if (_callback != null) {
				_callback.errorXMLLoad(this, _error);
			}
		}

		_isTask = false;
		// _tag and _kind are cleared after every run, so set them again before reuse.
		_tag = -1;
		_kind = -1;
	}

	/**
	 * キャンセルが行われた場合呼び出される
	 * 
	 * @param dialog
	 *            ダイアログ
	 */
	final public void onCancel(DialogInterface dialog) {
		_isCancel = true;
		// cancel(true) may interrupt the worker, and onCancelled() then runs instead of
		// onPostExecute().
		cancel(true);
	}

	/**
	 * ユーザーキャンセルが行われた場合呼び出される
	 */
	@Override
	final protected void onCancelled() {
		if (_callback != null) {
			// An error recorded before the cancel is reported in place of cancelXMLLoad.
			if (_error != null) {
				_callback.errorXMLLoad(this, _error);
			} else {
				_callback.cancelXMLLoad(this);

			}
		}
		_isTask = false;
		_tag = -1;
		_kind = -1;
	}

	/**
	 * 文字列を置換する
	 *
	 * @param str
	 *            文字列
	 *
	 * @return 文字列
	 */
	public String stringParse(String str) {
		// 改行
		if (str.indexOf("\\n") != -1) {
			// Turns the two characters backslash and n into a real newline.
			str = str.replace("\\n", "\n");
		}
		// アンパサンド
		if (str.indexOf("&amp;") != -1) {
			// Runs before the other entities, so "&amp;lt;" becomes "&lt;" and then "<".
			str = str.replaceAll("&amp;", "&");
		}
		// クオーテーション
		if (str.indexOf("&quot;") != -1) {
			str = str.replaceAll("&quot;", "\"");
		}
		// アポストロフィー
		if (str.indexOf("&rsquo;") != -1) {
			str = str.replaceAll("&rsquo;", "'");
		}
		// 山かっこの左
		if (str.indexOf("&lt;") != -1) {
			str = str.replaceAll("&lt;", "<");
		}
		// 山かっこの右
		if (str.indexOf("&gt;") != -1) {
			str = str.replaceAll("&gt;", ">");
		}
		// 一重符号
		if (str.indexOf("&sbquo;") != -1) {
			str = str.replaceAll("&sbquo;", ",");
		}
		// ダッシュ
		if (str.indexOf("&mdash;") != -1) {
			str = str.replaceAll("&mdash;", "-");
		}
		// 二重符号の左
		if (str.indexOf("&ldquo;") != -1) {
			// Curly double quotes become the characters U+201C and U+201D.
			str = str.replaceAll("&ldquo;", "\u201c");
		}
		// 二重符号の右
		if (str.indexOf("&rdquo;") != -1) {
			str = str.replaceAll("&rdquo;", "\u201d");
		}

		return str;
	}
}
