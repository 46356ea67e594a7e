// Stand-in for the MobileAppTracker SDK (the tracker service can't be had here): it records
// each call it is sent, in order, in events.
package com.mobileapptracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {
	public final List<String> events = new ArrayList<String>();
	public MATResponse response;

	public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
		events.add("new " + advertiserId + " " + conversionKey);
	}

	public void setAllowDuplicates(boolean allow) {
		events.add("allowDuplicates " + allow);
	}

	public void setDebugMode(boolean debug) {
		events.add("debugMode " + debug);
	}

	public void setEventReferrer(String referrer) {
		events.add("referrer " + referrer);
	}

	public void setMATResponse(MATResponse response) {
		this.response = response;
	}

	public void trackAction(String event) {
		events.add("action " + event);
	}

	public void trackAction(String event, double revenue, String currency) {
		events.add("action " + event + " " + revenue + " " + currency);
	}

	public void trackInstall(Context context) {
		events.add("install");
	}
}
