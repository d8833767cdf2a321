/*
 * Builds, caches and draws the bitmaps for playing cards: faces with corner value letters and suit
 * icons, pip layouts for values two to ten, face pictures and card backs. The constructor computes
 * one card size from a screen dimension and a divisor, and derives every other size and offset
 * from it. It then decodes each resource once at that size into the name-keyed pics map, so most
 * draw calls only look bitmaps up. The draw methods fall into three groups: fixed-size drawing
 * from pics, pulsing drawing whose factor comes from a lazily created BeatGenerator, and drawing
 * by a factor k from either pics or full-resolution originals decoded on demand. Pips use the
 * card's own suit unless turnNoSuitOn has filled bulletsSuits with random suits, and recycle frees
 * every bitmap this object holds.
 */
package com.zalrarex.android.cards_house.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Suit;
import com.zalrarex.android.cards_house.core.Game;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * All state is held in public mutable fields. Every Coords offset below is in pixels from the
 * card's top-left corner at base size, before any factor k is applied.
 */
public class CardSubDrawer {

    /**
     * These keep the constructor arguments. The card size is derived from them only once, so
     * changing them later does not resize the cached bitmaps.
     */
    public int width;
    public int height;
    public DeckContentEnum deckContentEnum;
    public Drawer.ShirtEnum shirtEnum;

    /**
     * Card width divided by this gives the width of a face picture, with its height following the
     * picture's aspect: a 180 px card gets 150 px wide pictures.
     */
    public final float PICT_X_KOEF = 1.2f;
    /**
     * Aces are drawn in a square whose side is this fraction of the card width, so a 180 px card
     * gets 144 x 144 aces.
     */
    public final float ACE_KOEF = 0.8f;
    /**
     * The corner margin is the card width divided by this, giving 18 px on a 180 px card. It
     * insets the top-left letter and the mirrored bottom-right items.
     */
    public final float SMALL_INDENT_KOEF = 10f;

    /**
     * Filled only by generateBulletsSuits and read only while noSuit is set. It maps each card of
     * value two to ten to a list with one suit per pip, in the same order as the pip positions are
     * generated.
     */
    public HashMap<Card, List<Suit.SuitEnum>> bulletsSuits;

    public final double CARD_SCALE_RATIO = 6;
    /**
     * SUIT_SCALE_RATIO has the same value, and both sizes are computed from the letter bitmap, so
     * letters and suit icons end up the same size, each about card width / 3.5 wide.
     */
    public final double LETTER_SCALE_RATIO = 3.5;
    public final double SUIT_SCALE_RATIO = 3.5;

    /**
     * Base pixel size of the card face. The constructor derives every size and offset below from
     * it.
     */
    public Coords cardSizes;
    public Coords letterSizes;
    public Coords suitSizes;
    public Coords pictSizes;
    public Coords aceSizes;
    public int smallIndent;

    /**
     * Top-left positions of the corner letter and, directly under it, the corner suit icon.
     */
    public Coords letterCoords;
    public Coords suitCoords;

    /**
     * Cache of resized bitmaps keyed by name: suit names, suit names plus "_r" for their
     * top-to-bottom mirrors, letter names, letter names plus "_fr" for copies turned 180 degrees,
     * picture names, BLANK_CARD and SHIRT.
     */
    public HashMap<String, Bitmap> pics;

    public Paint paint = new Paint();

    public Context context;

    /**
     * Created lazily by getBeatGenerator. It supplies the pulsing scale factor used by beat and
     * dynamic drawing.
     */
    public BeatGenerator beatGenerator;
    /**
     * Values that show a face picture instead of pips. getPictureName throws for any other value.
     */
    public List<Bulk.BulkEnum> pictureBulkEnums;
    public List<Bulk.BulkEnum> fullDeckers;
    /**
     * Suits in this list get an "_inv" suffix in their suit and picture resource names. Their
     * pictures are loaded only for the BIG deck content.
     */
    public List<Suit.SuitEnum> alternativeSuits;

    /**
     * Card back decoded at full resolution on first use by getOriginalShirt.
     */
    public Bitmap originalShirt;
    /**
     * The last blank face built by beat-scaled drawCard. It is kept so that recycle can free it.
     */
    public Bitmap adjustedBlankCard;

    /**
     * Lazy cache of full-resolution suit, letter and picture bitmaps, keyed like pics and filled
     * by getFromOriginalPics.
     */
    public HashMap<String, Bitmap> originalPics;

    /**
     * When set, pips take the random suits stored in bulletsSuits instead of the card's suit.
     * isBig chooses the suit list those random suits are drawn from. turnNoSuitOn sets both fields
     * together.
     */
    public boolean noSuit = false;
    public boolean isBig = false;

    //names
    public final String BLANK_CARD = "blank_card";
    /**
     * SHIRT is only a key into pics. The bitmap stored under it comes from the resource that
     * getShirtResByEnum picks for shirtEnum. BLANK_CARD, by contrast, is also the drawable's
     * resource name.
     */
    public final String SHIRT = "shirt";

    /**
     * Resource ids by name for every suit icon, corner letter and face picture. They stay after
     * construction so that getFromOriginalPics can decode originals by the same names.
     */
    public HashMap<String, Integer> suits;
    public HashMap<String, Integer> letters;
    public HashMap<String, Integer> pictures;

    /**
     * value divides the chosen screen dimension: with HEIGHT, a 1000 px tall area and value 4 give
     * a 250 px tall card, and the width follows the blank card's aspect. The constructor builds
     * all sizes, then the fixed lists, then the pics cache, in that order.
     */
    public CardSubDrawer(Context context, int width, int height,
                         DeckContentEnum deckContentEnum, float value,
                         ScaleDimensionEnum scaleDimension, Drawer.ShirtEnum shirtEnum) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.deckContentEnum = deckContentEnum;

        this.shirtEnum = shirtEnum;

        // These three decodes are used only as size references: the blank card for the card's
        // aspect, one letter for both letter and suit sizes, and one king picture for the picture
        // aspect.
        Bitmap blankCard = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.blank_card);
        Bitmap letter = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.reda8bit);
        Bitmap pict = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.diamonds_king);

        // k maps the blank bitmap onto the target. A height of 1000, value 4 and a 500 px tall
        // blank give 1000 / 4 / 500 = 0.5, so a 360 x 500 blank becomes 180 x 250.
        double k;
        if (scaleDimension.equals(ScaleDimensionEnum.HEIGHT)) {
            k = height / value / blankCard.getHeight();
        } else {
            k = width / value / blankCard.getWidth();

        }
        int cardScaledWidth = (int) Math.round(k * blankCard.getWidth());
        int cardScaledHeight = (int) Math.round(k * blankCard.getHeight());

        //card
        cardSizes = new Coords(cardScaledWidth, cardScaledHeight);

        // The letter width becomes card width / 3.5 and the height keeps the letter bitmap's
        // aspect: 180 / 3.5 = 51.4, which rounds to 51.
        double letterScaleRatio = cardScaledWidth / LETTER_SCALE_RATIO
                / letter.getWidth();
        int letterScaledHeight = (int) Math.round(letter.getHeight()
                * letterScaleRatio);
        int letterScaledWidth = (int) Math.round(letter.getWidth()
                * letterScaleRatio);
        letterSizes = new Coords(letterScaledWidth, letterScaledHeight);

        // This also divides by the letter bitmap's width and multiplies the letter's dimensions,
        // so suitSizes follows the letter's aspect rather than any suit bitmap's.
        double suitScaleRatio = cardScaledWidth / SUIT_SCALE_RATIO
                / letter.getWidth();
        int suitScaledHeight = (int) Math.round(letter.getHeight()
                * suitScaleRatio);
        int suitScaledWidth = (int) Math.round(letter.getWidth()
                * suitScaleRatio);
        suitSizes = new Coords(suitScaledWidth, suitScaledHeight);

        smallIndent = Math.round(cardSizes.getX() / SMALL_INDENT_KOEF);
        letterCoords = new Coords(smallIndent, smallIndent);
        // The suit icon sits flush under the letter. With an 18 px indent and a 60 px tall letter,
        // it starts at (18, 78).
        suitCoords = new Coords(letterCoords.getX(), letterCoords.getY()
                + letterSizes.getY());

        // cardSizes.getX() / PICT_X_KOEF is float arithmetic, so pictRatio keeps fractions: a 180
        // px card and a 300 px wide king give 180 / 1.2 / 300 = 0.5.
        float pictRatio = cardSizes.getX() / PICT_X_KOEF / pict.getWidth();
        pictSizes = new Coords(Math.round(pict.getWidth() * pictRatio),
                Math.round(pict.getHeight() * pictRatio));

        // Both sides use the card width, so the ace area is square whatever the card's height.
        aceSizes = new Coords(Math.round(cardSizes.getX() * ACE_KOEF),
                Math.round(cardSizes.getX() * ACE_KOEF));

        // These lists must exist before the loading below, because getSuitName and getPictureName
        // read alternativeSuits and pictureBulkEnums.
        generatePicturesBulks();
        generateFullDeckers();
        generateAlternativeSuits();

        pics = new HashMap<String, Bitmap>();

        // Each suit is cached twice: upright, and under its name plus "_r" as a top-to-bottom
        // mirror for pips and corners in the lower half.
        suits = getSuits(deckContentEnum);
        for (String suitName : suits.keySet()) {
            pics.put(
                    suitName,
                    loadAndRescale(suits.get(suitName), suitSizes.getX(),
                            suitSizes.getY()).getBitmap());
            pics.put(
                    suitName + "_r",
                    reverseBitmap(loadAndRescale(suits.get(suitName),
                            suitSizes.getX(), suitSizes.getY()).getBitmap()));
        }

        // Letters for every value in both colours, each also cached under its name plus "_fr"
        // after reverse and then flip, which amounts to a 180-degree turn for the bottom-right
        // corner.
        letters = getLetters(deckContentEnum);
        for (String letterName : letters.keySet()) {
            pics.put(
                    letterName,
                    loadAndRescale(letters.get(letterName), letterSizes.getX(),
                            letterSizes.getY()).getBitmap());
            pics.put(
                    letterName + "_fr",
                    flipBitmap(reverseBitmap(loadAndRescale(letters.get(letterName), letterSizes.getX(),
                            letterSizes.getY()).getBitmap())));
        }

        // Names containing "ace" are scaled to the square ace size; every other picture gets
        // pictSizes.
        pictures = getPictures(deckContentEnum);
        for (String pictureName : pictures.keySet()) {
            if (pictureName.contains("ace")) {
                pics.put(pictureName, loadAndRescale(pictures.get(pictureName),
                        aceSizes.getX(), aceSizes.getY()).getBitmap());
            } else {
                pics.put(
                        pictureName,
                        loadAndRescale(pictures.get(pictureName),
                                pictSizes.getX(), pictSizes.getY()).getBitmap());
            }
        }

        // BLANK_CARD is resolved as a drawable name by reflection on R.drawable and is scaled to
        // exactly the card size.
        pics.put(BLANK_CARD,
                loadAndRescale(getResIdByName(BLANK_CARD), cardSizes.getX(),
                        cardSizes.getY()).getBitmap());
        // The back is scaled to exactly the card size, so drawFlippedCard can place it unscaled in
        // a card cell.
        pics.put(
                SHIRT,
                loadAndRescale(getShirtResByEnum(shirtEnum), cardSizes.getX(),
                        cardSizes.getY()).getBitmap());
    }

    /**
     * For every suit in Suit.getAllSuits(isBig) and every value from 2 to 10, this picks value
     * minus two random suits. That matches the number of positions generateXsAndYsForBullets
     * returns for the value, because the two corner suit icons are drawn separately. It replaces
     * any earlier map, so calling it again reshuffles every card.
     */
    public void generateBulletsSuits() {
        bulletsSuits = new HashMap<Card, List<Suit.SuitEnum>>();
        for (Suit suit : Suit.getAllSuits(isBig)) {
            for (int bulkInt = 2; bulkInt < 11; bulkInt++) {
                List<Suit.SuitEnum> suits = new ArrayList<Suit.SuitEnum>();
                for (int i = 0; i < bulkInt - 2; i++) {
                    // Each pick is uniform over the current suit list, using a new Random for
                    // every pick.
                    Suit.SuitEnum suitEnum = Suit.getAllSuits(isBig)
                            .get(new Random().nextInt(Suit.getAllSuits(isBig).size()))
                            .getSuitEnum();
                    suits.add(suitEnum);
                }
                bulletsSuits.put(new Card(suit, new Bulk(bulkInt)), suits);
            }
        }
    }

    /**
     * Only these four values have face pictures. getPictures iterates this list to load them, and
     * the draw methods test membership to choose between a picture and pips.
     */
    public void generatePicturesBulks() {
        pictureBulkEnums = new ArrayList<Bulk.BulkEnum>();
        pictureBulkEnums.add(Bulk.BulkEnum.JACK);
        pictureBulkEnums.add(Bulk.BulkEnum.QUEEN);
        pictureBulkEnums.add(Bulk.BulkEnum.KING);
        pictureBulkEnums.add(Bulk.BulkEnum.ACE);
    }

    public void generateFullDeckers() {
        fullDeckers = new ArrayList<Bulk.BulkEnum>();
        fullDeckers.add(Bulk.BulkEnum.TWO);
        fullDeckers.add(Bulk.BulkEnum.THREE);
        fullDeckers.add(Bulk.BulkEnum.FOUR);
        fullDeckers.add(Bulk.BulkEnum.FIVE);
    }

    /**
     * Suits in this list get "_inv" in both getSuitName and getPictureName.
     */
    public void generateAlternativeSuits() {
        alternativeSuits = new ArrayList<Suit.SuitEnum>();
        alternativeSuits.add(Suit.SuitEnum.RED_CLUBS);
        alternativeSuits.add(Suit.SuitEnum.BLACK_DIAMONDS);
        alternativeSuits.add(Suit.SuitEnum.BLACK_HEARTS);
        alternativeSuits.add(Suit.SuitEnum.RED_SPADES);
    }

    /**
     * Looks the name up through getResId and throws a RuntimeException that contains the name when
     * the id is 0.
     */
    public int getResIdByName(String name) {
        int id = getResId(name, Drawable.class);
        if (id != 0) {
            return id;
        } else {
            throw new RuntimeException("Неизвестое имя ресурса " + name);
        }
    }

    /**
     * Maps each known shirt to its drawable and falls back to the classic back for any other
     * value. A null argument throws a NullPointerException from equals.
     */
    public int getShirtResByEnum(Drawer.ShirtEnum asShirtEnum) {
        int id = R.drawable.shirt_classic;
        if (asShirtEnum.equals(Drawer.ShirtEnum.SHIRT_CLASSIC)) {
            id = R.drawable.shirt_classic;
        } else if (asShirtEnum
                .equals(Drawer.ShirtEnum.SHIRT_WHITELINES)) {
            id = R.drawable.shirt_whitelines;
        } else if (asShirtEnum
                .equals(Drawer.ShirtEnum.SHIRT_RED)) {
            id = R.drawable.shirt_red;
        } else if (asShirtEnum
                .equals(Drawer.ShirtEnum.SHIRT_FANCYWORK)) {
            id = R.drawable.shirt_fancywork;
        }
        return id;
    }

    // Searches for resource ID.
    public static int getResId(String variableName, Class<?> c) {
        // Reads the static int field with this name from the generated R.drawable class. Any
        // failure, such as a missing field, prints the stack trace and returns -1.
        Field field;
        int resId;
        try {
            field = R.drawable.class.getField(variableName);
            resId = field.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
            resId = -1;
        }
        return resId;
    }

    /**
     * Built from the suit's rich string, then "8bit", then "_inv" for alternative suits.
     * getPictureName uses the same suffix rule, so the two must change together.
     */
    public String getSuitName(Suit.SuitEnum suitEnum) {
        String name = Suit.translateToRichString(suitEnum) + "8bit";
        if (alternativeSuits.contains(suitEnum)) {
            name += "_inv";
        }
        return name;
    }

    /**
     * Loads ids for every SuitEnum value, alternative ones included, whatever deck content is
     * passed in.
     */
    public HashMap<String, Integer> getSuits(DeckContentEnum deckContentEnum) {
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        for (Suit.SuitEnum suitEnum : Suit.SuitEnum.values()) {
            String name = getSuitName(suitEnum);
            result.put(name, getResIdByName(name));
        }
        return result;
    }

    /**
     * Only BLACK selects the black letter set; every other colour maps to the red one. The name is
     * the colour, then Bulk's string for the value, then "8bit".
     */
    public String getLetterName(Suit.SuitColorEnum suitColorEnum,
                                Bulk.BulkEnum bulkEnum) {
        if (suitColorEnum == Suit.SuitColorEnum.BLACK) {
            return "black" + new Bulk(bulkEnum).toString() + "8bit";
        } else {
            return "red" + new Bulk(bulkEnum).toString() + "8bit";
        }
    }

    /**
     * Every value gets both a black and a red entry, so the map holds twice as many entries as
     * there are BulkEnum values.
     */
    public HashMap<String, Integer> getLetters(DeckContentEnum deckContentEnum) {
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        for (Bulk.BulkEnum bulkEnum : Bulk.BulkEnum.values()) {
            String black_name = getLetterName(Suit.SuitColorEnum.BLACK,
                    bulkEnum);
            result.put(black_name, getResIdByName(black_name));
            String red_name = getLetterName(Suit.SuitColorEnum.RED, bulkEnum);
            result.put(red_name, getResIdByName(red_name));
        }
        return result;
    }

    /**
     * The name is the suit's rich string, "_", and the value's rich string, plus "_inv" for
     * alternative suits. It throws for values outside pictureBulkEnums, so callers test membership
     * first, as getCardPictureByCard does.
     */
    public String getPictureName(Suit.SuitEnum suitEnum, Bulk.BulkEnum bulkEnum) {
        if (pictureBulkEnums.contains(bulkEnum)) {
            String gettedRes;
            gettedRes = Suit.translateToRichString(suitEnum) + "_"
                    + Bulk.translateToRichString(bulkEnum);
            if (alternativeSuits.contains(suitEnum)) {
                gettedRes += "_inv";
            }
            return gettedRes;
        } else {
            throw new RuntimeException("Нет картинки для "
                    + suitEnum.toString() + " " + bulkEnum.toString());
        }
    }

    /**
     * With NORMAL or FULL_DECK, only suits outside alternativeSuits get pictures; BIG loads
     * pictures for all suits.
     */
    public HashMap<String, Integer> getPictures(DeckContentEnum deckContentEnum) {
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        for (Bulk.BulkEnum bulkEnum : pictureBulkEnums) {
            for (Suit.SuitEnum suitEnum : Suit.SuitEnum.values()) {
                if ((deckContentEnum == DeckContentEnum.BIG)
                        || (!alternativeSuits.contains(suitEnum))) {
                    String gettedRes = getPictureName(suitEnum, bulkEnum);
                    result.put(gettedRes, getResIdByName(gettedRes));
                }
            }
        }
        return result;
    }

    /**
     * Draws the back scaled by the current beat factor and centred in the card cell, where
     * pos.get(0) is x and pos.get(1) is y. A factor of 0.9 turns a 180 x 250 back into 162 x 225,
     * drawn at x + 90 - 81 = x + 9 and y + 125 - 112 = y + 13.
     */
    public void drawBeatFlippedCard(Canvas canvas, List<Integer> pos) {
        double k = getBeatGenerator().getBeatKoef();
        int newWidth = (int) Math.round(pics.get(SHIRT).getWidth() * k);
        int newHeight = (int) Math.round(pics.get(SHIRT).getHeight() * k);
        // Frames where rounding gives a zero or negative size are skipped instead of being passed
        // to the scaler.
        if ((newWidth > 0) && (newHeight > 0)) {
            Bitmap adjustedFlippedCard = Drawer.scaleBitmap(pics.get(SHIRT),
                    newWidth, newHeight, false);
            Game.getCanvas(canvas).drawBitmap(adjustedFlippedCard,
                    pos.get(0) + cardSizes.get(0) / 2
                            - adjustedFlippedCard.getWidth() / 2,
                    pos.get(1) + cardSizes.get(1) / 2
                            - adjustedFlippedCard.getHeight() / 2, new Paint());
        }
    }

    /**
     * Draws the cached card-sized back unscaled with its top-left corner at (x, y).
     */
    public void drawFlippedCard(Canvas canvas, int x, int y) {
        Game.getCanvas(canvas).drawBitmap(pics.get(SHIRT), x, y, new Paint());
    }

    /**
     * Rescales the card-sized cached back on every call, so sizes well above the card size are
     * enlarged from the reduced copy.
     */
    public void drawFlippedSizedCard(Canvas canvas, int x, int y, int sizeX, int sizeY) {
        Game.getCanvas(canvas).drawBitmap(Drawer.scaleBitmap(pics.get(SHIRT), sizeX, sizeY,
                false), x, y, new Paint());
    }

    /**
     * Decodes the back at full resolution on the first call and reuses it afterwards; recycle
     * frees it.
     */
    public Bitmap getOriginalShirt() {
        if (originalShirt == null) {
            originalShirt = BitmapFactory.decodeResource(context.getResources(), getShirt());
        }
        return originalShirt;
    }

    /**
     * Scales the full-resolution back instead of the card-sized one, so large sizes keep their
     * detail.
     */
    public void drawFlippedSizedOriginalCard(Canvas canvas, int x, int y, int sizeX, int sizeY) {
        Game.getCanvas(canvas).drawBitmap(Drawer.scaleBitmap(getOriginalShirt(), sizeX, sizeY,
                false), x, y, new Paint());
    }

    /**
     * When dynamicDrawing is true, the whole face is scaled by the beat factor around the centre
     * of its cell, and every part is scaled and offset from the scaled corner. Otherwise the
     * cached bitmaps are drawn at their base positions. A null card draws nothing.
     */
    public void drawCard(Canvas canvas, Card card, int x, int y,
                         boolean dynamicDrawing) {
        if (card != null) {
            if (dynamicDrawing == true) {
                // One factor serves the blank, the picture, the pips and the corners, so all parts
                // pulse together.
                double k = getBeatGenerator().getBeatKoef(2);
                this.adjustedBlankCard = Drawer.scaleBitmap(pics.get(BLANK_CARD),
                        (int) Math.round(cardSizes.getX() * k),
                        (int) Math.round(cardSizes.getY() * k), false);
                // The centre stays fixed while the face pulses. With a 180 x 250 card and k of
                // 1.1, the face becomes 198 x 275 and starts at x + 90 - 99 = x - 9 and y + 125 -
                // 137 = y - 12.
                Coords cardCenter = new Coords(cardSizes.getX() / 2 + x,
                        cardSizes.getY() / 2 + y);
                Coords cardLeftUpCorner = new Coords(cardCenter.get(0)
                        - adjustedBlankCard.getWidth() / 2, cardCenter.get(1)
                        - adjustedBlankCard.getHeight() / 2);

                Game.getCanvas(canvas).drawBitmap(adjustedBlankCard, cardLeftUpCorner.getX(),
                        cardLeftUpCorner.getY(), paint);

                // Picture cards put the scaled picture flush against the bottom-right edges of the
                // scaled face. Other values draw beat-scaled pips from the scaled corner.
                Bitmap translatedCardPicture = getCardPictureByCard(card);
                if (translatedCardPicture != null) {
                    translatedCardPicture = Drawer.scaleBitmap(
                            translatedCardPicture,
                            (int) Math.round(translatedCardPicture.getWidth()
                                    * k),
                            (int) Math.round(translatedCardPicture.getHeight()
                                    * k), false);

                    Game.getCanvas(canvas).drawBitmap(
                            translatedCardPicture,
                            cardLeftUpCorner.getX()
                                    + adjustedBlankCard.getWidth()
                                    - translatedCardPicture.getWidth(),
                            cardLeftUpCorner.getY()
                                    + adjustedBlankCard.getHeight()
                                    - translatedCardPicture.getHeight(), paint);

                } else {
                    drawScaledBullets(canvas, card, cardLeftUpCorner.getX(),
                            cardLeftUpCorner.getY());
                }

                // suit
                Bitmap notScaledSuitBitmap = pics.get(getSuitName(card.getSuit()
                        .getSuitEnum()));

                Bitmap suitBitmap = Drawer
                        .scaleBitmap(
                                notScaledSuitBitmap,
                                (int) Math.round(notScaledSuitBitmap.getWidth()
                                        * k),
                                (int) Math.round(notScaledSuitBitmap.getHeight()
                                        * k), false);

                // The base offset is scaled by k before being added to the scaled corner, and the
                // sum is rounded to whole pixels.
                Game.getCanvas(canvas).drawBitmap(suitBitmap,
                        (int) Math.round(cardLeftUpCorner.get(0)
                                + suitCoords.get(0) * k),
                        (int) Math.round(cardLeftUpCorner.get(1)
                                + suitCoords.get(1)
                                * k), paint);

                // letter
                Bitmap notScaledLetterBitmap = pics.get(getLetterName(card
                        .getSuit().getColor(), card.getBulk().getBulkEnum()));

                Bitmap letterBitmap = Drawer
                        .scaleBitmap(
                                notScaledLetterBitmap,
                                (int) Math.round(notScaledLetterBitmap
                                        .getWidth()
                                        * k),
                                (int) Math.round(notScaledLetterBitmap
                                        .getHeight()
                                        * k), false);

                Game.getCanvas(canvas).drawBitmap(letterBitmap,
                        (int) Math.round(cardLeftUpCorner.get(0)
                                + letterCoords.get(0) * k),
                        (int) Math.round(cardLeftUpCorner.get(1)
                                + letterCoords.get(1)
                                * k), paint);

                // 2-10 bulks
                if ((card.getBulk().getInt() > 1)
                        && (card.getBulk().getInt() < 11)) {
                    // Only values 2 to 10 also get the mirrored suit and letter in the
                    // bottom-right corner.
                    List<Integer> revSuitCoords = getRevSuitCoordinates();

                    // Here the bottom-right suit is made with reverseBitmap, a top-to-bottom
                    // mirror, and the letter is turned 180 degrees; both are rescaled on every call.
                    Bitmap notScaledReverseSuitBitmap = reverseBitmap(notScaledSuitBitmap);
                    Bitmap reverseSuitBitmap = Drawer
                            .scaleBitmap(
                                    notScaledReverseSuitBitmap,
                                    (int) Math.round(notScaledReverseSuitBitmap
                                            .getWidth()
                                            * k),
                                    (int) Math.round(notScaledReverseSuitBitmap
                                            .getHeight()
                                            * k), false);

                    Game.getCanvas(canvas).drawBitmap(
                            reverseSuitBitmap,
                            (int) Math.round(cardLeftUpCorner.get(0)
                                    + revSuitCoords.get(0) * k),
                            (int) Math.round(cardLeftUpCorner.get(1)
                                    + revSuitCoords.get(1) * k), paint);

                    List<Integer> revLetterCoords = getRevLetterCoordinates();

                    Bitmap notScaledReverseLetterBitmap = flipBitmap(reverseBitmap(notScaledLetterBitmap));
                    Bitmap reverseLetterBitmap = Drawer.scaleBitmap(
                            notScaledReverseLetterBitmap,
                            (int) Math.round(notScaledReverseLetterBitmap
                                    .getWidth() * k),
                            (int) Math.round(notScaledReverseLetterBitmap
                                    .getHeight() * k), false);

                    Game.getCanvas(canvas).drawBitmap(
                            reverseLetterBitmap,
                            (int) Math.round(cardLeftUpCorner.get(0)
                                    + revLetterCoords.get(0) * k),
                            (int) Math.round(cardLeftUpCorner.get(1)
                                    + revLetterCoords.get(1) * k), paint);
                }
            } else {
                // Static path: the cached bitmaps already have their final sizes, so they are
                // drawn at base offsets from (x, y) without rescaling.
                Game.getCanvas(canvas).drawBitmap(pics.get(BLANK_CARD), x, y,
                        paint);

                Bitmap translatedCardPicture = getCardPictureByCard(card);
                // The picture is inset by smallIndent from the bottom-right corner. With a 180 x
                // 250 card, a 150 px wide picture and an 18 px indent, it starts at x + 12.
                if ((card != null) && (translatedCardPicture != null)) {
                    Game.getCanvas(canvas).drawBitmap(
                            translatedCardPicture,
                            cardSizes.getX() + x - translatedCardPicture.getWidth()
                                    - smallIndent,
                            cardSizes.getY() + y - translatedCardPicture.getHeight()
                                    - smallIndent, paint);
                } else {
                    drawBullets(canvas, card, x, y);
                }

                Game.getCanvas(canvas).drawBitmap(
                        pics.get(getLetterName(card.getSuit().getColor(), card
                                .getBulk().getBulkEnum())),
                        letterCoords.get(0) + x, letterCoords.get(1) + y, paint);

                Game.getCanvas(canvas).drawBitmap(
                        pics.get(getSuitName(card.getSuit().getSuitEnum())),
                        suitCoords.get(0) + x, suitCoords.get(1) + y, paint);

                // Uses the precomputed "_r" and "_fr" copies, so this branch builds no bitmaps.
                if ((card.getBulk().getInt() > 1)
                        && (card.getBulk().getInt() < 11)) {
                    Game.getCanvas(canvas).drawBitmap(
                            pics.get(getSuitName(card.getSuit().getSuitEnum())
                                    + "_r"),
                            getRevSuitCoordinates().get(0) + x,
                            getRevSuitCoordinates().get(1) + y, paint);
                    Game.getCanvas(canvas).drawBitmap(
                            pics.get(getLetterName(card.getSuit().getColor(),
                                    card.getBulk().getBulkEnum())
                                    + "_fr"),
                            getRevLetterCoordinates().get(0) + x,
                            getRevLetterCoordinates().get(1) + y, paint);
                }
            }
        }
    }

    /**
     * Decodes the full-resolution bitmap for a suit, letter or picture name on the first request
     * and caches it. A name that is in none of the three id maps is never decoded and yields null.
     */
    public Bitmap getFromOriginalPics(String name) {
        if (originalPics == null) {
            originalPics = new HashMap<String, Bitmap>();
        }
        if (!originalPics.keySet().contains(name)) {
            if (suits.keySet().contains(name)) {
                originalPics.put(
                        name,
                        BitmapFactory.decodeResource(context.getResources(),
                                suits.get(name)));
            } else if (letters.keySet().contains(name)) {
                originalPics.put(
                        name,
                        BitmapFactory.decodeResource(context.getResources(),
                                letters.get(name)));
            } else if (pictures.keySet().contains(name)) {
                originalPics.put(
                        name,
                        BitmapFactory.decodeResource(context.getResources(),
                                pictures.get(name)));
            }
        }
        return originalPics.get(name);
    }

    /**
     * Same as getCardPictureByCard, but returns the full-resolution original, or null for values
     * that show pips.
     */
    public Bitmap getCardOriginalPictureByCard(Card card) {
        if (pictureBulkEnums.contains(card.getBulk().getBulkEnum())) {
            return getFromOriginalPics(getPictureName(card.getSuit()
                    .getSuitEnum(), card.getBulk().getBulkEnum()));
        } else {
            return null;
        }
    }

    /**
     * Draws the face at k times its base size from full-resolution sources. The blank comes from
     * pics, but the picture, letters and suits are originals scaled straight to layout size times
     * k. With k of 2, a 51 x 60 letter is drawn at 102 x 120 from the original art instead of
     * enlarging the 51 x 60 copy.
     */
    public void drawOriginalCard(Canvas canvas, Card card, int x, int y, float k) {
        if (card != null) {
            Paint paint = new Paint();
            Game.getCanvas(canvas).drawBitmap(
                    Drawer.scaleBitmap(pics.get(BLANK_CARD),
                            Math.round(pics.get(BLANK_CARD).getWidth() * k),
                            Math.round(pics.get(BLANK_CARD).getHeight() * k), false),
                    x, y, paint);

            Bitmap translatedCardPicture = getCardOriginalPictureByCard(card);
            if ((card != null) && (translatedCardPicture != null)) {
                // Aces use the square ace area and other pictures use pictSizes, matching the
                // sizes the constructor chose.
                Coords pictureSizes = card.getBulk().getBulkEnum() == Bulk.BulkEnum.ACE ? aceSizes : pictSizes;
                translatedCardPicture = Drawer.scaleBitmap(
                        translatedCardPicture, Math.round(pictureSizes.getX() * k),
                        Math.round(pictureSizes.getY() * k), false);
                Game.getCanvas(canvas).drawBitmap(
                        translatedCardPicture,
                        x + cardSizes.getX() * k
                                - translatedCardPicture.getWidth()
                                - smallIndent, y + cardSizes.getY() * k
                                - translatedCardPicture.getHeight()
                                - smallIndent, paint);
            } else {
                drawConcreteScaledOriginalBullets(canvas, card, x, y, k);
            }

            // Letters and suits are scaled to letterSizes and suitSizes times k, not to the
            // originals' own sizes.
            Bitmap letterBitmap = getFromOriginalPics(getLetterName(card
                    .getSuit().getColor(), card.getBulk().getBulkEnum()));
            Game.getCanvas(canvas).drawBitmap(
                    Drawer.scaleBitmap(letterBitmap,
                            Math.round(letterSizes.getX() * k),
                            Math.round(letterSizes.getY() * k), false),
                    x + letterCoords.get(0) * k, y + letterCoords.get(1) * k,
                    paint);

            Bitmap suitBitmap = getFromOriginalPics(getSuitName(card.getSuit()
                    .getSuitEnum()));
            Game.getCanvas(canvas).drawBitmap(
                    Drawer.scaleBitmap(suitBitmap,
                            Math.round(suitSizes.getX() * k),
                            Math.round(suitSizes.getY() * k), false),
                    x + suitCoords.get(0) * k, y + suitCoords.get(1) * k, paint);

            if ((card.getBulk().getInt() > 1)
                    && (card.getBulk().getInt() < 11)) {
                // The mirrored suit and the turned letter are rebuilt from the originals on every
                // call before scaling.
                Game.getCanvas(canvas).drawBitmap(
                        Drawer.scaleBitmap(reverseBitmap(suitBitmap),
                                Math.round(suitSizes.getX() * k),
                                Math.round(suitSizes.getY() * k), false),
                        x + getRevSuitCoordinates().get(0) * k,
                        getRevSuitCoordinates().get(1) * k + y, paint);
                Game.getCanvas(canvas).drawBitmap(
                        Drawer.scaleBitmap(
                                flipBitmap(reverseBitmap(letterBitmap)),
                                Math.round(letterSizes.getX() * k),
                                Math.round(letterSizes.getY() * k), false),
                        x + getRevLetterCoordinates().get(0) * k,
                        getRevLetterCoordinates().get(1) * k + y, paint);
            }
        }
    }

    /**
     * Same layout as drawOriginalCard, but each cached base-size bitmap is scaled by its own size
     * times k. A k above 1 therefore enlarges bitmaps that were already reduced.
     */
    public void drawCard(Canvas canvas, Card card, int x, int y, float k) {
        if (card != null) {
            Paint paint = new Paint();
            Game.getCanvas(canvas).drawBitmap(
                    Drawer.scaleBitmap(pics.get(BLANK_CARD),
                            Math.round(pics.get(BLANK_CARD).getWidth() * k),
                            Math.round(pics.get(BLANK_CARD).getHeight() * k), false),
                    x, y, paint);

            // getCardPictureByCard returns the picture already at its base size, so multiplying by
            // k gives the same size that drawOriginalCard computes from pictSizes or aceSizes.
            Bitmap translatedCardPicture = getCardPictureByCard(card);
            if ((card != null) && (translatedCardPicture != null)) {
                translatedCardPicture = Drawer.scaleBitmap(
                        translatedCardPicture,
                        Math.round(translatedCardPicture.getWidth() * k),
                        Math.round(translatedCardPicture.getHeight() * k),
                        false);
                Game.getCanvas(canvas).drawBitmap(
                        translatedCardPicture,
                        x + cardSizes.getX() * k
                                - translatedCardPicture.getWidth()
                                - smallIndent, y + cardSizes.getY() * k
                                - translatedCardPicture.getHeight()
                                - smallIndent, paint);
            } else {
                drawConcreteScaledBullets(canvas, card, x, y, k);
            }

            Bitmap letterBitmap = pics.get(getLetterName(card.getSuit()
                    .getColor(), card.getBulk().getBulkEnum()));
            Game.getCanvas(canvas).drawBitmap(
                    Drawer.scaleBitmap(letterBitmap,
                            Math.round(letterBitmap.getWidth() * k),
                            Math.round(letterBitmap.getHeight() * k), false),
                    x + letterCoords.get(0) * k, y + letterCoords.get(1) * k,
                    paint);

            Bitmap suitBitmap = pics.get(getSuitName(card.getSuit()
                    .getSuitEnum()));
            Game.getCanvas(canvas).drawBitmap(
                    Drawer.scaleBitmap(suitBitmap,
                            Math.round(suitBitmap.getWidth() * k),
                            Math.round(suitBitmap.getHeight() * k), false),
                    x + suitCoords.get(0) * k, y + suitCoords.get(1) * k, paint);

            if ((card.getBulk().getInt() > 1)
                    && (card.getBulk().getInt() < 11)) {
                Game.getCanvas(canvas).drawBitmap(
                        Drawer.scaleBitmap(reverseBitmap(suitBitmap),
                                Math.round(suitBitmap.getWidth() * k),
                                Math.round(suitBitmap.getHeight() * k), false),
                        x + getRevSuitCoordinates().get(0) * k,
                        getRevSuitCoordinates().get(1) * k + y, paint);
                Game.getCanvas(canvas).drawBitmap(
                        Drawer.scaleBitmap(
                                flipBitmap(reverseBitmap(letterBitmap)),
                                Math.round(letterBitmap.getWidth() * k),
                                Math.round(letterBitmap.getHeight() * k), false),
                        x + getRevLetterCoordinates().get(0) * k,
                        getRevLetterCoordinates().get(1) * k + y, paint);
            }
        }
    }

    // 0 - x, 1 - y
    public List<Coords> generateXsAndYsForBullets(Card card) {
        // Pip positions at base size, one per pip, value minus two in all, since the two corner
        // suits count as pips. Value 2 has none; 3 has the centre; 4 has the two corners without
        // corner icons; 5 adds the centre; 6 has two pips below the top-left suit and two above
        // the bottom-right one; 7 to 10 add one to four pips in the centre column.
        List<Coords> result = new ArrayList<Coords>();
        if (card.getBulk().getInt() == 2) {

        } else if (card.getBulk().getInt() == 3) {
            // The centre pip on a 180 x 250 card with 51 x 60 suits is at (90 - 25, 125 - 30) =
            // (65, 95), using integer division.
            Coords c = new Coords(cardSizes.get(0) / 2 - suitSizes.get(0) / 2,
                    cardSizes.get(1) / 2 - suitSizes.get(1) / 2);
            result.add(c);
        } else if (card.getBulk().getInt() == 4) {
            // (reversed suit x, top suit y) is the top-right corner and (top suit x, reversed suit
            // y) the bottom-left, opposite the corner icons.
            Coords c = new Coords(getRevSuitCoordinates().get(0),
                    suitCoords.get(1));
            result.add(c);
            c = new Coords(suitCoords.get(0), getRevSuitCoordinates().get(1));
            result.add(c);
        } else if (card.getBulk().getInt() == 5) {
            Coords c = new Coords(cardSizes.get(0) / 2 - suitSizes.get(0) / 2,
                    cardSizes.get(1) / 2 - suitSizes.get(1) / 2);
            result.add(c);
            c = new Coords(getRevSuitCoordinates().get(0), suitCoords.get(1));
            result.add(c);
            c = new Coords(suitCoords.get(0), getRevSuitCoordinates().get(1));
            result.add(c);
        } else if (card.getBulk().getInt() == 6) {
            // The left column stacks one and two suit heights below the corner suit; the right
            // column mirrors this upward from the reversed corner suit.
            Coords c = new Coords(suitCoords.get(0), suitCoords.get(1)
                    + suitSizes.get(1));
            result.add(c);
            c = new Coords(suitCoords.get(0), suitCoords.get(1)
                    + suitSizes.get(1) * 2);
            result.add(c);

            c = new Coords(getRevSuitCoordinates().get(0),
                    getRevSuitCoordinates().get(1) - suitSizes.get(1));
            result.add(c);
            c = new Coords(getRevSuitCoordinates().get(0),
                    getRevSuitCoordinates().get(1) - suitSizes.get(1) * 2);
            result.add(c);
        } else if (card.getBulk().getInt() == 7) {
            Coords c = new Coords(suitCoords.get(0), suitCoords.get(1)
                    + suitSizes.get(1));
            result.add(c);
            c = new Coords(suitCoords.get(0), suitCoords.get(1)
                    + suitSizes.get(1) * 2);
            result.add(c);

            c = new Coords(getRevSuitCoordinates().get(0),
                    getRevSuitCoordinates().get(1) - suitSizes.get(1));
            result.add(c);
            c = new Coords(getRevSuitCoordinates().get(0),
                    getRevSuitCoordinates().get(1) - suitSizes.get(1) * 2);
            result.add(c);

            // The seventh pip's bottom edge sits on the vertical middle: y = 125 - 60 = 65, so it
            // is drawn upright.
            c = new Coords(cardSizes.get(0) / 2 - suitSizes.get(0) / 2,
                    cardSizes.get(1) / 2 - suitSizes.get(1));
            result.add(c);

        } else if (card.getBulk().getInt() == 8) {
            Coords c = new Coords(suitCoords.get(0), suitCoords.get(1)
                    + suitSizes.get(1));
            result.add(c);
            c = new Coords(suitCoords.get(0), suitCoords.get(1) + suitSizes.get(1) * 2);
            result.add(c);

            c = new Coords(getRevSuitCoordinates().get(0), getRevSuitCoordinates()
                    .get(1) - suitSizes.get(1));
            result.add(c);
            c = new Coords(getRevSuitCoordinates().get(0), getRevSuitCoordinates()
                    .get(1) - suitSizes.get(1) * 2);
            result.add(c);

            c = new Coords(cardSizes.get(0) / 2 - suitSizes.get(0) / 2,
                    cardSizes.get(1) / 2 - suitSizes.get(1));
            result.add(c);
            // The eighth pip starts exactly at the vertical middle, at y 125. Because 125 is not
            // below 125, the draw methods use its reversed bitmap.
            c = new Coords(cardSizes.get(0) / 2 - suitSizes.get(0) / 2, cardSizes.get(1) / 2);
            result.add(c);
        } else if (card.getBulk().getInt() == 9) {
            Coords c = new Coords(suitCoords.get(0), suitCoords.get(1) + suitSizes.get(1));
            result.add(c);
            c = new Coords(suitCoords.get(0), suitCoords.get(1) + suitSizes.get(1) * 2);
            result.add(c);

            c = new Coords(getRevSuitCoordinates().get(0),
                    getRevSuitCoordinates().get(1) - suitSizes.get(1));
            result.add(c);
            c = new Coords(getRevSuitCoordinates().get(0),
                    getRevSuitCoordinates().get(1) - suitSizes.get(1) * 2);
            result.add(c);

            c = new Coords(cardSizes.get(0) / 2 - suitSizes.get(0) / 2,
                    cardSizes.get(1) / 2 - suitSizes.get(1));
            result.add(c);
            c = new Coords(cardSizes.get(0) / 2 - suitSizes.get(0) / 2, cardSizes.get(1) / 2);
            result.add(c);
            // The ninth pip is the third one in the centre column, one suit height below the
            // middle.
            c = new Coords(cardSizes.get(0) / 2 - suitSizes.get(0) / 2,
                    cardSizes.get(1) / 2 + suitSizes.get(1));
            result.add(c);
        } else if (card.getBulk().getInt() == 10) {
            Coords c = new Coords(suitCoords.get(0), suitCoords.get(1) + suitSizes.get(1));
            result.add(c);
            c = new Coords(suitCoords.get(0), suitCoords.get(1) + suitSizes.get(1) * 2);
            result.add(c);

            c = new Coords(getRevSuitCoordinates().get(0),
                    getRevSuitCoordinates().get(1) - suitSizes.get(1));
            result.add(c);
            c = new Coords(getRevSuitCoordinates().get(0),
                    getRevSuitCoordinates().get(1) - suitSizes.get(1) * 2);
            result.add(c);

            c = new Coords(cardSizes.get(0) / 2 - suitSizes.get(0) / 2,
                    cardSizes.get(1) / 2 - suitSizes.get(1));
            result.add(c);
            c = new Coords(cardSizes.get(0) / 2 - suitSizes.get(0) / 2, cardSizes.get(1) / 2);
            result.add(c);
            c = new Coords(cardSizes.get(0) / 2 - suitSizes.get(0) / 2,
                    cardSizes.get(1) / 2 + suitSizes.get(1));
            result.add(c);

            // The tenth pip is two suit heights above the middle: 125 - 120 = 5 with 60 px suits.
            c = new Coords(cardSizes.get(0) / 2 - suitSizes.get(0) / 2,
                    cardSizes.get(1) / 2 - suitSizes.get(1) * 2);
            result.add(c);
        }
        return result;
    }

    // 0 - x, 1 - y
    public List<Coords> generateScaledXsAndYsForBullets(Card card, float k) {
        List<Coords> result = new ArrayList<Coords>();
        if (card.getBulk().getInt() == 2) {

        } else if (card.getBulk().getInt() == 3) {
            // Same layout as the base version, but each coordinate is computed in float and
            // rounded once. With k of 0.5, the centre x is round(45 - 12.75) = 32 rather than half
            // of 65.
            Coords c = new Coords(Math.round(cardSizes.get(0) * k / 2 - suitSizes.get(0)
                    * k / 2), Math.round(cardSizes.get(1) * k / 2 - suitSizes.get(1) * k
                    / 2));
            result.add(c);
        } else if (card.getBulk().getInt() == 4) {
            // Math.round on a float returns an int, so each scaled coordinate is a whole pixel.
            Coords c = new Coords(Math.round(getRevSuitCoordinates().get(0) * k),
                    Math.round(suitCoords.get(1) * k));
            result.add(c);
            c = new Coords(Math.round(suitCoords.get(0) * k), Math.round(getRevSuitCoordinates()
                    .get(1) * k));
            result.add(c);
        } else if (card.getBulk().getInt() == 5) {
            Coords c = new Coords(Math.round(cardSizes.get(0) * k / 2 - suitSizes.get(0)
                    * k / 2), Math.round(cardSizes.get(1) * k / 2 - suitSizes.get(1) * k
                    / 2));
            result.add(c);
            c = new Coords(Math.round(getRevSuitCoordinates().get(0) * k),
                    Math.round(suitCoords.get(1) * k));
            result.add(c);
            c = new Coords(Math.round(suitCoords.get(0) * k), Math.round(getRevSuitCoordinates()
                    .get(1) * k));
            result.add(c);
        } else if (card.getBulk().getInt() == 6) {
            Coords c = new Coords(Math.round(suitCoords.get(0) * k), Math.round(suitCoords
                    .get(1)
                    * k + suitSizes.get(1) * k));
            result.add(c);
            c = new Coords(Math.round(suitCoords.get(0) * k), Math.round(suitCoords.get(1) * k
                    + suitSizes.get(1) * k * 2));
            result.add(c);

            c = new Coords(Math.round(getRevSuitCoordinates().get(0) * k),
                    Math.round(getRevSuitCoordinates().get(1) * k - suitSizes.get(1) * k));
            result.add(c);
            c = new Coords(Math.round(getRevSuitCoordinates().get(0) * k),
                    Math.round(getRevSuitCoordinates().get(1) * k - suitSizes.get(1) * k
                            * 2));
            result.add(c);
        } else if (card.getBulk().getInt() == 7) {
            Coords c = new Coords(Math.round(suitCoords.get(0) * k), Math.round(suitCoords
                    .get(1)
                    * k + suitSizes.get(1) * k));
            result.add(c);
            c = new Coords(Math.round(suitCoords.get(0) * k), Math.round(suitCoords.get(1) * k
                    + suitSizes.get(1) * k * 2));
            result.add(c);

            c = new Coords(Math.round(getRevSuitCoordinates().get(0) * k),
                    Math.round(getRevSuitCoordinates().get(1) * k - suitSizes.get(1) * k));
            result.add(c);
            c = new Coords(Math.round(getRevSuitCoordinates().get(0) * k),
                    Math.round(getRevSuitCoordinates().get(1) * k - suitSizes.get(1) * k
                            * 2));
            result.add(c);

            c = new Coords(Math.round(cardSizes.get(0) * k / 2 - suitSizes.get(0) * k / 2),
                    Math.round(cardSizes.get(1) * k / 2 - suitSizes.get(1) * k));
            result.add(c);

        } else if (card.getBulk().getInt() == 8) {
            Coords c = new Coords(Math.round(suitCoords.get(0) * k), Math.round(suitCoords
                    .get(1)
                    * k + suitSizes.get(1) * k));
            result.add(c);
            c = new Coords(Math.round(suitCoords.get(0) * k), Math.round(suitCoords.get(1) * k
                    + suitSizes.get(1) * k * 2));
            result.add(c);

            c = new Coords(Math.round(getRevSuitCoordinates().get(0) * k),
                    Math.round(getRevSuitCoordinates().get(1) * k - suitSizes.get(1) * k));
            result.add(c);
            c = new Coords(Math.round(getRevSuitCoordinates().get(0) * k),
                    Math.round(getRevSuitCoordinates().get(1) * k - suitSizes.get(1) * k
                            * 2));
            result.add(c);

            c = new Coords(Math.round(cardSizes.get(0) * k / 2 - suitSizes.get(0) * k / 2),
                    Math.round(cardSizes.get(1) * k / 2 - suitSizes.get(1) * k));
            result.add(c);
            c = new Coords(Math.round(cardSizes.get(0) * k / 2 - suitSizes.get(0) * k / 2),
                    Math.round(cardSizes.get(1) * k / 2));
            result.add(c);
        } else if (card.getBulk().getInt() == 9) {
            Coords c = new Coords(Math.round(suitCoords.get(0) * k), Math.round(suitCoords
                    .get(1)
                    * k + suitSizes.get(1) * k));
            result.add(c);
            c = new Coords(Math.round(suitCoords.get(0) * k), Math.round(suitCoords.get(1) * k
                    + suitSizes.get(1) * k * 2));
            result.add(c);

            c = new Coords(Math.round(getRevSuitCoordinates().get(0) * k),
                    Math.round(getRevSuitCoordinates().get(1) * k - suitSizes.get(1) * k));
            result.add(c);
            c = new Coords(Math.round(getRevSuitCoordinates().get(0) * k),
                    Math.round(getRevSuitCoordinates().get(1) * k - suitSizes.get(1) * k
                            * 2));
            result.add(c);

            c = new Coords(Math.round(cardSizes.get(0) * k / 2 - suitSizes.get(0) * k / 2),
                    Math.round(cardSizes.get(1) * k / 2 - suitSizes.get(1) * k));
            result.add(c);
            c = new Coords(Math.round(cardSizes.get(0) * k / 2 - suitSizes.get(0) * k / 2),
                    Math.round(cardSizes.get(1) * k / 2));
            result.add(c);
            c = new Coords(Math.round(cardSizes.get(0) * k / 2 - suitSizes.get(0) * k / 2),
                    Math.round(cardSizes.get(1) * k / 2 + suitSizes.get(1) * k));
            result.add(c);
        } else if (card.getBulk().getInt() == 10) {
            Coords c = new Coords(Math.round(suitCoords.get(0) * k), Math.round(suitCoords
                    .get(1)
                    * k + suitSizes.get(1) * k));
            result.add(c);
            c = new Coords(Math.round(suitCoords.get(0) * k), Math.round(suitCoords.get(1) * k
                    + suitSizes.get(1) * k * 2));
            result.add(c);

            c = new Coords(Math.round(getRevSuitCoordinates().get(0) * k),
                    Math.round(getRevSuitCoordinates().get(1) * k - suitSizes.get(1) * k));
            result.add(c);
            c = new Coords(Math.round(getRevSuitCoordinates().get(0) * k),
                    Math.round(getRevSuitCoordinates().get(1) * k - suitSizes.get(1) * k
                            * 2));
            result.add(c);

            c = new Coords(Math.round(cardSizes.get(0) * k / 2 - suitSizes.get(0) * k / 2),
                    Math.round(cardSizes.get(1) * k / 2 - suitSizes.get(1) * k));
            result.add(c);
            c = new Coords(Math.round(cardSizes.get(0) * k / 2 - suitSizes.get(0) * k / 2),
                    Math.round(cardSizes.get(1) * k / 2));
            result.add(c);
            c = new Coords(Math.round(cardSizes.get(0) * k / 2 - suitSizes.get(0) * k / 2),
                    Math.round(cardSizes.get(1) * k / 2 + suitSizes.get(1) * k));
            result.add(c);

            c = new Coords(Math.round(cardSizes.get(0) * k / 2 - suitSizes.get(0) * k / 2),
                    Math.round(cardSizes.get(1) * k / 2 - suitSizes.get(1) * k * 2));
            result.add(c);
        }
        return result;
    }

    /**
     * Draws cached base-size pips from (x, y). Pips that start above the vertical middle use the
     * upright bitmap, and the rest use the "_r" copy so they face the bottom corner.
     */
    private void drawBullets(Canvas canvas, Card card, int x, int y) {

        if ((card.getBulk().getInt() > 1) && (card.getBulk().getInt() < 11)) {
            List<Coords> bulletsCoords = generateXsAndYsForBullets(card);
            for (Coords coords : bulletsCoords) {
                Suit.SuitEnum suitEnum = card.getSuit().getSuitEnum();
                // Under noSuit, each pip takes the suit stored at its position index in
                // bulletsSuits, so turnNoSuitOn must have run before, or bulletsSuits is still
                // null.
                if (noSuit) {
                    suitEnum = bulletsSuits.get(card).get(
                            bulletsCoords.indexOf(coords));
                }
                Paint paint = new Paint();
                // The comparison uses integer half height, so with a height of 250 a pip at y 125
                // counts as lower half.
                if (coords.getY() < cardSizes.get(1) / 2) {
                    Game.getCanvas(canvas).drawBitmap(
                            pics.get(getSuitName(suitEnum)),
                            coords.getX() + x, coords.getY() + y, paint);
                } else {
                    Game.getCanvas(canvas).drawBitmap(
                            pics.get(getSuitName(suitEnum) + "_r"),
                            coords.getX() + x, coords.getY() + y, paint);
                }
            }
        }
    }

    /**
     * Scales the cached suit bitmap and its mirror by k, per pip under noSuit. They are then placed at positions
     * from generateScaledXsAndYsForBullets, relative to x and y.
     */
    private void drawConcreteScaledBullets(Canvas canvas, Card card, int x, int y,
                                           float k) {
        // The card-suit bitmaps are scaled before the value check, so they are built even when no
        // pips follow.
        Suit.SuitEnum suitEnum = card.getSuit().getSuitEnum();

        Bitmap notScaledSuitBitmap = pics.get(getSuitName(suitEnum));
        Bitmap suitBitmap = Drawer.scaleBitmap(notScaledSuitBitmap,
                Math.round(notScaledSuitBitmap.getWidth() * k),
                Math.round(notScaledSuitBitmap.getHeight() * k), false);
        Bitmap reverseSuitBitmap = Drawer.scaleBitmap(
                reverseBitmap(pics.get(getSuitName(suitEnum))),
                Math.round(notScaledSuitBitmap.getWidth() * k),
                Math.round(notScaledSuitBitmap.getHeight() * k), false);

        if ((card.getBulk().getInt() > 1) && (card.getBulk().getInt() < 11)) {
            List<Coords> bulletsCoords = generateScaledXsAndYsForBullets(card, k);
            for (Coords coords : bulletsCoords) {
                // Under noSuit, both bitmaps are rebuilt for every pip from its random suit. Their
                // size comes from the card's own suit bitmap.
                if (noSuit) {
                    suitEnum = bulletsSuits.get(card).get(
                            bulletsCoords.indexOf(coords));
                    suitBitmap = Drawer.scaleBitmap(pics.get(getSuitName(suitEnum)),
                            Math.round(notScaledSuitBitmap.getWidth() * k),
                            Math.round(notScaledSuitBitmap.getHeight() * k), false);
                    reverseSuitBitmap = Drawer.scaleBitmap(
                            reverseBitmap(pics.get(getSuitName(suitEnum))),
                            Math.round(notScaledSuitBitmap.getWidth() * k),
                            Math.round(notScaledSuitBitmap.getHeight() * k), false);
                }
                Paint paint = new Paint();
                // The half-height test uses the scaled card height because the positions are
                // scaled by the same k.
                if (coords.getY() < cardSizes.get(1) * k / 2) {
                    Game.getCanvas(canvas)
                            .drawBitmap(suitBitmap, coords.getX() + x,
                                    coords.getY() + y, paint);
                } else {
                    Game.getCanvas(canvas).drawBitmap(reverseSuitBitmap,
                            coords.getX() + x, coords.getY() + y, paint);
                }
            }
        }
    }

    /**
     * Like drawConcreteScaledBullets, but it scales full-resolution suit originals straight to
     * suitSizes times k. With k of 2 and 51 x 60 suits, the pips are 102 x 120 and come from the
     * original art.
     */
    private void drawConcreteScaledOriginalBullets(Canvas canvas, Card card, int x,
                                                   int y, float k) {
        Suit.SuitEnum suitEnum = card.getSuit().getSuitEnum();

        Bitmap notScaledSuitBitmap = getFromOriginalPics(getSuitName(suitEnum));
        Bitmap suitBitmap = Drawer.scaleBitmap(notScaledSuitBitmap,
                Math.round(suitSizes.getX() * k),
                Math.round(suitSizes.getY() * k), false);
        Bitmap reverseSuitBitmap = Drawer.scaleBitmap(
                reverseBitmap(notScaledSuitBitmap),
                Math.round(suitSizes.getX() * k),
                Math.round(suitSizes.getY() * k), false);

        if ((card.getBulk().getInt() > 1) && (card.getBulk().getInt() < 11)) {
            List<Coords> bulletsCoords = generateScaledXsAndYsForBullets(card, k);
            for (Coords coords : bulletsCoords) {
                if (noSuit) {
                    suitEnum = bulletsSuits.get(card).get(
                            bulletsCoords.indexOf(coords));
                    suitBitmap = Drawer.scaleBitmap(
                            getFromOriginalPics(getSuitName(suitEnum)),
                            Math.round(suitSizes.getX() * k),
                            Math.round(suitSizes.getY() * k), false);
                    reverseSuitBitmap = Drawer.scaleBitmap(
                            reverseBitmap(getFromOriginalPics(getSuitName(suitEnum))),
                            Math.round(suitSizes.getX() * k),
                            Math.round(suitSizes.getY() * k), false);
                }
                Paint paint = new Paint();
                if (coords.getY() < cardSizes.get(1) * k / 2) {
                    Game.getCanvas(canvas)
                            .drawBitmap(suitBitmap, coords.getX() + x,
                                    coords.getY() + y, paint);
                } else {
                    Game.getCanvas(canvas).drawBitmap(reverseSuitBitmap,
                            coords.getX() + x, coords.getY() + y, paint);
                }
            }
        }
    }

    /**
     * Sets noSuit and the suit pool, then regenerates bulletsSuits, so pips use random suits from
     * the next draw on. Calling it again reshuffles them.
     */
    public void turnNoSuitOn(boolean isBig) {
        this.noSuit = true;
        this.isBig = isBig;
        generateBulletsSuits();
    }

    /**
     * Draws the black letter for a value scaled by k, skipping sizes that round to zero. With a 51
     * x 60 letter and k of 0.01, dx rounds to 1 but dy to 1 as well, while k of 0.005 gives 0 and
     * nothing is drawn.
     */
    public void drawBulk(Canvas canvas, Bulk.BulkEnum bulkEnum, int x, int y, float k, Paint paint) {
        Bitmap originalBitmap = pics.get(getLetterName(Suit.SuitColorEnum.BLACK, bulkEnum));
        int dx = Math.round(originalBitmap.getWidth() * k);
        int dy = Math.round(originalBitmap.getHeight() * k);
        if ((dx > 0) && (dy > 0)) {
            Game.getCanvas(canvas).drawBitmap(Drawer.scaleBitmap(originalBitmap, dx, dy, false),
                    x, y, paint);
        }
    }

    /**
     * Resource id of the back for the current shirtEnum, used when decoding the full-resolution
     * back.
     */
    public int getShirt() {
        return getShirtResByEnum(shirtEnum);
    }

    /**
     * Draws pips for the beat-scaled face. Base positions are scaled by the beat factor and added
     * to the scaled corner passed in as x and y. Scaled bitmaps are cached per suit for this call
     * only, upright and reversed separately, so a card of one suit scales at most two bitmaps.
     */
    private void drawScaledBullets(Canvas canvas, Card card, int x, int y) {

        HashMap<Suit.SuitEnum, Bitmap> suitsCahce = new HashMap<Suit.SuitEnum, Bitmap>();
        HashMap<Suit.SuitEnum, Bitmap> reversedSuitsCache = new HashMap<Suit.SuitEnum, Bitmap>();

        Paint paint = new Paint();

        if ((card.getBulk().getInt() > 1) && (card.getBulk().getInt() < 11)) {
            List<Coords> bulletsCoords = generateXsAndYsForBullets(card);
            for (Coords coords : bulletsCoords) {
                Suit.SuitEnum suitEnum = card.getSuit().getSuitEnum();
                if (noSuit) {
                    suitEnum = bulletsSuits.get(card).get(
                            bulletsCoords.indexOf(coords));
                }
                double k = getBeatGenerator().getBeatKoef(2);
                // The upright or reversed choice compares unscaled coordinates with the unscaled
                // half height, so it matches drawBullets whatever the factor.
                if (coords.getY() < cardSizes.get(1) / 2) {
                    if (!suitsCahce.containsKey(suitEnum)) {
                        Bitmap originalBitmap = pics.get(getSuitName(suitEnum));
                        Bitmap scaledBitmap = Drawer.scaleBitmap(originalBitmap,
                                (int) Math.round(originalBitmap.getWidth()
                                        * k),
                                (int) Math.round(originalBitmap.getHeight()
                                        * k), false);
                        suitsCahce.put(suitEnum, scaledBitmap);
                    }
                    Game.getCanvas(canvas).drawBitmap(suitsCahce.get(suitEnum),
                            (int) Math.round(x + coords.getX() * k),
                            (int) Math.round(y + coords.getY() * k),
                            paint);
                } else {
                    if (!reversedSuitsCache.containsKey(suitEnum)) {
                        Bitmap originalRevBitmap = reverseBitmap(pics
                                .get(getSuitName(suitEnum)));
                        Bitmap scaledRevBitmap = Drawer.scaleBitmap(
                                originalRevBitmap, (int) Math
                                        .round(originalRevBitmap.getWidth()
                                                * k), (int) Math
                                        .round(originalRevBitmap.getHeight()
                                                * k), false);
                        reversedSuitsCache.put(suitEnum, scaledRevBitmap);
                    }
                    Game.getCanvas(canvas).drawBitmap(
                            reversedSuitsCache.get(suitEnum),
                            (int) Math.round(x + coords.getX() * k),
                            (int) Math.round(y + coords.getY() * k),
                            paint);
                }
            }
        }
    }

    /**
     * The bottom-right counterpart of suitCoords: the reversed suit sits above the reversed
     * letter, and both are inset by smallIndent. A 180 x 250 card with an 18 px indent and 51 x 60
     * suit and letter gives (180 - 18 - 51, 250 - 18 - 60 - 60) = (111, 112). Each call returns a
     * new list.
     */
    public List<Integer> getRevSuitCoordinates() {
        List<Integer> suitCoords = new ArrayList<Integer>();
        suitCoords.add(cardSizes.get(0) - smallIndent - suitSizes.get(0));
        suitCoords.add(cardSizes.get(1) - smallIndent - suitSizes.get(1)
                - letterSizes.get(1));
        return suitCoords;
    }

    /**
     * With the same numbers, the reversed letter starts at (111, 172) and ends at the 18 px indent
     * from the bottom and right edges.
     */
    public List<Integer> getRevLetterCoordinates() {
        List<Integer> letterCoords = new ArrayList<Integer>();
        letterCoords.add(cardSizes.get(0) - smallIndent - letterSizes.get(0));
        letterCoords.add(cardSizes.get(1) - smallIndent - letterSizes.get(1));
        return letterCoords;
    }

    /**
     * Returns the picture at its base size, or null for pip values; the draw methods use that null
     * to choose pips. An unloaded picture name also yields null from pics.
     */
    public Bitmap getCardPictureByCard(Card card) {
        if (pictureBulkEnums.contains(card.getBulk().getBulkEnum())) {
            return pics.get(getPictureName(card.getSuit().getSuitEnum(), card
                    .getBulk().getBulkEnum()));
        } else {
            return null;
        }
    }

    /**
     * Created on first use, so every beat-scaled draw of this object reads its factor from the
     * same generator.
     */
    public BeatGenerator getBeatGenerator() {
        if (beatGenerator == null) {
            beatGenerator = new BeatGenerator(150);
        }
        return beatGenerator;
    }

    /**
     * Rotating by -180 and then mirroring left to right through flipBitmap cancels the left-right
     * swap of the rotation. The net result is a new bitmap mirrored top to bottom, with left and
     * right kept as they were.
     */
    public Bitmap reverseBitmap(Bitmap oldBitmap) {
        Matrix reverseSuitBitmapMatrix = new Matrix();
        reverseSuitBitmapMatrix.postRotate(-180);
        return flipBitmap(Bitmap.createBitmap(oldBitmap, 0, 0,
                oldBitmap.getWidth(), oldBitmap.getHeight(),
                reverseSuitBitmapMatrix, true));
    }

    /**
     * Mirrors left to right with an x scale of -1. Wrapping the result in a BitmapDrawable and
     * calling getBitmap returns the bitmap created here.
     */
    public Bitmap flipBitmap(Bitmap src) {
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        return new BitmapDrawable(context.getResources(), Bitmap.createBitmap(
                src, 0, 0, src.getWidth(), src.getHeight(), m, true)).getBitmap();
    }

    /**
     * Decodes with subsampling to near the target size, then scales to exactly w x h, so every
     * cached bitmap has exactly its layout size.
     */
    private BitmapDrawable loadAndRescale(int resId, int w, int h) {
        Bitmap dd = decodeSampledBitmapFromResource(
                context.getResources(), resId, w, h);
        return (new BitmapDrawable(context.getResources(), Drawer
                .scaleBitmap(dd, w, h, false)));
    }

    /**
     * Decodes in two passes: the first reads only the bounds to choose a sample size, and the
     * second decodes the pixels.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res,
                                                         int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        options.inJustDecodeBounds = false;
        // With density scaling off, the pixel size decoded here is the raw size divided by the
        // sample size, which the bounds pass assumed.
        options.inScaled = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Finds the largest power of two that keeps both dimensions at or above the request. Resizing
     * 1000 x 1400 to 100 x 140 halves to 500 x 700, which allows 2, 4 and 8 (125 > 100 and 175 >
     * 140) but not 16, so it returns 8 and the decode gives 125 x 175 before the final scaling. An
     * image no larger than the request gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // The loop doubles only while both halved dimensions stay above the request, so the
            // decode is never smaller than needed in either direction.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public Coords getCardSizes() {
        return cardSizes;
    }

    /**
     * Frees every cached and lazily created bitmap this object holds. Drawing afterwards would use
     * recycled bitmaps, so the object cannot be reused.
     */
    public void recycle() {
        for (String imageName : pics.keySet()) {
            subRecycle(pics.get(imageName));
        }
        if (adjustedBlankCard != null) {
            subRecycle(adjustedBlankCard);
        }
        if (originalShirt != null) {
            subRecycle(originalShirt);
        }
        if (originalPics != null) {
            for (String imageName : originalPics.keySet()) {
                subRecycle(originalPics.get(imageName));
            }
        }
    }

    /**
     * Null and already recycled bitmaps are skipped, so recycle can run more than once.
     */
    public void subRecycle(Bitmap image) {
        if (image != null && !image.isRecycled())
            image.recycle();
    }

    public Coords getSuitSizes() {
        return suitSizes;
    }

    /**
     * Returns the upright suit icon at its base size, with the "_inv" naming rule applied for
     * alternative suits.
     */
    public Bitmap getSuitPicByEnum(Suit.SuitEnum copyEnum) {
        return pics.get(getSuitName(copyEnum));
    }

    /**
     * Chooses which screen dimension the constructor's value divides to get the card size.
     */
    public enum ScaleDimensionEnum {
        WIDTH, HEIGHT
    }

    /**
     * Only BIG changes loading here: it adds the pictures for alternative suits.
     */
    public enum DeckContentEnum {
        NORMAL, FULL_DECK, BIG
    }
}
