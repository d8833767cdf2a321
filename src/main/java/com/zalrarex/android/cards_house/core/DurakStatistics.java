/*
 * Collects one player's Durak statistics for a single game and can also load lifetime totals from
 * the game's database link. The constructor zeroes every counter and marks each card of the deck
 * chosen by the "big" and "full_deck" rules as not yet held. During play the game calls the
 * increment methods and addToHolded; endGame is called once at the finish. After endGame the
 * instance describes exactly one game: one result counter and games_played are 1, and cards_holded
 * counts the held cards.
 */
package com.zalrarex.android.cards_house.core;

import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Suit;
import com.zalrarex.android.cards_house.durak.DurakGame;

import java.util.Date;
import java.util.HashMap;

public class DurakStatistics {
    /**
     * Set only by endGame; true when the player won.
     */
    private boolean wins;
    private int games_played;
    private int games_wins;
    private int games_fooles;
    private int games_drawed;
    private int cards_holded;
    private int cards_throwed;
    private int cards_taked;
    private int from_deck_cards_taked;
    private int cards_teetered;
    private int cards_transfered;
    private int bribes_started;
    private int bribes_taked;
    private int bribes_defeated;
    private int time_gamed;
    private int time_played;
    private int game_money;
    /**
     * One entry per card of the rule-selected deck, false until addToHolded marks it; endGame
     * counts the true entries.
     */
    private HashMap<Card, Boolean> holdedCards;
    /**
     * Creation time of this instance, taken in the constructor.
     */
    private Date startDate;
    private DurakGame durakGame;

    public DurakStatistics(DurakGame durakGame){
        this.durakGame = durakGame;
        this.games_played = 0;
        this.games_wins = 0;
        this.games_fooles = 0;
        this.games_drawed = 0;
        this.cards_holded = 0;
        this.cards_throwed = 0;
        this.cards_taked = 0;
        this.from_deck_cards_taked = 0;
        this.cards_teetered = 0;
        this.cards_transfered = 0;
        this.bribes_started = 0;
        this.bribes_taked = 0;
        this.bribes_defeated = 0;
        this.time_gamed = 0;
        this.game_money = 0;
        this.holdedCards = new HashMap<Card, Boolean>();
        // Builds the keys as the cross product of suits and bulks; for example, 4 suits and 9
        // bulks give 36 entries, all false.
        for(Suit suit : Suit.getAllSuits(durakGame.getRule("big"))){
            for(Bulk bulk : Bulk.getAllBulks(durakGame.getRule("full_deck"))){
                holdedCards.put(new Card(suit,bulk),false);
            }
        }
        this.startDate = new Date();
    }

    /**
     * Builds a fresh instance, then overwrites thirteen counters with values from the database map
     * under their "durak_" keys. wins, game_money, startDate and the time fields keep their
     * constructor values. Each Integer is unboxed into an int setter, so a missing key yields null
     * and a NullPointerException.
     */
    public static DurakStatistics getDbStatistics(DurakGame durakGame){
        DurakStatistics durakStatistics = new DurakStatistics(durakGame);
        HashMap<String, Integer> dbDurakStatistics = durakGame.getDbLink().getDurakStatistics();
        durakStatistics.setGames_played(dbDurakStatistics.get("durak_games_played"));
        durakStatistics.setGames_wins(dbDurakStatistics.get("durak_games_wins"));
        durakStatistics.setGames_fooles(dbDurakStatistics.get("durak_games_fooled"));
        durakStatistics.setGames_drawed(dbDurakStatistics.get("durak_games_drawed"));
        durakStatistics.setCards_holded(dbDurakStatistics.get("durak_cards_holded"));
        durakStatistics.setCards_taked(dbDurakStatistics.get("durak_cards_taked"));
        durakStatistics.setCards_teetered(dbDurakStatistics.get("durak_cards_teetered"));
        durakStatistics.setCards_throwed(dbDurakStatistics.get("durak_cards_throwed"));
        durakStatistics.setCards_transfered(dbDurakStatistics.get("durak_cards_transfered"));
        durakStatistics.setFrom_deck_cards_taked(dbDurakStatistics.get("durak_from_deck_cards_taked"));
        durakStatistics.setBribes_started(dbDurakStatistics.get("durak_bribes_started"));
        durakStatistics.setBribes_taked(dbDurakStatistics.get("durak_bribes_taked"));
        durakStatistics.setBribes_defeated(dbDurakStatistics.get("durak_bribes_defeated"));
        return durakStatistics;
    }

    /**
     * Adds the number of true holdedCards entries to cards_holded, so a second call counts them
     * again. It sets games_played to 1 and exactly one result counter to 1, and leaves the
     * increment counters unchanged. On an instance from getDbStatistics, these assignments replace
     * the loaded totals with 1.
     */
    public void endGame(boolean isPlayerWon, boolean isPlayerDrawed, int earnedMoney){
        this.wins = isPlayerWon;
        this.game_money = earnedMoney ;
        time_played = 0;
        for(Card card : holdedCards.keySet()){
            if(holdedCards.get(card) == true){
                cards_holded++;
            }
        }
        // A win takes priority over a draw: isPlayerWon=false with isPlayerDrawed=true sets only
        // games_drawed=1, and both false sets games_fooles=1.
        if(isPlayerWon){
            games_wins = 1;
        } else if(isPlayerDrawed){
            games_drawed = 1;
        } else {
            games_fooles = 1;
        }
        games_played = 1;
    }

    /**
     * A card that compares equal to an existing key flips that entry to true. Any other card is
     * added as a new true entry and is still counted by endGame.
     */
    public void addToHolded(Card card){
        holdedCards.put(card, true);
    }

    /**
     * Each increment method adds one to its own counter during play; no other method in the class
     * changes these counters except the matching setter.
     */
    public void incrementCardsThrowed(){
        cards_throwed++;
    }

    public void incrementCardsTaked(){
        cards_taked ++;
    }

    public void incrementFromDeckCardsTaked(){
        from_deck_cards_taked++;
    }

    public void incrementCardsTeetered(){
        cards_teetered++;
    }

    public void incrementCardsTransfered(){
        cards_transfered++;
    }

    public void incrementBribesStarted(){
        bribes_started++;
    }

    public void incrementBribesTaked(){
        bribes_taked++;
    }

    public void incrementBribesDefeated(){
        bribes_defeated++;
    }


    /* GETTERS & SETTERS */
    public boolean isWins() {
        return wins;
    }

    public int getGame_money() {
        return game_money;
    }

    public int getCards_holded() {
        return cards_holded;
    }

    public int getCards_throwed() {
        return cards_throwed;
    }

    public int getCards_taked() {
        return cards_taked;
    }

    public int getFrom_deck_cards_taked() {
        return from_deck_cards_taked;
    }

    public int getCards_teetered() {
        return cards_teetered;
    }

    public int getCards_transfered() {
        return cards_transfered;
    }

    public int getBribes_started() {
        return bribes_started;
    }

    public int getBribes_taked() {
        return bribes_taked;
    }

    public int getBribes_defeated() {
        return bribes_defeated;
    }

    public int getTime_gamed() {
        return time_gamed;
    }

    public int getTime_played() {
        return time_played;
    }

    /**
     * Returns the Date object itself, so a caller that modifies it changes this instance's start
     * time.
     */
    public Date getStartDate() {
        return startDate;
    }

    public int getGames_played() {
        return games_played;
    }

    public int getGames_wins() {
        return games_wins;
    }

    public int getGames_fooles() {
        return games_fooles;
    }

    public int getGames_drawed() {
        return games_drawed;
    }

    /**
     * Used by getDbStatistics to load stored totals; the int parameter means the map's Integer
     * values are unboxed on the way in.
     */
    public void setGames_played(int games_played) {
        this.games_played = games_played;
    }

    public void setGames_wins(int games_wins) {
        this.games_wins = games_wins;
    }

    public void setGames_fooles(int games_fooles) {
        this.games_fooles = games_fooles;
    }

    public void setGames_drawed(int games_drawed) {
        this.games_drawed = games_drawed;
    }

    public void setCards_holded(int cards_holded) {
        this.cards_holded = cards_holded;
    }

    public void setCards_throwed(int cards_throwed) {
        this.cards_throwed = cards_throwed;
    }

    public void setCards_taked(int cards_taked) {
        this.cards_taked = cards_taked;
    }

    public void setFrom_deck_cards_taked(int from_deck_cards_taked) {
        this.from_deck_cards_taked = from_deck_cards_taked;
    }

    public void setCards_teetered(int cards_teetered) {
        this.cards_teetered = cards_teetered;
    }

    public void setCards_transfered(int cards_transfered) {
        this.cards_transfered = cards_transfered;
    }

    public void setBribes_started(int bribes_started) {
        this.bribes_started = bribes_started;
    }

    public void setBribes_taked(int bribes_taked) {
        this.bribes_taked = bribes_taked;
    }

    public void setBribes_defeated(int bribes_defeated) {
        this.bribes_defeated = bribes_defeated;
    }
}
