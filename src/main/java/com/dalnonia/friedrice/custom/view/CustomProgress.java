/*
 * Builds and shows a modal spinner dialog in one call through the static show factory, which is
 * the only way to get one because the constructor is private.
 */
package com.dalnonia.friedrice.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalnonia.friedrice.R;

/**
 * 转圈的等待对话框
 */
public class CustomProgress extends Dialog {

    private CustomProgress(Context context) {
        super(context, R.style.Custom_Progress);
    }

    /**
     * 显示等待对话框
     *
     * @param message        提示文字，为空时不显示
     * @param cancelable     能否按返回键取消
     * @param cancelListener 取消时的回调，可以为 null
     */
    public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
            OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context);
        dialog.setContentView(R.layout.progress_dialog_circle_layout);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.message);
        // TextUtils.isEmpty is true for null as well as a zero-length message, and either case
        // hides the message view.
        if (TextUtils.isEmpty(message)) {
            txtMessage.setVisibility(View.GONE);
        } else {
            txtMessage.setText(message);
        }
        // 转圈的图片（动画背景）开始转动
        Drawable spinner = dialog.findViewById(R.id.spinnerImageView).getBackground();
        // The background is started only when it is Animatable, such as an AnimationDrawable; any
        // other drawable stays still.
        if (spinner instanceof Animatable) {
            ((Animatable) spinner).start();
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
