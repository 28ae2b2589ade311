/*
 * Runs the login screen, where the user signs in with a mobile number and either an SMS verify
 * code or a password. Taps go through onClick, text edits through the shared textWatcher, and both
 * end in isLoginShow, which swaps the enabled and disabled login buttons. Asking for an SMS code,
 * or logging in once three failures are stored, first shows a captcha web view. Its bridge
 * callback stores ticket and randstr and then sends the verify-code or login request. Request
 * results and countdown ticks come back as Messages to LoginHandler on the handler's thread, which
 * updates the UI or moves on to supplier selection.
 */
package com.wellavan.dhcloud.module.login;

import app.network.HttpRequestManager;

import storage.AppContextHolder;

import app.util.AppUtils;
import app.util.DebugLog;
import app.util.ProtocolNavigator;
import app.util.WebViewHelper;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeHandler;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallBack;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpGetVerifyCodeResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import login.request.SmsLoginRequest;
import login.request.SelectSupplierRequest;
import login.request.VerifyCodeRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between the click handlers, the captcha bridge callback and LoginHandler.
 * ticket, randstr and isSmsLogin carry the state from the action that opened the captcha to the
 * callback that finishes it.
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	private TextView passwordLoginTab;
	private TextView verifyCodeLoginTab;
	private RelativeLayout verifyCodeLayout;
	private RelativeLayout passwordLayout;
	private LinearLayout captchaLayout;
	private BridgeWebView captchaWebView;
	/**
	 * Count of failed logins, read from storage in initView and written back under
	 * "login_errorcount" on every change, so it survives restarts. At 3 or more, login goes
	 * through the captcha first.
	 */
	private long errorCount;
	/**
	 * Set from the captcha result and cleared at the start of each SMS or login action.
	 * requestLogin adds ticket and randstr only when ticket is non-empty.
	 */
	private String ticket;
	private String randstr;

	private CheckBox agreementCheckBox;
	private LinearLayout serverLayout;
	private EditText serverUrlEdit;
	private TextView prodServerButton;
	private TextView testServerButton;
	private TextView devServerButton;
	private TextView h5DebugButton;
	private TextView confirmServerButton;

	private ImageView logoImage;
	private EditText mobileEdit;
	private ImageView clearMobileButton;
	private EditText verifyCodeEdit;
	private ImageView clearVerifyCodeButton;
	private TextView getVerifyCodeButton;
	private TextView countdownText;
	private EditText passwordEdit;
	private ImageView clearPasswordButton;
	private TextView forgotPasswordButton;
	private TextView usePolicyTextView;
	private TextView privacyPolicyTextView;

	private TextView loginButton;
	private TextView disabledLoginButton;

	private TextView registerButton;

	/**
	 * Counts logo taps; the tenth tap opens the server panel and resets it to 0.
	 */
	private int logoClickCount = 0;

	/**
	 * Tells the captcha callback which action to finish: true sends a verify-code request, false
	 * calls requestLogin.
	 */
	private boolean isSmsLogin = false;

	/**
	 * Created in initData and handed to every request and to the countdown timer. Any reply they
	 * post is handled on this handler's Looper thread, where touching views is allowed.
	 */
	private LoginHandler loginHandler;

	/**
	 * Static, and holds the activity only weakly, so queued messages do not keep a finished
	 * activity in memory. A message that arrives after the activity is collected is dropped.
	 */
	private static class LoginHandler extends Handler {

		/**
		 * Raw WeakReference, so get() returns Object and dispatchMessage must cast it back to
		 * LoginActivity.
		 */
		private WeakReference activityRef;

		private LoginHandler(LoginActivity activity) {
			this.activityRef = new WeakReference(activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			LoginActivity activity = (LoginActivity) this.activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 1: // login result
				HttpLoginResponse loginResponse = (HttpLoginResponse) msg.obj;
				if (loginResponse == null) {
					DebugLog.debugErrorMsg("LOGIN_EVENT response is null");
					Toast.makeText(activity, activity.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					activity.dismissProgressDialog();
					return;
				}
				// A response with this exact code closes the dialog and opens the invite-register
				// page instead of treating the result as success or failure.
				if ("104004003".equals(loginResponse.getCode())) {
					activity.dismissProgressDialog();
					activity.toCusRegister();
					return;
				}
				// On success the stored failure count goes back to 0. In the supplier-request
				// branch the progress dialog stays open on purpose; case 5 either leaves through
				// judgeJumpMain or closes the dialog when the reply is empty.
				if (loginResponse.isSuccess()) {
					activity.errorCount = 0;
					AppContextHolder.setKeyValue("login_errorcount", activity.errorCount);
					if (AppUtils.isKSFapp()) {
						activity.dismissProgressDialog();
						AppUtils.toKSFSelectSupplier(activity, "0");
						return;
					}
					// If the response already names a supplier, it is selected at once with its
					// four ids. Otherwise the user picks one in SelectSupplierActivity, and this
					// activity finishes.
					if (loginResponse.getData() != null && loginResponse.getData().getSelectedSupplier() != null) {
						SelectedSupplier selectedSupplier = loginResponse.getData().getSelectedSupplier();
						SelectSupplierRequest selectSupplierRequest = new SelectSupplierRequest(activity.loginHandler, selectedSupplier.getCustomId(), selectedSupplier.getSupplierId(), selectedSupplier.getTenantId(), selectedSupplier.getType());
						HttpRequestManager.getInstance().addRequest(selectSupplierRequest);
						return;
					}
					Intent intent = new Intent(activity, SelectSupplierActivity.class);
					intent.putExtra("from", SelectSupplierActivity.FROM_LOGIN);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.tran_left_right_in, R.anim.tran_left_right_out);
					activity.finish();
				} else {
					activity.dismissProgressDialog();
					// Only failures with code "1000" add to errorCount; other failure codes just
					// show the server message, if there is one.
					if ("1000".equals(loginResponse.getCode())) {
						activity.errorCount = activity.errorCount + 1;
						AppContextHolder.setKeyValue("login_errorcount", activity.errorCount);
					}
					String message = loginResponse.getMessage();
					if (!TextUtils.isEmpty(message)) {
						DebugLog.debugErrorMsg("LOGIN_EVENT fail:" + message);
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					}
				}
				return;
			case 5: // select supplier result
				HttpSelectSupplierResponse selectSupplierResponse = (HttpSelectSupplierResponse) msg.obj;
				// An empty data field is treated the same as a missing response: the failure is
				// logged and the dialog closes.
				if (selectSupplierResponse != null && selectSupplierResponse.getData() != null) {
					AppUtils.judgeJumpMain(activity, activity.getIntent().getStringExtra("messageId"), selectSupplierResponse.getData(), true);
				} else {
					DebugLog.debugErrorMsg("LoginActivity SELECT_SUPPLIER_EVENT fail");
					activity.dismissProgressDialog();
				}
				return;
			case 2: // verify code request result
				HttpGetVerifyCodeResponse response = (HttpGetVerifyCodeResponse) msg.obj;
				if (response == null) {
					DebugLog.debugErrorMsg("GET_VERIFY_CODE_EVENT response is null");
					Toast.makeText(activity, activity.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					activity.dismissProgressDialog();
					return;
				}
				// On success the countdown starts, but the progress dialog is not closed here.
				if (response.isSuccess()) {
					activity.startCountdown();
				} else {
					activity.dismissProgressDialog();
					String message = response.getMessage();
					if (!TextUtils.isEmpty(message)) {
						DebugLog.debugErrorMsg("GET_VERIFY_CODE_EVENT fail:" + message);
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					}
				}
				return;
			case 257: // countdown tick
				// arg1 holds the seconds left, set by the timer task, so the label reads the
				// requesting text followed by, for example, "(59s)".
				String countDownText = activity.getString(R.string.sms_requesting) + "(" + msg.arg1 + "s)";
				activity.countdownText.setText(countDownText);
				return;
			case 258: // countdown finished
				// Cancels the timer first, so a later startCountdown sees null and builds a new
				// Timer instead of reusing the cancelled one.
				activity.stopCountdown();
				activity.setCountdownState(true);
				activity.getVerifyCodeButton.setText(activity.getString(R.string.get_verify_code));
				return;
			}
		}
	}

	@Override
	public void initData() {
		// The handler is built here, so it exists before any request or timer that is given
		// loginHandler.
		loginHandler = new LoginHandler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		registerButton = (TextView) findViewById(R.id.register);
		// Register is shown only when the appregister string resource is exactly "true". The click
		// listener is attached either way.
		if ("true".equals(getString(R.string.appregister)))
		{
			registerButton.setVisibility(View.VISIBLE);
			registerButton.setText(R.string.app_register);
		}
		else
		{
			registerButton.setVisibility(View.GONE);
		}
		findViewById(R.id.register).setOnClickListener(this);
		passwordLoginTab = (TextView) findViewById(R.id.tab_login_password);
		passwordLoginTab.setOnClickListener(this);
		verifyCodeLoginTab = (TextView) findViewById(R.id.tab_login_verifycode);
		verifyCodeLoginTab.setOnClickListener(this);
		serverLayout = findViewById(R.id.layout_server);
		serverUrlEdit = findViewById(R.id.edit_serverurl);
		prodServerButton = findViewById(R.id.button_serverprod);
		prodServerButton.setOnClickListener(this);
		testServerButton = findViewById(R.id.button_servertest);
		testServerButton.setOnClickListener(this);
		devServerButton = findViewById(R.id.button_serverdev);
		devServerButton.setOnClickListener(this);
		h5DebugButton = findViewById(R.id.button_h5debug);
		// DHApplication.isForeground is a static flag, and this label shows its current state. The
		// h5debug case in onClick flips it.
		if (DHApplication.isForeground) {
			h5DebugButton.setText("h5debug 开");
		} else {
			h5DebugButton.setText("h5debug 关");
		}
		h5DebugButton.setOnClickListener(this);
		confirmServerButton = findViewById(R.id.button_serverok);
		confirmServerButton.setOnClickListener(this);

		logoImage = (ImageView) findViewById(R.id.app_logo);
		logoImage.setOnClickListener(this);

		// Tapping anywhere in the agreement row toggles the checkbox. This fires its change
		// listener, so the login button state is rechecked.
		findViewById(R.id.layout_agreement).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
			}
		});
		agreementCheckBox = findViewById(R.id.checkbox_agreement);
		agreementCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isLoginShow();
			}
		});
		mobileEdit = (EditText) findViewById(R.id.edit_mobile);
		mobileEdit.addTextChangedListener(textWatcher);
		clearMobileButton = (ImageView) findViewById(R.id.image_clearmobile);
		clearMobileButton.setOnClickListener(this);
		verifyCodeLayout = (RelativeLayout) findViewById(R.id.layout_verifycode);
		verifyCodeEdit = (EditText) findViewById(R.id.edit_verifycode);
		verifyCodeEdit.addTextChangedListener(textWatcher);
		clearVerifyCodeButton = (ImageView) findViewById(R.id.image_clearverifycode);
		clearVerifyCodeButton.setOnClickListener(this);
		getVerifyCodeButton = (TextView) findViewById(R.id.button_getverifycode);
		getVerifyCodeButton.setOnClickListener(this);
		countdownText = (TextView) findViewById(R.id.text_getverifycode_countdown);
		passwordLayout = (RelativeLayout) findViewById(R.id.layout_password);
		forgotPasswordButton = (TextView) findViewById(R.id.button_forgotPwd);
		forgotPasswordButton.setOnClickListener(this);
		passwordEdit = (EditText) findViewById(R.id.edit_password);
		passwordEdit.addTextChangedListener(textWatcher);
		clearPasswordButton = (ImageView) findViewById(R.id.image_clearpassword);
		clearPasswordButton.setOnClickListener(this);
		usePolicyTextView = findViewById(R.id.text_login_useprotocol);
		// setFlags replaces every paint flag with the underline flag alone, so anti-aliasing has
		// to be turned back on in the next call.
		usePolicyTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		usePolicyTextView.getPaint().setAntiAlias(true);
		usePolicyTextView.setOnClickListener(this);
		privacyPolicyTextView = findViewById(R.id.text_login_privacyprotocol);
		privacyPolicyTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacyPolicyTextView.getPaint().setAntiAlias(true);
		privacyPolicyTextView.setOnClickListener(this);
		loginButton = (TextView) findViewById(R.id.button_login);
		loginButton.setOnClickListener(this);
		disabledLoginButton = (TextView) findViewById(R.id.button_login_disabled);
		// The count is a long stored under "login_errorcount" and defaults to 0 on first run.
		errorCount = AppContextHolder.getKeyValue("login_errorcount", 0L);

		captchaLayout = (LinearLayout) findViewById(R.id.layout_captcha);
		captchaLayout.setVisibility(View.GONE);
		captchaWebView = (BridgeWebView) findViewById(R.id.webview_captcha);
		// Square captcha view, 8/10 of the screen width on each side; for example, a width of 1080
		// gives 1080 * 8 / 10 = 864 pixels.
		captchaWebView.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.getScreenWidth_() * 8 / 10,
				AppUtils.getScreenWidth_() * 8 / 10));
		WebViewHelper.setWebviewSetting(this, captchaWebView);
        // The captcha page is loaded ahead of time, so it is ready when captchaLayout is first
        // shown.
        loadCaptcha();
        captchaWebView.registerHandler("nativeComponent", new BridgeHandler() {

            @Override
            public void handler(String data, CallBack function) {
                // Reads a payload nested as android, then params, then ticket and randstr. If
                // either object level is missing, nothing happens; malformed JSON is caught and
                // ignored, and the captcha stays on screen.
                try {
                    JSONObject jso = new JSONObject(data);

                    if (jso.has("android")) {
                        jso = jso.getJSONObject("android");

                        if (jso.has("params")) {
                            jso = jso.getJSONObject("params");

                            ticket = jso.optString("ticket", "");
                            randstr = jso.optString("randstr", "");
                            // The page is reloaded and hidden after each result, so the next
                            // captcha starts fresh. An empty ticket only closes the panel and
                            // sends nothing.
                            loadCaptcha();
							captchaLayout.setVisibility(View.GONE);
							if (!TextUtils.isEmpty(ticket)) {
								if (isSmsLogin) {
									VerifyCodeRequest request = new VerifyCodeRequest(loginHandler, mobileEdit.getText().toString().trim(), ticket, randstr);
									HttpRequestManager.getInstance().addRequest(request);
								} else {
									requestLogin();
								}
							}
                        }
                    }

                } catch (JSONException e) {

                }

            }

        });
	}

	/**
	 * Syncs cookies for the captcha page and then loads it. It is called at start-up, after each
	 * captcha result and when back closes the panel.
	 */
	private void loadCaptcha()
	{
		AppUtils.syncCookies(this, captchaWebView, "https://res.captcha.example/d/auth/mobile/captcha.html?appId=YOUR_CAPTCHA_APP_ID");
		captchaWebView.loadUrl("https://res.captcha.example/d/auth/mobile/captcha.html?appId=YOUR_CAPTCHA_APP_ID");
	}

	/**
	 * The get-code button and the countdown label share one spot; true shows the button, false
	 * shows the countdown.
	 */
	private void setCountdownState(boolean getVerifyCodeButtonVisible) {
		if (getVerifyCodeButtonVisible) {
			getVerifyCodeButton.setVisibility(View.VISIBLE);
			countdownText.setVisibility(View.GONE);
		} else {
			getVerifyCodeButton.setVisibility(View.GONE);
			countdownText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Login is enabled only with an 11-character trimmed mobile number and a checked agreement.
	 * The verify code must also be exactly 6 characters when its row is visible, and the password
	 * at least 6 when its row is visible. For example, in password mode an 11-character number
	 * with the 5-character password "abcde" keeps the disabled button shown.
	 */
	public void isLoginShow() {
		if (mobileEdit.getText().toString().trim().length() == 11 && (verifyCodeLayout.getVisibility() != View.VISIBLE || verifyCodeEdit.getText().toString().trim().length() == 6) && (passwordLayout.getVisibility() != View.VISIBLE || passwordEdit.getText().toString().trim().length() >= 6) && agreementCheckBox.isChecked()) {
			disabledLoginButton.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
		} else {
			disabledLoginButton.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
		}
	}

	private void startCountdown() {
		setCountdownState(false);

		/**
		 * 倒计时
		 */
		countdownSeconds = 60;
		// The timer runs at once and then every 1000 ms, and starts only when none exists. Calling
		// this again while one runs just resets the seconds to 60. The first run brings 60 down to
		// 59 and posts tick 59; the run that reaches 0 posts the finish message. The task runs on
		// the timer's own thread, so it only posts Messages and never touches views.
		if (countdownTimer == null) {
			countdownTimer = new Timer();
			countdownTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					countdownSeconds--;
					if (countdownSeconds > 0) {
						Message msg = new Message();
						msg.what = 257;
						msg.arg1 = countdownSeconds;

						loginHandler.sendMessage(msg);
					}
					if (countdownSeconds == 0) {
						Message msg = new Message();
						msg.what = 258;

						loginHandler.sendMessage(msg);
					}
				}
			}, 0, 1000L);
		}
	}

	private Timer countdownTimer;
	private int countdownSeconds;

	private void stopCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	/**
	 * Builds the login parameters from whichever row is visible. The password is stored through
	 * AppUtils.setPwd in password mode and cleared in code mode, and onStart later reads that
	 * stored value. Captcha fields are added only after a captcha pass, when ticket is non-empty.
	 */
	private void requestLogin() {
		showProgressDialog(getString(R.string.login_validating));
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("mobile", mobileEdit.getText().toString().trim());
		if (verifyCodeLayout.getVisibility() == View.VISIBLE) {
			paramsMap.put("verifyCode", verifyCodeEdit.getText().toString().trim());
			AppUtils.setPwd("");
		} else if (passwordLayout.getVisibility() == View.VISIBLE) {
			String password = passwordEdit.getText().toString().trim();
			paramsMap.put("password", password);
			AppUtils.setPwd(password);
		}
		paramsMap.put("showRegister", "0");
		if (!TextUtils.isEmpty(ticket)) {
			paramsMap.put("ticket", ticket);
			paramsMap.put("randstr", randstr);
		}
		AppUtils.setRegion("");
		SmsLoginRequest request = new SmsLoginRequest(loginHandler, paramsMap);
		HttpRequestManager.getInstance().addRequest(request);
	}

	@Override
	public void onClick(View v) {
		// The two tab views switch modes. Tapping tab_login_verifycode shows the password row and
		// the other tab, and tapping tab_login_password does the reverse. Both recheck the login
		// button.
		switch (v.getId()) {
			case R.id.tab_login_verifycode:
				passwordLoginTab.setVisibility(View.VISIBLE);
				verifyCodeLoginTab.setVisibility(View.GONE);
				verifyCodeLayout.setVisibility(View.GONE);
				passwordLayout.setVisibility(View.VISIBLE);
				isLoginShow();
				break;
			case R.id.tab_login_password:
				passwordLoginTab.setVisibility(View.GONE);
				verifyCodeLoginTab.setVisibility(View.VISIBLE);
				verifyCodeLayout.setVisibility(View.VISIBLE);
				passwordLayout.setVisibility(View.GONE);
				isLoginShow();
				break;
			case R.id.register:
				Intent intent = new Intent(this, H5ContentActivity.class);
				intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/registerChoose?isFromApp=1");
				startActivity(intent);
				overridePendingTransition(R.anim.tran_left_right_in, R.anim.tran_left_right_out);
				break;
			case R.id.image_clearmobile:
				mobileEdit.setText("");
				break;
			case R.id.button_getverifycode: {
				String mobile = mobileEdit.getText().toString().trim();
				// An 11-character number is needed before the captcha opens. Old captcha values
				// are cleared, and the keyboard is hidden so the web view is not covered.
				if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
					isSmsLogin = true;
					ticket = "";
					randstr = "";
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (getCurrentFocus() != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					captchaLayout.requestFocus();
					captchaLayout.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(this, getString(R.string.please_tophone), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.image_clearverifycode:
				verifyCodeEdit.setText("");
				break;
			case R.id.button_forgotPwd:
				Intent intent1 = new Intent(this, H5ContentActivity.class);
				intent1.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/loginReset?isFromApp=1");
				startActivity(intent1);
				overridePendingTransition(R.anim.tran_left_right_in, R.anim.tran_left_right_out);
				break;
			case R.id.image_clearpassword:
				passwordEdit.setText("");
				break;
			case R.id.button_login: {
				ticket = "";
				randstr = "";
				// Below 3 stored failures, login is sent directly. From 3 on, the captcha must
				// pass first, and its callback calls requestLogin because isSmsLogin is false.
				if (errorCount >= 3) {
					isSmsLogin = false;
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (getCurrentFocus() != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					captchaLayout.requestFocus();
					captchaLayout.setVisibility(View.VISIBLE);
				} else {
					requestLogin();
				}
				break;
			}
			case R.id.text_login_useprotocol:
				ProtocolNavigator.goUseProtocol(this);
				break;
			case R.id.text_login_privacyprotocol:
				ProtocolNavigator.goPrivacyProtocol(this);
				break;

			case R.id.app_logo:
				logoClickCount++;
				// Exactly the tenth tap opens the panel, filled with the current server URL. The
				// counter then resets, so ten more taps are needed to open it again.
				if (logoClickCount == 10) {
					serverUrlEdit.setText(AppUtils.getServerUrl());
					serverLayout.setVisibility(View.VISIBLE);
					logoClickCount = 0;
				}
				break;
			case R.id.button_serverprod:
				// The three preset buttons only fill the text field; nothing is saved until the
				// confirm button.
				serverUrlEdit.setText("https://app1.server.example:443");
				break;
			case R.id.button_servertest:
				serverUrlEdit.setText("http://app1.server.example:80");
				break;
			case R.id.button_serverdev:
				serverUrlEdit.setText("http://172.31.3.222:7050");
				break;
			case R.id.button_h5debug:
				DHApplication.isForeground = !DHApplication.isForeground;
				if (DHApplication.isForeground) {
					h5DebugButton.setText("h5debug 开");
				} else {
					h5DebugButton.setText("h5debug 关");
				}
				break;
			case R.id.button_serverok:
				// An empty URL is rejected and the panel stays open; any other text is saved
				// through AppUtils.setServerUrl, without further checks.
				String serverUrl = serverUrlEdit.getText().toString();
				if (TextUtils.isEmpty(serverUrl)) {
					Toast.makeText(this, getString(R.string.input_serverurl), Toast.LENGTH_SHORT).show();
					return;
				}
				AppUtils.setServerUrl(serverUrl);
				serverLayout.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes any open progress dialog before the activity is torn down.
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restores the last mobile number with the cursor at its end. If a password was also
		// stored, the screen switches to password mode and fills it in. Calling setText fires
		// textWatcher, which updates the buttons as well.
		String lastMobile = AppUtils.getMobile();
		String lastPassword = AppUtils.getPwd();
		if (!TextUtils.isEmpty(lastMobile)) {
			mobileEdit.setText(lastMobile);
			mobileEdit.setSelection(lastMobile.length());
			if (!TextUtils.isEmpty(lastPassword)) {
				passwordLoginTab.setVisibility(View.VISIBLE);
				verifyCodeLoginTab.setVisibility(View.GONE);
				verifyCodeLayout.setVisibility(View.GONE);
				passwordLayout.setVisibility(View.VISIBLE);
				passwordEdit.setText(lastPassword);
				passwordEdit.setSelection(lastPassword.length());
				isLoginShow();
			}
		}
	}

	private long lastBackPressTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open captcha and reloads it. Otherwise two presses within 2000 ms
		// are needed to finish: a press at t shows the toast, and a press at t+1500 finishes, but
		// one at t+2500 only shows the toast again. Back is always consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (captchaLayout.getVisibility() == View.VISIBLE) {
				loadCaptcha();
				captchaLayout.setVisibility(View.GONE);
			} else {
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					Toast.makeText(this, getString(R.string.back_exit_app), Toast.LENGTH_SHORT).show();
					lastBackPressTime = System.currentTimeMillis();
				} else {
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One watcher is shared by all three input fields, so a change in any of them updates the
	 * login button and all three clear icons. It is set when the field is initialized, before
	 * initView attaches it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isLoginShow();
			if (mobileEdit.getText().toString().length() > 0) {
				clearMobileButton.setVisibility(View.VISIBLE);
			} else{
				clearMobileButton.setVisibility(View.GONE);
			}
			if (verifyCodeEdit.getText().toString().length() > 0) {
				clearVerifyCodeButton.setVisibility(View.VISIBLE);
			} else{
				clearVerifyCodeButton.setVisibility(View.GONE);
			}
			if (passwordEdit.getText().toString().length() > 0) {
				clearPasswordButton.setVisibility(View.VISIBLE);
			} else{
				clearPasswordButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Opens the invite-register web page with the app id from resources. This activity stays in
	 * the back stack.
	 */
	public void toCusRegister(){
		Intent intent = new Intent(this, H5ContentActivity.class);
		intent.putExtra("url", AppUtils.getServerUrl()+"/h5fw/#/_react_/inviteRegister?appid="+getString(R.string.certain_appid)+"&isFromApp=1");
		startActivity(intent);
		overridePendingTransition(R.anim.tran_left_right_in, R.anim.tran_left_right_out);
	}

	/**
	 * Supplies the layout resource to BaseActivity.
	 */
	@Override
	public int getLayoutId() {
		return R.layout.activity_login;
	}

}
