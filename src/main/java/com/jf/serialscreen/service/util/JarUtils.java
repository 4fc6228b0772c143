/*
 * Scans a jar's non-directory entries in name order to copy selected files or whole folders to
 * disk, list the file names under a folder, or read one entry as text. Each method opens the jar
 * again. Entry names are split on "/" or runs of backslashes and rejoined with the platform
 * separator, so paths given as strings must use File.separator. The sorted order decides which
 * entry wins when several map to the same target file.
 */
package com.jf.serialscreen.service.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.StreamUtils;

public class JarUtils {

    /**
     * One copy request: the entry path as segments, the target directory, and whether the path
     * names a folder whose files are all copied (the default) or a single file.
     */
    public static class JarObject {
        final String[] fileNames;
        final String target;
        final boolean directory;

        public JarObject(String[] fileNames, String target) {
            this(fileNames, target, true);
        }

        public JarObject(String[] fileNames, String target, boolean directory) {
            this.fileNames = fileNames;
            this.target = target;
            this.directory = directory;
        }

    }

    /**
     * 复制jar包中文件或目录下所有文件到指定目录
     *
     * @param jarPath
     * @throws IOException
     */
    public static void copyFilesFromJar(String jarPath, List<JarObject> jarObjects) throws IOException {
        try (JarFile jar = new JarFile(jarPath)) {
            List<JarEntry> jarEntries = jar.stream()
                    .filter(entry -> !entry.isDirectory())
                    .sorted(Comparator.comparing(ZipEntry::getName))
                    .collect(Collectors.toList());
            for (JarEntry jarEntry : jarEntries) {
                String jarName = jarEntry.getName();
                if (jarName.isEmpty()) {
                    continue;
                }
                // Splits on a slash or on one or more backslashes, so img\a/b.png gives [img, a,
                // b.png].
                String[] jarNames = jarName.split("/|\\\\+");
                // Each entry is checked against every request, so one entry can be copied to
                // several targets.
                for (JarObject jarObject : jarObjects) {
                    if (jarObject.directory) {
                        String sourceJarPathStr = StringUtils.join(jarNames, File.separator);
                        String jarObjectPathStr = StringUtils.join(jarObject.fileNames, File.separator);
                        // The trailing separator makes the prefix match whole segments: folder
                        // [img] matches img/x.png and img/sub/y.png but not img2/x.png, nor an
                        // entry named img itself.
                        if (sourceJarPathStr.startsWith(jarObjectPathStr + File.separator)) {
                            copyFile(jar, jarEntry, jarObject, jarNames);
                        }
                    } else {
                        // File mode needs every segment to be equal, case included.
                        if (Arrays.equals(jarObject.fileNames, jarNames)) {
                            copyFile(jar, jarEntry, jarObject, jarNames);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes only the last name segment into the target, which flattens subfolders: img/sub/y.png
     * lands as target/y.png. A later entry with the same name overwrites the earlier file.
     */
    private static void copyFile(JarFile jar, JarEntry jarEntry, JarObject jarObject, String[] jarNames) throws IOException {
        File directoryFile = new File(jarObject.target);
        directoryFile.mkdirs();
        File targetFile = new File(directoryFile, jarNames[jarNames.length - 1]);
        if (!targetFile.exists()) {
            targetFile.createNewFile();
        }
        try (InputStream fis = jar.getInputStream(jarEntry);
             FileOutputStream fos = new FileOutputStream(targetFile)) {
            StreamUtils.copy(fis, fos);
        }
    }

    /**
     * 获取指定目录下的文件名
     *
     * @param jarPath
     * @return
     * @throws IOException
     */
    public static List<String> getJarFileNames(String jarPath, String path) throws IOException {
        List<String> imageNames = new ArrayList<>();
        try (JarFile jar = new JarFile(jarPath)) {
            List<JarEntry> jarEntries = jar.stream()
                    .filter(entry -> !entry.isDirectory())
                    .sorted(Comparator.comparing(ZipEntry::getName))
                    .collect(Collectors.toList());
            for (JarEntry jarEntry : jarEntries) {
                String jarName = jarEntry.getName();
                if (jarName.isEmpty()) {
                    continue;
                }
                String[] jarNames = jarName.split("/|\\\\+");
                String sourceJarPathStr = StringUtils.join(jarNames, File.separator);
                // Files in nested subfolders are included but returned without their path, so a
                // name found in two subfolders appears twice. No match gives an empty list.
                if (sourceJarPathStr.startsWith(path + File.separator)) {
                    imageNames.add(sourceJarPathStr.substring(sourceJarPathStr.lastIndexOf(File.separator) + 1));
                }
            }
        }
        return imageNames;
    }

    /**
     * 读取jar包中指定文件的内容
     *
     * @param jarPath
     * @throws IOException
     */
    public static String readJarFile(String jarPath, String path) throws IOException {
        StringBuilder buffer = new StringBuilder();
        try (JarFile jar = new JarFile(jarPath)) {
            List<JarEntry> jarEntries = jar.stream()
                    .filter(entry -> !entry.isDirectory())
                    .sorted(Comparator.comparing(ZipEntry::getName))
                    .collect(Collectors.toList());
            for (JarEntry jarEntry : jarEntries) {
                String jarName = jarEntry.getName();
                if (jarName.isEmpty()) {
                    continue;
                }
                String[] jarNames = jarName.split("/|\\\\+");
                String sourceJarPathStr = StringUtils.join(jarNames, File.separator);
                // Lines are appended without separators, so an entry with "a" and "b" on two lines
                // returns "ab". An unmatched path returns an empty string.
                if (path.equals(sourceJarPathStr)) {
                    try (InputStreamReader is = new InputStreamReader(jar.getInputStream(jarEntry), StandardCharsets.UTF_8);
                         BufferedReader bs = new BufferedReader(is)) {
                        String line;
                        while ((line = bs.readLine()) != null) {
                            buffer.append(line);
                        }
                    }
                }
            }
        }
        return buffer.toString();
    }


}
