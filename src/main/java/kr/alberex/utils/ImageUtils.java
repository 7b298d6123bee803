package kr.alberex.utils;

import android.graphics.BitmapFactory;

public class ImageUtils {

	/**
	 * The largest power of two that keeps both sides of the decoded image at least as large as
	 * the requested ones.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while ((options.outWidth / (inSampleSize * 2)) >= reqWidth
				&& (options.outHeight / (inSampleSize * 2)) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
