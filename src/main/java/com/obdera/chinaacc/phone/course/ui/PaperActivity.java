package com.obdera.chinaacc.phone.course.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.File;

/**
 * A document lecture (lecture type 3): its page from the downloaded folder when there is one,
 * else from the course ware's address (cwareUrl/paper/{videoID}.html); titled with its name.
 */
public class PaperActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString("videoName"));
		WebView web = new WebView(this);
		setContentView(web);
		String path = extras.getString("downloadPath");
		File local = path == null ? null : new File(path, extras.getString("videoID") + ".html");
		web.loadUrl(local != null && local.isFile() ? "file://" + local.getAbsolutePath()
				: extras.getString("cwareUrl") + "/paper/" + extras.getString("videoID") + ".html");
	}
}
