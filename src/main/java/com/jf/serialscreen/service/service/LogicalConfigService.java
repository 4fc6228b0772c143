/*
 * Saves the flow configuration JSON for the current session. It first replaces the cached flow
 * with the parsed object, then writes the raw text to the session's flow config file. Invalid JSON
 * throws during parsing, before either is changed. A failed write leaves the cache already
 * updated.
 */
package com.jf.serialscreen.service.service;

import com.alibaba.fastjson.JSONObject;
import com.jf.serialscreen.core.session.SessionUtil;
import com.jf.serialscreen.core.session.WebSession;
import com.jf.serialscreen.service.util.CacheData;
import com.jf.serialscreen.service.util.CacheDataUtil;
import com.jf.serialscreen.service.util.FilePath;
import com.jf.serialscreen.service.util.FileUtil;

import org.springframework.stereotype.Service;

/**
 * 逻辑业务层
 */
@Service
public class LogicalConfigService {

    /** 
     * 保存参数配置
     * @param flowJson
     * @throws Exception 
     */
    public void saveJfFlowData(String flowJson) throws Exception {
        WebSession session = SessionUtil.getSession();
        CacheData cacheData = CacheDataUtil.getCacheData(session);
        cacheData.setFlow(JSONObject.parseObject(flowJson));
        FileUtil.saveFile(FileUtil.toFullPath(session, FilePath.FLOW_CONFIG_INFO_PATH), flowJson);
    }

}
