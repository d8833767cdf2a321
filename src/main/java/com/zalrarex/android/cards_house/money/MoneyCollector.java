/*
 * Computes the money awarded for one finished game. It starts from a base amount set by the result
 * and then applies each enabled mode's profit percentage, which it reads from the database link.
 */
package com.zalrarex.android.cards_house.money;

import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.durak.DurakGame;

import java.util.List;

public class MoneyCollector {
    public int result;

    /**
     * Draws and losses both start from 0, so every percentage adjustment is also 0 and only a win
     * can yield money.
     */
    public MoneyCollector(DurakGame.GameResultEnum gameResult, DbLink dbLink) {
        if (gameResult == DurakGame.GameResultEnum.WIN) {
            this.result = 100;
        } else if (gameResult == DurakGame.GameResultEnum.DRAW) {
            this.result = 0;
        } else {
            this.result = 0;
        }

        List<String> onedModes = dbLink.getOnedModes();
        // Percentages are taken of this base snapshot, not of the running total. With a win and
        // two modes at 20% the result is 100+20+20=140, not 144, and mode order does not matter.
        int original_result = result;
        // Each enabled mode adds its profit percentage of the base result; "chuukese" subtracts it instead
        for (String ruleString : onedModes) {
            if (ruleString.equals("chuukese")) {
                result -= (original_result * dbLink.getProfitForMode(ruleString) / 100);
            } else {
                result += (original_result * dbLink.getProfitForMode(ruleString) / 100);
            }
        }
    }

    public int getResult() {
        return result;
    }
}
