/*
 * A list adapter of photo folders: each row shows a thumbnail loaded from the model's image path,
 * the folder name and a count. The count comes from mDirFileCnt at the same position, so that
 * array must have at least as many entries as the list.
 */
package kr.alberex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.alberex.R;
import kr.alberex.model.SelectPhotoModel;
import kr.alberex.utils.DebugUtils;
import kr.alberex.utils.ImageLoader;

public class SelectPhotoAdapter extends CommonBaseAdapter {
	/**
	 * Used only as the tag for the debug log in getView.
	 */
	private final String TAG = this.getClass().getName();
	
	private final LayoutInflater inflater;
	private final ArrayList<SelectPhotoModel> mList;
	/**
	 * Matched to mList by index; the adapter never checks its length.
	 */
	private final int[] mDirFileCnt;
	
	private final Context mContext;
	
	public SelectPhotoAdapter(Context context, ArrayList<SelectPhotoModel> list, int[] dirFileCnt){
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.mList = list;
		this.mDirFileCnt = dirFileCnt;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null) v = inflater.inflate(R.layout.select_photo_list_content,null);
		
		final ImageView iv = ViewHolder.get(v, R.id.select_photo_list_content_iv);
		final TextView dirTv = ViewHolder.get(v, R.id.select_photo_list_content_tv);
		final TextView cntTv = ViewHolder.get(v, R.id.select_photo_list_content_conunt_tv);
		final TextView printTv = ViewHolder.get(v, R.id.select_photo_list_content_print_tv);
		
		// Logs the image path before the thumbnail load, so each bind can be traced to the path it
		// used.
		DebugUtils.setLog(TAG, "imgDir : " + mList.get(position).getImgDir());
		
		SelectPhotoModel model = mList.get(position);
		new ImageLoader().load(iv, model.getImgDir());
		dirTv.setText(model.getDirName());

		// Both labels use the same page format string and the same count, so count and print
		// always show the same number.
		cntTv.setText(String.format(mContext.getString(R.string.page), mDirFileCnt[position]));
		printTv.setText(String.format(mContext.getString(R.string.page), mDirFileCnt[position]));
		
		addConvertView(v);
		return v;
	}
}
