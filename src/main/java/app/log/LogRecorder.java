package app.log;

/**
 * The record log kept in CachePaths.logPath; AppUtils.getLogPath packs it with the debug logs.
 */
public class LogRecorder {
    public static String logFileName = "recordLog.txt";
}
