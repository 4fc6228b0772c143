/*
 * Result wrapper returned by operations, holding a status code, a message and optional data.
 * Success uses 0 with the localized OperationSussess text from Language; failure uses -1 with the
 * caller's message, or null for defaultFailure.
 */
package com.jf.serialscreen.core.status;

import com.jf.serialscreen.core.lang.Language;

/**
 * 操作结果：status 0 成功，-1 失败
 */
public class OperateStatus {

    /** 状态 */
    private int status;

    /** 消息 */
    private String msg;

    /** 数据 */
    private Object data;

    public OperateStatus(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    /**
     * Builds on defaultSuccess, so the message follows the JVM lang property; for example
     * success(id) gives status 0, that text, and the id as data.
     */
    public static OperateStatus success(Object data) {
        OperateStatus operateStatus = defaultSuccess();
        operateStatus.data = data;
        return operateStatus;
    }

    public static OperateStatus defaultSuccess() {
        return new OperateStatus(0, Language.getInstance().OperationSussess);
    }

    public static OperateStatus failure(String msg) {
        return new OperateStatus(-1, msg);
    }

    public static OperateStatus defaultFailure() {
        return failure(null);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }
}
