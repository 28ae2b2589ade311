package push;

import android.app.Activity;
import android.content.Intent;

import app.core.AppManager;
import app.util.AppUtils;

import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.SplashActivity;
import com.wellavan.dhcloud.module.main.MainActivity;

import java.util.Date;

/**
 * Opens a pushed message. With the main screen running, the message detail page opens at once;
 * otherwise the app starts from the splash screen with the messageId, which login and the main
 * screen hand on until MainActivity opens the detail.
 */
public class PushDetailHelper {

    public static void jumptoPushDetail(Activity activity, String msgId) {
        Intent intent;
        if (AppManager.getAppManager().isOpenActivity(MainActivity.class)) {
            intent = new Intent(activity, H5ContentActivity.class);
            intent.putExtra("url", AppUtils.getServerUrl() + "/vue/message/messageDetail?isFromApp=1&id=" + msgId
                    + "&t=" + new Date().getTime());
        } else {
            intent = new Intent(activity, SplashActivity.class);
            intent.putExtra("messageId", msgId);
        }
        activity.startActivity(intent);
    }
}
