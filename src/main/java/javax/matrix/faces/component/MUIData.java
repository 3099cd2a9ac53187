/*
 * Repeats its children once per row of its value, through a data model built lazily from getValue
 * and dropped by setValue so the next call wraps the new value. setRowIndex moves that model to a
 * row and re-applies the ids of all descendants. It also puts the row's data in the request map
 * under var, or removes it there. While a row is current, getClientId appends the row index, so
 * each repeated child can get a per-row client id. saveState and restoreState carry var, first and
 * rows in a fixed array order.
 */
package javax.matrix.faces.component;

import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.model.MDataModel;

import com.gallarel.form.model.config.MatrixUIAttribute;

/**
 * A component that repeats its children once per row of its value. While a row is current its
 * data is in the request map under the name given by var.
 */
public class MUIData extends MUIComponentBase implements MNamingContainer {
    public static final String COMPONENT_TYPE = "javax.faces.Data";
    public static final String COMPONENT_FAMILY = "javax.faces.Data";

    @MatrixUIAttribute
    private Object value;
    @MatrixUIAttribute
    private String var;
    @MatrixUIAttribute
    private int first;
    @MatrixUIAttribute
    private int rows;
    /**
     * -1 means no current row; getClientId then adds no suffix.
     */
    private int rowIndex = -1;
    /**
     * Cache filled by getDataModel from getValue; setValue sets it back to null.
     */
    private MDataModel model;

    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    public Object getValue() {
        // A locally set value wins; only when it is null is getComponentValue("value") asked.
        if (value != null) {
            return value;
        }
        return getComponentValue("value");
    }

    public void setValue(Object value) {
        this.value = value;
        // Without this reset, getDataModel would keep returning the model built over the old
        // value.
        this.model = null;
    }

    public String getVar() {
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    protected MDataModel getDataModel() {
        if (model == null) {
            model = new MDataModel(getValue());
        }
        return model;
    }

    protected void setDataModel(MDataModel model) {
        this.model = model;
    }

    public int getRowCount() {
        return getDataModel().getRowCount();
    }

    public Object getRowData() {
        return getDataModel().getRowData();
    }

    public boolean isRowAvailable() {
        return getDataModel().isRowAvailable();
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /** Makes a row current and exposes its data under var (or removes it for -1). */
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
        MDataModel dataModel = getDataModel();
        dataModel.setRowIndex(rowIndex);
        // Walks every descendant depth-first and calls setId with its own id after the row
        // changed.
        resetClientIds(this);
        MFacesContext context = getFacesContext();
        // The row is already moved in the model; without var or a request map there is nothing to
        // expose.
        if (var == null || context == null || context.getExternalContext() == null) {
            return;
        }
        // Removing on -1 or on an unavailable row keeps an earlier row's data from staying visible
        // under var.
        if (rowIndex == -1 || !dataModel.isRowAvailable()) {
            context.getExternalContext().getRequestMap().remove(var);
        } else {
            context.getExternalContext().getRequestMap().put(var, dataModel.getRowData());
        }
    }

    private static void resetClientIds(MUIComponent component) {
        for (MUIComponent child : component.getChildren()) {
            child.setId(child.getId());
            resetClientIds(child);
        }
    }

    public String getClientId(MFacesContext context) {
        String base = super.getClientId(context);
        // With base "list" and row 2 the result is "list" + SEPARATOR_CHAR + "2"; with row -1 it
        // is just "list".
        return rowIndex >= 0 ? base + SEPARATOR_CHAR + rowIndex : base;
    }

    public Object saveState(MFacesContext context) {
        // Order is super state, var, first, rows; restoreState reads the same indexes, and value,
        // rowIndex and the model are not in the array.
        return new Object[] { super.saveState(context), var, Integer.valueOf(first), Integer.valueOf(rows) };
    }

    public void restoreState(MFacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        var = (String) values[1];
        first = ((Integer) values[2]).intValue();
        rows = ((Integer) values[3]).intValue();
    }
}
