/*
 * Computes screen geometry for a card game: card, letter and suit sizes scaled from bitmaps and
 * the screen height, and positions for the deck, ruff card, the player's hand, opponents' cards,
 * modes and pips inside a card. setSizes must run before nearly every other method, because they
 * read cardSizes, letterSizes and suitSizes, and it calls recalculateDeck, which sets the
 * cardFromDeckPos spot where new hand cards start. The player's card coordinates live in
 * cardsCoords in insertion order, and a copy sorted by x is rebuilt after each add for
 * reorderUserHand to lay out. Rectangle hit tests against table cards, read through durakGame,
 * choose drop targets and find free random spots.
 */
package com.zalrarex.android.cards_house.durak;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.core.StringUtilities;
import com.zalrarex.android.cards_house.graphics.AnimatedCard;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.graphics.ExtendedCoords;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class CoordinatesBox {

	/**
	 * Public and not final, so any caller can change the padding that every offset below is built
	 * from.
	 */
	public int SMALL_INDENT = 5;
	public final int MEDIUM_INDENT = 25;

	private List<Integer> deckCoords;
	/**
	 * Index 0 is card width, index 1 card height; null until setSizes runs.
	 */
	public List<Integer> cardSizes;
	/**
	 * Filled as index 0 = scaled letter height, index 1 = scaled letter width.
	 */
	public List<Integer> letterSizes;

	/**
	 * Filled as index 0 = scaled suit height, index 1 = scaled suit width. recalculateDeck checks
	 * it for null to tell whether setSizes has finished scaling.
	 */
	public List<Integer> suitSizes;

	/**
	 * Maps each mode name to its top-left position; stays null until calculateModes gets a
	 * non-empty list.
	 */
	public HashMap<String, Coords> modesCoords;

	/**
	 * The card is scaled so its height is one sixth of the screen height.
	 */
	public final double CARD_SCALE_RATIO = 6;
	public final double LETTER_SCALE_RATIO = 3.5;
	public final double SUIT_SCALE_RATIO = 3.5;
	/**
	 * Collects every random spot handed out by addDirtyCoords; nothing is ever removed.
	 */
	private List<Coords> dirtyCoords;

	public float textSize;
	public float bigTextSize;

	/**
	 * Top y of the player's hand row; random table spots are kept above it.
	 */
	public int userHandLine;
	/**
	 * Bottom edge of the opponents' strip; random table spots start below it.
	 */
	public int opponentsLine;
	/**
	 * Holds the deck's card count as it was when setSizes ran, not a pixel value.
	 */
	private int deckStartX;

	public int width, height;
	/**
	 * Player's card coordinates in the order they were added.
	 */
	private List<CardCoordinate> cardsCoords;
	/**
	 * Same coordinates sorted by ascending x. It is not created here, so it stays null until a
	 * reorder or getOrderedCardsCoords runs.
	 */
	private List<CardCoordinate> orderedCardsCoords;

	/**
	 * Screen spot (x, y) where a newly dealt hand card first appears; equal to the deck's top-left
	 * corner.
	 */
	private List<Integer> cardFromDeckPos;
	/**
	 * Empty after the first recalculateDeck inside setSizes and filled by the second one, once
	 * suitSizes exists.
	 */
	private List<Integer> ruffCardPos;
	public int opponentsNameIndent;
	private DurakGame durakGame;
	/**
	 * Creates only the card and dirty-coordinate lists; sizes, deck position and the ordered list
	 * come later from setSizes and the reorder methods.
	 */
	public CoordinatesBox(int width, int height, int opponentsQuantity, DurakGame durakGame) {
		this.width = width;
		this.height = height;
		this.durakGame = durakGame;
		cardsCoords = new ArrayList<CardCoordinate>();
		dirtyCoords = new ArrayList<Coords>();
	}

	public void setSizes(Bitmap card, Bitmap letter, Bitmap suit) {
		// Scale factor so the card's height becomes height / 6. Example: screen height 1200 and a
		// 200x300 bitmap give 200 / 300 = 0.667, so the card is 133x200.
		double cardHeight = (height / CARD_SCALE_RATIO) / card.getHeight();
		int cardWidth = (int) Math.round((card.getWidth() * cardHeight));
		cardHeight = (int) Math.round((card.getHeight() * cardHeight));
		cardSizes = new ArrayList<Integer>();
		cardSizes.add(cardWidth);
		cardSizes.add((int) cardHeight);
		// recalculateDeck runs here so the deck position and cardFromDeckPos exist early;
		// ruffCardPos stays empty because suitSizes is still null.
		deckStartX = durakGame.getTable().getDeck().getNumberOfCards(false);
		recalculateDeck();
		// Hand row sits one card height plus three indents above the bottom. Example: 1200 - 200 -
		// 15 = 985.
		userHandLine = height - cardSizes.get(1) - SMALL_INDENT * 3;

		// Letter is scaled so its width is cardWidth / 3.5; the variable is reused as a scale
		// factor, not a height. Example: 133 / 3.5 is about 38 px wide.
		cardHeight = (cardWidth / LETTER_SCALE_RATIO) / letter.getWidth();

		int letterHeight = (int) Math.round(letter.getHeight()
				* cardHeight);
		int letterWidth = (int) Math.round((letter.getWidth() * cardHeight));
		letterSizes = new ArrayList<Integer>();
		letterSizes.add(letterHeight);
		letterSizes.add(letterWidth);

		cardHeight = (cardWidth / SUIT_SCALE_RATIO) / suit.getWidth();
		int suitHeight = (int) Math.round(suit.getHeight()
				* cardHeight);
		int suitWidth = (int) Math.round( suit.getWidth()
				* cardHeight);
		suitSizes = new ArrayList<Integer>();
		suitSizes.add(suitHeight);
		suitSizes.add(suitWidth);



		// Integer division happens before the float conversion. Example: 133 / 3 = 44.0.
		this.textSize = cardWidth / 3;
		this.bigTextSize = cardWidth ;
		// Loads the font from the app assets so that text height can be measured with the same
		// face that draws opponents' names.
		Typeface font = Typeface.createFromAsset(durakGame.getContext().getAssets(), "cardhouser.ttf");

		Typeface letterFont = Typeface.create(font, Typeface.NORMAL);
		Paint letterPaint = new Paint();
		letterPaint.setTypeface(letterFont);

		StringUtilities.setTextSize(letterPaint, this.textSize);
		// Height of a measured "D" at the small text size becomes the vertical space reserved for
		// opponents' names.
		opponentsNameIndent = Math.round(StringUtilities
				.getTextHeight("D", letterPaint));
		// Opponents' strip is one card height, plus the name height, plus two indents.
		opponentsLine =  getCardSizes().get(1) + opponentsNameIndent
				+ SMALL_INDENT * 2;

		// Second call: suitSizes now exists, so ruffCardPos gets its two values.
		recalculateDeck();
	}

	/**
	 * Appends the coordinate and rebuilds the x-sorted list so the two lists stay in step.
	 */
	public void addCard(CardCoordinate cardCoordinates) {
		cardsCoords.add(cardCoordinates);
		reorderOrderedCardsCoords();
	}

	/**
	 * Rebuilds both lists from the gamer's current cards. Every card starts at the deck spot, so
	 * recalculateDeck (via setSizes) must have run first, or cardFromDeckPos is null.
	 */
	public void updateCardsCoordsFromHand(){
		cardsCoords = new ArrayList<CardCoordinate>();
		orderedCardsCoords = Collections
				.synchronizedList(new ArrayList<CardCoordinate>());
		for (Card card: this.durakGame.getPlayersWheel().getGamer().getCards()){
			cardsCoords.add(new CardCoordinate(
					card,
					cardFromDeckPos.get(0),
					cardFromDeckPos.get(1)));
		}
		reorderOrderedCardsCoords();
	}

	public CardCoordinate addCard(Card card) {
		CardCoordinate cardCoords = new CardCoordinate(card,
				cardFromDeckPos.get(0), cardFromDeckPos.get(1));
		cardsCoords.add(cardCoords);
		reorderOrderedCardsCoords();
		return cardCoords;
	}

	/**
	 * Removes only the first coordinate whose card matches. The break is needed because removing
	 * inside a for-each would make the next iteration throw ConcurrentModificationException. The
	 * ordered list is not rebuilt, so it may still hold the removed entry until the next reorder.
	 */
	public void removeCardFromCoords(Card card){
		for (CardCoordinate cardCoord: cardsCoords){
			if (cardCoord != null &&
					cardCoord.getCard().equals(card)){
				cardsCoords.remove(cardCoord);
				break;
			}
		}
	}

	/**
	 * Replaces only cardsCoords; orderedCardsCoords keeps its old contents until the next reorder.
	 */
	public void clearCardCoords() {
		cardsCoords = new ArrayList<CardCoordinate>();
	}

	/**
	 * Rebuilds the x-sorted list, then moves the given coordinate to the end so it comes last
	 * whatever its x.
	 */
	public void reorderOrderedCardsCoords(CardCoordinate cardCoordinate) {
		reorderOrderedCardsCoords();
		orderedCardsCoords.remove(cardCoordinate);
		orderedCardsCoords.add(cardCoordinate);
	}

	/**
	 * Selection sort by ascending x into a fresh list: each pass takes the leftmost remaining
	 * coordinate from a copy and removes it. A strict < keeps the earlier entry when two x values
	 * tie. Example: x values 30, 10, 20 give the order 10, 20, 30. With no cards the ordered list
	 * is left empty.
	 */
	public void reorderOrderedCardsCoords() {
		orderedCardsCoords = new ArrayList<>();
		List<CardCoordinate> cardsCoordsCopy = new ArrayList<>();
		for (int i = 0; i < cardsCoords.size(); i++) {
				if (i < cardsCoords.size())
					cardsCoordsCopy.add(cardsCoords.get(i));
		}
		if (cardsCoords.size() == 0 || cardsCoordsCopy.size() == 0)
			return;
		for (int i = 0; i < cardsCoords.size(); i++) {
			if (i < cardsCoords.size()) {
				if (cardsCoords.size() > 0) {
					CardCoordinate etalonCardCoordinate = cardsCoordsCopy.get(0);
					for (int g = 0; g < cardsCoordsCopy.size(); g++) {
						if (cardsCoordsCopy.get(g).getX() < etalonCardCoordinate
								.getX()) {
							etalonCardCoordinate = cardsCoordsCopy.get(g);
						}
					}
					orderedCardsCoords.add(etalonCardCoordinate);
					cardsCoordsCopy.remove(etalonCardCoordinate);
				}
			}
		}
	}

	/**
	 * Divides before multiplying, so every slot is a whole number of pixels; numAllCards of 0
	 * throws ArithmeticException. Example: width 1080, 7 cards, i = 3 gives 154 * 3 = 462.
	 */
	public int getXForGamerCard(int i, int numAllCards) {
		return width / numAllCards * i;
	}

	/**
	 * Lays out the x-sorted hand along the bottom. When cards would be too narrow to show their
	 * suits, they are packed one suit width plus an indent apart and shifted left by the
	 * xCardViewer scroll offset. Otherwise each card gets an equal slot of width / count. Example:
	 * suit 30, indent 5, xCardViewer 70 puts card 4 at 35 * 4 - 70 = 70. Index errors are
	 * swallowed and leave the rest of the cards unmoved.
	 */
	public void reorderUserHand() {
		try {
			for (int i = 0; i < orderedCardsCoords.size(); i++) {
				if (i < orderedCardsCoords.size()) {
					if (cantSeeCardSigns())
						orderedCardsCoords.get(i).setX((suitSizes.get(0) + SMALL_INDENT)  * i -  xCardViewer);
					else
						orderedCardsCoords.get(i).setX(
								(width / orderedCardsCoords.size()) * i);

					orderedCardsCoords.get(i).setY(
							height
									- durakGame.getCoordsBox().getCardSizes().get(1)
									- durakGame.getCoordsBox().SMALL_INDENT);
				}
			}
		} catch (IndexOutOfBoundsException e) {

		}
	}

	/**
	 * Puts the deck flush with the right edge and centred vertically. Example: width 1080, height
	 * 1200, card 133x200 gives (947, 500). cardFromDeckPos is a separate list holding the same
	 * values.
	 */
	public void recalculateDeck() {
		deckCoords = new ArrayList<Integer>();
		deckCoords.add(width - cardSizes.get(0));
		deckCoords.add(height / 2 - cardSizes.get(1) / 2);
		cardFromDeckPos = new ArrayList<Integer>();
		cardFromDeckPos.add(getDeckCoords().get(0));
		cardFromDeckPos.add(getDeckCoords().get(1));

		ruffCardPos = new ArrayList<Integer>();
		if (suitSizes != null) {
			// Ruff card sits left of the deck by twice suitSizes index 1 plus three indents; its y
			// is the deck bottom minus one card width.
			ruffCardPos.add(deckCoords.get(0) - suitSizes.get(1) * 2 - SMALL_INDENT * 3);
			ruffCardPos.add(deckCoords.get(1) + cardSizes.get(1) -  durakGame.getCoordsBox().getCardSizes().get(0));
		}
	}

	/**
	 * Both bounds are inclusive, so touching edges count as inside.
	 */
	public boolean inInterval(float curPos, int from, int to) {
		if (curPos >= from	&& curPos <= to	) {
			return true;
		}

		return false;
	}
	
	/**
	 * Returns the uncovered table card the dragged card overlaps most, or null. A candidate must
	 * pass the corner test and cover more than 10 percent of a card's area. With several
	 * candidates, overlap is measured against an animating card's final position, not its current
	 * one. Throws if no candidate gives a positive area.
	 */
	public CardCoordinate globalCardIntersection(CardCoordinate takedCardCoordinate) {

		List<CardCoordinate> intersections = new ArrayList<CardCoordinate>();
		for (CardCoordinate coord :	durakGame.getTable().getUncovered()) {

			if (cardsIntersection(takedCardCoordinate, coord)
					) {
				if (getRelativeSquare(takedCardCoordinate, coord) > 10)
					intersections.add(coord);
				
			}
		}
		
		CardCoordinate etalonCardCoord = null;
		if (intersections.size() == 0) 
			etalonCardCoord = null;
		else if (intersections.size() == 1){ 

			etalonCardCoord = intersections.get(0);
		}
		else {
			int etalonSquare = 0;
			for (CardCoordinate coord	: intersections) {
				
				AnimatedCard animCard = durakGame.getAnimator().getCardFromAnimated(coord.getCard());
				int curSquare;
				if (animCard == null)
					curSquare = getSquare(takedCardCoordinate, coord);
				else 
					curSquare = getSquare(takedCardCoordinate, animCard.getFinalCardCoordinate());
				if (curSquare > etalonSquare ) {
					etalonSquare = curSquare;
					etalonCardCoord = coord;
				}
			}
			
			if (etalonCardCoord == null)
				throw new RuntimeException("etalonCardCoord = null");
			
		}

		return etalonCardCoord;
	}

	/**
	 * Clears all highlights first, then lights only the first table card whose suit box lies under
	 * the dragged card. Even when nothing matches, the highlights end up cleared.
	 */
	public boolean cardIntersectionWithSign(CardCoordinate takedCardCoordinate) {
		durakGame.getTable().clearLighting();
		for (CardCoordinate cardCoordinate : durakGame.getTable().getTimeVector()) {
			if (signIntersection(takedCardCoordinate, cardCoordinate)) {
				cardCoordinate.signLight();
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any of the four corners of cardCoordinate's suit box (card origin plus the suit
	 * offset, widened by suitSizes index 0 and index 1) lies inside the dragged card's rectangle.
	 */
	public boolean signIntersection(CardCoordinate takedCardCoordinate,
									CardCoordinate cardCoordinate) {
		if (inInterval(cardCoordinate.getX() + getSuitCoordinates()
						.get(0), takedCardCoordinate.getX(), takedCardCoordinate
						.getX() + cardSizes.get(0))) {
			if (inInterval(cardCoordinate.getY() + getSuitCoordinates()
							.get(1), takedCardCoordinate.getY(), takedCardCoordinate
							.getY() + cardSizes.get(1)))
				return true;
		}
		if (inInterval(cardCoordinate.getX() + getSuitCoordinates()
						.get(0) + getSuitSizes().get(0), takedCardCoordinate.getX(),
				takedCardCoordinate.getX() + cardSizes.get(0))) {
			if (inInterval(cardCoordinate.getY() + getSuitCoordinates()
							.get(1), takedCardCoordinate.getY(), takedCardCoordinate
							.getY() + cardSizes.get(1)))
				return true;
		}
		if (inInterval(cardCoordinate.getX() + getSuitCoordinates()
						.get(0), takedCardCoordinate.getX(), takedCardCoordinate
						.getX() + cardSizes.get(0))) {
			if (inInterval(cardCoordinate.getY() + getSuitCoordinates()
							.get(1)
							+ getSuitSizes().get(1), takedCardCoordinate.getY(),
					takedCardCoordinate.getY() + cardSizes.get(1)))
				return true;
		}
		if (inInterval(cardCoordinate.getX() + getSuitCoordinates()
						.get(0) + getSuitSizes().get(0), takedCardCoordinate.getX(),
				takedCardCoordinate.getX() + cardSizes.get(0))) {
			if (inInterval(cardCoordinate.getY() + getSuitCoordinates()
							.get(1)
							+ getSuitSizes().get(1), takedCardCoordinate.getY(),
					takedCardCoordinate.getY() + cardSizes.get(1)))
				return true;
		}
		return false;
	}

	/**
	 * Tests each corner of the dragged card against the other card's rectangle. Both rectangles
	 * are card-sized, so any overlap puts at least one corner inside, and shared edges count too.
	 */
	public boolean cardsIntersection(CardCoordinate takedCardCoordinate,
									 CardCoordinate coord) {

		if (inInterval(takedCardCoordinate.getX(), coord.getX(),
				coord.getX()
						+ durakGame.getCoordsBox().getCardSizes().get(0))) {
			if (inInterval(takedCardCoordinate.getY(), coord.getY(),
					coord.getY()
							+ durakGame.getCoordsBox().getCardSizes().get(1)))
				return true;
		}
		if (inInterval(takedCardCoordinate.getX()
						+ durakGame.getCoordsBox().getCardSizes().get(0),
				coord.getX(),
				coord.getX() + durakGame.getCoordsBox().getCardSizes().get(0))) {
			if (inInterval(takedCardCoordinate.getY(), coord.getY(),
					coord.getY()
							+ durakGame.getCoordsBox().getCardSizes().get(1)))
				return true;
		}
		if (inInterval(takedCardCoordinate.getX(), coord.getX(),
				coord.getX()
						+ durakGame.getCoordsBox().getCardSizes().get(0))) {
			if (inInterval(
					takedCardCoordinate.getY()
							+ durakGame.getCoordsBox().getCardSizes().get(1),
					coord.getY(),
					coord.getY() + durakGame.getCoordsBox().getCardSizes().get(1)))
				return true;
		}
		if (inInterval(takedCardCoordinate.getX()
						+ durakGame.getCoordsBox().getCardSizes().get(0),
				coord.getX(),
				coord.getX() + durakGame.getCoordsBox().getCardSizes().get(0))) {
			if (inInterval(
					takedCardCoordinate.getY()
							+ durakGame.getCoordsBox().getCardSizes().get(1),
					coord.getY(),
					coord.getY() + durakGame.getCoordsBox().getCardSizes().get(1)))
				return true;
		}
		return false;
	}

	/**
	 * Overlap area as an integer percentage of one card's area. Example: card 133x200 = 26600 and
	 * overlap 6000 give 600000 / 26600 = 22.
	 */
	public Integer getRelativeSquare(CardCoordinate takedCardCoordinate,
			CardCoordinate coord) {
		Integer square = getSquare(takedCardCoordinate, coord);
		return (square * 100) /	(durakGame.getCoordsBox().getCardSizes().get(0) * durakGame
				.getCoordsBox().getCardSizes().get(1)) ;
	}

	/**
	 * Overlap width and height are taken from whichever card lies further right or lower. Example:
	 * dragged card at (100, 50), other at (40, 0), card 133x200 gives 73 * 150 = 10950. The
	 * absolute value means cards that do not overlap can still give a positive number, so callers
	 * check cardsIntersection first.
	 */
	public Integer getSquare(CardCoordinate takedCardCoordinate,
			CardCoordinate coord) {
		int x;
		if (takedCardCoordinate.getX() > coord.getX())
			x = coord.getX()
					+ durakGame.getCoordsBox().getCardSizes().get(0)
					- takedCardCoordinate.getX();
		else x = takedCardCoordinate.getX()
				+ durakGame.getCoordsBox().getCardSizes().get(0)
				- coord.getX();
		int y;
		if (takedCardCoordinate.getY() > coord.getY())
			y = coord.getY()
			+ durakGame.getCoordsBox().getCardSizes().get(1)
			- takedCardCoordinate.getY();
		else y = takedCardCoordinate.getY()
				+ durakGame.getCoordsBox().getCardSizes().get(1)
				- coord.getY();

		return Math.abs(x * y);
	}

	public List<Integer> getCardSizes() {
		return cardSizes;
	}

	public List<Integer> getCardLetterSizes() {
		return letterSizes;
	}

	public List<Integer> getSuitSizes() {
		return suitSizes;
	}

	public List<CardCoordinate> getCardsCoords() {
		return cardsCoords;
	}

	/**
	 * Linear search by card equality; throws instead of returning null when the card has no
	 * coordinate.
	 */
	public CardCoordinate getCardCoord(Card card){
		for (CardCoordinate cardCoord	: cardsCoords) {
			if (cardCoord.getCard().equals(card))
				return cardCoord;
		}
		throw new RuntimeException("Card " + card + " for coords " + cardsCoords + " not found");

	}

	/**
	 * Top-left letter offset inside a card, one indent from each edge.
	 */
	public List<Integer> getLetterCoordinates() {
		List<Integer> letterCoords = new ArrayList<Integer>();
		letterCoords.add(SMALL_INDENT);
		letterCoords.add(SMALL_INDENT);
		return letterCoords;
	}

	/**
	 * Mirrored letter offset at the bottom-right corner, one indent in from the card edges.
	 */
	public List<Integer> getRevLetterCoordinates() {
		List<Integer> letterCoords = new ArrayList<Integer>();
		letterCoords.add(cardSizes.get(0) - SMALL_INDENT - letterSizes.get(0));
		letterCoords.add(cardSizes.get(1) - SMALL_INDENT
				- letterSizes.get(1));
		return letterCoords;
	}

	/**
	 * Suit offset inside a card: same x as the letter, directly below it.
	 */
	public List<Integer> getSuitCoordinates() {

		List<Integer> suitCoords = new ArrayList<Integer>();
		suitCoords.add(SMALL_INDENT);

		suitCoords.add(SMALL_INDENT + letterSizes.get(1));
		return suitCoords;
	}

	/**
	 * Mirrored suit offset near the bottom-right, sitting above the mirrored letter.
	 */
	public List<Integer> getRevSuitCoordinates() {
		List<Integer> suitCoords = new ArrayList<Integer>();
		suitCoords.add(cardSizes.get(0) - SMALL_INDENT
				- suitSizes.get(0));

		suitCoords.add(cardSizes.get(1) - SMALL_INDENT
				- suitSizes.get(1) - letterSizes.get(1));
		return suitCoords;
	}

	/**
	 * Opponents split the width into equal columns; y is the name height. Zero opponents throws
	 * ArithmeticException.
	 */
	public List<Integer> getXandYforOpponent(int opponentNumber) {
		List<Integer> coords = new ArrayList<Integer>();
		int x = width / durakGame.getPlayersWheel().getOpponents().size() * opponentNumber;
		coords.add(x);
		coords.add(opponentsNameIndent);
		return coords;
	}

	/**
	 * Centres a card horizontally in the opponent's column; y is half the opponents' strip, minus
	 * half a card width, plus the name height. Example: width 1080, 3 opponents, card 133,
	 * opponent 1 gives 360 + 180 - 66 = 474.
	 */
	public List<Integer> getXandYforCenterAction(int opponentNumber) {
		List<Integer> coords = new ArrayList<Integer>();
		int step = getOpponentStep();
		int x = step * opponentNumber + step / 2 - cardSizes.get(0) / 2;
		coords.add(x);
		coords.add((getOpponentsLine() / 2 - cardSizes.get(0) / 2) + opponentsNameIndent);


		return coords;
	}

	public int getOpponentStep() {
		return width / durakGame.getPlayersWheel().getOpponents().size();
	}

	/**
	 * Card counts below 2 are raised to 2 so that the divisions by (allCardsOfOpponent - 1) never
	 * divide by zero. The x value is added only for one, two or three opponents; with any other
	 * count the list holds just y.
	 */
	public List<Integer> getXandYforOpponentCard(int numCard, int allCardsOfOpponent, int opponentNumber) {
		List<Integer> coords = new ArrayList<Integer>();
		List<Integer> opponentCoord = getXandYforOpponent(opponentNumber);
		int x = 0;
		int y = 0;
		int opponentsQuant = durakGame.getPlayersWheel().getOpponents().size();
		if (allCardsOfOpponent < 2) {
			allCardsOfOpponent = 2;
		}
		if (opponentsQuant	== 1) {
			// Cards too wide for equal slots are spread evenly from the column start to width
			// minus one card.
			if (width / allCardsOfOpponent < cardSizes.get(0)) {
				int step = (width - cardSizes.get(0));
				x = opponentCoord.get(0) + step * numCard
						/ (allCardsOfOpponent - 1);
			} else {
				// Cards fit, so each gets a slot of width / count. In the even case both halves
				// end up centred in their slots. Example: width 1080, 4 cards, card 133 gives slot
				// 270 and half-gap 68, so card 0 is at 68 and card 3 at 1080 - 133 - 68 = 879.
				int step = width;
				if (allCardsOfOpponent % 2 == 0) {

					if (numCard + 1 <= allCardsOfOpponent / 2)
						x = opponentCoord.get(0) + step * numCard
								/ (allCardsOfOpponent) + (width / allCardsOfOpponent - cardSizes
								.get(0)) / 2;
					else
						x = opponentCoord.get(0) + step * (numCard + 1)
								/ (allCardsOfOpponent) - cardSizes.get(0)
								- (width / allCardsOfOpponent - cardSizes
								.get(0)) / 2;
				} else if (numCard == allCardsOfOpponent / 2) {
					// Odd count: the middle card is centred in its slot, left-half cards sit at
					// their slot's left edge and right-half cards end at their slot's right edge.
					x = opponentCoord.get(0) + step * numCard
							/ (allCardsOfOpponent) + (width / allCardsOfOpponent - cardSizes
							.get(0)) / 2;
				} else if (numCard + 1 <= allCardsOfOpponent / 2) {
					x = opponentCoord.get(0) + step * numCard
							/ (allCardsOfOpponent);
				} else
					x = opponentCoord.get(0) + step * (numCard + 1)
							/ (allCardsOfOpponent) - cardSizes.get(0);
			}
			coords.add(x);
		}
		else if (opponentsQuant == 2) {
			// Cards fan across the column minus 9/8 of a card width. Columns after the first are
			// nudged right by 1/8 card; with three opponents the middle one is nudged by 1/16.
			x = (width / durakGame.getPlayersWheel().getOpponents().size())
					- (cardSizes.get(0) * 9 / 8);
			if (opponentNumber == 0)
				x = opponentCoord.get(0) + x * numCard
						/ (allCardsOfOpponent - 1);
			else
				x = opponentCoord.get(0) +  (cardSizes.get(0) / 8)
						+ x * numCard
						/ (allCardsOfOpponent - 1);
			coords.add(x);
		}
		else if (opponentsQuant	== 3) {
			x = (width / durakGame.getPlayersWheel().getOpponents().size())
					- (cardSizes.get(0) * 9 / 8);
			if (opponentNumber == 0)
				x = opponentCoord.get(0) + x * numCard
						/ (allCardsOfOpponent - 1);
			else if (opponentNumber == 1)
				x = opponentCoord.get(0) +  (cardSizes.get(0) / 16)
						+ x * numCard
						/ (allCardsOfOpponent - 1);
			else
				x = opponentCoord.get(0) +  (cardSizes.get(0) / 8)
						+ x * numCard
						/ (allCardsOfOpponent - 1);
			coords.add(x);
		}

		// Cards sit three indents below the opponent's name line.
		y = opponentCoord.get(1) + SMALL_INDENT * 3;
		coords.add(y);
		return coords;
	}

	public List<Integer> getDeckCoords() {
		return deckCoords;
	}

	/**
	 * Lazily builds the sorted list, since the constructor leaves it null.
	 */
	public List<CardCoordinate> getOrderedCardsCoords() {
		if (orderedCardsCoords == null)
			reorderOrderedCardsCoords();
		return orderedCardsCoords;
	}

	public int getUserHandLine() {
		return userHandLine;
	}

	public int getOpponentsLine() {
		return opponentsLine;
	}



	/**
	 * Moves a covering card right by one suitSizes index 0 plus an indent, and adds 0 to 9 px of
	 * random vertical jitter on each call.
	 */
	public List<Integer> getDefenceCardOffset(int x, int y) {
		List<Integer> handsChosenPos = new ArrayList<Integer>();
		handsChosenPos.add(x + suitSizes.get(0) + SMALL_INDENT);
		handsChosenPos.add(new Random().nextInt(10) + y);
		return handsChosenPos;
	}

    public int getDeckStartX() {
        return deckStartX;
    }

    public List<Integer> getRuffCardPos() {
    	return ruffCardPos;
    }

	/**
	 * Lines up one ruff card per player from the right edge, in steps of suit x offset plus suit
	 * width; the last player sits nearest the edge. Example: step 35, 4 players, index 0 gives
	 * width - 140. y is just above the deck, clear of the suit offset.
	 */
	public List<Integer> calculateRuffCardForPlayer(int playerIndex, int allPlayersNum) {
		List<Integer> coords = new ArrayList<Integer>();
		int x = width - ((getSuitCoordinates().get(0) + suitSizes.get(0)) * (allPlayersNum - playerIndex));
		coords.add(x);
		coords.add(deckCoords.get(1) - getSuitCoordinates().get(1) - suitSizes.get(1) - SMALL_INDENT);
		return coords;
	}

	public float getTextSize() {
		return textSize;
	}

	public float getBigTextSize() {
		return bigTextSize;
	}

	/**
	 * Random spot left of the deck and between the opponents' strip and the hand row, with an
	 * angle from 0 to 360 inclusive. Random.nextInt throws if deck x is not positive or
	 * userHandLine does not exceed opponentsLine.
	 */
	public ExtendedCoords addDirtyCoords() {
		Random random = new Random();
		int x_coord = random.nextInt(deckCoords.get(0));
        int y_coord = opponentsLine + random.nextInt(userHandLine - opponentsLine);
		int angle = random.nextInt(361);
		ExtendedCoords coords = new ExtendedCoords(x_coord, y_coord, angle);
			dirtyCoords.add(coords);
		return coords;
	}

	/**
	 * Maps a touch x to an opponent column, or -1. The bounds are strict, so x exactly on a column
	 * edge also gives -1. Example: width 1080, 3 opponents, step 360: x = 400 gives 1, and x = 360
	 * gives -1.
	 */
	public int getOpponentNumberByX(int x) {
		int size = durakGame.getPlayersWheel().getOpponents().size();
		int step = width / size;
		int touchedComp = -1;
		for (int i = 0; i < size; i++) {
			if (x < step * (i + 1) && x > step * i) {
				touchedComp = i;
				break;
			}
		}
		return touchedComp;
	}

	/**
	 * Draws random spots that keep a whole card left of the deck and between the opponents' strip
	 * and the hand row, until one overlaps no uncovered card by more than 10 percent and covers no
	 * suit box. It throws once the attempt counter passes 1000. Each attempt also runs
	 * cardIntersectionWithSign, which clears and may set table highlights.
	 */
	public List<Integer> generateXAndYForAttackCard() {
		List<Integer> coordsBullets = new ArrayList<Integer>();
		int x = 0;
		int y = 0;
		boolean correctCoords = true;
		CoordinatesBox coordsBox = durakGame.getCoordsBox();
        int i = 0;
		do {
			x = (int) Math.round(Math.random()
					* (coordsBox.getDeckCoords().get(0) - coordsBox
					.getCardSizes().get(0)));
			y = (int) Math.round(Math.random()
					* (coordsBox.getUserHandLine() - coordsBox
					.getCardSizes().get(1) - coordsBox
					.getOpponentsLine()) + coordsBox
					.getOpponentsLine());
			correctCoords = !(globalCardIntersection(new CardCoordinate(null, x, y)) != null || cardIntersectionWithSign(new CardCoordinate(null, x, y)));
			i++;
			if (i > 1000)
				break;
		} while (!correctCoords);
		if (i > 1000)
			throw new RuntimeException("Нет места для карты, чтобы положить");
		coordsBullets.add(x);
		coordsBullets.add(y);
		return coordsBullets;
	}

	/**
	 * Extra pip positions relative to a card's top-left, for the value from
	 * card.getBulk().getInt(). Value 2 and any value outside 3 to 10 give an empty list.
	 */
	public List<Coords> generateXsAndYsForBullets(Card card) {

		List<Coords> coordsBullets = new ArrayList<Coords>();
		int suitsNumber = card.getBulk().getInt();

		if (suitsNumber == 2)	{

		}
		else if (suitsNumber == 3)	{
			Coords bulletCoord = null;
			// Single pip centred on the card.
			int x = cardSizes.get(0) / 2 - suitSizes.get(0) / 2;
			int y = cardSizes.get(1) / 2 - suitSizes.get(1) / 2;
			bulletCoord = new Coords(x,y);
			coordsBullets.add(bulletCoord);
		}
		else if (suitsNumber == 4) {
			Coords bulletCoord = null;
			// Two diagonal pips: top-right at the mirrored suit x, and bottom-left at the mirrored
			// suit y.
			int x = getRevSuitCoordinates().get(0);
					int y = getSuitCoordinates().get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);
			x = getSuitCoordinates().get(0);
			y = getRevSuitCoordinates().get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);
		}
		else if (suitsNumber == 5)	{
			Coords bulletCoord = null;
			int x = cardSizes.get(0) / 2 - suitSizes.get(0) / 2;
			int y = cardSizes.get(1) / 2 - suitSizes.get(1) / 2;
			bulletCoord = new Coords(x,y);
			coordsBullets.add(bulletCoord);
			x = getRevSuitCoordinates().get(0);
			y = getSuitCoordinates().get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);
			x = getSuitCoordinates().get(0);
			y = getRevSuitCoordinates().get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);
		}
		else if(suitsNumber == 6) 	{
			Coords bulletCoord = null;
			// Four side pips: left column one and two suit heights below the corner suit, right
			// column one and two suit heights above the mirrored suit.
			int x = getSuitCoordinates().get(0);
			int y = getSuitCoordinates().get(1) +
					suitSizes.get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			x = getSuitCoordinates().get(0);
			y = getSuitCoordinates().get(1) +
					suitSizes.get(1) * 2;
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			x = getRevSuitCoordinates().get(0);
			y = getRevSuitCoordinates().get(1) -
					suitSizes.get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			x = getRevSuitCoordinates().get(0);
			y = getRevSuitCoordinates().get(1) -
					suitSizes.get(1) * 2;
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);
		}
		else if(suitsNumber == 7) 	{

			Coords bulletCoord = null;
			int x = getSuitCoordinates().get(0);
			int y = getSuitCoordinates().get(1) +
					suitSizes.get(1);

			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			x = getSuitCoordinates().get(0);
			y = getSuitCoordinates().get(1) +
					suitSizes.get(1) * 2;
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			x = getRevSuitCoordinates().get(0);
			y = getRevSuitCoordinates().get(1) -
					suitSizes.get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			x = getRevSuitCoordinates().get(0);
			y = getRevSuitCoordinates().get(1) -
					suitSizes.get(1) * 2;
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			// Seventh pip sits one suit height above the card centre.
			x = cardSizes.get(0) / 2 - suitSizes.get(0) / 2;
			y = cardSizes.get(1) / 2 - suitSizes.get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

		}
		else if(suitsNumber == 8) 	{
			Coords bulletCoord = null;
			int x = getSuitCoordinates().get(0);
			int y = getSuitCoordinates().get(1) +
					suitSizes.get(1);
			bulletCoord =  new Coords(x,y);

			coordsBullets.add(bulletCoord);
			x = getSuitCoordinates().get(0);
			y = getSuitCoordinates().get(1) +
					suitSizes.get(1) * 2;
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			x = getRevSuitCoordinates().get(0);
			y = getRevSuitCoordinates().get(1) -
					suitSizes.get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			x = getRevSuitCoordinates().get(0);
			y = getRevSuitCoordinates().get(1) -
					suitSizes.get(1) * 2;
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			x = cardSizes.get(0) / 2 - suitSizes.get(0) / 2;
			y = cardSizes.get(1) / 2 - suitSizes.get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			// Eighth pip starts at the card's vertical centre, under the seventh.
			x = cardSizes.get(0) / 2 - suitSizes.get(0) / 2;
			y = cardSizes.get(1) / 2;
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);
		}
		else if(suitsNumber == 9) 	{
			Coords bulletCoord = null;
			int x = getSuitCoordinates().get(0);
			int y = getSuitCoordinates().get(1) +
					suitSizes.get(1);
			bulletCoord =  new Coords(x,y);

			coordsBullets.add(bulletCoord);
			x = getSuitCoordinates().get(0);
			y = getSuitCoordinates().get(1) +
					suitSizes.get(1) * 2;
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			x = getRevSuitCoordinates().get(0);
			y = getRevSuitCoordinates().get(1) -
					suitSizes.get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			x = getRevSuitCoordinates().get(0);
			y = getRevSuitCoordinates().get(1) -
					suitSizes.get(1) * 2;
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			x = cardSizes.get(0) / 2 - suitSizes.get(0) / 2;
			y = cardSizes.get(1) / 2 - suitSizes.get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			x = cardSizes.get(0) / 2 - suitSizes.get(0) / 2;
			y = cardSizes.get(1) / 2;
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			// Ninth pip continues the centre column one suit height further down.
			x = cardSizes.get(0) / 2 - suitSizes.get(0) / 2;
			y = cardSizes.get(1) / 2 + suitSizes.get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);


		}
		else if(suitsNumber == 10) 	{
			Coords bulletCoord = null;
			int x = getSuitCoordinates().get(0);
			int y = getSuitCoordinates().get(1) +
					suitSizes.get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			x = getSuitCoordinates().get(0);
			y = getSuitCoordinates().get(1) +
					suitSizes.get(1) * 2;
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);

			x = getRevSuitCoordinates().get(0);
			y = getRevSuitCoordinates().get(1) -
					suitSizes.get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);
			x = getRevSuitCoordinates().get(0);
			y = getRevSuitCoordinates().get(1) -
					suitSizes.get(1) * 2;
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);
			x = cardSizes.get(0) / 2 - suitSizes.get(0) / 2;
			y = cardSizes.get(1) / 2 - suitSizes.get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);
			x = cardSizes.get(0) / 2 - suitSizes.get(0) / 2;
			y = cardSizes.get(1) / 2;
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);
			x = cardSizes.get(0) / 2 - suitSizes.get(0) / 2;
			y = cardSizes.get(1) / 2 + suitSizes.get(1);
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);
			// Tenth pip goes two suit heights above the centre, topping the column.
			x = cardSizes.get(0) / 2 - suitSizes.get(0) / 2;
			y = cardSizes.get(1) / 2 - suitSizes.get(1) * 2;
			bulletCoord =  new Coords(x,y);
			coordsBullets.add(bulletCoord);
		}
		return coordsBullets;
	}

	/**
	 * How many cards fit if each shows only one suitSizes index 0 strip.
	 */
	public int getMaxCardsInHand() {
		return width / suitSizes.get(0);
	}

	/**
	 * Horizontal scroll offset subtracted from packed hand positions in reorderUserHand.
	 */
	public int xCardViewer = 0;

	/**
	 * True when width / number of hand cards is narrower than suitSizes index 0. Example: width
	 * 1080 with 40 cards gives 27 < 30. An empty hand returns false and avoids dividing by zero.
	 */
	public boolean cantSeeCardSigns() {
		if (durakGame.getPlayersWheel().getGamer().getHand().getCardsNumber() > 0)
			return width / durakGame.getPlayersWheel().getGamer().getHand().getCardsNumber() < suitSizes.get(0);
		return false;
	}
	public void setxCardViewer(int xCardViewer) {
		this.xCardViewer = xCardViewer;
	}

	public int scrollX = 0;

	/**
	 * Turns a touch x on the scroll bar into the packed hand's offset. The bar position is clamped
	 * to leave one card width at the left and two at the right, then its fraction of the usable
	 * bar scales the hand length (packed span plus one card). The result is capped at how far the
	 * hand overhangs the screen. Example: width 1080, card 133, suit 30, 40 cards, x = 540 gives
	 * fraction 0.5, preX 749 and cap 1365 + 133 - 1080 = 418, so 418 is returned. scrollX keeps
	 * the clamped bar position.
	 */
	public int tranformateStatusbarCoordToXCardView(int x){
		if (x < cardSizes.get(0) ) {
			xCardViewer = 0;
			scrollX = 0;
		}
		else if (x > width - cardSizes.get(0) * 2 ) {
			xCardViewer = width - cardSizes.get(0) * 2;
			scrollX = width - cardSizes.get(0) * 3;
		}
		else {
			xCardViewer = x - cardSizes.get(0);
			scrollX = xCardViewer;
		}
		float real_width = width - cardSizes.get(0) * 2;
		float coeff = (float) xCardViewer / real_width ;
		int offset = (suitSizes.get(0) + SMALL_INDENT) * (durakGame.getPlayersWheel().getGamer().getHand().getCardsNumber() - 1);
		int preX = Math.round((offset + cardSizes.get(0)) * coeff);
		if (preX > (suitSizes.get(0) + SMALL_INDENT) * (durakGame.getPlayersWheel().getGamer().getHand().getCardsNumber() - 1) + cardSizes.get(0) - width)
		    xCardViewer = (suitSizes.get(0) + SMALL_INDENT) * (durakGame.getPlayersWheel().getGamer().getHand().getCardsNumber() - 1) + cardSizes.get(0) - width;
		else
		    xCardViewer = preX;
		return xCardViewer;
	}
	
	/**
	 * Returns scrollX, but any value past width minus one card is replaced by width minus two
	 * cards.
	 */
	public int getScrollX() {
		int correctScrollX = scrollX;
		if (scrollX > width - cardSizes.get(0))
			correctScrollX = width - cardSizes.get(0) * 2;
		return correctScrollX;
	}

	/**
	 * Places modes in rows of seven, spaced half a card height apart around the screen centre.
	 * Indices 0-6 go on the row at 60 percent height and 7-13 on the row 0.4 card height lower.
	 * Rows of three (14-16, 17-19) are centred with a fixed 1.5, 20-26 is the fifth row, and 27-33
	 * sit at 30 percent height. Indices from 34 up get no position. Example: 4 modes, card height
	 * 200: the centre factor is 2, so x runs 340, 440, 540, 640.
	 */
	public void calculateModes(List<String> modes) {

		int startLine = height * 6 / 10;
		int endLine = height * 3 / 10;
		if (modes.size() > 0) {
			modesCoords = new HashMap<String, Coords>();

			float mid_mode	= modes.size() / 2.0f;
			if (mid_mode > 3.5f)
				mid_mode = 3.5f;

			// A single mode is offset down by 0.4 card height from the first row.
			if (modes.size() == 1) 

				modesCoords.put(modes.get(0),
						new Coords(
								(width / 2) - (Math.round(cardSizes
										.get(1) * mid_mode / 2)),
								startLine + (Math.round((cardSizes
										.get(1)) * 0.8f
										/ 2))
										));

			else for (String mode : modes) {

				// indexOf returns the first match, so duplicate names share one position and one
				// map entry.
				if (modes.indexOf(mode) < 7) {

					modesCoords.put(mode,
							new Coords(
									(width / 2)	- (Math.round(cardSizes
											.get(1)	* (mid_mode - modes	.indexOf(mode)) / 2)),
									startLine));
				} else if (modes.indexOf(mode) < 14) {
					modesCoords.put(
							mode,
							new Coords(
									(width / 2) - (Math.round(cardSizes
											.get(1) * (mid_mode - (modes.indexOf(mode) - 7)) / 2)),
									startLine
											+ (Math.round(cardSizes.get(1)
											* 0.8f / 2))));
				} else if (modes.indexOf(mode) < 17) {
					modesCoords.put(
							mode,
							new Coords(
									(width / 2)	- (Math.round(cardSizes
											.get(1)	* (1.5f - (modes.indexOf(mode) - 14)) / 2)),
									startLine
											+ (Math.round((cardSizes.get(1) * 0.8f / 2)) * 2)));
				} else if (modes.indexOf(mode) < 20) {
					modesCoords.put(
							mode,
							new Coords(
									(width / 2)	- (Math.round(cardSizes
											.get(1)	* (1.5f - (modes.indexOf(mode) - 17)) / 2)),
									startLine
											+ (Math.round((cardSizes.get(1) * 0.8f / 2)) * 3)));
				} else if (modes.indexOf(mode) < 27) {
					modesCoords.put(mode,
							new Coords(
									(width / 2)	- (Math.round(cardSizes.get(1)
											* (mid_mode - (modes.indexOf(mode) - 20)) / 2)),
									startLine
											+ (Math.round((cardSizes.get(1) * 0.8f / 2)) * 4)));

				} else if (modes.indexOf(mode) < 34) {
					modesCoords.put(mode,
							new Coords(
									(width / 2)
											- (Math.round(cardSizes.get(1)
											* (mid_mode - (modes.indexOf(mode) - 27)) / 2)),
									endLine));
				}
			}
		}
	}
	
	/**
	 * Returns null for an unknown name; throws NullPointerException if calculateModes never ran
	 * with a non-empty list.
	 */
	public Coords getModesCoord(String modeMode) {
			return modesCoords.get(modeMode);
	}

}
