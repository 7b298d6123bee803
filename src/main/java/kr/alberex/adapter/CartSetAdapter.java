/*
 * Shows each cart photo as a list row with editable print options (size, quantity, paper, light
 * and shot date) and deletes rows locally or on the server. Each row's choices are held in five
 * parallel int arrays indexed by row, beside the path, date and id lists. The click handlers bound
 * in getView write straight into those arrays, and getList and the getters read them back. A
 * delete ends in mHandler, which drops the row from every list and rebuilds each array without it.
 * Which option views appear is read from PreferencesManager every time a row is bound.
 */
package kr.alberex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kr.alberex.R;
import kr.alberex.dialogview.DialogView;
import kr.alberex.fragment.cart.NewCart;
import kr.alberex.fragment.print.PrintSetDetail;
import kr.alberex.manager.AppManager;
import kr.alberex.manager.HttpsManager;
import kr.alberex.manager.PreferencesManager;
import kr.alberex.manager.PrintSetManager;
import kr.alberex.model.CartModel;
import kr.alberex.utils.DateUtils;
import kr.alberex.utils.DebugUtils;
import kr.alberex.utils.ImageLoader;
import kr.alberex.utils.ImageUtils;

public class CartSetAdapter extends CommonBaseAdapter {

	private final String TAG = getClass().getName();

	private final PrintSetManager psm;

	private final LayoutInflater inflater;

	/**
	 * Parallel lists: the same index in mList, dateList and mIdList describes one photo. An id of
	 * -1 marks a row that is deleted without a server call.
	 */
	private final ArrayList<String> mList;
	private final ArrayList<String> dateList;
	private final ArrayList<Integer> mIdList;
	private final Context mContext;

	/**
	 * Label arrays that the position arrays index into. arrayOpt01 comes from the caller; the
	 * other three are loaded from resources.
	 */
	private final String arrayOpt01[];
	private final String arrayOpt02[];
	private final String arrayOpt03[];
	private final String arrayOpt04[];

	/**
	 * Not final because a delete replaces each array with a shorter copy, so any array returned by
	 * a getter before a delete no longer matches the lists.
	 */
	private int sizePosition[];
	private int quanCount[];
	private int paperPosition[];
	private int lightPosition[];
	private int shotPosition[];

	/**
	 * Indexed by sizePosition and parsed with Integer.parseInt, giving the print dimensions used
	 * by the fit check and the shot-date preview canvas.
	 */
	private final String sizeWidth[];
	private final String sizeHeight[];

	protected FragmentManager mFragmentManager;
	protected FragmentTransaction mFragmentTransaction;

	protected PreferencesManager preferences;

	private final Handler mHandler;
	/**
	 * Message code for a row whose removal is complete; the row index travels in arg1.
	 */
	private final int DELETE_SUCCESS=100;


	public CartSetAdapter(Context context, ArrayList<String> filePathList, ArrayList<String> dateList, ArrayList<Integer> idList, FragmentManager fm, int[] size, int[] quan, 
			int[] paper, int[] light, int[] shot, String[] sizeArray, String[] sizeWidth, String[] sizeHeight) {
		psm = new PrintSetManager();

		// Created in the constructor so that messages from the delete thread are handled on the
		// constructor's thread, where the row views and lists are touched. The progress dialog is
		// closed before any case is checked.
		mHandler=new Handler(){
			public void handleMessage(Message msg) {
				DialogView.progressDialogClose();
				switch(msg.what){
				case DELETE_SUCCESS:
					// a photo added during this edit has no entry in the cached list
					if(mIdList.get(msg.arg1) != -1)
						NewCart.cacheList.remove(msg.arg1);
					mList.remove(msg.arg1);
					CartSetAdapter.this.dateList.remove(msg.arg1);
					mIdList.remove(msg.arg1);
					// The arrays are rebuilt without the deleted index because Java arrays cannot
					// shrink like the lists just did.
					int sizePositionNew[] = new int[mList.size()];
					int quanCountNew[] = new int[mList.size()];
					int paperPositionNew[] = new int[mList.size()];
					int lightPositionNew[] = new int[mList.size()];
					int shotPositionNew[] = new int[mList.size()];
					int count=0;
					// count walks the old arrays and skips msg.arg1. For example, with arg1=1 and
					// four old rows, i=0 copies old 0, i=1 skips to old 2, and i=2 copies old 3.
					for(int i=0;i<mList.size();i++){
						if(msg.arg1==count) 
							count++;
						sizePositionNew[i] = sizePosition[count];
						quanCountNew[i] = quanCount[count];
						paperPositionNew[i] = paperPosition[count];
						lightPositionNew[i] = lightPosition[count];
						shotPositionNew[i] = shotPosition[count];
						count++;
					}
					sizePosition = sizePositionNew;
					quanCount = quanCountNew;
					paperPosition = paperPositionNew;
					lightPosition = lightPositionNew;
					shotPosition = shotPositionNew;
					// Re-binds every visible row, so click listeners capture the shifted
					// positions.
					notifyDataSetChanged();
					break;
				}
			};
		};

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The caller's lists and arrays are kept by reference, not copied, so edits and deletes
		// here change the caller's data too.
		mList = filePathList;
		this.dateList = dateList;
		mIdList = idList;
		mContext = context;
		preferences = new PreferencesManager(mContext);
		mFragmentManager = fm;

		arrayOpt01 = sizeArray;
		arrayOpt02 = context.getResources().getStringArray(R.array.option2);
		arrayOpt03 = context.getResources().getStringArray(R.array.option3);
		arrayOpt04 = context.getResources().getStringArray(R.array.shot_show);

		sizePosition = size;
		quanCount = quan;
		paperPosition = paper;
		lightPosition = light;
		shotPosition = shot;

		this.sizeWidth = sizeWidth;
		this.sizeHeight = sizeHeight;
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
		// The row index doubles as the id, so ids shift after a delete.
		return position;
	}

	/**
	 * Builds one CartModel per row with option indices rather than labels, turned into strings.
	 * For example, sizePosition[0]=2 becomes size "2" for the first item.
	 */
	public ArrayList<CartModel> getList() {
		ArrayList<CartModel> items = new ArrayList<CartModel>();

		DebugUtils.setLog(TAG, "size length" + sizePosition.length);

		for(int i=0; i< mList.size(); i++) {
			CartModel cartItem = new CartModel();
			cartItem.setId(String.valueOf(mIdList.get(i)));
			cartItem.setPath(mList.get(i));
			cartItem.setSize(String.valueOf(sizePosition[i]));
			cartItem.setQuantity(String.valueOf(quanCount[i]));
			cartItem.setOption01(String.valueOf(paperPosition[i]));
			cartItem.setOption02(String.valueOf(lightPosition[i]));
			cartItem.setOption03(String.valueOf(shotPosition[i]));
			cartItem.setDate(dateList.get(i));
			items.add(cartItem);
		}
		return items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			convertView = inflater.inflate(R.layout.print_set_list_content, null);
		}
		final ImageView iv = ViewHolder.get(convertView, R.id.print_set_list_content_iv);

		//옵션 뷰 
		final LinearLayout option01 = ViewHolder.get(convertView, R.id.print_set_option01);
		final LinearLayout option02 = ViewHolder.get(convertView, R.id.print_set_option02);
		final ImageView deleteIv = ViewHolder.get(convertView, R.id.print_set_delete_iv);
		final ImageView bigIv = ViewHolder.get(convertView, R.id.print_set_big_iv);
		final View option0304 = ViewHolder.get(convertView, R.id.print_set_option0304);		
		final LinearLayout option05 = ViewHolder.get(convertView, R.id.print_set_option05);
		final LinearLayout option06 = ViewHolder.get(convertView, R.id.print_set_option06);
		final LinearLayout option07 = ViewHolder.get(convertView, R.id.print_set_option07);
		final TextView fitTv = ViewHolder.get(convertView, R.id.print_set_fit_tv);

		// Visibility is re-read from preferences on every bind. option0304 shows only when both
		// the delete and enlarge icons are enabled.
		option01.setVisibility(preferences.getOptio01()?View.VISIBLE:View.GONE);
		option02.setVisibility(preferences.getOptio02()?View.VISIBLE:View.GONE);
		deleteIv.setVisibility(preferences.getOptio03()?View.VISIBLE:View.GONE);
		bigIv.setVisibility(preferences.getOptio04()?View.VISIBLE:View.GONE);
		option0304.setVisibility(preferences.getOptio03()&&preferences.getOptio04()?View.VISIBLE:View.GONE);		
		option05.setVisibility(preferences.getOptio05()?View.VISIBLE:View.GONE);
		option06.setVisibility(preferences.getOptio06()?View.VISIBLE:View.GONE);
		option07.setVisibility(preferences.getOptio07()?View.VISIBLE:View.GONE);

		ImageLoader imgLoader = new ImageLoader();
		imgLoader.load(iv, mList.get(position));

		// 이미지 크기만 읽어온다
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes bounds only, so the photo's pixel size is known without loading the pixels into
		// memory.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mList.get(position), options);
		int bmpWidth = options.outWidth;
		int bmpHeight = options.outHeight;

		DebugUtils.setLog(TAG, "bmpWidth : " + bmpWidth);
		DebugUtils.setLog(TAG, "bmpHeight : " + bmpHeight);

		// Compares the photo's dimensions with the selected print size and sets the fit label
		// accordingly.
		if(psm.getFitCheck(bmpWidth, bmpHeight, Integer.parseInt(sizeWidth[sizePosition[position]]), 
				Integer.parseInt(sizeHeight[sizePosition[position]]))) {
			fitTv.setText(R.string.print_fit);
		} else {
			fitTv.setText(R.string.print_not_fit);
		}

		//layout
		setSizeInit(convertView, position, fitTv, bmpWidth, bmpHeight);
		setQuanInit(convertView, position);

		final TextView paperTv = (TextView)convertView.findViewById(R.id.print_set_paper_tv);
		paperTv.setText(arrayOpt02[paperPosition[position]]);
		paperTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				File f = new File(mList.get(position));
				// Paper can be changed only while the file still exists; otherwise a toast is
				// shown.
				if(f.exists()){
					new AlertDialog.Builder(mContext)
					.setItems(arrayOpt02, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							paperTv.setText(arrayOpt02[which]);
							// Stored in the shared array, so the choice survives re-binding and
							// appears in getList.
							paperPosition[position] = which;
						}
					}).create().show();
				}else
					Toast.makeText(mContext, R.string.no_photo, Toast.LENGTH_SHORT).show();
			}
		});

		final TextView lightTv = (TextView)convertView.findViewById(R.id.print_set_light_tv);
		lightTv.setText(arrayOpt03[lightPosition[position]]);
		lightTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Unlike paper and shot, this dialog opens without checking that the file exists.
				new AlertDialog.Builder(mContext)
				.setItems(arrayOpt03, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						lightTv.setText(arrayOpt03[which]);
						lightPosition[position] = which;
					}
				}).create().show();
			}
		});

		final TextView shotTv = ViewHolder.get(convertView, R.id.print_set_shot_tv);
		shotTv.setText(arrayOpt04[shotPosition[position]]);
		shotTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				File f = new File(mList.get(position));
				if(f.exists()){
					new AlertDialog.Builder(mContext)
					.setItems(arrayOpt04, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Choosing a shot option also redraws the row's preview as a
							// print-sized image.
							shotTv.setText(arrayOpt04[which]);
							shotPosition[position] = which;

							int inWidth = Integer.parseInt(sizeWidth[sizePosition[position]]);
							int inHeight = Integer.parseInt(sizeHeight[sizePosition[position]]);

							BitmapFactory.Options options1 = new BitmapFactory.Options();
							options1.inJustDecodeBounds = true;

							// Two-pass decode: the first pass reads only bounds so
							// calculateInSampleSize can choose a downscale aimed at about 100x100,
							// and the second pass decodes at that sample size.
							BitmapFactory.decodeFile(mList.get(position), options1);

							ImageUtils iu = new ImageUtils();

							options1.inSampleSize = iu.calculateInSampleSize(options1, 100, 100);
							options1.inJustDecodeBounds = false;

							Bitmap uploadBitmap = BitmapFactory.decodeFile(mList.get(position), options1);

							// The canvas takes the selected print size's width and height and is
							// filled white before the photo is drawn.
							Bitmap bitmap = Bitmap.createBitmap(inWidth, inHeight, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bitmap);

							Paint paint = new Paint();
							paint.setTextSize(10);
							paint.setColor(Color.WHITE);
							paint.setTypeface(Typeface.DEFAULT); 

							canvas.drawColor(Color.WHITE);
							
							// The paper option is passed in, so the rectangle the photo is scaled
							// into depends on the paper choice as well as on the print and photo
							// sizes.
							Rect rect = psm.getRect(paperPosition[position], mList.get(position), inWidth, inHeight, uploadBitmap.getWidth(), uploadBitmap.getHeight());
							canvas.drawBitmap(uploadBitmap, null, rect, paint);
							
							// Option 0 stamps the formatted shot date in 10-pixel white text, 110
							// pixels left of the photo's right edge and 10 above its bottom.
							if(shotPosition[position]==0) {
								DateUtils du = new DateUtils();
								String date = du.getShotDate(dateList.get(position));

								canvas.drawText(date, rect.right-110, rect.bottom-10, paint);
							}

							// The preview replaces the thumbnail only until the row is bound
							// again, when ImageLoader loads the file once more.
							iv.setImageBitmap(bitmap);
						}
					}).create().show();
				}else
					Toast.makeText(mContext, R.string.no_photo, Toast.LENGTH_SHORT).show();
			}
		});

		//서버에 저장된 항목은 서버에서도 삭제
		deleteIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A row without a server id is removed at once by posting straight to the handler.
				if(mIdList.get(position)==-1) {
					mHandler.sendMessage(Message.obtain(mHandler, DELETE_SUCCESS, position, 0));
				} else {
					// The progress dialog opened here is closed by mHandler when the delete
					// message arrives.
					if(AppManager.isNetworkCoonnection(mContext)) {
						DialogView.progressDialogShow(mContext);

						// The HTTPS call runs off the calling thread. The row is removed locally
						// once deleteCartLog returns, and its return value is never read.
						new Thread(new Runnable() {

							@Override
							public void run() {
								HashMap<String, Object> datas = new HashMap<String, Object>();
								datas.put("id", mIdList.get(position));

								HttpsManager hm = new HttpsManager(mContext);
								hm.deleteCartLog(datas);
								
								Message msg=Message.obtain();
								msg.what=DELETE_SUCCESS;
								// position is the index captured when this row was bound, and the
								// handler removes that index from every list and array.
								msg.arg1=position;
								mHandler.sendMessage(msg);
							}
						}).start();
					}else{
						Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		bigIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintSetDetail fr = new PrintSetDetail();
				Bundle b = new Bundle();
				// Hands the live lists and arrays, plus the tapped position, to PrintSetDetail,
				// which replaces the content of main_fram_fr.
				b.putStringArrayList("paths", mList);
				b.putStringArrayList("dates", dateList);
				b.putInt("position", position);
				b.putIntArray("sizePosition", sizePosition);
				b.putIntArray("quanCount", quanCount);
				b.putIntArray("paperPosition", paperPosition);
				b.putIntArray("lightPosition", lightPosition);
				b.putIntArray("shotPosition", shotPosition);
				b.putIntegerArrayList("ids", mIdList);
				b.putBoolean("isCart", true);
				fr.setArguments(b);

				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.main_fram_fr, fr);
				mFragmentTransaction.commit();
			}
		});

		// Tapping the thumbnail opens the same detail screen as the enlarge icon.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintSetDetail fr = new PrintSetDetail();
				Bundle b = new Bundle();
				b.putStringArrayList("paths", mList);
				b.putStringArrayList("dates", dateList);
				b.putInt("position", position);
				b.putIntArray("sizePosition", sizePosition);
				b.putIntArray("quanCount", quanCount);
				b.putIntArray("paperPosition", paperPosition);
				b.putIntArray("lightPosition", lightPosition);
				b.putIntArray("shotPosition", shotPosition);
				b.putIntegerArrayList("ids", mIdList);
				b.putBoolean("isCart", true);
				fr.setArguments(b);

				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.main_fram_fr, fr);
				mFragmentTransaction.commit();
			}
		});

		addConvertView(convertView);

		return convertView;
	}

	/**
	 * Each getter returns the live array, not a copy, and after a delete it returns the newly
	 * built one.
	 */
	public int[] getSizePosition(){
		return sizePosition;
	}

	public int[] getQuanCount(){
		return quanCount;
	}

	public int[] getPaperPosition(){
		return paperPosition;
	}

	public int[] getLightPosition(){
		return lightPosition;
	}

	public int[] getShotPosition(){
		return shotPosition;
	}

	/**
	 * Binds the size label and its up and down buttons; both buttons redo the fit check against
	 * the dimensions decoded in getView.
	 */
	private void setSizeInit(View convertView, final int position, final TextView fitTv, final int bmpWidth, final int bmpHeight){
		final TextView sizeTv = (TextView)convertView.findViewById(R.id.print_set_size_tv);
		sizeTv.setText(arrayOpt01[sizePosition[position]]);
		final ImageView sizeUpIv = (ImageView)convertView.findViewById(R.id.print_set_size_up_iv); 
		final ImageView sizeDownIv = (ImageView)convertView.findViewById(R.id.print_set_size_down_iv); 

		sizeUpIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				File f = new File(mList.get(position));
				if(f.exists()){
					// The index stops at the last label: with five sizes, the highest is 4. Only
					// the up button requires the file to exist.
					if(sizePosition[position] < arrayOpt01.length-1) {
						sizePosition[position]++;
						sizeTv.setText(arrayOpt01[sizePosition[position]]);

						if(psm.getFitCheck(bmpWidth, bmpHeight, Integer.parseInt(sizeWidth[sizePosition[position]]), 
								Integer.parseInt(sizeHeight[sizePosition[position]]))) {
							fitTv.setText(R.string.print_fit);
						} else {
							fitTv.setText(R.string.print_not_fit);
						}
					}
				}else
					Toast.makeText(mContext, R.string.no_photo, Toast.LENGTH_SHORT).show();
			}
		});

		sizeDownIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The size index stops at 0 going down.
				if(sizePosition[position] > 0) {
					sizePosition[position]--;
					sizeTv.setText(arrayOpt01[sizePosition[position]]);

					if(psm.getFitCheck(bmpWidth, bmpHeight, Integer.parseInt(sizeWidth[sizePosition[position]]), 
							Integer.parseInt(sizeHeight[sizePosition[position]]))) {
						fitTv.setText(R.string.print_fit);
					} else {
						fitTv.setText(R.string.print_not_fit);
					}
				}
			}
		});		
	}

	/**
	 * Binds the quantity stepper. Up has no upper limit, and down stops at 1.
	 */
	private void setQuanInit(View convertView, final int position){
		final TextView quanTv = (TextView)convertView.findViewById(R.id.print_set_quan_tv);
		quanTv.setText(String.valueOf(quanCount[position]));
		final ImageView quanUpIv = (ImageView)convertView.findViewById(R.id.print_set_quan_up_iv); 
		final ImageView quanDownIv = (ImageView)convertView.findViewById(R.id.print_set_quan_down_iv); 

		quanUpIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quanCount[position]++;
				quanTv.setText(String.valueOf(quanCount[position]));
			}
		});

		quanDownIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(quanCount[position] > 1) {
					quanCount[position]--;
					quanTv.setText(String.valueOf(quanCount[position]));
				}
			}
		});
	}
}
