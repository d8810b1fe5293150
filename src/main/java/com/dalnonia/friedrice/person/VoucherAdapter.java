/*
 * Turns each voucher into a fixed-height list row and picks the face value, text, colours and
 * background from the voucher's fields. getView inflates a new row on each call and sets its
 * height to the value VoucherActivity passed in. When the voucher's time is null, it renders the
 * voucher as used through setOutVoucher; otherwise it renders by face value and expiry flag. Only
 * face values 2, 3 and 5 with the flags no and yes get specific text; other values keep the
 * layout's defaults.
 */
package com.dalnonia.friedrice.person;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.utils.LogUtils;
import com.dalnonia.friedrice.utils.VourcherInfo;

import java.text.SimpleDateFormat;
import java.util.List;

public class VoucherAdapter extends BaseAdapter {

	Context context;
	/**
	 * This is the same list object the activity sorted, so row positions match click positions.
	 */
	List<VourcherInfo> list;
	LayoutInflater inflater;
	/**
	 * Pixel height applied to every row.
	 */
	private int convertViewHeight;

	public VoucherAdapter(Context context, List<VourcherInfo> list,
			int itemHeight) {
		super();
		this.context = context;
		this.list = list;

		convertViewHeight = itemHeight;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new holder and row are built on every call and convertView is not reused, so each row
		// starts from the layout's default texts and colours.
		ViewHolder h = new ViewHolder();

		LinearLayout ll_layout = (LinearLayout) inflater.inflate(
				R.layout.item_voucher, null);
		h.btn_vourcher = (Button) ll_layout.findViewById(R.id.img_voucher);
		h.txt_time = (TextView) ll_layout.findViewById(R.id.txt_voucher_time);
		h.txt_consume = (TextView) ll_layout.findViewById(R.id.txt_voucher_yong);
		h.txt_voucher = (TextView) ll_layout.findViewById(R.id.txt_voucher);
		h.txt_voucher_come_from = (TextView) ll_layout
				.findViewById(R.id.txt_voucher_come_from);
		h.lay_view = (LinearLayout) ll_layout.findViewById(R.id.lay_view);
		Log.e("convertViewW =  ", convertViewHeight + "");
		// ListView children take AbsListView.LayoutParams; the row gets full width and the
		// computed height.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				convertViewHeight);

		ll_layout.setLayoutParams(params);

		VourcherInfo voucherInfo = list.get(position);
		// A null time routes to the used-voucher rendering; a non-null time is shown through the
		// voucher_dao_qi string.
		if (voucherInfo.getTime() == null) {
			setOutVoucher(h, voucherInfo);
		} else {
			String time = voucherInfo.getTime();

			try {
				// Keeps only the text before the first space, e.g. "day time" becomes "day"; a
				// value with no space is kept whole.
				time = time.split(" ")[0];
			} catch (Exception e) {

				e.printStackTrace();
			}

			final String vourcher = voucherInfo.getVoucher();
			final String guoQi = voucherInfo.getQiXian();
			final String from = voucherInfo.getFrom();

			// The from value picks the source label: bank and partner each set a string resource,
			// and any other value leaves the layout's text.
			if (TextUtils.equals("bank",from)){
				LogUtils.e(from,"---------------------");
				h.txt_voucher_come_from.setText(R.string.voucher_out_time);
			}else if (TextUtils.equals("partner",from)){
				h.txt_voucher_come_from.setText(R.string.voucher_haox_iang_su_di);
			}

			// Each face-value branch puts the amount on the button. With "no" it shows the source
			// label and a minimum-spend line; with "yes" it greys the texts to #aaaaaa, switches
			// to the gray background and shows an expired line. Any other flag leaves the row as
			// inflated.
			if (vourcher.equals("2")) {
				if (guoQi.equals("no")) {
					h.btn_vourcher.setText("2元");
					h.txt_voucher_come_from.setVisibility(View.VISIBLE);
					h.txt_time.setText(context.getString(
							R.string.voucher_dao_qi, time));
					// Minimum-spend labels are 5 for a 2 voucher, 6 for 3 and 10 for 5; they are
					// display text only, since the activity applies its own price check.
					h.txt_consume.setText("    满5元可用");
				} else if (guoQi.equals("yes")) {
					h.btn_vourcher.setText("2元");
					h.txt_voucher.setTextColor(Color.parseColor("#aaaaaa"));
					h.btn_vourcher.setTextColor(Color.parseColor("#aaaaaa"));
					h.txt_time.setText(context.getString(
							R.string.voucher_dao_qi, time));
					h.txt_time.setTextColor(Color.parseColor("#aaaaaa"));
					h.txt_consume.setText("    已过期");
					h.lay_view
							.setBackgroundResource(R.drawable.voucher_item_gray_selector);
				}

			}
			if (vourcher.equals("3")) {
				if (guoQi.equals("no")) {
					h.btn_vourcher.setText("3元");
					h.txt_voucher_come_from.setVisibility(View.VISIBLE);
					h.txt_time.setText(context.getString(
							R.string.voucher_dao_qi, time));
					h.txt_consume.setText("    满6元可用");
				} else if (guoQi.equals("yes")) {
					h.btn_vourcher.setText("3元");
					h.txt_voucher.setTextColor(Color.parseColor("#aaaaaa"));
					h.btn_vourcher.setTextColor(Color.parseColor("#aaaaaa"));
					h.txt_time.setText(context.getString(
							R.string.voucher_dao_qi, time));
					h.txt_time.setTextColor(Color.parseColor("#aaaaaa"));
					h.txt_consume.setText("    已过期");
					h.lay_view
							.setBackgroundResource(R.drawable.voucher_item_gray_selector);
				}

			}
			if (vourcher.equals("5")) {
				if (guoQi.equals("no")) {
					h.btn_vourcher.setText("5元");
					h.txt_voucher_come_from.setVisibility(View.VISIBLE);
					h.txt_time.setText(context.getString(
							R.string.voucher_dao_qi, time));
					h.txt_consume.setText("    满10元可用");
				} else if (guoQi.equals("yes")) {
					h.btn_vourcher.setText("5元");
					h.txt_voucher.setTextColor(Color.parseColor("#aaaaaa"));
					h.btn_vourcher.setTextColor(Color.parseColor("#aaaaaa"));
					h.txt_time.setText(context.getString(
							R.string.voucher_dao_qi, time));
					h.txt_time.setTextColor(Color.parseColor("#aaaaaa"));
					h.txt_consume.setText("    已过期");
					h.lay_view
							.setBackgroundResource(R.drawable.voucher_item_gray_selector);
				}

			}

		}

		return ll_layout;
	}

	private void setOutVoucher(ViewHolder h, VourcherInfo voucherInfo) {
		// outTime is read as milliseconds since the epoch and formatted as year-month-day in the
		// default time zone; SimpleDateFormat.format accepts the long boxed as a Number.
		final long outTime = voucherInfo.getOutTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String time = sdf.format(outTime);
		
		String vourcher = voucherInfo.getVoucher();
		// Face values other than 2, 3 and 5 leave the button text unset.
		if (vourcher.equals("2")) {
			h.btn_vourcher.setText("2元");

		} else if (vourcher.equals("5")) {
			h.btn_vourcher.setText("5元");

		} else if (vourcher.equals("3")) {
			h.btn_vourcher.setText("3元");
		}
		h.txt_voucher.setTextColor(Color.parseColor("#aaaaaa"));
		h.btn_vourcher.setTextColor(Color.parseColor("#aaaaaa"));
		h.txt_time.setTextColor(Color.parseColor("#aaaaaa"));
		h.txt_time.setText(time + "已使用");
		h.lay_view.setBackgroundResource(R.drawable.voucher_item_gray_selector);
		// Used vouchers hide the minimum-spend line and are greyed like expired ones.
		h.txt_consume.setVisibility(View.GONE);
		
	}

	/**
	 * Holds the views of one row for the length of a single getView call.
	 */
	class ViewHolder {
		private TextView txt_time;
		private TextView txt_voucher_come_from;
		private Button btn_vourcher;
		private TextView txt_voucher;
		private TextView txt_consume;
		private LinearLayout lay_view;
	}
}
