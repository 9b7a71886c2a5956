/* Plain stand-in for the class a, whose own code hides what it does: it does nothing. */
package com.evsavex.neogeo;

import android.app.Activity;

public class a {
	public static void a1() {
	}

	public static void a4(Activity activity) {
	}
}
