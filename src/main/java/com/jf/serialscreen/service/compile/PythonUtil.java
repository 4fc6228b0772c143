/*
 * Validates Python expressions and function bodies through the Jep embedded interpreter, and init
 * must run before any check. Placeholders written as <{n}> or <{*}> are replaced with a sample
 * number or string before evaluation. The public expression methods run the private check on a new
 * thread and wait up to three seconds on a latch. The worker records an OperateStatus in an
 * AtomicReference, and the caller throws a CoreException for any non-zero status. The reference
 * starts as a failure, so a worker that has not finished in time leaves that failure in place.
 */
package com.jf.serialscreen.service.compile;

import com.jf.serialscreen.core.exception.CoreException;
import com.jf.serialscreen.core.status.OperateStatus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jep.JepConfig;
import jep.MainInterpreter;
import jep.PyConfig;
import jep.SharedInterpreter;

import org.apache.commons.lang3.StringUtils;

public class PythonUtil {

    /**
     * Sets the Python home on the main interpreter's init parameters and installs a default
     * JepConfig for shared interpreters; Jep reads both when its main interpreter starts, so this
     * must come first.
     */
    public static void init(String pythonPath) {
        PyConfig pyConfig = new PyConfig();
        pyConfig.setPythonHome(pythonPath);
        MainInterpreter.setInitParams(pyConfig);
        JepConfig config = new JepConfig();
        SharedInterpreter.setConfig(config);
    }

    public static void compileBoolExpression(int type, String expression) {
        CountDownLatch latch = new CountDownLatch(1);
        // Starts as a failure so the check counts as failed unless the worker records success.
        AtomicReference<OperateStatus> data = new AtomicReference<>(OperateStatus.failure("unknown error"));
        new Thread(() -> {
            try {
                boolean result = checkBoolExpression(type, expression);
                // A valid but non-boolean expression is stored as status 1 with an empty message,
                // so the caller still throws, with an empty message.
                data.set(new OperateStatus(result ? 0 : 1, ""));
            } catch (Exception e) {
                data.set(OperateStatus.failure(e.getMessage()));
            } finally {
                latch.countDown();
            }
        }).start();
        try {
            if (!latch.await(3, TimeUnit.SECONDS)) {
            }
        } catch (Exception e) {

        }
        if (data.get().getStatus() != 0) {
            throw new CoreException(data.get().getMsg());
        }
    }

    /**
     * @param type 变量类型 0-数字类型，1-字符串类型
     */
    private static boolean checkBoolExpression(int type, String expression) {
        // The expression must not be blank.
        if (StringUtils.isBlank(expression)) {
            throw new CoreException("expression cannot be empty");
        }
        if (type == 0) {
            // Example: with type 0, "<{0}> > <{*}>" becomes "1 > 1"; any other type gives "'str' >
            // 'str'".
            expression = expression.replaceAll("<\\{(\\d+|\\*)\\}>", "1");
        } else {
            expression = expression.replaceAll("<\\{(\\d+|\\*)\\}>", "'str'");
        }
        System.out.println(expression);
        // The isinstance result is stored in a Python variable named result, which is then read
        // back as a Java Boolean.
        String template = "result = isinstance(" + expression + ",bool)";
        // Each check opens its own interpreter, and try-with-resources closes it when the check
        // ends.
        try (SharedInterpreter jep = new SharedInterpreter()) {
            jep.eval(template);
            return jep.getValue("result", Boolean.class);
        }
    }

    public static void compileOperateExpression(int type, String expression) {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<OperateStatus> data = new AtomicReference<>(OperateStatus.failure("unknown error"));
        new Thread(() -> {
            try {
                // checkOperateExpression either returns true or throws, so any successful
                // evaluation is recorded as status 0.
                boolean result = checkOperateExpression(type, expression);
                data.set(new OperateStatus(result ? 0 : 1, ""));
            } catch (Exception e) {
                data.set(OperateStatus.failure(e.getMessage()));
            } finally {
                latch.countDown();
            }
        }).start();
        try {
            if (!latch.await(3, TimeUnit.SECONDS)) {
            }
        } catch (Exception e) {

        }
        if (data.get().getStatus() != 0) {
            throw new CoreException(data.get().getMsg());
        }
    }

    /**
     * @param type 变量类型：0-数字类型，1-字符串类型
     */
    private static boolean checkOperateExpression(int type, String expression) {
        if (StringUtils.isBlank(expression)) {
            throw new CoreException("expression cannot be empty");
        }
        if (type == 0) {
            expression = expression.replaceAll("<\\{(\\d+|\\*)\\}>", "1");
        } else {
            expression = expression.replaceAll("<\\{(\\d+|\\*)\\}>", "'str'");
        }
        System.out.println(expression);
        // getValue evaluates the expression and converts its result; any Python error is rethrown
        // as CoreException with the same message.
        try (SharedInterpreter jep = new SharedInterpreter()) {
            System.out.println(jep.getValue(expression));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            throw new CoreException(e.getMessage());
        }
    }

    /**
     * Blank content returns at once. Otherwise params become the signature, e.g. "a", "b" give
     * "def func(a,b):". The content follows on the next line unchanged, so it must already be
     * indented as a body. This runs on the calling thread with no time limit.
     */
    public static void compileFunction(String content, String... params) {
        if (StringUtils.isBlank(content)) {
            return;
        }
        String paramStr = String.join(",", params);
        content = "def func(" + paramStr + "):\n" + content;
        System.out.println(content);
        try (SharedInterpreter jep = new SharedInterpreter()) {
            jep.eval(content);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CoreException(e.getMessage());
        }
    }
}
