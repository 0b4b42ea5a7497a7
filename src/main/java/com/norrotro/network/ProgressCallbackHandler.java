package com.norrotro.network;

/**
 * 用于显示上传和下载进度的回调接口
 *
 */
public interface ProgressCallbackHandler  {

    /**
     *
     * @param total 总长度
     * @param progress 已上传或下载进度
     * @param done true-进度处理完毕
     * @return
     */
     boolean updateProgress(long total,long progress,boolean done);
}
