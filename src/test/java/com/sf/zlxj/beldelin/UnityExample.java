/*
 * Runs one whole Unity session on SFActivity (init, login through the AppChina screen, server id,
 * role info, pay, quit) against a BeldelinServerStub, and prints each message Unity gets as
 * object.method("message"). It borrows setMetaData and received from SFActivityTest. After each
 * step, show waits for that step's answer, prints everything gathered since the last step and
 * clears the list, so each block of output belongs to one step.
 */
package com.sf.zlxj.beldelin;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.appchina.usersdk.YYHActivity;
import com.beldelin.server.BeldelinServerStub;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start example (mvn -q test -Dtest=UnityExample): SFActivity on Robolectric, with the server
 * stand-in on loopback, called as Unity calls it; prints every message Unity receives. The
 * device's part (the sign-in screen, the exit dialog's button) is done here too.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	/** Waits until Unity has received method, then prints what it received. */
	private static void show(String method) throws InterruptedException {
		// received idles the main looper on each round; after 500 rounds of 20 ms it stops waiting
		// and prints whatever came, without failing.
		for (int i = 0; i < 500 && SFActivityTest.received(method).isEmpty(); i++) {
			Thread.sleep(20);
		}
		synchronized (UnityPlayer.messages) {
			for (String[] m : UnityPlayer.messages) {
				System.out.println(m[0] + "." + m[1] + "(\"" + m[2] + "\")");
			}
			UnityPlayer.messages.clear();
		}
	}

	@Test
	public void run() throws Exception {
		BeldelinServerStub server = new BeldelinServerStub();
		SFActivityTest.setMetaData("Beldelin.serverUrl", server.url());
		SFActivity activity = Robolectric.buildActivity(SFActivity.class).setup().get();
		activity.init();
		show("OnSDKInit");
		activity.login();
		// Creating the AppChina screen from the started intent plays the device's part and answers
		// the pending login.
		Robolectric.buildActivity(YYHActivity.class,
				shadowOf(activity).getNextStartedActivity()).create();
		show("OnSDKLogin");
		activity.setServerId("1");
		activity.setRoleInfo("# 1#r1#Ann#5#3#Zone#2#100#Guild");
		activity.pay("cp-1", "3", 600, 1);
		show("OnSDKPay");
		activity.quit();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		show("OnSDKQuit");
		server.stop();
	}
}
