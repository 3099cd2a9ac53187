/*
 * Defines a command link component on MHtmlCommandLink that carries href, prompt and prompt style
 * class attributes, with the same family string as CommandButton. getHref returns the stored
 * field, then a bound value expression, then null. The link's value is stored with spaces encoded
 * as &nbsp; and decoded again by getNameValue, the same way as in CommandButton.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlCommandLink;

public class CommandLink  extends MHtmlCommandLink{  
   		@MatrixUIAttribute 
   		private String href;
   		@MatrixUIAttribute 
   		private String prompt;
   		@MatrixUIAttribute 
   		private String promptStyleClass;
   		
    	
		public String getFamily() {  
				return "matrix.faces.Command";  
	    }
	    
	    public  CommandLink(){
	    	super();
	    	this.setRendererType("matrix.faces.CommandLink"); 
	    }
		@Override
		public String getTagName() {
			if(CommonUtil.isMatrixFormType()){
				return "link";
			}
			return "CommandLink";
		}
	    
	   
	    public String getHref() {
		    if(this.href != null) return this.href;
		    ValueExpression ve = getValueExpression("href");
		    if (ve != null) {
		      return (String)ve.getValue(getFacesContext().getELContext());
		    }
		    return null;
		}
		public void setHref(String href) {
		    this.href = href;
		}
		
		// value with &nbsp; entities turned back into plain spaces
		public String getNameValue(){
		    if(super.getValue() == null)return null;
			String $value = super.getValue() + "";
			$value = $value.replaceAll("&nbsp;", " ");
			$value = $value.replaceAll("&amp;nbsp;", " ");
			return $value;
		}

		// stores the value with spaces encoded as &nbsp;
		public void setNameValue(String value){
			// For example, "Go Back" is stored as "Go&nbsp;Back". getNameValue turns both "&nbsp;"
			// and "&amp;nbsp;" back into a space.
			if(value!=null){
				value = value.replaceAll(" ", "&nbsp;");
			}
			super.setValue(value);
		}
		
}
