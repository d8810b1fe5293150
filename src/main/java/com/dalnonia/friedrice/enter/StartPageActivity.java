/*
 * Splash activity that registers push handling, checks connectivity, and then either requests a
 * logo from the server or shows a no-internet image. All UI work goes through mHandler: the Volley
 * callbacks and helper threads post message codes, and the handler applies them. MainActivity is
 * launched without finishing this screen, so returning here calls onResume again. That raises
 * count and lets start make the logo a tap target that reopens MainActivity.
 */
package com.dalnonia.friedrice.enter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.umPush.MyPushIntentService;
import com.dalnonia.friedrice.utils.LogUtils;
import com.dalnonia.friedrice.utils.SharedPreferencesInfo;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen. It checks connectivity and, when online, fetches a logo from the server. It
 * always opens MainActivity about 2 seconds later, whether online or not, unless it has been closed.
 */
public class StartPageActivity extends Activity {

    ImageView mLogo;// 启动页面logo的图片

    /**
     * Set to 0 when offline and to 1 when online by isTrue.
     */
    int network;

    /**
     * Number of times onResume has run: 1 after the first launch, and 2 or more once the user
     * comes back from MainActivity.
     */
    int count = 0;

    /**
     * Sent as the address parameter of the logo request, and saved to preferences when online.
     */
    String city = "西安市";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLogo = null;
    }

    /**
     * 消息处理器
     */
    Handler mHandler = new Handler() {

        // Message codes: 0 opens MainActivity, 1 shows the no-internet image, 3 loads the logo URL
        // held in msg.obj. The handler is created on the main thread, so these run on the UI
        // thread. Once the activity is destroyed (mLogo is null) they are dropped.
        @Override
        public void handleMessage(android.os.Message msg) {
            if (mLogo == null) {
                return;
            }
            switch (msg.what) {
                // 时间到，跳转下一个页面
                case 0:
                    welcomeFunction();

                    break;
                case 1:
                    mLogo.setBackgroundResource(R.drawable.no_internet);
                    break;
                case 3:
                    // The URL was built in the Volley response listener and carried here in
                    // msg.obj.
                    String logo_url = (String) msg.obj;
                    // 得到一张网络的图片
                    ImageLoader.getInstance().displayImage(logo_url, mLogo);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        // 测试使用的
        ActivityManager appManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Diagnostics only: logs the memory class in MB and the default file encoding.
        int MaxMemoryAllocation = appManager.getMemoryClass();
        Log.e("Max Memory = ", MaxMemoryAllocation + "MB");
        String file_code = System.getProperty("file.encoding");
        System.out.println("Default System Encoding:" + file_code);
        Log.e("Default System Encoding:", file_code);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        // Registers MyPushIntentService as the service class that receives push messages for this
        // app.
        PushAgent.getInstance(this).setPushIntentServiceClass(MyPushIntentService.class);

        // Initializes the image loader only if it is not already set up. displayImage in handler
        // case 3 needs it initialized.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        mLogo = (ImageView) findViewById(R.id.img_start_page_logo);
        // address_info是地址的名字； address是地址Key值

        isTrue();
    }

    // 如果联网，联网加载图片
    private void welcomeUI() {
        // A new queue is created on each call. The request is sent as a POST carrying the form
        // parameters from getParams.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Method.POST,
                "http://203.0.113.10:8080/wantfriedrice/servlet/StartPageAction", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // 服务器返回的数据
                if (response != null) {
                    System.err.println(response);
                    String logo_url = null;
                    try {
                        JSONObject json = new JSONObject(response);
                        // The reply is JSON whose "pic" field holds a path relative to the server
                        // base.
                        logo_url = json.getString("pic");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The relative path is joined to the server base path before message 3 is
                    // posted.
                    logo_url = "http://203.0.113.10:8080/wantfriedrice/" + logo_url;
                    LogUtils.e("logo_url", logo_url);

                    Message message = new Message();
                    message.what = 3;
                    message.obj = logo_url;
                    mHandler.sendMessage(message);

                    // Schedules the move to MainActivity 2000 ms after the response, which gives
                    // the logo time to show.
                    new Thread(new Runnable() {
                        public void run() {
                            mHandler.sendEmptyMessageDelayed(0, 2000);
                        }
                    }).start();
                } else {
                    // A null response is handled like a network error: the no-internet image is
                    // shown and the move on is still scheduled.
                    mHandler.sendEmptyMessage(1);
                    no_welcomeUI();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any request failure the offline image is shown and the delayed move is still
                // scheduled.
                mHandler.sendEmptyMessage(1);
                no_welcomeUI();
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("address", city);
                return map;
            }
        };
        requestQueue.add(request);
    }

    public void welcomeFunction() {
        Intent mIntent = new Intent();
        mIntent.setClass(StartPageActivity.this, MainActivity.class);
        // MainActivity receives the extra "id" with the value "1". This activity is not finished,
        // so the back key returns to it.
        mIntent.putExtra("id", "1");
        startActivity(mIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        count++;
        start();
    }

    public void start() {
        // Acts only on the second and later resumes; the first onResume after onCreate leaves
        // count at 1 and does nothing here.
        if (count >= 2) {
            mLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    welcomeFunction();
                }
            });
            // This toast is shown again on every later resume.
            Toast.makeText(this, "再按次退出键退出程序", Toast.LENGTH_SHORT).show();
        }
    }

    public void isTrue() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, so both null and
        // not-connected count as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            network = 0;
            mLogo.setBackgroundResource(R.drawable.no_internet);
            no_welcomeUI();
        } else {
            network = 1;
            welcomeUI();
            // The same city is stored under the key "address" in two preference groups,
            // address_info and city_go.
            SharedPreferencesInfo.putSharePre(StartPageActivity.this,
                    "address_info", "address", city);
            SharedPreferencesInfo.putSharePre(StartPageActivity.this,
                    "city_go", "address", city);
        }
    }

    // 不联网时，延时2秒后跳转下一个页面
    private void no_welcomeUI() {
        // The thread only posts a delayed message; the 2000 ms wait is counted by the handler, not
        // by the thread.
        new Thread(new Runnable() {
            public void run() {
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }
        }).start();
    }
}
