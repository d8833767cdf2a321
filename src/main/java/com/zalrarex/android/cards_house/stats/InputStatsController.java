/*
 * Handles touches on the stats screen, where three rows (comps, arenas, shirts) each have left and
 * right scroll arrows. A press inside an enabled arrow zone plays the change sound and sets
 * tappedArrowEnum. A release clears that highlight and, if it lands in an enabled zone, moves that
 * row's cursor by a fifth of the width. All zones are computed again on each event from the
 * drawer's width, captionHeight and the NOBODY picture height. Back plays the exit sound, calls
 * destroyPleer, then starts the exit loader.
 */
package com.zalrarex.android.cards_house.stats;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AInputController;
import com.zalrarex.android.cards_house.media.SoundPleer;

public class InputStatsController extends AInputController {

	public InputStatsController(AGame game, int width, int height) {
		super(game, width, height);
	}
		
	/**
	 * Every check below goes through this cast, so the game must be a Stats.
	 */
	public StatsDrawer getDrawer() {
		return ((Stats) game).getDrawer();
	}

	/**
	 * Right zones are x > width - width/7 and left zones x < width/7. Each row's band is centred
	 * at captionHeight*3 + width/10 plus a row offset, with half-height width*0.5/7. Example:
	 * width 700 and captionHeight 50 give a comps centre of 220 and half-height 50, so y must be
	 * strictly between 170 and 270, and a right tap needs x > 600. The checks are independent ifs,
	 * not else-if, so the last matching zone sets tappedArrowEnum.
	 */
	@Override
	protected void actionDown(MotionEvent event) {
		if(getDrawer().hasCompsRightArrow == true) {
			if(event.getX() > game.getDrawer().width - game.getDrawer().width / 7
				&& event.getY() > Math.round(getDrawer().captionHeight * 3 + getDrawer().width / 10 - (getDrawer().width * 0.5) / 7)
				&& event.getY() < Math.round(getDrawer().captionHeight * 3 + getDrawer().width / 10 + (getDrawer().width * 0.5) / 7)) {
				((Stats) game).soundPleer.play(SoundPleer.SoundEnum.CHANGE);

				
				getDrawer().tappedArrowEnum = StatsDrawer.TappedArrowEnum.RIGHT_COMPS;
			}
		}
		
		if(getDrawer().hasCompsLeftArrow == true) {
			if(event.getX() < game.getDrawer().width / 7
				&& event.getY() > Math.round(getDrawer().captionHeight * 3 + getDrawer().width / 10 - (getDrawer().width * 0.5) / 7)
				&& event.getY() < Math.round(getDrawer().captionHeight * 3 + getDrawer().width / 10 + (getDrawer().width * 0.5) / 7)) {
				((Stats) game).soundPleer.play(SoundPleer.SoundEnum.CHANGE);

				
				getDrawer().tappedArrowEnum = StatsDrawer.TappedArrowEnum.LEFT_COMPS;
			}
		}
		
		// The arenas row is offset by 2.5 NOBODY picture heights. With a picture height of 80, the
		// centre moves from 220 to 420 and the band becomes 370 to 470.
		if(getDrawer().hasArenasRightArrow == true) {
			if(event.getX() > game.getDrawer().width - game.getDrawer().width / 7
				&& event.getY() > Math.round(getDrawer().captionHeight * 3 + ((getDrawer().width / 10) + getDrawer().pics.get(StatsDrawer.NOBODY).getHeight() * 2.5f) - (getDrawer().width * 0.5) / 7)
				&& event.getY() < Math.round(getDrawer().captionHeight * 3 + ((getDrawer().width / 10) + getDrawer().pics.get(StatsDrawer.NOBODY).getHeight() * 2.5f) + (getDrawer().width * 0.5) / 7)) {
				((Stats) game).soundPleer.play(SoundPleer.SoundEnum.CHANGE);

				
				getDrawer().tappedArrowEnum = StatsDrawer.TappedArrowEnum.RIGHT_ARENAS;
			}
		}
		
		if(getDrawer().hasArenasLeftArrow == true) {
			if(event.getX() < game.getDrawer().width / 7
				&& event.getY() > Math.round(getDrawer().captionHeight * 3 + ((getDrawer().width / 10) + getDrawer().pics.get(StatsDrawer.NOBODY).getHeight() * 2.5f) - (getDrawer().width * 0.5) / 7)
				&& event.getY() < Math.round(getDrawer().captionHeight * 3 + ((getDrawer().width / 10) + getDrawer().pics.get(StatsDrawer.NOBODY).getHeight() * 2.5f) + (getDrawer().width * 0.5) / 7)) {
				((Stats) game).soundPleer.play(SoundPleer.SoundEnum.CHANGE);

				
				getDrawer().tappedArrowEnum = StatsDrawer.TappedArrowEnum.LEFT_ARENAS;
			}
		}
		
		// The shirts row offset is 4.25 picture heights. With height 80 that is 340, so the centre
		// is 560 and the band 510 to 610.
		if(getDrawer().hasShirtsRightArrow == true) {
			if(event.getX() > game.getDrawer().width - game.getDrawer().width / 7
				&& event.getY() > Math.round(getDrawer().captionHeight * 3 + ((getDrawer().width / 10) + getDrawer().pics.get(StatsDrawer.NOBODY).getHeight() * 4.25f) - (getDrawer().width * 0.5) / 7)
				&& event.getY() < Math.round(getDrawer().captionHeight * 3 + ((getDrawer().width / 10) + getDrawer().pics.get(StatsDrawer.NOBODY).getHeight() * 4.25f) + (getDrawer().width * 0.5) / 7)) {
				((Stats) game).soundPleer.play(SoundPleer.SoundEnum.CHANGE);

				
				getDrawer().tappedArrowEnum = StatsDrawer.TappedArrowEnum.RIGHT_SHIRTS;
			}
		}
		
		if(getDrawer().hasShirtsLeftArrow == true) {
			if(event.getX() < game.getDrawer().width / 7
				&& event.getY() > Math.round(getDrawer().captionHeight * 3 + ((getDrawer().width / 10) + getDrawer().pics.get(StatsDrawer.NOBODY).getHeight() * 4.25f) - (getDrawer().width * 0.5) / 7)
				&& event.getY() < Math.round(getDrawer().captionHeight * 3 + ((getDrawer().width / 10) + getDrawer().pics.get(StatsDrawer.NOBODY).getHeight() * 4.25f) + (getDrawer().width * 0.5) / 7)) {
				((Stats) game).soundPleer.play(SoundPleer.SoundEnum.CHANGE);

				
				getDrawer().tappedArrowEnum = StatsDrawer.TappedArrowEnum.LEFT_SHIRTS;
			}
		}
	}

	/**
	 * Dragging does nothing. Scrolling happens only on release.
	 */
	@Override
	protected void actionMove(MotionEvent event) {
		
	}

	@Override
	protected void actionUp(MotionEvent event) {
		// The highlight is cleared on every release, even one outside all zones.
		getDrawer().tappedArrowEnum = StatsDrawer.TappedArrowEnum.NONE;
		
		if(getDrawer().hasCompsRightArrow == true) {
			if(event.getX() > game.getDrawer().width - game.getDrawer().width / 7
				&& event.getY() > Math.round(getDrawer().captionHeight * 3 + getDrawer().width / 10 - (getDrawer().width * 0.5) / 7)
				&& event.getY() < Math.round(getDrawer().captionHeight * 3 + getDrawer().width / 10 + (getDrawer().width * 0.5) / 7)) {
				// Only the release position decides the move, whatever was pressed. The step is
				// width/5, so 140 for width 700. There is no clamping here; the hasCompsRightArrow
				// flag is the only gate.
				getDrawer().compsCursor += getDrawer().width / 5;
			}
		}
		
		if(getDrawer().hasCompsLeftArrow == true) {
			if(event.getX() < game.getDrawer().width / 7
				&& event.getY() > Math.round(getDrawer().captionHeight * 3 + getDrawer().width / 10 - (getDrawer().width * 0.5) / 7)
				&& event.getY() < Math.round(getDrawer().captionHeight * 3 + getDrawer().width / 10 + (getDrawer().width * 0.5) / 7)) {
				// The left arrow moves the same row back by the same width/5 step.
				getDrawer().compsCursor -= getDrawer().width / 5;
			}
		}
		
		if(getDrawer().hasArenasRightArrow == true) {
			if(event.getX() > game.getDrawer().width - game.getDrawer().width / 7
				&& event.getY() > Math.round(getDrawer().captionHeight * 3 + ((getDrawer().width / 10) + getDrawer().pics.get(StatsDrawer.NOBODY).getHeight() * 2.5f) - (getDrawer().width * 0.5) / 7)
				&& event.getY() < Math.round(getDrawer().captionHeight * 3 + ((getDrawer().width / 10) + getDrawer().pics.get(StatsDrawer.NOBODY).getHeight() * 2.5f) + (getDrawer().width * 0.5) / 7)) {
				// Same step and gating as comps, using the arenas band from actionDown.
				getDrawer().arenasCursor += getDrawer().width / 5;
			}
		}
		
		if(getDrawer().hasArenasLeftArrow == true) {
			if(event.getX() < game.getDrawer().width / 7
				&& event.getY() > Math.round(getDrawer().captionHeight * 3 + ((getDrawer().width / 10) + getDrawer().pics.get(StatsDrawer.NOBODY).getHeight() * 2.5f) - (getDrawer().width * 0.5) / 7)
				&& event.getY() < Math.round(getDrawer().captionHeight * 3 + ((getDrawer().width / 10) + getDrawer().pics.get(StatsDrawer.NOBODY).getHeight() * 2.5f) + (getDrawer().width * 0.5) / 7)) {
				getDrawer().arenasCursor -= getDrawer().width / 5;
			}
		}
		
		if(getDrawer().hasShirtsRightArrow == true) {
			if(event.getX() > game.getDrawer().width - game.getDrawer().width / 7
				&& event.getY() > Math.round(getDrawer().captionHeight * 3 + ((getDrawer().width / 10) + getDrawer().pics.get(StatsDrawer.NOBODY).getHeight() * 4.25f) - (getDrawer().width * 0.5) / 7)
				&& event.getY() < Math.round(getDrawer().captionHeight * 3 + ((getDrawer().width / 10) + getDrawer().pics.get(StatsDrawer.NOBODY).getHeight() * 4.25f) + (getDrawer().width * 0.5) / 7)) {
				// Same step and gating, using the shirts band.
				getDrawer().shirtsCursor += getDrawer().width / 5;
			}
		}
		
		if(getDrawer().hasShirtsLeftArrow == true) {
			if(event.getX() < game.getDrawer().width / 7
				&& event.getY() > Math.round(getDrawer().captionHeight * 3 + ((getDrawer().width / 10) + getDrawer().pics.get(StatsDrawer.NOBODY).getHeight() * 4.25f) - (getDrawer().width * 0.5) / 7)
				&& event.getY() < Math.round(getDrawer().captionHeight * 3 + ((getDrawer().width / 10) + getDrawer().pics.get(StatsDrawer.NOBODY).getHeight() * 4.25f) + (getDrawer().width * 0.5) / 7)) {
				getDrawer().shirtsCursor -= getDrawer().width / 5;
			}
		}
	}

	@Override
	public void onBackKeyDown(int keyCode, KeyEvent event) {
		((Stats) game).soundPleer.play(SoundPleer.SoundEnum.EXIT);
		// The order matches the shop controller: sound request, destroyPleer, then darkening.
		game.getContext().destroyPleer();
		((Stats) game).exitLoader.startDarking();
	}

}
