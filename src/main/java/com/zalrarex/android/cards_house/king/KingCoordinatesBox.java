/*
 * Works out screen positions for the King card game: the gamer's hand line, the row of opponents
 * and their face-down cards, the two-point paths played cards move along, and the deck. setSizes
 * must run first, because nearly every method reads cardSubDrawer or the lines it fills in.
 * reorderOrderedCardCoords sorts the gamer's hand and stores one position per card in
 * orderedCardCoords, which the drawing side reads through a getter synchronized on the same
 * object. All positions scale with the width and height passed to the superclass.
 */
package com.zalrarex.android.cards_house.king;

import com.zalrarex.android.cards_house.abstracts.ACoordinatesBox;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Suit;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.Coords;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class KingCoordinatesBox extends ACoordinatesBox {
	
	/**
	 * Minimum gap added to the suit sign width when getCardInterval widens the spacing between
	 * hand cards.
	 */
	public static final int SMALL_INDENT=5;

	public CardSubDrawer cardSubDrawer;
	/**
	 * Top of the gamer's hand, set by setSizes to the screen height minus the second card size, so
	 * the hand rests on the bottom edge.
	 */
	public int userHandLine;
	int textSize=0;
	public int opponentsLine=0;
	
	public int scrollX=0;
	
	public King king;
	
	/**
	 * reorderOrderedCardCoords replaces these two with new objects instead of clearing them, so a
	 * reference taken earlier keeps the old contents.
	 */
	public HashMap<Card,Coords> orderedCardCoords;
	public List<Card> orderedCards;
	
	/**
	 * Only created empty here; nothing in this class fills them.
	 */
	public HashMap<Card,Coords> flippedOrderedCardCoords;
	public List<Card> flippedOrderedCards;
	
	public KingCoordinatesBox(int width, int height, King game) {
		super(width, height,game);
		this.king = game;
		orderedCardCoords=new HashMap<Card,Coords>();
		orderedCards=new ArrayList<Card>();
		flippedOrderedCardCoords=new HashMap<Card,Coords>();
		flippedOrderedCards=new ArrayList<Card>();
	}

	public King getKing(){
		return king;
	}

	/**
	 * Worked example: a card size of 90 by 120 and opponentsNameIndent 30 give textSize 30 and
	 * opponentsLine 120+30+10 = 160, the top of the area below the opponents' names.
	 */
	public void setSizes(CardSubDrawer cardSubDrawer) {
		userHandLine=height-cardSubDrawer.getCardSizes().get(1);
		this.cardSubDrawer=cardSubDrawer;
		textSize=cardSubDrawer.getCardSizes().getX()/3;
		opponentsLine=cardSubDrawer.getCardSizes().get(1)+king.getDrawer().opponentsNameIndent+10;
	}
	
	/**
	 * Both bounds are inclusive, so a position exactly on from or to counts as inside.
	 */
	public boolean inInterval(float curPos,int from,int to){
		return (curPos>=from&&curPos<=to);
	}
	
	/**
	 * Past the limit of width minus one card width, this returns width minus two card widths. With
	 * width 800 and card width 100, scrollX 700 is returned as is, while 750 gives 600.
	 */
	public int getScrollX(){
		return (scrollX>width-cardSubDrawer.getCardSizes().get(0))?width-cardSubDrawer.getCardSizes().get(0)*2:
			scrollX;
	}
	
	/**
	 * The card count is checked first so the division never runs on an empty hand. With width 800
	 * and 20 cards each card gets 40, which is under a suit width of 30 plus an indent of 15, so
	 * this is true.
	 */
	public boolean cantSeeCardSigns(){
		return (king.getKingPlayersWheel().getGamer().hand.getCardsNumber()>0 && width/king.getKingPlayersWheel().getGamer().hand.getCardsNumber()<	//если не влезают карты
				cardSubDrawer.getSuitSizes().getX()+cardSubDrawer.smallIndent);
	}
	
	/**
	 * The width is split into one equal slot per opponent, and the integer division happens before
	 * the multiply: width 800 with 3 opponents gives a slot of 266, so opponent 2 starts at x 532.
	 */
	public List<Integer> getXandYforOpponent(int i){
		List<Integer> res=new ArrayList<Integer>();
		res.add(width/king.getKingPlayersWheel().getOpponents().size()*i);
		res.add(king.getDrawer().opponentsNameIndent);
		return res;
	}
	
	
	/**
	 * Picks one of three columns at random with a fresh Random on each call. The first point sits
	 * in the middle area between the opponents and the hand, and the second leaves exactly one
	 * card height above the hand line.
	 */
	public List<Coords> getCoordsForGamerCard(){	//две координаты катится, потом переворачиваются
		List<Coords> res=new ArrayList<Coords>();
		Random rand =new Random();
		int i=rand.nextInt(3);
		
		if (i==0){
			res.add(new Coords(0,
					getOpponentsLine()+(getUserHandLine()-getOpponentsLine())*2/3));
			res.add(new Coords(width/3
					,getUserHandLine()-cardSubDrawer.getCardSizes().getY()));
		} else if (i==1){
			res.add(new Coords(width/3,
					getOpponentsLine()+(getUserHandLine()-getOpponentsLine())/2));
			res.add(new Coords(width*2/3
					,getUserHandLine()-cardSubDrawer.getCardSizes().getY()));
		}else {
			res.add(new Coords(width*2/3,
					getOpponentsLine()+(getUserHandLine()-getOpponentsLine())*2/3));
			res.add(new Coords(width-cardSubDrawer.getCardSizes().getX()
					,getUserHandLine()-cardSubDrawer.getCardSizes().getY()));
		}
		return res;
	}

	/**
	 * Chooses the column from the opponent's position in getOpponents, which compares players by
	 * name. Index 0 and 1 get the first two columns, and any other index, including -1 for a
	 * player who is not an opponent, gets the third. The path starts on opponentsLine and ends
	 * with the card's right edge on the column boundary.
	 */
	public List<Coords> getCoordsForPlayerCard(KingPlayer pl){	//две координаты катится, потом переворачиваются
		List<Coords> res=new ArrayList<Coords>();
		if (king.getKingPlayersWheel().getOpponents().indexOf(pl)==0){
			res.add(new Coords(0,
					getOpponentsLine()));
			res.add(new Coords(width/3-cardSubDrawer.getCardSizes().getX()
					,getOpponentsLine()+(getUserHandLine()-getOpponentsLine())*2/3-cardSubDrawer.getCardSizes().getY()));
		} else if (king.getKingPlayersWheel().getOpponents().indexOf(pl)==1){
			res.add(new Coords(width/3,
					getOpponentsLine()));
			res.add(new Coords(width*2/3-cardSubDrawer.getCardSizes().getX()
					,getOpponentsLine()+(getUserHandLine()-getOpponentsLine())/2-cardSubDrawer.getCardSizes().getY()));
		}else {
			res.add(new Coords(width*2/3,
					getOpponentsLine()));
			res.add(new Coords(width-cardSubDrawer.getCardSizes().getX()
					,getOpponentsLine()+(getUserHandLine()-getOpponentsLine())*2/3-cardSubDrawer.getCardSizes().getY()));
		}
		return res;
	}
	
	/**
	 * nee is the card's index, total the card count and i the opponent's index; y is always the
	 * opponent's name indent plus 15. With one opponent, if the cards don't fit at width/total
	 * they are spread evenly from x 0 to width minus one card width. Otherwise an even count
	 * centres each card in its own slot: total 4, width 800 and card 100 give x 50, 250, 450 and
	 * 650. An odd count centres the middle card and pushes the others to their slot edges, so
	 * total 3 and width 900 give 0, 400 and 800.
	 */
	public List<Integer> getXandYforOpponentCard(int nee,int total,int i){
		List<Integer> res = new ArrayList<Integer>();
		List<Integer> first = getXandYforOpponent(i);
		int opSize=king.getKingPlayersWheel().getOpponents().size();
		
		// A single card is laid out as if there were two, which keeps total-1 from being zero.
		if (total<2){ total=2;}//чтоб не на ноль делить
		
		if (opSize==1){
			if (width/total<king.getDrawer().cardSubDrawer.getCardSizes().get(0)){
				int lengthBetwCardsFR=width-king.getDrawer().cardSubDrawer.getCardSizes().get(0);
				res.add(first.get(0)+lengthBetwCardsFR*nee/(total-1));
			}else{
				int lengthBetwCardsFR=width;
				if (total%2==0){
					if (nee+1<=total/2){
						res.add(first.get(0)+lengthBetwCardsFR*nee/total
								+(width/total-king.getDrawer().cardSubDrawer.getCardSizes().get(0))/2);
					}else{
						res.add(first.get(0)+lengthBetwCardsFR*(nee+1)/total
								-king.getDrawer().cardSubDrawer.getCardSizes().get(0)
								-(width/total-king.getDrawer().cardSubDrawer.getCardSizes().get(0))/2);
					}
				}else{
					if (nee == total/2){
						res.add(first.get(0)+lengthBetwCardsFR*nee/total
								+(width/total-king.getDrawer().cardSubDrawer.getCardSizes().get(0))/2);
					} else if (nee+1<=total/2){
						res.add(first.get(0)+lengthBetwCardsFR*nee/total);
					} else{
						res.add(first.get(0)+lengthBetwCardsFR*(nee+1)/total
								-king.getDrawer().cardSubDrawer.getCardSizes().get(0));
					}
				}
			}
		}
		else if (opSize==2){
			// With two or three opponents each column spreads its cards over its slot width minus
			// 9/8 of a card. Later columns shift right by a sixteenth or an eighth of a card
			// width.
			int lengthBetwCardsFR=width/king.getKingPlayersWheel().getOpponents().size()
					-king.getDrawer().cardSubDrawer.getCardSizes().get(0)*9/8;
			if (i==0) {
				res.add(first.get(0)+lengthBetwCardsFR*nee/(total-1));
			}
			else {
				res.add(first.get(0)+king.getDrawer().cardSubDrawer.getCardSizes().get(0)/8
						+lengthBetwCardsFR*nee/(total-1));
			}
		}
		else if (opSize==3){
			int lengthBetwCardsFR=width/king.getKingPlayersWheel().getOpponents().size()
					-king.getDrawer().cardSubDrawer.getCardSizes().get(0)*9/8;
			if (i==0) {
				res.add(first.get(0)+lengthBetwCardsFR*nee/(total-1));
			} 
			else if (i==1) {
				res.add(first.get(0)+king.getDrawer().cardSubDrawer.getCardSizes().get(0)/16
						+lengthBetwCardsFR*nee/(total-1));
			}
			else {
				res.add(first.get(0)+king.getDrawer().cardSubDrawer.getCardSizes().get(0)/8
						+lengthBetwCardsFR*nee/(total-1));
			}
		}
		// With an opponent count other than 1, 2 or 3 no x is added, and the list then holds only
		// this y value.
		res.add(first.get(1)+15);
		return res;
	}
	
	public int getUserHandLine() {
		return userHandLine;
	}

	/**
	 * Copies the gamer's hand and then makes two bubble-sort passes. The first groups the cards by
	 * suit in the order diamonds, clubs, spades, hearts. The second swaps only same-suit
	 * neighbours, ordering each group by ascending getBulk().getInt(). Because of the synchronized
	 * modifier on this method and on getOrderedCardCoords, a caller never gets the map while it is
	 * still being filled.
	 */
	public synchronized void reorderOrderedCardCoords() {
		orderedCards=new ArrayList<>();
		for (Card c:king.getKingPlayersWheel().getGamer().hand.getCards()){
			orderedCards.add(c);
		}
		List<Suit.SuitEnum> order=new ArrayList<Suit.SuitEnum>();
		order.add(Suit.SuitEnum.DIAMONDS);
		order.add(Suit.SuitEnum.CLUBS);
		order.add(Suit.SuitEnum.SPADES);
		order.add(Suit.SuitEnum.HEARTS);
		
		boolean fl=true;
		while (fl){
			fl=false;
			for (int i=0;i<orderedCards.size()-1;i++){
				if (order.indexOf(orderedCards.get(i).getSuit().getSuitEnum())
						>order.indexOf(orderedCards.get(i+1).getSuit().getSuitEnum())){
					Card buf=orderedCards.get(i);
					orderedCards.set(i,orderedCards.get(i+1));
					orderedCards.set(i+1,buf);
					fl=true;
				}
			}
		}
		fl=true;
		while (fl){
			fl=false;
			for (int i=0;i<orderedCards.size()-1;i++){
				if (orderedCards.get(i).getSuit().getSuitEnum().equals(orderedCards.get(i+1).getSuit().getSuitEnum())
						&& orderedCards.get(i).getBulk().getInt()
								>orderedCards.get(i+1).getBulk().getInt()){
					Card buf=orderedCards.get(i);
					orderedCards.set(i,orderedCards.get(i+1));
					orderedCards.set(i+1,buf);
					fl=true;
				}
			}
		}
		orderedCardCoords=new HashMap<Card,Coords>();
		// Card x is its sorted index times getCardInterval. indexOf goes by equals, so two equal
		// cards would both get the first one's x.
		for (Card card:orderedCards){
			orderedCardCoords.put(card, new Coords(orderedCards.indexOf(card)*getCardInterval(),
					getUserHandLine()));
		}
	}


	/**
	 * The hand must not be empty, since the width is divided by the card count. Width 800 with 10
	 * cards gives 80. With 40 cards the 20 is raised to a suit width of 30 plus 5, giving 35, so
	 * the hand then runs past the screen edge.
	 */
	public int getCardInterval() {
		int res=width/king.getKingPlayersWheel().getGamer().hand.getCardsNumber();
		if (res<cardSubDrawer.getSuitSizes().getX()+SMALL_INDENT){
			res=cardSubDrawer.getSuitSizes().getX()+SMALL_INDENT;
		}
		return res;
	}

	public synchronized HashMap<Card, Coords> getOrderedCardCoords() {
		return orderedCardCoords;
	}

	public List<Card> getOrderedCards() {
		return orderedCards;
	}

	public HashMap<Card, Coords> getFlippedOrderedCardCoords() {
		return flippedOrderedCardCoords;
	}

	public List<Card> getFlippedOrderedCards() {
		return flippedOrderedCards;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getOpponentsLine() {
		return opponentsLine;
	}

	/**
	 * Fixed divisor that getDeckCoords uses to scale the deck offset.
	 */
	public int cardsPerVisible() {
		return 2;
	}

	/**
	 * One step for each 250 of width, but never below 1: width 800 gives 3, and width 200 gives 1.
	 */
	public int deckStep() {
		int res=width/250;
		res=(res<1)?1:res;
		return res;
	}

	/**
	 * Centres one card on the screen, then moves it up and left by getNumberOfCards(true) times
	 * deckStep divided by 2. For example, 36 cards at a step of 3 move it by 54 on both axes.
	 */
	public Coords getDeckCoords() {
		return new Coords(
				(width/2-cardSubDrawer.getCardSizes().getX()/2
				-king.deck.getNumberOfCards(true)*deckStep()/cardsPerVisible()),
				(height/2-cardSubDrawer.getCardSizes().getY()/2
						-king.deck.getNumberOfCards(true)*deckStep()/cardsPerVisible()));
	}
}
