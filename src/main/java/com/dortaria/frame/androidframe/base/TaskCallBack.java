package com.dortaria.frame.androidframe.base;

/**
 * 网络回调接口
 *
 * @param <T>
 */
public interface TaskCallBack<T> {


    /**
     * 回调的成功方法
     *
     * @param result 结果
     */
    void onSuccess(T result);

    /**
     * 回调的进度方法
     *
     * @param result 返回结果
     * @param progress 当前进度
     */
    void onProgress(T result, int progress);

    /**
     * 回调的错误方法
     *
     * @param error 错误枚举类型
     */
    void onError(CallBackError error);

    /**
     * Only two kinds are passed to onError: a connection timeout, or OTHER_EXCEPTION for every
     * other failure.
     */
    enum CallBackError {

        /**
         * 连接超时
         */
        CONNECTION_TIMEOUT,
        /**
         * 其他异常
         */
        OTHER_EXCEPTION
    }
}
