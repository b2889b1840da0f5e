/*
 * Shows one event's page in the base web screen. initPage reads the page URL and event name from
 * the launching intent, puts the name in the title and shows the right button, which opens the
 * share board. getUrl returns the stored URL, and loadUrl loads whatever URL it is given into the
 * view.
 */
package com.obdera.chinaacc.phone.user.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.obdera.chinaacc.phone.app.ui.widget.ShareBoardView;
import com.obdera.frame.activity.BaseWebActivity;

public class EventDetailActivity extends BaseWebActivity {

    String activityUrl;
    String actName;

    @Override
    public void initPage() {
        Intent intent = getIntent();
        activityUrl = intent.getStringExtra("activityUrl");
        actName = intent.getStringExtra("actName");
        // Concatenating with "" turns a missing name extra into the text "null" instead of passing
        // null to setText.
        titleText.setText(actName + "");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new EventDetailRightClickListener(this));
    }

    @Override
    public String getUrl() {
        // This is null when the intent carried no "activityUrl" extra.
        return activityUrl;
    }

    @Override
    public void loadUrl(WebView view, String url) {
        view.loadUrl(url);
    }

    /**
     * 分享
     */
    static class EventDetailRightClickListener implements View.OnClickListener {
        private final EventDetailActivity activity;

        EventDetailRightClickListener(EventDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            ShareBoardView.show(activity);
        }
    }
}
