/*
 * Sends each message to logcat and, when a log directory is set, appends a timestamped copy to a
 * file there. setDebug sets the static flag and directory that every later call to i reads. Before
 * each append, i creates the directory if needed and swaps the file out for a fresh one once it
 * passes 2 MB.
 */
package ralrenor.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every message goes to logcat under tag "ralrenor"; it is also appended to a file only when a
 * non-empty log directory has been set.
 */
public class Logger {
    /**
     * After a rotation the previous log is held under this fixed name, and the next rotation
     * renames onto it again.
     */
    private static String logDirectory,backupFileName="ralrenorLog.txt.1";
    /**
     * Public, so callers can change the active file name; the backup name stays fixed.
     */
    public static String logFileName="ralrenorLog.txt";
    /**
     * True by default, so messages reach logcat before setDebug has ever been called.
     */
    private static boolean enabled=true;
    /**
     * SimpleDateFormat is not thread-safe, hence the synchronized block around format.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Errors while creating, rotating or writing the file are caught and dropped, so a call never
     * throws; the logcat write comes first either way.
     */
    public static void i(String str) {
        if(enabled) {
            Log.i("ralrenor", str);

            if (!TextUtils.isEmpty(logDirectory)) {
                File dir = new File(logDirectory);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // logDirectory is joined by plain concatenation, so it must end with a separator:
                // "/data/x/" gives "/data/x/ralrenorLog.txt".
                File logFile = new File(logDirectory + logFileName);
                try {
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    } else if (logFile.length() > 2048 * 1024) {
                        // rotate the log once it grows past 2 MB
                        logFile.renameTo(new File(logDirectory + backupFileName));
                        // Gives a File for the same path, which createNewFile then makes empty.
                        logFile = new File(logDirectory + logFileName);
                        logFile.createNewFile();
                    }
                } catch (Exception e) {
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(logFile, true);
                    StringBuffer sb = new StringBuffer();
                    String time = "";
                    try {
                        synchronized (dateFormat) { time = dateFormat.format(new Date()); }
                    } catch (Exception e) {
                    }
                    // Each entry is time, a colon, the message and CRLF; if formatting failed the
                    // time is empty and the line starts with ":".
                    sb.append(time).append(":").append(str).append("\r\n");
                    try {
                        fos.write(sb.toString().getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        // Falls back to the platform default charset.
                        fos.write(sb.toString().getBytes());
                    }
                    fos.close();
                } catch (Exception e) {
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces both values; a null or empty directory turns off file output while logcat still
     * follows the debug flag.
     */
    public static void setDebug(boolean debug,String logDirectory){
        Logger.enabled=debug;
        Logger.logDirectory=logDirectory;
    }
}
