package com.zalrarex.android.cards_house.durak;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.zalrarex.android.cards_house.DurakGameActivity;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.device.Device;
import com.zalrarex.android.cards_house.game_engine.DurakDisplay;
import com.zalrarex.android.cards_house.graphics.AnimatedCard;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;
import com.zalrarex.android.cards_house.players.Dumb;
import com.zalrarex.android.cards_house.players.Player;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A Durak table as DurakGameActivity lays it: given opponents, the last game's loser (so the
 * first attacker is known) and the rules. Hands are dealt by hand before the takeover ends.
 */
class DurakTable {
	private static List<ActivityController<DurakGameActivity>> opened = new ArrayList<ActivityController<DurakGameActivity>>();

	DurakGameActivity activity;
	DurakGame game;
	PlayersWheel wheel;

	DurakTable(String loser, List<String> opponents, String... rules) {
		Device.prepare();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DurakGameActivity.class);
		intent.putStringArrayListExtra("rules", new ArrayList<String>(Arrays.asList(rules)));
		intent.putStringArrayListExtra("opponents", new ArrayList<String>(opponents));
		intent.putExtra("loser", loser);
		ActivityController<DurakGameActivity> controller = Robolectric.buildActivity(DurakGameActivity.class, intent).setup();
		opened.add(controller);
		activity = controller.get();
		game = ((DurakDisplay) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getDurakGame();
		wheel = game.getPlayersWheel();
		// The looping music would keep the idled main looper busy without end.
		activity.destroyPleer();
		// Only the rules are looked at here. The render thread would read the database (the
		// results table's wins before the lottery) beside the looper's writes to it.
		game.getDrawer().stopDrawing = true;
	}

	/** Closes the tables' screens, so their render threads end with the test. */
	static void closeAll() {
		for (ActivityController<DurakGameActivity> controller : opened) {
			controller.pause().stop().destroy();
		}
		opened.clear();
	}

	/** "h 7", "s A": suit and bulk. */
	static Card card(String card) {
		String[] parts = card.split(" ");
		return new Card(parts[0], parts[1]);
	}

	Player player(String name) {
		for (Player player : wheel.getPlayers()) {
			if (player.getName().equals(name)) {
				return player;
			}
		}
		throw new IllegalArgumentException(name);
	}

	void deal(String name, String... cards) {
		for (String card : cards) {
			player(name).takesCard(card(card));
		}
	}

	/**
	 * Ends the takeover (trumps, judge, first attacker), with the computers' first decisions
	 * called off, and the deck left empty or not.
	 */
	void start(boolean emptyDeck) {
		game.endTakeover();
		game.stopAllOpponentsActions();
		if (emptyDeck) {
			emptyDeck();
		}
	}

	void emptyDeck() {
		while (game.getTable().getDeck().getNumberOfCards(true) > 0) {
			game.getTable().getDeck().pop();
		}
	}

	private CardCoordinate inGamersHand(String card) {
		for (CardCoordinate handCard : game.getCoordsBox().getCardsCoords()) {
			if (handCard.getCard().equals(card(card))) {
				return handCard;
			}
		}
		throw new IllegalArgumentException(card);
	}

	/** The gamer throws a card onto the table, as the input controller does. */
	void gamerAttacks(String card) {
		List<Integer> xAndY = game.getCoordsBox().generateXAndYForAttackCard();
		game.attack(new AnimatedCard(inGamersHand(card), xAndY.get(0), xAndY.get(1), 0L, false), wheel.getGamer());
	}

	/** A computer throws a card from its hand onto the table, as its card chooser does. */
	void computerAttacks(Player player, String card) {
		CardCoordinate cardCoordinate = new CardCoordinate(card(card), 0, 0);
		List<Integer> xAndY = game.getCoordsBox().generateXAndYForAttackCard();
		game.attack(new AnimatedCard(cardCoordinate, xAndY.get(0), xAndY.get(1), 0L, false), player);
	}

	/** The gamer covers the first uncovered card, as the input controller does. */
	void gamerBeats(String card) {
		CardCoordinate attack = game.getTable().getUncovered().get(0);
		List<Integer> xAndY = game.getCoordsBox().getDefenceCardOffset(attack.getX(), attack.getY());
		game.beat(new AnimatedCard(inGamersHand(card), xAndY.get(0), xAndY.get(1), 0L, false), attack, wheel.getGamer());
	}

	/** Lets the game's delayed actions due within ms run. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Whether a computer has a decision of this kind (ATTACK, DEFENCE, SOURCE...) pending. */
	static boolean waits(Player player, String target) throws Exception {
		for (Object action : ((Dumb) player).defferedActions) {
			if (action instanceof Dumb.CardChooser && String.valueOf(Dumb.CardChooser.class.getField("target").get(action)).equals(target)) {
				return true;
			}
		}
		return false;
	}
}
