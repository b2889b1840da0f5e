/*
 * onCreateView inflates the layout, binds the records list view to the records field through an
 * ArrayAdapter, and starts loadAccount. loadAccount is a Volley string request for ACCOUNT_URL
 * with the user's uid. A good response fills in the balance and replaces the records, and any
 * failure writes a message into the balance view instead. showRecords swaps the actions and the
 * records list. handleBack, called by the host, checks the list's visibility to decide between
 * swapping back and finishing the activity.
 */
package com.obdera.chinaacc.phone.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.UserCouponActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account: its balance from the server and two actions, the coupons and the account's
 * records. The records show in place of the actions; back then returns to the actions, else it
 * closes the screen.
 */
public class AccountFragment extends Fragment {

	private TextView balanceView;
	private View actionsView;
	private ListView recordsView;
	private TextView emptyView;
	/**
	 * Backing list of the adapter. It is cleared and refilled in place and then notified, so the
	 * adapter always sees this same list.
	 */
	private final List<String> records = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.account_fragment, container, false);
		balanceView = (TextView) view.findViewById(R.id.account_balance);
		actionsView = view.findViewById(R.id.account_actions);
		recordsView = (ListView) view.findViewById(R.id.account_records);
		emptyView = (TextView) view.findViewById(R.id.account_records_empty);
		recordsView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, records));
		view.findViewById(R.id.account_coupons).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UserCouponActivity.class));
			}
		});
		view.findViewById(R.id.account_records_row).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRecords(true);
			}
		});
		loadAccount();
		return view;
	}

	public void loadAccount() {
		// The uid is the only query parameter added to the configured address.
		String url = ConfigManager.getInstance().getProperties().getProperty("ACCOUNT_URL") + "?uid=" + PageExtra.getUid();
		BaseApplication.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Any code other than 1, including a missing code (optInt gives 0), shows the
					// server's msg and leaves the records as they were.
					if (json.optInt("code") != 1) {
						balanceView.setText(json.optString("msg"));
						return;
					}
					// getString and getJSONArray throw when a key is missing, and the catch then
					// shows the no-internet text. A missing records array therefore replaces the
					// balance that was just shown.
					balanceView.setText("￥" + json.getString("balance"));
					JSONArray list = json.getJSONArray("records");
					records.clear();
					for (int i = 0; i < list.length(); i++) {
						JSONObject record = list.getJSONObject(i);
						// Each row shows time, desc and amount, separated by two spaces.
						records.add(record.getString("time") + "  " + record.getString("desc") + "  " + record.getString("amount"));
					}
					((ArrayAdapter<?>) recordsView.getAdapter()).notifyDataSetChanged();
				} catch (Exception e) {
					// To the user, a malformed response looks the same as a network error.
					balanceView.setText(R.string.no_internet);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				balanceView.setText(R.string.no_internet);
			}
		}), null);
	}

	private void showRecords(boolean show) {
		actionsView.setVisibility(show ? View.GONE : View.VISIBLE);
		recordsView.setVisibility(show ? View.VISIBLE : View.GONE);
		// The empty text shows only while the records are shown and the list is empty.
		emptyView.setVisibility(show && records.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** Back: from the records to the actions, from the actions out of the screen. */
	public void handleBack() {
		// When the records are visible, back returns to the actions instead of closing the screen.
		if (recordsView.getVisibility() == View.VISIBLE) {
			showRecords(false);
		} else {
			getActivity().finish();
		}
	}
}
