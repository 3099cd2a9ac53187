/*
 * Holds a form definition as it is read at run time. Its own fields keep ids, names, script and
 * resource paths, variables, actions, menus, data sources, dialogs, mappings and validations.
 * Display settings such as form id, multi flag, display type, position, timeout, image flag and
 * style are read and written on the Form held by the MUIViewRoot. The enable flag, onload script,
 * validation alert and render type go to the view root itself. Authorization items are mirrored
 * into a set of their ids, and adValidation and unionPK are converted between stored value and
 * text by Formula.
 */
package com.gallarel.form.model.form;

import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.admin.custom.validation.model.Validation;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.form.security.AuthorizationItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.matrix.faces.component.MUIViewRoot;

/**
 * 表单定义执行时读取的实体类
 */
public class FormModel implements Serializable {
    private String id;

    private String name;

    private String desc;

    private String formTId;

    private String ftid;

    /**
     * Raw list whose entries getMainVariableId casts to FormVariable, so every entry must be one.
     */
    private List formVariables;
    
    /**
     * Data-in mapping list.
     */
    List<DataInMapping> inMappings = new ArrayList<DataInMapping>();

    /**
     * Triggers.
     */
    List<FormulaItems> triggers = new ArrayList<FormulaItems>();
    
    /**
     * Formulas.
     */
    List formulas = new ArrayList();
    
    private String jsSrc;

    private String cssSrc;

    private String refResources;

    /**
     * The constructor does not create this, and every accessor that reads through it dereferences
     * it directly, so setViewRoot must run before any of them.
     */
    private MUIViewRoot viewRoot;

    /**
     * Kept in step with authItemKeys only by setAuthorizationItems.
     */
    private List authorizationItems;

    private FormEvent initEvent;

    /**
     * getAction casts each entry to FormEvent.
     */
    private List actions;

    private List menus;
    private List inputHiddens;

    private List dataSources;
    private List dialogs;

    /**
     * The constructor leaves this null and getSubFormModels creates it on first call; there is no
     * setter, so callers add to the returned list.
     */
    private List subFormModels;

    private boolean isPublished;
    private FormEvent submitInitEvent;
    private Boolean isMulti;
    private String displayType;

    public FormModel() {
        // Every list except subFormModels starts empty and both events start as fresh FormEvent
        // objects, so these getters return non-null until a setter replaces them with null.
        formVariables = new ArrayList();
        authorizationItems = new ArrayList();
        inputHiddens = new ArrayList();
        dataSources = new ArrayList();
        dialogs = new ArrayList();
        menus = new ArrayList();
        initEvent = new FormEvent();
        submitInitEvent = new FormEvent();

        actions = new ArrayList();
        // Starts empty so getAuthoItemkeys returns a set even before setAuthorizationItems has
        // run.
        authItemKeys = new HashSet();

    }

    /**
     * 获取表单UUID
     * 
     * @return String<br>
     */
    public String getFormId() {
        // The Form-backed accessors all follow this pattern: fetch the Form from the view root and
        // fall back when it is absent. The fallback here is null.
        Form form = viewRoot.getForm();
        if (form != null) {
            return form.getId();
        }
        return null;
    }

    /**
     * 设置表单uuid
     * 
     * @param value
     *            表单uuid<br>
     */
    public void setFormId(String value) {
        Form form = viewRoot.getForm();
        // Form-backed setters do nothing when the view root has no Form, so a value set then is
        // lost and the getter later returns its fallback.
        if (form != null) {
            form.setId(value);
        }
    }
    
    /**
     * 获取表单的isMulti标志
     * 
     * @return boolean<br>
     */
    public boolean getIsMulti() {
        Form form = viewRoot.getForm();
        if (form != null) {
            return form.getIsMulti();
        }
        return false;
    }
    
    /**
     * 设置表单的isMulti标志
     * 
     * @param value
     *            isMulti标志<br>
     */
    public void setIsMulti(Boolean value) {
        Form form = viewRoot.getForm();
        if (form != null) {
            form.setIsMulti(value);
        }
    }

    /**
     * 表单显示／更新弹出框的位置<br>
     */
    private String position = "float:right;bottom:35px;";

    /**
     * 更新弹出框的超时时间<br>
     */
    private int timeoutValue = 1000;

    /**
     * 是否显示指定图片更新弹出框<br>
     */
    private Boolean displayImage = false;

    private Boolean enableForm;
    /**
     * 授权项目ID集合
     */
    private Set authItemKeys;

    private String adValidation;
    
    /**
     * 获取表单显示方式<br>
     * 
     * @return String<br>
     */
    public String getDisplayType() {
        Form form = viewRoot.getForm();
        if (form != null) {
            return form.getDisplayType();
        }
        // Falls back to an empty string rather than null, unlike getFormId and getStyle.
        return "";
    }
    
    /**
     * 设置表单显示方式<br>
     * 
     * @param displayType
     *            void<br>
     */
    public void setDisplayType(String displayType) {
        Form form = viewRoot.getForm();
        if (form != null) {
            form.setDisplayType(displayType);
        }
    }
    
    /**
     * 是否显示指定图片更新弹出框<br>
     * 
     * @return Boolean<br>
     */
    public Boolean getDisplayImage() {
        Form form = viewRoot.getForm();
        if (form != null) {
            return form.getDisplayImage();
        }
        return false;
    }
    
    /**
     * 设置是否显示指定图片更新弹出框<br>
     * 
     * @param displayImage
     *            void<br>
     */
    public void setDisplayImage(Boolean displayImage) {
        Form form = viewRoot.getForm();
        if (form != null) {
            form.setDisplayImage(displayImage);
        }
    }

    /**
     * 获取表单显示／更新弹出框的位置<br>
     * 
     * @return String<br>
     */
    public String getPosition() {
        Form form = viewRoot.getForm();
        if (form != null) {
            return form.getPosition();
        }
        return "";
    }

    /**
     * 设置表单显示／更新弹出框的位置<br>
     * 
     * @param position
     *            void<br>
     */
    public void setPosition(String position) {
        Form form = viewRoot.getForm();
        if (form != null) {
            form.setPosition(position);
        }
    }

    /**
     * 获取更新弹出框的超时时间<br>
     * 
     * @return int<br>
     */
    public int getTimeoutValue() {
        Form form = viewRoot.getForm();
        if (form != null) {
            return form.getTimeoutValue();
        }
        return 0;
    }

    /**
     * 设置更新弹出框的超时时间<br>
     * 
     * @param timeoutValue
     *            void<br>
     */
    public void setTimeoutValue(int timeoutValue) {
        Form form = viewRoot.getForm();
        if (form != null) {
            form.setTimeoutValue(timeoutValue);
        }
    }

    /**
     * 获取表单是否启用，未设置时为true<br>
     * 
     * @return Boolean<br>
     */
    public Boolean getEnableForm() {
        // A null flag on the view root counts as enabled, so setEnableForm(null) reads back as
        // true while an explicit false reads back as false.
        if (viewRoot.getEnableForm() != null) {
            return viewRoot.getEnableForm();
        } else {
            return true;
        }
    }

    /**
     * 设置表单是否启用<br>
     * 
     * @param b
     *            void<br>
     */
    public void setEnableForm(Boolean b) {
        // Stored on the view root, not on the Form, so it takes effect even when the view root has
        // no Form.
        viewRoot.setEnableForm(b);
    }

    /**
     * 表单的CSS样式<br>
     * 
     * @return String<br>
     */
    public String getStyleClass() {
        Form form = viewRoot.getForm();
        if (form != null) {
            return form.getStyleClass();
        }
        return null;
    }

    /**
     * 表单的CSS样式<br>
     * 
     * @param value
     *            void<br>
     */
    public void setStyleClass(String value) {
        Form form = viewRoot.getForm();
        if (form != null) {
            form.setStyleClass(value);
        }
    }

    /**
     * 表单样式<br>
     * 
     * @return String<br>
     */
    public String getStyle() {
        Form form = viewRoot.getForm();
        if (form != null) {
            return form.getStyle();
        }
        return null;
    }

    /**
     * 表单样式<br>
     * 
     * @param value
     *            void<br>
     */
    public void setStyle(String value) {
        Form form = viewRoot.getForm();
        if (form != null) {
            form.setStyle(value);
        }
    }

    /**
     * 获取表单加载完毕的JS事件<br>
     * 
     * @return String<br>
     */
    public String getOnLoad() {
        // Unlike the Form-backed accessors there is no fallback; the value comes straight from the
        // view root.
        return viewRoot.getOnLoad();
    }

    /**
     * 设置表单加载完毕的JS事件<br>
     * 
     * @param value
     *            void<br>
     */
    public void setOnLoad(String value) {
        viewRoot.setOnLoad(value);
    }

    /**
     * 获取表单变量定义<br>
     * 
     * @return List<br>
     */
    public List getFormVariables() {
        return formVariables;
    }

    /**
     * 设置表单变量定义<br>
     * 
     * @param pageVariables
     *            void<br>
     */
    public void setFormVariables(List pageVariables) {
        this.formVariables = pageVariables;
    }

    /**
     * 获取js脚本文件的相对路径<br>
     * 
     * @return String<br>
     */
    public String getJsSrc() {
        return jsSrc;
    }

    /**
     * 设置js脚本文件的相对路径<br>
     * 
     * @param jsSrc
     *            void<br>
     */
    public void setJsSrc(String jsSrc) {
        this.jsSrc = jsSrc;
    }

    /**
     * 获取css文件的相对路径<br>
     * 
     * @return String<br>
     */
    public String getCssSrc() {
        return cssSrc;
    }

    /**
     * 设置css文件的相对路径<br>
     * 
     * @param cssSrc
     *            void<br>
     */
    public void setCssSrc(String cssSrc) {
        this.cssSrc = cssSrc;
    }

    /**
     * 获取参照资源<br>
     * 
     * @return String<br>
     */
    public String getRefResources() {
        return refResources;
    }

    /**
     * 设置参照资源<br>
     * 
     * @param refResources
     *            void<br>
     */
    public void setRefResources(String refResources) {
        this.refResources = refResources;
    }

    /**
     * 获取表单的表现内容对象<br>
     * 
     * @return MUIViewRoot<br>
     */
    public MUIViewRoot getViewRoot() {
        return viewRoot;
    }

    /**
     * 设置表单的表现内容对象<br>
     * 
     * @param viewRoot
     *            void<br>
     */
    public void setViewRoot(MUIViewRoot viewRoot) {
        this.viewRoot = viewRoot;
    }

    /**
     * 获取表单的授权项目定义<br>
     * 
     * @return List<br>
     */
    public List getAuthorizationItems() {
        // Replaces a null list with an empty one. authItemKeys is not rebuilt here, so items added
        // through the returned list do not show up in getAuthoItemkeys.
        if (authorizationItems == null) {
            authorizationItems = new ArrayList();
        }
        return authorizationItems;
    }

    /**
     * 设置表单的授权项目定义，并重建授权项目ID集合<br>
     * 
     * @param authorizationItems
     *            void<br>
     */
    public void setAuthorizationItems(List authorizationItems) {
        this.authorizationItems = authorizationItems;
        // The key set is rebuilt from scratch, so ids from an earlier list are dropped, and items
        // sharing an id collapse to one key: ids A, B, A give the set {A, B}.
        authItemKeys = new HashSet();
        // The list is iterated directly, so it must be non-null and hold only AuthorizationItem
        // objects, or the cast below throws ClassCastException.
        for (Iterator iter = authorizationItems.iterator(); iter.hasNext();) {
            AuthorizationItem item = (AuthorizationItem) iter.next();
            authItemKeys.add(item.getId());
        }
    }

    /**
     * Returns the live set, not a copy, and it reflects only the list last passed to
     * setAuthorizationItems.
     */
    public Set getAuthoItemkeys() {
        return this.authItemKeys;
    }

    /**
     * 获取表单的UUID<br>
     * 
     * @return String<br>
     */
    public String getId() {
        return id;
    }

    /**
     * 设置表单的UUID<br>
     * 
     * @param id
     *            void<br>
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取表单名称<br>
     * 
     * @return String<br>
     */
    public String getName() {
        return name;
    }

    /**
     * 设置表单名称<br>
     * 
     * @param name
     *            void<br>
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取表单的描述信息<br>
     * 
     * @return String<br>
     */
    public String getDesc() {
        return desc;
    }

    /**
     * 设置表单的描述信息<br>
     * 
     * @param desc
     *            void<br>
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 获取表单初始执行的事件定义<br>
     * 
     * @return FormEvent<br>
     */
    public FormEvent getInitEvent() {
        return initEvent;
    }

    /**
     * 设置表单初始执行的事件定义<br>
     * 
     * @param initEvent
     *            void<br>
     */
    public void setInitEvent(FormEvent initEvent) {
        this.initEvent = initEvent;
    }

    /**
     * 获取表单提交后事件实体对象
     * 
     * @return FormEvent<br>
     */
    public FormEvent getSubmitInitEvent() {
        return this.submitInitEvent;
    }

    /**
     * 设置表单提交后事件实体对象
     * 
     * @param initEvent
     *            void<br>
     */
    public void setSubmitInitEvent(FormEvent initEvent) {
        this.submitInitEvent = initEvent;
    }

    /**
     * 获取表单的菜单项定义<br>
     * 
     * @return List<br>
     */
    public List getMenus() {
        return menus;
    }

    /**
     * 设置表单的菜单项定义<br>
     * 
     * @param menus
     *            void<br>
     */
    public void setMenus(List menus) {
        this.menus = menus;
    }

    /**
     * 获取表单的隐藏字段定义<br>
     * 
     * @return List<br>
     */
    public List getInputHiddens() {
        return inputHiddens;
    }

    /**
     * 设置表单的隐藏字段定义<br>
     * 
     * @param hiddenItems
     *            void<br>
     */
    public void setInputHiddens(List hiddenItems) {
        this.inputHiddens = hiddenItems;
    }

    /**
     * 获取表单数据源定义<br>
     * 
     * @return List<br>
     */
    public List getDataSources() {
        return dataSources;
    }

    /**
     * 设置表单数据源定义<br>
     * 
     * @param dataSources
     *            void<br>
     */
    public void setDataSources(List dataSources) {
        this.dataSources = dataSources;
    }

    /**
     * 获取表单包含的对话框定义<br>
     * 
     * @return List<br>
     */
    public List getDialogs() {
        return dialogs;
    }

    /**
     * 设置表单包含的对话框定义<br>
     * 
     * @param dialogs
     *            void<br>
     */
    public void setDialogs(List dialogs) {
        this.dialogs = dialogs;
    }

    public String getFormTId() {
        return formTId;
    }

    /**
     * formTId is a separate field from id, from ftid and from the Form-backed getFormId; each has
     * its own getter and setter.
     */
    public void setFormTId(String formId) {
        this.formTId = formId;
    }

    /**
     * 获取包含的子实体表单FormModel
     * 
     * @return List<br>
     */
    public List getSubFormModels() {
        if (subFormModels == null) {
            subFormModels = new ArrayList();
        }
        return subFormModels;
    }

    /**
     * 表单是否已经发布<br>
     * 
     * @return boolean<br>
     */
    public boolean isPublished() {
        return isPublished;
    }

    /**
     * 设置表单是否已经发布<br>
     * 
     * @param isPublished
     *            void<br>
     */
    public void setPublished(boolean isPublished) {
        this.isPublished = isPublished;
    }

    /**
     * 获取表单的事件列表<br>
     * 
     * @return List<br>
     */
    public List getActions() {
        return actions;
    }

    /**
     * 获取表单指定Id的事件<br>
     * 
     * @param actionId
     * @return FormEvent<br>
     */
    public FormEvent getAction(String actionId) {
        // A null list yields null rather than an exception.
        if (actions == null) {
            return null;
        }

        // Linear scan that returns the first event whose id equals actionId. With duplicate ids
        // the later events are never returned, and no match yields null.
        for (Iterator iter = actions.iterator(); iter.hasNext();) {
            FormEvent event = (FormEvent) iter.next();
            if (event.getId().equals(actionId)) {
                return event;
            }
        }
        return null;
    }

    /**
     * 设置表单的事件列表<br>
     * 
     * @param actions
     *            void<br>
     */
    public void setActions(List actions) {
        this.actions = actions;
    }

    public String getFtid() {
        return ftid;
    }

    public void setFtid(String ftid) {
        this.ftid = ftid;
    }

	/**
	 * Getter method for inMappings.
	 *
	 * @return the inMappings
	 */
	public List<DataInMapping> getInMappings() {
		return inMappings;
	}

	/**
	 * Setter method for inMappings.
	 *
	 * @param inMappings the inMappings to set
	 */
	public void setInMappings(List<DataInMapping> inMappings) {
		this.inMappings = inMappings;
	}
	
    /**
     * Gets the valid alert.
     *
     * @return the valid alert
     */
    public String getValidAlert() {
        // Reads straight from the view root, with no Form lookup or fallback.
        return viewRoot.getValidAlert();
    }
    
    /**
     * Sets the valid alert.
     *
     * @param validAlert the new valid alert
     */
    public void setValidAlert(String validAlert) {
        viewRoot.setValidAlert(validAlert);
    }
    
	/**
	 * Getter method for adValidation.
	 *
	 * @return the adValidation
	 */
	public String getAdValidation() {
		return adValidation;
	}

	/**
	 * Setter method for adValidation.
	 *
	 * @param adValidation the adValidation to set
	 */
	public void setAdValidation(String adValidation) {
		this.adValidation = adValidation;
	}
	
	/**
	 * adValidation holds Formula's value form. This getter and getAdValidationRunStr both turn it
	 * into text through a new Formula and differ only in the boolean passed to convertValueToText.
	 */
	public String getAdValidationStr() {
		Formula ft = new Formula();
		return ft.convertValueToText(adValidation, false);
	}
	
	public void setAdValidationStr(String adValidation) {
		Formula ft = new Formula();
		// Stores the converted value rather than the text given, so getAdValidation returns the
		// value form and getAdValidationStr converts it back to text.
		this.adValidation = ft.convertTextToValue(adValidation);
	}
	
	public String getAdValidationRunStr() {
		Formula ft = new Formula();
		return ft.convertValueToText(adValidation, true);
	}
	
	/**
	 * Package-visible and created inline, so it is non-null until setValidations assigns a null
	 * list.
	 */
	List<Validation> validations = new ArrayList<Validation>();
	
	public List<Validation> getValidations() {
		return validations;
	}

	public void setValidations(List<Validation> validations) {
		this.validations = validations;
	}

	private String unionPK;
	
	/**
	 * Getter method for unionPK.
	 *
	 * @return the unionPK
	 */
	public String getUnionPK() {
		return unionPK;
	}

	/**
	 * Setter method for unionPK.
	 *
	 * @param unionPK the unionPK to set
	 */
	public void setUnionPK(String unionPK) {
		this.unionPK = unionPK;
	}
	
	/**
	 * Applies the same value-and-text pairing as the adValidation accessors to unionPK, with false
	 * here and true in getUnionPKStrRun.
	 */
	public String getUnionPKStr() {
		Formula ft = new Formula();
		return ft.convertValueToText(unionPK, false);
	}
	
	public void setUnionPKStr(String unionPKStr) {
		Formula ft = new Formula();
		unionPK = ft.convertTextToValue(unionPKStr);
	}
	
	public String getUnionPKStrRun() {
		Formula ft = new Formula();
		return ft.convertValueToText(unionPK, true);
	}

	/**
	 * @return the triggers
	 */
	public List getTriggers() {
		return triggers;
	}

	/**
	 * @param triggers the triggers to set
	 */
	public void setTriggers(List triggers) {
		this.triggers = triggers;
	}

	/**
	 * @return the formulas
	 */
	public List getFormulas() {
		return formulas;
	}

	/**
	 * @param formulas the formulas to set
	 */
	public void setFormulas(List formulas) {
		this.formulas = formulas;
	}
	
	/**
	 * @return the renderType
	 */
	public String getRenderType() {
		// getViewRoot returns the field directly, so this needs the view root to be set, like the
		// other delegating accessors.
		return getViewRoot().getRenderType();
	}
	
	/**
	 * @param value the renderType to set
	 */
	public void setRenderType(String value) {
		getViewRoot().setRenderType(value);
	}
	
	/**
     * Get main variable id
     * 
     * @return String
     */
    public String getMainVariableId() {

        // A null variable list gives null instead of an exception.
        if (formVariables == null) {
            return null;
        }

        for (Iterator it = formVariables.iterator(); it.hasNext();) {
            FormVariable fv = (FormVariable) it.next();
            // Picks the first variable whose type is exactly DataObject and whose id ends with
            // EntityVar. For example, id orderEntityVar of type DataObject matches, while the same
            // id with another type, or the id orderEntity, does not.
            if ("DataObject".equals(fv.getType()) && fv.getId().endsWith("EntityVar")) {

                return fv.getId();
            }
        }

        // No matching variable gives null.
        return null;
    }
}
