package com.wellavan.dhcloud;

/**
 * Compile-time constants: readers copy the values, so rebuild every user after a change.
 */
public abstract class LayoutIds {

	public static final int layoutId1=2130903041;
	public static final int layoutId2=2130903042;
	public static final int layoutId3=2130903043;
	public static final int layoutId4=2130903044;
}
