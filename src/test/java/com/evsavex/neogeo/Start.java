/*
 * A manual run rather than a check: it asserts nothing and polls the main looper every 10 ms while
 * the launcher works. It prints the package and progress texts whenever they change. At the end it
 * prints either the dialog's message or the activity started next, opened from its intent.
 */
package com.evsavex.neogeo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app that -Dapp names as a device would: storage mounted with free space, the expansion
 * files of the folder that -Dobb names where the store puts them, then the launcher. It prints what
 * the screens show and which activity is in front at the end.
 */
@RunWith(AppRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		// 4096-byte blocks, so about 4 GiB free.
		ShadowStatFs.registerStats(storage, 1 << 20, 1 << 20, 1 << 20);
		Context app = RuntimeEnvironment.getApplication();
		File obb = new File(storage, "Android/obb/" + app.getPackageName());
		obb.mkdirs();
		// The folder named by -Dobb, or ./obb, must exist, since listFiles gives null otherwise;
		// each file keeps its own name, so store-named files land where GameInstaller looks.
		for (File file : new File(System.getProperty("obb", "obb")).listFiles())
			Files.copy(file.toPath(), new File(obb, file.getName()).toPath());

		// The manifest's launch intent picks the launcher, as a device's home screen would.
		Activity launcher = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		String shown = "";
		AlertDialog dialog = null;
		// Unlike InstallTest's runLooperUntil, this loop has no round limit.
		do {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			TextView name = launcher.findViewById(R.id.txtPackageName);
			TextView progress = launcher.findViewById(R.id.txtProgress);
			// The package name view is absent when no install screen is shown, and then nothing is
			// printed.
			String screen = name == null ? "" : name.getText() + " | " + progress.getText();
			if (!screen.equals(shown))
				System.out.println(shown = screen);
		} while (!launcher.isFinishing() && dialog == null);

		Activity front = launcher;
		if (dialog != null)
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
		else
			front = open(shadowOf(launcher).getNextStartedActivity());
		System.out.println("In front: " + front.getClass().getName());
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}
}
