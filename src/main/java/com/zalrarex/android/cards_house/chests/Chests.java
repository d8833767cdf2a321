/*
 * Runs one round of a card game in which the attacking player questions the next player in the
 * circle about a card value and then, depending on the enabled rules, about its count, colours and
 * suits. A fully confirmed guess moves the defender's cards of that value to the attacker, while a
 * wrong one makes the attacker draw from the deck. Four cards of one value (eight with the largest
 * deck) become a chest, and the player with the most chests wins. The wheel of players, the
 * attacking phase and the deck are shared state that pressOk, takeRequested, goFish, nextTurn and
 * repeatTurn read and change. Delays come from Action subclasses whose execute schedules a call
 * back into these methods. setParametersAndStart must run before startGameAction or pressOk,
 * because it builds the rules, deck and wheel they use.
 */
package com.zalrarex.android.cards_house.chests;

import android.content.Context;

import com.zalrarex.android.cards_house.ChestsActivity;
import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.abstracts.ACoordinatesBox;
import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.ad.AdProvider;
import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Deck;
import com.zalrarex.android.cards_house.cards.Suit;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.graphics.AnimatedCard;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.graphics.LoadingSubDrawer;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Игра - Сундуки.
 */
public class Chests extends AGame {
    /**
     * Holds the newest link of the self-rescheduling prompt chain. Each link stores its successor
     * here before executing it, so cancelComeOn always reaches the link that is still pending.
     */
    public ComeOnAction comeOnAction;
    public ChestsPlayersWheel chestsPlayersWheel;
    /**
     * Phase of the current question. pressOk branches on it, and takeRequested reads it to choose
     * which brain callback receives the taken cards. It is null until setParametersAndStart
     * assigns NONE, so the is...AttackingState predicates must not run before that.
     */
    public AttackingStateEnum attackingStateEnum;
    public ChestsRules chestsRules;
    /**
     * Built and shuffled in setParametersAndStart. Throughout the class, getNumberOfCards(true) ==
     * 0 is the test for "nothing left to draw".
     */
    public Deck deck;
    public InputChestsController inputController;
    /**
     * Last card popped by StartCompGoFishAction, kept so it stays reachable while its animation
     * plays.
     */
    public Card flyingCard;
    /**
     * Stays NONE until reallyCalculateWinner decides the round. getGamesNum reads it to adjust the
     * win streak.
     */
    public ChestsGameResult gameResult = ChestsGameResult.NONE;
    public ResetLoader resetLoader;
    public DbLink dbLink;
    /**
     * Loaded from storage in the constructor and compared with getGamesNum in
     * getGamesBeforeLottery.
     */
    public int winsBeforeLottery;
    /**
     * Game number handed to setParametersAndStart. It is read only through getGamesNum, which
     * applies the round's result.
     */
    int gamesNum;
    /**
     * Set by checkHasLifes(). While it is true, hasGameLifes re-reads purchases once more than
     * 1500 ms have passed since checkHasLifesMoment.
     */
    public boolean checkHasLifes = false;
    public long checkHasLifesMoment = 0;

    /**
     * The constructor takes one game life from storage before reading the remaining count, so the
     * dialog shows the value after the deduction: 3 stored lives become 2 on screen.
     */
    public Chests(int width, int height, ADisplay display, Context context) {
        super(width, height, display, context);
        dbLink = new DbLink(context);
        dbLink.loseGameLife(Main.GameEnum.CHESTS);
        resetLoader = new ResetLoader(context, width, height);
        winsBeforeLottery = dbLink.getWinsBeforeLottery(Main.GameEnum.CHESTS);
        getDrawer().chestsGameDialog.setGameLifes(dbLink.getGameLifes(Main.GameEnum.CHESTS));
    }

    /**
     * Chooses a localized string resource for each listed brain. Any other value, null included,
     * falls through the chain to the fixed default text.
     */
    public String translateToName(Comphead.CompheadBrainEnum brainEnum) {
        return brainEnum == Comphead.CompheadBrainEnum.CHEATER ?
                getContext().getResources().getString(R.string.cheater) :
                brainEnum == Comphead.CompheadBrainEnum.GRANNY ?
                        getContext().getResources().getString(R.string.granny) :
                        brainEnum == Comphead.CompheadBrainEnum.HOMELESS ?
                                getContext().getResources().getString(R.string.homeless) :
                                brainEnum == Comphead.CompheadBrainEnum.HOOLIGAN ?
                                        getContext().getResources().getString(R.string.hooligan) :
                                        brainEnum == Comphead.CompheadBrainEnum.MANAGER ?
                                                getContext().getResources().getString(R.string.manager) :
                                                brainEnum == Comphead.CompheadBrainEnum.MILKMAID ?
                                                        getContext().getResources().getString(R.string.milkmaid) :
                                                        brainEnum == Comphead.CompheadBrainEnum.NOBLEWOMAN ?
                                                                getContext().getResources().getString(R.string.noblewoman) :
                                                                brainEnum == Comphead.CompheadBrainEnum.REDNECK ?
                                                                        getContext().getResources().getString(R.string.redneck) :
                                                                        brainEnum == Comphead.CompheadBrainEnum.SARGE ?
                                                                                getContext().getResources().getString(R.string.sarge) :
                                                                                brainEnum == Comphead.CompheadBrainEnum.STUDENT ?
                                                                                        getContext().getResources().getString(R.string.student) :
                                                                                        "Какой-то компьютер";
    }

    /**
     * Запустить переход в магазин.
     */
    public void startShop() {
        // The screen starts darkening at once, but the shop opens only when StartShopAction fires
        // after CHESTS_START_NEXT_ACTIVITY_ACTION.
        getDrawer().startDarkingBeforeNextActivity();
        StartShopAction startShopAction = new StartShopAction(TimeConsts.CHESTS_START_NEXT_ACTIVITY_ACTION);
        startShopAction.execute();
    }

    /**
     * Сбросить.
     */
    public void reset() {
        // Same darken-then-delay pattern as startShop. StartNextActivityAction later chooses
        // between an ad and a direct restart.
        getDrawer().startDarkingBeforeNextActivity();
        StartNextActivityAction startNextActivityAction = new StartNextActivityAction(TimeConsts.CHESTS_START_NEXT_ACTIVITY_ACTION);
        startNextActivityAction.execute();
    }

    /**
     * Запустить загрузку для выхода.
     */
    public void loadExit() {
        // The exit flag is raised before darking starts and clears the reset flag, so doWhenReady
        // calls exit() rather than reset().
        resetLoader.turnExitFlagOn();
        resetLoader.startDarking();
    }

    /**
     * Выход.
     */
    public void exit() {
        // The last-played date is written before either branch, so it is recorded whether the app
        // closes directly or shows an ad.
        dbLink.updateLastDate(Main.GameEnum.CHESTS);
        // Once the round has ended (theEnd), this always shows an ad. Otherwise a coin flip picks
        // between closing and the ad.
        if (new Random().nextInt(2) != 0 && !getDrawer().theEnd) {
            getContext().kill_me();
        } else {
            getContext().adProvider.displayAd();
        }
    }

    /**
     * Получить остаток игр до розыгрыша.
     *
     * @return остаток игр
     */
    public int getGamesBeforeLottery() {
        // Uses the streak after the current result. With winsBeforeLottery 5 and gamesNum 2, a WIN
        // gives 5 - 3 = 2, while a LOSE gives 5 - 0 = 5.
        return winsBeforeLottery - getGamesNum();
    }

    /**
     * Запустить игру с заданными параметрами.
     *
     * @param playersNum  количество игроков
     * @param deckSize    размер колоды
     * @param rules       правила
     * @param gameNum     текущий номер игры
     */
    public void setParametersAndStart(String playersNum, String deckSize, List<String> rules, int gameNum) {
        // Извлекаем количество игроков.
        int opponentsNum;
        // Turns the menu string into the count given to ChestsRules. Any string other than
        // ONE_OPPONENT or TWO_OPPONENTS yields 4.
        if (playersNum.equals(ChestsRules.ONE_OPPONENT)) {
            opponentsNum = 2;
        } else if (playersNum.equals(ChestsRules.TWO_OPPONENTS)) {
            opponentsNum = 3;
        } else {
            opponentsNum = 4;
        }
        // Извлекаем размер колоды.
        ChestsRules.ChestsDeckEnum deckEnum;
        // Any string other than STANDART_DECK or BIG_DECK selects the super big deck.
        if (deckSize.equals(ChestsRules.STANDART_DECK)) {
            deckEnum = ChestsRules.ChestsDeckEnum.SMALL_DECK;
        } else if (deckSize.equals(ChestsRules.BIG_DECK)) {
            deckEnum = ChestsRules.ChestsDeckEnum.BIG_DECK;
        } else {
            deckEnum = ChestsRules.ChestsDeckEnum.SUPER_BIG_DECK;
        }
        // Each boolean is true only when its exact constant appears in rules. The argument order
        // must match the ChestsRules constructor.
        chestsRules = new ChestsRules(
                opponentsNum,
                deckEnum,
                rules.contains(ChestsRules.QUAN),
                rules.contains(ChestsRules.COLOR),
                rules.contains(ChestsRules.SUIT),
                rules.contains(ChestsRules.ABSENCE),
                rules.contains(ChestsRules.RANDOM_DIRECTION),
                rules.contains(ChestsRules.EMPTY_DECK),
                rules.contains(ChestsRules.VISIBLE_CHESTS)
        );
        // These run only after chestsRules has been assigned, so anything they read through
        // getChestsRules sees the new rules.
        getCoordsBox().generateRulesDependencies();
        getDrawer().pushChestsRules();
        // Each computer player below draws a random entry from this list and removes it. The list
        // therefore needs at least playersNum - 1 entries, because nextInt on an emptied list
        // throws IllegalArgumentException.
        List<String> unlockedBrains = dbLink.getUnlockedBrains();
        if (chestsRules.isSmallDeck()) {
            deck = new Deck(false, false);
        } else if (chestsRules.isBigDeck()) {
            deck = new Deck(true, false);
        } else if (chestsRules.isSuperBigDeck()) {
            deck = new Deck(true, true);
        }
        // Shuffled before any card is dealt, so pop returns random cards.
        deck.shakeIt();
        gamesNum = gameNum;
        List<ChestsPlayer> chestsPlayers = new ArrayList<>();
        // Creates getPlayersNum() - 1 computer players. Removing the chosen brain string stops two
        // opponents from sharing one brain in a game.
        for (int i = 0; i < chestsRules.getPlayersNum() - 1; i++) {
            String brainString= unlockedBrains.get(new Random().nextInt(unlockedBrains.size()));
            Comphead.CompheadBrainEnum compheadBrainEnum = Comphead.translateBrainFromString(brainString);
            ChestsComp comp = new ChestsComp(translateToName(compheadBrainEnum), this, compheadBrainEnum);
            chestsPlayers.add(comp);
            unlockedBrains.remove(brainString);
        }
        // The human player is appended after every computer player, so the dealing loop below
        // serves it last in each round.
        chestsPlayers.add(new ChestsGamer("Neo", this));
        // Built from the finished list; getOpponents and getGamer are read from here on.
        chestsPlayersWheel = new ChestsPlayersWheel(chestsPlayers);

        // Every opponent must be a ChestsComp for this cast. Brains generate their player models
        // only once the wheel holds everyone.
        for (ChestsPlayer chestsPlayer : chestsPlayersWheel.getOpponents()) {
            ((ChestsComp) chestsPlayer).compBrain.generatePlayers();
        }

        getDrawer().startDistribution();
        // With the empty-deck rule the whole deck is dealt round-robin from the first player. A
        // 10-card deck among 3 players gives 4, 3 and 3 cards, and nothing remains to draw.
        if (chestsRules.isEmptyDeck()) {
            int numOfPlayer = 0;
            while (deck.getNumberOfCards(true) > 0) {
                chestsPlayersWheel.getPlayers().get(numOfPlayer).takesCard(deck.pop());
                numOfPlayer++;
                if (numOfPlayer >= chestsPlayersWheel.getPlayers().size()) {
                    numOfPlayer = 0;
                }
            }
        } else {
            // Otherwise each player receives 6 cards, one per round in list order. With 3 players
            // 18 cards leave the deck.
            for (int i = 0; i < 6; i++) {
                for (ChestsPlayer player : chestsPlayers) {
                    player.takesCard(deck.pop());
                }
            }
        }
        // Runs after every hand is filled, so the human's card positions match the final hand.
        getCoordsBox().reorderOrderedCardCoords();
        // Stays NONE until StartGameAction switches to BULKS.
        attackingStateEnum = AttackingStateEnum.NONE;
        // If the stored statistic shows no games played, the instruction opens as the start
        // instruction instead of the random-arrow intro.
        if (dbLink.getChestsStatistics().get("chests_games_played") == 0) {
            getDrawer().showInstruction = true;
            getDrawer().thisIsStartInstruction = true;
        } else {
            getDrawer().startDrawRandomArrow();
        }
    }

    /**
     * With gamesNum 3: a WIN returns 4, a LOSE resets to 0, and a DRAW or an undecided round keeps
     * 3.
     */
    public int getGamesNum() {
        return gameResult.equals(ChestsGameResult.WIN) ? gamesNum + 1 :
                gameResult.equals(ChestsGameResult.LOSE) ? 0 : gamesNum;
    }

    /**
     * Запустить действие старта игры.
     */
    public void startGameAction() {
        // The first attacker and defender are set only when StartGameAction fires after
        // CHESTS_START_GAME_ACTION.
        StartGameAction startGameAction = new StartGameAction(TimeConsts.CHESTS_START_GAME_ACTION);
        startGameAction.execute();
    }

    /**
     * Есть ли у меня жизни для начала новой игры.
     *
     * @return {@code true}, если есть
     */
    public boolean hasGameLifes() {
        // Once a check has been requested and more than 1500 ms have passed, purchases are
        // refreshed through a fresh DbLink. If unlimited lives are now owned, the dialog switches
        // to unlimited and shows 25. Either way, the loader's darking stops.
        if (checkHasLifes && System.currentTimeMillis() - checkHasLifesMoment > 1500) {
            DbLink newDblink = new DbLink(context);
            newDblink.updatePurchases();
            if (newDblink.isUnlimitedLifesBuyed(Main.GameEnum.CHESTS)) {
                getDrawer().chestsGameDialog.lifesSubdrawer.setUnlimited(true);
                getDrawer().chestsGameDialog.setGameLifes(25);
            }
            resetLoader.darking = false;
        }
        // The answer uses the dialog's displayed count or the unlimited purchase flag from the
        // long-lived dbLink, not a fresh stored count.
        return getDrawer().chestsGameDialog.lifesSubdrawer.gameLifes > 0 ||
                dbLink.isUnlimitedLifesBuyed(Main.GameEnum.CHESTS);
    }

    /**
     * Заказать проверку наличия жизней.
     */
    public void checkHasLifes() {
        // Only records the request and its moment; the actual refresh happens in hasGameLifes.
        checkHasLifes = true;
        checkHasLifesMoment = System.currentTimeMillis();
    }

    /**
     * Состояние атакующего - Спрос.
     *
     * @return {@code true}, если да
     */
    public boolean isBulksAttackingState() {
        // Uses equals on attackingStateEnum, so it throws if it is called before
        // setParametersAndStart has assigned the field.
        return attackingStateEnum.equals(AttackingStateEnum.BULKS);
    }

    /**
     * Состояние атакующего - Количество.
     *
     * @return {@code true}, если да
     */
    public boolean isQuantityAttackingState() {
        return attackingStateEnum.equals(AttackingStateEnum.QUANTITY);
    }

    /**
     * Состояние атакующего - Цвета.
     *
     * @return {@code true}, если да
     */
    public boolean isColoursAttackingState() {
        return attackingStateEnum.equals(AttackingStateEnum.COLOURS);
    }

    /**
     * Состояние атакующего - Масти.
     *
     * @return {@code true}, если да
     */
    public boolean isSuitsAttackingState() {
        return attackingStateEnum.equals(AttackingStateEnum.SUITS);
    }

    /**
     * Состояние атакующего - Нет.
     *
     * @return {@code true}, если да
     */
    public boolean isNoneAttackingState() {
        return attackingStateEnum.equals(AttackingStateEnum.NONE);
    }

    public ChestsRules getChestsRules() {
        return chestsRules;
    }

    /**
     * Есть ли.
     *
     * @param attackPlayer  игрок, спросивший о наличии
     * @param defencePlayer игрок, которого спросили о наличии
     * @param bulk          значение, о котором спросили
     * @return {@code true}, если есть
     */
    public boolean haveYou(ChestsPlayer attackPlayer, ChestsPlayer defencePlayer, Bulk.BulkEnum bulk) {
        // The answer depends only on the defender's hand; attackPlayer is not consulted.
        return defencePlayer.hasBulk(bulk);
    }

    /**
     * Столько есть.
     *
     * @param attackPlayer  игрок, спросивший о количестве
     * @param defencePlayer игрок, которого спросили о количестве
     * @param bulk          значение, о котором спросили
     * @param quantity      количество, о котором спросили
     * @return {@code true}, если есть
     */
    public boolean isYourQuantity(ChestsPlayer attackPlayer, ChestsPlayer defencePlayer, Bulk.BulkEnum bulk,
                                  int quantity) {
        // Passes the value and the number the attacker chose to the defender's own check.
        return defencePlayer.hasOnlyBulkQuantity(bulk, quantity);
    }

    public boolean isYourColours(ChestsPlayer attackPlayer, ChestsPlayer defencePlayer, Bulk.BulkEnum bulk,
                                Set<Suit.SuitColorEnum> colours) {
        // Colours and suits are checked the same way, by delegating to the defender with the asked
        // value.
        return defencePlayer.hasOnlyColours(bulk, colours);
    }

    public boolean isYourSuits(ChestsPlayer attackPlayer, ChestsPlayer defencePlayer, Bulk.BulkEnum bulk,
                               Set<Suit.SuitEnum> suits) {
        return defencePlayer.hasOnlySuits(bulk, suits);
    }

    /**
     * Действительно просчитать победителя.
     */
    public void reallyCalculateWinner() {
        /*
        Определяем количество сундуков каждого игрока. Обрабатываем их в мапу по ключу, являющему
        количеством сундуков, в соответствие помещая всех игроков с таким количеством. Определяем
        самое большое значение ключа. Игрок с соответствующим значением - победитель. Если их
        несколько - ничья.
         */
        HashMap<Integer, ArrayList<ChestsPlayer>> maxChests = new HashMap<>();
        // Groups players by chest count. Counts 3, 3 and 1 give {3: [A, B], 1: [C]}.
        for (ChestsPlayer player : chestsPlayersWheel.getPlayers()) {
            int chestsNum = player.getChestsNumber();
            if (maxChests.containsKey(chestsNum)) {
                ArrayList<ChestsPlayer> chestsNumPlayers = maxChests.get(chestsNum);
                chestsNumPlayers.add(player);
                maxChests.put(chestsNum, chestsNumPlayers);
            } else {
                ArrayList<ChestsPlayer> chestsNumPlayers = new ArrayList<>();
                chestsNumPlayers.add(player);
                maxChests.put(chestsNum, chestsNumPlayers);
            }
        }
        // Starting the search at 0 still finds a key when every player has 0 chests, because key 0
        // is then present.
        int maxMaxChestsNum = 0;
        for (Integer maxChestsNum : maxChests.keySet()) {
            if (maxChestsNum > maxMaxChestsNum) {
                maxMaxChestsNum = maxChestsNum;
            }
        }
        List<ChestsPlayer> bestPlayers = maxChests.get(maxMaxChestsNum);
        // Several players share the top count. The result is DRAW only if the human is among them.
        if (bestPlayers.size() > 1) {
            for (ChestsPlayer player : bestPlayers) {
                if (player.equals(chestsPlayersWheel.getGamer())) {
                    gameResult = ChestsGameResult.DRAW;
                    for (ChestsPlayer chestsPlayer : chestsPlayersWheel.getOpponents()) {
                        ((ChestsComp) chestsPlayer).sayByEnum(ChestsComp.SayActionEnum.LOOKS_LIKE_DRAW);
                    }
                }
            }
            // A tie without the human counts as LOSE. This branch plays no sound and schedules no
            // replay invitation.
            if (!gameResult.equals(ChestsGameResult.DRAW)) {
                gameResult = ChestsGameResult.LOSE;
            }
        } else {
            // A single leader: the human either wins alone or loses. The outcome sound plays
            // before the player is destroyed.
            if (bestPlayers.get(0).equals(chestsPlayersWheel.getGamer())) {
                soundPleer.play(SoundPleer.SoundEnum.WIN);
                getContext().destroyPleer();
                gameResult = ChestsGameResult.WIN;
                for (ChestsPlayer chestsPlayer : chestsPlayersWheel.getOpponents()) {
                    ((ChestsComp) chestsPlayer).sayByEnum(ChestsComp.SayActionEnum.CONGRATULATIONS);
                }
            } else {
                soundPleer.play(SoundPleer.SoundEnum.LOSE);
                getContext().destroyPleer();
                gameResult = ChestsGameResult.LOSE;
            }
            // Starts the repeating LETS_PLAY_AGAIN prompts from the opponents.
            startDelayedComeAnotherGame();
        }
        // A win pays calculateWinMoney and adds one life: 2 stored lives become 3. The new value
        // is written to both the dialog and storage.
        if (gameResult.equals(ChestsGameResult.WIN)) {
            dbLink.addMoney(calculateWinMoney());
            int newLifes = getDrawer().dbLink.getGameLifes(Main.GameEnum.CHESTS) + 1;
            getDrawer().chestsGameDialog.setGameLifes(newLifes);
            dbLink.setGameLifes(Main.GameEnum.CHESTS, newLifes);
        } else {
            // Non-winning results only refresh the last-played date.
            getDrawer().dbLink.updateLastDate(Main.GameEnum.CHESTS);
        }
        // Statistics are added and the drawer is told the round is over, whatever the result.
        dbLink.addChestsStatistics();
        getDrawer().theEnd();
    }

    /**
     * Подсчитать победителя.
     */
    public void calculateWinner() {
        // Deciding the winner is delayed by CHESTS_CALCULATE_WINNER_ACTION so pending animations
        // can run first.
        CalculateWinnerAction calculateWinnerAction = new CalculateWinnerAction(TimeConsts.
                CHESTS_CALCULATE_WINNER_ACTION);
        calculateWinnerAction.execute();
    }

    /**
     * Подсчитать прибыль.
     *
     * @return прибыль
     */
    public int calculateWinMoney() {
        // Базовая прибыль = 50
        int winMoney = 50;
        // Процент игрока.
        int percentage = 0;
        // Подсчёт процентов.
        percentage += dbLink.getProfitForChestsMode(chestsRules.getPlayersNumString());
        // Bonus percentages come from the player-count mode, the deck mode and each active rule.
        // With 10 + 20 + 5 = 35 percent, 50 * 0.35 = 17.5 rounds up to 18, so the payout is 68.
        percentage += dbLink.getProfitForChestsMode(chestsRules.getChestsDeckEnumString());
        for (String chestsRule : chestsRules.getChestsRules()) {
            percentage += dbLink.getProfitForChestsMode(chestsRule);
        }
        // Формируем конечную прибыль.
        return winMoney + Math.round(winMoney * (percentage / 100f));
    }

    /**
     * Сбросить атакующих и защищающихся.
     */
    public void resetAttackingsAndDefenders() {
        // Puts every player back into the none role through nowNoning.
        for (ChestsPlayer chestsPlayer : chestsPlayersWheel.getPlayers()) {
            chestsPlayer.nowNoning();
        }
    }

    /**
     * Нет ли у какого-либо игрока и следующего за ним одинаковых значений.
     *
     * @return {@code true}, если нет, и можно подсчитывать победителя
     */
    public boolean checkNoTurns() {
        // Returns false as soon as any player shares a card value with the next player in the
        // circle. The last player wraps to the first. With hands A{7,K}, B{Q} and C{7}, the pair C
        // to A shares 7, so the result is false.
        List<Bulk.BulkEnum> attackBulks;
        for (int i = 0; i < chestsPlayersWheel.getPlayers().size(); i++) {
            attackBulks = new ArrayList<>();
            for (Card card : chestsPlayersWheel.getPlayers().get(i).getHand().getCards()) {
                if (!attackBulks.contains(card.getBulk().getBulkEnum())) {
                    attackBulks.add(card.getBulk().getBulkEnum());
                }
            }
            List<Bulk.BulkEnum> defenceBulks = new ArrayList<>();
            // Wraps the last index to 0, closing the circle.
            int defenceIndex = i + 1;
            if (defenceIndex == chestsPlayersWheel.getPlayers().size()) {
                defenceIndex = 0;
            }
            for (Card card : chestsPlayersWheel.getPlayers().get(defenceIndex).getHand().getCards()) {
                if (!defenceBulks.contains(card.getBulk().getBulkEnum())) {
                    defenceBulks.add(card.getBulk().getBulkEnum());
                }
            }
            // One common value is enough: that pair could still play a turn.
            for (Bulk.BulkEnum bulkEnum : attackBulks) {
                if (defenceBulks.contains(bulkEnum)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Конец ли игры. Остался ли в игре не более чем один игрок.
     *
     * @return {@code true}, если да
     */
    public boolean checkEndOfGame() {
        // Counts players still in play and reports the end when at most one remains, including
        // when none remain.
        int i = 0;
        for (ChestsPlayer player : chestsPlayersWheel.getPlayers()) {
            if (!player.isRelaxing()) {
                i++;
            }
        }
        return i > 1 ? false : true;
    }

    /**
     * Следующий ход.
     *
     * @param attackPlayer атакующий
     */
    public void nextTurn(ChestsPlayer attackPlayer) {
        // Сбрасываем временные блоки.
        for (ChestsPlayer comp : chestsPlayersWheel.getOpponents()) {
            ((ChestsComp) comp).resetTemporaryNonedBulks();
        }
        // The shortcut to scoring needs both absence and random direction off, an empty deck and
        // no adjacent pair able to ask successfully.
        if (!chestsRules.isAbsence() &&
                !chestsRules.isRandomDirection()
                && deck.getNumberOfCards(true) == 0
                && checkNoTurns()) {
            calculateWinner();
        } else {
            // Выставляем релакс.
            for (ChestsPlayer player : chestsPlayersWheel.getPlayers()) {
                // With nothing left to draw, a player with an empty hand leaves the game before
                // the end check below.
                if (deck.getNumberOfCards(true) == 0
                        && player.getHand().getCardsNumber() == 0) {
                    chestsPlayersWheel.setRelaxing(player);
                }
            }
            // Если игра оканчивается - показываем результаты.
            if (checkEndOfGame()) {
                calculateWinner();
            } else {
                // Выключаем все старые действия.
                for (ChestsPlayer comp : chestsPlayersWheel.getOpponents()) {
                    ((ChestsComp) comp).stopSpeaking();
                    ((ChestsComp) comp).stopChoosing();
                }
                getInputController().resetChoosed();
                // Clears old roles before assigning new ones. The defender is the seat after the
                // attacker and wraps around: with 4 players, attacker index 3 gets index 0.
                chestsPlayersWheel.resetAttackingAndDefending();
                // Новый аттакующий и защищающийся.
                chestsPlayersWheel.setAttacking(attackPlayer);
                // Уточняем защищающегося по месту в кругу.
                if (chestsPlayersWheel.getPlayers().indexOf(attackPlayer) ==
                        chestsPlayersWheel.getPlayers().size() - 1) {
                    chestsPlayersWheel.setDefending(chestsPlayersWheel.getPlayers().get(0));
                } else {
                    chestsPlayersWheel.setDefending(
                            chestsPlayersWheel.getPlayers()
                                    .get(chestsPlayersWheel.getPlayers().indexOf(attackPlayer) + 1));
                }
                // Определяем, что нам делать.
                if (chestsPlayersWheel.getDefencePlayer().getHand().getCardsNumber() == 0
                        && deck.getNumberOfCards(true) > 0) {
                    if (chestsPlayersWheel.getDefencePlayer().isComputer()) {
                        StartCompGoFishAction startCompGoFishAction =
                                new StartCompGoFishAction(TimeConsts.CHESTS_START_COMP_GO_FISH_WITHOUT_CARDS_ACTION, false);
                        startCompGoFishAction.execute();
                    } else {
                        getDrawer().flippedForDefencing = true;
                        getDrawer().turnDeckBeatOn();
                    }
                } else if (chestsPlayersWheel.getAttackPlayer().getHand().getCardsNumber() == 0
                        && deck.getNumberOfCards(true) > 0) {
                    if (chestsPlayersWheel.getAttackPlayer().isComputer()) {
                        StartCompGoFishAction startCompGoFishAction =
                                new StartCompGoFishAction(TimeConsts.CHESTS_START_COMP_GO_FISH_WITHOUT_CARDS_ACTION, true);
                        startCompGoFishAction.execute();
                    } else {
                        getDrawer().flippedForDefencing = true;
                        getDrawer().turnDeckBeatOn();
                    }
                } else {
                    // Both players hold cards, so the question phase begins with the card value.
                    attackingStateEnum = AttackingStateEnum.BULKS;
                    if (chestsPlayersWheel.getAttackPlayer().isComputer()) {
                        ((ChestsComp) chestsPlayersWheel.getAttackPlayer()).turn();
                    } else {
                        startComeAttack();
                    }
                }
            }
        }
    }

    /**
     * Получить круг игроков.
     *
     * @return круг игроков
     */
    public ChestsPlayersWheel getChestsPlayersWheel() {
        return chestsPlayersWheel;
    }

    @Override
    public ChestsDrawer getDrawer() {
        return (ChestsDrawer) drawer;
    }

    @Override
    public ACoordinatesBox createCoordinatesBox(int width, int height, AGame game) {
        return new ChestsCoordinatesBox(width, height, (Chests) game);
    }

    @Override
    public ChestsDrawer createDrawer(Context context, int width, int height, AGame game, SoundPleer soundPleer) {
        return new ChestsDrawer(context, width, height, (Chests) game, CardSubDrawer.DeckContentEnum.BIG,
                soundPleer);
    }

    @Override
    public ChestsCoordinatesBox getCoordsBox() {
        return (ChestsCoordinatesBox) coordsBox;
    }

    public int getNumberOfCards() {
        return deck.getNumberOfCards(true);
    }

    public void detectInputController() {
        inputController = (InputChestsController) display.inputController;
    }

    public InputChestsController getInputController() {
        if (inputController == null) {
            detectInputController();
        }
        return inputController;
    }

    /**
     * Нажата кнопка ОК.
     */
    public void pressOk() {
        // Phase BULKS: after a correct value, the next phase is picked by rule priority: quantity,
        // then colours, then suits. If none of these rules is on, the cards change hands at once.
        if (isBulksAttackingState()) {
            // Проверяем значение.
            final boolean bulkCheck = haveYou(
                    // Игрок, спрашивающий о значении
                    chestsPlayersWheel.getAttackPlayer(),
                    // Игрок, которого спросили о значении
                    chestsPlayersWheel.getDefencePlayer(),
                    // Значение
                    chestsPlayersWheel.getAttackPlayer().getSelectedBulk());
            if (bulkCheck) {
                if (chestsPlayersWheel.getDefencePlayer().isComputer()) {
                    ((ChestsComp) chestsPlayersWheel.getDefencePlayer()).sayByEnum(ChestsComp.SayActionEnum.GUESSED);
                }
                // Если играют с количеством - ждём количества.
                if (chestsRules.isQuantity()) {
                    // Brains hear of the confirmed value with an empty card list. The actual cards
                    // are reported later by takeRequested.
                    for (ChestsPlayer opponentPlayer : chestsPlayersWheel.getOpponents()) {
                        ((ChestsComp) opponentPlayer).compBrain.bulkAttackResult(chestsPlayersWheel.getAttackPlayer(),
                                chestsPlayersWheel.getDefencePlayer(),
                                chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                                true, new ArrayList<Card>());
                    }
                    // A computer attacker keeps asking at once, while the human continues with the
                    // next press of OK.
                    attackingStateEnum = AttackingStateEnum.QUANTITY;
                    if (chestsPlayersWheel.getAttackPlayer().isComputer()) {
                        ((ChestsComp) chestsPlayersWheel.getAttackPlayer()).turn();
                    }
                } else if (chestsRules.isColours()) {
                    for (ChestsPlayer opponentPlayer : chestsPlayersWheel.getOpponents()) {
                        ((ChestsComp) opponentPlayer).compBrain.bulkAttackResult(chestsPlayersWheel.getAttackPlayer(),
                                chestsPlayersWheel.getDefencePlayer(),
                                chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                                true, new ArrayList<Card>());
                    }
                    attackingStateEnum = AttackingStateEnum.COLOURS;
                    if (chestsPlayersWheel.getAttackPlayer().isComputer()) {
                        ((ChestsComp) chestsPlayersWheel.getAttackPlayer()).turn();
                    }
                } else if (chestsRules.isSuits()) {
                    for (ChestsPlayer opponentPlayer : chestsPlayersWheel.getOpponents()) {
                        ((ChestsComp) opponentPlayer).compBrain.bulkAttackResult(chestsPlayersWheel.getAttackPlayer(),
                                chestsPlayersWheel.getDefencePlayer(),
                                chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                                true, new ArrayList<Card>());
                    }
                    attackingStateEnum = AttackingStateEnum.SUITS;
                    if (chestsPlayersWheel.getAttackPlayer().isComputer()) {
                        ((ChestsComp) chestsPlayersWheel.getAttackPlayer()).turn();
                    }
                } else {
                    // Иначе передаём
                    takeRequested();
                }
            } else {
                // On a wrong value every brain records the miss, and the attacker goes fishing.
                for (ChestsPlayer opponentPlayer : chestsPlayersWheel.getOpponents()) {
                    ((ChestsComp) opponentPlayer).compBrain.bulkAttackResult(chestsPlayersWheel.getAttackPlayer(),
                            chestsPlayersWheel.getDefencePlayer(),
                            chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                            false, new ArrayList<Card>());
                }
                // Иначе ловим рыбу.
                goFish();
            }
        } else if (isQuantityAttackingState()) {
            // Проверяем количество.
            boolean quanCheck = isYourQuantity(
                    // Игрок, спрашивающий о количестве
                    chestsPlayersWheel.getAttackPlayer(),
                    // Игрок, которого спросили о количестве
                    chestsPlayersWheel.getDefencePlayer(),
                    // Значение
                    chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                    // Количество
                    chestsPlayersWheel.getAttackPlayer().getSelectedQuan());
            // Phase QUANTITY: success advances to colours or suits if enabled, otherwise transfers
            // the cards.
            if (quanCheck) {
                if (chestsPlayersWheel.getDefencePlayer().isComputer()) {
                    ((ChestsComp) chestsPlayersWheel.getDefencePlayer()).sayByEnum(ChestsComp.SayActionEnum.GUESSED);
                }
                if (chestsRules.isColours()) {
                    for (ChestsPlayer opponentPlayer : chestsPlayersWheel.getOpponents()) {
                        ((ChestsComp) opponentPlayer).compBrain.quanAttackResult(chestsPlayersWheel.getAttackPlayer(),
                                chestsPlayersWheel.getDefencePlayer(),
                                chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                                chestsPlayersWheel.getAttackPlayer().getSelectedQuan(),
                                true, new ArrayList<Card>());
                    }
                    attackingStateEnum = AttackingStateEnum.COLOURS;
                    if (chestsPlayersWheel.getAttackPlayer().isComputer()) {
                        ((ChestsComp) chestsPlayersWheel.getAttackPlayer()).turn();
                    }
                } else if (chestsRules.isSuits()) {
                    for (ChestsPlayer opponentPlayer : chestsPlayersWheel.getOpponents()) {
                        ((ChestsComp) opponentPlayer).compBrain.quanAttackResult(chestsPlayersWheel.getAttackPlayer(),
                                chestsPlayersWheel.getDefencePlayer(),
                                chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                                chestsPlayersWheel.getAttackPlayer().getSelectedQuan(),
                                true, new ArrayList<Card>());
                    }
                    attackingStateEnum = AttackingStateEnum.SUITS;
                    if (chestsPlayersWheel.getAttackPlayer().isComputer()) {
                        ((ChestsComp) chestsPlayersWheel.getAttackPlayer()).turn();
                    }
                } else {
                    // Иначе передаём.
                    takeRequested();
                }
            } else {
                for (ChestsPlayer opponentPlayer : chestsPlayersWheel.getOpponents()) {
                    ((ChestsComp) opponentPlayer).compBrain.quanAttackResult(chestsPlayersWheel.getAttackPlayer(),
                            chestsPlayersWheel.getDefencePlayer(),
                            chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                            chestsPlayersWheel.getAttackPlayer().getSelectedQuan(),
                            false, new ArrayList<Card>());
                }
                // Иначе ловим рыбу.
                goFish();
            }
        } else if (isColoursAttackingState()) {
            // Проверяем цвет.
            boolean colorCheck = isYourColours(
                    // Игрок, спрашивающий о цветах
                    chestsPlayersWheel.getAttackPlayer(),
                    // Игрок, которого спросили о цветах
                    chestsPlayersWheel.getDefencePlayer(),
                    // Значение
                    chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                    // Цвета
                    chestsPlayersWheel.getAttackPlayer().getSelectedColours());
            // Phase COLOURS: only the suits rule can follow it.
            if (colorCheck) {
                if (chestsPlayersWheel.getDefencePlayer().isComputer()) {
                    ((ChestsComp) chestsPlayersWheel.getDefencePlayer()).sayByEnum(ChestsComp.SayActionEnum.GUESSED);
                }
                if (chestsRules.isSuits()) {
                    for (ChestsPlayer opponentPlayer : chestsPlayersWheel.getOpponents()) {
                        ((ChestsComp) opponentPlayer).compBrain.coloursAttackResult(chestsPlayersWheel.getAttackPlayer(),
                                chestsPlayersWheel.getDefencePlayer(),
                                chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                                getColorListFromSet(chestsPlayersWheel.getAttackPlayer().getSelectedColours()),
                                true, new ArrayList<Card>());
                    }
                    attackingStateEnum = AttackingStateEnum.SUITS;
                    if (chestsPlayersWheel.getAttackPlayer().isComputer()) {
                        ((ChestsComp) chestsPlayersWheel.getAttackPlayer()).turn();
                    }
                } else {
                    // Иначе передаём.
                    takeRequested();
                }
            } else {
                for (ChestsPlayer opponentPlayer : chestsPlayersWheel.getOpponents()) {
                    ((ChestsComp) opponentPlayer).compBrain.coloursAttackResult(chestsPlayersWheel.getAttackPlayer(),
                            chestsPlayersWheel.getDefencePlayer(),
                            chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                            getColorListFromSet(chestsPlayersWheel.getAttackPlayer().getSelectedColours()),
                            false, new ArrayList<Card>());
                }
                // Иначе ловим рыбу.
                goFish();
            }
        } else if (isSuitsAttackingState()) {
            // Проверяем масти.
            boolean suitsCheck = isYourSuits(
                    // Игрок, спрашивающий о мастях
                    chestsPlayersWheel.getAttackPlayer(),
                    // Игрок, которого спросили о мастях
                    chestsPlayersWheel.getDefencePlayer(),
                    // Значение
                    chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                    // Масти
                    chestsPlayersWheel.getAttackPlayer().getSelectedSuits());
            // Phase SUITS is the last question, so success transfers directly. takeRequested then
            // sends the brains the suits result together with the cards.
            if (suitsCheck) {
                takeRequested();
            } else {
                for (ChestsPlayer opponentPlayer : chestsPlayersWheel.getOpponents()) {
                    ((ChestsComp) opponentPlayer).compBrain.suitsAttackResult(chestsPlayersWheel.getAttackPlayer(),
                            chestsPlayersWheel.getDefencePlayer(),
                            chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                            getSuitsListFromSet(chestsPlayersWheel.getAttackPlayer().getSelectedSuits()),
                            false, new ArrayList<Card>());
                }
                // Иначе ловим рыбу.
                goFish();
            }
        } else {
            // Reached when OK arrives in phase NONE.
            throw new RuntimeException("OK нажато на неизвестной фазе");
        }
    }

    /**
     * Copies the set into a list in its iteration order for the brain callbacks.
     */
    public List<Suit.SuitColorEnum> getColorListFromSet(Set<Suit.SuitColorEnum> colors) {
        List<Suit.SuitColorEnum> suitColors = new ArrayList<>();
        for (Suit.SuitColorEnum color : colors) {
            suitColors.add(color);
        }
        return suitColors;
    }

    public List<Suit.SuitEnum> getSuitsListFromSet(Set<Suit.SuitEnum> suits) {
        List<Suit.SuitEnum> suitsList = new ArrayList<>();
        for (Suit.SuitEnum suit : suits) {
            suitsList.add(suit);
        }
        return suitsList;
    }

    /**
     * Всё подтверждено, значит нужно передавать.
     */
    public void takeRequested() {
        // A computer attacker cuts off its current line to sound happy. A computer defender says
        // TAKE_MY_CARDS with 3-in-4 odds, otherwise SAD.
        if (chestsPlayersWheel.getAttackPlayer().isComputer()) {
            ((ChestsComp) chestsPlayersWheel.getAttackPlayer()).stopSpeaking();
            ((ChestsComp) chestsPlayersWheel.getAttackPlayer()).sayByEnum(ChestsComp.SayActionEnum.HAPPY);
        }
        if (chestsPlayersWheel.getDefencePlayer().isComputer()) {
            if (new Random().nextInt(4) > 0) {
                ((ChestsComp) chestsPlayersWheel.getDefencePlayer()).sayByEnum(ChestsComp.SayActionEnum.TAKE_MY_CARDS);
            } else {
                ((ChestsComp) chestsPlayersWheel.getDefencePlayer()).sayByEnum(ChestsComp.SayActionEnum.SAD);
            }
        }
        // Формируем штраф и передаём его в мозг.
        List<Card> takedCards = new ArrayList<>();
        // Every defender card of the chosen value is taken, whatever count, colours or suits were
        // asked.
        for (Card card : chestsPlayersWheel.getDefencePlayer().getHand().getCards()) {
            if (card.getBulk().getBulkEnum().equals(chestsPlayersWheel.getAttackPlayer().
                    getSelectedBulk())) {
                takedCards.add(card);
            }
        }
        // The phase is still the one whose guess just succeeded, so the brains get the callback
        // type of the final question, now with the real cards.
        if (isBulksAttackingState()) {
            for (ChestsPlayer opponentPlayer : chestsPlayersWheel.getOpponents()) {
                ((ChestsComp) opponentPlayer).compBrain.bulkAttackResult(chestsPlayersWheel.getAttackPlayer(),
                        chestsPlayersWheel.getDefencePlayer(),
                        chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                        true, takedCards);
            }
        } else if (isQuantityAttackingState()) {
            for (ChestsPlayer opponentPlayer : chestsPlayersWheel.getOpponents()) {
                ((ChestsComp) opponentPlayer).compBrain.quanAttackResult(chestsPlayersWheel.getAttackPlayer(),
                        chestsPlayersWheel.getDefencePlayer(),
                        chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                        chestsPlayersWheel.getAttackPlayer().getSelectedQuan(),
                        true, takedCards);
            }
        } else if (isColoursAttackingState()) {
            for (ChestsPlayer opponentPlayer : chestsPlayersWheel.getOpponents()) {
                ((ChestsComp) opponentPlayer).compBrain.coloursAttackResult(chestsPlayersWheel.getAttackPlayer(),
                        chestsPlayersWheel.getDefencePlayer(),
                        chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                        getColorListFromSet(chestsPlayersWheel.getAttackPlayer().getSelectedColours()),
                        true, takedCards);
            }
        } else if (isSuitsAttackingState()) {
            for (ChestsPlayer opponentPlayer : chestsPlayersWheel.getOpponents()) {
                ((ChestsComp) opponentPlayer).compBrain.suitsAttackResult(chestsPlayersWheel.getAttackPlayer(),
                        chestsPlayersWheel.getDefencePlayer(),
                        chestsPlayersWheel.getAttackPlayer().getSelectedBulk(),
                        getSuitsListFromSet(chestsPlayersWheel.getAttackPlayer().getSelectedSuits()),
                        true, takedCards);
            }
        }
        for (Card card : takedCards) {
            chestsPlayersWheel.getDefencePlayer().hand.removeCard(card);
            // Добавляем анимации на убирание карт.
            List<Integer> coordsList;
            // The start point is the opponent's seat for a computer defender, or the exact
            // on-screen spot of the card for the human.
            if (chestsPlayersWheel.getDefencePlayer().isComputer()) {
                coordsList = getCoordsBox().getXandYforOpponent(
                        chestsPlayersWheel.getOpponents().indexOf(chestsPlayersWheel.getDefencePlayer()));
            } else {
                // Для игрока берём координаты его карты.
                coordsList = new ArrayList<>();
                coordsList.add(getCoordsBox().getOrderedCardCoords().get(card).getX());
                coordsList.add(getCoordsBox().getOrderedCardCoords().get(card).getY());
            }
            int coordsX = coordsList.get(0);
            int coordsY = coordsList.get(1);
            // Координаты защищающегося игрока.
            Coords opponentCoords = new Coords(coordsX, coordsY);
            getCoordsBox().orderedCards.add(card);
            // Cards are spread by suit width times their index. With width 30, the third card
            // (index 2) starts 60 to the right.
            getCoordsBox().orderedCardCoords.put(card, new Coords(opponentCoords.getX()  +
                    getDrawer().getCardSubDrawer().getSuitSizes().getX() *
                            takedCards.indexOf(card), opponentCoords.getY()));
            int newX;
            int newY;
            Coords newCoords;
            // A computer attacker's cards fly to its seat row at y 20, and the value is
            // temporarily blocked for that computer. nextTurn clears these blocks.
            if (chestsPlayersWheel.getAttackPlayer().isComputer()) {
                newX = getCoordsBox().getXandYforOpponent(chestsPlayersWheel.getOpponents().
                        indexOf(chestsPlayersWheel.getAttackPlayer())).get(0);
                newY = 20;
                newCoords = new Coords(newX, newY);
                ((ChestsComp) chestsPlayersWheel.getAttackPlayer()).
                        addToTemporaryNonedBulks(card.getBulk().getBulkEnum());
            } else {
                // The human's cards land in the hand line, spread by the same suit-width offset.
                newX = getDrawer().getCardSubDrawer().getSuitSizes().getX() * takedCards.indexOf(card);
                newY = getCoordsBox().getUserHandLine();
                newCoords = new Coords(newX, newY);
            }
            // The card sound plays only when the human is the one receiving.
            if (!chestsPlayersWheel.getAttackPlayer().isComputer()) {
                soundPleer.play(SoundPleer.SoundEnum.BEATED);
            }
            getDrawer().animatedCards.add(new AnimatedCard(new CardCoordinate(card,
                    getCoordsBox().getOrderedCardCoords().get(card).getX(),
                    getCoordsBox().getOrderedCardCoords().get(card).getY()),
                    newCoords.getX(),
                    newCoords.getY(),
                    TimeConsts.CHESTS_FLIPPED_ANIMATED_CARD,
                    false));
        }
        for (ChestsPlayer player : chestsPlayersWheel.getPlayers()) {
        }
        // A defender emptied by the transfer draws if the deck still has cards; otherwise the
        // attacker asks again.
        if (chestsPlayersWheel.getDefencePlayer().hand.getCardsNumber() == 0 &&
                deck.getNumberOfCards(true) > 0) {
            if (chestsPlayersWheel.getDefencePlayer().isComputer()) {
                // Вслед за переданными картами идём забирать новую карту.
                StartCompGoFishAction startCompGoFishAction =
                        new StartCompGoFishAction(TimeConsts.CHESTS_START_COMP_GO_FISH_ACTION,
                                false);
                startCompGoFishAction.execute();
            } else {
                getDrawer().flippedForDefencing = true;
                getDrawer().turnDeckBeatOn();
            }
        } else {
            // Атакующий ходит повторно.
            StartRepeatTurnAction startRepeatTurnAction = new StartRepeatTurnAction(TimeConsts.
                    CHESTS_COMP_REPEAT_TURN_ACTION);
            startRepeatTurnAction.execute();
        }
    }

    /**
     * Получить список завершённых сундуков.
     */
    public HashSet<Bulk.BulkEnum> getCompletedChests() {
        // Union of every player's chests. Duplicate values collapse into one entry.
        HashSet<Bulk.BulkEnum> completedChests = new HashSet<>();
        for (ChestsPlayer player : chestsPlayersWheel.getPlayers()) {
            completedChests.addAll(player.getChests());
        }
        return completedChests;
    }

    /**
     * Проверить наличие новых сундуков.
     * @return новые сундуки
     */
    public HashMap<ChestsPlayer, Bulk.BulkEnum> checkChests() {
        // Counts each value in every hand and reports values that reached a full chest.
        HashMap<ChestsPlayer, Bulk.BulkEnum> completedChests = new HashMap<>();
        for (ChestsPlayer player : chestsPlayersWheel.getPlayers()) {
            HashMap<Bulk.BulkEnum, Integer> bulkNums = new HashMap<>();
            // Подсчитываем, сколько карт каждого значения есть у игрока.
            for (Card card : player.getHand().getCards()) {
                if (bulkNums.containsKey(card.getBulk().getBulkEnum())) {
                    bulkNums.put(card.getBulk().getBulkEnum(), bulkNums.get(card.getBulk().getBulkEnum()) + 1);
                } else {
                    bulkNums.put(card.getBulk().getBulkEnum(), 1);
                }
            }
            for (Bulk.BulkEnum bulkEnum : bulkNums.keySet()) {
                // Если достигли метки, то сундуки завершены.
                if (((chestsRules.isSmallDeck()) || (chestsRules.isBigDeck())) && bulkNums.get(bulkEnum) == 4
                        || (chestsRules.isSuperBigDeck() && bulkNums.get(bulkEnum) == 8)) {
                    // Because the map is keyed by player, at most one value per player is reported
                    // per call.
                    completedChests.put(player, bulkEnum);
                }
            }
        }
        return completedChests;
    }

    public void animateChests() {
        animateChests(checkChests());
    }

    /**
     * Анимировать завершение сундуков.
     * @param completedChests завершённые
     */
    public synchronized void animateChests(HashMap<ChestsPlayer, Bulk.BulkEnum> completedChests) {
        // Must match the thresholds in checkChests, so exactly this many cards of the value are
        // moved.
        int chestsLength;
        if (chestsRules.isSuperBigDeck()) {
            chestsLength = 8;
        } else {
            chestsLength = 4;
        }
        // All brains learn of each completed chest before its cards leave the hand.
        for (ChestsPlayer player : completedChests.keySet()) {
            for (ChestsPlayer opponentPlayer : chestsPlayersWheel.getOpponents()) {
                ((ChestsComp) opponentPlayer).compBrain.completeChest(player, completedChests.get(player));
            }
            // Переносим карты в сундуки с задержками.
            for (int i = 0; i < chestsLength; i++) {
                Card chestedCard = null;
                for (Card card : player.getHand().getCards()) {
                    if (card.getBulk().getBulkEnum().equals(completedChests.get(player))) {
                        chestedCard = card;
                        break;
                    }
                }
                // Throws if the hand holds fewer cards of the value than a chest needs.
                if (chestedCard == null) {
                    throw new RuntimeException("У игрока " + player.getName() +
                            " больше нет карт значения " + completedChests.get(player));
                }
                player.hand.removeCard(chestedCard);
                // The start slot is computed with the count size + i + 1, which equals the hand
                // size before removal. For a 7-card hand holding four sevens, that count stays 7
                // for i = 0 to 3.
                if (player.isComputer()) {
                    int playerNum = chestsPlayersWheel.getOpponents().indexOf(player);
                    getCoordsBox().getXandYforOpponent(playerNum);
                    getCoordsBox().flippedOrderedCards.add(chestedCard);
                    List<Integer> chestedCardCoords = getCoordsBox().getXandYforOpponentCard(i,
                            player.getHand().getCardsNumber(), playerNum);
                    getCoordsBox().flippedOrderedCardCoords.put(chestedCard,
                            new Coords(chestedCardCoords.get(0), chestedCardCoords.get(1)));
                    getDrawer().flippedAnimatedCards.add(new AnimatedCard(
                            new CardCoordinate(
                                    chestedCard,
                                    getCoordsBox().getXandYforOpponentCard(
                                            i,
                                            player.getHand().getCardsNumber() + i + 1,
                                            playerNum).get(0),
                                    getCoordsBox().getXandYforOpponentCard(
                                            i,
                                            player.getHand().getCardsNumber() + i + 1,
                                            playerNum).get(1)),
                            getCoordsBox().getCoordsForNextOpponentChest(player).getX(),
                            getCoordsBox().getCoordsForNextOpponentChest(player).getY(),
                            TimeConsts.CHESTS_ADD_CHEST_ANIMATION,
                            false
                    ));
                } else {
                    // The human's cards start from their current ordered positions and fly to the
                    // next free chest spot.
                    Coords chestedCardCoords = getCoordsBox().getOrderedCardCoords().get(chestedCard);
                    getDrawer().animatedCards.add(new AnimatedCard(
                            new CardCoordinate(
                                    chestedCard,
                                    chestedCardCoords.getX(),
                                    chestedCardCoords.getY()),
                            getCoordsBox().getCoordsForNextGamerChest().getX(),
                            getCoordsBox().getCoordsForNextGamerChest().getY(),
                            TimeConsts.CHESTS_ADD_CHEST_ANIMATION,
                            false
                    ));
                }
                // Registers the card in the drawer's chestedCards map with the value 1f.
                getDrawer().chestedCards.put(chestedCard, 1f);
            }
            // The chest is credited only when AddChestAction fires, after the card animations have
            // had time to run.
            AddChestAction addChestAction = new AddChestAction(TimeConsts.CHESTS_ADD_CHEST_ACTION,
                    player, completedChests.get(player));
            addChestAction.execute();
        }
    }

    /**
     * Повторить ход.
     */
    public void repeatTurn() {
        // Keeps the same attacker; only the defender may change below.
        getInputController().resetChoosed();
        chestsPlayersWheel.setAttacking(chestsPlayersWheel.getAttackPlayer());
        // Определяем, куда ходить.
        if (chestsPlayersWheel.getDefencePlayer().getHand().getCardsNumber() == 0
                && deck.getNumberOfCards(true) == 0) {
            // Защищающийся без карт и колода пуста - он выходит из игры.
            chestsPlayersWheel.getDefencePlayer().nowRelaxing();
            // Если игра оканчивается - показываем результаты.
            if (checkEndOfGame()) {
                calculateWinner();
                return;
            }
            // ВНИМАНИЕ! Новый защищающийся.
            int i = chestsPlayersWheel.getPlayers().indexOf(chestsPlayersWheel.getDefencePlayer()) + 1;
            if (i >= chestsPlayersWheel.getPlayers().size()) {
                i = 0;
            }
            chestsPlayersWheel.setDefending(chestsPlayersWheel.getPlayers().get(i));
        } else {
            // Иначе защищающийся остаётся прежним.
            chestsPlayersWheel.setDefending(chestsPlayersWheel.getDefencePlayer());
        }
        // Определяем тип хода.
        if (chestsPlayersWheel.getDefencePlayer().getHand().getCardsNumber() == 0
                && deck.getNumberOfCards(true) > 0) {
            if (chestsPlayersWheel.getDefencePlayer().isComputer()) {
                StartCompGoFishAction startCompGoFishAction =
                        new StartCompGoFishAction(TimeConsts.CHESTS_START_COMP_GO_FISH_WITHOUT_CARDS_ACTION,
                                false);
                startCompGoFishAction.execute();
            } else {
                getDrawer().flippedForDefencing = true;
                getDrawer().turnDeckBeatOn();
            }
        } else if (chestsPlayersWheel.getAttackPlayer().getHand().getCardsNumber() == 0) {
            if (deck.getNumberOfCards(true) > 0) {
                // Атакующий берёт карту и повторяет ход, а не передаёт его.
                if (chestsPlayersWheel.getAttackPlayer().isComputer()) {
                    StartCompGoFishAction startCompGoFishAction =
                            new StartCompGoFishAction(TimeConsts.CHESTS_START_COMP_GO_FISH_WITHOUT_CARDS_ACTION,
                                    true);
                    startCompGoFishAction.cancelNextTurn();
                    startCompGoFishAction.execute();
                } else {
                    getDrawer().flippedForDefencing = true;
                    getDrawer().turnDeckBeatOn();
                }
            } else {
                nextTurn(chestsPlayersWheel.getDefencePlayer());
            }
        } else {
            attackingStateEnum = AttackingStateEnum.BULKS;
            if (chestsPlayersWheel.getAttackPlayer().isComputer()) {
                ((ChestsComp) chestsPlayersWheel.getAttackPlayer()).turn();
            } else {
                startComeAttack();
            }
        }
    }

    /**
     * Ловить рыбу.
     */
    public void goFish() {
        // Clears the question phase so that OK cannot be answered until a new turn starts.
        attackingStateEnum = AttackingStateEnum.NONE;
        if (chestsPlayersWheel.getDefencePlayer().isComputer()) {
            ((ChestsComp) chestsPlayersWheel.getDefencePlayer()).sayByEnum(ChestsComp.SayActionEnum.GO_FISH);
        }
        // Если колода пуста - следующий ход.
        if (chestsRules.isEmptyDeck() || deck.getNumberOfCards(true) == 0) {
            nextTurn(chestsPlayersWheel.getDefencePlayer());
        } else {
            // Атакующий берёт карту из колоды.
            for (ChestsPlayer player : chestsPlayersWheel.getOpponents()) {
                ((ChestsComp) player).compBrain.playerTakesNewCard(chestsPlayersWheel.getAttackPlayer());
            }
            if (chestsPlayersWheel.getAttackPlayer().isComputer()) {
                StartCompGoFishAction startCompGoFishAction =
                        new StartCompGoFishAction(TimeConsts.CHESTS_START_COMP_GO_FISH_ACTION, true);
                startCompGoFishAction.execute();
            } else {
                // For the human the drawer only enables the deck; the draw itself happens through
                // that interaction.
                getDrawer().turnDeckBeatOn();
            }
        }
    }

    /**
     * Начать призыв к нападению.
     */
    public void startComeAttack() {
        // Starting a chain replaces comeOnAction but does not cancel an earlier chain, so
        // cancelComeOn must run first to stop it.
        comeOnAction = new ComeOnAction(TimeConsts.CHESTS_COME_ON_ACTION,
                ChestsComp.SayActionEnum.COME_ATTACK, 0);
        comeOnAction.execute();
    }

    /**
     * Начать призыв взять карт.
     */
    public void startComeTakeCards() {
        comeOnAction = new ComeOnAction(TimeConsts.CHESTS_COME_ON_ACTION,
                ChestsComp.SayActionEnum.COME_TAKE_CARDS, 0);
        comeOnAction.execute();
    }

    /**
     * Призыв к следующей игре.
     */
    public void startDelayedComeAnotherGame() {
        comeOnAction = new ComeOnAction(TimeConsts.CHESTS_COME_DELAYED_GAME_ACTION,
                ChestsComp.SayActionEnum.LETS_PLAY_AGAIN, 0);
        comeOnAction.execute();
    }

    /**
     * Safe to call before any chain has started, when the field is still null.
     */
    public void cancelComeOn() {
        if (comeOnAction != null) {
            comeOnAction.cancelTask();
        }
    }

    public enum ChestsGameResult {
        NONE,
        WIN,
        LOSE,
        DRAW
    }

    /**
     * Состояние игры.
     */
    public enum AttackingStateEnum {
        NONE,
        BULKS,
        QUANTITY,
        COLOURS,
        SUITS
    }

    /**
     * Призыв что-то сделать в соответствии с действием.
     */
    public class ComeOnAction extends Action {
        public ChestsComp.SayActionEnum sayEnum;
        /**
         * Number of links already run in this chain. It chooses what the next link says.
         */
        public int num;

        /**
         * Конструктор.
         *
         * @param interval интервал
         * @param sayEnum действие
         * @param num номер призыва (сколько раз уже был)
         */
        public ComeOnAction(int interval, ChestsComp.SayActionEnum sayEnum, int num) {
            super(interval);
            this.sayEnum = sayEnum;
            this.num = num;
        }

        @Override
        protected void actionAction() {
            // Every opponent says the same phrase on each link.
            for (int i = 0; i < chestsPlayersWheel.getOpponents().size(); i++) {
                ((ChestsComp) chestsPlayersWheel.getOpponents().get(i)).sayByEnum(sayEnum);
            }
            // The requested phrase is said at num 0, 1 and 2. LIGHT_PAUSE follows at 3 to 5,
            // MEDIUM_PAUSE at 6 to 10, and HEAVY_PAUSE from 11 onward. The chain never stops by
            // itself.
            if (num < 2) {
                comeOnAction = new ComeOnAction(interval, sayEnum, num + 1);
            } else if (num < 5) {
                comeOnAction = new ComeOnAction(interval, ChestsComp.SayActionEnum.LIGHT_PAUSE,
                        num + 1);
            } else if (num < 10) {
                comeOnAction = new ComeOnAction(interval, ChestsComp.SayActionEnum.MEDIUM_PAUSE,
                        num + 1);
            } else {
                comeOnAction = new ComeOnAction(interval, ChestsComp.SayActionEnum.HEAVY_PAUSE,
                        num + 1);
            }
            comeOnAction.execute();
        }

        @Override
        public Action copyForDelayedExecute() {
            // Copies keep num, so a delayed copy continues the same step of the ladder.
            return new ComeOnAction(interval, sayEnum, num);
        }
    }

    public class CalculateWinnerAction extends Action {

        /**
         * Конструктор.
         *
         * @param interval интервал
         */
        public CalculateWinnerAction(int interval) {
            super(interval);
        }

        @Override
        protected void actionAction() {
            // Defers the scoring to the moment the action fires.
            reallyCalculateWinner();
        }

        @Override
        public Action copyForDelayedExecute() {
            return new CalculateWinnerAction(interval);
        }
    }

    /**
     * Действие компьютерной ловли рыбы.
     */
    public class StartCompGoFishAction extends Action {

        /**
         * {@code true}, если это действие для атакующего игрока.
         * {@code false}, если для защищающегося.
         */
        public boolean forAttacking;

        /**
         * {@code true}, переходить к следующему ходу.
         * {@code false}, вернуться к повторению хода.
         */
        public boolean nextTurn = true;

        /**
         * Конструктор.
         *
         * @param interval интервал
         * @param forAttacking {@code true}, если это действие для атакующего игрока.
         */
        public StartCompGoFishAction(int interval, boolean forAttacking) {
            super(interval);
            this.forAttacking = forAttacking;
        }

        public void cancelNextTurn() {
            nextTurn = false;
        }

        @Override
        protected synchronized void actionAction() {
            // A computer defender reacts only when the attacker draws after a miss, not during a
            // refill.
            if (chestsPlayersWheel.getDefencePlayer().isComputer() && forAttacking && nextTurn) {
                ((ChestsComp) chestsPlayersWheel.getDefencePlayer()).sayByEnum(ChestsComp.SayActionEnum.SAD);
            }
            // Берём верхнюю карту из колоды.
            flyingCard = deck.pop();
            ChestsPlayer player;
            if (forAttacking) {
                player = chestsPlayersWheel.getAttackPlayer();
            } else {
                player = chestsPlayersWheel.getDefencePlayer();
            }
            // Определяем место игрока, которому - рыбу.
            List<Integer> coordsList = getCoordsBox().getXandYforOpponent(
                    chestsPlayersWheel.getOpponents().indexOf(player));
            int coordsX = coordsList.get(0);
            int coordsY = coordsList.get(1);
            Coords opponentCoords = new Coords(coordsX , coordsY);
            // Добавляем новую анимацию.
            getCoordsBox().flippedOrderedCards.add(flyingCard);
            getCoordsBox().flippedOrderedCardCoords.put(flyingCard,
                    new Coords(getCoordsBox().getModernDeckCoords().get(0),
                            getCoordsBox().getModernDeckCoords().get(1)));
            int newX;
            int newY;
            Coords newCoords;
            newX = getCoordsBox().getXandYforOpponent(chestsPlayersWheel.
                    getOpponents().indexOf(player)).get(0);
            newY = 20;
            newCoords = new Coords(newX, newY);
            // Запускаем анимацию.
            getDrawer().flippedAnimatedCards.add(new AnimatedCard(new CardCoordinate(
                    flyingCard,
                    getCoordsBox().getModernDeckCoords().get(0),
                    getCoordsBox().getModernDeckCoords().get(1)
            ),
                    newCoords.getX(),
                    newCoords.getY(),
                    TimeConsts.CHESTS_FLIPPED_ANIMATED_CARD,
                    false));
            // An attacker's fishing ends the turn in favour of the defender. A refill, or the
            // defender's draw, leads to a repeated turn.
            if (forAttacking && nextTurn) {
                NextTurnAction nextTurnAction = new NextTurnAction(
                        TimeConsts.CHESTS_NEXT_TURN_ACTION
                );
                nextTurnAction.execute();
            } else {
                StartRepeatTurnAction startRepeatTurnAction = new StartRepeatTurnAction(
                        TimeConsts.CHESTS_REPEAT_TURN_ACTION
                );
                startRepeatTurnAction.execute();
                // Set only for a defender draw, because nextTurn is true whenever forAttacking is
                // false.
                if (nextTurn) {
                    getDrawer().flippedForDefencing = true;
                }
            }
        }

        @Override
        public Action copyForDelayedExecute() {
            StartCompGoFishAction copy = new StartCompGoFishAction(interval, forAttacking);
            // The copy must carry nextTurn, or a delayed refill would pass the turn.
            copy.nextTurn = nextTurn;
            return copy;
        }
    }

    /**
     * Действие начала следующего хода.
     */
    public class NextTurnAction extends Action {

        /**
         * Конструктор.
         *
         * @param interval интервал
         */
        public NextTurnAction(int interval) {
            super(interval);
        }

        @Override
        protected void actionAction() {
            // The current defender becomes the next attacker.
            nextTurn(chestsPlayersWheel.getDefencePlayer());
        }

        @Override
        public Action copyForDelayedExecute() {
            return new NextTurnAction(interval);
        }
    }

    /**
     * Действие повтора хода.
     */
    public class StartRepeatTurnAction extends Action {

        /**
         * Конструктор.
         *
         * @param interval интервал
         */
        public StartRepeatTurnAction(int interval) {
            super(interval);
        }

        @Override
        protected void actionAction() {
            repeatTurn();
        }

        @Override
        public StartRepeatTurnAction copyForDelayedExecute() {
            return new StartRepeatTurnAction(interval);
        }
    }

    /**
     * Действие начала игры.
     */
    public class StartGameAction extends Action {

        /**
         * Конструктор.
         *
         * @param interval интервал
         */
        public StartGameAction(int interval) {
            super(interval);
        }

        @Override
        protected void actionAction() {
            // The first turn always has the human attacking the first opponent, with the value
            // question open.
            attackingStateEnum = AttackingStateEnum.NONE;
            chestsPlayersWheel.resetAttackingAndDefending();
            chestsPlayersWheel.setAttacking(chestsPlayersWheel.getGamer());
            chestsPlayersWheel.setDefending(chestsPlayersWheel.getOpponents().get(0));
            attackingStateEnum = AttackingStateEnum.BULKS;
        }

        @Override
        public Action copyForDelayedExecute() {
            return new StartGameAction(interval);
        }
    }

    /**
     * Действие перехода в магазин.
     */
    public class StartShopAction extends Action {

        /**
         * Конструктор.
         *
         * @param interval интервал
         */
        public StartShopAction(int interval) {
            super(interval);
        }

        @Override
        protected void actionAction() {
            ((ChestsActivity) Chests.this.context).showShop();
        }

        @Override
        public Action copyForDelayedExecute() {
            return new StartShopAction(interval);
        }
    }

    /**
     * Действие перезагрузки.
     */
    public class StartNextActivityAction extends Action {

        /**
         * Конструктор.
         *
         * @param interval интервал
         */
        public StartNextActivityAction(int interval) {
            super(interval);
        }

        @Override
        protected void actionAction() {
            // Случайно показываем рекламу или сразу перезапускаем.
            if (new Random().nextInt(2) == 0) {
                ((ChestsActivity) Chests.this.getContext()).adProvider.setTarget(AdProvider.TargetEnum.RESET);
                ((ChestsActivity) Chests.this.getContext()).adProvider.displayAd();
            } else {
                ((ChestsActivity) Chests.this.context).reset();
            }
        }

        @Override
        public Action copyForDelayedExecute() {
            return new StartNextActivityAction(interval);
        }
    }

    /**
     * Действие добавления сундука.
     */
    public class AddChestAction extends Action {
        public ChestsPlayer player;
        public Bulk.BulkEnum bulkEnum;

        /**
         * Конструктор.
         *
         * @param interval интервал
         * @param player   игрок, получающий сундук
         * @param bulkEnum значение сундука
         */
        public AddChestAction(int interval, ChestsPlayer player, Bulk.BulkEnum bulkEnum) {
            super(interval);
            this.player = player;
            this.bulkEnum = bulkEnum;
        }

        @Override
        protected void actionAction() {
            // The chest sound plays only for the human player.
            if (!player.isComputer()) {
                soundPleer.play(SoundPleer.SoundEnum.GET_MONEY);
            }
            player.addNewChest(bulkEnum);
        }

        @Override
        public Action copyForDelayedExecute() {
            return new AddChestAction(interval, player, bulkEnum);
        }
    }

    /**
     * Загрузчик перед сбросом или выходом из игры.
     */
    public class ResetLoader extends LoadingSubDrawer {
        /**
         * At most one of these is true after either turnOn method, because each clears the other.
         */
        public boolean reset;
        public boolean exit;

        /**
         * Конструктор.
         *
         * @param context  контекст
         * @param width    ширина
         * @param height   высота
         */
        public ResetLoader(Context context, int width, int height) {
            super(context, width, height);
        }

        public void turnResetFlagOn() {
            exit = false;
            reset = true;
        }

        public void turnExitFlagOn() {
            reset = false;
            exit = true;
        }

        @Override
        public void doWhenReady() {
            // Reset wins if both flags are set; with neither set, nothing happens.
            if (reset) {
                Chests.this.reset();
            } else if (exit) {
                Chests.this.exit();
            }
        }
    }
}
