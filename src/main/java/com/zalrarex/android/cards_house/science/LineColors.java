/*
 * Three int colors, main, middle and inner, fixed in the constructor and read back through
 * getters.
 */
package com.zalrarex.android.cards_house.science;

/**
 * Holds the main, middle and inner colors of a line
 */
public class LineColors {

    private int mainColor;
    private int middleColor;
    private int innerColor;

    public LineColors(int mainColor, int middleColor, int innerColor) {
        this.mainColor = mainColor;
        this.middleColor = middleColor;
        this.innerColor = innerColor;
    }

    public int getMainColor() {
        return mainColor;
    }

    public int getMiddleColor() {
        return middleColor;
    }

    public int getInnerColor() {
        return innerColor;
    }
}
