package kr.alberex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders a photo as a print of the given size and saves it as a JPG.
 */
public class Upload {

	/**
	 * Draws the photo at path into rect on a white width x height print, stamps dateStr at the
	 * photo's lower right when dateFlag is set, and saves it as fileName.jpg.
	 */
	public void makeJPG(String fileName, String path, int width, int height, boolean dateFlag, String dateStr, Rect rect) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, option);
		option.inSampleSize = new ImageUtils().calculateInSampleSize(option, rect.width(), rect.height());
		option.inJustDecodeBounds = false;
		Bitmap photo = BitmapFactory.decodeFile(path, option);

		Bitmap print = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(print);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		canvas.drawBitmap(photo, null, rect, paint);
		if (dateFlag) {
			paint.setColor(Color.YELLOW);
			paint.setTextSize(height / 40f);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(dateStr, rect.right - paint.getTextSize(), rect.bottom - paint.getTextSize(), paint);
		}
		photo.recycle();

		File dir = new File(Environment.getExternalStorageDirectory(), "alberex");
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, fileName + ".jpg"));
			try {
				print.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			DebugUtils.setLog("Upload", "Exception : " + e.toString());
		}
		print.recycle();
	}
}
