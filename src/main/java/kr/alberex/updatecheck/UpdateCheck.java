/*
 * Background thread that compares the installed app's version with the version shown on the store
 * details page for the same package, and offers an update when the store's is higher. run reads
 * versionName through PackageManager, downloads the page with Jericho, and looks for the element
 * of class "content" whose itemprop is "softwareVersion". The result returns to the thread that
 * built the object through the Handler made in the constructor, which then shows the
 * i77_lib.update_check dialog.
 */
package kr.alberex.updatecheck;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

public class UpdateCheck extends Thread {
	Context ctx;
	Handler han;

	public UpdateCheck(Context ctx) {
		super();
		this.ctx = ctx;
		// A Handler created without a Looper binds to the constructing thread, so the object must
		// be built on a thread that has a Looper (normally the UI thread) for the dialog post to
		// work.
		han = new Handler();
	}
	@Override
	public void run() {
		try {

			PackageInfo info = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			final String appversion = info.versionName;
			final String pack = info.packageName;

			// Versions are compared as decimal numbers, and any version below 1 skips the network
			// check entirely.
			if (Float.parseFloat(appversion) >= 1) {
				String url = "https://play.google.com/store/apps/details?id="
						+ pack;

				Source source = new Source(new URL(url));
				source.fullSequentialParse();
				// Only the first matching softwareVersion element is used; the break below stops
				// the scan whether or not an update was found.
				List<Element> listTags = source.getAllElementsByClass("content");
				int listTagsSize = listTags.size();
				for (int i = 0; i < listTagsSize; i++) {
					Element dd = listTags.get(i);
					String tag = dd.getAttributeValue("itemprop");
					if ("softwareVersion".equals(tag)) {
						final String marketver = dd.getContent().toString();

						// For example, installed "1.2" against a store page showing "1.5" gives
						// 1.2 < 1.5, so the dialog is posted; equal or lower store versions post
						// nothing.
						if (Float.parseFloat(appversion) < Float.parseFloat(marketver)) {
							// The dialog needs the UI thread, so it is posted to the Handler
							// instead of being shown from this worker thread.
							han.post(new Runnable() {
								public void run() {
									i77_lib.update_check(ctx, pack);
								}
							});
						}
						break;
					}
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	
}
