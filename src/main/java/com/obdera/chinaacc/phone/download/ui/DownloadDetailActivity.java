/*
 * Lists the downloaded courseware for the subject held in PageExtra and lets the user open one or
 * start an import. onCreate builds the views once. Each onResume queries CwareDao again and
 * rebuilds the adapter, so the list follows downloads made in other screens. Tapping a row passes
 * that CourseWare's fields to DownLoadListActivity. The left title button closes the screen. The
 * right one opens ActivationActivity, but only when CwarePackageUtil.checkImport returns true.
 */
package com.obdera.chinaacc.phone.download.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.dao.CwareDao;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.course.entity.CourseWare;
import com.obdera.chinaacc.phone.download.adapter.DownloadCourseAdapter;
import com.obdera.chinaacc.phone.download.activate.ActivationActivity;
import com.obdera.chinaacc.phone.user.view.LoadErrLayout;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.cwarepackage.util.CwarePackageUtil;

import java.util.ArrayList;

/**
 * 已下载视频列表
 */
public class DownloadDetailActivity extends BaseActivity implements View.OnClickListener {

	private ListView cwareListView;
	private TextView titleTextView;
	// 课程信息集合类
	ArrayList<CourseWare> cwareList;
	DownloadCourseAdapter adapter;
	/**
	 * Set to this in initFields and used as the Context for the intent built in openDownloadList.
	 */
	private DownloadDetailActivity activity;
	private ModelApplication application;
	private Button leftButton, rightButton;
	private LoadErrLayout errLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_detail_layout);
		initFields();
		initView();
	}

	@Override
	protected void onResume() {
		// loadCourses has to run before showCourses, because showCourses reads the cwareList it
		// fills. Both rely on the views that initView found during onCreate.
		loadCourses();
		showCourses();
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		titleTextView = (TextView) findViewById(R.id.titlebarTextView);
		// The title is taken from PageExtra on each create, so it names the subject that the DAO
		// query below is filtered by.
		titleTextView.setText(PageExtra.getSubjectName());
		cwareListView = (ListView) findViewById(R.id.cwareListView);
		errLayout = (LoadErrLayout) findViewById(R.id.load_err);
		cwareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					final long id) {
				// The row object comes from the adapter set in showCourses, so it is always a
				// CourseWare.
				CourseWare cware = (CourseWare) parent
						.getItemAtPosition(position);
				// 打开该课程的下载列表
				openDownloadList(cware);
			}

		});
		leftButton = (Button) findViewById(R.id.leftButton);
		leftButton.setVisibility(View.VISIBLE);
		rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setVisibility(View.VISIBLE);
		// The right title button is reused here as the "导入" (import) action. Its click is handled
		// in onClick.
		rightButton.setText("导入");
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}

	@Override
	protected void findViews() {

	}

	private void initFields() {
		activity = this;
		application = (ModelApplication) this.getApplicationContext();
	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void afterInit() {

	}

	@Override
	protected void release() {

	}

	@Override
	protected void onResumeView() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Replaces cwareList with a new query for the current subject id and bought flag. A null
	 * result is handled by showCourses the same way as an empty list.
	 */
	private void loadCourses() {
		// 从数据库中读取课程集合
		cwareList = CwareDao.getCwareList(PageExtra.getSubjectId(), PageExtra.isBought());
	}

	public void openDownloadList(final CourseWare courseWare) {
		// The extras are passed under plain string keys, so any reader has to use the same
		// spellings, for example "cwareID" and "cwareurl" with those exact cases.
		Intent intent = new Intent(activity, DownLoadListActivity.class);
		intent.putExtra("classNum", courseWare.getClassNum());
		intent.putExtra("classTitle", courseWare.getClassTitle());
		intent.putExtra("cwareID", courseWare.getCwareId());
		intent.putExtra("cwareurl", courseWare.getCwareUrl());
		intent.putExtra("cwid", courseWare.getCwid());
		activity.startActivity(intent);
	}

	private void showCourses() {
		// A non-empty list is shown and the error layout is hidden.
		if (cwareList != null && cwareList.size() > 0) {
			adapter = new DownloadCourseAdapter(cwareList, this);
			cwareListView.setAdapter(adapter);
			errLayout.setErrVisible(false);
		} else {
			// An empty adapter is still set, so rows left from an earlier resume are cleared. The
			// error layout then shows the "nothing downloaded yet" text with no retry button.
			adapter = new DownloadCourseAdapter(new ArrayList<CourseWare>(),
					this);
			cwareListView.setAdapter(adapter);
			errLayout.setErrVisible(true);
			errLayout.setRetryVisible(false);
			errLayout.setErrText("您还未下载课程，请到视频课程中下载");
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.rightButton:
			// ActivationActivity is started only when checkImport returns true. On false, nothing
			// else happens here.
			boolean status = CwarePackageUtil.checkImport(context, true);
			if (status) {
				Intent intent = new Intent(activity, ActivationActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

}
