package com.wellavan.dhcloud;

/**
 * Compile-time constants copied into readers; rebuild every user after editing a value.
 */
public abstract class ColorIds {

	public static final int colorId1=2131099687;
	public static final int colorId2=2131099753;
	public static final int colorId3=2131099754;
	public static final int colorId4=2131099888;
}
