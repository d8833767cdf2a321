/*
 * Immutable pair of colour ints, a main colour and a background colour, set once in the
 * constructor and read through the two getters.
 */
package com.zalrarex.android.cards_house.graphics;

public class BrainColors {
    private int mainColor;
    private int backColor;

    public BrainColors(int _mainColor, int _backColor) {
        mainColor = _mainColor;
        backColor = _backColor;
    }

    public int getBackColor() {
        return backColor;
    }

    public int getMainColor() {
        return mainColor;
    }
}
