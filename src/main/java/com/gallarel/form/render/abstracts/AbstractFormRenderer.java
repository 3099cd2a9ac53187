/*
 * Renders the HTML form for a Form component in two halves. encodeBegin opens an optional
 * absolute-layout div, a full-size container div and the form element, then writes many hidden
 * inputs echoing request, session and model data. In smartClient or non-HTML5 mode it also writes
 * a script creating an isc.MatrixForm proxy. encodeEnd closes the same elements in reverse order.
 * Both halves return early on Ajax requests and when a top-level form is disabled, so the opening
 * and closing tags stay paired. The writeStateAtEnd field decides which half writes the view
 * state. getFormTID climbs to the view root to read the form TID.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.custom.validation.model.Validation;
import com.gallarel.form.core.pageflow.WebComponentType;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.faces.renderkit.RenderKitUtils2;
import com.gallarel.form.faces.renderkit.html_basic.FormRenderer2;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import commonj.sdo.DataObject;

import form.MFORMCONTEXT;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Form renderer implementation that will render an HTML <code>form</code> element.
 * </p>
 */
public class AbstractFormRenderer extends FormRenderer2{
	
	/**
	 * When false, view state is written inside encodeBegin; when true, encodeBegin writes only an
	 * empty ViewState input and encodeEnd writes the state.
	 */
	private boolean writeStateAtEnd;
	
	//~ Methods ------------------------------------------------------------------------------------

    protected String[] getExcludeAttrNames(){
    	// Attribute names left out of pass-through rendering; the default excludes none, and
    	// subclasses may override it.
    	return new String[0];
    }
    
	public void encodeBegin(MFacesContext context, MUIComponent component)
	throws IOException {
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", 
					new Object[] { "context" }));
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", 
					new Object[] { "component" }));
		}
		
		//Ajax请求不输出表单
		if(AjaxUtils.isAjaxRequest(context)){
			return;
		}

		// A form sitting directly under a view root whose form output is disabled is skipped;
		// encodeEnd makes the same check so no stray closing tags are written.
		if (!context.getViewRoot().getEnableForm() && component.getParent() instanceof MUIViewRoot) {
			return;
		}
		
		
		MResponseWriter writer = context.getResponseWriter();
		assert (writer != null);
        
        String clientId = component.getClientId(context);

        writer.write('\n');
        String formProxyId = RenderKitUtils.getMatrixComponentID(clientId);
        String action = getActionStr(context);
        // Example: clientId "f1" gives the proxy's hidden field name "f1_hidden_text" and its
        // display div id "f1_hidden_text_div"; that div is written further down inside the form.
        String hiddenTextId = clientId + "_hidden_text";
        String hiddenTextDivId = hiddenTextId + "_div";
        
        // Read now but used only at the end, where a matrix_view_flag input is echoed when it
        // equals "true".
        String matrix_view_flag = context.getExternalContext().getRequestParameterMap().get("matrix_view_flag");
        
        HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
        String mode = request.getParameter("mode");
        
        String renderType = context.getViewRoot().getRenderType();
        
        // The script proxy exists only in smartClient mode or outside HTML5. encodeEnd uses the
        // negated condition to skip the matching initComplete/redraw script.
        if("smartClient".equals(renderType)||!RenderKitUtils.isHtml5(context)){
	        StringBuffer formJS = new StringBuffer();
	        formJS.append("<script>");
	        formJS.append(" var ");
	        formJS.append(formProxyId);
	        formJS.append("=isc.MatrixForm.create({");
	        formJS.append("ID:\"" + formProxyId + "\"" + ",name:\""+ formProxyId + "\"" + ",position:\"absolute\"" + ",action:\"" + action + "\"");
	        formJS.append(",canSelectText: true,fields:[{name:'" + hiddenTextId + "',width:0,height:0,displayId:'"+hiddenTextDivId+"'}]");
	        formJS.append(RenderKitUtils.renderPanelIdForComponent(context, component));
	        
	        Boolean canEdit = (Boolean) component.getAttributes().get("canEdit");
			// canEdit:false is added only when the attribute is explicitly false; a missing
			// attribute leaves the proxy editable.
			if(canEdit!=null&&!canEdit){
				formJS.append(",canEdit:false");
			}
	        
	        formJS.append("});");
		
	        formJS.append("</script>");
	        writer.write(formJS.toString());
        }
        
        // The outer positioned div is opened only for absolute layout and closed by the matching
        // check in encodeEnd.
        if (RendererHelper.isAbsoluteLayout(component)) {
	        writer.startElement("div", component);
	        
			String style = RenderKitUtils.getComponentDivPositionStyle(component);
			if (style != null) {
				writer.writeAttribute("style", style, null);
			}
		}
		
		writer.startElement("div", component);
		String divstyle = "width:100%;height:100%;overflow:auto;position:relative;margin:0 auto;zoom:1;-webkit-overflow-scrolling: touch;";
		
		writer.writeAttribute("style", divstyle, null);
		writer.writeAttribute("id", "context", "context");
		
		writer.startElement("form", component);
		writer.writeAttribute("id", clientId, "clientId");
		writer.writeAttribute("name", clientId, "name");
		
		writer.writeAttribute("eventProxy", formProxyId, "eventProxy");
		writer.writeAttribute("method", "post", null);
		writer.writeAttribute("action", action, null);
        String formstyle = "margin:0px;position:relative;" ;
         
        	// The component must be a Form. Example: style "color:red;" with no overflow, width or
        	// height set builds
        	// "margin:0px;position:relative;color:red;overflow:auto;height:100%;".
        	String attrStyle = ((Form)component).getStyle();
        	if (!FacesUtils.isEmpty(attrStyle)){
        		formstyle += attrStyle;
        	}
        	String overflowValue = RenderKitUtils.getComponentStyleAttr(component, "overflow");
        	if(!FacesUtils.isEmpty(overflowValue)){
        		formstyle += "overflow:"+overflowValue+";";
        	}else{
        		formstyle += "overflow:auto;";
        	}
        	 
      
    	//设置width
        String widthValue = RenderKitUtils.getComponentStyleAttr(component, "width");
    	if(!FacesUtils.isEmpty(widthValue)){
    		formstyle += "width:"+widthValue+";";
    	}
    	//设置height
    	String heightValue = RenderKitUtils.getComponentStyleAttr(component, "height");
    	if(!FacesUtils.isEmpty(heightValue)){
    		formstyle += "height:"+heightValue+";";
    	}else{
    		formstyle += "height:100%;";
    	}
   	
		// Print mode adds padding around the form.
		if("print".equals(mode)){
			formstyle += "padding:10px;";
		}
		
		writer.writeAttribute("style", formstyle, null);
		String styleClass = RenderKitUtils.getComponentStyleAttr(component, "styleClass");
		if(styleClass !=null && styleClass.trim().length()>0){
			writer.writeAttribute("class", "form-class " + styleClass, null);
		}else{
			writer.writeAttribute("class", "form-class", null);
		}
        
        
        //determine if the form is multi-part form
        //this is a property we must set
        Boolean multiPart = ((Form)component).getIsMulti();
        // enctype is stored in the component's attributes ahead of the pass-through rendering call
        // rather than written directly.
        if (multiPart != null && multiPart.booleanValue() == true) {
            component.getAttributes().put("enctype", "multipart/form-data");
            
        }
        
        //Optionally Render the accept-charset attribute if it is set on the form
        String acceptcharsetValue = (String) component.getAttributes().get("acceptcharset");
        if (acceptcharsetValue != null) {
            writer.writeAttribute("accept-charset", acceptcharsetValue, "acceptcharset");
        }

        RenderKitUtils2.renderPassThruAttributes(context, writer, component, getExcludeAttrNames());

		writer.writeText("\n", component, null);
		
		// Posts the form's client id as both name and value of a hidden field.
		writer.startElement("input", component);
		writer.writeAttribute("type", "hidden", "type");
		writer.writeAttribute("name", clientId, "clientId");
		writer.writeAttribute("value", clientId, "value");
		writer.endElement("input");
		writer.write('\n');
		
		if (mode != null && mode.trim().length()>0) {
			writeHiddenInput("mode", mode, component, writer);
		}

		//mobile请求判断标识
		writer.startElement("input", component);
		writer.writeAttribute("type", "hidden", "type");
		writer.writeAttribute("name", "is_mobile_request", "is_mobile_request");
		// Echoes the incoming request parameter; when the parameter is absent the value passed is
		// null.
		writer.writeAttribute("value", request.getParameter("is_mobile_request"), "value");
		writer.endElement("input");
		writer.write('\n');
		
		//authScopeId
		writer.startElement("input", component);
		writer.writeAttribute("type", "hidden", "type");
		writer.writeAttribute("name", "mAuthScopeId", "mAuthScopeId");
		writer.writeAttribute("value", request.getParameter("mAuthScopeId"), "value");
		writer.endElement("input");
		writer.write('\n');
		
		//html5场景标记
		if(RenderKitUtils.isHtml5(context)){
		  writer.startElement("input", component);
		  writer.writeAttribute("type", "hidden", "type");
		  writer.writeAttribute("id", "mHtml5Flag", "mHtml5Flag");
		  writer.writeAttribute("name", "mHtml5Flag", "mHtml5Flag");
		  writer.writeAttribute("value", "true", "value");
		  writer.endElement("input");
		  writer.write('\n');
		}
		
		// On mobile a second is_mobile_request input with value true is written, so the same name
		// may be posted twice.
		if(RenderKitUtils.isMobile()){
	        writer.startElement("input", component);
			writer.writeAttribute("type", "hidden", "type");
			writer.writeAttribute("id", "is_mobile_request", "is_mobile_request");
			writer.writeAttribute("name", "is_mobile_request", "is_mobile_request");
			writer.writeAttribute("value", "true", "value");
			writer.endElement("input");
			writer.write('\n');
		}
		
		//tid参数
		writeHiddenInput(FormConstants.MATRIX_FORM_TID, getFormTID(component,context), component, writer);
		
		//是否有model中的validations
		FormModel model = (FormModel)SessionContextHolder.getRequest().getAttribute(ActionConstants.FORM_MODEL);
		// m_isFormValidate is written when there is more than one validation, exactly one with
		// non-blank AdValidation, or a non-blank union key. Example: one validation with blank
		// AdValidation and no union key writes nothing.
		if(model!=null){
			boolean needGenerateValidations = false;
			
			List<Validation> validations = model.getValidations();
			if(validations.size()>1){
				needGenerateValidations = true;
			}else if(validations.size()==1){
				Validation va = validations.get(0);
				if(va.getAdValidation()!=null && va.getAdValidation().trim().length()>0){
					needGenerateValidations = true;
				}
			}
			
			String unionPK = model.getUnionPK();
			if(needGenerateValidations || (unionPK!=null && unionPK.trim().length()>0)){
				writeHiddenInput("m_isFormValidate", "true", component, writer);
			}
			
			//存在ex_data
			List formVariables = model.getFormVariables();
			Iterator iter = formVariables.iterator();
			while(iter.hasNext()){
				FormVariable fv = (FormVariable)iter.next();
				// For variables with phase "4" and type DataObject, the request attribute under
				// the variable id is checked for a non-blank mBizId. Each match writes another
				// matrix_has_ex_data input.
				if("4".equals(fv.getPhase()) && "DataObject".equals(fv.getType())){
					DataObject DO = (DataObject) MFORMCONTEXT.getRequestAttribute(fv.getId());
					if(DO!=null){
						String mBizId = DO.getString("mBizId");
						if(mBizId != null&&mBizId.trim().length()>0){
							writeHiddenInput("matrix_has_ex_data", "true", component, writer);
						}
					}
				}
			}
		}
        
		//Datagrid On Form.
		writeHiddenInput(FormConstants.MATRIX_FORM_DATAGRID_PREFIX + clientId, "", component, writer);
		
		writer.startElement("div", component);
		writer.writeAttribute("type", "hidden", "type");
  		writer.writeAttribute("id", hiddenTextDivId ,"id");
  		writer.writeAttribute("name", hiddenTextDivId, "name");
  		// Hidden container that the proxy's hidden field above refers to by displayId.
  		writer.writeAttribute("style", "position:absolute;width:0;height:0;z-index:-9999999999;top:0;left:0;display:none;" , "style");
  		writer.endElement("div");
  		writer.write('\n');
  		

  		// Both first branches write the real view state whenever writeStateAtEnd is false;
  		// otherwise an empty ViewState input is written, and encodeEnd writes the state.
  		if(!writeStateAtEnd && !"_mform_01".equals(component.getId())){
  			context.getApplication().getViewHandler().writeState(context);
  			writer.write('\n');
  		}else if(!writeStateAtEnd){
  			context.getApplication().getViewHandler().writeState(context);
  			writer.write('\n');
  		}else{
  			writer.startElement("input", component);
  			writer.writeAttribute("type", "hidden", "type");
  			writer.writeAttribute("name", "javax.matrix.faces.ViewState", "name");
  			writer.writeAttribute("id", "javax.matrix.faces.ViewState", "id");
  			writer.endElement("input");
  			writer.write('\n');
  		}
  		
  		//查询条件
  		String conditions = context.getExternalContext().getRequestParameterMap().get("mQuerySetConditions");
  		writer.startElement("input", component);
  		writer.writeAttribute("type", "hidden", "type");
  		writer.writeAttribute("name", "mQuerySetConditions", "name");
  		writer.writeAttribute("id", "mQuerySetConditions", "id");
  		// Echoes mQuerySetConditions from the request parameters, possibly null.
  		writer.writeAttribute("value", conditions, "value");
  		writer.endElement("input");
  		writer.write('\n');

  		//submit token
  		String m_submitToken = (String)MFacesContext.getCurrentInstance().getExternalContext().getSessionMap().get("m_submitToken");
  		// The submit token is taken from the session map and written only when non-blank.
  		if(m_submitToken!=null&&m_submitToken.trim().length()>0){
  			writeHiddenInput("m_submitToken", m_submitToken, component, writer);
  		}
  		
  		if("true".equals(matrix_view_flag)){
	  		writer.startElement("input", component);
	  		writer.writeAttribute("type", "hidden", "type");
	  		writer.writeAttribute("name", "matrix_view_flag", "name");
	  		writer.writeAttribute("id", "matrix_view_flag", "id");
	  		writer.writeAttribute("value", "true", "value");
	  		writer.endElement("input");
	  		writer.write('\n');}
        
	}
    
	public void encodeEnd(MFacesContext context, MUIComponent component)
	throws IOException {
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", 
					new Object[] { "context" }));
		}

		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString(
					"com.gallarel.form.faces.NULL_PARAMETERS_ERROR", 
					new Object[] { "component" }));
		}
		
		//Ajax请求不输出表单
		if(AjaxUtils.isAjaxRequest(context)){
			return;
		}
		
		if (!context.getViewRoot().getEnableForm() && component.getParent() instanceof MUIViewRoot) {
			return;
		}
		
		// A component that is not rendered gets no closing output; the skip is logged at FINE.
		if (!component.isRendered()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("End encoding component " + component.getId() + 
						    " since " +"rendered attribute is set to false ");
			}
			return;
		}
		MResponseWriter writer = context.getResponseWriter();
		assert (writer != null);
		
		if(writeStateAtEnd){
			context.getApplication().getViewHandler().writeState(context);
		}
		
		//固定高度的空白层，把整个页面撑开
		if(RenderKitUtils.isMobile()){
			writer.startElement("div", component);
			writer.writeAttribute("style", "height:100px;", "style");
			writer.endElement("div");
		}
        
		writer.writeText("\n", component, null);
		
		// Closes form, then the container div, then the optional absolute-layout div: the reverse
		// of the order encodeBegin opened them.
		writer.endElement("form");
		writer.endElement("div");
		
		if (RendererHelper.isAbsoluteLayout(component)) {
			writer.endElement("div");
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,"End encoding component " + component.getId());
		}
        
        String renderType = context.getViewRoot().getRenderType();
		// The rest applies only when encodeBegin wrote the script proxy.
		if(!"smartClient".equals(renderType)&&RenderKitUtils.isHtml5(context)){
			return;
		}
        
        String clientId = component.getClientId(context);
        String formProxyId = RenderKitUtils.getMatrixComponentID(clientId);
        
        // Marks the proxy initialised and redraws it. It also registers a one-shot resize handler
        // that, on the first resize, installs a lasting handler redrawing the proxy.
        writer.write("<script>" + formProxyId + ".initComplete" + "=true;" + formProxyId + ".redraw();");
        writer.write("isc.Page.setEvent(isc.EH.RESIZE,");
        writer.write("function(){");
        writer.write("isc.Page.setEvent(isc.EH.RESIZE,\""+formProxyId +".redraw()\",null);"  );
        writer.write("},isc.Page.FIRE_ONCE);");       
        writer.write("</script>");
	}
	
	private String getActionStr(MFacesContext context) {
		String outcome = context.getViewRoot().getViewId();
		// A query string is stripped only when "?" appears after the first character.
		if(outcome!=null&&outcome.indexOf("?")>0){
			outcome = StringUtils.substringBefore(outcome, "?"); 
		}
        String action = context.getApplication().getViewHandler().getActionURL(context, outcome);
        
        // An action URL ending in the FLOW suffix has that suffix replaced by the PAGE suffix
        // before URL encoding.
        if(action.endsWith(WebComponentType.FLOW.getSuffix())){
        	action=action.substring(0,action.length()-WebComponentType.FLOW.getSuffix().length())+WebComponentType.PAGE.getSuffix();
        }
        
        return context.getExternalContext().encodeActionURL(action);
	}
	private void writeHiddenInput(String name, String value ,MUIComponent c , MResponseWriter writer) throws IOException{
		// Uses the same string for id and name.
		writer.startElement("input", c);
		writer.writeAttribute("type", "hidden", "type");
		writer.writeAttribute("id", name, null);
		writer.writeAttribute("name", name, null);
		writer.writeAttribute("value", value, null);
		writer.endElement("input");
		writer.write('\n');
	}
	
	public static String getFormTID(MUIComponent com , MFacesContext context){
		String formId = null;
		MUIComponent component = com;
		// Climbs parents until it reaches a view root with no parent, then reads that root's form
		// TID; otherwise the result is null.
		while(!(component.getParent() == null && component instanceof MUIViewRoot)){
			component = component.getParent();
		}
		if(component instanceof MUIViewRoot){
			formId = ((MUIViewRoot)component).getFormTId();
		}
		return formId;
	}	
}
