/*
 * Shows a print order summary: one row per image path, with the caller's parallel arrays of size,
 * quantity, paper and gloss indices. Each row shows the size name, the quantity, a unit cost from
 * CostManager and the line total. The first row also shows a header, and the last row shows a
 * footer with the total quantity and total cost. Line totals are stored in totalSum only when a
 * row is bound. The footer therefore adds stored totals, and a row never bound counts as 0.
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

import java.util.ArrayList;

import kr.alberex.R;
import kr.alberex.manager.CostManager;
import kr.alberex.utils.DecimalUtils;
import kr.alberex.utils.ImageLoader;

public class PrintOrderAdapter extends CommonBaseAdapter {
    private final String TAG = getClass().getName();
    private final LayoutInflater inflater;
    private final ArrayList<String> mList;
    private final int[] sizePosition;
    private final int[] quanCount;
    private final int[] paperPosition;
    private final int[] lightPosition;
    private final String[] arrayOpt01;
    private final String[] arrayOpt02;
    private final String[] arrayOpt03;
    private final String[] sizeCost;
    /**
     * Line total per position, written in getView and summed for the footer.
     */
    private final int[] totalSum;
    private final Context mContext;
    /**
     * Reset and summed again each time the last row is bound.
     */
    private int finalTotalSum = 0;

    public PrintOrderAdapter(Context context, ArrayList<String> list, int[] spos, int[] qcnt, int[] ppos, int[] lpos, String[] size, String[] cost){
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
        arrayOpt01 = size;
        arrayOpt02 = context.getResources().getStringArray(R.array.option2);
        arrayOpt03 = context.getResources().getStringArray(R.array.option3);
        sizeCost = cost;
        sizePosition = spos;
        quanCount = qcnt;
        paperPosition = ppos;
        lightPosition = lpos;
        totalSum = new int[mList.size()];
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
        if(v == null){
            v = inflater.inflate(R.layout.print_order_list_content, null);
        }

        LinearLayout ll = (LinearLayout) v.findViewById(R.id.print_order_top_ll);
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.print_order_foot_rl);
        // Header and footer are both hidden on each bind because a recycled row may last have been
        // the first or last position.
        ll.setVisibility(View.GONE);
        rl.setVisibility(View.GONE);

        ImageView iv = ViewHolder.get(v, R.id.print_order_iv);
        TextView sizeTv = ViewHolder.get(v, R.id.order_size_tv);
        TextView quanTv = ViewHolder.get(v, R.id.order_quan_tv);
        TextView costTv = ViewHolder.get(v, R.id.order_cost_tv);
        TextView totalTv = ViewHolder.get(v, R.id.order_total_tv);
        TextView totalCntTv = ViewHolder.get(v, R.id.print_order_total_count);
        TextView totalSumTv = ViewHolder.get(v, R.id.print_order_total_cost);
        /** 내용입력 */
        sizeTv.setText(arrayOpt01[sizePosition[position]]);
        quanTv.setText(du.getDecimalFormat(quanCount[position]));
        // CostManager returns the unit cost as a string; it is parsed to an int so DecimalUtils
        // can format it.
        String cost = du.getDecimalFormat(Integer.parseInt(new CostManager().getCost(sizePosition[position], lightPosition[position], sizeCost)));
        costTv.setText(cost);
        // Grouping commas are stripped before multiplying: if the cost formats as "1,200", then
        // 1200 times a quantity of 3 gives 3600.
        totalSum[position] = (Integer.parseInt(cost.replace(",", "")) * quanCount[position]);
        totalTv.setText(du.getDecimalFormat(totalSum[position]));

        if(position == 0){
            ll.setVisibility(View.VISIBLE);
        }

        /** FOOTER setting */
        if(position == mList.size()-1){
            rl.setVisibility(View.VISIBLE);
            int totalCnt = 0;
            finalTotalSum = 0;
            // Adds every position's quantity and stored line total; a row not yet bound still
            // holds 0 in totalSum.
            for(int i=0; i<mList.size(); i++){
                totalCnt += quanCount[i];
                finalTotalSum += totalSum[i];
            }
            totalCntTv.setText(du.getDecimalFormat(totalCnt));
            totalSumTv.setText(du.getDecimalFormat(finalTotalSum));
        }
        new ImageLoader().load(iv, mList.get(position));
        addConvertView(v);
        return v;
    }

    private DecimalUtils du = new DecimalUtils();
}
