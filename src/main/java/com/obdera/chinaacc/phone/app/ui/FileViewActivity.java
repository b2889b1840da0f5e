/*
 * Browses the files under the cdel folder of external storage as a list; back goes up one
 * directory and closes the screen once it is at the root. findViews prepares the prefs, loads the
 * root listing into currentFiles and hands it to FileListAdapter. The item, long-click, back and
 * delete-confirm listeners are given this activity and work through loadFiles, goBack,
 * showDeleteDialog and the shared fields. goBack reads parentStack at historyIndex - 1 to pick the
 * item whose parent directory it loads.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.adapter.FileListAdapter;
import com.obdera.chinaacc.phone.app.model.FileItem;
import com.obdera.chinaacc.phone.app.ui.widget.ConfirmDialog;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileViewActivity extends BaseActivity {
	private ListView listView;
	private TextView titleView;
	private View titleBar;
	private TextView leftButton;
	private TextView rightButton;
	private String rootPath;

	/**
	 * loadFiles replaces this list with a new ArrayList on each call, which is why the casts to
	 * ArrayList for the adapter hold.
	 */
	List<FileItem> currentFiles;
	List<FileItem> parentStack;
	String currentPath;
	FileListAdapter fileAdapter;
	FileItem currentItem;

	/**
	 * List type preference. It is set to 1 on first run, and loadFiles passes it to
	 * FileUtil.listFiles.
	 */
	private final String prefsName = "GUGLE_FILE";
	private final String listTypeKey = "LIST_TYPE";
	private SharedPreferences prefs = null;
	/**
	 * Number of parentStack entries goBack can still step back through; each step back decreases
	 * it by one.
	 */
	int historyIndex = 0;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.fileviewactivity);
	}

	@Override
	protected void initData() {
		currentItem = new FileItem();
		parentStack = new ArrayList<FileItem>();
	}

	@Override
	protected void findViews() {
		listView = (ListView) findViewById(R.id.file_list_view);
		titleBar = findViewById(R.id.file_title);
		leftButton = (TextView) titleBar.findViewById(R.id.leftButton);
		rightButton = (TextView) titleBar.findViewById(R.id.rightButton);
		titleView = (TextView) titleBar.findViewById(R.id.titlebarTextView);
		rightButton.setVisibility(View.GONE);

		titleView.setText("查看文件");
		ViewUtil.expandTouchArea(leftButton, 80, 80, 80, 80);
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/cdel";
		currentPath = rootPath;
		initPrefs();
		// The listing must be loaded before the adapter is given currentFiles, otherwise the list
		// would be null.
		loadFiles(rootPath);
		fileAdapter = new FileListAdapter(this);
		fileAdapter.setData((ArrayList<FileItem>) currentFiles);
		fileAdapter.notifyDataSetChanged();
		listView.setAdapter(fileAdapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
	}

	@Override
	protected void setListeners() {
		leftButton.setOnClickListener(new FileBackClickListener(this));
	}

	@Override
	protected void loadData() {
	}

	private AdapterView.OnItemLongClickListener itemLongClickListener = new FileItemLongClickListener(
			this);

	private AdapterView.OnItemClickListener itemClickListener = new FileItemClickListener(
			this);

	/**
	 * 删除文件的弹出框
	 * 
	 * @param file
	 *            文件路径
	 */
	final void showDeleteDialog(final String file) {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		// The dialog is shown before getViews is read; only the confirm button gets a listener
		// here, which performs the deletion of the given file.
		dialog.show();

		final ConfirmDialog.ConfirmDialogViews views = dialog.getViews();
		views.messageText.setText("确定删除文件" + file);
		views.confirmButton.setText("确定");
		views.cancelButton.setText("取消");
		views.confirmButton.setOnClickListener(new ConfirmDeleteClickListener(this, file,
				dialog));
	}

	private void initPrefs() {
		if (prefs == null) {
			prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
		// -1 marks a missing value, so the default is written only once.
		int viewType = prefs.getInt(listTypeKey, -1);
		if (-1 == viewType) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(listTypeKey, 1);
			editor.commit();
		}
	}

	final void goBack() {
		// At the root it finishes. Otherwise, with historyIndex 2, the item at index 1 becomes
		// current and the index drops to 1; at 0 the parent of the same current item is loaded
		// again. Any exception leaves the listing as it was.
		if (rootPath.equals(currentPath)) {
			finish();
		} else {
			if (historyIndex > 0) {
				currentItem = parentStack.get(historyIndex - 1);
				historyIndex--;
			}
			try {
				currentPath = currentItem.getParentPath();
				loadFiles(currentPath);
				fileAdapter.setData((ArrayList<FileItem>) currentFiles);
				fileAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Every key returns false without calling super, so the back key is handled only
			// through goBack.
			goBack();
		}
		return false;
	}

	final void loadFiles(String filepath) {
		// Builds one FileItem per entry with its name, absolute path, parent path and directory
		// flag, in the order FileUtil.listFiles returns them with the saved list type (default 1).
		// The type, worked out from the file name, is set only for files.
		currentFiles = new ArrayList<FileItem>();
		File f = new File(filepath);
		File[] files = FileUtil.listFiles(f, prefs.getInt(listTypeKey,
				1), false);
		for (File file : files) {
			FileItem item = new FileItem();
			String fname = file.getName();
			int tp = FileUtil.getFileType(fname);
			item.setName(fname);
			item.setPath(file.getAbsolutePath());
			item.setParentPath(file.getParent());
			item.setDirectory(file.isDirectory());
			if (!file.isDirectory()) {
				item.setType(tp);
			}
			currentFiles.add(item);
		}
	}
}
