/*
 * Edits one contact address (name, phone, detail address) of a given type and posts it to the
 * server, either as a new entry or as an update. The launching intent supplies "type", the mode
 * text "add_or_update" (which becomes the action button's label) and, in save mode, the current
 * values used to prefill the fields. onCreate wires the views, reads the user id, then asks the
 * server whether an order is still in progress and caches the answer in isSend. Tapping the action
 * button checks the phone number, checks isSend in save mode only, and calls save. save checks the
 * required fields and posts them, and a reply of "ok" closes the screen.
 */
package com.dalnonia.friedrice.person;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.dalnonia.friedrice.utils.ParserDatas;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import name.teze.layout.lib.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrUpdateAddressActivity extends SwipeBackActivity implements View.OnClickListener{
	LinearLayout lay_name;
	LinearLayout lay_phone;
	LinearLayout lay_address;
	LinearLayout lay_ok;
	Button mMyBtnEdit;
	Button mBtn_back;
	EditText mEdtName;
	EditText mEdtPhne;
	EditText mEdtAddress;
	ParserDatas parserDatas;
	/**
	 * User id read once in initClass and sent with both requests, so it must be set before either
	 * request builds its parameters.
	 */
	String id;
	TextView tv_add_or_update;
	/**
	 * Written from the FindIsSendingAction reply; it is false until that reply arrives and stays
	 * false when the reply cannot be read as JSON.
	 */
	protected boolean isSend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_or_update_address);
		// The order matters here: initClass sets id, which the request started by initBackData
		// puts in its parameters.
		initView();
		initClass();
		initBackData();
	}
	public void initView(){
		lay_name=(LinearLayout) findViewById(R.id.address_id);
		lay_phone=(LinearLayout) findViewById(R.id.address_p_n_s);
		lay_address=(LinearLayout) findViewById(R.id.address_xin_xi);
		lay_ok=(LinearLayout) findViewById(R.id.address_ok);
		mMyBtnEdit=(Button) findViewById(R.id.btn_come_bian_ji);
		// The button label doubles as the mode flag: onClick and save compare it with "保存" and
		// "添加" to choose between update and add.
		mMyBtnEdit.setText(getIntent().getStringExtra("add_or_update"));
		mMyBtnEdit.setOnClickListener(this);
		mBtn_back=(Button) findViewById(R.id.btn_back);
		mBtn_back.setOnClickListener(this);
		mEdtName=(EditText) findViewById(R.id.edt_address_name);
		mEdtPhne=(EditText) findViewById(R.id.edt_address_pn);
		mEdtAddress=(EditText) findViewById(R.id.edt_address_di_zhi);
		tv_add_or_update=(TextView)findViewById(R.id.tv_my_address);
		Log.e("add_or_update---------------", getIntent().getStringExtra("add_or_update"));
		// Each known type sets the title, and only in "保存" mode fills the fields from the intent
		// extras; "my" and "family" show the same title, and an unknown type leaves the title and
		// fields as laid out.
		if(getIntent().getStringExtra("type").equals("my")){
			tv_add_or_update.setText("我的家庭地址");
			if(getIntent().getStringExtra("add_or_update").equals("保存")){
				mEdtName.setText(getIntent().getStringExtra("name"));
				mEdtPhne.setText(getIntent().getStringExtra("phone"));
				mEdtAddress.setText(getIntent().getStringExtra("address"));
			}
		}else if(getIntent().getStringExtra("type").equals("company")){
			tv_add_or_update.setText("我的公司地址");
			if(getIntent().getStringExtra("add_or_update").equals("保存")){
				mEdtName.setText(getIntent().getStringExtra("name"));
				mEdtPhne.setText(getIntent().getStringExtra("phone"));
				mEdtAddress.setText(getIntent().getStringExtra("address"));
			}
		}else if(getIntent().getStringExtra("type").equals("family")){
			tv_add_or_update.setText("我的家庭地址");
			if(getIntent().getStringExtra("add_or_update").equals("保存")){
				mEdtName.setText(getIntent().getStringExtra("name"));
				mEdtPhne.setText(getIntent().getStringExtra("phone"));
				mEdtAddress.setText(getIntent().getStringExtra("address"));
			}
		}else if(getIntent().getStringExtra("type").equals("friends")){
			tv_add_or_update.setText("我的朋友地址");
			if(getIntent().getStringExtra("add_or_update").equals("保存")){
				mEdtName.setText(getIntent().getStringExtra("name"));
				mEdtPhne.setText(getIntent().getStringExtra("phone"));
				mEdtAddress.setText(getIntent().getStringExtra("address"));
			}
		}
		mEdtName.setVisibility(View.VISIBLE);
		mEdtPhne.setVisibility(View.VISIBLE);
		mEdtAddress.setVisibility(View.VISIBLE);
		mEdtName.setFocusableInTouchMode(true);
		mEdtPhne.setFocusableInTouchMode(true);
		mEdtPhne.setFocusable(true);
		mEdtAddress.setFocusableInTouchMode(true);
		// Touching a field clears its own hint and restores the hints of the other two, so only
		// the active field loses its placeholder; returning false lets the EditText still handle
		// the touch and move focus and cursor.
		mEdtName.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEdtName.setHint(null);
				mEdtPhne.setHint("电话");
				mEdtAddress.setHint("详细地址");
				mEdtName.setCursorVisible(true);
				return false;
			}
		});
		mEdtPhne.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEdtPhne.setCursorVisible(true);
				mEdtPhne.setHint(null);
				mEdtName.setHint("姓名");
				mEdtAddress.setHint("详细地址");
				return false;
			}
		});
		mEdtAddress.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEdtAddress.setHint(null);
				mEdtPhne.setHint("电话");
				mEdtName.setHint("姓名");
				mEdtAddress.setCursorVisible(true);
				return false;
			}
		});
	}
	public void initClass(){
		parserDatas=new ParserDatas(AddOrUpdateAddressActivity.this);
		id=getUserId_2();
	}
	// 是否有未完成的订单(name 为空: 任意菜品)
	public void initBackData(){
		// A new Volley queue is built on each call, and the listener runs on the main thread,
		// where onClick also reads isSend; no error listener is given, so a failed request leaves
		// isSend unchanged.
		RequestQueue mQueue = Volley.newRequestQueue(AddOrUpdateAddressActivity.this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.1:8080/wantfriedrice/servlet/FindIsSendingAction",
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Any value of "yes" other than "no" marks an unfinished order, e.g.
					// {"yes":"no"} gives false and {"yes":"1"} gives true; a missing key throws
					// JSONException and isSend keeps its value.
					isSend = !"no".equals(new JSONObject(response).getString("yes"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("name", "");
				return map;
			}
		};
		mQueue.add(stringRequest);
	}
	/**
	 * Returns the message for the first empty field, checked in the order name, phone, address, or
	 * null when all three have text; e.g. a filled name with an empty phone yields the phone
	 * message even if the address is also empty.
	 */
	public String checkInfo(){
		if(mEdtName.getText().toString()!=null&&!mEdtName.getText().toString().equals("")){
			if(mEdtPhne.getText().toString()!=null&&!mEdtPhne.getText().toString().equals("")){
				if(mEdtAddress.getText().toString()!=null&&!mEdtAddress.getText().toString().equals("")){

				}else{
					return "地址不能为空";
				}
			}else{
				return "电话号码不能为空";
			}
		}else{
			return "用户名不能为空";
		}
		return null;
	}
	/**
	 * The request is only sent when checkInfo returns null; otherwise its message is shown and
	 * nothing is posted.
	 */
	public void save(){
		final String msg = checkInfo();
		if(msg != null){
			Toast.makeText(AddOrUpdateAddressActivity.this, msg, 1000).show();
		}else{
			RequestQueue mQueue = Volley.newRequestQueue(AddOrUpdateAddressActivity.this);  
			StringRequest stringRequest = new StringRequest(Request.Method.POST,  
					"http://203.0.113.1:8080/wantfriedrice/servlet/AddressEditOrAddAction",  
					new Response.Listener<String>() {  
				@Override  
				public void onResponse(String response) {  
					LogUtils.e("提交修改地址",response);    
					String fag = "";
					try {
						JSONObject ob = new JSONObject(response);
						// fag stays empty when the reply is not JSON or lacks "yes", which leads
						// to the else branch and a toast with empty text.
						fag = ob.getString("yes");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only the exact reply "ok" counts as success; any other value is shown to the
					// user as is and the screen stays open.
					if (TextUtils.equals(fag, "ok")) {
						Toast.makeText(AddOrUpdateAddressActivity.this, "地址编辑成功", 1000).show();
						finish();
						mEdtName.setFocusable(false);
						mEdtPhne.setFocusable(false);
						mEdtAddress.setFocusable(false);
					}else{
						Toast.makeText(AddOrUpdateAddressActivity.this, fag, 1000).show();
					}
				}  
			}, new Response.ErrorListener() {  

				@Override  
				public void onErrorResponse(VolleyError error) {  
					Log.e("VolleyError", "VolleyError");  
				}  
			}){  
				@Override  
				protected Map<String, String> getParams() throws AuthFailureError {  
					// Parameters are read when Volley builds the request, so they reflect the
					// field contents at send time, trimmed of surrounding spaces.
					String name=mEdtName.getText().toString().trim();
					String phones=mEdtPhne.getText().toString().trim();
					String address = mEdtAddress.getText().toString().trim();
					
					Map<String, String> map = new HashMap<String, String>();
					// Button text "添加" sends sign "add"; any other label, including "保存", sends
					// "update", and the other keys are the same in both cases.
					if(mMyBtnEdit.getText().toString().equals("添加")){
						map.put("name", name);
						map.put("phones", phones);
						map.put("address", address);
						map.put("sign", "add");
						map.put("type", getIntent().getStringExtra("type"));
						map.put("id", id);
					}
					else{
						map.put("name", name);
						map.put("phones", phones);
						map.put("address",address);
						map.put("sign", "update");
						map.put("type", getIntent().getStringExtra("type"));
						map.put("id", id);
					}
					return map;  
				}  
			};  
			mQueue.add(stringRequest);  
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_come_bian_ji:
			// Save mode hides the keyboard, keeps the fields shown and focusable, then checks the
			// phone and the pending-order flag before saving.
			if(mMyBtnEdit.getText().toString().equals("保存")){
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
				mEdtName.setVisibility(View.VISIBLE);
				mEdtPhne.setVisibility(View.VISIBLE);
				mEdtAddress.setVisibility(View.VISIBLE);
				mEdtName.setFocusable(true);
				mEdtPhne.setFocusable(true);
				mEdtAddress.setFocusable(true);
				String phone=mEdtPhne.getText().toString().trim();
				// Eleven digits: first 1, second one of 3, 4, 5, 7 or 8; matches() needs the whole
				// string to fit, so "13000000000" passes while "12000000000" or a 12-digit number
				// fails.
				String telRegex = "[1][34578]\\d{9}";
				Pattern p = Pattern.compile(telRegex);
				Matcher m = p.matcher(phone);
				if(m.matches()){
					if(isSend){
						Toast.makeText(AddOrUpdateAddressActivity.this,"您有未完成的订单，请完成后修改地址", 1000).show();
					}
					else{
						save();
					}
				}else{
					Toast.makeText(AddOrUpdateAddressActivity.this, "手机号不正确",1000).show();
				}
			}else if(mMyBtnEdit.getText().equals("添加")){
				// Add mode runs the same phone check but skips the isSend check, so a new address
				// is saved even while an order is pending.
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
				String phone=mEdtPhne.getText().toString().trim();
				String telRegex = "[1][34578]\\d{9}";
				Pattern p = Pattern.compile(telRegex);
				Matcher m = p.matcher(phone);
				if(m.matches()){
					save();
				}else{
					Toast.makeText(AddOrUpdateAddressActivity.this, "手机号不正确",1000).show();
				}
			}
			break;
		// Back hides the soft keyboard and closes the screen without sending anything.
		case R.id.btn_back:
			InputMethodManager imm = (InputMethodManager) this
			.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
			finish();
			break;
		}
	}
	

}
