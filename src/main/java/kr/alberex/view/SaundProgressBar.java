/*
 * A ProgressBar with no added behaviour; its three constructors pass straight through so it can be
 * built in code or inflated from layouts.
 */
package kr.alberex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The upload progress bar of a photo row.
 */
public class SaundProgressBar extends ProgressBar {

	public SaundProgressBar(Context context) {
		super(context);
	}

	public SaundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SaundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
