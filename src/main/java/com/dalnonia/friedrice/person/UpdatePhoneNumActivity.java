/*
 * Lets a user move their account to a new phone number in three server steps: confirm the current
 * number, get a code for it and one for the new number, then submit all four values. On creation
 * the current number is fetched by user id and shown in the old-number field, and later checks
 * compare against that stored copy. The two code buttons each run a 60-second countdown. Pool
 * tasks sleep a second, decrement a shared counter and message mHandlerCode, which updates the
 * button and queues the next tick. While a request or countdown is running, the button's click
 * listener is detached so further taps do nothing.
 */
package com.dalnonia.friedrice.person;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.utils.ParserDatas;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import name.teze.layout.lib.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePhoneNumActivity extends SwipeBackActivity implements View.OnClickListener {
	private EditText edtPhoneOld, edtCodeOld, edtPhoneNew, edtCodeNew;
	private Button btnGetCodeNew, btnGetCodeOld, btnSubmit;
	private View rootView;
	/**
	 * User id read once in onCreate and sent as the "id" parameter of the profile request.
	 */
	private String id;
	/**
	 * Current number as returned by the server. It stays null until initData's response arrives,
	 * so until then the old-code button always reports a mismatch.
	 */
	private String phoneNum;
	/**
	 * Runs the countdown ticks, each a separate one-second task, so the old and new countdowns can
	 * run side by side.
	 */
	private ExecutorService threadPools = null;
	private static final int MAX_THREAD_NUM = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = getLayoutInflater().inflate(
				R.layout.activity_update_phone_number, null);
		setContentView(rootView);

		// Must be set before initData, whose getParams reads it.
		id = getUserId_2();

		threadPools = Executors.newFixedThreadPool(MAX_THREAD_NUM);

		// Binds the widgets first, because initData and initEditTouch both use the EditText
		// fields.
		initView();

		initData();

		initEditTouch();
	}

	private void initEditTouch() {
		// Touching outside the fields restores all four hints, hides every cursor and closes the
		// soft keyboard. Returning false leaves the event unconsumed.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtCodeNew.setHint("验证码");
				edtCodeOld.setHint("验证码");
				edtPhoneNew.setHint("新手机号");
				edtPhoneOld.setHint("原手机号");
				edtCodeNew.setCursorVisible(false);
				edtCodeOld.setCursorVisible(false);
				edtPhoneNew.setCursorVisible(false);
				edtPhoneOld.setCursorVisible(false);
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
		// Each field's listener clears its own hint, shows only its own cursor and restores the
		// other hints. It returns false so the EditText still takes focus and places the cursor
		// itself.
		edtCodeNew.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtCodeNew.setHint(null);
				edtPhoneNew.setHint("新手机号");
				edtPhoneOld.setHint("原手机号");
				edtCodeOld.setCursorVisible(false);
				edtPhoneNew.setCursorVisible(false);
				edtPhoneOld.setCursorVisible(false);
				edtCodeNew.setCursorVisible(true);
				edtCodeOld.setHint("验证码");
				return false;
			}
		});
		edtCodeOld.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtCodeOld.setHint(null);
				edtPhoneNew.setHint("新手机号");
				edtPhoneOld.setHint("原手机号");
				edtCodeOld.setCursorVisible(true);
				edtPhoneNew.setCursorVisible(false);
				edtPhoneOld.setCursorVisible(false);
				edtCodeNew.setCursorVisible(false);
				edtCodeNew.setHint("验证码");
				return false;
			}
		});
		edtPhoneNew.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtPhoneNew.setHint(null);
				edtPhoneOld.setHint("原手机号");
				edtCodeOld.setCursorVisible(false);
				edtPhoneNew.setCursorVisible(true);
				edtPhoneOld.setCursorVisible(false);
				edtCodeNew.setCursorVisible(false);
				edtCodeNew.setHint("验证码");
				edtCodeOld.setHint("验证码");
				return false;
			}
		});
		edtPhoneOld.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtPhoneOld.setHint(null);
				edtPhoneNew.setHint("新手机号");
				edtCodeOld.setCursorVisible(false);
				edtPhoneNew.setCursorVisible(false);
				edtPhoneOld.setCursorVisible(true);
				edtCodeNew.setCursorVisible(false);
				edtCodeNew.setHint("验证码");
				edtCodeOld.setHint("验证码");
				return false;
			}
		});

	}

	/**
	 * The response is parsed by ParserDatas into a result whose info holds the phone number, which
	 * is kept in phoneNum and shown in the old field. On error it is only logged, and phoneNum
	 * stays null.
	 */
	private void initData() {
		RequestQueue requestQueue = Volley
				.newRequestQueue(UpdatePhoneNumActivity.this);
		final int method = Method.POST;// post方式
		String url = "http://203.0.113.10:8080/wantfriedrice/servlet/PersonAction";
		final StringRequest stringRequest = new StringRequest(method, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ParserDatas parserDatas = new ParserDatas(
								UpdatePhoneNumActivity.this);
						PersonalResult personalResult = parserDatas
								.peronalCenterJson(response);
						PersonalInfo personalInfo = new PersonalInfo();
						personalInfo = personalResult.getInfo();
						phoneNum = personalInfo.getPhoneNum();
						edtPhoneOld.setText(phoneNum);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("VolleyError", "VolleyError");
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				return params;
			}
		};
		requestQueue.add(stringRequest);
	}

	private void initView() {
		edtPhoneOld = (EditText) findViewById(R.id.edt_phone_number_old);
		edtCodeOld = (EditText) findViewById(R.id.edt_code_old);
		edtPhoneNew = (EditText) findViewById(R.id.edt_phone_number_new);
		edtCodeNew = (EditText) findViewById(R.id.edt_code_new);
		btnGetCodeNew = (Button) findViewById(R.id.login_yan_zheng_ma_new);
		btnGetCodeOld = (Button) findViewById(R.id.login_yan_zheng_ma_old);
		btnGetCodeNew.setOnClickListener(this);
		btnGetCodeOld.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_update_phone_submit);
		btnSubmit.setOnClickListener(this);
		Button btnExit = (Button) findViewById(R.id.btn_update_phone_exit);
		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both numbers are read and trimmed before the switch, and each case uses the ones it
		// needs.
		String phoneNumOld = edtPhoneOld.getText().toString().trim();
		String phoneNumNew = edtPhoneNew.getText().toString().trim();
		switch (v.getId()) {
		case R.id.login_yan_zheng_ma_old:

			// Compares the typed number with the server's copy after trimming, so " 13800000000 "
			// matches "13800000000". On a match the countdown starts before the request is sent
			// and does not depend on its result.
			if (!TextUtils.equals(phoneNum, phoneNumOld)) {
				Toast.makeText(UpdatePhoneNumActivity.this, "您输入的手机号码不匹配", 1000)
						.show();
			} else {
				// 倒计时逻辑操作
				sendCodeCountdownOld();

				// 网络请求
				getOldPhoneCode();
			}
			break;
		case R.id.login_yan_zheng_ma_new:
			// Accepts exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more. For
			// example "13800000000" passes, while "12800000000" or a 10-digit value fails.
			String regex = "[1][34578]\\d{9}";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(phoneNumNew);
			boolean isPhone = m.matches();
			if (isPhone) {
				// Detached before the request so repeat taps cannot send duplicate requests. Both
				// of getNewPhoneCode's callbacks attach it again.
				btnGetCodeNew.setOnClickListener(null);
				// 网络请求
				getNewPhoneCode();

			} else {
				Toast.makeText(UpdatePhoneNumActivity.this, "手机号不正确", 1000)
						.show();
			}

			break;
		case R.id.btn_update_phone_submit:
			String codeNew = edtCodeNew.getText().toString().trim();
			String codeOld = edtCodeOld.getText().toString().trim();
			// Only checks that all four values are present. The number format and the codes are
			// left to the server.
			if (TextUtils.isEmpty(phoneNumOld) || TextUtils.isEmpty(phoneNumNew)
					|| TextUtils.isEmpty(codeNew) || TextUtils.isEmpty(codeOld)) {
				Toast.makeText(UpdatePhoneNumActivity.this, "手机号或验证码为空", 1000)
						.show();
			} else {
				submitUpdatePhone();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Sends both numbers and both codes. A JSON reply whose "yes" value is "ok" ends the screen,
	 * and any other value is shown as a toast.
	 */
	private void submitUpdatePhone() {
		RequestQueue requestQueue = Volley
				.newRequestQueue(UpdatePhoneNumActivity.this);
		final int method = Method.POST;// post方式
		String url = "http://203.0.113.10:8080/wantfriedrice/servlet/ChangePhonenumberAction";
		final StringRequest stringRequest = new StringRequest(method, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.err.println(response);
						String status = null;
						try {
							JSONObject jObject = new JSONObject(response);
							// If the body is not JSON or has no "yes" key, the exception is
							// printed and status stays null, which leads to the else branch.
							status = jObject.getString("yes");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (TextUtils.equals(status, "ok")) {
							Toast.makeText(UpdatePhoneNumActivity.this, "修改成功",
									Toast.LENGTH_SHORT).show();
							// Closes the screen only after the server confirms the change.
							finish();
						} else {
							Toast.makeText(UpdatePhoneNumActivity.this, status,
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("VolleyError", "VolleyError");
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The fields are read again when Volley builds the body rather than taken from
				// onClick, so they hold the text as it is at send time.
				String phoneNumOld = edtPhoneOld.getText().toString().trim();
				String phoneNumNew = edtPhoneNew.getText().toString().trim();
				String codeNew = edtCodeNew.getText().toString().trim();
				String codeOld = edtCodeOld.getText().toString().trim();
				params.put("old_phone", phoneNumOld);
				params.put("new_phone", phoneNumNew);
				params.put("old_code", codeOld);
				params.put("new_code", codeNew);

				return params;
			}
		};

		requestQueue.add(stringRequest);
	}

	/**
	 * Requests a code for the current number. The response is ignored because the countdown is
	 * already running.
	 */
	private void getOldPhoneCode() {
		RequestQueue requestQueue = Volley
				.newRequestQueue(UpdatePhoneNumActivity.this);
		final int method = Method.POST;// post方式
		String url = "http://203.0.113.10:8080/wantfriedrice/servlet/Huoquyanzhengma";
		final StringRequest stringRequest = new StringRequest(method, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						//nothing to do
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("VolleyError", "VolleyError");
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Sends the stored server number. onClick has already checked that it equals the
				// typed one.
				params.put("old_phone", phoneNum);

				return params;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Requests a code for the typed new number, and starts the countdown only if the server
	 * answers "ok".
	 */
	private void getNewPhoneCode() {
		RequestQueue requestQueue = Volley
				.newRequestQueue(UpdatePhoneNumActivity.this);
		final int method = Method.POST;// post方式
		String url = "http://203.0.113.10:8080/wantfriedrice/servlet/NewHuoquyanzhengmaAction";
		final StringRequest stringRequest = new StringRequest(method, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Reattached on every response, so the button works again after a refusal.
						// On "ok", sendCodeCountdownNew detaches it again for the countdown.
						btnGetCodeNew.setOnClickListener(UpdatePhoneNumActivity.this);
						System.err.println(response);
						String status = null;
						try {
							JSONObject jObject = new JSONObject(response);
							status = jObject.getString("yes");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (TextUtils.equals(status, "ok")) {
							// 倒计时逻辑操作
							sendCodeCountdownNew();
						} else {
							// Shows the server's status text, or null if parsing failed, and no
							// countdown starts.
							Toast.makeText(UpdatePhoneNumActivity.this, status,
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("VolleyError", "VolleyError");
						btnGetCodeNew.setOnClickListener(UpdatePhoneNumActivity.this);
					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				String phoneNumNew = edtPhoneNew.getText().toString().trim();
				params.put("new_phone", phoneNumNew);

				return params;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Schedules a single tick of the old-number countdown. The handler calls this again for each
	 * following tick.
	 */
	private void sendCodeCountdownOld() {
		// 在runnable中要改变的参数要定义为成员变量
		// 时间为60秒，这里用一个全局变量去接收
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 让这个线程停1秒
				try {
					// The one-second wait runs on a pool thread, so the UI thread is never
					// blocked.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The counter is shared between the pool thread and mHandlerCode, which reads and
				// resets it.
				countOld--;
				if (mHandlerCode != null) {
					// what 2 marks the old-number countdown, and 0 the new one.
					mHandlerCode.sendEmptyMessage(2);
				}

			}
		};
		// Runs again on every tick. The handler reattaches the listener only when the count
		// reaches zero.
		btnGetCodeOld.setOnClickListener(null);
		Thread thread = new Thread(runnable);
		threadPools.execute(thread);
	}

	private void sendCodeCountdownNew() {
		// 在runnable中要改变的参数要定义为成员变量
		// 时间为60秒，这里用一个全局变量去接收
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 让这个线程停1秒
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Same tick as in the old countdown, but on countNew and reported with what 0.
				countNew--;
				if (mHandlerCode != null) {
					mHandlerCode.sendEmptyMessage(0);
				}

			}
		};
		btnGetCodeNew.setOnClickListener(null);
		Thread thread = new Thread(runnable);
		threadPools.execute(thread);
	}

	/**
	 * Both countdowns start at 60 and are set back to 60 when they finish, ready for the next
	 * request.
	 */
	private int countOld = 60, countNew = 60;
	// 发送验证码倒计时
	Handler mHandlerCode = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			// Trace from 60: the first tick makes it 59, shows "59" and schedules the next. The
			// labels count down to "1", and the tick that reaches 0 resets the counter and the
			// label and reattaches the listener, about 60 seconds in all.
			if (msg.what == 0) {
				if (countNew != 0) {
					sendCodeCountdownNew();
					btnGetCodeNew.setText(countNew + "");
				} else if (countNew == 0) {
					countNew = 60;
					btnGetCodeNew.setText("获取");
					btnGetCodeNew.setOnClickListener(UpdatePhoneNumActivity.this);
				}
			} else if (msg.what == 2) {
				// Mirrors the branch above for the old-number button and countOld.
				if (countOld != 0) {
					sendCodeCountdownOld();
					btnGetCodeOld.setText(countOld + "");
				} else if (countOld == 0) {
					countOld = 60;
					btnGetCodeOld.setText("获取");
					btnGetCodeOld.setOnClickListener(UpdatePhoneNumActivity.this);
				}
			}
		}
	};
}
