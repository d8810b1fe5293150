/*
 * Loads the user's phone number, confirms it with a code sent by text message, and then lets the
 * user set a new payment password. On creation, a Volley POST with the user id fills the phone
 * field and phoneNum. Pressing the code button checks the entered number and registers an SMS
 * receiver. It then starts a 60-second countdown and sends the code request on the thread pool.
 * The countdown is a chain of one-second tasks reporting to mHandlerCode through the shared count.
 * A received SMS fills the code field through myHandler. When the server accepts the code, a popup
 * takes the new password twice and posts it with the id.
 */
package com.dalnonia.friedrice.payPassword;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.login.SMSBroadcastReceiver;
import com.dalnonia.friedrice.login.Users;
import com.dalnonia.friedrice.person.PersonalInfo;
import com.dalnonia.friedrice.person.PersonalResult;
import com.dalnonia.friedrice.utils.ParserDatas;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import name.teze.layout.lib.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePayPwdActivity extends SwipeBackActivity implements OnClickListener
{
	/**
	 * Sizes the fixed pool that runs countdown ticks and the blocking code request, so a tick and
	 * a request can run at the same time.
	 */
	private static final int MAX_THREAD_NUM = 3;

	/**
	 * Null until onCreate builds the pool, which happens before any click can queue work on it.
	 */
	private ExecutorService threadPools = null;
	private View mR_login_layout;
	private Context context;
	Users user;
	ParserDatas mParserData;
	private String id;
	Button loginYan;
	EditText mEdtPhone ;
	EditText mEdtPassWord;
	private Button btnSubmitYZ;
	/**
	 * Set only by the initData response. Until that arrives it is null, so TextUtils.equals
	 * against the typed number is false and every code request shows the mismatch toast.
	 */
	private String phoneNum;

	/** 验证码handler */
	Handler mHandlerCode = new Handler()
	{
		// Runs on the main thread because the handler is created during field initialisation of
		// the activity. What 0 arrives after each code request and is ignored. What 2 arrives
		// after each one-second tick.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				break;
			case 2:
				// While time remains, the next tick is queued and the seconds are shown. At zero,
				// count is reset to 60 and the button listener is restored. Starting from 60, the
				// first tick shows 59, and the sixtieth tick re-enables the button.
				if (count != 0)
				{
					sendCodeCountdown(loginYan);
					loginYan.setText(count+"");
				} else if (count == 0)
				{
					count = 60;
					loginYan.setText("获取");
					loginYan.setOnClickListener(UpdatePayPwdActivity.this);
				}
				break;
			}
		}
	};

	/**
	 * Seconds left in the countdown. It is decremented on pool threads and read on the main thread
	 * in mHandlerCode.
	 */
	private int count = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The inflated root is kept because init puts a touch listener on it and the password
		// popup is anchored to it.
		mR_login_layout = getLayoutInflater().inflate(R.layout.activity_update_pay_pwd, null);
		setContentView(mR_login_layout);
		context = this;
		mEdtPhone = (EditText) findViewById(R.id.edt_phone_number);
		loginYan = (Button) findViewById(R.id.login_yan_zheng_ma);
		btnSubmitYZ = (Button) findViewById(R.id.btn_update_pay_pwd_yanzhen);
		mEdtPassWord=(EditText) findViewById(R.id.edt_code);
		
		// id must be set here because the getParams overrides in initData and
		// submitSettingPayPassword read it when Volley sends the request.
		id = getUserId_2();
		initData();
		threadPools = Executors.newFixedThreadPool(MAX_THREAD_NUM);
		user = new Users();
		mParserData = new ParserDatas(this);
		
		 
		 Button btnExit= (Button) findViewById(R.id.btn_update_pay_pwd_exit);
		 btnExit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 
		init();

	}
	
private void initData() {
	// A new request queue is made for each call. On failure only a log line is written, so
	// phoneNum stays null.
	RequestQueue requestQueue = Volley.newRequestQueue(this);
	StringRequest stringRequest = new StringRequest(Method.POST, "http://203.0.113.5:8080/wantfriedrice/servlet/PersonAction",
			new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					ParserDatas p=new ParserDatas(context);
					
					PersonalResult result = p.peronalCenterJson(response);
					PersonalInfo info=new PersonalInfo();
					// The freshly built PersonalInfo is replaced right away by the parsed result's
					// info, which supplies the phone number.
					info=result.getInfo();
					phoneNum = info.getPhoneNum();
					mEdtPhone.setText(phoneNum);
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError arg0)
				{
					Log.e("VolleyError", "VolleyError");
				}
			})
	{
		@Override
		protected Map<String, String> getParams() throws AuthFailureError
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id);
			return map;
		}
	};
	requestQueue.add(stringRequest);
	
}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	/** 获取验证码倒计时 */
	private void sendCodeCountdown(final Button mBtnSend)
	{
		// Removing the listener blocks repeat presses during the countdown; mHandlerCode puts it
		// back when count reaches zero. Each call queues exactly one tick, and the handler
		// continues the chain.
		mBtnSend.setOnClickListener(null);
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				// The decrement happens after the one-second sleep and before the message is
				// posted, so the handler always sees the updated value.
				count--;
				if (mHandlerCode != null)
				{
					mHandlerCode.sendEmptyMessage(2);
				}
			}
		});
		threadPools.execute(thread);
	}

	/**
	 * shutdown stops new tasks from being accepted; ticks already queued still run.
	 */
	public void shutDownThreadPool()
	{
		if (threadPools != null)
		{
			threadPools.shutdown();
		}
	}

	/**
	 * Blocks on the network, so it must run off the main thread. It posts the phone field as a
	 * form body with falg=old and a 5000 ms read timeout. On HTTP 200 it returns the body read in
	 * 1024-byte chunks; for any other status or any exception it returns null.
	 */
	public String postYanZheng(String path)
	{
		String oldPhone = mEdtPhone.getText().toString().trim();
		try
		{
			String falg = "old";
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setReadTimeout(5000);
			OutputStream outPut = conn.getOutputStream();
			String date = "phone=" + oldPhone + "&falg=" + falg + "&";
			outPut.write(date.getBytes());

			Log.d("responseCode", conn.getResponseCode() + "");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream input = conn.getInputStream();
				String s = "";
				byte[] bs = new byte[1024];
				int len = -1;
				while ((len = input.read(bs)) != -1)
				{
					String ss = new String(bs, 0, len);
					s += ss;
				}
				return s;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Called on every code request, so any earlier receiver is unregistered first. The filter uses
	 * the highest priority.
	 */
	private void initBroadcastReceiver()
	{
		// 避免重复注册导致旧的接收器泄漏
		if (this.mSMSBroadcastReceiver != null)
		{
			unregisterReceiver(this.mSMSBroadcastReceiver);
		}
		this.mSMSBroadcastReceiver = new SMSBroadcastReceiver();

		final IntentFilter intentFilter = new IntentFilter(ACTION);
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(this.mSMSBroadcastReceiver, intentFilter);
		mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener()
		{

			@Override
			public void onReceived(String message)
			{

				System.err.println(message);
				// Takes the first run of exactly four letters or digits that has no letter or
				// digit on either side. For example, "code 4821, valid" gives "4821", while
				// "12345" gives no match.
				Pattern p = Pattern.compile("(?<![a-zA-Z0-9])([a-zA-Z0-9]{4})(?![a-zA-Z0-9])");
				Matcher m = p.matcher(message);
				if (m.find())
				{
					Message msg = new Message();
					msg.what = 4;
					msg.obj = m.group();
					// The code goes through myHandler so the EditText is written on the main
					// thread.
					myHandler.sendMessage(msg);

				}
			}
		});
	}

	/**
	 * Touching the background restores both hints, hides both cursors and closes the keyboard.
	 * Touching a field clears its own hint and shows its cursor. Every listener returns false so
	 * the views still get default handling such as focus.
	 */
	public void init()
	{
		loginYan.setOnClickListener(this);

		mR_login_layout.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				mEdtPassWord.setHint("验证码");
				mEdtPassWord.setCursorVisible(false);
				mEdtPhone.setHint("手机号");
				mEdtPhone.setCursorVisible(false);
				InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
		mEdtPhone.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				mEdtPhone.setHint(null);
				mEdtPhone.setCursorVisible(true);
				mEdtPassWord.setHint("验证码");
				return false;
			}
		});

		mEdtPassWord.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				mEdtPassWord.setHint(null);
				mEdtPassWord.setCursorVisible(true);
				mEdtPhone.setHint("手机号");
				return false;
			}

		});
		
		btnSubmitYZ.setOnClickListener(this);
		
		

	}

	/**
	 * Handles only what 4 from the SMS listener and writes the extracted code into the code field.
	 */
	Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 4:
				String yzm = (String) msg.obj;
				System.out.println("yzm = " + yzm);
				mEdtPassWord.setText(yzm);
				break;

			}
		};
	};
	
	String loginWord;
	/**
	 * Filter action for incoming SMS broadcasts.
	 */
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private SMSBroadcastReceiver mSMSBroadcastReceiver;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.login_yan_zheng_ma:

			String phone = mEdtPhone.getText().toString().trim();
			// The typed number must equal the number loaded from the server before anything else
			// happens.
			if(!TextUtils.equals(phoneNum, phone)){
				Toast.makeText(context, "您输入的手机号码不匹配", 1000).show();
				return ;
			}
			
			// Matches eleven digits whose first digit is 1 and whose second is 3, 4, 5, 7 or 8.
			// For example, "13800000000" passes and "12800000000" fails.
			String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是0到9的数字，有9位。
			Pattern p = Pattern.compile(telRegex);
			Matcher m = p.matcher(phone);
			
			// The receiver is registered before the pattern check, so it is registered even when
			// the toast then rejects the number.
			initBroadcastReceiver();
			
			if (m.matches())// 如果验证输入的手机成功
			{					

				// The countdown starts before the request is sent, so the button is locked while
				// the request runs.
				sendCodeCountdown(loginYan);
				// 这里涉及到网络的阻塞，需要开启一个线程
				Thread thread = new Thread()
				{
					@Override
					public void run()
					{
						String rut = postYanZheng("http://203.0.113.5:8080/wantfriedrice/servlet/UpdatePayMentPasswordGetCode");
						if (rut != null)
						{
							System.err.println(rut);
							// The server reply is parsed into user. Message 0 is posted whether or
							// not the reply was null.
							mParserData.ForgetJson(rut, user);

						} else
						{
							System.err.println("空 值");
						}
						mHandlerCode.sendEmptyMessage(0);
					}
				};
				threadPools.execute(thread);
			} else
			{
				Toast.makeText(context, "手机号不正确", 1000).show();
			}
			break;
		// Hides the keyboard before the fields are checked and submitted.
		case R.id.btn_update_pay_pwd_yanzhen:
			InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEdtPhone.getWindowToken(), 0);
			yanzhenCode();
			break;

		}
	}

	private void yanzhenCode() {
		String verifyCode = mEdtPassWord.getText().toString().trim();
		String loginNumber = mEdtPhone.getText().toString().trim();
		// Both the phone and code fields must be non-empty; otherwise only a toast appears.
		if(TextUtils.isEmpty(loginNumber)||TextUtils.isEmpty(verifyCode)){
			Toast.makeText(context, "手机号或验证码为空", 1000).show();
		}else{
			 submitCode();
		}
	}

	/**
	 * 验证验证码是否正确 访问网络
	 */
	private void submitCode() {
		
		// getParams reads both fields again when the request is sent. The reply's "yes" value must
		// equal "ok" to open the password popup. If parsing fails, result stays null and the else
		// branch runs. The error listener does nothing, so a network failure shows no message.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Method.POST, "http://203.0.113.5:8080/wantfriedrice/servlet/UpdateIsCode",
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						String result=null;
						try {
							JSONObject obj=new JSONObject(response);
							result=obj.getString("yes");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(TextUtils.equals(result, "ok")){
							settingPayPassword();
						}else{
							Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError arg0)
					{
					}
				})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map = new HashMap<String, String>();
					String verifyCode = mEdtPassWord.getText().toString().trim();
					String loginNumber = mEdtPhone.getText().toString().trim();
					map.put("code", verifyCode);
					map.put("phone", loginNumber);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning true consumes every touch that no child view handled.
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // Setting the field to null after unregistering keeps a later initBroadcastReceiver from
		 // unregistering the same receiver again.
		 if (mSMSBroadcastReceiver != null)
	        {
	            unregisterReceiver(mSMSBroadcastReceiver);
	            mSMSBroadcastReceiver = null;
	            }
	}
	

	/**
	 * Null when no popup is showing. The dismiss listener and the success handler both reset it.
	 */
	private PasswordInputPopupWindow inputPopupWindow;
	
	  /** 设置支付密码 */
    private void settingPayPassword()
    {
    	// The popup is anchored to the root layout, ignores outside touches, masks its input and
    	// hides the forgot-password button.
    	inputPopupWindow = new PasswordInputPopupWindow(this,false);
        inputPopupWindow.showPopupWindow(mR_login_layout);
        inputPopupWindow.setPromptContent("请设置您的账户密码");
        //弹出框背景设为null
        inputPopupWindow.setBackgroundDrawable(null);
        inputPopupWindow.setOutsideTouchable(false);
        inputPopupWindow.setPassword(true);
        //密码输入窗口不显示忘记密码 按钮
        inputPopupWindow.getForgetPwdButton().setVisibility(View.INVISIBLE);
        //为弹出框设置关闭监听器
        inputPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // Dismissing clears any typed digits and drops the reference, which ends the
                // current two-step entry.
                if (inputPopupWindow != null){
                	inputPopupWindow.clearInputContent();}
                inputPopupWindow = null;
            }
        });

        inputPopupWindow.setOnInputContentChangeListener(new PasswordInputPopupWindow.OnInputContentChangeListener()
        {
        	// These live in the listener, so each new popup starts a fresh entry: lastPayPwd holds
        	// the first entry and next counts how many entries have been accepted.
        	String lastPayPwd;
        	int next;
            @Override
            public void onInputContentChangeListener(String content)
            {
                System.err.println(content == null ? 0 : content.length());
                // Nothing happens until at least six characters are entered. If any of the three
                // PasswordUtil checks is true, the entry is rejected with a toast and the input is
                // left as it is.
                if (content != null && content.length() >= 6)
                {
                	if(PasswordUtil.equalStr(content)||PasswordUtil.isOrderNumeric(content)||PasswordUtil.isOrderNumeric_(content)){
                		//密码过于简单
                		Toast.makeText(context, "密码过于简单", Toast.LENGTH_SHORT).show();
                	}else{
                		// With next at 0, the entry is stored, the input cleared and next set to
                		// 1. With next at 1, a match is submitted; a mismatch resets the prompt
                		// and next so both entries must be typed again. For example, "135790"
                		// twice is submitted, while "135790" then "246802" starts over.
                		if(next==1){
                    		//第二次输入的密码
                    		if(TextUtils.equals(content, lastPayPwd)){
                    			//两次密码相同
                    			//传入服务器
                    			submitSettingPayPassword(content);
                    			// dismiss fires the dismiss listener, which sets inputPopupWindow
                    			// to null, so the success handler's null check then finds nothing
                    			// to dismiss.
                    			if(inputPopupWindow!=null)
                    			inputPopupWindow.dismiss();
                    		}else{
                    			Toast.makeText(context, "两次密码不一致", Toast.LENGTH_SHORT).show();
                    			inputPopupWindow.clearInputContent();
                    			inputPopupWindow.setPromptContent("请设置您的账户密码");
                    			next=0;
                    		}
                    	}else{
                    		//第一次输入的密码
                    		inputPopupWindow.clearInputContent();
                    		inputPopupWindow.setPromptContent("请再次输入密码");
                    		lastPayPwd=content;
                    		next++;
                    	}
                	}
                }
            }
        });
    }
	
	    /**
	     * 设置账户支付密码 传入服务器 
	     */
	    private void submitSettingPayPassword(final String payPassword) {
			// Posts the id with the new password. When "yes" is "ok", any remaining popup is
			// closed, a success toast is shown and the activity finishes; otherwise the returned
			// value is shown in a toast.
			RequestQueue requestQueue = Volley.newRequestQueue(this);
			StringRequest stringRequest = new StringRequest(Method.POST, "http://203.0.113.5:8080/wantfriedrice/servlet/SetUpPayMentPassWordAction",
					new Response.Listener<String>()
					{
						@Override
						public void onResponse(String response)
						{
							String result=null;
							try {
								JSONObject obj=new JSONObject(response);
								result=obj.getString("yes");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(TextUtils.equals(result, "ok")){
								if(inputPopupWindow!=null){
									inputPopupWindow.dismiss();
									inputPopupWindow=null;
								}
								Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
								finish();
							}else{
								Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError arg0)
						{
						}
					})
			{
				@Override
				protected Map<String, String> getParams() throws AuthFailureError
				{
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", id);
					map.put("pay_password", payPassword);
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
}
