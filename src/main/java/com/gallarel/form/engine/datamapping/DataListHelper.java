/*
 * Serves asynchronous requests from a form's repeating sections and answers with rendered row
 * markup and script, packed into JavaScript object-literal text. The public operations read
 * request parameters and locate the target DataList in the form model's view tree, either directly
 * or as the child with the same id plus D inside an EditList. Except for deletion, they bind one
 * row at a time to the list's row and row-index variables, render its children into temporary HTML
 * and JS writers started on the faces context, and read and close those writers before packing the
 * output. selectDataMappingOperate also recalculates grid formula fields on the incoming rows
 * through getCaculateResult, and numbers those rows after the highest index that getMaxForm2Str
 * finds; deletion instead walks the component tree with outDelJS to build script that lifts
 * validation. Rendered HTML passes through jsonString so its embedded double quotes cannot close
 * the string it is placed in.
 */
package com.gallarel.form.engine.datamapping;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.custom.formula.model.FormulaItems;
import com.gallarel.form.admin.custom.formula.model.FormulaModel;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.basic.RichText;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.render.runtime.composite.DataListRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.render.util.SdoJsonConverter;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlSandbox;
import org.apache.commons.lang.ArrayUtils;

/**
 * Holds no fields, so each call works only from the current faces context, its request and
 * response, and services looked up on demand.
 */
public class DataListHelper implements IDataListHelper{


    /**
     * Answers a select-data-mapping request for a grid: gets the rows to insert, recomputes the
     * grid's formula fields on them, renders each row as an HTML/JS fragment numbered after the
     * highest known row index, and writes maxIndex, firstObj and arr to the response.
     */
    @Override
    public void selectDataMappingOperate() {
        HttpServletRequest request = (HttpServletRequest) MFacesContext.getCurrentInstance().getExternalContext().getRequest();
        HttpServletResponse response = (HttpServletResponse) MFacesContext.getCurrentInstance().getExternalContext().getResponse();
        MFacesContext context = MFacesContext.getCurrentInstance();
        FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
      
        SelectDataMapping selectDataMapping=new SelectDataMapping();
 
        // Only the exact string "true" marks a sub-trigger; when set, row 0 of curList is left out
        // of the formula recalculation below but is still rendered.
        String isSubTriggerStr=request.getParameter("isSubTrigger");
        boolean isSubTrigger=false;
        if("true".equals(isSubTriggerStr)){
            isSubTrigger=true;
        }
        List curList = new ArrayList();
        String subEntity=request.getParameter("subEntity");
        // The rows rendered later are whatever curList holds after this call; the returned object
        // is sent back separately as firstObj.
        DataObject firstObject = selectDataMapping.getCurSubDataList(isSubTrigger, curList, subEntity);
 
        // With no rows, the response carries at most the first object, and the method returns
        // before any formula or rendering work.
        if (curList == null || curList.size() == 0) {
        	
            if (firstObject != null) {
                    try {
                            if (firstObject != null) {
                                    response.getWriter().write("{'firstObj':\"");
                                    String jsonStr = SdoJsonConverter.convertDataObjectToJsonString(firstObject);
                                    response.getWriter().write(jsonStr);
                                    response.getWriter().write("\"}");
                            }

                    } catch (Exception e) {
                            e.printStackTrace();
                    }
            } else {

                    try {
                            response.setContentType("x-unknown-content-type");
                            response.setCharacterEncoding("GB2312");
                            String s = "{'htmlContent':''}";

                            s = jsonString(s);
                            StringBuffer sb = new StringBuffer();
                            sb.append(s.substring(0, s.length() - 1));
                            sb.append(",'jsContent':''}");
                    } catch (Exception e) {
                            e.printStackTrace();
                    }
            }
            return;
    }

        boolean isEmptyFirst=false; //源填充第一条数据为空
        StringBuffer delJS = new StringBuffer();
        // rowId is read again at the numbering step below; here only its leading character
        // matters.
        String rowsvar = request.getParameter("rowId");
        
		// Applies only to a dotted subEntity such as a.b, whose last segment b names the request
		// attribute bAllListVar or, when that is absent, bRAllListVar.
		if (subEntity != null && subEntity.indexOf(".") > 0) {
			if (rowsvar != null && rowsvar.startsWith("0")) {
				String subEntityName = subEntity
						.substring(subEntity.lastIndexOf(".") + 1);
				String formVar = subEntityName+"AllListVar";
				List oldList = (List) MFormContext.getRequestAttribute(formVar);
				if(oldList == null){
					oldList = (List) MFormContext.getRequestAttribute(subEntityName+"RAllListVar");
				}
				// With exactly one existing row, its uuid, rBizId and cOrder are cleared on that
				// row object itself, which is still held in the request attribute. It is then
				// serialized next to a fresh entity object whose Decimal fields are set to zero.
				if(oldList !=null && oldList.size()==1){
					DataObject firstObj = (DataObject) oldList.get(0);
					if (firstObj.getType().getProperty("uuid") != null) {
						firstObj.set("uuid", null);
					}
					if (firstObj.getType().getProperty("rBizId") != null) {
						firstObj.set("rBizId", null);
					}
					if (firstObj.getType().getProperty("cOrder") != null) {
						firstObj.set("cOrder", null);
					}
					String oldStr = SdoJsonConverter.convertDataObjectToJsonString(firstObj);
					DataObject newObj = DataObjectHelper.getDataObjectOfEntity(subEntity);
					List properties = newObj.getType().getProperties();
					for (Iterator iter = properties.iterator(); iter.hasNext();) {
						Property property = (Property) iter.next();
						if ("Decimal".equals(property.getType().getName())) {
							Double dd = Double.valueOf("0");
							BigDecimal bigD = new BigDecimal(dd);
							newObj.set(property.getName(), bigD);
						}
					}
					String newStr = SdoJsonConverter.convertDataObjectToJsonString(newObj);
					oldStr.equals(newStr);
				}
				
				
				
			}
		}
		
 
        // gridproperty may arrive as a single JSON object; wrapping it in brackets lets
        // JSONArray.fromObject parse both forms, and gridId is always taken from the first
        // element.
        String gridproperty=request.getParameter("gridproperty");
		if (gridproperty != null && gridproperty.trim().startsWith("{")) {
			gridproperty = "[" + gridproperty + "]";
		}

        JSONArray json=JSONArray.fromObject(gridproperty);
        String gridId=(String) json.getJSONObject(0).get("gridId");
        String formId=request.getParameter("formId");
        FormModel subFormModel=null;
 
            try {
            	// If the form model cannot be loaded, the error is printed and subFormModel stays
            	// null, so no formula is applied and rendering still proceeds.
            	subFormModel=MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
            } catch (MFormException e1) {
            	      e1.printStackTrace();
            }

        if(subFormModel!=null){
        // Only formulas with a non-blank else result are used; that text is the expression
        // evaluated for each row.
        List<FormulaItems> formulas=subFormModel.getFormulas();
            for(int i=0;i<formulas.size();i++){
                FormulaItems formula=formulas.get(i);
                String id=formula.getId();
                FormulaModel fmodel=formula.getFormulaModel();
                String result=fmodel.getElseResult();
                if(result==null || result.trim().length()==0){
                    continue;
                }
                // The id is split before the grid filter below, so every formula reaching here
                // needs a dot in its id. The second segment names the row field that receives the
                // result, e.g. id grid1.amount writes to amount.
                String idArr[]=id.split("\\.");
                String variable0=idArr[0];
                String fromId1=idArr[1];
                // The precision cache is rebuilt for each formula, so it saves repeated queries
                // only across the rows of one formula, keyed by field name.
                Map precisionMap=new HashMap();

                //源填充公式 不管第一行数据是否为空 都进行计算操作
                if(id!=null && id.startsWith(gridId+".")){
                    // Only formulas whose id starts with gridId plus a dot touch these rows; row 0
                    // is skipped only for a sub-trigger, otherwise every row in curList is
                    // recalculated.
                    for(int k=0;k<curList.size();k++){
                        if(!isSubTrigger || k!=0){
                            DataObject valueObj=(DataObject) curList.get(k);
                            try{
                            	ExpressionHelper helper = (ExpressionHelper) MFormContext.getService("expressionHelper");
                            	// The helper's string output, built from the formula text and this
                            	// row, is what getCaculateResult evaluates; a blank evaluated
                            	// result leaves the field unchanged.
                            	String result2=helper.getFormulaResult(result,"",valueObj);
                                    
                                Object result2Value=getCaculateResult(result2);
                                
                                
 
                                // The Java class of the target property decides both whether
                                // rounding applies and which conversion is used when writing back.
                                String instanceclass = valueObj.getType().getProperty(fromId1).getType().getInstanceClass().getName();
 
                                //用于计算 四舍五入 功能
                                    Integer precision = (Integer) precisionMap.get(fromId1);
                                    // On a cache miss, the field's precision is read from
                                    // mf_tmpl_entity_property for the entity named by subEntity
                                    // and then stored in precisionMap.
                                    if (precision == null) {
                                        // quotes are doubled so the values stay inside the SQL string literals
                                        String safeEntity = subEntity == null ? null : subEntity.replace("'", "''");
                                        String safeMid = fromId1.replace("'", "''");
                                        StringBuffer sql = new StringBuffer();
                                        sql.append("select M_PRECISION from mf_tmpl_entity_property where ");
                                        sql.append("m_entity_uuid=(select m_uuid from mf_tmpl_entity where m_entity='"+safeEntity+"') and m_mid='"+safeMid+"'");
                                        DataService dataService = (DataService)MFormContext.getService("DataService");
                                        precision = (Integer) dataService.querySqlValue(sql.toString(), null, null);
                                        precisionMap.put(fromId1, precision);
                                    }

                                // Float, Double and BigDecimal fields with a non-blank result are
                                // rounded half-up to that precision and kept as a string, e.g.
                                // 3.14159 at precision 2 becomes "3.14".
                                if(("java.lang.Float".equals(instanceclass)||"java.lang.Double".equals(instanceclass)||"java.math.BigDecimal".equals(instanceclass)) && result2Value!=null && result2Value.toString().trim().length()>0){
                                	  Double f = Double.valueOf(result2Value + "");
									  // BigDecimal.valueOf(double) goes through the double's decimal
									  // string before rounding. For example 2.675 rounds to 2.68 at
									  // precision 2.
									  BigDecimal b = BigDecimal.valueOf(f);
									  result2Value = b .setScale(precision, BigDecimal.ROUND_HALF_UP) + "";
                                }
                                // The result is parsed back into the property's own type, and
                                // other types receive the evaluated value as it is. A parse or set
                                // failure is printed and the loop moves on to the next row,
                                // leaving that field as it was.
                                if(result2Value!=null && result2Value.toString().trim().length()>0){
                                     if("java.lang.Float".equals(instanceclass)){
                                        valueObj.set(fromId1,Float.valueOf(result2Value+""));
                                     }else if("java.lang.Long".equals(instanceclass)){
                                        valueObj.set(fromId1,Long.valueOf(result2Value+""));
                                     }else if("java.lang.Integer".equals(instanceclass)){
                                             valueObj.set(fromId1,Integer.valueOf(result2Value+""));
                                    }else if("java.lang.Double".equals(instanceclass)){
                                    	valueObj.set(fromId1, Double.valueOf(result2Value+""));
                                    }else if("java.math.BigDecimal".equals(instanceclass)){
                                        	valueObj.set(fromId1, BigDecimal.valueOf(Double.valueOf(result2Value+""))); 	
                                    }else{
                                        valueObj.set(fromId1,result2Value);
                                    }
                                }
                            }catch(Exception e){
                                    e.printStackTrace();

                            }

                        }
                    }

                }
            }
        }


        // The literal string "null" from the client counts as absent; when both parameters are
        // "null", max stays 0.
        String rowId = request.getParameter("rowId");
        String delRowId = request.getParameter("delRowId");
        int max = 0;
        if (!("null".equals(rowId)) || !("null".equals(delRowId))) {
            // max is the highest row index already used or deleted, so new rows never take either
            // kind, e.g. rowId "0,1,2" and delRowId "4" give max 4, and the first new row gets 5.
            max = getMaxForm2Str("null".equals(rowId) ? null : rowId, "null".equals(delRowId) ? null : delRowId);
        }
        //选择数据HTML的rowid索引起始值为max+1
        int maxIndex = max + 1;
 
        // Padding with maxIndex placeholders puts curList row i at list position max+1+i, which
        // matches the row index assigned to it during rendering.
        List list = new ArrayList();
        for (int i = 0; i < maxIndex; i++) {
            list.add("");
        }
      
        // Drops the last ten characters of gridId, which must be at least that long; a remainder
        // ending in R addresses its AllListVar list, and any other remainder addresses its
        // EditList.
        String id=gridId.substring(0, gridId.length()-10);
        String repeatSecId=id+"EditList";
        if(id.endsWith("R")){
            repeatSecId=id+"AllListVar";
        }

        // An EditList holds its DataList as the child whose id is the same plus D; a bare DataList
        // is used directly, and anything else leaves dataList null.
        MUIComponent component = FacesUtils.findComponentById(model.getViewRoot(), repeatSecId);
        DataList dataList=null;
        if(component instanceof EditList){
            dataList= (DataList) FacesUtils.findComponentById(component,repeatSecId+"D");
        }else if(component instanceof DataList){
            dataList=(DataList) component;
        }

        if (dataList != null) {
            list.addAll(curList);
            String rowIndexVar = dataList.getRowIndexVar();
            String rowVar = dataList.getRowVar();
            dataList.setValue(list);

            // Content type and encoding are set before getWriter is first called, which the
            // servlet API requires for the encoding to take effect.
            response.setContentType("x-unknown-content-type");// 设置头信息的编码
            response.setCharacterEncoding("GB2312");// 设置写输出的编码
            try {
                List resultList = new ArrayList();
                for (int i = 0; i < curList.size(); i++) {
                    // Fresh temporary HTML and JS writers for each row keep each row's output
                    // separate; they are read and then closed at the end of the iteration.
                    context.startTempWriter();
                    context.startJsWriter();

                    int indexValue = Integer.valueOf((max + 1 + i));
                    // The row index and row object are set as request attributes under the list's
                    // configured variable names before its children are rendered, and
                    // matrix_rowIndexvar records which name holds the index.
                    request.setAttribute(rowIndexVar, indexValue);
                    request.setAttribute("matrix_rowIndexvar", rowIndexVar);
 
                    if(isEmptyFirst==true){
                    	request.setAttribute(rowVar, curList.get(i));
                    }else{
                    	request.setAttribute(rowVar, curList.get(i));
                    }

                    DataListRenderer render = new DataListRenderer();
 
                    DataListRenderer.renderChildren(context, dataList);

                    String htmlContent = context.getTempContent();
                    if (htmlContent != null) {
                        htmlContent = htmlContent.replaceAll("\n", "");
                    }

                    String jsContent = context.getJsContent();

                    if (jsContent != null) {
                        jsContent = jsContent + delJS.toString();
                        // JS is flattened to one line and its single quotes are escaped so it fits
                        // in a single-quoted string. The second replace then collapses an already
                        // escaped quote, so \' in the source stays \' instead of becoming \\'.
                        jsContent = jsContent.replaceAll("[\\t\\n\\r]", "");
                        jsContent = jsContent.replaceAll("'", "\\\\'");
                        jsContent = jsContent.replaceAll("\\\\\\\\'", "\\\\'");
                    }
 
                    context.closeTempWriter();
                    context.closeJsWriter();

                    // jsonString runs only on the htmlContent part; the closing brace is then cut
                    // off and jsContent appended, so its quotes are handled by the escaping above
                    // rather than by jsonString.
                    String s = "{'htmlContent':\""+ htmlContent +"\"}";;
                    s = jsonString(s);
                    StringBuffer sb = new StringBuffer();
                    sb.append(s.substring(0, s.length() - 1));
                    sb.append(",'jsContent':'");
                    sb.append(jsContent);
                    sb.append("'}");
                    resultList.add(sb.toString());
                }
                // The body is a JavaScript object literal with single-quoted keys rather than
                // strict JSON: maxIndex, then an optional firstObj, then arr with one entry per
                // rendered row.
                JSONArray jsonArray = JSONArray.fromObject(resultList);
                response.getWriter().write("{'maxIndex':" + (max + 1) + "");

                if (firstObject != null) {
                    response.getWriter().write(",'firstObj':\"");
                    String jsonStr = SdoJsonConverter.convertDataObjectToJsonString(firstObject);
                    response.getWriter().write(jsonStr);
                    response.getWriter().write("\"");
                }
                response.getWriter().write(",'arr':" + jsonArray + "}");

            } catch (Exception e) {
            	e.printStackTrace();
            }
        } else {

            try {
                response.getWriter().write("{'maxIndex':" + (max + 1) + "");

                if (firstObject != null) {
                    response.getWriter().write(",'firstObj':\"");
                    String jsonStr = SdoJsonConverter.convertDataObjectToJsonString(firstObject);
                    response.getWriter().write(jsonStr);
                    response.getWriter().write("\"");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }



 
    /**
     * Renders one new row of a repeat section, either a fresh entity object for "add" or, for any
     * other value, a row taken from the section's current data, and writes canAdd, canDel,
     * htmlContent and jsContent. repeatSecId must name an EditList or DataList and index must be
     * an integer, otherwise this fails before writing.
     */
    @Override
    public void addRowOperate(String addOrCopy) throws IOException{
        HttpServletRequest request = (HttpServletRequest) MFacesContext.getCurrentInstance().getExternalContext().getRequest();
        HttpServletResponse response = (HttpServletResponse) MFacesContext.getCurrentInstance().getExternalContext().getResponse();
        MFacesContext context = MFacesContext.getCurrentInstance();
        FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
        List<FormVariable> variables=model.getFormVariables();
        String repeatSecId=request.getParameter("repeatSecId");
        String index=request.getParameter("index");
        // The writers opened here capture everything rendered until their content is read after
        // renderChildren below.
        context.startTempWriter();
        context.startJsWriter();

       int copyIndexValue=0;
       // m_currentRows lists the client's row indexes in display order; copyIndexValue becomes the
       // position of index in it, or 0 when absent, e.g. "3,5,8" with index 5 gives 1.
       String currentRows=request.getParameter("m_currentRows");
       if(currentRows!=null){
           String indexIds[] = currentRows.split(",");
           for(int i=0;i<indexIds.length;i++){
              if(index.equals(indexIds[i])) {
                  copyIndexValue=i;
                  break;
              }
           }
       }

        MUIComponent component = FacesUtils.findComponentById(model.getViewRoot(), repeatSecId);
        DataList dataList=null;
        if(component instanceof EditList){
            dataList= (DataList) FacesUtils.findComponentById(component,repeatSecId+"D");
        }else if(component instanceof DataList){
            dataList=(DataList) component;
        }
        String entityName= dataList.getEntityType();
        String subVar="";
        // The first form variable whose entity matches the list's entity type names the
        // request-map entry holding the section's existing rows; when none matches, subVar stays
        // empty.
        for(FormVariable variable:variables){
            if(entityName.equals(variable.getEntity())){
                    subVar=variable.getId();
                    break;
            }
        }
        String rowIndexVar = dataList.getRowIndexVar();
        String rowVar = dataList.getRowVar();
        List list = new ArrayList();
        int indexValue=Integer.valueOf(index);
        DataObject newData=DataObjectHelper.getDataObjectOfEntity(entityName);

        if("add".equals(addOrCopy)){
                newData=DataObjectHelper.getDataObjectOfEntity(entityName);
            }else{
          List list2=(List) context.getExternalContext().getRequestMap().get(subVar);
         if(list2!=null && list2.size()>0) {
             // Positions below 1 are forced to 1, and the row at copyIndexValue-1 is used, e.g.
             // index 3 in "3,5,8" gives 0, then 1, then the first row. That row object itself is
             // modified rather than a clone: its uuid and rBizId are cleared before rendering.
             if(copyIndexValue-1<0 || list2.size()<copyIndexValue-2) {
                 copyIndexValue=1;
             }
                 newData=(DataObject) list2.get(copyIndexValue-1);
            if(newData.getType().getProperty("uuid")!=null){
                newData.set("uuid",null);
            }
            if(newData.getType().getProperty("rBizId")!=null){
                newData.set("rBizId",null);
            }

        }
        }
 
        list.add(newData);

         dataList.setValue(list);
        // The list holds only the new row, but the row index is set to the client's index, so the
        // row is rendered with that number rather than 0.
        request.setAttribute(rowIndexVar, index);
        request.setAttribute("matrix_rowIndexvar", rowIndexVar);
        dataList.setRowIndex(indexValue);
        DataListRenderer render = new DataListRenderer();
    
        List popupSelectDialogs = new ArrayList();
        // Under HTML5, each popup select dialog found in the component gets an id made of the
        // component id followed by its own id, e.g. section sec1 and dialog dlg give sec1dlg.
        render.getPopupSelectDialogs(component, popupSelectDialogs);
        if (RenderKitUtils.isHtml5(context) && popupSelectDialogs != null && popupSelectDialogs.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (Iterator iter = popupSelectDialogs.iterator(); iter.hasNext();) {
                PopupSelectDialog pupupSelectDialog = (PopupSelectDialog) iter.next();
                String dialogId = component.getId() + pupupSelectDialog.getId();
                pupupSelectDialog.setEdListDialogId(dialogId);
            }
        }
 
        DataListRenderer.renderChildren(context, dataList);

        String htmlContent = context.getTempContent();
        if (htmlContent != null) {
            // Rows of lists whose id ends in RAllListVar are wrapped in a div that records the
            // clicked row index in the clickRowIndex form item.
            if(dataList.getId().endsWith("RAllListVar"))
                htmlContent = "<div style='width:100%;height:100%;' onclick=\"Matrix.setFormItemValue('clickRowIndex','"+index+"')\">" + htmlContent + "</div>";
            htmlContent = htmlContent.replaceAll("\n", "");
        }

        String jsContent = context.getJsContent();

        if (jsContent != null) {
            jsContent = jsContent.replaceAll("[\\t\\n\\r]", "");
            jsContent = jsContent.replaceAll("'", "\\\\'");
        }
 
        context.closeTempWriter();
        context.closeJsWriter();
        response.setContentType("x-unknown-content-type");
        response.setCharacterEncoding("GB2312");
        try {
        	// The list id without its last character is the base for the permission ids, e.g. fooD
        	// checks foo_Add and foo_Delete; the getNewRepeatSection parameter set to true grants
        	// both regardless.
        	String dataListId=dataList.getId().substring(0, dataList.getId().trim().length()-1);
            boolean canAdd=RenderKitUtils.isRenderEditListFunction(context,dataListId + "_Add");
            boolean canDel=RenderKitUtils.isRenderEditListFunction(context,dataListId + "_Delete");
 
            String newRepeatSection = MFormContext.getParameter("getNewRepeatSection");
            if("true".equalsIgnoreCase(newRepeatSection)){
                canAdd = true;
                canDel = true;
            }

            // As in selectDataMappingOperate, htmlContent passes through jsonString before
            // jsContent is appended, giving one literal such as
            // {'canAdd':true,'canDel':false,'htmlContent':"...",'jsContent':'...'}.
            String s = "{'canAdd':"+canAdd+",'canDel':"+canDel+",'htmlContent':\""+ htmlContent +"\"}";;
          
            s = jsonString(s);
            s = s.substring(0, s.length() - 1);
            s=s+",'jsContent':'"+ jsContent +"'}";
            response.getWriter().write(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Renders several rows built from posted data in one response of the form {"rows":[...]}, each
     * entry carrying that row's htmlContent and jsContent. Entries are written to the response as
     * they are produced, separated by commas.
     */
    @Override
    public void addRowsWithDataOperate() throws IOException {
        List list = new ArrayList();
        HttpServletRequest request = (HttpServletRequest) MFacesContext.getCurrentInstance().getExternalContext().getRequest();
        HttpServletResponse response = (HttpServletResponse) MFacesContext.getCurrentInstance().getExternalContext().getResponse();
        MFacesContext context = MFacesContext.getCurrentInstance();
        FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
        String repeatSecId = request.getParameter("repeatSecId");
        String index = request.getParameter("index");
        int indexValue = Integer.valueOf(index);
        MUIComponent component = FacesUtils.findComponentById(model.getViewRoot(), repeatSecId);
 
 
        DataList dataList = null;
        if (component instanceof EditList) {
            dataList = (DataList) FacesUtils.findComponentById(component, repeatSecId + "D");
        } else if (component instanceof DataList) {
            dataList = (DataList) component;
        }

        Map requestMap = context.getExternalContext().getRequestMap();
        String clientId = component.getClientId(context);

        String rowIndexVar = dataList.getRowIndexVar();
        String newRowsInfo = request.getParameter("newRowsInfo");
        // The outer square brackets are removed only when both are present, before the text is
        // parsed into entity objects of the list's type.
        if (newRowsInfo != null && newRowsInfo.trim().length() > 0) {
            if (newRowsInfo.startsWith("[") && newRowsInfo.endsWith("]")) {
                newRowsInfo = newRowsInfo.substring(1, newRowsInfo.length() - 1);
            }
        }
        List list2 = SdoJsonConverter.buildModifiedObjects(newRowsInfo, dataList.getEntityType());
        // Rows are taken in reverse order, but each keeps the index of its original position: with
        // 3 parsed rows and index 10, parsed rows 2, 1, 0 are emitted with indexes 12, 11, 10.
        for (int i = 0; i < list2.size(); i++) {
            DataObject dataObj = (DataObject) list2.get(list2.size() - 1 - i);
            list.add(dataObj);
        }
        response.setContentType("x-unknown-content-type");// 设置头信息的编码
        response.setCharacterEncoding("GB2312");// 设置写输出的编码
        response.getWriter().write("{\"rows\":[");
        for (int i = 0; i < list.size(); i++) {
            DataObject dataObj = (DataObject) list.get(i);
            
            context.startTempWriter();
            context.startJsWriter();
            List newList = new ArrayList();
            newList.add(dataObj);
            dataList.setValue(newList);
            // The index is stored as a string in the request attribute and as an int on the list.
            request.setAttribute(rowIndexVar, indexValue + (list2.size() - 1 - i) + "");
            request.setAttribute("matrix_rowIndexvar", rowIndexVar);
            dataList.setRowIndex(indexValue + (list2.size() - 1 - i));

            DataListRenderer render = new DataListRenderer();
             
            List popupSelectDialogs = new ArrayList();
            render.getPopupSelectDialogs(component, popupSelectDialogs);
            if (RenderKitUtils.isHtml5(context) && popupSelectDialogs != null && popupSelectDialogs.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (Iterator iter = popupSelectDialogs.iterator(); iter.hasNext();) {
                    PopupSelectDialog pupupSelectDialog = (PopupSelectDialog) iter.next();
                    String dialogId = component.getId() + pupupSelectDialog.getId();
                    pupupSelectDialog.setEdListDialogId(dialogId);
                }
            }
            // Unlike the other operations, this renders the children of the looked-up component,
            // which for an EditList is the container rather than its inner DataList.
            DataListRenderer.renderChildren(context, component);
            
            String htmlContent = context.getTempContent();
            if (htmlContent != null) {
                htmlContent = htmlContent.replaceAll("\n", "");
            }

            String jsContent = context.getJsContent();

            if (jsContent != null) {
                jsContent = jsContent.replaceAll("[\\t\\n\\r]", "");
                jsContent = jsContent.replaceAll("'", "\\\\'");
            }
            context.closeTempWriter();
            context.closeJsWriter();

            try {
                if (i > 0) {
                    response.getWriter().write(",");
                }
                 String s = "{'htmlContent':\""+ htmlContent +"\"}";
                 s = jsonString(s);
                 s = s.substring(0, s.length() - 1);
                 s=s+",'jsContent':'"+ jsContent +"'}";
                 response.getWriter().write(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The array and object are closed after the last row; with no rows the reply is
        // {"rows":[]}.
        response.getWriter().write("]}");
    }


    /**
     * Produces the JavaScript to run when a row is deleted: for each input in that row it switches
     * off required checking and clears validators. Nothing is rendered, and the reply body is
     * plain script text.
     */
    @Override
    public void delRowOperate() {
        HttpServletRequest request = (HttpServletRequest) MFacesContext.getCurrentInstance().getExternalContext().getRequest();
        HttpServletResponse response = (HttpServletResponse) MFacesContext.getCurrentInstance().getExternalContext().getResponse();
        MFacesContext context = MFacesContext.getCurrentInstance();
        FormModel model = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
        String repeatSecId = request.getParameter("repeatSecId");
        String index = request.getParameter("index");
        MUIComponent component = FacesUtils.findComponentById(model.getViewRoot(), repeatSecId);
        DataList dataList=null;
        if(component instanceof EditList){
            dataList= (DataList) FacesUtils.findComponentById(component,repeatSecId+"D");
        }else if(component instanceof DataList){
            dataList=(DataList) component;
        }
        String rowIndexVar = dataList.getRowIndexVar();
        String rowVar = dataList.getRowVar();
        int indexValue=Integer.valueOf(index);
        request.setAttribute(rowIndexVar, index);
        request.setAttribute("matrix_rowIndexvar", rowIndexVar);
        // outDelJS reads client ids while the list is positioned on this row, so the index is set
        // first.
        dataList.setRowIndex(indexValue);

        StringBuffer delJS = new StringBuffer();
        outDelJS(context,dataList,delJS);
        try {
            response.setContentType("x-unknown-content-type");// 设置头信息的编码
            response.setCharacterEncoding("GB2312");// 设置写输出的编码

            String jsContent = delJS.toString();
            if (jsContent != null) {
                jsContent = jsContent.replaceAll("[\\t\\n\\r]", "");
            }
            response.getWriter().write(jsContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Walks the component tree depth first and appends one guarded statement per input component,
     * e.g. client id abc yields if(Mabc){Mabc.required=false;Mabc.validators=[];}. DateTextBox,
     * RichText and InputHidden produce no statement of their own; as with non-input components,
     * only their children are visited.
     */
    private void outDelJS(MFacesContext context,MUIComponent component,StringBuffer delJS){
        List list = component.getChildren();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            MUIComponent com1 = (MUIComponent) iter.next();
            if (com1 instanceof MUIInput) {
                if(com1 instanceof DateTextBox || com1 instanceof RichText || com1 instanceof InputHidden){
                    outDelJS(context,com1,delJS);
                    continue;
                }
                String mClientId = "M" + com1.getClientId(context);
                delJS.append("if(" + mClientId + "){" + mClientId + ".required=false;" + mClientId + ".validators=[];}");
            }else{
                outDelJS(context,com1,delJS);
            }           
        }
    }
 
    /**
     * Returns the largest integer among the comma-separated rowId and delRowId values, or 0 when
     * both are null or blank; values at or below 0 never raise it. Each piece must parse as an
     * int, so an entry such as "a", or the empty piece in "1,,2", throws NumberFormatException.
     */
    private int getMaxForm2Str(String rowId, String delRowId) {
        int max = 0;
        if (rowId != null && rowId.trim().length() > 0 && delRowId != null && delRowId.trim().length() > 0) {
            String rowArr[] = rowId.split(",");
            String delRowArr[] = delRowId.split(",");
            String[] both = (String[]) ArrayUtils.addAll(rowArr, delRowArr);
            for (int i = 0; i < both.length; i++) {
                if (Integer.parseInt(both[i]) > max) {
                    max = Integer.parseInt(both[i]);
                }
            }
        } else if (rowId != null && rowId.trim().length() > 0 && (delRowId == null || delRowId.trim().length() == 0)) {
            String rowArr[] = rowId.split(",");
            for (int i = 0; i < rowArr.length; i++) {
                if (Integer.parseInt(rowArr[i]) > max) {
                    max = Integer.parseInt(rowArr[i]);
                }
            }
        } else if ((rowId == null || rowId.trim().length() == 0) && delRowId != null && delRowId.trim().length() > 0) {
            String delRowArr[] = delRowId.split(",");
            for (int i = 0; i < delRowArr.length; i++) {
                if (Integer.parseInt(delRowArr[i]) > max) {
                    max = Integer.parseInt(delRowArr[i]);
                }
            }

        }
        return max;
    }

    /**
     * For each colon followed by a double quote, replaces every later double quote that is not
     * followed by a comma or a closing brace with a full-width ” so it cannot end the value early.
     * The first quote followed by , or } ends the value, e.g. {'htmlContent':"<a href="x">"}
     * becomes {'htmlContent':"<a href=”x”>"}.
     */
    private static String jsonString(String s){
        char[] temp = s.toCharArray();
        int n = temp.length;
        for(int i=0;i<n;i++){
            if(temp[i] == ':' && temp[i+1] =='\"'){
                for(int j=i+2;j<n;j++){
                    if(temp[j] == '\"'){
                        if(temp[j+1] != ','&& temp[j+1] != '}')
                            temp[j] = '”';
                        else if(temp[j+1] == ',' || temp[j+1] == '}')
                            break;
                    }
                }
            }

        }
        return new String(temp);
    }
    
    
	/**
	 * Evaluates the expression with JEXL against an empty MapContext, so it can refer to no
	 * variables, and a null result becomes "". When evaluation throws, text containing +, -, * or
	 * / yields "", and any other text is returned unchanged as a literal value.
	 */
	private Object getCaculateResult(String formula) {
		try {

			JexlEngine jexl = new JexlBuilder().sandbox(new JexlSandbox(false)).create();
			JexlExpression e = jexl.createExpression(formula);

			JexlContext jc = new MapContext();

			Object result = e.evaluate(jc);

			return result != null ? result : "";

		} catch (Exception e) {
			if (formula != null && (formula.indexOf("+") >= 0
					|| formula.indexOf("-") >= 0 || formula.indexOf("*") >= 0 || formula.indexOf("/") >= 0)) {
				return "";
			}
			return formula;
		}

	}

}
