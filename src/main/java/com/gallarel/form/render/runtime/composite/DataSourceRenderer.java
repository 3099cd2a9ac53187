/*
 * Renders a data-source component as client script. On a normal request it writes a script that
 * creates a client-side MatrixDataSource with its ID, name and optional field definitions. On an
 * Ajax request aimed at this component, it writes a script that passes data to the owning grid
 * instead. Rendering stops early when the component is not to be rendered, and a missing entity
 * aborts rendering with an exception.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.form.core.util.FacesUtils;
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

    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
        if (!rendered) {
            return;
        }
        DataSource dataSource = (DataSource) component;
        String entity = dataSource.getEntity();
        // A blank or whitespace-only entity is rejected before anything is written, so no partial
        // script reaches the response.
        if (entity == null || entity.trim().length() == 0) {
            if (log.isErrorEnabled()) {
                log.error("entity is must set of MatrixDataSource:"
                          + dataSource.getClientId(context) + "!");
            }
            throw new RuntimeException("entity is must set of MatrixDataSource:"
                                       + dataSource.getClientId(context) + "!");
        }

        // The component's own id, not its client id, names the script object and builds the
        // request parameter keys.
        String clientId = dataSource.getId();
        String dataSourceID = RenderKitUtils.getMatrixComponentID(clientId);

        MResponseWriter writer = context.getResponseWriter();

        if (AjaxUtils.isAjaxRequest(context)) { // 处理ajax请求
            if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
                return;
            }

            RenderKitUtils.writeAjaxStart(writer);
            // Owner parameters are keyed by the id; for example, id "ds1" reads
            // "mdatasource_ds1_owner" and "mdatasource_ds1_owner_type".
            String ownerId = context.getExternalContext().getRequestParameterMap()
                .get("mdatasource_" + clientId + "_owner");
            String ownerType =  context.getExternalContext().getRequestParameterMap()
            .get("mdatasource_" + clientId + "_owner_type");
            
            if (!FacesUtils.isEmpty(ownerId)) {
                
                
                String data = "";
                String testData = dataSource.getTestData();//客户端测试数据
                // Non-blank test data takes priority over the grid data fetched from the
                // component, and is written as-is.
                if(testData != null && testData.trim().length() > 0){
                	data = testData;
                }else{
                	data = dataSource.getDataJsonForGrid(context);
                }
                // Only an owner type of "grid", in any letter case, produces output; any other
                // type leaves the Ajax block empty.
                if ("grid".equalsIgnoreCase(ownerType)) {
                	writer.write(RenderKitUtils.getMatrixComponentID(ownerId)+".setData(" + data + ");");
				}
            }

            // The end marker is written even when no owner was given, so it always pairs with the
            // start marker.
            RenderKitUtils.writeAjaxEnd(writer);

            return;
        } else {
            writer.write("<script>");
            StringBuffer dataSourceSB = new StringBuffer();
            dataSourceSB.append("isc.MatrixDataSource.create({");
            dataSourceSB.append("ID:\"" + dataSourceID + "\"");
            dataSourceSB.append(",name:\"" + clientId + "\"");
            String fields = dataSource.getDataFields();
            if (!FacesUtils.isEmpty(fields)) {
                // The fields string is inserted raw as the fields2 value, so it must already be a
                // valid script literal.
                dataSourceSB.append(",fields2:" + fields);
            }
            dataSourceSB.append("});");
            writer.write(dataSourceSB.toString());
            writer.write("</script>");
        }

    }

}
