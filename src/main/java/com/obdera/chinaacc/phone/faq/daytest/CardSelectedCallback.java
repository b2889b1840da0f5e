package com.obdera.chinaacc.phone.faq.daytest;

import android.content.Intent;

import com.obdera.chinaacc.phone.faq.adapter.DayCardAdapter;

/** A tapped card opens its question (an empty one shows that the day has none). */
class CardSelectedCallback implements DayCardAdapter.Callback {

	private final DayTestMain activity;

	CardSelectedCallback(DayTestMain activity) {
		this.activity = activity;
	}

	@Override
	public void onCardSelected(int position) {
		Intent intent = new Intent(activity, DayTestInfo.class);
		intent.putExtra("question", activity.questions.get(position));
		intent.putExtra("position", position);
		activity.startActivityForResult(intent, 1);
	}
}
