package com.wellavan.dhcloud;

/**
 * Compile-time constants; any change needs a rebuild of every class reading them.
 */
public abstract class StringIds {

	public static final int stringId1=2131755189;
	public static final int stringId2=2131755232;
	public static final int stringId3=2131755452;
}
