package kr.alberex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kr.alberex.activity.IntroActivity;
import kr.alberex.activity.MainFragmentActivity;
import kr.alberex.model.SelectPhotoModel;

/**
 * The device's part of a run on Robolectric: the permissions the manifest asks for, a phone
 * number, and a gallery of real photos; then the app is started at its launcher.
 */
public class Device {

	/** Photos of the gallery, as MediaStore's rows: path and shot date. */
	public static final List<String[]> photos = new ArrayList<String[]>();

	public static Application prepare(String phoneNumber) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setLine1Number(phoneNumber);
		shadowOf(telephony).setDeviceId("356938035643809");
		photos.clear();
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		return app;
	}

	/** Saves a real JPEG of the given size and colour into folder, and lists it in the gallery. */
	public static String addPhoto(File folder, String name, int width, int height, int color, long shotDate) throws Exception {
		folder.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		File file = new File(folder, name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		photos.add(new String[] { file.getAbsolutePath(), String.valueOf(shotDate) });
		return file.getAbsolutePath();
	}

	/** A gallery of three photos: two in Camera, one in Travel. */
	public static void addGallery(File root) throws Exception {
		addPhoto(new File(root, "DCIM/Camera"), "a.jpg", 1600, 1200, Color.BLUE, 1500000000000L);
		addPhoto(new File(root, "DCIM/Camera"), "b.jpg", 600, 900, Color.GREEN, 1500000100000L);
		addPhoto(new File(root, "Pictures/Travel"), "c.jpg", 800, 600, Color.RED, 1500000200000L);
	}

	public static IntroActivity startIntro() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		idle();
		return intro;
	}

	/** Follows an activity's last startActivity into the activity it names. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no start of " + type.getSimpleName(), next != null && next.getComponent().getClassName().equals(type.getName()));
		ActivityController<T> controller = Robolectric.buildActivity(type, next);
		return controller.setup().get();
	}

	/** From the intro: the photo-print menu, into the main screen. */
	public static MainFragmentActivity startMain() {
		IntroActivity intro = startIntro();
		intro.findViewById(R.id.intro01).performClick();
		MainFragmentActivity main = follow(intro, MainFragmentActivity.class);
		idle();
		return main;
	}

	/** The fragment the main screen shows. */
	public static Fragment shown(FragmentActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_fram_fr);
	}

	/** A tap on an item of a list or grid. */
	public static void tapItem(AdapterView<?> list, int position) {
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		idle();
	}

	public static void tap(Activity activity, int id) {
		assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), activity.findViewById(id).performClick());
		idle();
	}

	/** From the print home, opens the folder and chooses the photos at the given grid positions. */
	public static void choosePhotos(FragmentActivity main, String folder, int... positions) {
		tap(main, R.id.photo_print_start_bt);
		AdapterView<?> folders = (AdapterView<?>) main.findViewById(R.id.select_photo_lv);
		for (int i = 0; i < folders.getCount(); i++) {
			if (((SelectPhotoModel) folders.getItemAtPosition(i)).getDirName().equals(folder))
				tapItem(folders, i);
		}
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.select_photo_detail_gv);
		for (int position : positions)
			tapItem(grid, position);
		tap(main, R.id.select_photo_detail_complete_bt);
	}

	/**
	 * Runs what the main thread has been posted, frames included, giving background work a moment
	 * to post more.
	 */
	public static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(40);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return;
			sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Waits until the AsyncTasks started so far have ended, then runs what they posted. */
	public static void finishTasks() throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor("the tasks started so far", done::get);
		idle();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** MediaStore's images as the app queries them. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] photo : photos) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? photo[0] : photo[1];
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
