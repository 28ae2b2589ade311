/*
 * Runnable that keeps a strong reference to the given activity and, when run, passes it to
 * AppManager's appExit with false.
 */
package com.wellavan.dhcloud.module.main;

import app.core.AppManager;

class ForceExitTask implements Runnable{
    final ForceExitActivity activity;

    ForceExitTask(ForceExitActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        AppManager.getAppManager().appExit(activity, false);
    }
}
