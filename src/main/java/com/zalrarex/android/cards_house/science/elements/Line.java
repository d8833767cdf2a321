/*
 * Plain scheme line that takes its geometry from SchemeElement and records, by id, the element it
 * starts from, tagged as LINE.
 */
package com.zalrarex.android.cards_house.science.elements;

public class Line extends SchemeElement {

    public int rootElementId;

    public Line(int uniqueId, int specificId, int startX, int startY, int endX, int endY, int rootElementId) {
        super(uniqueId, specificId, startX, startY, endX, endY, SchemeElementTypeEnum.LINE);
        this.rootElementId = rootElementId;
    }

    public int getRootElementId() { return rootElementId; }

    public void setRootElementId(int rootElementId) { this.rootElementId = rootElementId; }
}
