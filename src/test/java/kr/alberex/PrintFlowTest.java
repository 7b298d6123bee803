/*
 * Runs the photo-print flow through the app's own screens and then checks the rules beneath it
 * directly. The flow tests each write their own gallery into a temporary folder, start from the
 * intro, choose photos, change options per row, upload, and go on through the order summary and
 * delivery form to the payment screen's start and result. Shop replies are awaited with
 * Device.waitFor and Device.finishTasks, and uploaded files and the saved cart are read back from
 * the shop's server. The rule tests call CostManager, PrintSetManager and PrintOrderAdapter with
 * fixed arrays, or put DeliveryInfo straight into the main frame with a goods price.
 */
package kr.alberex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.alberex.activity.MainFragmentActivity;
import kr.alberex.adapter.PrintOrderAdapter;
import kr.alberex.fragment.PhotoPrint;
import kr.alberex.fragment.print.DeliveryInfo;
import kr.alberex.fragment.print.PrintOrder;
import kr.alberex.fragment.print.PrintSet;
import kr.alberex.fragment.print.PrintSetAll;
import kr.alberex.fragment.print.PrintSetDetail;
import kr.alberex.fragment.print.SelectPhotoDetail;
import kr.alberex.manager.CostManager;
import kr.alberex.manager.PrintSetManager;
import kr.co.kcp.android.payment.standard.PayDemoActivity;

/**
 * The photo-print flow, from choosing photos to the payment result, run from the app's start on
 * the stand-in shop; then the rules it rests on: prices, paper layouts, the delivery form and the
 * zipcode search.
 * The screen is made tall so that every row of the lists is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PrintFlowTest {

	/**
	 * The local form of the prepared number; it starts each uploaded file name and keys the cart
	 * query.
	 */
	private static final String USER = "01012345678";

	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	private Application app;

	@Before
	public void device() throws Exception {
		// Only the device is prepared here; each test adds the photos it needs.
		app = Device.prepare("+821012345678");
	}

	// ---- jobs, from the app's start ----

	@Test
	public void folderListShowsEachGalleryFolderWithItsCountAndThumbnail() throws Exception {
		// The gallery's first row is the only photo of its folder.
		Device.addPhoto(folder("Pictures/Travel"), "c.jpg", 800, 600, Color.RED, 1500000200000L);
		// Both Camera photos are blue, so the Camera thumbnail is blue whichever of the two it
		// shows.
		Device.addPhoto(folder("DCIM/Camera"), "a.jpg", 1600, 1200, Color.BLUE, 1500000000000L);
		Device.addPhoto(folder("DCIM/Camera"), "b.jpg", 600, 900, Color.BLUE, 1500000100000L);
		MainFragmentActivity main = Device.startMain();
		Device.tap(main, R.id.photo_print_start_bt);

		final ListView folders = (ListView) main.findViewById(R.id.select_photo_lv);
		// Three photos in two directories give two rows, one per folder.
		assertEquals(2, folders.getCount());
		// Thumbnails arrive after background loading, so they are polled until both rows show a
		// bitmap.
		Device.waitFor("the thumbnails", () -> bitmapOf(folders.getChildAt(0), R.id.select_photo_list_content_iv) != null
				&& bitmapOf(folders.getChildAt(1), R.id.select_photo_list_content_iv) != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			View row = folders.getChildAt(i);
			names.add(text(row, R.id.select_photo_list_content_tv));
			// The test does not fix the row order; each row is checked against its own folder
			// name.
			boolean camera = names.get(i).equals("Camera");
			assertEquals(camera ? "2장" : "1장", text(row, R.id.select_photo_list_content_conunt_tv));
			assertColour(camera ? Color.BLUE : Color.RED, centre(bitmapOf(row, R.id.select_photo_list_content_iv)));
		}
		assertTrue(names.toString(), names.contains("Camera") && names.contains("Travel"));
	}

	@Test
	public void choosingPhotosTogglesSelectsAllClearsAllAndHandsOnPathsAndShotDates() throws Exception {
		Device.addGallery(sdcard.getRoot());
		String a = Device.photos.get(0)[0], aDate = Device.photos.get(0)[1];
		String b = Device.photos.get(1)[0], bDate = Device.photos.get(1)[1];
		MainFragmentActivity main = Device.startMain();
		Device.choosePhotos(main, "Camera");
		// Called with no positions, choosePhotos taps complete with nothing chosen, and the screen
		// must not move on.
		assertTrue("complete with none chosen stays", Device.shown(main) instanceof SelectPhotoDetail);

		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.select_photo_detail_gv);
		assertEquals(2, grid.getCount());
		Device.tapItem(grid, 0);
		// Checked state is read from each laid-out cell's ToggleButton, not from the adapter.
		assertArrayEquals(new boolean[] { true, false }, checked(grid));
		Device.tapItem(grid, 0);
		assertArrayEquals(new boolean[] { false, false }, checked(grid));
		Device.tap(main, R.id.select_photo_detail_allcheck_bt);
		assertArrayEquals(new boolean[] { true, true }, checked(grid));
		Device.tap(main, R.id.select_photo_detail_alluncheck_bt);
		assertArrayEquals(new boolean[] { false, false }, checked(grid));
		Device.tap(main, R.id.select_photo_detail_complete_bt);
		assertTrue(Device.shown(main) instanceof SelectPhotoDetail);

		// The grid shows the newest first.
		Device.tapItem(grid, 1);
		// Position 0 is b, the newer shot; tapping 1 before 0 still hands on b before a.
		Device.tapItem(grid, 0);
		Device.tap(main, R.id.select_photo_detail_complete_bt);
		assertTrue(Device.shown(main) instanceof PrintSet);
		// "paths" and "dates" are parallel lists: the shot date at index i belongs to the path at
		// index i.
		assertEquals(Arrays.asList(b, a), Device.shown(main).getArguments().getStringArrayList("paths"));
		assertEquals(Arrays.asList(bDate, aDate), Device.shown(main).getArguments().getStringArrayList("dates"));

		// Back returns to the detail grid, where select-all hands the paths on in the order a then
		// b.
		back(main);
		Device.tap(main, R.id.select_photo_detail_allcheck_bt);
		Device.tap(main, R.id.select_photo_detail_complete_bt);
		assertEquals(Arrays.asList(a, b), Device.shown(main).getArguments().getStringArrayList("paths"));
		assertEquals(Arrays.asList(aDate, bDate), Device.shown(main).getArguments().getStringArrayList("dates"));
	}

	@Test
	public void printSettingsSetEachPhotosOptionsAndDeleteTakesThemAlong() throws Exception {
		String small = Device.addPhoto(folder("DCIM/Camera"), "small.jpg", 600, 900, Color.GREEN, 1500000100000L);
		Device.addPhoto(folder("DCIM/Camera"), "big.jpg", 2000, 2000, Color.BLUE, 1500000200000L);
		MainFragmentActivity main = Device.startMain();
		Device.choosePhotos(main, "Camera", 0, 1);
		// Row 0 is big, the newer of the two shots.
		View big = row(main, R.id.print_set_lv, 0);
		String fit = main.getString(R.string.print_fit), notFit = main.getString(R.string.print_not_fit);

		assertEquals("4x6", text(big, R.id.print_set_size_tv));
		assertEquals(fit, text(big, R.id.print_set_fit_tv));
		// Sizes run 3x5, 4x6, 5x7, 8x10: four ups from 4x6 stop at 8x10, and four downs from there
		// stop at 3x5, so neither end wraps around.
		tapTimes(big, R.id.print_set_size_up_iv, 4);
		assertEquals("8x10", text(big, R.id.print_set_size_tv));
		assertEquals(notFit, text(big, R.id.print_set_fit_tv));
		tapTimes(big, R.id.print_set_size_down_iv, 4);
		assertEquals("3x5", text(big, R.id.print_set_size_tv));
		assertEquals(fit, text(big, R.id.print_set_fit_tv));

		// Quantity goes 1 to 2, then two downs end at 1, not 0.
		tapTimes(big, R.id.print_set_quan_up_iv, 1);
		assertEquals("2", text(big, R.id.print_set_quan_tv));
		tapTimes(big, R.id.print_set_quan_down_iv, 2);
		assertEquals("1", text(big, R.id.print_set_quan_tv));

		pick(big, R.id.print_set_paper_tv, 1);
		assertEquals("유테꽉찬", text(big, R.id.print_set_paper_tv));
		pick(big, R.id.print_set_light_tv, 1);
		assertEquals("스튜디오광", text(big, R.id.print_set_light_tv));

		// The date stamp redraws the preview as the print: 3x5 with the white border of its paper.
		Device.waitFor("the thumbnail", () -> bitmapOf(big, R.id.print_set_list_content_iv) != null);
		pick(big, R.id.print_set_shot_tv, 0);
		assertEquals("날짜표시", text(big, R.id.print_set_shot_tv));
		Bitmap preview = bitmapOf(big, R.id.print_set_list_content_iv);
		// A 3x5 print is previewed as a 1050 by 1500 bitmap: its corner pixel is the paper's white
		// border and its centre the blue photo.
		assertEquals(1050, preview.getWidth());
		assertEquals(1500, preview.getHeight());
		assertColour(Color.WHITE, preview.getPixel(4, 4));
		assertColour(Color.BLUE, centre(preview));

		// Deleting row 0 removes big's options together with its path and date, so the one row
		// left shows small's untouched defaults.
		big.findViewById(R.id.print_set_delete_iv).performClick();
		Device.idle();
		ListView rows = (ListView) main.findViewById(R.id.print_set_lv);
		assertEquals(1, rows.getCount());
		assertRow(rows.getChildAt(0), "4x6", "1", "무테꽉찬", "야외광", "날짜없음");
		assertEquals(Arrays.asList(small), Device.shown(main).getArguments().getStringArrayList("paths"));
		assertEquals(Arrays.asList("1500000100000"), Device.shown(main).getArguments().getStringArrayList("dates"));
	}

	@Test
	public void detailViewShowsOnePhotoOnItsPaperAndHandsBackItsOptions() throws Exception {
		Device.addGallery(sdcard.getRoot());
		MainFragmentActivity main = Device.startMain();
		Device.choosePhotos(main, "Camera", 0, 1);
		// Opens the detail view at row 0, which shows the green photo b first.
		row(main, R.id.print_set_lv, 0).findViewById(R.id.print_set_big_iv).performClick();
		Device.idle();
		assertTrue(Device.shown(main) instanceof PrintSetDetail);

		// Paper 무테꽉찬 leaves the sheet around the photo empty; 유테꽉찬 makes it white.
		View screen = main.findViewById(android.R.id.content);
		Bitmap preview = preview(main);
		// Alpha 0 at (1,1): around the photo the sheet is left transparent.
		assertEquals(0, Color.alpha(preview.getPixel(1, 1)));
		assertColour(Color.GREEN, centre(preview));
		Device.tap(main, R.id.set_right_iv);
		// set_right_iv moves to the second photo, a, which is blue.
		assertColour(Color.BLUE, centre(preview(main)));
		pick(screen, R.id.print_set_detail_paper_tv, 1);
		preview = preview(main);
		assertColour(Color.WHITE, preview.getPixel(1, 1));
		// Until the date stamp is chosen, no pixel passes the yellow test.
		assertEquals(0, yellow(preview));
		pick(screen, R.id.print_set_detail_shot_tv, 0);
		assertTrue("no date stamp", yellow(preview(main)) > 0);

		// These changes apply to the photo now shown, a; going left to b shows its own 4x6 and 1.
		Device.tap(main, R.id.print_set_detail_size_up_iv);
		Device.tap(main, R.id.print_set_detail_quan_up_iv);
		assertEquals("5x7", text(main, R.id.print_set_detail_size_tv));
		assertEquals("2", text(main, R.id.print_set_detail_quan_tv));

		Device.tap(main, R.id.set_left_iv);
		assertEquals("4x6", text(main, R.id.print_set_detail_size_tv));
		assertEquals("1", text(main, R.id.print_set_detail_quan_tv));

		// Leaving the detail view hands each photo's options back to the settings list: row 1,
		// photo a, carries everything set above.
		Device.tap(main, R.id.print_process_foot03);
		assertTrue(Device.shown(main) instanceof PrintSet);
		assertRow(row(main, R.id.print_set_lv, 0), "4x6", "1", "무테꽉찬", "야외광", "날짜없음");
		assertRow(row(main, R.id.print_set_lv, 1), "5x7", "2", "유테꽉찬", "야외광", "날짜표시");
	}

	@Test
	public void setAllGivesEveryPhotoTheSameOptions() throws Exception {
		Device.addGallery(sdcard.getRoot());
		MainFragmentActivity main = Device.startMain();
		Device.choosePhotos(main, "Camera", 0, 1);
		Device.tap(main, R.id.print_process_foot04);
		assertTrue(Device.shown(main) instanceof PrintSetAll);

		View screen = main.findViewById(android.R.id.content);
		// Index 3 of the size list is 8x10, and index 3 of the paper list is 유테원본비율.
		pick(screen, R.id.print_set_detail_size_btn, 3);
		Device.tap(main, R.id.print_set_detail_quan_up_rl);
		pick(screen, R.id.print_set_detail_paper_btn, 3);
		pick(screen, R.id.print_set_detail_light_btn, 1);
		pick(screen, R.id.print_set_detail_shot_btn, 0);
		Device.tap(main, R.id.print_process_foot03);

		assertTrue(Device.shown(main) instanceof PrintSet);
		for (int i = 0; i < 2; i++)
			assertRow(row(main, R.id.print_set_lv, i), "8x10", "2", "유테원본비율", "스튜디오광", "날짜표시");

		// with only a typed quantity, every photo gets the options the set-all screen shows
		Device.tap(main, R.id.print_process_foot04);
		// The set-all screen reopens at its defaults, not at the options applied last time.
		assertEquals("무테꽉찬", text(main, R.id.print_set_detail_paper_btn));
		setText(main, R.id.print_set_detail_quan_btn, "5");
		Device.tap(main, R.id.print_process_foot03);
		for (int i = 0; i < 2; i++)
			assertRow(row(main, R.id.print_set_lv, i), "4x6", "5", "무테꽉찬", "야외광", "날짜없음");

		// an emptied quantity box counts as the 1 it starts with
		Device.tap(main, R.id.print_process_foot04);
		// An emptied box read as 1, then one down, still gives 1.
		setText(main, R.id.print_set_detail_quan_btn, "");
		Device.tap(main, R.id.print_set_detail_quan_down_rl);
		Device.tap(main, R.id.print_process_foot03);
		for (int i = 0; i < 2; i++)
			assertRow(row(main, R.id.print_set_lv, i), "4x6", "1", "무테꽉찬", "야외광", "날짜없음");
	}

	@Test
	public void uploadPostsExactlyThePhotosLeftThenOpensTheOrderSummary() throws Exception {
		// Three photos, so the grid shows three, two, one, and positions 0, 1 and 2 choose all
		// three, newest first.
		File camera = folder("DCIM/Camera");
		Device.addPhoto(camera, "one.jpg", 800, 600, Color.RED, 1500000000000L);
		Device.addPhoto(camera, "two.jpg", 800, 600, Color.GREEN, 1500000100000L);
		Device.addPhoto(camera, "three.jpg", 800, 600, Color.BLUE, 1500000200000L);
		MainFragmentActivity main = Device.startMain();
		Device.choosePhotos(main, "Camera", 0, 1, 2);
		// Copied before any deletes, so the indices still match the three original rows.
		List<String> chosen = new ArrayList<String>(Device.shown(main).getArguments().getStringArrayList("paths"));

		// Row 0 becomes 5x7 with 1, row 1 becomes 5 and is then deleted, and row 2 becomes 3.
		tapTimes(row(main, R.id.print_set_lv, 0), R.id.print_set_size_up_iv, 1);
		tapTimes(row(main, R.id.print_set_lv, 1), R.id.print_set_quan_up_iv, 4);
		tapTimes(row(main, R.id.print_set_lv, 2), R.id.print_set_quan_up_iv, 2);
		row(main, R.id.print_set_lv, 1).findViewById(R.id.print_set_delete_iv).performClick();
		Device.idle();

		PrintOrder order = upload(main);
		String[] fileNames = order.getArguments().getStringArray("fileNames");
		assertEquals(2, fileNames.length);
		// Each name carries the user, size, quantity, paper, light and date option, with the
		// upload's index as its last part: 0 and 1 for the two rows left.
		assertTrue(fileNames[0], fileNames[0].startsWith(USER + "_5x7_1_무테꽉찬_야외광_날짜없음_") && fileNames[0].endsWith("_0"));
		assertTrue(fileNames[1], fileNames[1].startsWith(USER + "_4x6_3_무테꽉찬_야외광_날짜없음_") && fileNames[1].endsWith("_1"));
		// The shop's stored copy must match the original bytes; the second upload is the third
		// chosen photo, since the middle one was deleted.
		assertArrayEquals(Files.readAllBytes(Paths.get(chosen.get(0))), fromShop("cart_photo/" + URLEncoder.encode(fileNames[0], "UTF-8") + ".jpg"));
		assertArrayEquals(Files.readAllBytes(Paths.get(chosen.get(2))), fromShop("cart_photo/" + URLEncoder.encode(fileNames[1], "UTF-8") + ".jpg"));

		ListView summary = (ListView) main.findViewById(R.id.order_lv);
		assertEquals(2, summary.getCount());
		assertEquals("5x7", text(summary.getChildAt(0), R.id.order_size_tv));
		assertEquals("3", text(summary.getChildAt(1), R.id.order_quan_tv));

		// Back from the summary returns to the settings as they were.
		back(main);
		// Back restores the settings as they were, without the deleted row.
		assertTrue(Device.shown(main) instanceof PrintSet);
		assertRow(row(main, R.id.print_set_lv, 0), "5x7", "1", "무테꽉찬", "야외광", "날짜없음");
		assertRow(row(main, R.id.print_set_lv, 1), "4x6", "3", "무테꽉찬", "야외광", "날짜없음");
	}

	@Test
	public void uploadWithoutNetworkOrRefusedByTheShopOpensNoOrderSummary() throws Exception {
		Device.addGallery(sdcard.getRoot());
		MainFragmentActivity main = Device.startMain();
		Device.choosePhotos(main, "Camera", 0, 1);

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// The current network is kept so that it can be restored after the offline attempt.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Device.tap(main, R.id.print_process_foot03);
		assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertTrue(Device.shown(main) instanceof PrintSet);

		// The first photo is emptied after it was chosen: the shop refuses it.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Opening the first chosen path for output and closing it truncates the file to zero bytes
		// before the second attempt.
		new FileOutputStream(Device.shown(main).getArguments().getStringArrayList("paths").get(0)).close();
		Device.tap(main, R.id.print_process_foot03);
		// Waits for the upload tasks, so the alert they post is showing before the dialogs are
		// counted.
		Device.finishTasks();
		int alerts = 0;
		// Counted by exact message; several alerts may show, and the test needs only one.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) dialog).getMessage())
					.equals("파일업로드가 제대로 되지 않았습니다.\n네트워크를 확인하여 주십시오."))
				alerts++;
		assertTrue("no error alert", alerts > 0);
		assertTrue(Device.shown(main) instanceof PrintSet);
	}

	@Test
	public void orderSummaryPricesEachPhotoSavesTheCartAndOrdersTheTotal() throws Exception {
		Device.addGallery(sdcard.getRoot());
		MainFragmentActivity main = Device.startMain();
		Device.choosePhotos(main, "Camera", 0, 1);
		View first = row(main, R.id.print_set_lv, 0);
		// Row 0 becomes 5x7 with a quantity of 2.
		tapTimes(first, R.id.print_set_size_up_iv, 1);
		tapTimes(first, R.id.print_set_quan_up_iv, 1);

		PrintOrder order = upload(main);
		ListView summary = (ListView) main.findViewById(R.id.order_lv);
		// With the shop's prices, 5x7 is 900, so 2 cost 1,800; 4x6 is 500, so the total is 3
		// prints for 1,800 + 500 = 2,300.
		assertOrderRow(summary.getChildAt(0), "5x7", "2", "900", "1,800");
		assertOrderRow(summary.getChildAt(1), "4x6", "1", "500", "500");
		assertEquals("3", text(summary.getChildAt(1), R.id.print_order_total_count));
		assertEquals("2,300", text(summary.getChildAt(1), R.id.print_order_total_cost));

		Device.tap(main, R.id.print_process_foot01);
		// The cart button is hidden once the cart is saved, so its visibility marks the end of the
		// save.
		Device.waitFor("the saved cart", () -> main.findViewById(R.id.print_process_foot01).getVisibility() == View.GONE);
		assertEquals(main.getString(R.string.save_cart), ShadowToast.getTextOfLatestToast());
		// The saved cart is looked up on the shop by the user id and must name the first uploaded
		// file.
		String carts = new String(fromShop("php/cart_list.php?user_id=" + USER), StandardCharsets.UTF_8);
		assertTrue(carts, carts.contains(order.getArguments().getStringArray("fileNames")[0]));

		Device.tap(main, R.id.print_process_foot03);
		assertTrue(Device.shown(main) instanceof DeliveryInfo);
		// Goods arrive without separators; the cost adds the parcel fee of 2500, giving 2300 +
		// 2500 = 4800.
		assertEquals("2300", text(main, R.id.input_goods));
		assertEquals("4800", text(main, R.id.input_cost));
	}

	@Test
	public void orderGivesAnOrderNumberAndOpensThePaymentWithTheOrder() throws Exception {
		// Installed first, so the order reaches the payment screen instead of the install prompt.
		installSecurityApp();
		MainFragmentActivity main = startToDeliveryInfo();
		IntentForResult payment = orderAndConfirm(main);

		assertEquals(PayDemoActivity.class.getName(), payment.intent.getComponent().getClassName());
		assertEquals(MainFragmentActivity.ACTIVITY_PAYDEMO, payment.requestCode);
		Bundle extras = payment.intent.getExtras();
		assertEquals("홍길동", extras.getString("orderName"));
		// Two 4x6 prints at 500 each give goods of 1000, plus the 2500 parcel fee, for 3500.
		assertEquals("3500", extras.getString("cost"));
		assertEquals("hong@example.com", extras.getString("email"));
		// The three parts of the phone number are joined without separators.
		assertEquals("0515551234", extras.getString("phone"));
		assertEquals("01012345678", extras.getString("mobile"));
		assertTrue(extras.getString("orderNum"), extras.getString("orderNum").matches("\\d{12}"));
		// Once the payment screen has been started, the main screen is back at the print home.
		assertTrue(Device.shown(main) instanceof PhotoPrint);
	}

	@Test
	public void unpaidPaymentResultIsToldOnTheMainScreen() throws Exception {
		installSecurityApp();
		MainFragmentActivity main = startToDeliveryInfo();
		IntentForResult payment = orderAndConfirm(main);

		// The payment activity is built from the very intent that was started, and its result code
		// is fed back to main with no result data.
		PayDemoActivity pay = Robolectric.buildActivity(PayDemoActivity.class, payment.intent).setup().get();
		shadowOf(main).receiveResult(payment.intent, shadowOf(pay).getResultCode(), null);
		Device.idle();
		assertEquals("결과 알수 없음 (취소 또는 오류 발생)", ShadowToast.getTextOfLatestToast());
	}

	// ---- rules ----

	@Test
	public void unitPriceIsTheSizePricePlusTheLightSurchargeAndTheSummaryAddsItUp() {
		String[] names = { "3x5", "4x6", "5x7", "8x10" };
		String[] costs = { "300", "400", "800", "1500" };
		int[] size = { 3, 0 }, quantity = { 2, 1 }, paper = { 0, 0 }, light = { 0, 1 };
		// With these costs, size 3 on light 0 is 1600, 100 over its listed 1500, while size 0 on
		// light 1 stays at its listed 300; the total is 2 × 1600 + 1 × 300 = 3500.
		assertEquals("1600", new CostManager().getCost(3, 0, costs));
		assertEquals("300", new CostManager().getCost(0, 1, costs));
		assertEquals("3500", new CostManager().getTotalCost(size, light, quantity, costs));

		List<String> photos = Arrays.asList(folder("x.jpg").getPath(), folder("y.jpg").getPath());
		PrintOrderAdapter adapter = new PrintOrderAdapter(app, new ArrayList<String>(photos),
				size, quantity, paper, light, names, costs);
		// The adapter shows prices with thousands separators, while CostManager returns plain
		// digits.
		assertOrderRow(adapter.getView(0, null, null), "8x10", "2", "1,600", "3,200");
		View last = adapter.getView(1, null, null);
		assertOrderRow(last, "3x5", "1", "300", "300");
		assertEquals("3", text(last, R.id.print_order_total_count));
		assertEquals("3,500", text(last, R.id.print_order_total_cost));
	}

	@Test
	public void paperLayoutsFillTheSheetOrKeepThePhotosShapeWithOrWithoutABorder() {
		PrintSetManager psm = new PrintSetManager();
		// On 4x6 (1200x1800): a landscape photo 1600x1200 and a portrait one 600x1000.
		assertEquals(new Rect(0, 0, 1200, 1800), psm.getRect(0, "", 1200, 1800, 1600, 1200));
		// Paper 0 fills the whole sheet whatever the photo's shape; paper 1 fills it inside a
		// 10-pixel border.
		assertEquals(new Rect(0, 0, 1200, 1800), psm.getRect(0, "", 1200, 1800, 600, 1000));
		assertEquals(new Rect(10, 10, 1190, 1790), psm.getRect(1, "", 1200, 1800, 1600, 1200));
		assertEquals(new Rect(10, 10, 1190, 1790), psm.getRect(1, "", 1200, 1800, 600, 1000));
		// Paper 2 keeps the shape: 1600x1200 scaled to width 1200 is 900 high, centred at (1800 −
		// 900) / 2 = 450; 600x1000 scaled to height 1800 is 1080 wide, centred at (1200 − 1080) /
		// 2 = 60.
		assertEquals(new Rect(0, 450, 1200, 1350), psm.getRect(2, "", 1200, 1800, 1600, 1200));
		assertEquals(new Rect(60, 0, 1140, 1800), psm.getRect(2, "", 1200, 1800, 600, 1000));
		// Paper 3 keeps the shape inside the border, and its expected rectangles are taken as
		// given.
		assertEquals(new Rect(10, 464, 1190, 1336), psm.getRect(3, "", 1200, 1800, 1600, 1200));
		assertEquals(new Rect(73, 10, 1127, 1790), psm.getRect(3, "", 1200, 1800, 600, 1000));
	}

	@Test
	public void deliveryFormChecksEachFieldAddsTheFeeForParcelsAndAsksForTheSecurityApp() {
		MainFragmentActivity main = showDeliveryInfo("1000");
		assertEquals("1000", text(main, R.id.input_goods));
		// Parcel delivery is the default: 1000 of goods plus 2500 comes to 3500; mail drops the
		// fee, and tapping an already chosen method changes nothing.
		assertEquals("3500", text(main, R.id.input_cost));
		Device.tap(main, R.id.check_mail);
		assertEquals("1000", text(main, R.id.input_cost));
		Device.tap(main, R.id.check_mail);
		assertEquals("1000", text(main, R.id.input_cost));
		Device.tap(main, R.id.check_delivery);
		assertEquals("3500", text(main, R.id.input_cost));
		Device.tap(main, R.id.check_delivery);
		assertEquals("3500", text(main, R.id.input_cost));

		// Fields are checked in a fixed order, and each missing one is refused with its own toast
		// until it is filled.
		assertOrderRefused(main, R.string.input_name_plz);
		setText(main, R.id.input_name, "홍길동");
		assertOrderRefused(main, R.string.input_addr1_plz);
		setText(main, R.id.input_addr, "부산광역시 해운대구 우동 1411");
		assertOrderRefused(main, R.string.input_addr2_plz);
		setText(main, R.id.input_detail_addr, "101호");
		assertOrderRefused(main, R.string.input_email_plz);
		// Each of these is refused: no @, no dot after the @, and two @ signs.
		for (String wrong : new String[] { "hong.example.com", "hong@example", "hong@@example.com" }) {
			setText(main, R.id.input_email, wrong);
			assertOrderRefused(main, R.string.no_email_form);
		}
		setText(main, R.id.input_email, "hong@example.com");
		assertOrderRefused(main, R.string.input_mobile_plz);
		setText(main, R.id.input_mobile_phone01, "010");
		setText(main, R.id.input_mobile_phone02, "1234");
		// A mobile number with its third part empty is still refused.
		assertOrderRefused(main, R.string.input_mobile_plz);
		setText(main, R.id.input_mobile_phone03, "5678");

		// Without the security app: the market dialog, whose button opens its market page.
		Device.tap(main, R.id.print_process_foot03);
		// The dialog's title names the missing app, and its positive button opens that app's
		// market page.
		AlertDialog market = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(market).getTitle().toString().startsWith("웹백신이 설치되어있지 않습니다."));
		market.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("market://details?id=kr.co.shiftworks.vguardweb", page.getDataString());

		// Cancel on the form leaves the order and shows the print home.
		Device.tap(main, R.id.print_process_foot01);
		assertTrue("cancel returns to the print home", Device.shown(main) instanceof PhotoPrint);
	}

	@Test
	public void zipcodeSearchNeedsAKeywordListsTheShopsMatchesAndAPickFillsTheAddress() {
		MainFragmentActivity main = showDeliveryInfo("1000");
		// With an empty keyword, the search only shows a notice, which its button closes.
		Device.tap(main, R.id.addr_search_btn);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertTrue(hasText(notice.getWindow().getDecorView(), main.getString(R.string.zipcode_notice)));
		notice.findViewById(R.id.button1).performClick();
		assertFalse(notice.isShowing());

		setText(main, R.id.input_zipcode, "역삼동");
		Device.tap(main, R.id.addr_search_btn);
		Dialog results = ShadowDialog.getLatestDialog();
		ListView matches = (ListView) results.findViewById(R.id.list);
		// text2 shows the match count, which equals the list's item count.
		assertEquals("3", ((TextView) results.findViewById(R.id.text2)).getText().toString());
		assertEquals(3, matches.getCount());
		// Each match is a map with "zipcode" and "address" keys.
		HashMap<?, ?> second = (HashMap<?, ?>) matches.getItemAtPosition(1);
		assertEquals("06236", second.get("zipcode"));
		assertEquals("서울특별시 강남구 역삼동 736-5", second.get("address"));

		// A pick closes the results and fills the post and address fields from the chosen map.
		Device.tapItem(matches, 1);
		assertFalse(results.isShowing());
		assertEquals("06236", text(main, R.id.input_post));
		assertEquals("서울특별시 강남구 역삼동 736-5", text(main, R.id.input_addr));
	}

	// ---- helpers ----

	private File folder(String path) {
		return new File(sdcard.getRoot(), path);
	}

	private void installSecurityApp() {
		// Registering the package under its name is enough for the app's installed-package check.
		PackageInfo vguard = new PackageInfo();
		vguard.packageName = "kr.co.shiftworks.vguardweb";
		vguard.applicationInfo = new ApplicationInfo();
		vguard.applicationInfo.packageName = vguard.packageName;
		shadowOf(app.getPackageManager()).installPackage(vguard);
	}

	/** From the start: both Camera photos as they come, uploaded and ordered at once. */
	private MainFragmentActivity startToDeliveryInfo() throws Exception {
		Device.addGallery(sdcard.getRoot());
		MainFragmentActivity main = Device.startMain();
		Device.choosePhotos(main, "Camera", 0, 1);
		upload(main);
		Device.tap(main, R.id.print_process_foot03);
		assertTrue(Device.shown(main) instanceof DeliveryInfo);
		return main;
	}

	/** Fills the delivery form, orders, and confirms the completion dialog; returns the payment's start. */
	private static IntentForResult orderAndConfirm(final MainFragmentActivity main) throws Exception {
		// The address is not typed: it is filled by picking the first zipcode match for the
		// keyword.
		setText(main, R.id.input_name, "홍길동");
		setText(main, R.id.input_zipcode, "해운대");
		Device.tap(main, R.id.addr_search_btn);
		Device.tapItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 0);
		setText(main, R.id.input_detail_addr, "101호");
		setText(main, R.id.input_email, "hong@example.com");
		setText(main, R.id.input_mobile_phone01, "010");
		setText(main, R.id.input_mobile_phone02, "1234");
		setText(main, R.id.input_mobile_phone03, "5678");
		setText(main, R.id.input_phone_number01, "051");
		setText(main, R.id.input_phone_number02, "555");
		setText(main, R.id.input_phone_number03, "1234");
		Device.tap(main, R.id.print_process_foot03);

		final String complete = main.getString(R.string.delivery_complete);
		// The completion dialog appears only after the shop has answered the order, so it is
		// polled for up to 20 seconds.
		Device.waitFor("the completion dialog", () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && complete.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		// The payment screen is started for a result, so it is read from the started-for-result
		// queue.
		IntentForResult payment = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull("no payment screen", payment);
		return payment;
	}

	/** The delivery form on its own, for an order of the given goods price. */
	private static MainFragmentActivity showDeliveryInfo(String goods) {
		// Puts the form straight into the main frame, skipping photos and upload; the only
		// argument it receives is the goods price under "cost".
		MainFragmentActivity main = Device.startMain();
		Bundle args = new Bundle();
		args.putString("cost", goods);
		DeliveryInfo form = new DeliveryInfo();
		form.setArguments(args);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_fram_fr, form).commit();
		Device.idle();
		return main;
	}

	private static void assertOrderRefused(Activity main, int message) {
		// Cleared first, so a toast from an earlier step cannot satisfy the check.
		ShadowToast.reset();
		Device.tap(main, R.id.print_process_foot03);
		assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast());
	}

	private static PrintOrder upload(final MainFragmentActivity main) throws Exception {
		Device.tap(main, R.id.print_process_foot03);
		// Uploading is awaited until the order summary fragment is shown, then idled so its list
		// is laid out.
		Device.waitFor("the order summary", () -> Device.shown(main) instanceof PrintOrder);
		Device.idle();
		return (PrintOrder) Device.shown(main);
	}

	/** The large preview of the detail view, once drawn. */
	private static Bitmap preview(Activity main) throws Exception {
		// Preview drawing runs as AsyncTasks, so the tasks started so far are finished first.
		Device.finishTasks();
		Bitmap bitmap = bitmapOf(main.findViewById(android.R.id.content), R.id.set_pic_iv);
		assertNotNull("no preview", bitmap);
		return bitmap;
	}

	private static byte[] fromShop(String path) throws Exception {
		// Reads the bytes the shop serves at the given path, whether an uploaded photo or a cart
		// list.
		try (InputStream in = new URL("https://m.printshop.example/" + path).openStream()) {
			return in.readAllBytes();
		}
	}

	private static void back(MainFragmentActivity main) {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Device.idle();
	}

	private static View row(Activity main, int listId, int position) {
		// getChildAt indexes laid-out rows only, so a row that is off screen would be null.
		View row = ((ListView) main.findViewById(listId)).getChildAt(position);
		assertNotNull("no row " + position, row);
		return row;
	}

	private static void tapTimes(View row, int id, int times) {
		for (int i = 0; i < times; i++)
			assertTrue(row.findViewById(id).performClick());
		Device.idle();
	}

	/** Taps a picker and chooses an item of the list dialog it opens; the choice is handled at once. */
	private static void pick(View parent, int id, int item) {
		assertTrue(parent.findViewById(id).performClick());
		Device.idle();
		// The choice is made on the latest alert dialog, which the tap above has opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static boolean[] checked(AdapterView<?> grid) {
		boolean[] checked = new boolean[grid.getCount()];
		// Reads the toggle of every cell the grid has laid out, in position order.
		for (int i = 0; i < checked.length; i++)
			checked[i] = ((ToggleButton) grid.getChildAt(i).findViewById(R.id.select_photo_detail_list_content_bg_iv)).isChecked();
		return checked;
	}

	private static void assertRow(View row, String size, String quantity, String paper, String light, String shot) {
		assertEquals(size, text(row, R.id.print_set_size_tv));
		assertEquals(quantity, text(row, R.id.print_set_quan_tv));
		assertEquals(paper, text(row, R.id.print_set_paper_tv));
		assertEquals(light, text(row, R.id.print_set_light_tv));
		assertEquals(shot, text(row, R.id.print_set_shot_tv));
	}

	private static void assertOrderRow(View row, String size, String quantity, String unitPrice, String total) {
		assertEquals(size, text(row, R.id.order_size_tv));
		assertEquals(quantity, text(row, R.id.order_quan_tv));
		assertEquals(unitPrice, text(row, R.id.order_cost_tv));
		assertEquals(total, text(row, R.id.order_total_tv));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void setText(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static boolean hasText(View view, String text) {
		// Searched depth first for an exact match of the whole text.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (hasText(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	private static Bitmap bitmapOf(View parent, int id) {
		Drawable drawable = ((ImageView) parent.findViewById(id)).getDrawable();
		// Null until a bitmap has been set, which waitFor uses to tell when loading has finished.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/** Pixels of the date stamp's yellow. */
	private static int yellow(Bitmap bitmap) {
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int pixel = bitmap.getPixel(x, y);
				// Yellow here means red and green over 200 and blue under 100, as the date stamp
				// draws.
				if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) < 100)
					count++;
			}
		return count;
	}

	private static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** JPEG colours come back close to, not exactly, what was saved. */
	private static void assertColour(int expected, int pixel) {
		// Opaque, and each channel within 39 of the expected, which allows for JPEG's loss.
		boolean near = Color.alpha(pixel) == 255 && Math.abs(Color.red(pixel) - Color.red(expected)) < 40
				&& Math.abs(Color.green(pixel) - Color.green(expected)) < 40 && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 40;
		assertTrue("colour " + Integer.toHexString(pixel) + " is not near " + Integer.toHexString(expected), near);
	}
}
