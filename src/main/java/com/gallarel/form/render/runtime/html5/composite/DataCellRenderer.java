/*
 * During an AJAX refresh of a grid, this renders cascading select cells: when the request names
 * this cell as the main cell, it parses the edited row from request parameters as JSON and emits
 * client script that reloads option maps and resets values of the cells depending on it.
 * encodeBegin stores the record, init flag, grid client id and row index in instance fields, and
 * every helper reads them from there instead of taking arguments, so those fields must be set
 * first. renderRelationSelectValueMap walks the chain of cells whose relationId points at a
 * parent, builds a query condition for each from the parent's value, stores it on the cell,
 * fetches its select items and appends setEditorValueMap/setEditValue calls to one buffer.
 */
package com.gallarel.form.render.runtime.html5.composite;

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

public class DataCellRenderer  extends BaseRenderer {
	private static Log logger = LogFactory
            .getLog("PageView");
	//当前记录
	private JSONObject currentRecord = null;
	/**
	 * True only when the client sends exactly "true" as the init flag; then the main cell is
	 * rendered as root and values already chosen are kept, otherwise each dependent's value is
	 * cleared.
	 */
	private boolean isInit;
	/**
	 * Client id of the enclosing grid; it prefixes every request parameter name read here and is
	 * used to find the grid again when collecting dependent cells.
	 */
	private String dataGridId=null;
	/**
	 * Row of the edited record, echoed into every setEditValue call; if the parameter is missing
	 * it stays null and is appended as the text null.
	 */
	private Integer rowIndex=null;
	/**
	 * Writes nothing unless the cell is rendered, the request is AJAX, refresh is allowed, a grid
	 * encloses the cell and the main-id parameter equals this cell's client id. Example: for grid
	 * id g1 the parameters read are g1_datacell_relation_select_main_id,
	 * g1_datacell_relation_record_value, g1_datacell_relation_initflag and
	 * g1_datacell_relation_row_index.
	 */
	public void encodeBegin(MFacesContext context, MUIComponent uic)throws IOException
    {	
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, uic);
        if(!rendered) {
        	return;
        }
		//ajax请求
		if (AjaxUtils.isAjaxRequest(context)) {
			Boolean refreshAuth= RenderKitUtils.isRefreshCurrentComponent(context, uic);
			if (!refreshAuth) {
	            return;
	        }
			Map paramMap=context.getExternalContext().getRequestParameterMap();
			DataCell dataCell=(DataCell)uic;
			DataGrid dataGrid=this.getDataGrid(context, dataCell);
			if(dataGrid==null)return;
			//datagrid组件id
			this.setDataGridId(dataGrid.getClientId(context));
			String mainCellId=(String)paramMap.get(this.dataGridId+"_datacell_relation_select_main_id");
			if(!FacesUtils.isEmpty(mainCellId)){
				String clientId=dataCell.getClientId(context);
				if(clientId.equals(mainCellId)){
					if(logger.isDebugEnabled()){
						logger.debug("begin DataCell relation select encodeBegin");
					}
					//当前记录
					String recordValue=(String)paramMap.get(this.dataGridId+"_datacell_relation_record_value");
					if(!FacesUtils.isEmpty(recordValue)){
						this.setCurrentRecord(JSONObject.fromObject(recordValue));
					}
					// Without a record no parent value can be read, so no script is produced.
					if(this.currentRecord==null){
						return;
					}
					//是否初始化
					String initFlag=(String)paramMap.get(this.dataGridId+"_datacell_relation_initflag");
					this.setInit("true".equals(initFlag)? true:false);
					String rowIndexStr=(String)paramMap.get(this.dataGridId+"_datacell_relation_row_index");
					if(!FacesUtils.isEmpty(rowIndexStr)){
						// A non-numeric index makes parseInt throw NumberFormatException.
						this.setRowIndex(Integer.parseInt(rowIndexStr));
					}
					StringBuffer vm=new StringBuffer();
					// On init the main cell is the root: its own options are refreshed and its
					// value kept, with its dependents handled by recursion; when it has no value
					// its edit value is cleared first. Otherwise the main cell's value changed, so
					// only its direct dependents (and, recursively, theirs) are refreshed.
					if(this.isInit()){
						String topValue=this.getPropertyValue(dataCell.getPropertyName());
						//当前的datacell的值为空地时候
						if(FacesUtils.isEmpty(topValue)){
							vm.append(RenderKitUtils.getMatrixComponentID(this.getDataGridId())).append(".").append("setEditValue(").append(this.getRowIndex()).append(",'").append(dataCell.getPropertyName()).append("',null);");
						}
						this.renderRelationSelectValueMap(context, dataCell, vm,true);
					}else{
						List<DataCell> childs=this.getRelationChildrenDataCell(context, dataCell);
						if(childs!=null && childs.size()>0){
							for(DataCell dc:childs){
								this.renderRelationSelectValueMap(context, dc, vm,false);
							}
						}
					}
					// The AJAX envelope is written only when at least one call was appended.
					if(vm.length()>0){
						MResponseWriter writer = context.getResponseWriter();
						this.writeAjaxStart(writer);
						writer.write(vm.toString());
						this.writeAjaxEnd(writer);
					}
				}
			}
		}
	}
	
	/**
	 * Appends script for one cell, then recurses depth first into cells whose relationId equals
	 * its client id. Because parent values come from currentRecord, a parent nulled earlier in the
	 * same walk makes each descendant take the empty-parent branch and be emptied too.
	 */
	private void renderRelationSelectValueMap(MFacesContext context,DataCell dc,StringBuffer vm,boolean isRoot){
		String dataGridID=RenderKitUtils.getMatrixComponentID(this.getDataGridId());
		String parentValue=getParentValue(context,dc);
		// The condition is placed on the cell before its items are fetched below; every cell
		// passed here, the root included, needs a relationProperty or an exception ends the
		// render.
		setDataCellRelationCondition(context,dc,parentValue);
		//非顶级，父级值为空时候，设置下拉框为空
		boolean isTopDataCell=isTopDataCell(context, this.getDataGrid(context, dc), dc);
		boolean isRenderValueMap=true;
		if(!isTopDataCell && FacesUtils.isEmpty(parentValue)){
			this.setPropertyValue(dc.getPropertyName(), null);
			vm.append(dataGridID).append(".").append("setEditorValueMap(").append("'").append(dc.getPropertyName()).append("',{});");
			//重新设置值
			vm.append(dataGridID).append(".").append("setEditValue(").append(this.getRowIndex()).append(",'").append(dc.getPropertyName()).append("',null);");
			//不需要在渲染valueMap了
			isRenderValueMap=false;
		}
		if(isRenderValueMap){
			List<MSelectItem> kids=RenderKitUtils.getSelectItems(context, dc,CommonDBServiceProxy.getInstance());
			// With no items the map call carries only the property name, and the value is cleared
			// in both the script and the record.
			if(kids==null || kids.size()==0){
				this.setPropertyValue(dc.getPropertyName(), null);
				vm.append(dataGridID).append(".").append("setEditorValueMap(").append("'").append(dc.getPropertyName()).append("'").append(");");
				vm.append(dataGridID).append(".").append("setEditValue(").append(this.getRowIndex()).append(",'").append(dc.getPropertyName()).append("',null);");
			}else{
				String valueMap=RenderKitUtils.convertItemsToValueMap(kids);
				vm.append(dataGridID).append(".").append("setEditorValueMap(").append("'").append(dc.getPropertyName()).append("',").append(valueMap).append(");");
				//非初始化值
				if(!this.isInit() && !isRoot){
					vm.append(dataGridID).append(".").append("setEditValue(").append(this.getRowIndex()).append(",'").append(dc.getPropertyName()).append("',null);");
					this.setPropertyValue(dc.getPropertyName(), null);
				}
			}
		}
		List<DataCell> childs=this.getRelationChildrenDataCell(context, dc);
		if(childs!=null && childs.size()>0){
			for(DataCell child:childs){
				this.renderRelationSelectValueMap(context, child, vm,false);
			}
		}
	}
	
	/**
	 * The old condition is cleared first so a failure or null result never leaves a stale one on
	 * the cell.
	 */
	private void setDataCellRelationCondition(MFacesContext context,DataCell dc,String parentValue){
		//清空之前的条件
		dc.setRelationCondition(null);
		String relationProperty=dc.getRelationProperty();
		if(!FacesUtils.isEmpty(relationProperty)){
			dc.setRelationCondition(this.generateRelationCondition(context, dc, parentValue));
		}else{
			throw new IllegalArgumentException(MessageUtils2.getExceptionMessageString("relationProperty is required when DataCell[" + dc.getPropertyName()+"] is relation", new Object[]{"context"}));
		}
	}
	
	/**
	 * Property relation, the default when relationType is empty, builds an equality on
	 * relationProperty typed from each SelectItems child's entity, the last such child winning;
	 * similar and unsimilar relations derive a prefix/length condition from code digits; an
	 * unknown type yields null.
	 */
	private String generateRelationCondition(MFacesContext context,DataCell dc,String parentValue){
		String condition=null;
		String relationType=dc.getRelationType();
		String relationProperty=dc.getRelationProperty();
		//默认属性关联
		if(FacesUtils.isEmpty(relationType) || DataCell.RELATION_TYPE_PROPERTY.equals(relationType)){
			for(MUIComponent kid : dc.getChildren()){
				if(kid instanceof SelectItems){
					SelectItems matrixSelects=(SelectItems)kid;
					String typeName=this.getFieldTypeName(matrixSelects.getEntity(),relationProperty);
					//属性关联
					condition=this.generateCondition(relationProperty,typeName, parentValue);
				}
			}
		}else if(DataCell.RELATION_TYPE_SIMILAR.equals(relationType)){//同级关联
			condition=this.generateSimilarCondition(context,dc, parentValue);
		}else if(DataCell.RELATION_TYPE_UNSIMILAR.equals(relationType)){//非同级关联
			condition=this.generateUnSimilarCondition(context, dc, parentValue);
		}
		return condition;
	}
	
	/**
	 * 同级
	 */
	private String generateSimilarCondition(MFacesContext context,DataCell dc, String parentValue){
		String condition=null;
		
		String relationProperty=dc.getRelationProperty();
		Integer digit=dc.getDigit();
		Integer levelDigit=dc.getLevelDigit();
		if(digit !=null && digit.intValue()>0){
			if(levelDigit !=null && levelDigit.intValue()>0){
				if(levelDigit.intValue()>digit.intValue()){
					throw new RuntimeException(MessageUtils2.getExceptionMessageString("levelDigit must be less than digit when relationType is " + DataCell.RELATION_TYPE_SIMILAR+" of DataCell[" + dc.getPropertyName()+"]", new Object[]{"context"}));
				}
				String placeHolder=dc.getPlaceHolder();
				if(!FacesUtils.isEmpty(parentValue)){
					int parentLevelDigit=this.getRelationParentLevelDigit(context, dc);
					// Throws StringIndexOutOfBoundsException when the parent value is shorter than
					// the summed ancestor digits.
					String valuePrefix=parentValue.substring(0,parentLevelDigit);
					condition=" " + relationProperty + " LIKE '" + this.escapeSqlValue(valuePrefix) + "%'"
							+ " AND LENGTH(" + relationProperty + ")=" + digit;
					//排除当前值
					condition=new StringBuilder(condition).append(" AND ").append(relationProperty).append("<>'").append(this.escapeSqlValue(parentValue)).append("'").toString();
					//如果设置了填充
					if(!FacesUtils.isEmpty(placeHolder)){
						String placeValue=this.generatePlaceHolder(placeHolder, digit.intValue()-(levelDigit.intValue()+parentLevelDigit));
						if(!FacesUtils.isEmpty(placeValue)){
							condition=new StringBuilder(condition).append(" AND ").append(relationProperty).append(" LIKE '%").append(placeValue).append("'").toString();
						}
					}
				}else{
					if(FacesUtils.isEmpty(placeHolder)){
						throw new RuntimeException(MessageUtils2.getExceptionMessageString("placeHolder is required when relationType is " + DataCell.RELATION_TYPE_SIMILAR+" and current component "+" of DataCell[" + dc.getPropertyName()+"]", new Object[]{"context"}));
						
					}
					//顶级，需要填充同级位数
					String placeValue=this.generatePlaceHolder(placeHolder, digit.intValue()-levelDigit.intValue());
					if(!FacesUtils.isEmpty(placeValue)){
						condition=" " + relationProperty + " LIKE '%" + placeValue + "'"
								+ " AND LENGTH(" + relationProperty + ")=" + digit;
					}else{
						condition=" LENGTH(" + relationProperty + ")=" + digit;
					}
				}
			}else{
				throw new RuntimeException(MessageUtils2.getExceptionMessageString("levelDigit is required when relationType is " + DataCell.RELATION_TYPE_SIMILAR+" of DataCell[" + dc.getPropertyName()+"]", new Object[]{"context"}));
			}
		}else{
			throw new RuntimeException(MessageUtils2.getExceptionMessageString("digit is required when relationType is " + DataCell.RELATION_TYPE_SIMILAR+" of DataCell[" + dc.getPropertyName()+"]", new Object[]{"context"}));
		}
		return condition;
	}

	/**
	 * 非同级关联
	 */
	private String generateUnSimilarCondition(MFacesContext context,DataCell dc, String parentValue){
		String condition=null;
		String relationProperty=dc.getRelationProperty();
		Integer levelDigit=dc.getLevelDigit();
		if(levelDigit !=null && levelDigit.intValue()>0){
			if(!FacesUtils.isEmpty(parentValue)){
				int parentLevelDigit=this.getRelationParentLevelDigit(context, dc);
				condition=" " + relationProperty + " LIKE '" + this.escapeSqlValue(parentValue) + "%'"
						+ " AND LENGTH(" + relationProperty + ")=" + (parentLevelDigit + levelDigit);
			}else{
				condition=" LENGTH(" + relationProperty + ")=" + levelDigit;
			}
		}else{
			throw new RuntimeException(MessageUtils2.getExceptionMessageString("levelDigit is required when relationType is " + DataCell.RELATION_TYPE_UNSIMILAR+" of DataCell[" + dc.getPropertyName()+"]", new Object[]{"context"}));
		}
		return condition;
	}
	
	/**
	 * String types are quoted with quotes doubled; numeric and boolean types are parsed and
	 * written unquoted. A null value or an unrecognised type yields null; a non-numeric value for
	 * a numeric type throws NumberFormatException, while Boolean.valueOf turns anything but true
	 * into false.
	 */
	private String generateCondition(String propertyName,String typeName,String value){
		String foreignCondition = null;
		if(DataObjectHelper.isType(typeName, new String[]{"string"})){
			foreignCondition = value==null ? null : propertyName + "='"+this.escapeSqlValue(value) + "'";
		}else if(DataObjectHelper.isDouble(typeName)){
			if(value instanceof String){
				foreignCondition = propertyName + "="+Double.valueOf(value.toString());
			}
		}else if(DataObjectHelper.isLong(typeName)){
			if(value instanceof String){
				foreignCondition = propertyName + "="+Long.valueOf(value.toString());
			}
		}else if(DataObjectHelper.isFloat(typeName)){
			if(value instanceof String){
				foreignCondition = propertyName + "="+Float.valueOf(value.toString());
			}
		}else if(DataObjectHelper.isBoolean(typeName)){
			if(value instanceof String){
				foreignCondition = propertyName + "="+Boolean.valueOf(value.toString());
			}
		}else if(DataObjectHelper.isInt(typeName)){
			if(value instanceof String){
				foreignCondition = propertyName + "="+Integer.valueOf(value.toString());
			}
		}
		return foreignCondition;
	}
	
	//单引号转义，防止SQL注入
	private String escapeSqlValue(String value){
		// Example: O'Brien becomes O''Brien.
		return value==null ? null : value.replace("'", "''");
	}
	
	/**
	 * Repeats the whole placeHolder string digit times, so ("0", 3) gives 000; a count of zero or
	 * less gives an empty string, which callers treat as no padding, and an empty placeHolder
	 * gives null.
	 */
	private String generatePlaceHolder(String placeHolder,int digit){
		String value=null;
		if(!FacesUtils.isEmpty(placeHolder)){
			value="";
			for(int i=0;i<digit;i++){
				value += placeHolder;
			}
		}
		return value;
	}
	
	/**
	 * Sums the levelDigit of every ancestor along the relationId chain, excluding the cell's own.
	 * Example: district to city (2) to province (2, no relationId) returns 4. The walk stops at a
	 * cell without relationId or when the id resolves to something that is not a DataCell.
	 */
	private Integer getRelationParentLevelDigit(MFacesContext context,DataCell dc){
		Integer levelDigit=0;
		//需要递归算出父级位数
		String relationId=dc.getRelationId();
		if(!FacesUtils.isEmpty(relationId)){
			do{
				MUIComponent relationComponent=FacesUtils.findComponentById(context.getViewRoot(), dc.getRelationId());
				if(relationComponent instanceof DataCell){
					levelDigit+=((DataCell)relationComponent).getLevelDigit();
					if(FacesUtils.isEmpty(((DataCell)relationComponent).getRelationId())){
						break;
					}else{
						dc=(DataCell)relationComponent;
					}
				}else{
					break;
				}
			}while(true);
		}
		return levelDigit;
	}
	

	/**
	 * Resolves a dotted path through the entity's SDO types, so a.b yields the type of b inside
	 * the type of a; an unknown segment throws RuntimeException.
	 */
	private String getFieldTypeName(String entity, String property) {
		Type type = com.gallarel.app.api.helper.DataObjectHelper.getDataObjectOfEntity(entity).getType();
		String[] properties = property.split("[\\.]");
		for (String p : properties) {
			Property propertyType = type.getProperty(p);
			if (propertyType == null) {
				throw new RuntimeException("there is no property :" + p + " of " + type);
			}
			type = propertyType.getType();
		}
		return type.getName();
	}
	
	/**
	 * Returns the nearest DataGrid ancestor, or null when the cell is not inside one.
	 */
	private DataGrid getDataGrid(MFacesContext context,DataCell dc){
		DataGrid dataGrid=null;
		MUIComponent parent= dc.getParent();
		while(parent!=null){
			if(parent instanceof DataGrid){
				dataGrid=(DataGrid)parent;
				break;
			}else{
				parent=parent.getParent();
			}
		}
		return dataGrid;
	}
	
	/**
	 * 取得relationid指向当前组件的 DataCell
	 */
	private List<DataCell> getRelationChildrenDataCell(MFacesContext context,DataCell dc){
		List<DataCell> children= new ArrayList<DataCell>();
		//首先取得dataGrid
		DataGrid dataGrid=null;
		if(!FacesUtils.isEmpty(this.getDataGridId())){
			// Relies on dataGridId set in encodeBegin; while it is unset the list is empty.
			dataGrid=(DataGrid)FacesUtils.findComponentById(context.getViewRoot(), this.getDataGridId());
		}
		if(dataGrid==null){
			return children;
		}
		String clientId=dc.getClientId(context);
		List kids=dataGrid.getChildren();
		if(kids!=null && kids.size()>0){
			Iterator it=kids.iterator();
			while(it.hasNext()){
				Object obj=it.next();
				if(obj instanceof DataRow){
					DataRow dataRow=(DataRow)obj;
					List cells=dataRow.getChildren();
					if(cells!=null && cells.size()>0){
						Iterator cellit=cells.iterator();
						while(cellit.hasNext()){
							// Every child of a DataRow is cast to DataCell here, unlike the check
							// in hasRelationChildrenDataCell.
							DataCell cell=(DataCell)cellit.next();
							if(clientId.equals(cell.getRelationId())){
								children.add(cell);
							}
						}
					}
				}
			}
		}
		return children;
	}
	
	/**
	 * Null when the cell has no relationId, the parent is not found, or the record lacks the
	 * parent's property or holds JSON null for it.
	 */
	private String getParentValue(MFacesContext context, DataCell dc){
		String relationId=dc.getRelationId();
		if(!FacesUtils.isEmpty(relationId)){
			DataCell uic=(DataCell)FacesUtils.findComponentById(context.getViewRoot(), dc.getRelationId());
			if(uic!=null){
				return this.getPropertyValue(uic.getPropertyName());
			}
		}
		return null;
	}
	
	/**
	 * Only keys already in the record are overwritten, so a cell whose property is absent never
	 * gains one.
	 */
	private void setPropertyValue(String propertyName,Object value){
		if(this.currentRecord!=null && this.currentRecord.has(propertyName)){
			this.currentRecord.put(propertyName, value);
			this.setCurrentRecord(this.currentRecord);
		}
	}
	
	/**
	 * JSON null maps to Java null so callers' emptiness checks treat it like a missing value.
	 */
	private String getPropertyValue(String propertyName){
		if(this.currentRecord!=null && this.currentRecord.has(propertyName)){
			if(this.currentRecord.get(propertyName) instanceof JSONNull){
				return null;
			}
			return this.currentRecord.getString(propertyName);
		}
		return null;
	}
	
	
	/**
	 * Top means no relationId and at least one dependent; a cell with neither is not top.
	 */
	public static boolean isTopDataCell(MFacesContext context,DataGrid dataGrid,DataCell dc){
		String relationId=dc.getRelationId();
		if(!FacesUtils.isEmpty(relationId)){
			return false;
		}
		//查看其子级关系
		boolean hasChildren=hasRelationChildrenDataCell(context, dataGrid, dc);
		if(hasChildren){
			return true;
		}
		return false;
	}
	
	/**
	 * Same scan as getRelationChildrenDataCell but on a given grid, skipping children that are not
	 * DataCells and stopping at the first match.
	 */
	public static boolean hasRelationChildrenDataCell(MFacesContext context,DataGrid dataGrid,DataCell dc){
		List kids=dataGrid.getChildren();
		String clientId=dc.getClientId(context);
		if(kids!=null && kids.size()>0){
			Iterator it=kids.iterator();
			while(it.hasNext()){
				Object obj=it.next();
				if(obj instanceof DataRow){
					DataRow dataRow=(DataRow)obj;
					List cells=dataRow.getChildren();
					if(cells!=null && cells.size()>0){
						Iterator cellit=cells.iterator();
						while(cellit.hasNext()){
							Object tempCell=cellit.next();
							if(tempCell instanceof DataCell){
								DataCell temp=(DataCell)tempCell;
								if(clientId.equals(temp.getRelationId())){
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the record as changed by setPropertyValue during the walk.
	 */
	public JSONObject getCurrentRecord() {
		return this.currentRecord;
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
