/*
 * Shows the question from argument "studentVo" with a text box for the answer. Submitting sends
 * the trimmed text as the single answer to the host screen and closes the panel. Unlike the choice
 * question, no result refresh follows.
 */
package com.obdera.webcast.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.webcast.R;
import com.obdera.webcast.ui.activity.ClassroomScreen;
import com.obdera.webcast.ui.vo.QuestionVo;

/**
 * A subjective question from the teacher (type 4, argument "studentVo"): the student writes an answer.
 */
public class SubjectQuestionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.question_subject, container, false);
		final QuestionVo question = (QuestionVo) getArguments().getSerializable("studentVo");
		((TextView) view.findViewById(R.id.question_problem)).setText(question.problem);
		final EditText answerText = (EditText) view.findViewById(R.id.question_answer);
		view.findViewById(R.id.question_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means an answer of only spaces counts as empty.
				String text = answerText.getText().toString().trim();
				// An empty answer does nothing, and the panel stays open.
				if (text.length() == 0) {
					return;
				}
				QuestionVo answer = new QuestionVo();
				answer.type = question.type;
				// The answer keeps the question's type, so the receiver can tell it from a choice
				// answer.
				answer.answers = new String[] { text };
				ClassroomScreen scene = (ClassroomScreen) getActivity();
				scene.submitAnswer(answer);
				scene.removeSubjectFragment();
			}
		});
		return view;
	}
}
