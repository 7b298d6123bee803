/*
 * Lets the user pick one set of print options that is applied to every selected photo at once:
 * size, quantity, paper, light and shot. onCreate fetches the size table with a blocking request
 * and loads the other option lists from resources. It also stores a CartSet or PrintSet, chosen by
 * isCart, in the activity's fragmentPosition. Each picker dialog stores the tapped index in its
 * matching value field and clears settingFlag. The complete button then writes those values, or
 * the defaults, into every entry of the per-photo arrays and replaces the main frame with a
 * CartSet or PrintSet carrying them.
 */
package kr.alberex.fragment.print;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.alberex.R;
import kr.alberex.activity.MainFragmentActivity;
import kr.alberex.fragment.CommonFragment;
import kr.alberex.fragment.PhotoPrint;
import kr.alberex.fragment.cart.CartSet;
import kr.alberex.fragment.cart.NewCart;
import kr.alberex.fragment.service.HttpServiceTaskSizeList;
import kr.alberex.manager.PrintSetManager;
import kr.alberex.utils.DebugUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintSetAll extends CommonFragment implements View.OnClickListener {

	private final String TAG = this.getClass().getSimpleName();
	private ImageView picIv;
	private TextView sizeTv;
	private TextView quanTv;
	private TextView paperTv;
	private TextView lightTv;
	private TextView shotTv;

	private String arrayOpt01[];
	private String arrayOpt02[];
	private String arrayOpt03[];
	private String arrayOpt04[];
	private boolean settingFlag = true;

	private TextView sizeBtn;
	private EditText quanEt;
	private TextView paperBtn;
	private TextView lightBtn;
	private TextView shotBtn;
	private RelativeLayout down;
	private RelativeLayout up;

	private int sizePositionValue = 1;
	private int quanCountValue = 1;
	private int paperPositionValue = 0;
	private int lightPositionValue = 0;
	private int shotPositionValue = 1;
	private int quanCountCnt = 1;
	private ArrayList<String> list;
	private int position;
	private int[] sizePosition;
	private int[] quanCount;
	private int[] paperPosition;
	private int[] lightPosition;
	private int[] shotPosition;

	private final PrintSetManager psm = new PrintSetManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These per-photo index arrays come from the arguments, and the complete button overwrites
		// them in place, one entry per path.
		list = this.getArguments().getStringArrayList("paths");
		position = this.getArguments().getInt("position");
		sizePosition = this.getArguments().getIntArray("sizePosition");
		quanCount = this.getArguments().getIntArray("quanCount");
		paperPosition = this.getArguments().getIntArray("paperPosition");
		lightPosition = this.getArguments().getIntArray("lightPosition");
		shotPosition = this.getArguments().getIntArray("shotPosition");

		// execute followed by get() blocks until the size list arrives. A "null" reply or any
		// exception leaves the lists, and so arrayOpt01, empty.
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
		
		sizeArray = sizeName.toArray(new String[sizeName.size()]);
		size_widthArray = sizeWidth.toArray(new String[sizeWidth.size()]);
		size_heightArray = sizeHeight.toArray(new String[sizeHeight.size()]);
		costArray = cost.toArray(new String[cost.size()]);
				
		// The size picker lists the fetched size names, while paper, light and shot come from
		// string array resources. A chosen item's index is stored as is, so each index array
		// points into these lists.
		arrayOpt01 = sizeArray;
		arrayOpt02 = mContext.getResources().getStringArray(R.array.option2);
		arrayOpt03 = mContext.getResources().getStringArray(R.array.option3);
		arrayOpt04 = mContext.getResources().getStringArray(R.array.shot_show);

		// Before any view exists, the activity gets alertPosition 1 and a CartSet when isCart is
		// set, else a PrintSet. It carries the current arguments, ids and the per-photo arrays as
		// they stand now.
		MainFragmentActivity.alertPosition = 1;
		Fragment fragment;
		if (this.getArguments().getBoolean("isCart")) {
			fragment = new CartSet();
		} else {
			fragment = new PrintSet();
		}
		Bundle bundle = new Bundle();
		bundle.putString("dirName", this.getArguments().getString("dirName"));
		bundle.putBoolean("flag", true);
		bundle.putStringArrayList("paths", this.getArguments().getStringArrayList("paths"));
		bundle.putStringArrayList("dates", this.getArguments().getStringArrayList("dates"));
		bundle.putIntArray("sizePosition", sizePosition);
		bundle.putIntArray("quanCount", quanCount);
		bundle.putIntArray("paperPosition", paperPosition);
		bundle.putIntArray("lightPosition", lightPosition);
		bundle.putIntArray("shotPosition", shotPosition);
		bundle.putIntegerArrayList("ids", this.getArguments().getIntegerArrayList("ids"));
		bundle.putBoolean("isCart", this.getArguments().getBoolean("isCart"));
		fragment.setArguments(bundle);
		MainFragmentActivity.fragmentPosition = fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.print_set_all, container, false);
		// With no size table, the bare view is returned and no picker is set up. noSizeTable gets
		// a NewCart for cart use and a PhotoPrint otherwise.
		if (noSizeTable(arrayOpt01, getArguments().getBoolean("isCart") ? new NewCart() : new PhotoPrint()))
			return v;

		ImageView iv02 = (ImageView) v.findViewById(R.id.print_process_top02);
		iv02.setImageResource(R.drawable.img_step02_on);
		Button footBt01 = (Button) v.findViewById(R.id.print_process_foot01);
		Button footBt03 = (Button) v.findViewById(R.id.print_process_foot03);
		Button footBt04 = (Button) v.findViewById(R.id.print_process_foot04);
		
		footBt01.setVisibility(View.GONE);
		footBt04.setVisibility(View.GONE);

		footBt03.setText(R.string.set_complete);
		footBt03.setOnClickListener(this);

		sizeBtn = (TextView) v.findViewById(R.id.print_set_detail_size_btn);
		// The starting labels match the starting values: size index 1, paper 0, light 0, shot
		// index 1 and quantity 1. Showing size index 1 needs at least two entries in the size
		// table.
		sizeBtn.setText(arrayOpt01[1]);
		sizeBtn.setOnClickListener(this);

		quanEt = (EditText) v.findViewById(R.id.print_set_detail_quan_btn);
		quanEt.setText("1");
		// A tap on the box itself matches no case in onClick and only reaches the log at its end.
		quanEt.setOnClickListener(this);

		paperBtn = (TextView) v.findViewById(R.id.print_set_detail_paper_btn);
		paperBtn.setText(arrayOpt02[0]);
		paperBtn.setOnClickListener(this);

		lightBtn = (TextView) v.findViewById(R.id.print_set_detail_light_btn);
		lightBtn.setText(arrayOpt03[0]);
		lightBtn.setOnClickListener(this);

		shotBtn = (TextView) v.findViewById(R.id.print_set_detail_shot_btn);
		shotBtn.setText(arrayOpt04[1]);
		shotBtn.setOnClickListener(this);

		down = (RelativeLayout) v.findViewById(R.id.print_set_detail_quan_down_rl);
		down.setOnClickListener(this);

		up = (RelativeLayout) v.findViewById(R.id.print_set_detail_quan_up_rl);
		up.setOnClickListener(this);

		quanCountValue = Integer.parseInt(quanEt.getText().toString());

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.print_set_detail_size_btn:
			// Every picker and quantity button clears settingFlag, so the complete button uses the
			// chosen values rather than the defaults.
			settingFlag = false;
			new AlertDialog.Builder(mContext).setItems(arrayOpt01,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.out.println("onclick -> " + arrayOpt01[which]);
							sizeBtn.setText(arrayOpt01[which]);
							sizePositionValue = which;
						}
					}).create().show();
			break;
		case R.id.print_set_detail_shot_btn:
			settingFlag = false;
			new AlertDialog.Builder(mContext).setItems(arrayOpt04,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							shotBtn.setText(arrayOpt04[which]);
							shotPositionValue = which;
						}
					}).create().show();
			break;
		case R.id.print_set_detail_paper_btn:
			settingFlag = false;
			new AlertDialog.Builder(mContext).setItems(arrayOpt02,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.out.println("onclick -> " + arrayOpt02[which]);
							paperBtn.setText(arrayOpt02[which]);
							paperPositionValue = which;
						}
					}).create().show();
			break;
		case R.id.print_set_detail_light_btn:
			settingFlag = false;
			new AlertDialog.Builder(mContext).setItems(arrayOpt03,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							lightBtn.setText(arrayOpt03[which]);
							lightPositionValue = which;
						}
					}).create().show();
			break;
		case R.id.print_set_detail_quan_down_rl:
			settingFlag = false;
			// The box is read again first so a typed number counts. The decrement only happens
			// above 1, so typed 3 gives 2, while 1 or an unreadable box leaves the text unchanged.
			quanCountCnt = typedQuantity();
			if (quanCountCnt > 1) {
				quanEt.setText(String.valueOf(--quanCountCnt));
				quanCountValue = Integer.parseInt(quanEt.getText().toString());
			}
			break;
		case R.id.print_set_detail_quan_up_rl:
			settingFlag = false;
			// There is no upper limit here: typed 5 gives 6, and an empty box counts as 1 and
			// gives 2.
			quanCountCnt = typedQuantity();
			quanEt.setText(String.valueOf(++quanCountCnt));
			quanCountValue = Integer.parseInt(quanEt.getText().toString());
			break;
		case R.id.print_process_foot03:
			// If no picker was used, every photo gets the same defaults the value fields start
			// with. Either way the quantity is read from the box through typedQuantity, so a
			// number typed without the up or down buttons is still applied to all photos.
			if (settingFlag) {
				// The loop runs to list.size(), so each argument array must have at least as many
				// entries as there are paths.
				for (int i = 0; i < list.size(); i++) {
					sizePosition[i] = 1;
					quanCount[i] = typedQuantity();
					paperPosition[i] = 0;
					lightPosition[i] = 0;
					shotPosition[i] = 1;
				}
			} else {
				for (int i = 0; i < list.size(); i++) {
					sizePosition[i] = sizePositionValue;
					quanCount[i] = typedQuantity();
					paperPosition[i] = paperPositionValue;
					lightPosition[i] = lightPositionValue;
					shotPosition[i] = shotPositionValue;
				}
			}

			// This builds the same bundle as onCreate, now holding the updated arrays, and this
			// time the fragment replaces the main frame.
			Fragment fragment;
			if (this.getArguments().getBoolean("isCart")) {
				fragment = new CartSet();
			} else {
				fragment = new PrintSet();
			}
			Bundle bundle = new Bundle();
			System.out.println("All dirName  ----->"+this.getArguments().getString("dirName"));
			bundle.putString("dirName", this.getArguments().getString("dirName"));
			bundle.putBoolean("flag", true);
			bundle.putStringArrayList("paths", this.getArguments().getStringArrayList("paths"));
			bundle.putStringArrayList("dates", this.getArguments().getStringArrayList("dates"));
			bundle.putIntArray("sizePosition", sizePosition);
			bundle.putIntArray("quanCount", quanCount);
			bundle.putIntArray("paperPosition", paperPosition);
			bundle.putIntArray("lightPosition", lightPosition);
			bundle.putIntArray("shotPosition", shotPosition);
			bundle.putIntegerArrayList("ids", this.getArguments().getIntegerArrayList("ids"));
			bundle.putBoolean("isCart", this.getArguments().getBoolean("isCart"));
			fragment.setArguments(bundle);
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.main_fram_fr, fragment);
			mFragmentTransaction.commit();
			break;
		}
		// Logged after every click, whichever case ran or if none matched.
		DebugUtils.setLog(TAG, "position : " + position);
	}

	/**
	 * The quantity typed in the box; an empty or unreadable box counts as 1, the quantity it
	 * starts with.
	 */
	private int typedQuantity() {
		// Integer.parseInt throws NumberFormatException on empty text, non-digits or values
		// outside int range, and all of these fall back to 1.
		try {
			return Integer.parseInt(quanEt.getText().toString());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/**
	 * Filled in onCreate from the size list JSON, where index i of each list belongs to the same
	 * entry. sizeName becomes the size picker's items.
	 */
	final ArrayList<String> sizeName = new ArrayList<String>();
	final ArrayList<String> sizeWidth = new ArrayList<String>();
	final ArrayList<String> sizeHeight = new ArrayList<String>();
	final ArrayList<String> cost = new ArrayList<String>();
	final ArrayList<String> order_num = new ArrayList<String>();
	
	String[] sizeArray;
	String[] size_widthArray;
	String[] size_heightArray;
	String[] costArray;
	String[] order_numArray;
	
	JSONArray jsonArray;
}
