/*
 * Builds one page per question id. Each page is a list whose header holds the number, type, points
 * and stem, whose rows are the options, and whose footer holds the answer, analysis and
 * short-answer controls. The activity owns all answer state (optionAnswers, shortAnswers,
 * questionScores, expandedAnswerIndex, cmd). Pages read that state when built and write it on
 * taps, typing and drags, so a page rebuilt later shows the same choices.
 */
package com.obdera.chinaacc.phone.exam.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.ExamQuestion;
import com.obdera.chinaacc.phone.exam.entity.QuestionOption;
import com.obdera.chinaacc.phone.exam.task.ExamView;
import com.obdera.chinaacc.phone.exam.task.MySeekBar;
import com.obdera.chinaacc.phone.exam.ui.ExamActivity;
import com.obdera.chinaacc.phone.exam.ui.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The exam's question pages: the stem, the options to choose (one for single choice and true/false,
 * several for multiple choice) or the short answer with its self-score bar, and the hidden answer
 * and analysis. Looking at a paper (cmd 1) chooses nothing.
 */
public class QuestionAdapter extends BaseAdapter {

	/**
	 * Indexed by type modulo its length: type 2 gives entry 2 and type 5 wraps to entry 1. Entry 0
	 * is used for any question without options.
	 */
	private static final String[] TYPES = { "简答题", "单选题", "多选题", "判断题" };

	private final ArrayList<String> questionIds;
	private final ExamActivity activity;
	private final HashMap<String, ExamQuestion> questionMap;

	public QuestionAdapter(ArrayList<String> questionIds, ExamActivity activity, HashMap<String, ExamQuestion> questionMap,
			ViewFlow viewFlow) {
		this.questionIds = questionIds;
		this.activity = activity;
		this.questionMap = questionMap;
	}

	@Override
	public int getCount() {
		return questionIds.size();
	}

	@Override
	public Object getItem(int position) {
		return questionMap.get(questionIds.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String id = questionIds.get(position);
		// Every id in questionIds must have a question in questionMap, because the lookup is used
		// without a null check.
		final ExamQuestion question = questionMap.get(id);
		final List<QuestionOption> options = question.getOptions() == null ? new ArrayList<QuestionOption>()
				: question.getOptions();
		// convertView is not reused, so each call inflates a new page with its own header, footer
		// and listeners.
		View page = View.inflate(activity, R.layout.exam_question_page, null);
		ListView list = (ListView) page.findViewById(R.id.question_opions_list);
		View header = View.inflate(activity, R.layout.exam_question_header, null);
		View footer = View.inflate(activity, R.layout.exam_question_footer, null);
		((TextView) header.findViewById(R.id.questionTypeTextView)).setText((position + 1) + ". "
				+ TYPES[options.isEmpty() ? 0 : question.getType() % TYPES.length] + "（" + question.getScore() + "分）");
		ExamView stem = new ExamView(activity);
		((ViewGroup) header).addView(stem);
		stem.loadContent(question.getContent());
		// Header and footer are not selectable, so only option rows get clicks. The header takes
		// list position 0.
		list.addHeaderView(header, null, false);
		list.addFooterView(footer, null, false);

		((TextView) footer.findViewById(R.id.rightAnswerTextView)).setText("正确答案：" + question.getRightAnswer());
		((TextView) footer.findViewById(R.id.analysisTextView)).setText("解析：" + question.getAnalysis());
		int shown = activity.expandedAnswerIndex == position ? View.VISIBLE : View.GONE;
		footer.findViewById(R.id.answerLayout).setVisibility(shown);
		footer.findViewById(R.id.resolveLayout).setVisibility(shown);
		if (options.isEmpty()) {
			bindShortAnswer(footer, id, question);
		}

		final ArrayAdapter<QuestionOption> optionAdapter = new ArrayAdapter<QuestionOption>(activity, R.layout.exam_option_item,
				options) {
			@Override
			public View getView(int index, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(index, convertView, parent);
				QuestionOption option = options.get(index);
				row.setText(option.getValue() + ". " + option.getContent());
				// Read on every draw, so after choose() and notifyDataSetChanged the row's
				// selected state follows the map.
				ArrayList<Integer> chosen = activity.optionAnswers.get(id);
				row.setSelected(chosen != null && chosen.contains(index));
				return row;
			}
		};
		list.setAdapter(optionAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				if (activity.cmd != 1) {
					// Subtracting one turns a list position into an option index, since the header
					// sits at position 0.
					choose(id, question, position - 1);
					optionAdapter.notifyDataSetChanged();
				}
			}
		});
		return page;
	}

	/** Single choice and true/false keep one option; multiple choice toggles it. */
	private void choose(String id, ExamQuestion question, int index) {
		ArrayList<Integer> chosen = activity.optionAnswers.get(id);
		// Outside multiple choice a fresh list is used, so a tap replaces the earlier choice: with
		// chosen [1], tapping 3 gives [3], and tapping 3 again keeps [3].
		if (chosen == null || question.getType() != 2) {
			chosen = new ArrayList<Integer>();
		}
		if (chosen.contains(index)) {
			// Integer.valueOf makes this remove(Object). remove(int) would drop the element at
			// that position instead.
			chosen.remove(Integer.valueOf(index));
		} else {
			chosen.add(index);
		}
		// For a multiple-choice [0, 2], tapping 2 and then 0 leaves an empty list. The id is then
		// removed from the map rather than kept with no choices.
		if (chosen.isEmpty()) {
			activity.optionAnswers.remove(id);
		} else {
			activity.optionAnswers.put(id, chosen);
		}
	}

	private void bindShortAnswer(View footer, final String id, ExamQuestion question) {
		footer.findViewById(R.id.shortAnswerLayout).setVisibility(View.VISIBLE);
		EditText edit = (EditText) footer.findViewById(R.id.shortAnswerEditText);
		edit.setEnabled(activity.cmd != 1);
		if (activity.shortAnswers.containsKey(id)) {
			// Restoring the text before the watcher is added keeps this setText from calling
			// saveShortAnswer.
			edit.setText(activity.shortAnswers.get(id));
		}
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				activity.saveShortAnswer(s.toString());
			}
		});
		// the bar counts tenths of a point; it scores in half points
		MySeekBar bar = (MySeekBar) footer.findViewById(R.id.selfScoreSeekBar);
		// A 2.5-point question gives a bar running from 0 to 25.
		bar.setMax((int) (question.getScore() * 10));
		if (activity.questionScores.containsKey(id)) {
			bar.setProgress((int) (activity.questionScores.get(id) * 10));
		}
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags are stored, so the restoring setProgress above does not write a
				// score.
				if (fromUser) {
					// Integer division snaps down to half points: progress 17 gives 17 / 5 = 3,
					// which is 1.5 points, and progress 4 gives 0.
					activity.questionScores.put(id, progress / 5 * 0.5f);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
}
