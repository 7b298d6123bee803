/*
 * Lists image file paths for upload, one row per path, each with a thumbnail, a progress bar set
 * to zero and an "uploaded/total MB" label. getView stores each row's progress bar and size label
 * in arrays indexed by position. Upload code can then fetch them with getProgress and getTextView
 * and update them through setProgress and seTextView. These arrays are sized from the list given
 * to the constructor, and an entry stays null until its position has been bound.
 */
package kr.alberex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import kr.alberex.R;
import kr.alberex.utils.ImageLoader;
import kr.alberex.view.SaundProgressBar;

public class PhotoUploadAdapter extends CommonBaseAdapter {
    private final String TAG = getClass().getName();
    /**
     * Bytes per megabyte, used for the size label.
     */
    private final long MB_UNIT_CONVERSION = 1024*1024;
    private final LayoutInflater inflater;
    private final ArrayList<String> mList;
    private final SaundProgressBar[] spb;
    private final TextView[] sizeTv;
    public final String[] fileMBSize;
    public ArrayList<ImageView> ivList = new ArrayList<ImageView>();
    private final Context mContext;

    public PhotoUploadAdapter(Context context, ArrayList<String> list) {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
        spb = new SaundProgressBar[mList.size()];
        sizeTv = new TextView[mList.size()];
        fileMBSize = new String[mList.size()];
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

    public SaundProgressBar getProgress(int position){
        return spb[position];
    }

    public void setProgress(SaundProgressBar spb, int progress){ spb.setProgress(progress); }

    public TextView getTextView(int position){
        return sizeTv[position];
    }

    public void seTextView(TextView tv, String str){
        tv.setText(str);
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        if (v == null) {
            v = inflater.inflate(R.layout.photo_upload_list_content, null);
        }

        ImageView iv = ViewHolder.get(v, R.id.photo_upload_list_content_iv);
        // Keeps the view last bound at this position; because rows are recycled, one view can be
        // stored under several positions.
        sizeTv[position] = ViewHolder.get(v, R.id.photo_upload_file_size_tv);
        spb[position] = ViewHolder.get(v, R.id.upload_pb);
        spb[position].setProgress(0);
        File file = new File(mList.get(position));
        // whole megabytes plus the first decimal digit
        fileMBSize[position] = ((file.length() / (MB_UNIT_CONVERSION)) + "." + (String.valueOf(file.length()%(MB_UNIT_CONVERSION) * 10 / MB_UNIT_CONVERSION)));
        // For 2,621,440 bytes: 2,621,440 / 1,048,576 = 2 and 524,288 * 10 / 1,048,576 = 5, giving
        // "2.5". The digit is cut off, not rounded, and a missing file, whose length is 0, shows
        // "0.0".
        sizeTv[position].setText("0.0MB" + "/" + fileMBSize[position] + "MB");
        new ImageLoader().load(iv, mList.get(position));
        // Gets one entry on every bind, including repeat binds of the same row.
        ivList.add(iv);
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the touch is not consumed and normal list handling goes on.
                return false;
            }
        });
        addConvertView(v);
        return v;
    }
}
