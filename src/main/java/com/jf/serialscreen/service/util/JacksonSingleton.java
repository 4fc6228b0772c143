/*
 * Shares one Jackson ObjectMapper, usable from several threads at once, and exposes it only for
 * parsing a JSON string into a tree; malformed input throws JsonProcessingException.
 */
package com.jf.serialscreen.service.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 共用的 Jackson ObjectMapper
 */
public class JacksonSingleton {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    public static JsonNode toTree(String json) throws JsonProcessingException {
        return objectMapper.readTree(json);
    }
}
