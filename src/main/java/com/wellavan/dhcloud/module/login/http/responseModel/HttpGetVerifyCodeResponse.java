package com.wellavan.dhcloud.module.login.http.responseModel;

import app.network.BaseResponse;

/**
 * Answer to a request for an SMS login code: only success and message are read.
 */
public class HttpGetVerifyCodeResponse extends BaseResponse {
}
