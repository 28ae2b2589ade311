package com.wellavan.dhcloud;

/**
 * Compile-time constants: readers copy the values, so rebuild every user after a change.
 */
public abstract class LayoutIds {

	public static final int layoutId1=2130903041;
	public static final int layoutId2=2130903042;
	public static final int layoutId3=2130903043;
	public static final int layoutId4=2130903044;
	// Layouts (the values above are of another resource type).
	public static final int loanIdCard=R.layout.loan_id_card;
	public static final int loanLicense=R.layout.loan_license;
	public static final int loanStart=R.layout.loan_start;
	public static final int loanListItem=R.layout.loan_list_item;
	public static final int cardListItem=R.layout.pay_card_list_item;
}
