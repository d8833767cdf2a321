/*
 * Connects in-app billing through IabHelper to purchase state that DbLink stores locally. The
 * constructor loads the ownership flags from DbLink, builds the helper and starts setup
 * asynchronously. When setup succeeds, the inventory listener re-checks each owned item against
 * its developer payload, writes any newly found ones to DbLink and consumes one consumable pack.
 * buy starts a purchase flow whose result goes to the purchase listener: permanent items are
 * recorded at once, while money and coin packs are consumed first and credited in the consume
 * listener. Subclasses supply onPurchase and cancelWaitScreen, and finishBillingUsage disposes the
 * helper.
 */
package com.zalrarex.android.cards_house.billing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.util.Log;
import android.util.Patterns;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.main.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public abstract class CardelloBilling {

    /**
     * Request code passed to launchPurchaseFlow to tag the activity result of a purchase.
     */
    static final int RC_REQUEST         = 10001;

    /**
     * These SKU strings are matched against Purchase.getSku() in every listener and also key the
     * prices map and the congratulation text.
     */
    public static String SKU_AD_FREE                = "sku_ad_free";

    public static String SKU_UNLIMITED_PYRAMID_LIFES= "sku_unlimited_pyramid_lifes";

    public static String SKU_UNLIMITED_DURAK_LIFES  = "sku_unlimited_durak_lifes";

    public static String SKU_UNLIMITED_CHESTS_LIFES = "sku_unlimited_chests_lifes";

    public static String SKU_UNLIMITED_KING_LIFES   = "sku_unlimited_king_lifes";

    public static String SKU_UNLIMITED_ALL_LIFES    = "sku_unlimited_all_lifes";

    public static String SKU_PERMANENT_DURAK_TRIPLE = "sku_permanent_durak_triple";

    public static String SKU_MONEY_5K               = "sku_money5k";

    public static String SKU_COINS_25               = "sku_coins25";


    /**
     * Price per SKU, filled with nine entries in the constructor and read by getPriceFor.
     */
    public HashMap<String,Integer> prices;

    /**
     * The ownership flags below start from DbLink in the constructor, are overwritten by the
     * inventory query and are set to true by the purchase listener.
     */
    public boolean adFreeBool = false;

    public boolean unlimPyramidLifesBool = false;

    public boolean unlimDurakLifesBool = false;

    public boolean unlimChestsLifesBool = false;

    public boolean unlimKingLifesBool = false;

    public boolean unlimAllLifesBool = false;

    public boolean permanentDurakTripleBool = false;


    public IabHelper mHelper;
    public Activity context;
    DbLink dbLink;


    /**
     * Called once a permanent item has been recorded, or once a money or coin pack has been
     * consumed and credited; sku tells which.
     */
    public abstract void onPurchase(String sku);

    /**
     * Called when a purchase fails or its payload does not match, and after every consume attempt,
     * whether it succeeded or not.
     */
    public abstract void cancelWaitScreen();


    /**
     * Ad-free yields two strings, each of the other eight known SKUs yields one, and an
     * unrecognized SKU yields an empty list.
     */
    public List<String> getCongratulationTextBySku(String sku){
        List<String> text = new ArrayList<>();
        if(sku.equals(SKU_AD_FREE)){
            text.add(context.getResources().getString(R.string.congratulations_ad_free_0));
            text.add(context.getResources().getString(R.string.congratulations_ad_free_1));
        }else if(sku.equals(SKU_MONEY_5K)){
            text.add(context.getResources().getString(R.string.congratulations_money));
        }else if(sku.equals(SKU_COINS_25)){
            text.add(context.getResources().getString(R.string.congratulations_coins));
        }else if(sku.equals(SKU_UNLIMITED_PYRAMID_LIFES)){
            text.add(context.getResources().getString(R.string.congratulations_pyramid));
        }else if(sku.equals(SKU_UNLIMITED_DURAK_LIFES)){
            text.add(context.getResources().getString(R.string.congratulations_durak));
        }else if(sku.equals(SKU_UNLIMITED_CHESTS_LIFES)){
            text.add(context.getResources().getString(R.string.congratulations_chests));
        }else if(sku.equals(SKU_UNLIMITED_KING_LIFES)){
            text.add(context.getResources().getString(R.string.congratulations_king));
        }else if(sku.equals(SKU_UNLIMITED_ALL_LIFES)){
            text.add(context.getResources().getString(R.string.congratulations_all));
        }else if(sku.equals(SKU_PERMANENT_DURAK_TRIPLE)){
            text.add(context.getResources().getString(R.string.congratulations_triple));
        }

        return text;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after setup succeeds; a failed query leaves the flags loaded from DbLink untouched.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            // Each lookup below is negated and so unboxed, so this map must hold every key read
            // here.
            HashMap<String,Boolean> purchases = dbLink.getPurchases();

            // is ad free bought?
            Purchase adFreePurchase = inventory.getPurchase(SKU_AD_FREE);
            // The flag is true only if the item is owned and its payload matches; DbLink is
            // written only when it still lacks the item, and an unowned item is never cleared from
            // it.
            adFreeBool = (adFreePurchase != null && verifyDeveloperPayload(adFreePurchase));
            if(adFreeBool && !purchases.get("ad_free")){
                dbLink.setPurchase("ad_free",true);
            }

            // is unlimied pyramid lifes bought?
            Purchase unlimPyramidLifesPurchase = inventory.getPurchase(SKU_UNLIMITED_PYRAMID_LIFES);
            unlimPyramidLifesBool = (unlimPyramidLifesPurchase != null && verifyDeveloperPayload(unlimPyramidLifesPurchase));
            if(unlimPyramidLifesBool && !purchases.get("unlimited_pyramid_lifes")){
                dbLink.setPurchase("unlimited_pyramid_lifes",true);
            }

            // is unlimied durak lifes bought?
            Purchase unlimDurakLifesPurchase = inventory.getPurchase(SKU_UNLIMITED_DURAK_LIFES);
            unlimDurakLifesBool = (unlimDurakLifesPurchase != null && verifyDeveloperPayload(unlimDurakLifesPurchase));
            if(unlimDurakLifesBool && !purchases.get("unlimited_durak_lifes")){
                dbLink.setPurchase("unlimited_durak_lifes",true);
            }

            // is unlimited chests lifes bought?
            Purchase unlimChestsLifesPurchase = inventory.getPurchase(SKU_UNLIMITED_CHESTS_LIFES);
            unlimChestsLifesBool = (unlimChestsLifesPurchase != null && verifyDeveloperPayload(unlimChestsLifesPurchase));
            if(unlimChestsLifesBool && !purchases.get("unlimited_chests_lifes")){
                dbLink.setPurchase("unlimited_chests_lifes",true);
            }

            // is unlimited king lifes bought?
            Purchase unlimKingLifesPurchase = inventory.getPurchase(SKU_UNLIMITED_KING_LIFES);
            unlimKingLifesBool = (unlimKingLifesPurchase != null && verifyDeveloperPayload(unlimKingLifesPurchase));
            if(unlimKingLifesBool && !purchases.get("unlimited_king_lifes")){
                dbLink.setPurchase("unlimited_king_lifes",true);
            }

            // is unlimied all lifes bought?
            Purchase unlimAllLifesPurchase = inventory.getPurchase(SKU_UNLIMITED_ALL_LIFES);
            unlimAllLifesBool = (unlimAllLifesPurchase != null && verifyDeveloperPayload(unlimAllLifesPurchase));
            // The all-lives bundle writes all five component rows, ad-free included, if any one of
            // them is missing; permanent triple is not part of it.
            if(unlimAllLifesBool && ((!purchases.get("ad_free"))||
                    (!purchases.get("unlimited_pyramid_lifes")) ||
                    (!purchases.get("unlimited_durak_lifes")) ||
                    (!purchases.get("unlimited_chests_lifes")) ||
                    (!purchases.get("unlimited_king_lifes")))){

                dbLink.setPurchase("ad_free",true);
                dbLink.setPurchase("unlimited_pyramid_lifes",true);
                dbLink.setPurchase("unlimited_durak_lifes",true);
                dbLink.setPurchase("unlimited_chests_lifes",true);
                dbLink.setPurchase("unlimited_king_lifes",true);
            }

            Purchase permanenttripleDurakPurchase = inventory.getPurchase(SKU_PERMANENT_DURAK_TRIPLE);
            permanentDurakTripleBool = (permanenttripleDurakPurchase != null && verifyDeveloperPayload(permanenttripleDurakPurchase));
            if(permanentDurakTripleBool && !purchases.get("permanent_durak_triple")){
                dbLink.setPurchase("permanent_durak_triple",true);
            }


            /************** CONSUME THE ONES THAT CAN BE **********/
            Purchase moneyCoinsPurchase = inventory.getPurchase(SKU_MONEY_5K);
            // At most one consumable is consumed per query: the money pack is checked first, and
            // the coin pack only when no verified money pack is owned.
            if (moneyCoinsPurchase != null && verifyDeveloperPayload(moneyCoinsPurchase)) {
                mHelper.consumeAsync(inventory.getPurchase(SKU_MONEY_5K), mConsumeFinishedListener);
            }else{
                Purchase coinsPurchase = inventory.getPurchase(SKU_COINS_25);
                if (coinsPurchase != null && verifyDeveloperPayload(coinsPurchase)) {
                    mHelper.consumeAsync(inventory.getPurchase(SKU_COINS_25), mConsumeFinishedListener);
                }
            }

        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // The following failure paths close the wait screen but record nothing.
            if (mHelper == null) return;

            if (result.isFailure()) {
                cancelWaitScreen();
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                cancelWaitScreen();
                return;
            }

            // Money and coin packs are not credited here; consumeAsync must finish first, and the
            // consume listener adds the amount.
            if(purchase.getSku().equals(SKU_MONEY_5K)||purchase.getSku().equals(SKU_COINS_25)){
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }else{
                if(purchase.getSku().equals(SKU_AD_FREE)){ // ad free
                    adFreeBool = true;
                    dbLink.setPurchase("ad_free", true);
                    onPurchase(SKU_AD_FREE);
                }else if(purchase.getSku().equals(SKU_UNLIMITED_PYRAMID_LIFES)){ // unlimied pyramid lifes
                    unlimPyramidLifesBool = true;
                    dbLink.setPurchase("unlimited_pyramid_lifes", true);
                    onPurchase(SKU_UNLIMITED_PYRAMID_LIFES);
                }else if(purchase.getSku().equals(SKU_UNLIMITED_DURAK_LIFES)){ // unlimited durak lifes
                    unlimDurakLifesBool = true;
                    dbLink.setPurchase("unlimited_durak_lifes", true);
                    onPurchase(SKU_UNLIMITED_DURAK_LIFES);
                }else if(purchase.getSku().equals(SKU_UNLIMITED_CHESTS_LIFES)){ // unlimied chest lifes
                    unlimChestsLifesBool = true;
                    dbLink.setPurchase("unlimited_chests_lifes", true);
                    onPurchase(SKU_UNLIMITED_CHESTS_LIFES);
                }else if(purchase.getSku().equals(SKU_UNLIMITED_KING_LIFES)){ // unlimied king lifes
                    unlimKingLifesBool = true;
                    dbLink.setPurchase("unlimited_king_lifes", true);
                    onPurchase(SKU_UNLIMITED_KING_LIFES);
                }else if(purchase.getSku().equals(SKU_UNLIMITED_ALL_LIFES)){ // unlimied all lifes
                    // Only the bundle's own in-memory flag changes, while DbLink receives the same
                    // five rows the inventory query writes for this SKU.
                    unlimAllLifesBool = true;
                    dbLink.setPurchase("ad_free", true);
                    dbLink.setPurchase("unlimited_pyramid_lifes", true);
                    dbLink.setPurchase("unlimited_durak_lifes", true);
                    dbLink.setPurchase("unlimited_chests_lifes", true);
                    dbLink.setPurchase("unlimited_king_lifes", true);
                    onPurchase(SKU_UNLIMITED_ALL_LIFES);
                }else if(purchase.getSku().equals(SKU_PERMANENT_DURAK_TRIPLE)){ // permanent durak triple
                    permanentDurakTripleBool = true;
                    dbLink.setPurchase("permanent_durak_triple", true);
                    onPurchase(SKU_PERMANENT_DURAK_TRIPLE);
                }
            }
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (mHelper == null) return;

            // Credit is given only when the consume succeeds. For example, sku_coins25 calls
            // addCoin 25 times, one coin per call, and sku_money5k adds 5000 in a single call.
            if (result.isSuccess()) { // the upgrade happens here
                if(purchase.getSku().equals(SKU_MONEY_5K)){ // add 5000 money
                    dbLink.addMoney(5000);
                    onPurchase(SKU_MONEY_5K);
                }else if(purchase.getSku().equals(SKU_COINS_25)){ // add 25 coins
                    for(int i = 0; i < 25; i ++)
                        dbLink.addCoin();
                    onPurchase(SKU_COINS_25);
                }
            }
            // Runs after both success and failure, so the wait screen never stays open after a
            // consume.
            cancelWaitScreen();
        }
    };


    /**
     * Flags are read from DbLink before the helper exists, so they are usable at once; the
     * asynchronous inventory query may later change them.
     */
    public CardelloBilling(Activity context, DbLink dbLink){
        this.context = context;
        this.dbLink = dbLink;
        prices = new HashMap<>();
        prices.put(CardelloBilling.SKU_AD_FREE, 42);
        prices.put(CardelloBilling.SKU_MONEY_5K, 30);
        prices.put(CardelloBilling.SKU_COINS_25, 30);
        prices.put(CardelloBilling.SKU_UNLIMITED_PYRAMID_LIFES, 47);
        prices.put(CardelloBilling.SKU_UNLIMITED_DURAK_LIFES, 40);
        prices.put(CardelloBilling.SKU_UNLIMITED_CHESTS_LIFES, 35);
        prices.put(CardelloBilling.SKU_UNLIMITED_KING_LIFES, 50);
        prices.put(CardelloBilling.SKU_UNLIMITED_ALL_LIFES, 99);
        prices.put(CardelloBilling.SKU_PERMANENT_DURAK_TRIPLE, 35);

        String base64EncodedPublicKey = GoogleKey.getKey();

        adFreeBool = dbLink.isAdFreeBuyed();
        unlimPyramidLifesBool = dbLink.isUnlimitedLifesBuyed(Main.GameEnum.PYRAMID);
        unlimDurakLifesBool = dbLink.isUnlimitedLifesBuyed(Main.GameEnum.DURAK);
        unlimChestsLifesBool = dbLink.isUnlimitedLifesBuyed(Main.GameEnum.CHESTS);
        unlimKingLifesBool = dbLink.isUnlimitedLifesBuyed(Main.GameEnum.KING);
        // There is no separate database row for the bundle, so its flag is true only when all five
        // component rows are true.
        unlimAllLifesBool = adFreeBool && unlimPyramidLifesBool && unlimDurakLifesBool
                && unlimChestsLifesBool && unlimKingLifesBool;
        permanentDurakTripleBool = dbLink.isPermanentDurakTriple();

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(context, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                Log.d("cardello", "Setup finished.");
                if (!result.isSuccess() || mHelper == null) {
                    // Oh noes, there was a problem.
                    return;
                }

                Log.d("cardello", "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }


    /**
     * The SKU must be one of the nine keys put in the constructor, since the Integer result is
     * unboxed.
     */
    public int getPriceFor(String sku){
        return prices.get(sku);
    }

    public String getAccountName(){
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                return possibleEmail;
            }
        }
        return "unknown_user";
    }

    public void buy(String whosBuying){
        String payload = getAccountName() + "_" + whosBuying;
        mHelper.launchPurchaseFlow(context, whosBuying, RC_REQUEST, mPurchaseFinishedListener, payload);
    }

    /**
     * The expected string is recomputed from the current device accounts, so if the first matching
     * account changes after buying, the purchase counts as not owned.
     */
    public boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        String accountValue = getAccountName() + "_" + p.getSku();
        return payload.equals(accountValue);
    }

    /**
     * Releases the helper's billing connection; after this, the helper should not be used for buy
     * or consume calls.
     */
    public void finishBillingUsage(){
        mHelper.dispose();
    }
}
