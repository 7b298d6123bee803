/*
 * Hosts the app's main screen, swapping fragments into one container as the two tab toggles are
 * pressed. The public static fields tab1, tab4, uploadFlag, alertPosition and fragmentPosition can
 * be read and set from outside. onKeyDown uses alertPosition to decide what back does: ask before
 * exiting, restore fragmentPosition, ask before leaving a print, or fall back to the default.
 * Dialog answers come back through mHandler, which resets the upload state or finishes the
 * activity.
 */
package kr.alberex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import kr.alberex.R;
import kr.alberex.dialogview.DialogView;
import kr.alberex.fragment.PhotoPrint;
import kr.alberex.fragment.cart.NewCart;
import kr.alberex.utils.RecycleUtils;

public class MainFragmentActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Only tab1 and tab4 are assigned, in init; tab2 and tab3 stay null.
	 */
	public static ToggleButton tab1, tab2, tab3, tab4;

	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;

	public static boolean uploadFlag = false;

	public static final int ACTIVITY_PAYDEMO = 1;

	private final int ALERT_CANCLE = 0;
	private final int ALERT_PRINT_FINISH = 1;
	private final int ALERT_APP_FINISH = 2;

	/**
	 * Selects the back-key behaviour in onKeyDown; any value other than 0 to 3 makes back do
	 * nothing while still consuming the key.
	 */
	public static int alertPosition = 0;

	public static Fragment fragmentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		init();

		mFragmentManager = getSupportFragmentManager();
		// setFragment needs mFragmentManager, so it must be assigned first.
		setFragment(new PhotoPrint());
	}

	private void setFragment(Fragment value) {
		// A new transaction is needed for each swap because a committed transaction cannot be
		// reused.
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(R.id.main_fram_fr, value);
		mFragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		// Both toggles are cleared first, so afterwards only the pressed tab is checked, or
		// neither when the logo is pressed.
		tab1.setChecked(false);
		tab4.setChecked(false);
		switch (v.getId()) {
		case R.id.main_logo:
			startActivity(new Intent(this, IntroActivity.class));
			finish();
			break;
		case R.id.tab_01:
			tab1.setChecked(true);
			setFragment(new PhotoPrint());
			break;

		case R.id.tab_04:
			tab4.setChecked(true);
			setFragment(new NewCart());
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_PAYDEMO:
			if (resultCode == RESULT_OK) {
				// Only a RESULT_OK result is expected to carry the "ActivityResult" extra; other
				// results show a fixed message instead.
				String result = data.getExtras().getString("ActivityResult");
				Toast.makeText(MainFragmentActivity.this, result,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(MainFragmentActivity.this, "결과 알수 없음 (취소 또는 오류 발생)",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = true;
		if (keyCode == event.KEYCODE_BACK) {
			switch (alertPosition) {
			case 0:
				DialogView.twoButtonDialogShow(MainFragmentActivity.this,
						android.R.drawable.ic_dialog_alert, null,
						getString(R.string.is_finish_app),
						getString(R.string.confirm), getString(R.string.cancle),
						mHandler, ALERT_APP_FINISH, ALERT_CANCLE);
				break;
			case 1:
				// Case 1 goes back to the fragment saved in fragmentPosition, clears the upload
				// flag and resets to 0 so the next back asks before exiting.
				uploadFlag = false;
				MainFragmentActivity.this.setFragment(fragmentPosition);
				alertPosition = 0;
				break;
			case 2:
				DialogView.twoButtonDialogShow(MainFragmentActivity.this,
						android.R.drawable.ic_dialog_alert, null,
						getString(R.string.is_finish_print),
						getString(R.string.confirm), getString(R.string.cancle),
						mHandler, ALERT_PRINT_FINISH, ALERT_CANCLE);
				break;

			case 3:
				status = super.onKeyDown(keyCode, event);

				break;
			}
		} else {
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Views are recycled after super.onDestroy so their bitmaps are released, then a
		// collection is requested.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	private final Handler mHandler = new Handler() {
		// The progress dialog is closed for every message, including a cancel, before the code is
		// checked.
		public void handleMessage(Message msg) {
			DialogView.progressDialogClose();
			switch (msg.what) {
			case ALERT_PRINT_FINISH:
				// Confirming the print dialog drops the upload and returns to a new PhotoPrint,
				// with back behaviour reset to case 0.
				uploadFlag = false;
				MainFragmentActivity.this.setFragment(new PhotoPrint());
				alertPosition = 0;
				break;
			case ALERT_APP_FINISH:
				finish();
				break;
			}
		};
	};

	private void init() {
		ImageView logoIv = (ImageView) findViewById(R.id.main_logo);
		logoIv.setOnClickListener(this);

		tab1 = (ToggleButton) findViewById(R.id.tab_01);
		tab4 = (ToggleButton) findViewById(R.id.tab_04);

		tab1.setOnClickListener(this);
		tab4.setOnClickListener(this);

		// The "tab" extra defaults to 0, as IntroActivity sends, which checks tab1; other values
		// leave both toggles unchecked.
		switch (getIntent().getIntExtra("tab", 0)) {
		case 0:
			tab1.setChecked(true);
			break;
		}

	}
}
