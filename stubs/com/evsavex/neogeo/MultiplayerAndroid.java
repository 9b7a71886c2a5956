/* Plain stand-in for the multiplayer layer that the native engine drives: it keeps the activity in front. */
package com.evsavex.neogeo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class MultiplayerAndroid {
	private static final MultiplayerAndroid instance = new MultiplayerAndroid();

	Activity activity;

	public static MultiplayerAndroid Singleton() {
		return instance;
	}

	public void ActivityChanged(Activity activity) {
		this.activity = activity;
	}

	public void ActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("MultiplayerAndroid", "activity result " + requestCode + " " + resultCode);
	}
}
