/*
 * Binds each MainDateInfo to a row of one image and one text. The image is loaded through
 * Universal Image Loader from the server path plus getImageUrl(), and the text comes from
 * getMessage(). Rows are recycled through a ViewHolder kept in each row's tag, and the item id is
 * simply the position.
 */
package com.dalnonia.friedrice.todayKitchen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.enter.MainDateInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Rows of the today-kitchen list: an image and its text.
 */
public class TodayKitchenAdapter extends BaseAdapter {
    private ArrayList<MainDateInfo> data;
    private Activity activity;

    public TodayKitchenAdapter(ArrayList<MainDateInfo> data, Activity activity) {
        // The list is held as passed, so data must be non-null and later changes to it show up in
        // getCount and getView.
        this.data = data;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when the list has none to recycle. Its two child views are looked
        // up once and cached in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent drops the layout params of the row layout's root.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_today_kitchen_listview, null);
            holder.image = (ImageView) convertView.findViewById(R.id.img_main_image);
            holder.message = (TextView) convertView.findViewById(R.id.txt_main_message);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        MainDateInfo info = data.get(position);
        // Runs on every bind, recycled rows included, so a reused row shows this position's image
        // and text rather than the previous item's.
        ImageLoader.getInstance().displayImage(
                "http://203.0.113.10:8080/wantfriedrice/" + info.getImageUrl(), holder.image);
        holder.message.setText(info.getMessage());
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView message;
    }
}
