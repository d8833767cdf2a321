/*
 * Pairs an attacking card coordinate with an optional defending one. The pair counts as beaten
 * once defence has been called.
 */
package com.zalrarex.android.cards_house.cards;

import com.zalrarex.android.cards_house.graphics.CardCoordinate;

public class Zwei {
    private CardCoordinate defence;
    private CardCoordinate attack;


    public Zwei(CardCoordinate attackCard) {
        this.attack = attackCard;
    }

    /**
     * Stores a new CardCoordinate built from the argument, while the attack coordinate is kept as
     * passed in. Calling it again replaces the earlier defence.
     */
    public void defence(CardCoordinate defenceCard) {
        this.defence = new CardCoordinate(defenceCard);
    }

    public boolean isBeated() {
        return defence != null;
    }

    public Card getAttackCard() {
        return attack.getCard();
    }

    /**
     * Null until defence is called.
     */
    public Card getDefenceCard() {
        return defence != null ? defence.getCard() : null;
    }

    public CardCoordinate getAttackCardCoord() {
        return attack;
    }

    public CardCoordinate getDefenceCardCoord() {
        return defence;
    }

    @Override
    public String toString() {
        return "Zwei:[" + getAttackCard() + ", " + getDefenceCard() + "]";
    }

    /**
     * Equal when the attack coordinates are equal and the defences are either equal or both
     * absent. hashCode uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Zwei zwei = (Zwei) o;

        if (!attack.equals(zwei.attack)) return false;
        return defence != null ? defence.equals(zwei.defence) : zwei.defence == null;
    }

    @Override
    public int hashCode() {
        int result = attack.hashCode();
        result = 31 * result + (defence != null ? defence.hashCode() : 0);
        return result;
    }
}
