/*
 * Holds the settings of a tree node whose children are loaded by entity: entity type and id,
 * relation and sequence properties, root id, loading flags, removal hooks, a condition and three
 * extra values. Several string getters return a directly set value first and otherwise call
 * TreeUtil.getValueStringByExpression with the attribute's name and this component.
 * getRootEntityId instead evaluates its own value expression in the current FacesContext. Unset
 * Boolean flags read as fixed defaults: property as true and loadAllChildren as false.
 * selfChildren and relaProIsStr start as true.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.render.util.TreeUtil;

import javax.el.MethodExpression;
import javax.el.ValueExpression;

public class DynamicTreeNode extends TreeNode {

    /**
     * Static, so every instance shares this value; getFamily returns it.
     */
    private static String family="matrix.faces.TreeNode";
    @MatrixUIAttribute
    private String idbinding;
    @MatrixUIAttribute
    private String entityType;
    @MatrixUIAttribute(elType="Value")
    private String entityId;
    @MatrixUIAttribute
    private String relationProperty;
	@MatrixUIAttribute
    private Boolean loadAllChildren;
	@MatrixUIAttribute
    private Boolean property;
	/**
	 * Kept beside the string loadChildrenAction but has no attribute annotation; this class only
	 * stores and returns it and never links the two.
	 */
	private MethodExpression loadChildrenAction2;
    @MatrixUIAttribute
    private String loadChildrenAction;

    @MatrixUIAttribute(elType="Value")
    private String rootEntityId;
    @MatrixUIAttribute(elType="Value")
    private String sequenceProperty;
    /**
     * Starts true, and setSelfChildren takes a primitive, so it can't become null that way;
     * isSelfChildren unboxes it.
     */
    @MatrixUIAttribute()
    private Boolean selfChildren=true;
    
    @MatrixUIAttribute()
    private Boolean relaProIsStr=true;
    
    @MatrixUIAttribute()
    private String onRemove;
    private MethodExpression onRemoveAction2;
    @MatrixUIAttribute()
    private String onRemoveAction;
    
    @MatrixUIAttribute(elType="Value")
    private String condition;
    
    @MatrixUIAttribute(elType="Value")
    private String extr1;
    @MatrixUIAttribute(elType="Value")
    private String extr2;
    @MatrixUIAttribute(elType="Value")
    private String extr3;
    
    Object[] values;

    @Override
    public String getTagName() {
        return "DynamicTreeNode";
    }

    @Override
    public String getFamily() {
        return family;
    }
    
    public String getIdbinding() {
        return idbinding;
    }

    public void setIdbinding(String idbinding) {
        this.idbinding = idbinding;
    }
    
    /**
     * Only null counts as unset, so a directly set empty string is returned rather than looked up.
     */
    public String getEntityType() {
    	if(this.entityType!=null)
    		return this.entityType;
		return TreeUtil.getValueStringByExpression("entityType", this);

    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    /**
     * Same order as getEntityType: a stored id wins, otherwise the lookup runs under the name
     * "entityId".
     */
    public String getEntityId() {
    	if(this.entityId!=null)
    		return this.entityId;
		return TreeUtil.getValueStringByExpression("entityId", this);
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

	public String getRelationProperty() {
		return relationProperty;
	}

	public void setRelationProperty(String value) {
		this.relationProperty = value;
	}
	
	/**
	 * Delegates so the get- and is- forms of the accessor always agree.
	 */
	public boolean getProperty() {
		return this.isProperty();
	}

	/**
	 * A null field means never set, which reads as true.
	 */
	public boolean isProperty() {
        if(property!=null)
            return property;
		return true;
	}

	public void setProperty(boolean property) {
		this.property = property;
	}


    public boolean getLoadAllChildren() {
		return isLoadAllChildren();
	}

    /**
     * A null field means never set, which reads as false, the opposite default to isProperty.
     */
    public boolean isLoadAllChildren() {
		if(this.loadAllChildren!=null)
    		return this.loadAllChildren;
		return false;
	}

	public void setLoadAllChildren(boolean loadAllChildren) {
		this.loadAllChildren = loadAllChildren;
	}

    
    public MethodExpression getLoadChildrenAction2() {
		return loadChildrenAction2;
	}

	public void setLoadChildrenAction2(MethodExpression loadChildrenAction) {
		loadChildrenAction2 = loadChildrenAction;
	}
    
    /**
     * Always null; this class has no field behind it.
     */
    public String getChildrenProperty() {
        return null;
    }

    /**
     * Resolves in three steps: a stored id, then the "rootEntityId" value expression evaluated in
     * the current ELContext and cast to String, then null when neither exists.
     */
    public String getRootEntityId() {
        if(this.rootEntityId!=null)
            return this.rootEntityId;
        
        ValueExpression _ve = getValueExpression("rootEntityId");
        // A non-String expression result makes the cast throw ClassCastException.
        if(_ve!=null)
        	return (String)_ve.getValue(getFacesContext().getELContext());
		return null;
    }

    public void setRootEntityId(String rootEntityId) {
        this.rootEntityId = rootEntityId;
    }
    
    /**
     * Returns only the stored value; unlike entityId, there is no lookup by expression.
     */
    public String getSequenceProperty() {
		return sequenceProperty;
	}

	public void setSequenceProperty(String sequenceProperty) {
		this.sequenceProperty = sequenceProperty;
	}

	public boolean getSelfChildren() {
		return this.isSelfChildren();
	}

	public boolean isSelfChildren() {
		return selfChildren;
	}

	public void setSelfChildren(boolean isSelfChildren) {
		this.selfChildren = isSelfChildren;
	}

    public String getExtr1() {
        if(this.extr1!=null)
            return this.extr1;
        return TreeUtil.getValueStringByExpression("extr1", this);
    }

    public void setExtr1(String extr1) {
        this.extr1 = extr1;
    }

    public String getExtr2() {
        if(this.extr2!=null)
            return this.extr2;
        return TreeUtil.getValueStringByExpression("extr2", this);
    }

    public void setExtr2(String extr2) {
        this.extr2 = extr2;
    }

    public String getExtr3() {
        if(this.extr3!=null)
            return this.extr3;
        return TreeUtil.getValueStringByExpression("extr3", this);
    }

    public void setExtr3(String extr3) {
        this.extr3 = extr3;
    }

    public String getCondition() {
        if(this.condition!=null)
            return this.condition;
        return TreeUtil.getValueStringByExpression("condition", this);
    }

    public void setCondition(String value) {
        this.condition = value;
    }

    public String getOnRemove() {
        if(this.onRemove!=null)
            return this.onRemove;
        return TreeUtil.getValueStringByExpression("onRemove", this);
    }

    public void setOnRemove(String onRemove) {
        this.onRemove = onRemove;
    }

	public MethodExpression getOnRemoveAction2() {
		return onRemoveAction2;
	}

	public void setOnRemoveAction2(MethodExpression onRemoveAction) {
		this.onRemoveAction2 = onRemoveAction;
	}

	/**
	 * Returns the wrapper, so null comes back if null was set explicitly.
	 */
	public Boolean getRelaProIsStr() {
		return relaProIsStr;
	}

	public void setRelaProIsStr(Boolean value) {
		this.relaProIsStr = value;
	}

    
    public String getLoadChildrenAction() {
		return loadChildrenAction;
	}

	public void setLoadChildrenAction(String loadChildrenAction) {
		this.loadChildrenAction = loadChildrenAction;
	}

	public String getOnRemoveAction() {
		return onRemoveAction;
	}

	public void setOnRemoveAction(String onRemoveAction) {
		this.onRemoveAction = onRemoveAction;
	}
    
    
}
