/*
 * Shows the vouchers for the id stored in preferences and, when opened for a shop purchase, lets
 * the user pick one and returns it to the caller. onCreate reads the id and wires up the list.
 * initVoucherData then fetches voucher data over HTTP with Volley, regroups it and hands it to
 * updateVoucherView, which builds a VoucherAdapter sized from the screen width. onPostCreate wraps
 * the whole content in a SlidingPaneLayout, so sliding the pane open finishes the activity. The
 * list field is shared by the response callback, the adapter and the click handler, so clicks act
 * on whatever the last response produced.
 */
package com.dalnonia.friedrice.person;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalnonia.friedrice.BaseActivity;
import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.utils.LogUtils;
import com.dalnonia.friedrice.utils.ParserDatas;
import com.dalnonia.friedrice.utils.VourcherInfo;

import java.util.ArrayList;
import java.util.List;

import name.teze.layout.lib.SlidingPaneLayout;
import name.teze.layout.lib.ViewHelper;

public class VoucherActivity extends BaseActivity implements
		SlidingPaneLayout.PanelSlideListener, AdapterView.OnItemClickListener {

	SharedPreferences sharedPreferencess;
	String id;
	ParserDatas parserDatas;
	/**
	 * Holds the parsed vouchers; it is reordered in place, so the adapter and onItemClick index
	 * the same order.
	 */
	List<VourcherInfo> list;

	VoucherAdapter voucherAdapter;
	ListView mListVourcher;

	private TextView txtVoucherNoMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voucher);
		sharedPreferencess = getSharedPreferences("test", MODE_PRIVATE);
		// A missing id yields an empty string, which is still appended to the request URL.
		id = sharedPreferencess.getString("id", "");
		parserDatas = new ParserDatas(this);
		mListVourcher = (ListView) findViewById(R.id.lv_voucher);
		mListVourcher.setOnItemClickListener(this);
		mListVourcher.setSelector(R.drawable.null_selector);
		
		txtVoucherNoMessage = (TextView) findViewById(R.id.txt_voucher_no_message);
		
		initVoucherData();
	}

	private void initVoucherData() {
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		String url = "http://203.0.113.10:8080/wantfriedrice/servlet/FindVoucherAction?id="
				+ id;
		// Volley delivers both callbacks on the main thread, so they can touch the list and views
		// directly.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						list = parserDatas.vourcherjson(response);
						List<VourcherInfo> yesList = new ArrayList<VourcherInfo>();
						List<VourcherInfo> noList = new ArrayList<VourcherInfo>();
						// Splits items into those whose QiXian is "no" and all others, keeping
						// each group's order; e.g. [A yes, B no, C yes, D no] becomes [B, D, A,
						// C].
						for (int i = 0; i < list.size(); i++) {
							if ("no".equals(list.get(i).getQiXian())) {
								noList.add(list.get(i));
							} else {
								yesList.add(list.get(i));
							}
						}
						// Refilling the same list object keeps the field pointing at the sorted
						// order that clicks index into.
						list.clear();
						list.addAll(noList);
						list.addAll(yesList);
						updateVoucherView();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only a log line is written, and updateVoucherView is not
						// called.
						Log.e("VolleyError", "VolleyError");
					}
				});
		requestQueue.add(stringRequest);
	}

	public void updateVoucherView() {

		// A null list shows the empty message and sets no adapter; an empty list shows the message
		// and still sets an adapter.
		if (list == null) {
			txtVoucherNoMessage.setVisibility(View.VISIBLE);
		} else {
			if (list.size() == 0) {
				txtVoucherNoMessage.setVisibility(View.VISIBLE);
			} else {
				txtVoucherNoMessage.setVisibility(View.GONE);
			}
			// Row height is 0.364 of the usable width; e.g. a 1080 px display minus a 90 px spacer
			// gives 990, and 990 × 0.364 = 360.36 truncates to 360.
			int availableWidth = getDispaly();
			int height = (int) (availableWidth * 0.364);
			VoucherAdapter voucherAdapter = new VoucherAdapter(VoucherActivity.this, list,
					height);
			mListVourcher.setAdapter(voucherAdapter);
		}
	}

	@Override
	public void onPanelClosed(View arg0) {
	}

	@Override
	public void onPanelOpened(View arg0) {
		// Dragging the content aside until the pane opens closes this screen.
		super.finish();
	}

	@Override
	public void onPanelSlide(View arg0, float arg1) {

	}

	/**
	 * Returns the display width minus the current width of the txt_leaving_blank_30dp view.
	 */
	public int getDispaly() {
		int dispalyWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		TextView dispalyExcess = (TextView) this
				.findViewById(R.id.txt_leaving_blank_30dp);
		return dispalyWidth - dispalyExcess.getWidth();
	}

	private TextView transparentView;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The decor's first child is removed before being re-added, because a View can have only
		// one parent and adding it to the pane while it is still attached throws.
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		View contentView = decorView.getChildAt(0);
		decorView.removeView(contentView);

		SlidingPaneLayout slidingPaneLayout = new SlidingPaneLayout(this);
		slidingPaneLayout.setPanelSlideListener(this);
		slidingPaneLayout.setSliderFadeColor(android.graphics.Color.TRANSPARENT);
		slidingPaneLayout.setShadowDrawable(getResources().getDrawable(
				R.color.beta));
		slidingPaneLayout.setCoveredFadeColor(android.graphics.Color.GREEN);
		// A fully transparent, full-size view becomes the pane's first child and the real content
		// becomes the sliding second child, so dragging the content exposes only transparent area.
		transparentView = new TextView(this);

		ViewHelper.setAlpha(transparentView, 0);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		slidingPaneLayout.addView(transparentView, layoutParams);
		slidingPaneLayout.addView(contentView);
		decorView.addView(slidingPaneLayout);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Selection only works when the activity was launched with the voucher extra set to
		// shop_voucher; otherwise clicks do nothing.
		String start = getIntent().getStringExtra("voucher");
		if ("shop_voucher".equals(start)) {
			int pricee = 0;
			// A face value that fails to parse leaves pricee at 0.
			try {
				pricee = Integer.parseInt(list.get(position).getVoucher());
			} catch (Exception e) {
				LogUtils.e("price 解析为int", "解析");
				e.printStackTrace();
			}
			// An empty voucher number marks the voucher as already used; the toast appears only
			// when a face value is present.
			if (TextUtils.isEmpty(list.get(position).getVoucherNum())) {
				if (!TextUtils.isEmpty(list.get(position).getVoucher())) {
					Toast.makeText(VoucherActivity.this, "该代金券已使用", Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				if ("no".equals(list.get(position).getQiXian())) {
					Log.e("money-----------",
							getIntent().getFloatExtra("price", 0.0f) + "");
					Log.e("money_tow-----------", pricee + "");
					Log.e("money_three-----------", list.get(position)
							.getQiXian());
					// The purchase price must be strictly more than twice the face value; e.g. a 5
					// voucher needs a price above 10.0, so 10.0 is refused and 12.5 is accepted.
					if (getIntent().getFloatExtra("price", 0.0f) > pricee * 2.0f) {
						Intent intent = new Intent();
						// The caller receives the face value as an int under voucher_shop and the
						// voucher's time string under out_time, together with RESULT_OK.
						intent.putExtra("voucher_shop", pricee);
						intent.putExtra("out_time",list.get(position).getTime());
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(VoucherActivity.this, "消费不足,无法使用该代金券",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(VoucherActivity.this, "该代金券已过期",
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
}
