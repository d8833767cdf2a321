/*
 * Turns touch and key input on the main menu into state changes on Main and its MainDrawer.
 * onTouchEvent sends each event to one of three handlers. actionDown only highlights and records
 * the start point, actionMove starts carousel swipes, and actionUp buys, opens a game or opens a
 * bottom screen. Hit tests are fractions of the display size given to the constructor. The open
 * overlay picks the branch: exit dialog first, then buy dialog, then the Durak variant chooser,
 * then the carousel and bottom buttons.
 */
package com.zalrarex.android.cards_house.main;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.chartboost.sdk.Chartboost;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.db.DbLink.WhatDurakEnum;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.main.Main.AdditionalScreensEnum;
import com.zalrarex.android.cards_house.main.Main.GameEnum;
import com.zalrarex.android.cards_house.main.MainDrawer.AnimationDirectionEnum;
import com.zalrarex.android.cards_house.main.MainDrawer.DurakVariantEnum;
import com.zalrarex.android.cards_house.media.SoundPleer;
import com.zalrarex.android.cards_house.media.SoundPleer.SoundEnum;

public class InputMainController implements View.OnClickListener  {
	private int width;
	private int height;
	public Main main;
	/**
	 * Set when a press begins inside the game icon's vertical band; actionMove swipes the carousel
	 * only while it is true, and actionUp clears it.
	 */
	public boolean touchGamePanel;
	/**
	 * actionUp treats a release as a tap only when it lies within width/50 and height/100 of this
	 * point.
	 */
	public Coords movingStartCoords; //позиция, где начали двигать экран в данный момент
	
	
	public InputMainController(Main main, int displayWidth, int displayHeight) {
		width=displayWidth;
		height=displayHeight;
		this.main = main;
	}

	@Override
	public void onClick(View arg0) {
		
	}
	
	public void onSearchKeyDown(int keycode, KeyEvent e){
}
	public void onMenuKeyDown(int keycode, KeyEvent e){
}
	/**
	 * The ad SDK gets the back press first; if it does not handle it, back closes the Durak
	 * variant chooser or else toggles the exit dialog.
	 */
	public void onBackKeyDown(int keycode, KeyEvent e){
		if (!Chartboost.onBackPressed()) {
			if (main.getDrawer().showDurakVariations) {
				main.getDrawer().showDurakVariations = false;
			} else {
				main.getDrawer().showExitDialog = !main.getDrawer().showExitDialog;
			}
		}
}
	
	/**
	 * Pointer down and up from extra fingers count like the first finger's; cancel and other
	 * actions are ignored.
	 */
	public void onTouchEvent(MotionEvent event) {
			Log.e("cardello","InputMainController touch "); 
	    	if (event.getAction() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
	    	{	    		
	    		actionDown(event);
	    	}
	    	else if(event.getAction() == MotionEvent.ACTION_MOVE)
	    	{
	    		actionMove(event);
	    	}
	    	else if(event.getAction() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
	    	{
	    		actionUp(event);
	    	}
	    }

	private void actionDown(MotionEvent event) {
		if (main.getDrawer().showExitDialog){
			main.getDrawer().dialogSubDrawer.tapDownOnScreen(event);
		} else if (main.getDrawer().buyGame) {
			// Button band on a 1080x1920 screen: y 1248..1536, x 54..1026; the right half (x >
			// 540) is Yes, highlighted only if canBuy allows, and the left half is No.
			if (event.getY() > (height * 13) / 20 && event.getY() < (height * 4) / 5 && event.getX() > width / 20 && event.getX() < (width * 19) / 20) {
				if (event.getX()>width/2 && main.getDrawer().canBuy()) {
					main.soundPleer.play(SoundEnum.SMALL_BUTTON);
					main.getDrawer().tappedOnYesButton = true;
				}
				if (event.getX()<width/2) {
					main.soundPleer.play(SoundEnum.SMALL_BUTTON);
					main.getDrawer().tappedOnNoButton = true;
				}
			}
		} else {
			// Variant rows on 1080x1920: x 120..960, SIMPLE at y 518..998, MAIN at y 1248..1555.
			// Returning keeps a variant tap from also counting as a carousel or bottom-button
			// press.
			if (main.getDrawer().showDurakVariations && event.getX() > width/9 && event.getX() < width* 8/9) {
				if (event.getY() > height * 1.35f/5 && event.getY() < height * 2.6f/5) {
					main.soundPleer.play(SoundEnum.SMALL_BUTTON);
					main.getDrawer().tapOnDurakVariant(DurakVariantEnum.SIMPLE);
					return;
				} else if (event.getY() > height * 3.25f/5 && event.getY() < height * 4.05f/5) {
					main.soundPleer.play(SoundEnum.SMALL_BUTTON);
					main.getDrawer().tapOnDurakVariant(DurakVariantEnum.MAIN);
					return;
				}
			}
			movingStartCoords = new Coords(Math.round(event.getX()),Math.round(event.getY()));
			if (event.getY() > main.getDrawer().getGameIconCoords().getY() && event.getY() < main.getDrawer().getGameIconCoords().getY() + main.getDrawer().getIconSizes().getY()) {
				touchGamePanel = true;
			}
			// On 1080x1920, y must exceed 1678 (1776 less a 98-pixel tolerance), which is stricter
			// than the 1200 of the 5/8 test; then x < 252 is SHOP, < 509 STATS, < 766 SETTINGS,
			// else INFO. actionUp uses the same bands.
			if (event.getY() > (height * 5) / 8 && event.getY() > (height * 37) / 40
					- width / 11) { // допуск на неточность. Кнопки опускаются
									// ниже только при
									// нажатии!!
				if (event.getX() < width / 7 + width / 11) {
					main.tappedOnAdditionalScreenEnum = AdditionalScreensEnum.SHOP;
				} else if (event.getX() < width / 7 + (width * 5) / 21 + width
						/ 11) {
					main.tappedOnAdditionalScreenEnum = AdditionalScreensEnum.STATS;
				} else if (event.getX() < width / 7 + (width * 10) / 21
						+ width / 11) {
					main.tappedOnAdditionalScreenEnum = AdditionalScreensEnum.SETTINGS;
				} else {
					main.tappedOnAdditionalScreenEnum = AdditionalScreensEnum.INFO;
				}
			}
		}
	}
	
	/**
	 * Skipped during the buy dialog or loading. A drag of more than width/5 (216 px when 1080
	 * wide) from the down point starts an animation: right goes BACKWARD to the previous game in
	 * gamesList, left goes FORWARD, never past either end.
	 */
	private void actionMove(MotionEvent event) {
		if (!main.getDrawer().buyGame) {
			if (!main.loading) {
				if (touchGamePanel) {
					if (Math.abs(event.getX()
							- movingStartCoords.getX()) > width / 5) {
						if (event.getX() > movingStartCoords.getX()) {
							if (main.getGamesList().indexOf(
									main.getSelectedGame()) > 0) {
								main.drawer
										.startAnimation(AnimationDirectionEnum.BACKWARD);
							}
						} else {
							if (main.getGamesList().indexOf(
									main.getSelectedGame()) < main
									.getGamesList().size() - 1) {
								main.drawer
										.startAnimation(AnimationDirectionEnum.FORWARD);
							}
						}
					}
				}
			}
		}
	}
	
	public void showDurakVariation() {
		main.getDrawer().startShowDurakVariations();
	}
	
	public enum DirectionEnum {
		NONE, FORWARD, BACKWARD
	}

	/**
	 * Does the action that actionDown highlighted; nothing runs while loading, so taps during a
	 * transition are dropped.
	 */
	private void actionUp(MotionEvent event) {
		if (!main.loading) {
			if (main.getDrawer().showExitDialog){
				main.getDrawer().dialogSubDrawer.tapOnScreen(event);	
			} else {
				main.getDrawer().tappedOnYesButton = false;
				main.getDrawer().tappedOnNoButton = false;
				
				if (main.getDrawer().buyGame) {
					if (event.getY() > (height * 13) / 20 && event.getY() < (height * 4) / 5 && event.getX() > width / 20 && event.getX() < (width * 19) / 20) {
						if (event.getX()>width/2 && main.getDrawer().canBuy()) {
							main.buySelectedGame();
						} 
						// Any release inside the band closes the dialog; the purchase runs only on
						// the right half and only if canBuy allows it.
						main.getDrawer().buyGame = false;
					}
				} else if (main.getDrawer().showDurakVariations){
					if (event.getX() > width/9 && event.getX() < width* 8/9) {
						if (event.getY() > height * 1.35f/5 && event.getY() < height * 2.6f/5) {
							main.getDrawer().showDurakVariations = false;
							main.turnLoadingOn();
						} else if (event.getY() > height * 3.25f/5 && event.getY() < height * 4.05f/5) {
							main.getDrawer().showDurakVariations = false;
							// startNextScreen later picks the simple game or the science screen by
							// the drawer's tappedDurakVariant, which actionDown passed to
							// tapOnDurakVariant; choosing MAIN while the stored flag is START also
							// turns that flag off.
							if (main.dbLink.getWhatsDurak().equals(WhatDurakEnum.START)) {
								main.dbLink.turnWhatDurakOff();
							}
							
							main.turnLoadingOn();
						}
					}
				} else {
					// Icon tap: the box is widened by height/12 above and height/6 below, and the
					// finger must have moved under width/50 and height/100 (21 and 19 px on
					// 1080x1920) so a scroll never opens a game.
					if (event.getX() > main.drawer.getGameIconCoords().getX()
							&& event.getX() < main.drawer.getGameIconCoords()
									.getX()
									+ main.drawer.getIconSizes().getX()
							&& event.getY() > main.drawer.getGameIconCoords()
									.getY()
									- height / 12
							&& event.getY() < main.drawer.getGameIconCoords()
									.getY()
									+ main.drawer.getIconSizes().getY()
									+ height / 6 // специально больше вверх и
													// вниз, так как иконка
													// двигается во время
													// касания
							&& Math.abs(event.getX() - movingStartCoords.getX()) < width / 50
							&& Math.abs(event.getY() - movingStartCoords.getY()) < height / 100) { // чтоб случайно не запускать во время скролинга

						// Chests or King with flag 1 open the buy dialog instead; buySelectedGame
						// sets the flag to 2 so later taps pass. A game with zero lives is not
						// started.
						if ((main.selectedGame.equals(GameEnum.CHESTS) && main
								.getDrawer().isChestsBuyed == 1)
								|| (main.selectedGame.equals(GameEnum.KING) && main
										.getDrawer().isKingBuyed == 1)) {
								main.getDrawer().buyGame = true;
								touchGamePanel = false;
								return;
						} else {
							if (main.getDrawer().getGameLifesBySelectedGame() == 0) {
								touchGamePanel = false;
								return;
							}
						}
						// Durak with the stored flag at START or YES shows the variant chooser
						// first; every other case starts loading at once.
						if (main.getSelectedGame().equals(GameEnum.DURAK)
								&& (main.dbLink
										.getWhatsDurak()
										.equals(DbLink.WhatDurakEnum.START) || main.dbLink
										.getWhatsDurak().equals(
												DbLink.WhatDurakEnum.YES))) {
							showDurakVariation();
						} else {
							main.turnLoadingOn();
						}
					}
					touchGamePanel = false;
					main.tappedOnAdditionalScreenEnum = AdditionalScreensEnum.NONE;
					// turnLoadingOn ignores these calls once loading is already on.
					if (event.getY() > (height * 5) / 8) { // кнопки снизу, так
															// как высота
															// *5/8 видна всегда
						if (event.getY() > (height * 37) / 40 - width / 11) { // допуск
																				// на
																				// неточность.
																				// Кнопки
																				// опускаются
																				// ниже
																				// только
																				// при
																				// нажатии!!
							if (event.getX() < width / 7 + width / 11) {
								main.turnLoadingOn(AdditionalScreensEnum.SHOP);
							} else if (event.getX() < width / 7
									+ (width * 5) / 21 + width / 11) {
								main.turnLoadingOn(AdditionalScreensEnum.STATS);
							} else if (event.getX() < width / 7
									+ (width * 10) / 21 + width / 11) {
								main.turnLoadingOn(AdditionalScreensEnum.SETTINGS);
							} else {
								main.turnLoadingOn(AdditionalScreensEnum.INFO);
							}
						}
					} else {
						// Above the buttons, a still tap left of the icon steps back one game and
						// one right of it steps forward, only with no animation running and a game
						// in that direction.
						if (event.getX() < main.drawer.getGameIconCoords()
								.getX()
								&& main.getGamesList().indexOf(
										main.getSelectedGame()) > 0
								&& main.getDrawer().direction
										.equals(AnimationDirectionEnum.NONE)
								&& Math.abs(event.getX() - movingStartCoords.getX()) < width / 50
								&& Math.abs(event.getY() - movingStartCoords.getY()) < height / 100) {
							main.drawer
									.startAnimation(AnimationDirectionEnum.BACKWARD);
						}
						if (event.getX() > main.drawer.getGameIconCoords()
								.getX() + main.drawer.getIconSizes().getX()
								&& main.getGamesList().indexOf(
										main.getSelectedGame()) < main
										.getGamesList().size() - 1
								&& main.getDrawer().direction
										.equals(AnimationDirectionEnum.NONE)
								&& Math.abs(event.getX() - movingStartCoords.getX()) < width / 50
								&& Math.abs(event.getY() - movingStartCoords.getY()) < height / 100) {
							main.drawer
									.startAnimation(AnimationDirectionEnum.FORWARD);
						}
					}
				}
			}
		}
	}
	
	
}
