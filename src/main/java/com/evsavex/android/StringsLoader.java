/*
 * Keeps the language given at construction; it has no other members.
 */
package com.evsavex.android;

public class StringsLoader {

	private final String language;

	public StringsLoader(String language) {
		this.language = language;
	}
}
