package kr.alberex.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class RecycleUtils {

	/**
	 * Lets go of the drawables of a view and of all its children, so their bitmaps can be freed.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;
		Drawable background = root.getBackground();
		if (background != null)
			background.setCallback(null);
		if (root instanceof ImageView)
			((ImageView) root).setImageDrawable(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
		}
	}
}
