/*
 * Sets the gate screen's status text to the download percentage, so 42 shows "正在下载新版本：42%"; a
 * negative value shows the text without a percentage.
 */
package com.wellavan.dhcloud.qguard.license;

/** Shows app update download progress on the gate screen. */
public final class DownloadProgressTask implements Runnable {
    public final DownloadCallback callback;
    public final int progress;

    public DownloadProgressTask(DownloadCallback callback, int progress) {
        this.callback = callback;
        this.progress = progress;
    }

    @Override public void run() {
        callback.activity.statusText.setText(progress >= 0
                ? "正在下载新版本：" + progress + "%"
                : "正在下载新版本…");
    }
}
