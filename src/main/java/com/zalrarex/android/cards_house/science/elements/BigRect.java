/*
 * Rectangle element for the scheme that passes its geometry and name to Rect and tags itself as
 * BIG_RECT.
 */
package com.zalrarex.android.cards_house.science.elements;

public class BigRect extends Rect {

    public BigRect(int uniqueId, int specificId, int startX, int startY, int endX, int endY, String name) {
        super(uniqueId, specificId, startX, startY, endX, endY, SchemeElementTypeEnum.BIG_RECT, name);
    }
}
