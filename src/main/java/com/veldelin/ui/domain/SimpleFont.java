/*
 * Struct of chat text styling: three byte flags for bold, underline and italic, a byte size and an
 * int color. By field width this is 1 + 1 + 1 + 1 + 4 = 8 bytes, and it is set and read only
 * through the accessors.
 */
package com.veldelin.ui.domain;

import struct.StructClass;
import struct.StructField;

@StructClass
public class SimpleFont {
	@StructField(order=0)
	public byte bFontBold;			//是否加粗
	@StructField(order=1)
	public byte bFontUnderline;	//是否有下划线

	@StructField(order=2)
	public byte bFontItalic;	//是否倾斜
	/**
	 * A single signed byte, so sizes above 127 wrap around: (byte) 130 is stored as -126.
	 */
	@StructField(order=3)
	public byte dwFontSize;		//字体大小
	@StructField(order=4)
	public int dwFontColor;		//字体颜色

	public byte getbFontBold() {
		return bFontBold;
	}
	public void setbFontBold(byte bFontBold) {
		this.bFontBold = bFontBold;
	}
	public byte getbFontUnderline() {
		return bFontUnderline;
	}
	public void setbFontUnderline(byte bFontUnderline) {
		this.bFontUnderline = bFontUnderline;
	}
	public byte getbFontItalic() {
		return bFontItalic;
	}
	public void setbFontItalic(byte bFontItalic) {
		this.bFontItalic = bFontItalic;
	}
	public byte getDwFontSize() {
		return dwFontSize;
	}
	public void setDwFontSize(byte dwFontSize) {
		this.dwFontSize = dwFontSize;
	}
	public int getDwFontColor() {
		return dwFontColor;
	}
	public void setDwFontColor(int dwFontColor) {
		this.dwFontColor = dwFontColor;
	}
}
