/*
 * Binds a list of MainDateInfo rows to list items that show a name, a message line and an image
 * from the server. The constructor sizes the image area once from the screen width and sets up the
 * image loader with a matching target size. getView then reuses those shared params and options
 * for each row. Images load asynchronously, and the image view's tag is what ties a finished load
 * to the row that still wants it.
 */
package com.dalnonia.friedrice.enter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalnonia.friedrice.BaseActivity;
import com.dalnonia.friedrice.R;
import com.dalnonia.friedrice.utils.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MainAdapter extends BaseAdapter {
    private ArrayList<MainDateInfo> data;//解析数据
    private BaseActivity activity;//上下文对象
    private RelativeLayout.LayoutParams params;
    private SimpleDateFormat dateFormat;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ImageSize mImageSize;
    private OnAdapterClickListener clickListener;
    /**
     * Image height as a fraction of its width. It is used both for the view height and for the
     * decode size, so the two agree.
     */
    public static final  float IMAGE_RRATIO=0.53f;

    /**
     * MainAdapter的构造函数
     *
     * @param data
     * @param activity
     */
    public MainAdapter(ArrayList<MainDateInfo> data, BaseActivity activity) {
        this.data = data;
        this.activity = activity;
        // Screen width minus 30 dp of margin. For example, a 1080 px screen at density 3 loses 90
        // px, leaving 990.
        int dispalyWidth = activity.getDispalyWidth() - DisplayUtil.dip2px(activity, 30);
        // Continuing the example, the height is (int)(990 × 0.53) = 524 px, and the width fills
        // the parent.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (dispalyWidth*IMAGE_RRATIO));
        initImageLoder(dispalyWidth);
        dateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    }

    /**
     * 初始化加载图片
     *
     * @param displayExcess
     */
    private void initImageLoder(int displayExcess) {
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        // The decode target matches the on-screen box, so with EXACTLY scaling the bitmap is sized
        // for the view rather than for the full source.
        mImageSize = new ImageSize(displayExcess, (int) (displayExcess*IMAGE_RRATIO));
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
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
        // The position doubles as the id, since rows carry no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Only a freshly inflated row gets the shared layout params; recycled rows already
            // carry them.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_main_listview, null);
            holder.name = (TextView) convertView.findViewById(R.id.txt_main_name);
            holder.message = (TextView) convertView.findViewById(R.id.txt_main_message);
            holder.image = (ImageView) convertView.findViewById(R.id.img_main_image);
            holder.image.setLayoutParams(params);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        MainDateInfo info = data.get(position);
        // The stored image path is relative and is joined to the server base path.
        String imgUrl = "http://203.0.113.10:8080/wantfriedrice/"+info.getImageUrl();
        final ViewHolder holder1= holder;
        // A recycled row keeps only the image of its latest bind.
        holder.image.setTag(imgUrl);
        // Clears the previous row's picture so a recycled view does not show it while the new load
        // runs.
        holder.image.setImageDrawable(null);
        imageLoader.loadImage(imgUrl, mImageSize, options, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // loadImage is not bound to the view, so a late callback can arrive after the row
                // has been recycled. Such results are dropped when their URL no longer matches the
                // tag.
                if (imageUri.equals(holder1.image.getTag()))
                    holder1.image.setImageBitmap(loadedImage);
            }
        });
        holder.name.setText(info.getName());
        // An empty or null message shows the time (epoch milliseconds) as "MM月dd日 HH:mm" followed
        // by 购买.
        if (TextUtils.isEmpty(info.getMessage()))
            holder.message.setText(dateFormat.format(Long.valueOf(info.getTime())) + "购买");
        else
            holder.message.setText(info.getMessage());
        return convertView;
    }

    interface OnAdapterClickListener {
        public void adapterClickListener();

    }

    /**
     * 设置自己的点击事件
     * @param clickListener
     */
    public void setOnAdapterClickListener(OnAdapterClickListener clickListener){
        this.clickListener=clickListener;
    }

    /**
     * 自定义适配器使用到的一个内部类
     */
    class ViewHolder {
        TextView name;
        TextView message;
        ImageView image;
    }
}
