/*
 * Describes one field cell of an edit form: its column and row span, row start, end and empty
 * flags, the bound property id and name, label, editor type, and rendered and readonly state. A
 * span of 0 reads as 1, and unset row flags read as false. Property, label and editor getters
 * return a stored value when present and otherwise evaluate the value expression of the same name.
 * isRendered gives the "rendered" expression priority over the stored flag. isReadonly does the
 * reverse and lets a set flag beat the expression.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.config.MatrixUIAttribute;

import java.util.Iterator;
import java.util.List;

import javax.el.ELException;
import javax.el.ValueExpression;
import javax.matrix.faces.MFacesException;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.component.MUIInput;

public class EditField extends MUIComponentBase {

    /**
     * Static and shared by all instances; getFamily returns it.
     */
    private static String family="matrix.faces.EditField";

    @MatrixUIAttribute
    private Integer colSpan;
    @MatrixUIAttribute
    private Integer rowSpan;
    @MatrixUIAttribute
    private Boolean startRow;
    @MatrixUIAttribute
    private Boolean endRow;
    @MatrixUIAttribute
    private Boolean emptyRow;
    
    private Integer length;

    @MatrixUIAttribute
    private String propertyId;

    @MatrixUIAttribute
    private String propertyName;
    
    @MatrixUIAttribute
    private String displayLabel;
    
    @MatrixUIAttribute
    private String editorType;
    @MatrixUIAttribute(attrName="rendered",elType="Value")
    private String renderedStr;

    @Override
    public String getFamily() {
        return family;
    }

    /**
     * Maps only 0 to 1: colSpan 0 gives 1, 3 gives 3, and null stays null.
     */
    public Integer getColSpan() {
        if (this.colSpan!=null&&this.colSpan==0)
            return 1;
        return colSpan;
    }

    /**
     * Takes a primitive, so once set the span is never null again.
     */
    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public Integer getRowSpan() {
        if (this.rowSpan!=null&&this.rowSpan==0)
            return 1;
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    /**
     * Never set reads as false, and the same holds for emptyRow and endRow.
     */
    public Boolean getStartRow() {
        if (this.startRow==null)
            return false;
        return startRow;
    }

    public void setStartRow(boolean isStartRow) {
        this.startRow = isStartRow;
    }
    
    public Boolean getEmptyRow() {
        if (this.emptyRow==null)
            return false;
        return emptyRow;
    }

    public void setEmptyRow(boolean value) {
        this.emptyRow = value;
    }


    public Boolean getEndRow() {
        if (this.endRow==null) {
            return false;
        }

        return endRow;
    }

    public void setEndRow(boolean isEndRow) {
        this.endRow = isEndRow;
    }

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	/**
	 * Returns the stored name, then the "propertyName" expression result cast to String, then
	 * null; a non-String result throws ClassCastException.
	 */
	public String getPropertyName() {
		if(this.propertyName!=null)
			return this.propertyName;
		
        ValueExpression _ve = getValueExpression("propertyName");
        if(_ve!=null)
            return (String)_ve.getValue(getFacesContext().getELContext());
		return null;
	}

	public void setPropertyId(String value) {
		this.propertyId = value;
	}

	/**
	 * EditForm.getEditFieldKeys collects this value from each field, so it may trigger the
	 * expression evaluation.
	 */
	public String getPropertyId() {
		if(this.propertyId!=null)
			return this.propertyId;
		
        ValueExpression _ve = getValueExpression("propertyId");
        if(_ve!=null)
            return (String)_ve.getValue(getFacesContext().getELContext());
		return null;		
	}

	public void setDisplayLabel(String displayLabel) {
		this.displayLabel = displayLabel;
	}

	public String getDisplayLabel() {
		if(this.displayLabel!=null)
			return this.displayLabel;
		
        ValueExpression _ve = getValueExpression("displayLabel");
        if(_ve!=null)
            return (String)_ve.getValue(getFacesContext().getELContext());
		return null;		
	}

	public void setEditorType(String editorType) {
		this.editorType = editorType;
	}

	public String getEditorType() {
		if(this.editorType!=null)
			return this.editorType;
		
        ValueExpression _ve = getValueExpression("editorType");
        if(_ve!=null)
            return (String)_ve.getValue(getFacesContext().getELContext());
		return null;		
	}

	    @Override
	    public String getRenderedStr() {
	        return renderedStr;
	    }

	    @Override
	    public void setRenderedStr(String value) {
	        this.renderedStr = value;
	    }

	    /**
	     * Used only when no "rendered" value expression is bound.
	     */
	    private boolean rendered = true;

	    @MatrixUIAttribute(attrName="readonly",elType="Value")
	    private String readonlyStr;
	    /**
	     * Stays null until setReadonly is called; after that it overrides any "readonly"
	     * expression.
	     */
	    private Boolean readonly;
	    
	    private String defaultValue;

	    @Override
	    public boolean isRendered() {

	        // Any result but Boolean.FALSE counts as rendered: null gives true, and so does the
	        // string "false".
	        ValueExpression ve  = this.getValueExpression("rendered");
	        if(ve!=null){
	            try {
	                return !Boolean.FALSE.equals(ve.getValue(this.getFacesContext().getELContext()));
	            } catch (ELException e) {
	                // Wraps the EL failure in the framework's unchecked exception instead of
	                // falling back to the stored flag.
	                throw new MFacesException(e);
	            }
	        }
	        return rendered;
	    }

	    @Override
	    public void setRendered(boolean rendered) {
	        this.rendered = rendered;
	    }

	    public String getReadonlyStr() {
	        return readonlyStr;
	    }

	    public void setReadonlyStr(String value) {
		    this.readonlyStr = value;
	    }

		public boolean isReadonly() {
			if(this.readonly!=null)
				return this.readonly;
			
			ValueExpression _ve = getValueExpression("readonly");
			if(_ve!=null){
				// A null result reads as not readonly; a non-Boolean result makes the cast throw
				// ClassCastException.
				Object _result = _ve.getValue(getFacesContext().getELContext());
				if(_result==null)
					return false;
				else
					return (Boolean)_result;
			}
			return false;
		}

		public void setReadonly(boolean readonly) {
			this.readonly = readonly;
		}

    @Override
    public String getTagName() {
        return "EditField";
    }
    
	/**
	 * Scans every child and keeps the last MUIInput it sees, so with two inputs the second one is
	 * returned; null when there are no children or none is an input.
	 */
	private MUIInput getSubInput(){

    	MUIInput input = null;
		List children  = this.getChildren();
		if(children.size()>0){
    		for(Iterator iter2 = children.iterator();iter2.hasNext();){
	    		Object obj = iter2.next();
	    		if(obj instanceof MUIInput){
	    			input = (MUIInput)obj;
	    		}
    		}
    		return input;
    	}
		return input; 
    }

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
   
}
