package kr.alberex.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import kr.alberex.R;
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

	/**
	 * Without the shop's size table a screen that prices or lays out prints can't be shown: says
	 * so and, where home is given, goes there.
	 */
	protected boolean noSizeTable(String[] sizes, Fragment home) {
		if (sizes.length > 0)
			return false;
		Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
		if (home != null)
			mFragmentManager.beginTransaction().replace(R.id.main_fram_fr, home).commit();
		return true;
	}

}
