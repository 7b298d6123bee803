/*
 * Shows the order-review step of printing. It fetches the size and price table from the server and
 * lists the chosen photos with their per-photo option indices. The user can save the items to the
 * cart or go on to DeliveryInfo. The save button runs doSaveCate on a worker thread, and mHandler
 * then hides that button on the fragment's thread. That hidden state, together with the cartNum
 * returned by the save, decides what the order button does: delete the saved cart entry, or save
 * in the background before moving on.
 */
package kr.alberex.fragment.print;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import kr.alberex.R;
import kr.alberex.activity.MainFragmentActivity;
import kr.alberex.adapter.PrintOrderAdapter;
import kr.alberex.dialogview.DialogView;
import kr.alberex.fragment.CommonFragment;
import kr.alberex.fragment.PhotoPrint;
import kr.alberex.fragment.service.HttpServiceTaskSizeList;
import kr.alberex.manager.CostManager;
import kr.alberex.manager.HttpsManager;
import kr.alberex.utils.DebugUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintOrder extends CommonFragment implements View.OnClickListener {

	private final String TAG = getClass().getName();
	
	private PrintOrderAdapter adapter;
	private Button footBt01;
	private String cartNum;
	private final int SAVE_COMPLETE = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Before any view exists, the activity's static fields get alertPosition 1 and a PrintSet
		// in fragmentPosition. That PrintSet carries this fragment's photos, dates and option
		// arrays plus flag true.
		MainFragmentActivity.alertPosition = 1;
		Bundle bundle = new Bundle();
		bundle.putString("dirName", this.getArguments().getString("dirName"));
		bundle.putStringArrayList("paths", this.getArguments().getStringArrayList("paths"));
		bundle.putStringArrayList("dates", this.getArguments().getStringArrayList("dates"));
		bundle.putIntArray("sizePosition", this.getArguments().getIntArray("sizePosition"));
		bundle.putIntArray("quanCount", this.getArguments().getIntArray("quanCount"));
		bundle.putIntArray("paperPosition", this.getArguments().getIntArray("paperPosition"));
		bundle.putIntArray("lightPosition", this.getArguments().getIntArray("lightPosition"));
		bundle.putIntArray("shotPosition", this.getArguments().getIntArray("shotPosition"));
		bundle.putBoolean("isCart", this.getArguments().getBoolean("isCart"));
		bundle.putBoolean("flag", true);
		PrintSet ps = new PrintSet();
		ps.setArguments(bundle);
		MainFragmentActivity.fragmentPosition = ps;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.print_order, container, false);
		
		ImageView iv01 = (ImageView) v.findViewById(R.id.print_process_top03);
		iv01.setImageResource(R.drawable.img_step03_on);
		footBt01 = (Button) v.findViewById(R.id.print_process_foot01);
		Button footBt03 = (Button) v.findViewById(R.id.print_process_foot03);
		Button footBt04 = (Button) v.findViewById(R.id.print_process_foot04);
		footBt04.setVisibility(View.GONE);
		
		footBt01.setText(R.string.save_cart);
		footBt03.setText(R.string.now_order);
		
		footBt01.setOnClickListener(this);
		footBt03.setOnClickListener(this);
		footBt03.setBackgroundResource(R.drawable.btn_red);
		
		// The size list request runs as a task, but get() blocks this thread until it finishes, so
		// the list is built only after the table arrives. A reply of the string "null" or any
		// exception leaves the lists empty, including a null reply that fails at equals.
		try {
			HttpServiceTaskSizeList serviceTaskSizeList = new HttpServiceTaskSizeList();
			serviceTaskSizeList.execute(getResources().getString(R.string.serverUrl)
					+ getResources().getString(R.string.size_list));
			String json = serviceTaskSizeList.get();
			if (!json.equals("null")) {
				jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					sizeName.add(jo.getString("name"));
					sizeWidth.add(jo.getString("size_width"));
					sizeHeight.add(jo.getString("size_height"));
					cost.add(jo.getString("cost"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The four arrays are parallel: index i of each describes the same entry of the JSON
		// array.
		sizeArray = sizeName.toArray(new String[sizeName.size()]);
		sizeWidthArray = sizeWidth.toArray(new String[sizeWidth.size()]);
		sizeHeightArray = sizeHeight.toArray(new String[sizeHeight.size()]);
		costArray = cost.toArray(new String[cost.size()]);
		// When noSizeTable returns true for the size names, the view is returned with no list or
		// adapter, so adapter stays null.
		if (noSizeTable(sizeArray, new PhotoPrint()))
			return v;
				
		ListView lv = (ListView) v.findViewById(R.id.order_lv);
		final ArrayList<String> list = this.getArguments()
				.getStringArrayList("paths");
		// The adapter gets the photo paths and the per-photo index arrays, with sizeArray and
		// costArray as the tables those indices point into.
		adapter = new PrintOrderAdapter(mContext, list,
				this.getArguments().getIntArray("sizePosition"),
				this.getArguments().getIntArray("quanCount"),
				this.getArguments().getIntArray("paperPosition"),
				this.getArguments().getIntArray("lightPosition"),
				sizeArray, costArray);
		lv.setAdapter(adapter);

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// adapter is still null when onCreateView returned early at the size table check.
		if (adapter != null) {
			adapter.recycle();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.print_process_foot01:
			// The progress dialog opens here and is closed by mHandler once the worker thread
			// posts SAVE_COMPLETE after doSaveCate returns.
			DialogView.progressDialogShow(mContext);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					doSaveCate();
					mHandler.sendEmptyMessage(SAVE_COMPLETE);
				}
			}).start();
			
			break;
			
		case R.id.print_process_foot03:
			// A hidden save button means SAVE_COMPLETE was already handled, so the cart entry
			// recorded in cartNum is deleted. Otherwise the items are saved on a new thread, and
			// the screen moves on without waiting for that save.
			if (footBt01.getVisibility() == View.GONE) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("id", cartNum);
				HttpsManager hm = new HttpsManager(mContext);
				hm.deleteCart(params);
			} else {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						doSaveCate();
					}
				}).start();
			}
			Bundle bundle = new Bundle();
			bundle.putString("dirName", this.getArguments().getString("dirName"));
			bundle.putStringArrayList("paths", this.getArguments().getStringArrayList("paths"));
			bundle.putIntArray("sizePosition", this.getArguments().getIntArray("sizePosition"));
			bundle.putIntArray("quanCount", this.getArguments().getIntArray("quanCount"));
			bundle.putIntArray("paperPosition", this.getArguments().getIntArray("paperPosition"));
			bundle.putIntArray("lightPosition", this.getArguments().getIntArray("lightPosition"));
			bundle.putIntArray("shotPosition", this.getArguments().getIntArray("shotPosition"));
			bundle.putStringArray("fileNames", this.getArguments().getStringArray("fileNames"));
			bundle.putStringArrayList("dates", this.getArguments().getStringArrayList("dates"));
			// The total comes from the per-photo size, light and quantity indices, with costArray
			// as the price table. It is passed to DeliveryInfo as a string under "cost".
			String cost = new CostManager().getTotalCost(
							this.getArguments().getIntArray("sizePosition"), 
							this.getArguments().getIntArray("lightPosition"), 
							this.getArguments().getIntArray("quanCount"), 
							costArray);
			bundle.putString("cost", cost);
			bundle.putBoolean("isCart", this.getArguments().getBoolean("isCart"));
			
			DeliveryInfo di = new DeliveryInfo();
			di.setArguments(bundle);
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.main_fram_fr, di);
			mFragmentTransaction.commit();
			break;
		}
	}

	/**
	 * Built with the no-argument constructor, the handler runs on the looper of the thread that
	 * creates the fragment. This lets it close the dialog, show a Toast and change footBt01 on
	 * behalf of the worker thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			DialogView.progressDialogClose();
			switch (msg.what) {
			case SAVE_COMPLETE:
				Toast.makeText(mContext, R.string.save_cart, Toast.LENGTH_SHORT).show();
				// The order button checks this GONE state to choose between deleting the cart
				// entry and saving.
				footBt01.setVisibility(View.GONE);
				break;
			}
		}
	};

	// Sends every item to the cart as comma-separated value lists
	private void doSaveCate() {
		// Each list is built by appending item i's value and then a comma for every item but the
		// last. For example, two items with sizePosition {1, 3} give size "1,3", and with no items
		// every string stays empty. The count comes from the adapter, so each argument array and
		// list must hold at least that many entries.
		try {
			String fileNames = "";
			String paths = "";
			String size = "";
			String quantity = "";
			String option1 = "";
			String option2 = "";
			String option3 = "";
			String date = "";
			for (int i = 0; i < adapter.getCount(); i++) {
				fileNames += this.getArguments().getStringArray("fileNames")[i];
				paths += this.getArguments().getStringArrayList("paths").get(i);
				size += this.getArguments().getIntArray("sizePosition")[i];
				quantity += this.getArguments().getIntArray("quanCount")[i];
				option1 += this.getArguments().getIntArray("paperPosition")[i];
				option2 += this.getArguments().getIntArray("lightPosition")[i];
				option3 += this.getArguments().getIntArray("shotPosition")[i];
				date += this.getArguments().getStringArrayList("dates").get(i);
				
				if (i < adapter.getCount()-1) {
					fileNames += ",";
					paths += ",";
					size += ",";
					quantity += ",";
					option1 += ",";
					option2 += ",";
					option3 += ",";
					date += ",";
				}
			}
			DebugUtils.setLog(TAG, "paths : " + paths);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", preferences.getUserId());
			// Only the file name and path lists are URL-encoded, separating commas included. The
			// numeric lists and the dates are sent as built.
			params.put("img", URLEncoder.encode(fileNames, "UTF-8"));
			params.put("path", URLEncoder.encode(paths, "UTF-8"));
			params.put("size", size);
			params.put("quantity", quantity);
			params.put("option1", option1);
			params.put("option2", option2);
			params.put("option3", option3);
			params.put("date", date);
			HttpsManager hm = new HttpsManager(mContext);
			// The returned value is kept in cartNum for the deleteCart call in onClick.
			cartNum = hm.saveCart(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Filled in onCreateView from the size list JSON. sizeName and cost become sizeArray and
	 * costArray for the adapter and the cost total.
	 */
	final ArrayList<String> sizeName = new ArrayList<String>();
	final ArrayList<String> sizeWidth = new ArrayList<String>();
	final ArrayList<String> sizeHeight = new ArrayList<String>();
	final ArrayList<String> cost = new ArrayList<String>();
	final ArrayList<String> order_num = new ArrayList<String>();
	
	String[] sizeArray;
	String[] sizeWidthArray;
	String[] sizeHeightArray;
	String[] costArray;
	String[] order_numArray;
	
	JSONArray jsonArray;
}
