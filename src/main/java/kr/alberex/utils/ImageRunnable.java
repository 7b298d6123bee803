/*
 * Decodes one image file at reduced size on a pool thread and hands the bitmap back through a
 * Handler to the thread that created it. The constructor reads the file bounds synchronously and
 * picks a sample size for a 100x100 target; run does the real decode. handleMessage applies the
 * bitmap and caches it under the path only if the view's current DownloadedDrawable still points
 * to this runnable.
 */
package kr.alberex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class ImageRunnable implements Runnable {

	private final WeakReference<ImageView> imageViewReference;
	private BitmapFactory.Options option;
	private final String path;
	private final ImageView iv;
	
	/**
	 * The Handler binds to the Looper of the thread that builds the runnable, so the runnable must
	 * be created on the UI thread for setImageBitmap to run there.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0://성공시

				if (imageViewReference != null) {
					final ImageView imageView = imageViewReference.get();
					final ImageRunnable bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
	
					// Identity check against the view's placeholder: if load has since been called
					// for a different path on this view, the placeholder names a newer runnable
					// and this result is dropped, not shown or cached.
					if (bitmapDownloaderTask == ImageRunnable.this) {
						Bitmap bitmap = (Bitmap)msg.obj;
						iv.setImageBitmap(bitmap);
						ImageLoader.imgCache.put(path, bitmap);
					}
				}
				break;
			default:

				break;
			}
		}
	};

	public ImageRunnable(ImageView iv, String path) {
		this.iv = iv;
		this.path = path;
		imageViewReference = new WeakReference<ImageView>(iv);
		
		option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		// This bounds-only decode runs on the caller's thread at construction, before the task
		// reaches the pool.
		BitmapFactory.decodeFile(path, option);

		option.inSampleSize = new ImageUtils().calculateInSampleSize(option, 100, 100);
		option.inJustDecodeBounds = false;
	}

	public void run() {
		Bitmap bmp = BitmapFactory.decodeFile(path, option);
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = bmp;
		mHandler.sendMessage(msg);

	}

	/**
	 * Returns null when the view is gone or no longer shows a DownloadedDrawable, for example once
	 * a bitmap has replaced the placeholder.
	 */
	private static ImageRunnable getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

}
