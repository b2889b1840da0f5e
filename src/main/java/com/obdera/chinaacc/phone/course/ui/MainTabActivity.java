/*
 * Hosts four tabs (course, FAQ, personal, settings) inside an ActivityGroup: each click starts the
 * tab's activity through the local activity manager under a fixed id and puts its window's decor
 * view into the container. onCreate reads the splash extra into the static fromSplash, which
 * HomeMainActivity reads and clears, then binds the tab views and shows the course tab. The FAQ
 * tab opens login instead when no user is logged in. The back key exits after a second press.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.LoginActivity;
import com.obdera.chinaacc.phone.app.ui.SettingMainActivity;
import com.obdera.chinaacc.phone.faq.ui.FaqMainActivity;
import com.obdera.chinaacc.phone.app.ui.PersonalActivity2;
import com.obdera.frame.tool.DoubleClickExit;
import com.obdera.frame.util.AppUtil;
import com.obdera.frame.widget.ToastUtil;

public class MainTabActivity extends ActivityGroup implements View.OnClickListener {
		/**
		 * Static so that HomeMainActivity, started inside this group, can read it and reset it
		 * after showing its opening popup once.
		 */
		public static boolean fromSplash = false;
		/**
		 * Points to this instance once initActivity has run; the exit confirm listener and the
		 * login intent use it.
		 */
		public MainTabActivity activity;
		private LinearLayout contentContainer;
		private TextView courseTab;//课程Tab
		private TextView faqTab;
		private TextView msgTab;
		private TextView settingTab;
		private DoubleClickExit exitHelper;
		
		
 
		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
                // The extra is read before showHomeTab, because the course tab reads fromSplash
                // while it loads.
                setContentView(R.layout.main_tab_layout);
    			// 读取参数
                readFromSplashExtra();
                // 初始化对象
    			initActivity();
                // 绑定控件
    			bindTabViews();
                showHomeTab();
                
              }
	      @Override
	      protected void onDestroy() {
	        super.onDestroy();
	      }

	
	      /** 初始化对象 */
		    private void initActivity() {
		          activity = this;
		          exitHelper = new DoubleClickExit();
		    }
	
	
	  	  /**读取参数**/
	  	    private void readFromSplashExtra() {
	  	      fromSplash = this.getIntent().getBooleanExtra("fromSplash", false);
	  	    }
		      /** 绑定页面控件 */
		      private void bindTabViews() {
		          contentContainer = (LinearLayout) findViewById(R.id.container);
		          //课程
		          courseTab = (TextView) findViewById(R.id.courseText);
		          courseTab.setOnClickListener(this);
		          //Faq
		          faqTab = (TextView) findViewById(R.id.faqText);
		          faqTab.setOnClickListener(this);
		          //msg
		          msgTab = (TextView) findViewById(R.id.msgText);
		          msgTab.setOnClickListener(this);		          
		          //设置
		          settingTab = (TextView) findViewById(R.id.settingText);
		          settingTab.setOnClickListener(this);

		      }

	
			          
			  	  /**
			  	   * Shows the course tab at start-up; unlike a click on the course tab, it changes
			  	   * neither the container background nor the tab styles.
			  	   */
			  	  private void showHomeTab(){
		          this.contentContainer.removeAllViews();
		          
		          Intent intent = new Intent(activity, HomeMainActivity.class);
		          Window w = getLocalActivityManager().startActivity("course",intent);
		          this.contentContainer.addView(w.getDecorView());
			  	  }
	
		  	    
		  	    
		  	    @Override
		  	    public void onClick(View view) {
		  	    	
		  	    	int cid = view.getId();

					// Each branch clears the container first, so only the chosen tab's window is
					// shown, then starts its activity under that tab's id and highlights the tab.
					if (cid ==R.id.courseText) {
						this.contentContainer.removeAllViews();
						this.contentContainer.setBackgroundColor(this.getResources().getColor(R.color.faq_backgrond));
						Intent i = new Intent(this, HomeMainActivity.class);
						Window w = getLocalActivityManager().startActivity("course", i);
						this.contentContainer.addView(w.getDecorView());
						this.updateTabStyles(view.getId());
					} else if (cid ==R.id.faqText) {
				        // When logged out, the FAQ tab is not selected: login opens as a separate
				        // activity and the current tab stays in place.
				        if (PageExtra.isLoggedIn()){
							this.contentContainer.removeAllViews();
							this.contentContainer.setBackgroundColor(this.
									getResources().getColor(R.color.faq_backgrond));
							Intent i = new Intent(this, FaqMainActivity.class);
							Window w = getLocalActivityManager().startActivity("faq", i);

							this.contentContainer.addView(w.getDecorView());
							this.updateTabStyles(view.getId());
				        }else{
				            Intent faqV8Intent = new Intent(activity,LoginActivity.class);
				            startActivity(faqV8Intent);
				        }
					} else if (cid ==R.id.msgText) {
						this.contentContainer.removeAllViews();
						// The personal tab alone uses a white background; the other three use the
						// faq_backgrond colour.
						this.contentContainer.setBackgroundColor(Color.WHITE);
						Intent i = new Intent(this, PersonalActivity2.class);
						Window w = getLocalActivityManager().startActivity("msg", i);
						this.contentContainer.addView(w.getDecorView());
						this.updateTabStyles(view.getId());
					}                                                                                                                              

		  	    	else if(cid == R.id.settingText){
		  	    		this.contentContainer.removeAllViews();
		  	    		this.contentContainer.setBackgroundColor(this.
								getResources().getColor(R.color.faq_backgrond));
		  	    		Intent i = new Intent(this,SettingMainActivity.class);
		  	    		Window w = getLocalActivityManager().startActivity("setting", i);
		  	    		this.contentContainer.addView(w.getDecorView());
		  	            this.updateTabStyles(view.getId());
		  	    	}



		  	    	
		 }

		  	   AlertDialog exitDialog;
		  	   /**
		  	    * Confirming finishes this activity through the activity field that initActivity
		  	    * sets.
		  	    */
		  	   private DialogInterface.OnClickListener exitConfirmListener = new DialogInterface.OnClickListener() {
							    @Override
								public void onClick(DialogInterface dialog, int which) {
								    activity.finish();
								}
					};



		      /**
		       * The cancel and extra buttons only let the dialog close and run no action.
		       */
		      private DialogInterface.OnClickListener exitCancelListener = new DialogInterface.OnClickListener() {
					          @Override
					          public void onClick(DialogInterface dialog, int which) {
					          }
					      };
					      private DialogInterface.OnClickListener exitExtraListener = new DialogInterface.OnClickListener() {
						          @Override
						          public void onClick(DialogInterface dialog, int which) {
						          }
						      };

		          
		  	    
	
	
	      @Override
	      protected void onActivityResult(int requestCode, int resultCode,
	              Intent data) {
	          // Results with null data are not passed to the base class at all; all others go to
	          // super.
	          if (data != null) {
	              switch (resultCode) {
	              

	              default:
	                  super.onActivityResult(requestCode, resultCode, data);
	                  break;
	              }
	          }
	      }
		  	    
		  	    
	/** Shows the tab at this place in the tab bar (0 course, 1 FAQ, 2 me, 3 settings), as a click on it does. */
	public void setCurrentTab(int index) {
		// The index picks the view id and runs the same onClick path, so index 1 while logged out
		// opens login; an index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		onClick(findViewById(new int[] { R.id.courseText, R.id.faqText, R.id.msgText, R.id.settingText }[index]));
	}

	/**
	 * All four tabs are first reset to the selector colour and normal icon, then only the tab
	 * matching id gets the pressed colour and icon; for example msgText ends with me_press. An
	 * unknown id leaves every tab in the normal state.
	 */
	private void updateTabStyles(int id) {
				ColorStateList cs = this.getResources().getColorStateList(R.drawable.bottom_color_selector);
			    courseTab.setTextColor(cs);
			    courseTab.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.course_selector, 0, 0);
			    faqTab.setTextColor(cs);
			    faqTab.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.faq_selector, 0, 0);
			    msgTab.setTextColor(cs);
			    msgTab.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.me_selector, 0, 0);
			    settingTab.setTextColor(cs);
			    settingTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.more_selector, 0, 0);

			if (id ==R.id.courseText) {
			          courseTab.setTextColor(this.getResources().getColor(R.color.botton_txt_press));
			          courseTab.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.course_press, 0, 0);
			} else if (id==R.id.faqText) {
			        faqTab.setTextColor(this.getResources().getColor(R.color.botton_txt_press));
			       faqTab.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.faq_press, 0, 0);
			}else if(id==R.id.msgText){
	            msgTab.setTextColor(this.getResources().getColor(R.color.botton_txt_press));
	            msgTab.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.me_press, 0, 0);
			}else if(id==R.id.settingText){
			settingTab.setTextColor(this.getResources().getColor(R.color.botton_txt_press));
			settingTab.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.more_press, 0, 0);
			}
		}
		  	    
	
	
	
	      @Override
	      public boolean onKeyDown(int keyCode, KeyEvent event) {
	           // Back is consumed here, so it never reaches the tab activities through the base
	           // class handler.
	           if (keyCode == KeyEvent.KEYCODE_BACK) {
	               // 处理返回键
	            handleBackPress();
	               return true;
	           }
	           return super.onKeyDown(keyCode, event);
	       }
	
	
	      private void handleBackPress() {
	           // The first press shows a toast and marks the time; a press the helper treats as
	           // the second one exits the whole app.
	           if (exitHelper.isDoubleClick()) {
	                 AppUtil.exitApp(this);
	           } else {
	                 ToastUtil.show(activity, R.string.click_back_button);
				         exitHelper.markFirstClick();
			      }
		    }
}
