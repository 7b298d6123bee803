/*
 * Stand-in for the payment service's screen (KCP's payment module), which can't be had here. It is
 * not a payment: it takes the order it is given and answers unpaid (RESULT_CANCELED) at once.
 */
package kr.co.kcp.android.payment.standard;

import android.app.Activity;
import android.os.Bundle;

public class PayDemoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
