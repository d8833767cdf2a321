package com.zalrarex.android.cards_house.graphics;

import com.zalrarex.android.cards_house.cards.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a card's coordinate linearly from where it was at construction to (destX, destY) over a
 * time interval. It writes into the shared CardCoordinate.
 */
public class AnimatedCard {

    /** Destination for card */
    private int destX;
    /** Destination for card */
    private int destY;

    /** Card coordinate for animation */
    private CardCoordinate cardCoordinate;
    /** Source coord for animation */
    private int srcX;
    /** Source coord for animation */
    private int srcY;

    /** Animation start milliseconds*/
    private long startMilliseconds;
    /** Animation end milliseconds*/
    private long endMilliseconds;

    /** True if need to hide card */
    private boolean hideWhenDone;

    /** Final card where need to move */
    private CardCoordinate finalCardCoordinate;

    /** Angle to increase */
    private int angle;

    /**
     * Animate card
     * @param coordToAnimate    Card coordinate that suits this card
     * @param destX             Destination coords for animation
     * @param destY             Destination coords for animation
     * @param animationInterval Interval for animation
     * @param hideDestWhenFinished  True if need to hide card when it's done
     */
    public AnimatedCard(CardCoordinate coordToAnimate, int destX, int destY, long animationInterval, boolean hideDestWhenFinished) {
        this.destX = destX;
        this.destY = destY;

        this.cardCoordinate = coordToAnimate;
        // The start is captured once, so later changes to the coordinate do not move the start of
        // the path.
        this.srcX = coordToAnimate.getX();
        this.srcY = coordToAnimate.getY();

        //Set up timers
        this.startMilliseconds = System.currentTimeMillis();
        // With an interval of 0, the end equals the start. The first position query then returns
        // the destination without dividing.
        this.endMilliseconds = startMilliseconds + animationInterval;

        this.hideWhenDone = hideDestWhenFinished;

        // This is a new coordinate object for the same card, placed at the destination. It is not
        // the animated one.
        this.finalCardCoordinate = new CardCoordinate(coordToAnimate.getCard(), destX, destY);
    }


    /**
     * Animate card with an angle (card is not hidden when done)
     * @param coordToAnimate    Card coordinate that suits this card
     * @param destX             Destination coords for animation
     * @param destY             Destination coords for animation
     * @param animationInterval Interval for animation
     * @param angle             Angle to increase
     */
    public AnimatedCard(CardCoordinate coordToAnimate, int destX, int destY, long animationInterval, int angle) {
        this.destX = destX;
        this.destY = destY;

        this.cardCoordinate = coordToAnimate;
        this.srcX = coordToAnimate.getX();
        this.srcY = coordToAnimate.getY();

        //Set up timers
        this.startMilliseconds = System.currentTimeMillis();
        this.endMilliseconds = startMilliseconds + animationInterval;

        // The angle variant never hides the card.
        this.hideWhenDone = false;

        this.finalCardCoordinate = new CardCoordinate(coordToAnimate.getCard(), destX, destY);
        this.angle = angle;
    }

    public int getDestX() {
        return destX;
    }

    public int getDestY() {
        return destY;
    }

    public int getSrcX() {
        return srcX;
    }

    public int getSrcY() {
        return srcY;
    }

    public CardCoordinate getCardCoordinate() {
        return cardCoordinate;
    }

    public long getStartMilliseconds() {
        return startMilliseconds;
    }

    public long getEndMilliseconds() {
        return endMilliseconds;
    }

    public boolean isHideWhenDone() {
        return hideWhenDone;
    }

    public Card getCard() {
        return cardCoordinate.getCard();
    }

    /**
     * Get X and Y for current animation
     * @return List that has 2 element: X and Y
     */
    public List<Integer> getXAndYForAnimation() {
        List<Integer> xAndY = new ArrayList<Integer>();
        long curTime = System.currentTimeMillis();
        // Throws if the clock reads earlier than the construction time.
        if (curTime < startMilliseconds) {
            throw new RuntimeException("Unknown time for animated card");
        }

        if (curTime < endMilliseconds) {
            // koef is in [0, 1). For example, from 100 to 300 at half the interval gives x = 200.
            float koef = (float) (curTime - startMilliseconds) / (float) (endMilliseconds - startMilliseconds);

            xAndY.add(Math.round(srcX + (destX - srcX) * koef));
            xAndY.add(Math.round(srcY + (destY - srcY) * koef));

            // The position is written back into the coordinate, so anything drawing that
            // coordinate sees the card move.
            cardCoordinate.setX(xAndY.get(0));
            cardCoordinate.setY(xAndY.get(1));
            return xAndY;
        }

        // Once the end time is reached, the card snaps exactly to the destination.
        xAndY.add(destX);
        xAndY.add(destY);

        cardCoordinate.setX(xAndY.get(0));
        cardCoordinate.setY(xAndY.get(1));
        return xAndY;
    }

    /**
     * Check is end of animation for this card
     * @return  True if need to finish animation
     */
    public boolean endAnimation() {
        // True from the end time onward, including the exact millisecond.
        if (System.currentTimeMillis() < endMilliseconds)
            return false;
        return true;
    }

    public CardCoordinate getFinalCardCoordinate() {
        return finalCardCoordinate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AnimatedCard)) return false;

        AnimatedCard that = (AnimatedCard) o;

        // Equality ignores the source, destination and angle. Two animations of the same
        // coordinate with equal times and hide flag are equal. hashCode uses the same fields.
        if (endMilliseconds != that.endMilliseconds) return false;
        if (hideWhenDone != that.hideWhenDone) return false;
        if (startMilliseconds != that.startMilliseconds) return false;
        if (!cardCoordinate.equals(that.cardCoordinate)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (hideWhenDone ? 1 : 0);
        result = 31 * result + cardCoordinate.hashCode();
        result = 31 * result + (int) (startMilliseconds ^ (startMilliseconds >>> 32));
        result = 31 * result + (int) (endMilliseconds ^ (endMilliseconds >>> 32));
        return result;
    }
}
