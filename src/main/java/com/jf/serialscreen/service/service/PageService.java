/*
 * Keeps the current session's page tree and per-page properties in both the session cache and
 * files. savePageTree replaces the cached tree and writes it as sent. deletePage and
 * saveProperties change the cached properties map, keyed by page id, and then rewrite the whole
 * map through savePropertiesFile. These two methods and the writer are synchronized on this
 * service, so their changes to the map and file run one at a time. savePageTree is not
 * synchronized.
 */
package com.jf.serialscreen.service.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jf.serialscreen.core.session.SessionUtil;
import com.jf.serialscreen.core.session.WebSession;
import com.jf.serialscreen.service.util.CacheData;
import com.jf.serialscreen.service.util.CacheDataUtil;
import com.jf.serialscreen.service.util.FilePath;
import com.jf.serialscreen.service.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/** 
 * 页面业务层
 */
@Service
public class PageService {
    private final Logger logger = LoggerFactory.getLogger(PageService.class);

    /** 
     * 保存页面树数据
     * 
     * @param treeData 树结构
     * @throws Exception 
     */
    public void savePageTree(String treeData) throws Exception {
        WebSession session = SessionUtil.getSession();
        CacheData cacheData = CacheDataUtil.getCacheData(session);
        // The cache is updated before the write, so a failing write leaves the cache ahead of the
        // file.
        cacheData.setPage(JSONObject.parseObject(treeData));
        FileUtil.saveFile(FileUtil.toFullPath(session, FilePath.INTERFACE_INFO_PATH), treeData);
        logger.info("savePageTree{page:" + treeData + "}");
    }

    /** 
     * 根据页面ID删除页面
     * 
     * @param pageId 页面ID
     * @throws Exception 
     */
    public synchronized void deletePage(String pageId) throws Exception {
        WebSession session = SessionUtil.getSession();
        CacheData cacheData = CacheDataUtil.getCacheData(session);
        Map<String,JSONObject> properties = cacheData.getProperties();
        // Removing an unknown id changes nothing, but the file is still rewritten.
        properties.remove(pageId);

        savePropertiesFile(session, properties);
        logger.info("deletePage{propertiesKeys:" + JSONObject.toJSONString(properties.keySet()) + ",page:" + pageId + "}");
    }

    /**
     * 保存属性数据
     * @param propertiesJson 属性json值
     * @throws Exception 
     */
    public synchronized void saveProperties(String propertiesJson) throws Exception {
        // Blank input is ignored, with no cache change and no write.
        if (StringUtils.isBlank(propertiesJson)) {
            return;
        }
        JSONArray propertiesArray = JSON.parseArray(propertiesJson);
        if (propertiesArray == null) {
            return;
        }
        WebSession session = SessionUtil.getSession();
        CacheData cacheData = CacheDataUtil.getCacheData(session);
        Map<String, JSONObject> properties = cacheData.getProperties();
        List<String> propertiesKeys = new ArrayList<>();
        for (Object o : propertiesArray) {
            // Every element must be a JSON object. Otherwise a ClassCastException is thrown after
            // earlier elements have already been put into the cached map, and the file is not
            // written.
            JSONObject prop = (JSONObject) o;
            String id = prop.getString("id");
            propertiesKeys.add(id);
            JSONObject propObject = prop.getJSONObject("properties");
            // put overwrites by id, so if the array repeats an id, its last entry is the one kept.
            // A missing "properties" value stores null for that id.
            properties.put(id, propObject);
        }
        // Logs only the ids from this request. The log after saving lists every id in the map.
        logger.info("saveProperties之前{propertiesKeys:" + JSONObject.toJSONString(propertiesKeys) + "}");
        savePropertiesFile(session, properties);
        logger.info("saveProperties之后{propertiesKeys:" + JSONObject.toJSONString(properties.keySet()) + "}");
    }

    /** 
     * 保存属性
     * @param session 全局session记录
     * @param properties 属性
     * @throws Exception 
     */
    private synchronized void savePropertiesFile(WebSession session, Map<String, JSONObject> properties)
            throws Exception {
    	// The file sits under "ui", named by the session attribute stored under the session's own
    	// id. The whole map is written as one JSON object keyed by page id, replacing the file
    	// each time.
    	FileUtil.saveFile(
    			FileUtil.toFullPath(SessionUtil.getSession(), "ui" + File.separator + session.getAttribute(session.getId())),
    			JSONObject.toJSONString(properties));
    }

}
