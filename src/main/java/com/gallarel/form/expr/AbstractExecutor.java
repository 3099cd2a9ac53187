package com.gallarel.form.expr;

import com.gallarel.api.data.ProcessData;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.engine.util.CommonUtil;
import com.gallarel.form.expr.function.FunctionContextContainer;
import com.gallarel.form.expr.function.FunctionContextLocator;
import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.IFunctionContext;
import com.gallarel.form.expr.function.IFunctionContextLocator;
import com.gallarel.form.expr.function.IFunctionFactory;
import com.gallarel.form.expr.function.UnresolvableException;
import com.gallarel.form.expr.function.impl.DBFunctionContext;
import com.gallarel.form.expr.function.impl.DepFunctionContext;
import com.gallarel.form.expr.function.impl.ToolsFunctionContext;
import com.gallarel.form.expr.function.impl.WorkflowFunctionContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 公式运行环境上下文抽象类
 */
public abstract class AbstractExecutor implements INamespaceContext, IFunctionFactory {

    //~ Static fields/initializers =====================================================================================

    private static final Log log = LogFactory.getLog("PROCESSLOGIC");
    private static final Log logicLog = LogFactory.getLog("PROCESSINFO");

    private ProcessData processData;
    private ProcessInstance processIns;
    private ActivityInstance activityIns;
    private String outTDID;

    private String sessionId;

    protected static FunctionContextContainer mContextContainer;

    /**
     * Element identifier within custom function context configuration entry which specifies format of function
     * context namespace URI.
     */
    public static final String FUNCTION_CONTEXT_NAMESPACE_ENTRY = "Namespace";

    /**
     * Element identifier within custom function context configuration entry which gives classpath used to
     * construct custom function context.
     */
    public static final String FUNCTION_CONTEXT_CLASSPATH_ENTRY = "Classpath";

    /**
     * Element identifier within custom function context configuration entry which gives name of the class
     * implementing custom function context.
     */
    public static final String CLASS_ENTRY = "Class";

    /**
     * Constructor.
     */
    public AbstractExecutor() {


    }

    /**
     * Accessor for context data associated with current process
     * @return context data
     */
    public ProcessData getProcessData() {
        return processData;
    }

    public void setProcessData(ProcessData value) {
        processData = value;
    }

    /**
     * Accessor for process instance associated with current invocation.
     * @return process instance
     */
    public ProcessInstance getProcessInstance() {
        return processIns;
    }

    public void setProcessInstance(ProcessInstance value) {
        processIns = value;
    }

    /**
     * Accessor for activity instance associated with current invocation.
     * @return activity instance or null
     */
    public ActivityInstance getActivityInstance() {
        return activityIns;
    }

    public void setActivityInstance(ActivityInstance value) {
        activityIns = value;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String id) {
        sessionId = id;
    }

    public String getOutTDID() {
        return outTDID;
    }

    public void setOutTDID(String outTDID) {
        this.outTDID = outTDID;
    }

    //~ Methods ========================================================================================================

    /**
     * Creates expression runner context using supplied row context data.
     * Initializes function contexts first, if necessary.
     * @param aContext row context data
     * @return expression runner context
     */
    public IExpressionRunnerContext createExpressionRunnerContext(Object aContext) {
        // The thread's context class loader is used only when the shared container is first built;
        // later calls reuse that container, whatever loader the current thread has.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();

        initFunctionContexts(cl);

        // This executor serves as the namespace context, the function factory and the executor
        // itself, so all three share one set of process, activity and session fields.
        return new ExpressionRunnerContext(this, aContext, this, this);
    }

    /**
    * @see com.gallarel.form.expr.function.IFunctionFactory#getFunction(String, String)
    * @param aNamespaceUri uri of function namespace
    * @param aFunctionName name of function
    * @return the named function
    */
    public IFunction getFunction(String aNamespaceUri, String aFunctionName) throws UnresolvableException {
        Thread.currentThread().getContextClassLoader();
        // The container is static and shared by every executor, so a namespace resolves to the
        // same function context for all instances.
        IFunctionContext context = getFunctionContextContainer().getFunctionContext(aNamespaceUri);

        // An unknown namespace yields null rather than an exception; callers must handle a null
        // function.
        if (context == null) {
            return null;
        }

        return context.getFunction(aFunctionName);
    }

    /**
     * Initializes function contexts, if necesssary.
     * @param aClassLoader classloader to use for loading function contexts
     */
    protected static synchronized void initFunctionContexts(ClassLoader aClassLoader) {
        // The check and the assignment are synchronized, so only the first thread arriving before
        // the first build creates the container.
        if (getFunctionContextContainer() == null) {
            initFunctionContextContainer(aClassLoader);
            // Standard contexts are registered only once, together with the container; they are
            // not re-run on later calls.
            initStandardFunctionContexts();
        }

        // This runs on every call, so custom functions are cleared each time a runner context is
        // created, even when the container already existed.
        initCustomFunctionContexts();
    }

    /**
     * Initializes the function context container.
     * @param aClassLoader class loader to use
     */
    protected static void initFunctionContextContainer(ClassLoader aClassLoader) {
        IFunctionContextLocator locator = new FunctionContextLocator();
        ((FunctionContextLocator) locator).setDefaultClassLoader(aClassLoader);
        // The locator keeps the class loader given on first build; a later call with another
        // loader does not replace it.
        mContextContainer = new FunctionContextContainer(locator);
    }

    /**
     * Initializes built-in function contexts
     */
    protected static void initStandardFunctionContexts() {
        // The order here only matters if two of these contexts map to the same namespace in the
        // container.
        initWorkflowFunctionContext();
        initToolFunctionContext();
        initOrgFunctionContext();
        initDBFunctionContext();
    }

    /**
     * Initializes workflow function context
     */
    protected static void initWorkflowFunctionContext() {
        IFunctionContext bpelExtFc = new WorkflowFunctionContext();
        getFunctionContextContainer().setWorkflowContext(bpelExtFc);
    }

    /**
     * Initializes tool function context
     */
    protected static void initToolFunctionContext() {
        IFunctionContext toolsExtFc = new ToolsFunctionContext();
        getFunctionContextContainer().setToolsContext(toolsExtFc);
    }

    /**
     * Initializes DB function context
     */
    protected static void initDBFunctionContext() {
        IFunctionContext dbExtFc = new DBFunctionContext();
        getFunctionContextContainer().setDBContext(dbExtFc);
    }

    /**
     * Initializes ORG function context
     */
    protected static void initOrgFunctionContext() {
        IFunctionContext bpelExtFc = new DepFunctionContext();
        getFunctionContextContainer().setOrgContext(bpelExtFc);
    }

    /**
     * Creates a standard function context.
     * @param defaultContextMap configuration information
     * @return standard function context
     */
    protected static IFunctionContext createStandardContext(Map defaultContextMap) {
        IFunctionContext retVal = null;

        // A null map returns null, as does a missing or empty class name; namespace and location
        // may be null and are passed through unchanged.
        if (defaultContextMap != null) {
            String namespace = (String) defaultContextMap.get(FUNCTION_CONTEXT_NAMESPACE_ENTRY);
            String className = (String) defaultContextMap.get(CLASS_ENTRY);
            String location = (String) defaultContextMap.get(FUNCTION_CONTEXT_CLASSPATH_ENTRY);

            try {
                if (CommonUtil.notNullOrEmpty(className)) {
                    retVal = getFunctionContextContainer().loadFunctionContext(namespace, location, className);
                }
            } catch (Exception ae) {
                // Load failures are printed to stderr and not rethrown, so the caller sees only a
                // null result.
                ae.printStackTrace();
            }
        }

        return retVal;
    }

    /**
     * Initializes User defined function context
     */
    protected static void initCustomFunctionContexts() {
        // Throws NullPointerException if the container has not been built yet;
        // initFunctionContexts builds it first.
        getFunctionContextContainer().clearCustomFunctions();
    }

    /**
     * Accessor for function context container
     * @return function context container
     */
    protected static FunctionContextContainer getFunctionContextContainer() {
        return mContextContainer;
    }

    /**
     * @see INamespaceContext#resolvePrefixToNamespace(String)
     */
    public String resolvePrefixToNamespace(String aPrefix) {
        String nsURI = null;

        // Throws NullPointerException for a null prefix. Both "bpws" and "bpel" map to the same
        // namespace URI, and any prefix not listed here returns null.
        if (aPrefix.equals("bpws") || aPrefix.equals("bpel")) {
            nsURI = BPELConstants.BPWS_NAMESPACE_URI;
        } else if (aPrefix.equals("tools")) {
            nsURI = BPELConstants.TOOLS_NAMESPACE_URI;
        } else if (aPrefix.equals("workflow")) {
            nsURI = BPELConstants.WORKFLOW_NAMESPACE_URI;
        } else if (aPrefix.equals("date")) {
            nsURI = BPELConstants.DATE_NAMESPACE_URI;
        } else if (aPrefix.equals("org")) {
            nsURI = BPELConstants.ORG_NAMESPACE_URI;
        } else if (aPrefix.equals("db")) {
            nsURI = BPELConstants.DB_NAMESPACE_URI;
        }

        return nsURI;
    }

    /**
     * @see INamespaceContext#resolveNamespaceToPrefixes(String)
     */
    public Set resolveNamespaceToPrefixes(String aNamespace) {
        // Not implemented.
        return null;
    }

    /**
     * @see INamespaceContext#getFunctionContextNamespaceList()
     */
    public List getFunctionContextNamespaceList() {
        // Not implemented.
        return null;
    }

    /**
     * SimpleDateFormat is built fresh on each call, so it is not shared between threads. Example:
     * "12/31/2020 23:59:59" parses to that local time. Lenient parsing accepts some out-of-range
     * fields, such as month 13.
     */
    protected static synchronized Date convertToDate(String dateString) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        return sdf.parse(dateString);
    }
}
