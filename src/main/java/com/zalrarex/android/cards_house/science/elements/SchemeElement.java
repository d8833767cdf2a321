/*
 * Base for every scheme shape and connector. It holds two ids, a start and an end corner, and a
 * type tag, and treats elements as equal when all of these match.
 */
package com.zalrarex.android.cards_house.science.elements;

public class SchemeElement {

    /**
     * Type tags; each subclass constructor shown passes its own tag up.
     */
    public enum SchemeElementTypeEnum {
        BIG_RECT, SMALL_RECT, RHOMBUS, COMPLEX_LINE, LINE
    }

    /**
     * These public, settable fields feed both equals and hashCode. Changing one while the element
     * sits in a hash-based set or map means it can no longer be found there.
     */
    public int uniqueId, specificId;
    public int startX, startY, endX, endY;
    public SchemeElementTypeEnum type;

    public SchemeElement(int uniqueId, int specificId, int startX, int startY, int endX, int endY, SchemeElementTypeEnum type) {
        this.uniqueId = uniqueId;
        this.specificId = specificId;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so objects of different subclasses can be equal. Subclass fields such
        // as name, rootElementId or points are not compared.
        if (!(o instanceof SchemeElement)) return false;

        SchemeElement that = (SchemeElement) o;

        if (this.endX != that.endX) return false;
        if (this.endY != that.endY) return false;
        if (this.specificId != that.specificId) return false;
        if (this.startX != that.startX) return false;
        if (this.startY != that.startY) return false;
        if (this.uniqueId != that.uniqueId) return false;
        // Enum constants are single instances, so comparing references is enough.
        if (this.type != that.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, each step multiplying by 31, so equal elements get
        // equal hashes; overflow simply wraps around.
        int result = this.uniqueId;
        result = 31 * result + this.specificId;
        result = 31 * result + this.startX;
        result = 31 * result + this.startY;
        result = 31 * result + this.endX;
        result = 31 * result + this.endY;
        // Throws if type is null.
        result = 31 * result + this.type.hashCode();
        return result;
    }

    public int getUniqueId() { return uniqueId; }
    public void setUniqueId(int uniqueId) { this.uniqueId = uniqueId; }

    public int getSpecificId() { return specificId; }
    public void setSpecificId(int specificId) { this.specificId = specificId; }

    public int getStartX() { return startX; }
    public void setStartX(int startX) { this.startX = startX; }
    public int getStartY() { return startY; }
    public void setStartY(int startY) { this.startY = startY; }
    public int getEndX() { return endX; }
    public void setEndX(int endX) { this.endX = endX; }
    public int getEndY() { return endY; }
    public void setEndY(int endY) { this.endY = endY; }

    public SchemeElementTypeEnum getType() { return type; }
    public void setType(SchemeElementTypeEnum type) { this.type = type; }
}
