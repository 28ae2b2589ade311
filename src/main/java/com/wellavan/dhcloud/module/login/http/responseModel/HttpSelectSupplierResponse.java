/*
 * Holds a single SelectedSupplier payload in data behind an unchecked getter and setter; it stays
 * null until setData is called.
 */
package com.wellavan.dhcloud.module.login.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;

public class HttpSelectSupplierResponse extends BaseResponse {

    private SelectedSupplier data;

    public SelectedSupplier getData() {
        return data;
    }

    public void setData(SelectedSupplier data) {
        this.data = data;
    }

}
