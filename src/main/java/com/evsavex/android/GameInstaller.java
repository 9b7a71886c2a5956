/*
 * Installs a list of game data packages on an AsyncTask's background thread. Each package's source
 * resolves to a file or network URL and is streamed into an archive in the game directory while an
 * MD5 is computed. The archive is checked against the declared size and digest, unzipped into the
 * same directory, and then replaced by an empty marker file named after it. Packages added with
 * addPackage before execute install in that order, and marked ones are skipped, so an interrupted
 * install resumes at the first unmarked one.
 */
package com.evsavex.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Installs the game's packages, in the order they were added, into
 * <external storage>/Android/data/<package>/files: each is fetched, checked, unpacked and marked
 * installed there, so that the next start finds it.
 */
public class GameInstaller extends AsyncTask<Void, Void, Boolean> {

	/** Which step failed, as onPackageError tells it. */
	public static final int ERROR_FETCH = 1;
	public static final int ERROR_VERIFY = 2;
	public static final int ERROR_UNPACK = 3;

	private static final long MEGABYTE = 1024 * 1024;

	private final Activity activity;
	private final GameInstallerProgressListener listener;
	/**
	 * Install order is addition order; doInBackground stops at the first failure, so later
	 * packages are not tried in that run.
	 */
	private final ArrayList<GamePackage> packages = new ArrayList<GamePackage>();
	private final File gameDirectory;

	public GameInstaller(Activity activity, GameInstallerProgressListener listener) {
		this.activity = activity;
		this.listener = listener;
		gameDirectory = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/" + activity.getPackageName() + "/files");
	}

	public void addPackage(GamePackage pkg) {
		packages.add(pkg);
	}

	public void checkSdCard() {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state))
			listener.onSdCardError(state);
	}

	/**
	 * True only when every added package has its marker; with no packages added it is true.
	 */
	public boolean checkGameInstallation() {
		for (GamePackage pkg : packages) {
			if (!installedMark(pkg).exists())
				return false;
		}
		return true;
	}

	private File archive(GamePackage pkg) {
		return new File(gameDirectory, new File(pkg.getFilename()).getName());
	}

	private File installedMark(GamePackage pkg) {
		return new File(gameDirectory, archive(pkg).getName() + ".installed");
	}

	/** Where the package comes from: the store's expansion files, the APK, or its own URL. */
	private URL source(GamePackage pkg) throws Exception {
		String url = pkg.getURL();
		// With versionCode 1 and package p, "Main Expansion" resolves to
		// <storage>/Android/obb/p/main.1.p.obb; as a file: URL it is read through the same
		// URLConnection path as a download.
		if (url.equals("Main Expansion") || url.equals("Patch Expansion")) {
			String packageName = activity.getPackageName();
			int versionCode = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
			return new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + packageName,
					(url.startsWith("Main") ? "main." : "patch.") + versionCode + "." + packageName + ".obb")
					.toURI().toURL();
		}
		if (url.equals("APK"))
			return new File(pkg.getFilename()).toURI().toURL();
		return new URL(url);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Becomes true once any package is installed in this run; packages skipped for their
		// marker do not count.
		boolean installed = false;
		gameDirectory.mkdirs();
		for (GamePackage pkg : packages) {
			if (isCancelled())
				break;
			if (installedMark(pkg).exists())
				continue;
			if (!install(pkg))
				break;
			installed = true;
		}
		return installed;
	}

	/** Installs one package; false when it failed (the listener was told) or the installer was cancelled. */
	private boolean install(GamePackage pkg) {
		URLConnection connection;
		InputStream in;
		try {
			// A refused connection, as with a closed port, is a SocketException and counts as no
			// internet; a missing file, such as an absent expansion file, throws
			// FileNotFoundException and gives ERROR_FETCH.
			connection = source(pkg).openConnection();
			in = connection.getInputStream();
		} catch (UnknownHostException | SocketException e) {
			listener.onNoInternetError();
			return false;
		} catch (Exception e) {
			listener.onPackageError(pkg.getName(), ERROR_FETCH);
			return false;
		}

		// the archive and what it unpacks to stand side by side until the archive is removed
		int size = pkg.getSize() > 0 ? pkg.getSize() : connection.getContentLength();
		// A 34165795-byte package needs 68331590 bytes, reported as (68331590 + 1048575) / 1048576
		// = 66 megabytes; a size of 0 with an unknown content length gives -1, so needed is -2 and
		// the check passes.
		long needed = 2L * size;
		if (new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() < needed) {
			try {
				// Closed by hand because the try-with-resources that would own it is never
				// reached.
				in.close();
			} catch (Exception e) {
			}
			listener.onNoFreeSpaceError((int) ((needed + MEGABYTE - 1) / MEGABYTE));
			return false;
		}

		listener.onPackageBegin(pkg.getName(), size);
		File archive = archive(pkg);
		byte[] buffer = new byte[64 * 1024];
		MessageDigest md5;
		try (InputStream source = in; OutputStream out = new FileOutputStream(archive)) {
			md5 = pkg.getMD5() == null ? null : MessageDigest.getInstance("MD5");
			int total = 0;
			for (int n; !isCancelled() && (n = source.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				if (md5 != null)
					md5.update(buffer, 0, n);
				total += n;
				listener.onPackageDownload(total);
			}
		} catch (Exception e) {
			listener.onPackageError(pkg.getName(), ERROR_FETCH);
			return false;
		}
		// A cancelled download leaves a partial archive and no marker, so the next run fetches the
		// package again.
		if (isCancelled())
			return false;

		listener.onPackageVerify();
		// Size is compared only when declared; %032x keeps leading zeros so the hex lines up with
		// a 32-digit MD5 string, compared ignoring case.
		if ((pkg.getSize() > 0 && archive.length() != pkg.getSize())
				|| (md5 != null && !pkg.getMD5().equalsIgnoreCase(
						String.format("%032x", new BigInteger(1, md5.digest()))))) {
			listener.onPackageError(pkg.getName(), ERROR_VERIFY);
			return false;
		}

		try (ZipFile zip = new ZipFile(archive)) {
			int done = 0;
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); !isCancelled() && entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File file = new File(gameDirectory, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					try (InputStream entryIn = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
						for (int n; (n = entryIn.read(buffer)) > 0;)
							out.write(buffer, 0, n);
					}
				}
				// Percent counts entries, not bytes: the first of 3 entries gives 33, the last
				// 100.
				listener.onPackageUnpack(entry.getName(), ++done * 100 / zip.size());
			}
			if (isCancelled())
				return false;
			// The marker is written last, so a failure anywhere before it leaves the package to be
			// installed again.
			archive.delete();
			installedMark(pkg).createNewFile();
		} catch (Exception e) {
			listener.onPackageError(pkg.getName(), ERROR_UNPACK);
			return false;
		}
		listener.onPackageDone(pkg.getName());
		return true;
	}

	@Override
	protected void onPostExecute(Boolean installed) {
		// AsyncTask calls this only when the task was not cancelled; after cancel, onCancelled
		// runs instead and the listener hears no onInstallFinished.
		listener.onInstallFinished(installed);
	}
}
