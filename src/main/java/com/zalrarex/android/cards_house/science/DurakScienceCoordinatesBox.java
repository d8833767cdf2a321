/*
 * Works out the screen layout for the science scheme from the view size. A cell unit comes from
 * 1/56 of the width and a margin k from 1/56 of the height, with one line at three quarters of the
 * height and another at three quarters of the width. The constructor builds the fixed list of
 * scheme elements once. Coins are kept in a map from their top-left pixel corner to the coin and
 * placed at random inside the band below panelLine and left of innerPanelLine. generateCoinsCoords
 * must run before any method that reads or changes coinsCoords, because the map is null until
 * then.
 */
package com.zalrarex.android.cards_house.science;

import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.science.elements.BigRect;
import com.zalrarex.android.cards_house.science.elements.Coin;
import com.zalrarex.android.cards_house.science.elements.ComplexLine;
import com.zalrarex.android.cards_house.science.elements.SchemeElement;
import com.zalrarex.android.cards_house.science.elements.SmallRect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class DurakScienceCoordinatesBox {

	/**
	 * Supplies the drawer whose coin width and height bound the random positions; it is assigned
	 * last in the constructor, so nothing the constructor calls may use it.
	 */
	private DurakScience durakScience;
	
	/**
	 * All are derived once with integer division; for a 1120 by 672 view, cell is 20, k is 12,
	 * panelLine is 504 and innerPanelLine is 840.
	 */
	public int cell,k, panelLine, innerPanelLine, width, height;
	
	public Coords coinCoords = new Coords(0, 0);
	
	/**
	 * Each coin gets its own new Coords key holding its top-left corner in pixels; setCoinCoords
	 * moves a coin by changing that key object in place.
	 */
	public HashMap<Coords, Coin> coinsCoords;
	
	public List<SchemeElement> elements;
	
	public DurakScienceCoordinatesBox(int width, int height, DurakScience durakScience) {
		this.width = width;
		this.height = height;
		this.cell = width/56;
		k = height/56;
		panelLine = height*3/4;
		innerPanelLine = width*3/4;
		// createElements sets this field itself and returns the same list, and it reads none of
		// the fields assigned above.
		elements = createElements();
		this.durakScience = durakScience;
	}

	/**
	 * Treats (x, y) as the coin's centre and stores the top-left corner by subtracting half the
	 * coin size, so a 40 by 40 coin given (100, 600) is stored at (80, 580). The coin is found by
	 * a linear scan comparing values with equals; only the first match moves, and an unknown coin
	 * leaves the map unchanged.
	 */
	public void setCoinCoords(int x, int y, Coin c) {
		for ( Coords coords : coinsCoords.keySet() ) {
			if ( coinsCoords.get( coords ).equals( c ) ) {			
				coords.setX( Math.round( x - durakScience.getDrawer().getCoinWidth()/2 ) );
				coords.setY( Math.round( y - durakScience.getDrawer().getCoinHeight()/2 ) );
				coinsCoords.put( coords, c );
				break;
			}
		}
	}

	/**
	 * Sizes are cell multiples: 4 for the full size, 2 for the small one and 9/2 for the
	 * background, truncated by integer division, so cell 21 gives a background side of 94.
	 */
	public Coords getDefaultModeSize() {
		return new Coords( 4*cell, 4*cell );
	}
	
	public Coords getDefaultSmallModeSize() {
		return new Coords( 2*cell, 2*cell );
	}
	
	public Coords getDefaultBgSize() {
		return new Coords( cell*9/2, cell*9/2 );
	}

	/**
	 * Picks a fresh random top-left corner and adds half the coin size, which setCoinCoords
	 * subtracts again, so the coin lands exactly on that corner.
	 */
	public void restoreCoinCoords(Coin c) {
		setCoinCoords(generateXForCoin() + durakScience.getDrawer().getCoinWidth()/2, generateYForCoin() + durakScience.getDrawer().getCoinHeight()/2, c);
	}
	
	/**
	 * There is no check for a coin already in the map, so adding the same coin twice leaves two
	 * entries.
	 */
	public void addCoinCoord(Coin c) {
		Coords coords = new Coords( generateXForCoin(), generateYForCoin() );
		coinsCoords.put( coords, c );
	}
	
	/**
	 * Returns x in [k, innerPanelLine - k - coinWidth), keeping the whole coin left of
	 * innerPanelLine with a margin of k. With k 12, innerPanelLine 840 and a coin 40 wide, the
	 * bound is 776 and x runs from 12 to 787. Random.nextInt throws IllegalArgumentException when
	 * the bound is zero or less.
	 */
	public int generateXForCoin() {
		return k + new Random().nextInt( innerPanelLine - k*2 - durakScience.getDrawer().getCoinWidth() );
	}

	/**
	 * Applies the same scheme vertically: with height 672, panelLine 504, k 12 and a coin 40 high,
	 * the bound is 104 and y runs from 516 to 619.
	 */
	public int generateYForCoin() {
		return panelLine +k + new Random().nextInt( height - panelLine - k*2 - durakScience.getDrawer().getCoinHeight() );
	}

	/**
	 * Replaces any earlier placement with a new map; an empty list leaves an empty map.
	 */
	public void generateCoinsCoords(List<Coin> coins) {
		coinsCoords = new HashMap<Coords, Coin>();
		for ( Coin c : coins ) {
			Coords coords = new Coords( generateXForCoin(), generateYForCoin());
			coinsCoords.put( coords, c );
		}
	}
	
	
	
	/**
	 * Builds the fixed scheme in code order, which is the order getElements returns. First
	 * arguments are unique: 1 to 40 for rectangles and 44 to 97 for lines. Every BigRect spans 4
	 * units on each axis and every SmallRect spans 2, the same multiples the default size getters
	 * apply to cell. All coordinates stay below 56.
	 */
	public List<SchemeElement> createElements() {
		elements = new ArrayList<SchemeElement>();
		elements.add(new BigRect(1,1,0,0, 4, 4, "full_deck"));
		elements.add(new BigRect(2,2,8,0,12,4, "chipping"));
		elements.add(new BigRect(3,3,15,0,19,4, "doublen"));
		elements.add(new BigRect(4,4,22,0,26,4, "big"));
		elements.add(new BigRect(5,5,8,5, 12, 9, "armenian"));
		elements.add(new BigRect(6,6,15,5, 19,9, "second_try"));
		elements.add(new BigRect(7,7,22,5, 26,9, "poker"));
		elements.add(new BigRect(8,8,0,10, 4,14, "ruff"));
		elements.add(new BigRect(9,9,8,10, 12,14, "double_ruff"));
		elements.add(new BigRect(10,10,15,10, 19,14, "japanese"));
		elements.add(new BigRect(11,11,8,15, 12,19, "no_suit"));
		elements.add(new BigRect(12,12,5,20, 9,24, "teeter"));
		elements.add(new BigRect(13,13,13,20, 17,24, "pairs"));
		elements.add(new BigRect(14,14,20,20, 24,24, "triple"));
		elements.add(new BigRect(15,15,9,30, 13,34, "transfer"));
		elements.add(new BigRect(16,16,13,40, 17,44, "albanian"));
		elements.add(new BigRect(17,17,20,40, 24,44, "boring"));
		elements.add(new BigRect(18,18,28,40, 32,44, "gentle"));
		elements.add(new BigRect(19,19,13,45, 17,49, "american"));
		elements.add(new BigRect(20,20,20,45, 24,49, "empty"));
		elements.add(new BigRect(21,21,28,45, 32,49, "full"));
		elements.add(new BigRect(22,22,13,50, 17,54, "chuukese"));
		elements.add(new BigRect(23,23,20,50, 24,54, "arithmetic"));
		elements.add(new BigRect(24,24,27,50, 31,54, "heap"));
		elements.add(new BigRect(25,25,30,12, 34,16, "any_attack"));
		elements.add(new BigRect(26,26,30,18, 34,22, "any_defence"));
		elements.add(new BigRect(27,27,34,45, 38,49, "mad_tea_party"));
		elements.add(new SmallRect(28,1,5,  2, 7,4, "six_beats_ace"));
		elements.add(new SmallRect(29,2,5,  14, 7,16, "ace_not_ruff"));
		elements.add(new SmallRect(30,3,20,  14, 22,16, "japanese_ruff"));
		elements.add(new SmallRect(31,4,10,  22, 12,24, "teeter_order"));
		elements.add(new SmallRect(32,5,13,  35, 15,37, "beat_transfer"));
		elements.add(new SmallRect(33,6,20,35, 22,37, "part_transfer"));
		elements.add(new SmallRect(34,7, 14,30, 16,32, "transfer_ruff_stop" ));
		elements.add(new SmallRect(35,8,17,30, 19,32, "transfer_travel" ));
		elements.add(new SmallRect(36,9,25,42, 27,44, "boring_judge" ));
		elements.add(new SmallRect(37,10,25,47, 27,49, "empty_async" ));
		elements.add(new SmallRect(38,11,35,13, 37,15, "stop_pickled" ));
		elements.add(new SmallRect(39,12,35,19, 37,21, "defence_order" ));
		elements.add(new SmallRect(40,13,35,42, 37,44, "tea_party_random" ));
		// Every line built with false has its start and end on one horizontal or vertical line and
		// gets no extra points.
		elements.add(new ComplexLine(44,1, 4,1, 8,1, 1,2, false));
		elements.add(new ComplexLine(45,2, 12,2, 15,2, 2,3, false));
		elements.add(new ComplexLine(46,3, 19,2, 22,2, 3,4, false));
		elements.add(new ComplexLine(47,4, 4,3, 5,3, 1,30, false));
		elements.add(new ComplexLine(48,5, 10,4, 10,5, 2,5, false));
		elements.add(new ComplexLine(49,6, 12,7, 15,7, 5,6, false));
		elements.add(new ComplexLine(50,7, 19,7, 22,7, 6,7, false));
		elements.add(new ComplexLine(51,8, 4,11, 8,11, 8,9, false));
		elements.add(new ComplexLine(52,9, 12,12, 15,12, 9,10, false));
		// Lines built with true get their corners through addToPoints in sequence, each point
		// sharing an x or y with the one before it; this one runs along y 11 to x 31, then to y
		// 12. cl is added before being pointed at the next new line, so points never land on the
		// wrong line.
		ComplexLine cl = new ComplexLine(53,10, 19,11, 31,12, 10,27, true);
		cl.addToPoints( 19,11);
		cl.addToPoints( 31,11);
		cl.addToPoints( 31,12);
		elements.add(cl);
		cl = new ComplexLine(54,11,19,12,30,19, 10,28, true);
		cl.addToPoints( 19,12);
		cl.addToPoints( 29,12);
		cl.addToPoints( 29,19);
		cl.addToPoints( 30,19);
		elements.add(cl);
		cl = new ComplexLine(55,12, 18, 14, 20, 15, 10,30, true);
		cl.addToPoints( 18,14);
		cl.addToPoints( 18,15);
		cl.addToPoints( 20,15);
		elements.add(cl);
		cl = new ComplexLine(56,13, 4, 13, 6, 14, 8,31, true);
		cl.addToPoints( 4,13);
		cl.addToPoints( 6,13);
		cl.addToPoints( 6,14);
		elements.add(cl);
		cl = new ComplexLine(57,14, 6, 16, 8, 17, 31,11, true);
		cl.addToPoints( 6,16);
		cl.addToPoints( 6,17);
		cl.addToPoints( 8,17);
		elements.add(cl);
		cl = new ComplexLine(58,15, 13, 17, 30, 13, 11,27, true);
		cl.addToPoints( 12,17);
		cl.addToPoints( 23,17);
		cl.addToPoints( 23,13);
		cl.addToPoints( 30,13);
		elements.add(cl);
		cl = new ComplexLine(59,16, 13, 18, 30, 20, 11,28, true);
		cl.addToPoints( 12,18);
		cl.addToPoints( 26,18);
		cl.addToPoints( 26,20);
		cl.addToPoints( 30,20);
		elements.add(cl);
		cl = new ComplexLine(60,17, 4, 15, 13, 36, 31,16, true);
		cl.addToPoints( 5,15);
		cl.addToPoints( 4,15);
		cl.addToPoints( 4,36);
		cl.addToPoints( 13,36);
		elements.add(cl);
		cl = new ComplexLine(61,18, 3,14, 13, 43, 8,18, true);
		cl.addToPoints( 3,14);
		cl.addToPoints( 3,43);
		cl.addToPoints( 13,43);
		elements.add(cl);
		cl = new ComplexLine(62,19, 2,14, 13, 48, 8,21, true);
		cl.addToPoints( 2,14);
		cl.addToPoints( 2,48);
		cl.addToPoints( 13,48);
		elements.add(cl);
		cl = new ComplexLine(63,20, 1, 14, 13, 53, 8,24, true);
		cl.addToPoints( 1,14);
		cl.addToPoints( 1,53);
		cl.addToPoints( 13,53);
		elements.add(cl);
		cl = new ComplexLine(64,21, 9,21, 13, 21, 12,13, false);
		elements.add(cl);
		cl = new ComplexLine(65,22, 17, 22, 20, 22, 13,14, false);
		elements.add(cl);
		cl = new ComplexLine(66,23, 24,14,30, 21, 14,27, true);
		cl.addToPoints( 24,21);
		cl.addToPoints( 25,21);
		cl.addToPoints( 25,14);
		cl.addToPoints( 30,14);
		elements.add(cl);
		cl = new ComplexLine(67,24, 24, 21, 30, 22, 14,28, true);
		cl.addToPoints( 24,22);
		cl.addToPoints( 26,22);
		cl.addToPoints( 26,21);
		cl.addToPoints( 30,21);
		elements.add(cl);
		cl = new ComplexLine(69,26, 9,23, 10, 23, 12,32, false);
		elements.add(cl);
		cl = new ComplexLine(70,27, 8, 24, 13, 42, 12,18, true);
		cl.addToPoints( 8,24);
		cl.addToPoints( 8,42);
		cl.addToPoints( 13,42);
		elements.add(cl);
		cl = new ComplexLine(71,28, 7, 24, 13, 47, 12,21, true);
		cl.addToPoints( 7,24);
		cl.addToPoints( 7,47);
		cl.addToPoints( 13,47);
		elements.add(cl);
		cl = new ComplexLine(72,29, 6, 24, 13, 52, 12,24, true);
		cl.addToPoints( 6,24);
		cl.addToPoints( 6,52);
		cl.addToPoints( 13,52);
		elements.add(cl);
		cl = new ComplexLine(73,30, 13,31, 14, 31, 15,33, false);
		elements.add(cl);
		cl = new ComplexLine(74,31, 16, 31, 17, 31, 33,34, false);
		elements.add(cl);
		cl = new ComplexLine(76,33, 13, 33, 14, 35, 15,16, true);
		cl.addToPoints( 13,33);
		cl.addToPoints( 14,33);
		cl.addToPoints( 14,35);
		elements.add(cl);
		cl = new ComplexLine(77,34, 15, 36, 20, 36, 16,17, false);
		elements.add(cl);
		cl = new ComplexLine(78,35,  22, 15, 30, 36, 17, 27, true);
		cl.addToPoints( 21,35);
		cl.addToPoints( 21,34);
		cl.addToPoints( 28,34);
		cl.addToPoints( 28,15);
		cl.addToPoints( 30,15);
		elements.add(cl);
		cl = new ComplexLine(79,36, 24, 22, 31, 37, 17,28, true);
		cl.addToPoints( 22,36);
		cl.addToPoints( 31,36);
		cl.addToPoints( 31,22);
		elements.add(cl);
		cl = new ComplexLine(80, 37, 34, 14, 35, 14, 27, 36, false);
		elements.add(cl);
		cl = new ComplexLine(81,38,  34, 20, 35, 20, 28, 37, false);
		elements.add(cl);
		cl = new ComplexLine(82,39, 12,34,  13, 41, 15,18, true);
		cl.addToPoints( 12, 34);
		cl.addToPoints( 12, 41);
		cl.addToPoints( 13, 41);
		elements.add(cl);
		cl = new ComplexLine(83,40,  11, 34,13,46,  15,21, true);
		cl.addToPoints( 11, 34);
		cl.addToPoints( 11, 46);
		cl.addToPoints( 13, 46);
		elements.add(cl);
		cl = new ComplexLine(84,41,  10,34, 13, 51, 15,24, true);
		cl.addToPoints( 10,34);
		cl.addToPoints( 10,51);
		cl.addToPoints( 13, 51);
		elements.add(cl);
		cl = new ComplexLine(85,42,  17, 42, 20, 42, 18,19, false);
		elements.add(cl);
		cl = new ComplexLine(86,43, 24,41,28,41, 19,20, false);
		elements.add(cl);
		cl = new ComplexLine(87,44, 32, 42, 34, 46, 20,29, true);
		cl.addToPoints( 32, 42);
		cl.addToPoints( 33, 42);
		cl.addToPoints( 33, 46);
		cl.addToPoints( 34, 46);
		elements.add(cl);
		cl = new ComplexLine(88,45, 24, 43, 25, 43, 17,36, false);
		elements.add(cl);
		cl = new ComplexLine(89,46, 17, 47, 20, 47, 21,22, false);
		elements.add(cl);
		cl = new ComplexLine(90,47, 24, 46, 28, 46, 22,23, false);
		elements.add(cl);
		cl = new ComplexLine(91,48, 32, 47, 34, 47, 23, 29, false);
		elements.add(cl);
		cl = new ComplexLine(92,49, 24, 48, 25, 48, 22,35, false);
		elements.add(cl);
		cl = new ComplexLine(93,50, 17, 52,  20, 52, 24,25, false);
		elements.add(cl);
		cl = new ComplexLine(94,51, 24, 52,  27, 52, 25,26, false);
		elements.add(cl);
		cl = new ComplexLine(95,52, 31, 48,  34, 52, 26,29, true);
		cl.addToPoints( 31, 52);
		cl.addToPoints( 33, 52);
		cl.addToPoints( 33, 48);
		cl.addToPoints( 34, 48);
		elements.add(cl);
		cl = new ComplexLine(96,53, 36, 45,  36, 44, 29,38, false);
		elements.add(cl);
		cl = new ComplexLine(97,54, 36, 49,  36, 50, 29,41, false);
		elements.add(cl);
		return elements;
	}

	public int getCell() {
		return cell;
	}

	/**
	 * Changes only cell; k, the panel lines and the elements keep their constructor values, while
	 * the size getters use the new cell.
	 */
	public void setCell(int cell) {
		this.cell = cell;
	}

	public int getPanelLine() {
		return panelLine;
	}

	public int getInnerPanelLine() {
		return innerPanelLine;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public List<SchemeElement> getElements() {
		return elements;
	}

	/**
	 * Returns the live map, which is null before generateCoinsCoords.
	 */
	public HashMap<Coords, Coin> getCoinsCoords() {
		return coinsCoords;
	}

	public int getK() {
		return k;
	}

	/**
	 * Returns a quarter of the band between panelLine and the bottom, read through durakScience's
	 * coordinates box; with height 672 and panelLine 504 that is 42.
	 */
	public int getBuyButtonHeight() {
		return ( durakScience.getCoordsBox().height - durakScience.getCoordsBox().getPanelLine() )/4;
	}

}
