package com.obdera.chinaacc.phone.user.ui;

import android.app.Fragment;
import android.content.Context;

import com.obdera.chinaacc.phone.faq.indicator.IndicatorItem;
import com.obdera.chinaacc.phone.faq.indicator.IndicatorView;

import java.util.List;

/**
 * The news categories as tabs over their pages.
 */
class InformationIndicatorView extends IndicatorView {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	InformationIndicatorView(Context context, InformationActivity activity, List fragments, List<IndicatorItem> items) {
		super(activity, (List<Fragment>) fragments, items);
	}
}
