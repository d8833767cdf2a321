package com.zalrarex.android.cards_house.lottery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.graphics.DialogLongTextSubDrawer;
import com.zalrarex.android.cards_house.graphics.GameDialogSubDrawer;
import com.zalrarex.android.cards_house.graphics.LoadingSubDrawer;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// SKELETON: filled by the lottery work.
public class LotteryDrawer {
	public int FIRST_WITH_HALF_DELAY = 1000;
	public Lottery lottery;
	public List<LotteryCell> lotteryCells = new ArrayList<LotteryCell>();
	public long startNextPhaseAnimationTime;
	public boolean stopWheel;
	public boolean comeTapIndicator;
	public boolean showInstruction, showDarkCurtain, thisIsStartInstruction, drawGameDialog;
	public DialogLongTextSubDrawer dialogLongTextSubDrawer;
	public GameDialogSubDrawer lotteryGameDialog;
	public ResetLoader resetLoader;
	public List<Coords> freePulseCoords = new ArrayList<Coords>();
	public List<String> suits = new ArrayList<String>();
	public Map<Coords, String> pulseSuits = new ConcurrentHashMap<Coords, String>();
	public Map<Coords, Coords> pulseCoords = new ConcurrentHashMap<Coords, Coords>();
	public Map<Coords, Long> pulseMoments = new ConcurrentHashMap<Coords, Long>();
	public volatile boolean dontTouchPulse, stopPulse;
	private HashMap<String, Bitmap> pics = new HashMap<String, Bitmap>();

	public LotteryDrawer(Context context, Lottery lottery, SoundPleer soundPleer) {
		this.lottery = lottery;
	}

	public boolean isFirstPhase() { return true; }
	public boolean isFirstWithHalfPhase() { return false; }
	public boolean isSecondPhase() { return false; }
	public boolean isSecondWithHalf() { return false; }
	public void startNextPhaseAnimation() {}
	public void goToSecondPhase() {}
	public long getTimeDelta() { return 0; }
	public void startStopWheel() {}
	public boolean isStopWheel() { return stopWheel; }
	public long getStopWheelMoment() { return 0; }
	public String getLotteryPrize() { return null; }
	public float getSecondWithHalfK() { return 0f; }
	public List<LotteryCell> getUnstoppedCells() { return new ArrayList<LotteryCell>(); }
	public void startDrawOk(LotteryCell cell, MotionEvent event) {}
	public void startDrawOkToCenter(MotionEvent event) {}
	public HashMap<String, Bitmap> getPics() { return pics; }
	public void resizeIfNecessary(String key, float k) {}
	public void draw(Canvas canvas) {}
	public void loadBitmaps() {}
	public void recycle() {}

	public static int getPictByString(String name) { return 0; }

	public class ResetLoader extends LoadingSubDrawer {
		public ResetLoader(Context context, int width, int height) {
			super(context, width, height);
		}

		public void turnExitFlagOn() {}

		@Override
		public void doWhenReady() {}
	}
}
