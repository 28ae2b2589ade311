/*
 * Holds one process-wide environment setting, which is ONLINE until setEnv replaces it; isSandBox
 * and geEnv both read that same static field.
 */
package app.env;

public class EnvConfig {
    public static EnvType env = EnvType.ONLINE;


    public enum EnvType {
        ONLINE,
        SANDBOX,
    }

    public static void setEnv(EnvType envType) {
        env = envType;
    }

    public static boolean isSandBox() {
        return env == EnvType.SANDBOX;
    }

    public static EnvType geEnv() {
        return env;
    }

}
