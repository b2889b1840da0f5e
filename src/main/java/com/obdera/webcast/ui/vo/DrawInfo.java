package com.obdera.webcast.ui.vo;

/** One whiteboard stroke of the teacher: colour, width and x,y point pairs in display pixels. */
public class DrawInfo {
	public int color;
	public int strokeWidth;
	public float[] points;
	public String text;
}
