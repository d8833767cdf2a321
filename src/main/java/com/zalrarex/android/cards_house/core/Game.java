/*
 * Base game object holding a public CoordinatesBox and an empty draw method; getCanvas returns its
 * argument or throws DrawError when it is null.
 */
package com.zalrarex.android.cards_house.core;

import android.graphics.Canvas;

import com.zalrarex.android.cards_house.durak.CoordinatesBox;

public class Game {
    public CoordinatesBox coordsBox; /* Коробка с координатами всего на экране*/

    public void draw(Canvas canvas){

    }

    public CoordinatesBox getCoordsBox() {
        return coordsBox;
    }

    public static Canvas getCanvas(Canvas canvas) {
        if (canvas == null){
            throw new DrawError();
        } else {
            return canvas;
        }
    }
}
