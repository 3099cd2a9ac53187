/*
 * A repeating list component that rebuilds its row objects from the request and runs every row's
 * child components through decode, validation and update in one pass. processDecodes reads the
 * comma-separated "<id>_rows" request parameter and creates one new data object of the configured
 * entity type for each entry, optionally stamping each with a relation value and an order index.
 * It installs that list as the wrapped data and the value, then calls processChildren, which walks
 * the submitted row indexes and exposes the current row object under the row variable in the
 * request map. setRowIndex mirrors the current index and row count into request-scoped variables,
 * and the static helpers build forced client ids and readable component paths for error messages.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.basic.FileUpload;
import com.gallarel.form.model.component.basic.MultiFileUpload;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MEditableValueHolder;
import javax.matrix.faces.component.MNamingContainer;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIData;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.component.MValueHolder;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.el.MValueBinding;
import javax.matrix.faces.model.MDataModel;
import javax.matrix.faces.render.MRenderer;

public class DataList extends DataTableHack
{
	@MatrixUIAttribute
	private Boolean isDesign;
	
	public Boolean getIsDesign(){
		return isDesign;
	}

	public void setIsDesign(Boolean value){
		this.isDesign = value;	
	}
	
	public String getFamily()
	{
		return "matrix.faces.Layout";
	}
	
	/**
	 * Phase codes passed to processChildren and process; processChildren only does work for
	 * PROCESS_DECODES.
	 */
	private static final int PROCESS_DECODES = 1;
	private static final int PROCESS_VALIDATORS = 2;
	private static final int PROCESS_UPDATES = 3;
	
	/**
	 * Sentinel compared by identity: getObjectValue treats a submitted value that is this exact
	 * object like null and falls back to the model value.
	 */
	public static final Object NOTHING = new Serializable()
	{
	};

	public DataList()
	{
		setRendererType("matrix.faces.DataList");
	}

	public String getTagName()
	{
		return "DataList";
	}
	
	/**
	 * Returning true makes the renderer, not the framework, responsible for rendering the children
	 * once per row.
	 */
	@Override
	public boolean getRendersChildren()
	{
		return true;
	}

	/**
	 * Name of the property that is set on each new row object to the result of evaluating
	 * relationValue; it is used only when both strings are non-empty.
	 */
	@MatrixUIAttribute
	private String relationId;
	@MatrixUIAttribute
	private String relationValue;
	
	@MatrixUIAttribute
	private boolean isBasicForm;
	public boolean isBasicForm() {
		return isBasicForm;
	}

	public void setBasicForm(boolean isBasicForm) {
		this.isBasicForm = isBasicForm;
	}


	/**
	 * The row count comes only from the request, so any existing data is replaced. For example
	 * "0,2,5" yields three fresh objects. A missing or blank parameter yields an empty list. The
	 * list is installed as the value before processChildren because processChildren reads
	 * getValue() for every row. After the children have filled the objects, the list is written
	 * back through the "value" binding, which must exist.
	 */
	public void processDecodes(MFacesContext context)
	{
		if (context == null)
		{
			throw new NullPointerException("context");
		}
		if (!isRendered())
		{
			return;
		}
		MDataModel dataModel = this.getMDataModel();
		List oldList = new ArrayList();
		int countRows = 0;
		//计算要生成行数
		String rows = context.getExternalContext().getRequestParameterMap().get(this.getId() + "_rows");
		if(rows!=null && rows.trim().length() > 0)
		{
			String[] rowArray = rows.split(",");
			// Empty entries such as the middle one in "1,,3" still count here, while
			// processChildren skips them.
			countRows = rowArray.length;
		}
		//重新生成要回填对象的wrapperData列表
		List list = new ArrayList();
		Map requestMap = context.getExternalContext().getRequestMap();
		for (int i=0;i<countRows;i++)
		{
			String className = getEntityType();
			DataObject dobj = DataObjectHelper.getDataObjectOfEntity(className);
			
			if(!CommonUtil.isNullOrEmpty(this.getRelationId()) && !CommonUtil.isNullOrEmpty(this.getRelationValue()))
			{
				String relationId = this.getRelationId();
				String relationValue = this.getRelationValue();
				// The expression is evaluated again for each row, so each object receives the
				// value the converter returns at that moment.
				Object valueOfEl = getValueOfEL(relationValue,this,context);
				updateObjectValue(dobj,relationId,valueOfEl);
				
			}
			if(!CommonUtil.isNullOrEmpty(this.getOrderId()))
			{
				String orderId = this.getOrderId();
				// The order property gets the loop position, not the submitted index: "3,7" stamps
				// 0 and 1.
				updateObjectValue(dobj,orderId,i);
			}
			
			list.add(dobj);
		}
		dataModel.setWrappedData(list);
		this.setValue(list);
		// Row index -1 clears the row-scoped request variables and removes the row suffix from the
		// client id before children are processed.
		this.setRowIndex(-1);

		processChildren(context, PROCESS_DECODES);
		this.setRowIndex(-1);
		super.getValueBinding("value").setValue(context, list);
	}
	
	/**
	 * Sets the property on one DataObject, or on each element of a List, where each element must
	 * be a DataObject or the cast fails. Values of any other type are left untouched.
	 */
	private void updateObjectValue(Object dataObj,String arrt,Object value){
		if(dataObj instanceof DataObject)
		{
			((DataObject)dataObj).set(arrt, value);
		}
		else if(dataObj instanceof List)
		{
			Iterator iter = ((List)dataObj).iterator();
			while(iter.hasNext())
			{
				DataObject dObj = (DataObject)iter.next();
				dObj.set(arrt, value);
			}
		}
	}
	
	
	public void setValue(Object v) {
		super.setValue(v);
	}
	
	
	/**
	 * Evaluates the expression through the registered ExpressionConverter; the component and
	 * context arguments play no part in the result.
	 */
	private Object getValueOfEL(String el, MUIComponent component,
			MFacesContext context) {
		Object value = null;
		ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();
		value = converter.getValue(el);
		return value;
	}
	
	
	
	

	/**
	 * Children were already updated during decode, and processChildren returns at once for
	 * PROCESS_UPDATES, so only the row index is reset here.
	 */
	public void processUpdates(MFacesContext context)
	{
		if (context == null)
		{
			throw new NullPointerException("context");
		}
		if (!isRendered())
		{
			return;
		}
		this.setRowIndex(-1);
		processChildren(context, PROCESS_UPDATES);
		this.setRowIndex(-1);
	}

	/**
	 * As with updates, validation of the children already happened during decode.
	 */
	public void processValidators(MFacesContext context)
	{
		if (context == null)
		{
			throw new NullPointerException("context");
		}
		if (!isRendered())
		{
			return;
		}
		this.setRowIndex(-1);
		processChildren(context, PROCESS_VALIDATORS);
		this.setRowIndex(-1);
	}

	/**
	 * Each entry of "<id>_rows" must be an integer; a non-numeric entry throws
	 * NumberFormatException, and empty entries are skipped. The parsed index list is stored in the
	 * request under a key built from the client id.
	 */
	public void processChildren(MFacesContext context, int processAction)
	{
		// 只在decode阶段处理子组件，decode时会同时执行校验和更新
		if (PROCESS_DECODES != processAction)
		{
			return;
		}

		int first = getFirst();
		int rows = getRows();
		int last = rows == 0 ? getRowCount() : first + rows;
		
		List rowIndexList = new ArrayList();
		String rowIndexes = context.getExternalContext().getRequestParameterMap().get(this.getId() + "_rows");
		if(rowIndexes!=null && rowIndexes.trim().length() > 0)
		{
			String[] rowArray = rowIndexes.split(",");
			for (int k = 0; k < rowArray.length; k++)
			{
				if(!FacesUtils.isEmpty(rowArray[k]))
				{
					int rowIndex = Integer.valueOf(rowArray[k]);
					rowIndexList.add(rowIndex);
				}
			}
		}

		Map requestMap = context.getExternalContext().getRequestMap();
		// Callers set the row index to -1 first, so this id has no row suffix and the request key
		// stays stable.
		String clientId = this.getClientId(context);
		//将要处理的行列表保存在Request中
		requestMap.put("matrix_rowIndexList_"+clientId, rowIndexList);
		int curIndex=0;
		for (Iterator iterator = rowIndexList.iterator(); iterator.hasNext();)
				{
			// Publishes the name of the row-index variable and the current position for children
			// that read them during their own processing.
			requestMap.put("matrix_rowIndexvar",this.getRowIndexVar());
			
			requestMap.put("matrix_curIndex",curIndex);
					int rowIndex = (Integer)iterator.next();
			// The submitted index drives the row index and client ids, while the row object comes
			// from position curIndex. With "3,7", row index 3 is paired with list element 0.
			this.setRowIndex(rowIndex);
			
			List valueList = (List)getValue();
			// Stops early if the value is missing or has fewer elements than the submitted
			// indexes.
			if (valueList == null || curIndex >= valueList.size())
			{
				break;
			}
			// Children's bindings resolve the row variable against this object, so their updates
			// land in the rebuilt list.
			requestMap.put(this.getRowVar(), valueList.get(curIndex));
			
			Iterator it = this.getChildren().iterator();
			
			while (it.hasNext())
			{
				MUIComponent child = (MUIComponent) it.next();
				
				if(child.isRendered())
				{
					// Upload components are skipped. Every other rendered child is decoded,
					// validated and updated at once, while its row is current.
					if(!(child instanceof FileUpload) && !(child instanceof MultiFileUpload))
					{
						process(context, child, processAction);
						process(context, child, PROCESS_VALIDATORS);
						process(context, child, PROCESS_UPDATES);
						
					}
				}
			}
			Object obj = valueList.get(curIndex);
			// Only the row-index marker is removed per row; matrix_curIndex stays in the request
			// with the last position.
			requestMap.remove("matrix_rowIndexvar");
			curIndex++;
		}
		//非ajax请求时移除行列表；ajax请求时保留
		if(!AjaxUtils.isAjaxRequest(context))
		{
			requestMap.remove("matrix_rowIndexList_"+clientId);
		}
	}

	/**
	 * Dispatches one phase to a child; codes other than the three constants do nothing.
	 */
	private void process(MFacesContext context, MUIComponent component,
			int processAction)
	{
		switch (processAction)
		{
			case PROCESS_DECODES:
			{
				component.processDecodes(context);
				break;
			}
			case PROCESS_VALIDATORS:
			{
				component.processValidators(context);
				break;
			}
			case PROCESS_UPDATES:
			{
				component.processUpdates(context);
				break;
			}
		}
	}

	/**
	 * A forced id is used when forceId is set. Otherwise the result falls back to getId() rather
	 * than a generated id. A current row then adds "_" plus the index: id "list" at row 2 gives
	 * "list_2".
	 */
	public String getClientId(MFacesContext context) {
		String clientId = getClientId(this, getRenderer(context), context);
		if (clientId == null)
		{
			return getId();
		}
		int rowIndex = getRowIndex();
		if (rowIndex == -1)
		{
			return clientId;
		}
		else
		{
			return clientId + '_' + rowIndex;
		}
	}

	/**
	 * Returns null when there is no value; any other non-Boolean value throws with the component
	 * path in the message.
	 */
	public static Boolean getBooleanValue(MUIComponent component)
	{
		Object submittedValue = getObjectValue(component);
		if (submittedValue != null && !(submittedValue instanceof Boolean))
		{
			throw new IllegalArgumentException(
					"Expected submitted value of type Boolean for Component : "
							+ getPathToComponent(component));
		}
		return (Boolean) submittedValue;
	}

	/**
	 * Prefers a pending submitted value over the model value unless it is null or NOTHING; a
	 * component that is not an MValueHolder throws.
	 */
	public static Object getObjectValue(MUIComponent component)
	{
		if (!(component instanceof MValueHolder))
		{
			throw new IllegalArgumentException("Component : "
					+ getPathToComponent(component) + "is not a MValueHolder");
		}

		if (component instanceof MEditableValueHolder)
		{
			Object submittedValue = ((MEditableValueHolder) component)
					.getSubmittedValue();
			if (submittedValue != null && NOTHING != submittedValue)
			{
				return submittedValue;
			}
		}

		return ((MValueHolder) component).getValue();
	}

	/**
	 * Produces the path from the root down, for example "{Component-Path : [Class: …,ViewId:
	 * …][Class: …,Id: list]}". A null component gives "[null]" inside the braces.
	 */
	public static String getPathToComponent(MUIComponent component)
	{
		StringBuffer buf = new StringBuffer();

		if (component == null)
		{
			buf.append("{Component-Path : ");
			buf.append("[null]}");
			return buf.toString();
		}

		getPathToComponent(component, buf);

		buf.insert(0, "{Component-Path : ");
		buf.append("}");

		return buf.toString();
	}

	/**
	 * Each step inserts its own segment at the front and then recurses into the parent, so the
	 * root segment ends up first.
	 */
	private static void getPathToComponent(MUIComponent component,
			StringBuffer buf)
	{
		if (component == null)
		{
			return;
		}

		StringBuffer intBuf = new StringBuffer();
		intBuf.append("[Class: ");
		intBuf.append(component.getClass().getName());
		if (component instanceof MUIViewRoot)
		{
			intBuf.append(",ViewId: ");
			intBuf.append(((MUIViewRoot) component).getViewId());
		}
		else
		{
			intBuf.append(",Id: ");
			intBuf.append(component.getId());
		}
		intBuf.append("]");
		buf.insert(0, intBuf.toString());

		getPathToComponent(component.getParent(), buf);
		return;
	}
	
	
	
	
	/**
	 * Attribute keys read from a component's attribute map by the static getClientId.
	 */
	static String FORCE_ID_ATTR = "forceId";

	static String FORCE_ID_INDEX_ATTR = "forceIdIndex";
	public static final String COMPONENT_TYPE = "org.apache.faces.DataList";
	private static final String DEFAULT_RENDERER_TYPE = "matrix.faces.List";
	/**
	 * A Boolean is returned as is. A String is parsed with Boolean.valueOf, so only "true" in any
	 * case gives true. Null or any other type gives defaultVal.
	 */
	public static boolean getBooleanValue(String propName, Object value,
			boolean defaultVal)
	{
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue();
		}
		else if (value instanceof String)
		{
			return Boolean.valueOf((String) value).booleanValue();
		}
		if (value != null)
		{
			return defaultVal;
		}
		return defaultVal;

	}

	

	/**
	 * vb must be non-null; a null binding result gives null rather than the string "null".
	 */
	public static String getStringValue(MFacesContext fc, MValueBinding vb)
	{
		Object val = vb.getValue(fc);
		if (val != null)
		{
			return val.toString();
		}
		return null;
	}

	/**
	 * Applies only when the forceId attribute is true and the component has an id. If the nearest
	 * naming container is an MUIData with a current row, and forceIdIndex is not false (it
	 * defaults to true), the index is appended: "name" at row 4 becomes "name[4]". The renderer
	 * may then convert it. Null tells the caller to use its own id.
	 */
	public static String getClientId(MUIComponent component,
			MRenderer renderer, MFacesContext context)
	{
		boolean forceId = getBooleanValue(FORCE_ID_ATTR, component
				.getAttributes().get(FORCE_ID_ATTR), false);
		if ((forceId) && component.getId() != null)
		{
			String clientId = component.getId();
			MUIComponent parentMNamingContainer = findParentMNamingContainer(
					component, false);
			if (parentMNamingContainer != null
					&& parentMNamingContainer instanceof MUIData)
			{
				boolean forceIdIndex = getBooleanValue(FORCE_ID_ATTR, component
						.getAttributes().get(FORCE_ID_INDEX_ATTR), true);
				if (forceIdIndex)
				{
					int rowIndex = ((MUIData) parentMNamingContainer)
							.getRowIndex();
					if (rowIndex != -1)
					{
						clientId += "[" + rowIndex + "]";
					}
				}
			}
			if (renderer != null)
			{
				clientId = renderer.convertClientId(context, clientId);
			}

			return clientId;
		}
		return null; // will use clientId generation of
		// UIComponent implementation
	}

	/**
	 * Walks up to the first MNamingContainer ancestor. If none exists and returnRootIfNotFound is
	 * true, the topmost ancestor is returned, or the component itself when it has no parent;
	 * otherwise the result is null.
	 */
	public static MUIComponent findParentMNamingContainer(
			MUIComponent component, boolean returnRootIfNotFound)
	{
		MUIComponent parent = component.getParent();
		if (returnRootIfNotFound && parent == null)
		{
			// if this happens we didnt snoop correctly
			return component;
		}

		while (parent != null)
		{
			if (parent instanceof MNamingContainer)
			{
				return parent;
			}
			if (returnRootIfNotFound)
			{
				MUIComponent _p = parent.getParent();
				if (_p == null)
				{
					return parent;
				}
				parent = _p;
			}
			else
			{
				parent = parent.getParent();
			}

		}
		return null;
	}
	
	
	/**
	 * After the superclass moves the row, the index and the row count are stored under the
	 * configured variable names for rows 0 and up, and removed for negative rows. If neither name
	 * is set, the request map is not touched. It needs a current MFacesContext.
	 */
	public void setRowIndex(int rowIndex)
    {
        super.setRowIndex(rowIndex);
        String rowIndexVar = getRowIndexVar();
        String rowCountVar = getRowCountVar();
        if (rowIndexVar != null || rowCountVar != null)
        {
            Map requestMap = MFacesContext.getCurrentInstance().getExternalContext().getRequestMap();
            if (rowIndex >= 0)
            {
                if (rowIndexVar != null)
                {
                    requestMap.put(getRowIndexVar(), new Integer(rowIndex));
                }
                if (rowCountVar != null)
                {
                    requestMap.put(getRowCountVar(), new Integer(getRowCount()));
                }
            }
            else
            {
                if (rowIndexVar != null)
                {
                    requestMap.remove(getRowIndexVar());
                }
                if (rowCountVar != null)
                {
                    requestMap.remove(getRowCountVar());
                }
            }
        }
    }
	
	
	// ------------------ instance variables ----------------------------------

    @MatrixUIAttribute private String rowIndexVar = null;
    @MatrixUIAttribute private String _rowCountVar = null;
    @MatrixUIAttribute private String entityType = null;

    // ------------------- get/set properties ----------------------------------

    public void setRowIndexVar(String value)
    {
        rowIndexVar = value;
    }

    /**
     * The explicitly set name wins, then the "rowIndexVar" value binding, else null;
     * getRowCountVar and getEntityType resolve the same way.
     */
    public String getRowIndexVar()
    {
        if (rowIndexVar != null)
        {
            return rowIndexVar;
        }
        MValueBinding vb = getValueBinding("rowIndexVar");
        return (vb != null) ? getStringValue(getFacesContext(), vb) : null;
    }
    
    public void setEntityType(String value)
    {
    	entityType = value;
    }
    
    /**
     * processDecodes passes this to DataObjectHelper as the entity class name for every new row
     * object.
     */
    public String getEntityType()
    {
        if (entityType != null)
        {
            return entityType;
        }
        MValueBinding vb = getValueBinding("entityType");
        return (vb != null) ? getStringValue(getFacesContext(), vb) : null;
    }

    public void setRowCountVar(String rowCountVar)
    {
        _rowCountVar = rowCountVar;
    }

    public String getRowCountVar()
    {
        if (_rowCountVar != null)
        {
            return _rowCountVar;
        }
        MValueBinding vb = getValueBinding("rowCountVar");
        return (vb != null) ? getStringValue(getFacesContext(), vb) : null;
    }

    // ------------------ StateHolder Methods ---------------------------------

    public Object saveState(MFacesContext context)
    {
        // Besides the superclass state, only the two row-variable names are saved; slot 3 stays
        // null.
        Object values[] = new Object[4];
        values[0] = super.saveState(context);
        values[1] = rowIndexVar;
        values[2] = _rowCountVar;
        return values;
    }

    public void restoreState(MFacesContext context, Object state)
    {
        // Expects the array layout written by saveState, with slots 0 to 2 in that order.
        Object values[] = (Object[]) state;
        super.restoreState(context, values[0]);
        rowIndexVar = (String) values[1];
        _rowCountVar = (String) values[2];
    }
    
    


	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public String getRelationValue() {
		return relationValue;
	}

	public void setRelationValue(String relationValue) {
		this.relationValue = relationValue;
	}


	/**
	 * Name of the property that processDecodes sets to each row's position in the list.
	 */
	@MatrixUIAttribute private String orderId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String _orderId) {
		this.orderId = _orderId;
	}

	/**
	 * Alias for the superclass var, which processChildren uses as the request key for the current
	 * row object.
	 */
	public String getRowVar() {
		return getVar();
	}

	public void setRowVar(String value) {
		setVar(value);
	}
	
	@MatrixUIAttribute
	private String style;
	/**
	 * The field wins, then the "style" value expression evaluated in the current EL context, else
	 * null.
	 */
	public String getStyle() {
		if (style != null) {
			return style;
		}
		ValueExpression _ve = getValueExpression("style");
		if (_ve != null) {
			return (String) _ve.getValue(this.getFacesContext().getELContext());
		}
		return null;
	}

	public void setStyle(String style) {
		this.style=style;
	}
	
	private boolean isEditList;
	public boolean isEditList() {
		return isEditList;
	}

	public void setEditList(boolean isEditList) {
		this.isEditList = isEditList;
	}
}
