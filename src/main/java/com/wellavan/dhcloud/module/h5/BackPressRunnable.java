/*
 * Runs on the UI thread and calls onBackPressed on the camera activity held by the given analyzer.
 */
package com.wellavan.dhcloud.module.h5;

class BackPressRunnable implements Runnable {

    BackPressRunnable(FrameAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    final FrameAnalyzer analyzer;

    @Override
    public void run() {
        analyzer.cameraActivity.onBackPressed();
    }
}
