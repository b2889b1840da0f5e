package com.obdera.chinaacc.phone.app.ui.clock.state;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obdera.chinaacc.phone.R;

/**
 * The alarm name page: one field holding the name it was given (clockName).
 */
public class NameState extends Fragment {

	public String clockName;
	private EditText nameEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		nameEdit = new EditText(getActivity());
		nameEdit.setId(R.id.clock_name_edit);
		nameEdit.setSingleLine(true);
		nameEdit.setText(clockName);
		return nameEdit;
	}

	/** The name as edited. */
	public String getName() {
		return nameEdit.getText().toString().trim();
	}
}
