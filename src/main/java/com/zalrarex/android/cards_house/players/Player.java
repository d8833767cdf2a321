/*
 * Holds the state the Durak game keeps for each seat: the name, the hand, a turn status and flags
 * such as telling and mayTakeCard. Status changes only through the may* setters and is read by the
 * is* checks. Subclasses supply the isComputer answer and the notify* callbacks the game sends
 * during play. Equality and hashing use only the class and the name.
 */
package com.zalrarex.android.cards_house.players;

import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Hand;
import com.zalrarex.android.cards_house.durak.DurakGame;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;

import java.util.List;

public abstract class Player {
    public enum PlayerStatusEnum {
        ATTACK, DEFENCE, DEFAULT, RELAXING
    }

    public DurakGame durakGame;
    private String name;
    private int lockedCardsNumber;
    private boolean retreating = false;
    /**
     * Null until a may* setter runs, so every is* check returns false before then.
     */
    public PlayerStatusEnum status;
    protected boolean telling = false;
    public String tellString = "";
    protected boolean mayTakeCard = false;
    protected Hand hand = new Hand();

    public Player(DurakGame durakGame, String name) {
        this.durakGame = durakGame;
        this.name = name;
    }

    public int getCardsNumber() {
        // While retreating, reports lockedCardsNumber instead of the live hand size.
        return !retreating ? hand.getCardsNumber() : lockedCardsNumber;
    }

    /**
     * The base version returns null; subclasses that track card positions return a coordinate
     * instead.
     */
    public CardCoordinate takesCard(Card card) {
        hand.addCard(card);

        return null;
    }

    public void givesCard(Card card) {
        hand.removeCard(card);
    }

    public void mayAttack() {
        status = PlayerStatusEnum.ATTACK;
    }

    public void mayDefence() {
        status = PlayerStatusEnum.DEFENCE;
    }

    public void mayDefault() {
        status = PlayerStatusEnum.DEFAULT;
    }

    public void mayRelax() {
        status = PlayerStatusEnum.RELAXING;
    }

    public boolean isDefending() {
        return status == PlayerStatusEnum.DEFENCE;
    }

    public boolean isAttacking() {
        return status == PlayerStatusEnum.ATTACK;
    }

    public boolean isRelaxing() {
        return status == PlayerStatusEnum.RELAXING;
    }

    public boolean hasDefaultStatus() {
        return status == PlayerStatusEnum.DEFAULT;
    }

    /**
     * Wraps each card as " <card> ", so two cards give " <a>  <b> "; an empty hand gives "".
     */
    public String printCards() {
        String result = "";
        for (Card card : hand.getCards()) {
            result += " <" + card.toString() + "> ";
        }
        return result;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means different subclasses with the same name are unequal; name
        // must be non-null for the comparison below.
        if (o == null || getClass() != o.getClass()) return false;

        Player player = (Player) o;

        return name.equals(player.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public abstract boolean isComputer();

    public abstract void notifyAboutAttack(CardCoordinate cardCoordinate);

    public abstract void notifyFirstAttackCard(Card card);

    public abstract void notifyAboutSource(Card card);

    public abstract void notifyAboutEndTurnRequest();

    public abstract void notifyAboutFirstTurn();

    public boolean isTelling() {
        return telling;
    }

    public String getTellString() {
        return tellString;
    }

    public void mayTakeCard(boolean mayTakeCard) {
        this.mayTakeCard = mayTakeCard;
    }

    public boolean mayTakeCard() {
        return mayTakeCard;
    }

    public List<Card> getCards() {
        return hand.getCards();
    }

    public Hand getHand() {
        return hand;
    }

    public void setHand(Hand hand) {
        // Replaces the hand object itself, so getCards, getCardsNumber and printCards all read the
        // new hand afterwards.
        this.hand = hand;
    }

    @Override
    public String toString() {
        return name;
    }
}
