/*
 * Shows the user's four saved delivery addresses (own, company, family, friend) and lets the user
 * edit them, mark one as default, or, when opened from the shop, pick one and return it to the
 * caller. onCreate reads the user id and the saved city, binds the views in init, and asks the
 * server whether the account is bound to a company. Each onResume posts the id again and redraws
 * all four sections from the parsed reply, so edits made in AddOrUpdateAddressActivity appear on
 * return. Taps go through onClick, which opens the edit screen or calls default_address, whose
 * reply relabels the "默认地址" (default address) markers.
 */
package com.dalnonia.friedrice.person;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.dalnonia.friedrice.enter.SildingFinishLayout;
import com.dalnonia.friedrice.utils.LogUtils;
import com.dalnonia.friedrice.utils.ParserDatas;
import com.dalnonia.friedrice.utils.SharedPreferencesInfo;

import java.util.HashMap;
import java.util.Map;

import name.teze.layout.lib.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class SelectAddressActivity extends SwipeBackActivity implements
		View.OnClickListener {
	/**
	 * Set to true only by the initBound reply when its "bound" field is "yes"; nothing resets it,
	 * and it stays false if that request fails or has not answered yet.
	 */
	private boolean isFirmBind;
	/**
	 * Set to true only when the initBound reply's "yes" field equals "创建者" (creator); together
	 * with isFirmBind it blocks editing the company address.
	 */
	private boolean isFirmManager;

	Button mMyBtnEdit;// 编辑按钮
	Button mCompanyBtnEdit;// 公司地址编辑按钮
	Button mFamilyBtnEdit;// 家庭地址编辑按钮
	Button mFriendBtnEdit;// 朋友地址编辑按钮

	TextView mEdtName;// 姓名
	TextView mEdtAddress;// 地址
	TextView mEdtPhne;// 电话

	TextView mEdtCompanyName;// 公司姓名
	TextView mEdtCompanyPhne;// 公司手机号
	TextView mEdtCompanyAddress;// 公司地址
	
	TextView mEdtFamilyName;// 家庭姓名
	TextView mEdtFamilyPhne;// 家庭手机号
	TextView mEdtFamilyAddress;// 家庭地址
	
	TextView mEdtFriendName;// friend姓名
	TextView mEdtFriendPhne;// friend手机号
	TextView mEdtFriendAddress;// friend地址

	LinearLayout lay_ok;// 我的地址
	LinearLayout lay_company_ok;// 公司的布局
	LinearLayout lay_family_ok;// 家的布局
	LinearLayout lay_friend_ok;// 朋友的布局

	/**
	 * Turns raw server replies into PersonalInfos objects; built in onCreate before any request is
	 * sent, because every response listener calls it.
	 */
	ParserDatas parserDatas;
	/**
	 * Holds the most recent parsed reply, replaced by both the address reply and the
	 * default-address reply; the shop row clicks read their name, phone and address from it.
	 */
	PersonalInfos infos;
	/**
	 * User id posted as the "id" parameter of all three requests; it must be set before init and
	 * the requests run.
	 */
	String id;
	TextView txt_no_city;
	/**
	 * City name read from shared preferences; the address reply is drawn only when it equals
	 * "西安市", otherwise every section is hidden.
	 */
	String city;
	TextView tv_my_address, tv_company_address, tv_family_address,
			tv_friend_address;
	TextView tv_set_my, tv_set_company, tv_set_family, tv_set_friend;
	protected boolean isSend;
	String number;
	/**
	 * Shows the reply's "address8" text when it is non-empty and is hidden otherwise.
	 */
	TextView tv_back_tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: id, infos, parserDatas and city are set before init() and
		// initBound(), so the listeners and request parameters find them filled.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		id = getUserId_2();
		infos = new PersonalInfos();
		parserDatas = new ParserDatas(SelectAddressActivity.this);
		city = SharedPreferencesInfo.getSharePreStr(SelectAddressActivity.this,
				"address_info", "address");
		init();
		// Asynchronous; the company edit button checks its result, so a tap before the reply
		// arrives sees both flags false.
		initBound();// 判断是否是企业
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate and each return from the
		// edit screen, so the sections always show the server's current data.
		initBackData();// 拿到地址
	}

	// 公司地址
	public void companyAddress() {
		// Used when the reply flags the company address as "no": the edit button reads "编辑" (Edit)
		// and the fields are hidden and not focusable. updateView runs right after and sets these
		// fields visible again in its else branch.
		mCompanyBtnEdit.setVisibility(View.VISIBLE);
		mCompanyBtnEdit.setText("编辑");
		mEdtCompanyName.setVisibility(View.GONE);
		mEdtCompanyPhne.setVisibility(View.GONE);
		mEdtCompanyAddress.setVisibility(View.GONE);
		mEdtCompanyName.setFocusableInTouchMode(false);
		mEdtCompanyPhne.setFocusableInTouchMode(false);
		mEdtCompanyPhne.setFocusable(false);
		mEdtCompanyAddress.setFocusableInTouchMode(false);
	}

	// 家属地址
	public void familyAddress() {
		// Same reset as companyAddress but for the family section, used when the family flag is
		// "no".
		mFamilyBtnEdit.setVisibility(View.VISIBLE);
		mFamilyBtnEdit.setText("编辑");
		mEdtFamilyName.setVisibility(View.GONE);
		mEdtFamilyPhne.setVisibility(View.GONE);
		mEdtFamilyAddress.setVisibility(View.GONE);
		mEdtFamilyName.setFocusableInTouchMode(false);
		mEdtFamilyPhne.setFocusableInTouchMode(false);
		mEdtFamilyPhne.setFocusable(false);
		mEdtFamilyAddress.setFocusableInTouchMode(false);
	}

	// 朋友地址
	public void friendAddress() {
		// Same reset for the friend section, used when the friend flag is "no".
		mFriendBtnEdit.setVisibility(View.VISIBLE);
		mFriendBtnEdit.setText("编辑");
		mEdtFriendName.setVisibility(View.GONE);
		mEdtFriendPhne.setVisibility(View.GONE);
		mEdtFriendAddress.setVisibility(View.GONE);
		mEdtFriendName.setFocusableInTouchMode(false);
		mEdtFriendPhne.setFocusableInTouchMode(false);
		mEdtFriendPhne.setFocusable(false);
		mEdtFriendAddress.setFocusableInTouchMode(false);
	}

	// 我的地址
	protected void notAddress() {
		// The own-address version of the reset, which also hides the city notice; used when the
		// main flag is "no".
		mMyBtnEdit.setVisibility(View.VISIBLE);
		txt_no_city.setVisibility(View.GONE);
		mMyBtnEdit.setText("编辑");
		mEdtName.setVisibility(View.GONE);
		mEdtPhne.setVisibility(View.GONE);
		mEdtAddress.setVisibility(View.GONE);
		mEdtName.setFocusableInTouchMode(false);
		mEdtPhne.setFocusableInTouchMode(false);
		mEdtPhne.setFocusable(false);
		mEdtAddress.setFocusableInTouchMode(false);
	}

	/** 是否为企业账户 **/
	public void initBound() {
		// Posts the user id to the bound-check endpoint on a new queue and only sets the two firm
		// flags; it changes no views.
		RequestQueue mQueue = Volley.newRequestQueue(SelectAddressActivity.this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/FindIsBoundAction", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.e("是否是企业账户", response);
						String bound = null;
						String yes = null;
						try {
							JSONObject jsonObject = new JSONObject(response);
							// If parsing fails, bound and yes stay null, TextUtils.equals returns
							// false for both, and the flags keep their current values.
							bound = jsonObject.getString("bound");
							yes = jsonObject.getString("yes");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 是否是企业账号
						if (TextUtils.equals("yes", bound)) {
							isFirmBind = true;// 是企业账号
						}

						// 检查其是否是创建人
						if (TextUtils.equals("创建者", yes)) {
							isFirmManager = true;
						}
					}
				}, new Response.ErrorListener() {

					// A failed request is ignored, so the flags stay false and the company address
					// remains editable.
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
		mQueue.add(stringRequest);
	}

	/**
	 * Fetches all four addresses for the user id and redraws the page; it runs on every resume.
	 */
	private void initBackData() {
		RequestQueue mQueue = Volley.newRequestQueue(SelectAddressActivity.this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/AddressAction", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.e("地址", response);
						// address8 is read in its own try so that a missing key leaves it null,
						// which hides tv_back_tag instead of stopping the rest of the update.
						String address8 = null;
						try {
							JSONObject jsonObject = new JSONObject(response);
							address8 = jsonObject.getString("address8");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The parser reads the same response a second time to fill the per-section
						// flags, names, phones, addresses and default markers.
						infos = parserDatas.PersonAddressJson(response);
						// Only the city "西安市" shows the address sections; any other saved value,
						// including a missing one, takes the else branch that hides all four.
						if ("西安市".equals(city)) {
							// Each "no" flag first resets its section; updateView then runs for
							// all four sections and decides the final visibility, text and hints.
							if (infos.getFalgs().equals("no")) {
								notAddress();
							}
							if (infos.getFalgs_company().equals("no")) {
								companyAddress();
							}
							if (infos.getFalgs_family().equals("no")) {
								familyAddress();
							}
							if (infos.getFalgs_friend().equals("no")) {
								friendAddress();
							}
							// Example: a reply whose address8 is "" or absent hides the tag; a
							// reply whose address8 is "abc" shows "abc".
							if (TextUtils.isEmpty(address8)) {
								tv_back_tag.setVisibility(View.GONE);
							} else {
								tv_back_tag.setVisibility(View.VISIBLE);
								tv_back_tag.setText(address8);
							}
							updateView();
						} else {
							// Hides every row, field and edit button in all four sections and
							// shows only the notice text view.
							txt_no_city.setVisibility(View.VISIBLE);
							lay_ok.setVisibility(View.GONE);
							mMyBtnEdit.setVisibility(View.GONE);
							mEdtName.setVisibility(View.GONE);
							mEdtPhne.setVisibility(View.GONE);
							mEdtAddress.setVisibility(View.GONE);

							mCompanyBtnEdit.setVisibility(View.GONE);
							lay_company_ok.setVisibility(View.GONE);
							mEdtCompanyName.setVisibility(View.GONE);
							mEdtCompanyPhne.setVisibility(View.GONE);
							mEdtCompanyAddress.setVisibility(View.GONE);

							mFamilyBtnEdit.setVisibility(View.GONE);
							lay_family_ok.setVisibility(View.GONE);
							mEdtFamilyName.setVisibility(View.GONE);
							mEdtFamilyPhne.setVisibility(View.GONE);
							mEdtFamilyAddress.setVisibility(View.GONE);

							mFriendBtnEdit.setVisibility(View.GONE);
							lay_friend_ok.setVisibility(View.GONE);
							mEdtFriendName.setVisibility(View.GONE);
							mEdtFriendPhne.setVisibility(View.GONE);
							mEdtFriendAddress.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only logs the failure; the page keeps whatever it showed before.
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
		mQueue.add(stringRequest);
	}

	/**
	 * For each section a flag of "ok" fills the fields from infos and clears their hints; any
	 * other flag keeps the old text and hints. The cleared hints are what onClick and the shop row
	 * clicks later read to tell a saved address from an empty one.
	 */
	private void updateView() {
		// Example: Falgs "ok" with default_my "yes" fills name, phone and address and sets the own
		// label to "默认地址"; default_my "no" leaves the label text unchanged.
		if ("ok".equals(infos.getFalgs())) {
			mMyBtnEdit.setVisibility(View.VISIBLE);
			txt_no_city.setVisibility(View.GONE);
			mEdtName.setText(infos.getName());
			mEdtPhne.setText(infos.getPhone());
			mEdtAddress.setText(infos.getAddress());

			if ("yes".equals(infos.getDefault_my()))
				tv_set_my.setText("默认地址");

			// Cursor and focus are switched off so the fields only display values; edits go
			// through the edit screen.
			mEdtName.setCursorVisible(false);
			mEdtPhne.setCursorVisible(false);
			mEdtAddress.setCursorVisible(false);
			mEdtName.setFocusable(false);
			mEdtPhne.setFocusable(false);
			mEdtAddress.setFocusable(false);
			// Clearing the hints marks this section as filled: the edit button then opens save
			// mode and the shop row click returns this address.
			mEdtName.setHint("");
			mEdtPhne.setHint("");
			mEdtAddress.setHint("");

			mEdtName.setVisibility(View.VISIBLE);
			mEdtPhne.setVisibility(View.VISIBLE);
			mEdtAddress.setVisibility(View.VISIBLE);

		} else {
			// Not "ok": the fields keep their layout hints, so the edit button will open add mode
			// for this section.
			mMyBtnEdit.setText("编辑");
			mEdtName.setCursorVisible(false);
			mEdtPhne.setCursorVisible(false);
			mEdtAddress.setCursorVisible(false);
			mEdtName.setFocusable(false);
			mEdtPhne.setFocusable(false);
			mEdtAddress.setFocusable(false);
			mEdtName.setVisibility(View.VISIBLE);
			mEdtPhne.setVisibility(View.VISIBLE);
			mEdtAddress.setVisibility(View.VISIBLE);
			txt_no_city.setVisibility(View.GONE);
		}
		// 公司
		if ("ok".equals(infos.getFalgs_company())) {
			// The company, family and friend blocks repeat the same two branches with their own
			// flags, fields and default markers.
			mCompanyBtnEdit.setVisibility(View.VISIBLE);
			txt_no_city.setVisibility(View.GONE);
			mEdtCompanyName.setText(infos.getCompany_name());
			mEdtCompanyPhne.setText(infos.getCompany_phone());
			mEdtCompanyAddress.setText(infos.getCompany_address());

			if ("yes".equals(infos.getDefault_company()))
				tv_set_company.setText("默认地址");

			mEdtCompanyName.setCursorVisible(false);
			mEdtCompanyPhne.setCursorVisible(false);
			mEdtCompanyAddress.setCursorVisible(false);
			mEdtCompanyName.setFocusable(false);
			mEdtCompanyPhne.setFocusable(false);
			mEdtCompanyAddress.setFocusable(false);
			mEdtCompanyName.setHint("");
			mEdtCompanyPhne.setHint("");
			mEdtCompanyAddress.setHint("");
			mEdtCompanyName.setVisibility(View.VISIBLE);
			mEdtCompanyPhne.setVisibility(View.VISIBLE);
			mEdtCompanyAddress.setVisibility(View.VISIBLE);
		} else {
			mCompanyBtnEdit.setText("编辑");
			mEdtCompanyName.setCursorVisible(false);
			mEdtCompanyPhne.setCursorVisible(false);
			mEdtCompanyAddress.setCursorVisible(false);
			mEdtCompanyName.setFocusable(false);
			mEdtCompanyPhne.setFocusable(false);
			mEdtCompanyAddress.setFocusable(false);
			mEdtCompanyName.setVisibility(View.VISIBLE);
			mEdtCompanyPhne.setVisibility(View.VISIBLE);
			mEdtCompanyAddress.setVisibility(View.VISIBLE);
			txt_no_city.setVisibility(View.GONE);
		}

		if ("ok".equals(infos.getFalgs_family())) {
			mFamilyBtnEdit.setVisibility(View.VISIBLE);
			txt_no_city.setVisibility(View.GONE);
			mEdtFamilyName.setText(infos.getFamily_name());
			mEdtFamilyPhne.setText(infos.getFamily_phone());
			mEdtFamilyAddress.setText(infos.getFamily_address());
			if ("yes".equals(infos.getDefault_family()))
				tv_set_family.setText("默认地址");

			mEdtFamilyName.setCursorVisible(false);
			mEdtFamilyPhne.setCursorVisible(false);
			mEdtFamilyAddress.setCursorVisible(false);
			mEdtFamilyName.setFocusable(false);
			mEdtFamilyPhne.setFocusable(false);
			mEdtFamilyAddress.setFocusable(false);

			mEdtFamilyName.setHint("");
			mEdtFamilyPhne.setHint("");
			mEdtFamilyAddress.setHint("");

			mEdtFamilyName.setVisibility(View.VISIBLE);
			mEdtFamilyPhne.setVisibility(View.VISIBLE);
			mEdtFamilyAddress.setVisibility(View.VISIBLE);
		} else {
			mFamilyBtnEdit.setText("编辑");
			mEdtFamilyName.setCursorVisible(false);
			mEdtFamilyPhne.setCursorVisible(false);
			mEdtFamilyAddress.setCursorVisible(false);
			mEdtFamilyName.setFocusable(false);
			mEdtFamilyPhne.setFocusable(false);
			mEdtFamilyAddress.setFocusable(false);
			mEdtFamilyPhne.setVisibility(View.VISIBLE);
			mEdtFamilyName.setVisibility(View.VISIBLE);
			mEdtFamilyAddress.setVisibility(View.VISIBLE);
			txt_no_city.setVisibility(View.GONE);
		}
		if ("ok".equals(infos.getFalgs_friend())) {
			mFriendBtnEdit.setVisibility(View.VISIBLE);
			txt_no_city.setVisibility(View.GONE);
			mEdtFriendName.setText(infos.getFriend_name());
			mEdtFriendPhne.setText(infos.getFriend_phone());
			mEdtFriendAddress.setText(infos.getFriend_address());
			if ("yes".equals(infos.getDefault_friend()))
				tv_set_friend.setText("默认地址");

			mEdtFriendName.setCursorVisible(false);
			mEdtFriendPhne.setCursorVisible(false);
			mEdtFriendAddress.setCursorVisible(false);
			mEdtFriendName.setFocusable(false);
			mEdtFriendPhne.setFocusable(false);
			mEdtFriendAddress.setFocusable(false);

			mEdtFriendName.setHint("");
			mEdtFriendPhne.setHint("");
			mEdtFriendAddress.setHint("");
			mEdtFriendName.setVisibility(View.VISIBLE);
			mEdtFriendPhne.setVisibility(View.VISIBLE);
			mEdtFriendAddress.setVisibility(View.VISIBLE);
		} else {
			mFriendBtnEdit.setText("编辑");
			mEdtFriendName.setCursorVisible(false);
			mEdtFriendPhne.setCursorVisible(false);
			mEdtFriendAddress.setCursorVisible(false);
			mEdtFriendName.setFocusable(false);
			mEdtFriendPhne.setFocusable(false);
			mEdtFriendAddress.setFocusable(false);
			mEdtFriendName.setVisibility(View.VISIBLE);
			mEdtFriendPhne.setVisibility(View.VISIBLE);
			mEdtFriendAddress.setVisibility(View.VISIBLE);
			txt_no_city.setVisibility(View.GONE);
		}
	}

	/*
	 * 关闭键盘
	 */
	public boolean closeKeybord(EditText mEditText, Context mContext) {
		// Hides the soft keyboard for the window that holds the given EditText and always returns
		// true.
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		return true;
	}

	/**
	 * Binds every view and registers this activity as click listener for the four edit buttons and
	 * the four set-default labels. In shop mode it also adds row click listeners that return an
	 * address, and it sets up the slide-to-finish layout.
	 */
	public void init() {
		tv_my_address = (TextView) findViewById(R.id.tv_my_address);
		tv_company_address = (TextView) findViewById(R.id.tv_company_address);
		tv_family_address = (TextView) findViewById(R.id.tv_family_address);
		tv_friend_address = (TextView) findViewById(R.id.tv_friend_address);

		tv_set_my = (TextView) findViewById(R.id.tv_my_set);
		tv_set_my.setOnClickListener(this);
		tv_set_company = (TextView) findViewById(R.id.tv_company_set);
		tv_set_company.setOnClickListener(this);
		tv_set_family = (TextView) findViewById(R.id.tv_family_set);
		tv_set_family.setOnClickListener(this);
		tv_set_friend = (TextView) findViewById(R.id.tv_friend_set);
		tv_set_friend.setOnClickListener(this);

		txt_no_city = (TextView) findViewById(R.id.txt_no_city);
		lay_ok = (LinearLayout) findViewById(R.id.address_ok);// 我的地址
		tv_back_tag = (TextView) findViewById(R.id.txt_back_tag);

		mMyBtnEdit = (Button) findViewById(R.id.btn_come_bian_ji);
		mMyBtnEdit.setOnClickListener(this);

		mEdtName = (TextView) findViewById(R.id.edt_address_name);
		mEdtPhne = (TextView) findViewById(R.id.edt_address_pn);
		mEdtAddress = (TextView) findViewById(R.id.edt_address_di_zhi);

		mCompanyBtnEdit = (Button) findViewById(R.id.btn_company_bian_ji);
		mCompanyBtnEdit.setOnClickListener(this);
		lay_company_ok = (LinearLayout) findViewById(R.id.address_ok_company);
		mEdtCompanyName = (TextView) findViewById(R.id.edt_address_name_company);
		mEdtCompanyPhne = (TextView) findViewById(R.id.edt_address_phone_company);
		mEdtCompanyAddress = (TextView) findViewById(R.id.edt_address_message_company);

		mFamilyBtnEdit = (Button) findViewById(R.id.btn_family_bian_ji);
		mFamilyBtnEdit.setOnClickListener(this);
		lay_family_ok = (LinearLayout) findViewById(R.id.address_ok_family);
		mEdtFamilyName = (TextView) findViewById(R.id.edt_address_name_family);
		mEdtFamilyPhne = (TextView) findViewById(R.id.edt_address_phone_family);
		mEdtFamilyAddress = (TextView) findViewById(R.id.edt_address_message_family);

		ScrollView mScrollView = (ScrollView) findViewById(R.id.scorll_address_view);// 地址的滚动布局

		mFriendBtnEdit = (Button) findViewById(R.id.btn_friend_bian_ji);
		mFriendBtnEdit.setOnClickListener(this);
		lay_friend_ok = (LinearLayout) findViewById(R.id.address_ok_friend);
		mEdtFriendName = (TextView) findViewById(R.id.edt_address_name_friend);
		mEdtFriendPhne = (TextView) findViewById(R.id.edt_address_phone_friend);
		mEdtFriendAddress = (TextView) findViewById(R.id.edt_address_message_friend);

		final LinearLayout lin_friend_address = (LinearLayout) findViewById(R.id.lin_friend_address);
		final LinearLayout lin_my_address = (LinearLayout) findViewById(R.id.lin_my_address);
		final LinearLayout lin_company_address = (LinearLayout) findViewById(R.id.lin_company_address);
		final LinearLayout lin_family_address = (LinearLayout) findViewById(R.id.lin_family_address);

		// 商城跳转地址
		if ("shop_address".equals(getIntent().getStringExtra("shop"))) {
			// Shop mode, chosen by the "shop" extra "shop_address": the set-default labels are
			// hidden, all four titles are greyed, and tapping a row returns that address to the
			// caller.
			tv_set_my.setVisibility(View.GONE);
			tv_set_company.setVisibility(View.GONE);
			tv_set_family.setVisibility(View.GONE);
			tv_set_friend.setVisibility(View.GONE);
			tv_friend_address.setTextColor(getResources().getColor(R.color.text_hui_color));
			tv_my_address.setTextColor(getResources().getColor(R.color.text_hui_color));
			tv_family_address.setTextColor(getResources().getColor(R.color.text_hui_color));
			tv_company_address.setTextColor(getResources().getColor(R.color.text_hui_color));
			lin_friend_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 提示语仍在说明尚未填写地址
					if (!TextUtils.isEmpty(mEdtFriendName.getHint().toString())
							&& !TextUtils.isEmpty(mEdtFriendPhne.getHint()
									.toString())
							&& !TextUtils.isEmpty(mEdtFriendAddress.getHint()
									.toString())) {
						Toast.makeText(SelectAddressActivity.this, "地址为空", Toast.LENGTH_LONG)
								.show();
					} else {
						// The result carries the friend's address, name and phone from infos under
						// the keys "address_shop", "name_shop" and "phone_shop", with RESULT_OK,
						// and closes the screen.
						Intent intent = new Intent();
						intent.putExtra("address_shop",
								infos.getFriend_address());
						intent.putExtra("name_shop", infos.getFriend_name());
						intent.putExtra("phone_shop", infos.getFriend_phone());
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			lin_my_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same hint test as the friend row: non-empty hints on all three fields
					// mean no own address was loaded, so a toast "地址为空" (address empty) appears
					// instead of a result.
					if (!TextUtils.isEmpty(mEdtName.getHint().toString())
							&& !TextUtils.isEmpty(mEdtPhne.getHint().toString())
							&& !TextUtils.isEmpty(mEdtAddress.getHint()
									.toString())) {
						Toast.makeText(SelectAddressActivity.this, "地址为空", Toast.LENGTH_LONG)
								.show();
					} else {
						Intent intent = new Intent();
						intent.putExtra("address_shop", infos.getAddress());
						intent.putExtra("name_shop", infos.getName());
						intent.putExtra("phone_shop", infos.getPhone());
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			lin_company_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Company row: returns the company name, phone and address under the same
					// three keys.
					if (!TextUtils.isEmpty(mEdtCompanyName.getHint().toString())
							&& !TextUtils.isEmpty(mEdtCompanyPhne.getHint()
									.toString())
							&& !TextUtils.isEmpty(mEdtCompanyAddress.getHint()
									.toString())) {
						Toast.makeText(SelectAddressActivity.this, "地址为空", Toast.LENGTH_LONG)
								.show();
					} else {
						Intent intent = new Intent();
						intent.putExtra("address_shop",
								infos.getCompany_address());
						intent.putExtra("name_shop", infos.getCompany_name());
						intent.putExtra("phone_shop", infos.getCompany_phone());
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			lin_family_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Family row: returns the family name, phone and address under the same three
					// keys.
					if (!TextUtils.isEmpty(mEdtFamilyName.getHint().toString())
							&& !TextUtils.isEmpty(mEdtFamilyPhne.getHint()
									.toString())
							&& !TextUtils.isEmpty(mEdtFamilyAddress.getHint()
									.toString())) {
						Toast.makeText(SelectAddressActivity.this, "地址为空", Toast.LENGTH_LONG)
								.show();
					} else {
						Intent intent = new Intent();
						intent.putExtra("address_shop",
								infos.getFamily_address());
						intent.putExtra("name_shop", infos.getFamily_name());
						intent.putExtra("phone_shop", infos.getFamily_phone());
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
		}

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.r_address_layout);
		// When the layout reports a finished slide, the activity closes.
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
					@Override
					public void onSildingFinish() {
						SelectAddressActivity.this.finish();
					}
				});
		// Each view below is handed to the layout through setTouchView: the four rows, all twelve
		// fields, the four edit buttons and the scroll view.
		mSildingFinishLayout.setTouchView(lin_company_address);
		mSildingFinishLayout.setTouchView(lin_family_address);
		mSildingFinishLayout.setTouchView(lin_friend_address);
		mSildingFinishLayout.setTouchView(lin_my_address);

		mSildingFinishLayout.setTouchView(mEdtName);
		mSildingFinishLayout.setTouchView(mEdtPhne);
		mSildingFinishLayout.setTouchView(mEdtAddress);
		mSildingFinishLayout.setTouchView(mEdtCompanyName);
		mSildingFinishLayout.setTouchView(mEdtCompanyPhne);
		mSildingFinishLayout.setTouchView(mEdtCompanyAddress);
		mSildingFinishLayout.setTouchView(mEdtFamilyName);
		mSildingFinishLayout.setTouchView(mEdtFamilyPhne);
		mSildingFinishLayout.setTouchView(mEdtFamilyAddress);
		mSildingFinishLayout.setTouchView(mEdtFriendName);
		mSildingFinishLayout.setTouchView(mEdtFriendPhne);
		mSildingFinishLayout.setTouchView(mEdtFriendAddress);
		mSildingFinishLayout.setTouchView(mMyBtnEdit);
		mSildingFinishLayout.setTouchView(mCompanyBtnEdit);
		mSildingFinishLayout.setTouchView(mFamilyBtnEdit);
		mSildingFinishLayout.setTouchView(mFriendBtnEdit);
		mSildingFinishLayout.setTouchView(mScrollView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_come_bian_ji:
			// Add mode opens when the button reads "编辑" and all three hints still hold their
			// placeholder words "姓名", "地址" and "电话" (name, address, phone), which updateView
			// clears only for a loaded address.
			if (mMyBtnEdit.getText().equals("编辑")
					&& "姓名".equals(mEdtName.getHint().toString())
					&& "地址".equals(mEdtAddress.getHint().toString())
					&& "电话".equals(mEdtPhne.getHint().toString())) {
				Intent intent = new Intent(SelectAddressActivity.this,
						AddOrUpdateAddressActivity.class);
				intent.putExtra("add_or_update", "添加");
				intent.putExtra("type", "my");
				startActivity(intent);
			} else if (mMyBtnEdit.getText().equals("编辑")
					&& mEdtName.getText().toString() != null
					&& mEdtAddress.getText().toString() != null
					&& mEdtPhne.getText().toString() != null) {
				// Otherwise, while the button reads "编辑", save mode opens with the current name,
				// phone and address as extras so the edit screen starts from them.
				Intent intent = new Intent(SelectAddressActivity.this,
						AddOrUpdateAddressActivity.class);
				intent.putExtra("add_or_update", "保存");
				intent.putExtra("type", "my");
				intent.putExtra("name", mEdtName.getText().toString());
				intent.putExtra("phone", mEdtPhne.getText().toString());
				intent.putExtra("address", mEdtAddress.getText().toString());
				startActivity(intent);
			}
			break;

		case R.id.tv_my_set:
			// The own address can be made default only when the name, address and phone fields all
			// hold text; otherwise a toast asks the user to finish editing first.
			if (mEdtAddress.getText().toString() == null
					|| mEdtAddress.getText().toString().equals("")
					|| mEdtName.getText().toString() == null
					|| mEdtName.getText().toString().equals("")
					|| mEdtPhne.getText().toString().equals("")
					|| mEdtPhne.getText().toString().equals("")) {
				Toast.makeText(SelectAddressActivity.this, "当前地址为空,请完成编辑",
						Toast.LENGTH_SHORT).show();
			} else {
				// The request is sent only while the edit button reads "编辑"; the type string "my"
				// is what default_address and the server use for this section.
				if (mMyBtnEdit.getText().toString().equals("编辑"))
					default_address("my");
			}
			break;
		case R.id.tv_company_set:
			if (mEdtCompanyName.getText().toString() == null
					|| mEdtCompanyName.getText().toString().equals("")
					|| mEdtCompanyAddress.getText().toString() == null
					|| mEdtCompanyPhne.getText().toString() == null
					|| mEdtCompanyPhne.getText().toString().equals("")
					|| mEdtCompanyAddress.getText().toString().equals("")) {
				Toast.makeText(SelectAddressActivity.this, "当前地址为空,请完成编辑",
						Toast.LENGTH_SHORT).show();
			} else {
				if (mCompanyBtnEdit.getText().toString().equals("编辑"))
					default_address("company");
			}
			break;
		case R.id.btn_company_bian_ji:// 公司地址编辑
			// A company-bound account, or the company's creator, cannot edit the company address;
			// both flags come from initBound.
			if (isFirmManager || isFirmBind) {
				Toast.makeText(SelectAddressActivity.this, "公司地址不可更改",
						Toast.LENGTH_SHORT).show();
			} else {
				// Apart from that check it follows the own-address button: placeholder hints open
				// add mode with type "company", filled fields open save mode.
				if (mCompanyBtnEdit.getText().equals("编辑")
						&& "地址".equals(mEdtCompanyAddress.getHint().toString())
						&& "姓名".equals(mEdtCompanyName.getHint().toString())
						&& "电话".equals(mEdtCompanyPhne.getHint().toString())) {
					Intent intent = new Intent(SelectAddressActivity.this,
							AddOrUpdateAddressActivity.class);
					intent.putExtra("add_or_update", "添加");
					intent.putExtra("type", "company");
					startActivity(intent);
				} else if (mCompanyBtnEdit.getText().equals("编辑")
						&& mEdtCompanyAddress.getText().toString() != null
						&& mEdtCompanyName.getText().toString() != null
						&& mEdtCompanyPhne.getText().toString() != null) {
					Intent intent = new Intent(SelectAddressActivity.this,
							AddOrUpdateAddressActivity.class);
					intent.putExtra("add_or_update", "保存");
					intent.putExtra("type", "company");
					intent.putExtra("name", mEdtCompanyName.getText()
							.toString());
					intent.putExtra("phone", mEdtCompanyPhne.getText()
							.toString());
					intent.putExtra("address", mEdtCompanyAddress.getText()
							.toString());
					startActivity(intent);
				}
			}

			break;

		case R.id.tv_family_set:
			if (mEdtFamilyName.getText().toString() == null
					|| mEdtFamilyName.getText().toString().equals("")
					|| mEdtFamilyPhne.getText().toString() == null
					|| mEdtFamilyPhne.getText().toString().equals("")
					|| mEdtFamilyAddress.getText().toString().equals("")
					|| mEdtFamilyAddress.getText().toString().equals("")) {
				Toast.makeText(SelectAddressActivity.this, "当前地址为空,请完成编辑",
						Toast.LENGTH_SHORT).show();
			} else {
				// Family uses the type string "family" for both the default request and the edit
				// screen.
				if (mFamilyBtnEdit.getText().toString().equals("编辑"))
					default_address("family");
			}
			break;
		case R.id.btn_family_bian_ji:
			if (mFamilyBtnEdit.getText().equals("编辑")
					&& "地址".equals(mEdtFamilyAddress.getHint().toString())
					&& "姓名".equals(mEdtFamilyName.getHint().toString())
					&& "电话".equals(mEdtFamilyPhne.getHint().toString())) {
				Intent intent = new Intent(SelectAddressActivity.this,
						AddOrUpdateAddressActivity.class);
				intent.putExtra("add_or_update", "添加");
				intent.putExtra("type", "family");
				startActivity(intent);
			} else if (mFamilyBtnEdit.getText().equals("编辑")
					&& mEdtFamilyAddress.getText().toString() != null
					&& mEdtFamilyName.getText().toString() != null
					&& mEdtFamilyPhne.getText().toString() != null) {
				Intent intent = new Intent(SelectAddressActivity.this,
						AddOrUpdateAddressActivity.class);
				intent.putExtra("add_or_update", "保存");
				intent.putExtra("type", "family");
				intent.putExtra("name", mEdtFamilyName.getText().toString());
				intent.putExtra("phone", mEdtFamilyPhne.getText().toString());
				intent.putExtra("address", mEdtFamilyAddress.getText()
						.toString());
				startActivity(intent);
			}
			break;

		case R.id.tv_friend_set:
			if (mEdtFriendName.getText().toString() == null
					|| mEdtFriendName.getText().toString().equals("")
					|| mEdtFriendPhne.getText().toString() == null
					|| mEdtFriendPhne.getText().toString().equals("")
					|| mEdtFriendAddress.getText().toString().equals("")
					|| mEdtFriendAddress.getText().toString().equals("")) {
				Toast.makeText(SelectAddressActivity.this, "当前地址为空,请完成编辑",
						Toast.LENGTH_SHORT).show();
			} else {
				// The friend section uses the plural type "friends" here and in its edit intents,
				// and default_address compares against that same string.
				if (mFriendBtnEdit.getText().toString().equals("编辑"))
					default_address("friends");
			}
			break;
		case R.id.btn_friend_bian_ji:
			if (mFriendBtnEdit.getText().equals("编辑")
					&& "地址".equals(mEdtFriendAddress.getHint().toString())
					&& "姓名".equals(mEdtFriendName.getHint().toString())
					&& "电话".equals(mEdtFriendPhne.getHint().toString())) {
				Intent intent = new Intent(SelectAddressActivity.this,
						AddOrUpdateAddressActivity.class);
				intent.putExtra("add_or_update", "添加");
				intent.putExtra("type", "friends");
				startActivity(intent);
			} else if (mFriendBtnEdit.getText().equals("编辑")
					&& mEdtFriendAddress.getText().toString() != null
					&& mEdtFriendName.getText().toString() != null
					&& mEdtFriendPhne.getText().toString() != null) {
				Intent intent = new Intent(SelectAddressActivity.this,
						AddOrUpdateAddressActivity.class);
				intent.putExtra("add_or_update", "保存");
				intent.putExtra("type", "friends");
				intent.putExtra("name", mEdtFriendName.getText().toString());
				intent.putExtra("phone", mEdtFriendPhne.getText().toString());
				intent.putExtra("address", mEdtFriendAddress.getText()
						.toString());
				startActivity(intent);
			}
			break;
		default:

			break;
		}
	}

	/**
	 * Posts the section type and user id to the default-address endpoint. On an "ok" reply the
	 * chosen label reads "默认地址", the other three read "设置为默认地址" (set as default), and the other
	 * three titles are greyed.
	 */
	public void default_address(final String type) {
		RequestQueue mQueue = Volley.newRequestQueue(SelectAddressActivity.this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.10:8080/wantfriedrice/servlet/DefaultAddressAction", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The parsed success reply replaces infos, so the address fields stored
						// there come from this reply until the next onResume reloads them.
						infos = parserDatas.PersonSucceedJson(response);
						// Any reply other than "ok", or a failed request, leaves all labels
						// unchanged.
						if ("ok".equals(infos.getSuccess_ok())) {
							if ("my".equals(type)) {
								tv_set_my.setText("默认地址");
								// The chosen section's own title colour is not set here, so it
								// keeps whatever colour it already had.
								tv_company_address.setTextColor(getResources().getColor(R.color.text_hui_color));
								tv_family_address.setTextColor(getResources().getColor(R.color.text_hui_color));
								tv_friend_address.setTextColor(getResources().getColor(R.color.text_hui_color));
								tv_set_company.setText("设置为默认地址");
								tv_set_family.setText("设置为默认地址");
								tv_set_friend.setText("设置为默认地址");
							} else if ("company".equals(type)) {
								tv_set_company.setText("默认地址");
								tv_my_address.setTextColor(getResources().getColor(R.color.text_hui_color));
								tv_family_address.setTextColor(getResources().getColor(R.color.text_hui_color));
								tv_friend_address.setTextColor(getResources().getColor(R.color.text_hui_color));
								tv_set_my.setText("设置为默认地址");
								tv_set_family.setText("设置为默认地址");
								tv_set_friend.setText("设置为默认地址");
							} else if ("family".equals(type)) {
								tv_set_family.setText("默认地址");
								tv_set_company.setText("设置为默认地址");
								tv_set_my.setText("设置为默认地址");
								tv_set_friend.setText("设置为默认地址");
								tv_my_address.setTextColor(getResources().getColor(R.color.text_hui_color));
								tv_friend_address.setTextColor(getResources().getColor(R.color.text_hui_color));
								tv_company_address.setTextColor(getResources().getColor(R.color.text_hui_color));
							} else if ("friends".equals(type)) {
								tv_set_friend.setText("默认地址");
								tv_set_company.setText("设置为默认地址");
								tv_set_my.setText("设置为默认地址");
								tv_set_family.setText("设置为默认地址");
								tv_my_address.setTextColor(getResources().getColor(R.color.text_hui_color));
								tv_family_address.setTextColor(getResources().getColor(R.color.text_hui_color));
								tv_company_address.setTextColor(getResources().getColor(R.color.text_hui_color));
							}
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
				Map<String, String> map = new HashMap<String, String>();
				// type must be one of "my", "company", "family" or "friends" for the reply handler
				// to relabel anything.
				map.put("type", type);
				map.put("id", id);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}
}
