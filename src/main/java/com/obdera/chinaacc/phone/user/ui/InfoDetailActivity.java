/*
 * Shows one news item's body in a WebView. onCreate reads a serialized NewsItem from the "NEWS"
 * extra, or builds a placeholder with id "-1". It then sets the title bar with a share button, and
 * loadDetail fetches the detail JSON for that id and the app version. The response listener takes
 * the "content" field, rewrites root-relative image paths into absolute URLs under getBaseUrl, and
 * loads the result with that base URL. Any failure hides the progress bar and shows a toast. The
 * one pending request is kept in detailRequest so it can be cancelled on reload or destroy.
 */
package com.obdera.chinaacc.phone.user.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obdera.acc.classroom.sdk.UrlHelper;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.ShareBoardView;
import com.obdera.chinaacc.phone.shopping.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.user.entity.NewsItem;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.PhoneUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 资讯详情
 */
public class InfoDetailActivity extends BaseTitleActivity {

    NewsItem newsItem;
    WebView detailView;
    ProgressBar progressBar;
    private com.android.volley.toolbox.StringRequest detailRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_detail);
        detailView = (WebView) findViewById(R.id.detail);
        // Sets the encoding the WebView falls back on when content does not declare one.
        detailView.getSettings().setDefaultTextEncodingName("UTF-8");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        newsItem = (NewsItem) getIntent().getSerializableExtra("NEWS");
        // The placeholder's "-1" id makes loadDetail skip the request and leaves the page blank
        // under the default title.
        if (newsItem == null) {
            newsItem = new NewsItem();
            newsItem.setTitle("资讯详情");
            newsItem.setId("-1");
        }
        setupTitleBar();
        loadDetail();
    }

    private void setupTitleBar() {
        titleBar.setTitle(newsItem.getTitle());
        // Resource id 0 clears the right button's background so only the "分享" text shows.
        titleBar.setRightBtnBackgroundRes(0);
        titleBar.setRightBtnText("分享");
        titleBar.setRightOnClickListener(new InfoShareClickListener(this));
    }

    private void loadDetail() {
        // For the placeholder, only the progress bar is hidden and nothing is loaded.
        if ("-1".equals(newsItem.getId())) {
            progressBar.setVisibility(View.GONE);
        } else {
            // An earlier request is passed to cancel() and dropped before a new one is made, so only
            // one detailRequest is held at a time.
            if (detailRequest != null) {
                detailRequest.cancel();
            }
            detailRequest = null;
            progressBar.setVisibility(View.VISIBLE);
            String url = UrlHelper.getInfoDetailUrl(newsItem.getId(),
                    PhoneUtil.getVersionName(getApplicationContext()));
            Log.v("InfoDetailActivity", url);
            detailRequest = new com.android.volley.toolbox.StringRequest(url,
                    new InfoDetailResponseListener(this),
                    new InfoDetailErrorListener(this));
            // Each call creates and starts a new Volley queue for this one request instead of
            // using the shared application queue.
            com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext()).add(detailRequest);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailRequest != null) {
            detailRequest.cancel();
        }
        // Dropping the reference stops the activity from holding a cancelled request.
        detailRequest = null;
    }

    public void onBtnClick_Ding(View view) {
        // Scrolls the web content back to the top-left corner.
        detailView.scrollTo(0, 0);
    }

    /**
     * Group 2 is the path without its leading slash. For example, with prefix P, the text
     * '/a/b.jpg' becomes "Pa/b.jpg" with double quotes. The tail [g|j][i|p][f|g] is three
     * one-character classes, and [^>]+ is greedy, so a match can stretch to the last such ending
     * before a '>'. The loop ends because replaced text no longer starts with a quote and a slash.
     */
    static String rewriteSingleQuotedImages(String html, String urlPrefix) {
        Pattern pattern = Pattern.compile("('/([^>]+.[g|j][i|p][f|g])')");
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            // Every copy of that path is rewritten at once. The matcher is rebuilt because html has changed.
            html = html.replace(matcher.group(1), "\"" + urlPrefix + matcher.group(2) + "\"");
            matcher = pattern.matcher(html);
        }
        return rewriteDoubleQuotedImages(html, urlPrefix);
    }

    /**
     * The mirror of the single-quote pass: "/x.gif" becomes 'Px.gif'. Paths written by the first
     * pass begin with the prefix, not a slash, so they are not matched again.
     */
    private static String rewriteDoubleQuotedImages(String html, String urlPrefix) {
        Pattern pattern = Pattern.compile("(\"/([^>]+.[g|j][i|p][f|g])\")");
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            html = html.replace(matcher.group(1), "'" + urlPrefix + matcher.group(2) + "'");
            matcher = pattern.matcher(html);
        }
        return html;
    }

    /**
     * The result is used both as the prefix for rewritten image paths and as the WebView base URL,
     * and it is read again on every response.
     */
    protected String getBaseUrl() {
        // An unmatched domain keeps this default.
        String baseUrl = "http://m.site-alpha.example/";
        if (BaseApplication.domain == "@site-alpha.example") {
            baseUrl = "http://m.site-alpha.example/";
        } else if (BaseApplication.domain == "@site-beta.example") {
            baseUrl = "http://m.site-beta.example/";
        } else if (BaseApplication.domain == "@site-gamma.example") {
            baseUrl = "http://m.site-gamma.example/";
        } else if (BaseApplication.domain == "@site-delta.example") {
            baseUrl = "http://m.site-delta.example/";
        } else if (BaseApplication.domain == "@site-epsilon.example") {
            baseUrl = "http://m.site-epsilon.example/";
        } else if (BaseApplication.domain == "@site-zeta.example") {
            baseUrl = "http://m.site-zeta.example/";
        } else if (BaseApplication.domain == "@site-eta.example") {
            baseUrl = "http://m.site-theta.example/";
        } else if (BaseApplication.domain == "@site-iota.example") {
            baseUrl = "http://m.site-kappa.example/";
        } else if (BaseApplication.domain == "@site-lambda.example") {
            baseUrl = "http://m.site-lambda.example/";
        }

        return baseUrl;
    }


    /**
     * 分享
     */
    static class InfoShareClickListener implements View.OnClickListener {
        private final InfoDetailActivity activity;

        InfoShareClickListener(InfoDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            ShareBoardView.show(activity);
        }
    }

    /**
     * 显示资讯正文，图片的相对地址换成网站地址
     */
    static class InfoDetailResponseListener implements com.android.volley.Response.Listener<String> {
        private final InfoDetailActivity activity;

        InfoDetailResponseListener(InfoDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // The bar is hidden before parsing, so it disappears on both success and a JSON error.
            activity.progressBar.setVisibility(View.GONE);
            try {
                String baseUrl = activity.getBaseUrl();
                // The response must be a JSON object with a string "content" field; otherwise a
                // JSONException leads to the failure toast.
                String html = rewriteSingleQuotedImages(new org.json.JSONObject(response).getString("content"), baseUrl);
                // Passing baseUrl lets relative links still left in the HTML resolve against the
                // same site; the history URL is null.
                activity.detailView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
            } catch (org.json.JSONException e) {
                Toast.makeText(activity, "资讯加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    static class InfoDetailErrorListener implements com.android.volley.Response.ErrorListener {
        private final InfoDetailActivity activity;

        InfoDetailErrorListener(InfoDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            // The network error and the parse error show the same message.
            activity.progressBar.setVisibility(View.GONE);
            Toast.makeText(activity, "资讯加载失败", Toast.LENGTH_SHORT).show();
        }
    }
}
