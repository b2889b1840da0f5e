/*
 * Settings screen with three check boxes. fdr is a no-disturb master switch stored in AppConfig,
 * fjdr is a flag stored per user id from PageExtra.getUid(), and xbb is a flag whose change is
 * also reported through DisturbPresenter. afterInit copies the stored values into the boxes and
 * runs again whenever the master switch changes. While no-disturb is on, it disables and unchecks
 * the other two boxes. On stop, if no-disturb is off and xbb differs from initialChecked, the
 * presenter sends "1" or "2".
 */
package com.obdera.chinaacc.phone.user.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.scan.callback.DisturbListener;
import com.obdera.chinaacc.phone.user.request.DisturbPresenter;
import com.obdera.frame.activity.BaseFragmentActivity;

/**
 * 防打扰模式
 */
public class FangDaRaoActivity extends BaseFragmentActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView titleView;
    private TextView leftBar;
    // 防打扰开关
    private CheckBox fdrSwitch;
    private CheckBox fjdrSwitch;
    private DisturbPresenter presenter;
    CheckBox xbbSwitch;
    /**
     * The baseline that onStop compares xbbSwitch against. It starts as true and this class never
     * assigns it again, though the callback is given the activity.
     */
    boolean initialChecked = true;
    /**
     * Created during field initialisation with this activity, before initData builds the presenter
     * around it.
     */
    DisturbListener callback = new DisturbStateCallback(this);

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_fangdarao);

    }

    @Override
    protected void initData() {
        // The presenter is built only once, around the shared callback.
        if (presenter == null) {
            presenter = new DisturbPresenter(callback);
        }
        // 向远程查询状态
        if (!AppConfig.getInstance().isNoDisturbOn()) {
            // Asks the remote side for the current state with an empty argument, but only when
            // no-disturb is off.
            presenter.request("");
        }
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.bar_title);
        titleView.setText("防打扰");
        leftBar = (TextView) findViewById(R.id.bar_left);
        fdrSwitch = (CheckBox) findViewById(R.id.fdr_switch);
        fjdrSwitch = (CheckBox) findViewById(R.id.fjdr_switch);
        xbbSwitch = (CheckBox) findViewById(R.id.xbb_switch);
    }

    @Override
    protected void setListeners() {
        leftBar.setOnClickListener(this);
        fdrSwitch.setOnCheckedChangeListener(this);
        fjdrSwitch.setOnCheckedChangeListener(this);
        xbbSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void afterInit() {
        // 防打扰开着就禁用其他两个
        if (AppConfig.getInstance().isNoDisturbOn()) {
            fdrSwitch.setChecked(true);
            fjdrSwitch.setEnabled(false);
            // Unchecking here fires onCheckedChanged. The fjdr and xbb branches skip writing while
            // no-disturb is on, so the stored values survive and come back when it is turned off.
            fjdrSwitch.setChecked(false);
            xbbSwitch.setEnabled(false);
            xbbSwitch.setChecked(false);
        } else {
            fdrSwitch.setChecked(false);
            fjdrSwitch.setEnabled(true);
            // 加载自己的状态
            fjdrSwitch.setChecked(AppConfig
                    .getInstance().isFjdrOn(PageExtra.getUid()));
            xbbSwitch.setEnabled(true);
            xbbSwitch.setChecked(AppConfig.getInstance().isXbbOn());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.fdr_switch:
                // The flag is stored first, so the afterInit call right after it reads the new
                // value and either locks the other boxes or restores them from storage.
                AppConfig.getInstance().setNoDisturbOn(isChecked);
                // 如果开着防打扰模式一定要关XBB
                afterInit();
                break;
            case R.id.fjdr_switch:
                if (!AppConfig.getInstance().isNoDisturbOn()) {
                    AppConfig.getInstance().setFjdrOn(
                            PageExtra.getUid(), isChecked);
                }
                break;
            case R.id.xbb_switch:
                // 防打扰模式不允许改学霸提醒
                if (!AppConfig.getInstance().isNoDisturbOn()) {
                    AppConfig.getInstance().setXbbOn(isChecked);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Under no-disturb, nothing is sent. Otherwise a changed xbb box sends "1" when checked
        // and "2" when unchecked.
        if (!AppConfig.getInstance().isNoDisturbOn()) {
            if (xbbSwitch.isChecked() != initialChecked) {
                presenter.request(xbbSwitch.isChecked() ? "1" : "2");
            }
        }
    }
}
