/*
 * Runs one TimerTask at a time on its own Timer, either once after a delay (Constant.TIMEOUT by
 * default) or repeatedly. Every start first calls stopTimer, which cancels and clears both the old
 * Timer and the old task.
 */
package com.elnolor.ecosphere.common;

import java.util.Timer;
import java.util.TimerTask;

public class TimeoutTimer {

	private Timer timer = null;
	private TimerTask myTimerTask = null;

	public void startTimer(TimerTask timeTask) {
		startTimer(timeTask, Constant.TIMEOUT);
	}

	/**
	 * Start the timer
	 * 
	 * @param timeTask
	 * @param time
	 *            : in milliseconds.
	 */
	public void startTimer(TimerTask timeTask, int time) {
		
		// stopTimer has just nulled both fields, so the task always comes from the argument and a
		// new Timer is always created. A TimerTask can be scheduled only once, so passing one that
		// was scheduled or cancelled before makes schedule throw IllegalStateException.
		stopTimer();
		if(myTimerTask == null) {
			myTimerTask = timeTask;
		} else {
			myTimerTask.cancel();
		}
		
		if(timer != null) {
			timer.schedule(myTimerTask, time);
		} else {
			timer = new Timer();
			timer.schedule(myTimerTask, time);
		}
	}
	
	public void startTimer(TimerTask timeTask, int time, int per) {
		
		stopTimer();
		if(myTimerTask == null) {
			myTimerTask = timeTask;
		} else {
			myTimerTask.cancel();
		}
		
		if(timer != null) {
			// Fixed-delay repetition: the first run comes after time ms, and later runs follow per
			// ms after the previous one.
			timer.schedule(myTimerTask, time, per);
		} else {
			timer = new Timer();
			timer.schedule(myTimerTask, time, per);
		}
	}
	

	/**
	 * Stop the timer
	 */
	public void stopTimer() {
		if(timer != null) {
			// A cancelled Timer ends its thread and cannot schedule again, so the field is cleared
			// for the next start to replace it.
			timer.cancel();
			timer = null;
		}
		
		if(myTimerTask != null) {
			myTimerTask.cancel();
			myTimerTask = null;
		}
	}
}
