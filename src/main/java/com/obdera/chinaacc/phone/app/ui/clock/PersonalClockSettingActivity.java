/*
 * Creates or edits one alarm. findViews builds the hour and minute wheels and calls
 * loadClockFromIntent, which fills them from an existing record or from the current time. Wheel
 * scrolls keep selectedTime in "HH:mm" form through SettingWheelListener and updateSelectedTime.
 * The name and repeat rows open sub-pages whose results come back in onActivityResult. Save shows
 * a confirmation dialog whose listeners call saveNewClock or updateClock. Both write to ClockStore
 * and start PersonalClockService to reschedule.
 */
package com.obdera.chinaacc.phone.app.ui.clock;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.clock.adapter.NumberWheelAdapter;
import com.obdera.chinaacc.phone.app.ui.clock.data.ClockRecord;
import com.obdera.chinaacc.phone.app.ui.clock.data.ClockStore;
import com.obdera.chinaacc.phone.app.ui.clock.pages.TimeWheelView;
import com.obdera.chinaacc.phone.app.ui.clock.pages.WheelScrollListener;
import com.obdera.chinaacc.phone.app.ui.widget.ConfirmDialog;
import com.obdera.chinaacc.phone.user.view.MessageToast;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;

import java.util.Calendar;

public class PersonalClockSettingActivity extends BaseActivity {
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.phone_layout_clock);
	}
	private TextView barTitle, barRight, barLeft, titleView, periodView;
	private RelativeLayout nameLayout, periodLayout;
	private View titleBar;
    /**
     * Created in findViews; loadClockFromIntent and saveSelectedTime read and set their positions.
     */
    TimeWheelView hourWheel;
	TimeWheelView minuteWheel;
	/**
	 * Always "HH:mm"; it is the value stored as the clock's time and checked for duplicates.
	 */
	private String selectedTime;
	private WheelScrollListener wheelListener = new SettingWheelListener(this);
	private ClockRecord clockRecord;
	/**
	 * An empty string means a new clock; otherwise it is the key passed to ClockStore.get and
	 * ClockStore.update.
	 */
	private String clockId;

	// 供滚轮监听器更新已选时间
	static void updateSelectedTime(PersonalClockSettingActivity activity,
			TimeWheelView hour, TimeWheelView mins) {
		activity.saveSelectedTime(hour, mins);
	}

	@Override
	protected void findViews() {
		titleBar = findViewById(R.id.clock_setting_title);
		barRight = (TextView) titleBar.findViewById(R.id.bar_right);
		barRight.setText("保存");
		barTitle = (TextView) titleBar.findViewById(R.id.bar_title);
		barTitle.setText("设置闹钟");
		barLeft = (TextView) titleBar.findViewById(R.id.bar_left);
		titleView = (TextView) findViewById(R.id.personal_clock_title);
		periodView = (TextView) findViewById(R.id.personal_clock_prider);
		nameLayout = (RelativeLayout) findViewById(R.id.personal_clock_relative);
		periodLayout = (RelativeLayout) findViewById(R.id.period_layout);
		hourWheel = (TimeWheelView) findViewById(R.id.hour);
		hourWheel.setBackgroundStyle(1);
		// The hour range starts at 0, so the wheel's item index equals the hour, which
		// saveSelectedTime relies on.
		hourWheel.setAdapter(new NumberWheelAdapter(0, 23));
		hourWheel.setCyclic(true);
		minuteWheel = (TimeWheelView) findViewById(R.id.mins);
		// Minutes also start at 0; "%02d" shows 5 as "05".
		minuteWheel.setAdapter(new NumberWheelAdapter(0, 59, "%02d"));
		minuteWheel.setBackgroundStyle(2);
		minuteWheel.setCyclic(true);
		hourWheel.addScrollListener(wheelListener);
		minuteWheel.addScrollListener(wheelListener);


		// Must run after both adapters are set, because it positions the wheels by index.
		loadClockFromIntent();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListeners() {
		barRight.setOnClickListener(this);
		barLeft.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		periodLayout.setOnClickListener(this);
	}

	@Override
	protected void initVariables() {
	}

	// 打开子页面
	private void openSubPage(Class cls, String time) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("clockTime", time);
		// Both sub-pages use request code 0; onActivityResult tells them apart by the "tag" extra
		// instead.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bar_left:
			// 结束当前页,返回上级页面
			finish();
			break;
		case R.id.bar_right:
			// An existing clock goes straight to confirmation with no duplicate check.
			if (!"".equals(clockId)) {
				ConfirmDialog updateDialog = new ConfirmDialog(
						PersonalClockSettingActivity.this);
				updateDialog.show();
				ConfirmDialog.ConfirmDialogViews views = updateDialog.getViews();
				views.messageText.setText("小米系统会有延时，确定保存吗？");
				views.confirmButton.setText("确定");
				updateDialog
						.setOnConfirmListener(new ConfirmUpdateListener(this,
								updateDialog));
				updateDialog.setCancelable(false);
			} else {
				// A new clock whose time already has a record with non-empty repeat text is
				// refused with a toast.
				if (isClockSet(selectedTime) && "".equals(clockId)) {
					new MessageToast(
							PersonalClockSettingActivity.this).setIcon(
							R.drawable.course_labelzy).setText(
							R.string.personal_has_clock).show();
				} else {
					ConfirmDialog createDialog = new ConfirmDialog(
							PersonalClockSettingActivity.this);
					createDialog.show();
					ConfirmDialog.ConfirmDialogViews views = createDialog.getViews();
					views.messageText.setText("小米系统会有延时，确定保存吗？");
					views.confirmButton.setText("确定");
					createDialog
							.setOnConfirmListener(new ConfirmCreateListener(
									this, createDialog));
					createDialog.setCancelable(false);
				}
			}
			break;
		case R.id.personal_clock_relative:
			// 打开设置页面
			openSubPage(PersonalClockNameActivity.class, titleView.getText()
					.toString().trim());
			break;
		case R.id.period_layout:
			// 打开设置页面
			openSubPage(PersonalClockWeekActivity.class, periodView.getText()
					.toString().trim());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((BaseApplication) getApplication()).getActivityManager().remove(this);
	}

	/**
	 * Turns wheel indexes into padded text, e.g. indexes 7 and 5 give "07:05".
	 */
	private void saveSelectedTime(TimeWheelView hour, TimeWheelView mins) {
		int hourIndex = hour.getCurrentItem();
		int minuteIndex = mins.getCurrentItem();
		StringBuffer sb = new StringBuffer();
		if (hourIndex < 10)
			sb.append("0");
		sb.append(hourIndex + ":");
		if (minuteIndex < 10)
			sb.append("0");
		sb.append(minuteIndex);
		selectedTime = sb.toString();
	}

	// 保存新建的闹钟
	final void saveNewClock() {

		// 新建clockrecord对象
		clockRecord = new ClockRecord();
		clockRecord.setName(titleView.getText().toString().trim());
		clockRecord.setStatus("1");
		clockRecord.setEnabled("1");
		clockRecord.setTime(selectedTime);
		clockRecord.setVibrate("1");
		clockRecord.setRepeat(periodView.getText().toString().trim());
		// 数据库持久化保存
		ClockStore.add(clockRecord);
		// 开启闹钟服务
		Intent intent = new Intent(getApplicationContext(),
				PersonalClockService.class);
		// Starting the service reschedules every enabled alarm, including this one.
		startService(intent);
	}

	// 根据已选的时间更新闹钟
	final void updateClock() {
		{
			// 编辑闹钟信息
			ClockRecord modifyRecord = new ClockRecord();
			modifyRecord.setName(titleView.getText().toString().trim());
			modifyRecord.setStatus("1");
			modifyRecord.setEnabled("1");
			modifyRecord.setTime(selectedTime);
			modifyRecord.setVibrate("1");
			modifyRecord.setRepeat(periodView.getText().toString().trim());
			// 持久化存储
			ClockStore.update(modifyRecord, clockId);
			// 开启闹钟服务
			Intent intent = new Intent(getApplicationContext(),
					PersonalClockService.class);
			startService(intent);
		}
	}

	// 初始化闹钟设置页面数据
	public void loadClockFromIntent() {
		// getExtras() must not be null; callers pass "clockPosition", empty for a new clock.
		clockId = this.getIntent().getExtras().getString("clockPosition");
		if (!"".equals(clockId)) {
			ClockRecord clockRecord = ClockStore.get(clockId);
			String currentTime = clockRecord.getTime();
			// 时设置效果
			String hourText = currentTime.substring(0, 2);
			String minText = currentTime.substring(3, 5);
			int h = Integer.parseInt(hourText);
			int m = Integer.parseInt(minText);
			hourWheel.setCurrentItem(h);
			minuteWheel.setCurrentItem(m);
			//名称设置效果
			titleView.setText(clockRecord.getName());
			periodView.setText(clockRecord.getRepeat());

		} else {
			// 获取系统时间
			Calendar calendar = Calendar.getInstance();
			int h = calendar.get(Calendar.HOUR_OF_DAY);
			int m = calendar.get(Calendar.MINUTE);
			hourWheel.setCurrentItem(h);
			minuteWheel.setCurrentItem(m);
			titleView.setText("闹钟");
			periodView.setText("仅一次");
		}
		// Sets selectedTime so saving works even if the wheels were never scrolled.
		saveSelectedTime(hourWheel, minuteWheel);

	}

	/**
	 * A time counts as taken only if a record is found and its repeat text is non-empty; any
	 * exception counts as free.
	 */
	private boolean isClockSet(String time) {
		String repeat = "";
		try {
			ClockRecord record = ClockStore.get(time);
			repeat = record.getRepeat();
		} catch (Exception e) {
			repeat = "";
		}
		if (repeat == null || "".equals(repeat))
			return false;
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A sub-page closed without a result changes nothing.
		if (data == null) return;
		// Tag "0" comes from the name page and "1" from the repeat page.
		String tag = data.getExtras().getString("tag");
		String result = data.getExtras().getString("result");
		if (tag.equals("0"))
			titleView.setText(result);
		else if (tag.equals("1"))
			periodView.setText(result);
	}

}
