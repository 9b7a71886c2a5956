/* Plain stand-in for GREE's screens (a game service, not rebuilt): it logs the screen asked for. */
package net.gree.asdk.api.ui;

import android.content.Context;
import android.util.Log;

import java.util.TreeMap;

public class Dashboard {
	public static void launch(Context context, int screen, TreeMap<String, Object> params) {
		Log.i("Dashboard", "screen " + screen + " " + params);
	}
}
