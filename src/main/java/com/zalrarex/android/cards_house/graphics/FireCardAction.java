/*
 * Each run throws the last card of the pyramid's main line from the screen centre toward a random
 * point just off screen, credits a growing prize, and then starts a fresh instance on the UI
 * thread. When the line is empty, it sets endFiring, stores the money earned once, and stops the
 * chain. The shared state lives on the drawer: firingCards, addedMoneys, money, winPrize and the
 * flags firingCardsDrawing, endFiring and addWinMoney.
 */
package com.zalrarex.android.cards_house.graphics;

import android.util.Log;

import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.media.SoundPleer;
import com.zalrarex.android.cards_house.pyramid.AddedMoney;
import com.zalrarex.android.cards_house.pyramid.Pyramid;

import java.util.Random;

public class FireCardAction extends Action {

    public Pyramid pyramid;

    public FireCardAction(int interval, Pyramid pyramid) {
        super(interval);
        this.pyramid = pyramid;
    }

    @Override
    protected synchronized void actionAction() {
        // The target is drawn before the branch, so it is also drawn when the line turns out to be
        // empty and the target goes unused.
        Coords coords = generateNewUnlimitedThrowCoords();
        Log.e("cardello","pyramid.getainCardsLine().size == "+ pyramid.getMainCardsLine().size());
        // With more than one card, the last card is removed from mainCardsLine directly. With
        // exactly one card, the next branch calls nextCard() instead.
        if(pyramid.getMainCardsLine().size() > 1){
            Log.e("cardello","1 if > 1"+toString());
            pyramid.soundPleer.play(SoundPleer.SoundEnum.ADD_MONEY);
            Log.e("cardello","before while "+toString());
            // busy-wait until the drawer is no longer drawing the firing cards
            while (pyramid.getDrawer().firingCardsDrawing) new Random().nextFloat();
            Log.e("cardello","after while "+toString());
            // The card starts centred. For example, with a width of 1080 and a card width of 200,
            // x = 540 - 100 = 440. The rotation is getRotatingAnimationK() * π * 360, rounded; a
            // factor of 1 gives 1131.
            pyramid.getDrawer().firingCards.put(pyramid.getLastCardInLine(), new AnimatedCard(
                    new CardCoordinate(pyramid.getLastCardInLine(), pyramid.getDrawer().width / 2 - pyramid.getDrawer().cardSubDrawer.getCardSizes().getX() / 2, pyramid.getDrawer().height / 2 - pyramid.getDrawer().cardSubDrawer.getCardSizes().getY() / 2),
                    coords.getX(), coords.getY(), System.currentTimeMillis(), (int) Math.round(pyramid.getDrawer().getRotatingAnimationK() * Math.PI * 360)));
            // The card is removed only after it has been put into firingCards.
            pyramid.mainCardsLine.remove(pyramid.getMainCardsLine().size() - 1);
            // The floating label and the money credit both use the current winPrize step. The step
            // is incremented afterwards, so the next card pays getWinPrize of the following step.
            pyramid.getDrawer().addedMoneys.add(new AddedMoney(pyramid.getDrawer().getWinPrize(pyramid.getDrawer().winPrize), new Coords(pyramid.getDrawer().width / 2, pyramid.getDrawer().height / 2), pyramid.getDrawer().height / 20, pyramid.getDrawer().width / 15));
            pyramid.getDrawer().money += pyramid.getDrawer().getWinPrize(pyramid.getDrawer().winPrize);
            pyramid.getDrawer().winPrize++;
        }else if(pyramid.getMainCardsLine().size() > 0){
            Log.e("cardello","2 if > 0"+toString());
            pyramid.soundPleer.play(SoundPleer.SoundEnum.ADD_MONEY);
            Log.e("cardello","before while "+toString());
            while (pyramid.getDrawer().firingCardsDrawing) new Random().nextFloat();
            Log.e("cardello","after while "+toString());
            pyramid.getDrawer().firingCards.put(pyramid.getLastCardInLine(), new AnimatedCard(
                    new CardCoordinate(pyramid.getLastCardInLine(), pyramid.getDrawer().width / 2 - pyramid.getDrawer().cardSubDrawer.getCardSizes().getX() / 2, pyramid.getDrawer().height / 2 - pyramid.getDrawer().cardSubDrawer.getCardSizes().getY() / 2),
                    coords.getX(), coords.getY(), System.currentTimeMillis(), (int) Math.round(pyramid.getDrawer().getRotatingAnimationK() * Math.PI * 360)));
            pyramid.nextCard();
            pyramid.getDrawer().addedMoneys.add(new AddedMoney(pyramid.getDrawer().getWinPrize(pyramid.getDrawer().winPrize),new Coords(pyramid.getDrawer().width/2,pyramid.getDrawer().height/2), pyramid
                    .getDrawer().height/20,pyramid.getDrawer().width/15));
            pyramid.getDrawer().money += pyramid.getDrawer().getWinPrize(pyramid.getDrawer().winPrize);
            pyramid.getDrawer().winPrize++;
        } else {
            Log.e("cardello","3 else "+toString());
            // endFiring is set on every empty run. addWinMoney makes sure the database credit and
            // the statistics update happen only once.
            pyramid.getDrawer().endFiring = true;
            if (!pyramid.getDrawer().addWinMoney){
                int nowGameMoney = pyramid.getDrawer().dbLink.getGameMoney();
            // Only the difference is added. For example, a drawer money of 150 against a stored
            // 100 credits 50 to both the statistics and the database.
            pyramid.resultStatistics.put(Pyramid.MONEY_COLLECTED, pyramid.resultStatistics.get(Pyramid.MONEY_COLLECTED) + (pyramid.getDrawer().money - nowGameMoney));
            pyramid.getDrawer().dbLink.addMoney(
                    (pyramid.getDrawer().money - nowGameMoney)
            );
            pyramid.getDrawer().addWinMoney = true;
        }
            // Returning here skips the rescheduling below, which ends the chain of actions.
            return;
        }
        // A new instance with the fixed PYRAMID_FIRE_CARD_ACTION interval is built and executed on
        // the UI thread for each fired card.
        pyramid.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FireCardAction fireCardAction = new FireCardAction(TimeConsts.PYRAMID_FIRE_CARD_ACTION, pyramid);
                Log.e("cardello","new FireCardAction "+fireCardAction.toString());
                fireCardAction.execute();
            }
        });
    }

    @Override
    public Action copyForDelayedExecute() {
        // The copy carries over the same interval and pyramid.
        return new FireCardAction(interval, pyramid);
    }

    /**
     * The edges come out equally likely: bottom with probability 1/4, right with 3/4·1/3, top with
     * 3/4·2/3·1/2, and left with the rest, each 1/4. Along an edge, the offset runs from minus the
     * card size up to the screen dimension minus one. On the top and left edges the card is placed
     * one full card size outside the screen.
     */
    public Coords generateNewUnlimitedThrowCoords() {
        return (new Random().nextInt(4) == 0) ?
                new Coords(new Random().nextInt(pyramid.getDrawer().width + pyramid.getDrawer().cardSubDrawer.getCardSizes().getX()) - pyramid.getDrawer().cardSubDrawer.getCardSizes().getX(), pyramid.getDrawer().height) :
                ((new Random().nextInt(3) == 0) ? new Coords(pyramid.getDrawer().width, new Random().nextInt(pyramid.getDrawer().height + pyramid.getDrawer().cardSubDrawer.getCardSizes().getY()) - pyramid.getDrawer().cardSubDrawer.getCardSizes().getY()) : ((new Random().nextInt(2) == 0) ? new Coords(new Random().nextInt(pyramid.getDrawer().width + pyramid.getDrawer().cardSubDrawer.getCardSizes().getX()) - pyramid.getDrawer().cardSubDrawer.getCardSizes().getX(), -pyramid.getDrawer().cardSubDrawer.getCardSizes().getY()) : new Coords(-pyramid.getDrawer().cardSubDrawer.getCardSizes().getX(), new Random().nextInt(pyramid.getDrawer().height + pyramid.getDrawer().cardSubDrawer.getCardSizes().getY()) - pyramid.getDrawer().cardSubDrawer.getCardSizes().getY())));
    }


}
