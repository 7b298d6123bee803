/*
 * Lists the device's gallery folders with a photo count for each, as the first step of the print
 * flow. onCreateView queries the external image store for file paths. getList keeps paths whose
 * file exists and tags each with its parent folder name, getDeplicateRemoveList reduces that to
 * one entry per folder, and getDirFileCnt counts the paths per folder by matching position. The
 * folder list and counts go to the adapter, and a tap opens SelectPhotoDetail for that folder,
 * carrying forward any cart arrays from this fragment's arguments.
 */
package kr.alberex.fragment.print;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import kr.alberex.R;
import kr.alberex.activity.MainFragmentActivity;
import kr.alberex.adapter.SelectPhotoAdapter;
import kr.alberex.fragment.CommonFragment;
import kr.alberex.fragment.PhotoPrint;
import kr.alberex.model.SelectPhotoModel;
import kr.alberex.utils.DebugUtils;
import kr.alberex.utils.ImageLoader;

/**
 * @주요기능
 * Gallery에 폴더별 총 몇장의 사진이 있는지 표시하는기능
 * -> 폴더별 몇장의 사진이 있는지 확인하고 그 중 한 폴더의 사진만을 디스플레이 한다.
 **/
public class SelectPhoto extends CommonFragment {
    private final String TAG = getClass().getName();
    private Cursor imageCursor;//cursor 변수
    /**
     * Only the file path column is fetched; the folder name is derived from the path rather than
     * read from a separate column.
     */
    private final String[] proj = {MediaStore.Images.Media.DATA};//디바이스에서 이미지경로를 가져오기 위한 스트링변수
    private SelectPhotoAdapter adapter;//선택된 목록을보여주는 변수
    /**
     * Holds one model per folder, filled in onCreateView and read by the click listener, so its
     * positions match the adapter rows and the dirFileCnt slots.
     */
    private ArrayList<SelectPhotoModel> deplicateRemoveList = new ArrayList<SelectPhotoModel>();//collection명중복 제거 리스트변수

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // These static fields on MainFragmentActivity are shared by every fragment; here they
        // record alertPosition 1 and a fresh PhotoPrint as the fragment stored for this screen.
        MainFragmentActivity.alertPosition=1;
        MainFragmentActivity.fragmentPosition = new PhotoPrint();
        //imagecache를 초기화 시킨다.
        ImageLoader.imgCache.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_photo, container, false);

        // A null selection returns every image row on external storage; the cursor stays open
        // until onDestroyView closes it.
        imageCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

        final ImageView img = (ImageView)v.findViewById(R.id.print_process_top01);
        img.setImageResource(R.drawable.img_step01_on);

        final ListView listView = (ListView)v.findViewById(R.id.select_photo_lv);
        //검색된 이미지 경로정보 arraylist 변수
        ArrayList<SelectPhotoModel> list = new ArrayList<SelectPhotoModel>();
        //이미지 정보 arraylist의 collection명 중복제거
        list = getList();//담기
        // Deduplication must run before counting, because getDirFileCnt fills its slots in the
        // order of the deduplicated list.
        deplicateRemoveList = getDeplicateRemoveList(list);//제거
        //제거된 이미지 collection 명 arraylist의 position에 해당하는 이미지 개수 구하기
        final int[] dirFileCnt = getDirFileCnt(list, deplicateRemoveList);

        adapter = new SelectPhotoAdapter(mContext, deplicateRemoveList, dirFileCnt);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //선택된 이미지 디렉토리명을 SelectPhotDetail로 넘긴다.
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes both deplicateRemoveList and dirFileCnt, which the adapter
                // received in the same order.
                bundle.putString("dirName", deplicateRemoveList.get(position).getDirName());
                bundle.putInt("cnt", dirFileCnt[position]);
                // In cart mode every cart array from this fragment's arguments is copied unchanged
                // so SelectPhotoDetail can append the new photos to them; outside cart mode only
                // dirName and cnt are sent.
                if(getArguments().getBoolean("isCart")){
                    bundle.putStringArrayList("dates", getArguments().getStringArrayList("dates"));
                    bundle.putStringArrayList("paths", getArguments().getStringArrayList("paths"));
                    bundle.putIntArray("sizePosition", getArguments().getIntArray("sizePosition"));
                    bundle.putIntArray("quanCount", getArguments().getIntArray("quanCount"));
                    bundle.putIntArray("paperPosition", getArguments().getIntArray("paperPosition"));
                    bundle.putIntArray("lightPosition", getArguments().getIntArray("lightPosition"));
                    bundle.putIntArray("shotPosition", getArguments().getIntArray("shotPosition"));
                    bundle.putIntegerArrayList("ids", getArguments().getIntegerArrayList("ids"));
                    bundle.putBoolean("isCart", true);
                }
                SelectPhotoDetail fragment = new SelectPhotoDetail();
                fragment.setArguments(bundle);
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.main_fram_fr, fragment);
                mFragmentTransaction.commit();
            }
        });
        return v;
    }

    /**
     * 이미지 목록 담기
     */
    private ArrayList<SelectPhotoModel> getList(){
        ArrayList<SelectPhotoModel> list = new ArrayList<SelectPhotoModel>();
        // A null cursor or an empty result yields an empty list, so the screen shows no folders.
        if(imageCursor != null){
            if(imageCursor.moveToFirst()){
                int photoColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                do{
                    SelectPhotoModel model = new SelectPhotoModel();
                    if(imageCursor.getString(photoColumnIndex) != null){
                        DebugUtils.setLog(TAG, ""+imageCursor.getString(photoColumnIndex));
                        // Rows whose file no longer exists on disk are skipped, but zero-length
                        // files are kept and counted here.
                        if(new File(imageCursor.getString(photoColumnIndex)).exists()){
                            String [] result = imageCursor.getString(photoColumnIndex).split("/");
                            // The folder is the second-to-last path segment, e.g.
                            // /storage/emulated/0/DCIM/Camera/a.jpg gives Camera, so folders with
                            // the same name under different parents are grouped together.
                            model.setDirName(result[result.length-2].trim());
                            model.setImgDir(imageCursor.getString(photoColumnIndex));
                            list.add(model);
                        }
                    }
                }while(imageCursor.moveToNext());
            }
        }
        return list;
    }

    /**
     * 폴더가 몇개인지 담기
     */
    private ArrayList<SelectPhotoModel> getDeplicateRemoveList(ArrayList<SelectPhotoModel> list){
        ArrayList<SelectPhotoModel> deplicateRemoveList = new ArrayList<SelectPhotoModel>();
        boolean isDuplication;
        //while문을 사용하여 순차적으로 디렉토리명을 읽으며 중복 제거기능
        int k = list.size()-1;
        while(k >= 0){
            //list size만큼순차적으로 검색
            isDuplication = false;
            // Names are compared with equals, so matching is exact and case-sensitive.
            for(int a = 0; a < deplicateRemoveList.size(); a++){
                //collection명이 deplicateRemove배열에 있는지 확인(중복된 collection명 확인)
                if(list.get(k).getDirName().equals(deplicateRemoveList.get(a).getDirName())){
                    //중복 된 경우
                    isDuplication = true;
                    break;
                }
            }
            if(!isDuplication){
                deplicateRemoveList.add(list.get(k));
            }
            k--;
        }

        return deplicateRemoveList;
    }

    /**
     * dir별 파일 개수 구하기
     */
    private int[] getDirFileCnt(ArrayList<SelectPhotoModel> list, ArrayList<SelectPhotoModel> deplicateRemoveList){
        // The array is sized by photo count, not folder count, so only the first
        // deplicateRemoveList.size() slots are filled and the rest stay 0; with no photos it is
        // empty.
        int[] dirFileCnt = new int[list.size()];
        int k =0, a = 0, i = 0;
        // i equals k on every pass, so slot k holds the count for folder k; e.g. dirs A,B,A with
        // folders [A,B] give counts 2 and 1.
        while(k < deplicateRemoveList.size()){
            dirFileCnt[i] = 0;
            a = 0;
            while( a < list.size()){
                if(deplicateRemoveList.get(k).getDirName().equals(list.get(a).getDirName())){
                    dirFileCnt[i]++;
                }
                a++;
            }
            k++;
            if(k < deplicateRemoveList.size()){
                i++;
            }else{
                break;
            }
        }
        return dirFileCnt;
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
