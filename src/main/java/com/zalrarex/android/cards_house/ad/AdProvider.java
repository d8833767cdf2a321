package com.zalrarex.android.cards_house.ad;

import android.app.Activity;

import com.zalrarex.android.cards_house.DurakGameActivity;
import com.zalrarex.android.cards_house.LotteryActivity;
import com.zalrarex.android.cards_house.abstracts.AGameActivity;

/**
 * Shows an interstitial between games and, once it is closed or none is shown, goes on the way
 * the callers' no-ad branches do: a reset target resets the activity, otherwise it is killed.
 */
public abstract class AdProvider {

	public enum TargetEnum {
		EXIT, RESET
	}

	protected Activity activity;
	protected TargetEnum target = TargetEnum.EXIT;

	protected AdProvider(Activity activity) {
		this.activity = activity;
	}

	public void setTarget(TargetEnum target) {
		this.target = target;
	}

	public void displayAd() {
		afterAd();
	}

	/** The activity's own next step after the ad, on the calling thread. */
	protected void afterAd() {
		Activity activity = this.activity;
		boolean reset = target == TargetEnum.RESET;
		if (activity instanceof AGameActivity) {
			if (reset)
				((AGameActivity) activity).reset();
			else
				((AGameActivity) activity).kill_me();
		} else if (activity instanceof DurakGameActivity) {
			if (reset)
				((DurakGameActivity) activity).reset();
			else
				((DurakGameActivity) activity).kill_me();
		} else if (activity instanceof LotteryActivity) {
			((LotteryActivity) activity).kill_me();
		}
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void releaseContext() {
		activity = null;
	}
}
