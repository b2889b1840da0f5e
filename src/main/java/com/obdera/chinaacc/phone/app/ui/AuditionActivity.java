/*
 * Audition screen that shows the course list of one major at a time in the container. On create it
 * may sync the class sequence, sets up the title bar, then loads majors: when online a server sync
 * with SyncType.Major runs first and, on success, the stored majors are queried; offline the
 * stored majors are queried at once. The first stored major becomes the title and its
 * CourseListFragment is shown, while an empty or failed load shows the error view whose retry
 * restarts the online path. Tapping the title or arrow picks another major in MajorActivity,
 * returned through onActivityResult.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.InfoItem;
import com.obdera.chinaacc.phone.app.request.DataLoader;
import com.obdera.chinaacc.phone.app.request.Request;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.request.SequenceStore;
import com.obdera.chinaacc.phone.app.request.SyncType;
import com.obdera.chinaacc.phone.app.ui.fragment.CourseListFragment;
import com.obdera.chinaacc.phone.course.ui.WebViewActivity;
import com.obdera.chinaacc.phone.shopping.ui.ChooseSubjectAndCourseActivity;
import com.obdera.chinaacc.phone.app.utils.DrawableUtils;
import com.obdera.chinaacc.phone.user.view.LoadErrLayout;
import com.obdera.chinaacc.phone.user.view.LoadingLayout;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseFragmentActivity;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 试听页面
 */
public class AuditionActivity extends BaseFragmentActivity implements
		OnClickListener {
	private View navigationBar;
	public TextView titleText;
	private TextView leftText, rightText;
	private ImageView onlineServiceButton;
	private ImageView shoppingCartButton;
	/**
	 * Set only by switchMajor, so both are null until a first major is shown, e.g. while loading
	 * or when none exist.
	 */
	String majorId, majorName;
	private LoadingLayout loadingLayout;
	private LoadErrLayout loadErrLayout;
	List<InfoItem> majorList = new ArrayList<InfoItem>();
	/**
	 * Shared between the sync and the query: loadStoredMajors replaces it with a query loader, and
	 * loadMajorList then cancels and reconfigures whichever loader it holds.
	 */
	DataLoader<InfoItem> majorLoader = new DataLoader<InfoItem>(
			SyncType.Major);
	ImageView arrowImage;
	String statusText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			savedInstanceState.remove("Android:support:fragments");
		}
		BaseApplication app = (BaseApplication) getApplication();
		app.getActivityManager().addActivity(this);
		setContentView(R.layout.audition_layout);
		loadClassSequence();
		initAuditionViews();
		initMajors();
	}

	private void loadClassSequence() {
		if (NetUtil.isConnected(this)) {
			// Syncs the class sequence only when online and when DateUtil.isExpired, given 7 and the
			// stored last sync time, says it is due.
			if (DateUtil.isExpired(7,
					new SequenceStore(this).getLastTime(SyncType.Class_Sequence)))
				new Request<>(SyncType.Class_Sequence).execute();

		}

	}

	private void initAuditionViews() {
		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		loadErrLayout = (LoadErrLayout) findViewById(R.id.load_err_layout);
		// Retry always runs the online sync, whatever the connection state.
		loadErrLayout.setRetryListener(new RetryClickListener(this));
		onlineServiceButton = (ImageView) this
				.findViewById(R.id.iv_online_service);
		// The last two arguments are the same pressed image, so both of those states look alike.
		onlineServiceButton.setImageDrawable(DrawableUtils.createStateDrawable(
				this, R.drawable.title_btn_kefu_normal,
				R.drawable.title_btn_kefu_pressed,
				R.drawable.title_btn_kefu_pressed));
		onlineServiceButton.setOnClickListener(new OnlineServiceClickListener(this));
		shoppingCartButton = (ImageView) this
				.findViewById(R.id.iv_shopping_mart);
		shoppingCartButton.setImageDrawable(DrawableUtils.createStateDrawable(
				this, R.drawable.title_btn_gwch_normal,
				R.drawable.title_btn_gwch_pressed,
				R.drawable.title_btn_gwch_pressed));
		shoppingCartButton.setOnClickListener(new ShoppingCartClickListener(this));
		titleText = (TextView) this.findViewById(R.id.bar_title);
		rightText = (TextView) findViewById(R.id.bar_right);
		leftText = (TextView) this.findViewById(R.id.bar_left);
		arrowImage = (ImageView) findViewById(R.id.iv_arrow);
		// The arrow and the title both open major selection; the arrow's touch area is enlarged by
		// 80 on each side.
		StateListDrawable stateListDrawable = DrawableUtils
				.createStateDrawable(this, R.drawable.title_btn_openup_normal,
						R.drawable.title_btn_openup_pressed,
						R.drawable.title_btn_openup_pressed);
		arrowImage.setImageDrawable(stateListDrawable);
		arrowImage.setOnClickListener(this);
		titleText.setOnClickListener(this);
		// 扩大点击热区
		ViewUtil.expandTouchArea(arrowImage, 80, 80, 80, 80);
		// 移除导航栏的背景
		navigationBar = findViewById(R.id.navigation_bar);
		navigationBar.setBackgroundDrawable(null);
		// The layout may lack bar_left, so the back handler and enlarged touch area are set only
		// when it exists.
		if (leftText != null) {
			leftText.setCompoundDrawablePadding(10);
			leftText.setText("  ");
			leftText.setOnClickListener(new BarLeftClickListener(this));
			ViewUtil.expandTouchArea(leftText, 100, 100, 100, 100);
		}

	}

	/**
	 * Chooses the path by connectivity at creation only; later changes do not switch it.
	 */
	private void initMajors() {
		if (NetUtil.isConnected(this)) {
			loadMajorList();
		} else {
			loadStoredMajors(new MajorQueryCallback(this));
		}
	}

	/**
	 * 切换专业,进入对应专业下的课程列表
	 */
	private void switchMajor(InfoItem major) {
		majorId = major.getId();
		majorName = major.getName();
		CourseListFragment fragment = new CourseListFragment();
		// A retained fragment is kept, not rebuilt, when the activity is recreated for a
		// configuration change.
		fragment.setRetainInstance(true);
		Bundle bundle = new Bundle();
		bundle.putSerializable("major", major);
		fragment.setArguments(bundle);
		// The major goes to the fragment as the "major" argument; replace swaps out whatever the
		// container held, and commit applies it later, not at once.
		switchFragment(fragment);
	}

	@Override
	protected void setContentLayout() {

	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void initVariables() {

	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_title:
			Intent intent = new Intent(this, MajorActivity.class);
			// Both title and arrow use request code 1200, but onActivityResult checks only the
			// result code.
			startActivityForResult(intent, 1200);
			break;

		case R.id.iv_arrow:
			Intent ints = new Intent(this, MajorActivity.class);
			startActivityForResult(ints, 1200);
			break;
		default:
			break;
		}
	}

	/**
	 * A null fragment is ignored; otherwise it replaces the container's content in one
	 * transaction.
	 */
	protected void switchFragment(Fragment fragment) {
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, fragment).commit();
		}
	}

	private void loadStoredMajors(com.android.volley.Response.Listener<List<InfoItem>> listener) {
		showLoading();
		// The wrapped listener decides what to do with the list; MajorQueryListener only adds
		// error handling.
		majorLoader = new DataLoader<InfoItem>(RequestType.Query_Major);
		majorLoader.setListener(new MajorQueryListener(this, listener));
		majorLoader.execute();
	}

	final void loadMajorList() {
		showLoading();
		// Called on create when online and from the retry button; showLoading runs before the
		// loader is cancelled and restarted.
		majorLoader.cancel();
		majorLoader.setSyncType(SyncType.Major);
		majorLoader.setListener(new MajorListListener(this));
		majorLoader.execute();
	}

	/**
	 * isError false hides the error view and ignores msg; true shows it with msg as text.
	 */
	final void showLoadError(boolean isError, String msg) {
		if (isError) {
			loadErrLayout.setVisibility(View.VISIBLE);
			loadErrLayout.setErrText(msg);
		} else {
			loadErrLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1227 is handled; such a result must carry an Intent, since data is read
		// without a null check.
		if (resultCode == 1227) {
			InfoItem major = (InfoItem) data
					.getSerializableExtra("major");

			if (major != null) {
				Fragment fragment = getCurrentFragment();

				// The new major is applied only while a CourseListFragment is visible; with none
				// visible, e.g. after a failed load, the result is dropped.
				if (fragment != null && fragment instanceof CourseListFragment) {
					if (fragment != null) {
						// The old fragment is removed before switchMajor replaces the container,
						// both as separate commits.
						getSupportFragmentManager().beginTransaction()
								.remove(fragment).commit();
					}
					// Title and fragment are updated together so the title names the major shown.
					titleText.setText(major.getName());
					switchMajor(major);
				}
			}
		}
	}

	/**
	 * Returns the first non-null fragment for which isVisible() is true. It returns null when none
	 * qualifies or the list is null.
	 */
	public Fragment getCurrentFragment() {
		List<Fragment> fragments = getSupportFragmentManager()
				.getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null && fragment.isVisible())
					return fragment;
			}
		}
		return null;
	}

	public void showLoading() {
		if (loadingLayout != null)
			loadingLayout.show();
	}

	/**
	 * Both loading helpers tolerate a missing loading_layout.
	 */
	public void showContent() {
		if (loadingLayout != null) {
			loadingLayout.hide();
		}
	}

	/** Retry after a failed load: hides the error and loads the majors again. */
	static class RetryClickListener implements OnClickListener {
		private final AuditionActivity activity;

		RetryClickListener(AuditionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showLoadError(false, null);
			activity.loadMajorList();
		}
	}

	/** Opens the online customer service page. */
	static class OnlineServiceClickListener implements OnClickListener {
		private final AuditionActivity activity;

		OnlineServiceClickListener(AuditionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The service page address is the ONLINE_SERVICE_URL property, handed over as the
			// "url" extra.
			activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url",
					ConfigManager.getInstance().getProperties().getProperty("ONLINE_SERVICE_URL")));
		}
	}

	/** Opens the course selection (purchase) of the chosen major. */
	static class ShoppingCartClickListener implements OnClickListener {
		private final AuditionActivity activity;

		ShoppingCartClickListener(AuditionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ChooseSubjectAndCourseActivity.open(activity, activity.majorId);
		}
	}

	static class BarLeftClickListener implements OnClickListener {
		private final AuditionActivity activity;

		BarLeftClickListener(AuditionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The stored majors arrived: shows the first one's courses, or the error view when there are none. */
	class MajorQueryCallback implements com.android.volley.Response.Listener<List<InfoItem>> {
		private final AuditionActivity activity;

		MajorQueryCallback(AuditionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(List<InfoItem> list) {
			// The list becomes majorList even when empty; the loading view is hidden in both
			// cases.
			activity.majorList = list;
			activity.showContent();
			if (list.isEmpty()) {
				activity.showLoadError(true, "暂无专业");
				return;
			}
			// The first major of the stored order is the default, e.g. the list [A, B] shows A's
			// courses under title A.
			activity.titleText.setText(list.get(0).getName());
			activity.switchMajor(list.get(0));
		}
	}

	/** Hands the stored majors to the wrapped listener; a failure shows the error view. */
	static class MajorQueryListener implements DataLoader.Listener<InfoItem> {
		private final AuditionActivity activity;
		private final com.android.volley.Response.Listener<List<InfoItem>> listener;

		MajorQueryListener(AuditionActivity activity, com.android.volley.Response.Listener<List<InfoItem>> listener) {
			this.activity = activity;
			this.listener = listener;
		}

		@Override
		public void onSuccess(List<InfoItem> list) {
			listener.onResponse(list);
		}

		@Override
		public void onError(String msg) {
			activity.showContent();
			activity.showLoadError(true, msg);
		}
	}

	/** The majors were synced from the server: reads them from the store; a failure shows the error view. */
	class MajorListListener implements DataLoader.Listener<InfoItem> {
		private final AuditionActivity activity;

		MajorListListener(AuditionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(List<InfoItem> list) {
			// The list from the sync is not used; the majors are read back from the store instead.
			activity.loadStoredMajors(new MajorQueryCallback(activity));
		}

		@Override
		public void onError(String msg) {
			// Sync failures and query failures end the same way: loading hidden, error text shown.
			activity.showContent();
			activity.showLoadError(true, msg);
		}
	}
}
