/*
 * Describes a grid component for the faces view. It stores the grid's options, reads each one from
 * a set value or a bound expression, and chooses the data source the grid shows.
 * getDataProviderComponent is the central path. It tries an explicit provider, then a bound
 * expression, then a DataProvider looked up by id from the view root, and last a ListDataProvider
 * built from getValue() with getType, getEntity, isNeedPage and getPerPageCount.
 * getQuerySelectItems, getAllQueryFields and getDataRow walk the direct children for DataRow,
 * DataCell, HiddenCells and HiddenCell components, and getDataRow appends an empty DataRow when
 * none exists. The *DataEL getters wrap their stored text in EL delimiters on every read, while
 * getAllDataELStr gives the raw text.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.NoDataProviderException;
import com.gallarel.form.model.component.event.DataGridListener;
import com.gallarel.form.model.config.MatrixUIAttribute;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

import javax.el.ELException;
import javax.el.ValueExpression;
import javax.matrix.faces.MFacesException;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.lang.StringUtils;

/**
 * UI component for a data grid. Most attributes resolve the same way: a value set on the field
 * wins, otherwise the ValueExpression bound under the same attribute name is evaluated, otherwise
 * a per-getter default applies. Fields that start with a non-null initialiser (initData, type,
 * perPageCount, showRollOver, showLineNumber, startLineNumber) therefore ignore their
 * ValueExpression until they are set to null.
 */
public class DataGrid extends MUIComponentBase  {

	/**
	 * The renderer type set here matches the string getFamily returns, so the two must stay in
	 * step if either changes.
	 */
	public DataGrid() {
		// Set in the constructor, so the renderer type is already in place before any attribute
		// setter runs on the new instance.
		this.setRendererType(
				"matrix.faces.DataGrid" );
	}
	/**
	 * Reads getRenderType, so a renderType bound only through EL is seen here as well. Any value
	 * other than "treeGrid", including null, selects the list grid.
	 */
	public String getGridRenderType() {
		// The constant is the receiver, so a null renderType compares as false instead of
		// throwing.
		if(render_type_treeGrid.equals(this.getRenderType()))
			return RENDER_TYPE_TREEGRID;
		// Reached for a null renderType, for "grid", and for any other string. For example,
		// "TreeGrid" or "treegrid" also lands here, because equals is case-sensitive.
		return RENDER_TYPE_LISTGRID;
	}
	
    /**
     * Boxed so that null can mean "ask the expression". The initial true makes getInitData skip EL
     * until the field is cleared.
     */
    @MatrixUIAttribute
    private Boolean initData = true;
    
    /**
     * Because the field starts as true, this returns true without evaluating EL. The "initData"
     * expression is only consulted after setInitData(null).
     */
    public Boolean getInitData() {
    	if(initData!=null){
            return initData;
        }
        // The expression is looked up under the field's own name. The result is cast to Boolean,
        // so an expression yielding a String such as "true" throws ClassCastException here instead
        // of being parsed.
        ValueExpression valueExpression = getValueExpression("initData");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        // Reached only when the field is null and no expression is bound, so callers must handle
        // null.
        return null;
	}
	   /**
	    * Passing null here is the only way to make getInitData consult the "initData" expression,
	    * since the field starts as true.
	    */
	   public void setInitData(Boolean initData) {
		this.initData = initData;
	}
	    
	/**
	 * Renderer names returned by getGridRenderType; only these two are ever returned.
	 */
	public static final String RENDER_TYPE_LISTGRID = "MatrixListGrid";

	/**
	 * Returned only when getRenderType equals render_type_treeGrid exactly.
	 */
	public static final String RENDER_TYPE_TREEGRID = "MatrixTreeGrid";
	
	
	
	/**
	 * Plain field read. Unlike most getters here, no "headerType" expression is consulted, even
	 * though the field carries the attribute annotation, so null comes back when unset.
	 */
	public String getHeaderType() {
		return headerType;
	}
	
	/**
	 * Plain field read with no EL fallback and no default value.
	 */
	public String getExportProcessor() {
		return exportProcessor;
	}
	
	public void setExportProcessor(String value) {
		exportProcessor = value;
	}
	
	public void setHeaderType(String value) {
		this.headerType = value;
	}	
		
	/**
	 * Accepted values for expansionMode. The getter does not check that a value is one of them.
	 */
	public static final String EXPANSION_MODE_DETAIL_FIELD = "detailField";
	public static final String EXPANSION_MODE_DETAILS = "details";
	public static final String EXPANSION_MODE_RELATED = "related";//details,related,detailField,editor

	public static final String EXPANSION_MODE_EDITOR = "editor";
	
	/**
	 * Defined beside the other expansion modes and accepted by setExpansionMode like any other
	 * string.
	 */
	public static final String EXPANSION_MODE_DETAIL_RELATED = "detailRelated";
	
	/**
	 * Read through getValue, which getDataProviderComponent calls several times while it builds a
	 * list-backed provider.
	 */
	@MatrixUIAttribute(elType = "Value")
	private Object value;

	/**
	 * A value set directly takes precedence over the "value" expression. EL failures are rethrown
	 * as MFacesException so the caller sees a faces-level error.
	 */
	public Object getValue(){
		// Only null defers to EL. An empty list set here still wins over a bound expression, and
		// the grid then gets a provider over zero rows.
		if(value != null)
            return value;

        // Looked up only when no value was set, so an expression bound after setValue has no
        // effect until setValue(null) is called.
        ValueExpression ve = getValueExpression("value");
        if(ve != null){
            try {
            	// Only ELException is wrapped. A ClassCastException or other runtime exception
            	// from evaluation passes through unchanged.
            	return ve.getValue(getFacesContext().getELContext());
            } catch(ELException e){
                throw new MFacesException(e);
            }
        }
        // The field is known to be null here, so this returns null.
        return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Holds a component id string, not the provider. getDataProviderById resolves it against the
	 * view root when getDataProviderComponent needs it.
	 */
	@MatrixUIAttribute
    private String dataProvider;
	
	/**
	 * Set only through setDataProviderComponent; when null, getDataProviderComponent derives a
	 * provider on every call.
	 */
	private Object dataProviderComponent;
	
	/**
	 * Passed as the type argument to each ListDataProvider that getDataProviderComponent builds.
	 * Because of this default, getType never returns null.
	 */
	@MatrixUIAttribute
	private String type = "sdo";


    /**
     * Passed as the entity argument to each ListDataProvider built in getDataProviderComponent. It
     * may be null there, since getEntity has no default.
     */
    @MatrixUIAttribute
	private String entity;

	/**
	 * Read through getStyle, which converts an expression result with toString instead of casting
	 * it.
	 */
	@MatrixUIAttribute
	private String style;
	
	/**
	 * getStyleClass ends by returning this field, which is null on that path, so an unset style
	 * class comes back as null.
	 */
	@MatrixUIAttribute
	private String styleClass;

	/**
	 * Null until setNeedPage is called. From then on isNeedPage returns the stored value and stops
	 * reading the "needPage" expression.
	 */
	@MatrixUIAttribute
	private Boolean needPage;
	
	/**
	 * Page size default; getPerPageCount also returns 20 when neither field nor expression is
	 * present.
	 */
	@MatrixUIAttribute
	private Integer perPageCount = 20;

	/**
	 * No attribute annotation. Boxed so that null means unset; getTotalCount then tries the
	 * "totalCount" expression and falls back to 0.
	 */
	private Integer totalCount;
	

	
    /**
     * Compared with render_type_treeGrid in getGridRenderType, through getRenderType, so an
     * expression-bound value counts as well.
     */
    @MatrixUIAttribute
	private String renderType;
	/**
	 * getAutoFetchData has no default, so an unset value comes back as null, not false.
	 */
	@MatrixUIAttribute
	private Boolean autoFetchData;
	
	/**
	 * No attribute annotation and a plain String. Nothing here checks it against the
	 * SELECTTION_TYPE_* constants.
	 */
	private String selectionType;
	
	@MatrixUIAttribute
	private String selectionAppearance;
	
	@MatrixUIAttribute
	private Boolean canDragSelect;
	
	/**
	 * Like selectionType, the page attribute "canSelectAll" is mapped onto canSelectAllStr, not
	 * onto this field.
	 */
	private Boolean canSelectAll;

    @MatrixUIAttribute
	private Boolean alternateRecordStyles;
	
	@MatrixUIAttribute
	private String alternateBodyStyleName;
	
	@MatrixUIAttribute
	private String alternateRecordFrequency;
	
	/**
	 * Starts as true, so getShowRollOver returns true without consulting EL unless the field is
	 * set to null.
	 */
	@MatrixUIAttribute
	private Boolean showRollOver = true;
	
	/**
	 * Null by default. getCanSort then returns whatever the "canSort" expression yields, or null
	 * when none is bound.
	 */
	@MatrixUIAttribute
	private Boolean canSort;
	
	@MatrixUIAttribute
	private Boolean canMultiSort;
	
	@MatrixUIAttribute
	private String showSortArrow;
	
	@MatrixUIAttribute
	private Boolean sortInClient;
	
	/**
	 * Kept as a String, separate from the Integer perPageCount that getDataProviderComponent
	 * passes to ListDataProvider.
	 */
	@MatrixUIAttribute
	private String dataPageSize;
	
	@MatrixUIAttribute
	private Boolean canResizeFields;
	
	/**
	 * The page attribute "showHeader" is mapped onto showHeaderStr, not onto this field.
	 */
	private Boolean showHeader;
	
	
	@MatrixUIAttribute
	private Boolean showEmptyMessage;
	
	@MatrixUIAttribute
	private String emptyMessage;
	
	@MatrixUIAttribute
	private String emptyCellValue;
	
	@MatrixUIAttribute
	private Boolean canPickFields;
	
	@MatrixUIAttribute
	private Boolean canFreezeFields;
	
	@MatrixUIAttribute
	private Boolean showFilterEditor;
	
	@MatrixUIAttribute
	private Boolean filterOnKeypress;
	
	@MatrixUIAttribute
	private Boolean wrapCells;
	
	@MatrixUIAttribute
	private Boolean fixedRecordHeights ;			
	
	/**
	 * Holds handler text that getRecordClick returns as stored or as the expression gives it.
	 * Nothing here runs or checks it.
	 */
	@MatrixUIAttribute
	private String recordClick;
	
	@MatrixUIAttribute
	private String recordDoubleClick;
	
	@MatrixUIAttribute
	private String rowContextClick;
	
	@MatrixUIAttribute
	private String cellClick;
	
	@MatrixUIAttribute
	private String cellDoubleClick;
	
	@MatrixUIAttribute
	private String cellContextClick;
	
	@MatrixUIAttribute
	private Boolean canReorderRecords;
	
	@MatrixUIAttribute
	private Boolean canHover;
	
	@MatrixUIAttribute
	private String hoverWidth;
	
	@MatrixUIAttribute
	private Boolean showAllRecords;		
	
	/**
	 * Expected to hold one of the AUTO_FIT_DATA_* values. getAutoFitData returns the string
	 * without checking it.
	 */
	@MatrixUIAttribute
	private String autoFitData;
	
	/**
	 * Stored as text. getAutoFitMaxRecords does no numeric parsing.
	 */
	@MatrixUIAttribute
	private String autoFitMaxRecords;
	
	/**
	 * An Integer. A bound expression yielding a non-Integer such as a String fails the cast in
	 * getFreezeColumnCount.
	 */
	@MatrixUIAttribute
	private Integer freezeColumnCount;
	
	/**
	 * Stored as text, so units or formats pass through getHeaderHeight unchanged.
	 */
	@MatrixUIAttribute
	private String headerHeight;
	
	/**
	 * Starts as false, so getShowLineNumber returns false without consulting EL unless this is set
	 * to null.
	 */
	@MatrixUIAttribute
	private Boolean showLineNumber=false;
	
	/**
	 * Numbering starts at 1 by default. getStartLineNumber returns this field when EL yields null.
	 */
	@MatrixUIAttribute
	private Integer startLineNumber=1;

	@MatrixUIAttribute
	private String lineNumberTitle;
	
	/**
	 * getLineNumberAlign skips an expression result of null and then returns this field, which is
	 * also null on that path.
	 */
	@MatrixUIAttribute
	private String lineNumberAlign;	
	
	@MatrixUIAttribute
	private String lineNumberWidth;
	
	@MatrixUIAttribute
	private String lineNumberHeight;
	
	/**
	 * Boxed field, but its getter returns a primitive boolean. An unset value reads as false.
	 */
	@MatrixUIAttribute
	private Boolean canResizeLinerNumber;				
	
	@MatrixUIAttribute
	private Boolean canExpandRecords;
	
	@MatrixUIAttribute
	private Boolean canExpandMultipleRecords;				
	
	@MatrixUIAttribute
	private String expansionMode;	
	
	@MatrixUIAttribute
	private String relatedDataSource;
	
	@MatrixUIAttribute
	private String detailField;
	
	@MatrixUIAttribute
	private String extentionAttribute;
	
	/**
	 * Returned as stored text by getDisabledExpression. Nothing here evaluates the condition it
	 * may describe.
	 */
	@MatrixUIAttribute
	private String disabledExpression;
	
	@MatrixUIAttribute
	private Boolean canCustomFilter;
	
	
	@MatrixUIAttribute
	private Boolean canAutoFitFields;
	
	@MatrixUIAttribute	
	private Boolean canEdit;
	
	@MatrixUIAttribute
	private Boolean editByCell;
	
	@MatrixUIAttribute
	private String editEvent;
	
	@MatrixUIAttribute
	private Boolean modalEditing;
	
	@MatrixUIAttribute
	private String editPendingBaseStyle;
	
	@MatrixUIAttribute
	private String editPendingCSSText;
	
	@MatrixUIAttribute
	private Boolean confirmDiscardEdits;
	
	@MatrixUIAttribute
	private String confirmDiscardEditsMessage;
	
	@MatrixUIAttribute
	private String enterKeyEditAction;
	
	@MatrixUIAttribute
	private String escapeKeyEditAction;

	/**
	 * primaryKey, foreignKey and rootValue use the field, then expression, then null lookup.
	 * foreignKeyValue, by contrast, is a plain field with no EL.
	 */
	@MatrixUIAttribute
	private String primaryKey;
	
	@MatrixUIAttribute
	private String foreignKey;
	
	@MatrixUIAttribute
	private String rootValue;

	@MatrixUIAttribute
	private Boolean showSelectedStyle;	
	
	@MatrixUIAttribute
	private String nodeIcon;
	
	@MatrixUIAttribute
	private String folderIcon;
	
	@MatrixUIAttribute
	private Boolean showOpenIcons;

	@MatrixUIAttribute
	private Boolean showPartialSelection;
	
	@MatrixUIAttribute
	private Boolean cascadeSelection;
	
	@MatrixUIAttribute
	private Integer initLevel;

	/**
	 * Read with the usual field, then expression, then null order, and with no default suffix.
	 */
	@MatrixUIAttribute
	private String closedIconSuffix;
	
	@MatrixUIAttribute
	private Boolean canGroupBy;
	
	@MatrixUIAttribute
	private String groupByText;
	
	@MatrixUIAttribute
	private String ungroupText;

	@MatrixUIAttribute
	private String groupByField;
	
	/**
	 * A String, not a Boolean, so getGroupStartOpen passes the text through as given.
	 */
	@MatrixUIAttribute
	private String groupStartOpen;
	
	@MatrixUIAttribute
	private Boolean showGridSummary;
	
	@MatrixUIAttribute
	private Boolean showGroupSummary;
	
	@MatrixUIAttribute
	private Boolean showGroupSummaryInHeader;
	
	@MatrixUIAttribute
	private Boolean canAddSummaryFields;
	
	
	@MatrixUIAttribute
	private String summaryRowStyle;
	
	@MatrixUIAttribute
	private String groupSummaryStyle;
	
	/**
	 * An Integer. getSummaryRowHeight returns a null expression result as null, not 0.
	 */
	@MatrixUIAttribute
	private Integer summaryRowHeight;
	
	@MatrixUIAttribute
	private String recordSummaryBaseStyle;

	@MatrixUIAttribute
	private Boolean allowRowSpanning;
	
	/**
	 * Plain field with a plain getter. Unlike foreignKey, no "foreignKeyValue" expression is read.
	 */
	@MatrixUIAttribute
	private String foreignKeyValue;
	
	@MatrixUIAttribute
	private Boolean showHeaderMenuButton;
	@MatrixUIAttribute
	private Boolean showHeaderContextMenu;

	@MatrixUIAttribute
	private Boolean exportHeader;
	/**
	 * Read and written only through getHeaderType and setHeaderType, with no EL lookup.
	 */
	@MatrixUIAttribute
	private String headerType;
	@MatrixUIAttribute
	private String exportProcessor;


    @MatrixUIAttribute
	private Boolean showCustomSetting;
	
	@MatrixUIAttribute
	private String onCheck;
	
	@MatrixUIAttribute
	private String onUncheck;
	
	@MatrixUIAttribute
	private String onLoadSuccess;
	
	@MatrixUIAttribute
	private String emptyMessageStyle;
	
	@MatrixUIAttribute
	private Boolean filterInClient;
	
	@MatrixUIAttribute
	private Boolean canDragSelectText;
	
	/**
	 * No getter for this field appears in the class.
	 */
	@MatrixUIAttribute
	private String cellHeight;
	
	/**
	 * No getter for this field appears in the class.
	 */
	@MatrixUIAttribute
	private String defaultFields;
	
	/**
	 * No getter for this field appears in the class.
	 */
	@MatrixUIAttribute
	private String gridComponents;
	
	@MatrixUIAttribute
	private Boolean canDragRecordsOut;
	
	@MatrixUIAttribute
	private Boolean canAcceptDroppedRecords;
	
	@MatrixUIAttribute
	private String dragDataAction;

	/**
	 * Values compared against renderType; only "treeGrid" changes the result of getGridRenderType.
	 */
	public static final String render_type_grid = "grid";

	public static final String render_type_treeGrid = "treeGrid";
	
	/**
	 * Values for selectionType. No getter here compares against them.
	 */
	public static final String SELECTTION_TYPE_NONE = "none" ;
	
	public static final String SELECTTION_TYPE_SINGLE = "single" ;
	
	public static final String SELECTTION_TYPE_MULTIPLE = "multiple" ;
	
	public static final String SELECTTION_TYPE_SIMPLE = "simple" ;
	
	/**
	 * Values for selectionAppearance. getSelectionAppearance does not check the result against
	 * them.
	 */
	public static final String SELECTTION_APPEARANCE_ROWSTYLE = "rowStyle" ;
	
	public static final String SELECTTION_APPEARANCE_CHECKBOX = "checkbox" ;
	
	/**
	 * Values for showSortArrow. getShowSortArrow returns whatever string was set or bound.
	 */
	public static final String SHOW_SORT_ARROW_NONE="none";
	
	public static final String SHOW_SORT_ARROW_CORNER="corner";
	
	public static final String SHOW_SORT_ARROW_FIELD="field";

    public static final String SHOW_SORT_ARROW_BOTH="both";
	

    /**
     * Values for autoFitData. AUTO_FIT_DATA_BOTH has the same text as SHOW_SORT_ARROW_BOTH, so the
     * value alone cannot tell the two apart.
     */
    public static final String AUTO_FIT_DATA_VERTICAL="vertical";
    
    public static final String AUTO_FIT_DATA_HORIZONTAL="horizontal";
    
    public static final String AUTO_FIT_DATA_BOTH="both";
    
    /**
     * Field name used for the line-number column. It must not collide with a data property name.
     */
    public static final String LINE_NUMBER_FIELD_NAME="MRowNum";

	
	/**
	 * Plain read and write through its accessors, with no EL lookup.
	 */
	@MatrixUIAttribute
	private String adQueryDefaultItem;
	
	/**
	 * Holds the raw string form of the "selectionType" attribute as an EL value, separate from the
	 * typed selectionType field.
	 */
	@MatrixUIAttribute(attrName="selectionType", elType = "Value")
	private String selectionTypeStr;
	/**
	 * Raw string form of the "canSelectAll" attribute. getCanSelectAll reads the Boolean field and
	 * the "canSelectAll" expression, not this string.
	 */
	@MatrixUIAttribute(attrName="canSelectAll", elType = "Value")
	private String canSelectAllStr;
	/**
	 * Raw string form of the "showHeader" attribute. getShowHeader never reads it.
	 */
	@MatrixUIAttribute(attrName="showHeader", elType = "Value")
	private String showHeaderStr;
	
	
    /**
     * An unset exportHeader means the header is exported. Unlike most getters, this one never
     * evaluates EL.
     */
    public boolean getExportHeader() {
	   // Null maps to true here, the opposite of getShowCustomSetting, where null maps to false.
	   if (exportHeader == null) {
	       return true;
	   } else {
           return exportHeader.booleanValue();
	   }
	}
    /**
     * Passing null restores the default of exporting the header.
     */
    public void setExportHeader(Boolean value) {
		this.exportHeader = value;
	}

    /**
     * An unset showCustomSetting means false; no EL is consulted.
     */
    public boolean getShowCustomSetting() {
        if (showCustomSetting == null) {
            return false;
        } else {
          return showCustomSetting.booleanValue();
        }
     }
     /**
      * Passing null makes getShowCustomSetting return false again.
      */
     public void setShowCustomSetting(Boolean value) {
         this.showCustomSetting = value;
     }

    /**
     * Plain read with no EL fallback and no default, so null comes back when unset.
     */
    public Boolean getShowHeaderContextMenu() {
		return showHeaderContextMenu;
	}
	
	public void setShowHeaderContextMenu(Boolean value) {
		this.showHeaderContextMenu = value;
	}	
	
    /**
     * Plain read with no EL fallback and no default, so null comes back when unset.
     */
    public Boolean getShowHeaderMenuButton() {
		return showHeaderMenuButton;
	}
	
	public void setShowHeaderMenuButton(Boolean value) {
		this.showHeaderMenuButton = value;
	}	
		
	/**
	 * Returns the id of a component in the view, not the provider itself. getDataProviderComponent
	 * resolves that id.
	 */
	public String getDataProvider() {
		if(dataProvider!=null){
            return dataProvider;
        }
        ValueExpression ve = getValueExpression("dataProvider");
        if(ve!=null){
            try {
                // The cast to String means a bound expression must yield a String id. Any other
                // type throws ClassCastException, which is not wrapped by the catch below.
                return (String) ve.getValue(this.getFacesContext().getELContext());
            } catch (ELException e) {
                throw new MFacesException(e);
            }
        }
        // The field is null on this path, so this returns null, which getDataProviderComponent
        // treats as "no id".
        return dataProvider;
	}

	/**
	 * Takes an id string. setDataProviderComponent takes the provider object itself and takes
	 * precedence over this id.
	 */
	public void setDataProvider(String dataProviderId) {
		this.dataProvider = dataProviderId;
	}
	
	/**
	 * Resolves the grid's data source in fixed order: an explicitly set component, then the
	 * "dataProviderComponent" expression, then a DataProvider found by the dataProvider id, then
	 * one built from getValue(). A new provider is built on each call in the last two branches, so
	 * callers should not rely on getting the same instance twice.
	 */
	public Object getDataProviderComponent(){
		// A component set directly wins over every other source and is returned as the same
		// instance on each call.
		if(dataProviderComponent!=null)return dataProviderComponent;
		ValueExpression ve = getValueExpression("dataProviderComponent");
        if(ve!=null){
            try {
                // The expression result is cast to DataProvider, so a bound value of another type
                // fails with ClassCastException rather than falling through.
                return (DataProvider)ve.getValue(this.getFacesContext().getELContext());
            } catch (ELException e) {
                throw new MFacesException(e);
            }
        }
        // A blank id is skipped. An id that does not resolve to a DataProvider also falls through
        // to the value-based branches instead of failing.
        if(getDataProvider()!=null && getDataProvider().trim().length()>0){
        	// With the two calls in the condition above, a bound "dataProvider" expression is
        	// evaluated three times on this path.
        	DataProvider p = getDataProviderById(getDataProvider());
            // A null result means no component had the id, or the one found was not a
            // DataProvider. Either way the value-based branches below run next.
            if(p!=null)return p;
        }
        // getValue() is evaluated several times here, so a bound expression may be evaluated up to
        // three times per call.
        if(getValue()!=null){
        	// List is tested before DataObject, so a value that is both is wrapped as a list and
        	// not rejected.
        	if(getValue() instanceof List){
        		 // Wraps the list together with the grid's type, entity, paging flag and page
        		 // size, so changes to those attributes affect the provider built here.
        		 return new ListDataProvider((List)getValue(),getType(),getEntity(),this.isNeedPage(),this.getPerPageCount());
        	}
        	else if(getValue() instanceof DataObject){
        		// DataObject values are rejected explicitly. Callers have to pass a List taken
        		// from the DataObject.
        		throw new RuntimeException("There still has not a DataProvider for DataObject ,you can get a java.util.List from your DataObject and assign to the DataGrid value.");	
        	}
        	else throw new NoDataProviderException("datagrid[" + getClientId(MFacesContext.getCurrentInstance()) + "] must have a dataprovider,but now it's null.");
        }
        else{
	        // With no value at all, the grid gets an empty list provider instead of an error, so a
	        // grid without data renders with zero rows.
	        return new ListDataProvider(new ArrayList(),getType(),getEntity(),this.isNeedPage(),this.getPerPageCount());
        }	
	}
	
	/**
	 * Passing null restores the derived lookup in getDataProviderComponent. The parameter is
	 * Object, and getDataProviderComponent returns it without a type check.
	 */
	public void setDataProviderComponent(Object dataProvider){
		this.dataProviderComponent = dataProvider;
	}


	/**
	 * No default here, so ListDataProvider can receive a null entity when neither field nor
	 * expression is set.
	 */
	public String getEntity() {
		if(entity!=null){
            return entity;
        }
        ValueExpression valueExpression = getValueExpression("entity");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	/**
	 * Never returns null: falls back to "sdo" when the field is null and the expression is missing
	 * or yields null.
	 */
	public String getType() {
		if(type!=null){
            return type;
        }
        ValueExpression valueExpression = getValueExpression("type");
        if(valueExpression!=null){
	        	// Evaluated only after setType(null), since the field starts as "sdo".
	        	String t = (String) valueExpression.getValue(this.getFacesContext().getELContext());
	        	if(t != null)
	        		return t;
        }
        // Example: after setType(null), no "type" expression gives "sdo", and an expression
        // yielding null also gives "sdo".
        return "sdo";
	}

	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Same field, then expression, then null order as most getters here. Null means neither source
	 * supplied a value.
	 */
	public Boolean getAutoFetchData() {
		if(autoFetchData!=null){
            return autoFetchData;
        }
        ValueExpression valueExpression = getValueExpression("autoFetchData");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setAutoFetchData(Boolean autoFetchData) {
		this.autoFetchData = autoFetchData;
	}

	/**
	 * Reads the typed selectionType field, not selectionTypeStr, which is where the page attribute
	 * lands.
	 */
	public String getSelectionType() {
		if(selectionType!=null){
            return selectionType;
        }
        ValueExpression valueExpression = getValueExpression("selectionType");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setSelectionType(String selectionType) {
		this.selectionType = selectionType;
	}
	/**
	 * Raw string value of the "selectionType" attribute, kept separate from getSelectionType.
	 */
	public String getSelectionTypeStr() {
    	return this.selectionTypeStr;
    }
	
	/**
	 * Does not affect getSelectionType, which reads the typed field and the "selectionType"
	 * expression.
	 */
	public void setSelectionTypeStr(String value) {
		this.selectionTypeStr = value;
	}
	
	/**
	 * Returns the raw string as stored, with no EL evaluation and no parsing into a Boolean.
	 */
	public String getCanSelectAllStr() {
    	return canSelectAllStr;
    }
	
	public void setCanSelectAllStr(String value) {
		canSelectAllStr = value;
	}

	/**
	 * The result is not checked against the SELECTTION_APPEARANCE_* values.
	 */
	public String getSelectionAppearance() {
		if(selectionAppearance!=null){
            return selectionAppearance;
        }
        ValueExpression valueExpression = getValueExpression("selectionAppearance");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setSelectionAppearance(String selectionAppearance) {
		this.selectionAppearance = selectionAppearance;
	}

	public Boolean getCanDragSelect() {
		if(canDragSelect!=null){
            return canDragSelect;
        }
        ValueExpression valueExpression = getValueExpression("canDragSelect");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setCanDragSelect(Boolean canDragSelect) {
		this.canDragSelect = canDragSelect;
	}

	/**
	 * Reads the expression name "canSelectAll", which is also the attrName on canSelectAllStr.
	 */
	public Boolean getCanSelectAll() {
		if(canSelectAll!=null){
            return canSelectAll;
        }
        ValueExpression valueExpression = getValueExpression("canSelectAll");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setCanSelectAll(Boolean canSelectAll) {
		this.canSelectAll = canSelectAll;
	}

	public Boolean getAlternateRecordStyles() {
		if(alternateRecordStyles!=null){
            return alternateRecordStyles;
        }
        ValueExpression valueExpression = getValueExpression("alternateRecordStyles");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}


	public void setAlternateRecordStyles(Boolean alternateRecordStyles) {
		this.alternateRecordStyles = alternateRecordStyles;
	}

	public String getAlternateBodyStyleName() {
		if(alternateBodyStyleName!=null){
			return alternateBodyStyleName;
		}
        ValueExpression valueExpression = getValueExpression("alternateBodyStyleName");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setAlternateBodyStyleName(String alternateBodyStyleName) {
		this.alternateBodyStyleName = alternateBodyStyleName;
	}

	public String getAlternateRecordFrequency() {
		if(alternateRecordFrequency!=null){
			return alternateRecordFrequency;
		}
        ValueExpression valueExpression = getValueExpression("alternateRecordFrequency");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setAlternateRecordFrequency(String alternateRecordFrequency) {
		this.alternateRecordFrequency = alternateRecordFrequency;
	}

	
	public Boolean getShowRollOver() {
		if(showRollOver!=null){
            return showRollOver;
        }
        ValueExpression valueExpression = getValueExpression("showRollOver");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}


	/**
	 * Set null to let the "showRollOver" expression decide; otherwise the stored value hides it.
	 */
	public void setShowRollOver(Boolean showRollOver) {
		this.showRollOver = showRollOver;
	}

	public Boolean getCanSort() {
		if(canSort!=null){
            return canSort;
        }
        ValueExpression valueExpression = getValueExpression("canSort");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}


	public void setCanSort(Boolean canSort) {
		this.canSort = canSort;
	}

	public Boolean getCanMultiSort() {
		if(canMultiSort!=null){
            return canMultiSort;
        }
        ValueExpression valueExpression = getValueExpression("canMultiSort");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}


	public void setCanMultiSort(Boolean canMultiSort) {
		this.canMultiSort = canMultiSort;
	}

	public String getShowSortArrow() {
		if(showSortArrow!=null){
            return showSortArrow;
        }
        ValueExpression valueExpression = getValueExpression("showSortArrow");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}


	public void setShowSortArrow(String showSortArrow) {
		this.showSortArrow = showSortArrow;
	}

	public Boolean getSortInClient() {
		if(sortInClient!=null){
            return sortInClient;
        }
        ValueExpression valueExpression = getValueExpression("sortInClient");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setSortInClient(Boolean sortInClient) {
		this.sortInClient = sortInClient;
	}

	/**
	 * Returned as text. Any numeric conversion is left to the caller.
	 */
	public String getDataPageSize() {
		if(dataPageSize!=null){
            return dataPageSize;
        }
        ValueExpression valueExpression = getValueExpression("dataPageSize");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}


	public void setDataPageSize(String dataPageSize) {
		this.dataPageSize = dataPageSize;
	}

	public Boolean getCanResizeFields() {
		if(canResizeFields!=null){
            return canResizeFields;
        }
        ValueExpression valueExpression = getValueExpression("canResizeFields");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setCanResizeFields(Boolean canResizeFields) {
		this.canResizeFields = canResizeFields;
	}

	/**
	 * Reads the Boolean field and the "showHeader" expression. The raw string in showHeaderStr is
	 * not consulted.
	 */
	public Boolean getShowHeader() {
		if(showHeader!=null){
            return showHeader;
        }
        ValueExpression valueExpression = getValueExpression("showHeader");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setShowHeader(Boolean showHeader) {
		this.showHeader = showHeader;
	}
	public String getShowHeaderStr() {
    	return this.showHeaderStr;
    }
	/**
	 * Only updates the raw string. getShowHeader does not see the change.
	 */
	public void setShowHeaderStr(String value) {
		this.showHeaderStr = value;
	}
	
	
	public Boolean getShowEmptyMessage() {
		if(showEmptyMessage!=null){
            return showEmptyMessage;
        }
        ValueExpression valueExpression = getValueExpression("showEmptyMessage");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setShowEmptyMessage(Boolean showEmptyMessage) {
		this.showEmptyMessage = showEmptyMessage;
	}

	/**
	 * No default message. Null means neither field nor expression supplied one.
	 */
	public String getEmptyMessage() {
		if(emptyMessage!=null){
            return emptyMessage;
        }
        ValueExpression valueExpression = getValueExpression("emptyMessage");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setEmptyMessage(String emptyMessage) {
		this.emptyMessage = emptyMessage;
	}

	public String getEmptyCellValue() {
		if(emptyCellValue!=null){
            return emptyCellValue;
        }
        ValueExpression valueExpression = getValueExpression("emptyCellValue");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setEmptyCellValue(String emptyCellValue) {
		this.emptyCellValue = emptyCellValue;
	}

	public Boolean getCanPickFields() {
		if(canPickFields!=null){
            return canPickFields;
        }
        ValueExpression valueExpression = getValueExpression("canPickFields");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setCanPickFields(Boolean canPickFields) {
		this.canPickFields = canPickFields;
	}

	public Boolean getCanGroupBy() {
		if(canGroupBy!=null){
            return canGroupBy;
        }
        ValueExpression valueExpression = getValueExpression("canGroupBy");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setCanGroupBy(Boolean canGroupBy) {
		this.canGroupBy = canGroupBy;
	}

	public Boolean getCanFreezeFields() {
		if(canFreezeFields!=null){
            return canFreezeFields;
        }
        ValueExpression valueExpression = getValueExpression("canFreezeFields");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setCanFreezeFields(Boolean canFreezeFields) {
		this.canFreezeFields = canFreezeFields;
	}

	public Boolean getShowFilterEditor() {
		if(showFilterEditor!=null){
            return showFilterEditor;
        }
        ValueExpression valueExpression = getValueExpression("showFilterEditor");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setShowFilterEditor(Boolean showFilterEditor) {
		this.showFilterEditor = showFilterEditor;
	}

	public Boolean getFilterOnKeypress() {
		if(filterOnKeypress!=null){
            return filterOnKeypress;
        }
        ValueExpression valueExpression = getValueExpression("filterOnKeypress");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setFilterOnKeypress(Boolean filterOnKeypress) {
		this.filterOnKeypress = filterOnKeypress;
	}

	public Boolean getWrapCells() {
		if(wrapCells!=null){
            return wrapCells;
        }
        ValueExpression valueExpression = getValueExpression("wrapCells");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setWrapCells(Boolean wrapCells) {
		this.wrapCells = wrapCells;
	}

	public Boolean getFixedRecordHeights() {
		if(fixedRecordHeights!=null){
            return fixedRecordHeights;
        }
        ValueExpression valueExpression = getValueExpression("fixedRecordHeights");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setFixedRecordHeights(Boolean fixedRecordHeights) {
		this.fixedRecordHeights = fixedRecordHeights;
	}

	/**
	 * Handler text is returned as stored or as evaluated. Nothing here runs or checks it.
	 */
	public String getRecordClick() {
		if(recordClick!=null){
            return recordClick;
        }
        ValueExpression valueExpression = getValueExpression("recordClick");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setRecordClick(String recordClick) {
		this.recordClick = recordClick;
	}

	public String getRecordDoubleClick() {
		if(recordDoubleClick!=null){
            return recordDoubleClick;
        }
        ValueExpression valueExpression = getValueExpression("recordDoubleClick");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setRecordDoubleClick(String recordDoubleClick) {
		this.recordDoubleClick = recordDoubleClick;
	}

	public String getRowContextClick() {
		if(rowContextClick!=null){
            return rowContextClick;
        }
        ValueExpression valueExpression = getValueExpression("rowContextClick");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setRowContextClick(String rowContextClick) {
		this.rowContextClick = rowContextClick;
	}

	public String getCellClick() {
		if(cellClick!=null){
            return cellClick;
        }
        ValueExpression valueExpression = getValueExpression("cellClick");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setCellClick(String cellClick) {
		this.cellClick = cellClick;
	}

	public String getCellDoubleClick() {
		if(cellDoubleClick!=null){
            return cellDoubleClick;
        }
        ValueExpression valueExpression = getValueExpression("cellDoubleClick");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setCellDoubleClick(String cellDoubleClick) {
		this.cellDoubleClick = cellDoubleClick;
	}

	public String getCellContextClick() {
		if(cellContextClick!=null){
            return cellContextClick;
        }
        ValueExpression valueExpression = getValueExpression("cellContextClick");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setCellContextClick(String cellContextClick) {
		this.cellContextClick = cellContextClick;
	}

	public Boolean getCanReorderRecords() {
		if(canReorderRecords!=null){
            return canReorderRecords;
        }
        ValueExpression valueExpression = getValueExpression("canReorderRecords");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setCanReorderRecords(Boolean canReorderRecords) {
		this.canReorderRecords = canReorderRecords;
	}

	public Boolean getCanHover() {
		if(canHover!=null){
            return canHover;
        }
        ValueExpression valueExpression = getValueExpression("canHover");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setCanHover(Boolean canHover) {
		this.canHover = canHover;
	}

	public String getHoverWidth() {
		if(hoverWidth!=null){
            return hoverWidth;
        }
        ValueExpression valueExpression = getValueExpression("hoverWidth");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setHoverWidth(String hoverWidth) {
		this.hoverWidth = hoverWidth;
	}

	public Boolean getShowAllRecords() {
		if(showAllRecords!=null){
            return showAllRecords;
        }
        ValueExpression valueExpression = getValueExpression("showAllRecords");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setShowAllRecords(Boolean showAllRecords) {
		this.showAllRecords = showAllRecords;
	}

	public String getAutoFitData() {
		if(autoFitData!=null){
            return autoFitData;
        }
        ValueExpression valueExpression = getValueExpression("autoFitData");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setAutoFitData(String autoFitData) {
		this.autoFitData = autoFitData;
	}

	/**
	 * Kept as a String. No numeric parsing happens here.
	 */
	public String getAutoFitMaxRecords() {
		if(autoFitMaxRecords!=null){
            return autoFitMaxRecords;
        }
        ValueExpression valueExpression = getValueExpression("autoFitMaxRecords");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setAutoFitMaxRecords(String autoFitMaxRecords) {
		this.autoFitMaxRecords = autoFitMaxRecords;
	}

	/**
	 * Falls back to false instead of null when nothing is set. A bound expression that evaluates
	 * to null still yields null.
	 */
	public Boolean getCanEdit() {
		if(canEdit!=null){
            return canEdit;
        }
        ValueExpression valueExpression = getValueExpression("canEdit");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        // This false default differs from the null most getters here return when nothing is set.
        return false;
	}

	public void setCanEdit(Boolean canEdit) {
		this.canEdit = canEdit;
	}
	
	/**
	 * Treats null the same as false, so it is the null-safe way to test editability.
	 */
	public boolean isEditable(){
		// Guards against the null that getCanEdit can still return when a bound expression
		// evaluates to null. Unboxing that directly would throw NullPointerException.
		Boolean isEditable = getCanEdit();
		// Example: with canEdit unset, an expression yielding Boolean.TRUE gives true and one
		// yielding null gives false.
		if(isEditable!=null&&isEditable)return true;
		return false;
	}

	public Boolean getEditByCell() {
		if(editByCell!=null){
            return editByCell;
        }
        ValueExpression valueExpression = getValueExpression("editByCell");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setEditByCell(Boolean editByCell) {
		this.editByCell = editByCell;
	}

	/**
	 * Three outcomes. The field value if set; 0 when an expression is bound but evaluates to null;
	 * null when nothing is bound at all.
	 */
	public Integer getFreezeColumnCount() {
		if(freezeColumnCount!=null){
            return freezeColumnCount;
        }
		ValueExpression ve = getValueExpression("freezeColumnCount");
        if(ve!=null){
        	Object result = ve.getValue(this.getFacesContext().getELContext());
        	// Example: an expression whose value is null gives 0, and one whose value is 2 gives
        	// 2.
        	if(result == null)
        		return 0;
        	else
        		return (Integer)result;
        }
        // Reached only when there is no field and no expression, so callers must handle null
        // despite the 0 fallback above.
        return null;
	}

	public void setFreezeColumnCount(Integer freezeColumnCount) {
		this.freezeColumnCount = freezeColumnCount;
	}

	public String getHeaderHeight() {
		if(headerHeight!=null){
            return headerHeight;
        }
        ValueExpression valueExpression = getValueExpression("headerHeight");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setHeaderHeight(String headerHeight) {
		this.headerHeight = headerHeight;
	}

	public String getEditEvent() {
		if(editEvent!=null){
            return editEvent;
        }
        ValueExpression valueExpression = getValueExpression("editEvent");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setEditEvent(String editEvent) {
		this.editEvent = editEvent;
	}

	public Boolean getModalEditing() {
		if(modalEditing!=null){
            return modalEditing;
        }
        ValueExpression valueExpression = getValueExpression("modalEditing");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setModalEditing(Boolean modalEditing) {
		this.modalEditing = modalEditing;
	}

	public String getEditPendingBaseStyle() {
		if(editPendingBaseStyle!=null){
            return editPendingBaseStyle;
        }
        ValueExpression valueExpression = getValueExpression("editPendingBaseStyle");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setEditPendingBaseStyle(String editPendingBaseStyle) {
		this.editPendingBaseStyle = editPendingBaseStyle;
	}

	public String getEditPendingCSSText() {
		if(editPendingCSSText!=null){
            return editPendingCSSText;
        }
        ValueExpression valueExpression = getValueExpression("editPendingCSSText");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setEditPendingCSSText(String editPendingCSSText) {
		this.editPendingCSSText = editPendingCSSText;
	}

	public Boolean getConfirmDiscardEdits() {
		if(confirmDiscardEdits!=null){
            return confirmDiscardEdits;
        }
        ValueExpression valueExpression = getValueExpression("confirmDiscardEdits");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setConfirmDiscardEdits(Boolean confirmDiscardEdits) {
		this.confirmDiscardEdits = confirmDiscardEdits;
	}

	public String getConfirmDiscardEditsMessage() {
		if(confirmDiscardEditsMessage!=null){
            return confirmDiscardEditsMessage;
        }
        ValueExpression valueExpression = getValueExpression("confirmDiscardEditsMessage");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setConfirmDiscardEditsMessage(String confirmDiscardEditsMessage) {
		this.confirmDiscardEditsMessage = confirmDiscardEditsMessage;
	}

	public String getEnterKeyEditAction() {
		if(enterKeyEditAction!=null){
            return enterKeyEditAction;
        }
        ValueExpression valueExpression = getValueExpression("enterKeyEditAction");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setEnterKeyEditAction(String enterKeyEditAction) {
		this.enterKeyEditAction = enterKeyEditAction;
	}

	public String getEscapeKeyEditAction() {
		if(escapeKeyEditAction!=null){
            return escapeKeyEditAction;
        }
        ValueExpression valueExpression = getValueExpression("escapeKeyEditAction");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setEscapeKeyEditAction(String escapeKeyEditAction) {
		this.escapeKeyEditAction = escapeKeyEditAction;
	}

	public Boolean getShowLineNumber() {
		if(showLineNumber!=null){
            return showLineNumber;
        }
        ValueExpression valueExpression = getValueExpression("showLineNumber");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setShowLineNumber(Boolean showLineNumber) {
		this.showLineNumber = showLineNumber;
	}

	/**
	 * Because the field starts as 1, EL is only evaluated after setStartLineNumber(null). The
	 * final return then gives null.
	 */
	public Integer getStartLineNumber() {
		if(startLineNumber!=null){
            return startLineNumber;
        }
        ValueExpression ve = getValueExpression("startLineNumber");
        if(ve!=null){
        	Object result = ve.getValue(this.getFacesContext().getELContext());
        	if(result != null)
        		return (Integer)result;
        }
        return startLineNumber;
	}

	public void setStartLineNumber(Integer startLineNumber) {
		this.startLineNumber = startLineNumber;
	}

	/**
	 * Same lookup as getExpansionMode. The final return yields null, since the field is null on
	 * that path.
	 */
	public String getLineNumberAlign() {
		if(lineNumberAlign!=null){
            return lineNumberAlign;
        }
		ValueExpression ve = getValueExpression("lineNumberAlign");
        if(ve!=null){
        	Object result = ve.getValue(this.getFacesContext().getELContext());
        	if(result!=null)
        		return (String)result;
        }
        return lineNumberAlign;
	}

	public void setLineNumberAlign(String lineNumberAlign) {
		this.lineNumberAlign = lineNumberAlign;
	}
	
	/**
	 * Boolean alias of isNeedPage under a get-prefixed name, so it can be read as a bean property.
	 */
	public boolean getIsNeesPage(){
		// Delegates, so both names resolve paging the same way, including the EL lookup.
		return this.isNeedPage();
	}

	/**
	 * Unset paging means no paging.
	 */
	public boolean isNeedPage() {
		if(needPage!=null){
            return needPage;
        }
        ValueExpression valueExpression = getValueExpression("needPage");
        // The cast result is unboxed to boolean, so an expression evaluating to null throws
        // NullPointerException instead of returning false.
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return false;
	}

	/**
	 * Takes a primitive, so once called the field is never null and the "needPage" expression is
	 * no longer read.
	 */
	public void setNeedPage(boolean needPage) {
		this.needPage = needPage;
	}

	/**
	 * Defaults to false, not null, when neither field nor expression is present.
	 */
	public Boolean getCanExpandRecords() {
		if(canExpandRecords!=null){
            return canExpandRecords;
        }
        ValueExpression valueExpression = getValueExpression("canExpandRecords");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return false;
	}

	public void setCanExpandRecords(Boolean canExpandRecords) {
		this.canExpandRecords = canExpandRecords;
	}

	/**
	 * Defaults to false, not null, when neither field nor expression is present.
	 */
	public Boolean getCanExpandMultipleRecords() {
		if(canExpandMultipleRecords!=null){
            return canExpandMultipleRecords;
        }
        ValueExpression valueExpression = getValueExpression("canExpandMultipleRecords");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return false;
	}

	public void setCanExpandMultipleRecords(Boolean canExpandMultipleRecords) {
		this.canExpandMultipleRecords = canExpandMultipleRecords;
	}

	/**
	 * An expression yielding null is skipped, not returned. The final return is then null as well,
	 * since the field is null here.
	 */
	public String getExpansionMode() {
		if(expansionMode!=null){
            return expansionMode;
        }
        ValueExpression ve = getValueExpression("expansionMode");
        if(ve!=null){
        	Object result = ve.getValue(this.getFacesContext().getELContext());
        	if(result != null)
        		return (String)result;
        }
        return expansionMode;
	}

	public void setExpansionMode(String expansionMode) {
		this.expansionMode = expansionMode;
	}

	/**
	 * Read the same way as getExpansionMode: field, then a non-null expression result, then the
	 * null field.
	 */
	public String getRelatedDataSource() {
		if(relatedDataSource!=null){
            return relatedDataSource;
        }
        ValueExpression ve = getValueExpression("relatedDataSource");
        if(ve!=null){
        	Object result = ve.getValue(this.getFacesContext().getELContext());
        	if(result != null)
        		return (String)result;
        }
        return relatedDataSource;
	}

	public void setRelatedDataSource(String relatedDataSource) {
		this.relatedDataSource = relatedDataSource;
	}

	public String getDetailField() {
		if(detailField!=null){
            return detailField;
        }
        ValueExpression ve = getValueExpression("detailField");
        if(ve!=null){
        	Object result = ve.getValue(this.getFacesContext().getELContext());
        	if(result != null)
        		return (String)result;
        }
        return detailField;
	}

	public void setDetailField(String detailField) {
		this.detailField = detailField;
	}

	public String getExtentionAttribute() {
		if(extentionAttribute!=null){
            return extentionAttribute;
        }
        ValueExpression ve = getValueExpression("extentionAttribute");
        if(ve!=null){
        	Object result = ve.getValue(this.getFacesContext().getELContext());
        	if(result != null)
        		return (String)result;
        }
        return extentionAttribute;
	}

	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
	}

	public String getPrimaryKey() {
		if(primaryKey!=null){
            return primaryKey;
        }
        ValueExpression valueExpression = getValueExpression("primaryKey");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getForeignKey() {
		if(foreignKey!=null){
            return foreignKey;
        }
        ValueExpression valueExpression = getValueExpression("foreignKey");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setForeignKey(String foreignKey) {
		this.foreignKey = foreignKey;
	}

	public String getRootValue() {
		if(rootValue!=null){
            return rootValue;
        }
        ValueExpression valueExpression = getValueExpression("rootValue");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setRootValue(String rootValue) {
		this.rootValue = rootValue;
	}

	/**
	 * getGridRenderType goes through this getter, so an expression-bound renderType changes which
	 * renderer name it returns.
	 */
	public String getRenderType() {
		if(renderType!=null){
            return renderType;
        }
        ValueExpression valueExpression = getValueExpression("renderType");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	/**
	 * Separate from the faces renderer type set in the constructor. Changing it does not call
	 * setRendererType.
	 */
	public void setRenderType(String renderType) {
		this.renderType = renderType;
	}

	public Boolean getShowSelectedStyle() {
		if(showSelectedStyle!=null){
            return showSelectedStyle;
        }
        ValueExpression valueExpression = getValueExpression("showSelectedStyle");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setShowSelectedStyle(Boolean showSelectedStyle) {
		this.showSelectedStyle = showSelectedStyle;
	}

	public String getNodeIcon() {
		if(nodeIcon!=null){
            return nodeIcon;
        }
        ValueExpression valueExpression = getValueExpression("nodeIcon");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setNodeIcon(String nodeIcon) {
		this.nodeIcon = nodeIcon;
	}

	public String getFolderIcon() {
		if(folderIcon!=null){
            return folderIcon;
        }
        ValueExpression valueExpression = getValueExpression("folderIcon");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setFolderIcon(String folderIcon) {
		this.folderIcon = folderIcon;
	}

	public Boolean getShowOpenIcons() {
		if(showOpenIcons!=null){
            return showOpenIcons;
        }
        ValueExpression valueExpression = getValueExpression("showOpenIcons");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setShowOpenIcons(Boolean showOpenIcons) {
		this.showOpenIcons = showOpenIcons;
	}

	public Boolean getShowPartialSelection() {
		if(showPartialSelection!=null){
            return showPartialSelection;
        }
        ValueExpression valueExpression = getValueExpression("showPartialSelection");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setShowPartialSelection(Boolean showPartialSelection) {
		this.showPartialSelection = showPartialSelection;
	}

	public Boolean getCascadeSelection() {
		if(cascadeSelection!=null){
            return cascadeSelection;
        }
        ValueExpression valueExpression = getValueExpression("cascadeSelection");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setCascadeSelection(Boolean cascadeSelection) {
		this.cascadeSelection = cascadeSelection;
	}

	public Integer getInitLevel() {
		if(initLevel!=null){
            return initLevel;
        }
        ValueExpression ve = getValueExpression("initLevel");
        if(ve!=null){
        	Object result = ve.getValue(this.getFacesContext().getELContext());
        	if(result != null)
        		return (Integer)result;
        }
        return initLevel;
	}

	public void setInitLevel(Integer initLevel) {
		this.initLevel = initLevel;
	}

	public String getClosedIconSuffix() {
		if(closedIconSuffix!=null){
            return closedIconSuffix;
        }
        ValueExpression valueExpression = getValueExpression("closedIconSuffix");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return null;
	}

	public void setClosedIconSuffix(String closedIconSuffix) {
		this.closedIconSuffix = closedIconSuffix;
	}

	/**
	 * The expression result is converted with toString, so non-string values are accepted here.
	 * Most other string getters cast instead.
	 */
	public String getStyle() {
		if(style!=null){
            return style;
        }
        ValueExpression ve = getValueExpression("style");
        if(ve!=null){
        	Object result = ve.getValue(this.getFacesContext().getELContext());
        	if(result != null)
        		return result.toString();
        }
        return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * Returns a primitive; the field default of 20 means EL is only consulted after the field is
	 * cleared.
	 */
	public int getPerPageCount() {
		// A count of 0 or a negative count is returned as set; nothing here clamps it.
		if(perPageCount!=null){
            return perPageCount;
        }
        ValueExpression valueExpression = getValueExpression("perPageCount");
        // An expression yielding null fails on unboxing to int with NullPointerException.
        if(valueExpression!=null)
        	return (Integer) valueExpression.getValue(this.getFacesContext().getELContext());
        // Matches the field's initial value, so an unset count gives 20 either way.
        return 20;
	}

	/**
	 * 0 when neither field nor expression supplies a count.
	 */
	public int getTotalCount() {
		if(totalCount!=null){
            return totalCount;
        }
        ValueExpression valueExpression = getValueExpression("totalCount");
        if(valueExpression!=null)
        	return (Integer) valueExpression.getValue(this.getFacesContext().getELContext());
        return 0;
	}

	/**
	 * Takes an int, so this setter can never clear the field back to null. The initial 20, or the
	 * last count set, always stays ahead of the "perPageCount" expression in getPerPageCount.
	 */
	public void setPerPageCount(int count) {
		this.perPageCount = count;
	}

	/**
	 * Once called, getTotalCount returns this count and no longer reads the "totalCount"
	 * expression.
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getDisabledExpression() {
		if(disabledExpression!=null){
            return disabledExpression;
        }
        ValueExpression valueExpression = getValueExpression("disabledExpression");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        // The field is null on this path, so this returns null.
        return this.disabledExpression;
	}

	public void setDisabledExpression(String disabledExpression) {
		this.disabledExpression = disabledExpression;
	}

	public String getStyleClass() {
		if(styleClass!=null){
            return styleClass;
        }
        ValueExpression valueExpression = getValueExpression("styleClass");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public Boolean getCanCustomFilter() {
		if(canCustomFilter!=null){
            return canCustomFilter;
        }
        ValueExpression valueExpression = getValueExpression("canCustomFilter");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return this.canCustomFilter;
	}

	public void setCanCustomFilter(Boolean canCustomFilter) {
		this.canCustomFilter = canCustomFilter;
	}

	public String getGroupByText() {
		if(groupByText!=null){
            return groupByText;
        }
        ValueExpression valueExpression = getValueExpression("groupByText");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return this.groupByText;
	}

	public void setGroupByText(String groupByText) {
		this.groupByText = groupByText;
	}

	/**
	 * Reads the "ungroupText" attribute even though the accessor names say UngroupBy.
	 */
	public String getUngroupByText() {
		if(ungroupText!=null){
            return ungroupText;
        }
        ValueExpression valueExpression = getValueExpression("ungroupText");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return this.ungroupText;
	}

	/**
	 * Writes the ungroupText field that getUngroupByText reads.
	 */
	public void setUngroupByText(String ungroupText) {
		this.ungroupText = ungroupText;
	}

	public String getGroupByField() {
		if(groupByField!=null){
            return groupByField;
        }
        ValueExpression valueExpression = getValueExpression("groupByField");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return this.groupByField;
	}

	public void setGroupByField(String groupByField) {
		this.groupByField = groupByField;
	}

	/**
	 * A String, not a Boolean; it is returned as given.
	 */
	public String getGroupStartOpen() {
		if(groupStartOpen!=null){
            return groupStartOpen;
        }
        ValueExpression valueExpression = getValueExpression("groupStartOpen");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return this.groupStartOpen;
	}

	public void setGroupStartOpen(String groupStartOpen) {
		this.groupStartOpen = groupStartOpen;
	}

	public Boolean getShowGridSummary() {
		if(showGridSummary!=null){
            return showGridSummary;
        }
        ValueExpression valueExpression = getValueExpression("showGridSummary");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return this.showGridSummary;
	}

	public void setShowGridSummary(Boolean showGridSummary) {
		this.showGridSummary = showGridSummary;
	}

	public Boolean getShowGroupSummary() {
		if(showGroupSummary!=null){
            return showGroupSummary;
        }
        ValueExpression valueExpression = getValueExpression("showGroupSummary");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return this.showGroupSummary;
	}

	public void setShowGroupSummary(Boolean showGroupSummary) {
		this.showGroupSummary = showGroupSummary;
	}

	public Boolean getShowGroupSummaryInHeader() {
		if(showGroupSummaryInHeader!=null){
            return showGroupSummaryInHeader;
        }
        ValueExpression valueExpression = getValueExpression("showGroupSummaryInHeader");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return this.showGroupSummaryInHeader;
	}

	public void setShowGroupSummaryInHeader(Boolean showGroupSummaryInHeader) {
		this.showGroupSummaryInHeader = showGroupSummaryInHeader;
	}

	public Boolean getCanAddSummaryFields() {
		if(canAddSummaryFields!=null){
            return canAddSummaryFields;
        }
        ValueExpression valueExpression = getValueExpression("canAddSummaryFields");
        if(valueExpression!=null)
        	return (Boolean) valueExpression.getValue(this.getFacesContext().getELContext());
        return this.canAddSummaryFields;
	}

	public void setCanAddSummaryFields(Boolean canAddSummaryFields) {
		this.canAddSummaryFields = canAddSummaryFields;
	}

	public String getSummaryRowStyle() {
		if(summaryRowStyle!=null){
            return summaryRowStyle;
        }
        ValueExpression valueExpression = getValueExpression("summaryRowStyle");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return this.summaryRowStyle;
	}

	public void setSummaryRowStyle(String summaryRowStyle) {
		this.summaryRowStyle = summaryRowStyle;
	}

	public String getGroupSummaryStyle() {
		if(groupSummaryStyle!=null){
            return groupSummaryStyle;
        }
        ValueExpression valueExpression = getValueExpression("groupSummaryStyle");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return this.groupSummaryStyle;
	}

	public void setGroupSummaryStyle(String groupSummaryStyle) {
		this.groupSummaryStyle = groupSummaryStyle;
	}

	/**
	 * Unlike getFreezeColumnCount, a null expression result is returned as null, not 0.
	 */
	public Integer getSummaryRowHeight() {
		if(summaryRowHeight!=null){
            return summaryRowHeight;
        }
        ValueExpression valueExpression = getValueExpression("summaryRowHeight");
        if(valueExpression!=null)
        	return (Integer) valueExpression.getValue(this.getFacesContext().getELContext());
        return this.summaryRowHeight;
	}

	public void setSummaryRowHeight(Integer summaryRowHeight) {
		this.summaryRowHeight = summaryRowHeight;
	}

	public String getRecordSummaryBaseStyle() {
		if(recordSummaryBaseStyle!=null){
            return recordSummaryBaseStyle;
        }
        ValueExpression valueExpression = getValueExpression("recordSummaryBaseStyle");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return this.recordSummaryBaseStyle;
	}

	public void setRecordSummaryBaseStyle(String recordSummaryBaseStyle) {
		this.recordSummaryBaseStyle = recordSummaryBaseStyle;
	}
	
	public String getLineNumberTitle() {
		if(lineNumberTitle!=null){
            return lineNumberTitle;
        }
        ValueExpression valueExpression = getValueExpression("lineNumberTitle");
        if(valueExpression!=null)
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        return this.lineNumberTitle;
	}

	public void setLineNumberTitle(String lineNumberTitle) {
		this.lineNumberTitle = lineNumberTitle;
	}
	

	/**
	 * An EL result is parsed from its string form. For example, "true" or "TRUE" gives true, while
	 * "yes" or "1" gives false, and null gives false.
	 */
	public boolean getAllowRowSpanning() {
		// A set field wins even when an expression is bound. For example,
		// setAllowRowSpanning(false) hides an expression yielding "true".
		if(allowRowSpanning!=null){
            return allowRowSpanning;
        }
        ValueExpression valueExpression = getValueExpression("allowRowSpanning");
        if(valueExpression!=null){
        	// Any object is accepted. For example, Boolean.TRUE becomes "true" and parses to true,
        	// while Integer 1 becomes "1" and parses to false.
        	Object obj = valueExpression.getValue(this.getFacesContext().getELContext());
        	return obj == null?false:Boolean.parseBoolean(obj.toString());
        }
        return false;
	}

	/**
	 * Takes a primitive, so after this call the expression is never consulted again.
	 */
	public void setAllowRowSpanning(boolean allowRowSpanning) {
		this.allowRowSpanning = allowRowSpanning;
	}
	
	public String getLineNumberWidth() {
		if(lineNumberWidth!=null){
            return lineNumberWidth;
        }
        ValueExpression valueExpression = getValueExpression("lineNumberWidth");
        if(valueExpression!=null){
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        }
        return this.lineNumberWidth;
	}
	
	public void setLineNumberWidth(String lineNumberWidth) {
		this.lineNumberWidth = lineNumberWidth;
	}	
	
	public String getLineNumberHeight() {
		if(lineNumberHeight!=null){
            return lineNumberHeight;
        }
        ValueExpression valueExpression = getValueExpression("lineNumberHeight");
        if(valueExpression!=null){
        	return (String) valueExpression.getValue(this.getFacesContext().getELContext());
        }
        return this.lineNumberHeight;
	}
	
	public void setLineNumberHeight(String lineNumberHeight) {
		this.lineNumberHeight= lineNumberHeight;
	}
	
	/**
	 * Same parsing as getAllowRowSpanning: only a case-insensitive "true" string gives true.
	 */
	public boolean getCanResizeLinerNumber() {
		if(canResizeLinerNumber!=null){
            return canResizeLinerNumber;
        }
        ValueExpression valueExpression = getValueExpression("canResizeLinerNumber");
        if(valueExpression!=null){
        	Object obj = valueExpression.getValue(this.getFacesContext().getELContext());
        	return obj == null?false:Boolean.parseBoolean(obj.toString());
        }
        return false;
	}

	/**
	 * Primitive parameter, so after this call the "canResizeLinerNumber" expression is no longer
	 * read.
	 */
	public void setCanResizeLinerNumber(boolean canResizeLinerNumber) {
		this.canResizeLinerNumber = canResizeLinerNumber;
	}
	
	/**
	 * Same parsing as getAllowRowSpanning; defaults to false.
	 */
	public boolean getCanAutoFitFields() {
		if(canAutoFitFields!=null){
            return canAutoFitFields;
        }
        ValueExpression valueExpression = getValueExpression("canAutoFitFields");
        if(valueExpression!=null){
        	Object obj = valueExpression.getValue(this.getFacesContext().getELContext());
        	return obj == null?false:Boolean.parseBoolean(obj.toString());
        }
        return false;
	}
	
	/**
	 * Primitive parameter, so after this call the "canAutoFitFields" expression is no longer read.
	 */
	public void setCanAutoFitFields(boolean canAutoFitFields) {
		this.canAutoFitFields = canAutoFitFields;
	}	

	/**
	 * Looks the id up from the view root. Returns null both when no component has the id and when
	 * the component found is not a DataProvider.
	 */
	private DataProvider getDataProviderById(String providerId){
		// Searches from the view root of the grid's own faces context, not from the grid itself.
		MUIComponent co = FacesUtils.findComponentById(getFacesContext().getViewRoot(), providerId);
		if(co == null)return null;
		// A component with the id that is some other type is treated the same as no match.
		if(!(co instanceof DataProvider))return null;
		return (DataProvider)co;	
	}

	/**
	 * Registers the listener through addFacesListener, so it is stored with the component's other
	 * faces listeners.
	 */
	public void addActionListener(DataGridListener listener) {
		addFacesListener(listener);
	}

	/**
	 * Collects the property names of DataCell children of every DataRow, keeping only dotted
	 * paths. For example, "dept.name" is kept and "name" is skipped. Order follows the component
	 * tree, and duplicates are kept.
	 */
	public List getQuerySelectItems(){
		// Raw ArrayList holding String property names.
		ArrayList list = new ArrayList();
		List<MUIComponent> childrens = this.getChildren();
		// Only direct children are scanned. A DataRow nested deeper, or a DataCell nested inside
		// another cell, is not visited.
		for(MUIComponent uc : childrens){
			if( uc instanceof DataRow){
				List<MUIComponent> rowChildrens = uc.getChildren();
				for(MUIComponent	 uii : rowChildrens ){
					// Children of the row that are not DataCell are skipped.
					if(uii instanceof DataCell){
						DataCell dc = (DataCell) uii;
						String keyName = dc.getPropertyName();
						// isProperty is checked first. Cells that fail it are skipped even when
						// they have a dotted name.
						if(dc.isProperty() && StringUtils.isNotEmpty(keyName)&&keyName.contains(".")){
							list.add(keyName);
						}
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Collects property names from DataRow cells and from HiddenCells children in tree order.
	 * Duplicates are kept.
	 */
	public List getAllQueryFields(){
		ArrayList list = new ArrayList();
		List<MUIComponent> childrens = this.getChildren();
		// Walks direct children in order, so DataRow cell names and hidden cell names appear
		// interleaved in the order those children appear.
		for(MUIComponent uc : childrens){
			if( uc instanceof DataRow){
				List<MUIComponent> rowChildrens = uc.getChildren();
				for(MUIComponent	 uii : rowChildrens ){
					if(uii instanceof DataCell){
						DataCell dc = (DataCell) uii;
						String keyName = dc.getPropertyName();
						// Unlike getQuerySelectItems, undotted names such as "name" are included
						// here too.
						if(dc.isProperty() && StringUtils.isNotEmpty(keyName)){
							list.add(keyName);
						}
					}
				}
			}
			else if (uc instanceof HiddenCells){
				// Only HiddenCell children of a HiddenCells child are read. Other component types
				// under it are ignored.
				List<MUIComponent> hiddenComs = uc.getChildren();
				for(MUIComponent	 hcs : hiddenComs ){
					if(hcs instanceof HiddenCell){
						HiddenCell hc = (HiddenCell) hcs;
						// Hidden cell names are added without the isProperty or empty checks used
						// for row cells, so null or empty names can appear in the result.
						list.add(hc.getPropertyName());
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Plain field read with no EL lookup, unlike getForeignKey.
	 */
	public String getForeignKeyValue() {
		return foreignKeyValue;
	}
	public void setForeignKeyValue(String foreignKeyValue) {
		this.foreignKeyValue = foreignKeyValue;
	}

	@Override
	public String getTagName() {
		// A fixed tag name, independent of the renderer type and family strings.
		return "DataGrid";
	}

	/**
	 * Wraps a bare expression in EL delimiters, adding only the missing side. For example,
	 * "bean.rows" becomes "#{bean.rows}" and "#{bean.rows" becomes "#{bean.rows}". Null and blank
	 * strings are returned unchanged.
	 */
	private String convertEL(String el) {
		// Leading and trailing spaces are not removed. For example, " bean.rows" becomes "#{
		// bean.rows}".
		if(el != null && el.trim().length() > 0) {
			if(!el.startsWith("#{"))
				el = "#{" + el;
			// Only the last character is checked. For example, "a}" becomes "#{a}", and "#{a}b"
			// becomes "#{a}b}".
			if(!el.endsWith("}"))
				el = el + "}";
		}
		return el;
	}

	/**
	 * Stored as raw text. getSelectDataEL wraps it on each call and never changes the stored
	 * value.
	 */
	@MatrixUIAttribute
	private String selectDataEL = null;
	/**
	 * Every *DataEL getter returns the wrapped form. Use getAllDataELStr for the raw attribute
	 * text.
	 */
	public String getSelectDataEL() {
		return this.convertEL(selectDataEL);
	}
	public void setSelectDataEL(String value) {
		this.selectDataEL = value;
	}

	@MatrixUIAttribute
	private String selectsDataEL = null;
	/**
	 * Same wrapping as getSelectDataEL. Null stays null.
	 */
	public String getSelectsDataEL() {
		return this.convertEL(selectsDataEL);
	}
	public void setSelectsDataEL(String value) {
		this.selectsDataEL = value;
	}

	@MatrixUIAttribute
	private String allDataEL = null;
	public String getAllDataEL() {
		return this.convertEL(allDataEL);
	}
	public void setAllDataEL(String value) {
		this.allDataEL = value;
	}
	
	/**
	 * Raw allDataEL text without the delimiters convertEL would add.
	 */
	public String getAllDataELStr() {
		return this.allDataEL;
	}

	@MatrixUIAttribute
	private String deleteDataEL = null;
	/**
	 * Same wrapping as the other *DataEL getters. Blank text is returned unchanged.
	 */
	public String getDeleteDataEL() {
		return this.convertEL(deleteDataEL);
	}
	public void setDeleteDataEL(String value) {
		this.deleteDataEL = value;
	}
	
	@MatrixUIAttribute
	private String newDataEL = null;
	/**
	 * Same wrapping as the other *DataEL getters. Null stays null.
	 */
	public String getNewDataEL() {
		return this.convertEL(newDataEL);
	}
	public void setNewDataEL(String value) {
		this.newDataEL = value;
	}

	@MatrixUIAttribute
	private String updateDataEL = null;
	/**
	 * Same wrapping as the other *DataEL getters. Null stays null.
	 */
	public String getUpdateDataEL() {
		return this.convertEL(updateDataEL);
	}
	public void setUpdateDataEL(String value) {
		this.updateDataEL = value;
	}
	
	public String getAdQueryDefaultItem() {
		return adQueryDefaultItem;
	}
	public void setAdQueryDefaultItem(String adQueryDefaultItem) {
		this.adQueryDefaultItem = adQueryDefaultItem;
	}
    @Override
    public void setId(String value) {
        // Delegates unchanged to the base class; the override adds no behaviour.
        super.setId(value);
    }

    @Override
    public String getFamily() {
        return "matrix.faces.DataGrid";
    }

    /**
     * Not annotated and set only through setMergeHeaders. It stays null until then.
     */
    private MergeHeaders mergeHeaders = null;
	/**
	 * The on*Action fields are plain read and write values. None of them is resolved through EL by
	 * its getter.
	 */
	@MatrixUIAttribute
	private String onSelectAction;
	@MatrixUIAttribute
	private String onSortAction;
	@MatrixUIAttribute
	private String onDeleteAction;
	@MatrixUIAttribute
	private String onSaveAction;
	/**
	 * No attribute annotation, unlike adQueryDefaultItem. It is set only through setAdQueryFields.
	 */
	private String adQueryFields;
	public MergeHeaders getMergeHeaders() {
		return mergeHeaders;
	}
	public void setMergeHeaders(MergeHeaders mergeHeaders) {
		this.mergeHeaders = mergeHeaders;
	}
	public String getOnSelectAction() {
		return onSelectAction;
	}
	public void setOnSelectAction(String onSelectAction) {
		this.onSelectAction = onSelectAction;
	}
	public String getOnSortAction() {
		return onSortAction;
	}
	public void setOnSortAction(String onSortAction) {
		this.onSortAction = onSortAction;
	}
	public String getOnDeleteAction() {
		return onDeleteAction;
	}
	public void setOnDeleteAction(String onDeleteAction) {
		this.onDeleteAction = onDeleteAction;
	}
	public String getOnSaveAction() {
		return onSaveAction;
	}
	public void setOnSaveAction(String onSaveAction) {
		this.onSaveAction = onSaveAction;
	}
	
	/**
	 * Returns the first DataRow child. If none exists, a new empty DataRow is attached to the
	 * grid, so calling this changes the component tree.
	 */
	public DataRow getDataRow(){
		DataGrid dataGrid = this;
    	// Scans direct children only and returns the first DataRow. When several exist, the later
    	// ones are never returned here.
    	for(MUIComponent subCom : dataGrid.getChildren()){
    		if(subCom instanceof DataRow)return (DataRow)subCom;
    	}
    	// Example: a grid with only HiddenCells children gets a DataRow appended after them, and
    	// the next call returns that same row.
    	DataRow dataRow = new DataRow();
		// The new row has no cells, so getQuerySelectItems and getAllQueryFields find nothing in
		// it.
		dataGrid.getChildren().add(dataRow);
		return dataRow;
	}
	
	public String getAdQueryFields() {
		return adQueryFields;
	}
	public void setAdQueryFields(String adQueryFields) {
		this.adQueryFields = adQueryFields;
	}
	/**
	 * onCheck, onUncheck and onLoadSuccess are annotated attributes, but their getters read only
	 * the fields, with no EL lookup.
	 */
	public String getOnCheck() {
		return onCheck;
	}
	public void setOnCheck(String onCheck) {
		this.onCheck = onCheck;
	}
	public String getOnUncheck() {
		return onUncheck;
	}
	public void setOnUncheck(String onUncheck) {
		this.onUncheck = onUncheck;
	}
	public String getOnLoadSuccess() {
		return onLoadSuccess;
	}
	public void setOnLoadSuccess(String onLoadSuccess) {
		this.onLoadSuccess = onLoadSuccess;
	}

}
