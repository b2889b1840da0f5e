package com.obdera.chinaacc.phone.faq.view.commonusePull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull to refresh around a PullableListView: a pull down at the list's top refreshes, a pull up at
 * its end loads more. A line above (below) the list tells the state until refreshFinish(result)
 * (loadmoreFinish(result)) ends it; result 0 is success.
 */
public class PullToRefreshLayout extends LinearLayout {

	/** Told when the user pulls the list down at its top or up at its end. */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout layout);

		void onLoadMore(PullToRefreshLayout layout);
	}

	private static final int PULL_DISTANCE = 100;

	private OnRefreshListener listener;
	private TextView head;
	private TextView foot;
	private PullableListView list;
	private float downY;
	private boolean busy;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		list = (PullableListView) getChildAt(0);
		head = line("正在刷新…");
		addView(head, 0);
		foot = line("正在加载…");
		addView(foot);
	}

	private TextView line(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 20, 0, 20);
		view.setVisibility(View.GONE);
		return view;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !busy && listener != null) {
			float pulled = ev.getY() - downY;
			if (pulled > PULL_DISTANCE && list.canPullDown()) {
				busy = true;
				head.setVisibility(View.VISIBLE);
				listener.onRefresh(this);
			} else if (pulled < -PULL_DISTANCE && list.canPullUp()) {
				busy = true;
				foot.setVisibility(View.VISIBLE);
				listener.onLoadMore(this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Ends a refresh; result 0 is success. */
	public void refreshFinish(int result) {
		busy = false;
		head.setVisibility(View.GONE);
	}

	/** Ends a load of more; result 0 is success. */
	public void loadmoreFinish(int result) {
		busy = false;
		foot.setVisibility(View.GONE);
	}
}
