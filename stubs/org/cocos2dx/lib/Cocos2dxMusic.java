/* Plain stand-in for cocos2d-x's Java side (an engine, not rebuilt): where the engine's music is read from. */
package org.cocos2dx.lib;

public class Cocos2dxMusic {
	public static String resourcePath;
}
