/*
 * Runs one exam paper session. It takes the paper, subject and a command from the launching
 * intent, loads the questions on a background thread, and shows them one per page in a swiping
 * view. startExam restores any saved progress before it builds the adapter and starts a one-second
 * timer that counts elapsed seconds while examStarted is true. Answers are kept in optionAnswers
 * and shortAnswers, keyed by question id. The answer card, submit check, pause dialog and
 * favorite/ask buttons all read these maps together with currentIndex. Pausing serializes the
 * progress to internal storage and, when the SD card is available, to external storage as well;
 * the next start reads it back and deletes it.
 */
package com.obdera.chinaacc.phone.exam.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.prefs.AppPreferences;
import com.obdera.chinaacc.phone.app.entity.PageExtra;
import com.obdera.chinaacc.phone.app.util.LoginHelper;
import com.obdera.chinaacc.phone.exam.adapter.QuestionAdapter;
import com.obdera.chinaacc.phone.exam.db.ExamDbService;
import com.obdera.chinaacc.phone.exam.entity.ExamCenter;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.entity.ExamQuestion;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.chinaacc.phone.exam.task.ActivityStack;
import com.obdera.chinaacc.phone.exam.task.PaperQuestionsRequest;
import com.obdera.chinaacc.phone.faq.ui.FaqTopicActivity;
import com.obdera.chinaacc.phone.user.view.LoadingLayout;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.StorageUtil;
import com.obdera.frame.util.UrlUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

/**
 * 考试
 */
@TargetApi(9)
public class ExamActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created in startExam; timerTask reposts itself through this handler, so it stays null until
	 * questions have loaded.
	 */
	Handler timerHandler;

	/**
	 * 题目显示容器
	 */
	ViewFlow viewFlow;

	/**
	 * 标题
	 */
	TextView titleView;

	// 题目列表
	ArrayList<String> questionIds;

	// 题目Map
	HashMap<String, ExamQuestion> questionMap;

	// 当前索引
	int currentIndex;

	/**
	 * Question on screen. saveShortAnswer and askQuestion key on it, so it has to follow every
	 * page change; startExam and onActivityResult set it here.
	 */
	String currentQuestionId;

	TextView countView;

	private LoadingLayout loadingLayout;

	/**
	 * True between onResume and onPause.
	 */
	boolean isResumed;

	/**
	 * Self reference used as the Context inside anonymous listeners and when building dialogs and
	 * intents.
	 */
	ExamActivity activity;

	/**
	 * Taken from the "paper" extra in initVariables; findViews and most handlers dereference it,
	 * so the extra is required.
	 */
	public ExamPaper paper;

	/**
	 * Taken from the "center" extra; the answer card, favorites, asking and the progress file
	 * paths all use its ids.
	 */
	public ExamCenter center;

	/**
	 * Command from the launching intent. 0 enables saving and restoring local progress, 1 is the
	 * viewing mode that skips the stop dialog, and 0 or 2 gives a network-specific message when no
	 * questions arrive.
	 */
	public ArrayList<QuestionResult> questionResults;

	public int cmd = 0;

	/**
	 * Gate for timerTask; clearing it stops the count, and useTime stays where it was.
	 */
	public boolean examStarted;

	TextView partNameView;

	Button submitButton;

	Button favoriteButton;

	/** 考试编号 */
	int paperScoreId;

	/** 单选 多选题选中的答案 */
	public HashMap<String, ArrayList<Integer>> optionAnswers = new HashMap<String, ArrayList<Integer>>();
	/** 简答题填写的答案 */
	public HashMap<String, String> shortAnswers = new HashMap<String, String>();;

	/** 题目分数 */
	public HashMap<String, Float> questionScores = new HashMap<String, Float>();

	/**
	 * -1 when no answer panel is open; otherwise the index of the question whose answer and
	 * explanation are shown.
	 */
	public int expandedAnswerIndex = -1;

	/** 做题时间 */
	int useTime = 0;

	/**
	 * Built in startExam over questionIds and questionMap once loading finishes.
	 */
	QuestionAdapter adapter;

	private Button askButton;

	private Button showAnswerButton;
	/** 完成的题目 */
	public ArrayList<String> doneQuestionIds;

	/** 本地答案文件中允许出现的类 */
	private static final Set<String> ANSWER_CLASSES = new HashSet<String>(
			Arrays.asList("java.util.HashMap", "java.util.ArrayList",
					"java.lang.Integer", "java.lang.Float",
					"java.lang.Number", "java.lang.String"));

	/** 计时器任务 */
	Runnable timerTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Returning without reposting ends the loop; counting only resumes if something
				// posts timerTask again, as startExam does.
				if (!examStarted) {
					return;
				} else {
					useTime++;
				}
			} catch (Exception e) {
			}
			// Reposting each second makes useTime a count of seconds; 90 ticks after the exam
			// starts, useTime is 90.
			timerHandler.postDelayed(timerTask, 1000);
		}
	};

	/**
	 * 主线程处理
	 */
	Handler uiHandler = new UiHandler(this);

	/**
	 * 主线程处理
	 */
	public Handler taskHandler = new TaskHandler(this);

	/**
	 * Inflates the layout and sets a permit-all thread policy above API 9 so network calls can run
	 * on this thread. It also registers this instance in ActivityStack, which the answer-card
	 * handler searches; onDestroy removes it again.
	 */
	@Override
	@SuppressLint("NewApi")
	@TargetApi(9)
	protected void setupWindow() {
		setContentView(R.layout.exam_layout);

		// 允许访问网络
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		ActivityStack.activities.add(this);
	}

	/**
	 * Reads the launch extras before findViews runs, because findViews already needs paper for the
	 * title.
	 */
	@Override
	protected void initVariables() {
		activity = this;
		// 试题对象
		paper = (ExamPaper) getIntent().getSerializableExtra("paper");
		// 科目
		center = (ExamCenter) getIntent().getSerializableExtra("center");
		// 操作命令
		cmd = getIntent().getIntExtra("cmd", 0);
	}

	@Override
	protected void findViews() {
		loadingLayout = (LoadingLayout) findViewById(R.id.loading);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		countView = (TextView) findViewById(R.id.countTextView);

		titleView = (TextView) findViewById(R.id.titlebarTextView);
		titleView.setText(paper.getPaperName());

		// 提交
		submitButton = (Button) findViewById(R.id.rightButton);
		// The title bar's right button doubles as the submit button, which onClick handles under
		// R.id.rightButton.
		submitButton.setText("交卷");
		submitButton.setVisibility(View.INVISIBLE);
		// 加入收藏
		favoriteButton = (Button) findViewById(R.id.Button_favorite);
		// 提问
		askButton = (Button) findViewById(R.id.Button_ask);
		showAnswerButton = (Button) findViewById(R.id.showAnswerButton);
	}

	@Override
	protected void initData() {
	}

	/**
	 * Routes every clickable view to onClick; the page-switch listener receives this activity so
	 * it can track the current question.
	 */
	@Override
	protected void setListeners() {
		submitButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		askButton.setOnClickListener(this);
		showAnswerButton.setOnClickListener(this);

		// The left title button behaves the same as onBackPressed.
		Button lb = (Button) findViewById(R.id.leftButton);
		lb.setVisibility(View.VISIBLE);
		lb.setOnClickListener(this);

		Button card = (Button) findViewById(R.id.Button_card);
		card.setText("答题卡");
		card.setVisibility(View.VISIBLE);
		card.setOnClickListener(this);

		// 帮助
		ImageView helpImageView = (ImageView) findViewById(R.id.helpExamImageView);
		helpImageView.setOnClickListener(this);

		partNameView = (TextView) findViewById(R.id.recordPaperPartNameTextView);

		// viewflow监听
		viewFlow.setOnViewSwitchListener(new QuestionSwitchListener(this));
	}

	/**
	 * Questions load off the UI thread; startExam runs after they arrive.
	 */
	@Override
	protected void loadData() {
		// 加载线程
		new LoadQuestionsThread(this).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
	}

	@Override
	protected void onDestroy() {
		// Unregistering keeps a destroyed instance out of the ActivityStack scans made by the
		// answer card.
		ActivityStack.activities.remove(this);
		// The timer task stops at its next tick.
		examStarted = false;
		super.onDestroy();
	}

	public void hideLoading() {
		loadingLayout.stopLoading();
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * 更新统计文本
	 */
	public void updateCountText() {
		// Shows the 1-based position; currentIndex 4 with 20 questions shows "5/20".
		countView.setText((currentIndex + 1) + "/" + questionIds.size());
	}

	/**
	 * currentIndex is reset to 0 before loadAnswers, which may overwrite it with the saved index.
	 * Everything after that reads currentIndex, so a restored exam reopens on the saved page.
	 */
	final void startExam() {
		examStarted = true;
		currentIndex = 0;
		if (questionIds != null && questionIds.size() > 0) {
			loadAnswers();
			// At start the counter shows answered questions rather than position; 3 choice answers
			// plus 1 short answer out of 20 shows "4/20".
			countView.setText((optionAnswers.size() + shortAnswers.size()) + "/"
					+ questionIds.size());
			timerHandler = new TimerHandler(this);
			// The first tick comes one second after the exam starts.
			timerHandler.postDelayed(timerTask, 1 * 1000);
			currentQuestionId = questionIds.get(currentIndex);
			int selection = currentIndex;
			hideLoading();
			adapter = new QuestionAdapter(questionIds, activity,
					questionMap, viewFlow);
			viewFlow.setAdapter(adapter, selection);
		} else {
			// An empty question list always finishes the activity. For cmd 0 or 2 the toast tells
			// a question fault apart from having no network.
			if (cmd == 0 || cmd == 2) {
				if (NetUtil.isNetworkAvailable(activity)) {
					ToastUtil.show(activity, R.string.exam_question_fault);
				} else {
					ToastUtil.show(activity, R.string.global_no_internet);
				}
			} else {
				ToastUtil.show(activity, "没有试题");
			}
			finish();
		}
	}

	/**
	 * 启动同步线程
	 */
	public void startSyncThread() {
		new SyncThread(this).start();
	}

	/**
	 * 请求试卷的全部题目信息
	 */
	public void requestPaperQuestions() {
		// Builds a signed request for all of the paper's questions. pkey is a hash of the paper
		// view id, today's date (yyyy-MM-dd) and a configured key. One domain uses an extra "1"
		// after the id and a different key. Because the date is part of it, the signature changes
		// every day.
		Map<String, String> params = new HashMap<String, String>();
		// 当前日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());

		// 签名参数
		params.put(
				"pkey",
				(BaseApplication.domain == "@chinaacc.com") ? HashUtil
						.hash(paper.getPaperViewId()
								+ "1"
								+ date
								+ ConfigManager.getInstance().getProperties()
										.getProperty("PERSONAL_KEY3"))
						: HashUtil.hash(paper.getPaperViewId() + date
								+ ConfigManager.getInstance().getProperties()
										.getProperty("PERSONAL_KEY4")));
		params.put("time", date);
		params.put("paperViewID", paper.getPaperViewId());
		params.put("platformSource", "1");
		// A random long makes every request URL different.
		params.put("random", String.valueOf((new Random()).nextLong()));
		String url = UrlUtil.buildUrl(ConfigManager.getInstance()
				.getProperties().getProperty("examapi")
				+ ConfigManager.getInstance().getProperties()
						.getProperty(
								"EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE"),
				params);
		// The result goes to PaperQuestionsCallback; uiHandler is also handed to the request.
		BaseApplication.getInstance().addToRequestQueue(
				new PaperQuestionsRequest(uiHandler, activity, url,
						new PaperQuestionsCallback(this)), null);
	}

	public ProgressDialog progressDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			// Outside viewing mode, leaving goes through the dialog that can save progress.
			if (cmd != 1) {
				showStopDialog();
			} else {
				finish();
			}
			break;
		case R.id.Button_card:
			// Ignored while loading, since questionIds is not ready yet.
			if (loadingLayout.isShown()) {
				return;
			}
			Intent intent = new Intent(activity,
					QuestionListActivity.class);

			// In viewing mode, if a QuestionListActivity is already on the stack, finishing
			// returns to it instead of opening a second one.
			if (cmd == 1) {// 查看
				for (Activity a : ActivityStack.activities) {
					if (a.getClass()
							.equals(QuestionListActivity.class)) {

						finish();
						return;
					}
				}

				// Viewing mode forwards every original launch extra to the answer card.
				Bundle bundle = getIntent().getExtras();// .getExtras()得到intent所附带的额外数据
				if (bundle != null) {
					intent.putExtras(bundle);// 将额外数据添加到intent中
				}

			} else {

				// 添加完成题目ID
				doneQuestionIds = new ArrayList<String>();

				Set<String> keys = optionAnswers.keySet();
				if (keys != null) {
					doneQuestionIds.addAll(keys);
				}

				keys = shortAnswers.keySet();
				if (keys != null) {
					doneQuestionIds.addAll(keys);
				}

				intent.putExtra("optionSelectAnswerMap", optionAnswers);
				intent.putExtra("shortAnswerMap", shortAnswers);

			}
			intent.putExtra("paper", paper);
			intent.putExtra("center", center);
			intent.putExtra("siteCourseId", center.getSiteCourseId());
			intent.putExtra("paperViewId", paper.getPaperViewId());
			intent.putExtra("paperId", paper.getPaperId());
			intent.putExtra("paperScoreID", paperScoreId);
			intent.putStringArrayListExtra("questionIds", questionIds);
			intent.putStringArrayListExtra("doneQuestionIds", doneQuestionIds);
			intent.putExtra("cmd", cmd);
			intent.putExtra("paperName", paper.getPaperName());
			intent.putExtra("centerName", center.getCenterName());
			intent.putExtra("isFinished", false);
			intent.putExtra("useTime", useTime); // 做题用时
			// Request code 1; the card returns a chosen questionId, which onActivityResult uses to
			// jump there.
			startActivityForResult(intent, 1);
			break;
		case R.id.Button_favorite: {// 收藏
			try {
				// Toggles the favorite for the current question and user. The button's icon and
				// text then show the new state; any database failure is only logged.
				boolean favorited = ExamDbService.isFavorite(
						questionIds.get(currentIndex), PageExtra.getUid());
				if (!favorited) {
					ExamDbService.addFavorite(center.getSiteCourseId(), paper.getChapterId(),
							paper.getPaperViewId(),
							questionIds.get(currentIndex), PageExtra.getUid());
					/**
					 * 已收藏
					 */
					favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(
									R.drawable.exam_icon_has_favorite), null,
							null);
					favoriteButton.setText("取消收藏");

					ToastUtil.show(activity,
							R.string.exam_favorite_success);
				} else {
					ExamDbService.removeFavorite(
							questionIds.get(currentIndex), PageExtra.getUid());
					/**
					 * 未收藏
					 */
					favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(
									R.drawable.exam_icon_not_favorite), null,
							null);
					favoriteButton.setText("收藏");
					ToastUtil.show(activity,
							R.string.exam_faovrite_cancel);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case R.id.showAnswerButton: {
			try {
				// Toggles the answer and explanation layouts of the visible page together.
				// expandedAnswerIndex records which question is open, or -1 once it is hidden.
				View currentQuestionView = viewFlow.getSelectedView();
				View answerLayout = currentQuestionView
						.findViewById(R.id.answerLayout);
				if (answerLayout.isShown()) {
					expandedAnswerIndex = -1;
					// 隐藏答案
					answerLayout.setVisibility(View.GONE);
					View resolveLayout = viewFlow.getSelectedView()
							.findViewById(R.id.resolveLayout);
					resolveLayout.setVisibility(View.GONE);
				} else {
					expandedAnswerIndex = currentIndex;
					// 显示答案
					answerLayout.setVisibility(View.VISIBLE);
					View resolveLayout = viewFlow.getSelectedView()
							.findViewById(R.id.resolveLayout);
					resolveLayout.setVisibility(View.VISIBLE);

					ListView lv = (ListView) viewFlow.getSelectedView()
							.findViewById(R.id.question_opions_list);
					lv.setSelection(lv.getBottom());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		// Users allowed to ask directly go straight to askQuestion. Buyers who need login, or
		// whose stored user state is "0", see the login dialog. Everyone else who bought can ask,
		// and non-buyers see a notice.
		case R.id.Button_ask:
			// 我要提问
			if (PageExtra.canAskDirectly()) {
				askQuestion();
			} else {
				if (PageExtra.isBought()) {
					if (AppPreferences.getInstance()
							.needLogin(PageExtra.getUid())) {
						LoginHelper userLoginAssist = new LoginHelper(
								activity);
						userLoginAssist.showLoginDialog();
					} else {
						if ("0".equals(AppPreferences.getInstance()
								.getUserState(PageExtra.getUid()))) {
							LoginHelper userLoginAssist = new LoginHelper(
									activity);
							userLoginAssist.showLoginDialog();
						} else {
							askQuestion();
						}
					}
				} else {
					LoginHelper userLoginAssist = new LoginHelper(
							activity);
					userLoginAssist
							.showNoticeDialog(activity
									.getString(R.string.course_not_buy_course_faq_download_exam));
				}
			}

			break;
		// The help image is clickable but does nothing.
		case R.id.helpExamImageView:
			break;
		case R.id.rightButton: {// 提交试卷
			Set<String> set = optionAnswers.keySet();
			Set<String> shortSet = shortAnswers.keySet();
			// Submitting needs at least one entry in either answer map; otherwise a toast explains
			// and no dialog opens.
			if (set.size() <= 0 && shortSet.size() <= 0) {
				// 没有做题
				ToastUtil.show(activity, R.string.exam_not_do_question);
				return;
			} else {
				showSubmitDialog();
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when the subject has no siteCourseId. Otherwise it opens the FAQ topic screen
	 * with the question id, its name from the database, the paper name and type 1.
	 */
	private void askQuestion() {
		if (!TextUtils.isEmpty(center.getSiteCourseId())) {
			Intent intent = new Intent(activity,
					FaqTopicActivity.class);
			intent.putExtra("siteCourseID", center.getSiteCourseId());
			intent.putExtra("QNo", currentQuestionId);
			intent.putExtra("QNoName",
					ExamDbService.getQuestion(currentQuestionId)
							.getName());
			intent.putExtra("QNoPaperName", paper.getPaperName());
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	}

	/**
	 * 显示交卷对话框
	 */
	public void showSubmitDialog() {
		// The dialog cannot be cancelled by touching outside; "是" hands off to
		// SubmitConfirmListener, and "否" just closes it.
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setMessage(R.string.exam_submit_paper).setCancelable(false)
				.setPositiveButton("是", new SubmitConfirmListener(this))
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = b.create();
		alert.show();
	}

	/**
	 * 提交考试
	 */
	public void submitPaper() {
		new SubmitPaperThread(this).start();
	}

	/**
	 * If the extras lack a questionId, the id stays "-1". indexOf then finds nothing unless a
	 * question actually has that id, so the page is left unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String currentQuestionId = "-1";
			try {
				currentQuestionId = data.getExtras().getString("questionId");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 得到当前题目在列表中的位置
			int newPosition = questionIds.indexOf(currentQuestionId);
			if (newPosition > -1) {
				this.currentQuestionId = currentQuestionId;
				currentIndex = questionIds.indexOf(this.currentQuestionId);
				viewFlow.setSelection(currentIndex);
			}

		}
	}

	/**
	 * 保存简答题答案
	 * 
	 * @param answer
	 *            填写的答案
	 */
	public void saveShortAnswer(String answer) {
		// answer must be non-null. A blank or whitespace-only answer removes the entry, so that
		// question no longer counts as done or toward the counter.
		if (answer.trim().equals("")) {
			shortAnswers.remove(currentQuestionId);
			Logger.log(tag, "remove:" + currentQuestionId);
		} else {
			shortAnswers.put(currentQuestionId, answer);
			Logger.log(tag,
						"put:" + currentQuestionId + ":" + answer);
		}
	}

	/**
	 * 保存答案
	 * 
	 */
	public void saveAnswers() {
		// Runs only for cmd 0. The five objects are written in a fixed order that loadAnswers
		// reads back in the same order. Any failure is caught and logged, so a partially written
		// file may remain.
		if (cmd == 0) {
			try {
				File localTempFile = new File(getFilesDir().getAbsolutePath()
						+ "/" + PageExtra.getUserName()
						+ "/" + center.getCenterId() + "-"
						+ paper.getPaperViewId());

				// Deleting the parent clears the user's whole folder, so internal storage keeps
				// progress for only one paper per user.
				FileUtil.deleteDir(localTempFile.getParent());
				FileUtil.createFolder(localTempFile.getParent());
				localTempFile.createNewFile();

				FileOutputStream fos = new FileOutputStream(localTempFile);

				ObjectOutputStream out = new ObjectOutputStream(fos);

				out.writeObject(optionAnswers);
				out.writeObject(shortAnswers);
				// currentIndex and useTime are autoboxed to Integer, one of the classes
				// loadAnswers accepts.
				out.writeObject(currentIndex);
				out.writeObject(useTime);
				out.writeObject(questionScores);

				out.close();
				fos.close();

				// 保存到SD卡
				if (StorageUtil.isSdCardAvailable()) {
					// 本地保存
					StringBuilder path = new StringBuilder();

					// External copy path: <external
					// storage>/<downloadpath>/exam_temp/_<uid>/_<centerId>/<paperName>_<paperViewId>_<paperId>.
					path.append(
							Environment.getExternalStorageDirectory()
									.getAbsolutePath()).append("/");

					Properties props = ConfigManager.getInstance().getProperties();

					// 下载路径
					path.append(props.getProperty("downloadpath"));

					// 考试临时目录
					path.append("/exam_temp");

					// 用户ID/科目ID/试卷名_试卷ViewID_试卷ID
					path.append("/_").append(PageExtra.getUid()).append("/_")
							.append(center.getCenterId())
							.append("/").append(paper.getPaperName()).append("_")
							.append(paper.getPaperViewId()).append("_")
							.append(paper.getPaperId());

					File targetTempFile = new File(path.toString());
					// Any older copy is removed and the file recreated before copyFile writes into
					// it.
					if (targetTempFile.exists()) {
						targetTempFile.delete();
					}
					FileUtil.createFolder(targetTempFile.getParent());
					targetTempFile.createNewFile();

					copyFile(localTempFile, targetTempFile);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取本地答案
	 * 
	 */
	public void loadAnswers() {
		// Runs only for cmd 0 and builds the same two paths as saveAnswers. It reads the internal
		// copy when present, otherwise the SD card copy, then deletes both, so saved progress is
		// restored only once.
		File localTempFile = null;
		File targetTempFile = null;
		File sourceFile = null;
		if (cmd == 0) {
			try {
				localTempFile = new File(getFilesDir().getAbsolutePath() + "/"
						+ PageExtra.getUserName()
						+ "/" + center.getCenterId() + "-" + paper.getPaperViewId());

				// 读取SD卡
				if (StorageUtil.isSdCardAvailable()) {
					// 本地保存
					StringBuilder path = new StringBuilder();

					path.append(Environment.getExternalStorageDirectory()
							.getAbsolutePath()).append("/");

					Properties props = ConfigManager.getInstance().getProperties();

					// 下载路径
					path.append(props.getProperty("downloadpath"));

					// 考试临时目录
					path.append("/exam_temp");

					// 用户ID/科目ID/试卷名_试卷ViewID_试卷ID
					path.append("/_").append(PageExtra.getUid()).append("/_")
							.append(center.getCenterId())
							.append("/").append(paper.getPaperName()).append("_")
							.append(paper.getPaperViewId()).append("_")
							.append(paper.getPaperId());

					targetTempFile = new File(path.toString());
				}

				if (localTempFile.exists()) {
					// 如果本地有
					sourceFile = localTempFile;
				} else if (targetTempFile != null && targetTempFile.exists()) {
					// 使用SD卡上的
					sourceFile = targetTempFile;
				}

				if (sourceFile != null && sourceFile.exists()) {

					// resolveClass is also called for superclass descriptors, which is why
					// java.lang.Number is allowed for Integer and Float. Any other class raises
					// InvalidClassException. That jumps to the outer catch, which skips the
					// deletions and keeps whatever fields were already assigned.
					ObjectInputStream in = new ObjectInputStream(
							new FileInputStream(sourceFile)) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc)
								throws IOException, ClassNotFoundException {
							if (!ANSWER_CLASSES.contains(desc.getName())) {
								throw new InvalidClassException(desc.getName(),
										"unexpected class");
							}
							return super.resolveClass(desc);
						}
					};
					@SuppressWarnings("unchecked")
					HashMap<String, ArrayList<Integer>> temp1 = (HashMap<String, ArrayList<Integer>>) in
							.readObject();
					optionAnswers = temp1;

					@SuppressWarnings("unchecked")
					HashMap<String, String> temp2 = (HashMap<String, String>) in
							.readObject();
					shortAnswers = temp2;

					currentIndex = (Integer) in.readObject();

					useTime = (Integer) in.readObject();
					// Reading the scores is guarded separately, so a file holding only the first
					// four objects still restores and questionScores keeps its current map.
					try {
						@SuppressWarnings("unchecked")
						HashMap<String, Float> temp3 = (HashMap<String, Float>) in
								.readObject();
						questionScores = temp3;
						if (questionScores == null) {
							questionScores = new HashMap<String, Float>();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					in.close();
				}

				// Removes the whole user folder on internal storage, not only this paper's file.
				if (localTempFile.exists()) {
					FileUtil.deleteDir(localTempFile.getParent());
				}

				if (targetTempFile != null && targetTempFile.exists()) {
					// Only the SD card file itself is deleted; its folders stay.
					FileUtil.deleteDir(targetTempFile.getAbsolutePath());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 复制文件
	 * 
	 * @param source
	 *            真实的文件
	 * @param target
	 *            sd卡上的目标文件
	 * @return 是否复制成功
	 */
	public boolean copyFile(File source, File target) {
		// Copies in 7 KB chunks, replacing the target's contents. Both streams are closed by
		// try-with-resources, and any exception is logged and returns false.
		try (InputStream fosfrom = new FileInputStream(source);
				FileOutputStream fosto = new FileOutputStream(target)) {
			byte bt[] = new byte[7 * 1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 显示停止对话框
	 */
	private void showStopDialog() {
		// The positive button, labelled cancel, only closes the dialog. The negative button
		// pauses: it saves progress, which happens only for cmd 0, then finishes.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("您是否要停止做题？");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		});

		builder.setNegativeButton("暂停做题",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 保存本地进度
						saveAnswers();
						finish();
					}

				});
		builder.create().show();
	}

	/*
	 * 按键监测
	 */
	@Override
	public void onBackPressed() {

		// Mirrors the left title button, so back presses outside viewing mode also go through the
		// stop dialog.
		if (cmd != 1) {
			showStopDialog();
		} else {
			finish();
		}
	}

}
