/*
 * Supplies one ViewPager page per CartListModel, each page a ListView backed by a new
 * CartListAdapter built from that model with the shared size labels and cost array. Pages are
 * inflated in instantiateItem and removed in destroyItem, and the page view itself is the key
 * object that isViewFromObject matches. The left arrow is hidden on the first page and the right
 * arrow on the last, and clicking either arrow does nothing.
 */
package kr.alberex.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import kr.alberex.R;
import kr.alberex.model.CartListModel;
import kr.alberex.utils.DebugUtils;

public class CartViewPagerAdapter extends PagerAdapter {

	private final String TAG = getClass().getName();
	
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final ArrayList<CartListModel> mList;
	/**
	 * Overwritten by every instantiateItem, so it refers only to the adapter of the most recently
	 * created page.
	 */
	private CartListAdapter adapter;

	private final String arrayOpt01[];
	private final String cost[];

	//일정 수치 이상의 아이템이면 stack등록
	private final int LIST_BOTTOM_SIZE = 100;
	
	public CartViewPagerAdapter(Context context, ArrayList<CartListModel> list, String[] sizeArray, String[] cost) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		DebugUtils.setLog(TAG, mList.size()+"");
		arrayOpt01 = sizeArray;
		this.cost = cost;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		((ViewPager)container).removeView((View)view);
	}

	@Override
	public void finishUpdate(View container) { }

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mInflater.inflate(R.layout.cart_viewpager, null);
		final ListView lv = (ListView)v.findViewById(R.id.cart_lv);
		
		ImageView iv1 = (ImageView)v.findViewById(R.id.cart_viewpager_left_iv);
		final ImageView iv2 = (ImageView)v.findViewById(R.id.cart_viewpager_right_iv);
		
		// With a single page, both arrows are hidden.
		if(position == mList.size()-1) iv2.setVisibility(View.GONE);
		
		if(position == 0) iv1.setVisibility(View.GONE);
		
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { }
		});
		iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { }
		});

		DebugUtils.setLog(TAG, position +" size : "+mList.get(position).getList().size());
		
		if(mList.get(position).getList().size() > LIST_BOTTOM_SIZE){
			lv.setStackFromBottom(true);
		}

		// A fresh CartListAdapter is made for each page from that page's model.
		adapter = new CartListAdapter(mContext, mList.get(position), arrayOpt01, cost);
		lv.setAdapter(adapter);
				
		((ViewPager)container).addView(v, 0);
		return v;
	}

	@Override
	public boolean isViewFromObject(View pager, Object obj) {
		return pager == obj;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) { }

	/**
	 * Returns null, so no pager state is saved or restored.
	 */
	@Override
	public Parcelable saveState() { return null; }

	@Override
	public void startUpdate(View container) { }
	
	@Override
    public int getItemPosition(Object object) {
        // PagerAdapter's default reports every page as unchanged, so notifyDataSetChanged does not
        // rebuild pages that already exist.
        return super.getItemPosition(object);
    }
}
