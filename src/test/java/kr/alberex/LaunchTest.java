/*
 * Drives the app's launch under Robolectric, taking each test from a device that Device has
 * prepared: the manifest's permissions granted, a phone number set and a three-photo gallery
 * written into a temporary folder. Tests walk the intro and main screens by taps and back keys and
 * check where the user id comes from, the no-network toast, the update offer, the intro menu and
 * the main screen's tabs and back chain. The private helpers find a showing alert by its message
 * text and confirm it, then idle the main looper so that work posted by the click runs before the
 * next assertion.
 */
package kr.alberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.alberex.activity.IntroActivity;
import kr.alberex.activity.MainFragmentActivity;
import kr.alberex.fragment.PhotoPrint;
import kr.alberex.fragment.cart.NewCart;
import kr.alberex.fragment.print.PrintSet;
import kr.alberex.fragment.print.SelectPhoto;
import kr.alberex.fragment.print.SelectPhotoDetail;
import kr.alberex.manager.PreferencesManager;
import kr.alberex.updatecheck.UpdateCheck;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * A fresh root per test, so gallery files written by one test never reach another.
	 */
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	@Before
	public void device() throws Exception {
		// Must run before addGallery, because prepare clears Device.photos and addGallery then
		// appends the three rows the Gallery provider returns.
		Device.prepare("+821012345678");
		Device.addGallery(sdcard.getRoot());
	}

	@Test
	public void launchTakesTheShopsDisplayOptionsAndThePhoneNumber() throws Exception {
		MainFragmentActivity main = Device.startMain();
		// The prepared "+821012345678" is expected back as "01012345678", the +82 prefix replaced
		// by a leading 0.
		assertEquals("01012345678", new PreferencesManager(main).getUserId());

		Device.choosePhotos(main, "Camera", 0);
		assertTrue(Device.shown(main) instanceof PrintSet);
		// getChildAt counts only laid-out rows, so this row exists only after choosePhotos has
		// idled the looper.
		View row = ((ListView) main.findViewById(R.id.print_set_lv)).getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.print_set_option01).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.print_set_option05).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.print_set_option06).getVisibility());
	}

	@Test
	public void withoutANumberTheImeiIsTheUserId() throws Exception {
		// Calling prepare again overrides @Before: the line number becomes empty, and the expected
		// user id is the device id that prepare sets.
		Device.prepare("");
		IntroActivity intro = Device.startIntro();
		assertEquals("356938035643809", new PreferencesManager(intro).getUserId());
	}

	@Test
	public void withoutNetworkTheLaunchSaysSo() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network is how the missing connection is simulated.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Device.startIntro();
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOnTheIntroAsksThenFinishes() throws Exception {
		IntroActivity intro = Device.startIntro();
		// onKeyDown is called directly, so only the activity's own back handling is exercised, not
		// key dispatch.
		intro.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm(intro.getString(R.string.is_finish_app));
		assertTrue(intro.isFinishing());
	}

	@Test
	public void aNewerVersionOnTheMarketOffersTheUpdate() throws Exception {
		final IntroActivity intro = Device.startIntro();
		// The update check runs off the main thread, so the dialog is polled for up to 20 seconds
		// instead of being expected right after the start.
		Device.waitFor("the update dialog", () -> dialogSaying("새로운 버전") != null);
		dialogSaying("새로운 버전").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		Intent market = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=kr.alberex", market.getDataString());
	}

	@Test
	public void theMarketsOwnVersionOffersNoUpdate() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With the installed versionName set to "1.1", the test expects no update dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		Device.startIntro();
		// Each UpdateCheck thread is joined, up to 20 seconds apiece, so the missing dialog is
		// checked after the check has ended rather than before it could show anything.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof UpdateCheck)
				thread.join(20000);
		}
		Device.idle();
		assertNull(dialogSaying("새로운 버전"));
	}

	@Test
	public void introMenuOpensPhotoPrintOrSaysPreparing() throws Exception {
		IntroActivity intro = Device.startIntro();
		for (int id : new int[] { R.id.intro03, R.id.intro04, R.id.intro05 }) {
			// Reset before each tap so that the previous entry's toast cannot satisfy the next
			// assertion.
			ShadowToast.reset();
			Device.tap(intro, id);
			assertEquals(intro.getString(R.string.is_preparing), ShadowToast.getTextOfLatestToast());
		}
		Device.tap(intro, R.id.intro01);
		MainFragmentActivity main = Device.follow(intro, MainFragmentActivity.class);
		Device.idle();
		assertTrue(intro.isFinishing());
		// tab1 is read as a static field of MainFragmentActivity, not through the instance.
		assertTrue(MainFragmentActivity.tab1.isChecked());
		assertTrue(Device.shown(main) instanceof PhotoPrint);
	}

	@Test
	public void mainScreenTabsLogoAndBack() throws Exception {
		MainFragmentActivity main = Device.startMain();
		Device.tap(main, R.id.tab_04);
		assertTrue(Device.shown(main) instanceof NewCart);
		assertTrue(MainFragmentActivity.tab4.isChecked());
		Device.tap(main, R.id.tab_01);
		assertTrue(Device.shown(main) instanceof PhotoPrint);

		// Back from each print step returns to the step before it
		Device.choosePhotos(main, "Travel", 0);
		assertTrue(Device.shown(main) instanceof PrintSet);
		// Each back press is followed by an idle, so the fragment transaction has been committed
		// before shown is read.
		back(main);
		assertTrue(Device.shown(main) instanceof SelectPhotoDetail);
		back(main);
		assertTrue(Device.shown(main) instanceof SelectPhoto);
		back(main);
		assertTrue(Device.shown(main) instanceof PhotoPrint);
		back(main);
		// At the print home, back no longer pops a step; it asks before finishing.
		confirm(main.getString(R.string.is_finish_app));
		assertTrue(main.isFinishing());
	}

	@Test
	public void logoReturnsToTheIntro() throws Exception {
		MainFragmentActivity main = Device.startMain();
		Device.tap(main, R.id.main_logo);
		Device.follow(main, IntroActivity.class);
		assertTrue(main.isFinishing());
	}

	private static void back(MainFragmentActivity main) {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Device.idle();
	}

	private static void confirm(String message) {
		// A null result here throws a NullPointerException, which fails the test when no alert
		// shows the expected message.
		AlertDialog dialog = dialogSaying(message);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
	}

	/** The shown alert whose message holds the text, or null. */
	private static AlertDialog dialogSaying(String text) {
		// getShownDialogs also returns dialogs that have since been dismissed, hence the isShowing
		// check.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
				// List and custom dialogs may have no message, so null is skipped rather than
				// matched.
				if (message != null && message.toString().contains(text))
					return (AlertDialog) dialog;
			}
		}
		return null;
	}
}
