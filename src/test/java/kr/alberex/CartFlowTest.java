package kr.alberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.alberex.activity.MainFragmentActivity;
import kr.alberex.fragment.cart.CartSet;
import kr.alberex.fragment.cart.NewCart;
import kr.alberex.fragment.print.DeliveryInfo;
import kr.alberex.fragment.print.PrintOrder;
import kr.alberex.fragment.print.PrintSetDetail;
import kr.alberex.fragment.print.SelectPhoto;
import kr.alberex.fragment.print.SelectPhotoDetail;
import kr.alberex.manager.HttpsManager;
import kr.alberex.model.CartListModel;
import kr.alberex.model.CartModel;
import kr.alberex.model.SelectPhotoModel;
import kr.alberex.utils.ImageDownloader;
import kr.alberex.vo.UrlInfo;

/**
 * The cart list, cart edit and cart thumbnails from the app's start, on carts made as the app
 * makes them: photos chosen, uploaded and saved to the cart on the order summary. Each test has
 * its own phone number, so its carts at the shop are its own.
 */
@RunWith(RobolectricTestRunner.class)
public class CartFlowTest {

	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	private MainFragmentActivity main;
	private String userId;
	private long shotDate = 1500000000000L;

	@Test
	public void cartListShowsEachCartAndOrdersOrDeletesTheSelected() throws Exception {
		start("1000014");
		folder("Camera", Color.BLUE, Color.GREEN, Color.RED);
		folder("Travel", Color.YELLOW);
		main = Device.startMain();

		// cart A: 4x6 x1, 4x6 x2, 8x10 x1 = 500 + 1,000 + 1,600 won (light 야외광 adds 100 a print)
		Device.choosePhotos(main, "Camera", 0, 1, 2);
		tapIn(R.id.print_set_lv, 1, R.id.print_set_quan_up_iv);
		tapIn(R.id.print_set_lv, 2, R.id.print_set_size_up_iv);
		tapIn(R.id.print_set_lv, 2, R.id.print_set_size_up_iv);
		uploadAndSave();
		// cart B: 3x5 x1 = 400 won
		Device.choosePhotos(main, "Travel", 0);
		tapIn(R.id.print_set_lv, 0, R.id.print_set_size_down_iv);
		uploadAndSave();
		List<CartListModel> shop = shopCarts();
		assertEquals(2, shop.size());
		String cartA = shop.get(0).getCart_num(), cartB = shop.get(1).getCart_num();

		ListView carts = openCarts(2);
		assertEquals("4x6 - 3장\n8x10 - 1장", text(row(carts, 0), R.id.order_size_tv));
		assertEquals("4", text(row(carts, 0), R.id.order_quan_tv));
		assertEquals("3,100", text(row(carts, 0), R.id.order_total_tv));
		assertEquals("3x5 - 1장", text(row(carts, 1), R.id.order_size_tv));
		assertEquals("1", text(row(carts, 1), R.id.order_quan_tv));
		assertEquals("400", text(row(carts, 1), R.id.order_total_tv));

		// ordering or deleting with no cart selected only tells so
		Device.tap(main, R.id.print_process_foot03);
		assertEquals(main.getString(R.string.no_select_cart), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		Device.tap(main, R.id.print_process_foot01);
		assertEquals(main.getString(R.string.no_select_cart), ShadowToast.getTextOfLatestToast());
		assertEquals(2, shopCarts().size());

		// a tap selects a cart, a second tap lets it go
		Device.tapItem(carts, 0);
		assertTrue(((CheckBox) row(carts, 0).findViewById(R.id.new_cart_list_cb)).isChecked());
		assertTotals("4장", "3,100원");
		Device.tapItem(carts, 1);
		assertTotals("5장", "3,500원");
		Device.tapItem(carts, 0);
		assertTotals("1장", "400원");
		Device.tapItem(carts, 0);
		assertTotals("5장", "3,500원");

		Device.tap(main, R.id.print_process_foot03);
		assertTrue(Device.shown(main) instanceof DeliveryInfo);
		assertEquals(cartA + "," + cartB, Device.shown(main).getArguments().getString("cartNum"));
		assertEquals("3500", text(main.findViewById(R.id.input_goods)));

		// back on the cart list, delete cart A
		carts = openCarts(2);
		Device.tapItem(carts, 0);
		Device.tap(main, R.id.print_process_foot01);
		Device.waitFor("the cart list reloaded", () -> carts(main).getAdapter().getCount() == 1);
		Device.idle();
		assertEquals("3x5 - 1장", text(row(carts(main), 0), R.id.order_size_tv));
		assertTotals("0장", "0원");
		shop = shopCarts();
		assertEquals(1, shop.size());
		assertEquals(cartB, shop.get(0).getCart_num());
		// the deleted cart does not stay selected
		ShadowToast.reset();
		Device.tap(main, R.id.print_process_foot03);
		assertEquals(main.getString(R.string.no_select_cart), ShadowToast.getTextOfLatestToast());
		assertTrue(Device.shown(main) instanceof NewCart);
	}

	@Test
	public void editingACartDeletesChangesAndAddsPhotosAtTheShop() throws Exception {
		start("1000015");
		List<String> camera = folder("Camera", Color.GREEN, Color.RED, Color.BLUE);
		List<String> travel = folder("Travel", Color.YELLOW);
		main = Device.startMain();
		Device.choosePhotos(main, "Camera", 0, 1, 2);
		uploadAndSave();
		String blueImg = shopCarts().get(0).getList().get(2).getImg();

		ListView carts = openCarts(1);
		assertTrue(row(carts, 0).findViewById(R.id.edit_pic_bt).performClick());
		Device.idle();
		assertTrue(Device.shown(main) instanceof CartSet);
		ListView photos = (ListView) main.findViewById(R.id.print_set_lv);
		assertEquals(3, photos.getAdapter().getCount());

		// a saved photo is deleted at the shop at once
		tapIn(R.id.print_set_lv, 0, R.id.print_set_delete_iv);
		Device.waitFor("the photo deleted", () -> photos.getAdapter().getCount() == 2);
		List<CartModel> items = shopCarts().get(0).getList();
		assertEquals(2, items.size());
		assertEquals(camera.get(1), items.get(0).getPath());
		assertEquals(camera.get(2), items.get(1).getPath());

		// the red photo on 무테원본비율 with the date: its preview keeps the photo's shape, with
		// blank paper above it (a wide photo on tall paper)
		Device.idle();
		tapIn(R.id.print_set_lv, 0, R.id.print_set_paper_tv);
		pick(2);
		tapIn(R.id.print_set_lv, 0, R.id.print_set_shot_tv);
		pick(0);
		assertEquals("무테원본비율", text(row(photos, 0), R.id.print_set_paper_tv));
		assertEquals("날짜표시", text(row(photos, 0), R.id.print_set_shot_tv));
		Bitmap preview = bitmap(row(photos, 0).findViewById(R.id.print_set_list_content_iv));
		assertColour("preview middle", Color.RED, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
		assertColour("preview top", Color.WHITE, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 10));

		// the large view: one more print, back with it
		tapIn(R.id.print_set_lv, 0, R.id.print_set_big_iv);
		assertTrue(Device.shown(main) instanceof PrintSetDetail);
		Device.tap(main, R.id.print_set_detail_quan_up_iv);
		Device.tap(main, R.id.print_process_foot03);
		assertTrue(Device.shown(main) instanceof CartSet);
		assertEquals("2", text(row(photos(), 0), R.id.print_set_quan_tv));

		// add the yellow photo from the gallery
		Device.tap(main, R.id.print_process_foot01);
		assertTrue(Device.shown(main) instanceof SelectPhoto);
		openFolder("Travel");
		Device.tapItem((AdapterView<?>) main.findViewById(R.id.select_photo_detail_gv), 0);
		Device.tap(main, R.id.select_photo_detail_complete_bt);
		assertTrue(Device.shown(main) instanceof CartSet);
		assertEquals(3, photos().getAdapter().getCount());
		assertEquals(travel.get(0), photos().getAdapter().getItem(2));

		saveAndConfirm();
		items = shopCarts().get(0).getList();
		assertEquals(3, items.size());
		assertItem(items.get(0), camera.get(1), "1", "2", "2", "0");
		assertEquals("the unchanged photo is not sent again", blueImg, items.get(1).getImg());
		assertItem(items.get(2), travel.get(0), "1", "1", "0", "1");
		assertEquals(dateOf(travel.get(0)), items.get(2).getDate());
		assertColour("the added photo at the shop", Color.YELLOW, middle(shopPhoto(items.get(2).getImg())));
	}

	@Test
	public void cartRowsShowThePhotoTheShopHolds() throws Exception {
		start("1000016");
		folder("Camera", Color.RED, Color.BLUE);
		folder("Travel", Color.GREEN);
		main = Device.startMain();
		Device.choosePhotos(main, "Camera", 0, 1);
		uploadAndSave();
		Device.choosePhotos(main, "Travel", 0);
		uploadAndSave();

		ListView carts = openCarts(2);
		final ImageView first = (ImageView) row(carts, 0).findViewById(R.id.print_order_iv);
		final ImageView second = (ImageView) row(carts, 1).findViewById(R.id.print_order_iv);
		Device.waitFor("the cart photos", () -> first.getDrawable() instanceof BitmapDrawable && second.getDrawable() instanceof BitmapDrawable);
		assertColour("the first cart's first photo", Color.RED, middle(bitmap(first)));
		assertColour("the second cart's photo", Color.GREEN, middle(bitmap(second)));
	}

	/**
	 * Saving compares each photo with the cart as loaded: nothing changed goes back at once; else
	 * each changed photo is sent once, in order, named from its own options, with its own file.
	 * The green photo changes only its quantity (is_upload N), the red one its size and date
	 * stamp (is_upload Y).
	 */
	@Test
	public void savingSendsEachChangedPhotoOnceUnderItsOwnName() throws Exception {
		start("1000017");
		folder("Camera", Color.BLUE, Color.GREEN, Color.RED);
		main = Device.startMain();
		Device.choosePhotos(main, "Camera", 0, 1, 2);
		uploadAndSave();
		List<CartModel> before = shopCarts().get(0).getList();

		ListView carts = openCarts(1);
		assertTrue(row(carts, 0).findViewById(R.id.edit_pic_bt).performClick());
		Device.idle();
		Device.tap(main, R.id.print_process_foot03);
		assertTrue("nothing changed: straight back to the cart list", Device.shown(main) instanceof NewCart);
		for (int i = 0; i < 3; i++)
			assertEquals(before.get(i).getImg(), shopCarts().get(0).getList().get(i).getImg());

		carts = openCarts(1);
		assertTrue(row(carts, 0).findViewById(R.id.edit_pic_bt).performClick());
		Device.idle();
		tapIn(R.id.print_set_lv, 1, R.id.print_set_quan_up_iv);
		tapIn(R.id.print_set_lv, 2, R.id.print_set_size_up_iv);
		tapIn(R.id.print_set_lv, 2, R.id.print_set_shot_tv);
		pick(0);
		saveAndConfirm();

		List<CartModel> items = shopCarts().get(0).getList();
		assertEquals(before.get(0).getImg(), items.get(0).getImg());
		assertItem(items.get(1), before.get(1).getPath(), "1", "2", "0", "1");
		assertTrue(items.get(1).getImg(), items.get(1).getImg().startsWith(userId + "_4x6_2_무테꽉찬_야외광_날짜없음_"));
		assertTrue(items.get(1).getImg(), items.get(1).getImg().endsWith("_0"));
		assertItem(items.get(2), before.get(2).getPath(), "2", "1", "0", "0");
		assertTrue(items.get(2).getImg(), items.get(2).getImg().startsWith(userId + "_5x7_1_무테꽉찬_야외광_날짜표시_"));
		assertTrue(items.get(2).getImg(), items.get(2).getImg().endsWith("_1"));
		assertColour("the green photo at the shop", Color.GREEN, middle(shopPhoto(items.get(1).getImg())));
		assertColour("the red photo at the shop", Color.RED, middle(shopPhoto(items.get(2).getImg())));
		assertEquals("4x6 - 3장\n5x7 - 1장", text(row(openCarts(1), 0), R.id.order_size_tv));

		// a changed photo that the shop refuses ends the save with the error alert; the edit stays
		assertTrue(row(carts(main), 0).findViewById(R.id.edit_pic_bt).performClick());
		Device.idle();
		tapIn(R.id.print_set_lv, 2, R.id.print_set_size_up_iv);
		new FileOutputStream(before.get(2).getPath()).close();
		Device.tap(main, R.id.print_process_foot03);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.finishTasks();
		assertTrue("the edit stays", Device.shown(main) instanceof CartSet);
		assertEquals("파일업로드가 제대로 되지 않았습니다.\n네트워크를 확인하여 주십시오.",
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	/**
	 * Photos are added after going Back from a folder to the folder list, and one of them is
	 * deleted before the save: the other keeps its own options and date.
	 */
	@Test
	public void photosAddedAfterBackToTheFoldersCanBeDeletedBeforeTheSave() throws Exception {
		start("1000018");
		folder("Camera", Color.BLUE);
		List<String> travel = folder("Travel", Color.YELLOW, Color.CYAN);
		main = Device.startMain();
		Device.choosePhotos(main, "Camera", 0);
		uploadAndSave();
		String blueImg = shopCarts().get(0).getList().get(0).getImg();

		ListView carts = openCarts(1);
		assertTrue(row(carts, 0).findViewById(R.id.edit_pic_bt).performClick());
		Device.idle();
		Device.tap(main, R.id.print_process_foot01);
		openFolder("Camera");
		assertTrue(Device.shown(main) instanceof SelectPhotoDetail);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Device.idle();
		assertTrue(Device.shown(main) instanceof SelectPhoto);
		openFolder("Travel");
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.select_photo_detail_gv);
		Device.tapItem(grid, 0);
		Device.tapItem(grid, 1);
		Device.tap(main, R.id.select_photo_detail_complete_bt);
		assertTrue(Device.shown(main) instanceof CartSet);
		assertEquals(3, photos().getAdapter().getCount());

		// the cyan photo: 3 prints on 유테꽉찬; then the yellow one goes
		tapIn(R.id.print_set_lv, 2, R.id.print_set_quan_up_iv);
		tapIn(R.id.print_set_lv, 2, R.id.print_set_quan_up_iv);
		tapIn(R.id.print_set_lv, 2, R.id.print_set_paper_tv);
		pick(1);
		tapIn(R.id.print_set_lv, 1, R.id.print_set_delete_iv);
		assertEquals(2, photos().getAdapter().getCount());
		assertEquals(travel.get(1), photos().getAdapter().getItem(1));
		assertEquals("3", text(row(photos(), 1), R.id.print_set_quan_tv));
		assertEquals("유테꽉찬", text(row(photos(), 1), R.id.print_set_paper_tv));

		saveAndConfirm();
		List<CartModel> items = shopCarts().get(0).getList();
		assertEquals(2, items.size());
		assertEquals(blueImg, items.get(0).getImg());
		assertItem(items.get(1), travel.get(1), "1", "3", "1", "1");
		assertEquals(dateOf(travel.get(1)), items.get(1).getDate());
		assertColour("the added photo at the shop", Color.CYAN, middle(shopPhoto(items.get(1).getImg())));
	}

	// ---- the device and the app's screens ----

	/** The phone with its own number (its user id at the shop), and an empty gallery. */
	private void start(String number) throws Exception {
		Device.prepare("+8210" + number);
		userId = "010" + number;
	}

	/** Adds solid-colour photos to a gallery folder; its grid lists them in the order given. */
	private List<String> folder(String name, int... colors) throws Exception {
		List<String> paths = new ArrayList<String>();
		// the grid lists a folder's photos newest-listed first
		for (int i = colors.length - 1; i >= 0; i--) {
			shotDate += 86400000L;
			paths.add(0, Device.addPhoto(new File(sdcard.getRoot(), "DCIM/" + name), name + i + ".jpg", 400, 300, colors[i], shotDate));
		}
		return paths;
	}

	private static String dateOf(String path) {
		for (String[] photo : Device.photos)
			if (photo[0].equals(path))
				return photo[1];
		throw new AssertionError("not in the gallery: " + path);
	}

	/** On print settings: uploads, saves the cart on the order summary, back to the print home. */
	private void uploadAndSave() throws Exception {
		Device.tap(main, R.id.print_process_foot03);
		Device.waitFor("the order summary", () -> Device.shown(main) instanceof PrintOrder);
		Device.tap(main, R.id.print_process_foot01);
		Device.waitFor("the cart saved", () -> main.findViewById(R.id.print_process_foot01).getVisibility() == View.GONE);
		Device.tap(main, R.id.tab_01);
	}

	/** The cart tab, once its list holds the given number of carts. */
	private ListView openCarts(final int count) throws Exception {
		Device.tap(main, R.id.tab_04);
		Device.waitFor("the cart list", () -> carts(main).getAdapter() != null && carts(main).getAdapter().getCount() == count);
		Device.idle();
		return carts(main);
	}

	private static ListView carts(MainFragmentActivity main) {
		return (ListView) main.findViewById(R.id.cart_lv);
	}

	private ListView photos() {
		return (ListView) main.findViewById(R.id.print_set_lv);
	}

	private void openFolder(String name) {
		AdapterView<?> folders = (AdapterView<?>) main.findViewById(R.id.select_photo_lv);
		for (int i = 0; i < folders.getCount(); i++) {
			if (((SelectPhotoModel) folders.getItemAtPosition(i)).getDirName().equals(name)) {
				Device.tapItem(folders, i);
				return;
			}
		}
		fail("no folder " + name);
	}

	/** A list's row on screen, scrolled to if needed. */
	private static View row(ListView list, int position) {
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			Device.idle();
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void tapIn(int listId, int position, int viewId) {
		View view = row((ListView) main.findViewById(listId), position).findViewById(viewId);
		assertTrue(view.performClick());
		Device.idle();
	}

	/** Picks an item of the list dialog just shown. */
	private static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Device.idle();
	}

	/** Saves the cart's edit, confirms, and waits for the cart list. */
	private void saveAndConfirm() throws Exception {
		Device.tap(main, R.id.print_process_foot03);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		assertEquals(main.getString(R.string.edit_process_not_cancle), shadowOf(confirm).getMessage().toString());
		assertFalse("the edit stays until confirmed", Device.shown(main) instanceof NewCart);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.waitFor("the cart list after the save", () -> Device.shown(main) instanceof NewCart);
		Device.idle();
	}

	private void assertTotals(String count, String cost) {
		assertEquals(count, text(main.findViewById(R.id.print_order_total_count)));
		assertEquals(cost, text(main.findViewById(R.id.print_order_total_cost)));
	}

	private static String text(View row, int id) {
		return text(row.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	// ---- the shop ----

	/** The user's carts as the shop holds them, read through the app's own request. */
	private List<CartListModel> shopCarts() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", userId);
		return new HttpsManager(main).getCartList(params);
	}

	/** The photo the shop holds for a cart entry, fetched the way the cart rows fetch theirs. */
	private Bitmap shopPhoto(String img) throws Exception {
		final ImageView view = new ImageView(main);
		ImageDownloader.download(UrlInfo.URL_HEADER + "cart_photo/" + img + ".jpg", view);
		Device.waitFor("the shop's photo " + img, () -> view.getDrawable() instanceof BitmapDrawable);
		return bitmap(view);
	}

	private static void assertItem(CartModel item, String path, String size, String quantity, String paper, String shot) {
		assertEquals(path, item.getPath());
		assertEquals("size of " + path, size, item.getSize());
		assertEquals("quantity of " + path, quantity, item.getQuantity());
		assertEquals("paper of " + path, paper, item.getOption01());
		assertEquals("light of " + path, "0", item.getOption02());
		assertEquals("date stamp of " + path, shot, item.getOption03());
	}

	// ---- pixels ----

	private static Bitmap bitmap(View imageView) {
		Drawable drawable = ((ImageView) imageView).getDrawable();
		assertTrue("no bitmap shown", drawable instanceof BitmapDrawable);
		return ((BitmapDrawable) drawable).getBitmap();
	}

	private static int middle(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** Within JPEG's error of the expected colour. */
	private static void assertColour(String what, int expected, int pixel) {
		int error = Math.abs(Color.red(pixel) - Color.red(expected)) + Math.abs(Color.green(pixel) - Color.green(expected))
				+ Math.abs(Color.blue(pixel) - Color.blue(expected));
		assertTrue(what + ": #" + Integer.toHexString(pixel) + " for #" + Integer.toHexString(expected), error < 60);
	}
}
