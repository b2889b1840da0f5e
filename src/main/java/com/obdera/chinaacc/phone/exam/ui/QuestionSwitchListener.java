/*
 * Runs each time ViewFlow shows a question page. It records the page index and question id on the
 * activity, then updates the count, the favourite button's icon and label, the part name, and the
 * hand-in button from them.
 */
package com.obdera.chinaacc.phone.exam.ui;

import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.exam.db.ExamDbService;

/** A question page is shown: the count, its favourite state and its part's name follow it. */
public class QuestionSwitchListener implements ViewFlow.ViewSwitchListener {

	private final ExamActivity activity;

	public QuestionSwitchListener(ExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwitched(View view, int position) {
		activity.currentIndex = position;
		// The position comes from ViewFlow, which only selects within its adapter's count, so it
		// indexes questionIds directly.
		activity.currentQuestionId = activity.questionIds.get(position);
		activity.updateCountText();
		boolean favorite = ExamDbService.isFavorite(activity.currentQuestionId, PageExtra.getUid());
		activity.favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(
				favorite ? R.drawable.exam_icon_has_favorite : R.drawable.exam_icon_not_favorite), null, null);
		activity.favoriteButton.setText(favorite ? "取消收藏" : "收藏");
		// questionMap must hold every id in questionIds. PaperQuestionsCallback.take fills the two
		// together.
		activity.partNameView.setText(ExamDbService.getPartName(activity.questionMap.get(activity.currentQuestionId)
				.getPartId()));
		// While viewing a handed-in paper (cmd 1), the hand-in button is hidden but keeps its
		// space.
		activity.submitButton.setVisibility(activity.cmd == 1 ? View.INVISIBLE : View.VISIBLE);
	}
}
