// Stand-in for the AppChina floating tool bar (the partner SDK can't be had here): it only keeps
// whether it is shown.
package com.appchina.usersdk;

import android.app.Activity;

public class YYHToolBar {
	public boolean shown;

	public YYHToolBar(Activity activity, int position, int x, int y, boolean hideOnExit,
			AccountCenterListener centerListener, boolean showShop,
			AccountCenterOpenShopListener shopListener, boolean showCenter) {
	}

	public void show() {
		shown = true;
	}

	public void hide() {
		shown = false;
	}
}
