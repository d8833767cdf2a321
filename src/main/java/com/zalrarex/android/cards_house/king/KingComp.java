/*
 * Computer-controlled player for the King card game that picks a card each turn and produces short
 * chat lines. addCard is the entry point for a turn: leading goes to chooseCardForAttack,
 * following suit with several candidates goes to chooseCard(List), and having none of the led suit
 * goes to chooseCard(). Every choice reads the shared King object's tableCards, signEnum and
 * stageEnum. Chat runs through sayByEnum, which loads a string resource and passes it to say to
 * set tellString and telling. sayByEnum then executes a StopSpeakingAsyncTask whose action clears
 * telling.
 */
package com.zalrarex.android.cards_house.king;

import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Suit;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.TimeConsts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class KingComp extends KingPlayer{

    /**
     * Brain of the player
     */
    public Comphead.CompheadBrainEnum brainEnum;

    /**
     * Is computer telling anything at the moment
     */
    protected boolean telling = false;

    /**
     * String for speaking
     */
    public String tellString = "";

    /**
     * Link on the game
     */
    public King king;

    public KingComp(String name, King game, Comphead.CompheadBrainEnum brainEnum) {
        super(name, game);
        this.brainEnum = brainEnum;
	    this.king = game;
    }

    /**
     * @return If it is computer
     */
    @Override
    public boolean isComputer() {
        return true;
    }

    /**
     * @return Is computer telling anything at the moment
     */
    public boolean isTelling(){
        return this.telling;
    }

    /**
     * @return Returns tell string
     */
    public String getTellString(){
        return this.tellString;
    }

    /**
     * Starts attack for computer
     */
    @Override
    public void startAttack(){
	    // The ATTACK phrase is attempted before the card is played, and it is spoken only one time
	    // in four.
	    sayByEnum(SayActionEnum.ATTACK);

	    this.king.addCard(chooseCardForAttack(), this);
    }

    /**
     * Returns all cards with this suit from its hand
     * @param suitEnum Suit enum
     * @return  All cards with this suit from its hand
     */
    public List<Card> getCardsBySuitEnum(Suit.SuitEnum suitEnum){
        List<Card> cards = new ArrayList<>();
        for(Card card : this.hand.getCards()){
            if(card.getSuit().getSuitEnum().equals(suitEnum))
                cards.add(card);
        }
        return cards;
    }

    /**
     * Chooses a card to add from the given cards of the led suit
     * @param cards Card list to choose one card from it
     * @return  Chosen card
     */
    public Card chooseCard(List<Card> cards){
        HashMap<Card, Boolean> chances = new HashMap<Card, Boolean>();
        boolean chanceToWin = false;
        boolean chanceToLose = false;
        // Marks a card false if any card on the table of the same suit has a higher bulk, which
        // means this card cannot take the trick; otherwise it marks the card true.
        for(Card card : cards){
            //Check whether computer has chance to win the round
            for(Card tableCard : this.king.tableCards){
                    if(tableCard.getSuit().getSuitEnum().equals(card.getSuit().getSuitEnum())){
                        if(tableCard.getBulk().getInt() > card.getBulk().getInt()){
                            chances.put(card, false);
                            chanceToLose = true;
                            break;
                    }
                }
            }
            if(!chances.containsKey(card)){
                chances.put(card, true);
                chanceToWin = true;
            }
        }

        // NEGATIVE sign: if some cards are sure to lose, play the highest of them. For example,
        // with bulks 5, 9 and 12 against a table card of 10, both 5 and 9 lose, so 9 is played.
        if(this.king.signEnum.equals(King.KingSignEnum.NEGATIVE)){
            if(chanceToLose){
                List<Card> loseCardsList = new ArrayList<>();
                for(Card card : chances.keySet()){
                    if(!chances.get(card)){
                        loseCardsList.add(card);
                    }
                }
                // loseCardsList comes from HashMap key order, so when bulks tie, the card kept is
                // whichever comes first in that unspecified order.
                Card cardForLose = loseCardsList.get(0);

                for(Card card : loseCardsList){
                    if(card.getBulk().getInt() > cardForLose.getBulk().getInt()){
                        cardForLose = card;
                    }
                }
                return cardForLose;
            } else{
                Card cardForLose;
                // Every card could win here. With three cards already on the table this player is
                // last, so it plays its highest card; otherwise it plays its lowest, hoping a
                // later player beats it.
                if(this.king.tableCards.size() == 3){
                    cardForLose = cards.get(0);

                    for(Card card : cards){
                        if(card.getBulk().getInt() > cardForLose.getBulk().getInt()){
                            cardForLose = card;
                        }
                    }
                } else{
                    cardForLose = cards.get(0);

                    for(Card card : cards){
                        if(card.getBulk().getInt() < cardForLose.getBulk().getInt()){
                            cardForLose = card;
                        }
                    }
                }
                return cardForLose;
            }
        } else{
            // Positive sign: as the last of four players, take the trick with the cheapest winning
            // card; earlier, play the highest winner to stay ahead of players still to come.
            if(chanceToWin){
                List<Card> winCardsList = new ArrayList<>();
                for(Card card : chances.keySet()){
                    if(chances.get(card)){
                        winCardsList.add(card);
                    }
                }
                if(this.king.tableCards.size() == 3){
                    Card cardForWin = winCardsList.get(0);

                    for(Card card : winCardsList){
                        if(card.getBulk().getInt() < cardForWin.getBulk().getInt()){
                            cardForWin = card;
                        }
                    }
                    return cardForWin;
                } else{
                    Card cardForWin = winCardsList.get(0);

                    for(Card card : winCardsList){
                        if(card.getBulk().getInt() > cardForWin.getBulk().getInt()){
                            cardForWin = card;
                        }
                    }
                    return cardForWin;
                }
            }
        }
        // Reached only with a positive sign when no card can win; the lowest card is thrown away.
        Card cardForLose = cards.get(0);
        for(Card card : cards){
            if(card.getBulk().getInt() < cardForLose.getBulk().getInt()){
                cardForLose = card;
            }
        }
        return cardForLose;
    }

    /**
     * Translates Enum SayActionEnum to string
     */
    public static String translateActionEnum(SayActionEnum e){
        // Maps each action to the lowercase fragment used in string resource names. All ten values
        // are covered, so null comes back only for a null argument.
        if(e == SayActionEnum.ATTACK)
            return "attack";
        if(e == SayActionEnum.SOURCE)
            return "source";
        if(e == SayActionEnum.HELLO)
            return "hello";
        if(e == SayActionEnum.GOODBYE)
            return "goodbye";
        if(e == SayActionEnum.COME_ATTACK)
            return "come_attack";
        if(e == SayActionEnum.SAD)
            return "sad";
        if(e == SayActionEnum.HAPPY)
            return "happy";
        if(e == SayActionEnum.LIGHT_PAUSE)
            return "light_pause";
        if(e == SayActionEnum.MEDIUM_PAUSE)
            return "medium_pause";
        if(e == SayActionEnum.HEAVY_PAUSE)
            return "heavy_pause";
        return null;
    }

    /**
     * Makes computer says phrase by action enum
     * @param sayEnum Action enum for SayPhrase
     * @return boolean if computer spoke
     */
    public boolean sayByEnum(SayActionEnum sayEnum){
        boolean said = false;
        // HELLO, ATTACK and SOURCE have numbered phrase variants. HELLO and GOODBYE are always
        // spoken; every other action is spoken only when nextInt(4) returns 0, a one-in-four
        // chance.
        List<SayActionEnum> multipleSays = new ArrayList<>();
        multipleSays.add(SayActionEnum.HELLO);
        multipleSays.add(SayActionEnum.ATTACK);
        multipleSays.add(SayActionEnum.SOURCE);

        List<SayActionEnum> serviceSays = new ArrayList<>();
        serviceSays.add(SayActionEnum.HELLO);
        serviceSays.add(SayActionEnum.GOODBYE);

        if(multipleSays.contains(sayEnum)){
            if(serviceSays.contains(sayEnum) || new Random().nextInt(4) == 0) {
	            // ATTACK has five variants, indices 0 to 4; HELLO and SOURCE have three. Each name
	            // such as brain_attack_0 must exist as a string resource, because getIdentifier
	            // returns 0 for a missing name and getString then throws
	            // Resources.NotFoundException.
	            int phrasesNum = 5;
	            if(sayEnum == SayActionEnum.HELLO || sayEnum == SayActionEnum.SOURCE)
		            phrasesNum = 3;
                List<String> phrases = new ArrayList<>();
                for(int i = 0; i < phrasesNum; i++)
	                phrases.add(this.king.getContext().getResources().getString(this.king.getContext().getResources().getIdentifier(Comphead.translateToInnerName(this.brainEnum) +
							"_" + translateActionEnum(sayEnum) + "_" + String.valueOf(i), "string", this.king.getContext().getPackageName())));
                // One of the loaded variants is picked uniformly at random.
                this.say(phrases.get(new Random().nextInt(phrases.size())));

                // The task is built with TimeConsts.KING_STOP_SPEAKING_ACTION and executed right
                // after the phrase is set; its action calls stopSpeaking.
                Action asyncTask = new StopSpeakingAsyncTask(TimeConsts.KING_STOP_SPEAKING_ACTION);
                asyncTask.execute();

                said = true;
            }
        } else{
            // Non-numbered actions use a single resource named brain fragment, underscore, action
            // fragment, with no index suffix.
            if(serviceSays.contains(sayEnum) || new Random().nextInt(4) == 0) {
                this.say(
                        this.king.getContext().getResources().getString(this.king.getContext().getResources().getIdentifier(Comphead.translateToInnerName(this.brainEnum) +
                                "_" + translateActionEnum(sayEnum), "string", this.king.getContext().getPackageName())));

	            Action asyncTask = new StopSpeakingAsyncTask(TimeConsts.KING_STOP_SPEAKING_ACTION);
	            asyncTask.execute();

                said = true;
            }
        }
        return said;
    }

    /**
     * Makes computer to tell some phrase to the player
     * @param tellString String with phrase that computer has to tell
     */
    public void say(String tellString){
        // A null or empty phrase is ignored, so any previous tellString and telling value stay as
        // they were.
        if(tellString != null && tellString.length() > 0) {
            this.tellString = tellString;
            this.telling = true;
        }
    }

    /**
     * Stop speaking
     */
    public void stopSpeaking(){
        this.telling = false;
    }

    /**
     * Chooses a card when the computer has no cards of the led suit
     * @return card
     */
    public Card chooseCard(){
        // In the KING stage the king of hearts is discarded first whenever this player has no card
        // of the led suit.
        if(this.king.stageEnum.equals(King.KingStageEnum.KING)){
            for(Card card : this.hand.getCards()){
                if(card.getSuit().getSuitEnum().equals(Suit.SuitEnum.HEARTS) && card.getBulk().getBulkEnum().equals(Bulk.BulkEnum.KING)){
                    return card;
                }
            }
        }
        // Counts cards per suit. For example, a hand of two spades and one club gives spades 2 and
        // clubs 1.
        HashMap<Suit.SuitEnum, Integer> suitsNum = new HashMap<>();
        for(Card card : this.hand.getCards()){
            Integer num = suitsNum.get(card.getSuit().getSuitEnum());
            suitsNum.put(card.getSuit().getSuitEnum(), num == null ? 1 : num + 1);
        }

        if(this.king.signEnum.equals(King.KingSignEnum.NEGATIVE)){
            //Choose the only card of a suit
            for(Suit.SuitEnum suitEnum : suitsNum.keySet()){
                if(suitsNum.get(suitEnum) == 1){
                    for(Card card : this.hand.getCards()){
                        if(card.getSuit().getSuitEnum().equals(suitEnum)){
                            return card;
                        }
                    }
                }
            }

            //Choose the biggest bulk
            int maxBulk = 0;
            for(Card card : this.hand.getCards()){
                //Choose biggest bulk if you need to give away heavier
                if(card.getBulk().getInt() > maxBulk){
                    maxBulk = card.getBulk().getInt();
                }
            }

            for(Card card : this.hand.getCards()){
                //Choose biggest bulk if you need to give away heavier
                if(card.getBulk().getInt() == maxBulk){
                    return card;
                }
            }
        } else{
            //Choose smallest bulk
            int minBulk = 15;
            for(Card card : this.hand.getCards()){
                if(card.getBulk().getInt() < minBulk){
                    minBulk = card.getBulk().getInt();
                }
            }

            for(Card card : this.hand.getCards()){
                if(card.getBulk().getInt() == minBulk){
                    return card;
                }
            }
        }
        // Fallback when neither search returned a card: the first card in the hand.
        return this.hand.getCards().get(0);
    }

    /**
     * Chooses a card to lead with
     * @return card
     */
    public Card chooseCardForAttack(){
        //if computer has cards with other suits except hearts
        boolean compHasOtherSuits = false;
        // True once any non-heart card is found. Without one, the hearts exclusion below is
        // dropped so a hand of only hearts can still lead.
        for(Card card : this.hand.getCards()){
            if(!card.getSuit().getSuitEnum().equals(Suit.SuitEnum.HEARTS)){
                compHasOtherSuits = true;
                break;
            }
        }
        //In KING and HEARTS stages hearts are skipped while other suits remain
        if(this.king.signEnum.equals(King.KingSignEnum.NEGATIVE)){
            int minBulk = 15;
            for(Card card : this.hand.getCards()){
                if(card.getBulk().getInt() < minBulk && !((this.king.stageEnum.equals(King.KingStageEnum.KING)||this.king.stageEnum.equals(King.KingStageEnum.HEARTS)) && card.getSuit().getSuitEnum().equals(Suit.SuitEnum.HEARTS) && compHasOtherSuits)){
                    minBulk = card.getBulk().getInt();
                }
            }

            for(Card card : this.hand.getCards()){
                if(card.getBulk().getInt() == minBulk && !((this.king.stageEnum.equals(King.KingStageEnum.KING)||this.king.stageEnum.equals(King.KingStageEnum.HEARTS)) && card.getSuit().getSuitEnum().equals(Suit.SuitEnum.HEARTS) && compHasOtherSuits)){
                    return card;
                }
            }
            // Reached only if no eligible card has a bulk below 15.
            return this.hand.getCards().get(0);
        } else{
            int maxBulk = 0;
            for(Card card : this.hand.getCards()){
                if(card.getBulk().getInt() > maxBulk && !((this.king.stageEnum.equals(King.KingStageEnum.KING)||this.king.stageEnum.equals(King.KingStageEnum.HEARTS)) && card.getSuit().getSuitEnum().equals(Suit.SuitEnum.HEARTS) && compHasOtherSuits)){
                    maxBulk = card.getBulk().getInt();
                }
            }

            for(Card card : this.hand.getCards()){
                if(card.getBulk().getInt() == maxBulk && !((this.king.stageEnum.equals(King.KingStageEnum.KING)||this.king.stageEnum.equals(King.KingStageEnum.HEARTS)) && card.getSuit().getSuitEnum().equals(Suit.SuitEnum.HEARTS) && compHasOtherSuits)){
                    return card;
                }
            }
            return this.hand.getCards().get(0);
        }
    }

    /**
     * Adds card to table
     */
    public void addCard() {//If you are not first for adding card
        // A non-empty table means another player has led, and the first table card sets the suit
        // to follow.
        if (this.king.tableCards.size() > 0) {
	        // The SOURCE phrase is attempted on every follow and spoken one time in four.
	        sayByEnum(SayActionEnum.SOURCE);
            List<Card> cards = getCardsBySuitEnum(this.king.tableCards.get(0).getSuit().getSuitEnum());
            if(hasNoCardsWithThisSuit(this.king.tableCards.get(0).getSuit().getSuitEnum())) {       //If you dont have cards with this suit
                // With a single card left there is no choice, so the card is played directly
                // without running the heuristic.
                if(this.hand.getCardsNumber() > 1) {
                    this.king.addCard(chooseCard(), this);
                }else {
                    this.king.addCard(this.hand.getCards().get(0), this);
                }
            }else {
                // A single card of the led suit must be played, so chooseCard(List) runs only when
                // there are two or more.
                if (cards.size() > 1) {
                    this.king.addCard(chooseCard(cards), this);
                } else{
                    this.king.addCard(cards.get(0), this);
                }
            }
        } else {//if you are first for adding card
            if(this.hand.getCardsNumber() > 1){
                this.king.addCard(chooseCardForAttack(), this);
            } else{
                this.king.addCard(this.hand.getCard(0), this);
            }
        }
    }

    /**
     * Chat triggers; each name becomes a resource name fragment through translateActionEnum.
     */
    public enum SayActionEnum {
        ATTACK,
        SOURCE,
        HELLO,
        GOODBYE,
        COME_ATTACK,
        SAD,
        HAPPY,
        LIGHT_PAUSE,
        MEDIUM_PAUSE,
        HEAVY_PAUSE
    }

	/*
		ASYNC TASKS
	 */

    public class StopSpeakingAsyncTask extends Action {
	    public StopSpeakingAsyncTask(int interval){
		    super(interval);
	    }

	    @Override
	    protected void actionAction() {
		    stopSpeaking();
	    }

	    @Override
	    public StopSpeakingAsyncTask copyForDelayedExecute(){
		    return new StopSpeakingAsyncTask(interval);
	    }
    }
}
