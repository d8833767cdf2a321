package com.zalrarex.android.cards_house.graphics;

/**
 * A timed animation. It starts at construction and ends at an absolute time in currentTimeMillis
 * terms.
 */
public class Animation {


    /** Time of animation starts*/
    private Long createTime;

    /** Time of animation ends*/
    private Long endTime;


    /**
     * Animation for View
     * @param time  End time of animation
     */
    public Animation(Long time) {
        this.createTime = System.currentTimeMillis();
        this.endTime = time;
    }

    /**
     * Function checks needs to continue animation.
     * @return  True if animation need to continue, else false
     */
    public boolean isAlive() {
        if (System.currentTimeMillis() < this.endTime)
            return true;
        return false;
    }

    /**
     * Get coefficient of animation
     * @return Koefficient as float value (elapsed part of the animation time)
     */
    public float getK() {
        // Elapsed fraction, not clamped: it exceeds 1 after endTime. If endTime equals createTime,
        // float division gives Infinity or NaN rather than an exception.
        Float k = Float.valueOf((System.currentTimeMillis() - this.createTime)) / Float.valueOf((this.endTime - this.createTime));
        return k;
    }

}
