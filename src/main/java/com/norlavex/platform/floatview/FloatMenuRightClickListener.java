/*
 * When the right menu item is tapped, reads account_type from the first row of the PLAYER/LAST
 * join, closes the database, and hides the floating icon. It then opens the binding screen for a
 * quick-login account and the user center otherwise.
 */
package com.norlavex.platform.floatview;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.norlavex.platform.components.LoginType;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.usercenter.AGPBindAccountActivity;
import com.norlavex.platform.usercenter.AGPUserCenterActivity;

/**
 * 按钮右点击监听器
 */
final class FloatMenuRightClickListener implements View.OnClickListener {

	final FloatView owner;
	private final Context context;
	
	FloatMenuRightClickListener(FloatView owner, Context context) {
		super();
		this.owner = owner;
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		String loginType = null;
		
		// A new manager replaces the owner's one on every tap and is closed before the method
		// returns.
		owner.databaseManager = new AgpDatabaseManager(context);
		Cursor c = owner.databaseManager.queryPlayerWithLast();
		if ((c != null) && (c.moveToFirst())) {
			// Only the first joined row is read. With no LAST row, loginType stays null and the
			// user center opens.
			loginType = c.getString(c.getColumnIndex("account_type"));
		}
		
		if (c != null) {
			c.close();
		}
		
		owner.databaseManager.close();
		
		// 隐藏图标
		owner.hide(context);
		
		// 页面跳转
		if (String.valueOf(LoginType.Quick.ordinal()).equals(loginType)) {
			// account_type stores the ordinal as a decimal string, so it is compared with
			// String.valueOf of Quick's ordinal.
			context.startActivity(new Intent(context, AGPBindAccountActivity.class));
		} else {
			context.startActivity(new Intent(context, AGPUserCenterActivity.class));
		}
	}
	
}
