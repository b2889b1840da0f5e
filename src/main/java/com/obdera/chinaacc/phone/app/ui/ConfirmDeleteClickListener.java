/*
 * Removes the path through FileUtil.deleteDir and closes the dialog. It then lists the activity's
 * current folder again and gives the adapter the new list to redraw.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.view.View;

import com.obdera.chinaacc.phone.app.model.FileItem;
import com.obdera.chinaacc.phone.app.ui.widget.ConfirmDialog;
import com.obdera.frame.util.FileUtil;

import java.util.ArrayList;

/**
 * Confirmed: deletes the entry (a folder with all it holds) and relists the folder.
 */
class ConfirmDeleteClickListener implements View.OnClickListener {

	private final FileViewActivity activity;
	private final String file;
	private final ConfirmDialog dialog;

	ConfirmDeleteClickListener(FileViewActivity activity, String file, ConfirmDialog dialog) {
		this.activity = activity;
		this.file = file;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		FileUtil.deleteDir(file);
		dialog.dismiss();
		// The folder is listed again before the adapter takes currentFiles, so the adapter gets
		// the list read after the delete.
		activity.loadFiles(activity.currentPath);
		activity.fileAdapter.setData((ArrayList<FileItem>) activity.currentFiles);
		activity.fileAdapter.notifyDataSetChanged();
	}
}
