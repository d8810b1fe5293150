/*
 * Lets a manager view and edit a company record and its staff list, then send everything to the
 * server in one request. onCreate builds the list with a header (company name and hint) and a
 * footer (add-staff row and save button). It then calls initDate, which posts the user id;
 * parserData fills the company fields and listStaffs from the reply. The header row, the add-staff
 * row and the list items open SettingEnterpriseNameActivity, AddStaffActivity and
 * DeleteStaffActivity for a result, and onActivityResult applies each result to the shared fields
 * and listStaffs. saveSubmit serializes those same fields and the list, and on an "ok" reply the
 * activity finishes with RESULT_OK.
 */
package com.dalnonia.friedrice.enterprise;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.dalnonia.friedrice.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import name.teze.layout.lib.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业管理页面
 */
public class EnterpriseManageActivity extends SwipeBackActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request codes let onActivityResult tell which child screen returned; the three values
	 * differ, so only one branch there can match.
	 */
	public static final int SETTING_FIRM_REQUSET = 1;// 设置公司名称
	public static final int ADD_STAFF_REQUSET = 2;// 增加员工
	public static final int DELETE_STAFF_REQUSET = 3;// 删除员工
	private ListView lv;
	private Button btnSave;
	private LinearLayout llAddStaff;
	private LinearLayout llEnterpriseName;
	private TextView txtHint;
	private TextView txtFirmName;// 设置公司名称选项
	private String firmName;// 公司名称
	private String firmPhone;// 公司电话
	private String firmAddress;// 公司地址
	/**
	 * Server flag read from the "yes" key in parserData and passed unchanged to
	 * SettingEnterpriseNameActivity, which hides its order button when the value equals "no".
	 */
	String falg;
	/**
	 * Backing list shared with the adapter; each change to it here is followed by
	 * notifyDataSetChanged so the ListView stays in step.
	 */
	private ArrayList<StaffInfo> listStaffs;
	private EnterpriseManagerAdapter adapter;
	private String id;
	/**
	 * Index into listStaffs, not a ListView position; onItemClick sets it before
	 * DeleteStaffActivity opens, and it is read when that screen returns with RESULT_OK.
	 */
	private int selectedIndex = -1;// 记录被点击的item下标

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Company edits come back as three extras, and the name is then shown in a different color
		// from the grey that updataView uses for a server-loaded name.
		if (requestCode == SETTING_FIRM_REQUSET && resultCode == RESULT_OK) {
			firmName = data.getStringExtra("name_enterprise");
			firmPhone = data.getStringExtra("phone_enterprise");
			firmAddress = data.getStringExtra("address_enterprise");
			txtFirmName.setText(firmName);
			txtFirmName.setTextColor(Color.parseColor("#fd8b2a"));
		} else if (requestCode == ADD_STAFF_REQUSET && resultCode == RESULT_OK) {
			String phone = data.getStringExtra("phone");
			String name = data.getStringExtra("name");
			String money = data.getStringExtra("money");
			StaffInfo staffInfo = new StaffInfo();
			staffInfo.setName(name);
			staffInfo.setPhone(phone);
			staffInfo.setMoney(money);
			// The entry is appended first and the count below includes it, so a count of 2 or more
			// means the phone was already listed. For example, adding a phone that one existing
			// row already has gives i = 2, and staffInfo is removed again with a toast.
			// TextUtils.equals also counts two null phones as equal.
			listStaffs.add(staffInfo);
			int i = 0;
			for (StaffInfo staffinfo : listStaffs) {
				if (TextUtils.equals(phone, staffinfo.getPhone())) {
					i++;
				}
			}
			if (i > 1) {
				listStaffs.remove(staffInfo);
				Toast.makeText(this, "该号码已存在", Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == DELETE_STAFF_REQUSET
				&& resultCode == RESULT_OK) {
			// Relies on the selectedIndex set by the item click that launched this request; only
			// the local list shrinks, and the server sees the change on the next save.
			listStaffs.remove(selectedIndex);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_manage); 
		id = getUserId_2();
		// initView must run before initDate, because parserData writes into listStaffs and the
		// adapter that initView creates.
		initView();
		initDate();
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		// Posts only the user id. No error listener is passed, so a failed request leaves the page
		// with an empty list and a blank header.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.1:8080/wantfriedrice/servlet/CompanyFirstInterface",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtils.e("企业管理数据", response);
						parserData(response);
					}
				}, null) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * 数据更新
	 */
	protected void updataView(String str) {
		// Called once per load after parsing. The hint always takes the server text, which is
		// empty if parsing failed before "text". The name row is overwritten only when a company
		// name was parsed.
		adapter.notifyDataSetChanged();
		txtHint.setText(str);
		if (!TextUtils.isEmpty(firmName)) {
			txtFirmName.setTextColor(Color.parseColor("#666666"));
			txtFirmName.setText(firmName);
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		lv = (ListView) findViewById(R.id.lv_enterprise_manage_staff);
		LinearLayout footerView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.footer_view_enterprise_manager_lv, null);
		btnSave = (Button) footerView
				.findViewById(R.id.btn_enterprise_manage_save);
		btnSave.setOnClickListener(this);
		llAddStaff = (LinearLayout) footerView
				.findViewById(R.id.ll_add_enterprise_manage_staff);
		llAddStaff.setOnClickListener(this);

		LinearLayout headerView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.header_view_enterprise_manager_lv, null);
		llEnterpriseName = (LinearLayout) headerView
				.findViewById(R.id.ll_enterprise_manage_firm_name);
		llEnterpriseName.setOnClickListener(this);
		txtHint = (TextView) headerView
				.findViewById(R.id.txt_enterprise_manage_hint);
		txtHint.setOnClickListener(this);
		txtFirmName = (TextView) headerView
				.findViewById(R.id.txt_enterprise_manage_firm_name);

		// The header takes ListView position 0 and shifts every staff row down by one, which is
		// why onItemClick subtracts 1.
		lv.addFooterView(footerView);
		lv.addHeaderView(headerView);
		listStaffs = new ArrayList<StaffInfo>();
		adapter = new EnterpriseManagerAdapter(listStaffs, this);
		// An empty drawable used as the selector removes the highlight when a row is pressed.
		lv.setSelector(new BitmapDrawable());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_add_enterprise_manage_staff:// 加入员工按钮
			// Adding staff needs a company name of at least two characters; a missing or
			// one-character name only shows a toast.
			if (TextUtils.isEmpty(firmName)|| firmName.length()<=1) {
				Toast.makeText(this, "请填写公司名称", Toast.LENGTH_SHORT).show();
				break;
			} else {
				intent = new Intent(this, AddStaffActivity.class);
				startActivityForResult(intent, ADD_STAFF_REQUSET);
			}
			break;
		case R.id.btn_enterprise_manage_save:// 保存按钮
			// Without a company name, a tap on save does nothing and gives no feedback.
			if (!TextUtils.isEmpty(firmName)) {
				saveSubmit();
			}
			break;
		case R.id.ll_enterprise_manage_firm_name:// 公司名称
			intent = new Intent(this, SettingEnterpriseNameActivity.class);
			// Existing company details are passed only when an address is known, the same
			// condition SettingEnterpriseNameActivity checks before it prefills its fields. The
			// caller's own "phone" extra goes along for that screen's order button.
			if (!TextUtils.isEmpty(firmAddress)) {
				intent.putExtra("address_enterprise", firmAddress);
				intent.putExtra("name_enterprise", firmName);
				intent.putExtra("phone_enterprise", firmPhone);
				intent.putExtra("phone", getIntent().getStringExtra("phone"));
			}
			// The server flag is sent every time, even when it is still null because loading has
			// not finished.
			intent.putExtra("yes", falg);
			startActivityForResult(intent, SETTING_FIRM_REQUSET);
			break;
		default:
			break;
		}

	}

	/**
	 * 客户端向服务器提交整个页面的数据
	 */
	private void saveSubmit() {
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.1:8080/wantfriedrice/servlet/AddCompanyUserAction",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtils.e("提交保存的数据", response);
						String yes = null;
						try {
							JSONObject root = new JSONObject(response);
							// A reply that is not JSON or has no "yes" key leaves yes null, which
							// falls through to the else branch.
							yes = root.getString("yes");

						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (TextUtils.equals(yes, "ok")) {
							Toast.makeText(EnterpriseManageActivity.this,
									"设置成功", Toast.LENGTH_LONG).show();
							// RESULT_OK tells the screen that opened this one that the company was
							// saved.
							setResult(RESULT_OK);
							EnterpriseManageActivity.this.finish();
						} else {
							Toast.makeText(EnterpriseManageActivity.this, yes,
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						LogUtils.e("VolleyError", "VolleyError");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The whole page goes as one form field named "json". It holds company_name,
				// company_phone, manager_id, company_address and a list array with one {name,
				// phone, limit_money} object per staff row, in list order; two staff rows give an
				// array of two objects.
				JSONObject objectRoot = new JSONObject();
				try {
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < listStaffs.size(); i++) {
						JSONObject object = new JSONObject();
						String user_name = listStaffs.get(i).getName();
						String user_phone = listStaffs.get(i).getPhone();
						String limit_money = listStaffs.get(i).getMoney();
						object.put("name", user_name);
						object.put("phone", user_phone);
						object.put("limit_money", limit_money);
						jsonArray.put(object);
					}
					objectRoot.put("company_name", firmName);
					objectRoot.put("company_phone", firmPhone);
					objectRoot.put("list", jsonArray);
					objectRoot.put("manager_id", id);
					objectRoot.put("company_address", firmAddress);
					LogUtils.e("company_address", firmAddress);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("json", objectRoot.toString());

				LogUtils.e("保存的数据", map.toString());
				LogUtils.e("保存的数据", objectRoot.toString());
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	// 删除员工
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtils.e("点击的下标 = ", (position - 1) + "");
		// 点击的是头部或底部视图时不处理
		if (position - 1 < 0 || position - 1 >= listStaffs.size()) {
			return;
		}
		// Header and footer excluded, positions map to indices by subtracting 1. With three staff,
		// positions 1 to 3 become indices 0 to 2, while position 0 (header) and position 4
		// (footer) return early.
		selectedIndex = position - 1;
		Intent intent = new Intent(this, DeleteStaffActivity.class);
		intent.putExtra("phone", listStaffs.get(selectedIndex).getPhone());
		intent.putExtra("isBind", false);
		startActivityForResult(intent, DELETE_STAFF_REQUSET);

	}

	/**
	 * 解析数据并展示
	 */
	protected void parserData(String result) {
		// str stays empty unless "text" parses, so updataView can still run after a parse failure.
		String str = "";
		try {
			JSONObject root = new JSONObject(result);
			str = root.getString("text");
			falg = root.getString("yes");
			firmName = root.getString("company");
			firmPhone = root.getString("company_phone");
			// Staff rows are not in an array: size gives the count and each row sits under its
			// index as a key, so size "2" reads the objects under "0" and "1".
			String size = root.getString("size");

			for (int i = 0; i < Integer.parseInt(size); i++) {
				JSONObject staffObjet = root.getJSONObject(i + "");
				StaffInfo staffInfo = new StaffInfo();
				staffInfo.setName(staffObjet.getString("user_name"));
				staffInfo.setPhone(staffObjet.getString("user_phone"));
				staffInfo.setMoney(staffObjet.getString("limit_money"));
				listStaffs.add(staffInfo);
			}
			// The address is read after the loop, so a bad staff row leaves firmAddress unset
			// while the name, phone and earlier rows are kept; updataView still runs below.
			firmAddress = root.getString("company_address");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		updataView(str);
	}
}
