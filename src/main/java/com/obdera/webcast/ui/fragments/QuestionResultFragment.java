/*
 * Shows how many answers chose each option of a choice question, followed by the total count and
 * the right answers. Answers come from argument "questionVoList" when the view is created, and
 * later ones come through updateQuestion. Options are numbered from 1 in the answer strings, and
 * numbers outside the option range are not counted.
 */
package com.obdera.webcast.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.webcast.R;
import com.obdera.webcast.ui.activity.ClassroomScreen;
import com.obdera.webcast.ui.vo.QuestionVo;

import java.util.ArrayList;

/**
 * The answer tally of a choice question: how many chose each option, and the right answer.
 * Arguments "questionVoList" (the answers so far) and "teacherQuestionVo" (the question).
 */
public class QuestionResultFragment extends Fragment {

	/**
	 * Collects every answer so far. The total shown is this list's size, which counts answers, not
	 * chosen options.
	 */
	private final ArrayList<QuestionVo> answers = new ArrayList<QuestionVo>();
	private QuestionVo question;
	private TextView statsView;

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.question_result, container, false);
		// Arguments must include both keys. The question is read here, so the tally can only be
		// built after onCreateView.
		answers.addAll((ArrayList<QuestionVo>) getArguments().getSerializable("questionVoList"));
		question = (QuestionVo) getArguments().getSerializable("teacherQuestionVo");
		((TextView) view.findViewById(R.id.question_problem)).setText(question.problem);
		statsView = (TextView) view.findViewById(R.id.result_stats);
		view.findViewById(R.id.result_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ClassroomScreen) getActivity()).removeResultFragment();
			}
		});
		showStats();
		return view;
	}

	/** Counts one more answer. */
	public void updateQuestion(QuestionVo answer) {
		// Before the view exists, the answer is only stored. It is counted when onCreateView calls
		// showStats.
		answers.add(answer);
		if (statsView != null) {
			showStats();
		}
	}

	private void showStats() {
		// Holds one counter per option. With options [A,B,C] and answers ["1"],["3"],["1"], the
		// text is A: 2, B: 0, C: 1.
		int[] counts = new int[question.options.length];
		for (QuestionVo answer : answers) {
			for (String chosen : answer.answers) {
				// Answer strings are option numbers starting at 1, so "2" counts toward index 1. A
				// value of 0 or one past the range is skipped, and a non-numeric string throws
				// NumberFormatException.
				int option = Integer.parseInt(chosen) - 1;
				if (option >= 0 && option < counts.length) {
					counts[option]++;
				}
			}
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < counts.length; i++) {
			text.append(question.options[i]).append(": ").append(counts[i]).append('\n');
		}
		StringBuilder right = new StringBuilder();
		for (String r : question.answers) {
			int option = Integer.parseInt(r) - 1;
			// Each right-answer number is replaced by its option text when it is in range,
			// otherwise the raw string is shown. For example, "1" becomes A.
			right.append(option >= 0 && option < counts.length ? question.options[option] : r).append(' ');
		}
		text.append(getString(R.string.classroom_result, answers.size(), right.toString().trim()));
		statsView.setText(text);
	}
}
