/*
 * Runs expressions and scripts through the BeanShell runner that ExpressionLanguageFactory
 * creates, inside a context built by AbstractExecutor. The same runner evaluates plain arithmetic,
 * calls program functions through the bpel bean, and runs statement scripts. The tests also cover
 * refusing an unknown language URN, turning a failing SQL call or a syntax error into
 * ExprException, and telling an escaped EL method expression apart from an unescaped one.
 */
package com.gallarel.form.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ElMethodExpressionEscaper;

import org.junit.Test;

/**
 * Scripts run the way FormActionExecutor runs them: the BeanShell runner of the factory, with
 * the function beans ("bpel", "tools" ...) bound.
 */
public class ExpressionLanguageFactoryTest {

    /**
     * An empty subclass, used only so the tests can build expression runner contexts with
     * AbstractExecutor's code.
     */
    private static class Executor extends AbstractExecutor {
    }

    @Test
    public void beanShellScriptCallsProgramFunctions() throws Exception {
        IExpressionRunner runner = new ExpressionLanguageFactory()
                .createExpressionRunner("urn:mbi-endpoints:expression-language:beanshell");
        IExpressionRunnerContext context = new Executor().createExpressionRunnerContext(null);
        // BeanShell integer arithmetic comes back boxed as an Integer, so the result is compared
        // with Integer.valueOf(5).
        assertEquals(Integer.valueOf(5), runner.executeExpression("2 + 3", context));
        // bpel.call looks up isEmpty in the tools function set and passes the array as its
        // arguments; the empty string gives TRUE.
        assertEquals(Boolean.TRUE,
                runner.executeExpression("bpel.call(\"tools\", \"isEmpty\", new Object[]{\"\"})", context));
        // A statement script has no result to check, so the test passes as long as this call
        // throws nothing.
        runner.doExecuteScript("int a = 1; a++;", context);
    }

    /** A method expression with arguments counts as an original until the program's escaper has escaped it. */
    @Test
    public void methodExpressionIsOriginalUntilEscaped() {
        ElMethodExpressionEscaper escaper = HelperBeansRegistry.getElMethodExpressionEscaper();
        String exp = "#{orderService.load(param.id, 'draft')}";
        assertTrue(escaper.isOriginalMethodExpression(exp));
        // After smartEscape the same text must no longer count as an original method expression.
        assertFalse(escaper.isOriginalMethodExpression(escaper.smartEscape(exp)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownLanguageIsRefused() {
        new ExpressionLanguageFactory().createExpressionRunner("urn:none");
    }

    @Test(expected = ExprException.class)
    public void failingSqlStatementFailsTheScript() throws Exception {
        // The short name "beanshell" is expected to give the same runner as the full URN. The
        // database error from the script must come out as ExprException.
        new ExpressionLanguageFactory().createExpressionRunner("beanshell").doExecuteScript(
                "db.executeSql(\"update no_such_table set a = 1\");", new Executor().createExpressionRunnerContext(null));
    }

    @Test(expected = ExprException.class)
    public void brokenScriptFails() throws Exception {
        new ExpressionLanguageFactory().createExpressionRunner("beanshell")
                .doExecuteScript("this is not a script", new Executor().createExpressionRunnerContext(null));
    }
}
