/*
 * Computes the screen geometry of a six-cell lottery board. The board is a 2×3 grid of squares
 * inside a band that leaves about a tenth of the height free above and below. In the animation the
 * squares slide and turn onto the corners of a hexagon around a circle, and then the wheel spins.
 * Positions depend on the drawer held by the Lottery: its phase flags choose the square size, and
 * its timeDelta, counting down from FIRST_WITH_HALF_DELAY, drives every first-with-half
 * interpolation. The spin angle reads the drawer's start time and stop moment, plus a slow-down
 * time drawn once per object.
 */
package com.zalrarex.android.cards_house.lottery;

import android.graphics.Matrix;
import android.graphics.Path;

import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.lottery.LotteryCell.LotteryCellEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LotteryCoordinatesBox {

    /**
     * Side of a cell square as a fraction of a column's width (half the screen width); for width
     * 480 the side is round(480 * 0.65 / 2) = 156.
     */
    private float RECT_PART_OF_CELL = 0.65f;
    /**
     * Fraction of the height kept outside the cell band, half above it (heightDelay) and half
     * below it; getButtonLine marks where the lower half starts.
     */
    private float BUTTON_HEIGHT = 0.2f;

    public int width, height;
    private Lottery lottery;

    /**
     * Slow-down time in milliseconds; 0 means not yet drawn, see getTimeDeltaEq.
     */
    private int timeDeltaEq;

    public LotteryCoordinatesBox(int width, int height, Lottery lottery) {
        this.width = width;
        this.height = height;
        this.lottery = lottery;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns a cell square's bounds as [left, right, top, bottom], each halfSide from the centre
     * of the cell's column (width/4 or 3*width/4) and row (1/6, 3/6 or 5/6 of the band, plus
     * heightDelay). For a 480 by 800 screen outside any phase, TOP_LEFT has halfSide 78 and centre
     * (120, 186), giving [42, 198, 108, 264].
     */
    public List<Integer> getRectCoordsByEnum(LotteryCellEnum cellEnum) {
        List<Integer> result = new ArrayList<Integer>();
        int halfSide = Math.round(width * RECT_PART_OF_CELL / 4);
        // The square shrinks during the first-with-half animation, and stays at 0.85 of its size
        // in the second phase when the drawer reports the half variant; otherwise it keeps full
        // size.
        if (lottery.getDrawer().isFirstWithHalfPhase()) {
            halfSide = Math.round(halfSide * lottery.getCoordsBox().getAdoptedFirstWithHalfCoords());
        } else if (lottery.getDrawer().isSecondPhase()) {
            if (lottery.getDrawer().isSecondWithHalf()) {
                halfSide = Math.round(halfSide * 0.85f);
            }
        }
        if (cellEnum == LotteryCellEnum.TOP_LEFT ||
                cellEnum == LotteryCellEnum.CENTER_LEFT ||
                cellEnum == LotteryCellEnum.BOTTOM_LEFT) {
            result.add(width / 4 - halfSide);
            result.add(width / 4 + halfSide);
        } else {
            result.add(width * 3 / 4 - halfSide);
            result.add(width * 3 / 4 + halfSide);
        }

        int heightDelay = Math.round(height * BUTTON_HEIGHT / 2);
        int heightForCells = height - Math.round(height * BUTTON_HEIGHT);
        if (cellEnum == LotteryCellEnum.TOP_LEFT ||
                cellEnum == LotteryCellEnum.TOP_RIGHT) {
            result.add(heightForCells / 6 + heightDelay - halfSide);
            result.add(heightForCells / 6 + heightDelay + halfSide);
        } else if (cellEnum == LotteryCellEnum.CENTER_LEFT ||
                cellEnum == LotteryCellEnum.CENTER_RIGHT) {
            result.add(heightForCells * 3 / 6 + heightDelay - halfSide);
            result.add(heightForCells * 3 / 6 + heightDelay + halfSide);
        } else {
            result.add(heightForCells * 5 / 6 + heightDelay - halfSide);
            result.add(heightForCells * 5 / 6 + heightDelay + halfSide);
        }

        return result;
    }

    /**
     * Returns a cell's whole grid slot in the same [left, right, top, bottom] order: half the
     * width by a third of the band. For a 480 by 800 screen, CENTER_RIGHT gives [240, 480, 293,
     * 506].
     */
    public List<Integer> getSelectedRectCoordsByEnum(LotteryCellEnum cellEnum) {
        List<Integer> result = new ArrayList<Integer>();

        if (cellEnum == LotteryCellEnum.TOP_LEFT ||
                cellEnum == LotteryCellEnum.CENTER_LEFT ||
                cellEnum == LotteryCellEnum.BOTTOM_LEFT) {
            result.add(0);
            result.add(width / 2);
        } else {
            result.add(width / 2);
            result.add(width);
        }

        int heightDelay = Math.round(height * BUTTON_HEIGHT / 2);
        int heightForCells = height - Math.round(height * BUTTON_HEIGHT);
        if (cellEnum == LotteryCellEnum.TOP_LEFT ||
                cellEnum == LotteryCellEnum.TOP_RIGHT) {
            result.add(heightDelay);
            result.add(heightForCells / 3 + heightDelay);
        } else if (cellEnum == LotteryCellEnum.CENTER_LEFT ||
                cellEnum == LotteryCellEnum.CENTER_RIGHT) {
            result.add(heightForCells / 3 + heightDelay);
            result.add(heightForCells * 2 / 3 + heightDelay);
        } else {
            result.add(heightForCells * 2 / 3 + heightDelay);
            result.add(heightDelay + heightForCells);
        }

        return result;
    }
    /**
     * Full side of an unscaled cell square, twice the halfSide of getRectCoordsByEnum up to
     * rounding (156 against 2 * 78 for width 480).
     */
    public int getSideSize() {
         return Math.round(width * RECT_PART_OF_CELL / 2);
    }

    public int getHeightDelay() {
        return Math.round(height * BUTTON_HEIGHT / 2);
    }
    public int getHeightForCells() {
        return height - Math.round(height * BUTTON_HEIGHT);
    }

    /**
     * Y of the bottom of the cell band, where the lower strip starts; 720 for height 800.
     */
    public int getButtonLine() {
        int heightDelay = getHeightDelay();
        int heightForCells = getHeightForCells();
        return heightDelay + heightForCells;
    }

    /**
     * Scale shrinks from 1.0 when the phase starts (timeDelta = FIRST_WITH_HALF_DELAY) to 0.85
     * when timeDelta has counted down to 0 (K = 1).
     */
    public float getAdoptedFirstWithHalfCoords() {
        return 1 - 0.15f * getFirstWithHalfK();
    }

    /**
     * Top-left corner of a cell during the first-with-half animation. It slides from the cell's grid
     * position to a ring around the screen centre (lineSize = 0.33 * width sideways).
     */
    public Coords getFirstWithHalfCoords(LotteryCellEnum cellEnum) {
        List<Integer> rectCoords = getRectCoordsByEnum(cellEnum);
        Coords finalCoords = new Coords();
        int lineSize = Math.round(width * 0.33f);
        float adoptedK = getAdoptedFirstWithHalfCoords();
        int adoptedSideSize = Math.round(getSideSize() * adoptedK);

        // Target centres form a regular hexagon around the band centre: TOP_LEFT at the top, then
        // clockwise TOP_RIGHT, CENTER_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT and CENTER_LEFT, matching
        // the angles in getRotateAngle.
        if (cellEnum == LotteryCellEnum.TOP_LEFT || cellEnum == LotteryCellEnum.BOTTOM_RIGHT) {
            finalCoords.setX(width / 2 - adoptedSideSize / 2);
        } else if (cellEnum == LotteryCellEnum.CENTER_LEFT || cellEnum == LotteryCellEnum.BOTTOM_LEFT) {
            finalCoords.setX(width / 2 - lineSize - adoptedSideSize / 2);
        } else {
            finalCoords.setX(width / 2 + lineSize - adoptedSideSize / 2);
        }


        // Top and bottom corners sit lineSize*2/sqrt(3) from the centre and the four side ones
        // lineSize/sqrt(3) up or down, which puts all six at the same distance; for width 480,
        // lineSize 158 gives 182 and 91. Subtracting half the scaled side turns each centre into a
        // top-left corner.
        if (cellEnum == LotteryCellEnum.TOP_LEFT) {
            finalCoords.setY(getHeightDelay() + getHeightForCells() / 2 - (int)Math.round(lineSize * 2 / Math.sqrt(3)) -  adoptedSideSize / 2);
        } else if (cellEnum == LotteryCellEnum.BOTTOM_RIGHT) {
            finalCoords.setY(getHeightDelay() + getHeightForCells() / 2 + (int)Math.round(lineSize * 2 / Math.sqrt(3)) - adoptedSideSize / 2);
        } else if (cellEnum == LotteryCellEnum.CENTER_LEFT || cellEnum == LotteryCellEnum.TOP_RIGHT) {
            finalCoords.setY(getHeightDelay() + getHeightForCells() / 2 - (int)Math.round(lineSize * Math.sqrt(3) / 3) - adoptedSideSize / 2);
        } else {
            finalCoords.setY(getHeightDelay() + getHeightForCells() / 2 + (int)Math.round(lineSize * Math.sqrt(3) / 3) - adoptedSideSize / 2);
        }

        Coords result = new Coords();
        // k runs from 1 at the phase start to 0 at its end, so the result moves linearly from the
        // grid square's left and top (rectCoords 0 and 2) to the hexagon corner.
        float k = (float)lottery.getDrawer().getTimeDelta() / lottery.getDrawer().FIRST_WITH_HALF_DELAY;
        int roundX = Math.round( finalCoords.getX() * (1 - k));
        result.setX(roundX + Math.round(rectCoords.get(0) * k));
        int roundY = Math.round( finalCoords.getY() * (1 - k));
        result.setY(roundY + Math.round(rectCoords.get(2) * k));

        return result;
    }

    /**
     * Animation progress: 0 when timeDelta equals FIRST_WITH_HALF_DELAY, 1 when it reaches 0, 0.5
     * halfway.
     */
    public float getFirstWithHalfK() {
        return 1 - (float)lottery.getDrawer().getTimeDelta() / lottery.getDrawer().FIRST_WITH_HALF_DELAY;
    }

    /**
     * Turn in degrees for a cell at the current progress, growing from 0 to the angle of its
     * hexagon corner; TOP_RIGHT halfway gives round(60 * 0.5) = 30.
     */
    public int getRotateAngle(LotteryCellEnum cellEnum) {
        float k = 1 - (float)lottery.getDrawer().getTimeDelta() / lottery.getDrawer().FIRST_WITH_HALF_DELAY;

        int angle = 0;
        if (cellEnum == LotteryCellEnum.TOP_LEFT) {
            angle = Math.round(0 * k);
        } else if (cellEnum == LotteryCellEnum.TOP_RIGHT) {
            angle = Math.round(60 * k);
        } else if (cellEnum == LotteryCellEnum.CENTER_RIGHT) {
            angle = Math.round(120 * k);
        } else if (cellEnum == LotteryCellEnum.BOTTOM_RIGHT) {
            angle = Math.round(180 * k);
        } else if (cellEnum == LotteryCellEnum.BOTTOM_LEFT) {
            angle = Math.round(-120 * k);
        } else {
            angle = Math.round(-60 * k);
        }
        return angle;
    }

    /**
     * Builds a cell's drawing matrix: turn by the same angle as getRotateAngle about the centre of
     * a full-size square at the origin, then move to the animated corner from
     * getFirstWithHalfCoords. postRotate before postTranslate keeps the turn about the square's
     * own centre rather than the screen origin.
     */
    public Matrix getRotator( LotteryCellEnum cellEnum) {
        Matrix rotator = new Matrix();
        float k = 1 - (float)lottery.getDrawer().getTimeDelta() / lottery.getDrawer().FIRST_WITH_HALF_DELAY;

        int angle = 0;
        if (cellEnum == LotteryCellEnum.TOP_LEFT) {
            angle = Math.round(0 * k);
        } else if (cellEnum == LotteryCellEnum.TOP_RIGHT) {
            angle = Math.round(60 * k);
        } else if (cellEnum == LotteryCellEnum.CENTER_RIGHT) {
            angle = Math.round(120 * k);
        } else if (cellEnum == LotteryCellEnum.BOTTOM_RIGHT) {
            angle = Math.round(180 * k);
        } else if (cellEnum == LotteryCellEnum.BOTTOM_LEFT) {
            angle = Math.round(-120 * k);
        } else {
            angle = Math.round(-60 * k);
        }
        int x = getSideSize() / 2;
        int y = getSideSize() / 2;
        rotator.postRotate(angle, x, y);



        Coords coords = getFirstWithHalfCoords(cellEnum);
        rotator.postTranslate(coords.getX(), coords.getY());
        return rotator;
    }

    /**
     * Circle around the hexagon whose radius is the base radius times (2 - K), shrinking from
     * twice the base at the phase start to the base at its end. For width 480 the base is
     * round(120 * 1.75 * 2 / sqrt(3)) = 242, so the radius goes from 484 to 242; width / 4 is
     * integer division.
     */
    public Path getAnimatedCirclePath() {
        Path path = new Path();
        path.addCircle(getCircleCenterCoords().getX(), getCircleCenterCoords().getY(),
                (int)Math.round(width / 4 * 1.75 * 2 / Math.sqrt(3)) * (1 - getFirstWithHalfK() + 1),
                Path.Direction.CCW);
        return path;

    }
    public Path getCirclePath() {
        Path path = new Path();
        path.addCircle(getCircleCenterCoords().getX(), getCircleCenterCoords().getY(),
                (int)Math.round(width / 4 * 1.75 * 2 / Math.sqrt(3)),
                Path.Direction.CCW);
        return path;

    }

    /**
     * Centre of the cell band, shared by both circles and the hexagon; (240, 400) for a 480 by 800
     * screen.
     */
    public Coords getCircleCenterCoords() {
        return new Coords(width / 2, getHeightDelay() + getHeightForCells() / 2);
    }
    public int getBigYForCircle() {
        return (int)Math.round(width / 2 * Math.sqrt(3));
    }

    /**
     * Spin angle in degrees: the speed (360 per second, slowing after the stop) summed over the
     * time since startNextPhaseAnimationTime.
     */
    public int getSecondPhaseAngle() {
        // Draws timeDeltaEq before the field is read directly below.
        getTimeDeltaEq();


        int speed = 360;
        // After the stop the speed falls linearly from 360 to 0 over timeDeltaEq milliseconds,
        // then stays 0.
        if (lottery.getDrawer().isStopWheel()) {
            long timeDelta = System.currentTimeMillis() -
                    lottery.getDrawer().getStopWheelMoment();
            if (timeDelta <= timeDeltaEq) {
                float k = 1 -  (float)timeDelta / timeDeltaEq;
                speed = Math.round(360 * k);
            } else {
                speed = 0;
            }
        }
        // Full speed up to the stop, then the mean of 360 and the current speed over the slowing.
        long fullSpeedUntil = lottery.getDrawer().isStopWheel() ? lottery.getDrawer().getStopWheelMoment() : System.currentTimeMillis();
        // slowing is 0 while the wheel still turns. Example: stop 2000 ms after the start,
        // timeDeltaEq 4000, now 1000 ms after the stop: speed 270, angle (360 * 2000 + 315 * 1000)
        // / 1000 = 1035. Once the 4000 ms have passed, the angle stays at 720 + 720 = 1440.
        long slowing = Math.min(System.currentTimeMillis() - fullSpeedUntil, timeDeltaEq);
        int result = (int)Math.round((360 * (fullSpeedUntil -
                lottery.getDrawer().startNextPhaseAnimationTime) + (360 + speed) / 2.0 * slowing) / 1000.0);

        return result;
    }

    /**
     * Milliseconds the wheel takes to stand still after the stop, drawn once from [0, 7000). A
     * draw of 0 is drawn again on the next call.
     */
    public int getTimeDeltaEq() {
        if (timeDeltaEq == 0) {
            timeDeltaEq = new Random().nextInt(7000);
        }
        return timeDeltaEq;
    }

    public int getMaxSide() {
        return width * 2 / 3;
    }

    public int getPrizeYCoord() {
        return width / 7;
    }
}
