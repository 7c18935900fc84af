// Stand-in for the AppC ad SDK (it can't be had here): only the listener type the app implements.
package jp.co.cayto.appc.sdk.android;

import android.graphics.Bitmap;

public class AppC {

	public interface OnAppCMatchAppListener {
		void onMatchAppCreateLayout(String arg0, String arg1, String arg2, Bitmap arg3, Bitmap arg4);
	}
}
