/*
 * Shows the signed-in user's money records in a list, fetched once from FindConsumeAction when the
 * activity starts. The POST carries the id stored in the "test" preferences. The reply is parsed
 * by ParserDatas into IntegralInfo items, which are kept in datas and handed by updateView to a
 * new LookChargeMoneyAdapter; updateView also toggles the no-record message. Each row is labeled
 * as a consumption, a withdrawal or an income depending on which amount fields its item has.
 * Swiping the sliding layout closes the activity.
 */
package com.dalnonia.friedrice.person;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.enter.SildingFinishLayout;
import com.dalnonia.friedrice.integral.IntegralInfo;
import com.dalnonia.friedrice.login.Users;
import com.dalnonia.friedrice.utils.ParserDatas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LookChargeMoneyRecordActivity extends Activity{
	Button btn_withdraw;
	ListView lv_withdraw_show;
	Map<String, String> map_ti_xian;
	ParserDatas parserDatas;
	private ListView listView;
	private LookChargeMoneyAdapter adapter;
	private ArrayList<IntegralInfo> datas;
	List<Users> list_order;
	private PopupWindow pop;
	private TextView txtNoRecordMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_money_record);
		// initData can run before initView because the Volley reply is delivered later on the main
		// thread, after onCreate has already found the views that updateView uses.
		initData();
		initView();
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout_charge_money);
		mSildingFinishLayout
		.setOnSildingFinishListener(new MySildingFinishListener());

		mSildingFinishLayout.setTouchView(listView);

	}

	/**
	 * A null list shows the message and sets no adapter; an empty list shows the message but still
	 * sets an empty adapter, replacing any earlier one.
	 */
	private void updateView() {
		if(datas == null ){
			txtNoRecordMessage.setVisibility(View.VISIBLE);
		}else{

			if(datas.size() == 0){
				txtNoRecordMessage.setVisibility(View.VISIBLE);
			}else{
				txtNoRecordMessage.setVisibility(View.GONE);
			}
			adapter = new LookChargeMoneyAdapter(this, datas);
			listView.setAdapter(adapter);
		}
	}

	private void initData() {
		RequestQueue mQueue = Volley.newRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.1:8080/wantfriedrice/servlet/FindConsumeAction",
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The parsed result replaces datas as a whole, and updateView then rebuilds the
				// adapter from it.
				datas = new ParserDatas(LookChargeMoneyRecordActivity.this).chargeMoneyRecordJsom(response);
				Log.e("ddddddddddddddddddddddddddd", response);
				updateView();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("VolleyError", "VolleyError");

			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Falls back to "0" when no id has been stored.
				String id = getSharedPreferences("test", MODE_PRIVATE).getString("id", "0");
				map.put("id", id);
				return map;
			}
		};
		mQueue.add(stringRequest);

	}

	private void initView() {
		listView = (ListView) findViewById(R.id.lst_look_charge_money);
		parserDatas=new ParserDatas(LookChargeMoneyRecordActivity.this);
		map_ti_xian=new HashMap<String, String>();
		list_order=new ArrayList<Users>();
		txtNoRecordMessage = (TextView) findViewById(R.id.txt_charge_money_no_message);
	}


	/**
	 * Finishes the activity when the sliding layout reports a completed swipe.
	 */
	private class MySildingFinishListener implements
	SildingFinishLayout.OnSildingFinishListener {

		@Override
		public void onSildingFinish() {
			LookChargeMoneyRecordActivity.this.finish();
		}

	}

	class LookChargeMoneyAdapter extends BaseAdapter {

		private Context context;

		private ArrayList<IntegralInfo> datas;

		private LayoutInflater inflater;

		public LookChargeMoneyAdapter(Context context, ArrayList<IntegralInfo> datas) {
			this.context = context;
			this.datas = datas;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return  datas.size();
		}

		@Override
		public Object getItem(int position) {

			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse item_look_integral views through the holder stored in the view tag, so
			// findViewById runs only when a row is first inflated.
			ViewHHolder holder;
			if (convertView == null) {
				holder = new ViewHHolder();
				convertView = inflater.inflate(
						R.layout.item_look_integral, null);
				holder.txtIntegralState = (TextView) convertView
						.findViewById(R.id.txt_look_integral_state);
				holder.txtDate = (TextView) convertView
						.findViewById(R.id.txt_look_integral_date);

				convertView.setTag(holder);
			} else {
				holder = (ViewHHolder) convertView.getTag();
			}

			setView(holder, position);

			return convertView;
		}

		/**
		 * Picks one of three row kinds. No intNum and no getMoney is a consumption showing "-
		 * outNum". No intNum but a getMoney is a withdrawal showing "- getMoney". Otherwise the
		 * row is income showing "+ intNum". Each label template is formatted with the item's time.
		 */
		private void setView(ViewHHolder holder, int position) {
			String income, time;
			IntegralInfo integralInfo = datas.get(position);

			if (TextUtils.isEmpty(integralInfo.getIntNum())) {
				income = context.getString(R.string.look_integral_consume);
				time = integralInfo.getTime();
				if (TextUtils.isEmpty(integralInfo.getGetMoney())) {
					holder.txtDate.setText(String.format(income, time));
					holder.txtIntegralState.setText("- "
							+ integralInfo.getOutNum());
				} else {
					income = context.getString(R.string.look_integral_ti_xian);
					holder.txtDate.setText(String.format(income, time));
					holder.txtIntegralState.setText("- "
							+ integralInfo.getGetMoney());
				}
			} else {
				// The income label defaults to the plain template and is replaced when state is
				// exactly "return" or "group"; e.g. intNum "50" with state "return" shows "+ 50"
				// beside the fan_xian template filled with the time.
				income = context.getString(R.string.look_charger_money_income);
				if (TextUtils.equals("return", integralInfo.getState())) {
					income = context
							.getString(R.string.look_charger_money_fan_xian);
				} else if (TextUtils.equals("group", integralInfo.getState())) {
					income = context
							.getString(R.string.look_charger_money_fan_huan);
				}
				time = integralInfo.getTime();
				holder.txtDate.setText(String.format(income, time));
				holder.txtIntegralState.setText("+ "
						+ integralInfo.getIntNum());
			}
		}

		class ViewHHolder {
			TextView txtIntegralState;
			TextView txtDate;
		}
	}
}
