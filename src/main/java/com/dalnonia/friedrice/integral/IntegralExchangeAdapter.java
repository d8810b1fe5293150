/*
 * Binds gift items into list rows that show an image, a name and a points price. Image size comes
 * from the width passed in by the activity, with the height at 67% of it. Images are fetched
 * through the shared ImageLoader and placed by hand into the row that requested them. Row taps are
 * passed, as a list position, to the listener registered by the activity.
 */
package com.dalnonia.friedrice.integral;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalnonia.friedrice.R;

import java.util.List;

public class IntegralExchangeAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<IntegralExchangeInfo> list;
	private RelativeLayout.LayoutParams params;
	private ImageSize mImageSize;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Set by setOnAdapterChangedListener; every row click calls it, so it has to be registered
	 * before the user can tap.
	 */
	private OnAdapterChangedListener listener;
	/**
	 * 适配器构造方法
	 * 
	 * @param lists
	 *            数据集合
	 * @param mContext
	 *            上下文对象
	 */
	public IntegralExchangeAdapter(List<IntegralExchangeInfo> lists,
			Context mContext,int disPalyExcess) {
		list = lists;
		context = mContext;
		// The same params instance is applied to every row's image; for example, a width of 990
		// gives a height of 663.
		params = new RelativeLayout.LayoutParams(disPalyExcess, (int)(disPalyExcess*0.67));
		inflater = LayoutInflater.from(mContext);
		initImageLoder(disPalyExcess);
	}

	/**
	 * ImageLoder的初始化
	 */
	private void initImageLoder(int disPalyExcess) {
		imageLoader = ImageLoader.getInstance();
		// Decoding target matching the row image size, so bitmaps are not kept larger than the
		// view.
		mImageSize = new ImageSize(disPalyExcess, (int)(disPalyExcess*0.67));
		// Cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel
		// instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_loading_image_ji_fen)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder1; 
		ViewHolder holder = null;
		// A recycled row keeps its holder in the view tag, so the views are looked up and sized
		// only when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_integral_item, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.txt_image_info);
			holder.image.setLayoutParams(params);
			holder.gift_name = (TextView) convertView
					.findViewById(R.id.txt_gift_name);
			holder.integral = (TextView) convertView
					.findViewById(R.id.txt_integral);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final IntegralExchangeInfo info = list.get(position);
		// The item's image value is a path relative to the server root and is appended to the base
		// address.
		String imgUrl = "http://203.0.113.10:8080/wantfriedrice/" + info.getImage();
		holder.image.setTag(imgUrl);
		// Cleared so a recycled row does not show the previous item's picture while the new one
		// loads.
		holder.image.setImageDrawable(null);
		holder1 = holder;
		// loadImage does not bind the bitmap to a view. The callback sets it on the holder
		// captured for this bind, unless the recycled row has since been bound to another image.
		imageLoader.loadImage(imgUrl, mImageSize, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
					if (imageUri.equals(holder1.image.getTag()))
						holder1.image.setImageBitmap(loadedImage);}});
		holder.gift_name.setText(info.getGift_name());
		holder.integral.setText(info.getIntegral()+"积分兑换");
		// Re-set on every bind so the click reports the position currently shown, not the one the
		// row was first created for.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				listener.onClickRefuse(position);
			}});
		return convertView;
	}



	/**
	 * 存放控件的bean类
	 */
	class ViewHolder {
		ImageView image;
		TextView gift_name;
		TextView integral;

	}
	
	//设置点击某一项时的回调
	public void setOnAdapterChangedListener(OnAdapterChangedListener listener) {
		this.listener = listener;
	}


	/**
	 * Implemented by IntegralExchangeActivity to open the detail page for the tapped gift.
	 */
	public interface OnAdapterChangedListener {
		/**
		 * 点击某一项时回调
		 * */
		void onClickRefuse(int position);
		
		
	}
}
