/*
 * Static Android helpers shared across the app: a connectivity check, alert dialogs that either
 * open the store or system settings or end the app's process, and a launcher badge counter. The
 * badge count lives in the private "badgecheck" SharedPreferences file, so it persists between
 * runs. net_error and showExitDialog cast the given Context to Activity when their buttons are
 * pressed, so callers must pass an Activity. update_check is the dialog posted by UpdateCheck when
 * a newer store version exists.
 */
package kr.alberex.updatecheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import kr.alberex.R;

public class i77_lib {

	static Geocoder mGeocoder;
	public static LocationListener locListenD;
	public static String cur_adsress_string;
	public static Location mLocation = null;
	public static double lat;
	public static double lon;
	
	public i77_lib(){
	}
	
	/**
	 * Returns a connectivity flag, not an address: 1 when either the mobile or the Wi-Fi network
	 * reports connected, otherwise -1. Either network type may be absent on a device, hence the
	 * null checks before isConnected.
	 */
	public static int getWifiIpAsInt(Context context) {
		ConnectivityManager connectivity=(ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);

		NetworkInfo mobile=connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi=connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		int i=-1 ;
		if((mobile != null && mobile.isConnected()))
			i=1;
		if((wifi != null && wifi.isConnected()))
			i=1;

		return i;
	}

	public static void net_error(final Context ctx){

		// The only button dismisses, sends the task to the back, finishes the Activity and then
		// kills the whole process, so the app ends instead of continuing without a network.
		AlertDialog.Builder ad=new AlertDialog.Builder(ctx);
		ad.setIcon(R.drawable.ic_launcher);
		ad.setTitle("네트워크 설정");
		ad.setMessage("네트워크 연결 상태를 확인하세요!");
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((Activity) ctx).moveTaskToBack(true);
				((Activity)ctx).finish();
				android.os.Process.killProcess(android.os.Process.myPid() );

			}
		}).show();

	}

	public static void update_check(final Context ctx, final String packagename){

		AlertDialog.Builder ad=new AlertDialog.Builder(ctx);
		ad.setIcon(R.drawable.ic_launcher);
		ad.setTitle("업데이트");
		ad.setMessage("새로운 버전 업데이트가 있습니다.");
		ad.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// The market: scheme hands the request to the installed store app's page for the
				// package; this needs an app on the device that handles that scheme.
				Uri uri = Uri.parse("market://details?id=" + packagename);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				ctx.startActivity(i);
			}
		});

		ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();

	}

	/**
	 * Increments the stored count by one, or resets it to 0 when badgezero is true, then saves it
	 * and broadcasts it. For example, a stored 3 broadcasts 4, while badgezero stores and
	 * broadcasts 0 whatever was stored.
	 */
	public static void update_badge(Context ctx,boolean badgezero){
		SharedPreferences pref=ctx.getSharedPreferences("badgecheck", ctx.MODE_PRIVATE);
		int badgenum = pref.getInt("badgenum", 0);
		badgenum++;
		if(badgezero){
			badgenum = 0;
		}

		SharedPreferences.Editor edit=pref.edit();
		edit.putInt("badgenum", badgenum);
		// commit writes synchronously, so the new count is saved before the broadcast goes out.
		edit.commit();
		Intent intentb = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intentb.putExtra("badge_count",badgenum);
		intentb.putExtra("badge_count_package_name", ctx.getPackageName().toString());
		// The broadcast names the launcher class as the package name plus ".MainActivity", so the
		// badge applies only if the main Activity actually has that name.
		intentb.putExtra("badge_count_class_name", ctx.getPackageName().toString() +".MainActivity");
		ctx.sendBroadcast(intentb);
	}

	/**
	 * Both buttons end by killing the process. Yes first starts the system settings screen so the
	 * user can change them; No sends the task back and finishes the Activity without opening
	 * settings.
	 */
	public static void showExitDialog(String title, String text, final Context ctx){
		AlertDialog.Builder ad=new AlertDialog.Builder(ctx);
		ad.setIcon(R.drawable.ic_launcher);
		ad.setTitle(title);
		ad.setMessage(text);
		ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				 Intent sys_setting = new Intent(Settings.ACTION_SETTINGS);
				 ctx.startActivity(sys_setting);

				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid() );

			}
		});

		ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((Activity) ctx).moveTaskToBack(true);
				((Activity)ctx).finish();
				android.os.Process.killProcess(android.os.Process.myPid() );
			}
		});
		AlertDialog dialog = ad.create();
		dialog.show();

	}

}
