/*
 * Lists the photos picked for printing, lets the user set size, quantity, paper, light and shot
 * options per photo, then uploads each photo as a multipart POST and moves on to the order screen.
 * While building the view it fetches the size table from the server and waits for it, then hands
 * the size names, widths and heights to PrintSetAdapter, which holds the per-photo option indexes.
 * The upload button starts UploadTask, which drives a progress dialog and, when every file has
 * been counted, posts UPLOAD_COMPLETE to mHandler. The handler builds the PrintOrder bundle from
 * the adapter's selections and from fileNames, which the upload loop fills slot by slot.
 */
package kr.alberex.fragment.print;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import kr.alberex.R;
import kr.alberex.activity.MainFragmentActivity;
import kr.alberex.adapter.PrintSetAdapter;
import kr.alberex.fragment.CommonFragment;
import kr.alberex.fragment.PhotoPrint;
import kr.alberex.fragment.service.HttpServiceTaskSizeList;
import kr.alberex.manager.AppManager;
import kr.alberex.manager.PrintSetManager;
import kr.alberex.utils.DateUtils;
import kr.alberex.utils.DebugUtils;
import kr.alberex.utils.Upload;
import kr.alberex.vo.UrlInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintSet extends CommonFragment implements View.OnClickListener {
	private final String TAG = this.getClass().getName();

	/**
	 * Message code handled by mHandler to open PrintOrder; the handler also treats the literal 1
	 * as a per-file progress message.
	 */
	private final int UPLOAD_COMPLETE = 0;

	/**
	 * Files finished in the current UploadTask run; reset at the start of doInBackground and
	 * compared with arrPathIdsLength in onPostExecute to choose between moving on and showing the
	 * error dialog.
	 */
	private int uploadCounter;

	private boolean uploadFlag;

	private ProgressDialog progressDialog;
	
	private UploadTask uploadTask;
	
	private ProgressDialog mDialog;
	
	private UploadThread mThread;

	/**
	 * Parallel lists filled from the size table JSON, so index i in each refers to the same size
	 * entry; the adapter's size position for a photo is an index into them.
	 */
	final ArrayList<String> sizeName = new ArrayList<String>();
	final ArrayList<String> sizeWidth = new ArrayList<String>();
	final ArrayList<String> sizeHeight = new ArrayList<String>();
	final ArrayList<String> cost = new ArrayList<String>();
	final ArrayList<String> order_num = new ArrayList<String>();

	/**
	 * Multipart delimiters: each part opens with "--" + boundary + CRLF and the body closes with
	 * "--" + boundary + "--" + CRLF; the boundary must match the one in the Content-Type header.
	 */
	private static final String LINE_START = "--";
	private static final String LINE_END = "\r\n";
	private static final String BOUNDRY = "*****";
	
	/**
	 * One slot per photo left, sized again at each upload; slot i gets the label-based name of
	 * photo i during the upload and is passed to PrintOrder.
	 */
	private String[] fileNames;
	
	private PrintSetAdapter adapter;
	private ArrayList<String> list;
	private ArrayList<String> dateList;
	JSONArray jsonArray;
	String[] sizeArray;
	String[] costArray;
	String[] order_numArray;
	String[] sizeWidthArray;
	String[] sizeHeightArray;

	private SSLSocketFactory defaultSSLSocketFactory = null;
	private HostnameVerifier defaultHostnameVerifier = null;

	private JSONArray jImageDatas = new JSONArray();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.print_set, container, false);

		// Marks step two of the process indicator as the active step.
		ImageView processIv01 = (ImageView) v.findViewById(R.id.print_process_top02);
		processIv01.setImageResource(R.drawable.img_step02_on);

		Button footBt01 = (Button) v.findViewById(R.id.print_process_foot01);
		Button footBt03 = (Button) v.findViewById(R.id.print_process_foot03);
		Button footBt04 = (Button) v.findViewById(R.id.print_process_foot04);

		footBt01.setText(R.string.add_photo);
		footBt03.setText(R.string.upload);
		footBt03.setBackgroundResource(R.drawable.btn_red);

		footBt01.setOnClickListener(this);
		footBt03.setOnClickListener(this);
		footBt04.setOnClickListener(this);
		footBt01.setVisibility(View.GONE);

		// Runs the size-list task and blocks on get() until it finishes, so the arrays below are
		// filled before the adapter is built. A literal "null" body or any exception leaves the
		// lists empty, and the screen then gives way to the print home.
		try {
			HttpServiceTaskSizeList httpServiceTaskSizeList = new HttpServiceTaskSizeList();
			httpServiceTaskSizeList.execute(getResources().getString(R.string.serverUrl) + getResources().getString(R.string.size_list));
			String result = httpServiceTaskSizeList.get();
			if (!result.equals("null")) {
				jsonArray = new JSONArray(result);

				// Each object supplies name, size_width, size_height and cost as strings; width
				// and height are later parsed as integers when the print image is built.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					sizeName.add(jsonObject.getString("name"));
					sizeWidth.add(jsonObject.getString("size_width"));
					sizeHeight.add(jsonObject.getString("size_height"));
					cost.add(jsonObject.getString("cost"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		sizeArray = sizeName.toArray(new String[sizeName.size()]);
		sizeWidthArray = sizeWidth.toArray(new String[sizeWidth.size()]);
		sizeHeightArray = sizeHeight.toArray(new String[sizeHeight.size()]);
		costArray = cost.toArray(new String[cost.size()]);
		if (noSizeTable(sizeArray, new PhotoPrint()))
			return v;
		ListView listView = (ListView) v.findViewById(R.id.print_set_lv);
		list = getArguments().getStringArrayList("paths");
		dateList = getArguments().getStringArrayList("dates");
		// When flag is true the caller passes back earlier per-photo selections, and the adapter
		// is built with them; the shorter constructor receives no earlier selections.
		if (getArguments().getBoolean("flag")) {
			adapter = new PrintSetAdapter(mContext, list, dateList, mFragmentManager, getArguments().getIntArray("sizePosition"), getArguments().getIntArray("quanCount"), getArguments().getIntArray("paperPosition"), getArguments().getIntArray("lightPosition"), getArguments().getIntArray("shotPosition"), getArguments().getString("dirName"), sizeArray, sizeWidthArray, sizeHeightArray);
		} else {
			adapter = new PrintSetAdapter(mContext, list, dateList, mFragmentManager, getArguments().getString("dirName"), sizeArray, sizeWidthArray, sizeHeightArray);
		}
		// Sized to the photo count so the upload loop can store each name at the same index as its
		// path.
		fileNames = new String[list.size()];
		listView.setAdapter(adapter);

		return v;
	}

	@Override
	public void onClick(View v) {
		// One bundle per click; each branch fills only the keys its target fragment reads.
		Bundle bundle = new Bundle();

		switch (v.getId()) {

		case R.id.print_process_foot01:

			bundle.putStringArrayList("paths", getArguments().getStringArrayList("paths"));
			bundle.putStringArrayList("dates", getArguments().getStringArrayList("dates"));
			bundle.putIntArray("sizePosition", adapter.getSizePosition());
			bundle.putIntArray("quanCount", adapter.getQuanCount());
			bundle.putIntArray("paperPosition", adapter.getPaperPosition());
			bundle.putIntArray("lightPosition", adapter.getLightPosition());
			bundle.putBoolean("isCart", getArguments().getBoolean("isCart"));
			bundle.putBoolean("add", true);

			SelectPhoto selectPhoto = new SelectPhoto();
			selectPhoto.setArguments(bundle);

			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.main_fram_fr, selectPhoto);
			mFragmentTransaction.commit();

			break;

		case R.id.print_process_foot03:

			// arrPathIds is a snapshot of the paths taken here and read by doInBackground on the
			// worker thread. The dialog's maximum is the photo count, so
			// setProgress(uploadCounter) fills it as files are counted.
			if (AppManager.isNetworkCoonnection(mContext)) {
				arrPathIds = list.toArray(new String[list.size()]);
				arrPathIdsLength = arrPathIds.length;
				fileNames = new String[arrPathIdsLength];
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMax(arrPathIdsLength);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(mContext.getString(R.string.photo_upload));
				// The cancel button dismisses the dialog and cancels a task that is still running;
				// doInBackground checks isCancelled before starting each file.
				progressDialog.setButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.dismiss();
						if (uploadTask != null && uploadTask.getStatus() != AsyncTask.Status.FINISHED) {
							uploadTask.cancel(true);
						}
					}
				});
				progressDialog.show();
				// Cancels an earlier run that has not finished before starting a new one, so two
				// tasks do not share uploadCounter, fileNames and the dialog.
				if (uploadTask != null && uploadTask.getStatus() != AsyncTask.Status.FINISHED) {
					uploadTask.cancel(true);
				}
				uploadTask = new UploadTask();
				uploadTask.execute();
			} else {
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
			}
			break;

		// Opens PrintSetAll with every current selection, shot positions included, so it can apply
		// settings to all photos.
		case R.id.print_process_foot04:

			PrintSetAll printSetAll = new PrintSetAll();
			bundle.putString("dirName", getArguments().getString("dirName"));
			bundle.putStringArrayList("paths", getArguments().getStringArrayList("paths"));
			bundle.putStringArrayList("dates", getArguments().getStringArrayList("dates"));
			bundle.putIntArray("sizePosition", adapter.getSizePosition());
			bundle.putIntArray("quanCount", adapter.getQuanCount());
			bundle.putIntArray("paperPosition", adapter.getPaperPosition());
			bundle.putIntArray("lightPosition", adapter.getLightPosition());
			bundle.putIntArray("shotPosition", adapter.getShotPosition());
			bundle.putBoolean("isCart", getArguments().getBoolean("isCart"));
			bundle.putBoolean("add", true);
			printSetAll.setArguments(bundle);

			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.main_fram_fr, printSetAll);
			mFragmentTransaction.commit();

			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Records this screen on MainFragmentActivity's static fields each time the fragment
		// becomes visible, with a fresh SelectPhotoDetail carrying this screen's dirName and
		// isCart.
		MainFragmentActivity.alertPosition = 1;
		MainFragmentActivity.fragmentPosition = new SelectPhotoDetail();
		Bundle bundle = new Bundle();
		bundle.putString("dirName", getArguments().getString("dirName"));
		bundle.putBoolean("isCart", getArguments().getBoolean("isCart"));
		MainFragmentActivity.fragmentPosition.setArguments(bundle);
		
		
		DebugUtils.setLog(TAG, "dates : " + getArguments().getStringArrayList("dates"));
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the fragment; messages sent from worker threads are handled there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Gathers the current selections and the filled fileNames into PrintOrder.
			// commitAllowingStateLoss is used because the message can arrive after the activity
			// has saved its state, where commit() would throw IllegalStateException.
			case UPLOAD_COMPLETE:
				DebugUtils.setLog(TAG, "UPLOAD_COMPLETE");
				Bundle bundle = new Bundle();
				bundle.putString("dirName", getArguments().getString("dirName"));
				bundle.putStringArrayList("dates", getArguments().getStringArrayList("dates"));
				bundle.putStringArrayList("paths", getArguments().getStringArrayList("paths"));
				bundle.putIntArray("sizePosition", adapter.getSizePosition());
				bundle.putIntArray("quanCount", adapter.getQuanCount());
				bundle.putIntArray("paperPosition", adapter.getPaperPosition());
				bundle.putIntArray("lightPosition", adapter.getLightPosition());
				bundle.putIntArray("shotPosition", adapter.getShotPosition());
				bundle.putStringArray("fileNames", fileNames);
				bundle.putBoolean("isCart", getArguments().getBoolean("isCart"));
				PrintOrder printOrder = new PrintOrder();
				printOrder.setArguments(bundle);
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.main_fram_fr, printOrder);
				mFragmentTransaction.commitAllowingStateLoss();
				
				break;
			// Per-file message whose arg1 is the zero-based photo index, so arg1 2 sets the
			// progress to 3. When MainFragmentActivity.uploadFlag has been cleared, the worker
			// thread is interrupted.
			case 1:
				DebugUtils.setLog(TAG, "msg.arg1 : " + msg.arg1);
				mDialog.setProgress(msg.arg1+1);
				if(!MainFragmentActivity.uploadFlag && mThread != null && !mThread.isInterrupted()) {
					mThread.interrupt();
				}
				break;
			}
		}
	};

	/**
	 * Reads only the bounds first, then halves both sides until each is under 1024 and decodes
	 * with that sample size. For 4000x3000: 2000x1500 with scale 2, then 1000x750 with scale 4,
	 * which ends the loop. If the bounds cannot be read, outWidth is -1 and the loop stops at
	 * scale 1.
	 */
	public Bitmap decodeFile(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, o);
		// Find the correct scale value. It should be the power of 2.
		final int REQUIRED_SIZE = 1024;
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE)
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, o2);
	}

	

	@SuppressWarnings("deprecation")
	public void getErrorMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("파일업로드가 제대로 되지 않았습니다.\n" + "네트워크를 확인하여 주십시오.").setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		WindowManager.LayoutParams winParams = alert.getWindow().getAttributes();
		winParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		alert.getWindow().setAttributes(winParams);
		alert.show();
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(1000);
	}

	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	private void trustAllHosts() {
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[] {};
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			}

		} };

		try {
			defaultSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status codes sent through publishProgress: the negative codes that have their own case in
	 * onProgressUpdate dismiss the dialog and report an error, while 0, 1 and -1 only refresh the
	 * progress bar.
	 */
	private static final int SERVER_STATUS_DEFAULT = 0;
	private static final int SERVER_STATUS_UPLOADED = 1;
	private static final int SERVER_STATUS_FAILED = -1;
	private static final int PROGRESSDIALOG_ID = 0;
	private static final int SECURITY_ERROR = -2;
	private static final int OTHER_INTERNAL_ERROR = -3;
	private static final int CANCELED = -4;
	
	/**
	 * Set together in the upload click handler and read by UploadTask; the length is the loop
	 * bound and the target for uploadCounter.
	 */
	private int arrPathIdsLength;
	private String[] arrPathIds;
	
	/**
	 * Uploads the photos one at a time, each over a new connection, and reads a JSON reply. A
	 * failure while sending a file ends the run early, which onPostExecute detects through the
	 * counter.
	 */
	class UploadTask extends AsyncTask<Void, Integer, String> {

		/**
		 * Initialized when the task is constructed on the click, so every file in one run shares
		 * the same date string and option label arrays; arrayOpt01 holds the size names indexed by
		 * size position.
		 */
		String StrDate = new DateUtils().getFileDate(System.currentTimeMillis());
		String[] arrayOpt01 = sizeName.toArray(new String[sizeName.size()]);
		String[] arrayOpt02 = mContext.getResources().getStringArray(R.array.option2);
		String[] arrayOpt03 = mContext.getResources().getStringArray(R.array.option3);
		String[] arrayOpt04 = mContext.getResources().getStringArray(R.array.shot_show);
		
		@Override
		protected String doInBackground(Void... unused) {
			uploadCounter = 0;
			for (int i = 0; i < arrPathIdsLength && !isCancelled(); i++) {
				String uploadPath = arrPathIds[i].trim();
				boolean trustEveryone;
				URL url;
				HttpURLConnection conn;
				try {
					trustEveryone = false;
					// Every file goes to the same endpoint; UrlInfo.URL_HEADER decides whether the
					// http or https branch below is taken.
					url = new URL(UrlInfo.URL_HEADER + UrlInfo.API_DIRECTORY + UrlInfo.PHOTO_UPLOAD);
					File sourceFile = new File(uploadPath);
					InputStream fstream = new FileInputStream(sourceFile);
					// trustEveryone is set false just above, so the https branch opens a plain
					// HttpsURLConnection.
					if (url.getProtocol().toLowerCase().equals("https")) {
						if (!trustEveryone) {
							conn = (HttpsURLConnection) url.openConnection();
						} else {
							trustAllHosts();
							HttpsURLConnection https = (HttpsURLConnection) url.openConnection();

							// Save the current hostnameVerifier
							defaultHostnameVerifier = https.getHostnameVerifier();
							https.setHostnameVerifier(DO_NOT_VERIFY);

							conn = https;
						}
					} else {
						conn = (HttpURLConnection) url.openConnection(); // Normal connection
					}
					conn.setDoInput(true);
					conn.setDoOutput(true);

					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDRY);
					// getOutputStream starts the request, so the method and headers above must be
					// set before it.
					DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

					// The sent filename uses raw option indexes:
					// userId_sizeName_quantity_paperIdx_lightIdx_shotIdx_date_i, e.g. size "4x6",
					// quantity 2, indexes 0, 1, 0 and i 3 give userId_4x6_2_0_1_0_date_3.jpg. The
					// stored name then swaps the indexes for labels from the string arrays. The
					// trailing i keeps names distinct within one run.
					String fileName = preferences.getUserId() + "_" + arrayOpt01[adapter.getSizePosition()[i]] + "_" + adapter.getQuanCount()[i] + "_" + adapter.getPaperPosition()[i] + "_" + adapter.getLightPosition()[i] + "_" + adapter.getShotPosition()[i] + "_" + StrDate + "_" + i;
					String fName = fileName + ".jpg";
					fileName = preferences.getUserId() + "_" + arrayOpt01[adapter.getSizePosition()[i]] + "_" + adapter.getQuanCount()[i] + "_" + arrayOpt02[adapter.getPaperPosition()[i]] + "_" + arrayOpt03[adapter.getLightPosition()[i]] + "_" + arrayOpt04[adapter.getShotPosition()[i]] + "_" + StrDate + "_" + i;
					fileNames[i] = fileName;

					// Part header naming the form field uploadedfile and the filename; the blank
					// line after it separates the headers from the file bytes.
					dos.writeBytes(LINE_START + BOUNDRY + LINE_END);
					dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";" + "filename=\"" + fName + "\"" + LINE_END);
					dos.writeBytes(LINE_END);

					// Copies the file in chunks of at most 8096 bytes, each sized by available();
					// the loop ends when read returns 0 or -1.
					int bytesAvailable = fstream.available();
					int maxBufferSize = 8096;
					int bufferSize = Math.min(bytesAvailable, maxBufferSize);

					byte[] buffer = new byte[bufferSize];
					int bytesRead = fstream.read(buffer, 0, bufferSize);

					long totalBytes = 0L;

					while (bytesRead > 0) {
						totalBytes += bytesRead;
						dos.write(buffer, 0, bytesRead);
						bytesAvailable = fstream.available();
						bufferSize = Math.min(bytesAvailable, maxBufferSize);
						bytesRead = fstream.read(buffer, 0, bufferSize);
					}

					// CRLF ends the file bytes, and the delimiter with a trailing "--" closes the
					// multipart body.
					dos.writeBytes(LINE_END);
					dos.writeBytes(LINE_START + BOUNDRY + LINE_START + LINE_END);
					fstream.close();
					dos.flush();
					dos.close();
					
				} catch (Exception e) {
					e.printStackTrace();
					publishProgress(SERVER_STATUS_DEFAULT);
					return null;
				}

				try {
					
					// getResponseCode waits for the server's reply; only a 200 response has its
					// body read, and any other code ends the run uncounted.
					switch (conn.getResponseCode()) {
						case HttpURLConnection.HTTP_OK:
							// Success
							
							try {
								DataInputStream inStream = new DataInputStream(conn.getInputStream());
								String sResponse = "";
								StringBuffer buf = new StringBuffer("");

								while ((sResponse = inStream.readLine()) != null) {
									buf.append(sResponse);
								}
								// The reply lines are joined without separators and parsed as one
								// JSON object whose SUCCESS value is read; a body that cannot be
								// parsed publishes CANCELED and ends the run.
								JSONObject JResponse = new JSONObject(buf.toString());
								System.out.println("result ---> " + buf.toString());
								int success = JResponse.getInt("SUCCESS");
								
								if (success == 1) {
									// 서버 업로드 확인후
									publishProgress(SERVER_STATUS_UPLOADED);
								} else if (success == 0) {
									// 서버 업로드 오류
									publishProgress(CANCELED);
									return null;
								}
								inStream.close();
							} catch (Exception e) {
								e.printStackTrace();
								publishProgress(CANCELED);
								return null;
							}
							break;
						default:
							return null;
					}

					if (trustEveryone) { // if Https request
						if (url != null) {
							if (url.getProtocol().toLowerCase().equals("https")) { // if HTTPS
								// Set the verifier back to default (don't trust all hosts)
								((HttpsURLConnection) conn).setHostnameVerifier(defaultHostnameVerifier);
								// Set the factory back to default (don't trust all certificates)
								HttpsURLConnection.setDefaultSSLSocketFactory(defaultSSLSocketFactory);
							}
						}
					}
				} catch (Exception e) {
					// A failure reading the response publishes SERVER_STATUS_FAILED, which only
					// refreshes the bar, and ends the run with this file uncounted.
					e.printStackTrace();
					publishProgress(SERVER_STATUS_FAILED);
					return null;
				}
				// Counts the file and publishes UPLOADED so the dialog shows the new
				// uploadCounter.
				uploadCounter++;
				publishProgress(SERVER_STATUS_UPLOADED);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			publishProgress(CANCELED);
		}

		/**
		 * Runs on the UI thread; codes with their own case dismiss the dialog and report, while
		 * UPLOADED sets uploadFlag once and then falls through to the progress refresh that every
		 * other code gets.
		 */
		protected void onProgressUpdate(Integer... statusCode) {

			switch (statusCode[0]) {
			case CANCELED:
				progressDialog.dismiss();
				
				getErrorMessage();
				break;
			case OTHER_INTERNAL_ERROR:
				progressDialog.dismiss();
				Toast.makeText(mContext, getString(R.string.internal_exception_message), Toast.LENGTH_LONG).show();
				break;
			case SECURITY_ERROR:
				progressDialog.dismiss();
				Toast.makeText(mContext, getString(R.string.security_exception_message), Toast.LENGTH_LONG).show();
				break;
			case SERVER_STATUS_UPLOADED:
				if (!uploadFlag)
					uploadFlag = true;
				// falls through to update the progress
			default:
				progressDialog.setProgress(uploadCounter);
				break;	
			}
		}

		@Override
		protected void onPostExecute(String sResponse) {
			try {
				progressDialog.dismiss();

				if (arrPathIdsLength == uploadCounter) {
					mHandler.sendEmptyMessage(UPLOAD_COMPLETE);
				} else {
					getErrorMessage();
				}
			} catch (Exception e) {
				Toast.makeText(mContext, getString(R.string.exception_message), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}

	}
	
	@Override
	public void onDestroyView() {
		// Lets the adapter recycle what it holds once the list's view is torn down.
		super.onDestroyView();
		if (adapter != null) {
			adapter.recycle();
		}
	}
	
	/**
	 * Builds print-ready JPGs on the device instead of POSTing them: for each photo it takes the
	 * target size from the size table, a crop Rect from PrintSetManager and the shot date, calls
	 * Upload.makeJPG, reports the index to mHandler and sleeps one second. Photos are only
	 * processed while MainFragmentActivity.uploadFlag is true.
	 */
	class UploadThread extends Thread {

		@Override
		public void run() {
			super.run();
			
			String StrDate = new DateUtils().getFileDate(System.currentTimeMillis());
			String[] arrayOpt01 = sizeName.toArray(new String[sizeName.size()]);
			String[] arrayOpt02 = mContext.getResources().getStringArray(R.array.option2);
			String[] arrayOpt03 = mContext.getResources().getStringArray(R.array.option3);
			String[] arrayOpt04 = mContext.getResources().getStringArray(R.array.shot_show);
			
			DebugUtils.setLog(TAG, "list.size" + list.size());
			DebugUtils.setLog(TAG, "dateList.size" + dateList.size());
			for (int i = 0; i < list.size(); i++) {
				DebugUtils.setLog(TAG, "uploadFlag : " + MainFragmentActivity.uploadFlag);
				if (MainFragmentActivity.uploadFlag) {
					Upload up = new Upload();
					String fileName = preferences.getUserId() + "_" + arrayOpt01[adapter.getSizePosition()[i]] + "_" + adapter.getQuanCount()[i] + "_" + adapter.getPaperPosition()[i] + "_" + adapter.getLightPosition()[i] + "_" + adapter.getShotPosition()[i] + "_" + StrDate + "_" + i;

					DebugUtils.setLog(TAG, fileName);
					
					// Rect 구하기!!
					PrintSetManager psm = new PrintSetManager();
					// Width and height come from the size table strings; a non-numeric entry
					// throws NumberFormatException and ends the thread.
					int width = Integer.parseInt(sizeWidthArray[adapter.getSizePosition()[i]]);
					int height = Integer.parseInt(sizeHeightArray[adapter.getSizePosition()[i]]);
					boolean dateFlag;
					// Shot position 0 turns on the date stamp, which makeJPG receives with the
					// formatted shot date.
					if(adapter.getShotPosition()[i]==0) {
						dateFlag = true;
					} else {
						dateFlag = false;
					}
					
					DebugUtils.setLog(TAG, dateList.get(i));
					String dateStr = new DateUtils().getShotDate(dateList.get(i));
					
					BitmapFactory.Options option = new BitmapFactory.Options();
					// A bounds-only decode gives the pixel size used for the crop Rect without
					// loading the bitmap.
					option.inJustDecodeBounds = true;
					
					BitmapFactory.decodeFile(list.get(i), option);
					int bmpWidth = option.outWidth;
					int bmpHeight = option.outHeight;
					
					Rect rect = psm.getRect(adapter.getPaperPosition()[i], list.get(i), width, height, bmpWidth, bmpHeight);
					
					up.makeJPG(fileName, list.get(i), width, height, dateFlag, dateStr, rect);

					// Rebuilt with option labels in place of indexes, as in UploadTask, before
					// being stored for PrintOrder.
					fileName = preferences.getUserId() + "_" + arrayOpt01[adapter.getSizePosition()[i]] + "_" + adapter.getQuanCount()[i] + "_" + arrayOpt02[adapter.getPaperPosition()[i]] + "_" + arrayOpt03[adapter.getLightPosition()[i]] + "_" + arrayOpt04[adapter.getShotPosition()[i]] + "_" + StrDate + "_" + i;
					fileNames[i] = fileName;

					Message msg = Message.obtain();
					// what 1 with arg1 set to the index makes the handler set the progress to i +
					// 1.
					msg.what = 1;
					msg.arg1 = i;
					msg.obj = i;
					mHandler.sendMessage(msg);
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					while(MainFragmentActivity.uploadFlag){
					}
				}
			}
			// PrintOrder opens only if the flag is still set after the last photo.
			if(MainFragmentActivity.uploadFlag) {
				mHandler.sendEmptyMessage(UPLOAD_COMPLETE);
			}
		}
	}
}
