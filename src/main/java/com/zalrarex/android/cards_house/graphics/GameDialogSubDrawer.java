/*
 * Shows an in-game settings dialog. drawDialog paints a dimmed overlay and a white framed panel
 * holding a caption, optional lives, sound and music toggles with volume sliders, an exit button
 * and an info button. tapOnScreen tests touches against the same screen geometry, sets the pressed
 * flags that drawDialog reads, saves settings through dbLink and passes player actions to the
 * abstract hooks. Flags set on DOWN are cleared on UP, and MOVE acts only while a slider flag is
 * set. Exit goes through a yes/no confirmation, which takes the DOWN and UP touches while it is
 * open.
 */
package com.zalrarex.android.cards_house.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.media.SoundPleer;
import com.zalrarex.android.cards_house.media.SoundPleer.SoundEnum;

import java.util.HashMap;
import java.util.Iterator;

public abstract class GameDialogSubDrawer {

	/**
	 * The phase of a touch handed to tapOnScreen: DOWN presses a control, MOVE drags a slider, and
	 * UP acts on the release.
	 */
	public enum TapEnum{
		
		DOWN, MOVE, UP
		
	}
	
	/**
	 * Keys into pics; each one gets its bitmap in the constructor.
	 */
	public static final String CARDELLO_CAPTION = "cardello_caption";
	
	public static String SOUND_PIC = "sound_pict";
	public static String MUSIC_PIC = "music_pict";
	public static String DENIED_PIC = "denied_pict";
	public static String SM_PLATE = "sm_plate_pict";
	
	public static String INFO = "info_pict";
	public static String INFO_INV = "info_inv_pict";
	
	public static String SCROLL = "scroll_pict";
	public static String SCROLL_LINE = "scroll_line_pict";

	public static String EXIT = "exit";
	public static String EXIT_INV = "exit_inv";
	
	/**
	 * Set on DOWN and all cleared on UP; the exit and info flags switch drawDialog to the inverted
	 * pictures, and the music and sound flags let MOVE drag the matching slider.
	 */
	public boolean tappedOnMusic = false;
	public boolean tappedOnSound = false;
	public boolean tappedOnExit = false;
	public boolean tappedOnInfo = false;
	
	public Context context;
	
	public HashMap<String, Bitmap> pics;
	
	public Paint paint;
	public Paint rectPaint;
	public Paint whitePaint;
	
	public LifesSubdrawer lifesSubdrawer;
	
	public int width;
	public int height;
	
	public DbLink dbLink;
	
	public SoundPleer soundPleer;
	
	public boolean soundOn;
	public boolean musicOn;
	
	/**
	 * Integer percentages from 0 to 100, converted from dbLink's float volumes, so 0.35 becomes
	 * 35, and divided by 100f again whenever they are applied or stored.
	 */
	public int soundVolume;
	public int musicVolume;
	
	public boolean showLifes = false;
	/**
	 * Becomes true when a release lands on the exit button and false when no() runs; while it is
	 * true, DOWN and UP touches go to yesNoDialogSubDrawer.
	 */
	public boolean showExitConfirmDialog = false;
	public GameDialogYesNoSubDrawer yesNoDialogSubDrawer;
	
	/**
	 * Sizes every picture from the screen size. For example, with width 1100 the caption is scaled
	 * to 1000 px wide and the exit and info squares to 200 px. The toggle icons are a quarter of
	 * durak_mask after that image is scaled to a third of the screen height.
	 */
	public GameDialogSubDrawer(Context context, int width, int height, SoundPleer sp, DbLink dbLink){
		
		this.context = context;

		this.width = width;
		this.height = height;
		
		pics = new HashMap<String, Bitmap> ();

		Bitmap pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.cardhouse);
		float ratio = (width / 1.1f)/ pic.getWidth();
		
		Bitmap pic1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.durak_mask);
		float ratio1= (height / 3f)/ pic1.getHeight();
		
		pics.put(CARDELLO_CAPTION, Drawer.loadAndRescale(R.drawable.cardhouse, Math.round(pic.getWidth() * ratio),
				Math.round(pic.getHeight() * ratio), context).getBitmap());
		
		pics.put(SOUND_PIC, Drawer.loadAndRescale(R.drawable.sound, Math.round(pic1.getWidth() * ratio1 / 4),
				Math.round(pic1.getHeight() * ratio1/ 4), context).getBitmap());
		
		pics.put(MUSIC_PIC, Drawer.loadAndRescale(R.drawable.music, Math.round(pic1.getWidth() * ratio1/ 4),
				Math.round(pic1.getHeight() * ratio1/ 4), context).getBitmap());
		
		pics.put(DENIED_PIC, Drawer.loadAndRescale(R.drawable.sm_off, Math.round(pic1.getWidth() * ratio1/ 4),
				Math.round(pic1.getHeight() * ratio1/ 4), context).getBitmap());
		
		pics.put(SM_PLATE, Drawer.loadAndRescale(R.drawable.sm_on, Math.round(pic1.getWidth() * ratio1/ 4),
				Math.round(pic1.getHeight() * ratio1/ 4), context).getBitmap());
		
		// width * 2 / 11 is integer arithmetic, so Math.round receives an already truncated int.
		pics.put(INFO, Drawer.loadAndRescale(R.drawable.mm_titles, Math.round(width * 2 / 11),
				Math.round(width * 2 / 11), context).getBitmap());

		pics.put(INFO_INV, Drawer.loadAndRescale(R.drawable.mm_titles_inv, Math.round(width * 2 / 11),
				Math.round(width * 2 / 11), context).getBitmap());
		
		Bitmap pic6 = BitmapFactory.decodeResource(context.getResources(), R.drawable.scroll);
		// height / 11 is divided as integers before the 1f, so height 1000 gives a thumb 90 px
		// wide.
		float ratio_size = (height / 11 * 1f)/ pic6.getWidth();
		
		pics.put(SCROLL, Drawer.loadAndRescale(R.drawable.scroll, Math.round(pic6.getWidth() * ratio_size),
				Math.round(pic6.getHeight() * ratio_size), context).getBitmap());
		
		Bitmap pic7 = BitmapFactory.decodeResource(context.getResources(), R.drawable.scrollift);
		// Needs SM_PLATE already in pics. With width 1000 and a 60 px plate, x_start is 100 + 90 =
		// 190 and x_finish is 850, and the track image is stretched to span exactly those 660 px.
		int x_start = width / 10 + (int) Math.round(pics.get(SM_PLATE).getWidth() * 1.5);
		int x_finish = width * 17 / 20;
		float ratio_length = (x_finish - x_start) * 1f / pic7.getWidth();
		
		pics.put(SCROLL_LINE, Drawer.loadAndRescale(R.drawable.scrollift, Math.round(pic7.getWidth() * ratio_length),
				Math.round(pic7.getHeight() * ratio_length), context).getBitmap());

		pics.put(EXIT, Drawer.loadAndRescale(R.drawable.mm_exit, Math.round(width * 2 / 11),
				Math.round(width * 2 / 11), context).getBitmap());

		pics.put(EXIT_INV, Drawer.loadAndRescale(R.drawable.mm_exit_inv, Math.round(width * 2 / 11),
				Math.round(width * 2 / 11), context).getBitmap());
		
		paint = new Paint();
		
		rectPaint = new Paint();
		rectPaint.setStyle(Style.STROKE);
		rectPaint.setStrokeWidth(1f);
		rectPaint.setColor(Color.BLACK);
		
		whitePaint = new Paint();
		whitePaint.setStyle(Style.FILL);
		whitePaint.setColor(Color.WHITE);
		
		
		this.dbLink = dbLink;
		// Starts from the saved settings so the toggles and sliders open in their stored state.
		soundOn = dbLink.isSoundOn();
		musicOn = dbLink.isMusicOn();
		soundVolume = Math.round(dbLink.getSoundVolume() * 100);
		musicVolume = Math.round(dbLink.getMusicVolume() * 100);
		
		// Passes a third of the unscaled durak_mask size, not the scaled icon size.
		this.lifesSubdrawer = new LifesSubdrawer(context, width, height, new Coords(pic1.getWidth() / 3, pic1.getHeight() / 3));
		
		this.soundPleer = sp;
		
		this.yesNoDialogSubDrawer = new GameDialogYesNoSubDrawer(context, width, height, sp);
	}
	
	/**
	 * Besides storing the count, this turns the lives display on; nothing in this class turns it
	 * off again.
	 */
	public void setGameLifes(int lifes){
		
		this.lifesSubdrawer.setLifes(lifes);
		this.showLifes = true;
	}
	
	/**
	 * Draws in layers: the dim overlay first, then the panel fill and its border, then the
	 * contents on top. The sound row starts at height/10 + caption height + height/20, and the
	 * music row sits one plate height plus another height/20 below it.
	 */
	public void drawDialog(Canvas canvas){

		Paint dimPaint = new Paint();
		dimPaint.setColor(Color.BLACK);
		// An alpha of 127 makes the black overlay about half transparent, so the game stays
		// visible underneath.
		dimPaint.setAlpha(127);
		
		Game.getCanvas(canvas).drawRect(0, 0, width, height, dimPaint);
		
		Paint whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		
		Game.getCanvas(canvas).drawRect(width / 20, height / 11, width * 19 / 20, height * 10/11, whitePaint);
		
		Paint blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		blackPaint.setStyle(Style.STROKE);
		blackPaint.setStrokeWidth(1f);
		
		Game.getCanvas(canvas).drawRect(width / 20, height / 11, width * 19 / 20, height * 10/11, blackPaint);
		
		Game.getCanvas(canvas).drawBitmap(pics.get(CARDELLO_CAPTION), width / 2 - pics.get(CARDELLO_CAPTION).getWidth() / 2, height / 10, this.paint);
		
		if(showLifes){
			lifesSubdrawer.drawSavedLifes(canvas, new Coords(width / 2, Math.round(height / 10 + pics.get(CARDELLO_CAPTION).getHeight())));
		}
		
		Game.getCanvas(canvas).drawBitmap(pics.get(SM_PLATE), width / 10, height / 10 + pics.get(CARDELLO_CAPTION).getHeight() + height / 20, this.paint);
		Game.getCanvas(canvas).drawBitmap(pics.get(SOUND_PIC), width / 10, height / 10 + pics.get(CARDELLO_CAPTION).getHeight() + height / 20, this.paint);
		// The denied icon is laid over both the plate and the icon, which marks the channel as
		// off.
		if (!soundOn)
			Game.getCanvas(canvas).drawBitmap(pics.get(DENIED_PIC), width / 10, height / 10 + pics.get(CARDELLO_CAPTION).getHeight() + height / 20, this.paint);
		Game.getCanvas(canvas).drawBitmap(pics.get(SM_PLATE), width / 10, 
				height / 10 + pics.get(CARDELLO_CAPTION).getHeight() + pics.get(SM_PLATE).getHeight() + height * 2 / 20, this.paint);
		Game.getCanvas(canvas).drawBitmap(pics.get(MUSIC_PIC), width / 10, 
				height / 10 + pics.get(CARDELLO_CAPTION).getHeight() + pics.get(SM_PLATE).getHeight() + height * 2 / 20, this.paint);
		if (!musicOn)
			Game.getCanvas(canvas).drawBitmap(pics.get(DENIED_PIC), width / 10, 
					height / 10 + pics.get(CARDELLO_CAPTION).getHeight() + pics.get(SM_PLATE).getHeight() + height * 2 / 20, this.paint);
		
		
		int x_start = width / 10 + (int) Math.round(pics.get(SM_PLATE).getWidth() * 1.5);
		int x_finish = width * 17 / 20;
		int y_range = width / 20;
		int y_span = pics.get(SM_PLATE).getHeight();
		
		Game.getCanvas(canvas).drawBitmap(pics.get(SCROLL_LINE), x_start,
				height / 10 + pics.get(CARDELLO_CAPTION).getHeight() + height / 20 + pics.get(SM_PLATE).getHeight() / 2 - pics.get(SCROLL_LINE).getHeight() / 2, this.paint);
		
		// Thumb centre is x_start plus the volume share of the track; with track 190 to 850 and
		// volume 50, the centre is 520 and the bitmap starts half a thumb width to its left.
		Game.getCanvas(canvas).drawBitmap(pics.get(SCROLL), x_start + Math.round(( x_finish - x_start) * soundVolume / 100f) - pics.get(SCROLL).getWidth() / 2,
				height / 10 + pics.get(CARDELLO_CAPTION).getHeight() + height / 20 + pics.get(SM_PLATE).getHeight() / 2 - pics.get(SCROLL).getHeight() / 2, this.paint);
		
		Game.getCanvas(canvas).drawBitmap(pics.get(SCROLL_LINE), x_start,
				height / 10 + pics.get(CARDELLO_CAPTION).getHeight() + pics.get(SM_PLATE).getHeight() + height * 2 / 20 + pics.get(SM_PLATE).getHeight() / 2 - pics.get(SCROLL_LINE).getHeight() / 2, this.paint);
		
		Game.getCanvas(canvas).drawBitmap(pics.get(SCROLL), x_start + Math.round(( x_finish - x_start) * musicVolume / 100f) - pics.get(SCROLL).getWidth() / 2,
				height / 10 + pics.get(CARDELLO_CAPTION).getHeight() + pics.get(SM_PLATE).getHeight() + height * 2 / 20 + pics.get(SM_PLATE).getHeight() / 2 - pics.get(SCROLL).getHeight() / 2, this.paint);
		
		if(tappedOnExit){
			
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			
			// While exit is pressed, a black square is drawn behind the inverted exit picture.
			Game.getCanvas(canvas).drawRect(width / 10, height * 9 / 11 - width / 11, width / 10 + pics.get(INFO_INV).getWidth(), 
					height * 9 / 11 - width / 11 + pics.get(INFO_INV).getHeight(), paint);
			Game.getCanvas(canvas).drawBitmap(pics.get(EXIT_INV), width / 10, height * 9 / 11 - pics.get(EXIT).getHeight() / 2, this.paint);

		} else {
			
			Game.getCanvas(canvas).drawBitmap(pics.get(EXIT), width / 10, height * 9 / 11 - pics.get(EXIT).getHeight() / 2, this.paint);
			
		}
		
		if(tappedOnInfo){
		
			// Pressed info draws an outline circle, then a filled black circle, then the inverted
			// icon on top.
			Game.getCanvas(canvas).drawCircle(width * 9 / 10 - width / 11, height * 9 / 11, width / 11, this.rectPaint);
			
			this.rectPaint.setColor(Color.BLACK);
			
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			Game.getCanvas(canvas).drawCircle(width * 9 / 10 - width / 11, height * 9 / 11, width / 11, paint);
			
			Game.getCanvas(canvas).drawBitmap(pics.get(INFO_INV), width * 9 / 10 - width * 2 /11, height * 9 / 11 - width / 11, this.rectPaint);
			
		}else {
			
			Game.getCanvas(canvas).drawCircle(width * 9 / 10 - width / 11, height * 9 / 11, width  / 11, this.rectPaint);
			
			Game.getCanvas(canvas).drawBitmap(pics.get(INFO), width * 9 / 10 - width * 2 /11, height * 9 / 11 - width / 11, this.rectPaint);
			
			// The confirmation is drawn last so it lies over the whole panel, but only on frames
			// where info is not pressed.
			if(showExitConfirmDialog)
				yesNoDialogSubDrawer.drawDialog(canvas, "",	context.getResources().getString(R.string.confirm_exit), true, true);
		}	
	}

	/**
	 * Hit zones are measured from top = height/10 + caption height. The sound band runs from top
	 * to top + height/11 + plate height, and the music band continues from there to two more plate
	 * heights below. Both edges use strict comparisons, so the shared boundary belongs to neither
	 * band. The exit and info zones reach width/7 to each side of width/10 and width*9/10, wider
	 * than the drawn buttons.
	 */
	public void tapOnScreen(MotionEvent event, TapEnum tapAction){
		
		int x_start = width / 10 + (int) Math.round(pics.get(SM_PLATE).getWidth() * 1.5);
		int x_finish = width * 17 / 20;
		
		
		if(tapAction.equals(TapEnum.DOWN))
		{
			// While the confirmation is open, nothing else in the dialog reacts to a press.
			if(this.showExitConfirmDialog)
			{
				this.yesNoDialogSubDrawer.tapDownOnScreen(event);
				
				return;
			}
			
			// A press only arms a slider when it falls strictly inside the track's x range;
			// pressing a toggle plate does nothing until the release.
			if(event.getX() > x_start && event.getX() < x_finish)
			{
				if(event.getY() > height / 10 + pics.get(CARDELLO_CAPTION).getHeight() + pics.get(SM_PLATE).getHeight() + height / 11 &&
						event.getY() < height / 10 + pics.get(CARDELLO_CAPTION).getHeight() + pics.get(SM_PLATE).getHeight() * 3 + height / 11)
				{
					tappedOnMusic = true;
				} else if(event.getY() > height / 10 + pics.get(CARDELLO_CAPTION).getHeight() &&
						event.getY() < height / 10 + pics.get(CARDELLO_CAPTION).getHeight() + height / 11 + pics.get(SM_PLATE).getHeight())
				{
					tappedOnSound = true;
				}
			}
			
			if(event.getY() > height * 9 / 11 - pics.get(INFO).getHeight() / 2 && event.getY() < height * 9/11 - pics.get(INFO).getHeight() / 2 + pics.get(INFO).getHeight()){
				
				if(event.getX() > width / 10 - width / 7 && event.getX() < width / 10 + width / 7){
					
					// The click plays on the press; the action itself waits for the release.
					this.soundPleer.play(SoundEnum.SMALL_BUTTON);
					tappedOnExit = true;
					
				} else if(event.getX() > width * 9 / 10 - width / 7 && event.getX() < width * 9 / 10 + width / 7){
					
					this.soundPleer.play(SoundEnum.SMALL_BUTTON);
					tappedOnInfo = true;
				}
			}
			
			return;
		}
		
		// a move only matters while one of the sliders is being dragged
		if(tapAction.equals(TapEnum.MOVE) && !tappedOnMusic && !tappedOnSound)
			return;
		
		if(tapAction.equals(TapEnum.UP)){
			
			// Flags are cleared before the checks below, so an UP never takes a MOVE branch and is
			// handled as a tap at the release point.
			this.tappedOnMusic = false;
			this.tappedOnSound = false;
			this.tappedOnInfo = false;
			this.tappedOnExit = false;
			
			if(this.showExitConfirmDialog){
				
				this.yesNoDialogSubDrawer.tapOnScreen(event);
				
				return;
			}
		}
		if(event.getY() > height / 10 + pics.get(CARDELLO_CAPTION).getHeight() + pics.get(SM_PLATE).getHeight() + height / 11 &&
				event.getY() < height / 10 + pics.get(CARDELLO_CAPTION).getHeight() + pics.get(SM_PLATE).getHeight() * 3 + height / 11) 
		{
			if(tapAction.equals(TapEnum.MOVE) && tappedOnMusic)
			{
				// Drag positions are clamped: left of the track gives 0, right of it gives 100,
				// otherwise the share of the track. For example, x = 520 on track 190 to 850 gives
				// round(330 * 100 / 660) = 50.
				if(event.getX() < x_start)
				{
					musicVolume = 0;
				} else if (event.getX() > x_finish){
					musicVolume = 100;
				} else { 
					musicVolume = Math.round((event.getX() - x_start) * 100f / (x_finish - x_start));
				}
				// Dragging only applies the volume; it is written to dbLink when the release lands
				// inside the track.
				this.setMusicVolume(musicVolume / 100f);
				
				return;
			}
			
			if(tapAction.equals(TapEnum.MOVE))
				return;
			
			// Releasing on the music plate flips music on or off and saves the choice.
			if(event.getX() > width / 10 && event.getX() < width / 10 + pics.get(SM_PLATE).getWidth())
			{
				musicOn = !musicOn;
				dbLink.updateMusicOn(musicOn);
			
				if(musicOn)
				{
					// Turning music on rebuilds the player with the volume read back from dbLink,
					// not with musicVolume.
					this.inheritCreateNewPleer(musicOn, dbLink.getMusicVolume());
					
				} else 
				{
					this.inheritDestroyPleer();
					
					// When music is switched off, the current slider value is still applied and
					// saved.
					this.setMusicVolume(musicVolume / 100f);
					dbLink.updateMusicVolume(musicVolume / 100f);
				}
				
				return;
			} else if (event.getX() > x_start && event.getX() < x_finish)
			{
				musicVolume = Math.round((event.getX() - x_start) * 100f / (x_finish - x_start));
				this.setMusicVolume(musicVolume / 100f);
				dbLink.updateMusicVolume(musicVolume / 100f);
			}
		} else if(event.getY() > height / 10 + pics.get(CARDELLO_CAPTION).getHeight() &&
					event.getY() < height / 10 + pics.get(CARDELLO_CAPTION).getHeight() + height / 11 + pics.get(SM_PLATE).getHeight()) 
		{
			
			if(tapAction.equals(TapEnum.MOVE) && tappedOnSound)
			{
				if(event.getX() < x_start)
				{
					soundVolume = 0;
				} else if (event.getX() > x_finish){
					soundVolume = 100;
				} else {
					soundVolume = Math.round((event.getX() - x_start) * 100f / (x_finish - x_start));
				}
				// Sound drags go straight to soundPleer as well as to the subclass, but nothing is
				// saved until the release.
				this.soundPleer.setVolume(soundVolume / 100f);
				this.setSoundVolume(soundVolume / 100f);
				
				return;
			}
			
			if(tapAction.equals(TapEnum.MOVE))
				return;
			
			if(event.getX() > width / 10 && event.getX() < width / 10 + pics.get(SM_PLATE).getWidth())
			{	
				// The new sound state is saved, passed to soundPleer and passed to the subclass.
				soundOn = !soundOn;
				dbLink.updateSoundOn(soundOn);
				this.soundPleer.setSoundOn(soundOn);
				this.setSoundOn(soundOn);

			} else if (event.getX() > x_start && event.getX() < x_finish){
				
				// The volume is set before the click plays, so the click is heard at the new
				// level.
				soundVolume = Math.round((event.getX() - x_start) * 100f / (x_finish - x_start));
				dbLink.updateSoundVolume(soundVolume / 100f);
				this.setSoundVolume(soundVolume / 100f);
				this.soundPleer.setVolume(soundVolume / 100f);
				this.soundPleer.play(SoundEnum.SMALL_BUTTON);
				
			}
		} else if(event.getY() > height * 9 / 11 - pics.get(INFO).getHeight() / 2 && event.getY() < height * 9/11 - pics.get(INFO).getHeight() / 2 + pics.get(INFO).getHeight()){
			
			if(tapAction.equals(TapEnum.MOVE))
				return;
			
			// Releasing on exit only opens the confirmation; the game quits through yes().
			if(event.getX() > width / 10 - width / 7 && event.getX() < width / 10 + width / 7){
				
				showExitConfirmDialog = true;
				
			} else if(event.getX() > width * 9 / 10 - width / 7 && event.getX() < width * 9 / 10 + width / 7){
				
				this.info();
			}
		}
	}
	
	/**
	 * Recycles every bitmap in pics and those of the lives drawer. Call it only once the dialog
	 * will no longer be drawn, because Android throws when a recycled bitmap is drawn.
	 */
	public void recycle(){
		
		Iterator<String> it = pics.keySet().iterator();
		
		while(it.hasNext()){
			
			String key = it.next();
			
			this.subRecycle(pics.get(key));
		}
		
		if(lifesSubdrawer != null)
			this.lifesSubdrawer.recycle();
	}
	
	/**
	 * Skips null and already recycled bitmaps, so calling recycle twice does no harm.
	 */
	public void subRecycle(Bitmap pic){
		
		if(pic != null && !pic.isRecycled())
			pic.recycle();
	}
	
	/**
	 * Hooks a subclass implements to apply settings to its own players and to handle info and
	 * exit.
	 */
	public abstract void setSoundOn(boolean soundOn);
	public abstract void inheritDestroyPleer();
	public abstract void inheritCreateNewPleer(boolean musicOn, float volume);
	public abstract void destroyPleer();
	public abstract void setMusicVolume(float musicVolume);
	public abstract void setSoundVolume(float soundVolume);
	public abstract void info();
	public abstract void exit();
	
	/**
	 * The exit confirmation is an inner class so that no() can clear the outer
	 * showExitConfirmDialog flag; ok() does nothing.
	 */
	public class GameDialogYesNoSubDrawer extends DialogSubDrawer{

		public GameDialogYesNoSubDrawer(Context context, int width, int height,	SoundPleer sp) {
			super(context, width, height, sp);
		}

		@Override
		public void ok() {
			
		}

		@Override
		public void yes() {
			
			// Destroys the outer player first, then plays the exit sound, then exits.
			GameDialogSubDrawer.this.destroyPleer();
			this.soundPleer.play(SoundEnum.EXIT);
			
			GameDialogSubDrawer.this.exit();
		}
		
		@Override
		public void no() {
			
			showExitConfirmDialog = false;
		}
	}
	
}
