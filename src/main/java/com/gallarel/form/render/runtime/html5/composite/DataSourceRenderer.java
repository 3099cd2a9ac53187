/*
 * Serves a data source's records as JSON on Ajax refreshes. encodeBegin first insists on a
 * non-blank entity. It then writes the data only for an Ajax request that refreshes this
 * component, and a full page request gets no output.
 */
package com.gallarel.form.render.runtime.html5.composite;

import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.hidden.DataSource;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataSourceRenderer extends BaseRenderer {
	
	private Log log = LogFactory.getLog("uicomponent_composite_queryform");

	public void encodeBegin(MFacesContext context,MUIComponent component) throws IOException {
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,component);
		if(!rendered){
			return;
		}
		DataSource dataSource = (DataSource) component;
		String entity = dataSource.getEntity();
		// A missing or blank entity is a configuration error: it is logged at error level, and
		// rendering aborts with a RuntimeException naming the client id.
		if (entity == null || entity.trim().length() == 0) {
			if (log.isErrorEnabled()) {
				log.error("entity is must set of MatrixDataSource:"
						+ dataSource.getClientId(context) + "!");
			}
			throw new RuntimeException(
					"entity is must set of MatrixDataSource:"
							+ dataSource.getClientId(context) + "!");
		}

		String clientId = dataSource.getId();
		RenderKitUtils.getMatrixComponentID(clientId);
        MResponseWriter writer = context.getResponseWriter();
        boolean isAjax = AjaxUtils.isAjaxRequest(context);
        
        if(isAjax){
        	//判断当前组件是否被刷新
        	if(!RenderKitUtils.isRefreshCurrentComponent(context,component)){
    			return;
    		}
        	String data = "";
        	String testData = dataSource.getTestData();
        	// Non-blank test data takes precedence over the grid JSON. Either string is inserted
        	// unquoted, so it must already be valid JSON; [1,2] gives {"value": [1,2]}.
        	if(testData != null && testData.trim().length()>0){
        		data = testData;
        	}else{
        		data = dataSource.getDataJsonForGrid(context);
        	}
			writer.write("{\"value\": "+data+"}");
        }
		
		
	}
}
