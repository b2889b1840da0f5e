/*
 * Course-choice screen that shows MajorFragment under a titled bar. It also sets up a cart-style
 * right button that opens subject and course selection for the user's mid, but the button is made
 * GONE at creation.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.ui.fragment.MajorFragment;
import com.obdera.chinaacc.phone.shopping.ui.ChooseSubjectAndCourseActivity;

public class MajorActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("辅导选择");
		addFragment(new MajorFragment());
		TextView rightButton = rightButton();
		// Because the button is GONE, its drawable and click listener take effect only if it is
		// made visible again.
		rightButton.setVisibility(View.GONE);
		Drawable right = getResources().getDrawable(
				R.drawable.major_shop_car_bg);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, right,
				null);

		rightButton.setOnClickListener(new ShopCartClickListener(this,
				this, "tabindexChoose"));
	}

	/** Opens the course selection (purchase) of the user's major. */
	static class ShopCartClickListener implements View.OnClickListener {
		/**
		 * Only the context is kept. The mid is read from PageExtra at click time, so a change
		 * after creation is picked up.
		 */
		private final Context context;

		ShopCartClickListener(MajorActivity activity, Context context, String eventId) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			ChooseSubjectAndCourseActivity.open(context, PageExtra.getMid());
		}
	}
}
