/*
 * The string array is shown as a plain list, and a clicked position indexes SCREENS and
 * NEEDS_LOGIN directly. The i-th entry of the array therefore opens SCREENS[i]. The array must not
 * hold more than four entries, or a click would index past both arrays.
 */
package com.obdera.chinaacc.phone.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.SettingMainActivity;
import com.obdera.chinaacc.phone.app.ui.clock.PersonalClockActivity;
import com.obdera.chinaacc.phone.download.ui.DownloadDetailActivity;
import com.obdera.chinaacc.phone.faq.ui.FaqMainActivity;

/**
 * The personal page's entries (R.array.personal_entries): downloads, FAQ and the clock need a
 * login, a logged-out user is sent to the login screen instead; the settings open for everyone.
 */
public class PersonalFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Parallel to NEEDS_LOGIN and to the entries' order, so a new entry needs a slot in all three.
	 */
	private static final Class<?>[] SCREENS = { DownloadDetailActivity.class, FaqMainActivity.class,
			PersonalClockActivity.class, SettingMainActivity.class };
	private static final boolean[] NEEDS_LOGIN = { true, true, true, false };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.personal_entries)));
		list.setOnItemClickListener(this);
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Logged out, position 2 (the clock) opens the login screen instead. Position 3 opens the
		// settings either way.
		if (NEEDS_LOGIN[position] && !PageExtra.isLoggedIn()) {
			// The login screen is named by a class string, so a wrong name fails only when the
			// activity is started, not at compile time.
			startActivity(new Intent().setClassName(getActivity(), "com.obdera.chinaacc.phone.app.ui.LoginActivity"));
		} else {
			startActivity(new Intent(getActivity(), SCREENS[position]));
		}
	}
}
