/*
 * Builds the cart list rows for print orders, one per CartModel, with a header on the first row
 * and a totals footer on the last. The constructor parses each model's size, quantity and option
 * strings into int arrays once. getView then reads those arrays and uses CostManager to price each
 * row and the whole cart. count is fixed at construction, so later changes to the list need a new
 * adapter.
 */
package kr.alberex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.alberex.R;
import kr.alberex.manager.CostManager;
import kr.alberex.model.CartListModel;
import kr.alberex.model.CartModel;
import kr.alberex.utils.ImageDownloader;
import kr.alberex.vo.UrlInfo;

public class CartListAdapter extends CommonBaseAdapter {

	private final String TAG = getClass().getName();

	private final LayoutInflater inflater;

	private final CartListModel listModel;

	/**
	 * Taken from the list size when the adapter is built; getCount and the footer loop use it
	 * rather than the live list.
	 */
	private final int count;
	private final int[] sizePosition;
	private final int[] quanCount;
	private final int[] paperPosition;
	private final int[] lightPosition;
	private final int finalTotalSum = 0;

	private final String[] arrayOpt01;
	private final String[] arrayOpt02;
	private final String[] arrayOpt03;
	private final String[] sizeCost;

	public CartListAdapter(Context context, CartListModel listModel,
			String[] arrayOpt01, String[] sizeCost) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.arrayOpt01 = arrayOpt01;
		arrayOpt02 = context.getResources().getStringArray(R.array.option2);
		arrayOpt03 = context.getResources().getStringArray(R.array.option3);
		this.sizeCost = sizeCost;
		this.listModel = listModel;

		count = listModel.getList().size();

		sizePosition = new int[count];
		quanCount = new int[count];
		paperPosition = new int[count];
		lightPosition = new int[count];

		// Each field must be a decimal integer string, or Integer.parseInt throws and the adapter
		// is not built.
		for (int i = 0; i < count; i++) {
			CartModel model = listModel.getList().get(i);
			sizePosition[i] = Integer.parseInt(model.getSize());
			quanCount[i] = Integer.parseInt(model.getQuantity());
			paperPosition[i] = Integer.parseInt(model.getOption01());
			lightPosition[i] = Integer.parseInt(model.getOption02());
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// The item is the image name, which getView also uses to build the download URL.
		return listModel.getList().get(position).getImg();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.print_order_list_content, null);
		}

		LinearLayout ll = (LinearLayout) v
				.findViewById(R.id.print_order_top_ll);
		RelativeLayout rl = (RelativeLayout) v
				.findViewById(R.id.print_order_foot_rl);
		// Both sections are hidden on every call because a recycled row may still show them from
		// an earlier position.
		ll.setVisibility(View.GONE);
		rl.setVisibility(View.GONE);

		ImageView iv = ViewHolder.get(v, R.id.print_order_iv);

		TextView sizeTv = ViewHolder.get(v, R.id.order_size_tv);
		TextView quanTv = ViewHolder.get(v, R.id.order_quan_tv);
		TextView costTv = ViewHolder.get(v, R.id.order_cost_tv);
		TextView totalTv = ViewHolder.get(v, R.id.order_total_tv);

		TextView totalCntTv = ViewHolder.get(v, R.id.print_order_total_count);
		TextView totalSumTv = ViewHolder.get(v, R.id.print_order_total_cost);

		CartModel model = listModel.getList().get(position);

		// sizePosition must be a valid index into arrayOpt01, or this throws
		// ArrayIndexOutOfBoundsException.
		sizeTv.setText(arrayOpt01[sizePosition[position]]);
		quanTv.setText(String.valueOf(quanCount[position]));

		String cost = new CostManager().getCost(sizePosition[position],
				lightPosition[position], sizeCost);

		costTv.setText(String.valueOf(cost));
		// The row total is the unit cost times the quantity; for example, a cost of "500" and a
		// quantity of 3 gives 1500.
		totalTv.setText(String.valueOf(Integer.parseInt(cost)
				* quanCount[position]));

		// Header on the first row, totals footer on the last row
		if (position == 0) {
			ll.setVisibility(View.VISIBLE);
		}
		if (position == (count - 1)) {
			rl.setVisibility(View.VISIBLE);

			// The footer adds up every row's quantity, not just visible rows; quantities 2 and 3
			// give 5.
			int totalCnt = 0;
			for (int i = 0; i < count; i++) {
				totalCnt += quanCount[i];
			}

			totalCntTv.setText(String.valueOf(totalCnt));
			totalSumTv.setText(String.valueOf(new CostManager().getTotalCost(
					sizePosition, lightPosition, quanCount, sizeCost)));
		}

		// The URL is URL_HEADER, then CART_UPLOAD_DIRECTORY, then the image name, then ".jpg".
		ImageDownloader.download(UrlInfo.URL_HEADER + UrlInfo.CART_UPLOAD_DIRECTORY
				+ model.getImg() + ".jpg", iv);
		addConvertView(v);
		return v;
	}

}
