/*
 * Animates one slot-machine reel of a lottery screen and draws the reward it lands on. Each cell
 * keeps three reward strings taken from the lottery's pool: the row above, the centre row and the
 * row below. On every frame, draw picks a branch from the drawer's current phase. In the first
 * phase it scrolls the reel by elapsed time, rotates rewards through the rows and shades the
 * edges. In later phases it draws only the centre reward, rotated, scaled and finally faded.
 * stop() freezes the centre reward as selectedLocked and removes it from the lottery's pool, and
 * later frames ease the reel into place.
 */
package com.zalrarex.android.cards_house.lottery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.StringUtilities;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.graphics.Drawer;

import java.util.List;
import java.util.Random;

public class LotteryCell {

	/**
	 * The six cell positions; the lottery's coords box turns each one into a rectangle, a rotation
	 * angle and later-phase coordinates.
	 */
	public enum LotteryCellEnum{
		TOP_LEFT, TOP_RIGHT, CENTER_LEFT, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
	}
	
	/**
	 * Canvas y of the top of the centre row's slot. Zero means not yet placed: the first
	 * first-phase draw sets it to the cell top and fills all three rows.
	 */
	public int y;
	/**
	 * Time of the last reel step in milliseconds; elapsed time times speed gives the pixels to
	 * scroll.
	 */
	public long savedTime;
	/**
	 * Scroll speed in pixels per second.
	 */
	public int speed;
	/**
	 * Reward keys for the row above, the centre row and the row below; selectedLocked is the
	 * centre value captured by stop().
	 */
	public String preLocked, locked, postLocked, selectedLocked;
	
	public Lottery lottery;
	
	public boolean stop = false;
	public boolean selectedNow;
	public boolean selected;
	
	public Typeface font;

	public LotteryCellEnum cellEnum;
	
	public LotteryCell(Lottery lottery, LotteryCellEnum en) {
		this.lottery = lottery;
		cellEnum = en;
		savedTime = System.currentTimeMillis();
		y = 0;
		// Box height plus a random extra below a fifth of it, so reels drift apart; for example a
		// height of 500 gives a speed from 500 to 599.
		speed = lottery.getCoordsBox().height + new Random().nextInt(lottery.getCoordsBox().height / 5);
	}
	
	public void setFont(){
		// Loaded on first use by drawLocked, so the lottery context must be set before the first
		// draw.
		font = Typeface.create(Typeface.createFromAsset(lottery.context.getAssets(), "cardhouser.ttf"), Typeface.NORMAL);
	}
	
	/**
	 * Draws one reward at top-left x, y in a slot of side getSideSize()*k. Strings containing
	 * MONEY_ or COINS_ show an icon and the amount after the first underscore. LIFES strings hold
	 * a picture key second and the amount third. Any other string is itself a picture key in the
	 * drawer's map.
	 */
	public void drawLocked(Canvas canvas, String locked, int x, int y, float k, int alpha){
		if(font == null)
			setFont();
		Paint mp = new Paint();
		mp.setColor(Color.BLACK);
		mp.setAlpha(alpha);
        Paint paintGood = new Paint();
        paintGood.setTypeface(font);
        paintGood.setStyle(Paint.Style.FILL);
        // Text height is a third of the scaled slot side; the stroke paint gets the same size so
        // the outline matches the fill.
        StringUtilities.setTextSize(paintGood, lottery.getCoordsBox().getSideSize() * k / 3);
        paintGood.setAlpha(alpha);
        Paint paintStroke = new Paint();
        paintStroke.setTypeface(font);
        paintStroke.setColor(Color.BLACK);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(1);
        StringUtilities.setTextSize(paintStroke, lottery.getCoordsBox().getSideSize() * k / 3);
        paintStroke.setAlpha(alpha);
		if(locked.contains(Lottery.MONEY + "_")){
			lottery.getDrawer().resizeIfNecessary(Lottery.MONEY, k);
			// The money icon is centred at two fifths of the slot width instead of the middle. Its
			// width is used for the vertical offset too, so a square picture is assumed.
			Game.getCanvas(canvas).drawBitmap(lottery.getDrawer().getPics().get(Lottery.MONEY), x + lottery.getCoordsBox().getSideSize() * k * (float) 2/ (float) 5 - lottery.getDrawer().getPics().get(Lottery.MONEY).getWidth()/2,  y + lottery.getCoordsBox().getSideSize() * k / 2 - lottery.getDrawer().getPics().get(Lottery.MONEY).getWidth()/2, mp);
			paintGood.setColor(Color.YELLOW);
			paintGood.setAlpha(alpha);
			// The text is drawn twice, filled and then with a 1px black stroke, to outline it.
			// Only the amount's width, not the "+   " prefix, is subtracted from the quarter-width
			// anchor.
			Game.getCanvas(canvas).drawText("+   " + locked.split("_")[1], x + lottery.getCoordsBox().getSideSize() * k / 4 - paintGood.measureText(locked.split("_")[1]) / 2, y + lottery.getCoordsBox().getSideSize() * k / 2 + StringUtilities.getTextHeight(locked.split("_")[1], paintGood) / 2, paintGood);
			Game.getCanvas(canvas).drawText("+   " + locked.split("_")[1], x + lottery.getCoordsBox().getSideSize() * k / 4 - paintGood.measureText(locked.split("_")[1]) / 2, y + lottery.getCoordsBox().getSideSize() * k / 2 + StringUtilities.getTextHeight(locked.split("_")[1], paintGood) / 2, paintStroke);
		}else if(locked.contains(Lottery.COINS + "_")){
			lottery.getDrawer().resizeIfNecessary(Lottery.COINS, k);
			Game.getCanvas(canvas).drawBitmap(lottery.getDrawer().getPics().get(Lottery.COINS), x + lottery.getCoordsBox().getSideSize() * k / 2 - lottery.getDrawer().getPics().get(Lottery.COINS).getWidth()/2,  y + lottery.getCoordsBox().getSideSize() * k / 2 - lottery.getDrawer().getPics().get(Lottery.COINS).getWidth()/2, mp);
			paintGood.setColor(Color.WHITE);
			paintGood.setAlpha(alpha);
			Game.getCanvas(canvas).drawText("+   " + locked.split("_")[1], x + lottery.getCoordsBox().getSideSize() * k / 4 - paintGood.measureText(locked.split("_")[1]) / 2, y + lottery.getCoordsBox().getSideSize() * k / 2 + StringUtilities.getTextHeight(locked.split("_")[1], paintGood) / 2, paintGood);
			Game.getCanvas(canvas).drawText("+   " + locked.split("_")[1], x + lottery.getCoordsBox().getSideSize() * k / 4 - paintGood.measureText(locked.split("_")[1]) / 2, y + lottery.getCoordsBox().getSideSize() * k / 2 + StringUtilities.getTextHeight(locked.split("_")[1], paintGood) / 2, paintStroke);
		}else if(locked.contains(Lottery.LIFES + "_")){
			lottery.getDrawer().resizeIfNecessary(Lottery.LIFES, k);
			lottery.getDrawer().resizeIfNecessary(Lottery.BLACK_LIFES, k);
			lottery.getDrawer().resizeIfNecessary(locked.split("_")[1], k);
			// The life picture named in the string is drawn at half alpha as a backdrop, then the
			// black and normal life icons go over it at full alpha.
			mp.setAlpha(alpha / 2);
			Game.getCanvas(canvas).drawBitmap(lottery.getDrawer().getPics().get(locked.split("_")[1]), x + lottery.getCoordsBox().getSideSize() * k / 2 - lottery.getDrawer().getPics().get(locked.split("_")[1]).getWidth()/2,  y + lottery.getCoordsBox().getSideSize() * k / 2 - lottery.getDrawer().getPics().get(locked.split("_")[1]).getWidth()/2, mp);
			mp.setAlpha(alpha);
			Game.getCanvas(canvas).drawBitmap(lottery.getDrawer().getPics().get(Lottery.BLACK_LIFES), x + lottery.getCoordsBox().getSideSize() * k / 2 - lottery.getDrawer().getPics().get(Lottery.LIFES).getWidth()/2,  y + lottery.getCoordsBox().getSideSize() * k / 2 - lottery.getDrawer().getPics().get(Lottery.LIFES).getWidth()/2, mp);
			Game.getCanvas(canvas).drawBitmap(lottery.getDrawer().getPics().get(Lottery.LIFES), x + lottery.getCoordsBox().getSideSize() * k / 2 - lottery.getDrawer().getPics().get(Lottery.LIFES).getWidth()/2,  y + lottery.getCoordsBox().getSideSize() * k / 2 - lottery.getDrawer().getPics().get(Lottery.LIFES).getWidth()/2, mp);
			paintGood.setColor(Drawer.getRedColor());
			paintGood.setAlpha(alpha);
			Game.getCanvas(canvas).drawText("+   " + locked.split("_")[2], x + lottery.getCoordsBox().getSideSize() * k / 4 - paintGood.measureText(locked.split("_")[2]) / 2, y + lottery.getCoordsBox().getSideSize() * k / 2 + StringUtilities.getTextHeight(locked.split("_")[2], paintGood) / 2, paintGood);
			Game.getCanvas(canvas).drawText("+   " + locked.split("_")[2], x + lottery.getCoordsBox().getSideSize() * k / 4 - paintGood.measureText(locked.split("_")[2]) / 2, y + lottery.getCoordsBox().getSideSize() * k / 2 + StringUtilities.getTextHeight(locked.split("_")[2], paintGood) / 2, paintStroke);
		}else{
			lottery.getDrawer().resizeIfNecessary(locked, k);
			// Arena pictures are clipped to a circle of radius half the picture height centred on
			// the picture. The save here must pair with the restore below, or the clip would stay
			// on the canvas.
			if(lottery.getArenas().contains(locked)){
				Game.getCanvas(canvas).save();
				Path p = new Path();
				p.addCircle(x + lottery.getDrawer().getPics().get(locked).getWidth() / 2, y + lottery.getDrawer().getPics().get(locked).getHeight() / 2, lottery.getDrawer().getPics().get(locked).getHeight() / 2, Path.Direction.CCW);
				Game.getCanvas(canvas).clipPath(p);
			}
			if(lottery.getShirts().contains(locked)){
				// Shirt pictures are shifted right by half their width and down by their width
				// minus half their height.
				Game.getCanvas(canvas).drawBitmap(lottery.getDrawer().getPics().get(locked), x + lottery.getDrawer().getPics().get(locked).getWidth()/2,  y + lottery.getDrawer().getPics().get(locked).getWidth() - lottery.getDrawer().getPics().get(locked).getHeight()/2, mp);
			}else
				Game.getCanvas(canvas).drawBitmap(lottery.getDrawer().getPics().get(locked), x,  y, mp);
			if(lottery.getArenas().contains(locked)){
				Game.getCanvas(canvas).restore();
			}
		}
	}
	
	/**
	 * Called every frame. rectCell and rectFull lists are read as left, right, top, bottom at
	 * indices 0 to 3.
	 */
	public void draw(Canvas canvas, int backCol, int nearCol){
		if(lottery.getDrawer().isFirstPhase()){
			Paint mp = new Paint();
			mp.setColor(backCol);
			List<Integer> rectFull = lottery.getCoordsBox().getSelectedRectCoordsByEnum(cellEnum);
			List<Integer> rectCell = lottery.getCoordsBox().getRectCoordsByEnum(cellEnum);
			mp.setColor(nearCol);
			// Fills a band from halfway between the cell and selected-rect left edges to halfway
			// between their right edges, over the selected rect's full height.
			Game.getCanvas(canvas).drawRect((rectCell.get(0) + rectFull.get(0))/2, rectFull.get(2), (rectCell.get(1) + rectFull.get(1))/2, rectFull.get(3), mp);
			if(selected)
				mp.setColor(Color.YELLOW);
			Game.getCanvas(canvas).save();
			// Clips to the cell so reel rows scrolled outside it stay hidden until the restore
			// below.
			Game.getCanvas(canvas).clipRect(rectCell.get(0), rectCell.get(2), rectCell.get(1), rectCell.get(3));
			if(y == 0){
				y = rectCell.get(2);
				// The three starting rows are drawn independently, so they may repeat.
				preLocked = lottery.getLockeds().get(new Random().nextInt(lottery.getLockeds().size()));
				locked = lottery.getLockeds().get(new Random().nextInt(lottery.getLockeds().size()));
				postLocked = lottery.getLockeds().get(new Random().nextInt(lottery.getLockeds().size()));
			}else{
				// Pixels scrolled since the last step; for example speed 550 over 33 ms gives
				// 18.15, rounded to 18.
				int add = Math.round((float) (speed * (System.currentTimeMillis() - savedTime)) / (float) (1000));
				if(stop){
					// After stop() the step is a 25th of normal. y only advances while it is above
					// the cell top; otherwise it is pinned to the top, so the centre reward ends
					// exactly in the cell.
					add /= 25;
					if(y < rectCell.get(2))
						y += add;
					else
						y = rectCell.get(2);
				}else
					y += add;
				savedTime = System.currentTimeMillis();
			}
			// Once y passes one side below the cell top, the rows shift down and a fresh random
			// reward enters above. With side 200, top 100 and y 530, the loop gives 330 and then
			// 130, but the rows shift only once.
			if(y > rectCell.get(2) + lottery.getCoordsBox().getSideSize()){
				while(y > rectCell.get(2) + lottery.getCoordsBox().getSideSize()){
					y -= lottery.getCoordsBox().getSideSize();
				}
				postLocked = copyString(locked);
				locked = copyString(preLocked);
				preLocked = lottery.getLockeds().get(new Random().nextInt(lottery.getLockeds().size()));
			}
			Paint paintSlot = new Paint();
			paintSlot.setColor(Color.WHITE);
			// White backing from one side above y to one side below it, behind the upper and
			// centre rows.
			Game.getCanvas(canvas).drawRect(rectCell.get(0), y - lottery.getCoordsBox().getSideSize(), rectCell.get(1), y + lottery.getCoordsBox().getSideSize(), paintSlot);
			drawLocked(canvas, preLocked, rectCell.get(0), y - lottery.getCoordsBox().getSideSize(), 1, 255);
			drawLocked(canvas, locked, rectCell.get(0), y, 1, 255);
			drawLocked(canvas, postLocked, rectCell.get(0), y + lottery.getCoordsBox().getSideSize(), 1, 255);
			// Gradient stops for shading the top and bottom fifths of the cell. Alpha fades from
			// 128 at the outer edge to 16 inward, so the reel looks like a curved drum.
			int[] colors1 = new int[4];
			colors1[0] = Color.argb(128, 0, 0, 0);
			colors1[1] = Color.argb(64, 0, 0, 0);
			colors1[2] = Color.argb(32, 0, 0, 0);
			colors1[3] = Color.argb(16, 0, 0, 0);
			int[] colors2 = new int[4];
			colors2[0] = Color.argb(16, 0, 0, 0);
			colors2[1] = Color.argb(32, 0, 0, 0);
			colors2[2] = Color.argb(64, 0, 0, 0);
			colors2[3] = Color.argb(128, 0, 0, 0);
			float[] positions1 = new float[4];
			positions1[0] = 0;
			positions1[1] = 0.25f;
			positions1[2] = 0.5f;
			positions1[3] = 0.75f;
			float[] positions2 = new float[4];
			positions2[0] = 0.25f;
			positions2[1] = 0.5f;
			positions2[2] = 0.75f;
			positions2[3] = 1;
			Paint pLeft = new Paint();
			pLeft.setShader(new LinearGradient((rectCell.get(0) + rectCell.get(1))/2, rectCell.get(2), (rectCell.get(0) + rectCell.get(1))/2, rectCell.get(2) + (rectCell.get(3) - rectCell.get(2))/5, colors1, positions1, Shader.TileMode.CLAMP));
			// With a cell 250 high, each shaded band is 50 pixels.
			Game.getCanvas(canvas).drawRect(new RectF(rectCell.get(0), rectCell.get(2), rectCell.get(1), rectCell.get(2) + (rectCell.get(3) - rectCell.get(2))/5), pLeft);
			Paint pLeft2 = new Paint();
			pLeft2.setShader(new LinearGradient((rectCell.get(0) + rectCell.get(1))/2, rectCell.get(3) - (rectCell.get(3) - rectCell.get(2))/5, (rectCell.get(0) + rectCell.get(1))/2, rectCell.get(3), colors2, positions2, Shader.TileMode.CLAMP));
			Game.getCanvas(canvas).drawRect(new RectF(rectCell.get(0), rectCell.get(3) - (rectCell.get(3) - rectCell.get(2))/5, rectCell.get(1), rectCell.get(3)), pLeft2);

			// Removes the clip. The extra save right after leaves a state for the next phase's
			// restore to pop.
			Game.getCanvas(canvas).restore();
			Game.getCanvas(canvas).save();
		}else if(lottery.getDrawer().isFirstWithHalfPhase()){
			// Rotates around the centre of the scaled slot, so the reward turns in place.
			int rot = lottery.getCoordsBox().getRotateAngle(cellEnum);
			Coords c = lottery.getCoordsBox().getFirstWithHalfCoords(cellEnum);
			float k = lottery.getCoordsBox().getAdoptedFirstWithHalfCoords();
			int size = Math.round(lottery.getCoordsBox().getSideSize() * lottery.getCoordsBox().getAdoptedFirstWithHalfCoords());
			Game.getCanvas(canvas).rotate(rot, c.getX() + size/2, c.getY() + size/2);
			drawLocked(canvas, locked, c.getX(), c.getY(), k, 255);
			// The restore undoes the rotation; an IllegalStateException, thrown when no save is
			// left, is ignored.
			try{
				Game.getCanvas(canvas).restore();
			}catch(IllegalStateException e){
				// nothing saved to restore
			}
			Game.getCanvas(canvas).save();
		}else if(lottery.getDrawer().isSecondPhase()){
			int rot = lottery.getCoordsBox().getRotateAngle(cellEnum);
			Coords c = lottery.getCoordsBox().getFirstWithHalfCoords(cellEnum);
			int alpha = 255;
			// From this phase on the reward is drawn at 0.85 of the slot side.
			int size = Math.round(lottery.getCoordsBox().getSideSize() * 0.85f);
			Game.getCanvas(canvas).save();
			Game.getCanvas(canvas).rotate(rot, c.getX() + size/2, c.getY() + size/2);
			drawLocked(canvas, locked, c.getX(), c.getY(), 0.85f, alpha);
			Game.getCanvas(canvas).restore();
		}else if(lottery.getDrawer().isSecondWithHalf()){
			int rot = lottery.getCoordsBox().getRotateAngle(cellEnum);
			Coords c = lottery.getCoordsBox().getFirstWithHalfCoords(cellEnum);
			// Fades out with the drawer's progress factor; for example a factor of 0.4 gives 255 -
			// 102 = 153. At zero nothing is drawn.
			int alpha = 255 - Math.round(lottery.getDrawer().getSecondWithHalfK() * 255);
			int size = Math.round(lottery.getCoordsBox().getSideSize() * 0.85f);
			if(alpha != 0){
				Game.getCanvas(canvas).save();
				Game.getCanvas(canvas).rotate(rot, c.getX() + size/2, c.getY() + size/2);
				drawLocked(canvas, locked, c.getX(), c.getY(), 0.85f, alpha);
				Game.getCanvas(canvas).restore();
			}
		}
	}
	
	/**
	 * Returns a new String instance with the same characters.
	 */
	public String copyString(String locked) {
		return new String(locked);
	}
	
	/**
	 * Looks through the pictures of each pool key and returns the drawer's own bitmap that equals
	 * srcBitmap, or null if none does.
	 */
	public Bitmap copyBitmap(Bitmap srcBitmap){
		for(String loc : lottery.getLockeds()){
			if(lottery.getDrawer().getPics().get(loc).equals(srcBitmap)){
				return lottery.getDrawer().getPics().get(loc); 
			}
		}
		return null;
	}
	
	public void enableSelected(){
		selected = true;
	}
	
	public void disableSelected(){
		selected = false;
	}
	
	public boolean isSelected(){
		return selected;
	}
	
	/**
	 * Captures the current centre reward and removes it from the lottery's lockeds collection.
	 * Later draws then decelerate this reel as described in draw.
	 */
	public void stop(){
		stop = true;
		selectedLocked = locked;
		lottery.lockeds.remove(locked);
	}
}
