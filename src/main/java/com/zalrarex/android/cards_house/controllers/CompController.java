/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalrarex.android.cards_house.controllers;

public class CompController {
}
