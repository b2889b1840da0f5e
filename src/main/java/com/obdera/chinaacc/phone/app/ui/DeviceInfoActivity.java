/*
 * Lists device, memory and storage details as label and value rows. The activity only sets its
 * title and adds DeviceInfoFragment, whose onCreateView inflates the layout and appends each row
 * through addInfoRow. Storage rows appear only for the paths StorageUtil returns.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.util.DeviceUtil;
import com.obdera.frame.util.StorageUtil;

/**
 * 设备信息
 *
 */
public class DeviceInfoActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置标题栏
		setTitle("设备信息");

		// 显示设备信息界面
		addFragment(new DeviceInfoFragment());
	}

	/**
	 * Public and static, so the framework can recreate it after a rotation or a process restart.
	 */
	public static class DeviceInfoFragment extends Fragment {

		private View rootView;
		private LinearLayout infoContainer;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflated with no parent; infoContainer must be bound before the first addInfoRow
			// call, because each row is appended to it.
			rootView = inflater.inflate(R.layout.activity_device_info, null);
			infoContainer = (LinearLayout) rootView.findViewById(R.id.device_layout);
			addInfoRow("设备名称", DeviceUtil.getDeviceName());
			addInfoRow("SDK版本", DeviceUtil.getSdkVersion());
			addInfoRow("系统版本", DeviceUtil.getSystemVersion());
			addInfoRow("CPU频率", DeviceUtil.getCpuFrequency());
			addInfoRow("CPU名称", DeviceUtil.getCpuName());
			addInfoRow("系统时间", DeviceUtil.getSystemTime());
			addInfoRow("手机内存", DeviceUtil.getTotalMemory(getActivity()));
			addInfoRow("可用内存", DeviceUtil.getAvailableMemory(getActivity()));
			// Any exception during the storage lookups is swallowed: the rows already added stay,
			// and the rest are skipped, so a failure on the external path still leaves both
			// internal rows.
			try {
				String internalPath = StorageUtil.getInstance(getActivity()).getInternalPath();
				if (internalPath != null) {
					addInfoRow("内置存储大小", DeviceUtil.getTotalSize(internalPath));
					addInfoRow("内置存储可用大小", DeviceUtil.getAvailableSize(internalPath));
				}
				String externalPath = StorageUtil.getInstance(getActivity()).getExternalPath();
				if (externalPath != null) {
					addInfoRow("外置存储SD卡大小", DeviceUtil.getTotalSize(externalPath));
					addInfoRow("外置存储SD卡可用大小", DeviceUtil.getAvailableSize(externalPath));
				}
			} catch (Exception e) {
			}
			return rootView;
		}

		/**
		 * 添加一行设备信息
		 * 
		 * @param key
		 *            名称
		 * @param value
		 *            数据
		 */
		private void addInfoRow(String key, String value) {
			// Inflates a fresh row for each call, so rows appear in call order; the value view's
			// compound drawables are cleared so the row shows text only.
			View perItem = View.inflate(getActivity(), R.layout.personal_info_item, null);
			TextView keyField = (TextView) perItem.findViewById(R.id.tv_desc);
			TextView valueField = (TextView) perItem.findViewById(R.id.tv_content);
			valueField.setCompoundDrawables(null, null, null, null);

			keyField.setText(key);
			valueField.setText(value);
			infoContainer.addView(perItem);
		}

	}
}
