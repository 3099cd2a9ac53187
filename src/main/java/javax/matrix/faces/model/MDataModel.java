/*
 * Keeps the wrapped object, a row list derived from it, and a cursor. setWrappedData rebuilds the
 * list and resets the cursor to -1, so callers set a row index before reading row data.
 */
package javax.matrix.faces.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rows behind a data component: a list (an array or a single object is wrapped as one) and
 * the index of the current row.
 */
public class MDataModel {
    private Object wrappedData;
    private List<?> rows = Collections.emptyList();
    private int rowIndex = -1;

    public MDataModel() {
    }

    public MDataModel(Object data) {
        setWrappedData(data);
    }

    public Object getWrappedData() {
        return wrappedData;
    }

    public void setWrappedData(Object data) {
        wrappedData = data;
        if (data == null) {
            rows = Collections.emptyList();
        } else if (data instanceof List) {
            // The list is used as is, not copied, so later changes to it show through as rows.
            rows = (List<?>) data;
        } else if (data instanceof Object[]) {
            rows = Arrays.asList((Object[]) data);
        } else {
            rows = Collections.singletonList(data);
        }
        rowIndex = -1;
    }

    public int getRowCount() {
        // No data gives -1, which differs from 0 for an empty list or array; a single non-list
        // object counts as 1 row.
        return wrappedData == null ? -1 : rows.size();
    }

    public boolean isRowAvailable() {
        return rowIndex >= 0 && rowIndex < rows.size();
    }

    public Object getRowData() {
        if (wrappedData == null) {
            return null;
        }
        if (!isRowAvailable()) {
            throw new IllegalArgumentException("row " + rowIndex + " is not available");
        }
        return rows.get(rowIndex);
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * Only values below -1 are refused. An index past the end is accepted, and getRowData then
     * throws unless there is no data.
     */
    public void setRowIndex(int rowIndex) {
        if (rowIndex < -1) {
            throw new IllegalArgumentException();
        }
        this.rowIndex = rowIndex;
    }
}
