/*
 * Rectangle element for the scheme that passes its geometry and name to Rect and tags itself as
 * SMALL_RECT.
 */
package com.zalrarex.android.cards_house.science.elements;

public class SmallRect extends Rect {

    public SmallRect(int uniqueId, int specificId, int startX, int startY, int endX, int endY, String name) {
        super(uniqueId, specificId, startX, startY, endX, endY, SchemeElementTypeEnum.SMALL_RECT, name);
    }
}
