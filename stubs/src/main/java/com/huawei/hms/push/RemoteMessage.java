// Stand-in for the Huawei HMS push SDK (com.huawei.hms.push): a pass-through message.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage{" + data + "}";
    }
}
