package atp.android.lib.source;

import android.graphics.Rect;

/**
 * A rectangle by position and size.
 */
public class ALRect {
	public int _x;
	public int _y;
	public int _width;
	public int _height;

	private final Rect _rect = new Rect();

	public void copy(ALRect rect) {
		_x = rect._x;
		_y = rect._y;
		_width = rect._width;
		_height = rect._height;
	}

	/**
	 * The same rectangle by its edges; the Rect is reused by each call.
	 */
	public Rect getRect() {
		_rect.set(_x, _y, _x + _width, _y + _height);
		return _rect;
	}
}
