/*
 * Handler that renders the strings LogThread left in portal and member as a small HTML page; what
 * 1 picks the reported line.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the network check's result in the screen's page.
 */
class NetWorkHandler extends Handler {

	private final NetWorkActivity activity;

	NetWorkHandler(NetWorkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		String html = "<html><body><p>门户服务器：" + activity.portal + "</p><p>会员服务器：" + activity.member
				+ "</p><p>" + (msg.what == 1 ? "检测结果已上报" : "检测结果上报失败") + "</p></body></html>";
		// The markup is inline, so no base URL is given.
		activity.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
