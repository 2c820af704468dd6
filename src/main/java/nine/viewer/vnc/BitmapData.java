/*
 * Holds the framebuffer's width and height and gives a row-major pixel index for a point in it.
 */
package nine.viewer.vnc;

import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapData {
	int bitmapWidth;
	int bitmapHeight;

	public BitmapData(int framebufferwidth, int framebufferheight) {
		bitmapWidth = framebufferwidth;
		bitmapHeight = framebufferheight;
	}

	void updateBitmap(int x, int y, int w, int h) {
		return;
	}

	void drawRect(int x, int y, int w, int h, Paint paint) {
		return;
	}

	boolean validDraw(int x, int y, int w, int h) {
		return true;
	}

	/**
	 * Row-major index: for a width of 800, the point (10, 2) gives 2 * 800 + 10 = 1610.
	 */
	int offset(int x, int y) {
		return y * bitmapWidth + x;
	}

	void copyRect(Rect src, Rect dest, Paint paint) {
		return;
	}

	void dispose() {
		// After dispose, getWidth and getHeight both return 0.
		bitmapWidth = 0;
		bitmapHeight = 0;
	}

	public int getWidth() {
		return bitmapWidth;
	}

	public int getHeight() {
		return bitmapHeight;
	}
}
