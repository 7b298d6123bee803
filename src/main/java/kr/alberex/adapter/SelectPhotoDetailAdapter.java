/*
 * A grid of image paths, each with a checked flag in a boolean array sized once from the list at
 * construction. A toggle button only shows the flag: it is made non-clickable and non-focusable,
 * so taps go to the list itself. Flags change only through setChecked and the set-all methods, and
 * the views show the change on their next getView. getChecked and getCheckedBoolean read the flags
 * back for the caller.
 */
package kr.alberex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import kr.alberex.R;
import kr.alberex.utils.ImageLoader;

public class SelectPhotoDetailAdapter extends CommonBaseAdapter {
	private final String TAG = this.getClass().getName();
	
	private final Context mContext;
	private final LayoutInflater inflater;
	private final ArrayList<String> mList;
	/**
	 * Indexed like mList; items added to the list later have no flag here.
	 */
	private final boolean[] isCheckedConfrim;
	
	public SelectPhotoDetailAdapter(Context context, ArrayList<String> list){
		mContext = context;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = list;
		// Every flag starts false, so nothing is checked at first.
		isCheckedConfrim = new boolean[mList.size()];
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
		if(v == null) v = inflater.inflate(R.layout.select_photo_detail_list_content,null);
		
		final ImageView iv = ViewHolder.get(v, R.id.select_photo_detail_list_content_pic_iv);
		final ToggleButton tb = ViewHolder.get(v, R.id.select_photo_detail_list_content_bg_iv);
		
		// FIT_CENTER keeps the whole photo visible, scaled with its aspect ratio kept.
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		new ImageLoader().load(iv, mList.get(position));
		
		// A clickable or focusable child would take the touch and block the list's item click, so
		// the button stays display-only.
		tb.setClickable(false);
		tb.setFocusable(false);
		tb.setChecked(isCheckedConfrim[position]);
		
		addConvertView(v);
		return v;
	}
	
	/**
	 * Sets every flag to the given value; the caller must refresh the list to show it.
	 */
	public void setAllChecked(boolean ischeked){
		int tempSize = isCheckedConfrim.length;
		for(int i = 0 ; i < tempSize ; i ++){
			isCheckedConfrim[i] = ischeked;
		}
	}
	
	/**
	 * Also sets every flag to the given value, so passing false clears all.
	 */
	public void setAllUnChecked(boolean ischeked){
		int tempSize = isCheckedConfrim.length;
		for(int i = 0 ; i < tempSize ; i ++){
			isCheckedConfrim[i] = ischeked;
		}
	}
	
	/**
	 * Flips one row's flag, so a second call on the same position restores it.
	 */
	public void setChecked(int position){
		isCheckedConfrim[position] = !isCheckedConfrim[position];
	}
	
	/**
	 * Adds one true for each checked flag and skips the rest, so the list's size is the checked
	 * count.
	 */
	public ArrayList<Boolean> getCheckedBoolean(){
		int tempSize = isCheckedConfrim.length;
		ArrayList<Boolean> mArrayList = new ArrayList<Boolean>();
		for(int i =0; i < tempSize ; i++){
			if(isCheckedConfrim[i]){
				mArrayList.add(true);
			}
		}
		return mArrayList;
	}
	
	/**
	 * Returns the checked positions in ascending order, and an empty list when none are checked.
	 */
	public ArrayList<Integer> getChecked(){
		int tempSize = isCheckedConfrim.length;
		ArrayList<Integer> mArrayList = new ArrayList<Integer>();
		for(int i = 0 ; i < tempSize ; i++){
			if(isCheckedConfrim[i]){
				mArrayList.add(i);
			}
		}
		return mArrayList;
	}
}
