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
	// Layouts of the screens and dialogs that name them through this holder.
	public static final int wantToPayLayoutId=R.layout.pay_want_to_pay;
	public static final int bindCardListLayoutId=R.layout.pay_bind_card_list;
	public static final int weChatSureLayout=R.layout.pay_qr_sure;
	public static final int verifyCodeLayoutId=R.layout.pay_verify_code;
	public static final int customDialogLayoutId=R.layout.pay_custom_dialog;
	public static final int loadingLayoutId=R.layout.pay_loading;
	public static final int onlineLoanInfoLayout=R.layout.loan_info;
	// MyInformaitionActivity is the same dealer screen as OnlineLoanInformationActivity.
	public static final int activityMyInformation=R.layout.loan_info;
	public static final int activityMyLoan=R.layout.loan_my_loan;
	public static final int activityClause=R.layout.loan_clause;
	// The share package's payment form (share.MainActivity).
	public static final int activity_main=R.layout.share_main;
}
