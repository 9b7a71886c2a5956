/* Plain stand-in for GREE's sign-in (a sign-in service, not rebuilt): signing in always succeeds. */
package net.gree.asdk.api.auth;

import android.app.Activity;

public class Authorizer {
	public interface AuthorizeListener {
		void onAuthorized();

		void onCancel();

		void onError();
	}

	private static boolean authorized = false;

	public static boolean isAuthorized() {
		return authorized;
	}

	public static void authorize(Activity activity, AuthorizeListener listener) {
		authorized = true;
		listener.onAuthorized();
	}

	/** Signs out, for a run or a test that starts anew. */
	public static void logout() {
		authorized = false;
	}
}
