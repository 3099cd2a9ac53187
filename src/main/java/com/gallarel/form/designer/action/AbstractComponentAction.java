/*
 * Implements the form designer's component operations against the form tree kept in the HTTP
 * session: create, composite post-create, edit, update, delete, move, resize, copy/cut/paste and
 * attribute changes. Each operation reads request parameters and works on the FormModel stored
 * under FORM_MODEL, whose view root is the live tree. Edit copies are parked under
 * COMPONENT_MODEL, COMPOSITE_MODEL or SUBCOMPONENT_MODEL, changed by updateAttribute and swapped
 * back by update. Rendered markup and client script are collected through writeComponent and
 * handed back through setResult/getResult. setRequest and setContext must be called before any
 * operation, since almost every method reads the session, the parameters or the faces context.
 */
package com.gallarel.form.designer.action;

import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.util.FormDesignerUtils;
import com.gallarel.form.engine.DefaultValueContainer;
import com.gallarel.form.model.action.ActionSupport;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.basic.InputTextArea;
import com.gallarel.form.model.component.basic.ListBox;
import com.gallarel.form.model.component.basic.MultiFilteringSelect;
import com.gallarel.form.model.component.basic.NumberSpinner;
import com.gallarel.form.model.component.basic.OutputLabel;
import com.gallarel.form.model.component.basic.Radio;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.EditForm;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryItem;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.component.layout.AbstractCssComponent;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITitlePanel;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.model.config.ComponentUtil;
import com.gallarel.form.model.config.DesignTimeCompHelper;
import com.gallarel.form.model.config.EditFormConverter;
import com.gallarel.form.model.config.EditListConverter;
import com.gallarel.form.model.config.QueryListConverter;
import com.gallarel.form.model.config.QueryViewConverter;
import com.gallarel.form.model.config.RunTimeCompHelper;
import com.gallarel.form.model.config.UIComponentFactory;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.model.form.security.AuthorizationItem;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Base for the designer's component actions; subclasses reach the request, session models and
 * rendering through the protected helpers below.
 */
public abstract class AbstractComponentAction implements IComponentAction {

	/**
	 * Attribute names that resetAttribute routes into the merged inline style; resetAttribute
	 * sorts this per-instance array in place before each binary search, so after the first call
	 * its order is alphabetical.
	 */
	protected final String[] STYLE_ATTRIBUTE = new String[] { "style",
			"position", "left", "top", "width", "height" };

	/**
	 * Held only for the IComponentAction getter and setter; no other method in this class reads
	 * it.
	 */
	private String command;
	/**
	 * 小组件或要修改的组件或要修改组件的属性的组件id
	 */
	private String componentId;
	/**
	 * 小组件、复合组件的类型
	 */
	private String componentType;
	/**
	 * 父组件id
	 */
	private String parentComId;
	/**
	 * 组件内子项的id(如Select下面的某一项，DataGrid下面某一个DataColumn等)
	 */
	private String itemId;
	/**
	 * Narrowed from ServletRequest in setRequest, so a request that is not an HttpServletRequest
	 * fails there with a ClassCastException.
	 */
	private HttpServletRequest request;
	/**
	 * 请求要返回的内容
	 */
	private String result;
	/**
	 * Faces context used for client ids, design-time rendering and visible-to-model index
	 * conversion; set it before calling any operation that renders or inserts.
	 */
	private MFacesContext context;

	/**
	 * 获取请求中的命令command属性
	 * 
	 * @return
	 */
	@Override
	public String getCommand() {
		return command;
	}

	@Override
	public void setCommand(String command) {
		this.command = command;
	}

	@Override
	public String getComponentId() {
		return componentId;
	}

	@Override
	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	/**
	 * 获取组件类型
	 * 
	 * @return
	 */
	public String getComponentType() {
		return componentType;
	}

	@Override
	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}

	@Override
	public String getParentComId() {
		return parentComId;
	}

	@Override
	public void setParentComId(String parentComId) {
		this.parentComId = parentComId;
	}

	@Override
	public HttpServletRequest getRequest() {
		return request;
	}

	@Override
	public void setRequest(ServletRequest request) {
		// The cast rejects non-HTTP requests at once rather than on first session access.
		this.request = (HttpServletRequest) request;
	}

	@Override
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public MFacesContext getContext() {
		return context;
	}

	@Override
	public void setContext(MFacesContext context) {
		this.context = context;
	}

	/**
	 * 获取session中临时的小组件，复合组件
	 * 
	 * @return
	 */
	protected MUIComponent getTempComponent() {
		// The composite model wins when present, except when the componentType parameter is "js";
		// then, or when no composite is stored, the plain component model is returned, which may
		// be null.
		MUIComponent component = (MUIComponent) request.getSession()
				.getAttribute(ActionConstants.COMPOSITE_MODEL);
		if (component != null) {
			String componentType = getRequest().getParameter(
					ActionConstants.COMPONENT_TYPE);
			if (!"js".equals(componentType)) {
				return component;
			}
		}
		component = (MUIComponent) request.getSession().getAttribute(
				ActionConstants.COMPONENT_MODEL);
		return component;
	}

	/**
	 * 获取当前组件的父组件
	 * 
	 * @return
	 */
	protected MUIComponent getParentComponent() {
		// With no parent id there is no target, so addToParentComponent and moveToOtherParent
		// insert nothing.
		if (getParentComId() == null) {
			return null;
		}
		MUIViewRoot viewRoot = getViewRoot();
		return FacesUtils.findComponentById(viewRoot,
				parentComId);
	}

	/**
	 * 获取 MUIViewRoot，当前组件树的根组件
	 * 
	 * @return
	 */
	protected MUIViewRoot getViewRoot() {
		// FORM_MODEL must be in the session; without it this throws a NullPointerException, and so
		// does every lookup built on it.
		FormModel model = (FormModel) request.getSession().getAttribute(
				ActionConstants.FORM_MODEL);
		return model.getViewRoot();
	}

	/**
	 * Hook for subclasses; create calls it after the new component is configured and rendered, and
	 * before it is inserted into the parent.
	 */
	protected void initComponent(MUIComponent component) {
	}

	private boolean isComponentCreated() {
		String componentType = getRequest().getParameter(
				ActionConstants.COMPONENT_TYPE);
		if ("Tree".equals(componentType) || "QueryList".equals(componentType)
				|| "DataView".equals(componentType)
				|| "EditForm".equals(componentType)
				|| "EditList".equals(componentType)
				|| "DataGrid".equals(componentType)
				|| "Paginator".equals(componentType)) {
			return true;
		}
		return false;

	}

	private MUIComponent getTestComponent() {
		String componentType = getRequest().getParameter(
				ActionConstants.COMPONENT_TYPE);
		InputStream in = null;
		try {
			File baseDir = new File("d:\\form\\");
			File file = new File(baseDir, componentType.toLowerCase()
					+ ".xml");
			if (!file.getCanonicalPath().startsWith(
					baseDir.getCanonicalPath() + File.separator)) {
				throw new IOException("invalid component type: "
						+ componentType);
			}
			in = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MUIViewRoot root = RunTimeCompHelper.parseDocument(
				context, in);
		if (root != null) {
			MUIComponent testComponent = null;
			if ("QueryList".equals(componentType)
					|| "DataView".equals(componentType)
					|| "EditForm".equals(componentType)
					|| "EditList".equals(componentType)) {
				testComponent = root
						.getChildren().get(0).getChildren().get(0);
			} else {
				testComponent = root
						.getChildren().get(0).getChildren().get(0)
						.getChildren().get(0);
			}
			testComponent.setParent(null);
			return testComponent;
		}
		return null;
	}

	/**
	 * 创建组件并修改Form中的组件树，不创建到session中，适用于小组件创建
	 * 
	 * @return
	 */
	@Override
	public MUIComponent create() {
		// Builds one basic or custom component from the request, binds it to a form variable when
		// sid is given, inserts an optional label plus the component at the requested index, and
		// returns the component with its rendered markup as the result. It returns null when sid
		// is already used, when a list-variable input is not placed inside a DataList, or when
		// rendering fails.
		MUIComponent component = null;
		// customType is consulted only for custom components, letting a generic custom type act as
		// a user/department selector or file field.
		String customType = getRequest().getParameter("customType");
		String componentType = getRequest().getParameter(
				ActionConstants.COMPONENT_TYPE);
		// The factory maps the componentType name to a new instance; an unknown name leaves
		// component null and the style calls below fail.
		component = UIComponentFactory
				.getComponentByName(componentType);
		String isNewCom = request.getParameter("isNewCom");
		// A new-component request takes its id and name from sid and mTitle; otherwise
		// initBasicInfo assigns a session-numbered id and name such as tag plus "3". Inputs other
		// than CheckBox and Radio get a full-width style in both branches.
		if ("true".equalsIgnoreCase(isNewCom)) {
			String sid = request.getParameter("sid");
			String mtitle = request.getParameter("mTitle");
			component.setId(sid);
			component.setName(mtitle);
			if (component instanceof MUIInput) {
				if (!(component instanceof CheckBox)
						&& !(component instanceof Radio)) {
					((MUIInput) component).setStyle("width:100%;");
				} else {
					if (component instanceof CustomComponent) {
						((CustomComponent) component)
								.setStyle("width:100%;");
					}	
				}
			}
		} else {
			if (component instanceof MUIInput) {
				if (!(component instanceof CheckBox)
						&& !(component instanceof Radio)) {
					((MUIInput) component).setStyle("width:100%;");
				}
			} else {
				if (component instanceof CustomComponent) {
					((CustomComponent) component)
							.setStyle("width:100%;");
				}
			}
			initBasicInfo(component);
		}
		// The cast assumes the factory returns an InputTextArea for "bigTextArea"; the blob flag
		// marks its value for large-text storage.
		if ("bigTextArea".equals(componentType)) {
			((InputTextArea) component).setIsBlob(true);
		}
		FormModel model = (FormModel) request.getSession().getAttribute(
				ActionConstants.FORM_MODEL);

		// Ids must be unique in the form: if a component with this sid already exists, creation
		// stops here with null and the result is left unchanged.
		String sid = getRequest().getParameter("sid");
		if (getComponentById(sid) != null) {
			return null;
		}
		// formvar ends up in the value expression, while formvarKey stays the key into the
		// DataSourceModel map; the list-variable branch below can make them differ.
		String formvar = getRequest().getParameter("formvar");
		String formvarKey = formvar;
		String entity = getRequest().getParameter("entity");
		OutputLabel label = null;
		int phase = CommonUtil.getCurPhase();
		// sid counts only when non-blank and not the literal text "null"; the whole binding block
		// below is skipped otherwise, leaving the generated id.
		if (sid != null && !sid.trim().equals("null") && sid.trim().length() > 0) {
			EntityProperty property = null;
			// DataSourceModel maps a form-variable name to its list of EntityProperty entries,
			// searched below by mid equal to sid; when sid is given this map and the formvar
			// parameter must both be present.
			Map map = (Map) getRequest().getSession().getAttribute(
					"DataSourceModel");
			if (formvar.endsWith("EntityVar")) {
				// 实体
				if (component instanceof MUIInput && !(component instanceof CheckBox)
						&& !(component instanceof Radio)) {
					String style = ((MUIInput) component).getStyle();
					if (style == null) {
						style = "width:100%";
					} else {
						if (style.toLowerCase().indexOf("width") < 0) {
							style += ";width:100%;";
						}
					}
					((MUIInput) component).setStyle(style);
				}

			} else if (formvar.endsWith("ListVar")) {
				// "RAllListVar" must be tested before "AllListVar", which it also ends with.
				// Inside a DataList its inputs bind to the row variable "rowData" while the
				// original name is kept as the lookup key.
				if (formvar.endsWith("RAllListVar")){
					boolean isDataList = isInDataList(getParentComponent());
					if(isDataList){
						formvarKey = formvar;
						formvar = "rowData";
					}
				}else if (formvar.endsWith("AllListVar")) {
						// Strips the 10-character "AllListVar" suffix, so "orderAllListVar"
						// becomes "order" for both the expression and the property lookup.
						formvar = formvar.substring(0,
								formvar.length() - 10);
						formvarKey = formvar;
				}
				// An input bound to a list variable is only accepted below a DataList ancestor;
				// otherwise null is returned before anything is added to the tree.
				if (component instanceof MUIInput) {
					// 确定是否有重复节的父组件
					boolean isInDataList = false;
					MUIComponent parentCom = getParentComponent();
					while (parentCom != null && parentCom instanceof MUIComponent) {
						if (parentCom instanceof DataList) {
							isInDataList = true;
							break;
						}
						parentCom = parentCom.getParent();
					}
					if (!isInDataList) {
						return null;
					}
					if (!(component instanceof CheckBox)
							&& !(component instanceof Radio)) {
						String style = ((MUIInput) component).getStyle();
						if (style == null) {
							style = "width:100%";
						} else {
							// Unlike the entity case, the width is appended even when the style
							// already has one.
							style += ";width:100%;";
						}
						((MUIInput) component).setStyle(style);
					}
				}

			}
			// Display name for the component and its label comes from the "mtitle" parameter.
			String name = getRequest().getParameter("mtitle");
			if (sid != null && !sid.trim().equals("null")
					&& sid.trim().length() > 0 && component instanceof MUIInput) {
				component.setId(sid);
				component.setName(name);
				List formVars = (List) map.get(model.getId());
				// Picks the first property whose mid equals sid; with no match property stays null
				// and only the binding and label are set up.
				if (map.containsKey(formvarKey)) {
					List<EntityProperty> props = (List) map.get(formvarKey);
					if (props != null && props.size() > 0) {
						for (EntityProperty pro : props) {
							if (pro.getMid().equals(sid)) {
								property = pro;
								break;
							}
						}
					}
				}
				// Binds the input to the variable's field, e.g. formvar "order" and sid "amount"
				// give "#{order.amount}".
				String value = "#{" + formvar + "." + sid + "}";
				((MUIInput) component).setValue(value);

				// A label with id sid+"Label" is created only when none exists yet; it is inserted
				// just before the component further down.
				if (getComponentById(sid + "Label") == null) {
					label = new OutputLabel();
					label.setId(sid + "Label");
					label.setValue(name);
					label.setName(name + "标签");
					label.setStyleClass("label");
				}

				if (property != null) {

					// CheckBox takes its default through the string setter; other inputs use
					// setDefaultValue.
					if (component instanceof CheckBox) {
						((CheckBox) component).setDefaultValueStr(property
								.getDefaultValue());
					} else {
						((MUIInput) component).setDefaultValue(property
								.getDefaultValue());
					}
					((MUIInput) component).setRequired(property.getIsRequired());

					String format = property.getDisplayFormat();

					// Property type code 9 switches InputText and NumberSpinner to BigDecimal
					// values; the spinner also takes the property's display format as its pattern
					// when one is set.
					if (component instanceof InputText
							&& property.getType().intValue() == 9) {
						((InputText) component).setIsBigDecimal(true);
					} else if (component instanceof NumberSpinner
							&& property.getType().intValue() == 9) {
						if (format != null && format.trim().length() > 0) {
							((NumberSpinner) component).setFormatPattern(format);
						}
						((NumberSpinner) component).setIsBigDecimal(true);
					}
					// Date boxes use the picker rather than a plain text field and take the
					// display format as their date pattern when it is non-blank.
					if (component instanceof DateTextBox) {
						((DateTextBox) component).setUseTextField(false);
						if (format != null && format.trim().length() > 0) {
							((DateTextBox) component).setDatePattern(format);
						}
					}

					if (component instanceof ComboBox
							|| component instanceof MultiFilteringSelect
							|| component instanceof ListBox
							|| component instanceof CheckBoxGroup
							|| component instanceof RadioGroup) {
						// Option text carries a catalog code in parentheses: the code is the text
						// after the first "(" up to but excluding the last character, e.g.
						// "abc(X1)" gives "X1". The data type is "code" when the text contains the
						// fixed marker string, else "custom".
						String options = property.getOptions();
						if (options != null && options.trim().length() > 0) {
							options = options.trim();
							int i = options.indexOf("(");
							// i > 0 requires text before the parenthesis; an option string that
							// starts with "(" adds no SelectItems.
							if (i > 0 && options.trim().endsWith("")) {
								String code = options.substring(i + 1,
										options.length() - 1);
								SelectItems selectItems = new SelectItems();
								selectItems.setCatalogId(code);
								if (options.indexOf("基本代码") >= 0) {
									selectItems.setDataType("code");
								} else {
									selectItems
											.setDataType("custom");
								}
								component.getChildren().add(selectItems);
							}
						}
					}

				}
				// 对特殊属性的处理
				if ("majorUnit".equals(sid)) {
					if (component instanceof InputText) {
						((InputText) component).setShowHintInField(true);
						((InputText) component).setHint("请输入或双击选择");
					} else if (component instanceof InputTextArea) {
						((InputTextArea) component).setShowHintInField(true);
						((InputTextArea) component).setHint("请输入或双击选择");
					}
				} else if ("copyUnit".equals(sid)) {
					if (component instanceof InputText) {
						((InputText) component).setShowHintInField(true);
						((InputText) component).setHint("请输入或双击选择");
					} else if (component instanceof InputTextArea) {
						((InputTextArea) component).setShowHintInField(true);
						((InputTextArea) component).setHint("请输入或双击选择");
					}
				} else if ("copyReportUnit".equals(sid)) {
					if (component instanceof InputText) {
						((InputText) component).setShowHintInField(true);
						((InputText) component).setHint("请输入或双击选择");
					} else if (component instanceof InputTextArea) {
						((InputTextArea) component).setShowHintInField(true);
						((InputTextArea) component).setHint("请输入或双击选择");
					}
				} else if ("subjectItems".equals(sid)) {
					if (component instanceof InputText) {
						((InputText) component).setShowHintInField(true);
						((InputText) component).setHint("请输入或双击选择");
					} else if (component instanceof InputTextArea) {
						((InputTextArea) component).setShowHintInField(true);
						((InputTextArea) component).setHint("请输入或双击选择");
					}
				}

			} else if (sid != null && !sid.trim().equals("null")
					&& sid.trim().length() > 0 && component instanceof CustomComponent) {
				((CustomComponent) component).setCustomType(componentType);
				String style = ((CustomComponent) component).getStyle();
				if (style == null) {
					style = "width:100%";
				}
				
				((CustomComponent) component).setStyle(style);
				// flowComment takes a session-numbered id from its tag name instead of sid, yet
				// its label is still keyed by sid+"Label".
				if ("flowComment".equals(componentType)) {
					String numberStr = ComponentUtil
							.getNewComponentNumber(getRequest().getSession(),
									component.getTagName());
					component.setId(component.getTagName() + numberStr);
				}else{
					component.setId(sid);
				}
				component.setName(name);
				if (getComponentById(sid + "Label") == null) {
					label = new OutputLabel();
					label.setId(sid + "Label");
					label.setValue(name);
					label.setName(sid + "Label");
					label.setStyleClass("label");
				}
				// 用户，部门选择属性
				if ("userSelect".equals(componentType)
						|| "usersSelect".equals(componentType)
						|| "depSelect".equals(componentType)
						|| "depsSelect".equals(componentType)
						|| "userSelect".equals(customType)
						|| "usersSelect".equals(customType)
						|| "depSelect".equals(customType)
						|| "depsSelect".equals(customType)
						|| "relativeArchive".equals(componentType)) {
					String value = "#{" + formvar + "." + sid + "}";
					((CustomComponent) component).setPropertyA(value);
					List formVars = (List) map.get(model.getId());
					if (map.containsKey(formvarKey)) {
						List<EntityProperty> props = (List) map.get(formvarKey);
						if (props != null && props.size() > 0) {
							for (EntityProperty pro : props) {
								if (pro.getMid().equals(sid)) {
									property = pro;
									break;
								}
							}
						}
					}

					((CustomComponent) component).setPropertyB(property
							.getDefaultValue());
					if (property.getIsRequired()) {
						((CustomComponent) component).setPropertyC("true");
					}

				}

				// File upload fields switch the enclosing form to multipart by setting isMulti.
				if ("singleFile".equals(componentType)
						|| "multiFile".equals(componentType)
						|| "singleFile".equals(customType)
						|| "multiFile".equals(customType)) {
					model.getViewRoot().getForm().setIsMulti(true);
				}

			}
			// A DataList is wired to the parent record through rBizId and the mFlowBizId request
			// parameter and exposes rows as "rowData"/"rowIndex", the variable that the
			// RAllListVar branch binds nested inputs to. Its id and value both come from formvar.
			if (component instanceof DataList) {
				DataList dataList = (DataList) component;
				if (name != null) {
					dataList.setName(name);
				}
				dataList.setRelationId("rBizId");
				dataList.setRelationValue("#{param.mFlowBizId}");
				dataList.setVar("rowData");
				dataList.setRowIndexVar("rowIndex");
				String entity2 = getRequest().getParameter("entity");
				String formvar2 = getRequest().getParameter("formvar");
				if (entity2 != null) {
					dataList.setEntityType(entity2);
				}
				if (formvar2 != null) {
					dataList.setValue("#{" + formvar2 + "}");
				}
				dataList.setId(formvar2);
				
			}
		}
		// Renders the component as a redraw script, then runs the subclass hook, before it is
		// attached to any parent.
		List list = new ArrayList();
		list.add(component);
		reDrawComponents(list);
		initComponent(component);
		// The index parameter is required; a missing or non-numeric value throws
		// NumberFormatException here, after the component has been configured but before it is
		// inserted.
		int index = Integer.parseInt(getRequest().getParameter(
				ActionConstants.COMPONENT_INDEX));
		// The label goes first, so the component lands one slot later, e.g. index 2 puts the label
		// at 2 and the component at 3, each converted from visible to model index in
		// addToParentComponent.
		if (label != null) {
			addToParentComponent(label, index);
			index++;
		}
		addToParentComponent(component, index);
		// An input placed anywhere under a QueryForm gets a child QueryItem with operator "equal"
		// and a session-numbered id; the walk stops at the view root or at the first QueryForm
		// found.
		if (component instanceof MUIInput) {
			// 是否为QueryItem
			MUIComponent parent = component.getParent();
			while (parent != null && !(parent instanceof MUIViewRoot)) {
				if (parent instanceof QueryForm) {
					QueryItem queryItem = new QueryItem();
					queryItem.setOperator("equal");
					String numberStr = ComponentUtil.getNewComponentNumber(
							getRequest().getSession(), queryItem.getTagName());
					queryItem.setId(queryItem.getTagName() + numberStr);
					queryItem.setName(queryItem.getTagName() + numberStr);
					component.getChildren().add(queryItem);
					break;
				}
				parent = parent.getParent();
			}
		}
		// Markup for the label and then the component forms the result; if rendering throws, the
		// component is detached from its parent, a failure message becomes the result and null is
		// returned.
		StringBuffer result = new StringBuffer();
		try {
			if (label != null) {
				String labelStr = writeComponent(label);
				result.append(labelStr);
			}
			result.append(writeComponent(component));
		} catch (IOException e) {
			try {
				if (component.getParent() != null) {
					component.getParent().getChildren().remove(component);
				}
			} catch (Exception ex) {
			}
			result.append(FormDesignerUtils.getAjaxHandleResult(false, "创建组件失败！"));
			setResult(result.toString());
			e.printStackTrace();
			return null;
		}
		setResult(result.toString());
		return component;
	}
	/**
	 * Returns true when the component or any ancestor is a DataList, and false for null or when
	 * the walk reaches the top without finding one.
	 */
	private boolean isInDataList(MUIComponent component){
		MUIComponent parentCom = component;
		
		boolean isInDataList = false;
		while (parentCom != null) {
			if (parentCom instanceof DataList) {
				return true;
			}
			
			parentCom = parentCom.getParent();
			isInDataList = isInDataList(parentCom);
		}
		return isInDataList;
	
	}

	/**
	 * Looks both ids up in the whole view root; an unknown id leaves a null and the parent check
	 * throws NullPointerException.
	 */
	public void exchangeComs() {
		String fromComId = getRequest().getParameter("fromComId");
		String toComId = getRequest().getParameter("toComId");
		MUIViewRoot viewRoot = getViewRoot();
		MUIComponent fromCom = FacesUtils.findComponentById(viewRoot,
				fromComId);
		MUIComponent toCom = FacesUtils.findComponentById(viewRoot, toComId);

		if (fromCom.getParent() != null && toCom.getParent() != null) {
			int fromIndex = fromCom.getParent().getChildren().indexOf(fromCom);
			int toIndex = toCom.getParent().getChildren().indexOf(toCom);
			MUIComponent fromParent = fromCom.getParent();
			MUIComponent toParent = toCom.getParent();
			fromParent.getChildren().add(fromIndex, toCom);
			toParent.getChildren().add(toIndex, fromCom);
		} 

	}

	/**
	 * The first child returns without change; the comId must name an existing component or the
	 * parent check throws.
	 */
	public void moveToPre() {
		String comId = getRequest().getParameter("comId");
		MUIViewRoot viewRoot = getViewRoot();
		MUIComponent com = FacesUtils.findComponentById(viewRoot, comId);

		if (com.getParent() != null && com.getParent() != null) {
			int index = com.getParent().getChildren().indexOf(com);
			if (index == 0) {
				return;
			}
			com.getParent().getChildren().add(index - 1, com);
		} 

	}

	/**
	 * The last child returns without change; otherwise the component is added at index+1 of its
	 * parent's children.
	 */
	public void moveToNext() {
		String comId = getRequest().getParameter("comId");
		MUIViewRoot viewRoot = getViewRoot();
		MUIComponent com = FacesUtils.findComponentById(viewRoot, comId);

		if (com.getParent() != null && com.getParent() != null) {
			int index = com.getParent().getChildren().indexOf(com);
			if (index == com.getParent().getChildCount() - 1) {
				return;
			}
			com.getParent().getChildren().add(index + 1, com);
		} 

	}

	private boolean hasIdHiddenItem() {
		FormModel model = (FormModel) request.getSession().getAttribute(
				ActionConstants.FORM_MODEL);
		List<InputHidden> inputHiddens = model.getInputHiddens();
		for (InputHidden item : inputHiddens) {
			if (item.getName() != null && item.getName().equals("mBizId")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a form variable only when none with this name exists; for an existing "mEntityVar" only
	 * its entity is updated. New variables are stamped with the current phase as text.
	 */
	private void addFormVariable(String variable, String entity, String type,
			String initType, String initValue) {
		FormModel model = (FormModel) request.getSession().getAttribute(
				ActionConstants.FORM_MODEL);
		List formVariables = model.getFormVariables();
		FormVariable formVariable = null;
		// The loop does not break, so with duplicate names the last match is the one examined.
		Iterator iter = formVariables.iterator();
		while (iter.hasNext()) {
			FormVariable variableObj = (FormVariable) iter.next();
			if (variable.equals(variableObj.getName())) {
				formVariable = variableObj;
			}
		}
		if (formVariable == null) {
			formVariable = new FormVariable();
			formVariable.setId(variable);
			formVariable.setName(variable);
			formVariable.setEntity(entity);
			formVariable.setType(type);
			formVariable.setInitType(initType);
			formVariable.setInitValue(initValue);
			int phase = CommonUtil.getCurPhase();
			formVariable.setPhase(phase + "");
			model.getFormVariables().add(formVariable);
		}else if("mEntityVar".equals(variable)){
			formVariable.setEntity(entity);
		}

	}

	private void addFormInputHidden(String name, String value) {
		FormModel model = (FormModel) request.getSession().getAttribute(
				ActionConstants.FORM_MODEL);
		List inputHiddens = model.getInputHiddens();
		InputHidden inputHidden = new InputHidden();
		inputHidden.setName(name);
		inputHidden.setId(name);
		inputHidden.setValue(value);
		inputHiddens.add(inputHidden);
		model.setInputHiddens(inputHiddens);
	}

	private void addFormInputHidden(String name, String value, String other) {
		FormModel model = (FormModel) request.getSession().getAttribute(
				ActionConstants.FORM_MODEL);
		List<InputHidden> inputHiddens = model.getInputHiddens();
		for (InputHidden item : inputHiddens) {
			if (item.getName() != null && item.getName().equals(name)) {
				return;
			}
		}
		InputHidden inputHidden = new InputHidden();
		inputHidden.setName(name);
		inputHidden.setId(name);
		inputHidden.setValue(value);
		inputHiddens.add(inputHidden);
		model.setInputHiddens(inputHiddens);
	}

	/**
	 * 复合组件创建后的处理
	 */
	public void postCreate() {
		MUIComponent component = getTempComponent();
		// Actions are converted on the session original before cloning, so the clone and the later
		// swapped-in component carry the same actions.
		if(component instanceof QueryList){
			DesignTimeCompHelper.convertActions((QueryList)component);
		}
		StringBuffer result = new StringBuffer();

		try {		
			// Starts true; EditForm, QueryList and QueryView overwrite it from the component,
			// while EditList leaves it true, so an EditList clone is always swapped back for the
			// session original.
			boolean isUnit = true;// 是否有子组件ID重置
			MUIComponent com = FormDesignerHelper.cloneComponent(component);
			// An EditForm needs an entity with a package part (a dot after position 0); otherwise
			// the method returns with no result and the session models left in place.
			if (com instanceof EditForm) {
				EditForm editForm = (EditForm) com;
				// 实体为空，不创建
				if (editForm.getEntity() == null
						|| editForm.getEntity().trim().length() == 0) {
					return;
				}
				int index = editForm.getEntity().lastIndexOf(".");
				if (index <= 0) {
					return;
				}
				// Style classes are suffixed with the column count, e.g. 2 columns give
				// "maintain_form_label2" and "maintain_form_input2".
				editForm.setLabelClass("maintain_form_label"
						+ editForm.getColNumber());
				editForm.setValueClass("maintain_form_input"
						+ editForm.getColNumber());
				// 变量名称
				String variableName = editForm.getPageVarName();
				FormModel model = (FormModel) request.getSession()
						.getAttribute(ActionConstants.FORM_MODEL);
				boolean isExist = false;
				// With no page variable the name is the entity's simple class name with a
				// lower-case first letter, e.g. "com.x.OrderInfo" gives "orderInfo".
				if (variableName == null || variableName.trim().length() == 0) {
					variableName = editForm.getEntity().substring(index + 1);
					variableName = variableName.substring(0, 1).toLowerCase()
							+ variableName.substring(1);
				}
				// 判断当前表单变量是否存在
				List formVariables = model.getFormVariables();
				FormVariable formVariable = null;
				Iterator iter = formVariables.iterator();
				while (iter.hasNext()) {
					FormVariable variableObj = (FormVariable) iter.next();
					if (variableName.equals(variableObj.getName())) {
						isExist = true;
						formVariable = variableObj;
						break;
					}
				}
				// Registers a DataObject form variable for the entity once; an existing variable
				// of that name is reused unchanged.
				if (!isExist) {
					formVariable = new FormVariable();
					formVariable.setId(variableName);
					formVariable.setName(variableName);
					formVariable.setEntity(editForm.getEntity());
					formVariable.setType("DataObject");
					int phase = CommonUtil.getCurPhase();
					formVariable.setPhase(phase + "");
					model.getFormVariables().add(formVariable);
				}
				// The name is written to both the clone and the session original, so the copy
				// swapped back in by resetComponent keeps it.
				editForm.setPageVarName(variableName);
				((EditForm)component).setPageVarName(variableName);

				String pageVarName = editForm.getPageVarName();
				isUnit = ((EditForm) com).getIsUnit();
				String entity = editForm.getEntity();

				HiddenCells hiddenCells = null;

				// The converter works on yet another clone, so the clone being checked stays
				// untouched and only the converted tree is inserted.
				EditFormConverter converter = new EditFormConverter();
				MUIComponent newcom = converter
						.convert((EditForm) FormDesignerHelper
								.cloneComponent(com), null);
				com = newcom;
				
				// Component ids are registered in the session for the converted tree, and for the
				// original too when it is a unit, since the original is what remains in the model.
				ComponentUtil
						.initTotalComponentIdsOfSession(newcom, isUnit);
				// For a non-unit composite the converted tree replaces the composite, and the
				// isUnit check below skips the swap.
				if (!isUnit) {
					component = newcom;
				} else {
					ComponentUtil.initTotalComponentIdsOfSession(component,
							isUnit);
				}

			} else if (com instanceof QueryList) {
				QueryListConverter converter = new QueryListConverter();
				isUnit = ((QueryList) com).getIsUnit();
				MUIComponent newcom = converter
						.convert((QueryList) FormDesignerHelper
								.cloneComponent(com));
				com = newcom;
				boolean isUnit2 = ((QueryList) component).getIsUnit()
						.booleanValue();
				ComponentUtil
						.initTotalComponentIdsOfSession(newcom, isUnit);
				if (!isUnit) {
					component = newcom;
				}
			} else if (com instanceof QueryView) {
				QueryViewConverter converter = new QueryViewConverter();
				isUnit = ((QueryView) com).getIsUnit();
				MUIComponent newcom = converter
						.convert((QueryView) FormDesignerHelper
								.cloneComponent(com));
				com = newcom;

				ComponentUtil
						.initTotalComponentIdsOfSession(newcom, isUnit);
				if (!isUnit) {
					component = newcom;
				}
			} else if (com instanceof EditList) {
				EditList editList = (EditList) com;
				String entity = editList.getEntity();
				// 实体为空，不创建
				if (entity == null || entity.trim().length() == 0) {
					return;
				}
				String allDataVar = "";
				// In phase 4 the EditList keeps its existing ids and all-data expression, and
				// allDataVar stays empty.
				int phase = MFormContext.getPhaseId();
				if(phase!=4){
					int index = entity.lastIndexOf(".");
				
					// Names derive from the entity, e.g. "com.x.OrderItem" gives variable
					// "orderItem", all-data variable "orderItemAllListVar", EditList id
					// "orderItemEditList" and grid id "orderItem"; the clone and the session
					// original are renamed alike.
					String variable = editList.getEntity().substring(index + 1);
					variable = variable.substring(0, 1).toLowerCase()
							+ variable.substring(1);
					allDataVar = variable + "AllListVar";
					if (editList.getAllDataEL() == null
							|| editList.getAllDataEL().trim().length() == 0) {
						editList.setAllDataEL("#{" + allDataVar + "}");
						((EditList)component).setAllDataEL("#{" + allDataVar + "}");
					}
					editList.setId(variable + "EditList");
				
					editList.getDataGrid().setId(variable);
					((EditList)component).setId(variable + "EditList");
					((EditList)component).getDataGrid().setId(variable);
					// Toolbar scripts are written against the placeholder id "EditList001"; in
					// phase 3 it becomes the EditList id, otherwise the bare variable name.
					List children = ((EditList)component).getActionButtons()
							.getChildren();
					Iterator iter = children.iterator();
					while (iter.hasNext()) {
						ToolBarItem item = (ToolBarItem) iter.next();
						String onclick = item.getOnclick();
						if (onclick != null && onclick.trim().length() > 0) {
							if(MFormContext.getPhaseId()==3){
								onclick = onclick.replaceAll("EditList001", variable+"EditList");
							}else{
								onclick = onclick.replaceAll("EditList001", variable);
							}
							item.setOnclick(onclick);
						}
						
					}
				}
				String variable = editList.getAllDataEL();
				if (variable == null || variable.trim().length() == 0) {
					 {
						 int index = entity.lastIndexOf(".");
						variable = editList.getEntity().substring(index + 1);
						variable = variable.substring(0, 1).toLowerCase()
								+ variable.substring(1) + "s";
					}
				} else {
					variable = variable.trim();
					if(variable.startsWith("#{")&&variable.endsWith("}")){
						variable = variable.substring(2);
						variable = variable.substring(0,variable.length()-1);
					}
				}
				FormModel model = (FormModel) getRequest().getSession()
						.getAttribute(ActionConstants.FORM_MODEL);
				// 主表id和外键关系
				String condition = "";
				// The auto-load condition links child rows to the master record, e.g. relation id
				// "rBizId" with value "#{param.mFlowBizId}" gives "rBizId =
				// '#{param.mFlowBizId}'".
				if (editList.getRelationId() != null
						&& editList.getRelationValue() != null) {
					condition = editList.getRelationId() + " = '"
							+ editList.getRelationValue() + "'";
				}
				// The variable is registered only outside phase 4, as a List that auto-loads with
				// the condition above.
				int curPhase = CommonUtil.getCurPhase();
				if(curPhase != 4){
					addFormVariable(allDataVar, editList.getEntity(), "List",
							"autoLoad", condition);
				}
				QueryForm queryForm = null;
				DataGrid dataGrid = null;
				List children = ((EditList)component)
						.getChildren();
				Iterator iter = children.iterator();
				while (iter.hasNext()) {
					Object obj = iter.next();
					if (obj instanceof QueryForm) {
						queryForm = (QueryForm) obj;
					} else if (obj instanceof DataGrid) {
						dataGrid = (DataGrid) obj;
					}
				}
				// 判断是否需要自定义listVar
				if (editList.isUserDefinedData() == true) {
					// 若用户自定义数据源时，数据表格的数据源绑定为空
					if (dataGrid != null) {
						dataGrid.setDataProvider(null);
					}
				} else {
					if (queryForm != null && dataGrid != null) {
						dataGrid.setDataProvider(queryForm.getId());
					}
				}
				EditListConverter converter = new EditListConverter();
				converter.setDesignTime(true);
				MUIComponent newcom = converter
						.convert((EditList) com);
				
			} else if (component instanceof QueryView) {
				QueryViewConverter converter = new QueryViewConverter();
				isUnit = ((QueryView) com).getIsUnit();
				MUIComponent newcom = converter
						.convert((QueryView) FormDesignerHelper
								.cloneComponent(com));
				com = newcom;
				if (!isUnit) {
					component = newcom;
				}
				ComponentUtil
						.initTotalComponentIdsOfSession(newcom, isUnit);
			}
			// The converted tree is inserted before rendering so that its client ids reflect its
			// place in the form; the index parameter is required here too.
			addToParentComponent(
					com,
					Integer.parseInt(getRequest().getParameter(
							ActionConstants.COMPONENT_INDEX)));
			result.append(writeComponent(com));
			// Swaps the inserted tree for the session composite at the same position; see
			// resetComponent.
			if (isUnit) {
				resetComponent(com, component);
			}
		} catch (IOException e) {
			// On a render failure the session composite is removed from any parent it has, a
			// failure message is returned and both session models are kept.
			try {
				if (component.getParent() != null) {
					component.getParent().getChildren().remove(component);
				}
			} catch (Exception ex) {
			}
			result.append(FormDesignerUtils.getAjaxHandleResult(false, "创建组件失败！"));
			setResult(result.toString());
			e.printStackTrace();
			return;
		}
		// Only a successful insertion clears the composite and component models; the early returns
		// above leave them for a retry.
		setResult(result.toString());
		getRequest().getSession().removeAttribute(
				ActionConstants.COMPOSITE_MODEL);
		getRequest().getSession()
				.removeAttribute(ActionConstants.COMPONENT_MODEL);
	}

	/**
	 * 把组件输出到界面
	 * 
	 * @param component
	 * @return
	 * @throws IOException
	 */
	protected String writeComponent(MUIComponent component) throws IOException {
		// Renders a component and its subtree in design-time mode into the context's temporary
		// writer and returns the captured markup; a null component yields an empty string.
		if (component == null)
			return "";

		String content = null;
		MFacesContext context = getContext();
		// The design-time flag is set on the context's view root before encoding, so renderers
		// produce designer markup.
		context.getViewRoot().setDesignTimeFlag(true);

		context.startTempWriter();
		component.encodeAll(context);
		content = context.getTempContent();
		context.closeTempWriter();

		return content;
	}

	public void editmain() throws FormDesignerException {
		edit();
	}

	/**
	 * Stores each node's current client id as its old id, recursively over children, so that after
	 * an id change the redraw can still remove the widget the client knows under the previous id.
	 */
	protected void initOldId(MUIComponent component) {
		component.setOldId(component.getClientId(getContext()));
		Iterator iter = component.getChildren().iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof MUIComponent) {
				initOldId((MUIComponent) obj);
			}
		}
	}

	/**
	 * 返回要编辑的组件
	 * 
	 * @return 编辑的组件
	 * @throws FormDesignerException
	 */
	public MUIComponent edit() throws FormDesignerException {

		// Editing needs a component id; the live component is cloned, given old ids and parked as
		// COMPONENT_MODEL, while the composite and sub-component models are cleared so
		// getTempComponent and getSubComponent return this copy.
		String componentId = getComponentId();
		if (componentId == null || componentId.trim().length() == 0) {
			throw new FormDesignerException("invalid component id");
		}
		MUIComponent component = getComponentById(getComponentId());
		MUIComponent copy = FormDesignerHelper.cloneComponent(component);
		initOldId(copy);
		getRequest().setAttribute("var", copy);
		getRequest().getSession().setAttribute(
				ActionConstants.COMPOSITE_MODEL, null);
		getRequest().getSession().setAttribute(
				ActionConstants.SUBCOMPONENT_MODEL, null);
		getRequest().getSession().setAttribute(
				ActionConstants.COMPONENT_MODEL, copy);

		// Text inputs get the list of string default values; every other component gets the
		// general list.
		if (copy instanceof InputText) {
			List dValues = DefaultValueContainer.getInstance()
					.getStrDefaultValues();
			getRequest().setAttribute(ActionConstants.DEFAULT_VALUES, dValues);
		} else {
			List dValues = DefaultValueContainer.getInstance()
					.getDefaultValues();
			getRequest().setAttribute(ActionConstants.DEFAULT_VALUES, dValues);
		}
		List iconValues = IconUtils.getValues();
		getRequest().setAttribute(ActionConstants.ICON_VALUES, iconValues);

		return copy;
	}

	/**
	 * 修改子项的属性，如DataGrid中的某一个DataColumn
	 * 
	 * @throws FormDesignerException
	 */
	public void editPart() throws FormDesignerException {
		// A stored sub-component takes precedence; otherwise the session edit copy is used, and
		// with neither an exception is thrown.
		MUIComponent component = getSubComponent();
		if (component == null) {
			component = getTempComponent();
		}
		if (component == null) {
			throw new FormDesignerException("invalid component");
		}

		getRequest().setAttribute("var", component);
		if (component instanceof InputText) {
			List dValues = DefaultValueContainer.getInstance()
					.getStrDefaultValues();
			getRequest().setAttribute(ActionConstants.DEFAULT_VALUES, dValues);
		} else {
			List dValues = DefaultValueContainer.getInstance()
					.getDefaultValues();
			getRequest().setAttribute(ActionConstants.DEFAULT_VALUES, dValues);
		}
		List iconValues = IconUtils.getValues();
		getRequest().setAttribute(ActionConstants.ICON_VALUES, iconValues);
	}

	/**
	 * 用session中修改后的组件替换组件树中的原组件
	 */
	@Override
	public void update() throws FormDesignerException {

		// Replaces the live component with its edited session copy at the same position, then
		// redraws it using the copy's old id; both the component id and an edit copy are required.
		String componentId = getComponentId();
		if (componentId == null || componentId.trim().length() == 0) {
			throw new FormDesignerException("invalid component id");
		}
		// 原组件
		MUIComponent component = getComponentById(getComponentId());

		// 修改后的组件
		MUIComponent tempCom = getTempComponent();
		if (component != null && tempCom != null) {
			// Re-applies the same preparation postCreate does, so edits to a QueryList or EditList
			// produce the same actions and grid binding as creation.
			if(component instanceof QueryList){
				DesignTimeCompHelper.convertActions((QueryList)tempCom);
			}else if(component instanceof EditList){
				QueryForm queryForm = null;
				DataGrid dataGrid = null;
				List children = ((EditList) tempCom).getChildren();
				Iterator iter = children.iterator();
				while (iter.hasNext()) {
					Object obj = iter.next();
					if (obj instanceof QueryForm) {
						queryForm = (QueryForm) obj;
					} else if (obj instanceof DataGrid) {
						dataGrid = (DataGrid) obj;
					}
				}
				// 判断是否需要自定义listVar
				if (((EditList) tempCom).isUserDefinedData() == true) {
					// 若用户自定义数据源时，数据表格的数据源绑定为空
					((EditList) tempCom).getAllDataEL();
					if (dataGrid != null) {
						dataGrid.setDataProvider(null);
					}
				} else {
					if (queryForm != null && dataGrid != null) {
						dataGrid.setDataProvider(queryForm.getId());
					}
				}
			}

			// The swap must come before redraw, which renders the copy as it now sits in the tree.
			resetComponent(component, tempCom);
			redraw();
			// Composite edit copies are dropped after the update; plain component copies stay in
			// the session.
			if (tempCom instanceof EditForm || tempCom instanceof EditList
					|| tempCom instanceof QueryList
					|| tempCom instanceof QueryView) {
				getRequest().getSession().removeAttribute(
						ActionConstants.COMPOSITE_MODEL);
			}
		} else {
			throw new FormDesignerException("invalid component");
		}
	}

	/**
	 * Puts tempCom at the position the component held; the component must have a parent and be
	 * among its children, otherwise indexOf returns -1 and remove throws.
	 */
	protected void resetComponent(MUIComponent component, MUIComponent tempCom) {
		MUIComponent oldParent = component.getParent();
		int oldIndex = oldParent.getChildren().indexOf(component);
		oldParent.getChildren().remove(oldIndex);
		oldParent.getChildren().add(oldIndex, tempCom);
	}

	/**
	 * 是否包含DataGrid组件
	 * 
	 * @param component
	 * @return 是否包含DataGrid组件
	 */
	private boolean checkHasDataGrid(MUIComponent component) {
		// Depth-first search over children only; facets are not inspected.
		List list = component.getChildren();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof DataGrid) {
				return true;
			} else if (obj instanceof MUIComponent) {
				boolean b = checkHasDataGrid((MUIComponent) obj);
				if (b) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 刷新组件
	 */
	public void refreshComponent() {
		// Rebuilds one component on the client. A table layout in a form that holds a DataGrid
		// anywhere, or with more than 8 children (9 rows, say), and any title panel get a full
		// reload script instead of an in-place redraw.
		StringBuffer resultSB = new StringBuffer();
		String comId = request.getParameter("comId");
		MUIViewRoot viewRoot = getViewRoot();
		MUIComponent component = FacesUtils.findComponentById(viewRoot, comId);

		if (component instanceof UITableLayout) {
			FormModel model = (FormModel) request.getSession().getAttribute(
					ActionConstants.FORM_MODEL);
			// 是否包含DataGrid
			boolean hasGrid = checkHasDataGrid(model.getViewRoot());
			boolean b = false;
			if (hasGrid) {
				b = true;
			} else if (((UITableLayout) component).getChildren().size() > 8) {
				b = true;
			}
			if (b) {
				resultSB.append("Matrix.showMask();");
				resultSB.append(" isc.MH.reloadComponent();");
				resultSB.append(" delete isc.MH.isUpdateAction;");
				resultSB.append("Matrix.hideMask();");
				setResult(resultSB.toString());
				return;
			}
		}else if(component instanceof UITitlePanel){
			resultSB.append("Matrix.showMask();");
			resultSB.append(" isc.MH.reloadComponent();");
			resultSB.append(" delete isc.MH.isUpdateAction;");
			resultSB.append("Matrix.hideMask();");
			setResult(resultSB.toString());
			return;
		}
		// The old id, when recorded, names the widget the client currently shows; otherwise the
		// current client id is used.
		String clientId = component.getOldId();
		if (clientId == null || clientId.trim().length() == 0) {
			clientId = component.getClientId(context);
		}
		String componentID = RenderKitUtils.getMatrixComponentID(clientId);
		resultSB.append("isc.MH.isUpdateAction=true;");
		// Removes the widget's container when it has one, else the widget itself, before the new
		// markup is appended.
		resultSB.append("isc.MH.removeComponent(" + componentID
				+ ".mcontainer!=null?" + componentID + ".mcontainer:"
				+ componentID + ");");
		try {
			resultSB.append(writeComponent(component));
		} catch (IOException e) {
			resultSB.append(FormDesignerUtils.getAjaxHandleResult(false,
					"修改组件属性失败！"));
			e.printStackTrace();
		}
		resultSB.append(" delete isc.MH.isUpdateAction;");
		setResult(resultSB.toString());
	}

	/**
	 * 重新绘制组件
	 */
	protected void redraw() {
		// Like refreshComponent but for the session edit copy, and without the title-panel reload;
		// the copy's old id comes from initOldId in edit.
		StringBuffer resultSB = new StringBuffer();
		MUIComponent component = getTempComponent();

		// 如果已存在数据表格，样式等属性不能修改，提示刷新
		if (component instanceof UITableLayout) {
			FormModel model = (FormModel) request.getSession().getAttribute(
					ActionConstants.FORM_MODEL);
			// 是否包含DataGrid
			boolean hasGrid = checkHasDataGrid(model.getViewRoot());
			boolean b = false;
			if (hasGrid) {
				b = true;
			} else if (((UITableLayout) component).getChildren().size() > 8) {
				b = true;
			}
			if (b) {
				resultSB.append("Matrix.showMask();");
				resultSB.append(" isc.MH.reloadComponent();");
				resultSB.append(" delete isc.MH.isUpdateAction;");
				resultSB.append("Matrix.hideMask();");
				setResult(resultSB.toString());
				return;
			}
		}
		String clientId = component.getOldId();
		if (clientId == null || clientId.trim().length() == 0) {
			clientId = component.getClientId(context);
		}
		String componentID = RenderKitUtils.getMatrixComponentID(clientId);
		resultSB.append("isc.MH.isUpdateAction=true;");
		resultSB.append("isc.MH.removeComponent(" + componentID
				+ ".mcontainer!=null?" + componentID + ".mcontainer:"
				+ componentID + ");");

		try {
			resultSB.append(writeComponent(component));
		} catch (IOException e) {
			resultSB.append(FormDesignerUtils.getAjaxHandleResult(false,
					"修改组件属性失败！"));
			e.printStackTrace();
		}
		resultSB.append(" delete isc.MH.isUpdateAction;");
		setResult(resultSB.toString());
	}

	/**
	 * 重绘组件
	 * 
	 * @param components
	 */
	private void reDrawComponents(List components) {
		// Wraps all redraws in isUpdateAction flags and replaces each input or custom component in
		// place; other component types are skipped, leaving only the flags in the result.
		StringBuffer resultSB = new StringBuffer();
		resultSB.append("isc.MH.isUpdateAction=true;");
		Iterator iter = components.iterator();
		while (iter.hasNext()) {
			MUIComponent component = (MUIComponent) iter.next();
			if (component instanceof MUIInput
					|| component instanceof CustomComponent) {
				String clientId = component.getOldId();
				if (clientId == null || clientId.trim().length() == 0) {
					clientId = component.getClientId(context);
				}
				String componentID = RenderKitUtils
						.getMatrixComponentID(clientId);
				resultSB.append("isc.MH.removeComponent("
						+ componentID
						+ ".mcontainer!=null?"
						+ componentID
						+ ".mcontainer:"
						+ componentID
						+ ");");
				try {
					resultSB.append(writeComponent(component));
				} catch (IOException e) {
					resultSB.append(FormDesignerUtils.getAjaxHandleResult(false,
							"修改组件属性失败！"));
					e.printStackTrace();
				}
			}
		}
		resultSB.append(" delete isc.MH.isUpdateAction;");
		setResult(resultSB.toString());

	}

	/**
	 * 获取组件
	 * 
	 * @return 组件的副本
	 * @throws FormDesignerException
	 */
	@Override
	public MUIComponent get() throws FormDesignerException {
		// A component id is required and must exist; an item id narrows to a descendant found by
		// id or client id.
		if (getComponentId() == null || getComponentId().trim().length() == 0) {
			throw new FormDesignerException("invalid component id");
		}
		MUIComponent component = getComponentById(getComponentId());

		if (component == null) {
			throw new FormDesignerException("invalid component");
		}

		if (getItemId() != null && getItemId().trim().length() > 0) {
			component = FacesUtils.findComponentById(component,
					getItemId());

		}
		MUIComponent copy = FormDesignerHelper.cloneComponent(component);

		// Only a copy of a whole component is stored as COMPONENT_MODEL; copies of sub-items are
		// returned without being stored.
		if (getItemId() == null || getItemId().trim().length() == 0) {
			request.getSession().setAttribute(ActionConstants.COMPONENT_MODEL,
					copy);
		}
		return copy;
	}

	@Override
	public void delete() throws FormDesignerException {
		List clientComponents = getClientComponents();
		deleteComponent(clientComponents);
	}

	/**
	 * 删除组件
	 * 
	 * @param clientComponents
	 */
	private void deleteComponent(List clientComponents) {
		// An entry is removed only when both ids resolve and the component really is a child of
		// the given parent; other entries are ignored.
		if (clientComponents != null && clientComponents.size() > 0) {
			Iterator it = clientComponents.iterator();
			while (it.hasNext()) {
				ClientComponent cc = (ClientComponent) it.next();
				MUIComponent oldParent = getComponentById(cc.getParentId());
				MUIComponent component = getComponentById(cc.getComponentId());
				if (oldParent != null && component != null) {
					if (oldParent.getChildren().contains(component)) {
						oldParent.getChildren().remove(component);
					}
				}
			}
		}
	}

	/**
	 * 缩放组件
	 */
	@Override
	public void resize() {
		// Style is read from the attribute map, overridden by a title panel's own style, and taken
		// from the input or label getter only while still null.
		MUIComponent component = getComponentById(getComponentId());
		String style = (String) component.getAttributes().get("style");
		if (component instanceof UITitlePanel) {
			style = ((UITitlePanel) component).getStyle();
		}
		if (style == null) {
			if (component instanceof MUIInput) {
				style = ((MUIInput) component).getStyle();
			} else if (component instanceof OutputLabel) {
				style = ((OutputLabel) component).getStyle();
			}
		}
		String widthStr = null;

		// Finds the first "width" declaration; e.g. "height:20px;width:50%" gives "50%".
		if (!StringUtils.isEmpty(style)) {
			String[] styleParts = style.split(";");
			if (styleParts != null) {
				StringBuffer sb = new StringBuffer();
				for (String s : styleParts) {
					String[] temp = s.split(":");
					if (temp[0] != null) {
						String str = temp[0].trim();// 将空格去掉
						if (str.equalsIgnoreCase("width") && temp.length > 1) {
							widthStr = temp[1];
							break;
						}
					}
				}
			}
		}
		String componentWidth = getRequest().getParameter("componentWidth");
		String componentHeight = getRequest().getParameter("componentHeight");
		if (style != null) {
			if ((componentWidth != null && componentWidth.trim().length() > 0)
					|| (widthStr != null && widthStr.trim().length() > 0)) {
				// A percentage width is kept and moved to the end, e.g. "height:20px;width:50%"
				// becomes "height:20px;width:50%;", so resizing does not turn relative widths into
				// pixels.
				if (widthStr != null && widthStr.trim().endsWith("%")) {

					if (style.indexOf("width") != -1) {
						int bi = style.indexOf("width");
						int ei = style.indexOf(";", bi);
						if (ei == -1)
							ei = style.length() - 1;
						StringBuffer sb = new StringBuffer();
						sb.append(style.substring(0, bi)).append(
								style.substring(ei + 1));
						style = sb.toString();
					}
					style += ("width:" + widthStr + ";");

				} else {

					// A pixel width is replaced by the requested one, e.g. "width:100px;color:red"
					// with componentWidth 150 becomes "color:red;width:150px;".
					if (style.indexOf("width") != -1) {
						int bi = style.indexOf("width");
						int ei = style.indexOf(";", bi);
						if (ei == -1)
							ei = style.length() - 1;
						StringBuffer sb = new StringBuffer();
						sb.append(style.substring(0, bi)).append(
								style.substring(ei + 1));
						style = sb.toString();
					}
					if (style.trim().length() == 0 || style.trim().endsWith(";"))
						style += ("width:" + componentWidth + "px;");
					else
						style += (";width:" + componentWidth + "px;");

				}
			}
			// Height is replaced the same way whenever componentHeight is given, adding a
			// separator when the remaining style lacks a trailing semicolon.
			if (componentHeight != null && componentHeight.trim().length() > 0) {
				if (style.indexOf("height") != -1) {
					int bi = style.indexOf("height");
					int ei = style.indexOf(";", bi);
					if (ei == -1)
						ei = style.length() - 1;
					StringBuffer sb = new StringBuffer();
					sb.append(style.substring(0, bi)).append(
							style.substring(ei + 1));
					style = sb.toString();
				}
				if (style.trim().length() == 0 || style.trim().endsWith(";"))
					style += ("height:" + componentHeight + "px;");
				else
					style += (";height:" + componentHeight + "px;");
			}
			 resetAttribute(component, "style", style);
		} else {
			style = "";
			if (componentWidth != null && componentWidth.trim().length() > 0) {
				style += ("width:" + componentWidth + "px;");
			}
			if (componentHeight != null && componentHeight.trim().length() > 0) {
				style += ("height:" + componentHeight + "px;");
			}
			resetAttribute(component, "style", style);
		}
		// 重绘组件
		if (component instanceof MUIInput
				|| component instanceof CustomComponent) {
			List list = new ArrayList();
			list.add(component);
			reDrawComponents(list);
		}

	}

	/**
	 * 移动组件
	 */
	@Override
	public void moveLocation() {
		moveToOtherParent();
	}

	@Override
	public void moveToOtherParent() {
		// The target index is converted once from visible to model index; each listed component is
		// detached and then all are added consecutively, e.g. newIndex 3 with two components gives
		// positions 3 and 4. Every listed parent id must resolve, or the removal throws.
		MUIComponent targetParent = getParentComponent();
		String componentIndex = getRequest().getParameter(
				ActionConstants.COMPONENT_INDEX);
		int newIndex = componentIndex == null ? 0 : Integer
				.parseInt(componentIndex);
		newIndex = RenderKitUtils.convertVisibledIndexToModelIndexForDesigntime(context, targetParent, newIndex);
		List clientComponents = getClientComponents();
		if (clientComponents != null && clientComponents.size() > 0) {
			List newChildren = new ArrayList();
			Iterator it = clientComponents.iterator();
			while (it.hasNext()) {
				ClientComponent cc = (ClientComponent) it.next();
				MUIComponent oldParent = getComponentById(cc.getParentId());
				MUIComponent component = getComponentById(cc.getComponentId());
				newChildren.add(component);
				oldParent.getChildren().remove(component);
			}
			// 将要移动的元素统一加入parent
			int index = 0;
			Iterator it1 = newChildren.iterator();
			while (it1.hasNext()) {
				MUIComponent child = (MUIComponent) it1.next();
				if (targetParent != null && child != null) {
					targetParent.getChildren().add(newIndex + index, child);
					index++;
				}
			}
			reDrawComponents(newChildren);
		}

	}

	/**
	 * Builds a new clipboard from the comma-separated ids, cloning each component found; unknown
	 * ids are skipped and the previous clipboard is always cleared first.
	 */
	public void copy() {
		getRequest().getSession().removeAttribute(
				ActionConstants.PASTE_COMPONENTS);
		List components = new ArrayList();
		String copyComIds = getRequest().getParameter("copyComponents");
		if (copyComIds != null && copyComIds.trim().length() > 0) {
			String[] comIds = copyComIds.split(",");
			for (int i = 0; i < comIds.length; i++) {
				String copyComId = comIds[i];
				MUIComponent com = getComponentById(copyComId);
				if (com != null) {
					MUIComponent copy = FormDesignerHelper.cloneComponent(com);
					components.add(copy);
				}
			}
		}
		getRequest().getSession().setAttribute(
				ActionConstants.PASTE_COMPONENTS, components);
	}

	/**
	 * Clones the selected components into the clipboard, then deletes the originals through
	 * deleteComponent.
	 */
	public void cut() {
		getRequest().getSession().removeAttribute(
				ActionConstants.PASTE_COMPONENTS);
		List components = new ArrayList();
		List clientComponents = getClientComponents();
		if (clientComponents != null) {
			Iterator it = clientComponents.iterator();
			while (it.hasNext()) {
				ClientComponent component = (ClientComponent) it.next();
				MUIComponent com = getComponentById(component.getComponentId());
				if (com != null) {
					MUIComponent copy = FormDesignerHelper.cloneComponent(com);
					components.add(copy);
				}
			}
			deleteComponent(clientComponents);
		}
		getRequest().getSession().setAttribute(
				ActionConstants.PASTE_COMPONENTS, components);
	}

	/**
	 * Each clipboard clone gets a fresh id and name, is detached from any old parent and inserted
	 * at consecutive positions from the index parameter; on a render failure that clone is removed
	 * again and pasting stops.
	 */
	public void paste() {
		List components = (List) getRequest().getSession().getAttribute(
				ActionConstants.PASTE_COMPONENTS);
		if (components != null && components.size() > 0) {
			StringBuffer resultSB = new StringBuffer();
			int index = Integer.parseInt(getRequest().getParameter(
					ActionConstants.COMPONENT_INDEX));
			Iterator it = components.iterator();
			while (it.hasNext()) {
				MUIComponent com = (MUIComponent) it.next();
				refreshComponentId(com);
				com.setParent(null);
				addToParentComponent(com, index);
				try {
					resultSB.append(writeComponent(com));
					index++;
				} catch (IOException e) {
					try {
						if (com.getParent() != null) {
							com.getParent().getChildren().remove(com);
						}
					} catch (Exception ex) {
					}
					resultSB.append(FormDesignerUtils.getAjaxHandleResult(
							false, "粘贴组件失败！"));
					setResult(resultSB.toString());
					e.printStackTrace();
					return;
				}
			}
			setResult(resultSB.toString());
		}
	}

	@Override
	public String getItemId() {
		return itemId;
	}

	@Override
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/**
	 * Action children are added to, replaced in and removed from the session edit copy, not the
	 * live tree; update later swaps the copy in.
	 */
	public void addAJAXAction(ActionSupport actionSupport) {
		MUIComponent component = getTempComponent();
		component.getChildren().add(actionSupport);
	}

	/**
	 * Replaces the first child whose id matches at the same position; with no match nothing
	 * changes.
	 */
	public void updateAJAXAction(ActionSupport actionSupport) {
		MUIComponent component = getTempComponent();
		List childs = component.getChildren();
		Iterator iter = childs.iterator();
		while (iter.hasNext()) {
			MUIComponent item = (MUIComponent) iter.next();
			if (item.getId() != null && item.getId().equals(actionSupport.getId())) {
				int index = childs.indexOf(item);
				childs.remove(index);
				childs.add(index, actionSupport);
				break;
			}
		}
	}

	public void deleteAJAXAction(String actionId) {
		MUIComponent component = getTempComponent();
		List childs = component.getChildren();
		Iterator iter = childs.iterator();
		while (iter.hasNext()) {
			MUIComponent item = (MUIComponent) iter.next();
			if (item.getId() != null && item.getId().equals(actionId)) {
				int index = childs.indexOf(item);
				childs.remove(index);
				break;
			}
		}
	}

	/**
	 * Sets a script property through its reflected setter "set" + capitalised jsId; when no setter
	 * exists the resulting exception is caught and printed and nothing changes.
	 */
	public void addJSAction(String jsId, String value) {
		MUIComponent component = getTempComponent();
		Class cls = getTempComponent().getClass();
		Method method = getSetMethod(cls, jsId);
		try {
			method.invoke(component, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateJSAction(String jsId, String value) {
		MUIComponent component = getTempComponent();
		Class cls = getTempComponent().getClass();
		Method method = getSetMethod(cls, jsId);
		try {
			method.invoke(component, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the script property by passing null to its setter.
	 */
	public void deleteJSAction(String jsId) {
		MUIComponent component = getTempComponent();
		Class cls = getTempComponent().getClass();
		Method method = getSetMethod(cls, jsId);
		try {
			Object value = null;
			method.invoke(component, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void resetAttribute(Object component, String attrName,
			String attrValue) {
		// Style-related names are merged into the inline style first, then the same name is still
		// passed to the reflective setter below.
		Arrays.sort(STYLE_ATTRIBUTE);
		if (Arrays.binarySearch(STYLE_ATTRIBUTE, attrName) >= 0
				&& component instanceof MUIComponent) {
			updateComponentStyle((MUIComponent) component, attrName, attrValue);
		}
		// Form-level style and styleClass go to the view root's form and return; adValidationStr
		// and validAlert are set and then also passed to the reflective setter.
		if (component instanceof FormModel) {
			if ("style".equalsIgnoreCase(attrName)) {
				((FormModel) component).getViewRoot().getForm().setStyle(attrValue);
				return;
			} else if ("styleClass".equalsIgnoreCase(attrName)) {
				((FormModel) component).getViewRoot().getForm().setStyleClass(attrValue);
				return;
			} else if("adValidationStr".equalsIgnoreCase(attrName)){
				((FormModel)component).setAdValidationStr(attrValue);
			}else if ("validAlert".equalsIgnoreCase(attrName)) {
				((FormModel) component).setValidAlert(attrValue);
			}
		}
		if ("src".equals(attrName)) {
			((MUIComponent) component).getAttributes().put("src", attrValue);
		}
		// A null target falls back to the form model copy, so form attributes can be set without
		// passing the model.
		if (component == null) {
			component = request.getSession().getAttribute(
					ActionConstants.FORM_MODEL_COPY);
		}

		if (component == null)
			return;
		
		// Any other attribute is set through a one-argument setter with the text converted to the
		// field's type; names without a setter are ignored.
		Method method = getSetMethod(component.getClass(), attrName);
		try {
			if (method != null) {
				Object value = convertAttrValue(component.getClass(), attrName,
						attrValue);
				method.invoke(component, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void updateAttribute() {
		// Dispatches one attribute change from the property panel: form-level names go to the form
		// model copy, "relateJS_" names to an action's event scripts, perPageCount to the
		// composite query, and everything else to the edit copy or sub-component. attrName must be
		// present, since it is tested with contains.
		String attrName = request.getParameter("attrName");
		String attrValue = request.getParameter("attrValue");
	
		if ("enableForm".equals(attrName) || "formId".equals(attrName)
				|| "onLoad".equals(attrName) || "renderType".equals(attrName)
				|| "mStyle".equals(attrName) || "mStyleClass".equals(attrName)
				|| "isMulti".equals(attrName) || "enableForm".equals(attrName)
				|| "mDisplayType".equals(attrName)
				|| "position".equals(attrName)
				|| "adValidationStr".equals(attrName)
				|| "unionPKStr".equals(attrName)
				|| "timeoutValue".equals(attrName)
				|| "displayImage".equals(attrName)) {
			
			// Panel names with an "m" prefix map to the form's own property names: mStyleClass to
			// styleClass, mStyle to style, mDisplayType to displayType.
			if ("mStyleClass".equals(attrName)) {
				attrName = "styleClass";
			} else if ("mStyle".equals(attrName)) {
				attrName = "style";
			}else if("mDisplayType".equals(attrName)){
				attrName = "displayType";
			}
			FormModel formModel = null;
			formModel = ((FormModel) request.getSession().getAttribute(ActionConstants.FORM_MODEL_COPY));
			resetAttribute(formModel, attrName, attrValue);
			return;
		} else if (attrName.contains("_")) {
			// Names have the form relateJS_attribute_eventType_ajaxEventType, e.g.
			// "relateJS_type_click_change" sets "type" on the action for event "change"; at least
			// four parts are needed.
			String[] attrArray = attrName.split("_");
			if ("relateJS".equals(attrArray[0])) {
				attrName = attrArray[1];
				String eventType = attrArray[2];
				String ajaxEventType = attrArray[3];
				handleRelateJsValue(attrName, attrValue, eventType,
						ajaxEventType);
				return;
			}
		}	else if ("perPageCount".equals(attrName)) {
			MUIComponent comModel = (MUIComponent) request.getSession()
					.getAttribute(ActionConstants.COMPOSITE_MODEL);
			if (comModel instanceof QueryList) {
				QueryList queryList = (QueryList) request.getSession()
						.getAttribute(ActionConstants.COMPOSITE_MODEL);

				try {
					// The page size is mirrored into the QueryList's data grid; a non-numeric
					// value is ignored without changing either.
					queryList.setPerPageCount(Integer.valueOf(attrValue));
					DataGrid dataGrid = queryList.getDataGrid();
					if (dataGrid != null) {
						dataGrid.setPerPageCount(Integer.valueOf(attrValue));
					}
				} catch (Exception e) {
				}
			} else if (comModel instanceof QueryView) {
				QueryView queryView = (QueryView) request.getSession()
						.getAttribute(ActionConstants.COMPOSITE_MODEL);

				try {
					queryView.setPerPageCount(Integer.valueOf(attrValue));
				} catch (Exception e) {
				}
			}

			return;
		}
		MUIComponent component = null;
		MUIComponent subItem = getSubComponent();
		if (subItem != null) {
			component = subItem;
		} else {
			component = getTempComponent();
		}
		// 修改编码校验编码重复性
		if ("id".equals(attrName)
				&& !(component instanceof AuthorizationItem)
				&& (component.getId() == null || !component.getId()
						.equals(attrValue))) {
			MUIComponent validateComponent = getComponentById(attrValue);
			if (validateComponent != null) {
				setErrorMessages(component, "组件编码重复");
				return;
			}
		}
		resetAttribute(component, attrName, attrValue);
	}

	private void handleRelateJsValue(String attrName, String attrValue,
			String eventType, String ajaxEventType) {
		FormEvent formEvent = null;
		HttpSession session = getRequest().getSession();
		MUIComponent muiComponent = null;
		// Here the component model takes precedence over the composite model, the reverse of
		// getTempComponent.
		MUIComponent comComponent = (MUIComponent) session
				.getAttribute(ActionConstants.COMPONENT_MODEL);
		if (comComponent != null) {
			muiComponent = comComponent;
		} else {
			muiComponent = (MUIComponent) session
					.getAttribute(ActionConstants.COMPOSITE_MODEL);
		}
		List children = muiComponent.getChildren();
		ActionSupport actionSupport = null;
		// The last ActionSupport child whose event equals ajaxEventType supplies the FormEvent;
		// with no match formEvent stays null and setting any recognised attribute throws.
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof ActionSupport
					&& ajaxEventType.equals(((ActionSupport) obj).getEvent())) {
				actionSupport = (ActionSupport) obj;
				formEvent = actionSupport.getFormEvent();
			}
		}
		if ("type".equals(attrName)) {
			formEvent.setType(attrValue);
		} else if ("asynJSFunc".equals(attrName)) {
			formEvent.setDataJS(attrValue);
		} else if ("callbackSuccFunc".equals(attrName)) {
			formEvent.setSuccessJS(attrValue);
		} else if ("callbackFailFunc".equals(attrName)) {
			formEvent.setFailJS(attrValue);
		} else if ("condition".equals(attrName)) {
			formEvent.setConditionJS(attrValue);
		}
	}

	/**
	 * Finds the first declared field with the attribute's name, walking up the superclasses, and
	 * converts the text to that field's type; with no such field the text is returned unchanged.
	 */
	private Object convertAttrValue(Class cls, String attrName, String value) {
		Field attrField = null;
		Field[] fields = cls.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			if (field.getName().equals(attrName)) {
				attrField = field;
				break;
			}
		}
		while (attrField == null && cls.getSuperclass() != null) {
			cls = cls.getSuperclass();
			fields = cls.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				if (field.getName().equals(attrName)) {
					attrField = field;
					break;
				}
			}
		}
		if (attrField != null) {
			Class type = attrField.getType();
			return convertValue(value, type);
		}
		return value;
	}

	/**
	 * Only "true" in any case yields true for booleans; numbers that fail to parse, including
	 * null, yield 0; other types get the text itself.
	 */
	protected static Object convertValue(String value, Class type) {
		String typeStr = type.toString();
		if (Boolean.class.equals(type) || "boolean".equals(typeStr)) {

			if ("true".equalsIgnoreCase(value)) {
				return true;
			}
			return false;
		}
		if (Integer.class.equals(type) || "int".equals(typeStr)) {
			try {
				return Integer.valueOf(value);
			} catch (Exception e) {
			}
			return 0;
		}
		if (Double.class.equals(type) || "double".equals(typeStr)) {
			try {
				return Double.valueOf(value);
			} catch (Exception e) {
			}
			return 0;
		}
		if (Long.class.equals(type) || "long".equals(typeStr)) {
			try {
				return Long.valueOf(value);
			} catch (Exception e) {
			}
			return 0;
		}
		return value;
	}

	/**
	 * Builds the setter name by capitalising the first letter, e.g. "perPageCount" gives
	 * "setPerPageCount", and returns the first one-argument method with that name, searching the
	 * class and then its superclasses; null when none exists. getDeclaredMethods has no defined
	 * order, so with overloads the one picked is not fixed.
	 */
	protected Method getSetMethod(Class cls, String attrName) {
		attrName = attrName.substring(0, 1).toUpperCase()
				+ attrName.substring(1);
		StringBuilder methodName = new StringBuilder("set").append(attrName);
		Method opMethod = null;

		Method[] methods = cls.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			if (method.getName().equals(methodName.toString())
					&& method.getParameterTypes().length == 1) {
				opMethod = method;
				break;
			}
		}
		while (opMethod == null && cls.getSuperclass() != null) {
			cls = cls.getSuperclass();
			methods = cls.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				if (method.getName().equals(methodName.toString())
						&& method.getParameterTypes().length == 1) {
					opMethod = method;
					break;
				}
			}
		}
		return opMethod;
	}

	/**
	 * Client script that restores the field's current value, marks it with the error and focuses
	 * it; the field id, value and message are escaped for JavaScript string literals.
	 */
	private void setErrorMessages(MUIComponent component, String messages) {
		String attrName = request.getParameter("attrName");
		String filedId = StringEscapeUtils.escapeJavaScript(request.getParameter("filedId"));
		StringBuffer errorSB = new StringBuffer();
		errorSB.append("isc.MH.form.setValue('" + filedId + "','"
				+ StringEscapeUtils.escapeJavaScript(getComponentAttribute(component, attrName)) + "');");
		errorSB.append("isc.MH.form.setFieldErrors('" + filedId + "','"
				+ StringEscapeUtils.escapeJavaScript(messages) + "', true);");
		errorSB.append("isc.MH.form.focusInItem('" + filedId + "');");// 获取焦点
		setResult(errorSB.toString());

	}

	/**
	 * A missing attribute is reported as an empty string so the script above always gets a
	 * literal.
	 */
	private String getComponentAttribute(MUIComponent component, String attrName) {
		Object attribute = component.getAttributes().get(attrName);
		if (attribute != null) {
			return attribute.toString();
		}
		return "";
	}

	/**
	 * For "style" the value replaces the whole style; for any other style attribute one
	 * declaration is replaced or appended, e.g. "left:10px;top:5px" with top "20px" becomes
	 * "left:10px;top:20px;". A blank value leaves the style as it was.
	 */
	protected void updateComponentStyle(MUIComponent component,
			String attrName, String attrValue) {
		String style = "";
		if ("style".equals(attrName)) {
			style = attrValue;
		} else {
			if (component.getAttributes().get("style") != null) {
				style = (String) component.getAttributes().get("style");
			}
			if ((style == null || style.trim().length() == 0)
					&& component instanceof AbstractCssComponent) {
				style = ((AbstractCssComponent) component).getStyle();
			}

			if (style != null) {
				if (attrValue != null && attrValue.trim().length() > 0) {
					if (!attrValue.trim().endsWith(";"))
						attrValue += ";";
					if (style.indexOf(attrName) != -1) {
						int bi = style.indexOf(attrName);
						int ei = style.indexOf(";", bi);
						if (ei == -1)
							ei = style.length() - 1;
						StringBuffer sb = new StringBuffer();
						sb.append(style.substring(0, bi)).append(
								style.substring(ei + 1));
						style = sb.toString();
					}
					if (style.trim().length() == 0 || style.trim().endsWith(";"))
						style += (attrName + ":" + attrValue);
					else
						style += (";" + attrName + ":" + attrValue);
				}
			} else {
				style = "";
				if (attrValue != null && attrValue.trim().length() > 0) {
					if (!attrValue.trim().endsWith(";"))
						attrValue += ";";
					style += (attrName + ":" + attrValue);
				}
			}
		}
		// The result is written both to the attribute map and, for CSS components, to their style
		// property, so rendering and later reads agree.
		component.getAttributes().put("style", style);

		if (component instanceof AbstractCssComponent) {
			((AbstractCssComponent) component).setStyle(style);
		}
	}

	protected Object getModelFromSession(String sessionKey) {
		HttpSession session = getRequest().getSession();
		return session.getAttribute(sessionKey);
	}

	/**
	 * Key into the sub-component map: componentType plus the fixed suffix, with "popupSelectInfo"
	 * sharing the "popupSelectDialog" entry.
	 */
	protected String getKey() {
		String componentType = getRequest().getParameter(
				ActionConstants.COMPONENT_TYPE);
		if ("popupSelectInfo".equals(componentType)) {
			componentType = "popupSelectDialog";
		}
		return componentType + ActionConstants.SUBCOMPONETN_SUFFIX;
	}

	/**
	 * The sub-component map sits in the session under SUBCOMPONENT_MODEL; null when the map or its
	 * entry for getKey is absent.
	 */
	protected MUIComponent getSubComponent() {
		Object obj = getModelFromSession(ActionConstants.SUBCOMPONENT_MODEL);
		if (obj != null) {
			Map subComMap = (Map) obj;
			String subItemKey = getKey();
			Object subItemObj = subComMap.get(subItemKey);
			if (subItemObj != null) {
				return (MUIComponent) subItemObj;
			}
		}
		return null;
	}

	/**
	 * The index is converted from the client's visible position to the model position; a null
	 * result appends at the end, and with no parent component nothing is added.
	 */
	protected void addToParentComponent(MUIComponent component, Integer index) {
		MUIComponent parentComponent = getParentComponent();
		if (parentComponent != null) {
			index = RenderKitUtils
					.convertVisibledIndexToModelIndexForDesigntime(context,
							parentComponent, index);
			if (index != null) {
				parentComponent.getChildren()
						.add(index.intValue(), component);
			} else {
				parentComponent.getChildren().add(component);
			}
		}
		FormModel model = (FormModel) getRequest().getSession().getAttribute(
				ActionConstants.FORM_MODEL);
		System.out.println("");
	}

	/**
	 * Searches the whole live view root, matching either the component id or its client id.
	 */
	protected MUIComponent getComponentById(String componentId) {
		MUIViewRoot viewRoot = getViewRoot();
		MUIComponent component = FacesUtils.checkComponentById(viewRoot,
				componentId);
		return component;
	}

	/**
	 * The parameter is a JSON array that is wrapped into an object before parsing, e.g.
	 * [{"componentId":"a","parentId":"b","index":1}]; missing keys leave null or 0, and an empty
	 * parameter or array yields null.
	 */
	protected List getClientComponents() {
		List components = null;
		String componentsStr = getRequest().getParameter("components");
		if (componentsStr != null && componentsStr.trim().length() > 0) {
			JSONObject jsonObject = JSONObject
					.fromObject("{components:" + componentsStr + "}");
			JSONArray criteriaArray = jsonObject.getJSONArray("components");
			if (criteriaArray != null && criteriaArray.size() > 0) {
				components = new ArrayList();
				Iterator it = criteriaArray.iterator();
				while (it.hasNext()) {
					JSONObject componentObj = (JSONObject) it.next();
					ClientComponent cc = new ClientComponent();
					if (componentObj.has("componentId")) {
						cc.setComponentId(componentObj
								.getString("componentId"));
					}
					if (componentObj.has("parentId")) {
						cc.setParentId(componentObj.getString("parentId"));
					}
					if (componentObj.has("index")) {
						cc.setIndex(componentObj.getInt("index"));
					}
					components.add(cc);
				}

				return components;
			}
		}
		return components;

	}

	/**
	 * Clears the id and assigns a fresh session-numbered id and name to this component only; its
	 * children keep their ids.
	 */
	protected void refreshComponentId(MUIComponent component) {
		component.setId(null);
		initBasicInfo(component);
	}

	protected void refreshComponentId(List components) {
		if (components != null && components.size() > 0) {
			Iterator it = components.iterator();
			while (it.hasNext()) {
				MUIComponent com = (MUIComponent) it.next();
				refreshComponentId(com);
			}
		}
	}

	protected class ClientComponent {
		String componentId;
		String parentId;
		int index;

		public String getComponentId() {
			return componentId;
		}

		public void setComponentId(String componentId) {
			this.componentId = componentId;
		}

		public String getParentId() {
			return parentId;
		}

		public void setParentId(String parentId) {
			this.parentId = parentId;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

	}

	/**
	 * Takes the next session counter for the tag name and sets the id to tag plus number, e.g.
	 * "inputText3". Names follow the same pattern except for table layouts, rows and cells, which
	 * get none. The current faces context's existing session is used, not a new one.
	 */
	protected String initBasicInfo(MUIComponent component) {
		HttpSession session = (HttpSession) MFacesContext.getCurrentInstance()
				.getExternalContext().getSession(false);
		String numberStr = ComponentUtil.getNewComponentNumber(session,
				component.getTagName());

		component.setId(component.getTagName() + numberStr);
		String comName = component.getTagName();
		if (component instanceof CheckBoxGroup) {
			comName = "复选框组";
		} else if (component instanceof RadioGroup) {
			comName = "单选框组";
		} else if(component instanceof DataList){
			comName = "重复节"+numberStr;
			component.setName(comName);
		}
		if (component instanceof UITableLayout
				|| component instanceof UITr
				|| component instanceof UITd) {
		} else {
			component.setName(component.getTagName() + numberStr);
		}
		return numberStr;
	}

	/**
	 * Sets both id and name to tag name plus the next session number, like initBasicInfo but with
	 * no exception for layout tags.
	 */
	protected String initBasicInfoOfComponent(String name, MUIComponent component) {
		HttpSession session = (HttpSession) MFacesContext.getCurrentInstance()
				.getExternalContext().getSession(false);
		String numberStr = ComponentUtil.getNewComponentNumber(session,
				component.getTagName());

		component.setId(component.getTagName() + numberStr);
		component.setName(component.getTagName() + numberStr);
		return numberStr;
	}

	/**
	 * Id is tag name plus number while the name is the given prefix plus the same number, e.g.
	 * prefix "Field" and number 2 give name "Field2".
	 */
	protected String initBasicInfo(MUIComponent component, String name) {
		String numberStr = ComponentUtil.getNewComponentNumber(
				getRequest().getSession(), component.getTagName());

		component.setId(component.getTagName() + numberStr);
		component.setName(name + numberStr);
		return numberStr;
	}

}
