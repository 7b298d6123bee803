/*
 * Lets the user edit the options of photos already in a cart and send only the changed entries to
 * the server. onCreateView fetches the print size table and fills a list adapter from the fragment
 * arguments. The save button compares the adapter with NewCart.cacheList into modifyList and,
 * after a confirm dialog, modify() runs UploadTask. For each changed entry the task sends an add
 * or update cart request through HttpsManager, then posts the photo file as multipart form data
 * and reports progress to a dialog. mHandler ties the steps together on the main thread:
 * ALERT_COMFIRM starts the upload and UPLOAD_COMPLETE returns to NewCart, while ModifyThread and
 * upload() form a second path that renders a JPG per entry before updating the cart.
 */
package kr.alberex.fragment.cart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import kr.alberex.R;
import kr.alberex.activity.MainFragmentActivity;
import kr.alberex.adapter.CartSetAdapter;
import kr.alberex.dialogview.DialogView;
import kr.alberex.fragment.CommonFragment;
import kr.alberex.fragment.print.SelectPhoto;
import kr.alberex.fragment.service.HttpServiceTaskSizeList;
import kr.alberex.manager.AppManager;
import kr.alberex.manager.HttpsManager;
import kr.alberex.manager.PrintSetManager;
import kr.alberex.model.CartModel;
import kr.alberex.utils.DateUtils;
import kr.alberex.utils.DebugUtils;
import kr.alberex.utils.Upload;
import kr.alberex.vo.UrlInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartSet extends CommonFragment implements View.OnClickListener  {

	private final String TAG = getClass().getName();
	private SSLSocketFactory defaultSSLSocketFactory = null;
	private HostnameVerifier defaultHostnameVerifier = null;
	/**
	 * Framing pieces for the multipart body. Each part opens with LINE_START + BOUNDRY, and the
	 * body closes with LINE_START + BOUNDRY + LINE_START, so the closing line is "--*****--"
	 * followed by CRLF.
	 */
	private static final String LINE_END = "\r\n";
	private static final String LINE_START = "--";
	private static final String BOUNDRY = "*****";

	// SERVER STATUS
	private static final int SERVER_STATUS_DEFAULT = 0;
	private static final int SERVER_STATUS_UPLOADED = 1;
	private static final int SERVER_STATUS_FAILED = -1;
	private static final int CANCELED = -4;
	private static final int SECURITY_ERROR = -2;
	private static final int OTHER_INTERNAL_ERROR = -3;


	//앞으로 쓰일 파일이름 저장할 배열
	private String [] fileNames;

	private UploadTask uploadTask;
	/**
	 * Number of entries UploadTask has finished with. onPostExecute compares it with
	 * arrPathIdsLength to choose between completion and the error alert.
	 */
	private int uploadCounter ;
	private ProgressDialog progressDialog;
	private boolean uploadFlag;
	/**
	 * Set by modify() to modifyList.size() before the task starts, and used both as the progress
	 * maximum and as the completion target.
	 */
	private int arrPathIdsLength;

	/**
	 * Shared message code. ModifyThread sends it after its loop, and UploadTask's onPostExecute
	 * sends it only when every entry was counted.
	 */
	private final int UPLOAD_COMPLETE = 0;
	private ProgressDialog mDialog;
	private static final int PROGRESSDIALOG_ID = 0;
	/**
	 * Message code handed to the confirm dialog; mHandler answers it by calling modify().
	 */
	private final int ALERT_COMFIRM = 100;


	private ArrayList<String> list;
	private ArrayList<String> listPath;
	private String[] arrPathIds;

	private CartSetAdapter adapter;
	private ModifyThread mThread;

	// 로컬 큐에 담긴 내용과 현 어댑터의 내용이랑 변경시 담는 어레이
	private final ArrayList<CartModel> modifyList = new ArrayList<CartModel>();

	private ArrayList<String> dateList;

	JSONArray jsonArray;
	private JSONArray jImageDatas = new JSONArray();

	/**
	 * Parallel lists filled from the size-list JSON with one entry per print size, so index k in
	 * each list refers to the same size.
	 */
	final ArrayList<String> sizeName = new ArrayList<String>();
	final ArrayList<String> sizeWidth = new ArrayList<String>();
	final ArrayList<String> sizeHeight = new ArrayList<String>();
	final ArrayList<String> cost = new ArrayList<String>();
	final ArrayList<String> order_num = new ArrayList<String>();

	/**
	 * Array copies of those lists. A CartModel's size string is parsed as an index into them.
	 */
	String[] sizeArray;
	String[] sizeWidthArray;
	String[] sizeHeightArray;
	String[] costArray;
	String[] order_numArray;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Writes this screen's values into the activity's static fields, with a new NewCart as the
		// fragment position.
		MainFragmentActivity.alertPosition = 1;
		MainFragmentActivity.fragmentPosition = new NewCart();


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.print_set, container,false);


		LinearLayout topLl = (LinearLayout) v.findViewById(R.id.top_process);

		// Hides the top process bar and the fourth footer button. Button 1 becomes "add photo" and
		// button 3 becomes the red save button.
		topLl.setVisibility(View.GONE);

		Button footBt01 = (Button) v.findViewById(R.id.print_process_foot01);
		Button footBt03 = (Button) v.findViewById(R.id.print_process_foot03);
		Button footBt04 = (Button) v.findViewById(R.id.print_process_foot04);

		footBt04.setVisibility(View.GONE);

		footBt01.setText(R.string.add_photo);
		footBt03.setText(R.string.save);

		footBt03.setBackgroundResource(R.drawable.btn_red);

		footBt01.setOnClickListener(this);
		footBt03.setOnClickListener(this);

		// Runs the size-list request and waits on get() for its string, so the size lists are
		// filled before the adapter is built below. A result of the literal text "null" leaves the
		// lists empty, and an exception is printed and keeps whatever was added so far.
		try{
			HttpServiceTaskSizeList httpServiceTaskSizeList = new HttpServiceTaskSizeList();
			httpServiceTaskSizeList.execute(getResources().getString(R.string.serverUrl) + getResources().getString(R.string.size_list));

			String result = httpServiceTaskSizeList.get();

			if(!result.equals("null")){
				jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					sizeName.add(jsonObject.getString("name"));
					sizeWidth.add(jsonObject.getString("size_width"));
					sizeHeight.add(jsonObject.getString("size_height"));
					cost.add(jsonObject.getString("cost"));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// Converted after the try; when the request failed they are empty and the screen goes
		// back to the cart list.
		sizeArray = sizeName.toArray(new String[sizeName.size()]);
		sizeWidthArray = sizeWidth.toArray(new String[sizeWidth.size()]);
		sizeHeightArray = sizeHeight.toArray(new String[sizeHeight.size()]);
		costArray = cost.toArray(new String[cost.size()]);
		if (noSizeTable(sizeArray, new NewCart()))
			return v;

		ListView listView = (ListView) v.findViewById(R.id.print_set_lv);

		// Paths, dates and ids come from the arguments. The five int arrays hold one position per
		// photo for size, quantity, paper, light and shot.
		list = getArguments().getStringArrayList("paths");
		dateList = getArguments().getStringArrayList("dates");

		adapter = new CartSetAdapter(mContext, list, dateList, getArguments().getIntegerArrayList("ids")
				, mFragmentManager, getArguments().getIntArray("sizePosition")
				, getArguments().getIntArray("quanCount")
				, getArguments().getIntArray("paperPosition")
				, getArguments().getIntArray("lightPosition")
				, getArguments().getIntArray("shotPosition")
				, sizeArray
				, sizeWidthArray
				, sizeHeightArray);

		// One slot per path; fileNames[i] later receives the option-label name of modifyList entry
		// i.
		fileNames = new String [list.size()];

		listView.setAdapter(adapter);

		return v;
	}



	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.print_process_foot01:
			Bundle bundle = new Bundle();

			// Paths, dates and ids are copied from the original arguments. The five int arrays are
			// read from the adapter, so the edits made on this screen travel to SelectPhoto, and
			// isCart is set to true.
			bundle.putStringArrayList("dates", getArguments().getStringArrayList("dates"));
			bundle.putStringArrayList("paths", getArguments().getStringArrayList("paths"));
			bundle.putIntArray("sizePosition", adapter.getSizePosition());
			bundle.putIntArray("quanCount", adapter.getQuanCount());
			bundle.putIntArray("paperPosition", adapter.getPaperPosition());
			bundle.putIntArray("lightPosition", adapter.getLightPosition());
			bundle.putIntArray("shotPosition", adapter.getShotPosition());

			bundle.putIntegerArrayList("ids", getArguments().getIntegerArrayList("ids"));
			bundle.putBoolean("isCart", true);

			SelectPhoto fragment = new SelectPhoto();
			fragment.setArguments(bundle);

			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.main_fram_fr, fragment);
			mFragmentTransaction.commit();

			break;


		case R.id.print_process_foot03:

			// Fills modifyList before the size check below.
			compareList();

			// With no differences, the code shows only a toast and replaces this fragment with
			// NewCart, without sending any request.
			if(modifyList.size() == 0){
				DebugUtils.setToast(mContext, "변경된게 없음");
				NewCart fragment1 = new NewCart();

				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.main_fram_fr, fragment1);
				mFragmentTransaction.commit();
			}else{
				DebugUtils.setToast(mContext, "변경된게 있음");
				DebugUtils.setLog(TAG, "modifyList : " + modifyList.get(0).getPath());

				// With a connection, the confirm dialog receives mHandler and ALERT_COMFIRM, and
				// the handler's ALERT_COMFIRM case is what calls modify(). Without a connection,
				// only a toast is shown and nothing is sent.
				if(AppManager.isNetworkCoonnection(mContext)){
					DialogView.twoButtonDialogShow(mContext, android.R.drawable.ic_dialog_alert, null
							, getString(R.string.edit_process_not_cancle)
							, getString(R.string.confirm), getString(R.string.cancle), 
							mHandler, ALERT_COMFIRM, Integer.MAX_VALUE);


				}else{
					Toast toast = Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG);
					toast.show();
				}

			}

			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds modifyList by comparing the adapter's models with NewCart.cacheList position by
	 * position. A model is added once, at its first differing field, checked in the order path,
	 * quantity, size, option01, option02, option03. Positions past the cache's end are always
	 * added, and cached entries past the adapter's end are never examined. Example: a cache of 2
	 * and an adapter of 3 where only row 0's quantity changed gives modifyList = [row 0, row 2].
	 */
	private void compareList(){

		// Cleared first so that repeated saves do not append to an earlier result.
		modifyList.clear();

		ArrayList<CartModel> adapterList = adapter.getList();

		DebugUtils.setLog(TAG, "cacheList size : " + NewCart.cacheList.size());
		DebugUtils.setLog(TAG, "adapterList size : " + adapterList.size());

		for (int i = 0; i < adapterList.size(); i++) {

			CartModel model = adapterList.get(i);

			if(i < NewCart.cacheList.size()){
				CartModel cacheModel = NewCart.cacheList.get(i);


				if(!model.getPath().equals(cacheModel.getPath())){
					DebugUtils.setLog(TAG, "path miss");
					modifyList.add(model);
				}else if(!model.getQuantity().equals(cacheModel.getQuantity())){
					DebugUtils.setLog(TAG, "quantity miss");
					modifyList.add(model);
				}else if(!model.getSize().equals(cacheModel.getSize())){
					DebugUtils.setLog(TAG, "size miss");
					modifyList.add(model);
				}else if(!model.getOption01().equals(cacheModel.getOption01())){
					DebugUtils.setLog(TAG, "paper miss");
					modifyList.add(model);
				}else if(!model.getOption02().equals(cacheModel.getOption02())){
					DebugUtils.setLog(TAG, "light miss");
					modifyList.add(model);
				}else if(!model.getOption03().equals(cacheModel.getOption03())){
					DebugUtils.setLog(TAG, "shot miss");
					modifyList.add(model);
				}
			}else{
				modifyList.add(model);
			}


		}

	}

	/**
	 * Shows a horizontal, non-cancelable progress dialog whose maximum is the number of changed
	 * entries, then starts a fresh UploadTask. A previous task that has not finished is asked to
	 * cancel first, because both tasks would read modifyList and write uploadCounter.
	 */
	private void modify(){
		arrPathIdsLength = modifyList.size();

		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(arrPathIdsLength);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(mContext.getString(R.string.updating));
		progressDialog.show();

		if (uploadTask != null && uploadTask.getStatus() != AsyncTask.Status.FINISHED)
			uploadTask.cancel(true);
		uploadTask = new UploadTask();

		uploadTask.execute();
	}

	/**
	 * Walks modifyList on a background thread. After each entry it sends a handler message with
	 * what 1 and arg1 set to the index, and after the last entry it sends UPLOAD_COMPLETE.
	 */
	class ModifyThread extends Thread {

		@Override
		public void run() {
			super.run();


			// One timestamp serves the whole run, and the index suffix keeps each name distinct.
			String StrDate = new DateUtils().getFileDate(System.currentTimeMillis());

			for(int i = 0; i < modifyList.size(); i++){

				CartModel model = modifyList.get(i);

				// An id of "-1" marks an entry not yet in the cart, so it is always rendered and
				// added. Any other id is updated.
				if(!model.getId().equals("-1")){
					String fileName = makeFileName(i, StrDate);
					String oori_img = "";
					String is_upload = "Y";
					// Looks for the cached entry with the same path to get its old image name. A
					// change in size, option01 or option03 re-renders the file. A match with none
					// of those changed sets is_upload to "N", so only the record changes. With no
					// matching path, old_img stays empty, is_upload stays "Y" and the makeFileName
					// name is used.
					for (int j = 0; j < NewCart.cacheList.size(); j++) {
						CartModel cacheModel = NewCart.cacheList.get(j);

						if(model.getPath().equals(cacheModel.getPath())){

							oori_img = cacheModel.getImg();

							if(!model.getSize().equals(cacheModel.getSize())){
								fileName = upload(i, StrDate);										
							}else if(!model.getOption01().equals(cacheModel.getOption01())){
								fileName = upload(i, StrDate);
							}else if(!model.getOption03().equals(cacheModel.getOption03())){
								fileName = upload(i, StrDate);
							}else{
								is_upload = "N";
							}
						}
					}
					DebugUtils.setLog(TAG, "ori_img : " + oori_img);
					DebugUtils.setLog(TAG, "img : " + fileName);

					HashMap<String, Object> params = new HashMap<String, Object>();

					try {
						params.put("user_id", preferences.getUserId());
						params.put("id", model.getId());
						params.put("cart_num", NewCart.cartNum);
						// Image names are URL-encoded here, while the numeric option strings are
						// sent as stored.
						params.put("old_img", URLEncoder.encode(oori_img, "UTF-8"));
						params.put("img", URLEncoder.encode(fileName, "UTF-8"));
						params.put("size", model.getSize());
						params.put("quan", model.getQuantity());
						params.put("paper", model.getOption01());
						params.put("light", model.getOption02());
						params.put("shot", model.getOption03());
						params.put("is_upload", is_upload);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					new HttpsManager(mContext).updateCart(params);

				}else{
					String fileName = upload(i, StrDate);
					
					HashMap<String, Object> params = new HashMap<String, Object>();

					try {
						params.put("user_id", preferences.getUserId());
						params.put("cart_num", NewCart.cartNum);
						params.put("img", URLEncoder.encode(fileName, "UTF-8"));
						params.put("path", URLEncoder.encode(model.getPath(), "UTF-8"));
						params.put("size", model.getSize());
						params.put("quantity", model.getQuantity());
						params.put("option1", model.getOption01());
						params.put("option2", model.getOption02());
						params.put("option3", model.getOption03());
						params.put("date", model.getDate());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					new HttpsManager(mContext).addCart(params);
				}




				// arg1 carries the zero-based index that mHandler turns into a count of finished
				// entries.
				Message msg = Message.obtain();
				msg.what = 1;
				msg.arg1 = i;
				msg.obj = i;
				mHandler.sendMessage(msg);


				// Pauses one second between entries. An interrupt from mHandler ends the pause
				// early and is only printed.
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mHandler.sendEmptyMessage(UPLOAD_COMPLETE);
		}

	}

	/**
	 * Renders the print for entry i and returns its option-label name. The target width and height
	 * come from the size tables at the entry's size index, and the source size comes from a
	 * bounds-only decode. PrintSetManager.getRect picks the crop from these and option01. makeJPG
	 * receives a name built from the raw option numbers, while the returned name, also stored in
	 * fileNames[i], is the makeFileName form.
	 */
	private String upload(int i, String StrDate){

		CartModel model = modifyList.get(i);
		final String[] arrayOpt01 = sizeArray;

		DebugUtils.setLog(TAG, "uploadFlag : " + MainFragmentActivity.uploadFlag);

		Upload upload = new Upload();

		String fileName = preferences.getUserId() + 
				"_" + arrayOpt01[Integer.parseInt(model.getSize())] + 
				"_" + model.getQuantity() + 
				"_" + model.getOption01() + 
				"_" + model.getOption02() + 
				"_" + model.getOption03() + 
				"_" + StrDate + 
				"_" + i;

		DebugUtils.setLog(TAG, fileName);


		PrintSetManager psm = new PrintSetManager();
		int width = Integer.parseInt(sizeWidthArray[Integer.parseInt(model.getSize())]);
		int height = Integer.parseInt(sizeHeightArray[Integer.parseInt(model.getSize())]);

		// dateFlag is true only when option03 equals "0".
		boolean dateFlag = model.getOption03().equals("0") ? true : false;
		
		// dateList is indexed with i, the position within modifyList.
		DebugUtils.setLog(TAG, dateList.get(i));
		String dateStr = new DateUtils().getShotDate(dateList.get(i));

		Rect cropZone = null;

		BitmapFactory.Options o = new BitmapFactory.Options();
		// Reads only the image dimensions into o.outWidth and o.outHeight; no pixels are decoded.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(model.getPath(), o);


		int width_tmp = o.outWidth;
		int height_tmp = o.outHeight;

		cropZone = psm.getRect(Integer.parseInt(model.getOption01())
				, model.getPath()
				, width
				, height
				, width_tmp
				, height_tmp);	

		upload.makeJPG(fileName, model.getPath(), width, height, dateFlag, dateStr, cropZone);

		fileName = makeFileName(i, StrDate);
		fileNames[i] = fileName;
		return fileName;

	}

	/**
	 * Builds userId_size_quantity_paper_light_shot_date_index from labels: sizeArray at the size
	 * index, R.array.option2 at option01, option3 at option02 and shot_show at option03. Example:
	 * size "1", quantity "2", options "0", "1", "0" and index 3 give
	 * userId_sizeArray[1]_2_option2[0]_option3[1]_shot_show[0]_date_3.
	 */
	private String makeFileName(int i, String StrDate){
		final String[] arrayOpt01 = sizeArray;
		final String[] arrayOpt02 = mContext.getResources().getStringArray(R.array.option2);
		final String[] arrayOpt03 = mContext.getResources().getStringArray(R.array.option3);
		final String[] arrayOpt04 = mContext.getResources().getStringArray(R.array.shot_show);

		CartModel model = modifyList.get(i);		
		String fileName = preferences.getUserId() + 
				"_" + arrayOpt01[Integer.parseInt(model.getSize())] + 
				"_" + model.getQuantity() + 
				"_" + arrayOpt02[Integer.parseInt(model.getOption01())] + 
				"_" + arrayOpt03[Integer.parseInt(model.getOption02())] + 
				"_" + arrayOpt04[Integer.parseInt(model.getOption03())] + 
				"_" + StrDate + 
				"_" + i;

		return fileName;
	}


	/**
	 * Decodes the image at a power-of-two sample size that brings both sides below 1024. Example:
	 * a 4000x3000 file halves to 2000x1500 (scale 2), then to 1000x750 (scale 4), where both sides
	 * are under 1024, so the file is decoded with inSampleSize 4.
	 */
	public Bitmap decodeFile(String path){//you can provide file path here
		// decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);

		final int REQUIRED_SIZE = 1024;  
		int width_tmp = o.outWidth;
		int height_tmp = o.outHeight;  
		int scale = 1;
		// The >= test means a side of exactly 1024 still halves. If the bounds decode fails,
		// outWidth and outHeight are -1 and scale stays 1.
		while( (width_tmp >= REQUIRED_SIZE) || (height_tmp >= REQUIRED_SIZE) ){
			width_tmp /= 2;
			height_tmp /= 2;  
			scale *= 2; 
		}        
		// decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, o2);
	}

	/**
	 * For each modifyList entry in order, builds two names, sends the add or update cart request,
	 * then POSTs the file to photo_upload.php and reads a JSON SUCCESS field from a 200 reply. An
	 * exception before the response ends the whole run with null, so onPostExecute sees a short
	 * count.
	 */
	class UploadTask extends AsyncTask<Void, Integer, String> {

		/**
		 * These fields are set when the task is constructed, so all files in one run share a
		 * timestamp and the label arrays are loaded once.
		 */
		String StrDate = new DateUtils().getFileDate(System.currentTimeMillis());


		String[] arrayOpt01 = sizeArray;
		String[] arrayOpt02 = mContext.getResources().getStringArray(R.array.option2);
		String[] arrayOpt03 = mContext.getResources().getStringArray(R.array.option3);
		String[] arrayOpt04 = mContext.getResources().getStringArray(R.array.shot_show);

		@Override
		protected String doInBackground(Void... unused) {

			// Reset so that onPostExecute compares only this run's count.
			uploadCounter = 0;
			for (int i = 0; i < modifyList.size(); i++) {
				// A cancel request stops the loop before the next entry begins.
				if (isCancelled())
					break;

				CartModel model = modifyList.get(i);

				String uploadPath = model.getPath().trim();
				HttpURLConnection conn = null;
				URL url = null;
				boolean trustEveryone = false;


				try {

					trustEveryone = false;

					url = new URL(UrlInfo.URL_HEADER + UrlInfo.API_DIRECTORY + UrlInfo.PHOTO_UPLOAD);

					File file = new File(uploadPath);

					InputStream fileInputStream = new FileInputStream(file);

					// fName is the file name the server receives for the posted file, built from
					// the entry's raw position numbers plus .jpg. The second form swaps paper, light
					// and shot for their labels (makeFileName) and is sent as img in the cart
					// request. Example for index 0 with size 2, quantity 3, paper 0, light 1, shot
					// 0: fName is userId_sizeArray[2]_3_0_1_0_date_0.jpg.
					String fileName = preferences.getUserId() +
							"_" + arrayOpt01[Integer.parseInt(model.getSize())] +
							"_" + model.getQuantity() + 
							"_" + model.getOption01() + 
							"_" + model.getOption02() + 
							"_" + model.getOption03() + 
							"_" + StrDate + 
							"_" + i;
					String fName = fileName + ".jpg";

					fileName = makeFileName(i, StrDate);
							fileNames[i] = fileName;

							// For an existing entry, is_upload becomes "N" only when a cached
							// entry with the same path has the same size, option01 and option03.
							// Changes to quantity or option02 alone keep it "N". When several
							// cached entries share the path, the last match supplies old_img.
							if(!model.getId().equals("-1")){
								String oori_img = "";
								String is_upload = "Y";

								for (int j = 0; j < NewCart.cacheList.size(); j++) {
									CartModel cacheModel = NewCart.cacheList.get(j);

									if(model.getPath().equals(cacheModel.getPath())){

										oori_img = cacheModel.getImg();

										if(model.getSize().equals(cacheModel.getSize())
												&& model.getOption01().equals(cacheModel.getOption01())
												&& model.getOption03().equals(cacheModel.getOption03())){
											is_upload = "N";
										}
									}
								}
								DebugUtils.setLog(TAG, "ori_img : " + oori_img);
								DebugUtils.setLog(TAG, "img : " + fileName);

								HashMap<String, Object> params = new HashMap<String, Object>();

								try {
									params.put("user_id", preferences.getUserId());
									params.put("id", model.getId());
									params.put("cart_num", NewCart.cartNum);
									params.put("old_img", URLEncoder.encode(oori_img, "UTF-8"));
									params.put("img", URLEncoder.encode(fileName, "UTF-8"));
									params.put("size", model.getSize());
									params.put("quan", model.getQuantity());
									params.put("paper", model.getOption01());
									params.put("light", model.getOption02());
									params.put("shot", model.getOption03());
									params.put("is_upload", is_upload);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								// The cart request goes out before the file is posted, so it is
								// sent even if the post below fails.
								new HttpsManager(mContext).updateCart(params);

							}else{
								// A new entry is added with its path and date, and the server gets
								// no old image name.
								HashMap<String, Object> params = new HashMap<String, Object>();

								try {
									params.put("user_id", preferences.getUserId());
									params.put("cart_num", NewCart.cartNum);
									params.put("img", URLEncoder.encode(fileName, "UTF-8"));
									params.put("path", URLEncoder.encode(model.getPath(), "UTF-8"));
									params.put("size", model.getSize());
									params.put("quantity", model.getQuantity());
									params.put("option1", model.getOption01());
									params.put("option2", model.getOption02());
									params.put("option3", model.getOption03());
									params.put("date", model.getDate());
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								new HttpsManager(mContext).addCart(params);
							}

							if (url.getProtocol().toLowerCase().equals("https")) {
								if (!trustEveryone){
									conn = (HttpsURLConnection) url.openConnection();
								}else {
									trustAllHosts();
									HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
									defaultHostnameVerifier = https.getHostnameVerifier();
									https.setHostnameVerifier(DO_NOT_VERIFY);
									conn = https;
								}
							} else {
								conn = (HttpURLConnection) url.openConnection();
							}

							// POST with output enabled and caching off. The boundary named in
							// Content-Type must match the one written into the body.
							conn.setDoInput(true);
							conn.setDoOutput(true);
							conn.setUseCaches(false);
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Connection", "Keep-Alive");
							conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDRY);

							DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

							// Body layout: "--*****", a Content-Disposition line naming the field
							// uploadedfile with fName, a blank line, the raw file bytes, CRLF,
							// then the closing "--*****--".
							dos.writeBytes(LINE_START + BOUNDRY + LINE_END);
							dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + fName +  "\"" + LINE_END);
							dos.writeBytes(LINE_END);

							// Copies the file in chunks of at most 8096 bytes, each sized by
							// available(). The loop ends when a read returns 0 or -1.
							int bytesAvailable = fileInputStream.available();
							int bufferSize = Math.min(bytesAvailable, 8096);
							byte[] buffer = new byte[bufferSize];

							int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
							long total = 0;

							while(bytesRead > 0){
								total += bytesRead;
								dos.write(buffer, 0, bytesRead);
								bytesAvailable = fileInputStream.available();
								bufferSize = Math.min(bytesAvailable, 8096);
								bytesRead = fileInputStream.read(buffer, 0, bufferSize);
							}

							dos.writeBytes(LINE_END);

							dos.writeBytes(LINE_START + BOUNDRY + LINE_START + LINE_END);

							fileInputStream.close();
							dos.flush();
							dos.close();

				} catch (Exception e) {
					e.printStackTrace();
					publishProgress(SERVER_STATUS_DEFAULT);
					return null;
				}


				try {

					//서버에서 보낸 메시지 읽기
					switch (conn.getResponseCode()) {
					// Only a 200 reply is parsed; any other code ends the run with the entry
					// uncounted.
					case HttpURLConnection.HTTP_OK:
						DataInputStream inStream = null;
						try {
								inStream = new DataInputStream(conn.getInputStream());
								String str;
								StringBuffer responseString = new StringBuffer("");
								while ((str = inStream.readLine()) != null) {
									responseString.append(str);
								}
								JSONObject JResponse = new JSONObject(responseString.toString());
								System.out.println("result ---> " + responseString.toString());
								// SUCCESS 1 reports progress. SUCCESS 0 publishes CANCELED, which
								// dismisses the dialog and shows the error alert, and ends the run.
								int success = JResponse.getInt("SUCCESS");
								if (success == 1) {
									publishProgress(SERVER_STATUS_UPLOADED);
								} else if(success == 0){
									publishProgress(CANCELED);
									return null;
								}

								inStream.close();

						} catch (Exception e) {
							// A failure while reading or parsing the reply ends the whole run.
							e.printStackTrace();
							publishProgress(CANCELED);
							return null;
						}

						break;

					default:
						return null;
					}

					if (trustEveryone && url != null) { 
						if (url.getProtocol().toLowerCase().equals("https")) {
							((HttpsURLConnection) conn).setHostnameVerifier(defaultHostnameVerifier);
							HttpsURLConnection.setDefaultSSLSocketFactory(defaultSSLSocketFactory);
						}
					}


				}catch(Exception e) {
					e.printStackTrace();
					publishProgress(SERVER_STATUS_FAILED);
					return null;
				}

				// Reached only after a 200 reply that was read.
				uploadCounter++;
				publishProgress(SERVER_STATUS_UPLOADED);

			}
			return null;
		}

		@Override
		protected void onCancelled() {
			publishProgress(CANCELED);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread with the value given to publishProgress.
			switch (values[0]) {
			case SECURITY_ERROR:
				progressDialog.dismiss();
				Toast.makeText(mContext, getString(R.string.security_exception_message), Toast.LENGTH_LONG).show();
				break;

			case OTHER_INTERNAL_ERROR:
				progressDialog.dismiss();
				Toast.makeText(mContext, getString(R.string.internal_exception_message), Toast.LENGTH_LONG).show();
				break;

				//				사진 업로드 진행시 오류 발생했을시 표시하기 위해 만들른 코드--------------------
			case CANCELED:
				progressDialog.dismiss();
				getErrorMessage();
				break;

			// SERVER_STATUS_UPLOADED records that at least one entry went through and falls through
			// to default, which shows uploadCounter as progress. SERVER_STATUS_DEFAULT and
			// SERVER_STATUS_FAILED also land in default.
			case SERVER_STATUS_UPLOADED:
				if(!uploadFlag)
					uploadFlag = true;
			default:
				progressDialog.setProgress(uploadCounter);
			}
		}

		@Override
		protected void onPostExecute(String sResponse) {
			try {
				// dismiss the dialog after the file was uploaded
				progressDialog.dismiss();
				// Example: three changed entries with an exception on the second return early with
				// uploadCounter at 1, and because 1 != 3 the error alert is shown instead of
				// finishing.
				if (arrPathIdsLength == uploadCounter)
					mHandler.sendEmptyMessage(UPLOAD_COMPLETE);
				else
					getErrorMessage();
			} catch (Exception e) {
				Toast.makeText(mContext, getString(R.string.exception_message), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	/**
	 * Created while the fragment is being built, so its cases run on that thread's looper. It
	 * handles progress from ModifyThread, completion from either path, and the confirm-dialog
	 * answer.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				DebugUtils.setLog(TAG, "msg.arg1 : " + msg.arg1);
				// arg1 is the zero-based index, so adding 1 gives the number of entries done. When
				// MainFragmentActivity.uploadFlag is false, the running ModifyThread is
				// interrupted, and its sleep catches that.
				mDialog.setProgress(msg.arg1 + 1);
				if(!MainFragmentActivity.uploadFlag){
					if(mThread != null && !mThread.isInterrupted()){
						mThread.interrupt();
					}
				}
				break;

			case UPLOAD_COMPLETE :

				// mDialog is set to null after it is dismissed, so a second completion message
				// skips the dismiss.
				if(mDialog != null){
					mDialog.dismiss();
					mDialog = null;
				}			

				DebugUtils.setLog(TAG, "UPLOAD_COMPLETE");

				Toast.makeText(mContext, "장바구니 변경이 완료되었습니다", Toast.LENGTH_SHORT).show();

				// Replacing this fragment with a new NewCart returns to the cart screen after any
				// completed change.
				NewCart fragment = new NewCart();

				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.main_fram_fr, fragment);
				mFragmentTransaction.commit();

				break;

			case ALERT_COMFIRM:
				modify();
				break;

			default:
				break;

			}
		}
	};

	/**
	 * Shows a non-cancelable alert with one confirm button that asks the user to check the
	 * network. The window flags let it turn the screen on and appear over the lock screen, and the
	 * device vibrates for one second.
	 */
	public void getErrorMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setMessage("파일업로드가 제대로 되지 않았습니다.\n네트워크를 확인하여 주십시오.")
		.setCancelable(false)
		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		// Create the alert box
		AlertDialog alert = builder.create();

		//if u wanted to show the alert even when the screen is turned off.
		WindowManager.LayoutParams winParams = alert.getWindow().getAttributes();
		winParams.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		alert.getWindow().setAttributes(winParams);

		alert.show();	            
		((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
	}


	private void trustAllHosts() {
		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[] {};
			}

			public void checkClientTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
			}

			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
			}
		} };

		// Install the all-trusting trust manager
		try {
			defaultSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// adapter is null if onCreateView never got as far as building it.
		if(adapter != null)
			adapter.recycle();
	}

}
