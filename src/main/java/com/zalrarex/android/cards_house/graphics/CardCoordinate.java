/*
 * Holds a card's screen position together with its display flags: a green or red highlight, a red
 * sign highlight and a hidden flag. Callers save the position with dumpCoords, or set the saved
 * value directly with setClassicX and setClassicY, and return to it with restoreCoords. Equality
 * and hash depend only on the card and the current x and y, never on the flags.
 */
package com.zalrarex.android.cards_house.graphics;

import com.zalrarex.android.cards_house.cards.Card;

import java.util.ArrayList;
import java.util.List;

public class CardCoordinate {
    private Card card;
    private int x;
    private int y;
    private int classic_x;
    private int classic_y;
    private CardLightEnum lightened;
    private SignLightEnum signLightened;
    private boolean hiding;

    public CardCoordinate(Card card, int _x, int _y) {
        lightened = CardLightEnum.NO;
        signLightened = SignLightEnum.NO;
        hiding = false;
        this.card = card;
        x = _x;
        y = _y;
    }

    public CardCoordinate(Card _card, Coords coord) {
        lightened = CardLightEnum.NO;
        signLightened = SignLightEnum.NO;
        hiding = false;
        card = _card;
        x = coord.getX();
        y = coord.getY();
    }

    /**
     * Copies only the card and the current position; the highlight and hiding flags start cleared,
     * and the saved classic coordinates start at zero.
     */
    public CardCoordinate(CardCoordinate src) {
        lightened = CardLightEnum.NO;
        signLightened = SignLightEnum.NO;
        hiding = false;
        card = src.getCard();
        x = src.getX();
        y = src.getY();
    }

    public Card getCard() {
        return this.card;
    }

    public int getX() {
        return x;
    }

    public void setX(int _x) {
        x = _x;
    }

    public int getY() {
        return y;
    }

    public void setY(int _y) {
        y = _y;
    }

    /**
     * Saves the current position; until this or a classic setter runs, restoreCoords moves the
     * card to 0, 0.
     */
    public void dumpCoords() {
        classic_x = x;
        classic_y = y;
    }

    public void restoreCoords() {
        x = classic_x;
        y = classic_y;
    }

    /**
     * Returns a new two-element list [x, y]; changing that list does not move the card.
     */
    public List<Integer> getCoords() {
        List<Integer> coords = new ArrayList<Integer>();
        coords.add(x);
        coords.add(y);
        return coords;
    }

    /**
     * Green and red highlights share one field, so setting either one replaces the other.
     */
    public void light() {
        lightened = CardLightEnum.GREEN;
    }

    public void alertLight() {
        lightened = CardLightEnum.RED;
    }

    public void unlight() {
        lightened = CardLightEnum.NO;
    }

    public boolean isLight() {
        return lightened == CardLightEnum.GREEN;
    }

    public boolean isAlertLight() {
        return lightened == CardLightEnum.RED;
    }

    public void signLight() {
        signLightened = SignLightEnum.RED;
    }

    public void signUnlight() {
        signLightened = SignLightEnum.NO;
    }

    public boolean isSignLightened() {
        return signLightened == SignLightEnum.RED;
    }

    @Override
    public String toString() {
        return getCard()+" "+String.valueOf(getX())+" "+String.valueOf(getY());
    }

    /**
     * Compares position first, then the card with its own equals; because x and y are mutable,
     * moving an instance changes both its equality and its hash.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CardCoordinate)) {
            return false;
        }

        CardCoordinate that = (CardCoordinate) o;

        if (x != that.x) {
            return false;
        }
        if (y != that.y) {
            return false;
        }
        if (!card.equals(that.card)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = card.hashCode();
        result = 31 * result + x;
        result = 31 * result + y;
        return result;
    }

    /**
     * Has only one sign highlight colour, tracked separately from the card highlight.
     */
    public enum SignLightEnum {
        NO,
        RED
    }

    public enum CardLightEnum {
        NO,
        GREEN,
        RED
    }

    public boolean isHiding() {
        return hiding;
    }

    public void hide() {
        hiding = true;
    }

    public void unhide() {
        hiding = false;
    }

    public void setClassicX(int _classic_x) {
        classic_x = _classic_x;
    }

    public void setClassicY(int _classic_y) {
        classic_y = _classic_y;
    }
}
