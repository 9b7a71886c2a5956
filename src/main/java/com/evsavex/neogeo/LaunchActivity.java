/*
 * Makes sure the game's data is installed and then starts the game activity, picking the game from
 * whether the package name contains "blazstar" or "mslug3". onCreate gives a GameInstaller that
 * game's two packages plus the app's own APK, and passes the APK path to native code. The first
 * onResume either launches at once, if the installation check passes, or shows the progress layout
 * and starts the installer: directly when Wi-Fi reports an SSID, otherwise after a confirmation
 * dialog. The installer reports back through the listener callbacks, which post UI updates to the
 * UI thread. Errors show a dialog whose OK ends the process, and onInstallFinished launches only
 * if the data now checks as installed.
 */
package com.evsavex.neogeo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsavex.android.GameInstaller;
import com.evsavex.android.GameInstallerProgressListener;
import com.evsavex.android.GamePackage;
import com.evsavex.android.StringsLoader;
import com.evsavex.neogeo.blazstar.BlazingStarActivity;
import com.evsavex.neogeo.mslug3.MetalSlug3Activity;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxMusic;

public class LaunchActivity extends Activity implements
		GameInstallerProgressListener {

	/**
	 * Loads the native library in the constructor so the native methods below are bound before
	 * onCreate calls nativeSetAPKPath.
	 */
	public LaunchActivity() {
		System.loadLibrary("NeoGeo");
	}

	/**
	 * Static and shared by the lifecycle methods and the callbacks; onInstallFinished sets it to
	 * null, which is why onResume and some error handlers check for null.
	 */
	private static GameInstaller gameInstaller = null;
	private String gameDirectory;

	private TextView txtPackageName = null;
	private TextView txtProgress = null;
	private ProgressBar progressBar = null;

	/**
	 * True only while the installer has been started and not cancelled by onPause; it keeps
	 * onResume from starting a second run.
	 */
	private boolean bInstallerRunning = false;
	private boolean bFirstResume = true;
	/**
	 * Set by the OK button of any error dialog; onWindowFocusChanged then exits the process, and
	 * launchNextActivity skips starting the game.
	 */
	private boolean bErrorOccured = false;
	/**
	 * Byte size from the last onPackageBegin, used as the divisor for the download percentage;
	 * zero turns off bar updates.
	 */
	private int packageSize = 0;

	public static StringsLoader strings = null;

	private native void nativeSetPaths(String gamePath);

	private native void nativeSetDensity(float density);

	private native void nativeSetAPKPath(String path, long size);

	private native void apSetDataDirectory(String dataDir);

	private static void loadStrings(String language) {
		strings = new StringsLoader(language);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitNetwork().build();
		// The policy allows network operations on the UI thread, where the installation checks and
		// the Wi-Fi query in onResume run.
		StrictMode.setThreadPolicy(policy);
		WindowManager.LayoutParams windowLayoutParams = super.getWindow()
				.getAttributes();
		windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		super.getWindow().setAttributes(windowLayoutParams);

		PackageManager packMgmr = this.getApplication().getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packMgmr.getApplicationInfo(this.getApplication()
					.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Without the application info there is no APK path for the native side or the APK
			// package, so startup stops here.
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		String apkFilePath = applicationInfo.sourceDir;

		gameInstaller = new GameInstaller(this, this);

		// main expansion package
		GamePackage pkgBlazstar = new GamePackage("Blazing Star",
				"http://downloads.example/blazstar/blazstar.zip",
				"blazstar.zip", 20845515, null);
		GamePackage pkgMslug3 = new GamePackage("Metal Slug 3",
				"http://downloads.example/mslug3/mslug3.zip",
				"mslug3.zip", 34165795, null);

		// patch expansion package
		GamePackage pkgResourcesBlazstar = new GamePackage(
				"Resources",
				"http://downloads.example/blazstar/resources.zip",
				"resources_blazstar.zip", 25855895, null);
		GamePackage pkgResourcesMslug3 = new GamePackage("Resources",
				"http://downloads.example/mslug3/resources.zip",
				"resources_mslug3.zip", 22801167, null);

		// The APK is registered as a package too, so the installation check also covers it.
		GamePackage pkgAPK = new GamePackage("APK", "APK", apkFilePath, 0, null);
		// Native code receives the APK path together with its length in bytes.
		nativeSetAPKPath(apkFilePath, new File(apkFilePath).length());

		pkgBlazstar.setURL("Main Expansion");
		pkgResourcesBlazstar.setURL("Patch Expansion");
		pkgMslug3.setURL("Main Expansion");
		pkgResourcesMslug3.setURL("Patch Expansion");

		// If the package name contains neither game name, only the APK package is registered.
		if (this.getApplication().getPackageName().contains("blazstar")) {
			gameInstaller.addPackage(pkgBlazstar);
			gameInstaller.addPackage(pkgResourcesBlazstar);
		} else if (this.getApplication().getPackageName().contains("mslug3")) {
			gameInstaller.addPackage(pkgMslug3);
			gameInstaller.addPackage(pkgResourcesMslug3);
		}
		gameInstaller.addPackage(pkgAPK);

		bInstallerRunning = false;

		// The same directory is later handed to native code and to Cocos2dxMusic in
		// launchNextActivity.
		gameDirectory = Environment.getExternalStorageDirectory()
				+ "/Android/data/" + this.getPackageName() + "/files";

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Closing an error dialog with OK sets bErrorOccured and gives focus back to the window,
		// so the process ends at that point.
		if (hasFocus && bErrorOccured) {
			System.exit(0);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The install decision runs only on the first resume; later resumes, such as after the
		// confirmation dialog, do not restart it.
		if (bFirstResume) {
			bFirstResume = false;

			if (gameInstaller != null && !bInstallerRunning) {

				runOnUiThread(new Runnable() {

					@Override
					public final void run() {

						gameInstaller.checkSdCard();

						// The progress views are bound only on this branch, so the update methods
						// must not run before an install starts.
						if (!gameInstaller.checkGameInstallation()) {

							setContentView(R.layout.launch);
							txtPackageName = (TextView) findViewById(R.id.txtPackageName);
							txtProgress = (TextView) findViewById(R.id.txtProgress);
							progressBar = (ProgressBar) findViewById(R.id.progressBar1);

							ImageView iv = (ImageView) findViewById(R.id.logoView);
							if (LaunchActivity.this
									.getApplication()
									.getPackageName()
									.contains("blazstar")) {
								iv.setImageResource(R.drawable.logoblazstar);
							} else if (LaunchActivity.this
									.getApplication()
									.getPackageName()
									.contains("mslug3")) {
								iv.setImageResource(R.drawable.logomslug3);
							}

							WifiManager wfm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
							WifiInfo wfi = null;
							String ssid = null;
							boolean bWifi = wfm.isWifiEnabled();
							if (bWifi) {
								wfi = wfm.getConnectionInfo();
								if (wfi != null)
									ssid = wfi.getSSID();
							}

							// Wi-Fi counts as available only when it is enabled and both the
							// connection info and its SSID are non-null; any other case asks the
							// user first.
							if (bWifi && wfi != null && ssid != null) {
								a.a4(LaunchActivity.this);
								// Set before execute so that onPause can cancel a run that has
								// started.
								bInstallerRunning = true;
								gameInstaller.execute((Void[]) null);
							} else {

								try {
									runOnUiThread(new Runnable() {

										@Override
										public final void run() {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													LaunchActivity.this);
											builder.setMessage(R.string.DOWNLOAD_PROMPT)
													.setCancelable(false)
													.setPositiveButton(
															R.string.yes,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	a.a4(LaunchActivity.this);
																	bInstallerRunning = true;
																	gameInstaller
																			.execute((Void[]) null);
																}
															})
													.setNegativeButton(
															R.string.no,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	// Declining closes the launcher and downloads
																	// nothing.
																	LaunchActivity.this
																			.finish();
																}
															});
											AlertDialog alert = builder
													.create();
											alert.show();
										}
									});
								} catch (Exception e) {
								}
							}

						} else {
							launchNextActivity();
						}
					}
				});
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels only when the activity is finishing, so an ordinary pause leaves the download
		// running.
		if (isFinishing()) {
			if (gameInstaller != null && bInstallerRunning) {
				gameInstaller.cancel(true);
				bInstallerRunning = false;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; returning true for every key consumes all other keys as
		// well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return true;
	}

	public void updateProgressBar(final int percent) {

		runOnUiThread(new Runnable() {

			@Override
			public final void run() {
				// Clamps to 0..100, so 130 becomes 100 and -5 becomes 0; the bar is only set when
				// the value changes.
				int p = percent;
				if (p > 100)
					p = 100;
				else if (p < 0)
					p = 0;
				if (p != progressBar.getProgress())
					progressBar.setProgress(p);
			}
		});
	}

	public void updatePackageName(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public final void run() {
				txtPackageName.setText(text);
			}
		});
	}

	public void updateProgressText(int resId) {
		final String text = this.getString(resId);
		runOnUiThread(new Runnable() {

			@Override
			public final void run() {
				txtProgress.setText(text);
			}
		});
	}

	public void updateProgressText(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public final void run() {
				txtProgress.setText(text);
			}
		});
	}

	/**
	 * Gives the native side the screen density and the game directory, and points Cocos2dxMusic at
	 * that directory, before starting the game.
	 */
	public void launchNextActivity() {

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		nativeSetDensity(metrics.density);

		Cocos2dxMusic.resourcePath = gameDirectory;

		apSetDataDirectory(gameDirectory);
		nativeSetPaths(gameDirectory);

		runOnUiThread(new Runnable() {

			@Override
			public final void run() {
				if (!bErrorOccured) {
					Intent i = null;

					if (LaunchActivity.this.getApplication().getPackageName()
							.contains("blazstar")) {
						i = new Intent(LaunchActivity.this,
								BlazingStarActivity.class);
					}
					if (LaunchActivity.this.getApplication().getPackageName()
							.contains("mslug3")) {
						// For mslug3 it creates a record folder with a .nomedia file; a failure to
						// create the file is only printed and the launch still goes ahead.
						File fDir = new File(gameDirectory + "/record/");
						fDir.mkdirs();
						File f = new File(fDir, ".nomedia");
						try {
							f.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}

						i = new Intent(LaunchActivity.this,
								MetalSlug3Activity.class);
					}

					startActivity(i);
				}
				// Runs even after an error, so the launcher always closes here.
				finish();
			}
		});
	}

	/*****************************************************
	 * Callback functions from GameInstaller
	 *****************************************************/

	@Override
	public void onPackageBegin(String packageName, int size) {
		String currentPackage = getString(R.string.CURRENT_PACKAGE);
		// For example, a size of 2048000 bytes is shown as "(2000 KB)".
		updatePackageName(currentPackage + " : " + packageName + " ("
				+ (size / 1024) + " KB)");
		packageSize = size;
	}

	@Override
	public void onPackageDownload(int nbytes) {
		String downloading = getString(R.string.downloading);
		updateProgressText(downloading + " : " + (nbytes / 1024) + " KB...");
		// The long multiply avoids int overflow: 30,000,000 bytes times 100 exceeds the int range,
		// and with packageSize 40,000,000 the result is 75.
		if (packageSize > 0)
			updateProgressBar((int) (nbytes * 100L / packageSize));
	}

	@Override
	public void onPackageVerify() {
		String verifyPackage = getString(R.string.VERIFY);
		updateProgressText(verifyPackage);
	}

	@Override
	public void onPackageUnpack(String filename, int percent) {
		String unpacking = getString(R.string.UNPACKING);
		updateProgressText(unpacking + " : " + filename);
		updateProgressBar(percent);
	}

	/**
	 * Same pattern as the other error callbacks: a non-cancelable dialog whose OK sets
	 * bErrorOccured, then the installer is cancelled with true.
	 */
	@Override
	public void onPackageError(String packageName, int errorNumber) {
		try {
			final String message = getString(R.string.DOWNLOAD_ERROR);
			runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							LaunchActivity.this);
					builder.setMessage(message)
							.setCancelable(false)
							.setNeutralButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											bErrorOccured = true;
										}
									});

					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		} catch (Exception e) {
		}

		try {
			gameInstaller.cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPackageDone(String packageName) {
		String finishing = getString(R.string.FINISHING_PACKAGE);
		updateProgressText(finishing + " : " + packageName);
	}

	@Override
	public void onNoFreeSpaceError(int requiredMegabytes) {

		try {
			runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							LaunchActivity.this);
					builder.setMessage(R.string.NO_SPACE)
							.setCancelable(false)
							.setNeutralButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int id) {

											bErrorOccured = true;
										}
									});

					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		} catch (Exception e) {
		}

		try {
			if (gameInstaller != null)
				gameInstaller.cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSdCardError(String errorState) {

		try {

			runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							LaunchActivity.this);
					builder.setMessage(R.string.UNMOUNT_MEDIA)
							.setCancelable(false)
							.setNeutralButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int id) {

											bErrorOccured = true;
										}
									});

					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		} catch (Exception e) {
		}

		try {
			if (gameInstaller != null)
				gameInstaller.cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNoInternetError() {

		try {

			runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							LaunchActivity.this);
					builder.setMessage(R.string.NO_CONNECTION)
							.setCancelable(false)
							.setNeutralButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {

											bErrorOccured = true;
										}

									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Passes false here, where the other error handlers pass true.
			gameInstaller.cancel(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInstallFinished(boolean install_occured) {

		// Reads the result before the reference is cleared; if it is false, nothing is launched
		// and the launcher stays open.
		boolean bInstalled = gameInstaller.checkGameInstallation();

		if (gameInstaller != null) {
			// Clearing the static field releases the installer, which was built with this activity
			// as both context and listener.
			gameInstaller = null;
			System.gc();
		}

		// launch main activity only if success
		if (bInstalled)
			launchNextActivity();
	}
}
