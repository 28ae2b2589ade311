package com.wellavan.dhcloud;

/**
 * Layouts of the screens and dialogs that name them through this holder.
 */
public abstract class LayoutIds2 {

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
