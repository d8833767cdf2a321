/*
 * Named rhombus element in the scheme, tagged as RHOMBUS, that can give the centre of its bounding
 * box.
 */
package com.zalrarex.android.cards_house.science.elements;

public class Rhombus extends SchemeElement {
    public String name;

    public Rhombus(int uniqueId, int specificId, int startX, int startY, int endX, int endY, String name) {
        super(uniqueId, specificId, startX, startY, endX, endY, SchemeElementTypeEnum.RHOMBUS);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Integer division runs before Math.round, so half the width is already cut toward zero;
     * startX 10 and endX 25 give 10 + 7 = 17.
     */
    public int getX() {
        return this.startX + Math.round((this.endX - this.startX) / 2);
    }

    /**
     * Same centre rule on the y axis.
     */
    public int getY() {
        return this.startY + Math.round((this.endY - this.startY) / 2);
    }
}
