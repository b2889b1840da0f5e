/*
 * Long-press handler for the file browser that passes the tapped entry's path to the screen's
 * delete dialog.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press asks to delete the entry.
 */
class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private final FileViewActivity activity;

	FileItemLongClickListener(FileViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		activity.showDeleteDialog(activity.currentFiles.get(position).getPath());
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}
