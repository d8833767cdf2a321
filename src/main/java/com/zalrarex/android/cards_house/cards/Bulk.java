/*
 * Represents a card rank as a BulkEnum value and converts it between three forms: the numbers 2 to
 * 14, short strings such as "10" or "J", and display words. Each constructor sends its input
 * through translateInt or translateString into the single bulk field. Every other method reads
 * that field back through a switch, and getInt gives the numeric order that comparisons and
 * sorting use. getAllBulks builds the rank list that decks are generated from, with or without the
 * low ranks.
 */
package com.zalrarex.android.cards_house.cards;

import java.util.ArrayList;
import java.util.List;

public class Bulk {
    /**
     * The only state, which every conversion and comparison reads. It must not be null for getInt,
     * toString or hashCode, because they switch on it or call it.
     */
    private BulkEnum bulk;

    /**
     * Numbers outside 2 to 14 do not fail here, because translateInt maps them to ACE.
     */
    public Bulk(int incomingBulk) {
        bulk = translateInt(incomingBulk);
    }

    public Bulk(BulkEnum bulkEnum) {
        this.bulk = bulkEnum;
    }

    /**
     * Throws RuntimeException for any string that translateString does not list, including null
     * and lowercase face letters.
     */
    public Bulk(String incomingBulk) {
        bulk = translateString(incomingBulk);
    }

    /**
     * Inverse of getInt, so translateInt(getInt()) returns the same rank for every rank. Face
     * cards continue the number line, from 11 for JACK to 14 for ACE.
     */
    public BulkEnum translateInt(int incomingBulk) {
        BulkEnum bulk;
        switch(incomingBulk) {
            case(2):
                bulk = BulkEnum.TWO;
                break;
            case(3):
                bulk = BulkEnum.THREE;
                break;
            case(4):
                bulk = BulkEnum.FOUR;
                break;
            case(5):
                bulk = BulkEnum.FIVE;
                break;
            case(6):
                bulk = BulkEnum.SIX;
                break;
            case(7):
                bulk = BulkEnum.SEVEN;
                break;
            case(8):
                bulk = BulkEnum.EIGHT;
                break;
            case(9):
                bulk = BulkEnum.NINE;
                break;
            case(10):
                bulk = BulkEnum.TEN;
                break;
            case(11):
                bulk = BulkEnum.JACK;
                break;
            case(12):
                bulk = BulkEnum.QUEEN;
                break;
            case(13):
                bulk = BulkEnum.KING;
                break;
            case(14):
                bulk = BulkEnum.ACE;
                break;
            // Every int outside 2 to 14, for example 1, 0 or 15, lands here and becomes ACE rather
            // than an error, unlike in translateString.
            default:
                bulk = BulkEnum.ACE;
        }
        return bulk;
    }



    /**
     * Accepts only the exact, case-sensitive tokens listed: "2" to "10" for numbers and "J", "Q",
     * "K", "A" for face cards. equals is called on the literal, so a null argument reaches the
     * else branch and throws the RuntimeException.
     */
    public BulkEnum translateString(String incomingBulk) {
        BulkEnum bulk;
        if("2".equals(incomingBulk)) {
            bulk = BulkEnum.TWO;
        } else if ("3".equals(incomingBulk)) {
            bulk = BulkEnum.THREE;
        } else if ("4".equals(incomingBulk)) {
            bulk = BulkEnum.FOUR;
        } else if ("5".equals(incomingBulk)) {
            bulk = BulkEnum.FIVE;
        } else if ("6".equals(incomingBulk)) {
            bulk = BulkEnum.SIX;
        } else if ("7".equals(incomingBulk)) {
            bulk = BulkEnum.SEVEN;
        } else if ("8".equals(incomingBulk)) {
            bulk = BulkEnum.EIGHT;
        } else if ("9".equals(incomingBulk)) {
            bulk = BulkEnum.NINE;
        } else if ("10".equals(incomingBulk)) {
            bulk = BulkEnum.TEN;
        } else if ("J".equals(incomingBulk)) {
            bulk = BulkEnum.JACK;
        } else if ("Q".equals(incomingBulk)) {
            bulk = BulkEnum.QUEEN;
        } else if ("K".equals(incomingBulk)) {
            bulk = BulkEnum.KING;
        } else if ("A".equals(incomingBulk)) {
            bulk = BulkEnum.ACE;
        } else {
            throw new RuntimeException("Unknown string bulk");
        }
        return bulk;
    }



    /**
     * Numeric value of the rank, from 2 for TWO up to 14 for ACE. heIsGreater and
     * Deck.albanianOrder compare cards by this number.
     */
    public int getInt() {
        int result;
        switch (bulk) {
            case TWO:
                result = 2;
                break;
            case THREE:
                result = 3;
                break;
            case FOUR:
                result = 4;
                break;
            case FIVE:
                result = 5;
                break;
            case SIX:
                result = 6;
                break;
            case SEVEN:
                result = 7;
                break;
            case EIGHT:
                result = 8;
                break;
            case NINE:
                result = 9;
                break;
            case TEN:
                result = 10;
                break;
            case JACK:
                result = 11;
                break;
            case QUEEN:
                result = 12;
                break;
            case KING:
                result = 13;
                break;
            case ACE:
                result = 14;
                break;
            // Reached only if a BulkEnum constant has no case above.
            default:
                throw new RuntimeException("Unknown for integer bulk");
        }
        return result;
    }

    /**
     * Short form used by Card.getBulkString, and through it by Card.equals and Card.toString. Face
     * cards come out as lowercase letters, which translateString does not accept, so only the
     * number ranks read back through it.
     */
    @Override
    public String toString() {
        String outgoingBulk;
        switch (bulk) {
            case TWO:
                outgoingBulk = "2";
                break;
            case THREE:
                outgoingBulk = "3";
                break;
            case FOUR:
                outgoingBulk = "4";
                break;
            case FIVE:
                outgoingBulk = "5";
                break;
            case SIX:
                outgoingBulk = "6";
                break;
            case SEVEN:
                outgoingBulk = "7";
                break;
            case EIGHT:
                outgoingBulk = "8";
                break;
            case NINE:
                outgoingBulk = "9";
                break;
            case TEN:
                outgoingBulk = "10";
                break;
            case JACK:
                outgoingBulk = "j";
                break;
            case QUEEN:
                outgoingBulk = "q";
                break;
            case KING:
                outgoingBulk = "k";
                break;
            case ACE:
                outgoingBulk = "a";
                break;
            default:
                throw new RuntimeException("Unknown inner bulk");
        }
        return outgoingBulk;
    }

    /**
     * Long display form, with numbers as digits and face cards as full lowercase words; for
     * example, JACK gives "jack". It is static, so it needs only an enum and no Bulk instance.
     */
    public static String translateToRichString(BulkEnum bulkEnum) {
        String outgoingBulk;
        switch (bulkEnum) {
            case TWO:
                outgoingBulk = "2";
                break;
            case THREE:
                outgoingBulk = "3";
                break;
            case FOUR:
                outgoingBulk = "4";
                break;
            case FIVE:
                outgoingBulk = "5";
                break;
            case SIX:
                outgoingBulk = "6";
                break;
            case SEVEN:
                outgoingBulk = "7";
                break;
            case EIGHT:
                outgoingBulk = "8";
                break;
            case NINE:
                outgoingBulk = "9";
                break;
            case TEN:
                outgoingBulk = "10";
                break;
            case JACK:
                outgoingBulk = "jack";
                break;
            case QUEEN:
                outgoingBulk = "queen";
                break;
            case KING:
                outgoingBulk = "king";
                break;
            case ACE:
                outgoingBulk = "ace";
                break;
            default:
                throw new RuntimeException("Unknown inner bulk");
        }
        return outgoingBulk;
    }

    /**
     * Two ranks are equal when they hold the same enum constant. hashCode uses that same constant,
     * so equal ranks hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Bulk bulk1 = (Bulk) o;
        return bulk == bulk1.bulk;
    }

    @Override
    public int hashCode() {
        return bulk.hashCode();
    }

    /**
     * True when the argument outranks this rank. For this = TEN (10) and bulk = JACK (11), 10 < 11
     * gives true. Equal ranks give false.
     */
    public boolean heIsGreater(Bulk bulk) {
        return  this.getInt() < bulk.getInt();
    }

    /**
     * Returns new Bulk objects in ascending order. With full, these are the 13 ranks from TWO to
     * ACE; otherwise they are the 9 ranks from SIX to ACE.
     */
    public static List<Bulk> getAllBulks(boolean full) {
        List<BulkEnum> bulkEnums = new ArrayList<>();
        if (full) {
            bulkEnums.add(BulkEnum.TWO);
            bulkEnums.add(BulkEnum.THREE);
            bulkEnums.add(BulkEnum.FOUR);
            bulkEnums.add(BulkEnum.FIVE);
        }
        bulkEnums.add(BulkEnum.SIX);
        bulkEnums.add(BulkEnum.SEVEN);
        bulkEnums.add(BulkEnum.EIGHT);
        bulkEnums.add(BulkEnum.NINE);
        bulkEnums.add(BulkEnum.TEN);
        bulkEnums.add(BulkEnum.JACK);
        bulkEnums.add(BulkEnum.QUEEN);
        bulkEnums.add(BulkEnum.KING);
        bulkEnums.add(BulkEnum.ACE);

        List<Bulk> bulks = new ArrayList<>();
        for (BulkEnum bulkEnum : bulkEnums) {
            bulks.add(new Bulk(bulkEnum));
        }
        return bulks;
    }

    public BulkEnum getBulkEnum() {
        return bulk;
    }

    public enum BulkEnum {
        TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN,
        JACK, QUEEN, KING, ACE
    }
}
