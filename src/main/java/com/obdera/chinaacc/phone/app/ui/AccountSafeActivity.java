/*
 * Account-security screen whose rows open password change, the anti-disturb settings and the
 * history-device list, while loadData fetches the authorised devices from the server. The request
 * is signed with a hash over user, version, time, login key and a configured key, and queued on
 * the app's Volley queue. On success the response listener refills deviceList and posts to the
 * handler, which hides the progress bar and adds one row per device to authorizedDeviceLayout; on
 * a network error only the progress bar is hidden and a toast shown. loadData also publishes this
 * activity through the static getInstance until it is destroyed.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.entity.DeviceInfo;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.fragment.PersonalInfoFragment.ModifyInfo;
import com.obdera.chinaacc.phone.user.ui.FangDaRaoActivity;
import com.obdera.chinaacc.phone.user.ui.HistotyDeviceActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseFragmentActivity;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *账号安全
 *修改密码  防打扰   历史设备  授权设备
 */
public class AccountSafeActivity extends BaseFragmentActivity implements OnClickListener {

    TextView leftButton;
    TextView titleText;
    LinearLayout changePasswordLayout;
    LinearLayout fangDaRaoLayout;
    TextView historyDeviceButton;
    ProgressBar progressBar;
    LinearLayout authorizedDeviceLayout;
    
    /**
     * Set in loadData and cleared in onDestroy; holds a strong reference to the live activity in
     * the meantime.
     */
    private static AccountSafeActivity instance;
    
    DeviceItemHolder deviceItemView;
    /**
     * Filled by DeviceListResponseListener and read by the handler; it is cleared at the start of
     * each response.
     */
    List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
    /**
     * Created during construction, so handleMessage runs on the thread that built the activity;
     * the message's what value is ignored.
     */
    Handler handler = new DeviceListHandler(this);
	
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_account_safe);
    }

    @Override
    protected void initVariables() {
        
    }

    @Override
    protected void findViews() {
        titleText = (TextView) findViewById(R.id.bar_title);
        titleText.setText("账号安全");
        leftButton = (TextView) findViewById(R.id.bar_left);
        ViewUtil.expandTouchArea(leftButton, 100, 100, 100, 100);
        historyDeviceButton = (TextView)findViewById(R.id.tv_btn_lsdlsb);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        changePasswordLayout = (LinearLayout)findViewById(R.id.ll_xgmm);
        fangDaRaoLayout = (LinearLayout) findViewById(R.id.ll_fdr);
        authorizedDeviceLayout = (LinearLayout)findViewById(R.id.ll_shouquan_shebei);
    }

    @Override
    protected void setListeners() {
        leftButton.setOnClickListener(this);
        historyDeviceButton.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        fangDaRaoLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Published before the request starts, so getInstance returns this activity even while the
        // device list is still loading.
        instance = this;
        loadDeviceList();
    }

    @Override 
    protected void onDestroy() {
    	// Only cleared if no newer instance has replaced it, so destroying an old screen does not
    	// hide a newer one.
    	if (instance == this) instance = null;
    	super.onDestroy();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
         case R.id.tv_btn_lsdlsb:
            // History devices open only when connected; otherwise a toast is shown and nothing
            // starts.
            if (NetUtil.isConnected(context)) {
                Intent intent = new Intent(AccountSafeActivity.this, HistotyDeviceActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(context, "网络不给力哦...", Toast.LENGTH_SHORT).show();
            }
        break;

         case R.id.ll_xgmm:
         	// Per the javadoc, status 3 selects password change; 17 is passed as the modify
         	// type.
         	startModifyActivity(17, 3, "修改密码");
         break;
         
         case R.id.ll_fdr:
           startActivity(new Intent(AccountSafeActivity.this, FangDaRaoActivity.class));
        
		break;
         case R.id.bar_left:
        	 AccountSafeActivity.this.finish();
		break;
         
         default:break;
        }
    }
    
    /**
     * 开启个人信息修改界面
     * @param modify_type 修改类型
     * @param status status==3 时，即———修改密码  
     * @param name   title
     */
    private void startModifyActivity(int modify_type, int status,String name) {
        Intent intent = new Intent(this, PersonalModifyActivity.class);
        ModifyInfo modify_info = new ModifyInfo();
        modify_info.title=name;
        modify_info.type = modify_type;
        modify_info.status = status;
        intent.putExtra("modify_info", modify_info);
        startActivity(intent);
    }
      
       
    /**
     * Returns the instance that most recently ran loadData, or null if none has or it was destroyed.
     */
    public static AccountSafeActivity getInstance(){
    	return instance;
    }
    
    /**
	 * 从服务器加载授权设备列表
	 */
	private void loadDeviceList() {
		Map<String, String> paramsMap = new HashMap<String, String>();

		String mobileCode = PhoneUtil.getAppKey(this);
		String lastTime = AppPreferences.getInstance().getLoginTime();
		String loginKey = AppPreferences.getInstance().getLoginKey();
		String timeStr = DateUtil.format(new Date());
		String userId = PageExtra.getUid();
		String version = PhoneUtil.getVersionName(context);
		
		String mid = PhoneUtil.getDeviceId(context);
		// Hash input is the plain concatenation userId + "1" + version + time + loginKey +
		// PERSONAL_KEY3, e.g. user 42 with version 3.1 starts it with "4213.1"; the same time
		// string is sent as "time", so the sent and hashed values match.
		String formData = userId + "1" + version + timeStr + loginKey
				+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3");
		String pkey = HashUtil.hash(formData);

		paramsMap.put("appkey", mobileCode);
		paramsMap.put("appname", "kjydkt1");
		paramsMap.put("ltime", lastTime);
		paramsMap.put("time", timeStr);
		paramsMap.put("memberlevel", "android");
		paramsMap.put("memberkey", "YOUR_MEMBER_KEY");
		paramsMap.put("mid",mid);
		paramsMap.put("platformSource", "1");
		paramsMap.put("userID", userId);
		paramsMap.put("version", version);
		paramsMap.put("pkey", pkey);
				
		// The address is the "courseapi" property followed by the "GET_EQUIPMENT" path, with every
		// entry of paramsMap added by UrlUtil.buildUrl.
		String url = UrlUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("courseapi")
				+ ConfigManager.getInstance().getProperties().getProperty("GET_EQUIPMENT"),
				paramsMap);
		
		// Success goes to DeviceListResponseListener and Volley errors to DeviceListErrorListener;
		// only the success path posts to the handler.
		com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(url,
				new DeviceListResponseListener(this), new DeviceListErrorListener(this));
		BaseApplication.getInstance().addToRequestQueue(request, null);

	}
	
	/**
	 * Appends one row per device in list order without removing rows already in the layout; called
	 * by the handler.
	 */
	final void showDeviceList(List<DeviceInfo> modelList) {
		for (int i=0; i<modelList.size(); i++) {
			deviceItemView = new DeviceItemHolder(this,modelList.get(i));
			authorizedDeviceLayout.addView(deviceItemView.getView());
			// Only the last row hides its divider, so rows are separated but the list has no
			// trailing line; an empty list adds nothing.
			if (i == modelList.size()-1) {
				deviceItemView.lineView.setVisibility(View.GONE);
			}
		}
	}
	
    /***************************************设备列表项的view*****************************************/
	private class DeviceItemHolder {
       
        View rootView;
        TextView nameText;
        TextView infoText;
        TextView selfTagText;
        View lineView;
        
        public DeviceItemHolder(Context context, DeviceInfo data) {
            // Inflating with a null parent drops the layout_ attributes of the row's root, so the
            // row gets the LinearLayout's default parameters when added.
            rootView = LayoutInflater.from(context).inflate(R.layout.his_device_list_item, null);
            nameText = (TextView) rootView.findViewById(R.id.tv_first_sb_name);
            infoText = (TextView) rootView.findViewById(R.id.tv_first_sb_info);
            selfTagText = (TextView) rootView.findViewById(R.id.tv_self); 
            lineView  = rootView.findViewById(R.id.line);
            
            String platform = data.getName();
            nameText.setText(platform);
            // The self tag shows only when getSelfTag() equals "1", ignoring case; any other value
            // hides it.
            if (data.getSelfTag().equalsIgnoreCase("1")) {
            	selfTagText.setVisibility(View.VISIBLE);
            }else {
            	selfTagText.setVisibility(View.GONE);
			}
        }

        public View getView() {
            return rootView;
        }

    }

	/** The device list has come (or failed, with an empty list): the rows are added. */
	static class DeviceListHandler extends Handler {
		private final AccountSafeActivity activity;

		DeviceListHandler(AccountSafeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs after the response listener has finished filling deviceList.
			activity.progressBar.setVisibility(View.GONE);
			activity.showDeviceList(activity.deviceList);
		}
	}

	/** The authorised devices: {"code":1,"devices":[{"name","mid","time","self"}]}. */
	static class DeviceListResponseListener implements com.android.volley.Response.Listener<String> {
		private final AccountSafeActivity activity;

		DeviceListResponseListener(AccountSafeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			// Cleared before parsing so a repeated response does not append to old entries.
			activity.deviceList.clear();
			try {
				org.json.JSONArray devices = new org.json.JSONObject(response).getJSONArray("devices");
				for (int i = 0; i < devices.length(); i++) {
					org.json.JSONObject d = devices.getJSONObject(i);
					// Each device needs name, mid, time and self as strings; getString throws for
					// a missing key and ends the loop, so devices before the bad entry stay in the
					// list, e.g. a broken third entry leaves the first two.
					activity.deviceList.add(new DeviceInfo(d.getString("name"), d.getString("mid"), d.getString("time"),
							d.getString("self")));
				}
			} catch (Exception e) {
				Toast.makeText(activity, "设备列表加载失败", Toast.LENGTH_SHORT).show();
			}
			// Posted after a parse failure too, so the progress bar hides and any devices parsed
			// so far are shown.
			activity.handler.sendEmptyMessage(1);
		}
	}

	static class DeviceListErrorListener implements com.android.volley.Response.ErrorListener {
		private final AccountSafeActivity activity;

		DeviceListErrorListener(AccountSafeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(com.android.volley.VolleyError error) {
			// The list stays as it was and no rows are added; the user sees only the toast.
			activity.progressBar.setVisibility(View.GONE);
			Toast.makeText(activity, "网络不给力哦...", Toast.LENGTH_SHORT).show();
		}
	}
}
