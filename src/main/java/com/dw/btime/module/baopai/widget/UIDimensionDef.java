/*
 * Fixed title bar height and text sizes as plain ints; no unit is applied here.
 */
package com.dw.btime.module.baopai.widget;

public class UIDimensionDef {
	/**
	 * 标题栏高度
	 */
	public static final int TITLE_BAR_HEIGHT = 88;

	/**
	 * 标题栏左右控件字号
	 */
	public static final int TITLE_BAR_LEFT_TEXT_SIZE = 30;

	public static final int TITLE_BAR_RIGHT_TEXT_SIZE = 30;

    public static final int TITLE_BAR_TITLE_SIZE = 36;
}
