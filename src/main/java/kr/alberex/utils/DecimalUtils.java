/*
 * Groups an int's digits by thousands per the default locale; 0 gives "0".
 */
package kr.alberex.utils;

import java.text.DecimalFormat;

public class DecimalUtils {

	/** 1100 -> "1,100" */
	public String getDecimalFormat(int value) {
		return new DecimalFormat("#,##0").format(value);
	}
}
