/*
 * Reads a text input's posted value and converts it to a model object. decode takes the request
 * parameter under the component's client id, maps blank text to null, trims the rest and stores it
 * as the submitted value. getConvertedValue then looks up the InputText's converter id in the
 * application's converter map and turns that text into an object with a new instance of the mapped
 * class. With no usable converter id or class name, the submitted string is returned unchanged.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.faces.renderkit.html_basic.TextRenderer2;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.web.engine.foundation.config.model.AppProperty;

import java.util.Map;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.convert.MConverter;
import javax.matrix.faces.convert.MConverterException;

public abstract class AbstractInputTextRenderer extends TextRenderer2 {
	@Override
	public void decode(MFacesContext context, MUIComponent component) {

		// Both checks come before the first log call, which reads component.getId() and would
		// otherwise fail on a null component.
		if (context == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[] { "component" }));
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin decoding component " + component.getId());
		}

		// Components that are not MUIInput have nowhere to hold a submitted value, so the method
		// returns before touching the request.
		if (!(component instanceof MUIInput)){
			if(logger.isLoggable(Level.FINE)){
				logger.fine("No decoding necessary since the component "
					+ component.getId()
					+ " is not an instance or a sub class of UIInput");
			}
			return; 
		} 

		String clientId = component.getClientId(context);
		// This only runs with assertions enabled.
		assert(clientId != null);
		Map<String,String> requestMap = context.getExternalContext().getRequestParameterMap();

		String newValue;
		// The submitted value is set only when the parameter is present; if the key is absent, any
		// earlier submitted value is left as it was.
		if(requestMap.containsKey(clientId)){
			newValue=requestMap.get(clientId);
			// Whitespace-only input counts as empty. For example, "   " becomes null and " abc "
			// becomes "abc".
			if(newValue!=null&&newValue.trim().length()==0){
				newValue=null;
			}
			if(newValue!=null){
				newValue=newValue.trim();
			}
			setSubmittedValue(component,newValue);
			if(logger.isLoggable(Level.FINE)){
				logger.fine("new value after decoding" + newValue);
			}
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "End decoding component " + component.getId());
		}
	}
	
	/**
	 * True only when the attribute's string form is "true", ignoring case; a missing attribute
	 * gives false.
	 */
	public static boolean componentIsDisabled(MUIComponent component) {
		return Boolean.valueOf(String.valueOf(component.getAttributes().get("disabled")));
	}
	
	@Override
	public Object getConvertedValue(MFacesContext context,
			MUIComponent component, Object submittedValue)
			throws MConverterException {
		String newValue=(String)submittedValue;
		MConverter converter=null;
		Object result=null;
		
		// The cast throws for any component that is not an InputText.
		String converterId =((InputText)component).getConverterId();
		// A missing or blank converter id returns the submitted string as is, null included.
		if(converterId==null||converterId.trim().length()==0){
			return newValue;
		}else{
			// The converter id is only a key; the class name comes from the application's
			// converter map, and a missing or blank entry also falls back to the raw string.
			String converterCls=(String)AppProperty.getInstance().getUserDefinedInfo().getConverters().get(converterId);
			if(converterCls==null||converterCls.trim().length()==0){
				return newValue;
			}else{
				// Every call builds a new converter instance. Each of the three reflection
				// failures is reported as the same MConverterException.
				try{
					converter=(MConverter)Class.forName(converterCls).newInstance();
				}catch(InstantiationException ex){
					throw new MConverterException("invalid conveter");
				}catch(IllegalAccessException ex){
					throw new MConverterException("invalid conveter");
				}catch(ClassNotFoundException ex){
					throw new MConverterException("invalid conveter");
				}
				if(converter!=null){
					Map<String, Object> requestMap=context.getExternalContext().getRequestMap();
					// The component is put in the request map so the converter can look it up
					// while converting.
					requestMap.put("com.gallarel.form.faces.ComponentForValue", component);
					result=converter.getAsObject(context,component,newValue);
					return result;
				}else{
					return newValue;
				}
			}                                          
		}                                       
	}
}
