/*
 * Draws a one-screen shop on a canvas and turns touch events into purchase requests. The
 * constructor loads scaled bitmaps into the inherited pics map and sets up two paints.
 * generateShowButtonsFlags must then fill showBuyButtonFlags from the billing object before the
 * first realDraw, because both drawing and tap handling read that map. realDraw places every row
 * at captionHeight*2 plus multiples of one body-text height, and stores captionHeight, yOffset and
 * unlimitedLifesForPreString, which tapOnScreen reuses to rebuild the same hit bands. A press
 * highlights a button through pressedButton; a release asks the ShopActivity to buy and raises
 * darkCurtain, which then blocks further purchases.
 */
package com.zalrarex.android.cards_house.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.ShopActivity;
import com.zalrarex.android.cards_house.abstracts.ADrawer;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.billing.CardelloBilling;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.StringUtilities;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer.DeckContentEnum;
import com.zalrarex.android.cards_house.graphics.GameDialogSubDrawer.TapEnum;
import com.zalrarex.android.cards_house.graphics.ShopInstructionSubDrawer;
import com.zalrarex.android.cards_house.main.Main.GameEnum;
import com.zalrarex.android.cards_house.media.SoundPleer.SoundEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on the inherited pics map, width, height, context and main. main must be a Shop and
 * main.getContext() a ShopActivity, because both are cast without checks in drawing and tapping.
 */
public class ShopDrawer extends ADrawer{
	
	/**
	 * Keys under which loadBitmaps stores the scaled bitmaps in pics; realDraw and tapOnScreen
	 * read the button size from the BUTTON entry.
	 */
	public static String BG_PICT = "bg_pict";
	public static String BUTTON = "button";
	public static String BUTTON_PRESSED = "button_pressed";
	
	/**
	 * Keys for the four game icons, each scaled to a width/5 square and drawn in one row for
	 * choosing which game's unlimited lives to buy.
	 */
	public static String PYRAMID = "pyramid";
	public static String DURAK = "durak";
	public static String CHESTS = "chests";
	public static String KING = "king";
	
	/**
	 * MONEY holds the width/15 icon beside the 5000 row; COINS holds the width/10 icon used beside
	 * the 25 row and the last three-rule line.
	 */
	public static String MONEY = "money";
	public static String COINS = "coins";
	
	public Typeface font;
	public Paint captionTextPaint;
	/**
	 * Shared by text, separator lines and bitmaps. realDraw changes its alpha and size during a
	 * frame and restores them to 255 and width/17. tapOnScreen measures text heights with it, so
	 * it must be back at width/17 for the hit bands to line up with what was drawn.
	 */
	public Paint textPaint;
	
	/**
	 * Set to true just before each buy call. While true, every purchase branch in tapOnScreen is
	 * skipped and realDraw covers the screen in black at alpha 200. Nothing in this class sets it
	 * back to false.
	 */
	public boolean darkCurtain = false;
	/**
	 * When true, realDraw draws the instruction dialog, and DOWN and UP taps go to that dialog
	 * instead of the shop; nothing in this class sets it.
	 */
	public boolean drawInstruction = false;
	public ShopInstructionSubDrawer dialogLongTextSubDrawer;
	
	/**
	 * Game whose single-game unlimited-lives item is offered; it changes when an icon is tapped,
	 * and the unselected icons are drawn dimmed.
	 */
	public GameEnum selectedGameEnum;
	/**
	 * Button drawn with the pressed bitmap, or NONE when no press is active; it is compared with
	 * equals on every draw, so it must never be null.
	 */
	public ShopEnum pressedButton;
	
	/**
	 * Assigned on every realDraw and measured by tapOnScreen for the row height, so at least one
	 * realDraw must run before taps are handled.
	 */
	public String unlimitedLifesForPreString;
	
	/**
	 * Height of the title text, set in realDraw; 2*captionHeight is the y of the first separator
	 * and the base every row offset is added to.
	 */
	public int captionHeight;
	
	/**
	 * Distance from the lower block's base (captionHeight*2 + width/5) down to just past the
	 * small-font note: 18 normal text heights plus 1.5 small-font heights. The three-rule rows and
	 * the all-lives button are placed relative to it, both in drawing and in tapping.
	 */
	public float yOffset;
	
	/**
	 * Holds the SKUs that the billing object reports as owned. Only key presence matters, and
	 * every value stored is true: a present key hides that item's buy button and skips its
	 * purchase on release.
	 */
	public HashMap<String, Boolean> showBuyButtonFlags;
	
	/**
	 * Sets the two enum defaults that realDraw and tapOnScreen compare with equals.
	 * showBuyButtonFlags is not created here and needs a later generateShowButtonsFlags call.
	 */
	public ShopDrawer(Context context, int width, int height, AGame main, DeckContentEnum deckContentEnum) {
		super(context, width, height, main, deckContentEnum);
		
		selectedGameEnum = GameEnum.PYRAMID;
		pressedButton = ShopEnum.NONE;
		
		loadBitmaps();
		
		// Both paints share the font loaded from the cardhouser.ttf asset.
		Typeface tFace = Typeface.createFromAsset(context.getAssets(), "cardhouser.ttf");
		font = Typeface.create(tFace, Typeface.NORMAL);

		captionTextPaint = new Paint();
		captionTextPaint.setTypeface(font);
		// The title is sized with width/7 and the body text with width/17; for a 720-px-wide
		// screen these are 102 and 42.
		StringUtilities.setTextSize(captionTextPaint, width/7);
		
		textPaint = new Paint();
		textPaint.setTypeface(font);
		StringUtilities.setTextSize(textPaint, width/17);
		
		// The instruction sub-drawer gets a one-item list holding the congratulations caption,
		// which is the same text realDraw later passes to drawDialog.
		List<String> instructionStrings = new ArrayList<String>();
		instructionStrings.add(context.getResources().getString(R.string.congratulations_caption));
		dialogLongTextSubDrawer = new ShopInstructionSubDrawer(context, width, height, instructionStrings, main.soundPleer, this);
		
	}

	@Override
	public HashMap<String, Bitmap> putPics(HashMap<String, Bitmap> pics){
		
		return null;
	}
	
	@Override
	public void realDraw(Canvas canvas){
		
		//Clear
		Paint paint = new Paint();
		// Fills the whole area white first, so each frame is redrawn from scratch.
		paint.setColor(Color.WHITE);
		Game.getCanvas(canvas).drawRect(0, 0, width, height, paint);
		
		
		//menu bg
		int hStep = pics.get(BG_PICT).getWidth()*2;
		// The background icon is tiled faintly at alpha 30. Columns are two bitmap widths apart
		// and rows are 1.5 bitmap heights apart.
		int vStep = Math.round(1.5f*pics.get(BG_PICT).getHeight());
		Paint bgPictPaint = new Paint();
		bgPictPaint.setAlpha(30);
		// Each row g shifts left by g half-steps, giving a diagonal pattern, so the column loop
		// runs to 2*width/hStep to keep shifted rows reaching the right edge. Example: width 720
		// and a 182-px icon give hStep 364 and i from 0 to 3; row 2 then starts at x = -364 and
		// its last tile at 728.
		for(int i = 0; i<=2*width/hStep; ++i){
			for(int g = 0; g<=height/vStep; ++g){
				Game.getCanvas(canvas).drawBitmap(pics.get(BG_PICT), i*hStep - (hStep/2)*g, g*vStep, bgPictPaint);
			}
		}

		
		// The title is centred horizontally with its baseline at 1.5 caption heights, just above
		// the separator at 2*captionHeight.
		String captionText = context.getResources().getString(R.string.shop);
		captionHeight = StringUtilities.getTextHeight(captionText, captionTextPaint);
		Game.getCanvas(canvas).drawText(captionText, width/2 - ( captionTextPaint.measureText(captionText) )/2, captionHeight*1.5f, captionTextPaint);
		
		String removeAdStringPre = context.getResources().getString(R.string.shop_remove_ad_pre);
		String removeAdStringPost = context.getResources().getString(R.string.shop_remove_ad_post);
		
		String buyCoinsString = context.getResources().getString(R.string.shop_buy_resources);
		
		unlimitedLifesForPreString = context.getResources().getString(R.string.shop_unlimited_lifes);
		String unlimitedLifesForPostString = context.getResources().getString(R.string.shop_unlimited_lifes_single_post);
		String pyramidString = context.getResources().getString(R.string.shop_unlimited_lifes_pyramid);
		String durakString = context.getResources().getString(R.string.shop_unlimited_lifes_durak);
		String chestsString = context.getResources().getString(R.string.shop_unlimited_lifes_chests);
		String kingString = context.getResources().getString(R.string.shop_unlimited_lifes_king);
		String unlimitedLifesAllString = context.getResources().getString(R.string.shop_unlimited_lifes_all_post);
		String unlimitedLifesAllAddString = context.getResources().getString(R.string.shop_unlimited_lifes_all_add);
		
		
		
		String uncoinThreeString = context.getResources().getString(R.string.shop_buy_uncoin_three_0);
		String uncoinThreeString1 = context.getResources().getString(R.string.shop_buy_uncoin_three_1);
		String uncoinThreeString2 = context.getResources().getString(R.string.shop_buy_uncoin_three_2);
		String uncoinThreeString3 = context.getResources().getString(R.string.shop_buy_uncoin_three_3);
		String uncoinThreeString4 = context.getResources().getString(R.string.shop_buy_uncoin_three_4);
		
		// Every later y is captionHeight*2 plus a multiple of one body-text height h. The ad rows
		// sit at 1.5h and 3h, and the separators at 4h (money), 7h (coins) and 10h (single lives).
		Game.getCanvas(canvas).drawLine(0, captionHeight*2, width, captionHeight*2, textPaint);
		
		//Remove Ad
		Game.getCanvas(canvas).drawText(removeAdStringPre, width/20, captionHeight*2 + StringUtilities.getTextHeight(removeAdStringPre, textPaint)*1.5f, textPaint);
		Game.getCanvas(canvas).drawText(removeAdStringPost, width/20, captionHeight*2 + StringUtilities.getTextHeight(removeAdStringPost, textPaint)*3, textPaint);
		Bitmap adButton = pics.get(BUTTON);
		// Each buy button swaps to the pressed bitmap while pressedButton names it; the swap
		// affects drawing only.
		if(pressedButton.equals(ShopEnum.AD_REMOVE))
			adButton = pics.get(BUTTON_PRESSED);
		// The ad-removal button and its price are hidden once either ad removal or all-lives is
		// owned.
		if(!showBuyButtonFlags.containsKey(CardelloBilling.SKU_AD_FREE) && !showBuyButtonFlags.containsKey(CardelloBilling.SKU_UNLIMITED_ALL_LIFES))
		{
			// All buy buttons share one column centred at x = width - width/10 - width/40. For
			// width 720, the 144-px button spans 558 to 702 around 630. This one is centred
			// vertically on 2h.
			Game.getCanvas(canvas).drawBitmap(adButton, width - width/10 - width/40 - pics.get(BUTTON).getWidth()/2,
					   captionHeight*2 + StringUtilities.getTextHeight(removeAdStringPost, textPaint)*2 - pics.get(BUTTON).getHeight()/2, textPaint);
			// A price is the billing object's string for the SKU, then a space, then the rubles
			// resource. It is centred on the button, with its baseline half a text height below
			// the button's centre.
			String price = ((ShopActivity)main.getContext()).cardelloBilling.getPriceFor(CardelloBilling.SKU_AD_FREE) + " " + context.getResources().getString(R.string.rubles);
			Game.getCanvas(canvas).drawText(price, width - width/10 - width/40 - textPaint.measureText(price)/2,
					   captionHeight*2 + StringUtilities.getTextHeight(removeAdStringPost, textPaint)*2 + StringUtilities.getTextHeight(price, textPaint)/2, textPaint);
		}
		
		//Buy coins
		Game.getCanvas(canvas).drawLine(0, captionHeight*2 + StringUtilities.getTextHeight(removeAdStringPost, textPaint)*4, width, captionHeight*2 +
									StringUtilities.getTextHeight(removeAdStringPost, textPaint)*4, textPaint);
		
		// The amount 5000 is part of the label, and the MONEY icon starts right after the measured
		// label, centred on the 5.5h row like its button.
		String text = buyCoinsString + " 5000 ";
		Game.getCanvas(canvas).drawText(text, width/20, captionHeight*2 + StringUtilities.getTextHeight(buyCoinsString, textPaint)*6, textPaint);
		Game.getCanvas(canvas).drawBitmap(pics.get(MONEY), textPaint.measureText(text)+width/20, captionHeight*2 +
				StringUtilities.getTextHeight(removeAdStringPost, textPaint)*5.5f -pics.get(MONEY).getHeight()/2, textPaint);
		
		Bitmap moneyButton = pics.get(BUTTON);
		if(pressedButton.equals(ShopEnum.MONEY))
			moneyButton = pics.get(BUTTON_PRESSED);
		// Unlike the other items, the money and coins buttons are drawn with no showBuyButtonFlags
		// check.
		Game.getCanvas(canvas).drawBitmap(moneyButton, width - width/10 - width/40 - pics.get(BUTTON).getWidth()/2,
										   captionHeight*2 + StringUtilities.getTextHeight(removeAdStringPost, textPaint)*5.5f -pics.get(BUTTON).getHeight()/2, textPaint);
		String price = ((ShopActivity)main.getContext()).cardelloBilling.getPriceFor(CardelloBilling.SKU_MONEY_5K) + " " + context.getResources().getString(R.string.rubles);
		Game.getCanvas(canvas).drawText(price, width - width/10 - width/40 - textPaint.measureText(price)/2,
										   captionHeight*2 + StringUtilities.getTextHeight(removeAdStringPost, textPaint)*5.5f + StringUtilities.getTextHeight(price, textPaint)/2, textPaint);
		//Coins
		Game.getCanvas(canvas).drawLine(0, captionHeight*2 + StringUtilities.getTextHeight(removeAdStringPost, textPaint)*7, width, captionHeight*2 +
		StringUtilities.getTextHeight(removeAdStringPost, textPaint)*7, textPaint);
		
		// Same layout as the money row, three h lower: the label is at 9h, and the icon and button
		// are centred on 8.5h.
		text = buyCoinsString + " 25 ";
		Game.getCanvas(canvas).drawText(text, width/20, captionHeight*2 + StringUtilities.getTextHeight(buyCoinsString, textPaint)*9, textPaint);
		Game.getCanvas(canvas).drawBitmap(pics.get(COINS), textPaint.measureText(text)+width/20, captionHeight*2 + StringUtilities.getTextHeight(removeAdStringPost, textPaint)*8.5f
				- pics.get(COINS).getHeight()/2, textPaint);
		
		Bitmap coinsButton = pics.get(BUTTON);
		if(pressedButton.equals(ShopEnum.COINS))
			coinsButton = pics.get(BUTTON_PRESSED);		
		Game.getCanvas(canvas).drawBitmap(coinsButton, width - width/10 - width/40 - pics.get(BUTTON).getWidth()/2,
										   captionHeight*2 + StringUtilities.getTextHeight(removeAdStringPost, textPaint)*8.5f -pics.get(BUTTON).getHeight()/2, textPaint);
		price = ((ShopActivity)main.getContext()).cardelloBilling.getPriceFor(CardelloBilling.SKU_COINS_25) + " " + context.getResources().getString(R.string.rubles);
		Game.getCanvas(canvas).drawText(price, width - width/10 - width/40 - textPaint.measureText(price)/2,
										   captionHeight*2 + StringUtilities.getTextHeight(removeAdStringPost, textPaint)*8.5f + StringUtilities.getTextHeight(price, textPaint)/2, textPaint);
		
		//Unlimited lifes
		Game.getCanvas(canvas).drawLine(0, captionHeight*2 + StringUtilities.getTextHeight(removeAdStringPost, textPaint)*10, width, captionHeight*2 +
				StringUtilities.getTextHeight(removeAdStringPost, textPaint)*10, textPaint);
		
		// The lives labels sit at 12h and 13.5h; the second joins the single-post string with the
		// selected game's name.
		Game.getCanvas(canvas).drawText(unlimitedLifesForPreString, width/20, captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*12,
										textPaint);
		String addedGame = "";
		// It stays empty if selectedGameEnum is none of the four listed values.
		if(selectedGameEnum.equals(GameEnum.PYRAMID))
			addedGame = pyramidString;
		else if(selectedGameEnum.equals(GameEnum.DURAK))
			addedGame = durakString;
		else if(selectedGameEnum.equals(GameEnum.CHESTS))
			addedGame = chestsString;
		else if(selectedGameEnum.equals(GameEnum.KING))
			addedGame = kingString;
		Game.getCanvas(canvas).drawText(unlimitedLifesForPostString + " " + addedGame, width/20, captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*13.5f,
				textPaint);
		
		// textPaint's alpha also applies to bitmaps drawn with it, so each icon is drawn at 96
		// unless it is the selected game, which gets 255. Resetting to 96 before each icon keeps
		// the previous icon's 255 from carrying over.
		textPaint.setAlpha(96);
		if(selectedGameEnum.equals(GameEnum.PYRAMID))
			textPaint.setAlpha(255);
		Game.getCanvas(canvas).drawBitmap(pics.get(PYRAMID), width/20, captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14, textPaint);
		textPaint.setAlpha(96);
		if(selectedGameEnum.equals(GameEnum.DURAK))
			textPaint.setAlpha(255);
		// Icons are width/5 wide with gaps of width/30. For width 720 their left edges are 36,
		// 204, 372 and 540, and all have their top at 14h.
		Game.getCanvas(canvas).drawBitmap(pics.get(DURAK), width/20 + width/5 + width/30, captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14, textPaint);
		textPaint.setAlpha(96);
		if(selectedGameEnum.equals(GameEnum.CHESTS))
			textPaint.setAlpha(255);
		Game.getCanvas(canvas).drawBitmap(pics.get(CHESTS), width/20 + width*2/5 + width/15, captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14, textPaint);
		textPaint.setAlpha(96);
		if(selectedGameEnum.equals(GameEnum.KING))
			textPaint.setAlpha(255);
		Game.getCanvas(canvas).drawBitmap(pics.get(KING), width/20 + width*3/5 + width/10, captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14, textPaint);
		// Back to opaque so that later text and lines are not dimmed.
		textPaint.setAlpha(255);
		
		Bitmap singleLifeButton = pics.get(BUTTON);
		if(pressedButton.equals(ShopEnum.LIFES_SINGLE))
			singleLifeButton = pics.get(BUTTON_PRESSED);		
		
		// Defaults are the pyramid SKU and the all-lives price. Each of the four game branches
		// replaces both, so the defaults only remain if selectedGameEnum is some other value.
		String gameString = CardelloBilling.SKU_UNLIMITED_PYRAMID_LIFES;
		String gamePrice = ((ShopActivity)main.getContext()).cardelloBilling.getPriceFor(CardelloBilling.SKU_UNLIMITED_ALL_LIFES) + " " + context.getResources().getString(R.string.rubles);
		if(selectedGameEnum.equals(GameEnum.PYRAMID))
		{
			gameString = CardelloBilling.SKU_UNLIMITED_PYRAMID_LIFES;
			gamePrice = ((ShopActivity)main.getContext()).cardelloBilling.getPriceFor(CardelloBilling.SKU_UNLIMITED_PYRAMID_LIFES) + " " + context.getResources().getString(R.string.rubles);
		}
		else if(selectedGameEnum.equals(GameEnum.DURAK))
		{
			gameString = CardelloBilling.SKU_UNLIMITED_DURAK_LIFES;
			gamePrice = ((ShopActivity)main.getContext()).cardelloBilling.getPriceFor(CardelloBilling.SKU_UNLIMITED_DURAK_LIFES) + " " + context.getResources().getString(R.string.rubles);
		}
		else if(selectedGameEnum.equals(GameEnum.CHESTS))
		{
			gameString = CardelloBilling.SKU_UNLIMITED_CHESTS_LIFES;
			gamePrice = ((ShopActivity)main.getContext()).cardelloBilling.getPriceFor(CardelloBilling.SKU_UNLIMITED_CHESTS_LIFES) + " " + context.getResources().getString(R.string.rubles);
		}
		else if(selectedGameEnum.equals(GameEnum.KING))
		{
			gameString = CardelloBilling.SKU_UNLIMITED_KING_LIFES;
			gamePrice = ((ShopActivity)main.getContext()).cardelloBilling.getPriceFor(CardelloBilling.SKU_UNLIMITED_KING_LIFES) + " " + context.getResources().getString(R.string.rubles);
		}
		// The single-game button is hidden when all-lives or the selected game's own SKU is owned.
		// Its top edge is at 12.5h rather than centred on a row, and its price is placed at the
		// button's vertical middle.
		if(!showBuyButtonFlags.containsKey(CardelloBilling.SKU_UNLIMITED_ALL_LIFES) && !showBuyButtonFlags.containsKey(gameString))
		{
			Game.getCanvas(canvas).drawBitmap(singleLifeButton, width - width/10 - width/40 - pics.get(BUTTON).getWidth()/2,
											   captionHeight*2 + StringUtilities.getTextHeight(removeAdStringPost, textPaint)*12.5f, textPaint);
			Game.getCanvas(canvas).drawText(gamePrice, width - width/10 - width/40 - textPaint.measureText(gamePrice)/2,
											   captionHeight*2 + StringUtilities.getTextHeight(removeAdStringPost, textPaint)*12.5f +
											   singleLifeButton.getHeight()/2 + StringUtilities.getTextHeight(gamePrice, textPaint)/2, textPaint);
		}
		
		//All unlimited lifes
		Game.getCanvas(canvas).drawLine(0, captionHeight*2 + width/5 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.5f, width, captionHeight*2 +
				width/5 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.5f, textPaint);
		
		// The all-lives block starts below the icons, so width/5 (the icon height) is added to
		// every y from here on: separator at 14.5h, texts at 16.5h and 18h.
		Game.getCanvas(canvas).drawText(unlimitedLifesForPreString, width/20, captionHeight*2 + width/5 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*16.5f,
				textPaint);
		
		Game.getCanvas(canvas).drawText(unlimitedLifesAllString, width/20, captionHeight*2 + width/5 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*18,
				textPaint);
		
		// yOffset takes 18h at the normal size. The size then drops to width/21 for the small
		// note, which adds 1.5 small heights. The note is centred over the span from width/20 to
		// width - width/5, left of the button column.
		yOffset = 18.0f*StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint);
		StringUtilities.setTextSize(textPaint, width/21);
		yOffset += StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*3f/2f;
		Game.getCanvas(canvas).drawText(unlimitedLifesAllAddString, width/20 + (width - width/20 - width/5)/2 - textPaint.measureText(unlimitedLifesAllAddString)/2,
				captionHeight*2 + width/5 + yOffset, textPaint);
		// Restoring width/17 is required, because the remaining rows and all of tapOnScreen
		// measure h with textPaint at this size.
		StringUtilities.setTextSize(textPaint, width/17);
		
		Bitmap allLifeButton = pics.get(BUTTON);
		if(pressedButton.equals(ShopEnum.LIFES_ALL))
			allLifeButton = pics.get(BUTTON_PRESSED);
		// Hidden once all-lives is owned. The top simplifies to the midpoint between the
		// separators at 14.5h and yOffset + 0.5h, plus 0.25h, minus a quarter button height. The
		// price baseline is a quarter button height plus half a text height below that
		// midpoint-plus-0.25h point.
		if(!showBuyButtonFlags.containsKey(CardelloBilling.SKU_UNLIMITED_ALL_LIFES))
		{
			Game.getCanvas(canvas).drawBitmap(allLifeButton, width - width/10 - width/40 - pics.get(BUTTON).getWidth()/2,
											  (captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*0.5f -
											  (captionHeight*2 + width/5 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.5f))/2 + (captionHeight*2 + width/5) +
											  StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.75f - pics.get(BUTTON).getHeight()/4, textPaint);
			price = ((ShopActivity)main.getContext()).cardelloBilling.getPriceFor(CardelloBilling.SKU_UNLIMITED_ALL_LIFES) + " " + context.getResources().getString(R.string.rubles);
			Game.getCanvas(canvas).drawText(price, width - width/10 - width/40 - textPaint.measureText(price)/2,
											  (captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*0.5f -
											  (captionHeight*2 + width/5 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.5f))/2 + (captionHeight*2 + width/5) +
											  StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.75f + pics.get(BUTTON).getHeight()/4 +
											  StringUtilities.getTextHeight(price, textPaint)/2, textPaint);
		}
		
		//Three-rule game description
		Game.getCanvas(canvas).drawLine(0, captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*0.5f, width, captionHeight*2 +
				width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*0.5f, textPaint);
		Game.getCanvas(canvas).drawText(uncoinThreeString, width/20, captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*2.5f,
				textPaint);
		Game.getCanvas(canvas).drawText(uncoinThreeString1, width/10, captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*4,
										textPaint);
		Game.getCanvas(canvas).drawText(uncoinThreeString2, width/10, captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*5.5f,
										textPaint);
		Game.getCanvas(canvas).drawText(uncoinThreeString3, width/10, captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*7,
										textPaint);
		Game.getCanvas(canvas).drawText(uncoinThreeString4, width/20, captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*8.5f,
										textPaint);
		// The coin icon follows the last line plus a space and is centred on yOffset + 8h.
		Game.getCanvas(canvas).drawBitmap(pics.get(COINS), textPaint.measureText(uncoinThreeString4 + " ")+width/20, captionHeight*2 + width/5 + yOffset 
				+ StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*8 - pics.get(COINS).getHeight()/2, textPaint);
		
		//Three-rule game
		Bitmap threeRulesButton = pics.get(BUTTON);
		if(pressedButton.equals(ShopEnum.THREE_RULES))
			threeRulesButton = pics.get(BUTTON_PRESSED);		
		// Hidden once that SKU is owned; the button is centred on yOffset + 5h, level with the
		// middle of the description.
		if(!showBuyButtonFlags.containsKey(CardelloBilling.SKU_PERMANENT_DURAK_TRIPLE))
		{
			Game.getCanvas(canvas).drawBitmap(threeRulesButton, width - width/10 - width/40 - pics.get(BUTTON).getWidth()/2,
											   captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*5 - pics.get(BUTTON).getHeight()/2, textPaint);
			price = ((ShopActivity)main.getContext()).cardelloBilling.getPriceFor(CardelloBilling.SKU_PERMANENT_DURAK_TRIPLE) + " " + context.getResources().getString(R.string.rubles);
			Game.getCanvas(canvas).drawText(price, width - width/10 - width/40 - textPaint.measureText(price)/2,
											   captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*5 + StringUtilities.getTextHeight(price, textPaint)/2, textPaint);
		}
		
		// Closing separator under the three-rule block, at yOffset + 9.5h.
		Game.getCanvas(canvas).drawLine(0, captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*9.5f, width, captionHeight*2 +
				width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*9.5f, textPaint);
		
		// Draw order sets the stacking: the instruction dialog goes over the shop, the curtain
		// over both, and the Shop's exitLoader last, on top.
		if(drawInstruction)
			dialogLongTextSubDrawer.drawDialog(Game.getCanvas(canvas), context.getResources().getString(R.string.congratulations_caption));
		
		if(darkCurtain)
		{
			Paint darkCurtainPaint = new Paint();
			darkCurtainPaint.setColor(Color.BLACK);
			darkCurtainPaint.setAlpha(200);
			Game.getCanvas(canvas).drawRect(0, 0, width, height, darkCurtainPaint);
		}
		
		((Shop)main).exitLoader.draw(canvas);
	}

	/**
	 * Handles the DOWN, MOVE and UP phases of a touch. Its hit bands repeat realDraw's y
	 * arithmetic, using captionHeight, yOffset and unlimitedLifesForPreString from the last draw,
	 * so the two methods must change together. DOWN only marks a button as pressed or picks a
	 * game, MOVE cancels a press, and UP starts a purchase.
	 */
	public void tapOnScreen(TapEnum tap, MotionEvent event) {
		
		if(tap.equals(TapEnum.DOWN))
		{
			// While the instruction dialog is shown, presses go to it and the shop ignores them.
			if(drawInstruction)
				dialogLongTextSubDrawer.tapDownOnScreen(event);
			else
			{
				//Game icons, except where they overlap the single-life button
				if(event.getY() > captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14 &&
				   event.getY() < captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14 + width/5 &&
				   !(event.getY() > captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*12.5f &&
				    event.getY() < captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*12.5f + pics.get(BUTTON).getHeight()) )
				{
					// Column boundaries sit in the middle of the gaps between icons, at width/20 +
					// k*(width/5 + width/30) - width/60 for k = 1 to 3. For width 720 these are
					// 192, 360 and 528.
					if(event.getX() <= width/20 + width/5 + width/60)
					{
						((Shop)main).soundPleer.play(SoundEnum.SMALL_BUTTON);
						// Choosing a game plays a click and only changes which single-game SKU is
						// offered; it starts no purchase.
						this.selectedGameEnum = GameEnum.PYRAMID;
					}
					else if(event.getX() > width/20 + width/5 + width/60 && event.getX() <= width/20 + width*2/5 + width/30 + width/60)
					{
						((Shop)main).soundPleer.play(SoundEnum.SMALL_BUTTON);
						this.selectedGameEnum = GameEnum.DURAK;
					}
					else if(event.getX() > width/20 + width*2/5 + width/30 + width/60 && event.getX() <= width/20 + width*3/5 + width*2/30 + width/60 )
					{
						((Shop)main).soundPleer.play(SoundEnum.SMALL_BUTTON);
						this.selectedGameEnum = GameEnum.CHESTS;
					}	
					else if(event.getX() >  width/20 + width*3/5 + width*2/30 + width/60)
					{
						((Shop)main).soundPleer.play(SoundEnum.SMALL_BUTTON);
						this.selectedGameEnum = GameEnum.KING;
					}		
				}
				else if(event.getX() > width - width/10 - width/40 - pics.get(BUTTON).getWidth()/2)
				{
					// In the button column the press is matched by y against bands one button
					// height tall, starting at 2h, 5.5h, 8.5h and 12.5h, then the two lower bands
					// built from width/5 and yOffset. A press that matches no band leaves
					// pressedButton unchanged.
					if(event.getY() > captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*2 && event.getY() < captionHeight*2 +
							 StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*2 + pics.get(BUTTON).getHeight())
					{
						this.pressedButton = ShopEnum.AD_REMOVE;
					}
					else if(event.getY() > captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*5.5f && event.getY() < captionHeight*2 +
						   StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*5.5f + pics.get(BUTTON).getHeight())
					{
						this.pressedButton = ShopEnum.MONEY;
					}
					else if(event.getY() > captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*8.5f && event.getY() < captionHeight*2 +
							StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*8.5f + pics.get(BUTTON).getHeight())
					{
						this.pressedButton = ShopEnum.COINS;
					}
					else if(event.getY() > captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*12.5f && event.getY() < captionHeight*2 +
							StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*12.5f + pics.get(BUTTON).getHeight())
					{
						this.pressedButton = ShopEnum.LIFES_SINGLE;
					}
					else if(event.getY() > (captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*0.5f -
							  (captionHeight*2 + width/5 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.5f))/2 + (captionHeight*2 + width/5) +
							   StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.75f && event.getY() < (captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*0.5f -
							  (captionHeight*2 + width/5 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.5f))/2 + (captionHeight*2 + width/5) +
							   StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.75f + pics.get(BUTTON).getHeight())
					{
						this.pressedButton = ShopEnum.LIFES_ALL;
					}
					else if(event.getY() > captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*5 && event.getY() < captionHeight*2 +
							width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*5 + pics.get(BUTTON).getHeight())
					{
						this.pressedButton = ShopEnum.THREE_RULES;
					}
				}					
			}
				
		}
		else if(tap.equals(TapEnum.MOVE))
		{	
			// MOVE never switches to another button. It cancels the press if the finger goes left
			// of the button column, or if it leaves the pressed button's y band.
			if(!pressedButton.equals(ShopEnum.NONE))
			{
				// After this reset, every later check sees NONE and does nothing.
				if(event.getX() < width - width/10 - width/40 - pics.get(BUTTON).getWidth()/2)
					this.pressedButton = ShopEnum.NONE;
				if(pressedButton.equals(ShopEnum.AD_REMOVE))
				{
					if(event.getY() < captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*2)
						this.pressedButton = ShopEnum.NONE;
					else if(event.getY() > captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*2 +
					   pics.get(BUTTON).getHeight())
						this.pressedButton = ShopEnum.NONE;
				}
				if(pressedButton.equals(ShopEnum.MONEY))
				{
					if(event.getY() < captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*5.5f)
						this.pressedButton = ShopEnum.NONE;
					else if(event.getY() > captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*5.5f +
					   pics.get(BUTTON).getHeight())
						this.pressedButton = ShopEnum.NONE;
				}
				if(pressedButton.equals(ShopEnum.COINS))
				{
					if(event.getY() < captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*8.5f)
						this.pressedButton = ShopEnum.NONE;
					else if(event.getY() > captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*8.5f + pics.get(BUTTON).getHeight())
						this.pressedButton = ShopEnum.NONE;
				}
				if(pressedButton.equals(ShopEnum.LIFES_SINGLE))
				{
					if(event.getY() < captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*12.5f)
						this.pressedButton = ShopEnum.NONE;
					else if(event.getY() > captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*12.5f + pics.get(BUTTON).getHeight())
						this.pressedButton = ShopEnum.NONE;
				}
				if(pressedButton.equals(ShopEnum.LIFES_ALL))
				{
					if(event.getY() < (captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*0.5f -
							  (captionHeight*2 + width/5 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.5f))/2 + (captionHeight*2 + width/5) +
							StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.75f)
						this.pressedButton = ShopEnum.NONE;
					else if(event.getY() > (captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*0.5f -
							  (captionHeight*2 + width/5 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.5f))/2 + (captionHeight*2 + width/5) +
							StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.75f + pics.get(BUTTON).getHeight())
						this.pressedButton = ShopEnum.NONE;
				}
				if(pressedButton.equals(ShopEnum.THREE_RULES))
				{
					if(event.getY() < captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*5)
						this.pressedButton = ShopEnum.NONE;
					else if(event.getY() > captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*5 +
				    pics.get(BUTTON).getHeight())
						this.pressedButton = ShopEnum.NONE;
				}
			}
		}
		else if(tap.equals(TapEnum.UP))
		{
			// UP clears the highlight, then picks the item from the release point's y band; the
			// release's x is not tested in this branch.
			if(drawInstruction)
				dialogLongTextSubDrawer.tapOnScreen(event);
			else
			{
				if(!pressedButton.equals(ShopEnum.NONE))
					pressedButton = ShopEnum.NONE;
				if(event.getY() > captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*2 &&
						   event.getY() < captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*2 + pics.get(BUTTON).getHeight())
					{
						// A purchase runs only when the item is not marked owned in
						// showBuyButtonFlags and darkCurtain is false. darkCurtain is raised
						// before buy is called, so a later release cannot start a second purchase.
						if(!showBuyButtonFlags.containsKey(CardelloBilling.SKU_AD_FREE) && !showBuyButtonFlags.containsKey(CardelloBilling.SKU_UNLIMITED_ALL_LIFES) && !darkCurtain)
						{
							this.darkCurtain = true;
							((ShopActivity)main.getContext()).buy(CardelloBilling.SKU_AD_FREE);
						}
					}
					else if(event.getY() > captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*5.5f &&
						   event.getY() < captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*5.5f + pics.get(BUTTON).getHeight())
					{
						// Money and coins are guarded only by darkCurtain, with no owned check.
						if(!darkCurtain)
						{
							this.darkCurtain = true;
							((ShopActivity)main.getContext()).buy(CardelloBilling.SKU_MONEY_5K);
						}
					}
					else if(event.getY() > captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*8.5f &&
							event.getY() < captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*8.5f + pics.get(BUTTON).getHeight())
					{
						if(!darkCurtain)
						{
							this.darkCurtain = true;
							((ShopActivity)main.getContext()).buy(CardelloBilling.SKU_COINS_25);
						}
					}
					else if(event.getY() > captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*12.5f &&
							event.getY() < captionHeight*2 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*12.5f + pics.get(BUTTON).getHeight())
					{
						// This band buys the SKU of the currently selected game. Each branch also
						// checks the all-lives SKU, matching realDraw, which hides this button
						// when all-lives is owned.
						if(selectedGameEnum.equals(GameEnum.PYRAMID))
						{
							if(!showBuyButtonFlags.containsKey(CardelloBilling.SKU_UNLIMITED_ALL_LIFES) && 
							   !showBuyButtonFlags.containsKey(CardelloBilling.SKU_UNLIMITED_PYRAMID_LIFES) && !darkCurtain)
							{
								this.darkCurtain = true;
								((ShopActivity)main.getContext()).buy(CardelloBilling.SKU_UNLIMITED_PYRAMID_LIFES);
							}
						}
						else if(selectedGameEnum.equals(GameEnum.DURAK))
						{
							if(!showBuyButtonFlags.containsKey(CardelloBilling.SKU_UNLIMITED_ALL_LIFES) && 
							   !showBuyButtonFlags.containsKey(CardelloBilling.SKU_UNLIMITED_DURAK_LIFES) && !darkCurtain)
							{
								this.darkCurtain = true;
								((ShopActivity)main.getContext()).buy(CardelloBilling.SKU_UNLIMITED_DURAK_LIFES);
							}
						}
						else if(selectedGameEnum.equals(GameEnum.CHESTS))
						{
							if(!showBuyButtonFlags.containsKey(CardelloBilling.SKU_UNLIMITED_ALL_LIFES) && 
							   !showBuyButtonFlags.containsKey(CardelloBilling.SKU_UNLIMITED_CHESTS_LIFES) && !darkCurtain)
							{
								this.darkCurtain = true;
								((ShopActivity)main.getContext()).buy(CardelloBilling.SKU_UNLIMITED_CHESTS_LIFES);
							}
						}
						else if(selectedGameEnum.equals(GameEnum.KING))
						{
							if(!showBuyButtonFlags.containsKey(CardelloBilling.SKU_UNLIMITED_ALL_LIFES) && 
									   !showBuyButtonFlags.containsKey(CardelloBilling.SKU_UNLIMITED_KING_LIFES) && !darkCurtain)
							{
								this.darkCurtain = true;
								((ShopActivity)main.getContext()).buy(CardelloBilling.SKU_UNLIMITED_KING_LIFES);
							}
						}
					}
					else if(event.getY() > (captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*0.5f -
							  (captionHeight*2 + width/5 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.5f))/2 + (captionHeight*2 + width/5) +
							StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.75f && event.getY() < (captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*0.5f -
							  (captionHeight*2 + width/5 + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.5f))/2 + (captionHeight*2 + width/5) +
							StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*14.75f + pics.get(BUTTON).getHeight())
					{
						if(!showBuyButtonFlags.containsKey(CardelloBilling.SKU_UNLIMITED_ALL_LIFES) && !darkCurtain)
						{
							this.darkCurtain = true;
							((ShopActivity)main.getContext()).buy(CardelloBilling.SKU_UNLIMITED_ALL_LIFES);
						}
					}
					else if(event.getY() > captionHeight*2 + width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*5 && event.getY() < captionHeight*2 +
							width/5 + yOffset + StringUtilities.getTextHeight(unlimitedLifesForPreString, textPaint)*5 + pics.get(BUTTON).getHeight())
					{
						if(!showBuyButtonFlags.containsKey(CardelloBilling.SKU_PERMANENT_DURAK_TRIPLE) && !darkCurtain)
						{
							this.darkCurtain = true;
							((ShopActivity)main.getContext()).buy(CardelloBilling.SKU_PERMANENT_DURAK_TRIPLE);
						}
					}
			}
		}
	}

	/**
	 * Fills pics with sizes the layout depends on: buttons are width/5 by width/10 and game icons
	 * width/5 squares, so for width 720 they are 144x72 and 144x144.
	 */
	@Override
	public void loadBitmaps() {

		// The background is decoded at full size only to read its dimensions. loadAndRescale is
		// then asked for a copy whose width is height/7, with the aspect ratio kept. Example:
		// height 1280 and a 364x300 source give ratio 0.5 and a 182x150 bitmap.
		Bitmap mmForSize = BitmapFactory.decodeResource(context.getResources(), R.drawable.mm_shop);
		float mmScaleRatio = (float)(height/7)/(float)mmForSize.getWidth();
		
		pics.put(BG_PICT, loadAndRescale(R.drawable.mm_shop,
									     Math.round((float)(mmForSize.getWidth())*mmScaleRatio),
						                 Math.round((float)(mmForSize.getHeight())*mmScaleRatio)).getBitmap());
		
		pics.put(BUTTON, loadAndRescale(R.drawable.btn_green_nrm, width/5, width/10).getBitmap());
		pics.put(BUTTON_PRESSED, loadAndRescale(R.drawable.btn_green_prs, width/5, width/10).getBitmap());
		pics.put(PYRAMID, loadAndRescale(R.drawable.game_pyramide, width/5, width/5).getBitmap());
		pics.put(DURAK, loadAndRescale(R.drawable.game_durak, width/5, width/5).getBitmap());
		pics.put(CHESTS, loadAndRescale(R.drawable.game_chests, width/5, width/5).getBitmap());
		pics.put(KING, loadAndRescale(R.drawable.game_king, width/5, width/5).getBitmap());
		pics.put(MONEY, loadAndRescale(R.drawable.coins, width/15, width/15).getBitmap());
		pics.put(COINS, loadAndRescale(R.drawable.coin_durak, width/10, width/10).getBitmap());
	}

	@Override
	public void updateMoney() {

	}

	
	/**
	 * Calls kill_me on the instruction sub-drawer, the only sub-drawer this class creates, after
	 * logging at error level under the cardello tag.
	 */
	@Override
	public void specificRecycle(){
		Log.e("cardello", "Kill DialogLong");
		this.dialogLongTextSubDrawer.kill_me();
	}

	/**
	 * Replaces the map with a new one on each call, adding a key only for each billing flag that
	 * is true, so a flag that turns false loses its key at the next call. It must run before
	 * realDraw or tapOnScreen, which both dereference the map.
	 */
	public void generateShowButtonsFlags() {
		showBuyButtonFlags = new HashMap<String, Boolean>();
		
		if(((ShopActivity)main.getContext()).cardelloBilling.adFreeBool)
			showBuyButtonFlags.put(CardelloBilling.SKU_AD_FREE, true);
		if(((ShopActivity)main.getContext()).cardelloBilling.unlimPyramidLifesBool)
			showBuyButtonFlags.put(CardelloBilling.SKU_UNLIMITED_PYRAMID_LIFES, true);
		if(((ShopActivity)main.getContext()).cardelloBilling.unlimDurakLifesBool)
			showBuyButtonFlags.put(CardelloBilling.SKU_UNLIMITED_DURAK_LIFES, true);
		if(((ShopActivity)main.getContext()).cardelloBilling.unlimChestsLifesBool)
			showBuyButtonFlags.put(CardelloBilling.SKU_UNLIMITED_CHESTS_LIFES, true);
		if(((ShopActivity)main.getContext()).cardelloBilling.unlimKingLifesBool)
			showBuyButtonFlags.put(CardelloBilling.SKU_UNLIMITED_KING_LIFES, true);
		if(((ShopActivity)main.getContext()).cardelloBilling.unlimAllLifesBool)
			showBuyButtonFlags.put(CardelloBilling.SKU_UNLIMITED_ALL_LIFES, true);
		if(((ShopActivity)main.getContext()).cardelloBilling.permanentDurakTripleBool)
			showBuyButtonFlags.put(CardelloBilling.SKU_PERMANENT_DURAK_TRIPLE, true);
		
	}
	
	/**
	 * Names the buy button currently held down; NONE means no press is active.
	 */
	public enum ShopEnum{AD_REMOVE, MONEY, COINS, LIFES_SINGLE, LIFES_ALL, THREE_RULES, NONE};
	
}
