/*
 * Holds what GameInstaller reads per package; the url may instead be "Main Expansion", "Patch
 * Expansion" or "APK", which GameInstaller turns into a local file.
 */
package com.evsavex.android;

/**
 * A package of the game's data: where it comes from, the file it is fetched under, its size in bytes
 * (0: not known) and its MD5 in hex (null: not checked).
 */
public class GamePackage {

	private final String name;
	/**
	 * The only field not final, so setURL can point the package at another source before
	 * installing.
	 */
	private String url;
	private final String filename;
	private final int size;
	private final String md5;

	public GamePackage(String name, String url, String filename, int size, String md5) {
		this.name = name;
		this.url = url;
		this.filename = filename;
		this.size = size;
		this.md5 = md5;
	}

	public String getName() {
		return name;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getFilename() {
		return filename;
	}

	public int getSize() {
		return size;
	}

	public String getMD5() {
		return md5;
	}
}
