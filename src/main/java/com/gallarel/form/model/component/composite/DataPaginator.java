/*
 * Defines a paginator component that is tied to a DataGrid by id and hands display switches and
 * paging numbers to its renderer. Each property getter resolves in the same order: a locally set
 * field wins, then a value expression registered under the property name is evaluated, then a
 * fixed default applies. The defaults are true for the switches, 10 or 5 for the numbers, and null
 * for the strings. getDataGridComponent resolves the dataGrid id against the view root. saveState
 * and restoreState carry the set fields across requests in one positional array.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.event.PaginateListener;
import com.gallarel.form.model.config.MatrixUIAttribute;

import javax.el.ELException;
import javax.el.ValueExpression;
import javax.matrix.faces.MFacesException;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.context.MFacesContext;

public class DataPaginator extends MUIComponentBase {

	public String getFamily() {
		return "matrix.faces.DataPaginator";
	}

	/**
	 * Fixes the renderer type at construction; the family string returned by getFamily is a
	 * separate key.
	 */
	public DataPaginator() {
		setRendererType("matrix.faces.Paginator");
	}

	/**
	 * Id of the grid this paginator drives; getDataGridComponent looks it up from the view root.
	 */
	@MatrixUIAttribute
	private String dataGrid;

	/**
	 * Left null at start, so getPaginatorPerPageCount falls back to a value expression and then to
	 * 10.
	 */
	@MatrixUIAttribute(elType = "Value")
	private Integer paginatorPerPageCount;
	
	/**
	 * Set only by setShowGoText or restoreState; while it is null, isShowGoText evaluates the
	 * showGoText expression instead.
	 */
	private Boolean showGoText;

	/**
	 * The annotation names this String field for the showGoText attribute, yet isShowGoText reads
	 * only the Boolean field and the expression, never this string; the same pairing holds for the
	 * other Str fields below.
	 */
	@MatrixUIAttribute(attrName = "showGoText", elType = "Value")
	private String showGoTextStr;

	private Boolean showTotalStatus;

	@MatrixUIAttribute(attrName = "showTotalStatus", elType = "Value")
	private String showTotalStatusStr;

	private Boolean showDynamicPaging;

	@MatrixUIAttribute(attrName = "showDynamicPaging", elType = "Value")
	private String showDynamicPagingStr;

	/**
	 * Starts at 10, so getDynamicPagingStartNum returns it directly unless restoreState has put
	 * null here; the step and level below behave the same way.
	 */
	@MatrixUIAttribute(elType = "Value")
	private Integer dynamicPagingStartNum=10;

	@MatrixUIAttribute(elType = "Value")
	private Integer dynamicPagingStep=10;

	@MatrixUIAttribute(elType = "Value")
	private Integer dynamicPagingLevel=5;

	private Boolean showPaging;

	@MatrixUIAttribute(attrName = "showPaging", elType = "Value")
	private String showPagingStr;

	private Boolean showNumberPaging;

	@MatrixUIAttribute(attrName = "showNumberPaging", elType = "Value")
	private String showNumberPagingStr;

	private Boolean showAllData;

	@MatrixUIAttribute(attrName = "showAllData", elType = "Value")
	private String showAllDataStr;

	@MatrixUIAttribute
	private String style;

	@MatrixUIAttribute
	private String renderFunction;
	
	private Boolean showRefreshButton;

	@MatrixUIAttribute(attrName = "showRefreshButton", elType = "Value")
	private String showRefreshButtonStr;
	
	/**
	 * Returns the set field, else the evaluated renderFunction expression, else null; an
	 * ELException surfaces as MFacesException.
	 */
	public String getRenderFunction() {
		if (renderFunction != null) {
			return renderFunction;
		}
		ValueExpression ve = getValueExpression("renderFunction");
		if (ve != null) {
			try {
				return (String) ve.getValue(getFacesContext().getELContext());
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return renderFunction;
		}
	}

	public void setRenderFunction(String renderFunction) {
		this.renderFunction = renderFunction;
	}

	public String getStyle() {
		if (style != null) {
			return style;
		}
		ValueExpression ve = getValueExpression("style");
		if (ve != null) {
			try {
				return (String) ve.getValue(getFacesContext().getELContext());
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return style;
		}
	}

	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * Example: with no field set, an expression yielding false gives false, one yielding null
	 * gives true, and no expression at all also gives true.
	 */
	public boolean isShowPaging() {
		if (showPaging != null) {
			return showPaging;
		}
		ValueExpression ve = getValueExpression("showPaging");
		if (ve != null) {
			try {
				Object value = ve.getValue(getFacesContext().getELContext());
				// A result that is not a Boolean fails the cast with ClassCastException, which the
				// catch below does not wrap.
				return value != null ? (Boolean) value : true;
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return true;
		}
	}

	/**
	 * Once a switch is set, later changes to its expression no longer matter for this instance,
	 * because the field check runs first.
	 */
	public void setShowPaging(boolean showPaging) {
		this.showPaging = showPaging;
	}

	public boolean isShowAllData() {
		if (showAllData != null) {
			return showAllData;
		}
		ValueExpression ve = getValueExpression("showAllData");
		if (ve != null) {
			try {
				Object value = ve.getValue(getFacesContext().getELContext());
				return value != null ? (Boolean) value : true;
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return true;
		}
	}

	public void setShowAllData(boolean showAllData) {
		this.showAllData = showAllData;
	}

	public boolean isShowNumberPaging() {
		if (showNumberPaging != null) {
			return showNumberPaging;
		}
		ValueExpression ve = getValueExpression("showNumberPaging");
		if (ve != null) {
			try {
				Object value = ve.getValue(getFacesContext().getELContext());
				return value != null ? (Boolean) value : true;
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return true;
		}
	}

	public void setShowNumberPaging(boolean showNumberPaging) {
		this.showNumberPaging = showNumberPaging;
	}

	public boolean isShowDynamicPaging() {
		if (showDynamicPaging != null) {
			return showDynamicPaging;
		}
		ValueExpression ve = getValueExpression("showDynamicPaging");
		if (ve != null) {
			try {
				Object value = ve.getValue(getFacesContext().getELContext());
				return value != null ? (Boolean) value : true;
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return true;
		}
	}

	public void setShowDynamicPaging(boolean showDynamicPaging) {
		this.showDynamicPaging = showDynamicPaging;
	}

	/**
	 * Example: with the field null, no expression gives 10, an expression evaluating to 25 gives
	 * 25, and one evaluating to null gives 10.
	 */
	public int getDynamicPagingStartNum() {
		if (dynamicPagingStartNum != null) {
			return dynamicPagingStartNum;
		}

		ValueExpression ve = getValueExpression("dynamicPagingStartNum");
		if (ve != null) {
			try {
				Object value = ve.getValue(getFacesContext().getELContext());
				// The Integer cast must match the expression's result type; the value is then
				// unboxed to int on return.
				return value != null ? (Integer) value : 10;
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return 10;
		}
	}

	public void setDynamicPagingStartNum(int dynamicPagingStartNum) {
		this.dynamicPagingStartNum = dynamicPagingStartNum;
	}

	public int getDynamicPagingStep() {
		if (dynamicPagingStep != null) {
			return dynamicPagingStep;
		}

		ValueExpression ve = getValueExpression("dynamicPagingStep");
		if (ve != null) {
			try {
				Object value = ve.getValue(getFacesContext().getELContext());
				return value != null ? (Integer) value : 10;
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return 10;
		}
	}

	public void setDynamicPagingStep(int dynamicPagingStep) {
		this.dynamicPagingStep = dynamicPagingStep;
	}

	public int getDynamicPagingLevel() {
		if (dynamicPagingLevel != null) {
			return dynamicPagingLevel;
		}

		ValueExpression ve = getValueExpression("dynamicPagingLevel");
		if (ve != null) {
			try {
				Object value = ve.getValue(getFacesContext().getELContext());
				return value != null ? (Integer) value : 5;
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return 5;
		}
	}

	public void setDynamicPagingLevel(int dynamicPagingLevel) {
		this.dynamicPagingLevel = dynamicPagingLevel;
	}

	/**
	 * Unlike the other numbers this field has no initializer, so the expression path is the usual
	 * one until setPaginatorPerPageCount or restoreState fills it.
	 */
	public int getPaginatorPerPageCount() {
		if (paginatorPerPageCount != null) {
			return paginatorPerPageCount;
		}

		ValueExpression ve = getValueExpression("paginatorPerPageCount");
		if (ve != null) {
			try {
				Object value = ve.getValue(getFacesContext().getELContext());
				return value != null ? (Integer) value : 10;
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return 10;
		}
	}

	public void setPaginatorPerPageCount(int paginatorPerPageCount) {
		this.paginatorPerPageCount = paginatorPerPageCount;
	}

	public boolean isShowGoText() {
		if (showGoText != null) {
			return showGoText;
		}
		ValueExpression ve = getValueExpression("showGoText");
		if (ve != null) {
			try {
				Object value = ve.getValue(getFacesContext().getELContext());
				return value != null ? (Boolean) value : true;
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return true;
		}
	}

	public void setShowGoText(boolean showGoText) {
		this.showGoText = showGoText;
	}

	public boolean isShowTotalStatus() {
		if (showTotalStatus != null) {
			return showTotalStatus;
		}
		ValueExpression ve = getValueExpression("showTotalStatus");
		if (ve != null) {
			try {
				Object value = ve.getValue(getFacesContext().getELContext());
				return value != null ? (Boolean) value : true;
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return true;
		}
	}

	public void setShowTotalStatus(boolean showTotalStatus) {
		this.showTotalStatus = showTotalStatus;
	}

	public String getDataGrid() {

		if (dataGrid != null) {
			return dataGrid;
		}
		ValueExpression ve = getValueExpression("dataGrid");
		if (ve != null) {
			try {
				return (String) ve.getValue(getFacesContext().getELContext());
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return dataGrid;
		}
	}

	public void setDataGrid(String dataGrid) {
		this.dataGrid = dataGrid;
	}

	/**
	 * Returns null when no id is set or when the lookup result is not a DataGrid, including a null
	 * result; a lookup that throws IllegalArgumentException becomes a RuntimeException naming the
	 * id.
	 */
	public DataGrid getDataGridComponent() {
		if (this.getDataGrid() == null)
			return null;

		MUIComponent component = null;

		try {
			// getDataGrid is called again here, so an expression-bound id is evaluated once more
			// on each use rather than cached.
			component = FacesUtils.findComponentById(getFacesContext()
					.getViewRoot(), this.getDataGrid());
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(
					"DataPaginator can't find a DataGrid componet with id :"
							+ this.getDataGrid());
		}

		if (component instanceof DataGrid) {
			return (DataGrid) component;
		}

		return null;
	}

	/**
	 * Registers the listener through the base component's addFacesListener; despite the method
	 * name it accepts only a PaginateListener.
	 */
	public void addActionListener(PaginateListener listener) {
		addFacesListener(listener);
	}

	/**
	 * Slot layout must match saveState. Slot 0 is the superclass state, 1 to 12 are the attributes
	 * in saveState order, 13 is showRefreshButton, 14 is onPageAction, and 23 is renderFunction.
	 */
	public void restoreState(MFacesContext context, Object state) {
		// Keeps a reference to the incoming array in _values until the next saveState replaces it.
		_values = (Object[]) state;
		// Slot 0 goes to the superclass first, mirroring the order saveState used to build it.
		super.restoreState(context, _values[0]);
		dataGrid = (String) _values[1];
		paginatorPerPageCount = (Integer) _values[2];
		showGoText = (Boolean) _values[3];
		showTotalStatus = (Boolean) _values[4];
		showDynamicPaging = (Boolean) _values[5];
		dynamicPagingStartNum = (Integer) _values[6];
		dynamicPagingStep = (Integer) _values[7];
		dynamicPagingLevel = (Integer) _values[8];
		showNumberPaging = (Boolean) _values[9];
		showAllData = (Boolean) _values[10];
		style = (String) _values[11];
		showPaging = (Boolean) _values[12];
		showRefreshButton = (Boolean) _values[13];
		onPageAction = (String) _values[14];
		// Slots 15 to 22 are not read here, and saveState leaves them null.
		renderFunction=(String) _values[23];
	}

	/**
	 * Shared by saveState and restoreState; it holds whichever array was last saved or restored.
	 */
	private Object[] _values;

	/**
	 * Each save fills a new array, so an instance returned earlier is not overwritten.
	 */
	public Object saveState(MFacesContext context) {
		// Only slots 0 to 14 and 23 are filled, but restoreState reads slot 23, so the array must
		// keep at least 24 slots or restoring throws ArrayIndexOutOfBoundsException.
		_values = new Object[24];
		// The Boolean and Integer fields are stored as objects, so a switch never set is saved as
		// null and restored as null, which keeps its expression fallback active after the round
		// trip.
		_values[0] = super.saveState(context);
		_values[1] = dataGrid;
		_values[2] = paginatorPerPageCount;
		_values[3] = showGoText;
		_values[4] = showTotalStatus;
		_values[5] = showDynamicPaging;
		_values[6] = dynamicPagingStartNum;
		_values[7] = dynamicPagingStep;
		_values[8] = dynamicPagingLevel;
		_values[9] = showNumberPaging;
		_values[10] = showAllData;
		_values[11] = style;
		_values[12] = showPaging;
		_values[13] = showRefreshButton;
		_values[14] = onPageAction;
		_values[23] = renderFunction;
		return _values;
	}

	public String getTagName() {
		return "Paginator";
	}

	/**
	 * Plain property with no expression fallback; it travels in slot 14 of the saved state.
	 */
	private String onPageAction = null;

	public String getOnPageAction() {
		return onPageAction;
	}

	public void setOnPageAction(String value) {
		this.onPageAction = value;
	}

	/**
	 * Plain accessor for the annotated string; no conversion to the Boolean switch happens here or
	 * in its setter.
	 */
	public String getShowGoTextStr() {
		return showGoTextStr;
	}

	public void setShowGoTextStr(String showGoTextStr) {
		this.showGoTextStr = showGoTextStr;
	}

	public String getShowTotalStatusStr() {
		return showTotalStatusStr;
	}

	public void setShowTotalStatusStr(String showTotalStatusStr) {
		this.showTotalStatusStr = showTotalStatusStr;
	}

	public String getShowDynamicPagingStr() {
		return showDynamicPagingStr;
	}

	public void setShowDynamicPagingStr(String showDynamicPagingStr) {
		this.showDynamicPagingStr = showDynamicPagingStr;
	}

	public String getShowPagingStr() {
		return showPagingStr;
	}

	public void setShowPagingStr(String showPagingStr) {
		this.showPagingStr = showPagingStr;
	}

	public String getShowNumberPagingStr() {
		return showNumberPagingStr;
	}

	public void setShowNumberPagingStr(String showNumberPagingStr) {
		this.showNumberPagingStr = showNumberPagingStr;
	}

	public String getShowAllDataStr() {
		return showAllDataStr;
	}

	public void setShowAllDataStr(String showAllDataStr) {
		this.showAllDataStr = showAllDataStr;
	}

	/**
	 * Same order as the other switches: set field, then expression, then true when the expression
	 * is missing or yields null.
	 */
	public boolean isShowRefreshButton() {
		if (showRefreshButton != null) {
			return showRefreshButton;
		}
		ValueExpression ve = getValueExpression("showRefreshButton");
		if (ve != null) {
			try {
				Object value = ve.getValue(getFacesContext().getELContext());
				return value != null ? (Boolean) value : true;
			} catch (ELException e) {
				throw new MFacesException(e);
			}
		} else {
			return true;
		}
	}

	public void setShowRefreshButton(boolean showRefreshButton) {
		this.showRefreshButton = showRefreshButton;
	}

	public String getShowRefreshButtonStr() {
		return showRefreshButtonStr;
	}

	public void setShowRefreshButtonStr(String showRefreshButtonStr) {
		this.showRefreshButtonStr = showRefreshButtonStr;
	}
}
