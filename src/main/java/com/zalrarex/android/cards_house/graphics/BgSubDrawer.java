/*
 * Loads and draws the table background for one arena type, with random rotated stain pictures laid
 * over it. The constructor picks the bitmaps for the given Drawer.ArenaEnum and stores them in
 * pics under the string keys below. For wood and water it also fixes a random tile variant per
 * grid cell, and it either restores stains from a saved list or scatters new ones. drawBg then
 * tiles the background and overlays the stains, getDirtyCoords exports the stains so a later
 * instance can rebuild the same layout, and recycle frees the bitmaps when drawing is finished.
 */
package com.zalrarex.android.cards_house.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.core.Game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class BgSubDrawer {

    /**
     * Keys into pics; the stain keys are also the prefixes of dirtyPics keys, which append an
     * index such as "sand2".
     */
    public final String BLUE_OILCLOTH = "blue_oilcloth";
    public final String RED_OILCLOTH = "red_oilcloth";
    public final String GREEN_OILCLOTH = "green_oilcloth";
    public final String BLACK_OILCLOTH = "black_oilcloth";
    public final String WOOD0 = "wood0";
    public final String WOOD1 = "wood1";
    public final String WOOD2 = "wood2";
    public final String WATER0 = "water0";
    public final String WATER1 = "water1";
    public final String WATER2 = "water2";
    public final String STONE = "stone";
    public final String GRASS = "grass";
    public final String CARPET = "carpet";
    public final String CINDER = "cinder";
    public final String COFFEE = "coffee";
    public final String SAND = "sand";
    public final String HOLE = "hole";
    public final String WORDS = "words";
    public final String EIGHTB = "eightb";
    public final String ACE = "ace";
    public Drawer.ArenaEnum bg; // che za fona i na fona li sa dirtite
    public int width, height;
    public HashMap<String, Bitmap> pics;
    public List<Bitmap> woodBgs;
    /**
     * One random index into woodBgs per tile, in row-major order; drawBg reads them back in the
     * same order.
     */
    public List<Integer> woodBgPositions;
    public List<Bitmap> waterBgs;
    public List<Integer> waterBgPositions;
    public Context context;
    private List<Coords> dirtyCoords;
    /**
     * Maps a stain key (name plus index, so several copies of one picture stay distinct) to its
     * position and rotation angle.
     */
    private HashMap<String, ExtendedCoords> dirtyPics;

    /**
     * cellSize sets the size of each background tile and of the stain pictures; oldDirtys, when
     * not null, replaces random stain placement with the saved layout.
     */
    public BgSubDrawer(Context context, int width, int height, Drawer.ArenaEnum bgEnum, int cellSize, List<DirtyCoord> oldDirtys) {
        super();
        this.context = context;
        this.width = width;
        this.height = height;
        this.bg = bgEnum;
        this.pics = new HashMap<String, Bitmap>();
        this.dirtyCoords = new ArrayList<Coords>();

        if (bg.equals(Drawer.ArenaEnum.BLUE_OILCLOTH)) {
            pics.put(BLUE_OILCLOTH, Drawer.loadAndRescale(R.drawable.table_oilcloth_blue, cellSize, cellSize, context).getBitmap());
        }
        if (bg == Drawer.ArenaEnum.RED_OILCLOTH) {
            pics.put(RED_OILCLOTH, Drawer.loadAndRescale(R.drawable.table_oilcloth, cellSize, cellSize, context).getBitmap());
        } else if (bg == Drawer.ArenaEnum.GREEN_OILCLOTH) {
            pics.put(GREEN_OILCLOTH, Drawer.loadAndRescale(R.drawable.table_oilcloth_green, cellSize, cellSize, context).getBitmap());
        } else if (bg == Drawer.ArenaEnum.BLUE_OILCLOTH) {
            pics.put(BLUE_OILCLOTH, Drawer.loadAndRescale(R.drawable.table_oilcloth_blue, cellSize, cellSize, context).getBitmap());
        } else if (bg == Drawer.ArenaEnum.BLACK_OILCLOTH) {
            pics.put(BLACK_OILCLOTH, Drawer.loadAndRescale(R.drawable.table_oilcloth_black, cellSize, cellSize, context).getBitmap());
        } else if (bg == Drawer.ArenaEnum.GRASS) {
            pics.put(GRASS, Drawer.loadAndRescale(R.drawable.table_grass, cellSize, cellSize, context).getBitmap());
        } else if (bg == Drawer.ArenaEnum.STONE) {
            pics.put(STONE, Drawer.loadAndRescale(R.drawable.table_stone, cellSize, cellSize, context).getBitmap());
        } else if (bg == Drawer.ArenaEnum.WOOD) {
            pics.put(WOOD0, Drawer.loadAndRescale(R.drawable.table_wood_0, cellSize, cellSize, context).getBitmap());
            pics.put(WOOD1, Drawer.loadAndRescale(R.drawable.table_wood_1, cellSize, cellSize, context).getBitmap());
            pics.put(WOOD2, Drawer.loadAndRescale(R.drawable.table_wood_2, cellSize, cellSize, context).getBitmap());
        } else if (bg == Drawer.ArenaEnum.WATER) {
            pics.put(WATER0, Drawer.loadAndRescale(R.drawable.table_water_1, cellSize, cellSize, context).getBitmap());
            pics.put(WATER1, Drawer.loadAndRescale(R.drawable.table_water_2, cellSize, cellSize, context).getBitmap());
            pics.put(WATER2, Drawer.loadAndRescale(R.drawable.table_water_3, cellSize, cellSize, context).getBitmap());
        } else if (bg == Drawer.ArenaEnum.CARPET) {
            // The carpet picture covers one quarter of the screen; drawBg mirrors it into the
            // other three quarters.
            pics.put(CARPET, Drawer.loadAndRescale(R.drawable.table_carpet_slice, width/2, height/2, context).getBitmap());
        }

        if (bg == Drawer.ArenaEnum.WOOD) {
            woodBgs = new ArrayList<Bitmap>();
            woodBgPositions = new ArrayList<Integer>();
            woodBgs.add(pics.get(WOOD0));
            woodBgs.add(pics.get(WOOD1));
            woodBgs.add(pics.get(WOOD2));
            // Adds one entry per tile: width 700, height 500 and 100-pixel tiles give 7 × 5 = 35
            // indices. drawBg walks the same grid, so the list length must match the number of
            // tiles it draws; all three variants are requested at cellSize × cellSize.
            for (int y = 0; y < height; y += pics.get(WOOD0).getHeight()) {
                for (int x = 0; x < width; x += pics.get(WOOD0).getWidth()) {
                    woodBgPositions.add(new Random().nextInt(woodBgs.size()));
                }
            }
        } else if (bg == Drawer.ArenaEnum.WATER) {
            waterBgs = new ArrayList<Bitmap>();
            waterBgPositions = new ArrayList<Integer>();
            waterBgs.add(pics.get(WATER0));
            waterBgs.add(pics.get(WATER1));
            waterBgs.add(pics.get(WATER2));
            for (int y = 0; y < height; y += pics.get(WATER0).getHeight()) {
                for (int x = 0; x < width; x += pics.get(WATER0).getWidth()) {
                    waterBgPositions.add(new Random().nextInt(waterBgs.size()));
                }
            }
        }

        this.dirtyPics = new HashMap<String, ExtendedCoords>();
        Random tmpRandom = new Random();
        List<String> dirtys = new ArrayList<String>();
        dirtys.add(CINDER);
        dirtys.add(COFFEE);
        dirtys.add(SAND);
        dirtys.add(HOLE);
        dirtys.add(WORDS);
        dirtys.add(EIGHTB);
        dirtys.add(ACE);
        // Restored stains keep their saved name, position and angle; the list index is appended so
        // that keys stay unique.
        if (oldDirtys != null) {
            for (DirtyCoord dirtyCoord : oldDirtys) {
                dirtyPics.put(dirtyCoord.getDirtyName() + oldDirtys.indexOf(dirtyCoord), new ExtendedCoords(dirtyCoord.getX(), dirtyCoord.getY(), dirtyCoord.getAngle()));
            }
        } else {
            if (bg == Drawer.ArenaEnum.WOOD) {
                // nextInt(2) yields 0 or 1, so wood gets at most one stain; indices 4 to 6 pick
                // words, eightb or ace.
                int maxDirt = tmpRandom.nextInt(2);
                for (int i = 0; i < maxDirt; i++) {
                    String dirty = dirtys.get(tmpRandom.nextInt(3) + 4);
                    this.dirtyPics.put(dirty + String.valueOf(i), this.addDirtyCoords(width, 0, height));
                }
            } else if (bg == Drawer.ArenaEnum.RED_OILCLOTH || bg == Drawer.ArenaEnum.BLUE_OILCLOTH || bg == Drawer.ArenaEnum.BLACK_OILCLOTH || bg == Drawer.ArenaEnum.GREEN_OILCLOTH) {
                // Adds zero to four stains; indices 0 to 4 cover cinder through words, and a name
                // with no bitmap loaded for oilcloth is skipped by the null check in drawBg.
                int maxDirt = tmpRandom.nextInt(5);
                for (int i = 0; i < maxDirt; i++) {
                    String dirty = dirtys.get(tmpRandom.nextInt(5));
                    this.dirtyPics.put(dirty + String.valueOf(i), this.addDirtyCoords(width, 0, height));
                }
            }
        }

        // Stain bitmaps are loaded only for oilcloth and wood; on other arenas translateDirty
        // finds nothing, so no stains are overlaid.
        if (bg == Drawer.ArenaEnum.RED_OILCLOTH || bg == Drawer.ArenaEnum.GREEN_OILCLOTH || bg == Drawer.ArenaEnum.BLUE_OILCLOTH || bg == Drawer.ArenaEnum.BLACK_OILCLOTH) {
            pics.put(CINDER, Drawer.loadAndRescale(R.drawable.oops_oilcloth_ash, cellSize / 4, cellSize / 4, context).getBitmap());
            pics.put(COFFEE, Drawer.loadAndRescale(R.drawable.oops_oilcloth_mug, cellSize * 97 / 126, cellSize * 97 / 126, context).getBitmap());
            pics.put(SAND, Drawer.loadAndRescale(R.drawable.oops_oilcloth_coffe, cellSize * 2 / 6, cellSize * 2 / 6, context).getBitmap());
            pics.put(HOLE, Drawer.loadAndRescale(R.drawable.oops_oilcloth_burnt, cellSize / 6, cellSize / 6, context).getBitmap());
        } else {
            if (bg == Drawer.ArenaEnum.WOOD) {
                pics.put(WORDS, Drawer.loadAndRescale(R.drawable.oops_wood_letters, cellSize * 2 / 3, cellSize * 2 / 3, context).getBitmap());
                pics.put(EIGHTB, Drawer.loadAndRescale(R.drawable.oops_wood_8b, cellSize * 2 / 3, cellSize * 2 / 3, context).getBitmap());
                pics.put(ACE, Drawer.loadAndRescale(R.drawable.oops_wood_ace, cellSize, cellSize, context).getBitmap());
            }
        }
    }

    /**
     * Strips the index suffix from each key and converts the name with
     * DirtyCoord.translateDirtyString, giving a list the constructor accepts as oldDirtys. The
     * order follows HashMap iteration, not insertion.
     */
    public ArrayList<DirtyCoord> getDirtyCoords() {
        ArrayList<DirtyCoord> parcelableDirtyCoords = new ArrayList<DirtyCoord>();
        for (String k : dirtyPics.keySet()) {
            parcelableDirtyCoords.add(new DirtyCoord(DirtyCoord.translateDirtyString(cleanDirtyName(k)), dirtyPics.get(k).get(0), dirtyPics.get(k).get(1), dirtyPics.get(k).getAngle()));
        }
        return parcelableDirtyCoords;
    }

    /**
     * Maps a key such as "coffee3" back to its bare name by substring match; any key containing
     * none of the names throws.
     */
    private String cleanDirtyName(String k) {
        String resultName;
        if (k.contains(CINDER)) {
            resultName = CINDER;
        } else if (k.contains(COFFEE)) {
            resultName = COFFEE;
        } else if (k.contains(SAND)) {
            resultName = SAND;
        } else if (k.contains(HOLE)) {
            resultName = HOLE;
        } else if (k.contains(WORDS)) {
            resultName = WORDS;
        } else if (k.contains(EIGHTB)) {
            resultName = EIGHTB;
        } else if (k.contains(ACE)) {
            resultName = ACE;
        } else {
            throw new RuntimeException("Неизвестная строка в cleanDirtyName " + k);
        }
        return resultName;
    }

    /**
     * Picks x in [0, right_border), y in [top_border, top_border + _height) and an angle from 0 to
     * 360 inclusive; Random.nextInt throws if either bound is not positive. The result is also
     * appended to dirtyCoords.
     */
    public ExtendedCoords addDirtyCoords(int right_border, int top_border, int _height) {
        ExtendedCoords resultCoord;
        Random tmpRandom = new Random();
        int x = tmpRandom.nextInt(right_border);
        int y = top_border + tmpRandom.nextInt(_height);
        int angle = tmpRandom.nextInt(361);
        resultCoord = new ExtendedCoords(x, y, angle);
        dirtyCoords.add(resultCoord);
        return resultCoord;
    }

    /**
     * Tiles the plain backgrounds at a caller-given cell size with a scroll offset and draws no
     * stains; wood, water and carpet draw nothing here. The grid starts three cells left of and
     * above the offset and runs up to three cells past width and height, so width 700 and cellSize
     * 100 give ten columns at xOffset-300 through xOffset+600.
     */
    public void drawBg(Canvas canvas, int xOffset, int yOffset, int cellSize) {
        if (this.bg == Drawer.ArenaEnum.BLUE_OILCLOTH || this.bg == Drawer.ArenaEnum.RED_OILCLOTH || this.bg == Drawer.ArenaEnum.BLACK_OILCLOTH || this.bg == Drawer.ArenaEnum.GREEN_OILCLOTH
                || this.bg == Drawer.ArenaEnum.GRASS || this.bg == Drawer.ArenaEnum.STONE) {
            Bitmap bg = getBgByEnum();
            // A zero step would never advance the loops below.
            if (cellSize == 0) {
                cellSize = 1;
            }
            Bitmap scaledBitmap = Drawer.scaleBitmap(bg, cellSize, cellSize, false);
            for (int y = 0; y < height+cellSize*3; y += cellSize) {
                for (int x = 0; x < width+cellSize*3; x += cellSize) {
                    Game.getCanvas(canvas).drawBitmap(scaledBitmap, x + xOffset-cellSize*3, y + yOffset-cellSize*3, new Paint());
                }
            }
        }
    }

    /**
     * Returns the tile bitmap for the plain backgrounds; any other arena falls back to the red
     * oilcloth key, which is absent from pics unless that arena was loaded, and then the result is
     * null.
     */
    public Bitmap getBgByEnum() {
        Bitmap resultBitmap;
        if (bg == Drawer.ArenaEnum.BLUE_OILCLOTH) {
            resultBitmap = pics.get(BLUE_OILCLOTH);
        } else if (bg == Drawer.ArenaEnum.RED_OILCLOTH) {
            resultBitmap = pics.get(RED_OILCLOTH);
        } else if (bg == Drawer.ArenaEnum.GREEN_OILCLOTH) {
            resultBitmap = pics.get(GREEN_OILCLOTH);
        } else if (bg == Drawer.ArenaEnum.BLACK_OILCLOTH) {
            resultBitmap = pics.get(BLACK_OILCLOTH);
        } else if (bg == Drawer.ArenaEnum.GRASS) {
            resultBitmap = pics.get(GRASS);
        } else if (bg == Drawer.ArenaEnum.STONE) {
            resultBitmap = pics.get(STONE);
        } else {
            resultBitmap = pics.get(RED_OILCLOTH);
        }
        return resultBitmap;
    }

    /**
     * Returns the width of the loaded tile for the plain backgrounds; for wood, water and carpet
     * the lookup misses and the result is width*2/7, for example 200 for width 700.
     */
    public int getCellSize() {
        return (pics!=null && pics.get(getBgStringByEnum())!=null) ? pics.get(getBgStringByEnum()).getWidth() : width*2/7;
    }

    public String getBgStringByEnum() {
        String bgString;
        if (bg == Drawer.ArenaEnum.BLUE_OILCLOTH) {
            bgString = BLUE_OILCLOTH;
        } else if (bg == Drawer.ArenaEnum.RED_OILCLOTH) {
            bgString = RED_OILCLOTH;
        } else if (bg == Drawer.ArenaEnum.GREEN_OILCLOTH) {
            bgString = GREEN_OILCLOTH;
        } else if (bg == Drawer.ArenaEnum.BLACK_OILCLOTH) {
            bgString = BLACK_OILCLOTH;
        } else if (bg == Drawer.ArenaEnum.GRASS) {
            bgString = GRASS;
        } else if (bg == Drawer.ArenaEnum.STONE) {
            bgString = STONE;
        } else {
            bgString = RED_OILCLOTH;
        }
        return bgString;
    }

    /**
     * Draws the full background from the origin using the tile sizes chosen in the constructor,
     * then overlays the stains.
     */
    public void drawBg(Canvas canvas) {
        if (this.bg == Drawer.ArenaEnum.BLUE_OILCLOTH || this.bg == Drawer.ArenaEnum.RED_OILCLOTH || this.bg == Drawer.ArenaEnum.BLACK_OILCLOTH || this.bg == Drawer.ArenaEnum.GREEN_OILCLOTH
                || this.bg == Drawer.ArenaEnum.GRASS || this.bg == Drawer.ArenaEnum.STONE) {
            Bitmap bg = getBgByEnum();
            for (int y = 0; y < height; y += bg.getHeight()) {
                for (int x = 0; x < width; x += bg.getWidth()) {
                    Game.getCanvas(canvas).drawBitmap(bg, x, y, new Paint());
                }
            }
            // Each stain is rotated by its angle about its own top-left corner, then moved to its
            // stored x, y.
            for (String k : dirtyPics.keySet()) {
                if (translateDirty(k) != null) {
                    Matrix tmpMatrix = new Matrix();
                    tmpMatrix.postRotate(dirtyPics.get(k).getAngle(), 0, 0);
                    tmpMatrix.postTranslate(dirtyPics.get(k).get(0), dirtyPics.get(k).get(1));
                    Game.getCanvas(canvas).drawBitmap(translateDirty(k), tmpMatrix, new Paint());
                }
            }
        } else if (this.bg == Drawer.ArenaEnum.WOOD || this.bg == Drawer.ArenaEnum.WATER) {
            List<Bitmap> bgs;
            List<Integer> bgPositions;
            if (this.bg == Drawer.ArenaEnum.WOOD) {
                bgs = woodBgs;
                bgPositions = woodBgPositions;
            } else {
                bgs = waterBgs;
                bgPositions = waterBgPositions;
            }
            // counter walks bgPositions in the same row-major order the constructor filled it. bg
            // starts as null but is read only by the loop increments, after the first inner-loop
            // body has assigned it.
            int counter = 0;
            Bitmap bg = null;
            for (int y = 0; y < height; y += bg.getHeight()) {
                for (int x = 0; x < width; x += bg.getWidth()) {
                    bg = bgs.get(bgPositions.get(counter));
                    counter += 1;
                    Game.getCanvas(canvas).drawBitmap(bg, x, y, new Paint());
                }
            }
            for (String k : dirtyPics.keySet()) {
                if (translateDirty(k) != null) {
                    Matrix tmpMatrix = new Matrix();
                    tmpMatrix.postRotate(dirtyPics.get(k).getAngle(), 0, 0);
                    tmpMatrix.postTranslate(dirtyPics.get(k).get(0), dirtyPics.get(k).get(1));
                    Game.getCanvas(canvas).drawBitmap(translateDirty(k), tmpMatrix, new Paint());
                }
            }
        } else if (this.bg == Drawer.ArenaEnum.CARPET) {
            // The top-left quarter is the original; the others are mirrored vertically,
            // horizontally and both ways, so the pattern meets symmetrically at the centre lines.
            Game.getCanvas(canvas).drawBitmap(pics.get(CARPET), 0, 0, new Paint());
            Game.getCanvas(canvas).drawBitmap(reverseBitmap(pics.get(CARPET), 1, -1), 0, height / 2, new Paint());
            Game.getCanvas(canvas).drawBitmap(reverseBitmap(pics.get(CARPET), -1, 1), width / 2, 0, new Paint());
            Game.getCanvas(canvas).drawBitmap(reverseBitmap(pics.get(CARPET), -1, -1), width / 2, height / 2, new Paint());
        }
    }

    /**
     * Flips the bitmap: -1 for x mirrors it left to right, -1 for y mirrors it top to bottom, and
     * 1 leaves that axis unchanged. Bitmap.createBitmap with a matrix returns a new bitmap,
     * leaving source untouched.
     */
    public static Bitmap reverseBitmap(Bitmap source, int x, int y) {
        Matrix m = new Matrix();
        m.setScale(x, y);
        m.postTranslate(source.getWidth(), 0);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    /**
     * Resolves a stain key to its bitmap by substring match. Oilcloth arenas recognise only
     * cinder, coffee, sand and hole, while all other arenas recognise only words, eightb and ace;
     * an unmatched name or an unloaded picture gives null.
     */
    private Bitmap translateDirty(String dirtyName) {
        Bitmap resultBitmap = null;
        if (this.bg == Drawer.ArenaEnum.BLUE_OILCLOTH || this.bg == Drawer.ArenaEnum.RED_OILCLOTH || this.bg == Drawer.ArenaEnum.BLACK_OILCLOTH || this.bg == Drawer.ArenaEnum.GREEN_OILCLOTH) {
            if (dirtyName.contains(CINDER)) {
                resultBitmap = pics.get(CINDER);
            } else if (dirtyName.contains(COFFEE)) {
                resultBitmap = pics.get(COFFEE);
            } else if (dirtyName.contains(SAND)) {
                resultBitmap = pics.get(SAND);
            } else if (dirtyName.contains(HOLE)) {
                resultBitmap = pics.get(HOLE);
            }
        } else {
            if (dirtyName.contains(WORDS)) {
                resultBitmap = pics.get(WORDS);
            } else if (dirtyName.contains(EIGHTB)) {
                resultBitmap = pics.get(EIGHTB);
            } else if (dirtyName.contains(ACE)) {
                resultBitmap = pics.get(ACE);
            }
        }
        return resultBitmap;
    }

    /**
     * The wood and water lists hold the same bitmaps as pics, so their passes reach images that
     * are already recycled, which subRecycle skips.
     */
    public void recycle() {
        for (String k : pics.keySet()) {
            subRecycle(pics.get(k));
        }
        if (woodBgs!=null) {
            for (Bitmap b : woodBgs) {
                subRecycle(b);
            }
        }
        if (waterBgs!=null) {
            for (Bitmap b : waterBgs) {
                subRecycle(b);
            }
        }
    }

    public void subRecycle(Bitmap image) {
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
    }

    /**
     * Returns the music file name for an arena; any arena not listed yields an empty string.
     */
    public static String translateMusic(Drawer.ArenaEnum arena) {
        return (arena.equals(Drawer.ArenaEnum.BLUE_OILCLOTH) || arena.equals(Drawer.ArenaEnum.BLACK_OILCLOTH)
                || arena.equals(Drawer.ArenaEnum.RED_OILCLOTH) || arena.equals(Drawer.ArenaEnum.GREEN_OILCLOTH)) ?
                "oilcloth.ogg" :
                arena.equals(Drawer.ArenaEnum.CARPET) ? "carpet.ogg" :
                        arena.equals(Drawer.ArenaEnum.GRASS) ? "grass.ogg" :
                                arena.equals(Drawer.ArenaEnum.STONE) ? "stone.ogg" :
                                        arena.equals(Drawer.ArenaEnum.WATER) ? "water.ogg" :
                                                arena.equals(Drawer.ArenaEnum.WOOD) ? "wood.ogg" : "";
    }
}
