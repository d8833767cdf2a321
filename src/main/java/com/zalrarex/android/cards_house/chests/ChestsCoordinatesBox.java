/*
 * Lays out a card-game screen of the given width and height and maps touches back to game choices.
 * It places the sorted user hand, each opponent's column, the chests, the deck, the rank (bulk)
 * grid, the quantity circles, the two colour choices and the OK button. setSizes must run first,
 * because nearly every method reads cardSubDrawer. generateRulesDependencies must run next,
 * because the get...ByCoords hit tests read the maps it fills. reorderOrderedCardCoords builds the
 * sorted hand. tranformateStatusbarCoordToXCardView sets the xCardViewer offset that
 * reorderUserHand subtracts when the hand is too wide to show whole.
 */
package com.zalrarex.android.cards_house.chests;

import android.view.MotionEvent;

import com.zalrarex.android.cards_house.abstracts.ACoordinatesBox;
import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Suit;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.Coords;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChestsCoordinatesBox extends ACoordinatesBox {
	
	/**
	 * Horizontal shift subtracted from every hand card's x in overlap mode (see cantSeeCardSigns),
	 * so a long hand can be scrolled.
	 */
	public int xCardViewer = 0;
	/**
	 * Top-left corner of each rank cell, rebuilt by generateBulksCoords.
	 */
	public HashMap<Bulk.BulkEnum, Coords> bulksCoords;
	/**
	 * Width and height of one rank cell in pixels (suit icon size times the scale), also used as
	 * the touch margin around each cell.
	 */
	public int hBulkStep, vBulkStep;
	/**
	 * Centre of each quantity circle, keyed from 1 so that 0 from getCellByCoords can mean no hit.
	 */
	public HashMap<Integer, Coords> quanCoords;
	public HashMap<Suit.SuitColorEnum, Coords> colourCoords;
	/**
	 * userHandLine is the y of the top of the hand cards; opponentsLine is the y just below the
	 * opponents' cards and names.
	 */
	public int userHandLine, opponentsLine;
	public Chests chests;
	/**
	 * Both hold [x, y] pairs; cardFromDeckPos starts at the deck position.
	 */
	private List<Integer> cardFromDeckPos, deckCoords;
	public CardSubDrawer cardSubDrawer;
	public Coords okCoords;
	/**
	 * Position of the status bar thumb, written by tranformateStatusbarCoordToXCardView and
	 * clamped again by getScrollX.
	 */
	public int scrollX = 0;
	int textSize = 0;
	
	/**
	 * Maps each hand card to its screen position; orderedCards holds the same cards sorted by
	 * rank.
	 */
	public HashMap<Card, Coords> orderedCardCoords;
	public List<Card> orderedCards;
	public HashMap<Card, Coords> flippedOrderedCardCoords;
	public List<Card> flippedOrderedCards;
	
	/**
	 * Scale of one rank cell relative to the suit icon.
	 */
	public static final float BULK_K  = 2.0f;
	/**
	 * Chests per row inside one opponent's column, for two and for three opponents.
	 */
	public static final int CHESTS_IN_ROW_FOR_2 = 9;
	public static final int CHESTS_IN_ROW_FOR_3 = 6;
	public static float SMALL_CARD_K = 0.5f;	
	/**
	 * Gap between overlapping hand cards used in the scroll range.
	 */
	public static final int SMALL_INDENT = 5;
	
	
	/**
	 * cardSubDrawer stays null until setSizes, so no layout method may be called before that.
	 */
	public ChestsCoordinatesBox(int width, int height, Chests chests) {
		super(width, height, chests);
		this.chests = chests;
		this.orderedCardCoords = new HashMap<Card, Coords>();
		this.orderedCards = new ArrayList<Card>();
		this.flippedOrderedCardCoords = new HashMap<Card, Coords>();
		this.flippedOrderedCards = new ArrayList<Card>();
	}
	
	/**
	 * Puts the deck at the right edge, centred vertically; e.g. width 800, height 480 and a
	 * 100x150 card give (700, 165). Each call replaces both lists.
	 */
	public void recalculateDeck()
	{
		deckCoords = new ArrayList<Integer>();
		deckCoords.add(width-cardSubDrawer.getCardSizes().get(0));
		deckCoords.add(height/2-cardSubDrawer.getCardSizes().get(1)/2);
		cardFromDeckPos = new ArrayList<Integer>();
		// Read back through getDeckCoords, so deckCoords must be assigned before this.
		cardFromDeckPos.add(getDeckCoords().get(0));
		cardFromDeckPos.add(getDeckCoords().get(1));
		
	}
	
	public void setxCardViewer(int xCardViewer) {
		this.xCardViewer = xCardViewer;
	}
	
	/**
	 * Uses each card's index in orderedCards as its slot; cards whose index is not below the map
	 * size are skipped.
	 */
	public synchronized void reorderUserHand() {
		int i = 0;
		for (Card card : orderedCards) {
			i = orderedCards.indexOf(card);
			if (i >= orderedCardCoords.size()) {
				continue;
			}
			// Overlap mode steps cards by suit width plus indent and shifts them by xCardViewer;
			// otherwise the width is split evenly, e.g. 800 px and 5 cards give x = 0, 160, 320,
			// 480, 640.
			if (cantSeeCardSigns()) {
				orderedCardCoords.get(card).setX((cardSubDrawer.getSuitSizes().get(0) + cardSubDrawer.smallIndent) * i - xCardViewer);
			} else {
				orderedCardCoords.get(card).setX(width / orderedCardCoords.size() * i);
			}
			orderedCardCoords.get(card).setY(height - cardSubDrawer.getCardSizes().get(1));
		}
	}
	
	/**
	 * With one opponent any x picks that opponent; otherwise the width is split into equal columns
	 * and a boundary x goes to the left column, e.g. width 900 and 3 opponents give step 300, so x
	 * = 450 picks index 1.
	 */
	public ChestsPlayer getPlayerByCoords(int x) {
		ChestsPlayer player;
		if (chests.getChestsPlayersWheel().getOpponents().size() == 1) {
			player = chests.getChestsPlayersWheel().getOpponents().get(0);
		}
		else {
			int step = width / chests.getChestsPlayersWheel().getOpponents().size();
			if (x >= 0 && x <= step) {
				player = chests.getChestsPlayersWheel().getOpponents().get(0); 
			}
			else if (x >= step && x <= step*2) {
				player = chests.getChestsPlayersWheel().getOpponents().get(1); 
			}
			else {
				player = chests.getChestsPlayersWheel().getOpponents().get(2); 
			}
		}
		return player;
	}
	
	/**
	 * Must run before the other layout methods; this.cardSubDrawer is set before recalculateDeck
	 * because that method reads the field. E.g. card height 150 and name indent 30 give
	 * opponentsLine 190.
	 */
	public void setSizes(CardSubDrawer cardSubDrawer, int opponentsNameIndent) {
		userHandLine = height-cardSubDrawer.getCardSizes().get(1);
		this.cardSubDrawer = cardSubDrawer;
		this.textSize = cardSubDrawer.getCardSizes().getX()/3;
		opponentsLine = cardSubDrawer.getCardSizes().get(1)+opponentsNameIndent+10;
		recalculateDeck();
	}

	/**
	 * Needs the rules and the drawer's OK picture; run after setSizes and before any hit test.
	 */
	public void generateRulesDependencies() {
		generateBulksCoords(BULK_K);
		generateQuanCoords();
		generateColourCoords();
		generateOkCoords();
	}

	
	public HashMap<Bulk.BulkEnum, Coords> getBulksCoords() {
		return bulksCoords;
	}

	/**
	 * Centres the OK image at 85% of the width and 70% of the height; e.g. 800x480 and a 100x50
	 * image give (630, 311).
	 */
	public void generateOkCoords() {
		okCoords = new Coords(width*85/100 - chests.getDrawer().getOkPic().getWidth()/2, 
								height*70/100 - chests.getDrawer().getOkPic().getHeight()/2);
	}
	
	/**
	 * Cells sit two cell widths apart, so each row leaves a one-cell gap between cells and is
	 * centred on width/2. Rows are two cell heights apart.
	 */
	public void generateBulksCoords(float k) {
		bulksCoords = new HashMap<Bulk.BulkEnum, Coords>();
		int hBulk = Math.round(cardSubDrawer.getSuitSizes().getX() * k);
		int vBulk = Math.round(cardSubDrawer.getSuitSizes().getY() * k);
		this.hBulkStep = hBulk;
		this.vBulkStep = vBulk;
		// A small deck uses rows of 5, 3 and 1 ranks (SIX to ACE); e.g. width 800 and hBulk 40
		// give the top row x = 220, 300, 380, 460, 540, with EIGHT spanning 380 to 420 around the
		// centre.
		if (chests.getChestsRules().isSmallDeck()) {
			bulksCoords.put(Bulk.BulkEnum.SIX, new Coords(width/2 - hBulk/2 - hBulk*4, height/2 - vBulk/2 - vBulk*2));
			bulksCoords.put(Bulk.BulkEnum.SEVEN, new Coords(width/2 - hBulk/2 - hBulk*2, height/2 - vBulk/2 - vBulk*2));
			bulksCoords.put(Bulk.BulkEnum.EIGHT, new Coords(width/2 - hBulk/2, height/2 - vBulk/2 - vBulk*2));
			bulksCoords.put(Bulk.BulkEnum.NINE, new Coords(width/2 + hBulk/2 + hBulk, height/2 - vBulk/2 - vBulk*2));
			bulksCoords.put(Bulk.BulkEnum.TEN, new Coords(width/2 + hBulk/2 + hBulk*3, height/2 - vBulk/2 - vBulk*2));
			
			bulksCoords.put(Bulk.BulkEnum.JACK, new Coords(width/2 - hBulk/2 - hBulk*2, height/2 - vBulk/2));
			bulksCoords.put(Bulk.BulkEnum.QUEEN, new Coords(width/2 - hBulk/2, height/2 - vBulk/2));
			bulksCoords.put(Bulk.BulkEnum.KING, new Coords(width/2 + hBulk/2 + hBulk, height/2 - vBulk/2));
			
			bulksCoords.put(Bulk.BulkEnum.ACE, new Coords(width/2 - hBulk/2, height/2 + vBulk/2 + vBulk));
		} else {
			bulksCoords.put(Bulk.BulkEnum.TWO, new Coords(width/2 - hBulk/2 - hBulk*4, height/2 - vBulk/2 - vBulk*3));
			bulksCoords.put(Bulk.BulkEnum.THREE, new Coords(width/2 - hBulk/2 - hBulk*2, height/2 - vBulk/2 - vBulk*3));
			bulksCoords.put(Bulk.BulkEnum.FOUR, new Coords(width/2 - hBulk/2, height/2 - vBulk/2 - vBulk*3));
			
			bulksCoords.put(Bulk.BulkEnum.FIVE, new Coords(width/2 + hBulk/2 + hBulk, height/2 - vBulk/2 - vBulk*3));
			bulksCoords.put(Bulk.BulkEnum.SIX, new Coords(width/2 + hBulk/2 + hBulk*3, height/2 - vBulk/2 - vBulk*3));
			
			bulksCoords.put(Bulk.BulkEnum.SEVEN, new Coords(width/2 - hBulk/2 - hBulk*3, height/2 - vBulk/2 - vBulk));
			bulksCoords.put(Bulk.BulkEnum.EIGHT, new Coords(width/2 - hBulk/2 - hBulk, height/2 - vBulk/2 - vBulk));
			bulksCoords.put(Bulk.BulkEnum.NINE, new Coords(width/2 + hBulk/2 , height/2 - vBulk/2 - vBulk));
			bulksCoords.put(Bulk.BulkEnum.TEN, new Coords(width/2 + hBulk/2 + hBulk*2, height/2 - vBulk/2 - vBulk));
			
			bulksCoords.put(Bulk.BulkEnum.JACK, new Coords(width/2 - hBulk/2 - hBulk*2, height/2 + vBulk/2));
			bulksCoords.put(Bulk.BulkEnum.QUEEN, new Coords(width/2 - hBulk/2, height/2 + vBulk/2));
			bulksCoords.put(Bulk.BulkEnum.KING, new Coords(width/2 + hBulk/2 + hBulk, height/2 + vBulk/2));
			
			bulksCoords.put(Bulk.BulkEnum.ACE, new Coords(width/2 - hBulk/2, height/2 + vBulk/2 + vBulk*2));
		}
	}

	/**
	 * Tests the square of side twice the circle radius around each centre, with strict bounds;
	 * returns 0 when nothing matches. If squares overlap, whichever key the HashMap yields first
	 * wins.
	 */
	public int getCellByCoords(MotionEvent event) {
		int result = 0;
		for (Integer q : quanCoords.keySet()) {
			if (event.getX() > quanCoords.get(q).getX()-chests.getDrawer().getCircleRadius()
				&& event.getX() < quanCoords.get(q).getX()+chests.getDrawer().getCircleRadius()
				&& event.getY() > quanCoords.get(q).getY()-chests.getDrawer().getCircleRadius()
				&& event.getY() < quanCoords.get(q).getY()+chests.getDrawer().getCircleRadius()) {
				result = q;
				break;
			}
		}
		return result;
	}

	/**
	 * The hit box grows the cell by half a step on every side, so it is twice the cell size. Boxes
	 * of neighbouring cells, two cells apart, touch without overlapping. Returns null outside all
	 * cells.
	 */
	public Bulk.BulkEnum getBulkByCoords(MotionEvent event) {
		Bulk.BulkEnum result = null;
		for (Bulk.BulkEnum b: bulksCoords.keySet()) {
			if (event.getX() > bulksCoords.get(b).getX()-hBulkStep/2 
					&& event.getX() < bulksCoords.get(b).getX()+Math.round(cardSubDrawer.getSuitSizes().getX() * BULK_K)+hBulkStep/2
					&& event.getY() > bulksCoords.get(b).getY()-vBulkStep/2 
					&& event.getY() < bulksCoords.get(b).getY() + Math.round(cardSubDrawer.getSuitSizes().getY() * BULK_K)+vBulkStep/2) {
				result = b;
				break;
			}
		}
		return result;
	}

	/**
	 * Получить цвет по нажатию
	 * @param event данные о нажатии
	 * @return Цвет
	 */
	public Suit.SuitColorEnum getColourByCoords(MotionEvent event) {
		// Each colour point is the top-left of a square of side 2 * width/5. BLACK is tested
		// first, so it wins where the two squares overlap.
		Suit.SuitColorEnum result = null;
		if (event.getX() > getCoordByColour(Suit.SuitColorEnum.BLACK).getX()
				&& event.getX() < getCoordByColour(Suit.SuitColorEnum.BLACK).getX() + getColourCircleRadius()*2
				&& event.getY() > getCoordByColour(Suit.SuitColorEnum.BLACK).getY()
				&& event.getY() < getCoordByColour(Suit.SuitColorEnum.BLACK).getY() + getColourCircleRadius()*2) {
			result = Suit.SuitColorEnum.BLACK;
		} else if (event.getX() > getCoordByColour(Suit.SuitColorEnum.RED).getX()
				&& event.getX() < getCoordByColour(Suit.SuitColorEnum.RED).getX() + getColourCircleRadius()*2
				&& event.getY() > getCoordByColour(Suit.SuitColorEnum.RED).getY()
				&& event.getY() < getCoordByColour(Suit.SuitColorEnum.RED).getY() + getColourCircleRadius()*2) {
			result = Suit.SuitColorEnum.RED;
		}
		return result;
	}

	public Coords getOkCoords() {
		return okCoords;
	}


	/**
	 * Strict bounds of the OK image, so a touch exactly on its edge does not count.
	 */
	public boolean isOkByCoords(MotionEvent event) {
		return event.getX() > okCoords.getX()
				&& event.getX() < okCoords.getX() + chests.getDrawer().getOkPic().getWidth()
				&& event.getY() > okCoords.getY()
				&& event.getY() < okCoords.getY() + chests.getDrawer().getOkPic().getHeight();
	}
	
	public void generateQuanCoords() {
		quanCoords = new HashMap<Integer, Coords>();
		// A super big deck offers 8 quantities in rows of 3, 3 and 2 at x = 1/7, 3/7 and 5/7 of
		// the width; otherwise 4 quantities in a 2x2 grid.
		if (chests.getChestsRules().isSuperBigDeck()) {
			quanCoords.put(1, new Coords(width/7, height/3));
			quanCoords.put(2, new Coords(3*width/7, height/3));
			quanCoords.put(3, new Coords(5*width/7, height/3));
			quanCoords.put(4, new Coords(width/7, 52*height/100));
			quanCoords.put(5, new Coords(3*width/7, 52*height/100));
			quanCoords.put(6, new Coords(5*width/7, 52*height/100));
			quanCoords.put(7, new Coords(width/7, 7*height/10));
			quanCoords.put(8, new Coords(3*width/7, 7*height/10));
		} else {
			quanCoords.put(1, new Coords(width/7, height/3));
			quanCoords.put(2, new Coords(3*width/7, height/3));
			quanCoords.put(3, new Coords(width/7, 3*height/5));
			quanCoords.put(4, new Coords(3*width/7, 3*height/5));
		}
	}

	/**
	 * Генерация точек для выбора цвета
	 */
	public void generateColourCoords() {
		colourCoords = new HashMap<Suit.SuitColorEnum, Coords>();
		colourCoords.put(Suit.SuitColorEnum.RED, new Coords(width/10, height*5/20));
		colourCoords.put(Suit.SuitColorEnum.BLACK, new Coords(width/10, height*11/20));
	}

	public int getUserHandLine() {
		return userHandLine;
	}
	
	/**
	 * True when an equal share of the width per card is narrower than suit width plus indent, so
	 * the cards must overlap. An empty hand gives false and avoids dividing by zero. E.g. width
	 * 800, suit 40, indent 5: 18 cards give 44 < 45 (true), 17 cards give 47 (false).
	 */
	public boolean cantSeeCardSigns() {
		return (chests.getChestsPlayersWheel().getGamer().getHand().getCardsNumber() > 0) && (width/chests.getChestsPlayersWheel().getGamer().getHand().getCardsNumber() < cardSubDrawer.getSuitSizes().getX()+cardSubDrawer.smallIndent);
	}
	
	public HashMap<Card, Coords> getOrderedCardCoords() {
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
	
	/**
	 * Replaces both the list and the map, so references taken earlier from the getters become
	 * stale.
	 */
	public void reorderOrderedCardCoords() {
		orderedCards = new ArrayList<Card>();
		for (Card card : chests.getChestsPlayersWheel().getGamer().getHand().getCards()) {
			orderedCards.add(card);
		}
		boolean fl = true;
		// Bubble sort by rank value, ascending; equal ranks keep their hand order because only
		// strictly greater neighbours swap.
		while (fl) {
			fl = false;
			for (int i = 0; i < orderedCards.size()-1; i++) {
				if (orderedCards.get(i).getBulk().getInt() > orderedCards.get(i+1).getBulk().getInt()) {
					Card bufCard = orderedCards.get(i);
					orderedCards.set(i, orderedCards.get(i+1));
					orderedCards.set(i+1, bufCard);
					fl = true;
				}
			}
		}
		orderedCardCoords = new HashMap<Card, Coords>();
		for (Card card : orderedCards) {
			orderedCardCoords.put(card, new Coords(orderedCards.indexOf(card)*getCardInterval(), getUserHandLine()));
		}
	}
	
	/**
	 * Equal share of the width, but at least suit width plus 5 pixels; e.g. 800/10 gives 80, while
	 * 800/30 = 26 is raised to 45 for a 40-pixel suit.
	 */
	public int getCardInterval() {
		int interval = width / chests.getChestsPlayersWheel().getGamer().getHand().getCardsNumber();
		if (interval < cardSubDrawer.getSuitSizes().getX()+5) {
			interval = cardSubDrawer.getSuitSizes().getX()+5;
		}
		return interval;
	}

	/**
	 * Returns the slot the card would be inserted into: the index of the first card of higher
	 * rank, or the slot after the last card. E.g. ranks [3, 5, 9] and an incoming 5 give index 2.
	 */
	public Coords getFinalCoordsForAlmostGamersCard(Card fAnimBackCard) {
		Coords result = null ;
		for (Card card : orderedCards) {
			if (card.getBulk().getInt() > fAnimBackCard.getBulk().getInt()) {
				result = new Coords(orderedCards.indexOf(card)*getCardInterval(), getUserHandLine());
				break;
			} 
		}
		if (result == null) {
			result = new Coords(orderedCards.size()*getCardInterval(), getUserHandLine());
		}
		return result;
	}
	
	/**
	 * E.g. width 800 and a 100-pixel card: a scrollX of 750 exceeds 700, so 600 is returned.
	 */
	public int getScrollX() {
		if (scrollX > width-cardSubDrawer.getCardSizes().get(0)) {
			return width-cardSubDrawer.getCardSizes().get(0)*2;
		} else {
			return scrollX;
		}
	}
	
	/**
	 * The bar's working span runs from one card width to width minus two card widths. The touch is
	 * clamped to it, shifted to start at 0 and divided by its length to get k from 0 to 1. k
	 * scales the full hand length, which is capped at hand length minus width. E.g. width 800,
	 * card 100, suit 40, 30 cards: length 45*29+100 = 1405 and cap 605. A touch at 200 gives k =
	 * 1/6 and 234; a touch at 400 gives 703, capped to 605.
	 */
	public int tranformateStatusbarCoordToXCardView(int statusbarXcoord) {
		if (statusbarXcoord < cardSubDrawer.getCardSizes().get(0)) {
			statusbarXcoord = 0;
			scrollX = 0;
		} else if (statusbarXcoord > width-cardSubDrawer.getCardSizes().get(0)*2) {
			scrollX = width-cardSubDrawer.getCardSizes().get(0)*3;
			statusbarXcoord = width-cardSubDrawer.getCardSizes().get(0)*2;
		} else {
			statusbarXcoord = statusbarXcoord - cardSubDrawer.getCardSizes().get(0);
			scrollX = statusbarXcoord;
		}
		// Declared float so the division on the next line is not integer division.
		float real_width = width-cardSubDrawer.getCardSizes().get(0)*2;
		float k = statusbarXcoord/real_width;
		int overflowCoord = Math.round(((cardSubDrawer.getSuitSizes().getX()+SMALL_INDENT)*(chests.getChestsPlayersWheel().getGamer().getHand().getCardsNumber()-1) + cardSubDrawer.getCardSizes().get(0))*k);
		if (overflowCoord > (cardSubDrawer.getSuitSizes().get(0)+5)*(chests.getChestsPlayersWheel().getGamer().getHand().getCardsNumber()-1) + cardSubDrawer.getCardSizes().get(0) - width) {
			xCardViewer = (cardSubDrawer.getSuitSizes().get(0)+5)*(chests.getChestsPlayersWheel().getGamer().getHand().getCardsNumber()-1) + cardSubDrawer.getCardSizes().get(0) - width;
		} else {
			xCardViewer = overflowCoord;
		}
		return xCardViewer;
	}
	
	/**
	 * x is the left edge of opponent i's equal column; y is the drawer's name indent.
	 */
	public List<Integer> getXandYforOpponent(int i)
	{
		List<Integer> opponentCoords = new ArrayList<Integer>();
		
		opponentCoords.add(width/chests.getChestsPlayersWheel().getOpponents().size()*i);
		opponentCoords.add(chests.getDrawer().opponentsNameIndent);
		return opponentCoords;
	}
	
	/**
	 * n counts the chest about to be added. With several opponents it fills a grid in the
	 * opponent's column: column n % perRow, row n / perRow, each cell one suit height, plus half a
	 * cell. E.g. suit 40, two opponents, index 1 at x 400, 9 chests: n = 10 gives (460,
	 * opponentsLine + 60).
	 */
	public Coords getCoordsForNextOpponentChest(ChestsPlayer opponent)
	{
		int n = opponent.getChestsNumber()+1;
		Coords result = null;
		if (chests.getChestsPlayersWheel().getOpponents().size() > 1) {
			List<Integer> opponentCoords = getXandYforOpponent(chests.getChestsPlayersWheel().getOpponents().indexOf(opponent));
			int CHESTS_IN_ROWS;
			if (chests.getChestsPlayersWheel().getOpponents().size() == 2) {
				CHESTS_IN_ROWS = CHESTS_IN_ROW_FOR_2;
			} else {
				CHESTS_IN_ROWS = CHESTS_IN_ROW_FOR_3;
			}
			result = new Coords((int)(opponentCoords.get(0) + Math.round(cardSubDrawer.getSuitSizes().getY()*(n % CHESTS_IN_ROWS + 0.5))), 
								(int)(chests.getCoordsBox().getOpponentsLine() + Math.round(cardSubDrawer.getSuitSizes().getY()*(n / CHESTS_IN_ROWS +0.5))));
		} else {
			
			// With a single opponent chests form one row spaced 1.5 suit heights apart, e.g. n = 2
			// and suit 40 give x = 120.
			result = new Coords((int)Math.round(cardSubDrawer.getSuitSizes().getY()*1.5*n), 
					(int)(chests.getCoordsBox().getOpponentsLine() + Math.round(cardSubDrawer.getSuitSizes().getY()*0.5)));
		}
		return result;
	}	
	
	/**
	 * Chests line up above the hand, after one rank cell width, 1.5 suit heights apart. In overlap
	 * mode the row is raised by an extra half card width. E.g. suit 40 and n = 3 give x = 260.
	 */
	public Coords getCoordsForNextGamerChest()
	{
		int n = chests.getChestsPlayersWheel().getGamer().getChestsNumber()+1;
		Coords result; 
		if (cantSeeCardSigns()) {
			result = new Coords((int)Math.round(cardSubDrawer.getSuitSizes().getY()*1.5*n + Math.round(cardSubDrawer.getSuitSizes().getY() * BULK_K)), 
					(int)(chests.getCoordsBox().getUserHandLine() - cardSubDrawer.getCardSizes().getX()/2 - Math.round(cardSubDrawer.getSuitSizes().getY()*1.2)));
		} else {
			result = new Coords((int)Math.round(cardSubDrawer.getSuitSizes().getY()*1.5*n + Math.round(cardSubDrawer.getSuitSizes().getY() * BULK_K)), 
					(int)(chests.getCoordsBox().getUserHandLine() - Math.round(cardSubDrawer.getSuitSizes().getY()*1.2)));
		}
		return result;
	}
	
	public List<Integer> getXandYforOpponentCard(int num, int TOTAL_CARDS, int n)
	{
		List<Integer> opponentCoords = new ArrayList<Integer>();
		List<Integer> userCoords = getXandYforOpponent(n);
		// At least 2 cards are assumed so the TOTAL_CARDS-1 divisors below are never zero.
		if (TOTAL_CARDS < 2) {
			TOTAL_CARDS = 2;
		}
		int step;
		// With one opponent, cards that do not fit side by side spread evenly from 0 to width
		// minus a card width. Otherwise each card sits in an equal slot.
		if (chests.getChestsPlayersWheel().getOpponents().size()==1)
		{
			int tmp = width/TOTAL_CARDS;
			if (tmp < cardSubDrawer.getCardSizes().get(0)) {
				step = width - cardSubDrawer.getCardSizes().get(0);
				opponentCoords.add(userCoords.get(0)+step*num/(TOTAL_CARDS-1));
			} else {
				step = width;
				// For an even count every card is centred in its slot; e.g. width 800, 4 cards,
				// card 100: num 0 gives 50 and num 2 gives 450. For an odd count the middle card
				// is centred, left-half cards sit at the slot's left edge and right-half cards at
				// its right edge.
				if (TOTAL_CARDS % 2 == 0) {
					if (num+1 <= TOTAL_CARDS/2) {
						opponentCoords.add(userCoords.get(0)+step*num/TOTAL_CARDS + (width/TOTAL_CARDS-cardSubDrawer.getCardSizes().get(0))/2);
					} else {
						opponentCoords.add(userCoords.get(0)+step*(num+1)/TOTAL_CARDS - cardSubDrawer.getCardSizes().get(0) - (width/TOTAL_CARDS-cardSubDrawer.getCardSizes().get(0))/2);
					}
				} else {
					if (num == TOTAL_CARDS/2) {
						opponentCoords.add(userCoords.get(0)+step*num/TOTAL_CARDS + (width/TOTAL_CARDS-cardSubDrawer.getCardSizes().get(0))/2);
					} else if (num+1 <= TOTAL_CARDS/2) {
						opponentCoords.add(userCoords.get(0)+step*num/TOTAL_CARDS);
					} else {
						opponentCoords.add(userCoords.get(0)+step*(num+1)/TOTAL_CARDS - cardSubDrawer.getCardSizes().get(0));
					}
				}
			}
		} else if (chests.getChestsPlayersWheel().getOpponents().size() == 2) {
			step = (width/chests.getChestsPlayersWheel().getOpponents().size()-cardSubDrawer.getCardSizes().get(0)*9/8);
			if (n == 0) {
				opponentCoords.add(userCoords.get(0)+step*num/(TOTAL_CARDS-1));
			} else {
				opponentCoords.add(userCoords.get(0)+cardSubDrawer.getCardSizes().get(0)/8+step*num/(TOTAL_CARDS-1));
			}
		} else if (chests.getChestsPlayersWheel().getOpponents().size() == 3) {
			step = (width/chests.getChestsPlayersWheel().getOpponents().size()-cardSubDrawer.getCardSizes().get(0)*9/8);
			if (n == 0) {
				opponentCoords.add(userCoords.get(0)+step*num/(TOTAL_CARDS-1));
			} else if (n == 1) {
				opponentCoords.add(userCoords.get(0)+cardSubDrawer.getCardSizes().get(0)/16+step*num/(TOTAL_CARDS-1));
			} else {
				opponentCoords.add(userCoords.get(0)+cardSubDrawer.getCardSizes().get(0)/8+step*num/(TOTAL_CARDS-1));
			}
		}
		opponentCoords.add(userCoords.get(1)+15);
		return opponentCoords;
	}
	
	/**
	 * Centres a card in opponent column n, e.g. width 900, 3 opponents, card 100, n = 1 give x =
	 * 400. The card width is also used for the vertical offset.
	 */
	public List<Integer> getXandYforCenterAction(int n) {
		List<Integer> opponentCoords = new ArrayList<Integer>();
		int opponentStep = getOpponentStep();
		opponentCoords.add(opponentStep*n+(opponentStep/2)-cardSubDrawer.getCardSizes().getX()/2);
		opponentCoords.add(opponentsLine/2+10 - cardSubDrawer.getCardSizes().getX()/2);
		return opponentCoords;
	}
	
	public int getOpponentStep() {
		return width/chests.getChestsPlayersWheel().getOpponents().size();
	}
	
	public int getTextSize() {
		return textSize;
	}
	
	public int getOpponentsLine() {
		return opponentsLine;
	}
	
	public List<Integer> getDeckCoords() {
		return deckCoords;
	}
	
	/**
	 * Moves the deck up and left by 2 pixels per visual card, using integer division of the
	 * remaining cards; e.g. 36 cards at 4 per visual shift it by 18.
	 */
	public List<Integer> getModernDeckCoords() {
		int CARDS_PER_VISUALL_CARD = chests.getDrawer().getCardsPerVisual();
		List<Integer> modernDeckCoords = new ArrayList<Integer>();
		modernDeckCoords.add(deckCoords.get(0)-Math.round((chests.deck.getNumberOfCards(true)/CARDS_PER_VISUALL_CARD))*2);
		modernDeckCoords.add(deckCoords.get(1)-Math.round((chests.deck.getNumberOfCards(true)/CARDS_PER_VISUALL_CARD))*2);
		return modernDeckCoords;
	}
	
	public Coords getCoordByBulk(Bulk.BulkEnum bulk) {
		return bulksCoords.get(bulk);
	}
	
	public Coords getCoordByQuantity(int quantity) {
		return quanCoords.get(quantity);
	}
	
	public Coords getCoordByColour(Suit.SuitColorEnum colour) {
		return colourCoords.get(colour);
	}
	
	public int getColourCircleRadius() {
		return width/5;
	}

	/**
	 * Returns the first opponent whose column holds the touch x; bounds are inclusive, so a shared
	 * edge goes to the earlier opponent. A touch matching no column throws.
	 */
	public ChestsComp getOpponentByCoords(MotionEvent event)
	{
		int i = width/chests.getChestsPlayersWheel().getOpponents().size();
		for (ChestsPlayer opponent : chests.getChestsPlayersWheel().getOpponents()) {
			if (event.getX() >= getXandYforOpponent(chests.getChestsPlayersWheel().getOpponents().indexOf(opponent)).get(0)
					&& event.getX() <= getXandYforOpponent(chests.getChestsPlayersWheel().getOpponents().indexOf(opponent)).get(0) + i) {
				return (ChestsComp)opponent;
			}
		}
		throw new RuntimeException("Неизвестно на какого противника нажали");
	}
	
	
}
