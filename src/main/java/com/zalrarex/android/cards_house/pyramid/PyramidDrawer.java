/*
 * Draws the pyramid card game onto an Android Canvas each frame and holds the time-based animation
 * state behind it. realDraw is the frame entry point: drawWinOrLose takes over the frame in the
 * WIN or LOSE look, and otherwise the background, the pyramid rows, the deck, cards flying into
 * the deck, coin labels and thrown cards are drawn in that order, with dialogs and the reset
 * loader on top. Each animation stores a start moment in milliseconds, and a helper turns elapsed
 * time into a factor that blends a start value with an end value. loadBitmaps must run before any
 * drawing, because it builds the sub-drawers, layout offsets and prize table that the draw methods
 * read. The methods that change or walk the animation maps and lists are synchronized on this
 * drawer.
 */
package com.zalrarex.android.cards_house.pyramid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.abstracts.ADrawer;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.StringUtilities;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.graphics.AnimatedCard;
import com.zalrarex.android.cards_house.graphics.BgSubDrawer;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.graphics.DialogLongTextSubDrawer;
import com.zalrarex.android.cards_house.graphics.Drawer;
import com.zalrarex.android.cards_house.graphics.FireCardAction;
import com.zalrarex.android.cards_house.graphics.GameDialogSubDrawer;
import com.zalrarex.android.cards_house.graphics.MoneySubDrawer;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PyramidDrawer extends ADrawer {

    /**
     * Persistent store: the constructor and loadBitmaps read shirts, arenas, money, wins and lives
     * from it, and it is passed on to the game dialog.
     */
    public DbLink dbLink;

    /**
     * Built in loadBitmaps; its card sizes drive nearly every coordinate computed in this class.
     */
    public CardSubDrawer cardSubDrawer;

    public BgSubDrawer bgSubDrawer;

    public PyramidGameDialog pyramidGameDialog;

    public PyramidInfoDialog pyramidInfoDialog;

    public MoneySubDrawer moneySubDrawer;

    public Typeface font;

    public Pyramid pyramid;


    /**
     * Card to the moment its throw animation starts; throwCard can set moments up to a few hundred
     * milliseconds in the future to stagger the cards.
     */
    public HashMap<Card, Long> throwedCards = new HashMap<Card, Long>();
    /**
     * Card to the moment it started flying from its pyramid slot to the deck; an entry is dropped
     * once its factor reaches 1.
     */
    public HashMap<Card, Long> addedCards = new HashMap<Card, Long>();
    /**
     * Pyramid-relative start position of each card in addedCards, without drawedPosition added.
     */
    public HashMap<Card, CardCoordinate> addedCardCoordinates = new HashMap<Card, CardCoordinate>();

    /**
     * Screen height divided by the height of one card when seven cards fill the width. Example:
     * width 700 gives card width 100 and card height 100 * 97 / 63 ≈ 153.97, so height 1200 gives
     * about 7.79.
     */
    public float vertKoef;

    /**
     * Offset added to every pyramid-relative card position; set once in loadBitmaps.
     */
    public Coords drawedPosition;

    /**
     * Coin total shown on screen; loaded from dbLink and raised by addCard and startFire.
     */
    public int money;

    public enum PyramidLookEnum {
        NORMAL, WIN, LOSE
    }

    /**
     * NORMAL draws the play field; WIN and LOSE make drawWinOrLose replace it.
     */
    public PyramidLookEnum lookEnum = PyramidLookEnum.NORMAL;

    /**
     * Keys of the pics map filled in loadBitmaps.
     */
    public static String SHIRT = "shirt";

    public static String MONEY = "money";

    public static String LOTTERY = "lottery";

    public static String GREEN_BUTTON = "green_button";

    public static String GREEN_BUTTON_PRESSED = "green_button_pressed";

    public static String RED_BUTTON = "red_button";

    public static String RED_BUTTON_PRESSED = "red_button_pressed";

    public static String SHOP_ICON = "shop_icon_pict";

    public static String SHOP_ICON_INV = "shop_icon_inv_pict";

    /**
     * Set by startFire so that drawRotatedDeck starts the fire sequence only once.
     */
    public boolean fireStarted = false;

    /**
     * True only while drawFiringCards walks firingCards.
     */
    public boolean firingCardsDrawing = false;

    /**
     * When true, drawWin also draws the end board.
     */
    public boolean endFiring;

    /**
     * Each card's animation with source, destination and start moment; drawRotatedDeck replaces it
     * with an empty map when the fire sequence starts.
     */
    public HashMap<Card, AnimatedCard> firingCards;

    /**
     * Destination of each thrown card; getThrowedCardCoords blends from (0, 0) to it.
     */
    public HashMap<Card, Coords> throwCoords;

    /**
     * Coin prize indexed by the size of the main card line; generatePrizes fills 32 entries,
     * indices 0 to 31.
     */
    public List<Integer> prizeByNumberInLine;

    /**
     * Index of the next win prize; getWinPrize shifts it by two, and startFire increments it.
     */
    public int winPrize = 0;

    public long startFireMoment;

    /**
     * drawWin draws only while this is MOVING.
     */
    public WinAnimationEnum winAnimationEnum;

    /**
     * Top-left corner that centres one card on the screen; also the pivot target of the win
     * rotation.
     */
    public Coords movingAnimationCoords;

    /**
     * Card size at the end of the lose zoom, computed by loseGame.
     */
    public Coords destCardSizes;

    /**
     * Background cell sizes blended in drawLose; both are 0 until loseGame sets them.
     */
    public int srcCellSize = 0;

    public int destCellSize = 0;

    /**
     * Start of the red fade read by getRedCurtainK; set by startRedCurtain.
     */
    public long redCurtainStartMoment;

    public int numberOfCardsInDeck;

    /**
     * Text size of one tenth of the screen width.
     */
    public int moneyTextSize;

    /**
     * Choose the pressed or normal button bitmaps in drawEndGameMenu.
     */
    public boolean greenButtonPressed;

    public boolean redButtonPressed;

    public boolean drawGameDialog = false;

    public boolean redCurtainIsOn = false;

    public boolean addWinMoney = false;

    /**
     * Set by the game dialog's info and cleared by the info dialog's ok.
     */
    public boolean showInstruction = false;

    /**
     * Wins still needed before the lottery; 0 switches the end-board caption and hides the red
     * button after a win.
     */
    public int winsBeforeLotteryNum;

    /**
     * Unlocked cards that realDraw covers with a translucent red rectangle.
     */
    public List<Card> touchedCards;

    public enum WinAnimationEnum {
        MOVING, ROTATING, END
    }

    /**
     * Floating coin-gain labels; each is removed once its own animation factor reaches 1.
     */
    public List<AddedMoney> addedMoneys;

    /**
     * Lottery caption built on first use; the empty string means it has not been built yet.
     */
    public String farCaption = "";

    /**
     * The pyramid field must be set before loadBitmaps, which reads the pyramid's levels, sound
     * player and cards.
     */
    public PyramidDrawer(Context context, int width, int height, Pyramid pyramid, CardSubDrawer.DeckContentEnum deckContent) {
        super(context, width, height, pyramid, deckContent);
        dbLink = new DbLink(context);
        this.pyramid = pyramid;
        loadBitmaps();
        int winsBeforeLottery = dbLink.getWinsBeforeLottery(Main.GameEnum.PYRAMID);
        int winsNow = dbLink.getPyramidWinsNow();
        // Example: 5 wins needed and 2 recorded gives 3 more wins to go.
        winsBeforeLotteryNum = winsBeforeLottery - winsNow;
        touchedCards = new ArrayList<Card>();
    }

    public DbLink getDbLink() {
        return dbLink;
    }

    public void exit() {
        pyramid.getContext().kill_me();
    }

    /**
     * Index n is the main-line size passed in by addCard, so lines of 0 or 1 pay nothing;
     * getWinPrize reads index i + 2. An index past 31 makes List.get throw
     * IndexOutOfBoundsException.
     */
    public void generatePrizes() {
        prizeByNumberInLine = new ArrayList<Integer>();
        prizeByNumberInLine.add(0);
        prizeByNumberInLine.add(0);
        prizeByNumberInLine.add(1);
        prizeByNumberInLine.add(2);
        prizeByNumberInLine.add(3);
        prizeByNumberInLine.add(5);
        prizeByNumberInLine.add(7);
        prizeByNumberInLine.add(9);
        prizeByNumberInLine.add(12);
        prizeByNumberInLine.add(15);
        prizeByNumberInLine.add(18);
        prizeByNumberInLine.add(22);
        prizeByNumberInLine.add(26);
        prizeByNumberInLine.add(30);
        prizeByNumberInLine.add(35);
        prizeByNumberInLine.add(40);
        prizeByNumberInLine.add(45);
        prizeByNumberInLine.add(51);
        prizeByNumberInLine.add(57);
        prizeByNumberInLine.add(63);
        prizeByNumberInLine.add(70);
        prizeByNumberInLine.add(77);
        prizeByNumberInLine.add(64);
        prizeByNumberInLine.add(72);
        prizeByNumberInLine.add(80);
        prizeByNumberInLine.add(88);
        prizeByNumberInLine.add(97);
        prizeByNumberInLine.add(106);
        prizeByNumberInLine.add(115);
        prizeByNumberInLine.add(125);
        prizeByNumberInLine.add(135);
        prizeByNumberInLine.add(145);
    }

    /**
     * Returns the map untouched; this drawer adds its bitmaps directly in loadBitmaps.
     */
    @Override
    public HashMap<String, Bitmap> putPics(HashMap<String, Bitmap> pics) {
        return pics;
    }

    /**
     * Builds one frame. The order fixes the stacking: pyramid, deck, cards flying in, money, coin
     * labels, then thrown cards, so later items cover earlier ones.
     */
    @Override
    public void realDraw(Canvas canvas) {
        boolean result = drawWinOrLose(canvas);

        // In the WIN or LOSE look the play field is skipped, but the dialogs and the reset loader
        // below are still drawn.
        if (result == false) {
            bgSubDrawer.drawBg(canvas);

            Paint paint = new Paint();

            Paint touchedCardPaint = new Paint();
            touchedCardPaint.setColor(Drawer.getRedColor());
            touchedCardPaint.setAlpha(100);

            boolean hasCardForTurn = false;

            // Row and column come from indexOf, so each card is placed by its first occurrence in
            // the lists.
            for (List<Card> l : pyramid.cardsPyramid) {
                for (Card c : l) {
                    int hNum = l.indexOf(c);
                    int vNum = pyramid.cardsPyramid.indexOf(l);
                    Coords coords = getCardCoordsForCard(hNum, vNum, l.size());
                    // Only LOCKED cards (face down) and UNLOCKED cards (face up) are drawn; cards
                    // in any other state leave their slot empty.
                    if (pyramid.booleanCardsPyramid.get(vNum).get(hNum).equals(Pyramid.PyramidCardStateEnum.LOCKED)) {
                        cardSubDrawer.drawFlippedCard(canvas, coords.getX() + drawedPosition.getX(), coords.getY() + drawedPosition.getY());
                    } else if (pyramid.booleanCardsPyramid.get(vNum).get(hNum).equals(Pyramid.PyramidCardStateEnum.UNLOCKED)) {
                        // While cards are being beaten, a card the input controller finds near the
                        // main card is drawn highlighted, and hasCardForTurn tells drawDeck not to
                        // highlight the deck card as well.
                        if (pyramid.isBeatingCards() && ((InputPyramidController) pyramid.display.inputController).cardIsNearToMain(c)) {
                            cardSubDrawer.drawCard(canvas, c, coords.getX() + drawedPosition.getX(), coords.getY() + drawedPosition.getY(), true);
                            hasCardForTurn = true;
                        } else {
                            cardSubDrawer.drawCard(canvas, c, coords.getX() + drawedPosition.getX(), coords.getY() + drawedPosition.getY(), false);
                            // The touched-card red overlay applies only to cards that are not
                            // highlighted.
                            if (touchedCards.contains(c)) {
                                Game.getCanvas(canvas).drawRect(coords.getX() + drawedPosition.getX(), coords.getY() + drawedPosition.getY(), coords.getX() + drawedPosition.getX() + cardSubDrawer.getCardSizes().getX(), coords.getY() + drawedPosition.getY() + cardSubDrawer.getCardSizes().getY(), touchedCardPaint);
                            }
                        }
                    }
                }
            }

            drawDeck(canvas, 0, 0, hasCardForTurn);

            // While cards are still flying into the deck, the deck slot is covered with the last
            // main-line card that is not in flight. If every main-line card is in flight, the card
            // at index 0 is kept.
            if (addedCards.size() > 0 && pyramid.getLastCardInLine() != null) {
                Card bugCard = pyramid.getMainCardsLine().get(0);

                for (int i = 0; i < pyramid.getMainCardsLine().size(); i++) {
                    if (!addedCards.keySet().contains(pyramid.getMainCardsLine().get(i))) {
                        bugCard = pyramid.getMainCardsLine().get(i);
                    }
                }

                // Drawn over the card that drawDeck put at the same deck position.
                cardSubDrawer.drawCard(canvas, bugCard, getDeckCoords().getX(), getDeckCoords().getY(), false);
            }

            drawAddedCards(canvas);

            drawMoney(canvas);

            drawAddedMoneys(canvas);

            drawThrowedCards(canvas);

        }

        if (drawGameDialog) {
            pyramidGameDialog.drawDialog(canvas);
        }

        if (showInstruction) {
            pyramidInfoDialog.drawDialog(canvas, context.getString(R.string.instruction));
        }

        pyramid.resetLoader.draw(canvas);
    }

    @Override
    public void loadBitmaps() {
        // get(0) throws if no shirt is unlocked, so at least one must be stored.
        List<Drawer.ShirtEnum> unlShirts = dbLink.getUnlockedShirts();
        Drawer.ShirtEnum shirt = unlShirts.get(0);

        if (unlShirts.size() > 1) {
            shirt = unlShirts.get(new Random().nextInt(unlShirts.size()));
        }

        // Seven cards fit across the width, and 97 / 63 is the card's height-to-width ratio used
        // to get vertKoef.
        float cardSize = width / 7.0f;
        float maxHeight = cardSize * 97 / 63;
        vertKoef = height / maxHeight;
        cardSubDrawer = new CardSubDrawer(context, width, height, CardSubDrawer.DeckContentEnum.BIG, vertKoef, CardSubDrawer.ScaleDimensionEnum.HEIGHT, shirt);
        List<Drawer.ArenaEnum> unlArenas = dbLink.getUnlockedArenas();
        // The arena is picked at random and needs at least one unlocked entry; its cell size is
        // two card widths.
        bgSubDrawer = new BgSubDrawer(context, width, height, unlArenas.get(new Random().nextInt(unlArenas.size())), cardSubDrawer.getCardSizes().getX() * 2, null);
        money = dbLink.getGameMoney();
        pics.put(SHIRT, loadAndRescale(R.drawable.shirt_red, cardSubDrawer.getCardSizes().getX(), cardSubDrawer.getCardSizes().getY()).getBitmap());
        pics.put(MONEY, loadAndRescale(R.drawable.coins, cardSubDrawer.getCardSizes().getX()/2, cardSubDrawer.getCardSizes().getX()/2).getBitmap());

        pics.put(LOTTERY, loadAndRescale(R.drawable.lottery, width * 9 / 10, height * 9 / 40).getBitmap());
        pics.put(GREEN_BUTTON, loadAndRescale(R.drawable.btn_green_nrm, width / 3, height/10).getBitmap());
        pics.put(GREEN_BUTTON_PRESSED, loadAndRescale(R.drawable.btn_green_prs, width / 3, height/10).getBitmap());
        pics.put(RED_BUTTON, loadAndRescale(R.drawable.btn_red_nrm, width / 3, height/10).getBitmap());
        pics.put(RED_BUTTON_PRESSED, loadAndRescale(R.drawable.btn_red_prs, width / 3, height/10).getBitmap());

        // width * 3 / 22 is integer arithmetic before Math.round. Example: width 720 gives 98.
        pics.put(SHOP_ICON, loadAndRescale(R.drawable.mm_shop, Math.round(width * 3 / 22), Math.round(width * 3 / 22) ).getBitmap());
        pics.put(SHOP_ICON_INV, loadAndRescale(R.drawable.mm_shop_inv, Math.round(width * 3 / 22), Math.round(width * 3 / 22) ).getBitmap());

        Coords c = getCardCoordsForCard(0, pyramid.NUMBER_OF_LEVELS, pyramid.NUMBER_OF_LEVELS);
        int x = 0;
        // Rows sit at (vNum - 1) card heights below this y, so row NUMBER_OF_LEVELS - 1 ends at
        // the bottom edge. Example: 7 levels, card height 150, height 1200 gives y 300; row 6
        // starts at 300 + 750 = 1050 and ends at 1200.
        int y = height - cardSubDrawer.getCardSizes().getY() * ( pyramid.NUMBER_OF_LEVELS - 1);
        drawedPosition = new Coords(x, y);

        throwCoords = new HashMap<Card, Coords>();

        addedMoneys = new ArrayList<AddedMoney>();

        generatePrizes();

        // Half a card back from the screen centre, so a card drawn here is centred.
        int movingAnimationX = width / 2 - cardSubDrawer.cardSizes.getX() / 2;
        int movingAnimationY = height / 2 - cardSubDrawer.cardSizes.getY() / 2;
        movingAnimationCoords = new Coords(movingAnimationX, movingAnimationY);

        pyramidGameDialog = new PyramidGameDialog(context, width, height, pyramid.soundPleer, dbLink);

        Typeface tFace = Typeface.createFromAsset(context.getAssets(), "cardhouser.ttf");
        font = Typeface.create(tFace, Typeface.NORMAL);

        moneyTextSize = width / 10;

        moneySubDrawer = new MoneySubDrawer(context, width, height, cardSubDrawer.getCardSizes().getX() / 2);

        List<String> text = new ArrayList<String>();
        text.add(context.getString(R.string.pyramid_info_1));
        text.add(context.getString(R.string.pyramid_info_2));
        text.add(context.getString(R.string.pyramid_info_3));
        pyramidInfoDialog = new PyramidInfoDialog(context, width, height, text, pyramid.soundPleer);

        // Copies the stored lives for this game into the dialog, which the end board reads through
        // lifesSubdrawer.
        pyramidGameDialog.setGameLifes(dbLink.getGameLifes(Main.GameEnum.PYRAMID));
    }

    @Override
    public void updateMoney() {
    }

    /**
     * Fans face-down cards diagonally from (x, y), then draws the top card at the deck position.
     * It is highlighted only while beating and when no pyramid card was highlighted (p false).
     * Nothing is drawn when the main line has no last card.
     */
    public void drawDeck(Canvas canvas, int x, int y, boolean p) {
        if (pyramid.getLastCardInLine() != null) {
            for (int i = 0; i < getVisibleNumberOfCards(); i++) {
                Coords c = getVisibleCardCoords(i);
                cardSubDrawer.drawFlippedCard(canvas, c.getX() + x, c.getY() + y);
            }
            if (pyramid.isBeatingCards() && !p) {
                cardSubDrawer.drawCard(canvas, pyramid.getLastCardInLine(), getDeckCoords().getX() + x, getDeckCoords().getY() + y, true);
            } else {
                cardSubDrawer.drawCard(canvas, pyramid.getLastCardInLine(), getDeckCoords().getX() + x, getDeckCoords().getY() + y, false);
            }
        }
    }

    public int getVisibleNumberOfCards() {
        // Never below 1, so getVisibleCardCoords cannot divide by zero and an empty deck still
        // shows one backing card.
        return (pyramid.getNumberOfCardsInDeck() > 0) ? pyramid.getNumberOfCardsInDeck() : 1;
    }

    /**
     * Spreads index i along the default deck offset. Example: card width 90 gives an offset of
     * (30, 30); with 3 cards, i = 0, 1, 2 give 0, 10 and 20 on each axis after integer division.
     */
    public Coords getVisibleCardCoords(int i) {
        return new Coords(getDefaultDeckCoords().getX() * i / getVisibleNumberOfCards(), getDefaultDeckCoords().getY() * i / getVisibleNumberOfCards());
    }

    /**
     * Returns true when the WIN or LOSE screen replaced the play field for this frame.
     */
    public boolean drawWinOrLose(Canvas canvas) {
        if (lookEnum.equals(PyramidLookEnum.WIN)) {
            drawWin(canvas);
            drawAddedMoneys(canvas);
            drawMoney(canvas);
        }
        if (lookEnum.equals(PyramidLookEnum.LOSE)) {
            drawLose(canvas);
        }
        return lookEnum.equals(PyramidLookEnum.WIN) || lookEnum.equals(PyramidLookEnum.LOSE);
    }

    /**
     * Zooms the remaining pyramid so that its rows up to getFinalLevel fill the height. Position,
     * card size and background cell size are blended by getMovingAnimationK while a red layer
     * fades in, and the red curtain then covers everything.
     */
    public void drawLose(Canvas canvas) {
        // The background is shifted to the left edge of the leftmost card in the final level.
        int x = getCardCoordsForCard(0, getFinalLevel(), pyramid.cardsPyramid.get(getFinalLevel()).size()).getX();
        bgSubDrawer.drawBg(canvas, x, 0, Math.round(srcCellSize * (1.0f - getMovingAnimationK()) + destCellSize * getMovingAnimationK()));
        Paint paint = new Paint();
        paint.setColor(Drawer.getRedColor());
        paint.setAlpha(Math.round(255 * getMovingAnimationK()));
        Game.getCanvas(canvas).drawRect(0, 0, width, height, paint);
        for (List<Card> c : pyramid.cardsPyramid) {
            for (Card card : c) {
                int hNum = c.indexOf(card);
                int vNum = pyramid.cardsPyramid.indexOf(c);
                Coords finalCoords = getFinalCardCoordsForCard(hNum, vNum, c.size());
                Coords coords = getCardCoordsForCard(hNum, vNum, c.size());
                if (pyramid.booleanCardsPyramid.get(vNum).get(hNum).equals(Pyramid.PyramidCardStateEnum.LOCKED)) {
                    // The vertical drawedPosition term fades out with the factor, so at the end
                    // cards sit at their final coordinates from the top edge, while the horizontal
                    // offset stays.
                    cardSubDrawer.drawFlippedSizedOriginalCard(canvas, Math.round(coords.getX() * (1.0f - getMovingAnimationK()) + finalCoords.getX() * getMovingAnimationK()) + drawedPosition.getX(), Math.round(coords.getY() * (1.0f - getMovingAnimationK()) + finalCoords.getY() * getMovingAnimationK() + drawedPosition.getY() * (1.0f - getMovingAnimationK())), Math.round(cardSubDrawer.getCardSizes().getX() * (1.0f - getMovingAnimationK()) + destCardSizes.getX() * getMovingAnimationK()), Math.round(cardSubDrawer.getCardSizes().getY() * (1.0f - getMovingAnimationK()) + destCardSizes.getY() * getMovingAnimationK()));
                } else if (pyramid.booleanCardsPyramid.get(vNum).get(hNum).equals(Pyramid.PyramidCardStateEnum.UNLOCKED)) {
                    // Scale of the current blended card width to the normal width. Example: width
                    // 100 blending to 180 at factor 0.5 gives 140 / 100 = 1.4.
                    float k = (cardSubDrawer.getCardSizes().getX() * (1.0f - getMovingAnimationK()) + destCardSizes.getX() * getMovingAnimationK()) / cardSubDrawer.getCardSizes().getX();
                    cardSubDrawer.drawOriginalCard(canvas, card,  Math.round(coords.getX() * (1.0f - getMovingAnimationK()) + finalCoords.getX() * getMovingAnimationK()) + drawedPosition.getX(), Math.round(coords.getY() * (1.0f - getMovingAnimationK()) + finalCoords.getY() * getMovingAnimationK() + drawedPosition.getY() * (1.0f - getMovingAnimationK())), k);
                }
            }
        }

        if (redCurtainIsOn) {
            Paint p = new Paint();
            p.setColor(Drawer.getRedColor());
            p.setAlpha(Math.round(255 * getRedCurtainK()));
            Game.getCanvas(canvas).drawRect(0, 0, width, height, p);
            // The factor is clamped, so it equals 1 exactly once the curtain time has passed, and
            // only then is the end board drawn.
            if (getRedCurtainK() == 1.0f) {
                drawEndBoard(canvas);
            }
        }
    }

    /**
     * While MOVING, scrolls the background, fades in a green layer and spins the deck toward the
     * screen centre; the end board appears once endFiring is set.
     */
    public void drawWin(Canvas canvas) {
        if (winAnimationEnum.equals(WinAnimationEnum.MOVING)) {
            int x = Math.round(movingAnimationCoords.getX() * getMovingAnimationK());
            int y = Math.round(movingAnimationCoords.getY() * getMovingAnimationK());
            // These three arenas are drawn without the scrolling offset.
            if (bgSubDrawer.bg == Drawer.ArenaEnum.CARPET || bgSubDrawer.bg == Drawer.ArenaEnum.WATER || bgSubDrawer.bg == Drawer.ArenaEnum.WOOD) {
                bgSubDrawer.drawBg(canvas);
            } else {
                bgSubDrawer.drawBg(canvas, x, y, bgSubDrawer.getCellSize());
            }
            Paint paint = new Paint();
            paint.setColor(Drawer.getGreenColor());
            paint.setAlpha(Math.round(255 * getMovingAnimationK()));
            Game.getCanvas(canvas).drawRect(0, 0, width, height, paint);
            // full spin angle is 360 * PI degrees
            drawRotatedDeck(canvas, 1130.9733552923256 * getRotatingAnimationK());
            if (endFiring) {
                drawEndBoard(canvas);
            }
        }
    }

    public void drawEndBoard(Canvas canvas) {
        String s;
        if (lookEnum == PyramidLookEnum.WIN) {
            s = context.getString(R.string.pyramid_win);
        } else {
            s = context.getString(R.string.pyramid_lose);
        }

        Paint p = new Paint();
        StringUtilities.setTextSize(p, width/7);
        p.setTypeface(font);
        if (lookEnum == PyramidLookEnum.WIN) {
            p.setColor(Color.YELLOW);
        }
        // Centred horizontally at one fifth of the height.
        Game.getCanvas(canvas).drawText(s, width/2 - p.measureText(s)/2, height/5, p);

        // Saved lives are drawn 1.5 text heights below the title.
        pyramidGameDialog.lifesSubdrawer.drawSavedLifes(canvas, new Coords(width/2, height/5 + Math.round(1.5f * StringUtilities.getTextHeight(s, p))));

        drawStatistics(canvas);

        if (lookEnum == PyramidLookEnum.WIN) {
            Paint fP = new Paint();
            fP.setTypeface(font);
            StringUtilities.setTextSize(fP, width/13);
            fP.setColor(Color.BLACK);
            int y = height * 5 / 9;

            if (farCaption.equals("")) {
                // getWinsVariantByNum picks the word form that matches the number of wins.
                farCaption = context.getResources().getString(R.string.part_far) + " " + winsBeforeLotteryNum + " " + getWinsVariantByNum(winsBeforeLotteryNum) + " " + context.getResources().getString(R.string.and_will_be);
                // With no wins left the countdown text is replaced by a different caption.
                if (winsBeforeLotteryNum == 0) {
                    farCaption = context.getResources().getString(R.string.there_it_is);
                }
            }

            Game.getCanvas(canvas).drawText(farCaption, width/2 - fP.measureText(farCaption)/2, y, fP);

            Game.getCanvas(canvas).drawBitmap(pics.get(LOTTERY), width/2 - pics.get(LOTTERY).getWidth()/2, y, fP);
        }

        // drawEndBoard is reached only from drawLose and drawWin, so in those calls this menu is
        // always drawn.
        if (lookEnum == PyramidLookEnum.WIN || lookEnum == PyramidLookEnum.LOSE) {
            drawEndGameMenu(canvas);
        }
    }

    /**
     * Three rows (cards out, chains, money collected): labels start at one tenth of the width and
     * values end at nine tenths. Each row is 1.5 heights of the chains label below the previous
     * one.
     */
    public void drawStatistics(Canvas canvas) {
        Paint p = new Paint();
        p.setTypeface(font);
        StringUtilities.setTextSize(p, width/15);
        p.setColor(Color.BLACK);

        Game.getCanvas(canvas).drawText(context.getString(R.string.pyramid_cards_out), width/10, height * 2 / 5, p);
        Game.getCanvas(canvas).drawText(String.valueOf(pyramid.getCardsOut()), width * 9 / 10 - p.measureText(String.valueOf(pyramid.getCardsOut())), height * 2 / 5, p);

        Game.getCanvas(canvas).drawText(context.getString(R.string.pyramid_chains), width/10, height * 2 / 5 + Math.round(1.5f * StringUtilities.getTextHeight(context.getString(R.string.pyramid_chains), p)), p);
        Game.getCanvas(canvas).drawText(String.valueOf(pyramid.getChains()), width * 9 / 10 - p.measureText(String.valueOf(pyramid.getChains())), height * 2 / 5 + Math.round(1.5f * StringUtilities.getTextHeight(context.getString(R.string.pyramid_chains), p)), p);

        Game.getCanvas(canvas).drawText(context.getString(R.string.pyramid_money_collected), width/10, height * 2 / 5 + Math.round(3.0f * StringUtilities.getTextHeight(context.getString(R.string.pyramid_chains), p)), p);
        Game.getCanvas(canvas).drawText(String.valueOf(pyramid.getMoneyCollected()), width * 9 / 10 - p.measureText(String.valueOf(pyramid.getMoneyCollected())), height * 2 / 5 + Math.round(3.0f * StringUtilities.getTextHeight(context.getString(R.string.pyramid_chains), p)), p);
    }

    /**
     * One line of text at six sevenths of the height, centred horizontally.
     */
    public void drawStartLottery(Canvas canvas) {
        String s = "Ура! Лотерея!";
        Paint p = new Paint();
        StringUtilities.setTextSize(p, width/10);
        p.setTypeface(font);
        Game.getCanvas(canvas).drawText(s, width/2 - p.measureText(s)/2, height * 6 / 7, p);
    }

    /**
     * The green slot right of centre holds the lottery button after a win, the another-game button
     * after a loss with lives left, or a round shop icon after a loss without lives. The red
     * enough button sits on the left.
     */
    public void drawEndGameMenu(Canvas canvas) {
        Paint strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);

        Paint textPaint = new Paint();
        textPaint.setTypeface(font);
        StringUtilities.setTextSize(textPaint, width/13);

        if (lookEnum == PyramidLookEnum.WIN) {
            Paint rectPaint = new Paint();
            rectPaint.setColor(Drawer.getGreenColor());
            Bitmap greenButton;
            if (greenButtonPressed) {
                greenButton = pics.get(GREEN_BUTTON_PRESSED);
            } else {
                greenButton = pics.get(GREEN_BUTTON);
            }
            Game.getCanvas(canvas).drawBitmap(greenButton, width/2 + width / 18, height * 8 / 10, rectPaint);
            StringUtilities.setTextSize(textPaint, width/15);
            String s = context.getString(R.string.lottery);
            Game.getCanvas(canvas).drawText(s, width/2 + width / 18 + greenButton.getWidth()/2 - textPaint.measureText(s)/2, height * 8.5f / 10 + StringUtilities.getTextHeight(s, textPaint) / 2, textPaint);
        } else {
            if (pyramid.hasGameLifes()) {
                Paint greenPaint = new Paint();
                greenPaint.setColor(Drawer.getGreenColor());
                Bitmap greenButton;
                if (greenButtonPressed) {
                    greenButton = pics.get(GREEN_BUTTON_PRESSED);
                } else {
                    greenButton = pics.get(GREEN_BUTTON);
                }
                Game.getCanvas(canvas).drawBitmap(greenButton, width/2 + width / 18, height * 8 / 10, greenPaint);
                String ends = context.getString(R.string.end_game_button_another);
                Game.getCanvas(canvas).drawText(ends, width/2 + width / 18 + greenButton.getWidth()/2 - textPaint.measureText(ends)/2, height * 8.5f / 10 + StringUtilities.getTextHeight(ends, textPaint) / 2, textPaint);
            } else {
                Paint fillPaint = new Paint();
                fillPaint.setColor(Color.WHITE);
                Paint strokePaintin = new Paint();
                strokePaintin.setColor(Color.BLACK);
                strokePaintin.setStyle(Paint.Style.STROKE);
                strokePaintin.setStrokeWidth(1);
                String shoppicString = SHOP_ICON;
                if (greenButtonPressed) {
                    shoppicString = SHOP_ICON_INV;
                    fillPaint.setColor(Color.BLACK);
                    strokePaintin.setColor(Color.WHITE);
                }
                // The circle is centred where the green button bitmap would be, so the shop icon
                // takes that slot.
                int circleX = width/2 + width / 18 + pics.get(GREEN_BUTTON).getWidth()/2;
                int circleY = height * 8 / 10 + pics.get(GREEN_BUTTON).getHeight()/2;
                int radius = Math.round(width / 8.75f);
                Game.getCanvas(canvas).drawCircle(circleX, circleY, radius, fillPaint);
                Game.getCanvas(canvas).drawCircle(circleX, circleY, radius, strokePaintin);
                // Both icons are scaled to the same size in loadBitmaps, so centring with
                // SHOP_ICON's size also fits SHOP_ICON_INV.
                Game.getCanvas(canvas).drawBitmap(pics.get(shoppicString), circleX - pics.get(SHOP_ICON).getWidth()/2, circleY - pics.get(SHOP_ICON).getHeight()/2, fillPaint);

                fillPaint.setColor(Color.WHITE);
                strokePaintin.setColor(Color.BLACK);
            }
        }

        // After a win with no wins left before the lottery, the red button is hidden and only the
        // lottery button remains.
        if (lookEnum == PyramidLookEnum.LOSE || winsBeforeLotteryNum > 0) {
            Paint redPaint = new Paint();
            redPaint.setColor(Drawer.getRedColor());
            Bitmap redButton;
            if (redButtonPressed) {
                redButton = pics.get(RED_BUTTON_PRESSED);
            } else {
                redButton = pics.get(RED_BUTTON);
            }
            Game.getCanvas(canvas).drawBitmap(redButton, width/9, height * 8 / 10, redPaint);
            String exits = context.getString(R.string.end_game_button_enough);
            Game.getCanvas(canvas).drawText(exits, width/9 + redButton.getWidth()/2 - textPaint.measureText(exits)/2, height * 8.5f / 10 + StringUtilities.getTextHeight(exits, textPaint) / 2, textPaint);
        }
    }

    public String getLeftVariantByNum(int num) {
        // Numbers ending in 1 but not in 11 get left_1. Example: 21 gives left_1; 11 and 5 give
        // left_0.
        return (num % 10 == 1 && num % 100 != 11) ? context.getResources().getString(R.string.left_1) : context.getResources().getString(R.string.left_0);
    }

    public String getWinsVariantByNum(int num) {
        // Checks the last two digits first: 5 to 20 give wins_3, then a last digit of 1 gives
        // wins_1, 2 to 4 give wins_2, and anything else gives wins_3. Example: 3 gives wins_2, 12
        // gives wins_3, 21 gives wins_1. Negative numbers end in wins_3 because Java's % keeps the
        // sign.
        return (num % 100 > 4 && num % 100 < 21)? context.getResources().getString(R.string.wins_3) :( (num % 10 == 1) ? context.getResources().getString(R.string.wins_1) : ( (num % 10 > 1 && num % 10 < 5) ? context.getResources().getString(R.string.wins_2) : context.getResources().getString(R.string.wins_3)));
    }

    synchronized public void drawRotatedDeck(Canvas canvas, double angle) {
        Path way = new Path();
        way.moveTo(getDeckCoords().getX(), getDeckCoords().getY());
        way.lineTo(getDeckCoords().getX() + cardSubDrawer.getCardSizes().getX() + movingAnimationCoords.getX() * getRotatingAnimationK(), getDeckCoords().getY() + movingAnimationCoords.getY() * getRotatingAnimationK());
        way.lineTo(getDeckCoords().getX() + cardSubDrawer.getCardSizes().getX() + movingAnimationCoords.getX() * getRotatingAnimationK(), getDeckCoords().getY() + cardSubDrawer.getCardSizes().getY() + movingAnimationCoords.getY() * getRotatingAnimationK());
        way.lineTo(getDeckCoords().getX() + movingAnimationCoords.getX() * getRotatingAnimationK(), getDeckCoords().getY() + cardSubDrawer.getCardSizes().getY() + movingAnimationCoords.getY() * getRotatingAnimationK());
        way.lineTo(getDeckCoords().getX() + movingAnimationCoords.getX() * getRotatingAnimationK(), getDeckCoords().getY() + movingAnimationCoords.getY() * getRotatingAnimationK());

        Game.getCanvas(canvas).save();

        // The pivot moves with the moving factor toward movingAnimationCoords, and the deck is
        // offset by half a card from that pivot so it turns about its own middle.
        Game.getCanvas(canvas).rotate((float)angle, movingAnimationCoords.getX() * getMovingAnimationK(), movingAnimationCoords.getY() * getMovingAnimationK());
        if (pyramid.mainCardsLine.size() > 0) {
            drawDeck(canvas, Math.round(movingAnimationCoords.getX() * getMovingAnimationK()) - cardSubDrawer.getCardSizes().getX() / 2, Math.round(movingAnimationCoords.getY() * getMovingAnimationK()) - cardSubDrawer.getCardSizes().getY() / 2, false);
        }
        Game.getCanvas(canvas).restore();

        // Once the move is complete the fire sequence starts once, and firingCards is replaced
        // with an empty map at that moment.
        if (getMovingAnimationK() == 1.0f) {
            if (!fireStarted) {
                startFire();
                firingCards = new HashMap<Card, AnimatedCard>();

            }
            drawFiringCards(canvas);
        }
    }

    /**
     * Example: i = 0 reads index 2, which is 1, and pays 10; i = 1 pays 20. i above 29 runs past
     * the table.
     */
    public int getWinPrize(int i) {
        return prizeByNumberInLine.get(i+2) * 10;
    }

    /**
     * The flag and start moment are set on the calling thread, so drawRotatedDeck cannot start the
     * sequence twice. The sound, coin label, money increase, prize-index step and FireCardAction
     * run later on the UI thread.
     */
    synchronized public void startFire() {
        fireStarted = true;
        startFireMoment = System.currentTimeMillis();
        pyramid.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pyramid.soundPleer.play(SoundPleer.SoundEnum.ADD_MONEY);
                addedMoneys.add(new AddedMoney(getWinPrize(winPrize), new Coords(width / 2, height / 2), height / 20, width / 15));
                money += getWinPrize(winPrize);
                winPrize += 1;
                FireCardAction fireCardAction = new FireCardAction(TimeConsts.PYRAMID_FIRE_CARD_ACTION, pyramid);
                fireCardAction.execute();
            }
        });
    }

    /**
     * Each card moves in a straight line from its source to its destination, timed from its own
     * start moment.
     */
    synchronized public void drawFiringCards(Canvas canvas) {
        firingCardsDrawing = true;
        for (Card c : firingCards.keySet()) {
            Game.getCanvas(canvas).save();
            cardSubDrawer.drawCard(canvas, c,
                    Math.round(firingCards.get(c).getDestX() * getFiringAnimationK(firingCards.get(c).getStartMilliseconds()) + firingCards.get(c).getSrcX() * (1.0f - getFiringAnimationK(firingCards.get(c).getStartMilliseconds()))),
                    Math.round(firingCards.get(c).getDestY() * getFiringAnimationK(firingCards.get(c).getStartMilliseconds()) + firingCards.get(c).getSrcY() * (1.0f - getFiringAnimationK(firingCards.get(c).getStartMilliseconds()))),
                    false);

            Game.getCanvas(canvas).restore();
        }
        firingCardsDrawing = false;
    }

    public float getMovingAnimationK() {
        // Elapsed time since the pyramid's end-game moment divided by the duration, capped at 1
        // but not floored. Example: a 1000 ms duration and 250 ms elapsed give 0.25.
        float result = (float)(System.currentTimeMillis() - pyramid.endGameMoment) / TimeConsts.PYRAMID_MOVING_ANIMATION;
        if (result > 1) {
            result = 1;
        }
        return result;
    }

    public float getRedCurtainK() {
        float result = (float)(System.currentTimeMillis() - redCurtainStartMoment) / TimeConsts.PYRAMID_RED_CURTAIN_K;
        if (result > 1) {
            result = 1;
        }
        return result;
    }

    public float getRotatingAnimationK() {
        // Uses the same start moment as the moving factor, so the spin and the move begin together
        // and end according to their own durations.
        float result = (float)(System.currentTimeMillis() - pyramid.endGameMoment) / TimeConsts.PYRAMID_ROTATION_ANIMATION;
        if (result > 1) {
            result = 1;
        }
        return result;
    }

    public float getFiringAnimationK(long startMilliseconds) {
        float result = (float)(System.currentTimeMillis() - startMilliseconds) / TimeConsts.PYRAMID_FIRE_CARD_ACTION;
        if (result > 1) {
            result = 1;
        }
        return result;
    }

    synchronized public void drawAddedMoneys(Canvas canvas) {
        if (addedMoneys.size() > 0) {
            // All labels are drawn first; the finished ones are pruned afterwards, so each label's
            // last frame is still shown.
            for (int i = 0; i < addedMoneys.size(); i++) {
                AddedMoney addedMoney = addedMoneys.get(i);
                moneySubDrawer.drawDeltaMoney(canvas, addedMoney.getSign(), addedMoney.getMoneyString(), addedMoney.getCoords());
            }
            for (int i = 0; i < addedMoneys.size(); i++) {
                if (addedMoneys.get(i).getAnimationK() == 1) {
                    addedMoneys.remove(i);
                    // recheck the element that moved into this index
                    i--;
                }
            }
        }
    }

    public Coords getDeckCoords() {
            // Position of the last fanned card, the top of the deck. Example: the three-card fan
            // above gives (20, 20).
            Coords c = getVisibleCardCoords(getVisibleNumberOfCards() - 1);
            return new Coords(c.getX(), c.getY());
    }

    public Coords getDefaultDeckCoords() {
        // Both parts are a third of the card width, so the fan runs diagonally at equal steps on
        // each axis.
        return new Coords(cardSubDrawer.cardSizes.getX() / 3, cardSubDrawer.cardSizes.getX() / 3);
    }

    public void drawMoney(Canvas canvas) {
        String moneyString = String.valueOf(money);
        // Right-aligned to the screen edge, half a card height from the top.
        moneySubDrawer.drawMoney(canvas, moneyString, new Coords(width - moneySubDrawer.measureMoneyTextWithPict(moneyString), cardSubDrawer.getCardSizes().getY() / 2));
    }

    /**
     * Starts a card's flight to the deck and pays the prize for the current main-line length.
     * Example: a size of 5 reads index 5, which is 3 coins, raising money and the collected
     * statistic and showing a label.
     */
    synchronized public void addCard(Card c, int h, int v, int size) {
        Coords coords = getCardCoordsForCard(h, v, size);
        addedCards.put(c, System.currentTimeMillis());
        addedCardCoordinates.put(c, new CardCoordinate(c, coords.getX(), coords.getY()));
        int addedMoney = getPrizeByNumberInLine(pyramid.getMainCardsLine().size());
        if (addedMoney != 0) {
            pyramid.soundPleer.play(SoundPleer.SoundEnum.ADD_MONEY);
            pyramid.resultStatistics.put(Pyramid.MONEY_COLLECTED, pyramid.resultStatistics.get(Pyramid.MONEY_COLLECTED) + addedMoney);
            // The label appears one twentieth of the height above the card's pyramid-relative
            // position.
            addedMoneys.add(new AddedMoney(addedMoney, new Coords(coords.getX(), coords.getY() - height / 20), height / 20, width / 15));
            money += addedMoney;
        }
    }

    public int getPrizeByNumberInLine(int n) {
        return prizeByNumberInLine.get(n);
    }

    synchronized public void drawAddedCards(Canvas canvas) {
        if (addedCards.size() > 0) {
            for (Card c : addedCards.keySet()) {
                Coords coords = getAddedCardCoords(c);
                cardSubDrawer.drawCard(canvas, c, coords.getX(), coords.getY(), false);
            }
            // Removing from the map while walking its key set would throw
            // ConcurrentModificationException, so each removal breaks out and the scan starts
            // again.
            for (int i = 0; i < addedCards.size(); i++) {
                for (Card c : addedCards.keySet()) {
                    if (getKForAddedCard(c) == 1) {
                        addedCards.remove(c);
                        addedCardCoordinates.remove(c);
                        i = 0;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves every main-line card and every card still in flight into the throw animation, each
     * starting 100 ms after the one before it by main-line index. A card in flight that is not in
     * the main line gets index -1, so its start is 100 ms earlier. The flight maps are then
     * emptied.
     */
    synchronized public void throwCard() {
        for (Card c : pyramid.getMainCardsLine()) {
            throwedCards.put(c, System.currentTimeMillis() + pyramid.getMainCardsLine().indexOf(c) * 100);
            throwCoords.put(c, generateNewThrowCoords());
        }
        for (Card c : addedCards.keySet()) {
            throwedCards.put(c, System.currentTimeMillis() + pyramid.getMainCardsLine().indexOf(c) * 100);
            throwCoords.put(c, generateNewThrowCoords());
        }
        addedCards = new HashMap<Card, Long>();
        addedCardCoordinates = new HashMap<Card, CardCoordinate>();
    }

    public Coords generateNewThrowCoords() {
        // nextInt(2) picks an edge. The bottom edge uses x from minus one card width to width - 1;
        // the right edge uses y from minus one card height to height - 1.
        if (new Random().nextInt(2) == 0) {
            return new Coords(new Random().nextInt(width + cardSubDrawer.getCardSizes().getX()) - cardSubDrawer.getCardSizes().getX(), height);
        } else {
            return new Coords(width, new Random().nextInt(height + cardSubDrawer.getCardSizes().getY()) - cardSubDrawer.getCardSizes().getY());
        }
    }

    synchronized public void drawThrowedCards(Canvas canvas) {
        if (throwedCards.size() > 0) {
            for (Card c : throwedCards.keySet()) {
                Coords coords = getThrowedCardCoords(c);
                cardSubDrawer.drawCard(canvas, c, coords.getX(), coords.getY(), false);
            }
            for (int i = 0; i < throwedCards.size(); i++) {
                for (Card c : throwedCards.keySet()) {
                    // Thrown cards are removed only once the factor goes past 1, one removal per
                    // scan for the same reason as in drawAddedCards.
                    if (getKForThrowedCard(c) > 1) {
                        throwedCards.remove(c);
                        i = 0;
                        break;
                    }
                }
            }
        }
    }

    public float getKForThrowedCard(Card c) {
        long throwMoment = throwedCards.get(c);
        // Not clamped: a staggered card that has not started yet gets a negative factor. Example:
        // a start 200 ms ahead with a 500 ms duration gives -0.4.
        float k = (float)(System.currentTimeMillis() - throwMoment) / TimeConsts.PYRAMID_FIRE_CARD_ACTION;
        return k;
    }

    public Coords getThrowedCardCoords(Card c) {
        // Blends from the origin (0, 0) to the card's throw destination.
        return new Coords(Math.round(throwCoords.get(c).getX() * getKForThrowedCard(c)), Math.round(throwCoords.get(c).getY() * getKForThrowedCard(c)));
    }

    /**
     * Clamped to 1, which drawAddedCards relies on when it compares with 1.
     */
    public float getKForAddedCard(Card c) {
        long toMainMoment = addedCards.get(c);
        float k;
        if ((System.currentTimeMillis() - toMainMoment) < TimeConsts.PYRAMID_FIRE_CARD_ACTION) {
            k = (float)(System.currentTimeMillis() - toMainMoment) / TimeConsts.PYRAMID_FIRE_CARD_ACTION;
        } else {
            k = 1;
        }
        return k;
    }

    public Coords getAddedCardCoords(Card card) {
        // Blends from the card's screen slot in the pyramid, with drawedPosition added, to the
        // deck position.
        return new Coords(Math.round(getDeckCoords().getX() * getKForAddedCard(card) + (addedCardCoordinates.get(card).getX() + drawedPosition.getX()) * (1 - getKForAddedCard(card))), Math.round(getDeckCoords().getY() * getKForAddedCard(card) + (addedCardCoordinates.get(card).getY() + drawedPosition.getY()) * (1 - getKForAddedCard(card))));
    }

    public boolean isEven(int i) {
        return (i % 2 == 0);
    }

    /**
     * Example: with size 4, hNum 0 gives 4 and hNum 3 gives -2.
     */
    public int getIForHNum(int hNum, int size) {
        return size - hNum * 2;
    }

    public Coords getCardCoordsForCard(int hNum, int vNum, int size) {
        // Example: width 700, card width 100 and a row of 4 give left edges 150, 250, 350 and 450,
        // so the row is centred at 350. Row vNum starts (vNum - 1) card heights below
        // drawedPosition.
        return new Coords(width/2 - getIForHNum(hNum, size) * cardSubDrawer.getCardSizes().getX()/2, (vNum - 1) * cardSubDrawer.getCardSizes().getY());
    }

    public Coords getFinalCardCoordsForCard(int hNum, int vNum, int size) {
        // koeff scales a card so that getFinalLevel rows fill the height. Example: height 1200,
        // final level 4 and card height 150 give a scale of 2.
        float koeff = (float)height / getFinalLevel() / cardSubDrawer.getCardSizes().getY();
        return new Coords(Math.round(width/2 - getIForHNum(hNum, size) * cardSubDrawer.getCardSizes().getX() * koeff/2), Math.round((vNum - 1) * cardSubDrawer.getCardSizes().getY() * koeff));
    }

    public Coords getFinalFinalCardCoordsForCard(int hNum, int vNum, int size) {
        float koeff = (float)height / getFinalLevel() / cardSubDrawer.getCardSizes().getY();
        // The same as getFinalCardCoordsForCard but one scaled row higher.
        return new Coords(Math.round(width/2 - getIForHNum(hNum, size) * cardSubDrawer.getCardSizes().getX() * koeff/2), Math.round((vNum - 2) * cardSubDrawer.getCardSizes().getY() * koeff));
    }

    /**
     * Integer arithmetic runs left to right. Example: height 970, 7 levels and final level 3 give
     * a card width of 970 * 9 / 97 = 90, then 90 * 6 / 3 = 180, and a height of 970 / 7 = 138,
     * then 276.
     */
    public void loseGame() {
        lookEnum = PyramidLookEnum.LOSE;

        srcCellSize = bgSubDrawer.getCellSize();

        destCellSize = srcCellSize * (pyramid.NUMBER_OF_LEVELS - 1) / getFinalLevel();
        int destCardSizeX = height * 9 / 97 * (pyramid.NUMBER_OF_LEVELS - 1) / getFinalLevel();
        int destCardSizeY = height / 7 * (pyramid.NUMBER_OF_LEVELS - 1) / getFinalLevel();
        destCardSizes = new Coords(destCardSizeX, destCardSizeY);
    }

    public void startRedCurtain() {
        redCurtainStartMoment = System.currentTimeMillis();
        redCurtainIsOn = true;
    }

    /**
     * Highest row index that still holds a card not USED. The result is 1 when no later row
     * qualifies, so it is never 0 and is used safely as a divisor.
     */
    public int getFinalLevel() {
        int maxI = 1;

        for (int i = 0; i < pyramid.booleanCardsPyramid.size(); i++) {
            boolean b = false;
            for (int g = 0; g < pyramid.booleanCardsPyramid.get(i).size(); g++) {
                if (!pyramid.booleanCardsPyramid.get(i).get(g).equals(Pyramid.PyramidCardStateEnum.USED)) {
                    b = true;
                }
            }
            if (b) {
                maxI = i;
            }
        }

        return maxI;
    }

    public void winGame() {
        lookEnum = PyramidLookEnum.WIN;
        winAnimationEnum = WinAnimationEnum.MOVING;

        // Cards left in the deck plus the main line, minus one.
        numberOfCardsInDeck = pyramid.getNumberOfCardsInDeck() + pyramid.getMainCardsLine().size() - 1;
    }

    public int getGameMoney() {
        return money;
    }

    public Coords getMinBorders() {
        int lastLevel = pyramid.cardsPyramid.get(pyramid.cardsPyramid.size() - 1).size();
        // Width of the bottom row: every card plus one seventh of a card width as a gap on each
        // side. Example: 7 cards of width 100 give 700 + 800 / 7 = 814.
        int wight = cardSubDrawer.getCardSizes().getX() * lastLevel + (lastLevel+1) * cardSubDrawer.getCardSizes().getX() / 7;
        int minX = width/2 - wight/2 + cardSubDrawer.getCardSizes().getX()/2;
        int minY = height - (pyramid.NUMBER_OF_LEVELS - 1) * cardSubDrawer.getCardSizes().getY();
        return new Coords(minX, minY);
    }

    public Coords getMaxBorders() {
        int lastLevel = pyramid.cardsPyramid.get(pyramid.cardsPyramid.size() - 1).size();
        int wight = cardSubDrawer.getCardSizes().getX() * lastLevel + (lastLevel+1) * cardSubDrawer.getCardSizes().getX() / 7;
        int maxX = wight/2 - width/2 - cardSubDrawer.getCardSizes().getX()/2;
        int maxY = height - (cardSubDrawer.getCardSizes().getY() * 1) * (pyramid.NUMBER_OF_LEVELS - 1);
        return new Coords(maxX, maxY);
    }

    @Override
    public void specificRecycle() {
        // Each sub-drawer may still be null when recycled, so each is checked before use.
        if (pyramidGameDialog != null) {
            pyramidGameDialog.recycle();
        }
        if (moneySubDrawer != null) {
            moneySubDrawer.recycle();
        }
        if (bgSubDrawer != null) {
            bgSubDrawer.recycle();
        }
        if (cardSubDrawer != null) {
            cardSubDrawer.recycle();
        }
    }

    /**
     * Shows the three pyramid_info texts built in loadBitmaps; ok hides the dialog by clearing
     * showInstruction.
     */
    public class PyramidInfoDialog extends DialogLongTextSubDrawer {

        public PyramidInfoDialog(Context c, int width, int height, List<String> text, SoundPleer soundPleer) {
            super(c, width, height, text, soundPleer);
        }

        @Override
        public void ok() {
            showInstruction = false;
        }
    }

    /**
     * Forwards the dialog's exit, info, sound and music settings to the pyramid, its sound player
     * and its activity.
     */
    public class PyramidGameDialog extends GameDialogSubDrawer {

        public PyramidGameDialog(Context c, int width, int height, SoundPleer soundPleer, DbLink dbLink) {
            super(c, width, height, soundPleer, dbLink);
        }

        @Override
        public void exit() {
            pyramid.loadKill();
        }

        @Override
        public void info() {
            showInstruction = true;
        }

        @Override
        public void setSoundVolume(float soundVolume) {
            pyramid.soundPleer.setVolume(soundVolume);
        }

        @Override
        public void setSoundOn(boolean b) {
            pyramid.soundPleer.setSoundOn(b);
        }

        @Override
        public void setMusicVolume(float musicVolume) {
            pyramid.getContext().setVolume(musicVolume);
        }

        @Override
        public void inheritCreateNewPleer(boolean musicOn, float musicVolume) {
            pyramid.getContext().createNewPleer(musicOn, musicVolume);
        }

        @Override
        public void inheritDestroyPleer() {
            pyramid.getContext().destroyPleer();
        }

        @Override
        public void destroyPleer() {
            pyramid.context.destroyPleer();
        }
    }
}
