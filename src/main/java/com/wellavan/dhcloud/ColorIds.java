package com.wellavan.dhcloud;

/**
 * Compile-time constants copied into readers; rebuild every user after editing a value.
 */
public abstract class ColorIds {

	public static final int colorId1=2131099687;
	public static final int colorId2=2131099753;
	public static final int colorId3=2131099754;
	public static final int colorId4=2131099888;
	// Region text of the dealer screens, and the resend control of the code dialog.
	public static final int textColorNormal=R.color.loan_text_normal;
	public static final int textColorHighlight=R.color.loan_text_highlight;
	public static final int normalText=textColorNormal;
	public static final int highlightText=textColorHighlight;
	public static final int resendEnabledBgId=R.color.pay_resend_enabled;
	public static final int resendDisabledBgId=R.color.pay_resend_disabled;
}
