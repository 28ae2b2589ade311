// Stand-in for the OPPO HeyTap push SDK's statistics call, kept under the minified name the app
// imports (Y1.StatisticUtils). There is no HeyTap service on this host: records are logged, and
// the call reports whether there was anything to send.
package Y1;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.mode.MessageStat;

import java.util.List;

public class StatisticUtils {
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
