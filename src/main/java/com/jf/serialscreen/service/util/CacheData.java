/*
 * Holds one project's parsed data in memory: the page tree, the page properties keyed by ID, and
 * the flow configuration. Properties stay null until CacheDataUtil.getProperties loads them, while
 * page and flow are set when the cache entry is made.
 */
package com.jf.serialscreen.service.util;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 一个工程的缓存数据
 */
public class CacheData {

    /** 页面树 */
    private JSONObject page;

    /** 页面属性 */
    private Map<String, JSONObject> properties;

    /** 逻辑配置 */
    private JSONObject flow;

    public JSONObject getPage() {
        return page;
    }

    public void setPage(JSONObject page) {
        this.page = page;
    }

    public Map<String, JSONObject> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, JSONObject> properties) {
        this.properties = properties;
    }

    public JSONObject getFlow() {
        return flow;
    }

    public void setFlow(JSONObject flow) {
        this.flow = flow;
    }
}
