// Stand-in for the OPPO HeyTap push SDK's statistics call (com.heytap.mcssdk.utils.StatUtil).
// There is no HeyTap service on this host: records are logged, and the call reports whether there
// was anything to send.
package com.heytap.mcssdk.utils;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.mode.MessageStat;

import java.util.List;

public class StatUtil {
    public static boolean statisticMessage(Context context, List<MessageStat> stats) {
        if (stats == null || stats.isEmpty()) {
            return false;
        }
        for (MessageStat stat : stats) {
            Log.i("HeytapStatistics", stat.appPackage + " " + stat.globalId + " " + stat.eventId);
        }
        return true;
    }
}
