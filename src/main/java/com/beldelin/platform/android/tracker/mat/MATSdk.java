/*
 * Wraps one static MobileAppTracker that callers use to report install, open, registration,
 * purchase and custom events. newTracker must run first, because it stores the tracker that every
 * other method reads. Until it has run, each method does nothing. Each method repeats the
 * Class.forName lookup and swallows ClassNotFoundException, so it returns quietly when the class
 * cannot be found.
 */
package com.beldelin.platform.android.tracker.mat;

import android.app.Activity;
import android.content.Context;

import com.mobileapptracker.MATResponse;
import com.mobileapptracker.MobileAppTracker;

public class MATSdk {
	/**
	 * Shared by all methods. It is null until newTracker builds a tracker, and each later
	 * newTracker call replaces it.
	 */
	private static MobileAppTracker tracker = null;
	/**
	 * If the lookup throws ClassNotFoundException, the field is left unchanged, so the returned
	 * value may be null or a tracker built by an earlier call.
	 */
	public static final MobileAppTracker newTracker(final Context context,
			final String advertiserId, final String conversionKey,
			final boolean debug) {
		try {
			if (null != Class.forName("com.mobileapptracker.MobileAppTracker")) {
				tracker = new MobileAppTracker(context, advertiserId,
						conversionKey);
				// In debug mode the tracker lets duplicate events through and runs in its own
				// debug mode, so repeated test events are still sent.
				if (debug) {
					tracker.setAllowDuplicates(true);
					tracker.setDebugMode(true);
				}
			}
		} catch (ClassNotFoundException e) {
		}
		return tracker;
	}

	/**
	 * The event name goes to the tracker unchanged. trackRegist, trackPurchase and activityStart
	 * use this same action call with the fixed names "registration", "purchase" and "open".
	 */
	public static final void trackAction(final String event) {
		try {
			if (null != Class.forName("com.mobileapptracker.MobileAppTracker")&&tracker!=null) {
				tracker.trackAction(event);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	public static final void trackRegist() {
		try {
			if (null != Class.forName("com.mobileapptracker.MobileAppTracker")&&tracker!=null) {
				tracker.trackAction("registration");
			}
		} catch (ClassNotFoundException e) {
		}
	}
	public static final void trackPurchase(Double revenue,String currency) {
		try {
			if (null != Class.forName("com.mobileapptracker.MobileAppTracker")&&tracker!=null) {
				tracker.trackAction("purchase", revenue, currency);
			}
		} catch (ClassNotFoundException e) {
		}
	}
	
	public static final void trackInstall(Context context) {
		try {
			if (null != Class.forName("com.mobileapptracker.MobileAppTracker")&&tracker!=null) {
				tracker.trackInstall(context);
			}
		} catch (ClassNotFoundException e) {
		}
	}
	
	public static final void setMATResponse(final MATResponse response) {
		try {
			if (null != Class.forName("com.mobileapptracker.MobileAppTracker")&&tracker!=null) {
				tracker.setMATResponse(response);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	/**
	 * Sets the calling package as the event referrer before logging "open", so the open event
	 * carries that referrer.
	 */
	public static final void activityStart(Activity context) {
		try {
			if (null != Class.forName("com.mobileapptracker.MobileAppTracker")&&tracker!=null) {
				tracker.setEventReferrer(context.getCallingPackage());
				tracker.trackAction("open");
			}
		} catch (ClassNotFoundException e) {
		}
	}

}
