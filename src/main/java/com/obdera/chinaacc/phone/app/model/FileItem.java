/*
 * Mutable holder of one file or folder entry: name, full path, parent path, folder flag and an int
 * type.
 */
package com.obdera.chinaacc.phone.app.model;

/**
 * One entry of the file browser.
 */
public class FileItem {

	private String name;
	private String path;
	private String parentPath;
	/**
	 * FileListAdapter adds "/" after the name when this is true.
	 */
	private boolean directory;
	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
