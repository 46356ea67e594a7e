/*
 * Retries unfinished purchases on a timer with growing delays. start schedules the first task
 * after 30 seconds; each run calls Beldelin.doUnFinishedPurchase and schedules the next delay from
 * the table until cancel is reached.
 */
package com.beldelin.platform.android;

import java.util.Timer;
import java.util.TimerTask;

public class BeldelinTimer {
	
	private static int taskIndex = 0;
	private static int[] delays = {30 * 1000, 60 * 1000, 2 * 60 * 1000, 3 * 60 * 1000, 5 * 60 * 1000,
								  10 * 60 * 1000, 20 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000, 120 * 60 * 1000};
	private static Timer timer = null;
	
	public static void start() {
		if(timer == null) {
			timer = new Timer();
			timer.schedule(new UnfinishedPurchaseTask(), delays[taskIndex]);
		}
	}
	
	public static void cancel() {
		if(timer != null) {
			timer.cancel();
			timer = null;
			taskIndex = 0;
		}
	}
	
	static final class UnfinishedPurchaseTask extends TimerTask {
		
		@Override
		public void run() {
			Beldelin.doUnFinishedPurchase();
			BeldelinUtil.logd(BeldelinTimer.class.getName(), taskIndex + " In BeldelinTimerTask.");
			taskIndex ++;
			// The run that follows the 60-minute delay at index 8 is the ninth and last: the index
			// becomes 9, so the timer is cancelled and the index reset.
			if(taskIndex > 8) {
				cancel();
			} else {
				if(timer != null) {
					timer.schedule(new UnfinishedPurchaseTask(), delays[taskIndex]);
				}
			}
			
		}
		
	}
}
