/*
 * Reports push-message statistics to the push SDK's StatUtil. There are three static entry points:
 * a single message id, a data message with its metadata, or a batch of ids. Each one gathers its
 * entries into one list and makes a single statisticMessage call.
 */
package app.push;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.mode.MessageStat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.heytap.mcssdk.utils.StatUtil;

/**
 * Each method builds a MessageStat list tagged with this app's package name and returns whatever
 * StatUtil.statisticMessage returns for it.
 */
public class PushStatistics {
    /**
     * Sends exactly one entry, built from the package name and the given id.
     */
    public static boolean reportMessage(Context context, String globalID) {
        List<MessageStat> arrayList = new ArrayList<MessageStat>();
        String myPackageName =context.getPackageName();
        arrayList.add( new MessageStat(myPackageName, globalID));
        return StatUtil.statisticMessage(context, arrayList);
    }

    public static boolean reportDataMessage(Context context, String globalID, DataMessage dataMessage) {
        List<MessageStat> arrayList = new ArrayList<MessageStat>();
        String myPackageName = context.getPackageName();
        MessageStat messageStat =null;
        // Without a data message, the entry takes the same two-argument form as reportMessage.
        // Otherwise the message type, task id and both extras are copied in. The message's own
        // global id and the globalID argument are passed as separate arguments, and one argument
        // is left null.
        if(dataMessage==null){
            messageStat = new MessageStat(myPackageName, globalID);
        }else{
             messageStat = new MessageStat(
                    dataMessage.getMessageType(),
                    myPackageName, dataMessage.getGlobalId(),
                    dataMessage.getTaskID(),
                    globalID,null,
                    dataMessage.getStatisticsExtra(),
                    dataMessage.getDataExtra());
        }
        arrayList.add(messageStat);
        return StatUtil.statisticMessage(context, arrayList);
    }

    public static boolean reportMessages(Context context, List<String> globalIDs) {
        List<MessageStat> arrayList = new ArrayList<MessageStat>();
        String myPackageName = context.getPackageName();
        // For a null or empty list, an empty list still reaches statisticMessage, and its return
        // value decides the result.
        if (globalIDs != null && globalIDs.size() != 0) {
            Iterator<String> it= globalIDs.iterator();
            // One entry is added per id, in list order, so duplicate ids are reported twice.
            while (it.hasNext()) {
                String globalID = it.next();
                arrayList.add( new MessageStat(myPackageName, globalID));
            }
        }
        return StatUtil.statisticMessage(context, arrayList);
    }
}
