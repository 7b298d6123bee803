/*
 * Collects the buyer's name, address, contacts and delivery method for a print order, shows the
 * goods cost and the total with the delivery fee, then places the order. Zip codes are looked up
 * on the server and chosen from a list dialog, which posts the choice to mZipcodeHandler to fill
 * the read-only address fields. The order button validates the form and checks that a required
 * companion app is installed. It then sends the order on a worker thread, which reports back to
 * mHandler. On success mHandler shows a confirmation, and confirming it launches the payment
 * activity and returns to the photo print screen.
 */
package kr.alberex.fragment.print;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.kcp.android.payment.standard.PayDemoActivity;
import kr.alberex.R;
import kr.alberex.activity.MainFragmentActivity;
import kr.alberex.adapter.ZipcodeListAdapter;
import kr.alberex.dialogview.DialogView;
import kr.alberex.fragment.CommonFragment;
import kr.alberex.fragment.PhotoPrint;
import kr.alberex.fragment.cart.NewCart;
import kr.alberex.fragment.service.HttpServiceTaskZipcode;
import kr.alberex.manager.HttpsManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 배송정보화면 
 *
 */
public class DeliveryInfo extends CommonFragment implements View.OnClickListener {

	private final String TAG=getClass().getName();
	/**
	 * Scratch fields overwritten for every JSON row while zip code results are parsed, so after
	 * the loop they hold only the last row's values.
	 */
	String zipcode, sido, gugun, dong, bunji;
	JSONArray jsonArray;
	private ListView listview;
	private Button addrSearchBtn;
	
	/**
	 * 타겟 입력 정보
	 */
	public EditText nameEt, zipSearchEt, zipCodeEt, addrEt, addrDetailEt, emailEt, 
	mobieEt01, mobieEt02, mobieEt03, phoneEt01, phoneEt02, phoneEt03,
	requirementsEt, goodsEt, costEt;
	private CheckBox mailCb, deliveryCb;
	/**
	 * Total shown in costEt. It starts as the goods cost plus DELIVERY_COST, because courier
	 * delivery is checked by default, and the delivery-method checkboxes move it by that fee.
	 */
	private int cost;
	
	/**
	 * DB insert 완료
	 */
	private final int INSERT_COMPLETE=0;
	/**
	 * ALERT_CONFIRM is routed back to mHandler when the confirmation dialog is confirmed. ZIPCODE
	 * shares the value 2 with no clash because it is only handled by mZipcodeHandler.
	 */
	private final int ALERT_CONFIRM = 1;
	private final int ZIPCODE=2;
	private final int INSERT_FAIL=3;
	/**
	 * Flat fee added to the goods cost for courier delivery; for example, goods of 15000 give a
	 * total of 17500.
	 */
	private final int DELIVERY_COST=2500;
	
	/**
	 * Handles results from the order-insert thread and the confirmation dialog. Every message
	 * first closes the progress dialog opened before the insert.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogView.progressDialogClose();
			switch (msg.what) {
			case INSERT_COMPLETE:
				
				// mHandler, ALERT_CONFIRM and msg.obj (the order number from the server) are
				// handed to the dialog; the ALERT_CONFIRM case below reads msg.obj as the order
				// number.
				DialogView.oneButtonDialogShow(mContext, android.R.drawable.ic_dialog_alert, null, 
						getString(R.string.delivery_complete), getString(R.string.confirm), mHandler, ALERT_CONFIRM, msg.obj);
				
				
				break;

			case INSERT_FAIL:
				Toast.makeText(mContext, R.string.exception_message, Toast.LENGTH_LONG).show();
				break;

			case ALERT_CONFIRM:
				// Phone and mobile parts are joined without separators, so "010", "1234" and
				// "5678" become "01012345678".
				Intent intent = new Intent(mContext, PayDemoActivity.class);
				intent.putExtra("orderName", nameEt.getText().toString());
				intent.putExtra("cost", costEt.getText().toString());
				intent.putExtra("email", emailEt.getText().toString());
				intent.putExtra("phone", phoneEt01.getText().toString()+phoneEt02.getText().toString()
						+phoneEt03.getText().toString());
				intent.putExtra("mobile", mobieEt01.getText().toString()+mobieEt02.getText().toString()
						+mobieEt03.getText().toString());
				intent.putExtra("orderNum", (String) msg.obj);
				// Only cart orders pass a cart number to the payment screen.
				if(getArguments().getBoolean("isCart"))
					intent.putExtra("cartNum", getArguments().getString("cartNum"));
				
				// Started from the hosting activity, so the payment result arrives there under the
				// request code ACTIVITY_PAYDEMO.
				getActivity().startActivityForResult(intent, MainFragmentActivity.ACTIVITY_PAYDEMO);
				

				// Leaves this screen the same way the cancel button does: it resets alertPosition,
				// selects the first tab and replaces the content with PhotoPrint.
				MainFragmentActivity.alertPosition=0;
				MainFragmentActivity.tab1.setChecked(true);
				MainFragmentActivity.tab4.setChecked(false);
				PhotoPrint fragment = new PhotoPrint();
				mFragmentTransaction=mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.main_fram_fr, fragment);
				mFragmentTransaction.commit();
				
				break;
			}
		}
		
	};

	/**
	 * Fills the non-editable zip code and address fields from a row picked in ZipcodeDialogSearch.
	 */
	private final Handler mZipcodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			case ZIPCODE:
				zipCodeEt.setText(msg.getData().getString("zipcode"));
				addrEt.setText(msg.getData().getString("address"));
				break;
			}
		};
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// alertPosition stays 1 while this screen is shown and is reset to 0 on every path that
		// leaves it.
		MainFragmentActivity.alertPosition=1;
		// fragmentPosition holds the screen to go back to. For a cart order that is a new NewCart;
		// otherwise it is a PrintOrder rebuilt with the print selections.
		if(getArguments().getBoolean("isCart"))
			MainFragmentActivity.fragmentPosition = new NewCart();
		else{
			// Copies every print-selection value from this fragment's arguments so that going back
			// restores the same files and options.
			Bundle bundle = new Bundle();
			bundle.putString("dirName", getArguments().getString("dirName"));
			bundle.putStringArrayList("paths", getArguments().getStringArrayList("paths"));
			bundle.putStringArrayList("dates", getArguments().getStringArrayList("dates"));
			bundle.putIntArray("sizePosition", getArguments().getIntArray("sizePosition"));
			bundle.putIntArray("quanCount", getArguments().getIntArray("quanCount"));
			bundle.putIntArray("paperPosition", getArguments().getIntArray("paperPosition"));
			bundle.putIntArray("lightPosition", getArguments().getIntArray("lightPosition"));
			bundle.putIntArray("shotPosition", getArguments().getIntArray("shotPosition"));
			bundle.putStringArray("fileNames", getArguments().getStringArray("fileNames"));
			
			PrintOrder printOrder = new PrintOrder();
			printOrder.setArguments(bundle);
			MainFragmentActivity.fragmentPosition = printOrder;
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.delivery_info, container,false);
		
		((ImageView)v.findViewById(R.id.print_process_top04)).setImageResource(R.drawable.img_step04_on);
		
		Button footBt01 = (Button)v.findViewById(R.id.print_process_foot01);
		Button footBt03 = (Button)v.findViewById(R.id.print_process_foot03);
		Button footBt04 = (Button)v.findViewById(R.id.print_process_foot04);
		// Only two footer buttons are used: foot01 cancels the order and foot03 places it.
		footBt04.setVisibility(View.GONE);
		footBt01.setText(R.string.order_cancle);
		footBt03.setText(R.string.do_order);
		footBt03.setBackgroundResource(R.drawable.btn_red);
		
		footBt01.setOnClickListener(this);
		footBt03.setOnClickListener(this);
		
		nameEt = (EditText)v.findViewById(R.id.input_name);
		
		//우편번호,주소 입력 초기화
		zipSearchEt = (EditText)v.findViewById(R.id.input_zipcode);
		zipCodeEt = (EditText)v.findViewById(R.id.input_post);
		addrEt = (EditText)v.findViewById(R.id.input_addr);
		addrSearchBtn = (Button)v.findViewById(R.id.addr_search_btn);
		addrSearchBtn.setOnClickListener(this);
		//주소, 상세주소 초기화
		addrDetailEt = (EditText)v.findViewById(R.id.input_detail_addr);
		
		emailEt = (EditText)v.findViewById(R.id.input_email);
		mobieEt01 = (EditText)v.findViewById(R.id.input_mobile_phone01);
		mobieEt02 = (EditText)v.findViewById(R.id.input_mobile_phone02);
		mobieEt03 = (EditText)v.findViewById(R.id.input_mobile_phone03);
		phoneEt01 = (EditText)v.findViewById(R.id.input_phone_number01);
		phoneEt02 = (EditText)v.findViewById(R.id.input_phone_number02);
		phoneEt03 = (EditText)v.findViewById(R.id.input_phone_number03);
		requirementsEt = (EditText)v.findViewById(R.id.input_requirements);
		//금액 초기화
		goodsEt = (EditText)v.findViewById(R.id.input_goods);
		costEt = (EditText)v.findViewById(R.id.input_cost);
		//배송방법 초기화
		mailCb = (CheckBox)v.findViewById(R.id.check_mail);
		deliveryCb = (CheckBox)v.findViewById(R.id.check_delivery);
		
		// Zip code and address can only be filled through the search dialog. Goods and cost are
		// computed, so all four fields are made non-focusable.
		zipCodeEt.setFocusable(false);
		zipCodeEt.setClickable(false);
		addrEt.setFocusable(false);
		addrEt.setClickable(false);
		goodsEt.setFocusable(false);
		goodsEt.setClickable(false);
		costEt.setFocusable(false);
		costEt.setClickable(false);
		// Courier delivery is the default, which matches the total computed below that already
		// includes the fee.
		deliveryCb.setChecked(true);
		mailCb.setChecked(false);
		mailCb.setOnClickListener(this);
		deliveryCb.setOnClickListener(this);
		// The "cost" argument must be an integer string, or parseInt throws. For "15000", goodsEt
		// shows 15000 and cost becomes 17500.
		goodsEt.setText(Integer.parseInt(getArguments().getString("cost"))+"");
		cost = Integer.parseInt(getArguments().getString("cost"))+DELIVERY_COST;
		costEt.setText(cost+"");
		
		return v;
	}
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addr_search_btn:
			// An empty search term opens a plain notice dialog instead of querying the server.
			if(zipSearchEt.getText().toString().equals("")){
				ZipcodeDialog dialog = new ZipcodeDialog(mContext);
				dialog.show();
			}else{
				System.out.println("addr_search_btn =====>>>>>>>>>>>>>"+zipSearchEt.getText());
				
				ArrayList<HashMap<String, Object>> zipcodeList = new ArrayList<HashMap<String, Object>>();
				try{
					HashMap<String, Object> map; 
					HttpServiceTaskZipcode httpServiceTaskZipcode = new HttpServiceTaskZipcode();
					// 우편번호 진제목록 가져오기
					httpServiceTaskZipcode.execute(
							getResources().getString(R.string.serverUrl)+
							getResources().getString(R.string.zipcode_search),
							zipSearchEt.getText().toString());
					// get() waits on the calling thread until the lookup task finishes and returns
					// its response body.
					String result = httpServiceTaskZipcode.get();
					
					// A response of the literal text "null" means no matches, so the list stays
					// empty.
					if(!result.equals("null")){
						jsonArray = new JSONArray(result);
						
						for(int i=0; i<jsonArray.length(); i++){
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							zipcode = jsonObject.getString("zipcode");
							sido = jsonObject.getString("sido");
							gugun = jsonObject.getString("gugun");
							dong = jsonObject.getString("dong");
							bunji = jsonObject.getString("bunji");
							map = new HashMap<String, Object>();
							map.put("zipcode", zipcode);
							// Each row stores the zip code and an address joined with single
							// spaces, e.g. "sido gugun dong bunji".
							map.put("address", sido+" "+gugun+" "+dong+" "+bunji);
							zipcodeList.add(map);
						}
					}
				}catch (Exception e) {
					// On any error the dialog still opens, listing whatever rows were collected
					// before the failure.
					e.printStackTrace();
				}

				ZipcodeDialogSearch dialog = new ZipcodeDialogSearch(mContext);
				dialog.setContent(zipcodeList);

				dialog.show();
			}
			
			break;
			
		// The checkbox has already toggled when onClick runs. The fee is subtracted only if the
		// click left mail checked, e.g. 17500 becomes 15000. Both boxes are then forced so mail is
		// the sole selection.
		case R.id.check_mail:
			if(mailCb.isChecked()){
				cost -= DELIVERY_COST;
			}
			
			costEt.setText(cost+"");
			mailCb.setChecked(true);
			deliveryCb.setChecked(false);
			break;
		case R.id.check_delivery:
			// Mirror of the mail case: the fee is added back only when the click left courier
			// checked, e.g. 15000 becomes 17500.
			if(deliveryCb.isChecked()){
				cost += DELIVERY_COST;
			}
			
			costEt.setText(cost+"");
			deliveryCb.setChecked(true);
			mailCb.setChecked(false);
			break;
			
		// Cancels the order and returns to the photo print screen.
		case R.id.print_process_foot01:
			MainFragmentActivity.alertPosition=0;
			MainFragmentActivity.tab1.setChecked(true);
			MainFragmentActivity.tab4.setChecked(false);
			PhotoPrint fragment = new PhotoPrint();
			mFragmentTransaction=mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.main_fram_fr, fragment);
			mFragmentTransaction.commit();
			break;
			
		// Fields are checked in order and the first failure shows a toast and stops. The landline
		// phone and requirements fields are optional.
		case R.id.print_process_foot03:
			
			//주문자 이름 체크
			if(nameEt.getText().toString().length()==0){
				Toast.makeText(mContext,R.string.input_name_plz, Toast.LENGTH_SHORT).show();
				break;
			}
			
			//주소 체크
			if(addrEt.getText().toString().length()==0){
				Toast.makeText(mContext,R.string.input_addr1_plz, Toast.LENGTH_SHORT).show();
				break;
			}
			//상세주소 체크
			if(addrDetailEt.getText().toString().length()==0){
				Toast.makeText(mContext,R.string.input_addr2_plz, Toast.LENGTH_SHORT).show();
				break;
			}
			
			//이메일 체크
			if(emailEt.getText().toString().length()==0){
				Toast.makeText(mContext,R.string.input_email_plz, Toast.LENGTH_SHORT).show();
				break;
			}
			//이메일 폼 체크
			if(!checkEmail(emailEt.getText().toString())){
				Toast.makeText(mContext,R.string.no_email_form, Toast.LENGTH_SHORT).show();
				break;
			}
			//핸드폰 번호 체크			
			if(mobieEt01.getText().toString().length()==0 || mobieEt02.getText().toString().length()==0 || 
					mobieEt03.getText().toString().length()==0){
				Toast.makeText(mContext,R.string.input_mobile_plz, Toast.LENGTH_SHORT).show();
				break;
			}
			// The order can only be sent when this package is installed. Otherwise a dialog offers
			// to open its store page, and the order is not sent.
			boolean isInstalledVguard = isInstalledApplication("kr.co.shiftworks.vguardweb");
			if(!isInstalledVguard){
			new AlertDialog.Builder(mContext).setTitle("웹백신이 설치되어있지 않습니다. \n앱스토어로 이동합니다. ")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse("market://details?id=kr.co.shiftworks.vguardweb");
	                Intent i = new Intent(Intent.ACTION_VIEW, uri);
	                startActivity(i);
					
				}
			}).create().show();
			}else{
			// The progress dialog shown here is closed by mHandler whichever result the worker
			// thread posts.
			DialogView.progressDialogShow(mContext);
			//기존 DB에 저장
			new Thread(new Runnable() {

				
				@Override
				public void run() {
					
					// Free-text fields are URL-encoded as UTF-8. Email, phone numbers, cost and
					// the comma-joined numeric lists are sent as they are.
					HashMap<String, Object> params = new HashMap<String, Object>();
					
					try {
						//사용자 아이디
						params.put("user_id", preferences.getUserId());
						//이름
						params.put("name", URLEncoder.encode(nameEt.getText().toString(), "UTF-8"));
						//우편번호
						params.put("zipcode", URLEncoder.encode(zipCodeEt.getText().toString(), "UTF-8"));
						//주소1
						params.put("addr1", URLEncoder.encode(addrEt.getText().toString(), "UTF-8"));
						//주소2
						params.put("addr2", URLEncoder.encode(addrDetailEt.getText().toString(), "UTF-8"));
						//이메일
						params.put("email", emailEt.getText().toString());
						//핸드폰번호
						params.put("mobile", mobieEt01.getText().toString()+mobieEt02.getText().toString()+mobieEt03.getText().toString());
						//전화번호
						params.put("phone", phoneEt01.getText().toString()+phoneEt02.getText().toString()+phoneEt03.getText().toString());
						
						//요구사항
						params.put("requirements", URLEncoder.encode(requirementsEt.getText().toString(), "UTF-8"));
						//배송방법
						if(mailCb.isChecked())
							params.put("delivery_type", 2);
						else if(deliveryCb.isChecked())
							params.put("delivery_type", 1);
						
						//파일명, 크기, 카운트, 설정 초기화
						String fileName = "", size="", quantity="", option1="", option2="", option3="";
						//파일명, 크기, 카운트, 설정 구분자로 합침
						for(int i=0; i<getArguments().getStringArray("fileNames").length; i++){
							// Joins the per-file values into comma-separated lists. For files
							// a.jpg and b.jpg with sizes 0 and 2, this gives "a.jpg,b.jpg" and
							// "0,2". Every int array must be at least as long as fileNames, or the
							// indexing throws and the catch reports INSERT_FAIL.
							fileName = fileName+getArguments().getStringArray("fileNames")[i];
							size = size+getArguments().getIntArray("sizePosition")[i];
							quantity = quantity+getArguments().getIntArray("quanCount")[i];
							option1 = option1+getArguments().getIntArray("paperPosition")[i];
							option2 = option2+getArguments().getIntArray("lightPosition")[i];
							option3 = option3+getArguments().getIntArray("shotPosition")[i];
							//구분자 붙이기(마지막 요소에는 붙지않는다.)
							if(i<getArguments().getStringArray("fileNames").length-1){
								fileName = fileName+",";
								size = size+",";
								quantity = quantity+",";
								option1 = option1+",";
								option2 = option2+",";
								option3 = option3+",";
							}
						}
						//지정 가격(배송비 포함)
						params.put("cost", costEt.getText().toString());
						//파일명
						params.put("img", URLEncoder.encode(fileName, "UTF-8"));
						params.put("size", size);
						params.put("quantity", quantity);
						params.put("option1", option1);
						params.put("option2", option2);
						params.put("option3", option3);
						
						
						// Any result other than null or "FAIL" is treated as the new order number
						// and passed on in msg.obj.
						String result = new HttpsManager(mContext).insertOrder(params);
						if(result!=null && !result.equals("FAIL")){
							Message msg = Message.obtain();
							msg.obj = result;
							msg.what = INSERT_COMPLETE;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(INSERT_FAIL);
						}
						 
					}  catch (Exception e) {
						e.printStackTrace();
						// Encoding, argument or network errors all end up as INSERT_FAIL, so the
						// progress dialog is still closed.
						mHandler.sendEmptyMessage(INSERT_FAIL);
					}
					
				}
			}).start();
			}
			break;
		}
		
	}
	
	private boolean checkEmail(String emailstring){
		Pattern emailPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
		Matcher emailMatcher = emailPattern.matcher(emailstring);
		
		return emailMatcher.matches();
		
	}
	/**
	 * Notice dialog shown when the search term is empty; its single button only dismisses it, and
	 * setContent does nothing.
	 */
	class ZipcodeDialog{
		
		Context context;
		Dialog dialog;
		Button sure;
		ListView listView;
		ZipcodeListAdapter zipcodeListAdapter;
		ArrayList<HashMap<String, Object>> zipcodeList = new ArrayList<HashMap<String,Object>>();
		TextView textView;
		
		public ZipcodeDialog(Context con) {
			context = con;
			dialog = new Dialog(context, R.style.dialog);
			dialog.setContentView(R.layout.dialog_view);
			sure = (Button)dialog.findViewById(R.id.button1);
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
		}
		public void setContent() {
		}
		public void show() {
			dialog.show();
		}
		public void hide() {
			dialog.hide();
		}
		public void dismiss() {
			dialog.dismiss();
		}
	}
	/**
	 * Lists zip code search results and posts the tapped row's zip code and address to
	 * mZipcodeHandler.
	 */
	class ZipcodeDialogSearch{
		
		Context context;
		Dialog dialog;
		Button cancle;
		ListView listView;
		ZipcodeListAdapter zipcodeListAdapter;
		ArrayList<HashMap<String, Object>> zipcodeList = new ArrayList<HashMap<String,Object>>();
		TextView textView;
		
		public ZipcodeDialogSearch(Context con) {
			context = con;
			dialog = new Dialog(context, R.style.dialog);
			dialog.setContentView(R.layout.dialog_listview);
			cancle = (Button)dialog.findViewById(R.id.button1);
			listView = (ListView)dialog.findViewById(R.id.list);
			// text2 displays the number of results set by setContent.
			textView = (TextView)dialog.findViewById(R.id.text2);
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 is the tapped position, which indexes the list stored by setContent.
					Map<String, Object> item = zipcodeList.get(arg2);
					
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("zipcode", item.get("zipcode").toString());
					bundle.putString("address", item.get("address").toString());
					msg.setData(bundle);
					mZipcodeHandler.sendMessage(msg);
					msg.what=ZIPCODE;
					dismiss();
				}
			});
			
		}
		public void setContent(ArrayList<HashMap<String, Object>> data) {
			Log.i("size", Integer.toString(data.size()));
			textView.setText(Integer.toString(data.size()));
			 // Keeps the same list given to the adapter, so tapped positions line up with the
			 // displayed rows.
			 zipcodeList = data;
			zipcodeListAdapter = new ZipcodeListAdapter(context, data);
			listView.setAdapter(zipcodeListAdapter);
			
			// 항목이 10개를 넘으면 리스트 높이를 10개 분량으로 고정
			if(zipcodeListAdapter.getCount()>10){
				int totalHeight = 0;
				if (zipcodeListAdapter != null) {
					
					for (int i = 0; i < 10; i++) {
						totalHeight += Dp2Px(mContext, 30) + listView.getDividerHeight();
					}
					ViewGroup.LayoutParams params = listView.getLayoutParams();
					params.height = totalHeight;
					listView.setLayoutParams(params);
				}
			}
		}
		public void show() {
			dialog.show();
		}
		public void hide() {
			dialog.hide();
		}
		public void dismiss() {
			dialog.dismiss();
		}
	}
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; 30dp at density 1.5 gives
		// 45.5, which truncates to 45.
		return (int) (dp * scale + 0.5f);
	}
	
	private boolean isInstalledApplication(String packageName) {
		PackageManager pm = mContext.getPackageManager();
		boolean installed = false;
		
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, so
			// reaching the next line means it is installed.
			pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			installed = false;
		}
		return installed;
	}
	
}
