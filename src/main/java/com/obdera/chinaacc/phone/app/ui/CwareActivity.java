/*
 * Hosts a three-page pager for classes, the question bank and doubts under a title bar whose right
 * button depends on course authorization. onCreate first starts a class-sequence sync if one is
 * due, then builds the title bar and then the tabs. Every fragment that takes a callback shares
 * one CwareCallback, which turns the fragments' start, refresh and finish events into the loading
 * state and refresh of the indicator helper. As a TaskCallback, the activity refreshes the
 * question bank when a task succeeds, and it passes activity results on to the doubt tab.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Intent;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.adapter.TabPagerAdapter;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.request.Request;
import com.obdera.chinaacc.phone.app.request.SequenceStore;
import com.obdera.chinaacc.phone.app.request.SyncType;
import com.obdera.chinaacc.phone.app.ui.fragment.ClassFragment;
import com.obdera.chinaacc.phone.app.ui.fragment.DoubtFragment;
import com.obdera.chinaacc.phone.app.ui.fragment.QuestionBankFragment;
import com.obdera.chinaacc.phone.app.ui.fragment.SubjectFragment;
import com.obdera.chinaacc.phone.app.ui.widget.IndicatorLinearLayout;
import com.obdera.chinaacc.phone.app.ui.widget.indicator.PageIndicatorHelper;
import com.obdera.chinaacc.phone.app.utils.DrawableUtils;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.task.TaskCallback;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.chinaacc.phone.shopping.ui.ChooseSubjectAndCourseActivity;

public class CwareActivity extends BaseTitleActivity implements TaskCallback<Void> {
	public static boolean sLoaded = false;
	LinearLayout rootLayout;
	ViewPager pager;
	PageIndicatorHelper indicatorHelper;

	/**
	 * Created with the activity and handed to each fragment's setCallback. It reads
	 * indicatorHelper, which stays null until initTabs runs, so every method checks for null.
	 */
	protected Callback callback = new CwareCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		syncClassSequence();
		initTitleBar();
		initTabs();
	}

	private void syncClassSequence() {
		// Syncs only when the network is available and DateUtil.isExpired(7, ...) reports the last
		// class-sequence sync time as expired.
		if (NetUtil.isNetworkAvailable(this)) {
			SequenceStore mStore = new SequenceStore(this);
			if (DateUtil.isExpired(7, mStore.getLastTime(SyncType.Class_Sequence)))
				new Request<Void>(SyncType.Class_Sequence).execute();
		}
	}

	private void initTabs() {
		rootLayout = (LinearLayout) ViewUtil.getRootView(this);
		// The default container is hidden, and the pager and indicator come from the inflated
		// page_indicator layout inserted at index 1 of the root.
		findViewById(R.id.container).setVisibility(View.GONE);
		View indicatorHolder = View.inflate(this, R.layout.page_indicator, null);
		indicatorHelper = new PageIndicatorHelper(this);
		ViewGroup indicatorLayout = (ViewGroup) indicatorHelper.getView();
		// Only for authorized courses is the helper's view placed at index 1 inside the root's
		// first child.
		if (PageExtra.isCourseAuthorized()) {
			ViewGroup timeLayoutHolder = (ViewGroup) rootLayout.getChildAt(0);
			timeLayoutHolder.addView(indicatorLayout, 1);
		}
		rootLayout.addView(indicatorHolder, 1);
		TabPagerAdapter adapter = new TabPagerAdapter(this, getSupportFragmentManager());
		// 课程
		classFragment = new ClassFragment();
		classFragment.setCallback(callback);
		// Tabs are added in the order class, question bank, doubt, which fixes their pager
		// positions at 0, 1 and 2.
		adapter.addTab(new TabPagerAdapter.TabItem("课程", classFragment, Bundle.EMPTY));
		// 题库
		questionFragment = new QuestionBankFragment();
		((QuestionBankFragment) questionFragment).setCallback(callback);
		// In the free app the question tab becomes a SubjectFragment, which is given no callback,
		// and the first two children of the indicator layout are hidden.
		if (AppConfig.getInstance().isFreeApp()) {
			questionFragment = new SubjectFragment();
			indicatorLayout.getChildAt(0).setVisibility(View.GONE);
			indicatorLayout.getChildAt(1).setVisibility(View.GONE);
		}
		adapter.addTab(new TabPagerAdapter.TabItem("题库", questionFragment, Bundle.EMPTY));

		doubtFragment = new DoubtFragment();
		((DoubtFragment) doubtFragment).setCallback(callback);
		adapter.addTab(new TabPagerAdapter.TabItem("答疑", doubtFragment, Bundle.EMPTY));
		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 2 with three pages keeps every fragment alive: from page 0, pages 1 and 2 are
		// kept, and from page 2, pages 0 and 1.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(adapter);
		IndicatorLinearLayout indicator = (IndicatorLinearLayout) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}

	@Override
	protected void onResume() {
		// Refreshes the indicator each time the screen comes back to the front.
		if (null != indicatorHelper)
			indicatorHelper.refresh(this);
		super.onResume();
	}

	private void initTitleBar() {
		TextView centerView = getTitleView();
		TextView subTile = getSubTitleView();
		TextView rightView = rightButton();
		// The right button starts hidden; the branches below choose only its drawable and its
		// click target.
		rightView.setVisibility(View.GONE);
		Drawable d = null;
		// Authorized courses get the report icon, which opens the study record; all others get the
		// cart icon, which opens course purchase.
		if (PageExtra.isCourseAuthorized()) {
			d = DrawableUtils.newSelector(getResources().getDrawable(
					R.drawable.title_report_normal), getResources().getDrawable(
					R.drawable.title_report_pressed));
			// 点击事件
			rightView.setOnClickListener(new ScoreClickListener(this, mContext, "tabclassroomSubjectScore"));
		} else {
			d = getResources().getDrawable(R.drawable.shop_car_bg);
			rightView.setOnClickListener(new BuyClickListener(this, this, "tabclassroomSubjectBuy"));
		}
		// The drawable goes on the right side of the text, at its own size.
		rightView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);

		// The subtitle can be placed only once the title has a measured right edge, so this is
		// deferred to a layout listener.
		centerView.getViewTreeObserver().addOnGlobalLayoutListener(new TitleLayoutListener(this, subTile, centerView));

		String courseTitle = PageExtra.getSubjectName();
		centerView.setText(courseTitle);
	}

	@Override
	public void onTaskStart() {
	}

	@Override
	public void onTaskError(String msg) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The doubt tab receives every result this activity gets, whatever the request code.
		if (null != doubtFragment)
			doubtFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTaskSuccess(Void t) {
		// Only a QuestionBankFragment is refreshed, so in the free app, where the tab is a
		// SubjectFragment, a successful task does nothing; an exception from the refresh is
		// printed and not passed on.
		if ((null != questionFragment) && (questionFragment instanceof QuestionBankFragment))
			try {
				((QuestionBankFragment) questionFragment).refreshData();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/* tabs */
	private Fragment questionFragment;
	private Fragment doubtFragment;
	private ClassFragment classFragment;

	boolean needRefresh = true;

	/**
	 * 各fragment共用的回调
	 */
	public interface Callback {
		void onStart();

		void onRefresh();

		void onFinish();
	}

	/** The tabs' loading state shows in the indicator bar's progress. */
	static class CwareCallback implements Callback {
		private final CwareActivity activity;

		CwareCallback(CwareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
			// Each call first checks that the helper exists, so events that arrive before initTabs
			// are ignored.
			if (activity.indicatorHelper != null)
				activity.indicatorHelper.setLoading(true);
		}

		@Override
		public void onRefresh() {
			if (activity.indicatorHelper != null)
				activity.indicatorHelper.refresh(activity);
		}

		@Override
		public void onFinish() {
			if (activity.indicatorHelper != null)
				activity.indicatorHelper.setLoading(false);
		}
	}

	/** Opens the subject's study record. */
	static class ScoreClickListener implements View.OnClickListener {
		private final CwareActivity activity;
		private final Context context;

		ScoreClickListener(CwareActivity activity, Context context, String eventId) {
			this.activity = activity;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// Starts RecordActivity through the activity, using the context given at construction.
			activity.startActivity(new Intent(context, RecordActivity.class));
		}
	}

	/** Opens the course selection (purchase) of the user's major. */
	static class BuyClickListener implements View.OnClickListener {
		private final Context context;

		BuyClickListener(CwareActivity activity, Context context, String eventId) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// Opens course selection for the current major id from PageExtra.
			ChooseSubjectAndCourseActivity.open(context, PageExtra.getMid());
		}
	}

	/** Once the title is laid out, puts the subtitle right after it. */
	static class TitleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private final TextView sub;
		private final TextView center;

		TitleLayoutListener(CwareActivity activity, TextView sub, TextView center) {
			this.sub = sub;
			this.center = center;
		}

		@Override
		public void onGlobalLayout() {
			// Removes itself first, so the subtitle is placed after the first layout pass only;
			// later width changes of the title do not move it.
			center.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			sub.setX(center.getRight());
		}
	}
}
