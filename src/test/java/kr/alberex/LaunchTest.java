package kr.alberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.alberex.activity.MainFragmentActivity;
import kr.alberex.fragment.print.PrintSet;
import kr.alberex.manager.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	@Before
	public void device() throws Exception {
		Device.prepare("+821012345678");
		Device.addGallery(sdcard.getRoot());
	}

	@Test
	public void launchTakesTheShopsDisplayOptionsAndThePhoneNumber() throws Exception {
		final MainFragmentActivity main = Device.startMain();
		PreferencesManager preferences = new PreferencesManager(main);
		assertEquals("01012345678", preferences.getUserId());

		Device.choosePhotos(main, "Camera", 0);
		assertTrue(Device.shown(main) instanceof PrintSet);
		ListView rows = (ListView) main.findViewById(R.id.print_set_lv);
		View row = rows.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.print_set_option01).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.print_set_option06).getVisibility());
	}
}
