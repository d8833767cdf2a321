/*
 * Runs one round of the pyramid card game. The constructor deals a shuffled deck into eight rows
 * of zero to seven cards, with only the bottom row playable, and puts one card in the main line.
 * addCard marks matching pyramid cards USED, unlocks cards whose two supports below are both used,
 * and wins through checkPyramid once nothing is LOCKED or UNLOCKED. nextCard archives the line
 * into cardsOut and draws again, and an empty deck leads to loseGame. Win and loss write
 * statistics, money and lives through the drawer's DbLink, and ResetLoader carries out the chosen
 * reset, exit, lottery or shop step.
 */
package com.zalrarex.android.cards_house.pyramid;

import android.content.Context;

import com.zalrarex.android.cards_house.PyramidActivity;
import com.zalrarex.android.cards_house.abstracts.ACoordinatesBox;
import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.ad.AdProvider;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Deck;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.LoadingSubDrawer;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class Pyramid extends AGame{
	/**
	 * Row i holds i cards, so row 0 is empty and row 7 is the bottom row.
	 */
	public List<List<Card>> cardsPyramid;
	/**
	 * Mirrors cardsPyramid index for index, holding each card's state.
	 */
	public List<List<PyramidCardStateEnum>> booleanCardsPyramid;
	public Deck deck;
	public List<Card> mainCardsLine;
	public Card solution;
	
	public static String CARDS_OUT="cardsOut";
	public static String CHAINS="chains";
	public static String MONEY_COLLECTED="moneyCollected";
	
	/**
	 * Only the last row, index NUMBER_OF_LEVELS-1, is dealt UNLOCKED.
	 */
	public static int NUMBER_OF_LEVELS=8;
	
	
	//pyramid statistics
	public HashMap<String, Integer> resultStatistics;
	
	public boolean firstGame=false;
	/**
	 * Returns firstGame, which starts false.
	 */
	public boolean isBeatingCards(){
		return firstGame;
	}
	/**
	 * Every pyramid card equal to the played card is marked USED whatever its state; no legality
	 * check is made here.
	 */
	public void addCard(Card card){
		
		mainCardsLine.add(card);
		
		for(int i=0; i<cardsPyramid.size();i++){
			for(int g=0; g<cardsPyramid.get(i).size();g++){

				if(cardsPyramid.get(i).get(g).equals(card)){
					booleanCardsPyramid.get(i).set(g, PyramidCardStateEnum.USED);
				}
			}
		}
		
		// The bottom row is skipped since nothing lies beneath it. Card g of row i rests on cards
		// g and g+1 of row i+1, which exist because that row is one card longer; e.g. row 6 card 2
		// unlocks once row 7 cards 2 and 3 are both USED.
		for(int i=0;i<cardsPyramid.size()-1;i++){
			for(int g=0; g<cardsPyramid.get(i).size();g++){
				
				if(booleanCardsPyramid.get(i).get(g).equals(PyramidCardStateEnum.LOCKED) &&
						booleanCardsPyramid.get(i+1).get(g).equals(PyramidCardStateEnum.USED) &&
						booleanCardsPyramid.get(i+1).get(g+1).equals(PyramidCardStateEnum.USED)){
					booleanCardsPyramid.get(i).set(g, PyramidCardStateEnum.UNLOCKED);
				}
				
			}
		}
		
		//check for pyramid
		checkPyramid();
		
	}
	
	
	/**
	 * Returns at the first LOCKED or UNLOCKED card, so winGame runs only when every state is USED;
	 * the empty row 0 adds nothing.
	 */
	public void checkPyramid(){
		for(int i=0; i<booleanCardsPyramid.size();i++){
			for(int g=0; g<booleanCardsPyramid.get(i).size();g++){
				
				if(booleanCardsPyramid.get(i).get(g).equals(PyramidCardStateEnum.LOCKED) ||
						booleanCardsPyramid.get(i).get(g).equals(PyramidCardStateEnum.UNLOCKED)){
					return;
				}
			}
		}
		
		winGame();
		
	}
	
	/**
	 * Returns null when the line is null or empty.
	 */
	public Card getLastCardInLine(){
		if(mainCardsLine==null ||mainCardsLine.size()==0){
			return null;
		}
		return mainCardsLine.get(mainCardsLine.size()-1);
	}
	
	public List<Card> getMainCardsLine(){
		return mainCardsLine;
	}
	
	/**
	 * The line is copied into a new list in cardsOut before being replaced, so the archived cards
	 * stay intact. Outside NORMAL look the new line starts empty.
	 */
	public void nextCard(){
		//move current line to cards out
		cardsOut.add(new ArrayList<Card>());
		for(Card c : mainCardsLine){
			cardsOut.get(cardsOut.size()-1).add(c);
		}
		
		//create new line
		mainCardsLine=new ArrayList<Card>();
		
		if(getDrawer().lookEnum.equals(PyramidDrawer.PyramidLookEnum.NORMAL)){
			Card cardFromDeck=getCardFromDeck();
			
			// Null means the deck was empty, and the line then stays empty.
			if(cardFromDeck!=null)
				mainCardsLine.add(cardFromDeck);
		}
	}
	
	/**
	 * An empty deck ends the game unless the drawer's fire has started; null is returned in both
	 * of those cases.
	 */
	public Card getCardFromDeck(){
		Card result=null;
		
		if(deck.getNumberOfCards(true)>0){
			result=deck.pop();
		}else{

			if(!getDrawer().fireStarted){
				loseGame();
			}
		}

		return result;
	}

	
	public List<List<Card>> cardsOut;
	public ResetLoader resetLoader;
	
	@Override
	public PyramidDrawer getDrawer(){
		return (PyramidDrawer)drawer;
	}
	
	public enum PyramidCardStateEnum{
		LOCKED, UNLOCKED, USED
	}
	
	public Pyramid(int width, int height, ADisplay display, Context context) {
		super(width, height, display, context);
		deck= new Deck(true, false);
		
		deck.shakeIt();
		
		cardsPyramid=new ArrayList<List<Card>>();
		booleanCardsPyramid= new ArrayList<List<PyramidCardStateEnum>>();
		// Deals 0+1+...+7 = 28 cards before the first line card is popped.
		for(int i=0;i<NUMBER_OF_LEVELS;i++){
			cardsPyramid.add(new ArrayList<Card>());
			booleanCardsPyramid.add(new ArrayList<PyramidCardStateEnum>());
			for(int g=0;g<i;g++){
				cardsPyramid.get(i).add(deck.pop());
				
				if(i==NUMBER_OF_LEVELS-1){
					booleanCardsPyramid.get(i).add(PyramidCardStateEnum.UNLOCKED);
				}else{
					booleanCardsPyramid.get(i).add(PyramidCardStateEnum.LOCKED);
				}
			}
		}
		
		mainCardsLine= new ArrayList<Card>();
		mainCardsLine.add(deck.pop());
		
		
		
	
		cardsOut= new ArrayList<List<Card>>();
		
		resetLoader=new ResetLoader(context,width,height);
		
		//pyramid statistics
		resultStatistics=new HashMap<String, Integer>(); 

		resultStatistics.put(CARDS_OUT, 0);
		resultStatistics.put(CHAINS, 0);
		resultStatistics.put(MONEY_COLLECTED, 0);
		
		
		// With no pyramid games recorded yet, the instructions are shown.
		if(getDrawer().getDbLink().getPyramidGames()==0){
			getDrawer().showInstruction=true;
		}
		
		// Starting a round spends one life, and the dialog is refreshed from the stored count.
		getDrawer().getDbLink().loseGameLife(Main.GameEnum.PYRAMID);
		getDrawer().pyramidGameDialog.setGameLifes(getDrawer().getDbLink().getGameLifes(Main.GameEnum.PYRAMID));
	}
	
	/**
	 * Set by checkHasLifes(); hasGameLifes waits 1500 ms after that moment before reloading
	 * purchases.
	 */
	public boolean checkHasLifes=false;
	public long checkHasLifesMoment=0;
	
	/**
	 * After the delay, each call while the flag stays set builds a DbLink, refreshes purchases
	 * and, if unlimited lives were bought, shows 25 lives marked unlimited; it also stops the
	 * reset loader's darkening. The result is true when the dialog shows lives left or the
	 * drawer's DbLink reports unlimited lives.
	 */
	public boolean hasGameLifes(){
		boolean result=false;
		
		
		
		if(checkHasLifes && System.currentTimeMillis()-checkHasLifesMoment>1500){
			DbLink dbLink= new DbLink(getContext());
			
			dbLink.updatePurchases();
			
			if(dbLink.isUnlimitedLifesBuyed(Main.GameEnum.PYRAMID)){
				getDrawer().pyramidGameDialog.lifesSubdrawer.setUnlimited(true);
				getDrawer().pyramidGameDialog.setGameLifes(25);
			}
			resetLoader.darking=false;
		}
		
		if(getDrawer().pyramidGameDialog.lifesSubdrawer.gameLifes>0 || getDrawer().dbLink.isUnlimitedLifesBuyed(Main.GameEnum.PYRAMID)){
			result=true;
		}
		
		
		return result;
	}
	
	public void checkHasLifes(){
		checkHasLifes=true;
		checkHasLifesMoment=System.currentTimeMillis();
	}
	
	

	/**
	 * Stays -1 while the round runs; loseGame and winGame set it, and ResetLoader then always
	 * shows an ad on exit.
	 */
	public long endGameMoment = -1L;
	
	public void loseGame(){
		endGameMoment=System.currentTimeMillis();
		soundPleer.play(SoundPleer.SoundEnum.LOSE);
		
		
		getContext().destroyPleer();
		getDrawer().getDbLink().updatePyramidStatistics(false);
		
		getDrawer().loseGame();
		
		// Adds only the difference between the drawer's game money and the stored game money, e.g.
		// 120 against 100 stored adds 20.
		getDrawer().getDbLink().addMoney(getDrawer().getGameMoney()-getDrawer().getDbLink().getGameMoney());
		
		getDrawer().dbLink.updateLastDate(Main.GameEnum.PYRAMID);
		
		// The red curtain starts through an Action created with the lose-curtain interval.
		new LoseRedCurtainAction(TimeConsts.PYRAMID_LOSE_RED_CURTAIN_ACTION).execute();
	
	}
	
	
	
	
	
	
	public class LoseRedCurtainAction extends Action{

		public LoseRedCurtainAction(int interval) {
			super(interval);
		}

		@Override
		protected void actionAction() {
			Pyramid.this.getDrawer().startRedCurtain();
		}

		/**
		 * Delayed execution gets a fresh instance with the same interval.
		 */
		@Override
		public Action copyForDelayedExecute() {
			return new LoseRedCurtainAction(interval);
		}
		
	}
	
	public void winGame(){
		endGameMoment=System.currentTimeMillis();
		soundPleer.play(SoundPleer.SoundEnum.WIN);
		
		
		getContext().destroyPleer();
		getDrawer().getDbLink().updatePyramidStatistics(true);
		// A win gives back a game life and counts down winsBeforeLotteryNum.
		getDrawer().getDbLink().addGameLife(Main.GameEnum.PYRAMID);
		
		getDrawer().winsBeforeLotteryNum --;
		
		getDrawer().winGame();
		
		getDrawer().getDbLink().addMoney(getDrawer().getGameMoney()-getDrawer().getDbLink().getGameMoney());
		
		getDrawer().pyramidGameDialog.setGameLifes(getDrawer().dbLink.getGameLifes(Main.GameEnum.PYRAMID));
	}

	@Override
	public ACoordinatesBox createCoordinatesBox(int width, int height, AGame game) {
		return new PyramidCoordinatesBox(width, height, (Pyramid) game);
	}

	@Override
	public PyramidDrawer createDrawer(Context context, int width, int height, AGame game, SoundPleer soundPleer) {
		return new PyramidDrawer(context, width, height, (Pyramid)game, CardSubDrawer.DeckContentEnum.BIG);
	}

	/**
	 * Adds one to the deck's count, e.g. 20 cards left reports 21.
	 */
	public int getNumberOfCardsInDeck(){
		return deck.getNumberOfCards(true)+1;
	}
	
	
	/**
	 * Holds four action flags; each turn*On method sets one and clears the other three, so
	 * doWhenReady runs at most one branch, and none if no flag was set.
	 */
	public class ResetLoader extends LoadingSubDrawer{

		public boolean reset;
		public boolean kill;
		public boolean lottery;
		public boolean shop;
		
		
		public ResetLoader(Context context, int width, int height) {
			super(context, width, height);
		}
		
		public void turnResetFlagOn(){
			kill=false;
			lottery=false;
			shop=false;
			reset=true;
		}
		
		public void turnKillFlagOn(){
			reset=false;
			lottery=false;
			shop=false;
			kill=true;
		}
		public void turnLotteryFlagOn(){
			kill=false;
			reset=false;
			shop=false;
			lottery=true;
		}
		public void turnShopFlagOn(){
			kill=false;
			reset=false;
			lottery=false;
			shop=true;
		}
		

		@Override
		public void doWhenReady() {
			// Reset shows an ad with the RESET target on a coin flip, otherwise resets the
			// activity directly; exit shows an ad on a coin flip or whenever the round has ended,
			// otherwise kills the activity.
			if(reset){
				if(new Random().nextInt(2)==0){
					((PyramidActivity)Pyramid.this.getContext()).adProvider.setTarget(AdProvider.TargetEnum.RESET);
					
					((PyramidActivity)Pyramid.this.getContext()).adProvider.displayAd();
				}else{
					((PyramidActivity)Pyramid.this.getContext()).reset();
				}
				
			}else if(kill){
				if(new Random().nextInt(2)==0 || Pyramid.this.endGameMoment!=-1L){
					Pyramid.this.getContext().adProvider.displayAd();
				}else{
					Pyramid.this.getContext().kill_me();	
				}
			}else if(lottery){
				((PyramidActivity)Pyramid.this.getContext()).startLottery();
			}else if(shop){
				((PyramidActivity)Pyramid.this.getContext()).showShop();
			}	
			
		}
		
	}

	
	/**
	 * Each load method picks a ResetLoader action and starts darkening; the action itself runs in
	 * doWhenReady.
	 */
	public void loadReset() {
		resetLoader.turnResetFlagOn();
		resetLoader.startDarking();
	}
	public void startShop(){
		resetLoader.turnShopFlagOn();
		resetLoader.startDarking();
	}
	
	
	public void loadLottery() {
		resetLoader.turnLotteryFlagOn();
		resetLoader.startDarking();
	}
	
	public void loadKill(){
		// The last date is recorded before exit.
		getDrawer().dbLink.updateLastDate(Main.GameEnum.PYRAMID);
		
		
		resetLoader.turnKillFlagOn();
		resetLoader.startDarking();
	}
	
	
	/**
	 * Each key is put as 0 in the constructor, so unboxing finds a value unless an entry is
	 * removed.
	 */
	public int getCardsOut(){
		return resultStatistics.get(CARDS_OUT);
	}
	public int getChains(){
		return resultStatistics.get(CHAINS);
	}
	public int getMoneyCollected(){
		return resultStatistics.get(MONEY_COLLECTED);
	}
	
	
	
}
