/*
 * Holds the open sessions in a process-wide map keyed by session ID, and the current request's ID
 * in a thread-local; getSession combines the two and returns null when no ID is bound or the ID is
 * not open.
 */
package com.jf.serialscreen.core.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 打开的工程会话，当前请求的会话ID由 {@link SessionFilter} 设置
 */
public class SessionUtil {

    /** 打开的会话 */
    private static final Map<String, WebSession> sessions = new ConcurrentHashMap<>();

    /** 当前请求的会话ID */
    private static final ThreadLocal<String> sessionId = new ThreadLocal<>();

    public static void setSessionId(String id) {
        sessionId.set(id);
    }

    public static WebSession getSession() {
        String id = sessionId.get();
        return id == null ? null : sessions.get(id);
    }

    public static void addSession(WebSession session) {
        sessions.put(session.getId(), session);
    }

    /**
     * 关闭当前请求的会话
     */
    public static void removeSession() {
        // Uses the ID bound by SessionFilter, so it has to run inside a request for that session.
        sessions.remove(sessionId.get());
    }

    public static int count() {
        return sessions.size();
    }
}
