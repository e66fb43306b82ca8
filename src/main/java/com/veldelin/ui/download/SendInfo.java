/*
 * Holds two public int fields, progress and yixiazai, with no behaviour.
 */
package com.veldelin.ui.download;

public class SendInfo {
	public int progress;
	public int yixiazai;

}
