/*
 * Shows one daily-practice question passed in the launching intent under "question". The stem goes
 * in a ListView header, the options are the list rows, and a footer holds the answer, statistics,
 * analysis and related knowledge points. The footer stays hidden until the question is answered.
 * An already answered question opens read-only, with its options marked from the saved answer.
 * Otherwise taps go through toggleSelection into selectedOptions, and submitAnswer turns them into
 * an answer string via buildSelectedAnswer and queues a SubmitAnswerTask on the global request
 * queue. The selectable flag, the selectedOptions map and each option's status value are the state
 * shared by the click handling, the list redraw and the submission.
 */
package com.obdera.chinaacc.phone.faq.daytest;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.util.CoinSoundPlayer;
import com.obdera.chinaacc.phone.app.ui.widget.GifView;
import com.obdera.chinaacc.phone.exam.entity.ExamQuestion;
import com.obdera.chinaacc.phone.exam.entity.QuestionOption;
import com.obdera.chinaacc.phone.exam.task.ExamView;
import com.obdera.chinaacc.phone.faq.entity.AboutPoint;
import com.obdera.chinaacc.phone.faq.adapter.OptionAdapter;
import com.obdera.chinaacc.phone.faq.util.DayTestUrlBuilder;
import com.obdera.chinaacc.phone.faq.task.SubmitAnswerTask;
import com.obdera.chinaacc.phone.user.view.LoadErrLayout;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.common.ProgressDialogHelper;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 每日一练答题界面
 * 
 */

public class DayTestInfo extends BaseActivity {
	private LinearLayout bodyLayout;
	private TextView submitText;
	private RelativeLayout submitLayout;
	private ListView questionList;

	LoadErrLayout loadErrLayout;
	private TextView barLeft, barTitle;
	private TextView quesTypeText;
	boolean resumed;

	// 选项列表
	private List<QuestionOption> options;
	private LinearLayout footerLayout;
	private TextView rightAnswerText;
	private TextView yourAnswerText;
	private TextView isRightText;
	private TextView censusText;
	private TextView analysisText;
	private TextView pointContentText;
	private RatingBar pointRatingBar;
	private LinearLayout aboutPointLayout;
	// 标志问题是否可以选择
	boolean selectable = true;
	private ExamQuestion question;
	private boolean finished = false;
	private List<AboutPoint> aboutPoints;
	// 记录每道题目已选择的选项
	private HashMap<String, ArrayList<Integer>> selectedOptions = new HashMap<String, ArrayList<Integer>>();
	OptionAdapter optionAdapter;
	private LayoutInflater inflater;
	// ///////////////////////////添加按钮声音////////////
	private CoinSoundPlayer coinPlayer;
	int coinCount;
	GifView coinGifView;
	RelativeLayout timeCounterLayout;
	// 倒计时间
	TextView calTimeText;
	/**
	 * Starting countdown in seconds, stored onto calTimeText's tag once the options load. It is
	 * static and public, so one value is shared by every instance; formatSeconds(120) gives
	 * "02:00".
	 */
	public static int timeLimit = 120;
	// 倒计时提示
	ImageView timeIcon;
	/**
	 * Makes onResume post the countdown's first tick only on the first resume, not again after the
	 * activity comes back from a pause.
	 */
	private boolean firstResume = true;
	private Handler coinHandler = new CoinHandler(this);

	private View footerView;
	private View headerView;
	private View aboutPointItem;
	private TextView titleText;
	private LinearLayout headLayout;
	private DayTestUrlBuilder submitUrlBuilder;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.day_test_info);
	}

	@Override
	protected void initData() {
		// May be null or flagged empty; onCreate checks both and falls back to showEmptyState.
		question = (ExamQuestion) getIntent().getSerializableExtra("question");
		inflater = LayoutInflater.from(context);
		submitUrlBuilder = new DayTestUrlBuilder();
		coinPlayer = new CoinSoundPlayer(context, R.raw.shake_coin);
	}

	@Override
	protected void findViews() {
		timeIcon = (ImageView) super.findViewById(R.id.iv_time_icon);
		// 标题栏
		barLeft = (TextView) super.findViewById(R.id.bar_left);
		ViewUtil.expandTouchArea(barLeft, 100, 100, 100, 100);
		barTitle = (TextView) super.findViewById(R.id.bar_title);
		calTimeText = (TextView) super.findViewById(R.id.tv_cal_time);
		quesTypeText = (TextView) super.findViewById(R.id.tv_ques_type);
		submitText = (TextView) super.findViewById(R.id.tv_question_submit);
		timeCounterLayout = (RelativeLayout) super
				.findViewById(R.id.rl_time_counter);
		submitLayout = (RelativeLayout) super
				.findViewById(R.id.rl_question_submit);
		bodyLayout = (LinearLayout) super.findViewById(R.id.ll_question_body);
		loadErrLayout = (LoadErrLayout) super
				.findViewById(R.id.LoadErrLayout);
		questionList = (ListView) super.findViewById(R.id.lv_ques_body);
		// Header and footer are inflated without a parent so they can be attached below to
		// questionList as non-selectable header and footer rows.
		headerView = inflater.inflate(R.layout.day_test_header, null);
		headLayout = (LinearLayout) headerView.findViewById(R.id.ll_head);
		titleText = (TextView) headerView.findViewById(R.id.tv_question_title);
		// 返回底部显示内容
		footerView = inflater.inflate(R.layout.day_test_footer, null);
		aboutPointLayout = (LinearLayout) footerView
				.findViewById(R.id.ll_about_point);
		footerLayout = (LinearLayout) footerView
				.findViewById(R.id.ll_footer_layout);
		rightAnswerText = (TextView) footerView
				.findViewById(R.id.tv_right_answer);
		yourAnswerText = (TextView) footerView.findViewById(R.id.tv_your_answer);
		isRightText = (TextView) footerView.findViewById(R.id.tv_isright);
		censusText = (TextView) footerView.findViewById(R.id.tv_ques_census);
		analysisText = (TextView) footerView.findViewById(R.id.tv_ques_analysis);
		coinGifView = (GifView) super.findViewById(R.id.gifView);
		barTitle.setText(question == null ? "" : question.getTitle() + "");

		// 设置overscroll点击拖动时效果
		if (Build.VERSION.SDK_INT > 8) {
			questionList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		// 添加头部,含有问题的题干等信息
		questionList.addHeaderView(headerView, null, false);
		// 添加脚部,含有问题的答案等详细信息
		questionList.addFooterView(footerView, null, false);

	}

	@Override
	protected void setListeners() {
		// 提交按钮监听
		submitText.setOnClickListener(new SubmitClickListener(this));
		// 返回按钮
		barLeft.setOnClickListener(new BackClickListener(this));
		// 列表滑动监听
		questionList.setOnScrollListener(new ScrollListener(this));
		// 选择选项监听
		questionList.setOnItemClickListener(new OptionClickListener(this));

	}

	@Override
	protected void afterInit() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Everything below uses question and the views found in findViews directly, so they must
		// already be set once super.onCreate returns; a missing or empty question shows the empty
		// state instead.
		if (question != null && !question.isEmpty()) {
			// 获取选项
			options = question.getOptions();
			// 获取知识点
			aboutPoints = question.getAboutPoints();
			// 设置答案显示隐藏
			if (question.isAnswered()) {

				// Answered questions are read-only, since toggleSelection ignores taps while
				// selectable is false. Each option gets status 3 if the saved answer string
				// contains its value, the same status toggleSelection gives a chosen option, and 0
				// otherwise.
				selectable = false;
				String userAnswer = question.getUserAnswer();
				// An answered question with an empty saved answer skips this block, leaving footer
				// and timer visibility as the layout sets them.
				if (!StringUtil.isEmpty(userAnswer)) {
					if (options != null && options.size() > 0) {
						for (int i = 0; i < options.size(); i++) {
							QuestionOption opt = options.get(i);
							if (userAnswer.contains(opt.getValue())) {
								opt.setStatus(3);
							} else {
								opt.setStatus(0);
							}
						}
					}
					// Exact string match: the saved answer must equal getRightAnswer() character
					// for character to count as right.
					if (userAnswer.equals(question.getRightAnswer())) {// 回答正确
						isRightText.setText("回答正确");
						yourAnswerText.setTextColor(0xFF6EC0FF);
					} else {// 回答错误
						isRightText.setText("回答错误");
						yourAnswerText.setTextColor(Color.RED);
					}
					yourAnswerText.setText(userAnswer);

					timeCounterLayout.setVisibility(View.GONE);

					updateFooterVisibility("1");
				}

			} else {
				selectable = true;
				updateFooterVisibility("2");
				timeCounterLayout.setVisibility(View.VISIBLE);
			}

			// 设置Adapter
			if (options == null || options.size() == 0) {
				ToastUtil.show(context, "获取题目失败，请刷新");
			} else {
				setupOptionList(options, question);
				calTimeText.setTag(timeLimit);
			}

			// 设置标题,如果含有<IMG,标题就使用ExamView显示
			if (question.getContent().contains("<img")
					|| question.getContent().contains("<IMG")
					|| question.getContent().contains("<table")
					|| question.getContent().contains("<TABLE")) {
				headLayout.removeAllViews();
				ExamView examView = new ExamView(context);
				headLayout.removeView(titleText);
				examView.loadParent(question.getContent());
				headLayout.addView(examView);
			} else {
				headLayout.removeAllViews();
				headLayout.addView(titleText);
				titleText.setText(Html.fromHtml(question.getContent()));
			}

			// 设置右侧的答案
			rightAnswerText.setText(question.getRightAnswer());
			// 设置作答统计
			censusText.setText("本题已被回答" + question.getAnswerCount() + "次,正确率"
					+ question.getRightRate());
			// 设置答案解析
			if ("".equals(question.getAnalysis()) || "null".equals(question.getAnalysis())
					|| question.getAnalysis() == null) {
				analysisText.setText("无");
			} else {
				analysisText.setText(Html.fromHtml(question.getAnalysis()));
			}
			// 设置题目类型
			if (("1" + "").equals(question.getType() + "")) {
				quesTypeText.setText("单项选择题");
			} else if (("2" + "").equals(question.getType() + "")) {
				quesTypeText.setText("多项选择题");
			} else {
				quesTypeText.setText("判断题");
			}

			// One row is inflated per knowledge point and appended. Afterwards aboutPointItem,
			// pointContentText and pointRatingBar refer to the last row.
			if (aboutPoints != null && aboutPoints.size() != 0) {
				for (int i = 0; i < aboutPoints.size(); i++) {
					aboutPointItem = inflater.inflate(
							R.layout.daytest_about_point, null);
					pointContentText = (TextView) aboutPointItem
							.findViewById(R.id.tv_about_point_content);
					pointRatingBar = (RatingBar) aboutPointItem
							.findViewById(R.id.rb_kaopin);
					pointContentText.setText(aboutPoints.get(i).getName() + "");
					pointRatingBar.setRating(aboutPoints.get(i)
							.getLevel());
					aboutPointLayout.addView(aboutPointItem);
				}
			}
		} else {
			showEmptyState();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// The one-second first tick is posted only on the first resume and only for a non-empty
		// question.
		if (firstResume) {
			firstResume = false;
			if (question != null && question.isEmpty() != true) {
				timerHandler.postDelayed(timerTask, 1000);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	// 设置Adapter
	public void setupOptionList(List<QuestionOption> options,
			final ExamQuestion question) {
		optionAdapter = new OptionAdapter(options, context, question);
		questionList.setTag(question);
		questionList.setAdapter(optionAdapter);

	}

	// 记录已选的选项,问题已回答时不允许再选择
	public void toggleSelection(OptionAdapter adapter, ExamQuestion question,
			int position) {
		// Positions outside the option list are ignored. Per question id, the list of chosen
		// positions is kept. Tapping a chosen option removes it, and the key is removed too once
		// the list empties, so buildSelectedAnswer then returns "". Types 1 and 3 allow one choice
		// by resetting the previous one, while other types accumulate. E.g. on a type 1 question,
		// tapping 0 then 2 leaves [2], with option 0 back at status 0.
		if (position >= 0 && position < question.getOptions().size()) {
			if (selectable) {
				if (selectedOptions.get(question.getQuestionId()) != null) {
					if (selectedOptions.get(question.getQuestionId()).contains(position)) {
						// Cast to Object so List.remove drops the value position, not the element
						// at index position.
						selectedOptions.get(question.getQuestionId()).remove(
								(Object) position);
						question.getOptions().get(position)
								.setStatus(0);
						if (selectedOptions.get(question.getQuestionId()).isEmpty()) {
							selectedOptions.remove(question.getQuestionId());
						}
					} else {
						if (question.getType() == 1
								|| question.getType() == 3) {
							if (!selectedOptions.get(question.getQuestionId()).isEmpty()) {
								question.getOptions()
										.get(selectedOptions.get(
												question.getQuestionId()).get(0))
										.setStatus(0);
								selectedOptions.get(question.getQuestionId()).clear();
							}
						}
						selectedOptions.get(question.getQuestionId()).add(position);
						question.getOptions().get(position)
								.setStatus(3);
					}
				} else {
					ArrayList<Integer> set = new ArrayList<Integer>();
					set.add(position);
					selectedOptions.put(question.getQuestionId(), set);
					question.getOptions().get(position)
							.setStatus(3);
				}
				// Redraws the rows so the changed status values show.
				adapter.notifyDataSetChanged();
			}
		}
	}

	// 提交按钮的监听
	final void submitAnswer() {
		// The dialog is shown before any check. The local failure branches below dismiss it, but
		// on the queued-request path it stays open here.
		ProgressDialogHelper.show(context, "正在提交...");
		String selectedAnswer = buildSelectedAnswer();

		String isRight = "0";
		// 判断question是否为空
		if (question != null) {
			// A blank answer means nothing is chosen: either no option was tapped, or every tapped
			// option was tapped again.
			if (!StringUtil.isBlank(selectedAnswer)) {
				// 统计作答结果
				if (selectedAnswer.equals(question.getRightAnswer())) {
					isRight = "1";
					isRightText.setText("回答正确");
					yourAnswerText.setTextColor(0xFF6EC0FF);
				} else {
					isRightText.setText("回答错误");
					yourAnswerText.setTextColor(Color.RED);
				}
				yourAnswerText.setText(selectedAnswer);

				// The URL carries the built answer string and the "1"/"0" correctness flag
				// computed above.
				String submitUrl = submitUrlBuilder.buildSubmitUrl(context, question.getTitle(),
						PageExtra.getUid(), question.getQuestionId(), question.getPaperId(),
						PageExtra.getUserName(), selectedAnswer, isRight, question.getDayTestId(), "0");
				if (NetUtil.isNetworkAvailable(context)) {
					SubmitAnswerTask at = new SubmitAnswerTask(submitUrl,
							new SubmitSuccessCallback(this), new SubmitErrorCallback(this), context);
					// 将请求加入全局队列中
					BaseApplication.getInstance().addToRequestQueue(at, tag);
				} else {
					ProgressDialogHelper.dismiss(context);
					ToastUtil.show(context, "请连接网络");
				}

			} else {
				ProgressDialogHelper.dismiss(context);
				if (question != null) {
					if (question.isEmpty() == true) {
						ToastUtil.show(context, "没有题目信息");
					} else {
						ToastUtil.show(context, "请答题后再提交");
					}
				}
			}
		}
	}

	// 金币动画
	protected void playCoinAnimation() {
		// The gif shows and the sound plays at once, while coinHandler receives the message
		// carrying coinCount one second later.
		coinGifView.setMovieResource(R.raw.find_coin);
		coinGifView.setVisibility(View.VISIBLE);
		Message msg = Message.obtain();
		msg.what = 123456;
		msg.obj = coinCount;
		coinHandler.sendMessageDelayed(msg, 1000);
		playCoinSound();
	}

	// 金币声音
	private void playCoinSound() {
		coinPlayer.play();
	}

	// 拼接所选的答案
	private String buildSelectedAnswer() {
		// Sorts the chosen positions, then appends the value of each option whose index equals a
		// position. E.g. chosen [2, 0] with options indexed 0..3 and valued A..D gives "AC". The
		// sort changes the stored list in place, and a missing or empty selection returns "".
		StringBuilder s = new StringBuilder();
		if (selectedOptions != null && question != null
				&& question.getQuestionId() != null) {
			ArrayList<Integer> selected = selectedOptions.get(question
					.getQuestionId());
			if (selected != null && selected.size() > 0) {
				Collections.sort(selected);
				for (int index = 0; index < selected.size(); index++) {
					if (options != null && options.size() != 0) {
						for (int i = 0; i < options.size(); i++) {
							Integer selectedIndex = selected.get(index);
							if (options.get(i).getIndex() == selectedIndex
									.intValue()) {
								s.append((options.get(i)).getValue());
							}
						}
					}
				}
			}
		}
		return s.toString();

	}

	/**
	 * "1" gives the answered layout (submit bar hidden, footer shown) and "2" the answering
	 * layout; any other value changes nothing.
	 */
	void updateFooterVisibility(String visibility) {
		if ("1".equals(visibility)) {
			submitLayout.setVisibility(View.GONE);
			footerLayout.setVisibility(View.VISIBLE);
		} else if ("2".equals(visibility)) {
			submitLayout.setVisibility(View.VISIBLE);
			footerLayout.setVisibility(View.GONE);
		}

	}

	// 倒计时
	Handler timerHandler = new TimerHandler(this);
	private Runnable timerTask = new TimerTask(this);

	// 显示倒计时读秒
	public static String formatSeconds(int timeInSeconds) {
		String formattedTime;
		if (timeInSeconds <= 0) {
			formattedTime = "00" + ":" + "00";
		} else {
			int minutes = timeInSeconds / 60;
			if (minutes < 60) {
				int seconds = timeInSeconds % 60;
				formattedTime = padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
			} else {
				int hours = minutes / 60;
				if (hours > 99) {
					formattedTime = "59" + ":" + "59";
				} else {
					minutes = minutes % 60;
					formattedTime = padTwoDigits(minutes) + ":"
							+ padTwoDigits(timeInSeconds - hours * 3600 - minutes * 60);
				}
			}
		}

		return formattedTime;
	}

	public static String padTwoDigits(int n) {
		// Pads 0 to 9 with a leading zero: 7 gives "07" and 12 stays "12". Negatives are left
		// unpadded.
		return n >= 0 && n < 10 ? "0" + Integer.toString(n) : "" + n;
	}

	/*
	 * 没有考试题目
	 */

	private void showEmptyState() {
		// INVISIBLE keeps the space of the hidden views in the layout. The error view shows
		// without a retry button.
		hideContent();
		loadErrLayout.setLoadImage(R.drawable.expression_cry);
		loadErrLayout.setErrText("没有题目信息");
		loadErrLayout.setRetryVisible(false);
		loadErrLayout.setErrVisible(true);
	}

	private void hideContent() {
		bodyLayout.setVisibility(View.INVISIBLE);
		submitLayout.setVisibility(View.INVISIBLE);
	}

}
