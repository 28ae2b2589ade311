/*
 * Shows a payment confirmation screen. onCreate reads customer, amount, fee and base64 QR image
 * extras from the launching intent, fills the text views with formatted values, and then sets up
 * the WeChat API. click() captures the window into screenshotBitmap and then either shares a fresh
 * capture to WeChat through shareImageWX or saves the kept capture as a PNG on external storage.
 * onActivityResult turns three request codes into WeChat share requests built from a returned
 * photo or video. Every request gets its transaction id from buildTransactionId, and wxApi,
 * assigned only in initWX, must exist before any share runs.
 */
package com.wellavan.dhcloud;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXGameVideoFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoFileObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wellavan.dhcloud.utils.CommonUtil;
import com.wellavan.dhcloud.utils.Logger;
import com.wellavan.dhcloud.utils.StaticState;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import photo.PhotoResultUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Suppresses the deprecation warnings raised by the drawing-cache, display-size and
 * external-storage calls below.
 */
@SuppressWarnings("deprecation")
public class WeChatSureActivity extends Activity {

	private TextView customerNameView;
	private TextView customerCodeView;
	private TextView payAmountView;//本次付款金额
	private TextView ksfFeeView;//企业承担的手续费
	private TextView jxsFeeView;//您承担的手续费
	private TextView arrivalView;//预估到账金额
	private TextView tipView;//提示信息
	private TextView prepaidAmountView;//预付的货款金额
	private TextView cardNameView;//银行卡持卡人姓名
	private TextView cardNumView;//银行卡号
	private TextView showContentsView;//展示信息
	private TextView estimatedFeeView;//预估手续费总额
	Double payAmount;//本次付款金额
	Double arrivalAmount;//预估到账金额
	Double ksfFee;//企业承担的手续费
	Double jxsFee;//您承担的手续费
	private ImageView qrImageView;//二维码
	private Button finishButton;//点击完成按钮
	/**
	 * Resolved once when the class loads rather than per instance; onActivityResult passes it plus
	 * "/tencent/" to PhotoResultUtil.
	 */
	private final static String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	private String timeLong;
	/**
	 * Stays null until the first click(); click() captures again only while it is null, so
	 * saveScreenshot writes the bitmap kept from that first capture.
	 */
	private Bitmap screenshotBitmap=null;
	/**
	 * Created in initWX at the end of onCreate; every share path calls sendReq on it.
	 */
	private IWXAPI wxApi;
	/**
	 * Base64 text from the "picture" extra, decoded once in onCreate into the QR bitmap.
	 */
	private String pictureBase64;
    /**
     * Used by the image share and the 257 and 258 branches; the 259 branch sets its own scene
     * instead.
     */
    private int scene = SendMessageToWX.Req.WXSceneSession;//默认分享到朋友
	/**
	 * Rebuilt on every click() before saveScreenshot reads it, so saving depends on click()
	 * running first.
	 */
	String screenshotDir;

    private String customerFullName;//缴款客户全称
    private String customerCode;//缴款客户代码
	private String ygArrivalAmount; //预估到账金额 -- yg = Estimated 预估
    private String ygKsfFeeText; //企业承担的手续费
    private String ygJxsFeeText; //您承担的手续费
    String payAmountText;//本次付款金额
    String weChatRateText; //微信支付费率
    String showContents; //展示信息

	/**
	 * Writes screenshotBitmap as a PNG named Screen_ plus a 14-digit yyyyMMddHHmmss stamp plus the
	 * StaticState.value counter, so with counter 3 the name ends in 3.png. Any exception is
	 * printed and swallowed, so no toast shows when saving fails.
	 */
	private void saveScreenshot(){
		try {
			//确认app存储截屏图片的目录是否存在
			File file = new File(screenshotDir);
			//图片的名字
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date();
			String filename = format.format(date);
			Logger.i("config.numb2222=="+StaticState.value);
			String img = screenshotDir +"/Screen_"+filename + StaticState.value + ".png";
			File myCaptureFile = new File(img);

			// mkdirs also creates missing parent folders, which createNewFile needs before the
			// file can exist.
			if (!file.exists()) {
				file.mkdirs();
			}
			if (!myCaptureFile.exists()) {
				myCaptureFile.createNewFile();
			}
			FileOutputStream bos = new FileOutputStream(myCaptureFile);
			// The finally block closes the stream even if compress throws; that exception then
			// reaches the outer catch.
			try {
				// PNG is lossless, so the quality value 90 has no effect on the output.
				screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			// Reached only after the write succeeded.
			Toast.makeText(this, "截屏文件已保存至SDCard/DemoPayment/ScreenImage/下", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefixes the current epoch milliseconds with the type, so "img" gives "img" followed by the
	 * millisecond count; a null type gives the bare number.
	 */
	private String buildTransactionId(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void requestStoragePermission() {
		// Asks only when the permission is not yet granted, with request code 1; the answer
		// arrives later and this method does not wait for it.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
	}

	private String getExternalStorageDirPath() {
		File sdDir = null;
		// Any state other than MEDIA_MOUNTED leaves sdDir null, so the method returns null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir == null ? null : sdDir.toString();
	}

	/**
	 * Runs for both action buttons: it captures the screen if needed and sets screenshotDir, then
	 * dispatches on the clicked view's id; any other id does only that setup.
	 */
	public void click(View view) {
		// The decor view's drawing cache becomes the kept capture; later clicks skip this block.
		if (screenshotBitmap == null){
            Display display = getWindowManager().getDefaultDisplay();
            screenshotBitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
            View v = getWindow().getDecorView();
            v.setDrawingCacheEnabled(true);
            screenshotBitmap = v.getDrawingCache();
        }
		screenshotDir = getExternalStorageDirPath() + "/DemoPayment/ScreenImage";
		if (view.getId() == ViewIds.shareWxButtonId) {
			shareImageWX();
		}
		else if(view.getId() == ViewIds.saveScreenshotButtonId){
			// The counter goes up before each save, so two saves within the same second still get
			// different file names.
			StaticState.value++;
			saveScreenshot();
		}
	}

	/**
	 * Returns the decor view's own cache bitmap, not a copy; a caller that recycles the result
	 * must copy it first, as shareImageWX does.
	 */
	public Bitmap getImage() {
		View v = getWindow().getDecorView();
		v.setDrawingCacheEnabled(true);
		Bitmap bmp = v.getDrawingCache();
		return bmp;
	}

    //初始化
	public void initWX(){
		// The permission request is asynchronous, so wxApi is created even if the user later
		// refuses storage access.
		requestStoragePermission();
		// The last argument turns off the WeChat signature check for this API object.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 257:
                if (resultCode == RESULT_OK) {
                    WXAppExtendObject ext = new WXAppExtendObject();
					// The chained assignment stores the resolved photo path both in the extend
					// object and in imagePath for the thumbnail.
					String imagePath = ext.filePath = PhotoResultUtil.getResultPhotoPath(this, data, externalDir + "/tencent/");
                    ext.extInfo = "this is ext info";

                    WXMediaMessage msg = new WXMediaMessage();
                    // The thumbnail is cut down to 150 by 150 pixels before it goes into the
                    // message.
                    msg.setThumbImage(CommonUtil.extractThumbNail(imagePath, 150, 150, true));
                    msg.title = "this is title";
                    msg.description = "this is description";
                    msg.mediaObject = ext;

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransactionId("appdata");
                    req.message = msg;
                    req.scene = scene;
                    wxApi.sendReq(req);

                }
                break;
            case 258:
                if (resultCode == RESULT_OK) {
                    Uri data2 = data.getData();
                    String path = "";
                    String mediaName = "";
                    // Columns 1 to 3 of the first row are read as path, name and title, and the
                    // title then replaces the name; without a cursor the URI's own path is used.
                    Cursor cursor = this.getContentResolver().query(data2, null, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        path = cursor.getString(1);
                        mediaName = cursor.getString(2);
                        String title = cursor.getString(3);
                        mediaName = title;

                    } else {
                        path = data2.getPath();
                    }

                    if (path != null) {
                        WXVideoFileObject video = new WXVideoFileObject();
                        video.filePath = path;

                        File file = new File(video.filePath);
                        // This return leaves onActivityResult entirely, so no request is sent for
                        // a missing file.
                        if (!file.exists()) {
                            Toast.makeText(WeChatSureActivity.this, "video is not existed.", Toast.LENGTH_LONG).show();
                            return;
                        }

                        WXMediaMessage msg = new WXMediaMessage(video);

                        msg.mediaTagName = "mediaTagName";
                        msg.messageAction = "MESSAGE_ACTION_SNS_VIDEO#gameseq=1491995805&GameSvrEntity=87929&RelaySvrEntity=2668626528&playersnum=10";

                        msg.title = mediaName;
                        msg.description = "local gallery";
                        // The stock drawable is scaled to a 150 by 150 thumbnail; the source
                        // bitmap is recycled because only the scaled copy is kept.
                        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), DrawableIds.videoThumb);
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
                        thumb.recycle();
                        msg.thumbData = CommonUtil.bmpToByteArray(thumbBmp, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransactionId("video");
                        req.message = msg;
                        req.scene = scene;
                        wxApi.sendReq(req);
                    } else {
                        Toast.makeText(WeChatSureActivity.this, "video path not existed.", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case 259:
                if (resultCode == RESULT_OK) {
                    Uri data2 = data.getData();
                    // Only the path read here feeds the message; the video and thumbnail URLs are
                    // fixed strings.
                    Cursor cursor = this.getContentResolver().query(data2, null, null, null, null);
                    String path = "";
                    if (cursor != null) {
                        cursor.moveToFirst();
                        path = cursor.getString(1);
                        String mediaName = cursor.getString(2);
                        String size = cursor.getString(3);

                    } else {
                        path = data2.getPath();
                    }

                    if (path != null) {
                        WXGameVideoFileObject video = new WXGameVideoFileObject();
                        video.filePath = path;

                        File file = new File(video.filePath);
                        if (!file.exists()) {
                            Toast.makeText(WeChatSureActivity.this, "video is not existed.", Toast.LENGTH_LONG).show();
                            return;
                        }

                        video.videoUrl = "http://shzjwxsns.video.qq.com/102/20202/snsvideodownload?filekey=30270201010420301e02016604025348041073ff7a3ff67948755d57c9c409db2a8602032cbed00400&hy=SH&storeid=32303137303431373039343430323030306138383362613562303238613436663561333230613030303030303636&bizid=1023";

                        video.thumbUrl = "http://vweixinthumb.tc.qq.com/150/20250/snsvideodownload?filekey=30270201010420301e02020096040253480410d97d9ca5a4001348336662c5b432e50b020261820400&hy=SH&storeid=32303137303431373039343430323030306130393635613562303238613436663561333230613030303030303936&bizid=1023";

                        WXMediaMessage msg = new WXMediaMessage(video);

                        msg.mediaTagName = "mediaTagName";
                        msg.messageAction = "MESSAGE_ACTION_SNS_VIDEO#gameseq=1491995805&GameSvrEntity=87929&RelaySvrEntity=2668626528&playersnum=10";

                        msg.title = "Video Title";
                        msg.description = "Video Description";

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransactionId("video");
                        req.message = msg;
                        // Sets the scene directly instead of taking it from the scene field.
                        req.scene = 3;
                        wxApi.sendReq(req);
                    } else {
                        Toast.makeText(WeChatSureActivity.this, "video path not existed.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.weChatSureLayout);
		customerNameView = (TextView) findViewById(ViewIds.customerNameViewId);
		customerCodeView = (TextView) findViewById(ViewIds.customerCodeViewId);
		qrImageView = (ImageView) findViewById(ViewIds.qrImageViewId);
		tipView = (TextView) findViewById(ViewIds.tipViewId);
		showContentsView = (TextView) findViewById(ViewIds.showContentsViewId);
		payAmountView = (TextView) findViewById(ViewIds.payAmountViewId);//本次付款金额
		estimatedFeeView = (TextView) findViewById(ViewIds.estimatedFeeViewId);//预估手续费
		arrivalView = (TextView) findViewById(ViewIds.arrivalViewId);//到账金额
		cardNameView = (TextView) findViewById(ViewIds.cardNameViewId);// 持卡人姓名
		cardNumView = (TextView) findViewById(ViewIds.cardNumViewId);// 银行卡号
		prepaidAmountView = (TextView) findViewById(ViewIds.prepaidAmountViewId);//预付的货款金额
		ksfFeeView = (TextView) findViewById(ViewIds.ksfFeeViewId);//企业承担的手续费
		jxsFeeView = (TextView) findViewById(ViewIds.jxsFeeViewId);//您承担的手续费
		// The four amount extras must be numeric strings; Double.parseDouble throws on null or
		// non-numeric text, and the activity then fails to start.
		Intent intent = getIntent();
        weChatRateText = intent.getStringExtra("weChatRate");
        payAmountText = intent.getStringExtra("payAmount");//本次付款
        pictureBase64 = intent.getStringExtra("picture");
		timeLong = intent.getStringExtra("time_long");//时间字符串
		showContents = intent.getStringExtra("showContents");//展示信息
		ygArrivalAmount = intent.getStringExtra("ygArrivalAmount");//预估到账金额
        ygKsfFeeText = intent.getStringExtra("ygKsfFee");//企业承担的手续费
        ygJxsFeeText = intent.getStringExtra("ygJxsFee");//您承担的手续费
        customerFullName = intent.getStringExtra("customerFullName");//缴款客户全称
        customerCode = intent.getStringExtra("customerCode");//缴款客户代码
		payAmount = Double.parseDouble(payAmountText);//本次付款金额
		arrivalAmount = Double.parseDouble(ygArrivalAmount);//预估到账金额
		ksfFee = Double.parseDouble(ygKsfFeeText);//企业承担的手续费
		jxsFee = Double.parseDouble(ygJxsFeeText);//您承担的手续费
		//持卡人姓名和银行卡号
		cardNameView.setText(intent.getStringExtra("cardName"));
		cardNumView.setText(intent.getStringExtra("cardNum"));
        customerNameView.setText("缴款客户全称："+customerFullName);
		customerCodeView.setText("缴款客户代码："+customerCode);
		// Always prints two decimals and at least one integer digit, so 5 shows as 5.00 and 0.5 as
		// 0.50.
		NumberFormat format = new DecimalFormat("######0.00");
		String price = format.format(Double.parseDouble(payAmountText));
		payAmountView.setText("本次付款金额："+price+"元");
		tipView.setText("如您扫描以上二维码进行付款，则视为您自愿为"+customerFullName+"客户支付订货货款，该货款对应的权益归该客户，请您务必确认清楚后再进行付款。\n");
		showContentsView.setText(showContents);//展示信息
		// Payment minus the payer's fee: paying 100.00 with a 0.60 fee shows 99.40.
		prepaidAmountView.setText("您本次预付的货款金额："+String.format("%.2f", (payAmount-jxsFee))+"元");
		ksfFeeView.setText("示例企业承担的手续费："+format.format(Double.parseDouble(ygKsfFeeText))+"元");
		jxsFeeView.setText("您承担的手续费："+format.format(Double.parseDouble(ygJxsFeeText))+"元");
		// Adds both fees: 0.40 borne by the enterprise plus 0.60 borne by the payer shows 1.00.
		estimatedFeeView.setText("预估手续费总额："+String.format("%.2f", (ksfFee+jxsFee))+"元");
		arrivalView.setText("预估到账金额："+format.format(Double.parseDouble(ygArrivalAmount))+"元");//到账金额
		//将base64byte字符串转为byte数组，进而转为bitmap，最后生成收款等二维码的图片
		byte[] bitmapArray;
		// decodeByteArray returns null when the bytes are not an image, and the QR view is then
		// left empty.
		bitmapArray = Base64.decode(pictureBase64, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		qrImageView.setImageBitmap(bitmap);
		//点击完成关闭当前界面
		finishButton = (Button) findViewById(ViewIds.finishButtonRefId);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeChatSureActivity.this.finish();
			}
		});
		// Runs last, after every view is filled.
		initWX();
	}
	//分享截图到微信
	public void shareImageWX(){
		// Copies the live drawing cache so the bitmap recycled below is the copy, not the view's
		// own cache.
		Bitmap bmp = getImage().copy(Bitmap.Config.ARGB_8888, false);
		WXImageObject imgObj = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// The image object and the 150 by 150 thumbnail are both built from bmp before it is
		// recycled.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
		bmp.recycle();
		msg.thumbData = CommonUtil.bmpToByteArray(thumbBmp, true);  // 设置缩略图

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransactionId("img");
		req.message = msg;
        req.scene = scene;
		wxApi.sendReq(req);
	}

}
