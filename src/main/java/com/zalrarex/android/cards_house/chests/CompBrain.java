/*
 * Keeps, for each player, what has been learned about the cards they hold. For every bulk it
 * records whether the player holds it, how many cards they hold of it, which color sets and which
 * suit sets they hold, each as a YES or NO fact. The four *AttackResult methods take the outcome
 * of one question from an attacking player to a defending player and update both players' records.
 * A successful take moves the cards into the attacker's list and, through playerLostBulk, wipes
 * every fact about that bulk for the defender. The get*ed* queries read these facts back, and the
 * generate/filter helpers list candidate color and suit sets to ask about. generatePlayers must
 * run first, because every per-player method looks the player up in playerChances and dereferences
 * the result.
 */
package com.zalrarex.android.cards_house.chests;

import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Suit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CompBrain {

    /**
     * Game object consulted for its rules (absence, super big deck) and, in generatePlayers, for
     * the players on its wheel.
     */
    public Chests chests;
    /**
     * One PlayerChance per player, filled only by generatePlayers; a player with no entry makes
     * any per-player method throw NullPointerException at its first lookup.
     */
    public HashMap<ChestsPlayer, PlayerChance> playerChances;

    public CompBrain(Chests chests) {
        this.chests = chests;
        playerChances = new HashMap<ChestsPlayer, PlayerChance>();
    }

    /**
     * Everything known about one player. In each map a YES or NO value is a recorded fact and a
     * missing key means nothing is known, which is why several methods forget facts by removing
     * keys rather than writing a value.
     */
    public class PlayerChance {

        /**
         * Whether the player holds any card of a bulk.
         */
        public HashMap<Bulk.BulkEnum, ChanceEnum> bulkExist;
        /**
         * Count facts keyed by bulk and count together, so one bulk can carry several entries at
         * once, for example NO for 1 and NO for 2.
         */
        public HashMap<BulkQuan, ChanceEnum> bulkQuan;
        /**
         * Keyed by bulk plus an unordered set of colors.
         */
        public HashMap<BulkColors, ChanceEnum> bulkColors;
        /**
         * Keyed by bulk plus an unordered set of suits.
         */
        public HashMap<BulkSuits, ChanceEnum> bulkSuits;
        /**
         * Cards this player has taken from others through successful attacks, in the order
         * received.
         */
        public List<Card> cards;
        /**
         * Bulks passed to completeChest for this player; repeats are kept.
         */
        public List<Bulk.BulkEnum> completedChests;

        public PlayerChance(){
            bulkExist = new HashMap<Bulk.BulkEnum, ChanceEnum>();
            bulkQuan = new HashMap<BulkQuan, ChanceEnum>();
            bulkColors = new HashMap<BulkColors, ChanceEnum>();
            bulkSuits = new HashMap<BulkSuits, ChanceEnum>();
            cards = new ArrayList<Card>();
            completedChests = new ArrayList<Bulk.BulkEnum>();

        }

        /**
         * Appends each card in order without checking for duplicates; the given list is only read.
         */
        public void addCards(List<Card> cards) {
            for (Card card : cards) {
                this.cards.add(card);
            }
        }

        /**
         * Overwrites any earlier fact, so a YES for this bulk becomes NO.
         */
        public void playerDefends(Bulk.BulkEnum bulkEnum) {
            bulkExist.put(bulkEnum, ChanceEnum.NO);
        }

    }

    /**
     * Records the outcome of asking defencePlayer for bulkEnum. A true result with cards means
     * cards changed hands: the attacker gets them and a YES, and the defender forgets the bulk. A
     * true result with an empty list only confirms the defender holds it (YES). A false result
     * records NO for the defender.
     */
    public void bulkAttackResult(ChestsPlayer attackPlayer, ChestsPlayer defencePlayer, Bulk.BulkEnum bulkEnum, boolean result,
                                 List<Card> cards) {
        // When the rules do not report absence, the attacker is marked YES whatever the outcome,
        // so even a failed attack adds this fact.
        if (!chests.getChestsRules().isAbsence()) {
            playerChances.get(attackPlayer).bulkExist.put(bulkEnum, ChanceEnum.YES);
        }

        if (result) {
            if (cards.size() > 0) {
                playerChances.get(attackPlayer).addCards(cards);
                playerChances.get(attackPlayer).bulkExist.put(bulkEnum, ChanceEnum.YES);
                // Runs after the attacker updates, so only the defender's facts about this bulk
                // are removed: bulkExist, counts, colors and suits.
                playerLostBulk(defencePlayer, bulkEnum);
            } else {
                playerChances.get(defencePlayer).bulkExist.put(bulkEnum, ChanceEnum.YES);
            }
        } else {
            playerChances.get(defencePlayer).bulkExist.put(bulkEnum, ChanceEnum.NO);
        }
    }

    /**
     * Records the outcome of asking defencePlayer about count quan of bulkEnum. A true result with
     * cards moves the cards and wipes the defender's facts about the bulk; a true result without
     * cards records YES for that count. A false result always records NO for that count, and if
     * the same count had been YES, all count facts for the bulk are first rebuilt as NO for every
     * lower count, and its color and suit facts are dropped.
     */
    public void quanAttackResult(ChestsPlayer attackPlayer, ChestsPlayer defencePlayer, Bulk.BulkEnum bulkEnum, int quan, boolean result,
                                 List<Card> cards) {
        if (result) {
            if (cards.size() > 0) {
                playerChances.get(attackPlayer).addCards(cards);
                playerLostBulk(defencePlayer, bulkEnum);
            } else {
                playerChances.get(defencePlayer).bulkQuan.put(new BulkQuan(bulkEnum, quan), ChanceEnum.YES);
            }
        } else {
            // The key is rebuilt for each lookup; BulkQuan's value equality lets the new instance
            // match the stored one.
            if (playerChances.get(defencePlayer).bulkQuan.containsKey(new BulkQuan(bulkEnum, quan)) &&
                    playerChances.get(defencePlayer).bulkQuan.get(new BulkQuan(bulkEnum, quan)).equals(ChanceEnum.YES)) {
                // Keys are collected first and removed in a second loop, because removing from a
                // HashMap while iterating its keySet makes the iterator fail with
                // ConcurrentModificationException.
                List<BulkQuan> bulkQuansForRemove = new ArrayList<BulkQuan>();
                for (BulkQuan bulkQuan: playerChances.get(defencePlayer).bulkQuan.keySet()) {
                    if (bulkQuan.bulkEnum.equals(bulkEnum)) {
                        bulkQuansForRemove.add(bulkQuan);
                    }
                }
                for (BulkQuan bulkQuan: bulkQuansForRemove) {
                    playerChances.get(defencePlayer).bulkQuan.remove(bulkQuan);
                }
                // Writes NO for every count from quan-1 down to 1. For quan 3 this writes NO for 2
                // and 1, and the line after the block adds NO for 3; for quan 1 the loop writes
                // nothing.
                for (int i = quan - 1; i > 0; i--) {
                    playerChances.get(defencePlayer).bulkQuan.put(new BulkQuan(bulkEnum, i), ChanceEnum.NO);
                }
                // Clears the bulk's color facts and, because resetColors calls resetSuits, its
                // suit facts too.
                resetColors(defencePlayer, bulkEnum);
            }
            // Runs on every false result, whether or not the clearing above happened.
            playerChances.get(defencePlayer).bulkQuan.put(new BulkQuan(bulkEnum, quan), ChanceEnum.NO);
        }
    }

    /**
     * Same shape as quanAttackResult for a set of colors. A true result without cards records YES
     * for the color set, and a false result records NO for it without touching other entries. The
     * list becomes a set inside BulkColors, so [RED, BLACK] and [BLACK, RED] record the same fact.
     */
    public void coloursAttackResult(ChestsPlayer attackPlayer, ChestsPlayer defencePlayer, Bulk.BulkEnum bulkEnum, List<Suit.SuitColorEnum> colors, boolean result,
                                 List<Card> cards) {
        if (result) {
            if (cards.size() > 0) {
                playerChances.get(attackPlayer).addCards(cards);
                playerLostBulk(defencePlayer, bulkEnum);
            } else {
                playerChances.get(defencePlayer).bulkColors.put(new BulkColors(bulkEnum, colors), ChanceEnum.YES);
            }
        } else {
            playerChances.get(defencePlayer).bulkColors.put(new BulkColors(bulkEnum, colors), ChanceEnum.NO);
        }
    }

    /**
     * A true result with cards moves them to the attacker and wipes the defender's facts about the
     * bulk. Unlike the other three handlers, a true result with an empty card list leaves every
     * map unchanged. A false result records NO for this exact suit set.
     */
    public void suitsAttackResult(ChestsPlayer attackPlayer, ChestsPlayer defencePlayer, Bulk.BulkEnum bulkEnum, List<Suit.SuitEnum> suits, boolean result,
                                    List<Card> cards) {
        if (result) {
            if (cards.size() > 0) {
                playerChances.get(attackPlayer).addCards(cards);
                playerLostBulk(defencePlayer, bulkEnum);
            }
        } else {
            playerChances.get(defencePlayer).bulkSuits.put(new BulkSuits(bulkEnum, suits), ChanceEnum.NO);
        }
    }



    /**
     * Forgets everything about bulkEnum for the player: count, color and suit entries for that
     * bulk are removed, and finally its bulkExist entry too, so afterwards neither getNonedBulks
     * nor getYesedBulks lists it. Other bulks and the cards list are untouched.
     */
    public void playerLostBulk(ChestsPlayer player, Bulk.BulkEnum bulkEnum) {
        playerChances.get(player).bulkExist.put(bulkEnum, ChanceEnum.NO);

        // Same collect-then-remove pattern as in quanAttackResult, repeated below for colors and
        // suits.
        List<BulkQuan> bulkQuansForRemove = new ArrayList<BulkQuan>();
        for (BulkQuan bulkQuan: playerChances.get(player).bulkQuan.keySet()) {
            if (bulkQuan.bulkEnum.equals(bulkEnum)) {
                bulkQuansForRemove.add(bulkQuan);
            }
        }

        for (BulkQuan bulkQuan: bulkQuansForRemove) {
            playerChances.get(player).bulkQuan.remove(bulkQuan);
        }

        List<BulkColors> bulkColorsForRemove = new ArrayList<BulkColors>();
        for (BulkColors bulkColors: playerChances.get(player).bulkColors.keySet()) {
            if (bulkColors.bulkEnum.equals(bulkEnum)) {
                bulkColorsForRemove.add(bulkColors);
            }
        }

        for (BulkColors bulkColors: bulkColorsForRemove) {
            playerChances.get(player).bulkColors.remove(bulkColors);
        }

        List<BulkSuits> bulkSuitsForRemove = new ArrayList<BulkSuits>();
        for (BulkSuits bulkSuits: playerChances.get(player).bulkSuits.keySet()) {
            if (bulkSuits.bulkEnum.equals(bulkEnum)) {
                bulkSuitsForRemove.add(bulkSuits);
            }
        }

        for (BulkSuits bulkSuits: bulkSuitsForRemove) {
            playerChances.get(player).bulkSuits.remove(bulkSuits);
        }

        playerChances.get(player).bulkExist.remove(bulkEnum);

    }

    /**
     * Turns every NO in bulkExist back into unknown by removing it. YES entries and all count,
     * color and suit facts stay. For example, a map with one NO bulk and one YES bulk keeps only
     * the YES one.
     */
    public void playerTakesNewCard(ChestsPlayer player) {
        // NO keys are gathered first so the removal loop does not modify the map it is iterating.
        List<Bulk.BulkEnum> bulkNos = new ArrayList<Bulk.BulkEnum>();

        for (Bulk.BulkEnum bulkEnum : playerChances.get(player).bulkExist.keySet()) {
            if (playerChances.get(player).bulkExist.get(bulkEnum).equals(ChanceEnum.NO)) {
                bulkNos.add(bulkEnum);
            }
        }

        for (Bulk.BulkEnum bulkEnum : bulkNos) {
            playerChances.get(player).bulkExist.remove(bulkEnum);
        }
    }

    /**
     * Appends without checking, so calling it twice for one bulk lists the bulk twice.
     */
    public void completeChest(ChestsPlayer player, Bulk.BulkEnum bulkEnum) {
        playerChances.get(player).completedChests.add(bulkEnum);
    }

    /**
     * Bulks recorded as NO for the player, in HashMap iteration order; empty when there are none.
     * Bulks with no entry are not included.
     */
    public List<Bulk.BulkEnum> getNonedBulks(ChestsPlayer player) {
        List<Bulk.BulkEnum> resultBulks = new ArrayList<Bulk.BulkEnum>();
        for (Bulk.BulkEnum bulk: playerChances.get(player).bulkExist.keySet()) {
            if (playerChances.get(player).bulkExist.get(bulk).equals(ChanceEnum.NO)) {
                resultBulks.add(bulk);
            }
        }
        return resultBulks;
    }

    /**
     * Counterpart of getNonedBulks for YES; unknown bulks are again left out.
     */
    public List<Bulk.BulkEnum> getYesedBulks(ChestsPlayer player) {
        List<Bulk.BulkEnum> resultBulks = new ArrayList<Bulk.BulkEnum>();
        for (Bulk.BulkEnum bulk: playerChances.get(player).bulkExist.keySet()) {
            if (playerChances.get(player).bulkExist.get(bulk).equals(ChanceEnum.YES)) {
                resultBulks.add(bulk);
            }
        }
        return resultBulks;
    }

    /**
     * Scans all of the player's count entries and keeps NO counts for bulkEnum. The order follows
     * the HashMap, so the list is not sorted.
     */
    public List<Integer> getNonedQuans(ChestsPlayer player, Bulk.BulkEnum bulkEnum) {
        List<Integer> resultQuans = new ArrayList<Integer>();
        for (BulkQuan bulkQuan: playerChances.get(player).bulkQuan.keySet()) {
            if (bulkQuan.bulkEnum.equals(bulkEnum) && playerChances.get(player).bulkQuan.get(bulkQuan).equals(ChanceEnum.NO)) {
                resultQuans.add(bulkQuan.quan);
            }
        }
        return resultQuans;
    }

    /**
     * YES counts for bulkEnum, found by the same full scan, in no set order.
     */
    public List<Integer> getYesedQuans(ChestsPlayer player, Bulk.BulkEnum bulkEnum) {
        List<Integer> resultQuans = new ArrayList<Integer>();
        for (BulkQuan bulkQuan: playerChances.get(player).bulkQuan.keySet()) {
            if (bulkQuan.bulkEnum.equals(bulkEnum) && playerChances.get(player).bulkQuan.get(bulkQuan).equals(ChanceEnum.YES)) {
                resultQuans.add(bulkQuan.quan);
            }
        }
        return resultQuans;
    }

    /**
     * Returns the stored keys themselves rather than copies, so altering one's colors set would
     * alter a key held inside the map.
     */
    public List<BulkColors> getNonedColors(ChestsPlayer player, Bulk.BulkEnum bulkEnum) {
        List<BulkColors> resultBulkColors = new ArrayList<BulkColors>();
        for (BulkColors bulkColors: playerChances.get(player).bulkColors.keySet()) {
            if (bulkColors.bulkEnum.equals(bulkEnum) && playerChances.get(player).bulkColors.get(bulkColors).equals(ChanceEnum.NO)) {
                resultBulkColors.add(bulkColors);
            }
        }
        return resultBulkColors;
    }

    /**
     * YES counterpart of getNonedColors, also returning the stored keys.
     */
    public List<BulkColors> getYesedColors(ChestsPlayer player, Bulk.BulkEnum bulkEnum) {
        List<BulkColors> resultColors = new ArrayList<BulkColors>();
        for (BulkColors bulkColors: playerChances.get(player).bulkColors.keySet()) {
            if (bulkColors.bulkEnum.equals(bulkEnum) && playerChances.get(player).bulkColors.get(bulkColors).equals(ChanceEnum.YES)) {
                resultColors.add(bulkColors);
            }
        }
        return resultColors;
    }

    /**
     * NO suit sets for bulkEnum, returning the stored keys.
     */
    public List<BulkSuits> getNonedSuits(ChestsPlayer player, Bulk.BulkEnum bulkEnum) {
        List<BulkSuits> resultBulkSuits = new ArrayList<BulkSuits>();
        for (BulkSuits bulk: playerChances.get(player).bulkSuits.keySet()) {
            if (bulk.bulkEnum.equals(bulkEnum) && playerChances.get(player).bulkSuits.get(bulk).equals(ChanceEnum.NO)) {
                resultBulkSuits.add(bulk);
            }
        }
        return resultBulkSuits;
    }

    /**
     * YES suit sets for bulkEnum, returning the stored keys.
     */
    public List<BulkSuits> getYesedSuits(ChestsPlayer player, Bulk.BulkEnum bulkEnum) {
        List<BulkSuits> resultBulks = new ArrayList<BulkSuits>();
        for (BulkSuits bulk: playerChances.get(player).bulkSuits.keySet()) {
            if (bulk.bulkEnum.equals(bulkEnum) && playerChances.get(player).bulkSuits.get(bulk).equals(ChanceEnum.YES)) {
                resultBulks.add(bulk);
            }
        }
        return resultBulks;
    }

    /**
     * Calls playerLostBulk on the first remaining key until bulkExist is empty; each call removes
     * that key, so the loop runs once per bulk. Count, color and suit entries for bulks that had
     * no bulkExist entry remain.
     */
    public void resetBulks(ChestsPlayer chestsPlayer) {
        while(playerChances.get(chestsPlayer).bulkExist.size() > 0) {
            playerLostBulk(chestsPlayer, playerChances.get(chestsPlayer).bulkExist.keySet().iterator().next());
        }
    }

    /**
     * Removes every count entry for bulkEnum, then chains through resetColors to resetSuits. One
     * call clears counts, colors and suits for the bulk but leaves its bulkExist entry.
     */
    public void resetQuans(ChestsPlayer chestsPlayer, Bulk.BulkEnum bulkEnum) {
        List<BulkQuan> bulkQuansForRemove = new ArrayList<BulkQuan>();
        for (BulkQuan bulkQuan: playerChances.get(chestsPlayer).bulkQuan.keySet()) {
            if (bulkQuan.bulkEnum.equals(bulkEnum)) {
                bulkQuansForRemove.add(bulkQuan);
            }
        }

        for (BulkQuan bulkQuan: bulkQuansForRemove) {
            playerChances.get(chestsPlayer).bulkQuan.remove(bulkQuan);
        }

        resetColors(chestsPlayer, bulkEnum);
    }

    /**
     * Clears the bulk's color entries and then its suit entries.
     */
    public void resetColors(ChestsPlayer chestsPlayer, Bulk.BulkEnum bulkEnum) {
        List<BulkColors> bulkColorsForRemove = new ArrayList<BulkColors>();
        for (BulkColors bulkColors: playerChances.get(chestsPlayer).bulkColors.keySet()) {
            if (bulkColors.bulkEnum.equals(bulkEnum)) {
                bulkColorsForRemove.add(bulkColors);
            }
        }

        for (BulkColors bulkColors: bulkColorsForRemove) {
            playerChances.get(chestsPlayer).bulkColors.remove(bulkColors);
        }

        resetSuits(chestsPlayer, bulkEnum);
    }

    /**
     * Clears only the suit entries for the bulk.
     */
    public void resetSuits(ChestsPlayer chestsPlayer, Bulk.BulkEnum bulkEnum) {
        List<BulkSuits> bulkSuitsForRemove = new ArrayList<BulkSuits>();
        for (BulkSuits bulkSuits: playerChances.get(chestsPlayer).bulkSuits.keySet()) {
            if (bulkSuits.bulkEnum.equals(bulkEnum)) {
                bulkSuitsForRemove.add(bulkSuits);
            }
        }

        for (BulkSuits bulkSuits: bulkSuitsForRemove) {
            playerChances.get(chestsPlayer).bulkSuits.remove(bulkSuits);
        }
    }

    /**
     * Lists the color sets worth asking about for a chosen count. Traces: count 0 gives an empty
     * list; 1 gives [RED], [BLACK]; 2 gives [RED], [BLACK], {BLACK, RED}; 3 gives only {BLACK,
     * RED} with the normal deck but all three options with the super big deck; 5 gives only
     * {BLACK, RED} in both.
     */
    public List<BulkColors> generateColorsForChoose(Bulk.BulkEnum bulkEnum, int choosedQuan) {
        List<BulkColors> bulkColors = new ArrayList<BulkColors>();

        // Single-color options are offered for counts below 3 with the normal deck and below 5
        // with the super big deck.
        if (choosedQuan != 0 && (((!chests.getChestsRules().isSuperBigDeck()) && choosedQuan < 3) || (chests.getChestsRules().isSuperBigDeck()) && choosedQuan < 5)) {
            List<Suit.SuitColorEnum> redColors = new ArrayList<Suit.SuitColorEnum>();
            redColors.add(Suit.SuitColorEnum.RED);
            bulkColors.add(new BulkColors(bulkEnum, redColors));
            List<Suit.SuitColorEnum> blackColors = new ArrayList<Suit.SuitColorEnum>();
            blackColors.add(Suit.SuitColorEnum.BLACK);
            bulkColors.add(new BulkColors(bulkEnum, blackColors));
        }

        // Any count other than 0 and 1 gets the both-colors option.
        if (choosedQuan != 0 && choosedQuan != 1) {
            List<Suit.SuitColorEnum> allColors = new ArrayList<Suit.SuitColorEnum>();
            allColors.add(Suit.SuitColorEnum.BLACK);
            allColors.add(Suit.SuitColorEnum.RED);
            bulkColors.add(new BulkColors(bulkEnum, allColors));
        }

        return bulkColors;
    }

    /**
     * Gives each player on the wheel a fresh PlayerChance. HashMap.put replaces an existing entry
     * for an equal player, so calling this again wipes all recorded facts.
     */
    public void generatePlayers() {
        for (ChestsPlayer player : chests.getChestsPlayersWheel().getPlayers()) {
            playerChances.put(player, new PlayerChance());
        }
    }

    /**
     * Lists every distinct set of quan different suits for the bulk. The pool holds four suits, or
     * eight with the super big deck. Each branch walks every ordered tuple of distinct suits, and
     * because BulkSuits compares suits as a set, contains() drops reorderings. Each combination is
     * added once, in the order first met.
     */
    public List<BulkSuits> generateBulkSuits(int quan, Bulk.BulkEnum bulkEnum) {

        List<Suit.SuitEnum> suits = new ArrayList<Suit.SuitEnum>();
        suits.add(Suit.SuitEnum.CLUBS);
        suits.add(Suit.SuitEnum.DIAMONDS);
        suits.add(Suit.SuitEnum.HEARTS);
        suits.add(Suit.SuitEnum.SPADES);

        // Doubling the pool raises the candidate count sharply; for three suits it goes from 4
        // sets to 56.
        if (chests.getChestsRules().isSuperBigDeck()) {
            suits.add(Suit.SuitEnum.RED_CLUBS);
            suits.add(Suit.SuitEnum.BLACK_DIAMONDS);
            suits.add(Suit.SuitEnum.BLACK_HEARTS);
            suits.add(Suit.SuitEnum.RED_SPADES);
        }

        // One set per suit: 4 or 8 results.
        if (quan == 1) {
            List<BulkSuits> resultBulks = new ArrayList<BulkSuits>();
            for (Suit.SuitEnum suitEnum: suits) {
                List<Suit.SuitEnum> anotherSuits = new ArrayList<Suit.SuitEnum>();
                anotherSuits.add(suitEnum);
                resultBulks.add(new BulkSuits(bulkEnum, anotherSuits));
            }
            return resultBulks;
        } else if (quan == 2) {
            List<BulkSuits> resultBulks = new ArrayList<BulkSuits>();
            for (Suit.SuitEnum suitEnum: suits) {
                for (Suit.SuitEnum innerSuitEnum: suits) {
                    if (!innerSuitEnum.equals(suitEnum)) {
                        List<Suit.SuitEnum> anotherSuits = new ArrayList<Suit.SuitEnum>();
                        anotherSuits.add(suitEnum);
                        anotherSuits.add(innerSuitEnum);
                        BulkSuits bulkSuits = new BulkSuits(bulkEnum, anotherSuits);
                        if (!resultBulks.contains(bulkSuits)) {
                            resultBulks.add(bulkSuits);
                        }
                    }
                }
            }
            return resultBulks;
        } else if (quan == 3) {
            List<BulkSuits> resultBulks = new ArrayList<BulkSuits>();
            for (Suit.SuitEnum suitEnum: suits) {
                for (Suit.SuitEnum innerSuitEnum: suits) {
                    for (Suit.SuitEnum innerInnerSuitEnum: suits) {
                        if (!innerSuitEnum.equals(suitEnum) &&
                                !innerInnerSuitEnum.equals(innerSuitEnum) &&
                                !innerInnerSuitEnum.equals(suitEnum)) {
                            List<Suit.SuitEnum> anotherSuits = new ArrayList<Suit.SuitEnum>();
                            anotherSuits.add(suitEnum);
                            anotherSuits.add(innerSuitEnum);
                            anotherSuits.add(innerInnerSuitEnum);
                            BulkSuits bulkSuits = new BulkSuits(bulkEnum, anotherSuits);
                            if (!resultBulks.contains(bulkSuits)) {
                                resultBulks.add(bulkSuits);
                            }
                        }
                    }
                }
            }
            return resultBulks;
        } else if (quan == 4) {
            List<BulkSuits> resultBulks = new ArrayList<BulkSuits>();
            for (Suit.SuitEnum suitEnum: suits) {
                for (Suit.SuitEnum innerSuitEnum: suits) {
                    for (Suit.SuitEnum innerInnerSuitEnum: suits) {
                        for (Suit.SuitEnum innerInnerInnerSuitEnum: suits) {
                            if (!innerSuitEnum.equals(suitEnum) &&
                                    !innerInnerSuitEnum.equals(innerSuitEnum) &&
                                    !innerInnerSuitEnum.equals(suitEnum) &&
                                    !innerInnerInnerSuitEnum.equals(innerInnerSuitEnum) &&
                                    !innerInnerInnerSuitEnum.equals(innerSuitEnum) &&
                                    !innerInnerInnerSuitEnum.equals(suitEnum)) {
                                List<Suit.SuitEnum> anotherSuits = new ArrayList<Suit.SuitEnum>();
                                anotherSuits.add(suitEnum);
                                anotherSuits.add(innerSuitEnum);
                                anotherSuits.add(innerInnerSuitEnum);
                                anotherSuits.add(innerInnerInnerSuitEnum);
                                BulkSuits bulkSuits = new BulkSuits(bulkEnum, anotherSuits);
                                if (!resultBulks.contains(bulkSuits)) {
                                    resultBulks.add(bulkSuits);
                                }
                            }
                        }
                    }
                }
            }
            return resultBulks;
        } else if (quan == 5) {
            List<BulkSuits> resultBulks = new ArrayList<BulkSuits>();
            for (Suit.SuitEnum suitEnum: suits) {
                for (Suit.SuitEnum innerSuitEnum: suits) {
                    for (Suit.SuitEnum innerInnerSuitEnum: suits) {
                        for (Suit.SuitEnum innerInnerInnerSuitEnum: suits) {
                            for (Suit.SuitEnum innerInnerInnerInnerSuitEnum: suits) {
                                if (!innerSuitEnum.equals(suitEnum) &&
                                        !innerInnerSuitEnum.equals(innerSuitEnum) &&
                                        !innerInnerSuitEnum.equals(suitEnum) &&
                                        !innerInnerInnerSuitEnum.equals(innerInnerSuitEnum) &&
                                        !innerInnerInnerSuitEnum.equals(innerSuitEnum) &&
                                        !innerInnerInnerSuitEnum.equals(suitEnum) &&
                                        !innerInnerInnerInnerSuitEnum.equals(innerInnerInnerSuitEnum) &&
                                        !innerInnerInnerInnerSuitEnum.equals(innerInnerSuitEnum) &&
                                        !innerInnerInnerInnerSuitEnum.equals(innerSuitEnum) &&
                                        !innerInnerInnerInnerSuitEnum.equals(suitEnum)) {
                                    List<Suit.SuitEnum> anotherSuits = new ArrayList<Suit.SuitEnum>();
                                    anotherSuits.add(suitEnum);
                                    anotherSuits.add(innerSuitEnum);
                                    anotherSuits.add(innerInnerSuitEnum);
                                    anotherSuits.add(innerInnerInnerSuitEnum);
                                    anotherSuits.add(innerInnerInnerInnerSuitEnum);
                                    BulkSuits bulkSuits = new BulkSuits(bulkEnum, anotherSuits);
                                    if (!resultBulks.contains(bulkSuits)) {
                                        resultBulks.add(bulkSuits);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return resultBulks;
        } else if (quan == 6) {
            List<BulkSuits> resultBulks = new ArrayList<BulkSuits>();
            for (Suit.SuitEnum suitEnum: suits) {
                for (Suit.SuitEnum innerSuitEnum: suits) {
                    for (Suit.SuitEnum innerInnerSuitEnum: suits) {
                        for (Suit.SuitEnum innerInnerInnerSuitEnum: suits) {
                            for (Suit.SuitEnum innerInnerInnerInnerSuitEnum: suits) {
                                for (Suit.SuitEnum innerInnerInnerInnerInnerSuitEnum: suits) {
                                    if (!innerSuitEnum.equals(suitEnum) &&
                                            !innerInnerSuitEnum.equals(innerSuitEnum) &&
                                            !innerInnerSuitEnum.equals(suitEnum) &&
                                            !innerInnerInnerSuitEnum.equals(innerInnerSuitEnum) &&
                                            !innerInnerInnerSuitEnum.equals(innerSuitEnum) &&
                                            !innerInnerInnerSuitEnum.equals(suitEnum) &&
                                            !innerInnerInnerInnerSuitEnum.equals(innerInnerInnerSuitEnum) &&
                                            !innerInnerInnerInnerSuitEnum.equals(innerInnerSuitEnum) &&
                                            !innerInnerInnerInnerSuitEnum.equals(innerSuitEnum) &&
                                            !innerInnerInnerInnerSuitEnum.equals(suitEnum) &&
                                            !innerInnerInnerInnerInnerSuitEnum.equals(innerInnerInnerInnerSuitEnum) &&
                                            !innerInnerInnerInnerInnerSuitEnum.equals(innerInnerInnerSuitEnum) &&
                                            !innerInnerInnerInnerInnerSuitEnum.equals(innerInnerSuitEnum) &&
                                            !innerInnerInnerInnerInnerSuitEnum.equals(innerSuitEnum) &&
                                            !innerInnerInnerInnerInnerSuitEnum.equals(suitEnum)) {
                                        List<Suit.SuitEnum> anotherSuits = new ArrayList<Suit.SuitEnum>();
                                        anotherSuits.add(suitEnum);
                                        anotherSuits.add(innerSuitEnum);
                                        anotherSuits.add(innerInnerSuitEnum);
                                        anotherSuits.add(innerInnerInnerSuitEnum);
                                        anotherSuits.add(innerInnerInnerInnerSuitEnum);
                                        anotherSuits.add(innerInnerInnerInnerInnerSuitEnum);
                                        BulkSuits bulkSuits = new BulkSuits(bulkEnum, anotherSuits);
                                        if (!resultBulks.contains(bulkSuits)) {
                                            resultBulks.add(bulkSuits);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return resultBulks;
        } else {
            List<BulkSuits> resultBulks = new ArrayList<BulkSuits>();
            for (Suit.SuitEnum suitEnum: suits) {
                for (Suit.SuitEnum innerSuitEnum: suits) {
                    for (Suit.SuitEnum innerInnerSuitEnum: suits) {
                        for (Suit.SuitEnum innerInnerInnerSuitEnum: suits) {
                            for (Suit.SuitEnum innerInnerInnerInnerSuitEnum: suits) {
                                for (Suit.SuitEnum innerInnerInnerInnerInnerSuitEnum: suits) {
                                    for (Suit.SuitEnum innerInnerInnerInnerInnerInnerSuitEnum: suits) {
                                        if (!innerSuitEnum.equals(suitEnum) &&
                                                !innerInnerSuitEnum.equals(innerSuitEnum) &&
                                                !innerInnerSuitEnum.equals(suitEnum) &&
                                                !innerInnerInnerSuitEnum.equals(innerInnerSuitEnum) &&
                                                !innerInnerInnerSuitEnum.equals(innerSuitEnum) &&
                                                !innerInnerInnerSuitEnum.equals(suitEnum) &&
                                                !innerInnerInnerInnerSuitEnum.equals(innerInnerInnerSuitEnum) &&
                                                !innerInnerInnerInnerSuitEnum.equals(innerInnerSuitEnum) &&
                                                !innerInnerInnerInnerSuitEnum.equals(innerSuitEnum) &&
                                                !innerInnerInnerInnerSuitEnum.equals(suitEnum) &&
                                                !innerInnerInnerInnerInnerSuitEnum.equals(innerInnerInnerInnerSuitEnum) &&
                                                !innerInnerInnerInnerInnerSuitEnum.equals(innerInnerInnerSuitEnum) &&
                                                !innerInnerInnerInnerInnerSuitEnum.equals(innerInnerSuitEnum) &&
                                                !innerInnerInnerInnerInnerSuitEnum.equals(innerSuitEnum) &&
                                                !innerInnerInnerInnerInnerSuitEnum.equals(suitEnum) &&
                                                !innerInnerInnerInnerInnerInnerSuitEnum.equals(innerInnerInnerInnerInnerSuitEnum) &&
                                                !innerInnerInnerInnerInnerInnerSuitEnum.equals(innerInnerInnerInnerSuitEnum) &&
                                                !innerInnerInnerInnerInnerInnerSuitEnum.equals(innerInnerInnerSuitEnum) &&
                                                !innerInnerInnerInnerInnerInnerSuitEnum.equals(innerInnerSuitEnum) &&
                                                !innerInnerInnerInnerInnerInnerSuitEnum.equals(innerSuitEnum) &&
                                                !innerInnerInnerInnerInnerInnerSuitEnum.equals(suitEnum)) {
                                            List<Suit.SuitEnum> anotherSuits = new ArrayList<Suit.SuitEnum>();
                                            anotherSuits.add(suitEnum);
                                            anotherSuits.add(innerSuitEnum);
                                            anotherSuits.add(innerInnerSuitEnum);
                                            anotherSuits.add(innerInnerInnerSuitEnum);
                                            anotherSuits.add(innerInnerInnerInnerSuitEnum);
                                            anotherSuits.add(innerInnerInnerInnerInnerSuitEnum);
                                            anotherSuits.add(innerInnerInnerInnerInnerInnerSuitEnum);
                                            BulkSuits bulkSuits = new BulkSuits(bulkEnum, anotherSuits);
                                            if (!resultBulks.contains(bulkSuits)) {
                                                resultBulks.add(bulkSuits);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return resultBulks;
        }
    }

    /**
     * bulkSuits must not be empty, because its first element supplies the bulk for the colors key;
     * an empty list throws IndexOutOfBoundsException. Colors are deduplicated, so [RED, RED]
     * counts as one color. With one color it keeps sets whose suits all have that color. With zero
     * or two colors it keeps sets that mix colors or hold no suits. The inputs' bulks are never
     * compared.
     */
    public List<BulkSuits> filterBulkSuitsByColor(List<BulkSuits> bulkSuits, List<Suit.SuitColorEnum> colours) {
        BulkColors colors = new BulkColors(bulkSuits.get(0).bulkEnum, colours);

        if (colors.colors.size() == 1) {
            List<BulkSuits> resultBulks =  new ArrayList<BulkSuits>();
            for (BulkSuits bulkSuit: bulkSuits){
                // getColors lists each color once, so size 1 means every suit in the set shares
                // that color.
                if (bulkSuit.getColors().size() == 1 && bulkSuit.getColors().get(0).equals(colors.getColors().get(0))) {
                    resultBulks.add(bulkSuit);
                }
            }
            return resultBulks;
        } else {
            List<BulkSuits> resultBulks =  new ArrayList<BulkSuits>();
            for (BulkSuits bulkSuit: bulkSuits){
                // Size 0 also passes, so an empty suit set is kept here.
                if (bulkSuit.getColors().size() != 1) {
                    resultBulks.add(bulkSuit);
                }
            }
            return resultBulks;
        }
    }


    /**
     * Value stored for each fact in the PlayerChance maps.
     */
    public enum ChanceEnum {
        NO, MAYBE, YES
    }

    /**
     * Map key pairing a bulk with a count; equals and hashCode use both fields, so a newly built
     * key finds the entry stored under an equal one.
     */
    public class BulkQuan {

        public Bulk.BulkEnum bulkEnum;
        public Integer quan;

        public BulkQuan(Bulk.BulkEnum bulkEnum, Integer quan) {
            this.bulkEnum = bulkEnum;
            this.quan = quan;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BulkQuan bulkQuan = (BulkQuan) o;

            if (bulkEnum != bulkQuan.bulkEnum) return false;
            // Two null counts compare equal.
            return quan != null ? quan.equals(bulkQuan.quan) : bulkQuan.quan == null;
        }

        @Override
        public int hashCode() {
            // Combines both fields with the usual 31 multiplier, matching equals; a null field
            // contributes 0.
            int result = bulkEnum != null ? bulkEnum.hashCode() : 0;
            result = 31 * result + (quan != null ? quan.hashCode() : 0);
            return result;
        }
    }

    /**
     * Map key pairing a bulk with a set of colors. The colors are copied into a HashSet, so order
     * and repeats in the given list are ignored: [RED, BLACK, RED] equals [BLACK, RED].
     */
    public class BulkColors {

        public Bulk.BulkEnum bulkEnum;
        public HashSet<Suit.SuitColorEnum> colors;

        public BulkColors(Bulk.BulkEnum bulkEnum, List<Suit.SuitColorEnum> colors) {
            this.bulkEnum = bulkEnum;
            this.colors = new HashSet<Suit.SuitColorEnum>();
            for(Suit.SuitColorEnum suitColor: colors) {
                this.colors.add(suitColor);
            }
        }

        /**
         * Builds a new list on each call in HashSet order; changing the returned list does not
         * change the key.
         */
        public List<Suit.SuitColorEnum> getColors() {
            List<Suit.SuitColorEnum> colors = new ArrayList<Suit.SuitColorEnum>();
            for (Suit.SuitColorEnum color: this.colors) {
                colors.add(color);
            }
            return colors;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BulkColors that = (BulkColors) o;

            if (bulkEnum != that.bulkEnum) return false;
            // Set equality, so two keys match when they hold the same colors in any order.
            return colors != null ? colors.equals(that.colors) : that.colors == null;
        }

        @Override
        public int hashCode() {
            int result = bulkEnum != null ? bulkEnum.hashCode() : 0;
            // Uses the set's hash, which does not depend on order, keeping it consistent with
            // equals.
            result = 31 * result + (colors != null ? colors.hashCode() : 0);
            return result;
        }
    }

    /**
     * Map key pairing a bulk with a set of suits. Like BulkColors, it copies the given list into a
     * HashSet, so order and repeats are ignored. This is what lets generateBulkSuits deduplicate
     * reordered tuples.
     */
    public class BulkSuits {

        public Bulk.BulkEnum bulkEnum;
        public HashSet<Suit.SuitEnum> suits;

        public BulkSuits(Bulk.BulkEnum bulkEnum, List<Suit.SuitEnum> suits) {
            this.bulkEnum = bulkEnum;
            this.suits = new HashSet<Suit.SuitEnum>();
            for (Suit.SuitEnum suitEnum: suits) {
                this.suits.add(suitEnum);
            }
        }

        /**
         * New list on each call in HashSet order.
         */
        public List<Suit.SuitEnum> getSuits() {
            List<Suit.SuitEnum> suits = new ArrayList<Suit.SuitEnum>();
            for (Suit.SuitEnum suit: this.suits) {
                suits.add(suit);
            }
            return suits;
        }

        /**
         * Distinct colors of the held suits, mapped through Suit.getColorBySuitEnum, each listed
         * once; an empty suit set gives an empty list.
         */
        public List<Suit.SuitColorEnum> getColors() {
            List<Suit.SuitColorEnum> colors = new ArrayList<Suit.SuitColorEnum>();
            for (Suit.SuitEnum suitEnum: suits) {
                if (!colors.contains(Suit.getColorBySuitEnum(suitEnum))) {
                    colors.add(Suit.getColorBySuitEnum(suitEnum));
                }
            }
            return colors;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BulkSuits bulkSuits = (BulkSuits) o;

            if (bulkEnum != bulkSuits.bulkEnum) return false;
            // Set equality, so suit order never matters.
            return suits != null ? suits.equals(bulkSuits.suits) : bulkSuits.suits == null;
        }

        @Override
        public int hashCode() {
            int result = bulkEnum != null ? bulkEnum.hashCode() : 0;
            // The set's hash does not depend on order, which keeps it consistent with equals.
            result = 31 * result + (suits != null ? suits.hashCode() : 0);
            return result;
        }
    }
}
