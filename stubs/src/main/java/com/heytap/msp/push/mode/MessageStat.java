// Stand-in for the OPPO HeyTap push SDK (com.heytap.msp.push.mode): one statistics record.
package com.heytap.msp.push.mode;

/**
 * An immutable record; the two-argument constructor sets type 0 and leaves the other five strings
 * null.
 */
public class MessageStat {
    public final int type;
    public final String appPackage, globalId, taskId, eventId, property, statisticsExtra, dataExtra;

    public MessageStat(String appPackage, String globalId) {
        this(0, appPackage, globalId, null, null, null, null, null);
    }

    public MessageStat(int type, String appPackage, String globalId, String taskId, String eventId, String property,
                       String statisticsExtra, String dataExtra) {
        this.type = type;
        this.appPackage = appPackage;
        this.globalId = globalId;
        this.taskId = taskId;
        this.eventId = eventId;
        this.property = property;
        this.statisticsExtra = statisticsExtra;
        this.dataExtra = dataExtra;
    }
}
