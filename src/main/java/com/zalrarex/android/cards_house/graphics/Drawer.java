package com.zalrarex.android.cards_house.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.durak.DurakGame;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.ArrayList;
import java.util.List;

/**
 * The Durak table's drawer. Its statics (arenas, shirts, bitmap loading, colours) serve the other
 * drawers too.
 */
public class Drawer {

	public enum ArenaEnum {
		BLUE_OILCLOTH, RED_OILCLOTH, GREEN_OILCLOTH, BLACK_OILCLOTH, GRASS, STONE, WOOD, WATER, CARPET
	}

	public enum ShirtEnum {
		SHIRT_CLASSIC, SHIRT_WHITELINES, SHIRT_RED, SHIRT_FANCYWORK
	}

	public enum DirtyEnum {
		CINDER, COFFEE, HOLE, SAND, STAR, WORDS, EIGHTB, ACE
	}

	public enum LoseChoiceEnum {
		NONE, CLEAR_WINS, TURN_RULE_OFF, PAY_COIN
	}

	// SKELETON: members below are filled by the Durak drawer work.
	public DurakGame game;
	public DbLink dbLink;
	public CardSubDrawer cardSubDrawer;
	public int width, height;
	public volatile boolean stopDrawing;
	public ArenaEnum bg;
	public boolean showInstruction, showDarkCurtain, thisIsStartInstruction, drawGameDialog;
	public DurakInstruction dialogLongTextSubDrawer;
	public DurakGameDialog durakGameDialog;
	public LoseChoiceEnum loseChoice = LoseChoiceEnum.NONE;
	public String choosedLoseRule;
	public List<Integer> cardSizes;
	public boolean hasLeftArrow, hasRightArrow;
	public boolean greenButtonPressed, redButtonPressed;
	public boolean loserCaption;
	public long whosFirstStartMoment;
	public boolean axe_sign_flag;
	public BitmapDrawable axe_sign;
	public boolean thisIsPoker;
	public BgSubDrawer bgSubDrawer;

	public Drawer(Context context, DurakGame game, String arena, List<DirtyCoord> dirtys, SoundPleer soundPleer) {
		this.game = game;
	}

	public void draw(Canvas canvas) {
	}

	public void recycle() {
	}

	public String getArenaString() {
		return translateArena(bg);
	}

	public ArrayList<DirtyCoord> getDirtyCoords() {
		return bgSubDrawer.getDirtyCoords();
	}

	public void changeLoseRulesCursor(int dx) {
	}

	public void chooseLoseRule(int x) {
	}

	public void thisIsPoker() {
		thisIsPoker = true;
	}

	public void setTakedCards(List<CardCoordinate> takedCards) {
	}

	public void calculateRuffCard() {
	}

	public void regenerateBulletsSuits() {
	}

	public void turnCardBeatsOn(CardCoordinate cardCoordinate) {
	}

	public void clearBeatsCards() {
	}

	public void dontDrawGamerCards() {
	}

	public void continueDrawGamerCards() {
	}

	public void turnDeckBeatOn() {
	}

	public void turnDeckBeatOff() {
	}

	public void setShowRuffsEnabled() {
	}

	public void disableShowRuffs() {
	}

	public void startDrawRandomArrow() {
	}

	public class DurakInstruction extends DialogLongTextSubDrawer {
		public List<String> captions = new ArrayList<String>();

		public DurakInstruction(Context context, int width, int height, List<String> strings, SoundPleer soundPleer) {
			super(context, width, height, strings, soundPleer);
		}

		public void changeCurrentPage(int currentPage) {
		}

		@Override
		public void ok() {
		}
	}

	public class DurakGameDialog extends GameDialogSubDrawer {
		public DurakGameDialog(Context context, int width, int height, SoundPleer pleer, DbLink dbLink) {
			super(context, width, height, pleer, dbLink);
		}

		@Override
		public void setSoundOn(boolean soundOn) {
		}

		@Override
		public void inheritDestroyPleer() {
		}

		@Override
		public void inheritCreateNewPleer(boolean musicOn, float volume) {
		}

		@Override
		public void destroyPleer() {
		}

		@Override
		public void setMusicVolume(float musicVolume) {
		}

		@Override
		public void setSoundVolume(float soundVolume) {
		}

		@Override
		public void info() {
		}

		@Override
		public void exit() {
		}
	}

	public static String translateArena(ArenaEnum arena) {
		return arena.name().toLowerCase();
	}

	/** The inverse of translateArena; an unknown name throws. */
	public static ArenaEnum translateArena(String arena) {
		return ArenaEnum.valueOf(arena.toUpperCase());
	}

	public static String translateShirt(ShirtEnum shirt) {
		return shirt.name().toLowerCase();
	}

	/** The inverse of translateShirt; an unknown name throws. */
	public static ShirtEnum translateShirt(String shirt) {
		return ShirtEnum.valueOf(shirt.toUpperCase());
	}

	/**
	 * Decodes with power-of-two subsampling, then stretches to exactly w by h.
	 */
	public static BitmapDrawable loadAndRescale(int resId, int w, int h, Context context) {
		Bitmap notScaled = CardSubDrawer.decodeSampledBitmapFromResource(context.getResources(), resId, w, h);
		Bitmap scaled = scaleBitmap(notScaled, w, h, false);
		if (scaled != notScaled)
			notScaled.recycle();
		return new BitmapDrawable(context.getResources(), scaled);
	}

	/** Scales to exactly w by h; a side of 0 or less becomes 1. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h, boolean filter) {
		return Bitmap.createScaledBitmap(bitmap, Math.max(w, 1), Math.max(h, 1), filter);
	}

	public static int getRedColor() {
		return Color.rgb(200, 30, 30);
	}

	public static int getGreenColor() {
		return Color.rgb(30, 150, 50);
	}

	public static int getBlueColor() {
		return Color.rgb(30, 80, 200);
	}
}
