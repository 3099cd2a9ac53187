/*
 * Multi-select checkbox group component that sets its renderer type and family when constructed
 * and adds the extentionAttribute attribute.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.AbstractCheckBoxGroup;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import javax.el.ValueExpression;

public class CheckBoxGroup extends AbstractCheckBoxGroup {

	public CheckBoxGroup() {
		super();
		this.setRendererType("matrix.faces.CheckBoxGroup");
	}

    public String getFamily() {
		return "matrix.faces.SelectMany";
	}
    
    /**
     * The tag name is lower camel case when CommonUtil.isMatrixFormType() reports true, and upper
     * camel case otherwise.
     */
    public String getTagName(){
		if(CommonUtil.isMatrixFormType()){
			return "checkBoxGroup";
		}
		return "CheckBoxGroup";
	}
    
	@MatrixUIAttribute
	private String extentionAttribute;
    
    public String getExtentionAttribute() {
        if (extentionAttribute != null) {
            return extentionAttribute;
        }
        // The expression is evaluated only while the field is null, so a value set through
        // setExtentionAttribute takes precedence.
        ValueExpression ve = getValueExpression("extentionAttribute");
        if (ve != null) {
          return (String) ve.getValue(getFacesContext().getELContext());
        } else {
            return null;
        }
    }

    public void setExtentionAttribute(String extentionAttribute) {
        this.extentionAttribute = extentionAttribute;
    }
}
