/*
 * Binds each question of a thread to a row: whose it is, when it was asked, a photo link and the
 * answer. Photo taps go to a listener that may be set later, and each bind captures its own
 * question for the tap.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.bean.Question;

import java.util.List;

/**
 * The rows of a question thread: each question (the board owner's marked "我"), its photo link when
 * it has one, and the teacher's answer or a note that it is still waited for.
 */
public class QuestionAdapter extends BaseAdapter {

	/** Told when the photo of a question is tapped. */
	public interface Listener {
		void onPhotoClick(Question question);
	}

	private final Context context;
	private final List<Question> questions;
	/**
	 * Compared with each question's uid; when it is null, every question reads "问：".
	 */
	private final String boardId;
	private Listener listener;

	public QuestionAdapter(Context context, List<Question> questions, String boardId) {
		this.context = context;
		this.questions = questions;
		this.boardId = boardId;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.faq_question_item, parent, false);
		final Question q = questions.get(position);
		// Tested as boardId.equals(uid), so a question with a null uid does not throw and shows
		// "问：".
		String who = boardId != null && boardId.equals(q.getUid()) ? "我：" : "问：";
		((TextView) view.findViewById(R.id.faq_question_content)).setText(who + q.getContent());
		((TextView) view.findViewById(R.id.faq_question_time)).setText(q.getCreateTime());
		TextView photo = (TextView) view.findViewById(R.id.faq_question_photo);
		// A null and an empty photo URL both hide the link; the click listener is still set, but a
		// view that is gone takes no taps.
		photo.setVisibility(q.getPhotoUrl() == null || q.getPhotoUrl().length() == 0 ? View.GONE : View.VISIBLE);
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPhotoClick(q);
				}
			}
		});
		// An empty answer counts as none, so the row shows the waiting note rather than "答："
		// followed by only the time.
		boolean answered = q.getAnswer() != null && q.getAnswer().length() > 0;
		((TextView) view.findViewById(R.id.faq_question_answer)).setText(answered ? "答：" + q.getAnswer()
				+ "  " + q.getAnswerTime() : "等待老师回答");
		return view;
	}
}
