/*
 * Lists events fetched from the server in a pull-to-refresh list. findViews checks the network and
 * either calls loadEvents or shows an offline message. loadEvents shows the loading layer and
 * queues a GET request; its response listener hides the loading layer, stops the list's refresh
 * animation and passes the items to displayEvents, while its error listener shows an error page or
 * a toast. Tapping an item posts that item's URL back to the server and opens EventDetailActivity
 * with the URL and name. The static nested listeners hold the activity and call its package-level
 * methods.
 */
package com.obdera.chinaacc.phone.user.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.shopping.util.NetWarnUtil;
import com.obdera.chinaacc.phone.user.adapter.EventListAdapter;
import com.obdera.chinaacc.phone.user.entity.EventItem;
import com.obdera.chinaacc.phone.user.request.EventListRequest;
import com.obdera.chinaacc.phone.user.util.UserParams;
import com.obdera.chinaacc.phone.user.view.LoadErrLayout;
import com.obdera.chinaacc.phone.user.view.LoadingLayout;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 热门活动
 */
public class EventsActivity  extends BaseActivity {
    /**
     * Used as the log tag, as the Volley request tag and as the tag passed to the list's
     * setListener.
     */
    final static String tag = EventsActivity.class.getSimpleName();
    private TextView barLeft, barTitle;
    private XListView listView;
    private EventListAdapter adapter;
    List<EventItem> events;
    /**
     * Passed to adapter.update. In this class it is only ever set to false.
     */
    private boolean refreshing = false;
    private LoadingLayout loadingLayout;
    private  LoadErrLayout errLayout;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.events_list);
    }

    @Override
    protected void initData() {
        events = new ArrayList<EventItem>();
    }

    @Override
    protected void findViews() {
        barLeft = (TextView) findViewById(R.id.bar_left);
        barLeft.setVisibility(View.VISIBLE);
        // Enlarges the back button's touch target by 100 on each of the four sides.
        ViewUtil.expandTouchArea(barLeft, 100, 100, 100, 100);
        barTitle = (TextView) findViewById(R.id.bar_title);
        barTitle.setText("热门活动");
        barTitle.setVisibility(View.VISIBLE);
        loadingLayout = (LoadingLayout) findViewById(R.id.layerProgress);
        errLayout = (LoadErrLayout) findViewById(R.id.load_err);

        listView = (XListView) findViewById(R.id.lv);
        listView.setPullRefreshEnable(true);
        // Load-more stays off; displayEvents switches it off again after every result.
        listView.setPullLoadEnable(false);
        listView.setListener(new EventsRefreshListener(this), new String[]{tag});

        // When offline, no request is made and the error layout shows the network message with no
        // retry button.
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            loadEvents();
        } else {
            NetWarnUtil.show(getApplicationContext(), NetWarnUtil.WarnType.NET_WARN);
            errLayout.setErrVisible(true);
            errLayout.setRetryVisible(false);
            errLayout.setErrText("请检查您的网络是否连接");
        }
    }

    @Override
    protected void setListeners() {
        barLeft.setOnClickListener(new EventsBackClickListener(this));
    }

    @Override
    protected void afterInit() {

    }

    /**
     * Shows the loading layer before requesting; a pull refresh calls refresh directly and so
     * skips the layer.
     */
    public void loadEvents() {
        showLoading();
        refresh();
    }

    public void refresh() {
        refreshing = false;
        requestEventList();
    }

    /**
     * 获取活动的消息列表
     */
    private void requestEventList() {
        // When offline, nothing is queued, so neither list listener runs.
        if (NetUtil.isNetworkAvailable(context)) {
            UserParams userParams = new UserParams(this);
            String listUrl = userParams.getEventListUrl();
            Log.v(tag, listUrl);
            // EventListRequest turns the GET response into a List of EventItem for
            // EventListResponseListener.
            EventListRequest request = new EventListRequest(Request.Method.GET, listUrl, new EventListResponseListener(this), new EventListErrorListener(this));
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        }
    }

    /**
     * 根据活动列表填充页面
     */
    private void displayEvents(List<EventItem> newEvents) {
        // Both tests check the same thing. An empty list hides the list and shows the "coming
        // soon" message.
        if (newEvents.size() == 0 || newEvents.isEmpty()) {
            showEmpty();
        } else {
            // The first non-empty result creates the adapter; each later result goes through
            // update with the refreshing flag.
            if (adapter == null) {
                adapter = new EventListAdapter(context, newEvents);
                listView.setAdapter(adapter);
            } else {
               adapter.update(newEvents, refreshing);
            }
            // The click listener is replaced on each result. It reads the clicked item from the
            // AdapterView by position.
            listView.setOnItemClickListener(new EventItemClickListener(this, newEvents));
        }
        // Runs in both branches, so load-more is off after every successful response.
        disableLoadMore();
    }

    /**
     * ****************************** Network error handling *******************************
     */

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    final void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    final void stopRefreshing() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    final void disableLoadMore() {
        listView.setPullLoadEnable(false);
    }

    final void showLoadError() {
        // The full error page with a retry button appears only when nothing has been shown yet. If
        // items are already listed, they stay and only a toast appears.
        if (adapter == null || adapter.items.size() <= 0) {
            // Retry goes through showContent. That unhides the list and calls startRefresh on it
            // instead of requesting directly.
            errLayout.setRetryListener(new EventsRetryClickListener(this));
            listView.setVisibility(View.GONE);
            errLayout.setLoadImage(R.drawable.expression_cry);
            errLayout.setErrText("点击刷新，重新加载");
            errLayout.setRetryImage(R.drawable.btn_refresh);
            errLayout.setRetryVisible(true);
            errLayout.setRetryTextColorSelector(R.color.daytext_refresh_selector);
            errLayout.setRetryText("刷新");
            errLayout.setErrVisible(true);
        } else {
            ToastUtil.show(context, R.string.global_loading_error_retry);
        }
    }

    final void showContent() {
        listView.setVisibility(View.VISIBLE);
        errLayout.setErrVisible(false);
        listView.startRefresh();
    }

    /**
     * Hides the list so only the empty message is visible.
     */
    final void showEmpty() {
        listView.setVisibility(View.GONE);
        errLayout.setErrVisible(true);
        errLayout.setRetryVisible(false);
        errLayout.setErrText("请耐心等待，精彩活动即将揭晓哦。");
    }

    /**
     * Posts the opened event's URL to the event post URL. The result is only logged, and the
     * request is queued with a null tag.
     */
    private void requestEventsFor(String url) {
        UserParams userParams = new UserParams(context);
        String postUrl = userParams.getEventPostUrl();
        EventPostRequest request = new EventPostRequest(this, Request.Method.POST, postUrl, new EventPostResponseListener(this), new EventPostErrorListener(this), userParams, url);
        BaseApplication.getInstance().addToRequestQueue(request, null);
    }

    static class EventsRefreshListener implements XListView.IXListViewListener {
        private final EventsActivity activity;

        EventsRefreshListener(EventsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
            activity.refresh();
        }

        /**
         * Load-more also reloads the whole list, though load-more is disabled in this activity.
         */
        @Override
        public void onLoadMore() {
            activity.refresh();
        }
    }

    static class EventsBackClickListener implements View.OnClickListener {
        private final EventsActivity activity;

        EventsBackClickListener(EventsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    static class EventListResponseListener implements Response.Listener<List<EventItem>> {
        private final EventsActivity activity;

        EventListResponseListener(EventsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(List<EventItem> response) {
            activity.hideLoading();
            activity.stopRefreshing();
            activity.displayEvents(response);
        }
    }

    static class EventListErrorListener implements Response.ErrorListener {
        private final EventsActivity activity;

        EventListErrorListener(EventsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            activity.hideLoading();
            activity.stopRefreshing();
            activity.showLoadError();
        }
    }

    /**
     * 打开活动详情，并告诉服务器打开了哪个活动
     */
    static class EventItemClickListener implements AdapterView.OnItemClickListener {
        private final EventsActivity activity;

        EventItemClickListener(EventsActivity activity, List<EventItem> events) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EventItem item = (EventItem) parent.getItemAtPosition(position);
            // The report is sent before the detail screen starts; its outcome does not affect
            // navigation.
            activity.requestEventsFor(item.getActivityUrl());
            Intent intent = new Intent(activity, EventDetailActivity.class);
            // These extra keys must match the ones EventDetailActivity.initPage reads.
            intent.putExtra("activityUrl", item.getActivityUrl());
            intent.putExtra("actName", item.getActName());
            activity.startActivity(intent);
        }
    }

    static class EventsRetryClickListener implements View.OnClickListener {
        private final EventsActivity activity;

        EventsRetryClickListener(EventsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showContent();
        }
    }

    /**
     * 提交打开的活动
     */
    static class EventPostRequest extends StringRequest {
        private final Map<String, String> params;

        EventPostRequest(EventsActivity activity, int method, String postUrl, Response.Listener<String> listener,
                Response.ErrorListener errorListener, UserParams userParams, String url) {
            super(method, postUrl, listener, errorListener);
            // The "url" entry is added to the map returned by getCommonParams. getParams returns
            // this same map, and Volley sends it as the POST form fields.
            params = userParams.getCommonParams();
            params.put("url", url);
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }
    }

    static class EventPostResponseListener implements Response.Listener<String> {
        /**
         * The activity argument is not kept; the response is only logged under the activity's tag.
         */
        EventPostResponseListener(EventsActivity activity) {
        }

        @Override
        public void onResponse(String response) {
            Log.v(tag, response);
        }
    }

    static class EventPostErrorListener implements Response.ErrorListener {
        EventPostErrorListener(EventsActivity activity) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.v(tag, String.valueOf(error));
        }
    }
}
