package com.wellavan.dhcloud.module.main.http.responseModel;

import app.network.BaseResponse;

/**
 * Reply to a scanned login QR code; only the common success flag is read.
 */
public class HttpScanLoginResponse extends BaseResponse {
}
