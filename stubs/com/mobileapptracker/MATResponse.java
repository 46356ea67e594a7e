// Stand-in for the MobileAppTracker SDK's response listener (the tracker SDK can't be had here).
package com.mobileapptracker;

public interface MATResponse {
}
