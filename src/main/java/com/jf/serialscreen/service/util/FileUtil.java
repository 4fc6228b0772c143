/*
 * Handles a project's files on disk: it creates the folder with its first page tree and empty
 * properties file, reads and writes UTF-8 text, resolves paths relative to a session, picks unused
 * copy names, and checks save-as targets. Paths are joined with the platform separator onto the
 * session's project folder.
 */
package com.jf.serialscreen.service.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jf.serialscreen.core.exception.CoreException;
import com.jf.serialscreen.core.session.SessionUtil;
import com.jf.serialscreen.core.session.WebSession;
import com.jf.serialscreen.service.lang.Language;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * 工程文件读写
 */
public class FileUtil {

    /**
     * 创建工程文件夹、页面树与空属性文件
     *
     * @param propertiesId 属性ID
     * @param path         工程存放路径
     * @param name         工程名称
     */
    public static void createProjectDirectory(String propertiesId, String path, String name) throws IOException {
        File projectDirectory = new File(path, name);
        // A folder of the same name is refused with the localized FilePathExist text before
        // anything is written.
        if (projectDirectory.exists()) {
            throw new CoreException(-1, Language.getInstance().FilePathExist);
        }
        JSONObject uiInfo = new JSONObject();
        uiInfo.put("id", propertiesId);
        uiInfo.put("name", Language.getInstance().UserInterface);
        String projectPath = projectDirectory.getPath();
        // Writes {"UIInfo":{"id":propertiesId,"name":...}} to ui/uiInfo and {} to
        // ui/<propertiesId>; FileUtils.write creates missing parent folders, and that is what
        // brings the project folder into existence.
        saveFile(projectPath + File.separator + FilePath.INTERFACE_INFO_PATH, JSON.toJSONString(Map.of("UIInfo", uiInfo)));
        saveFile(projectPath + File.separator + "ui" + File.separator + propertiesId, "{}");
    }

    public static void saveFile(String path, String content) throws IOException {
        FileUtils.write(new File(path), content, StandardCharsets.UTF_8);
    }

    public static <T> T getData(Class<T> clazz, String path) throws IOException {
        return JSON.parseObject(FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8), clazz);
    }

    public static String readToString(File file, String defaultValue) throws IOException {
        // A missing file gives defaultValue instead of an error; other read failures still throw.
        return file.exists() ? FileUtils.readFileToString(file, StandardCharsets.UTF_8) : defaultValue;
    }

    public static String toFullPath(WebSession session, String relativePath) {
        return session.getProjectPath() + File.separator + relativePath;
    }

    /**
     * 取 base(1)suffix、base(2)suffix… 中第一个未被占用的名称
     */
    public static String createName(List<String> names, String base, String suffix) {
        int index = 1;
        // For example names [a(1).x, a(2).x] with base a and suffix .x give a(3).x; the bare base
        // name is never returned.
        while (names.contains(base + "(" + index + ")" + suffix)) {
            index++;
        }
        return base + "(" + index + ")" + suffix;
    }

    /**
     * 另存为路径不能是当前工程文件夹或其中的文件夹
     */
    public static boolean checkSaveAsProjectPath(File projectFile) {
        WebSession session = SessionUtil.getSession();
        try {
            // Canonical paths resolve .. and links, so the check compares real locations; the
            // separator in the prefix keeps a sibling such as /p/demo2 from matching /p/demo. Any
            // IOException counts as not allowed.
            String projectPath = new File(session.getProjectPath()).getCanonicalPath();
            String targetPath = projectFile.getCanonicalPath();
            return !targetPath.equals(projectPath) && !targetPath.startsWith(projectPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
