/*
 * The rows are inflated into R.id.personal_rows when the view is created. Each resume reloads the
 * avatar and the profile, so returning from the phone change or a picture pick shows fresh values.
 * profile holds the last known value per type, filled from USER_INFO_URL and from successful
 * saves; fields maps the same types to their text views, and refreshView copies one into the
 * other. Every request gets the current uid through request. For saves the host activity must
 * implement RequestCallback<String>, and for the camera it must be a PersonalInfoActivity.
 */
package com.obdera.chinaacc.phone.app.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.PersonalInfoActivity;
import com.obdera.chinaacc.phone.app.ui.PhoneChangeActivity;
import com.obdera.chinaacc.phone.app.util.AvatarLoader;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.callback.RequestCallback;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.UrlUtil;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The profile from the server: avatar, user name, nickname, e-mail and phone. The avatar row picks
 * a new picture (camera or gallery), the nickname and e-mail rows are edited in a dialog and saved
 * on the server, the phone row opens the phone change.
 */
public class PersonalInfoFragment extends Fragment {

	/** One profile field being changed: its title, its type (1 nickname, 2 e-mail, 17 password), status and value. */
	public static class ModifyInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public int type;
		public int status;
		public String value;
	}

	public ProgressDialog uploadDialog;
	private ImageView avatarView;
	/**
	 * Only types 1 and 2 are put here. The user name and phone views sit outside it, so
	 * refreshView never touches them.
	 */
	private final Map<Integer, TextView> fields = new HashMap<Integer, TextView>();
	private final Map<Integer, String> profile = new HashMap<Integer, String>();
	private TextView userNameView;
	private TextView phoneView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_info, container, false);
		uploadDialog = new ProgressDialog(getActivity());
		uploadDialog.setMessage("正在上传头像...");
		avatarView = (ImageView) view.findViewById(R.id.personal_avatar);
		view.findViewById(R.id.personal_avatar_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseAvatar();
			}
		});
		// Rows appear in the order of these calls. Type 0 gets no click listener, so the user name
		// row does nothing when tapped.
		userNameView = row(inflater, view, "用户名", 0);
		fields.put(1, row(inflater, view, "昵称", 1));
		fields.put(2, row(inflater, view, "邮箱", 2));
		phoneView = row(inflater, view, "手机", 3);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading here rather than in onCreateView means every return to this screen fetches the
		// profile again.
		loadProfile();
	}

	/** A row of the profile: 1 and 2 are edited here, 3 opens the phone change. */
	private TextView row(LayoutInflater inflater, View root, final String title, final int type) {
		ViewGroup rows = (ViewGroup) root.findViewById(R.id.personal_rows);
		// Inflated with attachToRoot false so the container's layout params apply; the next line
		// then appends the row explicitly.
		View row = inflater.inflate(R.layout.personal_info_item, rows, false);
		((TextView) row.findViewById(R.id.tv_desc)).setText(title);
		rows.addView(row);
		if (type == 1 || type == 2) {
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					edit(title, type);
				}
			});
		} else if (type == 3) {
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), PhoneChangeActivity.class));
				}
			});
		}
		// Callers keep this value view and set its text once the profile arrives.
		return (TextView) row.findViewById(R.id.tv_content);
	}

	public void loadProfile() {
		AvatarLoader.loadAvatar(getActivity(), avatarView);
		// There is no error listener, so a failed load leaves the rows as they were, with no
		// message.
		request("USER_INFO_URL", new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					userNameView.setText(json.getString("userName"));
					String[] keys = { "nickName", "email" };
					// type indexes keys with an offset of 1: type 1 reads nickName, type 2 reads
					// email. Each value passes through profile on its way to its row.
					for (int type = 1; type <= 2; type++) {
						ModifyInfo info = new ModifyInfo();
						info.type = type;
						info.value = json.getString(keys[type - 1]);
						updateInfo(info);
						refreshView(info);
					}
					// Reached only if every earlier key parsed. A missing key throws first and
					// leaves the later rows, this one included, unchanged.
					phoneView.setText(json.getString("phone"));
				} catch (Exception e) {
					// not a profile: the rows stay as they are
				}
			}
		}, null);
	}

	private void edit(final String title, final int type) {
		final EditText input = new EditText(getActivity());
		// Prefills the last known value. Before the profile loads this is null, which leaves the
		// field empty.
		input.setText(profile.get(type));
		new AlertDialog.Builder(getActivity()).setTitle("修改" + title).setView(input)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ModifyInfo info = new ModifyInfo();
						info.title = title;
						info.type = type;
						// Trimmed, so "  abc " is saved as "abc". An empty value is still
						// submitted.
						info.value = input.getText().toString().trim();
						submit(info);
					}
				}).setNegativeButton("取消", null).show();
	}

	/** Saves the field on the server; the screen hears the start, the failure or the success. */
	@SuppressWarnings("unchecked")
	private void submit(final ModifyInfo info) {
		// A host that does not implement RequestCallback fails here, at the first save.
		final RequestCallback<String> callback = (RequestCallback<String>) getActivity();
		callback.onRequestStart();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(info.type));
		params.put("value", info.value);
		request("UPDATE_INFO_URL", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("code") == 1) {
						// Local state changes only on code 1, so a rejected value keeps the old
						// text.
						updateInfo(info);
						refreshView(info);
						// A success answer without msg throws here after the row is already
						// updated, and the catch then reports a failure.
						callback.onSuccess(json.getString("msg"));
						return;
					}
					callback.onFailure(json.optString("msg"));
				} catch (Exception e) {
					callback.onFailure("修改失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onFailure("网络不给力，修改失败");
			}
		});
	}

	private void request(String key, Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// The caller's map gets uid added in place, replacing any uid it already held.
		params.put("uid", PageExtra.getUid());
		String url = UrlUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty(key), params);
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, listener, errorListener), null);
	}

	/** The changed field becomes the profile's value. */
	public void updateInfo(ModifyInfo info) {
		// One value per type key, so a later value replaces an earlier one.
		profile.put(info.type, info.value);
	}

	/** The field's row shows the profile's value. */
	public void refreshView(ModifyInfo info) {
		// Types that are not in fields, such as 17, change only the profile map.
		if (fields.containsKey(info.type)) {
			fields.get(info.type).setText(profile.get(info.type));
		}
	}

	private void chooseAvatar() {
		new AlertDialog.Builder(getActivity()).setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the item index: 0 for the camera, 1 for the gallery.
				if (which == 0) {
					((PersonalInfoActivity) getActivity()).openCamera();
				} else {
					Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// Started on the activity rather than the fragment, so the result with request
					// code 28 reaches the activity's onActivityResult.
					getActivity().startActivityForResult(pick, 28);
				}
			}
		}).show();
	}
}
