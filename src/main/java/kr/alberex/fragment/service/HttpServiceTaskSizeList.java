package kr.alberex.fragment.service;

import android.os.AsyncTask;

import java.net.URL;

import kr.alberex.manager.HttpsHelper;
import kr.alberex.utils.DebugUtils;

/**
 * Fetches the shop's print size table; params[0] is its url. The result is the response body,
 * or the text null when it cannot be had.
 */
public class HttpServiceTaskSizeList extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpsHelper helper = new HttpsHelper();
			helper.setConnection(new URL(params[0]), "GET");
			return helper.stringParamsToStringReturn(null);
		} catch (Exception e) {
			DebugUtils.setLog("HttpServiceTaskSizeList", "Exception : " + e.toString());
			return "null";
		}
	}
}
