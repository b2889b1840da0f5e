/*
 * Requests the list of devices this user has logged in from. initData builds a signed GET request:
 * it concatenates the user id, the platform source, the app version, the current timestamp, the
 * key returned by the last query and a configured key, then hashes that string into pkey. The pkey
 * and the other fields go as query parameters to the courseapi host plus the GET_HIS_EQUIPMENT
 * path. The response and error listeners are given this activity, and afterInit creates a Handler
 * around HistoryDeviceHandlerCallback.
 */
package com.obdera.chinaacc.phone.user.ui;

import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.entity.DeviceInfo;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.user.adapter.DeviceAdapter;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseFragmentActivity;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.UrlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史登录设备
 */
public class HistotyDeviceActivity extends BaseFragmentActivity {

    TextView titleView;
    TextView leftBar;
    ProgressBar progressBar;
    LinearLayout deviceLayout;
    ListView listView;
    List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
    /**
     * Raw list, reset to empty each time initData runs.
     */
    ArrayList devices;
    DeviceAdapter deviceAdapter;
    Handler handler;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_history_device);
    }

    @Override
    protected void initData() {
        devices = new ArrayList();
        // The request is sent from initData, so it goes out while the screen is being set up.
        requestDevices();
    }

    private void requestDevices() {
        Map<String, String> params = new HashMap<String, String>();
        String appkey =
                PhoneUtil.getAppKey(HistotyDeviceActivity.this);
        // Sent as the ltime parameter but not included in the hashed string.
        String lasttime = AppConfig.getInstance().getHistoryDeviceTime();//上次查询历史登录设备的时间
        String lastKey = AppConfig.getInstance().getHistoryDeviceKey();//上次查询历史登录设备返回的校验码
        // This same timestamp string is both hashed and sent as the time parameter, so the two
        // must come from this one variable.
        String timestamp = DateUtil.format(new Date());//当前时间
        String memberlevel = "android";
        String memberkey = "YOUR_MEMBER_KEY";
        String mid = PhoneUtil.getDeviceId(context);
        String platformSource = "1";
        String userID = PageExtra.getUid();
        String version = PhoneUtil.getVersionName(context);
        String personalkey3 =
                ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3");
        // The order of the parts decides the hash; appkey, mid, memberkey and ltime are not part
        // of it. For example, userID "u1", source "1", version "2.0", a timestamp T, last key K
        // and configured key C give "u112.0" followed by T, K and C.
        String str = userID + platformSource + version + timestamp + lastKey +
                personalkey3;//拼接
        String pkey = HashUtil.hash(str);
        params.put("appkey", appkey);
        params.put("appname", "kjydkt1");
        params.put("ltime", lasttime);
        params.put("time", timestamp);
        params.put("memberlevel", memberlevel);
        params.put("memberkey", memberkey);
        params.put("mid", mid);
        params.put("platformSource", platformSource);
        params.put("userID", userID);
        params.put("version", version);
        // The hash result is sent next to the values it was built from.
        params.put("pkey", pkey);

        String host =
                ConfigManager.getInstance().getProperties().getProperty("courseapi");
        String relativeUrl =
                ConfigManager.getInstance().getProperties().getProperty("GET_HIS_EQUIPMENT");
        String url = host + relativeUrl;
        // Combines the full endpoint URL and all the parameters into the single request URL.
        final String requestURL = UrlUtil.buildUrl(url, params);
        // This Volley constructor, which takes only a URL, sends a GET request.
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(requestURL,
                new HistoryDeviceResponseListener(this), new HistoryDeviceErrorListener(this));
        // Queued on the shared application queue with no tag.
        BaseApplication.getInstance().addToRequestQueue(request, null);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.bar_title);
        titleView.setText("历史登录设备");
        leftBar = (TextView) findViewById(R.id.bar_left);
        deviceLayout = (LinearLayout) findViewById(R.id.ll_history_device);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void setListeners() {
        leftBar.setOnClickListener(new HistoryDeviceBackClickListener(this));
    }

    @Override
    protected void afterInit() {
        handler = new Handler(new HistoryDeviceHandlerCallback(this));
    }
}
