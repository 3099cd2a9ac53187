/*
 * Builds, during an ajax refresh, the script that reloads cascading select options for linked
 * cells of one data grid row. encodeBegin reads the grid id, edited row index, init flag and the
 * row's JSON record from request parameters into instance fields. It then walks the cells linked
 * by relationId depth first. For each cell it builds a SQL-like condition from the parent cell's
 * current value, stores it on the cell, loads select items and appends setEditorValueMap and
 * setEditValue calls for the client grid object. Clearing a cell's value in the shared record
 * makes the cells linked below it see an empty parent value later in the walk.
 */
package com.gallarel.form.render.runtime.html5.composite.vernew;

import com.gallarel.form.core.util.DataObjectHelper;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.model.MSelectItem;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The private helpers read the grid id, record and row index from instance fields, so encodeBegin
 * must set these before any helper runs.
 */
public class DataCellRenderer extends BaseRenderer {
    
    private static Log logger = LogFactory.getLog("PageView");
    /**
     * JSON copy of the edited row. Helpers read parent values from it and clear fields in it as
     * dependent cells are reset.
     */
    private JSONObject currentRecord = null;
    /**
     * True when the request marks the row's first load. Existing child values are then kept rather
     * than cleared.
     */
    private boolean isInit;
    /**
     * Client id of the enclosing grid. It prefixes the request parameter names and is used to find
     * the grid again in the view root.
     */
    private String dataGridId = null;
    /**
     * Row index written into the setEditValue calls. If the request gives none, the field keeps
     * its earlier value, which may print as null.
     */
    private Integer rowIndex = null;

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        // Nothing is written for unrendered cells or plain page requests; only the ajax path emits
        // script.
        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
        if(!rendered) return;
        boolean isAjaxRequest = AjaxUtils.isAjaxRequest(context);
        if(isAjaxRequest){
            boolean isRefreshCurrentComponent = RenderKitUtils.isRefreshCurrentComponent(context, component);
            if(!isRefreshCurrentComponent)return;
            Map parameterMap = context.getExternalContext().getRequestParameterMap();
            DataCell dataCell = (DataCell)component;
            DataGrid dataGrid = getDataGrid(context,dataCell);
            // A cell outside any grid has no relation parameters to read, so it is skipped.
            if(dataGrid == null)return;
            setDataGridId(dataGrid.getClientId(context));
            // The request names the cell whose value changed. Only that cell's renderer emits
            // script, so the other cells in the refreshed grid write nothing.
            String mainCellId = (String)parameterMap.get(dataGridId + "_datacell_relation_select_main_id");
            if(FacesUtils.isEmpty(mainCellId))return;
            String clientId = dataCell.getClientId(context);
            if(clientId.equals(mainCellId)){
                if(logger.isDebugEnabled())logger.debug("begin DataCell relation select encodeBegin");
                String recordValue = (String)parameterMap.get(dataGridId + "_datacell_relation_record_value");
                if(!FacesUtils.isEmpty(recordValue))setCurrentRecord(JSONObject.fromObject(recordValue));
                // Without a record there are no parent values to read, so nothing is emitted.
                if(currentRecord == null)return;
                String initFlag = (String)parameterMap.get(dataGridId + "_datacell_relation_initflag");
                boolean isInit = "true".equals(initFlag);
                setInit(isInit);
                String rowIndex = (String)parameterMap.get(dataGridId + "_datacell_relation_row_index");
                // Integer.parseInt throws NumberFormatException on a non-numeric index.
                if(!FacesUtils.isEmpty(rowIndex))setRowIndex(Integer.parseInt(rowIndex));
                
                StringBuffer vm = new StringBuffer();
                // On init the changed cell is treated as the root: its own options are reloaded
                // too, and an empty value is pushed to the grid as null. Otherwise only the cells
                // linked to it are refreshed, each with isRoot false, so their values are cleared.
                if(isInit()){
            		String topValue = getPropertyValue(dataCell.getPropertyName());
            		if(FacesUtils.isEmpty(topValue))vm.append(RenderKitUtils.getMatrixComponentID(getDataGridId())+".setEditValue(" + getRowIndex() +",'"+ dataCell.getPropertyName() +"',null);");
                    renderRelationSelectValueMap(context,dataCell,vm,true);
                }else{
                    List children = getRelationChildrenDataCell(context,dataCell);
                    if(children != null && children.size() > 0){
                        for(Iterator it = children.iterator();it.hasNext();){
                            DataCell dc = (DataCell)it.next();
                            renderRelationSelectValueMap(context,dc,vm,false);
                        }
                    }
                }
                // The ajax markers are written only when some script was built, so a cell that has
                // no linked cells yields an empty response.
                if(vm.length() > 0){
                    MResponseWriter writer = context.getResponseWriter();
                    writeAjaxStart(writer);
                    writer.write(vm.toString());
                    writeAjaxEnd(writer);
                }
            }
        }
    }
    
    /**
     * Appends script for one cell, then recurses into the cells whose relationId equals its client
     * id. The parent value comes from currentRecord, so a parent cleared earlier in this walk
     * gives an empty value here.
     */
    private void renderRelationSelectValueMap(MFacesContext context,DataCell dc,StringBuffer vm, boolean isRoot){
    	String dataGridID = RenderKitUtils.getMatrixComponentID(getDataGridId());
    	String parentValue = getParentValue(context,dc);
        // The condition is stored on the cell before its select items are fetched below.
        setDataCellRelationCondition(context,dc,parentValue);
        
        boolean isTopDataCell = isTopDataCell(context,getDataGrid(context,dc),dc);     
        boolean isRenderValueMap = true;
        // A linked cell whose parent has no value gets an empty option map and a null value, and
        // no items are loaded for it.
        if(!isTopDataCell && FacesUtils.isEmpty(parentValue)){
        	setPropertyValue(dc.getPropertyName(),null);
        	vm.append(dataGridID + ".setEditorValueMap('"+ dc.getPropertyName() +"',{});");
        	vm.append(dataGridID + ".setEditValue(" + getRowIndex() +",'"+ dc.getPropertyName() +"',null);");
        	isRenderValueMap = false;
        }
        if(isRenderValueMap){
	        List<MSelectItem> kids = RenderKitUtils.getSelectItems(context,dc,CommonDBServiceProxy.getInstance());
	        // With no items, the map call is written without a map argument and the value is
	        // cleared.
	        if(kids == null || kids.size() == 0){
	            setPropertyValue(dc.getPropertyName(),null);
	            vm.append(dataGridID + ".setEditorValueMap('"+ dc.getPropertyName() +"');");
	            vm.append(dataGridID + ".setEditValue(" + getRowIndex() +",'"+ dc.getPropertyName() +"',null);");
	        }else{
	            String valueMap = RenderKitUtils.convertItemsToValueMap(kids);
	            vm.append(dataGridID + ".setEditorValueMap('"+ dc.getPropertyName() +"'," + valueMap+ ");");
	            // In non-init mode every non-root cell loses its value because its parent changed.
	            // The root keeps its value, and on init every value is kept.
	            if(!isInit() && !isRoot){
	            	vm.append(dataGridID + ".setEditValue(" + getRowIndex() +",'"+ dc.getPropertyName() +"',null);");
	                setPropertyValue(dc.getPropertyName(),null);
	            }
	        }
        }
        // 递归处理孩子结点
        List children = getRelationChildrenDataCell(context,dc);
        if(children == null || children.size() <= 0)return;
        for(Iterator it = children.iterator(); it.hasNext();){
            DataCell relationDC = (DataCell)it.next();
            renderRelationSelectValueMap(context, relationDC, vm, false);
        }
    }
    
    /**
     * Clears any earlier condition first. A cell without relationProperty is rejected with
     * IllegalArgumentException.
     */
    private void setDataCellRelationCondition(MFacesContext context,DataCell dc,String parentValue){
        dc.setRelationCondition(null);
        String relationProperty = dc.getRelationProperty();
        if(FacesUtils.isEmpty(relationProperty))throw new IllegalArgumentException(MessageUtils2.getExceptionMessageString("relationProperty is required when DataCell[" +dc.getPropertyName()+ "] is relation",new Object[]{"context"}));
        dc.setRelationCondition(generateRelationCondition(context,dc,parentValue));
    }
    
    /**
     * Chooses the condition by relationType. An empty or property type gives an equality on the
     * field, and the similar and unsimilar types give prefix and length matches on coded values.
     * Any other type leaves the condition null.
     */
    private String generateRelationCondition(MFacesContext context,DataCell dc,String parentValue){
        String condition = null;
        String relationType = dc.getRelationType();
        String relationProperty = dc.getRelationProperty();
        if(FacesUtils.isEmpty(relationType) || DataCell.RELATION_TYPE_PROPERTY.equals(relationType)){
            // Each SelectItems child overwrites the condition, so with several of them the last
            // one wins. Its entity supplies the field type used to format the value.
            for(Iterator it = dc.getChildren().iterator(); it.hasNext();){
                MUIComponent kid = (MUIComponent)it.next();
                if(kid instanceof SelectItems){
                    SelectItems matrixSelects = (SelectItems) kid;
                    String typeName = getFieldTypeName(matrixSelects.getEntity(),relationProperty);
                    condition = generateCondition(relationProperty,typeName,parentValue);
                }
            }
        }else if(DataCell.RELATION_TYPE_SIMILAR.equals(relationType)){
            condition = generateSimilarCondition(context,dc,parentValue);
        }else if(DataCell.RELATION_TYPE_UNSIMILAR.equals(relationType)){
            condition = generateUnSimilarCondition(context,dc,parentValue);
        }
        return condition;
    }
    
    /**
     * Example with digit 6, levelDigit 2, placeHolder "0", parent levels summing to 2 and parent
     * value "110000". The prefix is "11", and the condition is " code LIKE '11%' AND
     * LENGTH(code)=6 AND code<>'110000' AND code LIKE '%00'", where "00" is 6-(2+2) copies of the
     * placeholder.
     */
    private String generateSimilarCondition(MFacesContext context,DataCell dc,String parentValue){
        String condition = null;
        String relationProperty = dc.getRelationProperty();
        Integer digit = dc.getDigit();
        Integer levelDigit = dc.getLevelDigit();         
        if(digit == null || digit.intValue() <= 0)throw new RuntimeException(MessageUtils2.getExceptionMessageString("digit is required when relationType is "+ DataCell.RELATION_TYPE_SIMILAR +" of DataCell[" +dc.getPropertyName()+ "]",new Object[]{"context"}));
        
        if(levelDigit == null || levelDigit.intValue() <= 0)throw new RuntimeException(MessageUtils2.getExceptionMessageString("levelDigit is required when relationType is "+ DataCell.RELATION_TYPE_SIMILAR +" of DataCell[" +dc.getPropertyName()+ "]",new Object[]{"context"}));
        
        // Equal values pass this check; only a levelDigit above digit throws.
        if(levelDigit.intValue() > digit.intValue())throw new RuntimeException(MessageUtils2.getExceptionMessageString("levelDigit must be less than digit when relationType is "+ DataCell.RELATION_TYPE_SIMILAR +" of DataCell[" +dc.getPropertyName()+ "]",new Object[]{"context"}));
        
        String placeHolder = dc.getPlaceHolder();
        if(!FacesUtils.isEmpty(parentValue)){
            int parentLevelDigit = getRelationParentLevelDigit(context,dc);
            // substring throws if the parent value is shorter than the summed parent level digits.
            String valuePrefix = parentValue.substring(0,parentLevelDigit);
            condition = " "+relationProperty+" LIKE '" + escapeSqlLiteral(valuePrefix) + "%' AND LENGTH("+relationProperty+")="+digit+"";
            // Excludes the parent's own code, which shares both the prefix and the length.
            condition += " AND " + relationProperty + "<>'"+escapeSqlLiteral(parentValue)+"'";
            if(!FacesUtils.isEmpty(placeHolder)){
                String placeValue = generatePlaceHolder(placeHolder,digit.intValue() - (levelDigit.intValue() + parentLevelDigit));
                if(!FacesUtils.isEmpty(placeValue))condition += " AND " + relationProperty + " LIKE '%"+placeValue+"'";
            }
        }else{ 
            // A top cell has no prefix, so the placeholder is required to pick codes padded after
            // the first level. With the example numbers it gives " code LIKE '%0000' AND
            // LENGTH(code)=6".
            if(FacesUtils.isEmpty(placeHolder))throw new RuntimeException(MessageUtils2.getExceptionMessageString("placeHolder is required when relationType is "+ DataCell.RELATION_TYPE_SIMILAR +" and current component " +" of DataCell[" +dc.getPropertyName()+ "]",new Object[]{"context"}));
            String placeValue = generatePlaceHolder(placeHolder,digit.intValue() - levelDigit.intValue());
            if(!FacesUtils.isEmpty(placeValue)){
                condition = " "+relationProperty+" LIKE '%" + placeValue + "' AND LENGTH("+relationProperty+")="+digit+"";
            }else{
                // When the repeated placeholder is empty, as when digit equals levelDigit, only
                // the length is matched.
                condition = " LENGTH("+relationProperty+")="+digit+"";
            }
        }       
        return condition;
    }
    
    /**
     * Each level extends the parent's code by levelDigit characters. Example: parent value "11",
     * parent levels summing to 2 and levelDigit 2 give " code LIKE '11%' AND LENGTH(code)=4"; a
     * cell with no parent value gives " LENGTH(code)=2".
     */
    private String generateUnSimilarCondition(MFacesContext context,DataCell dc,String parentValue){
        String condition = null;
        String relationProperty = dc.getRelationProperty();
        Integer levelDigit = dc.getLevelDigit();
        if(levelDigit == null || levelDigit.intValue() <= 0)throw new RuntimeException(MessageUtils2.getExceptionMessageString("levelDigit is required when relationType is "+ DataCell.RELATION_TYPE_UNSIMILAR +" of DataCell[" +dc.getPropertyName()+ "]",new Object[]{"context"}));
        if(!FacesUtils.isEmpty(parentValue)){
            int parentLevelDigit = getRelationParentLevelDigit(context,dc);        
            condition = " "+relationProperty+" LIKE '" + escapeSqlLiteral(parentValue) + "%' AND LENGTH("+relationProperty+")="+(parentLevelDigit+levelDigit.intValue())+"";
        }else{
            condition = " LENGTH("+relationProperty+")="+levelDigit+"";
        }
        return condition;
    }
    
    /**
     * A string type is quoted with escaping. Double, long, float, boolean and int values are
     * parsed, so a non-numeric value for a numeric type throws NumberFormatException. A null
     * value, or a type matching none of these, yields null.
     */
    private String generateCondition(String propertyName,String typeName,final String value){
        String foreignCondition = null;
        if(DataObjectHelper.isType(typeName, new String[]{"string"})){
            if(value != null)foreignCondition = propertyName+ "='" + escapeSqlLiteral(value)+"'";
        }else if(DataObjectHelper.isDouble(typeName)) {
            if(value instanceof String)foreignCondition = propertyName + "="+Double.valueOf(value.toString());
        }else if(DataObjectHelper.isLong(typeName)) {
            if(value instanceof String)foreignCondition = propertyName + "="+Long.valueOf(value.toString());
        }else if(DataObjectHelper.isFloat(typeName)) {
            if(value instanceof String)foreignCondition = propertyName + "="+Float.valueOf(value.toString());
        }else if(DataObjectHelper.isBoolean(typeName)){
            if(value instanceof String)foreignCondition = propertyName + "="+ Boolean.valueOf(value.toString());
        }else if(DataObjectHelper.isInt(typeName)) {
            if(value instanceof String)foreignCondition = propertyName + "="+Integer.valueOf(value.toString());
        }
        return foreignCondition;
    }
    
    // Doubles single quotes so a value cannot terminate the SQL string literal
    private String escapeSqlLiteral(String value){
        if(value == null)return null;
        return value.replace("'", "''");
    }
    
    /**
     * Returns placeHolder repeated digit times; for example "0" with 3 gives "000". A zero or
     * negative count gives an empty string, and an empty placeholder gives null.
     */
    private String generatePlaceHolder(String placeHolder,int digit){
        String value = null;
        if(!FacesUtils.isEmpty(placeHolder)){
            value = "";
            for(int i=0;i<digit;i++){
                value += placeHolder;
            }
        }
        return value;
    }
    
    /**
     * Sums levelDigit over the ancestors reached by relationId, starting at the direct parent and
     * leaving out dc itself. For example, a grandparent level of 2 and a parent level of 2 give 4.
     * The walk stops at the first ancestor without relationId, or at an id that does not resolve
     * to a DataCell.
     */
    private Integer getRelationParentLevelDigit(MFacesContext context,DataCell dc){
        Integer levelDigit = 0;
        String relationId = dc.getRelationId();
        if(FacesUtils.isEmpty(relationId))return levelDigit;
        // 循环递归查询父结点的LevelDigit和，容错处理
        while(true){
            MUIComponent uic = FacesUtils.findComponentById(context.getViewRoot(), dc.getRelationId());
            if(uic instanceof DataCell){
                levelDigit = levelDigit + ((DataCell)uic).getLevelDigit();
                if(FacesUtils.isEmpty(((DataCell)uic).getRelationId()))return levelDigit;
                dc = (DataCell)uic;
            }else{
                return levelDigit;
            }
        }
    }
    
    /**
     * Resolves a dotted field path through the SDO types of the entity and returns the last type's
     * name. For "a.b" it reads property a, then b on a's type. An unknown segment throws.
     */
    private String getFieldTypeName(String entity,String fieldName){
        Type parentFieldType = com.gallarel.app.api.helper.DataObjectHelper.getDataObjectOfEntity(entity).getType();
        Type type = null;
        String[] properties = fieldName.split("\\.");
        for(String property : properties){
            Property propertyType = parentFieldType.getProperty(property);
            if(propertyType == null)throw new RuntimeException("there is no property :"+property+" of "+ parentFieldType);
            type = propertyType.getType();
            parentFieldType = type;
        }
        return type.getName();
    }
    
    /**
     * Returns the nearest DataGrid ancestor, or null when the cell is not inside one.
     */
    private DataGrid getDataGrid(MFacesContext context,DataCell dc){
        MUIComponent parent = dc.getParent();
        while(true){
            if(parent == null)break;
            if(parent instanceof DataGrid) return (DataGrid)parent;
            parent = parent.getParent();
        }
        return null;
    }
    
    /**
     * Collects cells in every DataRow of the grid whose relationId equals dc's client id. Returns
     * an empty list when the grid id is unset or does not resolve.
     */
    private List getRelationChildrenDataCell(MFacesContext context,DataCell dc){
        List children = new ArrayList();
        DataGrid dataGrid = null;
        if(!FacesUtils.isEmpty(getDataGridId()))dataGrid = (DataGrid)FacesUtils.findComponentById(context.getViewRoot(), getDataGridId());
        if(dataGrid == null)return children;
        String clientId = dc.getClientId(context);
        List rows = dataGrid.getChildren();
        if(rows == null || rows.size() <= 0)return children;
        for(Iterator it1 = rows.iterator(); it1.hasNext();){
            Object obj = it1.next();
            if(obj instanceof DataRow){
                DataRow dw = (DataRow)obj;
                List cells = dw.getChildren();
                if(cells == null || cells.size() <= 0) continue;
                for(Iterator it2 = cells.iterator(); it2.hasNext();){
                    DataCell dc2 = (DataCell)it2.next();
                    if(clientId.equals(dc2.getRelationId())) children.add(dc2);
                }
            }
        }
        return children;
    }
    
    /**
     * Reads the parent cell's value from the current record. Returns null when the cell has no
     * relationId, the id resolves to nothing, or the record lacks the property.
     */
    private String getParentValue(MFacesContext context,DataCell dc){
        String relationId = dc.getRelationId();
        if(!FacesUtils.isEmpty(relationId)){
            DataCell uic = (DataCell)FacesUtils.findComponentById(context.getViewRoot(), relationId);
            if(uic != null) return getPropertyValue(uic.getPropertyName());
        }
        return null;
    }
    
    /**
     * Only keys already present are replaced, so a property absent from the record is never added.
     */
    private void setPropertyValue(String propertyName,Object value){
        if(currentRecord != null && currentRecord.has(propertyName)){
            currentRecord.put(propertyName,value);
            setCurrentRecord(currentRecord);
        }
    }
    private String getPropertyValue(String propertyName){
        // A JSON null in the record is no value; getString would give the text "null".
        if(currentRecord != null && currentRecord.has(propertyName) && !(currentRecord.get(propertyName) instanceof JSONNull)) return currentRecord.getString(propertyName);
        return null;
    }
    
    /**
     * A top cell heads a chain: it links to no parent, and at least one cell links to it. A lone
     * cell with no links is not top.
     */
    @SuppressWarnings("rawtypes")
	public static boolean isTopDataCell(MFacesContext context, DataGrid dataGrid, DataCell dc){
		String relationId = dc.getRelationId();
		if(!FacesUtils.isEmpty(relationId))return false;
		boolean hasChildren = hasRelationChildrenDataCell(context,dataGrid,dc);
		if(hasChildren)return true;
		return false;
	}
	
    @SuppressWarnings("rawtypes")
	public static boolean hasRelationChildrenDataCell(MFacesContext context, DataGrid dataGrid, DataCell dc){
		List rows = dataGrid.getChildren();
		String clientId = dc.getClientId(context);
		if(rows == null || rows.size() <= 0)return false;
		for(Iterator it1 = rows.iterator(); it1.hasNext();){
			MUIComponent mui = (MUIComponent)it1.next();
			if(mui instanceof DataRow){
				List cells = mui.getChildren();
				if(cells == null || cells.size() <= 0) continue;
				for(Iterator it2 = cells.iterator(); it2.hasNext();){
					MUIComponent mui2 = (MUIComponent)it2.next();
					if(mui2 instanceof DataCell && clientId.equals(((DataCell)mui2).getRelationId())) return true;
				}
			}
		}
		return false;
	}
	
	public JSONObject getCurrentRecord() {
		return currentRecord;
	}


	public void setCurrentRecord(JSONObject currentRecord) {
		this.currentRecord = currentRecord;
	}


	public boolean isInit() {
		return isInit;
	}


	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}


	public String getDataGridId() {
		return dataGridId;
	}


	public void setDataGridId(String dataGridId) {
		this.dataGridId = dataGridId;
	}

	public Integer getRowIndex() {
		return rowIndex;
	}


	public void setRowIndex(Integer rowIndex) {
		this.rowIndex = rowIndex;
	}
}
