package com.zalrarex.android.cards_house.science;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.StringUtilities;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.durak.Rules;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.graphics.DialogLongTextSubDrawer;
import com.zalrarex.android.cards_house.graphics.Drawer;
import com.zalrarex.android.cards_house.graphics.MoneySubDrawer;
import com.zalrarex.android.cards_house.graphics.ScrollingText;
import com.zalrarex.android.cards_house.media.SoundPleer;
import com.zalrarex.android.cards_house.science.elements.Coin;
import com.zalrarex.android.cards_house.science.elements.ComplexLine;
import com.zalrarex.android.cards_house.science.elements.Rect;
import com.zalrarex.android.cards_house.science.elements.SchemeElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws the rules scheme, the coins panel and the overlays of DurakScience. It has its own display
 * and thread, like the main menu, so it is a plain class. draw runs on the render thread; the
 * other public methods run on the UI thread.
 */
public class DurakScienceDrawer {

	public static String COIN = "coin";
	public static String MONEY = "money";
	public static String QUESTION = "question";
	public static String INFO_ICON = "info_icon";
	public static String INFO_ICON_INV = "info_icon_inv";
	public static String START_BUTTON = "start_button";
	public static String START_BUTTON_PRESSED = "start_button_pressed";
	public static String CANCEL_BUTTON = "cancel_button";
	public static String CANCEL_BUTTON_PRESSED = "cancel_button_pressed";
	public static String TAKED_FRAME = "taked_frame";

	/**
	 * With stopDrawing set, draw paints nothing and answers with yesStopDrawing, and on the next
	 * call with yesYesStopDrawing as well. A draw that paints clears both.
	 */
	public volatile boolean stopDrawing, yesStopDrawing, yesYesStopDrawing;
	/**
	 * Pixels from the top of the screen to row 0 of the scheme; the caption bar fills them.
	 */
	public int captionOffset;
	public boolean drawInstruction, tappedOnInfo, thisIsTraining;
	public DialogLongTextSubDrawer dialogLongTextSubDrawer;
	/**
	 * Coins flying to their rules, and the rules they fly to. Cancel waits until these are empty.
	 */
	public Map<Rect, Coin> animatedCoins = new ConcurrentHashMap<Rect, Coin>();
	public Collection<Rect> onedElements = new CopyOnWriteArrayList<Rect>();
	public Map<Rect, Coords> animatedCoinsStarts = new ConcurrentHashMap<Rect, Coords>();
	public Map<Rect, Long> animatedCoinsMoments = new ConcurrentHashMap<Rect, Long>();

	public HashMap<String, Bitmap> pics;
	public HashMap<DurakScience.RuleStateEnum, Bitmap> backings;
	public HashMap<DurakScience.RuleStateEnum, LineColors> lineColors;
	/**
	 * The rule at the last point of each line. It is found on the scheme itself, since the element
	 * ids that the lines carry follow an older numbering.
	 */
	public HashMap<ComplexLine, Rect> lineEnds = new HashMap<ComplexLine, Rect>();

	public Typeface font;
	public MoneySubDrawer moneySubDrawer;
	public ScrollingText scrollingInfoText;

	public int width;
	public int height;
	public int k;
	public int panelLine;
	public int innerPanelLine;
	public int coinSize;
	public int schemePictSize;
	/**
	 * Whether the dialog holds the training text (true) or the info text (false).
	 */
	public boolean dialogIsTraining = true;
	public boolean darking = false;
	public long startDarkMoment;

	private Context context;
	private DurakScience durakScience;

	public DurakScienceDrawer(Context context, DurakScience durakScience, SoundPleer soundPleer) {
		Log.e("cardello", "DurakScienceDrawer()");
		this.context = context;
		this.durakScience = durakScience;
		DurakScienceCoordinatesBox coordsBox = durakScience.getCoordsBox();
		width = coordsBox.getWidth();
		height = coordsBox.getHeight();
		k = coordsBox.getK();
		panelLine = coordsBox.getPanelLine();
		innerPanelLine = coordsBox.getInnerPanelLine();
		// The caption bar takes the top 3/17 of the screen, the rows of the info icon included.
		captionOffset = height * 3 / 17;
		// A third of the panel height, so a coin always fits between the panel margins.
		coinSize = (height - panelLine) / 3;
		// Scheme pictures are loaded once at the size of a big rule with 14 cells across and are
		// scaled to the current cell while drawing.
		schemePictSize = width * 2 / 7;

		Typeface tFace = Typeface.createFromAsset(context.getAssets(), "cardhouser.ttf");
		font = Typeface.create(tFace, Typeface.NORMAL);

		findLinesEnds(coordsBox.getElements());

		lineColors = new HashMap<DurakScience.RuleStateEnum, LineColors>();
		lineColors.put(DurakScience.RuleStateEnum.ONED, new LineColors(Color.rgb(20, 90, 30), Drawer.getGreenColor(), Color.rgb(160, 230, 160)));
		lineColors.put(DurakScience.RuleStateEnum.AVAILABLE, new LineColors(Color.BLACK, Drawer.getBlueColor(), Color.WHITE));
		lineColors.put(DurakScience.RuleStateEnum.FOR_BUY, new LineColors(Color.rgb(140, 90, 0), Color.rgb(240, 190, 40), Color.rgb(255, 240, 170)));
		lineColors.put(DurakScience.RuleStateEnum.DISABLED, new LineColors(Color.rgb(90, 90, 90), Color.rgb(170, 170, 170), Color.rgb(225, 225, 225)));

		Paint infoPaint = new Paint();
		infoPaint.setColor(Color.BLACK);
		StringUtilities.setTextSize(infoPaint, width / 36);
		infoPaint.setTypeface(font);
		android.graphics.Rect infoBounds = new android.graphics.Rect(k, panelLine + (height - panelLine) / 4, innerPanelLine - k, height - (height - panelLine) / 4);
		scrollingInfoText = new ScrollingText(context, infoBounds, infoPaint, StringUtilities.getTextHeight("Ay", infoPaint), false);

		dialogLongTextSubDrawer = new ScienceDialog(context, width, height, getTrainingStrings(), soundPleer);

		loadBitmaps();
		Log.e("cardello", "DurakScienceDrawerFinish()");
	}

	public void loadBitmaps() {
		pics = new HashMap<String, Bitmap>();
		for (String rule : Rules.getAllRules())
			pics.put(rule, Drawer.loadAndRescale(Drawer.getModeRes(rule), schemePictSize, schemePictSize, context).getBitmap());
		pics.put(QUESTION, Drawer.loadAndRescale(R.drawable.question, schemePictSize, schemePictSize, context).getBitmap());
		pics.put(TAKED_FRAME, Drawer.loadAndRescale(R.drawable.mode_button_red, schemePictSize, schemePictSize, context).getBitmap());

		backings = new HashMap<DurakScience.RuleStateEnum, Bitmap>();
		backings.put(DurakScience.RuleStateEnum.ONED, Drawer.loadAndRescale(R.drawable.mode_button_green, schemePictSize, schemePictSize, context).getBitmap());
		backings.put(DurakScience.RuleStateEnum.AVAILABLE, Drawer.loadAndRescale(R.drawable.mode_button_white, schemePictSize, schemePictSize, context).getBitmap());
		backings.put(DurakScience.RuleStateEnum.FOR_BUY, Drawer.loadAndRescale(R.drawable.mode_button_light, schemePictSize, schemePictSize, context).getBitmap());
		backings.put(DurakScience.RuleStateEnum.DISABLED, Drawer.loadAndRescale(R.drawable.mode_button_gray, schemePictSize, schemePictSize, context).getBitmap());

		pics.put(COIN, Drawer.loadAndRescale(R.drawable.coin_durak, coinSize, coinSize, context).getBitmap());
		pics.put(MONEY, Drawer.loadAndRescale(R.drawable.coins, (height - panelLine) / 6, (height - panelLine) / 6, context).getBitmap());

		// The info icon fills its zone: the right 2/17 of the width, 1/17..3/17 of the height.
		int infoSize = Math.min(width * 2 / 17, height * 2 / 17) - k / 2;
		pics.put(INFO_ICON, Drawer.loadAndRescale(R.drawable.mm_titles, infoSize, infoSize, context).getBitmap());
		pics.put(INFO_ICON_INV, Drawer.loadAndRescale(R.drawable.mm_titles_inv, infoSize, infoSize, context).getBitmap());

		// Cancel has the upper third of the right panel, Start the lower two thirds.
		int cancelSize = Math.min(width - innerPanelLine, (height - panelLine) / 3) - k;
		int startSize = Math.min(width - innerPanelLine, (height - panelLine) * 2 / 3) - k;
		pics.put(CANCEL_BUTTON, Drawer.loadAndRescale(R.drawable.btn_reset_nrm, cancelSize, cancelSize, context).getBitmap());
		pics.put(CANCEL_BUTTON_PRESSED, Drawer.loadAndRescale(R.drawable.btn_reset_prs, cancelSize, cancelSize, context).getBitmap());
		pics.put(START_BUTTON, Drawer.loadAndRescale(R.drawable.btn_start_nrm, startSize, startSize, context).getBitmap());
		pics.put(START_BUTTON_PRESSED, Drawer.loadAndRescale(R.drawable.btn_start_prs, startSize, startSize, context).getBitmap());

		moneySubDrawer = new MoneySubDrawer(context, width, height, height / 20);
	}

	public void findLinesEnds(List<SchemeElement> elements) {
		for (SchemeElement element : elements) {
			if (element.getType() == SchemeElement.SchemeElementTypeEnum.COMPLEX_LINE) {
				ComplexLine line = (ComplexLine) element;
				List<List<Integer>> points = getLinePoints(line);
				Rect end = getRectByPoint(elements, points.get(points.size() - 1));
				if (end != null)
					lineEnds.put(line, end);
			}
		}
	}

	/**
	 * A complex line runs through its points; a plain one from its start to its end.
	 */
	public List<List<Integer>> getLinePoints(ComplexLine line) {
		if (line.isComplex())
			return line.getPoints();
		List<List<Integer>> points = new ArrayList<List<Integer>>();
		List<Integer> start = new ArrayList<Integer>();
		start.add(line.getStartX());
		start.add(line.getStartY());
		points.add(start);
		List<Integer> end = new ArrayList<Integer>();
		end.add(line.getEndX());
		end.add(line.getEndY());
		points.add(end);
		return points;
	}

	/**
	 * The rule whose box holds the point, its edges included, or null.
	 */
	public Rect getRectByPoint(List<SchemeElement> elements, List<Integer> point) {
		for (SchemeElement element : elements)
			if ((element.getType() == SchemeElement.SchemeElementTypeEnum.BIG_RECT) || (element.getType() == SchemeElement.SchemeElementTypeEnum.SMALL_RECT))
				if (point.get(0) >= element.getStartX() && point.get(0) <= element.getEndX() && point.get(1) >= element.getStartY() && point.get(1) <= element.getEndY())
					return (Rect) element;
		return null;
	}

	public List<String> getTrainingStrings() {
		List<String> strings = new ArrayList<String>();
		strings.add(context.getString(R.string.science_training_1));
		strings.add(context.getString(R.string.science_training_2));
		strings.add(context.getString(R.string.science_training_3));
		return strings;
	}

	public List<String> getInfoStrings() {
		List<String> strings = new ArrayList<String>();
		strings.add(context.getString(R.string.science_info_1));
		strings.add(context.getString(R.string.science_info_2));
		strings.add(context.getString(R.string.science_info_3));
		return strings;
	}

	/**
	 * The training runs while the stored flag is set (it is at the first start) and opens with its
	 * dialog. Only the dialog's OK clears the flag.
	 */
	public void updateTrainingIfNecessary() {
		thisIsTraining = durakScience.getDbLink().getInstructionFlag(DbLink.SCIENCE_DEMO_FLAG);
		if (thisIsTraining) {
			dialogIsTraining = true;
			dialogLongTextSubDrawer.scrollingText.setTextStrings(getTrainingStrings());
			drawInstruction = true;
		}
	}

	/**
	 * True when the rule needs nothing, or when every rule of one of its entries is added (an
	 * entry may join several rules with spaces). Otherwise the needed rules are shown.
	 */
	public boolean dependsOned(String rule) {
		if (dependsMet(rule))
			return true;
		durakScience.settingNeeded(durakScience.getRuleDepends().get(rule), rule);
		return false;
	}

	/**
	 * True when no rule that denies this one is added. Otherwise the first such rule is shown.
	 */
	public boolean deniedsOffed(String rule) {
		String blocking = findBlocking(rule);
		if (blocking == null)
			return true;
		durakScience.settingBlockedBy(blocking, rule);
		return false;
	}

	public boolean dependsMet(String rule) {
		List<String> depends = durakScience.getRuleDepends().get(rule);
		if (depends == null)
			return true;
		for (String entry : depends) {
			boolean allOned = true;
			for (String depend : entry.split(" "))
				if (!durakScience.getAddedRules().contains(depend))
					allOned = false;
			if (allOned)
				return true;
		}
		return false;
	}

	public String findBlocking(String rule) {
		List<String> denieds = durakScience.getRuleDenieds().get(rule);
		if (denieds != null)
			for (String denied : denieds)
				if (durakScience.getAddedRules().contains(denied))
					return denied;
		return null;
	}

	/**
	 * A rule is on once added (or while its coin flies to it), available when bought and allowed
	 * by the added rules, for buying while it is being learnt, and disabled otherwise.
	 */
	public DurakScience.RuleStateEnum getRuleState(Rect rect) {
		String rule = rect.getName();
		DbLink.StatusesEnum status = durakScience.getModeStatus(rule);
		if (durakScience.getAddedRules().contains(rule) || onedElements.contains(rect))
			return DurakScience.RuleStateEnum.ONED;
		if ((status == DbLink.StatusesEnum.BUYED || status == DbLink.StatusesEnum.ON) && dependsMet(rule) && findBlocking(rule) == null)
			return DurakScience.RuleStateEnum.AVAILABLE;
		if (status == DbLink.StatusesEnum.LEARNING)
			return DurakScience.RuleStateEnum.FOR_BUY;
		return DurakScience.RuleStateEnum.DISABLED;
	}

	/**
	 * The coin leaves the free coins at once and flies to the rule; when it lands the rule is
	 * added and the stored coins go down by one.
	 */
	public void animateTurnRuleOn(Rect rect, Coin coin) {
		Coords start = null;
		for (Coords coords : durakScience.getCoordsBox().getCoinsCoords().keySet())
			if (durakScience.getCoordsBox().getCoinsCoords().get(coords).equals(coin))
				start = new Coords(coords.getX(), coords.getY());
		durakScience.removeCoin(coin);
		if (start != null)
			animatedCoinsStarts.put(rect, start);
		animatedCoinsMoments.put(rect, System.currentTimeMillis());
		animatedCoins.put(rect, coin);
		onedElements.add(rect);
		TurnRuleOnAction turnRuleOnAction = new TurnRuleOnAction(TimeConsts.DURAK_SCIENCE_ADD_RULE_ACTION, rect);
		turnRuleOnAction.execute();
	}

	public ScrollingText getScrollingInfoText() {
		return scrollingInfoText;
	}

	/**
	 * Only fades the screen: the Back key's own action closes the activity.
	 */
	public void startDarking() {
		if (!darking) {
			darking = true;
			startDarkMoment = System.currentTimeMillis();
		}
	}

	/**
	 * With the permanent triple bought, ruff, teeter and transfer are turned on and off in the
	 * buy strip, without coins.
	 */
	public boolean tripleMenuDraw() {
		String rule = durakScience.getTakedElementTechName();
		return (rule.equals("ruff") || rule.equals("teeter") || rule.equals("transfer")) && durakScience.getDbLink().isPermanentDurakTriple();
	}

	public boolean thisTripleRuleOned() {
		return durakScience.getAddedRules().contains(durakScience.getTakedElementTechName());
	}

	public int getCoinWidth() {
		return coinSize;
	}

	public int getCoinHeight() {
		return coinSize;
	}

	public int getSchemeX(int cellX, int cell) {
		return cellX * cell + cell - durakScience.getX();
	}

	public int getSchemeY(int cellY, int cell) {
		return cellY * cell + cell + captionOffset - durakScience.getY();
	}

	public void draw(Canvas canvas) {
		if (stopDrawing) {
			if (yesStopDrawing)
				yesYesStopDrawing = true;
			yesStopDrawing = true;
			return;
		}
		yesStopDrawing = false;
		yesYesStopDrawing = false;
		try {
			Game.getCanvas(canvas).drawColor(Color.WHITE);
			drawScheme(canvas);
			drawCaption(canvas);
			drawBuyStrip(canvas);
			drawPanel(canvas);
			drawAlerts(canvas);
			drawCoins(canvas);
			drawAnimatedCoins(canvas);
			if (drawInstruction)
				drawInstruction(canvas);
			if (darking) {
				// Black rises to full over the dark interval of the Back key.
				float darkK = (float) (System.currentTimeMillis() - startDarkMoment) / TimeConsts.DURAK_SCIENCE_DARK_ACTION;
				if (darkK > 1f)
					darkK = 1f;
				Paint darkPaint = new Paint();
				darkPaint.setColor(Color.BLACK);
				darkPaint.setAlpha(Math.round(255 * darkK));
				Game.getCanvas(canvas).drawRect(0, 0, width, height, darkPaint);
			}
			durakScience.loadDarker.draw(canvas);
		}
		catch (RuntimeException exc) {
			// A frame can meet lists that the UI thread changes, or bitmaps already recycled on
			// leaving; it is dropped.
			Log.e("cardello", "DurakScienceDrawer.draw " + exc);
			exc.printStackTrace();
		}
	}

	/**
	 * Lines first, then the rules on them, clipped above the panel line. The cell changes with a
	 * pinch, so every frame scales to the current one.
	 */
	public void drawScheme(Canvas canvas) {
		int cell = durakScience.getCoordsBox().getCell();
		Game.getCanvas(canvas).save();
		Game.getCanvas(canvas).clipRect(0, 0, width, panelLine);
		for (SchemeElement element : durakScience.getCoordsBox().getElements())
			if (element.getType() == SchemeElement.SchemeElementTypeEnum.COMPLEX_LINE)
				drawLine(canvas, (ComplexLine) element, cell);
		for (SchemeElement element : durakScience.getCoordsBox().getElements())
			if ((element.getType() == SchemeElement.SchemeElementTypeEnum.BIG_RECT) || (element.getType() == SchemeElement.SchemeElementTypeEnum.SMALL_RECT))
				drawRule(canvas, (Rect) element, cell);
		Game.getCanvas(canvas).restore();
	}

	/**
	 * A line takes the state of the rule it leads to: three strokes, each narrower than the one
	 * before.
	 */
	public void drawLine(Canvas canvas, ComplexLine line, int cell) {
		DurakScience.RuleStateEnum state = DurakScience.RuleStateEnum.DISABLED;
		if (lineEnds.containsKey(line))
			state = getRuleState(lineEnds.get(line));
		LineColors colors = lineColors.get(state);
		Path path = new Path();
		List<List<Integer>> points = getLinePoints(line);
		path.moveTo(getSchemeX(points.get(0).get(0), cell), getSchemeY(points.get(0).get(1), cell));
		for (int i = 1; i < points.size(); i++)
			path.lineTo(getSchemeX(points.get(i).get(0), cell), getSchemeY(points.get(i).get(1), cell));
		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setColor(colors.getMainColor());
		linePaint.setStrokeWidth(Math.max(3, cell / 2));
		Game.getCanvas(canvas).drawPath(path, linePaint);
		linePaint.setColor(colors.getMiddleColor());
		linePaint.setStrokeWidth(Math.max(2, cell / 3));
		Game.getCanvas(canvas).drawPath(path, linePaint);
		linePaint.setColor(colors.getInnerColor());
		linePaint.setStrokeWidth(Math.max(1, cell / 6));
		Game.getCanvas(canvas).drawPath(path, linePaint);
	}

	/**
	 * The backing (4.5 cells for a big rule, half that for a small one) shows the rule's state; the
	 * taken rule gets a red frame around it. A rule not yet known shows a question mark.
	 */
	public void drawRule(Canvas canvas, Rect rect, int cell) {
		int left = getSchemeX(rect.getStartX(), cell);
		int top = getSchemeY(rect.getStartY(), cell);
		int right = getSchemeX(rect.getEndX(), cell);
		int bottom = getSchemeY(rect.getEndY(), cell);
		if (right < 0 || left > width || bottom < 0 || top > panelLine)
			return;
		float centerX = (left + right) / 2f;
		float centerY = (top + bottom) / 2f;
		float modeSide = durakScience.getCoordsBox().getDefaultModeSize().getX();
		float bgSide = durakScience.getCoordsBox().getDefaultBgSize().getX();
		if (rect.getType() == SchemeElement.SchemeElementTypeEnum.SMALL_RECT) {
			modeSide = durakScience.getCoordsBox().getDefaultSmallModeSize().getX();
			bgSide = bgSide / 2;
		}
		Paint picPaint = new Paint();
		picPaint.setFilterBitmap(true);
		if (rect.equals(durakScience.getTakedElement())) {
			float frameSide = bgSide + cell / 2f;
			Game.getCanvas(canvas).drawBitmap(pics.get(TAKED_FRAME), null, new RectF(centerX - frameSide / 2, centerY - frameSide / 2, centerX + frameSide / 2, centerY + frameSide / 2), picPaint);
		}
		Game.getCanvas(canvas).drawBitmap(backings.get(getRuleState(rect)), null, new RectF(centerX - bgSide / 2, centerY - bgSide / 2, centerX + bgSide / 2, centerY + bgSide / 2), picPaint);
		Bitmap icon = pics.get(rect.getName());
		if (durakScience.getModeStatus(rect.getName()) == DbLink.StatusesEnum.NOT_LEARNING)
			icon = pics.get(QUESTION);
		// The icon takes three quarters of the rule's box, so the backing shows around it.
		modeSide = modeSide * 3 / 4;
		Game.getCanvas(canvas).drawBitmap(icon, null, new RectF(centerX - modeSide / 2, centerY - modeSide / 2, centerX + modeSide / 2, centerY + modeSide / 2), picPaint);
	}

	/**
	 * The caption bar: the screen's name, the money and the info icon (pressed while touched).
	 */
	public void drawCaption(Canvas canvas) {
		Paint barPaint = new Paint();
		barPaint.setColor(Color.WHITE);
		barPaint.setAlpha(220);
		Game.getCanvas(canvas).drawRect(0, 0, width, captionOffset, barPaint);
		Paint linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		Game.getCanvas(canvas).drawLine(0, captionOffset, width, captionOffset, linePaint);

		String caption = context.getString(R.string.durak_science_caption);
		Paint captionPaint = new Paint();
		captionPaint.setTypeface(font);
		captionPaint.setColor(Drawer.getRedColor());
		StringUtilities.setTextSize(captionPaint, width / 14);
		Drawer.fitText(captionPaint, caption, width * 15 / 17 - k * 2);
		Game.getCanvas(canvas).drawText(caption, k, captionOffset / 2, captionPaint);

		moneySubDrawer.drawMoney(canvas, String.valueOf(durakScience.getGameMoney()), new Coords(k, captionOffset - k));

		String infoIcon = tappedOnInfo ? INFO_ICON_INV : INFO_ICON;
		Game.getCanvas(canvas).drawBitmap(pics.get(infoIcon), width * 16 / 17 - pics.get(INFO_ICON).getWidth() / 2, height * 2 / 17 - pics.get(INFO_ICON).getHeight() / 2, new Paint());
	}

	/**
	 * The strip just above the panel, left of the buttons: the price of a rule being learnt (red
	 * when the money is short), or on/off for the triple rules.
	 */
	public void drawBuyStrip(Canvas canvas) {
		boolean buyActive = durakScience.isBuyButtonActive();
		if (!buyActive && !tripleMenuDraw())
			return;
		int top = panelLine - durakScience.getCoordsBox().getBuyButtonHeight();
		Paint stripPaint = new Paint();
		stripPaint.setColor(durakScience.isBuyButtonPressed() ? Color.BLACK : Color.WHITE);
		Game.getCanvas(canvas).drawRect(0, top, innerPanelLine, panelLine, stripPaint);
		Paint strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.BLACK);
		Game.getCanvas(canvas).drawRect(0, top, innerPanelLine, panelLine, strokePaint);

		Paint textPaint = new Paint();
		textPaint.setTypeface(font);
		textPaint.setColor(durakScience.isBuyButtonPressed() ? Color.WHITE : Color.BLACK);
		StringUtilities.setTextSize(textPaint, width / 30);
		String text;
		if (buyActive) {
			text = context.getString(R.string.buy_for) + " " + durakScience.getDbLink().getPriceForMode(durakScience.getTakedElementTechName());
			if (!durakScience.moneyEnough())
				textPaint.setColor(Drawer.getRedColor());
		} else {
			text = thisTripleRuleOned() ? context.getString(R.string.mode_off) : context.getString(R.string.science_on);
		}
		Drawer.fitText(textPaint, text, innerPanelLine - k * 2);
		float textY = (top + panelLine) / 2f + StringUtilities.getTextHeight(text, textPaint) / 2f;
		Game.getCanvas(canvas).drawText(text, innerPanelLine / 2f - textPaint.measureText(text) / 2, textY, textPaint);
	}

	/**
	 * Below the panel line: coins or the taken rule's info on the left, Cancel and Start on the
	 * right.
	 */
	public void drawPanel(Canvas canvas) {
		Paint panelPaint = new Paint();
		panelPaint.setColor(Color.rgb(235, 235, 225));
		Game.getCanvas(canvas).drawRect(0, panelLine, width, height, panelPaint);
		Paint linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		Game.getCanvas(canvas).drawLine(0, panelLine, width, panelLine, linePaint);
		Game.getCanvas(canvas).drawLine(innerPanelLine, panelLine, innerPanelLine, height, linePaint);

		if (durakScience.isInfoWatched())
			drawInfo(canvas);
		else if (durakScience.coins.isEmpty() && animatedCoins.isEmpty())
			drawPanelText(canvas, context.getString(R.string.no_coins));

		int cancelBottom = panelLine + (height - panelLine) / 3;
		Bitmap cancel = pics.get(durakScience.isCancelButtonPressed() ? CANCEL_BUTTON_PRESSED : CANCEL_BUTTON);
		Game.getCanvas(canvas).drawBitmap(cancel, (innerPanelLine + width) / 2 - cancel.getWidth() / 2, (panelLine + cancelBottom) / 2 - cancel.getHeight() / 2, new Paint());
		Bitmap start = pics.get(durakScience.isStartGameButtonPressed() ? START_BUTTON_PRESSED : START_BUTTON);
		Game.getCanvas(canvas).drawBitmap(start, (innerPanelLine + width) / 2 - start.getWidth() / 2, (cancelBottom + height) / 2 - start.getHeight() / 2, new Paint());
	}

	public void drawPanelText(Canvas canvas, String text) {
		Paint textPaint = new Paint();
		textPaint.setTypeface(font);
		textPaint.setColor(Color.GRAY);
		StringUtilities.setTextSize(textPaint, width / 30);
		Drawer.fitText(textPaint, text, innerPanelLine - k * 2);
		Game.getCanvas(canvas).drawText(text, innerPanelLine / 2f - textPaint.measureText(text) / 2, (panelLine + height) / 2f, textPaint);
	}

	/**
	 * The rule's name on top, its description in the middle, its profit and price at the bottom.
	 */
	public void drawInfo(Canvas canvas) {
		String name = durakScience.getTakedElementString();
		Paint namePaint = new Paint();
		namePaint.setTypeface(font);
		namePaint.setColor(Drawer.getBlueColor());
		StringUtilities.setTextSize(namePaint, width / 26);
		Drawer.fitText(namePaint, name, innerPanelLine - k * 2);
		Game.getCanvas(canvas).drawText(name, k, panelLine + (height - panelLine) / 6 + StringUtilities.getTextHeight(name, namePaint) / 2, namePaint);

		Game.getCanvas(canvas).save();
		Game.getCanvas(canvas).clipRect(scrollingInfoText.clipRect);
		scrollingInfoText.draw(canvas);
		Game.getCanvas(canvas).restore();

		Paint profitPaint = new Paint();
		profitPaint.setTypeface(font);
		profitPaint.setColor(Drawer.getGreenColor());
		StringUtilities.setTextSize(profitPaint, width / 32);
		String profit = "x " + durakScience.getTakedElementProfit();
		float bottomY = height - (height - panelLine) / 8;
		Game.getCanvas(canvas).drawText(profit, k, bottomY, profitPaint);

		String price = String.valueOf(durakScience.getDbLink().getPriceForMode(durakScience.getTakedElementTechName()));
		Bitmap money = pics.get(MONEY);
		float priceX = innerPanelLine - k - profitPaint.measureText(price);
		profitPaint.setColor(Color.BLACK);
		Game.getCanvas(canvas).drawText(price, priceX, bottomY, profitPaint);
		Game.getCanvas(canvas).drawBitmap(money, priceX - money.getWidth() * 1.1f, bottomY - money.getHeight() * 9 / 10, new Paint());
	}

	/**
	 * The alerts sit in a box over the scheme. A rule that can't be added lists what blocks it in
	 * red, or what it needs in green (one line per choice).
	 */
	public void drawAlerts(Canvas canvas) {
		List<String> lines = new ArrayList<String>();
		List<Integer> colors = new ArrayList<Integer>();
		if (durakScience.notEnoughMoney) {
			lines.add(context.getString(R.string.not_enough));
			colors.add(Drawer.getRedColor());
		}
		if (durakScience.ruleNotBuyed) {
			lines.add(context.getString(R.string.rule_not_buyed));
			colors.add(Drawer.getRedColor());
		}
		if (durakScience.notEnoughLifes) {
			lines.add(context.getString(R.string.not_enough_lifes));
			colors.add(Drawer.getRedColor());
		}
		String tryToAdd = durakScience.getTryToAdd();
		String blockedBy = durakScience.getBlockedBy();
		List<String> settingsNeeded = durakScience.getSettingsNeeded();
		if (tryToAdd != null && (blockedBy != null || (settingsNeeded != null && !settingsNeeded.isEmpty()))) {
			lines.add(durakScience.getCaptionByRule(tryToAdd));
			colors.add(Color.BLACK);
			if (blockedBy != null) {
				lines.add("- " + durakScience.getCaptionByRule(blockedBy));
				colors.add(Drawer.getRedColor());
			}
			if (settingsNeeded != null)
				for (String entry : settingsNeeded) {
					String line = "";
					for (String setting : entry.split(" "))
						line += (line.length() == 0 ? "+ " : " + ") + durakScience.getCaptionByRule(setting);
					lines.add(line);
					colors.add(Drawer.getGreenColor());
				}
		}
		if (lines.isEmpty())
			return;

		Paint textPaint = new Paint();
		textPaint.setTypeface(font);
		StringUtilities.setTextSize(textPaint, width / 30);
		for (String line : lines)
			Drawer.fitText(textPaint, line, width * 8 / 10);
		int lineHeight = Math.round(StringUtilities.getTextHeight("Ay", textPaint) * 1.5f);
		int boxTop = (captionOffset + panelLine) / 2 - lineHeight * lines.size() / 2 - k;
		int boxBottom = boxTop + lineHeight * lines.size() + k * 2;
		Paint boxPaint = new Paint();
		boxPaint.setColor(Color.WHITE);
		Game.getCanvas(canvas).drawRect(width / 20, boxTop, width * 19 / 20, boxBottom, boxPaint);
		boxPaint.setStyle(Paint.Style.STROKE);
		boxPaint.setColor(Drawer.getRedColor());
		Game.getCanvas(canvas).drawRect(width / 20, boxTop, width * 19 / 20, boxBottom, boxPaint);
		for (int i = 0; i < lines.size(); i++) {
			textPaint.setColor(colors.get(i));
			Game.getCanvas(canvas).drawText(lines.get(i), width / 2 - textPaint.measureText(lines.get(i)) / 2, boxTop + k + lineHeight * (i + 1) - lineHeight / 4, textPaint);
		}
	}

	/**
	 * Free coins at their places in the coins view; one dragged above the panel is drawn in either
	 * view.
	 */
	public void drawCoins(Canvas canvas) {
		HashMap<Coords, Coin> coinsCoords = durakScience.getCoordsBox().getCoinsCoords();
		for (Coords coords : new ArrayList<Coords>(coinsCoords.keySet()))
			if (!durakScience.isInfoWatched() || coords.getY() < panelLine)
				Game.getCanvas(canvas).drawBitmap(pics.get(COIN), coords.getX(), coords.getY(), new Paint());
	}

	/**
	 * A flying coin goes in a straight line from where it was dropped to the middle of its rule.
	 */
	public void drawAnimatedCoins(Canvas canvas) {
		int cell = durakScience.getCoordsBox().getCell();
		for (Rect rect : animatedCoins.keySet()) {
			Long moment = animatedCoinsMoments.get(rect);
			if (moment == null)
				continue;
			float flyK = (float) (System.currentTimeMillis() - moment) / TimeConsts.DURAK_SCIENCE_ADD_RULE_ACTION;
			if (flyK > 1f)
				flyK = 1f;
			float endX = (getSchemeX(rect.getStartX(), cell) + getSchemeX(rect.getEndX(), cell)) / 2f - coinSize / 2f;
			float endY = (getSchemeY(rect.getStartY(), cell) + getSchemeY(rect.getEndY(), cell)) / 2f - coinSize / 2f;
			Coords start = animatedCoinsStarts.get(rect);
			float startX = start != null ? start.getX() : endX;
			float startY = start != null ? start.getY() : endY;
			Game.getCanvas(canvas).drawBitmap(pics.get(COIN), startX + (endX - startX) * flyK, startY + (endY - startY) * flyK, new Paint());
		}
	}

	/**
	 * The dialog holds the training while it runs, else the info about the screen.
	 */
	public void drawInstruction(Canvas canvas) {
		if (dialogIsTraining != thisIsTraining) {
			dialogIsTraining = thisIsTraining;
			dialogLongTextSubDrawer.scrollingText.setTextStrings(thisIsTraining ? getTrainingStrings() : getInfoStrings());
		}
		String caption = thisIsTraining ? context.getString(R.string.science_caption_training) : context.getString(R.string.info);
		dialogLongTextSubDrawer.drawDialog(canvas, caption);
	}

	public void recycle() {
		if (pics != null)
			for (String s : pics.keySet())
				subRecycle(pics.get(s));
		if (backings != null)
			for (Bitmap bitmap : backings.values())
				subRecycle(bitmap);
		if (moneySubDrawer != null)
			moneySubDrawer.recycle();
	}

	public void subRecycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}

	/**
	 * OK closes the dialog; the first time it also ends the training, for good.
	 */
	public class ScienceDialog extends DialogLongTextSubDrawer {
		public ScienceDialog(Context context, int width, int height, List<String> textStrings, SoundPleer soundPleer) {
			super(context, width, height, textStrings, soundPleer);
		}

		@Override
		public void ok() {
			drawInstruction = false;
			if (thisIsTraining) {
				durakScience.getDbLink().turnInstructionFlagOff(DbLink.SCIENCE_DEMO_FLAG);
				thisIsTraining = false;
			}
		}
	}

	/**
	 * Lands a flying coin: the rule is added and the stored coins go down by one.
	 */
	public class TurnRuleOnAction extends Action {
		public Rect rect;

		public TurnRuleOnAction(int interval, Rect rect) {
			super(interval);
			this.rect = rect;
		}

		@Override
		protected void actionAction() {
			durakScience.addToAddedRules(rect.getName());
			durakScience.getDbLink().substractCoin();
			animatedCoins.remove(rect);
			animatedCoinsStarts.remove(rect);
			animatedCoinsMoments.remove(rect);
			onedElements.remove(rect);
		}

		@Override
		public Action copyForDelayedExecute() {
			return new TurnRuleOnAction(interval, rect);
		}
	}
}
