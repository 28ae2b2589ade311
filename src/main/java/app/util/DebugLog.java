/*
 * Appends timestamped lines to one of three log files in the cache log directory, chosen by an
 * integer flag, and echoes each message to logcat when the app is debuggable. The synchronized
 * public writers each pass a fixed flag to writeLog, which creates the directory and file as
 * needed, rotates an oversized file to its ".1" name, then appends the line in UTF-8. I/O
 * exceptions are caught and ignored.
 */
package app.util;

import android.util.Log;

import app.core.CachePaths;

import com.wellavan.dhcloud.app.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugLog {
	/**
	 * Rotation happens only when the file is strictly larger than 2 MiB before appending, so a
	 * file can pass this size by one message.
	 */
	private static long maxFileSize = 2 * 1024* 1024;
	public static String errorLogName = "errorLog.txt";
	private static String errorLogBackupName = "errorLog.txt.1";
	public static String tokenLogName = "tokenLog.txt";
	private static String tokenLogBackupName = "tokenLog.txt.1";
	
	private static String tfLogName = "TFLog.txt";
	private static String tfLogBackupName = "TFLog.txt.1";
	
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static void writeLog(
			String msg, int flag) {
		if (AppUtils.isApkDebugable(BaseApplication.getAppContext()))
		{
			Log.e("dh_debug", msg);
		}

		String filename, backupFileName;
		FileOutputStream outputStream = null;
		
		filename = "";
		backupFileName = "";
		
		// Flags 1, 2 and 5 select the error, token and TF logs; any other flag returns without
		// writing a file, after the logcat echo has already happened.
		switch (flag) {
		case 1:
			filename = errorLogName;
			backupFileName = errorLogBackupName;
			break;
		case 2:
			filename = tokenLogName;
			backupFileName = tokenLogBackupName;
			break;
		case 5:
			filename = tfLogName;
			backupFileName = tfLogBackupName;
			break;
		default:
			return;
		}
		if (filename == null || filename.length() == 0){
			return;
		}
		
		File dir;
		File file;
		
		dir = new File(CachePaths.logPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// CachePaths.logPath is joined by plain concatenation, so it must end with a path
		// separator.
		file = new File(CachePaths.logPath + filename);

		try {

			if (!file.exists())
				file.createNewFile();
			else {
				// Rotate to the backup file once the log grows too large
				if (file.length() > 0
						&& file.length() > maxFileSize) {

					// Only one backup is kept, and the result of renameTo is not checked; if the
					// rename fails, the new File names the same large file and appending continues
					// on it.
					file.renameTo(new File(
							CachePaths.logPath
									+ backupFileName));

					file = new File(CachePaths.logPath
							+ filename);
					try {
						file.createNewFile();
					} catch (Exception e) {

					}
				}

			}

		} catch (Exception e) {

		}
		try {
			outputStream = new FileOutputStream(file, true);
			String tmpMessage;
			StringBuffer buffer = new StringBuffer();
			try{
				// SimpleDateFormat keeps mutable state, so the shared instance is only used while
				// holding its own lock.
				synchronized (dateFormat) { tmpMessage = dateFormat.format(new Date()); }
			}catch(Exception e)
			{
				tmpMessage = "";
			}
			
			buffer.append(tmpMessage);
			buffer.append(":");
			buffer.append(msg);
			buffer.append("\r\n");
			try {
				tmpMessage = buffer.toString();
				outputStream.write(tmpMessage.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// The fallback encodes with the platform default charset.
				outputStream.write(tmpMessage.getBytes());
			}

			outputStream.close();

		} catch (Exception e) {

		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * The file writers are synchronized on the class so that rotation and appends from different
	 * threads do not interleave.
	 */
	public synchronized static void debugErrorMsg(String msg){	
		writeLog(msg, 1);
	}
	
	/**
	 * Goes to logcat only, with no file write and no debuggable check.
	 */
	public static void debugInfo(String msg){
		Log.i("dh_debug", msg);
	}
	
	
	public synchronized static void debugTFMessage(String msg){	
		writeLog(msg, 5);
	}
	
	public synchronized static void debugTokenMsg(String msg){	
		writeLog(msg, 2);
	}
}
