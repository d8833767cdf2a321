/*
 * Unchecked exception with no message, thrown by Game.getCanvas on a null canvas.
 */
package com.zalrarex.android.cards_house.core;

public class DrawError extends RuntimeException{
}
