/*
 * A click on submit reads the three fields and checks them locally, in order. Only if every check
 * passes does it send the uid, old and new password to MODIFY_PASSWORD_URL. Each outcome goes to
 * the hosting activity, which is cast to PersonalModifyActivity, so no other activity can host
 * this fragment. A failed local check sends no request and no onRequestStart.
 */
package com.obdera.chinaacc.phone.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.PersonalModifyActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.UrlUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The password change of PersonalModifyActivity: the old password, the new one twice; the server
 * checks the old one. The screen hears the start, the failure (with its message) or the success.
 */
public class ModifyInfoFragment extends Fragment {

	private EditText oldEdit;
	private EditText newEdit;
	private EditText confirmEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.modify_password, container, false);
		oldEdit = (EditText) view.findViewById(R.id.old_password);
		newEdit = (EditText) view.findViewById(R.id.new_password);
		confirmEdit = (EditText) view.findViewById(R.id.confirm_password);
		view.findViewById(R.id.modify_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		return view;
	}

	private void submit() {
		final PersonalModifyActivity activity = (PersonalModifyActivity) getActivity();
		String oldPassword = oldEdit.getText().toString();
		String newPassword = newEdit.getText().toString();
		// The old password only has to be non-empty. Whether it is correct is left to the server.
		if (oldPassword.length() == 0) {
			activity.onFailure("请输入原密码");
		} else if (newPassword.length() < 6 || newPassword.length() > 15) {
			activity.onFailure("新密码长度为6到15位");
		} else if (!newPassword.equals(confirmEdit.getText().toString())) {
			activity.onFailure("两次输入的新密码不一致");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", PageExtra.getUid());
			params.put("oldPassword", oldPassword);
			params.put("newPassword", newPassword);
			String url = UrlUtil.buildUrl(ConfigManager.getInstance().getProperties().getProperty("MODIFY_PASSWORD_URL"), params);
			// Called only after every local check has passed, so the screen hears a start only
			// when a request is really sent.
			activity.onRequestStart();
			BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject json = new JSONObject(response);
						// Only code 1 means success. A missing code reads as 0 through optInt and
						// is reported with the server's msg, or with an empty string if msg is
						// absent.
						if (json.optInt("code") == 1) {
							// Success hands on the activity's own modifyInfo field, not anything
							// from the answer.
							activity.onSuccess(activity.modifyInfo);
						} else {
							activity.onFailure(json.optString("msg"));
						}
					} catch (Exception e) {
						// Reached when the answer is not a JSON object.
						activity.onFailure("修改失败");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					activity.onFailure("网络不给力哦...");
				}
			}), null);
		}
	}
}
