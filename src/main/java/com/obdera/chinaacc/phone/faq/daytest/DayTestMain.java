/*
 * Hosts the daily-practice home screen: a cover flow with one card per subject, plus the chosen
 * day and the current subject name in the title bar. On each resume, refreshPosition rebuilds
 * indicatorItems and a parallel questions list from the user's cached subjects, or asks
 * PublicObjectLoader for them when none are cached. Then showCard selects a card, sets the title
 * to its subject and calls loadDayTest, which queues a LoadDayTestTask for that subject and day.
 * Returned activity results change the position or the day and refresh the same way, and a content
 * observer on MyExamActivity.updateUri feeds refreshHandler.
 */
package com.obdera.chinaacc.phone.faq.daytest;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.data.SubjectInfo;
import com.obdera.chinaacc.phone.app.util.PublicObjectLoader;
import com.obdera.chinaacc.phone.app.service.AccountService;
import com.obdera.chinaacc.phone.app.ui.MyExamActivity;
import com.obdera.chinaacc.phone.exam.entity.ExamQuestion;
import com.obdera.chinaacc.phone.faq.adapter.DayCardAdapter;
import com.obdera.chinaacc.phone.faq.util.DayTestUrlBuilder;
import com.obdera.chinaacc.phone.faq.indicator.IndicatorItem;
import com.obdera.chinaacc.phone.faq.task.LoadDayTestTask;
import com.obdera.chinaacc.phone.faq.ui.widget.FancyCoverFlow;
import com.obdera.chinaacc.phone.user.view.LoadErrLayout;
import com.obdera.chinaacc.phone.user.view.LoadingLayout;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 每日一练一级界面
 * 
 */

public class DayTestMain extends BaseActivity {
	LoadErrLayout errLayout;
	private TextView barLeft, dateText;
	TextView titleText;
	private LoadingLayout loadingLayout;
	private LinearLayout titleLayout;
	private FancyCoverFlow coverFlow;
	/**
	 * Day whose questions are requested, in DateUtil.formatDate form. It starts at today and is
	 * replaced by the day returned through onActivityResult.
	 */
	String selectedDay;
	/**
	 * Static, so other classes can read today's date; it is set again on every initData.
	 */
	public static String todayDate;

	protected List<SubjectInfo> publicObjectList;
	protected List<IndicatorItem> indicatorItems;

	DayCardAdapter coverAdapter;
	public List<ExamQuestion> questions;
	private Handler refreshHandler = new RefreshHandler(this);
	private DayChangeObserver changeObserver;
	private String requestUrl;
	private DayTestUrlBuilder requestBuilder;
	// 记录当前所选的位置
	int selectedPosition = 0;
	ExamQuestion currentQuestion;
	/**
	 * A single shared ExamQuestion flagged empty, placed into every slot of questions by
	 * loadCards.
	 */
	ExamQuestion placeholderQuestion;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.fag_daytest_main);

	}

	@Override
	protected void initData() {
		indicatorItems = new ArrayList<IndicatorItem>();
		questions = new ArrayList<ExamQuestion>();
		// Changes under MyExamActivity.updateUri and its descendants post message 0 to
		// refreshHandler. The registration is undone in onDestroy.
		changeObserver = new DayChangeObserver(refreshHandler);
		getContentResolver().registerContentObserver(
				MyExamActivity.updateUri, true,
				changeObserver);
		selectedDay = DateUtil.formatDate(new Date());
		todayDate = DateUtil.formatDate(new Date());
		requestBuilder = new DayTestUrlBuilder();
		placeholderQuestion = new ExamQuestion();
		placeholderQuestion.setEmpty(true);
	}

	@Override
	protected void findViews() {
		// 标题栏
		barLeft = (TextView) super.findViewById(R.id.bar_left);
		ViewUtil.expandTouchArea(barLeft, 100, 100, 100, 100);
		barLeft.setVisibility(View.VISIBLE);
		dateText = (TextView) super.findViewById(R.id.tv_daytest_date);
		titleLayout = (LinearLayout) super
				.findViewById(R.id.ll_bar_title);
		coverFlow = (FancyCoverFlow) super
				.findViewById(R.id.fcf_daytest_card);
		titleText = (TextView) super.findViewById(R.id.bar_title);
		errLayout = (LoadErrLayout) super
				.findViewById(R.id.load_err);
		loadingLayout = (LoadingLayout) super
				.findViewById(R.id.layerProgress);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("每日一练");
		showDate(selectedDay);

	}

	@Override
	protected void setListeners() {
		titleLayout.setOnClickListener(new TitleClickListener(this));

		barLeft.setOnClickListener(new BackButtonListener(this));
		dateText.setOnClickListener(new DateClickListener(this));
		errLayout.setRetryListener(new RetryClickListener(this));
	}

	@Override
	protected void afterInit() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume, so returning from another screen rebuilds the cards at the last
		// selected position.
		refreshPosition(selectedPosition);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (changeObserver != null) {
			getContentResolver().unregisterContentObserver(changeObserver);
		}
		if (coverAdapter != null) {
			coverAdapter = null;
		}

		coverFlow = null;

	}

	protected void refreshPosition(int position) {
		Log.v(tag, "update");
		loadCards();
		showCard(position);
	}

	protected void loadCards() {
		// Both lists are cleared and refilled together, so questions stays index-aligned with
		// indicatorItems. Every slot starts as the same placeholder instance.
		indicatorItems.clear();
		questions.clear();

		publicObjectList = AccountService.getSubjects(PageExtra.getUid());
		if (publicObjectList != null && !publicObjectList.isEmpty()) {

			for (SubjectInfo obj : publicObjectList) {
				IndicatorItem item = new IndicatorItem();
				item.setId(String.valueOf(obj.getSubjectId()));
				item.setName(obj.getSubjectName());
				indicatorItems.add(item);
				questions.add(placeholderQuestion);
			}
		} else {
			// With no cached subjects, the loading view is shown and the loader is asked for them.
			// indicatorItems is still empty here unless the loader filled it during the call, so
			// the showCard that follows shows the error layout.
			showLoading();
			requestCardData();
		}
		Log.v(tag, String.format("publicObjects size is %d.",
				indicatorItems == null ? 0 : indicatorItems.size()));

	}

	/*
	 * 请求科目
	 */
	protected void requestCardData() {
		PublicObjectLoader.load(this,
				new SubjectLoadCallback(this));
	}

	protected void showCard(int selectedPosition) {
		// 显示CoverFlow
		if (indicatorItems == null || indicatorItems.isEmpty()) {
			errLayout.setErrVisible(true);
			errLayout.setRetryVisible(true);
			errLayout.setErrText("数据获取失败");
		} else {
			errLayout.setErrVisible(false);
			// The parameter shadows the field. An out-of-range position, e.g. 5 with 3 subjects,
			// falls back to 0 without changing the field.
			selectedPosition = indicatorItems.size() > selectedPosition ? selectedPosition
					: 0;
			setupCoverFlow(indicatorItems, selectedDay, selectedPosition);
		}
	}

	public void setupCoverFlow(List<IndicatorItem> indicatorItems,
			String selectedDay, int position) {
		// The adapter and the -100 spacing, which overlaps neighbouring cards, are set up only
		// once. Later calls move the selection, update the title, load the day test and install
		// fresh callback and listener objects.
		if (coverAdapter == null) {
			coverAdapter = new DayCardAdapter(this, indicatorItems,
					selectedDay);
			coverFlow.setSpacing(-100);
			coverFlow.setAdapter(coverAdapter);
		}
		coverFlow.setSelection(position);
		titleText.setText(indicatorItems.get(position).getName());
		loadDayTest(position);
		coverAdapter.setCallback(new CardSelectedCallback(this));
		coverFlow
				.setOnItemSelectedListener(new CoverFlowSelectListener(this,
						indicatorItems));

	}


	/**
	 * 加载每日一练数据
	 */
	public void loadDayTest(int index) {

		// The request URL is built from the subject id at index, selectedDay and the user id; the
		// error callback is also given index.
		if (NetUtil.isNetworkAvailable(context)) {
			requestUrl = requestBuilder.buildDayTestUrl(context,
					indicatorItems.get(index).getId(), selectedDay,
					PageExtra.getUid());
			LoadDayTestTask definedRequest = new LoadDayTestTask(
					requestUrl, new LoadSuccessCallback(this),
					new LoadErrorCallback(this, index), context);
			// 将请求加入全局队列中
			BaseApplication.getInstance().addToRequestQueue(definedRequest, tag);

		} else {
			ToastUtil.show(context, "请连接网络");
		}

	}

	/*
	 * 显示日期
	 */
	public void showDate(String selectedDay) {
		String showDate = DateUtil.toShowDate(selectedDay);
		dateText.setText(showDate);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Branches on resultCode, not requestCode. 1 carries a new position (default 0), and
			// 22122 carries a new day that also updates the date label. Both reload the cards, and
			// a null data intent is ignored.
			switch (resultCode) {
			case 1:
				selectedPosition = data.getIntExtra("position", 0);
				refreshPosition(selectedPosition);
				break;
			case 22122:
				selectedDay = data.getStringExtra("selectedDay");
				showDate(selectedDay);
				refreshPosition(selectedPosition);
				break;
			}
		}
	}

	/*
	 * 显示正在加载
	 */
	protected void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/*
	 * 隐藏正在加载
	 */
	protected void hideLoading() {
		loadingLayout.setVisibility(View.GONE);

	}

	/*
	 * 显示加载失败
	 */
	protected void showLoadError() {
		// Only restyles errLayout's image, text and retry button; it does not change whether
		// errLayout is visible.
		errLayout.setLoadImage(R.drawable.expression_cry);
		errLayout.setErrText("点击刷新，重新加载");
		errLayout.setRetryImage(R.drawable.btn_refresh);
		errLayout.setRetryVisible(true);
		errLayout.setRetryTextColorSelector(R.color.daytext_refresh_selector);
		errLayout.setRetryText("刷新");
	}

	// 监听内容变化
	private class DayChangeObserver extends ContentObserver {

		private Handler handler;

		public DayChangeObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Message 0 goes to the handler passed to the constructor, which is refreshHandler
			// here.
			handler.sendEmptyMessage(0);
		}

		/**
		 * 该方法在android 4.1调用
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// The platform's default two-argument onChange forwards to onChange(boolean), so the
			// message above is still sent on versions that call this one.
			super.onChange(selfChange, uri);
		}
	}


}
