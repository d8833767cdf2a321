package com.zalrarex.android.cards_house.chests;

import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Suit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// SKELETON: filled by the Chests work.
public class ChestsComp extends ChestsPlayer {

	public CompBrain compBrain;
	public Comphead.CompheadBrainEnum brainEnum;
	public Bulk.BulkEnum choosedBulkEnum;
	public int choosedQuan;
	public List<Suit.SuitColorEnum> choosedColours = new ArrayList<>();
	public List<Suit.SuitEnum> choosedSuits = new ArrayList<>();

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

	public boolean sayByEnum(SayActionEnum sayEnum) {
		return false;
	}

	public void say(String tellString) {
	}

	public void stopSpeaking() {
	}

	public boolean isTelling() {
		return false;
	}

	public String getTellString() {
		return "";
	}

	public void turn() {
	}

	public void stopChoosing() {
	}

	public boolean isChoosed() {
		return false;
	}

	public void addToTemporaryNonedBulks(Bulk.BulkEnum bulkEnum) {
	}

	public void resetTemporaryNonedBulks() {
	}

	public enum SayActionEnum {
		HELLO, GOODBYE, GUESSED, GO_FISH, TAKE_MY_CARDS, HAPPY, SAD, LOOKS_LIKE_DRAW, CONGRATULATIONS,
		LETS_PLAY_AGAIN, COME_ATTACK, COME_TAKE_CARDS, LIGHT_PAUSE, MEDIUM_PAUSE, HEAVY_PAUSE, LOSE_CARD
	}
}
