/*
 * Draws every frame of the King card game and keeps the timing state for its animations. It draws
 * the background, the spinning arrow that picks the first player, the deck, opponent panels with
 * speech bubbles, the gamer's hand, table cards, cards in flight, the sliding score table, the
 * end-of-game coloured cells with result buttons, and the pause and instruction dialogs. realDraw
 * is the per-frame entry and calls the helpers in a fixed layer order. Each animation stores a
 * start moment in a field when its start method runs, and every frame turns the time elapsed since
 * then into a progress factor. The game object king owns the cards, scores and layout box; the
 * drawer reads them and writes in-flight card positions back into that box. thisIsTheEnd must run
 * before the end overlay can be drawn, because it creates the cell lists.
 */
package com.zalrarex.android.cards_house.king;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.abstracts.ADrawer;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.core.Action;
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
import com.zalrarex.android.cards_house.graphics.GameDialogSubDrawer;
import com.zalrarex.android.cards_house.graphics.MoneySubDrawer;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Extends ADrawer. Bitmaps are kept in the pics map under the string keys below and are filled in
 * by loadBitmaps. The nested dialog and action classes read and set this drawer's fields directly.
 */
public class KingDrawer extends ADrawer {

    /**
     * Half-transparent red overlay drawn over king.touchedCard in the gamer's hand; it is created
     * in loadBitmaps.
     */
    public Paint dontTouchItPaint;

    public CardSubDrawer cardSubDrawer;

    /**
     * Keys into the pics map; loadBitmaps puts an image under each of them.
     */
    public static String RANDOM_CIRCLE = "random_circle";
    public static String RANDOM_ARROW = "random_arrow";
    /**
     * Image drawn beside the hand when the coords box reports cantSeeCardSigns.
     */
    public static String SCROLL = "scroll";
    /**
     * Normal and pressed button images. drawTheEndInterface uses the pressed image while
     * tapOnGreenButton or tapOnRedButton is set.
     */
    public static String GREEN_BUTTON = "green_button";
    public static String GREEN_BUTTON_PRS = "green_button_prs";
    public static String RED_BUTTON = "red_button";
    public static String RED_BUTTON_PRS = "red_button_prs";

    /**
     * Drawn inside a circle in place of the green button when the player has no game lives left.
     * The inverted image is used while the green button is held.
     */
    public static String SHOP_ICON = "shop_icon_pict";
    public static String SHOP_ICON_INV = "shop_icon_inv_pict";

    /**
     * Image drawn under the lottery text on the win screen.
     */
    public static String LOTTERY = "lottery";

    /**
     * Sub-drawers created in loadBitmaps; specificRecycle releases them.
     */
    public BgSubDrawer bgSubDrawer;
    public MoneySubDrawer moneySubDrawer;
    public KingGameDialog kingGameDialog;
    /**
     * Despite its name, this is the paged InstructionSubDrawer built at the end of the
     * constructor. realDraw shows it while showInstruction or showDarkCurtain is set.
     */
    public InstructionSubDrawer dialogLongTextSubDrawer;

    /**
     * Moment the spinner started; drawRandomArrow measures its slowdown from here.
     */
    public long startDrawRandomArrow;
    /**
     * Spin length in milliseconds. Zero means it has not been chosen yet, and the first
     * drawRandomArrow frame then picks a value from 3000 to 9999.
     */
    public int timeDeltaEq;
    /**
     * Moment of the last change to the arrow angle; the next step is integrated from this moment.
     */
    public long temporaryStartRandomMoment;
    /**
     * Typeface loaded from the cardhouser.ttf asset and used for the text drawn here.
     */
    public Typeface font;

    /**
     * Set by thisIsTheEnd; getTheEndAnimationK measures from it.
     */
    public long startTheEndAnimationMoment;
    /**
     * Pixel height of "D" at the opponent name size, computed in loadBitmaps. It gives the Y of
     * the opponent slots and the gap above the card row for the name baseline.
     */
    public int opponentsNameIndent;

    /**
     * Pressed states of the two end-screen buttons; drawTheEndInterface reads them to choose the
     * pressed bitmaps.
     */
    public boolean tapOnGreenButton;
    public boolean tapOnRedButton;

    /**
     * Start of the score table slide-in; getShowScoreTableK counts from it.
     */
    public long startShowScoreTableMoment;
    /**
     * Start of the slide-out; getOutroK counts from it.
     */
    public long scoreTableOutroStartMoment;

    /**
     * Created in the constructor before loadBitmaps, which reads the unlocked shirts, unlocked
     * arenas and game lives through it. thisIsTheEnd writes lives and money through it.
     */
    public DbLink dbLink;

    /**
     * When set, realDraw shows the current sign and stage in large blinking text at the screen
     * centre.
     */
    public boolean showSign;

    /**
     * Face-up cards flying to the gamer's hand; drawAnimatedCards moves them and removes them when
     * they land.
     */
    public List<AnimatedCard> animatedCards = new ArrayList<>();
    /**
     * Face-down cards flying to opponents, handled the same way.
     */
    public List<AnimatedCard> flippedAnimatedCards = new ArrayList<>();
    /**
     * Cards that are drawn with an extra float passed to drawCard. While such a card flies, the
     * value is set to 1 minus its progress, and the entry is removed when the card lands.
     */
    public HashMap<Card, Float> kingedCards = new HashMap<>();
    /**
     * Where each table card is drawn; drawTableCards skips cards that have no entry.
     */
    public HashMap<Card, Coords> tableCardsCoords = new HashMap<>();
    /**
     * When set, realDraw draws kingGameDialog on top of the table.
     */
    public boolean drawGameDialog;
    public boolean showScoreTable = false;

    /**
     * Pixel gap used around the sign text and under the end-screen buttons.
     */
    public static final int SMALL_INDENT = 5;
    /**
     * Set once the spin ends; the chosen sector then flashes.
     */
    public boolean randomArrowBlinks = false;
    public long startRandomArrowBlinksMoment;
    /**
     * While set, realDraw draws the spinner instead of the deck; StartFromMeAction clears it.
     */
    public boolean drawRandomArrow;
    /**
     * Accumulated arrow angle in degrees. It is not wrapped; getPlayerByAngle takes it modulo 360.
     */
    public int oldAngle = 0;
    /**
     * Set by thisIsTheEnd. It switches on the end overlay in realDraw and fades out the score
     * table.
     */
    public boolean theEnd = false;

    /**
     * For each of the 16 score-table rows, the column indices whose end colouring has not started
     * yet.
     */
    public List<List<Integer>> theEndNotYetAnimatedCells;
    /**
     * Colour of the end cells, set in thisIsTheEnd: green when the gamer won, red otherwise, with
     * alpha 172.
     */
    public Paint theEndPaint;
    /**
     * End cells already fading, each mapped to the moment its fade began; realDraw iterates this
     * map.
     */
    public HashMap<Coords, Long> theEndAnimatedCells;
    /**
     * True while realDraw walks theEndAnimatedCells; startAnimateNextCell waits on it.
     */
    public boolean drawAnimatedCells = false;
    /**
     * Set by thisIsTheEnd when the gamer has the highest positive total or the lowest negative
     * total.
     */
    public boolean gamerIsTheBest = false;
    public boolean gamerIsTheWorst = false;
    /**
     * While set, drawScoreTable slides the table out instead of holding it in place.
     */
    public boolean scoreTableOutro = false;
    /**
     * Gamer's total, stored by thisIsTheEnd.
     */
    public int sum;
    /**
     * showInstruction and showDarkCurtain keep the instruction dialog on screen;
     * thisIsStartInstruction makes its ok() start the spinner.
     */
    public boolean showInstruction = false;
    public boolean thisIsStartInstruction = false;
    public boolean showDarkCurtain = false;

    /**
     * Game whose cards, scores, players and layout box are read on every frame.
     */
    public King king;

    /**
     * dbLink must be assigned before loadBitmaps, which reads the unlocked shirts and arenas from
     * it. The instruction dialog is built last, with the five general instruction strings as its
     * first page.
     */
    public KingDrawer(Context context, int width, int height, King king, CardSubDrawer.DeckContentEnum deckContentEnum, SoundPleer soundPleer) {
        super(context, width, height, king, deckContentEnum);
        dbLink = new DbLink(context);
        this.king = king;
        animatedCards = new ArrayList<>();
        flippedAnimatedCards = new ArrayList<>();
        loadBitmaps();

        List<String> instructionStrings = new ArrayList<>();
        instructionStrings.add(context.getString(R.string.king_instruction_0));
        instructionStrings.add(context.getString(R.string.king_instruction_1));
        instructionStrings.add(context.getString(R.string.king_instruction_2));
        instructionStrings.add(context.getString(R.string.king_instruction_3));
        instructionStrings.add(context.getString(R.string.king_instruction_4));
        dialogLongTextSubDrawer = new InstructionSubDrawer(context, width, height, instructionStrings, soundPleer);
    }

    /**
     * Three-page instruction dialog. Page 0 holds the strings passed in, page 1 the hearts text,
     * and page 2 the hearts and king texts. pagesStrings and captions are parallel lists indexed
     * by currentPage.
     */
    public class InstructionSubDrawer extends DialogLongTextSubDrawer {

        public int currentPage = 0;
        /**
         * Counts only the pages added after the first, so it ends at 2. That makes it the last
         * valid page index, not a page count.
         */
        public int pagesNum = 0;
        public List<List<String>> pagesStrings = new ArrayList<>();
        public List<String> captions = new ArrayList<>();
        public SoundPleer soundPleer;

        public InstructionSubDrawer(Context context, int width, int height, List<String> strings, SoundPleer soundPleer) {
            super(context, width, height, strings, soundPleer);

            // Page 0 uses the strings the base class received; its caption comes from
            // R.string.instruction.
            pagesStrings.add(strings);
            captions.add(context.getString(R.string.instruction));

            List<String> heartsStrings = new ArrayList<>();
            heartsStrings.add(context.getResources().getString(R.string.king_instruction_hearts));
            pagesStrings.add(heartsStrings);
            captions.add(context.getString(R.string.king_caption_hearts));
            pagesNum++;

            List<String> kingStrings = new ArrayList<>();
            kingStrings.add(context.getResources().getString(R.string.king_instruction_hearts));
            kingStrings.add(context.getResources().getString(R.string.king_instruction_king));
            pagesStrings.add(kingStrings);
            captions.add(context.getString(R.string.king_caption_king));
            pagesNum++;

            this.soundPleer = soundPleer;
        }

        /**
         * The page must lie in 0..pagesNum, or pagesStrings.get throws. Only the text is swapped
         * here; drawDialog reads the caption for currentPage when it draws.
         */
        public void changeCurrentPage(int currentPage) {
            this.currentPage = currentPage;
            scrollingText.setTextStrings(pagesStrings.get(currentPage));
        }

        /**
         * Both pressed flags are cleared on every tap, so drawCaption shows unpressed arrows
         * afterwards. The bottom band, from 17/20 to 19/20 of the height and inset by width/20 on
         * each side, acts as OK. In the top band, from 1/20 to 4/20 of the height, x from width/20
         * to 4/20 goes back a page and x from 16/20 to 19/20 goes forward, within 0 and pagesNum.
         * With height 2000 and width 1000, a tap at (100, 200) turns back a page and a tap at
         * (500, 1800) calls ok().
         */
        @Override
        public void tapOnScreen(MotionEvent event) {
            leftArrowPressed = false;
            rightArrowPressed = false;
            tapOnButton = false;
            // The bounds use integer arithmetic and are exclusive; with height 2000 the OK band
            // covers y strictly between 1700 and 1900.
            if (event.getY() > height*17/20 && event.getY() < height*19/20 && event.getX() > width/20 && event.getX() < width*19/20) {
                ok();
            } else if (event.getY() > height/20 && event.getY() < height*4/20) {
                if (event.getX() > width/20 && event.getX() < width*4/20 && currentPage > 0) {
                    currentPage--;
                    changeCurrentPage(currentPage);
                }
                if (event.getX() > width*16/20 && event.getX() < width*19/20 && currentPage < pagesNum) {
                    currentPage++;
                    changeCurrentPage(currentPage);
                }
            }
        }

        /**
         * After the base caption, draws a left arrow when a previous page exists and a right arrow
         * when a next page exists. Each arrow is a circle of radius height/30 around a triangle.
         * When pressed, the circle is filled black and the triangle is white; otherwise the circle
         * is an outline and the triangle is black. With width 800 and height 1600, the left circle
         * is centred at (110, 200), the triangle tip is at x 80 and its base at x 120.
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

            // Page 0 has no previous page, so the left arrow is left out there.
            if (currentPage > 0) {
                if (leftArrowPressed) {
                    Game.getCanvas(canvas).drawCircle(width * 11 / 80, height * 5 / 40, height / 30, paint);
                } else {
                    Game.getCanvas(canvas).drawCircle(width * 11 / 80, height * 5 / 40, height / 30, strokePaint);
                }

                Path leftArrowPath = new Path();
                leftArrowPath.moveTo(width / 10, height * 5 / 40);
                leftArrowPath.lineTo(width * 3 / 20, height * 4 / 40);
                leftArrowPath.lineTo(width * 3 / 20, height * 6 / 40);
                leftArrowPath.lineTo(width / 10, height * 5 / 40);
                leftArrowPath.close();

                if (leftArrowPressed) {
                    Game.getCanvas(canvas).drawPath(leftArrowPath, whitePaint);
                } else {
                    Game.getCanvas(canvas).drawPath(leftArrowPath, paint);
                }
            }

            // The right arrow disappears on the last page, where currentPage equals pagesNum.
            if (currentPage < pagesNum) {
                if (rightArrowPressed) {
                    Game.getCanvas(canvas).drawCircle(width * 69 / 80, height * 5 / 40, height / 30, paint);
                } else {
                    Game.getCanvas(canvas).drawCircle(width * 69 / 80, height * 5 / 40, height / 30, strokePaint);
                }

                Path rightArrowPath = new Path();
                rightArrowPath.moveTo(width * 9 / 10, height * 5 / 40);
                rightArrowPath.lineTo(width * 17 / 20, height * 4 / 40);
                rightArrowPath.lineTo(width * 17 / 20, height * 6 / 40);
                rightArrowPath.lineTo(width * 9 / 10, height * 5 / 40);
                rightArrowPath.close();

                if (rightArrowPressed) {
                    Game.getCanvas(canvas).drawPath(rightArrowPath, whitePaint);
                } else {
                    Game.getCanvas(canvas).drawPath(rightArrowPath, paint);
                }
            }

        }

        /**
         * Passes the caption of the current page to the base drawDialog.
         */
        public void drawDialog(Canvas canvas) {
            super.drawDialog(canvas, captions.get(currentPage));

        }

        /**
         * Closes the dialog and the curtain. Only the start instruction launches the spinner, and
         * the flag is cleared, so an instruction opened later with info() closes without starting
         * the spinner again.
         */
        @Override
        public void ok() {
            showInstruction = false;
            showDarkCurtain = false;
            if (thisIsStartInstruction) {
                startDrawRandomArrow();
                thisIsStartInstruction = false;
            }
        }
    }

    /**
     * Pause dialog whose callbacks go to the game: exit goes to king.loadExit, sound settings go
     * to king.soundPleer, and music settings and the music player's lifecycle go to the game's
     * context.
     */
    public class KingGameDialog extends GameDialogSubDrawer {

        public KingGameDialog(Context context, int width, int height, SoundPleer soundPleer, DbLink dbLink) {
            super(context, width, height, soundPleer, dbLink);
        }

        @Override
        public void exit() {
            king.loadExit();
        }

        /**
         * Opens the instruction at page 0 and leaves thisIsStartInstruction as it is.
         */
        @Override
        public void info() {
            dialogLongTextSubDrawer.changeCurrentPage(0);
            showInstruction = true;
        }

        @Override
        public void setSoundVolume(float volume) {
            king.soundPleer.setVolume(volume);
        }

        @Override
        public void setSoundOn(boolean soundOn) {
            king.soundPleer.setSoundOn(soundOn);
        }

        @Override
        public void setMusicVolume(float musicVolume) {
            king.getContext().setVolume(musicVolume);
        }

        @Override
        public void inheritCreateNewPleer(boolean musicOn, float musicVolume) {
            king.getContext().createNewPleer(musicOn, musicVolume);
        }

        @Override
        public void inheritDestroyPleer() {
            king.getContext().destroyPleer();
        }

        @Override
        public void destroyPleer() {
            king.context.destroyPleer();
        }

        /**
         * Below the base dialog, the current sign and stage are drawn in small, non-blinking text
         * at 11/16 of the height. They are not drawn while the exit confirmation is open.
         */
        @Override
        public void drawDialog(Canvas canvas) {
            super.drawDialog(canvas);

            if (!showExitConfirmDialog) {
                drawSign(canvas, width / 15, false, height*11/16);
            }
        }
    }

    /**
     * Starts the flashing of the chosen sector; drawRandomArrow calls this once the spin time has
     * run out.
     */
    public void startRandomArrowBlinks() {
        randomArrowBlinks = true;
        startRandomArrowBlinksMoment = System.currentTimeMillis();
    }

    /**
     * Both moments are set to now, so the first frame sees zero elapsed spin time and integrates
     * the angle from zero.
     */
    public void startDrawRandomArrow() {
        drawRandomArrow = true;
        temporaryStartRandomMoment = System.currentTimeMillis();
        startDrawRandomArrow = System.currentTimeMillis();
    }

    /**
     * Returns the map unchanged; this drawer puts its images into pics in loadBitmaps.
     */
    @Override
    public HashMap<String, Bitmap> putPics(HashMap<String, Bitmap> pics) {
        return pics;
    }

    /**
     * Draws the first-player spinner. Two diagonals through the screen centre, each rising or
     * falling by half the width across the full width, split the screen into four sectors. The
     * arrow turns at round(360 × (1 − t/T)) degrees per second, where t is the time since
     * startDrawRandomArrow and T is the spin length, so it slows linearly to a stop; with T 5000
     * and t 2500 the speed is 180. When t passes T, the chosen sector flashes and the start of the
     * game is scheduled.
     */
    public void drawRandomArrow(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        Game.getCanvas(canvas).drawLine(0, (height / 2) - (width / 2), width, (height / 2) + (width / 2), paint);
        Game.getCanvas(canvas).drawLine(0, (height / 2) + (width / 2), width, (height / 2) - (width / 2), paint);

        if (randomArrowBlinks) {
            Paint paint2 = new Paint();
            // Flash cycle of 250 ms: white at alpha 155 for the second half, invisible for the
            // first half.
            if (System.currentTimeMillis() % 250 > 125) {
                paint2.setColor(Color.WHITE);
                paint2.setAlpha(155);
            } else {
                paint2.setAlpha(0);
            }

            // Player 0's sector is the left triangle, player 1's the top region, player 2's the
            // right triangle and player 3's the bottom region, matching getPlayerByAngle.
            if (getPlayerByAngle() == 0) {
                Path bottomTriangle = new Path();
                bottomTriangle.moveTo(0, (height / 2) - (width / 2));
                bottomTriangle.lineTo(width / 2, height / 2);
                bottomTriangle.lineTo(0, (height / 2) + (width / 2));
                bottomTriangle.lineTo(0, (height / 2) - (width / 2));
                bottomTriangle.close();

                Game.getCanvas(canvas).drawPath(bottomTriangle, paint2);

            } else if (getPlayerByAngle() == 1) {
                Path topTrapeg = new Path();
                topTrapeg.moveTo(0, (height / 2) - (width / 2));
                topTrapeg.lineTo(0, 0);
                topTrapeg.lineTo(width, 0);
                topTrapeg.lineTo(width, (height / 2) - (width / 2));
                topTrapeg.lineTo(width / 2, height / 2);
                topTrapeg.lineTo(0, (height / 2) - (width / 2));
                topTrapeg.close();

                Game.getCanvas(canvas).drawPath(topTrapeg, paint2);
            } else if (getPlayerByAngle() == 2) {
                Path leftTriangle = new Path();
                leftTriangle.moveTo(width, (height / 2) - (width / 2));
                leftTriangle.lineTo(width, (height / 2) + (width / 2));
                leftTriangle.lineTo(width / 2, height / 2);
                leftTriangle.lineTo(width, (height / 2) - (width / 2));
                leftTriangle.close();

                Game.getCanvas(canvas).drawPath(leftTriangle, paint2);
            } else {
                Path rightTrapeg = new Path();
                rightTrapeg.moveTo(width, (height / 2) + (width / 2));
                rightTrapeg.lineTo(width, height);
                rightTrapeg.lineTo(0, height);
                rightTrapeg.lineTo(0, (height / 2) + (width / 2));
                rightTrapeg.lineTo(width / 2, height / 2);
                rightTrapeg.lineTo(width, (height / 2) + (width / 2));
                rightTrapeg.close();

                Game.getCanvas(canvas).drawPath(rightTrapeg, paint2);
            }
        }

        paint = new Paint();
        // The circle image is centred on the screen, under the arrow.
        Game.getCanvas(canvas).drawBitmap(pics.get(RANDOM_CIRCLE), (width / 2) - (pics.get(RANDOM_CIRCLE).getWidth() / 2), (height / 2) - (pics.get(RANDOM_CIRCLE).getHeight() / 2), paint);

        int speed = 0;
        long timeDelta = System.currentTimeMillis() - startDrawRandomArrow;

        // A zero spin length is replaced once; random.nextInt(7000) + 3000 gives 3000 to 9999 ms.
        if (timeDeltaEq == 0) {
            Random random = new Random();
            timeDeltaEq = random.nextInt(7000) + 3000;
        }

        // In this branch t/T never exceeds 1, so the speed stays between 0 and 360. Once the time
        // runs out the speed stays 0 and the angle freezes.
        if (timeDelta <= timeDeltaEq) {
            speed = Math.round(360 * (1 - ((float) timeDelta / timeDeltaEq)));
        } else if (!randomArrowBlinks) {
            startRandomArrowBlinks();
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StartFromMeAction startFromMeAction = new StartFromMeAction(TimeConsts.KING_START_FROM_ME_ACTION, king.getKingPlayersWheel().getPlayers().get(getPlayerByAngle()));
                    startFromMeAction.execute();
                }
            });
        }

        // The step is the speed times the time since the last angle change. If a frame is too
        // short for the step to reach half a degree, it rounds to 0; the angle and
        // temporaryStartRandomMoment then stay unchanged, and time keeps adding up until a step of
        // one degree appears. At 20 degrees per second, a 16 ms frame gives 0.32, which rounds to
        // 0; after 25 ms the step is 0.5, which rounds to 1.
        int angle = oldAngle + (int) Math.round(speed * (System.currentTimeMillis() - temporaryStartRandomMoment) / 1000.0);

        Game.getCanvas(canvas).save();
        // The arrow bitmap rotates about the screen centre. Its top sits 0.57 of its height above
        // the centre, so the pivot is a little below its middle; with a 200 px tall arrow, the top
        // is 114 px above the centre.
        Game.getCanvas(canvas).rotate(angle, width / 2, height / 2);
        Game.getCanvas(canvas).drawBitmap(pics.get(RANDOM_ARROW), (width / 2) - (pics.get(RANDOM_ARROW).getWidth() / 2), Math.round((height / 2) - (pics.get(RANDOM_ARROW).getHeight() * 0.57)), paint);
        Game.getCanvas(canvas).restore();

        // Resetting the reference moment only after a visible change is what lets short frames add
        // up.
        if (angle != oldAngle) {
            oldAngle = angle;
            temporaryStartRandomMoment = System.currentTimeMillis();
        }
    }

    /**
     * Maps oldAngle modulo 360 to a player index: 45 to 134 gives 2, 135 to 224 gives 3, 225 to
     * 315 gives 0, and the rest (316 through 359 and 0 through 44) gives 1. The speed never goes
     * negative, so oldAngle and its remainder stay non-negative. An angle of 500 leaves 140 and
     * picks player 3.
     */
    public int getPlayerByAngle() {
        int result = 0;
        if ((oldAngle % 360) <= 315 && (oldAngle % 360) >= 45) {
            if ((oldAngle % 360) < 135) {
                result = 2;
            } else if ((oldAngle % 360) < 225) {
                result = 3;
            } else {
                result = 0;
            }
        } else {
            result = 1;
        }

        return result;
    }

    /**
     * Draws one frame from back to front: background, spinner or deck, opponents, the gamer's
     * hand, table cards, the sign, cards in flight, score table, end overlay, pause dialog,
     * instruction dialog and the reset loader. The method holds this drawer's monitor, the same
     * one startAnimateNextCell takes before adding a cell, so no cell is added while this frame
     * iterates the cell map.
     */
    @Override
    public synchronized void realDraw(Canvas canvas) {
        bgSubDrawer.drawBg(canvas);

        // The deck is shown only when the spinner is off, the deck exists and it still holds
        // cards.
        if (drawRandomArrow) {
            drawRandomArrow(canvas);
        } else if (king.deck != null && king.deck.getNumberOfCards(true) > 0) {
            drawDeck(canvas);
        }

        // Opponents are drawn in wheel order; each index also picks the horizontal slot of the
        // panel.
        for (int i = 0; i < king.getKingPlayersWheel().getOpponents().size(); i++) {
            drawAsOpponent(canvas, (KingComp) king.getKingPlayersWheel().getOpponents().get(i), i, king.getKingPlayersWheel().getOpponents().size());
        }

        drawGamer(canvas);

        drawTableCards(canvas);

        if (showSign) {
            drawSign(canvas, width / 5, true, height / 2);
        }

        // Cards in flight are drawn after the hand and table cards, so they pass over them.
        drawAnimatedCards(canvas);

        if (showScoreTable) {
            drawScoreTable(canvas);
        }

        // The end overlay sits over the score table, which fades out underneath it during the same
        // animation.
        if (theEnd) {
            Paint paint = new Paint();
            if (gamerIsTheBest) {
                paint.setColor(Drawer.getGreenColor());
            } else if (gamerIsTheWorst) {
                paint.setColor(Drawer.getRedColor());
            } else {
                paint.setColor(Drawer.getRedColor());
            }
            paint.setAlpha(172);

            // Each fading cell is a rectangle one seventh of the width wide and one sixteenth of
            // the height tall, with alpha rising from 0 to 172 over KING_THE_END_CELL_LENGTH.
            // Column 0 is widened by two sevenths to cover the stage-name columns, column 3 gets
            // no extra pixel and the other columns get one. With width 700, column 0 spans x 0 to
            // 301 and column 4 spans x 400 to 501.
            if (theEndAnimatedCells != null) {
                // drawAnimatedCells marks the iteration for startAnimateNextCell.
                drawAnimatedCells = true;

                for (Coords coords : theEndAnimatedCells.keySet()) {
                    Paint paint2 = new Paint();
                    paint2.setColor(theEndPaint.getColor());
                    paint2.setAlpha(Math.round(172 * getKByMoment(theEndAnimatedCells.get(coords))));
                    int indent = 1;
                    if (coords.getX() == 0) {
                        indent = indent + width * 2 / 7;
                    } else if (coords.getX() == 3) {
                        indent = 0;
                    }
                    Game.getCanvas(canvas).drawRect(coords.getX() * width / 7, coords.getY() * height / 16, coords.getX() * width / 7 + width / 7 + indent, coords.getY() * height / 16 + height / 16, paint2);
                }

                drawAnimatedCells = false;
            } else {
                drawAnimatedCells = false;
            }

            // The result text and buttons appear only once the end factor reaches 1, after the
            // score table has fully faded.
            if (getTheEndAnimationK() == 1) {
                drawTheEndInterface(canvas);
            }

        }

        // Dialogs come after the game layers so they cover the table; the reset loader is drawn
        // last of all.
        if (drawGameDialog) {
            kingGameDialog.drawDialog(canvas);
        }

        if (showInstruction || showDarkCurtain) {
            dialogLongTextSubDrawer.drawDialog(canvas);
        }

        king.resetLoader.draw(canvas);
    }

    /**
     * Shows the result after the end animation. It draws the win or lose text; on a win, the money
     * gained; the lottery progress with saved lives; a red button to stop; and either a green
     * button for another game or a shop icon when no lives are left. Positions are measured from
     * the opponents line in card sizes, and both buttons sit one card width plus SMALL_INDENT
     * above the bottom.
     */
    public void drawTheEndInterface(Canvas canvas) {
        Paint paint = new Paint();
        paint.setTypeface(font);
        StringUtilities.setTextSize(paint, cardSubDrawer.getCardSizes().getX());
        String text = "";
        if (gamerIsTheBest) {
            paint.setColor(Color.YELLOW);
            text = context.getString(R.string.pyramid_win);
        } else {
            paint.setColor(Color.BLACK);
            text = context.getString(R.string.pyramid_lose);
        }
        // Centred horizontally, with the baseline half a card width plus the text height below the
        // opponents line.
        Game.getCanvas(canvas).drawText(text, width / 2 - paint.measureText(text) / 2, king.getCoordsBox().getOpponentsLine() + cardSubDrawer.getCardSizes().getX() / 2 + StringUtilities.getTextHeight(text, paint), paint);

        if (gamerIsTheBest) {
            // The money is centred 1.25 card heights below the opponents line.
            String money = String.valueOf(king.calculateWinMoney());
            int startX = Math.round((width - paint.measureText(money)) / 2);
            int startY = (int) Math.round(king.getCoordsBox().getOpponentsLine() + cardSubDrawer.getCardSizes().getY() * 1.25);
            Coords coords = new Coords(startX, startY);
            moneySubDrawer.drawDeltaMoney(canvas, "+", money, coords);
        }

        Paint paint2 = new Paint();
        StringUtilities.setTextSize(paint2, width / 11);
        paint2.setTypeface(font);

        // gamesBeforeLotery drives both the progress text and the green button label.
        int gamesBeforeLotery = king.getGamesBeforeLottery();
        // The text reads part_far, the count, the plural form of wins and and_will_be. With zero
        // games left it becomes there_it_is. When the game's drawer reports the end and the gamer
        // is not the best, it becomes again, the count, wins and before_lottery_2.
        String text2 = context.getResources().getString(R.string.part_far) + " " + gamesBeforeLotery + " " + getWinsVariantByNum(gamesBeforeLotery);
        text2 = text2 + " " + context.getResources().getString(R.string.and_will_be);
        if (gamesBeforeLotery == 0) {
            text2 = context.getResources().getString(R.string.there_it_is);
        }
        if (king.getDrawer().theEnd && !king.getDrawer().gamerIsTheBest) {
            text2 = context.getResources().getString(R.string.again) + " " + gamesBeforeLotery + " " + getWinsVariantByNum(gamesBeforeLotery);
            text2 = text2 + " " + context.getResources().getString(R.string.before_lottery_2);
        }

        // A win shows yellow lottery text and the lottery image below the money, with the saved
        // lives between the money and that text. Otherwise, smaller text sits at the money's
        // height and the lives are drawn lower.
        if (gamerIsTheBest) {
            paint2.setColor(Color.YELLOW);
            Game.getCanvas(canvas).drawText(text2, width / 2 - paint2.measureText(text2) / 2, Math.round(king.getCoordsBox().getOpponentsLine() + cardSubDrawer.getCardSizes().getY() * 2.5), paint2);
            Game.getCanvas(canvas).drawBitmap(pics.get(LOTTERY), width/2 - pics.get(LOTTERY).getWidth()/2, Math.round(king.getCoordsBox().getOpponentsLine() + cardSubDrawer.getCardSizes().getY() * 2.75), paint2);
            kingGameDialog.lifesSubdrawer.drawSavedLifes(canvas, new Coords(width/2, Math.round(king.getCoordsBox().getOpponentsLine() + cardSubDrawer.getCardSizes().getY() * 1.5f)));
        } else {
            StringUtilities.setTextSize(paint2, width/15);
            Game.getCanvas(canvas).drawText(text2, width / 2 - paint2.measureText(text2) / 2, Math.round(king.getCoordsBox().getOpponentsLine() + cardSubDrawer.getCardSizes().getY() * 1.25), paint2);
            kingGameDialog.lifesSubdrawer.drawSavedLifes(canvas, new Coords(width/2, (int) Math.round(king.getCoordsBox().getOpponentsLine() + cardSubDrawer.getCardSizes().getY() * 3.25)));
        }

        Paint paint3 = new Paint();
        paint3.setColor(Drawer.getRedColor());
        Paint paint4 = new Paint();
        paint4.setTypeface(font);
        StringUtilities.setTextSize(paint4, width / 15);

        if (tapOnRedButton) {
            Game.getCanvas(canvas).drawBitmap(pics.get(RED_BUTTON_PRS), width / 15, height - cardSubDrawer.getCardSizes().getX() - SMALL_INDENT, paint3);
        } else {
            Game.getCanvas(canvas).drawBitmap(pics.get(RED_BUTTON), width / 15, height - cardSubDrawer.getCardSizes().getX() - SMALL_INDENT, paint3);
        }

        String text3 = context.getString(R.string.end_game_button_enough);
        // The label is centred on the red button both horizontally and vertically.
        Game.getCanvas(canvas).drawText(text3, width / 15 + pics.get(RED_BUTTON).getWidth() / 2 - paint4.measureText(text3) / 2f, height - cardSubDrawer.getCardSizes().getX() / 2 - SMALL_INDENT + StringUtilities.getTextHeight(text3, paint4) / 2, paint4);

        Paint paint5 = new Paint();
        paint5.setColor(Color.rgb(128, 255, 128));
        // With game lives left, the green button is shown. Its label becomes the lottery word when
        // the gamer won and no games remain before the lottery.
        if (king.hasGameLifes()) {
            if (tapOnGreenButton) {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON_PRS), width * 7 / 15, height - cardSubDrawer.getCardSizes().getX() - SMALL_INDENT, paint5);
            } else {
                Game.getCanvas(canvas).drawBitmap(pics.get(GREEN_BUTTON), width * 7 / 15, height - cardSubDrawer.getCardSizes().getX() - SMALL_INDENT, paint5);
            }

            String text4 = context.getString(R.string.end_game_button_another);
            if (gamerIsTheBest && gamesBeforeLotery == 0) {
                text4 = context.getString(R.string.lottery);
            }
            Game.getCanvas(canvas).drawText(text4, width * 7 / 15 + pics.get(GREEN_BUTTON).getWidth() / 2 - paint4.measureText(text4) / 2f, height - cardSubDrawer.getCardSizes().getX() / 2 - SMALL_INDENT + StringUtilities.getTextHeight(text4, paint4) / 2, paint4);
        } else {
            Paint paint6 = new Paint();
            paint6.setColor(Color.WHITE);
            Paint paint7 = new Paint();
            paint7.setColor(Color.BLACK);
            paint7.setStyle(Paint.Style.STROKE);
            paint7.setStrokeWidth(1);

            // Without lives, a shop circle replaces the green button. Pressing it swaps the icon
            // for the inverted image and swaps the fill and outline colours.
            String key = SHOP_ICON;
            if (tapOnGreenButton) {
                key = SHOP_ICON_INV;
                paint6.setColor(Color.BLACK);
                paint7.setColor(Color.WHITE);
            }

            int centerX = width / 2 + width / 18 + pics.get(GREEN_BUTTON).getWidth()/2;
            int centerY = height * 8 / 10 + pics.get(GREEN_BUTTON).getHeight()/2;
            // The circle centre is at width/2 + width/18 plus half the green button's width, and
            // at 8/10 of the height plus half its height. The radius is width/8.75, so 103 px at
            // width 900.
            int radius = Math.round(width / 8.75f);
            Game.getCanvas(canvas).drawCircle(centerX, centerY, radius, paint6);
            Game.getCanvas(canvas).drawCircle(centerX, centerY, radius, paint7);

            // Both icon images are loaded at the same size, so the normal icon's size centres
            // either one.
            Game.getCanvas(canvas).drawBitmap(pics.get(key), centerX - pics.get(SHOP_ICON).getWidth()/2, centerY - pics.get(SHOP_ICON).getHeight()/2, paint6);

            paint6.setColor(Color.WHITE);
            paint7.setColor(Color.BLACK);
        }
    }

    /**
     * Picks a plural form of the wins word from the number. A remainder of 5 to 20 modulo 100
     * gives wins_3; otherwise a last digit of 1 gives wins_1, a last digit of 2 to 4 gives wins_2,
     * and anything else gives wins_3. So 1 and 21 take wins_1, 3 and 22 take wins_2, and 0, 11 and
     * 12 take wins_3.
     */
    public String getWinsVariantByNum(int num) {
        String result = context.getResources().getString(R.string.wins_3);
        if (num % 100 > 4 && num % 100 < 21) {
            result = context.getResources().getString(R.string.wins_3);
        } else if (num % 10 == 1) {
            result = context.getResources().getString(R.string.wins_1);
        } else if (num % 10 > 1 && num % 10 < 5) {
            result = context.getResources().getString(R.string.wins_2);
        }
        return result;
    }

    /**
     * Progress from 0 to 1 since the given moment, over KING_THE_END_CELL_LENGTH. It is capped at
     * 1 above but not clamped below.
     */
    public float getKByMoment(long moment) {
        float result = (float) (System.currentTimeMillis() - moment) / TimeConsts.KING_THE_END_CELL_LENGTH;

        if (result > 1) {
            result = 1;
        }

        return result;
    }

    /**
     * Runs from 0 to 2. From 0 to 1 the table slides in, from 1 to 2 the current stage's new score
     * shrinks, and 2 is the resting state in which totals appear. With a duration of 500 ms, 750
     * ms after the start gives 1.5.
     */
    public float getShowScoreTableK() {
        float result = (float) (System.currentTimeMillis() - startShowScoreTableMoment) / TimeConsts.KING_SHOW_SCORE_ANIMATION;

        if (result > 2) {
            result = 2;
        }

        return result;
    }

    /**
     * Slide-out progress, from 0 to 1 over KING_NEXT_STAGE_ACTION after startScoreTableOutro.
     */
    public float getOutroK() {
        float result = (float) (System.currentTimeMillis() - scoreTableOutroStartMoment) / TimeConsts.KING_NEXT_STAGE_ACTION;

        if (result > 1) {
            result = 1;
        }

        return result;
    }

    /**
     * Hides the table and ends the slide-out.
     */
    public void resetScoreTableFlags() {
        showScoreTable = false;
        scoreTableOutro = false;
    }

    /**
     * Draws the 16-row score grid. Row 0 holds the players' short names, rows 1 to 7 the stages
     * counted negative, rows 8 to 14 the same stages counted positive, and row 15 the totals.
     * Column 0 holds the vertical sign words, columns 1 and 2 the stage names, and columns 3 to 6
     * one player each. The whole table is shifted by an offset that brings it in from, or takes it
     * out toward, king.scoreTableDirection, and it fades with the end animation.
     */
    public void drawScoreTable(Canvas canvas) {
        float k = getShowScoreTableK();

        Paint paint = new Paint();
        paint.setTypeface(font);
        StringUtilities.setTextSize(paint, cardSubDrawer.getCardSizes().getX()/3);

        int offsetX = 0;
        int offsetY = 0;
        // During the slide-in the table starts a full screen away in the chosen direction; with
        // TOP, height 2000 and k 0.25, the offset is −1500.
        if (k < 1) {

            // TOP brings the table down from above, BOTTOM up from below, LEFT in from the left,
            // and any other direction in from the right.
            if (king.scoreTableDirection.equals(King.KingScoreTableDirection.TOP)) {
                offsetY = Math.round(-height * (1 - k));
            } else if (king.scoreTableDirection.equals(King.KingScoreTableDirection.BOTTOM)) {
                offsetY = Math.round(height * (1 - k));
            } else if (king.scoreTableDirection.equals(King.KingScoreTableDirection.LEFT)) {
                offsetX = Math.round(-width * (1 - k));
            } else {
                offsetX = Math.round(width * (1 - k));
            }

        }

        // The slide-out overrides the offset and moves the table away in the same direction,
        // driven by getOutroK.
        if (scoreTableOutro) {
            float outroK = getOutroK();

            if (king.scoreTableDirection.equals(King.KingScoreTableDirection.TOP)) {
                offsetY = Math.round(-height * outroK);
            } else if (king.scoreTableDirection.equals(King.KingScoreTableDirection.BOTTOM)) {
                offsetY = Math.round(height * outroK);
            } else if (king.scoreTableDirection.equals(King.KingScoreTableDirection.LEFT)) {
                offsetX = Math.round(-width * outroK);
            } else {
                offsetX = Math.round(width * outroK);
            }
        }

        Paint paint2 = new Paint();
        paint2.setColor(Color.WHITE);
        // Translucent white backing at alpha 196, fading to 0 as the end animation runs.
        paint2.setAlpha(196);
        if (theEnd) {
            paint2.setAlpha(Math.round(196 * (1 - getTheEndAnimationK())));
        }
        Game.getCanvas(canvas).drawRect(0 + offsetX, 0 + offsetY, king.getCoordsBox().width + offsetX, king.getCoordsBox().height + offsetY, paint2);

        Paint paint3 = new Paint();
        paint3.setColor(Color.BLACK);
        if (theEnd) {
            paint3.setAlpha(Math.round(255 * (1 - getTheEndAnimationK())));
        }

        int step = king.getCoordsBox().height / 16;
        // Lines at rows 2 to 7 and 9 to 14 start one seventh in, so column 0 stays one open cell
        // for each vertical sign word.
        for (int i = 1; i < 16; i++) {
            int indent = 0;
            if ((i >= 2 && i <= 7) || (i >= 9 && i <= 14)) {
                indent = width / 7;
            }
            Game.getCanvas(canvas).drawLine(indent + offsetX, step * i + offsetY, king.getCoordsBox().width + offsetX, step * i + offsetY, paint3);
        }

        // The column 0 divider runs from row 1 to row 15, while the player column dividers at 3/7
        // to 6/7 run the full height.
        Game.getCanvas(canvas).drawLine(width / 7 + offsetX, step + offsetY, width / 7 + offsetX, step * 15 + offsetY, paint3);

        List<Integer> koefs = new ArrayList<>();
        koefs.add(3);
        koefs.add(4);
        koefs.add(5);
        koefs.add(6);
        // Vertical dividers at 3/7, 4/7, 5/7 and 6/7 of the width; the same factors place the
        // player name columns.
        for (Integer koef : koefs) {
            Game.getCanvas(canvas).drawLine(king.getCoordsBox().width * koef / 7 + offsetX, 0 + offsetY, king.getCoordsBox().width * koef / 7 + offsetX, king.getCoordsBox().height + offsetY, paint3);
        }

        if (theEnd) {
            paint.setAlpha(Math.round(255 * (1 - getTheEndAnimationK())));
        }

        for (int i = 0; i < 4; i++) {
            // Player index i goes to column 3 + i, so the wheel must hold four players.
            String playerNamePropertiesName = getSmallName(king.getKingPlayersWheel().getPlayers().get(i));

            // Each name is centred in its column: the column start plus half a seventh, minus half
            // the text width.
            Game.getCanvas(canvas).drawText(playerNamePropertiesName, king.getCoordsBox().width * koefs.get(i) / 7  + king.getCoordsBox().width/14 - paint.measureText(playerNamePropertiesName)/2 + offsetX, step/2 + StringUtilities.getTextHeight(playerNamePropertiesName, paint)/2 + offsetY, paint);
        }

        String dontTake = king.getContext().getString(R.string.king_not_take);
        // The letters of the sign word are stacked one per line over seven rows; the gap is seven
        // rows divided by the letter count plus one. With height 1600 and a seven-letter word, the
        // gap is 1600 × 7 / (8 × 16) = 87 px.
        int step_2 = king.getCoordsBox().height * 7 / ((dontTake.length() + 1) * 16);
        for (int i = 1; i < dontTake.length() + 1; i++) {
            String builder = dontTake.substring(i - 1, i);
            Game.getCanvas(canvas).drawText(builder, width / 14 - paint.measureText(builder) / 2 + offsetX, step_2 * i + step + StringUtilities.getTextHeight(builder, paint) / 2 + offsetY, paint);
        }

        String take = king.getContext().getString(R.string.king_take);
        int step_3 = king.getCoordsBox().height * 7 / ((take.length() + 1) * 16);
        for (int i = 1; i < take.length() + 1; i++) {
            String builder = take.substring(i - 1, i);
            Game.getCanvas(canvas).drawText(builder, width / 14 - paint.measureText(builder) / 2 + offsetX, step * 8 + step_3 * i + StringUtilities.getTextHeight(builder, paint) / 2 + offsetY, paint);
        }

        String total = king.getContext().getString(R.string.total);
        Game.getCanvas(canvas).drawText(total, width * 3 / 14 - paint.measureText(total)/2 + offsetX, step * 15 + step/2 + StringUtilities.getTextHeight(total, paint) / 2 + offsetY, paint);

        List<String> scoreTableNames = new ArrayList<>();
        scoreTableNames.add(king.getContext().getString(R.string.bribes));
        scoreTableNames.add(king.getContext().getString(R.string.hearts));
        scoreTableNames.add(king.getContext().getString(R.string.boys));
        scoreTableNames.add(king.getContext().getString(R.string.girls));
        scoreTableNames.add(king.getContext().getString(R.string.king_king));
        scoreTableNames.add(king.getContext().getString(R.string.two_last));
        scoreTableNames.add(king.getContext().getString(R.string.all));
        for (int i = 0; i < 2; i++) {
            // The stage names are drawn twice, once starting at row 1 and once at row 8.
            int startY = step/2 + step +step*7*i;

            for (int ii = 0; ii < scoreTableNames.size(); ii++) {
                // The sixth name is drawn at a quarter of a card width instead of a third, then
                // the size is restored for the rest.
                if (ii == 5) {
                    StringUtilities.setTextSize(paint, cardSubDrawer.getCardSizes().getX()/4);
                }

                Game.getCanvas(canvas).drawText(scoreTableNames.get(ii), offsetX + (width * 2 / 7 - paint.measureText(scoreTableNames.get(ii)) / 2), startY + step * ii + StringUtilities.getTextHeight(scoreTableNames.get(ii), paint) / 2 + offsetY, paint);

                if (ii == 5) {
                    StringUtilities.setTextSize(paint, cardSubDrawer.getCardSizes().getX()/3);
                }
            }
        }

        // The order of these lists fixes the row of each stage and the block of each sign;
        // thisIsTheEnd builds the same lists for its totals.
        List<King.KingStageEnum> stageEnums = new ArrayList<>();
        stageEnums.add(King.KingStageEnum.BRIBES);
        stageEnums.add(King.KingStageEnum.HEARTS);
        stageEnums.add(King.KingStageEnum.BOYS);
        stageEnums.add(King.KingStageEnum.QUEENS);
        stageEnums.add(King.KingStageEnum.KING);
        stageEnums.add(King.KingStageEnum.LAST_TWO);
        stageEnums.add(King.KingStageEnum.ALL);

        List<King.KingSignEnum> signEnums = new ArrayList<>();
        signEnums.add(King.KingSignEnum.NEGATIVE);
        signEnums.add(King.KingSignEnum.POSITIVE);

        // Each player's stored values are summed, subtracted for negative rows and added for
        // positive rows, and printed in that player's column; a negative zero prints as 0.
        for (KingPlayer player : king.getKingPlayersWheel().getPlayers()) {
            int sum = 0;

            for (King.KingSignEnum signEnum : signEnums) {
                for (King.KingStageEnum stageEnum : stageEnums) {
                    // Only stages present in this player's score map are printed and summed.
                    if (king.scoreTable.get(player).containsKey(king.getNewKingComplexStage(stageEnum, signEnum))) {
                        if (signEnum.equals(King.KingSignEnum.NEGATIVE)) {
                            sum = sum - king.scoreTable.get(player).get(king.getNewKingComplexStage(stageEnum, signEnum));
                        } else {
                            sum = sum + king.scoreTable.get(player).get(king.getNewKingComplexStage(stageEnum, signEnum));
                        }

                        String text = "";
                        if (signEnum.equals(King.KingSignEnum.NEGATIVE)) {
                            text = text + "-";
                        }
                        text = text + String.valueOf(king.scoreTable.get(player).get(king.getNewKingComplexStage(stageEnum, signEnum)));
                        if (text.equals("-0")) {
                            text = "0";
                        }

                        // The current stage's cell is hidden until k passes 1. Between 1 and 2 it
                        // is drawn enlarged by a size factor of 1 + 3 × (2 − k), which is 2.5
                        // times at k 1.5. From k 2 on it is drawn at normal size.
                        if (signEnum.equals(king.signEnum) && stageEnum.equals(king.stageEnum)) {
                            if (k > 1 && k < 2) {
                                StringUtilities.setTextSize(paint, king.getCoordsBox().getTextSize()*(1f + ((2 - k) * 3)));
                                // x is the centre of the player's column; y is the row given by
                                // the stage index and the sign index.
                                Game.getCanvas(canvas).drawText(text, width * 3 / 7  + width / 14 + width * king.getKingPlayersWheel().getPlayers().indexOf(player) / 7 - paint.measureText(text) / 2 + offsetX, step / 2 + step + stageEnums.indexOf(stageEnum) * step + step * 7 * signEnums.indexOf(signEnum) + StringUtilities.getTextHeight(text, paint) / 2 + offsetY, paint);
                                StringUtilities.setTextSize(paint, king.getCoordsBox().getTextSize());
                            } else if (k == 2) {
                                Game.getCanvas(canvas).drawText(text, width * 3 / 7  + width / 14 + width * king.getKingPlayersWheel().getPlayers().indexOf(player) / 7 - paint.measureText(text) / 2 + offsetX, step / 2 + step + stageEnums.indexOf(stageEnum) * step + step * 7 * signEnums.indexOf(signEnum) + StringUtilities.getTextHeight(text, paint) / 2 + offsetY, paint);
                            }
                        } else {
                            Game.getCanvas(canvas).drawText(text, width * 3 / 7  + width / 14 + width * king.getKingPlayersWheel().getPlayers().indexOf(player) / 7 - paint.measureText(text) / 2 + offsetX, step / 2 + step + stageEnums.indexOf(stageEnum) * step + step * 7 * signEnums.indexOf(signEnum) + StringUtilities.getTextHeight(text, paint) / 2 + offsetY, paint);
                        }
                    }
                }
            }

            // Totals appear only once the slide-in and the highlight have finished.
            if (k == 2) {
                Game.getCanvas(canvas).drawText(String.valueOf(sum), width * 3 / 7  + width / 14 + width * king.getKingPlayersWheel().getPlayers().indexOf(player) / 7 - paint.measureText(String.valueOf(sum)) / 2 + offsetX, step * 15 + step / 2 + StringUtilities.getTextHeight(String.valueOf(sum), paint) / 2 + offsetY, paint);
            }
        }
    }

    /**
     * Starts the slide-out and picks a random direction, stored in king.scoreTableDirection.
     * drawScoreTable reads it for this slide-out and for a later slide-in unless the game changes
     * it.
     */
    public void startScoreTableOutro() {
        scoreTableOutro = true;
        scoreTableOutroStartMoment = System.currentTimeMillis();

        Random random = new Random();
        king.scoreTableDirection = King.KingScoreTableDirection.values()[random.nextInt(King.KingScoreTableDirection.values().length)];
    }

    /**
     * Short column label. A computer player's brain type picks its string, unmatched types fall
     * back to the student label, and the human player gets gamer_small. A player reporting
     * isComputer is cast to KingComp.
     */
    public String getSmallName(KingPlayer player) {
        return player.isComputer() ?
                ((KingComp) player).brainEnum.equals(Comphead.CompheadBrainEnum.CHEATER) ?
                        king.getContext().getString(R.string.cheater_small)
                        :
                        ((KingComp) player).brainEnum.equals(Comphead.CompheadBrainEnum.GRANNY) ?
                                king.getContext().getString(R.string.granny_small)
                                :
                                ((KingComp) player).brainEnum.equals(Comphead.CompheadBrainEnum.HOMELESS) ?
                                        king.getContext().getString(R.string.homeless_small)
                                        :
                                        ((KingComp) player).brainEnum.equals(Comphead.CompheadBrainEnum.HOOLIGAN) ?
                                                king.getContext().getString(R.string.hooligan_small)
                                                :
                                                ((KingComp) player).brainEnum.equals(Comphead.CompheadBrainEnum.MANAGER) ?
                                                        king.getContext().getString(R.string.manager_small)
                                                        :
                                                        ((KingComp) player).brainEnum.equals(Comphead.CompheadBrainEnum.MILKMAID) ?
                                                                king.getContext().getString(R.string.milkmaid_small)
                                                                :
                                                                ((KingComp) player).brainEnum.equals(Comphead.CompheadBrainEnum.NOBLEWOMAN) ?
                                                                        king.getContext().getString(R.string.noblewoman_small)
                                                                        :
                                                                        ((KingComp) player).brainEnum.equals(Comphead.CompheadBrainEnum.REDNECK) ?
                                                                                king.getContext().getString(R.string.redneck_small)
                                                                                :
                                                                                ((KingComp) player).brainEnum.equals(Comphead.CompheadBrainEnum.SARGE) ?
                                                                                        king.getContext().getString(R.string.sarge_small)
                                                                                        :
                                                                                        ((KingComp) player).brainEnum.equals(Comphead.CompheadBrainEnum.STUDENT) ?
                                                                                                king.getContext().getString(R.string.student_small)
                                                                                                :
                                                                                                king.getContext().getString(R.string.student_small)
                :
                king.getContext().getString(R.string.gamer_small);
    }

    /**
     * Draws each table card at its entry in tableCardsCoords. If the list shrinks while the loop
     * runs, get throws IndexOutOfBoundsException and the catch skips that index.
     */
    public synchronized void drawTableCards(Canvas canvas) {
        for (int i = 0; i < king.tableCards.size(); i++) {
            try {
                if (tableCardsCoords.containsKey(king.tableCards.get(i))) {
                    cardSubDrawer.drawCard(canvas, king.tableCards.get(i), tableCardsCoords.get(king.tableCards.get(i)).getX(), tableCardsCoords.get(king.tableCards.get(i)).getY(), false);
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    /**
     * Draws the sign word with its baseline SMALL_INDENT above y, and the stage name starting
     * about SMALL_INDENT below y. When blinked, the colour turns black in the second half of each
     * 300 ms cycle; otherwise red means not taking and green means taking. The stage name keeps
     * the sign's colour and size but shrinks a pixel at a time until it fits the width.
     */
    public void drawSign(Canvas canvas, int textSize, boolean blinked, int y) {
        Paint paint = new Paint();
        StringUtilities.setTextSize(paint, textSize);
        if (System.currentTimeMillis() % 300 > 150 && blinked ) {
            paint.setColor(Color.BLACK);
        } else if (king.signEnum.equals(King.KingSignEnum.NEGATIVE)) {
            paint.setColor(Drawer.getRedColor());
        } else {
            paint.setColor(Drawer.getGreenColor());
        }
        String sign;
        if (king.signEnum.equals(King.KingSignEnum.NEGATIVE)) {
            sign = context.getString(R.string.king_not_take);
        } else {
            sign = context.getString(R.string.king_take);
        }

        paint.setTypeface(font);
        Game.getCanvas(canvas).drawText(sign, width / 2 - paint.measureText(sign) / 2, y - SMALL_INDENT, paint);

        String stage;
        if (king.stageEnum.equals(King.KingStageEnum.BRIBES)) {
            stage = context.getString(R.string.bribes);
        } else if (king.stageEnum.equals(King.KingStageEnum.HEARTS)) {
            stage = context.getString(R.string.hearts);
        } else if (king.stageEnum.equals(King.KingStageEnum.BOYS)) {
            stage = context.getString(R.string.boys);
        } else if (king.stageEnum.equals(King.KingStageEnum.QUEENS)) {
            stage = context.getString(R.string.girls);
        } else if (king.stageEnum.equals(King.KingStageEnum.KING)) {
            stage = context.getString(R.string.king_king);
        } else if (king.stageEnum.equals(King.KingStageEnum.LAST_TWO)) {
            stage = context.getString(R.string.two_last);
        } else {
            stage = context.getString(R.string.all);
        }

        Paint paint2 = new Paint();
        paint2.setColor(paint.getColor());
        paint2.setTextSize(paint.getTextSize());
        while (paint2.measureText(stage) > width) {
            paint2.setTextSize(paint2.getTextSize() - 1);
        }
        paint2.setTypeface(font);
        Game.getCanvas(canvas).drawText(stage, width / 2 - paint2.measureText(stage) / 2, y + SMALL_INDENT + StringUtilities.getTextHeight(stage, paint2), paint2);
    }

    /**
     * Draws one card back per cardsPerVisible cards, each shifted up and left by deckStep, so the
     * pile looks thicker while more cards remain. With 32 cards and 4 per visible back, 8 backs
     * are drawn with offsets 0, deckStep, 2 × deckStep and so on.
     */
    public void drawDeck(Canvas canvas) {
        for (int i = 0; i < king.deck.getNumberOfCards(true); i++) {
            if (i % king.getCoordsBox().cardsPerVisible() == 0) {
                cardSubDrawer.drawFlippedCard(canvas, width / 2 - cardSubDrawer.getCardSizes().getX() / 2 - king.getCoordsBox().deckStep() * i / king.getCoordsBox().cardsPerVisible(), height / 2 - cardSubDrawer.getCardSizes().getY() / 2 - king.getCoordsBox().deckStep() * i / king.getCoordsBox().cardsPerVisible());
            }
        }
    }

    public void startDistribution() {
    }

    /**
     * Pops the top card into king.popedFromDeck and starts its flight from the deck position. For
     * a computer player it flies face down to the opponent's slot; for the gamer it flies face up
     * to x 0 on the user hand line.
     */
    public void sendCardToPlayer(KingPlayer player, int addingTimeInMillisec) {
        king.popedFromDeck = king.deck.pop();

        if (player.isComputer()) {
            // The opponent slot comes from the coords box, using the player's index among the
            // opponents.
            List<Integer> coords = king.getCoordsBox().getXandYforOpponent(king.getKingPlayersWheel().getOpponents().indexOf(player));
            flippedAnimatedCards.add(new AnimatedCard(new CardCoordinate(king.popedFromDeck, king.getCoordsBox().getDeckCoords().getX(), king.getCoordsBox().getDeckCoords().getY()), coords.get(0), coords.get(1), addingTimeInMillisec, true));
        } else {
            animatedCards.add(new AnimatedCard(new CardCoordinate(king.popedFromDeck, king.getCoordsBox().getDeckCoords().getX(), king.getCoordsBox().getDeckCoords().getY()), 0, king.getCoordsBox().getUserHandLine(), addingTimeInMillisec, true));
        }
    }

    /**
     * Moves every card in flight. Progress is the elapsed time over the animation's duration,
     * capped at 1, and blends source and destination. Starting at 1000, ending at 1400 and drawn
     * at 1100 gives 0.25, so a card going from (400, 800) to (0, 1600) is at (300, 1000). Face-up
     * positions go into the coords box's ordered map and face-down ones into its flipped map.
     * Kinged values follow 1 − progress. Finished cards are dropped from the list, the box maps
     * and kingedCards before drawing.
     */
    public synchronized void drawAnimatedCards(Canvas canvas) {
        if (animatedCards.size() > 0) {
            // Finished cards are collected first and removed after the loop, so the list is not
            // changed while it is being indexed.
            List<AnimatedCard> cardsForDelete = new ArrayList<AnimatedCard>();

            for (int i = 0; i < animatedCards.size(); i++) {
                float k = (float) (System.currentTimeMillis() - animatedCards.get(i).getStartMilliseconds()) / (animatedCards.get(i).getEndMilliseconds() - animatedCards.get(i).getStartMilliseconds());

                if (k > 1) {
                    k = 1;
                    cardsForDelete.add(animatedCards.get(i));
                }

                king.getCoordsBox().orderedCardCoords.put(animatedCards.get(i).getCard(), new Coords(Math.round(animatedCards.get(i).getSrcX() * (1 - k) + animatedCards.get(i).getDestX() * k), Math.round(animatedCards.get(i).getSrcY() * (1 - k) + animatedCards.get(i).getDestY() * k)));

                if (kingedCards.containsKey(animatedCards.get(i).getCard())) {
                    kingedCards.put(animatedCards.get(i).getCard(), 1 - k);
                }
            }

            if (cardsForDelete.size() > 0) {
                for (AnimatedCard card : cardsForDelete) {
                    if (kingedCards.containsKey(card.getCard())) {
                    }
                    animatedCards.remove(card);
                    // Landed cards leave both the ordered card list and its positions in the
                    // coords box before the hand is reordered.
                    king.getCoordsBox().orderedCards.remove(card.getCard());
                    king.getCoordsBox().orderedCardCoords.remove(card.getCard());
                    if (kingedCards.containsKey(card.getCard())) {
                        kingedCards.remove(card.getCard());
                    }
                }

                // The hand is laid out again once face-up cards have landed; the face-down branch
                // has no such step.
                king.getCoordsBox().reorderOrderedCardCoords();
            }
        }

        if (animatedCards.size() > 0) {
            for (int i = 0; i < animatedCards.size(); i++) {

                if (king.getCoordsBox().getOrderedCardCoords().containsKey(animatedCards.get(i).getCard())) {
                    cardSubDrawer.drawCard(canvas, animatedCards.get(i).getCard(), king.getCoordsBox().getOrderedCardCoords().get(animatedCards.get(i).getCard()).getX(), king.getCoordsBox().getOrderedCardCoords().get(animatedCards.get(i).getCard()).getY(), false);
                }
            }
        }

        if (flippedAnimatedCards.size() > 0) {
            List<AnimatedCard> cardsForDelete = new ArrayList<AnimatedCard>();

            for (AnimatedCard card : flippedAnimatedCards) {
                float k = (float) (System.currentTimeMillis() - card.getStartMilliseconds()) / (card.getEndMilliseconds() - card.getStartMilliseconds());

                if (k > 1) {
                    k = 1;
                    cardsForDelete.add(card);
                }

                king.getCoordsBox().flippedOrderedCardCoords.put(card.getCard(), new Coords(Math.round(card.getSrcX() * (1 - k) + card.getDestX() * k), Math.round(card.getSrcY() * (1 - k) + card.getDestY() * k)));

                if (kingedCards.containsKey(card.getCard())) {
                    kingedCards.put(card.getCard(), 1 - k);
                }
            }

            if (cardsForDelete.size() > 0) {
                for (AnimatedCard card : cardsForDelete) {
                    if (kingedCards.containsKey(card.getCard())) {
                    }
                    flippedAnimatedCards.remove(card);
                    king.getCoordsBox().flippedOrderedCards.remove(card.getCard());
                    king.getCoordsBox().flippedOrderedCardCoords.remove(card.getCard());
                    if (kingedCards.containsKey(card.getCard())) {
                        kingedCards.remove(card.getCard());
                    }
                }
            }
        }

        if (flippedAnimatedCards.size() > 0) {
            for (AnimatedCard card : flippedAnimatedCards) {
                if (king.getCoordsBox().getFlippedOrderedCardCoords().containsKey(card.getCard())) {
                    cardSubDrawer.drawFlippedCard(canvas, king.getCoordsBox().getFlippedOrderedCardCoords().get(card.getCard()).getX(), king.getCoordsBox().getFlippedOrderedCardCoords().get(card.getCard()).getY());
                }
            }
        }
    }

    /**
     * Draws the gamer's hand from the coords box's ordered cards and positions. A green band
     * appears behind it when the gamer won the round, and a red overlay covers king.touchedCard.
     * When the box reports cantSeeCardSigns, the scroll image is drawn and only cards overlapping
     * the screen horizontally are drawn. Otherwise, cards still flying face up are left to
     * drawAnimatedCards unless they are kinged.
     */
    public synchronized void drawGamer(Canvas canvas) {
        if (king.winnerOfRound != null && king.getKingPlayersWheel().getGamer().equals(king.winnerOfRound)) {
            Paint paint = new Paint();
            paint.setColor(Drawer.getGreenColor());
            paint.setAlpha(192);
            Game.getCanvas(canvas).drawRect(0, king.getCoordsBox().getUserHandLine() - cardSubDrawer.getCardSizes().getX()/10, king.getCoordsBox().width, king.getCoordsBox().height, paint);
        }

        if (king.getCoordsBox().cantSeeCardSigns()) {
            Paint paint = new Paint();
            paint.setColor(Color.YELLOW);
            paint.setStyle(Paint.Style.FILL);
            Game.getCanvas(canvas).drawBitmap(pics.get(SCROLL), king.getCoordsBox().getScrollX() + cardSubDrawer.getCardSizes().getX(), king.getCoordsBox().getUserHandLine() - cardSubDrawer.getCardSizes().getX() / 2, paint);

            for (int i = 0; i < king.getCoordsBox().getOrderedCardCoords().size(); i++) {
                Card card = king.getCoordsBox().getOrderedCards().get(i);
                CardCoordinate cardCoordinate = new CardCoordinate(card, king.getCoordsBox().getOrderedCardCoords().get(card));

                // A card is drawn when any part of it lies between x 0 and the box width.
                if (cardCoordinate.getX() < king.getCoordsBox().width && cardCoordinate.getX() + cardSubDrawer.getCardSizes().getX() > 0) {
                    if (kingedCards.containsKey(card)) {
                        cardSubDrawer.drawCard(canvas, cardCoordinate.getCard(), cardCoordinate.getX(), cardCoordinate.getY(), kingedCards.get(card));
                    } else {
                        cardSubDrawer.drawCard(canvas, cardCoordinate.getCard(), cardCoordinate.getX(), cardCoordinate.getY(), false);
                    }
                }
                if (king.touchedCard != null && king.touchedCard.equals(card)) {
                    Game.getCanvas(canvas).drawRect(cardCoordinate.getX(), cardCoordinate.getY(), cardCoordinate.getX() + cardSubDrawer.getCardSizes().getX(), cardCoordinate.getY() + cardSubDrawer.getCardSizes().getY(), dontTouchItPaint);
                }
            }
        } else {
            for (int i = 0; i < king.getCoordsBox().getOrderedCardCoords().size(); i++) {

                try {
                    // The size checks guard the index into both lists, which can change size
                    // during the loop. A NullPointerException raised while reading a card's
                    // position is swallowed, and that card is skipped.
                    if (i < king.getCoordsBox().getOrderedCardCoords().size() && i < king.getCoordsBox().getOrderedCards().size() && king.getCoordsBox().getOrderedCardCoords().size() > 0 && king.getCoordsBox().getOrderedCards().size() > 0) {

                        Card card = king.getCoordsBox().getOrderedCards().get(i);
                        CardCoordinate cardCoordinate = new CardCoordinate(card, king.getCoordsBox().getOrderedCardCoords().get(card));

                        if (kingedCards.containsKey(card)) {
                            cardSubDrawer.drawCard(canvas, cardCoordinate.getCard(), cardCoordinate.getX(), cardCoordinate.getY(), kingedCards.get(card));
                        } else {
                            // getAnimatedCardsList builds a new list on each call, here once per
                            // card.
                            if (!getAnimatedCardsList().contains(cardCoordinate.getCard()))
                                cardSubDrawer.drawCard(canvas, cardCoordinate.getCard(), cardCoordinate.getX(), cardCoordinate.getY(), false);
                        }
                        if (king.touchedCard != null && king.touchedCard.equals(card)) {
                            Game.getCanvas(canvas).drawRect(cardCoordinate.getX(), cardCoordinate.getY(), cardCoordinate.getX() + cardSubDrawer.getCardSizes().getX(), cardCoordinate.getY() + cardSubDrawer.getCardSizes().getY(), dontTouchItPaint);
                        }
                    }
                } catch (NullPointerException ex) {
                }
            }
        }
    }

    /**
     * Copies the cards of the face-up flights into a new list. Holding the monitor keeps
     * drawAnimatedCards from removing entries in the meantime.
     */
    public synchronized List<Card> getAnimatedCardsList() {
        List<Card> result = new ArrayList<>();
        for (int i = 0; i < animatedCards.size(); i++) {
            result.add(animatedCards.get(i).getCard());
        }
        return result;
    }

    /**
     * Slot of opponent num. The width is divided by the opponent count before multiplying, and y
     * is opponentsNameIndent; with width 900 and three opponents, index 2 gives x 600. The
     * opponent list must not be empty, or the division throws ArithmeticException.
     */
    public List<Integer> getXandYforOpponent(int num) {
        List<Integer> result = new ArrayList<Integer>();

        result.add(width / king.getKingPlayersWheel().getOpponents().size() * num);
        result.add(opponentsNameIndent);

        return result;
    }

    /**
     * Draws one opponent panel. It draws a white box down to the top of the card row, the name
     * centred above the cards, a green band when this opponent won the round, and the face-down
     * hand. While the opponent is telling, it adds a speech bubble with the tell text. The name
     * shrinks to 85 percent for the REDNECK and NOBLEWOMAN names when there are three opponents.
     */
    public void drawAsOpponent(Canvas canvas, KingComp player, int num, int opponentsNum) {
        float opponentWidth = king.getCoordsBox().width / opponentsNum;
        List<Integer> coords = king.getCoordsBox().getXandYforOpponent(num);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        Game.getCanvas(canvas).drawRect(coords.get(0), 0, coords.get(0) + opponentWidth, king.getCoordsBox().getXandYforOpponentCard(0, 1, num).get(1), paint);

        paint.setColor(Color.BLACK);
        StringUtilities.setTextSize(paint, cardSubDrawer.getCardSizes().getX()/3);

        if (king.getKingPlayersWheel().getOpponents().size() == 3 && (player.getName().equals(king.getKingPlayersWheel().translateToName(Comphead.CompheadBrainEnum.REDNECK)) || player.getName().equals(king.getKingPlayersWheel().translateToName(Comphead.CompheadBrainEnum.NOBLEWOMAN)))) {
            StringUtilities.setTextSize(paint, cardSubDrawer.getCardSizes().getX()*0.85f/3);
        }

        Rect bounds = new Rect();
        paint.getTextBounds(player.getName(), 0, player.getName().length() - 1, bounds);
        paint.setTypeface(font);
        Game.getCanvas(canvas).drawText(player.getName(), coords.get(0) + (opponentWidth - paint.measureText(player.getName()))/2, king.getCoordsBox().getXandYforOpponentCard(0, 1, num).get(1) - opponentsNameIndent/3, paint);

        if (king.winnerOfRound != null && player.equals(king.winnerOfRound)) {
            Paint paint2 = new Paint();
            paint2.setColor(Drawer.getGreenColor());
            paint2.setAlpha(192);
            Game.getCanvas(canvas).drawRect(coords.get(0), 0, coords.get(0) + opponentWidth, king.getCoordsBox().getOpponentsLine() + cardSubDrawer.getCardSizes().getX()/10, paint2);
        }

        // The card count comes from the opponent's hand, and each card's slot is worked out for
        // that count.
        int cardsOnOpponentsHand = player.hand.getCardsNumber();
        drawOpponentHand(canvas, cardsOnOpponentsHand, num);

        if (player.isTelling()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(2);
            // The bubble is drawn twice: a black outline inset 4 px, then a white fill inset 5 px
            // over it.
            drawOvalAndRectangle(canvas, num, paint, -4, opponentWidth);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            drawOvalAndRectangle(canvas, num, paint, -5, opponentWidth);

            paint.setColor(Color.BLACK);
            StringUtilities.setTextSize(paint, king.getCoordsBox().getTextSize());

            king.getCoordsBox().getXandYforOpponent(num);
            int ii = 5;
            // The text box spans from card slot 2 to the right edge of slot 5 in a six-card
            // layout.
            int end = (int) king.getCoordsBox().getXandYforOpponentCard(ii, 6, num).get(0) + cardSubDrawer.getCardSizes().get(0);
            int indent = king.getCoordsBox().getXandYforOpponentCard(2, 6, num).get(0);
            int rectangleWidth = end - indent;

            float textWidth = paint.measureText(player.getTellString());

            paint.setTypeface(font);
            // Text that fits is centred on one line at the middle of the card row.
            if (textWidth < rectangleWidth) {
                Game.getCanvas(canvas).drawText(player.getTellString(), king.getCoordsBox().getXandYforOpponentCard(1, 6, num).get(0) + (rectangleWidth - paint.measureText(player.getTellString())) / 2, king.getCoordsBox().getXandYforOpponentCard(0, 6, num).get(1) + cardSubDrawer.getCardSizes().get(1) / 2, paint);
            } else {

                int maxLines = 5;
                int textHeight = cardSubDrawer.getCardSizes().get(1);
                // Otherwise the size drops a pixel at a time until the text would fit in maxLines
                // lines. maxLines is recomputed each time as the card height over the height of
                // the first glyph.
                while (textWidth > rectangleWidth * maxLines) {
                    paint.setTextSize(paint.getTextSize() - 1);
                    textWidth = paint.measureText(player.getTellString());
                    Rect bounds2 = new Rect();
                    paint.getTextBounds(player.getTellString(), 0, 1, bounds2);
                    maxLines = textHeight / bounds2.height();
                }

                // A word wider than the box lowers the size further, which also shortens the line
                // height and raises maxLines.
                List<String> words = new ArrayList<>();
                String[] strings = player.getTellString().split(" ");
                for (String str : strings) {
                    while (paint.measureText(str) > rectangleWidth) {
                        paint.setTextSize(paint.getTextSize() - 1);
                        Rect bounds2 = new Rect();
                        paint.getTextBounds(player.getTellString(), 0, 1, bounds2);
                        maxLines = textHeight / bounds2.height();
                    }
                    words.add(str);
                }

                List<String> lines = new ArrayList<>();
                // Words fill lines greedily: a line keeps taking words while the next word, with a
                // space, still fits. Words left over after maxLines lines are not drawn.
                for (int i = 0; i < maxLines; i++) {
                    if (words.size() > 0) {
                        lines.add(words.get(0));
                        words.remove(0);
                        boolean isOk = true;

                        while (isOk && words.size() > 0) {
                            if (paint.measureText(lines.get(i) + " " + words.get(0)) > rectangleWidth) {
                                isOk = false;
                            } else {
                                lines.set(i, lines.get(i) + " " + words.get(0));
                                words.remove(0);
                            }
                        }
                    }
                }

                Rect bounds2 = new Rect();
                paint.getTextBounds(player.getTellString(), 0, 1, bounds2);
                paint.setTypeface(font);
                for (int i = 0; i < lines.size(); i++) {
                    // Lines are centred vertically on the card row; the first line is round((n −
                    // 0.1) / 2) lines up. So three lines sit at −1, 0 and +1, and two lines at −1
                    // and 0.
                    Game.getCanvas(canvas).drawText(lines.get(i), king.getCoordsBox().getXandYforOpponentCard(1, 6, num).get(0) + (rectangleWidth - paint.measureText(lines.get(i))) / 2, (king.getCoordsBox().getXandYforOpponentCard(0, 6, num).get(1) + cardSubDrawer.getCardSizes().get(1) / 2 + (i - Math.round((lines.size() - 0.1) / 2)) * bounds2.height()), paint);
                }
            }
        }
    }

    /**
     * Draws the bubble: a rounded rectangle over card slots 0 to 5 of a six-card layout, and a
     * tail from the top edge at slot 2 down to half the opponents line. The corner radii are one
     * tenth of an opponent panel's width and one tenth of the screen height. A negative stroke
     * moves the edges inward.
     */
    private void drawOvalAndRectangle(Canvas canvas, int num, Paint paint, int stroke, float opponentWidth) {
        Game.getCanvas(canvas).drawRoundRect(new RectF((int) king.getCoordsBox().getXandYforOpponentCard(0, 6, num).get(0) - stroke, (int) king.getCoordsBox().getXandYforOpponentCard(0, 6, num).get(1) - stroke, (int) king.getCoordsBox().getXandYforOpponentCard(5, 6, num).get(0) + cardSubDrawer.getCardSizes().get(0) + stroke, (int) king.getCoordsBox().getXandYforOpponentCard(5, 6, num).get(1) + cardSubDrawer.getCardSizes().get(1) + stroke), king.getCoordsBox().width/king.getKingPlayersWheel().getOpponents().size()/10, king.getCoordsBox().height/10, paint);

        float opponentX = (int) king.getCoordsBox().getXandYforOpponentCard(2, 6, num).get(0);
        int indentY = 0;
        int opponentY = king.getCoordsBox().getOpponentsLine() / 2;

        Path path = new Path();
        path.moveTo(opponentX, indentY - stroke);
        path.lineTo(opponentX - opponentWidth / 8 - stroke, opponentY - stroke);
        path.lineTo(opponentX + opponentWidth / 8 + stroke, opponentY + stroke);
        path.lineTo(opponentX, indentY - stroke);
        path.close();

        Game.getCanvas(canvas).drawPath(path, paint);
    }

    /**
     * Lays out the given number of face-down cards, using the coords box's slots for that count.
     */
    private void drawOpponentHand(Canvas canvas, int cardsOnOpponentsHand, int num) {
        for (int i = 0; i < cardsOnOpponentsHand; i++) {
            Coords coords = new Coords(king.getCoordsBox().getXandYforOpponentCard(i, cardsOnOpponentsHand, num));
            cardSubDrawer.drawFlippedCard(canvas, coords.getX(), coords.getY());
        }
    }

    /**
     * Builds the sub-drawers and images. The card drawer comes first, with a random unlocked card
     * back and cards scaled by width, because every later size derives from its card size. The
     * background uses a random unlocked arena. Both unlocked lists must be non-empty, since
     * Random.nextInt(0) throws IllegalArgumentException.
     */
    @Override
    public void loadBitmaps() {
        List<Drawer.ShirtEnum> unlockedShirts = dbLink.getUnlockedShirts();
        Random random = new Random();
        cardSubDrawer = new CardSubDrawer(context, width, height, CardSubDrawer.DeckContentEnum.BIG, 6, CardSubDrawer.ScaleDimensionEnum.WIDTH, unlockedShirts.get(random.nextInt(unlockedShirts.size())));

        List<Drawer.ArenaEnum> unlockedArenas = dbLink.getUnlockedArenas();
        bgSubDrawer = new BgSubDrawer(context, width, height, unlockedArenas.get(random.nextInt(unlockedArenas.size())), cardSubDrawer.getCardSizes().getX() * 2, null);

        kingGameDialog = new KingGameDialog(context, width, height,main.soundPleer, dbLink);

        font = Typeface.create(Typeface.createFromAsset(context.getAssets(), "cardhouser.ttf"), Typeface.NORMAL);

        dontTouchItPaint = new Paint();
        dontTouchItPaint.setColor(Drawer.getRedColor());
        dontTouchItPaint.setAlpha(128);

        // The spinner circle is a square 1.25 card heights wide; the arrow is half a card height
        // wide and two card heights tall.
        pics.put(RANDOM_CIRCLE, loadAndRescale(R.drawable.rotated_arrow_circle, (int) Math.round(cardSubDrawer.getCardSizes().getY()*1.25), (int) Math.round(cardSubDrawer.getCardSizes().getY()*1.25)).getBitmap());
        pics.put(RANDOM_ARROW, loadAndRescale(R.drawable.rotated_arrow, (int) Math.round(cardSubDrawer.getCardSizes().getY()*0.5), Math.round(cardSubDrawer.getCardSizes().getY()*2)).getBitmap());

        pics.put(LOTTERY, loadAndRescale(R.drawable.lottery, width * 9/10, height * 9/40).getBitmap());

        // The green buttons are 7/15 and the red ones 4/15 of the width, all one card width tall.
        pics.put(GREEN_BUTTON, loadAndRescale(R.drawable.btn_green_nrm, width*7/15, cardSubDrawer.getCardSizes().getX()).getBitmap());
        pics.put(GREEN_BUTTON_PRS, loadAndRescale(R.drawable.btn_green_prs, width*7/15, cardSubDrawer.getCardSizes().getX()).getBitmap());
        pics.put(RED_BUTTON, loadAndRescale(R.drawable.btn_red_nrm, width*4/15, cardSubDrawer.getCardSizes().getX()).getBitmap());
        pics.put(RED_BUTTON_PRS, loadAndRescale(R.drawable.btn_red_prs, width*4/15, cardSubDrawer.getCardSizes().getX()).getBitmap());

        pics.put(SHOP_ICON, loadAndRescale(R.drawable.mm_shop, Math.round(width * 3/22), Math.round(width * 3/22)).getBitmap());
        pics.put(SHOP_ICON_INV, loadAndRescale(R.drawable.mm_shop_inv, Math.round(width * 3/22), Math.round(width * 3/22)).getBitmap());

        // The scroll is decoded once to learn its natural size, then scaled so its width equals
        // the card width with the aspect ratio kept, and the temporary bitmap is recycled. A 200 ×
        // 100 image with card width 150 becomes 150 × 75.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.scroll);
        float k = cardSubDrawer.getCardSizes().getX()*1.0f / icon.getWidth();
        pics.put(SCROLL, loadAndRescale(R.drawable.scroll,  Math.round(icon.getWidth()*k), Math.round(icon.getHeight()*k)).getBitmap());
        subRecycle(icon);

        // Money digits are drawn at half a card width.
        moneySubDrawer = new MoneySubDrawer(context, width, height, (int) Math.round(cardSubDrawer.getCardSizes().getX() * 0.5));

        Paint paint = new Paint();
        paint.setTypeface(font);
        StringUtilities.setTextSize(paint, cardSubDrawer.getCardSizes().getX()/3);
        // The height of "D" at the name size sets opponentsNameIndent.
        opponentsNameIndent = Math.round(StringUtilities.getTextHeight("D", paint));

        // Game lives are read after kingGameDialog exists, because they are handed to it.
        kingGameDialog.setGameLifes(dbLink.getGameLifes(Main.GameEnum.KING));
    }

    @Override
    public void updateMoney() {
    }

    /**
     * Each sub-drawer is checked for null, so this can run before loadBitmaps has created them.
     */
    @Override
    public void specificRecycle() {
        if (kingGameDialog != null) {
            kingGameDialog.recycle();
        }
        if (cardSubDrawer != null) {
            cardSubDrawer.recycle();
        }
        if (bgSubDrawer != null) {
            bgSubDrawer.recycle();
        }
        if (moneySubDrawer != null) {
            moneySubDrawer.recycle();
        }
    }

    /**
     * Progress of the end animation, from 0 to 1 over KING_THE_END_ANIMATION_LENGTH. The score
     * table fades by 1 − k, and the end interface waits for 1.
     */
    public float getTheEndAnimationK() {
        float k = (float) (System.currentTimeMillis() - startTheEndAnimationMoment) / TimeConsts.KING_THE_END_ANIMATION_LENGTH;

        if (k > 1) {
            k = 1;
        }

        return k;
    }

    /**
     * Starts fading one random uncolored cell: a random row among those with cells left, then a
     * random column within it. Does nothing once all 80 cells (16 rows x 5 columns) are taken; at
     * one cell per 100 ms that is about 8 s. Returns whether cells are left for a later call.
     */
    public boolean startAnimateNextCell() {
        // Needs the lists from thisIsTheEnd. Collects the rows that still have cells; with rows 3
        // and 7 left, one of the two is picked.
        List<Integer> hasCellsList = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            if (theEndNotYetAnimatedCells.get(i).size() > 0) {
                hasCellsList.add(i);
            }
        }

        Random random = new Random();
        if (hasCellsList.size() != 0) {
            int newY = 0;
            if (hasCellsList.size() > 1) {
                newY = hasCellsList.get(random.nextInt(hasCellsList.size()));
            } else {
                newY = hasCellsList.get(0);
            }

            int newXIndent = 0;
            // The index chosen here points into the row's remaining list, not at a column: with
            // [0, 4, 6] left, index 1 picks column 4.
            if (theEndNotYetAnimatedCells.get(newY).size() > 1) {
                newXIndent = random.nextInt(theEndNotYetAnimatedCells.get(newY).size());
            }

            synchronized (this) {
                // wait until the draw thread has finished iterating the animated cells
                while (drawAnimatedCells) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                    }
                }
                // Recorded under this drawer's monitor, which realDraw also holds while it draws.
                theEndAnimatedCells.put(new Coords(theEndNotYetAnimatedCells.get(newY).get(newXIndent), newY), System.currentTimeMillis());
            }
            // realDraw does not read the not-yet list, so this removal sits outside the monitor.
            theEndNotYetAnimatedCells.get(newY).remove(newXIndent);
            // True while another row had cells or this row still has some; this tells the
            // repeating action whether to schedule again.
            return hasCellsList.size() > 1 || theEndNotYetAnimatedCells.get(newY).size() > 0;
        }
        return false;
    }

    /**
     * Starts the end of the game. It sums each player's score, finds the highest total above 0 and
     * the lowest below 0, and decides the result. If the human has the best total, a win sound
     * plays, and the gamer gets an extra game life, the win money and an updated lives count in
     * the dialog; otherwise the lose sound plays. Either way the music player is destroyed. It
     * then fills the 16 × 5 cell lists, starts the first cell at once and schedules the rest every
     * 100 ms.
     */
    public void thisIsTheEnd() {
        theEnd = true;
        startTheEndAnimationMoment = System.currentTimeMillis();

        theEndPaint = new Paint();

        List<King.KingStageEnum> stageEnums = new ArrayList<>();
        stageEnums.add(King.KingStageEnum.BRIBES);
        stageEnums.add(King.KingStageEnum.HEARTS);
        stageEnums.add(King.KingStageEnum.BOYS);
        stageEnums.add(King.KingStageEnum.QUEENS);
        stageEnums.add(King.KingStageEnum.KING);
        stageEnums.add(King.KingStageEnum.LAST_TWO);
        stageEnums.add(King.KingStageEnum.ALL);

        List<King.KingSignEnum> signEnums = new ArrayList<>();
        signEnums.add(King.KingSignEnum.NEGATIVE);
        signEnums.add(King.KingSignEnum.POSITIVE);

        HashMap<KingPlayer, Integer> playersSum = new HashMap<>();

        // Uses the same signed summing as drawScoreTable: negative rows subtract and positive rows
        // add.
        for (KingPlayer player : king.getKingPlayersWheel().getPlayers()) {
            int sum = 0;

            for (King.KingSignEnum signEnum : signEnums) {
                for (King.KingStageEnum stageEnum : stageEnums) {
                    if (king.scoreTable.get(player).containsKey(king.getNewKingComplexStage(stageEnum, signEnum))) {
                        if (signEnum.equals(King.KingSignEnum.NEGATIVE)) {
                            sum = sum - king.scoreTable.get(player).get(king.getNewKingComplexStage(stageEnum, signEnum));
                        } else {
                            sum = sum + king.scoreTable.get(player).get(king.getNewKingComplexStage(stageEnum, signEnum));
                        }
                    }
                }
            }

            playersSum.put(player, sum);

            // The human's total is also kept in the sum field.
            if (!player.isComputer()) {
                this.sum = sum;
            }
        }

        // Both extremes start at 0, so a best needs a total above 0 and a worst needs one below 0.
        // With totals gamer 5, A 3, B −2 and C 0, the gamer is best and B is worst; if nobody is
        // above 0 there is no best and the gamer loses. Ties keep the first player met in HashMap
        // order, which is unspecified.
        int maxScore = 0;
        KingPlayer playerWithMaxScore = null;

        int minScore = 0;
        KingPlayer playerWithMinScore = null;

        for (KingPlayer player : playersSum.keySet()) {
            if (playersSum.get(player) > maxScore) {
                playerWithMaxScore = player;
                maxScore = playersSum.get(player);
            }

            if (playersSum.get(player) < minScore) {
                playerWithMinScore = player;
                minScore = playersSum.get(player);
            }
        }

        if (playerWithMaxScore != null && !playerWithMaxScore.isComputer()) {
            gamerIsTheBest = true;
            king.soundPleer.play(SoundPleer.SoundEnum.WIN);
            king.getContext().destroyPleer();
            dbLink.addGameLife(Main.GameEnum.KING);
            dbLink.addMoney(king.calculateWinMoney());
            kingGameDialog.setGameLifes(kingGameDialog.lifesSubdrawer.gameLifes + 1);
        } else {
            king.soundPleer.play(SoundPleer.SoundEnum.LOSE);
            king.getContext().destroyPleer();
        }

        if (playerWithMinScore != null && !playerWithMinScore.isComputer()) {
            gamerIsTheWorst = true;
        }

        // The cell colour repeats the result: green for a win, red in both the worst and the
        // middle cases.
        if (gamerIsTheBest) {
            theEndPaint.setColor(Drawer.getGreenColor());
        } else if (gamerIsTheWorst) {
            theEndPaint.setColor(Drawer.getRedColor());
        } else {
            theEndPaint.setColor(Drawer.getRedColor());
        }
        theEndPaint.setAlpha(172);

        theEndNotYetAnimatedCells = new ArrayList<>();

        // Columns 0, 3, 4, 5 and 6 of each row, matching realDraw, where column 0 is widened over
        // the stage-name columns.
        for (int i = 0; i < 16; i++) {
            theEndNotYetAnimatedCells.add(new ArrayList<Integer>());
            theEndNotYetAnimatedCells.get(i).add(0);
            theEndNotYetAnimatedCells.get(i).add(3);
            theEndNotYetAnimatedCells.get(i).add(4);
            theEndNotYetAnimatedCells.get(i).add(5);
            theEndNotYetAnimatedCells.get(i).add(6);
        }

        theEndAnimatedCells = new HashMap<>();
        // The first cell starts at once, so colour appears before the first 100 ms tick.
        startAnimateNextCell();

        StartNextCellTheEndColoringAction startNextCellTheEndColoringAction = new StartNextCellTheEndColoringAction(100);
        startNextCellTheEndColoringAction.execute();
    }

    /**
     * Re-arms itself after every run with the same interval until all cells are taken.
     */
    public class StartNextCellTheEndColoringAction extends Action {

        public StartNextCellTheEndColoringAction(int timeInterval) {
            super(timeInterval);
        }

        /**
         * The next run reuses this action's interval, so the spacing set in thisIsTheEnd carries
         * through to the last cell.
         */
        @Override
        protected void actionAction() {
            if (startAnimateNextCell()) {
                StartNextCellTheEndColoringAction startNextCellTheEndColoringAction = new StartNextCellTheEndColoringAction(interval);
                startNextCellTheEndColoringAction.execute();
            }
        }

        @Override
        public Action copyForDelayedExecute() {
            return null;
        }
    }

    /**
     * Built in drawRandomArrow with the KING_START_FROM_ME_ACTION interval and the player of the
     * sector where the arrow stopped.
     */
    public class StartFromMeAction extends Action {

        private KingPlayer player;

        public StartFromMeAction(int timeInterval, KingPlayer player) {
            super(timeInterval);
            this.player = player;
        }

        /**
         * Hides the spinner so realDraw goes back to the deck, makes the chosen player attack
         * first and starts the stage.
         */
        @Override
        protected void actionAction() {
            drawRandomArrow = false;
            king.firstAttacking = player;
            king.startStage();
        }

        @Override
        public Action copyForDelayedExecute() {
            return null;
        }
    }

}
