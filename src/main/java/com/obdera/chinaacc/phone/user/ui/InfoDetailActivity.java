package com.obdera.chinaacc.phone.user.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obdera.acc.classroom.sdk.UrlHelper;
import com.obdera.chinaacc.phone.R;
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
    private com.android.volley.toolbox.v detailRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_detail);
        detailView = (WebView) findViewById(R.id.detail);
        // UTF-8 is used when the loaded content does not declare a charset.
        detailView.getSettings().setDefaultTextEncodingName("UTF-8");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        newsItem = (NewsItem) getIntent().getSerializableExtra("NEWS");
        // Without the extra, a placeholder titled 资讯详情 with id "-1" is used, and loadDetail then
        // skips the network.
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
        titleBar.setRightBtnBackgroundRes(0);
        titleBar.setRightBtnText("分享");
        titleBar.setRightOnClickListener(new InfoShareClickListener(this));
    }

    private void loadDetail() {
        if ("-1".equals(newsItem.getId())) {
            progressBar.setVisibility(View.GONE);
        } else {
            // An earlier request is passed to g() and dropped before a new one is made, so only
            // one detailRequest is held at a time.
            if (detailRequest != null) {
                detailRequest.g();
            }
            detailRequest = null;
            progressBar.setVisibility(View.VISIBLE);
            String url = UrlHelper.getInfoDetailUrl(newsItem.getId(),
                    PhoneUtil.getVersionName(getApplicationContext()));
            Log.v("InfoDetailActivity", url);
            detailRequest = new com.android.volley.toolbox.v(url,
                    new InfoDetailResponseListener(this),
                    new InfoDetailErrorListener(this));
            com.android.volley.toolbox.x.a(getApplicationContext()).a(detailRequest);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailRequest != null) {
            detailRequest.g();
        }
        detailRequest = null;
    }

    public void onBtnClick_Ding(View view) {
        detailView.scrollTo(0, 0);
    }

    static String rewriteSingleQuotedImages(String html, String urlPrefix) {
        Pattern pattern = Pattern.compile("('/([^>]+.[g|j][i|p][f|g])')");
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            // group(1) is passed to replaceAll as a regex, so every copy of that path is rewritten
            // at once. The matcher is rebuilt because html has changed.
            html = html.replaceAll(matcher.group(1), "\"" + urlPrefix + matcher.group(2) + "\"");
            matcher = pattern.matcher(html);
        }
        // Values rewritten above start with "urlPrefix rather than "/, so this pass leaves them
        // alone unless urlPrefix itself starts with "/".
        return rewriteDoubleQuotedImages(html, urlPrefix);
    }

    private static String rewriteDoubleQuotedImages(String html, String urlPrefix) {
        Pattern pattern = Pattern.compile("(\"/([^>]+.[g|j][i|p][f|g])\")");
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            html = html.replaceAll(matcher.group(1), "'" + urlPrefix + matcher.group(2) + "'");
            matcher = pattern.matcher(html);
        }
        return html;
    }

    protected String getBaseUrl() {
        // An unmatched domain keeps this default, which, unlike the matched hosts, has no trailing
        // slash.
        String baseUrl = "http://m.site-alpha.example";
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

}
