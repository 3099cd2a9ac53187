/*
 * Builds the designer's script for a data view. encodeBegin turns the component's attributes into
 * an isc.MDDataView.create({...}) call. The field list comes from DataGridRenderHelper, and
 * getDataViewData supplies five sample records. An isc.MH.addComponent call then places the view
 * at its visible parent and index, and the whole string goes to the response writer in one write.
 * decode is empty, so nothing is read back from a request.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataProvider;
import com.gallarel.form.model.component.composite.DataView;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 从构造树面板，拖动空间到中心设计区域的动态数据查看器的相关节点
 * 生成动态数据查看器的Render类
 *
 */
public class DataViewRenderer extends BaseRenderer {
	/**
	 * Logger in the "PageView" category; in this class it only traces the start of encodeBegin
	 * when debug is on.
	 */
	private static Log logger = LogFactory.getLog("PageView");
	
	/**
     * 初始化html等标签的编写内容
     */
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		if(logger.isDebugEnabled())
			logger.debug("begin call DataViewRenderer's method[encodeBegin]");
		
		DataView dataView = (DataView) component;
		MResponseWriter writer = context.getResponseWriter();
		
		String clientId = dataView.getClientId(context);
		// gridID names the JavaScript object, while clientId fills id and name; addComponent
		// reuses gridID, so both calls must refer to the same variable.
		String gridID = RenderKitUtils.getMatrixComponentID(clientId);

		DataProvider dataProvider = null;
		
		StringBuffer componentJS = new StringBuffer();
		
		// The returned fields text is inserted unquoted, so it must already be a JavaScript
		// expression.
		String fields = DataGridRenderHelper.buildJsonField(context, dataView, dataProvider);
		
		componentJS.append("isc.MDDataView.create({");
		
		componentJS.append("ID:\"" + gridID + "\"");
		
		componentJS.append(",id:\"" + clientId + "\"");
		componentJS.append(",name:\"" + clientId + "\"");
		
		componentJS.append(",componentType:'" + component.getTagName() + "'");
		componentJS.append(",isMDComponent:true");
		componentJS.append(",fields:"+fields );
		
		componentJS.append(",position:\"relative\"");
		
		// An empty width or height falls back to '100%', so the view fills its parent.
		String width = RenderKitUtils.getComponentSizeValue(component,"width");
		String height = RenderKitUtils.getComponentSizeValue(component,"height");
		if(!FacesUtils.isEmpty(width)){
			componentJS.append(",width:"+width);
		}else {
			componentJS.append(",width:'100%'");
		}
		if(!FacesUtils.isEmpty(height)){
			componentJS.append(",height:"+height);
		}else {
			componentJS.append(",height:'100%'");
		}
		
		// Tile sizes are written only when the helper returns a value; a null leaves the key out.
		String tileWidth = RenderKitUtils.getComponentNumberValue(dataView,"tileWidth");
		if(tileWidth != null)
			componentJS.append(",tileWidth:"+tileWidth);
		
		String tileHeight = RenderKitUtils.getComponentNumberValue(dataView,"tileHeight");
		if(tileHeight != null)
			componentJS.append(",tileHeight:"+tileHeight);
		
		// Only an explicit false turns auto fetch off; null and true both write
		// autoFetchData:true.
		Boolean autoFetchData = dataView.getAutoFetchData();
		if (autoFetchData!=null && autoFetchData==false) {
			componentJS.append(",autoFetchData:false");
		}//根据查询加载
		else
			componentJS.append(",autoFetchData:true");
		
		// An empty selection type becomes "single".
		String selectionType = dataView.getSelectionType();
		if(!FacesUtils.isEmpty(selectionType))
			componentJS.append(",selectionType:\"" + selectionType + "\"");
		else
			componentJS.append(",selectionType:\"single\"");
		
		// sortInClient and showAllRecords are written only when true; null or false leaves the key
		// out.
		Boolean sortInClient = dataView.getSortInClient();				//客户端排序
		if(sortInClient != null && sortInClient)
			componentJS.append(",sortInClient:"+sortInClient);
		
		Boolean showAllRecords = dataView.getShowAllRecords();
		if(showAllRecords != null && showAllRecords)
			componentJS.append(",showAllRecords:true");
		
		// handle extAttribute extJSString
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(dataView);
		// The extension text is appended directly after the previous property, so it needs its own
		// leading comma to keep the object valid.
		if(!FacesUtils.isEmpty(extAttribute))	
			componentJS.append(extAttribute);
		// The sample records are the last property before the object literal is closed.
		componentJS.append(",data:"+getDataViewData(context, dataView) );
		componentJS.append("});");

		// The parent and index are looked up among visible design-time components; addComponent
		// follows create so gridID already names an existing object.
		String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context,component);
		int index = RenderKitUtils.getVisibledIndexForDesigntime(context,component);
		
		//append the DataView to current layout
		componentJS.append("isc.MH.addComponent(" + parentID + "," + gridID + "," + index + ");");
		
		writer.write(componentJS.toString());
        
	}
	
	//假数据显示结构页面设计样式
	private String getDataViewData(MFacesContext context, DataView dataView){
		
		// Builds a JavaScript array of sample records for the design view. For example, cells
		// "name" (title resolving to "Name") and "photo" (the tile property) give five copies of
		// {name:"Name",photo:"demo.jpg"}.
		StringBuffer dataSB = new StringBuffer();
		
		// The number of sample rows is fixed at five.
		int datasize = 5;
		dataSB.append("[");
		
		List<DataCell> allDataCell = DataGridRenderHelper.getAllDataCellOfDataGrid(dataView);
		// With no data cells the result is just "[]".
		if(allDataCell != null && allDataCell.size() > 0){
			for(int i=0; i<datasize; i++){
				if(i != 0)
					dataSB.append(",");
				dataSB.append("{");
				int j=0;
				
				for(DataCell dc : allDataCell){
					boolean isProperty = dc.isProperty();
					String propertyName = dc.getPropertyName();
					// Cells that are not properties, or that have no property name, add nothing to
					// a row.
					if(isProperty && propertyName != null){	
					  // j counts the property cells written, so a comma goes only between them.
					  if(j != 0)
						dataSB.append(",");
					  j++;
					  // The tile property gets the placeholder image name "demo.jpg" instead of a
					  // title.
					  if(propertyName.equals(dataView.getTileProperty())){
						dataSB.append(propertyName + ":\"" + "demo.jpg" + "\"");
					  }else{
					    String title = dc.getTitle();
					    // The title is resolved through Messages; if that gives an empty value,
					    // the property name is used. The result is then passed through
					    // convertSpecialCharacter before quoting.
					    title = Messages.getResourceString(title);
						if(FacesUtils.isEmpty(title))
							title = propertyName;
						dataSB.append(propertyName + ":\"" + RenderKitUtils.convertSpecialCharacter(title) + "\"");
					  }
					}
				}
				dataSB.append("}");
				
			}
		}
		
		dataSB.append("]");
		
		return dataSB.toString();
	}
	
	
	/**
	 * Empty, so this renderer reads no values from a request.
	 */
	public void decode(MFacesContext context, MUIComponent component){
	}
  
}
