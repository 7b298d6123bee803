/*
 * Formats epoch-millisecond times as text in the default time zone: a full date and time, a date
 * only, or a compact 12-digit yyMMddHHmmss stamp used for file names. The string variants throw
 * NumberFormatException on non-numeric input.
 */
package kr.alberex.utils;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class DateUtils {

	public String getShotDate(String shotTime){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		Date date = new Date(Long.parseLong(shotTime));
		return formatter.format(date);
	}

	public String getDate(String Time){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		Date date = new Date(Long.parseLong(Time));
		return formatter.format(date);
	}

	public String getFileDate(long time){
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
		Date date = new Date(time);
		return formatter.format(date);
	}

}
