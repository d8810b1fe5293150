/*
 * Loads a staff member's order records from the server and shows them in a list that reveals them
 * in pages of twelve as the user pulls up, with a button that reports a delete choice back to the
 * caller. onCreate reads the phone extra, builds the adapter over pullData, then runs initView and
 * initData. initData posts the user id and phone; the reply is parsed into listRecordInfos,
 * pullDown copies the next slice into pullData through mHandler on the main thread, and updateView
 * attaches the adapter. The delete button only sets RESULT_OK and finishes, and is hidden when the
 * "yes" extra is "ok" or "isBind" is true.
 */
package com.dalnonia.friedrice.enterprise;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.utils.DataService;
import com.dalnonia.friedrice.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import name.teze.layout.lib.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除员工
 */
public class DeleteStaffActivity extends SwipeBackActivity{

	private PullToRefreshListView pullToRefreshListView;
	private ListView lv;
	private TextView txtNotRecord;
	/**
	 * Every record parsed from the server reply; parserData appends to it and pullDown reads
	 * slices from it.
	 */
	private ArrayList<StaffOrderRecordInfo> listRecordInfos = new ArrayList<StaffOrderRecordInfo>();
	/**
	 * Records shown so far; the adapter is built over this list, so the view grows as pages are
	 * appended here.
	 */
	private ArrayList<StaffOrderRecordInfo> pullData = new ArrayList<StaffOrderRecordInfo>();
	private StaffOrderRecordAdapter adapter;

	private String phoneNumber;

	private DataService service=new DataService();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_delete_staff);

		phoneNumber = getIntent().getStringExtra("phone");

		adapter=new StaffOrderRecordAdapter(pullData, DeleteStaffActivity.this);
		initView();
		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initView(){

		pullToRefreshListView=(PullToRefreshListView) findViewById(R.id.lv_delete_staff_order_record);
		lv=pullToRefreshListView.getRefreshableView();
		txtNotRecord=(TextView) findViewById(R.id.txt_delete_staff_not_record);

		// Only pulling from the end of the list is enabled; each pull-up loads the next page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullDown();
			}
		});

		Button btnDelete=(Button) findViewById(R.id.btn_delete_staff_submit);
		LogUtils.e("获取到标记", getIntent().getStringExtra("yes"));
		// Two extras can hide the button, "yes" equal to "ok" here and "isBind" true below, so it
		// stays visible only when neither applies.
		if ("ok".equals(getIntent().getStringExtra("yes"))) {
			btnDelete.setVisibility(View.GONE);
		}else {
			btnDelete.setVisibility(View.VISIBLE);
		}
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// No deletion happens here; the caller gets RESULT_OK with no data and acts on it.
				setResult(RESULT_OK);
				finish();
			}
		});

		if (getIntent().getBooleanExtra("isBind", false)) {
			btnDelete.setVisibility(View.GONE);
		}

	}
	
	private void pullDown(){
        new Thread(){
            @Override
            public void run() {
            	try {
            		// Short pause on the background thread before reading the next page.
            		Thread.sleep(300);
            	} catch (InterruptedException e) {
            		e.printStackTrace();
            	}
            	// Requests the range from the current shown count to twelve past it; with 12
            	// records shown it asks for positions 12 to 24 of listRecordInfos.
            	List<StaffOrderRecordInfo> nextPage=service.getData(pullData.size(), pullData.size()+12, listRecordInfos);
            	Message msg = new Message();
            	msg.what = SUCCESS_GET_DATA;
            	msg.obj = nextPage;
            	// The page is handed to mHandler so that pullData and the adapter change on the
            	// main thread, where the handler was created.
            	mHandler.sendMessage(msg);
            }
        }.start();
	}
	
	protected static final int SUCCESS_GET_DATA = 0;
	private final Handler mHandler = new Handler(){
        @SuppressLint("NewApi")
		public void handleMessage(Message m) {
                switch (m.what) {
                case SUCCESS_GET_DATA:
                	// The cast requires the page returned by getData to be an ArrayList at run
                	// time.
                	ArrayList<StaffOrderRecordInfo> result =(ArrayList<StaffOrderRecordInfo>) m.obj;
                	pullData.addAll(result);
                	adapter.notifyDataSetChanged();
                	// Ends the pull spinner after each page, including the first page loaded
                	// without any pull.
                	pullToRefreshListView.onRefreshComplete();
                	break;
                }
        }
	};
	
	private void initData(){
		RequestQueue queue=Volley.newRequestQueue(this);
        String url="http://203.0.113.10:8080/wantfriedrice/servlet/CompanyHistoryAction";
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogUtils.e("员工的下单记录", response);
				try {
					parserData(response);
					// Order matters: parserData must fill listRecordInfos before pullDown reads
					// it, and updateView attaches the adapter while that first page is still on
					// its way through the handler.
					pullDown();
		        	updateView();
				} catch (JSONException e) {
					// Malformed JSON is only printed; no page loads and the empty-list text stays
					// hidden.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				LogUtils.e("VolleyError", "VolleyError");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params=new HashMap<String,String>();
				// Posts the value from getUserId_2 as "id" together with the staff phone passed in
				// by the caller.
				params.put("id", getUserId_2());
				params.put("phone", phoneNumber);
				return params;
			}
        };
		queue.add(request);
	}
	
	
	protected void updateView() {

		lv.setAdapter(adapter);
	}
	protected void parserData(String response) throws JSONException {

		JSONObject jsonObject = new JSONObject(response);
		// A "yes" value of "no" means there are no records, so the empty-list text is shown and
		// nothing is parsed.
		if (TextUtils.equals(jsonObject.getString("yes"), "no")) {
			txtNotRecord.setVisibility(View.VISIBLE);
		}else {
			String size = jsonObject.getString("size");
			// Records are keyed by their index as strings "0", "1", and so on up to size minus
			// one; "size" arrives as a string.
			for (int i = 0; i < Integer.parseInt(size); i++) {
				StaffOrderRecordInfo info = new StaffOrderRecordInfo();
				JSONObject object = jsonObject.getJSONObject(i+"");
				// A record whose "confine" is missing or JSON null is treated as history and
				// carries a numeric "time"; otherwise it is marked "send" and carries a
				// "bespoketime" string.
				if (object.isNull("confine")) {
					info.setSign("history");
					info.setTimeOrder(object.getLong("time"));
				} else {
					info.setSign("send");
					info.setTime(object.getString("bespoketime"));
				}

				// Name, standard and the first picture are read for both kinds of record.
				info.setName(object.getString("name"));
				info.setStandard(object.getString("standard"));
				info.setPic(object.getString("pic1"));

				listRecordInfos.add(info);
			}
		}
	}
	}
