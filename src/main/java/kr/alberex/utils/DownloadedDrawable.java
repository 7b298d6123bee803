/*
 * Transparent placeholder set on an ImageView while a load runs; it weakly references that load's
 * ImageRunnable, so a finished load can check it is still the view's latest request.
 */
package kr.alberex.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

class DownloadedDrawable extends ColorDrawable {
    private final WeakReference<ImageRunnable> bitmapDownloaderTaskReference;

    public DownloadedDrawable(ImageRunnable bitmapDownloaderTask) {
        super(Color.TRANSPARENT);
        bitmapDownloaderTaskReference =
            new WeakReference<ImageRunnable>(bitmapDownloaderTask);
    }
    
    public ImageRunnable getBitmapDownloaderTask() {
        return bitmapDownloaderTaskReference.get();
    }
}
