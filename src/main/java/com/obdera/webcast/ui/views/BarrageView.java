/*
 * Plays queued chat messages as single-line text that scrolls right to left across the top of this
 * layout. setData queues a message and starts or wakes a once-per-second ScrollHandler poll. Each
 * poll may call showNextItem, which takes the oldest message, builds and sizes a TextView and
 * gives it a duration; startScrolling then adds the view and runs a linear slide that removes it
 * when done. The first slide fixes pixelsPerMs, and the poll uses that speed with animStartTime
 * and lastItem to release the next message once the previous one is far enough from the right
 * edge.
 */
package com.obdera.webcast.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.webcast.config.AppConfig;
import com.obdera.webcast.res.DefaultIcons;
import com.obdera.webcast.ui.vo.AudioMessage;
import com.obdera.webcast.ui.vo.BarrageMessage;
import com.obdera.webcast.ui.vo.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarrageView extends RelativeLayout {
	private Context context;
	/**
	 * 内容控件的容器宽度
	 */
	private int containerWidth;
	/**
	 * 每个控件宽度/时间
	 */
	private float pixelsPerMs;
	/**
	 * 最后一个item，马上要移动出去的
	 */
	private BarrageItem lastItem;
	/**
	 * 动画开始时间
	 */
	private long animStartTime;
	/**
	 * 是否知道速率
	 */
	private boolean speedKnown;
	/**
	 * 用来判断滚动的Handler
	 */
	private ScrollHandler handler = new ScrollHandler();
	/**
	 * 求单行行高的字体大小
	 */
	private int lineTextSize = 30;
	/**
	 * 控件高
	 */
	private int viewHeight = 0;
	/**
	 * 某一行的行高
	 */
	private int lineHeight = 0;
	/**
	 * 最大的行数
	 */
	private int maxLines = 0;
	/**
	 * 计算行高的部分字符，这里随便写的
	 */
	private String[] sampleTexts = { "这是我见过的最", "这是我见过的最" };
	/**
	 * 距离右边界产生新的item的门槛
	 */
	private int scrollThreshold = 200;
	
	/**
	 * 下一个item在数据集合中的索引
	 */
	private int nextIndex = 0;
	/**
	 * 默认的item持续时长，在还未取到每个item速率时使用
	 */
	private int defaultDuration = 15 * 1000;
	/**
	 * item里文字大小
	 */
	private int textSize = 20;
	/**
	 * 允许的最大压入弹幕数量
	 */
	private int maxQueueSize = 30;
	/**
	 * 尚未播放的弹幕
	 */
	private List<BarrageMessage> pendingMessages = Collections.synchronizedList(new ArrayList<BarrageMessage>());
	/**
	 * 是否已经开始
	 */
	private boolean started = false;
	/**
	 * 页面若不显示则不去执行动画，节省资源
	 */
	private boolean visible = true;
	/**
	 * 隐藏状态下是否已经启动过动画
	 */
	private boolean animating;
	/**
	 * 图片获取器
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		// The src of each generated img tag is parsed as an integer drawable resource id. The
		// bounds are set to the drawable's intrinsic size so the span takes up real space.
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			int imgId = Integer.parseInt(source);
			drawable = getResources().getDrawable(imgId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};
	/**
	 * 表明是否正在空闲，无弹幕来的时候不用耗电耗性能计算了
	 */
	private Boolean idle = false;
	/**
	 * 是否首次执行
	 */
	private boolean firstRun = true;

	public BarrageView(Context context) {
		this(context, null);
	}

	public BarrageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BarrageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

	}

	/**
	 * 压入一条弹幕，超过最大数量时丢弃
	 * 
	 * @param barrageMessage
	 */
	public void setData(BarrageMessage barrageMessage) {
		// The size check runs before the add, so the queue can reach maxQueueSize + 1 entries (31
		// with the default 30). Any message pushed beyond that is dropped.
		if (pendingMessages.size() > maxQueueSize) {
			return;
		}
		synchronized (pendingMessages) {
			pendingMessages.add(barrageMessage);
		}
		// A poll is scheduled only on the first push or on the first push after the queue ran dry.
		// Pushes made while polling is already running do not stack extra handler messages.
		if (!started || idle) {
			// 开始或恢复轮询
			handler.sendEmptyMessageDelayed(0, 1 * 1000);
			started = true;
			idle = false;
		}
	}

	/**
	 * 设置可见性
	 * 
	 * @param isVisible
	 */
	public void setVisible(boolean isVisible) {
		visible = isVisible;
		animating = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Recomputes the row count: for example, a measured height of 300 px and a sample line
		// height of 30 px give maxLines 10.
		viewHeight = getMeasuredHeight();
		lineHeight = getLineHeight();
		maxLines = viewHeight / lineHeight;
	}

	/**
	 * 显示下一个item
	 */
	private void showNextItem() {
		// An empty queue marks the view idle and drops pending polls. ScrollHandler then stops
		// rescheduling until setData restarts it.
		if (pendingMessages.size() <= 0) {
			// 没有了，就静置Handler
			idle = true;
			handler.removeMessages(0);
		} else {
			// 取出下一条弹幕
			BarrageItem barrageItem = new BarrageItem();
			// nextIndex is never changed in this class, so it stays 0 and messages are shown in
			// arrival order.
			BarrageMessage barrageMessage = pendingMessages.get(nextIndex);
			// 展示的完整文本
			String fullText = null;
			int type = barrageMessage.getType();
			String name = barrageMessage.getNickname() + ":";
			String content = "";
			TextView tv = new TextView(context);
			tv.setText(name);
			// Type codes 1, 2 and 3 show an icon through imageGetter, and codes 1 and 2 also
			// append the message duration. Any other code is treated as a TextMessage.
			if (type == 1) {
				// 这里先检测音频
				AudioMessage audioMessage = (AudioMessage) barrageMessage;
				// 构建Html内容
				StringBuilder html = new StringBuilder();
				html.append("<img src='");
				html.append(DefaultIcons.default_audio);
				html.append("'/>");
				Spanned spanned = Html.fromHtml(html.toString(), imageGetter, null);
				// fullText uses the Spanned's plain string, so the width measured later counts
				// that string rather than the icon. It also leaves out the duration appended
				// below.
				fullText = name + spanned;
				tv.append(" ");
				tv.append(spanned);
				tv.append(" " + audioMessage.getDuration() + "〞");

			} else if (type == 2) {
				// 这里检测视频
				AudioMessage audioMessage = (AudioMessage) barrageMessage;
				// 构建Html内容
				StringBuilder html = new StringBuilder();
				html.append("<img src='");
				html.append(DefaultIcons.default_video);
				html.append("'/>");
				Spanned spanned = Html.fromHtml(html.toString(), imageGetter, null);
				fullText = name + spanned;
				tv.append(" ");
				tv.append(spanned);
				tv.append(" " + audioMessage.getDuration() + "〞");
			} else if (type == 3) {
				// 这里检测图片
				// 构建Html内容
				StringBuilder html = new StringBuilder();
				html.append("<img src='");
				html.append(DefaultIcons.default_img);
				html.append("'/>");
				Spanned spanned = Html.fromHtml(html.toString(), imageGetter, null);
				fullText = name + spanned;
				tv.append(" ");
				tv.append(spanned);
			} else {
				// 如果不是语音和图片，说明是文本，则使用TextView直接展现即可
				TextMessage textMessage = (TextMessage) barrageMessage;
				// 将制表，换行，回车，全部转化为空格
				content = textMessage.getText().replaceAll("[\\t\\n\\r]", " ");
				tv.append(content);
				fullText = name + content;
			}
			barrageItem.textView = tv;
			// 取出后立即移除，避免重复显示同一条弹幕
			synchronized (pendingMessages) {
				// The message leaves the queue as soon as its view is built. If startScrolling
				// skips it while hidden, it is not shown later.
				pendingMessages.remove(nextIndex);
			}
			// 移除后集合就少一个了，就不需要循环了，直接取0就行

			tv.setTextSize(textSize);
			tv.setTextColor(Color.WHITE);
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			// 初始化弹幕宽度
			barrageItem.width = (int) measureTextWidth(barrageItem, fullText, textSize);

			if (barrageItem.width > AppConfig.maxBarrageWidth) {
				barrageItem.width = AppConfig.maxBarrageWidth;

			}
			// 计算一个文本的到底左边使用的时间
			int containerWidth = getRight() - getLeft() - getPaddingLeft();
			// Once the first slide has fixed pixelsPerMs, every item moves at that speed over
			// containerWidth + width. With a 1000 px container at 0.08 px/ms, a 200 px item takes
			// 15000 ms and a 400 px item takes 17500 ms.
			if (pixelsPerMs > 0) {
				// 有速率了就使用宽高自己计算。每个弹幕文本的长度不同，会造成显示的时间不同
				barrageItem.duration = (int) ((containerWidth + barrageItem.width) / pixelsPerMs);
			} else {
				// 速率不知道默认走自己的
				barrageItem.duration = defaultDuration;
			}
			if (maxLines == 0) {
				viewHeight = getMeasuredHeight();
				lineHeight = getLineHeight();
				maxLines = viewHeight / lineHeight;
			}
			// Every item gets the same 20 px top margin, so all barrages share one row at the top.
			barrageItem.topMargin = 20; // 向下偏移一些，离上边距好看点
			// ScrollHandler measures the gap behind lastItem when deciding whether to release the
			// next message.
			lastItem = barrageItem;
			// 弹出刷新处理
			startScrolling(barrageItem);
		}
	}

	/**
	 * 将弹幕文本控件加入布局并开始滚动
	 * 
	 * @param barrageItem
	 */
	private void startScrolling(final BarrageItem barrageItem) {
		// While hidden, only the first item after setVisible is added and animated. Later items
		// return here with no view.
		if (!visible) {
			if (animating) // 隐藏状态下已经启动过一次动画，不再处理
				return;
			animating = true;
		}
		containerWidth = getRight() - getLeft() - getPaddingLeft();
		// 将文本控件加入到布局中
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_TOP);
		params.topMargin = barrageItem.topMargin;

		addView(barrageItem.textView, params);
		// 动画
		TranslateAnimation transAnimation = createScrollAnimation(barrageItem, containerWidth);
		transAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				// The start time is recorded when drawing actually begins the slide. ScrollHandler
				// measures distance travelled from this moment.
				animStartTime = System.currentTimeMillis();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				barrageItem.textView.clearAnimation();
				removeView(barrageItem.textView); // 动画结束后移除文本控件
			}
		});
		barrageItem.textView.startAnimation(transAnimation);
	}

	/**
	 * 创建弹幕从右向左滚动的动画
	 * 
	 * @param barrageItem
	 *            每一个弹幕
	 * @param containerWidth
	 *            弹幕容器的宽度
	 * @return
	 */
	private TranslateAnimation createScrollAnimation(BarrageItem barrageItem, int containerWidth) {
		// The slide runs from an x offset of containerWidth, just past the right side, to -width,
		// just past the left side. Total travel is therefore containerWidth + width pixels.
		TranslateAnimation animation = new TranslateAnimation(containerWidth, -barrageItem.width, 0, 0);
		animation.setDuration(barrageItem.duration);
		// Only the first item sets the speed. For example, width 200 and container 1000 at the
		// default 15000 ms give 1200 / 15000 = 0.08 px/ms for every later item.
		if (!speedKnown) {
			pixelsPerMs = (barrageItem.width + containerWidth) / (float) barrageItem.duration; // 算出我们要动画的运动总长度,除以持续时间即为速率
			speedKnown = true;
		}
		animation.setInterpolator(new LinearInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * 获得文本宽度,注意使用到的文本大小,保持一致性
	 * 
	 * @param barrageItem
	 * @param text
	 * @param textSize
	 * @return
	 */
	public float measureTextWidth(BarrageItem barrageItem, String text, float textSize) {
		Rect bounds = new Rect();
		// The width comes from the view's own paint, so its text size must already be set, as
		// showNextItem does before calling. The textSize argument does not change the result.
		barrageItem.textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	/**
	 * 用示例文字测量单行的行高
	 * 
	 * @return
	 */
	private int getLineHeight() {
		BarrageItem barrageItem = new BarrageItem();
		String sampleText = sampleTexts[0]; // 用示例文字当作行高依据
		TextView tv = new TextView(context);
		tv.setText(sampleText);
		barrageItem.textView = tv;
		// The line height is taken from the tight glyph bounds of the sample text at lineTextSize
		// 30.
		barrageItem.textView.setTextSize(lineTextSize);
		Rect bounds = new Rect();
		barrageItem.textView.getPaint().getTextBounds(sampleText, 0, sampleText.length(), bounds);
		return bounds.height();
	}

	/**
	 * 每秒检查一次是否可以弹出下一条弹幕
	 * 
	 */
	@SuppressLint("HandlerLeak")
	class ScrollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// lastItem is still null on the first poll, so the distance check is skipped and the
			// first message shows at once.
			if (firstRun) { 
				// 第一次立即执行
				showNextItem();
				firstRun = false;
			} else {
				// The expression reduces to elapsed ms × pixelsPerMs. For example, 4000 ms at 0.08
				// px/ms is 320 px travelled; minus a 100 px width this leaves a 220 px gap, which
				// is at least 200, so the next item is released.
				if (((System.currentTimeMillis() - animStartTime) / 1000f * pixelsPerMs * 1000 - lastItem.width) >= scrollThreshold) { // 已跑出的距离减去自身文本宽度,即最后一条弹幕离开右边界的距离,超过门槛时弹出下一条
					showNextItem();
				}
			}
			// 若还在使用,则回调
			if (!idle) {
				// Polls once a second until showNextItem finds the queue empty and sets idle.
				sendEmptyMessageDelayed(0, 1 * 1000);
			}
		}

	}
}
