package com.zalrarex.android.cards_house.ad;

import android.app.Activity;

/**
 * The ad-free provider: shows nothing and goes on at once.
 */
public class EmptyAd extends AdProvider {

	public EmptyAd(Activity activity) {
		super(activity);
	}
}
