/*
 * Lists the package files that CwarePackageUtil finds. On a tap it reads the package's info
 * properties and sends uid, sid, cwareId and subjectId to the activate address. A reply with code
 * 1 imports the package through a DownloadManager and rescans the list; any other reply shows the
 * server's msg. Each failing step ends in a toast and leaves the list as it was.
 */
package com.obdera.chinaacc.phone.download.activate;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.download.ui.DownloadDetailActivity;
import com.obdera.chinaacc.phone.player.download.AndroidDownloadDbFactory;
import com.obdera.download.down.DownloadManager;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.cwarepackage.util.CwarePackageUtil;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.widget.ToastUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Import of the course packages found on storage. A tapped package is activated for the user by the
 * server (only a package of a subject the user bought is); an activated package is unpacked into the
 * downloads.
 */
public class ActivationActivity extends BaseActivity {

	private ListView packageListView;
	/**
	 * Kept in the same order as the list's rows, so a tapped position indexes this array directly;
	 * it is replaced on each loadData.
	 */
	private File[] packages;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activation_layout);
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.titlebarTextView)).setText(R.string.activation_title);
		findViewById(R.id.leftButton).setVisibility(View.VISIBLE);
		packageListView = (ListView) findViewById(R.id.packageListView);
	}

	@Override
	protected void setListeners() {
		findViewById(R.id.leftButton).setOnClickListener(this);
		packageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				activate(packages[position]);
			}
		});
	}

	@Override
	protected void loadData() {
		packages = CwarePackageUtil.findPackages(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (File pack : packages) {
			adapter.add(pack.getName());
		}
		packageListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is given this listener, so any click that reaches here closes the
		// screen.
		finish();
	}

	private void activate(final File pack) {
		final Properties info;
		// An unreadable package stops here with a toast, before any request is sent.
		try {
			info = CwarePackageUtil.readInfo(pack);
		} catch (Exception e) {
			ToastUtil.show(this, "课件包已损坏：" + pack.getName());
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PageExtra.getUid());
		params.put("sid", PageExtra.getSid());
		params.put("cwareId", info.getProperty("cwareId"));
		params.put("subjectId", info.getProperty("subjectId"));
		// activateUrl comes from the inherited properties; UrlUtil builds the request address from
		// it and the four parameters.
		String url = UrlUtil.buildUrl(properties.getProperty("activateUrl"), params);
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String answer) {
				try {
					JSONObject json = new JSONObject(answer);
					// optInt returns 0 when code is absent or not a number, so such a reply counts
					// as a refusal; optString then shows msg, which is empty when absent.
					if (json.optInt("code") != 1) {
						ToastUtil.show(context, json.optString("msg"));
						return;
					}
					CwarePackageUtil.importPackage(context, pack, new DownloadManager(context, 2,
							DownloadDetailActivity.class, new AndroidDownloadDbFactory(context)));
					ToastUtil.show(context, "导入成功：" + info.getProperty("classTitle"));
					// Rescanning after the import refreshes the rows and the packages array
					// together.
					loadData();
				} catch (Exception e) {
					// Catches a reply that is not JSON as well as a failed import; the list is not
					// rescanned in that case.
					ToastUtil.show(context, "导入失败：" + e.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(context, "网络连接失败，请稍后重试");
			}
		}), tag);
	}
}
