/*
 * Helps design-time renderers wrap a component in an absolutely positioned element and read
 * attributes and inline style entries from its attribute map. encodeBeginWrap opens a div or span
 * styled position:absolute plus the component's left and top, and as a side effect strips those
 * entries from the component's own style. encodeEndWrap closes the same tag, so both need the same
 * block flag around the component's output. Style strings are parsed as semicolon-separated
 * name:value pairs. The remaining getters turn raw attribute values into strings, booleans and
 * ints, giving null, false or 0 when a value is absent.
 */
package com.gallarel.form.render;

import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringUtils;

public class RendererHelper {
    /**
     * Because getStyle rewrites the component's style attribute, call this before the component
     * writes its own style, so left and top end up only on the wrapper.
     */
    public static void encodeBeginWrap(MFacesContext context,MUIComponent component,boolean block) throws IOException{
    	MResponseWriter writer=context.getResponseWriter();
    	writer.startElement(getWrapElementTag(block), component);
    	writer.writeAttribute(RenderKitUtils.prefixAttribute("class", writer),getPreClass(component), "class");
    	writer.writeAttribute(RenderKitUtils.prefixAttribute("style", writer),getStyle(component), "style");	
    }
    /**
     * Writes the given class instead of the fixed one from getPreClass, but still strips left and
     * top from the component's style.
     */
    public static void encodeBeginWrap(MFacesContext context,MUIComponent component,String styleName,boolean block) throws IOException{
    	MResponseWriter writer=context.getResponseWriter();
    	writer.startElement(getWrapElementTag(block), component);
    	writer.writeAttribute(RenderKitUtils.prefixAttribute("class", writer),styleName, "class");
    	writer.writeAttribute(RenderKitUtils.prefixAttribute("style", writer),getStyle(component), "style");	
    }
    /**
     * 把组件style中的left、top移到外层包装元素上，其余部分写回组件的style
     */
    protected static String getStyle(MUIComponent component){
    	// Example: style 'left:10px; top:5px;width:100px' returns 'position:absolute;left:10px;
    	// top:5px;' and writes 'width:100px;' back. Names are trimmed and compared ignoring case,
    	// but each entry is copied untrimmed.
    	StringBuffer sb=new StringBuffer(26);
    	sb.append("position");
		sb.append(":");
		sb.append("absolute");
    	sb.append(";");
    	Map attrs=component.getAttributes();
    	if(attrs!=null){
    		String style=(String)attrs.get("style");
    		// A blank or missing style returns just position:absolute and leaves the attribute
    		// untouched.
    		if(style==null||style.trim().length()<1){
    			return sb.toString();
    		}
    		StringBuffer sb2=new StringBuffer(20);
    		String[] ss=StringUtils.split(style, ";");
    		if(ss!=null&&ss.length>0){
    			for(String s:ss){
    				 // The limit of 2 keeps values with colons whole, as in 'background:url(a:b)'.
    				 // Entries with no colon fail the length check and vanish from both outputs.
    				 String[] qname=StringUtils.split(s, ":", 2);
    				if(qname!=null&&qname.length==2){	
    		    		String name=qname[0].trim();
    		    		if("left".equalsIgnoreCase(name)||"top".equalsIgnoreCase(name)){
    		    			sb.append(s);
    		    			sb.append(";");
    		    		}else{
    		    			sb2.append(s);
    		    			sb2.append(";");
    		    		}
    				}
    			}
    			// Overwrites the component's style even when nothing moved, so a position entry in
    			// the original stays on the inner element.
    			attrs.put("style", sb2.toString());
    		}
    	}
    	
    	return sb.toString();
    }
    protected static String getPreClass(MUIComponent component){
    	return "matrix_margin_padding_empty";
    }
    protected static String getWrapElementTag(boolean block){
    	if(block){
    	 	return "div";
    	}else{
    		return "span";
    	} 
    }
    /**
     * Needs the same block flag as encodeBeginWrap so the closing tag matches; a newline follows
     * as the component's text.
     */
    public static void encodeEndWrap(MFacesContext context,MUIComponent component,boolean block) throws IOException{
    	MResponseWriter writer=context.getResponseWriter();
    	writer.endElement(getWrapElementTag(block));	
    	writer.writeText("\n", component, null);
    }
     /**
      * Absent values and unparsable strings both give 0. A present value must be a String, because
      * the cast sits before the try.
      */
     public static int getAttributeIntValue(MUIComponent component,String attributeName) {
    	Object value=getAttributeObjectValue(component.getAttributes(),attributeName);
    	if(value!=null){
    		String strValue=((String)value).trim();
       		try {
				return Integer.parseInt(strValue);
			} catch (Exception e) {
				return 0;
			}
     	}
        return 0;
    }
     /***
      * 将形如:23px 的字符串转化为整型
      */
     public static int stringConvertInt(String str) {
    	 // Example: '23px' splits into ['23'] and gives 23, while '12.5px' or 'auto' end in the
    	 // catch and give 0. str must be non-null, because trim runs before the try.
    	 String[] strValue = str.trim().split("px");
    	 try{
    		 return Integer.parseInt(strValue[0]);
	  	 } catch (Exception e) {
				return 0;
	  	 }
     }
 	
    /**
     * With inStyle the name is looked up among the style entries; otherwise the raw attribute is
     * returned and must be a String. A null map gives null.
     */
    public static String existedNamedAttr(MUIComponent component, String attrName, boolean inStyle) {
    	String value = null;
    	Map attrs=component.getAttributes();
    	if(attrs!=null){
    		if(inStyle) {
    			value = existedNamedProperty((String)attrs.get("style"), attrName);
    		} else {
    			if(attrs.get(attrName) != null) {
    				value = (String)attrs.get(attrName);
    			}
    		}
    	}

    	return value;
    }
    
	/**
	 * Entries are split on every colon, so a value containing a colon never matches. The first
	 * entry whose name matches, ignoring case, wins, and its value comes back untrimmed, e.g. '
	 * absolute' from 'position: absolute'.
	 */
	private static String existedNamedProperty(String style, String property) {
		if (style == null || style.length() < 1 || property == null) {
			return null;
		}

		String[] ps = StringUtils.split(style.trim(), ";");
		if (ps == null || ps.length < 1)
			return null;
		
		for (String p : ps) {
			String[] qname = StringUtils.split(p, ":");
			if (qname != null && qname.length == 2
					&& property.equalsIgnoreCase(qname[0].trim())) {
				return qname[1];
			}
		}

		return null;
	}
    
    public static String existedNamedProperty(MUIComponent component, String property) {
    	return existedNamedAttr(component, property, true);
    }
    
    /**
     * Blank strings come back as null and other strings trimmed, so callers only need a null
     * check.
     */
    public static String getAttibuteStringValue(Map<String, Object> attrs, String attributeName){
    	Object value=getAttributeObjectValue(attrs,attributeName);
    	if(value!=null){
    		String strValue=(String)value;
       		if(strValue.trim().length()<1) return null;
    		
    		return strValue.trim();
     	}
    	
    	return null;
    }
    
    public static boolean getAttibuteBooleanValue(Map<String, Object> attrs, String attributeName){
    	Object value=getAttributeObjectValue(attrs,attributeName);
    	if(value!=null){	
    		// A present value must be a Boolean.
    		return (Boolean)value;
     	}
    	
    	return false;
    }
    
    public static String getAttribute(MUIComponent component, String attrName){
    	return getAttibuteStringValue(component.getAttributes(), attrName);
    }
    
    public static Object getAttributeObjectValue(Map<String, Object> attrs, String attributeName){
    	// The int, string and boolean getters read through here, so the map must be non-null.
    	return attrs.get(attributeName);
    }
    
	public static String getExpectStyleByIncludes(Map<String, Object> attrs, List<String> includes) {
		return getExpectStyle(attrs, includes, true);
	}
    
	/**
	 * Keeps or drops whole entries by trimmed name, compared case-sensitively through
	 * List.contains. Example: 'left:1px;width:2px' with [left] gives 'left:1px;' when including
	 * and 'width:2px;' when excluding. The style is only read.
	 */
	public static String getExpectStyle(Map<String, Object> attrs, List<String> properties, boolean include) {
		StringBuffer sb=new StringBuffer(26);
		String style = (String)attrs.get("style");
		if (style == null || style.trim().length() < 1)
			return "";

		String[] ss = StringUtils.split(style, ";");
		if (ss != null && ss.length > 0) {
			for (String s : ss) {	
				String[] qname = StringUtils.split(s, ":", 2);
				if (qname != null && qname.length == 2) {
					String name = qname[0].trim();
					if(include) {
						if(properties.contains(name)) {
							sb.append(s);
							sb.append(";");
						}
					} else {
						if(!properties.contains(name)) {
							sb.append(s);
							sb.append(";");
						}
					}
				}
			}
		}

		return sb.toString();
	}
	
	public static String getExpectStyleByIncludes(MUIComponent component) {
		// The list is passed as includes, so only the left and top entries are returned.
		List<String> excludes = new ArrayList<String>();
		excludes.add("left");
		excludes.add("top");
		return getExpectStyleByIncludes(component.getAttributes(), excludes);
    }
    
    public static String getExpectStyleByIncludes(MUIComponent component, List<String> excludes) {
		return getExpectStyleByIncludes(component.getAttributes(), excludes);
    }
    
	public static String getExpectStyleByExcludes(Map<String, Object> attrs, List<String> excludes) {
		return getExpectStyle(attrs, excludes, false);
	}
    
    public static String getExpectStyleByExcludes(MUIComponent component, List<String> excludes) {
		return getExpectStyle(component.getAttributes(), excludes, false);
    }
    
    public static boolean isAbsoluteLayout(MUIComponent component) {
		String value = existedNamedProperty(component,
				"position");
		if (value != null) {
			// Trimmed because the style lookup returns values untrimmed; a missing position entry
			// gives false.
			value = value.trim();
		}

		return "absolute".equals(value);
    }
}
