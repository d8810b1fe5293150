/*
 * Shows the gifts that member points can be exchanged for, with the user's current points in a
 * list header. onCreate builds the helpers and views, then posts the gift-list request. onResume,
 * which also runs right after onCreate, posts a second request that refreshes only the points
 * label. Both requests send the "id" read once from the "test" preferences. The parsed gift list
 * is handed to IntegralExchangeAdapter. A row tap opens IntegralExchangeItemActivity with that
 * gift's fields, and a header tap opens LookIntegralActivity.
 */
package com.dalnonia.friedrice.integral;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.login.Users;
import com.dalnonia.friedrice.utils.DisplayUtil;
import com.dalnonia.friedrice.utils.LogUtils;
import com.dalnonia.friedrice.utils.ParserDatas;
import com.dalnonia.friedrice.utils.SharedPreferencesInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import name.teze.layout.lib.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员通道下的积分兑换功能
 */
public class IntegralExchangeActivity extends SwipeBackActivity {

	String id;
	/**
	 * Points text written by both the gift-list parse and SelectRequest; whichever response
	 * arrives last decides what the header shows.
	 */
	private String integal;
	String tag;
	TextView tv_current;
	ListView lv_exchange;
	IntegralExchangeAdapter adapter;

	/**
	 * Replaced on every gift-list response and shared with the adapter, so the row click handler
	 * indexes the same items the rows display.
	 */
	List<IntegralExchangeInfo> list;
	SharedPreferencesInfo info;
	ParserDatas datas;
	Users users;
	IntegralInfo integralInfo;
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Copied from the tapped row just before they are put into the detail Intent.
	 */
	String gift_name;
	String integral;
	String introduce;
	String image_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_exchange);
		initCalss();
		initView();
		initRequest();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SelectRequest();
	}

	/**
	 * Initialize class creation function
	 */
	public void initCalss() {
		users = new Users();
		list = new ArrayList<IntegralExchangeInfo>();
		info = new SharedPreferencesInfo();
		integralInfo = new IntegralInfo();
		datas = new ParserDatas(this);
		// Read once here, but each request's getParams reads the field when Volley sends it, so it
		// must be set before initRequest runs.
		id = SharedPreferencesInfo.getSharePreStr(this, "test", "id");
	}

	/**
	 * Initialization control functions
	 */
	public void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_integral);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						welcomeUI();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						welcomeUI();
					}
				});

		// Only the pull-up-from-the-end gesture is enabled, so that is the handler that runs;
		// neither handler fetches anything, they only end the refresh after a delay.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(
				true, false);
		// Every label on both ends says there is no more data, because pulling never loads more
		// rows.
		startLabels.setPullLabel("没有更多数据了");// 刚下拉时显示的提示
		startLabels.setRefreshingLabel("没有更多数据了");// 刷新时
		startLabels.setReleaseLabel("没有更多数据了");// 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("没有更多数据了");// 刚下拉时显示的提示
		endLabels.setRefreshingLabel("没有更多数据了");// 刷新时
		endLabels.setReleaseLabel("没有更多数据了");// 下来达到一定距离时，显示的提示
		// Headers and footers go on the inner ListView returned here, not on the pull-to-refresh
		// wrapper.
		lv_exchange = mPullRefreshListView.getRefreshableView();
		lv_exchange.setSelector(R.drawable.null_selector);
		// The header is added before any adapter is set in the response handler, which older
		// ListView versions require.
		initHeaderView();
		TextView footer = (TextView) getLayoutInflater().inflate(
				R.layout.footer_view_pull_down_not_data, null);
		lv_exchange.addFooterView(footer);

	}

	/**
	 * 添加头标题
	 */
	public void initHeaderView() {
		RelativeLayout headerView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.herder_view_integral_item, null);
		ImageView imageView = (ImageView) headerView
				.findViewById(R.id.txt_image_info);
		tv_current = (TextView) headerView.findViewById(R.id.txt_gift_name);
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(IntegralExchangeActivity.this,
						LookIntegralActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_remain);
			}
		});
		// The banner height is 39% of the width from getDispaly; for example, a width of 990 gives
		// 386 px.
		int w = getDispaly();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (w * 0.39));
		imageView.setLayoutParams(params);
		lv_exchange.addHeaderView(headerView);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	/**
	 * 网络请求
	 */
	public void initRequest() {
		// Instantiate the RequestQueue.
		RequestQueue requestQueue = Volley
				.newRequestQueue(IntegralExchangeActivity.this);
		String url = "http://203.0.113.10:8080/wantfriedrice/servlet/FindGoodsIntegralAction";
		// Request a string response from the provided URL.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.e("asdfasdfasdfasdfasdfasfasdf", response);
						list = jsonIntegral(response);
						// Cleared first, so an empty or unparsable reply leaves it null and skips
						// setAdapterListener; the ListView keeps whatever adapter it had before.
						adapter = null;
						if (list != null && list.size() > 0) {
							adapter = new IntegralExchangeAdapter(list,
									IntegralExchangeActivity.this,
									getDispaly());
							lv_exchange.setAdapter(adapter);
							// integal was just set by jsonIntegral from the same reply.
							tv_current.setText(integal + "积分");
							setAdapterListener();
						}
						// Runs on every successful reply, even an empty one, so a refresh
						// indicator that is showing is closed.
						mPullRefreshListView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.e("VolleyError", "VolleyError");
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

	/**
	 * 网络请求
	 */
	public void SelectRequest() {
		// Instantiate the RequestQueue.
		RequestQueue requestQueue = Volley
				.newRequestQueue(IntegralExchangeActivity.this);
		String url = "http://203.0.113.10:8080/wantfriedrice/servlet/FindUserIntegralNumberAction";
		// Request a string response from the provided URL.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject jsons;
						try {
							jsons = new JSONObject(response);
							// Expects a JSON object with an "integral" string; if parsing fails,
							// the label keeps its previous text.
							integal = jsons.getString("integral");
							tv_current.setText(integal + "积分");
						} catch (JSONException e) {
							e.printStackTrace();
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
				map.put("id", id);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Must run after adapter is assigned. The position comes from the adapter, so it does not
	 * count the ListView header and maps directly onto list.
	 */
	protected void setAdapterListener() {
		adapter.setOnAdapterChangedListener(new IntegralExchangeAdapter.OnAdapterChangedListener() {

			@Override
			public void onClickRefuse(int position) {
				gift_name = list.get(position).getGift_name();
				LogUtils.e("tag1", gift_name);
				integral = list.get(position).getIntegral();
				// jsonIntegral sets only image, name and integral on each item, so introduce is
				// not filled from the gift-list reply.
				introduce = list.get(position).getIntroduce();
				image_url = list.get(position).getImage();
				Intent intent = new Intent();
				intent.setClass(IntegralExchangeActivity.this,
						IntegralExchangeItemActivity.class);
				intent.putExtra("gift_name", gift_name);
				intent.putExtra("integral", integral);
				intent.putExtra("introduce", introduce);
				intent.putExtra("image_url", image_url);
				startActivity(intent);

			}

		});
	}

	/**
	 * 延时后结束刷新状态
	 */
	private void welcomeUI() {
		// Sleeps 600 ms off the main thread, then posts to mHandler, so onRefreshComplete runs on
		// the UI thread after the loading label has been visible briefly.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(600);
					Message msg = new Message();
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 结束刷新状态
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mPullRefreshListView.onRefreshComplete();
		}
	};

	/*
	 * 解析积分兑换列表
	 */
	public List<IntegralExchangeInfo> jsonIntegral(String json) {
		List<IntegralExchangeInfo> infos = new ArrayList<IntegralExchangeInfo>();
		JSONObject jsons;
		IntegralExchangeInfo info;
		try {
			jsons = new JSONObject(json);
			integal = jsons.getString("integral");
			String num = jsons.getString("size");
			int leangh = Integer.parseInt(num);
			for (int i = 0; i < leangh; i++) {
				info = new IntegralExchangeInfo();
				JSONObject item = jsons.getJSONObject(i + "");
				String photo_url = item.getString("pic");
				info.setImage(photo_url);
				String gift_name = item.getString("name");
				info.setGift_name(gift_name);
				String integral = item.getString("integral");
				info.setIntegral(integral);
				infos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * 获取屏幕宽度减去两侧边距后的宽度
	 */
	public int getDispaly() {
		// Subtracts DisplayUtil.dip2px(this, 30) from the raw window width; if that returns 90 on
		// a 1080 px screen, the result is 990.
		int dispalyWidth = this.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		return dispalyWidth - DisplayUtil.dip2px(this, 30);

	}
}
