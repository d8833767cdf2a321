/*
 * Renders the Chests card game on an Android canvas and also advances its card animations from
 * inside the draw pass. realDraw is the per-frame entry point. It first moves animated cards by
 * interpolating between their source and destination points. It hands finished cards to the
 * attacking or defending player and asks the game to check for completed chests. It then paints
 * the background, deck, opponents, the player's hand, the attack-choice controls, the end-of-game
 * panel, dialogs and a fade-out overlay. State is shared with the Chests object and its coordinate
 * box, and with public flags set from outside. The constructor must run loadBitmaps before any
 * drawing, because that builds the card sub-drawer, the font, every picture and the dialogs.
 */
package com.zalrarex.android.cards_house.chests;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.abstracts.ADrawer;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Suit;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.StringUtilities;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.graphics.AnimatedCard;
import com.zalrarex.android.cards_house.graphics.BeatGenerator;
import com.zalrarex.android.cards_house.graphics.BgSubDrawer;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.graphics.DialogLongTextSubDrawer;
import com.zalrarex.android.cards_house.graphics.Drawer;
import com.zalrarex.android.cards_house.graphics.GameDialogSubDrawer;
import com.zalrarex.android.cards_house.graphics.MoneySubDrawer;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Pictures live in the pics map under the string keys declared below. Every size is derived from
 * the card sub-drawer's card or suit sizes, so the layout scales with the screen width given to
 * the constructor.
 */
public class ChestsDrawer extends ADrawer {

    /**
     * Keys into pics for bitmaps built in loadBitmaps. OK_BIG is the same ok image at 1.5 times
     * the size, and it replaces OK while tapOnOk is set.
     */
    public static String OK = "ok";
    public static String OK_BIG = "ok_big";  //при нажатии
    public static String SMALL_CARD = "small_card";

    public static String HEARTS = "hearts";
    public static String DIAMONDS = "diamonds";
    public static String CLUBS = "clubs";
    public static String SPADES = "spades";

    /**
     * Keys for the inverted-colour suit icons, which back the four extra suits that
     * drawAttackingSuits adds when the rules ask for the super big deck.
     */
    public static String BLACK_HEARTS = "black_hearts";
    public static String BLACK_DIAMONDS = "black_diamonds";
    public static String RED_CLUBS = "red_clubs";
    public static String RED_SPADES = "red_spades";

    public static String CHESTS = "chests";
    public static String LOTTERY = "lottery";

    public static String RANDOM_CIRCLE = "random_circle";
    public static String RANDOM_ARROW = "random_arrow";

    /**
     * Attack and defence signs are squares one card width wide. REV_ATTACK_SIGN is the attack
     * picture mirrored by flipImage, so the sign at the right end of the player's row faces
     * inward.
     */
    public static String ATTACK_SIGN = "attack_sign";
    public static String REV_ATTACK_SIGN = "rev_attack_sign"; //для зеркального отражения
    public static String DEFENCE_SIGN = "defence_sign";

    public static String GREEN_BUTTON = "green_button";
    public static String GREEN_BUTTON_PRS = "green_button_prs";  //при нажатии
    public static String RED_BUTTON = "red_button";
    public static String RED_BUTTON_PRS = "red_button_prs";  //при нажатии

    public static String SHOP_ICON = "shop_icon_pict";
    public static String SHOP_ICON_INV = "shop_icon_inv_pict";

    public static String SCROLL = "scroll";

    /**
     * SMALL_CARD_K scales the card back used in quantity choices and the suit icons. For example,
     * a 100x150 card gives a 50x75 small card and 75x75 suit icons. SMALL_CHESTS_K scales the
     * chest icon from the suit height, so at 1 the chest is exactly as tall as a suit picture.
     */
    public static float SMALL_CARD_K = 0.5f;
    public static float SMALL_CHESTS_K = 1f; //от размера масти

    public Chests chests;

    /**
     * This field has no initial value. startDistribution (or other code) must set it before the
     * first realDraw, because realDraw calls equals on it and a null value throws there.
     */
    public ChestsDrawerStateEnum gameDrawerState;

    public Typeface font;

    /**
     * Height in pixels of the glyph "D" at a text size of one third of the card width. It is
     * handed to the coordinate box and lifts opponent names above their card row.
     */
    public int opponentsNameIndent;

    public ChestsGameDialog chestsGameDialog;

    public MoneySubDrawer moneySubDrawer;

    public BgSubDrawer bgSubDrawer;

    /**
     * Face-up cards in flight. Each frame, realDraw writes their current position into the
     * coordinate box's orderedCardCoords, and removes them from this list once their time is up.
     */
    public List<AnimatedCard> animatedCards = new ArrayList<AnimatedCard>();
    /**
     * Face-down cards in flight. The list is wrapped as synchronized because drawOpponents reads
     * it by index in a separate pass after realDraw has updated and trimmed it.
     */
    public List<AnimatedCard> flippedAnimatedCards = Collections.synchronizedList(new ArrayList<AnimatedCard>());
    /**
     * The value is a scale factor, written as 1 - k by realDraw. It shrinks a card from full size
     * at the start of its flight to zero on arrival, and the card drawers multiply card sizes by
     * it.
     */
    public HashMap<Card, Float> chestedCards = new HashMap<>(); //хэш это карты, которые бьют в данный момент

    /**
     * theEnd() sets both fields together. realDraw grows the result panel during the first
     * CHESTS_THE_END_LENGTH milliseconds after theEndMoment and shows the full panel afterwards.
     */
    public boolean theEnd = false;
    public long theEndMoment;

    /**
     * Covers a single card. The first finished face-down animation that is not chested goes to the
     * defending player and clears this flag, and later cards in the same batch go to the attacker.
     */
    public boolean flippedForDefencing = false;

    public boolean drawGameDialog = false;

    /**
     * Turned on by startDrawRandomArrow and off by startFromMe. While it is set, the spinning
     * arrow is painted during distribution.
     */
    public boolean drawRandomArrow;

    public boolean randomArrowBlinks = false;
    public long startRandomArrowBlinksMoment;

    /**
     * oldAngle holds the arrow's accumulated rotation in degrees, and temporaryStartRandomMoment
     * is when it last changed. timeDeltaEq is the spin duration in milliseconds, picked at random
     * on first use while it is 0. startDrawRandomArrow marks when the spin began.
     */
    public long temporaryStartRandomMoment;
    public int oldAngle = 0;
    public int timeDeltaEq;
    public long startDrawRandomArrow;

    /**
     * When set, drawDeck paints the top card of the deck through drawBeatFlippedCard instead of as
     * a plain card back.
     */
    public boolean deckBeats;

    /**
     * Fade to black drawn over everything. getDarkBeforeNextActivityK turns the time since
     * darkingBeforeNextActivityMoment into opacity.
     */
    public boolean darkingBeforeNextActivity = false;
    public long darkingBeforeNextActivityMoment;

    /**
     * thisIsStartInstruction marks the instruction shown before the first deal. When the dialog's
     * ok is pressed with this flag set, the arrow spin starts and the flag clears.
     */
    public boolean showInstruction = false;
    public boolean thisIsStartInstruction = false;

    public InstructionSubDrawer dialogLongTextSubDrawer;

    /**
     * Either this or showInstruction makes realDraw paint the instruction dialog. The dialog's ok
     * clears both.
     */
    public boolean showDarkCurtain = false;

    /**
     * Tap flags only choose between the normal and the pressed picture of the matching button.
     */
    public boolean tapOnGreenButton = false;
    public boolean tapOnRedButton = false;
    public boolean tapOnOk = false;

    public DbLink dbLink;

    public InputChestsController inputController;

    public ChestsDrawer(Context context, int width, int height, Chests chests, CardSubDrawer.DeckContentEnum deckContentEnum,
                        SoundPleer soundPleer) {
        // dbLink has to exist before loadBitmaps runs, since loadBitmaps reads unlocked shirts,
        // arenas and game lives through it. chests is also read there through getCoordsBox, which
        // is why both are assigned first.
        super(context, width, height, chests, deckContentEnum);
        dbLink = new DbLink(context);
        this.chests = chests;
        loadBitmaps();
        // These six resource strings form page 0 of the instruction dialog. pushChestsRules can
        // append rule pages later.
        List<String> instructionStrings = new ArrayList<String>();
        instructionStrings.add(context.getString(R.string.chests_instruction_0));
        instructionStrings.add(context.getString(R.string.chests_instruction_1));
        instructionStrings.add(context.getString(R.string.chests_instruction_2));
        instructionStrings.add(context.getString(R.string.chests_instruction_3));
        instructionStrings.add(context.getString(R.string.chests_instruction_4));
        instructionStrings.add(context.getString(R.string.chests_instruction_5));

        dialogLongTextSubDrawer = new InstructionSubDrawer(context, width, height, instructionStrings, soundPleer);
    }

    /**
     * Stamps the moment so the end panel animation in realDraw can measure its progress from it.
     */
    public void theEnd()
    {
        theEnd = true;
        theEndMoment = System.currentTimeMillis();
    }

    public void loadCardSubDrawer() {

    }

    /**
     * Appends the random-direction page when that rule is on. Each call appends again, so call it
     * once, after the rules are known.
     */
    public void pushChestsRules()
    {
        dialogLongTextSubDrawer.pullChestsRules();
    }

    /**
     * preScale(-1, 1) negates x, which mirrors the image left to right. createBitmap applies the
     * matrix over the full source size with filtering, so the result is a new bitmap of the same
     * width and height.
     */
    public BitmapDrawable flipImage(BitmapDrawable src) {
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        return new BitmapDrawable(context.getResources(), Bitmap.createBitmap(src.getBitmap(), 0, 0, src.getBitmap().getWidth(), src.getBitmap().getHeight(), m, true));
    }

    /**
     * Suit height scaled by SMALL_CHESTS_K and rounded. For example, a suit 40 px tall gives 40.
     */
    public int getChestSize()
    {
        return Math.round(cardSubDrawer.getSuitSizes().getY() * SMALL_CHESTS_K);
    }

    /**
     * Casts the display's controller to InputChestsController. realDraw calls this again on each
     * frame while the field is still null.
     */
    public void detectInputController()
    {
        inputController = (InputChestsController) chests.display.inputController;
    } //иногда из-за асинхронности ON DRAW НЕТ ИНПУТ КОНТРОЛЛЕРА, ПОЭТОМУ ПРИХОДИТСЯ ПЕРЕПРОВЕРЯТЬ

    public boolean isDeckBeats() {
        return deckBeats;
    }

    /**
     * Entering DISTRIBUTION is what makes realDraw paint the background, deck and players.
     */
    public void startDistribution()
    {
        gameDrawerState = ChestsDrawerStateEnum.DISTRIBUTION;

    }

    @Override
    public HashMap<String, Bitmap> putPics(HashMap<String, Bitmap> pics) {
        HashMap<String, Bitmap> newPics = new HashMap<String, Bitmap>();

        return newPics;
    }

    /**
     * Draws one card back per card in the deck, from the bottom card up, so later cards cover
     * earlier ones. Every full group of getCardsPerVisual cards shifts the stack 2 px up and left,
     * using integer division. With 12 cards and 5 per step, cards 0-4 sit at the base, 5-9 at -2
     * px and 10-11 at -4 px.
     */
    public void drawDeck(Canvas canvas) {
        List<Integer> deckCoords = chests.getCoordsBox().getDeckCoords();
        int cardsPerVisualCard = getCardsPerVisual();
        if (chests.getNumberOfCards() > 0) {
            for (int i = 0; i < chests.getNumberOfCards(); i++) {
                List<Integer> newDeckCoords = new ArrayList<Integer>();
                newDeckCoords.add(deckCoords.get(0) - Math.round(i / cardsPerVisualCard) * 2);
                newDeckCoords.add(deckCoords.get(1) - Math.round(i / cardsPerVisualCard) * 2);

                // The last card drawn is the top of the stack, and it is the one that gets the
                // beat effect.
                if (deckBeats && i == chests.getNumberOfCards() -1)
                {
                    cardSubDrawer.drawBeatFlippedCard(canvas, newDeckCoords);
                }
                else
                {
                    cardSubDrawer.drawFlippedCard(canvas, newDeckCoords.get(0), newDeckCoords.get(1));
                }
            }
        }
    }

    public int getCardsPerVisual()
    {
        return 5;
    }

    public void generateNewColorMatrixData()
    {
        Random rnd = new Random();

        float[] colorMatrixData = new float[] {
                rnd.nextFloat(), rnd.nextFloat(), rnd.nextFloat(), rnd.nextFloat(),
                rnd.nextFloat(), rnd.nextFloat(), rnd.nextFloat(), rnd.nextFloat(),
                rnd.nextFloat(), rnd.nextFloat(), rnd.nextFloat(), rnd.nextFloat(),
                rnd.nextFloat(), rnd.nextFloat(), rnd.nextFloat(), rnd.nextFloat(),
                rnd.nextFloat(), rnd.nextFloat(), rnd.nextFloat(), rnd.nextFloat()
        };
    }

    /**
     * Synchronized on this drawer, like drawOpponents and drawGamer, so those helpers never run at
     * the same time as a frame of this method on another thread. Animation updates come before
     * drawing, so the positions painted in a frame are the ones computed in it.
     */
    @Override
    synchronized public void realDraw(Canvas canvas) {

        // The display's controller may not be attached yet when the first frames arrive. Methods
        // below that use inputController check it or assume the attack controls only appear later.
        if (inputController == null)
        {
            detectInputController();
        }

        /*GRAPHICAL WORK*/
        if (animatedCards.size() > 0) {
            List<AnimatedCard> cardsForDelete = new ArrayList<AnimatedCard>();

            for (AnimatedCard animatedCard : animatedCards) {
                // k is the fraction of the flight time elapsed. For example, with start 1000, end
                // 1500 and now 1250, k is 0.5 and the card sits halfway between source and
                // destination. Once k passes 1 it is clamped, so the card lands exactly on its
                // destination, and it is queued for removal.
                float k = ((float) (System.currentTimeMillis() - animatedCard.getStartMilliseconds())) / (animatedCard.getEndMilliseconds() - animatedCard.getStartMilliseconds());
                if (k > 1) {
                    k = 1;
                    cardsForDelete.add(animatedCard);
                }
                chests.getCoordsBox().orderedCardCoords.put(animatedCard.getCard(),
                        new Coords(Math.round(animatedCard.getSrcX() * (1 - k) + animatedCard.getDestX() * k),
                                Math.round(animatedCard.getSrcY() * (1 - k) + animatedCard.getDestY() * k)));
                // Cards in chestedCards shrink while flying: the stored scale 1 - k runs from 1
                // down to 0.
                if (chestedCards.containsKey(animatedCard.getCard()))
                {
                    chestedCards.put(animatedCard.getCard(), 1 - k);
                }
            }

            // Removal happens after the for-each loop, because removing from animatedCards while
            // iterating over it would throw ConcurrentModificationException.
            if (cardsForDelete.size() > 0) {
                for (AnimatedCard animatedCard : cardsForDelete) {
                    // A card that is not chested joins the attacking player's hand when it lands.
                    // A chested card only disappears.
                    if (!chestedCards.containsKey(animatedCard.getCard())) //отслеживаем две анимации
                    {
                        chests.getChestsPlayersWheel().getAttackPlayer().takesCard(animatedCard.getCard());
                    }
                    animatedCards.remove(animatedCard);
                    // When the attacker is a computer, the card leaves the coordinate box's
                    // ordered lists, so it is no longer painted among the face-up cards at the
                    // bottom.
                    if (chests.getChestsPlayersWheel().getAttackPlayer().isComputer()) {
                        chests.getCoordsBox().orderedCards.remove(animatedCard.getCard());

                        chests.getCoordsBox().orderedCardCoords.remove(animatedCard.getCard());
                    }
                    if (chestedCards.containsKey(animatedCard.getCard()))
                    {
                        chestedCards.remove(animatedCard.getCard());
                    }
                }
                // Positions are recomputed once for the whole batch, after all removals, so the
                // remaining cards close the gaps.
                chests.getCoordsBox().reorderOrderedCardCoords();

                // checkChests maps each player with a newly completed chest to its bulk. If that
                // map is not empty, animateChests is posted with runOnUiThread, so it runs on the
                // activity's UI thread instead of inside this draw call.
                HashMap<ChestsPlayer, Bulk.BulkEnum> completedChests = chests.checkChests();
                if (completedChests.size() > 0) {
                    chests.getContext().runOnUiThread(new Runnable() {
                        public void run() {
                            chests.animateChests();
                        }
                    });

                }
            }
        }

        // Same per-frame update for face-down cards, using flippedOrderedCardCoords. Here finished
        // cards always leave the flipped lists, whichever player attacks.
        if (flippedAnimatedCards.size() > 0) {
            List<AnimatedCard> cardsForDelete = new ArrayList<AnimatedCard>();

            for (AnimatedCard animatedCard : flippedAnimatedCards) {
                float k = ((float) (System.currentTimeMillis() - animatedCard.getStartMilliseconds())) / (animatedCard.getEndMilliseconds() - animatedCard.getStartMilliseconds());
                if (k > 1) {
                    k = 1;
                    cardsForDelete.add(animatedCard);
                }
                chests.getCoordsBox().flippedOrderedCardCoords.put(animatedCard.getCard(), new Coords(Math.round(animatedCard.getSrcX() * (1 - k) + animatedCard.getDestX() * k), Math.round(animatedCard.getSrcY() * (1 - k) + animatedCard.getDestY() * k)));
                if (chestedCards.containsKey(animatedCard.getCard()))
                {
                    chestedCards.put(animatedCard.getCard(), 1 - k);
                }
            }

            if (cardsForDelete.size() > 0) {
                for (AnimatedCard animatedCard : cardsForDelete) {
                    if (!chestedCards.containsKey(animatedCard.getCard())) //отслеживаем две анимации
                    {
                        // The defending player takes the card only while flippedForDefencing is
                        // set. Clearing the flag straight away makes any further cards in this
                        // batch go to the attacker.
                        if (flippedForDefencing) {
                            chests.getChestsPlayersWheel().getDefencePlayer().takesCard(animatedCard.getCard());
                            flippedForDefencing = false;
                        } else {
                            chests.getChestsPlayersWheel().getAttackPlayer().takesCard(animatedCard.getCard());
                        }
                    }
                    flippedAnimatedCards.remove(animatedCard);
                    chests.getCoordsBox().flippedOrderedCards.remove(animatedCard.getCard());
                    chests.getCoordsBox().flippedOrderedCardCoords.remove(animatedCard.getCard());
                    if (chestedCards.containsKey(animatedCard.getCard()))
                    {
                        chestedCards.remove(animatedCard.getCard());
                    }
                }
                HashMap<ChestsPlayer, Bulk.BulkEnum> completedChests = chests.checkChests();
                if (completedChests.size() > 0) {
                    chests.getContext().runOnUiThread(new Runnable() {
                        public void run() {
                            chests.animateChests();
                        }
                    });
                }
            }

        }


        /*DRAWING*/
        if (gameDrawerState.equals(ChestsDrawerStateEnum.DISTRIBUTION))
        {
            // Painting order decides overlap. The background goes first, then the arrow, so the
            // deck, opponents and player's hand drawn next appear over it.
            bgSubDrawer.drawBg(canvas);

            if (drawRandomArrow)
            {
                drawRandomArrow(canvas);
            }

            drawDeck(canvas);
            drawOpponents(canvas);
            drawGamer(canvas);
        }

        // While the player attacks, one choice panel is drawn. The attacking states are tested in
        // the order bulks, quantity, colours, suits, and the first one that holds wins.
        if (chests.getChestsPlayersWheel().getGamer().isAttacking()) {

            if (chests.isBulksAttackingState())
            {
                drawAttackingBulks(canvas);
            }
            else if (chests.isQuantityAttackingState())
            {
                drawAttackingQuantity(canvas);
            }
            else if (chests.isColoursAttackingState())
            {
                drawAttackingColours(canvas);
            }
            else if (chests.isSuitsAttackingState())
            {
                drawAttackingSuits(canvas);
            }
            // The ok button only appears once the input controller reports that something has been
            // chosen.
            if (inputController != null)
            {
                if (inputController.elementsChoosed())
                {
                    drawOkButton(canvas);
                }
            }

        }

        // The end panel covers the lower part of the screen. Its colour and caption follow
        // gameResult: green with yellow text for WIN, red with black text for LOSE, and yellow
        // with black text for any other result.
        if (theEnd)
        {
            Paint theEndPaint = new Paint();
            Paint theEndTextPaint = new Paint();
            theEndTextPaint.setTypeface(font);
            StringUtilities.setTextSize(theEndTextPaint, cardSubDrawer.getCardSizes().getX());
            String gameResultCaption;
            if (chests.gameResult == Chests.ChestsGameResult.WIN)
            {
                theEndPaint.setColor(Drawer.getGreenColor());
                theEndTextPaint.setColor(Color.YELLOW);
                gameResultCaption = context.getString(R.string.pyramid_win);
            }
            else
            if (chests.gameResult == Chests.ChestsGameResult.LOSE)
            {
                theEndPaint.setColor(Drawer.getRedColor());
                theEndTextPaint.setColor(Color.BLACK);
                gameResultCaption = context.getString(R.string.pyramid_lose);
            }
            else
            {
                theEndPaint.setColor(Color.YELLOW);
                theEndTextPaint.setColor(Color.BLACK);
                gameResultCaption = context.getString(R.string.draw);
            }
            // Alpha 128 of 255 makes the panel about half transparent, so the table still shows
            // through.
            theEndPaint.setAlpha(128);
            // After the grow animation ends, the full panel is drawn on every frame. While an
            // attacking player is still set, resetAttackingsAndDefenders is called on the game
            // object.
            if (System.currentTimeMillis() - theEndMoment > TimeConsts.CHESTS_THE_END_LENGTH)
            {
                if (chests.getChestsPlayersWheel().getAttackPlayer() != null)
                {
                    chests.resetAttackingsAndDefenders();
                }

                Game.getCanvas(canvas).drawRect(0, chests.getCoordsBox().getOpponentsLine(),
                        chests.getCoordsBox().getWidth(), height, theEndPaint);
                // The caption is centred horizontally at width / 2 minus half its measured width.
                // Its baseline is half a card width plus one text height below the opponents line.
                Game.getCanvas(canvas).drawText(gameResultCaption,
                        width / 2 - theEndTextPaint.measureText(gameResultCaption) / 2,
                        chests.getCoordsBox().getOpponentsLine()
                         + cardSubDrawer.getCardSizes().getX() / 2
                                + StringUtilities.getTextHeight(gameResultCaption, theEndTextPaint), theEndTextPaint);

                if (chests.gameResult == Chests.ChestsGameResult.WIN)
                {
                    // Only a win shows the money gained, as a "+" amount placed 1.25 card heights
                    // below the opponents line.
                    String moneyCollected = String.valueOf(chests.calculateWinMoney());
                    moneySubDrawer.drawDeltaMoney(canvas, "+", moneyCollected,
                            new Coords(Math.round((width - theEndTextPaint.measureText(moneyCollected)) / 2), (int) Math.round(chests.getCoordsBox().getOpponentsLine()
                            + cardSubDrawer.getCardSizes().getY() * 1.25)
                    ));
                }

                Paint textFarPaint = new Paint();
                StringUtilities.setTextSize(textFarPaint, width / 11);
                textFarPaint.setTypeface(font);

                // num is the number of games left before the lottery. getWinsVariantByNum picks
                // the word form that agrees with it. When num is 0 the caption is replaced by a
                // single string. A LOSE result overrides both with the "again ... before lottery"
                // wording, even when num is 0.
                int num = chests.getGamesBeforeLottery();
                String farCaption = context.getResources().getString(R.string.part_far) + " " + num + " " + getWinsVariantByNum(num) + " " + context.getResources().getString(R.string.and_will_be);
                if (num == 0)  farCaption = context.getResources().getString(R.string.there_it_is);

                if (chests.gameResult.equals(Chests.ChestsGameResult.LOSE))
                {
                    farCaption = context.getResources().getString(R.string.again) + " " + num + " " + getWinsVariantByNum(num) + " " + context.getResources().getString(R.string.before_lottery_2);
                }


                // A win uses the larger width / 11 text, plus the lottery picture and saved lives
                // at 1.5 card heights. Other results use width / 15 text and place the lives
                // lower, at 3.25 card heights.
                if (chests.gameResult == Chests.ChestsGameResult.WIN)
                {
                    textFarPaint.setColor(Color.YELLOW);
                    Game.getCanvas(canvas).drawText(farCaption, width / 2 - textFarPaint.measureText(farCaption) / 2,
                        Math.round(chests.getCoordsBox().getOpponentsLine()
                                + cardSubDrawer.getCardSizes().getY() * 2.5),
                                textFarPaint);

                    Game.getCanvas(canvas).drawBitmap(pics.get(LOTTERY), width / 2 - pics.get(LOTTERY).getWidth() / 2,
                            Math.round(chests.getCoordsBox().getOpponentsLine()
                                    + cardSubDrawer.getCardSizes().getY() * 2.75), textFarPaint);

                    chestsGameDialog.lifesSubdrawer.drawSavedLifes(canvas,
                            new Coords(width / 2,
                                    Math.round(chests.getCoordsBox().getOpponentsLine()
                                            + cardSubDrawer.getCardSizes().getY() * 1.5f)));
                }
                else
                {
                    StringUtilities.setTextSize(textFarPaint, width / 15);
                    Game.getCanvas(canvas).drawText(farCaption, width / 2 - textFarPaint.measureText(farCaption) / 2,
                            Math.round(chests.getCoordsBox().getOpponentsLine()
                            + cardSubDrawer.getCardSizes().getY() * 1.25),
                            textFarPaint);

                    chestsGameDialog.lifesSubdrawer.drawSavedLifes(canvas,
                            new Coords(width / 2,
                                    (int) Math.round(chests.getCoordsBox().getOpponentsLine()
                                            + cardSubDrawer.getCardSizes().getY() * 3.25)));
                }

                Paint redButtonPaint = new Paint();
                redButtonPaint.setColor(Drawer.getRedColor());

                Paint buttonTextPaint = new Paint();
                buttonTextPaint.setTypeface(font);
                StringUtilities.setTextSize(buttonTextPaint, width / 15);
                // The red button is one card width tall, as loadBitmaps sizes it. Placing it at
                // height minus card width minus 5 leaves its bottom edge 5 px above the screen's
                // bottom.
                if (tapOnRedButton)
                {
                    Game.getCanvas(canvas).drawBitmap(pics.get(RED_BUTTON_PRS), width / 15, height - cardSubDrawer.getCardSizes().getX() - 5, redButtonPaint);
                }
                else
                {
                    Game.getCanvas(canvas).drawBitmap(pics.get(RED_BUTTON), width / 15, height - cardSubDrawer.getCardSizes().getX() - 5, redButtonPaint);
                }


                String enoughString = context.getString(R.string.end_game_button_enough);
                // The label is centred on the button: x is the button's left edge plus half its
                // width minus half the text width, and y is the button's middle plus half the text
                // height.
                Game.getCanvas(canvas).drawText(enoughString, width / 15 + pics.get(RED_BUTTON).getWidth() / 2 - buttonTextPaint.measureText(enoughString) / 2,
                        height - cardSubDrawer.getCardSizes().getX() / 2 - 5 + StringUtilities.getTextHeight(enoughString, buttonTextPaint) / 2, buttonTextPaint);

                Paint greenButtonPaint = new Paint();
                greenButtonPaint.setColor(Color.rgb(128, 255, 128));

                // With game lives left, a green button offers another game. Without lives, a round
                // shop icon is drawn in its place.
                if (chests.hasGameLifes())
                {
                    if (tapOnGreenButton)
                    {
                        Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_PRS), width * 7 / 15, height - cardSubDrawer.getCardSizes().getX() - 5, greenButtonPaint);
                    }
                    else
                    {
                        Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON), width * 7 / 15, height - cardSubDrawer.getCardSizes().getX() - 5, greenButtonPaint);
                    }
                    String anotherString = context.getString(R.string.end_game_button_another);

                    // A win that brings the count to zero relabels the green button with the
                    // lottery string.
                    if (chests.gameResult.equals(Chests.ChestsGameResult.WIN) && num == 0)
                    {
                        anotherString = context.getString(R.string.lottery);
                    }
                    Game.getCanvas(canvas).drawText(anotherString, width * 7 / 15 + pics.get(GREEN_BUTTON).getWidth() / 2 - buttonTextPaint.measureText(anotherString) / 2,
                            height - cardSubDrawer.getCardSizes().getX() / 2 - 5 + StringUtilities.getTextHeight(anotherString, buttonTextPaint) / 2, buttonTextPaint);

                }
                else
                {
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);

                    Paint blackStrokePaint = new Paint();
                    blackStrokePaint.setColor(Color.BLACK);
                    blackStrokePaint.setStyle(Paint.Style.STROKE);
                    blackStrokePaint.setStrokeWidth(1);

                    String pictString = SHOP_ICON;

                    if (tapOnGreenButton)
                    {
                        pictString = SHOP_ICON_INV;
                        paint.setColor(Color.BLACK);
                        blackStrokePaint.setColor(Color.WHITE);
                    }

                    // Centre of the shop circle. For width 1080, the green button is 1080*7/15 =
                    // 504 wide, so x = 540 + 60 + 252 = 852, and the radius is round(1080 / 8.75)
                    // = 123. While pressed, the icon switches to the inverted picture and the fill
                    // and stroke colours swap.
                    int x = width / 2 + width / 18 + pics.get(GREEN_BUTTON).getWidth() / 2;
                    int y = height * 8 / 10 + pics.get(GREEN_BUTTON).getHeight() / 2;
                    int radius = Math.round(width / 8.75f);
                    Game.getCanvas(canvas).drawCircle(x, y, radius, paint);
                    Game.getCanvas(canvas).drawCircle(x, y, radius, blackStrokePaint);
                    // The offset is taken from SHOP_ICON for both pictures. loadBitmaps gives the
                    // two icons the same size, so the pressed icon stays centred.
                    Game.getCanvas(canvas).drawBitmap(pics.get(pictString), x - pics.get(SHOP_ICON).getWidth() / 2, y - pics.get(SHOP_ICON).getHeight() / 2, paint);
                    paint.setColor(Color.WHITE);
                    blackStrokePaint.setColor(Color.BLACK);
                }

            }
            else
            {
                // k grows from 0 to 1 over the panel time. The rectangle runs from a point at the
                // centre of the coordinate box out to the full panel: at k = 0 every edge meets in
                // the middle, and at k = 1 it spans 0..width and opponentsLine..height.
                float k = (float) (System.currentTimeMillis() - theEndMoment) / TimeConsts.CHESTS_THE_END_LENGTH;

                Game.getCanvas(canvas).drawRect(chests.getCoordsBox().getWidth() / 2 - chests.getCoordsBox().getWidth() * k / 2,
                        chests.getCoordsBox().getHeight() * (1 - k) / 2 + chests.getCoordsBox().getOpponentsLine() * k,
                        chests.getCoordsBox().getWidth() * (1 - k) / 2 + chests.getCoordsBox().getWidth() * k,
                        chests.getCoordsBox().getHeight() * (1 - k) / 2 + height * k,
                        theEndPaint);


            }
        }

        // Dialogs are painted after the end panel, so they cover it.
        if (drawGameDialog)
        {
            chestsGameDialog.drawDialog(canvas);
        }

        if (showInstruction || showDarkCurtain)
        {
            dialogLongTextSubDrawer.drawDialog(canvas);
        }

        chests.resetLoader.draw(canvas);

        // The fade is painted last, so it darkens everything, dialogs included.
        if (darkingBeforeNextActivity)
        {
            Paint darkPaint = new Paint();
            darkPaint.setColor(Color.BLACK);
            darkPaint.setAlpha(Math.round(255 * getDarkBeforeNextActivityK()));
            Game.getCanvas(canvas).drawRect(0, 0, width, height, darkPaint);
        }
    }

    public void startDarkingBeforeNextActivity()
    {
        darkingBeforeNextActivity = true;
        darkingBeforeNextActivityMoment = System.currentTimeMillis();
    }

    /**
     * Elapsed time divided by CHESTS_START_NEXT_ACTIVITY_ANIMATION_K, clamped at 1. Halfway
     * through that period the result is 0.5, and realDraw turns it into alpha round(127.5) = 128.
     */
    public float getDarkBeforeNextActivityK()
    {
        float result = ((float) (System.currentTimeMillis() - darkingBeforeNextActivityMoment)) / TimeConsts.CHESTS_START_NEXT_ACTIVITY_ANIMATION_K;
        if (result > 1) result = 1;
        return result;
    }

    /**
     * Picks one of three word forms from the last digits of num. A last two digits of 5..20 give
     * wins_3, otherwise a last digit of 1 gives wins_1, a last digit of 2..4 gives wins_2, and
     * anything else gives wins_3. For example: 1 gives wins_1, 3 gives wins_2, 12 and 111 give
     * wins_3, 21 gives wins_1, 0 gives wins_3.
     */
    public String getWinsVariantByNum(int num)
    {
        return (num % 100 > 4 && num % 100 < 21) ? context.getResources().getString(R.string.wins_3) :
                (num % 10 == 1 ? context.getResources().getString(R.string.wins_1) :
                        (num % 10 > 1 && num % 10 < 5 ? context.getResources().getString(R.string.wins_2) :
                                context.getResources().getString(R.string.wins_3)));
    }

    /**
     * The card sub-drawer is built first because every later size comes from its card and suit
     * sizes. The shirt is drawn at random from the unlocked ones. An empty list makes
     * Random.nextInt(0) throw IllegalArgumentException, and the same holds for arenas below.
     */
    @Override
    public void loadBitmaps() {

        List<Drawer.ShirtEnum> shirts = dbLink.getUnlockedShirts();
        cardSubDrawer = new CardSubDrawer(context, width, height, CardSubDrawer.DeckContentEnum.BIG, 6, CardSubDrawer.ScaleDimensionEnum.WIDTH, shirts.get(new Random().nextInt(shirts.size())));

        font =  Typeface.create(Typeface.createFromAsset(context.getAssets(), "cardhouser.ttf"), Typeface.NORMAL);

        Paint paint = new Paint();
        paint.setTypeface(font);
        StringUtilities.setTextSize(paint, cardSubDrawer.getCardSizes().getX() / 3);
        // Derived from a text size of one third of the card width. For example, a card 120 px wide
        // gives a 40 px text size, and this field holds the measured height of "D" at that size.
        opponentsNameIndent = Math.round(StringUtilities.getTextHeight("D", paint));

        // The coordinate box must receive card sizes here before any get... coordinate call, all
        // of which are made during drawing.
        chests.getCoordsBox().setSizes(cardSubDrawer, opponentsNameIndent);

        List<Drawer.ArenaEnum> arenaEnums = dbLink.getUnlockedArenas();
        bgSubDrawer = new BgSubDrawer(context, width, height, arenaEnums.get(new Random().nextInt(arenaEnums.size())),
                cardSubDrawer.getCardSizes().getX() * 2, null);

        // The ok pictures are square, one and one and a half card heights wide. drawOkButton
        // centres the larger one on the smaller one's spot.
        pics.put(OK, loadAndRescale(R.drawable.ok,
                Math.round(cardSubDrawer.getCardSizes().getY()), Math.round(cardSubDrawer.getCardSizes().getY())).getBitmap());
        pics.put(OK_BIG, loadAndRescale(R.drawable.ok,
                Math.round(cardSubDrawer.getCardSizes().getY() * 1.5f), Math.round(cardSubDrawer.getCardSizes().getY() * 1.5f)).getBitmap());
        // The small card is the chosen shirt at SMALL_CARD_K of the card size. Each suit icon is a
        // square at SMALL_CARD_K of the card height.
        pics.put(SMALL_CARD, loadAndRescale(cardSubDrawer.getShirt(),
                Math.round(cardSubDrawer.getCardSizes().getX() * SMALL_CARD_K), Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K)).getBitmap());
        pics.put(CLUBS, loadAndRescale(R.drawable.clubs8bit,
                Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K), Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K)).getBitmap());
        pics.put(DIAMONDS, loadAndRescale(R.drawable.diamonds8bit,
                Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K), Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K)).getBitmap());
        pics.put(HEARTS, loadAndRescale(R.drawable.hearts8bit,
                Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K), Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K)).getBitmap());
        pics.put(SPADES, loadAndRescale(R.drawable.spades8bit,
                Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K), Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K)).getBitmap());

        pics.put(BLACK_DIAMONDS, loadAndRescale(R.drawable.diamonds8bit_inv,
                Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K), Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K)).getBitmap());
        pics.put(BLACK_HEARTS, loadAndRescale(R.drawable.hearts8bit_inv,
                Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K), Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K)).getBitmap());
        pics.put(RED_CLUBS, loadAndRescale(R.drawable.clubs8bit_inv,
                Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K), Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K)).getBitmap());
        pics.put(RED_SPADES, loadAndRescale(R.drawable.spades8bit_inv,
                Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K), Math.round(cardSubDrawer.getCardSizes().getY() * SMALL_CARD_K)).getBitmap());

        pics.put(CHESTS, loadAndRescale(R.drawable.game_chests,
                Math.round(cardSubDrawer.getSuitSizes().getY() * SMALL_CHESTS_K), Math.round(cardSubDrawer.getSuitSizes().getY() * SMALL_CHESTS_K)).getBitmap());
        // The lottery picture takes nine tenths of the screen width and 9/40 of its height, not
        // the card size.
        pics.put(LOTTERY, loadAndRescale(R.drawable.lottery,
                width * 9 / 10, height * 9 / 40).getBitmap());

        // The arrow is half a card height wide and two card heights tall. The circle behind it is
        // 1.25 card heights square.
        pics.put(RANDOM_CIRCLE, loadAndRescale(R.drawable.rotated_arrow_circle,
                (int) Math.round(cardSubDrawer.getCardSizes().getY() * 1.25), (int) Math.round(cardSubDrawer.getCardSizes().getY() * 1.25)).getBitmap());
        pics.put(RANDOM_ARROW, loadAndRescale(R.drawable.rotated_arrow,
                (int) Math.round(cardSubDrawer.getCardSizes().getY() * 0.5), Math.round(cardSubDrawer.getCardSizes().getY() * 2)).getBitmap());

        // Buttons are one card width tall: green is 7/15 of the screen width, red is 4/15. The
        // realDraw end panel positions assume these sizes.
        pics.put(GREEN_BUTTON, loadAndRescale(R.drawable.btn_green_nrm,
                width * 7 / 15, cardSubDrawer.getCardSizes().getX()).getBitmap());
        pics.put(GREEN_BUTTON_PRS, loadAndRescale(R.drawable.btn_green_prs,
                width * 7 / 15, cardSubDrawer.getCardSizes().getX()).getBitmap());
        pics.put(RED_BUTTON, loadAndRescale(R.drawable.btn_red_nrm,
                width * 4 / 15, cardSubDrawer.getCardSizes().getX()).getBitmap());
        pics.put(RED_BUTTON_PRS, loadAndRescale(R.drawable.btn_red_prs,
                width * 4 / 15, cardSubDrawer.getCardSizes().getX()).getBitmap());

        // width * 3 / 22 is integer arithmetic, so Math.round gets an already truncated int. Width
        // 1080 gives 3240 / 22 = 147 px.
        pics.put(SHOP_ICON, loadAndRescale(R.drawable.mm_shop, Math.round(width * 3 / 22), Math.round(width * 3 / 22)).getBitmap());
        pics.put(SHOP_ICON_INV, loadAndRescale(R.drawable.mm_shop_inv, Math.round(width * 3 / 22), Math.round(width * 3 / 22)).getBitmap());

        chestsGameDialog = new ChestsGameDialog(context, width, height, main.soundPleer, dbLink);

        moneySubDrawer = new MoneySubDrawer(context, width, height, (int) Math.round(cardSubDrawer.getCardSizes().getX() * 0.5));

        // The scroll is decoded once at native size just to read its proportions, then reloaded
        // scaled so its width matches the card width. For example, a 200x300 source with 100 px
        // cards gives ratio 0.5 and a 100x150 picture. The temporary bitmap is then passed to
        // subRecycle.
        Bitmap scrollForSize = BitmapFactory.decodeResource(context.getResources(), R.drawable.scroll);
        float scrollScaleRatio = (cardSubDrawer.getCardSizes().getX() * 1.0f) / scrollForSize.getWidth();

        pics.put(SCROLL, loadAndRescale(R.drawable.scroll, Math.round(scrollForSize.getWidth() * scrollScaleRatio),
                Math.round(scrollForSize.getHeight() * scrollScaleRatio)).getBitmap());

        subRecycle(scrollForSize);

        pics.put(ATTACK_SIGN, loadAndRescale(R.drawable.action_attack,
                cardSubDrawer.getCardSizes().getX(), cardSubDrawer.getCardSizes().getX()).getBitmap());
        pics.put(REV_ATTACK_SIGN, flipImage(loadAndRescale(R.drawable.action_attack,
                cardSubDrawer.getCardSizes().getX(), cardSubDrawer.getCardSizes().getX())).getBitmap());
        pics.put(DEFENCE_SIGN, loadAndRescale(R.drawable.action_defence,
                cardSubDrawer.getCardSizes().getX(), cardSubDrawer.getCardSizes().getX()).getBitmap());

        // The dialog shows the game lives stored for CHESTS.
        chestsGameDialog.setGameLifes(dbLink.getGameLifes(Main.GameEnum.CHESTS));
    }

    @Override
    public void updateMoney() {

    }

    /**
     * When pressed, OK_BIG shares the centre of OK. With OK 150 px and OK_BIG 225 px, the offset
     * is 75 - 112 = -37 px on each axis under integer division.
     */
    public void drawOkButton(Canvas canvas)
    {
        if (tapOnOk)
        {
            Game.getCanvas(canvas).drawBitmap(pics.get(OK_BIG), chests.getCoordsBox().getOkCoords().getX() + pics.get(OK).getWidth() / 2 - pics.get(OK_BIG).getWidth() / 2,
                    chests.getCoordsBox().getOkCoords().getY() + pics.get(OK).getHeight() / 2 - pics.get(OK_BIG).getHeight() / 2, new Paint());

        }
        else
        {
            Game.getCanvas(canvas).drawBitmap(pics.get(OK), chests.getCoordsBox().getOkCoords().getX(), chests.getCoordsBox().getOkCoords().getY(), new Paint());
        }
    }

    public Bitmap getOkPic()
    {
        return pics.get(OK);
    }

    /**
     * Draws one choice circle per bulk known to the coordinate box. A bulk is offered if the
     * absence rule is on or the player holds it. With the visible-chest rule on, bulks whose chest
     * is already completed are hidden. The selected bulk gets a green circle and the rest white.
     */
    public void drawAttackingBulks(Canvas canvas)
    {
        Paint paint = new Paint();
        for (Bulk.BulkEnum bulkEnum : chests.getCoordsBox().getBulksCoords().keySet())
        {
            if (chests.getChestsRules().isAbsence()
                    || chests.getChestsPlayersWheel().getGamer().getBulkEnums().contains(bulkEnum))
            {
                if (!chests.getChestsRules().isVisibleChest()
                        || (chests.getChestsRules().isVisibleChest() && !chests.getCompletedChests().contains(bulkEnum)))
                {
                    Coords bulkCoords = chests.getCoordsBox().getCoordByBulk(bulkEnum);

                    Paint selectedBulkPaint = new Paint();
                    Bitmap bulkPic = cardSubDrawer.pics.get(cardSubDrawer.getLetterName(Suit.SuitColorEnum.BLACK, bulkEnum));
                    if (inputController !=null && inputController.selectedBulk != null && bulkEnum.equals(inputController.selectedBulk)) {
                        selectedBulkPaint.setColor(Drawer.getGreenColor());
                    } else {
                        selectedBulkPaint.setColor(Color.WHITE);
                    }
                    // The bulk is drawn at scale 2, so its centre is one picture width and height
                    // from its corner. For example, a 30 px tall picture gives radius 60 / 1.5 =
                    // 40.
                    long radius = Math.round(bulkPic.getHeight() * 2 / 1.5);
                    Game.getCanvas(canvas).drawCircle(bulkCoords.getX() + bulkPic.getWidth() * 2 / 2,
                            bulkCoords.getY() + bulkPic.getHeight() * 2 / 2, radius, selectedBulkPaint);


                    cardSubDrawer.drawBulk(canvas, bulkEnum, bulkCoords.getX(), bulkCoords.getY(), 2, paint);
                }
            }
        }
    }

    /**
     * Offers counts 1 to 7 with the super big deck and 1 to 3 otherwise. Each count k sits at
     * getCoordByQuantity(k), and the count equal to selectedQuan gets a green circle.
     */
    public void drawAttackingQuantity(Canvas canvas)
    {

        if (chests.getChestsRules().isSuperBigDeck())
        {
            for (int i = 0; i < 7; i++)
            {
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);

                Coords coords = chests.getCoordsBox().getCoordByQuantity(i+1);

                if (inputController.selectedQuan == i+1)
                {
                    paint.setColor(Drawer.getGreenColor());
                }
                drawQuantitySmallCards(canvas, i+1, coords, chests.getCoordsBox().SMALL_CARD_K, true, paint);

            }
        }
        else
        {
            for (int i = 0; i < 3; i++)
            {
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);

                Coords coords = chests.getCoordsBox().getCoordByQuantity(i+1);

                if (inputController.selectedQuan == i+1)
                {
                    paint.setColor(Drawer.getGreenColor());
                }
                drawQuantitySmallCards(canvas, i+1, coords, chests.getCoordsBox().SMALL_CARD_K, true, paint);

            }
        }
    }

    /**
     * Four suits, or eight with the super big deck. Suit i in the list reuses the quantity
     * position i + 1, so suits and counts share one set of slots.
     */
    public void drawAttackingSuits(Canvas canvas)
    {
        List<Suit.SuitEnum> suitEnums = new ArrayList<Suit.SuitEnum>();
        suitEnums.add(Suit.SuitEnum.HEARTS);
        suitEnums.add(Suit.SuitEnum.DIAMONDS);
        suitEnums.add(Suit.SuitEnum.CLUBS);
        suitEnums.add(Suit.SuitEnum.SPADES);

        Paint paint = new Paint();

        if (chests.getChestsRules().isSuperBigDeck())
        {
            suitEnums.add(Suit.SuitEnum.BLACK_HEARTS);
            suitEnums.add(Suit.SuitEnum.BLACK_DIAMONDS);
            suitEnums.add(Suit.SuitEnum.RED_CLUBS);
            suitEnums.add(Suit.SuitEnum.RED_SPADES);
            for (Suit.SuitEnum suitEnum : suitEnums)
            {
                Coords coords = chests.getCoordsBox().getCoordByQuantity(suitEnums.indexOf(suitEnum)+1);
                drawAttackingSuit(canvas, suitEnum, coords, paint);
            }
        }
        else
        {
            for (Suit.SuitEnum suitEnum : suitEnums)
            {
                Coords coords = chests.getCoordsBox().getCoordByQuantity(suitEnums.indexOf(suitEnum)+1);
                drawAttackingSuit(canvas, suitEnum, coords, paint);

            }
        }


    }

    /**
     * Two choices, black and red. Each is selected when the input controller's colour list
     * contains it.
     */
    public void drawAttackingColours(Canvas canvas)
    {
        Coords blackCoords = chests.getCoordsBox().getCoordByColour(Suit.SuitColorEnum.BLACK);
        boolean blackSelected = inputController.getSelectedColours().contains(Suit.SuitColorEnum.BLACK);
        drawCircleForColour(canvas, blackCoords, blackSelected);
        drawSuitForAttackColour(canvas, blackCoords, Suit.SuitColorEnum.BLACK);
        Coords redCoords = chests.getCoordsBox().getCoordByColour(Suit.SuitColorEnum.RED);
        boolean redSelected = inputController.getSelectedColours().contains(Suit.SuitColorEnum.RED);
        drawCircleForColour(canvas, redCoords, redSelected);
        drawSuitForAttackColour(canvas, redCoords, Suit.SuitColorEnum.RED);
    }


    /**
     * Fans num small cards diagonally around coords. The step is the card size times k divided by
     * num, and card i is offset by (i - (num-1)/2) steps. With num 3 and a 20 px x step, the x
     * offsets are -20, 0 and 20. More cards give smaller steps, so the fan keeps about the same
     * total spread.
     */
    public void drawQuantitySmallCards(Canvas canvas, int num, Coords coords, float k, boolean withCircle, Paint paint)
    {
        Coords quanCardStep = new Coords(Math.round(cardSubDrawer.getCardSizes().getX() * k / num),
                Math.round(cardSubDrawer.getCardSizes().getY() * k / num));
        if (withCircle)
        {
            Game.getCanvas(canvas).drawCircle(coords.getX(), coords.getY(), getCircleRadius(), paint);
        }
        for (int i = 0; i < num; i++) {
            Game.getCanvas(canvas).drawBitmap(pics.get(SMALL_CARD), coords.getX() - pics.get(SMALL_CARD).getWidth() / 2 + Math.round((i - (num-1) /2.0) * quanCardStep.getX()),
                    coords.getY() - pics.get(SMALL_CARD).getHeight() / 2 + Math.round((i - (num-1) /2.0) * quanCardStep.getY()), paint);
        }
    }

    public void drawAttackingSuit(Canvas canvas, Suit.SuitEnum suitEnum, Coords coords, Paint paint)
    {
        Paint circlePaint = new Paint();

        // Green marks a suit that is in the input controller's selection, white any other.
        if (inputController.getSelectedSuits().contains(suitEnum))
        {
            circlePaint.setColor(Drawer.getGreenColor());
        }
        else
        {
            circlePaint.setColor(Color.WHITE);
        }
        Game.getCanvas(canvas).drawCircle(coords.getX(), coords.getY(), getCircleRadius(), circlePaint);
        Bitmap pict = pics.get(getSuitStringByEnum(suitEnum));
        Game.getCanvas(canvas).drawBitmap(pict, coords.getX() - pict.getWidth() / 2, coords.getY() - pict.getHeight() / 2, paint);
    }

    /**
     * The circle's radius is one fifth of the coordinate box width. It is centred one
     * colour-circle radius right of and below coords.
     */
    public void drawCircleForColour(Canvas canvas, Coords coords, boolean selected)
    {
        Paint circlePaint = new Paint();

        if (selected)
        {
            circlePaint.setColor(Drawer.getGreenColor());
        }
        else
        {
            circlePaint.setColor(Color.WHITE);
        }
        Game.getCanvas(canvas).drawCircle(coords.getX() + chests.getCoordsBox().getColourCircleRadius(),
                coords.getY() + chests.getCoordsBox().getColourCircleRadius(), chests.getCoordsBox().width / 5,
                circlePaint);
    }

    /**
     * Draws the colour's name roughly centred in the circle placed by drawCircleForColour. The
     * height is measured from the first character only. Black uses black text and red uses the
     * drawer's red colour.
     */
    public void drawSuitForAttackColour(Canvas canvas, Coords coords, Suit.SuitColorEnum suitColourEnum)
    {
        Paint paint = new Paint();
        StringUtilities.setTextSize(paint, cardSubDrawer.getCardSizes().getX() / 3);
        String text = getTextByColour(suitColourEnum);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, 1, bounds);
        float textHeight = bounds.height();

        if (suitColourEnum.equals(Suit.SuitColorEnum.BLACK))
        {
            paint.setColor(Color.BLACK);
        } else
        if (suitColourEnum.equals(Suit.SuitColorEnum.RED))
        {
            paint.setColor(Drawer.getRedColor());
        }

        paint.setTypeface(font);

        Game.getCanvas(canvas).drawText(text, coords.getX() + chests.getCoordsBox().width / 5 - paint.measureText(text) / 2,
                coords.getY() + chests.getCoordsBox().width / 5 - textHeight / 2, paint);
    }

    /**
     * Opponents are drawn first, then the face-down cards in flight on top of them. Chested cards
     * are drawn scaled by their stored factor. Positions come from flippedOrderedCardCoords, which
     * realDraw fills for the listed cards earlier in the same frame.
     */
    synchronized public void drawOpponents(Canvas canvas) {

        List<ChestsPlayer> opponents = chests.getChestsPlayersWheel().getOpponents();
        for (int i = 0; i < opponents.size(); i++) {
            drawAsOpponent(canvas, (ChestsComp) opponents.get(i), i, opponents.size());
        }

        if (flippedAnimatedCards.size() > 0) {
            for (int i = 0; i < flippedAnimatedCards.size(); i++)
                if (i < flippedAnimatedCards.size()) {
                    AnimatedCard animatedCard = flippedAnimatedCards.get(i);
                    if (chestedCards.containsKey(animatedCard.getCard()))
                    {
                        cardSubDrawer.drawFlippedSizedCard(canvas, chests.getCoordsBox().getFlippedOrderedCardCoords().get(animatedCard.getCard()).getX(),
                                chests.getCoordsBox().getFlippedOrderedCardCoords().get(animatedCard.getCard()).getY(),
                                Math.round(chestedCards.get(animatedCard.getCard()) *  cardSubDrawer.getCardSizes().getX()),
                                Math.round(chestedCards.get(animatedCard.getCard()) *  cardSubDrawer.getCardSizes().getY()));
                    }
                    else
                    {
                        cardSubDrawer.drawFlippedCard(canvas, chests.getCoordsBox().getFlippedOrderedCardCoords().get(animatedCard.getCard()).getX(),
                                chests.getCoordsBox().getFlippedOrderedCardCoords().get(animatedCard.getCard()).getY());
                    }
                }
        }
    }

    /**
     * Cell 0 means no suit. Cells 1..8 map in order to the four plain suits and then the four
     * inverted ones. Any cell above 8 makes get throw IndexOutOfBoundsException.
     */
    public Suit.SuitEnum getSuitByCell(int i)
    {
        Suit.SuitEnum suit;
        if (i == 0)
        {
            suit = null;
        }
        else
        {
            List<Suit.SuitEnum> suitEnums = new ArrayList<Suit.SuitEnum>();
            suitEnums.add(Suit.SuitEnum.HEARTS);
            suitEnums.add(Suit.SuitEnum.DIAMONDS);
            suitEnums.add(Suit.SuitEnum.CLUBS);
            suitEnums.add(Suit.SuitEnum.SPADES);
            suitEnums.add(Suit.SuitEnum.BLACK_HEARTS);
            suitEnums.add(Suit.SuitEnum.BLACK_DIAMONDS);
            suitEnums.add(Suit.SuitEnum.RED_CLUBS);
            suitEnums.add(Suit.SuitEnum.RED_SPADES);

            suit = suitEnums.get(i-1);
        }
        return suit;
    }

    /**
     * Each opponent gets a column of coordinate-box width divided by the opponent count. The
     * method paints the column's white header with the name, a tinted band for the attacker or
     * defender, the card backs, the role sign, any speech bubble, the opponent's chosen attack,
     * and finally its chests.
     */
    public void drawAsOpponent(Canvas canvas, ChestsComp opponent, int num, int size) {

        float opponentWidth = chests.getCoordsBox().width / size;
        List<Integer> opponentCoords = chests.getCoordsBox().getXandYforOpponent(num);

        Paint paint = new Paint();

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        Game.getCanvas(canvas).drawRect(opponentCoords.get(0), 0, opponentCoords.get(0) + opponentWidth,
                chests.getCoordsBox().getXandYforOpponentCard(0, 1, num).get(1), paint);

        paint.setColor(Color.BLACK);

        StringUtilities.setTextSize(paint, chests.getCoordsBox().getTextSize());

        // With three opponents, these two names are drawn at 85% text size.
        if (chests.getChestsPlayersWheel().getOpponents().size() == 3 && (opponent.getName().equals(chests.translateToName(Comphead.CompheadBrainEnum.REDNECK))
                || opponent.getName().equals(chests.translateToName(Comphead.CompheadBrainEnum.NOBLEWOMAN))))
        {
            StringUtilities.setTextSize(paint, chests.getCoordsBox().getTextSize() * 0.85f);
        }

        paint.setTypeface(font);

        Rect nameBounds = new Rect();
        paint.getTextBounds(opponent.getName(), 0, opponent.getName().length() - 1, nameBounds);
        Game.getCanvas(canvas).drawText(opponent.getName(), opponentCoords.get(0) +
                (opponentWidth - paint.measureText(opponent.getName())) / 2, chests.getCoordsBox().getXandYforOpponentCard(0, 1, num).get(1) - opponentsNameIndent / 3, paint);

        int cardsNumber = opponent.getHand().getCardsNumber();

        // Green marks the attacking opponent and red the defending one, both at alpha 150. A
        // relaxing opponent gets no band and no sign.
        Paint comPaint = new Paint();
        boolean needToDraw = false;
        if (opponent.isDefending()) {
            needToDraw = true;
            comPaint.setColor(Drawer.getRedColor());
            comPaint.setAlpha(150);
        } else if (opponent.isAttacking()) {
            needToDraw = true;

            comPaint.setColor(Drawer.getGreenColor());
            comPaint.setAlpha(150);
        } else if (opponent.isRelaxing()) {

        }

        if (theEnd)
        {
            needToDraw = false;
        }

        if (needToDraw)
        {
            // A lone opponent's band spans the full width. Otherwise it runs from its first card
            // to the right edge of slot 5 of a six-card layout, down to half a card width below
            // the opponents line.
            if (chests.getChestsPlayersWheel().getOpponents().size() == 1)
            {
                Game.getCanvas(canvas).drawRect(0, 0,
                        chests.getCoordsBox().width, chests.getCoordsBox().getOpponentsLine() + cardSubDrawer.getCardSizes().getX() / 2, comPaint);
            }
            else
            {
                Game.getCanvas(canvas).drawRect(chests.getCoordsBox().getXandYforOpponentCard(0,
                        chests.getChestsPlayersWheel().getOpponents().get(num).getHand().getCardsNumber(), num).get(0), 0,
                        chests.getCoordsBox().getXandYforOpponentCard(5, 6, num).get(0) + cardSubDrawer.getCardSizes().get(0),
                        chests.getCoordsBox().getOpponentsLine() + cardSubDrawer.getCardSizes().getX() / 2, comPaint);
            }
        }
        /*DRAW HAND*/
        drawOpponentHand(canvas, cardsNumber, num);

        // The attack sign sits at the x of the opponent's last card. With an empty hand it falls
        // back to slot 1 of a three-card layout. The defence sign always uses the last-card slot.
        if (needToDraw) {
            Paint signsPaint = new Paint();
            if (opponent.isAttacking())
            {
                if (opponent.getHand().getCardsNumber() > 0)
                {
                    Game.getCanvas(canvas).drawBitmap(pics.get(ATTACK_SIGN), chests.getCoordsBox().getXandYforOpponentCard(cardsNumber - 1, cardsNumber, num).get(0),
                            chests.getCoordsBox().getXandYforCenterAction(num).get(1), signsPaint);
                }
                else
                {
                    Game.getCanvas(canvas).drawBitmap(pics.get(ATTACK_SIGN), chests.getCoordsBox().getXandYforOpponentCard(1, 3, num).get(0),
                            chests.getCoordsBox().getXandYforCenterAction(num).get(1), signsPaint);
                }
            }
            else if (opponent.isDefending())
            {
                Game.getCanvas(canvas).drawBitmap(pics.get(DEFENCE_SIGN), chests.getCoordsBox().getXandYforOpponentCard(cardsNumber - 1, cardsNumber, num).get(0),
                        chests.getCoordsBox().getXandYforCenterAction(num).get(1), signsPaint);
            }
        }

        if (opponent.isTelling()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(2);

            // Offsets are subtracted from the bubble's top-left corner and added to its
            // bottom-right corner, so negative values shrink it. The white fill at -5 sits just
            // inside the 2 px black outline drawn at -4.
            drawOvalAndRectangle(canvas, num, paint, -4, opponentWidth);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);

            drawOvalAndRectangle(canvas, num, paint, -5, opponentWidth);

            paint.setColor(Color.BLACK);

            StringUtilities.setTextSize(paint, chests.getCoordsBox().getTextSize());

            opponentCoords = chests.getCoordsBox().getXandYforOpponent(num);
            // The available text width runs from the left of slot 2 to the right edge of slot 5 in
            // a six-card layout.
            int maxLength = chests.getCoordsBox().getXandYforOpponentCard(5, 6, num).get(0) + cardSubDrawer.getCardSizes().get(0)
                    - chests.getCoordsBox().getXandYforOpponentCard(2, 6, num).get(0);
            float textLength = paint.measureText(opponent.getTellString());
            paint.setTypeface(font);
            if (textLength < maxLength) {
                Game.getCanvas(canvas).drawText(opponent.getTellString(), chests.getCoordsBox().getXandYforOpponentCard(1, 6, num).get(0) +
                        (maxLength - paint.measureText(opponent.getTellString())) / 2, chests.getCoordsBox().getXandYforOpponentCard(0, 6, num).get(1) + cardSubDrawer.getCardSizes().get(1) / 2, paint);
            } else {
                // Text too long for one line is wrapped. The text size first drops by 1 until the
                // full length fits in rowsNum rows. For example, 1200 px of text against 200 px
                // width and 5 rows must shrink below 1000 px. rowsNum is then recomputed as card
                // height divided by glyph height, for example 150 / 25 = 6.
                int rowsNum = 5;
                int maxHeight = cardSubDrawer.getCardSizes().get(1);
                while (textLength > maxLength * rowsNum) {
                    paint.setTextSize(paint.getTextSize() - 1);
                    textLength = paint.measureText(opponent.getTellString());
                    Rect bounds = new Rect();
                    paint.getTextBounds(opponent.getTellString(), 0, 1, bounds);

                    rowsNum = maxHeight / bounds.height();
                }
                List<String> words = new ArrayList<String>();
                // Any single word wider than the line also lowers the text size until it fits, so
                // every word can sit alone on a row.
                for (String word : opponent.getTellString().split(" ")) {
                    while (paint.measureText(word) > maxLength) {
                        paint.setTextSize(paint.getTextSize() - 1);
                        Rect bounds = new Rect();
                        paint.getTextBounds(opponent.getTellString(), 0, 1, bounds);

                        rowsNum = maxHeight / bounds.height();
                    }
                    words.add(word);
                }

                List<String> rows = new ArrayList<String>();

                // Rows are filled greedily. Each row starts with the next word and keeps adding
                // words while the joined text stays within maxLength.
                for (int i = 0; i < rowsNum; i++) {
                    if (words.size() > 0) {
                        rows.add(words.get(0));
                        words.remove(0);

                        boolean keepAdding = true;

                        while (keepAdding && words.size() > 0) {

                            if (paint.measureText(rows.get(i) + " " + words.get(0)) > maxLength) {
                                keepAdding = false;
                            } else {
                                rows.set(i, rows.get(i) + " " + words.get(0));
                                words.remove(0);
                            }
                        }
                    }
                }

                paint.setTypeface(font);
                Rect lineBounds = new Rect();
                paint.getTextBounds(opponent.getTellString(), 0, 1, lineBounds);
                // Rows are centred vertically on the middle of the card row. Row i is offset by (i
                // - round((n - 0.1) / 2)) line heights. For n = 3 that gives -1, 0 and 1, and for
                // n = 2 it gives -1 and 0.
                for (int i = 0; i < rows.size(); i++) {
                    Game.getCanvas(canvas).drawText(rows.get(i), chests.getCoordsBox().getXandYforOpponentCard(1, 6, num).get(0) +
                            (maxLength - paint.measureText(rows.get(i))) / 2, chests.getCoordsBox().getXandYforOpponentCard(0, 6, num).get(1)
                            + cardSubDrawer.getCardSizes().get(1) / 2 + (i - Math.round((rows.size() - 0.1) / 2.0)) * lineBounds.height(), paint);
                }
            }
        }

        // While an attack state is active, a chosen opponent attacker shows its pick inside a
        // speech bubble, centred on its column at xCenter.
        if (opponent.isAttacking() && opponent.isChoosed() && !chests.isNoneAttackingState()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(2);

            drawOvalAndRectangle(canvas, num, paint, -4, opponentWidth);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);

            drawOvalAndRectangle(canvas, num, paint, -5, opponentWidth);


            int xCenter = chests.getCoordsBox().getXandYforOpponent(num).get(0) + Math.round(opponentWidth / 2);

            // The bulk is drawn at scale 2, so shifting left by one suit width centres it on
            // xCenter.
            if (chests.isBulksAttackingState())
            {
                Coords bulkCoords = new Coords(xCenter - cardSubDrawer.getSuitSizes().getX(),
                        chests.getCoordsBox().getOpponentsLine() / 2 - cardSubDrawer.getSuitSizes().getY() / 2);
                cardSubDrawer.drawBulk(canvas, opponent.choosedBulkEnum, bulkCoords.getX(), bulkCoords.getY(), 2, paint);
            }
            else if (chests.isQuantityAttackingState())
            {
                int choosedQuan = opponent.choosedQuan;
                int quanCenterY = chests.getCoordsBox().getOpponentsLine() /2;
                int quanY = chests.getCoordsBox().getXandYforOpponentCard(0,1,num).get(1) / 2  + quanCenterY;

                Coords coords = new Coords(xCenter, quanY);
                drawQuantitySmallCards(canvas, choosedQuan, coords, chests.getCoordsBox().SMALL_CARD_K * 0.8f, false, paint);
            }
            else if (chests.isColoursAttackingState())
            {
                // The first colour label goes at the top of the column. A second one goes level
                // with the first card row. Both start a quarter card width left of the column.
                int xStart = chests.getCoordsBox().getXandYforOpponent(num).get(0) - cardSubDrawer.getCardSizes().getX() / 4;
                if (opponent.choosedColours.size() == 1)
                {
                    drawSuitForAttackColour(canvas, new Coords(xStart, 0), opponent.choosedColours.get(0));
                }
                else
                if (opponent.choosedColours.size() > 0) {
                    drawSuitForAttackColour(canvas, new Coords(xStart, 0), opponent.choosedColours.get(0));

                    int firstCardY = chests.getCoordsBox().getXandYforOpponentCard(0, 1, num).get(1);


                    drawSuitForAttackColour(canvas, new Coords(xStart, firstCardY), opponent.choosedColours.get(1));
                }
            }
            else if (chests.isSuitsAttackingState())
            {
                // Each chosen suit is placed by its index through getOpponentSuitCoords, around a
                // point midway between the card row and the opponents line.
                for (Suit.SuitEnum suitEnum : opponent.choosedSuits)
                {
                    int suitCenterY = chests.getCoordsBox().getOpponentsLine() /2;

                    int suitY = suitCenterY +  chests.getCoordsBox().getXandYforOpponentCard(0,1,num).get(1) / 2;

                    Coords suitCoords;
                    suitCoords = getOpponentSuitCoords(xCenter, suitY, opponent.choosedSuits.indexOf(suitEnum));
                    Game.getCanvas(canvas).drawBitmap(cardSubDrawer.getSuitPicByEnum(suitEnum), suitCoords.getX(), suitCoords.getY(),
                            new Paint());
                }
            }
        }
        drawChests(canvas, opponentCoords, opponent);
    }

    /**
     * Maps the arrow's angle, taken modulo 360, to an index into the players list. With one
     * opponent, 90..270 gives 1 and the rest gives 0. With two, 0..119 gives 1, 120..239 gives 2
     * and 240..359 gives 0. With three or more, 90° sectors centred on 0, 90 and 180 give 1, 2 and
     * 3, and the rest gives 0.
     */
    public int getPlayerByAngle() {
        if (chests.getChestsPlayersWheel().getOpponents().size() == 1) {
            if (oldAngle % 360 > 270 || oldAngle % 360 < 90) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (chests.getChestsPlayersWheel().getOpponents().size() == 2) {
                if (oldAngle % 360 < 120) {
                    return 1;
                } else if (oldAngle % 360 < 240) {
                    return 2;
                } else {
                    return 0;
                }
            } else {
                if (oldAngle % 360 > 315 || oldAngle % 360 < 45) {
                    return 1;
                } else if (oldAngle % 360 < 135) {
                    return 2;
                } else if (oldAngle % 360 < 225) {
                    return 3;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Draws the lines that split the screen into one sector per player, the blinking highlight of
     * the chosen sector, the circle, and the arrow. The arrow spins with falling speed until it
     * stops, and then the starting player is announced.
     */
    public void drawRandomArrow(Canvas canvas)
    {
        Paint linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        if (chests.getChestsPlayersWheel().getOpponents().size() == 1)
        {
            Game.getCanvas(canvas).drawLine(0, height / 2, width, height / 2, linePaint);
            if (randomArrowBlinks)
            {
                Paint blinkPaint = new Paint();
                // The highlight is visible for half of every 250 ms: white at alpha 155 while the
                // clock's remainder is above 125, and fully transparent otherwise.
                if (System.currentTimeMillis() % 250 > 125)
                {
                    blinkPaint.setColor(Color.WHITE);
                    blinkPaint.setAlpha(155);
                }
                else
                {
                    blinkPaint.setAlpha(0);
                }
                if (getPlayerByAngle() == 0) {
                    Game.getCanvas(canvas).drawRect(0, 0, width, height / 2, blinkPaint);
                } else {
                    Game.getCanvas(canvas).drawRect(0, height / 2, width, height, blinkPaint);
                }
            }

        }
        else
        if (chests.getChestsPlayersWheel().getOpponents().size() == 2)
        {
            Game.getCanvas(canvas).drawLine(width / 2, 0, width / 2, height / 2, linePaint);
            // These two lines fall from the centre to the screen edges at 30° below horizontal,
            // which together with the vertical line makes three 120° sectors. Width 1080 gives a
            // drop of round(311.58) = 312 px.
            Game.getCanvas(canvas).drawLine(0, height / 2 + Math.round(width * 0.577 / 2), width / 2, height / 2, linePaint); //tg(30)
            Game.getCanvas(canvas).drawLine(width, height / 2 +  Math.round(width * 0.577 / 2), width / 2, height / 2, linePaint);
            if (randomArrowBlinks)
            {
                Paint blinkPaint = new Paint();
                if (System.currentTimeMillis() % 250 > 125)
                {
                    blinkPaint.setColor(Color.WHITE);
                    blinkPaint.setAlpha(155);
                }
                else
                {
                    blinkPaint.setAlpha(0);
                }
                if (getPlayerByAngle() == 0) {
                    Path path = new Path();
                    path.moveTo(0, height / 2 + Math.round(width * 0.577 / 2));
                    path.lineTo(width / 2, height / 2);
                    path.lineTo(width / 2, 0);
                    path.lineTo(0, 0);
                    path.lineTo(0, height / 2 + Math.round(width * 0.577 / 2));
                    path.close();
                    Game.getCanvas(canvas).drawPath(path, blinkPaint);
                } else if (getPlayerByAngle() == 1) {
                    Path path = new Path();
                    path.moveTo(width, height / 2 + Math.round(width * 0.577 / 2));
                    path.lineTo(width, 0);
                    path.lineTo(width / 2, 0);
                    path.lineTo(width / 2, height / 2);
                    path.lineTo(width, height / 2 + Math.round(width * 0.577 / 2));
                    path.close();
                    Game.getCanvas(canvas).drawPath(path, blinkPaint);
                } else {
                    Path path = new Path();
                    path.moveTo(0, height / 2 + Math.round(width * 0.577 / 2));
                    path.lineTo(width / 2, height / 2);
                    path.lineTo(width, height / 2 + Math.round(width * 0.577 / 2));
                    path.lineTo(width, height);
                    path.lineTo(0, height);
                    path.lineTo(0, height / 2 + Math.round(width * 0.577 / 2));
                    path.close();
                    Game.getCanvas(canvas).drawPath(path, blinkPaint);
                }
            }
        }
        else
        {
            // Two diagonals at 45° cross at the centre and make four 90° sectors, left, top, right
            // and bottom, matching getPlayerByAngle's ranges.
            Game.getCanvas(canvas).drawLine(0, height / 2 - width / 2, width, height / 2 + width / 2, linePaint);
            Game.getCanvas(canvas).drawLine(0, height / 2 + width / 2, width, height / 2 - width / 2, linePaint);
            if (randomArrowBlinks)
            {
                Paint blinkPaint = new Paint();
                if (System.currentTimeMillis() % 250 > 125)
                {
                    blinkPaint.setColor(Color.WHITE);
                    blinkPaint.setAlpha(155);
                }
                else
                {
                    blinkPaint.setAlpha(0);
                }
                if (getPlayerByAngle() == 0) {
                    Path path = new Path();
                    path.moveTo(0, height / 2 - width / 2);
                    path.lineTo(width / 2, height / 2);
                    path.lineTo(0, height / 2 + width / 2);
                    path.lineTo(0, height / 2 - width / 2);
                    path.close();
                    Game.getCanvas(canvas).drawPath(path, blinkPaint);
                } else
                if (getPlayerByAngle() == 1)
                {
                    Path path = new Path();
                    path.moveTo(0, height / 2 - width / 2);
                    path.lineTo(0, 0);
                    path.lineTo(width, 0);
                    path.lineTo(width, height / 2 - width / 2);
                    path.lineTo(width / 2, height / 2);
                    path.lineTo(0, height / 2 - width / 2);
                    path.close();
                    Game.getCanvas(canvas).drawPath(path, blinkPaint);
                }
                else
                if (getPlayerByAngle() == 2)
                {
                    Path path = new Path();
                    path.moveTo(width, height / 2 - width / 2);
                    path.lineTo(width, height / 2 + width / 2);
                    path.lineTo(width / 2, height / 2);
                    path.lineTo(width, height / 2 - width / 2);
                    path.close();
                    Game.getCanvas(canvas).drawPath(path, blinkPaint);
                }
                else
                {
                    Path path = new Path();
                    path.moveTo(width, height / 2 + width / 2);
                    path.lineTo(width, height);
                    path.lineTo(0, height);
                    path.lineTo(0, height / 2 + width / 2);
                    path.lineTo(width / 2, height / 2);
                    path.lineTo(width, height / 2 + width / 2);
                    path.close();
                    Game.getCanvas(canvas).drawPath(path, blinkPaint);
                }
            }
        }

        Paint paint = new Paint();

        Game.getCanvas(canvas).drawBitmap(pics.get(RANDOM_CIRCLE), width / 2 - pics.get(RANDOM_CIRCLE).getWidth() / 2,
                height / 2 - pics.get(RANDOM_CIRCLE).getHeight() / 2, paint);


        // Speed in degrees per second falls linearly from 360 to 0 over timeDeltaEq. For example,
        // with a 5000 ms spin at 2500 ms the speed is 180.
        long timeDelta = System.currentTimeMillis() - startDrawRandomArrow;

        if (timeDeltaEq == 0)
        {
            // The duration is drawn once, between 3000 and 9999 ms, while the field is still 0.
            timeDeltaEq = new Random().nextInt(7000) + 3000;
        }
        int speed;
        if (timeDelta <= timeDeltaEq) {
            speed = Math.round(360 * (1 - ((float) timeDelta) / timeDeltaEq));
        } else {
            speed = 0;
            // The guard on randomArrowBlinks makes this branch start blinking and post the action
            // once, even though later frames keep landing here. The action is built on the UI
            // thread with the player found at the final angle.
            if (!randomArrowBlinks)
            {
                startRandomArrowBlinks();

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {

                StartFromMeAction startFromMeAction = new StartFromMeAction(TimeConsts.CHESTS_START_FROM_ME_ACTION,
                        chests.getChestsPlayersWheel().getPlayers().get(getPlayerByAngle()));
                        startFromMeAction.execute();
                    }
                });
            }
        }

        // The angle advances by speed times the milliseconds since the last change. For example,
        // speed 180 over 20 ms gives round(3.6) = 4 degrees.
        int angle = oldAngle +
                (int) Math.round(speed * ((double) (System.currentTimeMillis() - temporaryStartRandomMoment)) / 1000);

        // save and restore limit the rotation about the screen centre to the arrow bitmap only.
        Game.getCanvas(canvas).save();
        Game.getCanvas(canvas).rotate(angle, width / 2, height / 2);
        // 57% of the arrow's height is placed above the centre, so it turns about a point slightly
        // below its middle.
        Game.getCanvas(canvas).drawBitmap(pics.get(RANDOM_ARROW), width / 2 - pics.get(RANDOM_ARROW).getWidth() / 2,
                Math.round(height / 2 - pics.get(RANDOM_ARROW).getHeight() * 0.57), paint);

        Game.getCanvas(canvas).restore();

        // The timestamp only moves when the angle changes. Frames whose step rounds to 0 therefore
        // let time accumulate instead of losing it.
        if (angle != oldAngle)
        {
            oldAngle = angle;
            temporaryStartRandomMoment = System.currentTimeMillis();
        }
    }

    /**
     * A timed action that, when executed, hands the turn to the player chosen by the arrow through
     * startFromMe.
     */
    public class StartFromMeAction extends Action
    {
        private ChestsPlayer player;

        public StartFromMeAction(int interval, ChestsPlayer player) {
            super(interval);
            this.player = player;
        }

        @Override
        protected void actionAction() {
            startFromMe(player);
        }

        @Override
        public Action copyForDelayedExecute() {
            return null;
        }
    }

    /**
     * Stops the arrow, makes player the attacker and the next player in list order the defender,
     * wrapping round. For example, with four players and the attacker at index 3, the defender is
     * index 0. Play then opens in the BULKS attacking state.
     */
    public void startFromMe(ChestsPlayer player)
    {
        drawRandomArrow = false;

        chests.getChestsPlayersWheel().resetAttackingAndDefending();

        chests.getChestsPlayersWheel().setAttacking(player);

        int playerNum = chests.getChestsPlayersWheel().getPlayers().indexOf(player);

        if (playerNum == chests.getChestsPlayersWheel().getPlayers().size() - 1) {
            chests.getChestsPlayersWheel().setDefending(chests.getChestsPlayersWheel().getPlayers().get(0));
        } else {
            chests.getChestsPlayersWheel().setDefending(chests.getChestsPlayersWheel().getPlayers().get(playerNum + 1));
        }

        chests.attackingStateEnum = Chests.AttackingStateEnum.BULKS;

        HashMap<ChestsPlayer, Bulk.BulkEnum> completedChests = chests.checkChests();
        if (completedChests.size() > 0) //открылся возникший сундук
        {
            chests.animateChests(completedChests);
            chests.startGameAction();
        }

        // A computer attacker takes its turn at once. For the human player, the game starts the
        // attack input instead.
        if (player.isComputer()) {

            ((ChestsComp) player).turn();
        } else {
            chests.startComeAttack();
        }
    }

    public void startRandomArrowBlinks()
    {
        randomArrowBlinks = true;
        startRandomArrowBlinksMoment = System.currentTimeMillis();
    }

    /**
     * Each opponent greets first. Both timestamps restart, but timeDeltaEq is left as it is, so a
     * duration drawn before is reused.
     */
    public void startDrawRandomArrow()
    {
        for (ChestsPlayer chestsPlayer : chests.getChestsPlayersWheel().getOpponents()) {
            ((ChestsComp) chestsPlayer).sayByEnum(ChestsComp.SayActionEnum.HELLO);
        }
        drawRandomArrow = true;
        temporaryStartRandomMoment = System.currentTimeMillis();
        startDrawRandomArrow = System.currentTimeMillis();
    }

    /**
     * Places up to eight suits around (x, y). Indexes 0-3 form a 2x2 grid, with 0 at the top left
     * and 3 at the bottom right. 4 and 5 form a column one suit further left, and 6 and anything
     * larger a column to the right. For example, with 30 px suits at (100, 50): index 0 goes at
     * (70, 20), 4 at (40, 20) and 7 at (130, 50).
     */
    public Coords getOpponentSuitCoords(int x, int y, int num)
    {
        return num == 0 ? new Coords(x - cardSubDrawer.getSuitSizes().getX(), y - cardSubDrawer.getSuitSizes().getY()) :
                (num == 1 ? new Coords(x, y - cardSubDrawer.getSuitSizes().getY()) :
                        (num == 2 ? new Coords(x - cardSubDrawer.getSuitSizes().getX(), y) :
                                (num == 3 ? new Coords(x, y) :
                                        (num == 4 ? new Coords(x - cardSubDrawer.getSuitSizes().getX() * 2, y - cardSubDrawer.getSuitSizes().getY()) :
                                                (num == 5 ? new Coords(x - cardSubDrawer.getSuitSizes().getX() * 2, y) :
                                                        (num == 6 ? new Coords(x + cardSubDrawer.getSuitSizes().getX(), y - cardSubDrawer.getSuitSizes().getY()) :
                                                                new Coords(x + cardSubDrawer.getSuitSizes().getX(), y)))))));
    }

    /**
     * With several opponents, chests fill a grid below the opponents line, 9 per row for two
     * opponents and 6 for more, starting half a chest into the column. For example, with 40 px
     * chests, 6 per row and i = 7, the chest sits at column 1, row 1: x + 60 and line + 60. A lone
     * opponent gets one row from x = 0, spaced 1.5 chest widths apart.
     */
    public void drawChests(Canvas canvas, List<Integer> opponentCoords, ChestsComp opponent) {
        int chestsInRow;
        if (chests.getChestsPlayersWheel().getOpponents().size() > 1) {
            if (chests.getChestsPlayersWheel().getOpponents().size() == 2) {
                chestsInRow = 9;
            } else {
                chestsInRow = 6;
            }


            for (int i = 0; i < opponent.getChestsNumber(); i++) {
                Game.getCanvas(canvas).drawBitmap(pics.get(CHESTS), opponentCoords.get(0) + Math.round(pics.get(CHESTS).getWidth() * ((i % chestsInRow) + 0.5)),
                        chests.getCoordsBox().getOpponentsLine() + Math.round(pics.get(CHESTS).getHeight() * ((i / chestsInRow) + 0.5)),
                        new Paint());


            }
        } else {
            for (int i = 0; i < opponent.getChestsNumber(); i++) {
                Game.getCanvas(canvas).drawBitmap(pics.get(CHESTS),
                        Math.round(pics.get(CHESTS).getWidth() * 1.5 * i),
                        chests.getCoordsBox().getOpponentsLine() + Math.round(pics.get(CHESTS).getHeight() * 0.5),
                        new Paint());
            }
        }
    }

    /**
     * The bubble is a rounded rectangle spanning slots 0 to 5 of a six-card layout, grown by
     * offset on each side. Its corner radii are a tenth of the column width and a tenth of the box
     * height. A triangular tail rises from mid-height to the top edge above slot 2.
     */
    private void drawOvalAndRectangle(Canvas canvas, int num, Paint paint, int offset, float opponentWidth) {

        Game.getCanvas(canvas).drawRoundRect(new RectF(chests.getCoordsBox().getXandYforOpponentCard(0, 6, num).get(0) - offset,
                chests.getCoordsBox().getXandYforOpponentCard(0, 6, num).get(1) - offset,
                chests.getCoordsBox().getXandYforOpponentCard(5, 6, num).get(0) + cardSubDrawer.getCardSizes().get(0) + offset,
                chests.getCoordsBox().getXandYforOpponentCard(5, 6, num).get(1) + cardSubDrawer.getCardSizes().get(1) + offset),
                chests.getCoordsBox().width / chests.getChestsPlayersWheel().getOpponents().size() / 10, chests.getCoordsBox().height / 10, paint);
        float opponentCenter = chests.getCoordsBox().getXandYforOpponentCard(2, 6, num).get(0);

        Path path = new Path();
        path.moveTo(opponentCenter, 0 - offset);
        path.lineTo(opponentCenter - opponentWidth / 8 - offset, chests.getCoordsBox().getOpponentsLine() / 2 - offset);
        path.lineTo(opponentCenter + opponentWidth / 8 + offset, chests.getCoordsBox().getOpponentsLine() / 2 + offset);
        path.lineTo(opponentCenter, 0 - offset);
        path.close();

        Game.getCanvas(canvas).drawPath(path, paint);

    }

    /**
     * Draws one card back per card, each at its slot in a layout sized to cardsNumber.
     */
    private void drawOpponentHand(Canvas canvas, int cardsNumber, int playerNum)
    {
        for (int i = 0; i < cardsNumber; i++) {
            Coords coords = new Coords(chests.getCoordsBox().getXandYforOpponentCard(i, cardsNumber, playerNum));
            cardSubDrawer.drawFlippedCard(canvas, coords.getX(), coords.getY());
        }
    }

    /**
     * Tints the player's area from half a card width above the hand line down to the bottom, green
     * when attacking and red when defending, unless the game has ended. Matching signs are drawn
     * at both ends of the row, one card width above the hand line.
     */
    synchronized public void drawGamer(Canvas canvas) {
        Paint signsPaint = new Paint();
        if (chests.getChestsPlayersWheel().getGamer().isAttacking()) {
            Paint gamerBgPaint = new Paint();
            gamerBgPaint.setColor(Drawer.getGreenColor());
            gamerBgPaint.setAlpha(150);
            if (!theEnd)
            {
                Game.getCanvas(canvas).drawRect(0,
                    chests.getCoordsBox().getUserHandLine() - cardSubDrawer.getCardSizes().getX() / 2,
                    chests.getCoordsBox().width, chests.getCoordsBox().height, gamerBgPaint);
            }

            Game.getCanvas(canvas).drawBitmap(pics.get(ATTACK_SIGN), 0,
                    chests.getCoordsBox().getUserHandLine() - cardSubDrawer.getCardSizes().getX(), signsPaint);
            Game.getCanvas(canvas).drawBitmap(pics.get(REV_ATTACK_SIGN), chests.getCoordsBox().width - cardSubDrawer.getCardSizes().getX(),
                    chests.getCoordsBox().getUserHandLine() - cardSubDrawer.getCardSizes().getX(), signsPaint);
        }
        else
        if (chests.getChestsPlayersWheel().getGamer().isDefending()) {
            Paint gamerBgPaint = new Paint();
            gamerBgPaint.setColor(Drawer.getRedColor());
            gamerBgPaint.setAlpha(150);
            if (!theEnd)
            {
            Game.getCanvas(canvas).drawRect(0,
                    chests.getCoordsBox().getUserHandLine() - cardSubDrawer.getCardSizes().getX() / 2,
                    chests.getCoordsBox().width, chests.getCoordsBox().height, gamerBgPaint);
            }
            Game.getCanvas(canvas).drawBitmap(pics.get(DEFENCE_SIGN), 0, chests.getCoordsBox().getUserHandLine() - cardSubDrawer.getCardSizes().getX(), signsPaint);
            Game.getCanvas(canvas).drawBitmap(pics.get(DEFENCE_SIGN), chests.getCoordsBox().width - cardSubDrawer.getCardSizes().getX(),
                    chests.getCoordsBox().getUserHandLine() - cardSubDrawer.getCardSizes().getX(), signsPaint);
        }
        else
            if (chests.getChestsPlayersWheel().getGamer().isRelaxing())
            {
                //смотреть собственные карты
            }


        // The scroll picture is shown when the coordinate box reports that card signs cannot be
        // seen.
        if (chests.getCoordsBox().cantSeeCardSigns())
        {
            Paint paint = new Paint();
            paint.setColor(Color.YELLOW);
            paint.setStyle(Paint.Style.FILL);
            Game.getCanvas(canvas).drawBitmap(pics.get(SCROLL), chests.getCoordsBox().getScrollX() + cardSubDrawer.getCardSizes().getX(),
                    chests.getCoordsBox().getUserHandLine() - cardSubDrawer.getCardSizes().getX() / 2, paint);
        }

        if (chests.getCoordsBox().cantSeeCardSigns()) {
            // In that mode a card without a position forces a reorder, and it is skipped if it
            // still has none. Cards wholly left of 0 or right of the box width are not drawn.
            for (int i = 0; i < chests.getCoordsBox().getOrderedCards().size(); i++) {
                Card card = chests.getCoordsBox().getOrderedCards().get(i);
                if (!chests.getCoordsBox().getOrderedCardCoords().containsKey(card))
                {
                    chests.getCoordsBox().reorderOrderedCardCoords();
                }
                if (!chests.getCoordsBox().getOrderedCardCoords().containsKey(card))
                {
                    continue;
                }
                CardCoordinate cardCoordinate = new CardCoordinate(card, chests.getCoordsBox().getOrderedCardCoords().get(card));

                if (cardCoordinate.getX() < chests.getCoordsBox().width && cardCoordinate.getX() + cardSubDrawer.getCardSizes().getX() > 0) {

                    if (chestedCards.containsKey(card))
                    {
                        cardSubDrawer.drawCard(canvas, cardCoordinate.getCard(),
                                cardCoordinate.getX(), cardCoordinate.getY(), chestedCards.get(card));
                    }
                    else
                    {
                        cardSubDrawer.drawCard(canvas, cardCoordinate.getCard(),
                                cardCoordinate.getX(), cardCoordinate.getY(), false);
                    }
                }
            }
        } else {
            // This loop counts positions, but both sizes are checked at each step, because the two
            // collections can differ in length.
            for (int i = 0; i < chests.getCoordsBox().getOrderedCardCoords().size(); i++) {
                if (i < chests.getCoordsBox().getOrderedCardCoords().size()
                        && i < chests.getCoordsBox().getOrderedCards().size()) {
                    if (chests.getCoordsBox().getOrderedCardCoords().size() > 0
                            && chests.getCoordsBox().getOrderedCards().size() > 0) {
                        Card card = chests.getCoordsBox().getOrderedCards().get(i);
                        if (!chests.getCoordsBox().getOrderedCardCoords().containsKey(card))
                        {
                            chests.getCoordsBox().reorderOrderedCardCoords();
                        }
                        CardCoordinate cardCoordinate = new CardCoordinate(card, chests.getCoordsBox().getOrderedCardCoords().get(card));
                        if (chestedCards.containsKey(card))
                        {
                            cardSubDrawer.drawCard(canvas, cardCoordinate.getCard(),
                                    cardCoordinate.getX(), cardCoordinate.getY(), chestedCards.get(card));
                        }
                        else
                        {
                            cardSubDrawer.drawCard(canvas, cardCoordinate.getCard(),
                                    cardCoordinate.getX(), cardCoordinate.getY(), false);
                        }
                    }
                }
            }
        }

        drawGamerChests(canvas);

    }

    /**
     * Chests sit in a row starting three chest widths from the left, 1.5 widths apart. With 40 px
     * chests, they are at x = 120, 180, 240 and so on. When the scroll is shown, the row is raised
     * a further half card width.
     */
    public void drawGamerChests(Canvas canvas)
    {
        for (int i = 0; i < chests.getChestsPlayersWheel().getGamer().getChestsNumber(); i++) {
            if (chests.getCoordsBox().cantSeeCardSigns())
            {
                Game.getCanvas(canvas).drawBitmap(pics.get(CHESTS),
                        Math.round(pics.get(CHESTS).getWidth() * 1.5 * i  + pics.get(CHESTS).getWidth() * 3),
                        chests.getCoordsBox().getUserHandLine() - cardSubDrawer.getCardSizes().getX() / 2
                                - Math.round(pics.get(CHESTS).getHeight() * 1.2),
                        new Paint());
            }
            else
            {
                Game.getCanvas(canvas).drawBitmap(pics.get(CHESTS),
                        Math.round(pics.get(CHESTS).getWidth() * 1.5 * i  + pics.get(CHESTS).getWidth() * 3),
                        chests.getCoordsBox().getUserHandLine() - Math.round(pics.get(CHESTS).getHeight() * 1.2),
                        new Paint());
            }
        }
    }

    public CardSubDrawer getCardSubDrawer()
    {
        return cardSubDrawer;
    }

    /**
     * Maps each of the eight suits to its picture key. Any other value throws RuntimeException.
     */
    public String getSuitStringByEnum(Suit.SuitEnum suitEnum)
    {
        if (suitEnum.equals(Suit.SuitEnum.CLUBS))
        {
            return CLUBS;
        }
        else
        if (suitEnum.equals(Suit.SuitEnum.SPADES))
            {
                return SPADES;
            }
            else
            if (suitEnum.equals(Suit.SuitEnum.HEARTS))
                {
                    return HEARTS;
                }
                else
                if (suitEnum.equals(Suit.SuitEnum.DIAMONDS))
                    {
                        return DIAMONDS;
                    }
                    else
                    if (suitEnum.equals(Suit.SuitEnum.BLACK_HEARTS))
                        {
                            return BLACK_HEARTS;
                        }
                        else
                        if (suitEnum.equals(Suit.SuitEnum.BLACK_DIAMONDS))
                            {
                                return BLACK_DIAMONDS;
                            }
                            else
                            if (suitEnum.equals(Suit.SuitEnum.RED_CLUBS))
                                {
                                    return RED_CLUBS;
                                }
                                else
                                if (suitEnum.equals(Suit.SuitEnum.RED_SPADES))
                                    {
                                        return RED_SPADES;
                                    }
                                    else throw new RuntimeException("Неизвестная масть");
    }

    /**
     * Returns the localized colour name. Any colour other than black or red throws
     * RuntimeException.
     */
    public String getTextByColour(Suit.SuitColorEnum colourEnum)
    {
        if (colourEnum.equals(Suit.SuitColorEnum.BLACK))
        {
            return chests.getContext().getResources().getString(R.string.black);
        }
        else
        if (colourEnum.equals(Suit.SuitColorEnum.RED))
        {
            return chests.getContext().getResources().getString(R.string.red);
        }
        else throw new RuntimeException("Неизвестный цвет");
    }

    /**
     * The radius equals the small card's height. For example, it is 75 px with 100x150 cards.
     */
    public int getCircleRadius()
    {
        return pics.get(SMALL_CARD).getHeight();
    }

    /**
     * The generator is created before deckBeats turns on, so the beat drawing has one ready. The
     * game then begins taking cards.
     */
    public void turnDeckBeatOn()
    {
        getBeatGenerator();
        deckBeats = true;
        chests.startComeTakeCards();
    }

    public void turnDeckBeatOff()
    {
        deckBeats = false;
    }

    /**
     * Created lazily on first request with 150 and kept for reuse afterwards.
     */
    public BeatGenerator getBeatGenerator() {
        if (beatGenerator == null) {
            beatGenerator = new BeatGenerator(150);
        }
        return beatGenerator;
    }

    /**
     * Each sub-drawer is checked for null first, because recycling can be reached before
     * loadBitmaps has created them all.
     */
    @Override
    public void specificRecycle() {
        if (chestsGameDialog != null)
        {
            chestsGameDialog.recycle();
        }
        if (cardSubDrawer != null)
        {
            cardSubDrawer.recycle();
        }
        if (bgSubDrawer != null)
        {
            bgSubDrawer.recycle();
        }
        if (moneySubDrawer != null)
        {
            moneySubDrawer.recycle();
        }
    }

    public enum ChestsDrawerStateEnum
    {
        NONE,
        DISTRIBUTION, //начальный этап
        GAME
    }

    /**
     * A paged instruction dialog. Page 0 holds the constructor's strings. pagesNum is the index of
     * the last page, starting at 0 and raised once per appended page, so valid pages run
     * 0..pagesNum and captions is kept parallel to pagesStrings.
     */
    public class InstructionSubDrawer extends DialogLongTextSubDrawer
    {
        public int currentPage = 0;
        public int pagesNum = 0;
        public List<List<String>> pagesStrings = new ArrayList<List<String>>();
        public List<String> captions = new ArrayList<String>();

        public InstructionSubDrawer(Context context, int width, int height, List<String> strings, SoundPleer soundPleer) {
            super(context, width, height, strings, soundPleer);

            pagesStrings.add(strings);
            captions.add(context.getString(R.string.instruction));
        }

        public void pullChestsRules()
        {
            if (chests.getChestsRules().isRandomDirection())
            {
                List<String> randomDirectionStrings = new ArrayList<String>();
                randomDirectionStrings.add(context.getResources().getString(R.string.chests_instruction_random_direction));
                pagesStrings.add(randomDirectionStrings);
                captions.add(context.getString(R.string.chests_settings_random_direction));
                pagesNum++;
            }
        }

        /**
         * Swaps the scrolling text to that page. An index outside 0..pagesNum makes get throw.
         */
        public void changeCurrentPage(int currentPage)
        {
            this.currentPage = currentPage;
            scrollingText.setTextStrings(pagesStrings.get(currentPage));
        }

        @Override
        public void tapOnScreen(MotionEvent event) {

            // Pressed states are cleared on every tap before the hit zones are tested.
            tapOnButton = false;
            leftArrowPressed = false;
            rightArrowPressed = false;

            // The ok zone is the band from 85% to 95% of the height, 5%-95% of the width. The
            // arrow row is 5%-20% of the height, with left at 5%-20% and right at 80%-95% of the
            // width. For example, at height 2000 the ok band is 1700-1900.
            if (event.getY() > height * 17 / 20 && event.getY() < height * 19 / 20
                    && event.getX() > width / 20 && event.getX() < width * 19 / 20) {
                ok();
            } else
            if (event.getY() > height / 20 && event.getY() < height * 4 / 20)
            {
                if (event.getX() > width / 20 && event.getX() < width * 4 / 20)
                {
                    if (currentPage > 0) {
                        currentPage--;
                        changeCurrentPage(currentPage);
                    }
                }

                if (event.getX() > width * 16 / 20 && event.getX() < width * 19 / 20)
                {
                    if (currentPage < pagesNum) {
                        currentPage++;
                        changeCurrentPage(currentPage);
                    }
                }
            }
        }

        /**
         * Adds page arrows to the caption: the left one only past page 0, the right one only
         * before the last page. A pressed arrow shows a filled black circle with a white triangle,
         * otherwise an outlined circle with a black triangle.
         */
        @Override
        public void drawCaption(Canvas canvas, String caption) {
            super.drawCaption(canvas, caption);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1);
            strokePaint.setColor(Color.BLACK);
            Paint whitePaint = new Paint();
            whitePaint.setStyle(Paint.Style.FILL);
            whitePaint.setColor(Color.WHITE);

            if (currentPage > 0)
            {
                /*рисуем стрелочку*/
                if (leftArrowPressed)
                {
                    // Left arrow circle centred at 11/80 of the width and 1/8 of the height, with
                    // a radius of a thirtieth of the height. The triangle spans from a tenth to
                    // 3/20 of the width, pointing left.
                    Game.getCanvas(canvas).drawCircle(width * 11 / 80, height * 5 / 40, height / 30, paint);
                }
                else
                {
                    Game.getCanvas(canvas).drawCircle(width * 11 / 80, height * 5 / 40, height / 30, strokePaint);
                }

                Path leftArrowPath = new Path();
                leftArrowPath.moveTo(width / 10, height * 5 / 40);
                leftArrowPath.lineTo(width * 3 / 20, height * 4 / 40);
                leftArrowPath.lineTo(width * 3 / 20, height * 6 / 40);
                leftArrowPath.lineTo(width / 10, height * 5 / 40);
                leftArrowPath.close();

                if (leftArrowPressed)
                {
                    Game.getCanvas(canvas).drawPath(leftArrowPath, whitePaint);
                }
                else
                {
                    Game.getCanvas(canvas).drawPath(leftArrowPath, paint);
                }
            }

            if (currentPage < pagesNum)
            {
                if (rightArrowPressed)
                {
                    Game.getCanvas(canvas).drawCircle(width * 69 / 80, height * 5 / 40, height / 30, paint);
                }
                else
                {
                    Game.getCanvas(canvas).drawCircle(width * 69 / 80, height * 5 / 40, height / 30, strokePaint);
                }

                Path rightArrowPath = new Path();
                rightArrowPath.moveTo(width * 9 / 10, height * 5 / 40);
                rightArrowPath.lineTo(width * 17 / 20, height * 4 / 40);
                rightArrowPath.lineTo(width * 17 / 20, height * 6 / 40);
                rightArrowPath.lineTo(width * 9 / 10, height * 5 / 40);
                rightArrowPath.close();

                if (rightArrowPressed)
                {
                    Game.getCanvas(canvas).drawPath(rightArrowPath, whitePaint);
                }
                else
                {
                    Game.getCanvas(canvas).drawPath(rightArrowPath, paint);
                }
            }
        }

        /**
         * The caption comes from captions at the same index as the current page.
         */
        public void drawDialog(Canvas canvas) {
            super.drawDialog(canvas, captions.get(currentPage));
        }

        /**
         * Closing hides the dialog and the dark curtain. If this was the opening instruction, the
         * starting-player spin begins and the flag clears, so later closes do not spin again.
         */
        @Override
        public void ok() {
            showInstruction = false;
            showDarkCurtain = false;

            if (thisIsStartInstruction)
            {
                startDrawRandomArrow();
                thisIsStartInstruction = false;
            }
        }
    }

    /**
     * The in-game menu. Sound and music settings go to the game's sound player or its activity,
     * info opens the instruction dialog, and exit asks the game to load the exit.
     */
    public class ChestsGameDialog extends GameDialogSubDrawer
    {
        public ChestsGameDialog(Context context, int width, int height, SoundPleer pleer, DbLink dbLink) {
            super(context, width, height, pleer, dbLink);
        }

        @Override
        public void setSoundVolume(float volume) {
            chests.soundPleer.setVolume(volume);
        }

        @Override
        public void setSoundOn(boolean soundOn) {
            chests.soundPleer.setSoundOn(soundOn);
        }

        @Override
        public void setMusicVolume(float f) {
            chests.getContext().setVolume(f);
        }

        @Override
        public void inheritCreateNewPleer(boolean soundOn, float soundVolume) {
            chests.getContext().createNewPleer(soundOn, soundVolume);
        }

        @Override
        public void destroyPleer() {
            chests.context.destroyPleer();
        }

        @Override
        public void inheritDestroyPleer() {
            chests.getContext().destroyPleer();
        }

        /**
         * Resetting to page 0 before showing means the instructions reopen at the start, even
         * after paging forward.
         */
        @Override
        public void info() {
            dialogLongTextSubDrawer.changeCurrentPage(0);
            showInstruction = true;
        }

        @Override
        public void exit() {
            chests.loadExit();
        }
    }

}
