/*
 * Shows the current user's saved question drafts in a list and lets them delete a chosen subset.
 * The drafts are read from QuestionDb for the user id taken from PageExtra, and each reload
 * rebuilds the list adapter from scratch. The two title bar buttons switch between browsing and a
 * delete state: entering the delete state gives the adapter one selection cell per draft, and the
 * right button then deletes every draft whose cell holds 1. A content observer on
 * QuestionDb.CONTENT_URI schedules a delayed reload whenever the draft data changes, and release()
 * removes that observer.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.faq.adapter.DraftAdapter;
import com.obdera.chinaacc.phone.faq.bean.Question;
import com.obdera.chinaacc.phone.faq.db.QuestionDb;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱
 */
public class DraftActivity extends BaseUIActivity {
  /**
   * Drafts in database order, replaced by a new list on every loadDrafts call; positions in this
   * list match the rows of selectedFlags.
   */
  List<Question> drafts = new ArrayList<Question>();
  ListView draftGrid;
  private DraftAdapter adapter;
  /** 当前编辑模式，查看或编辑 */
  private boolean editMode = false;
  String boardId;

  /**
   * One row per draft, each row holding a single int; a draft is deleted when its cell is 1. It is
   * null while browsing.
   */
  int[][] selectedFlags;

  private DraftChangeObserver changeObserver;
  /**
   * Set only by the observer when the draft data changes.
   */
  private boolean dataChanged = false;

  @Override
  protected View createContentView() {
    return layoutInflater.inflate(R.layout.faq_draft_activity, null);
  }

  @Override
  protected void initData() {
    boardId = PageExtra.getUid();
    changeObserver = new DraftChangeObserver(new Handler());
    // The true flag also reports changes on URIs below CONTENT_URI; the observer stays registered
    // until release().
    getContentResolver().registerContentObserver(QuestionDb.CONTENT_URI, true, changeObserver);
  }

  @Override
  protected void findViews() {
    draftGrid = (ListView) findViewById(R.id.faq_draft_grid);

    // editMode starts false, so this first toggle shows the browsing buttons and leaves editMode
    // true.
    toggleEditMode();

  }

  @Override
  protected void setListeners() {
    draftGrid.setOnItemClickListener(new DraftItemClickListener(this));

  }

  @Override
  protected void initTitleBar() {
    titleBar.setTitle("草稿箱");

    // Loading here builds the adapter, so draftGrid must already have been found in findViews.
    loadDrafts();
  }

  @Override
  protected void onBackClick() {
    if (editMode) {
      // 查看模式切换到编辑模式
      selectedFlags = new int[drafts.size()][1];
      adapter.setSelectedFlags(selectedFlags);
      refreshAdapter();
    }
    else {
      // 编辑模式切换到查看模式
      refreshAdapter();
      // The rebuilt adapter briefly took the old flags, so they are cleared on it right after.
      adapter.setSelectedFlags(null);
      selectedFlags = null;
    }

    toggleEditMode();
  }

  @Override
  protected void onTitleRightClick() {
    if (!editMode) {
      // 编辑模式：删除选中的草稿
      StringBuffer sb = new StringBuffer();
      // With drafts whose ids are 5, 7 and 9 and only the first two marked, the loop builds
      // "(5,7," and the lines below trim it to "(5,7)".
      int i = drafts.size();

      sb.append("(");
      for (int j = 0; j < i; j++) {
        if (selectedFlags[j][0] == 1) {
          sb.append(drafts.get(j).getId() + ",");
        }
      }

      String str = sb.toString();
      // If nothing is marked the string is just "(" of length 1, so no delete is issued.
      if (str.length() > 1) {
        str = str.substring(0, str.lastIndexOf(","));
        str = str + ")";
        QuestionDb.deleteDrafts(boardId, str);
      }
      drafts = null;
      // Reloading rebuilds the list and the adapter from the database, so deleted drafts disappear
      // even before the observer fires.
      loadDrafts();
      adapter.setSelectedFlags(null);
      selectedFlags = null;

      toggleEditMode();
    }
    else {
      finish();
      overridePendingTransition(0, R.anim.activity_down_out);
    }
  }

  @Override
  protected void release() {
    getContentResolver().unregisterContentObserver(changeObserver);
  }

  /**
   * editMode is true while browsing (buttons 编辑/关闭) and false in the delete state (buttons 取消/删除);
   * each call shows the buttons for the state being left behind and flips the flag.
   */
  private void toggleEditMode() {
    if (editMode) {
      titleBar.setLeftText("取消");
      titleBar.setRightText("删除");
      titleBar.getLeftButton().setBackgroundResource(R.drawable.titlebar_right_button);
      titleBar.getRightButton().setBackgroundResource(R.drawable.faq_title_del_button);
      editMode = false;
    }
    else {
      titleBar.setLeftText("编辑");
      titleBar.setRightText("关闭");
      titleBar.getLeftButton().setBackgroundResource(R.drawable.titlebar_right_button);
      titleBar.getRightButton().setBackgroundResource(R.drawable.titlebar_right_button);
      editMode = true;
    }
  }

  final void refreshAdapter() {
    // A new adapter is built on every refresh instead of notifying the old one, so it always holds
    // the current drafts list and selectedFlags.
    adapter = new DraftAdapter(this, drafts, selectedFlags);
    draftGrid.setAdapter(adapter);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private void loadDrafts() {
    drafts = new ArrayList<Question>();
    List<Question> myDrafts = QuestionDb.getDrafts(boardId);
    // Both branches refresh the adapter, so an empty result also clears any rows shown before.
    if ((myDrafts != null) && (myDrafts.size() > 0)) {
      drafts.addAll(0, myDrafts);
      refreshAdapter();
    }
    else {
      ToastUtil.show(this, "草稿箱内已没有问题");
      refreshAdapter();
    }
  }

  /**
   * 延迟一秒后处理数据变化
   */
  public void scheduleReload() {
    // The Handler binds to the calling thread's looper, and the runnable runs one second later.
    new Handler().postDelayed(new DraftReloadRunnable(this), 1000L);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // 返回成功结果时关闭
    if (resultCode == RESULT_OK) {
      finish();
    }

  }

  public class DraftChangeObserver extends ContentObserver {

    public DraftChangeObserver(Handler handler) {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
      dataChanged = true;
      scheduleReload();
      super.onChange(selfChange);
    }
  }
}
