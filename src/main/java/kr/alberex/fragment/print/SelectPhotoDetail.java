/*
 * Shows the photos of one gallery folder in a grid, lets the user select some or all, and passes
 * the chosen paths and their capture times to the next step. onCreateView queries the image store
 * for path and DATE_TAKEN. getList keeps existing non-empty files whose parent folder matches the
 * dirName argument and fills dateList alongside, and the grid shows those paths in reverse cursor
 * order. Clicks and the select-all and clear buttons rebuild selectList and selectDateList. The
 * complete button opens PrintSet with them or, in cart mode, CartSet with them appended to the
 * existing cart arrays.
 */
package kr.alberex.fragment.print;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import kr.alberex.R;
import kr.alberex.activity.MainFragmentActivity;
import kr.alberex.adapter.SelectPhotoDetailAdapter;
import kr.alberex.fragment.CommonFragment;
import kr.alberex.fragment.cart.CartSet;
import kr.alberex.utils.DebugUtils;

public class SelectPhotoDetail extends CommonFragment implements View.OnClickListener{
    private final String TAG = getClass().getSimpleName();
    private Cursor imageCursor;	//cursor 변수
    private final String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};//디바이스에서 이미지경로를 가져오기 위한 스트링변수
    private SelectPhotoDetailAdapter adapter; //이미지출력 adapter변수
    private ArrayList<String> list;		//이미지 경로담는 변수
    /**
     * Kept aligned with selectDateList, so entry n of each belongs to the same photo.
     */
    private ArrayList<String> selectList = new ArrayList<String>();//선택된이미지 경로담는 변수
    /**
     * Capture times in cursor order, one for each path getList returns, so it runs opposite to
     * list.
     */
    private final ArrayList<String> dateList = new ArrayList<String>();
    private final ArrayList<String> selectDateList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainFragmentActivity.alertPosition=1;
        // The stored fragment is a SelectPhoto given a copy of this fragment's arguments, so it
        // receives the same dirName, isCart and cart entries.
        MainFragmentActivity.fragmentPosition = new SelectPhoto();
        Bundle bundle = new Bundle();
        bundle.putAll(getArguments());
        MainFragmentActivity.fragmentPosition.setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_photo_detail, container, false);

        final ImageView img = (ImageView)v.findViewById(R.id.print_process_top01);
        img.setImageResource(R.drawable.img_step01_on);

        imageCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

        GridView gridView = (GridView)v.findViewById(R.id.select_photo_detail_gv);
        Button completeBt = (Button)v.findViewById(R.id.select_photo_detail_complete_bt);
        Button allCheckBt = (Button)v.findViewById(R.id.select_photo_detail_allcheck_bt);
        Button allUnCheckBt = (Button)v.findViewById(R.id.select_photo_detail_alluncheck_bt);

        completeBt.setOnClickListener(this);
        allCheckBt.setOnClickListener(this);
        allUnCheckBt.setOnClickListener(this);

        // getList reads imageCursor, so the query above has to run first.
        final ArrayList<String> allPaths = getList();
        list = new ArrayList<String>();
        // Reversed copy, so the last cursor row appears first in the grid.
        for(int i = allPaths.size()-1; i>=0; i--){
            list.add(allPaths.get(i));
        }
        adapter = new SelectPhotoDetailAdapter(mContext, list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
                // Both selection lists are rebuilt from scratch from the adapter's checked
                // positions after the toggle, so they stay in step with what the grid shows.
                selectList.clear();
                selectDateList.clear();
                adapter.setChecked(position);
                adapter.notifyDataSetChanged();
                for(int i = 0; i < adapter.getChecked().size(); i++){
                    // With 3 photos, grid position 0 is the last cursor row, so its date comes
                    // from dateList index 3-1-0 = 2.
                    selectList.add(list.get(adapter.getChecked().get(i)));
                    // list is in reverse order of dateList
                    selectDateList.add(dateList.get(dateList.size() - 1 - adapter.getChecked().get(i)));
                }
            }

        });
        return v;
    }

    private ArrayList<String> getList(){
        ArrayList<String> list = new ArrayList<String>();
        // Cleared first because the select-all button calls getList again, and without this the
        // dates would be appended twice.
        dateList.clear();
        if(imageCursor != null){
            if(imageCursor.moveToFirst()){
                int photoColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int dateColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                do{
                    if(imageCursor.getString(photoColumnIndex) != null){
                        if(new File(imageCursor.getString(photoColumnIndex)).exists()){
                            String [] result = imageCursor.getString(photoColumnIndex).split("/");
                            // Only the second-to-last path segment is compared, so photos are
                            // matched by folder name alone, the same way SelectPhoto grouped them.
                            if(result[result.length-2].trim().equals(getArguments().getString("dirName"))){
                                File file = new File(imageCursor.getString(photoColumnIndex));
                                // Zero-length files are skipped here, so the grid can hold fewer
                                // photos than the count shown on the folder screen.
                                if(file.length() > 0){
                                    list.add(imageCursor.getString(photoColumnIndex));
                                    DebugUtils.setLog(TAG, ""+imageCursor.getString(photoColumnIndex));
                                    DebugUtils.setLog(TAG, ""+imageCursor.getString(dateColumnIndex));
                                    // A missing DATE_TAKEN is replaced by the current time in
                                    // milliseconds, so every kept path gets exactly one date and
                                    // list and dateList stay the same length.
                                    if(imageCursor.getString(dateColumnIndex) == null){
                                        dateList.add(""+System.currentTimeMillis());
                                    }else{
                                        dateList.add(imageCursor.getString(dateColumnIndex));
                                    }
                                }
                            }
                        }
                    }
                }while(imageCursor.moveToNext());
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.select_photo_detail_complete_bt:
                // With nothing selected the button does nothing.
                if(selectList.size() > 0){
                    DebugUtils.setLog(TAG, "selectDateList size : "+selectDateList.size());
                    Fragment fragment = null;
                    Bundle bundle = new Bundle();
                    bundle.putString("dirName", getArguments().getString("dirName"));
                    // Cart mode appends to the lists held in this fragment's own arguments in
                    // place, then passes those same lists on.
                    if(getArguments().getBoolean("isCart")){
                        fragment = new CartSet();
                        for(String str : selectList){
                            getArguments().getStringArrayList("paths").add(str);
                            // Each new photo gets id -1, keeping ids the same length as paths.
                            getArguments().getIntegerArrayList("ids").add(-1);
                        }
                        for(String str : selectDateList){
                            getArguments().getStringArrayList("dates").add(str);
                        }
                        // All five arrays are sized from sizePosition's length plus the selection,
                        // so the incoming arrays are expected to share that length; e.g. 2 cart
                        // items and 3 selected give length 5, with indexes 2 to 4 filled by the
                        // defaults below.
                        int[] sizePositons = new int[getArguments().getIntArray("sizePosition").length + selectList.size()];
                        int[] paperPosition = new int[getArguments().getIntArray("sizePosition").length + selectList.size()];
                        int[] quanCount = new int[getArguments().getIntArray("sizePosition").length + selectList.size()];
                        int[] lightPosition = new int[getArguments().getIntArray("sizePosition").length + selectList.size()];
                        int[] shotPosition = new int[getArguments().getIntArray("sizePosition").length + selectList.size()];
                        for(int i = 0; i < sizePositons.length; i++){
                            if(i < getArguments().getIntArray("sizePosition").length){
                                sizePositons[i] = getArguments().getIntArray("sizePosition")[i];
                                paperPosition[i] = getArguments().getIntArray("paperPosition")[i];
                                quanCount[i] = getArguments().getIntArray("quanCount")[i];
                                lightPosition[i] = getArguments().getIntArray("lightPosition")[i];
                                shotPosition[i] = getArguments().getIntArray("shotPosition")[i];
                            }else{
                                // Defaults for newly added photos: size and shot positions 1,
                                // paper and light positions 0, quantity 1.
                                sizePositons[i] = 1;
                                paperPosition[i] = 0;
                                quanCount[i] = 1;
                                lightPosition[i] = 0;
                                shotPosition[i] = 1;
                            }
                        }
                        bundle.putStringArrayList("paths", getArguments().getStringArrayList("paths"));
                        bundle.putStringArrayList("dates", getArguments().getStringArrayList("dates"));
                        bundle.putIntArray("sizePosition", sizePositons);
                        bundle.putIntArray("quanCount", quanCount);
                        bundle.putIntArray("paperPosition", paperPosition);
                        bundle.putIntArray("lightPosition", lightPosition);
                        bundle.putIntArray("shotPosition", shotPosition);
                        bundle.putIntegerArrayList("ids", getArguments().getIntegerArrayList("ids"));
                    }else{
                        // Outside cart mode only the new selection and its dates are sent.
                        fragment = new PrintSet();
                        bundle.putStringArrayList("paths", selectList);
                        bundle.putStringArrayList("dates", selectDateList);
                    }
                    // isCart is forwarded in both branches so the next screen knows which flow it
                    // belongs to.
                    bundle.putBoolean("isCart", getArguments().getBoolean("isCart"));
                    fragment.setArguments(bundle);
                    mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.main_fram_fr, fragment);
                    mFragmentTransaction.commit();
                }
                break;
            case R.id.select_photo_detail_allcheck_bt:
                adapter.setAllChecked(true);
                adapter.notifyDataSetChanged();
                selectList.clear();
                // Select-all re-reads the cursor through getList, which also refills dateList;
                // selectList then holds paths in cursor order rather than grid order, still
                // aligned entry by entry with the dates copied below.
                selectList = getList();
                selectDateList.clear();
                for(int i = 0; i < dateList.size(); i++){
                    selectDateList.add(dateList.get(i));
                }
                break;
            case R.id.select_photo_detail_alluncheck_bt:
                adapter.setAllUnChecked(false);
                adapter.notifyDataSetChanged();
                // Emptying both lists keeps them aligned with the adapter after it unchecks
                // everything.
                selectList.clear();
                selectDateList.clear();
                break;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //cursor 종료
        if (imageCursor != null && !imageCursor.isClosed()){
            imageCursor.close();
        }
        if(adapter != null){
            adapter.recycle();
        }
    }
}
