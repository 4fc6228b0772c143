/*
 * Validates user-written JavaScript expressions and function bodies by evaluating them in a new
 * Nashorn engine on each call. Any ScriptException is rethrown as a CoreException carrying the
 * localized syntax-error text. Both expression checks first call getRealExpression. It rebuilds
 * the expression from its constant pieces, putting a paramsN variable where each placeholder
 * stood. It also returns a script that declares those variables with dummy values, and that script
 * is evaluated before the expression.
 */
package com.jf.serialscreen.service.compile;

import com.jf.serialscreen.core.exception.CoreException;
import com.jf.serialscreen.core.lang.LanguageUtil;
import com.jf.serialscreen.service.lang.Language;

import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaScriptUtil {
    private static final Logger logger = LoggerFactory.getLogger(JavaScriptUtil.class);

    /**
     * Returns true only when the rebuilt expression evaluates to a JavaScript boolean. A
     * well-formed expression of another type returns false instead of throwing.
     */
    public static boolean checkBoolExpression(int type, List<String> constants, List<Integer> matchers) {
        try {
            // 处理参数
            String[] data = getRealExpression(type, constants, matchers);
            ScriptEngineManager manager = new ScriptEngineManager();
            ScriptEngine engine = manager.getEngineByName("nashorn");
            // The declarations must run first, or each paramsN reference in the expression would
            // fail as undefined.
            engine.eval(data[0]);
            // The parentheses make typeof apply to the whole expression, e.g. "params0 > 1"
            // becomes "typeof (params0 > 1) === 'boolean'".
            String template = "typeof (" + data[1] + ") === 'boolean'";
            logger.info("checkBoolExpression: {}", template);
            return (boolean) engine.eval(template);
        } catch (ScriptException e) {
            throw new CoreException(LanguageUtil.format(Language.getInstance().SyntaxError, new Object[]{e.getMessage()}));
        }
    }

    /**
     * 获取真实表达式脚本表达式中通配符{}当成一个字符串处理
     * @param type 值类型 1-数字类型，其他-字符串类型
     * @param constants 0号元素开始为常量
     * @param matchers 替换常量之间的匹配符{0}==1==={1}，即为0,1
     * @return 参数声明脚本与替换后的表达式
     */
    public static String[] getRealExpression(int type, List<String> constants, List<Integer> matchers) {
        // One declaration per matcher; a repeated index only redeclares the same var, which
        // JavaScript allows.
        StringBuilder paramStr = new StringBuilder();
        for (Integer matcher : matchers) {
            paramStr.append("var params").append(matcher);
            if (type == 1) {
                paramStr.append("=1;");
            } else {
                paramStr.append("='1';");
            }
        }
        // constants must hold at least one element, because get(0) throws on an empty list.
        StringBuilder realExpression = new StringBuilder(constants.get(0));
        int i = 1;
        // Trace: constants ["", "==1===", ""] with matchers [0, 1] gives "" + params0 + "==1===" +
        // params1 + "" = "params0==1===params1".
        for (; i < constants.size(); i++) {
            if (i - 1 < matchers.size()) {
                int index = matchers.get(i - 1);
                realExpression.append("params").append(index);
            }
            realExpression.append(constants.get(i));
        }
        // After the loop, i is constants.size() (1 when there is a single constant), so this
        // appends matchers that had no constant after them, e.g. constants ["a"] with matchers [0,
        // 1] gives "aparams0params1".
        for(int j = i - 1; j < matchers.size(); j++) {
            int index = matchers.get(j);
            realExpression.append("params").append(index);
        }
        return new String[]{paramStr.toString(), realExpression.toString()};
    }

    /**
     * Passes for any expression that evaluates without error; the value assigned to result is
     * never read.
     */
    public static void checkOperateExpression(int type, List<String> constants, List<Integer> matchers) {
        try {
            // 处理参数
            String[] data = getRealExpression(type, constants, matchers);
            ScriptEngineManager manager = new ScriptEngineManager();
            ScriptEngine engine = manager.getEngineByName("nashorn");
            engine.eval(data[0]);
            String template = "var result = " + data[1];
            logger.info("checkOperateExpression: {}", template);
            engine.eval(template);
        } catch (ScriptException e) {
            throw new CoreException(LanguageUtil.format(Language.getInstance().SyntaxError, new Object[]{e.getMessage()}));
        }
    }

    /**
     * Blank content is accepted without evaluation. The body is wrapped in a one-argument function
     * declaration, so evaluating it only defines func and never runs the body; only syntax errors
     * surface.
     */
    public static void checkFunction(String content) {
        if (StringUtils.isBlank(content)) {
            return;
        }
        try {
            content = "function func(params){\r\n" + content + "\r\n}";
            ScriptEngineManager manager = new ScriptEngineManager();
            ScriptEngine engine = manager.getEngineByName("nashorn");
            engine.eval(content);
        } catch (ScriptException e) {
            throw new CoreException(LanguageUtil.format(Language.getInstance().SyntaxError, new Object[]{e.getMessage()}));
        }
    }
}
