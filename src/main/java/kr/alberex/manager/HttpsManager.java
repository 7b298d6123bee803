/*
 * Calls the shop's web API and turns its JSON replies into model objects. Each public method
 * builds its address from UrlInfo's header, API directory and endpoint. It then calls the
 * inherited setConnection with the URL and HTTP method, and after that stringParamsToStringReturn.
 * POST calls pass the parameter map to that call, while most GET calls pass null and put their
 * parameters into the query string through getParamUrl. Every method catches any exception, logs
 * it and falls back to null, an empty or partly filled list, or no effect, so callers must check
 * the result.
 */
package kr.alberex.manager;

import android.content.Context;
import android.net.Uri;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kr.alberex.model.CartListModel;
import kr.alberex.model.CartModel;
import kr.alberex.model.OptionModel;
import kr.alberex.utils.DebugUtils;
import kr.alberex.vo.UrlInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpsManager extends HttpsHelper {

	private final Context mContext;

	/**
	 * These are created once in the constructor; if the factory fails, the error is logged and
	 * both stay null.
	 */
	private XmlPullParserFactory parserCreator;
	private XmlPullParser parser;

	public HttpsManager(Context context) { 
		mContext = context;
		try {
			parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();
		} catch (Exception e) {
			DebugUtils.setLog("http", "Exception : " + e.toString());
		}
	}

	/**
	 * Appends each entry as an encoded key=value pair, with '?' before the first pair and '&'
	 * before the rest, in the map's key iteration order. For example, base a with {id=5} gives
	 * a?id=5, while a null or empty map returns the URL unchanged.
	 */
	public String getParamUrl(String url, Map<String, ?> params) {
		String paramUrl = url;
		if(params != null && params.size() > 0){
			Iterator<String> it = params.keySet().iterator();

			DebugUtils.setLog("getParamUrl", "params size = " + params.size());
			for(int i=0; i<params.size(); i++){
				paramUrl += (i==0) ? "?" : "&";
				String key = it.next();
				Object value = params.get(key);
				// String.valueOf turns a null value into the text null before it is encoded.
				paramUrl += Uri.encode(key) + "=" + Uri.encode(String.valueOf(value));
			}
			DebugUtils.setLog("getParamUrl", paramUrl);
		}
		return paramUrl;         
	}

	public OptionModel getOption(){

		OptionModel model = null;

		try {
			String urlStr = UrlInfo.URL_HEADER + UrlInfo.API_DIRECTORY + UrlInfo.OPTION;
			DebugUtils.setLog("http", "urlStr : " + urlStr);

			URL url = new URL(urlStr);
			setConnection(url, "GET");
			String resultString = stringParamsToStringReturn(null);
			JSONArray jsonArray = new JSONArray(resultString);
			JSONObject jsonObj;

			// Each element replaces the model, so the result holds only the last element's
			// settings; an empty array or any failure leaves it null.
			for(int i=0; i<jsonArray.length(); i++) {
				jsonObj = jsonArray.getJSONObject(i);
				model = new OptionModel();
				model.setSpec(jsonObj.getInt("spec"));
				model.setQuantity(jsonObj.getInt("quantity"));
				model.setDelete(jsonObj.getInt("delete_bt"));
				model.setDetail(jsonObj.getInt("detail"));
				model.setPaper(jsonObj.getInt("paper"));
				model.setLight(jsonObj.getInt("light"));	
				model.setShot(jsonObj.getInt("shot"));	
				
			}
		} catch(Exception e) {
			DebugUtils.setLog("http", "Exception : " + e.toString());
		}
		return model;
	}
	
	public String saveCart(HashMap<String, Object> params) {
		String result = null;
		String urlStr = UrlInfo.URL_HEADER + UrlInfo.API_DIRECTORY + UrlInfo.SAVE_CART;
		try {
			URL url = new URL(urlStr);
			setConnection(url, "POST");
			result = stringParamsToStringReturn(params);
		} catch (Exception e) {
			DebugUtils.setLog("http", "Exception : " + e.toString());
		}
		return result;
	}
	
	public String insertOrder(HashMap<String, Object> params) {
		String result = null;
		String urlStr = UrlInfo.URL_HEADER + UrlInfo.API_DIRECTORY + UrlInfo.INSERT_ORDER;
		getParamUrl(urlStr, params);
		
		try {
			URL url = new URL(urlStr);
			setConnection(url, "POST");
			result = stringParamsToStringReturn(params);
		} catch (Exception e) {
			DebugUtils.setLog("http", "Exception : " + e.toString());
		}
		return result;
	}
	
	public ArrayList<CartListModel> getCartList(HashMap<String, Object> params) {
		ArrayList<CartListModel> result = new ArrayList<CartListModel>();
		try {
			String urlStr = UrlInfo.URL_HEADER + UrlInfo.API_DIRECTORY + UrlInfo.CART_LIST;
			// Cart-list parameters travel in the query string, so the request body call gets null.
			String addr = getParamUrl(urlStr, params);
			URL url = new URL(addr);
			setConnection(url, "GET");
			String resultString = stringParamsToStringReturn(null);

			JSONArray jsonArray = new JSONArray(resultString);
			JSONObject jsonObj;
			// A missing key or wrong type makes getString throw, which ends the whole parse;
			// entries already added stay in the returned list.
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObj = jsonArray.getJSONObject(i);
				CartListModel listModel = new CartListModel();
				
				listModel.setCart_num(jsonObj.getString("cart_num"));
				listModel.setCartGroupSize(jsonObj.getString("cart_group_size"));
				
				// The value field is read as text and parsed again as an array of cart items, one
				// CartModel per item.
				JSONArray valueArray = new JSONArray(jsonObj.getString("value"));
				JSONObject valueObj;
				ArrayList<CartModel> modelList = new ArrayList<CartModel>();
				for( int j = 0; j < valueArray.length(); j++) {
					valueObj = valueArray.getJSONObject(j);
					CartModel model = new CartModel();
					
					model.setId(valueObj.getString("id"));
					model.setImg(valueObj.getString("img"));
					model.setPath(valueObj.getString("path"));
					model.setSize(valueObj.getString("size"));
					model.setQuantity(valueObj.getString("quantity"));
					model.setOption01(valueObj.getString("option1"));
					model.setOption02(valueObj.getString("option2"));
					model.setOption03(valueObj.getString("option3"));
					model.setDate(valueObj.getString("shot_date"));
					modelList.add(model);
					
				}
				listModel.setList(modelList);		
				result.add(listModel);
			}
		} catch (Exception e) {
			DebugUtils.setLog("http", "Exception : " + e.toString());
		}
		return result;
	}
	
	public void deleteCart(HashMap<String, Object> params) {
		String urlStr = UrlInfo.URL_HEADER + UrlInfo.API_DIRECTORY + UrlInfo.CART_DELETE;
		try {
			URL url = new URL(urlStr);
			setConnection(url, "POST");
			stringParamsToStringReturn(params);
		} catch (Exception e) {
			DebugUtils.setLog("http", "Exception : " + e.toString());
		}
	}
	
	public void deleteCartLog(HashMap<String, Object> params) {
		String urlStr = UrlInfo.URL_HEADER + UrlInfo.API_DIRECTORY + UrlInfo.CART_LOG_DELETE;
		// Here the parameters go both into the query string and to stringParamsToStringReturn.
		String addr = getParamUrl(urlStr, params);
		try {
			URL url = new URL(addr);
			setConnection(url, "GET");
			stringParamsToStringReturn(params);
		} catch (Exception e) {
			DebugUtils.setLog("http", "Exception : " + e.toString());
		}
	}

	public String addCart(HashMap<String, Object> params) {
		String result = null;
		String urlStr = UrlInfo.URL_HEADER + UrlInfo.API_DIRECTORY + UrlInfo.ADD_CART;
		try {
			URL url = new URL(urlStr);
			setConnection(url, "POST");
			result = stringParamsToStringReturn(params);
		} catch (Exception e) {
			DebugUtils.setLog("http", "Exception : " + e.toString());
		}
		return result;
	}
	
	public String updateCart(HashMap<String, Object> params) { 
		String result = null;
		String urlStr = UrlInfo.URL_HEADER + UrlInfo.API_DIRECTORY + UrlInfo.CART_UPDATE;
		getParamUrl(urlStr, params);
		try {
			URL url = new URL(urlStr);
			setConnection(url, "POST");
			result = stringParamsToStringReturn(params);
		} catch (Exception e) {
			DebugUtils.setLog("http", "Exception : " + e.toString());
		}
		return result;
	}

}
