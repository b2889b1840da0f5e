/*
 * Full-screen viewer that loads an image address, passed in the imgsrc extra, into a zoomable
 * WebView. The WebView stays hidden while loading, and ImageWebChromeClient shows it once progress
 * reaches 100. Without network only a toast appears, and nothing is loaded.
 */
package com.obdera.chinaacc.phone.user.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetUtil;

public class ChatWebImgActivity extends Activity {
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_image_viewer);
        webView = (WebView) findViewById(R.id.imag);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // A wide viewport with overview mode opens the image zoomed out to fit the screen width,
        // and the built-in controls let the user zoom in.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new ImageWebChromeClient(this));

        loadImage();
    }

    private void loadImage() {
        if (NetUtil.isNetworkAvailable(this)) {
            // The view is hidden before loading, so the user sees nothing until
            // ImageWebChromeClient reports progress 100.
            webView.setVisibility(View.GONE);
            String url = getIntent().getStringExtra("imgsrc");
            Logger.info("request", url);
            webView.loadUrl(url);
        } else {
            Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 图片加载完成后显示
     */
    static class ImageWebChromeClient extends android.webkit.WebChromeClient {
        private final ChatWebImgActivity activity;

        ImageWebChromeClient(ChatWebImgActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Makes the WebView visible once loading reaches 100%.
            if (newProgress >= 100) {
                activity.webView.setVisibility(View.VISIBLE);
            }
        }
    }
}
