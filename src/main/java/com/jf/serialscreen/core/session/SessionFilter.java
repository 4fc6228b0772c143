/*
 * Runs once per request to bind the session ID to the handling thread: the sid header wins, and
 * the sid request parameter is used only when the header is missing or blank.
 */
package com.jf.serialscreen.core.session;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 从请求头或参数 sid 中取得当前请求的会话ID
 */
@Component
public class SessionFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String sid = request.getHeader("sid");
        SessionUtil.setSessionId(StringUtils.isBlank(sid) ? request.getParameter("sid") : sid);
        try {
            chain.doFilter(request, response);
        } finally {
            // Cleared in finally so a pooled thread never carries this request's ID into the next
            // one, even when the chain throws.
            SessionUtil.setSessionId(null);
        }
    }
}
