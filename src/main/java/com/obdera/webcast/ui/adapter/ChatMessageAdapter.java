/*
 * Fills one shared chat_item layout for each message and switches which child views are visible by
 * message type: text, voice button, video button, or image with its text. A status line shows
 * upload progress or failure, and failed voice or video messages get a retry button. Because rows
 * are recycled, every getView sets each child's visibility, tags and status again, so nothing
 * carries over from the message the row showed before.
 */
package com.obdera.webcast.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.webcast.R;
import com.obdera.webcast.ui.vo.AudioMessage;
import com.obdera.webcast.ui.vo.BarrageMessage;
import com.obdera.webcast.ui.vo.ImageMessage;
import com.obdera.webcast.ui.vo.TextMessage;

import java.util.List;

/**
 * The chat list: text, voice, video and image messages with name, time and upload state. Media views carry
 * their list position as tag (MainScene's audioClick/videoClick/imgClick1), retry buttons the message.
 */
public class ChatMessageAdapter extends BaseAdapter {

	private final List<BarrageMessage> messages;
	private final LayoutInflater inflater;

	public ChatMessageAdapter(List<BarrageMessage> messages, LayoutInflater inflater) {
		this.messages = messages;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row can come from any message type. That is why every visibility and the
		// status below are reset, never left as they were.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.chat_item, parent, false);
		BarrageMessage message = messages.get(position);
		int type = message.getType();
		((TextView) view.findViewById(R.id.chat_name)).setText(message.getNickname() + "  " + message.getTime());
		TextView text = (TextView) view.findViewById(R.id.chat_text);
		Button audio = (Button) view.findViewById(R.id.chat_audio);
		Button video = (Button) view.findViewById(R.id.chat_video);
		ImageView image = (ImageView) view.findViewById(R.id.chat_image);
		// Type 3 keeps the text view visible so that an image's prefix and suffix show with the
		// thumbnail.
		text.setVisibility(type == 0 || type == 3 ? View.VISIBLE : View.GONE);
		audio.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		video.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
		image.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
		// Media views get the row position as tag, but the retry buttons below get the message
		// object itself.
		audio.setTag(position);
		video.setTag(position);
		image.setTag(position);
		if (type == 0) {
			text.setText(((TextMessage) message).getText());
		} else if (type == 3) {
			ImageMessage imageMessage = (ImageMessage) message;
			text.setText(empty(imageMessage.getPrefix()) + empty(imageMessage.getSuffix()));
			ImageLoader.getInstance().displayImage(imageMessage.getThumbnailUrl(), image);
		} else {
			String seconds = ((AudioMessage) message).getDuration() + "〞";
			audio.setText(seconds);
			video.setText(seconds);
		}
		TextView status = (TextView) view.findViewById(R.id.chat_status);
		int state = message.getStatus();
		// Status 1 formats the progress into the uploading string, and -1 shows the failure text.
		// Any other value, such as 2 for uploaded, clears the line.
		if (state == 1) {
			status.setText(view.getContext().getString(R.string.classroom_uploading, message.getProgress()));
		} else if (state == -1) {
			status.setText(R.string.classroom_upload_failed);
		} else {
			status.setText("");
		}
		Button retryAudio = (Button) view.findViewById(R.id.chat_retry_audio);
		Button retryVideo = (Button) view.findViewById(R.id.chat_retry_video);
		// A retry button shows only for a failed upload of its own kind: voice for type 1, video
		// for type 2.
		retryAudio.setVisibility(state == -1 && type == 1 ? View.VISIBLE : View.GONE);
		retryVideo.setVisibility(state == -1 && type == 2 ? View.VISIBLE : View.GONE);
		retryAudio.setTag(message);
		retryVideo.setTag(message);
		return view;
	}

	/**
	 * Replaces null with an empty string, so a missing prefix or suffix does not print as the text
	 * "null".
	 */
	private static String empty(String s) {
		return s == null ? "" : s;
	}
}
