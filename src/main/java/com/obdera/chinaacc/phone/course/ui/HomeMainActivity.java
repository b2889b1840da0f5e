/*
 * Runs the course home tab: the title bar's content area shows the course menu for a logged-in
 * user and a container with guest or member content otherwise. onResume picks the view from the
 * login state and compares PageExtra's user id with lastUserId, so the course menu is rebuilt only
 * when the user changes. A content observer on OBSERVER_URI sets dataChanged, which makes the next
 * onResume reload the course menu. A popup view hides the title bar and side menu. The back key
 * closes the popup, then the side menu, then exits after a second press.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.LoginActivity;
import com.obdera.chinaacc.phone.course.view.CourseContainer;
import com.obdera.chinaacc.phone.course.view.CoursePopupView;
import com.obdera.chinaacc.phone.course.view.CourseMenuView;
import com.obdera.chinaacc.phone.course.view.GuestView;
import com.obdera.chinaacc.phone.course.view.MemberViewBuilder;
import com.obdera.chinaacc.phone.course.view.SideMenuView;
import com.obdera.chinaacc.phone.course.view.TitleBarView;
import com.obdera.chinaacc.phone.app.ui.MajorActivity;
import com.obdera.chinaacc.phone.user.ui.BaseInjectActivity;
import com.obdera.chinaacc.phone.user.view.UserViewInjecter;
import com.obdera.frame.tool.DoubleClickExit;
import com.obdera.frame.util.AppUtil;
import com.obdera.frame.widget.ToastUtil;

public class HomeMainActivity extends BaseInjectActivity {
        private TitleBarView titleBar;
        private GuestView guestView;
        private CourseMenuView courseMenu;
        // 登录用户的Tab内容
        private View memberView;
        // 覆盖部件
        private CoursePopupView popupView;
        // 显示内容的容器布局
        private CourseContainer courseContainer;
        // 侧边栏视图
        private SideMenuView sideMenu;
        // 按键退出处理 
        private DoubleClickExit exitHelper;
        // 上次登录用户Id
        private String lastUserId;
        /**
         * Set by ChangeObserver when OBSERVER_URI changes; onResume clears it after reloading the
         * course menu for a logged-in user.
         */
        private boolean dataChanged = false;
        
        /**
         * Registered with descendants enabled, so changes reported on sub-paths of this URI also
         * set dataChanged.
         */
        public static final Uri OBSERVER_URI = Uri.parse("content://observer/change");
        private ContentObserver contentObserver;
        public FrameLayout contentLayout;
        
        
        /**
         * 切换页面时设置覆盖部件
         */
        public void setCoursePopup(CoursePopupView view) {
                // Passing null shows the title bar and side menu again; any popup hides both, and
                // the side menu is skipped if none has been set.
                this.popupView = view;
                if (view == null) {
                        titleBar.setBarVisible(true);
                        if (sideMenu != null) {
                                sideMenu.getView().setVisibility(View.VISIBLE);
                        }
                } else {
                        titleBar.setBarVisible(false);
                        if (sideMenu != null) {
                                sideMenu.getView().setVisibility(View.GONE);
                        }
                }
        }

        public void setSideMenu(SideMenuView view) {
                sideMenu = view;
        }
        
        @Override
        protected void initData() {
        		// titleBar is created in createViewInjecter, so that must already have run when
        		// this line reads its content layout.
        		contentLayout = titleBar.getContentLayout();
        		contentObserver = new ChangeObserver();
                getContentResolver().registerContentObserver(OBSERVER_URI, true, contentObserver);
                exitHelper = new DoubleClickExit();
        }

        @Override
        protected void initListeners() {
                titleBar.setClickListener(this);
        }
  
        /**
         * 根据登录状态刷新
         */
        private void refreshContent(boolean loggedIn) {
        		// The container is created once and reused; reset runs only when it reports
        		// needsReset, then it replaces whatever the title bar showed.
        		if(null == courseContainer){
        			courseContainer = new CourseContainer(this);
        		}else if(courseContainer.needsReset()){
        			courseContainer.reset();
        		}
                titleBar.clearContent();
                titleBar.setContent(courseContainer.getView());
                if (loggedIn) {
                        showMemberView();
                } else {
                        showGuestView();
                }
        }

        /**
         * 显示未登录视图
         */
        private void showGuestView() {
        		if(null == guestView){
        			guestView = new GuestView(this);
        		}
        		if(memberView != null)
        			courseContainer.getContentGroup().removeView(memberView);
        		
                // The guest view is removed before it is added, so a repeat call never adds the
                // same view to the group twice; the member view, if built, is removed first so
                // only one of the two shows.
                courseContainer.getContentGroup().removeView(guestView.getView());
                courseContainer.getContentGroup().addView(guestView.getView());
        }

        /**
         * 显示登录用户的视图
         */
        private void showMemberView() {
        	if(memberView == null){
        		memberView = new MemberViewBuilder().build(this);
            }
        	if(guestView != null)
        		courseContainer.getContentGroup().removeView(guestView.getView());
        	
                // Same remove-then-add pattern as the guest view, keeping the member view a single
                // child of the content group.
                courseContainer.getContentGroup().removeView(memberView);
                courseContainer.getContentGroup().addView(memberView);
        }
        
        /**加载课程试图**/
        private void loadCourseView() {
        	// On first use the menu is created and the current user id recorded; a later call
        	// rebuilds only if the user id has changed since then.
        	if(null == courseMenu){
        		courseMenu = new CourseMenuView(this);
        		titleBar.clearContent();
        		titleBar.setContent(courseMenu.getView());
                lastUserId = PageExtra.getUid();
				// The splash flag is consumed here, so the opening popup appears only once even
				// though the flag is static and shared with MainTabActivity.
				if (MainTabActivity.fromSplash) {
                    MainTabActivity.fromSplash = false;
                    setCoursePopup(new CoursePopupView(this));
                }
            }else if(!(PageExtra.getUid()).equals(lastUserId)){
            	reloadCourseView();
            }
        }
        
        /**重新加载课程试图**/
        private void reloadCourseView() {
        	// Unlike loadCourseView, this always reloads the menu and re-records the current user
        	// id.
        	if(null == courseMenu){
        		courseMenu = new CourseMenuView(this);
			}
        	titleBar.clearContent();
        	titleBar.setContent(courseMenu.getView());
        	courseMenu.reload();
        	lastUserId = PageExtra.getUid();
        }

        /**
         * 根据登录状态刷新内容
         */
        public void refreshLoginState() {
                refreshContent(PageExtra.isLoggedIn());
        }

        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.rightButton:
                        // The right button goes to MajorActivity when logged in and to login
                        // otherwise, matching the label onResume gives it.
                        if (PageExtra.isLoggedIn()) {
                                startActivity(new Intent(HomeMainActivity.this,
                                        MajorActivity.class));
                        } else {
                                startActivity(new Intent(HomeMainActivity.this,
                                                LoginActivity.class));
                        }
                        break;
                default:
                }
        }
        

        @Override
        protected void onResume() {
                // An open popup is kept and refreshed only while the same user is logged in; on a
                // user change or logout it is closed together with the side menu.
                if (popupView != null && PageExtra.getUid().equals(lastUserId)) {
                        popupView.setActive(true);
                        popupView.refresh();
                } else {
                        if (popupView != null) {
                                popupView.close();
                                if (sideMenu != null) {
                                        sideMenu.close();
                                }
                        }
                        if (PageExtra.isLoggedIn()) {
                                titleBar.setTitle("我的课程");
                                titleBar.setRightButtonText("选课中心");
                                // After an observed data change the menu is reloaded even for the
                                // same user; otherwise loadCourseView reloads only when the user
                                // id differs.
                                if(dataChanged){
                                	dataChanged = false;
                                	reloadCourseView();
                                }else{
                                	loadCourseView();
                                }
                        } else {
                                // The logged-out user id is recorded, so a later login under a
                                // different id triggers a reload of the course menu.
                                lastUserId = PageExtra.getUid();
                                titleBar.setTitle(R.string.site_name);
                                titleBar.setRightButtonText("登录");
                                // 重新绘制未登录视图。
                                refreshContent(PageExtra.isLoggedIn());
                        }
                }
                // The base onResume runs only after the content has been chosen.
                super.onResume();
        }
        
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// The null check covers a destroy before initData registered the observer.
			if(null != contentObserver){
				getContentResolver().unregisterContentObserver(contentObserver);
			}
		}

        /**
         * 重写按键返回事件
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Back is always consumed; the exit path is reached only when no popup and no side
                // menu are set.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (popupView != null) {
                                popupView.close();
                        } else if (sideMenu != null) {
                                sideMenu.close();
                        } else {
                                // 处理返回键
                                handleBackPress();
                        }
                        return true;
                }
                return super.onKeyDown(keyCode, event);
        }

        private void handleBackPress() {
                // The first press shows a toast and marks the time; a press that the helper counts
                // as the second one exits the app.
                if (exitHelper.isDoubleClick()) {
                        AppUtil.exitApp(context);
                } else {
                        ToastUtil.show(context, R.string.click_back_button);
                        exitHelper.markFirstClick();
                }
        }

		@Override
		protected UserViewInjecter createViewInjecter() {
			// The title bar doubles as the view injector and must exist before initData and
			// initListeners use it.
			titleBar = new TitleBarView();
			return titleBar;
		}
		
		/**
		 * A non-static inner class, so onChange can set the activity's dataChanged; the Handler
		 * has no looper argument and binds to the thread that builds the observer, which receives
		 * the callbacks.
		 */
		class ChangeObserver extends ContentObserver {
				public ChangeObserver(){
					super(new Handler());
				}
				
				@Override
				public void onChange(boolean selfChange) {
					super.onChange(selfChange);
					dataChanged = true;
				}
        }
}
