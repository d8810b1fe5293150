/*
 * Lets the user pick an alarm hour and minute on two wheel pickers, switch the alarm on or off,
 * and save it through ClockUtil. onCreate runs initData before initView because the views need the
 * filled label arrays and the stored hour and minute that initData reads. As the user scrolls, the
 * wheel listeners overwrite clockHour and clockMin. The save button then passes those values to
 * ClockUtil, so a wheel the user never touched keeps the stored value.
 */
package com.dalnonia.friedrice.clock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.utils.LogUtils;

import java.util.Arrays;

import name.teze.layout.lib.SwipeBackActivity;

public class SettingClockActivity extends SwipeBackActivity implements View.OnClickListener {

    private CheckBox chbSwitch;
    private WheelView wheelViewHour, wheelViewMinut;
    /**
     * Labels are zero-padded so each index equals its numeric value, e.g. index 7 holds "07".
     */
    private String[] dataHours = new String[24];       //小时  "00","01"........"23"
    private String[] dataMinuts = new String[60];      //分钟  "00","01"........"59"

    private Button btnSave;
    private ClockUtil clockUtil;    //设置闹钟的工具类
    private int clockHour;          //设置的闹钟小时
    private int clockMin;           //设置的闹钟分钟

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_setting);
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //为小时的数组赋值
        for (int i = 0; i < dataHours.length; i++) {
            // Pads single digits: i = 5 gives "05", while i = 17 gives "17".
            dataHours[i] = i < 10 ? ("0" + i) : ("" + i);
        }
        //为分钟的数组赋值
        for (int i = 0; i < dataMinuts.length; i++) {
            dataMinuts[i] = i < 10 ? ("0" + i) : ("" + i);
        }
        //初始化设置闹钟工具类
        clockUtil = ClockUtil.getInstance(this);
        // Starts from the stored alarm time, so the wheels show it and a save without scrolling
        // keeps it.
        clockHour = clockUtil.getClockHour();
        clockMin = clockUtil.getClockMinute();
    }

    private void initView() {
        chbSwitch = (CheckBox) findViewById(R.id.chb_clock_switch);
        wheelViewHour = (WheelView) findViewById(R.id.whv_hour);
        wheelViewMinut = (WheelView) findViewById(R.id.whv_minute);
        wheelViewHour.setItems(Arrays.asList(dataHours));
        wheelViewMinut.setItems(Arrays.asList(dataMinuts));
        btnSave = (Button) findViewById(R.id.btn_setting_clock_save);   //设置按钮
        LinearLayout linHour = (LinearLayout) findViewById(R.id.lin_whv_hour);
        LinearLayout linMinute = (LinearLayout) findViewById(R.id.lin_whv_minute);
        // Copies width and height from the hour container's params. This one object then goes to
        // both containers, so both get the minute wheel's display height and an equal weight of 1.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(linHour.getLayoutParams());
        params.height = wheelViewMinut.getDisplayHeight();
        params.weight = 1;
        linMinute.setLayoutParams(params);
        linHour.setLayoutParams(params);
        // Must run after setItems, since the selection indexes point into the item lists just set.
        setTimeTextShow();
        btnSave.setOnClickListener(this);
        chbSwitch.setChecked(clockUtil.getClockIsOpen());
        //时钟滚轮的选择回调
        wheelViewHour.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                LogUtils.e("item", item + " " + selectedIndex);
                // Parsing the padded label gives the number back, e.g. "08" becomes 8.
                clockHour = Integer.parseInt(item);
                LogUtils.e("clockHour", " " + clockHour);
            }
        });
        //分钟滚轮的选择回调
        wheelViewMinut.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                LogUtils.e("item", item + " " + selectedIndex);
                clockMin = Integer.parseInt(item);
                LogUtils.e("clockHour", " " + clockMin);
            }
        });
    }

    /**
     * 设置闹钟时间显示
     */
    private void setTimeTextShow() {
        try {
            // The lookup parses each label and compares numbers, so hour 9 matches "09" at index
            // 9.
            wheelViewHour.setSeletion(getArraysFindElementIndex(dataHours, clockHour));
            wheelViewMinut.setSeletion(getArraysFindElementIndex(dataMinuts, clockMin));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting_clock_save:                //保存闹钟设置
                // When checked, the alarm is scheduled at the current wheel values. When
                // unchecked, any alarm is cancelled and the picked time is not saved.
                if (chbSwitch.isChecked()) {
                    clockUtil.setClock(clockHour, clockMin, true);
                } else {
                    clockUtil.stopClock();
                }
                // RESULT_OK is returned from both branches, so the caller learns only that the
                // screen was saved, not whether the alarm is on.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * 返回指定的item在数组中的下标
     *
     * @param arr     需要寻找的元素的数组
     * @param element 需要获取下标的元素
     * @return 元素的下标，找不到时返回 -1
     */
    private int getArraysFindElementIndex(String arr[], int element) {
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            // Compares as numbers rather than strings, so an int such as 5 matches the padded
            // "05". The first match wins.
            if (element == Integer.parseInt(arr[i])) {
                LogUtils.e("对应的下标 = ", "对应在 " + i + "下标");
                return i;
            }
        }
        return -1;
    }
}
