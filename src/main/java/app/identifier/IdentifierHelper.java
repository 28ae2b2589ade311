/*
 * Static shortcuts for reading device identifiers such as OAID and VAID without holding a manager.
 * Each call fetches the IdentifierManager instance for the given Context and forwards to it, so
 * the values and the support check come from that one manager.
 */
package app.identifier;

import android.content.Context;

/**
 * 提供便于APP使用的设备标识获取接口：OAID、VAID
 */
public class IdentifierHelper {

    /**
     * 获取OAID
     */
    public static String getOaid(Context context) {
        return IdentifierManager.getInstance(context).getOaid();
    }

    /**
     * 获取VaId
     */
    public static String getVaid(Context context) {
        return IdentifierManager.getInstance(context).getVaid();
    }

    /**
     * The supplier name is passed through unchanged; IdentifierManager decides what it selects.
     */
    public static String getIdentifier(Context context, String supplierName) {
        return IdentifierManager.getInstance(context).getIdentifier(supplierName);
    }

    public static boolean isSupported(Context context) {
        return IdentifierManager.getInstance(context).isSupported();
    }

    public static String getAppIdentifier(Context context, String oaid) {
        return IdentifierManager.getInstance(context).getAppIdentifier(oaid);
    }
}
