/*
 * Drives the mslug3 launcher through Robolectric with shadowed storage, free space and Wi-Fi, then
 * drives GameInstaller directly with a recording listener. mountStorage gives every test mounted
 * storage with ample space, and zip builds archives of exact sizes so byte counts can be asserted.
 * runLooperUntil alternates sleeping, which lets the installer's background thread work, with
 * idling the main looper, where dialogs, onPostExecute and activity starts happen.
 */
package com.evsavex.neogeo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsavex.android.GameInstaller;
import com.evsavex.android.GameInstallerProgressListener;
import com.evsavex.android.GamePackage;
import com.evsavex.neogeo.mslug3.MetalSlug3Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxMusic;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/** The first-start install in the mslug3 app, then GameInstaller's own rules. */
@RunWith(AppRunner.class)
@AppRunner.App("mslug3")
public class InstallTest {

	/**
	 * The mslug3 app's package, which names both the expansion folder and the game directory.
	 */
	private static final String PACKAGE = "com.evsavex.neogeo.mslug3";
	private File storage, obb, game;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		storage = Environment.getExternalStorageDirectory();
		// ShadowStatFs counts 4096-byte blocks, so 1 << 20 available blocks give 4 GiB, room for
		// any package here.
		ShadowStatFs.registerStats(storage, 1 << 20, 1 << 20, 1 << 20);
		obb = new File(storage, "Android/obb/" + PACKAGE);
		game = new File(storage, "Android/data/" + PACKAGE + "/files");
	}

	/** Writes a zip archive of exactly size bytes: one stored entry of zeros. */
	private static void zip(File file, String entry, int size) throws IOException {
		file.getParentFile().mkdirs();
		// A one-entry stored zip adds 98 + 2 × name length bytes: a 30-byte local header, a
		// 46-byte central entry and a 22-byte end record, the first two each holding the name; for
		// roms/mslug3.neo (15 characters) that is 128.
		byte[] data = new byte[size - 98 - 2 * entry.length()];
		CRC32 crc = new CRC32();
		crc.update(data);
		ZipEntry zipEntry = new ZipEntry(entry);
		// STORED needs size and CRC before the entry and writes no data descriptor, which keeps
		// the overhead fixed.
		zipEntry.setMethod(ZipEntry.STORED);
		zipEntry.setSize(data.length);
		zipEntry.setCrc(crc.getValue());
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(zipEntry);
			out.write(data);
		}
	}

	private void placeExpansionFiles() throws IOException {
		zip(new File(obb, "main.1." + PACKAGE + ".obb"), "roms/mslug3.neo", 34165795);
		zip(new File(obb, "patch.1." + PACKAGE + ".obb"), "res/menu.dat", 22801167);
	}

	private static void runLooperUntil(Callable<Boolean> done) throws Exception {
		// At most 2000 rounds of 10 ms, about 20 seconds; it then returns silently and the test's
		// assertions report the failure.
		for (int i = 0; i < 2000 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	/** Starts the launcher as the launcher does; runs until it finishes or shows a dialog. */
	private LaunchActivity launch() throws Exception {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		final LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		runLooperUntil(() -> launcher.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before);
		return launcher;
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String nextActivity(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstStartInstallsThePackagesThenOpensTheMenu() throws Exception {
		placeExpansionFiles();
		LaunchActivity launcher = launch();

		ImageView logo = launcher.findViewById(R.id.logoView);
		assertEquals(R.drawable.logomslug3, shadowOf(logo.getDrawable()).getCreatedFromResId());
		TextView packageName = launcher.findViewById(R.id.txtPackageName);
		assertTrue(packageName.getText().toString().startsWith("Package : APK ("));
		assertEquals("Finished : APK", ((TextView) launcher.findViewById(R.id.txtProgress)).getText().toString());
		assertEquals(100, ((ProgressBar) launcher.findViewById(R.id.progressBar1)).getProgress());
		// The unpacked entry holds just the zero bytes, 128 fewer than its expansion file.
		assertEquals(34165795 - 128, new File(game, "roms/mslug3.neo").length());
		assertTrue(new File(game, "res/menu.dat").exists());
		assertFalse(new File(game, "mslug3.zip").exists());
		assertEquals(MetalSlug3Activity.class.getName(), nextActivity(launcher));
	}

	@Test
	public void installedStartOpensTheMenuWithoutFetchingAgain() throws Exception {
		placeExpansionFiles();
		launch();
		// With the main expansion file gone a refetch would fail, and the deleted .nomedia shows
		// what the launcher recreates on every start.
		new File(obb, "main.1." + PACKAGE + ".obb").delete();
		new File(game, "record/.nomedia").delete();

		LaunchActivity launcher = launch();

		assertNull(launcher.findViewById(R.id.txtPackageName));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(game.getPath(), Cocos2dxMusic.resourcePath);
		assertTrue(new File(game, "record/.nomedia").exists());
		assertEquals(MetalSlug3Activity.class.getName(), nextActivity(launcher));
	}

	private static void wifiOff() {
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
	}

	@Test
	public void offWifiNoClosesTheApp() throws Exception {
		wifiOff();
		LaunchActivity launcher = launch();

		assertEquals(string(R.string.DOWNLOAD_PROMPT), dialogMessage());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void offWifiYesInstallsAndMissingExpansionFilesEndInTheErrorDialog() throws Exception {
		wifiOff();
		final LaunchActivity launcher = launch();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// No expansion files are placed, so opening the main one throws FileNotFoundException,
		// GameInstaller reports ERROR_FETCH, and the launcher stays open on its error dialog.
		runLooperUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);

		assertEquals(string(R.string.DOWNLOAD_ERROR), dialogMessage());
		assertFalse(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void storageAndSpaceErrorsEndInTheirDialogs() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		assertEquals(string(R.string.UNMOUNT_MEDIA), dialogMessage());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only 100 available 4096-byte blocks, 409600 bytes, so the free-space check fails.
		ShadowStatFs.registerStats(storage, 1 << 20, 100, 100);
		obb.mkdirs();
		// The fetch must open its source for the space check to be reached, since that check
		// follows the connection; without this file the run would end in ERROR_FETCH instead.
		new File(obb, "main.1." + PACKAGE + ".obb").createNewFile();
		launch();
		assertEquals(string(R.string.NO_SPACE), dialogMessage());
	}

	@Test
	public void backWhileInstallingClosesAndCancels() throws Exception {
		placeExpansionFiles();
		List<Runnable> held = new ArrayList<Runnable>();
		// Held tasks never start, so back and destroy happen before the install begins.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
		LaunchActivity launcher = controller.get();
		launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.pause().stop().destroy();
		assertTrue(launcher.isFinishing());

		// The test expects the launcher to have cancelled the install by now, so the held run
		// stops at its first isCancelled check, unpacks nothing and starts no activity.
		held.forEach(Runnable::run);
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertFalse(new File(game, "res/menu.dat").exists());
	}

	/**
	 * Both live in fields so the proxy's handler can record into calls and cancel the installer it
	 * serves.
	 */
	private final List<String> calls = new ArrayList<String>();
	private GameInstaller installer;

	/** Runs an installer over the packages; its listener notes each call, and cancels at the one named cancelOn. */
	private void install(final String cancelOn, GamePackage... packages) throws Exception {
		calls.clear();
		GameInstallerProgressListener listener = (GameInstallerProgressListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { GameInstallerProgressListener.class },
				(proxy, method, args) -> {
					// Each call is recorded as its name plus its arguments, such as
					// onPackageBegin[Data, 999]; calls without arguments as the bare name.
					calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
					if (method.getName().equals(cancelOn))
						installer.cancel(false);
					return null;
				});
		installer = new GameInstaller(Robolectric.buildActivity(Activity.class).get(), listener);
		for (GamePackage pkg : packages)
			installer.addPackage(pkg);
		installer.execute();
		runLooperUntil(() -> installer.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void installerStopsOnAWrongSizeAnUnreachableHostOrACancel() throws Exception {
		File archive = new File(storage, "data.zip");
		// 1000 bytes in all: 894 zero bytes plus 106 for the four-character name.
		zip(archive, "data", 1000);

		// Declared 999 but the archive has 1000 bytes, so verification fails; the whole file
		// arrives in one 64 KiB read, hence a single onPackageDownload.
		install(null, new GamePackage("Data", "APK", archive.getPath(), 999, null));
		assertEquals(Arrays.asList("onPackageBegin[Data, 999]", "onPackageDownload[1000]", "onPackageVerify",
				"onPackageError[Data, " + GameInstaller.ERROR_VERIFY + "]", "onInstallFinished[false]"), calls);

		// Binding port 0 and then closing it yields a port with no listener, so the connection is
		// refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		install(null, new GamePackage("Remote", "http://127.0.0.1:" + socket.getLocalPort() + "/data.zip", "data.zip", 1000, null));
		assertEquals(Arrays.asList("onNoInternetError", "onInstallFinished[false]"), calls);

		// Cancelling at onPackageBegin stops the download loop before its first read; a cancelled
		// task skips onPostExecute, so no onInstallFinished follows.
		install("onPackageBegin", new GamePackage("Data", "APK", archive.getPath(), 1000, null));
		assertEquals(Arrays.asList("onPackageBegin[Data, 1000]"), calls);
	}
}
