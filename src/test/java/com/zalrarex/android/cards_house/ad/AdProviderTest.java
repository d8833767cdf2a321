/*
 * Checks how an ad provider hands control back to its activity after displayAd: with the RESET
 * target it calls reset, and with no target it closes the activity. The nested activity subclasses
 * override reset and kill_me only to record those calls, either as a count or as words appended to
 * a string, so a test can assert both which calls happened and their order. One test also shows
 * that a stored ad_free purchase makes the activity choose EmptyAd as its provider.
 */
package com.zalrarex.android.cards_house.ad;

import com.zalrarex.android.cards_house.DurakGameActivity;
import com.zalrarex.android.cards_house.InfoActivity;
import com.zalrarex.android.cards_house.LotteryActivity;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.device.Device;
import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.main.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** After a game the ad provider goes on the way the game's no-ad branch does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class, qualifiers = Screen.QUALIFIERS)
public class AdProviderTest {

	/** A game screen of the AGameActivity kind that counts its resets. */
	public static class GameScreen extends InfoActivity {
		/**
		 * Stays 0 unless a provider calls reset on this activity.
		 */
		int resets;

		@Override
		public void reset() {
			resets++;
		}
	}

	public static class Durak extends DurakGameActivity {
		/**
		 * Each recorded call appends a word and a space, so a whole sequence such as "kill reset "
		 * is checked with one assertEquals.
		 */
		String done = "";

		@Override
		public void reset() {
			done += "reset ";
		}

		@Override
		public void kill_me() {
			done += "kill ";
		}
	}

	public static class Lottery extends LotteryActivity {
		String done = "";

		@Override
		public void kill_me() {
			done += "kill ";
		}
	}

	@Test
	public void theActivitysProviderResetsOrClosesTheGame() {
		Device.prepare();
		ActivityController<GameScreen> controller = Robolectric.buildActivity(GameScreen.class).setup();
		GameScreen game = controller.get();
		AdProvider ads = game.adProvider;
		// With no ad_free purchase stored, the activity's provider must be one of these two kinds.
		assertTrue(ads instanceof AdMober || ads instanceof ChartBoosterer);
		// Sets the RESET target before displaying, so the provider resets the game once and leaves
		// the activity running.
		ads.setTarget(AdProvider.TargetEnum.RESET);
		ads.displayAd();
		assertEquals(1, game.resets);
		assertFalse(game.isFinishing());

		ActivityController<GameScreen> closing = Robolectric.buildActivity(GameScreen.class).setup();
		GameScreen other = closing.get();
		// No target is set on this second provider, so it closes its activity.
		other.adProvider.displayAd();
		assertTrue("without a target the game closes", other.isFinishing());
		// Once the activity has closed, a later RESET display no longer reaches reset, and the
		// count stays 0.
		other.adProvider.setTarget(AdProvider.TargetEnum.RESET);
		other.adProvider.displayAd();
		assertEquals("closing released the provider", 0, other.resets);
		closing.pause().stop().destroy();
		controller.pause().stop().destroy();
	}

	@Test
	public void anAdFreePurchaseGivesTheEmptyAd() {
		Device.prepare();
		// The purchase is written before the activity is built, so the activity finds it when it
		// chooses its provider.
		new DbLink(RuntimeEnvironment.getApplication()).setPurchase("ad_free", true);
		ActivityController<GameScreen> controller = Robolectric.buildActivity(GameScreen.class).setup();
		assertTrue(controller.get().adProvider instanceof EmptyAd);
		controller.pause().stop().destroy();
	}

	@Test
	public void everyKindOfActivityGoesOnItsOwnWay() {
		// Built with get() only, so no lifecycle runs; the providers are created by hand and act
		// directly on the recording overrides.
		Durak durak = Robolectric.buildActivity(Durak.class).get();
		// With no target, AdMober calls kill_me and logs "kill ". ChartBoosterer with RESET then
		// logs "reset ", so the order is fixed in the string.
		new AdMober(durak).displayAd();
		AdProvider reset = new ChartBoosterer(durak, "Game Over");
		reset.setTarget(AdProvider.TargetEnum.RESET);
		reset.displayAd();
		assertEquals("kill reset ", durak.done);

		Lottery lottery = Robolectric.buildActivity(Lottery.class).get();
		// Even with the RESET target, EmptyAd on the lottery screen reaches only kill_me.
		AdProvider ads = new EmptyAd(lottery);
		ads.setTarget(AdProvider.TargetEnum.RESET);
		ads.displayAd();
		assertEquals("the lottery has no reset", "kill ", lottery.done);
	}
}
