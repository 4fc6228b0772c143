package com.jf.serialscreen.service.listener;

/** 
 * 通用回调
 */
public interface CommonCallBack<T> {

    /** 
     * 返回
     * @param obj
     */
    void callback(T obj);

}
