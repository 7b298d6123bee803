/*
 * Stores seven on/off options and a user id in the private shared-preferences file StudioPhoto,
 * one key per value. Each setter writes through the single editor made in the constructor and
 * commits at once, so the value is written before the setter returns.
 */
package kr.alberex.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
	
	private Context mContext;

	private SharedPreferences pref;
	private SharedPreferences.Editor saver;

	/**
	 * This constructor leaves pref and saver null; only the Context constructor prepares them, and
	 * every getter and setter needs them.
	 */
	public PreferencesManager(){ }

	public PreferencesManager(Context context){
		this.mContext = context;
		pref = mContext.getSharedPreferences("StudioPhoto", Context.MODE_PRIVATE);
		saver = pref.edit();
	}
	
	public void setOptio01(boolean data) {
		saver.putBoolean("option01", data);
		saver.commit();
	}
	
	public boolean getOptio01(){
		// An option that was never saved reads as true, and the same default holds for every
		// option getter.
		return pref.getBoolean("option01", true); 
	}
	
	public void setOptio02(boolean data) {
		saver.putBoolean("option02", data);
		saver.commit();
	}
	
	public boolean getOptio02(){
		return pref.getBoolean("option02", true); 
	}
	
	public void setOptio03(boolean data) {
		saver.putBoolean("option03", data);
		saver.commit();
	}
	
	public boolean getOptio03(){
		return pref.getBoolean("option03", true); 
	}
	
	public void setOptio04(boolean data) {
		saver.putBoolean("option04", data);
		saver.commit();
	}
	
	public boolean getOptio04(){
		return pref.getBoolean("option04", true); 
	}
	
	public void setOptio05(boolean data) {
		saver.putBoolean("option05", data);
		saver.commit();
	}
	
	public boolean getOptio05(){
		return pref.getBoolean("option05", true); 
	}
	
	public void setOptio06(boolean data) {
		saver.putBoolean("option06", data);
		saver.commit();
	}
	
	public boolean getOptio06(){
		return pref.getBoolean("option06", true); 
	}
	
	public void setOptio07(boolean data) {
		saver.putBoolean("option07", data);
		saver.commit();
	}
	
	public boolean getOptio07(){
		return pref.getBoolean("option07", true); 
	}

	// user id
	public void setUserId(String data) {
		saver.putString("userId", data);
		saver.commit();
	}

	public String getUserId(){
		// Returns null until a user id has been stored.
		return pref.getString("userId", null); 
	}
	
	
}
