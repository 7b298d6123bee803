/*
 * Loads thumbnails into ImageViews: a hit in the static path-to-bitmap cache is applied at once,
 * and a miss starts an ImageRunnable on a shared thread pool. The pool and queue are static but
 * are created in the constructor, so an ImageLoader must be constructed before load is called, and
 * each new construction replaces them.
 */
package kr.alberex.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

	private static final int CORE_POOL_SIZE = 20;   //기본
	private static final int MAXIMUM_POOL_SIZE = 50;//맥시멈
	private static final int KEEP_ALIVE = 20;	   //대기 시간
	private final int BLOCDING_QUEUE_SIZE = 10000;	   //큐 사이즈 백업 용.
	private static BlockingQueue<Runnable> queue;
	private static ThreadPoolExecutor pool;
	public static final HashMap<String, Bitmap> imgCache = new HashMap<String, Bitmap>();

	private static final int IMAGELOADER_CACHE_LIMIT = 0;

	public ImageLoader() {
		queue = new ArrayBlockingQueue<Runnable>(BLOCDING_QUEUE_SIZE);
		// When the 10000-slot queue is full and all 50 threads are busy, CallerRunsPolicy runs the
		// decode on the thread that called load instead of rejecting it.
		pool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 50L,TimeUnit.SECONDS, queue,new ThreadPoolExecutor.CallerRunsPolicy());
	}

	public static void load(ImageView iv, final String path) {

		Bitmap bitmap = imgCache.get(path);

		if (bitmap != null)	
			iv.setImageBitmap(bitmap);
		else {

			// A cache miss drops every cached bitmap
			imgCache.clear();

			ImageRunnable task = new ImageRunnable(iv, path);
			// The placeholder ties the view to this task; if the view is reused for another path,
			// the older task's result is ignored.
			iv.setImageDrawable(new DownloadedDrawable(task));

			pool.execute(task);
		}
	}
}
