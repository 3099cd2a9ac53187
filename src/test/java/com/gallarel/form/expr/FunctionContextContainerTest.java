/*
 * Looks up expression functions the way script beans do: a prefix resolves to a namespace, the
 * namespace to a function context, and a name to a function. The same AbstractExecutor subclass
 * supplies the runner context for each test. One test calls tools:isEmpty directly. Another
 * inserts a process-instance row, logs on to the execution service, and checks that the process
 * function writes the extended attribute into that row. The last two tests cover lookups with an
 * unknown namespace and with an unknown function name.
 */
package com.gallarel.form.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import com.gallarel.api.MFExecutionAgent;
import com.gallarel.api.MFExecutionService;
import com.gallarel.engine.foundation.domain.ProcessInstanceVO;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.UnresolvableException;
import com.gallarel.form.expr.function.impl.workflow.UpdateProcessInsExAttribute;
import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import org.junit.Test;

/**
 * Functions found the way the script beans find them: prefix to namespace, namespace to function
 * context, name to function.
 */
public class FunctionContextContainerTest {

    private static class Executor extends AbstractExecutor {
    }

    @Test
    public void toolsIsEmptyIsFoundAndCalled() throws Exception {
        Executor executor = new Executor();
        IExpressionRunnerContext runner = executor.createExpressionRunnerContext(null);
        // The prefix tools must resolve to the namespace that holds the tool functions.
        String ns = runner.getNamespaceContext().resolvePrefixToNamespace("tools");
        IFunction isEmpty = runner.getFunctionContext().getFunction(ns, "isEmpty");
        ExprFunctionExecutionContext call = new ExprFunctionExecutionContext(runner);
        // A string of one space counts as empty, so isEmpty treats blank input like empty input.
        assertEquals(Boolean.TRUE, isEmpty.call(call, Arrays.asList(" ")));
        assertEquals(Boolean.FALSE, isEmpty.call(call, Arrays.asList("x")));
    }

    /** The extended attribute that the process function sets is stored on the current process instance. */
    @Test
    public void processInstanceExAttributeIsStoredOnTheInstance() throws Exception {
        RunningProgram.context();
        // Taking the current time in base 36 gives each run its own process-instance id, so the
        // insert does not clash with rows left by earlier runs.
        String piid = "xa" + Long.toString(System.currentTimeMillis(), 36);
        // The row must exist before the function runs, because the function updates the stored
        // instance with this id.
        TestDatabase.execute("INSERT INTO WF_INS_PROCESS (PROCESS_INS_ID) VALUES ('" + piid + "')");
        MFExecutionService service = MFExecutionAgent.getExecutionService();
        service.logon("admin", "admin");
        ProcessInstanceVO processIns = new ProcessInstanceVO();
        processIns.setPiid(piid);
        Executor executor = new Executor();
        executor.setProcessInstance(processIns);
        // The session from the logon above goes to the executor, so the function call runs under
        // that logged-on session.
        executor.setSessionId(service.getSessionId());
        // The two arguments are the attribute name and the value to store.
        new UpdateProcessInsExAttribute().call(new ExprFunctionExecutionContext(executor.createExpressionRunnerContext(null)),
                Arrays.asList("exAttributeB", "urgent"));
        assertEquals("urgent", TestDatabase.value("SELECT EXATTRIBUTEB FROM WF_INS_PROCESS WHERE PROCESS_INS_ID = '" + piid + "'"));
    }

    @Test
    public void unknownNamespaceGivesNoFunction() throws Exception {
        // An unknown namespace gives null, whereas a known namespace with an unknown name throws,
        // as the next test shows.
        assertNull(new Executor().getFunction("urn:none", "isEmpty"));
    }

    @Test(expected = UnresolvableException.class)
    public void unknownFunctionNameFails() throws Exception {
        Executor executor = new Executor();
        // The runner context is created before the lookup, so the exception comes from the unknown
        // name in the tools namespace.
        executor.createExpressionRunnerContext(null);
        executor.getFunction(BPELConstants.TOOLS_NAMESPACE_URI, "noSuchFunction");
    }
}
