/*
 * Replaces the shop activity's billing helper with PaidHelper, a store that answers each purchase,
 * consume and inventory query at once with an OK result. This lets buy() run its whole path before
 * it returns. The tests read the outcome through the DbLink held by the billing object and through
 * flags on the shop's drawer. A purchase is credited only when its payload matches the one the
 * billing expects. PaidHelper echoes the extraData that billing passes unless its payload field is
 * set.
 */
package com.zalrarex.android.cards_house.billing;

import android.app.Activity;

import com.zalrarex.android.cards_house.ShopActivity;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.device.Device;
import com.zalrarex.android.cards_house.main.Main.GameEnum;
import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.main.Screen;
import com.zalrarex.android.cards_house.shop.Shop;
import com.zalrarex.android.cards_house.shop.ShopDrawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What CardelloBilling gives for a store answer. The store here answers "paid", which only this
 * test's helper does; the app's own stand-in always answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class, qualifiers = Screen.QUALIFIERS)
public class CardelloBillingTest {

	/**
	 * Each override calls its listener synchronously with BILLING_RESPONSE_RESULT_OK, so no store
	 * round trip is involved.
	 */
	static class PaidHelper extends IabHelper {
		/**
		 * When null, the returned purchase carries the billing's own extraData and so matches.
		 * Setting it makes every later purchase carry that foreign payload instead.
		 */
		String payload;
		/**
		 * Returned by every inventory query; tests fill its purchases map first.
		 */
		final Inventory owned = new Inventory();

		PaidHelper(Activity activity) {
			super(activity, "");
		}

		@Override
		public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
			// The listener runs before launchPurchaseFlow returns, so buy() has finished its work
			// when the next test line executes.
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "paid"),
					new Purchase(sku, payload == null ? extraData : payload));
		}

		@Override
		public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "consumed"));
		}

		@Override
		public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "owned"), owned);
		}
	}

	private ActivityController<ShopActivity> controller;
	private CardelloBilling billing;
	private ShopDrawer drawer;
	private PaidHelper store;
	private DbLink db;

	@Before
	public void setUp() {
		Device.prepare();
		// setup() runs the full lifecycle, so cardelloBilling and the Shop game exist before they
		// are read here.
		controller = Robolectric.buildActivity(ShopActivity.class).setup();
		billing = controller.get().cardelloBilling;
		drawer = ((Shop) controller.get().display.getGame()).getDrawer();
		store = new PaidHelper(controller.get());
		// Swapped after setup, so every buy in the tests goes through PaidHelper rather than the
		// activity's own helper.
		billing.mHelper = store;
		// The same DbLink that billing writes to, so the assertions see its writes.
		db = billing.dbLink;
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	@Test
	public void aPaidPurchaseIsGivenOnceItsPayloadMatches() {
		// Per the assertion message, the 5000 in game money is credited only once consumeAsync
		// reports back, which PaidHelper does at once.
		billing.buy(CardelloBilling.SKU_MONEY_5K);
		assertEquals("money is given once consumed", 5000, db.getGameMoney());
		assertTrue(drawer.drawInstruction);
		billing.buy(CardelloBilling.SKU_COINS_25);
		assertEquals(25, db.getCoins());

		billing.buy(CardelloBilling.SKU_AD_FREE);
		// Re-reads the stored purchases before the isAdFreeBuyed check.
		db.updatePurchases();
		assertTrue(db.isAdFreeBuyed());
		// After the purchase, the drawer's showBuyButtonFlags holds an entry for the ad-free SKU.
		assertTrue("its button is gone", drawer.showBuyButtonFlags.containsKey(CardelloBilling.SKU_AD_FREE));

		// Prefixes another name, so the payload check fails: money stays at 5000 and the next
		// purchase is not recorded.
		store.payload = "someone_else_" + CardelloBilling.SKU_MONEY_5K;
		billing.buy(CardelloBilling.SKU_MONEY_5K);
		assertEquals("a foreign payload gives nothing", 5000, db.getGameMoney());
		billing.buy(CardelloBilling.SKU_UNLIMITED_KING_LIFES);
		db.updatePurchases();
		assertFalse(db.isUnlimitedLifesBuyed(GameEnum.KING));
		assertFalse(drawer.darkCurtain);
	}

	@Test
	public void theStoreInventoryRestoresWhatWasBought() {
		// The matching payload form is account name, then "_", then the SKU, as each owned
		// purchase below is built.
		String mine = billing.getAccountName() + "_";
		store.owned.purchases.put(CardelloBilling.SKU_UNLIMITED_ALL_LIFES, new Purchase(CardelloBilling.SKU_UNLIMITED_ALL_LIFES, mine + CardelloBilling.SKU_UNLIMITED_ALL_LIFES));
		// Payload "x" does not match, so this item must not be restored.
		store.owned.purchases.put(CardelloBilling.SKU_PERMANENT_DURAK_TRIPLE, new Purchase(CardelloBilling.SKU_PERMANENT_DURAK_TRIPLE, "x"));
		store.owned.purchases.put(CardelloBilling.SKU_MONEY_5K, new Purchase(CardelloBilling.SKU_MONEY_5K, mine + CardelloBilling.SKU_MONEY_5K));
		// Feeds the owned inventory straight into the billing's listener, as a store query on
		// startup would.
		store.queryInventoryAsync(billing.mGotInventoryListener);
		db.updatePurchases();
		assertTrue(billing.unlimAllLifesBool);
		// The all-lives purchase also turns on ad-free and unlimited lives for every game in
		// GameEnum.
		assertTrue(db.isAdFreeBuyed());
		for (GameEnum game : GameEnum.values())
			assertTrue(db.isUnlimitedLifesBuyed(game));
		assertFalse("a foreign payload is not restored", db.isPermanentDurakTriple());
		// The money SKU is consumable, so finding it in the inventory both consumes it and credits
		// the 5000.
		assertEquals("an unconsumed purchase is consumed and given", 5000, db.getGameMoney());
	}
}
