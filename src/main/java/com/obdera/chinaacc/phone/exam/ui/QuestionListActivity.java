/*
 * Shows a paper's question list in one of two layouts chosen by the "cmd" extra: mode 1 is titled
 * with the paper name and offers a share action, and any other mode is titled "做题概况" with a plain
 * back button. onCreate reads the intent extras and passes them to QuestionData, and the share
 * text later reads its score from there. setContentLayout adds the activity to
 * ActivityStack.activities and onDestroy removes it. The share dialog is kept in a field so that
 * release and the back key can dismiss it.
 */
package com.obdera.chinaacc.phone.exam.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.exam.task.ActivityStack;
import com.obdera.chinaacc.phone.user.entity.ShareContent;
import com.obdera.chinaacc.phone.user.view.LoadingLayout;
import com.obdera.chinaacc.phone.user.view.ShareDialog;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.config.ConfigManager;

import java.util.ArrayList;

/**
 * 题列表
 */
public class QuestionListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * From the "cmd" extra, -1 when absent; only the value 1 is handled separately here.
     */
    private int mode;
    /**
     * Replaced by the "paperName" extra, which may be null.
     */
    private String paperName = "";

    private ModelApplication app;
    private LoadingLayout loadingLayout;
    private QuestionData questionData;
    private ShareDialog shareDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exam_questionlist_layout);

        app = (ModelApplication) getApplicationContext();

        mode = getIntent().getIntExtra("cmd", -1);
        int paperId = getIntent().getIntExtra("paperId", -1);
        String paperViewId = getIntent().getStringExtra("paperViewId");
        paperName = getIntent().getStringExtra("paperName");
        ArrayList<String> exerciseIds = getIntent().getStringArrayListExtra(
                "questionIds");

        // QuestionData gets this activity, the mode and the paper and question ids; the share text
        // reads the score from it.
        questionData = new QuestionData(this, mode, paperId, paperViewId, exerciseIds);

        TextView titleView = (TextView) findViewById(R.id.titlebarTextView);
        if (mode == 1) {
            titleView.setText(paperName);
        } else {
            titleView.setText("做题概况");
        }

        loadingLayout = (LoadingLayout) findViewById(R.id.loading);

        // 左上角的返回按钮
        Button backButton = (Button) findViewById(R.id.backButton);
        // Two back buttons exist; the mode decides which one is visible.
        ImageButton backButton2 = (ImageButton) findViewById(R.id.backButton2);
        backButton.setOnClickListener(this);
        backButton2.setOnClickListener(this);

        // 右侧操作按钮
        if (mode == 1) {
            // Mode 1 shows the share button and the image back button and hides the text back
            // button; other modes do the opposite.
            Button action = (Button) findViewById(R.id.actionButton);
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(this);
            backButton.setVisibility(View.GONE);
            backButton2.setVisibility(View.VISIBLE);
         } else {
             backButton.setVisibility(View.VISIBLE);
             backButton2.setVisibility(View.GONE);
         }

    }

    /**
     * Stops the loading animation and then removes the layout from view.
     */
    public void hideLoading() {
        loadingLayout.stopLoading();
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
            case R.id.backButton2:
                finish();
                break;
            case R.id.actionButton:
                ShareContent shareContent = new ShareContent();
                // The title is formatted with the score, the body with the paper name and score,
                // and the link comes from the SHARE_WEB_SITE setting.
                String shareTitle = String.format(getString(R.string.exam_share_title), questionData.getScore());
                String shareContentStr = String.format(getString(R.string.exam_share_content), paperName, questionData.getScore());
                shareContent.setTitle(shareTitle);
                shareContent.setContent(shareContentStr);
                shareContent.setUrl(ConfigManager.getInstance().getProperties().getProperty("SHARE_WEB_SITE"));
                // Kept in a field so release and onKeyDown can dismiss it; it is anchored at the
                // bottom center of the root view.
                shareDialog = new ShareDialog(this, shareContent, 0);
                View rootview = findViewById(R.id.root);
                shareDialog.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

    }

    @Override
    protected void onDestroy() {
        // Removes itself from the shared stack before the base class tears down.
        ActivityStack.activities.remove(this);
        super.onDestroy();
    }

    @Override
    protected void setContentLayout() {
        // Only registers in the stack, because onCreate already set the layout.
        ActivityStack.activities.add(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void release() {
        // Dismisses the share dialog only when it is still showing.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the share dialog open closes the dialog and returns false, so the screen
        // stays; any other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
