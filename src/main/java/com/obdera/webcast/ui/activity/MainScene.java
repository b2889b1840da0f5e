/*
 * Runs the full-screen, landscape classroom screen. It holds chat, document, player, question,
 * result, image and video fragments in fixed containers, and it swaps them when a websocket
 * broadcast or a tap arrives. onCreate builds the views, adds the chat and document fragments,
 * requests the server config list and applies the room mode. onResume registers the socket and
 * connectivity receivers and starts a timer; onPause unregisters them and saves the elapsed time.
 * Player fragments are added and removed under PlayerFragment.LOCK and are keyed by currentStream,
 * so an unchanged stream path is not rebuilt. Leaving the room broadcasts a "kicksign" receive
 * intent and finishes with a result code that tells the caller why.
 */
package com.obdera.webcast.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetUtil;
import com.obdera.webcast.config.ApiUrl;
import com.obdera.webcast.config.AppConfig;
import com.obdera.webcast.common.CommandCodes;
import com.obdera.webcast.common.DataStore;
import com.obdera.webcast.net.HttpClient;
import com.obdera.webcast.res.DefaultIcons;
import com.obdera.webcast.res.Ids;
import com.obdera.webcast.res.Layouts;
import com.obdera.webcast.ui.audio.AudioPlayer;
import com.obdera.webcast.ui.parser.FmsConfigParser;
import com.obdera.webcast.ui.fragments.ChatFragment;
import com.obdera.webcast.ui.fragments.DocFragment;
import com.obdera.webcast.ui.fragments.ImageFragment;
import com.obdera.webcast.ui.fragments.NetChangeFragment;
import com.obdera.webcast.ui.fragments.PlayerFragment;
import com.obdera.webcast.ui.fragments.QuestionResultFragment;
import com.obdera.webcast.ui.fragments.RadioQuestionFragment;
import com.obdera.webcast.ui.fragments.SubjectQuestionFragment;
import com.obdera.webcast.ui.fragments.VideoFragment;
import com.obdera.webcast.ui.views.BarrageView;
import com.obdera.webcast.ui.vo.AudioMessage;
import com.obdera.webcast.ui.vo.BarrageMessage;
import com.obdera.webcast.ui.vo.FmsConfig;
import com.obdera.webcast.ui.vo.OnlineUser;
import com.obdera.webcast.ui.vo.QuestionVo;
import com.obdera.webcast.ui.websocket.SocketIntents;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The activity is its own touch listener for dragging the small floating video box, and its own
 * audio listener, so it can stop the voice-bubble animation when playback ends.
 */
@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
public class MainScene extends FragmentActivity implements OnTouchListener, AudioPlayer.AudioPlayerListener, ClassroomScreen {

    // 各面板容器
    private RelativeLayout playerContainer, subjectContainer, radioContainer, docContainer;

    // Each container is a fixed slot in the main_scene layout, and each fragment type is only ever
    // added to its own slot.
    private RelativeLayout resultContainer, imageContainer, chatContainer, rootLayout;

    // 视频播放容器
    private RelativeLayout pipVideoContainer, videoPlayContainer, menuContainer;

    // 聊天fragment对象
    private ChatFragment chatFragment;

    // Created by initDocFragment and set to null when removed. Several methods check it for null
    // first, but onPageChanged does not.
    private DocFragment docFragment;

    // Holds the question panel for every question type except 4. At most one is attached, because
    // showQuestionPanel removes the old one in the same transaction.
    private RadioQuestionFragment radioFragment;

    // Holds the panel for type 4 questions. It is replaced the same way as radioFragment.
    private SubjectQuestionFragment subjectFragment;

    // Null means the network-change panel is not shown. This guards showNetChangeFragment against
    // adding a second copy.
    private NetChangeFragment netChangeFragment;

    // Created once for each question by pushQuestionResult through showResultFragment, then
    // updated in place.
    private QuestionResultFragment resultFragment;

    // Only one player exists at a time. It sits in playerContainer when built by
    // showPlayerFragment, or in pipVideoContainer when built by showVideoFragment.
    private PlayerFragment playerFragment;

    // When this is non-null, confirming exit closes only the image viewer instead of leaving the
    // room.
    private ImageFragment imageFragment;

    // The chat video clip player. Later taps reuse it through setVideoPath until
    // removeVideoFragment sets it back to null.
    private VideoFragment videoFragment;

    // Shows chat messages over the content. Tapping it opens the full chat panel.
    private BarrageView barrageView;

    // Reused for every fragment change. Each method starts a fresh transaction before adding or
    // removing, so no pending operation carries over between methods.
    private FragmentTransaction fragmentTransaction;

    // 聊天面板是否展开
    private Boolean chatExpanded = true;

    // 屏幕的宽度
    private int screenWidth;

    // No method in this class assigns it, so it stays 0 in the scaleRatio and video-margin
    // arithmetic.
    private int sideBarWidth;

    // Screen height minus 30dp. videoClick uses it to centre the chat video vertically.
    private int contentHeight;

    // Set to the screen width in initViews. This makes screenWidth - liveWidth, and so chatOffset,
    // equal to 0.
    private int liveWidth;

    // The target scale of the document container when the chat expands. With sideBarWidth 0 and
    // liveWidth equal to screenWidth, it works out to 1.0. For example, 1920 / 1920 = 1.0.
    private float scaleRatio;

    // The frame animation taken from the tapped voice bubble. stopAudioAnimation stops it and
    // resets it to its first frame.
    private AnimationDrawable audioAnimation;
    // 录音回放播放器
    private AudioPlayer audioPlayer;

    private TextView pageNumView;

    private RelativeLayout holderLayout;

    private Button actionButton;

    private TextView titleView;

    // Recomputed before each chat expand or collapse and read by onChatAnimating.
    private int chatOffset;

    // Its image is switched to the show-chat icon when the chat panel expands.
    private ImageView chatIcon;

    // One receiver serves both the websocket message action and the socket_connect_outTimes
    // action. onReceive branches on the action.
    private ReceiveBroadcase receiveBroadcast;

    private NetworkStateReceiver networkReceiver;

    // Created lazily on the first registerReceivers call and reused on every later resume.
    private IntentFilter broadcastFilter;

    private IntentFilter socketFilter;

    private static int ROOM_MODE_PLAYER = 1;

    private static int ROOM_MODE_PPT = 2;

    // Only ROOM_MODE_LIVE is compared with AppConfig.roomMode. Any other mode value takes the
    // full-screen player path in updateRoomMode and refreshLayoutByRoomMode.
    private static int ROOM_MODE_LIVE = 3;

    // The stream path of the player now attached, or empty when there is none. An empty value
    // forces the next show call to build a new player.
    private String currentStream = "";

    // 当前使用的网络
    private String networkType = "null";

    // Set to false here and not read by any method in this class.
    private Boolean pendingFlag = false;

    // Turns message what == 1 into a toast on the main thread. Any other code is ignored.
    private Handler toastHandler;

    // Set true by submitAnswer. Until then, answers pushed by others are cached in
    // pendingQuestions instead of being shown.
    private Boolean questionReady = false;

    // The latest incoming answer. pushQuestionResult passes it on, either to build the result
    // panel or to update it.
    private QuestionVo currentQuestion;

    // Answers that arrived before this user submitted. The whole list goes to the result fragment,
    // and it is cleared when a question is asked or cancelled.
    private ArrayList<QuestionVo> pendingQuestions = new ArrayList<QuestionVo>();

    // True once the result fragment has been built for the current question. After that, new
    // answers only update it.
    private Boolean questionsLoaded = false;

    // Recomputed under PlayerFragment.LOCK by the two show methods before it is compared with
    // currentStream.
    private String streamPath = "";

    // Filled asynchronously by loadFmsConfig. It stays null until the response has been parsed.
    private List<FmsConfig> fmsConfigList;

    // 老师端发送的问题
    private QuestionVo teacherQuestion;

    // The network-type string that checkNetworkState treats as wifi.
    private static String NETWORK_WIFI = "wifi";

    // Mirrors whether showMenu or hideMenu ran last. toggleMenu depends on it.
    private Boolean menuShown = false;

    // 统计进入教室的时间
    private long resumeTime, pauseTime;

    // 拖动偏移量
    private int dragOffsetX;

    // Together with dragOffsetX, the distance from the finger to the box's margins, recorded on
    // ACTION_DOWN. During a move it keeps the box from jumping so its corner lands under the
    // finger.
    private int dragOffsetY;

    // A new animation is built on every chat expand or collapse. It is kept here so
    // bindAnimationListener can attach to it.
    private ScaleAnimation scaleAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags below are set before setContentView, because Android only
        // accepts requestWindowFeature before content exists.
        super.onCreate(savedInstanceState);

        // 不显示标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏显示
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 这样屏幕是横屏的
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Keeps the display awake for as long as this window is showing, so a long lesson does not
        // dim the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This must come before initViews, whose findViewById calls only find views once this
        // layout is set.
        this.setContentView(Layouts.main_scene);

        // Also adds the chat fragment and computes the screen sizes that later layout and drag
        // code read.
        initViews();

        // Depends on rootLayout, barrageView and pipVideoContainer, which initViews has just
        // looked up.
        bindClickListeners();

        // Adds the document fragment. Any earlier instance is removed first, so only one is
        // attached.
        initDocFragment();

        // Runs on the main thread, so toasts can be raised from code off that thread by sending
        // what == 1.
        toastHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // Skips the toast when the thread has been flagged as interrupted.
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {

                        case 1:
                            Toast.makeText(getApplicationContext(), "建议在wifi下看课！", Toast.LENGTH_LONG)
                                    .show();
                            break;
                        default:
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };

        // 加载Fms配置文件
        loadFmsConfig();

        // Chooses between the floating video and the full-screen player using AppConfig.roomMode
        // and teacherOnline. It needs pageNumView and the containers from initViews.
        updateRoomMode();

        // On this first call networkType is still "null", so any non-null, non-wifi result counts
        // as a change and shows the warning dialog.
        checkNetworkState();
        // Starts with the chat panel hidden and menuShown false, so the first tap on the root
        // layout shows the menu.
        hideMenu();
    }

    // Hides the chat panel and drops the menu bar to the bottom edge by setting a zero bottom
    // margin.
    private void hideMenu() {
        chatContainer.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) menuContainer.getLayoutParams();
        layoutParams.bottomMargin = 0;

        menuContainer.setLayoutParams(layoutParams);
        menuShown = false;
    }

    public void showMenu() {
        chatContainer.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) menuContainer.getLayoutParams();
        // Lifts the menu bar by 47dp so the chat input area fits below it. At density 2.0 that is
        // 47 * 2 + 0.5 = 94.5, cast to 94 px.
        layoutParams.bottomMargin = (int) this.dpToPx(47);

        menuContainer.setLayoutParams(layoutParams);
        menuShown = true;
    }

    // Shows a toast when there is no network. Otherwise it may warn about a non-wifi network and
    // then records the type it saw.
    private void checkNetworkState() {
        // 获取当前网络情况
        String networkString = NetUtil.getNetworkType(this);
        // When there is no network, only a toast is shown and networkType keeps its old value. The
        // next connected check therefore compares against the last real type.
        if (networkString == null) {// 没有网络
            Toast.makeText(getApplicationContext(), "当前网络不可用，请检查网络连接情况！", Toast.LENGTH_LONG)
                    .show();

        } else {// 不是WI-FI
            if ((networkString != NETWORK_WIFI)) {
                // Warns only when the type differs from the last recorded one. Repeated
                // connectivity broadcasts on the same mobile network therefore do not stack
                // dialogs: "null" → X warns, but X → X does not.
                if (!networkType.equals(networkString)) {
                    String message = "当前网络为非wifi，建议在wifi下看课！";
                    showNetworkWarning(message);
                }
            }
            // The type is recorded even for wifi. Moving from wifi to mobile data is then seen as
            // a change and warns again.
            networkType = networkString;
        }
    }

    // 设置网络
    private void showNetworkWarning(String message) {
        // Built on the activity context, not the application context, because a dialog needs an
        // activity window.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainScene.this);
        alertDialog.setMessage(message);
        alertDialog.setTitle("提示");
        alertDialog.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                Intent intent = null;
                // On API levels above 10 the public wireless-settings action is used. Older builds
                // open the settings app's WirelessSettings component directly.
                if (Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);

                } else {
                    intent = new Intent();
                    ComponentName comp = new ComponentName("com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent.setComponent(comp);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("继续看课", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves directly. Every press goes through the confirmation dialog,
        // and exitRoom runs only when the user confirms.
        confirmExit();
    }

    // With no image open this tears down the fragments and finishes with code -1. With an image
    // open it closes only the image.
    private void exitRoom() {
        // 调用返回键事件
        if (imageFragment == null) {
            // Lets FragmentActivity handle back first. The explicit removals below then drop the
            // document, chat and player fragments.
            super.onBackPressed();
            // Holding the player lock makes sure the release and removal do not interleave with a
            // show or remove of the player under the same lock.
            synchronized (PlayerFragment.LOCK) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(docFragment);
                fragmentTransaction.remove(chatFragment);
                if (playerFragment != null) {
                    // The player is released before its fragment is removed, so playback stops
                    // even though the removal commit runs later.
                    playerFragment.release();
                    fragmentTransaction.remove(playerFragment);
                }
                fragmentTransaction.commit();
            }
            // -1 is the same result code used when the user is kicked out.
            finishWithResult(-1);
        } else {
            removeImageFragment();
        }
    }

    private void confirmExit() {
        // Not cancelable, so a tap outside or the back key cannot dismiss it. Only the two buttons
        // close it.
        AlertDialog.Builder ad = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
        ad.setMessage("确认退出教室？");
        ad.setCancelable(false);
        ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int i) {

                dialog.dismiss();
                exitRoom();

            }
        });
        ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int i) {

                dialog.dismiss();
            }
        });
        ad.create().show();

    }

    // 注册广播
    private void registerReceivers() {

        // 注册websocket返回来的广播
        if (receiveBroadcast == null) {

            // Created once and re-registered on every onResume, because onPause unregisters it
            // each time.
            receiveBroadcast = new ReceiveBroadcase();
        }
        if (broadcastFilter == null) {

            broadcastFilter = new IntentFilter("com.app.websocketBroadcast");
        }
        // The websocket message filter is registered through SocketIntents, not directly on the
        // activity.
        SocketIntents.registerAppReceiver(this, receiveBroadcast, broadcastFilter);

        // 注册websocket请求超过次数的广播
        if (socketFilter == null) {

            socketFilter = new IntentFilter("socket_connect_outTimes");
        }
        // The same receiver object is registered a second time for the retry-limit action, which
        // makes onReceive its single entry point.
        SocketIntents.registerAppReceiver(this, receiveBroadcast, socketFilter);

        // 注册网络状态监听广播
        if (networkReceiver == null) {

            // Kept across pauses so that onPause can unregister the same instance it registered.
            networkReceiver = new NetworkStateReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Each connectivity change re-runs checkNetworkState while the activity is resumed.
        registerReceiver(networkReceiver, filter);

    }

    // 绑定界面各种点击事件监听对象
    private void bindClickListeners() {

        // Tapping empty content toggles the chat panel and menu margin, and always brings back the
        // menu bar and barrage line.
        rootLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                toggleMenu();
                showMenuBar();

            }

        });

        // A tap on the barrage line swaps the compact view for the full chat message list.
        barrageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openChatPanel();
            }
        });

        // 消费点击事件，不进行传递
        pipVideoContainer.setOnClickListener(new View.OnClickListener() {

            // The empty handler makes the floating video box a click target of its own, so taps on
            // it do no further work.
            @Override
            public void onClick(View v) {

            }
        });
    }

    // Asks the document fragment to jump to the page the remote side is on. It does nothing while
    // no document fragment exists.
    public void refreshDoc() {
        if (docFragment != null) {
            docFragment.goToRemotePage();
        }
    }

    // Hides the menu bar and barrage so the full chat message list takes their place. showMenuBar
    // reverses this.
    private void openChatPanel() {

        menuContainer.setVisibility(View.GONE);
        barrageView.setVisible(false);
        chatContainer.setVisibility(View.VISIBLE);
        chatFragment.showMessageList();
    }

    public void showMenuBar() {

        menuContainer.setVisibility(View.VISIBLE);
        barrageView.setVisible(true);
        chatFragment.hideMessageList();
    }

    // Decides by menuShown, which showMenu and hideMenu keep in step with the panel's visibility.
    public void toggleMenu() {

        if (!menuShown) {
            showMenu();
        } else {
            hideMenu();
        }
    }

    public void setBarrageData(BarrageMessage barrageMessage) {
        barrageView.setData(barrageMessage);
    }

    // 注册动画监听事件
    private void bindAnimationListener() {

        scaleAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

    }

    // 在activity创建的时候，初始化页面布局
    private void initViews() {

        // 加载聊天fragment区域
        chatFragment = new ChatFragment();

        chatContainer = (RelativeLayout) findViewById(Ids.id_chat_container);
        docContainer = (RelativeLayout) findViewById(Ids.id_doc_container);
        pipVideoContainer = (RelativeLayout) findViewById(Ids.id_video_container1);

        playerContainer = (RelativeLayout) findViewById(Ids.id_player_container);

        radioContainer = (RelativeLayout) findViewById(Ids.id_radio_container);
        subjectContainer = (RelativeLayout) findViewById(Ids.id_subject_container);
        resultContainer = (RelativeLayout) findViewById(Ids.id_result_container);
        imageContainer = (RelativeLayout) findViewById(Ids.id_image_container);
        videoPlayContainer = (RelativeLayout) findViewById(Ids.id_videoPlay_container);
        rootLayout = (RelativeLayout) findViewById(Ids.ll_root);

        // The chat fragment goes on the back stack, so FragmentActivity's back handling in
        // exitRoom can act on it.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(Ids.id_chat_container, chatFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Measured from the default display's metrics while the window is full screen and
        // landscape.
        screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Shared through AppConfig so other classes, and onTouch's vertical clamp, can read the
        // screen size.
        AppConfig.screenHeight = dm.heightPixels;
        AppConfig.screenWidth = dm.widthPixels;

        // Subtracts a 30dp strip from the height. For example, 1080 - (30 * 3 + 0.5) = 989.5, cast
        // to 989 px at density 3.
        this.contentHeight = (int) (screenHeight - this.dpToPx(30));

        // 内容宽度设置为屏幕宽度
        RelativeLayout.LayoutParams docLayoutParams = (LayoutParams) docContainer
                .getLayoutParams();
        // Changes the existing params object in place. This runs in onCreate, before the first
        // layout pass uses it.
        docLayoutParams.width = screenWidth;

        pageNumView = (TextView) findViewById(Ids.id_page_num);
        pageNumView.getPaint().setFakeBoldText(true);

        // 按钮区
        menuContainer = (RelativeLayout) findViewById(Ids.id_menu_container);
        barrageView = (BarrageView) findViewById(Ids.chatInfoTxt);
        chatIcon = (ImageView) findViewById(Ids.id_chat_icon);

        // Makes liveWidth equal to the screen width, so the chat offset computed in the animation
        // methods is 0.
        liveWidth = AppConfig.screenWidth;
        // For example, (1920 - 0) * 1.0f / 1920 = 1.0, so the expand animation scales from 1.0 to
        // 1.0.
        scaleRatio = (this.screenWidth - this.sideBarWidth) * 1.0f
                / this.liveWidth;

        // 设置视频播放界面大小
        RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
                (int) dpToPx(200), (int) dpToPx(150));
        // Places a 200×150dp box against the right edge. For example, 1920 - (int)(200 * 2 + 0.5)
        // = 1520 px at density 2.
        videoLayoutParams.leftMargin = this.screenWidth - (int) dpToPx(200);
        pipVideoContainer.setLayoutParams(videoLayoutParams);
        // The activity's onTouch drags this box around the screen.
        pipVideoContainer.setOnTouchListener(this);

    }

    // In live mode with the teacher online, it shows the floating teacher stream and the page
    // number. In any other mode, the full-screen player is shown or removed depending on whether
    // the teacher is online.
    private void updateRoomMode() {

        if (AppConfig.roomMode == ROOM_MODE_LIVE) {

            if (AppConfig.teacherOnline) {
                if (chatFragment != null) {
                    chatFragment.setTeacherOnline(true);
                }
                showVideoFragment();
                pageNumView.setVisibility(View.VISIBLE);
            } else {
                // With the teacher gone, the floating box is hidden and its player released, so no
                // stream keeps running.
                pipVideoContainer.setVisibility(View.GONE);
                removePlayerFragment();
                if (chatFragment != null) {
                    chatFragment.setTeacherOnline(false);
                }
            }
        } else {
            if (AppConfig.teacherOnline) {
                // Builds the full-screen player only if the stream path changed, because
                // showPlayerFragment compares it with currentStream.
                showPlayerFragment();
            } else {
                removePlayerFragment();
            }
            pipVideoContainer.setVisibility(View.GONE);
            resetChatView();
            pageNumView.setVisibility(View.GONE);
            // A new listener is set on each call and replaces the previous one, so repeated mode
            // changes do not stack handlers.
            playerContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    toggleMenu();
                    showMenuBar();
                }
            });
        }
    }

    // Hides the page number and the chat's teacher controls, which are used when no live teacher
    // view is active.
    private void resetChatView() {

        pageNumView.setVisibility(View.GONE);
        if (chatFragment != null) {
            chatFragment.hideTeacherControls();
        }
    }

    private void initDocFragment() {

        // Removes any existing document fragment first, so repeated calls leave exactly one
        // attached.
        removeDocFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        docFragment = new DocFragment();
        fragmentTransaction.add(Ids.id_doc_container, docFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * 移除文档面板
     */
    private void removeDocFragment() {

        // Commits the removal and sets the field to null, so callers that check docFragment see it
        // as gone.
        if (this.docFragment != null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(docFragment);
            fragmentTransaction.commit();
            docFragment = null;
        }
    }

    // Tells the websocket side about the exit with a "kicksign" receive intent, then finishes.
    // Codes used here: -1 for a user exit or a kick-out, 2 for a screen switch, 3 for
    // authorisation, 5 when the socket retry limit is reached.
    private void finishWithResult(int resultCode) {

        Intent websocketIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("receiveType", "kicksign");
        websocketIntent.putExtra("websocketReceive", bundle);
        websocketIntent.setAction("com.app.websocketReceive");
        sendBroadcast(websocketIntent);

        // setResult must come before finish to reach the caller.
        setResult(resultCode);

        finish();

    }

    private void stopSocketService() {

        // The package is set explicitly, so the stop request only matches this app's socket
        // service.
        Intent i = new Intent();
        i.setAction("com.app.websocketServer");
        i.setPackage(this.getPackageName());
        stopService(i);

    }

    @Override
    protected void onStart() {

        super.onStart();
        System.out.println("总界面的onStart方法");
    }

    @Override
    protected void onPause() {

        // The player is paused and later resumed, rather than released, so returning to the room
        // continues the same stream.
        super.onPause();
        if (playerFragment != null) {
            playerFragment.pausePlayback();
        }

        // 移除用户注册的广播
        unregisterReceiver(receiveBroadcast);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }

        pauseTime = new Date().getTime();
        // Adds the whole seconds since onResume to the running total. For example, pausing 125,400
        // ms after resuming adds 125; the leftover 400 ms is dropped by integer division.
        AppConfig.totalTime = AppConfig.totalTime + ((pauseTime - resumeTime) / 1000);
        // 统计时间
        SharedPreferences sharedPref = getSharedPreferences(AppConfig.spName,
                Activity.MODE_PRIVATE);
        // Stores the total as a string under "totalTime", plus "runSP" as the device run tag, "#",
        // and the pause time formatted as "yyyy-MM-dd HH:mm".
        Editor editor = sharedPref.edit();
        editor.putString("totalTime", String.valueOf(AppConfig.totalTime));
        System.out.println("总界面的onPause方法____总时间：" + AppConfig.totalTime);
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        editor.putString("runSP", (DeviceInfo.getRunTag(MainScene.this) + "#" + dateformat1
                .format(Long.valueOf(pauseTime))));
        // commit writes synchronously, so the values are saved before the activity goes further
        // into the background.
        editor.commit();
        // Closes the "MainScreen" page-timing span that onResume opened with
        // MobclickAgent.onPageStart.
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    protected void onResume() {

        super.onResume();
        System.out.println("总界面的onResume方法");
        if (playerFragment != null) {
            // Resumes the player that onPause paused, if one is still attached.
            playerFragment.resumePlayback();
        }
        // 注册广播接收对象
        registerReceivers();

        // 开始计时
        resumeTime = new Date().getTime();
        MobclickAgent.onPageStart("MainScreen");
    }

    public void updatePageNumber(int currentPage, int totalPages) {

        // For example, (3, 12) shows "3/12页".
        pageNumView.setText(currentPage + "/" + totalPages + "页");
    }

    public void setChatEnabled(Boolean enabled) {

        if (chatFragment != null) {
            chatFragment.setTipVisible(enabled);
        }
    }

    public void noOp() {

    }

    // Clears currentStream as well, so the next show call builds a fresh player even for the same
    // path.
    public void resetPlayer() {

        currentStream = "";
        removePlayerFragment();
        removeVideoFragment();
        playerContainer.setVisibility(View.GONE);
        pipVideoContainer.setVisibility(View.GONE);

    }

    // Runs when a teacher logs in. It puts back the view for the current mode and hides the course
    // info and the chat tip.
    private void refreshLayoutByRoomMode() {

        // 直播互动模式下显示文档面板
        if (AppConfig.roomMode == ROOM_MODE_LIVE) {
            if (docContainer != null) {
                docContainer.setVisibility(View.VISIBLE);
            }
            showVideoFragment();
            // This removes the chat video clip fragment, not the player that showVideoFragment has
            // just ensured.
            removeVideoFragment();
        } else {
            showPlayerFragment();
        }
        if (docFragment != null) {
            docFragment.hideCourseInfo();
        }
        if (chatFragment != null) {
            chatFragment.setTipVisible(false);
        }
    }

    public void onPageChanged(int pageWidth, int pageHeight, Boolean fitWidth) {

        // The page size arguments are not used. The document fragment re-fills its own pager
        // container.
        docFragment.fillPagerContainer();
    }

    // dip转换为像素值
    private float dpToPx(int dipValue) {

        float scale = getResources().getDisplayMetrics().density;
        // The +0.5 makes the callers' (int) cast round to the nearest pixel. For example, 47dp at
        // density 1.5 gives 71.0, which becomes 71.
        return dipValue * scale + 0.5f;
    }

    // Receives socket traffic. It turns each JSON command into a change of fragments, AppConfig
    // flags or the online user list, or finishes the activity.
    public class ReceiveBroadcase extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The JSON text arrives as "messageContent" inside the "websocketBroadcast" bundle.
            // Its "cmd" field picks the branch below.
            if (intent.getAction().equals("com.app.websocketBroadcast")) {
                // 这是websocket发来的广播
                Bundle bundle = intent.getBundleExtra("websocketBroadcast");
                if (bundle != null) {
                    // 获取返回的消息
                    String messageReceive = bundle.getString("messageContent");
                    JSONObject messageJson;
                    try {
                        // Any JSONException from a missing field jumps to the catch at the end, so
                        // the rest of that message's handling is skipped.
                        messageJson = new JSONObject(messageReceive);
                        if (messageJson != null) {
                            // 获取消息的cmd标识
                            String cmdCode = messageJson.getString("cmd");
                            if (cmdCode != null) {
                                if (cmdCode.equals(CommandCodes.askQuestion)) {
                                    // 手机推送——提问
                                    String cmdinfo = messageJson.getString("cmdinfo");
                                    if (cmdinfo != null) {
                                        // cmdinfo has the form "id_updateTime". For example,
                                        // "abc_1700" loads question "abc" with updateTime 1700.
                                        // Parts after the second one are ignored.
                                        String[] arr = cmdinfo.split("_");
                                        if (arr != null && arr.length >= 2) {
                                            String str = arr[0];
                                            long updateTime = Long.parseLong(arr[1]);
                                            // The request is asynchronous, so the state reset on
                                            // the next lines happens before the question panel
                                            // appears.
                                            loadQuestionList(str, updateTime);
                                            // 清空收到的回答
                                            pendingQuestions.clear();
                                            questionReady = false;
                                            questionsLoaded = false;
                                        }
                                    }
                                } else if (cmdCode.equals(CommandCodes.cancelQuestion)) {
                                    // 手机推送——取消提问
                                    // 清空所有的面板
                                    clearPanels();
                                    // 清空收到的回答
                                    pendingQuestions.clear();
                                    questionReady = false;
                                    questionsLoaded = false;

                                } else if (cmdCode.equals(CommandCodes.answerQuestion)) {
                                    // 收到回答结果
                                    String cmdinfo = messageJson.getString("cmdinfo");
                                    if (cmdinfo != null) {
                                        // cmdinfo has the form "type_answers_nickname". The
                                        // answers part must not contain "_", but the nickname may,
                                        // because it is taken as the rest of the string.
                                        String[] arr = cmdinfo.split("_");
                                        if (arr != null && arr.length >= 2) {
                                            QuestionVo qVo = new QuestionVo();
                                            // Skips the first two fields and the two underscores.
                                            // For example, "1_2,3_Tom" gives index 4 and
                                            // substring(6) = "Tom". An empty nickname fails the
                                            // check and the answer is dropped.
                                            int index = arr[0].length() + arr[1].length();
                                            if (index + 2 < cmdinfo.length()) {
                                                qVo.nickName = cmdinfo.substring(index + 2);
                                                qVo.type = Integer.parseInt(arr[0]);
                                                String answer = arr[1];
                                                // Type 4 answers are kept whole, because their text
                                                // may contain commas. Every other type is split into
                                                // choices, for example "2,3" → ["2","3"].
                                                if (qVo.type != 4) {
                                                    qVo.answers = answer.split(",");
                                                } else {
                                                    qVo.answers = new String[] { answer };
                                                }

                                                // 如果还没有提交答案
                                                if (!questionReady) {
                                                    // 先缓存数据
                                                    pendingQuestions.add(qVo);
                                                } else {
                                                    // Once this user has submitted, each new answer goes
                                                    // straight to the result panel instead of the cache.
                                                    currentQuestion = qVo;
                                                    pushQuestionResult();
                                                }
                                            }
                                        }
                                    }
                                } else if (cmdCode.equals(CommandCodes.roomModeChange)) {
                                    // 收到教室模式更改
                                    AppConfig.roomMode = messageJson.getInt("roommode");
                                    // 清空所有的面板
                                    clearPanels();
                                    updateRoomMode();
                                } else if (cmdCode.equals(CommandCodes.switchScreen)) {
                                    // 收到强制转屏请求
                                    finishWithResult(2);
                                } else if ((cmdCode.equals(CommandCodes.kickOut))) {

                                    // 收到踢出用户信息
                                    finishWithResult(-1);
                                } else if ((cmdCode.equals(CommandCodes.authorize))) {

                                    // 收到授权操作指令
                                    finishWithResult(3);
                                } else if ((cmdCode.equals(CommandCodes.stopLive))) {

                                    // 收到停止直播指令
                                    AppConfig.liveState = 0;
                                    if (playerFragment != null) {
                                        playerFragment.onLiveStopped();
                                    }
                                } else if ((cmdCode.equals(CommandCodes.startLive))) {

                                    // 收到开始直播指令
                                    AppConfig.liveState = 1;
                                    if (playerFragment != null) {
                                        playerFragment.onLiveStarted();
                                    }
                                } else if ((cmdCode.equals(CommandCodes.userLogin))) {
                                    // 用户登入房间
                                    String userName = messageJson.getString("username");
                                    // 登入用户的类型
                                    String userType = messageJson.getString("usertype");
                                    // 用户登入的uuid
                                    String uuid = "";
                                    try {

                                        // clientID is optional, and a missing one leaves uuid
                                        // empty. Only the inner getString failure is swallowed;
                                        // other missing fields still reach the outer catch.
                                        uuid = messageJson.getString("clientID");
                                    } catch (Exception e) {
                                    }
                                    // Each user name is added once. The nickname is filled from
                                    // the same "username" field.
                                    if (!DataStore.containsUser(userName)) {
                                        OnlineUser onlineUser = new OnlineUser();
                                        onlineUser.userName = userName;
                                        onlineUser
                                                .nickName = messageJson.getString("username");
                                        DataStore.addUser(onlineUser);
                                        if (playerFragment != null) {
                                            playerFragment.refreshUsers();
                                        }

                                    }
                                    // A usertype of "3" is handled as the teacher. The teacher's
                                    // client ID is recorded when present, and the layout is
                                    // refreshed for the current mode.
                                    if (userType.equals("3")) {
                                        if (!uuid.equals("")) {
                                            AppConfig.teacherClientId = uuid;
                                        }
                                        AppConfig.teacherOnline = true;
                                        refreshLayoutByRoomMode();

                                    }
                                } else if ((cmdCode.equals(CommandCodes.userLogout))) {
                                    // 用户退出房间
                                    String userName = messageJson.getString("username");

                                    // 退出用户的类型
                                    String userType = messageJson.getString("usertype");

                                    // The user is removed from DataStore before the player
                                    // fragment refreshes its user list.
                                    DataStore.removeUser(userName);

                                    // 用户登出的uuid
                                    String uuid = "";
                                    try {

                                        uuid = messageJson.getString("clientID");
                                    } catch (Exception e) {
                                    }

                                    if (playerFragment != null) {
                                        playerFragment.refreshUsers();
                                    }

                                    // Only a logout whose client ID matches the stored teacher ID
                                    // clears teacherOnline. Another type "3" client leaving with a
                                    // different or missing ID leaves the flag as it is.
                                    if (userType.equals("3") && (uuid != null)
                                            && !uuid.equals("") && !uuid.equals("null")) {
                                        // 登出的是老师
                                        if (AppConfig.teacherClientId.equals(uuid)) {
                                            AppConfig.teacherOnline = false;
                                            if (docFragment != null) {
                                                docFragment.startTimer();
                                            }
                                        }
                                    }
                                } else if ((cmdCode.equals(CommandCodes.publishNotice))) {
                                    // 收到公告发布指令
                                    JSONObject noticeInfo = messageJson.getJSONObject("cmdinfo");
                                    // Unlike the other commands, cmdinfo here is a JSON object
                                    // carrying the notice content and type.
                                    String noticeContent = noticeInfo.getString("noticeContent");
                                    String noticeType = noticeInfo.getString("noticeType");
                                    // 如果是老师发布的，不用进行显示
                                    if (!noticeType.equals("teacher")) {

                                        showNoticeDialog(noticeContent);
                                    }

                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (intent.getAction().equals("socket_connect_outTimes")) {
                // This action arrives through the same receiver and finishes the activity with
                // result code 5.
                finishWithResult(5);
            }
        }
    }

    public class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Repeats the comparison with the last recorded type, so only actual type changes
            // raise the dialog.
            checkNetworkState();
        }
    }

    @Override
    protected void onDestroy() {

        // 停止socket服务
        stopSocketService();
        System.out.println("总界面的onDestroy方法");
        if (playerFragment != null) {
            // Releases the player first, because its reference is set to null just below.
            playerFragment.release();
        }

        rootLayout = null;
        chatFragment = null;
        docFragment = null;
        playerFragment = null;
        radioFragment = null;
        subjectFragment = null;
        resultFragment = null;
        imageFragment = null;
        videoFragment = null;
        netChangeFragment = null;
        fragmentTransaction = null;
        chatContainer = null;
        docContainer = null;
        pipVideoContainer = null;
        playerContainer = null;
        radioContainer = null;
        subjectContainer = null;
        resultContainer = null;
        imageContainer = null;
        videoPlayContainer = null;
        receiveBroadcast = null;

        scaleAnimation = null;
        audioAnimation = null;
        audioPlayer = null;
        pageNumView = null;
        holderLayout = null;
        actionButton = null;
        titleView = null;
        teacherQuestion = null;
        pendingQuestions = null;
        currentQuestion = null;
        chatIcon = null;
        fmsConfigList = null;
        receiveBroadcast = null;
        networkReceiver = null;
        broadcastFilter = null;
        socketFilter = null;
        toastHandler = null;
        barrageView = null;
        menuContainer = null;

        // 设置一个空的视图，尝试gc
        setContentView(Layouts.view_null);
        super.onDestroy();
    }

    /**
     * 点击返回按钮
     */
    public void backBtnClick(View view) {

        // Goes through onBackPressed, so the on-screen back button gets the same confirmation as
        // the back key.
        onBackPressed();
    }

    /**
     * 回放聊天中的音频内容
     */
    public void audioClick(View view) {

        // 未在录音时才回放
        if (chatFragment.getRecordMode() == -1) {
            // Closes any chat video clip first, so the clip and the voice playback do not play
            // together.
            removeVideoFragment();
            chatFragment.audioClick(view);
            String filePath = chatFragment.getMessageUrl(view);
            // Stops and drops the previous audio player, so only one recording plays at a time.
            releaseAudioPlayer();
            audioPlayer = new AudioPlayer(this);
            // Takes the animation from the bubble's left compound drawable. The cast requires that
            // drawable to be an AnimationDrawable; stopAudioAnimation stops it once playback
            // completes.
            audioAnimation = (AnimationDrawable) ((Button) view).getCompoundDrawables()[0];
            if (audioAnimation != null) {
                audioAnimation.start();
            }
            audioPlayer.play(filePath, 2);
        }
    }

    /**
     * 如果上传视频失败，点击事件，重传
     */
    public void uploadFailClick_video(View view) {

        if (this.chatFragment != null) {

            // 重传后将再次出现的重传标志隐藏
            view.setVisibility(View.GONE);
            // The failed message is stored in the retry marker's tag. Handing it back to
            // addMessage sends it again.
            BarrageMessage barrageMessage = (BarrageMessage) view.getTag();
            chatFragment.addMessage(barrageMessage);
        }
    }

    /**
     * 如果上传音频失败，点击事件，重传
     */
    public void uploadFailClick_audio(View view) {

        if (this.chatFragment != null) {

            // 重传后将再次出现的重传标志隐藏
            view.setVisibility(View.GONE);
            // Same as the video retry, but the tag holds an AudioMessage.
            AudioMessage audioMsg = (AudioMessage) view.getTag();
            chatFragment.addMessage(audioMsg);
        }
    }

    /**
     * 释放音频播放器
     */
    private void releaseAudioPlayer() {

        if (audioPlayer != null) {
            // The stop comes before the reference is dropped, so the old recording does not keep
            // playing untracked.
            audioPlayer.stop();
            audioPlayer = null;
        }
    }

    /**
     * 观看视频
     */
    public void videoClick(View view) {

        // 未在录音时才播放
        if (chatFragment.getRecordMode() == -1) {
            // Works only when getRecordMode() is -1. The first tap creates the clip player; later
            // taps point the existing one at the new path.
            chatFragment.videoClick(view);
            String vPath = chatFragment.getMessageUrl(view);
            System.out.println("视频背景点击事件");
            // 停止音频动画
            this.stopAudioAnimation();
            if (videoFragment == null) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // 传入url 打开要看的视频
                Bundle bundle = new Bundle();
                bundle.putString("videoPath", vPath);
                videoFragment = new VideoFragment();
                videoFragment.setArguments(bundle);
                videoPlayContainer.setVisibility(View.VISIBLE);

                // Margins are set only while chatExpanded, which starts true and is cleared by
                // collapseChat.
                if (chatExpanded) {
                    // Centres the clip in the content area. For example, width 1920, sideBarWidth
                    // 0 and videoWidth 800 give a left margin of 560 and a right margin of 560.
                    int videoMarginLeft = (MainScene.this.screenWidth
                            - MainScene.this.sideBarWidth - AppConfig.videoWidth) / 2;
                    int videoMarginTop = (MainScene.this.contentHeight - AppConfig.videoHeight) / 2;

                    int videoMarginRight;
                    // A clip wider than the available space is pinned to the left edge. The right
                    // margin then becomes screenWidth - videoWidth, which can be negative.
                    if (videoMarginLeft <= 0) {
                        videoMarginLeft = 0;
                        videoMarginRight = screenWidth - AppConfig.videoWidth;
                    } else {

                        videoMarginRight = videoMarginLeft + MainScene.this.sideBarWidth;
                    }

                    // 设置上下左右边距
                    MarginLayoutParams mParams = new MarginLayoutParams(
                            videoPlayContainer.getLayoutParams());
                    // The top margin is shifted down 60 px and the bottom margin up 30 px. For
                    // example, contentHeight 989 and videoHeight 450 give margins of 329 and 239.
                    mParams.setMargins(videoMarginLeft, videoMarginTop + 60, videoMarginRight,
                            videoMarginTop - 30);
                    // This constructor copies the margins from mParams. The size is then fixed to
                    // the configured video width and height.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mParams);
                    params.height = AppConfig.videoHeight;
                    params.width = AppConfig.videoWidth;
                    videoPlayContainer.setLayoutParams(params);

                }

                fragmentTransaction.add(Ids.id_videoPlay_container, videoFragment);
                fragmentTransaction.commit();
            } else {
                videoFragment.setVideoPath(vPath);
            }
        }
    }

    public void removeVideoFragment() {

        if (videoFragment != null) {
            // Playback is stopped before the fragment is removed, and the field is set to null so
            // the next videoClick builds a new player.
            videoFragment.stopVideo();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(videoFragment);
            fragmentTransaction.commit();
            videoFragment = null;
        }
    }

    /**
     * 点击查看图片
     */
    public void imgClick1(View view) {

        // Each tap commits a new ImageFragment and stores it in imageFragment, which exitRoom
        // checks to decide whether back closes the image.
        String imagePath = chatFragment.getMessageUrl(view);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // 传入url
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", imagePath);
        imageFragment = new ImageFragment();

        imageFragment.setArguments(bundle);
        this.imageContainer.setVisibility(View.VISIBLE);
        fragmentTransaction.add(Ids.id_image_container, imageFragment);
        fragmentTransaction.commit();
    }

    public void removeImageFragment() {

        // Removes the image viewer and sets the field to null, so the next confirmed back press
        // leaves the room.
        if (imageFragment != null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(imageFragment);
            fragmentTransaction.commit();
            imageFragment = null;
        }
    }

    /**
     * 点击“打开聊天面板”,开始聊天动画
     */
    public void clickChatIcon(View view) {

        // Expanding scales the document container from 1 to scaleRatio over 800 ms. Collapsing
        // reverses this over 300 ms.
        if (!chatExpanded) {

            chatIcon.setImageResource(DefaultIcons.showchatlogo);
            // 界面伸展
            chatExpanded = true;

            // The pivot is the container's left edge at half its height, so it shrinks toward the
            // left while staying vertically centred.
            scaleAnimation = new ScaleAnimation(1.0f, scaleRatio, 1.0f, scaleRatio,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(800);

            // 处理动画事件
            bindAnimationListener();

            // With liveWidth equal to screenWidth this is always 0, so onChatAnimating returns at
            // once when expanding.
            chatOffset = (screenWidth - liveWidth);
            if (docFragment != null) {
                onChatAnimating(true);
            }
            // setFillAfter keeps the final scale after the animation ends, instead of snapping
            // back.
            scaleAnimation.setFillAfter(true);
            docContainer.setAnimation(scaleAnimation);
            scaleAnimation.start();

            if (AppConfig.roomMode == ROOM_MODE_LIVE) {

            }

        } else {
            // 点击“关闭聊天面板，开始退出动画
            collapseChat();
        }

    }

    /**
     * 界面折叠
     */
    private void collapseChat() {
        // 界面收缩
        chatExpanded = false;

        scaleAnimation = new ScaleAnimation(scaleRatio, 1f, scaleRatio, 1f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);

        chatOffset = (screenWidth - liveWidth);

        if (docFragment != null) {
            onChatAnimating(false);
        }
        scaleAnimation.setFillAfter(true);
        docContainer.setAnimation(scaleAnimation);
        scaleAnimation.start();

    }

    public void showNetChangeFragment() {

        // The null check keeps repeated calls from adding a second network-change panel.
        if (netChangeFragment == null) {
            netChangeFragment = new NetChangeFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(Ids.id_netChange_container, netChangeFragment);
            fragmentTransaction.commit();
        }
    }

    public void removeNetChangeFragment() {

        if (netChangeFragment != null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(netChangeFragment);
            // The field is set to null before the commit. The transaction already holds the
            // fragment, so the removal still applies.
            netChangeFragment = null;
            fragmentTransaction.commit();
        }
    }

    public void onRoomRefresh() {
        // Re-applies the current room mode, for example after AppConfig has changed elsewhere.
        updateRoomMode();

    }

    private void showPlayerFragment() {
        // The full-screen player takes the place of the expanded chat, so the chat is collapsed
        // first.
        if (chatExpanded) {
            collapseChat();
        }
        synchronized (PlayerFragment.LOCK) {
            // The path is server + "/" + stream name, for example "S/N". If it equals
            // currentStream, the running player is kept.
            streamPath = AppConfig.streamServer + "/"
                    + AppConfig.streamName;
            if (!streamPath.equals(currentStream)) {
                removePlayerFragment();
                playerContainer.setVisibility(View.VISIBLE);
                playerFragment = new PlayerFragment(streamPath, false);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(Ids.id_player_container, playerFragment);
                fragmentTransaction.commit();
            }
            // Set after the check on both paths, so currentStream always names the stream that was
            // last asked for.
            currentStream = streamPath;
        }

    }

    // Used in live mode. It puts the teacher stream into the draggable floating box instead of the
    // full-screen container.
    private void showVideoFragment() {
        synchronized (PlayerFragment.LOCK) {
            // For example, room 42 gives "S/srs_42_line2". The name is built from the room ID, not
            // from AppConfig.streamName.
            streamPath = AppConfig.streamServer + "/"
                    + "srs_" + AppConfig.roomId + "_line2";
            if (!streamPath.equals(currentStream)) {
                pipVideoContainer.setVisibility(View.VISIBLE);
                removePlayerFragment();
                // The full-screen container is hidden, because the player now lives in the
                // floating box.
                playerContainer.setVisibility(View.GONE);
                playerFragment = new PlayerFragment(streamPath, true);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(Ids.id_video_container1, playerFragment);
                fragmentTransaction.commit();
                currentStream = streamPath;
            }
        }
        // Runs on every call, even when the existing player was kept.
        if (chatFragment != null) {
            chatFragment.setTeacherOnline(true);
        }
    }

    private void removePlayerFragment() {
        synchronized (PlayerFragment.LOCK) {
            // Release, removal and the reset of currentStream happen together under the lock, so a
            // later show call sees no player and builds a new one.
            if (playerFragment != null) {
                playerFragment.release();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(playerFragment);
                fragmentTransaction.commit();
                playerFragment = null;
                currentStream = "";

            }
        }
    }

    private void onChatAnimating(Boolean translation) {

        // Returns early when expanding with a zero offset. In every other case it makes no changes
        // either.
        if (translation && this.chatOffset == 0) {

            return;
        }

    }

    // 停止音频动画
    private void stopAudioAnimation() {

        if (audioAnimation != null) {

            audioAnimation.stop();
            // Resetting to frame 0 leaves the voice bubble showing its idle frame.
            audioAnimation.selectDrawable(0);
        }
    }

    /**
     * 录音播放完毕的回调
     */
    @Override
    public void onPlaybackComplete() {

        // Called through AudioPlayerListener when a recording finishes, so the bubble stops
        // animating on its own.
        stopAudioAnimation();
    }

    public void resetDisplay() {

        // Removes both players and hides their containers, then hides the page number and the
        // chat's teacher controls.
        resetPlayer();

        resetChatView();
    }

    private void showQuestionPanel(QuestionVo questionVo) {

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // 传入问题对象
        Bundle bundle = new Bundle();
        // The question goes to the fragment under "studentVo". Type 4 uses the subject panel;
        // every other type uses the radio panel.
        bundle.putSerializable("studentVo", questionVo);
        // 如果不是主观题
        if (questionVo.type != 4) {
            if (radioFragment != null) {
                // An old panel of the same kind is removed in the same transaction that adds the
                // new one, so they never show together.
                fragmentTransaction.remove(radioFragment);
            }
            radioFragment = new RadioQuestionFragment();
            radioFragment.setArguments(bundle);
            radioContainer.setVisibility(View.VISIBLE);
            fragmentTransaction.add(Ids.id_radio_container, radioFragment);
            fragmentTransaction.commit();
        } else {
            if (subjectFragment != null) {
                fragmentTransaction.remove(subjectFragment);
            }

            subjectFragment = new SubjectQuestionFragment();
            subjectFragment.setArguments(bundle);
            subjectContainer.setVisibility(View.VISIBLE);
            fragmentTransaction.add(Ids.id_subject_container, subjectFragment);
            fragmentTransaction.commit();
        }

    }

    // Removes the two question panels and the result panel. The containers keep their visibility.
    public void clearPanels() {
        // 移除单选题面板
        removeRadioFragment();
        // 移除主观题面板
        removeSubjectFragment();

        // 移除结果面板
        removeResultFragment();
    }

    public void removeRadioFragment() {

        if (radioFragment != null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(radioFragment);
            fragmentTransaction.commit();
            radioFragment = null;
        }
    }

    public void removeSubjectFragment() {

        if (subjectFragment != null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(subjectFragment);
            fragmentTransaction.commit();
            subjectFragment = null;
        }
    }

    public void removeResultFragment() {

        if (resultFragment != null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(resultFragment);
            fragmentTransaction.commit();
            resultFragment = null;
        }

    }

    // The result panel gets the cached answers under "questionVoList" and the teacher's question
    // under "teacherQuestionVo". Any previous result fragment is replaced.
    public void showResultFragment(QuestionVo questionVo) {
        currentQuestion = questionVo;

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // 传入问题对象
        Bundle bundle = new Bundle();
        bundle.putSerializable("questionVoList", pendingQuestions);
        bundle.putSerializable("teacherQuestionVo", teacherQuestion);

        if (resultFragment != null) {
            fragmentTransaction.remove(resultFragment);
        }
        resultFragment = new QuestionResultFragment();
        resultFragment.setArguments(bundle);

        fragmentTransaction.add(Ids.id_result_container, resultFragment);
        fragmentTransaction.commit();

    }

    public void refreshResult() {
        // Re-runs the display step, for example after the user has just submitted and cached
        // answers should appear.
        pushQuestionResult();
    }

    // teacherQuestion must already be set by loadQuestionList, because it is read without a null
    // check. Type 4 questions never show results here.
    private void pushQuestionResult() {
        // 如果题目类型不是主观题，并且已经提交过答案
        if (teacherQuestion.type != 4 && questionReady) {
            if (resultFragment != null) {
                // The container is made visible only when a result fragment already exists when
                // this method starts.
                resultContainer.setVisibility(View.VISIBLE);
            }
            // 如果之前没有显示过结果面板,现在显示一次
            if (!questionsLoaded) {
                // The first call builds the fragment from pendingQuestions. Later calls only push
                // the newest answer through updateQuestion.
                showResultFragment(currentQuestion);
                questionsLoaded = true;
            } else {
                // 已经显示过了,只需要更新信息
                if (resultFragment != null) {
                    resultFragment.updateQuestion(currentQuestion);
                }
            }
        }
    }

    /**
     * 提交答案
     * 
     * @param qVo
     */
    public void submitAnswer(QuestionVo qVo) {

        // Marked ready first, so answers arriving after this point go straight to the result panel
        // instead of the cache.
        questionReady = true;

        String answerStr = "";
        // Needs at least one non-empty answer. Any answer whose first character is not a digit is
        // sent as "0".
        for (int i = 0; i < qVo.answers.length; i++) {
            // 如果答案是非数字
            if (!Character.isDigit(qVo.answers[i].charAt(0))) {
                qVo.answers[i] = "0";
            }
            answerStr += qVo.answers[i] + ",";
        }
        // 去掉多余的逗号
        answerStr = answerStr.substring(0, answerStr.length() - 1);

        // 合成要发送的answer字符串
        answerStr = qVo.type + "_" + answerStr + "_" + AppConfig.userId;
        String cmdInfo = "{\"cmd\":\"" + CommandCodes.answerQuestion + "\",\"cmdinfo\":\"" + answerStr
                + "\"}";

        // 发送socket命令
        sendBroadcast(SocketIntents.messageIntent(this,
                "group_act|:|" + AppConfig.userId + "|:|" + cmdInfo + "|:|" + AppConfig.roomId));

    }

    // 从服务器获取问题
    private void loadQuestionList(String id, long updateTime) {

        // Adds the current millisecond time as t, so each request URL is different, along with the
        // question ID and updateTime from the push.
        String _url = ApiUrl.questionUrl + "?t="
                + String.valueOf(new Date().getTime()) + "&_id=" + id + "&updateTime="
                + updateTime;
        Log.i("MainScene", "获取提问接口：" + _url);
        // 获取问题列表
        HttpClient.get(_url, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                try {
                    int state = response.getInt("state");
                    // Any other state value, or a JSONException, leaves the screen unchanged,
                    // because the catch below does nothing.
                    if (state == 1) {
                        JSONArray qArray = response.getJSONArray("questions");
                        int count = qArray.length();
                        QuestionVo questionVo = null;

                        // Every entry is parsed, but each one overwrites questionVo, so only the
                        // last question in the array is shown.
                        for (int i = 0; i < count; i++) {
                            JSONObject jo = qArray.getJSONObject(i);
                            questionVo = new QuestionVo();
                            questionVo.id = jo.getString("_id");
                            JSONArray ja = jo.getJSONArray("answer");
                            questionVo.answers = new String[ja.length()];
                            for (int j = 0; j < ja.length(); j++) {
                                questionVo.answers[j] = ja.getString(j);
                            }
                            // The response field is spelled "lable" and is read under that exact
                            // key.
                            questionVo.label = jo.getString("lable");

                            questionVo.courseCode = jo.getString("courseCode");
                            JSONArray ja1 = jo.getJSONArray("opt");
                            questionVo.options = new String[ja1.length()];
                            for (int j = 0; j < ja1.length(); j++) {
                                questionVo.options[j] = ja1.getString(j);
                            }
                            questionVo.problem = jo.getString("problem");
                            questionVo.teacherId = jo.getString("teacherId");
                            questionVo.type = jo.getInt("type");
                        }
                        // An empty questions array leaves questionVo null, so no panel opens and
                        // teacherQuestion keeps its previous value.
                        if (questionVo != null) {
                            teacherQuestion = questionVo;
                            showQuestionPanel(questionVo);
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {

                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFinish() {

                super.onFinish();
            }
        });

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        RelativeLayout.LayoutParams layoutParams;

        // Raw screen coordinates are used, because the box's own coordinates shift as it moves.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                // Records how far the finger is from the box's margins, so the box moves with the
                // finger rather than jumping to it.
                dragOffsetX = x - layoutParams.leftMargin;
                dragOffsetY = y - layoutParams.topMargin;
                break;
            // 拖动时避免出界
            case MotionEvent.ACTION_MOVE:
                layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                // 左右方向避免出界，左右留出各100的空间
                layoutParams.leftMargin = x - dragOffsetX;
                // Clamps the left margin to between -100dp and screenWidth - 100dp. At density 2
                // and a width of 1920, that range is -200 to 1720, so at least 200 px of the 400
                // px box stays visible.
                if ((x - dragOffsetX) >= screenWidth - (int) dpToPx(100)) {
                    layoutParams.leftMargin = screenWidth - (int) dpToPx(100);
                }
                if ((x - dragOffsetX) <= -(int) dpToPx(100)) {
                    layoutParams.leftMargin = -(int) dpToPx(100);
                }

                // 上下方向避免出界，上下留出各100的空间
                layoutParams.topMargin = y - dragOffsetY;
                // Clamps the top margin the same way, to between -100dp and AppConfig.screenHeight
                // - 100dp.
                if ((y - dragOffsetY) <= -(int) dpToPx(100)) {
                    layoutParams.topMargin = -(int) dpToPx(100);
                }
                if ((y - dragOffsetY) >= AppConfig.screenHeight - (int) dpToPx(100)) {
                    layoutParams.topMargin = AppConfig.screenHeight - (int) dpToPx(100);
                }

                // Turns off alignWithParent so the margins just set decide where the box is
                // placed.
                layoutParams.alignWithParent = false;
                v.setLayoutParams(layoutParams);
                v.invalidate();
                break;
        }
        // Returning true consumes every touch, so the box's own click handling does not run.
        return true;
    }

    // 加载Fms文件
    private void loadFmsConfig() {

        // 加载Fms配置列表
        HttpClient.get(ApiUrl.fmsConfigUrl, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.i("fmsConfigLoaded-->>>", responseString);
                if (responseString != null && !responseString.trim().equals("")) {
                    // getBytes uses the platform's default charset to turn the body back into a
                    // stream for the parser.
                    ByteArrayInputStream is = new ByteArrayInputStream(responseString.getBytes());
                    try {

                        // Set to null before parsing, so a parse exception leaves the field null
                        // rather than holding the old list.
                        fmsConfigList = null;
                        fmsConfigList = FmsConfigParser.parse(is);
                        DataStore.setFmsConfigs(fmsConfigList);

                    } catch (XmlPullParserException e) {

                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {

                Log.i("fmsConfig load fail-->>", "onFailure");
            }

            @Override
            public void onFinish() {

                super.onFinish();
                Log.i("fmsConfig onFinish-->>", "onFinish");
            }
        });
    }

    // 显示通告
    private void showNoticeDialog(String noticeContent) {

        // Shows the notice text in a 300dp-wide popup in the centre of the screen. It has a single
        // button that dismisses it.
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = mLayoutInflater.inflate(Layouts.notice_dialog, null);

        // Declared final so the dismiss button's listener can close this popup.
        final PopupWindow invitePopWindow = new PopupWindow(layout, (int) dpToPx(300),
                LayoutParams.WRAP_CONTENT);

        TextView contentTxt = (TextView) layout.findViewById(Ids.id_contentTxt);

        Button button = (Button) layout.findViewById(Ids.exitBtn1);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                invitePopWindow.dismiss();

            }
        });

        contentTxt.setText(noticeContent);

        // 设置popWindow的显示和消失动画
        invitePopWindow.setAnimationStyle(android.R.style.Animation);

        // Outside touches are enabled, and the popup is set to not take focus, before it is shown.
        invitePopWindow.setOutsideTouchable(true);

        invitePopWindow.update();
        invitePopWindow.setFocusable(false);

        invitePopWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

    }

}
