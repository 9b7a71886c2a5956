/*
 * Callbacks for one package's steps in order (begin, download, verify, unpack, done), the error
 * that ends it, and the run's result.
 */
package com.evsavex.android;

/** What GameInstaller tells of its work; it calls these from its own thread. */
public interface GameInstallerProgressListener {

	void onPackageBegin(String packageName, int size);

	/**
	 * nbytes is the running total.
	 */
	void onPackageDownload(int nbytes);

	void onPackageVerify();

	void onPackageUnpack(String filename, int percent);

	void onPackageError(String packageName, int errorNumber);

	void onPackageDone(String packageName);

	void onNoFreeSpaceError(int requiredMegabytes);

	void onSdCardError(String errorState);

	void onNoInternetError();

	void onInstallFinished(boolean install_occured);
}
