/*
 * Boots the form engine when the servlet container initialises this servlet, and clears shared
 * state when the servlet is destroyed. init calls initContext first. When DB resources are
 * enabled, it then registers each stored entity's Hibernate or MyBatis mapping and XSD type,
 * rebuilds the DAS service once, caches entity relations, predefined page models and optionally
 * every template form, and loads a fixed set of portal, message, user and problem entities.
 * Whatever that flag says, it then defines process and code types, loads the code and numbering
 * entities, resets online-user flags and starts a ProcessNotifyThread. destroy resets user flags
 * and the form cache, then stops that thread.
 */
package com.gallarel.servlet;

import com.gallarel.client.foundation.function.action.FunctionInfoContainer;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.dasservice.DASAgent;
import com.gallarel.dasservice.FormDASServiceProxy;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.flow.service.ProcessNotifyThread;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.engine.container.ResourceContainer;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.persistent.MyBatisHelper;
import com.gallarel.form.render.util.MCodeInfoContainer;
import com.gallarel.form.util.DataObjectHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.MFactoryFinder;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MFacesContextFactory;
import javax.matrix.faces.lifecycle.MLifecycle;
import javax.matrix.faces.lifecycle.MLifecycleFactory;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * 启动Servlet
 * 
 */
public final class FormStartUpServlet implements Servlet {

    /**
     * Runs at servlet shutdown. The notify thread is destroyed on every path. The database flag
     * reset and the form-cache clear happen only when DB resources are enabled and the
     * organisation is not external.
     */
    public void destroy() {
        // The service is looked up before the DB-resource check, so the lookup happens even on the
        // early-return path where the service is not used.
        DataService dataService = (DataService) MFormContext
                .getService("DataService");
        // With DB resources disabled, the method returns here after destroying the notify
        // thread, so no flags are reset.
        if (!MFormContext.getFormProperties().isDBResourceEnable()) {
            if (thread != null)
                thread.destroy();
            return;
        }
        // With an external organisation, user flags and the form cache are left untouched and only
        // the thread is stopped.
        if (!MFormContext.isOutterOrg()) {
            // 重置在线用户标示
            String sql = "UPDATE MF_ORG_USER SET FLAG = REPLACE (FLAG, '1', '0')";
            dataService.executeSql(sql, null, null);
            // The form cache is emptied between the two updates, so later form lookups must reload
            // their models from the store.
            FormContainer.getInstance().clear();
            // The HQL update sets flag to 0 through the mapped User entity, after the raw SQL has
            // already reset the same table's column text.
            String hql = "update foundation.org.User set flag=0 ";
            dataService.executeUpdate(hql, null);
        }
        // thread stays null if init returned or threw before assigning it, so the guard keeps
        // shutdown from failing on a half-started servlet.
        if (thread != null)
            thread.destroy();
    }

    /**
     * Resolves the faces context factory and lifecycle that init later uses to open a faces
     * context while parsing forms. With DB resources disabled it returns at once and leaves all
     * three fields null; init never reads them on that path.
     */
    public void initContext(ServletConfig servletConfig)
            throws ServletException {
        if (!MFormContext.getFormProperties().isDBResourceEnable()) {
            return;
        }
        // servletConfig is stored only past the DB check. It is read back when the faces context
        // is created.
        this.servletConfig = servletConfig;

        // Acquire our FacesContextFactory instance we will be using
        try {
            facesContextFactory = (MFacesContextFactory) MFactoryFinder
                    .getFactory("javax.matrix.faces.context.MFacesContextFactory");
        }
        catch (MFacesException e) {
            // If the factory lookup fails with a cause, that cause is wrapped in a
            // ServletException so the container sees the underlying error. Without a cause, the
            // original exception is rethrown unchanged.
            Throwable rootCause = e.getCause();
            if (rootCause == null) {
                throw e;
            }
            else {
                throw new ServletException(e.getMessage(), rootCause);
            }
        }

        // Acquire our Lifecycle instance we will be using
        try {
            MLifecycleFactory lifecycleFactory = (MLifecycleFactory) MFactoryFinder
                    .getFactory("javax.matrix.faces.lifecycle.MLifecycleFactory");
            // The lifecycle id is resolved in order: the servlet init parameter, then the context
            // init parameter, then "DEFAULT". For example, if neither parameter is set,
            // getLifecycle("DEFAULT") is called.
            String lifecycleId = servletConfig
                    .getInitParameter("javax.matrix.faces.LIFECYCLE_ID");
            if (lifecycleId == null) {
                lifecycleId = servletConfig.getServletContext()
                        .getInitParameter("javax.matrix.faces.LIFECYCLE_ID");
            }
            if (lifecycleId == null) {
                lifecycleId = "DEFAULT";
            }
            lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
        }
        catch (MFacesException e) {
            // The cause handling here matches the factory lookup above.
            Throwable rootCause = e.getCause();
            if (rootCause == null) {
                throw e;
            }
            else {
                throw new ServletException(e.getMessage(), rootCause);
            }
        }
    }

    /**
     * initContext must run first because the form-loading step reads facesContextFactory,
     * lifecycle and servletConfig. Errors from the second, unconditional block are caught and
     * printed, so init returns normally even when that setup stops partway.
     */
    public void init(ServletConfig config) throws ServletException {
        initContext(config);
        MFormProperties formProperties = MFormContext.getFormProperties();
        ServletContext servletContext = config.getServletContext();
        // The servlet context is put into the shared form properties before any loading, so later
        // code that reads the properties can reach it.
        formProperties.setServletContext(servletContext);

        FormStore formStore = (FormStore) SpringAdapter
                .getBean("matrixFormStore");
        if (MFormContext.getFormProperties().isDBResourceEnable()) {
            // The returned execution service is not kept; only the call is made here.
            MFormContext.getExecutionService();

            // 初始化实体信息
            Configuration cfg = new Configuration();
            Map<String, String> entityNameAndDsName = new HashMap<String, String>();
            Map<String, Integer> entityNameAndStoreType = new HashMap<String, Integer>();
            // Both maps are filled by the store as out-parameters, keyed by entity name: one gives
            // the data-source name, the other gives the storage type passed back into
            // getEntityModel.
            formStore.getEntityNames(entityNameAndDsName,
                    entityNameAndStoreType);

            // Entities loaded later by loadEntity, loadQueryEntity and the code setup are added to
            // this same map with an empty data-source name.
            MFormContext.getFormProperties().setEntityAndDSNameMap(
                    entityNameAndDsName);

            Set<String> entityNames = entityNameAndDsName.keySet();
            System.out.println("loading entity infos, please wait...");
            for (Iterator iter = entityNames.iterator(); iter.hasNext();) {
                String entity = (String) iter.next();
                // storeType is looked up per entity from the second map and passed unchanged to
                // each getEntityModel call.
                Integer storeType = entityNameAndStoreType.get(entity);
                InputStream hbIn = null, mybatisIn = null, xsdIn = null;
                try {

                    // A Hibernate model takes precedence. The MyBatis model is fetched only when
                    // no Hibernate stream is returned. The XSD model is fetched in either case.
                    hbIn = formStore.getEntityModel(entity, storeType,
                            FormConstants.HIBERNATE_TYPE);
                    if (hbIn != null) {//hibernate
                        try {
                            // A failure to add one entity's mapping is logged and the loop moves
                            // on to that entity's XSD and then to the next entity, so one bad
                            // mapping does not stop startup.
                            DASAgent.getFormDASService().addConfigureFile(hbIn);
                        }
                        catch (Exception e) {
                        	System.out.println("load entity error:"+entity);
                        	e.printStackTrace();
                        }
                    } else {
                        mybatisIn = formStore.getEntityModel(entity, storeType,
                                FormConstants.MYBATIS_TYPE);//mybatis
                        if (mybatisIn != null) {
                            try {
                                // The MyBatis mapping is registered under the entity name, the
                                // same key used by loadQueryEntity.
                                MyBatisHelper.loadMapping(entity, mybatisIn);
                            }
                            catch (Exception e) {
                            	e.printStackTrace();
                            	System.out.println("load mybatis error of entity#"+entity);
                            }
                        }
                    }
                    xsdIn = formStore.getEntityModel(entity, storeType,
                            FormConstants.XSD_TYPE);//xsd
                    if (xsdIn != null) {
                        try {
                            // An XSD failure prints only the entity name, without a stack trace,
                            // and processing continues.
                            DataObjectHelper.defineType(xsdIn);
                        }
                        catch (Exception e) {
                            System.out.println("load xsd entity error of entity#"+entity);
                        }

                    }
                }
                catch (Exception e) {
                	// An exception thrown by getEntityModel itself lands here, which skips the
                	// remaining model types for this entity only.
                	e.printStackTrace();
                }
                finally {
                    // Each stream opened in this iteration is closed here whether loading
                    // succeeded or not. Close errors are ignored so the other streams still get
                    // closed.
                    if (hbIn != null) {
                        try {
                            hbIn.close();
                            hbIn = null;
                        }
                        catch (Exception e) {
                        }
                    }
                    if (mybatisIn != null) {
                        try {
                            mybatisIn.close();
                            mybatisIn = null;
                        }
                        catch (Exception e) {
                        }
                    }
                    if (xsdIn != null) {
                        try {
                            xsdIn.close();
                            xsdIn = null;
                        }
                        catch (Exception e) {
                        }
                    }

                }
            }
            try {
                // The session factory is built again once, after every entity's Hibernate mapping
                // has been added to the DAS service.
                DASAgent.getFormDASService().instantiate();
            }
            catch (Exception e) {
            	e.printStackTrace();
            }

            // 获取实体关系信息
            HashMap refs = formStore.getEntityRefsName();
            // Relations, query-only entity properties and logic info are cached only after the DAS
            // service has been instantiated.
            FormContainer.getInstance().setEntityRef(refs);
            // 获取纯查询实体信息
            HashMap queryEntityInfo = formStore.loadQueryEntityInfos();
            FormContainer.getInstance().setQueryEntityPros(queryEntityInfo);
            // 获取逻辑实体关系
            HashMap logicInfos = formStore.loadLogicBasicInfos();
            FormContainer.getInstance().setLogicInfos(logicInfos);

            System.out.println("load entity infos end.");

            System.out.println("loading form infos, please wait...");
            // A faces context is opened for the duration of form parsing and released in finally,
            // even if parsing throws.
            MFacesContext context = null;
            try {
                // The context is built from the stored servlet context and lifecycle with a null
                // request and response, since no HTTP request exists at startup.
                context = facesContextFactory.getFacesContext(servletConfig
                        .getServletContext(), null, null, lifecycle);
                FormContentHelper helper = null;
                FormModel model;
                String fileName;
                InputStream pageIn = null;
                String pageName = null;

                // 缓存预定义模型
                String pageNames = "input-basic;js-list;EditForm-first;DataCell-list;DataProperty-list;QueryField-list;code-list;button-basic;DynamicTreeNode-advance;DynamicTreeNode-advance;DynamicTreeNodeType-list;securityScope-list;securityEmpower-list";
                // The semicolon-separated list is split into page names. Each name maps to a
                // classpath file, so "code-list" becomes "form/code-list.xml".
                String[] pageNameList = pageNames.split(";");
                for (int i = 0; i < pageNameList.length; i++) {
                    pageName = pageNameList[i];
                    fileName = "form/" + pageName
                            + ".xml";
                    pageIn = null;
                    model = null;
                    try {
                        // The stream comes from this servlet's class loader, and a resource that
                        // is not found yields null.
                        pageIn = getClass().getClassLoader().getResourceAsStream(
                                fileName);
                        helper = new FormContentHelper();
                        // A parse exception is printed and leaves model null, so that page is
                        // skipped below instead of aborting the loop.
                        model = helper.parseDocument(pageIn, false);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        if (pageIn != null) {
                            try {
                                pageIn.close();
                                pageIn = null;
                            }
                            catch (Exception e) {
                            }
                        }
                    }

                    if (model != null) {
                        // The page name serves as both the form id and the template id, so these
                        // predefined models are looked up by names such as "js-list".
                        model.setId(pageName);
                        model.setFormTId(pageName);
                        FormContainer.getInstance().addForm(model);
                    }
                }
                //系统启动时加载所有的模版表单信息
                if (!formProperties.isFormLazyInit()) {
                    // When lazy init is off, every template form id from the store is requested
                    // once so the container loads it at startup.
                    List formUUIDs = formStore.getFormUUIDs();
                    for (Iterator formUuidIter = formUUIDs.iterator(); formUuidIter
                            .hasNext();) {
                        String ftid = (String) formUuidIter.next();
                        try {
                            // The returned model is discarded. Exceptions per form are swallowed
                            // so one broken form does not stop the rest from loading.
                            FormContainer.getInstance().getFormModel(ftid);
                        }
                        catch (Exception e) {
                        }
                    }
                }
                System.out.println("load form infos end.");
            }
            finally {
                if (context != null) {
                    context.release();
                }
            }

            // Portal方案
            // 根据实体加载xsd和ds（加载xsd，load动态实体拆件）
            loadEntity("com.gallarel.client.foundation.portal.model.Portal",
                    "com/gallarel/client/foundation/portal/model/Portal.xsd",
                    "com/gallarel/client/foundation/portal/model/Portal.ds");
            // Each loadEntity call handles its own errors, so a failure in one entity is printed
            // and the following entities still load.
            loadEntity("com.gallarel.client.foundation.portal.model.Parts",
                    "com/gallarel/client/foundation/portal/model/Parts.xsd",
                    "com/gallarel/client/foundation/portal/model/Parts.ds");
            loadEntity(
                    "com.gallarel.client.foundation.portal.model.PortalAuth",
                    "com/gallarel/client/foundation/portal/model/PortalAuth.xsd",
                    "com/gallarel/client/foundation/portal/model/PortalAuth.ds");
            loadEntity(
                    "com.gallarel.client.foundation.portal.model.PortalHasParts",
                    "com/gallarel/client/foundation/portal/model/PortalHasParts.xsd",
                    "com/gallarel/client/foundation/portal/model/PortalHasParts.ds");

            // 根据纯查询实体加载xsd和ds（加载xsd，load配置mapping文件）
            loadQueryEntity(
                    "com.gallarel.client.foundation.portal.model.QueryParts",
                    "com/gallarel/client/foundation/portal/model/QueryParts.xsd",
                    "com/gallarel/client/foundation/portal/model/QueryParts.xml",
                    "com/gallarel/client/foundation/portal/model/QueryPartsMapper_mybatis.xml");

            // 短消息-----------Message
            loadEntity("com.gallarel.client.foundation.message.model.Message",
                    "com/gallarel/client/foundation/message/model/Message.xsd",
                    "com/gallarel/client/foundation/message/model/Message.ds");

            // These calls follow the same pattern: an XSD from the classpath plus a .ds file, each
            // built by its own service proxy.
            loadEntity("com.gallarel.client.foundation.password.model.MUser",
                    "com/gallarel/client/foundation/password/model/MUser.xsd",
                    "com/gallarel/client/foundation/password/model/MUser.ds");

            loadEntity("com.gallarel.client.foundation.problem.model.Problem",
                    "com/gallarel/client/foundation/problem/model/Problem.xsd",
                    "com/gallarel/client/foundation/problem/model/Problem.ds");
            loadEntity("com.gallarel.client.foundation.problem.model.ProblemFiles",
                    "com/gallarel/client/foundation/problem/model/ProblemFiles.xsd",
                    "com/gallarel/client/foundation/problem/model/ProblemFiles.ds"); 
        }

        // This block runs whether or not DB resources are enabled. Any exception skips every
        // remaining step, so the notify thread starts only if everything before it succeeded.
        try {
            // init process models
            {
                // The process XSD types are defined one after another from DataObjectHelper's
                // class loader before ProcessTransition's data object is requested.
                InputStream in = DataObjectHelper.class.getClassLoader()
                        .getResourceAsStream(
                                "com/gallarel/commonservice/process/humantask/Task.xsd");
                DataObjectHelper.defineType(in);
                in.close();
                in = DataObjectHelper.class.getClassLoader()
                        .getResourceAsStream(
                                "com/gallarel/commonservice/process/processdef/ProcessTemplate.xsd");
                DataObjectHelper.defineType(in);
                in.close();
                in = DataObjectHelper.class.getClassLoader()
                        .getResourceAsStream(
                                "com/gallarel/commonservice/process/processdef/ActivityTemplate.xsd");
                DataObjectHelper.defineType(in);
                in.close();
                in = DataObjectHelper.class.getClassLoader()
                        .getResourceAsStream(
                                "com/gallarel/commonservice/process/processinstance/ProcessInstance.xsd");
                DataObjectHelper.defineType(in);
                in.close();
                in = DataObjectHelper.class.getClassLoader()
                        .getResourceAsStream(
                                "com/gallarel/commonservice/process/processdef/ProcessTransition.xsd");
                DataObjectHelper.defineType(in);
                in.close();
                // The data object returned for ProcessTransition is not kept.
                DataObjectHelper
                        .getDataObjectOfEntity("com.gallarel.commonservice.process.processdef.ProcessTransition");
            }

            // 加载一些基础数据
            InputStream in = DataObjectHelper.class.getClassLoader()
                    .getResourceAsStream(
                            "com/gallarel/form/model/MCode.xsd");
            // The MCode type is defined first, then the entity is registered with an empty
            // data-source name, the same way loadEntity does it.
            DataObjectHelper.defineType(in);

            MFormContext.getFormProperties().getEntityAndDSNameMap().put(
                    "com.gallarel.form.model.MCode", "");
            // Each entity gets a new proxy, has its single .ds file added and is instantiated at
            // once.
            FormDASServiceProxy service = new FormDASServiceProxy();

            // The .ds file is read through the thread context class loader via load, while the XSD
            // comes from DataObjectHelper's class loader.
            InputStream ins = load(
                    "com/gallarel/form/model/MCode.ds");
            service.addEntityFile(ins);
            service.instantiate();

            InputStream in3 = DataObjectHelper.class.getClassLoader()
                    .getResourceAsStream(
                            "com/gallarel/form/model/MCustomCode.xsd");
            MFormContext.getFormProperties().getEntityAndDSNameMap().put(
                    "com.gallarel.form.model.MCustomCode", "");
            DataObjectHelper.defineType(in3);
            service = new FormDASServiceProxy();

            InputStream ins2 = load(
                    "com/gallarel/form/model/MCustomCode.ds");
            service.addEntityFile(ins2);
            service.instantiate();
            // The four MCode and MCustomCode streams are closed only after both services have been
            // instantiated.
            ins.close();
            in.close();
            in3.close();
            ins2.close();

            // 单据编号
            in = DataObjectHelper.class.getClassLoader()
                    .getResourceAsStream(
                            "com/gallarel/form/model/MNumberDef.xsd");
            // Numbering definitions and instances repeat the MCode pattern: register, define type,
            // add .ds, instantiate.
            MFormContext.getFormProperties().getEntityAndDSNameMap().put(
                    "com.gallarel.form.model.MNumberDef", "");
            DataObjectHelper.defineType(in);
            ins = load("com/gallarel/form/model/MNumberDef.ds");
            service = new FormDASServiceProxy();

            service.addEntityFile(ins);
            service.instantiate();
            InputStream in2 = DataObjectHelper.class.getClassLoader()
                    .getResourceAsStream(
                            "com/gallarel/form/model/MNumberIns.xsd");
            MFormContext.getFormProperties().getEntityAndDSNameMap().put(
                    "com.gallarel.form.model.MNumberIns", "");
            DataObjectHelper.defineType(in2);
            ins2 = load("com/gallarel/form/model/MNumberIns.ds");
            service = new FormDASServiceProxy();
            service.addEntityFile(ins2);
            service.instantiate();

            // in and ins now refer to the numbering streams, so these calls close the MNumberDef
            // and MNumberIns streams; the earlier code streams were closed above.
            in.close();
            ins.close();
            in2.close();
            ins2.close();

            // 将编码缓存到代码包里
            MCodeInfoContainer.getInstance();
            //缓存所有的模板ID
            List formIds = formStore.getBasicFormIds();
            // The basic form ids from the store are cached in the resource container for later
            // lookups.
            ResourceContainer.setBasicFormIds(formIds);
            
            
            DataService dataService = (DataService) MFormContext
                    .getService("DataService");
            // 初始化权限信息
            FunctionInfoContainer.getInstance();
            // 重置在线用户标志，有外部组织结构时跳过
            if (!MFormContext.isOutterOrg()) {
                // Only the HQL reset runs at startup; the REPLACE on MF_ORG_USER runs only in
                // destroy.
                String hql = "update foundation.org.User set flag=0 ";
                dataService.executeUpdate(hql, null);
            }

            // The thread is kept in a field so destroy can stop it later.
            thread = new ProcessNotifyThread();
            thread.start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCodes() {

    }

    /**
     * Loads one built-in entity from two classpath resources: the XSD type and the .ds entity
     * file, using a new service proxy that is instantiated right away. Errors are printed, not
     * thrown, so callers can run several loads in a row.
     */
    private void loadEntity(String entity, String xsdPath, String dsPath) {
        InputStream in, ins;
        in = ins = null;
        FormDASServiceProxy service = null;
        try {
            in = DataObjectHelper.class.getClassLoader()
                    .getResourceAsStream(xsdPath);
            // The entity is added to the shared map before defineType runs, so the entry stays
            // even if a later step fails.
            MFormContext.getFormProperties().getEntityAndDSNameMap().put(
                    entity, "");
            DataObjectHelper.defineType(in);
            ins = load(dsPath);
            service = new FormDASServiceProxy();
            service.addEntityFile(ins);
            service.instantiate();
            service = null;
        }
        catch (Exception e) {
            // Failure is printed with the entity name, and the finally block still closes both
            // streams.
            System.out.println("load entity error:#" + entity);
            e.printStackTrace();
        }
        finally {
            service = null;
            // A close error on in is caught before ins is closed, which leaves ins open in that
            // case.
            try {
                if (in != null)
                    in.close();
                if (ins != null)
                    ins.close();
            }
            catch (IOException e1) {
                System.out.println("load entity error:#" + entity);
                e1.printStackTrace();
            }
        }

    }

    /**
     * Loads a query-only entity: its XSD type, its MyBatis mapping under the entity name, and a
     * result-map XML read with dom4j. Each result element carrying both property and column is
     * turned into a property-to-column entry. For example, <result property="title"
     * column="TITLE"/> adds title→TITLE.
     */
    private void loadQueryEntity(String entity, String xsdPath,
            String resultMapPath, String mybatisPath) {
        InputStream in, ins, mybatis;
        in = ins = mybatis = null;
        FormDASServiceProxy service = null;
        try {
            in = DataObjectHelper.class.getClassLoader()
                    .getResourceAsStream(xsdPath);
            MFormContext.getFormProperties().getEntityAndDSNameMap().put(
                    entity, "");
            DataObjectHelper.defineType(in);
            mybatis = DataObjectHelper.class.getClassLoader()
                    .getResourceAsStream(mybatisPath);
            // The MyBatis stream comes from DataObjectHelper's class loader, while the result map
            // is read through load and the thread context class loader.
            MyBatisHelper.loadMapping(entity, mybatis);
            HashMap propMaps = new HashMap();
            ins = load(resultMapPath);
            SAXReader saxReader = new SAXReader();
            Document document = saxReader.read(ins);
            Element rootEle = document.getRootElement();
            if (rootEle != null) {
                List resultEles = rootEle.elements("result");
                for (Iterator iter = resultEles.iterator(); iter.hasNext();) {
                    Element resultEle = (Element) iter
                            .next();
                    String property = resultEle.attributeValue("property");
                    String colName = resultEle.attributeValue("column");
                    // A result element missing either attribute is skipped, not stored with a
                    // null.
                    if (property != null && colName != null) {
                        propMaps.put(property, colName);
                    }
                }
                // The property map is put into the container's query-entity map set during init,
                // replacing any earlier entry for this entity.
                FormContainer.getInstance().getQueryEntityPros().put(entity,
                        propMaps);
            }
        }
        catch (Exception e) {
            // Errors are printed and the finally block still closes all three streams.
            System.out.println("load query entity error:#" + entity);
            e.printStackTrace();
        }
        finally {
            service = null;
            try {
                if (in != null)
                    in.close();
                if (ins != null)
                    ins.close();
                if (mybatis != null)
                    mybatis.close();
            }
            catch (IOException e1) {
                System.out.println("load query entity error:#" + entity);
                e1.printStackTrace();
            }
        }

    }

    /**
     * The body is empty, so requests mapped to this servlet get no content from it.
     */
    public void service(ServletRequest req, ServletResponse res)
            throws IOException, ServletException {

    }

    /**
     * Resolves a classpath resource through the current thread's context class loader. Returns
     * null when the resource is not found or the lookup throws.
     */
    private InputStream load(String file) {
        ClassLoader classLoader = Thread.currentThread()
                .getContextClassLoader();
        InputStream is = null;
        try {
            is = classLoader.getResourceAsStream(file);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    public ServletConfig getServletConfig() {
         return null;
    }

    public String getServletInfo() {
         return null;
    }

    /**
     * Set by initContext and read when the faces context for form parsing is created.
     */
    private MFacesContextFactory facesContextFactory;

    /**
     * Lifecycle chosen by id in initContext and passed to getFacesContext.
     */
    private MLifecycle lifecycle;

    /**
     * Kept from initContext so init can reach the servlet context when it opens the faces context.
     */
    private ServletConfig servletConfig;
    
    /**
     * Package-private. It stays null until init's unconditional block completes, and destroy
     * checks for that.
     */
    ProcessNotifyThread thread = null;

}
