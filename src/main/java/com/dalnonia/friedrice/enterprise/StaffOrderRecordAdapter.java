/*
 * Binds a list of StaffOrderRecordInfo to rows that show a name, a price text, a time line and a
 * picture fetched through the shared ImageLoader. The constructor sets up the loader options and
 * the date format once. getView reuses rows through ViewHolder tags and loads each picture
 * asynchronously.
 */
package com.dalnonia.friedrice.enterprise;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalnonia.friedrice.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 个人订单记录适配器
 */
public class StaffOrderRecordAdapter extends BaseAdapter {

	private Activity ac;
	private ArrayList<StaffOrderRecordInfo> datas;
	private ImageLoader imageLoader;
	private ImageSize mImageSize;
	private DisplayImageOptions options;
	private SimpleDateFormat dateFormat;
	public StaffOrderRecordAdapter(ArrayList<StaffOrderRecordInfo> datas,
			Activity ac) {
		this.ac = ac;
		this.datas = datas;
		initImageLoder();
		// The pattern gives hour and minute, followed by month and day in parentheses, in the
		// device's default time zone.
		dateFormat = new SimpleDateFormat("HH:mm(MM月-dd日)");
	}

	private void initImageLoder() {
		imageLoader = ImageLoader.getInstance();
		// Target decode size for pictures. With EXACTLY scaling and RGB_565 at 2 bytes per pixel,
		// each bitmap stays small, and caching in memory and on disk avoids reloading when rows
		// scroll back into view.
		mImageSize = new ImageSize(180, 120);
		// 设置图片下载期间显示的图片
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_loading_image)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
		ViewHolder viewHolder;
		// 获取各控件
		if (convertView == null) {
			convertView = ac.getLayoutInflater().inflate(
					R.layout.item_staff_order_record, null);
			viewHolder = new ViewHolder();
			viewHolder.txtName = (TextView) convertView
					.findViewById(R.id.txt_staff_order_recrod_name);
			viewHolder.txtPrice = (TextView) convertView
					.findViewById(R.id.txt_staff_order_recrod_price);
			viewHolder.txtTime = (TextView) convertView
					.findViewById(R.id.txt_staff_order_recrod_date);
			viewHolder.imgPic = (ImageView) convertView
					.findViewById(R.id.img_staff_order_recrod_ico);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		StaffOrderRecordInfo record = datas.get(position);
		viewHolder.txtName.setText(record.getName());
		viewHolder.txtPrice.setText(record.getStandard());
		// Records marked "send" show their time string as given with a delivered suffix. All
		// others parse getTimeOrder as epoch milliseconds, so that value must be numeric, and
		// format it with a purchase suffix.
		if("send".equals(record.getSign())){
			viewHolder.txtTime.setText(record.getTime() + "送达");
		}else{
			String time = dateFormat.format(Long.valueOf(record.getTimeOrder()));
			viewHolder.txtTime.setText(time + "购买");
		}
		
		// The record's picture path is appended to the server base path.
		String imgUrl = "http://203.0.113.1:8080/wantfriedrice/" + record.getPic();
		// A recycled row keeps only the image of its latest bind.
		viewHolder.imgPic.setTag(imgUrl);
		// Clearing the old drawable stops a reused row from showing the previous record's picture
		// while the new one loads.
		viewHolder.imgPic.setImageDrawable(null);
		imageLoader.loadImage(imgUrl,
				mImageSize, options, new SimpleImageLoadingListener() {// 自己定义显示的方法
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// The callback may arrive after the row was rebound to another record, so
						// the bitmap is applied only if the view's tag still holds this URL.
						if (imageUri.equals(viewHolder.imgPic.getTag()))
							viewHolder.imgPic.setImageBitmap(loadedImage);
					}
				});
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row, so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		private TextView txtName;
		private TextView txtPrice;
		private ImageView imgPic;
		private TextView txtTime;
	}
}
