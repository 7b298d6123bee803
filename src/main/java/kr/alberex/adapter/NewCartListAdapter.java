/*
 * Shows one row per cart group. Each row has a display-only checkbox, a size summary parsed from
 * the group's size string, the total quantity, a total cost from CostManager and the first item's
 * thumbnail. The check flags live in a boolean array indexed by position, which the owner changes
 * through setChecked and setAllChecked and reads back through getChecked. The per-row arrays are
 * sized once from the list passed to the constructor, so only positions inside that first size can
 * be used. Pressing a row's edit button copies that group's items into static fields on NewCart
 * and into a Bundle of parallel arrays. It then swaps a CartSet fragment into main_fram_fr.
 */
package kr.alberex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.alberex.R;
import kr.alberex.fragment.cart.CartSet;
import kr.alberex.fragment.cart.NewCart;
import kr.alberex.manager.CostManager;
import kr.alberex.model.CartListModel;
import kr.alberex.model.CartModel;
import kr.alberex.utils.DecimalUtils;
import kr.alberex.utils.ImageDownloader;
import kr.alberex.vo.UrlInfo;

public class NewCartListAdapter extends CommonBaseAdapter {
    private final String TAG = getClass().getName();
    private final LayoutInflater inflater;
    private final ArrayList<CartListModel> mList;
    /**
     * One flag per row, indexed by position. setChecked and setAllChecked change it, and getView
     * reads it to draw each checkbox.
     */
    private final boolean[] isCheckedConfrim;
    /**
     * Filled by getView with each row's computed cost, so a row that has never been bound still
     * holds null here.
     */
    private final String[] totalCost;
    /**
     * Price table passed unchanged to CostManager, which decides how it is indexed.
     */
    private final String[] sizeCost;
    /**
     * Display names for sizes, indexed by the number before "=" in each group-size entry.
     */
    private final String[] arrayOpt01;
    /**
     * Replaced on every edit click, so only the latest transaction is held.
     */
    private FragmentTransaction mFragmentTransaction;
    private final FragmentManager mFragmentManager;

    public NewCartListAdapter(Context context, ArrayList<CartListModel> list, FragmentManager fm, String[] size, String[] cost){
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
        arrayOpt01 = size;
        sizeCost = cost;
        isCheckedConfrim = new boolean[list.size()];
        totalCost = new String[list.size()];
        mFragmentManager = fm;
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
    public View getView(final int position, View v, ViewGroup parent){
        // Reuses a recycled row when one is given; otherwise it inflates a new one without
        // attaching it to the parent.
        if(v == null){
            v = inflater.inflate(R.layout.new_cart_list_content, null);
        }

        LinearLayout ll = (LinearLayout) v.findViewById(R.id.print_order_top_ll);
        // Hidden on every bind because a recycled row may last have been position 0; it is shown
        // again below only for the first row.
        ll.setVisibility(View.GONE);
        /* 체크박스 setting */
        CheckBox cb = ViewHolder.get(v, R.id.new_cart_list_cb);
        // The box only shows state and changes go through setChecked. With clicks and focus off,
        // it does not take touches meant for the list row.
        cb.setClickable(false);
        cb.setFocusable(false);
        cb.setChecked(isCheckedConfrim[position]);

        ImageView iv = ViewHolder.get(v, R.id.print_order_iv);
        TextView sizeTv = ViewHolder.get(v, R.id.order_size_tv);
        TextView quanTv = ViewHolder.get(v, R.id.order_quan_tv);
        TextView totalTv = ViewHolder.get(v, R.id.order_total_tv);
        Button editBt = ViewHolder.get(v, R.id.edit_pic_bt);
        editBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These static fields are set before CartSet is created, so the next screen can
                // read the group's items and cart number from NewCart.
                NewCart.cacheList = mList.get(position).getList();
                NewCart.cartNum = mList.get(position).getCart_num();
                ArrayList<String> pathList = new ArrayList<String>();
                ArrayList<String> dateList = new ArrayList<String>();
                ArrayList<Integer> idList = new ArrayList<Integer>();
                // The five int arrays run parallel to the group's item list: index i holds item
                // i's parsed values.
                int[] sizePosition = new int[mList.get(position).getList().size()]; // 사이즈
                int[] quanCount = new int[mList.get(position).getList().size()]; // 수량
                int[] paperPosition = new int[mList.get(position).getList().size()]; // 종이종류
                int[] lightPosition = new int[mList.get(position).getList().size()]; // 광택
                int[] shotPosition = new int[mList.get(position).getList().size()]; // 샷

                int i=0;
                for(CartModel model : mList.get(position).getList()){
                    pathList.add(model.getPath());
                    dateList.add(model.getDate());
                    // Integer.parseInt throws NumberFormatException for any non-numeric id, size,
                    // quantity or option, which ends the click before the fragment is shown.
                    idList.add(Integer.parseInt(model.getId()));
                    sizePosition[i] = Integer.parseInt(model.getSize());
                    quanCount[i] = Integer.parseInt(model.getQuantity());
                    paperPosition[i] = Integer.parseInt(model.getOption01());
                    lightPosition[i] = Integer.parseInt(model.getOption02());
                    shotPosition[i] = Integer.parseInt(model.getOption03());
                    i++;
                }

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("paths", pathList);

                bundle.putStringArrayList("dates", dateList );
                bundle.putIntegerArrayList("ids", idList );
                bundle.putIntArray("sizePosition", sizePosition);
                bundle.putIntArray("quanCount", quanCount);
                bundle.putIntArray("paperPosition", paperPosition);
                bundle.putIntArray("lightPosition", lightPosition);
                bundle.putIntArray("shotPosition", shotPosition);

                CartSet fragment = new CartSet();
                fragment.setArguments(bundle);

                // Each click opens a new transaction that replaces whatever fragment is in
                // main_fram_fr; addToBackStack is not called.
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.main_fram_fr, fragment);
                mFragmentTransaction.commit();
            }

        });
        ArrayList<CartModel> modelList = mList.get(position).getList();
        // 0=4@1=2
        arrsize = mList.get(position).getCartGroupSize().split("@");
        arrsizeLen = arrsize.length;
        // size is a field shared across rows, so it must be reset on each bind or earlier rows'
        // text would carry over.
        size = "";
        for (int x = 0; x < arrsizeLen; x++) {
            // A newline goes before every entry except the first, so the text has no trailing
            // newline.
            if (x > 0 && x < arrsizeLen) {
                size += "\n";
            }

            String[] arrAttr = arrsize[x].split("=");
            // Used as an index into arrayOpt01, so a value outside that array throws
            // ArrayIndexOutOfBoundsException.
            int attrSize = Integer.parseInt(arrAttr[0]);
            size = size + arrayOpt01[attrSize] + " - " + du.getDecimalFormat(Integer.parseInt(arrAttr[1])) + "장";
        }

        sizeTv.setText(size);

        int[] sizePosition = new int[modelList.size()]; // 사이즈
        int[] lightPosition = new int[modelList.size()]; // 광택
        int[] quanCount = new int[modelList.size()]; // 수량
        int totlaQuan = 0;
        // Builds the per-item size, gloss and quantity arrays that CostManager needs, and sums the
        // quantities for display.
        for (int i = 0; i < modelList.size(); i++) {
            sizePosition[i] = Integer.parseInt(modelList.get(i).getSize()); // 사이즈
            lightPosition[i] = Integer.parseInt(modelList.get(i).getOption02()); // 광택
            quanCount[i] = Integer.parseInt(modelList.get(i).getQuantity()); // 수량
            totlaQuan += Integer.parseInt(modelList.get(i).getQuantity()); // 수량
        }

        // The cost string is cached for getTotalCost and then parsed back to an int for
        // formatting, so any non-digit text from CostManager makes parseInt throw.
        totalCost[position] = new CostManager().getTotalCost(sizePosition, lightPosition, quanCount, sizeCost);
        quanTv.setText(du.getDecimalFormat(totlaQuan));
        totalTv.setText(du.getDecimalFormat(Integer.parseInt(totalCost[position])));
        if (position == 0) {
            ll.setVisibility(View.VISIBLE);
        }

        // The whole group uses its first item's image; a group with no items throws at get(0).
        ImageDownloader.download(
                UrlInfo.URL_HEADER + UrlInfo.CART_UPLOAD_DIRECTORY + (mList.get(position).getList().get(0)).getImg() + ".jpg", iv);

        addConvertView(v);
        return v;
    }

    /**
     * Working fields for the size summary. They are kept on the adapter instead of as locals, so
     * each getView overwrites them.
     */
    private String size = "";
    private String[] arrsize;
    private int arrsizeLen = 0;
    private DecimalUtils du = new DecimalUtils();
    /**
     * Returns null for a position that getView has not yet bound.
     */
    public String getTotalCost(int position) { return totalCost[position]; }
    public void setAllChecked(boolean ischeked){
        /** 전체 선택 OR 해제 */
        int tempSize = isCheckedConfrim.length;
        // Only the flags change; visible checkboxes update when rows are bound again, since
        // getView reads isCheckedConfrim.
        for(int i=0; i<tempSize; i++){
            isCheckedConfrim[i] = ischeked;
        }
    }

    public void setChecked(int position){
        // Toggles the flag, so calling it twice for the same position restores the original state.
        isCheckedConfrim[position] = !isCheckedConfrim[position];
    }
    public ArrayList<Boolean> getCheckedBoolean(){
        /** 체크박스에 있는 boolean 배열을 isCheckedConfrim 변수안에서 true 값만 넣어서 배열을 만듬. */
        int tempSize = isCheckedConfrim.length;
        // Gets one true entry for each checked row and no false entries, so its size equals the
        // number of checked rows.
        ArrayList<Boolean> mArrayList = new ArrayList<Boolean>();
        for(int i=0; i<tempSize; i++){
            if(isCheckedConfrim[i]){
                mArrayList.add(true);
            }
        }

        return mArrayList;
    }

    public ArrayList<Integer> getChecked(){
        /** checked 된 position 리스트를 반환 */
        int tempSize = isCheckedConfrim.length;
        // Indices are added in ascending position order.
        ArrayList<Integer> mArrayList = new ArrayList<Integer>();
        for(int i=0; i<tempSize; i++){
            if(isCheckedConfrim[i]){
                mArrayList.add(i);
            }
        }

        return mArrayList;
    }
}
