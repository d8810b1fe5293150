/*
 * The wallet screen. onCreate builds a ListView whose header holds the balance text and two click
 * targets, then sends two Volley requests on one queue: a POST for the balance and a GET for the
 * vouchers. Each reply fills its own part of the list when it arrives. The recharge button opens a
 * bottom popup whose WeChat button dismisses it and calls wxPay, and the header's record area
 * opens the recharge history. The activity also finishes when its SildingFinishLayout reports a
 * finishing slide.
 */
package com.dalnonia.friedrice.person;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dalnonia.friedrice.utils.LogUtils;
import com.dalnonia.friedrice.utils.ParserDatas;
import com.dalnonia.friedrice.utils.VourcherInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 钱包: balance, recharge and the user's vouchers.
 */
public class RechargeMoneyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The user id from the launching intent's "id" extra; both requests identify the user by it.
     */
    private String id;
    private ParserDatas parserDatas;
    private RequestQueue requestQueue;
    private ListView lvVoucher;
    private TextView txtYuan;
    /**
     * Set only in showChargePop. The WeChat pay button lives inside that popup, so the dismiss in
     * onClick can only run after the popup has been shown.
     */
    private PopupWindow pop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_money);
        id = getIntent().getStringExtra("id");
        // parserDatas and requestQueue must exist before initBalance and initVoucherData run at
        // the end of onCreate.
        parserDatas = new ParserDatas(this);
        requestQueue = Volley.newRequestQueue(this);

        // Inflated without a parent. The balance text and both click targets live in the header,
        // so their views are found through header.findViewById rather than the activity's.
        View header = getLayoutInflater().inflate(R.layout.change_money_header_view, null);
        txtYuan = (TextView) header.findViewById(R.id.txt_yuan);
        header.findViewById(R.id.lin_chong_zhi_kuang).setOnClickListener(this);
        header.findViewById(R.id.txt_charge_money_button).setOnClickListener(this);
        lvVoucher = (ListView) findViewById(R.id.lv_voucher_show);
        // The header is added before any adapter is set; adding headers after setAdapter throws on
        // older Android versions.
        lvVoucher.addHeaderView(header);
        // an empty list until the vouchers arrive, so the header shows
        lvVoucher.setAdapter(new VoucherAdapter(this, new ArrayList<VourcherInfo>(), 0));

        SildingFinishLayout sildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout_money);
        sildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
            @Override
            public void onSildingFinish() {
                finish();
            }
        });
        sildingFinishLayout.setTouchView(lvVoucher);

        // Both requests go out together and their replies may arrive in either order. That causes
        // no conflict, because the balance reply writes only the header text and the voucher reply
        // only swaps the adapter.
        initBalance();
        initVoucherData();
    }

    // 余额
    private void initBalance() {
        // POSTs the id as a form field through getParams and writes info.getMoney() into the
        // header. When parsing yields no info the text stays as inflated, and errors are only
        // logged.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10:8080/wantfriedrice/servlet/PersonAction",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.e("余额", response);
                        PersonalInfo info = parserDatas.peronalCenterJson(response).getInfo();
                        if (info != null) {
                            txtYuan.setText(info.getMoney());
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

    // 代金券: valid ones first, as VoucherActivity shows them
    private void initVoucherData() {
        // The reply is reordered without changing membership. Two passes run over the list: first
        // the entries whose getQiXian() is "no", then all the others, each group keeping the
        // server's order. For example, qiXian values [other, "no", other] for a, b and c give [b,
        // a, c].
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://203.0.113.10:8080/wantfriedrice/servlet/FindVoucherAction?id=" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<VourcherInfo> list = parserDatas.vourcherjson(response);
                        List<VourcherInfo> sorted = new ArrayList<VourcherInfo>();
                        for (VourcherInfo info : list) {
                            // equals is called on the literal, so a null qiXian falls into the
                            // second pass instead of throwing.
                            if ("no".equals(info.getQiXian())) {
                                sorted.add(info);
                            }
                        }
                        for (VourcherInfo info : list) {
                            if (!"no".equals(info.getQiXian())) {
                                sorted.add(info);
                            }
                        }
                        TextView blank = (TextView) findViewById(R.id.txt_leaving_blank_30dp);
                        // Row height is 0.364 of the display width less the blank view's width.
                        // For example, a 1080 px display and a 60 px blank give (1080 − 60) ×
                        // 0.364 = 371.28, truncated to 371. If that view has not been laid out
                        // yet, getWidth() is 0 and the full display width is used.
                        int height = (int) ((getDispalyWidth() - blank.getWidth()) * 0.364);
                        // A fresh adapter replaces the empty placeholder; the header survives
                        // because it belongs to the ListView, not the adapter.
                        lvVoucher.setAdapter(new VoucherAdapter(RechargeMoneyActivity.this, sorted, height));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", "VolleyError");
                    }
                });
        requestQueue.add(stringRequest);
    }

    // 充值金额
    private void showChargePop() {
        View layout = getLayoutInflater().inflate(R.layout.pop_charge_money_sum, null);
        layout.findViewById(R.id.btn_charge_money_wx_pay).setOnClickListener(this);
        // A new PopupWindow is built on every call and pop points to the latest one.
        // focusable=true lets it take touches and the back key.
        pop = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // A non-null background is needed for outside touches and the back key to dismiss the
        // popup on older Android versions.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setAnimationStyle(R.style.mypopwindow_anim_style);
        // lvVoucher only supplies the window token; the popup is placed at the bottom of the
        // screen.
        pop.showAtLocation(lvVoucher, Gravity.BOTTOM, 0, 0);
    }

    // 微信支付
    private void wxPay() {
        // The app id passed to createWXAPI and to registerApp must be the same.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // the pay request itself is not made here, so nothing is credited
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_chong_zhi_kuang:
                startActivity(new Intent(this, LookChargeMoneyRecordActivity.class));
                break;
            case R.id.txt_charge_money_button:
                showChargePop();
                break;
            case R.id.btn_charge_money_wx_pay:
                // pop is non-null here because this button exists only inside the popup that
                // showChargePop created.
                pop.dismiss();
                wxPay();
                break;
        }
    }
}
