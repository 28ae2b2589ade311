// Stand-in for the OPPO HeyTap push SDK (com.heytap.msp.push.mode, not served by any registry): a
// data message, with the fields the app reads for statistics.
package com.heytap.msp.push.mode;

public class DataMessage {
    private int messageType;
    private String globalId, taskID, statisticsExtra, dataExtra;

    public DataMessage(int messageType, String globalId, String taskID, String statisticsExtra, String dataExtra) {
        this.messageType = messageType;
        this.globalId = globalId;
        this.taskID = taskID;
        this.statisticsExtra = statisticsExtra;
        this.dataExtra = dataExtra;
    }

    public int getMessageType() { return messageType; }
    public String getGlobalId() { return globalId; }
    public String getTaskID() { return taskID; }
    public String getStatisticsExtra() { return statisticsExtra; }
    public String getDataExtra() { return dataExtra; }
}
