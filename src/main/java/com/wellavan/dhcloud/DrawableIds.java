/*
 * Collects drawable ids the payment and loan screens assign in code: radio and button backgrounds,
 * a video thumbnail and bank logos. Several names are aliases of the same two button drawables, so
 * changing a base constant changes every alias.
 */
package com.wellavan.dhcloud;

/**
 * Drawables that the payment and loan screens set from code.
 */
public abstract class DrawableIds {

	public static final int radioNormalBg=R.drawable.pay_radio_normal;
	public static final int radioSelectedBg=R.drawable.pay_radio_selected;
	public static final int nextButtonEnabledBg=R.drawable.pay_button_enabled;
	public static final int nextButtonDisabledBg=R.drawable.pay_button_disabled;
	/**
	 * Confirm buttons reuse the next-button drawables rather than having their own.
	 */
	public static final int confirmEnabledBgId=nextButtonEnabledBg;
	public static final int confirmDisabledBgId=nextButtonDisabledBg;
	// The next button of the loan forms.
	public static final int loanNextDisabledBg=nextButtonDisabledBg;
	public static final int loanNextEnabledBg=nextButtonEnabledBg;
	public static final int videoThumb=R.drawable.pay_video_thumb;
	// Bank logos by bank code.
	public static final int bankLogo01000000=R.drawable.bank_01000000;
	public static final int bankLogo01020000=R.drawable.bank_01020000;
	public static final int bankLogo01030000=R.drawable.bank_01030000;
	public static final int bankLogo01040000=R.drawable.bank_01040000;
	public static final int bankLogo01050000=R.drawable.bank_01050000;
	public static final int bankLogo03010000=R.drawable.bank_03010000;
	public static final int bankLogo03020000=R.drawable.bank_03020000;
	public static final int bankLogo03030000=R.drawable.bank_03030000;
	public static final int bankLogo03040000=R.drawable.bank_03040000;
	public static final int bankLogo03050000=R.drawable.bank_03050000;
	public static final int bankLogo03060000=R.drawable.bank_03060000;
	public static final int bankLogo03070000=R.drawable.bank_03070000;
	public static final int bankLogo03080000=R.drawable.bank_03080000;
	public static final int bankLogo03090000=R.drawable.bank_03090000;
	public static final int bankLogo03100000=R.drawable.bank_03100000;
	public static final int bankLogo04470000=R.drawable.bank_04470000;
}
