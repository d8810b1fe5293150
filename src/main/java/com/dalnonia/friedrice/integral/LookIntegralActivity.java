/*
 * Shows the user's points history, one row for each gain or spend. The request is posted in
 * onCreate before the views are bound. Volley delivers the reply on the main thread after onCreate
 * has returned, so listView and the empty-message view exist by the time updateView runs. Sliding
 * the SildingFinishLayout finishes the activity.
 */
package com.dalnonia.friedrice.integral;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalnonia.friedrice.BaseActivity;
import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.enter.SildingFinishLayout;
import com.dalnonia.friedrice.utils.ParserDatas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 积分查看页面
 */
public class LookIntegralActivity extends BaseActivity {
	/**
	 * 列表
	 */
	private ListView listView;

	private ArrayList<IntegralInfo> datas;

	private LookIntegralAdapter adapter;
	
	private IntegralRecord record;
	
	

	private TextView txtNoIntegeralMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_integral);
		// 获取积分信息
		initData();
		// 绑定控件
		initView();
	}

	private void initData() {
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		String url = "http://203.0.113.10:8080/wantfriedrice/servlet/IntegralAction";

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.err.println(response);
						// A fresh ParserDatas turns the reply into an IntegralRecord, and the list
						// from getInfos, which may be null, drives updateView.
						record = new ParserDatas(LookIntegralActivity.this).integralRecordJsom(response);
						datas = record.getInfos();
						updateView();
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
				// Read when the request is sent; "0" is used when no id has been saved.
				String id = getSharedPreferences("test", MODE_PRIVATE).getString(
						"id", "0");
				map.put("id", id);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * A null list shows the empty message and sets no adapter. An empty list shows the message and
	 * still sets an empty adapter. Otherwise the message is hidden and the rows are shown.
	 */
	private void updateView() {
		if (datas == null) {
			txtNoIntegeralMessage.setVisibility(View.VISIBLE);
		} else {
			if (datas.size() == 0) {
				txtNoIntegeralMessage.setVisibility(View.VISIBLE);
			} else {
				txtNoIntegeralMessage.setVisibility(View.GONE);
			}
			adapter = new LookIntegralAdapter(this, datas);
			listView.setAdapter(adapter);
		}
	}
	/**
	 * 绑定控件
	 */
	private void initView() {
		listView = (ListView) findViewById(R.id.lst_look_integral);
		txtNoIntegeralMessage = (TextView) findViewById(R.id.txt_integeral_no_message);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout_record);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						// Finishes this activity without the slide-out animation that
						// IntegralExchangeActivity adds on back press.
						LookIntegralActivity.this.finish();
					}
				});
		mSildingFinishLayout.setTouchView(listView);
	}
}
