/*
 * Renders and handles touch input for the settings screen of the chests game. On it the player
 * picks a player count, a deck size and optional rules, buys modes not yet owned with game money,
 * and starts loading a game. realDraw layers a tiled background, a vertically scrolling panel of
 * rows, a caption bar, a bottom bar with money, total percentage and start button, a scroll thumb,
 * then modal buy or description dialogs and an exit fade. tapDownOnScreen sets pressed-state
 * fields that drawing reads, and tapOnScreen acts on release. Both tap handlers and drawPanel
 * recompute the same row geometry from yScrollOffset, so a layout change must be made in all
 * three.
 */
package com.zalrarex.android.cards_house.chestssettings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.abstracts.ADrawer;
import com.zalrarex.android.cards_house.chests.ChestsRules;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.StringUtilities;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.graphics.Drawer;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.main.MainDrawer;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps only view state: owned modes come from DbLink, and the selected rules and money are read
 * from the ChestsSettings reached through main.
 */
public class ChestsSettingsDrawer extends ADrawer {

    /**
     * Keys into the inherited pics map; each is filled by loadBitmaps and looked up by the drawing
     * and layout code.
     */
    public static String MONEY = "money";

    public static String START_BUTTON = "start_button";
    public static String START_BUTTON_PRESSED = "start_button_pressed";

    /**
     * Keys into coordsMap: CAPTION holds the bottom-right corner of the caption bar, and BUTTON
     * holds the top-left corner of the start button.
     */
    public static String CAPTION = "caption";
    public static String BUTTON = "button";

    /**
     * Key for the rotated scroll-thumb bitmap drawn by drawScroll.
     */
    public static String SCROLL = "scroll";

    /**
     * Key for the picture that drawBg tiles across the background.
     */
    public static String BG_PICT = "bg_pict";

    /**
     * Keys for the normal and pressed green buy-button bitmaps, which share one size so they can
     * swap in place.
     */
    public static String GREEN_BUTTON_NRM = "green_button_nrm";
    public static String GREEN_BUTTON_PRS = "green_buton_prs";

    /**
     * Only CAPTION and BUTTON are put, in the constructor; their Y values bound the scrollable
     * area used by setYScrollOffset, drawScroll and tapOnScreen.
     */
    public HashMap<String, Coords> coordsMap;
    /**
     * Scroll position as a percentage from 0 (top) to 100, kept in range by
     * setYScrollOffsetDirect. drawPanel and both tap handlers shift rows up by offset times
     * height/2 divided by 100 pixels.
     */
    public int yScrollOffset = 0;

    /**
     * Set by startExitDarking(); while true, realDraw covers the screen with black whose alpha
     * comes from getDarkK.
     */
    public boolean startExitDarking = false;

    /**
     * Time in milliseconds from System.currentTimeMillis when the darkening began; meaningful only
     * once startExitDarking has set it.
     */
    public long startExitDarkingMoment;

    public DbLink dbLink;

    public Typeface font;

    /**
     * Pressed-state flags read while drawing. tapOnRandomButton is set by tapOnRandomButton() and
     * cleared at the start of tapOnScreen; the yes, no and ok flags are set in tapDownOnScreen
     * when the touch lands on a dialog button.
     */
    public boolean tapOnRandomButton = false;
    public boolean tapOnNoButton = false;
    public boolean tapOnYesButton = false;
    public boolean tapOnOkButton = false;
    /**
     * Rule whose question-mark button is pressed, or the empty string for none; drawPanel compares
     * it against each rule to fill that circle.
     */
    public String questionCharTapped = "";
    /**
     * When true, drawStartButton shows the pressed start-button bitmap.
     */
    public boolean tapOnStartButton = false;

    public InputChestsSettingsController inputController;

    /**
     * Rule offered for purchase. Any non-empty value makes isBuyingRule true, which shows the buy
     * dialog and routes touches in its button strip to it.
     */
    public String buyingRule;
    /**
     * Rule whose description dialog is open, or empty when none; checked by isShowingDescription.
     */
    public String descriptionForRule;
    /**
     * Rule whose green buy button is drawn pressed, set through tapOnBuyRule.
     */
    public String tappedBuyRule = "";

    /**
     * Cached list of purchased mode names from dbLink. It is read for every row in drawing and tap
     * handling and refreshed only through updateBuyedChestsModes, so it must be reloaded after a
     * purchase.
     */
    List<String> buyedChestsModes;

    /**
     * While true, the bottom bar shows a not-enough-lives message instead of money and percentage;
     * StopNoLifesLeftAction sets it back to false.
     */
    public boolean noLifesLeft = false;

    /**
     * Builds bitmaps, layout anchors, the database link and the font. The order matters:
     * loadBitmaps reads context, and the BUTTON anchor is computed from the START_BUTTON bitmap.
     * Both steps therefore must follow the assignment of context and come before anything that
     * uses coordsMap.
     */
    public ChestsSettingsDrawer(Context context, int width, int height, ChestsSettings chestsSettings, CardSubDrawer.DeckContentEnum deckContentEnum, SoundPleer soundPleer) {
        super(context, width, height, chestsSettings, deckContentEnum);
        this.context = context;

        loadBitmaps();

        //create coords map
        coordsMap = new HashMap<>();
        //first -> caption
        coordsMap.put(CAPTION, new Coords(width, height / 10));
        //second -> start button
        coordsMap.put(BUTTON, new Coords(width - pics.get(START_BUTTON).getWidth(),
                height - pics.get(START_BUTTON).getHeight()));

        // dbLink must exist before buyedChestsModes is loaded from it; every price, profit, lives
        // and purchase query on this screen goes through this instance.
        dbLink = new DbLink(context);

        buyedChestsModes = dbLink.getBuyedChestsModes();

        // Empty strings mean no dialog is open. isBuyingRule and isShowingDescription call equals
        // on these fields, so they must never be null.
        buyingRule = "";
        descriptionForRule = "";

        // The typeface is loaded from the asset file cardhouser.ttf and is set on most of the text
        // paints used for drawing.
        Typeface tFace = Typeface.createFromAsset(context.getAssets(), "cardhouser.ttf");
        font = Typeface.create(tFace, Typeface.NORMAL);

    }

    /**
     * Decodes each drawable, scales it relative to the screen size and stores the result in pics
     * under the keys above. Sizes depend only on width and height, so a screen of a given size
     * always gets the same layout.
     */
    @Override
    public void loadBitmaps() {
        //money icon
        int iconWidth = width / 18;
        // The coin icon is square with side width/18, for example 60 px on a 1080 px wide screen.
        int iconHeight = iconWidth;
        pics.put(MONEY, MainDrawer.createProtectedScaledBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.coins),
                        iconWidth, iconHeight));

        //start button
        Coords startButtonSize = new Coords(width / 3, height / 7);
        //a) usual presentation
        pics.put(START_BUTTON, Drawer.scaleBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_start_nrm),
                startButtonSize.getY(), startButtonSize.getY(), false
        ));
        //b) pressed presentation
        pics.put(START_BUTTON_PRESSED, Drawer.scaleBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_start_prs),
                startButtonSize.getY(), startButtonSize.getY(), false
        ));

        // Decoded only to read its natural size. The ratio makes the scaled width equal height/11,
        // and scaling both sides by it keeps the aspect ratio; for height 1980 and a 360 px wide
        // source, the ratio is 180/360 = 0.5.
        Bitmap copyForScrollSize = BitmapFactory.decodeResource(context.getResources(), R.drawable.scroll);
        float scrollRatio = (height / 11) * 1f / copyForScrollSize.getWidth();

        int scrollNewWidth =  Math.round(copyForScrollSize.getWidth() * scrollRatio);
        int scrollNewHeight =  Math.round(copyForScrollSize.getHeight() * scrollRatio);

        //scroll
        Bitmap bmpOrig = loadAndRescale(R.drawable.scroll, scrollNewWidth, scrollNewHeight).getBitmap();
        // Rotating by −90 degrees swaps the sides, so the thumb ends up height/11 tall and as wide
        // as the scaled source was tall.
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(-90f);

        // createBitmap with the matrix produces a new rotated bitmap; passing true filters it
        // while transforming.
        pics.put(SCROLL, new BitmapDrawable(context.getResources(), Bitmap.createBitmap(
                bmpOrig, 0, 0, bmpOrig.getWidth(), bmpOrig.getHeight(), rotateMatrix, true
        )).getBitmap());


        // Uses the same aspect-preserving scaling as the scroll: the background picture gets width
        // height/7 (for example 1920/7 = 274 px) and a proportional height.
        Bitmap copyForBgPictSize = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_chests);
        float ratio = (height / 7) * 1.0f / copyForBgPictSize.getWidth();

        int newWidth =  Math.round(copyForBgPictSize.getWidth() * ratio);
        int newHeight =  Math.round(copyForBgPictSize.getHeight() * ratio);

        //bg pict
        pics.put(BG_PICT, loadAndRescale(R.drawable.game_chests, newWidth, newHeight).getBitmap());

        // A temporary paint at text size width/17 sizes the green buttons. Each button is as wide
        // as the buy string and three times as tall as the digit 4 in that paint.
        Paint textPaint = new Paint();
        StringUtilities.setTextSize(textPaint, width / 17);
        textPaint.setTypeface(font);

        //buttons
        pics.put(GREEN_BUTTON_NRM, loadAndRescale(R.drawable.btn_green_nrm,
                Math.round(textPaint.measureText(context.getString(R.string.buy))),
                Math.round(StringUtilities.getTextHeight(String.valueOf(4), textPaint) * 3f)).getBitmap());
        // The pressed bitmap uses identical dimensions, so drawPanel can centre either one with
        // the normal bitmap's size.
        pics.put(GREEN_BUTTON_PRS, loadAndRescale(R.drawable.btn_green_prs,
                Math.round(textPaint.measureText(context.getString(R.string.buy))),
                Math.round(StringUtilities.getTextHeight(String.valueOf(4), textPaint) * 3f)).getBitmap());
    }

    @Override
    public void updateMoney() {

    }

    @Override
    public HashMap<String, Bitmap> putPics(HashMap<String, Bitmap> pics) {
        HashMap<String, Bitmap> pics1 = new HashMap<>();

        return pics1;
    }

    /**
     * Converts a vertical drag into a change of the percentage offset, scaled to the distance
     * between the caption bar and the start button. If that distance is 760 px and the drag is +76
     * px, then 76*100/760 = 10, so the offset drops by 10 and the rows move down. Integer division
     * turns drags shorter than about 7.6 px into 0 at that distance.
     */
    public void setYScrollOffset(int currYCoord, int startYCoord) {
        int scrollLength = coordsMap.get(BUTTON).getY() - coordsMap.get(CAPTION).getY();
        int delta = Math.round(currYCoord) - startYCoord;

        yScrollOffset -= (delta * 100 / scrollLength);
        setYScrollOffsetDirect(yScrollOffset);
    }

    /**
     * Assigns and then clamps to 0..100, so callers may pass any value; for example, 130 becomes
     * 100 and −5 becomes 0.
     */
    public void setYScrollOffsetDirect(int newYOffset) {
        yScrollOffset = newYOffset;
        if (yScrollOffset > 100) {
            yScrollOffset = 100;
        }
        else if (yScrollOffset < 0) {
            yScrollOffset = 0;
        }
    }

    /**
     * Narrows the inherited main to ChestsSettings, the type that provides selectedChestsRules,
     * getGameMoney and the rule-selection calls used here.
     */
    public ChestsSettings getChestsSettings() {
        return (ChestsSettings) main;
    }

    /**
     * Draws the coin icon and the current game money at the left end of the bottom bar.
     */
    public void drawMoney(Canvas canvas) {
        String gameMoney = String.valueOf(((ChestsSettings) main).getGameMoney());

        int offsetX = width / 100;
        // offsetY is the coin's bottom edge: the bar's vertical centre (height minus half the
        // button height) plus half the coin height, which centres the coin in the bar. For height
        // 1920, a 274 px button and a 60 px coin, it is 1920 − 137 + 30 = 1813.
        int offsetY = height - pics.get(START_BUTTON).getHeight() / 2 + pics.get(MONEY).getHeight() / 2;

        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);

        //get width and height of text
        Rect textBounds = new Rect();

        Paint textBoundsPaint = new Paint();

        textBoundsPaint.getTextBounds(gameMoney, 0, 1, textBounds);

        // The coin's top is offsetY minus its height, and its left edge is at width/100.
        Game.getCanvas(canvas).drawBitmap(pics.get(MONEY), offsetX, offsetY - pics.get(MONEY).getHeight(), new Paint());

        Paint textPaint2 = new Paint();
        StringUtilities.setTextSize(textPaint2, width / 17);
        textPaint2.setColor(Color.BLACK);
        textPaint2.setTypeface(font);

        Paint textBorderPaint = new Paint();
        StringUtilities.setTextSize(textBorderPaint, width / 17);
        textBorderPaint.setStyle(Paint.Style.STROKE);
        textBorderPaint.setStrokeWidth(width / 200f);
        if (textBorderPaint.getStrokeWidth() == 0) textBorderPaint.setStrokeWidth(1);
        textBorderPaint.setColor(Color.BLACK);
        textBorderPaint.setTypeface(font);

        // The amount starts at the coin's right edge, with its baseline a fifth of the coin height
        // above the coin's bottom.
        Game.getCanvas(canvas).drawText(gameMoney, offsetX + pics.get(MONEY).getWidth(),
                offsetY - pics.get(MONEY).getHeight() / 5, textPaint2);
    }

    /**
     * Draws one frame, and the call order is the stacking order. The caption bar and bottom bar
     * come after the panel so scrolled rows slide under them. The dialogs and game loader come
     * after all controls, and the exit darkening is last so it covers everything. synchronized
     * keeps two draw calls on this object from interleaving.
     */
    @Override
    public synchronized void realDraw(Canvas canvas) {
        drawBg(canvas);

        drawPanel(canvas);

        drawCaption(canvas);

        drawButtons(canvas);

        drawScroll(canvas);

        // Both dialogs use drawBuyingRule; the flag selects the Yes/No variant or the single Ok
        // variant.
        if (isBuyingRule()) {
            drawBuyingRule(canvas, true);
        }

        if (isShowingDescription()) {
            drawBuyingRule(canvas, false);
        }

        // Drawn above the dialogs so the loader stays visible over them.
        getChestsSettings().startGameLoader.draw(canvas);

        if (startExitDarking) {
            Paint darkPaint = new Paint();
            darkPaint.setColor(Color.BLACK);
            darkPaint.setAlpha(getDarkK());
            // The full-screen rectangle uses the alpha from getDarkK, so it fades in over
            // successive frames.
            Game.getCanvas(canvas).drawRect(0, 0, width, height, darkPaint);
        }
    }

    /**
     * Maps the time since startExitDarkingMoment to an alpha from 0 to 255 over
     * TimeConsts.CHESTS_GAMER_DARK_EXIT_ANIMATION milliseconds, clamped at full black. Halfway
     * through, koeff is 0.5 and the result is Math.round(127.5) = 128.
     */
    public int getDarkK() {
        float koeff = (System.currentTimeMillis() - startExitDarkingMoment) * 1f / TimeConsts.CHESTS_GAMER_DARK_EXIT_ANIMATION;

        if (koeff > 1) {
            koeff = 1;
        }

        return Math.round(255 * koeff);
    }

    /**
     * Draws a modal dialog: a black wash at alpha 127 of 255, then a white box from (width/20,
     * height/5) to (19·width/20, 4·height/5) with a black outline, and a button strip along the
     * box's bottom starting at 13·height/20. With isRule, the strip is split at width/2 into No on
     * the left and Yes on the right; otherwise it is one Ok button. These rectangles match the hit
     * tests in tapDownOnScreen and tapOnScreen.
     */
    public void drawBuyingRule(Canvas canvas, boolean isRule) {
        Paint darkPaint = new Paint();
        darkPaint.setColor(Color.BLACK);
        darkPaint.setAlpha(127);

        Game.getCanvas(canvas).drawRect(0, 0, width, height, darkPaint);

        Paint whiteAreaPaint = new Paint();
        whiteAreaPaint.setColor(Color.WHITE);

        Game.getCanvas(canvas).drawRect(
                width / 20, height / 5, width * 19 / 20, height * 4 / 5,
                whiteAreaPaint
        );

        Paint lineBlackPaint = new Paint();
        lineBlackPaint.setColor(Color.BLACK);
        lineBlackPaint.setStyle(Paint.Style.STROKE);
        lineBlackPaint.setStrokeWidth(1);

        Game.getCanvas(canvas).drawRect(
                width / 20, height / 5, width * 19 / 20, height * 4 / 5,
                lineBlackPaint
        );

        if (isRule) {
            // A pressed button is shown by filling its cell black before the outline. The paint is
            // then set back to white because the same paint object is reused.
            if (tapOnNoButton) {
                whiteAreaPaint.setColor(Color.BLACK);

                Game.getCanvas(canvas).drawRect(
                        width / 20, height * 13 / 20, width * 10 / 20, height * 4 / 5,
                        whiteAreaPaint
                );
                whiteAreaPaint.setColor(Color.WHITE);
            }

            Game.getCanvas(canvas).drawRect(
                    width / 20, height * 13 / 20, width * 10 / 20, height * 4 / 5,
                    lineBlackPaint
            );

            // Yes is highlighted only when the player can afford the rule, matching
            // tapDownOnScreen, which sets tapOnYesButton only in that case.
            if (canBuy() && tapOnYesButton) {
                whiteAreaPaint.setColor(Color.BLACK);

                Game.getCanvas(canvas).drawRect(
                        width * 10 / 20, height * 13 / 20, width * 19 / 20, height * 4 / 5,
                        whiteAreaPaint
                );
                whiteAreaPaint.setColor(Color.WHITE);
            }

            // The outline of the Yes cell is drawn even when canBuy is false; only its label is
            // left out below.
            Game.getCanvas(canvas).drawRect(
                    width * 10 / 20, height * 13 / 20, width * 19 / 20, height * 4 / 5,
                    lineBlackPaint
            );
        }
        else {
            if (tapOnOkButton) {
                whiteAreaPaint.setColor(Color.BLACK);

                Game.getCanvas(canvas).drawRect(
                        width / 20, height * 13 / 20, width * 19 / 20, height * 4 / 5,
                        whiteAreaPaint
                );
                whiteAreaPaint.setColor(Color.WHITE);
            }

            Game.getCanvas(canvas).drawRect(
                    width / 20, height * 13 / 20, width * 19 / 20, height * 4 / 5,
                    lineBlackPaint
            );
        }

        // The text goes in before the button labels; drawBuyingText picks the purchase question or
        // the description from the same flag.
        if (isRule) {
            drawBuyingText(canvas, true);
        }
        else {
            drawBuyingText(canvas, false);
        }

        // One paint serves every label. Its colour switches to white over a pressed (black) cell
        // and back to black after each draw.
        Paint yesNoPaint = new Paint();
        StringUtilities.setTextSize(yesNoPaint, width / 17);
        yesNoPaint.setTypeface(font);

        if (isRule) {
            String textNo = context.getString(R.string.no);

            if (tapOnNoButton) {
                yesNoPaint.setColor(Color.WHITE);
            }

            // x centres the label at 11·width/40, the middle of the No cell (width/20 to width/2).
            // y is 29·height/40, the middle of the strip from 26/40 to 32/40 of the height,
            // lowered by half the text height so the glyphs centre on that line.
            Game.getCanvas(canvas).drawText(
                    textNo,
                    width * 11 / 40 - yesNoPaint.measureText(textNo) / 2.0f,
                    height * 13 / 20 + height * 3 / 40 + StringUtilities.getTextHeight(textNo, yesNoPaint) / 2,
                    yesNoPaint
            );
            yesNoPaint.setColor(Color.BLACK);

            // Without enough money no Yes label is drawn, so No is the only visible choice.
            if (canBuy()) {
                String textYes = context.getString(R.string.yes);

                if (tapOnYesButton) {
                    yesNoPaint.setColor(Color.WHITE);
                }

                // 29·width/40 is the middle of the Yes cell, halfway between width/2 and
                // 19·width/20.
                Game.getCanvas(canvas).drawText(
                        textYes,
                        width * 29 / 40 - yesNoPaint.measureText(textYes) / 2.0f,
                        height * 13 / 20 + height * 3 / 40 + StringUtilities.getTextHeight(textYes, yesNoPaint) / 2,
                        yesNoPaint
                );
                yesNoPaint.setColor(Color.BLACK);
            }
        }
        else {
            String textOk = context.getString(R.string.ok);

            if (tapOnOkButton) {
                yesNoPaint.setColor(Color.WHITE);
            }

            // Ok spans the whole strip, so it is centred at width/2.
            Game.getCanvas(canvas).drawText(
                    textOk,
                    width / 2 - yesNoPaint.measureText(textOk) / 2.0f,
                    height * 13 / 20 + height * 3 / 40 + StringUtilities.getTextHeight(textOk, yesNoPaint) / 2,
                    yesNoPaint
            );
            yesNoPaint.setColor(Color.BLACK);
        }

    }

    /**
     * Builds the purchase question for buyingRule through chained comparisons: the question
     * string, a player count for the opponent modes, the for_for string and the price from dbLink,
     * ending in '?'. The player count is one more than the opponent count, so TWO_OPPONENTS asks
     * about 3 and THREE_OPPONENTS about 4, matching the labels in drawPanel. Any rule without a
     * branch, including ONE_OPPONENT and STANDART_DECK, yields an empty string.
     */
    public String getBuyingText() {
        return buyingRule.equals(ChestsRules.TWO_OPPONENTS) ?
                context.getString(R.string.chests_settings_players_num_buy_question) + " "
                        + 3 + " " + context.getString(R.string.for_for) +
                        " " + dbLink.getPriceForChestsMode(ChestsRules.TWO_OPPONENTS) + "?":
                        buyingRule.equals(ChestsRules.THREE_OPPONENTS) ?
                                context.getString(R.string.chests_settings_players_num_buy_question) + " "
                                        + 4 + " " + context.getString(R.string.for_for) +
                                        " " + dbLink.getPriceForChestsMode(ChestsRules.THREE_OPPONENTS) + "?":
                                        buyingRule.equals(ChestsRules.BIG_DECK) ?
                                                context.getString(R.string.chests_settings_deck_size_big_buy_question) + " "
                                                        + context.getString(R.string.for_for) +
                                                        " " + dbLink.getPriceForChestsMode(ChestsRules.BIG_DECK) + "?":
                                                        buyingRule.equals(ChestsRules.DOUBLE_DECK) ?
                                                                context.getString(R.string.chests_settings_deck_size_double_buy_question) + " "
                                                                        + context.getString(R.string.for_for) +
                                                                        " " + dbLink.getPriceForChestsMode(ChestsRules.DOUBLE_DECK) + "?":
                                                                        buyingRule.equals(ChestsRules.QUAN) ?
                                                                                context.getString(R.string.chests_settings_quan_buy_question) + " "
                                                                                        + context.getString(R.string.for_for) +
                                                                                        " " + dbLink.getPriceForChestsMode(ChestsRules.QUAN) + "?":
                                                                                        buyingRule.equals(ChestsRules.COLOR) ?
                                                                                                context.getString(R.string.chests_settings_color_buy_question) + " "
                                                                                                        + context.getString(R.string.for_for) +
                                                                                                        " " + dbLink.getPriceForChestsMode(ChestsRules.COLOR) + "?":
                                                                                                        buyingRule.equals(ChestsRules.SUIT) ?
                                                                                                                context.getString(R.string.chests_settings_suit_buy_question) + " "
                                                                                                                        + context.getString(R.string.for_for) +
                                                                                                                        " " + dbLink.getPriceForChestsMode(ChestsRules.SUIT) + "?":
                                                                                                                        buyingRule.equals(ChestsRules.EMPTY_DECK) ?
                                                                                                                                context.getString(R.string.chests_settings_empty_deck_buy_question) + " "
                                                                                                                                        + context.getString(R.string.for_for) +
                                                                                                                                        " " + dbLink.getPriceForChestsMode(ChestsRules.EMPTY_DECK) + "?":
                                                                                                                                        buyingRule.equals(ChestsRules.VISIBLE_CHESTS) ?
                                                                                                                                                context.getString(R.string.chests_settings_visible_chests_buy_question) + " "
                                                                                                                                                        + context.getString(R.string.for_for) +
                                                                                                                                                        " " + dbLink.getPriceForChestsMode(ChestsRules.VISIBLE_CHESTS) + "?":
                                                                                                                                                        buyingRule.equals(ChestsRules.RANDOM_DIRECTION) ?
                                                                                                                                                                context.getString(R.string.chests_settings_random_direction_buy_question) + " "
                                                                                                                                                                        + context.getString(R.string.for_for) +
                                                                                                                                                                        " " + dbLink.getPriceForChestsMode(ChestsRules.RANDOM_DIRECTION) + "?":
                                                                                                                                                                        buyingRule.equals(ChestsRules.ABSENCE) ?
                                                                                                                                                                                context.getString(R.string.chests_settings_absence_buy_question) + " "
                                                                                                                                                                                        + context.getString(R.string.for_for) +
                                                                                                                                                                                        " " + dbLink.getPriceForChestsMode(ChestsRules.ABSENCE) + "?":
                                                                                                                                                                                        "";
    }

    /**
     * Returns the description string for descriptionForRule. Only the four rules that have a
     * question-mark button in drawPanel have one: visible chests, random direction, absence and
     * empty deck. Any other value gives an empty string.
     */
    public String getDescriptionText() {
        return descriptionForRule.equals(ChestsRules.VISIBLE_CHESTS)?
                context.getString(R.string.chests_settings_visible_chests_description) : descriptionForRule.equals(ChestsRules.RANDOM_DIRECTION)?
                context.getString(R.string.chests_settings_random_direction_description) : descriptionForRule.equals(ChestsRules.ABSENCE)?
                context.getString(R.string.chests_settings_absence_description) : descriptionForRule.equals(ChestsRules.EMPTY_DECK)?
                context.getString(R.string.chests_settings_empty_deck_description) : "";
    }

    /**
     * Lays out the dialog text above the button strip. squareHeight is the strip height,
     * 3·height/20, and squareWidth is 16·width/20, the text width allowed between width/10 and
     * 9·width/10. Text narrower than that is drawn as one line at height·2/5; longer text is
     * shrunk and wrapped into centred rows.
     */
    public void drawBuyingText(Canvas canvas, boolean isRule) {
        int squareHeight = height * 4 / 5 - height * 13 / 20;
        int squareWidth = width * 18 / 20 - width / 10;

        Paint textPaint = new Paint();
        StringUtilities.setTextSize(textPaint, width / 17);
        textPaint.setTypeface(font);

        String buyingText = isRule? getBuyingText() : getDescriptionText();
        float totalTextLength = textPaint.measureText(buyingText);

        // Short text starts at width/10 and is not centred, unlike the wrapped rows below.
        if (totalTextLength < squareWidth) {
            Game.getCanvas(canvas).drawText(
                    buyingText,
                    width / 10,
                    Math.round(height * 2 / 5),
                    textPaint
            );
        }
        else {
            // Vertical room for rows is the box height, 3·height/5, minus the strip, which gives
            // 9·height/20; for example, 864 px on a 1920 px screen.
            int textToPaintHeight = height * 3 / 5 - squareHeight;

            List<String> wordsToPrint = new ArrayList<>();

            // Starts by assuming five rows; the loop below recomputes the row count whenever it
            // changes the size.
            int numRows = 5;

            // shrink the font until the text fits into the available rows
            while (totalTextLength > squareWidth * numRows) {
                // Each pass lowers the size by one and measures again. The row count is the
                // available height divided by the bounds height of the first character, so smaller
                // text both shortens the line and allows more rows. The loop ends once the total
                // length fits into numRows full-width lines.
                textPaint.setTextSize(textPaint.getTextSize() - 1);
                totalTextLength = textPaint.measureText(buyingText);

                Rect tempBounds = new Rect();
                textPaint.getTextBounds(buyingText, 0, 1, tempBounds);
                numRows = textToPaintHeight / tempBounds.height();
            }

            // A second pass shrinks the text further if any single word is wider than a row, so
            // the wrap below can place each word on a row.
            for (String word : buyingText.split(" ")) {
                while (textPaint.measureText(word) > squareWidth) {
                    textPaint.setTextSize(textPaint.getTextSize() - 1);
                    Rect tempBounds = new Rect();
                    textPaint.getTextBounds(buyingText, 0, 1, tempBounds);
                    numRows = textToPaintHeight / tempBounds.height();
                }

                wordsToPrint.add(word);
            }

            // Greedy wrap: each row takes the next word, then appends the following words while
            // the joined text still fits squareWidth. At most numRows rows are built, and
            // rowsList.get(i) matches row i because a row is added on every iteration while words
            // remain.
            List<String> rowsList = new ArrayList<>();

            for (int i = 0; i < numRows; i++) {
                if (wordsToPrint.size() > 0) {
                    rowsList.add(wordsToPrint.get(0));
                    wordsToPrint.remove(0);

                    boolean canAddNext = true;
                    while (canAddNext && wordsToPrint.size() > 0) {
                        if (textPaint.measureText(rowsList.get(i) + " " + wordsToPrint.get(0)) > squareWidth) {
                            canAddNext = false;
                        }
                        else {
                            rowsList.set(i, rowsList.get(i) + " " + wordsToPrint.get(0));
                            wordsToPrint.remove(0);
                        }
                    }
                }
            }

            // Line spacing is 1.5 times the first character's bounds height at the final text
            // size.
            Rect tempBounds = new Rect();
            textPaint.getTextBounds(buyingText, 0, 1, tempBounds);
            textPaint.setTypeface(font);

            // Rows are centred horizontally in squareWidth and vertically around height·2/5, with
            // row i shifted by i − round((n − 0.1)/2) line steps. For n = 3 the shifts are −1, 0,
            // 1, and for n = 4 they are −2 to 1. For n = 1 the shift is round(0.45) = 0; without
            // the −0.1, Math.round(0.5) would be 1 and push the only row up a step.
            for (int i = 0; i < rowsList.size(); i++) {
                Game.getCanvas(canvas).drawText(
                        rowsList.get(i),
                        width / 10 + (squareWidth - textPaint.measureText(rowsList.get(i))) / 2f,
                        Math.round(height * 2 / 5) + (i - Math.round((rowsList.size() - 0.1) / 2.0)) * Math.round(tempBounds.height() * 1.5),
                        textPaint
                );
            }
        }
    }

    /**
     * Places the scroll thumb at the right edge, moving between the caption bar and the start
     * button in proportion to yScrollOffset. Its top runs from CAPTION.y at 0 to BUTTON.y minus
     * its own height at 100. With 192, 1646 and a 175 px thumb, offset 50 gives 192 + (1646 − 192
     * − 175)·50/100 = 831.
     */
    public void drawScroll(Canvas canvas) {
        Paint scrollPaint = new Paint();
        int startY = coordsMap.get(CAPTION).getY()
                + ((coordsMap.get(BUTTON).getY() -
                coordsMap.get(CAPTION).getY() - pics.get(SCROLL).getHeight()) * yScrollOffset / 100);

        Game.getCanvas(canvas).drawBitmap(pics.get(SCROLL),
                width - pics.get(SCROLL).getWidth(),
                startY,scrollPaint);
    }

    /**
     * Fills the screen white and tiles BG_PICT at alpha 80 of 255. Tiles are spaced two picture
     * widths apart and one and a half heights down, and each row shifts left by half a spacing
     * more than the row above, giving a diagonal pattern. Columns run to width·2/offsetX so rows
     * shifted far left still reach the right edge; a 274 px picture gives offsetX 548 and columns
     * 0 to 3 on a 1080 px screen. The pattern moves up by yScrollOffset pixels.
     */
    public void drawBg(Canvas canvas) {
        Game.getCanvas(canvas).drawColor(Color.WHITE);

        int offsetX = pics.get(BG_PICT).getWidth() * 2;
        int offsetY = Math.round(pics.get(BG_PICT).getHeight() * 1.5f);

        Paint paint = new Paint();
        paint.setAlpha(80);

        for (int x = 0; x <= width * 2 / offsetX; x++) {
            for (int y = 0; y <= height / offsetY; y++) {
                Game.getCanvas(canvas).drawBitmap(pics.get(BG_PICT),
                        x * offsetX - (offsetX / 2) * y,
                        y * offsetY - yScrollOffset, paint);
            }
        }
    }

    /**
     * Draws the translucent red caption bar over the top tenth of the screen and centres the
     * caption text in it horizontally.
     */
    public void drawCaption(Canvas canvas) {
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        StringUtilities.setTextSize(textPaint, width / 15);

        Paint clearPaint = new Paint();
        clearPaint.setColor(Drawer.getRedColor());
        clearPaint.setAlpha(192);

        String caption = context.getString(R.string.chests_settings_caption);

        Rect textBounds = new Rect();
        // Bounds of the first character only, used to place the baseline around height/20.
        textPaint.getTextBounds(caption, 0, 1, textBounds);

        Game.getCanvas(canvas).drawRect(0, 0, width, height / 10, clearPaint);

        textPaint.setTypeface(font);
        Game.getCanvas(canvas).drawText(caption, width / 2 - textPaint.measureText(caption) / 2, height / 20 + textBounds.height() / 2, textPaint);
    }

    /**
     * Reloads the purchased list. tapOnScreen calls it right after a purchase, so the new mode is
     * drawn and tappable at once.
     */
    public void updateBuyedChestsModes() {
        buyedChestsModes = dbLink.getBuyedChestsModes();
    }

    /**
     * Replaces the selected rules on ChestsSettings with the list returned by
     * dbLink.getOnedChestsModes.
     */
    public void updateOnedChestsModes() {
        ChestsSettings chestsSettings = (ChestsSettings) main;
        chestsSettings.selectedChestsRules = dbLink.getOnedChestsModes();
    }

    /**
     * True when the price of buyingRule does not exceed the current money; an equal price counts
     * as affordable.
     */
    public boolean canBuy() {
        return dbLink.getPriceForChestsMode(buyingRule) <= getChestsSettings().getGameMoney();
    }

    /**
     * Records which rule's question mark is pressed so drawPanel can fill that circle.
     */
    public void tapOnQuestionChar(String rule) {
        questionCharTapped = rule;
    }

    /**
     * Handles touch-down by setting pressed-state fields only; the actions happen in tapOnScreen
     * on release. Dialog buttons use the strip from 13·height/20 to 4·height/5 between width/20
     * and 19·width/20, split at width/2. A right-half touch counts as Yes only when canBuy is
     * true; otherwise it falls into the No branch and plays the click, so an unaffordable rule
     * highlights No.
     */
    public void tapDownOnScreen(MotionEvent event) {
        if (isBuyingRule()) {
            if (event.getY() > height * 13 / 20 && event.getY() < height * 4 / 5 &&
                    event.getX() > width / 20 && event.getX() < width * 19 / 20) {
                if (event.getX() > width / 2 && canBuy()) {
                    tapOnYesButton = true;
                }
                else {
                    ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                    tapOnNoButton = true;
                }
            }
        }

        if (isShowingDescription()) {
            if (event.getY() > height * 13 / 20 && event.getY() < height * 4 / 5 &&
                    event.getX() > width / 20 && event.getX() < width * 19 / 20) {
                ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                tapOnOkButton = true;
            }
        }

        // Uses the same panel origin formula as drawPanel. At offset 0 the first row's baseline is
        // at height/5, and at 100 it is height/5 − height/2, for example 384 and −576 on a 1920 px
        // screen; each row sits nextStep = height/10 further down.
        int controllerStartHeight = height * 2 / 10 - yScrollOffset * (height * 5 / 10) / 100;
        int nextStep = height / 10;

        Paint textPaint = new Paint();
        StringUtilities.setTextSize(textPaint, width / 20);

        // Rows 7 to 10 hold the question-mark buttons. A touch counts when it is within half a row
        // of the row's baseline and horizontally within one '?' text height of width·11/20, where
        // drawDescButton draws the circle.
        if (event.getY() > controllerStartHeight + nextStep * 7 - nextStep / 2 &&
                event.getY() < controllerStartHeight + nextStep * 7 + nextStep / 2) {
            if (event.getX() > width / 2) {
                if (event.getX() > width * 11 / 20 - StringUtilities.getTextHeight("?", textPaint) &&
                        event.getX() < width * 11 / 20 + StringUtilities.getTextHeight("?", textPaint)) {
                    ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                    tapOnQuestionChar(ChestsRules.ABSENCE);
                }
            }
        }
        else if (event.getY() > controllerStartHeight + nextStep * 8 - nextStep / 2 &&
                event.getY() < controllerStartHeight + nextStep * 8 + nextStep / 2) {
            if (event.getX() > width / 2) {
                if (event.getX() > width * 11 / 20 - StringUtilities.getTextHeight("?", textPaint) &&
                        event.getX() < width * 11 / 20 + StringUtilities.getTextHeight("?", textPaint)) {
                    ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                    tapOnQuestionChar(ChestsRules.RANDOM_DIRECTION);
                }
            }
        }
        else if (event.getY() > controllerStartHeight + nextStep * 9 - nextStep / 2 &&
                event.getY() < controllerStartHeight + nextStep * 9 + nextStep / 2) {
            if (event.getX() > width / 2) {
                if (event.getX() > width * 11 / 20 - StringUtilities.getTextHeight("?", textPaint) &&
                        event.getX() < width * 11 / 20 + StringUtilities.getTextHeight("?", textPaint)) {
                    ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                    tapOnQuestionChar(ChestsRules.EMPTY_DECK);
                }
            }
        }
        else if (event.getY() > controllerStartHeight + nextStep * 10 - nextStep / 2 &&
                event.getY() < controllerStartHeight + nextStep * 10 + nextStep / 2) {
            if (event.getX() > width / 2) {
                if (event.getX() > width * 11 / 20 - StringUtilities.getTextHeight("?", textPaint) &&
                        event.getX() < width * 11 / 20 + StringUtilities.getTextHeight("?", textPaint)) {
                    ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                    tapOnQuestionChar(ChestsRules.VISIBLE_CHESTS);
                }
            }
        }
    }

    /**
     * Handles touch release. Checks run in priority order: an open buy dialog, an open description
     * dialog, the caption bar, the start button, then the panel rows from top to bottom. The first
     * match wins, so a tap on a dialog button never reaches the controls beneath it.
     */
    public void tapOnScreen(MotionEvent event) {
        // Releasing anywhere ends the pressed look of the random-rules button.
        if (tapOnRandomButton) {
            tapOnRandomButton = false;
        }

        // Inside the buy dialog's button strip, the right half buys when the rule is affordable,
        // and any other touch in the strip acts as No. Either way buyingRule is cleared, which
        // closes the dialog. Touches outside the strip skip this block and go on to the checks
        // below.
        if (isBuyingRule() && event.getY() > height * 13 / 20 && event.getY() < height * 4 / 5 &&
                event.getX() > width / 20 && event.getX() < width * 19 / 20) {
            if (event.getX() > width / 2 && canBuy()) {
                ((ChestsSettings)main).buyRule(buyingRule);
                updateBuyedChestsModes();
            }

            buyingRule = "";
            return;
        }

        if (isShowingDescription() && event.getY() > height * 13 / 20 && event.getY() < height * 4 / 5 &&
                event.getX() > width / 20 && event.getX() < width * 19 / 20) {
            // Any touch in the strip counts as Ok; clearing the rule closes the description.
            descriptionForRule = "";
            return;
        }

        int controllerStartHeight = height * 2 / 10 - yScrollOffset * (height * 5 / 10) / 100;
        int nextStep = height / 10;

        Paint textPaint = new Paint();
        StringUtilities.setTextSize(textPaint, width / 20);

        // The caption band is checked first so rows scrolled beneath the caption bar cannot be
        // hit.
        if (event.getY() < coordsMap.get(CAPTION).getY()) {
            // taps on the caption are ignored
        }
        else if (event.getY() > coordsMap.get(BUTTON).getY() && event.getX() > coordsMap.get(BUTTON).getX()) {
            // The start-button region is the bottom-right area from the BUTTON anchor. With lives
            // left for the chests game, loading starts. Otherwise the no-lives message is switched
            // on, and a StopNoLifesLeftAction built with the
            // CHESTS_SETTINGS_STOP_NO_LIFES_LEFT_ACTION interval is executed; its action switches
            // the message off again.
            if (dbLink.getGameLifes(Main.GameEnum.CHESTS) > 0) ((ChestsSettings) main).startLoadingGame();
            else {
                noLifesLeft = true;
                StopNoLifesLeftAction stopNoLifesLeftAction = new StopNoLifesLeftAction(TimeConsts.CHESTS_SETTINGS_STOP_NO_LIFES_LEFT_ACTION);
                stopNoLifesLeftAction.execute();
            }
        }
        else if (event.getY() > controllerStartHeight - nextStep / 2 && event.getY() < nextStep / 2 + controllerStartHeight) {
            // Row 0, the player count: the labels '2', '3' and '4' sit at 11/20, 14/20 and 17/20
            // of the width. Touches up to 12/20 mean ONE_OPPONENT, up to 15/20 mean TWO_OPPONENTS,
            // and beyond that THREE_OPPONENTS. A mode not yet owned opens the buy dialog instead.
            if (event.getX() > width / 2) {
                if (event.getX() <= width * 12 / 20) { //two players
                    //two players can't be chosen while empty deck or random direction is on, unless already selected
                    if ((!(((ChestsSettings) main).selectedChestsRules.contains(ChestsRules.EMPTY_DECK)
                            || ((ChestsSettings) main).selectedChestsRules.contains(ChestsRules.RANDOM_DIRECTION))) || getChestsSettings().isTwoPlayers()) {
                        ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                        // Reached only when neither EMPTY_DECK nor RANDOM_DIRECTION is selected,
                        // or when two players is already the current choice; drawPanel hides the
                        // '2' label in the opposite case.
                        getChestsSettings().selectRule(ChestsRules.ONE_OPPONENT);
                    }
                }
                else {
                    if (buyedChestsModes.contains(ChestsRules.TWO_OPPONENTS)) {
                        if (event.getX() <= width * 15 / 20) {
                            ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                            getChestsSettings().selectRule(ChestsRules.TWO_OPPONENTS);
                        }
                        else {
                            if (buyedChestsModes.contains(ChestsRules.THREE_OPPONENTS)) {
                                ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                                getChestsSettings().selectRule(ChestsRules.THREE_OPPONENTS);
                            }
                            else {
                                // This branch sits inside the TWO_OPPONENTS ownership check, so
                                // THREE_OPPONENTS is offered for purchase only after TWO_OPPONENTS
                                // is owned.
                                buyRule(ChestsRules.THREE_OPPONENTS);
                            }
                        }
                    }
                    else buyRule(ChestsRules.TWO_OPPONENTS);
                }
            }
        }
        else if (event.getY() > controllerStartHeight + nextStep * 2 - nextStep / 2 &&
                event.getY() < controllerStartHeight + nextStep * 2 + nextStep / 2) {
            // Row 2, the deck size. Each boundary between choices is the midpoint between the
            // right edge of one label and the left edge of the next, with the buy text width used
            // where a mode is not owned. For width 1000, a 200 px standard label and a 100 px big
            // label: (250 + 100 + 550 − 50) / 2 = 425.
            int standartSize = Math.round(textPaint.measureText(context.getString(R.string.chests_settings_deck_size_standart)));
            int bigSize = Math.round(textPaint.measureText(context.getString(R.string.chests_settings_deck_size_big)));
            int doubleSize = Math.round(textPaint.measureText(context.getString(R.string.chests_settings_deck_size_double)));
            int buySize = Math.round(textPaint.measureText(context.getString(R.string.buy)));
            int startBigX;
            int startDoubleX;

            if (buyedChestsModes.contains(ChestsRules.BIG_DECK)) {
                startBigX = (width / 4 + standartSize / 2 + width * 11 / 20 - bigSize / 2) / 2;

                if (buyedChestsModes.contains(ChestsRules.DOUBLE_DECK)) {
                    startDoubleX = (width * 11 / 20 + bigSize / 2 + width * 16 / 20 - doubleSize / 2) / 2;
                }
                else {
                    startDoubleX = (width * 11 / 20 + bigSize / 2 + width * 16 / 20 - buySize / 2) / 2;
                }
            }
            else {
                // With BIG_DECK not owned, everything right of the first boundary buys it, so
                // startDoubleX is simply set equal to startBigX.
                startBigX = (width / 4 + standartSize / 2 + width * 11 / 20 - buySize / 2) / 2;
                startDoubleX = startBigX;
            }


            if (event.getX() <= startBigX) { //standart
                ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                getChestsSettings().selectRule(ChestsRules.STANDART_DECK);
            }
            else {
                if (buyedChestsModes.contains(ChestsRules.BIG_DECK)) {
                    if (event.getX() <= startDoubleX) {
                        ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                        getChestsSettings().selectRule(ChestsRules.BIG_DECK);
                    }
                    else {
                        if (buyedChestsModes.contains(ChestsRules.DOUBLE_DECK)) {
                            ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                            getChestsSettings().selectRule(ChestsRules.DOUBLE_DECK);
                        }
                        else {
                            buyRule(ChestsRules.DOUBLE_DECK);
                        }
                    }
                }
                else {
                    buyRule(ChestsRules.BIG_DECK);
                }
            }
        }
        else if (event.getY() > controllerStartHeight + nextStep * 4 - nextStep / 2 &&
                event.getY() < controllerStartHeight + nextStep * 4 + nextStep / 2) {
            // Rows 4 to 6 (quan, colour, suit) share one pattern. When the rule is owned, the
            // on/off area from 12/20 of the width to the end of the 'on' label selects it;
            // otherwise only the buy text area starting at 15/20 opens the purchase. These ranges
            // match drawOnOff with up set, which shifts the labels left by width/20.
            if (event.getX() > width / 2) {
                if (buyedChestsModes.contains(ChestsRules.QUAN)) {
                    if (event.getX() > width * 12 / 20 &&
                            event.getX() < width * 16 / 20 + textPaint.measureText(context.getString(R.string.on))) {
                        ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                        getChestsSettings().selectRule(ChestsRules.QUAN);
                    }
                }
                else if (event.getX() > width * 15 / 20 &&
                        event.getX() < width * 15 / 20 + textPaint.measureText(context.getString(R.string.buy))) {
                    buyRule(ChestsRules.QUAN);
                }
            }
        }
        else if (event.getY() > controllerStartHeight + nextStep * 5 - nextStep / 2 &&
                event.getY() < controllerStartHeight + nextStep * 5 + nextStep / 2) {
            if (event.getX() > width / 2) {
                if (buyedChestsModes.contains(ChestsRules.COLOR)) {
                    if (event.getX() > width * 12 / 20 &&
                            event.getX() < width * 16 / 20 + textPaint.measureText(context.getString(R.string.on))) {
                        ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                        getChestsSettings().selectRule(ChestsRules.COLOR);
                    }
                }
                else if (event.getX() > width * 15 / 20 &&
                        event.getX() < width * 15 / 20 + textPaint.measureText(context.getString(R.string.buy))) {
                    buyRule(ChestsRules.COLOR);
                }
            }
        }
        else if (event.getY() > controllerStartHeight + nextStep * 6 - nextStep / 2 &&
                event.getY() < controllerStartHeight + nextStep * 6 + nextStep / 2) {
            if (event.getX() > width / 2) {
                if (buyedChestsModes.contains(ChestsRules.SUIT)) {
                    if (event.getX() > width * 12 / 20 &&
                            event.getX() < width * 16 / 20 + textPaint.measureText(context.getString(R.string.on))) {
                        ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                        getChestsSettings().selectRule(ChestsRules.SUIT);
                    }
                }
                else if (event.getX() > width * 15 / 20 &&
                        event.getX() < width * 15 / 20 + textPaint.measureText(context.getString(R.string.buy))) {
                    buyRule(ChestsRules.SUIT);
                }
            }
        }
        else if (event.getY() > controllerStartHeight + nextStep * 7 - nextStep / 2 &&
                event.getY() < controllerStartHeight + nextStep * 7 + nextStep / 2) {
            // Rows 7 to 10 first check the question-mark area at 11/20 of the width, which opens
            // the description. The on/off area here starts at 13/20 because drawOnOff is called
            // without the upward shift, and the buy area starts at 16/20.
            if (event.getX() > width / 2) {
                if (event.getX() > width * 11 / 20 - StringUtilities.getTextHeight("?", textPaint) &&
                        event.getX() < width * 11 / 20 + StringUtilities.getTextHeight("?", textPaint)) {
                    showDescription(ChestsRules.ABSENCE);
                }
                else if (buyedChestsModes.contains(ChestsRules.ABSENCE)) {
                    if (event.getX() > width * 13 / 20 &&
                            event.getX() < width * 17 / 20 + textPaint.measureText(context.getString(R.string.on))) {
                        ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                        getChestsSettings().selectRule(ChestsRules.ABSENCE);
                    }
                }
                else if (event.getX() > width * 16 / 20 &&
                        event.getX() < width * 16 / 20 + textPaint.measureText(context.getString(R.string.buy))) {
                    buyRule(ChestsRules.ABSENCE);
                }
            }
        }
        else if (event.getY() > controllerStartHeight + nextStep * 8 - nextStep / 2 &&
                event.getY() < controllerStartHeight + nextStep * 8 + nextStep / 2) {
            if (event.getX() > width / 2) {
                if (event.getX() > width * 11 / 20 - StringUtilities.getTextHeight("?", textPaint) &&
                        event.getX() < width * 11 / 20 + StringUtilities.getTextHeight("?", textPaint)) {
                    showDescription(ChestsRules.RANDOM_DIRECTION);
                }
                else if (buyedChestsModes.contains(ChestsRules.RANDOM_DIRECTION)) {
                    // RANDOM_DIRECTION can be switched only while the player count is not two, or
                    // when it is already selected so it can still be turned off. drawPanel uses
                    // the same test to decide whether to show 'on'.
                    if (event.getX() > width * 13 / 20 &&
                            event.getX() < width * 17 / 20 + textPaint.measureText(context.getString(R.string.on)) &&
                            (!getChestsSettings().isTwoPlayers() ||
                                    getChestsSettings().selectedChestsRules.contains(ChestsRules.RANDOM_DIRECTION))) {
                        ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                        getChestsSettings().selectRule(ChestsRules.RANDOM_DIRECTION);
                    }
                }
                else if (event.getX() > width * 16 / 20 &&
                        event.getX() < width * 16 / 20 + textPaint.measureText(context.getString(R.string.buy))) {
                    buyRule(ChestsRules.RANDOM_DIRECTION);
                }
            }
        }
        else if (event.getY() > controllerStartHeight + nextStep * 9 - nextStep / 2 &&
                event.getY() < controllerStartHeight + nextStep * 9 + nextStep / 2) {
            if (event.getX() > width / 2) {
                if (event.getX() > width * 11 / 20 - StringUtilities.getTextHeight("?", textPaint) &&
                        event.getX() < width * 11 / 20 + StringUtilities.getTextHeight("?", textPaint)) {
                    showDescription(ChestsRules.EMPTY_DECK);
                }
                else if (buyedChestsModes.contains(ChestsRules.EMPTY_DECK)) {
                    // EMPTY_DECK follows the same two-player rule as RANDOM_DIRECTION.
                    if (event.getX() > width * 13 / 20 &&
                            event.getX() < width * 17 / 20 + textPaint.measureText(context.getString(R.string.on)) &&
                            (!getChestsSettings().isTwoPlayers() ||
                                    getChestsSettings().selectedChestsRules.contains(ChestsRules.EMPTY_DECK))) {
                        ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                        getChestsSettings().selectRule(ChestsRules.EMPTY_DECK);
                    }
                }
                else if (event.getX() > width * 16 / 20 &&
                        event.getX() < width * 16 / 20 + textPaint.measureText(context.getString(R.string.buy))) {
                    buyRule(ChestsRules.EMPTY_DECK);
                }
            }
        }
        else if (event.getY() > controllerStartHeight + nextStep * 10 - nextStep / 2 &&
                event.getY() < controllerStartHeight + nextStep * 10 + nextStep / 2) {
            if (event.getX() > width / 2) {
                if (event.getX() > width * 11 / 20 - StringUtilities.getTextHeight("?", textPaint) &&
                        event.getX() < width * 11 / 20 + StringUtilities.getTextHeight("?", textPaint)) {
                    showDescription(ChestsRules.VISIBLE_CHESTS);
                }
                else if (buyedChestsModes.contains(ChestsRules.VISIBLE_CHESTS)) {
                    // VISIBLE_CHESTS is selectable only while ABSENCE is selected, or when
                    // VISIBLE_CHESTS itself is already on.
                    if (event.getX() > width * 13 / 20 &&
                            event.getX() < width * 17 / 20 + textPaint.measureText(context.getString(R.string.on))
                            && (getChestsSettings().selectedChestsRules.contains(ChestsRules.ABSENCE) ||
                            getChestsSettings().selectedChestsRules.contains(ChestsRules.VISIBLE_CHESTS))) {
                        ((ChestsSettings) main).soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                        getChestsSettings().selectRule(ChestsRules.VISIBLE_CHESTS);
                    }
                }
                else if (event.getX() > width * 16 / 20 &&
                        event.getX() < width * 16 / 20 + textPaint.measureText(context.getString(R.string.buy))) {
                    buyRule(ChestsRules.VISIBLE_CHESTS);
                }
            }
        }
        else if (event.getY() > controllerStartHeight + nextStep * 11 - nextStep / 2 &&
                event.getY() < controllerStartHeight + nextStep * 11 + nextStep / 2) {
            // Row 11, the random-rules button: it is hit only within the text's width centred on
            // width/2.
            String text = context.getString(R.string.chests_settings_generate_random);

            if (event.getX() > width / 2 - textPaint.measureText(text) / 2 &&
                    event.getX() < width / 2 + textPaint.measureText(text) / 2) {
                // ChestsSettings.generateRandomRules picks the rules; this class only forwards the
                // tap.
                getChestsSettings().generateRandomRules();
            }
        }
    }

    /**
     * Marks the random-rules button as pressed; tapOnScreen clears the mark on the next release.
     */
    public void tapOnRandomButton() {
        tapOnRandomButton = true;
    }

    /**
     * Opening the buy dialog only sets the rule. The dialog appears on the next draw, and the
     * purchase happens in tapOnScreen.
     */
    public void buyRule(String rule) {
        buyingRule = rule;
    }

    /**
     * Opens the description dialog for the rule on the next draw.
     */
    public void showDescription(String rule) {
        descriptionForRule = rule;
    }

    /**
     * A non-empty buyingRule means the buy dialog is open.
     */
    public boolean isBuyingRule() {
        return !buyingRule.equals("");
    }

    public boolean isShowingDescription() {
        return !descriptionForRule.equals("");
    }

    /**
     * Starts the exit fade by recording the current time. getDarkK measures elapsed time from it,
     * so calling this again restarts the fade from transparent.
     */
    public void startExitDarking() {
        startExitDarking = true;
        startExitDarkingMoment = System.currentTimeMillis();
    }

    /**
     * Draws every settings row at controllerStartHeight + k·nextStep, from the player count at k =
     * 0 to the random-rules button at k = 11, all shifted by the scroll offset. Owned modes get a
     * label, a selection highlight and a profit percentage from dbLink; modes not yet owned get a
     * green buy button with the coin icon on top. Positions here must agree with the hit tests in
     * tapOnScreen and tapDownOnScreen.
     */
    public void drawPanel(Canvas canvas) {
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);

        Paint textPaint = new Paint();
        StringUtilities.setTextSize(textPaint, width / 20);
        textPaint.setTypeface(font);
        // Width and height of the buy text at this size. Green buttons and coins are centred where
        // that text would sit, at x + randomButtonWidth/2 and y − randomButtonHeight/2.
        int randomButtonWidth = Math.round(textPaint.measureText(context.getString(R.string.buy)));
        int randomButtonHeight = StringUtilities.getTextHeight(context.getString(R.string.buy), textPaint);

        int startX = width / 30;
        // Same offset formula as both tap handlers, so drawn rows and hit bands stay aligned.
        int controllerStartHeight = height * 2 / 10 - yScrollOffset * (height * 5 / 10) / 100;
        int nextStep = height / 10;

        //players num

        Game.getCanvas(canvas).drawText(context.getString(R.string.chests_settings_players_num),
                startX,
                controllerStartHeight,
                textPaint);

        // Translucent red (alpha 192) that marks the selected choices.
        Paint clearPaint2 = new Paint();
        clearPaint2.setColor(Drawer.getRedColor());
        clearPaint2.setAlpha(192);

        Paint percentTextPaint = new Paint();
        percentTextPaint.setTypeface(font);
        StringUtilities.setTextSize(percentTextPaint, width / 25);

        // The '2' choice and its percentage are hidden when EMPTY_DECK or RANDOM_DIRECTION is
        // selected and two players is not the current choice, mirroring the guard in tapOnScreen.
        if (!((getChestsSettings().selectedChestsRules.contains(ChestsRules.EMPTY_DECK) ||
                getChestsSettings().selectedChestsRules.contains(ChestsRules.RANDOM_DIRECTION))
                && !getChestsSettings().isTwoPlayers())) {

            // The selected count is marked by a circle around its digit, with a radius of 1.5
            // times the digit's text height, centred on the glyph.
            if (getChestsSettings().isTwoPlayers()) {
                Game.getCanvas(canvas).drawCircle(
                        width * 11 / 20 + textPaint.measureText(String.valueOf(2)) / 2,
                        controllerStartHeight -
                                StringUtilities.getTextHeight(String.valueOf(2), textPaint) / 2,
                        Math.round(StringUtilities.getTextHeight(String.valueOf(2), textPaint) * 1.5),
                        clearPaint2);
            }

            Game.getCanvas(canvas).drawText(String.valueOf(2),
                    width * 11 / 20,
                    controllerStartHeight,
                    textPaint);
            // The profit percentage is drawn two text heights below the digit, centred under it.
            String percentageProfit = String.valueOf(dbLink.getProfitForChestsMode(ChestsRules.ONE_OPPONENT));
            Game.getCanvas(canvas).drawText(percentageProfit + "%",
                    width * 11 / 20 + textPaint.measureText(String.valueOf(2)) / 2 - percentTextPaint.measureText(percentageProfit) / 2,
                    controllerStartHeight + StringUtilities.getTextHeight(String.valueOf(2), textPaint) * 2,
                    percentTextPaint);
        }


        // '3' is shown only once TWO_OPPONENTS is owned; otherwise its buy button sits at 15/20 of
        // the width. '4' at 17/20, or a buy button at 16/20, appears only after that.
        if (buyedChestsModes.contains(ChestsRules.TWO_OPPONENTS)) {
            if (getChestsSettings().isThreePlayers()) {
                Game.getCanvas(canvas).drawCircle(
                        width * 14 / 20 + textPaint.measureText(String.valueOf(3)) / 2,
                        controllerStartHeight - StringUtilities.getTextHeight(String.valueOf(3), textPaint) / 2,
                        Math.round(StringUtilities.getTextHeight(String.valueOf(3), textPaint) * 1.5),
                        clearPaint2);
            }
            Game.getCanvas(canvas).drawText(String.valueOf(3),
                    width * 14 / 20,
                    controllerStartHeight,
                    textPaint);
            String percentageProfit = String.valueOf(dbLink.getProfitForChestsMode(ChestsRules.TWO_OPPONENTS));
            Game.getCanvas(canvas).drawText(percentageProfit + "%",
                    width * 14 / 20 + textPaint.measureText(String.valueOf(3)) / 2 - percentTextPaint.measureText(percentageProfit) / 2,
                    controllerStartHeight + StringUtilities.getTextHeight(String.valueOf(2), textPaint) * 2,
                    percentTextPaint);
            if (buyedChestsModes.contains(ChestsRules.THREE_OPPONENTS)) {
                if (getChestsSettings().isFourPlayers()) {
                    Game.getCanvas(canvas).drawCircle(
                            width * 17 / 20 + textPaint.measureText(String.valueOf(4)) / 2,
                            controllerStartHeight - StringUtilities.getTextHeight(String.valueOf(4), textPaint) / 2,
                            Math.round(StringUtilities.getTextHeight(String.valueOf(4), textPaint) * 1.5),
                            clearPaint2);
                }
                Game.getCanvas(canvas).drawText(String.valueOf(4),
                        width * 17 / 20,
                        controllerStartHeight,
                        textPaint);
                String percentageProfitFour = String.valueOf(dbLink.getProfitForChestsMode(ChestsRules.THREE_OPPONENTS));
                Game.getCanvas(canvas).drawText(percentageProfitFour + "%",
                        width * 17 / 20 + textPaint.measureText(String.valueOf(4)) / 2 - percentTextPaint.measureText(percentageProfitFour) / 2,
                        controllerStartHeight + StringUtilities.getTextHeight(String.valueOf(2), textPaint) * 2,
                        percentTextPaint);
            }
            else {
                // The pressed bitmap is chosen when tappedBuyRule names this mode; centring uses
                // the normal bitmap's size, which is the same as the pressed one's.
                if (tappedBuyRule.equals(ChestsRules.THREE_OPPONENTS)) {
                    Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_PRS),
                            width * 16 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                            controllerStartHeight - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                            linePaint);
                }
                else {
                    Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_NRM),
                            width * 16 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                            controllerStartHeight - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                            linePaint);

                }
                // The coin is centred on the same point as the button beneath it.
                Game.getCanvas(canvas).drawBitmap(pics.get(MONEY),
                        width * 16 / 20 + randomButtonWidth / 2 - pics.get(MONEY).getWidth() / 2,
                        controllerStartHeight - randomButtonHeight / 2 - pics.get(MONEY).getHeight() / 2,
                        linePaint);
            }
        }
        else {
            if (tappedBuyRule.equals(ChestsRules.TWO_OPPONENTS)) {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_PRS),
                        width * 15 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }
            else {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_NRM),
                        width * 15 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }

            Game.getCanvas(canvas).drawBitmap(pics.get(MONEY),
                    width * 15 / 20 + randomButtonWidth / 2 - pics.get(MONEY).getWidth() / 2,
                    controllerStartHeight - randomButtonHeight / 2 - pics.get(MONEY).getHeight() / 2,
                    linePaint);
        }


        //deck size
        Game.getCanvas(canvas).drawText(context.getString(R.string.chests_settings_deck_size),
                startX,
                controllerStartHeight + nextStep,
                textPaint);

        String standartText = context.getString(R.string.chests_settings_deck_size_standart);

        // A selected deck size gets a red box that reaches one 'k' width past each side of its
        // label, from 1.5 text heights above the baseline to half a height below.
        if (getChestsSettings().isStandartDeck()) {
            Game.getCanvas(canvas).drawRect(
                    width / 4 - textPaint.measureText(standartText) / 2 - textPaint.measureText("k"),
                    Math.round(controllerStartHeight + nextStep * 2 - StringUtilities.getTextHeight(standartText, textPaint) * 1.5),
                    width / 4 + textPaint.measureText(standartText) / 2 + textPaint.measureText("k"),
                    controllerStartHeight + nextStep * 2 + StringUtilities.getTextHeight(standartText, textPaint) / 2,
                    clearPaint2
            );
        }

        Game.getCanvas(canvas).drawText(standartText,
                width / 4 - textPaint.measureText(standartText) / 2,
                controllerStartHeight + nextStep * 2,
                textPaint);

        // The percentage sits 1.5 text heights below the deck-size label, centred on the same x.
        String percentageStandardSize = String.valueOf(dbLink.getProfitForChestsMode(ChestsRules.STANDART_DECK));
        Game.getCanvas(canvas).drawText(percentageStandardSize + "%",
                width / 4 - percentTextPaint.measureText(percentageStandardSize) / 2,
                controllerStartHeight + nextStep * 2 + StringUtilities.getTextHeight(String.valueOf(2), textPaint) * 1.5f,
                percentTextPaint);

        // The big-deck label at 11/20 of the width appears only once owned, and the double-deck
        // label at 16/20 only when both are owned; otherwise a buy button occupies 16/20.
        if (buyedChestsModes.contains(ChestsRules.BIG_DECK)) {
            String bigSizeText = context.getString(R.string.chests_settings_deck_size_big);

            if (getChestsSettings().isBigDeck()) {
                Game.getCanvas(canvas).drawRect(
                        width * 11 / 20 - textPaint.measureText(bigSizeText) / 2 - textPaint.measureText("k"),
                        Math.round(controllerStartHeight + nextStep * 2 - StringUtilities.getTextHeight(bigSizeText, textPaint) * 1.5),
                        width * 11 / 20 + textPaint.measureText(bigSizeText) / 2 + textPaint.measureText("k"),
                        controllerStartHeight + nextStep * 2 + StringUtilities.getTextHeight(bigSizeText, textPaint) / 2,
                        clearPaint2
                );
            }

            Game.getCanvas(canvas).drawText(bigSizeText,
                    width * 11 / 20 - textPaint.measureText(bigSizeText) / 2,
                    controllerStartHeight + nextStep * 2,
                    textPaint);

            String percentageBigSize = String.valueOf(dbLink.getProfitForChestsMode(ChestsRules.BIG_DECK));
            Game.getCanvas(canvas).drawText(percentageBigSize + "%",
                    width * 11 / 20 - percentTextPaint.measureText(percentageBigSize) / 2,
                    controllerStartHeight + nextStep * 2 + StringUtilities.getTextHeight(String.valueOf(2), textPaint) * 1.5f,
                    percentTextPaint);

            if (buyedChestsModes.contains(ChestsRules.DOUBLE_DECK)) {
                String doublSizeText = context.getString(R.string.chests_settings_deck_size_double);

                if (getChestsSettings().isDoubleDeck()) {
                    Game.getCanvas(canvas).drawRect(
                            width * 16 / 20 - textPaint.measureText(doublSizeText) / 2 - textPaint.measureText("k"),
                            Math.round(controllerStartHeight + nextStep * 2 - StringUtilities.getTextHeight(doublSizeText, textPaint) * 1.5),
                            width * 16 / 20 + textPaint.measureText(doublSizeText) / 2 + textPaint.measureText("k"),
                            controllerStartHeight + nextStep * 2 + StringUtilities.getTextHeight(doublSizeText, textPaint) / 2,
                            clearPaint2
                    );
                }

                Game.getCanvas(canvas).drawText(doublSizeText,
                        width * 16 / 20 - textPaint.measureText(doublSizeText) / 2,
                        controllerStartHeight + nextStep * 2,
                        textPaint);

                String percentageDoubleSize = String.valueOf(dbLink.getProfitForChestsMode(ChestsRules.DOUBLE_DECK));
                Game.getCanvas(canvas).drawText(percentageDoubleSize + "%",
                        width * 16 / 20 - percentTextPaint.measureText(percentageDoubleSize) / 2,
                        controllerStartHeight + nextStep * 2 + StringUtilities.getTextHeight(String.valueOf(2), textPaint) * 1.5f,
                        percentTextPaint);
            }
            else {
                if (tappedBuyRule.equals(ChestsRules.DOUBLE_DECK)) {
                    Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_PRS),
                            width * 16 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                            controllerStartHeight + nextStep * 2 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                            linePaint);
                }
                else {
                    Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_NRM),
                            width * 16 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                            controllerStartHeight + nextStep * 2 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                            linePaint);

                }
                Game.getCanvas(canvas).drawBitmap(pics.get(MONEY),
                        width * 16 / 20 + randomButtonWidth / 2 - pics.get(MONEY).getWidth() / 2,
                        controllerStartHeight + nextStep * 2 - randomButtonHeight / 2 - pics.get(MONEY).getHeight() / 2,
                        linePaint);
            }
        }
        else {
            if (tappedBuyRule.equals(ChestsRules.BIG_DECK)) {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_PRS),
                        width * 16 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight + nextStep * 2 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }
            else {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_NRM),
                        width * 16 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight + nextStep * 2 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);

            }
            Game.getCanvas(canvas).drawBitmap(pics.get(MONEY),
                    width * 16 / 20 + randomButtonWidth / 2 - pics.get(MONEY).getWidth() / 2,
                    controllerStartHeight + nextStep * 2 - randomButtonHeight / 2 - pics.get(MONEY).getHeight() / 2,
                    linePaint);
        }


        // Translucent band behind rows 3 to 6, from 2.5 to 6.5 row steps, grouping the heading
        // text with the quan, colour and suit rows.
        Paint clearPaint = new Paint();
        clearPaint.setColor(Color.rgb(255, 255, 224));
        clearPaint.setAlpha(192);
        Game.getCanvas(canvas).drawRect(0, controllerStartHeight + nextStep * 2.5f,
                width, controllerStartHeight + nextStep * 6.5f, clearPaint);

        String needToSayString = context.getString(R.string.chests_settings_need_to_say);

        // The heading is centred horizontally, with its baseline at 3.2 row steps.
        Game.getCanvas(canvas).drawText(needToSayString,
                width / 2 - textPaint.measureText(needToSayString) / 2,
                controllerStartHeight + nextStep * 3.2f,
                textPaint);

        //quan
        Game.getCanvas(canvas).drawText(context.getString(R.string.chests_settings_quan),
                startX * 4,
                controllerStartHeight + nextStep * 4,
                textPaint);

        // Owned rules get the off/on toggle. The percentage goes at 37/40 of the width, with its
        // glyphs centred on the vertical middle of the row's text.
        if (buyedChestsModes.contains(ChestsRules.QUAN)) {
            drawOnOff(canvas,
                    controllerStartHeight + nextStep * 4,
                    getChestsSettings().isRuleOn(ChestsRules.QUAN),
                    textPaint, true, true);

            String percentageQuan = String.valueOf(dbLink.getProfitForChestsMode(ChestsRules.QUAN));
            Game.getCanvas(canvas).drawText(percentageQuan + "%",
                    width * 37 / 40 - percentTextPaint.measureText(percentageQuan) / 2,
                    controllerStartHeight + nextStep * 4 -
                            StringUtilities.getTextHeight("2", textPaint) / 2 +
                            StringUtilities.getTextHeight(percentageQuan, percentTextPaint) / 2,
                    percentTextPaint);
        }
        else {
            if (tappedBuyRule.equals(ChestsRules.QUAN)) {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_PRS),
                        width * 15 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight + nextStep * 4 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }
            else {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_NRM),
                        width * 15 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight + nextStep * 4 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }
            Game.getCanvas(canvas).drawBitmap(pics.get(MONEY),
                    width * 15 / 20 + randomButtonWidth / 2 - pics.get(MONEY).getWidth() / 2,
                    controllerStartHeight + nextStep * 4 - randomButtonHeight / 2 - pics.get(MONEY).getHeight() / 2,
                    linePaint);
        }


        //colour
        Game.getCanvas(canvas).drawText(context.getString(R.string.chests_settings_colour),
                startX * 4,
                controllerStartHeight + nextStep * 5,
                textPaint);

        if (buyedChestsModes.contains(ChestsRules.COLOR)) {
            drawOnOff(canvas,
                    controllerStartHeight + nextStep * 5,
                    getChestsSettings().isRuleOn(ChestsRules.COLOR),
                    textPaint, true, true);

            String percentageColor = String.valueOf(dbLink.getProfitForChestsMode(ChestsRules.COLOR));
            Game.getCanvas(canvas).drawText(percentageColor + "%",
                    width * 37 / 40 - percentTextPaint.measureText(percentageColor) / 2,
                    controllerStartHeight + nextStep * 5 -
                            StringUtilities.getTextHeight("2", textPaint) / 2 +
                            StringUtilities.getTextHeight(percentageColor, percentTextPaint) / 2,
                    percentTextPaint);
        }
        else {
            if (tappedBuyRule.equals(ChestsRules.COLOR)) {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_PRS),
                        width * 15 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight + nextStep * 5 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }
            else {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_NRM),
                        width * 15 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight + nextStep * 5 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }
            Game.getCanvas(canvas).drawBitmap(pics.get(MONEY),
                    width * 15 / 20 + randomButtonWidth / 2 - pics.get(MONEY).getWidth() / 2,
                    controllerStartHeight + nextStep * 5 - randomButtonHeight / 2 - pics.get(MONEY).getHeight() / 2,
                    linePaint);
        }

        //suit
        Game.getCanvas(canvas).drawText(context.getString(R.string.chests_settings_suit),
                startX * 4,
                controllerStartHeight + nextStep * 6,
                textPaint);

        if (buyedChestsModes.contains(ChestsRules.SUIT)) {
            drawOnOff(canvas,
                    controllerStartHeight + nextStep * 6,
                    getChestsSettings().isRuleOn(ChestsRules.SUIT),
                    textPaint, true, true);

            String percentageSuit = String.valueOf(dbLink.getProfitForChestsMode(ChestsRules.SUIT));
            Game.getCanvas(canvas).drawText(percentageSuit + "%",
                    width * 37 / 40 - percentTextPaint.measureText(percentageSuit) / 2,
                    controllerStartHeight + nextStep * 6 -
                            StringUtilities.getTextHeight("2", textPaint) / 2 +
                            StringUtilities.getTextHeight(percentageSuit, percentTextPaint) / 2,
                    percentTextPaint);
        }
        else {
            if (tappedBuyRule.equals(ChestsRules.SUIT)) {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_PRS),
                        width * 15 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight + nextStep * 6 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }
            else {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_NRM),
                        width * 15 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight + nextStep * 6 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }
            Game.getCanvas(canvas).drawBitmap(pics.get(MONEY),
                    width * 15 / 20 + randomButtonWidth / 2 - pics.get(MONEY).getWidth() / 2,
                    controllerStartHeight + nextStep * 6 - randomButtonHeight / 2 - pics.get(MONEY).getHeight() / 2,
                    linePaint);
        }

        Game.getCanvas(canvas).drawText(context.getString(R.string.chests_settings_absence),
                startX,
                controllerStartHeight + nextStep * 7,
                textPaint);

        // The question-mark button is drawn on every row from 7 to 10, owned or not, so
        // descriptions are always reachable.
        drawDescButton(canvas,
                controllerStartHeight + nextStep * 7,
                textPaint, questionCharTapped.equals(ChestsRules.ABSENCE));

        if (buyedChestsModes.contains(ChestsRules.ABSENCE)) {
            drawOnOff(canvas,
                    controllerStartHeight + nextStep * 7,
                    getChestsSettings().isRuleOn(ChestsRules.ABSENCE),
                    textPaint, false, true);

            // For these rows, the percentage goes below the rule's label, one text height under
            // the baseline plus half of its own height.
            String percentageAbsence = String.valueOf(dbLink.getProfitForChestsMode(ChestsRules.ABSENCE));
            Game.getCanvas(canvas).drawText(percentageAbsence + "%",
                    startX + textPaint.measureText(context.getString(R.string.chests_settings_absence)) / 2
                            - percentTextPaint.measureText(percentageAbsence) / 2,
                    controllerStartHeight + nextStep * 7 + StringUtilities.getTextHeight("2", textPaint) +
                            StringUtilities.getTextHeight(percentageAbsence, percentTextPaint) / 2,
                    percentTextPaint);
        }
        else {
            if (tappedBuyRule.equals(ChestsRules.ABSENCE)) {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_PRS),
                        width * 16 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight + nextStep * 7 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }
            else {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_NRM),
                        width * 16 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight + nextStep * 7 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }
            Game.getCanvas(canvas).drawBitmap(pics.get(MONEY),
                    width * 16 / 20 + randomButtonWidth / 2 - pics.get(MONEY).getWidth() / 2,
                    controllerStartHeight + nextStep * 7 - randomButtonHeight / 2 - pics.get(MONEY).getHeight() / 2,
                    linePaint);
        }

        Game.getCanvas(canvas).drawText(context.getString(R.string.chests_settings_random_direction),
                startX,
                controllerStartHeight + nextStep * 8,
                textPaint);

        drawDescButton(canvas,
                controllerStartHeight + nextStep * 8,
                textPaint, questionCharTapped.equals(ChestsRules.RANDOM_DIRECTION));

        if (buyedChestsModes.contains(ChestsRules.RANDOM_DIRECTION)) {
            // When this is false, drawOnOff leaves out the 'on' label, so the rule shows only
            // 'off'.
            boolean canTapOnRandom = !getChestsSettings().isTwoPlayers() ||
                    getChestsSettings().selectedChestsRules.contains(ChestsRules.RANDOM_DIRECTION);

            drawOnOff(canvas,
                    controllerStartHeight + nextStep * 8,
                    getChestsSettings().isRuleOn(ChestsRules.RANDOM_DIRECTION),
                    textPaint, false, canTapOnRandom);

            String percentageRandomDirection = String.valueOf(dbLink.getProfitForChestsMode(ChestsRules.RANDOM_DIRECTION));
            Game.getCanvas(canvas).drawText(percentageRandomDirection + "%",
                    startX + textPaint.measureText(context.getString(R.string.chests_settings_absence)) / 2
                            - percentTextPaint.measureText(percentageRandomDirection) / 2,
                    controllerStartHeight + nextStep * 8 + StringUtilities.getTextHeight("2", textPaint) +
                            StringUtilities.getTextHeight(percentageRandomDirection, percentTextPaint) / 2,
                    percentTextPaint);
        }
        else {
            if (tappedBuyRule.equals(ChestsRules.RANDOM_DIRECTION)) {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_PRS),
                        width * 16 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight + nextStep * 8 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }
            else {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_NRM),
                        width * 16 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight + nextStep * 8 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }
            Game.getCanvas(canvas).drawBitmap(pics.get(MONEY),
                    width * 16 / 20 + randomButtonWidth / 2 - pics.get(MONEY).getWidth() / 2,
                    controllerStartHeight + nextStep * 8 - randomButtonHeight / 2 - pics.get(MONEY).getHeight() / 2,
                    linePaint);
        }

        Game.getCanvas(canvas).drawText(context.getString(R.string.chests_settings_empty_deck),
                startX,
                controllerStartHeight + nextStep * 9,
                textPaint);

        drawDescButton(canvas,
                controllerStartHeight + nextStep * 9,
                textPaint, questionCharTapped.equals(ChestsRules.EMPTY_DECK));

        if (buyedChestsModes.contains(ChestsRules.EMPTY_DECK)) {
            boolean canTapOnEmptyDeck = !getChestsSettings().isTwoPlayers() ||
                    getChestsSettings().selectedChestsRules.contains(ChestsRules.EMPTY_DECK);

            drawOnOff(canvas,
                    controllerStartHeight + nextStep * 9,
                    getChestsSettings().isRuleOn(ChestsRules.EMPTY_DECK),
                    textPaint, false, canTapOnEmptyDeck);

            String percentageEmptyDeck = String.valueOf(dbLink.getProfitForChestsMode(ChestsRules.EMPTY_DECK));
            Game.getCanvas(canvas).drawText(percentageEmptyDeck + "%",
                    startX + textPaint.measureText(context.getString(R.string.chests_settings_absence)) / 2
                            - percentTextPaint.measureText(percentageEmptyDeck) / 2,
                    controllerStartHeight + nextStep * 9 + StringUtilities.getTextHeight("2", textPaint) +
                            StringUtilities.getTextHeight(percentageEmptyDeck, percentTextPaint) / 2,
                    percentTextPaint);
        }
        else {
            if (tappedBuyRule.equals(ChestsRules.EMPTY_DECK)) {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_PRS),
                        width * 16 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight + nextStep * 9 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }
            else {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_NRM),
                        width * 16 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight + nextStep * 9 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }
            Game.getCanvas(canvas).drawBitmap(pics.get(MONEY),
                    width * 16 / 20 + randomButtonWidth / 2 - pics.get(MONEY).getWidth() / 2,
                    controllerStartHeight + nextStep * 9 - randomButtonHeight / 2 - pics.get(MONEY).getHeight() / 2,
                    linePaint);
        }

        Game.getCanvas(canvas).drawText(context.getString(R.string.chests_settings_visible_chests),
                startX,
                controllerStartHeight + nextStep * 10,
                textPaint);

        drawDescButton(canvas,
                controllerStartHeight + nextStep * 10,
                textPaint, questionCharTapped.equals(ChestsRules.VISIBLE_CHESTS));

        if (buyedChestsModes.contains(ChestsRules.VISIBLE_CHESTS)) {
            // The 'on' choice for visible chests is shown only while ABSENCE or VISIBLE_CHESTS
            // itself is selected, matching the guard in tapOnScreen.
            boolean canTapOnVisibleChests =
                    getChestsSettings().selectedChestsRules.contains(ChestsRules.ABSENCE) ||
                            getChestsSettings().selectedChestsRules.contains(ChestsRules.VISIBLE_CHESTS);

            drawOnOff(canvas,
                    controllerStartHeight + nextStep * 10,
                    getChestsSettings().isRuleOn(ChestsRules.VISIBLE_CHESTS),
                    textPaint, false, canTapOnVisibleChests);

            String percentageVisibleChests = String.valueOf(dbLink.getProfitForChestsMode(ChestsRules.VISIBLE_CHESTS));
            Game.getCanvas(canvas).drawText(percentageVisibleChests + "%",
                    startX + textPaint.measureText(context.getString(R.string.chests_settings_absence)) / 2
                            - percentTextPaint.measureText(percentageVisibleChests) / 2,
                    controllerStartHeight + nextStep * 10 + StringUtilities.getTextHeight("2", textPaint) +
                            StringUtilities.getTextHeight(percentageVisibleChests, percentTextPaint) / 2,
                    percentTextPaint);
        }
        else {
            if (tappedBuyRule.equals(ChestsRules.VISIBLE_CHESTS)) {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_PRS),
                        width * 16 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight + nextStep * 10 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }
            else {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_NRM),
                        width * 16 / 20 + randomButtonWidth / 2 - pics.get(GREEN_BUTTON_NRM).getWidth() / 2,
                        controllerStartHeight + nextStep * 10 - randomButtonHeight / 2 - pics.get(GREEN_BUTTON_NRM).getHeight() / 2,
                        linePaint);
            }
            Game.getCanvas(canvas).drawBitmap(pics.get(MONEY),
                    width * 16 / 20 + randomButtonWidth / 2 - pics.get(MONEY).getWidth() / 2,
                    controllerStartHeight + nextStep * 10 - randomButtonHeight / 2 - pics.get(MONEY).getHeight() / 2,
                    linePaint);
        }


        //random button

        Paint clearPaint3 = new Paint();
        clearPaint3.setColor(Color.BLACK);
        clearPaint3.setStyle(Paint.Style.STROKE);
        clearPaint3.setStrokeWidth(1);

        // While pressed, the button inverts: the frame is filled black and the text turns white.
        // textPaint is not reset afterwards because this is the last text drawn with it.
        if (tapOnRandomButton) {
            textPaint.setColor(Color.WHITE);
            clearPaint3.setStyle(Paint.Style.FILL_AND_STROKE);
            clearPaint3.setColor(Color.BLACK);
        }

        String text = context.getString(R.string.chests_settings_generate_random);
        // The frame is 1.25 times the text width, centred on width/2, from 1.5 text heights above
        // the baseline to half a height below.
        Game.getCanvas(canvas).drawRect(
                width / 2 - textPaint.measureText(text) * 1.25f / 2,
                controllerStartHeight + nextStep * 11 - Math.round(StringUtilities.getTextHeight(text, textPaint) * 1.5),
                width / 2 + textPaint.measureText(text) * 1.25f / 2,
                controllerStartHeight + nextStep * 11 + Math.round(StringUtilities.getTextHeight(text, textPaint) * 0.5),
                clearPaint3);

        Game.getCanvas(canvas).drawText(text,
                width / 2 - textPaint.measureText(text) / 2,
                controllerStartHeight + nextStep * 11,
                textPaint);
    }

    /**
     * Draws a '?' in a circle at 11/20 of the width on baseline y. The circle's radius equals the
     * '?' text height, and its centre is the glyph's middle. When selected, the circle is filled
     * black with a white '?'. The caller's textPaint is set back to black at the end because
     * drawPanel reuses it for the rows that follow.
     */
    public void drawDescButton(Canvas canvas, int y, Paint textPaint, boolean selected) {
        Paint clearPaint = new Paint();
        clearPaint.setColor(Color.BLACK);
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setStrokeWidth(1);

        textPaint.setTypeface(font);

        if (selected) {
            // The filled circle goes under the outline; the style is then reset to STROKE so the
            // outline below is drawn as a ring.
            clearPaint.setStyle(Paint.Style.FILL);
            Game.getCanvas(canvas).drawCircle(
                    width * 11 / 20 + textPaint.measureText("?") / 2,
                    y - StringUtilities.getTextHeight("?", textPaint) / 2,
                    StringUtilities.getTextHeight("?", textPaint), clearPaint);

            clearPaint.setStyle(Paint.Style.STROKE);
            clearPaint.setStrokeWidth(1);
        }

        Game.getCanvas(canvas).drawCircle(
                width * 11 / 20 + textPaint.measureText("?") / 2,
                y - StringUtilities.getTextHeight("?", textPaint) / 2,
                StringUtilities.getTextHeight("?", textPaint), clearPaint);

        if (selected) {
            textPaint.setColor(Color.WHITE);
        }

        Game.getCanvas(canvas).drawText("?",
                width * 11 / 20,
                y, textPaint);

        textPaint.setColor(Color.BLACK);
    }
    /**
     * Draws an off/on toggle on baseline y. 'off' sits at 13/20 and 'on' at 17/20 of the width,
     * both moved left by width/20 when up is true; width 1000 gives 600 and 800 with up, and 650
     * and 850 without. A red box marks 'off' when the rule is off, and a green box marks 'on' when
     * it is on. When canTapOnOn is false, neither 'on' nor its highlight is drawn.
     */
    public void drawOnOff(Canvas canvas, int y, boolean on, Paint textPaint, boolean up, boolean canTapOnOn) {
        int onOffKoef = 0;
        if (up) onOffKoef = width / 20;

        if (!on) {
            Paint clearPaint = new Paint();
            clearPaint.setColor(Drawer.getRedColor());
            clearPaint.setAlpha(192);

            // Each highlight box is padded by the width of 'k' on both sides and spans from 1.5
            // text heights above the baseline to half a height below, the same shape as the
            // deck-size boxes.
            Game.getCanvas(canvas).drawRect(
                    width * 13 / 20 - onOffKoef - textPaint.measureText("k"),
                    Math.round(y - StringUtilities.getTextHeight("k", textPaint) * 1.5),
                    width * 13 / 20 - onOffKoef + textPaint.measureText(context.getString(R.string.off)) + textPaint.measureText("k"),
                    y + StringUtilities.getTextHeight("k", textPaint) / 2,
                    clearPaint
            );
        }

        textPaint.setTypeface(font);

        Game.getCanvas(canvas).drawText(context.getString(R.string.off),
                width * 13 / 20 - onOffKoef,
                y, textPaint);

        if (canTapOnOn) {
            if (on) {
                Paint clearPaint = new Paint();
                clearPaint.setColor(Drawer.getGreenColor());
                clearPaint.setAlpha(192);

                Game.getCanvas(canvas).drawRect(
                        width * 17 / 20 - onOffKoef - textPaint.measureText("k"),
                        Math.round(y - StringUtilities.getTextHeight("k", textPaint) * 1.5),
                        width * 17 / 20 - onOffKoef + textPaint.measureText(context.getString(R.string.on)) + textPaint.measureText("k"),
                        y + StringUtilities.getTextHeight("k", textPaint) / 2,
                        clearPaint
                );
            }

            Game.getCanvas(canvas).drawText(context.getString(R.string.on),
                    width * 17 / 20 - onOffKoef,
                    y, textPaint);
        }
    }

    public boolean isOn(String rule) {
        return true;
    }

    /**
     * Draws the bottom bar: a translucent yellow strip as tall as the start button across the full
     * width, then either money and total percentage or the no-lives message, and the start button
     * at the right.
     */
    public void drawButtons(Canvas canvas) {
        Paint clearPaint = new Paint();
        clearPaint.setColor(Color.YELLOW);
        clearPaint.setAlpha(192);

        Game.getCanvas(canvas).drawRect(0, height - pics.get(START_BUTTON).getHeight() ,
                width, height, clearPaint);

        if (!noLifesLeft) {
            drawMoney(canvas);
            drawPercentage(canvas);
        }
        drawStartButton(canvas);

        if (noLifesLeft) {
            Paint textPaint = new Paint();
            textPaint.setTypeface(font);
            textPaint.setColor(Drawer.getRedColor());
            StringUtilities.setTextSize(textPaint, width / 13);
            String notEnoughLifesStr = context.getResources().getString(R.string.not_enough_lifes);
            // The message is centred in the part of the bar left of the start button and
            // vertically on the bar's middle.
            Game.getCanvas(canvas).drawText(
                    notEnoughLifesStr,
                    (width - pics.get(START_BUTTON).getWidth()) / 2 - textPaint.measureText(notEnoughLifesStr) / 2,
                    height - pics.get(START_BUTTON).getHeight() / 2 + StringUtilities.getTextHeight(notEnoughLifesStr, textPaint) / 2,
                    textPaint
            );
        }
    }

    /**
     * Adds up the profit percentages of the chosen player count, the chosen deck size and every
     * selected rule from dbLink, and shows the total as '+N%'. If those were 10, 5 and 15, the
     * text would be '+30%'. The text is right-aligned to end at 11/20 of the width and centred
     * vertically in the bar.
     */
    public void drawPercentage(Canvas canvas) {
        int percentage = 0;

        percentage += dbLink.getProfitForChestsMode(getChestsSettings().selectedPlayersNum);
        percentage += dbLink.getProfitForChestsMode(getChestsSettings().selectedDeckSize);

        for (String rule : getChestsSettings().selectedChestsRules) {
            percentage += dbLink.getProfitForChestsMode(rule);
        }

        String text = "+" + percentage + "%";

        Paint textPaint = new Paint();
        StringUtilities.setTextSize(textPaint, width / 15);
        textPaint.setTypeface(font);

        Game.getCanvas(canvas).drawText(
                text,
                width * 11 / 20 - textPaint.measureText(text),
                height - pics.get(START_BUTTON).getHeight() / 2 + StringUtilities.getTextHeight(text, textPaint) / 2,
                textPaint
        );
    }

    /**
     * Both bitmaps are placed using the normal one's size at the bottom-right corner, the spot
     * that the BUTTON anchor in coordsMap marks for taps.
     */
    public void drawStartButton(Canvas canvas) {
        if (tapOnStartButton) {
            Game.getCanvas(canvas).drawBitmap(pics.get(START_BUTTON_PRESSED),
                    width - pics.get(START_BUTTON).getWidth(),
                    height - pics.get(START_BUTTON).getHeight(), new Paint());
        }
        else {
            Game.getCanvas(canvas).drawBitmap(pics.get(START_BUTTON),
                    width - pics.get(START_BUTTON).getWidth(),
                    height - pics.get(START_BUTTON).getHeight(), new Paint());
        }
    }

    @Override
    public void specificRecycle() {

    }

    /**
     * Timed action that sets noLifesLeft back to false, which brings back the money and percentage
     * in the bottom bar. tapOnScreen creates one each time the start button is pressed with no
     * lives left.
     */
    public class StopNoLifesLeftAction extends Action {

        public StopNoLifesLeftAction(int interval) {
            super(interval);
        }

        @Override
        protected void actionAction() {
            noLifesLeft = false;
        }

        @Override
        public Action copyForDelayedExecute() {
            // Returns a fresh instance with the same interval, bound to the same outer drawer.
            return new StopNoLifesLeftAction(interval);
        }
    }

    /**
     * Selects which buy button drawPanel shows pressed; an empty string, or a rule that is already
     * owned, shows none pressed.
     */
    public void tapOnBuyRule(String rule) {
        tappedBuyRule = rule;
    }

}
