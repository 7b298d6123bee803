/*
 * A Dialog subclass whose click callback is empty, so any click routed to it does nothing.
 */
package kr.alberex.dialogview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class UploadDialogView extends Dialog implements View.OnClickListener {

	public UploadDialogView(Context context) {
		super(context);
	}

	@Override
	public void onClick(View v) {

	}

}
