/*
 * Holds the data of an image chat message: type fixed to 3, local path, display size, the full and
 * thumbnail URLs, and the text before and after the image. ChatMessageAdapter shows the thumbnail
 * URL and the prefix and suffix, with null text shown as empty.
 */
package com.obdera.webcast.ui.vo;

/** An image chat message (type 3): local path, full and thumbnail URLs, display size, text around the tag. */
public class ImageMessage extends BarrageMessage {
	private float width;
	private float height;
	private String path;
	private String fileUrl;
	private String thumbnailUrl;
	private String prefix;
	private String suffix;

	public ImageMessage() {
		// Setting type 3 here sends the message to the adapter's image branch without any caller
		// setting the type.
		setType(3);
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Stored under fileUrl but read back through getImageUrl. No getFileUrl exists.
	 */
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	/** The full image's URL. */
	public String getImageUrl() {
		return fileUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * The adapter joins prefix and suffix directly into one text, adding no space between them.
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
