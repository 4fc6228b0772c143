/*
 * Creates, reads, packages and moves serial-screen projects on disk. A project is a folder holding
 * a JSON `.ea` descriptor plus `ui` resources. Most methods find that folder through
 * `SessionUtil.getSession()`. `getProjectData` stores the UI properties id as a session attribute
 * keyed by the session id, and `saveUIProperties` reads it back during `upload`, so an upload
 * depends on that call having run in the same session. Bundled `html` resources are copied from
 * the running jar via `JarUtils` when `getJarPath` ends in `.jar`, and from the classpath folder
 * otherwise. `upload` and `download` build temporary folders and archives and remove them in
 * `finally` blocks.
 */
package com.jf.serialscreen.service.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.jf.serialscreen.core.exception.CoreException;
import com.jf.serialscreen.core.session.SessionUtil;
import com.jf.serialscreen.core.session.WebSession;
import com.jf.serialscreen.core.status.OperateStatus;
import com.jf.serialscreen.core.util.BeanMapper;
import com.jf.serialscreen.core.util.ZipUtil;
import com.jf.serialscreen.facade.ProjectFacade;
import com.jf.serialscreen.service.constant.EnumConstant;
import com.jf.serialscreen.service.info.Device;
import com.jf.serialscreen.service.info.ProjectInfo;
import com.jf.serialscreen.service.info.VersionInfo;
import com.jf.serialscreen.service.lang.Language;
import com.jf.serialscreen.service.util.CacheDataUtil;
import com.jf.serialscreen.service.util.FilePath;
import com.jf.serialscreen.service.util.FileUtil;
import com.jf.serialscreen.service.util.HttpRequestUtil;
import com.jf.serialscreen.service.util.JacksonSingleton;
import com.jf.serialscreen.service.util.JarUtils;
import com.jf.serialscreen.service.util.MD5Util;
import com.jf.serialscreen.service.util.UUIDUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;

@Service
public class ProjectService {

    private final Logger logger = LoggerFactory.getLogger(ProjectService.class);

    /**
     * 创建项目
     *
     * @param projectInfo 项目信息
     * @return 项目 .ea 文件路径
     */
    public String create(ProjectInfo projectInfo) throws Exception {
        String projectName = projectInfo.getName();
        String projectPath = projectInfo.getPath();
        String projectId = UUIDUtil.getUUID();
        String propertiesId = UUIDUtil.getUUID();
        // Stores the new project id mapped to its properties id as a JVM-wide system property, so
        // the mapping is visible to the whole process under the project UUID.
        System.setProperty(projectId, propertiesId);
        FileUtil.createProjectDirectory(propertiesId, projectPath, projectName);
        projectInfo.setId(projectId);
        Date date = new Date();
        projectInfo.setCreateTime(date);
        projectInfo.setLastUpdateTime(date);
        // Stamps the IDE's current version and compatibility range into the descriptor, so the
        // `.ea` records which IDE build created it.
        projectInfo.setMainVersionCode(VersionInfo.getIdeMainVersionCode());
        projectInfo.setVersionCode(VersionInfo.getIdeVersionCode());
        projectInfo.setIdeCompatibleStartCode(VersionInfo.getIdeCompatibleStartCode());
        projectInfo.setIdeCompatibleEndCode(VersionInfo.getIdeCompatibleEndCode());
        // For path `/work` and name `Demo` this gives `/work/Demo/Demo.ea`, inside the folder that
        // `createProjectDirectory` made.
        String projectFilePath = projectPath + File.separator + projectName + File.separator + projectName + ".ea";
        FileUtil.saveFile(projectFilePath, JSON.toJSONString(projectInfo));

        // resources/html/themes/default/images复制到项目 ui 文件夹
        copyThemes(projectPath + File.separator + projectName);
        return projectFilePath;
    }

    /**
     * 服务代码所在路径（jar 包或 classes 目录），URL 编码已解开
     */
    private static String getJarPath() throws IOException {
        return ResourceUtils.getFile(ProjectService.class.getProtectionDomain().getCodeSource().getLocation()).getPath();
    }

    /**
     * Fills `<project>/ui/images` with the default theme images. In jar mode `JarUtils` gets the
     * entry path as segments `html/themes/default/images` and the target folder. From a classes
     * folder, `copyDirectoryToDirectory` puts the `images` folder inside `ui`, which gives the
     * same layout.
     */
    private void copyThemes(String path) throws IOException {
        String jarPath = getJarPath();
        if (jarPath.endsWith(".jar")) {
            String imagePath = path + File.separator + "ui" + File.separator + "images";
            JarUtils.copyFilesFromJar(
                    jarPath,
                    List.of(
                            new JarUtils.JarObject(
                                    new String[]{"html", "themes", "default", "images"},
                                    imagePath,
                                    true
                            )
                    )
            );


        } else {
            FileUtils.copyDirectoryToDirectory(
                    ResourceUtils.getFile("classpath:html" + File.separator + "themes" + File.separator + "default" + File.separator + "images"),
                    new File(path + File.separator + "ui")
            );
        }
    }

    /**
     * 编辑项目
     *
     * @param projectInfo 项目信息
     * @return 项目文件路径
     */
    public String edit(ProjectInfo projectInfo) throws Exception {
        // The caller's whole `ProjectInfo` replaces the stored descriptor, so any field left unset
        // in it is written as unset.
        projectInfo.setLastUpdateTime(new Date());
        WebSession session = SessionUtil.getSession();
        String projectPath = session.getProjectPath();
        // The descriptor path is the session's project folder joined with the session's project
        // name, which here names the descriptor file itself.
        String projectFilePath = projectPath + File.separator + session.getProjectName();
        FileUtil.saveFile(projectFilePath, JSON.toJSONString(projectInfo));
        return projectFilePath;
    }

    /**
     * 获取项目数据
     *
     * @return {@link JSONObject}
     */
    public JSONObject getProjectData() throws Exception {
        WebSession session = SessionUtil.getSession();
        JSONObject params = new JSONObject();
        params.put("session", session.getId());
        params.put("url", session.getProjectPath());
        // The cached page tree carries a `UIInfo` object whose `id` names the properties file of
        // the UI being edited.
        JSONObject page = CacheDataUtil.getPage(session);
        params.put("pageTree", page);
        JSONObject uiInfo = page.getJSONObject("UIInfo");
        String propertiesId = uiInfo.getString("id");
        // Keeps the properties id under the session id as the attribute key. `saveUIProperties`
        // reads it back this way when building the upload package.
        session.setAttribute(session.getId(), propertiesId);
        params.put("page", CacheDataUtil.getProperties(session, propertiesId));
        params.put("jfFlow", CacheDataUtil.getFlow(session));
        params.put("projectInfo", getProjectInfo(session));
        return params;
    }


    /**
     * 获取工程信息
     *
     * @param session 工程会话
     * @return {@link ProjectInfo}
     */
    public ProjectInfo getProjectInfo(WebSession session) throws Exception {
        String projectPath = session.getProjectPath();
        String projectFilePath = projectPath + File.separator + session.getProjectName();
        ProjectInfo projectInfo = FileUtil.getData(ProjectInfo.class, projectFilePath);
        File projectDirectory = new File(projectPath);
        String parentDirectory = projectDirectory.getParentFile().getPath();
        // Keeps the stored path in step with where the folder really is. If the `.ea` says `/old`
        // but the project folder is now `/new/Demo`, the path becomes `/new` and the file is
        // rewritten. Otherwise nothing is written.
        if (!projectInfo.getPath().equals(parentDirectory)) {
            projectInfo.setPath(parentDirectory);
            FileUtil.saveFile(projectFilePath, JSON.toJSONString(projectInfo));
        }
        return projectInfo;
    }

    /**
     * 删除上传过程中生成的项目文件、压缩包
     *
     * @param compileFile   编译文件
     * @param sourceZipPath 源文件压缩路径
     * @param binZipPath    二进制文件压缩路径
     */
    private void deleteUploadTempFiles(File compileFile, String sourceZipPath, String binZipPath) {
        // 删除编译文件夹及压缩包
        try {
            // All three deletions share one `try`, so a failure on one skips the ones after it.
            // Failures are only logged and never reach the caller.
            if (compileFile.exists()) {
                FileUtils.forceDelete(compileFile);
            }
            File sourceZipFile = new File(sourceZipPath);
            if (sourceZipFile.exists()) {
                FileUtils.forceDelete(sourceZipFile);
            }
            File binZipFile = new File(binZipPath);
            if (binZipFile.exists()) {
                FileUtils.forceDelete(binZipFile);
            }
        } catch (Exception e) {
            logger.error("Failed to delete compilation folder", e);
        }
    }

    /**
     * 上传项目
     *
     * @param config 附加配置，写入 bin 文件夹中的 config 文件
     * @return {@link OperateStatus}
     */
    public OperateStatus upload(String config) {
        // Builds two archives and sends them with `HttpRequestUtil`. One is a source zip of the
        // whole project. The other is a `bin` zip holding `project`, `config`, `uiInfo`, a `ui`
        // folder and a zipped `uibase`.
        WebSession session = SessionUtil.getSession();
        String projectPath = session.getProjectPath();

        File projectDirectory = new File(projectPath);
        // This lookup sits outside the `try`, so a missing project folder or `.ea` file raises
        // `CoreException` to the caller instead of returning `defaultFailure`.
        File eaFile = getProjectEAFile(projectDirectory);

        // The project name comes from the `.ea` file's base name. For `Demo.ea` the source zip is
        // `<projectPath>/Demo.zip` and the bin zip path is `<projectPath>/bin.zip`.
        String projectName = FilenameUtils.getBaseName(eaFile.getName());

        // 前端编译文件夹
        File binDirectory = new File(projectDirectory, "bin");


        // 项目源文件压缩路径
        String sourceZipPath = projectPath + File.separator + projectName + ".zip";
        // bin 压缩包路径
        String binZipPath = binDirectory + ".zip";

        // Clears leftovers of an earlier upload before anything is built, so old archives are
        // neither zipped nor sent.
        deleteUploadTempFiles(binDirectory, sourceZipPath, binZipPath);
        try {
            // Deletion in the cleanup helper may have failed silently. Here a leftover `bin`
            // folder that can't be removed throws inside the `try` and the upload fails.
            if (binDirectory.exists()) {
                FileUtils.forceDelete(binDirectory);
            }
            // 生成项目源文件压缩包
            sourceZipPath = ZipUtil.zip(projectName, projectPath, projectPath, null);
            // The `bin` folder is created only after the source archive exists, so the source zip
            // never contains it. `sourceZipPath` now holds the path `ZipUtil` returned, which the
            // `finally` block deletes.
            binDirectory.mkdirs();
            // The editor's descriptor is mapped onto the separate `info.project.ProjectInfo` type
            // that goes into `bin/project`.
            ProjectInfo sourceProjectInfo = FileUtil.getData(ProjectInfo.class, eaFile.getPath());
            com.jf.serialscreen.info.project.ProjectInfo projectInfo =
                    BeanMapper.map(sourceProjectInfo, com.jf.serialscreen.info.project.ProjectInfo.class);
            // A descriptor without a device throws here. The exception is caught below and the
            // call returns `defaultFailure`.
            Device device = sourceProjectInfo.getDevice();
            String deviceCode = device.getCode();
            projectInfo.setDeviceCode(deviceCode);
            // Each upload gets a fresh version string made of the current epoch milliseconds.
            projectInfo.setVersion(Long.toString(System.currentTimeMillis()));

            // 生成 project 文件
            FileUtils.write(
                    new File(binDirectory, "project"),
                    JSONObject.toJSONString(projectInfo),
                    StandardCharsets.UTF_8
            );

            // 生成 config 文件
            FileUtils.write(
                    new File(binDirectory, "config"),
                    StringUtils.isNotBlank(config) ? config : "{}",
                    StandardCharsets.UTF_8
            );

            // 生成 ui 文件夹
            File uiDirectory = new File(binDirectory, "ui");
            // Holds the UI properties file and `SUIServer.umd.js` that the next two steps write.
            uiDirectory.mkdirs();

            // The returned properties JSON text is what `saveImagesAndSui` scans to decide which
            // images to pack.
            String propertiesStr = saveUIProperties(session, projectPath, binDirectory, uiDirectory, device);

            // The properties JSON read by `saveUIProperties` decides here which project images go
            // into the package.
            saveImagesAndSui(projectDirectory, binDirectory, uiDirectory, propertiesStr);

            // 生成 bin 文件夹压缩包
            binZipPath = ZipUtil.zip(binDirectory.getPath(), null);

            // 上传项目
            return HttpRequestUtil.uploadProjectInfo(binZipPath, sourceZipPath, sourceProjectInfo);

        } catch (Exception e) {
            // Any failure in building or sending is logged and turned into `defaultFailure` after
            // the cleanup runs.
            logger.error("Upload project failed", e);
        } finally {
            // Runs on success too, after the upload result is computed. The temporary `bin` folder
            // and both zips never outlive the call.
            deleteUploadTempFiles(binDirectory, sourceZipPath, binZipPath);
        }
        return OperateStatus.defaultFailure();
    }


    /**
     * Takes the first entry whose name ends in `.ea`. `listFiles` order isn't specified, so which
     * file wins among several is not defined. Each of the three failure cases throws the same
     * `CoreException` with code `-1`.
     */
    private File getProjectEAFile(File projectFile) {
        if (!projectFile.exists()) {
            throw new CoreException(-1, Language.getInstance().ProjectFileNotExist);
        }
        File[] projectFiles = projectFile.listFiles();
        if (projectFiles == null) {
            throw new CoreException(-1, Language.getInstance().ProjectFileNotExist);
        }
        Optional<File> optionalEAFile = Arrays.stream(projectFiles).filter(file -> file.getName().endsWith(".ea")).findFirst();
        if (optionalEAFile.isEmpty()) {
            throw new CoreException(-1, Language.getInstance().ProjectFileNotExist);
        }
        return optionalEAFile.get();
    }

    /**
     * Writes `bin/ui/<propertiesId>` as `{"info": device plus homePage, "properties": ...}` and
     * `bin/uiInfo` as a one-element array, then returns the raw properties text.
     */
    private String saveUIProperties(WebSession session, String projectPath, File binDirectory, File uiDirectory, Device device) throws Exception {
        // 获取烧录首页
        JSONObject pageJson = FileUtil.getData(
                JSONObject.class,
                projectPath + File.separator + FilePath.INTERFACE_INFO_PATH
        );
        // Picks the id of the first entry in the `Page` array whose `homePage` is true. If the
        // array is missing or no entry matches, an empty object is used and the id is `null`.
        String homePageId = Optional.of(pageJson)
                .filter(p -> p.containsKey(EnumConstant.PageType.Page.name()))
                .map(p -> p.getJSONArray(EnumConstant.PageType.Page.name()))
                .orElse(new JSONArray())
                .stream()
                .map(p -> (JSONObject) p)
                .filter(p -> p.getBooleanValue("homePage"))
                .findFirst()
                .orElse(new JSONObject())
                .getString("id");


        // 读取界面属性
        String propertiesId = (String) session.getAttribute(session.getId());
        // The properties id comes from the session attribute set in `getProjectData`. `"{}"` is
        // passed as the fallback content.
        String propertiesStr = FileUtil.readToString(new File(projectPath + File.separator + "ui" + File.separator + propertiesId), "{}");
        // 写入到 ui 文件夹中

        JSONObject infoJson = JSONObject.parseObject(JSONObject.toJSONString(device));
        // The device is serialised to a JSON object and then extended with the home page id, so
        // the device's own fields and `homePage` sit side by side.
        infoJson.put("homePage", homePageId);
        // `Map.of` gives an immutable map and throws on `null` values, so both parts must be
        // non-null here.
        Map<String, Object> userInterface = Map.of("info", infoJson, "properties", JSONObject.parseObject(propertiesStr));
        FileUtils.write(
                new File(uiDirectory, propertiesId),
                JSONObject.toJSONString(userInterface),
                StandardCharsets.UTF_8
        );

        // 生成 uiInfo 文件并写入到 bin 文件夹中
        JSONObject pageInfo = FileUtil.getData(
                JSONObject.class,
                FileUtil.toFullPath(session, FilePath.INTERFACE_INFO_PATH)
        );
        // `uiInfo` holds a list with exactly one element, the `UIInfo` object from the interface
        // info file.
        FileUtils.write(
                new File(binDirectory, "uiInfo"),
                JSONObject.toJSONString(List.of(pageInfo.getJSONObject("UIInfo"))),
                StandardCharsets.UTF_8
        );
        return propertiesStr;
    }


    /**
     * Builds `bin/uibase` with the referenced images and the three `sui` folders. It also copies
     * `SUIServer.umd.js` from `sui-server` into `ui`, then zips `uibase` with `ZipUtil` and
     * deletes the folder, so only the archive remains.
     */
    private void saveImagesAndSui(File projectDirectory, File binDirectory, File uiDirectory, String propertiesStr) throws IOException {
        // 在 bin 文件夹生成 uibase 文件夹
        File uiBaseDirectory = new File(binDirectory, "uibase");
        uiBaseDirectory.mkdirs();
        // 复制图片文件数据
        File imageDirectory = new File(uiBaseDirectory, "images");
        imageDirectory.mkdirs();
        File sourceImageDirectory = new File(projectDirectory, "ui" + File.separator + "images");
        String jarPath = getJarPath();
        String html = "html";

        File[] sourceImageFiles;
        // `listFiles` returns `null` when the path can't be listed. The assignment inside the
        // condition skips image copying in that case as well as when the folder is absent.
        if (sourceImageDirectory.exists() && (sourceImageFiles = sourceImageDirectory.listFiles()) != null) {
            // `findValues("image")` collects every field named `image` at any depth. For
            // `{"a":{"image":"x.png"},"b":{"image":""}}` the list becomes `["x.png"]`, because
            // blank names are dropped.
            JsonNode properties = JacksonSingleton.toTree(propertiesStr);

            // 获取所有图片名称
            List<String> imageNames = properties.findValues("image").stream()
                    .map(j -> j.asText(""))
                    .filter(StringUtils::isNotBlank)
                    .collect(Collectors.toList());
            for (File sourceImageFile : sourceImageFiles) {
                String imageName = sourceImageFile.getName();
                // Only images named somewhere in the properties are packed. Other files in
                // `ui/images` stay out of the upload.
                if (imageNames.contains(imageName)) {
                    FileUtils.copyFileToDirectory(sourceImageFile, imageDirectory);
                }
            }
        }


        // 生成 sui 文件夹
        File suiDirectory = new File(uiBaseDirectory, "sui");
        String suiPath = suiDirectory.getPath();
        suiDirectory.mkdirs();

        // 复制 sui 文件夹
        List<String> suiFolders = List.of("sui-global", "sui-runtime", "sui-server");
        // Uses the same jar-or-classpath choice as `copyThemes`. Each folder lands at
        // `uibase/sui/<name>` either way.
        if (jarPath.endsWith(".jar")) {
            // Each `JarObject` pairs the entry segments `html/<sui>` with its target folder.
            List<JarUtils.JarObject> collect = suiFolders.stream().map(
                    sui -> new JarUtils.JarObject(new String[]{html, sui}, suiPath + File.separator + sui)
            ).collect(Collectors.toList());

            JarUtils.copyFilesFromJar(jarPath, collect);
        } else {
            suiFolders.forEach(sui -> {
                try {
                    FileUtils.copyDirectoryToDirectory(
                            ResourceUtils.getFile("classpath:" + html + File.separator + sui),
                            suiDirectory
                    );
                } catch (IOException e) {
                    // A lambda in `forEach` can't throw a checked `IOException`, so it is wrapped.
                    // The `RuntimeException` leaves this method and is caught by `upload`.
                    throw new RuntimeException(e);
                }
            });
        }

        // 复制 SUIServer.umd.js
        FileUtils.copyFile(
                new File(suiDirectory, "sui-server" + File.separator + "SUIServer.umd.js"),
                new File(uiDirectory, "SUIServer.umd.js")
        );

        // 生成 uibase 压缩包
        ZipUtil.zip(uiBaseDirectory.getPath(), null);

        // 删除 uibase 文件夹
        FileUtils.forceDelete(uiBaseDirectory);
    }

    /**
     * Returns a UUID name not yet used by any entry of `parent`, drawing again on each clash. An
     * empty or unlistable parent returns the first UUID unchecked.
     */
    private String getTempDirectory(String parent) {
        File parentDirectoryFile = new File(parent);
        File[] files = parentDirectoryFile.listFiles();
        String tempDirectory = UUIDUtil.getUUID();
        if (files != null && files.length != 0) {
            List<String> names = Arrays.stream(files).map(File::getName).collect(Collectors.toList());
            while (names.contains(tempDirectory)) {
                tempDirectory = UUIDUtil.getUUID();
            }
            return tempDirectory;
        }

        return tempDirectory;
    }

    /**
     * Finds a free folder name by adding a counter. If `Demo` is an existing folder it tries
     * `Demo(1)`, then `Demo(2)`, and so on. A regular file named `Demo` doesn't count as taken.
     */
    private String getTargetDirectory(String parent, String targetName) {
        File file;
        int index = 1;
        String name = targetName;
        while ((file = new File(parent + File.separator + name)).exists() && file.isDirectory()
        ) {
            name = targetName + "(" + index++ + ")";
        }
        return name;
    }

    /**
     * 下载工程
     *
     * @param ip       ip 地址
     * @param password 工程密码
     * @param path     项目路径
     * @param autoOpen 是否自动打开
     * @return {@link OperateStatus}
     */
    public OperateStatus download(String ip, String password, String path, boolean autoOpen) {
        // Rejects an auto-open download before any file work when the facade reports that no more
        // projects can be open.
        if (autoOpen && ProjectFacade.function().isProjectFull()) {
            return OperateStatus.failure(Language.getInstance().DownloadProjectFull);
        }
        // The download goes into a uniquely named scratch folder under `path`, so it can't
        // overwrite an existing project folder.
        File tempDirectory = new File(path + File.separator + getTempDirectory(path));
        if (!tempDirectory.exists()) {
            tempDirectory.mkdirs();
        }

        try {
            // Status `0` means success, with the downloaded archive `File` in the status data.
            OperateStatus status = HttpRequestUtil.downloadProjectSource(ip, password, tempDirectory);
            if (0 == status.getStatus()) {
                File file = (File) status.getData();

                String fullName = file.getName();
                // The archive name minus its extension is the project name, so `Demo.zip` gives
                // `Demo`.
                String fileName = fullName.substring(0, fullName.lastIndexOf('.'));
                String targetDirectory = getTargetDirectory(path, fileName);
                // On a name clash the archive is unzipped inside the scratch folder and its `Demo`
                // folder is moved to `Demo(1)`. This expects the archive to hold a top-level
                // folder named like the file. Without a clash it is unzipped straight into `path`.
                if (!targetDirectory.equals(fileName)) {
                    String unzipDirectory = file.getParent();
                    ZipUtil.unzip(file.getPath(), unzipDirectory, null);
                    File srcDir = new File(unzipDirectory + File.separator + fileName);
                    File destDir = new File(path + File.separator + targetDirectory);
                    FileUtils.moveDirectory(srcDir, destDir);
                } else {
                    ZipUtil.unzip(file.getPath(), path, null);
                }

                // Sets both the creation and the modified time to now, so the downloaded project
                // shows as new rather than keeping the times stored in the archive.
                Path filePath = Paths.get(path + File.separator + targetDirectory);
                FileTime fileTime = FileTime.from(Timestamp.valueOf(
                        LocalDateTime.now()
                ).toInstant());

                Files.setAttribute(filePath, "basic:creationTime", fileTime);
                Files.setLastModifiedTime(filePath, fileTime);

                // The descriptor keeps the archive's name even when the folder was renamed. For
                // the clash case this is `<path>/Demo(1)/Demo.ea`.
                String eaFilePath = path + File.separator + targetDirectory + File.separator + fileName + ".ea";

                ProjectInfo projectInfo = FileUtil.getData(ProjectInfo.class, eaFilePath);
                // The stored path is reset to the folder the project was downloaded into.
                projectInfo.setPath(path);
                FileUtil.saveFile(eaFilePath, JSONObject.toJSONString(projectInfo));
                if (!autoOpen) {
                    return status;
                } else {
                    // 打开，仅在打开失败时返回打开结果
                    OperateStatus openStatus = ProjectFacade.function().download(eaFilePath);
                    // An open failure (`-1`) is returned in place of the download result. Any
                    // other open result is hidden behind the successful download status.
                    return -1 == openStatus.getStatus() ? openStatus : status;
                }

            }
            return status;
        } catch (Exception e) {
            // Only the message is logged, not the exception, and the call falls through to
            // `defaultFailure`.
            logger.error(Language.getInstance().DownloadError);
        } finally {
            try {
                // The scratch folder, together with the downloaded archive, is removed on every
                // exit, including the early successful returns.
                if (tempDirectory.exists()) {
                    FileUtils.forceDelete(tempDirectory);
                }
            } catch (Exception e) {
                logger.error("Error delete download temp directory", e);
            }
        }
        return OperateStatus.defaultFailure();
    }

    /**
     * 复制图片
     *
     * @param targetSession 目标项目会话
     * @param imageNames    需要复制的图片名称
     * @return {@link Map}<{@link String}, {@link String}> 发生冲突时，需要重置的名称
     */
    public Map<String, String> copyImages(String targetSession, List<String> imageNames) {
        // Maps each original image name to the new name it was copied under, filled only when a
        // same-named image with different content already exists.
        Map<String, String> resetImages = new HashMap<>();
        try {
            // The session id is switched to `targetSession` only to read that project's path,
            // which is the source of the copies, and is then switched back. Images flow from that
            // project into the current one.
            String currentSession = SessionUtil.getSession().getId();
            SessionUtil.setSessionId(targetSession);
            String path = SessionUtil.getSession().getProjectPath();

            Map<String, File> projectImages = new HashMap<>();
            String imageRPath = "ui" + File.separator + "images";
            File sourceImageDirectory = new File(path, imageRPath);

            sourceImageDirectory.mkdirs();
            File[] sourceImageDirectoryList = sourceImageDirectory.listFiles();
            if (sourceImageDirectoryList != null) {
                // Indexes the source project's images by file name, so requested names are found
                // without scanning again.
                Arrays.asList(sourceImageDirectoryList).forEach(imageFile -> projectImages.put(imageFile.getName(), imageFile));
            }

            SessionUtil.setSessionId(currentSession);

            String projectPath = SessionUtil.getSession().getProjectPath();

            File imageDirectory = new File(projectPath, imageRPath);
            imageDirectory.mkdirs();
            // Becomes `/ui/images/` with platform separators, ready to join a project path and a
            // file name.
            imageRPath = File.separator + imageRPath + File.separator;
            File[] imageDirectoryList = imageDirectory.listFiles();
            // The current project's image names, grown as copies are made, so later renames in the
            // same call see the earlier ones.
            List<String> projectImageNames = Arrays.stream(imageDirectoryList == null ? new File[0] : imageDirectoryList).map(File::getName).collect(Collectors.toList());
            for (String imageName : imageNames) {
                // Requested names that the source project doesn't have are skipped without a
                // record.
                if (projectImages.containsKey(imageName)) {
                    String targetPath = projectPath + imageRPath + imageName;
                    if (new File(targetPath).exists()) {
                        String sourcePath = path + imageRPath + imageName;
                        String sourceMd5 = MD5Util.md5HashCode(sourcePath);
                        String targetMd5 = MD5Util.md5HashCode(targetPath);
                        // Identical MD5 hashes mean the same image is already present, so nothing
                        // is copied and no rename is reported.
                        if (sourceMd5.equals(targetMd5)) {
                            continue;
                        } else {
                            // Splits the name at its last dot: `logo.png` gives base `logo` and
                            // suffix `.png`. A name without a dot gets an empty suffix.
                            int suffixIndex = imageName.lastIndexOf(".");
                            suffixIndex = suffixIndex < 0 ? imageName.length() : suffixIndex;
                            String suffix = imageName.substring(suffixIndex);
                            String newImageName = FileUtil.createName(projectImageNames, imageName.substring(0, suffixIndex), suffix);
                            FileUtils.copyFile(
                                    new File(sourcePath),
                                    new File(projectPath + imageRPath + newImageName)
                            );
                            // Records the new name, so a later clash in this call can't be given
                            // the same one.
                            projectImageNames.add(newImageName);
                            resetImages.put(imageName, newImageName);
                            continue;
                        }
                    } else {
                        File projectImageFile = projectImages.get(imageName);
                        // No file of that name exists in the current project, so it is copied
                        // under its own name.
                        FileUtils.copyFileToDirectory(projectImageFile, imageDirectory);
                        projectImageNames.add(imageName);
                    }
                }
            }


        } catch (Exception e) {
            // Errors are logged and the renames gathered so far are still returned.
            logger.error("Error copying images across projects", e);
        }
        return resetImages;
    }

    /**
     * 将当前项目另存为指定路径下的新项目
     *
     * @param name 名称
     * @param path 路径
     * @throws Exception 异常
     */
    public void saveAs(String name, String path) throws Exception {
        // Copies the whole project folder to `<path>/<name>`, then renames the copied descriptor
        // and rewrites its name and path.
        WebSession session = SessionUtil.getSession();
        String oldPath = session.getProjectPath();
        String projectName = session.getProjectName();
        String newPath = path + File.separator + name;
        FileUtils.copyDirectory(new File(oldPath), new File(newPath));
        // `File.renameTo` reports failure by returning false, not by throwing. The descriptor is
        // edited only when the rename worked, and the copied folder stays either way.
        if (renameEa(newPath, projectName, name)) {
            editEa(newPath, name, path);
        }
    }

    /**
     * 重命名
     *
     * @param newProjectPath 新项目路径
     * @param oldName        旧名字
     * @param newName        新名字
     * @return boolean
     */
    private boolean renameEa(String newProjectPath, String oldName, String newName) {
        // The rename stays inside the copied folder. With copy folder `/w/Copy`, session file
        // `Demo.ea` and name `Copy`, `/w/Copy/Demo.ea` becomes `/w/Copy/Copy.ea`.
        String oldEaPath = newProjectPath + "/" + oldName;
        File from = new File(oldEaPath);
        String eaDirectory = oldEaPath.substring(0, oldEaPath.lastIndexOf("/"));
        String newPath = eaDirectory + "/" + newName + ".ea";
        return from.renameTo(new File(newPath));
    }

    /**
     * Rewrites the renamed descriptor so its name is the new project name and its path is the
     * parent folder chosen for the copy.
     */
    private void editEa(String newProjectPath, String name, String path) throws Exception {
        String eaPath = newProjectPath + File.separator + name + ".ea";
        ProjectInfo projectInfo = FileUtil.getData(ProjectInfo.class, eaPath);
        projectInfo.setName(name);
        projectInfo.setPath(path);
        FileUtil.saveFile(eaPath, JSON.toJSONString(projectInfo));
    }
}
