package com.obdera.chinaacc.phone.exam.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.chinaacc.phone.faq.ui.TouchActivity;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.lib.codec.EscapeUtil;
import com.obdera.frame.crypto.HashUtil;
import com.obdera.lib.util.FileDownloader;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ExamView extends WebView{
	private Context context;
	private TouchListener touchListener;
	private JavaScriptInterface jsInterface;
	/**
	 * Message 1 retries loadContent and message 2 retries loadParent, each with msg.obj as the
	 * text. Each retry checks pageLoaded again, so the text is only delivered once the page has
	 * finished.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadContent(msg.obj.toString());
				break;
			case 2:
				loadParent(msg.obj.toString());
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Set only in onPageFinished. Until it is true, content calls are deferred rather than run
	 * against a page that is not ready.
	 */
	private boolean pageLoaded=false;
	
	public ExamView(Context context) {
		super(context);
		this.context=context;
		init();
	}

	public ExamView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}

	public ExamView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		init();
	}

	public void  init(){
		 WebSettings webSettings = getSettings();
		 webSettings.setJavaScriptEnabled(true);
		 webSettings.setSaveFormData(false);
		 webSettings.setSavePassword(false);
		 webSettings.setSupportZoom(true);
		 setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		 setWebViewClient(new PageWebViewClient());
		 setWebChromeClient(new AlertChromeClient());
		 jsInterface=new JavaScriptInterface();
		 // The page script and the injected click handler reach JavaScriptInterface as
		 // window.demo.
		 addJavascriptInterface(jsInterface, "demo");
		 // The load is asynchronous, so pageLoaded stays false until
		 // PageWebViewClient.onPageFinished runs.
		 loadUrl("file:///android_asset/ExamView.html");
		 String imagePath = "";
		 try {
			imagePath = ConfigManager.getInstance().getProperties().getProperty("imagepath");
		} catch (Exception e) {
			e.printStackTrace();
		}
		 // If the "imagepath" property is missing, empty, or throws, the folder name is "Android",
		 // giving a path such as <external storage>/Android. The image cache and openImage both
		 // build file names under this path.
		 String imageDirName=TextUtils.isEmpty(imagePath) ? "Android" : imagePath;
		 imageDir = Environment.getExternalStorageDirectory().getPath() + File.separator + imageDirName;
	 }
	 
	 /**
	  * js调java方法
	  */
	 final class JavaScriptInterface{
			/**
			 * 供js调用
			 */
			public void clickOnAndroid(){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
					}
				});
			}
			
			/**
			 * js，解析unicode编码字符串，回调入口
			 * @param str 经过unicode编码的字符串
			 * @return normal string 解码后的字符串
			 */
			@android.webkit.JavascriptInterface
			public String unescape(String str){
				// If decoding throws, the page receives an empty string instead of an exception.
				String normal = "";
				try {
					 normal = EscapeUtil.unescape(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return normal;
			}
			
			/**
			 * 打开图片
			 * @param imagePath
			 */
			@android.webkit.JavascriptInterface
			public void openImage(String imagePath){
				System.out.println(imagePath);
				//如果是网络图片,则判断是否sd卡有缓存的转换成gif静态图片，如果有则用转换的图片
				if(imagePath.contains("http://")){
					String tag = HashUtil.hash(imagePath);
	            	String filePath = imageDir + "/" + tag + ".gif";
	            	File file=new File(filePath);
	            	if(file.isFile()){
	            		imagePath=filePath;
	            	}
				}
				Intent intent = new Intent();
				intent.putExtra("image", imagePath);
				intent.setClass(context, TouchActivity.class);
				context.startActivity(intent);
				System.out.println(imagePath);
				
			}
	 }
		
	 final class AlertChromeClient extends WebChromeClient {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// The alert is confirmed at once and true is returned, so the page continues and
				// no dialog is shown.
				result.confirm();
				return true;
			}
			
		}
	 class PageWebViewClient extends WebViewClient{
			
			@Override
			public void onPageFinished(WebView view, String url) {
				 super.onPageFinished(view, url);
				 // Content calls made after this point run immediately, and retries that are still
				 // queued will find the flag set.
				 pageLoaded=true;
			}
			// The WebView asks here off the UI thread and shows what is returned in place of the url.
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				Logger.log("ExamView", "thread:" + Thread.currentThread());
				Logger.log("ExamView", "ExamView---image------url:" + url);
				//如果是网络图片，则判断sd卡是否有缓存的图片，有则使用缓存，没有则下载到本地后使用
				if(url.contains("http://")){
					String tag = HashUtil.hash(url);
	            	String filePath = imageDir + "/" + tag + ".gif";
	            	if(new File(filePath).isFile()){
	            		url="file://" + filePath;
	            	}else{
	            		
	            		//判断网络和存储，可用时读取网路图片并且存入本地
						if(NetUtil.isNetworkAvailable(context)&&StorageUtil.isSdCardAvailable()){
							boolean result = FileDownloader.download(url, filePath);
							if(result){//读取完成
								url = "file://" + filePath;
							}
								 
						}
	            	}
	            	
					Logger.log("ExamView", "ExamView---image------url:" + url);
					if(url.startsWith("file://")){
						try {
							return new WebResourceResponse("image/gif", null, new FileInputStream(filePath));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				return super.shouldInterceptRequest(view, url);
			}
		        
		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        	return super.shouldOverrideUrlLoading(view, url);
		        }
		        
		        @Override
		        public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        	// JavaScript is switched on again for every page start, so setContent,
		        	// setParent, and the injected script can run.
		        	view.getSettings().setJavaScriptEnabled(true);
		        	super.onPageStarted(view, url, favicon);
		        }
		        @Override
		        public void onReceivedError(WebView view, int errorCode,
		        		String description, String failingUrl) {
		        	super.onReceivedError(view, errorCode, description, failingUrl);
		        }
	    }
	 
	 /**
	  * 加载文本到html页面上；页面未加载完时延迟重试
	  * 
	  * @param content
	  *            要加载的文本
	  */
	 public void loadContent(String content) {
			// The text is escaped with EscapeUtil before it is placed inside the single-quoted
			// JavaScript argument. Click binding runs after it, so images in the new content get
			// handlers.
			if (pageLoaded) {
				loadUrl("javascript:setContent('" + EscapeUtil.escape(content) + "')");
				addImageClickListner();
			}else{
				Message msg=handler.obtainMessage(1,content);
				// Message 1 carries the same text. Calls made before the page finishes queue one
				// retry each and are replayed in order.
				handler.sendMessageDelayed(msg, 100);
			}
			 
    }
	 
	 private String imageDir;
	 
	 /**
	  * 通过setParent加载文本到html页面上；页面未加载完时延迟重试
	  */
	 public void loadParent(String content){
			if (pageLoaded) {
				loadUrl("javascript:setParent('" + EscapeUtil.escape(content) + "')");
				addImageClickListner();
			}else{
				Message msg=handler.obtainMessage(2,content);
				handler.sendMessageDelayed(msg, 100);
			}
	   }

	    // 注入js函数监听
	 private void addImageClickListner() {
		 // Each img's onclick is set to window.demo.openImage(this.src). Running the script again
		 // after new content replaces the old handlers instead of adding more.
		 loadUrl("javascript:(function(){"
					+ "var objs = document.getElementsByTagName(\"img\"); "
					+ "for(var i=0;i<objs.length;i++)  "
					+ "{    objs[i].onclick=function()  "
					+ "    {        "
					+ "  window.demo.openImage(this.src);    "
					+ "  }  " + "}" + "})()");
	 }
	 
	 @Override
	 public boolean onInterceptTouchEvent(MotionEvent ev) {
	 	// The same down and up events are reported here and in onTouchEvent, so a listener can
	 	// receive a call from both for one gesture.
	 	switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (touchListener != null) {
				touchListener.onTouchDown();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchListener != null) {
				touchListener.onTouchUp();
			}
			break;
		}
	 	return super.onInterceptTouchEvent(ev);
	 }
	 
	 @Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (touchListener != null) {
				touchListener.onTouchDown();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchListener != null) {
				touchListener.onTouchUp();
			}
			break;
		}
		return  super.onTouchEvent(ev);
	}
	 
	 public void setOnExamViewTouchEvent(TouchListener listener) {
		 // Passing null stops all TouchListener callbacks, since each call site checks for null.
		 touchListener = listener;
	 }
	 
	public interface TouchListener {
		public void onTouchDown();
		public void onTouchUp();
	}
	 
}
