/*
 * Turns each points record into a row with a signed amount and a dated label. A record whose
 * income amount is non-empty is shown as a gain. Any other record is shown as a spend using its
 * outgoing amount.
 */
package com.dalnonia.friedrice.integral;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnonia.friedrice.R;

import java.util.ArrayList;

/**
 * 积分列表适配器
 */
public class LookIntegralAdapter extends BaseAdapter {

	private final ArrayList<IntegralInfo> datas;

	private final LayoutInflater inflater;
	
	private final Context context;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param datas
	 */
	public LookIntegralAdapter(Context context,
			ArrayList<IntegralInfo> datas) {
		this.context = context;
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_look_integral, null);
			holder.txtIntegralState = (TextView) convertView
					.findViewById(R.id.txt_look_integral_state);
			holder.txtDate = (TextView) convertView
					.findViewById(R.id.txt_look_integral_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setView(holder, position);
		return convertView;
	}

	/**
	 * Both branches set both text views, so a recycled row never keeps text from its previous
	 * record. TextUtils.isEmpty treats null and "" alike, so a missing income amount also counts
	 * as a spend.
	 */
	private void setView(ViewHolder holder, int position) {
		IntegralInfo info = datas.get(position);
		if(!TextUtils.isEmpty(info.getIntNum())){
			String income = context.getString(R.string.look_integral_income);
			// Keeps the text before the first space, so a time holding a date and a clock time
			// shows only the date; the string resource supplies the format slot it fills.
			String time = info.getTime().split(" ")[0];
			holder.txtDate.setText(String.format(income, time));
			holder.txtIntegralState.setText("+ " + info.getIntNum());
		}else{
			String consume = context.getString(R.string.look_integral_consume);
			String time = info.getTime().split(" ")[0];
			holder.txtDate.setText(String.format(consume, time));
			holder.txtIntegralState.setText("- " + info.getOutNum());
		}
	}

	/**
	 * 存放控件的bean类
	 */
	class ViewHolder {
		/**
		 * 获取或消耗
		 */
		TextView txtIntegralState;
		/**
		 * 时间
		 */
		TextView txtDate;
	}
}
