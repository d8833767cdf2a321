/*
 * Declares an empty public interface with no methods or constants.
 */
package com.zalrarex.android.cards_house.controllers.interfaces;

public interface DurakController {
}
