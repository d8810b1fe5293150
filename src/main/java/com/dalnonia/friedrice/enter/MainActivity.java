/*
 * Main screen: one list whose contents are replaced either by today's menu, loaded on create, or
 * by the user's own orders, chosen from a popup. Every server call goes through post, which sends
 * form parameters to a servlet with Volley and passes the string answer to a listener. That
 * listener parses the answer with ParserDatas and refills the shared infos list behind the
 * adapter. The popup also opens the personal centre, sending a user whose saved id is "0" to
 * LoginActivity first. It can also open an input popup, where a six-character group-buy number is
 * looked up and, if found, opens MenuSecondPageActivity.
 */
package com.dalnonia.friedrice.enter;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalnonia.friedrice.BaseActivity;
import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.login.LoginActivity;
import com.dalnonia.friedrice.payPassword.PasswordInputPopupWindow;
import com.dalnonia.friedrice.person.PersonCenterActivity;
import com.dalnonia.friedrice.todayKitchen.TodayKitchenActivity;
import com.dalnonia.friedrice.utils.LogUtils;
import com.dalnonia.friedrice.utils.ParserDatas;
import com.dalnonia.friedrice.utils.SharedPreferencesInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main menu: today's dishes, the user's orders, and joining a group-buy by its number.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Request code for LoginActivity; onActivityResult reacts only to this code.
     */
    public static final int LOGIN_REQUEST = 1;
    private static final String BASE_URL = "http://203.0.113.10:8080/wantfriedrice/servlet/";

    private TextView txtTitle;
    private TextView txtNotMyOrder;
    private ListView lvMenu;
    /**
     * One list object for the life of the screen: the adapter holds this reference, so showList
     * refills it instead of replacing it.
     */
    private ArrayList<MainDateInfo> infos = new ArrayList<MainDateInfo>();
    private MainAdapter adapter;
    private ParserDatas parserDatas;
    private RequestQueue requestQueue;
    /**
     * Both popups are created anew each time they are shown. These fields keep the latest one so
     * that click and response handlers can dismiss or update it.
     */
    private PopupWindow pop;
    private PasswordInputPopupWindow inputPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        parserDatas = new ParserDatas(this);
        requestQueue = Volley.newRequestQueue(this);
        txtTitle = (TextView) findViewById(R.id.txt_main_title);
        txtNotMyOrder = (TextView) findViewById(R.id.txt_not_my_order);
        lvMenu = (ListView) findViewById(R.id.lv_main_menu);
        adapter = new MainAdapter(infos, this);
        lvMenu.setAdapter(adapter);
        lvMenu.setOnItemClickListener(this);
        findViewById(R.id.lin_main_title).setOnClickListener(this);
        findViewById(R.id.imb_main_personal_center).setOnClickListener(this);
        findViewById(R.id.imb_main_add_group).setOnClickListener(this);
        initData();
    }

    private String getLoginId() {
        // Reads "id" from the "test" preferences; openPersonCenter treats the value "0" as not
        // logged in.
        return SharedPreferencesInfo.getSharePreStr(this, "test", "id");
    }

    // POSTs the params to a servlet; answers go to the listener
    private void post(String action, final Map<String, String> map, Response.Listener<String> listener) {
        // Volley calls getParams for a POST and sends the map as form fields. On a network or
        // server error only a log line is written, so the listener never runs and the screen keeps
        // whatever it showed before.
        StringRequest stringRequest = new StringRequest(Method.POST, BASE_URL + action, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", "VolleyError");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    // 今日菜单
    private void initData() {
        Map<String, String> map = new HashMap<String, String>();
        // Sends the saved address and the login id; the answer sets the title text and fills the
        // list with today's dishes.
        map.put("address", SharedPreferencesInfo.getSharePreStr(this, "city_go", "address"));
        map.put("id", getLoginId());
        post("TodayMenuAction", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.e("今日菜单", response);
                MainDatas datas = parserDatas.parserMainDate(response);
                txtTitle.setText(datas.getMessage());
                txtNotMyOrder.setVisibility(View.GONE);
                showList(datas);
            }
        });
    }

    // 我的订单
    private void initMyOrder() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", getLoginId());
        post("FindMyOrderAction", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.e("我的订单", response);
                MainDatas datas = parserDatas.parserMainMyorderDate(response);
                // The empty-orders text shows only when the parsed order list has no items; the
                // today's menu path always hides it.
                txtNotMyOrder.setVisibility(datas.getInfos().isEmpty() ? View.VISIBLE : View.GONE);
                showList(datas);
            }
        });
    }

    private void showList(MainDatas datas) {
        // Clears the list before adding so it shows only the latest answer, then tells the adapter
        // to redraw.
        infos.clear();
        infos.addAll(datas.getInfos());
        adapter.notifyDataSetChanged();
    }

    // 根据团购号查找团购
    private void findGroup(String number) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", getLoginId());
        map.put("number", number);
        post("FindGroupNumberAction", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.e("团购号", response);
                try {
                    JSONObject json = new JSONObject(response);
                    // getString and getLong throw JSONException when a key is missing; the catch
                    // then only prints the trace, and the popup stays open with nothing shown to
                    // the user.
                    String yes = json.getString("yes");
                    // Only the value "ok" opens the group screen, passing the group's details
                    // together with both its time and the server time. Any other value is shown as
                    // a toast, and the input is cleared for another try.
                    if (TextUtils.equals("ok", yes)) {
                        Intent intent = new Intent(MainActivity.this, MenuSecondPageActivity.class);
                        intent.putExtra("isAddGroup", true);
                        intent.putExtra("groupNumber", json.getString("group"));
                        intent.putExtra("name", json.getString("name"));
                        intent.putExtra("pic", json.getString("pic"));
                        intent.putExtra("person", json.getString("people"));
                        intent.putExtra("outTime", json.getLong("time"));
                        intent.putExtra("sysTime", json.getLong("sys_time"));
                        inputPopupWindow.dismiss();
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, yes, Toast.LENGTH_SHORT).show();
                        inputPopupWindow.clearInputContent();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 输入团购号
    private void inputGroupNumber() {
        inputPopupWindow = new PasswordInputPopupWindow(this);
        inputPopupWindow.showPopupWindow(lvMenu);
        inputPopupWindow.setPromptContent("请输入团购号");
        inputPopupWindow.setPassword(false);
        inputPopupWindow.setOnInputContentChangeListener(
                new PasswordInputPopupWindow.OnInputContentChangeListener() {
                    @Override
                    public void onInputContentChangeListener(String content) {
                        // The lookup starts as soon as the input reaches six characters, with no
                        // confirm button; typing the sixth digit calls findGroup straight away.
                        if (content.length() == 6) {
                            findGroup(content);
                        }
                    }
                });
    }

    private void showAddGroupPop(View anchor) {
        View layout = getLayoutInflater().inflate(R.layout.pop_add_group, null);
        layout.findViewById(R.id.btn_main_personal_center).setOnClickListener(this);
        layout.findViewById(R.id.btn_main_my_order).setOnClickListener(this);
        layout.findViewById(R.id.btn_main_add_group).setOnClickListener(this);
        pop = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // An empty BitmapDrawable gives the focusable popup a background, which on older platform
        // versions is what lets a touch outside it or the back key close it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAsDropDown(anchor);
    }

    private void openPersonCenter() {
        // A saved id of "0" sends the user to LoginActivity for a result; onActivityResult opens
        // the personal centre only if the login returns RESULT_OK.
        if (TextUtils.equals("0", getLoginId())) {
            startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_REQUEST);
        } else {
            startActivity(new Intent(this, PersonCenterActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
            startActivity(new Intent(this, PersonCenterActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_main_title:
                startActivity(new Intent(this, TodayKitchenActivity.class));
                break;
            case R.id.imb_main_personal_center:
                openPersonCenter();
                break;
            case R.id.imb_main_add_group:
                showAddGroupPop(v);
                break;
            // The three buttons below exist only inside the popup built by showAddGroupPop, so pop
            // is set whenever one is clicked; each closes the popup before acting.
            case R.id.btn_main_personal_center:
                pop.dismiss();
                openPersonCenter();
                break;
            case R.id.btn_main_my_order:
                pop.dismiss();
                initMyOrder();
                break;
            case R.id.btn_main_add_group:
                pop.dismiss();
                inputGroupNumber();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the dish name is passed on. The position indexes infos directly, since this screen
        // adds no header rows to the list.
        Intent intent = new Intent(this, MenuSecondPageActivity.class);
        intent.putExtra("name", infos.get(position).getName());
        startActivity(intent);
    }
}
