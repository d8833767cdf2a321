package com.zalrarex.android.cards_house.graphics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.DurakGameActivity;
import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.controllers.InputController;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.DurakStatistics;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.StringUtilities;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.durak.CoordinatesBox;
import com.zalrarex.android.cards_house.durak.DurakGame;
import com.zalrarex.android.cards_house.durak.Rules;
import com.zalrarex.android.cards_house.lottery.LotteryDrawer;
import com.zalrarex.android.cards_house.media.SoundPleer;
import com.zalrarex.android.cards_house.players.Dumb;
import com.zalrarex.android.cards_house.players.Gamer;
import com.zalrarex.android.cards_house.players.Player;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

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

	public static String ATTACK_SIGN = "attack_sign";
	public static String REV_ATTACK_SIGN = "rev_attack_sign"; //для зеркального отражения
	public static String DEFENCE_SIGN = "defence_sign";

	public static String RANDOM_CIRCLE = "random_circle";
	public static String RANDOM_ARROW = "random_arrow";

	public static String GREEN_BUTTON = "green_button";
	public static String GREEN_BUTTON_PRS = "green_button_prs";  //при нажатии
	public static String RED_BUTTON = "red_button";
	public static String RED_BUTTON_PRS = "red_button_prs";  //при нажатии

	public static String SHOP_ICON = "shop_icon_pict";
	public static String SHOP_ICON_INV = "shop_icon_inv_pict";

	public static String LOTTERY = "lottery";
	public static String SCROLL = "scroll";
	public static String COIN = "coin";

	public static String MODE_BUTTON = "mode_button";
	public static String MODE_BUTTON_GREEN = "mode_button_green";
	/** Prefix of the small rule icons shown while dealing; the rule name follows. */
	public static String MODE = "mode_";
	/** Prefix of the rule icons of the lose strip; the rule name follows. */
	public static String LOSE_MODE = "lose_mode_";
	/** Prefix of the opponents' portraits; the inner brain name follows. */
	public static String PORTRAIT = "portrait_";

	public Context context;
	public DurakGame game;
	public DbLink dbLink;
	public CardSubDrawer cardSubDrawer;
	public BgSubDrawer bgSubDrawer;
	public MoneySubDrawer moneySubDrawer;
	public LightRaysSubDrawer lightRaysSubDrawer;
	public HashMap<String, Bitmap> pics = new HashMap<String, Bitmap>();
	public Typeface font;
	public int width, height;
	public volatile boolean stopDrawing;
	public ArenaEnum bg;
	public volatile boolean showInstruction, showDarkCurtain, thisIsStartInstruction, drawGameDialog;
	public DurakInstruction dialogLongTextSubDrawer;
	public DurakGameDialog durakGameDialog;
	public LoseChoiceEnum loseChoice = LoseChoiceEnum.NONE;
	public String choosedLoseRule;
	public List<Integer> cardSizes;
	public boolean hasLeftArrow, hasRightArrow;
	/** How far the strip of rules on the results table is scrolled, in pixels. */
	public int loseRulesCursor = 0;
	public boolean greenButtonPressed, redButtonPressed;
	public boolean loserCaption;
	public long whosFirstStartMoment;
	public boolean axe_sign_flag;
	public BitmapDrawable axe_sign;
	public boolean thisIsPoker;

	/** The cards selected in the hand, shared with the InputController. */
	public List<CardCoordinate> takedCards = new ArrayList<CardCoordinate>();
	/** Table cards that pulse, the winners of the high-card draw. */
	public List<CardCoordinate> beatsCards = new CopyOnWriteArrayList<CardCoordinate>();
	public boolean drawGamerCards = true;
	public boolean deckBeats = false;
	public boolean showRuffs = false;

	/** The trump card turned sideways under the deck, and where it lies. */
	public Bitmap ruffCardBitmap;
	public Coords ruffCardCoords;
	/** Under double_ruff, where each player's trump suit is marked above the deck. */
	public HashMap<Player, Coords> playersRuffsCoords;

	public boolean drawRandomArrow;
	public boolean randomArrowBlinks = false;
	public long startRandomArrowBlinksMoment;
	public long temporaryStartRandomMoment;
	public int oldAngle = 0;
	/**
	 * Spin length of the random arrow in ms. 0 means not chosen yet.
	 */
	public int timeDeltaEq;
	public long startDrawRandomArrow;

	public Drawer(Context context, DurakGame game, String arena, List<DirtyCoord> dirtys, SoundPleer soundPleer) {
		this.context = context;
		this.game = game;
		CoordinatesBox coordsBox = game.getCoordsBox();
		width = coordsBox.width;
		height = coordsBox.height;
		dbLink = game.getDbLink();

		CardSubDrawer.DeckContentEnum deckContentEnum = CardSubDrawer.DeckContentEnum.NORMAL;
		if (game.getRule(Rules.BIG)) {
			deckContentEnum = CardSubDrawer.DeckContentEnum.BIG;
		} else if (game.getRule(Rules.FULL_DECK)) {
			deckContentEnum = CardSubDrawer.DeckContentEnum.FULL_DECK;
		}
		// A random unlocked shirt is picked, as in the other drawers. The card is scaled to the same
		// share of the height that the CoordinatesBox uses, so both agree on the card size.
		List<ShirtEnum> shirts = dbLink.getUnlockedShirts();
		cardSubDrawer = new CardSubDrawer(context, width, height, deckContentEnum, (float) coordsBox.CARD_SCALE_RATIO,
				CardSubDrawer.ScaleDimensionEnum.HEIGHT, shirts.get(new Random().nextInt(shirts.size())));

		// Nobody else gives the CoordinatesBox its sizes, and dealing in the game constructor
		// already needs the deck coordinates and the hand line.
		Bitmap card = BitmapFactory.decodeResource(context.getResources(), R.drawable.blank_card);
		Bitmap letter = BitmapFactory.decodeResource(context.getResources(), R.drawable.reda8bit);
		Bitmap suit = BitmapFactory.decodeResource(context.getResources(), R.drawable.hearts8bit);
		coordsBox.setSizes(card, letter, suit);
		card.recycle();
		letter.recycle();
		suit.recycle();

		cardSizes = coordsBox.getCardSizes();
		if (game.getRulesList() != null && game.getRulesList().size() > 0) {
			coordsBox.calculateModes(game.getRulesList());
		}

		font = Typeface.create(Typeface.createFromAsset(context.getAssets(), "cardhouser.ttf"), Typeface.NORMAL);

		// Without an arena (the first game of a series) a random unlocked one is picked; a new game
		// of the series keeps the table it had.
		if (arena == null) {
			List<ArenaEnum> arenas = dbLink.getUnlockedArenas();
			bg = arenas.get(new Random().nextInt(arenas.size()));
		} else {
			bg = translateArena(arena);
		}
		bgSubDrawer = new BgSubDrawer(context, width, height, bg, cardSizes.get(0) * 2, dirtys);

		loadBitmaps();

		moneySubDrawer = new MoneySubDrawer(context, width, height, Math.round(cardSizes.get(0) * 0.5f));
		lightRaysSubDrawer = new LightRaysSubDrawer(System.currentTimeMillis(), width, height);

		// Both are used inside the game constructor, right after this one returns.
		durakGameDialog = new DurakGameDialog(context, width, height, soundPleer, dbLink);

		List<String> instructionStrings = new ArrayList<String>();
		instructionStrings.add(context.getString(R.string.durak_instruction_attack_0));
		instructionStrings.add(context.getString(R.string.durak_instruction_defence_0));
		dialogLongTextSubDrawer = new DurakInstruction(context, width, height, instructionStrings, soundPleer);

		loseChoice = LoseChoiceEnum.NONE;
	}

	public void loadBitmaps() {
		int cardW = cardSizes.get(0);
		int cardH = cardSizes.get(1);

		pics.put(ATTACK_SIGN, loadAndRescale(R.drawable.action_attack, cardW, cardW, context).getBitmap());
		// A horizontally mirrored copy of the attack sign, for the right side of the gamer's row.
		Matrix m = new Matrix();
		m.preScale(-1, 1);
		Bitmap attackSign = pics.get(ATTACK_SIGN);
		pics.put(REV_ATTACK_SIGN, Bitmap.createBitmap(attackSign, 0, 0, attackSign.getWidth(), attackSign.getHeight(), m, true));
		pics.put(DEFENCE_SIGN, loadAndRescale(R.drawable.action_defence, cardW, cardW, context).getBitmap());

		axe_sign = loadAndRescale(R.drawable.bito, cardW * 3 / 4, cardH * 3 / 4, context);

		pics.put(RANDOM_CIRCLE, loadAndRescale(R.drawable.rotated_arrow_circle,
				Math.round(cardH * 1.25f), Math.round(cardH * 1.25f), context).getBitmap());
		pics.put(RANDOM_ARROW, loadAndRescale(R.drawable.rotated_arrow,
				Math.round(cardH * 0.5f), Math.round(cardH * 2f), context).getBitmap());

		pics.put(GREEN_BUTTON, loadAndRescale(R.drawable.btn_green_nrm, width * 7 / 15, cardW, context).getBitmap());
		pics.put(GREEN_BUTTON_PRS, loadAndRescale(R.drawable.btn_green_prs, width * 7 / 15, cardW, context).getBitmap());
		pics.put(RED_BUTTON, loadAndRescale(R.drawable.btn_red_nrm, width * 4 / 15, cardW, context).getBitmap());
		pics.put(RED_BUTTON_PRS, loadAndRescale(R.drawable.btn_red_prs, width * 4 / 15, cardW, context).getBitmap());

		pics.put(SHOP_ICON, loadAndRescale(R.drawable.mm_shop, width * 3 / 22, width * 3 / 22, context).getBitmap());
		pics.put(SHOP_ICON_INV, loadAndRescale(R.drawable.mm_shop_inv, width * 3 / 22, width * 3 / 22, context).getBitmap());
		pics.put(LOTTERY, loadAndRescale(R.drawable.lottery, width * 9 / 10, height * 9 / 40, context).getBitmap());
		pics.put(COIN, loadAndRescale(R.drawable.coin_durak, width / 10, width / 10, context).getBitmap());

		// The scroll keeps its aspect and is as wide as a card.
		Bitmap scrollForSize = BitmapFactory.decodeResource(context.getResources(), R.drawable.scroll);
		float scrollScaleRatio = (cardW * 1.0f) / scrollForSize.getWidth();
		pics.put(SCROLL, loadAndRescale(R.drawable.scroll, Math.round(scrollForSize.getWidth() * scrollScaleRatio),
				Math.round(scrollForSize.getHeight() * scrollScaleRatio), context).getBitmap());
		scrollForSize.recycle();

		// Rule icons: half a card height while dealing (the CoordinatesBox steps them that far
		// apart), and four fifths of one strip step on the results table.
		int loseModeSize = cardH * 4 / 5;
		pics.put(MODE_BUTTON, loadAndRescale(R.drawable.mode_button, loseModeSize, loseModeSize, context).getBitmap());
		pics.put(MODE_BUTTON_GREEN, loadAndRescale(R.drawable.mode_button_green, loseModeSize, loseModeSize, context).getBitmap());
		if (game.getRulesList() != null) {
			for (String rule : game.getRulesList()) {
				int modeRes = getModeRes(rule);
				if (modeRes != 0 && !pics.containsKey(MODE + rule)) {
					pics.put(MODE + rule, loadAndRescale(modeRes, cardH / 2, cardH / 2, context).getBitmap());
					pics.put(LOSE_MODE + rule, loadAndRescale(modeRes, loseModeSize, loseModeSize, context).getBitmap());
				}
			}
		}

		// A portrait fills the height of the name strip, left of the name.
		int portraitSize = game.getCoordsBox().opponentsNameIndent + game.getCoordsBox().SMALL_INDENT * 3;
		for (Player opponent : game.getPlayersWheel().getOpponents()) {
			Comphead.CompheadBrainEnum brainEnum = ((Dumb) opponent).getBrainEnum();
			pics.put(PORTRAIT + Comphead.translateToInnerName(brainEnum), loadAndRescale(LotteryDrawer.getPictByString(Comphead.translateBrain(brainEnum)),
					portraitSize, portraitSize, context).getBitmap());
		}
	}

	/**
	 * The icon of a rule, or 0 for a name without one.
	 */
	public static int getModeRes(String rule) {
		return rule.equals(Rules.FULL_DECK) ? R.drawable.mode_full_deck :
				rule.equals(Rules.CHIPPING) ? R.drawable.mode_chipping :
				rule.equals(Rules.DOUBLE) ? R.drawable.mode_doublen :
				rule.equals(Rules.BIG) ? R.drawable.mode_big :
				rule.equals(Rules.RUFF) ? R.drawable.mode_ruff :
				rule.equals(Rules.ACE_NOT_RUFF) ? R.drawable.mode_ace_not_ruff :
				rule.equals(Rules.SIX_BEATS_ACE) ? R.drawable.mode_six_beats_ace :
				rule.equals(Rules.NO_SUIT) ? R.drawable.mode_no_suit :
				rule.equals(Rules.DOUBLE_RUFF) ? R.drawable.mode_double_ruff :
				rule.equals(Rules.JAPANESE) ? R.drawable.mode_japanese :
				rule.equals(Rules.JAPANESE_RUFF) ? R.drawable.mode_japanese_ruff :
				rule.equals(Rules.TEETER) ? R.drawable.mode_teeter :
				rule.equals(Rules.TEETER_ORDER) ? R.drawable.mode_teeter_order :
				rule.equals(Rules.PAIRS) ? R.drawable.mode_pairs :
				rule.equals(Rules.TRIPLE) ? R.drawable.mode_triple :
				rule.equals(Rules.TRANSFER) ? R.drawable.mode_transfer :
				rule.equals(Rules.TRANSFER_RUFF_STOP) ? R.drawable.mode_ruff_stop :
				rule.equals(Rules.TRANSFER_TRAVEL) ? R.drawable.mode_ruff_travel :
				rule.equals(Rules.BEAT_TRANSFER) ? R.drawable.mode_beat_transfer :
				rule.equals(Rules.PART_TRANSFER) ? R.drawable.mode_part_transfer :
				rule.equals(Rules.ARMENIAN) ? R.drawable.mode_armenian :
				rule.equals(Rules.SECOND_TRY) ? R.drawable.mode_second_try :
				rule.equals(Rules.POKER) ? R.drawable.mode_poker :
				rule.equals(Rules.ALBANIAN) ? R.drawable.mode_albanian :
				rule.equals("boring") ? R.drawable.mode_boring :
				rule.equals("boring_judge") ? R.drawable.mode_boring_judge :
				rule.equals(Rules.GENTLE) ? R.drawable.mode_gentle :
				rule.equals("american") ? R.drawable.mode_american :
				rule.equals(Rules.EMPTY) ? R.drawable.mode_empty :
				rule.equals(Rules.EMPTY_ASYNC) ? R.drawable.mode_empty_async :
				rule.equals(Rules.FULL) ? R.drawable.mode_full :
				rule.equals(Rules.CHUUKESE) ? R.drawable.mode_chuukese :
				rule.equals(Rules.ARITHMETIC) ? R.drawable.mode_arithmetic :
				rule.equals("heap") ? R.drawable.mode_heap :
				rule.equals("mad_tea_party") ? R.drawable.mode_mad_tea_party :
				rule.equals("tea_party_random") ? R.drawable.mode_random_mad_tea_party :
				rule.equals(Rules.ANY_ATTACK) ? R.drawable.mode_any_attack :
				rule.equals(Rules.STOP_PICKLED) ? R.drawable.mode_stop_pickled :
				rule.equals(Rules.ANY_DEFENCE) ? R.drawable.mode_any_defence :
				rule.equals(Rules.DEFENCE_ORDER) ? R.drawable.mode_defence_order : 0;
	}

	/**
	 * Runs on the DurakThread. Nothing here may start an Action, which needs a Looper: those are
	 * posted to the UI thread. Lists that the UI thread changes are copied before they are read,
	 * and a frame that still meets a change in flight is dropped.
	 */
	public void draw(Canvas canvas) {
		if (stopDrawing)
			return;
		try {
			realDraw(canvas);
		} catch (NullPointerException exc) {
			Log.e("cardello", "NullPointerException");
			exc.printStackTrace();
		} catch (ConcurrentModificationException exc) {
			Log.e("cardello", "ConcurrentModificationException");
		} catch (RuntimeException exc) {
			// A frame in flight may meet bitmaps that a stop has just recycled.
			if (!stopDrawing)
				throw exc;
		}
	}

	synchronized public void realDraw(Canvas canvas) {
		CoordinatesBox coordsBox = game.getCoordsBox();

		/*GRAPHICAL WORK*/
		// Nothing else finishes a card animation: the Animator hands the card to the game on the UI
		// thread.
		List<AnimatedCard> animatedCards = new ArrayList<AnimatedCard>(game.getAnimator().getAnimatedCards());
		for (AnimatedCard animatedCard : animatedCards) {
			animatedCard.getXAndYForAnimation();
			if (animatedCard.endAnimation()) {
				game.getAnimator().removeAnimatedCard(animatedCard);
			}
		}
		// A card the gamer may no longer take ends the pulse of the deck and the prompt with it.
		if (deckBeats && !game.getPlayersWheel().getGamer().mayTakeCard()) {
			turnDeckBeatOff();
		}

		/*DRAWING*/
		bgSubDrawer.drawBg(canvas);

		if (game.isPreGame() || isWhosFirstTime()) {
			drawModes(canvas);
		}

		drawDiscardPile(canvas);

		List<Player> opponents = game.getPlayersWheel().getOpponents();
		for (int i = 0; i < opponents.size(); i++) {
			drawAsOpponent(canvas, (Dumb) opponents.get(i), i, opponents.size());
		}

		drawDeck(canvas);

		drawTable(canvas, animatedCards);

		drawGamer(canvas);

		drawCaptions(canvas);

		drawSwipe(canvas);

		drawAxeSign(canvas);

		if (drawRandomArrow) {
			drawRandomArrow(canvas);
		}

		drawResultsTable(canvas);

		// Overlay order matters: the game dialog, then the instruction, then the reset loader,
		// which darkens everything.
		if (drawGameDialog) {
			durakGameDialog.drawDialog(canvas);
		}

		if (showInstruction || showDarkCurtain) {
			dialogLongTextSubDrawer.drawDialog(canvas);
		}

		if (game.resetLoader != null) {
			game.resetLoader.draw(canvas);
		}
	}

	/**
	 * The rules of this game, as the CoordinatesBox lays them out.
	 */
	public void drawModes(Canvas canvas) {
		if (game.getRulesList() == null || game.getRulesList().size() == 0 || game.getCoordsBox().modesCoords == null)
			return;
		Paint paint = new Paint();
		for (String rule : game.getRulesList()) {
			Coords modeCoords = game.getCoordsBox().getModesCoord(rule);
			if (modeCoords != null && pics.containsKey(MODE + rule)) {
				Game.getCanvas(canvas).drawBitmap(pics.get(MODE + rule), modeCoords.getX(), modeCoords.getY(), paint);
			}
		}
	}

	/**
	 * Cards that left the table lie in a pile at the left edge, a sliver of it on the screen.
	 */
	public void drawDiscardPile(Canvas canvas) {
		int takedNumber = game.getAnimator().getTakedCards();
		if (takedNumber > 0 && !game.isResultsTable()) {
			int layers = Math.min(takedNumber / 4 + 1, 6);
			for (int i = 0; i < layers; i++) {
				cardSubDrawer.drawFlippedCard(canvas, -cardSizes.get(0) + game.getCoordsBox().SMALL_INDENT * 2 + i * 2,
						game.getCoordsBox().getOpponentsLine() + game.getCoordsBox().SMALL_INDENT - i * 2);
			}
		}
	}

	public void drawAsOpponent(Canvas canvas, Dumb opponent, int num, int size) {
		CoordinatesBox coordsBox = game.getCoordsBox();
		float opponentWidth = coordsBox.getOpponentStep();
		List<Integer> opponentCoords = coordsBox.getXandYforOpponent(num);
		int cardsTop = coordsBox.getXandYforOpponentCard(0, 1, num).get(1);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		Game.getCanvas(canvas).drawRect(opponentCoords.get(0), 0, opponentCoords.get(0) + opponentWidth, cardsTop, paint);

		Bitmap portrait = pics.get(PORTRAIT + Comphead.translateToInnerName(opponent.getBrainEnum()));
		if (portrait != null) {
			Game.getCanvas(canvas).drawBitmap(portrait, opponentCoords.get(0), 0, paint);
		}

		paint.setColor(Color.BLACK);
		StringUtilities.setTextSize(paint, coordsBox.getTextSize());
		paint.setTypeface(font);
		// The name is centred in the strip right of the portrait, and shrinks until it fits.
		int portraitWidth = portrait != null ? portrait.getWidth() : 0;
		fitText(paint, opponent.getName(), Math.round(opponentWidth) - portraitWidth);
		Game.getCanvas(canvas).drawText(opponent.getName(), opponentCoords.get(0) + portraitWidth +
				(opponentWidth - portraitWidth - paint.measureText(opponent.getName())) / 2, cardsTop - coordsBox.opponentsNameIndent / 3, paint);

		int cardsNumber = opponent.getHand().getCardsNumber();

		Paint comPaint = new Paint();
		boolean needToDraw = false;
		if (opponent.isDefending()) {
			needToDraw = true;
			comPaint.setColor(getRedColor());
			comPaint.setAlpha(150);
		} else if (opponent.isAttacking()) {
			needToDraw = true;
			comPaint.setColor(getGreenColor());
			comPaint.setAlpha(150);
		}

		// After the game neither the highlight nor a sign is drawn.
		if (game.isGameOver() || game.isResultsTable()) {
			needToDraw = false;
		}

		if (needToDraw) {
			Game.getCanvas(canvas).drawRect(opponentCoords.get(0), cardsTop, opponentCoords.get(0) + opponentWidth,
					coordsBox.getOpponentsLine(), comPaint);
		}

		/*DRAW HAND*/
		for (int i = 0; i < cardsNumber; i++) {
			List<Integer> cardCoords = coordsBox.getXandYforOpponentCard(i, cardsNumber, num);
			cardSubDrawer.drawFlippedCard(canvas, cardCoords.get(0), cardCoords.get(1));
		}

		if (needToDraw) {
			Bitmap sign = opponent.isAttacking() ? pics.get(ATTACK_SIGN) : pics.get(DEFENCE_SIGN);
			drawSign(canvas, sign, coordsBox.getXandYforCenterAction(num).get(0), coordsBox.getXandYforCenterAction(num).get(1));
		}

		// The durak of the last game is pointed out while the new one starts.
		if (loserCaption && isWhosFirstTime() && opponent.equals(game.getPlayersWheel().getLoserByString(game.loser))) {
			drawCaption(canvas, context.getString(R.string.durak), opponentCoords.get(0) + Math.round(opponentWidth / 2),
					coordsBox.getOpponentsLine() / 2, cardSizes.get(0) / 2f, getRedColor());
		}

		if (opponent.isTelling()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(2);

			// The black outline is drawn first, and then the white fill one pixel inside it, so
			// the outline stays visible around the bubble.
			drawOvalAndRectangle(canvas, num, paint, -4, opponentWidth);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);

			drawOvalAndRectangle(canvas, num, paint, -5, opponentWidth);

			paint.setColor(Color.BLACK);
			StringUtilities.setTextSize(paint, coordsBox.getTextSize());

			// Bubble text width runs from the left edge of card slot 1 to the right edge of card
			// slot 5, in a six-card layout.
			int maxLength = coordsBox.getXandYforOpponentCard(5, 6, num).get(0) + cardSizes.get(0)
					- coordsBox.getXandYforOpponentCard(1, 6, num).get(0);
			drawTellString(canvas, opponent.getTellString(), paint, coordsBox.getXandYforOpponentCard(1, 6, num).get(0), maxLength,
					coordsBox.getXandYforOpponentCard(0, 6, num).get(1) + cardSizes.get(1) / 2, cardSizes.get(1));
		}
	}

	/**
	 * Draws a sign; at the start of a turn it grows from nothing to its size around its centre.
	 */
	public void drawSign(Canvas canvas, Bitmap sign, int x, int y) {
		float k = 1;
		if (game.isStartTurnAnimation()) {
			k = (float) (System.currentTimeMillis() - game.getStartTurnAnimationTime()) / TimeConsts.DURAK_START_TURN_ANIMATION_K;
			if (k > 1) k = 1;
			if (k < 0) k = 0;
		}
		int signW = Math.round(sign.getWidth() * k);
		int signH = Math.round(sign.getHeight() * k);
		if (signW > 0 && signH > 0) {
			Game.getCanvas(canvas).drawBitmap(k == 1 ? sign : scaleBitmap(sign, signW, signH, false),
					x + (sign.getWidth() - signW) / 2, y + (sign.getHeight() - signH) / 2, new Paint());
		}
	}

	/**
	 * Writes text centred in a box of the given width: on one line if it fits, else shrunk and
	 * wrapped into the rows that fit maxHeight around centerY.
	 */
	public void drawTellString(Canvas canvas, String tellString, Paint paint, int x, int maxLength, int centerY, int maxHeight) {
		float textLength = paint.measureText(tellString);
		paint.setTypeface(font);
		if (textLength < maxLength) {
			Game.getCanvas(canvas).drawText(tellString, x + (maxLength - paint.measureText(tellString)) / 2, centerY, paint);
		} else {
			Rect firstBounds = new Rect();
			paint.getTextBounds(tellString, 0, 1, firstBounds);
			int rowsNum = Math.max(maxHeight / Math.max(firstBounds.height(), 1), 1);
			// Shrinks the font one unit at a time until the whole text fits in rowsNum rows of
			// maxLength. rowsNum is recomputed from the height divided by the current glyph
			// height, so smaller text allows more rows.
			while (textLength > maxLength * rowsNum && paint.getTextSize() > 1) {
				paint.setTextSize(paint.getTextSize() - 1);
				textLength = paint.measureText(tellString);
				Rect bounds = new Rect();
				paint.getTextBounds(tellString, 0, 1, bounds);
				rowsNum = maxHeight / Math.max(bounds.height(), 1);
			}
			List<String> words = new ArrayList<String>();
			for (String word : tellString.split(" ")) {
				// A single word wider than a row shrinks the font further, so no word has to be
				// broken.
				while (paint.measureText(word) > maxLength && paint.getTextSize() > 1) {
					paint.setTextSize(paint.getTextSize() - 1);
					Rect bounds = new Rect();
					paint.getTextBounds(tellString, 0, 1, bounds);
					rowsNum = maxHeight / Math.max(bounds.height(), 1);
				}
				words.add(word);
			}

			List<String> rows = new ArrayList<String>();
			// Greedy fill: each row takes the next word and then keeps appending words while the
			// row still fits maxLength. Only rowsNum rows are built.
			for (int i = 0; i < rowsNum; i++) {
				if (words.size() > 0) {
					rows.add(words.get(0));
					words.remove(0);
					boolean keepAdding = true;
					while (keepAdding && words.size() > 0) {
						if (paint.measureText(rows.get(i) + " " + words.get(0)) > maxLength) {
							keepAdding = false;
						} else {
							rows.set(i, rows.get(i) + " " + words.get(0));
							words.remove(0);
						}
					}
				}
			}

			Rect lineBounds = new Rect();
			paint.getTextBounds(tellString, 0, 1, lineBounds);
			for (int i = 0; i < rows.size(); i++) {
				Game.getCanvas(canvas).drawText(rows.get(i), x + (maxLength - paint.measureText(rows.get(i))) / 2,
						centerY + (i - Math.round((rows.size() - 0.1) / 2.0)) * lineBounds.height(), paint);
			}
		}
	}

	/**
	 * A rounded box over card slots 0-5 of a six-card layout, plus a triangular pointer from the
	 * top edge down to half the opponents line. A negative offset shrinks the shape, so -5 sits
	 * one pixel inside -4.
	 */
	private void drawOvalAndRectangle(Canvas canvas, int num, Paint paint, int offset, float opponentWidth) {
		CoordinatesBox coordsBox = game.getCoordsBox();
		Game.getCanvas(canvas).drawRoundRect(new RectF(coordsBox.getXandYforOpponentCard(0, 6, num).get(0) - offset,
						coordsBox.getXandYforOpponentCard(0, 6, num).get(1) - offset,
						coordsBox.getXandYforOpponentCard(5, 6, num).get(0) + cardSizes.get(0) + offset,
						coordsBox.getXandYforOpponentCard(5, 6, num).get(1) + cardSizes.get(1) + offset),
				coordsBox.width / game.getPlayersWheel().getOpponents().size() / 10, coordsBox.height / 10, paint);
		float opponentCenter = coordsBox.getXandYforOpponentCard(2, 6, num).get(0);

		Path path = new Path();
		path.moveTo(opponentCenter, 0 - offset);
		path.lineTo(opponentCenter - opponentWidth / 8 - offset, coordsBox.getOpponentsLine() / 2 - offset);
		path.lineTo(opponentCenter + opponentWidth / 8 + offset, coordsBox.getOpponentsLine() / 2 + offset);
		path.lineTo(opponentCenter, 0 - offset);
		path.close();

		Game.getCanvas(canvas).drawPath(path, paint);
	}

	/**
	 * The deck thickens by 2 px up and left per layer, up to six layers for a full deck. The trump
	 * lies sideways under it while the deck holds it (it is the last card).
	 */
	public void drawDeck(Canvas canvas) {
		CoordinatesBox coordsBox = game.getCoordsBox();
		List<Integer> deckCoords = coordsBox.getDeckCoords();
		int cardsNumber = game.getTable().getDeck().getNumberOfCards(true);
		if (cardsNumber > 0) {
			int backsNumber = cardsNumber;
			if (ruffCardBitmap != null && ruffCardCoords != null) {
				Game.getCanvas(canvas).drawBitmap(ruffCardBitmap, ruffCardCoords.getX(), ruffCardCoords.getY(), new Paint());
				backsNumber--;
			}
			if (backsNumber > 0) {
				int layers = (int) Math.ceil(backsNumber * 6.0 / Math.max(coordsBox.getDeckStartX(), 1));
				if (layers < 1) layers = 1;
				if (layers > 6) layers = 6;
				for (int i = 0; i < layers; i++) {
					List<Integer> layerCoords = new ArrayList<Integer>();
					layerCoords.add(deckCoords.get(0) - i * 2);
					layerCoords.add(deckCoords.get(1) - i * 2);
					// While the deck beats, only the top card gets the beat drawing.
					if (deckBeats && i == layers - 1) {
						cardSubDrawer.drawBeatFlippedCard(canvas, layerCoords);
					} else {
						cardSubDrawer.drawFlippedCard(canvas, layerCoords.get(0), layerCoords.get(1));
					}
				}
			}
		} else if (ruffCardBitmap != null && playersRuffsCoords == null) {
			// With the deck gone its place keeps the trump suit.
			Card ruffCard = game.getTable().getRuffCard(game.getPlayersWheel().getGamer());
			if (ruffCard != null) {
				Bitmap suit = cardSubDrawer.getSuitPicByEnum(ruffCard.getSuit().getSuitEnum());
				Game.getCanvas(canvas).drawBitmap(suit, deckCoords.get(0) + cardSizes.get(0) / 2 - suit.getWidth() / 2,
						deckCoords.get(1) + cardSizes.get(1) / 2 - suit.getHeight() / 2, new Paint());
			}
		}

		// Under double_ruff every player's trump suit is marked in a row above the deck.
		if (playersRuffsCoords != null) {
			for (Player player : playersRuffsCoords.keySet()) {
				Card ruffCard = game.getTable().getRuffCard(player);
				if (ruffCard != null) {
					Game.getCanvas(canvas).drawBitmap(cardSubDrawer.getSuitPicByEnum(ruffCard.getSuit().getSuitEnum()),
							playersRuffsCoords.get(player).getX(), playersRuffsCoords.get(player).getY(), new Paint());
				}
			}
		}

		// A tap on the deck shows the trumps whole: the trump beside the deck, or under
		// double_ruff each player's trump next to that player.
		if (showRuffs) {
			if (game.getRule(Rules.DOUBLE_RUFF)) {
				List<Player> players = game.getPlayersWheel().getPlayers();
				for (Player player : players) {
					Card ruffCard = game.getTable().getRuffCard(player);
					if (ruffCard != null) {
						if (player.isComputer()) {
							List<Integer> center = coordsBox.getXandYforCenterAction(players.indexOf(player));
							cardSubDrawer.drawCard(canvas, ruffCard, center.get(0), coordsBox.getOpponentsLine() + coordsBox.SMALL_INDENT, false);
						} else {
							cardSubDrawer.drawCard(canvas, ruffCard, width / 2 - cardSizes.get(0) / 2,
									coordsBox.getUserHandLine() - cardSizes.get(1) - coordsBox.SMALL_INDENT, false);
						}
					}
				}
			} else {
				Card ruffCard = game.getTable().getRuffCard(game.getPlayersWheel().getGamer());
				if (ruffCard != null) {
					cardSubDrawer.drawCard(canvas, ruffCard, deckCoords.get(0) - cardSizes.get(0) - coordsBox.SMALL_INDENT * 3,
							deckCoords.get(1), false);
				}
			}
		}
	}

	/**
	 * The table in time order. Cards flying between the deck or the table and a computer's hand
	 * show their backs; lit cards get a frame, a covered sign a red patch.
	 */
	public void drawTable(Canvas canvas, List<AnimatedCard> animatedCards) {
		CoordinatesBox coordsBox = game.getCoordsBox();
		IdentityHashMap<CardCoordinate, AnimatedCard> animatedByCoordinate = new IdentityHashMap<CardCoordinate, AnimatedCard>();
		for (AnimatedCard animatedCard : animatedCards) {
			animatedByCoordinate.put(animatedCard.getCardCoordinate(), animatedCard);
		}

		Paint lightPaint = new Paint();
		lightPaint.setStyle(Paint.Style.STROKE);
		lightPaint.setStrokeWidth(coordsBox.SMALL_INDENT);
		Paint signPaint = new Paint();
		signPaint.setColor(getRedColor());
		signPaint.setAlpha(128);

		List<CardCoordinate> timeVector = new ArrayList<CardCoordinate>(game.getTable().getTimeVector());
		for (CardCoordinate cardCoordinate : timeVector) {
			if (cardCoordinate.isHiding() || cardCoordinate.getCard() == null)
				continue;
			AnimatedCard animatedCard = animatedByCoordinate.get(cardCoordinate);
			boolean back = false;
			if (animatedCard != null) {
				boolean fromComputer = animatedCard.getSrcY() < coordsBox.getOpponentsLine();
				boolean toComputer = animatedCard.getDestY() < coordsBox.getOpponentsLine();
				back = (animatedCard.isHideWhenDone() && (fromComputer || toComputer)) || (fromComputer && toComputer);
			}
			if (back) {
				cardSubDrawer.drawFlippedCard(canvas, cardCoordinate.getX(), cardCoordinate.getY());
				continue;
			}
			cardSubDrawer.drawCard(canvas, cardCoordinate.getCard(), cardCoordinate.getX(), cardCoordinate.getY(), beatsCards.contains(cardCoordinate));
			if (cardCoordinate.isLight() || cardCoordinate.isAlertLight()) {
				lightPaint.setColor(cardCoordinate.isLight() ? getGreenColor() : getRedColor());
				Game.getCanvas(canvas).drawRect(cardCoordinate.getX(), cardCoordinate.getY(),
						cardCoordinate.getX() + cardSizes.get(0), cardCoordinate.getY() + cardSizes.get(1), lightPaint);
			}
			if (cardCoordinate.isSignLightened()) {
				Game.getCanvas(canvas).drawRect(cardCoordinate.getX() + coordsBox.getLetterCoordinates().get(0),
						cardCoordinate.getY() + coordsBox.getLetterCoordinates().get(1),
						cardCoordinate.getX() + coordsBox.getSuitCoordinates().get(0) + coordsBox.getSuitSizes().get(1),
						cardCoordinate.getY() + coordsBox.getSuitCoordinates().get(1) + coordsBox.getSuitSizes().get(0), signPaint);
			}
		}

		// A tapped table card is shown twice its size in the middle.
		CardCoordinate viewedCard = game.getTable().getViewedCard();
		if (viewedCard != null && viewedCard.getCard() != null) {
			cardSubDrawer.drawOriginalCard(canvas, viewedCard.getCard(), width / 2 - cardSizes.get(0), height / 2 - cardSizes.get(1), 2f);
		}
	}

	synchronized public void drawGamer(Canvas canvas) {
		CoordinatesBox coordsBox = game.getCoordsBox();
		Gamer gamer = game.getPlayersWheel().getGamer();
		Paint signsPaint = new Paint();
		if (!game.isGameOver() && !game.isResultsTable() && (gamer.isAttacking() || gamer.isDefending())) {
			Paint gamerBgPaint = new Paint();
			gamerBgPaint.setColor(gamer.isAttacking() ? getGreenColor() : getRedColor());
			gamerBgPaint.setAlpha(150);
			// Tints from half a card width above the hand line down to the bottom.
			Game.getCanvas(canvas).drawRect(0, coordsBox.getUserHandLine() - cardSizes.get(0) / 2,
					coordsBox.width, coordsBox.height, gamerBgPaint);
			if (gamer.isAttacking()) {
				drawSign(canvas, pics.get(ATTACK_SIGN), 0, coordsBox.getUserHandLine() - cardSizes.get(0));
				// The mirrored sign goes on the right, so both attack signs face inward.
				drawSign(canvas, pics.get(REV_ATTACK_SIGN), coordsBox.width - cardSizes.get(0), coordsBox.getUserHandLine() - cardSizes.get(0));
			} else {
				drawSign(canvas, pics.get(DEFENCE_SIGN), 0, coordsBox.getUserHandLine() - cardSizes.get(0));
				drawSign(canvas, pics.get(DEFENCE_SIGN), coordsBox.width - cardSizes.get(0), coordsBox.getUserHandLine() - cardSizes.get(0));
			}
		}

		if (!drawGamerCards || game.isResultsTable()) {
			return;
		}

		// Too many cards to see their signs: the hand scrolls by the strip above it.
		if (coordsBox.cantSeeCardSigns()) {
			Game.getCanvas(canvas).drawBitmap(pics.get(SCROLL), coordsBox.getScrollX() + cardSizes.get(0),
					coordsBox.getUserHandLine() - cardSizes.get(0) / 2, signsPaint);
		}

		List<CardCoordinate> orderedCardsCoords = new ArrayList<CardCoordinate>(coordsBox.getOrderedCardsCoords());
		List<CardCoordinate> selectedCards = new ArrayList<CardCoordinate>(takedCards);
		List<CardCoordinate> movingCards = new ArrayList<CardCoordinate>();
		// The hand first; the selected cards stand half a card higher, where they are tapped again;
		// the card in the finger, or flying, comes last, over everything.
		for (CardCoordinate cardCoordinate : orderedCardsCoords) {
			if (selectedCards.contains(cardCoordinate))
				continue;
			if (cardCoordinate.getY() < coordsBox.getUserHandLine()) {
				movingCards.add(cardCoordinate);
				continue;
			}
			cardSubDrawer.drawCard(canvas, cardCoordinate.getCard(), cardCoordinate.getX(), cardCoordinate.getY(), false);
		}
		Paint selectedPaint = new Paint();
		selectedPaint.setStyle(Paint.Style.STROKE);
		selectedPaint.setStrokeWidth(coordsBox.SMALL_INDENT);
		selectedPaint.setColor(getGreenColor());
		for (CardCoordinate cardCoordinate : selectedCards) {
			int y = cardCoordinate.getY();
			if (y >= coordsBox.getUserHandLine()) {
				y = y - cardSizes.get(1) / 2;
			}
			cardSubDrawer.drawCard(canvas, cardCoordinate.getCard(), cardCoordinate.getX(), y, false);
			Game.getCanvas(canvas).drawRect(cardCoordinate.getX(), y, cardCoordinate.getX() + cardSizes.get(0), y + cardSizes.get(1), selectedPaint);
		}
		for (CardCoordinate cardCoordinate : movingCards) {
			cardSubDrawer.drawCard(canvas, cardCoordinate.getCard(), cardCoordinate.getX(), cardCoordinate.getY(), false);
		}
	}

	public boolean isWhosFirstTime() {
		return System.currentTimeMillis() - whosFirstStartMoment < TimeConsts.DURAK_WHOS_FIRST_WORKING;
	}

	/**
	 * The judge's words and card, who goes first, and the poker of a computer.
	 */
	public void drawCaptions(Canvas canvas) {
		CoordinatesBox coordsBox = game.getCoordsBox();
		int tableCenterY = (coordsBox.getOpponentsLine() + coordsBox.getUserHandLine()) / 2;

		Card cardShowedByJudge = game.getCardShowedByJudge();
		boolean judgeShowsCard = cardShowedByJudge != null && game.isCalculateFirstAttacking();
		if (isWhosFirstTime() || judgeShowsCard) {
			drawCaption(canvas, context.getString(R.string.whos_first), width / 2, tableCenterY - cardSizes.get(1) / 2 - coordsBox.SMALL_INDENT * 2,
					cardSizes.get(0) / 2f, Color.WHITE);
		}
		if (judgeShowsCard) {
			cardSubDrawer.drawCard(canvas, cardShowedByJudge, width / 2 - cardSizes.get(0) / 2, tableCenterY - cardSizes.get(1) / 2, true);
		}

		// The durak of the last game was the gamer.
		if (loserCaption && isWhosFirstTime() && game.loser != null && game.loser.equals("gamer")) {
			drawCaption(canvas, context.getString(R.string.durak), width / 2, coordsBox.getUserHandLine() - cardSizes.get(0) / 2,
					cardSizes.get(0) / 2f, getRedColor());
		}

		if (thisIsPoker) {
			drawCaption(canvas, context.getString(R.string.durak_instruction_poker_caption), width / 2, tableCenterY,
					cardSizes.get(0) / 2f, Color.YELLOW);
		}

		if (game.isJudgeTelling() && game.getJudgeWords() != null && !game.isGameOver() && !game.isResultsTable()) {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setAlpha(220);
			int boxLeft = coordsBox.SMALL_INDENT * 2;
			int boxRight = coordsBox.getDeckCoords().get(0) - coordsBox.SMALL_INDENT * 2;
			int boxTop = coordsBox.getOpponentsLine() + coordsBox.SMALL_INDENT * 2;
			int boxBottom = boxTop + cardSizes.get(1) * 2 / 3;
			Game.getCanvas(canvas).drawRoundRect(new RectF(boxLeft, boxTop, boxRight, boxBottom), width / 40, width / 40, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(2);
			Game.getCanvas(canvas).drawRoundRect(new RectF(boxLeft, boxTop, boxRight, boxBottom), width / 40, width / 40, paint);
			Paint textPaint = new Paint();
			textPaint.setColor(Color.BLACK);
			StringUtilities.setTextSize(textPaint, coordsBox.getTextSize());
			drawTellString(canvas, game.getJudgeWords(), textPaint, boxLeft + coordsBox.SMALL_INDENT * 2, boxRight - boxLeft - coordsBox.SMALL_INDENT * 4,
					(boxTop + boxBottom) / 2 + Math.round(textPaint.getTextSize() / 3), boxBottom - boxTop - coordsBox.SMALL_INDENT * 2);
		}
	}

	/**
	 * Text centred on x with its baseline at y, filled and outlined in black.
	 */
	public void drawCaption(Canvas canvas, String caption, int x, int y, float size, int color) {
		Paint paint = new Paint();
		paint.setTypeface(font);
		StringUtilities.setTextSize(paint, size);
		fitText(paint, caption, width);
		paint.setColor(color);
		Game.getCanvas(canvas).drawText(caption, x - paint.measureText(caption) / 2, y, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.BLACK);
		Game.getCanvas(canvas).drawText(caption, x - paint.measureText(caption) / 2, y, paint);
	}

	/**
	 * While the finger drags over the table: a circle from where it went down, and what the swipe
	 * will do when the finger lifts.
	 */
	public void drawSwipe(Canvas canvas) {
		InputController inputController = game.getController();
		if (inputController == null || !inputController.tableTouched)
			return;
		Coords fingerCoords = inputController.controlCircleCoords;
		if (fingerCoords == null)
			return;
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.WHITE);
		paint.setAlpha(200);
		Game.getCanvas(canvas).drawCircle(inputController.tableTouchX, inputController.tableTouchY, inputController.getRadius(), paint);
		Game.getCanvas(canvas).drawLine(inputController.tableTouchX, inputController.tableTouchY, fingerCoords.getX(), fingerCoords.getY(), paint);
		if (inputController.isNextTurnShow()) {
			drawCaption(canvas, context.getString(R.string.beated), fingerCoords.getX(), fingerCoords.getY() - cardSizes.get(0) / 2,
					cardSizes.get(0) / 2f, getGreenColor());
		} else if (inputController.isRetreatShow()) {
			drawCaption(canvas, context.getString(R.string.take), fingerCoords.getX(), fingerCoords.getY() - cardSizes.get(0) / 2,
					cardSizes.get(0) / 2f, getRedColor());
		}
	}

	/**
	 * The "ready" sign at the left edge, while the gamer may say he has nothing to add. It pulses
	 * for a second every DURAK_AXE_SIGN_INTERVAL.
	 */
	public void drawAxeSign(Canvas canvas) {
		Gamer gamer = game.getPlayersWheel().getGamer();
		axe_sign_flag = game.isGame() && !gamer.isDefending() && !gamer.isRelaxing()
				&& game.getTable().getZweis().size() > 0 && !game.getReadyMonitor().isPlayerReady(gamer);
		if (!axe_sign_flag)
			return;
		Bitmap sign = axe_sign.getBitmap();
		int y = game.getCoordsBox().height / 2 - cardSizes.get(1) / 2;
		if (System.currentTimeMillis() % TimeConsts.DURAK_AXE_SIGN_INTERVAL < 1000) {
			double k = cardSubDrawer.getBeatGenerator().getBeatKoef();
			Bitmap beatSign = scaleBitmap(sign, (int) Math.round(sign.getWidth() * k), (int) Math.round(sign.getHeight() * k), false);
			Game.getCanvas(canvas).drawBitmap(beatSign, sign.getWidth() / 2 - beatSign.getWidth() / 2, y + sign.getHeight() / 2 - beatSign.getHeight() / 2, new Paint());
		} else {
			Game.getCanvas(canvas).drawBitmap(sign, 0, y, new Paint());
		}
	}

	/**
	 * The end of the game: the table darkens from the centre while GAME_OVER lasts, then the
	 * results table. Its rows and buttons lie where the InputController tests the taps.
	 */
	public void drawResultsTable(Canvas canvas) {
		CoordinatesBox coordsBox = game.getCoordsBox();
		int cardW = cardSizes.get(0);
		int cardH = cardSizes.get(1);
		int opponentsLine = coordsBox.getOpponentsLine();

		Paint theEndPaint = new Paint();
		Paint theEndTextPaint = new Paint();
		theEndTextPaint.setTypeface(font);
		StringUtilities.setTextSize(theEndTextPaint, cardW);
		String gameResultCaption;
		if (game.isGamerWins()) {
			theEndPaint.setColor(getGreenColor());
			theEndTextPaint.setColor(Color.YELLOW);
			gameResultCaption = context.getString(R.string.win);
		} else if (game.isGameDrawed()) {
			theEndPaint.setColor(Color.YELLOW);
			theEndTextPaint.setColor(Color.BLACK);
			gameResultCaption = context.getString(R.string.draw);
		} else {
			theEndPaint.setColor(getRedColor());
			theEndTextPaint.setColor(Color.BLACK);
			gameResultCaption = context.getString(R.string.lose);
		}
		theEndPaint.setAlpha(128);

		if (!game.isResultsTable()) {
			float k = game.getAnimator().getResultsTableAnimationK();
			if (k >= 0 && game.isGameOver()) {
				if (k > 1) k = 1;
				// The tinted rectangle grows from the screen centre to the area from the opponents
				// line to the bottom.
				Game.getCanvas(canvas).drawRect(width / 2 - width * k / 2,
						height * (1 - k) / 2 + opponentsLine * k,
						width * (1 - k) / 2 + width * k,
						height * (1 - k) / 2 + height * k,
						theEndPaint);
			}
			return;
		}

		boolean simple = ((DurakGameActivity) game.getContext()).isSimple();

		Game.getCanvas(canvas).save();
		Game.getCanvas(canvas).clipRect(0, opponentsLine, width, height);
		if (game.isGamerWins()) {
			lightRaysSubDrawer.drawRays(canvas, new Coords(width / 2, opponentsLine + cardH));
		}
		Game.getCanvas(canvas).drawRect(0, opponentsLine, width, height, theEndPaint);
		Game.getCanvas(canvas).restore();

		Game.getCanvas(canvas).drawText(gameResultCaption, width / 2 - theEndTextPaint.measureText(gameResultCaption) / 2,
				opponentsLine + cardW / 2 + StringUtilities.getTextHeight(gameResultCaption, theEndTextPaint), theEndTextPaint);

		int winsBeforeLottery = simple ? -1 : game.getWinsBeforeLottery();

		if (game.isGamerWins() || game.isGameDrawed()) {
			if (game.isGamerWins() && !simple && game.getMoneyCollector() != null) {
				String moneyCollected = String.valueOf(game.getMoneyCollector().getResult());
				moneySubDrawer.drawDeltaMoney(canvas, "+", moneyCollected,
						new Coords(Math.round((width - moneySubDrawer.measureMoneyTextWithPict(moneyCollected)) / 2f), Math.round(opponentsLine + cardH * 1.25f)));
			}
			durakGameDialog.lifesSubdrawer.drawSavedLifes(canvas, new Coords(width / 2, Math.round(opponentsLine + cardH * 1.5f)));

			Paint textFarPaint = new Paint();
			textFarPaint.setTypeface(font);
			textFarPaint.setColor(Color.YELLOW);
			if (game.isGamerWins() && !simple) {
				StringUtilities.setTextSize(textFarPaint, width / 11);
				String farCaption = context.getString(R.string.part_far) + " " + winsBeforeLottery + " " + getWinsVariantByNum(winsBeforeLottery) + " " + context.getString(R.string.and_will_be);
				if (winsBeforeLottery == 0) farCaption = context.getString(R.string.there_it_is);
				drawFittedText(canvas, farCaption, textFarPaint, Math.round(opponentsLine + cardH * 2.5f));
				Game.getCanvas(canvas).drawBitmap(pics.get(LOTTERY), width / 2 - pics.get(LOTTERY).getWidth() / 2,
						Math.round(opponentsLine + cardH * 2.75f), textFarPaint);
			} else if (game.getGlobalStatistics() != null) {
				// The games of all time: won, lost and drawn.
				StringUtilities.setTextSize(textFarPaint, width / 15);
				DurakStatistics globalStatistics = game.getGlobalStatistics();
				String statisticsCaption = context.getString(R.string.win) + " " + globalStatistics.getGames_wins() + "   "
						+ context.getString(R.string.lose) + " " + globalStatistics.getGames_fooles() + "   "
						+ context.getString(R.string.draw) + " " + globalStatistics.getGames_drawed();
				drawFittedText(canvas, statisticsCaption, textFarPaint, Math.round(opponentsLine + cardH * 2.75f));
			}
		} else {
			drawLoseChoices(canvas, simple, winsBeforeLottery);
		}

		Paint buttonTextPaint = new Paint();
		buttonTextPaint.setTypeface(font);
		StringUtilities.setTextSize(buttonTextPaint, width / 15);
		int buttonsY = height - cardW - coordsBox.SMALL_INDENT;

		Game.getCanvas(canvas).drawBitmap(redButtonPressed ? pics.get(RED_BUTTON_PRS) : pics.get(RED_BUTTON), width / 15, buttonsY, new Paint());
		String enoughString = context.getString(R.string.end_game_button_enough);
		float buttonTextSize = buttonTextPaint.getTextSize();
		fitText(buttonTextPaint, enoughString, pics.get(RED_BUTTON).getWidth() * 9 / 10);
		Game.getCanvas(canvas).drawText(enoughString, width / 15 + pics.get(RED_BUTTON).getWidth() / 2 - buttonTextPaint.measureText(enoughString) / 2,
				height - cardW / 2 - coordsBox.SMALL_INDENT + StringUtilities.getTextHeight(enoughString, buttonTextPaint) / 2, buttonTextPaint);

		// The green button works after a win or a draw, in the simple game, or once a penalty is
		// chosen; without lives a shop icon takes its place.
		boolean greenEnabled = game.isGamerWins() || game.isGameDrawed() || loseChoice != LoseChoiceEnum.NONE || simple;
		if (durakGameDialog.lifesSubdrawer.gameLifes > 0 || durakGameDialog.lifesSubdrawer.unlimited) {
			Paint greenButtonPaint = new Paint();
			if (!greenEnabled) {
				greenButtonPaint.setAlpha(90);
				buttonTextPaint.setAlpha(90);
			}
			Game.getCanvas(canvas).drawBitmap(greenButtonPressed ? pics.get(GREEN_BUTTON_PRS) : pics.get(GREEN_BUTTON), width * 7 / 15, buttonsY, greenButtonPaint);
			String anotherString = context.getString(R.string.end_game_button_another);
			// A win that reaches zero remaining games relabels the green button as the lottery
			// button.
			if (game.isGamerWins() && winsBeforeLottery == 0) {
				anotherString = context.getString(R.string.lottery);
			}
			buttonTextPaint.setTextSize(buttonTextSize);
			fitText(buttonTextPaint, anotherString, pics.get(GREEN_BUTTON).getWidth() * 9 / 10);
			Game.getCanvas(canvas).drawText(anotherString, width * 7 / 15 + pics.get(GREEN_BUTTON).getWidth() / 2 - buttonTextPaint.measureText(anotherString) / 2,
					height - cardW / 2 - coordsBox.SMALL_INDENT + StringUtilities.getTextHeight(anotherString, buttonTextPaint) / 2, buttonTextPaint);
		} else {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			Paint blackStrokePaint = new Paint();
			blackStrokePaint.setColor(Color.BLACK);
			blackStrokePaint.setStyle(Paint.Style.STROKE);
			blackStrokePaint.setStrokeWidth(1);
			String pictString = SHOP_ICON;
			if (greenButtonPressed) {
				pictString = SHOP_ICON_INV;
				paint.setColor(Color.BLACK);
				blackStrokePaint.setColor(Color.WHITE);
			}
			int x = width * 7 / 15 + pics.get(GREEN_BUTTON).getWidth() / 2;
			int y = buttonsY + pics.get(GREEN_BUTTON).getHeight() / 2;
			int radius = Math.min(Math.round(width / 8.75f), cardW / 2 + coordsBox.SMALL_INDENT);
			Game.getCanvas(canvas).drawCircle(x, y, radius, paint);
			Game.getCanvas(canvas).drawCircle(x, y, radius, blackStrokePaint);
			Game.getCanvas(canvas).drawBitmap(pics.get(pictString), x - pics.get(SHOP_ICON).getWidth() / 2, y - pics.get(SHOP_ICON).getHeight() / 2, paint);
		}
	}

	/**
	 * Centred text that shrinks to the screen width.
	 */
	public void drawFittedText(Canvas canvas, String text, Paint paint, int y) {
		fitText(paint, text, width * 19 / 20);
		Game.getCanvas(canvas).drawText(text, width / 2 - paint.measureText(text) / 2, y, paint);
	}

	/**
	 * Shrinks the paint's text until the text is no wider than maxWidth.
	 */
	public static void fitText(Paint paint, String text, int maxWidth) {
		while (paint.measureText(text) > maxWidth && paint.getTextSize() > 1) {
			paint.setTextSize(paint.getTextSize() - 1);
		}
	}

	/**
	 * After a loss the gamer picks what he pays for the next game: his wins, a rule, or a coin.
	 * The three rows span the bands that the InputController tests.
	 */
	public void drawLoseChoices(Canvas canvas, boolean simple, int winsBeforeLottery) {
		CoordinatesBox coordsBox = game.getCoordsBox();
		int cardH = cardSizes.get(1);
		int opponentsLine = coordsBox.getOpponentsLine();
		int indent = coordsBox.SMALL_INDENT;

		int clearWinsTop = Math.round(opponentsLine + cardH * 1.75f) - width / 5;
		int clearWinsBottom = Math.round(opponentsLine + cardH * 2f);
		int ruleTop = clearWinsBottom;
		int ruleBottom = Math.round(opponentsLine + cardH * 3.5f) - width / 14;
		int coinTop = ruleBottom;
		int coinBottom = Math.round(opponentsLine + cardH * 3.5f) + width / 10;

		Paint textPaint = new Paint();
		textPaint.setTypeface(font);
		textPaint.setColor(Color.BLACK);
		StringUtilities.setTextSize(textPaint, width / 15);

		// Reset the wins.
		drawChoiceRow(canvas, width / 15, clearWinsTop + indent, width * 14 / 15, clearWinsBottom - indent, loseChoice == LoseChoiceEnum.CLEAR_WINS);
		String clearWinsCaption = context.getString(R.string.clear_wins);
		if (!simple) {
			clearWinsCaption = clearWinsCaption + ": " + game.gameNum;
		}
		drawFittedText(canvas, clearWinsCaption, textPaint, (clearWinsTop + clearWinsBottom) / 2 + StringUtilities.getTextHeight(clearWinsCaption, textPaint) / 2);

		// Turn a rule off: a strip of the game's rules, scrolled by the arrows at its ends.
		if (game.getRulesStrings() != null && game.getRulesStrings().size() > 0) {
			drawChoiceRow(canvas, indent, ruleTop + indent, width - indent, ruleBottom - indent, loseChoice == LoseChoiceEnum.TURN_RULE_OFF);
			updateLoseRulesArrows();
			int stripLeft = width / 7;
			int stripRight = width * 6 / 7;
			Bitmap modeButton = pics.get(MODE_BUTTON);
			int iconSize = modeButton.getWidth();
			int iconY = (ruleTop + ruleBottom) / 2 - iconSize / 2;
			Game.getCanvas(canvas).save();
			Game.getCanvas(canvas).clipRect(stripLeft, ruleTop, stripRight, ruleBottom);
			List<String> rules = new ArrayList<String>(game.getRulesStrings());
			for (int i = 0; i < rules.size(); i++) {
				int iconX = stripLeft + i * cardH - loseRulesCursor + (cardH - iconSize) / 2;
				boolean choosed = loseChoice == LoseChoiceEnum.TURN_RULE_OFF && rules.get(i).equals(choosedLoseRule);
				Game.getCanvas(canvas).drawBitmap(choosed ? pics.get(MODE_BUTTON_GREEN) : modeButton, iconX, iconY, new Paint());
				if (pics.containsKey(LOSE_MODE + rules.get(i))) {
					Game.getCanvas(canvas).drawBitmap(pics.get(LOSE_MODE + rules.get(i)), iconX, iconY, new Paint());
				}
			}
			Game.getCanvas(canvas).restore();
			Paint smallTextPaint = new Paint();
			smallTextPaint.setTypeface(font);
			smallTextPaint.setColor(Color.BLACK);
			StringUtilities.setTextSize(smallTextPaint, width / 30);
			Game.getCanvas(canvas).drawText(context.getString(R.string.off), indent * 3, ruleTop + indent * 2 + StringUtilities.getTextHeight(context.getString(R.string.off), smallTextPaint), smallTextPaint);
			int arrowsY = (ruleTop + ruleBottom) / 2;
			if (hasLeftArrow) {
				drawStripArrow(canvas, width / 14, arrowsY, true);
			}
			if (hasRightArrow) {
				drawStripArrow(canvas, width * 13 / 14, arrowsY, false);
			}
		}

		// Give a coin back.
		drawChoiceRow(canvas, width / 15, coinTop + indent, width * 14 / 15, coinBottom - indent, loseChoice == LoseChoiceEnum.PAY_COIN);
		String coinCaption = game.coinsNum > 0 ? context.getString(R.string.coin_off) : context.getString(R.string.no_coins);
		Bitmap coin = pics.get(COIN);
		fitText(textPaint, coinCaption, Math.round(width * 12 / 15 - coin.getWidth() * 1.2f));
		float coinRowWidth = textPaint.measureText(coinCaption) + coin.getWidth() * 1.2f;
		Game.getCanvas(canvas).drawBitmap(coin, width / 2 - coinRowWidth / 2, (coinTop + coinBottom) / 2 - coin.getHeight() / 2, new Paint());
		Game.getCanvas(canvas).drawText(coinCaption, width / 2 - coinRowWidth / 2 + coin.getWidth() * 1.2f,
				(coinTop + coinBottom) / 2 + StringUtilities.getTextHeight(coinCaption, textPaint) / 2, textPaint);
	}

	public void drawChoiceRow(Canvas canvas, int left, int top, int right, int bottom, boolean choosed) {
		Paint paint = new Paint();
		paint.setColor(choosed ? getGreenColor() : Color.WHITE);
		paint.setAlpha(choosed ? 230 : 190);
		Game.getCanvas(canvas).drawRoundRect(new RectF(left, top, right, bottom), width / 40, width / 40, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.BLACK);
		Game.getCanvas(canvas).drawRoundRect(new RectF(left, top, right, bottom), width / 40, width / 40, paint);
	}

	/**
	 * An arrow in a circle, as the instruction pages draw theirs.
	 */
	public void drawStripArrow(Canvas canvas, int x, int y, boolean left) {
		int radius = width / 16;
		Paint strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1);
		strokePaint.setColor(Color.BLACK);
		Game.getCanvas(canvas).drawCircle(x, y, radius, strokePaint);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		int tip = left ? x - radius / 2 : x + radius / 2;
		int back = left ? x + radius / 2 : x - radius / 2;
		Path arrowPath = new Path();
		arrowPath.moveTo(tip, y);
		arrowPath.lineTo(back, y - radius / 2);
		arrowPath.lineTo(back, y + radius / 2);
		arrowPath.lineTo(tip, y);
		arrowPath.close();
		Game.getCanvas(canvas).drawPath(arrowPath, paint);
	}

	/**
	 * The strip of rules runs from a seventh of the width to six sevenths, one card height a rule.
	 */
	public void updateLoseRulesArrows() {
		int rulesNumber = game.getRulesStrings() == null ? 0 : game.getRulesStrings().size();
		hasLeftArrow = loseRulesCursor > 0;
		hasRightArrow = width / 7 + rulesNumber * cardSizes.get(1) - loseRulesCursor > width * 6 / 7;
	}

	/**
	 * Picks one of three plural forms of "wins" from the last digits, as the other drawers do.
	 */
	public String getWinsVariantByNum(int num) {
		return (num % 100 > 4 && num % 100 < 21) ? context.getResources().getString(R.string.wins_3) :
				(num % 10 == 1 ? context.getResources().getString(R.string.wins_1) :
						(num % 10 > 1 && num % 10 < 5 ? context.getResources().getString(R.string.wins_2) :
								context.getResources().getString(R.string.wins_3)));
	}

	public void recycle() {
		for (Bitmap bitmap : pics.values()) {
			subRecycle(bitmap);
		}
		if (axe_sign != null) {
			subRecycle(axe_sign.getBitmap());
		}
		subRecycle(ruffCardBitmap);
		if (cardSubDrawer != null) {
			cardSubDrawer.recycle();
		}
		if (bgSubDrawer != null) {
			bgSubDrawer.recycle();
		}
		if (moneySubDrawer != null) {
			moneySubDrawer.recycle();
		}
		if (durakGameDialog != null) {
			durakGameDialog.recycle();
		}
	}

	public void subRecycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}

	public String getArenaString() {
		return translateArena(bg);
	}

	public ArrayList<DirtyCoord> getDirtyCoords() {
		return bgSubDrawer.getDirtyCoords();
	}

	/**
	 * Scrolls the strip of rules by dx, no further than its ends.
	 */
	public void changeLoseRulesCursor(int dx) {
		int rulesNumber = game.getRulesStrings() == null ? 0 : game.getRulesStrings().size();
		int step = cardSizes.get(1);
		int maxCursor = Math.max(0, (int) Math.ceil((rulesNumber * step - (width * 6 / 7 - width / 7)) / (double) step) * step);
		loseRulesCursor = Math.max(0, Math.min(loseRulesCursor + dx, maxCursor));
		updateLoseRulesArrows();
	}

	/**
	 * Picks the rule of the strip under x.
	 */
	public void chooseLoseRule(int x) {
		int i = (x - width / 7 + loseRulesCursor) / cardSizes.get(1);
		if (x >= width / 7 && i >= 0 && i < game.getRulesStrings().size()) {
			choosedLoseRule = game.getRulesStrings().get(i);
		}
	}

	public void thisIsPoker() {
		thisIsPoker = true;
	}

	public void setTakedCards(List<CardCoordinate> takedCards) {
		this.takedCards = takedCards;
	}

	/**
	 * Turns the trump card sideways for the place under the deck; under double_ruff also places
	 * every player's trump suit above the deck.
	 */
	public void calculateRuffCard() {
		CoordinatesBox coordsBox = game.getCoordsBox();
		List<Integer> ruffCardPos = coordsBox.getRuffCardPos();
		Card ruffCard = game.getTable().getRuffCard(game.getPlayersWheel().getGamer());

		Bitmap cardBitmap = Bitmap.createBitmap(cardSizes.get(0), cardSizes.get(1), Bitmap.Config.ARGB_8888);
		cardSubDrawer.drawCard(new Canvas(cardBitmap), ruffCard, 0, 0, false);
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		Bitmap oldRuffCardBitmap = ruffCardBitmap;
		ruffCardBitmap = Bitmap.createBitmap(cardBitmap, 0, 0, cardBitmap.getWidth(), cardBitmap.getHeight(), matrix, true);
		cardBitmap.recycle();
		ruffCardCoords = new Coords(ruffCardPos.get(0), ruffCardPos.get(1));
		subRecycle(oldRuffCardBitmap);

		if (game.getRule(Rules.DOUBLE_RUFF)) {
			HashMap<Player, Coords> ruffsCoords = new HashMap<Player, Coords>();
			List<Player> players = game.getPlayersWheel().getPlayers();
			for (Player player : players) {
				ruffsCoords.put(player, new Coords(coordsBox.calculateRuffCardForPlayer(players.indexOf(player), players.size())));
			}
			playersRuffsCoords = ruffsCoords;
		}
	}

	/**
	 * Under no_suit the pips of a card get random suits. CardSubDrawer passes its flag to
	 * Suit.getAllSuits as mainOnly, so a big deck asks for all eight suits with false.
	 */
	public void regenerateBulletsSuits() {
		cardSubDrawer.turnNoSuitOn(!game.getRule(Rules.BIG));
	}

	public void turnCardBeatsOn(CardCoordinate cardCoordinate) {
		beatsCards.add(cardCoordinate);
	}

	public void clearBeatsCards() {
		beatsCards.clear();
	}

	public void dontDrawGamerCards() {
		drawGamerCards = false;
	}

	public void continueDrawGamerCards() {
		drawGamerCards = true;
	}

	/**
	 * The gamer must take cards: the deck pulses, an opponent keeps urging him on, and the first
	 * time ever the page about taking cards opens.
	 */
	public void turnDeckBeatOn() {
		deckBeats = true;
		if (game.judgeSayTakeCardsAction != null) {
			game.judgeSayTakeCardsAction.cancelTask();
		}
		game.judgeSayTakeCardsAction = game.new JudgeSayTakeCardsAction(TimeConsts.DURAK_JUDGE_SAYS_TAKE_CARDS_ACTION);
		game.judgeSayTakeCardsAction.execute();

		if (dbLink.getDurakStatistics().get("durak_from_deck_cards_taked") == 0
				&& game.getDurakStatistics().getFrom_deck_cards_taked() == 0) {
			dialogLongTextSubDrawer.changeCurrentPage(3);
			showDarkCurtain = true;
		}
	}

	public void turnDeckBeatOff() {
		deckBeats = false;
		if (game.judgeSayTakeCardsAction != null) {
			game.judgeSayTakeCardsAction.cancelTask();
		}
	}

	public void setShowRuffsEnabled() {
		showRuffs = true;
	}

	public void disableShowRuffs() {
		showRuffs = false;
	}

	/**
	 * Spins the arrow that picks who starts; see drawRandomArrow.
	 */
	public void startDrawRandomArrow() {
		drawRandomArrow = true;
		randomArrowBlinks = false;
		timeDeltaEq = 0;
		temporaryStartRandomMoment = System.currentTimeMillis();
		startDrawRandomArrow = System.currentTimeMillis();
	}

	public void startRandomArrowBlinks() {
		randomArrowBlinks = true;
		startRandomArrowBlinksMoment = System.currentTimeMillis();
	}

	/**
	 * Maps the arrow's resting angle to an index into getPlayers(), opponents on top and the gamer
	 * below. One opponent: angles above 270 or below 90 give 0, the rest 1. Two opponents: three
	 * 120 degree sectors, 0-119 gives 1, 120-239 gives 2, 240-359 gives 0. Three opponents: four
	 * 90 degree sectors centred on 0, 90, 180 and 270.
	 */
	public int getPlayerByAngle() {
		int opponentsNumber = game.getPlayersWheel().getOpponents().size();
		if (opponentsNumber == 1) {
			if (oldAngle % 360 > 270 || oldAngle % 360 < 90) {
				return 0;
			} else {
				return 1;
			}
		} else if (opponentsNumber == 2) {
			if (oldAngle % 360 < 120) {
				return 1;
			} else if (oldAngle % 360 < 240) {
				return 2;
			} else {
				return 0;
			}
		} else {
			if (oldAngle % 360 > 315 || oldAngle % 360 < 45) {
				return 1;
			} else if (oldAngle % 360 < 135) {
				return 2;
			} else if (oldAngle % 360 < 225) {
				return 3;
			} else {
				return 0;
			}
		}
	}

	public void drawRandomArrow(Canvas canvas) {
		Paint blinkPaint = new Paint();
		// Blinks with a 250 ms period: 125 ms of translucent white, then 125 ms invisible.
		if (System.currentTimeMillis() % 250 > 125) {
			blinkPaint.setColor(Color.WHITE);
			blinkPaint.setAlpha(155);
		} else {
			blinkPaint.setAlpha(0);
		}
		Paint linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		int opponentsNumber = game.getPlayersWheel().getOpponents().size();
		// The shaded sector must match the index getPlayerByAngle returns.
		if (opponentsNumber == 1) {
			Game.getCanvas(canvas).drawLine(0, height / 2, width, height / 2, linePaint);
			if (randomArrowBlinks) {
				if (getPlayerByAngle() == 0) {
					Game.getCanvas(canvas).drawRect(0, 0, width, height / 2, blinkPaint);
				} else {
					Game.getCanvas(canvas).drawRect(0, height / 2, width, height, blinkPaint);
				}
			}
		} else if (opponentsNumber == 2) {
			int sideY = height / 2 + (int) Math.round(width * 0.577 / 2); //tg(30)
			Game.getCanvas(canvas).drawLine(width / 2, 0, width / 2, height / 2, linePaint);
			Game.getCanvas(canvas).drawLine(0, sideY, width / 2, height / 2, linePaint);
			Game.getCanvas(canvas).drawLine(width, sideY, width / 2, height / 2, linePaint);
			if (randomArrowBlinks) {
				Path path = new Path();
				if (getPlayerByAngle() == 0) {
					path.moveTo(0, sideY);
					path.lineTo(width / 2, height / 2);
					path.lineTo(width / 2, 0);
					path.lineTo(0, 0);
				} else if (getPlayerByAngle() == 1) {
					path.moveTo(width, sideY);
					path.lineTo(width, 0);
					path.lineTo(width / 2, 0);
					path.lineTo(width / 2, height / 2);
				} else {
					path.moveTo(0, sideY);
					path.lineTo(width / 2, height / 2);
					path.lineTo(width, sideY);
					path.lineTo(width, height);
					path.lineTo(0, height);
				}
				path.close();
				Game.getCanvas(canvas).drawPath(path, blinkPaint);
			}
		} else {
			// Two diagonals through the centre with slope 1 split the screen into four sectors:
			// left, top, right and bottom.
			Game.getCanvas(canvas).drawLine(0, height / 2 - width / 2, width, height / 2 + width / 2, linePaint);
			Game.getCanvas(canvas).drawLine(0, height / 2 + width / 2, width, height / 2 - width / 2, linePaint);
			if (randomArrowBlinks) {
				Path path = new Path();
				if (getPlayerByAngle() == 0) {
					path.moveTo(0, height / 2 - width / 2);
					path.lineTo(width / 2, height / 2);
					path.lineTo(0, height / 2 + width / 2);
				} else if (getPlayerByAngle() == 1) {
					path.moveTo(0, height / 2 - width / 2);
					path.lineTo(0, 0);
					path.lineTo(width, 0);
					path.lineTo(width, height / 2 - width / 2);
					path.lineTo(width / 2, height / 2);
				} else if (getPlayerByAngle() == 2) {
					path.moveTo(width, height / 2 - width / 2);
					path.lineTo(width, height / 2 + width / 2);
					path.lineTo(width / 2, height / 2);
				} else {
					path.moveTo(width, height / 2 + width / 2);
					path.lineTo(width, height);
					path.lineTo(0, height);
					path.lineTo(0, height / 2 + width / 2);
					path.lineTo(width / 2, height / 2);
				}
				path.close();
				Game.getCanvas(canvas).drawPath(path, blinkPaint);
			}
		}

		Paint paint = new Paint();
		Game.getCanvas(canvas).drawBitmap(pics.get(RANDOM_CIRCLE), width / 2 - pics.get(RANDOM_CIRCLE).getWidth() / 2,
				height / 2 - pics.get(RANDOM_CIRCLE).getHeight() / 2, paint);

		long timeDelta = System.currentTimeMillis() - startDrawRandomArrow;

		// The first frame picks a spin length between 3000 and 9999 ms.
		if (timeDeltaEq == 0) {
			timeDeltaEq = new Random().nextInt(7000) + 3000;
		}
		int speed;
		if (timeDelta <= timeDeltaEq) {
			// Speed falls linearly from 360 deg/s to 0 over timeDeltaEq.
			speed = Math.round(360 * (1 - ((float) timeDelta) / timeDeltaEq));
		} else {
			speed = 0;
			// Only the first frame after the spin stops starts the blinking and posts the action
			// that lets the chosen player start; Actions need the UI thread's Looper.
			if (!randomArrowBlinks) {
				startRandomArrowBlinks();
				final Player player = game.getPlayersWheel().getPlayers().get(getPlayerByAngle());
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						StartFromMeAction startFromMeAction = new StartFromMeAction(TimeConsts.DURAK_START_FROM_ME_ACTION, player);
						game.actions.add(startFromMeAction);
						startFromMeAction.execute();
					}
				});
			}
		}

		// Integrates the arrow angle frame by frame: speed in degrees per second times the
		// milliseconds since the last angle change. When a short frame rounds the step to 0 the
		// timestamp stays, so slow spinning still advances.
		int angle = oldAngle + (int) Math.round(speed * ((double) (System.currentTimeMillis() - temporaryStartRandomMoment)) / 1000);

		Game.getCanvas(canvas).save();
		Game.getCanvas(canvas).rotate(angle, width / 2, height / 2);
		// 57% of the arrow's height lies above the centre, and it rotates about the screen centre.
		Game.getCanvas(canvas).drawBitmap(pics.get(RANDOM_ARROW), width / 2 - pics.get(RANDOM_ARROW).getWidth() / 2,
				Math.round(height / 2 - pics.get(RANDOM_ARROW).getHeight() * 0.57), paint);
		Game.getCanvas(canvas).restore();

		if (angle != oldAngle) {
			oldAngle = angle;
			temporaryStartRandomMoment = System.currentTimeMillis();
		}
	}

	public class StartFromMeAction extends Action {
		private Player player;

		public StartFromMeAction(int interval, Player player) {
			super(interval);
			this.player = player;
		}

		@Override
		protected void actionAction() {
			drawRandomArrow = false;
			game.startFromMe(player);
		}

		@Override
		public Action copyForDelayedExecute() {
			return new StartFromMeAction(interval, player);
		}
	}

	/**
	 * The instruction pages. The game opens some by number: 1 attack, 2 defence, 3 taking cards, 4
	 * throwing in; 0 is the whole game. The pages of the rules in play follow, found by caption.
	 */
	public class DurakInstruction extends DialogLongTextSubDrawer {
		public int currentPage = 0;
		public int pagesNum = 0;
		public List<List<String>> pagesStrings = new ArrayList<List<String>>();
		public List<String> captions = new ArrayList<String>();

		public DurakInstruction(Context context, int width, int height, List<String> strings, SoundPleer soundPleer) {
			super(context, width, height, strings, soundPleer);

			pagesStrings.add(strings);
			captions.add(context.getString(R.string.instruction));

			addPage(context.getString(R.string.durak_instruction_attack_caption),
					context.getString(R.string.durak_instruction_attack_0), context.getString(R.string.durak_instruction_attack_1));
			addPage(context.getString(R.string.durak_instruction_defence_caption),
					context.getString(R.string.durak_instruction_defence_0), context.getString(R.string.durak_instruction_defence_1));
			addPage(context.getString(R.string.durak_instruction_from_deck_caption),
					context.getString(R.string.durak_instruction_from_deck_0), context.getString(R.string.durak_instruction_from_deck_1));
			addPage(context.getString(R.string.durak_instruction_source_caption),
					context.getString(R.string.durak_instruction_source_0), context.getString(R.string.durak_instruction_source_1));

			if (game.getRule(Rules.SECOND_TRY)) {
				addPage(context.getString(R.string.durak_instruction_second_try_caption), context.getString(R.string.durak_instruction_second_try));
			}
			if (game.getRule(Rules.POKER)) {
				addPage(context.getString(R.string.durak_instruction_poker_caption), context.getString(R.string.durak_instruction_poker));
			}
			if (game.getRule(Rules.ARMENIAN)) {
				addPage(context.getString(R.string.durak_instruction_armenian_caption), context.getString(R.string.durak_instruction_armenian));
			}
			if (game.getRule(Rules.ANY_ATTACK)) {
				addPage(context.getString(R.string.durak_instruction_any_attack), context.getString(R.string.mode_description_any_attack_0));
			}
		}

		public void addPage(String caption, String... strings) {
			List<String> pageStrings = new ArrayList<String>();
			for (String string : strings) {
				pageStrings.add(string);
			}
			pagesStrings.add(pageStrings);
			captions.add(caption);
			pagesNum++;
		}

		public void changeCurrentPage(int currentPage) {
			this.currentPage = currentPage;
			scrollingText.setTextStrings(pagesStrings.get(currentPage));
		}

		@Override
		public void tapOnScreen(MotionEvent event) {
			// Pressed states clear on every tap. OK is the band from 85% to 95% of the height; the
			// arrows sit in the band from 5% to 20%.
			tapOnButton = false;
			leftArrowPressed = false;
			rightArrowPressed = false;

			if (event.getY() > height * 17 / 20 && event.getY() < height * 19 / 20
					&& event.getX() > width / 20 && event.getX() < width * 19 / 20) {
				ok();
			} else if (event.getY() > height / 20 && event.getY() < height * 4 / 20) {
				if (event.getX() > width / 20 && event.getX() < width * 4 / 20 && currentPage > 0) {
					currentPage--;
					changeCurrentPage(currentPage);
				}
				if (event.getX() > width * 16 / 20 && event.getX() < width * 19 / 20 && currentPage < pagesNum) {
					currentPage++;
					changeCurrentPage(currentPage);
				}
			}
		}

		@Override
		public void drawCaption(Canvas canvas, String caption) {
			super.drawCaption(canvas, caption);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			Paint strokePaint = new Paint();
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(1);
			strokePaint.setColor(Color.BLACK);
			Paint whitePaint = new Paint();
			whitePaint.setStyle(Paint.Style.FILL);
			whitePaint.setColor(Color.WHITE);

			// An arrow is drawn only when paging that way is possible, matching tapOnScreen.
			if (currentPage > 0) {
				Game.getCanvas(canvas).drawCircle(width * 11 / 80, height * 5 / 40, height / 30, leftArrowPressed ? paint : strokePaint);
				Path leftArrowPath = new Path();
				leftArrowPath.moveTo(width / 10, height * 5 / 40);
				leftArrowPath.lineTo(width * 3 / 20, height * 4 / 40);
				leftArrowPath.lineTo(width * 3 / 20, height * 6 / 40);
				leftArrowPath.lineTo(width / 10, height * 5 / 40);
				leftArrowPath.close();
				Game.getCanvas(canvas).drawPath(leftArrowPath, leftArrowPressed ? whitePaint : paint);
			}

			if (currentPage < pagesNum) {
				Game.getCanvas(canvas).drawCircle(width * 69 / 80, height * 5 / 40, height / 30, rightArrowPressed ? paint : strokePaint);
				Path rightArrowPath = new Path();
				rightArrowPath.moveTo(width * 9 / 10, height * 5 / 40);
				rightArrowPath.lineTo(width * 17 / 20, height * 4 / 40);
				rightArrowPath.lineTo(width * 17 / 20, height * 6 / 40);
				rightArrowPath.lineTo(width * 9 / 10, height * 5 / 40);
				rightArrowPath.close();
				Game.getCanvas(canvas).drawPath(rightArrowPath, rightArrowPressed ? whitePaint : paint);
			}
		}

		public void drawDialog(Canvas canvas) {
			super.drawDialog(canvas, captions.get(currentPage));
		}

		@Override
		public void ok() {
			showInstruction = false;
			showDarkCurtain = false;

			// Dealing waits until the starting instruction is closed.
			if (thisIsStartInstruction) {
				thisIsStartInstruction = false;
				game.giveNextCardOnTakeover();
			}
		}
	}

	public class DurakGameDialog extends GameDialogSubDrawer {
		public DurakGameDialog(Context context, int width, int height, SoundPleer pleer, DbLink dbLink) {
			super(context, width, height, pleer, dbLink);
		}

		@Override
		public void setSoundOn(boolean soundOn) {
			game.soundPleer.setSoundOn(soundOn);
		}

		@Override
		public void setSoundVolume(float soundVolume) {
			game.soundPleer.setVolume(soundVolume);
		}

		@Override
		public void setMusicVolume(float musicVolume) {
			((DurakGameActivity) game.getContext()).setVolume(musicVolume);
		}

		@Override
		public void inheritCreateNewPleer(boolean musicOn, float volume) {
			((DurakGameActivity) game.getContext()).createNewPleer(musicOn, volume);
		}

		@Override
		public void destroyPleer() {
			((DurakGameActivity) game.getContext()).destroyPleer();
		}

		@Override
		public void inheritDestroyPleer() {
			((DurakGameActivity) game.getContext()).destroyPleer();
		}

		@Override
		public void info() {
			// Info always reopens at the first page.
			dialogLongTextSubDrawer.changeCurrentPage(0);
			showInstruction = true;
		}

		@Override
		public void exit() {
			game.loadExit();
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
