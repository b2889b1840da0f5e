/*
 * Home screen that shows a fixed six-entry menu list, a header panel, a login button while signed
 * out, and a bottom bar with a study button on the left and a check-in button on the right. The
 * lifecycle hooks fill menuItems, look up the views, attach listeners and then bind the adapter;
 * afterInit needs menuItems and mainListView to be set already. Each resume refreshes the login
 * state, may open the discount page, and sends a signed request for next-begin-time data. The left
 * button queries the current course's videos, and PlayRequestCallback passes the answer to
 * checkAndPlay and then startPlayer. startPlayer checks download state, the wifi setting and
 * authorization before it launches PlayController.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.adapter.MenuAdapter;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.entity.MenuItem;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.request.Request;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.service.CourseService;
import com.obdera.chinaacc.phone.app.task.VideoTask.VideoSelection;
import com.obdera.chinaacc.phone.app.ui.widget.ConfirmDialog;
import com.obdera.chinaacc.phone.app.ui.widget.panel.HeaderWidget;
import com.obdera.chinaacc.phone.course.db.CourseDb;
import com.obdera.chinaacc.phone.course.entity.Course;
import com.obdera.chinaacc.phone.course.entity.CourseVideo;
import com.obdera.chinaacc.phone.course.ui.MainTabActivity;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.chinaacc.phone.player.PlayController;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.common.ProgressDialogHelper;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.db.query.QueryBuilder;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 主页面
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled once by initData. afterInit hands this same list to MenuAdapter, so the adapter shows
	 * whatever it holds.
	 */
	private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
	private MenuAdapter menuAdapter;// 主界面主体
	private TextView titleView;
	private TextView leftButton;
	private TextView rightButton;
	private ListView mainListView;// 主页ListView
	private RelativeLayout pageLayout;// 翻页控制栏
	private LinearLayout pageLeftButton;// 左控制按钮
	private LinearLayout pageRightButton;// 右控制按钮
	TextView pageLeftTextView;// 左按钮文字
	/**
	 * The continue-study click checks this is non-null before the video query starts. checkAndPlay
	 * and startPlayer read it later without checking, so they depend on that guard.
	 */
	Course currentCourse;
	/**
	 * Set only by openDiscount. It keeps onResume from opening the discount page again for the
	 * life of this activity instance.
	 */
	public boolean discountShown = false;
	Intent intent;
	Handler handler = new HomeHandler(this);

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.home_layout);
	}

	@Override
	protected void initData() {
		// menuNames and menuIcons are parallel: entry i pairs a label with an icon. The loop is
		// bounded by menuNames, so an icon array shorter than the name array throws
		// ArrayIndexOutOfBoundsException.
		String[] menuNames = new String[] {"每日一练","考试资讯", "答疑精华","附近的人", "试听课程", "选课中心"};
		int[] menuIcons = new int[] { R.drawable.home_icon_dailyenglishlesson,
				R.drawable.home_icon_examandconsult,
				R.drawable.home_icon_answerandquestions,
				R.drawable.home_icon_location,
				R.drawable.home_icon_audition,
				R.drawable.home_icon_shoppingtrolley
				};
		for (int i = 0; i < menuNames.length; i++) {
			String name = menuNames[i];
			int icon = menuIcons[i];
			MenuItem menuItem = new MenuItem(name, icon);
			this.menuItems.add(menuItem);
		}
	}

	@Override
	protected void findViews() {
		// 初始化标题栏
		titleView = (TextView) findViewById(R.id.bar_title);
		titleView.setText(R.string.site_name);
		leftButton = (TextView) findViewById(R.id.bar_left);
		leftButton.setVisibility(View.INVISIBLE);
		rightButton = (TextView) findViewById(R.id.bar_right);
		rightButton.setText("登录");
		// Enlarges the tap area of the small login label by 80 on each side.
		ViewUtil.expandTouchArea(rightButton, 80, 80, 80, 80);
		mainListView = (ListView) findViewById(R.id.mainListView);
		// 翻页控制翻页
		pageLayout = (RelativeLayout) findViewById(R.id.pageLayout);
		pageLeftButton = (LinearLayout) findViewById(R.id.pageLeftButton);
		pageRightButton = (LinearLayout) findViewById(R.id.pageRightButton);
		pageLeftTextView = (TextView) findViewById(R.id.pageLeftTextView);
	}

	@Override
	protected void setListeners() {
		rightButton.setOnClickListener(this);
		pageLeftButton.setOnClickListener(this);
		pageRightButton.setOnClickListener(this);
		mainListView.setOnItemClickListener(new HomeItemClickListener(this));
	}

	/**
	 * 初始化页面
	 */
	@Override
	protected void afterInit() {
		// 初始化Header
		HeaderWidget header = new HeaderWidget(context);
		// The header panel goes into the bottom bar layout, next to the two page buttons.
		pageLayout.addView(header.getView());
		menuAdapter = new MenuAdapter(context, menuItems);
		mainListView.setAdapter(menuAdapter);
	}

	@Override
	protected void release() {
		
	}

	@Override
	protected void onResume() {
		// When signed in, the login button is hidden. The discount page opens only if all three
		// hold: it has not been shown yet, the config flag is exactly "1", and a network is
		// connected.
		boolean isLogin = PageExtra.isLoggedIn();
		if (isLogin) {
			rightButton.setVisibility(View.GONE);
			if (!discountShown && AppConfig.getInstance().getDiscountFlag().equals("1")) {
				if (NetUtil.isConnected(context)) {
					openDiscount();
				}
			}
		} else {
			rightButton.setVisibility(View.VISIBLE);
		}
		// Runs on every resume with an empty subject id, so the subject part of the signed key is
		// empty.
		requestNextBeginTime("");
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Views that are not currently visible on screen ignore the click, for example the login
		// button while it is GONE.
		if (v.isShown()) {
			switch (v.getId()) {
			case R.id.bar_right:
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.pageLeftButton:
				// 添加用户行为记录统计--继续学习按钮
				MobclickAgent.onEvent(HomeActivity.this, "tabindexContinueStudy");

				// The left button's action follows its current label. "继续学习" plays the current
				// course and needs currentCourse set. "开始学习" switches the parent to tab 1, which
				// needs this activity to run inside MainTabActivity. Any other label does nothing.
				String buttonText = pageLeftTextView.getText().toString();
				if ("继续学习".equals(buttonText) && currentCourse != null) {
					// The progress dialog stays up until PlayRequestCallback.onResult dismisses
					// it, on both success and failure.
					ProgressDialogHelper.show(context, "正在启动播放器..");
					final Request<VideoSelection> fetchRequest = new Request<VideoSelection>(
							RequestType.Query_Video);
					fetchRequest
							.setCallBack(new PlayRequestCallback(this, fetchRequest));
					QueryBuilder queryBuilder = new QueryBuilder()
							.append(currentCourse);
					fetchRequest.setParams(queryBuilder.build());
					fetchRequest.execute();
				} else if ("开始学习".equals(buttonText)) {
					((MainTabActivity) context.getParent()).setCurrentTab(1);
				}
				break;
			case R.id.pageRightButton:
				// 添加用户行为记录统计--签到按钮
				MobclickAgent.onEvent(HomeActivity.this, "tabindexCheckin");

				// When signed out, a confirm dialog asks the user to log in, and
				// LoginDialogCallback handles the confirm. When signed in, SignInActivity opens.
				boolean login = PageExtra.isLoggedIn();
				if (!login) {
					ConfirmDialog dialog = new ConfirmDialog(context);
					dialog.show();
					ConfirmDialog.ConfirmDialogViews views = dialog.getViews();
					views.messageText.setText("请先登录");
					views.confirmButton.setText("登录");
					dialog.setOnConfirmListener(new HomeActivity.LoginDialogCallback(this, dialog));
				} else {
					intent = new Intent(context, SignInActivity.class);
					startActivity(intent);
				}
				break;
			}
		}
	}

    /**
     * Inner class, so startActivity in onConfirm runs on the enclosing HomeActivity. It dismisses
     * the dialog before opening LoginActivity with autoLogin set to false. Cancel does nothing.
     */
    class LoginDialogCallback implements ConfirmDialog.OnConfirmListener {

        private ConfirmDialog dialog;
        private HomeActivity activity;

        public LoginDialogCallback(HomeActivity activity, ConfirmDialog dialog) {
            this.dialog = dialog;
            this.activity = activity;
        }

        @Override
        public void onConfirm() {
            dialog.dismiss();
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("autoLogin", false);
            startActivity(intent);
        }

        public void onCancel() {
        }

    }

	/**
	 * With a null context the callback returns before touching any UI. Otherwise it dismisses the
	 * progress dialog first. A null selection shows the play error toast. A non-null selection
	 * goes to checkAndPlay, where an empty video list ends silently with no toast.
	 */
	class PlayRequestCallback implements
			Request.CallBack<VideoSelection> {

		Request<VideoSelection> request;
		HomeActivity context;

		public PlayRequestCallback(HomeActivity context,
				Request<VideoSelection> request) {
			this.context = context;
			this.request = request;
		}

		@Override
		public void onResult(final VideoSelection videoSelection,
				String errorType) {
			if (context != null) {
				ProgressDialogHelper.dismiss(context);
			} else {
				return;
			}
			if (videoSelection != null && request != null) {
				checkAndPlay(videoSelection);
			} else {
				Toast.makeText(context,
						R.string.course_play_next_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A null or empty selection returns silently. A video found in the download table (id other
	 * than -1) plays on any network. Otherwise, when the wifi-only setting is on, playback needs
	 * wifi.
	 */
	private void checkAndPlay(final VideoSelection videoSelection) {

		if (videoSelection == null || videoSelection.videos == null
				|| videoSelection.videos.isEmpty()) {
			return;
		}
		// 查询是否缓存
		String cwareID = "" + currentCourse.getCwareId();
		String videoID = currentCourse.getVideoId() + "";

		// The download table lookup uses the course's cware id and video id as strings. -1 means
		// no download entry.
		int id = CourseDb.getDownloadState(cwareID, videoID);
		if (id != -1) {
			startPlayer(videoSelection);
		} else {
			boolean wifiOnly = DownloadConfig
					.isWifiOnly();
			boolean onWifi = NetUtil.NETWORK_WIFI.equals(NetUtil.getNetworkType(context));
			// Example: wifi-only on and on a mobile network gives the wifi toast. Wifi-only off,
			// or connected to wifi, starts the player.
			if (!wifiOnly || onWifi) {
				startPlayer(videoSelection);
			} else {
				ToastUtil.show(context,
						R.string.global_please_use_wifi);
			}
		}

	}

	/**
	 * An index outside the video list makes get throw. The exception is caught, video stays null,
	 * and nothing happens, with no message to the user.
	 */
	private void startPlayer(final VideoSelection videoSelection) {
		CourseVideo video = null;
		try {
			video = videoSelection.videos.get(videoSelection.index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (video != null) {
			String free = video.getFree();

			// Playback is allowed when the video is marked free ("1") or when CourseService
			// authorizes the current user for the course's subject. Otherwise the not-bought toast
			// shows.
			if ("1".equals(free) || CourseService.checkAuthorized(
					currentCourse.getSubjectId(), PageExtra.getUid())) {
				Intent intent = new Intent(context,
						PlayController.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", videoSelection.index);
				bundle.putString("cwID", currentCourse.getCwId());
				bundle.putString("cwareID", currentCourse.getCwareId() + "");
				bundle.putString("cName", currentCourse.getCName());
				bundle.putString("cwareUrl", currentCourse.getCwareUrl());
				bundle.putString("subjectID", currentCourse.getSubjectId());
				// The cast needs the list's runtime class to be Serializable; otherwise a
				// ClassCastException is thrown here.
				bundle.putSerializable("videos", (Serializable) videoSelection.videos);
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else {
				ToastUtil.show(context,
						R.string.course_not_buy_course);
			}
		}

	}

	// 屏蔽系统的返回键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is not passed to super, so the default back handling does not run for this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * discountShown is set after the activity starts, which blocks later resumes from opening it
	 * again.
	 */
	public void openDiscount() {
		Intent intent = new Intent(HomeActivity.this, DiscountActivity.class);
		startActivity(intent);
		discountShown = true;
	}
	/**
	 * The signing string joins, in this order, uid, subject id, platform source "1", the formatted
	 * time, the app version name and the configured key, then hashes the result. Example: uid "12"
	 * with an empty subject gives "12"+""+"1"+time+version+key. time and version are computed once
	 * and used both in the hash and in the query, so the two always match.
	 */
	public void requestNextBeginTime(final String eduSubjectId) {
		// 所选课程
		String platformSource = "1";

		Map<String, String> paramsMap = new HashMap<String, String>();
		String current = DateUtil.format(new Date());
		String version = PhoneUtil.getVersionName(this.context);
		String pKey = PageExtra.getUid() + eduSubjectId
				+ platformSource + current + version
				+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3");
		paramsMap.put("pkey", HashUtil.hash(pKey));
		paramsMap.put("time", current);
		paramsMap.put("userID", PageExtra.getUid());
		paramsMap.put("eduSubjectID", eduSubjectId);
		paramsMap.put("platformSource", platformSource);
		paramsMap.put("version", version);
		String url = UrlUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("courseapi")
				+ ConfigManager.getInstance()
						.getProperties()
						.getProperty(
								"COURSE_HISTORY_GETNEXTBEGINETIMEBATCH_INTERFACE"),
				paramsMap);
		// The full request URL, signed query parameters included, goes to the log.
		Logger.log(tag, "get next begine time batch\n\turl:" + url);
		// Volley delivers the response or error to the two listeners, each built with this
		// activity. The request is tagged with this activity's tag, so the queue can cancel it by
		// tag.
		StringRequest request = new StringRequest(url,
				new NextTimeSuccessListener(this),
				new NextTimeErrorListener(this));
		// 将请求放入请求队列
		BaseApplication.getInstance().addToRequestQueue(request, tag);
	}
}
