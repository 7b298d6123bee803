/*
 * Shows the user's cart entries as pages of a ViewPager. The order button deletes the shown entry
 * on the server and then passes its images and options to DeliveryInfo. onCreateView first loads
 * the size table (names, widths, heights, costs) and waits for it, then getList fetches the cart
 * on a worker thread. Each worker thread reports back to mHandler with a message code. The handler
 * closes the progress dialog and either binds the pager adapter or builds the order bundle. list
 * is written by the fetch thread and read later by the click path and the handler.
 */
package kr.alberex.fragment.cart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import kr.alberex.R;
import kr.alberex.activity.MainFragmentActivity;
import kr.alberex.adapter.CartViewPagerAdapter;
import kr.alberex.dialogview.DialogView;
import kr.alberex.fragment.CommonFragment;
import kr.alberex.fragment.print.DeliveryInfo;
import kr.alberex.fragment.service.HttpServiceTaskSizeList;
import kr.alberex.manager.AppManager;
import kr.alberex.manager.CostManager;
import kr.alberex.manager.HttpsManager;
import kr.alberex.model.CartListModel;
import kr.alberex.model.CartModel;
import kr.alberex.utils.DebugUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cart extends CommonFragment implements View.OnClickListener {

	private final String TAG = this.getClass().getName();
	/**
	 * Message codes the worker threads send to mHandler: GET_LIST binds the pager, and DELETE_CART
	 * moves on to the order screen.
	 */
	private final int GET_LIST = 0;
	private final int DELETE_CART = 1;

	private ViewPager vp;
	private CartViewPagerAdapter adapter;

	private ArrayList<CartListModel> list;

	/**
	 * Array snapshots of the lists below, taken in onCreateView, where index i of every array
	 * describes the same size entry.
	 */
	String[] sizeArray;
	String[] sizeWidthArray;
	String[] sizeHeightArray;
	String[] costArray;
	String[] order_numArray;

	JSONArray jsonArray;

	/**
	 * Filled in step, one element per JSON object, so cost.get(2) is the price of the size named
	 * by sizeName.get(2).
	 */
	final ArrayList<String> sizeName = new ArrayList<String>();
	final ArrayList<String> sizeWidth = new ArrayList<String>();
	final ArrayList<String> sizeHeight = new ArrayList<String>();
	final ArrayList<String> cost = new ArrayList<String>();
	final ArrayList<String> order_num = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainFragmentActivity.alertPosition = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cart, container, false);

		Button footBt01 = (Button) v.findViewById(R.id.print_process_foot01);
		Button footBt03 = (Button) v.findViewById(R.id.print_process_foot03);
		Button footBt04 = (Button) v.findViewById(R.id.print_process_foot04);

		// Only the third footer button stays in use, relabelled as the order button.
		footBt03.setText(R.string.now_order);
		footBt01.setVisibility(View.GONE);
		footBt04.setVisibility(View.GONE);

		footBt03.setOnClickListener(this);
		footBt03.setBackgroundResource(R.drawable.btn_red);

		try {
			HttpServiceTaskSizeList httpServiceTaskSizeList = new HttpServiceTaskSizeList();
			// get() waits for the task's result, so the size arrays are complete before getList
			// starts and before any adapter receives them.
			httpServiceTaskSizeList.execute(getResources().getString(
					R.string.serverUrl)
					+ getResources().getString(R.string.size_list));

			String result = httpServiceTaskSizeList.get();

			// A literal "null" reply leaves all lists empty.
			if (!result.equals("null")) {

				jsonArray = new JSONArray(result);

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);

					sizeName.add(jsonObject.getString("name"));
					sizeWidth.add(jsonObject.getString("size_width"));
					sizeHeight.add(jsonObject.getString("size_height"));
					cost.add(jsonObject.getString("cost"));

				}

			}
		} catch (Exception e) {
			// Any failure in the request or the JSON parse is only printed, and it keeps whatever
			// entries were added before it.
			e.printStackTrace();
		}

		sizeArray = sizeName.toArray(new String[sizeName.size()]);
		sizeWidthArray = sizeWidth.toArray(new String[sizeWidth.size()]);
		sizeHeightArray = sizeHeight.toArray(new String[sizeHeight.size()]);
		costArray = cost.toArray(new String[cost.size()]);

		// vp is assigned after the fetch starts, but mHandler reads it only when it handles
		// GET_LIST, which on the main thread comes after this method returns.
		getList();

		vp = (ViewPager) v.findViewById(R.id.cart_viewpager);

		return v;

	}

	// 장바구니 - 개별 장바구니내리스트(주문할 이미지)
	private void getList() {

		// With no connection only a toast appears, and list stays null, which onClick checks for.
		if (AppManager.isNetworkCoonnection(mContext)) {
			DialogView.progressDialogShow(mContext);
			new Thread(new Runnable() {

				@Override
				public void run() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("user_id", preferences.getUserId());
					// The worker thread sets list before sending GET_LIST, so the handler sees the
					// fetched list.
					list = new HttpsManager(mContext).getCartList(params);
					mHandler.sendEmptyMessage(GET_LIST);
				}
			}).start();
		} else {
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.print_process_foot03: // 장바구내 내리스트에 있는 이미지 바로 주문하기

			DebugUtils.setLog(TAG, "postion : " + vp.getCurrentItem());
			// list is null until the fetch finishes, and it stays null if the fetch never ran.
			if (list == null || list.size() == 0) {
				Toast.makeText(mContext, R.string.no_list_cart,
						Toast.LENGTH_LONG).show();
			} else {
				if (AppManager.isNetworkCoonnection(mContext)) {
					DialogView.progressDialogShow(mContext);
					new Thread(new Runnable() {

						@Override
						public void run() {
							HashMap<String, Object> params = new HashMap<String, Object>();
							// The entry ordered is the page currently shown, and its cart number
							// is sent as id.
							params.put("id", list.get(vp.getCurrentItem())
									.getCart_num());
							new HttpsManager(mContext).deleteCart(params);
							// Ordering goes on only after deleteCart returns, through DELETE_CART
							// in the handler.
							mHandler.sendEmptyMessage(DELETE_CART);
						}
					}).start();
				} else {
					Toast.makeText(mContext, R.string.network_error,
							Toast.LENGTH_LONG).show();
				}
			}

			break;

		default:
			break;
		}

	}

	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog opened by whichever request sent this message.
			DialogView.progressDialogClose();
			switch (msg.what) {
			case GET_LIST:
				adapter = new CartViewPagerAdapter(mContext, list, sizeArray,
						costArray);
				vp.setAdapter(adapter);
				break;
			case DELETE_CART:

				// The local list still holds the entry even though the server copy was just
				// deleted, so its images can still be read.
				int position = vp.getCurrentItem();
				CartListModel listModel = list.get(position);

				ArrayList<String> pathList = new ArrayList<String>();
				// One slot per image in the entry, parallel to pathList, so index i of every array
				// describes image i.
				int[] sizeP = new int[listModel.getList().size()];
				int[] quanCount = new int[listModel.getList().size()];
				int[] paperP = new int[listModel.getList().size()];
				int[] lightP = new int[listModel.getList().size()];
				int[] shotP = new int[listModel.getList().size()];
				String[] fileNames = new String[listModel.getList().size()];

				for (int i = 0; i < listModel.getList().size(); i++) {
					CartModel model = listModel.getList().get(i);
					pathList.add(model.getImg());
					// Sizes, quantities and options arrive as strings, and a non-numeric value
					// throws NumberFormatException here on the main thread.
					sizeP[i] = Integer.parseInt(model.getSize());
					quanCount[i] = Integer.parseInt(model.getQuantity());
					// option01, option02 and option03 fill the paper, light and shot positions in
					// that order.
					paperP[i] = Integer.parseInt(model.getOption01());
					lightP[i] = Integer.parseInt(model.getOption02());
					shotP[i] = Integer.parseInt(model.getOption03());
					fileNames[i] = model.getImg();
				}

				Bundle bundle = new Bundle();
				bundle.putBoolean("isCart", true);
				bundle.putStringArrayList("paths", pathList);
				bundle.putIntArray("sizePosition", sizeP);
				bundle.putIntArray("quanCount", quanCount);
				bundle.putIntArray("paperPosition", paperP);
				bundle.putIntArray("lightPosition", lightP);
				bundle.putIntArray("shotPosition", shotP);
				bundle.putStringArray("fileNames", fileNames);
				// The price is computed by CostManager from the size and light positions, the
				// quantities and the size cost table fetched in onCreateView.
				bundle.putString(
						"cost",
						new CostManager().getTotalCost(sizeP, lightP, quanCount,
								costArray));

				// DeliveryInfo takes this fragment's place in main_fram_fr and reads the bundle
				// above.
				DeliveryInfo fragment = new DeliveryInfo();
				fragment.setArguments(bundle);
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.main_fram_fr, fragment);
				mFragmentTransaction.commit();

				break;
			default:
				break;
			}

		}

	};

}
