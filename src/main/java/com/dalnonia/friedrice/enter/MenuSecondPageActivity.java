/*
 * Shows the detail page for one dish, fetched by the name passed in the launching intent, and runs
 * every ordering path from it: regular purchase, company-paid purchase, and creating, joining and
 * sharing a group buy. The buy button queries vouchers and remaining stock, which opens the order
 * popup. Confirming that popup goes through a pay-password check or first-time setup, and then
 * `send_ok` posts the order to the group, company or personal endpoint. Volley callbacks fill
 * shared fields that the later steps read, chiefly `id`, `meunName`, `info`, `number`, the voucher
 * fields and the `isYetGroup`/`isShoppingCar`/`isFirst`/`isFirmManager`/`isFirmBind` flags. A
 * background thread and a main-thread handler drive the group-buy countdown.
 */
package com.dalnonia.friedrice.enter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.login.LoginActivity;
import com.dalnonia.friedrice.payPassword.PasswordInputPopupWindow;
import com.dalnonia.friedrice.payPassword.PasswordInputPopupWindow.OnInputContentChangeListener;
import com.dalnonia.friedrice.payPassword.PasswordUtil;
import com.dalnonia.friedrice.payPassword.UpdatePayPwdActivity;
import com.dalnonia.friedrice.person.PersonalInfo;
import com.dalnonia.friedrice.person.PersonalInfos;
import com.dalnonia.friedrice.person.PersonalResult;
import com.dalnonia.friedrice.person.SelectAddressActivity;
import com.dalnonia.friedrice.person.VoucherActivity;
import com.dalnonia.friedrice.utils.LogUtils;
import com.dalnonia.friedrice.utils.ParserDatas;
import com.dalnonia.friedrice.utils.SharedPreferencesInfo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import name.teze.layout.lib.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity acts as the click dispatcher for its own buttons and for buttons inside its popups,
 * so `onClick` switches on view ids from several inflated layouts, not only the activity layout.
 */
public class MenuSecondPageActivity extends SwipeBackActivity implements
		OnClickListener {

	/**
	 * Request code for `SelectAddressActivity`; its result fills the picked address, phone and
	 * name that orders prefer over the default address.
	 */
	public static final int REQUSET = 1;
	/**
	 * Request code for `VoucherActivity`; its result sets `shop_voucher` and `voucher_out_time`.
	 */
	public static final int REQUSET_CODE = 2;// 代金券

	/** 上下文 */
	private Context context;
	// 缓存信息
	SharedPreferencesInfo preferencesInfo;
	/**
	 * Shared Volley queue; requests added with the activity as tag are cancelled in `onStop`,
	 * while methods that build their own queue are not affected by that cancel.
	 */
	private RequestQueue requestQueue;

	// 菜品简介和价格
	String jianJie;
	/**
	 * Price text as returned by the server, with the yuan suffix; price maths splits it at `yuan`
	 * to get the number.
	 */
	String price;

	// 存放id
	String id;

	/**
	 * Receiver name taken from whichever default address `initAdderss` chose; used when no address
	 * was picked for the order.
	 */
	String userName;

	/** 是否已存在团购号 */
	private boolean isYetGroup;
	/** 已存在团购信息 */
	int personNumber;
	/**
	 * Group end time from the server; the countdown is this minus the server's `sys_time`, so
	 * device clock skew does not matter.
	 */
	private long groupOutTime;

	/** 是否已经加入购物车 */
	private boolean isShoppingCar;

	/**
	 * Parsed address response; `delivery_address`, `default_phone` and `userName` are copied from
	 * one of its four address groups.
	 */
	PersonalInfos infos;
	String delivery_address;
	String default_phone;
	String select_time;
	/**
	 * Voucher amount picked in `VoucherActivity`; 0 means none was picked, and then the default
	 * `voucher` from the server (or none) is used instead.
	 */
	float shop_voucher = 0;// 设置代金券金额
	/**
	 * Expiry sent as `to_date` when a voucher was picked; empty means the default `expire_time` or
	 * "no" is sent.
	 */
	String voucher_out_time;
	View viewSendTime;
	/**
	 * The delivery-slot button last tapped in the time popup; its text becomes the slot once the
	 * popup's OK is tapped.
	 */
	private Button btnSelectedTime;

	ImageView mImageUp, mImageDwon, mImageOver;
	TextView mTxtName, mTxtSmall, mTxtJianJie, mTxtGroupPrice;
	private TextView txtMyGroupNum, txtGroupNum;
	private TextView txtPersonNumber;
	private ImageView txtShadeButtom, txtShadeTop;
	Button mBtnAddCart, mBtnAddGroup;
	private Button btnPopSubmin;// 确认买几份
	private Button btnTimeFive, btnTimeSix, btnTimeSeven, btnTimeEieht,
			btnTimeNine, btnTimeTen;
	// 团购倒计时
	private TextView txtCounDown;

	/**
	 * Group number: from the intent when joining, or from the server after creating or when
	 * already a member; shown on screen and sent with group orders and shares.
	 */
	private String groupNum;
	/**
	 * Label for the group button, switching between the join label and the share label as group
	 * state changes.
	 */
	private String groupBtnStr;

	/**
	 * Whichever of the three dish images finished loading last; reused as the share thumbnail and
	 * recycled in `onDestroy`.
	 */
	private Bitmap bitmapShare;

	/** 传过来的状态值 */
	private boolean isAddGroup;
	/**
	 * Share buttons row for group buys, shown once the user is joining or is in a group.
	 */
	private LinearLayout linShare;

	/**
	 * Reused by `subtract`, which resets it to the current time before each read.
	 */
	private Calendar calendar;

	/** listView */
	private ListView lv;

	/**
	 * Default voucher amount from `ReturnVoucherAction`, kept as text; price maths parses it as an
	 * integer.
	 */
	String voucher;

	/**
	 * Address picked in `SelectAddressActivity`; when non-empty it overrides the default address
	 * in both order requests and in the order popup.
	 */
	String shop_address;
	String submit_name;
	String submit_phone;

	/**
	 * Single popup slot shared by the share, portion-count and delivery-time popups, so only one
	 * of them is tracked at a time.
	 */
	private PopupWindow pop;
	/**
	 * The order popup; `voucher_request` checks whether it is showing to decide between refreshing
	 * prices and opening a new popup.
	 */
	private PopupWindow popOrder;// 下单弹窗
	/**
	 * Relative path of the first dish image; sent as `pic` with orders.
	 */
	String imageUp;
	/**
	 * Dish name from the intent, the key every dish, cart, group and voucher request sends as
	 * `name`.
	 */
	String meunName;
	/**
	 * Suffix used to split price strings, for example "12元" split on it gives "12".
	 */
	String yuan = "元";
	/**
	 * Order popup content, inflated once and reused, and hidden while the count or time popup sits
	 * over it.
	 */
	LinearLayout submitOrderView;
	/**
	 * Pay-type label inside the order popup; its text ("企业", "个人" or the quota-used-up text) is
	 * read back to choose the order endpoint and to block submission.
	 */
	TextView tv_pay_type;
	TextView tv_type_entity;

	/**
	 * Shows the chosen delivery address; its placeholder text makes submission open the address
	 * picker instead of paying.
	 */
	TextView tv_address_entity;// 选择地址
	TextView tv_time;// 送达时间
	TextView tv_voucher;

	/**
	 * Dish data from `TodayMenuSecondAction`; its stock is overwritten by later voucher queries,
	 * and managers get 1000 there.
	 */
	VegetableInfo info;

	/**
	 * Profile from `PersonAction`; only `judgeMoney` reads it.
	 */
	PersonalInfo personalInfo;

	/**
	 * Set when `FindIsBoundAction` reports the creator role; managers cannot join group buys and
	 * always pay as company.
	 */
	private boolean isFirmManager;// 企业管理者
	/**
	 * Set when the account is bound to a company; such users can switch between company and
	 * personal payment in the order popup.
	 */
	private boolean isFirmBind;// 企业员工
	/**
	 * Portion-count label in the order popup; tapping it opens the count popup.
	 */
	TextView tvCount;
	private TextView txtOrderPrice;
	/**
	 * Portions being ordered, set by the count popup and reset to 1 whenever the order popup
	 * closes.
	 */
	private int number = 1;
	/**
	 * True only in personal-pay mode, which makes `getTotalPriceCommon_outVoucher` add a 5 yuan
	 * charge.
	 */
	private boolean isPersonalOrder;


	/** 限额 默认不限制 单位：元 */
	private float limitMoney = -1;
	/**
	 * OK button of the time popup; its colour changes once a slot is tapped.
	 */
	TextView tv_ok;// 选择时间

	/**
	 * Delivery slot plus the month and day in parentheses, as built in `setExchangePop` or the
	 * time popup; sent as `time` and parsed by `setSendTimeTextShow`.
	 */
	String send_times;// 送达时间 和 送达日期

	/**
	 * "0" means no voucher may be used, either because the server said so, the user is on a first
	 * order, or parsing failed.
	 */
	String is_no_voucher;// 是否有代金券
	/**
	 * Copy of `is_no_voucher` from the last voucher query, restored when a company-bound user
	 * switches back to personal payment.
	 */
	String is_no_voucher_record;// 代金券记录
	/** 是否首次下单 */
	private boolean isFirst;
	/**
	 * Pay-password popup, non-null only while showing; its dismiss listener clears it.
	 */
	private PasswordInputPopupWindow inputPopupWindow;

	/**
	 * Default voucher expiry from the voucher query, sent as `to_date` when no voucher was picked.
	 */
	String expire_time;// 有效期
	String city_address;
	/**
	 * Parser used for address and group-order responses.
	 */
	ParserDatas parserDatas;
	/**
	 * Address shown when the order popup opened.
	 */
	String end_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// `initAddGroupData` must run before `init`, because `init` reads `isAddGroup` and
		// `groupBtnStr` to label the group button. `init` must run before `setDate`, which sizes
		// the image views `init` looked up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_second_page);
		/** 请求id */
		preferencesInfo = new SharedPreferencesInfo();
		// `id` "0" is treated as not logged in: requests are skipped and the buy and group buttons
		// send the user to `LoginActivity`.
		id = SharedPreferencesInfo.getSharePreStr(this, "test", "id");

		context = MenuSecondPageActivity.this;
		requestQueue = Volley.newRequestQueue(this);

		// Used only by `subtract`.
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		initAddGroupData();
		init();
		setDate();
		/** 初始化团购号 */
		getGroupNum();

		/** 初始化美味卡、代金券 */
		initVipCardAndVoucher();
		/** 初始化地址 */
		initAdderss();

		/** 设置按钮监听 */
		clickListener();
		// 验证是企业用户
		initBound();
	}

	/**
	 * 请求企业情况
	 */
	public void initBound() {
		// A logged-out user skips the company check, leaving both company flags false so the order
		// popup falls into personal mode.
		if (!TextUtils.equals("0", id)) {
			// A queue of its own, untagged, so `onStop` does not cancel this request.
			RequestQueue queue = Volley.newRequestQueue(this);
			StringRequest request = new StringRequest(Method.POST,
					"http://203.0.113.10:8080/wantfriedrice/servlet/FindIsBoundAction",
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							LogUtils.e("是否是企业账户", response);
							String bound = null;
							String yes = null;
							try {
								// Keys are read in the order bound, yes, limit_money; a missing
								// key stops parsing there, so a missing `limit_money` leaves
								// `limitMoney` at -1, which `setCompanyTextShow` treats as no
								// company quota.
								JSONObject obj = new JSONObject(response);
								bound = obj.getString("bound");
								yes = obj.getString("yes");
								limitMoney = (float) obj.getDouble("limit_money");
							} catch (Exception e) {
								e.printStackTrace();
								LogUtils.e("limitMoney 解析", "limitMoney = " + limitMoney);
							}
							// The flags are only ever set true here, never cleared by a later
							// response.
							if (TextUtils.equals("yes", bound)) {
								isFirmBind = true;
							}
							if (TextUtils.equals("创建者", yes)) {
								isFirmManager = true;
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", id);
					return map;
				}
			};
			queue.add(request);
		}
	}

	/**
	 * 返回值处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked address replaces the default one for this order; the three values are what
		// `requestAddCartBackData` and `requestGroupAddCartBackData` prefer when `shop_address` is
		// non-empty.
		if (requestCode == REQUSET && resultCode == RESULT_OK) {
			shop_address = data.getStringExtra("address_shop");
			submit_phone = data.getStringExtra("phone_shop");
			submit_name = data.getStringExtra("name_shop");
			tv_address_entity.setText(shop_address);
		} else if (requestCode == REQUSET_CODE && resultCode == RESULT_OK) {
			// 代金券
			shop_voucher = data.getIntExtra("voucher_shop", 0);
			voucher_out_time = data.getStringExtra("out_time");
			tv_voucher.setText((int) shop_voucher + "元");// 设置显示代金券的钱
			setShowPriceOutVoucher(txtOrderPrice);
		}
	}

	/** 进入团购界面时获取的bundle */
	private void initAddGroupData() {
		// Joining an existing group starts the countdown from the intent's times, for example
		// outTime 1,800,000 ms after sysTime gives 30 minutes. Zero in either value skips the
		// countdown and leaves the group label unset.
		Intent intent = getIntent();
		isAddGroup = intent.getBooleanExtra("isAddGroup", false);
		if (isAddGroup) {
			long outTime = intent.getLongExtra("outTime", 0);
			long sysTime = intent.getLongExtra("sysTime", 0);
			groupNum = intent.getStringExtra("groupNumber");
			if (outTime != 0 && sysTime != 0) {
				// 剩余倒计时
				countdownTime = outTime - sysTime;
				groupBtnStr = "加入频道";
				System.err.println(thread.isAlive());
				// A `Thread` can be started only once; `getGroupNum` checks `isAlive` before
				// starting it again.
				thread.start();
				System.err.println(thread.isAlive());
			}
		}
	}

	/**
	 * 团购标识
	 */
	private void getGroupNum() {
		// Skipped when logged out; a null id is also skipped here, unlike the other requests that
		// only test for "0".
		if (id == null || TextUtils.equals("0", id)) {
		} else {
			StringRequest stringRequest = new StringRequest(Method.POST,
					"http://203.0.113.10:8080/wantfriedrice/servlet/FindIdGroupAction",
					new Listener<String>() {
						@Override
						public void onResponse(String josn) {
							// A "yes" of "ok" means the user already belongs to a group for this
							// dish. The handler then records the group, swaps the button to the
							// share label and restarts the countdown.
							LogUtils.e("是否加入团购", josn);
							String result = null;
							try {
								JSONObject obj = new JSONObject(josn);
								result = obj.getString("yes");
								if (TextUtils.equals("ok", result)) {
									isYetGroup = true;
									groupNum = obj.getString("group");
									String time = obj.getString("time").trim();
									groupOutTime = Long.parseLong(time);
									long systemTime = obj.getLong("sys_time");
									String personNumber = obj
											.getString("people");
									txtPersonNumber
											.setText("当前人数： "
													+ personNumber + "人");
									groupBtnStr = "一键分享微信";
									txtMyGroupNum.setVisibility(View.VISIBLE);
									txtGroupNum.setVisibility(View.VISIBLE);
									txtGroupNum.setText(groupNum);
									mBtnAddGroup.setText(groupBtnStr);
									// Clearing `isAddGroup` routes the next group-button tap to
									// the share popup via `isYetGroup` instead of the join path.
									isAddGroup = false;

									if (groupOutTime != 0) {
										countdownTime = groupOutTime
												- systemTime;
									}
									linShare.setVisibility(View.VISIBLE);
									txtShadeButtom.setVisibility(View.VISIBLE);
									setShareIsVisivle();

									// Being in a group does not mean a group order exists, so the
									// cart flag is checked separately for the group order.
									isGroupAddShoppingCar();

									if (!thread.isAlive() && countdownTime > 0) {
										thread.start();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Only an explicit "no" re-enables the button; a parse failure leaves
							// it as it was.
							if (TextUtils.equals("no", result)) {
								mBtnAddGroup.setEnabled(true);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("VolleyError", "VolleyError");
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", id);
					map.put("name", meunName);
					Log.e("map", map.toString());
					return map;
				}
			};
			stringRequest.setTag(this);
			// 加入请求队列
			requestQueue.add(stringRequest);
		}
	}


	@SuppressWarnings({ "deprecation" })
	@Override
	protected void onStop() {
		super.onStop();
		// Only requests tagged with this activity on `requestQueue` are cancelled; the company and
		// pay-password requests use other queues and keep running.
		requestQueue.cancelAll(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 内存回收
		imageUp = null;
		meunName = null;
		price = null;
		jianJie = null;

		// Lets the countdown loop end at its next check instead of posting to a dead activity
		// forever.
		exitThread = false;
		// Recycling frees the share thumbnail source; the image views may still hold the same
		// bitmap, so this runs only in `onDestroy`.
		if (bitmapShare != null) {
			bitmapShare.recycle();
			bitmapShare = null;
		}
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 是否添加过购物车 */
		isAddShoppingCar();

		// From 13:00 to 14:59 the button shows the menu-changing label; `setAddCartText` still
		// lets sold-out win once the dish data is known.
		if (isNotSendTime()) {
			setAddCartText("正在更换菜谱");
		}
	}

	public void init() {
		parserDatas = new ParserDatas(this);
		mImageUp = (ImageView) findViewById(R.id.image_market_item_one);
		mImageDwon = (ImageView) findViewById(R.id.image_market_item_two);
		mImageOver = (ImageView) findViewById(R.id.image_market_item_three);
		mBtnAddCart = (Button) findViewById(R.id.btn_save_cart);
		mTxtName = (TextView) findViewById(R.id.txt_vegtable_name);
		mTxtSmall = (TextView) findViewById(R.id.txt_xiao_fen);
		mTxtJianJie = (TextView) findViewById(R.id.txt_jian_jie);
		mTxtGroupPrice = (TextView) findViewById(R.id.txt_vegetable_matket_group_price);
		txtMyGroupNum = (TextView) findViewById(R.id.txt_my_group);
		txtGroupNum = (TextView) findViewById(R.id.txt_group_number);
		mBtnAddGroup = (Button) findViewById(R.id.btn_vegetable_market_item_add_group);

		if (isNotSendTime()) {
			setAddCartText("正在更换菜谱");
		}

		txtPersonNumber = (TextView) findViewById(R.id.txt_group_now_person_number);
		txtCounDown = (TextView) findViewById(R.id.txt_group_count_down);
		// The intent carries the head count as text; a missing or non-numeric value leaves
		// `personNumber` at 0.
		try {
			personNumber = Integer.parseInt(getIntent().getStringExtra(
					"person"));
		} catch (Exception e) {
		}
		System.err.println("personNumber = " + personNumber);
		txtPersonNumber.setText("当前人数： " + personNumber + "人");
		if (isAddGroup) {
			mBtnAddGroup.setText(groupBtnStr);
		}
		linShare = (LinearLayout) findViewById(R.id.lin_vegetable_group_share);
		txtShadeTop = (ImageView) findViewById(R.id.txt_ban_yin_ying_top);
		txtShadeButtom = (ImageView) findViewById(R.id.txt_ban_yin_ying_buttom);
		setShareIsVisivle();
		ScrollView mScrollView = (ScrollView) findViewById(R.id.scor_view);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout_vegetable);
		// Swiping the layout finishes the activity; the scroll view is handed over so the layout
		// knows which child scrolls.
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				MenuSecondPageActivity.this.finish();
			}
		});
		mSildingFinishLayout.setTouchView(mScrollView);
	}

	/**
	 * True only for hours 13 and 14, for example 13:05 and 14:59 are true, while 12:59 and 15:00
	 * are false.
	 */
	private boolean isNotSendTime() {
		Calendar instance = Calendar.getInstance();
		instance.setTimeInMillis(System.currentTimeMillis());
		int hour = instance.get(Calendar.HOUR_OF_DAY);
		if (hour >= 13 && hour < 15) {
			return true;
		}
		return false;
	}

	/**
	 * Only turns the share row on, never off, so an earlier show stays visible.
	 */
	private void setShareIsVisivle() {
		if (isAddGroup) {
			linShare.setVisibility(View.VISIBLE);
			txtShadeButtom.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit animation with a slide to the right.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	/**
	 * 设置数据
	 */
	public void setDate() {
		// The dish name must be set before any request that sends `name`; the later requests read
		// it when Volley builds their params.
		meunName = getIntent().getStringExtra("name");

		/** 设置控件高度 */
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				getDispaly(), (int) (getDispaly() * 0.53f));
		// Images are 0.53 times the usable width tall, for example a usable width of 1000 px gives
		// 530 px.
		mImageUp.setLayoutParams(params);
		mImageDwon.setLayoutParams(params);
		mImageOver.setLayoutParams(params);

		LogUtils.e(getClass(), meunName);

		// The response is parsed into `info` and rendered; a failed request leaves `info` null,
		// and the price and sharing paths then find no dish data.
		StringRequest stringRequest = new StringRequest(Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/TodayMenuSecondAction",
				new Listener<String>() {
					@Override
					public void onResponse(String json) {
						LogUtils.e("二级界面数据", json);
						info = jsonVegetableSingle(json);
						updataView();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("VolleyError", "VolleyError");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", meunName);
				return map;
			}
		};
		stringRequest.setTag(this);
		// 加入请求队列
		requestQueue.add(stringRequest);

		// 判断是否第一次
		if (!TextUtils.isEmpty(id) && !TextUtils.equals("0", id)) {
			LogUtils.w("是否第一次", "dsdsfdsf");
			// A "yes" of "0" marks the user's first order: one portion then costs 1 yuan in the
			// price methods, and `voucher_request` forces "no voucher". This request has no error
			// listener.
			StringRequest stringRequest2 = new StringRequest(
					Method.POST, "http://203.0.113.10:8080/wantfriedrice/servlet/UserIsFirstAction?id=" + id,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							LogUtils.w("是否第一次", response);
							String result = null;
							try {
								result = new JSONObject(response)
										.getString("yes");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (TextUtils.equals("0", result)) {
								isFirst = true;
							}
						}
					}, null);
			requestQueue.add(stringRequest2);
		}
	}

	/**
	 * 获取图片可用宽度（屏宽减去边距）
	 */
	public int getDispaly() {
		// 获取屏幕宽度
		int dispalyWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();

		TextView dispalyExcess = (TextView) findViewById(R.id.display_excess);
		// Measuring with both specs 0 gives the spare view's natural width, which is subtracted
		// from the screen width; for example 1080 minus 40 gives 1040 px.
		dispalyExcess.measure(0, 0);
		System.out.println(" dispalyExcess.getMeasuredWidth() = "
				+ dispalyExcess.getMeasuredWidth());
		return (dispalyWidth - dispalyExcess.getMeasuredWidth());
	}

	private void updataView() {
		// Does nothing when parsing produced no object; with a partially parsed object, missing
		// fields simply stay unset.
		if (info != null) {
			String groupPrice = info.getGroupPrice();
			// An empty group price hides all group-buy UI. Only a dish with a group price gets a
			// click listener on the group button, so otherwise the button never reacts.
			if (TextUtils.isEmpty(groupPrice)) {
				mTxtGroupPrice.setVisibility(View.GONE);
				mBtnAddGroup.setVisibility(View.GONE);
				linShare.setVisibility(View.GONE);
				txtShadeButtom.setVisibility(View.GONE);
				txtShadeTop.setVisibility(View.GONE);
			} else {
				// Fills the group price text from a string resource with the minimum head count
				// and the group price.
				String gp = getString(R.string.vegetable_group_price,
						info.getMinPeole(), info.getGroupPrice());
				mTxtGroupPrice.setText(gp);// 设置拼团信息
				txtShadeTop.setVisibility(View.VISIBLE);
				mBtnAddGroup.setOnClickListener(this);
			}
			imageUp = info.getImage();
			// Image paths from the server are relative and are prefixed with the server root.
			String imageUpUrl = "http://203.0.113.10:8080/wantfriedrice/" + imageUp;
			loadImg(imageUpUrl, mImageUp);

			String imageDown = info.getImageDown();
			String imageDownUrl = "http://203.0.113.10:8080/wantfriedrice/" + imageDown;
			loadImg(imageDownUrl, mImageDwon);

			String imageOver = info.getImageOver();
			String imageOverUrl = "http://203.0.113.10:8080/wantfriedrice/" + imageOver;
			loadImg(imageOverUrl, mImageOver);

			jianJie = info.getJianJie();
			price = info.getPrice();
			mTxtName.setText(meunName);
			mTxtSmall.setText(price);
			mTxtJianJie.setText(jianJie);
			// Stock of 0 or less locks the buy button on the sold-out label; `setAddCartText`
			// keeps it there while `info` says so.
			if (info.getTotle() <= 0) {
				setAddCartText("菜品今日售罄");
			}

			TextView txt_loc1_special = (TextView) findViewById(R.id.txt_pic1_state);
			TextView txt_loc2_special = (TextView) findViewById(R.id.txt_pic2_state);
			TextView txt_loc3_special = (TextView) findViewById(R.id.txt_pic3_state);
			// Each caption is shown only when its text is non-empty, otherwise it keeps its layout
			// visibility.
			if (!TextUtils.isEmpty(info.getLoc1Special())) {
				txt_loc1_special.setText(info.getLoc1Special());
				txt_loc1_special.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(info.getLoc2Special())) {
				txt_loc2_special.setText(info.getLoc2Special());
				txt_loc2_special.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(info.getLoc3Special())) {
				txt_loc3_special.setText(info.getLoc3Special());
				txt_loc3_special.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void loadImg(String url, final ImageView imageView) {
		// Decodes at width by 0.67 times width, for example 1000 by 670 px, before the image view
		// scales it; the width is measured again on each call.
		ImageSize mImageSize = new ImageSize(getDispaly(),
				(int) (getDispaly() * 0.67));

		// Disk caching without memory caching keeps the three large images off the heap, and
		// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_loading_image)
				// 设置图片在下载期间显示的图片
				.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片缩放方式
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();// 构建完成

		ImageLoader.getInstance().loadImage(url, mImageSize, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// Every finished image overwrites this, so the share thumbnail is
						// whichever loaded last.
						bitmapShare = loadedImage;
						imageView.setImageBitmap(loadedImage);
					}
				});
	}

	private VegetableInfo jsonVegetableSingle(String back) {
		VegetableInfo info = new VegetableInfo();
		try {
			// Keys are read in order and the first missing or mistyped one aborts the rest; the
			// object is still returned, so callers get partial data rather than null. For example,
			// a missing "group_price" also leaves the head count and the three captions unset.
			JSONObject jsons = new JSONObject(back);
			String names = jsons.getString("name");
			info.setName(names);
			String image = jsons.getString("loc1");
			info.setImage(image);
			String imageDown = jsons.getString("loc2");
			info.setImageDown(imageDown);
			String imageOver = jsons.getString("loc3");
			info.setImageOver(imageOver);
			String jianjie = jsons.getString("explains");
			info.setJianJie(jianjie);
			String price = jsons.getString("price");
			info.setPrice(price);
			info.setTotal(jsons.getInt("total"));
			String groupPrice = jsons.getString("group_price");
			info.setGroupPrice(groupPrice);
			int number_person = jsons.getInt("group_people__number");
			info.setMinPeole(number_person);

			String loc1_special = jsons.getString("loc1_special");
			info.setLoc1Special(loc1_special);
			String loc2_special = jsons.getString("loc2_special");
			info.setLoc2Special(loc2_special);
			String loc3_special = jsons.getString("loc3_special");
			info.setLoc3Special(loc3_special);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 判断是否已经加入购物车
	 */
	public void isAddShoppingCar() {
		// Skipped when logged out or when id is null.
		if (id == null || TextUtils.equals("0", id)) {
		} else {
			StringRequest stringRequest = new StringRequest(Method.POST,
					"http://203.0.113.10:8080/wantfriedrice/servlet/FindIsSendingAction",
					new Listener<String>() {
						@Override
						public void onResponse(String josn) {
							LogUtils.e("是否已经添加购物车", josn);
							try {
								String yes = new JSONObject(josn)
										.getString("yes");
								// Any "yes" other than "no" counts as in the cart, and the booked
								// time replaces the buy label so buying is blocked.
								if ("no".equals(yes)) {
									isShoppingCar = false;
								} else {
									isShoppingCar = true;
									String time = new JSONObject(josn)
											.getString("bespoketime");
									setSendTimeTextShow(time);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("VolleyError", "VolleyError");
				}
			}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", id);
					map.put("name", meunName);
					return map;
				}
			};
			stringRequest.setTag(this);
			// 加入请求队列
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * 根据string转换时间
	 */
	public void setSendTimeTextShow(String time) {
		try {
			// Splits a value like "11:30-12:00(date)" at the first "(" into slot and date, giving
			// the delivering label with the slot, then the date part. Without "(", the index is -1
			// and substring throws, so the catch shows the whole value in parentheses; a null
			// value lands there too.
			int index = time.indexOf("(");
			String data = time.substring(index);
			LogUtils.e("data", data.toString());
			setAddCartText("正在派送(" + time.substring(0, index) + ")" + data);
		} catch (Exception e) {
			setAddCartText("正在派送(" + time + ")");
			e.printStackTrace();
		}
	}

	/** 设置显示的文本 */
	private void setAddCartText(String text) {
		// The null check guards calls made before `init` has found the button; known stock of 0 or
		// less always wins over the requested text.
		if (mBtnAddCart != null) {
			if (info == null) {
				mBtnAddCart.setText(text);
			} else if (info.getTotle() > 0) {
				mBtnAddCart.setText(text);
			} else {
				mBtnAddCart.setText("菜品今日售罄");
			}
		}
	}

	/**
	 * 设置按钮监听
	 */
	public void clickListener() {
		// Only the cart button is wired here; the group button is wired in `updataView` and popup
		// buttons where their popups are built.
		mBtnAddCart.setOnClickListener(this);
	}

	/**
	 * 菜品添加至购物车
	 */
	public void requestAddCartBackData(final String url) {
		// `url` selects the company or personal order endpoint; `getParams` compares against the
		// company URL to decide which price to send.
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String json) {
						LogUtils.e("下单情况", json);
						String falgs = null;
						try {
							JSONObject jsonObject = new JSONObject(json);
							falgs = jsonObject.getString("yes");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// "ok" closes the order popup, marks the dish as in the cart, ends
						// first-order pricing and puts the slot on the button, which blocks a
						// second purchase.
						if ("ok".equals(falgs)) {
							if (popOrder != null) {
								popOrder.dismiss();
							}
							Toast.makeText(MenuSecondPageActivity.this, "下单成功",
									Toast.LENGTH_LONG).show();
							isShoppingCar = true;
							isFirst = false;
							setSendTimeTextShow(send_times);
						} else if ("余额不足".equals(falgs)) {
							Toast.makeText(MenuSecondPageActivity.this,
									"您当前余额不足,请充值", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(context, falgs, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("VolleyError", "VolleyError");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				// The stored address is read but the result is not used; addresses come from the
				// fields below.
				SharedPreferencesInfo.getSharePreStr(context,
						"address_info", "address");

				// With no voucher picked, the default voucher is sent unless vouchers are ruled
				// out. A picked voucher is sent as float text, for example 5 becomes "5.0".
				if (shop_voucher == 0) {
					if ("0".equals(is_no_voucher)) {
						map.put("voucher", "0");
					} else {
						map.put("voucher", voucher);// 默认代金券
					}
				} else if (shop_voucher != 0) {
					map.put("voucher", shop_voucher + "");// 获取代金券的钱
				}
				if (TextUtils.isEmpty(voucher_out_time)) {
					LogUtils.e("过期时间是什么", is_no_voucher);
					if ("0".equals(is_no_voucher)) {
						map.put("to_date", "no");// 过期时间
					} else {
						map.put("to_date", expire_time);// 过期时间
					}
				} else {
					map.put("to_date", voucher_out_time);// 过期时间
				}

				// A picked address wins; otherwise the default address, phone and name from
				// `initAdderss` are sent.
				if (!TextUtils.isEmpty(shop_address)) {
					map.put("address", shop_address);
					map.put("real_phone", submit_phone);
					map.put("real_name", submit_name);
				} else {
					map.put("address", delivery_address);
					map.put("real_phone", default_phone);
					map.put("real_name", userName);
				}
				map.put("id", id);
				map.put("name", meunName);
				map.put("pic", imageUp);
				map.put("number", number + "");
				map.put("time", send_times);
				// The company endpoint receives the price without the voucher or the 5 yuan
				// personal charge; the personal endpoint receives the price after both.
				if (TextUtils.equals(
						"http://203.0.113.10:8080/wantfriedrice/servlet/CompanyCleanAction",
						url)) {
					map.put("pay", getTotalPriceCommon() + "");
				} else {
					map.put("pay", getTotalPriceCommon_outVoucher() + "");
				}
				map.put("jianJie", jianJie);
				map.put("number", String.valueOf(number));

				// Unit price as a plain number, for example "12元" gives "12"; `info` must be
				// non-null here.
				String sprice = info.getPrice().split(yuan)[0];
				map.put("sprice", sprice);
				map.put("price", info.getPrice());
				LogUtils.e("下单内容", map.toString());
				return map;
			}
		};
		stringRequest.setTag(this);
		// 加入请求队列
		requestQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_vegetable_market_item_add_group:
			// 设置逻辑
			if (TextUtils.equals("0", id)) {
				// 未登录
				Intent intent = new Intent();
				// A logged-out user is sent to login and this page closes, so the dish page is
				// reopened afresh after login.
				intent.setClass(MenuSecondPageActivity.this, LoginActivity.class);
				intent.putExtra("id", "0");
				startActivity(intent);
				finish();
			} else {
				// The cart button's label doubles as state: sold out or menu changing also block
				// group actions.
				if (TextUtils.equals("菜品今日售罄", mBtnAddCart.getText())
						|| TextUtils.equals("正在更换菜谱", mBtnAddCart.getText())) {
					return;
				}
				if (isFirmManager) {
					Toast.makeText(context, "企业管理者不能团购", Toast.LENGTH_SHORT).show();
					return;
				}
				// Members share, users with an unfinished cart order are stopped, and others join
				// the group from the intent or create a new one.
				if (isYetGroup) {
					// 已经参团则弹出分享窗口
					setSharePop();
					return;
				} else if (isShoppingCar) {
					// 如果已经添加购物车
					Toast.makeText(context, "该商品在购物车有未完成的操作",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (isAddGroup) {
						// 加入团购
						System.err.println(isAddGroup);
						// Clicks stay disabled until the join response or error re-enables them,
						// so one tap sends one join request.
						mBtnAddGroup.setClickable(false);
						addGroup();
					} else {
						System.err.println(isYetGroup);
						if (!isYetGroup) {
							// 创建团购
							mBtnAddGroup.setClickable(false);
							LogUtils.e("创建团购", "创建团购");
							createGroup();
						}
					}
				}
			}
			break;
		case R.id.btn_save_cart:
			// 设置逻辑
			if (id.equals("0")) {
				// 未登录
				Intent intent = new Intent();
				intent.setClass(MenuSecondPageActivity.this, LoginActivity.class);
				intent.putExtra("id", "0");
				startActivity(intent);
				finish();
			} else {
				// Only the buy label starts a purchase, by querying vouchers and stock with the
				// regular price; the delivering and sold-out labels make the tap do nothing.
				if (TextUtils.equals("立 即 购 买", mBtnAddCart.getText())) {
					// 去查代金券和数量
					voucher_request(getTotalPriceCommon());
				} else if (TextUtils.equals("正在更换菜谱", mBtnAddCart.getText())) {
					Toast.makeText(this, "正在更换菜谱,请三点后下单", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		// The order content is hidden while the count popup is up; that popup's dismiss and cancel
		// restore it.
		case R.id.tv_scope_of_order:
			// 弹出popwindow下单范围
			submitOrderView.setVisibility(View.GONE);
			setCountPop();
			break;
		case R.id.txt_kai_shi_dui_huan:
			// The quota-used-up pay type blocks submission until the user switches to personal
			// payment.
			if ("企业额度已经用完".equals(tv_pay_type.getText())) {
				Toast.makeText(context, tv_pay_type.getText(),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The placeholder address text means no address exists, so the picker opens instead of
			// payment.
			if (TextUtils.equals(tv_address_entity.getText(), "点击编辑地址")) {
				Toast.makeText(this, "地址为空,请添加地址", 1000).show();
				Intent intent2 = new Intent(context, SelectAddressActivity.class);
				intent2.putExtra("shop", "shop_address");
				startActivityForResult(intent2, REQUSET);
				return;
			}
			if (pop != null) {
				pop.dismiss();
			}
			// Payment continues through the pay-password check, which ends in `send_ok`.
			judgeMoney();
			break;
		case R.id.btn_reserver_time_five:
			// Only one slot stays highlighted: the previous one is reset to white before the new
			// one is marked and remembered.
			if (btnSelectedTime != null) {
				btnSelectedTime.setBackgroundColor(Color.WHITE);
			}
			pan_duan_time = true;
			btnTimeFive.setBackgroundColor(Color.parseColor("#eeeeee"));
			tv_ok.setTextColor(Color.parseColor("#fd8b2a"));
			btnSelectedTime = btnTimeFive;
			break;
		case R.id.btn_reserver_time_six:
			if (btnSelectedTime != null) {
				btnSelectedTime.setBackgroundColor(Color.WHITE);
			}
			pan_duan_time = true;
			btnTimeSix.setBackgroundColor(Color.parseColor("#eeeeee"));
			tv_ok.setTextColor(Color.parseColor("#fd8b2a"));
			btnSelectedTime = btnTimeSix;
			break;
		case R.id.btn_reserver_time_seven:
			if (btnSelectedTime != null) {
				btnSelectedTime.setBackgroundColor(Color.WHITE);
			}
			pan_duan_time = true;
			btnTimeSeven.setBackgroundColor(Color.parseColor("#eeeeee"));
			tv_ok.setTextColor(Color.parseColor("#fd8b2a"));
			btnSelectedTime = btnTimeSeven;
			break;
		case R.id.btn_reserver_time_eight:
			if (btnSelectedTime != null) {
				btnSelectedTime.setBackgroundColor(Color.WHITE);
			}
			pan_duan_time = true;
			btnTimeEieht.setBackgroundColor(Color.parseColor("#eeeeee"));
			tv_ok.setTextColor(Color.parseColor("#fd8b2a"));
			btnSelectedTime = btnTimeEieht;
			break;
		case R.id.btn_reserver_time_nine:
			if (btnSelectedTime != null) {
				btnSelectedTime.setBackgroundColor(Color.WHITE);
			}
			pan_duan_time = true;
			btnTimeNine.setBackgroundColor(Color.parseColor("#eeeeee"));
			tv_ok.setTextColor(Color.parseColor("#fd8b2a"));
			btnSelectedTime = btnTimeNine;
			break;
		case R.id.btn_reserver_time_ten:
			if (btnSelectedTime != null) {
				btnSelectedTime.setBackgroundColor(Color.WHITE);
			}
			pan_duan_time = true;
			btnTimeTen.setBackgroundColor(Color.parseColor("#eeeeee"));
			tv_ok.setTextColor(Color.parseColor("#fd8b2a"));
			btnSelectedTime = btnTimeTen;
			break;
		// After the count is confirmed, vouchers and stock are queried again with the new total;
		// the order popup is still showing, so the response refreshes prices instead of opening
		// another popup.
		case R.id.btn_integral_exchange_ok:
			// 确认份数后重新查询代金券
			if (pop != null) {
				pop.dismiss();
				submitOrderView.setVisibility(View.VISIBLE);
			}
			if (number != 0) {
				tvCount.setText(number + "");
				if (isYetGroup) {
					voucher_request(getTotalPriceGroup());
				} else {
					voucher_request(getTotalPriceCommon());
				}
			}
			break;
		// Share text combines the group number with the dish name and group price; this button
		// passes scene value 0 to `share2weixin`.
		case R.id.btn_vegetable_market_group_share_moments:
			// 朋友圈分享
			String content = getString(R.string.group_number_share, groupNum,
					meunName + info.getGroupPrice());
			IWXAPI api = WXAPIFactory.createWXAPI(this,
					"YOUR_WECHAT_APP_ID", true);
			api.registerApp("YOUR_WECHAT_APP_ID");
			share2weixin(api, 0, content);
			break;
		// Same share text as the other share button, sent with scene value 1.
		case R.id.btn_vegetable_market_group_share_friend:
			// 分享到好友
			String friendContent = getString(R.string.group_number_share,
					groupNum, meunName + info.getGroupPrice());
			IWXAPI friendApi = WXAPIFactory.createWXAPI(this,
					"YOUR_WECHAT_APP_ID", true);
			friendApi.registerApp("YOUR_WECHAT_APP_ID");
			share2weixin(friendApi, 1, friendContent);
			break;
		default:
			break;
		}
	}

	/**
	 * 查询支付密码后弹出支付密码框
	 */
	private void judgeMoney() {
		// The balance parse result is discarded; a null profile or unparsable money only prints a
		// stack trace.
		try {
			Float.parseFloat(personalInfo.getMoney());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Group and regular orders take the same pay-password path.
		if (isYetGroup) {
			isExistPayPassword();
		} else {
			isExistPayPassword();
		}
	}

	/**
	 * 调用其他应用项目，未安装时打开下载地址
	 */
	protected void startChopperApp() {
		if (isAvilible(this, "com.kitchen.kitchenpartner")) {
			// When the other package is installed, its logo activity is launched directly by
			// component name; a negative request code means no result is delivered back.
			Intent i = new Intent();
			// ComponentName是一个唯一的识别码，可以根据它来找到需要用到的Activity
			ComponentName cn = new ComponentName("com.kitchen.kitchenpartner",
					"com.kitchen.kitchenpartner.logo.LogoActivity");
			i.setComponent(cn);
			startActivityForResult(i, -1);
		} else {
			// Without the package, the download address is opened with ACTION_VIEW, leaving the
			// choice of app to the system.
			Uri uri = Uri
					.parse("http://downloads.example/KitchenExpresss.apk");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}

	/**
	 * 判断该应用是否安装
	 */
	private boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// Linear, case-insensitive scan over every installed package.
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置分享弹窗
	 */
	@SuppressWarnings("deprecation")
	private void setSharePop() {
		View layout = getLayoutInflater().inflate(
				R.layout.pop_vegetable_group_share, null);
		Button btnShareFriend = (Button) layout
				.findViewById(R.id.btn_vegetable_market_group_share_friend);
		Button btnShareMoments = (Button) layout
				.findViewById(R.id.btn_vegetable_market_group_share_moments);
		btnShareFriend.setOnClickListener(this);
		btnShareMoments.setOnClickListener(this);

		// Focusable popup kept in the shared `pop` slot; its dismiss listener clears the slot.
		pop = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		pop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				pop = null;
			}
		});
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setAnimationStyle(R.style.customDialog);
		// Offset from the bottom is the button height plus a third of it, for example 90 px gives
		// 120 px.
		int height = mBtnAddGroup.getHeight();
		int height_two = mBtnAddGroup.getHeight() / 3;
		int height_three = height + height_two;
		mBtnAddGroup.getY();
		mBtnAddGroup.getX();
		pop.showAtLocation(mBtnAddGroup, Gravity.BOTTOM, 0, height_three);
	}

	/**
	 * 参加团购添加到数据库
	 */
	private void addGroup() {
		StringRequest stringRequest = new StringRequest(Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/JoinGroupAction",
				new Listener<String>() {
					@Override
					public void onResponse(String json) {
						// Re-enabled first so a failed join can be retried.
						mBtnAddGroup.setClickable(true);
						System.err.println(json);
						String result = null;
						try {
							JSONObject jsonObject = new JSONObject(json);
							result = jsonObject.getString("yes");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// On "ok" the count shown is the intent's head count plus one, for example
						// 3 becomes "4人"; any other result is shown as a toast.
						if (TextUtils.equals("ok", result)) {
							isYetGroup = true;
							Toast.makeText(context, "成功加入", Toast.LENGTH_SHORT)
									.show();
							groupBtnStr = "一键分享微信";
							mBtnAddGroup.setText(groupBtnStr);
							txtMyGroupNum.setVisibility(View.VISIBLE);
							txtGroupNum.setVisibility(View.VISIBLE);
							txtGroupNum.setText(groupNum);
							try {
								txtPersonNumber.setText("当前人数： "
										+ (personNumber + 1) + "人");
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(context, result, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("VolleyError", "VolleyError");
				mBtnAddGroup.setClickable(true);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("number", groupNum);
				// Picture and end time come from the intent that opened the group, not from the
				// dish data.
				map.put("pic", getIntent().getStringExtra("pic"));
				map.put("time", getIntent().getLongExtra("outTime", 0) + "");
				System.err.println(map);
				return map;
			}
		};
		stringRequest.setTag(this);
		// 加入请求队列
		requestQueue.add(stringRequest);
	}

	/**
	 * 创建团购号
	 */
	private void createGroup() {
		StringRequest stringRequest = new StringRequest(Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/CreateGroupAction",
				new Listener<String>() {
					@Override
					public void onResponse(String json) {
						mBtnAddGroup.setClickable(true);
						System.err.println(json);
						String result = null;
						long systemTime = 0;
						// A missing key stops parsing there, so the group number, time and server
						// time may stay unset even when "yes" was read.
						try {
							JSONObject jsonObject = new JSONObject(json);
							result = jsonObject.getString("yes");
							groupNum = jsonObject.getString("group");
							groupOutTime = jsonObject.getLong("time");
							systemTime = jsonObject.getLong("sys_time");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (TextUtils.equals("ok", result)) {
							isYetGroup = true;
							Toast.makeText(context, "建团成功", Toast.LENGTH_LONG)
									.show();
							linShare.setVisibility(View.VISIBLE);
							txtShadeButtom.setVisibility(View.VISIBLE);
							groupBtnStr = "一键分享微信";
							txtMyGroupNum.setVisibility(View.VISIBLE);
							txtGroupNum.setVisibility(View.VISIBLE);
							txtGroupNum.setText(groupNum);
							mBtnAddGroup.setText(groupBtnStr);
							txtPersonNumber.setText("当前人数： 1人");
							// 开始倒计时

							if (groupOutTime != 0) {
								countdownTime = groupOutTime - systemTime;
							}
							thread.start();
						} else {
							Toast.makeText(context, result, Toast.LENGTH_LONG)
									.show();
						}
					}
				}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("VolleyError", "VolleyError");
				mBtnAddGroup.setClickable(true);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("name", meunName);
				map.put("groupPrice", info.getGroupPrice());
				// Sends a fixed address string and a fixed picture text rather than the user's
				// address or the dish image.
				String address = "西安市曲江新区";
				map.put("address", address);
				map.put("pic", "没有pic");
				return map;
			}
		};
		stringRequest.setTag(this);
		// 加入请求队列
		requestQueue.add(stringRequest);
	}

	/**
	 * 设置个数popwindow
	 */
	@SuppressWarnings("deprecation")
	private void setCountPop() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pop_setting_integral_exchange_count, null);
		// Offers 1 to 20 portions; the adapter rejects counts above the current stock.
		String[] data = new String[20];
		for (int i = 0; i < data.length; i++) {
			data[i] = (i + 1) + "";
		}
		// Measured before display so the popup can size to its content.
		layout.measure(0, 0);
		ListView lv = (ListView) layout
				.findViewById(R.id.lv_integral_exchange_count);
		SettingCountAdapter adapter = new SettingCountAdapter(data, this);
		lv.setAdapter(adapter);

		Button btn_off = (Button) layout.findViewById(R.id.btn_off_exit);
		btn_off.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
				}
				submitOrderView.setVisibility(View.VISIBLE);
			}
		});
		btnPopSubmin = (Button) layout
				.findViewById(R.id.btn_integral_exchange_ok);
		btnPopSubmin.setText("确    认");

		// Confirm is handled in `onClick`, which sets the count label and re-queries vouchers and
		// stock.
		btnPopSubmin.setOnClickListener(this);

		pop = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(btnPopSubmin, Gravity.BOTTOM, 0, 0);
		// Any dismissal, including a tap outside, brings the order content back.
		pop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				submitOrderView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Last highlighted row across all count popups, so a new tap can clear the previous highlight.
	 */
	private View lastView;

	/**
	 * Lists portion counts as text; tapping a row sets `number` if stock allows.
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
			// A fresh row is inflated on every call with no view reuse, so each row keeps its own
			// click listener and highlight.
			final View view = LayoutInflater.from(context).inflate(
					R.layout.list_setting_vegetable_count, null);
			TextView textView = (TextView) view
					.findViewById(R.id.txt_setting_num);
			textView.setText(data[position]);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stock must be at least the count; for example stock 3 and tapping "4"
					// (position 3) gives 3 <= 3, so a toast appears and `number` is kept.
					if (info.getTotle() <= position) {
						Toast.makeText(context,
								"该菜品今日已不足" + (position + 1) + "份",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (lastView != null) {
						lastView.setBackgroundColor(Color.parseColor("#ffffff"));
					}

					lastView = view;

					view.setBackgroundColor(Color.parseColor("#eeeeee"));
					// The row at position p means p + 1 portions.
					number = position + 1;
					btnPopSubmin.setText("确    认");
					btnPopSubmin.setTextColor(Color.parseColor("#fd8b2a"));
				}
			});
			return view;
		}
	}

	/** 线程控制 */
	private boolean exitThread = true;
	/** 刷新时间 */
	Handler handler = new Handler() {
		// The handler is created on the main thread with the activity, so `handleMessage` updates
		// the countdown label on the UI thread while the worker thread only posts messages.
		StringBuilder sb = new StringBuilder();
		String str = "剩余时间： ";

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Removes one second, then formats minutes:seconds with zero padding. For example
				// 125,000 ms becomes 124,000, which gives "02:04". Minutes above 99 print in full.
				countdownTime -= 1000;
				long minutes = countdownTime / 1000 / 60;
				long seconds = countdownTime / 1000 % 60;
				// Below zero the remainder is negative, for example -1000 ms gives -1 second, so
				// the label stays at its last value.
				if (seconds >= 0) {
					if (minutes < 10) {
						sb.append(0);
					}
					sb.append(minutes).append(":");
					if (seconds < 10) {
						sb.append(0);
					}
					sb.append(seconds);
					txtCounDown.setText(new StringBuilder(str).append(
							sb.toString()).toString());
					sb.delete(0, sb.length());
				}
			}
		}
	};
	/**
	 * Remaining group time in milliseconds; written by the response handlers and the handler, read
	 * by the worker loop.
	 */
	private long countdownTime;
	/**
	 * Posts a tick about once a second until `countdownTime` reaches 0 or below or `onDestroy`
	 * clears `exitThread`. Reaching 0 also clears the flag, so the loop ends either way.
	 */
	Thread thread = new Thread() {
		@Override
		public void run() {
			while (exitThread) {
				if (countdownTime <= 0) {
					exitThread = false;
					continue;
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Set when a slot button is tapped; the time popup's OK applies a slot only when this and
	 * `btnSelectedTime` are both set.
	 */
	boolean pan_duan_time;

	/** 拼团是否下单 */
	public void isGroupAddShoppingCar() {
		// Any answer other than "no" marks the group dish as in the cart; it never sets the flag
		// back to false. There is no error listener.
		StringRequest stringRequest = new StringRequest(Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/GroupIsShoppingAciton",
				new Listener<String>() {
					@Override
					public void onResponse(String josn) {
						System.err.println("团购商品是否加入购物车 = " + josn);
						try {
							String yes = new JSONObject(josn).getString("yes");
							if (!"no".equals(yes)) {
								isShoppingCar = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("name", meunName);
				return map;
			}
		};
		stringRequest.setTag(this);
		// 加入请求队列
		requestQueue.add(stringRequest);
	}

	/** 拼团下单请求 */
	public void requestGroupAddCartBackData() {
		StringRequest stringRequest = new StringRequest(Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/GroupBuyingCleaningAction",
				new Listener<String>() {
					@Override
					public void onResponse(String json) {
						LogUtils.e("是否成功", json);
						// The status is extracted by `parserDatas`; "ok" marks the cart, ends
						// first-order pricing, closes the order popup and puts the slot on the
						// button.
						String falgss = parserDatas.VegetableShouCangJson(json);
						if ("ok".equals(falgss)) {
							isShoppingCar = true;
							isFirst = false;
							if (popOrder != null) {
								popOrder.dismiss();
								popOrder = null;
							}
							setSendTimeTextShow(send_times);
						} else {
							Toast.makeText(context, falgss, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("VolleyError", "VolleyError");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				SharedPreferencesInfo.getSharePreStr(context,
						"address_info", "address");
				// A picked address wins over the default one, the same as in regular orders; no
				// voucher is sent for group orders.
				if (!TextUtils.isEmpty(shop_address)) {
					map.put("address", shop_address);
					map.put("real_phone", submit_phone);
					map.put("real_name", submit_name);
				} else {
					map.put("address", delivery_address);
					map.put("real_phone", default_phone);
					map.put("real_name", userName);
				}
				map.put("id", id);
				map.put("name", meunName);
				map.put("pic", imageUp);
				map.put("number", number + "");
				map.put("time", send_times);
				map.put("pay", getTotalPriceGroup() + "");
				map.put("jianJie", jianJie);
				map.put("number", String.valueOf(number));

				// Unit group price as a number, for example "9元" gives "9".
				String sprice = info.getGroupPrice().split(yuan)[0];
				map.put("sprice", sprice);
				map.put("group_number", groupNum);
				map.put("price", info.getGroupPrice());
				LogUtils.e("团单下单内容", map.toString());
				return map;
			}
		};
		stringRequest.setTag(this);
		// 加入请求队列
		requestQueue.add(stringRequest);
	}

	/**
	 * 调用微信分享
	 *
	 * @param flag 0 朋友圈，1 好友
	 */
	private void share2weixin(IWXAPI api, int flag, String description) {
		// Without the WeChat client installed, only a toast appears and nothing is sent.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.kitchenexpress";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = getString(R.string.group_number_share_title, groupNum);
			msg.description = description;
			if (bitmapShare != null) {
				// The thumbnail is scaled to 200 by 200 with filtering; with no loaded image the
				// message goes without one.
				Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmapShare, 200,
						200, true);
				msg.setThumbImage(thumbBitmap);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id, so each send gets its
			// own id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = flag;
			api.sendReq(req);
		}
	}

	/** 代金券返回处理 */
	public void voucher_request(final float sum_money) {

		// `sum_money` is sent as `price`; the response gives voucher eligibility, the default
		// voucher and current stock.
		StringRequest stringRequest_voucher = new StringRequest(Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/ReturnVoucherAction",
				new Listener<String>() {
					@Override
					public void onResponse(String backStr) {
						LogUtils.e("默认代金券", backStr);
						try {
							JSONObject jsonObject = new JSONObject(backStr);
							is_no_voucher = jsonObject.getString("yes");
							// 剩余份数
							int total = jsonObject.getInt("total");
							info.setTotal(total);
							if (isFirmManager) {
								info.setTotal(1000);
							}
							LogUtils.e("isFirst", isFirst + "");
							// First orders never get a voucher; otherwise the default voucher
							// amount and expiry are kept for pricing and the order request.
							if (!isFirst) {
								voucher = jsonObject.getString("voucher");
								expire_time = jsonObject.getString("date2");
								LogUtils.e("voucher", voucher);
							} else {
								is_no_voucher = "0";
							}
						} catch (JSONException e) {
							e.printStackTrace();
							is_no_voucher = "0";
						}
						// Snapshot taken before any pay-type switch, so switching back to personal
						// can restore it.
						is_no_voucher_record = new String(is_no_voucher);

						try {
							// An open order popup only has its voucher and price refreshed.
							// Otherwise zero stock shows sold out, and positive stock opens the
							// popup.
							if (popOrder != null && popOrder.isShowing()) {
								LogUtils.e("popOrder", "popOrder");
								// Company mode keeps its fixed voucher text, so `setVoucher` runs
								// only for group or personal mode.
								if (isYetGroup || isPersonalOrder) {
									setVoucher();
								}
								if (isYetGroup) {
									setShowPriceGroup(txtOrderPrice);
								} else if (isPersonalOrder) {
									setShowPriceOutVoucher(txtOrderPrice);
								} else {
									setShowPrice(txtOrderPrice);
								}
							} else {
								LogUtils.e("popOrder == null", "popOrder == null");
								if (info.getTotle() <= 0) {
									setAddCartText("菜品今日售罄");
									Toast.makeText(context, "菜品今日已售空",
											Toast.LENGTH_SHORT).show();
								} else {
									setExchangePop();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("VolleyError", "VolleyError");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("name", meunName);
				map.put("price", sum_money + "");
				return map;
			}
		};
		stringRequest_voucher.setTag(this);
		// 加入请求队列
		requestQueue.add(stringRequest_voucher);
	}

	/** 设置代金券显示 */
	protected void setVoucher() {
		// A picked voucher shows its amount, except that group orders always show the
		// group-does-not-support-vouchers text. With no voucher picked, "0" shows the
		// none-available text, and any other value shows the default amount.
		if (shop_voucher == 0) {
			if ("0".equals(is_no_voucher)) {
				if (!isYetGroup) {
					Log.e("pu----one----------", "one");
					// 没有代金券
					tv_voucher.setText("暂无可使用的代金券");
					tv_voucher.setEnabled(false);
				} else {
					Log.e("pu----two----------", "two");
					tv_voucher.setText("团单不支持代金券");
					tv_voucher.setEnabled(false);
				}
			} else {
				if (!isYetGroup) {
					Log.e("pu----three----------", "three");
					tv_voucher.setText(voucher + yuan);// 有代金券
					tv_voucher.setEnabled(true);
				} else {
					Log.e("pu----four----------", "four");
					tv_voucher.setText("团单不支持代金券");
					tv_voucher.setEnabled(false);
				}
			}
		} else if (shop_voucher != 0) {
			if (isYetGroup) {
				Log.e("pu----five----------", "five");
				tv_voucher.setText("团单不支持代金券");
				tv_voucher.setEnabled(false);
			} else {
				Log.e("pu----six----------", "six");
				tv_voucher.setText((int) shop_voucher + yuan);
				tv_voucher.setEnabled(true);
			}
		}
	}

	/** 请求个人信息 */
	private void initVipCardAndVoucher() {
		// Loads the profile only for logged-in users; `judgeMoney` is its only reader.
		if (!TextUtils.equals(id, "0")) {
			StringRequest stringRequest = new StringRequest(Method.POST,
					"http://203.0.113.10:8080/wantfriedrice/servlet/PersonAction",
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							PersonalResult result = new ParserDatas(context)
									.peronalCenterJson(response);
							personalInfo = new PersonalInfo();
							personalInfo = result.getInfo();
						}
					}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("VolleyError", "VolleyError");
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", id);
					return map;
				}
			};
			stringRequest.setTag(this);
			// 加入请求队列
			requestQueue.add(stringRequest);
		}
	}

	/** 请求默认收货地址 */
	private void initAdderss() {
		if (!TextUtils.equals(id, "0")) {
			StringRequest stringRequest = new StringRequest(Method.POST,
					"http://203.0.113.10:8080/wantfriedrice/servlet/AddressAction",
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							LogUtils.e("aaaaaddddddrrrrreeeeessssssssss", response);
							infos = parserDatas.PersonAddressJson(response);
							// Checks the default flags in the order personal, company, family,
							// friend, and the first "yes" wins. When all four flags are empty, the
							// placeholder text is stored, which later forces the address picker.
							// Flags that are present but not "yes" leave the address fields unset.
							if ("yes".equals(infos.getDefault_my())) {
								delivery_address = infos.getAddress();
								default_phone = infos.getPhone();
								userName = infos.getName();
							} else if ("yes".equals(infos.getDefault_company())) {
								delivery_address = infos.getCompany_address();
								LogUtils.e("company_address------", delivery_address);
								default_phone = infos.getCompany_phone();
								userName = infos.getCompany_name();
							} else if ("yes".equals(infos.getDefault_family())) {
								delivery_address = infos.getFamily_address();
								default_phone = infos.getFamily_phone();
								userName = infos.getFamily_name();
							} else if ("yes".equals(infos.getDefault_friend())) {
								delivery_address = infos.getFriend_address();
								default_phone = infos.getFriend_phone();
								userName = infos.getFriend_name();
							} else if (TextUtils.isEmpty(infos.getDefault_my())
									&& TextUtils.isEmpty(infos.getDefault_company())
									&& TextUtils.isEmpty(infos.getDefault_family())
									&& TextUtils.isEmpty(infos.getDefault_friend())) {
								// 没有默认地址
								delivery_address = "点击编辑地址";
							}
						}
					}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("VolleyError", "VolleyError");
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", id);
					return map;
				}
			};
			stringRequest.setTag(this);
			// 加入请求队列
			requestQueue.add(stringRequest);
		}
	}

	/** 判断是否设置过支付密码 */
	private void isExistPayPassword() {
		// A new untagged queue per call, so `onStop` does not cancel this check.
		RequestQueue requestQueue = Volley
				.newRequestQueue(MenuSecondPageActivity.this);
		// 请求地址--Post方式
		StringRequest stringRequest = new StringRequest(Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/FindPayMentPassWordAction?id=" + id,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.e("是否有支付密码", response);
						/** ok 是有、no 是没有 */
						String result = null;
						try {
							JSONObject obj = new JSONObject(response);
							result = obj.getString("yes");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// "ok" asks for the existing password and "no" starts setup; any other
						// answer, or a failed request, leaves the flow stopped.
						if (TextUtils.equals(result, "ok")) {
							/** 输入支付密码 */
							inputPayPassword();
						} else if (TextUtils.equals(result, "no")) {
							/** 先去设置支付密码 */
							settingPayPassword();
						}
					}
				}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 当请求发送错误时调用
			}
		});
		requestQueue.add(stringRequest);
	}

	/**
	 * 设置支付密码
	 */
	private void settingPayPassword() {
		inputPopupWindow = new PasswordInputPopupWindow(
				MenuSecondPageActivity.this);
		// Anchored to the cart button; the forgot-password button is hidden because there is no
		// password yet.
		inputPopupWindow.showPopupWindow(mBtnAddCart);
		inputPopupWindow.setPromptContent("请设置您的账户密码");
		inputPopupWindow.setPassword(true);
		inputPopupWindow.getForgetPwdButton().setVisibility(View.INVISIBLE);
		// Dismissal clears what was typed and drops the reference, so later callbacks see null.
		inputPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (inputPopupWindow != null) {
					inputPopupWindow.clearInputContent();
				}
				inputPopupWindow = null;
			}
		});

		inputPopupWindow.setOnInputContentChangeListener(new OnInputContentChangeListener() {
			// `next` counts accepted entries (0 means first entry, 1 means confirmation), and
			// `lastPayPwd` holds the first entry.
			int next;
			String lastPayPwd;

			@Override
			public void onInputContentChangeListener(String content) {

				if (content != null ){
					// Acts once six or more characters are typed. An entry any `PasswordUtil`
					// check flags is refused with a toast. A matching second entry is submitted,
					// and a mismatch restarts from the first entry.
					if (content.length() >= 6) {
						if (PasswordUtil.equalStr(content) || PasswordUtil.isOrderNumeric(content) || PasswordUtil.isOrderNumeric_(content)) {
							Toast.makeText(context, "密码过于简单", Toast.LENGTH_SHORT).show();
							return;
						}
						if (next == 1) {
							if (TextUtils.equals(content, lastPayPwd)) {
								submitSettingPayPassword(content);
								if (inputPopupWindow != null) {
									inputPopupWindow.dismiss();
								}
							} else {
								Toast.makeText(context, "两次密码不一致",
										Toast.LENGTH_SHORT).show();
								inputPopupWindow.clearInputContent();
								inputPopupWindow.setPromptContent("请设置您的账户密码");
								next = 0;
							}
						} else {
							inputPopupWindow.clearInputContent();
							inputPopupWindow.setPromptContent("请再次输入密码");
							lastPayPwd = content;
							next++;
						}
					}
				}
			}
		});
	}

	/**
	 * 提交设置的支付密码
	 */
	private void submitSettingPayPassword(final String payPassword) {
		RequestQueue requestQueue = Volley
				.newRequestQueue(MenuSecondPageActivity.this);
		// 请求地址--Post方式
		StringRequest stringRequest = new StringRequest(Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/SetUpPayMentPassWordAction",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.e("提交设置的支付密码", response);
						String result = null;
						try {
							JSONObject obj = new JSONObject(response);
							result = obj.getString("yes");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A successful setup places the order straight away through `send_ok`, so
						// the user is not asked for the password again.
						if (TextUtils.equals(result, "ok")) {
							send_ok();
							if (inputPopupWindow != null) {
								inputPopupWindow.dismiss();
								inputPopupWindow = null;
							}
						} else {
							Toast.makeText(context, result, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 当请求发送错误时调用
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// 请求前可以添加参数
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("pay_password", payPassword);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	private void inputPayPassword() {
		inputPopupWindow = new PasswordInputPopupWindow(
				MenuSecondPageActivity.this);
		// Same popup type as setup, but with the forgot button leading to `UpdatePayPwdActivity`.
		inputPopupWindow.showPopupWindow(mBtnAddCart);
		inputPopupWindow.setPromptContent("请输入您的账户密码");
		inputPopupWindow.setPassword(true);

		inputPopupWindow.getForgetPwdButton().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								UpdatePayPwdActivity.class);
						startActivity(intent);
						inputPopupWindow.dismiss();
					}
				});

		inputPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (inputPopupWindow != null) {
					inputPopupWindow.clearInputContent();
				}
				inputPopupWindow = null;
			}
		});

		inputPopupWindow.setOnInputContentChangeListener(new OnInputContentChangeListener() {
			@Override
			public void onInputContentChangeListener(String content) {
				if (content != null ){
					// Each change that leaves six or more characters sends a verification request.
					if (content.length() >= 6) {
						submitPayPassword(content);
					}
				}
			}
		});
	}

	/**
	 * 提交支付密码验证
	 */
	private void submitPayPassword(final String payPassword) {
		RequestQueue requestQueue = Volley
				.newRequestQueue(MenuSecondPageActivity.this);
		StringRequest stringRequest = new StringRequest(
				Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/FindIsPayMentPassWordAction",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.e("验证支付密码", response);
						String result = null;
						try {
							JSONObject obj = new JSONObject(response);
							result = obj.getString("yes");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// "ok" places the order and closes the popup; "no" keeps the popup open
						// for another try.
						if (TextUtils.equals(result, "ok")) {
							// 密码输入成功，进行购买哦
							send_ok();
							if (inputPopupWindow != null) {
								inputPopupWindow.dismiss();
								inputPopupWindow = null;
							}
						} else if (TextUtils.equals(result, "no")) {
							Toast.makeText(context, "密码错误",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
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

	protected void send_ok() {
		// Group members always order through the group endpoint; others go by the pay-type label,
		// where "企业" selects the company endpoint.
		if (isYetGroup) {
			requestGroupAddCartBackData();
		} else {
			try {
				if ("企业".equals(tv_pay_type.getText().toString())) {
					// 企业
					LogUtils.e("企业", "企业下单");
					requestAddCartBackData("http://203.0.113.10:8080/wantfriedrice/servlet/CompanyCleanAction");
				} else {
					LogUtils.e("个人", "个人下单");
					requestAddCartBackData("http://203.0.113.10:8080/wantfriedrice/servlet/CleanAction");
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(context, "挂了", Toast.LENGTH_SHORT).show();
			}
			if (pop != null) {
				pop.dismiss();
				pop = null;
			}
		}
	}

	/**
	 * 设置立即购买弹窗
	 */
	protected void setExchangePop() {
		// Content and price label are built once and reused; the starting price text is replaced
		// by the mode branch below.
		if (submitOrderView == null) {
			submitOrderView = (LinearLayout) getLayoutInflater().inflate(
					R.layout.pop_menu_second_page_submit_ouder, null);
		}
		if (txtOrderPrice == null) {
			txtOrderPrice = (TextView) submitOrderView
					.findViewById(R.id.txt_no_gg);
			txtOrderPrice.setVisibility(View.VISIBLE);
			txtOrderPrice.setText("￥8.88元");
			txtOrderPrice.setTextColor(getResources().getColor(
					R.color.text_cheng_se));
		}
		TextView tv_pay_title = (TextView) submitOrderView
				.findViewById(R.id.txt_pay_title);
		tvCount = (TextView) submitOrderView
				.findViewById(R.id.tv_scope_of_order);

		TextView txtXiaDanFanWei = (TextView) submitOrderView
				.findViewById(R.id.txt_xia_dan_fan_wei);

		tv_voucher = (TextView) submitOrderView
				.findViewById(R.id.tv_select_voucher);// 是否有代金券

		LinearLayout layBottomHeight = (LinearLayout) submitOrderView
				.findViewById(R.id.lay_bottom_height);

		tv_pay_type = (TextView) submitOrderView
				.findViewById(R.id.txt_pay_type);

		// The voucher picker is given the regular price, without the personal charge, to filter
		// vouchers against.
		tv_voucher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取代金券的金额数
				Intent intent = new Intent(MenuSecondPageActivity.this,
						VoucherActivity.class);
				intent.putExtra("voucher", "shop_voucher");
				intent.putExtra("price", getTotalPriceCommon());
				startActivityForResult(intent, REQUSET_CODE);
			}
		});

		txtXiaDanFanWei.setText("选择份数");
		tvCount.setOnClickListener(this);

		// Same voucher text rules as `setVoucher`, applied when the popup is first shown.
		if (shop_voucher == 0) {
			if ("0".equals(is_no_voucher)) {
				if (!isYetGroup) {
					Log.e("pu----one----------", "one");
					// 没有代金券
					tv_voucher.setText("暂无可使用的代金券");
					tv_voucher.setEnabled(false);
				} else {
					Log.e("pu----two----------", "two");
					tv_voucher.setText("团单不支持代金券");
					tv_voucher.setEnabled(false);
				}

			} else {
				if (!isYetGroup) {
					Log.e("pu----three----------", "three");
					tv_voucher.setText(voucher + yuan);// 有代金券
					tv_voucher.setEnabled(true);
				} else {
					Log.e("pu----four----------", "four");
					tv_voucher.setText("团单不支持代金券");
					tv_voucher.setEnabled(false);
				}
			}
		} else if (shop_voucher != 0) {
			if (isYetGroup) {
				Log.e("pu----five----------", "five");
				tv_voucher.setText("团单不支持代金券");
				tv_voucher.setEnabled(false);
			} else {
				Log.e("pu----six----------", "six");
				tv_voucher.setText((int) shop_voucher + yuan);
				tv_voucher.setEnabled(true);
			}
		}

		layBottomHeight.setVisibility(View.GONE);

		TextView submitDuiHuan = (TextView) submitOrderView
				.findViewById(R.id.txt_kai_shi_dui_huan);
		submitDuiHuan.setOnClickListener(this);
		submitDuiHuan.setVisibility(View.VISIBLE);
		// 设置大小
		popOrder = new PopupWindow(submitOrderView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		tv_time = (TextView) submitOrderView.findViewById(R.id.tv_select_time);// 送达时间

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// 设置下单界面时间
		setSendData(c);

		// `setSendData` may have moved `c` forward by whole days without changing the hour. The
		// slot comes from the current hour and the date from the moved day. For example 10:40 on a
		// weekday gives "11:30-12:00" for the same day, and 14:10 on a weekday gives the default
		// "11:00-11:30" for the next day.
		long timelong = c.getTimeInMillis();
		SimpleDateFormat format = new SimpleDateFormat("(MM月dd日)");
		String time = format.format(timelong);
		send_times = getNewSendTime(c) + time;
		tv_time.setText(send_times);

		// The order content hides while the time popup is open; that popup restores it on dismiss.
		tv_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initSendTimeView();
				submitOrderView.setVisibility(View.GONE);
			}
		});

		/** 送达地址--确认下单 */
		tv_address_entity = (TextView) submitOrderView
				.findViewById(R.id.tv_select_address);// 送达地址
		// A picked address is shown first, otherwise the default address or its placeholder; all
		// three branches set the submit text, and only the picked address also sets its colour.
		if (!TextUtils.isEmpty(shop_address)) {
			submitDuiHuan.setText("确认下单");
			submitDuiHuan.setTextColor(Color.parseColor("#fd8b2a"));
			tv_address_entity.setText(shop_address);
			end_address = shop_address;
		} else if ("点击编辑地址".equals(delivery_address)) {
			submitDuiHuan.setText("确认下单");
			tv_address_entity.setText(delivery_address);
			end_address = delivery_address;
		} else {
			submitDuiHuan.setText("确认下单");
			tv_address_entity.setText(delivery_address);
			end_address = delivery_address;
		}

		tv_address_entity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(context,
						SelectAddressActivity.class);
				intent2.putExtra("shop", "shop_address");
				startActivityForResult(intent2, REQUSET);
			}
		});

		// Group members pay the group price for one portion with no pay-type choice. Managers are
		// locked to company payment, and company-bound users start in company mode fixed at one
		// portion. Everyone else pays personally with the 5 yuan charge.
		if (isYetGroup) {
			isPersonalOrder = false;
			tv_pay_type.setVisibility(View.GONE);
			tv_pay_title.setVisibility(View.GONE);
			number = 1;
			tvCount.setText(number + "");
			setShowPriceGroup(txtOrderPrice);
		} else if (isFirmManager) {
			isPersonalOrder = false;
			setCompanyTextShow();
			tv_pay_type.setEnabled(false);
			tvCount.setText(number + "");
			tv_voucher.setEnabled(false);
			tv_address_entity.setEnabled(false);

			setShowPrice(txtOrderPrice);
		} else if (isFirmBind) {
			isPersonalOrder = false;
			setCompanyTextShow();
			tvCount.setText("企业支付只能购买1份");
			tvCount.setEnabled(false);
			tv_voucher.setEnabled(false);
			// 绑定企业账号后，只能使用企业地址
			tv_address_entity.setEnabled(false);
			setShowPrice(txtOrderPrice);
		} else {
			isPersonalOrder = true;
			number = 1;
			tvCount.setText(number + "");
			tv_pay_type.setVisibility(View.GONE);
			tv_pay_title.setVisibility(View.GONE);
			setShowPriceOutVoucher(txtOrderPrice);
		}

		// Tapping the pay type only does something for managers, who stay locked to company, and
		// for company-bound users, who toggle between company and personal.
		tv_pay_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFirmManager) {
					isPersonalOrder = false;
					tvCount.setText("企业支付只能购买1份");
					setCompanyTextShow();
					tv_pay_type.setEnabled(false);
					tvCount.setEnabled(false);
					tv_voucher.setEnabled(false);
					tv_address_entity.setEnabled(false);
					setShowPrice(txtOrderPrice);
				} else if (isFirmBind) {
					// Leaving company mode, or its quota-used-up state, restores voucher
					// eligibility and resets to one portion at the personal price; the other
					// direction locks the count, voucher and address again.
					if("企业".equals(tv_pay_type.getText()) || "企业额度已经用完".equals(tv_pay_type.getText())){
						isPersonalOrder = true;
						tv_pay_type.setText("个人");
						is_no_voucher = is_no_voucher_record;
						tvCount.setEnabled(true);
						number = 1;
						tvCount.setText(number + "");
						tv_voucher.setEnabled(true);
						setVoucher();
						tv_address_entity.setEnabled(true);
						setShowPriceOutVoucher(txtOrderPrice);
					} else {
						isPersonalOrder = false;
						number = 1;
						tvCount.setText("企业支付只能购买1份");
						setCompanyTextShow();
						tvCount.setEnabled(false);
						tv_voucher.setEnabled(false);
						tv_address_entity.setEnabled(false);
						setShowPrice(txtOrderPrice);
					}
				}
			}
		});

		// 显示位置
		popOrder.setBackgroundDrawable(new BitmapDrawable());
		LogUtils.e("mBtnAddCart ", " mBtnAddCart ");
		popOrder.showAtLocation(mBtnAddCart, Gravity.BOTTOM, 0, 0);
		// Closing the popup resets the count and clears `popOrder`, so the next voucher response
		// opens a new popup.
		popOrder.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				number = 1;
				popOrder = null;
			}
		});
	}

	private void setCompanyTextShow() {
		tv_voucher.setText("企业支付不能使用代金券");
		// Managers always pay as company. Employees do so only when a quota is known and covers
		// the regular price, for example limit 20 with price 15; a limit of 10 shows the
		// quota-used-up text, which blocks submission.
		if (isFirmManager) {
			tv_pay_type.setText("企业");
		} else {
			if (limitMoney != -1 && (limitMoney >= getTotalPriceCommon())) {
				// 企业还有钱
				tv_pay_type.setText("企业");
			} else {
				tv_pay_type.setText("企业额度已经用完");
			}
		}
	}

	/** 设置显示价格 */
	private void setShowPrice(TextView txt) {
		// The three setters are no-ops until the order popup has created its price label.
		if (txt != null) {
			txt.setText("￥" + getTotalPriceCommon() + "元");
		}
	}

	/** 设置个人下单价格 */
	private void setShowPriceOutVoucher(TextView txt) {
		if (txt != null) {
			txt.setText("￥" + getTotalPriceCommon_outVoucher() + "元");
		}
	}

	/** 设置显示团购价格 */
	private void setShowPriceGroup(TextView txt) {
		if (txt != null) {
			txt.setText("￥" + getTotalPriceGroup() + "元");
		}
	}

	private String getNewSendTime(Calendar futureCalendar) {
		int hour = futureCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = futureCalendar.get(Calendar.MINUTE);
		String sendTime = "11:00-11:30";
		// Picks the first slot starting at least 30 minutes after the current half hour: before
		// 10:30 gives 11:00-11:30, and 11:10 gives 12:00-12:30. From 13:00 on no branch matches,
		// so the default 11:00-11:30 is returned, which pairs with the next-day date from
		// `setSendData`.
		if (hour < 10) {
			sendTime = "11:00-11:30";
		} else if (hour == 10 && minute < 30) {
			sendTime = "11:00-11:30";
		} else if (hour == 10 && minute >= 30) {
			sendTime = "11:30-12:00";
		} else if (hour == 11 && minute < 30) {
			sendTime = "12:00-12:30";
		} else if (hour == 11 && minute >= 30) {
			sendTime = "12:30-13:00";
		} else if (hour == 12 && minute < 30) {
			sendTime = "13:00-13:30";
		} else if (hour == 12 && minute >= 30) {
			sendTime = "13:30-14:00";
		}
		return sendTime;
	}

	private void initSendTimeView() {
		viewSendTime = getLayoutInflater().inflate(R.layout.pop_reserver_time,
				null);
		pop = new PopupWindow(viewSendTime, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// "正在送达"高度
		params.setMargins(0, mBtnAddCart.getHeight(), 0, 0);

		// Slot buttons route their taps to `onClick`, which highlights one and records it for the
		// OK button.
		btnTimeFive = (Button) viewSendTime
				.findViewById(R.id.btn_reserver_time_five);
		btnTimeSix = (Button) viewSendTime
				.findViewById(R.id.btn_reserver_time_six);
		btnTimeSeven = (Button) viewSendTime
				.findViewById(R.id.btn_reserver_time_seven);
		btnTimeEieht = (Button) viewSendTime
				.findViewById(R.id.btn_reserver_time_eight);
		btnTimeNine = (Button) viewSendTime
				.findViewById(R.id.btn_reserver_time_nine);
		btnTimeTen = (Button) viewSendTime
				.findViewById(R.id.btn_reserver_time_ten);
		TextView txtJiDaoTimeItem = (TextView) viewSendTime
				.findViewById(R.id.txt_ji_dao_send_time_item);

		btnTimeFive.setOnClickListener(this);
		btnTimeSix.setOnClickListener(this);
		btnTimeSeven.setOnClickListener(this);
		btnTimeEieht.setOnClickListener(this);
		btnTimeNine.setOnClickListener(this);
		btnTimeTen.setOnClickListener(this);

		TextView tv_exit = (TextView) viewSendTime
				.findViewById(R.id.txt_pop_off);
		tv_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
					submitOrderView.setVisibility(View.VISIBLE);
				}
			}
		});
		tv_ok = (TextView) viewSendTime.findViewById(R.id.txt_pop_ok);
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK without a tapped slot keeps the current slot; with one, the slot text plus
				// the recomputed delivery date becomes `send_times`.
				if (btnSelectedTime != null && pan_duan_time) {
					String sendTime = btnSelectedTime.getText().toString();

					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					// 设置下单界面时间
					setSendData(calendar);
					SimpleDateFormat format = new SimpleDateFormat("(MM月dd日)");
					String xzDate = format.format(calendar.getTime());
					send_times = sendTime + xzDate;

					tv_time.setText(send_times);
				}
				pop.dismiss();
				submitOrderView.setVisibility(View.VISIBLE);
			}
		});
		// 设置送达日期显示
		Calendar c = Calendar.getInstance();
		// Slots are hidden using the current real time before `setSendData` moves the date, so the
		// date label shows the delivery day.
		c.setTimeInMillis(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月-dd日");
		setSendTimeVisible(c);
		setSendData(c);
		String timeTomorrow = format.format(c.getTime());
		txtJiDaoTimeItem.setText(timeTomorrow);

		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(mBtnAddCart, Gravity.BOTTOM, 0, 0);
		pop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				submitOrderView.setVisibility(View.VISIBLE);
			}
		});
	}

	/** 隐藏已经过去的送达时间段（周日不隐藏） */
	private void setSendTimeVisible(Calendar c) {
		// Sunday hides no slots, because delivery moves to the next day.
		if ((Calendar.SUNDAY) == c.get(Calendar.DAY_OF_WEEK)) {
			return;
		}
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// From 15:00 nothing is hidden. Earlier, the first one to five buttons are hidden at
		// 10:30, 11:00, 11:30, 12:00 and 12:30. The minute test looks only at minutes, so 13:10
		// hides four buttons while 13:40 hides five.
		if (hour >= 15) {
			// 超过三点
		} else if (hour >= 12 && minute >= 30) {
			btnTimeSix.setVisibility(View.GONE);
			btnTimeFive.setVisibility(View.GONE);
			btnTimeSeven.setVisibility(View.GONE);
			btnTimeEieht.setVisibility(View.GONE);
			btnTimeNine.setVisibility(View.GONE);
		} else if (hour >= 12) {
			btnTimeSix.setVisibility(View.GONE);
			btnTimeFive.setVisibility(View.GONE);
			btnTimeSeven.setVisibility(View.GONE);
			btnTimeEieht.setVisibility(View.GONE);
		} else if (hour >= 11 && minute >= 30) {
			btnTimeSix.setVisibility(View.GONE);
			btnTimeFive.setVisibility(View.GONE);
			btnTimeSeven.setVisibility(View.GONE);
		} else if (hour >= 11) {
			btnTimeSix.setVisibility(View.GONE);
			btnTimeFive.setVisibility(View.GONE);
		} else if (hour >= 10 && minute >= 30) {
			btnTimeFive.setVisibility(View.GONE);
		}

	}

	/** 计算实付钱数（扣除代金券，个人下单另加5元） */
	private float getTotalPriceCommon_outVoucher() {
		float price = 1;
		float totalPrice = 0;
		LogUtils.e("isPersonalOrder = ", "是否是个人下单 = " + isPersonalOrder);
		try {
			// A first order prices one portion at 1 yuan and returns before the voucher and
			// personal-charge steps. More portions cost 1 plus the unit price for each extra one,
			// for example 3 portions at 12 give 25.
			if (isFirst) {
				if (number == 1) {
					return price;
				}
				String price2 = info.getPrice().split("元")[0];
				totalPrice = 1 + ((number - 1) * Float.parseFloat(price2));
			} else {
				String price2 = info.getPrice().split("元")[0];
				totalPrice = number * Float.parseFloat(price2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Example: 2 portions at 12, not a first order, no voucher picked, default voucher "3",
		// personal mode, at 16:00. That gives 24, then 23 after `subtract`, then 20 after the
		// voucher, then 25 with the personal charge.
		if (shop_voucher == 0) {
			LogUtils.w("shop_voucher", "shop_voucher = " + shop_voucher);
			if ("0".equals(is_no_voucher)) {
				// 没有代金券
				LogUtils.w("is_no_voucher", "is_no_voucher = " + is_no_voucher);

				if (isPersonalOrder) {
					price = subtract(totalPrice) + 5;
				} else {
					price = subtract(totalPrice);
				}
			} else {
				// 有代金券
				price = subtract(totalPrice) - Integer.parseInt(voucher);
				if (isPersonalOrder) {
					price += 5;
				}
			}
		} else if (shop_voucher != 0) {
			// 选择代金券的钱
			LogUtils.w("shop_voucher", "shop_voucher = " + shop_voucher);
			price = subtract(totalPrice) - shop_voucher;
			if (isPersonalOrder) {
				price += 5;
			}
		} else {
			if (isPersonalOrder) {
				price = subtract(totalPrice) + 5;
			} else {
				price = subtract(totalPrice);
			}
		}
		return price;
	}

	/** 计算钱数（不含代金券） */
	private float getTotalPriceCommon() {
		float result = 1;
		float totalPrice = 0;
		// Same subtotal rules as the personal price, with no voucher or personal charge. An
		// unparsable price leaves the subtotal at 0, and then 0 is returned.
		try {
			if (isFirst) {
				if (number == 1) {
					return result;
				}
				String price2 = info.getPrice().split("元")[0];
				totalPrice = 1 + ((number - 1) * Float.parseFloat(price2));
			} else {
				String price2 = info.getPrice().split("元")[0];
				totalPrice = number * Float.parseFloat(price2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		result = subtract(totalPrice);
		return result;
	}

	/** 计算钱数（团购） */
	private float getTotalPriceGroup() {
		float result = 1;
		float totalPrice = 0;
		// Same as the regular subtotal but with the group price, for example 2 portions at 9 give
		// 18, or 17 from 15:00.
		try {
			if (isFirst) {
				if (number == 1) {
					return result;
				}
				String price2 = info.getGroupPrice().split("元")[0];
				totalPrice = 1 + ((number - 1) * Float.parseFloat(price2));
			} else {
				String price2 = info.getGroupPrice().split("元")[0];
				totalPrice = number * Float.parseFloat(price2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		result = subtract(totalPrice);
		return result;
	}

	/** 15点以后价格大于1元时减1元 */
	private float subtract(float price) {
		// Resets the shared calendar to now, then takes 1 yuan off prices above 1 from 15:00 to
		// 23:59, for example 1.5 becomes 0.5, while exactly 1 stays 1.
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour >= 15 && hour < 24 && price > 1) {
			price -= 1f;
		}
		return price;
	}

	/** 计算送达日期：周日顺延一天，周六13点后顺延两天，其余13点后顺延一天 */
	private void setSendData(Calendar c) {
		// Sunday moves one day ahead. Saturday moves two days ahead from 14:00 (hour above 13, so
		// 13:59 stays). Other days move one day ahead from 14:00. The default lenient calendar
		// rolls past the month end, so day 31 plus 1 becomes the 1st of the next month.
		if ((Calendar.SUNDAY) == c.get(Calendar.DAY_OF_WEEK)) {
			c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
		} else if ((Calendar.SATURDAY) == c.get(Calendar.DAY_OF_WEEK)) {
			if (c.get(Calendar.HOUR_OF_DAY) > 13) {
				c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 2);
			}
		} else {
			if (c.get(Calendar.HOUR_OF_DAY) > 13) {
				c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
			}
		}
	}

}
