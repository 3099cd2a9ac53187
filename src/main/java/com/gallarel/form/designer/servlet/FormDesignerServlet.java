/*
 * Handles the form designer's requests. init obtains a faces context factory and a lifecycle, and
 * both are shared by every request. For each request, service rejects paths under WEB-INF or
 * META-INF and builds a faces context. It attaches the view root of the form model kept in the
 * HTTP session, runs the lifecycle, then dispatches on the command and component type request
 * parameters. Two commands are served directly; every other one goes to a component action whose
 * method named like the command is invoked by reflection, after which the request is forwarded to
 * an editor page or the action's result is written. The per-request context is released in a
 * finally block, and two private helpers feed the choice of target page.
 */
package com.gallarel.form.designer.servlet;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.admin.security.foundation.FormSecurityHandleDao;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.action.ComponentActionFactory;
import com.gallarel.form.designer.action.IComponentAction;
import com.gallarel.form.designer.action.PropertyAction;
import com.gallarel.form.designer.util.FormDesignerUtils;
import com.gallarel.form.model.component.composite.EditForm;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.MFactoryFinder;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MFacesContextFactory;
import javax.matrix.faces.lifecycle.MLifecycle;
import javax.matrix.faces.lifecycle.MLifecycleFactory;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet implementation class FormDesignerServlet
 */
public class FormDesignerServlet extends HttpServlet implements Servlet {
       
	public static final String CONFIG_FILES_ATTR = "javax.matrix.faces.CONFIG_FILES";

	/**
	 * Name of the init parameter that selects the lifecycle id: init reads it from the servlet
	 * config first and falls back to the servlet context.
	 */
	public static final String LIFECYCLE_ID_ATTR = "javax.matrix.faces.LIFECYCLE_ID";

	private Log logger=LogFactory.getLog(this.getClass());
    /**
     * @see HttpServlet#HttpServlet()
     */
    public FormDesignerServlet() {
        super();
    }

	/**
	 * Drops the references obtained in init, so service must not run after this.
	 */
	public void destroy() {
        this.facesContextFactory = null;
        this.lifecycle = null;
        this.servletConfig = null;
	}

    /**
     * Set once in init and used by service to create a new faces context for every request.
     */
    private MFacesContextFactory facesContextFactory;

    /**
     * One lifecycle instance shared by all requests: service uses it to execute each request and,
     * for reloadComponent, to render the rebuilt view.
     */
    private MLifecycle lifecycle;

    private ServletConfig servletConfig;

	/**
	 * getClass is resolved on this object, so this returns the fully qualified name of the runtime
	 * servlet class.
	 */
	public String getServletInfo() {
		return super.getClass().getName();
	}

	/**
	 * The servlet config must be stored before the lifecycle lookup below, which reads init
	 * parameters through it.
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
        this.servletConfig = servletConfig;

        // Acquire our FacesContextFactory instance
        try {
        	facesContextFactory = (MFacesContextFactory) MFactoryFinder.getFactory
              	("javax.matrix.faces.context.MFacesContextFactory");
        } catch (MFacesException e) {
            // A factory failure with a cause is rewrapped as a ServletException that keeps that
            // cause; one without a cause is rethrown unchanged, which the throws clause allows.
            Throwable rootCause = e.getCause();
            if (rootCause != null) {
                throw new ServletException(e.getMessage(), rootCause);
            } else {
        	    throw e;
            }
        }

        // If specified, acquire a Lifecycle instance using the specified id
        try {
    		MLifecycleFactory lifecycleFactory = (MLifecycleFactory) MFactoryFinder.getFactory("javax.matrix.faces.lifecycle.MLifecycleFactory");
    		// The lifecycle id comes from the servlet's own init parameter, then the context-wide
    		// parameter, and otherwise "DEFAULT".
    		String lifecycleId = servletConfig.getInitParameter(LIFECYCLE_ID_ATTR);
    		if (lifecycleId == null) {
                lifecycleId = servletConfig.getServletContext().getInitParameter(LIFECYCLE_ID_ATTR);
    		}
    		if (lifecycleId == null) {
                lifecycleId = "DEFAULT";
    		}
    		lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
        } catch (MFacesException e) {
        	// Same unwrapping rule as for the context factory: keep the cause inside a
        	// ServletException when there is one, else rethrow as is.
        	Throwable rootCause = e.getCause();
            if (rootCause != null) {
                throw new ServletException(e.getMessage(), rootCause);
            } else {
                throw e;
            }
        }
	}

	/**
	 * Overriding the generic service method sends every HTTP method through this code, so
	 * HttpServlet never calls doGet or doPost; the request and response are cast to their HTTP
	 * types and must be HTTP.
	 */
	public void service(ServletRequest request, ServletResponse response)
        throws IOException, ServletException {

        MFacesContext context = null;
	    try {
    		String pathInfo=((HttpServletRequest) request).getPathInfo();
    		if(pathInfo!=null)
    		{//禁止访问受保护目录
    			// Upper-casing makes the check case-insensitive: for example "/web-inf/web.xml"
    			// becomes "/WEB-INF/WEB.XML" and gets a 404. This happens before any faces context
    			// exists.
    			pathInfo=pathInfo.toUpperCase();
    			if(pathInfo.startsWith("/WEB-INF/")||pathInfo.equals("/WEB-INF")||pathInfo.startsWith("/META-INF/")||pathInfo.equals("/META-INF"))
    			{
    				((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
    				return;
    			}
    		}
    		// The context is created only after the path check, and the finally block releases it
    		// on every later exit.
    		context = facesContextFactory.getFacesContext
              	    (servletConfig.getServletContext(), request, response, lifecycle);
		     
    		// Without a form model in the session, or with a model that has no view root, the
    		// request ends here with an empty response.
    		FormModel model=(FormModel)((HttpServletRequest) request).getSession().getAttribute(ActionConstants.FORM_MODEL);
    		MUIViewRoot root=model==null?null:model.getViewRoot();
    		if(root==null) return;
    		// The designer's stored view tree must be set on the context before execute, so the
    		// lifecycle phases run against it.
    		context.setViewRoot(root);
    		lifecycle.execute(context);

    		String componentType=request.getParameter(ActionConstants.COMPONENT_TYPE);
    		String componentId=request.getParameter(ActionConstants.COMPONENT_ID);
    		String parentId=request.getParameter(ActionConstants.COMPONENT_PARENT_ID);
			String subComponentId=request.getParameter(ActionConstants.SUBCOMPONENT_ID);
			
    		String command=request.getParameter(ActionConstants.ACTION_COMMAND);
			request.getParameter("components");
			
			// showProperties bypasses the action factory and reflection. The response encoding is
			// copied from the request before getWriter, because the servlet API ignores an
			// encoding set after the writer is obtained.
			if("showProperties".equals(command))
			{
				PropertyAction action=new PropertyAction();
				action.setCommand(command);
				action.setComponentId(componentId);
				action.setParentComId(parentId);
				action.setRequest(request);
				action.setItemId(subComponentId);
				action.setContext(context);
				action.showProperties();
				response.setCharacterEncoding(request.getCharacterEncoding());
				response.getWriter().write(action.getResult());
				return;
			}
			else if("copyVersion".equals(command))	///表单数据版本拷贝
			{
				// copyVersion takes the form model through MFormContext and reads the node uuid
				// and current version of its template row; values[0] and values[1] follow the
				// column order of the select.
				FormModel formModel = (FormModel)MFormContext.getSessionAttribute(ActionConstants.FORM_MODEL);
				DataService dataService=(DataService)MFormContext.getService("DataService");
				Object[] values = (Object[]) dataService.querySqlValue(" select M_NODE_UUID,M_VERSION from mf_tmpl_form where M_UUID='"+formModel.getFormTId()+"' ", null, null);
				String nodeUuid = (String)values[0];
				// Appending "" turns the version into text, so a null column becomes "null".
				// Parsing then fails and newVersion stays 1; a stored version of 3 gives 4.
				String OldVersion = values[1] + "";
				// 新建版本表单就动态计算
				int newVersion = 1;
				try {
					newVersion = Integer.valueOf(OldVersion).intValue() + 1;
				}catch(Exception e){}
				// 业务的表单
				FormInfo formInfo=new FormInfo();
				formInfo.setNodeUuid(nodeUuid);
				formInfo.setMid(formModel.getId()); //模块
				formInfo.setVersion(newVersion);
				formInfo.setName(formModel.getName());	//表单名称
				HttpSession session = SessionContextHolder.getSession();
				FormInfoService service = (FormInfoService)MFormContext.getService("formInfoService");
				// The version copy must run first because it returns the uuid of the new form, and
				// the security rows are then copied from the old template id to that uuid. No
				// response body is written for this command.
				String targetFormUuid = service.copyFormVersion(formInfo,formModel.getFormTId(),session);
				
				//拷贝权限表
				FormSecurityHandleDao sec = (FormSecurityHandleDao)MFormContext.getService("formSecurityHandleDao");
				sec.copyFormSecurity(formModel.getFormTId(),targetFormUuid);
				return;
			}
			
			// The action is picked by component type, and every request value is set on it before
			// reflection runs one of its methods.
			IComponentAction action=ComponentActionFactory.getActionByType(componentType);
			action.setCommand(command);
			action.setComponentId(componentId);
			action.setParentComId(parentId);
			action.setComponentType(componentType);
			action.setRequest(request);
			action.setItemId(subComponentId);
			action.setContext(context);
			
			//这里需要能区别树形表单的情形
			if("delete".equals(command)&&componentId==null)
			{
				if("EditForm".equals(componentType))
				{//树型表单删除
					return;
				}
			}
			// getMethods includes inherited public methods, and the first one whose name equals
			// the command is used. A null command matches nothing, so no method runs and routing
			// continues.
			Method[] methods=action.getClass().getMethods();
			Method opMethod=null;
			for(int i=0;i<methods.length;i++)
			{
				Method method=methods[i];
				if(method.getName().equals(command))
				{
					opMethod=method;
					break;
				}
			}
			// When no method matched, nothing is invoked and the request still falls through to
			// page selection below.
			if(opMethod!=null)
			{
				try {
					// Invoked with no arguments, so a method that takes parameters fails here.
					// Such a failure, or any exception the method throws, writes a failure result,
					// closes the writer and ends the request.
					opMethod.invoke(action,new Object[0]);
				} catch (Exception e1) {
					e1.printStackTrace();
					StringBuffer sb=new StringBuffer();
					sb.append(FormDesignerUtils.getAjaxHandleResult(false, "操作失败！"));
					PrintWriter writer=response.getWriter();
					writer.write(sb.toString());
					writer.close();
					e1.printStackTrace();
					return;
				}
			}
			
			// After an IncludeForm create, both session models are removed so the next editing
			// step starts from fresh objects.
			if("IncludeForm".equals(componentType)&&ActionConstants.CREATE_COMMAND.equals(command))
			{//在包含子页面时，重新创建刷新这两个对象
				((HttpServletRequest) request).getSession().removeAttribute(ActionConstants.COMPOSITE_MODEL);
				((HttpServletRequest) request).getSession().removeAttribute(ActionConstants.SUBCOMPONENT_MODEL);
			}
			
			// The chain below is tested in order and the first match wins. Each branch appends a
			// target to this empty string and forwards.
			String navigateURI="";
			// Form editing goes to the form page; creating a form falls through to the generic
			// handling further down.
			if("form".equals(componentType)&&ActionConstants.EDIT_COMMAND.equals(command))
			{
				navigateURI=navigateURI+"/form/admin/designer/form/form.jsp";

				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;
			}
			else if("Tree".equals(componentType)&&
					(ActionConstants.CREATE_COMMAND.equals(command)||ActionConstants.EDIT_COMMAND.equals(command)))
			{
				navigateURI=navigateURI+"form/admin/designer/composite/tree.jsp";
				
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;
			}
			else if("DataGrid".equals(componentType)
					&&ActionConstants.EDIT_COMMAND.equals(command))
			{//编辑列表结构属性
				navigateURI=navigateURI+"form/admin/designer/composite/editDataGrid.jsp";
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;
			}
			else if("DataView".equals(componentType)
					&&ActionConstants.EDIT_COMMAND.equals(command))
			{
				navigateURI=navigateURI+"form/admin/designer/composite/editDataView.jsp";
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;
			}else if("QueryForm".equals(componentType)
					&&ActionConstants.EDIT_COMMAND.equals(command))
			{
				navigateURI=navigateURI+"form/admin/designer/composite/editQueryForm.jsp";
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;

			}
			else if("QueryView".equals(componentType)
					&&(ActionConstants.CREATE_COMMAND.equals(command)||ActionConstants.EDIT_COMMAND.equals(command)))
			{
				navigateURI=navigateURI+"/form/admin/designer/composite/queryViewBasic.jsp";
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;
			}
			else if("QueryList".equals(componentType)
					&&(ActionConstants.CREATE_COMMAND.equals(command)||ActionConstants.EDIT_COMMAND.equals(command)))
			{//列表附加结构属性，第一步基本属性设置
				navigateURI=navigateURI+"/form/admin/designer/composite/queryListBasic.jsp";
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;
			}
			else if("IncludeForm".equals(componentType)
					&&(ActionConstants.CREATE_COMMAND.equals(command)||ActionConstants.EDIT_COMMAND.equals(command)))
			{
				navigateURI=navigateURI+"form/admin/designer/common/editmain.jsp?componentType="+componentType;
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;
			}
			else if("EditList".equals(componentType)
					&&(ActionConstants.CREATE_COMMAND.equals(command)||ActionConstants.EDIT_COMMAND.equals(command)))
			{//刷新时的context phase为3或是2，此时不进入字段编辑
				// If the current phase id is neither 2 nor 3, the request goes to the data field
				// editor; otherwise it continues to the basic properties page.
				if(!(MFormContext.getPhaseId()==2||MFormContext.getPhaseId()==3))
				{//控制基本属性和字段编辑的逻辑
					navigateURI=navigateURI+"/form/admin/designer/composite/editListDataFields.jsp";
					RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
					dispatcher.forward(request, response);
					return;
				}
				//创建时或修改编辑列表,第一步基本属性设置
				navigateURI=navigateURI+"/form/admin/designer/composite/editListBasic.jsp";
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;
			}
			else if("EditForm".equals(componentType)
					&&(ActionConstants.CREATE_COMMAND.equals(command)||ActionConstants.EDIT_COMMAND.equals(command)))
			{//创建时或修改编辑表单,第一步基本属性设置
				navigateURI=navigateURI+"/form/admin/designer/composite/editFormBasic.jsp";
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;
			}
			else if("ActionButton".equals(componentType)
					&&(ActionConstants.CREATE_COMMAND.equals(command)||ActionConstants.EDIT_COMMAND.equals(command)))
			{
				navigateURI=navigateURI+"/form/admin/designer/common/editmain.jsp?componentType=toolBarItem";
				// The button editor reads the composite kept in the session. When that composite
				// is an EditForm, the editor is opened for "button" instead of "toolBarItem".
				MUIComponent container=(MUIComponent)((HttpServletRequest) request).getSession().getAttribute(ActionConstants.COMPOSITE_MODEL);
				if(container!=null)
				{
					if(container instanceof EditForm)
					{//来自FORM中的操作按钮
						navigateURI=navigateURI.replace("toolBarItem", "button");
					}
				}
				// Only edits carry a row number. For example rowNum=5 yields
				// "...componentType=toolBarItem&rowNum=5", and a missing parameter appends the
				// text "null".
				if(ActionConstants.EDIT_COMMAND.equals(command))
				{
					String rowNum=((HttpServletRequest) request).getParameter("rowNum");
					navigateURI=navigateURI+"&rowNum="+rowNum;
				}
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;
			}
			else if("TitlePanel".equals(componentType)
					&&ActionConstants.EDIT_COMMAND.equals(command))
			{
				navigateURI=navigateURI+"/form/admin/designer/layout/UITitlePanel.jsp?componentType=UITitlePanel";
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;

			}
			else if("ContainerPanel".equals(componentType)
					&&ActionConstants.EDIT_COMMAND.equals(command))
			{
				navigateURI=navigateURI+"/form.rform?mode=propertyedit&componentType=ContainerPanel";
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;

			}
			else if("TabContainer".equals(componentType)
					&&ActionConstants.EDIT_COMMAND.equals(command))
			{
				navigateURI=navigateURI+"/form/admin/designer/layout/tabContainer.jsp?componentType=tabContainer";
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;
			}
			else if("SectionStack".equals(componentType)
					&&ActionConstants.EDIT_COMMAND.equals(command))
			{
				navigateURI=navigateURI+"/form/admin/designer/layout/sectionStack.jsp?componentType=sectionStack";
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;
			}
			else if("VerticalContainer".equals(componentType)
					&&ActionConstants.EDIT_COMMAND.equals(command))
			{
				navigateURI=navigateURI+"/form/admin/designer/layout/columnContainer.jsp?componentType=VerticalContainer";
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;
			}
			else if("HorizontalContainer".equals(componentType)
					&&ActionConstants.EDIT_COMMAND.equals(command))
			{
				navigateURI=navigateURI+"/form/admin/designer/layout/columnContainer.jsp?componentType=HorizontalContainer";
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;
			}
			else if(ActionConstants.LIST_COMMAND.equals(command)||
					ActionConstants.EDITITEMS_COMMAND.equals(command)||
					ActionConstants.SELECT_COMMAND.equals(command))
			{
				// List, editItems and select commands reach the property edit page for any
				// component type that no earlier branch caught. The type, command and id are
				// passed in the query string.
				navigateURI=navigateURI+"/form.rform?mode=propertyedit&componentType="+componentType+"&command="+command+"&componentId="+componentId;

				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;
			}
			else
			{
				// From here on, each branch ends with its own forward except the create branch
				// just below.
				if((ActionConstants.CREATE_COMMAND.equals(command)||ActionConstants.EDIT_COMMAND.equals(command))
						&&"dialog".equals(componentType))
				{
					navigateURI=navigateURI+"/form/admin/designer/form/dialog.jsp?command="+command;
					RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
					dispatcher.forward(request, response);
					return;
				}

				// A create that needs the property panel only sets the target here and is
				// forwarded at the end of this block. A create that does not need it drops to the
				// last else, which writes the action's result.
				if(ActionConstants.CREATE_COMMAND.equals(command)&&needToNavigateForCreate(request))
				{//需要跳转到属性面板的情形
					navigateURI=navigateURI+"/form.rform?mode=propertyedit&componentType="+componentType+"&command="+command+"&componentId="+componentId;
				}
				else if(ActionConstants.EDIT_COMMAND.equals(command)&&"DataCell".equals(componentType))
				{//编辑列表列的结构内容
					navigateURI=navigateURI+"form/admin/designer/composite/editListDataRight.jsp";
					RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
					dispatcher.forward(request, response);
					return;
				}
				else if(ActionConstants.EDIT_COMMAND.equals(command)&&"DataViewItem".equals(componentType))
				{
					navigateURI=navigateURI+"form/admin/designer/composite/queryViewDataRight.jsp";
					RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
					dispatcher.forward(request, response);
					return;
				}
				else if(ActionConstants.EDIT_COMMAND.equals(command)&&"ActionSupport".equals(componentType))
				{
					navigateURI=navigateURI+"form/admin/designer/event/eventContent.jsp";
					RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
					dispatcher.forward(request, response);
					return;
				}
				else if(ActionConstants.EDIT_COMMAND.equals(command)&&
						("popupSelectDialog".equals(componentType)|| "popupSelectInfo".equals(componentType)))
				{//编辑弹出框
					navigateURI=navigateURI+"form/admin/designer/common/popupSelectInfo.jsp";
					RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
					dispatcher.forward(request, response);
					return;
				}
				else if(ActionConstants.EDIT_COMMAND.equals(command)&&"EditField".equals(componentType))
				{
					navigateURI=navigateURI+"form/admin/designer/composite/editFormDataRight.jsp";
					RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
					dispatcher.forward(request, response);
					return;
				}
				else if("EditField".equals(componentType)
						&&ActionConstants.EDITEDITOR_COMMAND.equals(command))
				{//编辑列表编辑器
					// Expects a component in the request attribute "var", and its tag name
					// replaces the component type that is sent to the editor page.
					MUIComponent var = (MUIComponent) ((HttpServletRequest) request).getAttribute("var");
					componentType=var.getTagName();
					
					navigateURI=navigateURI+"/form/admin/designer/common/editmain.jsp?componentType="+componentType;
					if(ActionConstants.EDIT_COMMAND.equals(command))
					{
						String rowNum=((HttpServletRequest) request).getParameter("rowNum");
						navigateURI=navigateURI+"&rowNum="+rowNum;
					}
					RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
					dispatcher.forward(request, response);
					return;
				}
				else if(("TreeNode".equals(componentType)||"DynamicTreeNode".equals(componentType)||"StaticTreeNode".equals(componentType))
						&&ActionConstants.EDIT_COMMAND.equals(command))
				{
					navigateURI=navigateURI+"form/admin/designer/composite/treeInfo.jsp";

					RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
					dispatcher.forward(request, response);
					return;
				}
				else
				{
					// Fallback routing: editMain, or an edit of a palette type, opens the generic
					// editor. Other edits open the property page, and editPart also passes the
					// requested page.
					boolean isPallet=isPalletComponent(componentType);
					if(ActionConstants.EDITMAIN_COMMAND.equals(command)||(isPallet&&ActionConstants.EDIT_COMMAND.equals(command)))
					{
						navigateURI=navigateURI+"form/admin/designer/common/editmain.jsp?componentType="+componentType;
						
						RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
						dispatcher.forward(request, response);
						return;
					}
					else if(ActionConstants.EDIT_COMMAND.equals(command))
					{
						navigateURI=navigateURI+"/form.rform?mode=propertyedit&componentType="+componentType+"&command="+command+"&componentId="+componentId;
						RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
						dispatcher.forward(request, response);
						return;
					}
					else if(ActionConstants.EDITPART_COMMAND.equals(command))
					{
						String page=request.getParameter("page");
						navigateURI=navigateURI+"/form.rform?mode=propertyedit&componentType="+componentType+"&command="+command+"&componentId="+componentId+"&page="+page;
						RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
						dispatcher.forward(request, response);
						return;
					}
					//用于重新编译当前页面
					else if("reloadComponent".equals(command))
					{
						// reloadComponent rebuilds a design-time view from the session's form
						// model and puts it on this request's context in place of the root set
						// earlier.
						FormModel formModel=(FormModel)((HttpServletRequest) request).getSession().getAttribute(ActionConstants.FORM_MODEL);

						FormContentHelper formContentHelper=new FormContentHelper();
						MUIViewRoot vroot=formContentHelper.convertModel(formModel, null,true);
						vroot.setDesignTimeFlag(true);
						context.setViewRoot(vroot);
						PrintWriter pw=response.getWriter();
						// The temporary writer must be started before render so the output is
						// captured, and the content must be read before the writer is closed.
						context.startTempWriter();
						lifecycle.render(context);
						String content=context.getTempContent();
						context.closeTempWriter();
						pw.println(content);
					}
					else
					{
						// Any other command returns the action's own result text, encoded like the
						// request.
						response.setCharacterEncoding(request.getCharacterEncoding());
						StringBuffer sb=new StringBuffer();
						sb.append(action.getResult());
						PrintWriter writer=response.getWriter();
						writer.write(sb.toString());
						writer.close();
					}
					// Every path in this fallback returns here, so the forward below is reached
					// only from the create branch that set a target.
					return;
				}
				
				RequestDispatcher dispatcher=request.getRequestDispatcher(navigateURI);
				dispatcher.forward(request, response);
				return;
			}
		}finally {
		    // context is still null when the protected-path check answered early; otherwise it is
		    // released however service exits.
		    if (context != null) {
		        context.release();
		     }
		}
	}
	
	/**
	 * Names the simple palette controls whose plain edit command opens the generic editor page. A
	 * null or unknown type gives false.
	 */
	private boolean isPalletComponent(String componentType)
	{
		if("input".equals(componentType)||
		   "button".equals(componentType)||
		   "radio".equals(componentType)||
           "label".equals(componentType)||
           "radio".equals(componentType)||
           "checkBox".equals(componentType)||
           "radioGroup".equals(componentType)||
           "checkBoxGroup".equals(componentType)||
           "comboBox".equals(componentType)||
           "multiFilteringSelect".equals(componentType)||
           "listBox".equals(componentType)||
           "fileUpload".equals(componentType)||
           "multiFileUpload".equals(componentType)||
           "image".equals(componentType)||
           "innerHtml".equals(componentType)||
           "numberSpinner".equals(componentType)||
           "inputTextArea".equals(componentType)||
           "inputDate".equals(componentType)||
           "inputTime".equals(componentType)||
           "richText".equals(componentType)||
           "link".equals(componentType)||
           "imgButton".equals(componentType)||
           "popupSelectDialog".equals(componentType)||
           "toolBar".equals(componentType)||
           "toolBarItem".equals(componentType)||
           "toolBarMenu".equals(componentType)||
           "IncludeForm".equals(componentType)||
           "DataList".equals(componentType))
        {
        	return true;
        }
		return false;
	}
	
	/**
	 * A create goes to the property panel when a non-blank "level" parameter is sent or the type
	 * is one of the listed composites. For example, level="  " trims to empty, so the type alone
	 * decides.
	 */
	private boolean needToNavigateForCreate(ServletRequest request)
	{
		String componentType=request.getParameter(ActionConstants.COMPONENT_TYPE);
		String level=request.getParameter("level");
		if((level!=null&&level.trim().length()>0)||
		   "EditForm".equals(componentType)||
		   "EditList".equals(componentType)||
		   "QueryList".equals(componentType)||
		   "QueryView".equals(componentType)||
		   "FormAction".equals(componentType))
		{
			return true;
		}
		return false;
	}

}
