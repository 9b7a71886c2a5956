/* Plain stand-in for cocos2d-x's Java side (an engine, not rebuilt): the engine's text field. */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {
	public Cocos2dxEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
