package com.zalrarex.android.cards_house.lottery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.StringUtilities;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.graphics.DialogLongTextSubDrawer;
import com.zalrarex.android.cards_house.graphics.Drawer;
import com.zalrarex.android.cards_house.graphics.GameDialogSubDrawer;
import com.zalrarex.android.cards_house.graphics.LoadingSubDrawer;
import com.zalrarex.android.cards_house.graphics.StartNextPulseAction;
import com.zalrarex.android.cards_house.main.MainDrawer;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Draws the lottery. The phases run FIRST -> FIRST_WITH_HALF -> SECOND -> SECOND_WITH_HALF and
 * never go back: six spinning cells on a grid, the cells gathering into a ring, the spinning wheel,
 * then the prize of the cell that stopped on top.
 */
public class LotteryDrawer {

	public enum PhaseEnum {
		FIRST, FIRST_WITH_HALF, SECOND, SECOND_WITH_HALF
	}

	public static String BG_PICT = "bg_pict";
	public static String OK_PICT = "ok_pict";

	/**
	 * Milliseconds the cells take to move from the grid to the ring.
	 */
	public int FIRST_WITH_HALF_DELAY = 1000;
	/**
	 * Milliseconds the cells take to fade out while the prize fades in.
	 */
	public int SECOND_WITH_HALF_DELAY = 1000;
	public int PULSE_LIFE = 2000;
	public int OK_FLIGHT = 400;

	public Lottery lottery;
	public List<LotteryCell> lotteryCells = new ArrayList<LotteryCell>();
	public volatile PhaseEnum phase = PhaseEnum.FIRST;
	/**
	 * Start of the grid-to-ring animation, then (set by Lottery) the start of the wheel.
	 */
	public volatile long startNextPhaseAnimationTime;
	public volatile boolean stopWheel;
	public volatile long stopWheelMoment;
	public volatile long secondWithHalfMoment;
	public volatile String lotteryPrize;
	public LotteryCell winnerCell;
	public int prizeTextVariant;
	public volatile boolean comeTapIndicator;
	public volatile boolean showInstruction, showDarkCurtain, thisIsStartInstruction, drawGameDialog;
	public DialogLongTextSubDrawer dialogLongTextSubDrawer;
	public GameDialogSubDrawer lotteryGameDialog;
	public ResetLoader resetLoader;
	/**
	 * Pulse cells of a 4 by 6 grid over the screen. StartNextPulseAction takes them and draw gives
	 * them back when their pulse has faded.
	 */
	public List<Coords> freePulseCoords = Collections.synchronizedList(new ArrayList<Coords>());
	public List<String> suits = new ArrayList<String>();
	public Map<Coords, String> pulseSuits = new ConcurrentHashMap<Coords, String>();
	public Map<Coords, Coords> pulseCoords = new ConcurrentHashMap<Coords, Coords>();
	public Map<Coords, Long> pulseMoments = new ConcurrentHashMap<Coords, Long>();
	public volatile boolean dontTouchPulse, stopPulse;

	public int width;
	public int height;
	public Typeface font;
	public SoundPleer soundPleer;
	public Paint bgPaint;
	/**
	 * The tap point and the target of the "ok" that flies after a tap; okMoment is set last.
	 */
	public volatile Coords okFrom, okTo;
	public volatile long okMoment;

	private Context context;
	private HashMap<String, Bitmap> pics = new HashMap<String, Bitmap>();
	/**
	 * Prize pictures at their largest size; pics holds them rescaled for the size now drawn.
	 */
	private HashMap<String, Bitmap> originals = new HashMap<String, Bitmap>();

	/**
	 * Built inside the Lottery constructor: lottery.context and lottery.arenas are not set yet, so
	 * the given context is used here and the others are read only when needed.
	 */
	public LotteryDrawer(Context context, Lottery lottery, SoundPleer soundPleer) {
		Log.e("cardello", "LotteryDrawer()");
		this.context = context;
		this.lottery = lottery;
		this.soundPleer = soundPleer;
		width = lottery.getCoordsBox().getWidth();
		height = lottery.getCoordsBox().getHeight();

		font = Typeface.create(Typeface.createFromAsset(context.getAssets(), "cardhouser.ttf"), Typeface.BOLD);

		loadBitmaps();

		for (LotteryCell.LotteryCellEnum cellEnum : LotteryCell.LotteryCellEnum.values()) {
			lotteryCells.add(new LotteryCell(lottery, cellEnum));
		}

		List<String> instructionStrings = new ArrayList<String>();
		instructionStrings.add(context.getString(R.string.lottery_description_0));
		instructionStrings.add(context.getString(R.string.lottery_description_1));
		instructionStrings.add(context.getString(R.string.lottery_description_2));
		instructionStrings.add(context.getString(R.string.lottery_description_3));
		instructionStrings.add(context.getString(R.string.lottery_description_4));
		dialogLongTextSubDrawer = new LotteryInstruction(context, width, height, instructionStrings, soundPleer);
		lotteryGameDialog = new LotteryGameDialog(context, width, height, soundPleer, lottery.dbLink);
		resetLoader = new ResetLoader(context, width, height);

		thisIsStartInstruction = lottery.dbLink.getInstructionFlag(DbLink.LOTTERY_INSTRUCTION_FLAG);
		showInstruction = thisIsStartInstruction;

		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 6; y++) {
				freePulseCoords.add(new Coords(x, y));
			}
		}
		suits.add(SUIT_HEARTS);
		suits.add(SUIT_DIAMONDS);
		suits.add(SUIT_CLUBS);
		suits.add(SUIT_SPADES);
		// Each pulse queues the next one itself until stopPulse is set.
		new StartNextPulseAction(120, this).execute();
		Log.e("cardello", "LotteryDrawerFinish()");
	}

	public static String SUIT_HEARTS = "pulse_hearts";
	public static String SUIT_DIAMONDS = "pulse_diamonds";
	public static String SUIT_CLUBS = "pulse_clubs";
	public static String SUIT_SPADES = "pulse_spades";

	public boolean isFirstPhase() {
		return phase == PhaseEnum.FIRST;
	}

	public boolean isFirstWithHalfPhase() {
		return phase == PhaseEnum.FIRST_WITH_HALF;
	}

	public boolean isSecondPhase() {
		return phase == PhaseEnum.SECOND;
	}

	public boolean isSecondWithHalf() {
		return phase == PhaseEnum.SECOND_WITH_HALF;
	}

	/**
	 * Every cell is stopped: the cells start moving to the ring, and the wheel phase follows after
	 * FIRST_WITH_HALF_DELAY.
	 */
	public void startNextPhaseAnimation() {
		startNextPhaseAnimationTime = System.currentTimeMillis();
		phase = PhaseEnum.FIRST_WITH_HALF;
		lottery.delayedStartSecondPhase();
	}

	public void goToSecondPhase() {
		phase = PhaseEnum.SECOND;
	}

	/**
	 * Counts down: FIRST_WITH_HALF_DELAY (cells on the grid) in the first phase, then down to 0
	 * during the move, and 0 (cells on the ring) from the wheel phase on.
	 */
	public long getTimeDelta() {
		if (isFirstPhase())
			return FIRST_WITH_HALF_DELAY;
		else if (isFirstWithHalfPhase())
			return Math.max(0, FIRST_WITH_HALF_DELAY - (System.currentTimeMillis() - startNextPhaseAnimationTime));
		else
			return 0;
	}

	/**
	 * The wheel slows down from now on; once it stands, WheelStoppedAction gives the prize.
	 */
	public void startStopWheel() {
		stopWheelMoment = System.currentTimeMillis();
		stopWheel = true;
		new WheelStoppedAction(lottery.getCoordsBox().getTimeDeltaEq()).execute();
	}

	public boolean isStopWheel() {
		return stopWheel;
	}

	public long getStopWheelMoment() {
		return stopWheelMoment;
	}

	/**
	 * The cell whose ring angle plus the wheel angle is nearest the top wins its selected entry.
	 * Runs once, while the phase is still SECOND, so getRotateAngle gives the ring angles.
	 */
	public void choosePrize() {
		int wheelAngle = lottery.getCoordsBox().getSecondPhaseAngle();
		LotteryCell winner = null;
		int bestAngle = 360;
		for (LotteryCell cell : lotteryCells) {
			int angle = ((lottery.getCoordsBox().getRotateAngle(cell.cellEnum) + wheelAngle) % 360 + 360) % 360;
			int fromTop = Math.min(angle, 360 - angle);
			if (fromTop < bestAngle) {
				bestAngle = fromTop;
				winner = cell;
			}
		}
		winnerCell = winner;
		lotteryPrize = winner.selectedLocked;
		prizeTextVariant = new Random().nextInt(3);
		Log.e("cardello", "lottery prize " + lotteryPrize);
		lottery.savePrize();
		soundPleer.play(SoundPleer.SoundEnum.WIN);
		secondWithHalfMoment = System.currentTimeMillis();
		phase = PhaseEnum.SECOND_WITH_HALF;
	}

	public String getLotteryPrize() {
		return lotteryPrize;
	}

	/**
	 * Grows from 0 to exactly 1 over SECOND_WITH_HALF_DELAY after the prize is given.
	 */
	public float getSecondWithHalfK() {
		if (!isSecondWithHalf())
			return 0f;
		float k = (float) (System.currentTimeMillis() - secondWithHalfMoment) / SECOND_WITH_HALF_DELAY;
		if (k > 1f)
			k = 1f;
		return k;
	}

	public List<LotteryCell> getUnstoppedCells() {
		List<LotteryCell> result = new ArrayList<LotteryCell>();
		for (LotteryCell cell : lotteryCells) {
			if (!cell.stop)
				result.add(cell);
		}
		return result;
	}

	public void startDrawOk(LotteryCell cell, MotionEvent event) {
		List<Integer> rect = lottery.getCoordsBox().getRectCoordsByEnum(cell.cellEnum);
		startOkFlight(event, new Coords((rect.get(0) + rect.get(1)) / 2, (rect.get(2) + rect.get(3)) / 2));
	}

	public void startDrawOkToCenter(MotionEvent event) {
		startOkFlight(event, lottery.getCoordsBox().getCircleCenterCoords());
	}

	private void startOkFlight(MotionEvent event, Coords to) {
		soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
		okFrom = new Coords(Math.round(event.getX()), Math.round(event.getY()));
		okTo = to;
		okMoment = System.currentTimeMillis();
	}

	public HashMap<String, Bitmap> getPics() {
		return pics;
	}

	/**
	 * Rescales pics[key] from its original when the size drawn at k changes. The side is
	 * getSideSize() * k: money, coins and hearts take half of it, shirts half of it wide and 1.54
	 * times that high, the rest all of it.
	 */
	public void resizeIfNecessary(String key, float k) {
		int side = Math.round(lottery.getCoordsBox().getSideSize() * k);
		int x = side;
		int y = side;
		if (key.equals(Lottery.MONEY) || key.equals(Lottery.COINS) || key.equals(Lottery.LIFES) || key.equals(Lottery.BLACK_LIFES)) {
			x = side / 2;
			y = side / 2;
		} else if (lottery.getShirts().contains(key)) {
			x = side / 2;
			y = Math.round(side / 2 * 1.54f);
		}
		Bitmap pic = pics.get(key);
		if (pic == null || pic.getWidth() != x || pic.getHeight() != y) {
			pics.put(key, MainDrawer.createProtectedScaledBitmap(originals.get(key), x, y));
			// The scaled bitmap can be the original itself, which must stay.
			if (pic != originals.get(key))
				subRecycle(pic);
		}
	}

	public void loadBitmaps() {
		pics = new HashMap<String, Bitmap>();
		originals = new HashMap<String, Bitmap>();

		int maxSide = lottery.getCoordsBox().getMaxSide();
		loadOriginal(Lottery.MONEY, maxSide / 2, maxSide / 2);
		loadOriginal(Lottery.COINS, maxSide / 2, maxSide / 2);
		loadOriginal(Lottery.LIFES, maxSide / 2, maxSide / 2);
		loadOriginal(Lottery.BLACK_LIFES, maxSide / 2, maxSide / 2);
		loadOriginal(Lottery.DURAK, maxSide, maxSide);
		loadOriginal(Lottery.PYRAMID, maxSide, maxSide);
		loadOriginal(Lottery.CHESTS, maxSide, maxSide);
		loadOriginal(Lottery.KING, maxSide, maxSide);
		for (Comphead.CompheadBrainEnum brain : Comphead.CompheadBrainEnum.values()) {
			loadOriginal(Comphead.translateBrain(brain), maxSide, maxSide);
		}
		for (Drawer.ArenaEnum arena : Drawer.ArenaEnum.values()) {
			loadOriginal(Drawer.translateArena(arena), maxSide, maxSide);
		}
		for (Drawer.ShirtEnum shirt : Drawer.ShirtEnum.values()) {
			loadOriginal(Drawer.translateShirt(shirt), maxSide / 2, Math.round(maxSide / 2 * 1.54f));
		}

		// Pulse suits keep their aspect at a twelfth of the width.
		Bitmap suitB = BitmapFactory.decodeResource(context.getResources(), R.drawable.hearts8bit);
		int suitX = width / 12;
		int suitY = Math.round((float) suitX * suitB.getHeight() / suitB.getWidth());
		pics.put(SUIT_HEARTS, Drawer.loadAndRescale(R.drawable.hearts8bit, suitX, suitY, context).getBitmap());
		pics.put(SUIT_DIAMONDS, Drawer.loadAndRescale(R.drawable.diamonds8bit, suitX, suitY, context).getBitmap());
		pics.put(SUIT_CLUBS, Drawer.loadAndRescale(R.drawable.clubs8bit, suitX, suitY, context).getBitmap());
		pics.put(SUIT_SPADES, Drawer.loadAndRescale(R.drawable.spades8bit, suitX, suitY, context).getBitmap());

		// The "ok" fits the button band below the cells.
		int okSide = Math.round(lottery.getCoordsBox().getHeightDelay() * 0.8f);
		pics.put(OK_PICT, Drawer.loadAndRescale(R.drawable.ok, okSide, okSide, context).getBitmap());

		pics.put(BG_PICT, Drawer.loadAndRescale(R.drawable.texture_main_menu, width / 4, width / 4, context).getBitmap());
		bgPaint = new Paint();
		bgPaint.setShader(new BitmapShader(pics.get(BG_PICT), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
	}

	private void loadOriginal(String key, int x, int y) {
		originals.put(key, Drawer.loadAndRescale(getPictByString(key), x, y, context).getBitmap());
	}

	/**
	 * Background, pulses, then the cells as the phase shows them, the flying "ok", the captions
	 * and the overlays. Runs on the render thread, so it starts no Action.
	 */
	public void draw(Canvas canvas) {
		try {
			Game.getCanvas(canvas).drawRect(0, 0, width, height, bgPaint);
			drawPulses(canvas);

			if (isFirstPhase()) {
				for (LotteryCell cell : lotteryCells) {
					// LotteryCell leaves its saves unbalanced, so each cell gets its own level.
					int count = Game.getCanvas(canvas).save();
					cell.draw(canvas, Color.WHITE, getNearColor(cell));
					Game.getCanvas(canvas).restoreToCount(count);
				}
			} else if (isFirstWithHalfPhase()) {
				drawCircle(canvas, lottery.getCoordsBox().getAnimatedCirclePath());
				drawCells(canvas);
			} else if (isSecondPhase()) {
				int count = Game.getCanvas(canvas).save();
				Coords center = lottery.getCoordsBox().getCircleCenterCoords();
				Game.getCanvas(canvas).rotate(lottery.getCoordsBox().getSecondPhaseAngle(), center.getX(), center.getY());
				drawCircle(canvas, lottery.getCoordsBox().getCirclePath());
				drawCells(canvas);
				Game.getCanvas(canvas).restoreToCount(count);
				drawPointer(canvas);
			} else if (isSecondWithHalf()) {
				// The cells fade where the wheel stopped.
				int count = Game.getCanvas(canvas).save();
				Coords center = lottery.getCoordsBox().getCircleCenterCoords();
				Game.getCanvas(canvas).rotate(lottery.getCoordsBox().getSecondPhaseAngle(), center.getX(), center.getY());
				drawCells(canvas);
				Game.getCanvas(canvas).restoreToCount(count);
				drawPrize(canvas);
			}

			drawOk(canvas);
			drawCaption(canvas);

			if (drawGameDialog)
				lotteryGameDialog.drawDialog(canvas);
			if (showInstruction) {
				dialogLongTextSubDrawer.drawDialog(canvas, context.getString(R.string.lottery_caption));
			} else if (showDarkCurtain) {
				Paint darkPaint = new Paint();
				darkPaint.setColor(Color.BLACK);
				darkPaint.setAlpha(127);
				Game.getCanvas(canvas).drawRect(0, 0, width, height, darkPaint);
			}
			resetLoader.draw(canvas);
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

	/**
	 * The band around a cell: yellow while selected, green once stopped.
	 */
	public int getNearColor(LotteryCell cell) {
		if (cell.isSelected())
			return Color.YELLOW;
		else if (cell.stop)
			return Color.rgb(30, 150, 50);
		else
			return Color.LTGRAY;
	}

	public void drawCells(Canvas canvas) {
		for (LotteryCell cell : lotteryCells) {
			int count = Game.getCanvas(canvas).save();
			cell.draw(canvas, Color.WHITE, Color.LTGRAY);
			Game.getCanvas(canvas).restoreToCount(count);
		}
	}

	public void drawCircle(Canvas canvas, Path path) {
		Paint circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(Color.WHITE);
		circlePaint.setAlpha(160);
		Game.getCanvas(canvas).drawPath(path, circlePaint);
		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(3);
		circlePaint.setColor(Color.BLACK);
		Game.getCanvas(canvas).drawPath(path, circlePaint);
	}

	/**
	 * A red triangle at the top of the wheel points at the cell that wins.
	 */
	public void drawPointer(Canvas canvas) {
		RectF bounds = new RectF();
		lottery.getCoordsBox().getCirclePath().computeBounds(bounds, true);
		int x = lottery.getCoordsBox().getCircleCenterCoords().getX();
		int size = width / 12;
		Path pointer = new Path();
		pointer.moveTo(x - size / 2, bounds.top - size / 2);
		pointer.lineTo(x + size / 2, bounds.top - size / 2);
		pointer.lineTo(x, bounds.top + size / 2);
		pointer.close();
		Paint pointerPaint = new Paint();
		pointerPaint.setAntiAlias(true);
		pointerPaint.setColor(Drawer.getRedColor());
		Game.getCanvas(canvas).drawPath(pointer, pointerPaint);
		pointerPaint = new Paint();
		pointerPaint.setAntiAlias(true);
		pointerPaint.setStyle(Paint.Style.STROKE);
		pointerPaint.setStrokeWidth(1);
		pointerPaint.setColor(Color.BLACK);
		Game.getCanvas(canvas).drawPath(pointer, pointerPaint);
	}

	/**
	 * The prize fades in at getMaxSide() under the caption, with three lines of text below it.
	 * Once it is fully shown, the "ok" in the button band asks for the tap that leaves.
	 */
	public void drawPrize(Canvas canvas) {
		String prize = lotteryPrize;
		float k = getSecondWithHalfK();
		int alpha = Math.round(255 * k);
		int maxSide = lottery.getCoordsBox().getMaxSide();
		int prizeY = lottery.getCoordsBox().getPrizeYCoord();
		int count = Game.getCanvas(canvas).save();
		winnerCell.drawLocked(canvas, prize, width / 2 - maxSide / 2, prizeY,
				(float) maxSide / lottery.getCoordsBox().getSideSize(), alpha);
		Game.getCanvas(canvas).restoreToCount(count);

		List<String> lines = new ArrayList<String>();
		if (prize.contains(Lottery.MONEY + "_")) {
			addPrizeLines(lines, R.string.lottery_money_0, R.string.lottery_money_1, R.string.lottery_money_2);
		} else if (prize.contains(Lottery.COINS + "_")) {
			addPrizeLines(lines, R.string.lottery_coins_0, R.string.lottery_coins_1, R.string.lottery_coins_2);
		} else if (prize.contains(Lottery.LIFES + "_")) {
			addPrizeLines(lines, R.string.lottery_lifes_0, R.string.lottery_lifes_1, R.string.lottery_lifes_2);
		} else if (lottery.getArenas().contains(prize)) {
			addPrizeLines(lines, R.string.lottery_arena_0, R.string.lottery_arena_1, R.string.lottery_arena_2);
		} else if (lottery.getShirts().contains(prize)) {
			addPrizeLines(lines, R.string.lottery_shirt_0, R.string.lottery_shirt_1, R.string.lottery_shirt_2);
		} else {
			// Any other prize is an opponent, named by the string of its brain name.
			lines.add(context.getString(context.getResources().getIdentifier("lottery_player_pre_" + prizeTextVariant, "string", context.getPackageName())));
			lines.add(context.getString(context.getResources().getIdentifier(prize, "string", context.getPackageName())));
			lines.add(context.getString(context.getResources().getIdentifier("lottery_player_post_" + prizeTextVariant, "string", context.getPackageName())));
		}

		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(font);
		textPaint.setColor(Color.BLACK);
		StringUtilities.setTextSize(textPaint, width / 16);
		textPaint.setAlpha(alpha);
		int lineHeight = Math.round(textPaint.getTextSize() * 1.3f);
		int y = prizeY + maxSide + lineHeight;
		for (String line : lines) {
			Game.getCanvas(canvas).drawText(line, width / 2 - textPaint.measureText(line) / 2, y, textPaint);
			y += lineHeight;
		}

		if (k == 1f) {
			Bitmap ok = pics.get(OK_PICT);
			Game.getCanvas(canvas).drawBitmap(ok, width / 2 - ok.getWidth() / 2,
					lottery.getCoordsBox().getButtonLine() + lottery.getCoordsBox().getHeightDelay() / 2 - ok.getHeight() / 2, new Paint());
		}
	}

	private void addPrizeLines(List<String> lines, int line0, int line1, int line2) {
		lines.add(context.getString(line0));
		lines.add(context.getString(line1));
		lines.add(context.getString(line2));
	}

	/**
	 * The caption in the top band and, after a while without taps, a blinking hint in the bottom
	 * band.
	 */
	public void drawCaption(Canvas canvas) {
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(font);
		textPaint.setColor(Drawer.getRedColor());
		StringUtilities.setTextSize(textPaint, lottery.getCoordsBox().getHeightDelay() / 3);
		String caption = context.getString(R.string.lottery_caption);
		Game.getCanvas(canvas).drawText(caption, width / 2 - textPaint.measureText(caption) / 2,
				lottery.getCoordsBox().getHeightDelay() / 2 + StringUtilities.getTextHeight(caption, textPaint) / 2, textPaint);

		if (comeTapIndicator && (isFirstPhase() || (isSecondPhase() && !stopWheel))) {
			String hint = context.getString(R.string.come_tap_on);
			textPaint.setColor(Color.BLACK);
			textPaint.setAlpha(Math.round(255 * (float) Math.abs(Math.sin(System.currentTimeMillis() / 300.0))));
			Game.getCanvas(canvas).drawText(hint, width / 2 - textPaint.measureText(hint) / 2,
					lottery.getCoordsBox().getButtonLine() + lottery.getCoordsBox().getHeightDelay() / 2 + StringUtilities.getTextHeight(hint, textPaint) / 2, textPaint);
		}
	}

	/**
	 * The "ok" flies from the tap to its target and fades out over OK_FLIGHT.
	 */
	public void drawOk(Canvas canvas) {
		Coords from = okFrom;
		Coords to = okTo;
		if (from == null || to == null)
			return;
		float k = (float) (System.currentTimeMillis() - okMoment) / OK_FLIGHT;
		if (k >= 1f)
			return;
		Bitmap ok = pics.get(OK_PICT);
		Paint okPaint = new Paint();
		okPaint.setAlpha(Math.round(255 * (1 - k)));
		int x = Math.round(from.getX() + (to.getX() - from.getX()) * k);
		int y = Math.round(from.getY() + (to.getY() - from.getY()) * k);
		Game.getCanvas(canvas).drawBitmap(ok, x - ok.getWidth() / 2, y - ok.getHeight() / 2, okPaint);
	}

	/**
	 * Each pulse swells and fades over PULSE_LIFE; a faded one frees its grid cell for
	 * StartNextPulseAction, which waits while dontTouchPulse is set.
	 */
	public void drawPulses(Canvas canvas) {
		dontTouchPulse = true;
		long now = System.currentTimeMillis();
		for (Coords cell : pulseMoments.keySet()) {
			long age = now - pulseMoments.get(cell);
			if (age >= PULSE_LIFE) {
				pulseMoments.remove(cell);
				pulseCoords.remove(cell);
				pulseSuits.remove(cell);
				freePulseCoords.add(cell);
			} else {
				Coords point = pulseCoords.get(cell);
				Bitmap suit = pics.get(pulseSuits.get(cell));
				Paint pulsePaint = new Paint();
				pulsePaint.setAlpha(Math.round(96 * (float) Math.sin(Math.PI * age / PULSE_LIFE)));
				Game.getCanvas(canvas).drawBitmap(suit, point.getX() - suit.getWidth() / 2, point.getY() - suit.getHeight() / 2, pulsePaint);
			}
		}
		dontTouchPulse = false;
	}

	/**
	 * Also stops the pulses, which would otherwise queue each other for ever.
	 */
	public void recycle() {
		stopPulse = true;
		for (String key : pics.keySet())
			subRecycle(pics.get(key));
		for (String key : originals.keySet())
			subRecycle(originals.get(key));
		if (lotteryGameDialog != null)
			lotteryGameDialog.recycle();
	}

	public void subRecycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}

	/**
	 * Drawable of a prize or lottery picture by its name: opponents by Comphead.translateBrain,
	 * arenas by Drawer.translateArena, shirts by Drawer.translateShirt, and the Lottery keys of
	 * money, coins, hearts and games. Any other name throws.
	 */
	public static int getPictByString(String name) {
		if (name.equals(Comphead.translateBrain(Comphead.CompheadBrainEnum.CHEATER)))
			return R.drawable.cheater;
		else if (name.equals(Comphead.translateBrain(Comphead.CompheadBrainEnum.GRANNY)))
			return R.drawable.granny;
		else if (name.equals(Comphead.translateBrain(Comphead.CompheadBrainEnum.HOMELESS)))
			return R.drawable.homeless;
		else if (name.equals(Comphead.translateBrain(Comphead.CompheadBrainEnum.HOOLIGAN)))
			return R.drawable.hooligan;
		else if (name.equals(Comphead.translateBrain(Comphead.CompheadBrainEnum.MANAGER)))
			return R.drawable.manager;
		else if (name.equals(Comphead.translateBrain(Comphead.CompheadBrainEnum.MILKMAID)))
			return R.drawable.milkmaid;
		else if (name.equals(Comphead.translateBrain(Comphead.CompheadBrainEnum.NOBLEWOMAN)))
			return R.drawable.noblewoman;
		else if (name.equals(Comphead.translateBrain(Comphead.CompheadBrainEnum.REDNECK)))
			return R.drawable.redneck;
		else if (name.equals(Comphead.translateBrain(Comphead.CompheadBrainEnum.SARGE)))
			return R.drawable.sergant;
		else if (name.equals(Comphead.translateBrain(Comphead.CompheadBrainEnum.STUDENT)))
			return R.drawable.student;
		else if (name.equals(Drawer.translateArena(Drawer.ArenaEnum.BLACK_OILCLOTH)))
			return R.drawable.table_oilcloth_black;
		else if (name.equals(Drawer.translateArena(Drawer.ArenaEnum.BLUE_OILCLOTH)))
			return R.drawable.table_oilcloth_blue;
		else if (name.equals(Drawer.translateArena(Drawer.ArenaEnum.GREEN_OILCLOTH)))
			return R.drawable.table_oilcloth_green;
		else if (name.equals(Drawer.translateArena(Drawer.ArenaEnum.RED_OILCLOTH)))
			return R.drawable.table_oilcloth;
		else if (name.equals(Drawer.translateArena(Drawer.ArenaEnum.CARPET)))
			return R.drawable.table_carpet_slice;
		else if (name.equals(Drawer.translateArena(Drawer.ArenaEnum.GRASS)))
			return R.drawable.table_grass;
		else if (name.equals(Drawer.translateArena(Drawer.ArenaEnum.STONE)))
			return R.drawable.table_stone;
		else if (name.equals(Drawer.translateArena(Drawer.ArenaEnum.WATER)))
			return R.drawable.table_water_1;
		else if (name.equals(Drawer.translateArena(Drawer.ArenaEnum.WOOD)))
			return R.drawable.table_wood_0;
		else if (name.equals(Drawer.translateShirt(Drawer.ShirtEnum.SHIRT_CLASSIC)))
			return R.drawable.shirt_classic;
		else if (name.equals(Drawer.translateShirt(Drawer.ShirtEnum.SHIRT_WHITELINES)))
			return R.drawable.shirt_whitelines;
		else if (name.equals(Drawer.translateShirt(Drawer.ShirtEnum.SHIRT_RED)))
			return R.drawable.shirt_red;
		else if (name.equals(Drawer.translateShirt(Drawer.ShirtEnum.SHIRT_FANCYWORK)))
			return R.drawable.shirt_fancywork;
		else if (name.equals(Lottery.MONEY))
			return R.drawable.coins;
		else if (name.equals(Lottery.COINS))
			return R.drawable.coin_durak;
		else if (name.equals(Lottery.LIFES))
			return R.drawable.hearts_ace;
		else if (name.equals(Lottery.BLACK_LIFES))
			return R.drawable.hearts_ace_inv;
		else if (name.equals(Lottery.DURAK))
			return R.drawable.game_durak;
		else if (name.equals(Lottery.PYRAMID))
			return R.drawable.game_pyramide;
		else if (name.equals(Lottery.CHESTS))
			return R.drawable.game_chests;
		else if (name.equals(Lottery.KING))
			return R.drawable.game_king;
		else
			throw new RuntimeException("Unknown lottery picture " + name);
	}

	/**
	 * Fires when the slowing wheel stands still.
	 */
	public class WheelStoppedAction extends Action {

		public WheelStoppedAction(int interval) {
			super(interval);
		}

		@Override
		protected void actionAction() {
			choosePrize();
		}

		@Override
		public Action copyForDelayedExecute() {
			return new WheelStoppedAction(interval);
		}
	}

	/**
	 * Darkens the screen, then leaves the lottery once the exit flag is on.
	 */
	public class ResetLoader extends LoadingSubDrawer {
		public boolean exit;

		public ResetLoader(Context context, int width, int height) {
			super(context, width, height);
		}

		public void turnExitFlagOn() {
			exit = true;
		}

		@Override
		public void doWhenReady() {
			if (exit)
				lottery.resumeGame();
		}
	}

	/**
	 * The first instruction turns its stored flag off when closed with "ok".
	 */
	public class LotteryInstruction extends DialogLongTextSubDrawer {

		public LotteryInstruction(Context context, int width, int height, List<String> textStrings, SoundPleer soundPleer) {
			super(context, width, height, textStrings, soundPleer);
		}

		@Override
		public void ok() {
			if (thisIsStartInstruction) {
				lottery.dbLink.turnInstructionFlagOff(DbLink.LOTTERY_INSTRUCTION_FLAG);
				thisIsStartInstruction = false;
			}
			showInstruction = false;
			showDarkCurtain = false;
		}
	}

	/**
	 * Sound goes to the lottery's SoundPleer and music to LotteryActivity's player, read at call
	 * time because lottery.context is set after this drawer is built.
	 */
	public class LotteryGameDialog extends GameDialogSubDrawer {

		public LotteryGameDialog(Context context, int width, int height, SoundPleer pleer, DbLink dbLink) {
			super(context, width, height, pleer, dbLink);
		}

		@Override
		public void setSoundOn(boolean soundOn) {
			lottery.soundPleer.setSoundOn(soundOn);
		}

		@Override
		public void setSoundVolume(float soundVolume) {
			lottery.soundPleer.setVolume(soundVolume);
		}

		@Override
		public void setMusicVolume(float musicVolume) {
			lottery.context.setMusicVolume(musicVolume);
			if (lottery.context.mPleer != null)
				lottery.context.mPleer.setVolume(musicVolume, musicVolume);
		}

		@Override
		public void inheritCreateNewPleer(boolean musicOn, float musicVolume) {
			lottery.context.createNewPleer(musicOn, musicVolume);
		}

		@Override
		public void inheritDestroyPleer() {
			lottery.context.destroyPleer();
		}

		@Override
		public void destroyPleer() {
			lottery.context.destroyPleer();
		}

		@Override
		public void info() {
			showInstruction = true;
		}

		@Override
		public void exit() {
			resetLoader.turnExitFlagOn();
			resetLoader.startDarking();
		}
	}
}
