package com.zalrarex.android.cards_house.science;

import android.content.Context;
import android.graphics.Canvas;

import com.zalrarex.android.cards_house.graphics.DialogLongTextSubDrawer;
import com.zalrarex.android.cards_house.graphics.ScrollingText;
import com.zalrarex.android.cards_house.media.SoundPleer;
import com.zalrarex.android.cards_house.science.elements.Coin;
import com.zalrarex.android.cards_house.science.elements.Rect;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// SKELETON: filled by the science work.
public class DurakScienceDrawer {
	public volatile boolean stopDrawing, yesStopDrawing, yesYesStopDrawing;
	public int captionOffset;
	public boolean drawInstruction, tappedOnInfo, thisIsTraining;
	public DialogLongTextSubDrawer dialogLongTextSubDrawer;
	public Map<Rect, Coin> animatedCoins = new ConcurrentHashMap<Rect, Coin>();
	public Collection<Rect> onedElements = new CopyOnWriteArrayList<Rect>();
	private DurakScience durakScience;

	public DurakScienceDrawer(Context context, DurakScience durakScience, SoundPleer soundPleer) {
		this.durakScience = durakScience;
	}

	public void draw(Canvas canvas) {}
	public void loadBitmaps() {}
	public void recycle() {}
	public int getCoinWidth() { return 1; }
	public int getCoinHeight() { return 1; }
	public void updateTrainingIfNecessary() {}
	public boolean dependsOned(String rule) { return true; }
	public boolean deniedsOffed(String rule) { return true; }
	public void animateTurnRuleOn(Rect rect, Coin coin) {}
	public ScrollingText getScrollingInfoText() { return null; }
	public void startDarking() {}
	public boolean tripleMenuDraw() { return false; }
	public boolean thisTripleRuleOned() { return false; }
}
