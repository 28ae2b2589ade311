/*
 * Gathers view id constants in one holder, so screens call findViewById through ViewIds instead of
 * naming R.id directly. The first block holds literal ids; WeChatSureActivity looks up sixteen of
 * the named ones there and compares two of them in click(). The later blocks take their values
 * from R.id. The alias block gives several of those same ids a second name, so a lookup by either
 * name finds the same view.
 */
package com.wellavan.dhcloud;

public abstract class ViewIds {

	public static final int viewId1=2131296257;
	/**
	 * WeChatSureActivity casts this view to TextView and writes the fee text built from the
	 * ygKsfFee extra into it; the confirmation layout must hold a TextView with this id or the
	 * setText call fails.
	 */
	public static final int ksfFeeViewId=2131296263;
	public static final int viewId3=2131296322;
	public static final int viewId4=2131296344;
	public static final int viewId5=2131296347;
	public static final int viewId6=2131296348;
	public static final int viewId7=2131296349;
	public static final int viewId8=2131296357;
	public static final int viewId9=2131296360;
	public static final int viewId10=2131296361;
	/**
	 * Receives the estimated arrival amount, formatted from the ygArrivalAmount extra with two
	 * decimals.
	 */
	public static final int arrivalViewId=2131296363;
	public static final int viewId12=2131296372;
	public static final int viewId13=2131296373;
	public static final int viewId14=2131296374;
	/**
	 * Looked up as a Button in WeChatSureActivity; its click listener finishes that activity.
	 */
	public static final int finishButtonRefId=2131296381;
	public static final int viewId16=2131296382;
	public static final int viewId17=2131296383;
	public static final int viewId18=2131296389;
	/**
	 * Shows the cardName intent extra unchanged.
	 */
	public static final int cardNameViewId=2131296413;
	/**
	 * Shows the cardNum intent extra unchanged.
	 */
	public static final int cardNumViewId=2131296414;
	public static final int viewId21=2131296415;
	public static final int viewId22=2131296416;
	public static final int viewId23=2131296417;
	public static final int viewId24=2131296418;
	public static final int viewId25=2131296421;
	public static final int viewId26=2131296423;
	public static final int viewId27=2131296425;
	public static final int viewId28=2131296427;
	public static final int viewId29=2131296429;
	public static final int viewId30=2131296430;
	public static final int viewId31=2131296432;
	public static final int viewId32=2131296434;
	public static final int viewId33=2131296435;
	public static final int viewId34=2131296437;
	public static final int viewId35=2131296439;
	public static final int viewId36=2131296440;
	public static final int viewId37=2131296441;
	public static final int viewId38=2131296445;
	public static final int viewId39=2131296446;
	public static final int viewId40=2131296447;
	public static final int viewId41=2131296457;
	public static final int viewId42=2131296462;
	public static final int viewId43=2131296471;
	public static final int viewId44=2131296473;
	public static final int viewId45=2131296475;
	/**
	 * Prefixed with its label and filled from the customerCode extra.
	 */
	public static final int customerCodeViewId=2131296479;
	/**
	 * Prefixed with its label and filled from the customerFullName extra, which the tip text also
	 * repeats.
	 */
	public static final int customerNameViewId=2131296480;
	public static final int viewId48=2131296483;
	public static final int viewId49=2131296490;
	public static final int viewId50=2131296494;
	public static final int viewId51=2131296495;
	public static final int viewId52=2131296496;
	public static final int viewId53=2131296497;
	public static final int viewId54=2131296499;
	public static final int viewId55=2131296500;
	public static final int viewId56=2131296501;
	public static final int viewId57=2131296506;
	public static final int viewId58=2131296508;
	public static final int viewId59=2131296510;
	public static final int viewId60=2131296512;
	/**
	 * Shows the sum of the two fees, ksfFee plus jxsFee, rounded to two decimals.
	 */
	public static final int estimatedFeeViewId=2131296516;
	public static final int viewId62=2131296517;
	public static final int viewId63=2131296599;
	public static final int viewId64=2131296601;
	public static final int viewId65=2131296602;
	public static final int viewId66=2131296603;
	public static final int viewId67=2131296604;
	public static final int viewId68=2131296606;
	public static final int viewId69=2131296607;
	public static final int viewId70=2131296609;
	public static final int viewId71=2131296610;
	/**
	 * click() matches the clicked view against this id to bump StaticState.value and save the
	 * captured screen as a PNG.
	 */
	public static final int saveScreenshotButtonId=2131296611;
	public static final int viewId73=2131296612;
	public static final int viewId74=2131296613;
	public static final int viewId75=2131296614;
	public static final int viewId76=2131296615;
	public static final int viewId77=2131296616;
	public static final int viewId78=2131296618;
	public static final int viewId79=2131296639;
	/**
	 * click() matches the clicked view against this id to run shareImageWX.
	 */
	public static final int shareWxButtonId=2131296642;
	public static final int viewId81=2131296650;
	public static final int viewId82=2131296657;
	public static final int viewId83=2131296658;
	public static final int viewId84=2131296660;
	public static final int viewId85=2131296661;
	/**
	 * An ImageView that receives the bitmap decoded from the base64 picture extra.
	 */
	public static final int qrImageViewId=2131296674;
	public static final int viewId87=2131296680;
	public static final int viewId88=2131296681;
	public static final int viewId89=2131296682;
	public static final int viewId90=2131296702;
	public static final int viewId91=2131296705;
	public static final int viewId92=2131296707;
	public static final int viewId93=2131296709;
	public static final int viewId94=2131296711;
	public static final int viewId95=2131296744;
	public static final int viewId96=2131296746;
	public static final int viewId97=2131296749;
	public static final int viewId98=2131296751;
	public static final int viewId99=2131296785;
	public static final int viewId100=2131296794;
	public static final int viewId101=2131296803;
	/**
	 * Shows payAmount minus jxsFee, the part of the payment left after the payer's own fee.
	 */
	public static final int prepaidAmountViewId=2131296805;
	/**
	 * Shows the payer-borne fee formatted from the ygJxsFee extra.
	 */
	public static final int jxsFeeViewId=2131296806;
	public static final int viewId104=2131296814;
	public static final int viewId105=2131296816;
	public static final int viewId106=2131296817;
	/**
	 * Receives a fixed notice sentence with the customer's full name inserted.
	 */
	public static final int tipViewId=2131296868;
	/**
	 * Shows the payAmount extra formatted to two decimals with its label.
	 */
	public static final int payAmountViewId=2131296869;
	public static final int viewId109=2131296879;
	public static final int viewId110=2131296881;
	public static final int viewId111=2131296882;
	public static final int viewId112=2131296884;
	public static final int viewId113=2131296894;
	public static final int viewId114=2131296895;
	public static final int viewId115=2131296917;
	public static final int viewId116=2131296918;
	public static final int viewId117=2131296919;
	public static final int viewId118=2131296923;
	public static final int viewId119=2131296929;
	public static final int viewId120=2131296930;
	public static final int viewId121=2131296943;
	public static final int viewId122=2131296952;
	public static final int viewId123=2131296954;
	public static final int viewId124=2131296956;
	public static final int viewId125=2131296958;
	public static final int viewId126=2131296961;
	public static final int viewId127=2131296962;
	public static final int viewId128=2131296967;
	public static final int viewId129=2131296968;
	public static final int viewId130=2131297000;
	public static final int viewId131=2131297001;
	public static final int viewId132=2131297002;
	public static final int viewId133=2131297003;
	public static final int viewId134=2131297004;
	public static final int viewId135=2131297008;
	public static final int viewId136=2131297016;
	/**
	 * Shows the showContents extra exactly as passed in.
	 */
	public static final int showContentsViewId=2131297023;
	public static final int viewId138=2131297027;
	public static final int viewId139=2131297038;
	public static final int viewId140=2131297041;
	public static final int viewId141=2131297042;
	public static final int viewId142=2131297043;
	public static final int viewId143=2131297065;
	public static final int viewId144=2131297066;
	public static final int viewId145=2131297067;
	public static final int viewId146=2131297068;
	public static final int viewId147=2131297069;
	public static final int viewId148=2131297087;
	public static final int viewId149=2131297089;
	public static final int viewId150=2131297090;
	public static final int viewId151=2131297092;
	public static final int viewId152=2131297093;
	public static final int viewId153=2131297095;
	public static final int viewId154=2131297098;
	public static final int viewId155=2131297101;
	public static final int viewId156=2131297126;
	public static final int viewId157=2131297127;
	public static final int viewId158=2131297130;
	public static final int viewId159=2131297140;
	public static final int viewId160=2131297144;
	public static final int viewId161=2131297166;
	public static final int viewId162=2131297167;
	public static final int viewId163=2131297178;
	public static final int viewId164=2131297179;
	public static final int viewId165=2131297180;
	public static final int viewId166=2131297181;
	public static final int viewId167=2131297182;
	public static final int viewId168=2131297183;
	public static final int viewId169=2131297185;
	public static final int viewId170=2131297186;

	// Ids of the payment, loan and dialog layouts (res/layout/pay_*, loan_*).
	public static final int accountsTextId=R.id.accountsTextId;
	public static final int advanceFeeTextId=R.id.advanceFeeTextId;
	public static final int advanceLayoutId=R.id.advanceLayoutId;
	public static final int advanceRadioId=R.id.advanceRadioId;
	public static final int alipayFeeTextId=R.id.alipayFeeTextId;
	public static final int alipayRadioId=R.id.alipayRadioId;
	public static final int amountEditId=R.id.amountEditId;
	public static final int amountTextId=R.id.amountTextId;
	public static final int cardLayoutId=R.id.cardLayoutId;
	public static final int cardListViewId=R.id.cardListViewId;
	public static final int closeButtonId=R.id.closeButtonId;
	public static final int nextButtonLayoutId=R.id.nextButtonLayoutId;
	public static final int payeeTextId=R.id.payeeTextId;
	public static final int progressBarId=R.id.progressBarId;
	public static final int quickFeeTextId=R.id.quickFeeTextId;
	public static final int quickLayoutId=R.id.quickLayoutId;
	public static final int quickPayLayoutId=R.id.quickPayLayoutId;
	public static final int quickPayRadioId=R.id.quickPayRadioId;
	public static final int remarkEditId=R.id.remarkEditId;
	public static final int tipTextId=R.id.tipTextId;
	public static final int wechatFeeTextId=R.id.wechatFeeTextId;
	public static final int wechatLayoutId=R.id.wechatLayoutId;
	public static final int wechatRadioId=R.id.wechatRadioId;
	public static final int titleViewId=R.id.titleViewId;
	public static final int detailViewId=R.id.detailViewId;
	public static final int fifthAmountViewId=R.id.fifthAmountViewId;
	public static final int sixthAmountViewId=R.id.sixthAmountViewId;
	public static final int fourthAmountViewId=R.id.fourthAmountViewId;
	public static final int labelViewId=R.id.labelViewId;
	public static final int closeImageViewId=R.id.closeImageViewId;
	public static final int codeInputId=R.id.codeInputId;
	public static final int confirmButtonId=R.id.confirmButtonId;
	public static final int resendLayoutId=R.id.resendLayoutId;
	public static final int resendTextId=R.id.resendTextId;
	public static final int positiveLayoutId=R.id.positiveLayoutId;
	public static final int positiveTextViewId=R.id.positiveTextViewId;
	public static final int negativeLayoutId=R.id.negativeLayoutId;
	public static final int negativeTextViewId=R.id.negativeTextViewId;
	public static final int dialogTitleTextViewId=R.id.dialogTitleTextViewId;
	public static final int dialogMessageTextViewId=R.id.dialogMessageTextViewId;
	public static final int dialogContentLayoutId=R.id.dialogContentLayoutId;
	public static final int hourWheelId=R.id.hourWheelId;
	public static final int minuteWheelId=R.id.minuteWheelId;
	public static final int changeWheelId=R.id.changeWheelId;
	public static final int legUploadId=R.id.legUploadId;
	public static final int realUploadId=R.id.realUploadId;
	public static final int licenseUploadId=R.id.licenseUploadId;
	public static final int footerId=R.id.footerId;
	public static final int legInfoId=R.id.legInfoId;
	public static final int realInfoId=R.id.realInfoId;
	public static final int licenseInfoId=R.id.licenseInfoId;
	public static final int dealerNameTextId=R.id.dealerNameTextId;
	public static final int dealerCodeTextId=R.id.dealerCodeTextId;
	public static final int regionTextId=R.id.regionTextId;
	public static final int legCertTypeId=R.id.legCertTypeId;
	public static final int legCustNameId=R.id.legCustNameId;
	public static final int legCertCodeId=R.id.legCertCodeId;
	public static final int realCertTypeId=R.id.realCertTypeId;
	public static final int realCustNameId=R.id.realCustNameId;
	public static final int realCertCodeId=R.id.realCertCodeId;
	public static final int realMobileId=R.id.realMobileId;
	public static final int enterNameId=R.id.enterNameId;
	public static final int licenseNoId=R.id.licenseNoId;
	public static final int enterCustNameId=R.id.enterCustNameId;
	public static final int emptyLayoutId=R.id.emptyLayoutId;
	public static final int titleTextId=R.id.titleTextId;
	public static final int contentLayoutId=R.id.contentLayoutId;
	public static final int licenseBlockId=R.id.licenseBlockId;
	public static final int agreeButtonId=R.id.agreeButtonId;
	public static final int submitButtonId=R.id.submitButtonId;
	public static final int tipOneId=R.id.tipOneId;
	public static final int tipTwoId=R.id.tipTwoId;
	public static final int uploadHintId=R.id.uploadHintId;
	public static final int provinceSelectId=R.id.provinceSelectId;
	public static final int backButtonId=R.id.backButtonId;
	public static final int clauseTitle=R.id.clauseTitle;
	public static final int loanListView=R.id.loanListView;
	public static final int productName=R.id.productName;
	public static final int debitNumber=R.id.debitNumber;
	public static final int loanAmount=R.id.loanAmount;
	public static final int loanStartDate=R.id.loanStartDate;
	public static final int loanEndDate=R.id.loanEndDate;
	public static final int productImage=R.id.productImage;
	public static final int bankLogo=R.id.bankLogo;
	public static final int cardNumber=R.id.cardNumber;
	public static final int cardType=R.id.cardType;
	// The same views under the other names their callers use.
	public static final int closeImageId=closeImageViewId;
	/**
	 * Holds resendLayoutId, so callers that treat the resend control as a button look up the
	 * layout itself.
	 */
	public static final int resendButtonId=resendLayoutId;
	/**
	 * The three prompt names hold the upload ids legUploadId, realUploadId and licenseUploadId.
	 */
	public static final int legPromptLayout=legUploadId;
	public static final int realPromptLayout=realUploadId;
	public static final int licensePromptLayout=licenseUploadId;
	/**
	 * Holds footerId, so a lookup of mainLayout returns the footer view.
	 */
	public static final int mainLayout=footerId;
	/**
	 * The three info-layout names hold legInfoId, realInfoId and licenseInfoId.
	 */
	public static final int legCertInfoLayout=legInfoId;
	public static final int realCertInfoLayout=realInfoId;
	public static final int licenseInfoLayout=licenseInfoId;
	/**
	 * Each dealer and certificate text alias in this run holds the id of the field it is assigned
	 * from; they add no new views.
	 */
	public static final int dealerNameText=dealerNameTextId;
	public static final int dealerCodeText=dealerCodeTextId;
	public static final int regionText=regionTextId;
	public static final int legCertTypeText=legCertTypeId;
	public static final int legCustNameText=legCustNameId;
	public static final int legCertCodeText=legCertCodeId;
	public static final int realCertTypeText=realCertTypeId;
	public static final int realCustNameText=realCustNameId;
	public static final int realCertCodeText=realCertCodeId;
	public static final int realMobileText=realMobileId;
	public static final int enterNameText=enterNameId;
	public static final int licenseNoText=licenseNoId;
	public static final int enterCustNameText=enterCustNameId;
	/**
	 * Holds emptyLayoutId; spareLayout and emptyLayoutId find the same view.
	 */
	public static final int spareLayout=emptyLayoutId;
	public static final int titleText=titleTextId;
	/**
	 * Holds contentLayoutId, the same view as the basicInfoLayout name.
	 */
	public static final int basicInfoLayout=contentLayoutId;
	/**
	 * Holds licenseBlockId, the same view as the extraLayout name.
	 */
	public static final int extraLayout=licenseBlockId;
	public static final int agreeButton=agreeButtonId;
	public static final int submitButton=submitButtonId;
	/**
	 * tipLegal and tipReal hold tipOneId and tipTwoId.
	 */
	public static final int tipLegal=tipOneId;
	public static final int tipReal=tipTwoId;
	public static final int uploadHint=uploadHintId;
	/**
	 * Holds provinceSelectId, so region selection and province selection are one view.
	 */
	public static final int regionSelectLayout=provinceSelectId;
	public static final int backButton=backButtonId;
	// Loan form screens (StartOnlineLoan, PhotographIDCard, PhotographLicense).
	public static final int loanBackButton=R.id.loanBackButton;
	public static final int loanStartButton=R.id.loanStartButton;
	public static final int idCardNumberEdit=R.id.idCardNumberEdit;
	public static final int idNameEdit=R.id.idNameEdit;
	public static final int idValidityEdit=R.id.idValidityEdit;
	public static final int clauseCheckButton=R.id.clauseCheckButton;
	public static final int clauseLinkText=R.id.clauseLinkText;
	public static final int loanNextLayout=R.id.loanNextLayout;
	public static final int loanNextTip=R.id.loanNextTip;
	public static final int reasonEdit=R.id.reasonEdit;
	public static final int reasonLayout=R.id.reasonLayout;
	public static final int legalPersonEdit=R.id.legalPersonEdit;
	public static final int licenseNumberEdit=R.id.licenseNumberEdit;
	public static final int enterpriseNameEdit=R.id.enterpriseNameEdit;
	// The share package's payment form (share.MainActivity).
	public static final int appKey=R.id.appKey;
	/**
	 * Like appKey, this and the three ids below take their values from R.id.
	 */
	public static final int dealerCode=R.id.dealerCode;
	public static final int orderId=R.id.orderId;
	public static final int payAmount=R.id.payAmount;
	public static final int want_to_pay_button=R.id.want_to_pay_button;
}
