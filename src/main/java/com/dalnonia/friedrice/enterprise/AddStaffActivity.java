/*
 * Collects a new staff member's name, phone and monthly payment limit, checks them on the device,
 * and then asks the server whether that phone may join the company before handing the values back
 * to the caller. onCreate sets the layout and initView wires the save button plus touch handlers
 * that swap hints and cursors between the three fields. onClick checks name, then phone, then
 * limit, then the phone pattern, and calls save only when all pass. save posts the trimmed phone
 * with Volley and, when the parsed reply is "ok", returns name, phone and limit as RESULT_OK
 * extras and finishes; any other parsed reply is shown as a toast.
 */
package com.dalnonia.friedrice.enterprise;

import android.annotation.SuppressLint;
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
import com.dalnonia.friedrice.utils.ParserDatas;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import name.teze.layout.lib.SwipeBackActivity;

public class AddStaffActivity extends SwipeBackActivity implements View.OnClickListener{

	
	private Button btnSave;
	private EditText edtName,edtPhone,edtMoney;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_staff);
		initView();
	}
	
	private void initView(){
		btnSave=(Button) findViewById(R.id.btn_add_staff_save);
		edtName=(EditText) findViewById(R.id.edt_add_staff_name);
		edtPhone=(EditText) findViewById(R.id.edt_add_staff_phone);
		edtMoney=(EditText) findViewById(R.id.edt_add_staff_ceiling_price);
		
		btnSave.setOnClickListener(this);
		
		LinearLayout rootView=(LinearLayout) findViewById(R.id.ll_add_staff);
		
		// Touching the blank area restores all three hints, hides every cursor and dismisses the
		// soft keyboard; returning false lets the touch carry on to other handlers.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtName.setHint("姓名");
				edtName.setCursorVisible(false);
				edtPhone.setHint("手机号");
				edtPhone.setCursorVisible(false);
				edtMoney.setHint("单月支付限额");
				edtMoney.setCursorVisible(false);
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				return false;
			}
		});
		
		// Each field's handler clears its own hint and shows its cursor while putting back the
		// other two hints, so only the touched field looks active; returning false keeps normal
		// EditText handling, so the field still takes focus.
		edtPhone.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				edtPhone.setHint(null);
				edtPhone.setCursorVisible(true);
				edtName.setHint("姓名");
				edtMoney.setHint("单月支付限额");
				return false;
			}
		});
		
		edtName.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				edtName.setHint(null);
				edtName.setCursorVisible(true);
				edtPhone.setHint("手机号");
				edtMoney.setHint("单月支付限额");
				return false;
			}
		});
		
		edtMoney.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				edtMoney.setHint(null);
				edtMoney.setCursorVisible(true);
				edtPhone.setHint("手机号");
				edtName.setHint("姓名");
				return false;
			}
		});
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_staff_save:
			String n=edtName.getText().toString().trim();
			String p=edtPhone.getText().toString().trim();
			if(!TextUtils.isEmpty(n)){
				if(!TextUtils.isEmpty(p)){
					// The limit is checked only for emptiness and is not trimmed, so a value made
					// of spaces passes.
					if(TextUtils.isEmpty(edtMoney.getText().toString())){
						Toast.makeText(this, "金额限制不能为空", 1000).show();
					}else{
						// matches() must cover the whole string, so "13812345678" passes while
						// "1381234567" (ten digits) and "12812345678" (second digit 2) both fail.
						String telRegex = "[1][34578]\\d{9}";//"[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。  
						Pattern p1 = Pattern.compile(telRegex);  
						Matcher m = p1.matcher(p);  
						if(m.matches()){
							save();
						}else {
							Toast.makeText(this, "手机号不正确", 1000).show();
						}
					}
				}else {
					Toast.makeText(this, "手机号码不能为空", 1000).show();
				}
			}else{
				Toast.makeText(this, "姓名不能为空", 1000).show();
			}
			break;

		default:
			break;
		}
	}

	private void save(){
		// A new request queue is built on every save.
		RequestQueue queue=Volley.newRequestQueue(this);
        String url="http://203.0.113.10:8080/wantfriedrice/servlet/FindPhoneIsJoinCompany";
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogUtils.e("号码是否合格", response);
				//需要返回name和phone
				String result=new ParserDatas(AddStaffActivity.this).VegetableShouCangJson(response);
				if (TextUtils.equals(result, "ok")) {
					Intent intent=new Intent();
					// Name and limit go back as typed, untrimmed, while the phone is trimmed to
					// match the value that was checked and posted.
					intent.putExtra("name", edtName.getText().toString());
					intent.putExtra("phone", edtPhone.getText().toString().trim());
					intent.putExtra("money", edtMoney.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}else {
					Toast.makeText(AddStaffActivity.this, result, Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Network failures are only logged; the screen stays open and the user sees no
				// message.
				LogUtils.e("VolleyError", "VolleyError");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params=new HashMap<String,String>();
				// Only the trimmed phone is posted, read from the field when Volley builds the
				// request body.
				params.put("phone", edtPhone.getText().toString().trim());
				return params;
			}
        };
		queue.add(request);
	}
}
