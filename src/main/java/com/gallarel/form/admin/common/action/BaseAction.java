/*
 * Base for Struts2 actions. It is prototype-scoped, so each action instance keeps its own request
 * and response, which Struts injects before any action method runs. The helpers read the
 * component, composite, sub-component and form models that the designer keeps in the HTTP session
 * under ActionConstants keys. getFormEvent chooses among these models by event type and creates
 * empty events on first use. Other helpers read grid sort parameters and the ExecutionService held
 * in the session.
 */
package com.gallarel.form.admin.common.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.form.FormModel;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.component.MUIComponent;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 该类是Action父类
 * 
 */
@Controller("baseAction")
@Scope("prototype")
public class BaseAction extends ActionSupport implements ServletRequestAware,
		ServletResponseAware {

	/**
	 * Set through setServletResponse and setServletRequest. Any helper that reads request will
	 * throw until Struts has called them.
	 */
	protected HttpServletResponse response;
	protected HttpServletRequest request;
	
	/**
	 * 拼SQL添加and
	 */
	public void appendAndStr(StringBuffer sbuf) {
		sbuf.append(" and ");
	}
	
	/**
	 * 根据引发事件的组件，取组件Model
	 * 
	 * @return
	 */
	public Tree getTreeComponentTest() {
		Tree treeComp = null;
		Map<String,Object> curSession = ActionContext.getContext().getSession();
		// If the session has no tree, a new tree named CurTree is stored there, so later calls in
		// the same session get that same instance.
		boolean isContainITree = curSession.containsKey(ActionConstants.COMPONENT_MODEL);
		if (isContainITree) {
			treeComp = (Tree) curSession.get(ActionConstants.COMPONENT_MODEL);
		} else {
			treeComp = new Tree();
			treeComp.setId("CurTree");
			treeComp.setName("CurTree");
			curSession.put(ActionConstants.COMPONENT_MODEL, treeComp);
		}
		return treeComp;
	}

	/**
	 * Lookup order: the sub-component that matches the request's component type, then the
	 * composite model, then the plain component model. Returns null when none of them is present.
	 */
	public MUIComponent getMUIComponent() {
		MUIComponent muiComponent = null;
		muiComponent = getSubComponent();
		if (muiComponent != null) {
			return muiComponent;
		}
		MUIComponent compositeComponent = (MUIComponent) getModelFromSession(ActionConstants.COMPOSITE_MODEL);
		if (compositeComponent != null) {
			return compositeComponent;
		}
		muiComponent = (MUIComponent) getModelFromSession(ActionConstants.COMPONENT_MODEL);
		return muiComponent;
	}
	
	/**
	 * 在组件中的子组件中取出组件数据
	 * 
	 * @return
	 */
	protected MUIComponent getSubComponent() {
		Object obj = getModelFromSession(ActionConstants.SUBCOMPONENT_MODEL);
		if (obj != null) {
			Map subComMap = (Map) obj;
			// The sub-component map is keyed by the string that getKey builds from the request.
			String subItemKey = getKey();
			Object subItemObj = subComMap.get(subItemKey);
			if (subItemObj != null) {
				return (MUIComponent) subItemObj;
			}
		}
		return null;
	}

	/**
	 * 从request参数中获取组件的类型,组成子组件的key值
	 * 
	 * @return
	 */
	protected String getKey() {
		String componentType = getRequest().getParameter(
				ActionConstants.COMPONENT_TYPE);
		// "popupSelectInfo" shares the key of "popupSelectDialog". A missing parameter gives a key
		// starting with "null", because of string concatenation.
		if ("popupSelectInfo".equals(componentType)) {
			componentType = "popupSelectDialog";
		}
		return componentType + ActionConstants.SUBCOMPONETN_SUFFIX;
	}
	
	/**
	 * 获取Event所在的组件
	 * 
	 * @return
	 */
	public MUIComponent getEventComponent() {
		MUIComponent muiComponent = null;
		Map<String,Object> curSession = ActionContext.getContext().getSession();
		MUIComponent compositeComponent = (MUIComponent) curSession
				.get(ActionConstants.COMPOSITE_MODEL);
		if (compositeComponent != null) {
			Map map = (Map) curSession
					.get(ActionConstants.SUBCOMPONENT_MODEL);
			// With a composite and a sub-component map, this returns the map entry for the session
			// component's tag name plus "_component", which may be null. Without the map, it
			// returns the composite itself.
			if (map != null) {
				MUIComponent component = (MUIComponent) curSession
						.get(ActionConstants.COMPONENT_MODEL);
				return (MUIComponent) map.get(component.getTagName()
						+ "_component");
			}
			return compositeComponent;
		}
		muiComponent = (MUIComponent) curSession
				.get(ActionConstants.COMPONENT_MODEL);
		return muiComponent;
	}

	/**
	 * 获取FormEvent
	 * 
	 * @param eventType  事件类型
	 * @param ajaxEventType  ajax事件ID
	 * @return
	 */
	public FormEvent getFormEvent(String eventType, String ajaxEventType) {
		// The "form" and "submitForm" types work on the session's copy of the form model. An empty
		// event is stored there on first use, so changes to the returned event stay in that copy.
		// Returns null for an unknown type or when nothing matches.
		if ("form".equals(eventType)) {
			FormModel model = getFormModelCopy();
			FormEvent formEvent = model.getInitEvent();
			if (formEvent == null) {
				model.setInitEvent(new FormEvent());
			}
			return model.getInitEvent();
		} else if ("submitForm"
				.equals(eventType)) {
			FormModel model = getFormModelCopy();
			FormEvent formEvent = model.getSubmitInitEvent();
			if (formEvent == null) {
				model.setSubmitInitEvent(new FormEvent());
			}
			return model.getSubmitInitEvent();
		} else if ("event".equals(eventType)) {
			MUIComponent component = getEventComponent();
			List children = component.getChildren();
			com.gallarel.form.model.action.ActionSupport actionSupport = null;
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				Object obj = iter.next();
				// ajaxEventType must not be null here, because equals is called on it.
				if ((obj instanceof com.gallarel.form.model.action.ActionSupport)
						&& ajaxEventType.equals(((com.gallarel.form.model.action.ActionSupport) obj).getEvent())) {
					actionSupport = (com.gallarel.form.model.action.ActionSupport) obj;
					return actionSupport.getFormEvent();
				}
			}
		} else if ("command"
				.equals(eventType)) {
			Map<String,Object> curSession = ActionContext.getContext().getSession();
			MUIComponent component = (MUIComponent) curSession
					.get(ActionConstants.COMPONENT_MODEL);
			// Throws if the session component is not a command. A new command gets its empty event
			// on first use, as the form's events do.
			MUICommand command = (MUICommand) component;
			if (command.getFormEvent() == null) {
				command.setFormEvent(new FormEvent());
			}
			return command.getFormEvent();
		}else if("formAction".equals(eventType)){
			FormModel model = getFormModelCopy();
			List actions = model.getActions();
			for (Iterator iter = actions.iterator(); iter.hasNext();) {
				FormEvent event = (FormEvent) iter.next();
				// Every action in the form model must have a non-null id, because equals is called
				// on it.
				if (event.getId().equals(ajaxEventType)) {
					return event;
				}
			}
		}
		return null;
	}

	/**
	 * 获取FormModel
	 * 
	 * @return
	 */
	public FormModel getFormModel() {
		FormModel model = null;
		Map<String,Object> curSession = ActionContext.getContext().getSession();
		model = (FormModel) curSession.get(ActionConstants.FORM_MODEL);
		return model;
	}
	
	/**
	 * 获取SessionForm备份
	 * 
	 * @return
	 */
	public FormModel getFormModelCopy() {
		FormModel copyModel = null;
		Map<String,Object> curSession = ActionContext.getContext().getSession();
		copyModel = (FormModel) curSession.get(ActionConstants.FORM_MODEL_COPY);
		return copyModel;
	}

	/**
	 * 从session中获取相应的模型
	 * 
	 * @param key
	 * @return
	 */
	protected Object getModelFromSession(String key) {
		// Reads the HTTP session of the injected request. The Struts2 session map used elsewhere
		// in this class wraps that same session.
		return request.getSession().getAttribute(key);
	}
	
	protected MFExecutionService getMFExecutionService() {
		// Returns null until setMFExecutionService has stored a service in this session.
		return (MFExecutionService) request.getSession().getAttribute("ExecutionService");
	}
	
	protected void setMFExecutionService(MFExecutionService service) {
		request.getSession().setAttribute("ExecutionService", service);
	}

	/**
	 * 获取DataGrid排序的参数
	 * 
	 * @param dataGridId
	 * @return
	 */
	protected String getDataGridSortFilter(String dataGridId) {
		// For grid "g1": if g1_GridEventType is "SORT", the value of g1_GridEventSortAttr is
		// returned; otherwise the value of g1_msort_attr is returned.
		if ("SORT".equals(request.getParameter(dataGridId
				+ "_GridEventType"))) {
			return request.getParameter(dataGridId
					+ "_GridEventSortAttr");
		}
		String sortKey = dataGridId + "_msort_attr";
		return request.getParameter(sortKey);
	}

	/**
	 * 判断是否Ajax请求
	 * 
	 * @return
	 */
	protected boolean isAjaxRequest() {
		// Checks a request parameter, not the HTTP header of the same name.
		if ("XMLHttpRequest".equals(request.getParameter("X-Requested-With"))) {
			return true;
		}
		return false;
	}
	
	/**
	 * 根据UserId获取姓名
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getUserNameMapByIds(List userIds) {
	
		// Needs an ExecutionService already stored in the session; without one this call throws.
		return this.getMFExecutionService().getIdentityService().getUserIdAndNameMap(userIds);
	 
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * Struts calls this and setServletResponse. setRequest and setResponse write to the same
	 * fields.
	 */
	public void setServletRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setServletResponse(HttpServletResponse response) {
		this.response = response;
	}

}
