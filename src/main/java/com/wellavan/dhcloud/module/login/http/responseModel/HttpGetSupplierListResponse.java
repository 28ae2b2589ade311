/*
 * Carries one page of suppliers: the response holds a SupplierList under data, which keeps the
 * page window (limit, fromIndex) beside the overall total and the entries themselves. Every member
 * is a plain getter or setter with no checks.
 */
package com.wellavan.dhcloud.module.login.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;

import java.util.ArrayList;

/**
 * Supplier list
 */
public class HttpGetSupplierListResponse extends BaseResponse {

    private SupplierList data;

    public SupplierList getData() {
        return data;
    }

    public void setData(SupplierList data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing HttpGetSupplierListResponse
     * and needs one to be created.
     */
    public class SupplierList {
        private int limit;
        private int fromIndex;
        private int total;
        /**
         * Stays null until set; the getter hands back this same list object rather than a copy.
         */
        private ArrayList<SelectedSupplier> supplierList;

        public int getFromIndex() {
            return fromIndex;
        }

        public int getLimit() {
            return limit;
        }

        public ArrayList<SelectedSupplier> getSupplierList() {
            return supplierList;
        }

        public int getTotal() {
            return total;
        }

        public void setFromIndex(int fromIndex) {
            this.fromIndex = fromIndex;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public void setSupplierList(ArrayList<SelectedSupplier> supplierList) {
            this.supplierList = supplierList;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
