/*
 * Shows the intro screen, makes sure a user id is stored, and downloads print options into
 * preferences before the user picks a menu image. onCreate wires six intro images to onClick,
 * starts the update check, picks the user id once, then calls getOption. getOption shows a
 * progress dialog and fetches options on a worker thread. It then posts to mHandler, which runs on
 * the main thread and closes the dialog. The back-key confirm dialog also reports through
 * mHandler, using the ALERT_ codes.
 */
package kr.alberex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import kr.alberex.R;
import kr.alberex.dialogview.DialogView;
import kr.alberex.manager.AppManager;
import kr.alberex.manager.HttpsManager;
import kr.alberex.model.OptionModel;
import kr.alberex.updatecheck.UpdateCheck;
import kr.alberex.updatecheck.i77_lib;
import kr.alberex.utils.DebugUtils;

public class IntroActivity extends CommonActivity implements View.OnClickListener {

	/**
	 * Held so code that needs a Context can pass it without writing IntroActivity.this.
	 */
	Context ctx = this;
	private final String TAG = getClass().getName();

	/**
	 * Message codes that mHandler receives; the dialog's button codes must differ from SUCCESS so
	 * a cancel never counts as a finish.
	 */
	private final int SUCCESS = 0;
	private final int ALERT_APP_FINISH = 2;
	private final int ALERT_CANCLE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		ImageView iv[] = new ImageView[6];
		// Views are looked up by built names intro00 to intro05, so the layout must define all six
		// ids or the cast and setOnClickListener fail.
		for (int i = 0; i < iv.length; i++) {
			int resId = getResources().getIdentifier("intro0" + i, "id",
					getPackageName());
			iv[i] = (ImageView) findViewById(resId);
			iv[i].setOnClickListener(this);
		}

		new UpdateCheck(ctx).start();

		i77_lib.update_badge(ctx, true);

		DebugUtils.setLog(TAG, "IMEI : " + AppManager.getIMEI(this)
				+ ", PhoneNumber :" + AppManager.getPhoneNumber(this));

		// Use the phone number (in local format) as user id, or the IMEI if there is none
		if (preferences.getUserId() == null
				|| preferences.getUserId().trim().length() == 0) {
			// The id is chosen only once; after it is stored, later launches skip this block even
			// if the phone number changes.
			String userId;
			if (AppManager.getPhoneNumber(this) != null
					&& AppManager.getPhoneNumber(this).trim().length() > 0) {
				DebugUtils.setLog(TAG, "phone number is userId");
				// "+820" is replaced before "+82" so that "+82010…" becomes "010…" and not
				// "0010…"; "+82101234" becomes "0101234".
				userId = AppManager.getPhoneNumber(this)
						.replace("+820", "0").replace("+82", "0");
			} else {
				DebugUtils.setLog(TAG, "IMEI is userId");
				userId = AppManager.getIMEI(this);
			}
			preferences.setUserId(userId);
		}
		DebugUtils.setLog(TAG, "userId : " + preferences.getUserId());

		getOption();
	}

	private void getOption() {
		// Without a connection, only a toast is shown and no progress dialog is opened, so none
		// has to be closed.
		if (AppManager.isNetworkCoonnection(this)) {
			DialogView.progressDialogShow(this);
			new Thread(new Runnable() {

				@Override
				public void run() {
					DebugUtils.setLog(TAG, "run");
					// Runs off the main thread because getOption does network I/O; a null result
					// leaves the stored options unchanged.
					OptionModel result = new HttpsManager(IntroActivity.this)
							.getOption();

					if (result != null) {
						// A server value of 0 turns the option on, and any other value turns it
						// off; for example, spec 0 gives true and spec 1 gives false.
						preferences.setOptio01(result.getSpec() == 0 ? true
								: false);
						preferences.setOptio02(result.getQuantity() == 0 ? true
								: false);
						preferences.setOptio03(result.getDelete() == 0 ? true
								: false);
						preferences.setOptio04(result.getDetail() == 0 ? true
								: false);
						preferences.setOptio05(result.getPaper() == 0 ? true
								: false);
						preferences.setOptio06(
								result.getLight() == 0 ? true : false);
						preferences.setOptio07(
								result.getShot() == 0 ? true : false);
					}

					// Sent even when result is null, so the progress dialog is always closed.
					mHandler.sendEmptyMessage(SUCCESS);
				}
			}).start();
		} else {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.intro01:
			startActivity(new Intent(this, MainFragmentActivity.class)
					.putExtra("tab", 0));
			finish();
			break;
		case R.id.intro03:
		case R.id.intro04:
		case R.id.intro05:
			Toast.makeText(this, R.string.is_preparing, Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.intro02:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = true;

		// The key is consumed (status stays true), so back never closes the activity directly;
		// only confirming the dialog does.
		if (keyCode == event.KEYCODE_BACK) {
			DialogView.twoButtonDialogShow(this,
					android.R.drawable.ic_dialog_alert, null,
					getString(R.string.is_finish_app),
					getString(R.string.confirm), getString(R.string.cancle),
					mHandler, ALERT_APP_FINISH, ALERT_CANCLE);
		} else {
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage can touch the UI.
	 * Every message, including SUCCESS and a cancel, closes the progress dialog first.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogView.progressDialogClose();
			switch (msg.what) {

			case ALERT_APP_FINISH:
				finish();
				break;
			}
		}
	};
}
