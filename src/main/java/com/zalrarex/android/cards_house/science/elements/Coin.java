/*
 * Value object around an integer id: two coins are equal exactly when their ids match, and the id
 * itself is the hash code.
 */
package com.zalrarex.android.cards_house.science.elements;

public class Coin {

    int id;

    public Coin(int id) {
        this.id = id;
    }

    public int getId() { return id; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Coin coin = (Coin) o;

        return id == coin.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
