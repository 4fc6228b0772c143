package com.jf.serialscreen.core.exception;

/**
 * 核心异常，消息为面向用户的文本
 */
public class CoreException extends RuntimeException {

    /**
     * @param code    状态码，-1 为失败
     * @param message 消息
     */
    public CoreException(int code, String message) {
        super(message);
    }

    public CoreException(String message) {
        this(-1, message);
    }
}
