/*
 * Uses a Matrix scale to build a filtered copy of the bitmap. For example, a 200 by 100 bitmap
 * with sx 0.5 and sy 2 becomes 100 by 200.
 */
package com.syvolin.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

public class BitmapUtil {
	// 按比例缩放图片并显示在ImageView上
	public static void bitmapScale(Bitmap baseBitmap, float sx, float sy,
			ImageView imageView) {
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		Bitmap bitmap = Bitmap.createBitmap(baseBitmap, 0, 0,
				baseBitmap.getWidth(), baseBitmap.getHeight(), matrix, true);
		imageView.setImageBitmap(bitmap);
	}
}
