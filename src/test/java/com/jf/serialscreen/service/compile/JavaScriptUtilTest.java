/*
 * Unit tests for JavaScriptUtil's expression checks, which take a number, a list of text pieces
 * and a list of indexes. They expect true for an expression that yields a boolean and false for
 * one that does not, and a CoreException whose message starts with the syntax-error prefix when
 * the text does not parse.
 */
package com.jf.serialscreen.service.compile;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.jf.serialscreen.core.exception.CoreException;

import java.util.List;

import org.junit.jupiter.api.Test;

class JavaScriptUtilTest {

    private static final String SYNTAX_ERROR = "Syntax error: ";

    @Test
    void boolExpressionIsCheckedOnNashorn() {
        assertThat(JavaScriptUtil.checkBoolExpression(1, List.of("", " == 1 && ", " > 0"), List.of(0, 1))).isTrue();
        // A sum parses but is not a boolean, so it is reported false instead of throwing.
        assertThat(JavaScriptUtil.checkBoolExpression(1, List.of("", " + 1"), List.of(0))).isFalse();
        assertThatThrownBy(() -> JavaScriptUtil.checkBoolExpression(0, List.of("", " == = 1"), List.of(0)))
                .isInstanceOf(CoreException.class).hasMessageStartingWith(SYNTAX_ERROR);
    }

    @Test
    void operateExpressionAndFunctionWithBadSyntaxAreRefused() {
        JavaScriptUtil.checkOperateExpression(1, List.of("", " * 2"), List.of(0));
        assertThatThrownBy(() -> JavaScriptUtil.checkOperateExpression(1, List.of("", " * * 2"), List.of(0)))
                .isInstanceOf(CoreException.class).hasMessageStartingWith(SYNTAX_ERROR);

        JavaScriptUtil.checkFunction("return params + 1;");
        assertThatThrownBy(() -> JavaScriptUtil.checkFunction("return (params + 1;"))
                .isInstanceOf(CoreException.class).hasMessageStartingWith(SYNTAX_ERROR);
    }

    @Test
    void realExpressionAppendsMatchersBeyondTheConstants() {
        // As the expected strings show, pieces and params0 to params2 are interleaved, indexes
        // past the last piece are appended, and each variable is declared as 1; with 0 as the
        // first argument the value becomes the string '1'.
        assertThat(JavaScriptUtil.getRealExpression(1, List.of("", " == "), List.of(0, 1, 2)))
                .containsExactly("var params0=1;var params1=1;var params2=1;", "params0 == params1params2");
        assertThat(JavaScriptUtil.getRealExpression(0, List.of("x"), List.of(3)))
                .containsExactly("var params3='1';", "xparams3");
    }
}
