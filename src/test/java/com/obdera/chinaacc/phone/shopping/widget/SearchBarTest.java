/*
 * Checks that the search bar passes edits and button clicks to the listeners set on it, in the
 * order they happen, and that it returns the typed text.
 */
package com.obdera.chinaacc.phone.shopping.widget;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.obdera.chinaacc.phone.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchBarTest {

	@Test
	public void handsTextAndClicksToItsListeners() {
		// The bar is built directly with an empty attribute set, so it needs no layout or activity
		// around it.
		SearchBar bar = new SearchBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		final List<String> events = new ArrayList<String>();
		bar.setEditListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				events.add("text:" + s);
			}
		});
		bar.setSearchListener(new View.OnClickListener() {
			public void onClick(View v) {
				events.add("search");
			}
		});
		bar.setCancelListener(new View.OnClickListener() {
			public void onClick(View v) {
				events.add("cancel");
			}
		});

		((EditText) bar.findViewById(R.id.et_search)).setText("会计");
		bar.findViewById(R.id.btn_search).performClick();
		bar.findViewById(R.id.btn_cancel).performClick();

		assertEquals("会计", bar.getEditContent());
		// One text event followed by the two clicks, in the order they were made.
		assertEquals("[text:会计, search, cancel]", events.toString());
	}
}
