package atp.android.lib.xml;

import java.util.HashMap;

/**
 * Interface definition for a callback XMLParsar.
 */
public interface ALXMLParsarCallback {
	/**
	 * スレッド開始時
	 * 
	 * @param xmlparsar xmlliner
	 */
	public void startXMLLoad(ALXMLParsar xmlparsar);

	/**
	 * タグ開始時
	 * 
	 * @param xmlparsar xmlliner
	 * @param tag tag
	 * @param attr tag attr
	 */
	public void startXMLTag(ALXMLParsar xmlparsar, String tag,
			HashMap<String, String> attr);

	/**
	 * タグ終了時
	 * 
	 * @param xmlparsar xmlliner
	 * @param tag tag
	 */
	public void endXMLTag(ALXMLParsar xmlparsar, String tag);

	/**
	 * 値を取得する
	 * 
	 * @param xmlparsar xmlliner
	 * @param tag tag
	 * @param value テキスト
	 */
	public void getXMLValue(ALXMLParsar xmlparsar, String tag, String value);

	/**
	 * スレッド終了時
	 * 
	 * @param xmlparsar xmlliner
	 */
	public void endXMLLoad(ALXMLParsar xmlparsar);

	/**
	 * 例外発生時
	 * 
	 * @param xmlparsar xmlliner
	 * @param e 例外
	 */
	public void errorXMLLoad(ALXMLParsar xmlparsar, Throwable e);

	/**
	 * ユーザーキャンセル時
	 * 
	 * @param xmlparsar xmlliner
	 */
	public void cancelXMLLoad(ALXMLParsar xmlparsar);
}
