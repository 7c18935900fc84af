package atp.android.lib.source;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;

import java.io.ByteArrayOutputStream;

/**
 * Helpers shared by the library: debug log, resources, display size and bitmaps.
 */
public class ALGlobal {

	private static final String TAG = "ALGlobal";
	private static boolean _sIsDebugMode = false;

	/**
	 * Writes to the log only in debug mode.
	 */
	public static void log(Object message) {
		if (_sIsDebugMode) {
			Log.d(TAG, String.valueOf(message));
		}
	}

	/**
	 * Debug mode follows the app's debuggable flag.
	 */
	public static void checkDebugMode(Context context) {
		_sIsDebugMode = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isDebugMode() {
		return _sIsDebugMode;
	}

	/**
	 * Null when the id is missing or its text is empty.
	 */
	public static String getResourceString(Context context, int id) {
		try {
			String str = context.getString(id);
			return str.length() == 0 ? null : str;
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The smallest whole-number ratio of w to h: 1280x720 gives 16x9.
	 */
	public static Point getRatio(int w, int h) {
		int a = w, b = h;
		while (b != 0) {
			int r = a % b;
			a = b;
			b = r;
		}
		return new Point(w / a, h / a);
	}

	public static Bitmap createClearBitmap(int w, int h, int color) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	public static Bitmap getBitmapWithResourceID(Context context, int id) {
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	public static float pxToDpi(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static float pxToSp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static String getClassName(Object object) {
		return object.getClass().getSimpleName();
	}

	/**
	 * Lets go of the library's static drawing objects.
	 */
	public static void release() {
		ALViewGraphics.release();
	}

	public static int getGravityVertical(int gravity) {
		return gravity & Gravity.VERTICAL_GRAVITY_MASK;
	}

	public static int getGravityHorizontal(int gravity) {
		return gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	/**
	 * The number in str, or def when it is not one.
	 */
	public static int getIntWithString(String str, int def) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static byte[] getBitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}
}
