package info.britenix.hzmtr.models;

import android.graphics.Bitmap;

/**
 * 线路信息类
 */
public class Line {
	private static final int ICON_SIZE = 24;
	private int color;

	public Line(int color) {
		this.color = color;
	}
	/**
	 * A small solid icon in the line's colour.
	 */
	public Bitmap getBitmap() {
		// A new 24 x 24 ARGB_8888 bitmap on each call: 24 * 24 * 4 = 2304 bytes.
		Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}
}
