/*
 * Runs on the UI thread and finishes the camera activity held by the given analyzer.
 */
package com.wellavan.dhcloud.module.h5;

class FinishRunnable implements Runnable {

    FinishRunnable(FrameAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    final FrameAnalyzer analyzer;

    @Override
    public void run() {
        analyzer.cameraActivity.finish();
    }
}
