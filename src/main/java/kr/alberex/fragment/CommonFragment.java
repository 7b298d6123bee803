package kr.alberex.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import kr.alberex.manager.PreferencesManager;
import kr.alberex.utils.RecycleUtils;

public class CommonFragment extends Fragment {
	protected Context mContext;
	protected FragmentManager mFragmentManager;
	protected FragmentTransaction mFragmentTransaction;
	protected PreferencesManager preferences;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		preferences = new PreferencesManager(activity);
		mContext = activity;
		mFragmentManager = getActivity().getSupportFragmentManager();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		RecycleUtils.recursiveRecycle(getView());
	}

}
