/*
 * Online customer service screen built on BaseWebActivity. initPage reads the session id and shows
 * a phone button in the title that opens the dialer with the configured service number. It also
 * registers an empty WebJsInterface with page scripts under the name "app". getUrl appends that
 * session id to the WEB_CHAT property. postJsCallback hands a type and a path to the page's
 * appCallback function on the UI thread.
 */
package com.obdera.chinaacc.phone.user.ui;

import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.user.ui.chat.ChatMediaHelper;
import com.obdera.frame.activity.BaseWebActivity;

public class ChatMsgWebActivity extends BaseWebActivity {
    /**
     * Session
     */
    private String sessionId;

    /**
     * 录音完成的语音路径
     */
    private String recordPath = "";

    private Handler handler = new ChatMsgWebHandler(this);

    /**
     * 音频管理
     */
    ChatMediaHelper chatHelper;

    /**
     * 调用JS
     */
    public void postJsCallback(final String type, final String path) {
        runOnUiThread(new JsCallbackTask(this, type, path));
    }

    @Override
    public void initPage() {
        // 拿到数据
        sessionId = AppConfig.getSid();

        chatHelper = new ChatMediaHelper(this);

        // The right title view is made visible here and given a phone icon and a dial click
        // handler.
        titleRightView.setVisibility(View.VISIBLE);
        titleRightView.setBackgroundResource(R.drawable.navigationbar_phone_selector);

        setTitleText("在线客服");
        titleRightView.setOnClickListener(new ChatMsgWebRightClickListener(this));

        WebJsInterface jsInterface = new WebJsInterface();
        webView.addJavascriptInterface(jsInterface, "app");
    }

    @Override
    public String getUrl() {
        // For example, with sid "abc" the URL is the WEB_CHAT value followed by
        // ?from=ydkt&sid=abc. The sid is appended without encoding.
        return properties.getProperty("WEB_CHAT") + "?from=ydkt&sid=" + sessionId;
    }

    @Override
    public void loadUrl(WebView view, String url) {
        view.loadUrl(url);
    }


    /**
     * JS
     */
    public class WebJsInterface {

    }

    static class ChatMsgWebHandler extends Handler {
        ChatMsgWebHandler(ChatMsgWebActivity activity) {
            // Bound to the main Looper whatever thread creates it; it defines no handleMessage of
            // its own.
            super(android.os.Looper.getMainLooper());
        }
    }

    /**
     * 把结果交给页面的JS
     */
    static class JsCallbackTask implements Runnable {
        private final ChatMsgWebActivity activity;
        private final String type;
        private final String path;

        JsCallbackTask(ChatMsgWebActivity activity, String type, String path) {
            this.activity = activity;
            this.type = type;
            this.path = path;
        }

        @Override
        public void run() {
            // Builds a javascript: URL that calls appCallback, for example
            // appCallback('pic','...'). The WebView must be driven from the UI thread, which
            // runOnUiThread in postJsCallback ensures.
            activity.webView.loadUrl("javascript:appCallback('" + type + "','" + path + "')");
        }
    }

    /**
     * 拨打客服电话
     */
    static class ChatMsgWebRightClickListener implements View.OnClickListener {
        private final ChatMsgWebActivity activity;

        ChatMsgWebRightClickListener(ChatMsgWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // start the call.
            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_DIAL,
                    android.net.Uri.parse("tel:" + activity.properties.getProperty("SERVICE_PHONE"))));
        }
    }
}
