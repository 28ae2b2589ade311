/*
 * Shows a payment confirmation screen with a QR image and is the Alipay share handler. onCreate
 * reads amounts, fees, customer details and a Base64 image from the launching intent, formats them
 * into text views, and creates zfbApi. click captures the window's drawing cache once, then either
 * shares a copy through zfbApi or writes it as a PNG under external storage. Share results come
 * back through onResp as a toast. The amount and fee extras are parsed as numbers, so onCreate
 * throws if any of them is missing or not numeric.
 */
package com.wellavan.dhcloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavan.dhcloud.share.ShareConfig;
import com.wellavan.dhcloud.utils.Logger;
import com.wellavan.dhcloud.utils.StaticState;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import zfbshare.AlipayApi;
import zfbshare.AlipayApiFactory;
import zfbshare.AlipayBaseRequest;
import zfbshare.AlipayBaseResponse;
import zfbshare.AlipayEventHandler;
import zfbshare.AlipayImageObject;
import zfbshare.AlipayMediaMessage;
import zfbshare.AlipayShareRequest;

/**
 * function: 二维码确认图。
 */
public class AlipaySureActivity extends Activity implements AlipayEventHandler {

	private ImageView pictureView;
	private TextView tipText;
	private TextView amountText;
	private TextView feeTotalText;
	private TextView arrivalText;
	private TextView cardNameText;
	private TextView cardNumText;
	private TextView showContentsText;
	private String timeLong;
	private Button finishButton;

	private AlipayApi zfbApi;

	private TextView brandFeeText;
	private TextView jxsFeeText;
	private TextView customerNameText;
	private TextView customerCodeText;
	/**
	 * Set on every click before shareImage or saveScreenshot runs, so saveScreenshot relies on
	 * click having run first.
	 */
	String saveDir;
	String showContents;
	String payAmount;
	String alipayRate;

	private String arrivalAmount;
	private String brandFee;/* 品牌方承担的手续费 */

	private String jxsFee;/* 经销商承担的手续费 */

	private String pictureBase64;

	private String customerFullName;/* 缴款客户全称 */

	private String customerCode;/* 缴款客户代码 */

	/**
	 * Filled on the first click and reused afterwards; later clicks do not recapture.
	 */
	private Bitmap screenBitmap = null;


	String screenFilePath;//截屏文件的保存路径
	/**
	 * Only written by stringToBitmap.
	 */
	private Bitmap decodedBitmap;

	/**
	 * 截屏并且保存到到SDCard中
	 */
	private void saveScreenshot() {
		// The file name is "Screen_", a 14-digit timestamp, the StaticState.value counter and
		// ".png". For example, counter 3 gives Screen_<yyyyMMddHHmmss>3.png, so two saves within
		// the same second still differ. On any error the stack trace is printed and no toast
		// appears.
		try {
			// 目录
			File file = new File(saveDir);
			// 图片文件路径
			SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyyMMddHHmmss"); // 24小时制
			Date now = new Date();
			String config = myFmt2.format(now);
			Logger.i("config.numb==" + config);
			screenFilePath = saveDir + "/Screen_" + config + StaticState.value
					+ ".png";
			File myCaptureFile = new File(screenFilePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			if (!myCaptureFile.exists()) {
				myCaptureFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(myCaptureFile);
			try {
				screenBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			Toast.makeText(this, "截屏文件已保存至SDCard/DemoPayment/ScreenImage/下",
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String appendTimestamp(String type) {
		// A null prefix yields only the millisecond clock; "image" yields "image" followed by it.
		if (type == null) {
			return String.valueOf(System.currentTimeMillis());
		}
		return type + System.currentTimeMillis();
	}

	/**
	 * 获取SDCard的目录路径功能
	 */
	private String getScreenshotDir() {
		// Returns "" when external storage is not mounted, so saveDir then becomes the absolute
		// path "/DemoPayment/ScreenImage".
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return sdDir == null ? "" : sdDir.toString();
	}

	// 把当前界面截图分享到支付宝
	private void shareImage() {
		// The copy is a separate bitmap, so recycling it after sendReq leaves the view's drawing
		// cache itself untouched.
		Bitmap bitmap = getImage().copy(Bitmap.Config.ARGB_8888, false);
		AlipayImageObject imageObject = new AlipayImageObject(bitmap);
		AlipayMediaMessage message = new AlipayMediaMessage();
		message.mediaObject = imageObject;
		AlipayShareRequest request = new AlipayShareRequest();
		request.message = message;
		request.transaction = appendTimestamp("image");
		zfbApi.sendReq(request);
		bitmap.recycle();
	}

	public void click(View view) {
		// After this block screenBitmap holds the decor view's drawing cache, not the
		// display-sized bitmap created first.
		if (screenBitmap == null) {
			Display display = getWindowManager().getDefaultDisplay();
			screenBitmap = Bitmap.createBitmap(display.getWidth(),
					display.getHeight(), Bitmap.Config.ARGB_8888);
			View view1 = getWindow().getDecorView();
			view1.setDrawingCacheEnabled(true);
			screenBitmap = view1.getDrawingCache();
		}
		saveDir = getScreenshotDir() + "/DemoPayment/ScreenImage";
		// Both ids are tested independently; a view matching neither only updates saveDir.
		if (view.getId() == AlipaySureViewIds.shareButtonId) {
			shareImage();
		}
		if (view.getId() == AlipaySureViewIds.saveScreenshotButtonId) {
			// Incremented before saving so each save uses a new file-name suffix.
			StaticState.value++;
			saveScreenshot();
		}
	}

	/**
	 * 获取屏幕截图
	 */
	public Bitmap getImage() {
		View cv = getWindow().getDecorView();
		cv.setDrawingCacheEnabled(true);
		return cv.getDrawingCache();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Layouts.alipaySureLayout);

		pictureView = (ImageView) findViewById(AlipaySureViewIds.qrImageViewId);
		tipText = (TextView) findViewById(AlipaySureViewIds.tipViewId);
		amountText = (TextView) findViewById(AlipaySureViewIds.payAmountViewId);
		feeTotalText = (TextView) findViewById(AlipaySureViewIds.estimatedFeeViewId);
		arrivalText = (TextView) findViewById(AlipaySureViewIds.arrivalViewId);
		cardNameText = (TextView) findViewById(AlipaySureViewIds.cardNameViewId);
		cardNumText = (TextView) findViewById(AlipaySureViewIds.cardNumViewId);
		showContentsText = (TextView) findViewById(AlipaySureViewIds.showContentsViewId);
		goodsAmountText = (TextView) findViewById(AlipaySureViewIds.prepaidAmountViewId);
		brandFeeText = (TextView) findViewById(AlipaySureViewIds.brandFeeViewId);
		jxsFeeText = (TextView) findViewById(AlipaySureViewIds.jxsFeeViewId);
		customerNameText = (TextView) findViewById(AlipaySureViewIds.customerNameViewId);
		customerCodeText = (TextView) findViewById(AlipaySureViewIds.customerCodeViewId);

		Intent intent = getIntent();
		// The picture extra is plain Base64 with no prefix, unlike stringToBitmap, which decodes
		// the part after the first comma.
		pictureBase64 = intent.getStringExtra("picture");
		// 支付宝费率

		alipayRate = intent.getStringExtra("alipayRate");
		payAmount = intent.getStringExtra("payAmount");
		showContents = intent.getStringExtra("showContents");

		arrivalAmount = intent.getStringExtra("ygArrivalAmount");
		brandFee = intent.getStringExtra("ygKsfFee");
		jxsFee = intent.getStringExtra("ygJxsFee");

		cardNameText.setText(intent.getStringExtra("cardName"));
		cardNumText.setText(intent.getStringExtra("cardNum"));
		customerFullName = intent.getStringExtra("customerFullName");
		customerCode = intent.getStringExtra("customerCode");
		// Double.parseDouble throws on null or non-numeric text, so payAmount, ygArrivalAmount,
		// ygKsfFee and ygJxsFee must all be present.
		payAmountValue = Double.parseDouble(payAmount);
		arrivalAmountValue = Double.parseDouble(arrivalAmount);

		brandFeeValue = Double.parseDouble(brandFee);
		jxsFeeValue = Double.parseDouble(jxsFee);
		// 输出金额保留两位小数
		NumberFormat numberFormat = new DecimalFormat("######0.00");

		String strPayAmount = numberFormat.format(Double
				.parseDouble(payAmount));
		amountText.setText("本次付款金额：" + strPayAmount + "元");
		showContentsText.setText(showContents);
		timeLong = intent.getStringExtra("time_long");

		tipText.setText("如您扫描以上二维码进行付款，则视为您自愿为" + customerFullName
				+ "客户支付订货货款，该货款对应的权益归该客户，请您务必确认清楚后再" + "进行付款。" + "\n");

		// The prepaid goods amount is the pay amount minus the fee borne by the payer, e.g. 100
		// minus 0.38 shows "99.62".
		goodsAmountText.setText("您本次预付的货款金额："
				+ String.format("%.2f", payAmountValue - jxsFeeValue) + "元");

		// 输出金额保留两位小数
		brandFeeText.setText("示例公司承担的手续费："
				+ numberFormat.format(Double.parseDouble(brandFee)) + "元");
		jxsFeeText.setText("您承担的手续费："
				+ numberFormat.format(Double.parseDouble(jxsFee)) + "元");
		// The total fee is the sum of both parties' fees, e.g. 0.22 plus 0.38 shows "0.60".
		feeTotalText.setText("预估手续费总额："
				+ String.format("%.2f", brandFeeValue + jxsFeeValue) + "元");
		arrivalText.setText("预估到账金额："
				+ numberFormat.format(Double.parseDouble(arrivalAmount)) + "元");

		customerNameText.setText("缴款客户全称：" + customerFullName);
		customerCodeText.setText("缴款客户代码：" + customerCode);

		byte b[];
		// Invalid Base64 makes decode throw; bytes that are not an image make decodeByteArray
		// return null, which leaves the ImageView empty.
		b = Base64.decode(pictureBase64, Base64.DEFAULT);
		Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
		pictureView.setImageBitmap(bmp);

		// 关闭
		finishButton = (Button) findViewById(AlipaySureViewIds.finishButtonId);
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取支付宝分享API实例
		zfbApi = AlipayApiFactory.createZFBApi(getApplicationContext(),
				ShareConfig.appId, false);

		// Lets the share API process the launching intent; onNewIntent repeats this for intents
		// delivered later.
		zfbApi.handleIntent(intent, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the intent just handled.
		setIntent(intent);
		zfbApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(AlipayBaseRequest baseReq) {
		Log.d("baseReq.transaction:", baseReq.transaction);
	}

	@Override
	public void onResp(AlipayBaseResponse baseResp) {
		int errCode = baseResp.errCode;

		// Maps 0 to success, -2 to cancelled, -3 to failed and -4 to denied; any other code shows
		// the unknown-result text.
		Toast.makeText(this, errCode == -4 ? Strings.shareDenied
				: errCode == -3 ? Strings.shareFailed
				: errCode == -2 ? Strings.shareCancelled
				: errCode == 0 ? Strings.shareSucceeded
				: Strings.shareUnknownResult, Toast.LENGTH_LONG).show();
	}

	public Bitmap stringToBitmap(String string) {
		// 将字符串转换成Bitmap类型
		decodedBitmap = null;
		try {
			byte[] bitmapArray;
			// Expects a "prefix,base64" string; without a comma, index 1 throws, which is caught,
			// and the method returns null.
			bitmapArray = Base64.decode(string.split(",")[1], Base64.DEFAULT);
			decodedBitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decodedBitmap;
	}

	private TextView goodsAmountText;
	/**
	 * These boxed values are assigned in onCreate from the parsed extras and read only there for
	 * the computed totals.
	 */
	Double payAmountValue;
	Double arrivalAmountValue;
	Double brandFeeValue;
	Double jxsFeeValue;
}
