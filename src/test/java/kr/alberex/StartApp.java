package kr.alberex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.alberex.activity.IntroActivity;

/**
 * Starts the app as a device would: the device's part (permissions, a phone number, a gallery of
 * a few photos), then the launcher activity; saves what the screen shows to target/intro.png.
 * Run by the README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.prepare("+821012345678");
		Device.addGallery(new File("target/device/sdcard"));
		IntroActivity intro = Device.startIntro();

		View screen = intro.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File file = new File("target/intro.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot of the intro screen: " + file);
	}
}
