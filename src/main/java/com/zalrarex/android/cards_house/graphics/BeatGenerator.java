package com.zalrarex.android.cards_house.graphics;

/**
 * Gives a sinusoidal scale factor that depends on the time since construction.
 */
public class BeatGenerator {

    /** Start time of generator*/
    public long startTime;

    /** The beat duration coefficient.*/
    public int interval;

    public BeatGenerator(int interval) {
        this.startTime = System.currentTimeMillis();
        this.interval = interval;
    }

    public double getBeatKoef() {
        long now = System.currentTimeMillis();
        // elapsed time scaled by interval
        double koef = (float) (now - startTime) / interval;
        // oscillates between 1.0 and 1.2
        koef = 1.1 + (Math.sin(koef)/10);
        return koef;
    }

    /**
     * Get beat as function of interval
     * @param intervalCoef  Divider for the beat amplitude and offset.
     * @return Beat coefficient
     */
    public double getBeatKoef(int intervalCoef) {
        long now = System.currentTimeMillis();
        // oscillates around 1 + 1/(10*intervalCoef) with amplitude 1/(10*intervalCoef)
        return 1 + (Math.sin((float) (now - startTime)/interval))/(10*intervalCoef) + 1.0/(10*intervalCoef);
    }

}
