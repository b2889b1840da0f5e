/*
 * Runs the chat panel of a live classroom: a capped list of text, image, audio and video messages,
 * a text box, image picking or capture, and a hold-to-record button for short audio clips. Typed
 * text is wrapped in a JSON sendmsg command and broadcast to the socket layer. Local media goes
 * into a queue that uploads one item at a time over HTTP; each success sends a chat message
 * carrying an inline "[@...@]" tag with the returned path. An inner receiver parses incoming
 * socket broadcasts, strips an ownership prefix and turns tags back into messages. It is
 * registered in onResume and unregistered in onPause, and the views exist only after onCreateView.
 */
package com.obdera.webcast.ui.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.webcast.R;
import com.obdera.webcast.config.AppConfig;
import com.obdera.webcast.config.ApiUrl;
import com.obdera.webcast.common.CommandCodes;
import com.obdera.webcast.res.DefaultIcons;
import com.obdera.webcast.util.CryptoHelper;
import com.obdera.webcast.ui.adapter.ChatMessageAdapter;
import com.obdera.webcast.ui.activity.ClassroomScreen;
import com.obdera.webcast.ui.util.SocketManager;
import com.obdera.webcast.ui.vo.AudioMessage;
import com.obdera.webcast.ui.vo.BarrageMessage;
import com.obdera.webcast.ui.vo.ImageMessage;
import com.obdera.webcast.ui.vo.TextMessage;
import com.obdera.webcast.ui.websocket.SocketIntents;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat fragment. It expects its host activity to be a ClassroomScreen, because several handlers
 * cast getActivity() to that type.
 */
public class ChatFragment extends Fragment {
	private View rootView;
	// 禁言状态按钮
	private Button shutUpButton;
	// 录音上滑提示
	private Handler volumeHandler = new Handler();
	/**
	 * Popup shown while the audio record button is held; it holds the volume level image.
	 */
	private View recordPopup;
	private ImageView volumeImage;
	// 倒计时
	private TextView videoCountdownText;
	/**
	 * Countdown labels show the seconds left, but only once ten or fewer remain.
	 */
	private TextView audioCountdownText;
	/**
	 * True after videoClick and false after hideVideoView; the video surface's click handler hides
	 * the surface only when it is true.
	 */
	private boolean videoShown=false;
	private Handler countdownHandler = new Handler();
	/**
	 * Whole seconds recorded so far. The countdown runnable advances it, and stopRecording uses it
	 * as the clip duration.
	 */
	private int countdownSeconds = 0;
	/**
	 * -1 means no recording, 1 means audio and 2 means video. The countdown label and hide logic
	 * read it to pick which label to use.
	 */
	private int recordMode;
	// 录音
	private MediaRecorder mediaRecorder;
    private Camera camera;
    private SurfaceHolder videoHolder;
    private SurfaceView videoView;
	private File recordFile;
	/**
	 * -1 when idle and 1 while the recorder is running; both touch listeners check it to ignore
	 * repeated down events.
	 */
	private int recording = -1;
	/**
	 * Display box for outgoing image messages; sendImageMessage scales the bitmap's size against
	 * these limits.
	 */
	private float maxImageWidth = 100.0f;
	private float maxImageHeight = 80.0f;
	/**
	 * Uploads waiting to be sent, with the head being the item in flight. All changes go through
	 * sendLock.
	 */
	private List<BarrageMessage> sendQueue;
	private Object sendLock = new Object();
	// 编辑框和按钮
	private TextView tipText;
	private EditText messageInput;
	private Button sendButton;
	private Button wordInputButton;
	private Button recordButton;
	// 输入框的显示模式
	private int inputMode = 0;
	// 消息列表
	private ListView listView;
	/**
	 * Backing list of the adapter, trimmed once it reaches maxMessages. allMessages keeps every
	 * message and is never trimmed.
	 */
	private List<BarrageMessage> messages = Collections
			.synchronizedList((new ArrayList<BarrageMessage>()));
	private List<BarrageMessage> allMessages = new ArrayList<BarrageMessage>();
	private Button selectImgButton;
	private Button showNetLineButton;
	// 缓存路径。
	private File cacheDir;
	private Button teacherVideoButton;
	private Button commonDocButton;
	private Button recordAvButton;
	// 录音操作
	private LinearLayout recordPanel;
	private TextView audioPromptText;
	private TextView videoPromptText;
	private Bitmap bitmap;
	private String lastImageTag;
	private ChatReceiveBroadcase chatReceiver;
	private IntentFilter receiverFilter;
	private ChatMessageAdapter chatAdapter;
	/**
	 * Once messages reaches 200 entries, the oldest 50 are removed, leaving 150.
	 */
	private final int maxMessages = 200;
	private final int trimBatchSize = 50;
	/**
	 * Collects every message removed by trimming. It is never cleared, so it grows across trims.
	 */
	private List<BarrageMessage> trimmedMessages = Collections
			.synchronizedList((new ArrayList<BarrageMessage>()));
	private boolean tipVisible = false;
	private LayoutInflater layoutInflater;
	/**
	 * Type tags written as the first field of an inline "[@...@]" media tag: "0" image, "1" video,
	 * "2" audio. The receiver compares against the same fields.
	 */
	private String imageTag = "0";
	private String videoTag = "1";
	private String audioTag = "2";
	private String recordVideoTag = "1";
	private String recordAudioTag = "2";
	private boolean cancelRecord = false;
	/**
	 * Message being uploaded now, or null when the queue is idle. sendNextInQueue starts a new
	 * upload only while it is null.
	 */
	private BarrageMessage currentSend = null;
	private boolean sendReady = true;
	private int pendingCount = 0;
	private AnimationDrawable micAnimation;
	private String pendingTypeTag;
	private float touchStartY;

	/**
	 * Switches between the send button and the image button on every text change.
	 */
	class ChatTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateSendButtons();
		}
	}

	/**
	 * Inflates the layout, binds every view and listener, prepares the cache folder, and hides
	 * teacher controls unless they are enabled and the teacher is online.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutInflater = inflater;
		rootView = inflater.inflate(R.layout.chat_layout, container, false);
		// Only logs main-thread disk and network access (penaltyLog), so the disk work and
		// blocking sleep done here on the UI thread do not crash the app.
		StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder();
		builder.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog();
		StrictMode.setThreadPolicy(builder.build());
		recordMode = -1;
		recording = -1;
		// 录音
		recordPanel = (LinearLayout) rootView
				.findViewById(R.id.recorde_panel);
		// 输入栏
		messageInput = (EditText) rootView
				.findViewById(R.id.et_sendmessage);
		sendButton = (Button) rootView.findViewById(R.id.btn_send);
		selectImgButton = (Button) rootView
				.findViewById(R.id.btn_selectImg);
		recordAvButton = (Button) rootView
				.findViewById(R.id.btn_recorde_av);
		commonDocButton = (Button) rootView
				.findViewById(R.id.btn_commonDoc);
		teacherVideoButton = (Button) rootView
				.findViewById(R.id.btn_showTeacherVideo);
		teacherVideoButton.setVisibility(View.GONE);
		wordInputButton = (Button) rootView
				.findViewById(R.id.btn_wordInput);
		// 录音
		recordButton = (Button) rootView.findViewById(R.id.btn_recorde_a);
		showNetLineButton = (Button) rootView
				.findViewById(R.id.btn_showNetLine);
		videoView = (SurfaceView) rootView.findViewById(R.id.videoView);
		// Puts the video surface above other surfaces with a transparent format, so it can overlay
		// the chat list.
		videoView.setZOrderMediaOverlay(true); 
		videoView.getHolder().setFormat(PixelFormat.TRANSPARENT); 
		// 视频播放区
		videoHolder = videoView.getHolder();
		// Fixed 320x240 buffer. Push buffers are a legacy surface type that the deprecated camera
		// preview needs on old platforms.
		videoHolder.setFixedSize(320, 240);   
    	videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		videoHolder.setKeepScreenOn(true);
		// 缓存路径。
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "cdelV"
				+ File.separator;
		cacheDir = new File(path);
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		// 消息列表
		listView = (ListView) rootView
				.findViewById(R.id.listview);
		// The adapter shares the same list object, so any change to messages must be followed by
		// notifyDataSetChanged.
		chatAdapter = new ChatMessageAdapter(messages, layoutInflater);
		listView.setAdapter(chatAdapter);
		// 录音上滑提示控件区
		recordPopup = rootView.findViewById(R.id.rcChat_popup);
		volumeImage = (ImageView) rootView.findViewById(R.id.volume);
		videoCountdownText = (TextView) rootView
				.findViewById(R.id.txt_video_countdown);
		 audioCountdownText = (TextView) rootView
				.findViewById(R.id.txt_audio_countdown);
		tipText=(TextView) rootView.findViewById(R.id.tip_txt);
		audioPromptText=(TextView)rootView.findViewById(R.id.txt_aRecPrompt);
		videoPromptText=(TextView)rootView.findViewById(R.id.txt_vRecPrompt);
		messageInput.addTextChangedListener(new ChatTextWatcher());

		// Must exist before any message is queued; addToSendQueue and the upload callbacks assume
		// it is non-null.
		sendQueue = new ArrayList<BarrageMessage>();
		shutUpButton=(Button)rootView.findViewById(R.id.id_shutUpBtn);
		// Both flags start with controls enabled but the teacher offline, so a new view hides
		// teacher controls until setTeacherOnline is called.
		if (!teacherControlsEnabled || !teacherOnline) {
			hideTeacherControls();
		}
		updateShutUpButton();
		setupListeners();
		return rootView;
	}

	/**
	 * Stores the flag as well as the visibility, so setTeacherOnline can restore the tip text
	 * later.
	 */
	public void setTipVisible(boolean visible) {
		if (visible) {
			tipVisible = true;
			tipText.setVisibility(View.VISIBLE);
		} else {
			tipVisible = false;
			tipText.setVisibility(View.GONE);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Paired with the registration in onResume; unregistering a receiver that was never registered
	 * throws, so the two must stay balanced.
	 */
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(chatReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		registerChatReceiver();
	}

	public void showMessageList() {
		listView.setVisibility(View.VISIBLE);
	}

	public void hideMessageList() {
		listView.setVisibility(View.GONE);

	}

	/**
	 * Wires the input bar. Only the audio touch listener is attached to a button here.
	 */
	private void setupListeners() {
		recordButton.setOnTouchListener(audioTouchListener);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text is never sent. The box is not cleared here; handleIncomingMessage
				// clears it when the sender's own text comes back from the server.
				String message = messageInput.getText().toString();
				if (message.length() > 0) {
					sendChatMessage(message);
				}
			}
		});
		videoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(videoShown)
				{
					videoView.setVisibility(View.GONE);
					hideVideoView();
				}
			}
		});
		selectImgButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showEvaluateDialog();
			}
		});
		// Switches to the record panel (inputMode 1), hides the text controls and closes the soft
		// keyboard.
		recordAvButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordPanel.setVisibility(View.VISIBLE);
				messageInput.setVisibility(View.GONE);
				sendButton.setVisibility(View.GONE);
				selectImgButton.setVisibility(View.GONE);
				recordAvButton.setVisibility(View.GONE);
				wordInputButton.setVisibility(View.VISIBLE);
				inputMode = 1;
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
			}
		});
		// Returns to text mode and forces the keyboard open. updateSendButtons then decides
		// between the send and image buttons for the current text.
		wordInputButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(messageInput, InputMethodManager.SHOW_FORCED);
				recordPanel.setVisibility(View.GONE);
				messageInput.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.VISIBLE);
				recordAvButton.setVisibility(View.VISIBLE);
				wordInputButton.setVisibility(View.GONE);
				inputMode = 0;
				updateSendButtons();
			}
		});

		commonDocButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ClassroomScreen) getActivity()).refreshDoc();
			}
		});
		tipText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ClassroomScreen) getActivity()).refreshDoc();
			}
		});

		showNetLineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ClassroomScreen) getActivity()).showNetChangeFragment();
			}
		});
	}
    
	/**
	 * Opens the evaluate dialog with this fragment as its target under request code 272, which
	 * onActivityResult does not handle in its switch.
	 */
	private void showEvaluateDialog() {

		EvaluateDialogFragment evaluateDialog = new EvaluateDialogFragment( );
		evaluateDialog.setTargetFragment(this, 272);
		evaluateDialog.show(getFragmentManager(), "evaluate_dialog");

	}

	/**
	 * Builds the receiver and filter once and reuses them on every resume, so onPause always
	 * unregisters the same receiver instance.
	 */
	private void registerChatReceiver() {
		if (chatReceiver == null) {
			chatReceiver = new ChatReceiveBroadcase();
		}
		if (receiverFilter == null) {
			receiverFilter = new IntentFilter(
					"com.app.websocketBroadcast");
		}
		SocketIntents.registerAppReceiver(getActivity(), chatReceiver, receiverFilter);
	}

	/**
	 * Handles image results. Code 1 decodes the file at the URI path. Code 2 resolves a gallery
	 * URI to a file path. With no URI, the camera thumbnail in the "data" extra is saved as JPEG.
	 * Each path that yields a bitmap and a path calls sendImageMessage.
	 */
	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String filepath = null;
		// Frees the previous picture first, because this method overwrites the shared bitmap
		// field.
		recycleBitmap();
		System.out.println("拍摄的数据：" + data);
		if (data != null) {
			Uri uri = data.getData();
			Boolean isExist = false;
			System.out.println("data.getData()：" + data.getData());
			if (uri != null) {
				switch (requestCode) {
				// Full-size decode (inSampleSize 1) straight from the URI path. This works only
				// when the URI carries a file path.
				case 1: {
					String picPath = uri.getPath();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 1;
					bitmap = BitmapFactory.decodeFile(picPath, opts);
					if (bitmap != null && picPath != null) {
						sendImageMessage(bitmap, picPath);
					}
				}
					break;
				case 2: {

					try {
						bitmap = MediaStore.Images.Media.getBitmap(
								getActivity().getContentResolver(), uri);
						// Document ids have the form "kind:number", such as "image:42"; the number
						// after the colon is the MediaStore row id used in the query below.
						String id = DocumentsContract.getDocumentId(uri);
						String[] split = id.split(":");
						String idstring = split[1];
						String[] file = { MediaStore.Images.Media.DATA };
						Cursor cursor = getActivity().getContentResolver()
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										file,
										MediaStore.Images.Media._ID + "=?",
										new String[] { idstring }, null);
						int colindex = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						filepath = cursor.getString(colindex);
						cursor.close();
						System.out.println("图片的地址为：" + filepath);
						if (filepath != null) {
							isExist = true;
						}
						// Fallback for URIs that are not document URIs: the URI itself is queried
						// for its DATA column.
						if (!isExist) {
							bitmap = MediaStore.Images.Media.getBitmap(
									getActivity().getContentResolver(), uri);
							if (bitmap != null) {
								String[] proj = { MediaStore.Images.Media.DATA };
								Cursor cursor2 = getActivity()
										.managedQuery(uri, proj, null,
												null, null);
								int column_index = cursor2
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor2.moveToFirst();
								filepath = cursor2.getString(column_index);
								System.out.println("图片的地址为：" + filepath);
								if (filepath != null) {
									isExist = true;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (java.lang.Error error) {
						error.printStackTrace();
					}
					// Tried again outside the first try block, so a throw in the document lookup
					// still reaches this path query.
					try {
						if (!isExist) {
							bitmap = MediaStore.Images.Media.getBitmap(
									getActivity().getContentResolver(), uri);
							if (bitmap != null) {
								String[] proj = { MediaStore.Images.Media.DATA };
								Cursor cursor1 = getActivity()
										.managedQuery(uri, proj, null,
												null, null);
								int column_index = cursor1
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor1.moveToFirst();
								filepath = cursor1.getString(column_index);
								System.out.println("图片的地址为：" + filepath);
								if (filepath != null) {
									isExist = true;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (java.lang.Error error) {
						error.printStackTrace();
					}
					// Only .png, .PNG, .jpg, .JPG and .jpeg paths are accepted. The limit is 3 *
					// 1024 * 1024 = 3145728 bytes, so a 3.5 MB photo is refused with a toast.
					if (isExist) {
						boolean checkImage = false;
						if (filepath.endsWith(".png")
								|| filepath.endsWith(".PNG")
								|| filepath.endsWith(".jpg")
								|| filepath.endsWith(".JPG")
								|| filepath.endsWith(".jpeg")) {
							checkImage = true;
						}
						if (checkImage) {
							File file = new File(filepath);
							long bytesize = file.length();
							if (bytesize > 1024 * 1024 * 3) {
								showToast("图片超出(3MB)允许大小！！！");
							} else {
								sendImageMessage(bitmap,
										filepath);
							}
							break;
						} else {
							Toast.makeText(getActivity(),
									"", Toast.LENGTH_SHORT).show();
						}
					} else {

						Toast.makeText(getActivity(),
								"你的手机不支持该操作!!!", Toast.LENGTH_SHORT).show();
					}
				}
					break;

				default:
					break;
				}
			} else {
				// No URI means the camera returned only an in-memory thumbnail under the "data"
				// extra. It is written to disk so that it has a path to upload.
				System.out.println("data.getExtras():" + data.getExtras());
				Bundle extras = data.getExtras();
				if (extras != null) {
					bitmap = extras.getParcelable("data");
					if (bitmap != null) {
						String path = Environment.getExternalStorageDirectory()
								+ "/cdel";
						File f = new File(path);
						if (!f.exists()) {
							f.mkdir();
						}
						// Current epoch milliseconds give each capture its own name, such as
						// "1234567890123.jpeg".
						String tempImageName = ((new Date()).getTime()) + ".jpeg";
						if (saveBitmap(bitmap, path, tempImageName)) {
							sendImageMessage(bitmap,
									path + "/" + tempImageName);
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 80, replacing any file of the same name. Returns true
	 * only when the write and close succeed.
	 */
	private Boolean saveBitmap(Bitmap bitmap, String path,
			String temImageName) {
		Boolean isCompleted = false;
		FileOutputStream fos;
		File f = new File(path, temImageName);
		if (f != null) {
			if (f.exists())
				f.delete();
			try {
				fos = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
				fos.close();
				isCompleted = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isCompleted;
	}

	/**
	 * Recycles the bitmap only if it is not already recycled, and clears the field so later checks
	 * see null.
	 */
	private void recycleBitmap() {
		if (bitmap != null && (!bitmap.isRecycled())) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	private boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Starts an AAC-in-MP4 microphone recording into a fresh UUID-named temp file in cacheDir. It
	 * also starts the volume poller and the 20-second countdown, then marks recording as 1. On
	 * IOException the recorder is released and the mode reset, so the fragment stays idle.
	 */
	@SuppressLint("NewApi")
	private void startRecording() {
		if (isSdCardMounted()) {
			try {
				recordMode = 1;
				mediaRecorder = new MediaRecorder();
				recordFile = File.createTempFile(UUID.randomUUID().toString(), "", cacheDir);
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); 
				// 20000 ms matches the 20-second countdown, which calls stopRecording when it runs
				// out.
				mediaRecorder.setMaxDuration(20000);
				mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
				mediaRecorder.prepare();
				mediaRecorder.start();
				startVolumeUpdates();
				// 启动倒计时
				startCountdown(1);
				recording = 1;

			} catch (IOException e) {
				e.printStackTrace();
				mediaRecorder.release();
				mediaRecorder = null;
				recordMode = -1;
			}
		} else {
			showToast("没有找到SD卡，无法录制！");
		}

	}

	/**
	 * Press-and-drag gesture for video. A drag upward of more than 50 px arms cancel, and
	 * returning within 20 px disarms it; between 20 and 50 px the previous state is kept, so small
	 * jitter does not toggle the prompt.
	 */
	private View.OnTouchListener videoTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (recording == -1) {
					touchStartY=motionEvent.getY();
					beginRecord(2);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (recording != -1) {
					// At most one elapsed countdown tick counts as too short, so the clip is
					// discarded.
					if (countdownSeconds <= 1) {
						cancelRecord = true;
						showToast("时间太短录制失败");
					}
				}
				stopRecording();
				break;
			case MotionEvent.ACTION_MOVE:
				float offsetY = motionEvent.getY();
				if (touchStartY - offsetY > 50) {
					cancelRecord = true;
					videoPromptText.setText(R.string.recorde_stopP);
				}
				if (touchStartY - offsetY < 20) {
					cancelRecord = false;
					videoPromptText.setText(R.string.recorde_cancelP);
				}
				break;
			}
			return true;
		}
	};
	/**
	 * Audio record button gesture. Press starts recording, release stops it, and dragging up more
	 * than 50 px marks the clip for cancel. Returning to within 20 px of the start clears that
	 * mark.
	 */
	private View.OnTouchListener audioTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (recording == -1) {
					touchStartY=motionEvent.getY();
					beginRecord(1);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Release is acted on only while recording, so a release after the countdown has
				// already stopped the clip does nothing.
				if (recording != -1) {
					if (countdownSeconds <= 1) {
						cancelRecord = true;
						showToast("时间太短录制失败");
					}
					stopRecording();
				}           
				break;
			case MotionEvent.ACTION_MOVE:
				float offsetY = motionEvent.getY();
				if (touchStartY - offsetY > 50) {
					cancelRecord = true;
					audioPromptText.setText(R.string.recorde_stopP);
				}
				if (touchStartY - offsetY < 20) {
					cancelRecord = false;
					audioPromptText.setText(R.string.recorde_cancelP);
				}
				break;
			}
			return true;
		}
	};

	/**
	 * The parameter shadows the recordMode field. startRecording and startCountdown set the field.
	 */
	private void beginRecord(int recordMode) {
		if (recording != -1) {
			return;
		}
		hideVideoView();
		if (recordMode != 2) {
			recordButton
					.setBackgroundResource(DefaultIcons.voice_rcd_btn_pressed);
			recordButton.setText(R.string.recorde_stop);
			recordPopup.setVisibility(View.VISIBLE);
			startRecording();
		}
	}

	/**
	 * Ends the current clip. It restores the button UI, releases the recorder, and then either
	 * deletes the file (when cancelled) or adds an AudioMessage to the list and the upload queue.
	 * The recording and mode flags are reset before the file is handled, so a new press can start
	 * at once.
	 */
	private void stopRecording() {
		if (recordMode != 2) {
			recordButton.setBackgroundResource(DefaultIcons.voice_rcd_btn_nor);
			recordButton.setText(R.string.recorde_a);
			recordPopup.setVisibility(View.GONE);
		}
		if (recording != -1) {
			releaseRecorder();
			AudioMessage message = new AudioMessage();
			// The index is the list position the message will take when addMessageToList appends
			// it.
			message.setIndex(messages.size());
			// 消息类型：1 音频，2 视频
			if (recordMode == 2) {
				pendingTypeTag = recordVideoTag;
				message.setType(2);
			} else {
				pendingTypeTag = recordAudioTag;
				stopVolumeUpdates();
				message.setType(1);
			}
			stopCountdown();
			recordMode = -1;
			recording = -1;
			if (cancelRecord) {
				try {
					recordFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				cancelRecord = false;
			} else {
				message.setPath(recordFile.getAbsolutePath());
				// countdownSeconds is read as the duration before it is reset to 0, such as 7 for
				// a clip stopped after seven ticks.
				message.setDuration(countdownSeconds);
				message.setNickname(AppConfig.nickname);
				message.setOwnership("1");
				countdownSeconds = 0;
				File recordReallyFile = new File(recordFile.getAbsolutePath());
				// A file of 10 bytes or less is treated as empty and deleted instead of being
				// sent.
				if (recordReallyFile.length() > 10) {
					addMessageToList(message, "" + SocketManager.getTime());
					addToSendQueue(message);
				} else {
					Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
					recordReallyFile.delete();
				}
			}
		}
	}

	/**
	 * Stops and frees the recorder and any camera. The one-second sleep runs on the calling
	 * thread, which for touch events is the UI thread.
	 */
	private void releaseRecorder() {
		if (mediaRecorder != null) {
			try {
				Thread.sleep(1000);
				mediaRecorder.setOnErrorListener(null);
				mediaRecorder.setOnInfoListener(null);
				mediaRecorder.stop();
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			} catch (Exception e) {
				System.out.println("" + e.getMessage());
				// stop 失败（如录音过短）时也要释放录音机
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
		if(camera!=null)
		{
			camera.stopPreview();
			camera.release();
			camera=null;
		}
	}

	/**
	 * Appends and then tries to start an upload. If one is already in flight, the new item waits.
	 */
	private void addToSendQueue(BarrageMessage message) {
		sendQueue.add(message);
		sendNextInQueue();
	}
	/**
	 * Starts the head of the queue only when nothing is in flight, and marks it as uploading.
	 */
	private void sendNextInQueue() {
		synchronized (sendLock) {
			if (currentSend == null && sendQueue.size() > 0) {
				currentSend = sendQueue.get(0);
				// 状态 1：上传中
				currentSend.setStatus(1);
				uploadCurrent();
			}
		}
	}
	/**
	 * Drops the finished head and starts the next item. The lock is taken again inside
	 * sendNextInQueue; this works because Java monitors are reentrant.
	 */
	private void finishCurrentSend() {
		synchronized (sendLock) {
			if (sendQueue.size() > 0) {
				sendQueue.remove(0);
				currentSend = null;
			}
			sendNextInQueue();
		}
	}
	/**
	 * Maps message type 2 to the video tag "1" and type 1 to the audio tag "2". Any other type,
	 * including image type 3, gives an empty string.
	 */
	private String getTypeTag(int type) {
		String result = "";
		switch (type) {
		case 2:
			result = videoTag;
			break;
		case 1:
			result = audioTag;
			break;
		}
		return result;
	}

	private void updateShutUpButton()
	{
		// A shut-up tag of 0 shows the button; any other value hides it. The receiver updates the
		// tag from SHUTUP commands.
		if(AppConfig.shutUpTag==0){
			shutUpButton.setVisibility(View.VISIBLE);
		}else{
			shutUpButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Uploads currentSend. Types 1 and 2 go to the file URL with its #CSID#, #USERNAME#,
	 * #NICKNAME#, #TYPE# and #KEY# placeholders replaced. Type 3 goes to the image URL with name
	 * and size query fields. The upload returns early without finishing the item when room id or
	 * user name is empty, which leaves the queue waiting.
	 */
	private void uploadCurrent() {
		if (AppConfig.roomId == "" || AppConfig.userName == "") {
			return;
		}
		String typeTag = getTypeTag(currentSend.getType());
		String md5Text = AppConfig.roomId + AppConfig.userName + typeTag + "";
		// The key is signed over room id, user name and type tag joined together, in the same
		// order the server receives them.
		String key = CryptoHelper.sign(md5Text, 16); 
		RequestParams params = new RequestParams();
		try {
			// 1 音频、2 视频走文件上传，3 图片走图片上传
			if (currentSend.getType() == 1
					|| currentSend.getType() == 2) {
				String uploadUrl = "";
				uploadUrl = ApiUrl.fileUploadUrl.replace("#CSID#", AppConfig.roomId)
						.replace("#USERNAME#", AppConfig.userName)
						.replace("#NICKNAME#", AppConfig.nickname)
						.replace("#TYPE#", typeTag).replace("#KEY#", key);
				File file = new File(((AudioMessage) currentSend).getPath());
				if (file != null) {
					params.put("file", file);
					uploadFile(uploadUrl, params);
				}
			} else if (currentSend.getType() == 3) {
				File file = new File(((ImageMessage) currentSend).getPath());
				if (file != null) {
					messageInput.setText("");

					String fname = file.getName();
					String[] badChars = {"&","/*",":", "="};
					for (int i = 0; i < badChars.length; i++) {
						fname = fname.replace(badChars[i], "");
					}
					String url = ApiUrl.imageUploadUrl + "?imagename=" + fname + "&imageWidth="+((ImageMessage) currentSend).getWidth() + "&imageHeight="+((ImageMessage) currentSend).getHeight();
					params.put("file", file);
					uploadFile(url, params);
				}
			}
		} catch (FileNotFoundException e ) {
			// 文件不存在：标记上传失败，继续发送队列中的下一条
			currentSend.setStatus(-1);
			setUploadProgress(0);
			showToast("文件不存在，发送失败！");
			finishCurrentSend();
		}
	}

	/**
	 * Posts the multipart request asynchronously. The callbacks below update the status of
	 * currentSend and advance the queue.
	 */
	private void uploadFile(String uploadUrl, RequestParams params) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		System.out.println("asyncUrl:" + uploadUrl);
		asyncHttpClient.post(uploadUrl, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String responseString;
						try {
							synchronized (sendLock) {
								// A null currentSend means no upload is tracked, and the response
								// is ignored.
								if (currentSend != null) {
									// 状态 2：上传完成
									currentSend
											.setStatus(2);
									chatAdapter.notifyDataSetChanged();
									responseString = new String(responseBody, "UTF-8")
											.trim();
									// For video and audio, the JSON "path" field becomes an inline
									// tag such as "[@1,path,7,horizontal@]". It carries the type
									// tag, server path and duration in seconds, and the receiver
									// splits it on commas.
									if (currentSend.getType() == 2) {
										try {
											JSONObject fileJson = new JSONObject(
													responseString);
											if (fileJson == null)
												return;
											String fileurl = fileJson
													.getString("path");
											String message = "[@" + videoTag + "," + fileurl + ","
													+ ((AudioMessage) currentSend).getDuration()
													+ "," + "horizontal@]";
											sendChatMessage(message);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else if (currentSend.getType() == 1) {
										try {
											JSONObject fileJson = new JSONObject(
													responseString);
											if (fileJson == null)
												return;
											String fileurl = fileJson
													.getString("path");
											String message = "[@"+audioTag+"," + fileurl + ","
													+ ((AudioMessage) currentSend).getDuration()
													+ "," + "horizontal@]";
											sendChatMessage(message);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									
									} else if (currentSend.getType() == 3) {
										// The literal text "null" from the image endpoint means
										// the upload was rejected. Any other text is put as-is
										// into "[@0,response,width,height@]".
										if (responseString.equals("null")) {
											// 状态 -1：上传失败
											currentSend
													.setStatus(-1);
											setUploadProgress(0);
											showToast("图片上传失败(可能您的图片过大)！！！");
											finishCurrentSend();
											return;
										} else {
											String message = "[@"+imageTag+"," + responseString + ","
													+ ((ImageMessage) currentSend).getWidth() + ","
													+ ((ImageMessage) currentSend).getHeight() + "@]";
											lastImageTag=message;
											sendChatMessage(message);
										}
									}
									// Reached only after a media message has been sent. It clears
									// progress and moves the queue to the next item.
									setUploadProgress(0);
									finishCurrentSend();
									System.out.println("" + responseString);
								}
							}
						} catch (UnsupportedEncodingException e) {
							System.out.println("" + e.getMessage());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						synchronized (sendLock) {
							if (currentSend != null) {
								currentSend
										.setStatus(-1);
								setUploadProgress(0);
								finishCurrentSend();
								Toast.makeText(getActivity(),
										"", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
						// Integer percent, for example 512 of 2048 bytes gives 25. Values above
						// 100 are not shown.
						int progress = (bytesWritten * 100 / totalSize);
						if (progress <= 100) {
							setUploadProgress(progress);
						}
						System.out.println(""
								+ (bytesWritten * 100 / totalSize));
					}
				});
	}

	/**
	 * Stamps the message with a formatted time, appends it to both lists, pushes it to the
	 * activity's barrage display, scrolls to the end, and trims the list when it reaches the cap.
	 * Any exception, such as a time string that is not a number, is logged and the message may be
	 * only partly added.
	 */
	private void addMessageToList(BarrageMessage message, String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 本端发出的发送时间是毫秒时间戳（13 位）后接用户名，只取时间戳
		message.setTime(sdf.format(new Date(Long.parseLong(time.length() > 13 ? time.substring(0, 13) : time))));
		try {
			synchronized (messages) {
				messages.add(message);
			}
			synchronized (allMessages) {
				allMessages.add(message);
			}
			((ClassroomScreen) getActivity()).setBarrageData(message);
			chatAdapter.notifyDataSetChanged();
			listView.smoothScrollToPosition(listView.getCount() - 1);
			// At 200 entries the first 50 are copied out and removed with removeAll, which removes
			// by equality and leaves 150.
			if (messages.size() >= maxMessages) {
				for (int i = 0; i < trimBatchSize; i++) {
					trimmedMessages.add(messages.get(i));
				}
				synchronized (messages) {
					messages.removeAll(trimmedMessages);
				}
				chatAdapter.notifyDataSetChanged();
				listView.smoothScrollToPosition(listView.getCount() - 1);
			}
			System.out.println("****************************************");
			System.out.println("mListView集合中总长度："+listView.getCount());
			System.out.println("mListView集合中已显示总长度："+listView.getChildCount());
			System.out.println("****************************************");
		} catch (Exception e) {
			System.out.println("" + e.getMessage());
		}
	}
	/**
	 * Works out the display size, then adds the message locally and queues its upload. Examples:
	 * 60x160 keeps the width under 100 and scales to 30x80; 50x40 stays as is; 400x200 gives
	 * 160x80, because that branch fixes only the height.
	 */
	private void sendImageMessage(Bitmap bitmap, String picPath) {
		System.out.println("bitmap.getWidth():" + bitmap.getWidth()
				+ " " + "bitmap.getHeight()"
				+ bitmap.getHeight());
		ImageMessage message = new ImageMessage();
		if (bitmap.getWidth() <= maxImageWidth && bitmap.getHeight() > maxImageHeight) {
			message.setHeight(maxImageHeight);
			message.setWidth(bitmap.getWidth() * message.getHeight()
					/ bitmap.getHeight());
		} else if (bitmap.getWidth() <= maxImageWidth && bitmap.getHeight() <= maxImageHeight ) {
			message.setWidth(bitmap.getWidth());
			message.setHeight(bitmap.getHeight());
		} else {
			message.setHeight(maxImageHeight);
			message.setWidth(message.getHeight() * bitmap.getWidth() / bitmap.getHeight());
		}
		message.setPath(picPath);
		// Local file URLs let the adapter show the picture before the upload finishes.
		message.setFileUrl("file://" + picPath);
		message.setThumbnailUrl("file://" + picPath);
		message.setNickname(AppConfig.nickname);
		message.setOwnership("1");
		addMessageToList(message, "" + SocketManager.getTime());
		addToSendQueue(message);
	}

	/**
	 * Empty text shows the image button (only in text mode) and hides send; any text does the
	 * reverse.
	 */
	private void updateSendButtons() {
		String content = messageInput.getText().toString();
		if (content.length() == 0) {
			if (inputMode == 0) {
				selectImgButton.setVisibility(View.VISIBLE);
			}
			sendButton.setVisibility(View.GONE);
		} else {
			selectImgButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the sendmsg JSON by hand. The text gets the ownership prefix "1_", and sendtime is
	 * the epoch milliseconds followed by the user name, which addMessageToList later cuts back to
	 * 13 digits. The broadcast payload joins the action name, user name, JSON and room id with
	 * "|:|". The room id is inserted without quoting.
	 */
	private void sendChatMessage(String text) {
		long sendTime = SocketManager.getTime();
		String sendText ="1_"+ text;
		String msg = "{\"cmd\":\"sendmsg\","
				+ "\"csid\":"	+ "\"" + AppConfig.roomId + "\"," 
				+ "\"msg\":" + JSONObject.quote(sendText) + "," + "\"username\":"
				+ JSONObject.quote(AppConfig.userName) + "," + "\"nickname\":"
				+ JSONObject.quote(AppConfig.nickname) + "," 
				+ "\"usertype\":" + AppConfig.userType + ","
				+ "\"sendtime\":" + JSONObject.quote(sendTime
				+ "" + AppConfig.userName) + ","
				+"\"event\":\"chatroomnotification_" + AppConfig.roomId + "\""
				+ "}";
		getActivity().sendBroadcast(SocketIntents.messageIntent(getActivity(), "group_act"+"|:|"+AppConfig.userName+"|:|"+msg+"|:|"+AppConfig.roomId));
	}

	/**
	 * Assumes currentSend is non-null. Every caller runs while an upload is tracked.
	 */
	private void setUploadProgress(int progress) {
			currentSend.setProgress(progress);
			chatAdapter.notifyDataSetChanged();
	}

	/**
	 * getMaxAmplitude returns the peak since the previous call, at most 32767. Dividing by 2700
	 * gives a level from 0 to about 12.
	 */
	public double getVolumeAmplitude() {
		if (mediaRecorder != null) {
			return (mediaRecorder.getMaxAmplitude() / 2700.0);
		} else {
			return 0;
		}
	}

	/**
	 * Polls the level every 300 ms and reposts itself until stopVolumeUpdates removes it.
	 */
	private Runnable volumeRunnable = new Runnable() {
		@Override
		public void run() {
			double volume = getVolumeAmplitude();
			updateVolumeIcon(volume);
			volumeHandler.postDelayed(volumeRunnable, 300);
		}
	};

	private void startVolumeUpdates() {
		volumeHandler.postDelayed(volumeRunnable, 300);
	}

	private void stopVolumeUpdates() {
		volumeHandler.removeCallbacks(volumeRunnable);
		volumeImage.setImageResource(DefaultIcons.amp1);
	}

	/**
	 * The level is cut to an int, so 8100 / 2700 = 3.0 selects amp2, and 12 or more selects amp7.
	 */
	private void updateVolumeIcon(double volume) {
		switch ((int) volume) {
		case 0:
		case 1:
			volumeImage.setImageResource(DefaultIcons.amp1);
			break;

		case 2:
		case 3:
			volumeImage.setImageResource(DefaultIcons.amp2);
			break;

		case 4:
		case 5:
			volumeImage.setImageResource(DefaultIcons.amp3);
			break;

		case 6:
		case 7:
			volumeImage.setImageResource(DefaultIcons.amp4);
			break;

		case 8:
		case 9:
			volumeImage.setImageResource(DefaultIcons.amp5);
			break;

		case 10:
		case 11:
			volumeImage.setImageResource(DefaultIcons.amp6);
			break;

		default:
			volumeImage.setImageResource(DefaultIcons.amp7);
			break;
		}
	}
    /**
     * Keeps the button's left compound drawable as an animation, so hideVideoView can stop it and
     * reset it later.
     */
    public void audioClick(View view)
    {
    	videoView.setVisibility(View.GONE);
    	micAnimation =(AnimationDrawable)  ((Button)view).getCompoundDrawables()[0];
    }
    public void videoClick(View view)
    {
    	System.out.println("里边的点击事件");
    	videoView.setVisibility(View.GONE);
    	videoShown=true;
    }
	/**
	 * The null check lets callers use this before onCreateView has bound the views; the flag is
	 * still recorded and read when the view is created.
	 */
	public void hideTeacherControls() {
		teacherControlsEnabled = false;
		if (commonDocButton != null) {
			commonDocButton.setVisibility(View.GONE);
			tipText.setVisibility(View.GONE);
			teacherVideoButton.setVisibility(View.GONE);
		}
	}
	private boolean teacherControlsEnabled=true;
	private boolean teacherOnline=false;

	/**
	 * Enables teacher controls and shows the document button. The tip text follows the saved
	 * tipVisible flag, and the teacher video button stays hidden.
	 */
	public void setTeacherOnline(boolean teacherOnline) {
		teacherControlsEnabled=true;
		this.teacherOnline=teacherOnline;
		if (commonDocButton != null) {
			commonDocButton.setVisibility(View.VISIBLE);
			if(tipVisible){
				tipText.setVisibility(View.VISIBLE);
			}else{
				tipText.setVisibility(View.GONE);
			}
			teacherVideoButton.setVisibility(View.GONE);
		}
	}
	/**
	 * The view's tag must hold the message's position in messages. Type 3 returns the image URL,
	 * and every other type is read as an AudioMessage path.
	 */
	public String getMessageUrl(View view) {
		int position = Integer.parseInt(view.getTag().toString());
		BarrageMessage message = messages.get(position);
		String resultPath = null;
		if (message == null) {
			return resultPath;
		}
		// 类型 3 为图片
		if (message.getType() == 3) {
			resultPath = ((ImageMessage) message).getImageUrl();
		} else {
			resultPath = ((AudioMessage) message).getPath();
		}
		return resultPath;
	}
	/**
	 * Resets the mic animation to its first frame and makes the surface INVISIBLE, so it keeps its
	 * layout space.
	 */
	private void hideVideoView() {
		if (micAnimation != null) {
			micAnimation.stop();
			micAnimation.selectDrawable(0);
		}
		videoView.setVisibility(View.INVISIBLE);
		videoShown=false;
	}

	public int getRecordMode() {
		return recordMode;
	}

	private void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the full 20 seconds (not yet visible, since only 10 or fewer is shown) and schedules
	 * the first tick one second later.
	 */
	private void startCountdown(int recordMode) {
		countdownSeconds = 0;
		this.recordMode = recordMode;
		updateCountdown(20);
		countdownHandler.postDelayed(countdownRunnable, 1000);
	}

	private void stopCountdown() {
		countdownHandler.removeCallbacks(countdownRunnable);
		hideCountdownText();
	}

	/**
	 * One tick per second. After 12 ticks the label reads 8, and at the 20th tick it stops
	 * rescheduling and ends the recording.
	 */
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			countdownSeconds += 1;
			int remainingTime = (20 - countdownSeconds);
			updateCountdown(remainingTime);
			if (countdownSeconds < 20) {
				countdownHandler.postDelayed(countdownRunnable, 1000);
			} else {
				countdownHandler.removeCallbacks(countdownRunnable);
				stopRecording();
			}
		}
	};

	/**
	 * Which label to use depends on the recordMode field, so startCountdown must set it first.
	 */
	private void updateCountdown(int remaining) {
		if (remaining <= 10) {
			if (recordMode == 1) {
				audioCountdownText.setText(remaining + "");
				audioCountdownText.setVisibility(View.VISIBLE);
			} else {
				videoCountdownText.setText(remaining + "");
				System.out.println("txt_video_countdown.getVisibility():"
						+ videoCountdownText.getVisibility());
				videoCountdownText.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hideCountdownText() {
		if (recordMode == 2) {
			videoCountdownText.setVisibility(View.GONE);
		} else {
			audioCountdownText.setVisibility(View.GONE);
		}
	}


	/**
	 * Queues an outside message for upload without adding it to the displayed list.
	 */
	public void addMessage(BarrageMessage msg) {
		addToSendQueue(msg);
	}
	/**
	 * Handles socket broadcasts. CHATMESSAGE commands are passed to handleIncomingMessage after
	 * the ownership prefix is stripped, and SHUTUP commands update the shut-up tag and button.
	 */
	public class ChatReceiveBroadcase extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.app.websocketBroadcast")) {
				Bundle bundle = intent
						.getBundleExtra("websocketBroadcast");
				if (bundle != null) {
					String messageContent = bundle
							.getString("messageContent");
					try {
						JSONObject messageObject = new JSONObject(messageContent);
						if (messageObject != null) {
							String commandString = messageObject.getString("cmd");
							if(commandString!=null){
								if (commandString.equals(CommandCodes.CHATMESSAGE)) {
									String message = messageObject.getString("msg");
									if (message != null) {
										// 去掉消息开头的归属标记（"1_" 或 "0_"）
										int index = message.indexOf("_");
										String ownershipFlag = "";
										if (index > -1) {
											ownershipFlag = message.substring(0, index);
											if (!ownershipFlag.equals("1") && !ownershipFlag.equals("0")) {
												ownershipFlag = "";
											} else {
												index++;
												message = message.substring(index, message.length());
											}
										}
										String nickName = messageObject.getString("nickname");
										String sendTime = messageObject.getString("sendtime");
										String username = messageObject.getString("username");
										handleIncomingMessage(message, nickName, sendTime,username,ownershipFlag);
									}
								} else if (commandString.equals(CommandCodes.SHUTUP)) {
									AppConfig.shutUpTag=messageObject.getInt("shutuptag");
									updateShutUpButton();
								}
							}
						}
					} catch (Exception e) {
						// 远端消息字段缺失或格式不对（如媒体标签少字段、数字字段非数字）时丢弃该条
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Turns one incoming chat text into a message. The first "[@...@]" tag picks image, video or
	 * audio; text without a tag becomes a TextMessage. Media from the local user is skipped
	 * because stopRecording and sendImageMessage already added it. Own text is shown, since
	 * sendChatMessage adds nothing locally, and the input box is cleared then.
	 */
	private void handleIncomingMessage(String message, String nickName,
			String sendTime,String username,String ownershipFlag) {
		// The reluctant ".*?" stops at the first "@]", so only the first tag in the text is
		// parsed.
		String regEx = "\\[@.*?@\\]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(message.trim());
		String newMessage = message.replaceAll("\r\n", "\n");
		boolean isMe = false;
		if (username.equals(AppConfig.userName)) {
			isMe = true;
		}
		if (m.find()) {
			int matchStart = m.start();
			int matchEnd = m.end();
			// The match ran on the trimmed text while substrings use the CRLF-converted text; this
			// guard returns when the match end lies outside that string.
			if (matchEnd > newMessage.length()) {
				return;
			}
			// Drops the "[@" and "@]" markers. For example "[@2,a.mp4,5,horizontal@]" gives the
			// fields "2", "a.mp4", "5" and "horizontal".
			String url = newMessage.substring(matchStart + 2, matchEnd - 2);
			String[] tags = url.split(",");
			String msgPrefix = newMessage.substring(0, matchStart);
			String msgSuffix = "";
			// The suffix starts one character after the tag, so the character right after "@]" is
			// left out.
			if (newMessage.length() >= matchEnd + 1) {
				msgSuffix = newMessage.substring(matchEnd + 1);
			}
			String typeTag = tags[0];
			// Image tags must have at least five fields: type, file, thumbnail, width and height.
			// Fewer throws, and the receiver's catch discards the message.
			if (typeTag.equals(imageTag)) {
				if (isMe == false) {
					ImageMessage imageMessage = new ImageMessage();
					imageMessage.setNickname(nickName);
					imageMessage.setThumbnailUrl(ApiUrl.imageBaseUrl + tags[2]);
					imageMessage.setFileUrl(ApiUrl.imageBaseUrl + tags[1]);
					imageMessage.setWidth(Float.parseFloat(tags[3]));
					imageMessage.setHeight(Float.parseFloat(tags[4]));
					imageMessage.setType(3);
					imageMessage.setPrefix(msgPrefix);
					imageMessage.setSuffix(msgSuffix);
					imageMessage.setOwnership(ownershipFlag);
					addMessageToList(imageMessage, sendTime);
				}
			} else if (typeTag.equals(videoTag)) {
				if (isMe == false) {
					AudioMessage videoMessage = new AudioMessage();
					videoMessage.setNickname(nickName);
					videoMessage.setType(2);
					videoMessage.setPath(ApiUrl.mediaBaseUrl + tags[1]);
					videoMessage.setDuration(Integer.parseInt(tags[2]));
					videoMessage.setOwnership(ownershipFlag);
					addMessageToList(videoMessage, sendTime);	
				}else{
					System.out.println("自己发的视频消息不显示");
				}
			}else if (typeTag.equals(audioTag)) {
				if (isMe == false) {
					AudioMessage audioMessage = new AudioMessage();
					audioMessage.setNickname(nickName);
					audioMessage.setType(1);
					audioMessage.setPath(ApiUrl.mediaBaseUrl + tags[1]);
					// Audio duration is parsed as a float and cut to an int, so "5.8" becomes 5;
					// the video branch needs a plain integer.
					audioMessage.setDuration((int)Float.parseFloat(tags[2]));
					audioMessage.setOwnership(ownershipFlag);
					addMessageToList(audioMessage, sendTime);			
				}else{
					System.out.println("自己发的音频消息不显示");
				}
			} 
		} else {
			TextMessage textMessage = new TextMessage();
			textMessage.setType(0);
			textMessage.setText(newMessage);
			textMessage.setNickname(nickName);
			textMessage.setOwnership(ownershipFlag);
			addMessageToList(textMessage, sendTime);
			if (isMe) {
				messageInput.setText("");
			}
		}
	}
}
