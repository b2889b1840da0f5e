/*
 * A centred text view that shows the total score to one decimal under a fixed label. It draws a
 * ring around the text, sized to the smaller of its width and its height without bottom padding.
 */
package com.obdera.chinaacc.phone.report.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

/**
 * The study report's header: the total score inside a ring.
 */
public class ComplexCircleView extends TextView {

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ComplexCircleView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(context.getResources().getColor(R.color.report_circle));
		setTextSize(18);
		setMinHeight((int) (160 * context.getResources().getDisplayMetrics().density));
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
		ringPaint.setColor(context.getResources().getColor(R.color.report_circle));
		setScore(0);
	}

	public void setScore(float score) {
		// %.1f rounds to one decimal, so 86.26 shows as 86.3; it uses the default locale, so the
		// decimal mark follows the device.
		setText("综合得分\n" + String.format("%.1f", score));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Subtracting the stroke width keeps the ring inside the view: a 400x320 view with no
		// bottom padding and a 6px stroke gives a radius of 160-6=154.
		float radius = Math.min(getWidth(), getHeight() - getPaddingBottom()) / 2f - ringPaint.getStrokeWidth();
		canvas.drawCircle(getWidth() / 2f, (getHeight() - getPaddingBottom()) / 2f, radius, ringPaint);
		// The ring is drawn first so the text lies on top of it.
		super.onDraw(canvas);
	}
}
