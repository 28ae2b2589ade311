/*
 * Shows a verification dialog with a title, a subtitle, six money amounts, a label, a detail text
 * decoded from Base64 and a masked numeric code field, plus a resend area driven by a 120-second
 * countdown. Only the three-argument constructor sets the click listener and creates the timer.
 * setMessage must be called before the dialog is shown, because onCreate parses every amount and
 * decodes the detail. startTime belongs after showing, since the timer writes to views looked up
 * in onCreate. One View.OnClickListener serves the close image, the resend area and the confirm
 * button, so it has to tell them apart by the clicked view.
 */
package com.wellavan.dhcloud.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavan.dhcloud.ColorIds;
import com.wellavan.dhcloud.DrawableIds;
import com.wellavan.dhcloud.LayoutIds;
import com.wellavan.dhcloud.ViewIds;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class VerifyCodeDialog extends Dialog {

  Activity                    activity;
  private ResendTimer         timer;
  private View.OnClickListener clickListener;
  private TextView            titleView;
  private TextView            subtitleView;
  private TextView            firstAmountView;
  private TextView            secondAmountView;
  private TextView            thirdAmountView;
  private TextView            detailView;
  private TextView            fourthAmountView;
  private TextView            fifthAmountView;
  private TextView            labelView;
  private TextView            sixthAmountView;
  private String              titleText;
  private String              subtitleText;
  private String              firstAmount;
  private String              secondAmount;
  private String              thirdAmount;
  private String              fourthAmount;
  private String              fifthAmount;
  private String              sixthAmount;
  private String              encodedDetail;
  private String              labelText;
  private ImageView           closeImage;
  /**
   * Callers can read the entered code from this field directly.
   */
  public EditText             codeInput;
  private Button              confirmButton;
  private int                 selectionStart;
  private int                 selectionEnd;
  private RelativeLayout      resendLayout;
  public TextView             resendText;

  public VerifyCodeDialog(Activity activity) {
    super(activity);
    this.activity = activity;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.verifyCodeLayoutId);
    // Field names and view ids differ: firstAmountView is the pay-amount view, secondAmountView
    // the estimated-fee view, thirdAmountView the arrival view and subtitleView the card-number
    // view.
    firstAmountView = (TextView) findViewById(ViewIds.payAmountViewId);
    secondAmountView = (TextView) findViewById(ViewIds.estimatedFeeViewId);
    thirdAmountView = (TextView) findViewById(ViewIds.arrivalViewId);
    titleView = (TextView) findViewById(ViewIds.titleViewId);
    subtitleView = (TextView) findViewById(ViewIds.cardNumViewId);
    detailView = (TextView) findViewById(ViewIds.detailViewId);
    fifthAmountView = (TextView) findViewById(ViewIds.fifthAmountViewId);
    sixthAmountView = (TextView) findViewById(ViewIds.sixthAmountViewId);
    fourthAmountView = (TextView) findViewById(ViewIds.fourthAmountViewId);
    labelView = (TextView) findViewById(ViewIds.labelViewId);
    closeImage = (ImageView) findViewById(ViewIds.closeImageViewId);
    codeInput = (EditText) findViewById(ViewIds.codeInputId);
    confirmButton = (Button) findViewById(ViewIds.confirmButtonId);
    codeInput.addTextChangedListener(new InputWatcher());
    // Numeric keyboard with password masking, so the typed digits show as dots.
    codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
    codeInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

    resendLayout = (RelativeLayout) findViewById(ViewIds.resendLayoutId);
    resendText = (TextView) findViewById(ViewIds.resendTextId);

    Logger.i(encodedDetail + "+" + firstAmount + "+" + fifthAmount);
    NumberFormat df = new DecimalFormat("######0.00");

    titleView.setText(titleText);
    subtitleView.setText(subtitleText);
    // Each amount string must parse as a double, or this throws. With the pattern ######0.00,
    // "1234.5" shows as ¥1234.50元 with no grouping separator, and values under 1 keep a leading 0.
    firstAmountView.setText("¥" + df.format(Double.parseDouble(firstAmount)) + "元");
    secondAmountView.setText("¥" + df.format(Double.parseDouble(secondAmount)) + "元");
    thirdAmountView.setText("¥" + df.format(Double.parseDouble(thirdAmount)) + "元");
    fourthAmountView.setText("¥" + df.format(Double.parseDouble(fourthAmount)) + "元");
    fifthAmountView.setText("¥" + df.format(Double.parseDouble(fifthAmount)) + "元");
    sixthAmountView.setText("¥" + df.format(Double.parseDouble(sixthAmount)) + "元");
    labelView.setText(labelText);
    // The detail must be valid Base64, or decode throws IllegalArgumentException; the bytes become
    // text through the platform default charset.
    String decodeDetail = new String(Base64.decode(encodedDetail, Base64.NO_WRAP));
    detailView.setText(decodeDetail);

    Window dialogWindow = getWindow();
    Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
    WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
    // Example: a 1080-pixel-wide display gives an 864-pixel dialog; the height keeps the window's
    // current value.
    p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
    dialogWindow.setAttributes(p);

    setCancelable(true);
    // The close image and the resend area go to the same listener that confirm uses.
    closeImage.setOnClickListener(clickListener);
    resendLayout.setOnClickListener(clickListener);
    Logger.i(encodedDetail + "+" + firstAmount + "+" + fifthAmount);
  }

  /**
   * Arguments are positional in this order: title, subtitle, detail, then amounts first and fifth,
   * the label, then amounts third, sixth, second and fourth. The method only stores them, so
   * calling it after the dialog has been shown does not change the views.
   */
  public void setMessage(String title, String subtitle, String detail, String firstAmount,
      String fifthAmount, String labelText, String thirdAmount, String sixthAmount,
      String secondAmount, String fourthAmount) {
    this.encodedDetail = detail;
    this.firstAmount = firstAmount;
    this.fifthAmount = fifthAmount;
    this.labelText = labelText;
    this.thirdAmount = thirdAmount;
    this.sixthAmount = sixthAmount;
    this.secondAmount = secondAmount;
    this.fourthAmount = fourthAmount;
    this.titleText = title;
    this.subtitleText = subtitle;
    Logger.i(encodedDetail + "+" + firstAmount + "+" + fifthAmount);
  }

  /**
   * Switches the confirm button between a disabled prompt and an enabled submit state after each
   * edit, judged by the cursor end position. Empty text puts the cursor at 0 and gives the
   * disabled look; once the cursor moves past 0, the shared listener is attached to the button.
   */
  class InputWatcher implements TextWatcher {

    @Override
    public void afterTextChanged(Editable s) {
      selectionStart = codeInput.getSelectionStart();
      selectionEnd = codeInput.getSelectionEnd();
      if (selectionEnd <= 0) {
        confirmButton.setText("请输入验证码");
        confirmButton.setBackgroundResource(DrawableIds.confirmDisabledBgId);
      } else {
        confirmButton.setBackgroundResource(DrawableIds.confirmEnabledBgId);
        confirmButton.setText("确认提交");
        confirmButton.setOnClickListener(clickListener);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  }

  public VerifyCodeDialog(Activity activity, int theme,
      View.OnClickListener l) {
    super(activity, theme);
    this.activity = activity;
    this.clickListener = l;
    timer = new ResendTimer(1000 * 120, 1000);
  }

  /**
   * Ticks every second for 120 seconds once started. Each tick disables the resend area and shows
   * the whole seconds left; 119500 ms remaining shows 119s后重新发送. onFinish restores the label and
   * makes the area clickable again.
   */
  class ResendTimer extends CountDownTimer {

    public ResendTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval); // 总时长,计时的时间间隔
    }

    @Override
    public void onFinish() { // 计时完毕时触发
      resendText.setText("获取验证码");
      resendLayout.setBackgroundResource(ColorIds.resendEnabledBgId);
      resendLayout.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) { // 计时过程显示
      resendLayout.setClickable(false);
      resendLayout.setBackgroundResource(ColorIds.resendDisabledBgId);
      resendText.setText(millisUntilFinished / 1000 + "s后重新发送");
    }

  }

  public void startTime() {
    timer.start();
  }

}
