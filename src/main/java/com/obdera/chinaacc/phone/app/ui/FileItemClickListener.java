/*
 * Item click handler for the file browser that either steps into a folder, updating the screen's
 * history and list, or hands a file to another app.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.obdera.chinaacc.phone.app.model.FileItem;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * A folder opens in the browser (remembered for back); a file opens in an app that views its type.
 */
class FileItemClickListener implements AdapterView.OnItemClickListener {

	private final FileViewActivity activity;

	FileItemClickListener(FileViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileItem item = activity.currentFiles.get(position);
		if (item.isDirectory()) {
			// Entries past historyIndex are dropped before the push, so afterwards the stack size
			// equals historyIndex: [A,B,C] at index 2 becomes [A,B,D] at index 3.
			while (activity.parentStack.size() > activity.historyIndex) {
				activity.parentStack.remove(activity.parentStack.size() - 1);
			}
			activity.parentStack.add(item);
			activity.historyIndex++;
			activity.currentItem = item;
			activity.currentPath = item.getPath();
			activity.loadFiles(item.getPath());
			activity.fileAdapter.setData((ArrayList<FileItem>) activity.currentFiles);
			activity.fileAdapter.notifyDataSetChanged();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(item.getPath())), FileUtil.getMimeType(item.getType()));
		// startActivity throws when no app handles the type, which becomes a toast instead of a
		// crash.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			ToastUtil.show(activity, "没有可以打开此文件的应用");
		}
	}
}
