/*
 * Presents a six-digit numeric keypad in a PopupWindow shown at the bottom of a parent view. Digit
 * keys append to a shared StringBuilder capped at six characters. The delete key removes its last
 * character, and the cancel key dismisses the window and empties it. After each key that changes
 * state, the builder is drawn into six display slots as digits or asterisks depending on the
 * password flag, and a registered listener receives the content while it is non-empty. An Activity
 * constructor must build the view before setPassword, setPromptContent or the key handlers can
 * touch the slots.
 */
package com.dalnonia.friedrice.payPassword;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnonia.friedrice.R;

public class PasswordInputPopupWindow extends PopupWindow implements OnClickListener {
	// 输入每一组数字的TextView
	private TextView txtGroupNum1, txtGroupNum2, txtGroupNum3, txtGroupNum4, txtGroupNum5, txtGroupNum6;
	// 输入分组数字的StringBuilder
	private StringBuilder groupNumber = new StringBuilder();
	// 输入提示
	private TextView txtInputDialog;
	//输入框的类型
	private boolean isPassword;
	/**
	 * Receives the full input after each change that leaves at least one digit; it is not called
	 * when the input becomes empty.
	 */
	private OnInputContentChangeListener contentChangeListener;
	
	private Button btnForgetPwd;

	// 清空组数显示的数字
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			txtGroupNum1.setText(null);
			txtGroupNum2.setText(null);
			txtGroupNum3.setText(null);
			txtGroupNum4.setText(null);
			txtGroupNum5.setText(null);
			txtGroupNum6.setText(null);
		}
	};

	/**
	 * Builds no content view, so every view field stays null and only the Activity constructors
	 * give a usable keypad.
	 */
	public PasswordInputPopupWindow() {
	}

	/**
	 * Defaults to a focusable window that a touch outside it can dismiss.
	 */
	public PasswordInputPopupWindow(Activity context) {
		this(context, true);
	}

	public PasswordInputPopupWindow(Activity context, boolean isOutsideTouchable) {
		// 获取自定义键盘View
		LinearLayout addGroupView = (LinearLayout) context.getLayoutInflater()
				.inflate(R.layout.pop_vegetable_add_group, null);
		// 初始化文本数据
		initAddGroupView(addGroupView);
		this.setContentView(addGroupView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.update();
		// Focusable plus outside-touchable with a non-null background lets a touch outside the
		// window close it; with false the window keeps PopupWindow's defaults.
		if (isOutsideTouchable) {
			// 设置此参数获得焦点，否则无法点击
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setBackgroundDrawable(new BitmapDrawable());
		}
	}

	/**
	 * 在父控件底部显示
	 */
	public void showPopupWindow(View parent) {
		// Offsets of zero place the window flush against the bottom edge of the parent's window.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 清除输入框中的数据
	 */
	public void clearInputContent() {
		System.err.println("进来了");
		// Empties the typed digits without notifying the listener, because the slots are blanked
		// through the handler rather than through setGroupNumberInputString.
		groupNumber.delete(0, groupNumber.length());
		handler.sendEmptyMessage(0);
	}

	/**
	 * 设置输入框的提示内容
	 */
	public void setPromptContent(String promptContent){
		// A null prompt leaves the current prompt text unchanged.
		if(promptContent != null){
			txtInputDialog.setText(promptContent);
		}
	}
	
	/**
	 * 获取忘记密码按钮
	 */
	public Button getForgetPwdButton(){
		return btnForgetPwd;
	}
	
	/*
	 * 定制软键盘各种UI
	 */

	private void initAddGroupView(LinearLayout addGroupView) {
		groupNumber.delete(0, groupNumber.length());
		// 软件键盘0-9
		TextView txtNumKey0 = (TextView) addGroupView.findViewById(R.id.txt_input_soft_key_0);
		TextView txtNumKey1 = (TextView) addGroupView.findViewById(R.id.txt_input_soft_key_1);
		TextView txtNumKey2 = (TextView) addGroupView.findViewById(R.id.txt_input_soft_key_2);
		TextView txtNumKey3 = (TextView) addGroupView.findViewById(R.id.txt_input_soft_key_3);
		TextView txtNumKey4 = (TextView) addGroupView.findViewById(R.id.txt_input_soft_key_4);
		TextView txtNumKey5 = (TextView) addGroupView.findViewById(R.id.txt_input_soft_key_5);
		TextView txtNumKey6 = (TextView) addGroupView.findViewById(R.id.txt_input_soft_key_6);
		TextView txtNumKey7 = (TextView) addGroupView.findViewById(R.id.txt_input_soft_key_7);
		TextView txtNumKey8 = (TextView) addGroupView.findViewById(R.id.txt_input_soft_key_8);
		TextView txtNumKey9 = (TextView) addGroupView.findViewById(R.id.txt_input_soft_key_9);
		// 软件键盘删除
		TextView txtNumKeyDelete = (TextView) addGroupView.findViewById(R.id.txt_input_soft_key_delete);
		// 软件键盘收起
		TextView txtNumKeyCancel = (TextView) addGroupView.findViewById(R.id.txt_input_soft_key_cancel);
		// 输入分组的数字
		txtGroupNum1 = (TextView) addGroupView.findViewById(R.id.txt_group_number_input_1);
		txtGroupNum2 = (TextView) addGroupView.findViewById(R.id.txt_group_number_input_2);
		txtGroupNum3 = (TextView) addGroupView.findViewById(R.id.txt_group_number_input_3);
		txtGroupNum4 = (TextView) addGroupView.findViewById(R.id.txt_group_number_input_4);
		txtGroupNum5 = (TextView) addGroupView.findViewById(R.id.txt_group_number_input_5);
		txtGroupNum6 = (TextView) addGroupView.findViewById(R.id.txt_group_number_input_6);
		//输入提示
		txtInputDialog = (TextView) addGroupView.findViewById(R.id.txt_input_dialog);
		//忘记密码
		btnForgetPwd = (Button) addGroupView.findViewById(R.id.btn_forget_pay_pwd);
		// 设置点击监听
		txtNumKey0.setOnClickListener(this);
		txtNumKey1.setOnClickListener(this);
		txtNumKey2.setOnClickListener(this);
		txtNumKey3.setOnClickListener(this);
		txtNumKey4.setOnClickListener(this);
		txtNumKey5.setOnClickListener(this);
		txtNumKey6.setOnClickListener(this);
		txtNumKey7.setOnClickListener(this);
		txtNumKey8.setOnClickListener(this);
		txtNumKey9.setOnClickListener(this);
		txtNumKeyDelete.setOnClickListener(this);
		txtNumKeyCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Length is read once before the switch, so the six-digit cap is checked against the
		// content as it was when the key was pressed.
		int length = groupNumber.length();
		switch (v.getId()) {
		case R.id.txt_input_soft_key_0:
			// At six digits a further digit key returns early, skipping the redraw and the
			// listener call; for example, typing 1234567 keeps 123456.
			if (length != 6) {
				groupNumber.append("0");
			} else {
				return;
			}
			break;
		case R.id.txt_input_soft_key_1:
			if (length != 6) {
				groupNumber.append("1");
			} else {
				return;
			}
			break;
		case R.id.txt_input_soft_key_2:
			if (length != 6) {
				groupNumber.append("2");
			} else {
				return;
			}
			break;
		case R.id.txt_input_soft_key_3:
			if (length != 6) {
				groupNumber.append("3");
			} else {
				return;
			}
			break;
		case R.id.txt_input_soft_key_4:
			if (length != 6) {
				groupNumber.append("4");
			} else {
				return;
			}
			break;
		case R.id.txt_input_soft_key_5:
			if (length != 6) {
				groupNumber.append("5");
			} else {
				return;
			}
			break;
		case R.id.txt_input_soft_key_6:
			if (length != 6) {
				groupNumber.append("6");
			} else {
				return;
			}
			break;
		case R.id.txt_input_soft_key_7:
			if (length != 6) {
				groupNumber.append("7");
			} else {
				return;
			}
			break;
		case R.id.txt_input_soft_key_8:
			if (length != 6) {
				groupNumber.append("8");
			} else {
				return;
			}
			break;
		case R.id.txt_input_soft_key_9:
			if (length != 6) {
				groupNumber.append("9");
			} else {
				return;
			}
			break;
		case R.id.txt_input_soft_key_cancel:
			// Dismissing also empties the input, and the redraw below then blanks all slots; if
			// the window is not showing, the input is kept.
			if (isShowing()) {
				dismiss();
				groupNumber.delete(0, groupNumber.length());
			}
			break;
		case R.id.txt_input_soft_key_delete:
			// Delete on empty input changes nothing but still redraws; deleting from one digit to
			// none blanks the slots without calling the listener.
			if (length != 0) {
				System.err.println(length);
				groupNumber.deleteCharAt(groupNumber.length() - 1);
			}
			break;
		}
		// Reached by every key except a digit pressed at the cap, so the slots are redrawn from
		// the builder's current content.
		setGroupNumberInputString(groupNumber);
	}

	/*
	 * 设置Dialog组数显示
	 */
	private void setGroupNumberInputString(StringBuilder groupNumber) {
		if (groupNumber != null) {
			int length = groupNumber.length();
			if (length == 7) {
				// 防止TextView越界
				System.err.println(length);
			} else {
				// The listener is told before the slots update, and only for non-empty content.
				if(length > 0 && contentChangeListener != null){
					contentChangeListener.onInputContentChangeListener(groupNumber.toString());
				}
				// Length 0 blanks all slots; it is a separate if from the chain below, which
				// handles lengths 1 to 6.
				if (length == 0) {
					// 默认显示
					txtGroupNum1.setText(null);
					txtGroupNum2.setText(null);
					txtGroupNum3.setText(null);
					txtGroupNum4.setText(null);
					txtGroupNum5.setText(null);
					txtGroupNum6.setText(null);
				}
				if (length == 1) {
					// Slot n shows character n-1: for length 3, charAt(length - 3) is index 0, so
					// input 482 fills slots 1 to 3 with 4, 8 and 2 (or three asterisks when
					// isPassword is set) and blanks slots 4 to 6.
					txtGroupNum1.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 1)));
					txtGroupNum2.setText(null);
					txtGroupNum3.setText(null);
					txtGroupNum4.setText(null);
					txtGroupNum5.setText(null);
					txtGroupNum6.setText(null);
				} else

				if (length == 2) {
					txtGroupNum1.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 2)));
					txtGroupNum2.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 1)));
					txtGroupNum3.setText(null);
					txtGroupNum4.setText(null);
					txtGroupNum5.setText(null);
					txtGroupNum6.setText(null);
				}

				else if (length == 3) {
					txtGroupNum1.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 3)));
					txtGroupNum2.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 2)));
					txtGroupNum3.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 1)));
					txtGroupNum4.setText(null);
					txtGroupNum5.setText(null);
					txtGroupNum6.setText(null);
				}

				else if (length == 4) {
					txtGroupNum1.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 4)));
					txtGroupNum2.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 3)));
					txtGroupNum3.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 2)));
					txtGroupNum4.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 1)));
					txtGroupNum5.setText(null);
					txtGroupNum6.setText(null);
				}

				else if (length == 5) {
					txtGroupNum1.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 5)));
					txtGroupNum2.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 4)));
					txtGroupNum3.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 3)));
					txtGroupNum4.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 2)));
					txtGroupNum5.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 1)));
					txtGroupNum6.setText(null);
				}

				else if (length == 6) {
					txtGroupNum1.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 6)));
					txtGroupNum2.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 5)));
					txtGroupNum3.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 4)));
					txtGroupNum4.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 3)));
					txtGroupNum5.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 2)));
					txtGroupNum6.setText(isPassword ? "*" : String.valueOf(groupNumber.charAt(length - 1)));
				}

			}
		}
	}
	
	/**
	 * 用于外部监听输入框的内容发生变化，再根据输入内容的长度做出一定的判断操作
	 */
	public void setOnInputContentChangeListener(OnInputContentChangeListener contentChangeListener){
		this.contentChangeListener = contentChangeListener;
	}
	
	/**
	 * isPassword starts false, so digits are shown until this is called with true; passing false
	 * later does not hide the forget-password button again.
	 */
	public void setPassword(boolean isPassword){
		this.isPassword = isPassword;
		if(isPassword){
			btnForgetPwd.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 输入内容发生变化时回调，用以监听输入框的变化
	 */
	public interface OnInputContentChangeListener{
		/**
		 * Receives the whole current input, from one to six digit characters.
		 */
		void onInputContentChangeListener(String content);
	}

}
