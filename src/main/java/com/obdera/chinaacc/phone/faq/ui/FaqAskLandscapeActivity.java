/*
 * Lets the user ask a question about a course that is being watched, with an optional attached
 * photo. initData and findViews read the course name and any prefilled text from the launching
 * Intent and focus the input, and initTitleBar builds the extra request parameters from the site
 * course id and other Intent extras. A picked or captured image returns through onActivityResult,
 * is decoded, saved to a new jpg file whose path goes into the question, and shown shrunk on the
 * photo button. Pressing send validates the network, the text and the course id, fills the
 * Question and hands it to QuestionRequester, with the result arriving on uploadHandler.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.faq.bean.Question;
import com.obdera.chinaacc.phone.faq.ui.widget.ImageChooser;
import com.obdera.chinaacc.phone.faq.ui.widget.QuestionRequester;
import com.obdera.chinaacc.phone.faq.util.AskParamsBuilder;
import com.obdera.chinaacc.phone.faq.util.ImageUtil;
import com.obdera.chinaacc.phone.faq.util.PhotoButtonHelper;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.Date;
import java.util.HashMap;

/**
 * 从手机听课提问界面
 */
@SuppressLint("HandlerLeak")
public class FaqAskLandscapeActivity extends BaseUIActivity {
  private TextView titleView;
  private EditText contentInput;

  private ImageButton photoButton;
  PhotoButtonHelper photoPicker;
  private String courseName;
  ImageChooser imageChooser;
  private Bitmap photo;
  Question question = new Question();
  /**
   * Taken once, when the activity object is created, and sent as the question's creation time
   * however long the user takes to write.
   */
  private String createTime = DateUtil.format(new Date());
  private String boardId;
  /** 本次提问的辅助信息 */
  private HashMap<String, String> extras;
  String siteCourseId;
  /** 问题上传工具 */
  private QuestionRequester uploader;

  private Handler uploadHandler = new FaqAskUploadHandler(this);
  ImageChooser.Callback chooseCallback = new FaqAskChooseCallback(this);

  @Override
  protected View createContentView() {
    return layoutInflater.inflate(R.layout.faq_from_listen_layout, null);
  }

  @Override
  protected void initData() {
    boardId = PageExtra.getUid();
    courseName = this.getIntent().getStringExtra("cName");
    imageChooser = new ImageChooser(context, null);
    uploader = new QuestionRequester(context);
  }

  @Override
  protected void findViews() {
    photoButton = (ImageButton) findViewById(R.id.faq_from_photo);
    photoPicker = new PhotoButtonHelper(photoButton);
    contentInput = (EditText) findViewById(R.id.faq_from_content);
    // A missing "content" extra leaves the input empty.
    contentInput.setText(getIntent().getStringExtra("content"));
    titleView = (TextView) findViewById(R.id.faq_ask_title_landsc);
    contentInput.setFocusable(true);
    contentInput.requestFocus();

    // Focus is requested first so the soft keyboard opens on the content box at once.
    showSoftInput(contentInput.isFocused(), contentInput);
  }

  @Override
  protected void setListeners() {
    photoPicker.setOnPhotoClickListener(new FaqAskPhotoClickListener(this));
  }

  private void submitQuestion() {
    if (!NetUtil.isNetworkAvailable(this)) {
      ToastUtil.show(context, R.string.global_no_internet);
      return;
    }
    String content = contentInput.getText().toString().trim();
    if (TextUtils.isEmpty(content)) {
      ToastUtil.show(context, R.string.please_input_content);
      return;
    }
    // A question is only sent with a non-empty site course id from the Intent, otherwise an error
    // toast is shown.
    if (siteCourseId != null && !"".equals(siteCourseId)) {
      // Without a course name, the title is the prefix plus the content: a 12-character text is
      // used whole, while one of 20 or more characters is cut to its first 19.
      if(!StringUtil.isNotEmpty(courseName)){
        if(content.length()<20){
          question.setTitle("会计移动课堂 "+content);
        }else{
          question.setTitle("会计移动课堂 "+content.substring(0, 19));
        }
      }else{
        question.setTitle("会计移动课堂 "+courseName);
      }
      
      question.setContent(content);
      extras.put("title", question.getTitle());
      extras.put("content", content);
      question.setUid(boardId);
      // The type code "16" is sent as is for questions asked from this screen.
      question.setType("16");
      question.setSiteCourseId(siteCourseId);

      question.setCreateTime(createTime);
      hideSoftInput();
      showLoadingDialog(getResources().getString(R.string.global_uploading));

      // The upload runs with an empty string, null and -1 for its last three arguments, and its
      // outcome is delivered to uploadHandler.
      uploader.uploadQuestion(uploadHandler, question, extras, "", null, -1);
    }
    else {
      ToastUtil.show(context, R.string.faq_ask_fault_boardid_error);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Cancelled or failed picks are ignored, and the super call runs after handling in either
    // case.
    if (resultCode == Activity.RESULT_OK) {
      handlePickResult(requestCode, intent);
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }

  private void handlePickResult(int requestCode, Intent intent) {
    Uri uri;
    // 不同的选择图片活动返回的结果不同
    if (requestCode == ImageChooser.REQUEST_GALLERY) {
      if (intent == null) {
        ToastUtil.show(context, R.string.faq_select_pic_error);
        return;
      }
      uri = intent.getData();
      if (uri == null) {
        ToastUtil.show(context, R.string.faq_select_pic_error);
        return;
      }
    }
    else {
      uri = imageChooser.getCaptureUri();
    }
    loadPhoto(uri);
  }

  /**
   * 加载图片
   */
  private void loadPhoto(Uri uri) {
    // A picture that cannot be read is not attached; an earlier photo stays as it was.
    try {
      photo = ImageUtil.decodeBitmap(this.getContentResolver(), uri);
    }
    catch (Exception e) {
      e.printStackTrace();
      photo = null;
    }
    if (photo == null) {
      ToastUtil.show(context, R.string.faq_select_pic_error);
      return;
    }

    // The file name is the current time in milliseconds plus ".jpg", so each new pick is written
    // to a new file.
    String tmpFile = createTempFileName();
    ImageUtil.saveBitmap(tmpFile, photo, context);

    uri = ImageUtil.getFileUri(tmpFile, context);
    // The question keeps the saved copy's path, not the original Uri, and this path is what is
    // later uploaded.
    question.setPhotoPath(uri.getPath());

    showPhoto();
  }

  private void showPhoto() {
    // The preview is made from the saved path and the decoded bitmap, shrunk before being shown on
    // the button.
    Drawable drawable = ImageUtil.toDrawable(ImageUtil.shrinkBitmap(ImageUtil.getLocalUri(question.getPhotoPath()),photo));

    photoPicker.setPhoto(drawable);
    photoPicker.setHasPhoto(true);
  }

  @Override
  protected void initTitleBar() {
    titleBar.setRightText("发送");
    titleBar.setTitle("提问");
    titleView.setText(courseName);

    Intent intent = getIntent();

    siteCourseId = intent.getStringExtra("siteCourseID");
    String QNo = intent.getStringExtra("QNo");
    String url = intent.getStringExtra("url");
    String from = intent.getStringExtra("from");
    AskParamsBuilder builder = new AskParamsBuilder();
    // The user id, session, course id and the QNo, url and from extras become the parameter map
    // sent with the question.
    extras = builder.build(boardId, PageExtra.getSession(), siteCourseId, QNo, url, from, "");
  }

  @Override
  protected void onBackClick() {
    hideSoftInput();
    finish();
    overridePendingTransition(0, R.anim.activity_down_out);
  }

  @Override
  protected void onTitleRightClick() {
    submitQuestion();
  }

  @Override
  protected void release() {
  }

  private String createTempFileName() {
    return System.currentTimeMillis() + ".jpg";
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The decoded photo is recycled only after the activity is destroyed, since the preview is
    // made from it.
    if (photo != null) {
      photo.recycle();
    }
  }
}
