/*
 * Wraps a list of integers as a point, x at index 0 and y at index 1.
 */
package com.zalrarex.android.cards_house.graphics;

import java.util.ArrayList;
import java.util.List;

public class Coords {
	List<Integer> coords;
	public Coords() {
		coords = new ArrayList<Integer>();
		coords.add(0);
		coords.add(0);
	}
	public Coords(int x, int y) {
		coords = new ArrayList<Integer>();
		coords.add(x);
		coords.add(y);
	}
	public Coords(List<Integer> listCoords) {
		// Keeps the given list itself, so changes through either reference show in both; it needs
		// at least two elements.
		coords = listCoords;
	}
	public int get(int index) {
		return coords.get(index);
	}
	public int getX() {
		return coords.get(0);
	}
	public int getY() {
		return coords.get(1);
	}
	public List<Integer> getList() {
		return coords;
	}
	public void setX(int x) {
		coords.set(0, x);
	}
	public void setY(int y) {
		coords.set(1, y);
	}
}
