/*
 * Loads the core message strings from the classpath file /lang/Core_<lang>.properties, read as
 * UTF-8, and caches one Language per language code, so each file is read at most once per JVM and
 * later calls return the same object.
 */
package com.jf.serialscreen.core.lang;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 核心语言包
 */
public class Language {

    /**
     * Keyed by language code; a plain HashMap, so it is reached only through the synchronized
     * getInstance.
     */
    private static final Map<String, Language> languageMap = new HashMap<>();

    public String OperationSussess;

    public static synchronized Language getInstance() {
        return languageMap.computeIfAbsent(LanguageUtil.getLanguage(), lang -> {
            Language language = new Language();
            Properties properties = new Properties();
            try (InputStream in = Language.class.getResourceAsStream("/lang/Core_" + lang + ".properties")) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            language.OperationSussess = properties.getProperty("OperationSussess");
            return language;
        });
    }
}
