/*
 * Runs the course player screen. It reads the course, lecture list and start index from the
 * launching intent, wraps them in a PlayList, picks a VideoPlayer implementation, and shows either
 * the video surface or a lecture-notes paper view that follows the playback time. Each onPlayTick
 * call while playing moves the seek bar, syncs the paper, counts one played second and checks
 * exercise points. Seeks, lecture switches, pause and exit close the current study segment through
 * reportStudySegment and store the resume position through saveCurrentPlayTime. The screen also
 * starts or resumes downloads of the current lecture and opens login, purchase, Q&A and exercise
 * screens. onResume registers download, battery and network listeners, and onPause removes them.
 */
package com.obdera.chinaacc.phone.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.analytics.EventLogger;
import com.obdera.analytics.event.EventType;
import com.obdera.baseplayer.BasePlayerActivity;
import com.obdera.baseplayer.listener.PlayerStatusListener;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.data.StudyAction;
import com.obdera.chinaacc.phone.app.service.CourseService;
import com.obdera.chinaacc.phone.app.service.CourseUtil;
import com.obdera.chinaacc.phone.app.service.StudyRecordService;
import com.obdera.chinaacc.phone.app.sync.SyncService;
import com.obdera.chinaacc.phone.app.ui.SplashActivity;
import com.obdera.chinaacc.phone.app.ui.widget.ConfirmDialog;
import com.obdera.chinaacc.phone.app.util.ContinueStudyHandler;
import com.obdera.chinaacc.phone.app.util.ToastHelper;
import com.obdera.chinaacc.phone.course.adapter.VideoListAdapter;
import com.obdera.chinaacc.phone.course.entity.CourseVideo;
import com.obdera.chinaacc.phone.course.db.CourseDb;
import com.obdera.chinaacc.phone.course.ui.PaperActivity;
import com.obdera.chinaacc.phone.faq.ui.FaqAskLandscapeActivity;
import com.obdera.chinaacc.phone.faq.ui.widget.FaqDialog;
import com.obdera.chinaacc.phone.faq.ui.widget.ResultCallback;
import com.obdera.chinaacc.phone.user.view.MessageToast;
import com.obdera.chinaacc.phone.app.ui.LoginActivity;
import com.obdera.chinaacc.phone.player.download.AndroidDownloadDbFactory;
import com.obdera.chinaacc.phone.player.exercise.ExerciseController;
import com.obdera.chinaacc.phone.player.exercise.PlayStateListener;
import com.obdera.chinaacc.phone.player.exercise.PointTimeManager;
import com.obdera.chinaacc.phone.player.listener.AddonDownloadReceiver;
import com.obdera.chinaacc.phone.player.listener.BatteryReceiver;
import com.obdera.chinaacc.phone.player.listener.DownloadReceiver;
import com.obdera.chinaacc.phone.player.listener.PlayerEventListener;
import com.obdera.chinaacc.phone.player.playlist.PlayList;
import com.obdera.chinaacc.phone.player.record.StudyTimeRecorder;
import com.obdera.chinaacc.phone.player.task.CourseRequest;
import com.obdera.chinaacc.phone.player.task.VitamioInstallThread;
import com.obdera.chinaacc.phone.player.utils.NetworkStateMonitor;
import com.obdera.chinaacc.phone.player.utils.PlayerUtils;
import com.obdera.chinaacc.phone.player.utils.SideBar;
import com.obdera.chinaacc.phone.player.widget.PlayerLoadingView;
import com.obdera.chinaacc.phone.player.widget.PointTimePopup;
import com.obdera.chinaacc.phone.player.widget.SettingPopup;
import com.obdera.chinaacc.phone.player.widget.SidePopup;
import com.obdera.chinaacc.phone.player.widget.SpeedPopup;
import com.obdera.chinaacc.phone.shopping.ui.ChooseSubjectAndCourseActivity;
import com.obdera.chinaacc.phone.shopping.ui.MajorAreaListActivity;
import com.obdera.classroom.cdelplayer.VideoPlayer;
import com.obdera.classroom.cdelplayer.paper.PaperCallback;
import com.obdera.classroom.cdelplayer.paper.PaperForClass;
import com.obdera.classroom.cdelplayer.paper.PaperStudyAction;
import com.obdera.classroom.cdelplayer.paper.PaperUrlBuilder;
import com.obdera.classroom.cwarepackage.download.AddonDownloadService;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.classroom.cwarepackage.download.DownloadPathUtil;
import com.obdera.classroom.cwarepackage.download.DownloadUrlBuilder;
import com.obdera.download.down.DownloadManager;
import com.obdera.download.down.DownloadManagerProvider;
import com.obdera.download.down.DownloadTask;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.common.TimeProvider;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ServiceUtil;
import com.obdera.frame.util.StorageUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.TimeFormatUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.CPUUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放页面
 */
public class PlayController extends BasePlayerActivity {

	/**
	 * Gesture-seek overlay. seekByRatio shows it on the first step of a horizontal drag, and
	 * resetSeekState hides it again.
	 */
	private ImageView progressImage;
	private ViewGroup progressLayout;

	/**
	 * Target position in player units (milliseconds, judging by the /1000 used for display),
	 * computed by seekByRatio. onTouchFinished seeks only when this is above 0 and then clears it,
	 * so a drag that ends exactly at 0 does not seek.
	 */
	private int seekTarget;

	/**
	 * Position received from an activity result or from a closed exercise. It is written here but
	 * not read in this class.
	 */
	int videoPosition;

	private TextView videoListBtn, downloadBtn, faqBtn;
	TextView examBtn;
	View btnLine;

	TextView sysTimeText;

	/**
	 * These three come from readIntentExtras. That method must have run before initData, because
	 * initData passes videoIndex and videoList straight into the PlayList constructor.
	 */
	protected ArrayList videoList;
	protected String videoUrl = "";
	protected int videoIndex = 1;

	private ViewGroup brightVolumeLayout;
	private TextView brightVolumeTitle;
	private TextView brightVolumeValue;

	private TextView progressText;

	/**
	 * Fires every second to refresh the clock text. onDestroy cancels it.
	 */
	private Timer clockTimer;

	private ImageView fullScreenBtn, settingMoreBtn, batteryImage;

	private Button settingBtn, payBtn;

	ImageView overlayView;

	private Button noteBtn, paperBtn;

	ViewGroup playerContainer;

	/**
	 * Local broadcast manager used to register and unregister both download receivers. onDestroy
	 * sets it to null.
	 */
	private LocalBroadcastManager localBroadcast;
	private AddonDownloadReceiver addonReceiver;
	private DownloadReceiver downloadReceiver;

	private BatteryReceiver batteryReceiver;
	private NetworkStateMonitor connectionMonitor;
	/**
	 * Created in initData, then replaced in every onResume by the shared manager from
	 * DownloadManagerProvider.
	 */
	private DownloadManager downloadManager;

	View pointTimeRoot;
	TextView pointTimeText;

	private FaqDialog faqDialog;

	private LinearLayout videoLayout;

	String siteCourseId;
	String cwareId;
	private String cwareUrl;
	private String courseName;

	String subjectId;

	StudyAction studyAction;
	PlayList playList;
	PlayerUtils playerUtils;

	/**
	 * Playback second last recorded by syncPaperPosition. reportStudySegment uses it as the end of
	 * the segment being closed, and saveStudyAction hands it to the paper view.
	 */
	int lastPlaySecond = 0;
	/**
	 * Computed from the subject and user in readIntentExtras. It decides whether study records are
	 * saved, hides the pay button, and lets non-free lectures open.
	 */
	boolean isOnlineStudy;

	/**
	 * True from startPointTime until onPointTimeClosed. While it is set, startPlay pauses instead
	 * of starting.
	 */
	boolean inPointTime = false;
	/**
	 * Cleared before this screen hands control to an exercise, login, Q&A or purchase screen.
	 */
	protected boolean suspendAuto = true;

	/**
	 * A value of -1 means no horizontal drag is in progress. seekByRatio records the starting
	 * position on the first drag step, and resetSeekState sets it back to -1.
	 */
	private int dragStartPos = -1;

	String logTag = "PlayController";
	/**
	 * Number of onPlayTick calls made while playing since the last segment report.
	 * reportStudySegment uses it to work out where the segment began and then resets it to 0.
	 */
	private int secondsPlayed = 0;
	String playSpeed = "1.0";

	private ExercisePopup exercisePopup;
	ExerciseController exerciseController;
	PointTimeManager pointTimeManager;
	PointTimePopup pointTimePopup;
	SettingPopup settingPopup;
	SidePopup sidePopup;
	private SpeedPopup speedPopup;

	Handler handler;

	PopupWindow popupWindow;
	VideoPlayer videoPlayer;
	PaperForClass paperView;
	VideoListAdapter videoListAdapter;
	ListView videoListView;
	Button translucentBtn;
	private TextView titleText;
	StudyTimeRecorder studyTimeRecorder;
	private boolean usesVitamio;
	PlayerLoadingView loadingView;
	SideBar sideBar;

	/**
	 * Each array holds {start, end} as percentages for one volume or brightness gesture. A -1 in
	 * slot 0 means no gesture has started. resetSeekState clears only slot 0, and slot 1 is
	 * overwritten on the first step of the next gesture.
	 */
	private int[] volumeRange = { -1, -1 };
	private int[] brightRange = { -1, -1 };

	@Override
	protected void initData() {
		// The study record starts out marked unfinished. prepareStudyAction and reportStudySegment
		// fill in the rest of its fields later.
		studyAction = new StudyAction();
		studyAction.setFinished("0");
		// Everything after this line reads the current video and its ids from the play list, so it
		// has to be built first.
		playList = new PlayList(videoIndex, videoList);
		startClockTimer();
		addOverlayView();
		initHandler();
		initVideoPlayer();
		localBroadcast = LocalBroadcastManager.getInstance(context);
		studyTimeRecorder = new StudyTimeRecorder(context, AppConfig.getUid(), cwareId, subjectId);
		// Multi-threaded downloads get four retries. Single-threaded downloads get two.
		int retryTimes = DownloadConfig.isMultiThread() ? 4 : 2;
		downloadManager = new DownloadManager(context, retryTimes, SplashActivity.class,
				new AndroidDownloadDbFactory(context));
		courseName = getIntent().getStringExtra("cName");

		paperView = new PaperForClass(context);
		// The paper view needs the current video and paper ids from the play list to find its
		// notes. openVideo repeats this init and load each time the lecture changes.
		paperView.init(cwareId, cwareUrl, playList.getVideoId(), playList.getPaperId());
		paperView.loadPaper();
		paperView.setBasePaperListener(paperCallback);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		paperLayout.addView(paperView, params);

		videoListAdapter = new VideoListAdapter(context, playList.getVideos());
		videoListView.setAdapter(videoListAdapter);

		titleText.setText(playList.getCurrentVideo().getVideoName());

		// The download state stored in the database decides whether the play list prepares a local
		// file or a stream, starting at position 0. A media type of 0 opens the video view, and
		// any other value opens the paper view.
		int downloadState = CourseDb
				.getDownloadState(cwareId, playList.getVideoId());
		playList.prepare(downloadState, 0);
		if (playList.getMediaType() == 0) {
			showVideoMode();
		} else {
			showPaperMode();
		}

		// Online-study users never see the pay button.
		if (isOnlineStudy) {
			payBtn.setVisibility(View.GONE);
		}
		if (CourseService.isSpecialSubject(subjectId)) {
			videoPlayer.setChannel(AppConfig.getChannel());
		}

		// Hands the chosen player to the base activity.
		bindPlayer(videoPlayer);
	}

	/**
	 * 请求课程信息
	 */
	final void requestCourseInfo() {
		// The course request is sent only for online study when the purchase state is not 1. It is
		// queued under logTag, so onDestroy's cancelRequests(logTag) drops it if it is still
		// pending.
		int purchaseState = CourseDb.getPurchaseState(subjectId, AppConfig.getUid());
		if (isOnlineStudy && purchaseState != 1) {
			String deviceId = DeviceUtil.getDeviceId(context);
			CourseRequest request = new CourseRequest(deviceId, siteCourseId, new CourseRequest.Callback() {
				@Override
				public void onResult(boolean success) {
					Logger.info(logTag, "course request result=" + success);
				}
			}, null);
			BaseApplication.getInstance().addToRequestQueue(request, logTag);
		}
	}

	/**
	 * 初始化考点管理类
	 */
	final void initPointTimeManager() {
		// Needs the handler and the play list, which initData sets up. playStateListener lets the
		// exercise code pause and resume this player.
		pointTimeManager = new PointTimeManager(this, siteCourseId, handler);
		pointTimeManager.setPlayStateListener(playStateListener);
		pointTimeManager.load(cwareId, playList.getVideoId());
	}

	/**
	 * 初始化播放器
	 */
	private void initVideoPlayer() {
		// Vitamio is used only when the hasVitamio config value is not "false", the system-player
		// preference is off, the CPU is supported, and the player library is already installed.
		// Every other path falls back to LocalVideoPlayer. On API levels below 11, that fallback
		// sets the surface to push buffers. The speed button is hidden only in the first branch,
		// when config disables Vitamio entirely.
		if (properties.getProperty("hasVitamio").equals("false")) {
			usesVitamio = false;
			if (Build.VERSION.SDK_INT < 11) {
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			videoPlayer = new LocalVideoPlayer(context, 0, playList);
			speedButton.setVisibility(View.GONE);
		} else {
			// 判断是否支持Vitamio解析视频格式
			setVitamioSupported(CPUUtils.isVitamioSupport());
			// 如果App配置信息中设置了使用系统播放器
			if (AppPreferences.getInstance().isSystemPlayer()) {
				usesVitamio = false;
				if (Build.VERSION.SDK_INT < 11) {
					surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				}
				videoPlayer = new LocalVideoPlayer(context, 0, playList);
			} else if (isVitamioSupported()) {
				if (Vitamio.hasLibPlayer(context)) {
					usesVitamio = true;
					// A negative saved pixel format lets CPUUtils choose one. A saved value of 1
					// selects RGBA_8888, and any other non-negative value selects RGB_565.
					if (AppPreferences.getInstance().getPixelFormat() < 0) {
						CPUUtils.setPixelFormat(surfaceHolder);
					} else {
						surfaceHolder.setFormat(AppPreferences.getInstance().getPixelFormat() != 1 ? PixelFormat.RGB_565 : PixelFormat.RGBA_8888);
					}
					videoPlayer = new VitamioVideoPlayer(context, 0, playList);
					// The saved playback speed is restored only for the Vitamio player.
					playbackSpeed = AppPreferences.getInstance().getPlaySpeed();
				} else {
					usesVitamio = false;
					if (Build.VERSION.SDK_INT < 11) {
						surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					}
					videoPlayer = new LocalVideoPlayer(context, 0, playList);
				}
			} else {
				usesVitamio = false;
				if (Build.VERSION.SDK_INT < 11) {
					surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				}
				videoPlayer = new LocalVideoPlayer(context, 0, playList);
			}
		}
		// Player status changes only reach basePlayerListener, which logs them.
		videoPlayer.setStatusListener(basePlayerListener);
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.player_layout);
	}

	/**
	 * Only logs the status. The surface callbacks also send it -3 when the surface is created and
	 * -2 when it is destroyed.
	 */
	private PlayerStatusListener basePlayerListener = new PlayerStatusListener() {
		@Override
		public void onStatusChanged(int status) {
			Logger.info(logTag, "onStatusChanged " + status);
		}
	};

	/**
	 * 获取数据统计标识
	 */
	final String getStatTag() {
		// Builds a tag of "video_" or "audio_" followed by the stream URL when playing online, or
		// "local" otherwise. For example, an offline video gives "video_local". If anything
		// throws, the source part becomes "", so the result is just the prefix or an empty string.
		String playType = "";
		String playSource;
		try {
			playType = playList.getMediaType() == 0 ? "video_" : "audio_";
			playSource = videoPlayer != null && videoPlayer.isOnline() ? playList.getUrl() : "local";
		} catch (Exception e) {
			e.printStackTrace();
			playSource = "";
		}
		return playType + playSource;
	}

	/**
	 * A player event first pauses playback, then shows the point-time popup for the given type
	 * code.
	 */
	PlayerEventListener playerEventListener = new PlayerEventListener() {
		@Override
		public void onPlayEvent(int type) {
			pausePlay();
			showPointTimePopup(type);
		}
	};

	@Override
	protected void initViews() {
		// Must run before initData, which uses almost every view found here.
		playerContainer = (ViewGroup) findViewById(R.id.fl_player_layout);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();
		noteBtn = (Button) findViewById(R.id.note_btn);
		paperBtn = (Button) findViewById(R.id.paper_btn);
		paperLayout = (LinearLayout) findViewById(R.id.paperView);
		videoListBtn = (TextView) findViewById(R.id.videolist_btn);
		downloadBtn = (TextView) findViewById(R.id.download_btn);
		faqBtn = (TextView) findViewById(R.id.faq_btn);
		examBtn = (TextView) findViewById(R.id.exam_btn);
		btnLine = findViewById(R.id.v_btn_line);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		seekBar = (SeekBar) findViewById(R.id.trackSeekbar);
		progressTextView = (TextView) findViewById(R.id.progressTextView);
		translucentBtn = (Button) findViewById(R.id.translucentButton);
		videoListView = (ListView) findViewById(R.id.videoListView);
		titleLayout = (ViewGroup) findViewById(R.id.title_layout);
		controlLayout = (ViewGroup) findViewById(R.id.controlLayout);
		toolsLayout = (ViewGroup) findViewById(R.id.tools_layout);
		payBtn = (Button) findViewById(R.id.payButton);
		loadingView = (PlayerLoadingView) findViewById(R.id.loadingView);
		speedButton = findViewById(R.id.speed_btn);
		playButton = findViewById(R.id.playButton);
		previousButton = findViewById(R.id.previousButton);
		nextButton = findViewById(R.id.nextButton);
		backButton = findViewById(R.id.backButton);
		// Enlarges the back button's tap area beyond its visible bounds.
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		showToolButton = findViewById(R.id.player_show_tool_btn);
		titleText = (TextView) findViewById(R.id.titleTextView);
		sysTimeText = (TextView) findViewById(R.id.sysTimeText);
		batteryImage = (ImageView) findViewById(R.id.sysBatteryImage);
		videoLayout = (LinearLayout) findViewById(R.id.video_layout);
		fullScreenBtn = (ImageView) findViewById(R.id.video_full);
		settingBtn = (Button) findViewById(R.id.video_setting);
		lockImage = (ImageView) findViewById(R.id.imageLock);
		brightVolumeLayout = (ViewGroup) findViewById(R.id.bright_volume_layout);
		brightVolumeTitle = (TextView) findViewById(R.id.bright_volume_title_text);
		brightVolumeValue = (TextView) findViewById(R.id.bright_volume_value_text);
		progressImage = (ImageView) findViewById(R.id.play_progress_image);
		progressText = (TextView) findViewById(R.id.play_progress_text);
		progressLayout = (ViewGroup) findViewById(R.id.play_progress_layout);
		settingMoreBtn = (ImageView) findViewById(R.id.setting_more);
		ViewUtil.expandTouchArea(settingMoreBtn, 100, 100, 0, 100);

		// The point-time layout is inflated once, detached from any parent.
		pointTimeRoot = View.inflate(context, R.layout.pointime_popu_layout, null);
		pointTimeText = (TextView) pointTimeRoot.findViewById(R.id.text01);
	}

	/**
	 * 添加透明蒙层
	 */
	private void addOverlayView() {
		// The overlay is added only when the overlay-mode preference is 0. It fills the container
		// and sits on top of the video, so any tap on it toggles the controls.
		if (AppPreferences.getInstance().getOverlayMode() == 0) {
			overlayView = new ImageView(this);
			overlayView.setOnClickListener(overlayClickListener);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			playerContainer.addView(overlayView, params);
		}
	}

	private OnClickListener overlayClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (controlLayout.getVisibility() == View.VISIBLE) {
				hideController();
			} else {
				showController();
			}
		}
	};

	private OnClickListener lockClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// When the screen is locked, tapping the lock icon shows the controls. Otherwise it
			// hides them.
			if (screenLocked) {
				showController();
			} else {
				hideController();
			}
		}
	};

	private OnClickListener fullScreenListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showVideoMode();
		}
	};

	private OnClickListener settingClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored while the screen is locked. Otherwise the controls are hidden so the
			// settings popup is not covered.
			if (isLocked()) {
				return;
			}
			hideController();
			showSettingPopup();
		}
	};

	private OnClickListener moreClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isLocked()) {
				return;
			}
			hideController();
			showSettingPopup();
		}
	};

	@Override
	protected void initListeners() {
		// The base class registers its own listeners first. These calls then add the
		// screen-specific buttons.
		super.initListeners();
		paperBtn.setOnClickListener(paperClickListener);
		noteBtn.setOnClickListener(noteClickListener);
		videoListBtn.setOnClickListener(videoListClickListener);
		faqBtn.setOnClickListener(faqClickListener);
		examBtn.setOnClickListener(examClickListener);
		downloadBtn.setOnClickListener(downloadClickListener);

		videoListView.setOnItemClickListener(videoItemClickListener);
		translucentBtn.setOnClickListener(translucentClickListener);
		showToolButton.setOnClickListener(playerToolClickListener);
		payBtn.setOnClickListener(payClickListener);

		fullScreenBtn.setOnClickListener(fullScreenListener);
		settingBtn.setOnClickListener(settingClickListener);
		lockImage.setOnClickListener(lockClickListener);
		settingMoreBtn.setOnClickListener(moreClickListener);
		sideBar.setOnTouchChangedListener(sideBarListener);
	}

	protected void initHandler() {
		// Created on the thread that runs initData. The only message handled is 131072, which
		// onPlayClick posts 10 seconds after playback resumes so the controls hide themselves.
		// onDestroy removes any pending messages.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 131072:
					// 开始播放一段时间后隐藏控制栏
					hideController();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 视频进入考点页面
	 */
	private void showPointTimePopup(int type) {

		// The popup is created once and reused, and it is filled in only when it is not already
		// showing. Type 1 with exercise points loaded shows the exercise button and a countdown
		// with auto-next forced on. Type 1 without points hides the button and follows the user's
		// auto-next preference. Types 2 and 3 only set failure text and a tip.
		if (pointTimePopup == null) {
			pointTimePopup = new PointTimePopup(context, pointTimePopupListener);
		}
		if (!pointTimePopup.isShowing()) {
			View parent = findViewById(R.id.fl_player_layout);
			pointTimePopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
			switch (type) {
			case 1:
				if (pointTimeManager != null && pointTimeManager.pointTimes != null
						&& !pointTimeManager.pointTimes.isEmpty()) {
					pointTimePopup.getActionButton().setText("随堂练习");
					pointTimePopup.getActionButton().setVisibility(View.VISIBLE);
					pointTimePopup.getMessageText().setText("您可以做一做本课件相关知识点的练习巩固学习效果");
					pointTimePopup.setAutoNext(true);
					pointTimePopup.startCountdown();
					pointTimePopup.getActionButton().setEnabled(true);
				} else { // 未配置考点
					pointTimePopup.getActionButton().setVisibility(View.GONE);
					pointTimePopup.getMessageText().setText("本节课已完成，即将进入下一讲。");
					if (AppPreferences.getInstance().isAutoNext()) {
						pointTimePopup.setAutoNext(true);
					} else {
						pointTimePopup.setAutoNext(false);
					}
					pointTimePopup.startCountdown();
				}
				break;
			case 2:
				pointTimePopup.getMessageText().setText("视频读取失败\n可能是网络不稳定导致，请重试。");
				pointTimePopup.getTipText().setText("小提示：课件下载到手机上听课会更流畅。");
				break;
			case 3:
				pointTimePopup.getMessageText().setText("课件已经损坏，系统已经自动复原到未下载状态。\n请重新下载，或者使用在线学习");
				pointTimePopup.getTipText().setText(
						"小提示：系统管理软件可能会将课件视为大文件提示删除，请在使用这类应用时注意。");
				break;
			default:
				break;
			}
		}
	}

	private OnClickListener pointTimePopupListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissPointTimePopup();
			// The action button opens the exercise. Any other click inside the popup resumes
			// playback without seeking.
			if (pointTimePopup != null && v == pointTimePopup.getActionButton()) { // 随堂练习
				showPointTimeView();
			} else {
				onPointTimeClosed(-1);
			}
		}
	};

	/**
	 * 关闭考点页面
	 */
	final void dismissPointTimePopup() {
		// Unlike the setting, side and speed popups, this instance is kept after dismissal and
		// reused. Errors during dismissal are logged.
		try {
			if (pointTimePopup != null && pointTimePopup.isShowing()) {
				pointTimePopup.dismiss();
			}
		} catch (Exception e) {
			Logger.error(logTag, e.toString());
		}
	}

	@Override
	public boolean isVitamioSupported() {
		return super.isVitamioSupported();
	}

	/**
	 * 设置弹出窗口
	 */
	final void showSettingPopup() {
		// Created lazily. dismissSettingPopup drops the instance, so the next open builds a fresh
		// one.
		if (settingPopup == null) {
			settingPopup = new SettingPopup(context, settingPopupListener);
		}
		if (!settingPopup.isShowing()) {
			View parent = findViewById(R.id.fl_player_layout);
			settingPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.START, 0, 0);
		}
	}

	private OnClickListener settingPopupListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any click inside the settings popup repaints its four colour swatches.
			applySettingColors();
		}
	};

	/**
	 * 关闭设置弹出窗口
	 */
	final void dismissSettingPopup() {
		try {
			if (settingPopup != null && settingPopup.isShowing()) {
				settingPopup.dismiss();
				settingPopup = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 侧边弹出窗口
	 */
	final void showSidePopup() {
		// The popup is sized from the title bar height. The point-time entry is added only when
		// exercise points are loaded.
		if (sidePopup == null) {
			sidePopup = new SidePopup(context, titleLayout.getHeight());
		}
		if (pointTimeManager != null && pointTimeManager.pointTimes != null
				&& !pointTimeManager.pointTimes.isEmpty()) {
			sidePopup.showPointTimeEntry();
		}
		if (!sidePopup.isShowing()) {
			View parent = findViewById(R.id.fl_player_layout);
			sidePopup.showAtLocation(parent, Gravity.START, 0, 0);
		}
	}

	/**
	 * 关闭侧边弹出窗口
	 */
	final void dismissSidePopup() {
		try {
			// Dropping the instance after dismissal means the next showSidePopup rebuilds it and
			// checks the point-time entry again.
			if (sidePopup != null && sidePopup.isShowing()) {
				sidePopup.dismiss();
				sidePopup = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置页面定制主题色
	 */
	final void applySettingColors() {
		// Requires settingPopup to be non-null. It is called only from that popup's own click
		// listener.
		settingPopup.findView(R.id.video_backSecond).setBackgroundColor(
				getResources().getColor(R.color.colorSecond));
		settingPopup.findView(R.id.video_backFourth).setBackgroundColor(
				getResources().getColor(R.color.colorFourth));
		settingPopup.findView(R.id.video_backThrid).setBackgroundColor(
				getResources().getColor(R.color.colorThird));
		settingPopup.findView(R.id.video_backDefault).setBackgroundColor(
				getResources().getColor(R.color.colorDefault));
	}

	/**
	 * 显示随堂练习的习题
	 */
	protected void showPointTimeView() {
		// Exercise type is 0 in video mode or whenever the media type is not 1. It is 1 only in
		// paper mode with media type 1. The popup's close callback passes its seek value on to
		// onPointTimeClosed, and startPointTime shows the popup, starts its timer and sets
		// inPointTime.
		suspendAuto = false;
		int exerciseType = videoMode || playList.getMediaType() != 1 ? 0 : 1;
		exercisePopup = new ExercisePopup(context, exerciseType, cwareId,
				playList.getVideoId(), videoPlayer.getCurrentPosition(), AppConfig.getUid());
		exercisePopup.setListener(new ExercisePopup.OnExerciseListener() {
			@Override
			public void onClose(int seekSeconds) {
				onPointTimeClosed(seekSeconds);
			}
		});
		playerContainer.addView(exercisePopup.getView());
		startPointTime();
	}

	/**
	 * 显示问答列表
	 */
	final void showFaqDialog() {
		// The dialog is created once. Its callback is set again and its list reloaded for the
		// current course on each open.
		if (faqDialog == null) {
			faqDialog = new FaqDialog(context);
		}
		faqDialog.setCallback(faqItemListener);
		faqDialog.load(siteCourseId);
	}

	/**
	 * 打开发表问答页面
	 */
	final void openFaqAsk() {
		// The notes anchor is the paper section that contains the current playback second. The URL
		// built from it goes to the ask screen. Request code 4097 makes onActivityResult clear the
		// player's suspended flag on return. The "cName" extra joins course and lecture names with
		// ">" when a course name exists, and otherwise holds only the lecture name.
		suspendAuto = false;
		Intent intent = new Intent(context, FaqAskLandscapeActivity.class);
		intent.putExtra("type", 3);
		intent.putExtra("siteCourseID", CourseUtil.getSiteCourseId(siteCourseId));
		intent.putExtra("QNo", StringUtil.parseId(playList.getVideoId()));
		String imageApi = ConfigManager.getInstance().getProperties().getProperty("imageapi");
		String point = paperView.getTimelist().findDivId(videoPlayer.getCurrentPosition() / 1000); // 获取当前播放时间点
		String url = PaperUrlBuilder.build(
				paperView.isNewPaper(), imageApi, cwareUrl, point, cwareId, playList.getVideoId());
		intent.putExtra("url", url);
		intent.putExtra("type", 3);
		intent.putExtra("from", "<<" + courseName + ">>" + playList.getCurrentVideo().getVideoName());
		if (StringUtil.isNotEmpty(courseName)) {
			intent.putExtra("cName", courseName + ">" + playList.getCurrentVideo().getVideoName());
		} else {
			intent.putExtra("cName", playList.getCurrentVideo().getVideoName());
		}
		startActivityForResult(intent, 4097);
	}

	private ResultCallback<String> faqItemListener = new ResultCallback<String>() {
		@Override
		public void onResult(String data) {
			openFaqAsk();
		}
	};

	private OnClickListener videoListClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			videoListView.setVisibility(View.VISIBLE);
			translucentBtn.setVisibility(View.VISIBLE);
		}
	};

	private OnClickListener faqClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The pause is logged only when the player is prepared. The Q&A dialog and the
			// controls are shown in either case.
			if (videoPlayer != null && videoPlayer.isPrepared()) {
				pausePlay();
				try {
					EventLogger.logEvent(AppConfig.getUid(), cwareId,
							playList.getCurrentVideo().getVideoId(), EventType.PAUSE,
							"" + videoPlayer.getCurrentPosition() / 1000, "", "", "", "", getStatTag());
				} catch (Exception e) {
					Logger.error(logTag, e.toString());
				}
			}
			showFaqDialog();
			showController();
		}
	};

	/**
	 * 打开随堂练习
	 */
	private OnClickListener examClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Pauses before the exercise opens. startPlay would also refuse to play while
			// inPointTime is set.
			pausePlay();
			showPointTimeView();
		}
	};

	private OnClickListener paperClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Switches between the paper view and the video view, based on the current mode.
			if (videoMode) {
				showPaperMode();
			} else {
				showVideoMode();
			}
		}
	};

	private OnClickListener noteClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			openFaqAsk();
		}
	};

	private OnClickListener translucentClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			videoListView.setVisibility(View.GONE);
			translucentBtn.setVisibility(View.GONE);
		}
	};

	private OnClickListener playerToolClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showSidePopup();
		}
	};

	private OnClickListener payClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logged-in users go to course selection. Everyone else goes to login first.
			if (AppConfig.isLoggedIn()) {
				openMajorSelect();
			} else {
				openLogin();
			}
		}
	};

	private OnClickListener downloadClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			downloadCurrentVideo();
		}
	};

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	final void downloadCurrentVideo() {
		final CourseVideo currentVideo = playList.getCurrentVideo();
		DownloadTask downloadTask = new DownloadTask(currentVideo.getCwareId(), currentVideo.getVideoId());
		final int addonFlag = DownloadPathUtil.getAddonType(currentVideo);
		currentVideo.setDownloadTask(downloadTask);
		if (downloadManager.getTasks().contains(downloadTask)) {
			ToastUtil.show(context, "正在下载中");
		} else if (currentVideo.getDownloadStatus() == 0) {
			if (!NetUtil.isWifi(context)) {
				if (DownloadConfig.isWifiOnly()) {
					// 如果是非wifi模式，不让进行下载
					showWifiOnlyDialog();
				} else {
					// 如果允许非wifi模式进行下载，弹出提示用户消耗流量的对话框
					final ConfirmDialog noticeDialog = new ConfirmDialog(context);
					noticeDialog.show();
					ConfirmDialog.ContentView views = noticeDialog.getContentView();
					String msg = "请确认" + "\n" + "您将使用流量进行下载，运营商可能会收取流量费用，请确认是否继续";
					SpannableString ss = new SpannableString(msg);
					// The heading before the newline is drawn at 18 dp. Everything after it is 12
					// dp, and the +1 skips the newline character itself.
					ss.setSpan(new AbsoluteSizeSpan(18, true), 0, "请确认".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new AbsoluteSizeSpan(12, true), "请确认".length() + 1, msg.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					views.messageText.setText(ss);
					views.cancelButton.setText("取消");
					views.confirmButton.setText("继续用流量下载");
					views.cancelButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							noticeDialog.dismiss();
						}
					});
					views.confirmButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							noticeDialog.dismiss();
							String parentPath = DownloadPathUtil.getDownloadRoot(context);
							if (StringUtil.isNotEmpty(parentPath)) {
								startDownload(currentVideo, parentPath, addonFlag);
							}
						}
					});
				}
			} else {
				String parentPath = DownloadPathUtil.getDownloadRoot(context);
				if (StringUtil.isNotEmpty(parentPath)) {
					startDownload(currentVideo, parentPath, addonFlag);
				}
			}
		} else if (currentVideo.getDownloadStatus() == 1) {
			ToastUtil.show(context, "已下载");
		} else if (currentVideo.getDownloadStatus() == 4) {
			// 暂停下载-》继续下载
			if (!NetUtil.isWifi(context)) {
				if (DownloadConfig.isWifiOnly()) {
					// 如果是非wifi模式，不让进行下载
					showWifiOnlyDialog();
				} else {
					// 如果允许非wifi模式进行下载，弹出提示用户消耗流量的对话框
					final ConfirmDialog noticeDialog = new ConfirmDialog(context);
					noticeDialog.show();
					ConfirmDialog.ContentView views = noticeDialog.getContentView();
					String msg = "请确认" + "\n" + "您将使用流量进行下载，运营商可能会收取流量费用，请确认是否继续";
					SpannableString ss = new SpannableString(msg);
					ss.setSpan(new AbsoluteSizeSpan(18, true), 0, "请确认".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new AbsoluteSizeSpan(12, true), "请确认".length() + 1, msg.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					views.messageText.setText(ss);
					views.cancelButton.setText("取消");
					views.confirmButton.setText("继续用流量下载");
					views.cancelButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							noticeDialog.dismiss();
						}
					});
					views.confirmButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							noticeDialog.dismiss();
							String parentPath = DownloadPathUtil.getDownloadRoot(context);
							if (StringUtil.isNotEmpty(parentPath)) {
								continueDownload(currentVideo, parentPath);
							}
						}
					});
				}
			} else {
				// 继续下载
				String parentPath = DownloadPathUtil.getDownloadRoot(context);
				if (StringUtil.isNotEmpty(parentPath)) {
					continueDownload(currentVideo, parentPath);
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private void showWifiOnlyDialog() {
		final ConfirmDialog noticeDialog = new ConfirmDialog(context);
		noticeDialog.show();
		ConfirmDialog.ContentView views = noticeDialog.getContentView();
		String msg = "请确认" + "\n" + "为节省流量费用，系统设置了仅在wifi环境下下载，如需用流量下载，请到“我的”-“设置”-“下载设置”中进行调整。";
		SpannableString ss = new SpannableString(msg);
		ss.setSpan(new AbsoluteSizeSpan(18, true), 0, "请确认".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(12, true), "请确认".length() + 1, msg.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		views.messageText.setText(ss);
		views.confirmButton.setText("知道了");
		views.cancelButton.setVisibility(View.GONE);
		LinearLayout layout1 = (LinearLayout) views.getChildAt(2);
		layout1.removeViewAt(1);
		Logger.info(logTag, "checkAvalilableDownloadPath中网络设置不对");
	}

	@SuppressLint("ShowToast")
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private void showPrepareDownloadDialog(int prepareDate) {
		final ConfirmDialog noticeDialog = new ConfirmDialog(context);
		noticeDialog.show();
		ConfirmDialog.ContentView views = noticeDialog.getContentView();
		String msg = "抱歉" + "\n" + "您的下载文件正在准备中，还有" + prepareDate + "日即可下载";
		SpannableString ss = new SpannableString(msg);
		ss.setSpan(new AbsoluteSizeSpan(18, true), 0, "抱歉".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(12, true), "抱歉".length() + 1, msg.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		views.messageText.setText(ss);
		views.cancelButton.setText("申请提前开通");
		views.confirmButton.setText("耐心等待");
		noticeDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				noticeDialog.dismiss();
			}
		});
	}

	/**
	 * @param downloadType
	 *            下载附件的类型
	 */
	private void startDownload(CourseVideo currentVideo, String parentPath, int downloadType) {
		// An empty URL means the file is not ready, and nothing is queued. Zip files get ".zip"
		// added to the file name and signed query parameters: pkey (a hash of uid, formatted date
		// and a fixed suffix), uid and ptime. The parameters are joined with "?" or "&" depending
		// on whether the URL already has a query. For example, ".../a.zip" becomes
		// ".../a.zip?pkey=...&uid=...&ptime=...". Other files may be URL-encoded, depending on
		// config.
		currentVideo.setAddonType(downloadType);
		String downUrl = DownloadUrlBuilder.build(
				currentVideo, downloadType, AppConfig.getSessionId());
		if (StringUtil.isEmpty(downUrl)) {
			ToastUtil.show(context, "您要下载的文件正在制作中，暂不提供下载！");
		} else {
			if (downUrl.contains(".zip")) {
				currentVideo.setFileName(currentVideo.getVideoName() + ".zip");
				String userId = AppConfig.getUid();
				String linuxDate = DateUtil.format(new Date());
				String pkey = HashUtil.hash(userId + linuxDate + "SIGN_KEY_PLACEHOLDER");
				if (downUrl.contains("?")) {
					downUrl += "&pkey=" + pkey + "&uid=" + userId + "&ptime="
							+ linuxDate;
				} else {
					downUrl += "?pkey=" + pkey + "&uid=" + userId + "&ptime="
							+ linuxDate;
				}
				currentVideo.setDownloadUrl(downUrl);
			} else {
				currentVideo.setFileName(currentVideo.getVideoName());
				if (DownloadConfig.isEncodeUrl()) {
					currentVideo.setDownloadUrl(StringUtil.encodeUrl(downUrl));
				} else {
					currentVideo.setDownloadUrl(downUrl);
				}
			}
			fillCourseVideo(currentVideo);
			// A path and database row are created only when the video has no stored path yet, as
			// root/cwareId/parsedVideoId. A video that already has a path keeps it.
			if (StringUtil.isEmpty(currentVideo.getDownloadPath())) {
				String outPutFilePath = parentPath + File.separator + currentVideo.getCwareId()
						+ File.separator + StringUtil.parseId(currentVideo.getVideoId());
				CourseDb.insertDownload(cwareId, currentVideo.getVideoId(), downloadType, AppConfig.getUid(),
						outPutFilePath, "0");
				currentVideo.setDownloadPath(outPutFilePath);
			}
			try {
				EventLogger.logDownload(AppConfig.getUid(), cwareId, currentVideo.getVideoId());
			} catch (Exception e) {
				Logger.error(logTag, e.toString());
			}
			downloadManager.add(currentVideo);
			ToastUtil.show(context, "开始下载");
		}
	}

	private void continueDownload(CourseVideo currentVideo, String parentPath) {
		// Rebuilds the URL the same way startDownload does, using the attachment type worked out
		// from the video itself.
		String downUrl = DownloadUrlBuilder.build(
				currentVideo, DownloadPathUtil.getAddonType(currentVideo), AppConfig.getSessionId());
		if (StringUtil.isEmpty(downUrl)) {
			ToastUtil.show(context, "您要下载的文件正在制作中，暂不提供下载！");
			Logger.info(logTag, "启动继续下载时downloadUrl=" + downUrl);
		} else {
			if (downUrl.contains(".zip")) {
				currentVideo.setFileName(currentVideo.getVideoName() + ".zip");
				String userId = AppConfig.getUid();
				String linuxDate = DateUtil.format(new Date());
				String pkey = HashUtil.hash(userId + linuxDate + "SIGN_KEY_PLACEHOLDER");
				if (downUrl.contains("?")) {
					downUrl += "&pkey=" + pkey + "&uid=" + userId + "&ptime="
							+ linuxDate;
				} else {
					downUrl += "?pkey=" + pkey + "&uid=" + userId + "&ptime="
							+ linuxDate;
				}
				currentVideo.setDownloadUrl(downUrl);
			} else {
				currentVideo.setFileName(currentVideo.getVideoName());
				if (DownloadConfig.isEncodeUrl()) {
					currentVideo.setDownloadUrl(StringUtil.encodeUrl(downUrl));
				} else {
					currentVideo.setDownloadUrl(downUrl);
				}
			}
			fillCourseVideo(currentVideo);
			// 原下载目录空间不足时改用新目录
			if (!StorageUtil.hasEnoughSpace(currentVideo.getDownloadPath().substring(0,
					currentVideo.getDownloadPath().lastIndexOf("/")), 300)) {
				String outPutFilePath = parentPath + File.separator + currentVideo.getCwareId()
						+ File.separator + StringUtil.parseId(currentVideo.getVideoId());
				CourseDb.updateDownloadPath(cwareId, currentVideo.getVideoId(), AppConfig.getUid(), outPutFilePath);
				currentVideo.setDownloadPath(outPutFilePath);
			}
			downloadManager.add(currentVideo);
			ToastUtil.show(context, "继续下载");
		}
	}

	private OnItemClickListener videoItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is checked against videoList, and the old player is reset before the
			// index changes. The adapter is refreshed only when openVideo reports success. The
			// list and its backdrop close whatever the outcome.
			if (position >= 0 && position < videoList.size()) {
				if (videoPlayer != null) {
					videoPlayer.reset();
				}
				playList.setCurrentIndex(position);
				if (openVideo(0)) {
					videoListAdapter.notifyDataSetChanged();
				}
			}
			videoListView.setVisibility(View.GONE);
			translucentBtn.setVisibility(View.GONE);
		}
	};

	protected String getPlayTypeTag() {
		// Same format as getStatTag, except that any exception leaves the whole tag as "".
		String flag = "";
		try {
			String mediaSource = playList.getMediaType() == 0 ? "video_" : "audio_";
			flag = mediaSource + (videoPlayer.isOnline() ? playList.getUrl() : "local");
		} catch (Exception e) {
		}
		return flag;
	}

	final void saveStudyAction() {
		// The paper view builds the study record from lastPlaySecond. It is stored only for online
		// study, and exceptions are swallowed.
		PaperStudyAction newAction;
		try {
			if (paperView != null) {
				newAction = paperView.getStudyAction(lastPlaySecond, AppConfig.getUid(),
						getPlayTypeTag());
				if (isOnlineStudy && newAction != null) {
					StudyRecordService.savePaperStudyAction(newAction);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 构建播放记录实体
	protected void prepareStudyAction(int seekSecond, String flag) {
		// Offsets under 3 seconds count as starting from the beginning. For example, a seek to 2
		// is stored as 0.
		if (seekSecond < 3)
			seekSecond = 0; // 小于3秒，按0记录
		studyAction.setBeginSecond(seekSecond + "");
		studyAction.setCwareId(cwareId);
		studyAction.setVideoId(playList.getCurrentVideo().getVideoId());
		studyAction.setUid(AppConfig.getUid());
		studyAction.setFlag(flag + "");
		studyAction.setStartTime(System.currentTimeMillis() + "");
		studyAction.setDate(DateUtil.format(new Date()));
	}

	/**
	 * Closes the current study segment. begin = lastPlaySecond - (int)(secondsPlayed × speed) - 3,
	 * floored at 0, and end = lastPlaySecond + 5. For example, with lastPlaySecond 120, 30 ticks
	 * and speed "1.5", that gives 120 - 45 - 3 = 72 and end 125. A speed that cannot be parsed
	 * counts as 1.0. Nothing is saved when no ticks occurred. Whenever studyAction exists, the
	 * counter is reset, so the next segment starts fresh.
	 */
	private void reportStudySegment(int lastPlaySecond) {
		try {
			if (studyAction != null) {
				if (secondsPlayed > 0) {// 上个分段播放了内容才需要分段
					// This local speed hides the playSpeed field and is read from the study record
					// instead.
					Double playSpeed = 1.0;
					try {
						playSpeed = Double.valueOf(studyAction.getSpeed());
					} catch (Exception e) {
					}
					int intBeginSeconds = (lastPlaySecond - (int) (secondsPlayed * playSpeed)) - 3;
					if (intBeginSeconds < 0) {
						intBeginSeconds = 0;
					}
					int intEndSeconds = lastPlaySecond + 5;
					if (intEndSeconds > intBeginSeconds) {
						studyAction.setBeginSecond(intBeginSeconds + "");
						studyAction.setEndSecond(intEndSeconds + "");
						studyAction.setLastSecond(intEndSeconds + "");
						studyAction.setUpdateTime(System.currentTimeMillis() + "");
						// 记录课件的播放记录
						StudyRecordService.saveStudyAction(studyAction);
					}
				}
				secondsPlayed = 0;
			}
		} catch (Exception e) {
			Logger.error(logTag, e.toString());
		}
	}

	final void showPaperMode() {
		// videoMode is read by the paper button toggle, by showController to decide the lock icon,
		// and by showPointTimeView to pick the exercise type.
		videoMode = false;
		paperLayout.setVisibility(View.VISIBLE);
		paperBtn.setVisibility(View.VISIBLE);
		paperBtn.setText("视频");
		progressTextView.setTextColor(getResources().getColor(R.color.player_paper_time_text));
		showToolButton.setVisibility(View.VISIBLE);
		videoLayout.setVisibility(View.VISIBLE);
		lockImage.setVisibility(View.GONE);
		// The notes are shown only in this mode. showVideoMode hides the container but does not
		// call anything on the paper view.
		paperView.showPaper();
	}

	final void showVideoMode() {
		videoMode = true;
		paperLayout.setVisibility(View.GONE);
		paperBtn.setVisibility(View.VISIBLE);
		paperBtn.setText("讲义");
		progressTextView.setTextColor(getResources().getColor(R.color.player_time_text));
		showToolButton.setVisibility(View.GONE);
		videoLayout.setVisibility(View.GONE);
		lockImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void hideController() {
		// Besides the base behaviour, this closes all three popups. In fullscreen it also closes
		// the lecture list and its backdrop.
		super.hideController();
		if (fullScreen) {
			videoListView.setVisibility(View.GONE);
			translucentBtn.setVisibility(View.GONE);
		}
		dismissSidePopup();
		dismissSettingPopup();
		dismissSpeedPopup();
	}

	@Override
	protected void showController() {
		super.showController();
		// The lock icon is shown only in video mode outside fullscreen, since paper mode hides it.
		if (!fullScreen && videoMode) {
			lockImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Logs the stop, saves the study record and closes the segment for online study, then stores
	 * the resume position. A sync service is started only when a network is available.
	 * handleContinueStudy runs last and finishes the activity, so all saving must happen before
	 * it.
	 */
	private void onExitPlayer() {
		Logger.info(logTag, "关闭播放器，释放资源");
		MobclickAgent.onEvent(context, "Player_Return");
		try {
			EventLogger.logEvent(AppConfig.getUid(), cwareId, playList.getCurrentVideo().getVideoId(),
					EventType.STOP_PLAY_VIDEO, "" + videoPlayer.getCurrentPosition() / 1000,
					"", "", "", "", getStatTag());
		} catch (Exception e) {
			Logger.error(logTag, e.toString());
		}

		if (isOnlineStudy) {
			saveStudyAction();
			reportStudySegment(lastPlaySecond);
		}
		saveCurrentPlayTime();

		// 有网络才开启同步服务
		if (NetUtil.isConnected(this)) {
			Intent syncService = new Intent(this, SyncService.class);
			syncService.putExtra("isNew", true);
			syncService.putExtra("cmd", "COURSE_STUDY_BEHAVIOR");
			startService(syncService);
		}

		handleContinueStudy();
	}

	/**
	 * 设置进度条
	 */
	final void setSeekProgress(int seconds) {
		// Positions are in player units. A duration of 0 gets a fallback maximum of 180000. A
		// position below 0 or at or beyond the maximum leaves the bar unchanged.
		int progressMax = videoPlayer.getDuration();
		if (progressMax == 0)
			progressMax = 180000;
		seekBar.setMax(progressMax);
		if (seconds < 0 || seconds >= seekBar.getMax()) {
			return;
		} else {
			seekBar.setProgress(seconds);
		}
	}

	/**
	 * 开始播放
	 */
	final void startPlay() {
		// Online playback needs a connection and must obey the Wi-Fi-only setting. In both the
		// online and local cases, an open exercise or inPointTime turns the start into a pause.
		// The play button is switched to its pause image once the connection checks pass.
		if (videoPlayer != null && videoPlayer.isOnline()) {
			if (NetUtil.isConnected(context)) {
				if (!NetUtil.isWifi(context) && DownloadConfig.isWifiOnly()) {
					ToastUtil.show(context, R.string.global_please_use_wifi);
				} else {
					if (inPointTime || playStateListener != null && exerciseController != null
							&& exerciseController.showing
							|| (inPointTime || pointTimeManager != null
									&& pointTimeManager.exerciseTask != null
									&& pointTimeManager.exerciseTask.showing)) {
						pausePlay();
					} else {
						videoPlayer.start();
					}
					playButton.setBackgroundResource(R.drawable.pause_button);
				}
			} else {
				ToastUtil.show(context, R.string.global_no_internet);
			}
		} else {
			if (inPointTime || playStateListener != null && exerciseController != null
					&& exerciseController.showing || (inPointTime || pointTimeManager != null
							&& pointTimeManager.exerciseTask != null && pointTimeManager.exerciseTask.showing)) {
				pausePlay();
			} else {
				videoPlayer.start();
			}
			playButton.setBackgroundResource(R.drawable.pause_button);
		}
	}

	/**
	 * 暂停播放
	 */
	final void pausePlay() {
		// The play button reverts to its play image even when no player exists.
		if (videoPlayer != null) {
			videoPlayer.pause();
		}
		playButton.setBackgroundResource(R.drawable.play_button);
	}

	private void seekByRatio(float ratio) {
		// ratio is a signed fraction of the duration, added to the position where the drag began.
		// For example, with a duration of 600000, a start of 200000 and a ratio of 0.1, the target
		// is 260000, clamped to between 0 and the duration. The icon shows forward for positive
		// ratios and rewind otherwise. Both the control-bar time and the overlay time are updated.
		if (dragStartPos == -1) {
			dragStartPos = videoPlayer.getCurrentPosition();
			if (dragStartPos < 0) {
				dragStartPos = 0;
			}
			progressLayout.setVisibility(View.VISIBLE);
		}
		try {
			if (videoPlayer.getDuration() * ratio > 0) {
				progressImage.setImageResource(R.drawable.fast_foward);
			} else {
				progressImage.setImageResource(R.drawable.fast_rewind);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		seekTarget = (int) (videoPlayer.getDuration() * ratio) + dragStartPos;
		if (seekTarget > videoPlayer.getDuration()) {
			seekTarget = videoPlayer.getDuration();
		} else if (seekTarget < 0) {
			seekTarget = 0;
		}
		setSeekProgress(seekTarget);
		progressTextView.setText(TimeFormatUtil.formatSeconds(seekTarget / 1000) + "/"
				+ TimeFormatUtil.formatSeconds(videoPlayer.getDuration() / 1000));
		progressTextView.invalidate();
		progressText.setText(Html.fromHtml("<font color='#0E85C5'>"
				+ TimeFormatUtil.formatSeconds(seekTarget / 1000) + "</font>/"
				+ TimeFormatUtil.formatSeconds(videoPlayer.getDuration() / 1000)));
		progressText.invalidate();
	}

	private void onSeekFinished() {
		// The old segment is closed before the jump, so it does not absorb time from the new
		// position. The drag event logs both the current and target seconds, then the player seeks
		// and the paper follows.
		if (isOnlineStudy)
			reportStudySegment(lastPlaySecond);
		try {
			EventLogger.logEvent(AppConfig.getUid(), cwareId, playList.getCurrentVideo().getVideoId(),
					EventType.DRAG, "" + videoPlayer.getCurrentPosition() / 1000, "" + seekTarget / 1000,
					"", "", "", getStatTag());
		} catch (Exception e) {
			Logger.error(logTag, e.toString());
		}
		videoPlayer.seekTo(seekTarget);
		syncPaperPosition();
	}

	private void resetSeekState() {
		// Returns all gesture trackers to their idle markers and hides the seek overlay.
		gestureMode = -1;
		dragStartPos = -1;
		volumeRange[0] = -1;
		brightRange[0] = -1;
		progressLayout.setVisibility(View.INVISIBLE);
	}

	final void onPlayTick() {
		// Does nothing unless the player is playing. Each call counts as one played second in
		// secondsPlayed, so the caller's tick rate sets that unit.
		if (videoPlayer != null && videoPlayer.isPlaying()) {
			secondsPlayed++; // 进入计时表明此刻在播放视频
			setSeekProgress(videoPlayer.getCurrentPosition());
			syncPaperPosition();
			int second = videoPlayer.getCurrentPosition() / 1000;
			String currentTime = TimeFormatUtil.formatSeconds(second);
			String totalTime = TimeFormatUtil.formatSeconds(videoPlayer.getDuration() / 1000);
			progressTextView.setText(currentTime + "/" + totalTime);
			checkPointTime(second);
		}
	}

	private void checkPointTime(int second) {
		// Active only when the preference is on and points are loaded. A positive skipCount is
		// decreased on each tick, and a point fires only once skipCount has reached 0 and the
		// current second exactly matches an entry in pointTimes. The paper section at that moment
		// is recorded on the manager.
		if (AppPreferences.getInstance().isPointTimeEnabled() && pointTimeManager != null
				&& pointTimeManager.pointTimes != null && !pointTimeManager.pointTimes.isEmpty()) {
			if (pointTimeManager.skipCount > 0) {
				pointTimeManager.skipCount--;
			}
			int index = pointTimeManager.pointTimes.indexOf(second);
			if (pointTimeManager.skipCount <= 0 && index >= 0) {
				pointTimeManager.showPoint(pointTimeManager.points.get(index));
				pointTimeManager.divId = paperView.getDivID();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		Logger.info(logTag, "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!screenLocked) {
				showController();
			} else {
				MessageToast.show(context, "已锁屏");
				return flag;
			}
		} else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
			onPlayClick();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!isLocked()
					|| (playList.isLast() && videoPlayer.isCompleted())) {
				if (inPointTime) {
					onPointTimeClosed(-1);
				} else if (pointTimeManager != null && pointTimeManager.exerciseTask != null
						&& pointTimeManager.exerciseTask.showing) {
					pointTimeManager.exerciseTask.close();
					startPlay();
				} else if (exerciseController != null && exerciseController.showing) {
					exerciseController.close();
					startPlay();
				} else {
					if (videoPlayer != null && videoPlayer.isPrepared()) {
						pausePlay();
						onExitPlayer();
					} else {
						onExitPlayer();
					}
				}

			} else {
				MessageToast.show(context, "已锁屏");
				return flag;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == 1) {
			Logger.error(logTag, "position=" + data.getIntExtra("position", 0));
			videoPosition = data.getIntExtra("position", 0);
			videoPlayer.seekTo(data.getIntExtra("position", 0));
			setSeekProgress(data.getIntExtra("position", 0));
			startPlay();
			showController();
		}
		if ((requestCode == 4098 || requestCode == 4097) && videoPlayer != null) {
			videoPlayer.setSuspended(false);
		}
		if (requestCode == 131074 && resultCode == 131075) {
			finish();
		}
	}

	@Override
	protected void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		siteCourseId = extras.getString("cwID");
		cwareId = extras.getString("cwareID");
		cwareUrl = extras.getString("cwareUrl");
		videoIndex = extras.getInt("index");
		videoList = (ArrayList) extras.getSerializable("videos");
		subjectId = extras.getString("subjectID");
		videoUrl = extras.getString("url");
		isOnlineStudy = CourseService.isOnlineStudy(subjectId, AppConfig.getUid());
		Logger.info(logTag, "cwID=" + siteCourseId + " cwareID=" + cwareId + " cwareUrl="
				+ cwareUrl + " videoIndex=" + videoIndex + " url=" + videoUrl);
	}

	@Override
	protected void onPlayClick() {
		if (videoPlayer == null || videoPlayer.isPrepared()) {
			if (videoPlayer != null && videoPlayer.isPlaying()) {

				pausePlay();
				try {
					EventLogger.logEvent(AppConfig.getUid(), cwareId,
							playList.getCurrentVideo().getVideoId(), EventType.PAUSE, ""
									+ videoPlayer.getCurrentPosition() / 1000, "", "", "", "",
							getStatTag());
				} catch (Exception e) {
					Logger.error(logTag, e.toString());
				}
			} else {
				startPlay();
				try {
					EventLogger.logEvent(AppConfig.getUid(), cwareId,
							playList.getCurrentVideo().getVideoId(), EventType.CONTINUE, ""
									+ videoPlayer.getCurrentPosition() / 1000, "", "", "", "",
							getStatTag());
				} catch (Exception e) {
					Logger.error(logTag, e.toString());
				}
				handler.sendEmptyMessageDelayed(131072, 10000L);
			}
		}
	}

	@Override
	protected void onPreviousClick() {
		saveCurrentPlayTime();
		if (isOnlineStudy) {
			saveStudyAction();
			reportStudySegment(lastPlaySecond);
		}
		if (!NetUtil.isConnected(context)
				&& (playList.getPreviousVideo() == null || playList.getPreviousVideo().getDownloadStatus() != 1)) {
			if (playList.getPreviousVideo() == null) {
				ToastUtil.show(getApplicationContext(), R.string.player_first_video);
			} else {
				ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
			}
		} else {
			if (videoPlayer != null && !playList.isFirst()) {
				videoPlayer.reset();
			}
			if (playList.isFirst()) {
				ToastUtil.show(context, R.string.player_first_video);
			} else {
				// 即将切换上一讲，侧边栏的考点消失
				sideBar.setPointTimes(null);
				if (playList.movePrevious()) {
					try {
						EventLogger.logEvent(AppConfig.getUid(), cwareId,
								playList.getCurrentVideo().getVideoId(), EventType.LAST_LECTURE,
								"" + videoPlayer.getCurrentPosition() / 1000, "", "", "", "", getStatTag());
					} catch (Exception e) {
						Logger.error(logTag, e.toString());
					}

					if (!openVideo(0)) {
						playList.moveNext();
					}
				}
			}
		}
	}

	@Override
	protected void onNextClick() {
		try {
			saveCurrentPlayTime();
			if (isOnlineStudy) {
				saveStudyAction();
				reportStudySegment(lastPlaySecond);
			}
			if (!NetUtil.isConnected(context) && (playList == null || playList.getNextVideo() == null
					|| playList.getNextVideo().getDownloadStatus() != 1)) {
				if (playList == null)
					return;
				if (playList.getNextVideo() == null) {
					ToastUtil.show(context, R.string.player_last_video);
				} else {
					ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
				}
			} else {
				if (videoPlayer != null && !playList.isLast()) {
					videoPlayer.reset();
				}
				if (playList.isLast()) {
					ToastUtil.show(context, R.string.player_last_video);
				} else {
					// 即将切换下一讲，侧边栏的考点消失
					sideBar.setPointTimes(null);
					if (playList.moveNext()) {
						try {
							EventLogger.logEvent(AppConfig.getUid(), cwareId,
									playList.getCurrentVideo().getVideoId(), EventType.NEXT_LECTURE,
									"" + videoPlayer.getCurrentPosition() / 1000, "", "", "", "", getStatTag());
						} catch (Exception e) {
							Logger.error(logTag, e.toString());
						}
						if (videoPlayer != null && videoPlayer.isForceOnline()) {
							videoPlayer.setForceOnline(false);
						}

						if (!openVideo(0)) {
							playList.movePrevious();
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error(logTag, e.toString());
		}
	}

	/**
	 * 在线播放当前视频
	 */
	protected void playOnline() {
		// Always streams. Missing network or a Wi-Fi-only conflict goes to onLoadFailed instead.
		if (!NetUtil.isConnected(context)) {
			ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
			onLoadFailed();
		} else if (DownloadConfig.isWifiOnly() && !NetUtil.isWifi(context)) {
			ToastUtil.show(getApplicationContext(), R.string.global_open_only_wifi);
			onLoadFailed();
		} else {
			videoPlayer.open(playList.getCurrentVideo(), true, playList.getUrl(), AppConfig.getSessionId());
		}
	}

	/**
	 * 加载并播放当前视频
	 * 
	 * @return 是否开始加载
	 */
	protected boolean startPlayback() {
		// Chooses the source. When connected, local state 1 with forced-online streams; a
		// downloaded lecture (status 1) plays locally; otherwise it streams if a URL exists. When
		// offline, local state -1 fails and anything else plays locally. The Wi-Fi-only check
		// applies only to streaming. The method returns true only when open was called.
		boolean started = false;
		if (videoPlayer != null && !videoPlayer.isPlaying()) {
			showLoading(getResources().getString(R.string.player_load_rtsp));
		}
		int localState = playList.getLocalState();
		boolean online;
		if (NetUtil.isConnected(context)) {
			if (localState == 1 && videoPlayer.isForceOnline()) {
				online = true;
			} else if (playList.getCurrentVideo().getDownloadStatus() == 1) {
				online = false;
			} else {
				if (!StringUtil.isNotEmpty(playList.getUrl())) {
					ToastUtil.show(getApplicationContext(), R.string.player_no_url);
					onLoadFailed();
					return started;
				}
				online = true;
			}
		} else {
			if (localState == -1) {
				ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
				onLoadFailed();
				return started;
			}
			online = false;
		}
		if (online && DownloadConfig.isWifiOnly() && !NetUtil.isWifi(context)) {
			ToastUtil.show(getApplicationContext(), R.string.global_open_only_wifi);
			onLoadFailed();
		} else {
			videoPlayer.open(playList.getCurrentVideo(), online, playList.getUrl(), AppConfig.getSessionId());
			started = true;
		}
		return started;
	}

	/**
	 * @param position
	 *            播放位置
	 * @return 返回是否成功加载
	 */
	private boolean openVideo(int position) {
		// Video type "3" hands the lecture to PaperActivity and closes this screen. Non-free ("0")
		// lectures without online study show a purchase or login dialog. A download state of -1
		// means the lecture must stream. Offline, that returns false, so callers undo the index
		// change. In the Wi-Fi-only case it returns true without playing, so the new index is
		// kept.
		boolean flag = false;
		CourseVideo currentVideo = playList.getCurrentVideo();
		if (currentVideo != null) {
			// 根据视频类型分别进行不同的处理
			if (currentVideo.getVideoType() != null
					&& currentVideo.getVideoType().equalsIgnoreCase("3")) {
				Intent intent = new Intent(this, PaperActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("videoID", currentVideo.getVideoId());
				bundle.putString("cwareID", cwareId);
				bundle.putString("cwareUrl", cwareUrl);
				bundle.putString("videoName", currentVideo.getVideoName());
				bundle.putString("downloadPath", currentVideo.getDownloadPath());
				intent.putExtras(bundle);
				startActivity(intent);
				this.finish();
			} else if (!isOnlineStudy
					&& "0".equals(currentVideo.getFree())) {
				if (AppConfig.isLoggedIn()) {
					showBuyCourseDialog();
				} else {
					showShopDialog();
				}
			} else {

				int downloadState = CourseDb
						.getDownloadState(cwareId, playList.getVideoId());
				if (downloadState == -1) {
					if (!NetUtil.isConnected(context)) {
						ToastUtil.show(getApplicationContext(),
								R.string.global_no_internet);
						return flag;
					} else if (DownloadConfig.isWifiOnly() && !NetUtil.isWifi(context)) {
						ToastUtil.show(getApplicationContext(),
								R.string.global_open_only_wifi);
						return true;
					}
				}

				titleText.setText(currentVideo.getVideoName()); // 视频名称
				if (paperView != null) {
					paperView.init(cwareId, cwareUrl, playList.getVideoId(), playList.getPaperId());
					paperView.loadPaper();
				}
				// The paper is reloaded and the play list prepared before startPlayback. The view
				// mode is switched only if loading actually started.
				playList.prepare(downloadState, position);
				if (startPlayback()) {// 播放视频
					if (currentVideo.getMediaType() == 0) {
						showVideoMode();
					} else {
						showPaperMode();
					}
					flag = true;
				}
			}
		}
		return flag;
	}

	private void startPointTime() {
		// Hiding the controls keeps them from covering the exercise. inPointTime makes startPlay
		// pause until onPointTimeClosed.
		if (exercisePopup != null) {
			exercisePopup.show();
			exercisePopup.startTimer();
		}
		inPointTime = true;
		hideController();
	}

	/**
	 * 关闭考点页面
	 * 
	 * @param seekToSeconds
	 *            跳转位置，-1 表示不跳转
	 */
	final void onPointTimeClosed(int seekToSeconds) {
		// -1 resumes where playback stopped. Any other value is passed unchanged to seekTo and
		// setSeekProgress before playback resumes, so it is in player position units.
		if (exercisePopup != null) {
			exercisePopup.hide();
		}
		inPointTime = false;
		showController();
		if (-1 == seekToSeconds) {
			startPlay();
		} else {
			videoPosition = seekToSeconds;
			videoPlayer.seekTo(seekToSeconds);
			setSeekProgress(seekToSeconds);
			startPlay();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	@Override
	protected void resumePlayback() {
		// Runs only for a prepared player. Playing hides the controls, and suspendPlayback pauses
		// and shows them.
		if (videoPlayer != null && videoPlayer.isPrepared()) {
			startPlay();
			hideController();
		}
	}

	@Override
	protected void suspendPlayback() {
		if (videoPlayer != null && videoPlayer.isPrepared()) {
			pausePlay();
			showController();
		}
	}

	/**
	 * 安装Vitamio解析插件
	 */
	private void installVitamioPlugin() {

		// Starts the installer thread only when the player library is missing, the ARM library is
		// present, config enables Vitamio and the CPU is supported. The need-install flag is
		// cleared as soon as the thread starts.
		if (!Vitamio.hasLibPlayer(context) && Vitamio.hasLibARM(context)
				&& ConfigManager.getInstance().getProperties().getProperty("hasVitamio").equals("true")) {
			if (CPUUtils.isVitamioSupport()) {
				new VitamioInstallThread(context).start();
				AppPreferences.getInstance().setNeedInstallVitamio(false);
			}
		}
	}

	@Override
	protected void onNetworkResume() {
		// Network changes affect only streaming playback. Local files keep playing.
		if (videoPlayer != null && videoPlayer.isOnline()) {
			startPlay();
		}
	}

	@Override
	protected void onNetworkPause() {
		if (videoPlayer != null && videoPlayer.isOnline()) {
			pausePlay();
		}
	}

	/**
	 * 时钟监听器
	 */
	private void startClockTimer() {
		// Runs on the timer thread and posts the text to the UI thread. Minutes are zero-padded
		// and hours are not, so 9:05 shows as "9:05". The Calendar is reused by this task only.
		clockTimer = new Timer();
		final Calendar nowTimer = Calendar.getInstance();
		clockTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				nowTimer.setTimeInMillis(System.currentTimeMillis());
				int mHour = nowTimer.get(Calendar.HOUR_OF_DAY);
				int mMinute = nowTimer.get(Calendar.MINUTE);
				String strMinute = mMinute + "";
				if (strMinute.length() == 1) {
					strMinute = 0 + strMinute;
				}
				final String strTime = mHour + ":" + strMinute;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sysTimeText.setText(strTime);
					}
				});
			}
		}, 0L, 1000L);
	}

	@Override
	protected void onStart() {
		Logger.info(logTag, "onStart");
		// Resumes before super.onStart. resumePlayback does nothing until the player is prepared.
		resumePlayback();
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info(logTag, "onResume");
		// When the screen is not locked, the controls come back. An open exercise keeps playback
		// paused.
		if (!screenLocked) {
			showController();
			if (inPointTime) {
				pausePlay();
				suspendAuto = false;
			}
		}
		if (usesVitamio && videoPlayer != null) {
			// Vitamio is always given the larger dimension as width. For example, a 1080×1920
			// portrait display gives setVideoSize(1920, 1080).
			int widthPixels = getWindowManager().getDefaultDisplay().getWidth();
			int heightPixels = getWindowManager().getDefaultDisplay().getHeight();
			if (widthPixels > heightPixels) {
				videoPlayer.setVideoSize(widthPixels, heightPixels);
			} else {
				videoPlayer.setVideoSize(heightPixels, widthPixels);
			}
		}
		// 刷新下载管理器
		downloadManager = DownloadManagerProvider.getManager();
		registerDownloadReceivers();
		startConnectionMonitor();
		registerBatteryReceiver();
	}

	/**
	 * 注册下载监听器
	 */
	private void registerDownloadReceivers() {
		// A fresh addon receiver is made on every call, and onPause's unregister sets both
		// receivers to null. Both listen on the local broadcast manager only.
		addonReceiver = new AddonDownloadReceiver(context);
		IntentFilter fil = new IntentFilter();
		fil.addAction("com.obdera.libarm.downlaod");
		localBroadcast.registerReceiver(addonReceiver, fil);

		if (downloadReceiver == null) {
			downloadReceiver = new DownloadReceiver(videoList, cwareId);
			fil = new IntentFilter();
			fil.addAction("com.obdera.frame.downloadUpdate");
		}
		localBroadcast.registerReceiver(downloadReceiver, fil);
	}

	/**
	 * 开启网络监听器
	 */
	private void startConnectionMonitor() {
		// onNetworkChanged maps connected/disconnected to onNetworkResume/onNetworkPause.
		// stopConnectionMonitor stops it in onPause.
		connectionMonitor = NetworkStateMonitor.getInstance(context);
		connectionMonitor.setListener(networkListener);
		connectionMonitor.start();
	}

	NetworkStateMonitor.NetworkStateListener networkListener = new NetworkStateMonitor.NetworkStateListener() {
		@Override
		public void onNetworkChanged(boolean connected) {
			if (connected) {
				onNetworkResume();
			} else {
				onNetworkPause();
			}
		}
	};

	/**
	 * Public so exercise components can start and pause this player. startPlay still refuses while
	 * an exercise is showing.
	 */
	public PlayStateListener playStateListener = new PlayStateListener() {
		@Override
		public void onPlayStateChanged(boolean playing) {
			if (playing) {
				startPlay();
			} else {
				pausePlay();
			}
		}
	};

	private SideBar.OnTouchChangedListener sideBarListener = new SideBar.OnTouchChangedListener() {
		@Override
		public void onTouchChanged(int position) {
			// The side bar's position goes straight to seekTo and setSeekProgress, so it uses
			// player position units.
			videoPlayer.seekTo(position);
			setSeekProgress(position);
			syncPaperPosition();
		}
	};

	private PaperCallback paperCallback = new PaperCallback() {
		@Override
		public void onSubmitCommitted(PaperStudyAction paperStudyAction) {
			// Paper submissions are stored only for online study.
			if (isOnlineStudy)
				StudyRecordService.savePaperStudyAction(paperStudyAction);
		}
	};

	private OnClickListener speedClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any click in the speed popup closes it.
			dismissSpeedPopup();
		}
	};

	final void openMajorSelect() {
		suspendAuto = false;
		openMajorSelectActivity();
	}

	/**
	 * 同步讲义位置
	 */
	private void syncPaperPosition() {
		// Finds the paper section for the current second. When it differs from the section now
		// shown, the study record is saved before the paper scrolls, so the finished section is
		// recorded. Otherwise the paper's skip counter is increased. lastPlaySecond is updated on
		// every call.
		int second = videoPlayer.getCurrentPosition() / 1000;
		String point = paperView.getTimelist().findDivId(second);
		if (StringUtil.isNotEmpty(point) && !point.equals(paperView.getDivID())) {
			saveStudyAction();
			paperView.syncPaper(point); // 区间不同的时候，讲义才定位
		} else {
			paperView.syncSkipCount++;
		}
		lastPlaySecond = second;
	}

	/**
	 * 打开登录界面
	 */
	final void openLogin() {
		suspendAuto = false;
		// Result code 131074 lets onActivityResult close the player after login.
		Intent loginIntent = new Intent(context, LoginActivity.class);
		startActivityForResult(loginIntent, 131074);
	}

	private void openMajorSelectActivity() {

		// The major id from config decides the target. 65 opens the area list, any other integer
		// opens subject and course selection, and a value that cannot be parsed becomes -1 and is
		// only logged.
		int siteCourse;
		try {
			siteCourse = Integer.valueOf(AppConfig.getMajorId());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			siteCourse = -1;
		}
		if (65 == siteCourse) {
			Intent intent = new Intent(context, MajorAreaListActivity.class);
			intent.putExtra("Major_Id", siteCourse);// 站点id
			startActivity(intent);
		} else if (-1 != siteCourse) {
			Intent intent = new Intent(context, ChooseSubjectAndCourseActivity.class);
			intent.putExtra("Major_Id", siteCourse);// 站点id
			startActivity(intent);
		} else {
			Log.e(logTag, "major id 错误!");
		}
	}

	final void showShopDialog() {
		// Shown to logged-out users for non-free lectures. OK opens login, and cancel only closes
		// the dialog.
		final Dialog shopDialog = new Dialog(context, R.style.ShopDialogStyle);
		shopDialog.setContentView(R.layout.custom_shop_dialog);
		shopDialog.findViewById(R.id.dailog_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shopDialog.dismiss();
				openLogin();
			}
		});
		shopDialog.findViewById(R.id.dailog_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shopDialog.dismiss();
			}
		});
		shopDialog.show();
	}

	final void showBuyCourseDialog() {
		// Reuses the shop layout with purchase text. "Buy" opens major selection.
		final Dialog buyCourseDialog = new Dialog(context,
				R.style.ShopDialogStyle);
		buyCourseDialog.setContentView(R.layout.custom_shop_dialog);
		TextView dialogMessageText = (TextView) buyCourseDialog
				.findViewById(R.id.dialog_message);
		dialogMessageText.setText("您需要购买课程后才能使用。");
		TextView enterShopText = (TextView) buyCourseDialog
				.findViewById(R.id.dailog_ok);
		enterShopText.setText("立即购买");
		enterShopText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buyCourseDialog.dismiss();
				openMajorSelect();
			}
		});
		TextView cancelText = (TextView) buyCourseDialog
				.findViewById(R.id.dailog_cancel);
		cancelText.setText("暂不");
		cancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buyCourseDialog.dismiss();
			}
		});
		buyCourseDialog.show();
	}

	@Override
	protected void onBackClick() {
		// Pauses before exiting so the position saved in onExitPlayer is stable.
		pausePlay();
		onExitPlayer();
	}

	@Override
	protected void onSpeedClick() {
		if (videoPlayer != null && videoPlayer.isPrepared()) {
			if (!CPUUtils.isVitamioSupport()) {
				ToastUtil.show(getApplicationContext(), R.string.player_device_not_support_speed);
			} else if (ServiceUtil.isServiceRunning(AddonDownloadService.class.getName(), context)) {
				ToastUtil.show(getApplicationContext(), R.string.player_download_speed_on);
			} else if (!Vitamio.hasLibPlayer(context) && Vitamio.hasLibARM(context)) {
				installVitamioPlugin();
				ToastUtil.show(context, "开始安装变速插件");
			} else if (isVitamioSupported() && !Vitamio.hasLibPlayer(context)) {
				if (NetUtil.isConnected(context)) {
					Intent intent = new Intent(context, AddonDownloadService.class);
					intent.putExtra("vitamioLibARMPath", Vitamio.getLibARMPath(context));
					startService(intent);
					ToastUtil.show(getApplicationContext(), R.string.player_download_speed_addon);
					AppPreferences.getInstance().setAddonDownloading(true);
				} else {
					ToastHelper.show(context, ToastHelper.ToastType.WARNING, R.string.global_no_internet);
				}
			} else if (videoPlayer.getClass().equals(LocalVideoPlayer.class)
					&& !AppPreferences.getInstance().isSystemPlayer()) {
				ToastUtil.show(getApplicationContext(), R.string.player_download_speed_off);
			} else if (videoPlayer.getClass().equals(LocalVideoPlayer.class)) {
				ToastUtil.show(getApplicationContext(), R.string.player_not_support_speed);
			} else if (isVitamioSupported()) {
				if (speedPopup != null && speedPopup.isShowing()) {
					dismissSpeedPopup();
				} else {
					showSpeedPopup();
				}
			} else {
				ToastUtil.show(getApplicationContext(), R.string.player_device_not_support_speed);
			}
		}
	}

	private void showSpeedPopup() {
		// Created lazily and anchored bottom-end. dismissSpeedPopup drops the instance.
		if (speedPopup == null) {
			speedPopup = new SpeedPopup(context, speedClickListener);
		}
		if (!speedPopup.isShowing()) {
			View parent = findViewById(R.id.fl_player_layout);
			speedPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.END, 0, 0);
		}
	}

	final void dismissSpeedPopup() {
		// Dropping the instance means the next showSpeedPopup builds a new popup.
		try {
			if (speedPopup != null && speedPopup.isShowing()) {
				speedPopup.dismiss();
				speedPopup = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onTouchFinished(BasePlayerActivity.TouchType type) {
		try {
			if (type == BasePlayerActivity.TouchType.VolumeTouch) {
				brightVolumeLayout.setVisibility(View.GONE);
				String data = volumeRange[0] + "-" + volumeRange[1];
				try {
					EventLogger.logEvent(AppConfig.getUid(), cwareId,
							playList.getCurrentVideo().getVideoId(),
							EventType.VOLUME, "" + videoPlayer.getCurrentPosition() / 1000, "",
							"", data, "", getStatTag());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (type == BasePlayerActivity.TouchType.BrightTouch) {
				brightVolumeLayout.setVisibility(View.GONE);
				String data = brightRange[0] + "-" + brightRange[1];
				try {
					EventLogger.logEvent(AppConfig.getUid(), cwareId,
							playList.getCurrentVideo().getVideoId(),
							EventType.SET_COLOR, "" + videoPlayer.getCurrentPosition() / 1000, "",
							"", "", data, getStatTag());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (seekTarget > 0) {
				onSeekFinished();
				seekTarget = 0;
			}
			resetSeekState();
		} catch (Exception e) {
			Logger.error(logTag, e.toString());
		}
	}

	/**
	 * 左右滑动改变进度事件
	 */
	@Override
	protected void onProgressSlide(float percent) {
		// Dividing by 5 means a slide of 1.0 moves the position by 20% of the duration.
		float ratio = percent / 5f;
		seekByRatio(ratio);

	}

	/**
	 * 上下滑动改变音量事件
	 */
	@Override
	protected void onVolumeSlide(int volume, int maxVolume) {
		// Percent uses integer division. For example, volume 7 of 15 gives 700/15 = 46. The first
		// event fills both slots, and later events update only the end.
		brightVolumeLayout.setVisibility(View.VISIBLE);
		brightVolumeTitle.setText("音量");
		brightVolumeValue.setText(volume + "/" + maxVolume);
		if (volumeRange[0] == -1) { // 记录音量原始值
			volumeRange[0] = 100 * volume / maxVolume;
			volumeRange[1] = 100 * volume / maxVolume;
		} else { // 记录音量最终值
			volumeRange[1] = 100 * volume / maxVolume;
		}
	}

	/**
	 * 上下滑动改变亮度事件
	 */
	@Override
	protected void onBrightSlide(int bright, int maxBright) {
		// Same bookkeeping as onVolumeSlide, for brightness. For example, 128 of 255 gives 50.
		brightVolumeLayout.setVisibility(View.VISIBLE);
		brightVolumeTitle.setText("亮度");
		brightVolumeValue.setText(bright + "/" + maxBright);
		if (brightRange[0] == -1) { // 记录亮度原始值
			brightRange[0] = 100 * bright / maxBright;
			brightRange[1] = 100 * bright / maxBright;
		} else { // 记录亮度最终值
			brightRange[1] = 100 * bright / maxBright;
		}
	}

	@Override
	protected void onSeekStop(SeekBar bar) {
		// The bar's progress is in player position units, logged divided by 1000 as seconds. The
		// segment is closed before the seek, as in onSeekFinished.
		if (videoPlayer != null && videoPlayer.isPrepared()) {
			try {
				EventLogger.logEvent(AppConfig.getUid(), cwareId, playList.getCurrentVideo().getVideoId(),
						EventType.DRAG, "" + videoPlayer.getCurrentPosition() / 1000,
						"" + bar.getProgress() / 1000, "", "", "", getStatTag());
			} catch (Exception e) {
				Logger.error(logTag, e.toString());
			}
			if (isOnlineStudy)
				reportStudySegment(lastPlaySecond);
			videoPlayer.seekTo(bar.getProgress());
			syncPaperPosition();
		}
	}

	@Override
	protected void onSeekStart(SeekBar bar) {
		// Closes the segment as soon as a bar drag begins, so the time spent dragging is not
		// counted.
		if (isOnlineStudy)
			reportStudySegment(lastPlaySecond);
	}

	@Override
	protected void onSeekChanged(SeekBar bar, int progress, boolean fromUser) {
		// Only the text is updated while dragging. The seek itself happens in onSeekStop.
		try {
			progressTextView.setText(TimeFormatUtil.formatSeconds(progress / 1000)
					+ "/" + TimeFormatUtil.formatSeconds(videoPlayer.getDuration() / 1000));
			progressTextView.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	// 电量监听器
	private void registerBatteryReceiver() {
		// A sticky battery broadcast, registered in onResume and removed in onPause.
		batteryReceiver = new BatteryReceiver(batteryImage);
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		this.registerReceiver(batteryReceiver, filter);
	}

	@Override
	protected void onPause() {
		// The position is saved only for a prepared player. Online study also saves its record and
		// closes the segment. All three listeners are removed so they do not outlive the visible
		// screen.
		super.onPause();
		Logger.info(logTag, "onPause");

		if (null != videoPlayer && videoPlayer.isPrepared()) {
			saveCurrentPlayTime();
		}
		if (isOnlineStudy) {
			saveStudyAction();
			reportStudySegment(lastPlaySecond);// 退出的时候提交分段
		}
		unregisterDownloadReceivers();
		unregisterBatteryReceiver();
		stopConnectionMonitor();
	}

	/**
	 * 保存当前播放位置
	 */
	final void saveCurrentPlayTime() {
		// A completed lecture saves position 0, so it restarts from the beginning next time. An
		// unfinished one saves its current position, and nothing is saved when that position is 0
		// or less. Exceptions are only logged.
		if (playList != null) {
			try {
				if (playList.getCurrentVideo() != null
						&& (videoPlayer.isPrepared() || videoPlayer.isCompleted())) {
					int position = 0;
					if (!videoPlayer.isCompleted()) {
						position = videoPlayer.getCurrentPosition();
						if (position <= 0) {
							return;
						}
					}
					studyTimeRecorder.savePosition(playList.getVideoId(), position);
				}
			} catch (Exception e) {
				Logger.info(logTag, e.toString());
			}
		}
	}

	private void unregisterDownloadReceivers() {
		// Both references are set to null even if one was never registered, so the next onResume
		// creates new receivers.
		if (addonReceiver != null) {
			localBroadcast.unregisterReceiver(addonReceiver);
		}
		if (downloadReceiver != null) {
			localBroadcast.unregisterReceiver(downloadReceiver);
		}
		addonReceiver = null;
		downloadReceiver = null;
	}

	private void stopConnectionMonitor() {
		// Stops the monitor obtained in startConnectionMonitor and drops the reference, so the
		// next onResume starts it again.
		if (connectionMonitor != null) {
			connectionMonitor.stop();
		}
		connectionMonitor = null;
	}

	private void unregisterBatteryReceiver() {
		// The reference is set to null so a second pause does not try to unregister again.
		if (batteryReceiver != null)
			this.unregisterReceiver(batteryReceiver);
		batteryReceiver = null;
	}

	@Override
	protected void onStop() {
		Logger.info(logTag, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancels requests queued under logTag, stops the clock, releases the paper and player,
		// and drops pending handler messages before clearing all references.
		super.onDestroy();
		Logger.info(logTag, "onDestroy");
		BaseApplication.getInstance().cancelRequests(logTag);
		if (clockTimer != null) {
			clockTimer.cancel();
		}
		if (paperView != null) {
			paperView.release();
		}
		if (videoPlayer != null) {
			videoPlayer.stop();
			videoPlayer.release();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
		pointTimeManager = null;
		playList = null;
		downloadManager = null;
		videoPlayer = null;
		paperView = null;
		clockTimer = null;
		basePlayerListener = null;
		localBroadcast = null;
	}

	@Override
	protected void onSurfaceCreated(SurfaceHolder holder) {
		// The player gets the surface first and only then starts loading, so playback begins
		// whenever a surface becomes available.
		surfaceHolder = holder;
		videoPlayer.setSurfaceView(surfaceView);
		videoPlayer.setSurfaceHolder(surfaceHolder);
		Logger.info(logTag, "surfaceCreated............");

		if (basePlayerListener != null)
			basePlayerListener.onStatusChanged(-3);
		startPlayback();
	}

	@Override
	protected void onSurfaceDestroyed(SurfaceHolder holder) {
		// The player is reset whenever its surface goes away. The next onSurfaceCreated opens it
		// again through startPlayback.
		Logger.info(logTag, "surfaceDestroyed..........");
		if (basePlayerListener != null)
			basePlayerListener.onStatusChanged(-2);
		if (videoPlayer != null) {
			videoPlayer.reset();
		}
	}

	private void fillCourseVideo(CourseVideo video) {
		// Adds subject, channel and time data to the video before its download is queued.
		video.setSpecialSubject(CourseService.isSpecialSubject(subjectId));
		video.setChannel(AppConfig.getChannel());
		video.setTime(TimeProvider.getTime());
	}

	/**
	 * 处理继续学习的跳转
	 */
	private void handleContinueStudy() {
		// The continue-study handler is called only when "from" is "continue_study" and a course
		// id exists. Its callback does nothing. The activity finishes in every case.
		Intent intent = getIntent();
		String from = intent.getStringExtra("from");
		if (!StringUtil.isEmpty(from)) {
			if ("continue_study".equals(from)) {
				if (siteCourseId != null) {
					ContinueStudyHandler.handle(this, siteCourseId,
							new ContinueStudyHandler.Callback() {
						@Override
						public void onResult(boolean refreshData) {
						}
					});
				}
			}
		}
		this.finish();
	}
}
