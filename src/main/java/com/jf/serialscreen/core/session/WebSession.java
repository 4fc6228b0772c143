/*
 * Describes one open project: a fixed ID, the project folder and the name of the .ea file in it,
 * plus a map of named attributes that callers attach to the session.
 */
package com.jf.serialscreen.core.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个打开的工程的会话
 */
public class WebSession {

    /** 会话ID */
    private final String id;

    /** 工程文件夹 */
    private final String projectPath;

    /** 工程文件夹中 .ea 文件的名称 */
    private final String projectName;

    /**
     * Concurrent map, so requests on the same session may read and write attributes at once;
     * ConcurrentHashMap rejects null names and null values.
     */
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();

    public WebSession(String id, String projectPath, String projectName) {
        this.id = id;
        this.projectPath = projectPath;
        this.projectName = projectName;
    }

    public String getId() {
        return id;
    }

    public String getProjectPath() {
        return projectPath;
    }

    public String getProjectName() {
        return projectName;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
