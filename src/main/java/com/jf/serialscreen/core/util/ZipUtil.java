/*
 * Wraps zip4j to pack a folder into a zip file and to extract one, turning on AES encryption only
 * when a password is given.
 */
package com.jf.serialscreen.core.util;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * 压缩与解压，密码为 null 时不加密
 */
public class ZipUtil {

    /**
     * 把文件夹压缩为 targetDir/name.zip，压缩包以该文件夹为顶层目录
     *
     * @return 压缩包路径
     */
    public static String zip(String name, String sourceDir, String targetDir, String password) throws IOException {
        File zip = new File(targetDir, name + ".zip");
        ZipParameters parameters = new ZipParameters();
        // Leaves out the archive being written, which matters when targetDir is inside the folder
        // being added.
        parameters.setExcludeFileFilter(zip::equals);
        if (password != null) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
        }
        // zip4j takes a null char array as no password; addFolder keeps the folder's own name as
        // the top-level entry, so sourceDir /a/demo gives entries under demo/.
        try (ZipFile zipFile = new ZipFile(zip, password == null ? null : password.toCharArray())) {
            zipFile.addFolder(new File(sourceDir), parameters);
        }
        return zip.getPath();
    }

    /**
     * 把文件夹压缩为同级的 sourceDir.zip
     *
     * @return 压缩包路径
     */
    public static String zip(String sourceDir, String password) throws IOException {
        File source = new File(sourceDir);
        // For example /a/demo is packed to /a/demo.zip beside the folder, with demo/ as its
        // top-level directory.
        return zip(source.getName(), sourceDir, source.getParent(), password);
    }

    public static void unzip(String zip, String targetDir, String password) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip, password == null ? null : password.toCharArray())) {
            zipFile.extractAll(targetDir);
        }
    }
}
