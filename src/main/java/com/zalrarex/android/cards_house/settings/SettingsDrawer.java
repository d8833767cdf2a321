/*
 * Draws the settings screen (a faint tiled background, a caption, sound and music toggle plates
 * with volume sliders, and a checkbox with two lines of text) and turns touches into setting
 * changes. The constructor fills pics through loadBitmaps, builds the text paints and reads the
 * stored sound and music state, the volumes and the durak choice from DbLink. realDraw recomputes
 * the layout on each call and stores captionHeight and musicHeight, which tapOnScreen reads for
 * hit-testing. tapOnScreen uses DOWN to grab a slider, MOVE to drag it live, and UP to release it
 * and apply toggles or persisted volume taps.
 */
package com.zalrarex.android.cards_house.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.abstracts.ADrawer;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.StringUtilities;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.Drawer;
import com.zalrarex.android.cards_house.graphics.GameDialogSubDrawer;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.HashMap;

/**
 * Drawer for the settings screen.
 */
public class SettingsDrawer extends ADrawer {

	// keys of pictures in pics
	public static String BG_PICT		= "bg_pict";
	public static String SM_PLATE		= "sm_plate";
	public static String DENIED_PIC	= "denied_pic";
	public static String SOUND_PIC		= "sound_pic";
	public static String MUSIC_PIC		= "music_pic";
	public static String SCROLL_LINE	= "scroll_line";
	public static String SCROLL		= "scroll";
	public static String OK			= "ok";



	// paints for text
	public Paint 	captionTextPaint;
	public Paint 	textPaint;
	public Typeface font;

	/**
	 * Written by realDraw and read by tapOnScreen; both stay 0 until the first draw, so taps
	 * before then are tested against a collapsed layout.
	 */
	public int 	captionHeight, musicHeight;

	/**
	 * Set by a DOWN inside a slider row and cleared by UP; MOVE events are ignored unless one of
	 * these is set.
	 */
	public boolean tappedOnMusic 	= false;
	public boolean tappedOnSound	= false;
	public boolean durakOn			= false;
	
	public DbLink  dbLink;

	// is sound or music is on
	public boolean musicOn, soundOn;
	/**
	 * Volumes are whole percents from 0 to 100, while DbLink stores fractions; a stored 0.37
	 * becomes Math.round(37.0) = 37.
	 */
	public int soundVolume, musicVolume;

	public SettingsDrawer(Context context, int width, int height,
			AGame main, CardSubDrawer.DeckContentEnum deckContentEnum) {
		super(context, width, height, main, deckContentEnum);

		loadBitmaps();

		Typeface tFace = Typeface.createFromAsset(context.getAssets(),
				"cardhouser.ttf");
		font = Typeface.create(tFace, Typeface.NORMAL);

		// init caption paint
		captionTextPaint = new Paint();
		captionTextPaint.setTypeface(font);
		// Text sizes scale with screen width; on a 720 px wide screen the caption gets 720/7 = 102
		// and body text gets 720/17 = 42.
		StringUtilities.setTextSize(captionTextPaint, width / 7);

		textPaint = new Paint();
		textPaint.setTypeface(font);
		StringUtilities.setTextSize(textPaint, width / 17);

		dbLink = new DbLink(context);
		soundOn = dbLink.isSoundOn();
		musicOn = dbLink.isMusicOn();

		soundVolume = Math.round(dbLink.getSoundVolume()*100f);
		musicVolume = Math.round(dbLink.getMusicVolume()*100f);
		
		durakOn = dbLink.getWhatsDurak().equals(DbLink.WhatDurakEnum.YES);
	}

	@Override
	public HashMap<String, Bitmap> putPics(HashMap<String, Bitmap> pics) {
		// Returns null; the images for this screen are put into pics by loadBitmaps.
		return null;
	}

	@Override
	public void loadBitmaps() {
		
		// The decoded bitmap is used only to read its dimensions for the scale ratio.
		Bitmap forSize	= BitmapFactory.decodeResource(context.getResources(),
				R.drawable.mm_settings);
		
		// height / 7 is integer division before the float multiply; with height 1280 the target
		// width is 182, so a 364 px wide image gets a ratio of 0.5.
		float compRatio = (height / 7 * 1f)/forSize.getWidth();
		pics.put(BG_PICT, loadAndRescale( R.drawable.mm_settings,
				Math.round(forSize.getWidth()*compRatio),
				Math.round(forSize.getHeight()*compRatio)).getBitmap());
		
		forSize	= BitmapFactory.decodeResource(context.getResources(),
				R.drawable.durak_mask);
		// The five icons share one size: a quarter of the durak_mask image after scaling it to a
		// third of the screen height. For example, a 300x600 mask at height 1200 gives ratio
		// 400/600, so each icon is 50x100.
		compRatio = ((height / 3f * 1f)/(float)forSize.getHeight());
		
		pics.put(SOUND_PIC,
				Drawer.loadAndRescale(R.drawable.sound,
						Math.round((forSize.getWidth()*compRatio)/4),
						Math.round((forSize.getHeight()*compRatio)/4),
						context).getBitmap());
		pics.put(MUSIC_PIC,
				Drawer.loadAndRescale(R.drawable.music,
						Math.round((forSize.getWidth()*compRatio)/4),
						Math.round((forSize.getHeight()*compRatio)/4),
						context).getBitmap());
		pics.put(DENIED_PIC,
				Drawer.loadAndRescale(R.drawable.sm_off,
						Math.round((forSize.getWidth()*compRatio)/4),
						Math.round((forSize.getHeight()*compRatio)/4),
						context).getBitmap());
		pics.put(SM_PLATE,
				Drawer.loadAndRescale(R.drawable.sm_on,
						Math.round((forSize.getWidth()*compRatio)/4),
						Math.round((forSize.getHeight()*compRatio)/4),
						context).getBitmap());
		pics.put(OK, Drawer.loadAndRescale(R.drawable.ok,
				Math.round((forSize.getWidth()*compRatio)/4),
				Math.round((forSize.getHeight()*compRatio)/4),
				context).getBitmap());
		
		forSize	= BitmapFactory.decodeResource(context.getResources(),
				R.drawable.scroll);
		// The slider thumb is scaled so its width is height/11, keeping its aspect ratio.
		compRatio = (height / 11 * 1f)/(float)forSize.getWidth();
		pics.put(SCROLL,
				Drawer.loadAndRescale(R.drawable.scroll,
						Math.round((forSize.getWidth()*compRatio)),
						Math.round((forSize.getHeight()*compRatio)),
						context).getBitmap());
		
		forSize	= BitmapFactory.decodeResource(context.getResources(),
				R.drawable.scrollift);
		
		// Track bounds start 1.5 plate widths right of the plates' left edge (width/10) and end at
		// 85% of the width. realDraw and tapOnScreen recompute the same bounds, so all three must
		// stay in sync. With width 720 and a 60 px plate: start 72+90 = 162, end 612, giving a 450
		// px track.
		int startCoord = width/10+(int)Math.round(pics.get(SM_PLATE).getWidth()*1.5);
		int endCoord = width*17/20;
		
		// The ratio stretches the track image to exactly endCoord-startCoord wide, and scales its
		// height by the same factor.
		compRatio = ((float)(endCoord-startCoord) * 1f)/(float)forSize.getWidth();
		pics.put(SCROLL_LINE,
				Drawer.loadAndRescale(R.drawable.scrollift,
						Math.round((forSize.getWidth()*compRatio)),
						Math.round((forSize.getHeight()*compRatio)),
						context).getBitmap());
		
	}
	

	// ****************** DRAWING *****************************************
	@Override 
	public void realDraw(Canvas canvas) {

		Paint paint = new Paint();

		paint.setColor(Color.WHITE); 
		Game.getCanvas( canvas ).drawRect(0, 0,
				width, height, paint);


		// Tiles are spaced two image widths apart horizontally and 1.5 heights vertically. Each
		// row g shifts left by half a step per row, so the i loop runs to twice the usual count to
		// keep the right edge covered.
		int w2 = pics.get(BG_PICT).getWidth()*2;
		int h2 = Math.round(pics.get(BG_PICT).getHeight()*1.5f);

		Paint paint2 = new Paint();
		// An alpha of 30 out of 255 makes the tiled picture a faint watermark over the white fill.
		paint2.setAlpha(30);

		for (int i=0; i<=width*2/w2; ++i) {
			for (int g=0; g<=height/h2; ++g) {

				Game.getCanvas( canvas ).drawBitmap(pics.get(BG_PICT),
						w2 * i-(w2/2)*g, h2 * g, paint2);

			}
		}


		String caption = context.getResources().getString(R.string.settings);
		// The caption's baseline sits at 1.5 times its text height, horizontally centred.
		captionHeight = StringUtilities.getTextHeight(caption, captionTextPaint);

		Game.getCanvas( canvas ).drawText(caption, 
				width/2-captionTextPaint.measureText(caption)/2,
				StringUtilities.getTextHeight(caption, captionTextPaint) *1.5f, captionTextPaint);


		// The sound row starts three caption heights plus height/20 from the top. The music row
		// (musicHeight) is one plate height plus height/20 below it.
		int soundHeight = captionHeight*3+height/20;
		Game.getCanvas( canvas ).drawBitmap(pics.get(SM_PLATE), width/10, soundHeight, paint);
		Game.getCanvas( canvas ).drawBitmap(pics.get(SOUND_PIC), width/10, soundHeight, paint);
		
		// When a channel is off, the denied picture is painted over its plate and icon.
		if (!soundOn) {
			Game.getCanvas( canvas ).drawBitmap(pics.get(DENIED_PIC), width/10, soundHeight, paint);
		}


		int captionHeightOff = captionHeight*3;
		musicHeight = pics.get(SM_PLATE).getHeight() + captionHeightOff+height*2/20;
		Game.getCanvas( canvas ).drawBitmap(pics.get(SM_PLATE), width/10, musicHeight, paint);
		Game.getCanvas( canvas ).drawBitmap(pics.get(MUSIC_PIC), width/10, musicHeight, paint);
		if (!musicOn) {
			Game.getCanvas( canvas ).drawBitmap(pics.get(DENIED_PIC), width/10, musicHeight, paint);
		}

		int startCoord	= width/10 + (int)Math.round(pics.get(SM_PLATE).getWidth()*1.5);
		int endCoord	= width*17/20;
		int widthOff	= width/20;
		int heightOff	= pics.get(SM_PLATE).getHeight();
		

		// Tracks and thumbs are centred vertically on their plate row.
		Game.getCanvas( canvas ).drawBitmap(pics.get(SCROLL_LINE), startCoord, soundHeight+pics.get(SM_PLATE).getHeight()/2-
				pics.get(SCROLL_LINE).getHeight()/2, paint);
		
		// The thumb's x is startCoord plus volume percent of the track length, minus half the
		// thumb width so it centres there; with a 450 px track and volume 40 the centre lands 180
		// px in.
		Game.getCanvas( canvas ).drawBitmap(pics.get(SCROLL),
				startCoord+Math.round((endCoord-startCoord)*soundVolume/100f)-pics.get(SCROLL).getWidth()/2, soundHeight+
				pics.get(SM_PLATE).getHeight()/2-pics.get(SCROLL).getHeight()/2, paint);
		
		
		Game.getCanvas( canvas ).drawBitmap(pics.get(SCROLL_LINE), startCoord, musicHeight+pics.get(SM_PLATE).getHeight()/2-
				pics.get(SCROLL_LINE).getHeight()/2, paint);
		
		Game.getCanvas( canvas ).drawBitmap(pics.get(SCROLL),
				startCoord+Math.round((endCoord-startCoord)*musicVolume/100f)-pics.get(SCROLL).getWidth()/2, musicHeight+
				pics.get(SM_PLATE).getHeight()/2-pics.get(SCROLL).getHeight()/2, paint);
		
		Paint paint3 = new Paint();
		paint3.setStyle(Paint.Style.STROKE);
		paint3.setStrokeWidth(1f);
		
		// The checkbox outline spans the middle half of an icon-sized square placed one icon
		// height plus two caption heights below the music row.
		Game.getCanvas( canvas ).drawRect(width/10 + pics.get(MUSIC_PIC).getWidth()/4,
				musicHeight+pics.get(MUSIC_PIC).getHeight()+captionHeight*2+
				pics.get(MUSIC_PIC).getHeight()/4,
				width/10 + pics.get(MUSIC_PIC).getWidth()*3/4,
				musicHeight+pics.get(MUSIC_PIC).getHeight()+captionHeight*2+
				pics.get(MUSIC_PIC).getHeight()*3/4,
				paint3);
		// The OK mark is centred in that square when durakOn is set.
		if (durakOn) {
			Game.getCanvas( canvas ).drawBitmap(pics.get(OK),
					width/10 + pics.get(MUSIC_PIC).getWidth()/2 - pics.get(OK).getWidth()/2,
					musicHeight+pics.get(MUSIC_PIC).getHeight()+captionHeight*2+
					pics.get(MUSIC_PIC).getHeight()/2 - pics.get(OK).getHeight()/2,
					paint3);
		}
		
		// The first text line sits just above the checkbox's middle and the second just below it,
		// both to the right of the box.
		String text1 = context.getResources().getString(R.string.settings_durak_0);
		String text2 = context.getResources().getString(R.string.settings_durak_1);
		Game.getCanvas( canvas ).drawText(text1, 
				width/10 + pics.get(MUSIC_PIC).getWidth()*1.5f,
				musicHeight+pics.get(MUSIC_PIC).getHeight()*1.5f+captionHeight*2-
				StringUtilities.getTextHeight(text1, textPaint)*0.25f, textPaint);
		Game.getCanvas( canvas ).drawText(text2, 
				width/10 + pics.get(MUSIC_PIC).getWidth()*1.5f,
				musicHeight+pics.get(MUSIC_PIC).getHeight()*1.5f+captionHeight*2+
				StringUtilities.getTextHeight(text1, textPaint)*1.25f, textPaint);	


		((Settings)main).exitLoader.draw(canvas);
		
	}

	// *********************** OnTouch **************************************
	public void tapOnScreen(MotionEvent event, GameDialogSubDrawer.TapEnum how) {
		
		int startCoord	= width/10 + (int)Math.round(pics.get(SM_PLATE).getWidth()*1.5);
		int endCoord	= width*17/20;

		if (how.equals(GameDialogSubDrawer.TapEnum.DOWN)) {
			
			// The checkbox hit area covers the whole icon-sized square, larger than the drawn
			// outline, and each toggle is written to the database immediately.
			if ( (event.getX() > width/10) &&
					(event.getX() < width/10 + pics.get(MUSIC_PIC).getWidth())) {
				
				if ( (event.getY() > musicHeight + pics.get(MUSIC_PIC).getHeight() + captionHeight*2) &&
						(event.getY()  < musicHeight + pics.get(MUSIC_PIC).getHeight()*2 + captionHeight*2)) {
					durakOn = !durakOn;
					if (durakOn) {
						dbLink.turnWhatDurakOn();
					} else {
						dbLink.turnWhatDurakOff();
					}
					
				}
			}
			
			
			if ( (event.getX() > startCoord) &&
					(event.getX() < endCoord)) {
				
				// Row bands for slider grabs: the music band runs from captionHeight*3+height/11
				// plus one plate height to three plate heights past that base, and the sound band
				// covers the rest above it down to captionHeight*3. Music is tested first, so it
				// wins on the shared edge.
				if ( (event.getY() > captionHeight*3+height/11+pics.get(SM_PLATE).getHeight()) &&
						(event.getY()  < captionHeight*3+height/11+pics.get(SM_PLATE).getHeight()*3)) {
				
					tappedOnMusic = true;
				
				} else if ( (event.getY() > captionHeight*3) &&
						(event.getY()  < captionHeight*3+height/11+pics.get(SM_PLATE).getHeight())) {		
					tappedOnSound = true;
				}
			}
			
			// a press only marks which slider is grabbed
			return;
			
		} else if (how.equals(GameDialogSubDrawer.TapEnum.MOVE)) {
			
			// A drag that did not start on a slider does nothing.
			if (!tappedOnMusic && !tappedOnSound) {
				return;
			}
			
		} else if (how.equals(GameDialogSubDrawer.TapEnum.UP)) {
			// After clearing the grab, UP falls through, so toggles and tap-to-set volume are
			// handled on release, not on press.
			tappedOnMusic = false;
			tappedOnSound	= false;
		} 
		
		
		
		if ( (event.getY() > captionHeight*3+height/11+pics.get(SM_PLATE).getHeight()) &&
				(event.getY()  < captionHeight*3+height/11+pics.get(SM_PLATE).getHeight()*3)) {
			// music
			
			if (how.equals(GameDialogSubDrawer.TapEnum.MOVE) && tappedOnMusic) {
				

				// Dragging past either end pins the volume to 0 or 100; otherwise, with start 162,
				// end 612 and x 387, (225*100)/450 gives 50.
				if (event.getX() < startCoord) {
					musicVolume = 0;
				} else if (event.getX() > endCoord) {
					musicVolume = 100;
				} else {
					musicVolume = Math.round(((event.getX()-startCoord)*100f) / (endCoord-startCoord));
				}
				
				// During a drag only the live player volume changes; the database is written only
				// by the UP handling below.
				main.getContext().setVolume(musicVolume/100f);
				return;
			}
			// A MOVE in this row without this row's grab stops here.
			if (how.equals(GameDialogSubDrawer.TapEnum.MOVE)) {
				return;
			}
			
			// Releasing over the plate flips music; turning it on builds a new player with the
			// stored volume, and turning it off destroys the player.
			if ((event.getX() > (width/10))&&
					(event.getX() < (width/10+pics.get(SM_PLATE).getWidth()))) {
				musicOn = !musicOn;
				
				// save in db
				dbLink.updateMusicOn(musicOn);

				//set player in cards menu
				if (musicOn) {
					main.getContext().createNewPleer(musicOn, dbLink.getMusicVolume());
				} else {
					main.getContext().destroyPleer();
				}
					
				return;
			} 
			
			if ((event.getX() > startCoord) && (event.getX() < endCoord)) {
				// A release strictly inside the track sets, applies and saves the volume with the
				// same formula; no clamp is needed there.
				musicVolume = Math.round(((event.getX()-startCoord)*100f) / (endCoord-startCoord));
				main.getContext().setVolume(musicVolume/100f);
				dbLink.updateMusicVolume(musicVolume/100f);
			}
			
		} else if ( (event.getY() > captionHeight*3) &&
				(event.getY()  < captionHeight*3+height/11+pics.get(SM_PLATE).getHeight())) {			

			// The sound row mirrors the music row but drives main.soundPleer instead of the
			// context's player.
			if (how.equals(GameDialogSubDrawer.TapEnum.MOVE) && tappedOnSound) {
				
				if (event.getX() < startCoord) {
					soundVolume = 0;
				} else if (event.getX() > endCoord) {
					soundVolume = 100;
				} else {
					soundVolume = Math.round(((event.getX()-startCoord)*100f) / (endCoord-startCoord));	
				}
				main.soundPleer.setVolume(soundVolume/100f);
				return;
			}
			if (how.equals(GameDialogSubDrawer.TapEnum.MOVE)) {
				return;
			}
			
			if ((event.getX() > width/10)&&
					(event.getX() < (width/10+pics.get(SM_PLATE).getWidth()))) {
			
				// The new sound state is saved and also pushed to the shared sound player.
				soundOn = !soundOn;
				
				// save in db
				dbLink.updateSoundOn(soundOn);
				
				//set in cards main
				main.soundPleer.setSoundOn(soundOn);
				
				return;
			} 
			
			if ((event.getX() > startCoord) && (event.getX() < endCoord)) {

				soundVolume = Math.round(((event.getX()-startCoord)*100f) / (endCoord-startCoord));

				dbLink.updateSoundVolume(soundVolume/100f);
				
				main.soundPleer.setVolume(soundVolume/100f);

				// A short button sound plays at the new volume as audible feedback.
				main.soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
				
			}
		} 
	}

	/**
	 * No money display or extra resources belong to this screen, so both hooks are empty.
	 */
	@Override
	public void updateMoney() {}

	@Override
	public void specificRecycle() {}
}
