/*
 * Supplies the base64 public key that CardelloBilling passes to IabHelper.
 */
package com.zalrarex.android.cards_house.billing;

public class GoogleKey {

    public static String getKey(){
        return  "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    }
}
