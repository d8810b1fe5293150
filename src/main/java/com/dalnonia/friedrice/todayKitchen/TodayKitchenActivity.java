/*
 * Shows a list of today's kitchen entries. On creation it lays out the screen and fetches a text
 * response from a fixed server endpoint with Volley. ParserDatas turns that response into
 * MainDateInfo items, which are bound to the list through TodayKitchenAdapter. The list is filled
 * only inside the success callback, so until a response arrives the list view has no adapter and
 * shows nothing.
 */
package com.dalnonia.friedrice.todayKitchen;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.enter.MainDateInfo;
import com.dalnonia.friedrice.utils.DisplayUtil;
import com.dalnonia.friedrice.utils.LogUtils;
import com.dalnonia.friedrice.utils.ParserDatas;

import java.util.ArrayList;

import name.teze.layout.lib.SwipeBackActivity;

public class TodayKitchenActivity extends SwipeBackActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kitchen_today);
        // initData must run after setContentView, because updateView later looks up the list view
        // in this layout.
        initData();
    }
    
    private void initData() {
        // A new request queue is built on each call. Volley delivers the listener callbacks on the
        // main thread, which lets onResponse touch views directly.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(
                "http://203.0.113.10:8080/wantfriedrice/servlet/TodayKitchenAction",
                new Response.Listener<String>() {
                    
                    @Override
                    public void onResponse(String response) {
                        LogUtils.w(getClass(), response);
                        ParserDatas parserDatas = new ParserDatas(TodayKitchenActivity.this);
                        // The whole response string is parsed at once into the item list that is
                        // handed to the adapter.
                        ArrayList<MainDateInfo> mLists = parserDatas.parserTodayKitchenDate(response);
                        updateView(mLists);
                    }
                    
                }, new Response.ErrorListener() {
                    
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        
                    }
                });
        
        queue.add(request);
    }
    
    /**
     * Fills the list with the parsed data and adds a spacing header.
     * 
     * @param mLists
     *            DATA LIST
     */
    @SuppressWarnings("deprecation")
    protected void updateView(ArrayList<MainDateInfo> mLists) {
        ListView lv = (ListView) findViewById(R.id.lv_today_kitchen);
        // An empty BitmapDrawable as selector draws nothing, so pressed rows get no visible
        // highlight.
        lv.setSelector(new BitmapDrawable());
        lv.setAdapter(new TodayKitchenAdapter(mLists, TodayKitchenActivity.this));
        
        /**
         * 添加间距
         */
        TextView header = new TextView(TodayKitchenActivity.this);
        header.setTextColor(getResources().getColor(R.color.text_cheng_se));
        // The header is a blank text view 10 dp tall, converted to pixels with DisplayUtil, and
        // serves only as spacing above the first row.
        header.setHeight(DisplayUtil.dip2px(TodayKitchenActivity.this, 10));
        header.setWidth(LayoutParams.MATCH_PARENT);
        header.setGravity(Gravity.CENTER_VERTICAL);
        lv.addHeaderView(header);
    }
}
