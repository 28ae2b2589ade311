package com.wellavan.dhcloud.common.base;

/**
 * 异步任务的回调
 */
public interface TaskCallback {

    /**
     * 任务执行之前要做的
     */
    void start();

    /**
     * 任务执行中的进度，UI数据更新
     *
     * @param percent 数据
     */
    void progress(int percent);

    /**
     * 任务执行完成回调
     */
    void success();

    /**
     * 任务执行中出现的错误
     *
     * @param error 信息
     */
    void error(String error);

    /**
     * 任务结束
     */
    void finish();
}
