/*
 * Keeps a per-session in-memory copy of project files, keyed by session ID and filled on first
 * use. Page tree and flow are read together when an entry is created, and properties only on their
 * first request. A missing file reads as {}, so a new project yields empty JSON objects.
 */
package com.jf.serialscreen.service.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.jf.serialscreen.core.session.WebSession;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 各会话的工程缓存数据，首次使用时从工程文件读取
 */
public class CacheDataUtil {

    private static final Map<String, CacheData> cacheDataMap = new ConcurrentHashMap<>();

    public static CacheData getCacheData(WebSession session) {
        // computeIfAbsent runs the loader at most once per ID; an IOException surfaces as
        // UncheckedIOException and leaves no entry, so the next call tries again.
        return cacheDataMap.computeIfAbsent(session.getId(), id -> {
            CacheData cacheData = new CacheData();
            cacheData.setPage(JSON.parseObject(read(session, FilePath.INTERFACE_INFO_PATH, "{}")));
            cacheData.setFlow(JSON.parseObject(read(session, FilePath.FLOW_CONFIG_INFO_PATH, "{}")));
            return cacheData;
        });
    }

    public static JSONObject getPage(WebSession session) {
        return getCacheData(session).getPage();
    }

    /**
     * Synchronized so two requests cannot both see null and load twice; the first call's
     * propertiesId decides which file is read, and later calls return that same map whatever ID
     * they pass.
     */
    public static synchronized Map<String, JSONObject> getProperties(WebSession session, String propertiesId) {
        CacheData cacheData = getCacheData(session);
        if (cacheData.getProperties() == null) {
            String properties = read(session, "ui" + File.separator + propertiesId, "{}");
            cacheData.setProperties(JSON.parseObject(properties, new TypeReference<LinkedHashMap<String, JSONObject>>() {}));
        }
        return cacheData.getProperties();
    }

    public static JSONObject getFlow(WebSession session) {
        return getCacheData(session).getFlow();
    }

    private static String read(WebSession session, String relativePath, String defaultValue) {
        try {
            return FileUtil.readToString(new File(FileUtil.toFullPath(session, relativePath)), defaultValue);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
