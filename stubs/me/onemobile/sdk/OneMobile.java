// Stand-in for the OneMobile SDK (sign-in and billing are not rebuilt). login answers this device's
// OneMobile account (see PartnerSdk), signed in with a OneMobile account (auth type "1") unless a
// test's own call to signInWithGameAccountForTest made it a game account (auth type "4", name and
// password). purchase opens the payment screen, which answers cancelled (0) unless a test's own
// call to PartnerSdk.setPaidForTest("onemobile", true) made it answer paid (400, with order_id).
package me.onemobile.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beldelin.partner.PartnerSdk;

import me.onemobile.sdk.bean.AuthInfo;

public class OneMobile {
	public static final int REQUEST_PURCHASE = 0x0e0e;
	private static String gameName;
	private static String gamePass;
	private static boolean signedIn;

	public static void signInWithGameAccountForTest(String name, String pass) {
		gameName = name;
		gamePass = pass;
	}

	public static void logout(Context context) {
		signedIn = false;
	}

	public static void login(Activity activity, LoginListener listener) {
		PartnerSdk.Account account = PartnerSdk.signIn(activity, "onemobile");
		signedIn = true;
		AuthInfo info = gameName == null ? new AuthInfo("1", account.uid, "")
				: new AuthInfo("4", gameName, gamePass);
		listener.onSucceeded(account.uid, account.token, info);
	}

	public static void purchase(Activity activity, String appOrder, String productName, int price) {
		activity.startActivityForResult(new Intent(activity, PayActivity.class)
				.putExtra("appOrder", appOrder).putExtra("productName", productName)
				.putExtra("price", price).putExtra("signedIn", signedIn), REQUEST_PURCHASE);
	}

	/** OneMobile's payment screen. */
	public static class PayActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent request = getIntent();
			String appOrder = request.getStringExtra("appOrder");
			if (request.getBooleanExtra("signedIn", false) && PartnerSdk.pay("onemobile", appOrder,
					request.getStringExtra("productName"), request.getIntExtra("price", 0))) {
				setResult(400, new Intent().putExtra("order_id", appOrder.substring(appOrder.indexOf("___") + 3)));
			} else {
				setResult(0);
			}
			finish();
		}
	}
}
