/*
 * Lists the user's cart entries in a ListView whose rows can be checked, and shows the image count
 * and price of the checked entries. It either deletes those entries on the server or sends all
 * their images and options to DeliveryInfo as one order. onCreateView loads the size table and
 * waits for it, stops if the table is empty, then starts getList on a worker thread. mHandler
 * binds NewCartListAdapter when the list arrives, and after a delete it clears the selection and
 * reloads. selectList is rebuilt from the adapter's checked positions on every row tap and is
 * shared by the totals, delete and order paths.
 */
package kr.alberex.fragment.cart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import kr.alberex.R;
import kr.alberex.activity.MainFragmentActivity;
import kr.alberex.adapter.NewCartListAdapter;
import kr.alberex.adapter.ViewHolder;
import kr.alberex.dialogview.DialogView;
import kr.alberex.fragment.CommonFragment;
import kr.alberex.fragment.print.DeliveryInfo;
import kr.alberex.fragment.service.HttpServiceTaskSizeList;
import kr.alberex.manager.AppManager;
import kr.alberex.manager.HttpsManager;
import kr.alberex.model.CartListModel;
import kr.alberex.model.CartModel;
import kr.alberex.utils.DebugUtils;
import kr.alberex.utils.DecimalUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewCart extends CommonFragment implements View.OnClickListener {

	private final String TAG = this.getClass().getName();
	private final int GET_LIST = 0;
	private final int DELETE_CART = 1;

	private TextView totalCntTv, totalSumTv;

	private ListView listView;
	private NewCartListAdapter adapter;

	private ArrayList<CartListModel> list;
	/**
	 * Always rebuilt from adapter.getChecked() by getTotalPrice; entries are CartListModels from
	 * list.
	 */
	private final ArrayList<CartListModel> selectList = new ArrayList<CartListModel>();
	private DecimalUtils du = new DecimalUtils();

	String[] sizeArray;
	String[] sizeWidthArray;
	String[] sizeHeightArray;
	String[] costArray;
	String[] order_numArray;

	JSONArray jsonArray;

	final ArrayList<String> sizeName = new ArrayList<String>();
	final ArrayList<String> sizeWidth = new ArrayList<String>();
	final ArrayList<String> sizeHeight = new ArrayList<String>();
	final ArrayList<String> cost = new ArrayList<String>();
	final ArrayList<String> order_num = new ArrayList<String>();

	/**
	 * Static, so shared by every instance; onResume clears both fields each time the fragment
	 * resumes.
	 */
	public static ArrayList<CartModel> cacheList = null;
	public static String cartNum = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainFragmentActivity.alertPosition = 0;

	}

	@Override
	public void onResume() {
		super.onResume();
		cacheList = null;
		cartNum = "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.new_cart, container, false);

		Button footBt01 = (Button) v.findViewById(R.id.print_process_foot01);
		Button footBt03 = (Button) v.findViewById(R.id.print_process_foot03);
		Button footBt04 = (Button) v.findViewById(R.id.print_process_foot04);

		// The first footer button becomes delete and the third becomes order.
		footBt04.setVisibility(View.GONE);
		footBt03.setText(R.string.now_order);
		footBt01.setText(R.string.delete_cartlist);

		footBt01.setOnClickListener(this);
		footBt03.setOnClickListener(this);
		footBt03.setBackgroundResource(R.drawable.btn_red);

		try {
			HttpServiceTaskSizeList httpServiceTaskSizeList = new HttpServiceTaskSizeList();
			httpServiceTaskSizeList.execute(getResources().getString(
					R.string.serverUrl)
					+ getResources().getString(R.string.size_list));

			String result = httpServiceTaskSizeList.get();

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
			e.printStackTrace();
		}

		sizeArray = sizeName.toArray(new String[sizeName.size()]);
		sizeWidthArray = sizeWidth.toArray(new String[sizeWidth.size()]);
		sizeHeightArray = sizeHeight.toArray(new String[sizeHeight.size()]);
		costArray = cost.toArray(new String[cost.size()]);
		// With an empty size table the method shows a toast and returns the bare view, so
		// listView, the totals and the cart fetch are never set up.
		if (noSizeTable(sizeArray, null))
			return v;

		totalCntTv = ViewHolder.get(v,
				R.id.print_order_total_count);
		totalSumTv = ViewHolder.get(v, R.id.print_order_total_cost);

		// listView is assigned after the fetch starts; the handler uses it only when it processes
		// GET_LIST, after this method returns on the main thread.
		getList();

		listView = (ListView) v.findViewById(R.id.cart_lv);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				DebugUtils.setLog(TAG, "onItemClick called!!!!");
				// Cleared first because getTotalPrice appends every checked entry again; without
				// this, entries would repeat after each tap.
				selectList.clear();
				// The tapped row's position goes to the adapter's check state, which getTotalPrice
				// then reads.
				adapter.setChecked(arg2);
				adapter.notifyDataSetChanged();
				getTotalPrice();

			}
		});

		return v;

	}

	/**
	 * For each checked position it adds the entry to selectList, adds every image's quantity to
	 * the count, and adds the adapter's total cost for that entry to the sum. For example, checked
	 * entries with quantities 1+2 and 3 and totals "5000" and "3000" give a count of 6 and a sum
	 * of 8000.
	 */
	private void getTotalPrice() {
		int totalCount = 0;
		int totalCost = 0;

		for (int i = 0; i < adapter.getChecked().size(); i++) {
			CartListModel model = list.get(adapter.getChecked().get(i));
			selectList.add(model);
			for (int j = 0; j < model.getList().size(); j++) {
				totalCount += Integer.parseInt(model.getList().get(j)
						.getQuantity());
			}
			DebugUtils.setLog(TAG,
					"totalCost : " + adapter.getTotalCost(adapter.getChecked().get(i)));
			// The adapter returns the cost as a string, and a non-numeric value throws
			// NumberFormatException.
			totalCost += Integer.parseInt(adapter.getTotalCost(adapter.getChecked().get(i)));
		}

		// The labels carry unit suffixes (장 for sheets, 원 for won), which the order path strips
		// back off.
		totalCntTv.setText(du.getDecimalFormat(totalCount) + "장");
		totalSumTv.setText(du.getDecimalFormat(totalCost) + "원");
	}

	// 장바구니 - 개별 장바구니내리스트(주문할 이미지)
	private void getList() {

		if (AppManager.isNetworkCoonnection(mContext)) {
			DialogView.progressDialogShow(mContext);
			new Thread(new Runnable() {

				@Override
				public void run() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("user_id", preferences.getUserId());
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

		case R.id.print_process_foot01: // 장바구내 내리스트에 선택한 이미지 삭제

			if (AppManager.isNetworkCoonnection(mContext)) {

				// Checks the selection only after the connection check, so offline taps show the
				// network message even with nothing selected.
				if (selectList.size() == 0) {
					Toast.makeText(mContext, R.string.no_select_cart,
							Toast.LENGTH_SHORT).show();
				} else {
					DialogView.progressDialogShow(mContext);
					new Thread(new Runnable() {

						@Override
						public void run() {
							HashMap<String, Object> params = new HashMap<String, Object>();
							// Joins the cart numbers with commas, so entries 12, 15 and 20 give
							// "12,15,20" as a single id parameter.
							String str = "";
							for (int i = 0; i < selectList.size(); i++) {

								str += selectList.get(i).getCart_num();
								if (i != selectList.size() - 1) {
									str += ",";
								}
							}
							params.put("id", str);
							new HttpsManager(mContext).deleteCart(params);
							mHandler.sendEmptyMessage(DELETE_CART);
						}
					}).start();
				}
			} else {
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
			}

			break;

		case R.id.print_process_foot03: // 장바구내 내리스트에 선택한 이미지 주문하기

			if (selectList.size() == 0) {
				Toast.makeText(mContext, R.string.no_select_cart,
						Toast.LENGTH_SHORT).show();
			} else {
				// Running index into the flat arrays across all selected entries.
				int position = 0;

				ArrayList<String> pathList = new ArrayList<String>();
				// Counts the images across all selected entries, so the flat arrays get one slot
				// per image; two entries of 2 and 3 images give 5.
				int arraySize = 0;
				for (int k = 0; k < selectList.size(); k++) {
					arraySize += selectList.get(k).getList().size();
				}
				DebugUtils.setLog(TAG, "arraySize : " + arraySize);
				int[] sizeP = new int[arraySize];
				int[] quanCount = new int[arraySize];
				int[] paperP = new int[arraySize];
				int[] lightP = new int[arraySize];
				int[] shotP = new int[arraySize];
				String[] fileNames = new String[arraySize];

				String str = "";

				for (int i = 0; i < selectList.size(); i++) {

					CartListModel listModel = selectList.get(i);

					// Builds the same comma-joined cart-number list as the delete path and passes
					// it on as cartNum.
					str += listModel.getCart_num();
					if (i != selectList.size() - 1) {
						str += ",";
					}

					for (int j = 0; j < selectList.get(i).getList().size(); j++) {
						CartModel model = listModel.getList().get(j);
						DebugUtils.setLog(TAG, "img : " + model.getImg());
						pathList.add(model.getImg());
						sizeP[position] = Integer.parseInt(model.getSize());
						quanCount[position] = Integer.parseInt(model
								.getQuantity());
						paperP[position] = Integer.parseInt(model.getOption01());
						lightP[position] = Integer.parseInt(model.getOption02());
						shotP[position] = Integer.parseInt(model.getOption03());
						fileNames[position] = model.getImg();
						position++;
					}
				}

				// The cost comes from the label set by getTotalPrice, with commas and 원 removed,
				// so "12,000원" becomes "12000".
				String totalCost = totalSumTv.getText().toString()
						.replaceAll(",", "").replace("원", "");

				Bundle bundle = new Bundle();
				bundle.putBoolean("isCart", true);
				bundle.putStringArrayList("paths", pathList);
				bundle.putIntArray("sizePosition", sizeP);
				bundle.putIntArray("quanCount", quanCount);
				bundle.putIntArray("paperPosition", paperP);
				bundle.putIntArray("lightPosition", lightP);
				bundle.putIntArray("shotPosition", shotP);
				bundle.putStringArray("fileNames", fileNames);
				bundle.putString("cost", totalCost.trim());
				bundle.putString("cartNum", str);

				DeliveryInfo fragment = new DeliveryInfo();
				fragment.setArguments(bundle);
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.main_fram_fr, fragment);
				mFragmentTransaction.commit();
			}
			break;

		default:
			break;
		}

	}

	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DialogView.progressDialogClose();
			switch (msg.what) {
			case GET_LIST:
				// The adapter receives the FragmentManager and the size names and costs, and
				// getTotalPrice later reads its check state and per-entry costs.
				adapter = new NewCartListAdapter(mContext, list,
						mFragmentManager, sizeArray, costArray);
				listView.setAdapter(adapter);
				break;
			case DELETE_CART:
				// the deleted entries must not stay selected
				selectList.clear();
				// Reloading builds a fresh adapter when GET_LIST arrives, so the list matches the
				// server after the delete.
				getList();
				// The totals go back to zero to match the empty selection.
				totalCntTv.setText("0장");
				totalSumTv.setText("0원");
				break;
			default:
				break;
			}

		}

	};

}
