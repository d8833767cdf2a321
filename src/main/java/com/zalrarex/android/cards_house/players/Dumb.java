/*
 * Drives a computer-controlled Durak player. The game calls the notify methods, and each one
 * queues a CardChooser with a target kind in defferedActions and starts it. When that action runs,
 * it asks Comphead for a poker swap, a transfer, a defence, an attack, a source throw-in, a
 * first-attack card or an American throw-in, then calls DurakGame with animated card moves.
 * Follow-up work runs through small Action subclasses such as beat, retreat and speech tasks,
 * which also go into defferedActions. stopDefferedActions cancels everything queued and starts a
 * fresh list, and most new moves call it first so older choices do not fire.
 */
package com.zalrarex.android.cards_house.players;

import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Zwei;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.durak.DurakGame;
import com.zalrarex.android.cards_house.durak.PartTransferCompheadAnswer;
import com.zalrarex.android.cards_house.graphics.AnimatedCard;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class Dumb extends Player{
    /**
     * Kinds of decision a CardChooser can make. DEFENCE comes from notifyAboutAttack and the poker
     * finish, ATTACK from notifyAboutFirstTurn, SOURCE from notifyAboutEndTurnRequest and
     * notifyAboutSource, FIRST_ATTACK from notifyFirstAttackCard, and AMERICAN from
     * notifyAmerican.
     */
    private enum CardChooserTargetEnum {
        ATTACK, DEFENCE, SOURCE, FIRST_ATTACK, AMERICAN
    }

    private DurakGame durakGame;
    /**
     * Tested by BeatCardAsyncTask before it requests the end of the turn. In this class it is only
     * ever replaced by a new empty list: on retreat, on attack and on a failed second try.
     */
    private List<CardCoordinate> attackedCards;

    private Random random;

    /**
     * Cards currently being played by an attack call in the SOURCE and AMERICAN branches. A card
     * is added just before durakGame.attack and removed right after, and any card already present
     * is skipped.
     */
    private List<Card> lockedCards;

    /**
     * Pending actions owned by this player. stopDefferedActions cancels every entry and swaps in a
     * new list, so tasks added earlier are reached only while they are still in the current list.
     */
    public List<Action> defferedActions;

    public Comphead comphead;

    public Dumb(DurakGame durakGame, String name, Comphead comphead) {
        super(durakGame, name);
        this.durakGame = durakGame;
        attackedCards = new ArrayList<CardCoordinate>();
        random = new Random();
        lockedCards = new ArrayList<Card>();
        defferedActions = new ArrayList<>();
        this.comphead = comphead;
    }

    /**
     * Replaces any queued DEFENCE choosers with a single new one. The removed choosers are only
     * taken off the list; they are not cancelled, so stopDefferedActions can no longer reach them.
     */
    @Override
    public void notifyAboutAttack(CardCoordinate cardCoordinate) {
        if (!durakGame.isResultsTable()) {
            if (defferedActions.size() > 0) {
                boolean flag = true;
                // After each removal the scan starts again from index 0, because remove shifts the
                // later entries down. For example, DEFENCE entries at indices 1 and 2 take three
                // passes: remove index 1, then the shifted entry at index 1, then a pass that
                // finds none.
                while(flag) {
                    flag = false;
                    for (int i=0; i<defferedActions.size(); i++)
                        if (defferedActions.get(i).getClass().equals(CardChooser.class))
                            if (((CardChooser) defferedActions.get(i)).target == CardChooserTargetEnum.DEFENCE) {
                                defferedActions.remove(defferedActions.get(i));
                                flag = true;
                                break;
                            }
                }
            }
            CardChooser cardChooser = new CardChooser(CardChooserTargetEnum.DEFENCE, TimeConsts.DURAK_CARD_CHOOSER_DEFENCE);
            defferedActions.add(cardChooser);
            cardChooser.execute();
        }
    }

    /**
     * Starts an ATTACK chooser for the opening move of a turn, unless the results table is
     * showing.
     */
    @Override
    public void notifyAboutFirstTurn() {
        if (!durakGame.isResultsTable()) {
            CardChooser cardChooser = new CardChooser(CardChooserTargetEnum.ATTACK, TimeConsts.DURAK_CARD_CHOOSER_ATTACK);
            defferedActions.add(cardChooser);
            cardChooser.execute();
        }
    }

    /**
     * Starts a SOURCE chooser so this player may throw extra cards in before the turn closes.
     */
    @Override
    public void notifyAboutEndTurnRequest() {
        if (!durakGame.isResultsTable()) {
            CardChooser cardChooser = new CardChooser(CardChooserTargetEnum.SOURCE, TimeConsts.DURAK_CARD_CHOOSER_SOURCE);
            defferedActions.add(cardChooser);
            cardChooser.execute();
        }
    }

    /**
     * Starts a FIRST_ATTACK chooser, which looks in the hand for a card that qualifies against the
     * card shown by the judge.
     */
    @Override
    public void notifyFirstAttackCard(Card firstAttackingCard) {
        if (!durakGame.isResultsTable()) {
            CardChooser cardChooser = new CardChooser(CardChooserTargetEnum.FIRST_ATTACK, TimeConsts.DURAK_CARD_CHOOSER_FIRST_ATTACK);
            defferedActions.add(cardChooser);
            cardChooser.execute();
        }
    }

    /**
     * Acts only while the game is in its GAME phase and the results table is hidden.
     */
    @Override
    public void notifyAboutSource(Card topDeckCard) {
        if (durakGame.isGame())
            if (!durakGame.isResultsTable()) {
                // Without the teeter_order rule every computer player reacts. With it, only the
                // player returned by getTeeter does, so throw-ins follow the wheel's order.
                if (!durakGame.getRule("teeter_order") || (durakGame.getRule("teeter_order") && this.equals(durakGame.getPlayersWheel().getTeeter()))) {
                    // Cancels every pending action before queueing the SOURCE chooser, so a stale
                    // defence or retreat step cannot run after the source offer.
                    stopDefferedActions();
                    CardChooser cardChooser = new CardChooser(CardChooserTargetEnum.SOURCE, TimeConsts.DURAK_CARD_CHOOSER_SOURCE);
                    defferedActions.add(cardChooser);
                    cardChooser.execute();
                }
            }
    }

    /**
     * Drops the first queued BeatCardAsyncTask from the list, so it is not cancelled later by
     * stopDefferedActions, then starts an AMERICAN chooser unless results are shown.
     */
    public void notifyAmerican() {
        if (defferedActionsContainsBeatCardAsyncTask()) {
            for (int i=0; i<defferedActions.size(); i++) {
                if (defferedActions.get(i).getClass().equals(BeatCardAsyncTask.class)) {
                    defferedActions.remove(defferedActions.get(i));
                    break;
                }
            }
        }

        if (!durakGame.isResultsTable()) {
            CardChooser cardChooser = new CardChooser(CardChooserTargetEnum.AMERICAN, TimeConsts.DURAK_CARD_AMERICAN);
            defferedActions.add(cardChooser);
            cardChooser.execute();
        }
    }

    @Override
    public boolean isComputer() {
        return true;
    }

    /**
     * The same value is passed to each card animation and to the BeatCardAsyncTask that follows
     * it.
     */
    private int generateAnimationInterval() {
        return TimeConsts.DURAK_COMP_GENERATED_ANIMATION_INTERVAL;
    }

    /**
     * A null or empty phrase is ignored, so the current bubble and the telling flag stay as they
     * are.
     */
    public void say(String tellString) {
        if (tellString == null || tellString.length() == 0)
            return;

        this.tellString = tellString;
        telling = true;
    }

    public void stopSpeaking() {
        telling = false;
    }

    /**
     * Each CardChooser is cancelled through its own override, which only sets its cancelled flag;
     * every other Action gets the base cancelTask. A new list then replaces the old one.
     */
    public void stopDefferedActions() {
        for (Action task : defferedActions) {
            if (task.getClass().equals(CardChooser.class)) {
                ((CardChooser)task).cancelTask();
                continue;
            }

            if (Action.class.isAssignableFrom(task.getClass())) {
                task.cancelTask();
                continue;
            }
        }
        defferedActions = new ArrayList<Action>();
    }

    /**
     * Speaks a RETREAT phrase when it runs; it is queued by startRetreat and by a failed second
     * try.
     */
    public class SayRetreatAsyncTask extends Action {

        public SayRetreatAsyncTask(int interval) {
            super(interval);
        }

        @Override
        public SayRetreatAsyncTask copyForDelayedExecute() {
            return new SayRetreatAsyncTask(interval);
        }

        @Override
        protected void actionAction() {
            sayByEnum(Comphead.SayActionEnum.RETREAT);
        }
    }


    /**
     * Sends every card in the table's time vector toward this player's seat. getXandYforOpponent
     * takes the seat index, which is this player's position in the wheel's player list.
     */
    public class StartRetreatAsyncTask extends Action {

        public StartRetreatAsyncTask(int interval) {
            super(interval);
        }

        @Override
        public StartRetreatAsyncTask copyForDelayedExecute() {
            return new StartRetreatAsyncTask(interval);
        }

        @Override
        protected void actionAction() {
            List<Integer> xAndY = durakGame.getCoordsBox().getXandYforOpponent(durakGame.getPlayersWheel().getPlayers().indexOf(Dumb.this));

            // All cards use one fixed delta, so they move together; the final true flag is passed
            // through to addToAnimatedCards.
            int delta = TimeConsts.DURAK_COMP_RETREAT_DELTA_ACTION;
            for (CardCoordinate card : durakGame.getTable().getTimeVector())
                durakGame.getAnimator().addToAnimatedCards(card, new CardCoordinate(card.getCard(), xAndY.get(0), xAndY.get(1)), delta, true);

        }
    }

    /**
     * Queues the steps that take the table cards into this hand: a speech, the card animation and
     * then the RetreatAsyncTask that calls durakGame.retreat.
     */
    public void startRetreat() {

        // Under any_defence a computer that is not the real defender does not take the cards; it
        // reports itself ready and stops there.
        if (durakGame.getRule("any_defence") && !isDefending()) {
            durakGame.readyToGo(Dumb.this);
            return;
        }

        attackedCards = new ArrayList<>();
        // The speech and the animation are skipped only when defence_order is on, at least three
        // players are still in play, and dontretreat is set. For example, with defence_order on, 3
        // active players and dontretreat true, only the RetreatAsyncTask is queued.
        if (!durakGame.getRule("defence_order") || durakGame.getPlayersWheel().getNotRelaxing().size() < 3 || (durakGame.getRule("defence_order") && !dontretreat)) {
            SayRetreatAsyncTask sayRetreatAsyncTask = new SayRetreatAsyncTask(TimeConsts.DURAK_COMP_SAY_RETREAT_ACTION);
            defferedActions.add(sayRetreatAsyncTask);
            sayRetreatAsyncTask.execute();

            StartRetreatAsyncTask startRetreatAsyncTask = new StartRetreatAsyncTask(TimeConsts.DURAK_COMP_START_RETREAT_ACTION);
            defferedActions.add(startRetreatAsyncTask);
            startRetreatAsyncTask.execute();
        }

        // Clears the flag once it has been used, so the next retreat under defence_order behaves
        // normally.
        if (durakGame.getRule("defence_order") && dontretreat)
            dontretreat = false;

        // This task is queued on every path that gets past the any_defence check, so the game
        // always receives the retreat call.
        RetreatAsyncTask retreatAsyncTask = new RetreatAsyncTask(TimeConsts.DURAK_COMP_RETREAT_ACTION);
        defferedActions.add(retreatAsyncTask);
        retreatAsyncTask.execute();
    }

    /**
     * Defends with the top card of the deck. The card is placed on the table at the deck position,
     * and then either it beats an uncovered card or the player takes everything.
     */
    public void startSecondTry() {
        sayByEnum(Comphead.SayActionEnum.SECOND_TRY);
        // pop removes the card from the deck, so every path below must place it: on an attacked
        // card, in this hand, or in a Zwei on the table.
        Card card = durakGame.getTable().getDeck().pop();
        List<Integer> xAndY = durakGame.getCoordsBox().getDeckCoords();
        CardCoordinate deckDefenceCard = new CardCoordinate(card, xAndY.get(0), xAndY.get(1));
        durakGame.getTable().addCard(deckDefenceCard);
        boolean ok = false;
        // The first uncovered card that the deck card beats gets a task, and the task repeats
        // the check when it runs.
        for (CardCoordinate cardCoordinate : durakGame.getTable().getUncovered()) {
            if (durakGame.getJudge().checkBeaten(cardCoordinate.getCard(), card)) {
                ok = true;
                TakeFromDeckDefenceCardAsyncTask takeFromDeckDefenceCardAsyncTask = new TakeFromDeckDefenceCardAsyncTask(TimeConsts.DURAK_COMP_TAKE_FROM_DECK_DEFENCE_CARD_ACTION, cardCoordinate, deckDefenceCard);
                defferedActions.add(takeFromDeckDefenceCardAsyncTask);
                takeFromDeckDefenceCardAsyncTask.execute();
                break;
            }
        }
        // No uncovered card is beaten by the deck card. The card is stored in a new Zwei, pending
        // actions are cancelled, and a full retreat is queued with the second-try interval instead
        // of the normal one.
        if (!ok) {
            dontretreat = false;
            durakGame.getTable().getZweis().add(new Zwei(deckDefenceCard));
            stopDefferedActions();

            SayRetreatAsyncTask sayRetreatAsyncTask = new SayRetreatAsyncTask(TimeConsts.DURAK_COMP_SAY_RETREAT_ACTION);
            defferedActions.add(sayRetreatAsyncTask);
            sayRetreatAsyncTask.execute();

            attackedCards = new ArrayList<>();

            StartRetreatAsyncTask startRetreatAsyncTask = new StartRetreatAsyncTask(TimeConsts.DURAK_COMP_START_RETREAT_ACTION);
            defferedActions.add(startRetreatAsyncTask);
            startRetreatAsyncTask.execute();

            RetreatAsyncTask retreatAsyncTask = new RetreatAsyncTask(TimeConsts.DURAK_COMP_RETREAT_WHEN_SECOND_TRY_ACTION);
            defferedActions.add(retreatAsyncTask);
            retreatAsyncTask.execute();
        }
    }

    /**
     * Puts the deck card from a second try onto the attacked card it was matched with, or sends it
     * to this player's hand if the beat no longer holds when the task runs.
     */
    public class TakeFromDeckDefenceCardAsyncTask extends Action {

        private CardCoordinate deckDefenceCard;
        private CardCoordinate attackedCardCoordinate;

        @Override
        public TakeFromDeckDefenceCardAsyncTask copyForDelayedExecute() {
            return new TakeFromDeckDefenceCardAsyncTask(interval, attackedCardCoordinate, deckDefenceCard);
        }

        public TakeFromDeckDefenceCardAsyncTask(int interval, CardCoordinate attackedCardCoordinate, CardCoordinate deckDefenceCard) {
            super(interval);
            this.deckDefenceCard = deckDefenceCard;
            this.attackedCardCoordinate = attackedCardCoordinate;
        }

        @Override
        protected void actionAction() {
            // The check is repeated because the table may have changed between scheduling and
            // running.
            if (durakGame.getJudge().checkBeaten(attackedCardCoordinate.getCard(), deckDefenceCard.getCard())) {
                AnimatedCard animCard = durakGame.getAnimator().getCardFromAnimated(attackedCardCoordinate.getCard());
                CardCoordinate cardCoordinate;
                // If the attacked card is still moving, the offset is taken from its destination,
                // so the defence card lands where that card will stop and not where it is now.
                if (animCard != null) {
                    List<Integer> xAndY = durakGame.getCoordsBox().getDefenceCardOffset(animCard.getDestX(), animCard.getDestY());
                    cardCoordinate = new CardCoordinate(deckDefenceCard.getCard(), xAndY.get(0), xAndY.get(1));
                }
                else {
                    List<Integer> xAndY = durakGame.getCoordsBox().getDefenceCardOffset(attackedCardCoordinate.getX(), attackedCardCoordinate.getY());
                    cardCoordinate = new CardCoordinate(deckDefenceCard.getCard(), xAndY.get(0), xAndY.get(1));
                }
                int interval = generateAnimationInterval();
                durakGame.beat(new AnimatedCard(deckDefenceCard, cardCoordinate.getX(), cardCoordinate.getY(), interval, false), attackedCardCoordinate, Dumb.this);

                BeatCardAsyncTask beatCardAsyncTask = new BeatCardAsyncTask(interval);
                defferedActions.add(beatCardAsyncTask);
                beatCardAsyncTask.execute();

                // Other attacking cards are still uncovered, so a new DEFENCE chooser is started
                // through notifyAboutAttack; that method does not read its argument, so null is
                // passed.
                if (durakGame.getTable().getUncovered().size() > 0)
                    notifyAboutAttack(null);
            }
            else {
                // The beat failed, so the deck card is animated to this player's seat instead of
                // onto the table.
                List<Integer> xAndY = durakGame.getCoordsBox().getXandYforOpponent(durakGame.getPlayersWheel().getPlayers().indexOf(Dumb.this));
                int new_interval = generateAnimationInterval();
                durakGame.getAnimator().addToAnimatedCards(deckDefenceCard,
                        new CardCoordinate(deckDefenceCard.getCard(), xAndY.get(0), xAndY.get(1)),
                        new_interval,
                        true);
            }
        }
    }

    /**
     * Picks a phrase for the action and shows it, then starts a StopSpeakingAsyncTask to hide it.
     * That task is not added to defferedActions, so stopDefferedActions does not cancel it.
     * Returns false only when an optional phrase is skipped.
     */
    public boolean sayByEnum(Comphead.SayActionEnum sayEnum) {
        List<Comphead.SayActionEnum> multipleSays = new ArrayList<>();
        multipleSays.add(Comphead.SayActionEnum.ATTACK);
        multipleSays.add(Comphead.SayActionEnum.RETREAT);
        multipleSays.add(Comphead.SayActionEnum.DEFENCE);
        multipleSays.add(Comphead.SayActionEnum.SOURCE);
        multipleSays.add(Comphead.SayActionEnum.READY_TO_GO);
        multipleSays.add(Comphead.SayActionEnum.HELLO);

        // Phrases that are always spoken when they are not in multipleSays. Because multipleSays
        // is checked first, RETREAT and READY_TO_GO always take the multi-phrase path, even though
        // they are also listed here.
        List<Comphead.SayActionEnum> serviceSays = new ArrayList<>();
        serviceSays.add(Comphead.SayActionEnum.RETREAT);
        serviceSays.add(Comphead.SayActionEnum.EPAULETTES);
        serviceSays.add(Comphead.SayActionEnum.DONT);
        serviceSays.add(Comphead.SayActionEnum.LOOKS_LIKE_DRAW);
        serviceSays.add(Comphead.SayActionEnum.LOSE_CARD);
        serviceSays.add(Comphead.SayActionEnum.TRAVEL);
        serviceSays.add(Comphead.SayActionEnum.COME_ATTACK);
        serviceSays.add(Comphead.SayActionEnum.COME_DEFENCE);
        serviceSays.add(Comphead.SayActionEnum.COME_TAKE_CARDS);
        serviceSays.add(Comphead.SayActionEnum.LETS_PLAY_AGAIN);
        serviceSays.add(Comphead.SayActionEnum.CONGRATULATIONS);

        if (durakGame.getRule("teeter_order"))
            serviceSays.add(Comphead.SayActionEnum.READY_TO_GO);

        int toEnd;

        boolean ret = true;

        // Multi-phrase actions read resources named brain_action_i, where brain is
        // translateToInnerName of the brain enum and action is translateActionEnum of sayEnum. For
        // example, with phrasesKind 5 the names end in _0 to _4, and one of them is chosen at
        // random.
        if (multipleSays.contains(sayEnum)) {
            toEnd = new Random().nextInt(4);

            // SOURCE, READY_TO_GO and HELLO have three variants each; the other multi-phrase
            // actions have five.
            int phrasesKind = 5;
            if (sayEnum == Comphead.SayActionEnum.SOURCE ||
                    sayEnum == Comphead.SayActionEnum.READY_TO_GO ||
                    sayEnum == Comphead.SayActionEnum.HELLO)
                phrasesKind = 3;

            List<String> phrases = new ArrayList<>();

            for (int i=0; i<phrasesKind; i++) {
                phrases.add(durakGame.getContext().getResources().getString(
                        durakGame.getContext().getResources().getIdentifier(
                                Comphead.translateToInnerName(getBrainEnum()) +
                                        "_" +
                                        Comphead.translateActionEnum(sayEnum) + "_" + String.valueOf(i),
                                "string",
                                durakGame.getContext().getPackageName())));
            }

            say(phrases.get(new Random().nextInt(phrases.size())));

            StopSpeakingAsyncTask stopSpeakingAsyncTask = new StopSpeakingAsyncTask(TimeConsts.DURAK_STOP_SPEAKING_ACTION);
            stopSpeakingAsyncTask.execute();
        }
        else {
            toEnd = new Random().nextInt(4);
            // An action in neither list is spoken only when nextInt(4) returns 0, so about one
            // call in four shows it; in the other cases the method returns false and nothing is
            // shown.
            if (!serviceSays.contains(sayEnum) && toEnd != 0) {
                ret = false;
                return ret;
            }
            // Single-phrase actions use the resource named brain_action, with no numeric suffix.
            say(durakGame.getContext().getResources().getString(durakGame.getContext().getResources().getIdentifier(Comphead.translateToInnerName(getBrainEnum()) +
                    "_" +
                    Comphead.translateActionEnum(sayEnum),
                    "string",
                    durakGame.getContext().getPackageName())));

            StopSpeakingAsyncTask stopSpeakingAsyncTask = new StopSpeakingAsyncTask(TimeConsts.DURAK_STOP_SPEAKING_ACTION);
            stopSpeakingAsyncTask.execute();
        }

        return ret;
    }

    /**
     * Finds a queued BeatCardAsyncTask by exact class. defenceCardStart uses it so that several
     * beats in one batch schedule only one end-of-beat check.
     */
    private boolean defferedActionsContainsBeatCardAsyncTask()
    {
        boolean res = false;
        for (Action asyncTask : defferedActions) {
            if (asyncTask.getClass().equals(BeatCardAsyncTask.class)) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Final step of taking the cards. It clears the animator's taken-card state, tells the game
     * this player retreats, hides any speech bubble and resets attackedCards.
     */
    public class RetreatAsyncTask extends Action {

        public RetreatAsyncTask(int interval) {
            super(interval);
        }

        @Override
        protected void actionAction() {
            durakGame.getAnimator().clearTakedCards();
            durakGame.retreat(Dumb.this);
            stopSpeaking();
            attackedCards = new ArrayList<>();
        }

        @Override
        public RetreatAsyncTask copyForDelayedExecute() {
            return new RetreatAsyncTask(interval);
        }
    }

    /**
     * Runs after the first-attack card has been shown. It clears the table and lets the game start
     * the round from this player.
     */
    public class FirstAttackAsyncTask extends Action {

        public FirstAttackAsyncTask(int interval) {
            super(interval);
        }

        @Override
        protected void actionAction() {
            durakGame.getTable().clearTable();
            durakGame.startFromMe(Dumb.this);
        }

        @Override
        public FirstAttackAsyncTask copyForDelayedExecute() {
            return new FirstAttackAsyncTask(interval);
        }
    }

    /**
     * Runs after a beat animation is started. It calls checkSigning on the table, then requests
     * the end of the turn if attackedCards is empty.
     */
    public class BeatCardAsyncTask extends Action {
        public BeatCardAsyncTask(int interval) {
            super(interval);
        }

        @Override
        public BeatCardAsyncTask copyForDelayedExecute() {
            return new BeatCardAsyncTask(interval);
        }

        @Override
        protected void actionAction() {
            durakGame.getTable().checkSigning();
            if (attackedCards.isEmpty())
                durakGame.endTurnRequest();
        }
    }

    /**
     * Hides the speech bubble once its interval has passed; sayByEnum starts one after each phrase
     * it shows.
     */
    public class StopSpeakingAsyncTask extends Action {

        public StopSpeakingAsyncTask(int interval) {
            super(interval);
        }

        @Override
        protected void actionAction() {
            stopSpeaking();
        }

        @Override
        public StopSpeakingAsyncTask copyForDelayedExecute() {
            return new StopSpeakingAsyncTask(interval);
        }
    }

    /**
     * A single decision for this player. The target chosen at construction selects the branch in
     * actionAction, and cancelTask only sets a flag, so a cancelled chooser does nothing when it
     * runs.
     */
    public class CardChooser extends Action {

        /**
         * Checked at the start of actionAction; stopDefferedActions sets it through cancelTask.
         */
        private boolean cancelled = false;

        /**
         * Delayed step of a part transfer. It runs dumbTransfer with the chosen card after the
         * part of the defence already played.
         */
        public class TransferCardStartAction extends Action {
            private Card card;

            @Override
            public TransferCardStartAction copyForDelayedExecute() {
                return new TransferCardStartAction(interval, card);
            }

            public TransferCardStartAction(int interval, Card card) {
                super(interval);
                this.card = card;
            }

            @Override
            public void actionAction() {
                dumbTransfer(card);
            }
        }

        /**
         * Step of the poker swap. With last false it deals one more card and schedules itself with
         * last true; with last true it ends the swap.
         */
        public class SendCardToPlayerAsyncTask extends Action {
            private boolean last;

            @Override
            public SendCardToPlayerAsyncTask copyForDelayedExecute() {
                return new SendCardToPlayerAsyncTask(interval, last);
            }

            public SendCardToPlayerAsyncTask(int interval, boolean last) {
                super(interval);
                this.last = last;
            }

            @Override
            protected void actionAction() {
                // Finishes poker. The game returns to the GAME phase, is marked as having had
                // poker, leaves the drawer's poker mode and clears taken cards. A new DEFENCE
                // chooser then plays against the attack that is still waiting.
                if (last) {
                    durakGame.setGamePhase(DurakGame.DurakGamePhaseEnum.GAME);
                    durakGame.alreadyPoker();
                    durakGame.getDrawer().thisIsPoker = false;
                    durakGame.getAnimator().clearTakedCards();
                    CardChooser cardChooser = new CardChooser(CardChooserTargetEnum.DEFENCE, TimeConsts.DURAK_CARD_CHOOSER_DEFENCE);
                    defferedActions.add(cardChooser);
                    cardChooser.execute();
                }
                else {
                    // Second of the two cards dealt back. The poker swap gives away two hand
                    // cards, and each sendCardToComputer call in this chain deals one back.
                    durakGame.sendCardToComputer(Dumb.this);
                    SendCardToPlayerAsyncTask sendCardToPlayerAsyncTask = new SendCardToPlayerAsyncTask(TimeConsts.DURAK_SEND_CARD_TO_PLAYER_ACTION, true);
                    defferedActions.add(sendCardToPlayerAsyncTask);
                    sendCardToPlayerAsyncTask.execute();
                }
            }
        }

        /**
         * First step after the poker cards fly to the deck. It deals one card to this player, then
         * hands over to SendCardToPlayerAsyncTask with last false.
         */
        public class SendCardsToDeckPokerAsyncTask extends Action {

            @Override
            public SendCardsToDeckPokerAsyncTask copyForDelayedExecute() {
                return new SendCardsToDeckPokerAsyncTask(interval);
            }

            public SendCardsToDeckPokerAsyncTask(int interval) {
                super(interval);
            }

            @Override
            protected void actionAction() {
                durakGame.sendCardToComputer(Dumb.this);
                SendCardToPlayerAsyncTask sendCardToPlayerAsyncTask = new SendCardToPlayerAsyncTask(TimeConsts.DURAK_SEND_CARD_TO_PLAYER_ACTION, false);
                defferedActions.add(sendCardToPlayerAsyncTask);
                sendCardToPlayerAsyncTask.execute();
            }
        }

        /**
         * Chosen when the chooser is created and kept by copyForDelayedExecute, so a copy makes
         * the same kind of decision.
         */
        public CardChooserTargetEnum target;

        public CardChooser(CardChooserTargetEnum target, int interval) {
            super(interval);
            this.target = target;
        }

        @Override
        public CardChooser copyForDelayedExecute() {
            return new CardChooser(target, interval);
        }

        /**
         * Sleeps for a random time below a bound that depends on the target, then returns 0.
         * nextInt(bound) gives a value from 0 to bound minus 1, and an interruption only ends the
         * wait early.
         */
        protected Long doInBackground(String... params) {
            long lenghtOfFile = 0;
            try {
                if (target == CardChooserTargetEnum.FIRST_ATTACK) {
                    Thread.sleep(random.nextInt(TimeConsts.DURAK_COMP_FIRST_ATTACK_INTERVAL_ACTION));
                }
                else if (target == CardChooserTargetEnum.DEFENCE && isDefending() && durakGame.getRule("any_defence")) {
                    Thread.sleep(random.nextInt(TimeConsts.DURAK_COMP_ANY_DEFENCE_INTERVAL_ACTION));
                }
                else if (target == CardChooserTargetEnum.ATTACK || target == CardChooserTargetEnum.SOURCE) {
                    Thread.sleep(random.nextInt(TimeConsts.DURAK_COMP_ATTACK_AND_SOURCE_INTERVAL_ACTION));
                }
                else {
                    Thread.sleep(random.nextInt(TimeConsts.DURAK_COMP_ELSE_INTERVAL_ACTION));
                }
            } catch (InterruptedException e) {
            }

            return lenghtOfFile;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Plays card from this hand onto the attacked card. The destination is the defence offset
         * of the attacked card, using its animation destination if it is still moving. The source
         * is the card's slot in this hand, found from its index, the hand size and this player's
         * seat.
         */
        private void defenceCardStart(CardCoordinate attackedCardCoordinate, Card card) {
            AnimatedCard animCard = durakGame.getAnimator().getCardFromAnimated(attackedCardCoordinate.getCard());
            CardCoordinate cardCoordinate;
            if (animCard != null) {
                List<Integer> xAndY = durakGame.getCoordsBox().getDefenceCardOffset(animCard.getDestX(), animCard.getDestY());
                cardCoordinate = new CardCoordinate(card, xAndY.get(0), xAndY.get(1));
            }
            else {
                List<Integer> xAndY = durakGame.getCoordsBox().getDefenceCardOffset(attackedCardCoordinate.getX(), attackedCardCoordinate.getY());
                cardCoordinate = new CardCoordinate(card, xAndY.get(0), xAndY.get(1));
            }
            List<Integer> xAndYSource = durakGame.getCoordsBox().getXandYforOpponentCard(hand.getCards().indexOf(card), hand.getCards().size(), durakGame.getPlayersWheel().getPlayers().indexOf(Dumb.this));
            CardCoordinate cardCoordinateSource = new CardCoordinate(card, xAndYSource.get(0), xAndYSource.get(1));
            int interval = generateAnimationInterval();
            AnimatedCard beatCard = new AnimatedCard(cardCoordinateSource, cardCoordinate.getX(), cardCoordinate.getY(), interval, false);
            durakGame.beat(beatCard, attackedCardCoordinate, Dumb.this);
            // Only one BeatCardAsyncTask is queued while one is pending, and none once the game is
            // drawn. For example, beating three attackers in one defence queues a single check.
            if (!durakGame.isGameDrawed() && !defferedActionsContainsBeatCardAsyncTask())
            {
                BeatCardAsyncTask beatCardAsyncTask = new BeatCardAsyncTask(interval);
                defferedActions.add(beatCardAsyncTask);
                beatCardAsyncTask.execute();
            }
        }

        /**
         * Attacks with one card from the hand. Under any_attack it first chooses a random
         * defender. It cancels pending actions before calling durakGame.attack, which also cancels
         * the chooser that is running, so that chooser does nothing if it is run again.
         */
        private void attackCardStart(Card card) {
            if (durakGame.getRule("any_attack")) {
                sayByEnum(Comphead.SayActionEnum.ANY_ATTACK);
                Player needToDefend;
                Random rand = new Random();
                // With stop_pickled, while not every enemy holds an overcard, a defender holding
                // more cards than getMaxCards is redrawn. In every case this player is redrawn,
                // since it cannot defend against itself.
                if (durakGame.getRule("stop_pickled")) {
                    if (!durakGame.getTable().isEveryEnemyHasOvercard(Dumb.this)) {
                        needToDefend = durakGame.getPlayersWheel().getNotRelaxing().get(rand.nextInt(durakGame.getPlayersWheel().getNotRelaxing().size()));
                        while ((needToDefend.getCardsNumber() > durakGame.getTable().getMaxCards()) ||
                                (needToDefend.equals(Dumb.this)))
                            needToDefend = durakGame.getPlayersWheel().getNotRelaxing().get(rand.nextInt(durakGame.getPlayersWheel().getNotRelaxing().size()));
                    } else {
                        needToDefend = durakGame.getPlayersWheel().getNotRelaxing().get(rand.nextInt(durakGame.getPlayersWheel().getNotRelaxing().size()));
                        while (needToDefend.equals(Dumb.this))
                            needToDefend = durakGame.getPlayersWheel().getNotRelaxing().get(rand.nextInt(durakGame.getPlayersWheel().getNotRelaxing().size()));
                    }
                } else {
                    needToDefend = durakGame.getPlayersWheel().getNotRelaxing().get(rand.nextInt(durakGame.getPlayersWheel().getNotRelaxing().size()));
                    while (needToDefend.equals(Dumb.this))
                        needToDefend = durakGame.getPlayersWheel().getNotRelaxing().get(rand.nextInt(durakGame.getPlayersWheel().getNotRelaxing().size()));
                }
                // The chosen defender is set before the attack call, so the card goes against that
                // player.
                durakGame.getPlayersWheel().setDefending(needToDefend);
            }
            List<Integer> xAndY = durakGame.getCoordsBox().generateXAndYForAttackCard();
            CardCoordinate attackCardCoordinate = new CardCoordinate(card, xAndY.get(0), xAndY.get(1));
            List<Integer> xAndYSource = durakGame.getCoordsBox().getXandYforOpponentCard(hand.getCards().indexOf(card), hand.getCards().size(), durakGame.getPlayersWheel().getPlayers().indexOf(Dumb.this));
            CardCoordinate cardCoordinateSource = new CardCoordinate(card, xAndYSource.get(0), xAndYSource.get(1));
            int interval = generateAnimationInterval();
            attackedCards = new ArrayList<>();
            stopDefferedActions();
            durakGame.attack(new AnimatedCard(cardCoordinateSource, attackCardCoordinate.getX(), attackCardCoordinate.getY(), interval, false), Dumb.this);
        }

        /**
         * Same as attackCardStart without any defender choice, except that the card starts from
         * the deck position rather than from a hand slot.
         */
        public void attackCardFromDeckStart(Card card) {
            List<Integer> xAndY = durakGame.getCoordsBox().generateXAndYForAttackCard();
            CardCoordinate attackCardCoordinate = new CardCoordinate(card, xAndY.get(0), xAndY.get(1));
            List<Integer> xAndYSource = durakGame.getCoordsBox().getDeckCoords();
            CardCoordinate cardCoordinateSource = new CardCoordinate(card, xAndYSource.get(0), xAndYSource.get(1));
            int interval = generateAnimationInterval();
            attackedCards = new ArrayList<>();
            stopDefferedActions();
            durakGame.attack(new AnimatedCard(cardCoordinateSource, attackCardCoordinate.getX(), attackCardCoordinate.getY(), interval, false), Dumb.this);
        }

        /**
         * Passes the attack on by playing card as a new attack and then calling
         * durakGame.transfer. A travel is used instead of a plain transfer when card has this
         * player's ruff suit and this player has not yet travelled.
         */
        public void dumbTransfer(Card card) {
            durakGame.thisIsTranfer();
            // beat_transfer clears the table first unless this move will be a travel, which needs
            // transfer_travel, the ruff suit and no earlier travel by this player.
            if (durakGame.getRule("beat_transfer") &&
                    (!durakGame.getRule("transfer_travel") ||
                            (!card.getSuit().equals(durakGame.getTable().getRuffCard(Dumb.this).getSuit())) || durakGame.getPlayersWheel().playerAlreadyTravels(Dumb.this)))
                durakGame.beautifulClearTable(false);
            attackCardStart(card);
            if (durakGame.getRule("transfer_travel") && (card.getSuit().equals(durakGame.getTable().getRuffCard(Dumb.this).getSuit())) && !durakGame.getPlayersWheel().playerAlreadyTravels(Dumb.this)){
                durakGame.showTravel(card, Dumb.this);
                // Recorded on the wheel, so the next ruff-suit transfer by this player is a plain
                // transfer.
                durakGame.getPlayersWheel().playerTravel(Dumb.this);
                sayByEnum(Comphead.SayActionEnum.TRAVEL);
            }
            else
                sayByEnum(Comphead.SayActionEnum.TRANSFER);
            durakGame.transfer(card);
        }

        /**
         * Synchronized on this chooser, so one chooser runs its decision only one call at a time;
         * other choosers use their own locks. Nothing happens if the chooser was cancelled,
         * results are showing, or either end flag is set on the game.
         */
        @Override
        synchronized protected void actionAction() {
            if (!cancelled && !durakGame.isResultsTable() && !durakGame.gameEnds && !durakGame.gamerEnds) {
                // Under any_defence a player who is not the defender also takes this branch, but
                // only the real defender tries poker or a transfer before the ordinary defence.
                if ((isDefending() || durakGame.getRule("any_defence")) && (target == CardChooserTargetEnum.DEFENCE)) {
                    if (isDefending()) {
                        // Poker is offered once per game. comphead.wantPoker returns the cards to
                        // give up, and its first two entries are sent to the deck.
                        if (durakGame.getRule("poker") && !durakGame.isAlreadyPoker()) {
                            List<Card> pokerCards = comphead.wantPoker();
                            if (pokerCards != null) {
                                durakGame.setGamePhase(DurakGame.DurakGamePhaseEnum.PRE_GAME);
                                durakGame.getDrawer().thisIsPoker();
                                List<Integer> xAndyCardDeck = durakGame.getCoordsBox().getDeckCoords();
                                // Each position is taken from the card's index before it is
                                // removed. The second index is read after the first removal, so it
                                // matches the hand that has one card fewer.
                                List<Integer> xAndy1 = durakGame.getCoordsBox().getXandYforOpponentCard(hand.getCards().indexOf(pokerCards.get(0)), hand.getCards().size(), durakGame.getPlayersWheel().getPlayers().indexOf(Dumb.this));
                                CardCoordinate Card1 = new CardCoordinate(pokerCards.get(0), xAndy1.get(0), xAndy1.get(1));
                                durakGame.getTable().addCard(Card1);
                                durakGame.getAnimator().addToAnimatedCards(new AnimatedCard(Card1, xAndyCardDeck.get(0), xAndyCardDeck.get(1), TimeConsts.DURAK_SEND_CARDS_TO_DECK_ACTION, true));
                                hand.removeCard(pokerCards.get(0));
                                List<Integer> xAndy2 = durakGame.getCoordsBox().getXandYforOpponentCard(hand.getCards().indexOf(pokerCards.get(1)), hand.getCards().size(), durakGame.getPlayersWheel().getPlayers().indexOf(Dumb.this));
                                CardCoordinate Card2 = new CardCoordinate(pokerCards.get(1), xAndy2.get(0), xAndy2.get(1));
                                durakGame.getTable().addCard(Card2);
                                durakGame.getAnimator().addToAnimatedCards(new AnimatedCard(Card2, xAndyCardDeck.get(0), xAndyCardDeck.get(1), TimeConsts.DURAK_SEND_CARDS_TO_DECK_ACTION, true));
                                hand.removeCard(pokerCards.get(1));
                                sayByEnum(Comphead.SayActionEnum.POKER);
                                // The chain continues with SendCardsToDeckPokerAsyncTask, which
                                // deals two cards back and starts a DEFENCE chooser when it ends.
                                // The early return stops this chooser from also defending now.
                                SendCardsToDeckPokerAsyncTask sendCardToPlayerAsyncTask = new SendCardsToDeckPokerAsyncTask(TimeConsts.DURAK_SEND_CARDS_TO_DECK_ACTION);
                                defferedActions.add(sendCardToPlayerAsyncTask);
                                sendCardToPlayerAsyncTask.execute();
                                return;
                            }
                        }
                        // A transfer is tried when the rule is on, the table allows a full
                        // transfer or part_transfer is on, and the game has not stopped transfers.
                        if (durakGame.getRule("transfer") &&
                                (durakGame.getTable().isTransferAllowed() || durakGame.getRule("part_transfer")) &&
                                !durakGame.isStopTransfer()) {
                            if (durakGame.getTable().isTransferAllowed()) {
                                Card transferCard = comphead.calculateTransfer();
                                if (transferCard != null) {
                                    dumbTransfer(transferCard);
                                    return;
                                }
                            } else if  (durakGame.getRule("part_transfer") && durakGame.getTable().getZweis().size()>1 && durakGame.getTable().getCurrentBulks().size()>1) {
                                PartTransferCompheadAnswer partTransferCompheadAnswer = comphead.calculatePartTransfer();
                                if (partTransferCompheadAnswer != null) {
                                    for (Card attackCard : partTransferCompheadAnswer.getBeatHash().keySet())
                                        defenceCardStart(durakGame.getTable().getFromTimeVectorByCard(attackCard), partTransferCompheadAnswer.getBeatHash().get(attackCard));
                                    // Cancels pending actions, including the BeatCardAsyncTask
                                    // just queued by defenceCardStart, so only the transfer step
                                    // follows these beats.
                                    stopDefferedActions();
                                    TransferCardStartAction transferCardStartAction = new TransferCardStartAction(TimeConsts.DURAK_COMP_TRANSFER_CARD_ACTION, partTransferCompheadAnswer.getTransferCard());
                                    defferedActions.add(transferCardStartAction);
                                    transferCardStartAction.execute();
                                    return;
                                }
                            }
                        }
                    }
                    // A null result means Comphead found no way to defend.
                    HashMap<Card, Card> beatHash = comphead.calculateDefence();
                    // With dontretreat set, a null result only clears the flag and the player does
                    // not retreat on this call.
                    if (beatHash == null && dontretreat)
                        dontretreat = false;
                    else if (beatHash == null) {
                        // Under defence_order, a player who is not the original defender, or any
                        // player while the original-defending flag is off, sets dontretreat before
                        // retreating. With three or more active players that makes startRetreat
                        // skip the speech and the table animation.
                        if (durakGame.getRule("defence_order") && (!Dumb.this.equals(durakGame.getPlayersWheel().getPlayers().get(durakGame.getPlayersWheel().getOriginalDefendingMarker())) || !durakGame.getPlayersWheel().isOriginalDefendingFlag())) {
                            dontretreat = true;
                            startRetreat();
                            return;
                        }
                        // With nothing uncovered there is nothing to take, so the player asks to
                        // end the turn instead of retreating.
                        if (durakGame.getTable().getUncovered().size() > 0)
                            startRetreat();
                        else
                            sayByEnum(Comphead.SayActionEnum.END_TURN_REQUEST);
                    } else {
                        // Each key is an attacking card and its value is the hand card that beats
                        // it.
                        for (Card attackCard : beatHash.keySet())
                            defenceCardStart(durakGame.getTable().getAttackCardCoordinate(attackCard), beatHash.get(attackCard));
                        // A helper defender under any_defence who managed to defend becomes the
                        // true defender.
                        if (durakGame.getRule("any_defence") && !isDefending()) {
                            durakGame.setTrueDefender(Dumb.this);
                            sayByEnum(Comphead.SayActionEnum.ANY_DEFENCE);
                        }
                    }

                } else if (isAttacking() && target == CardChooserTargetEnum.ATTACK) {
                    // Comphead receives this chooser and returns the cards for the opening attack,
                    // each played through attackCardStart.
                    List<Card> calculatingResult = comphead.calculateFirstCards(this);
                    if (calculatingResult != null) {
                        for (Card card : calculatingResult)
                            attackCardStart(card);
                    }
                } else if ((isAttacking() || hasDefaultStatus()) && (target == CardChooserTargetEnum.SOURCE) &&
                        durakGame.getRule("teeter") && durakGame.getTable().getZweis().size() > 0 && !durakGame.getTable().isTransferAllowed()) {
                    // Reached for SOURCE only when the teeter rule is on, at least one Zwei lies
                    // on the table, a full transfer is not allowed, and this player is attacking
                    // or has default status. An empty or null result means nothing to add, so the
                    // player reports itself ready.
                    List<Card> topDeckCardList = comphead.calculateSource();
                    if (topDeckCardList != null && topDeckCardList.size() > 0) {
                        for (int i = 0; i < topDeckCardList.size(); i++)
                            if (!lockedCards.contains(topDeckCardList.get(i))) {
                                List<Integer> xAndY = durakGame.getCoordsBox().generateXAndYForAttackCard();
                                // A card is thrown in only while the table has room. The hand
                                // index is found again for each card, because the hand may change
                                // after each attack call.
                                if (!durakGame.getTable().isFull()) {
                                    int index = hand.getCards().indexOf(topDeckCardList.get(i));
                                    Card lockedCard = hand.getCard(index);
                                    if (!lockedCards.contains(lockedCard)) {
                                        lockedCards.add(lockedCard);
                                        CardCoordinate attackCardCoordinate = new CardCoordinate(hand.getCard(index), xAndY.get(0), xAndY.get(1));
                                        List<Integer> xAndYSource = durakGame.getCoordsBox().getXandYforOpponentCard(index, hand.getCards().size(), durakGame.getPlayersWheel().getPlayers().indexOf(Dumb.this));
                                        CardCoordinate cardCoordinateSource = new CardCoordinate(hand.getCard(index), xAndYSource.get(0), xAndYSource.get(1));
                                        int interval = generateAnimationInterval();
                                        durakGame.attack(new AnimatedCard(cardCoordinateSource, attackCardCoordinate.getX(), attackCardCoordinate.getY(), interval, false), Dumb.this);
                                        lockedCards.remove(lockedCard);
                                    }
                                }
                            }
                    } else
                        durakGame.readyToGo(Dumb.this);
                } else if (target == CardChooserTargetEnum.FIRST_ATTACK) {
                    // Looks for a card in the hand that qualifies for the first attack. With
                    // double_ruff, it must have this player's ruff suit and the same bulk as the
                    // judge's card. Otherwise it must have the judge card's suit and a bulk not
                    // higher than it. The compStopFirstAttackQuestioning field is tested for each
                    // card, and the method of the same name is called once a card is chosen.
                    for (Card card : hand.getCards())
                        if (durakGame.getRule("double_ruff")) {
                            if (!durakGame.compStopFirstAttackQuestioning && card.getSuitString().equals(durakGame.getTable().getPlayersRuffs().get(Dumb.this).getSuitString()) && card.getBulkString().equals(durakGame.getCardShowedByJudge().getBulkString())) {
                                List<Integer> xAndY = durakGame.getCoordsBox().generateXAndYForAttackCard();
                                List<Integer> xAndYSource = durakGame.getCoordsBox().getXandYforOpponentCard(hand.getCards().indexOf(card), hand.getCards().size(), durakGame.getPlayersWheel().getPlayers().indexOf(Dumb.this));
                                int interval = generateAnimationInterval();
                                CardCoordinate cardCoordinateSource = new CardCoordinate(card, xAndYSource.get(0), xAndYSource.get(1));
                                durakGame.getAnimator().addToAnimatedCards(new AnimatedCard(cardCoordinateSource, xAndY.get(0), xAndY.get(1), interval, false));
                                durakGame.getTable().getTimeVector().add(cardCoordinateSource);
                                durakGame.setFirstAttackingCard(card);
                                durakGame.compStopFirstAttackQuestioning();

                                // The delay adds the animation interval to the fixed first-attack
                                // delay, so the table is cleared and the round starts from this
                                // player after the card's flight.
                                FirstAttackAsyncTask firstAttackAsyncTask = new FirstAttackAsyncTask(TimeConsts.DURAK_COMP_FIRST_ATTACK_ADD + interval);
                                defferedActions.add(firstAttackAsyncTask);
                                firstAttackAsyncTask.execute();
                            }
                        } else if (!durakGame.compStopFirstAttackQuestioning && card.getBulk().getInt() <= durakGame.getCardShowedByJudge().getBulk().getInt() && card.getSuit().equals(durakGame.getCardShowedByJudge().getSuit())) {
                            List<Integer> xAndY = durakGame.getCoordsBox().generateXAndYForAttackCard();
                            List<Integer> xAndYSource = durakGame.getCoordsBox().getXandYforOpponentCard(hand.getCards().indexOf(card), hand.getCards().size(), durakGame.getPlayersWheel().getPlayers().indexOf(Dumb.this));
                            int interval = generateAnimationInterval();
                            CardCoordinate cardCoordinateSource = new CardCoordinate(card, xAndYSource.get(0), xAndYSource.get(1));
                            durakGame.getAnimator().addToAnimatedCards(new AnimatedCard(cardCoordinateSource, xAndY.get(0), xAndY.get(1), interval, false));
                            durakGame.getTable().getTimeVector().add(cardCoordinateSource);
                            durakGame.setFirstAttackingCard(card);
                            durakGame.compStopFirstAttackQuestioning();

                            FirstAttackAsyncTask firstAttackAsyncTask = new FirstAttackAsyncTask(TimeConsts.DURAK_COMP_FIRST_ATTACK_ADD + interval);
                            defferedActions.add(firstAttackAsyncTask);
                            firstAttackAsyncTask.execute();
                        }
                } else if (target == CardChooserTargetEnum.AMERICAN) {
                    // Stays true if no card was thrown in, and then the player asks to end the
                    // turn.
                    boolean readyToGo = true;
                    durakGame.dontAmerican();
                    // A hand card is thrown in when its bulk is already on the table and another
                    // card in this hand beats it. checkBeaten gets the attacked card first and the
                    // beating card second, as in startSecondTry.
                    for (int i = 0; i < hand.getCards().size(); i++)
                        if (durakGame.getTable().getCurrentBulks().contains(hand.getCard(i).getBulk()))
                            for (int g = 0; g < hand.getCards().size(); g++)
                                if (i != g && durakGame.getJudge().checkBeaten(hand.getCard(i), hand.getCard(g))) {
                                    List<Integer> xAndY = durakGame.getCoordsBox().generateXAndYForAttackCard();
                                    if (!durakGame.getTable().isFull()) {
                                        Card lockedCard = hand.getCard(i);
                                        if (!lockedCards.contains(lockedCard)) {
                                            lockedCards.add(lockedCard);
                                            CardCoordinate attackCardCoordinate = new CardCoordinate(hand.getCard(i), xAndY.get(0), xAndY.get(1));
                                            List<Integer> xAndYSource = durakGame.getCoordsBox().getXandYforOpponentCard(hand.getCards().indexOf(hand.getCard(i)), hand.getCards().size(), durakGame.getPlayersWheel().getPlayers().indexOf(Dumb.this));
                                            CardCoordinate cardCoordinateSource = new CardCoordinate(hand.getCard(i), xAndYSource.get(0), xAndYSource.get(1));
                                            int interval = generateAnimationInterval();
                                            sayByEnum(Comphead.SayActionEnum.AMERICAN);
                                            durakGame.attack(new AnimatedCard(cardCoordinateSource, attackCardCoordinate.getX(), attackCardCoordinate.getY(), interval, false), Dumb.this);
                                            lockedCards.remove(lockedCard);
                                            readyToGo = false;
                                        }
                                    }
                                }
                    if (readyToGo)
                        durakGame.endTurnRequest();
                }
            }
        }

        /**
         * Only sets the cancelled flag, which actionAction checks when it runs.
         */
        @Override
        public void cancelTask() {
            cancelled = true;
        }
    }

    /**
     * Sets the flag that startRetreat and the DEFENCE branch read under defence_order.
     */
    public void dontRetreat() {
        this.dontretreat = true;
    }

    public Comphead.CompheadBrainEnum getBrainEnum() {
        return comphead.getBrainEnum();
    }

    /**
     * When set, a retreat under defence_order with three or more active players skips the speech
     * and the table animation, and a defence with no answer does not retreat. Both paths clear it.
     */
    public boolean dontretreat = false;

    /**
     * Passes straight to Comphead, which lists the ways attackCards can be beaten by defendCards.
     */
    public List<HashMap<Card, Card>> getVariants(List<Card> attackCards, List<Card> defendCards) {
        return comphead.getVariants(attackCards, defendCards);
    }

}
