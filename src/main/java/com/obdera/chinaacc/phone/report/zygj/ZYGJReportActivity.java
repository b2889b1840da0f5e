/*
 * A study report screen: an expandable list under a pull-to-refresh layout, with a circular chart
 * as its header. The user and course ids come from intent extras, or from AppConfig when no uid is
 * passed. onRefresh builds an SDK URL and queues a Volley string request on the shared queue. The
 * response and error go to listener objects that are given this activity. A new refresh cancels
 * the request still in flight, and onDestroy cancels the pending one.
 */
package com.obdera.chinaacc.phone.report.zygj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.acc.classroom.sdk.SdkUrlBuilder;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.ui.BackClickListener;
import com.obdera.chinaacc.phone.report.widget.ComplexCircleView;
import com.obdera.frame.util.AppUtil;
import com.obdera.frame.util.NetUtil;

public class ZYGJReportActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

	SwipeRefreshLayout refreshLayout;
	ExpandableListView listView;
	ComplexCircleView headerView;
	ZYGJAdapter adapter;
	private String uid, courseId, courseName, cwId, cwareId;
	private StringRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_zygj);
		// Must run after setContentView because it looks up the title bar views.
		initArgsAndTitle();
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setColorScheme(R.color.report_refresh_white, R.color.report_refresh_blue, R.color
				.report_refresh_orange, R.color.report_refresh_white);
		refreshLayout.setOnRefreshListener(this);
		headerView = new ComplexCircleView(this);
		headerView.setBackgroundColor(Color.WHITE);
		// 设置下边距
		headerView.setPadding(headerView.getPaddingLeft(), headerView.getPaddingTop(), headerView
				.getPaddingRight(), headerView.getPaddingBottom() + dipToPx(12));
		listView = (ExpandableListView) findViewById(R.id.exlv);
		// The header is added before setAdapter, since older Android releases reject list headers
		// added after the adapter is set.
		listView.addHeaderView(headerView);
		adapter = new ZYGJAdapter(this);
		listView.setAdapter(adapter);
		// Loads the first data at once, and onRefresh shows the spinner itself.
		onRefresh();

	}

	private void initArgsAndTitle() {
		Intent intent = getIntent();
		if (intent != null) {
			uid = intent.getStringExtra("uid");
			courseId = intent.getStringExtra("courseId");
			courseName = intent.getStringExtra("courseName");
			cwId = intent.getStringExtra("cwId");
			cwareId = intent.getStringExtra("cwareId");
			// An empty uid switches uid, courseId and courseName to the current course in
			// AppConfig. cwId and cwareId still keep their intent values, which may be null.
			if (TextUtils.isEmpty(uid)) {// 当前课程
				uid = AppConfig.getUid();
				courseId = AppConfig.getCourseId();
				courseName = AppConfig.getCourseName();
			}
		} else {// 当前课程
			uid = AppConfig.getUid();
			courseId = AppConfig.getCourseId();
			courseName = AppConfig.getCourseName();
		}
		// 标题栏
		TextView title = (TextView) findViewById(R.id.bar_title);
		title.setSingleLine(false);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append("学习报告").append("\n");
		builder.append(courseName);
		// The span starts after "学习报告" (4 chars) plus the newline, at index 5, so only the course
		// name is drawn at 60% size.
		builder.setSpan(new RelativeSizeSpan(0.6f), "学习报告".length() + 1, builder.toString().length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		title.setText(builder);
		findViewById(R.id.bar_left).setOnClickListener(new BackClickListener(this));
		findViewById(R.id.bar_right).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onRefresh() {
		// Offline: the spinner is stopped, a toast is shown and no request is sent.
		if (!NetUtil.isConnected(getApplicationContext())) {
			refreshLayout.setRefreshing(false);
			Toast.makeText(getApplicationContext(), "请检查网络是否连接", Toast.LENGTH_SHORT).show();
		} else {
			refreshLayout.setRefreshing(true);
			// Cancelling the earlier request keeps its response from reaching the listeners, so
			// only the latest refresh fills the screen.
			if (request != null) {
				request.cancel();
			}
			request = null;
			// 获取对应学习报告数据
			String url = SdkUrlBuilder.buildUrl(uid, cwId, cwareId, AppUtil.getAppInfo(getApplicationContext()));
			Log.v("ZYGJReportActivity", url);
			request = new StringRequest(url, new ReportResponseListener(this), new ReportErrorListener(this));
			BaseApplication.getInstance().getRequestQueue().add(request);
		}
	}

	private int dipToPx(float dip) {
		float dpi = getResources().getDisplayMetrics().densityDpi / 160f;
		return (int) (dip * dpi);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending request so its listeners are not called after the activity is gone.
		if (request != null) {
			request.cancel();
		}
		request = null;
	}
}
