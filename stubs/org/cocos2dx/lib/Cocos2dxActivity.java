/* Plain stand-in for cocos2d-x's Java side (an engine, not rebuilt): the activity that hosts the engine. */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	private String packageName;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
