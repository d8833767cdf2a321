package com.zalrarex.android.cards_house.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Suit;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.StringUtilities;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.graphics.BeatGenerator;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.graphics.DialogSubDrawer;
import com.zalrarex.android.cards_house.graphics.Drawer;
import com.zalrarex.android.cards_house.graphics.LifesSubdrawer;
import com.zalrarex.android.cards_house.graphics.LightRaysSubDrawer;
import com.zalrarex.android.cards_house.graphics.MoneySubDrawer;
import com.zalrarex.android.cards_house.graphics.ScrollingText;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MainDrawer {
    /**
     * Bold version of the bundled cardhouser.ttf font, built in loadBitmaps and shared by the
     * captions, the buy dialog and the durak variant picker.
     */
    public Typeface font;

    /**
     * White at alpha 128 of 255, about half opacity, prepared in the constructor.
     */
    public Paint whiteAlphaPaint;


    /**
     * Screen size in pixels; nearly every position and size in this class is a fraction of width
     * or height.
     */
    public int width;
    public int height;

    /**
     * Wallpaper scroll speed in pixels per second, set in loadBitmaps to a third of a card width.
     */
    int cameraMovingSpeed;
    /**
     * Whole card columns that fit across the screen; generateCardsMap builds two more columns than
     * this.
     */
    public int cardsXNumInScreen;
    /**
     * Card rows needed to cover the height, rounded up in loadBitmaps so a partial bottom row is
     * still filled.
     */
    public int cardsYNumInScreen;
    /**
     * Wallpaper grid as a list of columns, index 0 being the leftmost; drawWallpaper drops column
     * 0 after one card width of scrolling and AddCardsAsyncTask appends a fresh column at the end.
     */
    public List<List<Card>> cardsMap;
    /**
     * Created on first use by getBeatGenerator; its beat value drives the caption pulse and the
     * arrow size.
     */
    public BeatGenerator beatGenerator;
    public CardSubDrawer cardSubDrawer;
    public LifesSubdrawer lifesSubdrawer;
    /**
     * Scaled bitmaps keyed by the static tag strings below; loadBitmaps fills it and recycle()
     * frees every entry.
     */
    public HashMap<String, Bitmap> pics;
    /**
     * Horizontal scroll in pixels inside the current first column; drawWallpaper keeps it at or
     * below one card width.
     */
    public int offset;
    /**
     * When true, draw() paints nothing and only logs.
     */
    public boolean stopDrawing = false;
    /**
     * Set true on entry to draw() and false when it returns.
     */
    public boolean drawingNow = false;
    public Main main;
    /**
     * Passed to CardSubDrawer in loadBitmaps to pick which deck it draws.
     */
    public CardSubDrawer.DeckContentEnum deckContentEnum;
    /**
     * Time in milliseconds at which the current frame started drawing.
     */
    public long startOnDraw;

    public LightRaysSubDrawer lightRaysSubDrawer;
    /**
     * Keys into pics; loadBitmaps stores the scaled pictures under these names and the draw
     * methods fetch them by the same names.
     */
    public static String CARDELLO_SIGN = "cardello_sign";
    public static String DURAK_PIC = "durak_pict";
    public static String PYRAMID_PIC = "pyramid_pict";
    public static String CHESTS_PIC = "chests_pict";
    public static String KING_PIC = "king_pict";
    public static String ARROW_PIC = "arrow_pict";
    public static String SOUND_PIC = "sound_pict";
    public static String MUSIC_PIC = "music_pict";
    public static String DENIED_PIC = "denied_pict";
    public static String SM_PLATE = "sm_plate_pict";
    public static String HEART_SIGN = "heart_pict";
    public static String BLACK_HEART_SIGN = "black_heart_pict";
    public static String SHOP_ICON = "shop_icon_pict";
    public static String SHOP_ICON_INV = "shop_icon_inv_pict";
    public static String STATS_ICON = "stats_icon_pict";
    public static String STATS_ICON_INV = "stats_icon_inv_pict";
    public static String SETTINGS_ICON = "settings_icon_pict";
    public static String SETTINGS_ICON_INV = "settings_icon_inv_pict";
    public static String INFO_ICON = "info_icon_pict";
    public static String INFO_ICON_INV = "info_icon_inv_pict";
    public static String UNLIMITED = "unlimited";
    public static String STOP = "stop";



    /**
     * Millisecond timestamp at which the carousel animation started; endAnimation sets it back to
     * 0, which makes getAnimationK clamp to 1.
     */
    public long startAnimationMoment = 0L;
    public boolean soundEnabled = true;
    public boolean musicEnabled = true;
    /**
     * NONE while the carousel is idle; FORWARD moves the selection to the next game in
     * main.getGamesList(), BACKWARD to the previous one.
     */
    public AnimationDirectionEnum direction;
    /**
     * When true, draw() puts the exit dialog on top of everything else.
     */
    public boolean showExitDialog = false;

    /**
     * Money shown at the top right, copied from the database by updateMoney.
     */
    public int gamerMoney;

    /**
     * Stays 0 until drawGameMenu reads the database flag; 1 makes the menu show the blocked
     * picture and the price, and 2 lets lives be drawn for this game.
     */
    public int isChestsBuyed = 0; // 0 - не трогали
                                  // 1 - не куплено
                                  // 2 - не надо покупать
    public int isKingBuyed = 0; // 0 - не трогали
                                // 1 - не куплено
                                // 2 - не надо покупать
    public static enum AnimationDirectionEnum {
        NONE,
        BACKWARD,
        FORWARD
    }

    /**
     * Exit dialog, created as the inner MainExitDialogSD so its buttons act on this drawer.
     */
    public DialogSubDrawer dialogSubDrawer;
    private Context context;
    /**
     * Draws money amounts, both the top-right counter and the price under a locked game.
     */
    public MoneySubDrawer moneySubdrawer;
    /**
     * When true, draw() overlays the durak variant picker; set by startShowDurakVariations.
     */
    public boolean showDurakVariations = false;
    /**
     * Variant drawn highlighted (black box, white text); NONE highlights neither.
     */
    public DurakVariantEnum tappedDurakVariant = DurakVariantEnum.NONE;

    /**
     * Lives of the game named by lifesFor, cached by getGameLifesBySelectedGame and refreshed by
     * updateGameLifes.
     */
    public int gameLifes;
    /**
     * Time in milliseconds that the life refill timer counts from.
     */
    public long lastGameDate;
    /**
     * Milliseconds needed to regain one life; getTimerBySelectedGame divides by it.
     */
    public long addLifeInterval;
    /**
     * Game the cached life fields belong to; null or a different selected game forces a reload
     * from the database.
     */
    public Main.GameEnum lifesFor;
    /**
     * Life cap; isTimerNecessary shows the timer only while gameLifes is below it.
     */
    public int maxGameLifes;

    /**
     * When true, draw() shows the buy dialog for the selected locked game.
     */
    public boolean buyGame = false;
    /**
     * Pressed state of the dialog buttons; a pressed button is filled black and its label drawn
     * white.
     */
    public boolean tappedOnNoButton = false;
    public boolean tappedOnYesButton = false;

    /**
     * Two one-line texts inside the durak variant picker, built in loadBitmaps with fixed screen
     * rectangles.
     */
    public ScrollingText durakSimpleVariantScrollingText;
    public ScrollingText durakMainVariantScrollingText;

    public static enum DurakVariantEnum {
        NONE,
        SIMPLE,
        MAIN
    }

    /**
     * Running timing values by name, updated through addToProfileValues.
     */
    public HashMap<String, Long> profileValues = new HashMap<String, Long>();

    /**
     * Keeps a running average that halves the weight of older samples: the first value is stored
     * as is, later ones are averaged with the stored value, e.g. stored 10 and new 20 give 15,
     * then new 15 gives 15. Long division truncates, so 10 and 15 give 12.
     */
    public void addToProfileValues(String name, Long value) {
        if (profileValues.containsKey(name))
            profileValues.put(name, (profileValues.get(name) + value) / 2);
        else
            profileValues.put(name, value);
    }

    /**
     * Concatenates each entry as "name -> value |+| " into a local string; draw() calls this once
     * per frame.
     */
    public void printProfileValues() {
        String message = "";
        for (String name : profileValues.keySet())
            message += name + " -> " + String.valueOf(profileValues.get(name)) + " |+| ";
    }

    /**
     * Stores the screen size and links, then loads every bitmap and helper drawer at once, so
     * constructing this object is the costly step and should happen once per screen size.
     */
    public MainDrawer(Context context, int width, int height, Main main, CardSubDrawer.DeckContentEnum deckContentEnum, SoundPleer soundPleer) {
        Log.e("cardello", "MainDrawer()");
        this.context = context;
        this.width = width;
        this.height = height;
        this.main = main;
        this.deckContentEnum = deckContentEnum;

        // loadBitmaps reads context, width, height, main and deckContentEnum, so it has to come
        // after the assignments above.
        loadBitmaps();

        whiteAlphaPaint = new Paint();
        whiteAlphaPaint.setColor(Color.WHITE);
        whiteAlphaPaint.setAlpha(128);
        Log.e("cardello", "MainDrawerFinish()");
    }

    /**
     * Fills the wallpaper grid with random cards: columns 0 through cardsXNumInScreen + 1, i.e.
     * two more than fit on screen, each with cardsYNumInScreen cards. With 6 columns fitting, 8
     * are built. It depends on the counts set in loadBitmaps, so it must run after it.
     */
    public void generateCardsMap()
    {
        cardsMap = new ArrayList<List<Card>>();
        for (int x = 0; x <= cardsXNumInScreen + 1; x++)
        {
            cardsMap.add(new ArrayList<Card>());
            // Suit and value are picked independently and uniformly from main.suits and
            // main.bulks, with a new Random for each pick.
            for (int y = 0; y < cardsYNumInScreen; y++)
                cardsMap.get(cardsMap.size() - 1).add(new Card(new Suit(this.main.suits.get(new Random().nextInt(this.main.suits.size()))), new Bulk(this.main.bulks.get(new Random().nextInt(this.main.bulks.size())))));
        }
        // Restarting offset and the clock here stops the first frame from jumping by all the time
        // that passed before the grid existed.
        offset = 0;
        lastTimeOffsetCalculated = System.currentTimeMillis();
    }

    /**
     * Reads the current money from the database; call it after any purchase so the counter and
     * canBuy see the new amount.
     */
    public void updateMoney() {
        gamerMoney = main.dbLink.getGameMoney();
    }

    /**
     * Scales a game picture to the box shared by all game icons: the durak mask's shape scaled to
     * a third of the screen height. For example, height 900 and a 600x400 mask give factor 0.75
     * and a 450x300 icon. It replaces any picture already stored under the tag.
     */
    public void loadChestsOrKingPic(String tag, int resource) {
        Bitmap dmB = BitmapFactory.decodeResource(context.getResources(), R.drawable.durak_mask);
        float concreteDurakKoef = ((float) height / 3) / (float) dmB.getHeight();

        pics.put(tag, loadAndRescale(resource, Math.round(dmB.getWidth() * concreteDurakKoef), Math.round(dmB.getHeight() * concreteDurakKoef)).getBitmap());
    }

    /**
     * Builds every scaled picture and helper drawer from the screen size. The logo is sized from
     * the width, game icons from a third of the height using the durak mask's proportions, and the
     * stop sign, arrow and sound/music plates are 3/4, 1/2 and 1/4 of that icon. The round button
     * icons are 3/22 of the width. It then derives the wallpaper grid and scroll speed from the
     * card size, starts one background column build, prepares the font and the durak texts, and
     * finally reads the money.
     */
    public void loadBitmaps()
    {
        pics = new HashMap<String, Bitmap>();

        Bitmap cBm = BitmapFactory.decodeResource(context.getResources(), R.drawable.cardhouse);
        Bitmap durakB = BitmapFactory.decodeResource(context.getResources(), R.drawable.durak_mask);
        // Makes the logo width/1.1 wide; for example width 1100 gives a 1000 px logo, with its
        // height scaled by the same factor to keep its shape.
        float normalKoef = ((float) width / 1.1f) / (float) cBm.getWidth();
        // The same factor is applied below to several pictures, so they all keep the durak mask's
        // aspect ratio.
        float concreteDurakKoef = ((float) height / 3) / (float) durakB.getHeight();
        pics.put(CARDELLO_SIGN, loadAndRescale(R.drawable.cardhouse, Math.round(cBm.getWidth() * normalKoef), Math.round(cBm.getHeight() * normalKoef)).getBitmap());
        pics.put(STOP, loadAndRescale(R.drawable.mode_ruff_stop, Math.round(durakB.getWidth() * concreteDurakKoef * 0.75f), Math.round(durakB.getHeight() * concreteDurakKoef * 0.75f)).getBitmap());
        pics.put(DURAK_PIC, loadAndRescale(R.drawable.game_durak, Math.round(durakB.getWidth() * concreteDurakKoef), Math.round(durakB.getHeight() * concreteDurakKoef)).getBitmap());
        pics.put(PYRAMID_PIC, loadAndRescale(R.drawable.game_pyramide, Math.round(durakB.getWidth() * concreteDurakKoef), Math.round(durakB.getHeight() * concreteDurakKoef)).getBitmap());
        // When called from the constructor both flags are still 0, so the unblocked pictures load
        // here; drawGameMenu swaps in the blocked ones once the database says the game is not
        // bought.
        if (isChestsBuyed == 1)
            loadChestsOrKingPic(CHESTS_PIC, R.drawable.game_chests_blocked);
        else
            loadChestsOrKingPic(CHESTS_PIC, R.drawable.game_chests);
        if (isKingBuyed == 1)
            loadChestsOrKingPic(KING_PIC, R.drawable.game_king_blocked);
        else
            loadChestsOrKingPic(KING_PIC, R.drawable.game_king);
        pics.put(ARROW_PIC, loadAndRescale(R.drawable.arrow, Math.round(durakB.getWidth() * concreteDurakKoef / 2), Math.round(durakB.getHeight() * concreteDurakKoef / 2)).getBitmap());

        pics.put(SOUND_PIC, loadAndRescale(R.drawable.sound, Math.round(durakB.getWidth() * concreteDurakKoef / 4), Math.round(durakB.getHeight() * concreteDurakKoef / 4)).getBitmap());
        pics.put(MUSIC_PIC, loadAndRescale(R.drawable.music, Math.round(durakB.getWidth() * concreteDurakKoef / 4), Math.round(durakB.getHeight() * concreteDurakKoef / 4)).getBitmap());
        pics.put(DENIED_PIC, loadAndRescale(R.drawable.sm_off, Math.round(durakB.getWidth() * concreteDurakKoef / 4), Math.round(durakB.getHeight() * concreteDurakKoef / 4)).getBitmap());
        pics.put(SM_PLATE, loadAndRescale(R.drawable.sm_on, Math.round(durakB.getWidth() * concreteDurakKoef / 4), Math.round(durakB.getHeight() * concreteDurakKoef / 4)).getBitmap());

        // Square button icon edge; width 720 gives 720*3/22 = 98 px after integer division.
        int techIcoSize = width * 3 / 22;

        pics.put(SHOP_ICON, loadAndRescale(R.drawable.mm_shop, Math.round(techIcoSize), Math.round(techIcoSize)).getBitmap());
        pics.put(SHOP_ICON_INV, loadAndRescale(R.drawable.mm_shop_inv, Math.round(techIcoSize), Math.round(techIcoSize)).getBitmap());
        pics.put(STATS_ICON, loadAndRescale(R.drawable.mm_gallery, Math.round(techIcoSize), Math.round(techIcoSize)).getBitmap());
        pics.put(STATS_ICON_INV, loadAndRescale(R.drawable.mm_gallery_inv, Math.round(techIcoSize), Math.round(techIcoSize)).getBitmap());
        pics.put(SETTINGS_ICON, loadAndRescale(R.drawable.mm_settings, Math.round(techIcoSize), Math.round(techIcoSize)).getBitmap());
        pics.put(SETTINGS_ICON_INV, loadAndRescale(R.drawable.mm_settings_inv, Math.round(techIcoSize), Math.round(techIcoSize)).getBitmap());
        pics.put(INFO_ICON, loadAndRescale(R.drawable.mm_titles, Math.round(techIcoSize), Math.round(techIcoSize)).getBitmap());
        pics.put(INFO_ICON_INV, loadAndRescale(R.drawable.mm_titles_inv, Math.round(techIcoSize), Math.round(techIcoSize)).getBitmap());

        // The card size this drawer reports drives the heart size, grid counts and scroll speed
        // computed below.
        cardSubDrawer = new CardSubDrawer(context, width, height, deckContentEnum, 6f, CardSubDrawer.ScaleDimensionEnum.HEIGHT, Drawer.ShirtEnum.SHIRT_CLASSIC);
        // The black heart is 1.75 times the suit symbol size; LifesSubdrawer below gets the same
        // size.
        pics.put(BLACK_HEART_SIGN, loadAndRescale(R.drawable.hearts_ace_inv, (int) Math.round(cardSubDrawer.getSuitSizes().getX() *  1.75), (int) Math.round(cardSubDrawer.getSuitSizes().getY() *  1.75)).getBitmap());

        lifesSubdrawer = new LifesSubdrawer(context, width, height, new Coords((int) Math.round(cardSubDrawer.getSuitSizes().getX() *  1.75), (int) Math.round(cardSubDrawer.getSuitSizes().getY() *  1.75)));

        // Integer division floors the column count: width 720 and 100 px cards give 7. The row
        // count is rounded up instead: height 1280 and 150 px cards give 8, and 8*150 = 1200 <
        // 1280 makes it 9.
        cardsXNumInScreen = width / cardSubDrawer.getCardSizes().getX();
        cardsYNumInScreen = height / cardSubDrawer.getCardSizes().getY();
        if (cardSubDrawer.getCardSizes().getY() * cardsYNumInScreen < height)
            cardsYNumInScreen++;

        // A third of a card width per second, so with 100 px cards the speed is 33 px/s and one
        // column scrolls past in about 3 s.
        cameraMovingSpeed = cardSubDrawer.getCardSizes().getX() / 3;

        lightRaysSubDrawer = new LightRaysSubDrawer(System.currentTimeMillis(), width, height);

        direction = AnimationDirectionEnum.NONE;

        dialogSubDrawer = new MainExitDialogSD(context, width, height, main.soundPleer);
        // Appends one extra column in the background; onPostExecute adds it to cardsMap when it
        // finishes.
        AddCardsAsyncTask addCardsAsyncTask = new AddCardsAsyncTask();
        addCardsAsyncTask.execute();

        Typeface tFace = Typeface.createFromAsset(main.getContext().getAssets(), "cardhouser.ttf");
        font = Typeface.create(tFace, Typeface.BOLD);
        Paint simpleDurakPaint = new Paint();
        simpleDurakPaint.setTypeface(font);
        simpleDurakPaint.setColor(Color.BLACK);
        // Durak variant text is a sixteenth of the screen width.
        StringUtilities.setTextSize(simpleDurakPaint, width / 16);

        List<String> simpleDurakTextLines = new ArrayList<String>();
        simpleDurakTextLines.add(context.getString(R.string.durak_variation_simple));
        // Simple variant text area spans x from width/7 to 6/7 and y from 1.75/5 to 2.75/5 of the
        // height, e.g. 350..550 for height 1000.
        Rect boundsSimpleText = new Rect(width / 7, Math.round(height * 1.75f / 5), width * 6 / 7, Math.round(height * 2.75f / 5));
        // The line height given to ScrollingText is the measured height of the single line of
        // text.
        durakSimpleVariantScrollingText = new ScrollingText(context, boundsSimpleText, simpleDurakPaint, StringUtilities.getTextHeight(simpleDurakTextLines.get(0), simpleDurakPaint), false);
        durakSimpleVariantScrollingText.setTextStrings(simpleDurakTextLines);

        List<String> mainDurakTextLines = new ArrayList<String>();
        mainDurakTextLines.add(context.getString(R.string.durak_variation_main));
        // Main variant text area sits lower, from 3.5/5 to 4.5/5 of the height, with the same
        // horizontal margins.
        Rect boundsMainText = new Rect(width / 7, Math.round(height * 3.5f / 5), width * 6 / 7, Math.round(height * 4.5f / 5));
        durakMainVariantScrollingText = new ScrollingText(context, boundsMainText, simpleDurakPaint, StringUtilities.getTextHeight(mainDurakTextLines.get(0), simpleDurakPaint), false);
        durakMainVariantScrollingText.setTextStrings(mainDurakTextLines);

        // Money digits are sized from a fifth of the game icon width.
        moneySubdrawer = new MoneySubDrawer(context, width, height, Math.round(pics.get(CHESTS_PIC).getWidth() / 5));

        // Money is read last, after every helper drawer exists.
        updateMoney();
    }

    /**
     * Time in milliseconds up to which scrolling has been turned into offset; it only advances by
     * the time spent on whole pixels.
     */
    public long lastTimeOffsetCalculated;

    /**
     * Paints the white background and the moving card grid. Elapsed time becomes whole pixels of
     * offset; once offset passes a card width the grid shifts by one column, dropping the leftmost
     * column and requesting a new one on the right. Each card is drawn at its column times card
     * width minus offset.
     */
    public void drawWallpaper(Canvas canvas)
    {
        Game.getCanvas(canvas).drawColor(Color.WHITE);

        // Zero means the clock was never started, so start it now instead of measuring from the
        // epoch.
        if (lastTimeOffsetCalculated == 0)
            lastTimeOffsetCalculated = System.currentTimeMillis();

        // Speed is in pixels per second. With 50 ms since the last frame and cameraMovingSpeed 40,
        // the offset grows by 0.05*40 = 2 px. Only whole pixels are added; the time for any
        // leftover fraction carries over to the next frame.
        int movedPixels = (int) ((System.currentTimeMillis() - lastTimeOffsetCalculated) * cameraMovingSpeed / 1000L);
        // When cameraMovingSpeed is 0 movedPixels stays 0, so the division below never runs with a
        // zero divisor.
        if (movedPixels > 0) {
            offset += movedPixels;
            // Two pixels at speed 40 use 2000/40 = 50 ms; the long division can round down, e.g. 1
            // px at speed 33 uses 30 ms rather than 30.3.
            lastTimeOffsetCalculated += movedPixels * 1000L / cameraMovingSpeed;
        }

        // Strictly greater, so an offset exactly one card wide stays. Only one column shifts per
        // frame, so after a long stall the offset is brought back down one column per frame.
        if (offset > cardSubDrawer.getCardSizes().getX())
        {
            offset -= cardSubDrawer.getCardSizes().getX();
            // The replacement column is appended only when the background task finishes, so
            // cardsMap can hold one column fewer for a while.
            if (cardsMap.size() > 0) {
                cardsMap.remove(0);
                AddCardsAsyncTask addCardsAsyncTask = new AddCardsAsyncTask();
                addCardsAsyncTask.execute();
            }
        }

        int cardsX = cardSubDrawer.getCardSizes().getX();
        int cardsY = cardSubDrawer.getCardSizes().getY();
        // An IndexOutOfBoundsException while walking the grid only stops this frame's wallpaper
        // early; the rest of draw() still runs.
        try {
            int numOfCards = 0;
            for (int i = 0; i < cardsMap.size(); i++)
            {
                for (int g = 0; g < cardsMap.get(i).size(); g++)
                {
                    // Column i starts at i*cardsX - offset; with offset 30 and 100 px cards column
                    // 0 starts at -30, partly off screen.
                    int x = i * cardsX;
                    int y = g * cardsY;
                    long startFrawingCard = System.currentTimeMillis();
                    cardSubDrawer.drawCard(canvas, cardsMap.get(i).get(g), x - offset, y, false);
                    numOfCards++;
                }
            }
        }
        catch (java.lang.IndexOutOfBoundsException exc)
        {

        }
    }

    /**
     * Builds one column of cardsYNumInScreen random cards off the UI thread and appends it to
     * cardsMap in onPostExecute. Each execute adds exactly one column, matching the one removed by
     * drawWallpaper. The raw AsyncTask type means the result arrives as Object and has to be cast.
     */
    public class AddCardsAsyncTask extends AsyncTask
    {
        @Override
        protected List<Card> doInBackground(Object[] params) {
            List<Card> nowColumn = new ArrayList<Card>();
            for (int y = 0; y < MainDrawer.this.cardsYNumInScreen; y++)
                nowColumn.add(new Card(new Suit(MainDrawer.this.main.suits.get(new Random().nextInt(MainDrawer.this.main.suits.size()))), new Bulk(MainDrawer.this.main.bulks.get(new Random().nextInt(MainDrawer.this.main.bulks.size())))));
            return nowColumn;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // doInBackground returns an ArrayList, so this cast holds for results of this task.
            MainDrawer.this.cardsMap.add((ArrayList) o);
        }
    }

    /**
     * Centres the logo horizontally and uses the same side margin as its top offset: width 1100
     * and a 1000 px logo put it at (50, 50).
     */
    public void drawMainSign(Canvas canvas)
    {
        Paint paint = new Paint();
        Game.getCanvas(canvas).drawBitmap(pics.get(CARDELLO_SIGN), Math.round((width - pics.get(CARDELLO_SIGN).getWidth()) / 2), Math.round((width - pics.get(CARDELLO_SIGN).getWidth()) / 2), paint);
    }

    /**
     * Returns the time left until the next life as "m:ss". The nested if attaches its else to the
     * inner test, so only a stale cache with no selected game returns ""; a stale cache with a
     * game reloads it, and the timing code below runs in every other case. For an interval of
     * 600000 ms and 750000 ms elapsed, the remainder is 150000, 450000 ms are left and the result
     * is "7:30". A zero interval makes the modulo below throw ArithmeticException.
     */
    public String getTimerBySelectedGame() {
        if (lifesFor == null || !lifesFor.equals(main.getSelectedGame()))
            if (main.selectedGame == null)
                return "";
                else
                getGameLifesBySelectedGame();
            long delta = System.currentTimeMillis() - lastGameDate;
            long deltaToLeft = delta % addLifeInterval;

            // At least one whole interval has passed, so the database is asked to grant the earned
            // lives and the new count is cached.
            if (((System.currentTimeMillis() - lastGameDate) / addLifeInterval) > 0)
                this.gameLifes = main.dbLink.checkGameLifesAndAddIfNecessary(lifesFor);

            deltaToLeft = addLifeInterval - deltaToLeft;
            long minutes = deltaToLeft / 60000L;
            long seconds = (deltaToLeft % 60000L) / 1000L;
            String sec = String.valueOf(seconds);
            // Single-digit seconds get a leading zero, so 5 s shows as "05".
            if (sec.length() < 2)
                sec = "0" + sec;
            return String.valueOf(minutes) + ":" + sec;
    }

    /**
     * True while the selected game has fewer lives than its cap and unlimited lives are not
     * bought; false when no game is selected.
     */
    public boolean isTimerNecessary() {
        if (lifesFor == null || !lifesFor.equals(main.getSelectedGame()))
            if (main.selectedGame == null)
                return false;
                else
                getGameLifesBySelectedGame();

        if (gameLifes < maxGameLifes && !main.dbLink.isUnlimitedLifesBuyed(main.selectedGame))
            return true;
        else
            return false;
    }

    /**
     * Returns the cached life count, reloading it when the selected game differs from lifesFor.
     * The reload first asks the database to grant any lives earned since the last game, then reads
     * a list whose entries 0 to 3 are last game date, refill interval, lives and cap, so the count
     * read includes the granted lives.
     */
    public int getGameLifesBySelectedGame() {
        int result;
        if (lifesFor == null || !lifesFor.equals(main.getSelectedGame()))
        {
            lifesFor = main.selectedGame;
            main.dbLink.checkGameLifesAndAddIfNecessary(main.getSelectedGame());
            List<Long> lifes = main.dbLink.getLastGameDateAndAddLifeInterval(main.selectedGame);
            lastGameDate = lifes.get(0);
            addLifeInterval = lifes.get(1);
            gameLifes = lifes.get(2).intValue();
            maxGameLifes = lifes.get(3).intValue();
            result = gameLifes;
        }
        else
            result = gameLifes;
        return result;
    }

    /**
     * Rereads only the life count and last game date for the selected game; interval, cap and
     * lifesFor keep their cached values.
     */
    public void updateGameLifes() {
        List<Long> lifes = main.dbLink.getLastGameDateAndAddLifeInterval(main.selectedGame);
        gameLifes = lifes.get(2).intValue();
        lastGameDate = lifes.get(0);
    }

    public void drawGameMenu(Canvas canvas)
    {
        long msLast = System.currentTimeMillis();
        Paint gamePaint = new Paint();
        // Neighbour icons are shown at 1/expMultiple of full size.
        int expMultiple = 3;
        // Height 1200 puts the carousel line at 640 px.
        int concreteGameStartY = height * 16 / 30;

        if (isChestsBuyed == 0) {
            // The local boolean shadows the int field, so the assignments below have to go through
            // this.
            boolean isChestsBuyed = main.dbLink.getChestsBuyedFlag();
            if (isChestsBuyed) {
                this.isChestsBuyed = 2;
            } else {
                this.isChestsBuyed = 1;
                // Not bought: the blocked picture replaces the normal one under the same key.
                loadChestsOrKingPic(CHESTS_PIC, R.drawable.game_chests_blocked);
            }
        }

        if (isKingBuyed == 0) {
            boolean isKingBuyed = main.dbLink.getKingBuyedFlag();
            if (isKingBuyed) {
                this.isKingBuyed = 2;
            } else {
                this.isKingBuyed = 1;
                loadChestsOrKingPic(KING_PIC, R.drawable.game_king_blocked);
            }
        }

        if (direction.equals(AnimationDirectionEnum.NONE))
        {
            ///////////////  middle icon  ///////////////////////////////
            if (main.getGamesList().indexOf(main.getSelectedGame()) > 0)
            {
                Bitmap preConcreteGameS = pics.get(translateGameEnum(main.getGamesList().get(main.getGamesList().indexOf(main.selectedGame) - 1)));
                Game.getCanvas(canvas).drawBitmap(createProtectedScaledBitmap(preConcreteGameS, preConcreteGameS.getWidth() / expMultiple, preConcreteGameS.getHeight() / expMultiple), 0, concreteGameStartY, gamePaint);
            }
            Bitmap concreteGame = pics.get(translateGameEnum(main.getSelectedGame()));
            Game.getCanvas(canvas).drawBitmap(concreteGame, Math.round(width / 2 - concreteGame.getWidth() / 2), Math.round(concreteGameStartY - concreteGame.getHeight() * 5 / 8), gamePaint);
            // A locked game shows its price at the carousel centre; an unlocked one shows the stop
            // sign only when it has no lives and unlimited lives are not bought.
            if ((main.selectedGame.equals(Main.GameEnum.CHESTS) && this.isChestsBuyed == 1) || (main.selectedGame.equals(Main.GameEnum.KING) && this.isKingBuyed == 1))
            {
                int price = main.dbLink.getChestsCost();
                if (main.selectedGame.equals(Main.GameEnum.KING))
                    price = main.dbLink.getKingCost();
                moneySubdrawer.drawFromCenterMoney(canvas, String.valueOf(price), new Coords(Math.round(width / 2), Math.round(concreteGameStartY)));
            }
            else
            {
                if (getGameLifesBySelectedGame() == 0 && !main.dbLink.isUnlimitedLifesBuyed(main.selectedGame))
                    Game.getCanvas(canvas).drawBitmap(pics.get(STOP), width / 2 - pics.get(STOP).getWidth() / 2, concreteGameStartY - pics.get(STOP).getHeight() / 2, new Paint());
            }
            drawLifes(canvas);
            // A right neighbour exists only when the selected game is not last.
            if (main.getGamesList().indexOf(main.getSelectedGame()) < main.getGamesList().size() - 1)
            {
                Bitmap postConcreteGameS = pics.get(translateGameEnum(main.getGamesList().get(main.getGamesList().indexOf(main.selectedGame) + 1)));
                // x = width - w/3 puts the small right neighbour flush against the right edge.
                Game.getCanvas(canvas).drawBitmap(createProtectedScaledBitmap(postConcreteGameS, postConcreteGameS.getWidth() / expMultiple, postConcreteGameS.getHeight() / expMultiple), width - postConcreteGameS.getWidth() / expMultiple, concreteGameStartY, gamePaint);
            }
            ///////////////////////////////////////////////////////////
            ///////////////////////////////////////////////////////////
            //** CAPTION

            float k = getCaptionK();

            Paint gameStartTextPaint = new Paint();
            gameStartTextPaint.setTypeface(font);
            gameStartTextPaint.setStyle(Paint.Style.FILL);
            gameStartTextPaint.setColor(Drawer.getBlueColor());
            StringUtilities.setTextSize(gameStartTextPaint, (width / 17) + width * k / 6f);
            Paint gameStartTextPaintStroke = new Paint();
            gameStartTextPaintStroke.setTypeface(font);
            gameStartTextPaintStroke.setStyle(Paint.Style.STROKE);
            gameStartTextPaintStroke.setStrokeWidth(1);
            gameStartTextPaintStroke.setColor(Color.BLACK);
            StringUtilities.setTextSize(gameStartTextPaintStroke, (width / 17) + width * k / 6f);
            String gameStartText = this.context.getResources().getString(R.string.main_start);
            // Fill and stroke use the same size and position, so the stroke outlines the blue
            // text; adding half the text height to the baseline centres it on 11/16 of the height.
            Game.getCanvas(canvas).drawText(gameStartText, width / 2 - gameStartTextPaint.measureText(gameStartText) / 2, Math.round(height * 11 / 16) + StringUtilities.getTextHeight(gameStartText, gameStartTextPaint) / 2, gameStartTextPaint);
            Game.getCanvas(canvas).drawText(gameStartText, width / 2 - gameStartTextPaintStroke.measureText(gameStartText) / 2, Math.round(height * 11 / 16) + StringUtilities.getTextHeight(gameStartText, gameStartTextPaintStroke) / 2, gameStartTextPaintStroke);

        }
        else
        {
            //////////////////  input icon  //////////////////////////////
            if (main.getGamesList().indexOf(main.getSelectedGame()) > 0)
            {
                // Backward, the left neighbour becomes the new selection: it grows from w/3 to w/3
                // + 2w/3 = w, its x goes from 0 to the centred position, and its top rises from
                // the line to 5/8 of its height above it, matching the idle layout at k = 1.
                if (direction.equals(AnimationDirectionEnum.BACKWARD))
                {
                    Bitmap preConcreteGameS = pics.get(translateGameEnum(main.getGamesList().get(main.getGamesList().indexOf(main.selectedGame) - 1)));
                    Game.getCanvas(canvas).drawBitmap(createProtectedScaledBitmap(
                            preConcreteGameS,
                            Math.round(preConcreteGameS.getWidth() / expMultiple + (getAnimationK() * preConcreteGameS.getWidth() * 2) / expMultiple),
                            Math.round(preConcreteGameS.getHeight() / expMultiple + (getAnimationK() * preConcreteGameS.getHeight() * 2) / expMultiple)
                    ),
                            (getAnimationK() * ((width / 2 - preConcreteGameS.getWidth() / 2))),
                            concreteGameStartY - Math.round((preConcreteGameS.getHeight() * 5 / 8) * getAnimationK()),
                            gamePaint);
                }
                else if (direction.equals(AnimationDirectionEnum.FORWARD))
                {
                    // Forward, the left neighbour shrinks to zero at x = 0; since getDirectionK
                    // equals the progress k here, its top moves from the line down by half its
                    // height, landing at line + h/2 at k = 1.
                    Bitmap preConcreteGameS = pics.get(translateGameEnum(main.getGamesList().get(main.getGamesList().indexOf(main.selectedGame) - 1)));
                    Game.getCanvas(canvas).drawBitmap(createProtectedScaledBitmap(
                            preConcreteGameS,
                            Math.round(preConcreteGameS.getWidth() / expMultiple * (1f - getAnimationK())),
                            Math.round(preConcreteGameS.getHeight() / expMultiple * (1f - getAnimationK()))
                            ),
                            0,
                            (preConcreteGameS.getHeight() / 2) + concreteGameStartY - (Math.round((preConcreteGameS.getHeight() / 2) * (1f - getDirectionK()))),
                            gamePaint
                            );
                }
            }
            if (direction.equals(AnimationDirectionEnum.FORWARD))
            {
                // Forward, the selected icon shrinks from full size to a third while x moves from
                // the centred position to 0 and its top drops to the line, ending in the left
                // neighbour slot.
                Bitmap concreteGame = pics.get(translateGameEnum(main.getSelectedGame()));
                Game.getCanvas(canvas).drawBitmap(createProtectedScaledBitmap(
                        concreteGame,
                        Math.round((concreteGame.getWidth() / expMultiple * getAnimationK()) + (concreteGame.getWidth() * (1f - getAnimationK()))),
                        Math.round((concreteGame.getHeight() / expMultiple * getAnimationK()) + (concreteGame.getHeight() * (1f - getAnimationK())))),
                        Math.round((width / 2 - concreteGame.getWidth() / 2) * (1f -getAnimationK())),
                        Math.round((concreteGameStartY - (concreteGame.getHeight() * 5 / 8) * (1f - getAnimationK()))),
                        gamePaint);
            }
            else if (direction.equals(AnimationDirectionEnum.BACKWARD))
            {
                // Going backward, the selected game shrinks to one third. Its x goes from centred
                // (width/2 - w/2) at k = 0 to the right slot (width - w/3) at k = 1.
                Bitmap concreteGame = pics.get(translateGameEnum(main.getSelectedGame()));
                Game.getCanvas(canvas).drawBitmap(createProtectedScaledBitmap(
                        concreteGame,
                        Math.round((concreteGame.getWidth() / expMultiple * getAnimationK()) + (concreteGame.getWidth() * (1f - getAnimationK()))),
                        Math.round((concreteGame.getHeight() / expMultiple * getAnimationK()) + (concreteGame.getHeight() * (1f - getAnimationK())))),
                        Math.round((width / 2 - concreteGame.getWidth() / 2) * (1f - getAnimationK()) + (width - concreteGame.getWidth() / expMultiple) * getAnimationK()),
                        Math.round((concreteGameStartY - (concreteGame.getHeight() * 5 / 8) * (1f - getAnimationK()))),
                        gamePaint);
            }
            ///////////////////////////////////////////////////////////
            //////////////////  output icon  //////////////////////////////
            if (direction.equals(AnimationDirectionEnum.FORWARD))
            {
                // Forward, the right neighbour grows from a third to full size; its x starts at
                // width/2 + w/2 and slides left by one icon width to the centred width/2 - w/2,
                // and its top rises to 5/8 of its height above the line.
                if (main.getGamesList().indexOf(main.getSelectedGame()) < main.getGamesList().size() - 1)
                {
                    Bitmap postConcreteGameS = pics.get(translateGameEnum(main.getGamesList().get(main.getGamesList().indexOf(main.selectedGame) + 1)));
                    Game.getCanvas(canvas).drawBitmap(
                            createProtectedScaledBitmap(postConcreteGameS,
                            Math.round(postConcreteGameS.getWidth() / expMultiple + (getAnimationK() * postConcreteGameS.getWidth() * 2) / expMultiple),
                            Math.round(postConcreteGameS.getHeight() / expMultiple + (getAnimationK() * postConcreteGameS.getHeight() * 2) / expMultiple)),
                    (width / 2 + postConcreteGameS.getWidth() / 2) - Math.round((getAnimationK() * postConcreteGameS.getWidth())),
                    (concreteGameStartY - (postConcreteGameS.getHeight() * 5 / 8) * getAnimationK()),
                            gamePaint);
                }
            }
            else if (direction.equals(AnimationDirectionEnum.BACKWARD))
            {
                // Backward, the right neighbour shrinks from a third to zero while drifting right
                // and down by half its size, starting just right of the centred icon.
                if (main.getGamesList().indexOf(main.getSelectedGame()) < main.getGamesList().size() - 1)
                {
                    Bitmap postConcreteGameS = pics.get(translateGameEnum(main.getGamesList().get(main.getGamesList().indexOf(main.selectedGame) + 1)));
                    Game.getCanvas(canvas).drawBitmap(
                            createProtectedScaledBitmap(postConcreteGameS,
                            Math.round((1f - getAnimationK()) * postConcreteGameS.getWidth() / expMultiple),
                            Math.round((1f - getAnimationK()) * postConcreteGameS.getHeight() / expMultiple)),
                    (width / 2 + getIconSizes().getX() / 2) + Math.round((getAnimationK() * postConcreteGameS.getWidth()) / 2),
                    concreteGameStartY + Math.round((getAnimationK() * postConcreteGameS.getHeight()) / 2),
                            gamePaint);
                }
            }
            ///////////////////////////////////////////////////////////
            /////// second output icons and inputs///////////////////////
            if (direction.equals(AnimationDirectionEnum.FORWARD) && main.getGamesList().indexOf(main.getSelectedGame()) < main.getGamesList().size() - 2)
            {
                Bitmap postPostConcreteGameS = pics.get(translateGameEnum(main.getGamesList().get(main.getGamesList().indexOf(main.selectedGame) + 2)));
                Game.getCanvas(canvas).drawBitmap(createProtectedScaledBitmap(
                        postPostConcreteGameS,
                        Math.round(getAnimationK() * postPostConcreteGameS.getWidth() / expMultiple),
                        Math.round(getAnimationK() * postPostConcreteGameS.getHeight() / expMultiple
                )),
                        width - postPostConcreteGameS.getWidth() / expMultiple + Math.round((1f - getAnimationK()) * postPostConcreteGameS.getWidth() / expMultiple),
                        Math.round((1f - getAnimationK()) * postPostConcreteGameS.getHeight() / 2) + concreteGameStartY,
                        gamePaint
                );
            }
            // Backward, the game two places back grows from zero to a third at x = 0, its top
            // rising from line + h/3 to the line, filling the left neighbour slot.
            if (direction.equals(AnimationDirectionEnum.BACKWARD) && main.getGamesList().indexOf(main.getSelectedGame()) > 1)
            {
                Bitmap prePrePic = pics.get(translateGameEnum(main.getGamesList().get(main.getGamesList().indexOf(main.selectedGame) - 2)));
                Game.getCanvas(canvas).drawBitmap(
                        createProtectedScaledBitmap(prePrePic,
                            Math.round(getAnimationK() * prePrePic.getWidth() / expMultiple),
                            Math.round(getAnimationK() * prePrePic.getHeight() / expMultiple)
                        ),
                        0,
                        concreteGameStartY + Math.round((1f - getAnimationK()) * prePrePic.getHeight() / expMultiple),
                        gamePaint
                        );
            }
            ///////////////////////////////////////////////////////////
        }
        long msNow = System.currentTimeMillis();
    }

    /**
     * Draws the buy dialog: black at alpha 127 dims the screen, then a white panel spans
     * 1/20..19/20 of the width and 1/5..4/5 of the height, with No and Yes buttons splitting its
     * bottom band 13/20..4/5 at the middle. A pressed button uses a default Paint, which fills
     * opaque black. The Yes label is drawn only when canBuy() is true.
     */
    public void drawBuyingGame(Canvas canvas) {
        Paint visibleAlphaPaint = new Paint();
        visibleAlphaPaint.setColor(Color.BLACK);
        visibleAlphaPaint.setAlpha(127);
        Game.getCanvas(canvas).drawRect(0, 0, width, height, visibleAlphaPaint);

        Paint whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        Game.getCanvas(canvas).drawRect(width / 20, height / 5, width * 19 / 20, height * 4 / 5, whitePaint);

        Paint blackLinePaint = new Paint();
        blackLinePaint.setColor(Color.BLACK);
        blackLinePaint.setStyle(Paint.Style.STROKE);
        blackLinePaint.setStrokeWidth(1);
        Game.getCanvas(canvas).drawRect(width / 20, height / 5, width * 19 / 20, height * 4 / 5, blackLinePaint);

        if (tappedOnNoButton) {
            Paint noPaint = new Paint();
            Game.getCanvas(canvas).drawRect(width / 20, height * 13 / 20, width * 10 / 20, height * 4 / 5, noPaint);
        } else
            Game.getCanvas(canvas).drawRect(width / 20, height * 13 / 20, width * 10 / 20, height * 4 / 5, blackLinePaint);

        if (tappedOnYesButton) {
            Paint yesPaint = new Paint();
            Game.getCanvas(canvas).drawRect(width * 10 / 20, height * 13 / 20, width * 19 / 20, height * 4 / 5, yesPaint);
        } else
            Game.getCanvas(canvas).drawRect(width * 10 / 20, height * 13 / 20, width * 19 / 20, height * 4 / 5, blackLinePaint);

        drawBuyingText(canvas);

        Paint yesAndNoPaint = new Paint();
        StringUtilities.setTextSize(yesAndNoPaint, width / 17);
        yesAndNoPaint.setTypeface(font);

        // White text on the black pressed fill; the colour goes back to black afterwards so the
        // Yes label starts from black.
        if (tappedOnNoButton)
            yesAndNoPaint.setColor(Color.WHITE);
        String noString = context.getString(R.string.no);
        // 11/40 of the width is the middle of the No button (1/20 to 10/20); 13/20 + 3/40 = 29/40
        // of the height is the middle of the button band.
        Game.getCanvas(canvas).drawText(noString, (width * 11 / 40) - yesAndNoPaint.measureText(noString) / 2, Math.round(height * 13 / 20) + height * 3 / 40 + StringUtilities.getTextHeight(noString, yesAndNoPaint) / 2, yesAndNoPaint);
        yesAndNoPaint.setColor(Color.BLACK);

        if (canBuy())
        {
            if (tappedOnYesButton)
                yesAndNoPaint.setColor(Color.WHITE);
            String yesString = context.getString(R.string.yes);
            // 29/40 of the width is the middle of the Yes button (10/20 to 19/20).
            Game.getCanvas(canvas).drawText(yesString, (width * 29 / 40) - yesAndNoPaint.measureText(yesString) / 2, Math.round(height * 13 / 20) + height * 3 / 40 + StringUtilities.getTextHeight(yesString, yesAndNoPaint) / 2, yesAndNoPaint);
            yesAndNoPaint.setColor(Color.BLACK);
        }
    }

    /**
     * True only for chests or king when money covers its price, e.g. 500 against a price of 300;
     * other games give false.
     */
    public boolean canBuy() {
        return (main.selectedGame.equals(Main.GameEnum.CHESTS) && gamerMoney >= main.dbLink.getChestsCost() || (main.selectedGame.equals(Main.GameEnum.KING) && gamerMoney >= main.dbLink.getKingCost()));
    }

    /**
     * Builds the question from the prefix, game name, suffix, a space, the price and "?"; a game
     * other than chests or king gives an empty name and price 0.
     */
    public String getBuyingText() {
        String gameName = "";
        int price = 0;
        if (main.getSelectedGame().equals(Main.GameEnum.CHESTS)) {
            gameName = context.getResources().getString(R.string.chests);
            price = main.dbLink.getChestsCost();
        } else if (main.getSelectedGame().equals(Main.GameEnum.KING)) {
            gameName = context.getResources().getString(R.string.king);
            price = main.dbLink.getKingCost();
        }
        return context.getResources().getString(R.string.main_buy_pre) + gameName + context.getResources().getString(R.string.main_buy_post) + " " + price + "?";
    }

    /**
     * Fits the question into the panel. The usable width is 18/20 - 1/10 = 8/10 of the screen,
     * e.g. 576 px at width 720. Short text goes on one line at x = width/10, baseline 2/5 of the
     * height. Longer text shrinks the font and wraps words greedily into at most parts lines
     * centred around 2/5 of the height.
     */
    public void drawBuyingText(Canvas canvas) {
        int textWidth = width * 18 / 20 - width / 10;

        Paint textPaint = new Paint();
        StringUtilities.setTextSize(textPaint, width / 17);
        textPaint.setTypeface(font);
        String text = getBuyingText();
        float len = textPaint.measureText(text);
        if (len < textWidth) {
            Game.getCanvas(canvas).drawText(text, width / 10, Math.round(height * 2 / 5), textPaint);
        }
        else {
            int parts = 5;

            // Space for lines is 3/5 of the height minus the button band height 3/20, i.e. 9/20 of
            // the height: 450 px at height 1000.
            int nowH = height * 3 / 5 - ((height * 4 / 5 - height * 13 / 20));
            Rect bnds;
            // Shrinks one size step at a time until the whole text would fit in parts lines; parts
            // is recomputed as the space divided by the height of the first character's bounds.
            while (len > textWidth * parts) {
                textPaint.setTextSize(textPaint.getTextSize() - 1);
                len = textPaint.measureText(text);
                bnds = new Rect();
                textPaint.getTextBounds(text, 0, 1, bnds);
                parts = nowH / bnds.height();
            }
            List<String> words = new ArrayList<String>();
            for (String s : text.split(" ")) {
                // Also shrinks while any single word is wider than a line, since a word is never
                // split.
                while (textPaint.measureText(s) > textWidth) {
                    textPaint.setTextSize(textPaint.getTextSize() - 1);
                    bnds = new Rect();
                    textPaint.getTextBounds(text, 0, 1, bnds);
                    parts = nowH / bnds.height();
                }
                words.add(s);
            }

            List<String> lines = new ArrayList<String>();
            // Greedy fill: each line takes the next word and keeps adding words while the joined
            // text still fits; words left after parts lines are not drawn.
            for (int i = 0; i < parts; i++) {
                if (words.size() > 0) {
                    lines.add(words.get(0));
                    words.remove(0);
                    boolean canAddWord = true;
                    while (canAddWord && words.size() > 0) {
                        if (textPaint.measureText(lines.get(i) + " " + words.get(0)) > textWidth)
                            canAddWord = false;
                        else {
                            lines.set(i, lines.get(i) + " " + words.get(0));
                            words.remove(0);
                        }
                    }
                }
            }

            Rect r = new Rect();
            textPaint.getTextBounds(text, 0, 1, r);
            textPaint.setTypeface(font);
            for (int i = 0; i < lines.size(); i++) {
                // Lines are centred in the text area and spaced 1.5 times the first character's
                // height; row offset i - round((n - 0.1)/2) puts 3 lines at -1, 0, 1, 2 lines at
                // -1, 0 and 4 lines at -2..1 relative to 2/5 of the height.
                Game.getCanvas(canvas).drawText(lines.get(i), (width / 10) + (textWidth - textPaint.measureText(lines.get(i))) / 2, Math.round(height * 2 / 5) + (i - Math.round(((double) lines.size() - 0.1) / 2)) * Math.round(r.height() * 1.5), textPaint);
            }
        }
    }

    /**
     * Shows lives only for playable games: durak, pyramid, and chests or king whose flag is 2. The
     * lives row is centred at width/2 and 6/8 of the height plus 1.125 suit heights. A refill
     * timer box sits at 4/5 of the width, reaching 2/3 of the timer text width to each side and
     * from a quarter heart height above to 5/4 of it below that row.
     */
    public void drawLifes(Canvas canvas) {
        if ((main.selectedGame.equals(Main.GameEnum.CHESTS) && isChestsBuyed == 2) || (main.selectedGame.equals(Main.GameEnum.KING) && isKingBuyed == 2) || main.selectedGame.equals(Main.GameEnum.DURAK) || main.selectedGame.equals(Main.GameEnum.PYRAMID)) {
            lifesSubdrawer.drawLifes(canvas, getGameLifesBySelectedGame(), new Coords(width / 2, (int) Math.round(height * 6 / 8 + cardSubDrawer.getSuitSizes().getY() * 2 - cardSubDrawer.getSuitSizes().getY() * 0.875)), main.dbLink.isUnlimitedLifesBuyed(main.selectedGame));
            // The timer is hidden during loading; getTimerBySelectedGame may also ask the database
            // to grant lives.
            if (isTimerNecessary() && !main.loading) {
                String timer = getTimerBySelectedGame();
                Game.getCanvas(canvas).drawRect(width * 4 / 5 - lifesSubdrawer.lifesNumberPaint.measureText(timer) * 2f / 3f, Math.round(height * 6 / 8 + cardSubDrawer.getSuitSizes().getY() * 2 - cardSubDrawer.getSuitSizes().getY() * 0.875) - pics.get(BLACK_HEART_SIGN).getHeight() / 4, width * 4 / 5 + lifesSubdrawer.lifesNumberPaint.measureText(timer) * 2f / 3f, Math.round(height * 6 / 8 + cardSubDrawer.getSuitSizes().getY() * 2 - cardSubDrawer.getSuitSizes().getY() * 0.875) + pics.get(BLACK_HEART_SIGN).getHeight() * 5 / 4, lifesSubdrawer.whitePaint);
                Game.getCanvas(canvas).drawRect(width * 4 / 5 - lifesSubdrawer.lifesNumberPaint.measureText(timer) * 2f / 3f, Math.round(height * 6 / 8 + cardSubDrawer.getSuitSizes().getY() * 2 - cardSubDrawer.getSuitSizes().getY() * 0.875) - pics.get(BLACK_HEART_SIGN).getHeight() / 4, width * 4 / 5 + lifesSubdrawer.lifesNumberPaint.measureText(timer) * 2f / 3f, Math.round(height * 6 / 8 + cardSubDrawer.getSuitSizes().getY() * 2 - cardSubDrawer.getSuitSizes().getY() * 0.875) + pics.get(BLACK_HEART_SIGN).getHeight() * 5 / 4, lifesSubdrawer.lifesNumberStrokePaint);
                Game.getCanvas(canvas).drawText(timer, width * 4 / 5 - lifesSubdrawer.lifesNumberPaint.measureText(timer) / 2, Math.round(height * 6 / 8 + cardSubDrawer.getSuitSizes().getY() * 2 - cardSubDrawer.getSuitSizes().getY() * 0.875) + pics.get(BLACK_HEART_SIGN).getHeight() / 2 + StringUtilities.getTextHeight(String.valueOf(getGameLifesBySelectedGame()), lifesSubdrawer.lifesNumberPaint) / 2, lifesSubdrawer.lifesNumberPaint);
                Game.getCanvas(canvas).drawText(timer, width * 4 / 5 - lifesSubdrawer.lifesNumberPaint.measureText(timer) / 2, Math.round(height * 6 / 8 + cardSubDrawer.getSuitSizes().getY() * 2 - cardSubDrawer.getSuitSizes().getY() * 0.875) + pics.get(BLACK_HEART_SIGN).getHeight() / 2 + StringUtilities.getTextHeight(String.valueOf(getGameLifesBySelectedGame()), lifesSubdrawer.lifesNumberPaint) / 2, lifesSubdrawer.lifesNumberStrokePaint);
            }
        }
    }

    /**
     * A size of 0, which the animations produce at the ends of a shrink or when a third of a small
     * picture rounds down, becomes 1 px before scaling.
     */
    public static Bitmap createProtectedScaledBitmap(Bitmap original, int width, int height) {
        return Drawer.scaleBitmap(original, width == 0 ? 1 : width, height == 0 ? 1 : height, false);
    }

    /**
     * Signed animation progress: -k backward, +k forward and 0 when idle.
     */
    public float getDirectionK() {
        return (direction.equals(AnimationDirectionEnum.BACKWARD) ? -getAnimationK() : (direction.equals(AnimationDirectionEnum.FORWARD) ? getAnimationK() : 0f));
    }

    /**
     * Top-left of an icon centred horizontally with 5/8 of its height above half the screen
     * height; the durak picture stands for every game icon, since all four are requested at the
     * same size.
     */
    public Coords getGameIconCoords() {
        return new Coords(Math.round(width / 2 - pics.get(DURAK_PIC).getWidth() / 2), Math.round(height / 2 - pics.get(DURAK_PIC).getHeight() * 5 / 8));
    }

    public Coords getIconSizes() {
        return new Coords(Math.round(pics.get(DURAK_PIC).getWidth()), Math.round(pics.get(DURAK_PIC).getHeight()));
    }


    /**
     * Plays the change sound and starts a timed move; the caller must ensure a game exists in that
     * direction, because endAnimation indexes the list by one step.
     */
    public void startAnimation(AnimationDirectionEnum direction) {
        main.soundPleer.play(SoundPleer.SoundEnum.CHANGE);
        startAnimationMoment = System.currentTimeMillis();
        this.direction = direction;
    }

    /**
     * Progress of the carousel move: elapsed time over TimeConsts.MAIN_ANIMATION_ANIMATION, capped
     * at 1. Exactly 0 is lifted to 0.001. With startAnimationMoment at 0 the elapsed time is the
     * whole clock, so an idle carousel reads 1.
     */
    public float getAnimationK() {
        float newKoef = (float) (System.currentTimeMillis() - startAnimationMoment) / (float) TimeConsts.MAIN_ANIMATION_ANIMATION;
        if (newKoef > 1f)
            newKoef = 1f;
        if (newKoef == 0)
            newKoef = 0.001f;
        return newKoef;
    }

    /**
     * Same ratio for the loading fade, measured from main.startLoadingMoment and capped at 1 with
     * no lower floor; draw uses it as the alpha of a white overlay, so 0.5 gives round(127.5) =
     * 128.
     */
    public float getLoadingK() {
        float newKoef = (float) (System.currentTimeMillis() - main.startLoadingMoment) / (float) TimeConsts.MAIN_LOADING_ANIMATION;
        if (newKoef > 1f)
            newKoef = 1f;
        return newKoef;
    }

    /**
     * Steps the selection by +1 forward or -1 backward and returns to idle. Because idle progress
     * reads 1, draw calls this on every idle frame; delta is then 0 and the selection stays.
     */
    public void endAnimation() {
        startAnimationMoment = 0;
        int delta = 0;
        if (direction.equals(AnimationDirectionEnum.FORWARD))
            delta = 1;
        else if (direction.equals(AnimationDirectionEnum.BACKWARD))
            delta = -1;
        main.selectedGame = main.getGamesList().get(main.getGamesList().indexOf(main.getSelectedGame()) + delta);
        direction = AnimationDirectionEnum.NONE;
    }

    /**
     * Maps a game to its key in pics; any value other than the four games throws a
     * RuntimeException.
     */
    public String translateGameEnum(Main.GameEnum gameEnum) {
        String result = null;
        if (gameEnum.equals(Main.GameEnum.DURAK))
            result = DURAK_PIC;
        else if (gameEnum.equals(Main.GameEnum.PYRAMID))
            result = PYRAMID_PIC;
        else if (gameEnum.equals(Main.GameEnum.CHESTS))
            result = CHESTS_PIC;
        else if (gameEnum.equals(Main.GameEnum.KING))
            result = KING_PIC;
        else
            throw new RuntimeException("Неизвестный gameEnum " + gameEnum);
        return result;
    }

    /**
     * Created on first call, so every caller shares one beat source.
     */
    public BeatGenerator getBeatGenerator()
    {
        if (beatGenerator == null)
            beatGenerator = new BeatGenerator(100);

        return beatGenerator;
    }

    public float getCaptionK() {
        return (float) getBeatGenerator().getBeatKoef();
    }

    /**
     * Frees every picture in pics and the helper drawers that exist; nothing here may be drawn
     * afterwards until loadBitmaps runs again.
     */
    public void recycle() {
        for (String s : pics.keySet())
            subRecycle(pics.get(s));

        if (cardSubDrawer != null)
            cardSubDrawer.recycle();
        if (moneySubdrawer != null)
            moneySubdrawer.recycle();
        if (lifesSubdrawer != null)
            lifesSubdrawer.recycle();

    }

    /**
     * Skips null and already recycled bitmaps, so calling recycle() twice does no harm.
     */
    public void subRecycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    /**
     * Draws the still caption of the selected game at 5/16 of the height, centred. The size starts
     * at width/15 + width/50*k, then grows in steps of 2 until the text is at least height/12 tall
     * and shrinks in steps of 2 until it fits the width. Playable games are red; a locked king is
     * light grey (222) and other non-playable cases dark grey (84).
     */
    public void justDrawCaption(Canvas canvas, String caption, float k)
    {
        int minTextSize = width / 15;
        int textDSize = width / 50;

        int textPart = width / 200;

        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Drawer.getRedColor());
        StringUtilities.setTextSize(textPaint, minTextSize + textDSize * k);
        textPaint.setTypeface(font);

        while (StringUtilities.getTextHeight(caption, textPaint) < height / 12)
            textPaint.setTextSize(textPaint.getTextSize() + 2);
        while (textPaint.measureText(caption) > width)
            textPaint.setTextSize(textPaint.getTextSize() - 2);

        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setTextSize(textPaint.getTextSize());
        strokePaint.setTypeface(font);

        Coords drawingCoords = new Coords(Math.round(width / 2 - textPaint.measureText(caption) / 2), height * 5 / 16);

        if (!((main.selectedGame.equals(Main.GameEnum.CHESTS) && isChestsBuyed == 2) || (main.selectedGame.equals(Main.GameEnum.KING) && isKingBuyed == 2) || main.selectedGame.equals(Main.GameEnum.DURAK) || main.selectedGame.equals(Main.GameEnum.PYRAMID))) {
            if (main.selectedGame.equals(Main.GameEnum.KING) && isKingBuyed == 1)
                textPaint.setColor(Color.rgb(222, 222, 222));
            else
                textPaint.setColor(Color.rgb(84, 84, 84));
        }

        Game.getCanvas(canvas).drawText(caption, drawingCoords.getX(), drawingCoords.getY(), textPaint);
        Game.getCanvas(canvas).drawText(caption, drawingCoords.getX(), drawingCoords.getY(), strokePaint);
    }

    /**
     * Draws one caption of a game change with k as the caption's own progress: the incoming
     * caption uses k and grows, the outgoing one uses 1 - k and shrinks, both at size width/15 *
     * k. Forward, the new caption slides from x = width to the centre while the old one slides
     * from the centre to x = 0; backward, the new one comes from x = 0 and the old one leaves
     * towards x = width.
     */
    public void drawCaption(Canvas canvas, String caption, boolean isNew)
    {
        int strokeWidth = 1;
        float k;
        if (isNew)
            k = getAnimationK();
        else
            k = 1f - getAnimationK();

        int minTextSize = width / 15;

        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Drawer.getRedColor());
        StringUtilities.setTextSize(textPaint, minTextSize * k);
        textPaint.setTypeface(font);

        while (textPaint.measureText(caption) > width)
            textPaint.setTextSize(textPaint.getTextSize() - 2);

        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setTextSize(textPaint.getTextSize());
        strokePaint.setTypeface(font);

        Coords drawingCoords = new Coords();

        if (direction.equals(AnimationDirectionEnum.FORWARD)) {
            if (isNew) {
                drawingCoords = new Coords(Math.round(width * (1f - k) + (width / 2 - textPaint.measureText(caption) / 2) * k), height  * 5 / 16);
            }
            else {
                drawingCoords = new Coords(Math.round((width / 2 - textPaint.measureText(caption) / 2) * k), height  * 5 / 16);
            }
        }
        else {
            if (isNew) {
                drawingCoords = new Coords(Math.round((width / 2 - textPaint.measureText(caption) / 2) * k), height  * 5 / 16);
            }
            else {
                drawingCoords = new Coords(Math.round((width / 2 - textPaint.measureText(caption) / 2) * k + width * (1f - k)), height  * 5 / 16);
            }
        }

        Game.getCanvas(canvas).drawText(caption, drawingCoords.getX(), drawingCoords.getY(), textPaint);
        Game.getCanvas(canvas).drawText(caption, drawingCoords.getX(), drawingCoords.getY(), strokePaint);

    }

    /**
     * Returns the localized game name, or "" for any other value.
     */
    public String getCaptionByGame(Main.GameEnum game) {
        String result = "";
        if (game.equals(Main.GameEnum.DURAK))
            result = main.getContext().getResources().getString(R.string.durak);
        else if (game.equals(Main.GameEnum.PYRAMID))
            result = main.getContext().getResources().getString(R.string.pyramid);
        else if (game.equals(Main.GameEnum.CHESTS))
            result = main.getContext().getResources().getString(R.string.chests);
        else if (game.equals(Main.GameEnum.KING))
            result = main.getContext().getResources().getString(R.string.king);
        return result;
    }

    /**
     * Idle, the selected caption pulses with k = height/250, e.g. 4 at height 1000. While
     * animating, selectedGame still names the old game until endAnimation, so the incoming caption
     * is its neighbour at index ±1.
     */
    public void drawGameCaption(Canvas canvas) {
        if (direction.equals(AnimationDirectionEnum.NONE))
            justDrawCaption(canvas, getCaptionByGame(main.selectedGame), height / 250);
        else {
            if (direction.equals(AnimationDirectionEnum.FORWARD)) {
                drawCaption(canvas, getCaptionByGame(main.selectedGame), false);
                drawCaption(canvas, getCaptionByGame(main.getGamesList().get(main.getGamesList().indexOf(main.selectedGame) + 1)), true);
            }
            else {
                drawCaption(canvas, getCaptionByGame(main.selectedGame), false);
                drawCaption(canvas, getCaptionByGame(main.getGamesList().get(main.getGamesList().indexOf(main.selectedGame) - 1)), true);
            }
        }
    }

    /**
     * Draws the two blue triangles with black outlines: each tip touches a screen edge at 12/30 of
     * the height and each base sits 3/20 in from that edge, spanning 11/30..13/30. The base moves
     * inward and lengthens by up to width/30 and height/30 as (1 - beat) grows. The left arrow
     * needs a previous game; the right one needs an index below 3.
     */
    public void drawArrows(Canvas canvas) {
        Path rightArrow = new Path();
        rightArrow.moveTo(width, height * 12 / 30);
        // width/30 is integer division before the float multiply: width 600 gives 510 - 20*(1 -
        // beat).
        rightArrow.lineTo(width * 17 / 20 - (width / 30 * (1f - (float) getBeatGenerator().getBeatKoef())), height * 11 / 30 - (height / 30 * (1f - (float) getBeatGenerator().getBeatKoef())));
        rightArrow.lineTo(width * 17 / 20 - (width / 30 * (1f - (float) getBeatGenerator().getBeatKoef())), height * 13 / 30 + (height / 30 * (1f - (float) getBeatGenerator().getBeatKoef())));
        rightArrow.lineTo(width, height * 12 / 30);
        rightArrow.close();

        Path leftArrow = new Path();
        leftArrow.moveTo(0, height * 12 / 30);
        leftArrow.lineTo(width * 3 / 20 + (width / 30 * (1f - (float) getBeatGenerator().getBeatKoef())), height * 11 / 30 - (height / 30 * (1f - (float) getBeatGenerator().getBeatKoef())));
        leftArrow.lineTo(width * 3 / 20 + (width / 30 * (1f - (float) getBeatGenerator().getBeatKoef())), height * 13 / 30 + (height / 30 * (1f - (float) getBeatGenerator().getBeatKoef())));
        leftArrow.lineTo(0, height * 12 / 30);
        leftArrow.close();

        Paint paint = new Paint();
        paint.setColor(Drawer.getBlueColor());
        Paint blackStrokePaint = new Paint();
        blackStrokePaint.setStyle(Paint.Style.STROKE);
        blackStrokePaint.setStrokeWidth(1);
        blackStrokePaint.setColor(Color.BLACK);

        if (main.getGamesList().indexOf(main.getSelectedGame()) > 0) {
            Game.getCanvas(canvas).drawPath(leftArrow, paint);
            Game.getCanvas(canvas).drawPath(leftArrow, blackStrokePaint);
        }
        if (main.getGamesList().indexOf(main.getSelectedGame()) < 3) {
            Game.getCanvas(canvas).drawPath(rightArrow, paint);
            Game.getCanvas(canvas).drawPath(rightArrow, blackStrokePaint);
        }
    }

    public void drawPyramid(Canvas canvas) {
    }

    /**
     * Top-left that centres the sound/music plate at (width/8, 19/20 of the height);
     * getSoundCoords uses 17/20 instead.
     */
    public Coords getMusicCoords() {
        Bitmap smPic = pics.get(SM_PLATE);
        return new Coords(width / 8 - smPic.getWidth() / 2, height * 19 / 20 - smPic.getHeight() / 2);
    }

    public Coords getSoundCoords() {
        Bitmap smPic = pics.get(SM_PLATE);
        return new Coords(width / 8 - smPic.getWidth() / 2, height * 17 / 20 - smPic.getHeight() / 2);
    }

    /**
     * Size of the sound/music plate, which shares the quarter icon size of the other plate
     * pictures.
     */
    public Coords getSMSizes() {
        Bitmap smPic = pics.get(SM_PLATE);
        return new Coords(smPic.getWidth(), smPic.getHeight());
    }

    /**
     * Paints one frame in layer order, each layer covering the ones before it. A
     * NullPointerException or IndexOutOfBoundsException aborts the rest of the frame and is logged
     * instead of escaping to the caller.
     */
    public void draw(Canvas canvas)
    {
        drawingNow = true;
        if (!this.stopDrawing && canvas != null)
        {
            try {
                startOnDraw = System.currentTimeMillis();
                drawWallpaper(canvas);
                // Light rays are centred on the middle of the screen.
                lightRaysSubDrawer.drawRays(canvas, new Coords(width / 2, height / 2));
                drawMainSign(canvas);
                // Money is right-aligned at 49/50 of the width, a twelfth of the height down.
                moneySubdrawer.drawFromRightMoney(canvas, String.valueOf(gamerMoney), new Coords(width * 49 / 50, height / 12));
                drawGameMenu(canvas);
                drawGameCaption(canvas);
                if (direction.equals(AnimationDirectionEnum.NONE))
                    drawArrows(canvas);
                drawTechMenu(canvas);
                if (buyGame)
                    drawBuyingGame(canvas);
                printProfileValues();
                // Runs after the frame is drawn, so the final k = 1 frame shows the finished
                // layout before the selection moves.
                if (getAnimationK() == 1f) {
                    endAnimation();
                }
                if (main.loading)
                {
                    // The white fade grows from transparent to opaque during loading; what is
                    // drawn after it stays visible on top. Loading a game redraws its icon, lives
                    // and caption; loading another screen redraws the pressed round button in its
                    // usual place.
                    Game.getCanvas(canvas).drawColor(Color.argb(Math.round(255 * getLoadingK()), 255, 255, 255));
                    if (main.loadingEnum == Main.AdditionalScreensEnum.NONE)
                    {
                        Bitmap concreteGame = pics.get(translateGameEnum(main.getSelectedGame()));
                        Game.getCanvas(canvas).drawBitmap(concreteGame, Math.round(width / 2 - concreteGame.getWidth() / 2), Math.round(height * 16 / 30 - concreteGame.getHeight() * 5 / 8), new Paint());
                        drawLifes(canvas);
                        drawGameCaption(canvas);
                    }
                    else
                    {
                        Paint buttonOuterColor = new Paint();
                        buttonOuterColor.setColor(Color.WHITE);
                        Paint buttonOuterStroke = new Paint();
                        buttonOuterStroke.setColor(Color.BLACK);
                        buttonOuterStroke.setStyle(Paint.Style.STROKE);
                        buttonOuterStroke.setStrokeWidth(1);
                        int circleY = height * 37 / 40;
                        int circleR = Math.round(width / 11f);
                        // Button centres are width/7 plus 0, 5/21, 10/21 and 15/21 of the width
                        // for shop, stats, settings and info; width 630 gives 90, 240, 390 and
                        // 540.
                        if (main.loadingEnum == Main.AdditionalScreensEnum.SHOP)
                            drawShop(canvas, width / 7, circleY, circleR, buttonOuterColor, buttonOuterStroke);
                        else if (main.loadingEnum == Main.AdditionalScreensEnum.STATS)
                            drawStats(canvas, (width / 7) + (width * 5 / 21), circleY, circleR, buttonOuterColor, buttonOuterStroke);
                        else if (main.loadingEnum == Main.AdditionalScreensEnum.INFO)
                            drawInfo(canvas, (width / 7) + (width * 15 / 21), circleY, circleR, buttonOuterColor, buttonOuterStroke);
                        else if (main.loadingEnum == Main.AdditionalScreensEnum.SETTINGS)
                            drawSettings(canvas, (width / 7) + (width * 10 / 21), circleY, circleR, buttonOuterColor, buttonOuterStroke);
                    }
                }
                if (showDurakVariations)
                    drawDurakVariations(canvas);

                if (showExitDialog) {
                    dialogSubDrawer.drawDialog(canvas, null, context.getResources().getString(R.string.exit_from_main), true, true);
                }
            }
            catch (NullPointerException exc) {
                Log.e("cardello", "NullPointerException");
                exc.printStackTrace();
            }
            catch (IndexOutOfBoundsException exc) {
                Log.e("cardello", "IndexOutOfBoundsException");
                exc.printStackTrace();
            }
        }
        else {
            Log.e("cardello", "canvas == null " + (canvas == null));
        }
        drawingNow = false;
    }

    /**
     * Draws the durak variant picker: a white outlined panel over 1/20..19/20 of the width and
     * 1/10..9/10 of the height, a caption whose baseline is two text heights below the panel top,
     * and two option boxes spanning width/9..8/9. The highlighted option is filled black with
     * white text; the other is outlined with black text.
     */
    public void drawDurakVariations(Canvas canvas) {
        Paint bkgPaint = new Paint();
        bkgPaint.setStyle(Paint.Style.FILL);
        bkgPaint.setColor(Color.WHITE);
        Game.getCanvas(canvas).drawRect(width / 20, height / 10, width * 19 / 20, height * 9 / 10, bkgPaint);
        Paint bkgStrokePaint = new Paint();
        bkgStrokePaint.setStyle(Paint.Style.STROKE);
        bkgStrokePaint.setStrokeWidth(1);
        bkgStrokePaint.setColor(Color.BLACK);
        Game.getCanvas(canvas).drawRect(width / 20, height / 10, width * 19 / 20, height * 9 / 10, bkgStrokePaint);

        Paint captionPaint = new Paint();
        captionPaint.setTypeface(font);
        captionPaint.setColor(Color.BLACK);
        StringUtilities.setTextSize(captionPaint, (width / 12));
        String caption = context.getString(R.string.durak_variation_caption);
        Game.getCanvas(canvas).drawText(caption, width / 2 - captionPaint.measureText(caption) / 2, (height / 10) + StringUtilities.getTextHeight(caption, captionPaint) * 2, captionPaint);

        if (tappedDurakVariant.equals(DurakVariantEnum.SIMPLE)) {
            Paint newBkgPaint = new Paint();
            newBkgPaint.setColor(Color.BLACK);
            // The simple option box spans 1.35/5..2.6/5 of the height around its text area.
            Game.getCanvas(canvas).drawRect(width / 9, Math.round(height * 1.35f / 5), width * 8 / 9, Math.round(height * 2.6f / 5), newBkgPaint);
            durakSimpleVariantScrollingText.setTextPaintColor(Color.WHITE);
            durakSimpleVariantScrollingText.draw(canvas);
        }
        else {
            Game.getCanvas(canvas).drawRect(width / 9, Math.round(height * 1.35f / 5), width * 8 / 9, Math.round(height * 2.6f / 5), bkgStrokePaint);
            durakSimpleVariantScrollingText.setTextPaintColor(Color.BLACK);
            durakSimpleVariantScrollingText.draw(canvas);
        }


        if (tappedDurakVariant.equals(DurakVariantEnum.MAIN)) {
            Paint newBkgPaint = new Paint();
            newBkgPaint.setColor(Color.BLACK);
            // The main option box spans 3.25/5..4.05/5 of the height.
            Game.getCanvas(canvas).drawRect(width / 9, Math.round(height * 3.25f / 5), width * 8 / 9, Math.round(height * 4.05f / 5), newBkgPaint);
            durakMainVariantScrollingText.setTextPaintColor(Color.WHITE);
            durakMainVariantScrollingText.draw(canvas);
        }
        else {
            Game.getCanvas(canvas).drawRect(width / 9, Math.round(height * 3.25f / 5), width * 8 / 9, Math.round(height * 4.05f / 5), bkgStrokePaint);
            durakMainVariantScrollingText.setTextPaintColor(Color.BLACK);
            durakMainVariantScrollingText.draw(canvas);
        }
    }

    /**
     * Only records the choice; the next draw shows it highlighted.
     */
    public void tapOnDurakVariant(DurakVariantEnum variantEnum) {
        tappedDurakVariant = variantEnum;
    }

    /**
     * Draws the shop button as a filled circle, its outline and a centred icon; when shop is the
     * tapped screen the icon and both paint colours are inverted. The colours are restored to
     * white and black at the end, because drawTechMenu passes the same Paint objects on to the
     * next button.
     */
    public void drawShop(Canvas canvas, int x, int y, int r, Paint buttonOuterColor, Paint buttonOuterStroke) {
        String catchedIco = SHOP_ICON;
        if (main.tappedOnAdditionalScreenEnum.equals(Main.AdditionalScreensEnum.SHOP)) {
            catchedIco = SHOP_ICON_INV;
            buttonOuterColor.setColor(Color.BLACK);
            buttonOuterStroke.setColor(Color.WHITE);
        }
        Game.getCanvas(canvas).drawCircle(x, y, r, buttonOuterColor);
        Game.getCanvas(canvas).drawCircle(x, y, r, buttonOuterStroke);
        // Centring uses the normal icon's size, which equals the inverted icon's, since both were
        // loaded at techIcoSize.
        Game.getCanvas(canvas).drawBitmap(pics.get(catchedIco), x - pics.get(SHOP_ICON).getWidth() / 2, y - pics.get(SHOP_ICON).getHeight() / 2, buttonOuterColor);
        buttonOuterColor.setColor(Color.WHITE);
        buttonOuterStroke.setColor(Color.BLACK);
    }

    /**
     * Stats button, following the same invert-then-restore rule as drawShop.
     */
    public void drawStats(Canvas canvas, int x, int y, int r, Paint buttonOuterColor, Paint buttonOuterStroke) {
        String catchedIco = STATS_ICON;
        if (main.tappedOnAdditionalScreenEnum.equals(Main.AdditionalScreensEnum.STATS)) {
            catchedIco = STATS_ICON_INV;
            buttonOuterColor.setColor(Color.BLACK);
            buttonOuterStroke.setColor(Color.WHITE);
        }
        Game.getCanvas(canvas).drawCircle(x, y, r, buttonOuterColor);
        Game.getCanvas(canvas).drawCircle(x, y, r, buttonOuterStroke);
        Game.getCanvas(canvas).drawBitmap(pics.get(catchedIco), x - pics.get(STATS_ICON).getWidth() / 2, y - pics.get(STATS_ICON).getHeight() / 2, buttonOuterColor);
        buttonOuterColor.setColor(Color.WHITE);
        buttonOuterStroke.setColor(Color.BLACK);
    }

    /**
     * Settings button, following the same invert-then-restore rule as drawShop.
     */
    public void drawSettings(Canvas canvas, int x, int y, int r, Paint buttonOuterColor, Paint buttonOuterStroke) {
        String catchedIco = SETTINGS_ICON;
        if (main.tappedOnAdditionalScreenEnum.equals(Main.AdditionalScreensEnum.SETTINGS)) {
            catchedIco = SETTINGS_ICON_INV;
            buttonOuterColor.setColor(Color.BLACK);
            buttonOuterStroke.setColor(Color.WHITE);
        }
        Game.getCanvas(canvas).drawCircle(x, y, r, buttonOuterColor);
        Game.getCanvas(canvas).drawCircle(x, y, r, buttonOuterStroke);
        Game.getCanvas(canvas).drawBitmap(pics.get(catchedIco), x - pics.get(SETTINGS_ICON).getWidth() / 2, y - pics.get(SETTINGS_ICON).getHeight() / 2, buttonOuterColor);
        buttonOuterColor.setColor(Color.WHITE);
        buttonOuterStroke.setColor(Color.BLACK);
    }

    /**
     * Info button, following the same invert-then-restore rule as drawShop.
     */
    public void drawInfo(Canvas canvas, int x, int y, int r, Paint buttonOuterColor, Paint buttonOuterStroke) {
        String catchedIco = INFO_ICON;
        if (main.tappedOnAdditionalScreenEnum.equals(Main.AdditionalScreensEnum.INFO)) {
            catchedIco = INFO_ICON_INV;
            buttonOuterColor.setColor(Color.BLACK);
            buttonOuterStroke.setColor(Color.WHITE);
        }
        Game.getCanvas(canvas).drawCircle(x, y, r, buttonOuterColor);
        Game.getCanvas(canvas).drawCircle(x, y, r, buttonOuterStroke);
        Game.getCanvas(canvas).drawBitmap(pics.get(catchedIco), x - pics.get(INFO_ICON).getWidth() / 2, y - pics.get(INFO_ICON).getHeight() / 2, buttonOuterColor);
        buttonOuterColor.setColor(Color.WHITE);
        buttonOuterStroke.setColor(Color.BLACK);
    }

    /**
     * Four round buttons in one row at 37/40 of the height with radius width/11; the two Paint
     * objects are shared, and each button restores them after use.
     */
    public void drawTechMenu(Canvas canvas) {
        Paint buttonOuterColor = new Paint();
        buttonOuterColor.setColor(Color.WHITE);
        Paint buttonOuterStroke = new Paint();
        buttonOuterStroke.setColor(Color.BLACK);
        buttonOuterStroke.setStyle(Paint.Style.STROKE);
        buttonOuterStroke.setStrokeWidth(1);
        int circleY = height * 37 / 40;
        int circleR = Math.round(width / 11f);

        drawShop(canvas, width / 7, circleY, circleR, buttonOuterColor, buttonOuterStroke);
        drawStats(canvas, (width / 7) + (width * 5 / 21), circleY, circleR, buttonOuterColor, buttonOuterStroke);
        drawSettings(canvas, (width / 7) + (width * 10 / 21), circleY, circleR, buttonOuterColor, buttonOuterStroke);
        drawInfo(canvas, (width / 7) + (width * 15 / 21), circleY, circleR, buttonOuterColor, buttonOuterStroke);
    }

    /**
     * Exit dialog whose Yes plays the exit sound and then calls kill_me on the context from
     * main.getContext(), whose No only hides the dialog, and whose OK does nothing.
     */
    public class MainExitDialogSD extends DialogSubDrawer {
        public MainExitDialogSD(Context context, int width, int height, SoundPleer soundPleer) {
            super (context, width, height, soundPleer);
        }

        @Override
        public void yes() {
            MainDrawer.this.main.soundPleer.play(SoundPleer.SoundEnum.EXIT);
            MainDrawer.this.main.getContext().kill_me();
        }

        @Override
        public void no() {
            MainDrawer.this.showExitDialog = false;
        }

        @Override
        public void ok() {
        }
    }

    /**
     * Decodes the resource at a reduced sample size close to the target, then scales it to exactly
     * x by y pixels; callers keep only getBitmap().
     */
    private BitmapDrawable loadAndRescale(int res, int x, int y) {
        Bitmap notScaledBitmap = decodeSampledBitmapFromResource(context.getResources(), res, x, y);

        return new BitmapDrawable(context.getResources(), createProtectedScaledBitmap(notScaledBitmap, x, y));
    }

    /**
     * Two-pass decode: the first pass reads only the stored size, and the second decodes at the
     * sample size that calculateInSampleSize picks.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight) {

        // Сначала только вычисляем размеры, без загрузки битмапа
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Вычисляем инСемплСайз
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // перечитываем битмап с заданным инСемплСайзом
        options.inJustDecodeBounds = false;
        // Turning off density scaling keeps the decoded size set by the sample size alone;
        // loadAndRescale then resizes it exactly.
        options.inScaled = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Picks the largest power of two that still leaves both halves of the image above the request.
     * For 2000x1500 and 300x300 the halves are 1000 and 750: 1 becomes 2, 2 becomes 4 because 500
     * and 375 are still above 300, and the loop stops at 250, so 4 gives a 500x375 decode. An
     * image no larger than the request in both dimensions keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Реальные размеры изображения
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Вычисляем максимальное значение в степени двойки в инСемплСайзе, сохраняющее высоту и ширину, большую запрашиваемой
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Only sets the flag; the picker appears on the next draw.
     */
    public void startShowDurakVariations() {
        showDurakVariations = true;
    }
}
