/*
 * Shows the print tab's start screen; its start button swaps the main frame to SelectPhoto, with
 * isCart set to false in the arguments. Each creation of this fragment also resets
 * MainFragmentActivity.alertPosition to 0.
 */
package kr.alberex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.alberex.R;
import kr.alberex.activity.MainFragmentActivity;
import kr.alberex.fragment.print.SelectPhoto;

/**
 * 사진인화 탭의 첫 화면: 사진 선택(SelectPhoto)으로 들어간다.
 */
public class PhotoPrint extends CommonFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainFragmentActivity.alertPosition = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photo_print, container, false);
		// Only this button gets the listener, so onClick needs no check of which view was tapped.
		v.findViewById(R.id.photo_print_start_bt).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isCart", false);
		SelectPhoto fragment = new SelectPhoto();
		fragment.setArguments(bundle);
		// The replace is not added to the back stack, so the fragment manager itself has nothing
		// to pop back to this screen.
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(R.id.main_fram_fr, fragment);
		mFragmentTransaction.commit();
	}
}
