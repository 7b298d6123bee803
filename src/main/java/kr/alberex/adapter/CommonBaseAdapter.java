/*
 * Base list adapter that weakly remembers the row views subclasses register through
 * addConvertView, so recycle can strip their drawables and then forget them all.
 */
package kr.alberex.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kr.alberex.utils.RecycleUtils;

public abstract class CommonBaseAdapter extends BaseAdapter {

	private final ArrayList<WeakReference<View>> convertViews = new ArrayList<WeakReference<View>>();

	protected void addConvertView(View v) {
		convertViews.add(new WeakReference<View>(v));
	}

	public void recycle() {
		for (WeakReference<View> ref : convertViews) {
			// A row already garbage-collected gives null here, which recursiveRecycle returns on
			// at once.
			RecycleUtils.recursiveRecycle(ref.get());
		}
		convertViews.clear();
	}
}
