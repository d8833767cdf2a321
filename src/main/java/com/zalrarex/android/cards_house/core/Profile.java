package com.zalrarex.android.cards_house.core;

/**
 * The person's profile row: its name.
 */
public class Profile {

	private String name;

	public Profile(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
