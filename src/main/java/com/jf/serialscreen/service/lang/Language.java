/*
 * Holds localised UI and error messages, with one cached instance per language code. getInstance
 * loads the classpath file /lang/Screen_<lang>.properties and copies each property whose key
 * equals a public field name into that field by reflection. getMessage resolves a key back to the
 * field reflectively, accepting an optional "{...}" wrapper. This is how WebExceptionHandler
 * translates validation messages. Adding a message means adding both a public String field and a
 * properties entry with exactly the same name.
 */
package com.jf.serialscreen.service.lang;

import com.jf.serialscreen.core.lang.LanguageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 语言包
 */

public class Language {
    private static Logger logger = LoggerFactory.getLogger(Language.class);
    /** 全局信息 */
    private static Map<String, Language> languageMap = new HashMap<>();

    /**
     * Each public field name doubles as a properties key. A field with no matching entry stays
     * null.
     */
    public String ProjectFileNotExist;
    public String LocaleMessageError;
    public String NameNotEmpty;
    public String NameTooLong;
    public String ProjectPathBlank;
    public String IPBlank;
    public String HttpNotFindProject;
    public String SourceNullFile;
    public String UploadedPackageSuccess;
    public String Network;
    public String UploadedPackageFailed;
    public String UnsupportedFeature;
    public String BadRequest;
    public String AccountNotBound;
    public String DeviceNotBound;
    public String DeviceOffline;
    public String NetworkCode;
    public String CancelledDownloadProjectSource;
    public String NoDownloadProjectSource;
    public String DownloadProjectSourceFailed;
    public String DownloadNetworkUnreachable;
    public String DownloadProjectFull;
    public String ConnectionReset;
    public String NoAccess;
    public String FileError;
    public String FileExists;
    public String FileInFile;
    public String AuthDayLimit;
    public String DownloadError;
    public String FilePathExist;
    public String SyntaxError;
    public String UserInterface;

    /**
     * Synchronized because languageMap is a plain HashMap shared by all callers.
     */
    public static synchronized Language getInstance() {
        String lang = LanguageUtil.getLanguage();
        // A blank or null language falls back to "en", which loads /lang/Screen_en.properties.
        if (StringUtils.isBlank(lang)) {
            lang = "en";
        }
        if (languageMap.containsKey(lang)) {
            return languageMap.get(lang);
        } else {
            Language language = new Language();
            Properties properties = new Properties();
            InputStream in = Language.class.getResourceAsStream("/lang/Screen_" + lang + ".properties");
            try {
                // An explicit UTF-8 reader is used because Properties.load with a raw InputStream
                // decodes as ISO-8859-1.
                InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                properties.load(reader);
                reader.close();
                // getFields returns only public fields, so non-public members can never be filled
                // from the file.
                Field[] fields = Language.class.getFields();
                for (Field field : fields) {
                    String name = field.getName();
                    if (properties.containsKey(name)) {
                        field.set(language, properties.getProperty(name));
                    }
                }
                // The instance is cached only after a successful load. On IOException or
                // IllegalAccessException the error is logged and the partly filled instance is
                // returned uncached, so the next call tries again.
                languageMap.put(lang, language);
            } catch (IOException | IllegalAccessException e) {
                logger.error("Loading languages failed", e);
            }
            return language;
        }
    }

    /**
     * Example: "{IPBlank}" becomes "IPBlank" and returns that field's text. A plain "IPBlank"
     * works the same way.
     */
    public String getMessage(String key) {
        try {
            if (key.startsWith("{") && key.endsWith("}")) {
                key = key.substring(1, key.length() - 1);
            }
            Field field = getClass().getField(key);
            return (String) field.get(this);
        } catch (Exception e) {
            // Any failure, such as a null key or a name with no public field, yields
            // LocaleMessageError. That value is itself null if the bundle lacks that entry.
            return LocaleMessageError;
        }
    }

}
