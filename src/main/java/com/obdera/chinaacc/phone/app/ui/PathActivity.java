/*
 * Folder picker for the app's save path. Level 0 lists storage roots; deeper levels list readable,
 * writable subfolders of currentPath. The back key finishes at level 0, returns to the roots from
 * level 1, and trims the last path segment when deeper. selectPath joins currentPath and a folder
 * name, stores it through AppConfig, and returns result code 1. currentPath, level and folders are
 * package-visible so the listeners built with this activity can use them.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.adapter.PathAdapter;
import com.obdera.chinaacc.phone.app.config.AppConfig;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.StorageUtil;
import com.obdera.frame.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 路径选择
 */
public class PathActivity extends BaseActivity {

    private TextView titleView;
    private TextView pathTextView;
    private ListView fileListView;
    private TextView leftButton;
    /**
     * Cached after the first load, so going back to the roots does not query storage again.
     */
    private String[] rootPaths;
    /**
     * The same list backs every PathAdapter created here. loadRoots and listSubFolders both refill
     * it in place.
     */
    List<String> folders;
    String currentPath = "";
    /**
     * 0 means the root list is showing. Each level above 0 is one folder deeper.
     */
    int level = 0;
    private AdapterView.OnItemClickListener itemClickListener = new PathItemClickListener(this);
    private View.OnClickListener backClickListener = new PathBackClickListener(this);

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.path_layout);
    }

    @Override
    protected void initData() {
        folders = new ArrayList<String>();
    }

    @Override
    protected void findViews() {
        // 标题栏
        titleView = (TextView) findViewById(R.id.titlebarTextView);
        // 路径
        pathTextView = (TextView) findViewById(R.id.pathTextView);
        // 文件列表
        fileListView = (ListView) findViewById(R.id.fileListView);
        titleView.setText(R.string.import_path_tab);
        leftButton = (TextView) findViewById(R.id.leftButton);
        leftButton.setVisibility(View.VISIBLE);
        findViewById(R.id.rightButton).setVisibility(View.GONE);
        pathTextView.setText("/");

        loadRoots();
    }

    @Override
    protected void setListeners() {
        fileListView.setOnItemClickListener(itemClickListener);
        leftButton.setOnClickListener(backClickListener);
    }

    @Override
    protected void afterInit() {
    }

    @Override
    protected void release() {
    }

    /**
     * Root paths come from StorageUtil, falling back to StorageUtil.getPaths when that gives null or none.
     * Null or empty entries are skipped. folders is refilled in place, and listSubFolders reuses
     * the same list.
     */
    private void loadRoots() {
        // The StorageUtil instance is queried only while rootPaths is unset.
        if (rootPaths == null) {
            StorageUtil storageUtil = StorageUtil.getInstance(context);
            rootPaths = storageUtil.getStoragePaths();
        }
        if (rootPaths == null || rootPaths.length < 1) {
            rootPaths = StorageUtil.getPaths();
        }
        if (folders != null) {
            folders.clear();
        }
        for (String path : rootPaths) {
            if (StringUtil.isNotNull(path)) {
                String folder = path;
                // On API 19 and above, a root whose "/test" path is not readable is replaced by
                // the app's own files/zip folder under Android/data, for example
                // "/storage/sdcard1/Android/data/<package>/files/zip". If creating that folder
                // fails, the bare root is used instead.
                if (Build.VERSION.SDK_INT >= 19) {// Android4.4需要建立一个非系统文件夹
                    // 判断路径是否可读
                    if (!StorageUtil.isReadable(path + "/test")) {
                        folder = path + "/Android/data/" + context.getPackageName() + "/files/zip";
                        // 新建zip文件夹
                        FileUtil.createFolder(folder);
                        boolean exist = new File(folder).exists();
                        if (!exist) {
                            folder = path;
                        }
                    }
                }
                folders.add(folder);
            }
        }
        if (folders != null) {
            fileListView.setAdapter(new PathAdapter(this, folders));
        }
    }

    final void refreshList() {
        pathTextView.setText(currentPath);
        fileListView.setAdapter(new PathAdapter(PathActivity.this, listSubFolders()));
    }

    /**
     * Returns folder names only, not full paths, for directories that are readable, writable and
     * have no "." in the name. A folder that cannot be listed gives an empty list.
     */
    private List<String> listSubFolders() {
        // Clearing also empties the list held by the current adapter; refreshList sets a new
        // adapter right after.
        if (!folders.isEmpty()) {
            folders.clear();
        }
        File pathDir = new File(currentPath);
        File[] subs = pathDir.listFiles();
        if (subs == null) {
            return folders;
        }
        for (File f : subs) {
            if (!f.isDirectory()) {
                continue;
            }
            String str = f.getName();
            // Names containing a dot are skipped, which covers hidden folders such as ".cache" and
            // names such as "a.b".
            if (!str.contains(".")&&f.canRead()&&f.canWrite()) {
                folders.add(str);
            }
        }
        return folders;
    }

    /**
     * A name starting with '/' is appended as is; otherwise a separator is inserted. Example:
     * currentPath "/sdcard" with "Music" or "/Music" both give "/sdcard/Music". The result code 1
     * is set and the activity finishes even if storing the path throws.
     */
    public void selectPath(String path) {
        try {
            String selectPath =null;
          if(StringUtil.isNotNull(path)&&path.charAt(0)=='/'){
        	  selectPath = currentPath + path;
          }else{
        	  selectPath = currentPath + File.separator + path;
          }
            
            AppConfig.getInstance().setSavePath(selectPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(1, new Intent());
        finish();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (level <= 0) {
				finish();
			} else if (level == 1) {
				pathTextView.setText("/");
				currentPath = "";
				level--;
				loadRoots();
				fileListView.setAdapter(new PathAdapter(this, folders));
			} else {
				// The path is trimmed only if its last '/' is past index 0 and it is longer than 8
				// characters. Example: "/storage/sdcard0/Movies" becomes "/storage/sdcard0" and
				// level drops by one. A short path such as "/mnt/sd" is left unchanged, and level
				// is not changed.
				if (currentPath.contains("/")) {
					int start = currentPath.lastIndexOf("/");
					if (start > 0) {
						try {
							if (currentPath.length() > 8) {
								level--;
								currentPath = currentPath.substring(0,
										currentPath.lastIndexOf("/"));
								refreshList();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Back is consumed in every branch.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
