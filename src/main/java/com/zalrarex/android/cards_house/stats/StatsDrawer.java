/*
 * Draws the statistics screen: a white backdrop tiled with a faint background picture, a centred
 * title, and three horizontal strips of opponents, arenas and card shirts. In each strip an item
 * whose key is in the Stats locked list is drawn as a placeholder with a white "?" instead of its
 * picture. loadBitmaps must run before realDraw, because realDraw reads the pics entries and the
 * three hashes that loadBitmaps fills. Each strip is shifted left by its own cursor field. On
 * every draw, realDraw writes into the has*Arrow flags whether that strip's left and right arrows
 * were shown, and tappedArrowEnum picks which arrow is drawn enlarged.
 */
package com.zalrarex.android.cards_house.stats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Typeface;
import android.util.Log;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.abstracts.ADrawer;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.ai.Comphead.CompheadBrainEnum;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.StringUtilities;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer.DeckContentEnum;
import com.zalrarex.android.cards_house.graphics.Drawer;
import com.zalrarex.android.cards_house.graphics.Drawer.ArenaEnum;
import com.zalrarex.android.cards_house.graphics.Drawer.ShirtEnum;
import com.zalrarex.android.cards_house.lottery.LotteryDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StatsDrawer extends ADrawer {

	/**
	 * Keys into the inherited pics map for the tiled backdrop, the locked-opponent placeholder and
	 * the locked-shirt placeholder; loadBitmaps stores them and realDraw reads them.
	 */
	public static String BG_PICT = "bg_pict";
	public static String NOBODY = "nobody";
	public static String NOSHIRT = "noshirt";

	/**
	 * Set on every realDraw from the title's text height; each strip's vertical position is a
	 * multiple of it.
	 */
	public int captionHeight;
	/**
	 * Horizontal pixel offsets subtracted from every item's x position in their strip; nothing in
	 * this class bounds them, and a larger value scrolls the strip further left.
	 */
	public int compsCursor = 0;
	public int arenasCursor = 0;
	public int shirtsCursor = 0;

	public Typeface font;
	public Paint captionTextPaint, subCaptionTextPaint, textPaint;

	/**
	 * Filled in loadBitmaps with one bitmap for every enum value; the bitmaps are the same objects
	 * stored in pics under each item's translated string key.
	 */
	public HashMap<CompheadBrainEnum, Bitmap> compsHash;
	public HashMap<ArenaEnum, Bitmap> arenasHash;
	public HashMap<ShirtEnum, Bitmap> shirtsHash;

	/**
	 * Fix the left-to-right order of each strip; an item's slot index (shift) is its position
	 * here, and only listed values are drawn.
	 */
	public List<CompheadBrainEnum> orderedOpponents;
	public List<ArenaEnum> orderedArenas;
	public List<ShirtEnum> orderedShirts;

	public enum TappedArrowEnum {
		LEFT_COMPS, RIGHT_COMPS, LEFT_ARENAS, RIGHT_ARENAS, LEFT_SHIRTS, RIGHT_SHIRTS, NONE
	};

	/**
	 * Rewritten on every realDraw, so they describe only the most recent frame.
	 */
	public boolean hasCompsLeftArrow = false;
	public boolean hasCompsRightArrow = false;
	public boolean hasArenasLeftArrow = false;
	public boolean hasArenasRightArrow = false;

	public boolean hasShirtsLeftArrow = false;
	public boolean hasShirtsRightArrow = false;

	/**
	 * The arrow whose value matches this is drawn in its big form; NONE draws all arrows small.
	 */
	public TappedArrowEnum tappedArrowEnum = TappedArrowEnum.NONE;

	/**
	 * Text sizes scale with screen width: title width/7, strip captions width/11, item labels
	 * width/17.
	 */
	public StatsDrawer(Context context, int width, int height, AGame main,
			DeckContentEnum deckContentEnum) {
		super(context, width, height, main, deckContentEnum);
		Log.e("cardello", "StatsDrawer()");

		Typeface tFace = Typeface.createFromAsset(context.getAssets(),
				"cardhouser.ttf");
		font = Typeface.create(tFace, Typeface.NORMAL);
		captionTextPaint = new Paint();
		captionTextPaint.setTypeface(font);
		StringUtilities.setTextSize(captionTextPaint, width / 7);
		subCaptionTextPaint = new Paint();
		subCaptionTextPaint.setTypeface(font);
		StringUtilities.setTextSize(subCaptionTextPaint, width / 11);
		textPaint = new Paint();
		textPaint.setTypeface(font);
		StringUtilities.setTextSize(textPaint, width / 17);

		orderedOpponents = new ArrayList<CompheadBrainEnum>();
		orderedOpponents.add(CompheadBrainEnum.HOMELESS);
		orderedOpponents.add(CompheadBrainEnum.REDNECK);
		orderedOpponents.add(CompheadBrainEnum.MILKMAID);
		orderedOpponents.add(CompheadBrainEnum.HOOLIGAN);
		orderedOpponents.add(CompheadBrainEnum.GRANNY);
		orderedOpponents.add(CompheadBrainEnum.STUDENT);
		orderedOpponents.add(CompheadBrainEnum.SARGE);
		orderedOpponents.add(CompheadBrainEnum.MANAGER);
		orderedOpponents.add(CompheadBrainEnum.NOBLEWOMAN);
		orderedOpponents.add(CompheadBrainEnum.CHEATER);

		orderedArenas = new ArrayList<ArenaEnum>();
		orderedArenas.add(ArenaEnum.GRASS);
		orderedArenas.add(ArenaEnum.BLUE_OILCLOTH);
		orderedArenas.add(ArenaEnum.RED_OILCLOTH);
		orderedArenas.add(ArenaEnum.GREEN_OILCLOTH);
		orderedArenas.add(ArenaEnum.BLACK_OILCLOTH);
		orderedArenas.add(ArenaEnum.STONE);
		orderedArenas.add(ArenaEnum.WATER);
		orderedArenas.add(ArenaEnum.WOOD);
		orderedArenas.add(ArenaEnum.CARPET);

		orderedShirts = new ArrayList<ShirtEnum>();
		orderedShirts.add(ShirtEnum.SHIRT_CLASSIC);
		orderedShirts.add(ShirtEnum.SHIRT_FANCYWORK);
		orderedShirts.add(ShirtEnum.SHIRT_RED);
		orderedShirts.add(ShirtEnum.SHIRT_WHITELINES);

		Log.e("cardello", "StatsDrawerFinish()");
	}

	/**
	 * Returns null rather than a map; pictures for this screen are stored directly into pics by
	 * loadBitmaps.
	 */
	@Override
	public HashMap<String, Bitmap> putPics(HashMap<String, Bitmap> pics) {
		return null;
	}

	@Override
	public void realDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		Game.getCanvas(canvas).drawRect(0, 0, width, height, paint);

		// Tiles are spaced two picture widths apart and one and a half heights apart, so at alpha
		// 30 they form a sparse, faint pattern.
		int hStep = pics.get(BG_PICT).getWidth() * 2;
		int vStep = Math.round(pics.get(BG_PICT).getHeight() * 1.5f);

		Paint bgPictPaint = new Paint();
		bgPictPaint.setAlpha(30);

		// Row j is shifted left by hStep/2 per row, giving a diagonal stagger; i runs up to twice
		// the width in steps so the rightmost column still exists after the shift. Example: hStep
		// 200 on a 480-wide screen gives i from 0 to 4, and row 3 starts at x = -300.
		for (int i = 0; i <= width * 2 / hStep; i++)
			for (int j = 0; j <= height / vStep; j++) {
				Game.getCanvas(canvas).drawBitmap(pics.get(BG_PICT), hStep * i - hStep / 2 * j,
						vStep * j, bgPictPaint);
			}
		// The title is centred horizontally with its baseline at 1.5 times its own height.
		String caption = context.getResources().getString(R.string.stats);
		captionHeight = StringUtilities.getTextHeight(caption,
				captionTextPaint);
		Game.getCanvas(canvas).drawText(caption,
				width / 2 - captionTextPaint.measureText(caption) / 2,
				StringUtilities.getTextHeight(caption,
						captionTextPaint) * 1.5f, captionTextPaint);

		// Compheads draw
		String subCaption = context.getResources().getString(R.string.stats_comps);

		Paint blackStrokePaint = new Paint();
		blackStrokePaint.setStyle(Style.STROKE);
		blackStrokePaint.setStrokeWidth(1f);
		Paint whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);

		// The caption baseline sits half a caption height above the strip top at captionHeight *
		// 3.
		Game.getCanvas(canvas).drawText(subCaption, width / 20,
				captionHeight * 3
				- StringUtilities.getTextHeight(subCaption, subCaptionTextPaint) * 0.5f,
				subCaptionTextPaint);
		int shift = 0;
		// The visibility test uses width/7 plus unscaled tile widths, while drawing uses width/20
		// plus 1.1 tile widths, so it roughly skips tiles outside 0..width. Example: width 480,
		// tile 96, cursor 0: shift 4 gives 68 + 384 = 452 < 480 and is drawn, shift 5 gives 548
		// and is skipped.
		for (CompheadBrainEnum brain : orderedOpponents) {
			if ((width / 7 + Math.round(compsHash.get(brain).getWidth()
					* (shift))) - compsCursor < width
					&& (width / 7 + Math.round(compsHash.get(brain).getWidth()
							* (shift + 1))) - compsCursor > 0) {
				// A white square goes under the picture first, and the black outline is drawn
				// after it, so both the picture and the placeholder get a frame.
				Game.getCanvas(canvas).drawRect(width / 20 + Math
						.round(compsHash.get(brain).getWidth() * 1.1f * (shift))
						- compsCursor, captionHeight * 3, width / 20 + Math
						.round(compsHash.get(brain).getWidth() * 1.1f * (shift))
						- compsCursor + compsHash.get(brain).getWidth(), captionHeight * 3
						+ compsHash.get(brain).getHeight(), whitePaint);
				// Lock state is checked by the brain's translated string, the same key loadBitmaps
				// used for pics.
				if (!getStats().getLockeds().contains(
						Comphead.translateBrain(brain))) {
					Game.getCanvas(canvas).drawBitmap(compsHash.get(brain), width / 20
							+ Math.round(compsHash.get(brain).getWidth() * 1.1f * (shift))
							- compsCursor, captionHeight * 3, paint);
				} else {
					Game.getCanvas(canvas).drawBitmap(pics.get(StatsDrawer.NOBODY), width / 20
							+ Math.round(compsHash.get(brain).getWidth() * 1.1f * (shift))
							- compsCursor, captionHeight * 3, paint);
					// textPaint starts black by Paint default and is only turned white for the
					// "?", then set back so the names below stay black.
					textPaint.setColor(Color.WHITE);
					Game.getCanvas(canvas)
					.drawText(
							"?",
							width / 20
							+ Math.round(compsHash.get(brain).getWidth()
									* 1.1f * (shift)) - compsCursor
									+ pics.get(StatsDrawer.NOBODY).getWidth() / 2
									- textPaint.measureText("?") / 2,
									captionHeight * 3
									+ pics.get(StatsDrawer.NOBODY).getHeight() / 2
									+ StringUtilities.getTextHeight("?",
											textPaint) / 2,
							textPaint);
					textPaint.setColor(Color.BLACK);
				}
				Game.getCanvas(canvas).drawRect(width / 20 + Math
						.round(compsHash.get(brain).getWidth() * 1.1f * (shift))
						- compsCursor, captionHeight * 3, width / 20 + Math
						.round(compsHash.get(brain).getWidth() * 1.1f * (shift))
						- compsCursor + compsHash.get(brain).getWidth(), captionHeight * 3
						+ compsHash.get(brain).getHeight(), blackStrokePaint);
				// The name is centred under its tile, and its baseline depends on shift parity.
				String champName = Comphead.translateToName(brain, context);
				// Names of neighbouring opponents alternate between two rows
				Game.getCanvas(canvas)
				.drawText(
						champName,
						width
						/ 20
						+ Math.round(compsHash.get(brain).getWidth() * 1.1f * (shift))
						- compsCursor + compsHash.get(brain).getWidth()
						/ 2 - textPaint.measureText(champName) / 2,
						captionHeight
						* 3
						+ compsHash.get(brain).getHeight()
						+ StringUtilities.getTextHeight("\u0421",
								textPaint)
						* (shift % 2 == 0 ? 1.5f : 2.5f), textPaint);
			}
			// shift grows for skipped items too, so a tile keeps its slot when its neighbours are
			// not drawn.
			shift++;
		}
		// Estimates the strip's right end as margin plus count * width * 1.1 / 5, taking each tile
		// as width/5 wide. Example: width 480 and 5 entries give 24 + 528 = 552 > 480, so a right
		// arrow is shown until cursor exceeds 72.
		if (width / 20
				+ (compsHash.keySet().size() * width * 1.1f / 5)
				- compsCursor > width) {
			// The arrow is centred at half a width/5 tile below the strip top.
			drawRightArrow(canvas,
					captionHeight * 3 + width / 10,
					tappedArrowEnum.equals(TappedArrowEnum.RIGHT_COMPS));
			hasCompsRightArrow = true;
		} else
			hasCompsRightArrow = false;
		// A left arrow appears once the cursor has scrolled past width/7 pixels.
		if (width / 7 - compsCursor < 0) {
			drawLeftArrow(canvas,
					captionHeight * 3 + width / 10,
					tappedArrowEnum.equals(TappedArrowEnum.LEFT_COMPS));
			hasCompsLeftArrow = true;
		} else
			hasCompsLeftArrow = false;

		// Arenas draw
		int scrollVerticalTop = Math.round(captionHeight * 3 + pics.get(StatsDrawer.NOBODY).getHeight() * 2.5f);

		// The arenas caption is positioned with the height of the opponents caption string, which
		// uses the same paint.
		String arenasCaption = context.getResources().getString(R.string.stats_arenas);
		Game.getCanvas(canvas).drawText(arenasCaption, width / 20,
				scrollVerticalTop
				- StringUtilities.getTextHeight(subCaption, subCaptionTextPaint) * 0.5f,
				subCaptionTextPaint);
		shift = 0;
		Iterator<ArenaEnum> it = orderedArenas.iterator();
		while (it.hasNext()) {
			ArenaEnum arena = it.next();
			// Same visibility rule as the opponents strip, applied to arena tiles.
			if ((width / 7 + Math
					.round((arenasHash.get(arena).getWidth()) * (shift)))
					- arenasCursor < width
					&& (width / 7 + Math.round(arenasHash.get(arena)
							.getWidth() * (shift + 1))) - arenasCursor > 0) {
				// An unlocked arena is clipped to a circle of radius half the tile width centred
				// on the tile; save and restore stop that clip from affecting anything drawn
				// later.
				if (!getStats().getLockeds().contains(
						Drawer.translateArena(arena))) {
					Game.getCanvas(canvas).save();
					Path bigCircle = new Path();
					bigCircle.addCircle(
							width / 20
							+ Math.round(arenasHash.get(arena).getWidth()
									* 1.1f * (shift)) - arenasCursor
									+ arenasHash.get(arena).getWidth() / 2,
									scrollVerticalTop + arenasHash.get(arena).getHeight()
									/ 2, arenasHash.get(arena).getWidth() / 2,
									Direction.CCW);
					Game.getCanvas(canvas).clipPath(bigCircle);
					Game.getCanvas(canvas).drawBitmap(arenasHash.get(arena), width / 20
							+ Math.round(arenasHash.get(arena).getWidth() * 1.1f * (shift))
							- arenasCursor, scrollVerticalTop, paint);
					Game.getCanvas(canvas).restore();
				} else {
					// A locked arena becomes a black circle of the same size, with the "?" centred
					// using the NOBODY placeholder size, which is also width/5 square.
					Paint bPaint = new Paint();
					bPaint.setColor(Color.BLACK);
					Game.getCanvas(canvas).drawCircle(
							width / 20
							+ Math.round(arenasHash.get(arena).getWidth()
									* 1.1f * (shift)) - arenasCursor
									+ arenasHash.get(arena).getWidth() / 2,
									scrollVerticalTop + arenasHash.get(arena).getHeight()
									/ 2, arenasHash.get(arena).getWidth() / 2,
									bPaint);
					textPaint.setColor(Color.WHITE);
					Game.getCanvas(canvas)
					.drawText(
							"?",
							width
							/ 20
							+ Math.round(arenasHash.get(arena).getWidth()
									* 1.1f * (shift)) - arenasCursor
									+ pics.get(StatsDrawer.NOBODY).getWidth() / 2
									- textPaint.measureText("?") / 2,
									scrollVerticalTop
									+ pics.get(StatsDrawer.NOBODY).getHeight()
									/ 2
									+ StringUtilities.getTextHeight("?",
											textPaint) / 2, textPaint);
					textPaint.setColor(Color.BLACK);
				}
			}
			shift++;
		}
		if (width / 20
				+ (arenasHash.keySet().size() * width * 1.1f / 5)
				- arenasCursor > width) {
			drawRightArrow(canvas,
					width / 10
					+ scrollVerticalTop,
					tappedArrowEnum.equals(TappedArrowEnum.RIGHT_ARENAS));
			hasArenasRightArrow = true;
		} else
			hasArenasRightArrow = false;
		if (width / 7 - arenasCursor < 0) {
			drawLeftArrow(canvas,
					width / 10
					+ scrollVerticalTop,
					tappedArrowEnum.equals(TappedArrowEnum.LEFT_ARENAS));
			hasArenasLeftArrow = true;
		} else
			hasArenasLeftArrow = false;

		// Shirts
		subCaption = context.getResources().getString(R.string.stats_shirts);
		// Shirts start 4.25 placeholder heights below the opponents row top, leaving space for the
		// taller card-shaped shirt images.
		scrollVerticalTop = Math.round(captionHeight * 3 + pics.get(StatsDrawer.NOBODY).getHeight() * 4.25f);
		Game.getCanvas(canvas).drawText(subCaption, width / 20,
				scrollVerticalTop
				- StringUtilities.getTextHeight(subCaption, subCaptionTextPaint) * 0.5f,
				subCaptionTextPaint);
		shift = 0;
		for (ShirtEnum shirt : orderedShirts) {
			if ((width / 7 + Math
					.round(shirtsHash.get(shirt).getWidth() * (shift)))
					- shirtsCursor < width
					&& (width / 7 + Math.round(shirtsHash.get(shirt)
							.getWidth() * (shift + 1))) - shirtsCursor > 0) {
				if (!getStats().getLockeds().contains(
						Drawer.translateShirt(shirt))) {
					// The save and restore pair here has no clip or transform between them, so it
					// leaves the canvas as it was.
					Game.getCanvas(canvas).save();
					Game.getCanvas(canvas).drawBitmap(shirtsHash.get(shirt), width / 20
							+ Math.round(shirtsHash.get(shirt).getWidth() * 1.1f * (shift))
							- shirtsCursor, scrollVerticalTop, paint);
					Game.getCanvas(canvas).restore();
				} else {
					// Locked shirts use the card-shaped NOSHIRT placeholder, and its size is used
					// to centre the "?".
					Game.getCanvas(canvas).drawBitmap(pics.get(StatsDrawer.NOSHIRT), width / 20
							+ Math.round(shirtsHash.get(shirt).getWidth() * 1.1f * (shift))
							- shirtsCursor, scrollVerticalTop, paint);
					textPaint.setColor(Color.WHITE);
					Game.getCanvas(canvas)
					.drawText(
							"?",
							width
							/ 20
							+ Math.round(shirtsHash.get(shirt).getWidth()
									* 1.1f * (shift)) - shirtsCursor
									+ pics.get(StatsDrawer.NOSHIRT).getWidth() / 2
									- textPaint.measureText("?") / 2,
									scrollVerticalTop
									+ pics.get(StatsDrawer.NOSHIRT).getHeight()
									/ 2
									+ StringUtilities.getTextHeight("?",
											textPaint) / 2, textPaint);
					textPaint.setColor(Color.BLACK);
				}
			}
			shift++;
		}
		// Same right-end estimate as the other strips, using the shirt count and assumed width/5
		// tiles.
		if (width / 20
				+ (shirtsHash.keySet().size() * width * 1.1f / 5)
				- shirtsCursor > width) {
			drawRightArrow(canvas,
					width / 10
					+ scrollVerticalTop,
					tappedArrowEnum.equals(TappedArrowEnum.RIGHT_SHIRTS));
			hasShirtsRightArrow = true;
		} else
			hasShirtsRightArrow = false;
		if (width / 7 - shirtsCursor < 0) {
			drawLeftArrow(canvas,
					width / 10
					+ scrollVerticalTop,
					tappedArrowEnum.equals(TappedArrowEnum.LEFT_SHIRTS));
			hasShirtsLeftArrow = true;
		} else
			hasShirtsLeftArrow = false;

		// The exit control from Stats is drawn last, so it lies above all strips.
		getStats().exitLoader.draw(canvas);
	}

	/**
	 * Fills a left-pointing triangle in translucent red (alpha 178) and outlines it in black.
	 * Small form: tip at width/28, base at width/7, half-height width/14. Big form: tip at
	 * width/56, base at width/7 + width/28, half-height width/14 + width/28, using integer
	 * division. Example: width 560 gives small tip 20, base 80, half-height 40, and big tip 10,
	 * base 100, half-height 60.
	 */
	public void drawLeftArrow(Canvas canvas, int verticalCenter, boolean big) {
		final Path leftPath = new Path();
		if (big) {
			leftPath.moveTo(width / 56, verticalCenter);
			leftPath.lineTo(width / 7 + width / 28, Math.round(verticalCenter
					- (width / 14 + width / 28)));
			leftPath.lineTo(width / 7 + width / 28, Math.round(verticalCenter
					+ (width / 14 + width / 28)));
			leftPath.lineTo(width / 56, verticalCenter);
		} else {
			leftPath.moveTo(width / 28, verticalCenter);
			leftPath.lineTo(width / 7, Math.round(verticalCenter - width * 0.5
					/ 7));
			leftPath.lineTo(width / 7, Math.round(verticalCenter + width * 0.5
					/ 7));
			leftPath.lineTo(width / 28, verticalCenter);
		}
		leftPath.close();
		final Paint leftPaint = new Paint();
		leftPaint.setColor(Drawer.getRedColor());
		leftPaint.setAlpha(178);
		Game.getCanvas(canvas).drawPath(leftPath, leftPaint);

		final Paint littleStrokePaint = new Paint();
		littleStrokePaint.setColor(Color.BLACK);
		littleStrokePaint.setStyle(Style.STROKE);
		littleStrokePaint.setStrokeWidth(1f);
		Game.getCanvas(canvas).drawPath(leftPath, littleStrokePaint);
	}

	/**
	 * Mirror image of drawLeftArrow about the right edge, with the same sizes, colour and outline.
	 */
	public void drawRightArrow(Canvas canvas, int verticalCenter, boolean big) {
		final Path rightPath = new Path();
		if (big) {
			rightPath.moveTo(width - width / 56, verticalCenter);
			rightPath.lineTo(width - width / 7 - width / 28, Math.round(verticalCenter
					- (width / 14 + width / 28)));
			rightPath.lineTo(width - width / 7 - width / 28, Math.round(verticalCenter
					+ (width / 14 + width / 28)));
			rightPath.lineTo(width - width / 56, verticalCenter);
		} else {
			rightPath.moveTo(width - width / 28, verticalCenter);
			rightPath.lineTo(width - width / 7, Math
					.round(verticalCenter - width / 14));
			rightPath.lineTo(width - width / 7, Math
					.round(verticalCenter + width / 14));
			rightPath.lineTo(width - width / 28, verticalCenter);
		}
		rightPath.close();
		final Paint rightPaint = new Paint();
		rightPaint.setColor(Drawer.getRedColor());
		rightPaint.setAlpha(178);
		Game.getCanvas(canvas).drawPath(rightPath, rightPaint);

		final Paint littleStrokePaint = new Paint();
		littleStrokePaint.setColor(Color.BLACK);
		littleStrokePaint.setStyle(Style.STROKE);
		littleStrokePaint.setStrokeWidth(1f);
		Game.getCanvas(canvas).drawPath(rightPath, littleStrokePaint);
	}

	/**
	 * The backdrop is decoded once only to read its size, then reloaded rescaled so its width is
	 * height/7 with its aspect kept; height/7 is integer-divided before the float conversion.
	 */
	@Override
	public void loadBitmaps() {
		Bitmap mmBg = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.mm_gallery);
		float ratio = height / 7 * 1.0f / mmBg.getWidth();
		pics.put(BG_PICT, loadAndRescale(R.drawable.mm_gallery,
				Math.round(mmBg.getWidth() * ratio), Math.round(mmBg.getHeight() * ratio)).getBitmap());

		// The opponent placeholder is a width/5 square, matching loadLocked, and the shirt
		// placeholder is width/5 wide at the card proportion 582/1890 of width.
		pics.put(NOBODY, loadAndRescale(R.drawable.profile_man, Math.round(width / 5),
				Math.round(width / 5)).getBitmap());
		pics.put(NOSHIRT, loadAndRescale(R.drawable.profile_card, Math.round(width / 5),
				Math.round(width * 582 / 1890)).getBitmap());

		// Every enum value is loaded, including ones missing from the ordered lists, so hash sizes
		// (used by the arrow tests) count all values.
		compsHash = new HashMap<CompheadBrainEnum, Bitmap>();
		for (CompheadBrainEnum brain : CompheadBrainEnum.values()) {
			loadLocked(Comphead.translateBrain(brain), 1f);
			compsHash.put(brain,
					pics.get(Comphead.translateBrain(brain)));
		}

		arenasHash = new HashMap<ArenaEnum, Bitmap>();
		for (ArenaEnum arena : ArenaEnum.values()) {
			loadLocked(Drawer.translateArena(arena), 1f);
			arenasHash.put(arena,
					pics.get(Drawer.translateArena(arena)));
		}

		shirtsHash = new HashMap<ShirtEnum, Bitmap>();
		for (ShirtEnum shirt : ShirtEnum.values()) {
			loadShirtLocked(Drawer.translateShirt(shirt), 1f);
			shirtsHash.put(shirt,
					pics.get(Drawer.translateShirt(shirt)));
		}
	}

	/**
	 * Loads the picture named by the shirt key and stores it under that same key, sized
	 * width*ratio/5 wide and width*ratio*582/1890 tall with float arithmetic.
	 */
	public void loadShirtLocked(String shirt, float ratio) {
		pics.put(shirt, loadAndRescale(LotteryDrawer.getPictByString(shirt),
				Math.round(width * ratio / 5f),
				Math.round(width * ratio * 582f / 1890f)).getBitmap());
	}

	/**
	 * Same as loadShirtLocked but square, width*ratio/5 on both sides; it is used for opponents
	 * and arenas.
	 */
	public void loadLocked(String shirt, float ratio) {
		pics.put(shirt, loadAndRescale(LotteryDrawer.getPictByString(shirt),
				Math.round(width * ratio / 5f),
				Math.round(width * ratio / 5f)).getBitmap());
	}

	@Override
	public void updateMoney() {
	}

	/**
	 * Null checks cover recycling before loadBitmaps has filled the hashes; each bitmap is passed
	 * to subRecycle once per hash entry.
	 */
	@Override
	public void specificRecycle() {
		if (arenasHash != null) {
			for (ArenaEnum arena : arenasHash.keySet()) {
				subRecycle(arenasHash.get(arena));
			}
		}
		if (shirtsHash != null) {
			for (ShirtEnum shirt : shirtsHash.keySet()) {
				subRecycle(shirtsHash.get(shirt));
			}
		}
		if (compsHash != null) {
			for (CompheadBrainEnum brain : compsHash.keySet()) {
				subRecycle(compsHash.get(brain));
			}
		}
	}

	/**
	 * Casts the owning game to Stats, the source of the locked list and exit control; this throws
	 * ClassCastException if main is any other type.
	 */
	public Stats getStats() {
		return (Stats) main;
	}

}
