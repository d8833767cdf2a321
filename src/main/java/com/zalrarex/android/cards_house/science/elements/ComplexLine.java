/*
 * Connector in the scheme that links a start element to an end element by their ids. When built as
 * complex, it also keeps an ordered list of points between them, each stored as a two-item [x, y]
 * list.
 */
package com.zalrarex.android.cards_house.science.elements;

import java.util.ArrayList;
import java.util.List;

public class ComplexLine extends SchemeElement {

    public int startElementId, endElementId;
    public boolean complex;
    public List<List<Integer>> points;

    public ComplexLine(int uniqueId, int specificId, int startX, int startY, int endX, int endY, int startElementId, int endElementId, boolean complex) {
        super(uniqueId, specificId, startX, startY, endX, endY, SchemeElementTypeEnum.COMPLEX_LINE);
        this.startElementId = startElementId;
        this.endElementId = endElementId;
        this.complex = complex;
        // The points list is created only here and only for complex lines. A non-complex line
        // keeps points null, and setComplex(true) does not create the list, so addToPoints needs a
        // line built with complex set to true.
        if (complex) {
            this.points = new ArrayList<List<Integer>>();
        }
    }

    public int getStartElementId() { return startElementId; }
    public void setStartElementId(int startElementId) { this.startElementId = startElementId; }

    public int getEndElementId() { return endElementId; }
    public void setEndElementId(int endElementId) { this.endElementId = endElementId; }

    public boolean isComplex() { return complex; }
    public void setComplex(boolean complex) { this.complex = complex; }

    /**
     * Appends at the end, so points keep the order they were added in; addToPoints(10, 20) adds
     * [10, 20].
     */
    public void addToPoints(int x, int y) {
        List<Integer> point = new ArrayList<Integer>();
        point.add(x);
        point.add(y);
        this.points.add(point);
    }

    public List<List<Integer>> getPoints() { return points; }
}
