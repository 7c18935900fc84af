package atp.android.lib.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that reports its size changes to a callback.
 */
public class ALImageView extends ImageView {

	public interface ALImageViewCallback {
		public void onViewSizeChange(int w, int h, int oldw, int oldh);
	}

	private ALImageViewCallback _callback;

	public ALImageView(Context context) {
		super(context);
	}

	public ALImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(ALImageViewCallback callback) {
		_callback = callback;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (_callback != null) {
			_callback.onViewSizeChange(w, h, oldw, oldh);
		}
	}

	/**
	 * Lets go of the image and the callback.
	 */
	public void release() {
		setImageDrawable(null);
		_callback = null;
	}
}
