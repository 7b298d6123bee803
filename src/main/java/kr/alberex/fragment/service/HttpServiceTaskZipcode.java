package kr.alberex.fragment.service;

import android.os.AsyncTask;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import kr.alberex.manager.HttpsHelper;
import kr.alberex.utils.DebugUtils;

/**
 * Searches the shop's zipcodes; params[0] is the url, params[1] the typed keyword. The result is
 * the response body, or the text null when it cannot be had.
 */
public class HttpServiceTaskZipcode extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		try {
			HashMap<String, Object> form = new HashMap<String, Object>();
			form.put("keyword", URLEncoder.encode(params[1], "UTF-8"));
			HttpsHelper helper = new HttpsHelper();
			helper.setConnection(new URL(params[0]), "POST");
			return helper.stringParamsToStringReturn(form);
		} catch (Exception e) {
			DebugUtils.setLog("HttpServiceTaskZipcode", "Exception : " + e.toString());
			return "null";
		}
	}
}
