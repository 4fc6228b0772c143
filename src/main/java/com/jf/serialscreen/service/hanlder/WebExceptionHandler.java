/*
 * Turns every exception thrown by a web handler into a CoreException with code -1, after logging
 * it once. Bean validation failures (BindException) get special handling: each field error's
 * message key is translated through the current Language bundle, and the results are joined with
 * CRLF into one message. Every path ends in a throw, so the method never writes a response body
 * itself.
 */
package com.jf.serialscreen.service.hanlder;

import com.jf.serialscreen.core.exception.CoreException;
import com.jf.serialscreen.service.lang.Language;

import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 全局异常处理
 */
@ControllerAdvice
public class WebExceptionHandler {

    /** 日志 */
    private static final Logger logger = LoggerFactory.getLogger(WebExceptionHandler.class);

    @ResponseBody
    @ExceptionHandler({ Throwable.class })
    public void handle(Throwable e) throws Throwable {
        logger.error("Exception", e);
        // A message key such as "{IPBlank}" from a @NotNull annotation has its braces stripped by
        // Language.getMessage and is looked up as the field IPBlank. Two failing fields give
        // "msg1\r\nmsg2".
        if (e instanceof BindException) {
            Language language = Language.getInstance();
            if (language != null) {
                BindException bindException = (BindException) e;
                String message = bindException.getBindingResult().getAllErrors().stream()
                        .map(error -> language.getMessage(error.getDefaultMessage()))
                        .collect(Collectors.joining("\r\n"));
                throw new CoreException(-1, message);
            }
        }
        // Any other non-CoreException is wrapped with its own message. A BindException reaches
        // here only when no Language was obtained, and then keeps Spring's untranslated message.
        if (!(e instanceof CoreException)) {
            throw new CoreException(-1, e.getMessage());
        }
        // A CoreException is rethrown unchanged, so its own code and message are kept.
        throw e;
    }

}
