/*
 * Stand-in for the AdMob interstitial wrapper: the ad network is a service that isn't rebuilt
 * here, so it shows nothing and goes on at once, as EmptyAd does.
 */
package com.zalrarex.android.cards_house.ad;

import android.app.Activity;

public class AdMober extends AdProvider {

	public AdMober(Activity activity) {
		super(activity);
	}
}
