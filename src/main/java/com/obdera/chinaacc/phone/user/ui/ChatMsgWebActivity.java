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
    public void initViews() {
        // 拿到数据
        sessionId = AppConfig.getSid();

        chatHelper = new ChatMediaHelper(this);

        titleRightView.setVisibility(View.VISIBLE);
        titleRightView.setBackgroundResource(R.drawable.navigationbar_phone_selector);

        setTitleText("在线客服");
        titleRightView.setOnClickListener(new ChatMsgWebRightClickListener(this));

        WebJsInterface jsInterface = new WebJsInterface();
        webView.addJavascriptInterface(jsInterface, "app");
    }

    @Override
    public String getPageUrl() {
        return "http://chat.example/member/index.shtm?from=ydkt&sid=" + sessionId;
    }

    @Override
    public void openUrlInView(WebView view, String url) {
        view.loadUrl(url);
    }


    /**
     * JS
     */
    public class WebJsInterface {

    }
}
