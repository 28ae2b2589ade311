package pushsdk;

/**
 * Registration outcome; SUCCESS is MiPush's own success code, since MiuiReceiver passes MiPush's
 * failure codes in the same place.
 */
public class PushStatus {
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;
}
