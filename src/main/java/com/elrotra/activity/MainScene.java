/*
 * Runs the landscape classroom screen, which shows a course document, a chat panel, a live stream
 * player and in-class quizzes, mostly driven by commands pushed from a websocket service. onCreate
 * builds the views and fragments, starts that service and picks a layout from AppConfig.roomMode
 * and AppConfig.teacherOnline. onResume registers the broadcast receivers and onPause removes them
 * again. ReceiveBroadcase parses each pushed JSON command and calls the layout, player, quiz and
 * exit methods here, which share the fragment fields, the currentRoomKey player guard and the quiz
 * flags. Leaving always goes through finishWithResult, whose result code tells the caller why the
 * room closed.
 */
package com.elrotra.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.webcast.res.DefaultIcons;
import com.obdera.webcast.res.Ids;
import com.obdera.webcast.res.Layouts;
import com.obdera.webcast.config.AppConfig;
import com.obdera.webcast.common.CommandCodes;
import com.obdera.webcast.config.ApiUrl;
import com.obdera.webcast.common.DataStore;
import com.obdera.webcast.ui.audio.AudioPlayer;
import com.obdera.webcast.ui.activity.ClassroomScreen;
import com.obdera.webcast.ui.fragments.ChatFragment;
import com.obdera.webcast.ui.fragments.DocFragment;
import com.obdera.webcast.ui.fragments.ImageFragment;
import com.obdera.webcast.ui.fragments.NetChangeFragment;
import com.obdera.webcast.ui.fragments.PlayerFragment;
import com.obdera.webcast.ui.fragments.RadioQuestionFragment;
import com.obdera.webcast.ui.fragments.QuestionResultFragment;
import com.obdera.webcast.ui.fragments.SubjectQuestionFragment;
import com.obdera.webcast.ui.fragments.VideoFragment;
import com.obdera.webcast.ui.parser.FmsConfigParser;
import com.obdera.webcast.ui.views.BarrageView;
import com.obdera.webcast.ui.vo.AudioMessage;
import com.obdera.webcast.ui.vo.BarrageMessage;
import com.obdera.webcast.ui.vo.FmsConfig;
import com.obdera.webcast.ui.vo.QuestionVo;
import com.obdera.webcast.ui.vo.OnlineUser;
import com.obdera.webcast.ui.websocket.SocketIntents;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.log.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课件页面
 */
@SuppressLint({"ClickableViewAccessibility", "NewApi"})
public class MainScene extends FragmentActivity implements View.OnTouchListener,
        AudioPlayer.AudioPlayerListener, ClassroomScreen {
    // True while the chat side counts as open. videoClick only computes a centred clip position in
    // this state, and showPlayer collapses it first. Starts true.
    private Boolean chatOpen = true;
    // Room modes compared against AppConfig.roomMode. Only MODE_DOC is tested directly, so any
    // other mode value takes the full player layout.
    private static int MODE_PLAYER = 1;
    private static int MODE_VIDEO = 2;
    private static int MODE_DOC = 3;

    private static String NET_WIFI = "wifi";

    private TextView pageNumText;

    private ReceiveBroadcase receiveBroadcast;
    private IntentFilter broadcastFilter, socketFilter;
    private Handler toastHandler;
    private NetworkStateReceiver networkReceiver;

    private FragmentTransaction fragmentTransaction;
    private RelativeLayout chatContainer, docContainer, videoContainer,
            playerContainer, radioContainer, subjectContainer,
            resultContainer, imageContainer, videoPlayContainer,
            extraView;
    // Frame animation of the last tapped audio message button, running while its clip plays until
    // stopAudioAnimation resets it.
    private AnimationDrawable audioAnimation;
    private AudioPlayer audioPlayer;
    private DocFragment docFragment;
    private ChatFragment chatFragment;
    private VideoFragment videoFragment;
    private PlayerFragment playerFragment;
    private RadioQuestionFragment radioFragment;
    private SubjectQuestionFragment subjectFragment;
    private QuestionResultFragment resultFragment;
    private ImageFragment imageFragment;
    private NetChangeFragment netChangeFragment;

    private Button extraButton;

    private TextView extraText;

    // Set once this user submits an answer. Until then, incoming answers from others are stored in
    // questionList; afterwards each one is pushed straight into the result view. Cleared together
    // with resultSent when a question starts or is cancelled.
    private Boolean questionsReady = false;
    // Whether the result fragment has been created for the current question, so that later answers
    // update it instead of adding another.
    private Boolean resultSent = false;

    // teacherQuestion is the question loaded from the server for the current quiz; currentQuestion
    // is the latest answer to show in the result view.
    private QuestionVo teacherQuestion, currentQuestion;

    // Answers received before this user submitted, handed to the result fragment as its starting
    // list.
    private ArrayList<QuestionVo> questionList = new ArrayList<QuestionVo>();

    private int chatOffsetX;
    private int screenWidth, screenHeight;
    private int configWidth;
    private int leftOffset;
    // Scale factor for the document container when the chat opens, computed as (screenWidth -
    // leftOffset) / configWidth; with a 1920-pixel screen, configWidth 1920 and leftOffset 0 it is
    // 1.0.
    private float scaleRatio;

    private ScaleAnimation scaleAnim;

    private RelativeLayout rootLayout;
    private ImageView chatIcon;
    private List<FmsConfig> configList;

    private Boolean paused = false;
    // Wall-clock milliseconds stamped in onResume; onPause subtracts it to add the visible time to
    // AppConfig.totalTime.
    private long resumeTime;
    private long pauseTime;

    // Distance from the finger to the dragged view's left and top margins, captured on ACTION_DOWN
    // so that ACTION_MOVE keeps the same point of the view under the finger.
    private int touchOffsetX;
    private int touchOffsetY;
    private BarrageView barrageView;
    private RelativeLayout menuContainer;
    private Boolean menuVisible = false;

    // Last network type seen by checkNetwork. Holds the text "null" until the first check that
    // finds a network.
    private String lastNetworkType = "null";

    // Stream URL last built by showPlayer or showVideoLive.
    private String playerUrl = "";

    // URL of the player now attached, or "" when none. showPlayer and showVideoLive skip
    // rebuilding the player when the new URL equals it; removePlayer and resetPlayers clear it so
    // the next call builds a fresh player.
    private String currentRoomKey = "";

    // The window flags and orientation are set before setContentView so the layout inflates
    // fullscreen and landscape. initViews must run before bindListeners, switchRoomLayout and
    // hideMenu, because those use the views and chat fragment it looks up. Receivers are only
    // registered later in onResume, so no pushed command reaches this screen before these steps
    // finish.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化UI
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置窗口无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏显示
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横向显示
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(Layouts.main_scene); // 载入主屏的layout

        initViews(); // 载入视频和聊天的初始化
        bindListeners(); // 回调监听（click）

        initDocFragment();

        // 初始化的开始触发消息
        toastHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                        case 1:
                            Toast.makeText(getApplicationContext(),
                                    "建议在wifi下看课！", Toast.LENGTH_LONG).show();
                            break;

                        default:
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };

        // 请求data/config数据
        loadConfig();
        // Lays out the player, video window and page number from the room mode and teacher state
        // already held in AppConfig. roomModeChange commands received later call it again.
        switchRoomLayout();

        // 启动监听（启动socket service）
        startService(new Intent("com.app.websocketServer").setPackage(getPackageName()));

        // 手机网络状态监听
        checkNetwork();

        // Starts with the menu lowered and the chat panel hidden, so the first tap on the root
        // shows them.
        hideMenu();
    }

    // Hides the chat panel and drops the menu bar to the bottom edge. toggleMenu reads menuVisible
    // to choose this or showMenu next.
    private void hideMenu() {
        chatContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuContainer
                .getLayoutParams();
        params.bottomMargin = 0;

        menuContainer.setLayoutParams(params);
        menuVisible = false;
    }

    // Lifts the menu bar by 47dp and shows the chat panel. At density 2.0, dpToPx(47) is 94.5 and
    // the cast gives 94 pixels.
    public void showMenu() {
        chatContainer.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuContainer
                .getLayoutParams();
        params.bottomMargin = (int) dpToPx(47);
        menuContainer.setLayoutParams(params);
        menuVisible = true;
    }

    // 监测当前网络状况
    private void checkNetwork() {
        // Called from onCreate and from NetworkStateReceiver on each connectivity change. A null
        // type means no usable network: it toasts and returns without touching lastNetworkType. A
        // result the check below treats as non-wifi only opens the dialog when it differs from
        // lastNetworkType, so repeated broadcasts for the same network do not stack dialogs.
        String info = NetUtil.getNetworkType(this);

        if (info == null) {
            Toast.makeText(getApplicationContext(),
                    "当前网络不可用，请检查网络连接情况！", Toast.LENGTH_LONG).show();
            return;
        }

        if (info != NET_WIFI) {
            if (!lastNetworkType.equals(info)) {
                showNetworkDialog("当前网络为非wifi，建议在wifi下看课！");
            }
        }

        // Recorded after the check so the next broadcast compares against this type.
        lastNetworkType = info;
    }

    // 网络提示框
    private void showNetworkDialog(String msg) {
        // Offers a shortcut to the wireless settings or the choice to carry on; both buttons
        // dismiss the dialog first.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainScene.this);
        builder.setMessage(msg);
        builder.setTitle("提示");
        // 设置按钮
        builder.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss(); // 关闭提示框
                // 跳转到系统设置界面
                Intent intent = null;
                // 兼容低版本
                if (Build.VERSION.SDK_INT > 10) {
                    // API levels above 10 use the ACTION_WIRELESS_SETTINGS action. Older levels
                    // are sent to the settings app's wireless screen by explicit component and
                    // VIEW action instead.
                    intent = new Intent(
                            android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName component = new ComponentName(
                            "com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);
            }
        });

        builder.setNegativeButton("继续看课", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); // 关闭对话框
            }
        });
        builder.create().show(); // 创建并展示对话框
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It asks for confirmation, and exitClassroom runs only from
        // the positive button.
        confirmExit();
    }

    private void exitClassroom() {
        // An open image viewer is closed first, so confirming while an image is shown only removes
        // the image and keeps the room open. Otherwise the framework back handling runs, then the
        // doc, chat and player fragments are removed in one transaction under PlayerFragment.LOCK.
        // showPlayer, showVideoLive and removePlayer hold the same lock, so these player changes
        // cannot interleave.
        if (imageFragment == null) { // 有图片显示时先关闭图片
            super.onBackPressed();

            // 清空fragment转换器中的所有fragment
            synchronized (PlayerFragment.LOCK) {
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.remove(docFragment); // 文档
                fragmentTransaction.remove(chatFragment); // 聊天
                if (playerFragment != null) { // 如果不为空
                    // The player is released before its fragment is removed, so playback stops now
                    // rather than when the committed transaction is applied.
                    playerFragment.release();
                    fragmentTransaction.remove(playerFragment);// 播放
                }
                fragmentTransaction.commit();
            }

            // Result -1 marks a user-initiated exit, the same code a kickOut command uses.
            finishWithResult(-1); // 主动退出（退出类型-1）

        } else {
            removeImageFragment();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    // 对话框是否确认退出
    private void confirmExit() {
        // Not cancelable, so the back key or a tap outside does not close it; only the two buttons
        // do.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainScene.this, AlertDialog.THEME_TRADITIONAL);
        builder.setMessage("确认退出教室？");
        builder.setCancelable(false);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss(); // 关闭提示框
                exitClassroom();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); // 取消对话框
            }
        });

        builder.create().show(); // 创建并展示对话框
    }

    // Called from each onResume and balanced by the unregister calls in onPause. The receiver
    // objects and socket filters are created on first use and then reused. One ReceiveBroadcase
    // instance handles both the pushed-message action and the socket-timeout action and tells them
    // apart by intent action. Connectivity changes go to NetworkStateReceiver through a plain
    // platform registration with a filter built anew each time.
    private void registerReceivers() {
        // 注册广播接收socket服务端推送过来的广播消息
        if (receiveBroadcast == null)
            receiveBroadcast = new ReceiveBroadcase();

        if (broadcastFilter == null)
            broadcastFilter = new IntentFilter("com.app.websocketBroadcast");
        SocketIntents.registerAppReceiver(this, receiveBroadcast, broadcastFilter);
        // 服务器连接超时，也就是socket连接超时
        if (socketFilter == null)
            socketFilter = new IntentFilter("socket_connect_outTimes");
        SocketIntents.registerAppReceiver(this, receiveBroadcast, socketFilter);

        // 监听网络变化
        if (networkReceiver == null)
            networkReceiver = new NetworkStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * 回调监听（click）
     */
    private void bindListeners() {

        // 根容器点击事件
        rootLayout.setOnClickListener(new View.OnClickListener() {
            // A tap on the background flips the menu and chat panel, and also brings up the menu
            // bar with the barrage layer.
            public void onClick(View v) {
                toggleMenu();
                showMenuBar();
            }
        });

        // Tapping the barrage layer hides the menu bar and barrage and shows the chat message list
        // in their place, undoing showMenuBar.
        barrageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideBarrageMenu();
            }
        });

        videoContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }

    // Asks the document fragment to jump to the page held remotely. Does nothing while docFragment
    // is null, as after removeDocFragment or onDestroy.
    public void refreshDoc() {
        if (docFragment != null) {
            docFragment.goToRemotePage();
        }
    }

    private void hideBarrageMenu() {
        menuContainer.setVisibility(View.GONE);
        barrageView.setVisible(false);
        chatContainer.setVisibility(View.VISIBLE);
        chatFragment.showMessageList();
    }

    // This and hideBarrageMenu flip three things together (the menu bar, the barrage layer and the
    // chat message list), so the barrage overlay and the message list swap places.
    public void showMenuBar() {
        menuContainer.setVisibility(View.VISIBLE);
        barrageView.setVisible(true);
        chatFragment.hideMessageList();
    }

    // Chooses by menuVisible, which showMenu and hideMenu keep in step with the chat panel
    // visibility.
    public void toggleMenu() {
        if (!menuVisible) {
            showMenu();
        } else {
            hideMenu();
        }
    }

    public void setBarrageData(BarrageMessage barrageVo) {
        // 弹幕
        barrageView.setData(barrageVo);
    }

    private void bindAnimationListener() {
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
    }

    // 载入视频和聊天的初始化
    private void initViews() {
        // 聊天
        chatFragment = new ChatFragment();

        // 获取fragment容器（聊天、文档、播放、视频、图片）
        chatContainer = (RelativeLayout) findViewById(Ids.id_chat_container);
        docContainer = (RelativeLayout) findViewById(Ids.id_doc_container);
        videoContainer = (RelativeLayout) findViewById(Ids.id_video_container1);
        playerContainer = (RelativeLayout) findViewById(Ids.id_player_container);
        radioContainer = (RelativeLayout) findViewById(Ids.id_radio_container);
        subjectContainer = (RelativeLayout) findViewById(Ids.id_subject_container);
        resultContainer = (RelativeLayout) findViewById(Ids.id_result_container);
        imageContainer = (RelativeLayout) findViewById(Ids.id_image_container);
        videoPlayContainer = (RelativeLayout) findViewById(Ids.id_videoPlay_container);

        rootLayout = (RelativeLayout) findViewById(Ids.ll_root);

        // The chat fragment goes into its container in a transaction recorded on the back stack,
        // like the document fragment in initDocFragment.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(Ids.id_chat_container, chatFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        // Screen size is read once here and copied into AppConfig, where onTouch reads the full
        // height and configWidth takes the width.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // 获取屏幕宽度和高度
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        AppConfig.screenHeight = metric.heightPixels;
        AppConfig.screenWidth = metric.widthPixels;

        // The working height excludes 30dp, and videoClick uses it to centre the clip. With 1080
        // pixels at density 2.0, dpToPx(30) is 60.5 and the result is 1019.
        screenHeight = (int) (screenHeight - dpToPx(30));
        RelativeLayout.LayoutParams docLayoutParam = (RelativeLayout.LayoutParams) docContainer
                .getLayoutParams();
        docLayoutParam.width = screenWidth;
        // 顶部文档的页码
        pageNumText = (TextView) findViewById(Ids.id_page_num);
        pageNumText.getPaint().setFakeBoldText(true);
        menuContainer = (RelativeLayout) findViewById(Ids.id_menu_container);
        barrageView = (BarrageView) findViewById(Ids.chatInfoTxt);
        chatIcon = (ImageView) findViewById(Ids.id_chat_icon);
        configWidth = AppConfig.screenWidth;

        // 这个参数后面会用到
        scaleRatio = (screenWidth - leftOffset) * 1.0f / configWidth;

        // 视频画面位置大小
        RelativeLayout.LayoutParams videoLayoutParam = new RelativeLayout.LayoutParams(
                (int) dpToPx(200), (int) dpToPx(150));
        // The small live video window is 200 by 150 dp, pinned to the right edge. At density 2.0
        // on a 1920-pixel screen that is 400 by 300 pixels with a left margin of 1920 - 400 =
        // 1520. It is draggable because this activity is registered as its touch listener.
        videoLayoutParam.leftMargin = screenWidth - (int) dpToPx(200);
        videoContainer.setLayoutParams(videoLayoutParam);
        videoContainer.setOnTouchListener(this);
    }

    // In MODE_DOC with the teacher online, the live picture goes into the small draggable window
    // beside the document and the page number is shown; with the teacher offline, the window is
    // hidden and the player dropped. Any other mode uses the full player container when the
    // teacher is online and hides the small window, page number and teacher controls. A tap on the
    // player then toggles the menu as the root does.
    private void switchRoomLayout() {
        if (AppConfig.roomMode == MODE_DOC) {
            if (AppConfig.teacherOnline) {
                if (chatFragment != null)
                    chatFragment.setTeacherOnline(true);
                showVideoLive();
                pageNumText.setVisibility(View.VISIBLE);
            } else {
                videoContainer.setVisibility(View.GONE);
                removePlayer();

                if (chatFragment != null)
                    chatFragment.setTeacherOnline(false);
            }
        } else {
            if (AppConfig.teacherOnline) {
                showPlayer();
            } else
                removePlayer();
            videoContainer.setVisibility(View.GONE);
            hideChatPage();

            pageNumText.setVisibility(View.GONE);

            playerContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleMenu();
                    showMenuBar();
                }
            });
        }
    }

    // Hides the page number and the chat fragment's teacher controls; used by the non-document
    // layout and resetDisplay.
    private void hideChatPage() {
        pageNumText.setVisibility(View.GONE);
        if (chatFragment != null) {
            chatFragment.hideTeacherControls();
        }
    }

    // Drops any existing document fragment before adding a new one, so one is held at a time. The
    // addition is placed on the back stack.
    private void initDocFragment() {
        removeDocFragment();

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        docFragment = new DocFragment();
        fragmentTransaction.add(Ids.id_doc_container, docFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void removeDocFragment() {
        if (docFragment != null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(docFragment);
            fragmentTransaction.commit();
            docFragment = null;
        }
    }

    // 向主程序发结束输出
    private void finishWithResult(int resultCode) {
        // Before finishing, broadcasts receiveType "kicksign" on the websocketReceive action, then
        // sets the result code for the caller: -1 for a user exit or kickOut, 2 for switchScreen,
        // 3 for authorize and 5 for a socket connect timeout.
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("receiveType", "kicksign");
        intent.putExtra("websocketReceive", b);
        intent.setAction("com.app.websocketReceive");
        sendBroadcast(intent);
        setResult(resultCode);
        finish();
    }

    // 停掉当前的Service
    private void stopSocketService() {
        // Stops the service by the same action and package that onCreate used to start it; called
        // from onDestroy.
        Logger.info("MainScene", "stopSocketService");
        Intent intent = new Intent();
        intent.setAction("com.app.websocketServer");
        intent.setPackage(getPackageName());
        stopService(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("总界面的onStart方法");
    }

    // 总界面暂停
    @Override
    protected void onPause() {
        // Pauses playback and unregisters both receivers, so commands pushed while the screen is
        // in the background are not handled here.
        super.onPause();

        if (playerFragment != null)
            playerFragment.pausePlayback();

        unregisterReceiver(receiveBroadcast);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }

        // 记录总时间
        pauseTime = (new Date()).getTime();
        // Visible time is counted in whole seconds with the remainder dropped: resumeTime 1000000
        // and pauseTime 1330900 give 330900 ms and add 330. The total is saved as text under
        // "totalTime".
        AppConfig.totalTime += (pauseTime - resumeTime) / 1000;
        SharedPreferences spf = getSharedPreferences(AppConfig.spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = spf.edit();
        edit.putString("totalTime", String.valueOf(AppConfig.totalTime));
        System.out.println("总界面的onPause方法____总时间：" + AppConfig.totalTime);

        // Stores the app version name and pause time as "version#yyyy-MM-dd HH:mm" under "runSP".
        // commit writes both keys synchronously.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        edit.putString("runSP", PhoneUtil.getVersionName(this) + "#"
                + sdf.format(pauseTime));
        edit.commit();
        // 统计总界面使用时间
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    protected void onResume() {
        // Mirrors onPause: it resumes playback, re-registers the receivers and restarts the
        // visible-time clock.
        super.onResume();
        System.out.println("总界面的onResume方法");
        if (playerFragment != null)
            playerFragment.resumePlayback();
        registerReceivers();

        resumeTime = (new Date()).getTime();
        // 统计总界面进入时间
        MobclickAgent.onPageStart("MainScreen");
    }

    // 更新页码
    public void updatePageNumber(int pageNum, int totalNum) {
        // Page 3 of 10 shows as "3/10页".
        pageNumText.setText(pageNum + "/" + totalNum + "页");
    }

    public void setChatEnabled(Boolean enabled) {
        if (chatFragment != null) {
            chatFragment.setTipVisible(enabled.booleanValue());
        }
    }

    public void noOp() {

    }

    // 重置播放器
    public void resetPlayers() {
        // Clearing currentRoomKey first makes the next showPlayer or showVideoLive rebuild the
        // player even for the same URL. The player and chat video clip are then removed and both
        // player areas hidden.
        currentRoomKey = "";
        removePlayer();
        removeVideoFragment();

        playerContainer.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);
    }

    // 上课的教室状态切换
    private void refreshRoomState() {
        // Runs when a user with usertype "3" logs in. In MODE_DOC it shows the document and the
        // small live window and closes any chat video clip; otherwise it opens the full player. In
        // both cases the document's course info and the chat tip are hidden.
        if (AppConfig.roomMode == MODE_DOC) {
            if (docContainer != null)
                docContainer.setVisibility(View.VISIBLE);

            showVideoLive();
            removeVideoFragment();
        } else {
            showPlayer();
        }
        if (docFragment != null) {
            docFragment.hideCourseInfo();
        }

        if (chatFragment != null) {
            chatFragment.setTipVisible(false);
        }

    }

    // The size and fit arguments are not used; the document fragment refills its pager container
    // itself.
    public void onPageChanged(int pageWidth, int pageHeight, Boolean fitWidth) {
        docFragment.fillPagerContainer();
    }

    // 像素转换
    private float dpToPx(int dp) {
        // Scales by density and adds 0.5 so the callers' int casts round to the nearest pixel:
        // 47dp at density 1.5 is 70.5 + 0.5 = 71.0, giving 71.
        return getResources().getDisplayMetrics().density * dp + 0.5f;
    }

    // 总界面的onDestroy方法
    @Override
    protected void onDestroy() {
        /**
         * 关闭Socket服务
         */

        stopSocketService();

        System.out.println("总界面的onDestroy方法");
        // The player is released before its reference is dropped. The fields are then cleared and
        // a blank layout set before the framework teardown runs.
        if (playerFragment != null)
            playerFragment.release();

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
        videoContainer = null;
        playerContainer = null;
        radioContainer = null;
        subjectContainer = null;
        resultContainer = null;
        imageContainer = null;
        videoPlayContainer = null;
        receiveBroadcast = null;
        scaleAnim = null;
        audioAnimation = null;
        audioPlayer = null;
        pageNumText = null;
        extraView = null;
        extraButton = null;
        extraText = null;

        teacherQuestion = null;
        questionList = null;
        currentQuestion = null;
        chatIcon = null;
        configList = null;
        receiveBroadcast = null;
        networkReceiver = null;
        broadcastFilter = null;
        socketFilter = null;
        toastHandler = null;
        barrageView = null;
        menuContainer = null;

        setContentView(Layouts.view_null);
        super.onDestroy();
    }

    // Layout click handler routed through the same confirmation as the back key.
    public void backBtnClick(View view) {
        onBackPressed();
    }

    // Acts only when getRecordMode returns -1. It closes the chat video clip, stops any earlier
    // audio, and plays the clicked message's audio in a fresh AudioPlayer built with this
    // activity, which implements AudioPlayerListener. The button's left compound drawable animates
    // until onPlaybackComplete stops it.
    public void audioClick(View view) {
        if (chatFragment.getRecordMode() == -1) {
            removeVideoFragment();
            chatFragment.audioClick(view);

            String audoPath = chatFragment.getMessageUrl(view);
            releaseAudio();
            audioPlayer = new AudioPlayer(this);

            Button button = (Button) view;

            // Index 0 of getCompoundDrawables is the left drawable, cast to AnimationDrawable. A
            // button with no left drawable yields null, which the check below skips.
            audioAnimation = (AnimationDrawable) button
                    .getCompoundDrawables()[0];
            if (audioAnimation != null) {
                audioAnimation.start();
            }
            audioPlayer.play(audoPath, 2);
        }
    }

    // 视频发送失败的点击事件
    public void uploadFailClick_video(View view) {
        // The tapped retry view carries the failed message as its tag. It is hidden and the
        // message is handed back to the chat fragment to be sent again.
        if (chatFragment != null) {
            view.setVisibility(View.GONE);
            BarrageMessage up = (BarrageMessage) view.getTag();
            chatFragment.addMessage(up); // 重新上传
        }
    }

    // 音频发送失败的点击事件
    public void uploadFailClick_audio(View view) {
        // Same retry path as the video case, with an AudioMessage as the tag.
        if (chatFragment != null) {
            view.setVisibility(View.GONE);
            AudioMessage audio = (AudioMessage) view.getTag();
            chatFragment.addMessage(audio); // 重新上传
        }
    }

    // 释放音频播放
    private void releaseAudio() {
        // Stops and drops the current player so the next audioClick starts from a new one; does
        // nothing when none exists.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
    }

    public void videoClick(View view) {
        // Acts only when getRecordMode returns -1. Any audio animation is stopped. The first click
        // then creates a VideoFragment in the video play container with the path as its argument;
        // later clicks reuse it and only change its path, until removeVideoFragment clears it.
        if (chatFragment.getRecordMode() == -1) {
            chatFragment.videoClick(view);

            String vedioPath = chatFragment.getMessageUrl(view);
            System.out.println("视频背景点击事件");

            stopAudioAnimation(); // 停止音频动画

            if (videoFragment == null) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Bundle data = new Bundle();
                data.putString("videoPath", vedioPath);
                videoFragment = new VideoFragment();
                videoFragment.setArguments(data); // 视频路径
                videoPlayContainer.setVisibility(View.VISIBLE);
                int leftMargin = 0;
                int rightMargin = 0;

                // 计算视频窗口的位置和大小
                if (chatOpen) {
                    // Centres the clip in the width left after leftOffset. With screenWidth 1920,
                    // leftOffset 0 and videoWidth 640, offsetX is 640, giving left and right
                    // margins of 640. With a 360-high video and working height 1019, offsetY is
                    // 329, giving top 389 and bottom 299 after the +60 and -30 adjustments.
                    int offsetX = (screenWidth - leftOffset - AppConfig.videoWidth) / 2; // 左右偏移量
                    int offsetY = (screenHeight - AppConfig.videoHeight) / 2;
                    // When the video is at least as wide as the space, offsetX is zero or
                    // negative; the clip then starts at the left edge and the right margin is
                    // whatever width remains.
                    if (offsetX <= 0) {
                        rightMargin = screenWidth - AppConfig.videoWidth;
                    } else {
                        rightMargin = offsetX + leftOffset;
                        leftMargin = offsetX;
                    }
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                            videoPlayContainer.getLayoutParams());

                    layoutParams.setMargins(leftMargin, offsetY + 60, rightMargin, offsetY - 30);
                    // The margins are carried into RelativeLayout params, and the size is set to
                    // the configured video width and height.
                    RelativeLayout.LayoutParams videoParam = new RelativeLayout.LayoutParams(
                            layoutParams);
                    videoParam.height = AppConfig.videoHeight;
                    videoParam.width = AppConfig.videoWidth;
                    videoPlayContainer.setLayoutParams(videoParam);
                }

                fragmentTransaction.add(Ids.id_videoPlay_container,
                        videoFragment);
                fragmentTransaction.commit();
            } else {
                videoFragment.setVideoPath(vedioPath); // 视频播放
            }

        }
    }

    // Stops playback before removing the fragment so the clip ends now. The null check makes
    // repeat calls do nothing.
    public void removeVideoFragment() {
        // 停止播放、释放资源
        if (videoFragment != null) {
            videoFragment.stopVideo();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(videoFragment);
            fragmentTransaction.commit();
            videoFragment = null;
        }
    }

    // Adds a new ImageFragment for the clicked chat image on each call, and the field then points
    // to the newest one. exitClassroom checks that field to close the image before leaving.
    public void imgClick1(View view) {

        String imagePath = chatFragment.getMessageUrl(view);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle data = new Bundle();
        data.putString("imagePath", imagePath);
        imageFragment = new ImageFragment();
        imageFragment.setArguments(data);
        imageContainer.setVisibility(View.VISIBLE);
        fragmentTransaction.add(Ids.id_image_container, imageFragment);
        fragmentTransaction.commit();

    }

    // Clearing the field is what lets the next back confirmation exit the room.
    public void removeImageFragment() {
        if (imageFragment != null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(imageFragment);
            fragmentTransaction.commit();
            imageFragment = null;
        }
    }

    // Opening swaps the icon and scales the document container from full size to scaleRatio over
    // 800 ms, pivoting on its left edge at mid-height; closing goes through collapseChat.
    // setFillAfter keeps the final scale once the animation ends.
    public void clickChatIcon(View view) {

        if (!chatOpen) {
            chatIcon.setImageResource(DefaultIcons.showchatlogo);
            chatOpen = true;

            scaleAnim = new ScaleAnimation(1.0f, scaleRatio, 1.0f, scaleRatio,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    0.5f);

            scaleAnim.setDuration(800);

            bindAnimationListener();

            chatOffsetX = screenWidth - configWidth;

            if (docFragment != null)
                onChatAnimated(Boolean.valueOf(true));

            scaleAnim.setFillAfter(true);
            docContainer.setAnimation(scaleAnim);
            scaleAnim.start();
            if (AppConfig.roomMode == MODE_DOC) {

            }
        } else
            collapseChat();
    }

    // Reverse of opening: scales from scaleRatio back to 1.0 over 300 ms with the same pivot.
    // chatOpen is cleared first, so the next icon click takes the opening branch. showPlayer also
    // calls this.
    private void collapseChat() {

        chatOpen = false;
        scaleAnim = new ScaleAnimation(scaleRatio, 1.0f, scaleRatio, 1.0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnim.setDuration(300);
        chatOffsetX = screenWidth - configWidth;

        if (docFragment != null)
            onChatAnimated(Boolean.valueOf(false));

        scaleAnim.setFillAfter(true);
        docContainer.setAnimation(scaleAnim);
        scaleAnim.start();
    }

    // Adds the network-change notice once; repeat calls while it is shown do nothing, and
    // removeNetChangeFragment makes it addable again.
    public void showNetChangeFragment() {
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
            netChangeFragment = null;
            fragmentTransaction.commit();
        }
    }

    // 实时的修改房间类型
    public void onRoomRefresh() {
        switchRoomLayout();
    }

    // Collapses the chat, then builds the stream URL as streamServer + "/" + streamName. If it
    // equals currentRoomKey, the current player is kept; otherwise the old one is released and a
    // new PlayerFragment is added to the full player container. currentRoomKey is set last to
    // record which stream the new player is on.
    private void showPlayer() {
        if (chatOpen)
            collapseChat();
        synchronized (PlayerFragment.LOCK) {
            playerUrl = AppConfig.streamServer + "/" + AppConfig.streamName;

            // 如果地址没变，直接退出
            if (playerUrl.equals(currentRoomKey))
                return;
            removePlayer();

            playerContainer.setVisibility(View.VISIBLE);

            playerFragment = new PlayerFragment(playerUrl, false);

            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(Ids.id_player_container, playerFragment);
            fragmentTransaction.commit();

            currentRoomKey = playerUrl;
        }
    }

    // Builds the room's live URL as streamServer + "/srs_" + roomId + "_line2", so roomId 42 gives
    // ".../srs_42_line2". A different URL replaces the player with one in the small video window
    // and hides the full player area. The teacher-online flag is passed to chat in either case.
    private void showVideoLive() {
        synchronized (PlayerFragment.LOCK) {
            playerUrl = AppConfig.streamServer + "/srs_" + AppConfig.roomId + "_line2";

            // 地址没变时不重新创建播放器
            if (!playerUrl.equals(currentRoomKey)) {
                videoContainer.setVisibility(View.VISIBLE);
                removePlayer();
                playerContainer.setVisibility(View.GONE);

                playerFragment = new PlayerFragment(playerUrl, true);

                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.add(Ids.id_video_container1, playerFragment);
                fragmentTransaction.commit();
                currentRoomKey = playerUrl;
            }
        }

        if (chatFragment != null) {
            chatFragment.setTeacherOnline(true);
        }
    }

    // Releases and removes the player under the shared lock and clears currentRoomKey, so the next
    // show call builds a new one. Does nothing when no player is attached.
    private void removePlayer() {
        synchronized (PlayerFragment.LOCK) {
            if (playerFragment != null) {
                playerFragment.release();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(playerFragment);
                fragmentTransaction.commit();
                playerFragment = null;
                currentRoomKey = "";
            }
        }
    }

    // 点击clickIcon的触发
    private void onChatAnimated(Boolean doShow) {
        if (doShow && chatOffsetX == 0) {
        }
    }

    // 停止音频动画
    private void stopAudioAnimation() {
        // Stops the animation and resets it to frame 0, so the button rests on its first frame.
        if (audioAnimation != null) {
            audioAnimation.stop();
            audioAnimation.selectDrawable(0);
        }
    }

    // Listener callback for a finished clip; onStop also calls it to stop the button animation.
    @Override
    public void onPlaybackComplete() {
        stopAudioAnimation();
    }

    // 重置播放状态
    public void resetDisplay() {
        resetPlayers();
        hideChatPage();
    }

    /**
     * 展示问题碎片
     */
    private void showQuestionFragment(QuestionVo vo) {
        // Type 4 questions go to the subject fragment and all other types to the radio fragment;
        // both get the question under "studentVo". A new fragment is added on each call, and the
        // field points to the newest.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle data = new Bundle();
        data.putSerializable("studentVo", vo);
        if (vo.type != 4) {
            if (radioFragment != null) {
                radioFragment = null;
            }
            radioFragment = new RadioQuestionFragment();
            radioFragment.setArguments(data);
            radioContainer.setVisibility(View.VISIBLE);
            fragmentTransaction.add(Ids.id_radio_container, radioFragment);
            fragmentTransaction.commit();
        } else {
            if (subjectFragment != null) {
                subjectFragment = null;
            }
            subjectFragment = new SubjectQuestionFragment();
            subjectFragment.setArguments(data);
            subjectContainer.setVisibility(View.VISIBLE);
            fragmentTransaction.add(Ids.id_subject_container,
                    subjectFragment);
            fragmentTransaction.commit();
        }

    }

    /**
     * 删除所有答题领域
     */
    public void removeAllQuestions() {
        // Used on cancelQuestion and roomModeChange. Each remove does nothing when its fragment is
        // absent, so order and repeat calls do not matter.
        removeRadioFragment();
        removeSubjectFragment();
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

    /**
     * 展示结果领域
     */
    public void showResultFragment(QuestionVo vo) {

        // The result view starts from the answers collected in questionList plus the loaded
        // teacherQuestion. vo is stored in currentQuestion but is not put into the arguments.
        currentQuestion = vo;

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle data = new Bundle();
        data.putSerializable("questionVoList", questionList);
        data.putSerializable("teacherQuestionVo", teacherQuestion);

        if (resultFragment != null) {
            resultFragment = null;
        }
        resultFragment = new QuestionResultFragment();
        resultFragment.setArguments(data);
        fragmentTransaction.add(Ids.id_result_container, resultFragment);
        fragmentTransaction.commit();
    }

    public void refreshResult() {
        updateResult();
    }

    // 更新答题结果
    private void updateResult() {

        // Acts only when the loaded question's type is not 4 and this user has submitted. The
        // first call creates the result fragment; later ones pass currentQuestion to the existing
        // fragment. The container is made visible only when a result fragment already exists at
        // call time.
        if (teacherQuestion.type != 4 && questionsReady) {
            if (resultFragment != null) {
                resultContainer.setVisibility(View.VISIBLE);
            }

            if (!resultSent) {
                showResultFragment(currentQuestion);
                resultSent = true;
            } else if (resultFragment != null) {
                resultFragment.updateQuestion(currentQuestion);
            }
        }
    }

    // Marks this user as answered, so later incoming answers go to the result view. Each answer
    // not starting with a digit is replaced by "0". The list is joined with commas and sent as
    // type_answers_userId: for type 1 with answers "1" and "x", the param is "1_1,0_" plus the
    // user id.
    public void submitAnswer(QuestionVo vo) {
        questionsReady = true;
        String answerString = "";
        for (int i = 0; i < vo.answers.length; i++) {
            if (!Character.isDigit(vo.answers[i].charAt(0))) {
                vo.answers[i] = "0";
            }
            answerString += vo.answers[i] + ",";
        }
        answerString = answerString
                .substring(0, answerString.length() - 1);
        String param = vo.type + "_" + answerString + "_" + AppConfig.userId;
        String messageStr = "{\"cmd\":\"" + CommandCodes.answerQuestion
                + "\",\"cmdinfo\":\"" + param + "\"}";
        // The socket service receives group_act, the user id, the JSON message and the room id,
        // joined by "|:|".
        sendBroadcast(SocketIntents.messageIntent(this, "group_act|:|"
                + AppConfig.userId + "|:|" + messageStr + "|:|"
                + AppConfig.roomId));
    }

    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-runs checkNetwork on each connectivity broadcast while registered, between
            // onResume and onPause.
            checkNetwork();
        }
    }

    // 接收Socket服务端推送的广播
    public class ReceiveBroadcase extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Dispatches on the action. Pushed socket messages carry JSON whose "cmd" field is
            // compared against CommandCodes; a socket connect timeout closes the room with result
            // 5. Any exception while handling a message is printed and the rest of that message is
            // skipped.
            if (intent.getAction().equals("com.app.websocketBroadcast")) {
                // 处理Socket服务端推送过来的消息
                Bundle bundle = intent.getBundleExtra("websocketBroadcast");
                if (bundle != null) {
                    // 获取广播发过来的数据
                    String messageContentStr = bundle
                            .getString("messageContent");
                    try {
                        // 将收到的数据转换为JSONObject数据包，以便后续处理
                        JSONObject messageContent = new JSONObject(
                                messageContentStr);

                        if (messageContent != null) {
                            // 获取命令
                            String cmdStr = messageContent.getString("cmd");

                            if (cmdStr != null) {
                                if (cmdStr
                                        .equals(CommandCodes.askQuestion)) {
                                    String param = messageContent
                                            .getString("cmdinfo");

                                    if (param != null) {
                                        // askQuestion cmdinfo is questionId_timestamp; for example
                                        // "q7_1500" gives id "q7" and time 1500. A non-numeric
                                        // time throws, and the command is dropped.
                                        String[] params = param.split("_");
                                        if (params != null
                                                && params.length >= 2) {
                                            String questionID = params[0];
                                            long timeStamp = Long
                                                    .parseLong(params[1]);

                                            // 开始答题，将答题Fragment清空，然后准备好所有的数据列表
                                            loadQuestions(questionID, timeStamp);
                                            // loadQuestions only queues the request, so the list
                                            // and flags are reset here before its response shows
                                            // the question.
                                            questionList.clear();
                                            questionsReady = false;
                                            resultSent = false;
                                        }
                                    }
                                } else if (cmdStr
                                        .equals(CommandCodes.cancelQuestion)) {
                                    removeAllQuestions();
                                    questionList.clear();
                                    questionsReady = false;
                                    resultSent = false;
                                } else if (cmdStr
                                        .equals(CommandCodes.answerQuestion)) {
                                    String param = messageContent
                                            .getString("cmdinfo");
                                    if (param != null) {
                                        // answerQuestion cmdinfo is type_answers_nickname. The
                                        // nickname is everything after the second underscore
                                        // rather than params[2], so names containing underscores
                                        // stay whole: "1_0,2_Ann_B" gives nameStart 1 + 3 + 2 = 6,
                                        // nickname "Ann_B", type 1 and answers "0" and "2". A
                                        // message with nothing after the second separator is
                                        // ignored.
                                        String[] params = param.split("_");
                                        if (params != null
                                                && params.length >= 2) {
                                            QuestionVo vo = new QuestionVo();
                                            int nameStart = params[0].length() + params[1].length() + 2;
                                            if (nameStart < param.length()) {
                                                vo.nickName = param.substring(nameStart);
                                                vo.type = Integer
                                                        .parseInt(params[0]);
                                                String answerStr = params[1];
                                                // Type 4 keeps the answer text whole as a single
                                                // entry; other types split it on commas.
                                                if (vo.type != 4)
                                                    vo.answers = answerStr
                                                            .split(",");
                                                else
                                                    vo.answers = new String[]{answerStr};
                                                // Before this user submits, answers are queued for
                                                // the result fragment's first display; afterwards
                                                // each goes straight to updateResult.
                                                if (!questionsReady) {
                                                    questionList.add(vo);
                                                } else {
                                                    currentQuestion = vo;
                                                    updateResult();
                                                }
                                            }
                                        }
                                    }
                                } else if (cmdStr
                                        .equals(CommandCodes.roomModeChange)) {
                                    // The new mode is stored globally before switchRoomLayout
                                    // reads it, and open quizzes are closed first.
                                    AppConfig.roomMode = messageContent
                                            .getInt("roommode");

                                    removeAllQuestions();
                                    switchRoomLayout();
                                } else if (cmdStr.equals(CommandCodes.switchScreen)) {
                                    finishWithResult(2);
                                } else if (cmdStr.equals(CommandCodes.kickOut)) {
                                    finishWithResult(-1);
                                } else if (cmdStr
                                        .equals(CommandCodes.authorize)) {
                                    finishWithResult(3);
                                } else if (cmdStr.equals(CommandCodes.startLive)) { // 老师开始课程
                                    // startLive and stopLive set AppConfig.liveState to 1 or 0 and
                                    // notify the player if one is attached.
                                    AppConfig.liveState = 1;
                                    if (playerFragment != null)
                                        playerFragment.onLiveStarted();
                                } else if (cmdStr
                                        .equals(CommandCodes.stopLive)) {
                                    AppConfig.liveState = 0;
                                    if (playerFragment != null)
                                        playerFragment.onLiveStopped();
                                } else if (cmdStr.equals(CommandCodes.userLogin)) {

                                    String username = messageContent
                                            .getString("username");
                                    String usertype = messageContent
                                            .getString("usertype");

                                    String userId = "";
                                    try {
                                        userId = messageContent
                                                .getString("clientID");
                                    } catch (Exception e) {
                                        // 可能获取不到用户ID，这种情况下无需理睬
                                    }

                                    // Users are keyed by username in DataStore. A username already
                                    // present is not added again, and the player's user list is
                                    // not refreshed for it.
                                    if (!DataStore
                                            .containsUser(username)) {
                                        OnlineUser vo = new OnlineUser();
                                        vo.userName = username;
                                        vo.nickName = messageContent.getString("username");
                                        DataStore.addUser(vo);
                                        if (playerFragment != null) {
                                            playerFragment.refreshUsers();
                                        }
                                    }
                                    // usertype "3" is treated as the teacher. A present clientID
                                    // is kept in AppConfig, and the room switches to its
                                    // teacher-online layout. A missing clientID leaves userId ""
                                    // and the old teacherClientId unchanged.
                                    if (usertype.equals("3")) {
                                        if (!userId.equals(""))
                                            AppConfig.teacherClientId = userId;
                                        AppConfig.teacherOnline = true;
                                        refreshRoomState();
                                    }
                                } else if (cmdStr
                                        .equals(CommandCodes.userLogout)) {
                                    String username = messageContent
                                            .getString("username");
                                    String usertype = messageContent
                                            .getString("usertype");

                                    DataStore.removeUser(
                                            username);

                                    String userId = "";
                                    try {
                                        userId = messageContent
                                                .getString("clientID");
                                    } catch (Exception e) {
                                        // 可能获取不到用户ID
                                    }

                                    if (playerFragment != null) {
                                        playerFragment.refreshUsers();
                                    }

                                    // A teacher logout only counts when it carries a clientID
                                    // other than "" or "null". teacherOnline is then cleared and
                                    // the document fragment's timer started; the layout itself is
                                    // not changed here.
                                    if (usertype.equals("3") && userId != null
                                            && !userId.equals("")
                                            && !userId.equals("null")) {
                                        AppConfig.teacherOnline = false;
                                        if (docFragment != null)
                                            docFragment.startTimer();
                                    }
                                } else if (cmdStr
                                        .equals(CommandCodes.publishNotice)) {
                                    // Notices whose noticeType is "teacher" are not shown; others
                                    // open showNoticeDialog.
                                    JSONObject data = messageContent
                                            .getJSONObject("cmdinfo");
                                    String content = data
                                            .getString("noticeContent");
                                    String type = data.getString("noticeType");
                                    if (!type.equals("teacher"))
                                        showNoticeDialog(content);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (intent.getAction().equals("socket_connect_outTimes")) {
                finishWithResult(5);
            }
        }
    }

    // 获取题目信息
    private void loadQuestions(String questionId, long time) {
        // The t parameter carries the current time in milliseconds, so each request URL differs.
        // _id and updateTime come from the askQuestion command.
        String url = ApiUrl.questionUrl + "?t="
                + String.valueOf((new Date()).getTime()) + "&_id="
                + questionId + "&updateTime=" + time;

        StringRequest request = new StringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only state 1 is handled. Every element of "questions" is parsed into a
                        // new QuestionVo, but vo is overwritten each time, so only the last
                        // element becomes teacherQuestion and is shown; an empty array shows
                        // nothing. An exception anywhere before showQuestionFragment is printed,
                        // and no question is shown.
                        if (!TextUtils.isEmpty(response)) {
                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                int state = jsonObject.getInt("state");
                                if (state == 1) {
                                    JSONArray questionArr = jsonObject
                                            .getJSONArray("questions");
                                    int len = questionArr.length();
                                    QuestionVo vo = null;
                                    for (int i = 0; i < len; i++) {
                                        JSONObject obj = questionArr
                                                .getJSONObject(i);
                                        // 题单
                                        vo = new QuestionVo();
                                        vo.id = obj.getString("_id");
                                        JSONArray arr = obj
                                                .getJSONArray("answer");
                                        vo.answers = new String[arr
                                                .length()];
                                        // 题单的正确答案
                                        for (int j = 0; j < arr.length(); j++) {
                                            vo.answers[j] = arr.getString(j);
                                        }
                                        vo.label = obj.getString("lable");
                                        vo.courseCode = obj
                                                .getString("courseCode");
                                        arr = obj.getJSONArray("opt");
                                        vo.options = new String[arr
                                                .length()];

                                        // opt为题单的备选答案
                                        for (int j = 0; j < arr.length(); j++) {
                                            vo.options[j] = arr.getString(j);
                                        }
                                        vo.problem = obj.getString("problem");
                                        vo.teacherId = obj.getString("teacherId");
                                        vo.type = obj.getInt("type");
                                    }
                                    if (vo != null) {
                                        teacherQuestion = vo;
                                        showQuestionFragment(vo);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley error only shows a toast; the quiz flags reset for this question stay
                // as they are.
                Toast.makeText(getApplicationContext(), "题目获取失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        });
        // The request runs on the app-wide Volley queue, and its listeners are called later with
        // the outcome.
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    // Drags the small video window by rewriting its margins. Raw coordinates are screen-based, and
    // the offset stored on ACTION_DOWN keeps the same point of the window under the finger.
    // Returning true consumes every event, so the container's own click handling does not run.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                RelativeLayout.LayoutParams originParams = (RelativeLayout.LayoutParams) v
                        .getLayoutParams();
                touchOffsetX = x - originParams.leftMargin;
                touchOffsetY = y - originParams.topMargin;

                break;
            case MotionEvent.ACTION_MOVE:

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
                        .getLayoutParams();

                params.leftMargin = x - touchOffsetX;
                // The left margin is clamped between -100dp and screenWidth - 100dp, so at least
                // 100dp of the 200dp-wide window stays visible; at density 2.0 on a 1920-pixel
                // screen the range is -200 to 1720. The top margin uses the same -100dp floor and
                // a ceiling of AppConfig.screenHeight - 100dp, based on the full height rather
                // than the reduced working height.
                if (x - touchOffsetX >= screenWidth - (int) dpToPx(100)) {
                    params.leftMargin = screenWidth - (int) dpToPx(100);
                }
                if (x - touchOffsetX <= -(int) dpToPx(100)) {
                    params.leftMargin = -(int) dpToPx(100);
                }
                params.topMargin = y - touchOffsetY;
                if (y - touchOffsetY <= -(int) dpToPx(100)) {
                    params.topMargin = -(int) dpToPx(100);
                }

                if (y - touchOffsetY >= AppConfig.screenHeight - (int) dpToPx(100)) {
                    params.topMargin = AppConfig.screenHeight - (int) dpToPx(100);
                }
                params.alignWithParent = false;

                v.setLayoutParams(params);
                v.invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    // Fetches the list at ApiUrl.fmsConfigUrl on a separate thread, because Android rejects
    // network calls on the main thread. Only a 200 response is parsed and stored both in
    // configList and DataStore. Any exception is only logged, and a non-200 response changes
    // nothing. The connect timeout is 10 seconds.
    private void loadConfig() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    java.net.URL url = new URL(ApiUrl.fmsConfigUrl);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setRequestMethod("GET");

                    if (conn.getResponseCode() == 200) {
                        InputStream reader = conn.getInputStream();
                        configList = null;
                        configList = FmsConfigParser.parse(reader);
                        DataStore.setFmsConfigs(configList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("fmsConfig load fail-->>", "onFailure");
                }

            }
        };
        thread.start();
    }

    // Shows the notice in a 300dp-wide popup centred on screen. The popup is not focusable, so it
    // does not take key input from the activity; its close button dismisses it.
    private void showNoticeDialog(String content) { // 弹出显示通知的框
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mInflater.inflate(Layouts.notice_dialog,
                null);
        final PopupWindow pw = new PopupWindow(contentView,
                (int) dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView contentTxt = (TextView) contentView
                .findViewById(Ids.id_contentTxt);
        Button exitBtn = (Button) contentView
                .findViewById(Ids.exitBtn1);

        exitBtn.setOnClickListener(new View.OnClickListener() { // 关闭通知
            @Override
            public void onClick(View arg0) {
                pw.dismiss();
            }
        });

        contentTxt.setText(content);

        pw.setAnimationStyle(android.R.style.Animation);
        pw.setOutsideTouchable(true);
        pw.update();
        pw.setFocusable(false);
        pw.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    // 停止后触发
    @Override
    protected void onStop() {
        // Stops any playing audio message and its button animation once the screen is no longer
        // visible.
        super.onStop();
        releaseAudio();
        onPlaybackComplete();
    }
}
