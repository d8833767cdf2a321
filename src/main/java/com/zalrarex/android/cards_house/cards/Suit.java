/*
 * Represents a suit as one of eight SuitEnum values: the four standard suits plus four recoloured
 * variants such as BLACK_HEARTS. Strings come in through translateString, which accepts a long
 * name or a short code, and go out through toString as the short code. translateToRichString gives
 * a long name that drops the recolouring, and getColorBySuitEnum takes colour from the variant
 * rather than the base suit. getAllSuits supplies the suit list that Deck builds from.
 */
package com.zalrarex.android.cards_house.cards;

import java.util.ArrayList;
import java.util.List;

public class Suit {
    private SuitEnum suit;
    public Suit (SuitEnum incomingSuitEnum) {
        this.suit = incomingSuitEnum;
    }

    public Suit (String incomingSuit) {
        suit = translateString(incomingSuit);
    }

    /**
     * Compares short codes, and each constant has its own code, so this agrees with hashCode over
     * the enum.
     */
    @Override
    public boolean equals(Object other) {
        if(!other.getClass().equals(this.getClass())) {
            return false;
        }
        return this.toString().equals(((Suit) other).toString());
    }

    @Override
    public int hashCode() {
        return suit.hashCode();
    }

    /**
     * Exact, case-sensitive match on either form; for example, "hearts" or "h" gives HEARTS, and
     * "b_h" gives BLACK_HEARTS. Anything else, including null, throws.
     */
    private SuitEnum translateString(String incomingSuit) {
        SuitEnum suitEnum;
        if ("hearts".equals(incomingSuit) || "h".equals(incomingSuit)) {
            suitEnum = SuitEnum.HEARTS;
        } else if ("diamonds".equals(incomingSuit) || "d".equals(incomingSuit)) {
            suitEnum = SuitEnum.DIAMONDS;
        } else if ("clubs".equals(incomingSuit) || "c".equals(incomingSuit)) {
            suitEnum = SuitEnum.CLUBS;
        } else if ("spades".equals(incomingSuit) || "s".equals(incomingSuit)) {
            suitEnum = SuitEnum.SPADES;
        } else if ("black_hearts".equals(incomingSuit) || "b_h".equals(incomingSuit)) {
            suitEnum = SuitEnum.BLACK_HEARTS;
        } else if ("black_diamonds".equals(incomingSuit) || "b_d".equals(incomingSuit)) {
            suitEnum = SuitEnum.BLACK_DIAMONDS;
        } else if ("red_clubs".equals(incomingSuit) || "r_c".equals(incomingSuit)) {
            suitEnum = SuitEnum.RED_CLUBS;
        } else if ("red_spades".equals(incomingSuit) || "r_s".equals(incomingSuit)) {
            suitEnum = SuitEnum.RED_SPADES;
        } else {
            throw new RuntimeException("Unknown string suit");
        }
        return suitEnum;
    }

    /**
     * Returns the short code, the same form translateString accepts, so toString output
     * round-trips through the String constructor.
     */
    @Override
    public String toString() {
        String outgoingSuit;
        switch (suit) {
            case HEARTS:
                outgoingSuit = "h";
                break;
            case DIAMONDS:
                outgoingSuit = "d";
                break;
            case CLUBS:
                outgoingSuit = "c";
                break;
            case SPADES:
                outgoingSuit = "s";
                break;
            case BLACK_HEARTS:
                outgoingSuit = "b_h";
                break;
            case BLACK_DIAMONDS:
                outgoingSuit = "b_d";
                break;
            case RED_CLUBS:
                outgoingSuit = "r_c";
                break;
            case RED_SPADES:
                outgoingSuit = "r_s";
                break;
            default:
                throw new RuntimeException("Unknown inner suit");
        }
        return outgoingSuit;
    }

    /**
     * Recoloured suits share the name of their base suit; for example, BLACK_HEARTS and HEARTS
     * both give "hearts". The result alone therefore cannot tell them apart, and getColor supplies
     * the difference.
     */
    public static String translateToRichString(SuitEnum suitEnum) {
        String outgoingSuit;
        switch (suitEnum) {
            case HEARTS:
                outgoingSuit = "hearts";
                break;
            case DIAMONDS:
                outgoingSuit = "diamonds";
                break;
            case CLUBS:
                outgoingSuit = "clubs";
                break;
            case SPADES:
                outgoingSuit = "spades";
                break;
            case BLACK_HEARTS:
                outgoingSuit = "hearts";
                break;
            case BLACK_DIAMONDS:
                outgoingSuit = "diamonds";
                break;
            case RED_CLUBS:
                outgoingSuit = "clubs";
                break;
            case RED_SPADES:
                outgoingSuit = "spades";
                break;
            default:
                throw new RuntimeException("Неизвестная масть для перевода в RichString " + suitEnum);
        }
        return outgoingSuit;
    }

    /**
     * mainOnly gives the four standard suits; otherwise all eight come back in declaration order,
     * standard suits first.
     */
    public static List<Suit> getAllSuits(boolean mainOnly) {
        List<Suit> allSuits = new ArrayList<>();
        if (mainOnly) {
            allSuits.add(new Suit(SuitEnum.HEARTS));
            allSuits.add(new Suit(SuitEnum.DIAMONDS));
            allSuits.add(new Suit(SuitEnum.CLUBS));
            allSuits.add(new Suit(SuitEnum.SPADES));
        } else {
            for (SuitEnum suitEnum : SuitEnum.values()) {
                allSuits.add(new Suit(suitEnum));
            }
        }
        return allSuits;
    }

    public SuitColorEnum getColor() {
        return getColorBySuitEnum(this.suit);
    }

    /**
     * The variant decides the colour: HEARTS is RED but BLACK_HEARTS is BLACK, and CLUBS is BLACK
     * but RED_CLUBS is RED. A null argument matches no branch and throws.
     */
    public static SuitColorEnum getColorBySuitEnum(SuitEnum suitEnum) {
        SuitColorEnum sce;
        if (suitEnum == SuitEnum.HEARTS || suitEnum == SuitEnum.DIAMONDS
                || suitEnum == SuitEnum.RED_CLUBS || suitEnum == SuitEnum.RED_SPADES) {
            sce = SuitColorEnum.RED;
        } else if (suitEnum == SuitEnum.SPADES || suitEnum == SuitEnum.CLUBS
                || suitEnum == SuitEnum.BLACK_HEARTS || suitEnum == SuitEnum.BLACK_DIAMONDS) {
            sce = SuitColorEnum.BLACK;
        } else {
            throw new RuntimeException("Unknown color");
        }
        return sce;
    }

    /**
     * Lowercase name of a colour. Any value other than RED or BLACK, which here means null,
     * throws.
     */
    public static String getColorName(SuitColorEnum enumm) {
        String s;
        if (enumm == SuitColorEnum.RED) {
            s = "red";
        } else if (enumm == SuitColorEnum.BLACK) {
            s = "black";
        } else {
            throw new RuntimeException("Неизвестный цвет");
        }
        return s;
    }

    public SuitEnum getSuitEnum() {
        return suit;
    }

    public enum SuitEnum {
        HEARTS, DIAMONDS, CLUBS, SPADES, BLACK_HEARTS, BLACK_DIAMONDS,
        RED_CLUBS, RED_SPADES
    }

    public enum SuitColorEnum {
        RED, BLACK
    }
}
