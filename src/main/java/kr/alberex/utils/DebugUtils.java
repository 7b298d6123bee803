package kr.alberex.utils;

import android.content.Context;

/**
 * Logging and toast hooks with empty bodies, so every call currently does nothing.
 */
public class DebugUtils {
	public static void setToast(Context context, String str){
	}
	public static void setLog(String TAG, String str){
	}
}
