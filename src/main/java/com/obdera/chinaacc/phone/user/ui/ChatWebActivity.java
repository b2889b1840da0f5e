/*
 * Customer service chat page in a WebView, with native support for voice messages, photos and
 * enlarged images, driven by the page through the "app" JavaScript interface. Page scripts start
 * and stop recording through ChatMediaHelper. Recordings longer than one second, camera photos
 * (request 9528) and picked content Uris (request 28) are uploaded on a background thread, and the
 * returned url is passed to the page's appCallback on the UI thread. Upload failures go to
 * ChatWebHandler. One progress bar serves page loads and uploads, and a network error swaps the
 * WebView for a retry layout.
 */
package com.obdera.chinaacc.phone.user.ui;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.ui.cropper.InternalStorageContentProvider;
import com.obdera.chinaacc.phone.app.ui.widget.ChatImagePickerDialog;
import com.obdera.chinaacc.phone.user.ui.chat.ChatMediaHelper;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.BackKeyUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.ViewUtil;

import java.io.File;

public class ChatWebActivity extends BaseActivity {

    /**
     * Session
     */
    private String sid;
    /**
     * The file name is fixed, so each new photo overwrites the previous temporary one.
     */
    public static String tempPhotoName = "temp_photo_chat.jpg";
    /**
     * Set in initData; both the camera output and the cleanup after a picture upload use this
     * file.
     */
    private File photoFile;

    /***
     * 录音相关配置
     */
    // 参数含义:音频源：麦克风；音频采样率：44.1Khz,大部分手机都支持；声道设置：CHANNEL_CONFIGURATION_MONO 单声道，
    // CHANNEL_IN_STEREO双声道 一般手机都是单声道
    // 编码：ENCODING_16BIT每个样本要16bit，但不是所有手机都支持；ENCODING_8BIT每个样本8bit
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRate = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Recomputed from the settings above on every checkRecordPermission call.
     */
    public static int bufferSize = 0;

    /**
     * 录音完成的语音路径
     */
    private String recordPath = "";


    /**
     * Upload threads call this; runOnUiThread moves the WebView call onto the UI thread, where
     * WebView methods must run.
     */
    public void postJsCallback(final String type, final String path) {
        runOnUiThread(new WebJsCallbackTask(this, type, path));
    }

    public void showLoading() {
        runOnUiThread(new WebShowLoadingTask(this));
    }

    /**
     * 音频管理
     */
    ChatMediaHelper voiceHelper;
    /**
     * Bound to the main Looper, so upload threads can send failure messages to it.
     */
    Handler handler = new ChatWebHandler(this);
    private WebViewClient webViewClient = new WebViewClientImpl(this);
    private LinearLayout errorLayout;
    private TextView errorMsg;
    private TextView errorRetry;
    protected View.OnClickListener clickListener = new WebLeftClickListener(this);
    private String from;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_baseweb_layout);
    }

    @Override
    protected void initData() {
        // The value "personal" later adds utype=5 to the chat URL.
        from = getIntent().getStringExtra("from");
        // The temporary photo is kept on external storage when it is mounted, and in app-private
        // files otherwise. takePhoto checks the mount state again and uses a content provider URI
        // in the second case.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            photoFile = new File(Environment.getExternalStorageDirectory(),
                    tempPhotoName);
        } else {
            photoFile = new File(getFilesDir(), tempPhotoName);
        }
    }

    protected RelativeLayout titleView;
    protected TextView leftButton;
    protected ProgressBar progressBar;
    protected TextView rightButton;
    protected TextView titleText;
    protected WebView webView;
    protected ImageView rightImage;

    @Override
    protected void findViews() {
        titleView = (RelativeLayout) findViewById(R.id.base_web_title_view);
        progressBar = (ProgressBar) findViewById(R.id.web_progressBar);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        leftButton = (TextView) findViewById(R.id.web_bar_left);
        titleText = (TextView) findViewById(R.id.web_bar_title);
        rightButton = (TextView) findViewById(R.id.web_bar_right);
        errorLayout = (LinearLayout) findViewById(R.id.web_error_layout);
        errorMsg = (TextView) findViewById(R.id.web_error_msg);
        errorRetry = (TextView) findViewById(R.id.web_error_retry);
        webView = (WebView) findViewById(R.id.base_web_wenView);
        // Widens the back button's touch area by 100 on each side.
        ViewUtil.expandTouchArea(leftButton, 100, 100, 100, 100);
        rightImage = (ImageView) findViewById(R.id.iv_right);

        // Read here rather than in initData; loadChatPage and both upload tasks read sid from this
        // field.
        sid = AppConfig.getSid();

        voiceHelper = new ChatMediaHelper(this);

        rightImage.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        rightImage.setBackgroundResource(R.drawable.navigationbar_phone_selector);
        titleText.setText("在线客服");
    }

    @Override
    protected void loadData() {
        // 给webview添加一个自定义JS
        final JavaScriptInterface jsi = new JavaScriptInterface();
        // Page scripts reach JavaScriptInterface as window.app; only its @JavascriptInterface
        // methods can be called from the page on API 17 and above.
        webView.addJavascriptInterface(jsi, "app");

        // The long-click listener consumes the event, so the WebView's own long-press handling
        // never runs.
        webView.setOnLongClickListener(new WebLongClickListener(this));

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 清除表单缓存
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        // 是否支持缩放
        settings.setSupportZoom(true);
        // 清除缓存
        settings.setAppCacheEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // LOAD_NO_CACHE, together with the disabled app cache, makes every load come from the
        // network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClientImpl(this));
        loadChatPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Probes the microphone once at start. A failed probe only shows a toast; nothing else is
        // disabled.
        if (checkRecordPermission() == false) {
            Toast.makeText(this, "暂未获取录音权限，若发送语音请设置！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载页面
     */
    final void loadChatPage() {
        if (NetUtil.isNetworkAvailable(context)) {
            String deviceId = PhoneUtil.getDeviceId(this);
            // For "personal" the URL is WEB_CHAT?utype=5&from=ydkt&sid=<sid>&deviceID=<id>. Any
            // other or missing value gives the same URL without utype=5.
            if (from != null && from.equals("personal")) {
                webView.loadUrl(ConfigManager.getInstance().getProperties().getProperty("WEB_CHAT") + "?utype=5&" + "from=ydkt&sid=" + sid + "&deviceID=" + deviceId);
            } else {
                webView.loadUrl(ConfigManager.getInstance().getProperties().getProperty("WEB_CHAT") + "?from=ydkt&sid=" + sid + "&deviceID=" + deviceId);
            }
        } else {
            // The error layout's retry handler calls this method again once the connection is
            // back.
            showNetworkError();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick, are ignored.
        if (resultCode == RESULT_OK) {
            String path = "";
            try {
                switch (requestCode) {
                    // Request 28 takes the picked content Uri from the result intent and resolves
                    // it to a file path through ChatMediaHelper.getPath. A null intent throws here
                    // and is swallowed by the catch, so nothing is uploaded.
                    case 28:
                        final Uri uri = data.getData();
                        path = voiceHelper.getPath(this, uri);

                        break;
                    // 9528 is the code that takePhoto uses; the camera wrote into photoFile, so
                    // that path is used directly.
                    case 9528:
                        path = photoFile.getAbsolutePath();
                        break;
                }
                // An unknown request code leaves path empty, and a null or empty result from
                // getPath also skips the upload.
                if (path != null && path.length() != 0) {
                    showLoading();
                    // photoFile's path is passed as rawPhotoPath for both codes, so a successful
                    // upload deletes the temporary camera file even when the image came from
                    // request 28.
                    uploadPicture(path, photoFile.getAbsolutePath());
                }
            } catch (Exception e) {
                // 出错时不上传
            }
        }

    }

    /**
     * The upload URL is WEB_CHAT_AMR?sid=<sid>&time=<time>, and the page receives the result with
     * type "voice".
     */
    private void uploadVoice(String time, String path) {
        String rootUrl = ConfigManager.getInstance().getProperties().getProperty("WEB_CHAT_AMR");
        // Each upload runs on a new thread because network I/O may not run on the main thread;
        // results return through postJsCallback or the handler.
        new Thread(new VoiceUploadTask(this, time, rootUrl, path)).start();
    }

    private void uploadPicture(String path, String rawPhotoPath) {
        String rootUrl = ConfigManager.getInstance().getProperties().getProperty("WEB_CHAT_PIC");
        new Thread(new PictureUploadTask(this, rootUrl, path, rawPhotoPath)).start();
    }

    @Override
    protected void setListeners() {
        leftButton.setOnClickListener(clickListener);
        rightImage.setOnClickListener(new TitleRightClickListener(this));
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        String state = Environment.getExternalStorageState();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri;
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // With storage mounted the camera writes straight to photoFile; otherwise it
                // writes through the app's content provider URI.
                mImageCaptureUri = Uri.fromFile(photoFile);
            } else {
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            // The result arrives in onActivityResult under case 9528.
            startActivityForResult(intent, 9528);

        } catch (final Exception e) {
            // tag comes from BaseActivity; a failure to start the camera is only logged.
            Log.d(tag, "cannot take picture", e);
        }
    }

    private void showNetworkError() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // A new retry listener is attached on every error; it hides the layout and calls
        // loadChatPage again.
        errorRetry.setOnClickListener(new WebRetryClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only when the WebView has history; otherwise the base class handles
        // it. Inside, BackKeyUtil.shouldFinish chooses between finishing and stepping back. After
        // finish the key still falls through to super.onKeyDown, while goBack consumes it by
        // returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (BackKeyUtil.shouldFinish()) {
                finish();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed after the base class finishes its own teardown; an exception
        // during destroy is only printed.
        super.onDestroy();
        if (webView != null) {
            try {
                webView.destroy();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks microphone access by actually starting an AudioRecord with the static settings. If
     * the state after startRecording is not RECORDSTATE_RECORDING, for example because permission
     * is denied or another app holds the mic, it returns false. The recorder is released in both
     * cases.
     */
    public static boolean checkRecordPermission() {
        boolean granted = true;
        bufferSize = 0;
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig,
                audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate,
                channelConfig, audioFormat, bufferSize);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            granted = false;
            audioRecord.release();
        } else {
            audioRecord.stop();
            audioRecord.release();
        }
        return granted;

    }


    /**
     * JS
     */
    public class JavaScriptInterface {

        JavaScriptInterface() {
        }

        @JavascriptInterface
        public void startRecord() {
            // WebView calls JavaScript interface methods on a background thread, not the UI
            // thread.
            voiceHelper.startRecord();
        }

        @JavascriptInterface
        public void stopRecord(final String time) {
            recordPath = voiceHelper.getRecordPath();
            voiceHelper.stopRecord();

            // time arrives from the page as a string. A value of "1" or less deletes the recording
            // without uploading; "2" or more uploads it. A non-numeric time throws
            // NumberFormatException back to the page call.
            if (Integer.parseInt(time) <= 1) {
                voiceHelper.deleteRecord(recordPath);
            } else {
                // Permission is probed again after recording, which opens a second AudioRecord,
                // and the file is uploaded only when that probe succeeds.
                if (checkRecordPermission() == false) {
                    Toast.makeText(ChatWebActivity.this, "暂未获取录音权限，录音失败！", Toast.LENGTH_SHORT).show();
                } else {
                    uploadVoice(time, recordPath);
                }
            }
        }

        @JavascriptInterface
        public void openImg() {
            ChatImagePickerDialog pickerDialog = new ChatImagePickerDialog(ChatWebActivity.this);
            pickerDialog.show();
        }

        @JavascriptInterface
        public void bigImg(String imgSrc) {
            // ChatWebImgActivity loads the address from the imgsrc extra into its own zoomable
            // WebView.
            Intent intent = new Intent(ChatWebActivity.this, ChatWebImgActivity.class);
            intent.putExtra("imgsrc", imgSrc);
            startActivity(intent);
        }
    }



    /**
     * 把上传结果交给页面的JS
     */
    static class WebJsCallbackTask implements Runnable {
        private final ChatWebActivity activity;
        private final String type;
        private final String path;

        WebJsCallbackTask(ChatWebActivity activity, String type, String path) {
            this.activity = activity;
            this.type = type;
            this.path = path;
        }

        @Override
        public void run() {
            activity.progressBar.setVisibility(View.GONE);
            // Hides the upload progress and passes the uploaded url to the page, with type "voice"
            // or "pic".
            activity.webView.loadUrl("javascript:appCallback('" + type + "','" + path + "')");
        }
    }

    static class WebShowLoadingTask implements Runnable {
        private final ChatWebActivity activity;

        WebShowLoadingTask(ChatWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 上传失败：隐藏进度并提示
     */
    static class ChatWebHandler extends Handler {
        private final ChatWebActivity activity;

        ChatWebHandler(ChatWebActivity activity) {
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Ignores msg.what: every message hides the progress bar and shows the upload failure
            // toast.
            activity.progressBar.setVisibility(View.GONE);
            Toast.makeText(activity, "上传失败，请重试！", Toast.LENGTH_SHORT).show();
        }
    }

    static class WebViewClientImpl extends WebViewClient {
        private final ChatWebActivity activity;

        WebViewClientImpl(ChatWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            activity.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error replaces the WebView with the error layout.
            activity.showNetworkError();
        }
    }

    static class WebLeftClickListener implements View.OnClickListener {
        private final ChatWebActivity activity;

        WebLeftClickListener(ChatWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The title back button steps back through WebView history first and finishes only
            // when there is none.
            if (activity.webView.canGoBack()) {
                activity.webView.goBack();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * 屏蔽网页的长按菜单
     */
    static class WebLongClickListener implements View.OnLongClickListener {
        WebLongClickListener(ChatWebActivity activity) {
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long click, so the WebView's default long-press menu
            // does not appear.
            return true;
        }
    }

    static class WebChromeClientImpl extends android.webkit.WebChromeClient {
        private final ChatWebActivity activity;

        WebChromeClientImpl(ChatWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hides the bar once loading reaches 100%, together with onPageFinished.
            if (newProgress >= 100) {
                activity.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 上传文件，把返回的地址交给页面；失败时通知Handler
     */
    abstract static class UploadTask implements Runnable {
        final ChatWebActivity activity;
        private final String type;
        private final String url;
        private final String path;

        UploadTask(ChatWebActivity activity, String type, String url, String path) {
            this.activity = activity;
            this.type = type;
            this.url = url;
            this.path = path;
        }

        @Override
        public void run() {
            try {
                // The string that upload returns is parsed as JSON and its url field is read. A
                // malformed body or a missing url field throws and is routed to the failure
                // branch.
                String answer = ChatMediaHelper.upload(url, path);
                activity.postJsCallback(type, new org.json.JSONObject(answer).getString("url"));
                // done runs only after a successful callback, so cleanup happens only on success.
                done();
            } catch (Exception e) {
                Log.d(activity.tag, "upload failed", e);
                // Failure is reported with what 1, which ChatWebHandler handles like any other
                // message.
                activity.handler.sendEmptyMessage(1);
            }
        }

        void done() {
        }
    }

    static class VoiceUploadTask extends UploadTask {
        VoiceUploadTask(ChatWebActivity activity, String time, String rootUrl, String path) {
            super(activity, "voice", rootUrl + "?sid=" + activity.sid + "&time=" + time, path);
        }
    }

    static class PictureUploadTask extends UploadTask {
        private final String rawPhotoPath;

        PictureUploadTask(ChatWebActivity activity, String rootUrl, String path, String rawPhotoPath) {
            super(activity, "pic", rootUrl + "?sid=" + activity.sid, path);
            this.rawPhotoPath = rawPhotoPath;
        }

        @Override
        void done() {
            // The result of delete is ignored; a missing file is not an error here.
            new File(rawPhotoPath).delete();
        }
    }

    /**
     * 拨打客服电话
     */
    static class TitleRightClickListener implements View.OnClickListener {
        private final ChatWebActivity activity;

        TitleRightClickListener(ChatWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + activity.properties.getProperty("SERVICE_PHONE"))));
        }
    }

    static class WebRetryClickListener implements View.OnClickListener {
        private final ChatWebActivity activity;

        WebRetryClickListener(ChatWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.errorLayout.setVisibility(View.GONE);
            activity.webView.setVisibility(View.VISIBLE);
            activity.loadChatPage();
        }
    }
}
