/*
 * Turns touches and the back key on the chests settings screen into calls and flag changes on the
 * screen's drawer. A press is tested, in order, against the header strip, the start button, the
 * scrolled rows of rule options, the "?" column, the scroll strip and the random button row. All
 * positions are computed from the drawer's width and height. actionDown stores startCoords, yStart
 * and dontMove, which actionMove then uses to scroll and actionUp uses to reset the drawer's
 * pressed flags and tell a tap from a swipe. The back key closes the drawer's description or buy
 * state, or else darkens the screen and kills the context after a DarkExitAction delay.
 */
package com.zalrarex.android.cards_house.chestssettings;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AInputController;
import com.zalrarex.android.cards_house.chests.ChestsRules;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.StringUtilities;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.HashMap;

public class InputChestsSettingsController extends AInputController {

	/**
	 * Press position saved by actionDown; actionUp reads it to measure how far the finger
	 * travelled, so a release must follow a press.
	 */
	public Coords startCoords;
	/**
	 * Set by a press on the header or start button so that the drag that follows scrolls nothing;
	 * actionUp clears it.
	 */
	public boolean dontMove = false;

	public ChestsSettings chestsSettings;

	public InputChestsSettingsController(AGame game, int width, int height) {
		super(game, width, height);

		// Throws ClassCastException if the game passed in is not a ChestsSettings, because every
		// handler below relies on its drawer.
		this.chestsSettings = (ChestsSettings) game;
	}

	@Override
	protected void actionDown(MotionEvent event) {
		// Stored before any branch, including the early returns, so actionUp always has a start
		// point to compare against.
		startCoords = new Coords(Math.round(event.getX()), Math.round(event
				.getY()));
		yStart = Math.round(event.getY());
		// The top tenth of the screen is the header; with height 1000, any y below 100 only blocks
		// scrolling.
		if (event.getY() < chestsSettings.getDrawer().height / 10) {
			dontMove = true;
		} else if (event.getY() > chestsSettings.getDrawer().height
				- this.chestsSettings.getDrawer().pics.get(
						ChestsSettingsDrawer.START_BUTTON).getHeight()
				&& event.getX() > chestsSettings.getDrawer().width
						- this.chestsSettings.getDrawer().pics.get(
								ChestsSettingsDrawer.START_BUTTON).getWidth()) {
			// Start button hit: bottom-right rectangle the size of the START_BUTTON picture. The
			// sound is played before destroyPleer is called, and the return skips all row checks.
			dontMove = true;
			this.getChestsSettings().soundPleer
					.play(SoundPleer.SoundEnum.START);
			chestsSettings.getContext().destroyPleer();
			this.getChestsSettings().getDrawer().tapOnStartButton = true;
			return;
		} else {

			// rules
			Paint paint = new Paint();
			// Every label width and the "?" height measured below use this paint, sized at a
			// twentieth of the screen width.
			StringUtilities.setTextSize(paint, chestsSettings.getDrawer()
					.width / 20);

			// number of players
			int verticalStart = chestsSettings.getDrawer().height * 2 / 10 - chestsSettings.getDrawer().yScrollOffset
					* (chestsSettings.getDrawer().height * 5 / 10) / 100;
			// Row k is centred at verticalStart + k*verticalStep and accepts y within half a step
			// on either side: 0 players, 2 deck size, 4 to 10 single rules, 11 random button.
			int verticalStep = chestsSettings.getDrawer().height / 10;
			if (event.getY() > verticalStart - verticalStep / 2
					&& event.getY() < verticalStart + verticalStep / 2) {

				// Because of the second test, only x past 12/20 of the width counts. With width
				// 800, that is 480; the three-opponents option needs x past 600 (15/20).
				if (event.getX() > chestsSettings.getDrawer().width / 2
						&& !(event.getX() <= chestsSettings.getDrawer()
								.width * 12 / 20)) {
					// Three opponents can only be offered for purchase once two opponents is
					// owned; until then, any tap in this zone offers TWO_OPPONENTS.
					if (! chestsSettings.getDrawer().buyedChestsModes.contains(ChestsRules.TWO_OPPONENTS)) {
						chestsSettings.getDrawer().tapOnBuyRule(
								ChestsRules.TWO_OPPONENTS);
						return;
					} else {
						if (!(event.getX() <= chestsSettings.getDrawer()
								.width * 15 / 20) && !chestsSettings.getDrawer().buyedChestsModes.contains(ChestsRules.THREE_OPPONENTS)) {
							chestsSettings.getDrawer().tapOnBuyRule(
									ChestsRules.THREE_OPPONENTS);
							return;
						}
					}
				}
			} else {

				int standartWidth = Math.round(paint.measureText(chestsSettings.getDrawer().context
						.getString(R.string.chests_settings_deck_size_standart)));
				int bigWidth = Math
						.round(paint.measureText(chestsSettings.getDrawer().context
								.getString(R.string.chests_settings_deck_size_big)));
				int doubleWidth = Math
						.round(paint.measureText(chestsSettings.getDrawer().context
								.getString(R.string.chests_settings_deck_size_double)));
				int buyWidth = Math.round(paint.measureText(chestsSettings.getDrawer().context
						.getString(R.string.buy)));
				int bigWidthPoint, doubleWidthPoint;
				if (chestsSettings.getDrawer().buyedChestsModes.contains(ChestsRules.BIG_DECK)) {
					// Split point halfway between the right end of the standard label, centred at
					// width/4, and the left end of the next label, centred at 11/20. With width
					// 800, standard 100 and big 60: (200+50+440-30)/2 = 330.
					bigWidthPoint = (chestsSettings.getDrawer().width / 4 + standartWidth
							/ 2 + chestsSettings.getDrawer().width * 11 / 20 - bigWidth / 2) / 2;
					if (chestsSettings.getDrawer().buyedChestsModes.contains(
							ChestsRules.DOUBLE_DECK)) {
						// Same midpoint rule between the big label at 11/20 and the double label
						// at 16/20. With big 60 and double 80: (440+30+640-40)/2 = 535.
						doubleWidthPoint = (chestsSettings.getDrawer()
								.width * 11 / 20 + bigWidth / 2
								+ chestsSettings.getDrawer().width * 16 / 20 - doubleWidth / 2) / 2;
					} else {
						// Double deck not owned, so its place holds the buy label and the split
						// uses buyWidth instead.
						doubleWidthPoint = (chestsSettings.getDrawer()
								.width * 11 / 20 + bigWidth / 2
								+ chestsSettings.getDrawer().width * 16 / 20 - buyWidth / 2) / 2;
					}
				} else {
					bigWidthPoint = (chestsSettings.getDrawer().width / 4 + standartWidth
							/ 2 + chestsSettings.getDrawer().width * 11 / 20 - buyWidth / 2) / 2;
					// When big deck is not owned, any tap past bigWidthPoint returns through the
					// BIG_DECK purchase first, so this value is never used for the double deck.
					doubleWidthPoint = bigWidthPoint;
				}
				if (event.getY() > verticalStart + verticalStep * 2
						- verticalStep / 2
						&& event.getY() < verticalStart + verticalStep * 2
								+ verticalStep / 2) {
					// Taps left of bigWidthPoint fall on the standard deck and trigger nothing in
					// this method.
					if (!(event.getX() <= bigWidthPoint)) {
						if (!chestsSettings.getDrawer().buyedChestsModes.contains(
								ChestsRules.BIG_DECK)) {
							chestsSettings.getDrawer().tapOnBuyRule(
									ChestsRules.BIG_DECK);
							return;
						} else if (!(event.getX() <= doubleWidthPoint)) {
							if (!chestsSettings.getDrawer().buyedChestsModes.contains(
									ChestsRules.DOUBLE_DECK)) {
								chestsSettings.getDrawer().tapOnBuyRule(
										ChestsRules.DOUBLE_DECK);
								return;
							}
						}
					}
				} else if (event.getY() > verticalStart + verticalStep * 4
						- verticalStep / 2
						&& event.getY() < verticalStart + verticalStep * 4
								+ verticalStep / 2) {
					// Rows 4 to 6 share one layout. For an owned rule, the on/off zone runs from
					// 12/20 to 16/20 plus the width of the "on" text. For an unowned rule, the buy
					// zone runs from 15/20 plus the width of the "buy" text.
					if (event.getX() > chestsSettings.getDrawer().width / 2) {
						if (this.chestsSettings.getDrawer().buyedChestsModes.contains(
								ChestsRules.QUAN)) {
							if (event.getX() > chestsSettings.getDrawer()
									.width
									* 12
									/ 20
									&& event.getX() < chestsSettings.getDrawer()
											.width
											* 16
											/ 20
											+ paint.measureText(chestsSettings.getDrawer().context
													.getString(R.string.on))) {
								// on
							}
						} else if (event.getX() > chestsSettings.getDrawer()
								.width
								* 15
								/ 20
								&& event.getX() < chestsSettings.getDrawer()
										.width
										* 15
										/ 20
										+ paint.measureText(chestsSettings.getDrawer().context
												.getString(R.string.buy))) {
							chestsSettings.getDrawer().tapOnBuyRule(
									ChestsRules.QUAN);
							return;
						}
					}
				} else if (event.getY() > verticalStart + verticalStep * 5
						- verticalStep / 2
						&& event.getY() < verticalStart + verticalStep * 5
								+ verticalStep / 2) {
					if (event.getX() > chestsSettings.getDrawer().width / 2) {
						if (this.chestsSettings.getDrawer().buyedChestsModes.contains(
								ChestsRules.COLOR)) {
							if (event.getX() > chestsSettings.getDrawer()
									.width
									* 12
									/ 20
									&& event.getX() < chestsSettings.getDrawer()
											.width
											* 16
											/ 20
											+ paint.measureText(chestsSettings.getDrawer().context
													.getString(R.string.on))) {
								// on
							}
						} else if (event.getX() > chestsSettings.getDrawer()
								.width
								* 15
								/ 20
								&& event.getX() < chestsSettings.getDrawer()
										.width
										* 15
										/ 20
										+ paint.measureText(chestsSettings.getDrawer().context
												.getString(R.string.buy))) {
							chestsSettings.getDrawer().tapOnBuyRule(
									ChestsRules.COLOR);
							return;
						}
					}
				} else if (event.getY() > verticalStart + verticalStep * 6
						- verticalStep / 2
						&& event.getY() < verticalStart + verticalStep * 6
								+ verticalStep / 2) {
					if (event.getX() > chestsSettings.getDrawer().width / 2) {
						if (this.chestsSettings.getDrawer().buyedChestsModes.contains(
								ChestsRules.SUIT)) {
							if (event.getX() > chestsSettings.getDrawer()
									.width
									* 12
									/ 20
									&& event.getX() < chestsSettings.getDrawer()
											.width
											* 16
											/ 20
											+ paint.measureText(chestsSettings.getDrawer().context
													.getString(R.string.on))) {
								// on
							}
						} else if (event.getX() > chestsSettings.getDrawer()
								.width
								* 15
								/ 20
								&& event.getX() < chestsSettings.getDrawer()
										.width
										* 15
										/ 20
										+ paint.measureText(chestsSettings.getDrawer().context
												.getString(R.string.buy))) {
							chestsSettings.getDrawer().tapOnBuyRule(
									ChestsRules.SUIT);
							return;
						}
					}
				} else if (event.getY() > verticalStart + verticalStep * 7
						- verticalStep / 2
						&& event.getY() < verticalStart + verticalStep * 7
								+ verticalStep / 2) {
					if (event.getX() > chestsSettings.getDrawer().width / 2) {
						// Rows 7 to 10 have a "?" centred at 11/20 of the width. Taps within one
						// "?" text height of it are left for the description call after the row
						// checks. Their option and buy zones sit one twentieth further right than
						// in rows 4 to 6.
						if (!(event.getX() > chestsSettings.getDrawer()
								.width
								* 11
								/ 20
								- StringUtilities.getTextHeight("?", paint) && event
								.getX() < chestsSettings.getDrawer().width
								* 11
								/ 20
								+ StringUtilities.getTextHeight("?", paint))) {
							if (this.chestsSettings.getDrawer().buyedChestsModes.contains(
									ChestsRules.ABSENCE)) {
								if (event.getX() > chestsSettings.getDrawer()
										.width
										* 13
										/ 20
										&& event.getX() < chestsSettings
												.getDrawer()
												.width
												* 17
												/ 20
												+ paint.measureText(chestsSettings.getDrawer().context
														.getString(R.string.on))) {
									// on
								}
							} else if (event.getX() > chestsSettings
									.getDrawer().width
									* 16
									/ 20
									&& event.getX() < chestsSettings.getDrawer()
											.width
											* 16
											/ 20
											+ paint.measureText(chestsSettings.getDrawer().context
													.getString(R.string.buy))) {
								chestsSettings.getDrawer().tapOnBuyRule(
										ChestsRules.ABSENCE);
								return;
							}
						}
					}
				} else if (event.getY() > verticalStart + verticalStep * 8
						- verticalStep / 2
						&& event.getY() < verticalStart + verticalStep * 8
								+ verticalStep / 2) {
					if (event.getX() > chestsSettings.getDrawer().width / 2) {
						if (!(event.getX() > chestsSettings.getDrawer()
								.width
								* 11
								/ 20
								- StringUtilities.getTextHeight("?", paint) && event
								.getX() < chestsSettings.getDrawer().width
								* 11
								/ 20
								+ StringUtilities.getTextHeight("?", paint))) {
							if (this.chestsSettings.getDrawer().buyedChestsModes.contains(
									ChestsRules.RANDOM_DIRECTION)) {
								if (event.getX() > chestsSettings.getDrawer()
										.width
										* 13
										/ 20
										&& event.getX() < chestsSettings
												.getDrawer()
												.width
												* 17
												/ 20
												+ paint.measureText(chestsSettings.getDrawer().context
														.getString(R.string.on))) {
									// on
								}
							} else if (event.getX() > chestsSettings
									.getDrawer().width
									* 16
									/ 20
									&& event.getX() < chestsSettings.getDrawer()
											.width
											* 16
											/ 20
											+ paint.measureText(chestsSettings.getDrawer().context
													.getString(R.string.buy))) {
								chestsSettings.getDrawer().tapOnBuyRule(
										ChestsRules.RANDOM_DIRECTION);
								return;
							}
						}
					}
				} else if (event.getY() > verticalStart + verticalStep * 9
						- verticalStep / 2
						&& event.getY() < verticalStart + verticalStep * 9
								+ verticalStep / 2) {
					if (event.getX() > chestsSettings.getDrawer().width / 2) {
						if (!(event.getX() > chestsSettings.getDrawer().width
								* 11
								/ 20
								- StringUtilities.getTextHeight("?", paint) && event
								.getX() < chestsSettings.getDrawer().width
								* 11
								/ 20
								+ StringUtilities.getTextHeight("?", paint))) {
							if (this.chestsSettings.getDrawer().buyedChestsModes.contains(ChestsRules.EMPTY_DECK)) {
								if (event.getX() > chestsSettings.getDrawer()
										.width
										* 13
										/ 20
										&& event.getX() < chestsSettings
												.getDrawer()
												.width
												* 17
												/ 20
												+ paint.measureText(chestsSettings.getDrawer().context
														.getString(R.string.on))
										&& this.getChestsSettings()
												.isTwoPlayers()
										&& this.getChestsSettings().selectedChestsRules
												.contains(ChestsRules.EMPTY_DECK)) {
									// on
								}
							} else if (event.getX() > chestsSettings
									.getDrawer().width
									* 16
									/ 20
									&& event.getX() < chestsSettings.getDrawer()
											.width
											* 16
											/ 20
											+ paint.measureText(chestsSettings.getDrawer().context
													.getString(R.string.buy))) {
								chestsSettings.getDrawer().tapOnBuyRule(
										ChestsRules.EMPTY_DECK);
								return;
							}
						}
					}
				} else if (event.getY() > verticalStart + verticalStep * 10
						- verticalStep / 2
						&& event.getY() < verticalStart + verticalStep * 10
								+ verticalStep / 2) {
					if (event.getX() > chestsSettings.getDrawer().width / 2) {
						if (!(event.getX() > chestsSettings.getDrawer()
								.width
								* 11
								/ 20
								- StringUtilities.getTextHeight("?", paint) && event
								.getX() < chestsSettings.getDrawer().width
								* 11
								/ 20
								+ StringUtilities.getTextHeight("?", paint))) {
							if (this.chestsSettings.getDrawer().buyedChestsModes.contains(
									ChestsRules.VISIBLE_CHESTS)) {
								if (event.getX() > chestsSettings.getDrawer()
										.width
										* 13
										/ 20
										&& event.getX() < chestsSettings
												.getDrawer()
												.width
												* 17
												/ 20
												+ paint.measureText(chestsSettings.getDrawer().context
														.getString(R.string.on))
										&& !this.getChestsSettings().selectedChestsRules
												.contains(ChestsRules.ABSENCE)
										&& this.getChestsSettings().selectedChestsRules
												.contains(ChestsRules.VISIBLE_CHESTS)) {
									// on
								}
							} else if (event.getX() > chestsSettings
									.getDrawer().width
									* 16
									/ 20
									&& event.getX() < chestsSettings.getDrawer()
											.width
											* 16
											/ 20
											+ paint.measureText(chestsSettings.getDrawer().context
													.getString(R.string.buy))) {
								chestsSettings.getDrawer().tapOnBuyRule(
										ChestsRules.VISIBLE_CHESTS);
								return;
							}
						}
					}
				}
			}

			// && binds tighter than ||, so tapDownOnScreen is called when a buy or description is
			// showing, or when x lies in the "?" column, whatever the row.
			if (this.chestsSettings.getDrawer().isBuyingRule()
					|| this.chestsSettings.getDrawer().isShowingDescription()
					|| event.getX() > chestsSettings.getDrawer().width
							* 11
							/ 20
							- StringUtilities.getTextHeight("?", paint)
					&& event.getX() < chestsSettings.getDrawer().width
							* 11
							/ 20
							+ StringUtilities.getTextHeight("?", paint))
				chestsSettings.getDrawer().tapDownOnScreen(event);

			// The rightmost strip, as wide as the SCROLL picture, acts as a direct scrollbar, and
			// this check still runs after the taps above.
			if (event.getX() > chestsSettings.getDrawer().width
					- this.chestsSettings.getDrawer().pics.get(
							ChestsSettingsDrawer.SCROLL).getWidth()) {
				// Maps y from the header bottom to the top of the start button onto 0 to 100. With
				// height 1000 and a button height of 100, the range is 800 px, so y=500 gives
				// 100*400/800 = 50. Nothing here limits the result to that range.
				int result = Math.round(100.0f
						* (event.getY() - this.chestsSettings.getDrawer()
								.height / 10)
						/ (this.chestsSettings.getDrawer().height
								- this.chestsSettings.getDrawer().pics.get(
										ChestsSettingsDrawer.START_BUTTON)
										.getHeight() - this.chestsSettings
								.getDrawer().height / 10));
				this.getChestsSettings().getDrawer().setYScrollOffsetDirect(
						result);
			}

			// Row 11 is the random button. It is checked last, after the scroll strip, so a press
			// here may also have moved the scroll.
			if (event.getY() > verticalStart + verticalStep * 11
					- verticalStep / 2
					&& event.getY() < verticalStart + verticalStep * 11
							+ verticalStep / 2) {
				this.chestsSettings.getDrawer().tapOnRandomButton();
			}
		}
	}
	/**
	 * Y of the last point that moved the list; actionMove compares against it and actionUp sets it
	 * to -1.
	 */
	public int yStart = 0;

	@Override
	protected void actionMove(MotionEvent event) {
		if (!dontMove) {
			// Dragging inside the scroll strip sets the offset from the absolute y, using the same
			// formula as in actionDown.
			if (event.getX() > chestsSettings.getDrawer().width
					- this.chestsSettings.getDrawer().pics.get(
							ChestsSettingsDrawer.SCROLL).getWidth()) {
				int result = Math.round(100.0f
						* (event.getY() - this.chestsSettings.getDrawer()
								.height / 10)
						/ (this.chestsSettings.getDrawer().height
								- this.chestsSettings.getDrawer().pics.get(
										ChestsSettingsDrawer.START_BUTTON)
										.getHeight() - this.chestsSettings
								.getDrawer().height / 10));
				this.getChestsSettings().getDrawer().setYScrollOffsetDirect(
						result);
			} else {
				// Elsewhere the list moves only once the finger has travelled more than width/32
				// since yStart (25 px at width 800). Updating yStart after each step makes
				// scrolling incremental rather than cumulative.
				if (Math.abs(Math.round(event.getY()) - yStart)> this.getChestsSettings().getDrawer().width / 32) {
					this.getChestsSettings().getDrawer().setYScrollOffset(Math.round(event.getY()), yStart);
					yStart = Math.round(event.getY());
				}
			}
		}
	}

	@Override
	protected void actionUp(MotionEvent event) {
		// Release clears all pressed-button flags on the drawer, whatever the gesture, so
		// highlights set on press do not stay on.
		yStart = -1;
		chestsSettings.getDrawer().tapOnRandomButton  = false;
		dontMove = false;
		chestsSettings.getDrawer().tapOnYesButton = false;
		chestsSettings.getDrawer().tapOnNoButton  = false;
		chestsSettings.getDrawer().tapOnOkButton  = false;
		chestsSettings.getDrawer().questionCharTapped = "";
		this.chestsSettings.getDrawer().tapOnStartButton = false;
		// Passed alongside the other resets, so a purchase opened during the press is handled
		// through the same call used to open it.
		this.chestsSettings.getDrawer().tapOnBuyRule("");
		// tap/drag

		if (Math.abs(event.getX() - startCoords.getX()) > this.chestsSettings
				.getDrawer().width / 7
				|| Math.abs(event.getY() - startCoords.getY()) > this.chestsSettings
						.getDrawer().height / 7) {
			// swipe
		} else {
			// A release in the header, or in the bottom row left of the start button, is dropped
			// before tapOnScreen.
			if (event.getY() < this.chestsSettings.getDrawer().height / 10) {
				return;
			} else if (event.getY() > this.chestsSettings.getDrawer().height
					- this.chestsSettings.getDrawer().pics.get(
							ChestsSettingsDrawer.START_BUTTON).getHeight()
					&& event.getX() < this.chestsSettings.getDrawer()
							.width
							- this.chestsSettings.getDrawer().pics.get(
									ChestsSettingsDrawer.START_BUTTON)
									.getWidth()) {
				return;
			} else if (Math.abs(event.getX() - startCoords.getX()) < this.getChestsSettings().getDrawer().width / 10
					&& Math.abs(event.getY() - startCoords.getY()) < this.getChestsSettings().getDrawer().height / 10){ // really tap
					this.getChestsSettings().getDrawer().tapOnScreen(event);
			}
		}
	}

	public ChestsSettings getChestsSettings() {
		// Casts the inherited game reference each time it is called.
		return (ChestsSettings) game;
	}

	@Override
	public void onBackKeyDown(int keyCode, KeyEvent event) {
		// Each back press handles one case, checked in order: a shown description, then a rule
		// being bought, and only then exit.
		if (this.chestsSettings.getDrawer().isShowingDescription()) {
			this.chestsSettings.getDrawer().descriptionForRule = "";
		} else if (this.chestsSettings.getDrawer().isBuyingRule()) {
			this.chestsSettings.getDrawer().buyingRule = "";
		} else {
			chestsSettings.getDrawer().startExitDarking();
			// Exit is delayed by the darkening interval so the fade can play before kill_me closes
			// the context.
			Action action = new DarkExitAction(TimeConsts.CHESTS_GAMER_DARK_EXIT_ACTION);
			action.execute();
		}
	}
	
	/**
	 * Inner rather than static so that actionAction can reach getChestsSettings on the enclosing
	 * controller.
	 */
	public class DarkExitAction extends Action{

		public DarkExitAction(int interval) {
			super(interval);
		}

		@Override
		protected void actionAction() {
			getChestsSettings().getContext().kill_me();			
		}

		@Override
		public Action copyForDelayedExecute() {
			// Returns a new instance with the same interval, so a delayed run gets its own action
			// object.
			return new DarkExitAction(interval);
		}
		
	}	

}
