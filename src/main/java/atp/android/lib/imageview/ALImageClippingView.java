/*
 * Draws one cell of a grid-cut sheet bitmap, stretched over the whole view. setViewSetting gives
 * the grid, setBitmap loads the sheet from a resource and setDrawNumber picks the cell. onDraw
 * works out the cell's source rectangle again on each draw.
 */
package atp.android.lib.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import atp.android.lib.source.ALGlobal;

/**
 * Shows one cell of a sheet of cols x rows cells, scaled to the view. Cell n lies in row n / cols,
 * column n % cols.
 */
public class ALImageClippingView extends View {

	private Bitmap _bitmap;
	private int _cols = 1;
	private int _rows = 1;
	private int _number;
	private final Rect _src = new Rect();
	private final Rect _dst = new Rect();

	public ALImageClippingView(Context context) {
		super(context);
	}

	public ALImageClippingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does not redraw by itself, so a new grid shows at the next invalidate, such as from
	 * setBitmap or setDrawNumber.
	 */
	public void setViewSetting(int cols, int rows) {
		_cols = cols;
		_rows = rows;
	}

	public void setBitmap(int resId) {
		_bitmap = ALGlobal.getBitmapWithResourceID(getContext(), resId);
		invalidate();
	}

	public void setDrawNumber(int number) {
		_number = number;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (_bitmap == null) {
			return;
		}
		// Sheet 400x200, 4 cols, 2 rows, cell 5: w 100, h 100, x (5 % 4) * 100 = 100, y (5 / 4) *
		// 100 = 100.
		int w = _bitmap.getWidth() / _cols;
		int h = _bitmap.getHeight() / _rows;
		int x = (_number % _cols) * w;
		int y = (_number / _cols) * h;
		_src.set(x, y, x + w, y + h);
		_dst.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(_bitmap, _src, _dst, null);
	}
}
