package kr.alberex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows an image from the web in an ImageView, fetched off the main thread.
 */
public class ImageDownloader {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The url each view waits for, so a reused list row shows only its latest image. */
	private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	public static void download(final String url, final ImageView imageView) {
		synchronized (pending) {
			pending.put(imageView, url);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (pending) {
							if (!url.equals(pending.get(imageView)))
								return;
							pending.remove(imageView);
						}
						if (bitmap != null)
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}

	private static Bitmap fetch(String url) {
		try {
			URL u = new URL(url);
			// file names may hold spaces or Hangul: percent-encode the path
			URL encoded = new URL(new URI(u.getProtocol(), u.getHost(), u.getPath(), null).toASCIIString());
			HttpURLConnection conn = (HttpURLConnection) encoded.openConnection();
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			DebugUtils.setLog("ImageDownloader", "Exception : " + e.toString());
			return null;
		}
	}
}
