/*
 * Shows the signed-in user's profile screen with balance, points, city, alarm time and enterprise
 * status, and sends taps on to the recharge, address, alarm, points, enterprise and service-call
 * screens. onCreate builds the views and sends one enterprise-binding query. onResume fetches
 * balance and points again each time the screen comes back, so they reflect changes made
 * elsewhere. The shared field pop holds whichever popup is showing. Removing the WeiXin binding
 * first asks whether a pay password exists, then either collects it or sets a new one in two
 * entries, and sends it with the removal request.
 */
package com.dalnonia.friedrice.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.clock.ClockUtil;
import com.dalnonia.friedrice.clock.SettingClockActivity;
import com.dalnonia.friedrice.enterprise.DeleteStaffActivity;
import com.dalnonia.friedrice.enterprise.EnterpriseManageActivity;
import com.dalnonia.friedrice.integral.IntegralExchangeActivity;
import com.dalnonia.friedrice.login.Users;
import com.dalnonia.friedrice.payPassword.PasswordInputPopupWindow;
import com.dalnonia.friedrice.payPassword.PasswordInputPopupWindow.OnInputContentChangeListener;
import com.dalnonia.friedrice.payPassword.PasswordUtil;
import com.dalnonia.friedrice.payPassword.UpdatePayPwdActivity;
import com.dalnonia.friedrice.umPush.JPushDBUtil;
import com.dalnonia.friedrice.utils.DisplayUtil;
import com.dalnonia.friedrice.utils.LogUtils;
import com.dalnonia.friedrice.utils.ParserDatas;
import com.dalnonia.friedrice.utils.SharedPreferencesInfo;

import java.util.HashMap;
import java.util.Map;

import name.teze.layout.lib.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 个人中心
 */

public class PersonCenterActivity extends SwipeBackActivity implements OnClickListener{
	/**
	 * Anchor for the exit menu popup; its background is swapped while that menu is open and
	 * restored when the menu is dismissed.
	 */
	private ImageButton ll_back;
	/**
	 * Stays null until a PersonAction response is parsed; the null checks in onClick and
	 * setExitPop stop those actions until the profile has loaded.
	 */
	private PersonalInfo info;
	private PersonalResult result;
	private LinearLayout llServiceTel;
	ParserDatas parserDatas;
	private LinearLayout mBtnYuE;
	private LinearLayout ll_address;
	private LinearLayout ll_ji_fen;
	private LinearLayout ll_Qi_Ye;
	private LinearLayout ll_Nao_Zhong;
	Button mBtnchongzhi;
	private LinearLayout ll_phone;
	TextView tv_phone;
	/**
	 * Single slot for the popup currently shown. Each show method overwrites it, and most dismiss
	 * paths set it back to null, so a non-null check means a popup is live.
	 */
	PopupWindow pop;
	SharedPreferences sharedPreferencess;
	SharedPreferencesInfo preferencesInfo;
	Users users;
	String price;
	Button btnChangeName;
	String names;
	TextView mTxtAddress;
	String city;
	TextView mPersonIntegral;

	String vipLevel;
	/**
	 * User id read once in onCreate and sent with every server request this screen makes.
	 */
	String id;
	private Context context;
	private TextView txtClock;
	public static final int SET_CLOCK_REQUEST = 88;
	public static final int FIRM_MANAGER_REQUEST = 99;	
	/**
	 * isBind only ever sets this and the flag below to true; nothing in this class clears them.
	 */
	private boolean isFirmManager;	//是否是创建者
	private boolean isFirmBind;		// 是否是不是绑定者
	
	String balance;
	/**
	 * Root view inflated in onCreate; most lookups and the bottom popups go through it.
	 */
	View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous listeners below can build intents and toasts.
		context = this;		
		view = getLayoutInflater().inflate(R.layout.activity_personal_center,
				null, false);
		setContentView(view);

		parserDatas = new ParserDatas(this);
		preferencesInfo = new SharedPreferencesInfo();
		users = new Users();
		sharedPreferencess = getSharedPreferences("test", MODE_PRIVATE);
		// Must be set before isBind, because that request's getParams reads this field.
		id = getUserId_2();
		initView();
		// Runs once per creation, unlike initData, which runs on every resume.
		isBind();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK from the alarm screen redraws the alarm text. An OK from enterprise management
		// marks the label as opened directly, without querying the server again.
		if (requestCode == SET_CLOCK_REQUEST && resultCode == Activity.RESULT_OK) {
			setClockTimeShow();
		}else if(requestCode == FIRM_MANAGER_REQUEST && resultCode == Activity.RESULT_OK){
			((TextView)view.findViewById(R.id.txt_qi_ye)).setText("已开通");
		}
	}

	// 查询是否是企业账户
	private void isBind() {
		// A new Volley queue is created for each call rather than shared.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(
				Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/FindIsBoundAction",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Both start null. If "bound" is missing, getString throws before role is
						// read, so both stay null and the label ends up showing not opened.
						String bound = null, role = null;
						LogUtils.w("是否是企业账户", response);
						try {
							JSONObject object = new JSONObject(response);
							bound = object.getString("bound");
							role = object.getString("yes");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only the exact string "yes" counts as bound, and TextUtils.equals
						// tolerates null.
						if(TextUtils.equals("yes", bound)){
							isFirmBind = true;
						}
						if(TextUtils.equals("创建者", role)){
							PersonCenterActivity.this.isFirmManager = true;
						}
						// The last setText wins, so bound beats manager. Example: bound "yes" with
						// role 创建者 first sets 已开通, then 已关联.
						TextView qiye = (TextView) view
								.findViewById(R.id.txt_qi_ye);
						if (!PersonCenterActivity.this.isFirmManager) {
							qiye.setText("未开通");
						} else {
							qiye.setText("已开通");
						}
						if(isFirmBind){
							qiye.setText("已关联");
						}
					}

				}, new Response.ErrorListener() {

					// Failures are ignored, and the label keeps its layout text.
					@Override
					public void onErrorResponse(VolleyError error) {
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

	/**
	 * Fetches the profile, parses it through ParserDatas into result and info, and then refreshes
	 * balance and points.
	 */
	private void initData() {

		// 创建请求队列
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/PersonAction", new Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.e("电话号码在哪里------------", response);
						// A fresh ParserDatas is built for each response instead of using the
						// parserDatas field.
						result = new ParserDatas(
								PersonCenterActivity.this)
								.peronalCenterJson(response);
						info = new PersonalInfo();
						info = result.getInfo();
						updateView();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only logs, so the views keep whatever values they last showed.
						Log.e("VolleyError", "VolleyError");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				return map;
			}
		};
		// 加入请求队列
		requestQueue.add(stringRequest);
	}

	public void initView() {
		// The stored value "0" means no city is saved, and the address label then keeps its layout
		// text.
		String city = SharedPreferencesInfo.getSharePreStr(this, "city_go", "address");
		mPersonIntegral = (TextView) view.findViewById(R.id.txt_ji_fen);
		ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
		ll_address.setOnClickListener(this);
		ll_back = (ImageButton) view.findViewById(R.id.ll_come_back);
		ll_back.setOnClickListener(this);
		mBtnYuE = (LinearLayout) view.findViewById(R.id.ll_yu_e);
		mBtnYuE.setOnClickListener(this);
		ll_ji_fen = (LinearLayout) view.findViewById(R.id.ll_ji_fen);
		ll_ji_fen.setOnClickListener(this);
		ll_Qi_Ye = (LinearLayout) view.findViewById(R.id.ll_qi_ye);
		ll_Qi_Ye.setOnClickListener(this);
		ll_Nao_Zhong = (LinearLayout) view.findViewById(R.id.ll_nao_zhong);
		ll_Nao_Zhong.setOnClickListener(this);
		// The asset font is applied only to the title text.
		Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/Signet_Roundhand_ATT_Italic.ttf");
		// Looked up through the activity rather than view; this is the same tree because view was
		// set as the content. Tapping the title bar closes the screen.
		TextView title=(TextView) findViewById(R.id.txt_personal_center_title);
		title.setTypeface(typeFace);
        findViewById(R.id.lin_personal_center_title).setOnClickListener(this);
        mTxtAddress = (TextView) view.findViewById(R.id.txt_address);
		if (!TextUtils.equals(city, "0")) {
			mTxtAddress.setText(city);
		}
		llServiceTel = (LinearLayout) view
				.findViewById(R.id.ll_service_tel);
		llServiceTel.setOnClickListener(this);
		txtClock = (TextView) view.findViewById(R.id.txt_nao_zhong);
		// Sets the first alarm text; onActivityResult refreshes it later.
		setClockTimeShow();
	}

	/**
	 * Renders the alarm as zero-padded HH:MM, or 已关闭 when it is off. Example: hour 7, minute 5
	 * gives "07" and "05", shown as "07:05".
	 */
	public void setClockTimeShow() {
		ClockUtil clockUtil = ClockUtil.getInstance(getApplication());
		if (clockUtil.getClockIsOpen()) {
			int h = clockUtil.getClockHour();
			int m = clockUtil.getClockMinute();
			String hStr = String.valueOf(h);
			String mStr = String.valueOf(m);
			if (h < 10) {
				hStr = "0" + hStr;
			}
			if (m < 10) {
				mStr = "0" + mStr;
			}
			txtClock.setText(hStr + ":" + mStr);
		} else {
			txtClock.setText("已关闭");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also runs right after onCreate on first launch, so the profile is loaded once at start
		// and again after each return, for example from recharge.
		this.initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only drops references; an open popup is not dismissed here.
		pop = null;
		result = null;
		sharedPreferencess = null;

	}

	private void updateView() {
		// Skips the update when parsing produced nothing, so the balance and points texts keep
		// their previous values.
		if (result == null || info == null) {
			return;
		}
		balance = info.getMoney();
		((TextView) view.findViewById(R.id.txt_yu_e)).setText(balance);
		mPersonIntegral.setText(info.getIntegral());
	}

	@Override
	public void onClick(View v) {
		// Handles views from this layout and from popups that register this activity:
		// btn_today_menu comes from the exit menu, and tv_call_phone and tv_call_off come from the
		// service-call popup.
		switch (v.getId()) {		
		// Both the title bar and the exit menu's btn_today_menu close this screen.
		case R.id.lin_personal_center_title:
		case R.id.btn_today_menu:
			finish();
			break;
		case R.id.ll_yu_e:// 钱包充值
			// Ignores the tap until the profile has loaded, even though only id is passed on.
			if (info != null) {
				Intent intentChargeMoneys = new Intent(
						PersonCenterActivity.this,
						RechargeMoneyActivity.class);
				intentChargeMoneys.putExtra("id", id);
				startActivity(intentChargeMoneys);
			}
			break;
		case R.id.ll_address:// 地址查询
			Intent mAddress = new Intent(); 
			 mAddress.setClass(PersonCenterActivity.this,SelectAddressActivity.class);
			startActivity(mAddress);
		break;
		case R.id.ll_nao_zhong:{//闹钟设置	
			Intent setIntent = new Intent(context, SettingClockActivity.class);
			startActivityForResult(setIntent, SET_CLOCK_REQUEST);
			break;
		}
		case R.id.ll_ji_fen:{//积分
			Intent intents=new Intent(PersonCenterActivity.this,IntegralExchangeActivity.class);
			startActivity(intents);
			break;
		}
		// Opens the dialer with the fixed service number, then closes the service-call popup.
		case R.id.tv_call_phone:
			callUpByNumber("400-0000-000");
			if (pop != null) {
				pop.dismiss();
			}
			break;
		case R.id.tv_call_off:
			if (pop != null) {
				pop.dismiss();
			}
			break;
		case R.id.ll_qi_ye:// 企业管理
			// A bound user goes to DeleteStaffActivity. Anyone else goes to
			// EnterpriseManageActivity for a result, so an OK there relabels the entry. Both
			// routes need info for the phone number.
			if (info != null) {
				if(isFirmBind){
					Intent intent = new Intent(context, DeleteStaffActivity.class);
					intent.putExtra("phone", info.getPhoneNum());
					intent.putExtra("isBind", isFirmBind);
					startActivity(intent);
				}else{
					Intent intent = new Intent(context, EnterpriseManageActivity.class);
					intent.putExtra("phone", info.getPhoneNum());
					startActivityForResult(intent, FIRM_MANAGER_REQUEST);		
				}		
			}
			break;
		case R.id.ll_service_tel:// 拨打服务电话
			callPhone();
			break;
		case R.id.ll_come_back:// 退出登录
			setExitPop();
			break;

		}
	}

	/**
	 * Builds the account menu above the back button: the phone label (a tap closes the menu),
	 * logout, change phone, and remove WeiXin binding. It returns before creating any popup while
	 * info is null, so the tap does nothing until the profile has loaded.
	 */
	private void setExitPop() {
		View layout_pop;
		layout_pop = getLayoutInflater().inflate(R.layout.pop_exit_is_ok, null);
		TextView t = (TextView) layout_pop.findViewById(R.id.txt_exit_phone_number);
		TextView ok_exit = (TextView) layout_pop.findViewById(R.id.ok_exit);
		layout_pop.findViewById(R.id.btn_today_menu).setOnClickListener(this);
		if(info==null){
			return;
		}
		String phone = info.getPhoneNum();
		if (phone != null) {
			t.setText(phone);
		}
		t.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
					pop = null;
					// Only a hint to the VM to collect garbage; it has no effect on the flow.
					System.gc();
				}
			}
		});
		ok_exit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
					pop = null;
					System.gc();
				}
				// Opens the logout confirmation after the menu is gone, so pop can be reused for
				// the new window.
				setIsExitPop();
			}
		});

		Button btnUpdatePhone = (Button) layout_pop.findViewById(R.id.btn_exit_update_phone);
		btnUpdatePhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone-change screen is started with SET_CLOCK_REQUEST, so an OK from it
				// makes onActivityResult redraw the alarm text.
				startActivityForResult(new Intent(PersonCenterActivity.this, UpdatePhoneNumActivity.class), SET_CLOCK_REQUEST);
				if (pop != null) {
					pop.dismiss();
					pop = null;
					System.gc();
				}
			}
		});

		Button btnRemoveWeixin = (Button) layout_pop
				.findViewById(R.id.btn_exit_remove_weixin);
		// GONE also shrinks the popup, which is why the vertical offset below depends on the same
		// flag.
		if (!info.isBoundWeiXin()) {
			btnRemoveWeixin.setVisibility(View.GONE);
		}
		btnRemoveWeixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
					pop = null;
					System.gc();
				}
				isExistPayPassword();
			}
		});

		// The final true makes the window focusable, so it takes key and touch input while open.
		pop = new PopupWindow(layout_pop, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// The alternate background marks the button as active; the dismiss listener puts the
		// normal one back.
		ll_back.setBackgroundResource(R.drawable.group_purchase_switch_a);
		pop.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				ll_back.setBackgroundResource(R.drawable.group_purchase_switch);
				pop = null;
			}
		});
		// With a non-null background, PopupWindow closes on an outside touch or on back.
		pop.setBackgroundDrawable(new BitmapDrawable());

		pop.setAnimationStyle(R.style.customDialog);
		// getX and getY are relative to the button's parent and are used as screen offsets from
		// the top. Example with height 100 px: when bound, y = Yh − 250 + 7dp; when not bound, y =
		// Yh − 150 − 5dp, a smaller lift for the shorter menu.
		int height = ll_back.getHeight();
		float Yh = ll_back.getY();
		float Xw = ll_back.getX();
		LogUtils.e("是否绑定微信", info.isBoundWeiXin() + "");

		if (info.isBoundWeiXin()) {
			pop.showAtLocation(ll_back, Gravity.TOP, (int) Xw,
					(int) Yh - (int) (height * 2.5) + DisplayUtil.dip2px(this, 7));
		} else {
			LogUtils.e("height", height + "");
			pop.showAtLocation(ll_back, Gravity.TOP, (int) Xw, (int) Yh
					- (int) (height * 1.5) - DisplayUtil.dip2px(this, 5));
		}
	}

	/**
	 * Bottom confirmation sheet for logout. It reads info without a null check and is reached only
	 * from setExitPop after that method's check.
	 */
	protected void setIsExitPop() {
		View layout_pop;

		layout_pop = getLayoutInflater().inflate(R.layout.pop_exit_is_user,
				null);
		TextView t = (TextView) layout_pop.findViewById(R.id.txt_exit_phone_number);
		TextView ok_exit = (TextView) layout_pop.findViewById(R.id.btn_exit_user_ok);
		TextView no_exit = (TextView) layout_pop.findViewById(R.id.btn_exit_user_no);

		String phone = info.getPhoneNum();
		if (phone != null) {
			t.setText(phone);
		}
		t.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
					pop = null;
					System.gc();
				}
			}
		});
		no_exit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
					pop = null;
					System.gc();
				}
			}
		});
		ok_exit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clears every key in the "test" preferences file; commit writes synchronously
				// before the screen finishes. After that, every stored JPush record is deleted.
				sharedPreferencess.edit().clear().commit();
				// pop is non-null here because it is assigned below before the sheet is shown.
				pop.dismiss();
				pop = null;
				finish();
				JPushDBUtil.getInstance(PersonCenterActivity.this)
						.deleteAll();
			}
		});
		pop = new PopupWindow(layout_pop, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		pop.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				pop = null;
			}
		});
		pop.setBackgroundDrawable(new BitmapDrawable());

		pop.setAnimationStyle(R.style.customDialog);
		// Shown full width at the bottom of the root view.
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	// 查询是否设置支付密码
	private void isExistPayPassword(){
			RequestQueue requestQueue = Volley.newRequestQueue(context);
			StringRequest stringRequest = new StringRequest(Method.POST,
					"http://203.0.113.10:8080/wantfriedrice/servlet/FindPayMentPassWordAction?id=" + id,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							String result = null;
							try {
								JSONObject jsonObject = new JSONObject(response);
								result = jsonObject.getString("yes");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							if (TextUtils.equals(result, "ok"))
								inputPayPassword();
							else if (TextUtils.equals(result, "no"))
								settingPayPassword();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			requestQueue.add(stringRequest);
		}
	
	// 设置支付密码弹框
	private PasswordInputPopupWindow inputPopupWindow;	
	/**
	 * Sets up a six-digit pay password in two entries; it is used when the server reports that
	 * none exists.
	 */
	private void settingPayPassword() {
		inputPopupWindow = new PasswordInputPopupWindow(this);
		inputPopupWindow.showPopupWindow(view);
		inputPopupWindow.setPromptContent("请设置您的账户密码");
		inputPopupWindow.setPassword(true);
		inputPopupWindow.getForgetPwdButton().setVisibility(View.INVISIBLE);
		inputPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if(inputPopupWindow!=null){
					inputPopupWindow.clearInputContent();
				}
				inputPopupWindow = null;
			}
		});
		inputPopupWindow
				.setOnInputContentChangeListener(new OnInputContentChangeListener() {
					// Per-listener state: next is 0 while awaiting the first entry and 1 while
					// awaiting the confirmation, and lastPayPwd holds the first entry.
					String lastPayPwd;
					int next;

					@Override
					public void onInputContentChangeListener(String content) {
						// Waits until at least six characters have been typed.
						if (content == null || content.length() < 6) {
							return;
						}

						// Weak patterns, as judged by PasswordUtil, are rejected with a toast; the
						// state and the typed input are left unchanged.
						if (PasswordUtil.equalStr(content)
								|| PasswordUtil.isOrderNumeric(content)
								|| PasswordUtil.isOrderNumeric_(content)) {
							Toast.makeText(context, "密码过于简单", Toast.LENGTH_SHORT)
									.show();
							return;
						}

						// Trace: the first entry P sets next to 1, stores P, clears the input and
						// asks again. A second P submits and closes the window. Any other second
						// entry resets next to 0 and returns to the first prompt.
						if (next == 1) {
							if (TextUtils.equals(content, lastPayPwd)) {
								submitSettingPayPassword(content);
								if(inputPopupWindow!=null){
									// Dismissing fires the listener above, which clears the input
									// and nulls inputPopupWindow.
									inputPopupWindow.dismiss();									
								}
							} else {
								Toast.makeText(context, "两次密码不一致",
										Toast.LENGTH_SHORT)
										.show();
								next = 0;
								inputPopupWindow.clearInputContent();
								inputPopupWindow.setPromptContent("请设置您的账户密码");
							}
						} else {
							next = next + 1;
							lastPayPwd = content;
							inputPopupWindow.clearInputContent();
							inputPopupWindow.setPromptContent("请再次输入密码");
						}
					}
				});
	}
	
	//向服务器提交设置的支付密码
	private void submitSettingPayPassword(final String payPassword) {
		RequestQueue requestQueue = Volley.newRequestQueue(context);
		StringRequest stringRequest = new StringRequest(
				Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/SetUpPayMentPassWordAction",
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						String result = null;
						try {
							JSONObject jsonObject = new JSONObject(response);
							result = jsonObject.getString("yes");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if (TextUtils.equals(result, "ok")){
							submitRemoveWeixin(payPassword);
							if(inputPopupWindow!=null){
								inputPopupWindow.dismiss();
								// The window may already be closed and nulled by the confirmation
								// step; the null check covers that.
								inputPopupWindow = null;
							}
						}		
						else{
							// Shows the server's "yes" value as the error text.
							Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				params.put("pay_password", payPassword);
				return params;
			}
		};
		requestQueue.add(stringRequest);
	}
	
	//输入支付密码
	private void inputPayPassword() {
		inputPopupWindow = new PasswordInputPopupWindow(this);
		inputPopupWindow.showPopupWindow(view);
		inputPopupWindow.setPromptContent("请输入您的账户密码");
		inputPopupWindow.setPassword(true);
		// Opens the password-change screen without closing this window.
		inputPopupWindow.getForgetPwdButton().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								UpdatePayPwdActivity.class);
						startActivity(intent);
					}
				});
		inputPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if(inputPopupWindow!=null){
					inputPopupWindow.clearInputContent();
				}
				inputPopupWindow = null;
			}
		});
		inputPopupWindow
				.setOnInputContentChangeListener(new OnInputContentChangeListener() {

					@Override
					public void onInputContentChangeListener(String content) {
						if (content == null || content.length() < 6) {
							return;
						}
						// No local check is made; the server judges the password, and a rejection
						// leaves this window open with the server's message shown.
						submitRemoveWeixin(content);
					}
				});
	}
	
	/**
	 * Asks the server to remove the WeiXin binding. On "ok" it clears the local flag and closes
	 * any open password window; any other value is toasted.
	 */
	protected void submitRemoveWeixin(final String payPwd) {
		RequestQueue queue = Volley.newRequestQueue(this);
		StringRequest request = new StringRequest(Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/RemoveWeiXinAction", new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("response = ", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							String result = jsonObject.getString("yes");
							if (TextUtils.equals(result, "ok")) {
								Toast.makeText(PersonCenterActivity.this, "解除成功",
										Toast.LENGTH_LONG).show();
								// The next exit menu then hides the removal button and uses the
								// smaller offset, until onResume reloads info from the server.
								info.setBoundWeiXin(false);
								if(inputPopupWindow!=null){
									inputPopupWindow.dismiss();
									inputPopupWindow = null;
								}								
							} else {
								Toast.makeText(PersonCenterActivity.this,
										result, Toast.LENGTH_LONG).show();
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
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("pay_password", payPwd);
				map.put("id", id);
				return map;
			}
		};
		queue.add(request);
	}

	/**
	 * 拨打电话（跳转到拨号界面，用户手动点击拨打）
	 * 
	 * @param num
	 *            电话号码
	 */
	private void callUpByNumber(String num) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + num);
		intent.setData(data);
		startActivity(intent);
	}

	/**
	 * Shows a bottom sheet whose call and cancel items are handled by this activity's onClick.
	 */
	public void callPhone() {
		View layout_callPhone = getLayoutInflater().inflate(
				R.layout.pop_call_phone, null);
		TextView tv_call_phone = (TextView) layout_callPhone.findViewById(R.id.tv_call_phone);
		tv_call_phone.setOnClickListener(this);
		TextView tv_call_off = (TextView) layout_callPhone.findViewById(R.id.tv_call_off);
		tv_call_off.setOnClickListener(this);
		pop = new PopupWindow(layout_callPhone, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setAnimationStyle(R.style.mypopwindow_anim_style);
		pop.showAtLocation(llServiceTel, Gravity.BOTTOM, 0, 0);
		// The listener is attached after the window is shown; dismiss is called again on pop, and
		// pop itself is not cleared here.
		pop.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				if (pop != null) {
					pop.dismiss();
				}
				System.gc();
			}
		});

	}
}
