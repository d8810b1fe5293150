/*
 * Form for a company's name, phone and address, which the server must accept before the values go
 * back to the caller. initView wires the fields, prefills them from the launching intent when an
 * address is given, and decides whether the company order button shows. Save checks that all three
 * fields are filled and then calls initDate. initDate posts only the address and the user id. On
 * an "ok" reply the three typed values are returned through setResult and the screen finishes;
 * otherwise a toast says the area does not match.
 */
package com.dalnonia.friedrice.enterprise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;

import name.teze.layout.lib.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置企业名称
 */
public class SettingEnterpriseNameActivity extends SwipeBackActivity {
	private Button btnCompanyOrder;
	private Button btnSave;
	private EditText edtName;
	private EditText edtPhone;
	private EditText edtAddress;
	/**
	 * User id read in onCreate and sent along with the address in initDate.
	 */
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_enterprise);
		id = getUserId_2();
		initView();
	}

	private void initView() {
		btnSave = (Button) findViewById(R.id.btn_setting_enterprise_save);
		// This listener is registered before the EditText fields are looked up below. That works
		// because the fields are read only when the button is tapped.
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name_enterprise = edtName.getText().toString();
				final String address_enterprise = edtAddress.getText()
						.toString();
				final String phone_enterprise = edtPhone.getText().toString();
				// Checks run in the order name, phone, address, and only the first empty field
				// gets a toast; all three must be non-empty before the request is sent.
				if (TextUtils.isEmpty(name_enterprise)) {
					Toast.makeText(SettingEnterpriseNameActivity.this,
							"公司名称不能为空", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(phone_enterprise)) {
					Toast.makeText(SettingEnterpriseNameActivity.this,
							"公司电话不能为空", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(address_enterprise)) {
					Toast.makeText(SettingEnterpriseNameActivity.this,
							"公司地址不能为空", Toast.LENGTH_SHORT).show();
				} else {
					initDate(name_enterprise, phone_enterprise,
							address_enterprise);
				}
			}
		});
		edtName = (EditText) findViewById(R.id.edt_setting_enterprise_name);
		edtPhone = (EditText) findViewById(R.id.edt_setting_enterprise_phone_number);
		edtAddress = (EditText) findViewById(R.id.edt_setting_enterprise_address);
		String address=getIntent().getStringExtra("address_enterprise");
		// Fields are prefilled only when an address was passed, which matches the caller: it sends
		// all three values together only in that case.
		if(!TextUtils.isEmpty(address)){
			edtAddress.setText(address);
			edtName.setText(getIntent().getStringExtra("name_enterprise"));
			edtPhone.setText(getIntent().getStringExtra("phone_enterprise"));
		}
		
		
		btnCompanyOrder = (Button) findViewById(R.id.btn_my_company_order);// 我的公司订单
		LogUtils.e("公司的标记", getIntent().getStringExtra("yes"));
		// Only the exact value "no" hides the order button; a missing flag or any other value
		// shows it.
		if("no".equals(getIntent().getStringExtra("yes"))){
			btnCompanyOrder.setVisibility(View.GONE);
		}else{
			btnCompanyOrder.setVisibility(View.VISIBLE);
		}
		btnCompanyOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(SettingEnterpriseNameActivity.this,
						DeleteStaffActivity.class);
				LogUtils.e("企业电话",edtPhone.getText().toString());
				// Forwards the caller's phone and flag extras to DeleteStaffActivity, not the
				// phone typed in this form.
				intent.putExtra("phone", getIntent().getStringExtra("phone"));
				intent.putExtra("yes", getIntent().getStringExtra("yes"));
				startActivity(intent);
			}
		});
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_setting_enterprise);
		linearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the background resets all three fields to their hints, hides their
				// cursors and hides the keyboard. Returning false lets the touch go on to normal
				// handling.
				edtName.setHint("公司名称");
				edtName.setCursorVisible(false);
				edtPhone.setHint("公司电话");
				edtPhone.setCursorVisible(false);
				edtAddress.setHint("公司地址");
				edtAddress.setCursorVisible(false);
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
		edtAddress.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each field's listener clears its own hint, shows its cursor and restores the
				// other two hints, so only the field being edited loses its placeholder. Returning
				// false still lets the EditText take focus.
				edtAddress.setHint(null);
				edtAddress.setCursorVisible(true);
				edtName.setHint("公司名称");
				edtPhone.setHint("公司电话");
				return false;
			}
		});
		edtPhone.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtPhone.setHint(null);
				edtPhone.setCursorVisible(true);
				edtAddress.setHint("公司地址");
				edtName.setHint("公司名称");
				return false;
			}
		});
		edtName.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtName.setHint(null);
				edtName.setCursorVisible(true);
				edtAddress.setHint("公司地址");
				edtPhone.setHint("公司电话");
				return false;
			}
		});
	}

	/**
	 * 初始化数据
	 */

	private void initDate(final String name, final String phone,
			final String address) {
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.1:8080/wantfriedrice/servlet/AddCompanyAddress",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						LogUtils.e("啊啊啊啊啊啊啊", response);
						// A reply that is not JSON or has no "yes" key leaves yes null, so it is
						// treated like a rejection and shows the region toast.
						String yes = null;
						try {
							JSONObject root = new JSONObject(response);
							yes = root.getString("yes");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if ("ok".equals(yes)) {
							Intent intent = new Intent();
							intent.putExtra("name_enterprise", name);
							intent.putExtra("phone_enterprise", phone);
							intent.putExtra("address_enterprise", address);
							// The caller's onActivityResult reads these three extras under the
							// same keys.
							setResult(RESULT_OK, intent);
							SettingEnterpriseNameActivity.this.finish();
						} else {
							Toast.makeText(SettingEnterpriseNameActivity.this,
									"不匹配该地区", Toast.LENGTH_LONG).show();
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
				Map<String, String> map = new HashMap<String, String>();

				// Only the address and id are sent. Name and phone are checked locally, and the
				// values captured at save time are what is returned.
				map.put("company_address", address);
				map.put("id", id);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
}
