/*
 * List adapter that keeps a reference to the caller's staff list. For each position it fills a new
 * or recycled row with that staff member's name and phone; money is never shown.
 */
package com.dalnonia.friedrice.enterprise;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnonia.friedrice.R;

import java.util.ArrayList;

/**
 * Staff rows (name and phone) of the enterprise screen. Shows the caller's list as it changes.
 */
public class EnterpriseManagerAdapter extends BaseAdapter {
    private ArrayList<StaffInfo> staffs;
    private Activity activity;

    public EnterpriseManagerAdapter(ArrayList<StaffInfo> staffs, Activity activity) {
        this.staffs = staffs;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return staffs.size();
    }

    @Override
    public Object getItem(int position) {
        return staffs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they change whenever the list is reordered or an entry is
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated, its two text views are found once and stored in a ViewHolder tag.
        // A recycled row reuses that tag and skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_enterprise_manage_staff, null);
            holder.name = (TextView) convertView.findViewById(R.id.txt_enterprise_manage_staff_name);
            holder.phone = (TextView) convertView.findViewById(R.id.txt_enterprise_manage_staff_phone);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        StaffInfo staff = staffs.get(position);
        holder.name.setText(staff.getName());
        holder.phone.setText(staff.getPhone());
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView phone;
    }
}
