/*
 * Reads an app key, dealer code, order ID and amount from the form, checks them on click and hands
 * them to DhCloudSdk.openPay with a listener that toasts the response message. onCreate binds the
 * four input fields first, then wires the button, asks for storage write permission and creates a
 * WeChat API handle kept in api. Nothing is sent until all four fields pass their checks and the
 * amount parses.
 */
package com.wellavan.dhcloud.share;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wellavan.dhcloud.LayoutIds;
import com.wellavan.dhcloud.ViewIds;
import com.wellavan.dhcloud.CodeInfo;
import com.wellavan.dhcloud.DhCloudSdk;
import com.wellavan.dhcloud.PayResponse;
import com.wellavan.dhcloud.SdkListener;
import com.wellavan.dhcloud.ShareInfo;
import com.wellavan.dhcloud.utils.AppUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Form screen that checks four payment fields and opens the pay screen with them through DhCloudSdk.
 */
public class MainActivity extends Activity {

    /**
     * Set in onCreate and read only inside the click handler, so they are bound before any click
     * can reach it.
     */
    private EditText appKeyInput;
    private EditText dealerCodeInput;
    private EditText orderIdInput;
    private EditText payAmountInput;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    /**
     * Does nothing if the permission is already granted; otherwise it asks with request code 1 and
     * returns at once, so onCreate goes on without waiting for the user's answer.
     */
    private void requestStoragePermission() {
        // 申请WRITE_EXTERNAL_STORAGE权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_main);

        appKeyInput = (EditText) findViewById(ViewIds.appKey);
        dealerCodeInput = (EditText) findViewById(ViewIds.dealerCode);
        orderIdInput = (EditText) findViewById(ViewIds.orderId);
        payAmountInput = (EditText) findViewById(ViewIds.payAmount);

        Button wantToPayButton = (Button) findViewById(ViewIds.want_to_pay_button);
        wantToPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in form order and each returns after its toast, so only the first
                // blank field is reported; the null test on getText keeps toString from being
                // called on null.
                if (null == appKeyInput.getText() || AppUtils.isEmpty(appKeyInput.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "appKey不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (null == dealerCodeInput.getText() || AppUtils.isEmpty(dealerCodeInput.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "dealerCode不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (null == orderIdInput.getText() || AppUtils.isEmpty(orderIdInput.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "orderId不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (null == payAmountInput.getText() || AppUtils.isEmpty(payAmountInput.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "贷款金额不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // payAmount is sent as a float, not text. Text that does not parse as a float
                // shows a toast and stops here. The pay screen's result message is shown as a
                // toast; its QR codes show on the screens it opens.
                float payAmount;
                try {
                    // For example "12.5" gives 12.5f and "1e3" gives 1000.0f, while "abc" throws
                    // and ends the click at the toast below.
                    payAmount = Float.parseFloat(payAmountInput.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "贷款金额格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The three text fields are read again here as strings; only the amount goes in as
                // the parsed float.
                DhCloudSdk.openPay(MainActivity.this, appKeyInput.getText().toString(), dealerCodeInput.getText().toString(),
                        orderIdInput.getText().toString(), payAmount, new SdkListener() {
                    @Override
                    public void onResp(PayResponse payResponse) {
                        Toast.makeText(getApplicationContext(), payResponse.message, Toast.LENGTH_SHORT).show();
                    }

                    // Both callbacks are empty, so any code or share info the SDK passes back is
                    // dropped on this screen.
                    @Override
                    public void onCode(CodeInfo codeInfo) {
                    }

                    @Override
                    public void onShare(ShareInfo shareInfo) {
                    }
                });
            }
        });

        // Runs after the button is wired, so the form can be used whether or not the permission is
        // granted.
        requestStoragePermission();

        // 通过WXAPIFactory工厂，获取IWXAPI实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
    }
}
