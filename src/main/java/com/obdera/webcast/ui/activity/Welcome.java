/*
 * Runs the loading screen that joins a live class in a fixed chain of callbacks, each step
 * starting the next only when it succeeds. It checks the purchase (skipped for course codes
 * starting with "zb_"), then loads the room and the socket server address. It connects the socket,
 * fetches a login key, connects to the socket URL and sends a login message. When the server
 * echoes this user's login, it loads user data and the online list, and also the course info when
 * no teacher is online. Results go into AppConfig and DataStore, and the progress bar climbs from
 * 1% to 93%. Any failing step ends the screen with result code 4; reaching MainScene hands its
 * result back to the caller.
 */
package com.obdera.webcast.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.frame.log.Logger;
import com.obdera.webcast.R;
import com.obdera.webcast.config.AppConfig;
import com.obdera.webcast.config.ApiUrl;
import com.obdera.webcast.common.CommandCodes;
import com.obdera.webcast.common.DataStore;
import com.obdera.webcast.net.HttpClient;
import com.obdera.webcast.util.CryptoHelper;
import com.obdera.webcast.ui.util.SocketManager;
import com.obdera.webcast.ui.vo.OnlineUser;
import com.obdera.webcast.ui.vo.TeacherInfo;
import com.obdera.webcast.ui.websocket.SocketIntents;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends Activity implements SocketManager.OnConnectListener {
	/**
	 * Guards gotoMain, which can be reached from more than one path, so MainScene is started at
	 * most once for this screen.
	 */
	private Boolean mainStarted = false;
	private String loginTime;
	/**
	 * Built by loadSocketServer and read later in requestLoginKey, so it must be set before
	 * SocketManager.connect is called.
	 */
	private String socketUrl;

	private ProgressBar progressBar;
	private TextView descText;

	/**
	 * One receiver handles all three socket actions; its branches tell them apart by the intent
	 * action.
	 */
	private SocketEventReceiver socketReceiver;
	private IntentFilter websocketFilter;
	IntentFilter socketSuccessFilter;
	IntentFilter socketTimeoutFilter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_layout);

		// The login time is sent as the t parameter and is part of the signature in checkPurchase
		// and loadRoomInfo.
		loginTime = getIntent().getStringExtra("loginTime");
				
		progressBar = (ProgressBar) findViewById(R.id.id_loading);
		progressBar.setMax(100);
		descText = (TextView) findViewById(R.id.loadingDesc);
		// Starts the whole loading chain; every later step is started from a callback of the step
		// before it.
		checkPurchase();
		progressBar.setProgress(1);
		descText.setText(getResources().getString(R.string.loading_desc) + "1%");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with registration in onResume, so socket broadcasts that arrive while the screen
		// is paused are not handled here.
		unregisterReceiver(socketReceiver);
	}
	@Override
	public void onResume() {
		super.onResume();
		registerSocketReceivers();
	}
	
	/**
	 * Result code 4 tells whoever started this screen that loading failed; every error path in the
	 * chain ends here.
	 */
	private void exitWithFailure(){
		setResult(4);
		this.finish();
	}
	
	/**
	 * The receiver and filters are created lazily and reused, so each onResume registers the same
	 * receiver object again after onPause unregistered it.
	 */
	private void registerSocketReceivers() {
		if (socketReceiver == null) {
			socketReceiver = new SocketEventReceiver();
		}
		if (websocketFilter == null) {
			websocketFilter = new IntentFilter("com.app.websocketBroadcast");
		}
		SocketIntents.registerAppReceiver(this, socketReceiver, websocketFilter);

		if (socketSuccessFilter == null) {
			socketSuccessFilter = new IntentFilter("socket_connect_succ");
		}
		SocketIntents.registerAppReceiver(this, socketReceiver, socketSuccessFilter);

		if (socketTimeoutFilter == null) {
			socketTimeoutFilter = new IntentFilter("socket_connect_outTimes");
		}
		SocketIntents.registerAppReceiver(this, socketReceiver, socketTimeoutFilter);

	}

	/**
	 * check current has class to watch
	 */
	private void checkPurchase() {
		// Only a course code that starts with "zb_" skips the purchase request and goes straight
		// to loading the room.
		if (AppConfig.courseCode.indexOf("zb_") == 0) {
			loadRoomInfo();
		} else {
			// The signature input is the course code, login time and user id, followed by a fixed
			// suffix; the same values are sent in the query so the server can rebuild it.
			String keyStr = AppConfig.courseCode + loginTime + AppConfig.userId
					+ "SIGN_SALT_PLACEHOLDER";
			String keyMd5 = CryptoHelper.sign(keyStr, 16);

			String url = ApiUrl.CHECK_BUY + "?coursecode="
					+ AppConfig.courseCode + "&userID=" + AppConfig.userId
					+ "&t=" + loginTime + "&key=" + keyMd5;
			HttpClient.get(url, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					Log.i("checkBuyClass-->>", responseString.trim());
					// Only a body of exactly "1", after trimming, continues the chain; any other
					// body leaves the screen at its current progress.
					if (responseString.trim().equals("1")) {
						loadRoomInfo();
						progressBar.setProgress(15);
						descText.setText(getResources().getString(R.string.loading_desc) + "15%");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Log.i("checkBuyClass-->>", "onFailure");
					exitWithFailure();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					Log.i("checkBuyClass-->>", "onFinish");
				}
			});

		}
	}

	/**
	 * load room info
	 */
	private void loadRoomInfo() {
		// Set before the request, so classRest already holds 1 while the room info is loading.
		AppConfig.classRest = 1;
		// Signed over user id, user name, course code and login time, in that order, followed by
		// the fixed suffix.
		String keyStr = AppConfig.userId + AppConfig.userName
                + AppConfig.courseCode + loginTime + "SIGN_SALT_PLACEHOLDER";
        String keyMd5 = CryptoHelper.sign(keyStr, 16);
        
        String url = ApiUrl.ROOM_INFO + "?coursecode=" + AppConfig.courseCode
                + "&userId=" + AppConfig.userId + "&username="
                + AppConfig.userName + "&t=" + loginTime + "&key=" + keyMd5;
		HttpClient.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The numeric fields arrive as strings and go through Integer.parseInt, so a
                    // non-numeric value throws NumberFormatException, which the second catch turns
                    // into a failure exit.
                    if(response.getInt("rtn") == 1){
                    	AppConfig.classRest = Integer.parseInt(response.getString("classRest"));
                    	AppConfig.roomMode = Integer.parseInt(response.getString("roommode"));
                    	AppConfig.roomId = String.valueOf(response.getInt("roomid"));
                        AppConfig.stuHasSpeak = response.getString("stuHasSpeak");
                        AppConfig.shutUpTag = Integer.parseInt(response.getString("shutuptag"));
 
                    	// The socket server is loaded only after AppConfig.roomId is set, because
                    	// the later login steps read it.
                    	loadSocketServer();
                    	progressBar.setProgress(33);
						descText.setText(getResources().getString(R.string.loading_desc) + "33%");
                    }else{
                    	Log.i("getRoomInfo--->>","error!!");
                    	exitWithFailure();
                    }
                }catch(JSONException e){
                    exitWithFailure();
                }catch(Exception e)
                {
                    exitWithFailure();
                } 
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("getRoomInfo--->>","onFailure");
                exitWithFailure();
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("getRoomInfo--->>","onFinish");
            }
		});
	}
	
	/**
	 * send request login key
	 */
	@Override
	public void onSocketConnected() {
		// Called by SocketManager once the first connection is up; the login key must be fetched
		// before the socket URL connection is opened.
		requestLoginKey();
	}

	private void requestLoginKey() {
		// The time from SocketManager is both signed and sent as t, so both sides use the same
		// value.
		String currentTime = String.valueOf(SocketManager.getTime());
        String keyStr = AppConfig.userName + AppConfig.userType + "login_act"
                + AppConfig.roomId + AppConfig.sid +"SIGN_SALT_PLACEHOLDER" + currentTime;
        String keyMd5 = CryptoHelper.sign(keyStr , 32);

        String url = ApiUrl.LOGIN + "?sid=" + AppConfig.sid + "&userName="
                + AppConfig.userName + "&roomID=" + AppConfig.roomId
                + "&userType=" + AppConfig.userType + "&act=login_act&t="
                + currentTime + "&key=" + keyMd5;
		HttpClient.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    String t = response.getString("t");

                    // Starts with the separator so it can be appended straight onto the login
                    // message. For a key "k", t "7" and suffix "s" this gives "|:|k|:|7|:|s".
                    AppConfig.loginKey = "|:|"+response.getString("key") + "|:|" + t
                            + "|:|" + AppConfig.loginSuffix;

                    // Connects to the socket URL built in loadSocketServer; the receiver's
                    // "socket_connect_succ" branch then sends the login message.
                    sendBroadcast(SocketIntents.connectIntent(Welcome.this, socketUrl));
                } catch (Exception e) {
                    Log.d("获取长连接加密key异常--》》", "异常。。。。。", e);
                    exitWithFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                exitWithFailure();
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
            }
		});
	}
	
	/**
	 * load socket server
	 */
	private void loadSocketServer() {
		HttpClient.get(ApiUrl.API_BASE + ApiUrl.SOCKET_SERVER,
				new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            JSONObject errorString = response.getJSONObject("errorstring");
                            socketUrl = "ws://" + errorString.getString("serverroot") + ":" + errorString.getString("wsport");
                            // Connects only after socketUrl is stored, because onSocketConnected
                            // leads to requestLoginKey, which reads it.
                            SocketManager.connect(Welcome.this);
                            
                            progressBar.setProgress(42);
                            descText.setText(getResources().getString(R.string.loading_desc) + "42%");
                        }catch(Exception e){
                            Log.d("长连接异常--》》", "异常。。。。。", e);
                            exitWithFailure();
                        }
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Toast.makeText(Welcome.this, "分配长连接服务器失败！", Toast.LENGTH_LONG).show();
                        exitWithFailure();
                    }
                    
                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the MainScene launch from gotoMain. Its result code is passed on
		// unchanged to this screen's caller, and this screen then closes.
		if(requestCode == 1){
			setResult(resultCode);
			this.finish();
		}
	}

	/**
	 * load user info
	 */
	private void loadUserInit() {
		// The current time in milliseconds is sent as hs; nothing else in this method uses it.
		long t = new Date(System.currentTimeMillis()).getTime();
        String url = ApiUrl.API_BASE + ApiUrl.ADD_USER + "?csid=" + AppConfig.roomId + "&hs=" + t;
		HttpClient.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int ret = response.getInt("ret");
                    Log.d("adduser-->>", response.toString());
                    if(ret == 1){
                        JSONObject errorString = response.getJSONObject("errorstring");
                        
                        // An empty documentbookid or documentcurnum is stored as 0; any other
                        // value must parse as an int, or the JSONException leads to a failure
                        // exit.
                        AppConfig.docId = (errorString.getString("documentbookid").equals("")? 0 : errorString.getInt("documentbookid"));
                        // String.replace swaps every "upload" in the URL for "mobile", not just
                        // the first one.
                        AppConfig.docUrl = errorString.getString("documentbookurl").replace("upload", "mobile");
                        AppConfig.documentDocName = errorString.getString("documentdocname");
                        AppConfig.currentPage = (errorString.getString("documentcurnum").equals("")? 0 : errorString.getInt("documentcurnum"));
                        AppConfig.videoFmsRes = errorString.getString("videofmsres");
                        // Needs videoFmsRes to have a "/" after the host, since extractHost cuts
                        // there.
                        AppConfig.videoHost = extractHost(AppConfig.videoFmsRes);
                        
                        // The online list is loaded only after roomId and the document fields are
                        // stored.
                        loadOnlineUsers();
                        progressBar.setProgress(77);
                        descText.setText(getResources().getString(R.string.loading_desc) + "77%");
                    } else {
                        exitWithFailure();
                    }
                } catch (JSONException e1) {
                    exitWithFailure();
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("getUserInitInfo-->>", "onFailure");
                exitWithFailure();
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
            }
		});
	}
	
	private String extractHost(String url){
		String child = url.substring(url.indexOf("//")+2);
		child = child.substring(0, child.indexOf("/"));
		
		if(child.indexOf(":") != -1){
			return child;
		}else{
			return child + ":" + AppConfig.defaultPort;
		}
	}

	private void loadOnlineUsers() {
		// Reset before the request, so a teacher flag left over from an earlier load cannot skip
		// the course info step.
		AppConfig.teacherOnline = false;
		HttpClient.get(ApiUrl.API_BASE + "onlineUserList.shtm?csid="
				+ AppConfig.roomId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getInt("ret") == 1) {
                        AppConfig.onlineNum = response.getInt("onlinenum");
                        // An online count of zero is treated as a failure, even though ret is 1.
                        if (AppConfig.onlineNum == 0) {
                            exitWithFailure();
                            return;
                        }
                        
                        ArrayList<OnlineUser> onlineUsers = new ArrayList<OnlineUser>();
                        JSONArray errorString = response.getJSONArray("errorstring");
                        JSONObject user = null;
                        // The loop keeps going after finding a teacher, so every user is still
                        // added to the list. clientid is optional and is read only when present.
                        for (int i = 0; i < errorString.length(); i++) {
                            user = errorString.getJSONObject(i);
                            OnlineUser u = new OnlineUser();
                            u.userType = user.getString("usertype");
                            u.userName = user.getString("username");
                            onlineUsers.add(u);
                            // user type "3" marks the teacher
                            if (u.userType.equals("3")) {
                                AppConfig.teacherOnline = true;
                                if(user.has("clientid"))
                                	AppConfig.teacherClientId = user.getString("clientid");
                            }
                        }
                        
                        DataStore.saveOnlineUsers(onlineUsers);
                        // The course info is loaded only when no teacher is online; otherwise
                        // MainScene is opened at once. Both paths pass through gotoMain.
                        if (!AppConfig.teacherOnline) {
                        	loadCourseInfo();
                        } else {
                        	Logger.log("Welcome", "1");
                            gotoMain();
                        }
                        progressBar.setProgress(89);
                        descText.setText(getResources().getString(R.string.loading_desc) + "89%");
                    }
                } catch (JSONException e) {
                	// A malformed online list does not end the screen; it falls back to loading
                	// the course info, which can still open MainScene.
                	loadCourseInfo();
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("getUserList-->>", "onFailure");
                exitWithFailure();
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
            }
		});
	}
	
	private void loadCourseInfo(){
		HttpClient.get(ApiUrl.COURSE_INFO + "?coursecode="
				+ AppConfig.courseCode, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only a code of "1" saves the teacher and opens MainScene; any other code or
                    // a JSONException leaves the screen waiting.
                    if (response.getString("code").equals("1")) {
                        TeacherInfo teacherInfo = new TeacherInfo();
                        teacherInfo.teacherName = response.getString("teacherName");
                        teacherInfo.courseDesc = response.getString("intro");
                        teacherInfo.courseName = response.getString("roomName");
                        teacherInfo.headImageUrl = response.getString("teacherImgUrl");
                        
                        DataStore.saveTeacher(teacherInfo);
                        Logger.log("Welcome", "2");
                        gotoMain();
                        
                        progressBar.setProgress(93);
                		descText.setText(getResources().getString(R.string.loading_desc) + "93%");
                    }
	
                } catch (JSONException e) {
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.i("getCourseInfo-->>", "onFailure");
                exitWithFailure();
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
            }
		});
	}
	
	/**
	 * goto main screen
	 */
	private void gotoMain(){
		// Together with mainStarted, this keeps the screen from opening a second MainScene if
		// gotoMain is reached again.
		if (!mainStarted) {
			mainStarted = true;
			Logger.log("Welcome", "startActivityForResult");
			Intent mainScene = new Intent();
			mainScene.setClass(this, MainScene.class);
			// Request code 1 must match the check in onActivityResult, or MainScene's result would
			// not be passed back.
			startActivityForResult(mainScene, 1);
		}
	}
	
	class SocketEventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("MainBroadcast。。。。uri：" + intent.getAction());
			// Server messages arrive as JSON text under "messageContent" inside a bundle extra.
			if (intent.getAction().equals("com.app.websocketBroadcast")) {
				Bundle bundle = intent.getBundleExtra("websocketBroadcast");
				if (bundle != null) {
					String messageContent = bundle.getString("messageContent");
					
					Log.d("msg-->>", messageContent);
					
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(messageContent);
						if (jsonObj != null) {
							// optString returns an empty string rather than null for a missing
							// key, so a message without cmd just fails the CMD_LOGIN match and is
							// ignored.
							String cmd = jsonObj.optString("cmd");
							String username = jsonObj.optString("username");
							if((cmd != null) && (username != null)){
								if(cmd.equals(CommandCodes.CMD_LOGIN)){
									// Only this user's own login echo moves loading on; login
									// messages about other users are ignored.
									if(username.equals(AppConfig.userName)){
										progressBar.setProgress(61);
										descText.setText(getResources().getString(R.string.loading_desc) + "61%");
										
										loadUserInit();
									}
									
								}
								
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			} else if (intent.getAction().equals("socket_connect_succ")) {
				Log.d("msg-->>", "gotoLogin");
				// The fields are joined with "|:|", and loginKey already starts with the
				// separator. For user "u1", room "42" and role "r", the message begins
				// "login_act|:|u1|:|42|:|r|:|0|:|" and then continues with the key, time and
				// suffix.
				String msg = "login_act" + "|:|" + AppConfig.userName + "|:|"
						+ AppConfig.roomId + "|:|" + AppConfig.userRole
						+ "|:|0" + AppConfig.loginKey;
				sendBroadcast(SocketIntents.messageIntent(Welcome.this, msg));
				
				progressBar.setProgress(50);
				descText.setText(getResources().getString(R.string.loading_desc) + "50%");

			} else if (intent.getAction().equals("socket_connect_outTimes")) {
				// A connection timeout reported by the socket layer ends loading with the failure
				// result.
				exitWithFailure();
			}
		}
	}
}
