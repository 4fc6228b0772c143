/*
 * Tests PythonUtil's compile checks against a real Python runtime whose home directory comes from
 * the python.home system property. Placeholders such as <{0}> stand for inputs. Valid bool,
 * operate and function bodies must pass, while bad syntax must raise a CoreException whose message
 * names SyntaxError.
 */
package com.jf.serialscreen.service.compile;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.jf.serialscreen.core.exception.CoreException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * 在真实的 CPython（jep）上检查 Python 表达式，python.home 由 surefire 传入
 */
@ExtendWith(OutputCaptureExtension.class)
class PythonUtilTest {

    @BeforeAll
    static void startPython() {
        // Initialized once for the whole class; if python.home is not set, init receives null.
        PythonUtil.init(System.getProperty("python.home"));
        // 第一个解释器启动较慢，先于限时三秒的检查启动
        PythonUtil.compileFunction("    pass");
    }

    @Test
    void boolExpressionIsCheckedOnCPython() {
        assertThatCode(() -> PythonUtil.compileBoolExpression(0, "<{0}> == 1 and <{1}> > 0")).doesNotThrowAnyException();
        // Placeholder numbers need not be consecutive: <{12}> is accepted beside <{0}>.
        assertThatCode(() -> PythonUtil.compileBoolExpression(1, "<{0}> == 'on' or <{12}> == 'off'")).doesNotThrowAnyException();
        // This expression is valid syntax yet not a comparison, and the bool check still refuses
        // it.
        assertThatThrownBy(() -> PythonUtil.compileBoolExpression(0, "<{0}> + 1")).isInstanceOf(CoreException.class);
        assertThatThrownBy(() -> PythonUtil.compileBoolExpression(0, "<{0}> == = 1"))
                .isInstanceOf(CoreException.class).hasMessageContaining("SyntaxError");
    }

    @Test
    void operateExpressionWithBadSyntaxIsRefused() {
        assertThatCode(() -> PythonUtil.compileOperateExpression(1, "<{0}> * 2")).doesNotThrowAnyException();
        // An empty expression is refused as well.
        assertThatThrownBy(() -> PythonUtil.compileOperateExpression(0, "")).isInstanceOf(CoreException.class);
        assertThatThrownBy(() -> PythonUtil.compileOperateExpression(0, "<{0}> * * 2"))
                .isInstanceOf(CoreException.class).hasMessageContaining("SyntaxError");
    }

    @Test
    void functionBodyIsCompiled(CapturedOutput output) {
        PythonUtil.compileFunction("    return a + b", "a", "b");
        // Relies on captured standard output showing the generated def func(a,b): header and no
        // JepException text.
        assertThat(output).contains("def func(a,b):").doesNotContain("JepException");

        assertThatThrownBy(() -> PythonUtil.compileFunction("    return (a +", "a"))
                .isInstanceOf(CoreException.class).hasMessageContaining("SyntaxError");
    }
}
