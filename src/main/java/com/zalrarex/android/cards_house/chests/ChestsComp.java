package com.zalrarex.android.cards_house.chests;

import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Suit;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.TimeConsts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The computer player. It asks its questions through the same pressOk as the gamer: it picks the
 * parameter of the current attacking state, shows it, and presses OK after a pause.
 */
public class ChestsComp extends ChestsPlayer {

	/**
	 * What this computer knows about every player
	 */
	public CompBrain compBrain;

	/**
	 * Brain of the player, which names its phrases
	 */
	public Comphead.CompheadBrainEnum brainEnum;

	/**
	 * The chosen answers. The lists are replaced, never changed, since the drawer reads them.
	 */
	public Bulk.BulkEnum choosedBulkEnum;
	public int choosedQuan;
	public List<Suit.SuitColorEnum> choosedColours = new ArrayList<>();
	public List<Suit.SuitEnum> choosedSuits = new ArrayList<>();

	/**
	 * Is computer telling anything at the moment
	 */
	protected boolean telling = false;

	/**
	 * String for speaking
	 */
	public String tellString = "";

	/**
	 * The choice of the current state is made and shown
	 */
	protected boolean choosing = false;

	/**
	 * Pending choice and OK press, kept for cancelling
	 */
	public Action chooseAction;
	public Action pressOkAction;

	/**
	 * Bulks just taken in this turn, so the repeat turn does not ask them again
	 */
	public Set<Bulk.BulkEnum> temporaryNonedBulks = new HashSet<>();

	public ChestsComp(String name, Chests game, Comphead.CompheadBrainEnum brainEnum) {
		super(name, game);
		this.brainEnum = brainEnum;
		compBrain = new CompBrain(game);
	}

	@Override
	public boolean isComputer() {
		return true;
	}

	@Override
	public Set<Suit.SuitColorEnum> getSelectedColours() {
		return new HashSet<>(choosedColours);
	}

	@Override
	public Set<Suit.SuitEnum> getSelectedSuits() {
		return new HashSet<>(choosedSuits);
	}

	@Override
	public int getSelectedQuan() {
		return choosedQuan;
	}

	@Override
	public Bulk.BulkEnum getSelectedBulk() {
		return choosedBulkEnum;
	}

	/**
	 * Makes computer says phrase by action enum
	 * @param sayEnum Action enum for SayPhrase
	 * @return boolean if computer spoke
	 */
	public boolean sayByEnum(SayActionEnum sayEnum) {
		// HELLO and GOODBYE, and the defender's answers, are always spoken; every other action only
		// on a one-in-four roll. Resources are named "<inner name>_<action>", with "_<i>" for the
		// three variants of the multiple ones, e.g. "granny_go_fish_2".
		List<SayActionEnum> multipleSays = new ArrayList<>();
		multipleSays.add(SayActionEnum.HELLO);
		multipleSays.add(SayActionEnum.GUESSED);
		multipleSays.add(SayActionEnum.GO_FISH);
		multipleSays.add(SayActionEnum.TAKE_MY_CARDS);

		List<SayActionEnum> serviceSays = new ArrayList<>(multipleSays);
		serviceSays.add(SayActionEnum.GOODBYE);

		if (!serviceSays.contains(sayEnum) && new Random().nextInt(4) != 0) {
			return false;
		}
		String phraseName = Comphead.translateToInnerName(brainEnum) + "_" + sayEnum.name().toLowerCase();
		if (multipleSays.contains(sayEnum)) {
			phraseName = phraseName + "_" + new Random().nextInt(3);
		}
		say(game.getContext().getResources().getString(game.getContext().getResources().getIdentifier(phraseName,
				"string", game.getContext().getPackageName())));

		Action asyncTask = new StopSpeakingAsyncTask(TimeConsts.CHESTS_STOP_SPEAKING_ACTION);
		asyncTask.execute();
		return true;
	}

	/**
	 * Makes computer to tell some phrase to the player
	 * @param tellString String with phrase that computer has to tell
	 */
	public void say(String tellString) {
		if (tellString != null && tellString.length() > 0) {
			this.tellString = tellString;
			this.telling = true;
		}
	}

	/**
	 * Stop speaking
	 */
	public void stopSpeaking() {
		this.telling = false;
	}

	/**
	 * @return Is computer telling anything at the moment
	 */
	public boolean isTelling() {
		return this.telling;
	}

	/**
	 * @return Returns tell string
	 */
	public String getTellString() {
		return this.tellString;
	}

	/**
	 * The computer attacks: a question of the current attacking state is due. The parameter is chosen
	 * after a pause, and OK is pressed after another.
	 */
	public void turn() {
		stopChoosing();
		Chests.AttackingStateEnum stateEnum = game.attackingStateEnum;
		if (game.isBulksAttackingState()) {
			choosedQuan = 0;
			choosedColours = new ArrayList<>();
			choosedSuits = new ArrayList<>();
		}
		chooseAction = new ChooseAttackParameterAction(TimeConsts.CHESTS_COMP_CHOOSE_ATTACK_PARAMETER_ACTION, stateEnum);
		chooseAction.execute();
	}

	/**
	 * Cancels the pending choice and OK press. The chosen bulk stays for the answers to come.
	 */
	public void stopChoosing() {
		if (chooseAction != null) {
			chooseAction.cancelTask();
		}
		if (pressOkAction != null) {
			pressOkAction.cancelTask();
		}
		choosing = false;
	}

	public boolean isChoosed() {
		return choosing;
	}

	public void addToTemporaryNonedBulks(Bulk.BulkEnum bulkEnum) {
		temporaryNonedBulks.add(bulkEnum);
	}

	public void resetTemporaryNonedBulks() {
		temporaryNonedBulks.clear();
	}

	/**
	 * Is this computer still the one to ask in the given state
	 */
	public boolean isMyQuestion(Chests.AttackingStateEnum stateEnum) {
		return game.getChestsPlayersWheel().getAttackPlayer() == this && game.attackingStateEnum == stateEnum
				&& !game.getDrawer().theEnd;
	}

	/**
	 * Chooses the parameter of the current state.
	 * @return false if there is nothing to ask
	 */
	public boolean choose() {
		ChestsPlayer defencePlayer = game.getChestsPlayersWheel().getDefencePlayer();
		if (game.isBulksAttackingState()) {
			if (game.getChestsRules().isRandomDirection()) {
				defencePlayer = chooseDefender();
			}
			choosedBulkEnum = chooseBulk(defencePlayer);
			return choosedBulkEnum != null;
		} else if (game.isQuantityAttackingState()) {
			choosedQuan = chooseQuan(defencePlayer);
			return choosedQuan > 0;
		} else if (game.isColoursAttackingState()) {
			choosedColours = chooseColours(defencePlayer);
			return choosedColours.size() > 0;
		} else if (game.isSuitsAttackingState()) {
			choosedSuits = chooseSuits(defencePlayer);
			return choosedSuits.size() > 0;
		}
		return false;
	}

	/**
	 * With random direction: a player known to hold one of my bulks becomes the defender.
	 */
	public ChestsPlayer chooseDefender() {
		List<Bulk.BulkEnum> myBulks = getBulkEnums();
		for (ChestsPlayer player : game.getChestsPlayersWheel().getNotRelaxingPlayers()) {
			if (player == this) {
				continue;
			}
			for (Bulk.BulkEnum bulkEnum : compBrain.getYesedBulks(player)) {
				if (myBulks.contains(bulkEnum) && !game.getCompletedChests().contains(bulkEnum)) {
					game.getChestsPlayersWheel().setDefending(player);
					return game.getChestsPlayersWheel().getDefencePlayer();
				}
			}
		}
		return game.getChestsPlayersWheel().getDefencePlayer();
	}

	/**
	 * My bulks (any bulk of the deck with absence), less the chests made, the bulks just taken and
	 * those the defender is known not to hold. A bulk known to be held goes first.
	 */
	public Bulk.BulkEnum chooseBulk(ChestsPlayer defencePlayer) {
		List<Bulk.BulkEnum> myBulks = getBulkEnums();
		List<Bulk.BulkEnum> candidates = new ArrayList<>();
		if (game.getChestsRules().isAbsence()) {
			for (Bulk bulk : Bulk.getAllBulks(!game.getChestsRules().isSmallDeck())) {
				candidates.add(bulk.getBulkEnum());
			}
		} else {
			candidates.addAll(myBulks);
		}
		candidates.removeAll(game.getCompletedChests());
		candidates.removeAll(temporaryNonedBulks);
		candidates.removeAll(compBrain.getNonedBulks(defencePlayer));
		if (candidates.size() == 0) {
			candidates.addAll(myBulks);
		}
		if (candidates.size() == 0) {
			return null;
		}
		List<Bulk.BulkEnum> yesedBulks = compBrain.getYesedBulks(defencePlayer);
		yesedBulks.retainAll(candidates);
		if (yesedBulks.size() > 0) {
			return yesedBulks.get(new Random().nextInt(yesedBulks.size()));
		}
		List<Bulk.BulkEnum> ownCandidates = new ArrayList<>(candidates);
		ownCandidates.retainAll(myBulks);
		if (ownCandidates.size() > 0) {
			return ownCandidates.get(new Random().nextInt(ownCandidates.size()));
		}
		return candidates.get(new Random().nextInt(candidates.size()));
	}

	/**
	 * 1 to 3 (1 to 7 with the super big deck) and no more than the chest lacks of my cards.
	 */
	public int chooseQuan(ChestsPlayer defencePlayer) {
		int maxQuan = Math.max(1, Math.min(getChestSize() - 1, getChestSize() - getMyCards(choosedBulkEnum).size()));
		List<Integer> candidates = new ArrayList<>();
		for (int quan = 1; quan <= maxQuan; quan++) {
			candidates.add(quan);
		}
		return chooseFrom(candidates, compBrain.getYesedQuans(defencePlayer, choosedBulkEnum),
				compBrain.getNonedQuans(defencePlayer, choosedBulkEnum));
	}

	/**
	 * The colour sets the defender can hold beside my cards, less the ones refused before.
	 */
	public List<Suit.SuitColorEnum> chooseColours(ChestsPlayer defencePlayer) {
		// Without the quantity rule the count is unknown: 2 offers every colour set.
		int quan = choosedQuan > 0 ? choosedQuan : 2;
		int redLeft = getChestSize() / 2;
		int blackLeft = getChestSize() / 2;
		for (Card card : getMyCards(choosedBulkEnum)) {
			if (card.getSuit().getColor() == Suit.SuitColorEnum.RED) {
				redLeft--;
			} else {
				blackLeft--;
			}
		}
		List<CompBrain.BulkColors> candidates = new ArrayList<>();
		for (CompBrain.BulkColors bulkColors : compBrain.generateColorsForChoose(choosedBulkEnum, quan)) {
			boolean hasRed = bulkColors.colors.contains(Suit.SuitColorEnum.RED);
			boolean hasBlack = bulkColors.colors.contains(Suit.SuitColorEnum.BLACK);
			int colourLeft = (hasRed ? redLeft : 0) + (hasBlack ? blackLeft : 0);
			if ((!hasRed || redLeft > 0) && (!hasBlack || blackLeft > 0) && (choosedQuan == 0 || choosedQuan <= colourLeft)) {
				candidates.add(bulkColors);
			}
		}
		if (candidates.size() == 0) {
			candidates = compBrain.generateColorsForChoose(choosedBulkEnum, quan);
		}
		return chooseFrom(candidates, compBrain.getYesedColors(defencePlayer, choosedBulkEnum),
				compBrain.getNonedColors(defencePlayer, choosedBulkEnum)).getColors();
	}

	/**
	 * The suit sets of the known count (or of any count the defender may hold), of the colours
	 * confirmed, without my suits and without the ones refused before.
	 */
	public List<Suit.SuitEnum> chooseSuits(ChestsPlayer defencePlayer) {
		Set<Suit.SuitEnum> mySuits = new HashSet<>();
		for (Card card : getMyCards(choosedBulkEnum)) {
			mySuits.add(card.getSuit().getSuitEnum());
		}
		int maxQuan = Math.min(getChestSize() - 1, getChestSize() - mySuits.size());
		List<CompBrain.BulkSuits> candidates = new ArrayList<>();
		for (int quan = 1; quan <= maxQuan; quan++) {
			if (choosedQuan == 0 || choosedQuan == quan) {
				candidates.addAll(compBrain.generateBulkSuits(quan, choosedBulkEnum));
			}
		}
		if (game.getChestsRules().isColours() && choosedColours.size() > 0 && candidates.size() > 0) {
			candidates = compBrain.filterBulkSuitsByColor(candidates, choosedColours);
		}
		List<CompBrain.BulkSuits> possibleSuits = new ArrayList<>();
		for (CompBrain.BulkSuits bulkSuits : candidates) {
			boolean mine = false;
			for (Suit.SuitEnum suitEnum : bulkSuits.suits) {
				if (mySuits.contains(suitEnum)) {
					mine = true;
				}
			}
			if (!mine) {
				possibleSuits.add(bulkSuits);
			}
		}
		if (possibleSuits.size() > 0) {
			candidates = possibleSuits;
		}
		if (candidates.size() == 0) {
			candidates = compBrain.generateBulkSuits(1, choosedBulkEnum);
		}
		return chooseFrom(candidates, compBrain.getYesedSuits(defencePlayer, choosedBulkEnum),
				compBrain.getNonedSuits(defencePlayer, choosedBulkEnum)).getSuits();
	}

	/**
	 * A candidate known to be right, else a random one not known to be wrong, else any.
	 */
	public <T> T chooseFrom(List<T> candidates, List<T> yesed, List<T> noned) {
		yesed.retainAll(candidates);
		if (yesed.size() > 0) {
			return yesed.get(0);
		}
		List<T> possible = new ArrayList<>(candidates);
		possible.removeAll(noned);
		if (possible.size() > 0) {
			candidates = possible;
		}
		return candidates.get(new Random().nextInt(candidates.size()));
	}

	/**
	 * My cards of the bulk
	 */
	public List<Card> getMyCards(Bulk.BulkEnum bulkEnum) {
		List<Card> cards = new ArrayList<>();
		// A copy, as the drawer gives the hand its cards while they fly.
		for (Card card : new ArrayList<>(hand.getCards())) {
			if (card.getBulk().getBulkEnum().equals(bulkEnum)) {
				cards.add(card);
			}
		}
		return cards;
	}

	/**
	 * Cards in a chest: 4, or 8 with the super big deck
	 */
	public int getChestSize() {
		return game.getChestsRules().isSuperBigDeck() ? 8 : 4;
	}

	public enum SayActionEnum {
		HELLO, GOODBYE, GUESSED, GO_FISH, TAKE_MY_CARDS, HAPPY, SAD, LOOKS_LIKE_DRAW, CONGRATULATIONS,
		LETS_PLAY_AGAIN, COME_ATTACK, COME_TAKE_CARDS, LIGHT_PAUSE, MEDIUM_PAUSE, HEAVY_PAUSE, LOSE_CARD
	}

	/*
		ASYNC TASKS
	 */

	public class StopSpeakingAsyncTask extends Action {

		public StopSpeakingAsyncTask(int interval) {
			super(interval);
		}

		@Override
		protected void actionAction() {
			stopSpeaking();
		}

		@Override
		public StopSpeakingAsyncTask copyForDelayedExecute() {
			return new StopSpeakingAsyncTask(interval);
		}
	}

	/**
	 * Chooses and shows the parameter, then waits to press OK.
	 */
	public class ChooseAttackParameterAction extends Action {
		public Chests.AttackingStateEnum stateEnum;

		public ChooseAttackParameterAction(int interval, Chests.AttackingStateEnum stateEnum) {
			super(interval);
			this.stateEnum = stateEnum;
		}

		@Override
		protected void actionAction() {
			if (isMyQuestion(stateEnum) && choose()) {
				choosing = true;
				pressOkAction = new PressOkAction(TimeConsts.CHESTS_COMP_PRESS_OK_ACTION, stateEnum);
				pressOkAction.execute();
			}
		}

		@Override
		public Action copyForDelayedExecute() {
			return new ChooseAttackParameterAction(interval, stateEnum);
		}
	}

	/**
	 * Presses OK if the question is still this computer's.
	 */
	public class PressOkAction extends Action {
		public Chests.AttackingStateEnum stateEnum;

		public PressOkAction(int interval, Chests.AttackingStateEnum stateEnum) {
			super(interval);
			this.stateEnum = stateEnum;
		}

		@Override
		protected void actionAction() {
			if (isMyQuestion(stateEnum) && choosing) {
				game.pressOk();
			}
		}

		@Override
		public Action copyForDelayedExecute() {
			return new PressOkAction(interval, stateEnum);
		}
	}
}
