package com.elvalio.itelmobiledialer.util;

/**
 * Knows whether one of the app's screens has come to the front.
 */
public final class ActivityTracker {

	public static boolean visible;

	public static void activityResumed() {
		visible = true;
	}

	public static void activityLeft() {
		visible = false;
	}
}
