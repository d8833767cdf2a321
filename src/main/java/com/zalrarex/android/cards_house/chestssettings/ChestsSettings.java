/*
 * Holds the chests-game settings screen state: the chosen player count, the chosen deck size and
 * the optional rules that are on, with every change written to the database through DbLink. The
 * constructor restores the saved choices. selectRule then switches them one at a time, and
 * generateRandomRules builds a random combination from the bought modes through the same method.
 * Money is cached in game_money and re-read after a purchase. A game starts by calling
 * startLoadingGame; when the StartGameLoader fade is ready it calls startGame, which stops
 * drawing, frees the drawer and hands over to the activity.
 */
package com.zalrarex.android.cards_house.chestssettings;

import android.content.Context;

import com.zalrarex.android.cards_house.ChestsSettingsActivity;
import com.zalrarex.android.cards_house.abstracts.ACoordinatesBox;
import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.chests.ChestsRules;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.LoadingSubDrawer;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChestsSettings extends AGame {

    public InputChestsSettingsController inputController;

    /**
     * Player-count choice, one of ONE_OPPONENT, TWO_OPPONENTS or THREE_OPPONENTS; selectRule sets
     * it and the isTwo/Three/FourPlayers checks read it.
     */
    public String selectedPlayersNum = ChestsRules.ONE_OPPONENT;

    public String selectedDeckSize = ChestsRules.STANDART_DECK;

    /**
     * Optional rules that are on; the constructor takes out the restored player-count and
     * deck-size entries, so later toggles in selectRule only see optional rules here.
     */
    public ArrayList<String> selectedChestsRules;

    /**
     * Field initializers run after super(...) returns, so getDrawer() must already hold its drawer
     * by then for this database read to work.
     */
    public int game_money = getDbLink().getGameMoney();

    public ChestsSettings(int w, int h, ADisplay display, Context context) {
        super( w, h, display, context);

        startGameLoader = new StartGameLoader(context, w, h);


        // Loads the saved list of modes that are on; it mixes player-count, deck-size and optional
        // entries.
        selectedChestsRules = getDbLink().getOnedChestsModes();

        // Falls back to one opponent; for example a saved list [THREE_OPPONENTS, COLOR] gives
        // THREE_OPPONENTS here, then the list shrinks to [COLOR] after the remove below.
        String playersNum = ChestsRules.ONE_OPPONENT;

        if (selectedChestsRules.contains(ChestsRules.TWO_OPPONENTS)){
            playersNum = ChestsRules.TWO_OPPONENTS;
        }else if (selectedChestsRules.contains(ChestsRules.THREE_OPPONENTS)){
            playersNum = ChestsRules.THREE_OPPONENTS;
        }

        // Re-selecting writes the choice back, so the database has exactly one player-count mode
        // on even if the saved state was incomplete.
        selectRule(playersNum);
        selectedChestsRules.remove(playersNum);



        // Same restore for deck size, defaulting to the standard deck.
        String deckSize = ChestsRules.STANDART_DECK;

        if (selectedChestsRules.contains(ChestsRules.BIG_DECK)){
            deckSize = ChestsRules.BIG_DECK;
        }else if (selectedChestsRules.contains(ChestsRules.DOUBLE_DECK)){
            deckSize = ChestsRules.DOUBLE_DECK;
        }

        selectRule(deckSize);
        selectedChestsRules.remove(deckSize);

    }


    public DbLink getDbLink() {
        return getDrawer().dbLink;
    }

    @Override
    public void updateMoney() {
        game_money = getDbLink().getGameMoney();
    }

    /**
     * Plays the spending sound, records the purchase, then refreshes game_money so the screen
     * shows the new balance.
     */
    public void buyRule(String rule) {
        soundPleer.play(SoundPleer.SoundEnum.LOSE_MONEY);
        getDbLink().buyChestsMode(rule);
        updateMoney();
    }

    public int getGameMoney() {
        return game_money;
    }


    @Override
    public ChestsSettingsDrawer getDrawer() {
        return (ChestsSettingsDrawer) drawer;
    }

    @Override
    public ACoordinatesBox createCoordinatesBox(int w, int h, AGame game) {
        return new ChestsSettingsCoordinatesBox(w, h, (ChestsSettings) game);
    }

    @Override
    public ChestsSettingsDrawer createDrawer(Context context,
            int screenWidth, int screenHeight,
            AGame game, SoundPleer soundPleer) {
        return new ChestsSettingsDrawer(context,
                screenWidth, screenHeight,
                ((ChestsSettings) game),
                CardSubDrawer.DeckContentEnum.BIG, soundPleer);
    }

    @Override
    public ChestsSettingsCoordinatesBox getCoordsBox() {
        return (ChestsSettingsCoordinatesBox) coordsBox;
    }

    /**
     * Takes the controller the display created and casts it; this throws if the display holds a
     * different controller type.
     */
    public void detectInputController() {
        inputController = (InputChestsSettingsController)
                display.inputController;
    }

    /**
     * Fetched lazily on first use and cached; while the display's controller is still null, each
     * call looks it up again.
     */
    public InputChestsSettingsController getInputController() {
        if (inputController == null) {
            detectInputController();
        }
        return inputController;
    }

    public StartGameLoader startGameLoader;


    /**
     * Only starts the fade; the game itself is launched from StartGameLoader.doWhenReady once the
     * fade reports it is ready.
     */
    public void startLoadingGame() {
        startGameLoader.startDarking();
    }

    /**
     * Asks the drawer to stop and waits until both of its stop flags are set, so the drawer is not
     * recycled while it is still drawing.
     */
    public void startGame() {

        getDrawer().stopDrawing = true;

        // busy-wait until the drawing threads report they have stopped
        while (true) {
            if (getDrawer().yesStopDrawing
                    && getDrawer().yesYesStopDrawing) {
                break;
            }
            float r = (new Random().nextFloat())
                    * (new Random().nextFloat());
        }

        try {
            // An interruption here is ignored and the hand-over continues.
            Thread.sleep(1000);
        } catch (final InterruptedException ex) {
        }

        // --- (needed for garbage collection) ---
        if (drawer != null) {
            // Frees the drawer's graphics before the next screen starts.
            drawer.recycle();
        }

        System.gc();

        ((ChestsSettingsActivity) getContext()).startGame();

    }

    /**
     * Fade-out drawer whose completion callback launches the game.
     */
    public class StartGameLoader
            extends LoadingSubDrawer {

        public StartGameLoader(Context context, int screenWidth,
                int screenHeight) {
            super(context, screenWidth, screenHeight);
        }

        @Override
        public void doWhenReady() {
            startGame();
            // Cleared after startGame returns, so the fade stops only once the hand-over is done.
            darking = false;
        }

    }

    /**
     * Handles three kinds of rule. Player-count and deck-size rules are exclusive within their
     * group: every member is switched off, then the given one is switched on. Any other rule is
     * toggled, so calling this twice with the same optional rule restores the first state.
     */
    public void selectRule(String rule) {

        if (rule.equals(ChestsRules.ONE_OPPONENT)
                || rule.equals(ChestsRules.TWO_OPPONENTS)
                || rule.equals(ChestsRules.THREE_OPPONENTS)){

            // The base option is always switched off; TWO/THREE are switched off only when the
            // drawer lists them as bought.
            getDbLink().turnChestsModeOff(ChestsRules.ONE_OPPONENT);
            if(getDrawer().buyedChestsModes.contains(ChestsRules.TWO_OPPONENTS)){
                getDbLink().turnChestsModeOff(ChestsRules.TWO_OPPONENTS);
            }
            if(getDrawer().buyedChestsModes.contains(ChestsRules.THREE_OPPONENTS)){
                getDbLink().turnChestsModeOff(ChestsRules.THREE_OPPONENTS);
            }

            getDbLink().turnChestsModeOn(rule);

            selectedPlayersNum = rule;

        }else if (rule.equals(ChestsRules.STANDART_DECK)
                || rule.equals(ChestsRules.BIG_DECK)
                || rule.equals(ChestsRules.DOUBLE_DECK)){

            getDbLink().turnChestsModeOff(ChestsRules.STANDART_DECK);

            if(getDrawer().buyedChestsModes.contains(ChestsRules.BIG_DECK)){
                getDbLink().turnChestsModeOff(ChestsRules.BIG_DECK);
            }
            if(getDrawer().buyedChestsModes.contains(ChestsRules.DOUBLE_DECK)){
                getDbLink().turnChestsModeOff(ChestsRules.DOUBLE_DECK);
            }

            getDbLink().turnChestsModeOn(rule);

            selectedDeckSize = rule;

        }else {

            if (isRuleOn(rule)) {

                selectedChestsRules.remove(rule);
                getDbLink().turnChestsModeOff(rule);

                // Switching ABSENCE off also switches VISIBLE_CHESTS off, through a recursive
                // toggle, because VISIBLE_CHESTS is still in the list at this point.
                if (rule.equals(ChestsRules.ABSENCE)
                        && selectedChestsRules.contains(
                                ChestsRules.VISIBLE_CHESTS)) {
                    selectRule(ChestsRules.VISIBLE_CHESTS);
                }

            } else {
                selectedChestsRules.add(rule);
                getDbLink().turnChestsModeOn(rule);
            }

        }

    }

    /**
     * Builds a random setup from the bought modes. A group with only its base option bought is
     * left unchanged. Each bought optional rule is toggled with a 50% chance, so it flips its
     * current state rather than being forced on. Afterwards, neither EMPTY_DECK nor
     * RANDOM_DIRECTION is left on with a single opponent.
     */
    public void generateRandomRules() {

        List<String> buyedModes = this.getDbLink().getBuyedChestsModes();

        List<List<String>> playerTypes = new ArrayList<List<String>>();

        playerTypes.add(new ArrayList<String>());
        playerTypes.get(0).add(ChestsRules.ONE_OPPONENT);

        if (buyedModes.contains(ChestsRules.TWO_OPPONENTS)) {
            playerTypes.get(0).add(ChestsRules.TWO_OPPONENTS);
        }

        if (buyedModes.contains(ChestsRules.THREE_OPPONENTS)) {
            playerTypes.get(0).add(ChestsRules.THREE_OPPONENTS);
        }

        playerTypes.add(new ArrayList<String>());
        playerTypes.get(1).add(ChestsRules.STANDART_DECK);

        if (buyedModes.contains(ChestsRules.BIG_DECK)) {
            playerTypes.get(1).add(ChestsRules.BIG_DECK);
        }

        if (buyedModes.contains(ChestsRules.DOUBLE_DECK)) {
            playerTypes.get(1).add(ChestsRules.DOUBLE_DECK);
        }

        if (playerTypes.get(0).size() != 1) {

            // Shifted to start at 1; with both extra counts bought the size is 3, so index is
            // 1..3, mapping to one, two or three opponents.
            int index = (new Random().nextInt(playerTypes.get(0).size())) + 1;

            if (index == 1) {
                selectRule(ChestsRules.ONE_OPPONENT);
            } else if (index == 2) {
                selectRule(ChestsRules.TWO_OPPONENTS);
            } else if (index == 3) {
                selectRule(ChestsRules.THREE_OPPONENTS);
            }

        }

        if (playerTypes.get(1).size() != 1) {

            // Zero-based here, unlike the player index; with both larger decks bought this gives
            // 0..2.
            int index = (new Random().nextInt(playerTypes.get(1).size()));

            if (index == 0) {
                selectRule(ChestsRules.STANDART_DECK);
            } else if (index == 1) {
                selectRule(ChestsRules.BIG_DECK);
            } else if (index == 2) {
                selectRule(ChestsRules.DOUBLE_DECK);
            }

        }

        if (buyedModes.contains(ChestsRules.ABSENCE)) {
            if ((new Random().nextInt(2)) == 0) {
                selectRule(ChestsRules.ABSENCE);
            }
        }

        if (buyedModes.contains(ChestsRules.COLOR)) {
            if ((new Random().nextInt(2)) == 0) {
                selectRule(ChestsRules.COLOR);
            }
        }

        if (buyedModes.contains(ChestsRules.EMPTY_DECK)) {
            if ((new Random().nextInt(2)) == 0) {
                selectRule(ChestsRules.EMPTY_DECK);
            }
        }

        if (buyedModes.contains(ChestsRules.QUAN)) {
            if ((new Random().nextInt(2)) == 0) {
                selectRule(ChestsRules.QUAN);
            }
        }

        if (buyedModes.contains(ChestsRules.RANDOM_DIRECTION)) {
            if ((new Random().nextInt(2)) == 0) {
                selectRule(ChestsRules.RANDOM_DIRECTION);
            }
        }

        if (buyedModes.contains(ChestsRules.SUIT)) {
            if ((new Random().nextInt(2)) == 0) {
                selectRule(ChestsRules.SUIT);
            }
        }

        if (buyedModes.contains(ChestsRules.VISIBLE_CHESTS)) {
            if ((new Random().nextInt(2)) == 0) {
                selectRule(ChestsRules.VISIBLE_CHESTS);
            }
        }

        // EMPTY_DECK with one opponent: on a coin flip, or when no larger count is bought,
        // EMPTY_DECK is toggled off; otherwise the count is raised instead.
        if (selectedChestsRules.contains(ChestsRules.EMPTY_DECK)
                && isTwoPlayers()) {
            if ((new Random().nextInt(2)) == 0
                    || !(playerTypes.get(0).contains(ChestsRules.TWO_OPPONENTS)
                        || (playerTypes.get(0).contains(ChestsRules.THREE_OPPONENTS)))) {
                selectRule(ChestsRules.EMPTY_DECK);
            } else {
                if (playerTypes.get(0).contains(ChestsRules.THREE_OPPONENTS)) {

                    // Gives 2 or 3, choosing two or three opponents with equal odds.
                    int index = (new Random().nextInt(2)) + 2;

                    if (index == 2) {
                        selectRule(ChestsRules.TWO_OPPONENTS);
                    } else if (index == 3) {
                        selectRule(ChestsRules.THREE_OPPONENTS);
                    }

                } else {
                    selectRule(ChestsRules.TWO_OPPONENTS);
                }
            }
        }

        // Same conflict check for RANDOM_DIRECTION, resolved either by toggling RANDOM_DIRECTION
        // off or by raising the player count.
        if (selectedChestsRules.contains(ChestsRules.RANDOM_DIRECTION)
                && isTwoPlayers()) {
            if ((((new Random().nextInt(2)) == 0)
                    && !selectedChestsRules.contains(ChestsRules.EMPTY_DECK))
                    || !(playerTypes.get(0).contains(ChestsRules.TWO_OPPONENTS)
                            || (playerTypes.get(0).contains(
                                    ChestsRules.THREE_OPPONENTS)))) {
                selectRule(ChestsRules.RANDOM_DIRECTION);
            } else {
                if (playerTypes.get(0).contains(ChestsRules.THREE_OPPONENTS)) {

                    int index = (new Random().nextInt(2)) + 2;

                    if (index == 2) {
                        selectRule(ChestsRules.TWO_OPPONENTS);
                    } else if (index == 3) {
                        selectRule(ChestsRules.THREE_OPPONENTS);
                    }

                } else {
                    selectRule(ChestsRules.TWO_OPPONENTS);
                }
            }
        }

    }

    // SHOW DATA METHODS

    public boolean isTwoPlayers() {
        // Two players means the user plus one opponent; the three- and four-player checks below
        // follow the same offset.
        return selectedPlayersNum.equals(ChestsRules.ONE_OPPONENT);
    }

    public boolean isThreePlayers() {
        return selectedPlayersNum.equals(ChestsRules.TWO_OPPONENTS);
    }

    public boolean isFourPlayers() {
        return selectedPlayersNum.equals(ChestsRules.THREE_OPPONENTS);
    }

    public boolean isStandartDeck() {
        return selectedDeckSize.equals(ChestsRules.STANDART_DECK);
    }

    public boolean isBigDeck() {
        return selectedDeckSize.equals(ChestsRules.BIG_DECK);
    }

    public boolean isDoubleDeck() {
        return selectedDeckSize.equals(ChestsRules.DOUBLE_DECK);
    }

    /**
     * Only meaningful for optional rules, since the constructor takes player-count and deck-size
     * entries out of the list.
     */
    public boolean isRuleOn(String rule) {
        return selectedChestsRules.contains(rule);
    }

}
