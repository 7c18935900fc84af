/*
 * Static helpers that draw lines, rectangles, rounded rectangles, circles, arcs and bitmaps on an
 * Android Canvas, multiplying logical coordinates by one shared scale factor and rounding up to
 * whole pixels. All drawing calls share one static Paint and a few static rectangle buffers, so
 * state carries from one call to the next. release() nulls these objects and checkObjects()
 * rebuilds them before use. The bitmap overloads load their arguments into the shared draw and
 * crop buffers and end in the ALRect-based methods, which apply a gravity offset and then the
 * scale.
 */
package atp.android.lib.source;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

/**
 * Android 绘图工具类
 */
public class ALViewGraphics {
	/**
	 * Shared by all drawing calls; the shape methods set style, color and antialias, while the
	 * bitmap path sets only antialias and keeps whatever style and color the last call left.
	 */
	private static Paint 	_sPaint = new Paint();
	/**
	 * Multiplier for logical coordinates; for example, with 1.5, x = 10 becomes ceil(15.0) = 15
	 * pixels.
	 */
	private static float 	_sScale = 1.0f;
	private static Rect 	_sBufRect = new Rect();
	private static RectF	_sBufRectF = new RectF();
	/**
	 * Destination and source-crop buffers for bitmaps; overloads fill them and pass the buffers
	 * themselves downstream.
	 */
	private static ALRect	_sBufDrawRect = new ALRect();
	private static ALRect	_sBufCutRect = new ALRect();
	
	// 以sScale作为图像的缩放系数
	public static void setScale( float scale ){
		_sScale = scale; 
	}

	/**
	 * Recreates any object that release() cleared, so drawing after release() still works; drawing
	 * methods call this before touching the buffers.
	 */
	private static void checkObjects(){
		if( _sPaint == null ){
			_sPaint = new Paint();
		}
		if( _sBufRect == null ){
			_sBufRect = new Rect();
		}
		if( _sBufRectF == null ){
			_sBufRectF = new RectF();
		}
		if( _sBufDrawRect == null ){
			_sBufDrawRect = new ALRect();
		}
		if( _sBufCutRect == null ){
			_sBufCutRect = new ALRect();
		}
	}
	
	/**
	 * A later drawing call rebuilds these through checkObjects().
	 */
	public static void release(){
		_sPaint 		= null;
		_sBufRect 		= null;
		_sBufRectF		= null;
		_sBufDrawRect 	= null;
		_sBufCutRect 	= null;
	}
	
    public static void drawLine( Canvas canvas, int sx, int sy, int ex, int ey, int w, int color ) {
        checkObjects();
        // The stroke width is truncated here, not rounded up as in the other shapes; for example,
        // w = 3 at scale 1.5 gives 4.5, which becomes 4.
        _sPaint.setStrokeWidth((int)(w * _sScale));
        _sPaint.setAntiAlias( true );
        _sPaint.setStyle( Paint.Style.STROKE );
        _sPaint.setColor( color );
        canvas.drawLine(
        		(int) Math.ceil( sx * _sScale ), (int) Math.ceil( sy * _sScale ),
        		(int) Math.ceil( ex * _sScale ), (int) Math.ceil( ey * _sScale ),
        		_sPaint
        		);
    }
    
    public static void drawRect( Canvas canvas, int x, int y, int w, int h, int lineW, int color ){
    	checkObjects();
    	
    	// The width is clamped only when it exceeds both sides; for example, w = 10, h = 6 and
    	// lineW = 20 give lineW = 5. If it exceeds just one side, it is kept.
    	if( lineW > w && lineW > h ){
    		if( w > h ) {
    			lineW = w / 2;
    		} else {
    			lineW = h / 2;
    		}
    	}
    	
    	// Each edge is inset by half the stroke because the stroke is centered on the edge. For
    	// example, x = 0, w = 20 and lineW = 4 give left 2 and right 18, and a 4-pixel stroke then
    	// covers 0 to 20. Integer division makes an odd width such as 5 inset by 2.
    	_sBufRect.left = (int) Math.ceil((x + (lineW / 2)) * _sScale);
    	_sBufRect.top = (int) Math.ceil((y + (lineW /2)) * _sScale);
    	_sBufRect.right = (int) Math.ceil((x + w - (lineW / 2)) * _sScale);
    	_sBufRect.bottom = (int) Math.ceil((y + h - (lineW / 2)) * _sScale);
    	
    	_sPaint.setStrokeWidth((int) Math.ceil(lineW * _sScale));
    	_sPaint.setAntiAlias( true );
        _sPaint.setStyle( Paint.Style.STROKE );
        _sPaint.setColor( color );
        canvas.drawRect( _sBufRect, _sPaint );
    }
    
    public static void fillRect( Canvas canvas, int x, int y, int w, int h, int color ){
    	checkObjects();
    	_sBufRect.left = (int) Math.ceil(x * _sScale);
    	_sBufRect.top = (int) Math.ceil(y * _sScale);
    	_sBufRect.right = (int) Math.ceil((x + w) * _sScale);
    	_sBufRect.bottom = (int) Math.ceil((y + h) * _sScale);

    	_sPaint.setAntiAlias( true );
        _sPaint.setStyle( Paint.Style.FILL );
        _sPaint.setColor( color );
        canvas.drawRect( _sBufRect, _sPaint );
    }
    
    /**
     * Uses the same clamp and inset as drawRect; the corner radii rx and ry are passed to the
     * Canvas unscaled.
     */
    public static void drawRoundRect( Canvas canvas, int x, int y, int w, int h, float rx, float ry, int lineW, int color ){
    	checkObjects();
    	
    	if( lineW > w && lineW > h ){
    		if( w > h ) {
    			lineW = w / 2;
    		} else {
    			lineW = h / 2;
    		}
    	}
    	
    	// The value is rounded to a whole pixel even though RectF holds floats.
    	_sBufRectF.left = (int) Math.ceil((x + (lineW / 2)) * _sScale);
    	_sBufRectF.top = (int) Math.ceil((y + (lineW /2)) * _sScale);
    	_sBufRectF.right = (int) Math.ceil((x + w - (lineW / 2)) * _sScale);
    	_sBufRectF.bottom = (int) Math.ceil((y + h - (lineW / 2)) * _sScale);
    	
    	_sPaint.setStrokeWidth((int) Math.ceil(lineW * _sScale));
    	_sPaint.setAntiAlias( true );
        _sPaint.setStyle( Paint.Style.STROKE );
        _sPaint.setColor( color );
        canvas.drawRoundRect( _sBufRectF, rx, ry, _sPaint );
    }
    
    public static void fillRoundRect( Canvas canvas, int x, int y, int w, int h, float rx, float ry, int color ){
    	checkObjects();
    	_sBufRectF.left = (int) Math.ceil(x * _sScale);
    	_sBufRectF.top = (int) Math.ceil(y * _sScale);
    	_sBufRectF.right = (int) Math.ceil((x + w) * _sScale);
    	_sBufRectF.bottom = (int) Math.ceil((y + h) * _sScale);

    	_sPaint.setAntiAlias( true );
        _sPaint.setStyle( Paint.Style.FILL );
        _sPaint.setColor( color );
        canvas.drawRoundRect( _sBufRectF, rx, ry, _sPaint );
    }
    
    public static void drawCircle( Canvas canvas, int cx, int cy, int r, int lineW, int color ) {
    	checkObjects();
    	// The clamp applies only when lineW exceeds the radius; for example, r = 8 and lineW = 10
    	// give 4.
    	if( lineW > r ){
    		lineW = r / 2;
    	}
        _sPaint.setStyle( Paint.Style.STROKE );
    	_sPaint.setStrokeWidth((int) Math.ceil(lineW * _sScale));
        _sPaint.setColor( color );
        _sPaint.setAntiAlias( true );
	    // The radius shrinks by half the stroke so the outer edge stays at r; for example, r = 10
	    // and lineW = 4 give radius 8, and the stroke spans 6 to 10.
	    canvas.drawCircle(
	    		(int) Math.ceil( cx * _sScale ), (int) Math.ceil( cy * _sScale ),
	    		(int) Math.ceil( (r - (lineW / 2)) * _sScale ),
	    		_sPaint
	    	);
    }

    public static void fillCircle( Canvas canvas, int cx, int cy, int r, int color ) {
    	checkObjects();
        _sPaint.setStyle( Paint.Style.FILL );
        _sPaint.setColor( color );
        _sPaint.setAntiAlias( true );
	    canvas.drawCircle(
	    		(int) Math.ceil( cx * _sScale ), (int) Math.ceil( cy * _sScale ),
	    		(int) Math.ceil( r * _sScale ),
	    		_sPaint
	    	);
    }

    /**
     * cx and cy are the top-left corner of the arc's bounding box, and cw and ch are its size. It
     * uses the same line clamp and half-stroke inset as drawRect.
     */
    public static void drawArc( Canvas canvas, int cx, int cy, int cw, int ch, float sr, float er, int lineW, int color ) {
    	checkObjects();
    	if( lineW > cw && lineW > ch ){
    		if( cw > ch ){
    			lineW = cw / 2;
    		} else {
    			lineW = ch / 2;
    		}
    	}
        _sPaint.setStyle( Paint.Style.STROKE );
    	_sPaint.setStrokeWidth((int) Math.ceil(lineW * _sScale));
        _sPaint.setColor( color );
        _sPaint.setAntiAlias( true );
        _sBufRectF.left = (float) Math.ceil( ( cx + (lineW / 2) ) * _sScale );
		_sBufRectF.top = (float) Math.ceil( ( cy + (lineW / 2) ) * _sScale );
		_sBufRectF.right = (float) Math.ceil( ( cx + cw - (lineW / 2) ) * _sScale );
		_sBufRectF.bottom = (float) Math.ceil( ( cy + ch - (lineW / 2) ) * _sScale );
		// The sweep is negated, so a positive er runs counterclockwise on screen, because Android
		// sweeps clockwise for positive degrees. useCenter is false, so only the curve is stroked.
		canvas.drawArc( _sBufRectF, sr, -er, false, _sPaint );
    }

    public static void fillArc( Canvas canvas, int cx, int cy, int cw, int ch, float sr, float er, int color ) {
    	checkObjects();
        _sPaint.setStyle( Paint.Style.FILL );
        _sPaint.setColor( color );
        _sPaint.setAntiAlias( true );
		_sBufRectF.left = (float) Math.ceil( cx * _sScale );
		_sBufRectF.top = (float) Math.ceil( cy * _sScale );
		_sBufRectF.right = (float) Math.ceil( ( cx + cw ) * _sScale );
		_sBufRectF.bottom = (float) Math.ceil( ( cy + ch ) * _sScale );
	    // useCenter is true, so the sweep is closed through the box center and filled as a pie
	    // wedge.
	    canvas.drawArc( _sBufRectF, sr, -er, true, _sPaint );
    }

    public static void drawBitmap( Canvas canvas, Bitmap bitmap, int x, int y ) {
    	// Draws the whole bitmap at its own pixel size as logical units, anchored at its top-left
    	// corner.
    	drawBitmap( canvas, bitmap, x, y, bitmap.getWidth(), bitmap.getHeight(), 0, 0, bitmap.getWidth(), bitmap.getHeight(), Gravity.LEFT | Gravity.TOP );
    }

    public static void drawBitmap( Canvas canvas, Bitmap bitmap, int x, int y, int w, int h ) {
    	drawBitmap( canvas, bitmap, x, y, w, h, 0, 0, bitmap.getWidth(), bitmap.getHeight(), Gravity.LEFT | Gravity.TOP );
    }

    public static void drawBitmap( Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int cx, int cy, int cw, int ch ) {
    	drawBitmap( canvas, bitmap, x, y, w, h, cx, cy, cw, ch, Gravity.LEFT | Gravity.TOP );
    }

    /**
     * x, y, w and h are the logical destination; cx, cy, cw and ch are the crop in bitmap pixels,
     * which is never scaled.
     */
    public static void drawBitmap( Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int cx, int cy, int cw, int ch, int gravity  ) {
    	checkObjects();
        // 处理大小裁剪
        _sBufCutRect._x = cx;
        _sBufCutRect._y = cy;
        _sBufCutRect._width = cw;
        _sBufCutRect._height = ch;

        _sBufDrawRect._x = x;
        _sBufDrawRect._y = y;
        _sBufDrawRect._width = w;
        _sBufDrawRect._height = h;

        drawBitmap( canvas, bitmap, _sBufDrawRect, _sBufCutRect, gravity );
    }
    
    /**
     * The crop covers the full bitmap.
     */
    public static void drawBitmap( Canvas canvas, Bitmap bitmap, ALRect drawRect, int gravity ){
    	checkObjects();
        _sBufCutRect._x = 0;
        _sBufCutRect._y = 0;
        _sBufCutRect._width = bitmap.getWidth();
        _sBufCutRect._height = bitmap.getHeight();

        drawBitmap( canvas, bitmap, drawRect, _sBufCutRect, gravity );
    }

    public static void drawBitmap( Canvas canvas, Bitmap bitmap, ALRect drawRect, ALRect cutRect, int gravity  ) {
    	checkObjects();
    	// Later lines overwrite the buffer's fields, so a caller's rectangle is loaded into the
    	// buffer first. When an overload passes the buffer itself, this load is skipped.
    	if( drawRect != _sBufDrawRect ){
    		_sBufDrawRect.copy(drawRect);
    	}
    	if( cutRect != _sBufCutRect ){
    		_sBufCutRect.copy(cutRect);
    	}
    	
        // 处理坐标
        int vg = ALGlobal.getGravityVertical(gravity);
        int hg = ALGlobal.getGravityHorizontal(gravity);
        // Gravity picks which point of the image sits at x, y. For example, CENTER_HORIZONTAL with
        // w = 40 gives gx = -20, so the image spans x-20 to x+20. LEFT, TOP and other values leave
        // the offset at 0.
        int gx = 0, gy = 0;
        if( vg == Gravity.CENTER_VERTICAL ){
        	gy = - _sBufDrawRect._height / 2;
        } else if( vg == Gravity.BOTTOM ){
        	gy = - _sBufDrawRect._height;
        }
        if( hg == Gravity.CENTER_HORIZONTAL ){
        	gx = - _sBufDrawRect._width / 2;
        } else if( hg == Gravity.RIGHT ){
        	gx = - _sBufDrawRect._width;
        }
        // 以scale为图像的缩放系数
        _sBufDrawRect._x = (int) Math.ceil( ( _sBufDrawRect._x + gx ) * _sScale );
        _sBufDrawRect._y = (int) Math.ceil( ( _sBufDrawRect._y + gy ) * _sScale );
        // Width and height are scaled separately from the position, so the right edge can differ
        // by one pixel from ceil((x+w)*scale).
        _sBufDrawRect._width = (int) Math.ceil( _sBufDrawRect._width * _sScale );
        _sBufDrawRect._height = (int) Math.ceil( _sBufDrawRect._height * _sScale );

        _sPaint.setAntiAlias( true );
        // The Canvas stretches the unscaled crop region into the scaled destination.
        canvas.drawBitmap( bitmap, _sBufCutRect.getRect(), _sBufDrawRect.getRect(), _sPaint );
    }
    
    public static void drawBitmapRotate( Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, float rotate ){
    	drawBitmapRotate( canvas, bitmap, 
    			x, y, w, h, 
    			0, 0, bitmap.getWidth(), bitmap.getHeight(), 
    			rotate, Gravity.LEFT | Gravity.TOP );
    }
    
    public static void drawBitmapRotate( Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, float rotate, int gravity ){
    	drawBitmapRotate( canvas, bitmap, 
    			x, y, w, h, 
    			0, 0, bitmap.getWidth(), bitmap.getHeight(), 
    			rotate, gravity );
    }
    
    public static void drawBitmapRotate( Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int cx, int cy, int cw, int ch, float rotate, int gravity ){
    	checkObjects();
        // 处理大小裁剪
        _sBufCutRect._x = cx;
        _sBufCutRect._y = cy;
        _sBufCutRect._width = cw;
        _sBufCutRect._height = ch;

        _sBufDrawRect._x = x;
        _sBufDrawRect._y = y;
        _sBufDrawRect._width = w;
        _sBufDrawRect._height = h;
        
        drawBitmapRotate( canvas, bitmap, _sBufDrawRect, _sBufCutRect, rotate, gravity );
    }
    
    public static void drawBitmapRotate( Canvas canvas, Bitmap bitmap, ALRect drawRect, float rotate, int gravity ){
    	checkObjects();
        _sBufCutRect._x = 0;
        _sBufCutRect._y = 0;
        _sBufCutRect._width = bitmap.getWidth();
        _sBufCutRect._height = bitmap.getHeight();
        
        drawBitmapRotate( canvas, bitmap, drawRect, _sBufCutRect, rotate, gravity );
    }
    
    public static void drawBitmapRotate( Canvas canvas, Bitmap bitmap, ALRect drawRect, ALRect cutRect, float rotate, int gravity ){
    	checkObjects();
    	if( drawRect != _sBufDrawRect ){
    		_sBufDrawRect.copy(drawRect);
    	}
    	if( cutRect != _sBufCutRect ){
    		_sBufCutRect.copy(cutRect);
    	}
    	
    	// Paired with restore() at the end, so the translate and rotate below affect only this
    	// bitmap.
    	canvas.save();
    	
        // 处理坐标
        int vg = ALGlobal.getGravityVertical(gravity);
        int hg = ALGlobal.getGravityHorizontal(gravity);
        int gx = 0, gy = 0;
        if( vg == Gravity.CENTER_VERTICAL ){
        	gy = - _sBufDrawRect._height / 2;
        } else if( vg == Gravity.BOTTOM ){
        	gy = - _sBufDrawRect._height;
        }
        if( hg == Gravity.CENTER_HORIZONTAL ){
        	gx = - _sBufDrawRect._width / 2;
        } else if( hg == Gravity.RIGHT ){
        	gx = - _sBufDrawRect._width;
        }
        
        // The gravity-adjusted top-left is scaled to pixels, and the origin moves there.
        float fx = ( _sBufDrawRect._x + gx ) * _sScale;
        float fy = ( _sBufDrawRect._y + gy ) * _sScale;
        canvas.translate( fx, fy );
        // 逆时针旋转, 以图像原定位点为中心
        canvas.rotate( -rotate, -gx * _sScale, -gy * _sScale );
        
        // After the translation and rotation, the image is drawn at the origin. The rotation turns
        // by -rotate degrees, so positive values go counterclockwise, about (-gx, -gy) times the
        // scale, which is the original anchor point x, y. Width and height are still logical and
        // are scaled inside drawBitmap. Top-left gravity there adds no second offset.
        _sBufDrawRect._x = 0;
        _sBufDrawRect._y = 0;
        drawBitmap( canvas, bitmap, _sBufDrawRect, _sBufCutRect, Gravity.LEFT | Gravity.TOP );
    	
    	// Undoes the translation and rotation made after save().
    	canvas.restore();
    }
}
