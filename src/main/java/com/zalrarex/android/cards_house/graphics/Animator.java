package com.zalrarex.android.cards_house.graphics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.durak.DurakGame;
import com.zalrarex.android.cards_house.players.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Tracks running card animations in a list, and named timed animations in animationPult, keyed by
 * name.
 */
public class Animator {

    /** Context for Animator*/
    public Context context;

    /** List of animated cards*/
    public List<AnimatedCard> animatedCards;

    public DurakGame durakGame;

    /** How many cards taked back to your hand */
    private int takedCards = 0;



    /** Pult with all animations */
    public HashMap<String, Animation> animationPult;







    /* Animation strings */
    public static final String RESULTS_TABLE_ANIMATION = "results_table";










    private Rect sourceRect;    // the rectangle to be drawn from the animation bitmap
    private int frameNr;        // number of frames in animation
    private int currentFrame;   // the current frame
    private long frameTicker;   // the time of the last frame update
    private int framePeriod;    // milliseconds between each frame (1000/fps)

    private int spriteWidth;    // the width of the sprite to calculate the cut out rectangle
    private int spriteHeight;   // the height of the sprite

    private int x;              // the X coordinate of the object (top left of the image)
    private int y;              // the Y coordinate of the object (top left of the image)

    public AnimatedCard animCard;







    /**
     * Animator for animate different
     * @param context       Context for drawing
     * @param durakGame     DurakGame
     */
    public Animator(Context context, DurakGame durakGame) {
        this.context = context;

        // Single calls on this list are synchronized. The loops over it below take no lock.
        this.animatedCards = Collections.synchronizedList(new ArrayList<AnimatedCard>());

        this.durakGame = durakGame;

        // One entry per name. Putting a name again replaces the running animation.
        this.animationPult = new HashMap<String, Animation>();

        this.spriteHeight = 47;
        this.spriteWidth  = 30;
        this.x = 0;
        // The 30x47 sprite is placed so that its bottom edge sits on the user's hand line.
        this.y = durakGame.getCoordsBox().getUserHandLine() - spriteHeight;

        this.sourceRect = new Rect(0, 0, spriteWidth, spriteHeight);

        // 200 ms per frame means 5 sprite frames per second, with 5 frames in total.
        this.framePeriod = 200;
        this.frameTicker = 5;
        this.frameNr = 5;
    }

    /**
     * Drawing animation for current step
     * @param canvas Canvas to draw animation*/
    public void draw(Canvas canvas) {
    }




    /**
     * endTime is an absolute time in milliseconds. Any results-table animation already running is
     * replaced.
     */
    public void resultsTableAnimationON(Long endTime) {
        this.animationPult.put(RESULTS_TABLE_ANIMATION, new Animation(endTime));
    }

    public void resultsTableAnimationOFF() {
        this.animationPult.remove(RESULTS_TABLE_ANIMATION);
    }

    /**
     * Get current koef of results table animation
     * @return  Koef of float type.
     *          If animation doesn't present return -1f.
     */
    public float getResultsTableAnimationK() {
        // The entry stays until resultsTableAnimationOFF, so the returned value keeps growing past
        // 1 after the end time. -1 means the animation is absent.
        if (this.animationPult.keySet().contains(RESULTS_TABLE_ANIMATION))
            return this.animationPult.get(RESULTS_TABLE_ANIMATION).getK();
        return -1f;
    }

    /**
     * Method for adding some animation to animatedCards list
     * @param srcCard               CardCoordinate for animation
     * @param coordToAnimate        Destination coordinate for the card
     * @param animationInterval     Interval for animation
     * @param hideDestWhenFinished  True if need to hide card when it's done
     */
    public void addToAnimatedCards(CardCoordinate srcCard, CardCoordinate coordToAnimate, long animationInterval, boolean hideDestWhenFinished) {
        animatedCards.add(new AnimatedCard(
                srcCard,
                coordToAnimate.getX(),
                coordToAnimate.getY(),
                animationInterval,
                hideDestWhenFinished)
        );
    }

    /**
     * Method for adding some animation to animatedCards list
     * @param animatedCard AnimatedCard
     */
    public void addToAnimatedCards(AnimatedCard animatedCard) {
        animatedCards.add(animatedCard);
    }

    /**
     * Get AnimatedCard by card from list
     * @param card Card that need to find
     * @return     AnimatedCard if found else null;
     */
    public AnimatedCard getCardFromAnimated(Card card) {
        // Returns the first animation whose card equals the given one.
        for (int i = 0; i < animatedCards.size(); i++) {
            if (animatedCards.get(i).getCardCoordinate().getCard().equals(card))
                return animatedCards.get(i);
        }
        return null;
    }

    /**
     * Get AnimatedCard by cardCoordinate from list
     * @param cardCoordinate CardCoordinate that suits to card that need to find
     * @return     AnimatedCard if found else null;
     */
    public AnimatedCard getCardCoordinateFromAnimated(CardCoordinate cardCoordinate) {
        for (AnimatedCard animatedCard : animatedCards) {
            if (animatedCard.getCardCoordinate().equals(cardCoordinate))
                return animatedCard;
        }
        return null;
    }


    /**
     * Returns the live list, not a copy. Callers' changes affect the animations.
     */
    public List<AnimatedCard> getAnimatedCards() {
        return animatedCards;
    }

    /**
     * Order matters: the table copy is moved to the destination first, then the animation is
     * dropped, then the card is hidden.
     */
    public void removeAnimatedCard(AnimatedCard animCard) {

        // move the card coordinate in timeVector to its destination
        List<CardCoordinate> timeVector = durakGame.getTable().getTimeVector();
        if (timeVector.contains(animCard.getCardCoordinate())) {
            timeVector.get(timeVector.indexOf(animCard.getCardCoordinate())).setX(animCard.getDestX());
            timeVector.get(timeVector.indexOf(animCard.getCardCoordinate())).setY(animCard.getDestY());
        }

        animatedCards.remove(animCard);

        // hide card and add taked card
        if (animCard.isHideWhenDone() && !durakGame.isCardsGoesToDeck()) {
            durakGame.getTable().getTimeVector().remove(animCard.getCardCoordinate());
            if (durakGame.isGame())
                addTakedCard();
        }
        // The Runnable passes the card given to this call when it runs on the UI thread.
        // context must be an Activity, or the cast throws.
        this.animCard = animCard;
        final AnimatedCard finishedCard = animCard;
        // for finish our animation
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animator.this.durakGame.finishAnimation(finishedCard);
            }
        });
    }

    public void animationStopped() {
    }

    public void cancelRetreating() {
    }

    public void setRetreating(Player player) {
    }


    /** When start animation need to be set to 0 */
    public void clearTakedCards() {
        takedCards = 0;
    }

    /** Increase last taked cards by one  */
    public void addTakedCard() {
        takedCards++;
    }

    /** Get last taked cards */
    public int getTakedCards() {
        return takedCards;
    }

}
