/*
 * Shows the question from argument "studentVo" as radio buttons whose ids are the option numbers,
 * starting at 1. Submitting builds an answer with the checked id as its single value and hands it
 * to the host screen. The host then closes this panel and refreshes the tally.
 */
package com.obdera.webcast.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdera.webcast.R;
import com.obdera.webcast.ui.activity.ClassroomScreen;
import com.obdera.webcast.ui.vo.QuestionVo;

/**
 * A choice question from the teacher (argument "studentVo"). The answer is the chosen option's number
 * (1 = first); after submitting, the panel closes and the answer tally shows.
 */
public class RadioQuestionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.question_radio, container, false);
		final QuestionVo question = (QuestionVo) getArguments().getSerializable("studentVo");
		((TextView) view.findViewById(R.id.question_problem)).setText(question.problem);
		final RadioGroup options = (RadioGroup) view.findViewById(R.id.question_options);
		for (int i = 0; i < question.options.length; i++) {
			RadioButton option = new RadioButton(getActivity());
			// Ids start at 1, so the checked button's id is already the option number that
			// QuestionResultFragment expects.
			option.setId(i + 1);
			option.setText(question.options[i]);
			options.addView(option);
		}
		view.findViewById(R.id.question_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionVo answer = new QuestionVo();
				answer.type = question.type;
				// getCheckedRadioButtonId returns -1 when nothing is checked. This turns it into
				// "0", which the tally treats as out of range and does not count.
				answer.answers = new String[] { String.valueOf(Math.max(options.getCheckedRadioButtonId(), 0)) };
				ClassroomScreen scene = (ClassroomScreen) getActivity();
				// The answer is submitted before the panel is removed and the result is refreshed,
				// so the refresh can include this answer.
				scene.submitAnswer(answer);
				scene.removeRadioFragment();
				scene.refreshResult();
			}
		});
		return view;
	}
}
