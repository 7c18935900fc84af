// Stand-in for the AppC ad SDK's banner view (the SDK can't be had here): a plain grey "AD" box,
// usable from a layout, that fetches nothing.
package jp.co.cayto.appc.sdk.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AppCSimpleView extends TextView {

	public AppCSimpleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("AD");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.GRAY);
	}
}
