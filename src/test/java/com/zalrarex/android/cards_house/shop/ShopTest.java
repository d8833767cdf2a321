/*
 * Opens the shop from the main menu and swaps its billing helper for one that records each
 * purchase request and its disposal. It then taps the three buy buttons. The test checks that each
 * SKU was asked for with its payload, that no money, coins or ad-free status was given, and that
 * Back disposes of the helper.
 */
package com.zalrarex.android.cards_house.shop;

import android.app.Activity;
import android.content.Intent;

import com.zalrarex.android.cards_house.MainActivity;
import com.zalrarex.android.cards_house.ShopActivity;
import com.zalrarex.android.cards_house.billing.CardelloBilling;
import com.zalrarex.android.cards_house.billing.IabHelper;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.device.Device;
import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.main.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The shop opened from the menu: real-money items go through the billing stand-in, unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class, qualifiers = Screen.QUALIFIERS)
public class ShopTest {

	/** The stand-in as it is, noting what it was asked. */
	static class AskedHelper extends IabHelper {
		/**
		 * Each entry is the SKU and the extra data, in call order.
		 */
		final List<String> asked = new ArrayList<>();
		boolean disposed;

		AskedHelper(Activity activity) {
			super(activity, "");
		}

		@Override
		public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
			asked.add(sku + " " + extraData);
			// The inherited answer still reaches the listener, so the shop's purchase flow runs to
			// its end.
			super.launchPurchaseFlow(act, sku, requestCode, listener, extraData);
		}

		@Override
		public void dispose() {
			disposed = true;
			super.dispose();
		}
	}

	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> controller : opened)
			controller.pause().stop().destroy();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		Device.waitFor(300);
		return controller.get();
	}

	@Test
	public void aPurchaseGoesThroughBillingUnpaidAndGivesNothing() {
		Device.prepare();
		MainActivity menu = open(MainActivity.class, null);
		// The menu's shop button.
		Screen.tap(menu, 50, 592);
		Device.waitFor(800);
		ShopActivity shop = open(ShopActivity.class, Screen.startedIntent());
		ShopDrawer drawer = ((Shop) shop.display.getGame()).getDrawer();
		assertTrue("nothing is owned, so every item is offered", drawer.showBuyButtonFlags.isEmpty());
		AskedHelper helper = new AskedHelper(shop);
		// Swapped in after setup, so setup and the inventory query went through the helper the
		// activity made; only later purchases and disposal are recorded.
		shop.cardelloBilling.mHelper = helper;

		// A buy button answers from its middle line down.
		Screen.tap(shop, 315, 185);
		// The second and third buttons, after the ad-free one at 185: 5K money, then 25 coins.
		Screen.tap(shop, 315, 260);
		Screen.tap(shop, 315, 332);
		// With no known user, the payload is unknown_user_ followed by the SKU.
		assertEquals(Arrays.asList(CardelloBilling.SKU_AD_FREE + " unknown_user_" + CardelloBilling.SKU_AD_FREE,
				CardelloBilling.SKU_MONEY_5K + " unknown_user_" + CardelloBilling.SKU_MONEY_5K,
				CardelloBilling.SKU_COINS_25 + " unknown_user_" + CardelloBilling.SKU_COINS_25), helper.asked);
		// A cancelled purchase must leave neither the wait curtain nor the instruction showing.
		assertFalse("the wait curtain is lifted", drawer.darkCurtain);
		assertFalse(drawer.drawInstruction);
		DbLink db = new DbLink(RuntimeEnvironment.getApplication());
		assertEquals(0, db.getGameMoney());
		assertEquals(0, db.getCoins());
		assertFalse(db.isAdFreeBuyed());
		assertFalse(shop.cardelloBilling.adFreeBool);

		Screen.back(shop);
		Device.waitFor(800);
		assertTrue("back returns", shop.isFinishing());
		assertTrue("billing is let go", helper.disposed);
	}
}
