/*
 * Names the Durak rule variants as string keys and groups them into lists. Each constant is one
 * rule's key, stored as plain text. getAllRules builds a new list of most of these keys on every
 * call. getRulesDifferentProfit builds one shared list of five keys on its first call and returns
 * that same list afterwards.
 */
package com.zalrarex.android.cards_house.durak;

import java.util.ArrayList;
import java.util.List;

public class Rules {
    /**
     * Null until the first call to getRulesDifferentProfit, which fills it; the getter is the way
     * to read it.
     */
    public static List<String> rulesDifferentProfit;

    public static final String FULL = "full";
    public static final String BIG = "big";
    /**
     * The stored text is "doublen", not "double", so code that matches keys by text has to use
     * this constant.
     */
    public static final String DOUBLE = "doublen";
    public static final String TRANSFER = "transfer";
    public static final String PART_TRANSFER = "part_transfer";
    public static final String DEFENCE_ORDER = "defence_order";
    public static final String BEAT_TRANSFER = "beat_transfer";

    public static final String POKER = "poker";
    public static final String EMPTY = "empty";
    public static final String NO_SUIT = "no_suit";
    public static final String RUFF = "ruff";
    public static final String DOUBLE_RUFF = "double_ruff";
    public static final String TRANSFER_RUFF_STOP = "transfer_ruff_stop";
    public static final String JAPANESE = "japanese";
    public static final String JAPANESE_RUFF = "japanese_ruff";
    public static final String ACE_NOT_RUFF = "ace_not_ruff";
    public static final String SIX_BEATS_ACE = "six_beats_ace";
    public static final String FULL_DECK = "full_deck";
    public static final String TRANSFER_TRAVEL = "transfer_travel";
    public static final String ANY_ATTACK = "any_attack";
    public static final String ANY_DEFENCE = "any_defence";
    public static final String TEETER = "teeter";
    public static final String TEETER_ORDER = "teeter_order";
    public static final String CHUUKESE = "chuukese";

    public static final String PAIRS = "pairs";
    public static final String TRIPLE = "triple";
    public static final String ARITHMETIC = "arithmetic";

    public static final String ALBANIAN = "albanian";

    public static final String SECOND_TRY = "second_try";

    public static final String STOP_PICKLED = "stop_pickled";

    public static final String GENTLE = "gentle";
    public static final String CHIPPING = "chipping";

    public static final String POINTS = "points";

    public static final String ARMENIAN = "armenian";

    public static final String EMPTY_ASYNC = "empty_async";

    public static final String BORING = "boring";

    public static final String BORING_JUDGE = "boring_judge";

    public static final String MAD_TEA_PARTY = "mad_tea_party";

    public static final String TEA_PARTY_RANDOM = "tea_party_random";

    /**
     * This key and POINTS, POINTS_CARDS and POINTS_CARD_BULKS are the only constants that
     * getAllRules leaves out.
     */
    public static final String POINTS_SCORE_WIN = "pointsScoreWin";

    public static final String HEAP = "heap";

    public static final String POINTS_CARDS = "pointsCards";
    public static final String POINTS_CARD_BULKS = "pointsCardsBulks";

    public static final String AMERICAN = "american";

    /**
     * Builds a new list on every call, so a caller can change what it gets without touching any
     * other caller's list.
     */
    public static List<String> getAllRules() {
        List<String> rules = new ArrayList<>();

        rules.add(ACE_NOT_RUFF);
        rules.add(ALBANIAN);
        rules.add(AMERICAN);
        rules.add(ANY_ATTACK);
        rules.add(ANY_DEFENCE);
        rules.add(ARITHMETIC);
        rules.add(ARMENIAN);

        rules.add(BIG);

        rules.add(BEAT_TRANSFER);
        rules.add(BORING);
        rules.add(BORING_JUDGE);

        rules.add(CHIPPING);
        rules.add(CHUUKESE);

        rules.add(DOUBLE);

        rules.add(DEFENCE_ORDER);
        rules.add(DOUBLE_RUFF);

        rules.add(EMPTY);
        rules.add(EMPTY_ASYNC);

        rules.add(FULL_DECK);
        rules.add(FULL);

        rules.add(GENTLE);

        rules.add(HEAP);

        rules.add(JAPANESE);
        rules.add(JAPANESE_RUFF);

        rules.add(MAD_TEA_PARTY);

        rules.add(NO_SUIT);

        rules.add(PAIRS);
        rules.add(PART_TRANSFER);
        rules.add(POKER);

        rules.add(RUFF);

        rules.add(SECOND_TRY);
        rules.add(SIX_BEATS_ACE);
        rules.add(STOP_PICKLED);

        rules.add(TRANSFER);
        rules.add(TRANSFER_RUFF_STOP);

        rules.add(TEA_PARTY_RANDOM);
        rules.add(TEETER);
        rules.add(TEETER_ORDER);
        rules.add(TRANSFER_TRAVEL);
        rules.add(TRIPLE);

        return rules;
    }

    /**
     * Built once: every later call returns the same list object, so a caller that changes it
     * changes it for all callers.
     */
    public static List<String> getRulesDifferentProfit() {
        if (rulesDifferentProfit == null) {
            rulesDifferentProfit = new ArrayList<>();
            rulesDifferentProfit.add(ACE_NOT_RUFF);

            rulesDifferentProfit.add(SIX_BEATS_ACE);

            rulesDifferentProfit.add(TRANSFER_RUFF_STOP);

            rulesDifferentProfit.add(TRANSFER_TRAVEL);

            rulesDifferentProfit.add(BEAT_TRANSFER);

        }
        return rulesDifferentProfit;
    }
}
