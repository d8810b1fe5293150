/*
 * Shows one points-exchange gift and runs its redemption. onCreate loads the gift's images and
 * text, asks the server whether this user already exchanged it, and fetches the user's default
 * delivery address; all of these use the user id from shared preferences and the gift name from
 * the launching Intent. Tapping the main button opens a bottom popup where the user picks a
 * quantity (a nested list popup), a delivery slot (a nested time popup) and an address (via
 * SelectAddressActivity and onActivityResult). Confirming checks whether a pay password exists,
 * then has the user either set one by typing it twice or enter it for verification. Only a server
 * "ok" from either step calls send_ok, which posts the exchange. The popups share fields such as
 * pop, tvCount, tv_address_entity, send_times and number, so setExchangePop must run before the
 * count, time and submit handlers are used.
 */
package com.dalnonia.friedrice.integral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.enter.SildingFinishLayout;
import com.dalnonia.friedrice.login.Users;
import com.dalnonia.friedrice.payPassword.PasswordInputPopupWindow;
import com.dalnonia.friedrice.payPassword.PasswordUtil;
import com.dalnonia.friedrice.payPassword.UpdatePayPwdActivity;
import com.dalnonia.friedrice.person.PersonalInfo;
import com.dalnonia.friedrice.person.PersonalInfos;
import com.dalnonia.friedrice.person.SelectAddressActivity;
import com.dalnonia.friedrice.utils.DisplayUtil;
import com.dalnonia.friedrice.utils.LogUtils;
import com.dalnonia.friedrice.utils.ParserDatas;
import com.dalnonia.friedrice.utils.SharedPreferencesInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刚开始的布局
 *
 */
public class IntegralExchangeItemActivity extends Activity implements
		OnClickListener {
	/**
	 * Request code for SelectAddressActivity; onActivityResult acts only on this code.
	 */
	public static final int REQUSET = 1;
	public static final int REQUSET_CODE = 2;
	TextView tv_name, tv_introduce;// 名字,介绍
	ImageView iv_image, down_image;// 商品图片.下图
	/**
	 * id is the user id from shared preferences and goes with every request; gift_name comes from
	 * the launching Intent and names the gift to the server; submit_phone and submit_name are
	 * filled from the address picker result.
	 */
	String id, submit_phone, submit_name, name, gift_name;
	Button btn_ok;// 确认修改
	ParserDatas datas;
	Users users;
	/**
	 * send_times holds the chosen slot text followed by the bracketed month and day, and is sent
	 * as the delivery time.
	 */
	String tag, send_times;// 是否存在,发货时间
	LinearLayout submitOrderView;// 布局
	TextView tvCount;// 点击弹出不同规格的数量
	private PopupWindow pop, popTime; // 布局和布局的填充
	Context context;
	protected PersonVipCardInfo personVipCartInfo;
	TextView tv_address_entity;// 显示收货地址的文本
	ParserDatas mParserDatas;
	/**
	 * shop_address is the address picked in this screen and wins over delivery_address, the server
	 * default loaded by initAdderss; end_address records which of the two the popup showed.
	 */
	String shop_address, city_address, delivery_address, default_phone,
			end_address;
	String select_time;// 选中的时间
	PersonalInfos infos;// 收货个人信息的集合
	private PersonalInfo info;
	/**
	 * Quantity picked in the count list, 1 to 20; 0 means nothing was picked, and it is reset to 0
	 * whenever the exchange popup is dismissed.
	 */
	int number;
	private PopupWindow popCount;
	/**
	 * Row currently highlighted in the count list, kept so its highlight can be cleared when
	 * another row is tapped.
	 */
	private View lastView;
	private Button btnPopSubmin;
	TextView tv_time, tv_ok;	
	private Button btnTimeFive, btnTimeSix, btnTimeSeven, btnTimeEieht, btnTimeNine, btnTimeTen;
	/**
	 * Slot button last tapped; the time popup's OK applies it only while pan_duan_time is also
	 * true, which every slot button sets.
	 */
	private Button btnSelectedTime;
	boolean pan_duan_time;
	View viewSendTime;
	/**
	 * Current password popup; set to null when it is dismissed and after a successful server
	 * reply.
	 */
	private PasswordInputPopupWindow inputPopupWindow;
	/**
	 * Submit label in the exchange popup; its text doubles as state, since only "确认兑换" lets a tap
	 * go on to the password check.
	 */
	TextView submitDuiHuan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_imtegral_exchange_item);
		// initClass must run first so that id is set before setData and initAdderss put it in
		// their request parameters; initView must run before setData, whose callbacks write to the
		// views it looks up and whose requests send gift_name.
		initClass();
		initView();
		setData();// 调数据
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) this
				.findViewById(R.id.sildingFinishLayout_integral_item);
		ScrollView scor_view=(ScrollView) this.findViewById(R.id.scor_view);
		// Swiping the layout away finishes this activity.
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						IntegralExchangeItemActivity.this.finish();
					}
				});
		mSildingFinishLayout.setTouchView(btn_ok);
		mSildingFinishLayout.setTouchView(scor_view);
		// Loaded at creation so delivery_address is normally ready when the user opens the
		// exchange popup; until the reply arrives it is still null.
		initAdderss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUSET:
			// Only a successful pick updates the stored address and contact and switches the
			// submit label to "确认兑换", the text the submit handler requires before it continues.
			if (resultCode == RESULT_OK) {
				shop_address = data.getStringExtra("address_shop");
				submit_phone = data.getStringExtra("phone_shop");
				submit_name = data.getStringExtra("name_shop");
				tv_address_entity.setText(shop_address);
				submitDuiHuan.setText("确认兑换");
				submitDuiHuan.setTextColor(Color.parseColor("#fd8b2a"));
			}
			break;
		default:
			break;
		}
	}

	private void initAdderss() {
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Method.POST,
				"http://203.0.113.1:8080/wantfriedrice/servlet/AddressAction",
				new Listener<String>() {
					@Override
					public void onResponse(String s) {
						// The parsed defaults are checked in a fixed order (personal, company,
						// family, friend), and the first one flagged "yes" supplies the address,
						// phone and name.
						infos = mParserDatas.PersonAddressJson(s);
						if ("yes".equals(infos.getDefault_my())) {
							delivery_address = infos.getAddress();
							default_phone = infos.getPhone();
							name = infos.getName();
						} else if ("yes".equals(infos.getDefault_company())) {
							delivery_address = infos.getCompany_address();
							default_phone = infos.getCompany_phone();
							name = infos.getCompany_name();
						} else if ("yes".equals(infos.getDefault_family())) {
							delivery_address = infos.getFamily_address();
							default_phone = infos.getFamily_phone();
							name = infos.getFamily_name();
						} else if ("yes".equals(infos.getDefault_friend())) {
							delivery_address = infos.getFriend_address();
							default_phone = infos.getFriend_phone();
							name = infos.getFriend_name();
						} else if (TextUtils.isEmpty(infos.getDefault_my())
								&& TextUtils.isEmpty(infos.getDefault_company())
								&& TextUtils.isEmpty(infos.getDefault_family())
								&& TextUtils.isEmpty(infos.getDefault_friend())) {
							delivery_address = "点击编辑地址";
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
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
		requestQueue.add(stringRequest);
	}


	// 初始化Class类
	public void initClass() {
		datas = new ParserDatas(this);
		users = new Users();
		new SharedPreferencesInfo();
		mParserDatas = new ParserDatas(context);
		// User id stored under key "id" in the "test" preferences; every server request in this
		// class sends it.
		id = SharedPreferencesInfo.getSharePreStr(this, "test", "id");
	}

	// 初始化布局
	public void initView() {
		// Gift name passed by the caller; it is both the shown title and the gift key in requests.
		gift_name = getIntent().getStringExtra("gift_name");
		tv_name = (TextView) findViewById(R.id.txt_exchange_name);
		iv_image = (ImageView) findViewById(R.id.image_exchange);// 商品图片
		tv_introduce = (TextView) findViewById(R.id.txt_exchange_introduce);
		down_image = (ImageView) findViewById(R.id.image_exchange_two);// 下面的图片趋向于顶端图片
		// Both images take the screen width minus the measured width of the display_excess1 view,
		// with 0.67 of that as height; e.g. a 1080 px screen and a 40 px view give 1040 by (int)
		// 696.8 = 696.
		LayoutParams params = new LayoutParams(getDispaly(),
				(int) (getDispaly() * 0.67));
		iv_image.setLayoutParams(params);
		down_image.setLayoutParams(params);
		btn_ok = (Button) findViewById(R.id.btn_exchange_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				// The popup opens only while the button shows the interge_exchange string; once
				// setData or send_ok relabel it "已经兑换", taps do nothing.
				if(TextUtils.equals(getString(R.string.interge_exchange),btn_ok.getText())){
					setExchangePop();
				}

			}
		});
	}

	// 弹出框
	protected void setExchangePop() {
		// Builds a fresh popup on every call from the shopping-cart submit layout: the exchange
		// section is shown, the voucher rows and bottom area are hidden, and the count starts at
		// "1".
		submitOrderView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.pop_shopping_car_submit_ouder, null);
		LinearLayout lay_dui_huan = (LinearLayout) submitOrderView
				.findViewById(R.id.lay_dui_huan);
		lay_dui_huan.setVisibility(View.VISIBLE);
		tvCount = (TextView) submitOrderView
				.findViewById(R.id.tv_scope_of_order);
		TextView txt_xia_dan_fan_wei = (TextView) submitOrderView
				.findViewById(R.id.txt_xia_dan_fan_wei);
		TextView tv_select_voucher = (TextView) submitOrderView
				.findViewById(R.id.tv_select_voucher);
		TextView txt_xian_ze_dai_jin = (TextView) submitOrderView
				.findViewById(R.id.txt_xian_ze_dai_jin);
		LinearLayout lay_bottom_height = (LinearLayout) submitOrderView
				.findViewById(R.id.lay_bottom_height);
		txt_xia_dan_fan_wei.setText("选择份数");
		tvCount.setText("1");
		tvCount.setOnClickListener(this);
		tv_select_voucher.setVisibility(View.GONE);
		txt_xian_ze_dai_jin.setVisibility(View.GONE);
		lay_bottom_height.setVisibility(View.GONE);
		TextView txt_qu = (TextView) submitOrderView
				.findViewById(R.id.txt_qu_xiao);
		txt_qu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
				}
			}
		});
		submitDuiHuan = (TextView) submitOrderView
				.findViewById(R.id.txt_kai_shi_dui_huan);
		submitDuiHuan.setOnClickListener(this);// 开始兑换事件
		pop = new PopupWindow(submitOrderView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// 选择收货时间
		tv_time = (TextView) submitOrderView.findViewById(R.id.tv_select_time);
		// The default slot comes from the current time; setSendData may move the date forward but
		// leaves hour and minute untouched, so getNewSendTime still sees the clock time.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		setSendData(calendar);
		long timelong = calendar.getTimeInMillis();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("(MM月dd日)");
		String xzDate = simpleDateFormat.format(timelong);
		String xiaWuTimeSlot = getNewSendTime(calendar);
		// E.g. at 10:45 on a weekday the slot is "11:30-12:00" with today's month and day appended
		// in brackets.
		send_times = xiaWuTimeSlot + xzDate;
		tv_time.setText(send_times);
		tv_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The main popup's content is hidden rather than dismissed, so its count, address
				// and time stay while the time popup is open.
				initSendTimeView();
				submitOrderView.setVisibility(View.GONE);
			}
		});
		tv_address_entity = (TextView) submitOrderView
				.findViewById(R.id.tv_select_address);// 收货地址的编辑
		// Address precedence: an address picked in this screen wins; with the placeholder, the
		// submit label turns grey and reads "开始兑换", so a submit tap opens the address picker
		// instead; otherwise the server default is shown.
		if (!TextUtils.isEmpty(shop_address)) {
			tv_address_entity.setText(shop_address);
			end_address = shop_address;
		} else if ("点击编辑地址".equals(delivery_address)) {
			tv_address_entity.setText(delivery_address);
			submitDuiHuan.setText("开始兑换");
			submitDuiHuan.setTextColor(Color.parseColor("#999999"));
			end_address = delivery_address;
		} else {
			tv_address_entity.setText(delivery_address);
			end_address = delivery_address;
		}
		tv_address_entity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SelectAddressActivity.class);
				intent.putExtra("shop","shop_address");
				startActivityForResult(intent, REQUSET);

			}
		});
		// A background drawable is set so that touches outside the popup and the back key can
		// dismiss it on older platform versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹窗的动画
		pop.setAnimationStyle(R.style.mypopwindow_anim_style);
		pop.showAtLocation(btn_ok, Gravity.BOTTOM, 0, 0);

		// Dismissal resets the chosen quantity and drops pop, so the next button tap builds a new
		// popup.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				number = 0;
				pop=null;
			}
		});
	}
	
	/**
	 * Maps the clock time to a lunch slot: 10:29 gives "11:00-11:30", 10:30 gives "11:30-12:00",
	 * 11:15 gives "12:00-12:30" and 12:45 gives "13:30-14:00". Before 10:00 and from 13:00 on the
	 * result is "11:00-11:30"; from 13:00 setSendData has already moved the date to a later day.
	 */
	private String getNewSendTime(Calendar calendar) {
		String xiaWuTimeSlot = "11:00-11:30";
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		if (hour < 10) {
			xiaWuTimeSlot = "11:00-11:30";
		} else if (hour == 10 && minute < 30) {
			xiaWuTimeSlot = "11:00-11:30";
		} else if (hour == 10 && minute >= 30) {
			xiaWuTimeSlot = "11:30-12:00";
		} else if (hour == 11 && minute < 30) {
			xiaWuTimeSlot = "12:00-12:30";
		} else if (hour == 11 && minute >= 30) {
			xiaWuTimeSlot = "12:30-13:00";
		} else if (hour == 12 && minute < 30) {
			xiaWuTimeSlot = "13:00-13:30";
		} else if (hour == 12 && minute >= 30) {
			xiaWuTimeSlot = "13:30-14:00";
		}
		return xiaWuTimeSlot;
	}
	
	/**
	 * Builds a new time popup on each call; the main popup content stays hidden until this one
	 * closes.
	 */
	private void initSendTimeView(){
		viewSendTime = getLayoutInflater().inflate(R.layout.pop_reserver_time, null);
		popTime = new PopupWindow(viewSendTime, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, btn_ok.getHeight(), 0, 0);
		TextView txtJiDaoTimeItem =  (TextView) viewSendTime.findViewById(R.id.txt_ji_dao_send_time_item);
		btnTimeFive = (Button) viewSendTime.findViewById(R.id.btn_reserver_time_five);
		btnTimeSix = (Button) viewSendTime.findViewById(R.id.btn_reserver_time_six);
		btnTimeSeven = (Button) viewSendTime.findViewById(R.id.btn_reserver_time_seven);
		btnTimeEieht = (Button) viewSendTime.findViewById(R.id.btn_reserver_time_eight);
		btnTimeNine = (Button) viewSendTime.findViewById(R.id.btn_reserver_time_nine);
		btnTimeTen = (Button) viewSendTime.findViewById(R.id.btn_reserver_time_ten);
		// All six slot buttons go to this activity's onClick, which highlights the tapped one and
		// records it in btnSelectedTime.
		btnTimeFive.setOnClickListener(this);
		btnTimeSix.setOnClickListener(this);
		btnTimeSeven.setOnClickListener(this);
		btnTimeEieht.setOnClickListener(this);
		btnTimeNine.setOnClickListener(this);
		btnTimeTen.setOnClickListener(this);
		TextView tv_exit = (TextView)viewSendTime.findViewById(R.id.txt_pop_off);
		tv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popTime!=null){
					popTime.dismiss();
					submitOrderView.setVisibility(View.VISIBLE);
				}
			}
		});
		tv_ok = (TextView) viewSendTime.findViewById(R.id.txt_pop_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK applies the picked button's label plus the delivery date from setSendData;
				// with no pick it only closes the popup and keeps the previous send_times.
				if(null!=btnSelectedTime && pan_duan_time){
					String sendTime = btnSelectedTime.getText().toString();
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					setSendData(calendar);
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("(MM月dd日)");
					String xzDate = simpleDateFormat.format(calendar.getTime());
					send_times = sendTime + xzDate;					
					tv_time.setText(send_times);
				}
				popTime.dismiss();
				submitOrderView.setVisibility(View.VISIBLE);
			}
		});
		// setSendTimeVisible must see today's weekday and time, so it runs before setSendData
		// shifts the date; the header then shows the shifted delivery date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月-dd日");
		setSendTimeVisible(calendar);
		setSendData(calendar);
		String timeTomorrow = simpleDateFormat.format(calendar.getTime());
		txtJiDaoTimeItem.setText(timeTomorrow);
		popTime.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹窗的动画
		popTime.setAnimationStyle(R.style.mypopwindow_anim_style);
		popTime.showAtLocation(btn_ok, Gravity.BOTTOM, 0, 0);
		
		// Dismissal by touching outside or by back also restores the main popup's content.
		popTime.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {				
				submitOrderView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Hides more leading slot buttons as the morning goes on: from 10:30 btnTimeFive, from 11:00
	 * also btnTimeSix, from 11:30 also btnTimeSeven, from 12:00 also btnTimeEieht, from 12:30 also
	 * btnTimeNine; btnTimeTen is never hidden. On Sunday and from 13:00 on nothing is hidden, as
	 * delivery then moves to a later day.
	 */
	private void setSendTimeVisible(Calendar calendar) {
		if(Calendar.SUNDAY==calendar.get(Calendar.DAY_OF_WEEK)){			
		}else{
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			if(hour<13){
				if(hour>=12 && minute>=30){
					btnTimeSix.setVisibility(View.GONE);
					btnTimeFive.setVisibility(View.GONE);
					btnTimeSeven.setVisibility(View.GONE);
					btnTimeEieht.setVisibility(View.GONE);
					btnTimeNine.setVisibility(View.GONE);
				}else if(hour>=12){
					btnTimeSix.setVisibility(View.GONE);
					btnTimeFive.setVisibility(View.GONE);
					btnTimeSeven.setVisibility(View.GONE);
					btnTimeEieht.setVisibility(View.GONE);
				}else if(hour>=11 && minute >=30){
					btnTimeSix.setVisibility(View.GONE);
					btnTimeFive.setVisibility(View.GONE);
					btnTimeSeven.setVisibility(View.GONE);
				}else if(hour>=11){
					btnTimeSix.setVisibility(View.GONE);
					btnTimeFive.setVisibility(View.GONE);
				}else if(hour>=10 && minute>=30){
					btnTimeFive.setVisibility(View.GONE); 
				}
			}
		}
	}

	// 获取手机分辨率
	public int getDispaly() {
		// Measuring with 0, 0 (unspecified specs) yields the view's natural width even before
		// layout has run, which matters because initView calls this from onCreate.
		int dis = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		TextView v = (TextView) findViewById(R.id.display_excess1);
		v.measure(0, 0);
		return dis - v.getMeasuredWidth();
	}

	// 赋值
	public void setData() {
		// Sends two independent requests on one queue; the replies may arrive in either order and
		// each updates different views.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Method.POST,
				"http://203.0.113.1:8080/wantfriedrice/servlet/FindGoodsNameAction",
				new Listener<String>() {
					@Override
					public void onResponse(String s) {
						if (!TextUtils.isEmpty(s)) {
							// Image paths in the reply are relative and are appended to the
							// server's base path; the title uses the Intent's gift_name, not the
							// reply.
							IntegralExchangeInfo integral = datas.integralTwo(s);
							String url = "http://203.0.113.1:8080/wantfriedrice/" + integral.getImage();
							String down_url = "http://203.0.113.1:8080/wantfriedrice/" + integral.getDown_image();
							ImageLoader.getInstance().displayImage(url,
									iv_image);
							ImageLoader.getInstance().displayImage(down_url,
									down_image);
							tv_name.setText(gift_name);
							tv_introduce.setText(integral.getIntroduce());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("VolleyError", "VolleyError");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("name", gift_name);
				return map;
			}
		};
		requestQueue.add(stringRequest);

		// Asks whether this user already exchanged this gift; a "yes" value of "ok" relabels the
		// button, which stops its click handler from opening the popup. A malformed reply leaves
		// yes null and changes nothing.
		StringRequest goodsIntegralIsSendRequest = new StringRequest(
				Method.POST, "http://203.0.113.1:8080/wantfriedrice/servlet/GoodsIntegralIsSendAction",
				new Listener<String>() {

					@Override
					public void onResponse(String json) {
						if(!TextUtils.isEmpty(json)){
							LogUtils.e("返回的数据是什么样子的",json);
							String yes = null;
							try {
								JSONObject jsonObject = new JSONObject(json);
								yes = jsonObject.getString("yes");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(TextUtils.equals(yes, "ok")){
								LogUtils.e("正确无误进来了",yes);
								btn_ok.setText("已经兑换");
								btn_ok.setTextColor(Color.parseColor("#fafafa"));
							}							
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("VolleyError", "VolleyError");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("name", gift_name);
				return map;
			}
		};
		requestQueue.add(goodsIntegralIsSendRequest);
	}

	// 兑换成功返回的状况
	public void send_ok() {
		// Reached only after the pay password step reports "ok"; it reads tvCount and
		// tv_address_entity, which exist only after setExchangePop has run.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Method.POST,
				"http://203.0.113.1:8080/wantfriedrice/servlet/GoodsIntegralAction",
				new Listener<String>() {
					@Override
					public void onResponse(String s) {
						System.err.println(s);
						datas.SendgetJson(s, users);
						// The rt field decides the outcome: "ok" marks the gift exchanged and
						// closes the popup, "匹配地址" reports a missing address, and any other value,
						// null included, is reported as not enough points.
						tag = users.getRt();
						if ("ok".equals(tag)) {
							Toast.makeText(IntegralExchangeItemActivity.this,
									"兑换成功", 1000).show();
							submitOrderView.setVisibility(View.GONE);
							btn_ok.setText("已经兑换");
							btn_ok.setTextColor(Color.parseColor("#fafafa"));
							if (pop != null) {
								pop.dismiss();
							}
						} else if ("匹配地址".equals(tag)) {
							Toast.makeText(IntegralExchangeItemActivity.this,
									"地址为空,请添加地址", 1000).show();
							submitOrderView.setVisibility(View.GONE);
						} else {
							Toast.makeText(IntegralExchangeItemActivity.this,
									"您的积分不够无法兑换", 1000).show();
							submitOrderView.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("VolleyError", "VolleyError");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("name", gift_name);
				map.put("number", tvCount.getText().toString());
				map.put("address", tv_address_entity.getText().toString());
				map.put("time", send_times);
				System.err.println(map);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * 设置选择规格的数量
	 */
	private void setCountPop() {
		// Offers quantities 1 to 20; a row tap stores the pick in number, and the confirm button,
		// handled in onClick, copies it into tvCount.
		LinearLayout countLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.pop_setting_integral_exchange_count, null);
		String[] data = new String[20];
		for (int i = 0; i < data.length; i++) {
			// Evaluated left to right as (i + 1) + "", so index 0 gives "1" and index 19 gives
			// "20".
			data[i] = i + 1 + "";
		}
		countLayout.measure(0, 0);
		ListView lv = (ListView) countLayout
				.findViewById(R.id.lv_integral_exchange_count);
		SettingCountAdapter adapter = new SettingCountAdapter(data, this);
		lv.setAdapter(adapter);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(
						this, 45));
		Button btn_off = (Button) countLayout.findViewById(R.id.btn_off_exit);
		btn_off.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popCount != null) {
					popCount.dismiss();
				}
			}
		});
		btnPopSubmin = (Button) countLayout
				.findViewById(R.id.btn_integral_exchange_ok);
		btnPopSubmin.setOnClickListener(this);
		btnPopSubmin.setText("确  定");
		popCount = new PopupWindow(countLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popCount.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹窗的动画
		popCount.setAnimationStyle(R.style.mypopwindow_anim_style);
		popCount.showAtLocation(btnPopSubmin, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Moves the date in place to the next delivery day: Sunday goes to Monday (+1), Saturday from
	 * 13:00 goes to Monday (+2), other days from 13:00 go to the next day; before 13:00 Monday to
	 * Saturday the date is kept. The lenient Calendar rolls overflow into the next month, e.g. day
	 * 31 plus 1 becomes the 1st.
	 */
	private void setSendData(Calendar calendar) {
		if (Calendar.SUNDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
		} else if (Calendar.SATURDAY == calendar.get(Calendar.DAY_OF_WEEK)) {
			if (calendar.get(Calendar.HOUR_OF_DAY) >= 13) {
				calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 2);
			}
		} else {
			if (calendar.get(Calendar.HOUR_OF_DAY) >= 13) {
				calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
			}
		}
	}

	/**
	 * Backs the quantity list with the fixed string array; getView inflates a new row on every
	 * call.
	 */
	class SettingCountAdapter extends BaseAdapter {

		private String[] data;
		private Context context;

		public SettingCountAdapter(String[] data, Context context) {
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final View itemNum = LayoutInflater.from(context).inflate(
					R.layout.pop_list_item_num, null);
			final TextView textView = (TextView) itemNum
					.findViewById(R.id.txt_setting_num);
			textView.setText(data[position]);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only one row stays highlighted: the previous row in lastView is reset before
					// the tapped row is marked, and number becomes the 1-based quantity.
					if (lastView != null) {
						lastView.setBackgroundColor(Color.parseColor("#ffffff"));
					}
					lastView = itemNum;
					itemNum.setBackgroundColor(Color.parseColor("#eeeeee"));
					number = position + 1;
					btnPopSubmin.setText("确  定");
					btnPopSubmin.setTextColor(Color.parseColor("#fd8b2a"));
				}
			});
			return itemNum;
		}
	}

	@Override
	public void onClick(View v) {
		// Shared handler for the count label, the submit label, the six slot buttons and the count
		// confirm button, each of which exists only after its popup is built.
		switch (v.getId()) {
		case R.id.tv_scope_of_order:
			setCountPop();
			break;
		case R.id.txt_kai_shi_dui_huan:
			// A missing address sends the user to the picker; onActivityResult then sets the label
			// to "确认兑换", so the next tap goes on.
			if(TextUtils.equals(tv_address_entity.getText(), "点击编辑地址")){
				Toast.makeText(this, "地址为空,请添加地址", 1000).show();
				Intent intent = new Intent(context, SelectAddressActivity.class);
				intent.putExtra("shop","shop_address");	
				startActivityForResult(intent, REQUSET);
			}else if(submitDuiHuan.getText().equals("确认兑换")){
				// The dismiss listener from setExchangePop clears pop and resets number before the
				// password check starts.
				if (pop != null) {
					pop.dismiss();
				}
				if (pop != null) {
					pop.dismiss();
					pop = null;
				}
				isExistPayPassword();
			}
			break;
		case R.id.btn_reserver_time_five:
			// Each slot button clears the previous highlight, highlights itself, colors the OK
			// label and becomes btnSelectedTime.
			if(null!=btnSelectedTime){
				btnSelectedTime.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			pan_duan_time = true;
			btnTimeFive.setBackgroundColor(Color.parseColor("#eeeeee"));
			tv_ok.setTextColor(Color.parseColor("#fd8b2a"));
			btnSelectedTime = btnTimeFive;
			break;
		case R.id.btn_reserver_time_six:
			if(null!=btnSelectedTime){
				btnSelectedTime.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			pan_duan_time = true;
			btnTimeSix.setBackgroundColor(Color.parseColor("#eeeeee"));
			tv_ok.setTextColor(Color.parseColor("#fd8b2a"));
			btnSelectedTime = btnTimeSix;
			break;
		case R.id.btn_reserver_time_seven:
			if(null!=btnSelectedTime){
				btnSelectedTime.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			pan_duan_time = true;
			btnTimeSeven.setBackgroundColor(Color.parseColor("#eeeeee"));
			tv_ok.setTextColor(Color.parseColor("#fd8b2a"));
			btnSelectedTime = btnTimeSeven;
			break;
		case R.id.btn_reserver_time_eight:
			if(null!=btnSelectedTime){
				btnSelectedTime.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			pan_duan_time = true;
			btnTimeEieht.setBackgroundColor(Color.parseColor("#eeeeee"));
			tv_ok.setTextColor(Color.parseColor("#fd8b2a"));
			btnSelectedTime = btnTimeEieht;
			break;
		case R.id.btn_reserver_time_nine:
			if(null!=btnSelectedTime){
				btnSelectedTime.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			pan_duan_time = true;
			btnTimeNine.setBackgroundColor(Color.parseColor("#eeeeee"));
			tv_ok.setTextColor(Color.parseColor("#fd8b2a"));
			btnSelectedTime = btnTimeNine;
			break;
		case R.id.btn_reserver_time_ten:
			if(null!=btnSelectedTime){
				btnSelectedTime.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			pan_duan_time = true;
			btnTimeTen.setBackgroundColor(Color.parseColor("#eeeeee"));
			tv_ok.setTextColor(Color.parseColor("#fd8b2a"));
			btnSelectedTime = btnTimeTen;
			break;
		case R.id.btn_integral_exchange_ok:
			if(popCount!=null){
				popCount.dismiss();
			}
			// number stays 0 when no row was tapped, so the count keeps its previous value.
			if(number!=0){
				tvCount.setText(number+"");
			}
		default:
			break;
		}
		
	}
	
	private void isExistPayPassword(){
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		// The id goes in the query string here instead of as a POST parameter. The "yes" field
		// picks the next step: "ok" asks for the existing password, "no" starts setting one, and
		// any other reply or a network error does nothing.
		String url = "http://203.0.113.1:8080/wantfriedrice/servlet/FindPayMentPassWordAction?id="+id;
		StringRequest  stringRequest = new StringRequest (Method.POST, url, new Listener<String>() {

			@Override
			public void onResponse(String json) {
				String yes = null;
				try {
					JSONObject jsonObject = new JSONObject(json);
					yes =	jsonObject.getString("yes");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(TextUtils.equals(yes, "ok")){
					inputPayPassword();
				}else if(TextUtils.equals(yes, "no")){
					//还没有设置支付密码
					settingPayPassword();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
			}
		});
		requestQueue.add(stringRequest);
	}
	
	private void settingPayPassword(){
		// Password popup anchored to btn_ok in set mode, with the forgot button hidden.
		inputPopupWindow = new PasswordInputPopupWindow(this);
		inputPopupWindow.showPopupWindow(btn_ok);
		inputPopupWindow.setPromptContent("请设置您的账户密码");
        inputPopupWindow.setPassword(true);
        inputPopupWindow.getForgetPwdButton().setVisibility(View.INVISIBLE);
        // Clearing on dismiss and nulling the field let later callbacks see that the popup is
        // gone.
        inputPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            	if(inputPopupWindow!=null){
            		inputPopupWindow.clearInputContent();
            	}
            	inputPopupWindow = null;
            }
        });
        inputPopupWindow.setOnInputContentChangeListener(new PasswordInputPopupWindow.OnInputContentChangeListener() {
            // These fields live in the listener, so each new popup starts again at the first
            // entry.
            String lastPayPwd;
            int next = 0;

            @Override
            public void onInputContentChangeListener(String mPayPwd) {
                // Called on every input change; only a complete entry of six or more characters is
                // acted on.
                if (mPayPwd == null || mPayPwd.length() < 6) {
                    return;
                }
                // Entries flagged by the PasswordUtil checks are rejected with a too-simple
                // message, and the entry step does not advance.
                if (PasswordUtil.equalStr(mPayPwd) || PasswordUtil.isOrderNumeric(mPayPwd) || PasswordUtil.isOrderNumeric_(mPayPwd)) {
                    Toast.makeText(context, "密码过于简单", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Second entry: a match submits it, a mismatch clears the input and restarts at
                // the first entry; e.g. 258147 then 258147 submits, while 258147 then 258148
                // returns to step one.
                if (next == 1) {
                    if (TextUtils.equals(mPayPwd, lastPayPwd)) {
                        //密码输入正确
                    	submitSettingPayPassword(mPayPwd);
                        if(inputPopupWindow!=null){
		            		inputPopupWindow.dismiss();
		            	}
                    } else {
                        Toast.makeText(context, "两次密码不一致", Toast.LENGTH_SHORT).show();
                    	inputPopupWindow.clearInputContent();
                        inputPopupWindow.setPromptContent("请设置您的账户密码");
                        next = 0;
                    }
                }else{
                	// First entry: it is kept in lastPayPwd, the input is cleared for the repeat,
                	// and next becomes 1.
                	inputPopupWindow.clearInputContent();
                	inputPopupWindow.setPromptContent("请再次输入密码");
                	lastPayPwd = mPayPwd;
                	next++;
                }
                
            }
        });
	}
	
	/**
	 * Stores the new password on the server; on "ok" the exchange is posted at once through
	 * send_ok without asking for the password again, and any other value is shown as a toast.
	 */
	private void submitSettingPayPassword(final String payPassword){
		RequestQueue  requestQueue = Volley.newRequestQueue(this);
		String url = "http://203.0.113.1:8080/wantfriedrice/servlet/SetUpPayMentPassWordAction";
		StringRequest stringRequest = new StringRequest(Method.POST, url,new Listener<String>() {

			@Override
			public void onResponse(String json) {
				String yes = null;
				try {
					JSONObject jsonObject = new JSONObject(json);
					yes = jsonObject.getString("yes");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(TextUtils.equals(yes, "ok")){
					send_ok();
					if(inputPopupWindow!=null){
						inputPopupWindow.dismiss();
						inputPopupWindow = null;
					}
				}else{
					Toast.makeText(context, yes, Toast.LENGTH_SHORT).show();
				}				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("pay_password", payPassword);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
	
	private void inputPayPassword(){
		inputPopupWindow = new PasswordInputPopupWindow(this);
		inputPopupWindow.showPopupWindow(btn_ok);
		inputPopupWindow.setPromptContent("请输入您的账户密码");
        inputPopupWindow.setPassword(true);
        // The forgot button opens UpdatePayPwdActivity and leaves this popup open.
        inputPopupWindow.getForgetPwdButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UpdatePayPwdActivity.class);
				startActivity(intent);
			}
		});
        
        inputPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            	if(inputPopupWindow!=null){
            		inputPopupWindow.clearInputContent();
            	}
            	inputPopupWindow = null;
            }
        });
        inputPopupWindow.setOnInputContentChangeListener(new PasswordInputPopupWindow.OnInputContentChangeListener() {
            @Override
            public void onInputContentChangeListener(String mPayPwd) {
                // Each complete entry is checked on the server; after a wrong password the popup
                // stays open for another try.
                if (mPayPwd == null || mPayPwd.length() < 6) {
                    return;
                }
                submitPayPassword(mPayPwd);
            }
        });
	}

	/**
	 * Verifies the entered password: on "ok" the exchange is posted and the popup closed, on "no"
	 * a wrong-password toast appears, and other replies and network errors do nothing.
	 */
	private void submitPayPassword(final String payPassword){
		RequestQueue  requestQueue = Volley.newRequestQueue(this);
		String url = "http://203.0.113.1:8080/wantfriedrice/servlet/FindIsPayMentPassWordAction";
		StringRequest stringRequest = new StringRequest(Method.POST, url,new Listener<String>() {

			@Override
			public void onResponse(String json) {
				String yes = null;
				try {
					JSONObject jsonObject = new JSONObject(json);
					yes = jsonObject.getString("yes");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(TextUtils.equals(yes, "ok")){
					send_ok();
					if(inputPopupWindow!=null){
						inputPopupWindow.dismiss();
						inputPopupWindow = null;
					}
				}else if(TextUtils.equals(yes, "no")){
					//密码错误
					Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
				}				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("pay_password", payPassword);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
	
}
