/*
 * Stand-in for the Chartboost ad SDK's Chartboost class, only the member the app calls. No ad is
 * ever shown here, so none consumes the Back key.
 */
package com.chartboost.sdk;

public final class Chartboost {

	public static boolean onBackPressed() {
		return false;
	}
}
