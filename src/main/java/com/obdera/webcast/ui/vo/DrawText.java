package com.obdera.webcast.ui.vo;

/** One whiteboard text of the teacher, at x,y in display pixels. */
public class DrawText {
	public float fontSize;
	public int color;
	public float alpha;
	public float x;
	public float y;
	public String text;
}
