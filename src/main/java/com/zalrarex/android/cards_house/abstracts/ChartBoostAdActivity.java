/*
 * An empty class with no fields or methods.
 */
package com.zalrarex.android.cards_house.abstracts;

public class ChartBoostAdActivity{
}
