package app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.main.ForceExitActivity;

/**
 * Checks, off the main thread, whether the app runs inside a multi-open container or next to a
 * virtual-location or hook app. Either one opens the exit screen, as the location checks do.
 */
public class VirtAppChecker {
    private static volatile VirtAppChecker instance;

    public static VirtAppChecker getInstance() {
        if (instance == null) {
            synchronized (VirtAppChecker.class) {
                if (instance == null) {
                    instance = new VirtAppChecker();
                }
            }
        }
        return instance;
    }

    public void judgeVirt(final Activity activity) {
        // 标志为"1"时不跳转
        if ("1".equals(BaseActivity.sLastUrl)) {
            return;
        }
        if (isRunInVirtual(activity.getPackageName()) || AppUtils.existVirtApp()) {
            DebugLog.debugErrorMsg("judgeVirt exit");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, ForceExitActivity.class);
                    intent.putExtra("message", activity.getString(R.string.location_failed));
                    intent.putExtra("exitApp", "1");
                    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }
            });
        }
    }

    /**
     * A container runs the apps it hosts under its own uid, so another app's process listed
     * under this app's uid means this app is hosted. Lines of "ps": USER PID ... NAME.
     */
    private boolean isRunInVirtual(String packageName) {
        int appId = Process.myUid() % 100000;
        if (appId < 10000) {
            return false;
        }
        String user = "u" + (Process.myUid() / 100000) + "_a" + (appId - 10000);
        try {
            ShellUtils.ShellResult result = ShellUtils.execute(3000, "ps -A 2>/dev/null || ps");
            if (result == null || result.output == null) {
                return false;
            }
            for (String line : result.output.split("\n")) {
                String[] columns = line.trim().split("\\s+");
                if (columns.length < 2 || !user.equals(columns[0])) {
                    continue;
                }
                String name = columns[columns.length - 1];
                if (!name.startsWith(packageName) && !name.equals("ps") && !name.equals("sh")) {
                    DebugLog.debugErrorMsg("isRunInVirtual process " + name);
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.debugErrorMsg("isRunInVirtual " + e);
        }
        return false;
    }
}
