package com.evsavex.neogeo;

import android.app.NativeActivity;

/** The native game; the manifest's android.app.lib_name names its library. */
public class NeoGeoNativeActivity extends NativeActivity {
}
