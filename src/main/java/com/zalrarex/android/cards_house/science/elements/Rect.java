package com.zalrarex.android.cards_house.science.elements;

/**
 * A rule's box on the scheme: BigRect or SmallRect. The name is the rule's key.
 */
public class Rect extends SchemeElement {
    public String name;

    public Rect(int uniqueId, int specificId, int startX, int startY, int endX, int endY, SchemeElementTypeEnum type, String name) {
        super(uniqueId, specificId, startX, startY, endX, endY, type);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
