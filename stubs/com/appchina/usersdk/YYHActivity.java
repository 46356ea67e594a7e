// Stand-in for the AppChina login and account-centre screens (the partner SDK can't be had
// here). Opened for login, it answers the pending login at once with the signed-in account.
package com.appchina.usersdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Random;
import java.util.UUID;

public class YYHActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("AppChina");
		setContentView(text);
		CallBackListener listener = AccountManager.pendingLogin;
		if (getIntent().getBooleanExtra("login", false) && listener != null) {
			AccountManager.pendingLogin = null;
			SharedPreferences prefs = getSharedPreferences("appchina_account", MODE_PRIVATE);
			if (!prefs.contains("userId")) {
				prefs.edit().putString("userId", String.valueOf(100000 + new Random().nextInt(900000)))
						.commit();
			}
			Account account = new Account();
			account.userId = prefs.getString("userId", "");
			account.ticket = UUID.randomUUID().toString();
			listener.onLoginSuccess(this, account);
		}
	}
}
