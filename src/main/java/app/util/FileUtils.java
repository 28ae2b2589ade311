/*
 * Static file helpers that copy, create, delete, read and write files, and download a URL to disk.
 * Relative names are resolved against AppUtils.getFileRootPath(): createFile does this for writes,
 * and getFileInputStream does it for reads, falling back to bundled assets for some names.
 * writeFile builds on createFile, so every write first replaces any existing file, and
 * getFileInputString and readTxtFile build on getFileInputStream. downLoadFile streams on a
 * background thread and reports progress and completion back through a Handler on the calling
 * thread. Most methods swallow or only print exceptions, and signal failure by a false or null
 * return or not at all.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.network.HttpClient;
import com.wellavan.dhcloud.common.base.TaskCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class FileUtils {
    public FileUtils() {
    }

    /**
     * Copies oldPath to newPath recursively: a plain file is byte-copied, and anything else is
     * treated as a directory whose entries are copied one by one under the same names. file.list()
     * returns null for a plain file or a missing path, so a missing oldPath ends in an empty
     * newPath directory. Any error while copying a file is swallowed and leaves that target as it
     * stands.
     */
    public static void copyAllDirectory(String oldPath, String newPath, Context context) {
        File file = new File(oldPath);
        String[] filePath = null;
        try {
            filePath = file.list();
        } catch (Exception e) {
        }

        if (file.isFile()) {
            try {
                File newFile = new File(newPath);
                if (!newFile.exists()) {
                    // createFile makes the parent folders when needed, but it resolves relative
                    // names against the app root, while the stream below opens newPath exactly as
                    // given.
                    createFile(newPath);
                }

                InputStream input = new FileInputStream(file);
                try {
                    FileOutputStream output = new FileOutputStream(newFile);
                    try {
                        byte[] buffer = new byte[1024];

                        int byteRead;
                        while((byteRead = input.read(buffer)) > 0) {
                            output.write(buffer, 0, byteRead);
                        }
                    } finally {
                        output.close();
                    }
                } finally {
                    input.close();
                }
            } catch (Exception e) {
            }
        } else {
            File newDir = new File(newPath + "/");
            if (!newDir.exists()) {
                newDir.mkdirs();
            }

            // The null check covers both a plain-file listing and a missing source, so neither
            // recurses.
            for(int i = 0; filePath != null && i < filePath.length; ++i) {
                String file1 = filePath[i];
                copyAllDirectory(oldPath + "/" + file1, newPath + "/" + file1, context);
            }
        }

    }

    /**
     * Byte-copies from into to with a 4096-byte buffer, overwriting the target. Parent folders are
     * not created, so a missing target directory ends in a printed exception and no copy.
     */
    public static void copyFile(String from, String to) {
        FileOutputStream fos = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(from);
            fos = new FileOutputStream(to);
            byte[] buffer = new byte[4096];

            int len;
            while((len = fis.read(buffer, 0, buffer.length)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }

            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }

        }

    }

    /**
     * Resolves filename and recreates it empty. A leading ./ is dropped, an absolute name is used
     * as is, and anything else is appended to the root path, e.g. ./cfg/a.txt becomes root +
     * cfg/a.txt. Any existing file there is deleted first, so its content is lost.
     */
    public static File createFile(String filename) {
        String path = AppUtils.getFileRootPath();
        if (filename.startsWith("./")) {
            filename = filename.substring(2);
        }

        File file;
        if (filename.startsWith("/")) {
            file = new File(filename);
        } else {
            file = new File(path + filename);
        }

        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (Exception e) {
            // The first create fails when the parent folder is missing, so the folders are made
            // and the create is tried once more. If that also fails, the returned File no longer
            // points at the requested path.
            try {
                String fileDir = file.getParent() + "/";
                File parentFolder = new File(fileDir);
                parentFolder.mkdirs();
                file.createNewFile();
            } catch (Exception e1) {
                file = new File("");
            }
        }

        return file;
    }

    /**
     * Deletes a plain file, or for a directory deletes every entry beneath it while leaving the
     * directory itself in place. Returns false when the path is missing, the listing fails or a
     * plain file can't be deleted; for a directory it returns false if any entry failed, though
     * the remaining entries are still tried.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        } else {
            boolean deleted = true;
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files == null) {
                        return false;
                    }

                    for(int i = 0; i < files.length; ++i) {
                        if (!deleteFile(files[i].getPath())) {
                            deleted = false;
                        }
                    }
                } else if (!file.delete()) {
                    return false;
                }
            }

            return deleted;
        }
    }

    public static void deleteFolder(File folder) {
        deleteFolder(folder, true);
    }

    /**
     * Removes everything under folder. Subfolders go through the one-argument overload, so they
     * are removed along with their contents, while needDeleteFolder decides only whether folder
     * itself goes; e.g. deleteFolder(dir, false) empties dir but keeps it. Results of delete() are
     * ignored.
     */
    public static void deleteFolder(File folder, boolean needDeleteFolder) {
        if (folder.isFile()) {
            if (needDeleteFolder) {
                folder.delete();
            }
        } else {
            File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                File[] children = files;
                int count = files.length;

                for(int i = 0; i < count; ++i) {
                    File file = children[i];
                    if (file.isDirectory()) {
                        deleteFolder(file);
                    } else {
                        file.delete();
                    }
                }
            }

            if (needDeleteFolder) {
                folder.delete();
            }
        }

    }

    /**
     * Downloads httpUrlString to filePath/fileName and reports through callback: start first, then
     * progress percentages, then success or error, each outcome followed by finish. Empty
     * arguments are reported synchronously, before any thread is started. callback may be null.
     */
    public static void downLoadFile(final String httpUrlString, final String filePath, final String fileName, final TaskCallback callback) {
        if (callback != null) {
            callback.start();
        }

        if (PrintHelper.isEmpty(httpUrlString)) {
            if (callback != null) {
                callback.error("下载地址有误");
            }

            if (callback != null) {
                callback.finish();
            }

        } else if (PrintHelper.isEmpty(filePath)) {
            if (callback != null) {
                callback.error("文件保存路径有误");
            }

            if (callback != null) {
                callback.finish();
            }

        } else if (PrintHelper.isEmpty(fileName)) {
            if (callback != null) {
                callback.error("文件名称有误");
            }

            if (callback != null) {
                callback.finish();
            }

        } else {
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one, and every callback after start runs on that thread.
            // Message codes: 1 is progress in arg1, 2 is success, 3 is error text in obj.
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    switch(msg.what) {
                        case 1:
                            if (callback != null) {
                                callback.progress(msg.arg1);
                            }
                            break;
                        case 2:
                            if (callback != null) {
                                callback.success();
                            }

                            if (callback != null) {
                                callback.finish();
                            }
                            break;
                        case 3:
                            if (callback != null) {
                                callback.error("" + msg.obj);
                            }

                            if (callback != null) {
                                callback.finish();
                            }
                    }

                }
            };
            (new Thread(new Runnable() {
                public void run() {
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;

                    try {
                        byte[] bytes = new byte[4096];
                        int byteCount = 0;
                        // The target folder is created before the file name is joined on with
                        // exactly one slash.
                        String filePathName = filePath;
                        File filePathFile = new File(filePathName);
                        if (!filePathFile.exists()) {
                            filePathFile.mkdirs();
                        }

                        if (!filePathName.endsWith("/")) {
                            filePathName = filePathName + "/";
                        }

                        filePathName = filePathName + fileName;
                        HashMap<String, Object> resultMap = HttpClient.okHttpGetFileInputStream(httpUrlString, null);
                        inputStream = (InputStream)resultMap.get("inputStream");
                        // Unboxing throws if the map has no contentLength, and that case is
                        // reported through the error path.
                        long fileLength = (Long)resultMap.get("contentLength");
                        // append is false, so an existing file at this path is overwritten.
                        fileOutputStream = new FileOutputStream(new File(filePathName), false);
                        long downloadLength = 0L;

                        while((byteCount = inputStream.read(bytes)) != -1) {
                            fileOutputStream.write(bytes, 0, byteCount);
                            downloadLength += (long)byteCount;
                            // Progress is sent only when the server gave a positive length.
                            // Multiplying by 100 before dividing keeps integer precision, e.g.
                            // 2048 of 8192 bytes gives 204800 / 8192 = 25; long arithmetic avoids
                            // int overflow on large files.
                            if (fileLength > 0) {
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.arg1 = (int)(downloadLength * 100L / fileLength);
                                handler.sendMessage(msg);
                            }
                        }

                        // Success is posted before the finally block closes the streams, so the
                        // callback can run while the file is still open.
                        handler.sendEmptyMessage(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure, including a missing input stream, is passed on as the
                        // exception's toString() text.
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = e.toString();
                        handler.sendMessage(msg);
                    } finally {
                        try {
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                }
            })).start();
        }
    }

    /**
     * Opens filename for reading, or returns null. Backslashes become slashes, and names not under
     * /data/ or the SD card path lose a leading ./ or / and are put under the root path, e.g.
     * .\sys\a.png becomes root + sys/a.png. The caller owns the returned stream and must close it.
     */
    public static InputStream getFileInputStream(String filename, Context context) {
        InputStream inputStream = null;
        if (filename != null && filename.length() != 0) {
            try {
                filename = filename.replace('\\', '/');
                if (!filename.startsWith("/data/") && !filename.startsWith(AppUtils.getSDcardPath())) {
                    if (filename.startsWith("./")) {
                        filename = filename.substring(2);
                    } else if (filename.startsWith("/")) {
                        filename = filename.substring(1);
                    }

                    filename = AppUtils.getFileRootPath() + filename;
                }

                // Collapses doubled slashes left by joining the root path with the name.
                filename = filename.replace("//", "/");

                try {
                    File file = new File(filename);
                    if (file.exists() && !file.isDirectory()) {
                        return new FileInputStream(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Fall back to bundled assets for known built-in resource paths.
                if (AppUtils.getFileRootPath() != null && filename.length() >= AppUtils.getFileRootPath().length() && (filename.contains("sys") || filename.contains("preload") || filename.contains("wrapper"))) {
                    // The root prefix is cut off to get the asset path, e.g. root + data/sys/x.png
                    // gives data/sys/x.png, which the next step turns into sys/x.png. The cut
                    // relies on the name starting with the root path, since only its length is
                    // checked.
                    String assetsFilename = filename.substring(AppUtils.getFileRootPath().length());
                    if (assetsFilename.startsWith("data/sys")) {
                        assetsFilename = assetsFilename.substring(5);
                    }

                    if (assetsFilename != null && assetsFilename.length() > 0) {
                        // An asset that doesn't exist throws IOException, which the outer catch
                        // turns into a null return.
                        inputStream = context.getAssets().open(assetsFilename);
                    }
                }
            } catch (IOException e) {
            }

            return inputStream;
        } else {
            return null;
        }
    }

    /**
     * Reads the whole stream from getFileInputStream into a String decoded with the platform
     * default charset. Returns null when the file can't be opened or reading throws. The buffer is
     * sized by available() and filled by one read call, so the result depends on the stream
     * reporting and returning all its bytes at once.
     */
    public static String getFileInputString(String filePath, Context context) {
        String resultString = null;

        try {
            InputStream inputStream = getFileInputStream(filePath, context);
            if (inputStream == null) {
                return null;
            } else {
                byte[] buffer;
                try {
                    buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                } finally {
                    inputStream.close();
                }
                resultString = new String(buffer);
                return resultString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return resultString;
        }
    }

    public static String readTxtFile(String filePath, Context context) {
        return getFileInputString(filePath, context);
    }

    /**
     * Writes contentBytes to the file that createFile resolves, replacing any previous content.
     * Returns true only when the write, flush and close all succeed; a null or empty path returns
     * false without touching disk.
     */
    public static boolean writeFile(String filePath, byte[] contentBytes) {
        if (filePath != null && filePath.length() > 0) {
            boolean bResult = false;

            try {
                File file = createFile(filePath);
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(contentBytes);
                    out.flush();
                } finally {
                    out.close();
                }
                bResult = true;
            } catch (Exception e) {
            }

            return bResult;
        } else {
            return false;
        }
    }

    /**
     * Encodes with the platform default charset; a null contentString throws before writeFile is
     * reached.
     */
    public static boolean writeFile(String filePath, String contentString) {
        return writeFile(filePath, contentString.getBytes());
    }

    public static boolean writeTxtFile(String filePath, String contentString) {
        return writeFile(filePath, contentString);
    }
}
