/*
 * Holds one scrolling barrage's text view, pixel width, scroll duration in milliseconds and top
 * margin.
 */
package com.obdera.webcast.ui.views;

import android.widget.TextView;

public class BarrageItem {
	/**
	 * 滚动条目的宽
	 */
	public int width;
	/**
	 * 弹幕持续时间
	 */
	public int duration;
	/**
	 * 上边界
	 */
	public int topMargin;
	/**
	 * 显示弹幕内容的文本控件
	 */
	public TextView textView;
}
