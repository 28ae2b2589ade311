/*
 * Holds dialog and loading theme style ids as int constants; dialogThemeId and dialogStyleId name
 * the same style, so screens using either name get one theme.
 */
package com.wellavan.dhcloud;

public abstract class StringIds {

	public static final int stringId1=2131755189;
	public static final int stringId2=2131755232;
	public static final int stringId3=2131755452;
	// Dialog themes (the values above are styles too).
	public static final int dialogThemeId=R.style.PayDialogTheme;
	public static final int dialogStyleId=R.style.PayDialogTheme;
	public static final int loadingStyleId=R.style.PayLoadingTheme;
}
