/*
 * Custom View that keeps two lists, strokes and texts, and paints both on every onDraw, strokes
 * first and then texts on top. The setters replace or append to a list and then call invalidate,
 * so the change shows on the next frame. setPanSize fixes the view's measured size. Until both
 * sizes are positive, the view measures like a plain View.
 */
package com.obdera.webcast.ui.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.webcast.ui.vo.DrawInfo;
import com.obdera.webcast.ui.vo.DrawText;

import java.util.ArrayList;
import java.util.List;

/**
 * The whiteboard over a document page: draws the teacher's strokes and texts.
 */
public class DrawPan extends View {

	private final List<DrawInfo> lines = new ArrayList<DrawInfo>();
	private final List<DrawText> texts = new ArrayList<DrawText>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Both are 0 until setPanSize runs, and onMeasure only uses them when both are positive.
	 */
	private int panWidth, panHeight;

	public DrawPan(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPanSize(int width, int height) {
		panWidth = width;
		panHeight = height;
		// Without requestLayout the new size would not reach onMeasure until something else
		// triggers a layout pass.
		requestLayout();
	}

	/** Replaces all strokes. */
	public void setDrawInfo(ArrayList<DrawInfo> list) {
		lines.clear();
		// The elements are copied into the internal list, so later changes to the caller's list do
		// not reach the view.
		lines.addAll(list);
		invalidate();
	}

	/** Adds one stroke. */
	public void setDrawVO(DrawInfo drawInfo) {
		lines.add(drawInfo);
		invalidate();
	}

	/** Replaces all texts. */
	public void setDrawTextArr(ArrayList<DrawText> list) {
		texts.clear();
		texts.addAll(list);
		invalidate();
	}

	/** Adds one text. */
	public void setDrawText(DrawText drawText) {
		texts.add(drawText);
		invalidate();
	}

	public void clear() {
		lines.clear();
		texts.clear();
		invalidate();
	}

	/** Lets go of what was drawn (the page left the screen). */
	public void release() {
		clear();
	}

	/**
	 * Returns the live internal list, not a copy, and changes made through it show after the next
	 * invalidate.
	 */
	public List<DrawInfo> getLines() {
		return lines;
	}

	public List<DrawText> getTexts() {
		return texts;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (panWidth > 0 && panHeight > 0) {
			setMeasuredDimension(panWidth, panHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.STROKE);
		for (DrawInfo line : lines) {
			// The OR sets the alpha byte to full, so a stroke is always opaque. For example,
			// 0x00ff00 becomes 0xff00ff00.
			paint.setColor(0xff000000 | line.color);
			paint.setStrokeWidth(line.strokeWidth);
			// points holds x,y pairs, and each step draws a segment to the next pair. For example,
			// 6 values give 3 points and 2 segments. Fewer than 4 values draw nothing, and an odd
			// trailing value is ignored.
			for (int i = 0; i + 3 < line.points.length; i += 2) {
				canvas.drawLine(line.points[i], line.points[i + 1], line.points[i + 2], line.points[i + 3], paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		for (DrawText text : texts) {
			paint.setColor(text.color);
			// setAlpha must come after setColor, because setColor also sets the alpha. An alpha of
			// 0.5 becomes 127.
			paint.setAlpha((int) (text.alpha * 255));
			paint.setTextSize(text.fontSize);
			// The baseline is moved down by fontSize, so y acts roughly as the top of the text
			// rather than its baseline.
			canvas.drawText(text.text, text.x, text.y + text.fontSize, paint);
		}
	}
}
