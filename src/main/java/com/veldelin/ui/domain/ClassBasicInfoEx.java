/*
 * Struct of four ints in fixed order: ID, creator ID, total count and online count, which is 16
 * bytes by field width.
 */
package com.veldelin.ui.domain;

import struct.StructClass;
import struct.StructField;

/**
 * 扩展的直播间信息
 *
 */
@StructClass
public class ClassBasicInfoEx {
	@StructField(order = 0)
    public int dwID;
	@StructField(order = 1)
    public int nCreator;//创建者ID
	@StructField(order = 2)
    public int nTotalNum;//总的人数
	@StructField(order = 3)
    public int nOnlineNum;//在线的人
}
