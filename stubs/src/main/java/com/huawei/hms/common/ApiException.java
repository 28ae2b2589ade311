// Stand-in for the Huawei HMS core SDK (com.huawei.hms.common, not served by any registry): the
// error its calls throw.
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
