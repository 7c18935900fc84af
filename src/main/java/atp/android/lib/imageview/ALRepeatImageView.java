package atp.android.lib.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws its bitmap repeated over the base area, scaled and placed by setDisplaySize.
 */
public class ALRepeatImageView extends View {

	private final Paint _paint = new Paint();
	private Bitmap _bitmap;
	private int _x;
	private int _y;
	private int _baseWidth;
	private int _baseHeight;
	private float _scale = 1.0f;

	public ALRepeatImageView(Context context) {
		super(context);
	}

	public ALRepeatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {
		_bitmap = bitmap;
		_paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		invalidate();
	}

	/**
	 * The area is baseW x baseH base units at (x, y) px, each unit scale px.
	 */
	public void setDisplaySize(int x, int y, int baseW, int baseH, float scale) {
		_x = x;
		_y = y;
		_baseWidth = baseW;
		_baseHeight = baseH;
		_scale = scale;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (_bitmap == null) {
			return;
		}
		canvas.save();
		canvas.translate(_x, _y);
		canvas.scale(_scale, _scale);
		canvas.drawRect(0, 0, _baseWidth, _baseHeight, _paint);
		canvas.restore();
	}
}
