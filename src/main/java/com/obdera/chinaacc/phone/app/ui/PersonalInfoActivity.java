package com.obdera.chinaacc.phone.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.cropper.InternalStorageContentProvider;
import com.obdera.chinaacc.phone.app.ui.fragment.PersonalInfoFragment;
import com.obdera.chinaacc.phone.user.data.UserImageStore;
import com.obdera.frame.callback.RequestCallback;
import com.obdera.frame.common.ProgressDialogHelper;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetUtil;

import java.io.File;

/**
 * 个人信息界面
 */
public class PersonalInfoActivity extends BaseTitleActivity implements RequestCallback {
	/**
	 * The camera writes to this name, and the crop step reads the same path back.
	 */
	public static String tempPhotoName = "temp_photo.jpg";

	PersonalInfoFragment presenter;
	Bitmap avatarBitmap;
	private File tempPhotoFile;

	@Override
	public void onSuccess(Object o) {
		showModifySuccess((String) o);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (!NetUtil.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), "请连接网络", Toast.LENGTH_SHORT)
					.show();
		}
		setTitle(PageExtra.getUserName() + "个人资料");
		leftButton().setOnClickListener(new TitleLeftClickListener(this));
		this.presenter = new PersonalInfoFragment();
		addFragment(presenter);
		
		String sdcardState = Environment.getExternalStorageState();
		// Without external storage the file lives in the app's private files directory.
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			tempPhotoFile = new File(Environment.getExternalStorageDirectory(), tempPhotoName);
		} else {
			tempPhotoFile = new File(getFilesDir(), tempPhotoName);
		}
		
	}

	/**
	 * 处理修改资料、选图、拍照和裁切的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 9076 is the modify result, 28 is a gallery pick, 9528 is a camera shot
		// and 958 is the crop result.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case 9076:
			PersonalInfoFragment.ModifyInfo modifyInfo = (PersonalInfoFragment.ModifyInfo) data
					.getSerializableExtra("modify_info");
			presenter.updateInfo(modifyInfo);
			presenter.refreshView(modifyInfo);
			break;
		case 28:
			cropImage(data);
			break;
		case 9528:
			// The camera result carries no usable intent here. Cropping reads the photo from
			// tempPhotoFile instead.
			cropImage(null);
			break;
		case 958:
			// The crop screen returns the bitmap under "extra-data". An upload happens only when
			// it is non-null.
			avatarBitmap = (Bitmap) data.getExtras().getParcelable("extra-data");
			if (this.avatarBitmap != null)
				uploadAvatar();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传头像
	 */
	private void uploadAvatar() {
		try {
			boolean NetFlag = NetUtil.isNetworkAvailable(this);
			if (NetFlag) {
				// The uploaded payload comes from UserImageStore for the current uid.
				// avatarBitmap only decides whether this runs.
				String avatarBase64 = UserImageStore.getInstance().getAvatarData(AppConfig.getUid(), this).toString();
				AvatarUploadTask uploadTask = new AvatarUploadTask(this,
						context, new AvatarUploadCallback(this));
				uploadTask.upload(avatarBase64);
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.global_no_internet, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Logger.log(tag, e.toString());
			// Any failure closes the fragment's upload dialog before showing the error.
			this.presenter.uploadDialog.dismiss();
			Toast.makeText(getApplicationContext(), R.string.user_upload_thumb_fault, Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * 裁切操作
	 */
	private void cropImage(Intent data) {
		Intent intent = new Intent(this, CropImageActivity.class);
		if (data != null) {
			intent.putExtra("type", "gallery");
			intent.putExtra("intent", data);
		} else {
			intent.putExtra("path", tempPhotoFile.getPath());
			intent.putExtra("type", "camera");
		}
		startActivityForResult(intent, 958);
	}

	/**
	 * 打开摄像头
	 */
	public void openCamera() {
		String sdCardState = Environment.getExternalStorageState();
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri uri = null;
			if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
				uri = Uri.fromFile(tempPhotoFile);
			} else {
				uri = InternalStorageContentProvider.CONTENT_URI;
			}
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			cameraIntent.putExtra("return-data", true);
			startActivityForResult(cameraIntent,
					9528);
		} catch (Exception e) {
			Log.d(tag, "cannot take picture", e);
		}
	}

	/**
	 * 显示上传状态信息
	 */
	@Override
	public void onRequestStart() {
		// The progress dialog opened here is closed in onFailure or showModifySuccess.
		ProgressDialogHelper.show(this, "正在提交...");
	}

	/**
	 * 显示错误信息
	 */
	@Override
	public void onFailure(String msg) {
		ProgressDialogHelper
				.dismiss(this);
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
				.show();

	}

	/**
	 * The server message is not shown. A fixed success text is used instead.
	 */
	public void showModifySuccess(String msg) {
		ProgressDialogHelper.dismiss(this);
		Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT)
				.show();
	}




}
