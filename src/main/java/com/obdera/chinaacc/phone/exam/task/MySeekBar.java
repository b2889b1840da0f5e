/*
 * A SeekBar that draws a score bubble above its thumb. The bubble is the exam_fraction_prompt
 * image with the score drawn on it. initPaint sets the orange text paint, the bitmap, and sizes
 * converted from dp and scaled to two thirds. onDraw estimates the thumb's x from progress, max,
 * and padding, then picks a horizontal offset for the end, start, middle, or any other position.
 * While the thumb is pressed, it sets ViewFlow.scrollEnabled to false.
 */
package com.obdera.chinaacc.phone.exam.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.ui.ViewFlow;
import com.obdera.frame.log.Logger;

/**
 * 在滑块上方显示分数提示的SeekBar
 */
public class MySeekBar extends SeekBar {

	private Paint paint;
	private Bitmap promptBitmap;
	private int textSize;
	private int promptWidth;
	private int promptHeight;

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public MySeekBar(Context context) {
		super(context);
		initPaint(context);
	}

	// 初始化画笔
	public void initPaint(Context context) {
		paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(0xffff7100);
		// At density 2.0, 22 dp rounds to 44 px, and 44*2/3 gives 29 px in integer arithmetic.
		textSize = dipToPx(context, 22.0f) *2 /3;
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1.0f);
		paint.setTextAlign(Paint.Align.CENTER);
		if (promptBitmap == null) {
			promptBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.exam_fraction_prompt);
		}
		// At density 2.0, the bubble is 47 dp → 94 → 62 px wide and 43 dp → 86 → 57 px tall.
		promptWidth = dipToPx(context, 47.0f)*2/3;
		promptHeight = dipToPx(context, 43.0f) *2/3;
		System.out.println(promptWidth+":"+promptHeight);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (promptBitmap == null) {
			promptBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.exam_fraction_prompt);
		}
		int seekBarWidth = this.getWidth();
		// The progress as a fraction of max. With max 0, this division and the one for x are by
		// zero.
		float proportion = (float) this.getProgress() / (float) this.getMax();  
		// For example, a width of 300, padding of 10 on each side, progress 50, and max 100 give
		// 280*50/100 - 10 = 130.
		float x=(seekBarWidth - this.getPaddingLeft()  
		        - this.getPaddingRight()) * (float) this.getProgress()  
		        / (float) this.getMax() - getPaddingLeft();
		
		Logger.log("","x:"+x);
		// The full, zero, half, and other positions each get their own offset, so that near the
		// ends the bubble is pulled in toward the bar.
		if(this.getProgress()==this.getMax()){
			RectF rect=new RectF(getThumbOffset() + x - 20+20 * proportion, 0,getThumbOffset() + x +promptWidth - 20+20 * proportion,promptHeight);
			canvas.drawBitmap(promptBitmap, null, rect,paint);
			// The score uses integer division before the multiplication, so it moves in 0.5 steps
			// per 5 progress. For example, progress 23 gives 23/5 = 4, then 4 * 0.5 = "2.0".
			canvas.drawText(""+this.getProgress() / 5 * 0.5f, getThumbOffset() + x+promptWidth/2 - 20+20 * proportion ,textSize, paint);
		}else if(this.getProgress()==0){
			RectF rect=new RectF(getThumbOffset() + x +textSize+20 * proportion, 0,getThumbOffset() + x+promptWidth +textSize +20 * proportion,promptHeight);
			canvas.drawBitmap(promptBitmap, null, rect,paint);
			canvas.drawText(""+this.getProgress() / 5 * 0.5f, getThumbOffset() + x+promptWidth/2 +textSize+ 20 * proportion, textSize, paint);
		}else if(this.getProgress()==this.getMax()/2){
			RectF rect=new RectF(getThumbOffset() + x+8, 0,getThumbOffset() + x +8+promptWidth,promptHeight);
			canvas.drawBitmap(promptBitmap, null, rect,paint);
			canvas.drawText(""+this.getProgress() / 5 * 0.5f, getThumbOffset() + x+promptWidth/2+8, textSize, paint);
		}else{
			RectF rect=new RectF(getThumbOffset() + x+(1.8f-proportion)*8, 0,getThumbOffset() + x +promptWidth+(1.8f-proportion)*8,promptHeight);
			canvas.drawBitmap(promptBitmap, null, rect,paint);
			canvas.drawText(""+this.getProgress() / 5 * 0.5f, getThumbOffset() + x+promptWidth/2+(1.8f-proportion)*8, textSize, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops ViewFlow from scrolling while the thumb is held. Only ACTION_UP or
			// ACTION_CANCEL turns scrolling back on.
			ViewFlow.scrollEnabled = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			ViewFlow.scrollEnabled = true;
			break;
		}
		return super.onTouchEvent(event);
	}
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 22 dp at density
	 * 1.5 is 33.0 + 0.5, which gives 33.
	 */
	public static int dipToPx(Context context, float dpValue) {  
        final float density = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * density + 0.5f);  
    }  
	
}
