package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;
import com.zalrarex.android.cards_house.players.Dumb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.zalrarex.android.cards_house.durak.DurakTable.card;
import static org.junit.Assert.assertNull;

/**
 * A computer's defence against the game's phase, with the game that DurakGameActivity sets up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class)
public class CompheadTest {

	@After
	public void closeTables() {
		DurakTable.closeAll();
	}

	/** The doubled decks hold twice the cards, so with none dealt yet the game has just begun. */
	@Test
	public void earlyInADoubledDeckGameHighAttacksAreTakenNotBeaten() {
		for (String rule : new String[] {"doublen", "big"}) {
			DurakTable table = new DurakTable("gamer", Arrays.asList("granny"), rule);
			table.deal("Granny", "h K", "h A");
			table.start(false);
			Dumb granny = (Dumb) table.player("Granny");
			assertNull(rule, granny.comphead.calculatePartDefence(Arrays.asList(new CardCoordinate(card("h Q"), 0, 0), new CardCoordinate(card("h J"), 0, 0))));
		}
	}
}
