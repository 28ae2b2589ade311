/*
 * Response model adding a redirect URI and a score, both kept as strings, to the BaseResponse
 * fields.
 */
package com.wellavan.dhcloud.module.mine.http.responseModel;

import app.network.BaseResponse;

/*
* 功能：积分返回model
*/
public class HttpMyscoreInfo extends BaseResponse {
    private String redirectUri;
    /**
     * Held as text, so callers must parse it for arithmetic; null until set.
     */
    private String score;

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
