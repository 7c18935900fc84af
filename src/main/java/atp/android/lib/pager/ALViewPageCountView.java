/*
 * Draws a row of page-indicator dots, one slot per page, with the active page as a full-size
 * circle in the active colour and the others at half radius in the count colour. The dot radius
 * and the row's left edge are computed once, on the first size change, from the view's height and
 * width and the page count known at that moment. The draw pass uses that layout together with the
 * current page count and active index. Among the setters, only a change of the active index
 * requests a redraw.
 */
package atp.android.lib.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class ALViewPageCountView extends View {

	private Paint _paint;
	private int _countColor;
	private int _activeColor;
	private int _maxCounter;
	private int _activeCounter;
	/**
	 * Radius of the active dot; stays -1 until the first onSizeChanged computes it.
	 */
	private int _circleSize;
	/**
	 * X of the left edge of the first dot's slot; each later slot is 2*_circleSize+10 further
	 * right.
	 */
	private int _drawPosX;
	/**
	 * Becomes true once the layout is computed; draw shows nothing before that, and later size
	 * changes are ignored.
	 */
	private boolean _canGetSize;

	public ALViewPageCountView(Context context) {
		super(context);
		init();
	}

	public ALViewPageCountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ALViewPageCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		_countColor = Color.DKGRAY;
		_activeColor = Color.WHITE;
		_maxCounter = 0;
		_activeCounter = 0;
		_circleSize = -1;
		_canGetSize = false;
		_paint = new Paint();
		_paint.setAntiAlias(true);
	}

	private void fillCircle(int x, int y, int rad, Canvas canvas, Paint paint, int color) {
		paint.setStyle(Style.FILL);
		paint.setColor(color);
		canvas.drawCircle(x, y, rad, paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Layout is computed only on the first call, so the page count must be set before the view
		// is first sized; a later setMaxCounter or resize keeps the old radius and left edge.
		if(_canGetSize == false) {
			_canGetSize = true;

			// Shrink the circles until all of them fit centered in the width. Where the gaps alone
			// are too wide, it ends at size 0, and no circle shows.
			for(int count = 8;;count++) {
				int size = h/count;
				// Each circle takes 2*size, plus a 10 px gap between neighbours. Example: h=80,
				// w=200 and 5 pages give size 10, a half width of 70 and a left edge of 30.
				int halfRowWidth = (size*2*_maxCounter + 10*(_maxCounter-1)) / 2;
				int centerPos = w / 2;
				int initLeftPos = centerPos - halfRowWidth;
				if(initLeftPos > 0 || size == 0) {
					_circleSize = size;
					_drawPosX = initLeftPos;
					break;
				}
			}

			invalidate();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		if(_canGetSize == false || _maxCounter <= 0) {
			return;
		}

		for(int index=0;index<_maxCounter;index++) {
			if(index == _activeCounter) {
				// Slot start for this index; example: _drawPosX 30, radius 10, index 2 gives
				// 30+30*2 = 90, and the centre at 100.
				int pos = _drawPosX + (_circleSize*2 + 10)*index;

				fillCircle(pos+_circleSize, getHeight()/2, _circleSize, canvas, _paint, _activeColor);
			}
			else {
				int pos = _drawPosX + (_circleSize*2 + 10)*index;

				// Inactive dots share the slot centre but use half the radius, e.g. 5 when
				// _circleSize is 10.
				fillCircle(pos+_circleSize, getHeight()/2, _circleSize/2, canvas, _paint, _countColor);
			}
		}
	}

	/**
	 * Does not invalidate, so the new colours show at the next redraw.
	 */
	public void setCountColor(int ativeColor, int countColor) {
		_activeColor = ativeColor;
		_countColor = countColor;
	}

	public void setMaxCounter(int max) {
		// Negative counts are ignored; when the count drops to or below the active index, the last
		// page becomes active. With a count of 0, setActiveCount(-1) is rejected, and the old
		// index stays.
		if(max >= 0) {
			_maxCounter = max;
			if(_maxCounter <= _activeCounter) {
				setActiveCount(_maxCounter-1);
			}
		}
	}

	public void setActiveCount(int active) {
		// Out-of-range indices are ignored, so the count must be set before the index that relies
		// on it.
		if(active >= 0 && active < _maxCounter) {
			_activeCounter = active;
			invalidate();
		}
	}

	public int getActiveColor() {
		return _activeColor;
	}

	public int getCountColor() {
		return _countColor;
	}

	public int getMaxCounter() {
		return _maxCounter;
	}

}
