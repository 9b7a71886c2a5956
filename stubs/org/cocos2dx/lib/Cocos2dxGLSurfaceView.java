/* Plain stand-in for cocos2d-x's Java side (an engine, not rebuilt): the engine's view, drawing nothing. */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
	private Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextField(Cocos2dxEditText textField) {
		this.textField = textField;
	}

	/**
	 * Empty here, whereas GLSurfaceView's onPause pauses its rendering thread.
	 */
	public void onPause() {
	}

	public void onResume() {
	}
}
