/*
 * Binds a list of maps, one per zipcode entry, to list rows that show each entry's "zipcode" and
 * "address" values. getView inflates dialog_list_row only when no recycled row is offered. It
 * keeps the row's two TextViews in a ViewHolder stored as the row's tag, so later binds of that
 * row skip the findViewById lookups.
 */
package kr.alberex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.alberex.R;

public class ZipcodeListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> zipcodeList;
	private Context mContext;

	public ZipcodeListAdapter(Context c,
			ArrayList<HashMap<String, Object>> zipcodeList) {
		this.mInflater = LayoutInflater.from(c);
		this.zipcodeList = zipcodeList;
		this.mContext = c;
	}

	@Override
	public int getCount() {
		return zipcodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return zipcodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The list position serves as the id, so an id names a different entry once the list
		// changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dialog_list_row, null);
			holder = new ViewHolder();

			holder.zipcode = (TextView) convertView
					.findViewById(R.id.zipcode);
			holder.address = (TextView) convertView
					.findViewById(R.id.zipcode_addr);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> item = zipcodeList.get(position);
		// Each map must hold both keys, because a missing value makes toString throw a
		// NullPointerException.
		holder.zipcode.setText(item.get("zipcode").toString());
		holder.address.setText(item.get("address").toString());
		return convertView;
	}

	private class ViewHolder {

		TextView zipcode;
		TextView address;

	}

}
