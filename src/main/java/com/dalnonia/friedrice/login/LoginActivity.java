/*
 * Runs a phone login screen with two paths: the user enters a phone number, requests an SMS code
 * and posts phone and code, or signs in through WeChat and, if the server reports no bound phone,
 * binds one using the same code flow. Network replies are parsed into the shared Users object,
 * followed by a message to myHandler; its case 1 checks the result, saves the id, starts push
 * registration and finishes with RESULT_OK. Code requests and the resend countdown run on a
 * three-thread pool and report back through mHandlerCode. Incoming SMS texts and WeChat results
 * arrive through broadcast receivers that are registered on demand and released in onDestroy.
 */
package com.dalnonia.friedrice.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.custom.view.CustomProgress;
import com.dalnonia.friedrice.umPush.MyPushIntentService;
import com.dalnonia.friedrice.utils.LogUtils;
import com.dalnonia.friedrice.utils.ParserDatas;
import com.dalnonia.friedrice.utils.SharedPreferencesInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.tag.TagManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import name.teze.layout.lib.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends SwipeBackActivity implements View.OnClickListener {

	EditText mEdtPhone;// 手机号码输入框
	EditText mEdtPassWord;// 验证码
	Button loginYan;// 获取验证码按钮
	Button mBtnDengLu;// 登录按钮
	Button mBtnDengLuWeiXin;
	View mR_login_layout;
	TextView mTxtUserTcp;
	/**
	 * Form parameters for the SMS-code login. They are refilled on every login tap and handed to
	 * the Volley request, whose getParams returns this same map.
	 */
	Map<String, String> map = new HashMap<String, String>();
	private ExecutorService threadPools = null;
	ParserDatas mParserData;
	String id;
	/**
	 * Result holder shared by every request: the parser calls fill it, and myHandler later reads
	 * getRt, getId and getRtmsg from it.
	 */
	Users user;
	String loginWord;// 登录手机号
	private SMSBroadcastReceiver mSMSBroadcastReceiver;
	// 多线程,最大线程数为三个
	private static final int MAX_THREAD_NUM = 3;
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * False for plain login. It is set true once the WeChat server reply says no phone is bound,
	 * which sends code requests to the binding endpoint instead.
	 */
	private boolean isBoundPhone;
	private LoginBroadcastReceiver loginBroadcastReceiver;
	/**
	 * Phone number returned by a successful WeChat login. When non-empty, it is used as the push
	 * alias instead of the phone field.
	 */
	private String xwLoginNum;
	/**
	 * Progress dialog shared by the WeChat paths. It is dismissed on success, on several failure
	 * paths and in onStop.
	 */
	private CustomProgress dialog;
	SharedPreferencesInfo sharedPreferencesInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.activity_login, null,
				false);
		setContentView(view);
		mEdtPhone = (EditText) view.findViewById(R.id.n_p);// 电话号码输入框
		loginYan = (Button) view.findViewById(R.id.login_yan_zheng_ma);// 获取验证码按钮
		mR_login_layout = view.findViewById(R.id.r_login_layout);
		mBtnDengLu = (Button) view.findViewById(R.id.txt_login);
		mBtnDengLuWeiXin = (Button) view.findViewById(R.id.btn_wei_xin_login);
		mBtnDengLuWeiXin.setOnClickListener(this);
		mEdtPassWord = (EditText) view.findViewById(R.id.edt_pass_words);
		mTxtUserTcp = (TextView) view.findViewById(R.id.txt_user_tcp);
		// Pool capped at three threads. It runs the code-request threads and each one-second
		// countdown tick.
		threadPools = Executors.newFixedThreadPool(MAX_THREAD_NUM);
		init();
		user = new Users();
		mParserData = new ParserDatas(this);
		sharedPreferencesInfo = new SharedPreferencesInfo();
	}

	// 倒计时秒数
	private int count = 60;
	/**
	 * Bound to the main looper because it is built while the activity is constructed. Message 0
	 * re-enables the code button after a request thread ends. Message 2 is one countdown tick:
	 * while count is above zero, it schedules the next tick and shows the seconds left; at zero,
	 * it resets count to 60 and restores the label and listener. Starting from 60, the button
	 * shows 59, 58 … 1, then '获取' about sixty seconds later.
	 */
	Handler mHandlerCode = new Handler() {
		@Override
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				loginYan.setClickable(true);
			} else if (msg.what == 2) {
				if (count != 0) {
					sendCodeCountdown(loginYan);
					loginYan.setText(String.valueOf(count));
				} else if (count == 0) {
					count = 60;
					loginYan.setText("获取");
					loginYan.setOnClickListener(LoginActivity.this);
				}
			}
		};
	};

	/**
	 * 开启子线程，计时
	 * 
	 * @param mBtnSend
	 */
	private void sendCodeCountdown(final Button mBtnSend) {

		try {
			// Removing the listener rather than disabling the button keeps taps inert for the
			// whole countdown, even after message 0 makes it clickable; the handler reattaches it
			// when count reaches zero.
			mBtnSend.setOnClickListener(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each submitted task is a single tick. The chain continues only because the handler
		// submits the next tick on each message 2.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				count--;// 次数减一
				if (mHandlerCode != null) {
					mHandlerCode.sendEmptyMessage(2);// 刷新倒计时
				}
			}
		});
		threadPools.execute(thread);// 启动子线程
	}

	/**
	 * 关闭所有的线程
	 */
	public void shutDownThreadPool() {
		// Later countdowns and code requests submit to threadPools and need it non-null, so call
		// this only when none will start again.
		if (null != threadPools) {
			threadPools.shutdown();
			threadPools = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver is registered only after a code or WeChat tap, so it is unregistered only
		// if present.
		if (mSMSBroadcastReceiver != null) {
			unregisterReceiver(mSMSBroadcastReceiver);
			this.mSMSBroadcastReceiver = null;
		}
		if (loginBroadcastReceiver != null) {
			unregisterReceiver(loginBroadcastReceiver);
			loginBroadcastReceiver = null;
		}
	}

	private void initBroadcastReceiver() {
		// Unregisters any earlier receiver so repeated taps keep a single registration.
		if (this.mSMSBroadcastReceiver != null) {
			unregisterReceiver(mSMSBroadcastReceiver);
		}
		this.mSMSBroadcastReceiver = new SMSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION);
		// Highest priority, so this receiver is among the first to see the SMS broadcast.
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mSMSBroadcastReceiver, intentFilter);
		this.mSMSBroadcastReceiver
				.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
					// Takes the first run of exactly four letters or digits that touches no other
					// letter or digit. '验证码5821，5分钟内有效' yields '5821', while a five-character run
					// such as '58213' yields nothing.
					public void onReceived(String message) {
						// 正则过滤
						Pattern p = Pattern
								.compile("(?<![a-zA-Z0-9])([a-zA-Z0-9]{4})(?![a-zA-Z0-9])");
						Matcher m = p.matcher(message);
						if (m.find()) {
							Message msg = new Message();
							msg.what = 4;
							msg.obj = m.group();
							// Posted to myHandler so the code is written into the field on the
							// main thread.
							myHandler.sendMessage(msg);
						}
					}
				});
	}

	/**
	 * 发送手机号请求验证码
	 * 
	 * @param path
	 * @return
	 */
	public String postYanZheng(String path) {
		// Blocking call that connects and reads on the calling thread; it is called only from the
		// pool threads in onClick.
		String oldPhone = mEdtPhone.getText().toString().trim();
		try {
			// The body is form-encoded as phone=<encoded number>&falg=old&, and only the phone is
			// URL-encoded.
			String falg = "old";
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setReadTimeout(5000);
			OutputStream outPut = conn.getOutputStream();
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("phone=");
			stringBuilder.append(URLEncoder.encode(oldPhone, "UTF-8"));
			stringBuilder.append("&falg=");
			stringBuilder.append(falg);
			stringBuilder.append("&");
			outPut.write(stringBuilder.toString().getBytes());
			LogUtils.w("responseCode", conn.getResponseCode() + "");
			// Any status other than 200, or any exception, returns null, which callers check
			// before parsing.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream input = conn.getInputStream();
				byte[] bs = new byte[1024];
				int len = 0;
				String s = "";
				// Reads 1024-byte chunks until read returns -1, appending each decoded chunk to
				// the result.
				while ((len = input.read(bs)) != -1) {
					s += new String(bs, 0, len);
				}
				return s;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 按钮监听
	 */
	public void init() {
		loginYan.setOnClickListener(this);
		mTxtUserTcp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntentTcp = new Intent();
				mIntentTcp.setClass(LoginActivity.this,
						AccountProtocolActivity.class);
				startActivity(mIntentTcp);
			}
		});
		// Tapping outside the fields restores both hints, hides the cursors and closes the
		// keyboard. Returning false leaves the touch for other handlers.
		mR_login_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEdtPassWord.setHint("验证码");
				mEdtPassWord.setCursorVisible(false);
				mEdtPhone.setHint("手机号");
				mEdtPhone.setCursorVisible(false);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
		mBtnDengLu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String verifyCode = mEdtPassWord.getText().toString().trim();
				final String loginNumber = mEdtPhone.getText().toString()
						.trim();
				// Both values go into the map before the empty check, so the map holds the last
				// typed pair.
				map.put("code", verifyCode);
				map.put("phone", loginNumber);
				// Only the presence of phone and code is checked here, not their format.
				if (!TextUtils.isEmpty(loginNumber)
						&& !TextUtils.isEmpty(verifyCode)) {
					loginGetRequest(
							"http://203.0.113.10:8080/wantfriedrice/servlet/LoginServlet",
							map);
				} else {
					Toast.makeText(LoginActivity.this, "手机号或验证码为空", 1000)
							.show();
				}
			}
		});
		// Touching a field clears its own hint, shows its cursor and restores the other field's
		// hint.
		mEdtPhone.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEdtPhone.setHint(null);
				mEdtPhone.setCursorVisible(true);
				mEdtPassWord.setHint("验证码");
				return false;
			}
		});
		mEdtPassWord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEdtPassWord.setHint(null);
				mEdtPassWord.setCursorVisible(true);
				mEdtPhone.setHint("手机号");
				return false;
			}
		});
	}

	/**
	 * Runs on the main thread and reacts to request results: 1 is the login outcome, 4 an
	 * auto-filled SMS code, 5 the server message after a failed binding-code request, and 6 a
	 * WeChat openid to send to the server.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 登录判断失败,成功,为空
				// Reads the result left in user by the last parse. 'ok' means success, the
				// wrong-code text gets its own toast, and anything else, including null, is
				// reported as a network problem.
				String result = user.getRt();
				if ("ok".equals(result)) {
					id = user.getId();
					Toast.makeText(LoginActivity.this, "登录成功", 1000).show();
					// Push setup runs here, after a confirmed login and before the activity
					// finishes.
					initPush();
					// Stores the id under key 'id' in the private 'test' preferences; commit
					// writes synchronously before finish.
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"test", MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putString("id", id);
					editor.commit();
					setResult(RESULT_OK);
					finish();
					if (dialog != null) {
						dialog.dismiss();
					}
				} else if ("验证码不正确".equals(result)) {
					Toast.makeText(LoginActivity.this, "验证码不正确", 1000).show();
				} else {
					Toast.makeText(LoginActivity.this, "网络异常", 1000).show();
				}
				break;
			case 4:// 自动输入验证码
				String yzm = (String) msg.obj;
				mEdtPassWord.setText(yzm);
				break;
			case 5:
				Toast.makeText(LoginActivity.this, user.getRtmsg(), 1000).show();
				break;
			case 6:
				String openid = (String) msg.obj;
				weiXinLoginLocalServer(openid);
				break;
			}
		};
	};

	/** 登陆Post请求服务器 **/
	public void loginGetRequest(String path, final Map<String, String> map) {
		// Volley delivers both callbacks on the main thread. A success sends message 1 even when
		// the body is null, in which case user is not reparsed and the handler reads what it
		// already holds. An error sends nothing.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, path,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.e(this.getClass(), response);
						if (response != null) {
							mParserData.parserJson(response, user);
						}
						myHandler.sendEmptyMessage(1);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.e("VolleyError", "VolleyError");
					}
				}) {
			// The form body is the caller's map, read when Volley builds the request.
			protected Map<String, String> getParams() throws AuthFailureError {
				return map;
			};
		};
		// 添加到请求队列
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		// A new request queue is created for each call.
		requestQueue.add(stringRequest);
	};

	private void initPush() {
		printKeyValue();
		// Reached only from myHandler case 1 after a successful login.
		mPushAgent = PushAgent.getInstance(this);
		// 开启推送并设置注册的回调处理
		mPushAgent.setDebugMode(false);
		mPushAgent.onAppStart();
		// Enables push with mRegisterCallback, which only logs the registration id.
		mPushAgent.enable(mRegisterCallback);
		addAlias();
		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
	}

	private PushAgent mPushAgent;
	protected static final String TAG = "UMeng Push LoginFragment...";

	/**
	 * Logs every extra of the launching intent as key:value and does nothing when there are no
	 * extras.
	 */
	private void printKeyValue() {
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			Set<String> keySet = bun.keySet();

			for (String key : keySet) {
				String value = bun.getString(key);
				LogUtils.i(TAG, key + ":" + value);
			}

			return;
		}
	}

	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(String registrationId) {
			LogUtils.w(TAG, registrationId);
		}
	};

	public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {

		@Override
		public void onUnregistered(String registrationId) {

		}
	};

	protected final String ALIAS_TYPE = "phoneNumber";

	/**
	 * Prefers the phone number returned by WeChat login as the alias; otherwise the phone field is
	 * used.
	 */
	private void addAlias() {
		final String loginNumber = mEdtPhone.getText().toString().trim();
		if (TextUtils.isEmpty(xwLoginNum)) {
			new AddAliasTask(loginNumber, ALIAS_TYPE).execute();
		} else {
			new AddAliasTask(xwLoginNum, ALIAS_TYPE).execute();
		}
	}

	/**
	 * Sets the push alias off the main thread. A thrown exception becomes false, and only a true
	 * result is logged.
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;
		String aliasType;

		public AddAliasTask(String aliasString, String aliasTypeString) {
			this.alias = aliasString;
			this.aliasType = aliasTypeString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			System.err.println(alias + "_____________________________"
					+ aliasType);
			try {
				return mPushAgent.addAlias(alias, aliasType);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (Boolean.TRUE.equals(result))
				LogUtils.e(TAG, "alias was set successfully.");
		}
	}

	/**
	 * Splits a comma-separated tag string, so 'a,b' becomes ['a','b'], then adds the tags and logs
	 * the result text or 'Fail'.
	 */
	class AddTagTask extends AsyncTask<Void, Void, String> {
		String tagString;
		String[] tags;

		public AddTagTask(String tag) {
			this.tagString = tag;
			this.tags = tagString.split(",");
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				TagManager.Result result = mPushAgent.getTagManager().add(tags);
				LogUtils.i(TAG, result.toString());
				return result.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return "Fail";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			LogUtils.w(TAG, result);
		}
	}

	/**
	 * Lists push tags in the background and returns the empty list it started with if an exception
	 * is thrown.
	 */
	class ListTagTask extends AsyncTask<Void, Void, List<String>> {

		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> tags = new ArrayList<String>();
			try {
				tags = mPushAgent.getTagManager().list();
				LogUtils.i(TAG, String.format("list tags: %s",
						TextUtils.join(",", tags)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tags;
		}

		@Override
		protected void onPostExecute(List<String> result) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_yan_zheng_ma:
			// 点击验证码,校验手机号码
			String phone = mEdtPhone.getText().toString().trim();
			// Accepts exactly eleven digits: a 1 followed by 3, 4, 5, 7 or 8. '13812345678'
			// matches, while '12812345678' and '1381234567' do not.
			String telRegex = "[1][34578]\\d{9}";
			Pattern p = Pattern.compile(telRegex);
			Matcher m = p.matcher(phone);
			// Registers the SMS receiver on every tap, valid number or not, replacing any earlier
			// one.
			initBroadcastReceiver();
			if (m.matches()) {// 正确
				// Blocks repeat taps until the request thread sends message 0.
				loginYan.setClickable(false);
				Thread thread = new Thread() {
					public void run() {
						// Binding mode starts the countdown only after the server answers with
						// rtmsg 'ok', and otherwise shows the server message. Plain login starts
						// it before the request.
						if (isBoundPhone) {
							// 微信登录绑定手机号时获取验证码
							String rut = postYanZheng("http://203.0.113.10:8080/wantfriedrice/servlet/LoginPhoneIsBoundAction");
							LogUtils.e("code = ", rut);
							if (rut != null) {
								mParserData.ForgetJson(rut, user);
							}
							if (TextUtils.equals(user.getRtmsg(), "ok")) {
								sendCodeCountdown(loginYan);
							} else {
								myHandler.sendEmptyMessage(5);
							}
						} else {
							// 请求登录验证码
							sendCodeCountdown(loginYan);
							String rut = postYanZheng("http://203.0.113.10:8080/wantfriedrice/servlet/LoginCode");
							if (rut != null) {
								System.err.println(rut);
								mParserData.ForgetJson(rut, user);
							}
						}
						// Sent on every path so the button becomes clickable again; during a
						// countdown it still does nothing because its listener is removed.
						mHandlerCode.sendEmptyMessage(0);
					}
				};
				threadPools.execute(thread);
			} else {
				// 不正确
				Toast.makeText(this, "手机号不正确", 1000).show();
			}
			break;
		case R.id.btn_wei_xin_login:
			// The dialog stays up through the WeChat round trip and is dismissed in several later
			// steps and in onStop.
			dialog = CustomProgress.show(this, getString(R.string.network_access_hint), true,
					null);
			weiXinloginAsk();
			// Registered after the auth request is sent; the openid comes back through this
			// receiver.
			initLoginBroadcast();
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dismissed when the screen leaves the foreground, so no dialog outlives the visible
		// activity.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void initLoginBroadcast() {
		if (this.loginBroadcastReceiver != null) {
			unregisterReceiver(loginBroadcastReceiver);
		}
		this.loginBroadcastReceiver = new LoginBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.sky.city.broadcastreceiver.action.LOGIN_ACTION");
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(loginBroadcastReceiver, intentFilter);
		this.loginBroadcastReceiver
				.setOnReceivedMessageListener(new LoginBroadcastReceiver.MessageListener() {
					// Ignores intents without a non-empty openid. Otherwise it shows a new
					// progress dialog and passes the openid to myHandler case 6, which posts it to
					// the server.
					public void onReceived(Intent intent) {
						if (intent != null) {
							final String openid = intent
									.getStringExtra("openid");
							if (!TextUtils.isEmpty(openid)) {
								dialog = CustomProgress.show(LoginActivity.this, getString(R.string.network_access_hint), true,
										null);
								Message msg = new Message();
								msg.obj = openid;
								msg.what = 6;
								myHandler.sendMessage(msg);
							}
						}
					}
				});
	}

	/** 请求我们自己的服务器, 微信登录请求 **/
	protected void weiXinLoginLocalServer(final String openid) {
		RequestQueue queue = Volley.newRequestQueue(LoginActivity.this);
		StringRequest request = new StringRequest(
				Request.Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/LoginWeiXinAction",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.e("response = ", response);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							// The 'yes' field selects the path: 'ok' is a completed login and 'no'
							// means no phone is bound yet. Other values and JSON errors change
							// nothing.
							String result = jsonObject.getString("yes");
							if (TextUtils.equals(result, "ok")) {
								mParserData.parserJson(response, user);
								myHandler.sendEmptyMessage(1);
								// Assigned after message 1 is posted but before the handler runs,
								// since the handler waits for this main-thread callback to return.
								// addAlias therefore sees the WeChat phone.
								xwLoginNum = jsonObject.getString("phone");
							} else if (TextUtils.equals(result, "no")) {// 绑定手机号
								if (dialog != null) {
									dialog.dismiss();
								}
								// Switches the screen into binding mode: code requests go to the
								// binding endpoint, and the login button now binds this openid.
								isBoundPhone = true;
								mBtnDengLu.setText("绑定手机号");
								mBtnDengLuWeiXin.setVisibility(View.GONE);
								mBtnDengLu
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												weiXinBoundPhone(openid);
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("openid", openid);
				return map;
			}
		};
		queue.add(request);
	}

	private void weiXinBoundPhone(final String openid) {
		String verifyCode = mEdtPassWord.getText().toString().trim();
		String loginNumber = mEdtPhone.getText().toString().trim();
		// An empty phone or code only shows a toast, and nothing is sent.
		if (TextUtils.isEmpty(loginNumber) || TextUtils.isEmpty(verifyCode)) {
			Toast.makeText(this, "手机号或验证码为空", 1000).show();
		} else {
			RequestQueue queue = Volley.newRequestQueue(this);
			StringRequest request = new StringRequest(Request.Method.POST,
					"http://203.0.113.10:8080/wantfriedrice/servlet/LoginBoundPhoneAction",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							LogUtils.e("response = ", response);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								String result = jsonObject.getString("yes");
								// Any reply other than 'ok' is shown to the user as the raw 'yes'
								// text.
								if (TextUtils.equals(result, "ok")) {
									mParserData.parserJson(response, user);
									myHandler.sendEmptyMessage(1);
								} else {
									if (dialog != null) {
										dialog.dismiss();
									}
									Toast.makeText(LoginActivity.this, result,
											Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// The fields are read again when Volley builds the body, so the text at send
					// time is what gets posted.
					String code = mEdtPassWord.getText().toString().trim();
					String phone = mEdtPhone.getText().toString().trim();
					Map<String, String> map = new HashMap<String, String>();
					map.put("openid", openid);
					map.put("phone", phone);
					map.put("code", code);
					return map;
				}
			};
			queue.add(request);
		}
	}

	/** 微信登录请求 **/
	private void weiXinloginAsk() {
		// The same app id both creates and registers the API handle.
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Without the WeChat client, the dialog is dismissed and no request is sent.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.dismiss();
			}
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// The state is the current time in milliseconds, giving each auth request its own
			// value.
			req.state = String.valueOf(System.currentTimeMillis());
			api.sendReq(req);
		}
	}
}
