/*
 * A tree UI component that stores its display options, event bindings and the state of the node
 * being acted on. Most option getters resolve a value in three steps. First they return the
 * locally set field. If that is null, they evaluate the value expression registered under the same
 * attribute name in the current EL context. If no expression is registered, they return a
 * per-getter default of null, true or false. getTreeNodeById builds an id-to-node index over
 * nested TreeNode children on its first call and reuses that index afterwards.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.config.MatrixUIAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.event.MFacesListener;

public class Tree extends MUIComponentBase {
	/**
	 * renderType is passed to setRendererType in the constructor and family is returned by
	 * getFamily; both are static but not final and hold the same value.
	 */
	private static String renderType = "matrix.faces.Tree";
	private static String family = "matrix.faces.Tree";
	
	/**
	 * Accepted values for selectionAppearance; nothing in this class compares the field against
	 * them, so any string passes through getSelectionAppearance unchanged.
	 */
	public static final String SELECTTION_APPEARANCE_ROWSTYLE = "rowStyle";
	public static final String SELECTTION_APPEARANCE_CHECKBOX="checkbox";
	
	/**
	 * Accepted values for selectionType; as with the appearance constants, no check against them
	 * happens here.
	 */
	public static final String SELECTTION_TYPE_NONE = "none";
	public static final String SELECTTION_TYPE_SINGLE = "single";
	public static final String SELECTTION_TYPE_MULTIPLE = "multiple";
	public static final String SELECTTION_TYPE_SIMPLE = "simple";
	
	
	
	/**
	 * Unlike most fields, type carries no attribute annotation and its getter has no expression
	 * fallback.
	 */
	private String type;
	@MatrixUIAttribute
	private boolean expandAll;
	@MatrixUIAttribute
	private boolean enableDND;
	@MatrixUIAttribute
	private String loadMode;
	
    /**
     * These are public static and not final, so any code can reassign them for every Tree at once;
     * getLoadMode returns the raw loadMode field without comparing it to these values.
     */
    public static String LoadMode_LoadChildren  = "loadchildren";
    public static String LoadMode_LoadSelf  = "loadself";
    public static String LoadMode_LoadPartChildren  = "loadpartchildren";
	
	@MatrixUIAttribute
	private String style;	
	@MatrixUIAttribute
	private String onCheck;
	/**
	 * Each event has a script string, a MethodExpression "2" variant and an action string; the
	 * MethodExpression fields carry no annotation and are only stored and returned by their
	 * accessors.
	 */
	private MethodExpression onCheckAction2;	
	@MatrixUIAttribute
	private String onCheckAction;
			
	@MatrixUIAttribute
	private String onSelect;
	private MethodExpression onSelectAction2;	
	@MatrixUIAttribute
	private String onSelectAction;	
	
	/**
	 * Unlike the other event strings, onDrop has no attribute annotation, while its onDropAction
	 * counterpart does.
	 */
	private String onDrop;
	private MethodExpression onDropAction2;	
	@MatrixUIAttribute
	private String onDropAction;	
	
	@MatrixUIAttribute
	private String onRemove;
	private MethodExpression onRemoveAction2;	
	@MatrixUIAttribute
	private String onRemoveAction;	
	
	@MatrixUIAttribute
	private String onMoveUp;
	private MethodExpression onMoveUpAction2;
	@MatrixUIAttribute
	private String onMoveUpAction;	
	
	@MatrixUIAttribute
	private String onMoveDown;
	private MethodExpression onMoveDownAction2;	
	@MatrixUIAttribute
	private String onMoveDownAction;	
	
	/**
	 * Per-action state written and read by outside code through the setters below; this class
	 * never resets it, so values from one action remain until they are overwritten.
	 */
	private String currentActionType;
	private MatrixTreeNode currentTreeNode;
	private MatrixTreeNode[] checkNodes;
	private MatrixTreeNode parentTreeNode;
	private MatrixTreeNode destParentTreeNode;
	private MatrixTreeNode previousTreeNode;
	private MatrixTreeNode nextTreeNode;
	
	/**
	 * Id index filled by getTreeNodeById/addTreeNode; nothing in this class clears it, so nodes
	 * added after the first lookup are not indexed.
	 */
	private Map<String, TreeNode> treeNodeMap=new HashMap<String, TreeNode>();
	
	/**
	 * Starts as an empty list rather than null; setNodeChildren replaces the reference instead of
	 * copying the contents.
	 */
	private List<MatrixTreeNode> nodeChildren=new ArrayList<MatrixTreeNode>();
	private boolean successful;
	
	@MatrixUIAttribute
	private Boolean autoDraw;
	@MatrixUIAttribute
	private String extentionAttribute;
	@MatrixUIAttribute
	private Boolean autoFetchData;
	@MatrixUIAttribute
	private Boolean showConnectors; //是否显示节点连线
	@MatrixUIAttribute
	private Boolean showFullConnectors; //是否显示所有连线
	
	/**
	 * The annotation sits on showSelectedStyleStr under the name "showSelectedStyle", while
	 * getShowSelectedStyle reads this Boolean field; nothing in this class converts the string
	 * into the Boolean.
	 */
	private Boolean showSelectedStyle;
	@MatrixUIAttribute(attrName = "showSelectedStyle", elType = "Value")
	private String showSelectedStyleStr;
	
	@MatrixUIAttribute
	private String nodeIcon;  
	@MatrixUIAttribute
	private String folderIcon;  
	
	@MatrixUIAttribute
	private String closedIconSuffix; 
	@MatrixUIAttribute
	private Boolean showOpenIcons; //节点打开和关闭图标是否需要不同, 默认为false
	@MatrixUIAttribute
	private String openIconSuffix;  
	
	/**
	 * Same pairing as showSelectedStyle: the annotated string field and the Boolean read by
	 * getShowPartialSelection are set independently.
	 */
	private Boolean showPartialSelection;
	@MatrixUIAttribute(attrName = "showPartialSelection", elType = "Value")
	private String showPartialSelectionStr;
	
	/**
	 * Same pairing again: cascadeSelectionStr is annotated, while getCascadeSelection reads only
	 * this Boolean.
	 */
	private Boolean cascadeSelection;
	@MatrixUIAttribute(attrName = "cascadeSelection", elType = "Value")
	private String cascadeSelectionStr;
	
	@MatrixUIAttribute
	private Integer initLevel; 
	
	@MatrixUIAttribute
	private Integer border;   	
	@MatrixUIAttribute
	private Boolean showRollOver; //是否显示滑动效果 	
	@MatrixUIAttribute(elType = "Value")
	private String selectionType;
	@MatrixUIAttribute(elType = "Value")
	private String selectionAppearance;
	/**
	 * Because the field starts at 0 rather than null, getOpenLevel returns 0 and skips the
	 * expression lookup unless setOpenLevel(null) is called first.
	 */
	@MatrixUIAttribute
	private Integer openLevel=0;  
	
	@MatrixUIAttribute
	private Boolean canAcceptDroppedRecords;
	@MatrixUIAttribute
	private Boolean canAutoFitFields;  //default: true
	@MatrixUIAttribute
	private Boolean wrapCells; //default:false
	@MatrixUIAttribute
	private Boolean fixedRecordHeights; //default: true
	/**
	 * showHover and showRoot have no annotation, but their getters still fall back to a value
	 * expression and then to false.
	 */
	private Boolean showHover; //highlight the mouse hovering record. default:false
	private Boolean showRoot; //是否显示tree的根节点， default：false： 不显示
	
	
	/**
	 * Plain holder with no expression fallback and no default.
	 */
	private Integer tempOpenLevel;

	public void setTempOpenLevel(Integer tempOpenLevel) {
		this.tempOpenLevel = tempOpenLevel;
	}

	public Integer getTempOpenLevel() {
		return tempOpenLevel;
	}
	
	/**
	 * The renderer type is set at construction, so every instance starts bound to the same
	 * renderer id.
	 */
	public Tree(){
		super();		
		setRendererType(renderType); 
	}
	
	@Override
	public String getTagName() {
		return "Tree";
	}

	@Override
	public String getFamily() {
		return family;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isExpandAll() {
		return expandAll;
	}

	public void setExpandAll(boolean expandAll) {
		this.expandAll = expandAll;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getOnCheck() {
		return onCheck;
	}

	public void setOnCheck(String onCheck) {
		this.onCheck = onCheck;
	}

	public MethodExpression getOnCheckAction2() {
		return onCheckAction2;
	}

	public void setOnCheckAction2(MethodExpression onCheckAction) {
		this.onCheckAction2 = onCheckAction;
	}

	public String getOnSelect() {
		return onSelect;
	}

	public void setOnSelect(String onSelect) {
		this.onSelect = onSelect;
	}

	public MethodExpression getOnSelectAction2() {
		return onSelectAction2;
	}

	public void setOnSelectAction2(MethodExpression onSelectAction) {
		this.onSelectAction2 = onSelectAction;
	}

	public String getOnDrop() {
		return onDrop;
	}

	public void setOnDrop(String onDrop) {
		this.onDrop = onDrop;
	}

	public MethodExpression getOnDropAction2() {
		return onDropAction2;
	}

	public void setOnDropAction2(MethodExpression onDropAction) {
		this.onDropAction2 = onDropAction;
	}

	public String getOnRemove() {
		return onRemove;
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

	public String getCurrentActionType() {
		return currentActionType;
	}

	public void setCurrentActionType(String currentActionType) {
		this.currentActionType = currentActionType;
	}

	public MatrixTreeNode getCurrentTreeNode() {
		return currentTreeNode;
	}

	public void setCurrentTreeNode(MatrixTreeNode currentTreeNode) {
		this.currentTreeNode = currentTreeNode;
	}

	public MatrixTreeNode[] getCheckNodes() {
		return checkNodes;
	}

	public void setCheckNodes(MatrixTreeNode[] checkNodes) {
		this.checkNodes = checkNodes;
	}

	public MatrixTreeNode getParentTreeNode() {
		return parentTreeNode;
	}

	public void setParentTreeNode(MatrixTreeNode parentTreeNode) {
		this.parentTreeNode = parentTreeNode;
	}

	public MatrixTreeNode getDestParentTreeNode() {
		return destParentTreeNode;
	}

	public void setDestParentTreeNode(MatrixTreeNode destParentTreeNode) {
		this.destParentTreeNode = destParentTreeNode;
	}

	public MatrixTreeNode getPreviousTreeNode() {
		return previousTreeNode;
	}

	public void setPreviousTreeNode(MatrixTreeNode previousTreeNode) {
		this.previousTreeNode = previousTreeNode;
	}

	public MatrixTreeNode getNextTreeNode() {
		return nextTreeNode;
	}

	public void setNextTreeNode(MatrixTreeNode nextTreeNode) {
		this.nextTreeNode = nextTreeNode;
	}

	// Lazily indexes all descendant TreeNodes by id on first lookup
	public TreeNode getTreeNodeById(String newId) {
		// An empty index triggers a rebuild, so a tree with no TreeNode children rescans its
		// children on every call.
		if (treeNodeMap.isEmpty()) {
			List children = getChildren();
			for (Iterator it = children.iterator(); it.hasNext();) {
				Object child = it.next();
				// Only direct children that are TreeNodes start the walk; a TreeNode nested under
				// some other component type is never indexed.
				if (child instanceof TreeNode) {
					addTreeNode((TreeNode) child);
				}
			}
		}
		// Returns null for an unknown id, including when the index has been built and the id was
		// simply not present.
		return this.treeNodeMap.get(newId);
	}
	
	/**
	 * Walks depth-first in child order and indexes each node before its descendants. On duplicate
	 * ids, the later put wins: with children a(b) and c, both using id "x", the map ends up
	 * holding c.
	 */
	private void addTreeNode(TreeNode node) {
		this.treeNodeMap.put(node.getId(), node);
		// Recursion stops at leaf nodes and at non-TreeNode children, and its depth equals the
		// depth of the tree.
		if (node.getChildCount() > 0) {
			List children = node.getChildren();
			for (Iterator it = children.iterator(); it.hasNext();) {
				Object child = it.next();
				if (child instanceof TreeNode) {
					this.addTreeNode((TreeNode) child);
				}
			}
		}
	}

	public List<MatrixTreeNode> getNodeChildren() {
		return nodeChildren;
	}

	public void setNodeChildren(List<MatrixTreeNode> nodeChildren) {
		this.nodeChildren = nodeChildren;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public boolean isEnableDND() {
		return enableDND;
	}

	public void setEnableDND(boolean enableDND) {
		this.enableDND = enableDND;
	}

	public String getLoadMode() {
		return loadMode;
	}

	public void setLoadMode(String loadMode) {
		this.loadMode = loadMode;
	}

	public String getOnMoveUp() {
		return onMoveUp;
	}

	public void setOnMoveUp(String onMoveUp) {
		this.onMoveUp = onMoveUp;
	}

	public MethodExpression getOnMoveUpAction2() {
		return onMoveUpAction2;
	}

	public void setOnMoveUpAction2(MethodExpression onMoveUpAction) {
		this.onMoveUpAction2 = onMoveUpAction;
	}

	public String getOnMoveDown() {
		return onMoveDown;
	}

	public void setOnMoveDown(String onMoveDown) {
		this.onMoveDown = onMoveDown;
	}

	public MethodExpression getOnMoveDownAction2() {
		return onMoveDownAction2;
	}

	public void setOnMoveDownAction2(MethodExpression onMoveDownAction) {
		this.onMoveDownAction2 = onMoveDownAction;
	}

	/**
	 * Only forwards to the inherited addFacesListener; no extra bookkeeping is done here.
	 */
	public void addTreeListener(MFacesListener newFacetListener) {
		addFacesListener(newFacetListener);
	}

	/**
	 * If the local field is null and the expression is absent or evaluates to null, the final
	 * return yields the field, which is still null.
	 */
	public String getExtentionAttribute() {
		if(extentionAttribute != null) {
			return this.extentionAttribute;
		}
		ValueExpression ve = getValueExpression("extentionAttribute");
		if (ve != null) {
			Object obj = ve.getValue(getFacesContext().getELContext());
			if (obj != null) {
				// A non-String expression result throws ClassCastException here.
				return (String) obj;
			}
		}		
		return this.extentionAttribute;
	}

	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
	}

	/**
	 * When no local value is set, the expression result is cast and returned as is, so a null from
	 * the expression comes back as null, as does a missing expression.
	 */
	public Boolean getAutoFetchData() {
		if(this.autoFetchData != null) {
			return this.autoFetchData;
		} else {
			ValueExpression ve = this.getValueExpression("autoFetchData");
	        if (ve != null) {   	        
	            return (Boolean)ve.getValue(getFacesContext().getELContext());
	        }  	        
		}
		return null;
	}

	public void setAutoFetchData(Boolean autoFetchData) {
		this.autoFetchData = autoFetchData;
	}

	public Boolean getShowConnectors() {
		if(this.showConnectors != null) {
			return this.showConnectors;
		} else {
			ValueExpression ve = this.getValueExpression("showConnectors");
	        if (ve != null) {   	        
	            return (Boolean)ve.getValue(getFacesContext().getELContext());
	        }  	        
		}
		return null;
	}

	public void setShowConnectors(Boolean showConnectors) {
		this.showConnectors = showConnectors;
	}

	public Boolean getShowFullConnectors() {
		if(this.showFullConnectors != null) {
			return this.showFullConnectors;
		} else {
			ValueExpression ve = this.getValueExpression("showFullConnectors");
	        if (ve != null) {   	        
	            return (Boolean)ve.getValue(getFacesContext().getELContext());
	        }  	        
		}
		return null;
	}

	public void setShowFullConnectors(Boolean showFullConnectors) {
		this.showFullConnectors = showFullConnectors;
	}

	/**
	 * The default is true only when no expression is registered; an expression that evaluates to
	 * null makes this return null, not true.
	 */
	public Boolean getShowSelectedStyle() {
		if(this.showSelectedStyle != null) {
			return this.showSelectedStyle;
		} else {
			ValueExpression ve = this.getValueExpression("showSelectedStyle");
	        if (ve != null) {   	        
	            return (Boolean)ve.getValue(getFacesContext().getELContext());
	        }  	        
		}
		return true;
	}

	public void setShowSelectedStyle(Boolean showSelectedStyle) {
		this.showSelectedStyle = showSelectedStyle;
	}

	public String getNodeIcon() {
		if(this.nodeIcon != null) {
			return this.nodeIcon;
		}
		ValueExpression ve = getValueExpression("nodeIcon");
		if (ve != null) {
			Object obj = ve.getValue(getFacesContext().getELContext());
			if (obj != null) {
				return (String) obj;
			}
		}		
		return this.nodeIcon;
	}

	public void setNodeIcon( String nodeIcon) {
		this.nodeIcon = nodeIcon;
	}

	public String getFolderIcon() {
		if(this.folderIcon != null) {
			return this.folderIcon;
		}
		ValueExpression ve = getValueExpression("folderIcon");
		if (ve != null) {
			Object obj = ve.getValue(getFacesContext().getELContext());
			if (obj != null) {
				return (String) obj;
			}
		}		
		return this.folderIcon;
	}

	public void setFolderIcon( String folderIcon) {
		this.folderIcon = folderIcon;
	}

	public String getClosedIconSuffix() {
		if(this.closedIconSuffix != null) {
			return this.closedIconSuffix;
		}
		ValueExpression ve = getValueExpression("closedIconSuffix");
		if (ve != null) {
			Object obj = ve.getValue(getFacesContext().getELContext());
			if (obj != null) {
				return (String) obj;
			}
		}		
		return this.closedIconSuffix;
	}

	public void setClosedIconSuffix(String closedIconSuffix) {
		this.closedIconSuffix = closedIconSuffix;
	}

	public String getOpenIconSuffix() {
		if(this.openIconSuffix != null) {
			return this.openIconSuffix;
		}
		ValueExpression ve = getValueExpression("openIconSuffix");
		if (ve != null) {
			Object obj = ve.getValue(getFacesContext().getELContext());
			if (obj != null) {
				return (String) obj;
			}
		}		
		return this.openIconSuffix;
	}

	public void setOpenIconSuffix(String openIconSuffix) {
		this.openIconSuffix = openIconSuffix;
	}

	/**
	 * The false default applies only when no expression exists; a null expression result is
	 * returned as null.
	 */
	public Boolean getShowOpenIcons() {
		if(this.showOpenIcons != null) {
			return this.showOpenIcons;
		}
		ValueExpression ve = getValueExpression("showOpenIcons");
		if (ve != null) {
			return (Boolean)ve.getValue(getFacesContext().getELContext());
		}		
		return false;
	}

	public void setShowOpenIcons(Boolean showOpenIcons) {
		this.showOpenIcons = showOpenIcons;
	}

	public Boolean getShowPartialSelection() {
		if(this.showPartialSelection != null) {
			return this.showPartialSelection;
		}
		ValueExpression ve = getValueExpression("showPartialSelection");
		if (ve != null) {
			return (Boolean)ve.getValue(getFacesContext().getELContext());
		}		
		return false;
	}

	public void setShowPartialSelection(Boolean showPartialSelection) {
		this.showPartialSelection = showPartialSelection;
	}

	public Boolean getCascadeSelection() {
		if(this.cascadeSelection != null) {
			return this.cascadeSelection;
		}
		ValueExpression ve = getValueExpression("cascadeSelection");
		if (ve != null) {
			return (Boolean)ve.getValue(getFacesContext().getELContext());
		}		
		return false;
	}

	public void setCascadeSelection(Boolean cascadeSelection) {
		this.cascadeSelection = cascadeSelection;
	}

	/**
	 * Returns null when neither a local value nor a non-null expression result exists; a
	 * non-Integer result fails the cast with ClassCastException.
	 */
	public Integer getInitLevel() {
		if(this.initLevel != null) {
			return this.initLevel;
		}
		
		ValueExpression ve = getValueExpression("initLevel");
		if (ve != null) {
			Integer result = (Integer)ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return result;
			}
		}		
		return null;
	}

	public void setInitLevel(Integer initLevel) {
		this.initLevel = initLevel;
	}

	/**
	 * With the field initialised to 0, the expression branch below is reached only after
	 * setOpenLevel(null).
	 */
	public Integer getOpenLevel() {
		if(this.openLevel != null) {
			return this.openLevel;
		}
		ValueExpression ve = getValueExpression("openLevel");
		if (ve != null) {
			Integer result = (Integer)ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return result;
			}
		}		
		return null;
	}

	public void setOpenLevel(Integer openLevel) {
		this.openLevel = openLevel;
	}

	public Integer getBorder() {
		if(this.border != null) {
			return this.border;
		}
		ValueExpression ve = getValueExpression("border");
		if (ve != null) {
			Integer result = (Integer)ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return result;
			}
		}		
		return null;
	}

	public void setBorder(Integer border) {
		this.border = border;
	}

	/**
	 * Follows the same order as the other Boolean getters, with false as the default when no
	 * expression is registered.
	 */
	public Boolean getShowRollOver() {
		if(this.showRollOver != null) {
			return this.showRollOver;
		}
		ValueExpression ve = getValueExpression("showRollOver");
		if (ve != null) {
			return (Boolean)ve.getValue(getFacesContext().getELContext());
		}		
		return false;
	}

	public void setShowHover(Boolean value) {
		this.showHover = value;
	}
	/**
	 * Reads showHover the same way: the local field first, then the "showHover" expression, then
	 * false.
	 */
	public Boolean getShowHover() {
		if(this.showHover != null) {
			return this.showHover;
		}
		ValueExpression ve = getValueExpression("showHover");
		if (ve != null) {
			return (Boolean)ve.getValue(getFacesContext().getELContext());
		}		
		return false;
	}

	public void setShowRoot(Boolean value) {
		this.showRoot = value;
	}
	/**
	 * Resolves showRoot in the same order, so the root stays hidden unless set locally or through
	 * an expression.
	 */
	public Boolean getShowRoot() {
		if(this.showRoot != null) {
			return this.showRoot;
		}
		ValueExpression ve = getValueExpression("showRoot");
		if (ve != null) {
			return (Boolean)ve.getValue(getFacesContext().getELContext());
		}		
		return false;
	}
	
	public void setShowRollOver(Boolean showRollOver) {
		this.showRollOver = showRollOver;
	}

	/**
	 * A null expression result falls through to the final null, so null means neither a local
	 * value nor a usable expression was found.
	 */
	public Boolean getCanAcceptDroppedRecords() {
		if(this.canAcceptDroppedRecords != null) {
			return this.canAcceptDroppedRecords;
		}
		ValueExpression ve = getValueExpression("canAcceptDroppedRecords");
		if (ve != null) {
			Boolean result = (Boolean)ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return result;
			}
		}		
		return null;
	}

	public void setCanAcceptDroppedRecords(Boolean canAcceptDroppedRecords) {
		this.canAcceptDroppedRecords = canAcceptDroppedRecords;
	}

	/**
	 * This getter and getSelectionType return the raw string, whether or not it matches one of the
	 * constants above.
	 */
	public String getSelectionAppearance() {
		if(this.selectionAppearance != null) {
			return this.selectionAppearance;
		}
		ValueExpression ve = getValueExpression("selectionAppearance");
		if (ve != null) {
			String result = (String)ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return result;
			}
		}		
		return null;
	}

	public void setSelectionAppearance(String selectionAppearance) {
		this.selectionAppearance = selectionAppearance;
	}

	public String getSelectionType() {
		if(this.selectionType != null) {
			return this.selectionType;
		}
		ValueExpression ve = getValueExpression("selectionType");
		if (ve != null) {
			String result = (String)ve.getValue(getFacesContext().getELContext());
			if (result != null) {
				return result;
			}
		}		
		return null;
	}

	public void setSelectionType(String selectionType) {
		this.selectionType = selectionType;
	}
	
	/**
	 * Unlike the neighbouring getters, this returns null rather than false when no value exists.
	 */
	public Boolean getAutoDraw() {
		if(this.autoDraw != null) {
			return this.autoDraw;
		} else {
			ValueExpression ve = this.getValueExpression("autoDraw");
	        if (ve != null) {   	        
	            return (Boolean)ve.getValue(getFacesContext().getELContext());
	        }  		
		}
		return null;
	}

	public void setAutoDraw(Boolean autoDraw) {
		this.autoDraw = autoDraw;
	}	
	/**
	 * Returns a primitive, so the stored Boolean is unboxed; the setter takes a primitive too, so
	 * once it is called the field is never null again.
	 */
	public boolean getCanAutoFitFields() {
		if(this.canAutoFitFields != null) {
			return this.canAutoFitFields;
		}
		ValueExpression ve = getValueExpression("canAutoFitFields");
		if (ve != null) {
			Object obj = ve.getValue(getFacesContext().getELContext());
			// The expression value is parsed from its text, so Boolean.TRUE or "TRUE" give true,
			// "yes" gives false, and a null result gives true.
			return (obj == null) ? true : Boolean.parseBoolean(obj.toString());
		}		
		return true;
	}

	public void setCanAutoFitFields(boolean canAutoFitFields) {
		this.canAutoFitFields = canAutoFitFields;
	}
	/**
	 * Same parsing as getCanAutoFitFields, but a missing expression or a null result yields false.
	 */
	public boolean getWrapCells() {
		if(this.wrapCells != null) {
			return this.wrapCells;
		}
		ValueExpression ve = getValueExpression("wrapCells");
		if (ve != null) {
			Object obj = ve.getValue(getFacesContext().getELContext());
			return (obj == null) ? false : Boolean.parseBoolean(obj.toString());
		}		
		return false;
	}

	public void setWrapCells(boolean wrapCells) {
		this.wrapCells = wrapCells;
	}
	/**
	 * Parses like getCanAutoFitFields and defaults to true when no expression exists or its result
	 * is null.
	 */
	public boolean getFixedRecordHeights() {
		if(this.fixedRecordHeights != null) {
			return this.fixedRecordHeights;
		}
		ValueExpression ve = getValueExpression("fixedRecordHeights");
		if (ve != null) {
			Object obj = ve.getValue(getFacesContext().getELContext());
			return (obj == null) ? true : Boolean.parseBoolean(obj.toString());
		}		
		return true;
	}

	public void setFixedRecordHeights(boolean fixedRecordHeights) {
		this.fixedRecordHeights = fixedRecordHeights;
	}

	/**
	 * These action-string getters return their fields directly, with no expression fallback.
	 */
	public String getOnCheckAction() {
		return onCheckAction;
	}

	public void setOnCheckAction(String onCheckAction) {
		this.onCheckAction = onCheckAction;
	}

	public String getOnSelectAction() {
		return onSelectAction;
	}

	public void setOnSelectAction(String onSelectAction) {
		this.onSelectAction = onSelectAction;
	}

	public String getOnDropAction() {
		return onDropAction;
	}

	public void setOnDropAction(String onDropAction) {
		this.onDropAction = onDropAction;
	}

	public String getOnRemoveAction() {
		return onRemoveAction;
	}

	public void setOnRemoveAction(String onRemoveAction) {
		this.onRemoveAction = onRemoveAction;
	}

	public String getOnMoveUpAction() {
		return onMoveUpAction;
	}

	public void setOnMoveUpAction(String onMoveUpAction) {
		this.onMoveUpAction = onMoveUpAction;
	}

	public String getOnMoveDownAction() {
		return onMoveDownAction;
	}

	public void setOnMoveDownAction(String onMoveDownAction) {
		this.onMoveDownAction = onMoveDownAction;
	}
	
	Object[] values;
	/**
	 * Plain holder with accessors and no attribute annotation.
	 */
	private String testData;

	public String getTestData() {
		return testData;
	}

	public void setTestData(String testData) {
		this.testData = testData;
	}

	/**
	 * These return the raw string fields; they are not parsed and not reconciled with the matching
	 * Boolean getters.
	 */
	public String getShowPartialSelectionStr() {
		return showPartialSelectionStr;
	}

	public void setShowPartialSelectionStr(String showPartialSelectionStr) {
		this.showPartialSelectionStr = showPartialSelectionStr;
	}

	public String getCascadeSelectionStr() {
		return cascadeSelectionStr;
	}

	public void setCascadeSelectionStr(String cascadeSelectionStr) {
		this.cascadeSelectionStr = cascadeSelectionStr;
	}

	public String getShowSelectedStyleStr() {
		return showSelectedStyleStr;
	}

	public void setShowSelectedStyleStr(String value) {
		this.showSelectedStyleStr = value;
	}
}
