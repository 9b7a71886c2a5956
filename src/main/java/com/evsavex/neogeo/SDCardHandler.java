/*
 * Registering happens in the constructor, so creating it is enough; any of the four storage-loss
 * broadcasts runs nativeUnmount and then finishes the activity.
 */
package com.evsavex.neogeo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Closes the activity that registers it when the storage goes away, once the native engine has let
 * go of it.
 */
public class SDCardHandler extends BroadcastReceiver {

	private final Activity activity;

	public static native void nativeUnmount();

	public SDCardHandler(Activity activity) {
		this.activity = activity;

		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Storage broadcasts carry a file: URI, and an intent with data matches only a filter
		// naming its scheme.
		filter.addDataScheme("file");
		activity.registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		nativeUnmount();
		activity.finish();
	}
}
