/*
 * Shows exam news categories as pages of an indicator view. Categories come from
 * AccountService.getInfoItems for the current uid. When none are stored, loadInfos shows the
 * loading layer and asks PublicObjectLoader to fetch them, and InformationLoadCallback reloads
 * once they exist. reload rebuilds infos and calls showIndicator, which either replaces
 * pageLayout's contents with a new indicator view holding one page fragment per category, or shows
 * the retry error page. A ContentObserver on MyExamActivity.updateUri posts message 0 to
 * InformationHandler, which reloads while infos is non-null. release clears infos, and onDestroy
 * unregisters the observer.
 */
package com.obdera.chinaacc.phone.user.ui;

import android.annotation.TargetApi;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.InfoItem;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.service.AccountService;
import com.obdera.chinaacc.phone.app.ui.MyExamActivity;
import com.obdera.chinaacc.phone.app.util.PublicObjectLoader;
import com.obdera.chinaacc.phone.faq.indicator.IndicatorItem;
import com.obdera.chinaacc.phone.faq.indicator.IndicatorView;
import com.obdera.chinaacc.phone.shopping.util.NetWarnUtil;
import com.obdera.chinaacc.phone.user.view.LoadErrLayout;
import com.obdera.chinaacc.phone.user.view.LoadingLayout;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试资讯
 */
public class InformationActivity extends BaseActivity {
    private FrameLayout pageLayout;
    LoadErrLayout errLayout;
    List<IndicatorItem> infos;
    private ContentChangeObserver observer;
    int count = 0;

    /**
     * Built during field initialisation with no looper argument, so it is bound to the looper of
     * the thread that creates the activity.
     */
    private Handler handler = new InformationHandler(this);
    private LoadingLayout loadingLayout;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_infor);
    }

    @Override
    protected void initData() {
        observer = new ContentChangeObserver(handler);
        // Passing true also reports changes to URIs below updateUri.
        getContentResolver().registerContentObserver(MyExamActivity.updateUri, true,
                observer);
        infos = new ArrayList<IndicatorItem>();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
    }
    /**
     * When nothing is stored, loadInfos only starts a fetch and leaves infos empty. showIndicator
     * then shows the error page at once beneath the loading layer, and the load callback's reload
     * replaces it later.
     */
    final void reload() {
        Log.v(tag, "update");
        loadInfos();
        showIndicator();
    }

    final void showIndicator() {
        if (infos != null && !infos.isEmpty()) {
            errLayout.setErrVisible(false);
            // Holds one InformationPageFragment per category, in the same order as infos, which is
            // passed alongside it.
            List fragmentList = new ArrayList<>();
            for (int i = 0; i < infos.size(); i++) {
                fragmentList.add(new InformationPageFragment(this, infos.get(i)));
            }
            IndicatorView indicatorView = new InformationIndicatorView(this, this, fragmentList,
                    infos);
            // Clearing first keeps repeated reloads from stacking indicator views.
            pageLayout.removeAllViews();
            pageLayout.addView(indicatorView.getView());
        } else {
            showLoadError();
            // showLoadError only sets the error page's content, so its visibility is switched on
            // separately here.
            errLayout.setErrVisible(true);
        }
    }

    @Override
    protected void findViews() {
        TextView titleText = (TextView) findViewById(R.id.bar_title);
        TextView leftBar = (TextView) findViewById(R.id.bar_left);
        TextView rightBar = (TextView) findViewById(R.id.bar_right);
        pageLayout = (FrameLayout) findViewById(R.id.pageLayout);
        errLayout = (LoadErrLayout) findViewById(R.id.load_err);
        loadingLayout = (LoadingLayout) findViewById(R.id.layerProgress);
        titleText.setText("考试资讯");
        leftBar.setCompoundDrawablePadding(10);
        leftBar.setText("  ");
        ViewUtil.expandTouchArea(leftBar, 0, 0, 0, 100);
        leftBar.setOnClickListener(new InformationBackClickListener(this));
        rightBar.setVisibility(View.GONE);

        // Offline, the message appears without a retry button, though setListeners still attaches
        // the retry listener.
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            reload();
        } else {
            NetWarnUtil.show(getApplicationContext(), NetWarnUtil.WarnType.NET_WARN);
            errLayout.setErrVisible(true);
            errLayout.setRetryVisible(false);
            errLayout.setErrText("请检查您的网络是否连接");
        }
    }

    @Override
    protected void setListeners() {
        errLayout.setRetryListener(new InformationRetryClickListener(this));
    }

    @Override
    protected void afterInit() {

    }

    @Override
    protected void release() {
        // Setting infos to null makes InformationHandler ignore later change messages.
        infos = null;
    }

    private void loadInfos() {
        // Cleared first so a reload never keeps categories from an earlier pass.
        infos.clear();

        // Items are looked up under AppConfig.getUid(). Each one is copied into an IndicatorItem
        // with only its id and name.
        ArrayList<InfoItem> list = AccountService.getInfoItems(AppConfig.getUid());
        if (list == null || list.isEmpty()) {
            showLoading();
            requestPublicObjects();
        } else {
            for (InfoItem object : list) {
                IndicatorItem ii = new IndicatorItem();
                ii.setId(object.getId());
                ii.setName(object.getName());
                infos.add(ii);
            }
        }
        // The null check keeps the log line from throwing if infos was released.
        Log.v(tag, String.format("publicObjects size is %d.",
                infos == null ? 0 : infos.size()));
    }

    private void requestPublicObjects() {
        PublicObjectLoader.load(context, new InformationLoadCallback(this));
    }


    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    final void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    final void showLoadError() {
        errLayout.setLoadImage(R.drawable.expression_cry);
        errLayout.setErrText("点击刷新，重新加载");
        errLayout.setRetryImage(R.drawable.btn_refresh);
        errLayout.setRetryVisible(true);
        errLayout.setRetryTextColorSelector(R.color.daytext_refresh_selector);
        errLayout.setRetryText("刷新");
    }

    private class ContentChangeObserver extends ContentObserver {
        private Handler handler;

        public ContentChangeObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        /**
         * Both onChange forms post the same empty message 0. The two-argument form is the one the
         * platform calls on API 16 and later.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(0);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            handler.sendEmptyMessage(0);
        }
    }

    static class InformationHandler extends Handler {
        private final InformationActivity activity;

        InformationHandler(InformationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Without the null check, a change arriving after release would reach loadInfos and
            // call clear() on null.
            if (msg.what == 0 && activity.infos != null) {
                activity.reload();
            }
        }
    }

    static class InformationBackClickListener implements View.OnClickListener {
        private final InformationActivity activity;

        InformationBackClickListener(InformationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    static class InformationRetryClickListener implements View.OnClickListener {
        private final InformationActivity activity;

        InformationRetryClickListener(InformationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Retry runs the whole reload, which fetches again if nothing is stored yet.
            activity.reload();
        }
    }

    static class InformationLoadCallback implements PublicObjectLoader.LoadCallback {
        private final InformationActivity activity;

        InformationLoadCallback(InformationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoaded() {
            // The loading layer is hidden on both outcomes. If the fetch fails, the error page
            // that showIndicator already showed stays up.
            activity.hideLoading();
            // 服务器也没有分类时留在错误页，不再重复请求
            if (!AccountService.getInfoItems(AppConfig.getUid()).isEmpty()) {
                activity.reload();
            }
        }

        @Override
        public void onFailed() {
            activity.hideLoading();
        }
    }
}
