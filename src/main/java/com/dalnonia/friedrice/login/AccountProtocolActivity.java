/*
 * Shows the account protocol screen by setting its layout as the content of a SwipeBackActivity
 * subclass when the activity is created.
 */
package com.dalnonia.friedrice.login;

import android.os.Bundle;

import com.dalnonia.friedrice.R;

import name.teze.layout.lib.SwipeBackActivity;

public class AccountProtocolActivity extends SwipeBackActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_protocol);
	}
}
