/*
 * Declares one callback that receives text for a view to show.
 */
package com.veldelin.ui.message;

public interface IUpdateTextView {

	public void updateTextView(String text);
}
