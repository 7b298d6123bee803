/*
 * Base activity that gives each subclass a PreferencesManager built on itself in onCreate; the
 * field stays null until super.onCreate has run.
 */
package kr.alberex.activity;

import android.app.Activity;
import android.os.Bundle;

import kr.alberex.manager.PreferencesManager;

public class CommonActivity extends Activity {
	protected PreferencesManager preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = new PreferencesManager(this);
	}

}
