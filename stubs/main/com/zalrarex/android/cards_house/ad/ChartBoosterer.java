/*
 * Stand-in for the Chartboost interstitial wrapper: the ad network is a service that isn't
 * rebuilt here, so it shows nothing and goes on at once, as EmptyAd does. The location is kept.
 */
package com.zalrarex.android.cards_house.ad;

import android.app.Activity;

public class ChartBoosterer extends AdProvider {

	private String location;

	public ChartBoosterer(Activity activity, String location) {
		super(activity);
		this.location = location;
	}
}
