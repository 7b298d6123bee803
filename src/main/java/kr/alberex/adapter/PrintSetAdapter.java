/*
 * A list adapter where each row shows one photo with its print options: size, quantity, paper,
 * light and shot-date stamp. Those options live in five int arrays that run parallel to the path
 * and date lists, indexed by row. Row controls write straight into those arrays, and the getters
 * hand the same arrays back. Delete removes the row's entry from both lists and from every array,
 * then refreshes the list. Tapping the image or the enlarge icon passes the lists and arrays in a
 * Bundle to PrintSetDetail, which replaces the content of main_fram_fr.
 */
package kr.alberex.adapter;

import android.app.AlertDialog.Builder;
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.alberex.R;
import kr.alberex.fragment.print.PrintSetDetail;
import kr.alberex.manager.PreferencesManager;
import kr.alberex.manager.PrintSetManager;
import kr.alberex.utils.DateUtils;
import kr.alberex.utils.DebugUtils;
import kr.alberex.utils.ImageLoader;
import kr.alberex.utils.ImageUtils;

public class PrintSetAdapter extends CommonBaseAdapter {
	private final String TAG = this.getClass().getName();
	
	protected FragmentManager mFragmentManager;
	protected FragmentTransaction mFragmentTransaction;
	
	private final LayoutInflater inflater;
	private final ArrayList<String> mList;
	private final ArrayList<String> dateList;
	
	private final PrintSetManager psm;
	private final Context mContext;
	
	protected PreferencesManager preferences;
	
	private final String[] arrayOpt01;
	private final String[] arrayOpt02;
	private final String[] arrayOpt03;
	private final String[] arrayOpt04;
	
	private final String[] sizeWidth;
	private final String[] sizeHeight;
	
	/**
	 * The five option arrays must stay the same length as mList and dateList, since every handler
	 * indexes them with the row position.
	 */
	private int[] sizePosition;
	private int[] quanCount;
	private int[] paperPosition;
	private int[] lightPosition;
	private int[] shotPosition;
	
	private final String dirName;
	
	/**
	 * Builds fresh option arrays sized from list.size(), with defaults of size index 1, shot index
	 * 1, quantity 1, paper 0 and light 0. sizeWidth and sizeHeight must run parallel to sizeArray,
	 * because one size index reads all three.
	 */
	public PrintSetAdapter(Context context, ArrayList<String> list, ArrayList<String> dateList, FragmentManager fManager,
			String dirName, String[] sizeArray, String[] sizeWidth, String[] sizeHeight){
		psm = new PrintSetManager();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
		this.dateList = dateList;
		
		mContext = context;
		preferences = new PreferencesManager(mContext);
		mFragmentManager = fManager;
		
		arrayOpt01 = sizeArray;
		arrayOpt02 = mContext.getResources().getStringArray(R.array.option2);
		arrayOpt03 = mContext.getResources().getStringArray(R.array.option3);
		arrayOpt04 = mContext.getResources().getStringArray(R.array.shot_show);
		
		this.sizePosition = new int[list.size()];
		this.quanCount = new int[list.size()];
		this.paperPosition = new int[list.size()];
		this.lightPosition = new int[list.size()];
		this.shotPosition = new int[list.size()];
		
		this.sizeWidth = sizeWidth;
		this.sizeHeight = sizeHeight;
		
		for(int i = 0 ; i < list.size() ; i++){
			this.sizePosition[i] = 1;
			this.lightPosition[i] = 0;
			this.shotPosition[i] = 1;
			this.quanCount[i] = 1;
			this.paperPosition[i] = 0;
		}
		this.dirName = dirName;
	}
	
	/**
	 * Keeps the caller's option arrays as given, with no copy or length check, so the selections
	 * made in another screen carry over; each array must have at least list.size() entries.
	 */
	public PrintSetAdapter(Context context, ArrayList<String> list, ArrayList<String> dateList, FragmentManager fManager,
			int[] sizePosition, int[] quanCount, int[] paperPosition, int[] lightPosition, int[] shotPosition,
			String dirName, String [] sizeArray, String[] sizeWidth, String[] sizeHeight){
		psm = new PrintSetManager();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
		this.dateList = dateList;
		
		mContext = context;
		preferences = new PreferencesManager(mContext);
		mFragmentManager = fManager;
		
		arrayOpt01 = sizeArray;
		arrayOpt02 = mContext.getResources().getStringArray(R.array.option2);
		arrayOpt03 = mContext.getResources().getStringArray(R.array.option3);
		arrayOpt04 = mContext.getResources().getStringArray(R.array.shot_show);
		
		this.sizePosition = sizePosition;
		this.quanCount = quanCount;
		this.paperPosition = paperPosition;
		this.lightPosition = lightPosition;
		this.shotPosition = shotPosition;
		this.sizeWidth = sizeWidth;
		this.sizeHeight = sizeHeight;
		this.dirName  = dirName;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is rebound in full on every call, so each listener below captures the
		// position this row holds right now.
		View v = convertView;
		if(v == null) v = inflater.inflate(R.layout.print_set_list_content,null);
		
		final ImageView iv = ViewHolder.get(v, R.id.print_set_list_content_iv);
		
		final LinearLayout option01 = ViewHolder.get(v, R.id.print_set_option01);
		final LinearLayout option02 = ViewHolder.get(v, R.id.print_set_option02);
		final ImageView deleteIv = ViewHolder.get(v, R.id.print_set_delete_iv);
		final ImageView bigIv = ViewHolder.get(v, R.id.print_set_big_iv);
		
		final View option0304 = ViewHolder.get(v, R.id.print_set_option0304);
		final LinearLayout option05 = ViewHolder.get(v, R.id.print_set_option05);
		final LinearLayout option06 = ViewHolder.get(v, R.id.print_set_option06);
		final LinearLayout option07 = ViewHolder.get(v, R.id.print_set_option07);
		
		final TextView fitTv = ViewHolder.get(v, R.id.print_set_fit_tv);
		
		// Which option groups appear is read from preferences on every bind. The combined 03/04
		// container shows only when both the delete flag and the enlarge flag are on.
		option01.setVisibility(preferences.getOptio01() ? View.VISIBLE : View.GONE);
		option02.setVisibility(preferences.getOptio02() ? View.VISIBLE : View.GONE);
		deleteIv.setVisibility(preferences.getOptio03() ? View.VISIBLE : View.GONE);
		bigIv.setVisibility(preferences.getOptio04() ? View.VISIBLE : View.GONE);
		option0304.setVisibility(preferences.getOptio03() && preferences.getOptio04() ? View.VISIBLE : View.GONE);
		option05.setVisibility(preferences.getOptio05() ? View.VISIBLE : View.GONE);
		option06.setVisibility(preferences.getOptio06() ? View.VISIBLE : View.GONE);
		option07.setVisibility(preferences.getOptio07() ? View.VISIBLE : View.GONE);
		
		new ImageLoader().load(iv, mList.get(position));
		
		BitmapFactory.Options option = new BitmapFactory.Options();
		// Only the image header is read here, to get the pixel width and height without decoding
		// the whole bitmap.
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mList.get(position), option);
		
		int bmpWidth = option.outWidth;
		int bmpHeight = option.outHeight;
		
		DebugUtils.setLog(TAG, "bmpWidth : " + bmpWidth);
		DebugUtils.setLog(TAG, "bmpHeight : " + bmpHeight);
		
		// The fit label depends on the image's dimensions and the numeric width and height of the
		// row's current size entry. Those entries are parsed as ints, so a non-numeric entry
		// throws NumberFormatException.
		if(psm.getFitCheck(bmpWidth, bmpHeight, Integer.parseInt(sizeWidth[this.sizePosition[position]]), Integer.parseInt(sizeHeight[this.sizePosition[position]]))){
			fitTv.setTextColor(mContext.getResources().getColor(R.color.textColor));
			fitTv.setText(R.string.print_fit);
		}else{
			fitTv.setTextColor(Color.RED);
			fitTv.setText(R.string.print_not_fit);
		}
		
		setSizeInit(v, position, fitTv, bmpWidth, bmpHeight);
		setQuanInit(v, position);
		
		final TextView paperTv = (TextView)v.findViewById(R.id.print_set_paper_tv);
		// The stored paper index selects the label from the option2 resource array; the light and
		// shot labels below follow the same pattern.
		paperTv.setText(arrayOpt02[this.paperPosition[position]]);
		paperTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Builder alertbox = new Builder(mContext);
				alertbox.setItems(arrayOpt02, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						paperTv.setText(arrayOpt02[which]);
						// Stores the choice in the shared array, so the getters and the detail
						// screen see it later.
						paperPosition[position] = which;
					}
				}).create().show();
			}
		});
		
		final TextView lightTv = (TextView)v.findViewById(R.id.print_set_light_tv);
		lightTv.setText(arrayOpt03[this.lightPosition[position]]);
		lightTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Builder alertbox = new Builder(mContext);
				alertbox.setItems(arrayOpt03, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						lightTv.setText(arrayOpt03[which]);
						lightPosition[position] = which;
					}
				}).create().show();
			}
		});
		
		final TextView shotTv = ViewHolder.get(v, R.id.print_set_shot_tv);
		shotTv.setText(arrayOpt04[this.shotPosition[position]]);
		shotTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Builder alertbox = new Builder(mContext);
				alertbox.setItems(arrayOpt04, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shotTv.setText(arrayOpt04[which]);
						shotPosition[position] = which;
						
						// Redraw the preview at the selected print size, stamping the shot date when chosen
						int sizeW = Integer.parseInt(sizeWidth[sizePosition[position]]);
						int sizeH = Integer.parseInt(sizeHeight[sizePosition[position]]);
						
						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(mList.get(position), option);
						// Asks for a sample size suited to a 100 by 100 target so the preview
						// decode stays small, then decodes for real with that size.
						option.inSampleSize = new ImageUtils().calculateInSampleSize(option, 100, 100);
						
						option.inJustDecodeBounds = false;
						
						Bitmap uploadBitmap = BitmapFactory.decodeFile(mList.get(position), option);
						
						// The canvas is as large in pixels as the parsed print size: entries "400"
						// and "600" give a 400 by 600 white canvas.
						Bitmap bitmap = Bitmap.createBitmap(sizeW, sizeH , Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						Paint paint = new Paint();
						paint.setTextSize(10);
						paint.setColor(Color.WHITE);
						paint.setTypeface(Typeface.DEFAULT);
						canvas.drawColor(Color.WHITE);
						// The paper index steers where the photo is placed. Because the source
						// rect is null, the whole decoded bitmap is scaled into that placement.
						Rect rect = psm.getRect(paperPosition[position], mList.get(position), sizeW, sizeH, uploadBitmap.getWidth(), uploadBitmap.getHeight());
						canvas.drawBitmap(uploadBitmap, null, rect, paint);
						
						// Shot index 0 is the option that stamps the date; any other index leaves
						// the preview unstamped.
						if(shotPosition[position] == 0){
							String date = new DateUtils().getShotDate(dateList.get(position));
							// The date is drawn in white at text size 10, 110 px left of the
							// photo's right edge and 10 px above its bottom. For a rect ending at
							// (400, 600), the text starts at (290, 590).
							canvas.drawText(date, rect.right - 110, rect.bottom - 10, paint);
						}
						iv.setImageBitmap(bitmap);
					}
				}).create().show();
			}
		});
		
		deleteIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mList and dateList are the caller's own list objects, so the caller sees this
				// removal. Each array is rebuilt without the index so that all rows stay aligned,
				// and notifyDataSetChanged then rebinds every row with its new position.
				mList.remove(position);
				dateList.remove(position);
				sizePosition = removeAt(sizePosition, position);
				quanCount = removeAt(quanCount, position);
				paperPosition = removeAt(paperPosition, position);
				lightPosition = removeAt(lightPosition, position);
				shotPosition = removeAt(shotPosition, position);
				notifyDataSetChanged();
			}
		});
		
		bigIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintSetDetail frag = new PrintSetDetail();
				// Passes the same list objects and the current arrays, plus the tapped position,
				// under the keys the detail fragment reads.
				Bundle bundle = new Bundle();
				bundle.putString("dirName", dirName);
				bundle.putStringArrayList("paths", mList);
				bundle.putStringArrayList("dates", dateList);
				bundle.putInt("position", position);
				bundle.putIntArray("sizePosition", sizePosition);
				bundle.putIntArray("quanCount", quanCount);
				bundle.putIntArray("paperPosition", paperPosition);
				bundle.putIntArray("lightPosition", lightPosition);
				bundle.putIntArray("shotPosition", shotPosition);
				frag.setArguments(bundle);
				// A new transaction is started for each tap and kept in the field; replace swaps
				// out whatever fragment occupies the main frame.
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.main_fram_fr, frag);
				mFragmentTransaction.commit();
			}
		});
		
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does the same as the enlarge icon, so tapping the thumbnail also opens the
				// detail screen at this row.
				PrintSetDetail frag = new PrintSetDetail();
				Bundle bundle = new Bundle();
				bundle.putString("dirName", dirName);
				bundle.putStringArrayList("paths", mList);
				bundle.putStringArrayList("dates", dateList);
				bundle.putInt("position", position);
				bundle.putIntArray("sizePosition", sizePosition);
				bundle.putIntArray("quanCount", quanCount);
				bundle.putIntArray("paperPosition", paperPosition);
				bundle.putIntArray("lightPosition", lightPosition);
				bundle.putIntArray("shotPosition", shotPosition);
				frag.setArguments(bundle);
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.main_fram_fr, frag);
				mFragmentTransaction.commit();
			}
		});
		
		addConvertView(v);
		return v;
	}

	/**
	 * Returns a new array one shorter with the element at index left out. For {5,6,7,8} at index
	 * 1, the first copy takes {5}, the second copies 3 - 1 = 2 elements from index 2, and the
	 * result is {5,7,8}. index must lie within the array, and an empty input gives a negative
	 * size.
	 */
	private static int[] removeAt(int[] values, int index){
		int[] result = new int[values.length - 1];
		System.arraycopy(values, 0, result, 0, index);
		System.arraycopy(values, index + 1, result, index, result.length - index);
		return result;
	}
	
	/**
	 * Returns the live array, not a copy. After a delete the field points to a new array, so any
	 * reference taken earlier no longer tracks changes.
	 */
	public int[] getSizePosition(){
		return this.sizePosition;
	}
	
	public int[] getQuanCount(){
		return this.quanCount;
	}
	
	public int[] getPaperPosition(){
		return this.paperPosition;
	}
	
	public int[] getLightPosition(){
		return this.lightPosition;
	}
	
	public int[] getShotPosition(){
		return this.shotPosition;
	}
	
	/**
	 * Wires the size stepper for one row. The image dimensions from bind time are captured so each
	 * step can recheck fit without reading the file again.
	 */
	private void setSizeInit(View v, final int position, final TextView fitTv, final int bmpWidth, final int bmpHeight){
		final TextView sizeTv = (TextView)v.findViewById(R.id.print_set_size_tv);
		sizeTv.setText(arrayOpt01[this.sizePosition[position]]);
		ImageView sizeUpIv = (ImageView)v.findViewById(R.id.print_set_size_up_iv);
		ImageView sizeDownIv = (ImageView)v.findViewById(R.id.print_set_size_down_iv);
		
		sizeUpIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps up only while below the last index; with 4 sizes, index 3 ignores the tap.
				if(sizePosition[position] < arrayOpt01.length -1){
					sizeTv.setText(arrayOpt01[++sizePosition[position]]);
					
					if(psm.getFitCheck(bmpWidth, bmpHeight, Integer.parseInt(sizeWidth[sizePosition[position]]), Integer.parseInt(sizeHeight[sizePosition[position]]))){
						fitTv.setTextColor(mContext.getResources().getColor(R.color.textColor));
						fitTv.setText(R.string.print_fit);
					}else{
						fitTv.setTextColor(Color.RED);
						fitTv.setText(R.string.print_not_fit);
					}
				}
			}
		});
		
		sizeDownIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 0 is the lower bound, so the size index stays within 0 to
				// arrayOpt01.length - 1.
				if(sizePosition[position] > 0){
					sizeTv.setText(arrayOpt01[--sizePosition[position]]);
					
					if(psm.getFitCheck(bmpWidth, bmpHeight, Integer.parseInt(sizeWidth[sizePosition[position]]), Integer.parseInt(sizeHeight[sizePosition[position]]))){
						fitTv.setTextColor(mContext.getResources().getColor(R.color.textColor));
						fitTv.setText(R.string.print_fit);
					}else{
						fitTv.setTextColor(Color.RED);
						fitTv.setText(R.string.print_not_fit);
					}
				}
			}
		});
	}
	
	/**
	 * Wires the quantity stepper, which writes straight into quanCount for this row.
	 */
	private void setQuanInit(View v, final int position){
		final TextView quanTv = (TextView)v.findViewById(R.id.print_set_quan_tv);
		quanTv.setText(String.valueOf(quanCount[position]));
		ImageView quanUpIv = (ImageView)v.findViewById(R.id.print_set_quan_up_iv);
		ImageView quanDownIv = (ImageView)v.findViewById(R.id.print_set_quan_down_iv);
		
		quanUpIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No upper limit is applied when stepping up.
				quanTv.setText(String.valueOf(++quanCount[position]));
			}
		});
		
		quanDownIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quantity never drops below 1.
				if(quanCount[position] > 1){
					quanTv.setText(String.valueOf(--quanCount[position]));
				}
			}
		});
	}
}
